/*
 * An Android fragment that shows an ArcGIS map from a local tile cache found on external storage,
 * with a graphics layer on top for port markers and number labels. scanSdCardMaps fills mapEntries
 * and mapNames. selectMap and loadMapLayer then read an optional viewer.cfg zoom scale and replace
 * the map's layers with a new tiled layer plus graphics layer. Port positions go through
 * updatePointGraphic, which moves an existing marker and label or adds a new pair through
 * addPointGraphic, recording their ids in the host's asset object list. Status, zoom, tap and
 * touch events are passed on to the MapViewHost activity stored in onAttach, which the lifecycle
 * methods and listeners call into.
 */
package com.cyrevia.rioslite.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.TextSymbol;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.MapViewHost;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.map.MapObjectList;
import app.settings.FileUtils;
import app.settings.Network2;
import app.settings.Port;
import app.settings.PositionRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

public class EsriMapFragment extends BaseFragment {
    /**
     * Static counter raised by each constructor call and never lowered, so describe() shows how
     * many instances this process has created, not how many are alive.
     */
    static int instanceCount = 0;
    View rootView = null;
    MapView mapView = null;
    MapViewHost activity = null;
    MapOnTouchListener mapTouchListener;
    GraphicsLayer graphicsLayer = null;
    /**
     * Set true by loadMapLayer once a graphics layer is installed; single taps are dropped while
     * it is false.
     */
    boolean layerReady = false;
    /**
     * Set by the status listener when the map reports INITIALIZED; read through isMapInitialized.
     */
    boolean mapInitialized = false;

    /**
     * Parallel to mapEntries: index i names the entry at index i, as built in scanSdCardMaps.
     */
    String[] mapNames;

    /**
     * Overwritten by scanSdCardMaps with the platform's external storage directory before any
     * scan.
     */
    private String sdcardPath = "/mnt/sdcard";
    private String extSdPath = "/mnt/sdcard-ext";
    private String extSdCardPath = "/mnt/extSdCard/";

    /**
     * Maps found by the last scan, indexed by selectMap and loadMapLayer; currentIndex stays -1
     * until a valid selection is made.
     */
    ArrayList<FileUtils.ReportInfo> mapEntries = new ArrayList<>(5);
    int currentIndex = -1;

    private ArcGISLocalTiledLayer tiledLayer = null;
    /**
     * -1 means no scale was configured, and centerMapOn then falls back to 500; readLayerConfig
     * sets it from the map's viewer.cfg.
     */
    private int zoomScale = -1;


    public EsriMapFragment() {
        super();

        AppLog.info("FRAG", "Construct EsriMapFragment() : " + describe());
        instanceCount++;
    }

    /**
     * Logs the label, then either the envelope's min and max corners or a not-available line when
     * the envelope is null.
     */
    private void logEnvelope(String info, Envelope box){
        AppLog.info("ArcGIS", info);
        if(box == null){
            AppLog.info("ArcGIS", "Boundry Not Available.");
            return;
        }

        AppLog.info(
                "ArcGIS",
                String.format(
                        Locale.US,
                        "Boundry:[%f,%f]-[%f, %f]",
                        box.getXMin(), box.getYMin(),
                        box.getXMax(), box.getYMax()
                )
        );
    }
    /**
     * Logs every vertex of the polygon on one line as "P0(x, y) P1(x, y) ...", or a not-available
     * line when it is null.
     */
    private void logPolygon(String info, Polygon poly){
        AppLog.info("ArcGIS", info);
        if(poly == null){
            AppLog.info("ArcGIS", "Extent Not Available.");
            return;
        }
        StringBuilder builder = new StringBuilder();
        Point p;
        for(int i=0; i<poly.getPointCount(); i++){
            p = poly.getPoint(i);
            builder.append(
                    String.format(
                            Locale.US,
                            "P%d(%f, %f) ",
                            i,
                            p.getX(),
                            p.getY()
                    )
            );
        }
        AppLog.info("ArcGIS", builder.toString());
    }
    @SuppressLint("DefaultLocale")
    private String describe(){
        return String.format("%s (%d) ", EsriMapFragment.class.getName(), instanceCount);
    }

    @Override
    public void refresh() {
        return;
    }

