package com.esri.android.map;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMapLayer;

/**
 * Defines methods called by {@link WebMapLayerBuilder} to load and process external
 * resources for a web map's layer.
 *
 * @see WebMapLayerBuilder
 */
interface WebMapLayerLoader {
	<T> WebMapLoadTask.WebMapLoadResult<T> loadServiceInfo(ServiceTask<T> task, Layer layer, WebMapLayer webMapLayer);
	/**
	 * Takes the web map layer bean together with the Layer built for it and the credentials to
	 * pass on.
	 */
	void invokeOnWebMapLoadListener(WebMapLayer bean, Layer lay, UserCredentials credentials);
}
