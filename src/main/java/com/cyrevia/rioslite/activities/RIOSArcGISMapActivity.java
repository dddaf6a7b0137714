/*
 * Shows a map of tracked assets and lets the user draw pins, circles, lines, rectangles, polygons
 * and paths on it; edits are sent as object messages when the activity was opened for a group.
 * Touches flow through onMapTouch into startDrawing, updateDrawing and finishDrawing. These change
 * selectedObject and redraw it through addMapObjectToMap. An editor dialog then answers through
 * onObjectEdited or onObjectEditCancelled, which keep or delete the object. Incoming map messages
 * reach dispatchMessage and handleMapMessage, which add, redraw, remove or reload drawn objects.
 * assetObjects and drawnObjects map graphic ids on the fragment's graphics layer to their objects,
 * and mapFragment must be set in onCreate before most methods run.
 */
package com.cyrevia.rioslite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.settings.CameraPacket;
import app.settings.Network2;
import app.settings.Port;
import app.settings.PositionRecord;
import app.settings.Utils;
import app.log.AppLog;
import app.map.CircleObject;
import app.map.LineObject;
import app.map.MapHost;
import app.map.MapObject;
import app.map.MapObjectList;
import app.map.PinObject;
import app.map.PolygonObject;
import app.map.PolylineObject;
import app.map.RectangleObject;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.stp.pdu.IeCodec;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import com.google.android.gms.maps.model.LatLng;
import com.google.protobuf.InvalidProtocolBufferException;
import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.LocationReporter;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.frags.EsriMapFragment;
import com.cyrevia.rioslite.ports.AssetInfoWindowAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Serves as MapHost and MapViewHost for its EsriMapFragment: the fragment calls back into
 * onMapCreated, onSingleTap, onMapTouch and the zoom hooks, while this class owns the drawn-object
 * state and the dialogs. selectedObject, groupId, currentNet, mapIndex, measureMode and the other
 * shared fields assigned here are inherited from MapBaseActivity.
 */
public class RIOSArcGISMapActivity extends MapBaseActivity implements MapHost, MapViewHost {
    final String logTag = "ESRIMap";
    /**
     * Null until onMapCreated copies it from the fragment; onPause and onResume check it for null
     * before use, while onMapTouch and zoomToLocations use it directly.
     */
    MapView mapView = null;
    /**
     * When true, zoomToLocations draws the computed bounds and numbered corner labels, and the
     * options menu shows the map test item.
     */
    private boolean debugEnabled = false;
    String baseMapUrl = "http://server.arcgisonline.com/ArcGIS/rest/services/ESRI_StreetMap_World_2D/MapServer";
    /**
     * Entries for asset markers. refreshAssetPoints, reloadMapObjects and loadMapMessage clear it
     * before mapFragment.refreshPoints redraws the ports, and findMapObjectByGraphic searches it
     * before drawnObjects.
     */
    MapObjectList assetObjects = new MapObjectList();
    /**
     * One entry per drawn object, holding its shape graphic id in id, its label graphic id in
     * order, and the object itself; addMapObjectToMap adds entries and removeMapEntry drops them.
     */
    MapObjectList drawnObjects = new MapObjectList();
    EsriMapFragment mapFragment = null;
    AssetInfoWindowAdapter infoViewFactory = new AssetInfoWindowAdapter();
    /**
     * The single asset info popup: showInfoPopup dismisses any earlier one before opening another,
     * and a tap that hits no graphic dismisses it.
     */
    PopupWindow infoPopup = null;

    public RIOSArcGISMapActivity() {
        AppLog.info("MAPDRAW", "Creating an instance of RIOSArcGISMapActivity.");
    }

    /**
     * Receives the editor result for selectedObject. The request codes are the ones this class
     * passes to its dialogs: 21 pin, 22 path, 23 circle, 24 line or rectangle, 25 polygon. Name
     * and description are set first, and coordinates are parsed for every request except 22. The
     * object is then redrawn and, with a group selected, sent. Finally selectedObject is cleared
     * and drawing mode ends.
     */
    @Override
    public void onObjectEdited(int request, int result, String name, String desc, String latStr, String longStr, String radiusStr) {
        if (selectedObject != null) {
            selectedObject.setName(name);
            selectedObject.setDescription(desc);
            // For request 22 these stay 0.0, which is harmless because the path case never applies
            // pos.
            Double lat = 0.0, lng = 0.0;
            int radius = 0;
            boolean parseOK = true;

            // Request 22 comes from the path name dialog, which has no coordinate fields; the
            // other name-only dialogs reach here with "0" strings, which parse without error.
            if (request != 22) {
                try {
                    lat = Double.parseDouble(latStr);
                    lng = Double.parseDouble(longStr);
                    // A null radius string, as onDualTextSaved passes, leaves radius at 0; only
                    // the circle case reads it.
                    if (radiusStr != null)
                        radius = Integer.parseInt(radiusStr);
                } catch (Exception ex) {
                    parseOK = false;
                    AppLog.error(logTag, "Invalid Lat/Long values entered.");
                }
            }
            // A parse failure goes through onObjectEditCancelled with the same request and result, so
            // the drawn object is deleted when result is RESULT_OK.
            if (!parseOK) {
                showMessage("Invalid Lat/Lng Values Entered!");
                onObjectEditCancelled(request, result);
                return;
            }
            LatLng pos = new LatLng(lat, lng);

            // Pins and circles take the edited position, and the circle also takes the radius; for
            // example, radiusStr "500" ends in setRadius(500). Path-like requests only copy name
            // and description onto the entry found by the object's graphic index.
            switch (request) {
                case 21:
                    selectedObject.setPosition(pos);
                    addMapObjectToMap(selectedObject);
                    break;
                case 22: {
                    // findMapObjectByGraphic uses the shape graphic id that addMapObjectToMap
                    // stored on the object through setIndex.
                    MapObjectList.MapObjectEntry entry =
                            findMapObjectByGraphic(selectedObject.getIndex());

                    if (entry != null) {
                        PolylineObject pf = (PolylineObject) entry.object;
                        pf.setName(name);
                        pf.setDescription(desc);
                    }
                    addMapObjectToMap(selectedObject);
                }
                break;
                case 23: {
                    selectedObject.setPosition(pos);
                    CircleObject cf = (CircleObject) selectedObject;
                    cf.setRadius(radius);

                    if (result == RESULT_OK) {
                        MapObjectList.MapObjectEntry entry =
                                findMapObjectByGraphic(selectedObject.getIndex());

                        if (entry != null) {
                            CircleObject co = (CircleObject) entry.object;
                            co.setName(name);
                            co.setDescription(desc);
                        }
                    }
                    addMapObjectToMap(selectedObject);
                }
                break;
                case 24:
                case 25:
                case 26: {
                    MapObjectList.MapObjectEntry entry =
                            findMapObjectByGraphic(selectedObject.getIndex());

                    if (entry != null) {
                        PolylineObject pf = (PolylineObject) entry.object;
                        pf.setName(name);
                        pf.setDescription(desc);
                    }

                    addMapObjectToMap(selectedObject);
                }
                break;
            } // switch

            // groupId comes from the groupID intent extra; operation 1 is sent on RESULT_OK and 2
            // for any other result.
            if (groupId != -1) {
                if (result == RESULT_OK)
                    sendObjectMessage(selectedObject, 1);
                else
                    sendObjectMessage(selectedObject, 2);
            }

            selectedObject = null;
            exitDrawingMode();
        }
    }

