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
import app.settings.PduEnvelope;
import app.settings.SiteConfig;

import com.cyrevia.rioslite.firebase.RIOSLiteMessagingService;
import com.cyrevia.rioslite.pb.Rioslite;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.apache.commons.io.EndianUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Push messages as they arrive at the messaging service, each command acting on the logon session. */
@RunWith(RobolectricTestRunner.class)
public class PushCommandsTest {
    private final List<Message> service = new ArrayList<>();
    private final List<Integer> screen = new ArrayList<>();
    private RiosSiteClient client;
    private FirebaseMessagingService push;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a device has a battery state (the stats report it)
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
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

    /** Turning audible events off says it leaves that mode, as turning them on says it enters it. */
    @Test
    public void audibleOnAndOffNotifyEnteringAndExiting() {
        arrive("!.alert !.audible on");
        assertEquals("RIOS Alert: Entering Audible Events Mode", lastNotification());
        arrive("!.alert !.audible off");
        assertEquals("RIOS Alert: Exiting Audible Events Mode", lastNotification());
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

    /** Firebase starts the service the manifest gives its messaging action: it takes the new token, and the console's
     *  request for logs sends the token to the site in the device's stats. */
    @Test
    @SuppressWarnings("unchecked")
    public void serviceFirebaseResolvesSendsTheTokenInTheStats() throws Exception {
        // as Firebase's ServiceStarter finds the service for a message
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        push = Robolectric.buildService((Class<? extends FirebaseMessagingService>)
                Class.forName(app.getPackageManager().resolveService(event, 0).serviceInfo.name)).create().get();
        try (ServerSocket site = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            client = new RiosSiteClient(null, SiteSessionBase.loopbackSite(site.getLocalPort()), null, null, null);
            RiosSiteClient.setCurrentSite(client);
            assertTrue(client.connectSocket(1000, UUID.randomUUID()));
            Socket accepted = site.accept();
            accepted.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(accepted.getInputStream());
            push.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-7"));
            arrive("!.alert !.getlogs");
            client.getWriter().flushQueues();
            Rioslite.RIOSLitePdu pdu;
            do {
                byte[] m = new byte[8];
                in.readFully(m);
                m = Arrays.copyOf(m, EndianUtils.readSwappedInteger(m, 0));
                in.readFully(m, 8, m.length - 8);
                PduEnvelope env = new PduEnvelope();
                env.parse(m);
                pdu = env.getPdu();
            } while (pdu.getPduType() != Rioslite.PduType.RIOSLITE_STATS);
            assertEquals("fcm-token-7", pdu.getAppStats().getDevicePnId());
            client.closeSite();
        }
    }
}
