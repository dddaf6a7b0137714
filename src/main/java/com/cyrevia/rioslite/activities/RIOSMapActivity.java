/*
 * Hosts the asset and team map: it gets a GoogleMap asynchronously from a SupportMapFragment and
 * draws tracked asset ports as markers. It also lets the user draw pins, circles, lines, paths,
 * polygons and rectangles, each keyed in markerObjects by its anchor marker. Map taps, marker
 * drags and toolbar buttons all branch on the drawing state from getDrawingState. Finished shapes
 * go through name or editor dialogs, whose callbacks send create or modify messages in
 * collaboration mode (groupId not -1). Incoming map messages and GPS packets arrive through
 * dispatchMessage, and handleMapMessage and handleUpdate add, replace or remove objects. Because
 * googleMap.clear() drops every overlay and marker, refreshMap redraws assets and, with a team net
 * selected, rebuilds markerObjects with the new markers.
 */
package com.cyrevia.rioslite.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.map.CircleObject;
import app.map.LineObject;
import app.map.MapHost;
import app.map.MapObject;
import app.map.MapTiles;
import app.map.PinObject;
import app.map.PolygonObject;
import app.map.PolylineObject;
import app.map.RectangleObject;
import app.settings.CameraPacket;
import app.settings.Network2;
import app.settings.Port;
import app.settings.PositionRecord;
import app.settings.Utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.protobuf.InvalidProtocolBufferException;
import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.LocationReporter;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.dialog.MapObjectEditDialog;
import com.cyrevia.rioslite.ports.AssetInfoWindowAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Fields such as selectedObject, groupId and mapType are assigned here but not declared here, so
 * they come from MapBaseActivity. The MapHost overrides expose the drawn objects and route add and
 * remove requests from other views.
 */
public class RIOSMapActivity extends MapBaseActivity implements MapHost
{
    /**
     * Re-fetched in onResume, which returns before any map work when it is null.
     */
    private RiosSiteClient session;
    /**
     * Created and added under the tag "GoogleMap" on a fresh start, and looked up by that tag
     * after recreation. Both popup methods anchor their windows to its view.
     */
    SupportMapFragment mapFragment;
    /**
     * Null until an onMapReady callback runs. refreshMap and zoomToLocation check for null, while
     * the drawing helpers such as drawPath, drawCircle and applyMapType expect it to be set.
     */
    GoogleMap googleMap;
    /**
     * Filled from the request-code-2 chooser result; only the first id is opened.
     */
    int [] selectedAssetIds;
    /**
     * Indexed by mapType. Index 0 is drawn with the custom tile overlay in applyMapType. Indexes 1
     * to 4 go straight to GoogleMap.setMapType, where they match the library's normal, satellite,
     * terrain and hybrid constants in this order.
     */
    private String[] mapTypeNames = {"Earth Server", "Normal", "Satellite",
            "Terrain", "Hybrid"};
    /**
     * Builds the popup views. Its static marker-to-port map is what the marker click listener
     * checks first, to tell asset markers from drawn objects.
     */
    AssetInfoWindowAdapter infoWindowFactory = new AssetInfoWindowAdapter();
    /**
     * Created once and reused each time map type 0 is applied.
     */
    TileProvider tileProvider = MapTiles.createTileProvider();
    /**
     * Created on first show. Later shows only swap its content view, so its size stays the one set
     * at creation. A tap with no drawing state dismisses it.
     */
    PopupWindow infoPopup = null;
    /**
     * Same reuse rule as infoPopup, for drawn-object details.
     */
    PopupWindow objectPopup = null;
    /**
     * Maps each drawn object's anchor marker to the object. Markers stop being valid after
     * googleMap.clear(), so every path that clears the map either clears this map or rebuilds it
     * through rebuildMarkerMap. onCreate replaces it with a new empty map.
     */
    private HashMap<Marker, MapObject> markerObjects = new HashMap<>();
    /**
     * Set by beginPathDrag and read by updateLineDrag in the path state. It stays null until a
     * path drag has started.
     */
    LatLng pathOrigin = null;
    // marker hues, cycled per asset
    float[] markerHues = {210.0F, 240.0F, 180.0F, 120.0F, 300.0F, 30.0F, 0.0F, 330.0F, 270.0F, 60.0F};

    /**
     * Anchors a polygon at the first tapped point in the current draw color and adds it with its
     * anchor marker visible. Further taps in onMapTapped append vertices, and finishPolygon closes
     * it.
     */
    private PolygonObject newPolygon(LatLng point, String name, String desc) {
        PolygonObject obj = new PolygonObject(point, name, desc, drawColor);
        addPathObject(obj, true);
        return obj;
    }

    /**
     * The anchor is one corner. The opposite corner is moved by dragging the anchor marker,
     * through setCorner in the drag listener.
     */
    private RectangleObject newRectangle(LatLng point, String name, String desc) {
        RectangleObject obj = new RectangleObject(point, name, desc, drawColor);
        addPathObject(obj, true);
        return obj;
    }

    /**
     * Runs when the polygon button is pressed again while a polygon is being drawn, so
     * selectedObject must hold that PolygonObject. It closes the vertex list, redraws the outline
     * from the closed path, hides the anchor, leaves drawing mode and opens the name dialog with
     * editor type 25. onDualTextSaved or onDualTextCancelled then keeps or discards the shape.
     */
    private void finishPolygon() {
        ((PolygonObject)selectedObject).closePath();
        PolylineOptions options = ((PolygonObject)selectedObject).toPolylineOptions();
        Polyline pline = ((PolygonObject)selectedObject).getPolyline();
        // The old outline is removed before the new one is added, so only one polyline per polygon
        // stays on the map.
        if(pline != null) pline.remove();
        pline = googleMap.addPolyline(options);
        ((PolygonObject)selectedObject).setPolyline(pline);
        Marker marker = selectedObject.getMarker();
        if(marker != null) marker.setVisible(false);
        // Leaving the drawing state before the dialog opens means later map taps only dismiss
        // popups and no longer add vertices.
        setDrawingState(0);
        showNameDescDialog(25, -1, "Edit Polygon Name",
                selectedObject.getName(), selectedObject.getDescription());
    }

    /**
     * An id that the talk group registry does not know is ignored.
     */
    private void openAsset(int assetID) {
        Port asset = TalkGroupRegistry.findPort(assetID);
        if(asset != null) {
            zoomToAsset(asset);
        }
    }

    /**
     * Zooms only when base data exists and reports a location. zoomToLocation also ignores a
     * position of exactly 0,0.
     */
    private void zoomToAsset(Port asset) {
        PositionRecord data = asset.getBaseData();
        if(data != null && data.hasLocation()) zoomToLocation(data.latitude, data.longitude);
    }

    private HashMap<Marker, MapObject> getMarkerObjects() { return markerObjects; }

    /**
     * A circle drag needs no start state, because updateCircleDrag recomputes the radius from each
     * drag position.
     */
    private void beginCircleDrag(Marker marker) {
        // nothing here
    }

    /**
     * Sets the radius as the distance from the center to the dragged marker. The drawn Circle is
     * then replaced with a new one built from the object's options.
     */
    private void updateCircleDrag(Marker marker) {
        ((CircleObject)selectedObject).setRadiusToPoint(marker.getPosition());
        CircleOptions options = ((CircleObject)selectedObject).toCircleOptions();
        Circle circle = ((CircleObject)selectedObject).getCircle();
        if(circle != null) circle.remove();
        circle = googleMap.addCircle(options);
        ((CircleObject)selectedObject).setCircle(circle);
    }

