/*
 * Keeps one session's global config and the user's RIOSLite view permissions, and answers feature
 * questions from them. A config command replaces the global config. A successful user-access UDB
 * operation replaces the access rights and publishes the resulting views to the app settings. Each
 * getter reads the access group's views when they are present, and the built-in defaults
 * otherwise.
 */
package com.cyrevia.rioslite;

import com.cyrevia.rios.config.RiosConfig;
import com.cyrevia.rios.udb.Userdb;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;

/**
 * Holds the global config received in config commands for one session, and the RIOSLite views
 * of the user's access rights group.
 */
public class ConfigController {

    private RiosConfig.RIOSGlobalConfig globalConfig;
    private RiosSiteClient session;
    Userdb.AccessRightsGroup accessRights;
    Userdb.RIOSLiteViews defaultViews;

    public ConfigController(RiosSiteClient session) {
        this.session = session;
        // These defaults apply until an access group with RIOSLite access arrives. The asset list,
        // chat rooms, file trans, group list, map group, video feeds and camera views are on. The
        // SchedTrans, VoIP list and channel list views are off, with an empty seed dial and no
        // rapid PTT alert.
        defaultViews = Userdb.RIOSLiteViews.newBuilder()
                .setAssetListView(true)
                .setChatRoomsView( true )
                .setFileTransView( true )
                .setGroupListView( true )
                .setMapGroupView( true )
                .setVideoFeedsView( true )
                .setCameraView( true )
                .setSchedTransView( false )
                .setVoipListView(false)
                .setChannelListView(false)
                .setRIOSLiteSeedDial1("")
                .setRIOSLiteRapidPTTAlert(false)
                .build();
    }

    public RiosConfig.RIOSGlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public void handleCommand(RiosConfig.ConfigCommand command) {
        try  {
            // Only the set-global-config command is handled and other codes are ignored; any
            // exception is logged rather than thrown.
            if (command.getCmdCode().getNumber() == RiosConfig.ConfigCommandCode.CFG_SET_GLOBAL_CONFIG_VALUE) {
                setGlobalConfig(command.getConfig());
                applyServerConfig(command.getServerSettings());
            }
        }
        catch(Exception e) {
            AppLog.error("CONFIG", "ConfigController Exception");
            e.printStackTrace();
        }
    }

    public void setGlobalConfig(RiosConfig.RIOSGlobalConfig config) {
        globalConfig = config;
    }

    public void applyServerConfig(RiosConfig.RIOSServerConfig settings) {
    }

    private void publishViews() {
        AppSettings.applyPttAlertTrigger(getViews());
    }

    public String getSeedDial() {
        return getViews().getRIOSLiteSeedDial1();
    }

    public Userdb.RIOSLiteViews getViews() {
        if (accessRights != null && accessRights.hasRIOSLiteAccess())
            return accessRights.getRIOSLiteAccess();
        return defaultViews;
    }

    public boolean isRapidPttAlert() {
        return getViews().getRIOSLiteRapidPTTAlert();
    }

    public int getRapidPttCount() {
        // Falls back to a count of 3 when the views leave it unset.
        if (getViews().hasRIOSLiteRapidPTTCount())
            return getViews().getRIOSLiteRapidPTTCount();
        return 3;
    }

    public void handleUdbOperation(Userdb.UDBOperation uo)
    {
        try {
            // Accepted only for a user-access operation with status 0. Only the first group is
            // used, and it replaces any earlier rights.
            if ( uo.getUDBCommand().getNumber() == Userdb.UDBCommandCode.UDB_USER_ACCESS_VALUE &&
                    uo.getStatusCode() == 0 ) {
                if ( uo.getGroupsCount() > 0 ) {
                    accessRights = uo.getGroups(0);
                    publishViews();
                }
                if ( uo.getUsersCount() > 0 ) {
                    uo.getUsers(0);
                }
            }
        }
        catch(Exception rce){
            AppLog.error("CONFIG", "ConfigController Exception");
            rce.printStackTrace();
        }
    }
}