    /**
     * Fits the map to the records by building a box around them, padded by half the span on each
     * side, then centres on the box middle. Coordinates are handled as integer micro-degrees.
     * Example: latitudes 10.0 and 12.0 give minLat 10000000 and maxLat 12000000, latDelta 1.0,
     * north 13.0, south 9.0 and a centre latitude of 11.0. showTrackedAssets calls this only with
     * two or more records.
     */
    private void zoomToLocations(ArrayList<PositionRecord> records) {
        // Starting bounds: the first usable record replaces both min and max, because each
        // comparison below runs against them.
        final int LAT_INIT = 81000000;
        final int LNG_INIT = 181000000;
        int minLat = LAT_INIT, maxLat = -LAT_INIT;
        int minLng = LNG_INIT, maxLng = -LNG_INIT;
        for (PositionRecord rec : records) {
            int lat = (int) (rec.latitude * 1E6);
            int lng = (int) (rec.longitude * 1E6);

            // A record whose latitude or longitude truncates to 0 micro-degrees is skipped and
            // does not widen the box.
            if (lat == 0 || lng == 0)
                continue;

            if (minLat > lat)
                minLat = lat;
            if (maxLat < lat)
                maxLat = lat;

            if (minLng > lng)
                minLng = lng;
            if (maxLng < lng)
                maxLng = lng;
        }

        // Calculate the Total Latitude/Longitude Span
        double latDelta = ((double) (maxLat - minLat) / 1E6) / 2.0;
        // The same half span, for longitude: longitudes 20.0 and 24.0 give 2.0, so west is 18.0
        // and east 26.0.
        double lngDelta = ((double) maxLng / 1E6 - (double) minLng / 1E6) / 2.0;

        double northB = (double) maxLat / 1E6 + latDelta;
        double southB = (double) minLat / 1E6 - latDelta;
        double westB = (double) minLng / 1E6 - lngDelta;
        double eastB = (double) maxLng / 1E6 + lngDelta;

        // Define the bounds
        MultiPath boundsPolygon = mapView.getExtent();
        Point sw = new Point(westB, southB);
        Point ne = new Point(eastB, northB);
        Point se = new Point(eastB, southB);
        Point nw = new Point(westB, northB);

        boundsPolygon.setPoint(0, sw);
        boundsPolygon.setPoint(1, se);
        boundsPolygon.setPoint(2, ne);
        boundsPolygon.setPoint(3, nw);

        // Set the Extents
        mapView.setExtent(boundsPolygon);

        // The debug overlay shows the bounds outline in green, with labels "1" to "4" at the
        // corners in the order they were written.
        if (debugEnabled) {
            Symbol polygonSymbol = new SimpleLineSymbol(Color.GREEN, 3.0f);
            Graphic g = new Graphic(boundsPolygon, polygonSymbol);
            getGraphicsLayer().addGraphic(g);


            {
                Symbol textSym = new TextSymbol(10, "1", 0xFF4400FF);
                Graphic g2 = new Graphic(sw, textSym);
                getGraphicsLayer().addGraphic(g2);
            }
            {
                Symbol textSym = new TextSymbol(10, "2", 0xFF4400FF);
                Graphic g2 = new Graphic(se, textSym);
                getGraphicsLayer().addGraphic(g2);
            }
            {
                Symbol textSym = new TextSymbol(10, "3", 0xFF4400FF);
                Graphic g2 = new Graphic(ne, textSym);
                getGraphicsLayer().addGraphic(g2);
            }
            {
                Symbol textSym = new TextSymbol(10, "4", 0xFF4400FF);
                Graphic g2 = new Graphic(nw, textSym);
                getGraphicsLayer().addGraphic(g2);
            }
        }
        // compute center position
        double champLat = ((double) (maxLat + minLat) / 2.0 / 1E6);
        double champLng = ((double) (maxLng + minLng) / 2.0 / 1E6);
        // Point takes x before y, so longitude goes first; centerAt runs without animation after
        // setExtent.
        Point pos = new Point(champLng, champLat);
        mapView.centerAt(pos, false);
    }

    /**
     * Shows an asset view from infoViewFactory in a non-focusable popup of 260 by 100 dp, offset
     * by the tap's screen coordinates from the map's root view. At density 2.0 the popup is 520 by
     * 200 pixels.
     */
    private void showInfoPopup(Port port, android.graphics.Point pt) {
        if (infoPopup != null)
            infoPopup.dismiss();

        ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View infoView = infoViewFactory.createAssetView(port, this);
        infoView.setLayoutParams(parms);
        infoView.setBackgroundColor(Color.WHITE);
        int height = dpToPx(100);
        int width = dpToPx(260);
        infoPopup = new PopupWindow(infoView, width, height, false);
        infoPopup.showAtLocation(mapView.getRootView(), Gravity.NO_GRAVITY, pt.x, pt.y);
    }

    /**
     * Does nothing when TalkGroupRegistry has no port for the id or the port's base data has no
     * location.
     */
    private void centerOnAsset(int assetId) {
        Port port = TalkGroupRegistry.findPort(assetId);
        if (port == null)
            return;
        if (!port.getBaseData().hasLocation())
            return;
        Point pos = port.getBaseData().toPoint();
        centerMap(pos);
    }

    private GraphicsLayer getGraphicsLayer() {
        return mapFragment.getGraphicsLayer();
    }

    /**
     * Resolves a graphics-layer id to its entry, trying asset markers first and then drawn
     * objects, and returns null when neither list has it.
     */
    private MapObjectList.MapObjectEntry findMapObjectByGraphic(int id) {
        MapObjectList.MapObjectEntry me = assetObjects.findById(id);
        if (me != null)
            return me;
        return drawnObjects.findById(id);

    }

    /**
     * Rebuilds the whole layer: each drawn object is converted to its proto form and added back
     * through addMapObjectFromProto, then the asset markers are redrawn. It returns with a warning
     * if the fragment has no graphics layer yet. loadingObjects holds back notifyFragmentUpdate
     * during the rebuild, and because exceptions are caught and logged, the flag is still reset
     * and one refresh follows.
     */
    protected void reloadMapObjects() {
        if (getGraphicsLayer() == null) {
            AppLog.warn(logTag, "Graphics Layer is not created.");
            return;
        }

        loadingObjects = true;
        try {
            getGraphicsLayer().removeAll();
            // The snapshot must be taken before drawnObjects is cleared, because getObjects reads
            // from that list; each object is then rebuilt through its proto form.
            ArrayList<MapObject> objects = getObjects();
            drawnObjects.clear();
            for (MapObject obj : objects) {
                // addMapObjectFromProto skips path-type objects with no points, so such objects
                // are not rebuilt.
                addMapObjectFromProto(obj.toMapObject());
            }
            // removeAll took the asset markers too: they are drawn again
            assetObjects.clear();
            mapFragment.refreshPoints(getPorts());
        } catch (Exception ex) {
            AppLog.error("ArcGIS", ex.toString());
            ex.printStackTrace();
        }

        loadingObjects = false;
        notifyFragmentUpdate();
    }