    /**
     * Redraws the shape being drawn on each drag event, according to the drawing state: a line
     * moves its end point, a path appends a point and a rectangle moves its corner. The new
     * polyline replaces the old one, and the final cast requires selectedObject to be a
     * PolylineObject. The drag listener forwards only the line, path and rectangle states here.
     */
    private void updateLineDrag(Marker marker) {
        int state = getDrawingState();
        Polyline line = null;
        PolylineOptions options;
        switch(state) {
            case R.id.btn_map_line: {
                ((LineObject) selectedObject).setEndPoint(marker.getPosition());
                options = ((LineObject) selectedObject).toPolylineOptions();
                line = ((LineObject) selectedObject).getPolyline();
            }
                break;
            case R.id.btn_map_path: {
                LatLng mpos = marker.getPosition();
                // The appended point is the marker position minus pathOrigin. For example, a
                // marker at (10.5, 20.5) with pathOrigin (0.5, 0.5) appends (10.0, 20.0).
                LatLng diff = new LatLng(mpos.latitude - pathOrigin.latitude,
                        mpos.longitude - pathOrigin.longitude);
                ((PolylineObject) selectedObject).addPoint(diff);
                options = ((PolylineObject) selectedObject).toPolylineOptions();
                line = ((PolylineObject) selectedObject).getPolyline();
            }
            break;
            case R.id.btn_map_polygon: {
                selectedObject.setPosition(marker.getPosition());
                options = ((LineObject) selectedObject).toPolylineOptions();
                line = ((LineObject) selectedObject).getPolyline();
            }
            break;
            case R.id.btn_map_rectangle: {
                ((RectangleObject) selectedObject).setCorner(marker.getPosition());
                options = ((RectangleObject) selectedObject).toPolylineOptions();
                line = ((RectangleObject) selectedObject).getPolyline();
            }
            break;
            default:
                options = null;
                break;
        }
        // The old polyline is removed before the new one is added, so each object keeps one
        // polyline on the map.
        if(line != null) line.remove();
        line = googleMap.addPolyline(options);
        ((PolylineObject)selectedObject).setPolyline(line);
    }

    /**
     * Only the path state reaches this method from onMarkerDragStart. In that state it records the
     * distance between the drag start and the path's anchor. The other branches move the anchor
     * onto the marker.
     */
    private void beginPathDrag(Marker marker) {  // save first position, update each new
        int state = getDrawingState();
        LatLng pos;
        switch(state) {
            case R.id.btn_map_line:
                selectedObject.setPosition(marker.getPosition());  // reset object's anchor point
                ((LineObject)selectedObject).setEndPoint(marker.getPosition());
                break;
            case R.id.btn_map_path:
                // remember the offset between the drag start and the path's anchor point
                pos = selectedObject.getPosition();
                // Each component is stored as an absolute value. For example, an anchor at (10.0,
                // 20.0) and a drag starting at (10.2, 19.9) give pathOrigin (0.2, 0.1).
                pathOrigin = new LatLng(Math.abs(marker.getPosition().latitude - pos.latitude),
                        Math.abs(marker.getPosition().longitude - pos.longitude));
                break;
            case R.id.btn_map_polygon:
                selectedObject.setPosition(marker.getPosition());  // reset object's anchor point
                break;
            case R.id.btn_map_rectangle:
                selectedObject.setPosition(marker.getPosition());  // reset object's anchor point
                ((LineObject)selectedObject).setEndPoint(marker.getPosition());
                break;
        }
    }

    // calculate zoom factor and center loc given Square Bounds for a radius off center
    // positions with a zero latitude or longitude are skipped
    private void zoomToFit(ArrayList<PositionRecord> locs) {
        // The starting extremes lie outside any valid coordinate (±81 and ±181 degrees in
        // micro-degrees), so the first valid position replaces them.
        int minLat = 81000000;
        int maxLat = -81000000;
        int minLong = 181000000;
        int maxLong = -181000000;
        // find the bounding box coordinates
        for(PositionRecord loc : locs) {
            // The (int) cast truncates toward zero, so a coordinate within a millionth of a degree
            // of zero becomes 0 and is skipped like a missing one.
            int nextLat = (int)(loc.latitude*1E6);   // convert to microDegrees
            int nextLong = (int)(loc.longitude * 1E6);
            if((nextLat == 0) || (nextLong == 0)) continue;  // invalid position
            if (minLat > nextLat) {
                minLat = nextLat;
            }
            if (maxLat < nextLat) {
                maxLat = nextLat;
            }
            if (minLong > nextLong) {
                minLong = nextLong;
            }
            if (maxLong < nextLong) {
                maxLong = nextLong;
            }
        }
        // Calculate needed zoom factor
        double latRange = maxLat - minLat;                         // microDegrees
        // The box is later widened by half its size on each side. For example, latitudes 10 to 12
        // give latRange 1, so the bounds span 9 to 13. Longitude is widened the same way.
        latRange /= 2.0D;   // 1/2 latitude ranges off center
        latRange /= 1000000.0D;  // convert back to degrees
        double longRange = maxLong / 1E6 - minLong / 1E6;         // degrees
        longRange /= 2.0D;   // 1/2 longitude ranges off center
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // The two included corners are the widened top-left and bottom-right, which is enough for
        // the builder to form the whole box.
        double lat = maxLat/1E6;         // upper y
        lat += latRange;
        double lng = minLong/1E6;       // left x
        lng -= longRange;
        builder.include(new LatLng(lat, lng));
        lat = minLat/1E6;
        lat -= latRange;
        lng = maxLong/1E6;
        lng += longRange;
        builder.include(new LatLng(lat, lng));
        LatLngBounds bounds = builder.build();
        // The library rejects this bounds-and-padding camera update until the map view has been
        // laid out. Any exception is only printed, and the camera stays where it was.
        try {
            int padding = 25; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.animateCamera(cu);
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Shows the asset detail view in a non-focusable popup of 260 by 100 dp, with its top-left
     * corner at the marker's screen pixel position.
     */
    private void showAssetInfo(Port asset, Point point) {    // GoogleMap-Point!
        // show popup Window with Asset Details
        View popupView = null;

        popupView = infoWindowFactory.createAssetView(asset, this);

        popupView.setBackgroundColor(Color.WHITE);
        // For example, at density 2.0 the popup is 520 by 200 px.
        int popupWidth = dpToPx(260);
        int popupHeight = dpToPx(100);
        if(infoPopup == null) infoPopup = new PopupWindow(popupView, popupWidth, popupHeight, false);
        else infoPopup.setContentView(popupView);
        // show the popup window at the marker's screen position
        infoPopup.showAtLocation(mapFragment.getView(), Gravity.NO_GRAVITY, point.x, point.y);
    }

    /**
     * Collects the base positions of the current ports that report a location. With autoZoom on,
     * it zooms to a single one or fits the camera around several; with none located it does
     * nothing.
     */
    private void zoomToSelection() {
        ArrayList<Port> assets = getPorts();
        if(assets.size() == 0) return; // nothing selected
        ArrayList<PositionRecord> locs = new ArrayList<>(assets.size());
        for(int i=0; i<assets.size(); i++) {
            Port port = assets.get(i);
            if(port.getBaseData().hasLocation()) locs.add(port.getBaseData());
        }
        int lsize = locs.size();
        switch(lsize) {  // how many assets are selected for display?
            case 0:  // none - do nothing
                break;
            case 1:  // zoom in on single source
                if(this.autoZoom) zoomToLocation(locs.get(0).latitude, locs.get(0).longitude);
                break;
            default: // adjust scale and translation as needed
                if(this.autoZoom) zoomToFit(locs);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getIntent();
    }

    /**
     * Called on each resume. The callback replaces googleMap and runs setupMap again, so the
     * listeners are attached to the current map instance.
     */
    private void loadMapAsync() {
        if(mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gmap) {
                    googleMap = gmap;
                    setupMap();
                }
            });
        }
    }

