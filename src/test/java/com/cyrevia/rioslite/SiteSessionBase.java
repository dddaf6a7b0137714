package com.cyrevia.rioslite;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;


import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.SiteConfig;
import app.settings.Utils;

import com.cyrevia.gps.Gps;
import com.google.protobuf.ByteString;

import org.apache.commons.io.EndianUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import siteserver.SiteServer;

/**
 * Alice logged on through the app (its service) to the site server stand-in on loopback, with bob
 * as a second client on a plain socket. Used by the chat, file-transfer and STRAN tests.
 */
public abstract class SiteSessionBase {
    static final int ALICE = (1 << 16) | 1, BOB = (1 << 16) | 2, DISPATCH = (1 << 16) | 3, TEAM = (1 << 16) | 11;
    protected SiteServer server;
    protected RIOSLiteService service;
    protected Peer bob;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    /** Preferences set before the service starts (e.g. chat notifications). */
    protected void preferences(android.content.SharedPreferences.Editor e) {
    }

    @Before
    public void logOn() throws Exception {
        server = loadSite("site 1 Demo Site\nuser alice 1234 1\nuser bob 5678 2\n"
                + "port 1 A1 Alice Handheld\nport 2 B2 Bob Handheld\nport 3 D3 Dispatch Console\n"
                + "group 11 Team 1 2 3\naudio Prompts\\welcome.wav\naudio Prompts\\closing.wav\n");
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        e.putString("connect_fail_alert", "1");
        preferences(e);
        e.commit();
        service = Robolectric.buildService(RIOSLiteService.class).create().get();
        SiteConfig config = loopbackSite(port);
        config.riosPin = "";
        service.siteListManager.upsertSite(config);
        SiteListManager.setLogonSiteId(1);
        service.getConnections().refreshSites(service);
        service.dispatchMessage(Message.obtain(null, 24, new ConnectionController.LogonInfo("alice", "1234")));
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client.isLogonComplete() && client.getSitePortList().size() == 3));
        bob = new Peer(port, "bob", "5678");
        assertTrue(waitFor(() -> server.clientCount() == 2));
    }

    /** The site server stand-in serving the given site file. */
    static SiteServer loadSite(String siteFile) throws IOException {
        File site = File.createTempFile("site", ".txt");
        try (FileWriter w = new FileWriter(site)) {
            w.write(siteFile);
        }
        return SiteServer.load(site);
    }

    /** Site 1 of the site file at 127.0.0.1 and the server's port, logged on to as alice with her PIN. */
    static SiteConfig loopbackSite(int port) {
        SiteConfig config = new SiteConfig();
        config.siteId = 1;
        config.siteName = "Demo Site";
        config.siteIp = "127.0.0.1";
        config.sitePort = port;
        config.setClientName("alice");
        config.riosPin = "1234";
        config.active = true;
        return config;
    }

    @After
    public void logOff() {
        for (ActivityController<?> a : activities) a.pause().stop().destroy();
        bob.close();
        service.getConnections().stopController();
        waitFor(() -> service.getConnections().getState() == ConnectionController.ConnectionState.STOPPED);
        server.stop();
        TalkGroupRegistry.clearAll();
    }

    /** bob shares a pin with the team: op 1 creates it, op 2 changes it, op 3 removes it. */
    protected void sendPin(int op, UUID id, String name) {
        ByteString objId = ByteString.copyFrom(Utils.uuidToBytes(id));
        bob.sendPbApi(0x1A000000, Gps.MapMessage.newBuilder().setOpType(Gps.MapOperationType.forNumber(op))
                .setMapNetId(TEAM).setObjId(objId).setMapObject(Gps.MapObject.newBuilder().setObjType(1)
                        .setMapPin(Gps.MapMarker.newBuilder().setObjId(objId).setSenderId(BOB).setName(name)
                                .setDescription("").setLocation(Gps.Location.newBuilder().setLatitude(34.3)
                                        .setLongitude(-118.3).setTimestamp(0)))).build().toByteArray());
    }

    protected <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        activities.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Back on a screen after the one it started has finished: it is resumed (and takes the site's events) again. */
    protected void backTo(android.app.Activity activity) {
        for (ActivityController<?> c : activities) {
            if (c.get() == activity) c.pause().resume();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first row of a list as it is on the screen (laid out), e.g. for its context menu. */
    protected static View firstRow(android.widget.AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    protected static Intent nextStarted(Class<?> cls) {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        throw new AssertionError("not started: " + cls.getName());
    }

    protected static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.call()) return true;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** A second client on a plain socket: logs on, keeps what the site sends it, sends framed messages. */
    static class Peer implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

        Peer(int port, String user, String pin) throws Exception {
            socket = new Socket("127.0.0.1", port);
            out = socket.getOutputStream();
            byte[] logon = new byte[160];
            EndianUtils.writeSwappedInteger(logon, 0, 160);
            EndianUtils.writeSwappedInteger(logon, 4, 1);
            System.arraycopy(user.getBytes(), 0, logon, 32, user.length());
            System.arraycopy(pin.getBytes(), 0, logon, 96, pin.length());
            write(logon);
            Thread reader = new Thread(this, "peer-" + user);
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[8];
                while (true) {
                    in.readFully(head);
                    byte[] m = Arrays.copyOf(head, EndianUtils.readSwappedInteger(head, 0));
                    in.readFully(m, 8, m.length - 8);
                    received.add(m);
                }
            } catch (Exception closed) {
                // socket closed
            }
        }

        synchronized void write(byte[] b) {
            try {
                out.write(b);
                out.flush();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** A message of the given type: length, type, body. */
        void send(int type, byte[] body) {
            byte[] b = new byte[8 + body.length];
            EndianUtils.writeSwappedInteger(b, 0, b.length);
            EndianUtils.writeSwappedInteger(b, 4, type);
            System.arraycopy(body, 0, b, 8, body.length);
            write(b);
        }

        /** A protobuf message to a site API (LO data, loid 0x20). */
        void sendPbApi(int apiId, byte[] body) {
            byte[] b = new byte[20 + body.length];
            EndianUtils.writeSwappedInteger(b, 0, 1);
            EndianUtils.writeSwappedInteger(b, 4, 1);
            EndianUtils.writeSwappedInteger(b, 8, 0x20);
            EndianUtils.writeSwappedInteger(b, 12, body.length + 4);
            EndianUtils.writeSwappedInteger(b, 16, apiId);
            System.arraycopy(body, 0, b, 20, body.length);
            send(14, b);
        }

        /** The bodies (after the 8-byte head) of the messages of a type received so far. */
        List<byte[]> bodies(int type) {
            List<byte[]> list = new ArrayList<>();
            synchronized (received) {
                for (byte[] m : received) {
                    if (EndianUtils.readSwappedInteger(m, 4) == type) list.add(Arrays.copyOfRange(m, 8, m.length));
                }
            }
            return list;
        }

        /** The PB API payloads of one API received so far. */
        List<byte[]> pbApi(int apiId) {
            List<byte[]> list = new ArrayList<>();
            for (byte[] b : bodies(14)) {
                if (EndianUtils.readSwappedInteger(b, 16) == apiId) list.add(Arrays.copyOfRange(b, 20, b.length));
            }
            return list;
        }

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