    /**
     * Builds a marker and a text label at the port's position for sourceName and adds both to the
     * graphics layer. The selected port gets a green diamond with "+"; a port of scale 3 gets the
     * camera picture and its id; any other port gets a blue circle and its id. Returns true only
     * when the marker was added, and false with no map view, no position or no graphics layer.
     */
    protected boolean addPointGraphic(Port port, String sourceName){
        if (mapView == null) {
            return false;
        }
        Graphic g = null;
        Graphic label = null;
        Point plot;
        String text;

        PositionRecord p = port.getDataFor(sourceName);

        if (p != null){
            // A position whose longitude equals its latitude is rejected, which also covers a 0,0
            // position.
            if(p.longitude == p.latitude){
                return false;
            }

            // Point takes x first, so longitude is x and latitude is y.
            plot = new Point(p.longitude, p.latitude);
            AppLog.info("ESRI", String.format(Locale.US, "aLon: %f Lat: %f", plot.getX(), plot.getY()));

            if(port.portId == Port.selectedPortId){
                SimpleMarkerSymbol sms = new SimpleMarkerSymbol(Color.GREEN, 25, SimpleMarkerSymbol.STYLE.DIAMOND);
                g = new Graphic(plot, sms);
                label =  new Graphic(plot, new TextSymbol(12, "+", 0xFF00FF33));
            }else if(port.getScale() == 3){
                // Only the low 16 bits of portId are shown, in decimal; for example portId
                // 0x00010005 (65541) is labelled "5".
                text = String.format(Locale.US, "%d", (port.portId & 0xFFFF));
                Drawable cameraImage = getResources().getDrawable(R.drawable.ic_map_camera);

                g = new Graphic(plot, new PictureMarkerSymbol(cameraImage));
                label = new Graphic(plot, new TextSymbol(10, text, 0xFF00FF33));

            }else{
                text = String.format(Locale.US, "%d", (port.portId & 0xFFFF));
                SimpleMarkerSymbol sms = new SimpleMarkerSymbol(Color.BLUE, 25, SimpleMarkerSymbol.STYLE.CIRCLE);
                g = new Graphic(plot, sms);
                label = new Graphic(plot, new TextSymbol(10, text, 0xFF00FF33));
            }

            if(getGraphicsLayer() == null){
                return false;
            }

            // Marker and label get separate ids; the entry keeps the marker id in id and the label
            // id in order, which updatePointGraphic reads back to move both.
            int gid = getGraphicsLayer().addGraphic(g);
            int lid = getGraphicsLayer().addGraphic(label);

            if(gid != -1) {
                MapObjectList.MapObjectEntry entry = new MapObjectList.MapObjectEntry();
                entry.id = gid;
                entry.order = lid;
                entry.name = sourceName;
                entry.port = port;

                activity.getAssetObjects().add(entry);
            }else{
                // When the marker could not be added, the label is removed too, so no label stays
                // on the map without an entry tracking it.
                if(lid != -1){
                    getGraphicsLayer().removeGraphic(lid);
                }
            }
            return gid != -1;
        }
        return false;
    }

    protected void loadMapLayer(int id) {
        if (mapView == null) {
            return;
        }

        // id must be a valid index; selectMap checks the range, while a direct call with a bad id
        // throws IndexOutOfBoundsException.
        FileUtils.ReportInfo info = mapEntries.get(id);

        String path = String.format(Locale.US, "file://%s", info.absolutePath);
        readLayerConfig(path);
        if (mapView.getLayers().length > 0) {
            mapView.removeAll();
        }

        graphicsLayer = new GraphicsLayer();
        tiledLayer = new ArcGISLocalTiledLayer(path);

        // The graphics layer is added after the tiles so markers draw above them.
        mapView.addLayer(tiledLayer);
        mapView.addLayer(graphicsLayer);

        layerReady = true;

        AppLog.info("ArcGIS", "createMapLayer()");
        // Logs each sublayer's name, scale range and visibility.
        ArcGISLayerInfo[] infos = tiledLayer.getLayers().toArray(new ArcGISLayerInfo[0]);
        ArcGISLayerInfo layers;
        for(int i = 0; i<infos.length; i++){
            layers = infos[i];

            AppLog.info(
                    "ArcGIS",
                    String.format(
                            Locale.US,
                            "Layer Name: %s minScale: %f maxScale: %f Visible:%s",
                            layers.getName(),
                            layers.getMinScale(),
                            layers.getMaxScale(),
                            layers.isVisible() ? "Yes" : "No"
                    )
            );
        }
    }

    /**
     * Installs the library's MapOnTouchListener for normal map gestures, replacing the listener
     * set by enableDebugTouch; does nothing before the view exists.
     */
    public void enableMapTouch() {
        if (null == mapView) {
            return;
        }
        mapView.setOnTouchListener(mapTouchListener);
    }

    public String[] getMapNames() {
        return mapNames;
    }

