// Stand-in for Play services' maps model: a circle kept by the stand-in GoogleMap until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final boolean visible;

    /** Made by GoogleMap.addCircle, which passes the list the map keeps its circles in. */
    public Circle(CircleOptions options, List<Circle> owner) {
        if (options.center == null) throw new IllegalArgumentException("center cannot be null");
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
