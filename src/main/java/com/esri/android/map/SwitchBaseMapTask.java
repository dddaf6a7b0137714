/*
 * Loads a new basemap's layers off the UI thread and hands them to ApplyBaseMapRunnable through
 * the MapView handler. performSwitch splits the basemap's layers into base and reference groups,
 * loads both with a WebMapLayerBuilder, and rejects the switch when the first base layer's default
 * spatial reference differs from the map's. Interruption is checked before loading and before
 * posting, so cancelling the Future returned by switchBaseMap can stop the switch. Any exception
 * is reported to the listener and then rethrown.
 */
package com.esri.android.map;

import com.esri.android.map.event.OnBaseMapSwitchListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.Portal;
import com.esri.core.portal.WebMapLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

class SwitchBaseMapTask implements Callable<Boolean> {

	final MapView mapView;

	final BaseMap baseMap;

	final Portal portal;

	final OnBaseMapSwitchListener listener;

	SwitchBaseMapTask(MapView mapView, BaseMap baseMap, Portal portal,
			OnBaseMapSwitchListener listener) {
		this.mapView = mapView;
		this.baseMap = baseMap;
		this.portal = portal;
		this.listener = listener;
	}

	/**
	 * Returns TRUE only once the layers have been posted for applying. It returns FALSE for a null
	 * or empty basemap, which notifies no listener, and for a spatial reference mismatch.
	 */
	public Boolean performSwitch() throws InterruptedException, ExecutionException {
		try {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			if (baseMap != null && baseMap.getBaseMapLayers() != null
					&& !baseMap.getBaseMapLayers().isEmpty()) {
				WebMapLayerBuilder builder = new WebMapLayerBuilder(null, mapView, portal,
						false, listener);
				// step 1: split base map layers from reference layers
				List<WebMapLayer> baseMapLayers = new ArrayList<WebMapLayer>();
				List<WebMapLayer> referenceLayers = new ArrayList<WebMapLayer>();
				for (WebMapLayer webMap : baseMap.getBaseMapLayers()) {
					if (webMap.isReference()) {
						referenceLayers.add(webMap);
					} else {
						baseMapLayers.add(webMap);
					}
				}
				// step 1.1 load base layers and check whether the first one
				// has the spatial reference of the map
				List<Layer> baseLayers = builder.loadLayers(baseMapLayers);
				if (!baseLayers.isEmpty()) {
					Layer firstLayer = baseLayers.get(0);
					// Blocks until the first layer is initialized, so that its default spatial
					// reference can be read.
					firstLayer.waitForInitialized();
					SpatialReference baseLayerSR = firstLayer.getDefaultSpatialReference();
					SpatialReference mapViewSR = mapView.getSpatialReference();
					if (baseLayerSR == null || !baseLayerSR.equals(mapViewSR)) {
						// step 1.1.1 if loaded layer is not valid, notify that
						// base map switch is terminated.
						firstLayer.statusHandler = mapView.handler;
						OnStatusChangedListener.EsriStatusException exception = new OnStatusChangedListener.EsriStatusException(
								-4010);
						firstLayer.changeStatus(OnStatusChangedListener.STATUS.fromInt(
								OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED.getValue(), exception));
						if (listener != null) {
							listener.onBaseMapSwitchCompleted(baseMap, exception);
						}
						return Boolean.FALSE;
					}
				}
				// step 2: pre-load references
				List<Layer> referenceTempLayers = builder.loadLayers(referenceLayers);
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				// now we can safely apply loaded layers to replace the existing
				mapView.handler.post(new ApplyBaseMapRunnable(this, baseLayers,
						referenceTempLayers));
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		} catch (Exception e) {
			if (listener != null) {
				listener.onBaseMapSwitchCompleted(baseMap, e);
			}
			// The listener hears of the failure, including an interruption, on the executor thread
			// before the exception reaches the Future.
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean call() throws InterruptedException, ExecutionException {
		return performSwitch();
	}

}
