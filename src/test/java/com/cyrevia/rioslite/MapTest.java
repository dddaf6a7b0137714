package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.CameraPacket;
import app.settings.Network2;
import app.settings.PositionRecord;
import app.settings.SiteConfig;

import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.activities.RIOSMapActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.AssetInfoWindowAdapter;
import com.cyrevia.rioslite.ports.MapTeamExpandableAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.protobuf.ByteString;

import org.apache.commons.io.EndianUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import siteserver.SiteServer;

/**
 * The Google map screen, map objects and position reporting as the app joins them, logged on as alice to the site
 * server stand-in, with bob as a second client on a plain socket.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    static final int ALICE = (1 << 16) | 1, BOB = (1 << 16) | 2, TEAM = (1 << 16) | 11;
    private SiteServer server;
    private RIOSLiteService service;
    private Peer bob;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File site = File.createTempFile("site", ".txt");
        try (FileWriter w = new FileWriter(site)) {
            w.write("site 1 Demo Site\nuser alice 1234 1\nuser bob 5678 2\n"
                    + "port 1 A1 Alice Handheld\nport 2 B2 Bob Handheld\nport 3 D3 Dispatch Console @ 34.05 -118.24\n"
                    + "group 11 Team 1 2 3\n");
        }
        server = SiteServer.load(site);
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("connect_fail_alert", "1").commit();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));  // a device always has one
        service = Robolectric.buildService(RIOSLiteService.class).create().get();
        SiteConfig config = new SiteConfig();
        config.siteId = 1;
        config.siteName = "Demo Site";
        config.siteIp = "127.0.0.1";
        config.sitePort = port;
        config.setClientName2("alice");
        config.active = true;
        service.component.upsertSite(config);
        SiteListManager.setLogonSiteId(1);
        service.getConnections().refreshSites(service);
        service.dispatchMessage(Message.obtain(null, 24, new ConnectionController.LogonInfo("alice", "1234")));
        RiosSiteClient client = RiosSiteClient.getCurrent();
        assertTrue(waitFor(() -> client.isLogonComplete() && client.getSitePortList().size() == 3 && client.getNets().size() == 1));
        bob = new Peer(port, "bob", "5678");
        assertTrue(waitFor(() -> server.clientCount() == 2));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> a : activities) a.pause().stop().destroy();
        bob.close();
        service.getConnections().stopController();
        waitFor(() -> service.getConnections().getState() == ConnectionController.ConnectionState.STOPPED);
        server.stop();
        TalkGroupRegistry.clearAll();
        AssetInfoWindowAdapter.getMarkerAssets().clear();
    }

    @Test
    public void mapFromSiteViewShowsOtherClientsWhereTheyReport() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        Shadows.shadowOf(siteView).clickMenuItem(R.id.mnui_siteview_google);
        RIOSMapActivity map = start(RIOSMapActivity.class, nextStarted(RIOSMapActivity.class));
        GoogleMap gmap = googleMap(map);

        bob.sendPosition(34.10, -118.30);
        assertTrue(waitFor(() -> at(markersOf(gmap, BOB), 34.10, -118.30)));
        bob.sendPosition(34.20, -118.40);
        assertTrue(waitFor(() -> at(markersOf(gmap, BOB), 34.20, -118.40)));
        assertEquals(1, markersOf(gmap, BOB).size());

        // a second source of the same client (a protobuf location) gets its own marker; speed and heading are kept apart
        bob.sendLocation("Car", 34.25, -118.45, 12.0, 90.0);
        assertTrue(waitFor(() -> at(markersOf(gmap, BOB), 34.25, -118.45) && at(markersOf(gmap, BOB), 34.20, -118.40)));
        PositionRecord car = TalkGroupRegistry.findPort(BOB).getDataFor("Car");
        assertEquals(12.0f, car.speed, 1e-6);
        assertEquals(90.0f, car.heading, 1e-6);
    }

    @Test
    public void teamMapObjectsAreSharedWithTheOtherClient() {
        RIOSMapActivity map = openTeamMap();
        GoogleMap gmap = googleMap(map);

        // pin and circle: the object editor; line, path and rectangle: a drag; polygon: taps and the button again
        tool(map, R.id.btn_map_pin);
        tap(map, 20, 20);
        okEditor(map, "MapObjectEditorDialog", "Rally");
        tool(map, R.id.btn_map_circle);
        tap(map, 100, 20);
        dragNewestMarker(map, 60, 0);
        okEditor(map, "MapObjectEditorDialog", null);
        int[] dragged = {R.id.btn_map_line, R.id.btn_map_path, R.id.btn_map_rectangle};
        for (int i = 0; i < dragged.length; i++) {
            tool(map, dragged[i]);
            tap(map, 20 + 100 * i, 300);
            dragNewestMarker(map, 50, 40);
            okEditor(map, "NameDescDialog", null);
        }
        tool(map, R.id.btn_map_polygon);
        tap(map, 20, 500);
        tap(map, 120, 500);
        tap(map, 120, 600);
        tool(map, R.id.btn_map_polygon);
        okEditor(map, "NameDescDialog", null);

        assertTrue(waitFor(() -> bob.mapMessages(1).size() == 6));
        Set<Integer> kinds = new HashSet<>();
        for (Gps.MapMessage m : bob.mapMessages(1)) kinds.add(m.getMapObject().getObjType());
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3, 4, 5, 6)), kinds);
        Gps.MapObject rect = null, pin = null;
        for (Gps.MapMessage m : bob.mapMessages(1)) {
            if (m.getMapObject().getObjType() == 5) rect = m.getMapObject();
            if (m.getMapObject().getObjType() == 1) pin = m.getMapObject();
        }
        assertEquals("Rally", pin.getMapPin().getName());
        assertEquals(5, rect.getMapPath().getPathCount());  // four corners and back to the first
        assertEquals(6, map.getObjects().size());

        // each object edited, then each deleted, through the object list
        for (int i = 0; i < 6; i++) {
            Shadows.shadowOf(map).clickMenuItem(R.id.mnui_mapview_editobj);
            pickFromList(map, "Edited-");
            boolean editor = map.getSupportFragmentManager().findFragmentByTag("MapObjectEditorDialog") != null;
            okEditor(map, editor ? "MapObjectEditorDialog" : "NameDescDialog", "Edited-" + i);
        }
        assertTrue(waitFor(() -> bob.mapMessages(2).size() == 6));
        for (Gps.MapMessage m : bob.mapMessages(2)) assertTrue(nameOf(m.getMapObject()).startsWith("Edited-"));
        for (int i = 0; i < 6; i++) {
            Shadows.shadowOf(map).clickMenuItem(R.id.mnui_mapview_deleteobj);
            pickFromList(map, "");
        }
        assertTrue(waitFor(() -> bob.mapMessages(3).size() == 6));
        assertEquals(0, map.getObjects().size());
        assertEquals(0, gmap.getPolylines().size());
        assertEquals(0, gmap.getCircles().size());

        // and an object the other client draws is shown here
        UUID id = UUID.randomUUID();
        bob.sendMap(Gps.MapMessage.newBuilder().setOpType(Gps.MapOperationType.OP_NEW).setMapNetId(TEAM)
                .setObjId(ByteString.copyFrom(app.settings.Utils.uuidToBytes(id)))
                .setMapObject(Gps.MapObject.newBuilder().setObjType(1).setMapPin(Gps.MapMarker.newBuilder()
                        .setObjId(ByteString.copyFrom(app.settings.Utils.uuidToBytes(id))).setSenderId(BOB)
                        .setName("Bob's pin").setDescription("")
                        .setLocation(Gps.Location.newBuilder().setLatitude(34.3).setLongitude(-118.3).setTimestamp(0))))
                .build());
        assertTrue(waitFor(() -> map.getObjects().size() == 1 && "Bob's pin".equals(map.getObjects().get(0).getName())));
    }

    @Test
    public void teamFilterHidesAMembersDrawings() {
        RIOSMapActivity map = openTeamMap();
        GoogleMap gmap = googleMap(map);
        tool(map, R.id.btn_map_pin);
        tap(map, 40, 40);
        okEditor(map, "MapObjectEditorDialog", "Mine");
        Marker pin = map.getObjects().get(0).getMarker();
        assertTrue(pin.isVisible());

        map.findViewById(R.id.btn_map_filter).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment filter = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("mapViewFilter");
        ListView members = filter.getDialog().findViewById(R.id.lv_members);
        assertEquals(3, members.getAdapter().getCount());
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            View row = members.getAdapter().getView(i, null, members);
            if (members.getAdapter().getItem(i) == TalkGroupRegistry.findPort(ALICE)) {
                ((CheckBox) row.findViewById(R.id.asset_overlays)).setChecked(false);
            }
        }
        filter.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(map.getObjects().get(0).getMarker().isVisible());
        assertTrue(gmap.getMarkers().contains(map.getObjects().get(0).getMarker()));
    }

    @Test
    public void thisDevicesPositionIsReportedAtEachKeepAlive() {
        RiosSiteClient client = RiosSiteClient.getCurrent();
        client.chatHelper2.selectChannel(TalkGroupRegistry.findTalkGroup(TEAM));  // a PTT destination carries the position
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.5);
        fix.setLongitude(-118.5);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).simulateLocation(fix);

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm keepAlive = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && alarm.getIntervalMs() == 20 * 1000L) keepAlive = alarm;  // keep_alive_interval
        }
        assertNotNull(keepAlive);
        assertEquals(0, bob.positions().size());
        for (int tick = 1; tick <= 2; tick++) {
            final int before = bob.positions().size();
            try {
                keepAlive.operation.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            assertTrue(waitFor(() -> bob.positions().size() > before));
        }
        PositionRecord seen = bob.positions().get(bob.positions().size() - 1);
        assertEquals(ALICE, seen.satellites);
        assertEquals(34.5, seen.latitude, 1e-9);
        assertEquals(-118.5, seen.longitude, 1e-9);
    }

    // ---------------------------------------------------------------- helpers

    private RIOSMapActivity openTeamMap() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        MapTeamExpandableAdapter teams = new MapTeamExpandableAdapter(siteView, RiosSiteClient.getCurrent());
        Network2 team = TalkGroupRegistry.findTalkGroup(TEAM);
        View row = teams.getGroupView(RiosSiteClient.getCurrent().getNets().indexOf(team), false, null, null);
        row.findViewById(R.id.ivid_portitem_icon).performClick();
        Intent open = nextStarted(RIOSMapActivity.class);
        assertEquals(TEAM, open.getIntExtra("groupID", -1));
        return start(RIOSMapActivity.class, open);
    }

    private <T extends FragmentActivity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        activities.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static Intent nextStarted(Class<?> cls) {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        throw new AssertionError("not started: " + cls.getName());
    }

    private static GoogleMap googleMap(RIOSMapActivity map) {
        GoogleMap[] got = new GoogleMap[1];
        mapFragment(map).getMapAsync(m -> got[0] = m);
        assertNotNull(got[0]);
        return got[0];
    }

    private static SupportMapFragment mapFragment(RIOSMapActivity map) {
        return (SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("GoogleMap");
    }

    private static List<Marker> markersOf(GoogleMap gmap, int portId) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : gmap.getMarkers()) {
            if (AssetInfoWindowAdapter.getMarkerAssets().get(m) == TalkGroupRegistry.findPort(portId)) found.add(m);
        }
        return found;
    }

    private static boolean at(List<Marker> markers, double lat, double lon) {
        for (Marker m : markers) {
            if (Math.abs(m.getPosition().latitude - lat) < 1e-9 && Math.abs(m.getPosition().longitude - lon) < 1e-9) return true;
        }
        return false;
    }

    private static String nameOf(Gps.MapObject o) {
        switch (o.getObjType()) {
            case 1: return o.getMapPin().getName();
            case 3: return o.getMapCircle().getName();
            default: return o.getMapPath().getName();
        }
    }

    private static void tool(RIOSMapActivity map, int button) {
        map.findViewById(button).performClick();
    }

    private static void tap(RIOSMapActivity map, int x, int y) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** Drags the marker drawn last (the new shape's handle) by (dx, dy) pixels in a few steps. */
    private static void dragNewestMarker(RIOSMapActivity map, int dx, int dy) {
        List<Marker> markers = googleMap(map).getMarkers();
        Marker handle = markers.get(markers.size() - 1);
        assertTrue(handle.isVisible());
        Point p = googleMap(map).getProjection().toScreenLocation(handle.getPosition());
        touch(map, MotionEvent.ACTION_DOWN, p.x, p.y);
        for (int step = 1; step <= 4; step++) touch(map, MotionEvent.ACTION_MOVE, p.x + dx * step / 4, p.y + dy * step / 4);
        touch(map, MotionEvent.ACTION_UP, p.x + dx, p.y + dy);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(RIOSMapActivity map, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        mapFragment(map).getView().dispatchTouchEvent(e);
        e.recycle();
    }

    private static void okEditor(RIOSMapActivity map, String tag, String name) {
        ShadowLooper.idleMainLooper();
        DialogFragment editor = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, editor);
        if (name != null) ((EditText) editor.getDialog().findViewById(R.id.et_line1)).setText(name);
        editor.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the first listed object whose name does not start with the prefix ("" picks the first). */
    private static void pickFromList(RIOSMapActivity map, String skipPrefix) {
        ShadowLooper.idleMainLooper();
        DialogFragment list = (DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag(com.cyrevia.rioslite.dialog.MapObjectListDialog.class.getName());
        ListView lv = list.getDialog().findViewById(R.id.lv_map_objects);
        int index = 0;
        while (!skipPrefix.isEmpty() && ((app.map.MapObject) lv.getAdapter().getItem(index)).getName().startsWith(skipPrefix)) index++;
        lv.performItemClick(null, index, index);
        list.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean waitFor(Callable<Boolean> condition) {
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

    /** A second client on a plain socket: logs on, keeps what the site relays, sends map messages and positions. */
    static class Peer implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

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
                    byte[] m = java.util.Arrays.copyOf(head, EndianUtils.readSwappedInteger(head, 0));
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

        void sendMap(Gps.MapMessage msg) {
            byte[] body = msg.toByteArray();
            byte[] b = new byte[28 + body.length];
            EndianUtils.writeSwappedInteger(b, 0, b.length);
            EndianUtils.writeSwappedInteger(b, 4, 14);
            EndianUtils.writeSwappedInteger(b, 16, 0x20);
            EndianUtils.writeSwappedInteger(b, 20, body.length + 4);
            EndianUtils.writeSwappedInteger(b, 24, 0x1A000000);
            System.arraycopy(body, 0, b, 28, body.length);
            write(b);
        }

        void sendPosition(double lat, double lon) {
            PositionRecord rec = new PositionRecord(BOB);
            rec.latitude = lat;
            rec.longitude = lon;
            CameraPacket packet = new CameraPacket();
            packet.sequence = 49;
            packet.length = CameraPacket.HEADER_SIZE + PositionRecord.SIZE;
            packet.setType(132);
            packet.setSubType(5);
            byte[] head = packet.toBytes();
            byte[] b = java.util.Arrays.copyOf(head, packet.length);
            System.arraycopy(rec.toBytes(), 0, b, CameraPacket.HEADER_SIZE, PositionRecord.SIZE);
            write(b);
        }

        void sendLocation(String source, double lat, double lon, double speed, double heading) {
            byte[] body = Gps.Location.newBuilder().setLatitude(lat).setLongitude(lon).setTimestamp(0)
                    .setSourceName(source).setSourceAssetID(BOB).setSpeed(speed).setHeading(heading).build().toByteArray();
            CameraPacket packet = new CameraPacket();
            packet.sequence = 49;
            packet.length = CameraPacket.HEADER_SIZE + body.length;
            packet.setType(132);
            packet.setSubType(9);
            byte[] b = java.util.Arrays.copyOf(packet.toBytes(), packet.length);
            System.arraycopy(body, 0, b, CameraPacket.HEADER_SIZE, body.length);
            write(b);
        }

        List<Gps.MapMessage> mapMessages(int op) {
            List<Gps.MapMessage> list = new ArrayList<>();
            synchronized (received) {
                for (byte[] m : received) {
                    if (EndianUtils.readSwappedInteger(m, 4) != 14 || EndianUtils.readSwappedInteger(m, 24) != 0x1A000000) continue;
                    try {
                        Gps.MapMessage msg = Gps.MapMessage.parseFrom(java.util.Arrays.copyOfRange(m, 28, m.length));
                        if (msg.getOpType().getNumber() == op) list.add(msg);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return list;
        }

        List<PositionRecord> positions() {
            List<PositionRecord> list = new ArrayList<>();
            synchronized (received) {
                for (byte[] m : received) {
                    if (EndianUtils.readSwappedInteger(m, 4) == 49 && m[21] == 5) {
                        list.add(new PositionRecord(java.util.Arrays.copyOfRange(m, CameraPacket.HEADER_SIZE, m.length)));
                    }
                }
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
