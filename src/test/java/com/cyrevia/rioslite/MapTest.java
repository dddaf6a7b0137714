package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.map.MapObject;
import app.settings.CameraPacket;
import app.settings.Network2;
import app.settings.PositionRecord;
import app.settings.Utils;

import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.activities.RIOSMapActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.dialog.MapObjectListDialog;
import com.cyrevia.rioslite.ports.AssetInfoWindowAdapter;
import com.cyrevia.rioslite.ports.MapTeamExpandableAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.protobuf.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The Google map screen, map objects and position reporting as the app joins them, logged on as alice to the site
 * server stand-in, with bob as the second client.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends SiteSessionBase {
    static final int API_MAP = 0x1A000000;

    @Override
    protected void preferences(SharedPreferences.Editor e) {
        // before the service starts: the position job needs the location permission, and a device has a battery state
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    @After
    public void clearMarkers() {
        AssetInfoWindowAdapter.getMarkerAssets().clear();
    }

    @Test
    public void mapFromSiteViewShowsOtherClientsWhereTheyReport() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        Shadows.shadowOf(siteView).clickMenuItem(R.id.mnui_siteview_google);
        RIOSMapActivity map = start(RIOSMapActivity.class, nextStarted(RIOSMapActivity.class));
        GoogleMap gmap = googleMap(map);

        sendPosition(bob, 34.10, -118.30);
        assertTrue(waitFor(() -> at(markersOf(gmap, BOB), 34.10, -118.30)));
        sendPosition(bob, 34.20, -118.40);
        assertTrue(waitFor(() -> at(markersOf(gmap, BOB), 34.20, -118.40)));
        assertEquals(1, markersOf(gmap, BOB).size());

        // a second source of the same client (a protobuf location) gets its own marker; speed and heading are kept apart
        sendLocation(bob, "Car", 34.25, -118.45, 12.0, 90.0);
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

        assertTrue(waitFor(() -> mapMessages(bob, 1).size() == 6));
        Set<Integer> kinds = new HashSet<>();
        for (Gps.MapMessage m : mapMessages(bob, 1)) kinds.add(m.getMapObject().getObjType());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6)), kinds);
        Gps.MapObject rect = null, pin = null;
        for (Gps.MapMessage m : mapMessages(bob, 1)) {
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
        assertTrue(waitFor(() -> mapMessages(bob, 2).size() == 6));
        for (Gps.MapMessage m : mapMessages(bob, 2)) assertTrue(nameOf(m.getMapObject()).startsWith("Edited-"));
        for (int i = 0; i < 6; i++) {
            Shadows.shadowOf(map).clickMenuItem(R.id.mnui_mapview_deleteobj);
            pickFromList(map, "");
        }
        assertTrue(waitFor(() -> mapMessages(bob, 3).size() == 6));
        assertEquals(0, map.getObjects().size());
        assertEquals(0, gmap.getPolylines().size());
        assertEquals(0, gmap.getCircles().size());

        // and an object the other client draws is shown here
        UUID id = UUID.randomUUID();
        sendMap(bob, Gps.MapMessage.newBuilder().setOpType(Gps.MapOperationType.OP_NEW).setMapNetId(TEAM)
                .setObjId(ByteString.copyFrom(Utils.uuidToBytes(id)))
                .setMapObject(Gps.MapObject.newBuilder().setObjType(1).setMapPin(Gps.MapMarker.newBuilder()
                        .setObjId(ByteString.copyFrom(Utils.uuidToBytes(id))).setSenderId(BOB)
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
        client.channelController.selectChannel(TalkGroupRegistry.findTalkGroup(TEAM));  // a PTT destination carries the position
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
        assertEquals(0, positions(bob).size());
        for (int tick = 1; tick <= 2; tick++) {
            final int before = positions(bob).size();
            try {
                keepAlive.operation.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            assertTrue(waitFor(() -> positions(bob).size() > before));
        }
        PositionRecord seen = positions(bob).get(positions(bob).size() - 1);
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

    static GoogleMap googleMap(RIOSMapActivity map) {
        GoogleMap[] got = new GoogleMap[1];
        mapFragment(map).getMapAsync(m -> got[0] = m);
        assertNotNull(got[0]);
        return got[0];
    }

    private static SupportMapFragment mapFragment(RIOSMapActivity map) {
        return (SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("GoogleMap");
    }

    static List<Marker> markersOf(GoogleMap gmap, int portId) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : gmap.getMarkers()) {
            if (AssetInfoWindowAdapter.getMarkerAssets().get(m) == TalkGroupRegistry.findPort(portId)) found.add(m);
        }
        return found;
    }

    static boolean at(List<Marker> markers, double lat, double lon) {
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
                .findFragmentByTag(MapObjectListDialog.class.getName());
        ListView lv = list.getDialog().findViewById(R.id.lv_map_objects);
        int index = 0;
        while (!skipPrefix.isEmpty() && ((MapObject) lv.getAdapter().getItem(index)).getName().startsWith(skipPrefix)) index++;
        lv.performItemClick(null, index, index);
        list.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void sendMap(Peer peer, Gps.MapMessage msg) {
        peer.sendPbApi(API_MAP, msg.toByteArray());
    }

    private static List<Gps.MapMessage> mapMessages(Peer peer, int op) {
        List<Gps.MapMessage> list = new ArrayList<>();
        for (byte[] b : peer.pbApi(API_MAP)) {
            try {
                Gps.MapMessage msg = Gps.MapMessage.parseFrom(b);
                if (msg.getOpType().getNumber() == op) list.add(msg);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return list;
    }

    /** A media packet (type 49) of a subtype: the rest of the 24-byte head, then the payload. */
    private static void sendMedia(Peer peer, int subType, byte[] payload) {
        CameraPacket packet = new CameraPacket();
        packet.setType(132);
        packet.setSubType(subType);
        byte[] b = Arrays.copyOfRange(packet.toBytes(), 8, CameraPacket.HEADER_SIZE + payload.length);
        System.arraycopy(payload, 0, b, CameraPacket.HEADER_SIZE - 8, payload.length);
        peer.send(49, b);
    }

    private static void sendPosition(Peer peer, double lat, double lon) {
        PositionRecord rec = new PositionRecord(BOB);
        rec.latitude = lat;
        rec.longitude = lon;
        sendMedia(peer, 5, rec.toBytes());
    }

    private static void sendLocation(Peer peer, String source, double lat, double lon, double speed, double heading) {
        sendMedia(peer, 9, Gps.Location.newBuilder().setLatitude(lat).setLongitude(lon).setTimestamp(0)
                .setSourceName(source).setSourceAssetID(BOB).setSpeed(speed).setHeading(heading).build().toByteArray());
    }

    /** The position records (media subtype 5) the site relayed to a client. */
    private static List<PositionRecord> positions(Peer peer) {
        List<PositionRecord> list = new ArrayList<>();
        for (byte[] b : peer.bodies(49)) {
            if (b[13] == 5) list.add(new PositionRecord(Arrays.copyOfRange(b, CameraPacket.HEADER_SIZE - 8, b.length)));
        }
        return list;
    }
}