    /**
     * Does nothing until the map is ready. Otherwise it performs a full redraw: clear every
     * overlay, reapply the map type (clear also removes the tile overlay), redraw the assets and,
     * with a team net selected, redraw all drawn objects with new markers.
     */
    private void refreshMap() {
        if(googleMap == null) return;
        // clear assets and drawings
        AssetInfoWindowAdapter.getMarkerAssets().clear();
        googleMap.clear();
        applyMapType(mapType);
        drawAssets(getPorts());
        if(currentNet != null) rebuildMarkerMap();  // redraw all objects
    }

    /**
     * Used for ports whose scale is 3. It draws the camera icon, so markerPinColor is not applied.
     * The marker is registered in the adapter's map, so a click shows asset details.
     */
    private void addPinAssetMarker(GoogleMap gmap, float markerPinColor, double lattitude, double longitude, String assetName,
                            String description, Port port) {
        Marker marker = gmap.addMarker(new MarkerOptions().position(new LatLng(lattitude, longitude))
                .title(assetName).icon(BitmapDescriptorFactory.fromResource
                        (R.drawable.ic_map_camera)).snippet(description));
        AssetInfoWindowAdapter.getMarkerAssets().put(marker,port);
    }

    /**
     * Draws the circle with its anchor marker hidden. The marker is shown only when select is
     * true, so a newly drawn circle can be dragged to size while received ones stay unpickable by
     * drag.
     */
    private MapObject addCircleObject(CircleObject obj, boolean select) {
        drawCircle(obj);
        if(select) obj.getMarker().setVisible(true);
        getMarkerObjects().put(obj.getMarker(), obj);
        return obj;
    }

