package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.ags.MapServiceCapabilities;
import com.esri.core.ags.MapServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.legend.LegendTask;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.ags.ExportMapParams;
import com.esri.core.internal.tasks.ags.ExportMapTask;
import com.esri.core.internal.tasks.ags.LayerServiceInfoTask;
import com.esri.core.internal.tasks.ags.MapServiceInfoTask;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.DrawingInfo;
import com.esri.core.map.DynamicLayerInfo;
import com.esri.core.map.Field;
import com.esri.core.map.TimeAwareLayer;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeInfo;
import com.esri.core.map.TimeOptions;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * A map service layer that contains Map images from an ArcGIS Server Map Service.
 * Be aware that the layer needs network connection when it is initialized.
 * The most convenient way is to initialize it asynchronously in a background
 * thread.
 */
public class ArcGISDynamicMapServiceLayer extends DynamicLayer implements
		TimeAwareLayer {
	private MapServiceCapabilities capabilities = null;
	private ArcGISLayerInfo[] layers = null;
	private ArcGISLayerInfo[] allLayers = null;
	int[] layerIds;
	int[] excludedLayerIds;
	Map<Integer, String> layerDefinitions = null;
	// timeInfo for the layer
	private TimeInfo timeInfo;
	// Reference to TimeExtent currently held by the layer.
	private TimeExtent timeInterval;
	// Maps layer ids to time options
	private Map<Integer, TimeOptions> timeOptions = new HashMap<Integer, TimeOptions>();

	private boolean dynamicLayersEnabled = false;
	private List<DynamicLayerInfo> dynamicLayerInfos = new ArrayList<DynamicLayerInfo>();
	private final Map<Integer, DrawingInfo> drawingOptions = new HashMap<Integer, DrawingInfo>();
	private boolean legendFetched;
	private Map<Integer, LayerServiceInfo> layerServiceInfos = Collections.synchronizedMap(new HashMap<Integer, LayerServiceInfo>());

	/**
	 * Creates a map service layer from the given url of a map service.
	 * 
	 * @param url
	 *            the url to the map service.
	 * @param layerIds
	 *            the layers that should be initially visible from map service
	 * 
	 */
	public ArcGISDynamicMapServiceLayer(String url, int[] layerIds) {
		// Delegates without credentials and starts initialization in the background.
		this(url, layerIds, null, true);
	}

	/**
	 * Creates DynamicLayerInfo's for this layer based on AllLayers. Can be used
	 * to create a fresh list of the layers and used by
	 * setDynamicLayerInfos(List <DynamicLayerInfo>) method and then sent to the
	 * server as such.
	 */
	public List<DynamicLayerInfo> createDynamicLayerInfos() {
		// An empty list is returned until dynamic layers are enabled during initialization.
		// Explicit layerIds take precedence over the service's visibility, and each one gets an
		// entry.
		List<DynamicLayerInfo> createdLayerInfos = new ArrayList<DynamicLayerInfo>();
		if (dynamicLayersEnabled) {
			if (layerIds != null && layerIds.length > 0) {
				for (int id : layerIds) {
					DynamicLayerInfo dynamicLayerInfo = new DynamicLayerInfo(
							id);
					createdLayerInfos.add(dynamicLayerInfo);
				}
			} else if (allLayers != null && allLayers.length > 0) {
				for (ArcGISLayerInfo layer : allLayers) {
					if (layer.isVisible()) {
						DynamicLayerInfo dynamicLayerInfo = new DynamicLayerInfo(
								layer.getId());
						createdLayerInfos.add(dynamicLayerInfo);
					}
				}
			}
		}
		return createdLayerInfos;
	}

	@Deprecated
	public ArcGISPopupInfo createPopupInfo(int id) {
		// check if user already created the popupinfo
		ArcGISPopupInfo popupInfo = getPopupInfo(id);
		if (popupInfo != null)
			return popupInfo;
		popupInfo = new ArcGISPopupInfo(new PopupInfo());
		try {
			// The sublayer resource is the service url plus "/" and the id, for example "<service
			// url>/3".
			popupInfo.fetchLayerInfo(getUrl() + "/" + id, this.credentials);
			// LinkedHashMap keeps the service's field order. A repeated field name keeps its first
			// position with the last field's label.
			LinkedHashMap<String, PopupFieldInfo> popupFieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
			for (Field field : popupInfo.layerServiceInfo.getFields()) {
				PopupFieldInfo fieldInfo = new PopupFieldInfo();
				fieldInfo.setFieldName(field.getName());
				fieldInfo.setLabel(field.getAlias());
				popupFieldInfos.put(field.getName(), fieldInfo);
			}
			popupInfo.setFieldInfos(popupFieldInfos);
		} catch (Exception e) {
			Log.e("ArcGIS", "url =" + getUrl(), e);
		}
		return popupInfo;
	}

	/**
	 * Fetches LayerServiceInfo asynchronously for a sublayer in the Map. This
	 * method is alternative to synchronous {@link #getLayerServiceInfo(int)}
	 * function. Exceptions are passed to CallbackListener.onError().
	 * CallbackListener.onCallback() is always called afterwards with the
	 * LayerServiceInfo, or with null on failure.
	 * 
	 * @param layerId
	 *            int layer ID
	 * @param listener
	 *            a fetch LayerServiceInfo listener to return layer service info
	 *            after fetch client layer service info.
	 */
	public Future<LayerServiceInfo> fetchLayerServiceInfo(final int layerId,
			final CallbackListener<LayerServiceInfo> listener) {
		return SharedExecutors.fixedExecutor
				.submit(new Callable<LayerServiceInfo>() {
					public LayerServiceInfo call()
							throws Exception, ClassNotFoundException,
							IllegalAccessException, InstantiationException,
							InterruptedException, NoSuchMethodException,
							InvocationTargetException {
						LayerServiceInfo layerServiceInfo = null;
						try {
							layerServiceInfo = layerServiceInfos.get(layerId);
							// Checked after the cache lookup and before the network fetch, so a
							// cancelled Future with interruption skips the request. The
							// cancellation is then reported through onError.
							if (Thread.currentThread().isInterrupted()) {
								throw new InterruptedException();
							}
							if (layerServiceInfo == null) {
								// extract LayerInfo from list
								LayerServiceInfoTask task = new LayerServiceInfoTask(
										getUrl() + "/" + layerId,
										credentials);
								// get the layer info
								layerServiceInfo = task
										.fetchLayerServiceInfo();
								// The result is cached per layer id, so later getLayerServiceInfo
								// calls and popup fetches skip the network.
								layerServiceInfos.put(layerId,
										layerServiceInfo);
							}
						} catch (Exception ex) {
							layerServiceInfo = null;
							// callback to error
							if (listener != null) {
								listener.onError(ex);
							}
							// The listener gets onError first, then onCallback(null) from the
							// finally block, and only then does the Future see the exception.
							throw ex;
						} finally {
							// Runs on success and on failure, so onCallback is called exactly once
							// per run, with null on failure.
							if (listener != null) {
								listener.onCallback(layerServiceInfo);
							}
						}
						return layerServiceInfo;
					}
				});
	}

	/**
	 * Fetches ArcGISPopupInfo asynchronously for a sublayer in the Map. This
	 * method is alternative to synchronous {@link #getPopupInfo(int)} function.
	 * Exceptions are passed to CallbackListener.onError().
	 * CallbackListener.onCallback() is always called afterwards with the
	 * ArcGISPopupInfo, or with null on failure.
	 * 
	 * @param layerId
	 *            int layer ID
	 * @param listener
	 *            a fetch ArcGISPopupInfo listener to return popup info after
	 *            fetch server data.
	 */
	public Future<ArcGISPopupInfo> fetchPopupInfo(final int layerId,
			final CallbackListener<ArcGISPopupInfo> listener) {
		return SharedExecutors.fixedExecutor
				.submit(new Callable<ArcGISPopupInfo>() {
					public ArcGISPopupInfo call()
							throws Exception, ClassNotFoundException,
							IllegalAccessException, InstantiationException,
							InterruptedException, NoSuchMethodException,
							InvocationTargetException {
						ArcGISPopupInfo popupInfo = null;
						try {
							// check if user already created the popupinfo
							popupInfo = ArcGISDynamicMapServiceLayer.super
									.getPopupInfo(layerId);
							if (Thread.currentThread().isInterrupted()) {
								throw new InterruptedException();
							}
							// Only popups that already exist get their layer info filled in. When
							// none exists, the callback receives null without any error.
							if (popupInfo != null
									&& popupInfo.layerServiceInfo == null) {
								popupInfo.layerServiceInfo = layerServiceInfos
										.get(layerId);
								if (popupInfo.layerServiceInfo == null) {
									LayerServiceInfoTask task = new LayerServiceInfoTask(
											getUrl() + "/" + layerId,
											credentials);
									// get the layer info
									popupInfo.layerServiceInfo = task
											.fetchLayerServiceInfo();
									layerServiceInfos.put(layerId,
											popupInfo.layerServiceInfo);
								}
							}
						} catch (Exception ex) {
							popupInfo = null;
							// callback to error
							if (listener != null) {
								listener.onError(ex);
							}
							throw ex;
						} finally {
							if (listener != null) {
								listener.onCallback(popupInfo);
							}
						}
						return popupInfo;
					}
				});
	}

	/**
	 * Gets a list of layers in computed hierarchy of layers for this instance.
	 * Null if the layer is not initialized.
	 * 
	 * @return ArcGISLayerInfo[]
	 */
	public ArcGISLayerInfo[] getAllLayers() {
		return allLayers;
	}

	/**
	 * Gets the capabilities of the map service layer. This property defines
	 * what functions can be performed on the map service layer. Null if layer
	 * is not initialized.
	 * 
	 * @return MapServiceCapabilities
	 */
	public MapServiceCapabilities getCapabilities() {
		return capabilities;
	}

	/**
	 * Gets map of layer ids to drawing options of the map service layer
	 */
	public Map<Integer, DrawingInfo> getDrawingOptions() {
		return drawingOptions;
	}

	/**
	 * Get the dynamic layers for this layer.
	 * 
	 * @return List of DynamicLayerInfo
	 */
	public List<DynamicLayerInfo> getDynamicLayerInfos() {
		return this.dynamicLayerInfos;
	}

	/**
	 * Creates the image using
	 * {@link #exportImage(int, int, Envelope, ArcGISLayerInfo[]) ExportImage}
	 * for this layer.
	 * 
	 * @param width
	 *            the width of the image to be exported
	 * @param height
	 *            the height of the image to be exported
	 * @param extent
	 *            the extent to be exported
	 */
	@Override
	protected byte[] getImage(int width, int height, Envelope extent) throws Exception {
		// The full flat list is passed, and exportImage itself picks out the hidden leaves.
		ArcGISLayerInfo[] exportLayers = this.getAllLayers();
		return exportImage(width, height, extent, exportLayers);
	}

	/**
	 * Gets the layer definitions for this layer.
	 * 
	 * @return Map of Layer Definitions
	 */
	public Map<Integer, String> getLayerDefinitions() {
		return this.layerDefinitions;
	}

	/**
	 * Gets the LayerServiceInfo for the given layer id from the cache; using
	 * FetchLayerServiceInfo will load remote layer info and update the cache
	 * asynchronously.
	 * 
	 * @param layerId
	 *            int layer ID
	 * @return LayerServiceInfo
	 */
	public LayerServiceInfo getLayerServiceInfo(int layerId) {
		if (layerServiceInfos == null)
			return null;
		return layerServiceInfos.get(layerId);
	}

	/**
	 * Gets all the root layers for this instance. The layers will be in a
	 * hierarchy with any sub layers that belong to the layer. Null if the
	 * layer is not initialized.
	 * 
	 * @return ArcGISLayerInfo[]
	 */
	public ArcGISLayerInfo[] getLayers() {
		return layers;
	}

	/**
	 * Returns the service information of a MapServer service.
	 * 
	 * @see MapServiceInfo
	 * 
	 * @return MapServiceInfo
	 */
	public MapServiceInfo getMapServiceInfo() {
		// Returns null before initialization, or when the preset service info is of another type.
		if (serviceInfo instanceof MapServiceInfo)
			return (MapServiceInfo) serviceInfo;
		return null;
	}

	@Deprecated
	@Override
	public ArcGISPopupInfo getPopupInfo(int layerID) {
		// check if user already created the popupinfo
		ArcGISPopupInfo popupInfo = super.getPopupInfo(layerID);
		// Layer info is fetched only for an existing popup that lacks it. A failed fetch is
		// logged, and the popup is returned unchanged.
		if (popupInfo != null && popupInfo.layerServiceInfo == null) {
			try {
				popupInfo.fetchLayerInfo(popupInfo.layerUrl, this.credentials);
			} catch (Exception e) {
				Log.e("ArcGIS", "url =" + getUrl(), e);
			}
		}
		return popupInfo;
	}

	/**
	 * Gets the query Url for the layer specified by <code>layerId</code>.
	 * 
	 * @param layerId
	 *            the id of a layer without sub layers
	 */
	@Override
	public final String getQueryUrl(int layerId) {
		// if user has passed in the query url, then return it.
		String queryUrl = super.getQueryUrl(layerId);
		// A query url supplied by the user takes precedence over the built one.
		if (queryUrl != null)
			return queryUrl;

		MapServiceInfo mapServiceInfo = getMapServiceInfo();
		if (mapServiceInfo == null)
			return null;
		LayerServiceInfo[] layerInfos = mapServiceInfo
				.getMapServiceLayerInfos();
		if (layerInfos != null) {
			for (LayerServiceInfo layerInfo : layerInfos) {
				if (layerInfo.getId() == layerId) {
					// A query url is built only for a layer with no sublayers, whether the list is
					// null or empty. Group layers and unknown ids give null.
					if (layerInfo.getSubLayerIds() == null
							|| (layerInfo.getSubLayerIds() != null && layerInfo
									.getSubLayerIds().size() == 0)) {
						queryUrl = this.getUrl() + "/" + layerId;
					}
				}
			}
		}
		return queryUrl;
	}

	/**
	 * Gets the overall time extent of the underlying service layer.
	 * 
	 * <p>
	 * Can return null if layer is not initialized or if it is not time aware.
	 * 
	 * @return current TimeExtent or null if layer is not time aware
	 */
	@Override
	public TimeExtent getTimeExtent() {
		// isTimeAware requires initialization, so timeInfo is never read before it is set.
		if (this.isTimeAware() == false) {
			return null;
		}

		return timeInfo.getTimeExtent();
	}

	/**
	 * Gets time information about the map service layer.
	 * 
	 * @return currrent TimeInfo or null if layer is not time aware.
	 */
	@Override
	public TimeInfo getTimeInfo() {
		return timeInfo;
	}

	/**
	 * Gets the current time interval of the layer.
	 * 
	 * @return current TimeExtent or null if none is set
	 */
	@Override
	public TimeExtent getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Gets a map with time options for this layer.
	 * 
	 * @return Map of Time Options
	 */
	public Map<Integer, TimeOptions> getTimeOptions() {
		return this.timeOptions;
	}

	/**
	 * Initializes the layer.
	 */
	@Override
	protected void initLayer() {
		// A zero handle means native creation failed. The layer then reports a failure status and
		// stops before any network request.
		if (nativeHandle == 0L)
			nativeHandle = create();
		// check the nativeHandle again, if zero then error out
		if (nativeHandle == 0L) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e("ArcGIS",
					"initialize fail : "
							+ OnStatusChangedListener.STATUS.fromInt(-1000));
			return;
		}

		MapServiceInfo info = null;
		try {
			// use the preset service info or fetch it from the server
			if (this.serviceInfo != null) {
				// A preset serviceInfo that is not a MapServiceInfo throws ClassCastException
				// here. The catch below reports that as the generic failure status.
				info = (MapServiceInfo) this.serviceInfo;
			} else {
				MapServiceInfoTask infoTask = new MapServiceInfoTask(getUrl(),
						this.credentials);
				info = infoTask.fetchMapServiceInfo();
			}
			if (this.serviceInfo == null) {
				// set layer serviceInfo
				this.serviceInfo = info;
			}

			// A null result from the service counts as a failure and goes through the same catch.
			if (info == null) {
				throw new Exception(
						"layer initialization failed due to invalid URL or credential");
			}

			// set layer name
			if (this.getName() == null || getName().length() < 1)
				this.setName(info.getMapName());

			// map service capabilities
			this.capabilities = info.getCapabilities();

			// basic properties of layer
			this.setFullExtent(info.getFullExtent());
			// This must come before the initial-extent projection further down, which projects
			// into getDefaultSpatialReference().
			this.setDefaultSpatialReference(info.getSpatialReference());

			// update layer info from the map service
			this.updateLayerInfos(info.getMapServiceLayerInfos());

			this.dynamicLayersEnabled = info.isDynamicLayersSupported();
			if (this.dynamicLayersEnabled) {
				// set the dynamic layer list for the initial case, if the
				// user hasn't set anything
				if (this.dynamicLayerInfos.isEmpty()) {
					this.dynamicLayerInfos.addAll(createDynamicLayerInfos());
				}
			}
			this.initializeMinMaxScale(info.getMinScale(), info.getMaxScale());
			if (getInitialExtent() == null)
				this.setInitialExtent(info.getInitialExtent());
			else
				// a preset initial extent is given in WGS84
				this.setInitialExtent((com.esri.core.geometry.Envelope) GeometryEngine
						.project(
								getInitialExtent(),
								SpatialReference.create(SpatialReference.WKID_WGS84),
								this.getDefaultSpatialReference()));

			// get timeInfo if available
			timeInfo = info.getTimeInfo();

			// Runs last, so every property set above is in place before the base class finishes
			// initialization.
			super.initLayer();

		} catch (Exception ex) {
			Log.e("ArcGIS", "url =" + getUrl(), ex);
			// Security failures report their own code as the status. Every other exception maps to
			// one generic status.
			if (ex instanceof EsriSecurityException)
				changeStatus(OnStatusChangedListener.STATUS
						.fromInt(((EsriSecurityException) ex).getCode()));
			else
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
		}
	}

	/**
	 * Returns true if map service has been published in dynamic layer mode.
	 */
	public boolean isDynamicLayersSupported() {
		// Returns false before initialization, even for a service that supports dynamic layers.
		if (isInitialized())
			return dynamicLayersEnabled;
		else
			return false;
	}

	/**
	 * Returns true if the layer is time aware for this instance. Is valid only
	 * when layer is initialized.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isTimeAware() {
		return this.isInitialized() && timeInfo != null;
	}

	/**
	 * Get the legend layers for this layer. Custom layers may override this
	 * method to fetch the legend information and update the Layers retrieved
	 * from {@link #getAllLayers()}.
	 * 
	 * @return true if legend fetch succeeded.
	 */
	public boolean retrieveLegendInfo() {
		// The legend is fetched only once it has succeeded. A failed fetch is retried on the next
		// call, and a layer whose legend is hidden always returns false.
		if (!legendFetched) {
			if (isShowLegend()) {
				legendFetched = fetchLegendInfo((MapServiceInfo) serviceInfo,
						allLayers, getCredentials());
			}
		}
		return legendFetched;
	}

	/**
	 * Sets map of layer ids to drawing options of the map service layer
	 */
	public void setDrawingOptions(Map<Integer, DrawingInfo> drawingOptions) {
		// Null or empty clears all options. Otherwise entries are merged, so a single entry cannot
		// be removed without clearing everything first.
		if (drawingOptions == null || drawingOptions.isEmpty()) {
			this.drawingOptions.clear();
		} else {
			this.drawingOptions.putAll(drawingOptions);
		}
	}

	/**
	 * Set the dynamic layers which will be used with the next request.
	 */
	public void setDynamicLayerInfos(List<DynamicLayerInfo> dynamicLayerInfos) {
		// Null or empty clears the current list and keeps the same list object. Any other list is
		// stored by reference, so the caller's later changes affect requests.
		if (dynamicLayerInfos == null || dynamicLayerInfos.isEmpty()) {
			if (this.dynamicLayerInfos != null) {
				this.dynamicLayerInfos.clear();
				return;
			}
		}
		this.dynamicLayerInfos = dynamicLayerInfos;
	}

	/**
	 * Sets the layer definitions the next request will be used with.
	 * 
	 * @param layerdefs
	 *            A map of layer definitions.
	 */
	public void setLayerDefinitions(Map<Integer, String> layerdefs) {
		this.layerDefinitions = layerdefs;
	}

	/**
	 * Sets the timeinterval to the layer.
	 * 
	 * @param timeExtent
	 *            the time interval to display
	 */
	@Override
	public void setTimeInterval(TimeExtent timeExtent) {
		this.timeInterval = timeExtent;
		// Refreshes right away so the new interval is used for the next image.
		this.refresh();
	}

	/**
	 * Sets time options for this layer.
	 */
	public void setTimeOptions(Map<Integer, TimeOptions> timeOptions) {
		// Null or empty clears all options. Otherwise entries are merged into the existing map.
		if (timeOptions == null || timeOptions.isEmpty())
			this.timeOptions.clear();
		else
			this.timeOptions.putAll(timeOptions);
	}

	/**
	 * Creates a map service layer from the given url of a map service.
	 * Be aware that if initialize is set to false the layer needs network
	 * connection when it is initialized. The most convenient way is to
	 * initialize it asynchronously in a background thread.
	 * 
	 * @param url
	 *            the url to the map service.
	 * @param initialize
	 *            If initialize is false, then the layer can be initialize
	 *            manually by calling {@linkplain #initLayer()}.
	 * @param layerIds
	 *            the layers that should be initially visible from map service
	 * @param credentials
	 *            User credentials to access the map service.
	 */
	public ArcGISDynamicMapServiceLayer(String url, int[] layerIds,
			UserCredentials credentials, boolean initialize) {
		// Passes no excluded layer ids, so every layer shows its legend.
		this(url, layerIds, null, credentials, initialize);
	}

	/**
	 * Main handler to create the dynamic layer infos for visible layers
	 * 
	 * @return List of DynamicLayerInfo
	 */
	private List<DynamicLayerInfo> createMainHandler() {
		List<DynamicLayerInfo> dynamicLayerInfo = new ArrayList<DynamicLayerInfo>();
		DrawingInfo drawInfo = null;
		String layerDef = null;
		TimeOptions layerTimeOptions = null;
		// The stored DynamicLayerInfo objects are modified in place and returned, not copied. Only
		// entries for visible layers are included.
		for (DynamicLayerInfo dynamicInfo : this.dynamicLayerInfos) {
			int layerId = dynamicInfo.getId();
			if (isLayerVisible(layerId)) {
				// check if any drawingInfo for this id
				if (this.drawingOptions != null) {
					drawInfo = this.drawingOptions.get(layerId);
					if (drawInfo != null) {
						dynamicInfo.setDrawingInfo(drawInfo);
					}
				}

				// check if any layer definition for this id
				if (this.layerDefinitions != null) {
					layerDef = this.layerDefinitions.get(layerId);
					// An empty definition expression is not applied.
					if (layerDef != null && layerDef.length() > 0) {
						dynamicInfo.setDefinitionExpression(layerDef);
					}
				}

				if (timeOptions != null) {
					layerTimeOptions = timeOptions.get(layerId);
					if (layerTimeOptions != null) {
						dynamicInfo.setLayerTimeOptions(layerTimeOptions);
					}
				}

				dynamicLayerInfo.add(dynamicInfo);
			}
		}
		return dynamicLayerInfo;
	}

	/**
	 * Creates a map service layer from the given url of a map service.
	 * Be aware that if initialize is set to true (recommended in UI Thread)
	 * the layer will be initialized in a background thread, which needs
	 * network connection.
	 * 
	 * @param url
	 *            the url to the map service.
	 * @param layerIds
	 *            the layers that should be initially visible from map service
	 * @param excludedLayerIds
	 *            the layer ids to exclude from legend request
	 * @param credentials
	 *            User credentials to access the map service.
	 * @param initialize
	 *            If initialize is false, then the layer can be initialize
	 *            manually by calling {@linkplain #initLayer()}.
	 */
	public ArcGISDynamicMapServiceLayer(String url, int[] layerIds,
			int[] excludedLayerIds, UserCredentials credentials,
			boolean initialize) {
		super(url);
		// The caller's array is sorted in place, so it is reordered after construction. The sort
		// must stay, because createLayerInfo looks ids up with Arrays.binarySearch.
		if (layerIds != null)
			Arrays.sort(layerIds);
		this.layerIds = layerIds;
		this.credentials = credentials;
		if (excludedLayerIds != null) {
			// Sorted for the binarySearch in createLayerInfo. It is left null when none are given,
			// so every layer then shows its legend.
			Arrays.sort(excludedLayerIds);
			this.excludedLayerIds = excludedLayerIds;
		}

		// A rejected submission is swallowed, and the layer then stays uninitialized until
		// initLayer is called directly.
		if (initialize) {
			try {
				this.getPoolExecutor().submit(new Runnable() {
					public void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException e) {
			}
		}
	}

	void updateLayerInfos(LayerServiceInfo[] layers) {
		// check if any layers defined
		if (layers != null) {
			ArrayList<ArcGISLayerInfo> rootLayers = new ArrayList<ArcGISLayerInfo>();
			this.allLayers = buildLayerInfos(layers, rootLayers, layerIds,
					this.excludedLayerIds);
			// layers holds only the roots with their sublayers nested, while allLayers is the flat
			// list of every layer.
			this.layers = rootLayers.toArray(new ArcGISLayerInfo[0]);
		} else {
			// When the service lists no layers, allLayers keeps its previous value, which is null
			// on first initialization.
			this.layers = new ArcGISLayerInfo[0];
		}
	}

	static ArcGISLayerInfo[] buildLayerInfos(LayerServiceInfo[] lyrServiceInfos,
			ArrayList<ArcGISLayerInfo> rootLayers, int[] layerIds,
			int[] excludedLayerIds) {
		ArrayList<ArcGISLayerInfo> allLayerInfos = new ArrayList<ArcGISLayerInfo>();
		// Insertion order is kept, and a repeated layer id replaces the earlier entry for parent
		// lookup.
		HashMap<Integer, ArcGISLayerInfo> m = new LinkedHashMap<Integer, ArcGISLayerInfo>();
		LinkedHashMap<ArcGISLayerInfo, Integer> childLayerInfos = new LinkedHashMap<ArcGISLayerInfo, Integer>();

		for (LayerServiceInfo layer : lyrServiceInfos) {
			ArcGISLayerInfo l = createLayerInfo(layer, null, layerIds,
					excludedLayerIds);
			m.put(layer.getId(), l);
			allLayerInfos.add(l);

			// A negative parent id marks a root layer.
			if (layer.getParentLayerId() >= 0) { // have parent
				childLayerInfos.put(l, layer.getParentLayerId());
			} else { // only root layers
				rootLayers.add(l);
			}
		}

		// now add original non root layer to parent using the map
		Set<Map.Entry<ArcGISLayerInfo, Integer>> entrySet = childLayerInfos
				.entrySet();
		for (Map.Entry<ArcGISLayerInfo, Integer> entry : entrySet) {
			if (entry.getKey() == null)
				continue;
			ArcGISLayerInfo parentLayer = m
					.get(entry.getValue().intValue());
			// A child whose parent id matches no layer is not attached to any parent and is not a
			// root. It still appears in the returned flat list.
			if (parentLayer != null) {
				ArcGISLayerInfo childLayer = entry.getKey();
				parentLayer.layers.add(childLayer);
				childLayer.parentLayer = parentLayer;
			}
		}

		return allLayerInfos.toArray(new ArcGISLayerInfo[0]);
	}

	/**
	 * Creates asynchronously ArcGISPopupInfo for a sublayer in the Map. This
	 * method is alternative to synchronous {@link #createPopupInfo(int)}
	 * function. Exceptions are passed to CallbackListener.onError().
	 * CallbackListener.onCallback() is always called afterwards with the
	 * ArcGISPopupInfo, or with null on failure.
	 * 
	 * @param layerId
	 *            int layer ID
	 * @param listener
	 *            a CallbackListener to return popup info.
	 */
	public Future<ArcGISPopupInfo> createPopupInfo(final int layerId,
			final CallbackListener<ArcGISPopupInfo> listener) {

		return SharedExecutors.fixedExecutor
				.submit(new Callable<ArcGISPopupInfo>() {
					public ArcGISPopupInfo call()
							throws Exception, ClassNotFoundException,
							IllegalAccessException, InstantiationException,
							InterruptedException, NoSuchMethodException,
							InvocationTargetException {

						ArcGISPopupInfo popupInfo = null;
						try {
							// check if user already created the popupinfo
							popupInfo = ArcGISDynamicMapServiceLayer.super
									.getPopupInfo(layerId);
							if (Thread.currentThread().isInterrupted()) {
								throw new InterruptedException();
							}
							// No popup exists for this id, so a new one is built with field infos
							// taken from the layer's fields.
							if (popupInfo == null) {
								popupInfo = new ArcGISPopupInfo(
										new PopupInfo());
								popupInfo.layerServiceInfo = layerServiceInfos
										.get(layerId);
								if (popupInfo.layerServiceInfo == null) {
									LayerServiceInfoTask task = new LayerServiceInfoTask(
											getUrl() + "/" + layerId,
											credentials);
									// get the layer info
									popupInfo.layerServiceInfo = task
											.fetchLayerServiceInfo();
									layerServiceInfos.put(layerId,
											popupInfo.layerServiceInfo);
								}
								if (popupInfo.layerServiceInfo != null) {
									// LinkedHashMap keeps the service's field order. If two
									// fields share a name, the later one replaces the earlier
									// but keeps the first position.
									LinkedHashMap<String, PopupFieldInfo> popupFieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
									for (Field field : popupInfo.layerServiceInfo
											.getFields()) {
										PopupFieldInfo fieldInfo = new PopupFieldInfo();
										fieldInfo.setFieldName(field
												.getName());
										fieldInfo.setLabel(field
												.getAlias());
										popupFieldInfos.put(field.getName(),
												fieldInfo);
									}
									popupInfo
											.setFieldInfos(popupFieldInfos);
								}
							} else if (popupInfo.layerServiceInfo == null) {
								popupInfo.layerServiceInfo = layerServiceInfos
										.get(layerId);
								if (popupInfo.layerServiceInfo == null) {
									LayerServiceInfoTask task = new LayerServiceInfoTask(
											getUrl() + "/" + layerId,
											credentials);
									// get the layer info
									popupInfo.layerServiceInfo = task
											.fetchLayerServiceInfo();
									layerServiceInfos.put(layerId,
											popupInfo.layerServiceInfo);
								}
							}
						} catch (Exception ex) {
							popupInfo = null;
							// callback to error
							if (listener != null) {
								listener.onError(ex);
							}
							throw ex;
						} finally {
							if (listener != null) {
								listener.onCallback(popupInfo);
							}
						}
						return popupInfo;
					}
				});
	}

	/**
	 * Creates a map service layer from url that contains Map images from an
	 * ArcGIS Server Map Service. Displays all layers of dynamic map service
	 * layer.
	 * 
	 * @param url
	 *            the url to an ArcGIS Server Map Service.
	 */
	public ArcGISDynamicMapServiceLayer(String url) {
		this(url, (int[]) null, null, true);
	}

	/**
	 * Creates a map service layer from the given url of resource that contains
	 * Map images from an ArcGIS Server Map Service. The layer will be
	 * initialized in a background thread, which needs network connection.
	 * 
	 * @param url
	 *            the url to an ArcGIS Server Map Service.
	 * @param layerIds
	 *            the layers that should be initially visible from map service
	 * @param credentials
	 *            User credentials to access the map service.
	 */
	public ArcGISDynamicMapServiceLayer(String url, int[] layerIds,
			UserCredentials credentials) {
		// Delegates with no drawing options, so initialization always starts in the background and
		// no layers are excluded from the legend.
		this(url, layerIds, null, credentials);
	}

	/**
	 * Creates a map service layer from the given url of resource that contains
	 * Map images from an ArcGIS Server Map Service. The layer will be
	 * initialized in a background thread, which needs network connection.
	 * 
	 * @param url
	 *            the url to an ArcGIS Server Map Service.
	 * @param layerIds
	 *            the layers that should be initially visible from map service
	 * @param drawingOptions
	 *            Map of layer id to Drawing Options
	 * @param credentials
	 *            the user credentials to access MapServer that requires
	 *            credentials.
	 */
	public ArcGISDynamicMapServiceLayer(String url, int[] layerIds,
			final Map<Integer, DrawingInfo> drawingOptions,
			UserCredentials credentials) {
		super(url);
		// Sorted in place for the same binarySearch lookup that the other constructor relies on.
		if (layerIds != null)
			Arrays.sort(layerIds);
		this.layerIds = layerIds;
		if (drawingOptions != null)
			this.drawingOptions.putAll(drawingOptions);
		setCredentials(credentials);
		// This constructor always initializes in the background on the service executor. A
		// rejected submission is ignored.
		try {
			this.getServiceExecutor().submit(new Runnable() {
				public void run() {
					initLayer();
				}
			});
		} catch (RejectedExecutionException e) {
		}
	}

	/**
	 * Utility method to create exported image based on the properties here.
	 * 
	 * @param width
	 *            the width of the image to be exported
	 * @param height
	 *            the height of the image to be exported
	 * @param extent
	 *            the extent to be exported
	 * @param allLayerInfo
	 *            the layer for which the image to be exported
	 * @return byte image bytes
	 */
	byte[] exportImage(int width, int height, Envelope extent,
			ArcGISLayerInfo[] allLayerInfo) throws Exception {
		// using the input spec setup all other params for exportmap task
		ExportMapParams inputSpec = new ExportMapParams(extent,
				getSpatialReference(), width, height);

		inputSpec.setLayerDefs(this.getLayerDefinitions());
		inputSpec.setWrapAroundEnabled(this.isWrapAroundEnabled());
		inputSpec.setCenterMeridian(this.getCenterMeridan());
		inputSpec.setCrossDateline(this.isCrossDateline());

		// Dynamic layers are sent only once the layer is initialized and the service supports
		// them.
		if (this.isDynamicLayersSupported() && this.dynamicLayerInfos != null)
			inputSpec.setDynamicLayers(createMainHandler());

		// pass the serialized spec to the task
		ExportMapTask task = new ExportMapTask(inputSpec, getUrl(),
				this.getCredentials());

		// collect the ids of the leaf layers that are hidden, either
		// themselves or by one of their parents
		if (allLayerInfo != null && allLayerInfo.length > 0) {
			StringBuilder layersToExport = new StringBuilder();
			boolean appendComma = false;
			for (ArcGISLayerInfo info : allLayerInfo) {
				// Only leaf layers are listed. A group layer's visibility reaches the request
				// through its children via isLayerVisibleInHierarchy.
				if ((info.getLayers() == null || info.getLayers().length < 1)
						&& !isLayerVisibleInHierarchy(info)) {
					// Writes a comma before every id except the first. For example, hidden leaves
					// 3 and 5 give "3,5".
					if (appendComma) {
						layersToExport.append(",");
					} else {
						appendComma = true;
					}
					layersToExport.append(info.id);
				}
			}

			// When every leaf is visible, an empty string is set.
			inputSpec.setLayers(layersToExport.toString());
		}

		inputSpec.setDpi(getDpi());
		inputSpec.setImageSpatialReference(getSpatialReference());
		// Time options and the interval are sent only for a time-aware layer. The interval itself
		// is optional.
		if (isTimeAware()) {
			inputSpec.setLayerTimeOptions(this.timeOptions);
			if (this.timeInterval != null) {
				inputSpec.setTimeExtent(timeInterval);
			}
		}

		return task.exportMap();
	}

	/**
	 * Check if the layer and all its parent are visible.
	 * 
	 * @return true if the layer and all its parents are visible
	 */
	private boolean isLayerVisibleInHierarchy(ArcGISLayerInfo info) {
		boolean isVisible = true;
		if (info.getParentLayer() != null) {
			isVisible = isVisible & info.visible;
			// A layer counts as visible only if it and every ancestor are visible. For example, a
			// visible leaf under a hidden group is false.
			return isVisible & isLayerVisibleInHierarchy(info.getParentLayer());
		} else {
			return info.visible;
		}
	}

	// ---------------- Class Helper functions
	// ---------------------------------------------
	// create layer info from the LayerServiceInfo object
	static ArcGISLayerInfo createLayerInfo(LayerServiceInfo lyr,
			ArcGISLayerInfo parent, int[] layerIds, int[] excludedLayerIds) {
		// create a client layer info
		ArcGISLayerInfo info = new ArcGISLayerInfo(lyr.getName(), lyr.getId());
		info.setMinScale(lyr.getMinScale());
		info.setMaxScale(lyr.getMaxScale());

		// now is layer visible if pre-set
		if (layerIds != null && layerIds.length > 0) {
			// binarySearch only gives correct answers on a sorted array, and the constructors sort
			// layerIds for that reason. When layerIds is null or empty, each layer falls back to
			// the service's default visibility.
			info.visible = Arrays.binarySearch(layerIds, info.id) >= 0;
		} else {
			info.visible = lyr.isDefaultVisibility();
		}

		if (excludedLayerIds != null && excludedLayerIds.length > 0) {
			// A layer's legend is hidden only when its id is in the sorted excluded list.
			info.showLegend = (Arrays.binarySearch(excludedLayerIds, info.id) < 0);
		} else {
			info.showLegend = true;
		}

		// if parent is set then also setup child parent relationship
		if (parent != null) {
			parent.addLayer(info);
		}
		// set the layerinfo
		info.layerServiceInfo = lyr;
		return info;
	}

	// Method to fetch legend info
	static boolean fetchLegendInfo(MapServiceInfo serviceInfo,
			ArcGISLayerInfo[] allLayers, UserCredentials cred) {
		// Fetch legend from server
		boolean success = false;
		try {
			// Any exception during the legend fetch leaves the result false.
			LegendTask legTask = new LegendTask(allLayers, serviceInfo.getUrl(), cred);
			success = legTask.fetchLegend();
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Checks to see if the layer is visible on the map for the given layerId
	 * 
	 * @param layerId
	 *            int layer id
	 * @return boolean
	 */
	private boolean isLayerVisible(int layerId) {
		for (ArcGISLayerInfo id : this.allLayers) {
			if (id.getId() == layerId) {
				return id.isVisible();
			}
		}
		// An id that matches no layer in allLayers is treated as visible, so its dynamic layer
		// info is still sent.
		return true;
	}
}
