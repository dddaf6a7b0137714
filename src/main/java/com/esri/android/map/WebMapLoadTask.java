package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

import java.io.InterruptedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Executes a service task for a web map layer and reports load errors to the
 * listener or the map view.
 */
@SuppressWarnings("rawtypes")
class WebMapLoadTask<V> implements Callable {

	final ServiceTask<V> task;
	final OnWebMapLoadListener listener;
	final WebMap webMap;
	final com.esri.android.map.MapView mapView;
	final WebMapLayer layer;

	public WebMapLoadTask(ServiceTask<V> task, WebMap webmap, com.esri.android.map.MapView mapView, WebMapLayer layer, OnWebMapLoadListener listener) {
		this.task = task;
		this.listener = listener;
		this.webMap = webmap;
		this.mapView = mapView;
		this.layer = layer;
	}

	/**
	 * listener must be non-null; load() calls this only then. Skip returns null and drops the
	 * layer. Cancel, an unknown action or a null action fall through.
	 */
	WebMapLoadResult<V> handleLoadError(Exception e) {
		MapLoadAction<UserCredentials> action = listener.onWebMapLoadError(mapView, webMap, layer, null, e, task.getCredentials());
		if(action != null && action.getAction() != null) {
			switch(action.getAction()) {
				case CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER:
					Log.i("ArcGIS", "WebMap Action: CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER");
					return null;
				case CONTINUE_OPEN_WITH_THE_PARAMETER:
					Log.i("ArcGIS", "WebMap Action: CONTINUE_OPEN_WITH_THE_PARAMETER");
					task.setCredentials(action.getParameter());
					// The retry uses the new credentials. If it fails again it comes back here, so
					// the listener decides on every attempt.
					return load();
				default:
					Log.i("ArcGIS", "WebMap Action: CANCEL_OPEN");
					break;
			}
		}

		// Without a web map, notify the MapView that WebMap loading has failed.
		if ( webMap == null )
			mapView.notifyWebMapLoadFailed(e);

		return null;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public Object call() {
		return load();
	}

	@SuppressWarnings("unchecked")
	public WebMapLoadResult<V> load() {
		try {
			// The result carries the credentials that succeeded, which after a retry differ from
			// the initial ones.
			return new WebMapLoadResult<V>(task.execute(), task.getCredentials());
		} catch(ExecutionException | InterruptedException | InterruptedIOException ex) {
			// interrupted or cancelled: no result
		} catch (Exception e) {
			// On an interrupted thread errors are not reported and null is returned.
			if(!Thread.currentThread().isInterrupted()) {
				if(listener != null)
					return handleLoadError(e);

				// Without a web map, notify the MapView that WebMap loading has failed.
				else if ( webMap == null )
					mapView.notifyWebMapLoadFailed(e);
			}
		}

		return null;
	}

	static class WebMapLoadResult<V> {
		WebMapLoadResult(V value, UserCredentials credentials) {
			this.value = value;
			this.credentials = credentials;
		}

		V value;
		UserCredentials credentials;
	}
}
