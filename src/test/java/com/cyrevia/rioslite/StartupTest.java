package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.garteren.RiosSiteClient;
import app.settings.SiteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The app's start: the auto-start receiver and the connectivity monitor. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void autoStartActionStartsTheServiceForAutoLogon() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(RIOSLiteService.class).create();   // registers the auto-start receiver

        app.sendBroadcast(new Intent("com.cyrevia.rioslite.action.autostart"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RIOSLiteService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("autostart", false));
    }

    @Test
    public void networkLossAndReturnReachTheService() {
        Application app = RuntimeEnvironment.getApplication();
        List<Message> service = new ArrayList<>();
        RiosSiteClient client = new RiosSiteClient(null, new SiteConfig(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                service.add(Message.obtain(msg));
            }
        }, null, null);
        RiosSiteClient.setCurrentSite(client);
        try {
            app.registerReceiver(new RIOSLiteConnMonitor(), RIOSLiteConnMonitor.buildIntentFilter());
            Intent change = new Intent("com.cyrevia.rioslite.CONNECTIVITY_ACTION_LOLLIPOP");
            app.sendBroadcast(change.putExtra("noConnectivity", false));
            ShadowLooper.idleMainLooper();
            app.sendBroadcast(change.putExtra("noConnectivity", true));
            ShadowLooper.idleMainLooper();

            assertEquals(74, service.get(0).what);
            assertTrue(service.get(0).obj instanceof NetworkInfo);   // connected: the network is handed on
            assertEquals(74, service.get(service.size() - 1).what);
            assertEquals(null, service.get(service.size() - 1).obj);
        } finally {
            RiosSiteClient.setCurrentSite(null);
        }
    }
}
