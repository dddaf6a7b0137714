// Stand-in for Play services' maps model: a tile overlay kept by the stand-in GoogleMap until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;

    /** Made by GoogleMap.addTileOverlay, which passes the list the map keeps its overlays in. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        if (options.tileProvider == null) throw new IllegalArgumentException("tileProvider must not be null");
        this.owner = owner;
        this.tileProvider = options.tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void remove() {
        owner.remove(this);
    }
}
