/*
 * Tracks the device's latest location through the Google Play fused location provider and reports
 * it to the logged-on site on request. connect starts the API client when fine-location permission
 * is granted. Once connected, the callback seeds location from the last known fix and requests
 * periodic updates, and the listener overwrites location on each update. reportLocation, called
 * separately, sends whatever location holds at that moment.
 */
package com.cyrevia.rioslite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;

public class LocationReporter {

    /**
     * Ordered so that a provider status code of 0, 1 or 2 indexes its name.
     */
    public static String[] statusNames = { "OUT_OF_SERVICE", "TEMPORARILY_UNAVAILABLE", "AVAILABLE" };

    protected Location location = null;
    /**
     * Set on every reportLocation call that finds a site, even when nothing is sent.
     */
    protected Location reportedLocation;

    GoogleApiClient client;

    GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
        new GoogleApiClient.OnConnectionFailedListener() {

           public void onConnectionFailed(ConnectionResult result) {
               AppLog.info("GPLAY", "LocationClient Connection Failed.");
           }
    };

    GoogleApiClient.ConnectionCallbacks connectionCallbacks =
        new GoogleApiClient.ConnectionCallbacks() {

           public void onConnected(Bundle connectionHint) {
               AppLog.info("GPLAY", "LocationClient Connected.");

               // Updates are requested only while the permission is held; without it the client
               // stays connected but location is never set.
               if (ContextCompat.checkSelfPermission(RIOSLiteApp.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				   location = LocationServices.FusedLocationApi.getLastLocation(client);

				   LocationRequest locationRequest = new LocationRequest();
				   locationRequest.setPriority(AppSettings.getGpsSensorMode());
				   // setInterval takes milliseconds, so a keep-alive value of 30 gives 30 * 6 *
				   // 1000 = 180000 ms between updates.
				   locationRequest.setInterval(AppSettings.getKeepAliveInterval() * 6 * 1000);

				   LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, locationListener);
			   }
           }

           public void onConnectionSuspended(int cause) {
               AppLog.info("GPLAY", "LocationClient Disconnected.");
           }
    };

    // Define the callback for what to do when data is received
    LocationListener locationListener =
        new LocationListener() {

           public void onLocationChanged(Location location){
               LocationReporter.this.location = location;
               AppLog.info("GPLAY", "Location Changed." + location.toString());
           }
    };


	//Build a new location client
    public LocationReporter() {
        Context context = RIOSLiteApp.getInstance().getApplicationContext();

        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
	}

    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void reportLocation() {
        // This local client is the site, not the GoogleApiClient field it shadows.
        RiosSiteClient client = RiosSiteClient.getLogonSite();

        if (client != null) {
            AppLog.info("GPLAY", "Reporting Location.");
            reportedLocation = location;
            // Sending needs a completed logon and the location-report setting. location is passed
            // as held and can still be null before any fix arrives.
            if (client.isLogonComplete() && AppSettings.getCbpReportLocation()) {
               RiosSiteClient.getLogonSite().reportGps(location, false);
            }
        }
    }

	// Call when you are about to use the location services
    public void connect() {
        Context context = RIOSLiteApp.getInstance().getApplicationContext();

        // Without the permission the client is never connected, so no callbacks or updates follow.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			client.connect();
		}
	}

	// Call when you are finished with the location services
    public void disconnect() {
        if (client != null) {
            Context context = RIOSLiteApp.getInstance().getApplicationContext();

            // Returns without disconnecting when the permission is no longer granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			    return;
		    }

		if (client.isConnected()) client.disconnect();
        }
	}
}
