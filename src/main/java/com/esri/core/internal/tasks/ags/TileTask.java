/*
 * Downloads the raw bytes of one map tile. The path is built from a base tile URL and a TileKey,
 * and the response listener is passed through to the byte-fetching helper. No request parameters
 * are sent.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

public class TileTask extends ServiceTask<byte[]>{

    private static final long serialVersionUID = 1L;

    public TileTask (TileKey tileKey, String baseTileUrl, UserCredentials userCredentials) {
        super(tileKey, baseTileUrl, userCredentials);
    }

    public TileTask (TileKey tileKey, String baseTileUrl, UserCredentials userCredentials, TaskListener<byte[]> responseListener) {
        super(tileKey, baseTileUrl, userCredentials, responseListener);
    }

    public byte[] downloadTile() {
        // The path puts level first, then column, then row; level 2, row 3, column 5 gives
        // baseTileUrl + "/tile/2/5/3".
        String url =
            new StringBuilder(serviceURL)
                .append("/tile/")
                .append(((TileKey)actionInput).level).append("/")
                .append(((TileKey)actionInput).column).append("/")
                .append(((TileKey)actionInput).row)
                .toString();
        return PortalRequestHandler.fetchBytesIntercepted(url, null,
                getServiceCredentials(), getResponseListener());
    }

    @Override
    public byte[] execute() {
        return downloadTile();
    }

}
