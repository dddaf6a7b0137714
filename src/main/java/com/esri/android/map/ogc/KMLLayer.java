/*
 * Loads a KML document into a group of child layers and keeps them in step with the document and
 * its network links. Loading runs on the service executor: KmlTask parses the document and hands
 * each parsed item to LayerCallback. The callback adds hidden point, line and polygon feature
 * layers, one image layer per ground overlay, and child KMLLayers for plain network links, while
 * view-based links wait in pendingNetworkLinks. loadState counts two events, the document loading
 * and the spatial reference status turning positive, and createMainHandler loads pending links and
 * starts any refresh timer only after both.
 */
package com.esri.android.map.ogc;

import android.util.Log;

import com.esri.android.map.GroupLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.kml.KmlParser;
import com.esri.core.internal.kml.KmlRequestParams;
import com.esri.core.internal.kml.KmlTask;
import com.esri.core.internal.value.KMLFeatureInfo;
import com.esri.core.internal.value.KMLFolder;
import com.esri.core.internal.value.KMLGroundOverlay;
import com.esri.core.internal.value.KMLNetworkLink;
import com.esri.core.map.CallbackListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A group layer that displays a KML document on a map.
 */
public class KMLLayer extends GroupLayer {

	/**
	 * The parsed document; it holds the folders, feature infos and graphic index maps that
	 * visibility handling reads, so it must be set before any of that runs.
	 */
	KmlParser kmlService = null;
	/**
	 * Set as soon as fetchKml returns and reported by isInitialized; applyVisibility does nothing
	 * until it is true.
	 */
	AtomicBoolean loaded = new AtomicBoolean(false);
	/**
	 * The link this layer was built from when it is a child layer, or null for a top-level layer;
	 * only child layers get a refresh timer.
	 */
	KMLNetworkLink networkLink = null;
	/**
	 * View-based links whose URL needs the current map extent, so they cannot be fetched until the
	 * spatial reference is known.
	 */
	List<KMLNetworkLink> pendingNetworkLinks = new ArrayList<KMLNetworkLink>();
	List<OgcImageLayer> groundOverlays = null;
	/**
	 * Children made from plain network links; findLayerByInfo searches this list to resolve
	 * NETWORK_LINK infos.
	 */
	List<KMLLayer> networkLinkLayers = new ArrayList<KMLLayer>();
	/**
	 * Set on children created from plain network links.
	 */
	KMLLayer parentLayer = null;
	/**
	 * Filled in by LayerCallback as the parser produces one feature layer per geometry type; any
	 * of the three stays null if the document has none.
	 */
	ArcGISFeatureLayer pointLayer;
	ArcGISFeatureLayer lineLayer;
	ArcGISFeatureLayer polygonLayer;
	/**
	 * 0 means neither event has happened, 1 means one of the document load and the spatial
	 * reference status has happened, 2 means both; createMainHandler moves it forward and a failed
	 * initLayer resets it to 0.
	 */
	final AtomicInteger loadState = new AtomicInteger(0);

	Timer refreshTimer;
	/**
	 * True while initLayer or refreshLayers runs, so a timer tick or refresh() arriving meanwhile
	 * is dropped instead of running twice.
	 */
	final AtomicBoolean refreshing = new AtomicBoolean(false);
	String viewRefreshMode;
	int viewRefreshTime;
	/**
	 * Ensures createMainHandler starts the refresh timer only on its first pass through state 2.
	 */
	boolean started = false;

	/**
	 * Image item that also carries the ground overlay's feature id, so findLayerByInfo can map a
	 * KMLFeatureInfo back to the image layer showing it.
	 */
	static class OverlayInfo extends OgcImageItem {

		public OverlayInfo(String url, Envelope ext, SpatialReference sr, int id) {
			super(url, ext, sr);
			featureId = id;
		}

		public void setDescription(String desc) {
			description = desc;
		}

		int getFeatureId() {
			return featureId;
		}

		public String getDescription() {
			return description;
		}
		int featureId;
		String description;
	}

	/**
	 * Constructs a KML layer given the URL of a KML document. The default
	 * spatial reference of the KML data is set to WGS84 (wkid 4326). The layer
	 * starts initializing immediately.
	 * 
	 * @param url
	 *            The KML URL.
	 **/
	public KMLLayer(String url) {
		this(url, SpatialReference.create(SpatialReference.WKID_WGS84));
	}

