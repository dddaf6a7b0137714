// Stand-in for Play services' GoogleMap (the real one is drawn by the Play services app, which no machine here has).
// It keeps the markers, circles and polylines the app adds and its camera, and hands them back; touches on its view
// become the marker-click, marker-drag and map-click calls of the listeners the app sets
// (a touch within MARKER_HIT_PX of a visible marker hits it; moving a draggable marker drags it). Screen points and
// LatLng convert through a plain Web Mercator Projection. No map image is drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    static final int MARKER_HIT_PX = 40;
    static final int TOUCH_SLOP_PX = 8;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;

    // the touch being followed
    private Marker touchedMarker;
    private float downX, downY;
    private boolean dragging;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(options);
    }

    /** Removes every marker, circle and polyline. */
    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        touchedMarker = null;
        dragging = false;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** No map image is drawn, so the type changes nothing here. */
    public void setMapType(int type) {
    }

    /** Moves the camera at once (there is no animation to run). */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
            return;
        }
        int w = view.getWidth() - 2 * update.padding, h = view.getHeight() - 2 * update.padding;
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
        double x0 = Projection.mercatorX(sw.longitude), x1 = Projection.mercatorX(ne.longitude);
        if (x1 < x0) x1 += 1.0;  // box across the 180th meridian
        double y0 = Projection.mercatorY(ne.latitude), y1 = Projection.mercatorY(sw.latitude);
        double spanX = Math.max(x1 - x0, 1e-12), spanY = Math.max(y1 - y0, 1e-12);
        double fit = Math.min(Math.max(w, 1) / (256.0 * spanX), Math.max(h, 1) / (256.0 * spanY));
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        double cx = (x0 + x1) / 2.0, cy = (y0 + y1) / 2.0;
        target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * cy)))), cx * 360.0 - 180.0);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.markerDragListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    /** The newest last-known fix of Android's LocationManager (GPS or network), or null when there is none. */
    public Location getMyLocation() {
        if (!myLocationEnabled) throw new IllegalStateException("MyLocation layer not enabled");
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** A touch on the map's view: a tap clicks a marker or the map, moving a draggable marker drags it. */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                touchedMarker = markerAt(downX, downY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedMarker != null && touchedMarker.isDraggable()
                        && (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > TOUCH_SLOP_PX)) {
                    touchedMarker.setPosition(pointToLatLng(event.getX(), event.getY()));
                    if (!dragging) {
                        dragging = true;
                        if (markerDragListener != null) markerDragListener.onMarkerDragStart(touchedMarker);
                    }
                    if (markerDragListener != null) markerDragListener.onMarkerDrag(touchedMarker);
                }
                return true;
            case MotionEvent.ACTION_UP:
                Marker marker = touchedMarker;
                touchedMarker = null;
                if (dragging) {
                    dragging = false;
                    marker.setPosition(pointToLatLng(event.getX(), event.getY()));
                    if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
                } else if (marker != null) {
                    boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                    if (!handled) target = marker.getPosition();  // the default: centre on the marker
                } else if (mapClickListener != null) {
                    mapClickListener.onMapClick(pointToLatLng(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedMarker = null;
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private LatLng pointToLatLng(float x, float y) {
        return getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }

    /** The visible marker nearest to (x, y) within MARKER_HIT_PX, the last added on a tie. */
    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        double best = MARKER_HIT_PX;
        for (Marker m : markers) {
            if (!m.isVisible()) continue;
            Point p = projection.toScreenLocation(m.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                hit = m;
            }
        }
        return hit;
    }
}
