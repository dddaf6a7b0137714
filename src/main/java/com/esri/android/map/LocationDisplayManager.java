package com.esri.android.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains GPS update, symbol and auto pan methods and properties which concern
 * how and when the {@link MapView} update the user's current position.
 */
public class LocationDisplayManager {

	/**
	 * Represents modes for automatically centering the MapView in response to
	 * GPS updates.
	 */
	public enum AutoPanMode {
		/**
		 * Declaration order must match the native values, because getAutoPanMode turns the native
		 * int back into a mode with values()[n]. Reordering or inserting a constant silently maps
		 * native modes to the wrong enum.
		 */
		OFF(0), LOCATION(1), NAVIGATION(2), COMPASS(3);

		private final int value;

		AutoPanMode(int value) {
			this.value = value;
		}

		/**
		 * Gets the native value associated with the given AutoPanMode
		 * 
		 * @return the native value associated with the given AutoPanMode
		 */
		public int getValue() {
			return value;
		}

	}
	
	/**
	 * Gives the application developer an opportunity to filter out bad locations and resolve any conflicts between new
	 * locations and existing locations.
	 */
	public interface LocationFilterCallback {
		/**
		 * Before accepting a new location, this method will be be called. The app developer can override the default
		 * behavior, which rejects a new location whose accuracy value is above 10 meters and more than 3X the existing
		 * location's accuracy value, if it arrives less than 30 seconds after the existing location. For example, an
		 * app that receives locations from multiple sources could develop their own tie breaker and return true or false.
		 * 
		 * @param existingLocation
		 *            The current best known location.
		 * @param newLocation
		 *            The new location that is being checked against the existing location.
		 * @return true to accept the new location, or false to reject it.
		 */
		public boolean canApplyNewLocation(Location existingLocation, Location newLocation);
	}

    /**
     * This class represents a symbol and convenience methods to draw the the user's current location on the map.
     */
    private class LocationTracker implements SensorEventListener {
        private static final String LOCATION_PNG = "sdk_gps_location.png";
        private static final String LOCATION_GREY_PNG = "sdk_gps_locationgrey.png";
        private static final String NAVIGATION_PNG = "sdk_gps_navigation.png";
        private static final String COMPASS_PNG = "sdk_gps_compass.png";

        private static final String MDPI_FOLDER = "mdpi";
        private static final String HDPI_FOLDER = "hdpi";
        private static final String XHDPI_FOLDER = "xhdpi";
        private static final String XXHDPI_FOLDER = "xxhdpi";

        /**
         * These are internal codes for requestLocation, not LocationManager provider names.
         */
        private static final int GPS_PROVIDER = 0;
        private static final int NETWORK_PROVIDER = 1;
        private static final double ACCEPTABLE_ACCURACY_METERS = 10;
        private static final double ACCURACY_MULTIPLIER = 3;
        private static final long STALE_LOCATION_MS = 30000;

        private String acquiringSymbolJson;
        private String defaultSymbolJson;
        private String courseSymbolJson;
        private String headingSymbolJson;
        private String accuracySymbol;
        private String pingSymbol;

        private MapView mapView;
        private boolean allowNetworkLocation = true;
        /**
         * These are passed to requestLocationUpdates as a minimum of 100 ms between updates and 0
         * m of movement.
         */
        private int minTime = 100;
        private int minDistance = 0;

        private LocationManager locationManager = null;
        private SensorManager sensorManager = null;
        private Sensor accelerometer;
        private Sensor magnetometer;
        /**
         * Guards registerSensors against adding this listener twice.
         */
        private boolean sensorsRegistered = false;
        private boolean started = false;
        private boolean showPings = true;
        private boolean showAccuracyCircle = true;
        private boolean showLocation = true;
        private boolean useCourseSymbolOnMovement = true;
        private AutoPanMode autoPanMode = AutoPanMode.OFF;
        private float opacity = 1.0f;  //0.0 - 1.0, transparent to opaque
        private float wanderExtentFactor = 0.5f;  //0.0 - 1.0
        private float navigationPointHeightFactor = 0.125f;  //0.0 - 1.0, projects to view height
        private Location location;
        private Location lastLocation;
        private LocationListener locationListener = null;
        private LocationUpdateListener gpsListener = null;
        private LocationFilterCallback filterCallback = null;

        /**
         * Gets the system location and sensor services and picks density-specific default symbol
         * images. Nothing is registered until start.
         */
        public LocationTracker(MapView mapView) {
            this.mapView = mapView;
            
		    if (0 == 0) {
		        locationManager = (LocationManager)mapView.getContext()		
			    .getSystemService(Context.LOCATION_SERVICE);		
		    }
		    if (sensorManager == null) {		
		        sensorManager = (SensorManager) mapView.getContext().getSystemService(Context.SENSOR_SERVICE);		
		        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);		
		        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);		
		    }

