package com.cyrevia.rioslite;

import static com.cyrevia.rioslite.SiteSessionBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.AppSettings;
import app.settings.NetAddress;
import app.settings.Network2;
import app.settings.SiteConfig;

import com.cyrevia.rioslite.activities.AlertButtonActivity;
import com.cyrevia.rioslite.activities.RIOSMapActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.dialog.YesNoDialog;
import com.cyrevia.rioslite.frags.ChannelsFragment;
import com.cyrevia.rioslite.frags.PortListFragment;
import com.cyrevia.rioslite.frags.SiteGroupsFragment;
import com.cyrevia.rioslite.ports.AssetInfoWindowAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import siteserver.SiteServer;

/**
 * The site session through the service as the app joins them, and the screens it opens, against
 * the site server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteSessionTest {
    private SiteServer server;
    private RIOSLiteService service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the device's battery state, which the service's keep-alive tick reads
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        server = SiteSessionBase.loadSite("site 1 Demo Site\nuser alice 1234 1\nuser bob 5678 2\n"
                + "port 1 A1 Alice Handheld\nport 2 B2 Bob Handheld\nport 3 D3 Dispatch Console @ 34.05 -118.24\nport 4 R4 Fire Radio\n"
                + "group 10 Fire 1 3 4\ngroup 11 Dispatch 1 2 3\n");
        int port = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("connect_fail_alert", "1").commit();
        service = Robolectric.buildService(RIOSLiteService.class).create().get();
        service.siteListManager.upsertSite(SiteSessionBase.loopbackSite(port));
        SiteListManager.setLogonSiteId(1);
        service.getConnections().refreshSites(service);
    }

    @After
    public void tearDown() {
        if (service == null) return;
        for (ActivityController<?> a : screens) a.pause().stop().destroy();
        AssetInfoWindowAdapter.getMarkerAssets().clear();
        service.getConnections().stopController();
        waitFor(() -> service.getConnections().getState() == ConnectionController.ConnectionState.STOPPED);
        server.stop();
        TalkGroupRegistry.clearAll();
        ConnectionController.getSessions().clear();
        RiosSiteClient.setCurrentSite(null);
        AppSettings.logTag = null;
    }

    private void logon(String user, String pin) {
        service.dispatchMessage(Message.obtain(null, 24, new ConnectionController.LogonInfo(user, pin)));
    }

    private static Network2 group(RiosSiteClient client, String name) {
        for (Network2 n : client.getNets()) if (n.getName().equals(name)) return n;
        return null;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        screens.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** The site view opened on one of its tabs, and that tab's fragment. */
    private <T extends Fragment> T tab(String name, Class<T> cls) {
        SiteViewActivity view = open(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        ActionBar bar = view.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) if (bar.getTabAt(i).getText().equals(name)) bar.selectTab(bar.getTabAt(i));
        ShadowLooper.idleMainLooper();
        for (Fragment f : view.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no tab " + name);
    }

    private static void yes(FragmentActivity screen) {
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(YesNoDialog.TAG)).getDialog().findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void logonAlice() {
        logon("alice", "1234");
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client.isLogonComplete() && client.getSitePortList().size() == 4 && client.getNets().size() == 2));
    }

    @Test
    public void groupAndChannelCommandsAreAnsweredBySite() {
        logonAlice();
        RiosSiteClient client = RiosSiteClient.getCurrent();
        int radio = (1 << 16) | 4, bob = (1 << 16) | 2;

        client.getWriter().queueNamedCommandList(1, "Team", new ArrayList<>(Arrays.asList(new NetAddress(radio))));
        assertTrue(waitFor(() -> group(client, "Team") != null));
        int teamId = group(client, "Team").getNetId();
        client.getWriter().queueCommand(teamId, new ArrayList<>(Arrays.asList(new NetAddress(RiosSiteClient.getAssetId()))), 1);
        assertTrue(waitFor(() -> group(client, "Team").netData.containsMember(RiosSiteClient.getAssetId())));
        client.getWriter().queueNamedCommand(teamId, "Squad");
        assertTrue(waitFor(() -> group(client, "Squad") != null));
        client.getWriter().queueCommandList(teamId, new ArrayList<>(Arrays.asList(new NetAddress(radio))));
        assertTrue(waitFor(() -> !group(client, "Squad").netData.containsMember(radio)));

        client.channelController.createChannelFrom(new ArrayList<>(Arrays.asList(new NetAddress(bob))), "Ops");
        client.channelController.createPrivateChannel(TalkGroupRegistry.findPort(bob));
        assertTrue(waitFor(() -> {
            ArrayList<Network2> channels = client.channelController.loadChannels();
            return channels.size() == 1 && channels.get(0).getName().equals("Ops")
                    && TalkGroupRegistry.findPort(bob).getNetwork() != null;
        }));
    }

    @Test
    public void portMessageWithAccentsReachesThePortWhole() {
        logonAlice();
        int bob = (1 << 16) | 2;
        RiosSiteClient.getCurrent().sendPortMessage(new int[] {bob}, "Grüße");
        assertTrue(waitFor(() -> TalkGroupRegistry.findPort(bob).isNoteSet()));
        assertEquals("Grüße", TalkGroupRegistry.findPort(bob).getNote());
    }

    @Test
    public void groupNamedWithAccentsKeepsItsWholeName() {
        logonAlice();
        RiosSiteClient client = RiosSiteClient.getCurrent();
        client.getWriter().queueNamedCommandList(1, "Équipe", new ArrayList<>(Arrays.asList(new NetAddress((1 << 16) | 4))));
        assertTrue(waitFor(() -> client.getNets().size() == 3));
        assertNotNull(group(client, "Équipe"));
    }

    @Test
    public void usersAndChannelsTabsComeWithTheSitesViewsAndListItsUsers() {
        logonAlice();
        PortListFragment users = tab("Users", PortListFragment.class);
        assertEquals("Channels", ((SiteViewActivity) users.getActivity()).getSupportActionBar().getTabAt(1).getText());
        assertEquals(4, ((ListView) users.getView().findViewById(R.id.port_list)).getAdapter().getCount());
    }

    @Test
    public void channelOfTheSampleSiteFileIsOnTheChannelsTab() throws Exception {
        server.stop();
        server = SiteServer.load(new File("stubs/siteserver/sample-site.txt"));
        service.siteListManager.upsertSite(SiteSessionBase.loopbackSite(server.start(0)));
        service.getConnections().refreshSites(service);
        logon("alice", "12345");
        assertTrue(waitFor(() -> RiosSiteClient.getCurrent().isLogonComplete()));
        ExpandableListView list = tab("Channels", ChannelsFragment.class).getView().findViewById(R.id.channel_list);
        assertTrue(waitFor(() -> ((TextView) SiteSessionBase.firstRow(list)).getText().toString().equals("Talk (2)")));
    }

    @Test
    public void removedGroupLeavesTheGroupsTabWhileTheOtherStays() {
        logonAlice();
        RiosSiteClient client = RiosSiteClient.getCurrent();
        SiteGroupsFragment groups = tab("Groups", SiteGroupsFragment.class);
        ExpandableListView list = groups.getView().findViewById(R.id.groups_list);
        String removed = client.getNetsSynced().get(0).getName(), kept = client.getNetsSynced().get(1).getName();
        list.showContextMenuForChild(SiteSessionBase.firstRow(list));
        groups.onContextItemSelected(new RoboMenuItem(R.id.mnui_talkgroup_remove));
        yes(groups.getActivity());
        assertTrue(waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        assertNull(group(client, removed));
        assertNotNull(group(client, kept));
    }

    @Test
    public void portWithAnOriginIsMarkedThereOnTheMap() {
        logonAlice();
        SiteViewActivity view = open(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        Shadows.shadowOf(view).clickMenuItem(R.id.mnui_siteview_google);
        RIOSMapActivity map = open(RIOSMapActivity.class, SiteSessionBase.nextStarted(RIOSMapActivity.class));
        assertTrue(MapTest.at(MapTest.markersOf(MapTest.googleMap(map), SiteSessionBase.DISPATCH), 34.05, -118.24));
    }

    @Test
    public void ownEmergencyIsActiveOnTheAlertScreenUntilCancelled() {
        logonAlice();
        RiosSiteClient.getCurrent().sendEmergency(RiosSiteClient.getAssetId(), true);   // as the SOS key sends it
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        AlertButtonActivity alert = open(AlertButtonActivity.class, started[0]);
        assertEquals("STATE: ACTIVE", ((TextView) alert.findViewById(R.id.tv_alert_title2)).getText().toString());
        View cancel = alert.findViewById(R.id.alerts_btn_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performLongClick();
        yes(alert);
        assertTrue(alert.isFinishing());
        assertTrue(waitFor(() -> TalkGroupRegistry.findPort(SiteSessionBase.ALICE).getMode() == 0));
    }

    @Test
    public void autoLogonUsesTheSavedLogonAndTheSitesPin() {
        AppSettings.logTag = "secret";
        service.siteListManager.saveSiteList();   // the profile the saved password opens
        service.getSharedPreferences("rioslock", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("SAVEPWD", true).putString("PWD", "secret").commit();
        service.onStartCommand(new Intent(service, RIOSLiteService.class).putExtra("autostart", true), 0, 1);
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client.isLogonComplete() && client.getSitePortList().size() == 4));
        assertEquals("alice", client.getUsername());
    }

    @Test
    public void keepAliveIsAnsweredAndSessionReconnectsAfterDrop() {
        logonAlice();
        RiosSiteClient client = RiosSiteClient.getCurrent();
        service.sendBroadcast(new Intent(RIOSLiteConnMonitor.keepAliveAction));
        assertTrue(waitFor(() -> server.received(32) >= 1 && server.received(58) >= 1 && client.getKeepAliveLag() == 0));

        server.dropClients();
        assertTrue(waitFor(() -> client.getReconnectCount() >= 1 && client.isLogonComplete() && server.clientCount() == 1));
    }

    @Test
    public void pttIsAckedBySiteSoSessionStays() {
        logonAlice();
        RiosSiteClient client = RiosSiteClient.getCurrent();
        client.setVoxGroup(group(client, "Fire").netData);
        assertTrue(client.transmitPtt(true, 0));
        assertTrue(waitFor(() -> server.received(65) == 1 && client.txCount == 0));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        client.transmitPtt(false, 0);
        assertTrue(client.isLogonComplete());
        assertEquals(0, client.getReconnectCount());
    }

    @Test
    public void lostConnectionRaisesTheAlert() {
        logonAlice();
        server.stop();
        Intent alert = null;
        long end = System.currentTimeMillis() + 20000;
        while (alert == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().endsWith("AlertButtonActivity")) alert = next;
        }
        assertNotNull(alert);
        assertEquals(1, alert.getIntExtra("AlertType", 0));
        assertTrue(RiosSiteClient.getCurrent().isConnectionLossAlarm());
    }
}
