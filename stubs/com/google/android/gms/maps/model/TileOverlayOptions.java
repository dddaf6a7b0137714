// Stand-in for Play services' maps model: what GoogleMap.addTileOverlay makes a tile overlay from.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.tileProvider = provider;
        return this;
    }
}
