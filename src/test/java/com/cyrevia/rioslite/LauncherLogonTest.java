package com.cyrevia.rioslite;

import static com.cyrevia.rioslite.SiteSessionBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.AppSettings;
import app.settings.FileUtils;
import app.settings.SiteConfig;

import com.cyrevia.rioslite.activities.MainActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import siteserver.SiteServer;

/**
 * The app started from its launcher entry logs on to the site server stand-in, shows the site
 * view with its ports and groups, and logs off.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLogonTest {
    private SiteServer server;
    private RIOSLiteService service;

    @Before
    public void setUp() throws Exception {
        server = SiteSessionBase.loadSite("site 1 Demo Site\nuser alice 1234 1\nport 1 A1 Alice Handheld\nport 2 D2 Dispatch Console\n"
                + "group 10 Fire 1 2\n");
        int port = server.start(0);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        config = SiteSessionBase.loopbackSite(port);
    }

    private SiteConfig config;

    @After
    public void tearDown() {
        if (service != null) {
            service.getConnections().stopController();
            waitFor(() -> service.getConnections().getState() == ConnectionController.ConnectionState.STOPPED);
        }
        server.stop();
        TalkGroupRegistry.clearAll();
        ConnectionController.getSessions().clear();
        RiosSiteClient.setCurrentSite(null);
        AppSettings.logTag = null;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Starts the app from its launcher entry, with its service, and opens the profile holding the site. */
    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service = Robolectric.buildService(RIOSLiteService.class, started).create().startCommand(0, 1).get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RIOSLiteService.class), service.onBind(started));
        // the profile opened with its password holds this site (the lock screen's job)
        ((RIOSLiteApp) app).getSiteListManager().upsertSite(config);
        SiteListManager.setLogonSiteId(1);
        main.onUnlockResult("secret");
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A new start after the site asked for an auto-logon: the saved password opens the profile of two sites and the logon site logs on. */
    @Test
    public void newStartOpensTheProfileWithTheSavedPasswordAndLogsOn() {
        Application app = RuntimeEnvironment.getApplication();
        SiteListManager profiles = ((RIOSLiteApp) app).getSiteListManager();
        assertEquals(0, profiles.openProfile("secret1"));
        profiles.upsertSite(config);
        profiles.upsertSite(ProfilesTest.site(7, "North"));
        SiteListManager.setLogonSiteId(1);
        profiles.saveSiteList();
        profiles.clearSiteList();   // locked, as after a restart
        app.getSharedPreferences("rioslock", Context.MODE_PRIVATE).edit().putBoolean("SAVEPWD", true).putString("PWD", "secret1").commit();
        FileUtils.writeErrorRecord(1);   // the site's auto-logon request (case 30) before the restart

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        service = Robolectric.buildService(RIOSLiteService.class, Shadows.shadowOf(app).getNextStartedService()).create().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the service's deferred start-up check
        Intent autostart = Shadows.shadowOf(app).getNextStartedService();
        while (!autostart.hasExtra("autostart")) autostart = Shadows.shadowOf(app).getNextStartedService();
        service.onStartCommand(autostart, 0, 2);
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client != null && client.isLogonComplete()));
        assertEquals(2, profiles.getSiteList().size());
        main.pause().newIntent(SiteSessionBase.nextStarted(MainActivity.class)).resume();   // the service's unlock
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("CONFIG_LOCK_FRAGMENT").isHidden());
    }

    @Test
    public void wrongPinIsRefusedWithTheCodesMessage() {
        config.riosPin = "0000";
        MainActivity main = launch();
        main.connectSite(1);
        List<String> shown = new ArrayList<>();
        assertTrue(waitFor(() -> {
            androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
            shown.clear();
            if (d != null && d.getDialog() != null) texts(d.getDialog().getWindow().getDecorView(), shown);
            return shown.contains("User Id valid, but user lacks permission to logon /(Check Password)");
        }));
        assertTrue(waitFor(() -> service.getConnections().getState() == ConnectionController.ConnectionState.STOPPED));
    }

    @Test
    public void logonSendsThePinGivenInsteadOfTheStoredOne() {
        config.riosPin = "";
        MainActivity main = launch();
        main.startSiteLogon("1234", "");
        assertTrue(waitFor(() -> RiosSiteClient.getCurrent().isLogonComplete()));
    }

    @Test
    public void launcherLogsOnShowsPortsAndGroupsAndLogsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = launch();
        main.connectSite(1);
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client.isLogonComplete()));
        // each tick of the keep-alive alarm sends the site one keep-alive
        PendingIntent keepAlive = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation;
        keepAlive.send();
        ShadowLooper.idleMainLooper();
        keepAlive.send();
        assertTrue(waitFor(() -> server.received(32) >= 2));
        Thread.sleep(300);   // any further keep-alive of these ticks is at the site by now
        assertEquals(2, server.received(32));
        Intent siteView = null;
        long end = System.currentTimeMillis() + 20000;
        while (siteView == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(SiteViewActivity.class.getName())) siteView = next;
        }
        assertNotNull(siteView);
        assertEquals(1, siteView.getIntExtra("siteId", 0));
        Activity view = Robolectric.buildActivity(SiteViewActivity.class, siteView).setup().get();
        List<String> shown = new ArrayList<>();
        // the site's assets (port labels) and, on the Groups tab, its group with its member count
        androidx.appcompat.app.ActionBar bar = ((SiteViewActivity) view).getSupportActionBar();
        assertTrue(waitFor(() -> {
            for (int i = 0; i < bar.getTabCount(); i++) {
                if ("Groups".contentEquals(bar.getTabAt(i).getText()) && bar.getSelectedNavigationIndex() != i) bar.getTabAt(i).select();
            }
            shown.clear();
            texts(view.getWindow().getDecorView(), shown);
            return shown.contains(" 1: A1*") && shown.contains(" 2: D2") && shown.contains("Fire (2)");
        }));

        // log off as the site view's confirmed "disconnect" does
        ((SiteViewActivity) view).onAnswered(23, true, 0);
        assertTrue(waitFor(() -> service.getConnections().getState() == ConnectionController.ConnectionState.STOPPED && server.clientCount() == 0));
    }
}