    /**
     * Removes both graphics an entry owns, skipping any id of -1, then drops the entry and
     * refreshes the list fragment.
     */
    protected void removeMapEntry(MapObjectList.MapObjectEntry entry) {
        if (entry.id != -1) {
            getGraphicsLayer().removeGraphic(entry.id);
        }
        if (entry.order != -1) {
            getGraphicsLayer().removeGraphic(entry.order);
        }
        drawnObjects.remove(entry);
        notifyFragmentUpdate();
    }

    /**
     * The fragment calls this once its MapView exists; before that, mapView is null.
     */
    @Override
    public void onMapCreated() {
        mapView = mapFragment.getMapView();
    }

    protected void updateMapLabel() {
        if (mapIndex != -1) {
            String[] maps = mapFragment.getMapNames();
            // check if [local] map still exists
            if (maps != null && mapIndex >= 0 && mapIndex < maps.length) {
                boolean gpsOn = LocationReporter.isGpsEnabled(this);
                setCaptionLine1(String.format("Map: %s [GPS: %s]", maps[mapIndex],
                        gpsOn ? "On" : "Off"));
            } else {
                setCaptionLine1("Invalid map index");
            }
        } else {
            setCaptionLine1("No Map Selected");
        }
    }

    /**
     * Passes the object to updateDetail; nothing is drawn here.
     */
    @Override
    public void addObject(MapObject mapObject) {
        updateDetail(mapObject);
    }

    /**
     * The request codes match the showChoiceDialog calls in onOptionsItemSelected: 1 is the map
     * chooser and 2 is the "Zoom To" asset list.
     */
    @Override
    protected void onChoiceSelected(int selection, int request) {
        switch (request) {
            case 1:
                mapFragment.selectMap(selection);
                // the new map's graphics layer starts empty: objects and asset markers drawn again
                reloadMapObjects();
                break;
            case 2: {
                if (selection == -1)
                    return;
                // The selection indexes a fresh getPorts() list, which must keep the order used
                // when the labels were built in onOptionsItemSelected.
                ArrayList<Port> assets = getPorts();
                if (selection < 0 || selection >= assets.size())
                    return;
                Port port = assets.get(selection);
                // This check uses isBaseOnline rather than hasLocation, and the Point is built
                // with longitude as x.
                if (port.isBaseOnline()) {
                    centerMap(new Point(port.getBaseData().longitude, port.getBaseData().latitude));
                } else {
                    showMessage("Location Not Available for Selected Asset");
                }
            }
            break;
        } // switch
    }

    /**
     * Passes "0" coordinates and a null radius. The paths, lines, rectangles and polygons these
     * dialogs serve keep their shape, because only requests 21 and 23 apply the position.
     */
    @Override
    public void onDualTextSaved(int request, int result, String name, String desc) {
        onObjectEdited(request, result, name, desc, "0", "0", null);
    }

    protected void updateTeamLabel() {
        if (currentNet != null) {
            setCaptionLine2(String.format("Team: %s", currentNet.getName()));
        } else {
            setCaptionLine2("Map View Mode");
        }
    }