    public GraphicsLayer getGraphicsLayer() {
        return graphicsLayer;
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.info("FRAG", "onAttach: " + describe());
        // The cast throws ClassCastException if the host does not implement MapViewHost; every
        // later callback goes through this field.
        this.activity = (MapViewHost) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("FRAG", "onCreate: " + describe());
        // Needed so onOptionsItemSelected receives the my-location item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("FRAG", "onCreateView: " + describe());
        try {
            rootView = inflater.inflate(R.layout.frag_esri_map, container, false);
            mapView = (MapView) rootView.findViewById(R.id.esri_map);
            mapTouchListener = new MapOnTouchListener(getActivity(), mapView);

            // mapView is already assigned here, so the host can call back into this fragment while
            // handling the notice.
            activity.onMapCreated();

            mapView.setOnStatusChangedListener(new OnStatusChangedListener() {

                @Override
                public void onStatusChanged(Object source, STATUS status) {
                    // The flag is set before the status is passed on, so the host already sees
                    // isMapInitialized true while handling INITIALIZED.
                    if(status == OnStatusChangedListener.STATUS.INITIALIZED){
                        mapInitialized = true;
                    }

                    activity.onStatusChanged(source, status);
                }
            });

            mapView.setOnZoomListener(zoomListener);
            mapView.setOnSingleTapListener(new OnSingleTapListener() {
                @Override
                public void onSingleTap(float x, float y) {
                    // Taps before any map layer has been loaded are ignored.
                    if(graphicsLayer == null || !layerReady){
                        return;
                    }

                    activity.onSingleTap(x , y);
                }
            });
        } catch (Exception e) {
            // On any failure while inflating or wiring listeners, a blank TextView is shown
            // instead, and the exception is recorded and queued reports are sent at once; later
            // methods check mapView for null.
            rootView = new TextView(getActivity());
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().sendUnsentReports();
        }
        return rootView;
    }

    /**
     * Passes the focus point and scale of each zoom to the host, both before and after the zoom.
     */
    OnZoomListener zoomListener = new OnZoomListener() {
        @Override
        public void postAction(float x, float y, double scale) {
            activity.onZoomPostAction(x, y, scale);
        }

        @Override
        public void preAction(float x, float y, double scale) {
            activity.onZoomPreAction(x, y, scale);
        }
    };

