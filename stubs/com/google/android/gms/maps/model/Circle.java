// Stand-in for Play services' maps model: a circle kept by the stand-in GoogleMap until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;

    /** Made by GoogleMap.addCircle, which passes the list the map keeps its circles in. */
    public Circle(CircleOptions options, List<Circle> owner) {
        if (options.center == null) throw new IllegalArgumentException("center cannot be null");
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
