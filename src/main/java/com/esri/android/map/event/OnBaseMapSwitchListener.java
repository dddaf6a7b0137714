package com.esri.android.map.event;

import com.esri.core.portal.BaseMap;

/**
 * A listener that may be used during map-switching to receive notification
 * on completion and/or error in processing the switch.
 */
public interface OnBaseMapSwitchListener extends OnWebMapLoadListener {

    /**
     * This method is called when the map switch attempt finishes, whether
     * successfully or with error. If the error argument is non-null, there
     * was an error.
     *
     * @param newBasemap the new basemap
     * @param err        the error (null if no error)
     */
    public void onBaseMapSwitchCompleted(BaseMap newBasemap, Throwable err);
}
