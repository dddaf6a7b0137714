package com.cyrevia.rioslite.activities;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.AppSettings;
import app.settings.SiteConfig;

import com.cyrevia.rioslite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the launcher does (the host's part) for the screen tests. */
final class Launcher {
    private Launcher() {
    }

    /** The launcher entry of the manifest, with the services it starts created. */
    @SuppressWarnings("unchecked")
    static MainActivity launch() throws Exception {
        // a new process starts without a profile password, logon site or ports
        AppSettings.logTag = null;
        RiosSiteClient.setCurrentSite(null);
        TalkGroupRegistry.clearAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(cls, started).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Types the profile password on the lock screen and presses unlock. */
    static void unlock(MainActivity main, String password) {
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.btn_unlock).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A site added to the open profile and made the logon site, as the site list's "set logon" does. */
    static RiosSiteClient logonSite(MainActivity main, int siteId) {
        SiteConfig site = new SiteConfig();
        site.siteId = siteId;
        site.siteName = "Depot";
        site.siteIp = "127.0.0.1";
        site.sitePort = 5915;
        site.riosPin = "1234";
        site.setClientName("unit1");
        main.getSiteListManager().upsertSite(site);
        main.getSiteListManager().saveSiteList();
        ConnectionController.getInstance().updateSession(site);
        main.switchSite(siteId);
        return RiosSiteClient.getCurrent();
    }
}