    @Override
    public void onDestroy() {
        AppLog.info("FRAG", "onDestroy: " + describe());
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        AppLog.info("FRAG", "onDetach: " + describe());
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Moves or adds the "_BASE" marker of the logon port and centres on the port's base data,
        // or shows a toast when no usable position exists. The item is consumed even when there is
        // no logon port.
        if (id == R.id.mnui_mapview_mylocation) {
            Port p = RiosSiteClient.logonPort;
            if (null != p) {
                if (updatePointGraphic(p, "_BASE")) {
                    centerMapOn(new Point ( p.getBaseData().longitude, p.getBaseData().latitude));
                }else{
                    showToast("My GPS Position Unknown");
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        AppLog.info("FRAG", "onPause: " + describe());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host supplies the saved map index, with -1 meaning none; an out-of-range value is
        // ignored by selectMap.
        int currentMap = activity.loadMapIndex();

        AppLog.info("FRAG", "onResume: " + describe());
        // Selection needs an earlier scanSdCardMaps; with no entries, no layer is loaded.
        if(mapEntries.size() > 0){
            if(currentMap != -1){
                selectMap(currentMap);
            }else{
                selectMap(0);
            }
        }

        // Without a team, points are refreshed and tracked assets shown; with a team, all map
        // objects are requested from the host before the refresh.
        if(activity.getTeam() == null){
            activity.refreshAssetPoints();
            activity.showTrackedAssets();
        }else{
            activity.requestAllMapObjects();
            activity.refreshAssetPoints();
        }

        if(mapView != null) {
            mapView.unpause();
        }
    }

    @Override
    public void onStart() {
        AppLog.info("FRAG", "onStart: " + describe());
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.info("FRAG", "onStop: " + describe());
        super.onStop();
    }

    /**
     * Logs the extents and builds multi-line text with the corners of the visible extent, the
     * boundary, the layer count and the current, min and max resolution, plus the tile level and
     * visibility when a tiled layer exists. Returns "NoMap" without a view and a fallback text
     * when no map is selected or an extent is null.
     */
    public String getMapInfo(){
        if(mapView == null){
            return "NoMap";
        }

        if(currentIndex != -1){
            logPolygon("MapView", mapView.getExtent());
            logPolygon("localMap", tiledLayer.getExtent());
            logPolygon("graphics", getGraphicsLayer().getExtent());

            logEnvelope("MapView", mapView.getMapBoundaryExtent());

            MultiPath extent = mapView.getExtent();
            Layer[] layers = mapView.getLayers();
            mapView.getSpatialReference();
            double resolution = mapView.getResolution();
            double minRes = mapView.getMinResolution();
            double maxRes = mapView.getMaxResolution();

            Envelope boundry = mapView.getMapBoundaryExtent();
            if(extent == null || boundry == null){
                return "Map Info Not Avilable";
            }
            Point p;
            StringBuilder builder = new StringBuilder();
            for(int i=0; i<extent.getPointCount(); i++){
                p = extent.getPoint(i);
                builder.append(
                        String.format(
                                Locale.US,
                                "P%d(%f, %f) ",
                                i,
                                p.getX(),
                                p.getY()
                        )
                );

                // Adds a line break after the second point, so four corners print two per line:
                // "P0 P1", then "P2 P3".
                if(i == 1){
                    builder.append("\n");
                }
            }
            String val;
            String box = String.format(
                    Locale.US,
                    "Boundry:[%f,%f]-[%f, %f]",
                    boundry.getXMin(), boundry.getYMin(),
                    boundry.getXMax(), boundry.getYMax()
            );
            if(tiledLayer != null){
                val = String.format(Locale.US,
                        "\nLevel:%d(%s)\nExtent:%s\nBoundry:%s\nLayers:%d\nRes:%f(%f/%f)",
                        tiledLayer.getCurrentLevel(),
                        tiledLayer.isVisible() ? "visible" :"NotVisible",
                        builder.toString(),
                        box,
                        layers.length,
                        resolution,
                        minRes,
                        maxRes
                );
            }else{
                val = String.format(Locale.US,

                        "\nExtent:%s\nBoundry:%s\nLayers:%d\nRes:%f(%f/%f)",
                        builder.toString(),
                        box,
                        layers.length,
                        resolution,
                        minRes,
                        maxRes
                );
            }

            return val;
        }else{
            return "Map Info Not Avilable";
        }
    }

    public MapView getMapView() {
        return mapView;
    }

    public boolean isMapInitialized() {
        return mapInitialized;
    }

    /**
     * Rebuilds mapEntries from the external storage root, skipping the listing when the root is
     * missing or unreadable, then fills mapNames in the same order. When nothing is found it
     * returns false and leaves mapNames from the last successful scan in place.
     */
    public boolean scanSdCardMaps(){
        sdcardPath =
                Environment.getExternalStorageDirectory().toString();

        mapEntries.clear();
        File sdcard = new File(sdcardPath);
        if(sdcard.exists() && sdcard.canRead()){
            FileUtils.listMapDirs(sdcardPath, mapEntries);
        }

        if(mapEntries.size() < 1){
            return false;
        }

        mapNames = new String[mapEntries.size()];

        for(int i=0; i<mapEntries.size(); i++){
            mapNames[i] = mapEntries.get(i).name;
        }

        if(mapNames != null){
            return true;
        }

        return false;
    }

    /**
     * Updates the graphic of every source of each port. When the host has a team, ports without
     * logging enabled are skipped; with no team, every port is drawn.
     */
    public void refreshPoints(ArrayList<Port> ports) {
        int i, j;
        Port port;

        Network2 center = activity.getTeam();
        for(i = 0; i< ports.size(); i++){
            port = ports.get(i);
            if((center != null) && (!port.isLogEnabled())){
                continue;
            }
            for(j = 0; j<port.getSources().size(); j++){
                updatePointGraphic(port, port.getSources().get(j).getName());
            }
        }
    }

    /**
     * Reads viewer.cfg in the map directory and sets zoomScale from each "zoom=N" line, so the
     * last such line wins; for example "zoom=2000" gives 2000. A missing file returns without
     * touching zoomScale, so the previous map's value stays in effect. Parse failures and read
     * errors reset it to -1.
     */
    protected void readLayerConfig(String path) {

        try {
            File dir = new File(new URI(path));
            File cfg = new File(dir, "viewer.cfg");
            if(!cfg.exists()){
                return;
            }
            FileInputStream in = new FileInputStream(cfg);

            int length = (int) cfg.length();

            // The buffer is sized to the whole file, which is read in one call.
            byte[] text = new byte[length];
            in.read(text, 0,length);
            String val = new String(text);

            AppLog.info(
                    "ArcGIS",
                    "MapConf" + val
            );
            // CRLF is turned into LF so that splitting on \n leaves no trailing \r, which would
            // make parseInt fail.
            val = val.replace("\r\n","\n");


            String[] lines = val.split("\\n");

            for(int i =0; i<lines.length; i++){
                val = lines[i];
                if(val.startsWith("zoom=")){
                    val = val.substring(5);
                    AppLog.info("ArcGIS", "Configure Zoom-Scale To: " + val);

                    try{
                        // A value that is not an integer, such as "zoom=abc", throws
                        // NumberFormatException, and zoomScale falls back to -1.
                        int scale = Integer.parseInt(val);
                        zoomScale = scale;
                        AppLog.info("ArcGIS", String.format(Locale.US, "Configured Zoom-Scale To: %d", scale));
                    }catch(Exception e){
                        zoomScale = -1;
                        AppLog.error("ArcGIS", "failed to parse Scale");
                    }
                }
            }
            in.close();
        } catch (URISyntaxException e) {
            zoomScale = -1;
            AppLog.error("ArcGIS", "URISyntaxException while reading layer configuration");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            zoomScale = -1;
            AppLog.error("ArcGIS", "FileNotFoundException while reading layer configuration");
            e.printStackTrace();
        } catch (IOException e) {
            zoomScale = -1;
            AppLog.error("ArcGIS", "IOException while reading layer configuration");
            e.printStackTrace();
        }
    }

    /**
     * Ignores an index outside mapEntries. Otherwise it stores the index, tells the host, then
     * loads that map's layers, so the host is told before the new layers exist.
     */
    public void selectMap(int itemTodo) {
        if((itemTodo > -1) && (itemTodo < mapEntries.size())) {
            currentIndex = itemTodo;
            activity.onMapSelected(currentIndex);
            loadMapLayer(currentIndex);
            return;
        }
    }

    /**
     * Logs the hash codes of the current activity and of the stored host, which match only when
     * the stored host is the current activity, then lets the host's onMapTouch decide whether the
     * event is consumed.
     */
    View.OnTouchListener debugTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AppLog.error("MAPDRAW",
                    String.format(
                            "Current Activity ID = %X | EsriHandler ID = %X ",
                            getActivity().hashCode(),
                            EsriMapFragment.this.activity.hashCode()
                    )
            );
            return activity.onMapTouch(v, event);
        }
    };
    public void enableDebugTouch() {
        if (null == mapView) {
            return;
        }
        mapView.setOnTouchListener(debugTouchListener);
    }

    /**
     * Moves the existing marker and label for this port id and source to the new position, or
     * creates them through addPointGraphic when no entry exists. Returns true if either graphic of
     * an existing pair was moved or a new marker was added. Past the position checks, the view is
     * always redrawn.
     */
    public boolean updatePointGraphic(Port p, String source) {
        if (mapView == null) {
            return false;
        }
        MapObjectList objs = activity.getAssetObjects();
        Graphic g = null;
        Graphic label = null;
        Point plot;
        boolean result = false;

        PositionRecord pos = p.getDataFor(source);

        // no position known for this source
        if(pos == null){
            return false;
        }
        // Same rejection as in addPointGraphic: longitude equal to latitude, 0,0 included.
        if(pos.longitude == pos.latitude){
            return false;
        }

        plot = new Point(pos.longitude, pos.latitude);

        MapObjectList.MapObjectEntry entry = objs.findByPortAndName(p.portId, source);
        if(entry != null){
            int id = entry.id;
            int lid = entry.order;
            // Each half of the pair is moved only when the layer returns a graphic for its stored
            // id; result turns true if either one moves.
            g = getGraphicsLayer().getGraphic(id);
            if(g != null){
                result = true;
                getGraphicsLayer().updateGraphic(id, plot);
            }

            label = getGraphicsLayer().getGraphic(lid);
            if(label != null){
                getGraphicsLayer().updateGraphic(lid, plot);
                result = true;
            }
        }else{
            result = addPointGraphic(p, source);
        }

        // postInvalidate queues the redraw and may be called off the UI thread.
        mapView.postInvalidate();
        return result;
    }

    /**
     * Zooms to the configured scale, or to 500 when none is set, then centres on the point with
     * animation.
     */
    public void centerMapOn(Point plot){
        if(mapView == null){
            return;
        }

        // A point with x or y exactly zero is treated as unknown and ignored; for example (0,
        // 51.5) leaves the map as it is.
        if((plot.getX() != 0) && (plot.getY() != 0)){
            if(zoomScale == -1){
                mapView.zoomToScale(plot, 500);
            }else{
                mapView.zoomToScale(plot, zoomScale);
            }

            mapView.centerAt(plot, true);
        }
    }
}
