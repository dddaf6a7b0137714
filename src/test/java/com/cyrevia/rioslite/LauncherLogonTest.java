package com.cyrevia.rioslite;

import static com.cyrevia.rioslite.SiteSessionBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.AppSettings;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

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
        ((RIOSLiteApp) app).getNotifier().upsertSite(config);
        SiteListManager.setLogonSiteId(1);
        main.onUnlockResult("secret");
        ShadowLooper.idleMainLooper();
        return main;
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
    public void launcherLogsOnShowsPortsAndGroupsAndLogsOff() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = launch();
        main.connectSite(1);
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client.isLogonComplete()));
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
        // the site's assets (port labels) and its group with its member count
        assertTrue(waitFor(() -> {
            shown.clear();
            texts(view.getWindow().getDecorView(), shown);
            return shown.contains(" 1: A1*") && shown.contains(" 2: D2") && shown.contains("Fire (2)");
        }));

        // log off as the site view's confirmed "disconnect" does
        ((SiteViewActivity) view).onAnswered(23, true, 0);
        assertTrue(waitFor(() -> service.getConnections().getState() == ConnectionController.ConnectionState.STOPPED && server.clientCount() == 0));
    }
}