    /**
     * Called on ACTION_DOWN. Names take the next nameCounter value, so the first track is
     * "Track-0". Lines and rectangles start with their end at the touch point.
     */
    protected void startDrawing(LatLng pos) {
        switch (getDrawingState()) {
            case R.id.btn_map_path:
                // Each tool creates its object only when none is selected; an ACTION_DOWN while an
                // object is still selected only logs, except for the polygon.
                if (selectedObject == null) {
                    String objName = String.format(Locale.US, "Track-%d", nameCounter++);
                    PolylineObject pf = new PolylineObject(pos, objName, "", drawColor);
                    pf.addPoint(pos);
                    selectedObject = pf;
                    addMapObjectToMap(selectedObject);
                } else {
                    AppLog.error("ArcGIS", "Invalid state while drawing object (PATH) ");
                }
                break;

            case R.id.btn_map_circle:
                if (selectedObject == null) {
                    String objName = String.format(Locale.US, "Area-%d", nameCounter++);
                    // The circle starts at the touch point with radius 1000; updateDrawing and
                    // finishDrawing then set the radius from the drag position through
                    // setRadiusToPoint.
                    CircleObject cf = new CircleObject(objName, "", pos, 1000, drawColor);
                    selectedObject = cf;
                    addMapObjectToMap(selectedObject);
                } else {
                    AppLog.error("ArcGIS", "Invalid state while drawing object (CIRCLE) ");
                }
                break;

            case R.id.btn_map_line:
                if (selectedObject == null) {
                    String objName = String.format(Locale.US, "Line-%d", nameCounter++);
                    LineObject lf = new LineObject(pos, objName, "", drawColor);
                    selectedObject = lf;
                    lf.setEndPoint(pos);
                    addMapObjectToMap(selectedObject);
                } else {
                    AppLog.error("ArcGIS", "Invalid state while drawing object (PATH) ");
                }
                break;

            case R.id.btn_map_rectangle:
                if (selectedObject == null) {
                    String objName = String.format(Locale.US, "Line-%d", nameCounter++);
                    RectangleObject rf = new RectangleObject(pos, objName, "", drawColor);
                    selectedObject = rf;
                    rf.setCorner(pos);
                    addMapObjectToMap(selectedObject);
                } else {
                    AppLog.error("ArcGIS", "Invalid state while drawing object (PATH) ");
                }
                break;

            // The polygon is the one tool that keeps its object across touches: each later
            // ACTION_DOWN adds a vertex and redraws it, until finishPolygon closes the ring.
            case R.id.btn_map_polygon:
                if (selectedObject == null) {
                    String objName = String.format(Locale.US, "Polygon-%d", nameCounter++);
                    AppLog.info("MAPDRAW", "Started Drawing Polyon");
                    PolygonObject ph = new PolygonObject(pos, objName, "", drawColor);
                    selectedObject = ph;
                    ph.addPoint(pos);
                    addMapObjectToMap(selectedObject);
                } else {
                    AppLog.info("MAPDRAW", "Added a Point to Polyon");
                    ((PolygonObject) selectedObject).addPoint(pos);
                    addMapObjectToMap(selectedObject);
                }
                break;

            case R.id.btn_map_pin:
                if (selectedObject == null) {
                    String objName = String.format(Locale.US, "Pin-%d", nameCounter++);
                    PinObject pin = new PinObject(objName, "", pos, drawColor);
                    selectedObject = pin;
                    // The pin is only added to the map once the editor returns through
                    // onObjectEdited.
                    showEditorDialog(21, -1, selectedObject);
                } else {
                    AppLog.error("ArcGIS", "Invalid state while drawing object (PIN) ");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Looks the object up by UUID in drawnObjects only, so asset markers are never removed here. A
     * null object returns at once, and an object not yet on the map is only logged. Since
     * addMapObjectToMap calls this before every draw, the first draw of a new object takes the log
     * branch.
     */
    protected void deleteMapObject(MapObject mapObject) {
        if (mapObject == null)
            return;
        MapObjectList.MapObjectEntry entry =
                drawnObjects.findByUuid(mapObject.getId());
        if (entry != null) {
            removeMapEntry(entry);
        } else {
            AppLog.error("ArcGIS", "Cannot find Map Object by ID ");
        }
    }

    /**
     * Builds the received object as addMapObjectFromProto would, but redraws it only if an object
     * with the same UUID is already in drawnObjects, returning true in that case. An unknown type
     * leaves mo null with a random UUID, so the method returns false.
     */
    protected boolean addSyncedObject(Gps.MapObject obj) {
        if (drawnObjects == null)
            return false;
        UUID objId = UUID.randomUUID();
        MapObject mo = null;
        switch (obj.getObjType()) {
            case 1:
                mo = new PinObject(obj.getMapPin());
                objId = mo.getId();
                break;

            case 3:
                mo = new CircleObject(obj.getMapCircle());
                objId = mo.getId();
                break;

            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                mo = new PolylineObject(obj.getMapPath(), obj.getObjType());
                objId = mo.getId();
                break;
        }

        // only objects already on the map are synchronized
        MapObjectList.MapObjectEntry entry = drawnObjects.findByUuid(objId);
        if (entry != null && mo != null) {
            addMapObjectToMap(mo);
            return true;
        }

        return false;
    }

    /**
     * Collects the base positions of the tracked ports that have a location. When autoZoom is on,
     * it centres on a single position or zooms to fit several. Nothing happens before the map is
     * initialized, with no ports, or when no port has a location.
     */
    @Override
    public void showTrackedAssets() {
        if (!mapFragment.isMapInitialized()) {
            AppLog.info("ArcGIS", "returning from showTrackedAssets() becaus map is not initialized");
            return;
        }

        AppLog.info("ArcGIS", "showTrackedAssets()");
        ArrayList<Port> assets = getPorts();
        if (assets.size() == 0)
            return;

        ArrayList<PositionRecord> recs = new ArrayList<>(assets.size());
        for (int i = 0; i < assets.size(); i++) {
            Port asset = assets.get(i);
            if (asset.getBaseData().hasLocation()) {
                PositionRecord rec = asset.getBaseData();
                recs.add(rec);
            }
        }

        // center the map or zoom to the tracked area
        if (recs.size() == 0)
            return;
        else {
            if (recs.size() == 1) {
                if (autoZoom)
                    centerMap(recs.get(0).toPoint());
            } else {
                if (autoZoom)
                    zoomToLocations(recs);
            }
        }
    }

    protected void centerMap(Point pos) {
        mapFragment.centerMapOn(pos);

    }

    @Override
    public MapObjectList getAssetObjects() {
        return assetObjects;
    }

    /**
     * Message 61 carries a Gps.MapMessage and is handled only while isDirty() is true. Message 21
     * carries a CameraPacket whose offset field is the asset id. Message 20 sends mapAssets to
     * RiosSiteClient as the tracked set. Other codes go to the superclass.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 61:
                if (isDirty()) {
                    handleMapMessage((Gps.MapMessage) msg.obj);
                }
                break;

            case 21: {
                CameraPacket packet = (CameraPacket) msg.obj;
                int assetId = packet.offset;
                Port port = TalkGroupRegistry.findPort(assetId);
                // ignore assets that are not shown on this map
                if (groupId == -1) {
                    if (!getPorts().contains(port))
                        return;
                } else {
                    if (currentNet == null)
                        return;
                    if (!currentNet.getPorts().contains(port))
                        return;
                }

                // Subtype 5 redraws the port's base point under the "_BASE" source name. Subtype 9
                // parses one Gps.Location and redraws the port under its source name. Subtype 8
                // parses a batch and redraws each location's own source port, skipping unknown
                // ports. A payload that fails to parse is logged, and the packet still reaches the
                // recentring step below.
                switch (packet.getSubType()) {

                    case 5: {
                        mapFragment.updatePointGraphic(port, "_BASE");
                    }
                    break;

                    case 9: {
                        try {
                            Gps.Location loc = Gps.Location.parseFrom(packet.payload);
                            mapFragment.updatePointGraphic(port, loc.getSourceName());

                        } catch (InvalidProtocolBufferException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                    case 8: {
                        try {
                            Gps.PduMultiLocationUpdate pdu =
                                    Gps.PduMultiLocationUpdate.parseFrom(packet.payload);
                            for (int i = 0; i < pdu.getLocationsCount(); i++) {
                                Gps.Location loc = pdu.getLocationsList().get(i);
                                Port sourcePort = TalkGroupRegistry.findPort(loc.getSourceAssetID());
                                if (sourcePort != null) {
                                    mapFragment.updatePointGraphic(sourcePort, loc.getSourceName());
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            AppLog.error("PBGPS", "cannot parse multi GPS location data");
                            e.printStackTrace();
                        }
                    }
                    break;
                } // switch subtype

                // With an asset of interest, only packets for that asset recentre the map.
                // Otherwise every accepted packet reruns showTrackedAssets, which moves the view
                // only when autoZoom is on.
                if (selectedPortId != -1) {
                    if (assetId == selectedPortId) {
                        centerOnAsset(selectedPortId);
                    }
                } else
                    showTrackedAssets();
            }
            break;

            case 20:
                RiosSiteClient.getInstance().setGpsTracked(mapAssets);
                break;

            default:
                super.dispatchMessage(msg);
                break;
        }
    }

    protected void onMapResumed() {
    }

    @Override
    public void onZoomPostAction(float centerX, float centerY, double zoomFactor) {
        AppLog.info("ArcGIS", String.format(Locale.US, "Zoom.PostAction %f, %f factor: %f",
                centerX, centerY, zoomFactor));

    }

    /**
     * Each listed request deletes the drawn object only on RESULT_OK; other results leave it on
     * the map. In every case selectedObject is cleared and drawing mode ends. A pin (21) is added
     * only after a successful edit, so here deleteMapObject does not find it and only logs.
     */
    @Override
    public void onObjectEditCancelled(int request, int result) {
        switch (request) {
            case 21:
                if (result == RESULT_OK) {
                    deleteMapObject(selectedObject);
                }
                break;
            case 22:
            case 24:
            case 25:
            case 26:
                if (result == RESULT_OK) {
                    deleteMapObject(selectedObject);
                }
                break;

            case 23:
                if (result == RESULT_OK) {
                    deleteMapObject(selectedObject);
                }
                break;
        }
        selectedObject = null;
        exitDrawingMode();
    }

    /**
     * A new list is returned, so callers may clear drawnObjects while still holding the result.
     */
    @Override
    public ArrayList<MapObject> getObjects() {
        // The list is new but holds the same object instances as the entries, so changes to them
        // show on the drawn objects.
        ArrayList<MapObject> list = new ArrayList<>(drawnObjects.size());
        for (MapObjectList.MapObjectEntry e : drawnObjects.getItems()) {
            list.add(e.object);
        }
        return list;
    }

    @Override
    public void onZoomPreAction(float centerX, float centerY, double zoomFactor) {
        AppLog.info("ArcGIS", String.format(Locale.US, "Zoom.PreAction %f, %f factor: %f",
                centerX, centerY, zoomFactor));
    }

    /**
     * Reads the saved map index from a preference file named after the logged-on site, so each
     * site keeps its own choice; returns -1 when none was saved. onMapSelected writes the same
     * key.
     */
    @Override
    public int loadMapIndex() {
        SharedPreferences prefs = getSharedPreferences(
                String.format(Locale.US, "mapview_data_%d", RiosSiteClient.getLogonSiteId()), Context.MODE_PRIVATE);
        mapIndex = prefs.getInt("MAP_INDEX", -1);
        return mapIndex;
    }

    /**
     * Ignored while a drawing tool is active. The graphic ids within a 10-pixel tolerance of the
     * tap are fetched and only the first is used: an entry with a port opens the info popup, and
     * an entry with an object shows its text in the status line. A tap on an empty spot closes the
     * popup.
     */
    @Override
    public void onSingleTap(float xPos, float yPos) {
        if (getDrawingState() != 0)
            return;

        int[] graphicIds = getGraphicsLayer().getGraphicIDs(xPos, yPos, 10);
        if (graphicIds.length > 0) {
            MapObjectList.MapObjectEntry me = findMapObjectByGraphic(graphicIds[0]);
            if (me != null) {
                if (me.port != null) {
                    Calendar cal = IeCodec.dateFrom1950((int) me.getGeoPoint().timestamp);
                    String pos = String.format(Locale.US, "Lat: %f Lng: %f ", me.getGeoPoint().latitude, me.getGeoPoint().longitude);
                    String info = String.format(Locale.US, "Asset: %s\r\n%02d:%02d:%02d\n%s",
                            me.toString(),
                            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), pos);
                    showInfoPopup(me.port, new android.graphics.Point((int)xPos, (int)yPos));
                }
                if (me.object != null) {
                    showStatus(me.object.toString());
                }
            }
        } else {
            if (infoPopup != null)
                infoPopup.dismiss();
        }
    }

    /**
     * measureMode chooses the action: 1 edits, 2 deletes, 4 measures distance and 3 stores a
     * target. States 1, 2 and 4 reset it to 0.
     */
    @Override
    public void removeObject(MapObject mapObject) {
        if (mapObject == null) {
            showMessage("Nothing Selected");
            return;
        }

        switch (measureMode) {
            case 1:
                handleObjectEdit(mapObject);
                measureMode = 0;
                break;

            case 2:
                // The delete is announced with operation 3 before the object is removed locally.
                sendObjectMessage(mapObject, 3);
                deleteMapObject(mapObject);
                measureMode = 0;
                break;

            case 4:
                secondObject = mapObject;
                showDistance();
                measureMode = 0;
                break;

            case 3:
                firstObject = mapObject;
                // Mode 3 is not reset here; after a 100 ms delay the measure dialog opens with 4,
                // the value whose case stores secondObject and shows the distance.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMeasureDialog(4);
                    }
                }, 100);
                break;
        }
    }

    /**
     * Any team change reloads all drawn objects and asset markers.
     */
    @Override
    public void setMapListener(Network2 team) {
        reloadMapObjects();
    }

    /**
     * Each drawing tool button toggles. With no tool active, it becomes the drawing state and the
     * caption shows its instruction. Pressing the same button again cancels the unfinished object
     * and deletes it from the map, except for the polygon, whose second press finishes it.
     * Pressing a different tool while one is active does nothing, and other views go to the
     * superclass.
     */
    @Override
    public void handleMapsButton(View view) {
        switch (view.getId()) {
            case R.id.btn_map_pin:
                if (getDrawingState() == 0) {
                    setDrawingState(view.getId());
                    setCaptionLine2("Drop a PIN Anywhere on the map");
                    enterDrawingMode(view.getId());
                } else if (getDrawingState() == view.getId()) {
                    setDrawingState(0);
                    deleteMapObject(selectedObject);
                    selectedObject = null;
                    exitDrawingMode();
                }
                break;

            case R.id.btn_map_circle:
                if (getDrawingState() == 0) {
                    setDrawingState(view.getId());
                    enterDrawingMode(view.getId());
                    setCaptionLine2("Draw a circle starting at center and resizing it.");
                } else if (getDrawingState() == view.getId()) {
                    setDrawingState(0);
                    deleteMapObject(selectedObject);
                    selectedObject = null;
                    exitDrawingMode();
                }
                break;

            case R.id.btn_map_line:
                if (getDrawingState() == 0) {
                    setDrawingState(view.getId());
                    enterDrawingMode(view.getId());
                    setCaptionLine2("Draw line starting from touch point and stretching it.");
                } else if (getDrawingState() == view.getId()) {
                    setDrawingState(0);
                    deleteMapObject(selectedObject);
                    selectedObject = null;
                    exitDrawingMode();
                }
                break;

            case R.id.btn_map_rectangle:
                if (getDrawingState() == 0) {
                    setDrawingState(view.getId());
                    enterDrawingMode(view.getId());
                    setCaptionLine2("Draw rectangle starting from touch point and stretching it.");
                } else if (getDrawingState() == view.getId()) {
                    setDrawingState(0);
                    deleteMapObject(selectedObject);
                    selectedObject = null;
                    exitDrawingMode();
                }
                break;

            case R.id.btn_map_polygon:
                if (getDrawingState() == 0) {
                    setDrawingState(view.getId());
                    enterDrawingMode(view.getId());
                    setCaptionLine2("Draw polygon by dropping points and click [Poly] button to finish.");
                } else if (getDrawingState() == view.getId()) {
                    finishPolygon();
                    exitDrawingMode();
                }
                break;

            case R.id.btn_map_path:
                if (getDrawingState() == 0) {
                    setDrawingState(view.getId());
                    enterDrawingMode(view.getId());
                    setCaptionLine2("Draw a line over the map ...");
                } else if (getDrawingState() == view.getId()) {
                    setDrawingState(0);
                    deleteMapObject(selectedObject);
                    selectedObject = null;
                    exitDrawingMode();
                }
                break;

            default:
                super.handleMapsButton(view);
        } // switch
    }

    /**
     * Replaces every drawn object with the message contents and draws the asset markers again,
     * using the same loading-flag pattern as reloadMapObjects.
     */
    protected void loadMapMessage(Gps.MapMessage message) {
        if (getGraphicsLayer() == null) {
            AppLog.warn(logTag, "Graphics Layer is not created.");
            return;
        }

        loadingObjects = true;
        try {
            getGraphicsLayer().removeAll();
            drawnObjects.clear();

            // Each proto is added as in addMapObjectFromProto, so path-type objects with no points
            // are dropped.
            List<Gps.MapObject> objects = message.getMapObjectsList();
            for (Gps.MapObject obj : objects) {
                addMapObjectFromProto(obj);
            }
            assetObjects.clear();
            mapFragment.refreshPoints(getPorts());
        } catch (Exception ex) {
            AppLog.error("ArcGIS", ex.toString());
            ex.printStackTrace();
        }

        loadingObjects = false;
        notifyFragmentUpdate();
    }

    /**
     * Builds a typed object from a proto by its object type: 1 becomes a pin, 3 a circle, and 2
     * and 4 to 7 a PolylineObject that keeps the type. Each object is logged with its UUID and
     * drawn. Path types with no points and all other types are skipped.
     */
    protected void addMapObjectFromProto(Gps.MapObject object) {

        switch (object.getObjType()) {
            case 1:
                MapObject pinObject = new PinObject(object.getMapPin());
                AppLog.info("MAPCOLLAB", "Added Object: " + pinObject.getId().toString()+": "+Utils.uuidToHex(pinObject.getId()));
                addMapObjectToMap(pinObject);
                break;

            case 3:
                MapObject circleObject = new CircleObject(object.getMapCircle());
                AppLog.info("MAPCOLLAB", "Added Object: " + circleObject.getId().toString()+": "+Utils.uuidToHex(circleObject.getId()));
                addMapObjectToMap(circleObject);
                break;

            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                if (object.getMapPath().getPathList().size() > 0) {
                    int objectType = object.getObjType();
                    MapObject pathObject = new PolylineObject(object.getMapPath(), objectType);
                    AppLog.info("MAPCOLLAB", "Added Object: " + pathObject.getId().toString()+": "+Utils.uuidToHex(pathObject.getId()));
                    addMapObjectToMap(pathObject);
                }
                break;
        }
    }

    /**
     * Draws or redraws one object as two graphics, a shape and a text label at the object's
     * position. Earlier graphics with the same UUID are removed first, so repeated calls during a
     * drag replace the shape instead of stacking copies. The new shape id becomes the object's
     * index, and types other than 1, 2, 3 and 4 to 7 draw nothing.
     */
    protected void addMapObjectToMap(MapObject mapObject) {

        Graphic g = null;
        Graphic gText = null;
        String sKey = mapObject.getName();
        Point objPos = new Point(mapObject.getPosition().longitude, mapObject.getPosition().latitude);
        AppLog.info("ESRI", String.format(Locale.US, "aLon: %f Lat: %f", objPos.getX(), objPos.getY()));

        // Runs before adding, so the old shape, old label and old entry are gone when the new
        // entry is recorded.
        deleteMapObject(mapObject);

        switch (mapObject.getType()) {
            case 1: {
                final Drawable symbol = getResources().getDrawable(R.drawable.draw_marker);
                PictureMarkerSymbol pms = new PictureMarkerSymbol(symbol);
                g = new Graphic(objPos, pms);
                // add text
                String sname = mapObject.toString();
                Symbol textSym = new TextSymbol(10, sname, 0xFF333333);
                gText = new Graphic(objPos, textSym);
            }
            break;

            case 3: {
                Symbol polygonSymbol = new SimpleLineSymbol(mapObject.getOpaqueColor(), 2.0f);
                MultiPath path = new Polygon();
                boolean first = true;
                ArrayList<LatLng> list = ((CircleObject) mapObject).buildCirclePoints(100);
                for (LatLng pos : list) {
                    Point mercPoint = new Point(pos.longitude, pos.latitude);
                    // The first point starts the path and each later point adds a segment to it;
                    // the outline uses only a line symbol, so the circle is drawn unfilled.
                    if (first) {
                        path.startPath(mercPoint);
                        first = false;
                    } else {
                        path.lineTo(mercPoint);
                    }
                }
                g = new Graphic(path, polygonSymbol);
                // add text
                String sname = mapObject.toString();
                Symbol textSym = new TextSymbol(10, sname, 0xFF333333);
                gText = new Graphic(objPos, textSym);
            }
            break;

            case 2:
            case 4:
            case 5:
            case 6:
            case 7: {
                Symbol polygonSymbol = new SimpleLineSymbol(mapObject.getOpaqueColor(), 2.0f);
                // Path-like types draw the object's points as an open Polyline, and objPos anchors
                // the label.
                MultiPath path = new Polyline();
                boolean first = true;
                PolylineObject pf = (PolylineObject) mapObject;
                for (LatLng pos : pf.getPoints()) {
                    Point mercPoint = new Point(pos.longitude, pos.latitude);
                    if (first) {
                        path.startPath(mercPoint);
                        first = false;
                    } else {
                        path.lineTo(mercPoint);
                    }
                }
                g = new Graphic(path, polygonSymbol);
                // add text
                String sname = mapObject.toString();
                Symbol textSym = new TextSymbol(10, sname, 0xFF333333);
                gText = new Graphic(objPos, textSym);
            }

            break;

        } // switch

        // The label is added right after the shape. If the shape gets id -1, the label is removed
        // again and nothing is recorded. Otherwise both graphics follow the object's visibility,
        // and the entry stores the shape id in id and the label id in order.
        if (g != null) {
            int id = getGraphicsLayer().addGraphic(g);
            int orderId = getGraphicsLayer().addGraphic(gText);
            if (id != -1) {
                getGraphicsLayer().setGraphicVisible(id, mapObject.isVisible());
                getGraphicsLayer().setGraphicVisible(orderId, mapObject.isVisible());
                MapObjectList.MapObjectEntry entry = new MapObjectList.MapObjectEntry();
                entry.id = id;
                entry.order = orderId;
                entry.name = sKey;
                entry.port = null;
                entry.object = mapObject;
                // setIndex links the object back to its shape graphic; onObjectEdited passes
                // getIndex() to findMapObjectByGraphic.
                mapObject.setIndex(id);
                drawnObjects.add(entry);
            } else {
                if (orderId != -1)
                    getGraphicsLayer().removeGraphic(orderId);
            }
        }
        notifyFragmentUpdate();
    }

    /**
     * Adds a new EsriMapFragment under the tag that onCreate uses to find it again after the
     * activity is recreated.
     */
    protected  void showMapFragment()
    {
        mapFragment = new EsriMapFragment();
        androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.map_container, mapFragment, "EsriMapFragment");
        trans.commit();
    }

    /**
     * Clears the whole graphics layer and the asset entries, then has the fragment draw the
     * current ports; nothing happens before the layer exists.
     */
    @Override
    public void refreshAssetPoints() {
        if (getGraphicsLayer() != null) {
            getGraphicsLayer().removeAll();
            assetObjects.clear();
            ArrayList<Port> assets = getPorts();
            mapFragment.refreshPoints(assets);
        }
    }

    /**
     * Switches the fragment's touch handling to the drawing handler used by onMapTouch.
     */
    protected void enterDrawingMode(int state) {
        AppLog.info("MAPDRAW", String.format("Entering Drawing Mode ID=%d", state));
        mapFragment.enableDebugTouch();
        syncDrawingMode(getDrawingState());
    }

    /**
     * Calls exitDrawingMode only when asked for state 0 while a different state is active; a
     * matching state returns at once.
     */
    protected void syncDrawingMode(int state) {
        if (getDrawingState() == state)
            return;

        if (state == 0) {
            exitDrawingMode();
        }
    }

    /**
     * Request 1 is the asset picker started from the menu: the chosen ids become mapAssets, are
     * saved, and the markers and zoom are refreshed. Request 2 centres on the first returned id,
     * and an empty array does nothing. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        switch (request) {
            case 1: // asset picker
                if (result == RESULT_OK) {
                    mapAssets = data.getIntArrayExtra("assets");
                    saveMapPrefs();
                    refreshAssetPoints();
                    showTrackedAssets();
                }
                break;
            case 2: { // single asset selected
                if (result == RESULT_OK) {
                    int[] assets = data.getIntArrayExtra("assets");
                    if (assets.length != 0) {
                        centerOnAsset(assets[0]);
                    }
                }
            }
            break;
        } // switch
    }

    /**
     * The groupID and assetOfInterest extras default to -1, meaning no group and no asset. On
     * first creation a new map fragment is added. After recreation, the fragment restored by the
     * fragment manager is looked up by tag instead of adding a second one. mapFragment must be set
     * before scanSdCardMaps and exitDrawingMode, which both use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getExtras();
        groupId = params.getInt("groupID", -1);
        selectedPortId = params.getInt("assetOfInterest", -1);
        if (groupId != -1)
            currentNet = findSelectedObject();
        setContentView(R.layout.rios_esri_map);

        if (savedInstanceState == null) {
            showMapFragment();
        } else {
            mapFragment = (EsriMapFragment) getSupportFragmentManager().findFragmentByTag("EsriMapFragment");
        }

        mapFragment.scanSdCardMaps();
        loadMapPrefs();
        exitDrawingMode();
    }

    /**
     * Map selection, map info and auto zoom are always shown, and the test item only with
     * debugEnabled. With a group, object edit, object delete and my-location appear while the
     * marker and asset picker items are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_view_menu, menu);
        menu.findItem(R.id.mnui_mapview_selectmap).setVisible(true);
        menu.findItem(R.id.mnui_mapview_mapinfo).setVisible(true);
        if (debugEnabled)
            menu.findItem(R.id.mnui_mapview_maptest).setVisible(true);

        MenuItem autoZoomItem = menu.findItem(R.id.mnui_mapview_autozoom);
        autoZoomItem.setVisible(true);
        autoZoomItem.setChecked(autoZoom);
        if (groupId != -1) {
            // talkgroup selected
            menu.findItem(R.id.mnui_mapview_deleteobj).setVisible(true);
            menu.findItem(R.id.mnui_mapview_editobj).setVisible(true);
            menu.findItem(R.id.mnui_mapview_marker).setVisible(false);
            menu.findItem(R.id.mnui_mapview_mylocation).setVisible(true);
            menu.findItem(R.id.mnui_mapview_assets).setVisible(false);
        }

        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Handled items return true; unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.mnui_mapview_assets:
                Intent i = new Intent(this, ChooseAssetsActivity.class);
                i.putExtra("siteId", getSiteController().getSiteId());
                i.putExtra("title", "Pick Assets to Locate");
                i.putExtra("request_code", 1);
                i.putExtra("selected_ports", mapAssets);
                startActivityForResult(i, 1);
                break;
            case R.id.mnui_mapview_autozoom: {
                // The flag is flipped, the check mark follows it, and the new value is stored
                // through saveMapPrefs.
                autoZoom = !autoZoom;
                item.setChecked(autoZoom);
                saveMapPrefs();
            }
            break;

            case R.id.mnui_mapview_deleteobj:
                // Edit and delete open the measure dialog with the values removeObject handles as
                // edit (1) and delete (2), and only when drawn objects exist.
                if (drawnObjects.size() > 0)
                    showMeasureDialog(2);
                break;

            case R.id.mnui_mapview_editobj:
                if (drawnObjects.size() > 0)
                    showMeasureDialog(1);
                break;

            case R.id.mnui_mapview_mapinfo: {
                if (mapIndex != -1) {
                    try {
                        showGenericDialog("Map Information", getMapInfo(), 1);
                    } catch (Exception ex) {
                        AppLog.error("ArcGIS", "ArcGIS-ShowInfo" + ex.toString());
                    }
                } else {
                    showGenericDialog("Map Information", "Map Info Not Avilable", 1);
                }
            }
            break;

            case R.id.mnui_mapview_maptest:
                break;

            case R.id.mnui_mapview_route: {
                // Labels are built in getPorts() order; the chosen index comes back through
                // onChoiceSelected request 2 and is looked up in a fresh getPorts() list.
                ArrayList<Port> assets = getPorts();
                if (assets.size() > 0) {
                    String[] sAssets = new String[assets.size()];
                    for (int n = 0; n < assets.size(); n++) {
                        sAssets[n] = assets.get(n).getLabel();
                    }
                    showChoiceDialog("Zoom To:", 2, sAssets, -1);
                } else
                    showMessage("Use [Track Assets] function to enable locating assets");
            }
            break;

            case R.id.mnui_mapview_selectmap:
                String[] maps = mapFragment.getMapNames();
                if (maps != null) {
                    // The current mapIndex is passed as the preselected choice.
                    showChoiceDialog("Choose Map", 1, maps, mapIndex);
                } else
                    showMessage("No Maps Found on SDCard.");
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Pauses the MapView only if the fragment has already created one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Without a group but with an asset of interest, only that asset is sent as the tracked set.
     * Both caption lines are refreshed at the end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            AppLog.info("ArcGIS", "onResume(): map is initialized.");
            onMapResumed();
        }
        else
            AppLog.info("ArcGIS", "onResume(): map is not initialized.");

        if (groupId != -1) {
            setupViews(true);
        } else {
            setupViews(false);
            if(selectedPortId != -1) {
                int[] trackedAssets = new int[1];
                trackedAssets[0] = selectedPortId;
                RiosSiteClient.getInstance().setGpsTracked(trackedAssets);
            }
        }
        updateMapLabel();
        updateTeamLabel();
        updateMapLabel();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        AppLog.warn("MAPDRAW", "entering onSaveInstanceState ");
        super.onSaveInstanceState(savedInstanceState);
        AppLog.warn("MAPDRAW", "exiting onSaveInstanceState ");
    }

    /**
     * Cancelling a name dialog clears selectedObject but leaves the drawn object on the map.
     */
    @Override
    public void onDualTextCancelled(int request, int result) {
        selectedObject = null;
        exitDrawingMode();
    }

    /**
     * Resets the drawing state to 0, gives touches back to map navigation and restores both
     * caption lines, which the tool instructions had overwritten.
     */
    protected void exitDrawingMode() {
        AppLog.info("MAPDRAW", "Exiting Drawing Mode");
        setDrawingState(0);
        mapFragment.enableMapTouch();
        updateMapLabel();
        updateTeamLabel();
    }

    /**
     * Handles ACTION_UP. Circles, lines, rectangles and paths take the final point, are redrawn
     * and open their dialog with request 23, 24 or 22. Drawing mode then ends, while
     * selectedObject stays set until the dialog answers. The polygon returns early and keeps
     * drawing mode, so more vertices can be tapped.
     */
    protected void finishDrawing(LatLng pos) {
        switch (getDrawingState()) {
            case R.id.btn_map_circle:
                if (selectedObject != null) {
                    ((CircleObject) selectedObject).setRadiusToPoint(pos);
                    addMapObjectToMap(selectedObject);
                    setDrawingState(0);
                    // show edit box
                    showEditorDialog(23, -1, selectedObject);
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;

            case R.id.btn_map_line:
                if (selectedObject != null) {
                    ((LineObject) selectedObject).setEndPoint(pos);
                    addMapObjectToMap(selectedObject);
                    setDrawingState(0);
                    // show edit box
                    showNameDescDialog(24, -1, "Edit LINE Name", "Line", "{desc}");
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;

            case R.id.btn_map_rectangle:
                if (selectedObject != null) {
                    ((RectangleObject) selectedObject).setCorner(pos);
                    addMapObjectToMap(selectedObject);
                    setDrawingState(0);
                    // show edit box
                    showNameDescDialog(24, -1, "Edit LINE Name", "Line", "{desc}");
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;

            case R.id.btn_map_path:
                if (selectedObject != null) {
                    ((PolylineObject) selectedObject).addPoint(pos);
                    addMapObjectToMap(selectedObject);
                    setDrawingState(0);
                    // show edit box
                    showNameDescDialog(22, -1, "Edit Path Name", "TN", "DN");
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;

            case R.id.btn_map_polygon:
                return;
            default:
                break;
        } // switch
        exitDrawingMode();
    }

    /**
     * Consumes touches only while a drawing tool is active; otherwise it returns false so the map
     * pans and zooms. The screen point is converted to map coordinates, with x becoming longitude
     * and y latitude in the LatLng. Actions other than down, move and up return false.
     */
    @Override
    public boolean onMapTouch(View v, MotionEvent event) {
        if (getDrawingState() == 0) {
            AppLog.warn("MAPDRAW", "Exiting on Touch Handler because drawingState == 0");
            return false;
        }
        AppLog.warn("MAPDRAW", "Entering onTouch Handler, drawingState != 0");
        float x = event.getX();
        float y = event.getY();

        Point mapPt = mapView.toMapPoint(new Point(x, y));
        LatLng pos = new LatLng(mapPt.getY(), mapPt.getX());

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                AppLog.warn("ArcGIS", "OnTouchEvent - ACTION_DOWN");
                startDrawing(pos);
                break;

            case MotionEvent.ACTION_MOVE:
                AppLog.warn("ArcGIS", "OnTouchEvent - ACTION_MOVE");
                updateDrawing(pos);
                break;

            case MotionEvent.ACTION_UP:
                AppLog.warn("ArcGIS", "OnTouchEvent - ACTION_UP");
                finishDrawing(pos);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Closes the polygon ring, redraws it and asks for a name with request 25, prefilled with the
     * current name and description; handleMapsButton leaves drawing mode right after.
     */
    protected void finishPolygon() {
        if (selectedObject != null) {
            ((PolygonObject) selectedObject).closePath();
            addMapObjectToMap(selectedObject);
            setDrawingState(0);
            // show edit box
            showNameDescDialog(25, -1, "Edit LINE Name",
                    selectedObject.getName(),
                    selectedObject.getDescription());
        } else
            AppLog.error("ArcGIS", "Invalid state while drawing object");
    }

    @Override
    public Network2 getTeam() {
        return currentNet;
    }

    protected String getMapInfo() {
        return mapFragment.getMapInfo();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 100 dp at density 2.625 gives
     * 262.5 + 0.5 = 263.0, so 263 pixels.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Stores the index under the same per-site preference key that loadMapIndex reads; apply
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    @Override
    public void onMapSelected(int mapIndex) {
        this.mapIndex = mapIndex;
        SharedPreferences prefs = getSharedPreferences(
                String.format(Locale.US, "mapview_data_%d", RiosSiteClient.getLogonSiteId()), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MAP_INDEX", mapIndex);
        editor.apply();
        updateMapLabel();
    }

    @Override
    public void onStatusChanged(Object src, OnStatusChangedListener.STATUS status) {
    }

    /**
     * Dispatches on the message operation. 1 adds the object; 2 redraws it only if it is already
     * present; 3 removes the drawn object whose UUID is in the message; 4 replaces all objects. 6
     * draws a received track as a type 2 path, or reports that none is available when it has no
     * points. Other operations are ignored.
     */
    protected void handleMapMessage(Gps.MapMessage msg) {
        int opCode = msg.getOpType().getNumber();
        switch (opCode) {
            case 1:
                addMapObjectFromProto(msg.getMapObject());
                break;

            case 3:
                // The id bytes are turned into the UUID that drawn objects are indexed by; a UUID
                // not on the map is ignored.
                UUID id = Utils.bytesToUuid(msg.getObjId().toByteArray());
                MapObjectList.MapObjectEntry mp = drawnObjects.findByUuid(id);
                if (mp != null) {
                    removeMapEntry(mp);
                }
                break;

            case 4:
                loadMapMessage(msg);
                break;

            case 2:
                addSyncedObject(msg.getMapObject());
                break;

            case 6: {
                Gps.MapPath mapPath = msg.getMapObject().getMapPath();

                if (mapPath.getPathCount() > 0) {
                    addMapObjectToMap(new PolylineObject(mapPath, 2));
                } else
                    showStatus("Tracks not Available for the selected Asset");
            }
            break;
        }

    }

    /**
     * Handles ACTION_MOVE: circles, lines and rectangles reshape to the current point, while a
     * path appends every move position, so its point count grows with the drag. Polygons ignore
     * moves, and each change is redrawn at once.
     */
    protected void updateDrawing(LatLng pos) {
        switch (getDrawingState()) {
            case R.id.btn_map_circle:
                if (selectedObject != null) {
                    ((CircleObject) selectedObject).setRadiusToPoint(pos);
                    addMapObjectToMap(selectedObject);
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;

            case R.id.btn_map_polygon:
                break;

            case R.id.btn_map_line:
                if (selectedObject != null) {
                    ((LineObject) selectedObject).setEndPoint(pos);
                    addMapObjectToMap(selectedObject);
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;

            case R.id.btn_map_rectangle:
                if (selectedObject != null) {
                    ((RectangleObject) selectedObject).setCorner(pos);
                    addMapObjectToMap(selectedObject);
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;

            case R.id.btn_map_path:
                if (selectedObject != null) {
                    ((PolylineObject) selectedObject).addPoint(pos);
                    addMapObjectToMap(selectedObject);
                } else
                    AppLog.error("ArcGIS", "Invalid state while drawing object");
                break;
        } // switch
    }

    /**
     * Refreshes the list fragment only when the video panel is present and no bulk load is
     * running; reloadMapObjects and loadMapMessage call this once after clearing loadingObjects.
     */
    protected void notifyFragmentUpdate() {
        if (!videoPanelPresent) {
            return;
        }

        if (loadingObjects)
            return;

        // notify list fragment data changed.
        if (listFragment != null) {
            listFragment.refresh();
        }
    }
}
