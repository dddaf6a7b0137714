package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.garteren.RiosSiteClient;
import app.settings.SiteConfig;

import com.cyrevia.rioslite.firebase.RIOSLiteMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Push messages as they arrive at the messaging service, each command acting on the logon session. */
@RunWith(RobolectricTestRunner.class)
public class PushCommandsTest {
    private final List<Message> service = new ArrayList<>();
    private final List<Integer> screen = new ArrayList<>();
    private RiosSiteClient client;
    private RIOSLiteMessagingService push;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Handler serviceHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                service.add(Message.obtain(msg));
            }
        };
        client = new RiosSiteClient(null, new SiteConfig(), serviceHandler, null, null);
        client.setUiCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                screen.add(msg.what);
            }
        });
        RiosSiteClient.setCurrentSite(client);
        push = Robolectric.buildService(RIOSLiteMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        RiosSiteClient.setCurrentSite(null);
    }

    private void arrive(String textmsg) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "console");
        intent.putExtra("senderid", "console");
        intent.putExtra("textmsg", textmsg);
        push.handleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    private String lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification n = all.get(all.size() - 1);
        return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    private boolean serviceGot(int what) {
        for (Message m : service) {
            if (m.what == what) return true;
        }
        return false;
    }

    @Test
    public void alertCommandsChangeTheSessionAndNotify() {
        arrive("!.alert !.setdiagmode");
        assertTrue(screen.contains(37));                         // the connection was reset
        assertEquals("RIOS Alert: Entering Diagnostic Reporting Mode", lastNotification());

        client.setMuted(true);
        arrive("!.alert !.audible on");
        client.unmuteSecondary();
        assertFalse(client.isMuted());

        arrive("!.alert !.setloadtest1");
        assertTrue(client.isLocked());
        assertEquals("RIOS Alert: Entering Load Test Mode", lastNotification());

        arrive("!.alert !.getgps");
        assertTrue(serviceGot(86));

        arrive("!.alert !.getlogs");
        assertEquals("RIOS Alert: Sending Diagnostic Logs", lastNotification());

        arrive("!.alert !.im|x|Dispatch|Report to gate 2");
        assertEquals("Dispatch: Report to gate 2", lastNotification());

        arrive("!.alert Weather warning");
        assertEquals("RIOS Alert: Weather warning", lastNotification());

        arrive("!.alert !.crash");
        assertTrue(screen.contains(89));
    }

    @Test
    public void serverCommandsResetAlarmKeepAliveAndLogOn() {
        client.setLocked(true);
        arrive("!.resetc");
        assertFalse(client.isLocked());
        assertTrue(serviceGot(75));
        assertEquals("RIOS Alert: Administrator has Reset the Connection", lastNotification());

        arrive("!.conalarm");
        assertTrue(serviceGot(76));

        arrive("!.keepalive 10");
        assertTrue(serviceGot(79));

        arrive("!.autologon");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RIOSLiteService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("autostart", false));
        assertEquals("FCM:Server", started.getStringExtra("requester"));
    }
}