	/**
	 * Constructs a KML layer given the URL of a KML document and its default
	 * spatial reference. The layer starts initializing immediately. This
	 * constructor will return immediately after the layer is created.
	 * @param url
	 *            The KML URL.
	 * @param defaultSR
	 *            The default spatial reference of the KML Layer.
	 **/
	public KMLLayer(String url, SpatialReference defaultSR) {
		this(url, defaultSR, null, true);
	}

	/**
	 * Constructs a KML layer given the URL of a KML document. You can choose to
	 * initialize the layer immediately or later. This constructor will return
	 * immediately after the layer is created.
	 * @param url
	 *            The KML URL.
	 * @param defaultSR
	 *            The default spatial reference of the KML Layer.
	 * @param initLayer
	 *            A boolean indicates whether or not to initialize the layer
	 *            immediately.
	 **/
	public KMLLayer(String url, SpatialReference defaultSR, boolean initLayer) {
		this(url, defaultSR, null, initLayer);
	}

	KMLLayer(String url,
			SpatialReference defaultSR, KMLNetworkLink ni, boolean initLayer) {
		// The group layer is built without initializing itself; initialization is submitted to the
		// executor below when initLayer is true.
		super(false);
		setUrl(url);
		setDefaultSpatialReference(defaultSR);
		this.networkLink = ni;
		if (ni != null) {
			// Child layers take the link's name so they are labelled like the link in the
			// document.
			setName(ni.getName());
		}

		if (initLayer) {
			try {
				this.getServiceExecutor().submit(new Runnable() {

					@Override
					public void run() {
						initLayer();
					}

				});
			} catch (RejectedExecutionException e) {
				// If the executor refuses the task, the layer is never initialized and only the
				// stack trace is printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives each item KmlTask produces while parsing and turns it into a sub-layer or a pending
	 * link; errors are ignored here and surface through the exception fetchKml throws.
	 */
	class LayerCallback implements CallbackListener<Object> {

		@Override
		public void onError(Throwable e) {

		}

		@Override
		public void onCallback(Object object) {
			if (object instanceof ArcGISFeatureLayer) {
				ArcGISFeatureLayer featureLayer = (ArcGISFeatureLayer) object;
				// Kept hidden until loadService has applied folder visibility to its graphics,
				// then loadService shows it.
				featureLayer.setVisible(false);
				KMLLayer.this.addLayer(featureLayer);
				if (featureLayer.getGeometryType() == Geometry.Type.Point) {
					KMLLayer.this.pointLayer = featureLayer;
				} else if (featureLayer.getGeometryType() == Geometry.Type.Polyline) {
					KMLLayer.this.lineLayer = featureLayer;
				} else if (featureLayer.getGeometryType() == Geometry.Type.Polygon) {
					KMLLayer.this.polygonLayer = featureLayer;
				} else {
					// Only point, polyline and polygon feature layers are accepted; any other type
					// aborts the callback.
					throw new RuntimeException(
							"No Geometry type is defined for the feature layer");
				}
			} else if (object instanceof KMLNetworkLink) {
				KMLNetworkLink networkLink = (KMLNetworkLink) object;
				String serviceUrl = networkLink.getHref();
				// A link with no view format has a fixed URL, so a child layer can start loading
				// at once with this layer's default spatial reference.
				if (networkLink.getViewFormat() == null) {
					// create a regular kml layer
					KMLLayer networkLayer = new KMLLayer(serviceUrl,
							KMLLayer.this.getDefaultSpatialReference(),
							networkLink, true);
					networkLayer.parentLayer = KMLLayer.this;
					KMLLayer.this.addLayer(networkLayer);
					KMLLayer.this.networkLinkLayers.add(networkLayer);
				} else // view based network link, loaded later
				{

					// View-based links are fetched by loadNetworkLinks once the map extent and
					// spatial reference are usable.
					KMLLayer.this.pendingNetworkLinks.add(networkLink);
				}
			} else if (object instanceof KMLGroundOverlay) {
				KMLGroundOverlay overlay = (KMLGroundOverlay) object;
				// Each ground overlay gets its own image layer holding exactly one OverlayInfo,
				// which is why findLayerByInfo only inspects the first image.
				OverlayInfo ii = new OverlayInfo(overlay.getHref(),
						overlay.getExtent(), overlay.getSpatialReference(),
						overlay.getId());
				ii.setRotation(overlay.getRotation());
				ii.setDescription(overlay.getName());
				if (KMLLayer.this.groundOverlays == null) {
					KMLLayer.this.groundOverlays = new ArrayList<OgcImageLayer>();
				}

				OgcImageLayer imageLayer = new OgcImageLayer();
				KMLLayer.this.addLayer(imageLayer);
				KMLLayer.this.groundOverlays.add(imageLayer);
				imageLayer.setVisible(overlay.isVisible());
				imageLayer.addImage(ii);
			}
		}
	}

	/**
	 * Builds a view-based link's request URL from its href, its view format with placeholders
	 * filled from the current extent, and its HTTP query, joined as href, then "?" and view
	 * values, then "&" and query values, each part present only when non-null.
	 */
	private String buildServiceUrl(KMLNetworkLink networkLink) {
		String serviceUrl = networkLink.getHref() == null ? "" : networkLink
				.getHref();
		String viewProperties = networkLink.getHref();
		if (viewProperties != null && networkLink.getViewFormat() != null
				&& networkLink.getViewFormat().length() > 0) {
			String viewStr = networkLink.getViewFormat();
			int viewBoundScale = networkLink.getViewBoundScale();
			MultiPath geometry = this.getExtent();
			Envelope envelope = new Envelope();
			geometry.queryEnvelope(envelope);
			Envelope realDisplay;
			// Bounding box and look-at values are written in degrees, so the extent is projected
			// to WGS84 unless already there.
			if (this.getSpatialReference().getLatestID() == SpatialReference.WKID_WGS84) {
				realDisplay = envelope;
			} else {
				realDisplay = ((Envelope) GeometryEngine.project(envelope,
						this.getSpatialReference(), SpatialReference
								.create(4326)));
			}
			Point center = realDisplay.getCenter();
			SpatialReference camSr = this.getSpatialReference();
			// The range and camera altitude are measured in web mercator units, so the extent is
			// projected there first unless the layer already uses that reference.
			if (camSr.getLatestID() != SpatialReference.WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE_10) {
				camSr = SpatialReference.create(SpatialReference.WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE_10);
				envelope = ((Envelope) GeometryEngine.project(envelope,
						this.getSpatialReference(), camSr));
			}
			double range = Math.max(envelope.getWidth(), envelope.getHeight());

			// A scale of -1 leaves the box alone; otherwise it grows about its centre, e.g. width
			// 10 and scale 2 give an inflate of (20 - 10) / 2 = 5 per side, so width 20.
			if (viewBoundScale != -1) {
				realDisplay.inflate(
						(realDisplay.getWidth() * viewBoundScale - realDisplay
								.getWidth()) / 2.0,
						(realDisplay.getHeight() * viewBoundScale - realDisplay
								.getHeight()) / 2.0);
			}

			// set up replacement src in the pattern
			viewProperties = viewStr
					.replace(
							"[bboxWest]",
							realDisplay.getXMin() < -180.0 ? "-180" : Double.toString(realDisplay
									.getXMin()))
					.replace(
							"[bboxEast]",
							realDisplay.getXMax() > 180.0 ? "180" : Double.toString(realDisplay
									.getXMax()))
					.replace(
							"[bboxSouth]",
							realDisplay.getYMin() < -90.0 ? "-90" : Double.toString(realDisplay
									.getYMin()))
					.replace(
							"[bboxNorth]",
							realDisplay.getYMax() > 90.0 ? "90" : Double.toString(realDisplay
									.getYMax()))
					.replace("[lookatLon]", Double.toString(center.getX()))
					.replace("[lookatLat]", Double.toString(center.getY()))
					.replace("[lookatRange]", Double.toString(range))
					.replace("[lookatTilt]", "0")
					.replace("[lookatHeading]", "0")
					.replace("[lookatTerrainLon]", Double.toString(center.getX()))
					.replace("[lookatTerrainLat]", Double.toString(center.getY()))
					.replace("[lookatTerrainAlt]", "0")
					.replace("[cameraLon]", Double.toString(center.getX()))
					.replace("[cameraLat]", Double.toString(center.getY()))
					.replace("[cameraAlt]", Double.toString(range))
					.replace("[horizFov]", "60").replace("[vertFov]", "60")
					.replace("[horizPixels]",
							Integer.toString(this.getWidth()))
					.replace("[vertPixels]",
							Integer.toString(this.getHeight()))
					.replace("[terrainEnabled]", "0");
		} else {
			// Without a view format no view values are appended and the URL is the href plus any
			// query values.
			viewProperties = null;
		}

		String userParams = null;
		if (networkLink.getHttpQuery() != null) {
			userParams = networkLink.getHttpQuery();
			userParams = userParams.replace("[clientVersion]", "3.0")
					.replace("[kmlVersion]", "2.3")
					.replace("[clientName]", "ArcGIS_for_Android")
					.replace("[language]", "en-us");
		}

		// fill params
		StringBuilder sb = new StringBuilder();
		sb.append(serviceUrl);

		if (viewProperties != null) {
			sb.append("?");
			sb.append(viewProperties);
		}

		if (userParams != null) {
			sb.append("&");
			sb.append(userParams);
		}

		return sb.toString();
	}

	/**
	 * Adds a child KMLLayer for every pending view-based link using the current extent; any
	 * exception is logged and stops the remaining links.
	 */
	private void loadNetworkLinks() {
		if (this.pendingNetworkLinks != null
				&& this.pendingNetworkLinks.size() > 0) {
			try {
				// only load while the layer uses its default spatial reference
				if (this.getSpatialReference().getLatestID() != this
						.getDefaultSpatialReference().getLatestID()) {
					return;
				}
				for (KMLNetworkLink link : this.pendingNetworkLinks) {
					String networkUrl = buildServiceUrl(link);

					// kick off to load network link
					if (networkUrl != null) {
						KMLLayer featureLayer = new KMLLayer(networkUrl,
								this.getDefaultSpatialReference(), link, true);
						this.addLayer(featureLayer);
					}
				}
			} catch (Exception e) {
				Log.e("ArcGIS", "Network link fails to initialize", e);
			}
		}
	}

	/**
	 * Starts or stops periodic reloading for a child layer based on its link's refresh settings
	 * and this layer's visibility.
	 */
	private void updateRefreshTimer() {
		if (this.networkLink == null)
			return;
		if (this.isVisible()) {
			// Only a fully loaded layer, state 2, starts a timer.
			if (this.loadState.get() == 2) {
				String refreshMode = this.networkLink.getRefreshMode();
				int refreshInterval = this.networkLink.getRefreshInterval();
				this.viewRefreshMode = this.networkLink.getViewRefreshMode();
				this.viewRefreshTime = this.networkLink.getViewRefreshTime();

				if(refreshMode == null){
					return;
				}
				// The mode is matched case-insensitively as a substring, and a zero or negative
				// interval means no timer.
				if (refreshMode.toLowerCase().indexOf("oninterval") != -1
						&& refreshInterval > 0) {
					if (this.refreshTimer != null) {
						refreshTimer.cancel();
					}
					// Any previous timer is cancelled before the new one, so at most one timer per
					// layer runs; the interval is seconds, e.g. 30 becomes 30000 ms.
					this.refreshTimer = new Timer(false);
					TimerTask task = new TimerTask() {
						public void run() {
							refreshLayers();
						}
					};
					this.refreshTimer.scheduleAtFixedRate(task,
							refreshInterval * 1000, refreshInterval * 1000);
				}
			}
		} else {
			// Hiding the layer stops refreshes; showing it again goes through the branch above.
			if (this.refreshTimer != null)
				this.refreshTimer.cancel();
		}
	}

	/**
	 * Called once after the document loads and once when the spatial reference status turns
	 * positive; the first call moves 0 to 1 and returns, the second moves 1 to 2 and continues,
	 * and later calls in state 2 continue directly.
	 */
	void createMainHandler() {
		if(loadState.get() != 2 && !loadState.compareAndSet(1, 2))  
		{
			loadState.compareAndSet(0, 1);
			return;
		}
		loadNetworkLinks();
		
		//only start timer once
		if(!started){
			updateRefreshTimer();
			started = true;
		}
	}

	/**
	 * Visibility changes are forwarded to the refresh timer so hidden layers stop reloading.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		updateRefreshTimer();
	}
	
	@Override
	protected void updateSpatialReferenceStatus(int status) {
		super.updateSpatialReferenceStatus(status);
		// A positive status counts as the spatial reference being ready and is one of the two
		// events createMainHandler waits for.
		if(status > 0 ){
			this.createMainHandler();
		}
	}

	/**
	 * Resolves a feature info to its KMLFolder, its ground overlay image layer or its child
	 * network link layer by feature id; returns null when nothing matches or the type has no
	 * layer.
	 */
	Object findLayerByInfo(KMLFeatureInfo info) {
		if (info == null)
			return null;
		int fid = info.getFeatureId();

		switch (info.getFeatureType()) {
			case FOLDER: {
				List<KMLFolder> roots = this.kmlService.getFolders();
				if (roots != null) {
					for (KMLFolder item : roots) {
						if (item.getId() == fid) {
							return item;
						}
					}
				}
			}
				break;
			case GROUND_OVERLAY: {
				List<OgcImageLayer> grounds = this.groundOverlays;
				if (grounds != null) {
					for (OgcImageLayer layer : grounds) {
						// Relies on each image layer created by LayerCallback holding one
						// OverlayInfo first.
						OgcImageItem[] items = layer.getImages();
						if (items != null && items.length > 0
								&& ((OverlayInfo) items[0]).getFeatureId() == info
								.getFeatureId()) {
							return layer;
						}
					}
				}
			}
				break;
			case NETWORK_LINK:
				// Layers built by loadNetworkLinks are not in this list, so view-based link ids
				// resolve to null here.
				List<KMLLayer> links = this.networkLinkLayers;
				if (links != null) {
					for (KMLLayer layer : links) {
						if (layer.networkLink != null
								&& layer.networkLink.getId() == info
								.getFeatureId()) {
							return layer;
						}
					}
				}
				break;
			default:
				break;
		}

		return null;
	}

	/**
	 * Walks a folder's feature infos and shows or hides each one: graphics through the index maps,
	 * image and link layers through setVisible, and subfolders recursively.
	 */
	private void applyVisibility(KMLFolder folder, boolean visible) {
		if (this.isInitialized() == false)
			return;
		if (folder != null && folder.getFeatureInfos() != null) {
			Map<?, ?> folders = this.kmlService
					.getGraphicIndexes();
			// Each map takes a KML feature id to a graphic id in the matching feature layer, with
			// -1 meaning that feature has no graphic.
			Map<Integer, Integer> pointG = (Map<Integer, Integer>) folders.get(Geometry.Type.Point);
			Map<Integer, Integer> lineG = (Map<Integer, Integer>) folders.get(Geometry.Type.Polyline);
			Map<Integer, Integer> polygonG = (Map<Integer, Integer>) folders.get(Geometry.Type.Polygon);
			for (KMLFeatureInfo info : folder.getFeatureInfos()) {
				boolean hiddenChild = false;
				switch (info.getFeatureType()) {
					case FOLDER: {
						KMLFolder subFolder = null;
						List<KMLFolder> roots = this.kmlService
								.getFolders();
						if (roots != null) {
							for (KMLFolder item : roots) {
								if (item.getId() == info.getFeatureId()) {
									subFolder = item;
									break;
								}
							}
						}
						if (subFolder != null) {
							// A subfolder is shown only when both its parent pass and its own flag
							// are visible; its own flag is left unchanged, so it returns when the
							// parent is shown again.
							hiddenChild = visible && subFolder.isVisible();
							applyVisibility(subFolder, hiddenChild);
						}
					}
						break;
					case POINT: {
						// The map value is unboxed, so a feature id absent from the map throws a
						// NullPointerException here.
						int id = pointG.get(info.getFeatureId());
						if (id != -1)
							this.pointLayer.setGraphicVisible(id, visible);
					}
						break;
					case LINE: {
						int id = lineG.get(info.getFeatureId());
						if (id != -1)
							this.lineLayer.setGraphicVisible(id, visible);
					}
						break;
					case POLYGON: {
						int id = polygonG.get(info.getFeatureId());
						if (id != -1)
							this.polygonLayer.setGraphicVisible(id, visible);
					}
						break;
					case GROUND_OVERLAY: {
						OgcImageLayer img = (OgcImageLayer) this
								.findLayerByInfo(info);
						if (img != null) {
							// Unlike subfolders, the layer's own flag is overwritten, so a layer
							// hidden here stays hidden on a later pass with visible true.
							hiddenChild = visible && img.isVisible();
							img.setVisible(hiddenChild);
						}
					}
						break;
					case NETWORK_LINK: {
						KMLLayer link = (KMLLayer) this.findLayerByInfo(info);
						if (link != null) {
							hiddenChild = visible && link.isVisible();
							link.setVisible(hiddenChild);
						}
					}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Discards all sub-layers and reloads the document, only when fully loaded and no other load
	 * is running; the state stays 2, so createMainHandler reloads pending links without waiting
	 * again.
	 */
	void refreshLayers() {
		if (this.loadState.get() == 2
				&& this.refreshing.compareAndSet(false, true)) {
			this.pointLayer = null;
			this.lineLayer = null;
			this.polygonLayer = null;
			this.groundOverlays = null;			
			this.networkLinkLayers = new ArrayList<KMLLayer>();
			this.pendingNetworkLinks = new ArrayList<KMLNetworkLink>();
			this.removeAll();			
			// A view-based link gets a fresh URL from the current extent before reloading.
			if (this.networkLink != null && this.networkLink.getViewFormat() != null)
				this.setUrl(this.buildServiceUrl(this.networkLink));
			try {
				this.loadService();
			} catch (Exception e) {
				Log.e("ArcGIS", "KML layer fails to refresh" + e);
			}
			// Cleared even after a failed load so later refreshes can run.
			this.refreshing.set(false);
		}
	}

	/**
	 * Fetches and parses the document synchronously, with LayerCallback adding sub-layers as items
	 * arrive, then applies folder visibility and shows the feature layers.
	 */
	void loadService() throws Exception {
		KmlRequestParams param = new KmlRequestParams(this.getUrl(), null,
				this.getDefaultSpatialReference());
		KmlTask task = new KmlTask(param, new LayerCallback());
		this.kmlService = task.fetchKml();
		this.loaded.set(true);

		// apply the selected folders to the root visibility.
		if (this.kmlService.getFeatureInfos() != null
				&& this.kmlService.getFeatureInfos().size() > 0
				&& this.serviceInfo != null) {
			// When a selection list is set, each root folder's visibility is set from whether the
			// list contains its id.
			List<String> selectedFolders = (List<String>) this.serviceInfo;
			List<KMLFolder> roots = this.kmlService.getFolders();
			for (KMLFolder folder : roots) {
				if (selectedFolders.contains(folder.getId()))// set initial root
																// visible state
					folder.setVisible(true);
				else
					folder.setVisible(false);
			}
		}

		// Graphic visibility is applied while the feature layers are still hidden, so no unwanted
		// graphics are drawn before they are shown.
		this.applyRootVisibility();
		if (this.pointLayer != null) {
			this.pointLayer.setVisible(true);
		}

		if (this.lineLayer != null) {
			this.lineLayer.setVisible(true);
		}

		if (this.polygonLayer != null) {
			this.polygonLayer.setVisible(true);
		}

		// Counts the document load as one of the two events; a refresh in state 2 loads links here
		// directly.
		createMainHandler();
	}

	/**
	 * Every top-level feature info must be a KMLFolder, or toArray throws an ArrayStoreException.
	 */
	KMLFolder[] getServiceInfos() {
		return this.kmlService.getFeatureInfos().toArray(
				new KMLFolder[0]);
	}

	/**
	 * Only the first top-level folder is used as the root, starting from its own visible flag.
	 */
	void applyRootVisibility() {
		KMLFolder[] roots = getServiceInfos();
		if (roots != null && roots.length > 0) {
			applyVisibility(roots[0], roots[0].isVisible());
		}
	}

	@Override
	protected void initLayer() {
		// Blocks refreshLayers from running while the initial load is in progress.
		this.refreshing.set(true);
		try {
			this.removeAll();
			this.loadService();
			this.changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
			// When loadService has left the state at 1, the next call moves it to 2 and loads
			// network links.
			if (this.loadState.get() == 1)
				this.createMainHandler();
		} catch (Exception e) {
			// Resetting to 0 means both events must happen again before network links load.
			this.loadState.set(0);
			Log.e("ArcGIS", "KML layer fails to initialize" + e);
			// Reports failure through the status built from code -1008.
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1008));
		}
		this.refreshing.set(false);
	}

	@Override
	public boolean isInitialized() {
		return this.loaded.get();
	}

	/**
	 * Stops the refresh timer so it does not keep reloading after the layer is recycled.
	 */
	@Override
	public void recycle() {
		super.recycle();
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
		}
	}

	/**
	 * Forces a refresh of the layer.
	 */
	
	public void refresh() {
		try {
			// The reload runs on the service executor, not the caller's thread; if the executor
			// refuses it, the refresh is silently dropped.
			this.getServiceExecutor().submit(new Runnable() {
				@Override
				public void run() {
					refreshLayers();
				}
			});
		} catch (RejectedExecutionException e) {
		}
	}
}
