/*
 * Swaps in a new basemap on the thread of the MapView handler. It removes every layer flagged as a
 * web map base layer, inserts the loaded base layers at the bottom, appends the reference layers
 * on top, flags every added layer, and then tells the task's listener that the switch completed
 * with no error.
 */
package com.esri.android.map;

import com.esri.android.map.event.OnBaseMapSwitchListener;

import java.util.List;

class ApplyBaseMapRunnable implements Runnable {

	final SwitchBaseMapTask task;

	final List baseLayers, referenceTempLayers;

	ApplyBaseMapRunnable(SwitchBaseMapTask task, List baseLayers, List referenceTempLayers) {
		this.task = task;
		this.baseLayers = baseLayers;
		this.referenceTempLayers = referenceTempLayers;
	}

	public void run() {
		Layer[] layers = task.mapView.getLayers();
		if (layers != null) {
			for (Layer layer : layers) {
				if (layer.isWebMapBaselayer()) {
					task.mapView.removeLayer(layer);
				}
			}
		}

		// Walking backwards while inserting at index 0 keeps the list order: for [A, B], B goes in
		// first, then A lands below it, so the map starts with A, B.
		for (int i = baseLayers.size() - 1; i >= 0; i--) {
			Layer layer = (Layer) baseLayers.get(i);
			task.mapView.addLayer(layer, 0);
			layer.setWebMapBaselayer(true);
		}
		for (Object o : referenceTempLayers) {
			Layer layer = (Layer) o;
			task.mapView.addLayer(layer);
			layer.setWebMapBaselayer(true);
		}
		OnBaseMapSwitchListener listener = task.listener;
		if (listener != null) {
			listener.onBaseMapSwitchCompleted(task.baseMap, null);
		}
	}
}
