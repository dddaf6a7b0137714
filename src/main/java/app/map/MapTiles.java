/*
 * Creates a 256×256 tile provider that builds each tile URL from the configured server address
 * plus the x, y and zoom values.
 */
package app.map;

import app.settings.AppSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MapTiles {


    public static TileProviderBase createTileProvider() {

        TileProviderBase t = new TileProviderBase(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                // The server URL is read on every tile request, so a change in settings applies to
                // the next tile fetched.
                String serverURL = AppSettings.getGoogleEarthUrl();
                // For x=3, y=5, zoom=4 this gives "<server>/x=3&y=5&z=4". Locale.US keeps the
                // numbers in ASCII digits.
                String url = String.format(Locale.US, "%s/x=%d&y=%d&z=%d", serverURL, x, y, zoom);
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    // A malformed address yields no tile URL, so the tile is skipped.
                    return null;
                }
            }
        };
        return t;
    }

}
