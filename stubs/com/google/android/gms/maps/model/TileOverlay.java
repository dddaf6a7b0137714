// Stand-in for Play services' maps model: the tile overlay GoogleMap.addTileOverlay returns (no tiles are drawn).
package com.google.android.gms.maps.model;

public final class TileOverlay {

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        if (options.tileProvider == null) throw new IllegalArgumentException("tileProvider must not be null");
    }
}
