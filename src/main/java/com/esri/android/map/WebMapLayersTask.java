/*
 * Builds a web map's layers on a background thread and adds them to the MapView in onPostExecute.
 * Layers are gathered in order: base layers, then operational layers, then the base map's
 * reference layers. When the MapLayerSet carries prebuilt layer lists, they are used in place of
 * loading base and reference layers from the base map. After an error, the layers gathered so far
 * are still returned and added.
 */
package com.esri.android.map;

import android.os.AsyncTask;
import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A worker thread to create layers for an imported webmap.
 */
class WebMapLayersTask extends AsyncTask {
  private final OnWebMapLoadListener listener;
  private final MapView mapView;
  private final WebMapLayersTask.MapLayerSet mapLayers;

  public WebMapLayersTask(MapView mapView, MapLayerSet mapLayers, OnWebMapLoadListener listener)
  {
    this.listener = listener;
    this.mapView = mapView;
    this.mapLayers = mapLayers;
  }

  /**
   * Only the first web map is used; a null array or a null first element returns an empty list.
   */
  protected List<Layer> loadLayers(WebMap... webMaps) {
    List<Layer> layers = new ArrayList<Layer>();

    try {
			WebMap webMap = webMaps == null ? null : webMaps[0];
			if(webMap == null)
				return layers;

			PortalItem portalItem = webMap.getInfo();
			Portal portal = portalItem != null ? portalItem.getPortal() : null;
			WebMapLayerBuilder loader = new WebMapLayerBuilder(webMap, mapView, portal, true, listener);

			// Load the base map
			BaseMap baseMap = null;
			List<WebMapLayer> referenceLayerBeans = new ArrayList<WebMapLayer>();

			// Prebuilt layers take this path, and their base map is not loaded.
			if (mapLayers != null && mapLayers.hasLayers())
      {
				layers.addAll(mapLayers.getBaseLayers());
				for (Layer layer : mapLayers.getBaseLayers())
					layer.setWebMapBaselayer(true);
			}
			else
      {
        // A base map given in the MapLayerSet takes priority over the web map's own base map.
        baseMap = mapLayers == null ? null : mapLayers.getBaseMap();
				if(baseMap == null)
					baseMap = webMap.getBaseMap();
				if(baseMap != null && baseMap.getBaseMapLayers() != null && !baseMap.getBaseMapLayers().isEmpty()) {
					List<WebMapLayer> mapLayerBeans = new ArrayList<WebMapLayer>();
					for (WebMapLayer baseMapLayer : baseMap.getBaseMapLayers()) {
						// Reference layers are held back and added after the operational layers.
						if (baseMapLayer.isReference()) {
							referenceLayerBeans.add(baseMapLayer);
						} else {
							mapLayerBeans.add(baseMapLayer);
						}
					}
					List<Layer> baseLayers = loader.loadLayers(mapLayerBeans);
					layers.addAll(baseLayers);
					for (Layer layer : baseLayers)
						layer.setWebMapBaselayer(true);
				}
			}
			// Now load webMap operational layers
			layers.addAll(loader.loadLayers(webMap.getOperationalLayers()));
			// then base map layers that is marked as reference layer
      if (mapLayers != null && mapLayers.hasLayers())
      {
				layers.addAll(mapLayers.getOperationalLayers());
        // In the prebuilt path the operational layers are also flagged as web map base layers.
        for (Layer layer : mapLayers.getOperationalLayers())
					layer.setWebMapBaselayer(true);
			} else {
				List<Layer> baseLayers =loader.loadLayers(referenceLayerBeans);
				layers.addAll(baseLayers);
				for (Layer layer : baseLayers)
					layer.setWebMapBaselayer(true);
			}
    }
    catch (UnsupportedOperationException e) {
			// Unsupported content reports status -3001 instead of calling notifyWebMapLoadFailed.
			mapView.sendStatusMessage(OnStatusChangedListener.STATUS.fromInt(-3001));
			Log.e("ArcGIS", "Unsupported WebMap content.", e);
    }
    catch (Throwable e) {
			mapView.notifyWebMapLoadFailed(e);
    }
    return layers;
  }

  @Override
	protected Object doInBackground(Object[] params) { return loadLayers((WebMap[])params); }
	@Override
	protected void onPostExecute(Object result) { addLayers((List<Layer>)result); }

	/**
	 * Null entries are skipped, and nothing is added without a MapView.
	 */
	protected void addLayers(List<Layer> layers) {
    super.onPostExecute(layers);
    if (mapView == null)
      return;
    for (Layer layer : layers) {
      if (layer != null)
        mapView.addLayer(layer);
    }
  }

  /**
   * Describes base maps, base map layers, and operational layers for a web map.
   */

  static class MapLayerSet {
    private final BaseMap baseMap;
    private final List<Layer> baseLayers;
    private final List<Layer> operationalLayers;

    public BaseMap getBaseMap() {
      return baseMap;
    }

    public List<Layer> getBaseLayers() {
      return baseLayers;
    }

    public List<Layer> getOperationalLayers() {
      return operationalLayers;
    }

    /**
     * True when either list has an entry, for example one base layer and no operational layers.
     */
    public boolean hasLayers() {
      return !baseLayers.isEmpty() || !operationalLayers.isEmpty();
    }

    public MapLayerSet(BaseMap baseMap) {
      this.baseMap = baseMap;
      this.operationalLayers = this.baseLayers = Collections.emptyList();
    }

    public MapLayerSet(List<Layer> baseLayers, List<Layer> operationalLayers) {
      this.baseMap = null;
      this.baseLayers = baseLayers == null ? Collections.<Layer>emptyList() : baseLayers;
      this.operationalLayers = operationalLayers == null ? Collections.<Layer>emptyList() : operationalLayers;
    }
  }
};