    // assets are just touchable bitmaps
    private void addAssetMarker(GoogleMap gmap, float markerPinColor, double latitude, double longitude,
                                String assetName, String description, Port port) {
        // Uses the library's default pin tinted with the port's hue. Registering the marker in the
        // adapter's map makes a click open the asset popup rather than an object popup.
        Marker marker = gmap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .title(assetName).icon(BitmapDescriptorFactory.defaultMarker(markerPinColor)).snippet(description));
        AssetInfoWindowAdapter.getMarkerAssets().put(marker,port);
    }

    /**
     * Shared by lines, paths, polygons and rectangles. drawPath creates the hidden anchor marker,
     * and select decides whether that marker is shown for dragging.
     */
    private PolylineObject addPathObject(PolylineObject obj, boolean select) {
        drawPath(obj);
        if(select) obj.getMarker().setVisible(true);
        getMarkerObjects().put(obj.getMarker(), obj);
        return obj;
    }

    /**
     * A pin has no overlay besides its marker, which is both what the user sees and the
     * markerObjects key.
     */
    private void addPin(PinObject obj) {
        Marker marker = googleMap.addMarker(obj.toMarkerOptions());
        obj.setMarker(marker);
        getMarkerObjects().put(marker, obj);
    }

    /**
     * Redraws the outline after each vertex tap and returns null, drawing nothing, when there are
     * no vertices. Putting the same anchor marker again replaces the existing entry instead of
     * adding a second one.
     */
    private PolygonObject addPolygonOutline(PolygonObject obj, boolean select) {
        int vcount = obj.getPoints().size();
        if(vcount == 0) return null;  // no points in the polygon - forget it
        PolylineOptions options = obj.toPolylineOptions();
        if(obj.getPolyline() != null) obj.getPolyline().remove();  // keep one outline on the map
        Polyline pline = googleMap.addPolyline(options);
        obj.setPolyline(pline);
        getMarkerObjects().put(obj.getMarker(), obj);
        return obj;
    }

    @Override
    public void addObject(MapObject obj) {
        updateDetail(obj);
    }

    /**
     * A tap creates a circle centered on the tap with radius 100. Its anchor marker is shown so it
     * can be dragged to set the radius, and the drag end opens the circle editor.
     */
    private MapObject newCircle(LatLng loc, int radius, String name, String desc) {
        CircleObject circle = new CircleObject(name, desc, loc, radius, this.drawColor);
        addCircleObject(circle, true);
        return circle;
    }

    /**
     * The line starts and ends at the tapped point; dragging the anchor then moves the end point.
     */
    private LineObject newLine(LatLng startPt, String name, String desc) {
        LineObject line = new LineObject(startPt, name, desc, drawColor);
        addPathObject(line, true);
        return line;
    }

    /**
     * The path starts at the tapped point; each drag event then appends one offset point.
     */
    private PolylineObject newPath(LatLng startPt, String name, String desc) {
        PolylineObject path = new PolylineObject(startPt, name, desc, drawColor);
        addPathObject(path, true);
        return path;
    }

    // cascading delete: delete related markers as well as the object
    // object types: 1 pin, 3 circle, 2/4/5/6 polyline based
    protected void removeFromMap(MapObject obj) {
        // Each branch removes the overlay first and then the anchor marker. The marker is dropped
        // from markerObjects before removal, so later lookups cannot return a removed marker.
        if(obj == null) return; // ignore spurious call
        Marker marker;
        switch(obj.getType()) {
            case 1:
                marker = obj.getMarker();
                if(marker != null) {
                    getMarkerObjects().remove(marker);
                    marker.remove();
                }
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                Polyline line = ((PolylineObject)obj).getPolyline();
                if(line != null) {
                    line.remove();
                 }
                 marker = obj.getMarker();
                 if(marker != null) {
                     getMarkerObjects().remove(marker);
                     marker.remove();
                 }
                 break;
            case 3:
                Circle circle = ((CircleObject)obj).getCircle();
                if(circle != null) circle.remove();
                marker = obj.getMarker();
                if(marker != null) {
                    getMarkerObjects().remove(marker);
                    marker.remove();
                }
                break;
        }
    }

    protected void removeObjectById(UUID id) {
        // findEntryById searches linearly, so an id that is not drawn locally is ignored.
        Map.Entry<Marker, MapObject> entry = findEntryById(id);
        if(entry == null) return;
        removeFromMap(entry.getValue());
    }

    /**
     * Always adds a new hidden anchor marker and replaces the previous Circle. The object's
     * previous marker is not removed here; callers in this class either call removeFromMap first
     * or redraw after googleMap.clear().
     */
    protected void drawCircle(CircleObject obj) {
        Marker marker;
        marker = googleMap.addMarker(obj.toMarkerOptions(obj.getPosition()));
        marker.setVisible(false);
        Circle circle = obj.getCircle();
        if(circle != null) circle.remove();
        obj.setCircle(googleMap.addCircle(obj.toCircleOptions()));
        obj.setMarker(marker);
    }

    @Override
    protected void onChoiceSelected(int choice, int titleID) {
        Port asset;
        switch(titleID) {
            case 1:
                if(choice != -1) mapType = choice;
                else mapType = 1;
                refreshMap();
                saveMapPrefs();
                updateSubtitle();
                break;
            case 2:
                if(choice != -1) {
                    asset = getPorts().get(choice);
                    // Zooms only to assets whose base is online; for any other asset a message is
                    // shown.
                    if (asset.isBaseOnline()) zoomToAsset(asset);
                    else showMessage("Location Not Available for Selected Asset");
                }
                break;
        }
    }

    /**
     * Draws an object again and returns the marker that now represents it, or null for an unknown
     * type. Markers change on every redraw, so callers re-key markerObjects with this return
     * value.
     */
    protected Marker redrawObject(MapObject obj) {
        Marker marker = null;
        MarkerOptions options;
        switch(obj.getType()) {
            case 1:
                options = ((PinObject)obj).toMarkerOptions();
                // The new pin marker is added before the old one is removed.
                marker = googleMap.addMarker(options);
                Marker oldMarker = ((PinObject)obj).getMarker();
                if(oldMarker != null) oldMarker.remove();
                ((PinObject)obj).setMarker(marker);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                drawPath((PolylineObject)obj);  // also sets marker & polyline
                marker = ((PolylineObject)obj).getMarker();
                break;
            case 3:
                drawCircle((CircleObject)obj);
                marker = ((CircleObject)obj).getMarker();
                break;
            default:
                break;
        }
        return marker;
    }

    @Override
    public void onDualTextSaved(int editorType, int missionID, String name, String desc) {
        if(selectedObject != null) {
            selectedObject.setName(name);
            selectedObject.setDescription(desc);
        }
        switch(editorType) {
            case 22:
            case 24:
            case 25:
            case 26:
                if(missionID == -1) {  // accepted: redraw the finished outline
                    selectedObject.setName(name);
                    selectedObject.setDescription(desc);
                    PolylineOptions options = ((PolylineObject) selectedObject).toPolylineOptions();
                    Polyline pline = ((PolylineObject) selectedObject).getPolyline();
                    if (pline != null) pline.remove();
                    pline = googleMap.addPolyline(options);
                    ((PolylineObject) selectedObject).setPolyline(pline);
                    Marker marker = selectedObject.getMarker();
                    if(marker != null) marker.setVisible(false);
                    setDrawingState(0);
                }
                break;
        }
        // groupId -1 means no collaboration, so edits stay local.
        if(groupId != -1) {
            if(missionID == -1) {
                sendObjectMessage(selectedObject, 1);  // create
            }
            else sendObjectMessage(selectedObject, 2);  // modify
        }
        if(listFragment != null) listFragment.refresh();
        selectedObject = null;
        setDrawingState(0);
    }

    protected void drawPath(PolylineObject obj) {    // Lines and Polygons use the same Polyline Object
        // Draws nothing for an object with no vertices. Otherwise it adds a new hidden anchor
        // marker and replaces the polyline. Like drawCircle, it leaves the object's previous
        // marker on the map.
        int vcount = obj.getPoints().size();
        Marker marker;
        if(vcount > 0) {  // only draw if there is at least one vertex
            marker = googleMap.addMarker(obj.toMarkerOptions(obj.getPosition()));
            marker.setVisible(false);  // do not display anchor point marker until pick/drag
            Polyline pline = obj.getPolyline();
            if (pline != null) pline.remove();
            pline = googleMap.addPolyline(obj.toPolylineOptions());
            obj.setPolyline(pline);
            obj.setMarker(marker);
        }
    }


    /**
     * Scans in HashMap order, comparing UUIDs with compareTo, and returns the first match or null.
     */
    protected Map.Entry<Marker, MapObject> findEntryById(UUID id) {
        for(Map.Entry<Marker, MapObject> entry : getMarkerObjects().entrySet()) {
            if(entry.getValue().getId().compareTo(id) == 0) return entry;
        }
        return null;
    }

    // for multicast communications between Team members (via RIOS)
    @Override
    protected void sendObjectMessage(MapObject mobj, int operation) {
        // Serializes the object with the group id and the operation code: callers here pass 1 for
        // create, 2 for modify and 3 for delete. The bytes go out on the current site's map API
        // channel.
        Gps.MapMessage mesg = mobj.toMessage((int)groupId, operation);
        byte[] amf = mesg.toByteArray();
        getCurrentSite().sendPbApi(RiosSiteClient.API_MAP, amf);  // map message to the other team members
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 260 dp at
        // density 2.625 gives 682.5 + 0.5 = 683 px.
        return (int)((float)dp * density + 0.5f);
    }

    // op types: 1 create, 2 modify, 3 delete, 4 get all, 6 get tracks
    protected void handleMapMessage(Gps.MapMessage mesg) {
        // Branches on the numeric value of the op type.
        switch(mesg.getOpType().getNumber()) {
            case 1:
                addObject(mesg.getMapObject());
                break;
            case 2:
                applyObjectChange(mesg.getMapObject());
                break;
            case 3:
                removeObjectById(Utils.bytesToUuid(mesg.getObjId().toByteArray()));
                break;
            case 4:
                // Get-all reply: the map is reset to assets only and every known object is
                // discarded. The received list therefore replaces all local drawings rather than
                // merging with them.
                googleMap.clear();
                AssetInfoWindowAdapter.getMarkerAssets().clear();
                applyMapType(mapType);
                drawAssets(getPorts());
                getMarkerObjects().clear();
                // handle getting a list of objects and drawing
                for(Gps.MapObject next : mesg.getMapObjectsList()) {
                    addObject(next);
                }
                break;
            case 6:
                // Keeping the tracks reply makes onResume skip another tracks request. The path is
                // drawn through redrawObject but is not added to markerObjects, so it cannot be
                // picked.
                lastMapMessage = mesg;  // save get_tracks reply
                Gps.MapPath path = mesg.getMapObject().getMapPath();
                if(path.getPathCount() > 0) {
                    PolylineObject polyline = new PolylineObject(path, mesg.getOpType().getNumber());
                    redrawObject(polyline);
                }
                else showStatus("Tracks not Available for the selected Asset");
                break;
        }
        // The list view is refreshed after every op, including unknown ones.
        if(listFragment != null) listFragment.refresh();
    }

    /**
     * Handles a tap according to the drawing state. With no drawing state it closes both popups.
     * Circle and pin taps create a new object on every tap. Line, path and rectangle taps create
     * one only when none is selected, and their geometry then comes from dragging. Polygon taps
     * add a vertex after the first. One nameCounter is shared across types, so the names run
     * Area-3, Line-4 and so on.
     */
    protected void onMapTapped(LatLng position) {
        int state = getDrawingState();
        switch(state) {
            case 0:
                if(infoPopup != null) infoPopup.dismiss();
                if(objectPopup != null) objectPopup.dismiss();
                break;
            case R.id.btn_map_circle:
                LatLng arc = new LatLng(position.latitude, position.longitude);
                selectedObject = newCircle(arc, 100,
                        String.format(Locale.US, "Area-%d", nameCounter++), "");

                break;
            case R.id.btn_map_line:
                if (selectedObject == null) {  // newLine creates starting Vertice
                    selectedObject = newLine(position,
                            String.format(Locale.US, "Line-%d", nameCounter++), "");
                }
                break;
            case R.id.btn_map_path:
                if (selectedObject == null) {
                    selectedObject = newPath(position,
                            String.format(Locale.US, "Path-%d", nameCounter++), "");
                }
                break;
            case R.id.btn_map_pin:
                String name = String.format(Locale.US, "Pin-%d", nameCounter++);
                // The pin is not drawn yet; onObjectEdited adds it once the editor returns with
                // request code 21.
                selectedObject = new PinObject(name, "", position, drawColor);
                showEditorDialog(21, -1, selectedObject);
                break;
            case R.id.btn_map_polygon:
                if (selectedObject == null) {
                    selectedObject = newPolygon(position,
                            String.format(Locale.US, "Polygon-%d", nameCounter++), "");
                }
                else {
                    ((PolygonObject)selectedObject).addPoint(position);
                    // The anchor marker moves onto the newest vertex.
                    selectedObject.getMarker().setPosition(position);  // redraw start marker
                    addPolygonOutline((PolygonObject) selectedObject, true);
                }
                break;
            case R.id.btn_map_rectangle:
                if (selectedObject == null) {
                    selectedObject = newRectangle(position,
                            String.format(Locale.US, "Rect-%d", nameCounter++), "");
                }
                break;
        }
    }

    /**
     * Attaches marker click, map click and marker drag listeners. The my-location layer is enabled
     * only when fine location permission is granted. With no map, the activity shows a message and
     * closes.
     */
    public void setupMap()
    {
            if (googleMap != null)
            {
                applyMapType(mapType);
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick(Marker marker)
                    {
                        // Returning true consumes the click, so the library shows no default info
                        // window and does not move the camera.
                        if (getDrawingState() != 0) return true;  // disable click while drawing
                        // Asset markers are checked before drawn objects because the two lookups
                        // are separate maps.
                        Port port = AssetInfoWindowAdapter.getMarkerAssets().get(marker);
                        if (port != null)
                        {
                            LatLng pos = marker.getPosition();
                            Projection proj = googleMap.getProjection();
                            Point pt = proj.toScreenLocation(pos);
                            showAssetInfo(port, pt);  // screen pixel coords of the message
                            return true;
                        }
                        MapObject obj = getMarkerObjects().get(marker);
                        if(obj != null)
                        {
                            LatLng pos = marker.getPosition();
                            Projection proj = googleMap.getProjection();
                            Point pt = proj.toScreenLocation(pos);
                            showObjectInfo(obj, pt);  // screen pixel coords of the message
                            return true;
                        }
                        // Markers found in neither map are also consumed.
                        return true;
                    }
                });

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                {
                    @Override
                    public void onMapClick(LatLng pos)
                    {
                        onMapTapped(pos);
                    }
                });

                googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDrag(Marker marker) { // with successive drags to new points
                        // Polygon and pin states get no redraw while dragging.
                        int state = getDrawingState();
                        switch(state) {
                            case R.id.btn_map_circle:
                                updateCircleDrag(marker);
                                break;
                            case R.id.btn_map_line:
                            case R.id.btn_map_path:
                            case R.id.btn_map_rectangle:
                                updateLineDrag(marker);
                                break;
                        }
                    }
                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // The final position is applied once more, and then the naming step opens:
                        // the circle editor (23) for circles and the name dialog (22) for lines,
                        // paths and rectangles.
                        int state = getDrawingState();
                        switch(state) {
                            case R.id.btn_map_circle:
                                ((CircleObject)selectedObject).setRadiusToPoint(marker.getPosition());
                                showEditorDialog(23, -1, selectedObject);
                                break;
                            case R.id.btn_map_line:
                                ((LineObject)selectedObject).setEndPoint(marker.getPosition());
                                showNameDescDialog(22, -1,
                                        "Edit Name/Desc", selectedObject.getName(), selectedObject.getDescription());
                                break;
                            case R.id.btn_map_path:
                                showNameDescDialog(22, -1,
                                        "Edit Name/Desc", selectedObject.getName(), selectedObject.getDescription());
                                break;
                            case R.id.btn_map_rectangle:
                                ((RectangleObject)selectedObject).setCorner(marker.getPosition());
                                showNameDescDialog(22, -1,
                                        "Edit Name/Desc", selectedObject.getName(), selectedObject.getDescription());
                                break;
                        }
                    }
                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        // Only circle and path drags have start handling.
                        int state = getDrawingState();
                        switch(state) {
                            case R.id.btn_map_circle:
                                beginCircleDrag(marker);
                                break;
                            case R.id.btn_map_path:
                                beginPathDrag(marker);
                                break;
                        }
                    }
                });
                // setMyLocationEnabled needs this permission.
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                    googleMap.setMyLocationEnabled(true);
                else AppLog.error("RIOSMapActivity", "Map Location Access Denied by USER Permission");
            }
            else
            {
                // Reached when setupMap runs without a map; the activity closes after the message.
                showMessage("MAP NOT READY!");
                finish();
            }
    }

    /**
     * Draws each port's base position and each non-base source position, with all of a port's
     * markers in one hue. In collaboration mode, only ports with logging enabled show a base
     * marker. Source markers are drawn regardless, except those with latitude or longitude 0.0.
     */
    protected void drawAssets(ArrayList<Port> ports) {
        if(ports == null) return;
        int count = 0; // for marker colors
        for (Port port : ports) {
            // The hue cycles every ten ports; for example, the eleventh port (count 10) gets index
            // 0 and hue 210.
            int mindex = count++ % 10;
            float marker_color = markerHues[mindex];
            boolean selected = true;
            if(groupId != -1 && !port.isLogEnabled()) selected = false;  // enabled for collaboration
            // show base position if it has a valid lat/lng
            if (port.getBaseData().hasLocation() && selected) {
                // Scale 3 uses the camera icon; every other scale uses a tinted default pin.
                if(port.getScale() != 3)
                    addAssetMarker(googleMap, marker_color,
                        port.getBaseData().latitude, port.getBaseData().longitude,
                        port.toString(), port.toString(), port);
                else addPinAssetMarker(googleMap, marker_color,
                        port.getBaseData().latitude, port.getBaseData().longitude,
                        port.toString(), port.toString(), port);
                   }
            for (int j = 0; j < port.getSources().size(); j++) {
                Port.PortSource source = port.getSources().get(j);
                if (!source.isBase()) {
                    double sourceLat = source.toLatLng().latitude;
                    double sourceLong = source.toLatLng().longitude;
                    // Source markers are labeled "[port label]-source name", and all of them map
                    // to their owning port for the info popup.
                    String assetName = String.format("[%s]-%s", port.getLabel(), source.getName());
                    if (sourceLat != 0.0 && sourceLong != 0.0) {
                        addAssetMarker(googleMap, marker_color, sourceLat, sourceLong, assetName, assetName, port);
                    }
                }
            }
        }
    }

    @Override
    protected void dispatchMessage(Message mesg) {
        switch(mesg.what) {
            case 20:
                RiosSiteClient.getInstance().setGpsTracked(mapAssets);
                break;
            case 61:   // used for GID collaboration
                if(!isDirty() && !wantTracks) break;
                handleMapMessage((Gps.MapMessage)mesg.obj);
                break;
            case 28:
                CameraPacket camera = (CameraPacket) mesg.obj;
                try {
                    Gps.MapMessage map_mesg = Gps.MapMessage.parseFrom(camera.payload);
                    handleMapMessage(map_mesg);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                CameraPacket packet = (CameraPacket)mesg.obj;
                handleUpdate(packet);
                break;
            default:
                super.dispatchMessage(mesg);
                break;
        }
    }

    /**
     * measureMode selects what a picked object is used for. The delete action tells the team
     * first and then removes the local overlays and marker.
     */
    @Override
    public void removeObject(MapObject object) {
        Marker marker;
        if(object == null) {  // nothing selected - ignore menu request
            showMessage("Nothing Selected");
            return;
        }
        switch(measureMode) {
            case 1:   // edit
                marker = object.getMarker();
                marker.getPosition();
                handleObjectEdit(object);
                break;
            case 2:   // delete
                // The team is told about the delete before the local drawing is removed. Unlike
                // removeFromMap, this branch uses the overlay and marker without null checks, so
                // it expects an object that is currently drawn.
                sendObjectMessage(object, 3);
                switch(object.getType()) {
                    case 3:
                        Circle circle = ((CircleObject)object).getCircle();
                        circle.remove();
                        break;
                    case 2: case 4: case 5: case 6:
                        Polyline pline = ((PolylineObject)object).getPolyline();
                        pline.remove();
                        break;
                }
                marker = object.getMarker();
                getMarkerObjects().remove(marker);
                marker.remove();
                if(listFragment != null) listFragment.refresh();
                break;
            case 3:   // measure from this object, then pick the target
                firstObject = object;
                // The second pick dialog opens 100 ms later on the handler, not inside this
                // callback.
                handler.postDelayed(new Runnable() {
                    public void run() {showMeasureDialog(4);}
                }, 100);
                break;
            case 4:   // measure to this object
                // Measuring needs both picks: firstObject from mode 3 and this one.
                secondObject = object;
                showDistance();
                break;
        }
    }

    @Override
    public void handleMapsButton(View v) {  // toggle map button on other buttons
        switch(v.getId()) {
            case R.id.btn_map_circle:
                if(getDrawingState() == 0) {
                    setDrawingState(R.id.btn_map_circle);
                }
                else if(getDrawingState() == R.id.btn_map_circle) {
                    setDrawingState(0);
                    removeFromMap(selectedObject);
                    selectedObject = null;
                }
                break;
            case R.id.btn_map_line:
                if(getDrawingState() == 0) {
                    setDrawingState(R.id.btn_map_line);
                }
                else if(getDrawingState() == R.id.btn_map_line) {
                    setDrawingState(0);
                    removeFromMap(selectedObject);
                    selectedObject = null;
                }
                break;
            case R.id.btn_map_path:   // begin drawing new path
                if(getDrawingState() == 0) {
                    setDrawingState(R.id.btn_map_path);
                }
                else if(getDrawingState() == R.id.btn_map_path) {
                    setDrawingState(0);
                    removeFromMap(selectedObject);
                    selectedObject = null;
                }
                break;
            case R.id.btn_map_pin:
                if(getDrawingState() == 0) {
                    setDrawingState(R.id.btn_map_pin);
                }
                else if(getDrawingState() == R.id.btn_map_pin) {
                    setDrawingState(0);
                    removeFromMap(selectedObject);
                    selectedObject = null;
                }
                break;
            case R.id.btn_map_polygon:
                if(getDrawingState() == 0) {
                    setDrawingState(R.id.btn_map_polygon);
                }
                else if(getDrawingState() == R.id.btn_map_polygon) {
                    finishPolygon();
                }
                break;
            case R.id.btn_map_rectangle:
                if(getDrawingState() == 0) {
                    setDrawingState(R.id.btn_map_rectangle);
                }
                else if(getDrawingState() == R.id.btn_map_rectangle) {
                    setDrawingState(0);
                    removeFromMap(selectedObject);
                    selectedObject = null;
                }
                break;
            default:
                super.handleMapsButton(v);
                break;
        }
    }

    @Override
    public void setMapListener(Network2 net) {
        refreshMap();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    mapAssets = data.getIntArrayExtra("assets");
                    saveMapPrefs();  // persist settings to SharedPrefs
                    refreshMap();  // clear and redraw map assets
                }
                break;
            case 2:
                if(resultCode == RESULT_OK) {
                    selectedAssetIds = data.getIntArrayExtra("assets");
                    if(selectedAssetIds.length != 0) openAsset(selectedAssetIds[0]);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.rios_esri_map);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and it is found by its tag.
        if(savedState == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
            fragTran.add(R.id.map_container, mapFragment, "GoogleMap");
            fragTran.commit();
        }
        else mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentByTag("GoogleMap");
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gmap) {
                googleMap = gmap;
                setupMap();
            }
        });
        Intent intent = getIntent();
        // The launch extras must be present. They are read for groupID (-1 means no
        // collaboration), assetOfInterest and getTracks.
        Bundle bundle = intent.getExtras();
        session = RiosSiteClient.getInstance();
        siteService = session;  // the panels setupViews adds read it before onResume sets it
        loadMapPrefs();
        groupId = bundle.getInt("groupID", -1);
        currentNet = findSelectedObject();
        // Starts empty; local drawing or a get-all reply fills it.
        markerObjects = new HashMap<Marker, MapObject>();
        selectedPortId = bundle.getInt("assetOfInterest", -1);
        wantTracks = bundle.getBoolean("getTracks");
        boolean collab = groupId != -1;  // running in collaboration mode
        setupViews(collab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.map_view_menu,menu);
        // handle visible of individual items
        MenuItem mnui = menu.findItem(R.id.mnui_mapview_selectmap);  // always visible
        mnui.setVisible(true);  // dynamically show only the menu items needed for this context
        if(groupId != -1) {
            mnui = menu.findItem(R.id.mnui_mapview_deleteobj);
            mnui.setVisible(true);
            mnui = menu.findItem(R.id.mnui_mapview_editobj);
            mnui.setVisible(true);
            mnui = menu.findItem(R.id.mnui_mapview_marker); // don't want this for Collaboration
            mnui.setVisible(false);
            mnui = menu.findItem(R.id.mnui_mapview_mylocation); // don't want this for Collaboration
            mnui.setVisible(false);
            mnui = menu.findItem(R.id.mnui_mapview_assets); // can't change assets in a collaboration mission
            mnui.setVisible(false);
        }
        mnui = menu.findItem(R.id.mnui_mapview_autozoom);  // always visible
        mnui.setVisible(true);
        mnui.setChecked(this.autoZoom);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Location location;
        switch(item.getItemId()) {
            case R.id.mnui_mapview_mylocation:
                // getMyLocation returns null while no location fix is known, and the status line
                // then reports it.
                location = googleMap.getMyLocation();
                if(location != null) zoomToLocation(location.getLatitude(), location.getLongitude());
                else showStatus("Location Unknown");
                break;
            case R.id.mnui_mapview_selectmap:
                showChoiceDialog("Choose Map", 1, mapTypeNames, mapType);
                break;
            case R.id.mnui_mapview_assets:
                Intent intent = new Intent(this, ChooseAssetsActivity.class);
                // The chooser gets the site id and the currently tracked port ids; its result
                // comes back in onActivityResult with request code 1.
                intent.putExtra("siteId", session.getSiteId());
                intent.putExtra("title", "Pick Assets to Locate");
                intent.putExtra("request_code", 1);
                intent.putExtra("selected_ports", session.getSitePortIds());
                startActivityForResult(intent, 1);
                break;
            case R.id.mnui_mapview_marker:
                // The new pin starts at 0,0 and becomes selectedObject. Its real position comes
                // from the latitude and longitude typed in the editor and is applied in
                // onObjectEdited.
                showEditorDialog(21, -1,
                        selectedObject =
                                new PinObject("New Pin", "", new LatLng(0.0,0.0), drawColor));
                break;
            case R.id.mnui_mapview_autozoom:    // toggle, persist in SharedPrefs
                // Flips autoZoom and sets the check mark to the new value in one step.
                item.setChecked(autoZoom = !autoZoom);
                saveMapPrefs();
                break;
            case R.id.mnui_mapview_deleteobj:
                // Deleting and editing start a pick dialog only when there are drawn objects to
                // pick.
                if(getMarkerObjects().size() > 0) showMeasureDialog(2);
                break;
            case R.id.mnui_mapview_editobj:
                if(getMarkerObjects().size() > 0) showMeasureDialog(1);
                break;
            case R.id.mnui_mapview_route:
                ArrayList<Port> assets = getPorts();
                if(assets.size() > 0) {
                    String [] assetNames = new String[assets.size()];
                    for(int i=0; i<assets.size(); i++) {
                        Port port = assets.get(i);
                        assetNames[i] = port.getLabel();
                    }
                    // -1 preselects no item; the chosen index comes back through onChoiceSelected
                    // as titleID 2.
                    showChoiceDialog("Zoom To:", 2, assetNames, -1);
                }
                else showMessage("Use [Track Assets] function to enable locating assets");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {  //  Called when another activity is taking focus.
        super.onPause();
    }

    @Override
    protected ConnectionController getRiosSession() {
        // Both controllers are process-wide singletons obtained through getInstance.
        return ConnectionController.getInstance();
    }

    @Override
    protected RiosSiteClient getSiteController() {
        return RiosSiteClient.getInstance();
    }

    /**
     * The first line names the map type through mapTypeNames, which needs mapType between 0 and 4,
     * and shows whether GPS reporting is on. The second line names the team net or says asset-only
     * mode.
     */
    protected void updateSubtitle() {
        boolean tracking = LocationReporter.isGpsEnabled(this);
        setCaptionLine1(String.format("Map: %s [GPS: %s]", mapTypeNames[mapType], tracking ? "On" : "Off"));
        if(currentNet != null)
            setCaptionLine2(String.format("Team: %s", currentNet.getName()));
        else setCaptionLine2("Asset View Mode");
    }

    /**
     * Uses the same popup reuse as showAssetInfo, for drawn objects. When the view has a drive
     * button, a click starts a navigation intent to the object's position, limited to the maps app
     * package.
     */
    protected void showObjectInfo(MapObject obj, Point point) {
        View popupView = infoWindowFactory.createPinView(obj, this);
        popupView.setBackgroundColor(Color.WHITE);
        int popupWidth = dpToPx(260);
        int popupHeight = dpToPx(100);
        if(objectPopup == null) objectPopup = new PopupWindow(popupView, popupWidth, popupHeight, false);
        else objectPopup.setContentView(popupView);
        Button driveButton = (Button) popupView.findViewById(R.id.btn_nav_drive);
        if(driveButton != null) {
            // The object travels on the button tag, so the listener reads the target from the
            // clicked view.
            driveButton.setTag(obj);
            driveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start Google Maps navigation to the object's position
                    MapObject target = (MapObject) v.getTag();
                    // Locale.US keeps the decimal separator a period, and %f gives six decimals,
                    // e.g. q=10.500000,20.250000.
                    Uri uri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f",
                            target.getPosition().latitude, target.getPosition().longitude));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            });
        }
        ((RelativeLayout) popupView.findViewById(R.id.rl_pin_layout)).setBackgroundResource(R.drawable.blueroundrect);
        objectPopup.showAtLocation(mapFragment.getView(), Gravity.NO_GRAVITY, point.x, point.y);
    }

    // replace an existing object with the modified copy received from the team
    protected void applyObjectChange(Gps.MapObject obj) {
        // Rebuilds the object from the message. Only when an object with the same id is already
        // drawn is the old drawing removed and the new one added unselected. Unknown ids are
        // ignored rather than created.
        Map.Entry<Marker, MapObject> entry;
        switch(obj.getObjType()) {
            case 1:
                PinObject pin = new PinObject(obj.getMapPin());
                entry = findEntryById(pin.getId());
                if(entry != null) {
                    removeFromMap(entry.getValue());
                    addPin(pin);
                }
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                PolylineObject path = new PolylineObject(obj.getMapPath(), obj.getObjType());
                entry = findEntryById(path.getId());
                if(entry != null) {
                    removeFromMap(entry.getValue());
                    addPathObject(path, false);
                }
                break;
            case 3:
                CircleObject circle = new CircleObject(obj.getMapCircle());
                entry = findEntryById(circle.getId());
                if(entry != null) {
                    removeFromMap(entry.getValue());
                    addCircleObject(circle, false);
                }
                break;
            default:
                break;
        }
    }

    protected void zoomToLocation(double latitude, double longitude) {
        // A position of exactly 0,0 counts as no position. Otherwise the camera animates to zoom
        // level 15, or the call is only logged when the map is not ready.
        if(latitude == 0.0 && longitude == 0.0) return;  // no valid position
        if(googleMap != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15.0f);
            googleMap.animateCamera(cu);
        }
        else AppLog.error("RIOSMapActivity", "Map Not ready, not zooming. ");
    }

    @Override
    protected void showEditorDialog(int requestCode, int options, MapObject obj) {
        DialogFragment dialog;
        LatLng pos;
        switch(obj.getType()) {
            case 1:
                PinObject pin = (PinObject) obj;
                pos = pin.getPosition();
                dialog = MapObjectEditDialog.newInstance(this, requestCode, options, pin.getName(), pin.getDescription(),
                        Double.toString(pos.latitude), Double.toString(pos.longitude), null);
                break;
            case 3:
                CircleObject circle = (CircleObject) obj;
                pos = circle.getPosition();
                dialog = MapObjectEditDialog.newInstance(this, requestCode, options, circle.getName(), circle.getDescription(),
                        Double.toString(pos.latitude), Double.toString(pos.longitude), Integer.toString(circle.getRadius()));
                break;
            default:
                dialog = null;
                break;
        }
        FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("MapObjectEditorDialog");
        if(prev != null) fragTran.remove(prev);
        fragTran.addToBackStack(null);
        dialog.show(fragTran, "MapObjectEditorDialog");
    }

    @Override
    public void onResume() {  //  Called when the Activity becomes visible.
        super.onResume();
        session = RiosSiteClient.getInstance();
        if(session == null) return;       // app not initialized
        loadMapAsync();
        mapObjects = session.getNets();
        if(currentNet == null) {
            if (selectedPortId != -1) {
                Port port = TalkGroupRegistry.findPort(selectedPortId);
                int [] assetKeys;
                if(port != null) {
                    assetKeys = new int[1];
                    assetKeys[0] = selectedPortId;
                    session.setGpsTracked(assetKeys);
                    if(googleMap != null) googleMap.clear();
                    showMessage(String.format(Locale.US, "Tracking Asset: %s ", port.toString()));
                    // lastMapMessage is set when the tracks reply arrives, so tracks are requested
                    // at most once per activity instance.
                    if (wantTracks && lastMapMessage == null) {
                        requestTracks(selectedPortId);
                    }
                } else {
                    // An asset id that cannot be found is dropped, so later updates zoom to the
                    // whole selection instead.
                    selectedPortId = -1;
                    showMessage("Selected Asset cannot be located");
                }
            }
        }
        else requestAllMapObjects();
        refreshMap();
        zoomToSelection();
        this.updateSubtitle();
    }

    @Override
    public void onDualTextCancelled(int editorType, int missionID) {
        switch(editorType) {
            case 22:
                if(missionID == -1) removeFromMap(selectedObject);
                break;
            case 25:
                if(missionID == -1) removeFromMap(selectedObject);
                break;
            case 27:
                return;
        }
        selectedObject = null;
        this.setDrawingState(0);
    }

    @Override
    public void onObjectEdited(int requestCode, int cancelled, String name, String desc,
                               String latitude, String longitude, String radius) {
        if(selectedObject != null) {
            selectedObject.setName(name);
            selectedObject.setDescription(desc);
        }
        double latd, lngd;
        int radi;
        boolean parsed = true;
        try {
            latd = Double.parseDouble(latitude);
            lngd = Double.parseDouble(longitude);
            // The radius must be an integer: "250" parses to 250, while "12.5" throws
            // NumberFormatException and the whole edit counts as invalid.
            if(radius != null) radi = Integer.parseInt(radius);
            else radi = 0;
        } catch (Exception exc) {
            latd = 0.0D;
            lngd = 0.0D;
            radi = 0;
            parsed = false;
            AppLog.error("RIOSMapActivity", "Invalid Lat/Long values entered.");
        }
        if(!parsed) {
            showMessage("Invalid Lat/Lng Values Entered!");
            onObjectEditCancelled(requestCode, cancelled);  // process same as escape key
            return;
        }
        LatLng pos = new LatLng(latd, lngd);
        switch(requestCode) {
            case 21: // pin editor
                selectedObject.setPosition(pos);
                // A new pin gets its first marker here; an edited pin is removed and redrawn so
                // its marker shows the new position.
                if (cancelled == -1) addPin((PinObject)selectedObject);
                else {
                    removeFromMap(selectedObject);
                    // redrawObject returns the new marker, which becomes the object's key.
                    getMarkerObjects().put(redrawObject(selectedObject), selectedObject);
                }
                break;
            case 23: // circle editor
                selectedObject.setPosition(pos);
                ((CircleObject) selectedObject).setRadius(radi);
                // A new circle is already on the map from the tap, so its entry is renamed, it is
                // redrawn with the edited values and its anchor marker hidden.
                if (cancelled == -1) {
                    MapObject obj = (CircleObject) getMarkerObjects().get(selectedObject.getMarker());
                    obj.setName(name);
                    obj.setDescription(desc);
                    removeFromMap(selectedObject);
                    getMarkerObjects().put(redrawObject(selectedObject), selectedObject);
                    selectedObject.getMarker().setVisible(false); // make marker invisible
                    setDrawingState(0);
                } else {
                    removeFromMap(selectedObject);
                    getMarkerObjects().put(redrawObject(selectedObject), selectedObject);
                }
                break;
            default:
                break;
        }
        if(groupId != -1) {
            if(cancelled == -1) sendObjectMessage(selectedObject, 1);   // create
            else sendObjectMessage(selectedObject, 2);   // modify
        }
        if(listFragment != null) listFragment.refresh();
        selectedObject = null; // one at a time
        setDrawingState(0);
    }

    // request map objects from Master when Collaboration Started
    @Override
    public void requestAllMapObjects() {
        // Only the net id and op type are set. handleMapMessage treats op 4 (get all) as a full
        // replacement of the drawn objects.
        Gps.MapMessage.Builder mesgBuilder = Gps.MapMessage.newBuilder();
        mesgBuilder.setMapNetId((int)groupId);
        mesgBuilder.setOpType(Gps.MapOperationType.OP_GET_ALL);
        Gps.MapMessage mesg = mesgBuilder.build();
        byte [] raw = mesg.toByteArray();
        // sends message thru current site being collaborated with
        getCurrentSite().sendPbApi(RiosSiteClient.API_MAP, raw);
    }

    /**
     * Builds the local object for the received type and draws it unselected, logging its id both
     * as UUID text and in hex. Paths with no points are skipped.
     */
    protected void addObject(Gps.MapObject obj) {
        switch(obj.getObjType()) {
            case 1:
                PinObject pin = new PinObject(obj.getMapPin());
                AppLog.info("MAPCOLLAB", "Added Object: " + pin.getId().toString() + ": " + Utils.uuidToHex(pin.getId()));
                addPin(pin);
                break;
            case 3:
                CircleObject circle = new CircleObject(obj.getMapCircle());
                AppLog.info("MAPCOLLAB", "Added Object: " + circle.getId().toString() + ": " + Utils.uuidToHex(circle.getId()));
                addCircleObject(circle, false);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                if(obj.getMapPath().getPathList().size() > 0) {
                    PolylineObject path = new PolylineObject(obj.getMapPath(), obj.getObjType());
                    AppLog.info("MAPCOLLAB", "Added Object: " + path.getId().toString() + ": " + Utils.uuidToHex(path.getId()));
                    addPathObject(path, false);
                }
                break;
        }
    }

    /**
     * Redraws every object and re-keys the map with the markers that come back. Objects whose
     * redraw returns null are dropped. The new keys go into a separate map because changing the
     * map being iterated would throw ConcurrentModificationException.
     */
    protected void rebuildMarkerMap() {   // markers change when objects are redrawn
        HashMap<Marker, MapObject> mobjs = new HashMap<Marker, MapObject>(getMarkerObjects().size());
        Marker marker;
        for(Map.Entry<Marker, MapObject> entry : getMarkerObjects().entrySet()) {
            marker = redrawObject(entry.getValue());
            if(marker != null) mobjs.put(marker, entry.getValue());
        }
        getMarkerObjects().clear();            // empty old marker-object map
        getMarkerObjects().putAll(mobjs);      // replace with the new markers
    }

    @Override
    public void onObjectEditCancelled(int reqCode, int cancelled) {
        // Only a cancelled new circle (request 23, cancelled -1) is removed, since it was drawn at
        // tap time. A new pin was never drawn, and existing objects keep their drawing.
        if(reqCode == 23) {
            if(cancelled == -1) removeFromMap(selectedObject);
        }
        selectedObject = null;
        setDrawingState(0);
    }

    /**
     * The packet's offset field carries the asset id, and packets for ports not in getPorts() are
     * ignored. Subtype 5 redraws. Subtype 8 redraws once for each location whose source is
     * tracked, so a packet with three such locations redraws three times. Subtype 9 redraws once
     * its payload parses.
     */
    protected void handleUpdate(CameraPacket update) {
        // update payload is CameraPacket - use to determine which assets are sending gps data.
        int assetID = update.offset;
        Port port = TalkGroupRegistry.findPort(assetID);
        ArrayList<Port> assets = getPorts();
        if(!assets.contains(port)) return;     // not one we are tracking
        int subtype = update.getSubType();
        switch(subtype) {
            case 5:
                if(assets.contains(port)) refreshMap();
                break;
            case 8:     // multiple location records
                try {
                    Gps.PduMultiLocationUpdate multiloc = Gps.PduMultiLocationUpdate.parseFrom(update.payload);
                    for(int i=0; i<multiloc.getLocationsCount(); i++) {
                        Gps.Location gpsloc = multiloc.getLocationsList().get(i);
                        port = TalkGroupRegistry.findPort(gpsloc.getSourceAssetID());
                        if(port != null && assets.contains(port)) refreshMap();
                    }
                } catch (InvalidProtocolBufferException e) {
                    AppLog.error("RIOSMapActivity", "cannot parse multi GPS location data");
                    e.printStackTrace();
                }
                break;
            case 9:     // single location record
                try {
                    Gps.Location.parseFrom(update.payload);
                    refreshMap();
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
        }
        // When one asset is singled out, only updates for it move the camera; otherwise the camera
        // is fitted to the whole selection.
        if(selectedPortId != -1) {
            if(assetID == selectedPortId) openAsset(selectedPortId);
        }
        else {
            zoomToSelection();
        }
    }

    /**
     * Puts the asset id in the net id field of the tracks request; handleMapMessage handles the
     * reply as op 6.
     */
    protected void requestTracks(int assetID) {
        Gps.MapMessage.Builder mesgBuilder = Gps.MapMessage.newBuilder();
        mesgBuilder.setOpType(Gps.MapOperationType.OP_GET_TRACKS);
        mesgBuilder.setMapNetId(assetID); // single asset
        byte [] amf = mesgBuilder.build().toByteArray();
        getCurrentSite().sendPbApi(RiosSiteClient.API_MAP, amf);
    }

    protected void applyMapType(int type) {
        // Nonzero types go straight to setMapType. Type 0 adds the custom tile overlay and sets
        // MAP_TYPE_NONE so only those tiles show. Each call for type 0 adds another overlay;
        // refreshMap and the get-all handler clear the map before calling.
        if(type != 0) googleMap.setMapType(type);
        else {
            TileOverlayOptions options = new TileOverlayOptions()
                    .tileProvider(tileProvider);
            googleMap.addTileOverlay(options);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }

    @Override
    public ArrayList<MapObject> getObjects() {
        Collection<MapObject> collection = getMarkerObjects().values();
        ArrayList<MapObject> objects = new ArrayList<>();
        objects.addAll(collection);
        return objects;
    }
}
