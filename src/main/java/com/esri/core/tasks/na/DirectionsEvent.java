package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.GeometryCompression;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Geometry comes either decoded from ESRI shape bytes via setGeometry or, on the first getGeometry
 * call, from compressedGeometry. Being transient, the decoded geometry is left out of Java
 * serialization.
 */
public class DirectionsEvent {

    private long eta;
    private List<DirectionsString> directionsStrings = new ArrayList<DirectionsString>();
    private transient Geometry geometry = null;
    private String compressedGeometry;

    void addDirectionsString(String type, String value) {
        // valueOf needs the exact DirectionsStringType constant name. Any other string throws
        // IllegalArgumentException, and null throws NullPointerException.
        DirectionsString directionsString = new DirectionsString(DirectionsStringType.valueOf(type), value);
        directionsStrings.add(directionsString);
    }

    /**
     * Get direction strings for this
     * {@link DirectionsEvent direction event}.
     * 
     * @return list of direction strings
     */
    public List<DirectionsString> getDirectionsStrings() {
        return directionsStrings;
    }

    /**
     * Gets the estimated time of arrival for this event.
     * 
     * @return eta corresponding to {@link DirectionsEvent direction event}.
     */
    public Date getEta() {
        // eta is read as milliseconds since the epoch. A new Date is built on each call, so
        // callers cannot change the stored value.
        return new Date(this.eta);
    }

    /**
     * Gets the geometry of this event. The geometry is lazily decompressed as
     * needed.
     * 
     * @return geometry corresponding to {@link DirectionsEvent direction
     *         event}.
     */
    public Geometry getGeometry() {
        if (geometry == null) {
            geometry = GeometryCompression.decompress(compressedGeometry);
        }
        return geometry;
    }

    void setEta(long eta) {
        this.eta = eta;
    }

    /**
     * Sets the geometry from ESRI shape binary format.
     * 
     * @param geom
     */
    void setGeometry(byte[] geom) {
        geometry = GeometryEngine.geometryFromEsriShape(geom, Geometry.Type.Unknown);
    }
}
