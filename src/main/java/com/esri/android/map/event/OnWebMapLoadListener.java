package com.esri.android.map.event;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

/**
 * The call back interface for listening to request or content processing during
 * a web map load event.
 */
public interface OnWebMapLoadListener extends OnMapEventListener {

    /**
     * Called when a layer of a web map is added while opening the web map.
     *
     * @param view     A MapView which layer {@code layer} will be loaded into.
     * @param map      The web map which is being opened.
     * @param webLayer The layer as defined in the web map.
     * @param layer    The current layer to be loaded into a MapView.
     * @param cred     Credentials required for accessing the layer.
     */
    public void onWebMapLayerAdd(MapView view, WebMap map, WebMapLayer webLayer, Layer layer, UserCredentials cred);

    /**
     * Called when an error happens while loading a web map. The returned
     * {@link MapLoadAction} tells whether to cancel opening, skip the current
     * layer or continue with the given parameter.
     *
     * @param view      The MapView, the layer was being added to.
     * @param map       The web map being opened.
     * @param webLayer  The current layer in web map which can not be loaded into
     *                  map.
     * @param layer     The current layer to be loaded into a MapView
     * @param exception The error raised by loading operation.
     * @param cred      Credentials required for accessing the layer.
     * @return A parameterized object to specify the action to take.
     */
    public MapLoadAction<UserCredentials> onWebMapLoadError(MapView view, WebMap map, WebMapLayer webLayer, Layer layer,
                                                            Throwable exception, UserCredentials cred);
}
