/*
 * An abstract base that passes the tile width and height to UrlTileProvider. Subclasses such as
 * MapTiles' provider supply getTileUrl.
 */
package app.map;

import com.google.android.gms.maps.model.UrlTileProvider;

public abstract class TileProviderBase extends UrlTileProvider  {

	
	private String  baseUrl = "";

    public TileProviderBase(int width, int height) {
        super(width, height);
    }
}
