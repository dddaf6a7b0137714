package com.cyrevia.rioslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.CameraPacket;
import app.settings.Network2;
import app.settings.PositionRecord;

import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.activities.RIOSArcGISMapActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.frags.EsriMapFragment;
import com.cyrevia.rioslite.frags.MapTeamFragment;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The offline (Esri) map screen opened from the site view with the map system preference set to 1. The SDK's native
 * runtime is not rebuilt: its native methods run as Robolectric's no-ops, except where the screen hands work to the
 * renderer, which the shadows below stand in for plainly: the graphics layer keeps what it is handed, and the map view
 * keeps where it is zoomed to and converts a screen point to a map point linearly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.esri."}, shadows = {OfflineMapTest.LayerStandIn.class, OfflineMapTest.MapViewStandIn.class})
public class OfflineMapTest extends SiteSessionBase {
    @After
    public void forgetGraphics() {
        LayerStandIn.layers.clear();
        MapViewStandIn.zoomedTo = null;
    }

    @Test
    public void mapOnTheSdCardIsListedAndAnAssetIsHandedToItsLayer() {
        RIOSArcGISMapActivity screen = openFromSiteView();

        EsriMapFragment esri = (EsriMapFragment) screen.getSupportFragmentManager().findFragmentByTag("EsriMapFragment");
        assertArrayEquals(new String[]{"Harbour"}, esri.getMapNames());
        assertEquals("Map: Harbour [GPS: On]", ((TextView) screen.findViewById(R.id.topCaptionLine1)).getText().toString());
        assertEquals(0, screen.getSharedPreferences("mapview_data_1", 0).getInt("MAP_INDEX", -1));

        // bob's base position: a marker and his port number as its label, moved when he reports again; the map
        // centres on him, the asset of interest, at the map's own zoom scale (viewer.cfg)
        sendPosition(34.10, -118.30);
        assertTrue(waitFor(() -> LayerStandIn.holding("esriSMS").size() == 1));
        assertEquals(2500, MapViewStandIn.scale, 0);
        assertEquals(-118.30, MapViewStandIn.zoomedTo.getX(), 1e-9);
        assertPoint(LayerStandIn.holding("esriSMS").get(0), -118.30, 34.10);
        assertPoint(LayerStandIn.holding("\"text\":\"2\"").get(0), -118.30, 34.10);
        sendPosition(34.20, -118.40);
        assertTrue(waitFor(() -> isAt(LayerStandIn.holding("esriSMS").get(0), -118.40, 34.20)));
        assertEquals(2, LayerStandIn.graphics().size());

        // the map chosen again from the listed maps: a new layer, still showing him
        Shadows.shadowOf(screen).clickMenuItem(R.id.mnui_mapview_selectmap);
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Harbour", choose.getListView().getAdapter().getItem(0));
        long before = LayerStandIn.lastLayer;
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LayerStandIn.lastLayer > before);
        assertPoint(LayerStandIn.holding("esriSMS").get(0), -118.40, 34.20);
    }

    @Test
    public void pinDrawnOnTheTeamMapIsSentToTheSite() {
        RIOSArcGISMapActivity screen = openTeamMap();
        Network2 team = TalkGroupRegistry.findTalkGroup(TEAM);
        assertEquals("Team: " + team.getName(), ((TextView) screen.findViewById(R.id.topCaptionLine2)).getText().toString());
        assertTrue(waitFor(() -> mapMessages(Gps.MapOperationType.OP_GET_ALL).size() == 1));

        screen.findViewById(R.id.btn_map_pin).performClick();
        MapView mapView = screen.findViewById(R.id.esri_map);
        touch(mapView, MotionEvent.ACTION_DOWN, 200, 100);
        touch(mapView, MotionEvent.ACTION_UP, 200, 100);
        ShadowLooper.idleMainLooper();
        DialogFragment editor = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MapObjectEditorDialog");
        ((EditText) editor.getDialog().findViewById(R.id.et_line1)).setText("Rally");
        editor.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(waitFor(() -> mapMessages(Gps.MapOperationType.OP_NEW).size() == 1));
        Gps.MapMessage sent = mapMessages(Gps.MapOperationType.OP_NEW).get(0);
        assertEquals(TEAM, sent.getMapNetId());
        assertEquals("Rally", sent.getMapObject().getMapPin().getName());
        assertEquals(34.4, sent.getMapObject().getMapPin().getLocation().getLatitude(), 1e-9);
        assertEquals(-118.3, sent.getMapObject().getMapPin().getLocation().getLongitude(), 1e-9);

        // the team's objects as the site answers the request: drawn again, and the members' markers kept
        int drawn = LayerStandIn.lastId;
        bob.sendPbApi(0x1A000000, Gps.MapMessage.newBuilder().setOpType(Gps.MapOperationType.OP_GET_ALL)
                .setMapNetId(TEAM).addMapObjects(sent.getMapObject()).build().toByteArray());
        assertTrue(waitFor(() -> LayerStandIn.lastId >= drawn + 2));
        assertEquals(1, screen.getObjects().size());
        assertEquals(4, LayerStandIn.graphics().size());
        assertPoint(LayerStandIn.holding("esriPMS").get(0), -118.3, 34.4);
        assertPoint(LayerStandIn.holding("esriSMS").get(0), -118.30, 34.10);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void objectRemovedByATeamMemberLeavesTheListPanel() {
        RIOSArcGISMapActivity screen = openTeamMap();
        ListView list = screen.getSupportFragmentManager().findFragmentByTag("MapObjectListFragment").getView()
                .findViewById(R.id.lv_map_objects);
        UUID id = UUID.randomUUID();
        sendPin(1, id, "Muster");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        sendPin(3, id, "Muster");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
    }

    // ---------------------------------------------------------------- helpers

    /** An offline map folder where the screen looks for maps, and the map system preference (1 = Esri) set. */
    private SiteViewActivity siteView() {
        File map = new File(Environment.getExternalStorageDirectory(), "RIOSLite/maps/Harbour");
        assertTrue(map.mkdirs());
        try (FileWriter w = new FileWriter(new File(map, "viewer.cfg"))) {
            w.write("zoom=2500\r\n");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("MAPCOLLAB_SYSTEM", 1).commit();
        return start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
    }

    /** The team's map opened from the Maps tab of the site view, as bob's position has made him a tracked member. */
    private RIOSArcGISMapActivity openTeamMap() {
        sendPosition(34.10, -118.30);
        assertTrue(waitFor(() -> TalkGroupRegistry.findPort(BOB).getBaseData().hasLocation()));
        RiosSiteClient.getCurrent().setGpsTracked(new int[]{BOB});   // as a map screen leaves it: the Maps tab lists teams
        SiteViewActivity siteView = siteView();
        ActionBar bar = siteView.getSupportActionBar();
        bar.selectTab(bar.getTabAt(bar.getTabCount() - 1));   // "Maps": the site's teams
        ShadowLooper.idleMainLooper();
        ExpandableListView teams = null;
        for (Fragment f : siteView.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapTeamFragment) teams = f.getView().findViewById(R.id.mapteam_list);
        }
        Network2 team = TalkGroupRegistry.findTalkGroup(TEAM);
        teams.getExpandableListAdapter().getGroupView(RiosSiteClient.getCurrent().getNets().indexOf(team), false, null, teams)
                .findViewById(R.id.ivid_portitem_icon).performClick();
        return start(RIOSArcGISMapActivity.class, nextStarted(RIOSArcGISMapActivity.class));
    }

    private RIOSArcGISMapActivity openFromSiteView() {
        siteView().openAssetMap(BOB);
        return start(RIOSArcGISMapActivity.class, nextStarted(RIOSArcGISMapActivity.class));
    }

    private static boolean isAt(Handed g, double x, double y) {
        Point p = (Point) GeometryEngine.geometryFromEsriShape(g.shape, Geometry.Type.Point);
        return Math.abs(p.getX() - x) < 1e-9 && Math.abs(p.getY() - y) < 1e-9;
    }

    private static void assertPoint(Handed g, double x, double y) {
        assertTrue(isAt(g, x, y));
    }

    private static void touch(MapView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Bob reports his base position (a type-132 frame, subtype 5) to the site. */
    private void sendPosition(double lat, double lon) {
        PositionRecord rec = new PositionRecord(BOB);
        rec.latitude = lat;
        rec.longitude = lon;
        CameraPacket packet = new CameraPacket();
        packet.sequence = 49;
        packet.length = CameraPacket.HEADER_SIZE + PositionRecord.SIZE;
        packet.setType(132);
        packet.setSubType(5);
        byte[] b = Arrays.copyOf(packet.toBytes(), packet.length);
        System.arraycopy(rec.toBytes(), 0, b, CameraPacket.HEADER_SIZE, PositionRecord.SIZE);
        bob.write(b);
    }

    private List<Gps.MapMessage> mapMessages(Gps.MapOperationType op) {
        List<Gps.MapMessage> list = new ArrayList<>();
        for (byte[] body : bob.pbApi(0x1A000000)) {
            try {
                Gps.MapMessage m = Gps.MapMessage.parseFrom(body);
                if (m.getOpType() == op) list.add(m);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return list;
    }

    static class Handed {
        final String symbol;
        byte[] shape;

        Handed(String symbol, byte[] shape) {
            this.symbol = symbol;
            this.shape = shape;
        }
    }

    /** The renderer's graphics layers, plainly: each has a handle and keeps, moves and removes the graphics handed to it. */
    @Implements(GraphicsLayer.class)
    public static class LayerStandIn {
        static final Map<Long, Map<Integer, Handed>> layers = new LinkedHashMap<>();
        static long lastLayer;
        static int lastId;

        @Implementation
        protected long nativeCreateLayer(int rm, int rt) {
            layers.put(++lastLayer, new LinkedHashMap<>());
            return lastLayer;
        }

        @Implementation
        protected int nativeAddGraphic(long layer, String symStr, byte[] geometry, String infoTemplate, String attributes, int drawOrder) {
            layers.get(layer).put(++lastId, new Handed(symStr, geometry));
            return lastId;
        }

        @Implementation
        protected byte[] nativeGetGeometry(long layer, int uid) {
            Handed g = layers.get(layer).get(uid);
            return g == null ? null : g.shape;
        }

        @Implementation
        protected void nativeUpdateGraphicGeometry(long layer, int uid, byte[] geometry) {
            layers.get(layer).get(uid).shape = geometry;
        }

        @Implementation
        protected void nativeRemoveGraphicById(long layer, int uid) {
            layers.get(layer).remove(uid);
        }

        @Implementation
        protected void nativeRemoveAll(long layer) {
            layers.get(layer).clear();
        }

        /** The graphics of the layer made last (the map's current one). */
        static Map<Integer, Handed> graphics() {
            return layers.get(lastLayer);
        }

        /** Those whose symbol JSON contains the text. */
        static List<Handed> holding(String symbolText) {
            List<Handed> found = new ArrayList<>();
            for (Handed g : graphics().values()) {
                if (g.symbol != null && g.symbol.contains(symbolText)) found.add(g);
            }
            return found;
        }
    }

    /**
     * The renderer's map view, plainly: it keeps the scale and point it is zoomed to, and converts a screen point to a
     * map point at 1000 pixels a degree from (-118.5, 34.5) at the top left.
     */
    @Implements(MapView.class)
    public static class MapViewStandIn extends ShadowViewGroup {
        static Point zoomedTo;
        static double scale;

        @Implementation
        protected void zoomToScale(Point point, double scale) {
            zoomedTo = point;
            MapViewStandIn.scale = scale;
        }

        @Implementation
        protected Point toMapPoint(Point screen) {
            return new Point(-118.5 + screen.getX() / 1000, 34.5 - screen.getY() / 1000);
        }
    }
}