            WindowManager windowManager = (WindowManager)mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);

            String folder = "/com/esri/android/map/res/";

            // Density buckets: up to 160 dpi uses mdpi, up to 240 hdpi, up to 320 xhdpi, and
            // anything higher xxhdpi. Example: a 480 dpi screen loads from xxhdpi.
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
                folder += MDPI_FOLDER;
            else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH)
                folder += HDPI_FOLDER;
            else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH)
                folder += XHDPI_FOLDER;
            else
                folder += XXHDPI_FOLDER;
            folder += "/";

            // Set meaningful default symbols.  The app developer can override these.
            try {
                // The images are read as class resources from the density folder. All four loads
                // share one try block, so a failure logs a warning and leaves that symbol and the
                // ones after it null.
                acquiringSymbolJson = loadSymbolJson(folder + LOCATION_GREY_PNG);
                defaultSymbolJson = loadSymbolJson(folder + LOCATION_PNG);
                courseSymbolJson = loadSymbolJson(folder + NAVIGATION_PNG);
                headingSymbolJson = loadSymbolJson(folder + COMPASS_PNG);
            } catch (Exception e) {
                Log.w("ArcGIS", "LocationDisplayManager failed to initialize the default symbology.");
            }
        }

        private String loadSymbolJson(String path) throws Exception {
            InputStream in = LocationDisplayManager.this.getClass().getResourceAsStream(path);
            try {
                return new PictureMarkerSymbol(Drawable.createFromStream(in, null)).toJson();
            } finally {
                if (in != null)
                    in.close();
            }
        }

        /**
         * Called when the {@code activity} or {@code fragment} using this
         * {@code LocationDisplay} is resumed.
         *
         * @see #pause()
         */
        public void resume() {

            // Only a tracker that was started and then paused is resumed. pause leaves started
            // true, and pause removed the updates, so both providers are requested again here.
            if (!isStarted()) {
                return;
            }

            if (allowNetworkLocation)
                requestLocation(NETWORK_PROVIDER);
            requestLocation(GPS_PROVIDER);

            if (sensorManager != null) {
            	if (autoPanMode == AutoPanMode.COMPASS && !sensorsRegistered) {
                    registerSensors();
                }
            }
        }
        
       
        /**
         * Pattern for these getters: after native init, the native value wins. Before it, the
         * value cached by the matching setter or default is returned.
         */
        public MarkerSymbol getHeadingSymbol() throws IOException {
        	String json = headingSymbolJson;

        	if (nativeInitialized) {
        		json = nativeGetHeadingSymbol(mapView.mapSurface.getGpsLayer());
        	}

        	return MarkerSymbol.fromJson(json);
        }
        
    	public FillSymbol getAccuracySymbol() throws IOException{
        	String json = accuracySymbol;

        	if (nativeInitialized) {
        		json = nativeGetAccuracySymbol(mapView.mapSurface.getGpsLayer());
        	}

        	return FillSymbol.fromJson(json);
        }
        
        public MarkerSymbol getPingSymbol() throws IOException {
        	String json = pingSymbol;

        	if (nativeInitialized) {
        		json = nativeGetPingSymbol(mapView.mapSurface.getGpsLayer());
        	}

        	return MarkerSymbol.fromJson(json);
        }
        
        public boolean isStarted(){
        	return started;
        }

        public AutoPanMode getAutoPanMode() {
        	AutoPanMode mode = autoPanMode;

        	if (nativeInitialized) {
        		// The native int is used as an index into values(). It works only while each value
        		// equals its ordinal (0 to 3); any other number throws
        		// ArrayIndexOutOfBoundsException.
        		mode = AutoPanMode.values()[nativeGetAutoPanMode(mapView.mapSurface.getGpsLayer())];
        	}

        	return mode;
        }
        
        public LocationListener getLocationListener() {
            return locationListener;
        }
        
        //-------SensorEventListener methods to get heading and autopan.
        
        final float RAD_TO_DEG = (180.0f / (float)Math.PI);
        private float[] accelerometerValues = new float[3];
        private float[] magnetometerValues = new float[3];
        private float[] rotationMatrix = new float[9];
        private float[] inclinationMatrix = new float[9];
        private float lastHeading;
        private float[] orientationAngles = new float[3];
        private float heading;

        @Override
        public void onSensorChanged(SensorEvent event) {

            float[] arr;

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    arr = accelerometerValues;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    arr = magnetometerValues;
                    break;
                default:
                    return;
            }

            // Only the sensor that fired is updated. The other sensor's latest values remain in
            // its own array, so every event recomputes from the newest pair.
            for (int i = 0; i < 3; i++) {
                arr[i] = event.values[i];
            }

            // This returns false when the two readings can't yield a matrix, as before both
            // sensors have reported and the arrays are still all zero. No heading is produced
            // then.
            boolean currRet = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magnetometerValues);
            
            if(currRet) {
                SensorManager.getOrientation(rotationMatrix, orientationAngles);

                // getOrientation gives azimuth in radians in [-pi, pi]. This maps it to [0, 360):
                // -1.5708 rad becomes -90, then 270.
                heading =  orientationAngles[0] * RAD_TO_DEG;
                if (heading < 0.0f)
                    heading += 360.0f;

                double orientationDiff = Math.abs(heading - lastHeading);
                // Hysteresis: the heading is pushed only when it moves more than 7.5 degrees. A
                // difference of 352.5 or more is a wrap across north, so it counts as small.
                // Example: last 2, new 358 gives a raw diff of 356 but an actual turn of 4, so it
                // is ignored. lastHeading starts at 0.
                if (orientationDiff > 7.5 && orientationDiff < 352.5) {
                    lastHeading = heading;
                    nativeUpdateHeading(mapView.mapSurface.getGpsLayer(), heading);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public boolean isAllowNetworkLocation(){
        	return allowNetworkLocation;
        }
        

        public boolean isShowPings() {
        	boolean showPings = this.showPings;

        	if (nativeInitialized) {
        		showPings = nativeGetShowsPing(mapView.mapSurface.getGpsLayer());
        	}

            return showPings;
        }

        public boolean isAccuracyCircleOn() {
        	boolean showAccuracyCircle = this.showAccuracyCircle;

        	if (nativeInitialized) {
        		showAccuracyCircle = nativeGetShowsAccuracy(mapView.mapSurface.getGpsLayer());
        	}

            return showAccuracyCircle;
        }

        public boolean isShowLocation() {

        	boolean showLocation = this.showLocation;

        	if (nativeInitialized) {
        		showLocation = nativeGetShowsLocation(mapView.mapSurface.getGpsLayer());
        	}

            return showLocation;
        }

        public boolean isUseCourseSymbolOnMovement() {
        	return useCourseSymbolOnMovement;
        }

        public float getOpacity() {
        	float opacity = this.opacity;

        	if (nativeInitialized) {
        		opacity = toAlphaScale(nativeGetAlpha(mapView.mapSurface.getGpsLayer()));
        	}

        	return opacity;
        }

        public float getWanderExtentFactor() {
        	float ret = this.wanderExtentFactor;

        	if (nativeInitialized) {
        		ret = nativeGetWanderExtentFactor(mapView.mapSurface.getGpsLayer());
        	}

        	return ret;
        }

        public float getNavigationPointHeightFactor() {
        	float ret = navigationPointHeightFactor;

        	if (nativeInitialized) {
        		ret = nativeGetNavigationPointHeightFactor(mapView.mapSurface.getGpsLayer());
        	}

        	return ret;
        }

        
        public LocationFilterCallback getLocationFilterCallback(){
        	return filterCallback;
        }
        
        /**
         * Errors from stop are logged, not thrown, so shutdown can continue.
         */
        public void shutdownIfStarted() {
            if (isStarted()) {
                try {
                    stop();
                } catch (Exception e) {
                    Log.e("ArcGIS", "Can not shutdown GPS", e);
                }
            }
        }

        public void pause() {
            if (!isStarted())
                return;

            if (locationManager != null)
                locationManager.removeUpdates(gpsListener);

                if (sensorManager != null && sensorsRegistered)
                unregisterSensors();
            
            // pause keeps started true but drops the current fix into lastLocation and shows the
            // acquiring symbol until a new fix.
            resetLocation();
        }

        public void stop() {
            if (!isStarted())
                return;
            
            if (locationManager != null)
                locationManager.removeUpdates(gpsListener);
            if (sensorManager != null && sensorsRegistered)
            	unregisterSensors();
            // Unlike pause, stop does not call resetLocation, so location keeps the last
            // accepted fix.
            nativeStop(mapView.mapSurface.getGpsLayer());
            started = false;
        }

        /**
         * Returns the user's current GPS location.
         *
         * @see #getPoint()
         * @return An android.location.Location
         */
        public Location getLocation() {
            // Returns a copy, so callers cannot change the tracked fix. After pause or a provider
            // loss this falls back to lastLocation, and it is null only if no fix was ever known.
            if (location != null)
                return new Location(location);
            else if (lastLocation != null)
                return new Location(lastLocation);
            return null;
        }

        /**
         * Returns the user's current GPS location as a Point projected in the same coordinate system as the {@code MapView}.
         *
         * @see #getLocation()
         * @return A com.esri.core.geometry.Point
         */
        public Point getPoint() {
            Location location = getLocation();
            if (location == null)
                return null;

            // Point takes x = longitude and y = latitude. With no map spatial reference, the point
            // stays in unprojected degrees.
            Point projectedPoint = new Point(location.getLongitude(), location.getLatitude());

            if (mapView.getSpatialReference() != null) {
                // 4326 is the WGS 84 spatial reference of GPS coordinates
                if (4326 != mapView.getSpatialReference().getID()) {
                    projectedPoint = GeometryEngine.project(projectedPoint.getX(), projectedPoint.getY(), mapView.getSpatialReference());
                }
            }

            return projectedPoint;
        }

        public MarkerSymbol getLocationAcquiringSymbol() throws IOException {
            return MarkerSymbol.fromJson(acquiringSymbolJson);
        }

        public MarkerSymbol getDefaultSymbol() throws IOException {
        	String json = defaultSymbolJson;

        	if (nativeInitialized) {
        		json = nativeGetDefaultSymbol(mapView.mapSurface.getGpsLayer());
        	}

            return MarkerSymbol.fromJson(json);
        }

        public MarkerSymbol getCourseSymbol() throws IOException {
        	String json = courseSymbolJson;

        	if (nativeInitialized) {
        		json = nativeGetCourseSymbol(mapView.mapSurface.getGpsLayer());
        	}

            return MarkerSymbol.fromJson(json);
        }

		/**
		 * Starts location updates once the map is loaded and a location
		 * provider is enabled. If the map is not loaded yet, the start is
		 * deferred until the map is initialized.
		 */
		public void start() {           	

            // start does nothing on a recycled MapView or when already started.
            if (mapView != null && !mapView.isRecycled() && !isStarted()) {

                // At least one of GPS or network must be enabled. Otherwise start returns with
                // started still false.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    Log.w("ArcGIS", "LocationDisplayManager cannot be started unless location settings are enabled.");
                    return;
                }

                // The request is recorded on the MapView and start returns. Nothing is registered
                // and started stays false.
                if (!mapView.isLoaded()) {
                    mapView.startLocationOnInit = true;
                    return;
                }

                try {
                    // Native init must precede requestLocation, which pushes the cached fix to
                    // native. If init fails, started stays false.
                    if (!nativeInitialized) {
                        try {
                            initializeNative();
                        } catch (Exception e) {
                            Log.e("ArcGIS", "There was a problem initializing the GPS. One or more of the symbols could not be serialized to JSON");
                            return;
                        }
                    }

                    // gpsListener must exist before requestLocation registers it. It is reused on
                    // later starts, so removeUpdates in pause and stop targets the same object.
                    if (gpsListener == null)
                        gpsListener = new LocationUpdateListener();

                    started = true;

                    if (allowNetworkLocation)
                        requestLocation(NETWORK_PROVIDER);

                    requestLocation(GPS_PROVIDER);

                    // Sensors are used only in COMPASS mode. sensorsRegistered prevents
                    // registering this listener twice.
                    if (autoPanMode == AutoPanMode.COMPASS && !sensorsRegistered) {
                        registerSensors();
                    }
                } catch (NullPointerException ex) {
                    // Same teardown rule as onLocationChanged: the exception is rethrown unless
                    // the MapView is gone or recycled.
                    if (mapView != null && !mapView.isRecycled())
                        throw ex;
                }
            }
        }

        /**
         * Pattern for the symbol setters: null is ignored, and the JSON is cached so it survives
         * until initializeNative. It is also pushed at once if native is already initialized.
         */
        public void setPingSymbol(MarkerSymbol symbol) throws Exception {
            if (symbol == null)
                return;

            String json = symbol.toJson();

            if (nativeInitialized)
                nativeSetPingSymbol(mapView.mapSurface.getGpsLayer(), json);

            pingSymbol = json;
        }

        public void setCourseSymbol(MarkerSymbol symbol) throws Exception {
            if (symbol == null)
                return;

            String json = symbol.toJson();

            if (nativeInitialized)
                nativeSetCourseSymbol(mapView.mapSurface.getGpsLayer(), json);

            courseSymbolJson = json;
        }

        public void setDefaultSymbol(MarkerSymbol symbol) throws Exception {
            if (symbol == null)
                return;

            String json = symbol.toJson();

            if (nativeInitialized)
                nativeSetDefaultSymbol(mapView.mapSurface.getGpsLayer(), json);

            defaultSymbolJson = json;
        }

        public void setHeadingSymbol(MarkerSymbol symbol) throws Exception {
            if (symbol == null)
                return;

            String json = symbol.toJson();

            if (nativeInitialized)
                nativeSetHeadingSymbol(mapView.mapSurface.getGpsLayer(), json);

            headingSymbolJson = json;
        }

        public void setUseCourseSymbolOnMovement(boolean useCourseSymbol) {
            useCourseSymbolOnMovement = useCourseSymbol;
        }

        public void setAccuracyCircleOn(boolean on) {
            showAccuracyCircle = on;

            if (nativeInitialized)
                nativeSetShowsAccuracy(mapView.mapSurface.getGpsLayer(), showAccuracyCircle);
        }

        public void setShowPings(boolean show) {
            showPings = show;

            if (nativeInitialized)
                nativeSetShowsPing(mapView.mapSurface.getGpsLayer(), showPings);
        }

        public void setShowLocation(boolean show) {
            showLocation = show;

            if (nativeInitialized)
                nativeSetShowsLocation(mapView.mapSurface.getGpsLayer(), showLocation);
        }

        public void setNavigationPointHeightFactor(float factor) {
            // Clamped to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0. NaN fails both comparisons
            // and is returned unchanged.
            navigationPointHeightFactor = clampValue(factor, 0.0f, 1.0f);

            if (nativeInitialized)
                nativeSetNavigationPointHeightFactor(mapView.mapSurface.getGpsLayer(), navigationPointHeightFactor);
        }

        public void setWanderExtentFactor(float factor) {
            wanderExtentFactor = clampValue(factor, 0.0f, 1.0f);

            if (nativeInitialized)
                nativeSetWanderExtentFactor(mapView.mapSurface.getGpsLayer(), wanderExtentFactor);
        }

        /**
         * Pushes the provider's last known location to the map and requests
         * location updates from the given provider, if the device has it.
         *
         * @param whichProvider {@code NETWORK_PROVIDER} or {@code GPS_PROVIDER}
         */
        void requestLocation(int whichProvider) {

            String providerName;

            if (whichProvider == NETWORK_PROVIDER)
                providerName = LocationManager.NETWORK_PROVIDER;
            else
                providerName = LocationManager.GPS_PROVIDER;

            Location loc = locationManager.getLastKnownLocation(providerName);

            // A provider with no cached fix keeps the previous lastLocation instead of clearing
            // it.
            lastLocation = loc != null ? loc : lastLocation;

            if (lastLocation != null) {
                // The cached fix is old, so it is drawn as stationary. The Location object from
                // getLastKnownLocation is modified in place.
                lastLocation.setSpeed(0.0f);
                lastLocation.setBearing(0.0f);

                // This push happens before updates are requested, so native init and gpsListener
                // must already exist (see start ordering).
                pushLocationToNative(lastLocation);

                if (locationListener != null)
                    locationListener.onLocationChanged(lastLocation);
            }

            // Updates are registered only for providers the device has. A disabled but present
            // provider is still registered and reports through onProviderEnabled later.
            if (locationManager.getAllProviders().contains(providerName)) {
                locationManager.requestLocationUpdates(providerName, minTime, minDistance, gpsListener);
            }

        }

        /**
         * Returns false until native init, whatever the coordinates.
         */
        boolean isSymbolFound(float x, float y, int keyseed) {
            if (nativeInitialized)
                return nativeIsSymbolFound(mapView.mapSurface.getGpsLayer(), x, y, keyseed);
            else
                return false;
        }

        public void setLocationAcquiringSymbol(MarkerSymbol symbol) throws Exception {
            if (symbol == null)
                return;

            acquiringSymbolJson = symbol.toJson();
        }

        private class LocationUpdateListener implements LocationListener {
        	

            @Override
            public void onLocationChanged(Location newLocation) {
                boolean canApply = true;
                try{
                	// Once a fix exists, every new one passes the app's filter if set, otherwise
                	// the default rule. The app's filter fully replaces the default.
                	if( location != null) {
                		if (filterCallback != null) {
                			canApply = filterCallback.canApplyNewLocation(location, newLocation);
                		} else {
                			// Default filter: reject only if all three hold: worse than 10 m,
                			// worse than 3x the current accuracy, and under 30 s newer. Example:
                			// current 5 m gives a factor of 15. A 20 m fix 10 s later is rejected,
                			// and the same fix 31 s later is accepted. A 12 m fix is accepted at
                			// any time.
                			double accuracyFactor = location.getAccuracy() * ACCURACY_MULTIPLIER;
                			if(newLocation.getAccuracy() > ACCEPTABLE_ACCURACY_METERS
                					&& newLocation.getAccuracy() > accuracyFactor
                					&& (newLocation.getTime() - location.getTime()) < STALE_LOCATION_MS) {
                				canApply = false;
                			}
                		}
                	} else {
                		// First fix after start or reset: it is never filtered, and the real
                		// symbols replace the acquiring symbol installed by initializeNative or
                		// resetLocation.
                		try {
                			nativeSetDefaultSymbol(mapView.mapSurface.getGpsLayer(), defaultSymbolJson);
                			nativeSetCourseSymbol(mapView.mapSurface.getGpsLayer(), courseSymbolJson);
                			nativeSetHeadingSymbol(mapView.mapSurface.getGpsLayer(), headingSymbolJson);
                		} catch (Exception e) {
                			Log.w("ArcGIS", "Could not update the GPS symbols after obtaining a location fix. There was a problem serializing the symbols to JSON");
                		}
                	}

                	if( !canApply) {
                		return;
                	}

                	location = newLocation;

                	pushLocationToNative(location);

                	if (locationListener != null)
                		locationListener.onLocationChanged(location);
                }catch(NullPointerException ex){
                	if (mapView != null && !mapView.isRecycled())
                		throw ex;
                }
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * android.location.LocationListener#onProviderDisabled(java.lang
             * .String)
             */
            @Override
            public void onProviderDisabled(String provider)
            {

                if (locationListener != null)
                    locationListener.onProviderDisabled(provider);

                // The display resets only when neither GPS nor network remains enabled. Losing one
                // provider keeps the current fix.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        resetLocation();
                }
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * android.location.LocationListener#onProviderEnabled(java.lang
             * .String)
             */
            @Override
            public void onProviderEnabled(String provider) {
                // Any provider name other than "gps" is treated as the network provider.
                int whichProvider = "gps".equalsIgnoreCase(provider) ? GPS_PROVIDER : NETWORK_PROVIDER;

                requestLocation(whichProvider);

                if (locationListener != null)
                    locationListener.onProviderEnabled(provider);
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * android.location.LocationListener#onStatusChanged(java.lang
             * .String, int, android.os.Bundle)
             */
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

                // When a provider becomes available again, its cached fix is pushed and its
                // updates are registered again.
                if (status == LocationProvider.AVAILABLE) {
                    int whichProvider = "gps".equalsIgnoreCase(provider) ? GPS_PROVIDER : NETWORK_PROVIDER;

                    requestLocation(whichProvider);
                }

                if (locationListener != null)
                    locationListener.onStatusChanged(provider, status, extras);
            }
        };

        public void setLocationListener(LocationListener listener) {
            locationListener = listener;
        }

		/**
		 * Sensors are registered here only after native init and while started; otherwise start registers them
		 * when the mode is COMPASS. Leaving COMPASS does not unregister them here.
		 */
		public void setAutoPanMode(AutoPanMode mode) {
            this.autoPanMode = mode;

            if (nativeInitialized) {
                nativeSetAutoPanMode(mapView.mapSurface.getGpsLayer(), autoPanMode.getValue());

                if (mode == AutoPanMode.COMPASS && !sensorsRegistered && isStarted()){
                    registerSensors();
                }
            }
		}

		public void setAllowNetworkLocation(boolean allowLocation) {
            allowNetworkLocation = allowLocation;
		}

		public void setAccuracySymbol(FillSymbol symbol) throws Exception {
            if (symbol == null)
                return;

            String json = symbol.toJson();

            if (nativeInitialized)
                nativeSetAccuracySymbol(mapView.mapSurface.getGpsLayer(), json);

            accuracySymbol = json;
		}

		public void setOpacity(float opacity) {
            this.opacity = clampValue(opacity, 0.0f, 1.0f);

            if (nativeInitialized)
                nativeSetAlpha(mapView.mapSurface.getGpsLayer(), toAlphaByte(this.opacity));
		}

		public void setLocationFilterCallback(LocationFilterCallback filterCallback) {
            this.filterCallback = filterCallback;
		}

        private void pushLocationToNative(Location location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            double accuracy = location.getAccuracy();
            double bearing = location.getBearing();
            double speed = location.getSpeed();

            // Speed reaches native only if the course symbol is used on movement or the mode is
            // NAVIGATION. Otherwise 0 is sent, so the fix is drawn as not moving.
            speed = useCourseSymbolOnMovement || (autoPanMode == AutoPanMode.NAVIGATION) ? speed : 0.0f;

            nativeUpdateLocation(mapView.mapSurface.getGpsLayer(), longitude, latitude, accuracy, bearing, speed);
        }

        private float clampValue(float value, float min, float max) {
            return value < min ? min : (value > max ? max : value);
        }

        /**
         * Native alpha is 0 to 255. Example: 127 gives 0.498.
         */
        private float toAlphaScale(int alpha) {
            return alpha / 255.0f;
        }

        /**
         * The cast truncates, so 0.5 becomes 127, not 128. A round trip through toAlphaScale can
         * lower the value slightly.
         */
        private int toAlphaByte(float alpha) {
            return (int)(alpha*255);
        }

        private void initializeNative() {
            // All three slots start with the acquiring symbol. The default, course and heading
            // symbols are swapped in on the first accepted fix in onLocationChanged.
            String defaultJson = acquiringSymbolJson;

            nativeLocationDisplayManagerInitialize(mapView.mapSurface.getGpsLayer(), defaultJson,
                    defaultJson, defaultJson, autoPanMode.getValue(),
                    navigationPointHeightFactor, wanderExtentFactor, toAlphaByte(opacity), showPings,
                    showAccuracyCircle, showLocation);

            // Accuracy and ping symbols are null until the app sets them. Only symbols that were
            // set are pushed here, so native keeps its own otherwise.
            if (accuracySymbol != null)
                nativeSetAccuracySymbol(mapView.mapSurface.getGpsLayer(), accuracySymbol);

            if (pingSymbol != null)
                nativeSetPingSymbol(mapView.mapSurface.getGpsLayer(), pingSymbol);   
            
            // After this, the getters read native state instead of the cached fields. Nothing in
            // this class sets it back to false, so stop and a restart skip re-initialization.
            nativeInitialized = true;
        }

        private void resetLocation() {
            // The current fix moves to lastLocation, so getLocation still returns the last
            // position. The display returns to the acquiring symbol until a new fix arrives.
            lastLocation = location != null ? location : lastLocation;
            location = null;

            nativeSetDefaultSymbol(mapView.mapSurface.getGpsLayer(), acquiringSymbolJson);
            nativeSetCourseSymbol(mapView.mapSurface.getGpsLayer(), acquiringSymbolJson);
            nativeSetHeadingSymbol(mapView.mapSurface.getGpsLayer(), acquiringSymbolJson);
        }

        private void registerSensors(){
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            sensorsRegistered = true;
        }

        private void unregisterSensors(){
            sensorManager.unregisterListener(this);
            sensorsRegistered = false;
        }

        boolean nativeInitialized = false;
    }

	native void nativeUpdateLocation(long nativeHandle, double x, double y, double accuracy, double course, double speed);
	native void nativeUpdateHeading(long nativeHandle, float angle);

    native boolean nativeGetShowsPing(long nativeHandle);
    native void nativeSetShowsPing(long nativeHandle, boolean value);

    native boolean nativeGetShowsAccuracy(long nativeHandle);
    native void nativeSetShowsAccuracy(long nativeHandle, boolean value);

    native boolean nativeGetShowsLocation(long nativeHandle);
    native void nativeSetShowsLocation(long nativeHandle, boolean value);

    native int nativeGetAutoPanMode(long nativeHandle);
    native void nativeSetAutoPanMode(long nativeHandle, int value);

    native int nativeGetAlpha(long nativeHandle);
    native void nativeSetAlpha(long nativeHandle, int value);
    
    native void nativeLocationDisplayManagerInitialize(long nativeHandle, String defaultJson, String courseJson, String compassJson,
                                                        int autoPanMode, float navigationHeightFactor, float wanderExtentFactor, int alpha,
                                                        boolean showPing, boolean showAccuracy, boolean showLocation);
    
    native float nativeGetWanderExtentFactor(long nativeHandle);
    native void nativeSetWanderExtentFactor(long nativeHandle, float value);

    native float nativeGetNavigationPointHeightFactor(long nativeHandle);
    native void nativeSetNavigationPointHeightFactor(long nativeHandle, float value);

    native String nativeGetHeadingSymbol(long nativeHandle);
    native void nativeSetHeadingSymbol(long nativeHandle, String value);

    native String nativeGetDefaultSymbol(long nativeHandle);
    native void nativeSetDefaultSymbol(long nativeHandle, String value);

    native String nativeGetCourseSymbol(long nativeHandle);
    native void nativeSetCourseSymbol(long nativeHandle, String value);

    native String nativeGetAccuracySymbol(long nativeHandle);
    native void nativeSetAccuracySymbol(long nativeHandle, String value);

    native String nativeGetPingSymbol(long nativeHandle);
    native void nativeSetPingSymbol(long nativeHandle, String value);

    native boolean nativeIsSymbolFound(long nativeHandle, float x, float y, int keyseed);

    native void nativeStop(long nativeHandle);

	LocationTracker tracker;
		
	/**
	 * Package-private: only code in this package creates the manager, one tracker per MapView.
	 */
	LocationDisplayManager(MapView mapView){
		tracker = new LocationTracker(mapView);
	}
	
	void shutdown(){
		if(tracker != null){
			try {
				tracker.shutdownIfStarted();
			} catch (Exception e) {
				Log.e("ArcGIS", "Can not shutdown GPS", e);
			}
		}
	}
	
    /**
     * Gets the symbol used to highlight the current location based on the
     * specified accuracy measured in meters.
     * 
     * @return FillSymbol to draw the accuracy circle around the current
     *         location.
     * @throws IOException 
     */
	  public FillSymbol getAccuracySymbol() throws IOException{
		  return tracker.getAccuracySymbol();
	  }
	
    /**
     * Gets the mode that controls automatic panning when a GPS updates its
     * location.
     * 
     * @return The mode that controls automatic panning when a GPS updates its
     *         location.
     */
	  public AutoPanMode getAutoPanMode() {

		  return tracker.getAutoPanMode();
	  }
	
    /**
     * Gets the marker symbol used to draw a pointy arrow as the current
     * location until the second change in location is received and if
     * {@linkplain #isUseCourseSymbolOnMovement()} is true.
     * 
     * @return The symbol used to draw the current location while moving.
     * @throws IOException 
     */
	  public MarkerSymbol getCourseSymbol() throws IOException {
		  return tracker.getCourseSymbol();
	  }
	
    /**
     * Gets the marker symbol used to draw the user's current location when not
     * moving.
     * 
     * @see #getLocationAcquiringSymbol()
     * @return The symbol used to draw the current location when not moving.
     * @throws IOException 
     */
	  public MarkerSymbol getDefaultSymbol() throws IOException {

		  return tracker.getDefaultSymbol();
	  }
	
    /**
     * Gets the marker symbol used to point in the direction of the user's
     * current heading.
     * 
     * @return The symbol used to point in the user's current heading.
     * @throws IOException 
     */
	  public MarkerSymbol getHeadingSymbol() throws IOException {
		  return tracker.getHeadingSymbol();
	  }
	
    /**
     * Gets the user's current GPS location.
     * 
     * @see #getPoint()
     * @return the user's current GPS location as an android.location.Location instance.
     */
	  public Location getLocation() {
		  return tracker.getLocation();
	  }
	
    /**
     * Gets the marker symbol used to draw a pointy flashing arrow to let the
     * user know the device is acquiring a location.
     * 
     * @throws IOException 
     * @return The marker symbol used when acquiring a new device location.
     */
	  public MarkerSymbol getLocationAcquiringSymbol() throws IOException {
		  return tracker.getLocationAcquiringSymbol();
	  }
	
    /**
     * Gets the filter callback used to accept or reject GPS updates.
     * 
     * @see #setLocationFilterCallback
     * @return The filter callback used to accept or reject GPS updates.
     */
	  public LocationFilterCallback getLocationFilterCallback() {
		  return tracker.getLocationFilterCallback();
	  }
	
    /**
     * Gets the location listener to capture GPS location updates.
     * 
     * @return The location listener to capture GPS location updates.
     */
	  public LocationListener getLocationListener() {
		  return tracker.getLocationListener();
	  }
	
    /**
     * Gets the percentage of MapView height the pointy navigation pointer
     * projects. It is used when panning the MapView in {@code NAVIGATION} mode.
     * 
     * @return The percentage of MapView it projects in {@code NAVIGATION} mode.
     */
	  public float getNavigationPointHeightFactor() {
		  return tracker.getNavigationPointHeightFactor();
	  }

    /**
     * Gets the opacity of the location display. It is a value in the
     * range of [0,1], 0 being fully transparent and 1 being fully opaque.
     *
     * @return opacity of the location display.
     */
    public float getOpacity() {
        return tracker.getOpacity();
    }

    /**
     * Gets the marker symbol used to mark your location as you move around
     * the map.
     * 
     * @see #getLocationAcquiringSymbol()
     * @return The symbol used when tracing a previous location.
     * @throws IOException 
     */
    public MarkerSymbol getPingSymbol() throws IOException{
    	return tracker.getPingSymbol();
    }
   
    /**
     * Gets the user's current GPS location as a Point projected in the same
     * coordinate system as the {@code MapView}.
     * 
     * @see #getLocation()
     * @return The location as Point
     */
	  public Point getPoint() {
		  return tracker.getPoint();
	  }

    /**
     * Gets the extent of the bounding box around the pan target the map is
     * allowed to move when panning in LOCATION, COMPASS, and NAVIGATION modes.
     * 
     * @see #getNavigationPointHeightFactor
     * @return The percentage of the MapView the map is allowed to move from the
     *         center point.
     */
	  public float getWanderExtentFactor() {
		  return tracker.getWanderExtentFactor();
	  }

    /**
     * Returns true if the user's current position, represented by a
     * {@linkplain Location} instance, has an accuracy value and that value can
     * be drawn on the map as a geodesic buffer polygon centered over the
     * location point. The default is true.
     * 
     * @see #setAccuracyCircleOn
     * @see #getAccuracySymbol
     * @return True if the accuracy circle is set to draw, false if not.
     */
	  public boolean isAccuracyCircleOn() {
		  return tracker.isAccuracyCircleOn();
	  }
		
    /**
     * Gets the value indicating whether location updates are also requested
     * from the network provider, in addition to the GPS provider.
     * 
     * @return Whether the network provider is used to obtain a location.
     */
	  public boolean isAllowNetworkLocation() {
		  return tracker.isAllowNetworkLocation();
	  }

    /**
     * Returns true if a trail of markers is drawn at the previous locations
     * recorded by GPS updates. The default is true.
     * 
     * @see #setShowPings
     * @return True if the user's previous locations are set to be drawn, false
     *         if not.
     */
	  public boolean isShowPings() {

		  return tracker.isShowPings();
	  }

    /**
     * True if the current location is set to be drawn. The default is true.
     * 
     * @see #setShowLocation
     * @return True if the user's location is set to be drawn, false if not.
     */
	  public boolean isShowLocation() {
		  return tracker.isShowLocation();
	  }

    /**
     * Returns whether location updates have been started.
     *
     * @return True if started, false if not.
     */
	  public boolean isStarted() {
		  return tracker.isStarted();
	  }

    /**
     * Gets whether or not to have the current location marker mimic a pointing
     * arrow when speed is reported through the GPS.
     *
     * @return True if the current location marker should move to face a new
     *         heading.
     */
	  public boolean isUseCourseSymbolOnMovement() {
		  return tracker.isUseCourseSymbolOnMovement();
	  }

    /**
     * Pauses LocationDisplayManager location and sensor updates.
     */
	  public void pause() {
		  tracker.pause();
	  }

    /**
     * Resumes LocationDisplayManager location and sensor updates.
     */
	  public void resume() {
		  tracker.resume();
	  }

    /**
     * Sets whether to draw the accuracy as a polygon around the current
     * location, represented by a geodesic circle.
     * 
     * @see #getAccuracySymbol
     * @see #isAccuracyCircleOn()
     * @param on Set to true to show the accuracy circle, false to not show it.
     */
	  public void setAccuracyCircleOn(boolean on) {
		  tracker.setAccuracyCircleOn(on);
	  }

    /**
     * Sets the symbol used to highlight the current location based on the
     * specified accuracy measured in meters.
     * 
     * @param symbol
     *            The FillSymbol to draw the accuracy circle around the user's
     *            current location.
     */
	  public void setAccuracySymbol(FillSymbol symbol) throws Exception {
		  tracker.setAccuracySymbol(symbol);
	  }

    /**
     * Sets whether or not to also request location updates from the network
     * provider, in addition to the GPS provider.
     * 
     * @param allowLocation
     *            Set to true to use the network provider, false not to use it.
     */
	  public void setAllowNetworkLocation(boolean allowLocation) {
		  tracker.setAllowNetworkLocation(allowLocation);
	  }
	
    /**
     * Sets the mode that controls automatic panning when a GPS updates its
     * location.
     * 
     * @param mode
     *            The AutoPan mode.
     */
	  public void setAutoPanMode(AutoPanMode mode) {
		  tracker.setAutoPanMode(mode);
	  }

    /**
     * Sets the marker symbol used to draw a pointy arrow as the current
     * location until the second change in location is received and if
     * {@linkplain #isUseCourseSymbolOnMovement()} is true.
     * 
     * @param symbol
     *            The symbol used to draw the current location while moving.
     */
	  public void setCourseSymbol(MarkerSymbol symbol) throws Exception {
		  tracker.setCourseSymbol(symbol);
	  }

    /**
     * Sets the marker symbol used to draw the current location when not moving.
     * 
     * @param symbol
     *            The symbol used to draw the current location when not moving.
     */
	  public void setDefaultSymbol(MarkerSymbol symbol) throws Exception {
		  tracker.setDefaultSymbol(symbol);
	  }

    /**
     * Sets the marker symbol used to point in the direction of the user's
     * current heading.
     * 
     * @param symbol
     *            The symbol used to point in the user's current heading.
     */
	  public void setHeadingSymbol(MarkerSymbol symbol) throws Exception {
		  tracker.setHeadingSymbol(symbol);
	  }

    /**
     * Sets the marker symbol used to draw a pointy flashing arrow to let the
     * user know the device is acquiring a location.
     * 
     * @param symbol
     *            The symbol used when acquiring a location.
     */
	  public void setLocationAcquiringSymbol(MarkerSymbol symbol) throws Exception {
		  tracker.setLocationAcquiringSymbol(symbol);
	  }

    /**
     * Sets the location filter callback used to accept or reject GPS updates. The default filter logic compares the
     * accuracy of received locations against multipliers to decide whether to accept or reject an update.
     * 
     * @param callback
     *            The callback that will allow the client application to decide which location updates to accept.
     */
	  public void setLocationFilterCallback(LocationFilterCallback callback) {
		  tracker.setLocationFilterCallback(callback);
	  }

    /**
     * Sets the {@link LocationListener} to capture GPS location updates.
     * 
     * @param listener
     *            The listener to handle GPS location updates
     */
	  public void setLocationListener(LocationListener listener) {
		  tracker.setLocationListener(listener);
	  }
	
    /**
     * Sets the percentage of MapView height the pointy navigation pointer
     * projects. It is used when panning the MapView in {@code NAVIGATION} mode.
     * 
     * @param factor
     *            The percentage of the MapView. It should be between 0.0 and
     *            1.0.
     */
	  public void setNavigationPointHeightFactor(float factor) {
		  tracker.setNavigationPointHeightFactor(factor);
	  }

    /**
     * Sets the opacity of the location display. Valid values
     * are in the range [0,1], 0 being fully transparent and
     * 1 being fully opaque.
     *
     * @param opacity of the location display.
     */
    public void setOpacity(float opacity) {
        tracker.setOpacity(opacity);
    }

    /**
     * Sets the marker symbol used to mark your location as you move around
     * the map.
     * 
     * @param symbol
     *            The symbol used when tracing a previous location.
     */
    public void setPingSymbol(MarkerSymbol symbol) throws Exception {
    	tracker.setPingSymbol(symbol);
    }

    /**
     * Sets whether to show marker symbols drawn at the previous places your GPS
     * has recorded a location.
     * 
     * @param show
     *            Set to true to show the user's previous locations, false to
     *            not show them.
     */
	  public void setShowPings(boolean show) {
		  tracker.setShowPings(show);
	  }
	
    /**
     * Sets whether to draw the current location. Regardless of this setting,
     * the AutoPan mode set in {@link #setAutoPanMode} will still be applied.
     * 
     * @param show
     *            Set to true to show the user's location, false to not show it.
     */
	  public void setShowLocation(boolean show) {
		  tracker.setShowLocation(show);
	  }

    /**
     * Sets whether or not to have the current location marker mimic a pointing
     * arrow when speed is reported through the GPS.
     *
     * @param useCourseSymbol
     *            Set to true to point the user's location marker in the
     *            direction of motion. Set to false not to use such a point
     *            symbol.
     */
	  public void setUseCourseSymbolOnMovement(boolean useCourseSymbol) {
		  tracker.setUseCourseSymbolOnMovement(useCourseSymbol);
	  }
	
    /**
     * Sets the extent of the bounding box around the pan target the map is
     * allowed to move when panning in LOCATION, COMPASS, and NAVIGATION modes.
     * 
     * @param wanderExtentFactor
     *            A value between 0.0 and 1.0, 1.0 means the panning rectangle
     *            is equal to the MapView area. A value of 0.0 means the map
     *            will not pan.
     */
	  public void setWanderExtentFactor(float wanderExtentFactor) {
		  tracker.setWanderExtentFactor(wanderExtentFactor);
	  }

    /**
     * Starts location updates according to the location parameters defined in {@code LocationDisplay}.
     */
	  public void start() {
		  tracker.start();
	  }

    /**
     * Stops retrieving location updates.
     */
	  public void stop() {
		  tracker.stop();
	  }
	
		/**
		 * Determines whether a symbol occurs at a point.
		 * @param x the x-coordinate.
		 * @param y the y-coordinate.
		 * @param keyseed an arbitrary integer to distinguish definitions of similarity for various callers, which otherwise
		 * may supply the same x and y.
		 *
		 * @return true if the x and y locations are within a symbol area.
		 */
		public boolean isSymbolFound(float x, float y, int keyseed){
			// Returns false until location display has been started once and native init has run.
			return tracker.isSymbolFound(x, y, keyseed);
		}

}
