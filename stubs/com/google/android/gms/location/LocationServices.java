// Stand-in for Play services' LocationServices: the fused location provider hands on to Android's LocationManager.
// High-accuracy and balanced requests follow the GPS and network providers, low-power ones the network provider,
// no-power ones the passive provider; updates come on the main thread at the request's interval and end when the
// client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            checkClient(client);
            Location best = null;
            for (String provider : providers(LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                Location l = manager(client).getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        }

        @SuppressWarnings("MissingPermission")
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            checkClient(client);
            LocationManager lm = manager(client);
            android.location.LocationListener relay = listener::onLocationChanged;
            for (String provider : providers(request.getPriority())) {
                if (lm.getAllProviders().contains(provider)) {
                    lm.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
                }
            }
            client.addDisconnectAction(() -> lm.removeUpdates(relay));
        }
    };

    private LocationServices() {
    }

    private static void checkClient(GoogleApiClient client) {
        if (!client.hasApi(API)) throw new IllegalStateException("GoogleApiClient is not configured to use the LocationServices.API");
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(int priority) {
        List<String> list = new ArrayList<>(2);
        switch (priority) {
            case LocationRequest.PRIORITY_NO_POWER:
                list.add(LocationManager.PASSIVE_PROVIDER);
                break;
            case LocationRequest.PRIORITY_LOW_POWER:
                list.add(LocationManager.NETWORK_PROVIDER);
                break;
            default:
                list.add(LocationManager.GPS_PROVIDER);
                list.add(LocationManager.NETWORK_PROVIDER);
                break;
        }
        return list;
    }
}
