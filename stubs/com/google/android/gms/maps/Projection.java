// Stand-in for Play services' maps API: converts between LatLng and the map view's pixels with a plain Web Mercator
// projection (256-pixel tiles) around the camera as it was when the Projection was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centerX, centerY, scale;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.scale = worldSize(zoom);
        this.centerX = mercatorX(target.longitude) * scale;
        this.centerY = mercatorY(target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = mercatorX(location.longitude) * scale - centerX + width / 2.0;
        double y = mercatorY(location.latitude) * scale - centerY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double mx = (point.x - width / 2.0 + centerX) / scale;
        double my = (point.y - height / 2.0 + centerY) / scale;
        double lng = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * my))));
        return new LatLng(lat, lng);
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    /** 0..1 from the 180th meridian west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 from the top (85.05 N) to the bottom (85.05 S). */
    static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
