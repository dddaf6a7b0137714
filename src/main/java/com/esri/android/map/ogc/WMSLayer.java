package com.esri.android.map.ogc;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.wms.BaseMapActivity;
import com.esri.core.internal.tasks.wms.CrsInfo;
import com.esri.core.internal.tasks.wms.DestinationEntry;
import com.esri.core.internal.tasks.wms.WmsServiceInfo;
import com.esri.core.internal.tasks.wms.ServiceInfoRequest;
import com.esri.core.internal.tasks.wms.ToneData;
import com.esri.core.internal.tasks.wms.WmsLayer;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Represents a map server layer implemented using the Opengeospatial specs.
 * 
 */

public class WMSLayer extends DynamicLayer {

	private List<WMSLayerInfo> layerInfos;
	private String crs;
	private Set<String> supportedCRSNames = new LinkedHashSet<String>();
	private String[] visibleLayers = null;
	private boolean transparent = true;
	private String[] layerNames = null;
	private String imageFormat = "image/png";
	private String version = null;
	private boolean fetchSupportedSRs = true;
	private boolean hasDefaultSR = false;
	private String serviceUrl = null;
	private String[] supportedImageFormats = null;

	/**
	 * Creates a WMSLayer from a service url. A network connection is required
	 * to load the service info from the server.
	 * 
	 * @param url
	 *            service url
	 */
	public WMSLayer(String url) {
		this(url, null, true, null, null, true);
	}

	/**
	 * Walks the layer tree breadth-first and returns every node in one list: root first, then each
	 * level in order. A null root returns null instead of an empty list.
	 */
	private List<WMSLayerInfo> flattenLayers(WmsLayer wmsLayer) {
		if (null == wmsLayer) {
			return null;
		}
		ArrayList<WMSLayerInfo> res = new ArrayList<WMSLayerInfo>();

		// queue and infoQueue stay in lockstep. Each info object is created when its parent is
		// visited, so the parent's subLayers list holds the same objects that get filled in when
		// the child is dequeued later.
		LinkedList<WmsLayer> queue = new LinkedList<WmsLayer>();
		LinkedList<WMSLayerInfo> infoQueue = new LinkedList<WMSLayerInfo>();

		queue.add(wmsLayer);
		infoQueue.add(new WMSLayerInfo());
		while ((wmsLayer = queue.poll()) != null) {
			WMSLayerInfo layerInfo = infoQueue.poll();
			layerInfo.setName(wmsLayer.getName());
			layerInfo.setTitle(wmsLayer.getTitle());
			layerInfo.setLegendURL(wmsLayer.getLegendUrl());
			layerInfo.setExtent(wmsLayer.getBoundingBox());
			layerInfo.setSpatialReference(wmsLayer
					.getSpatialReference());

			// Leaf layers keep subLayers null rather than an empty list.
			if (null != wmsLayer.getChildLayers()
					&& wmsLayer.getChildLayers().size() > 0) {
				ArrayList<WMSLayerInfo> subLayers = new ArrayList<WMSLayerInfo>();
				for (WmsLayer l : wmsLayer.getChildLayers()) {
					WMSLayerInfo subLayer = new WMSLayerInfo();
					subLayers.add(subLayer);
					queue.add(l);
					infoQueue.add(subLayer);
				}
				layerInfo.setSubLayers(subLayers);
			}
			res.add(layerInfo);
		}
		return res;
	}

	@Override
	protected byte[] getImage(int widthPx, int heightPx, Envelope extent) {
		// Layers set through setVisibleLayer or the constructor take precedence. Otherwise every
		// named layer found during init is requested.
		BaseMapActivity maprequest = new BaseMapActivity(getVersion(),
				visibleLayers == null ? this.layerNames : visibleLayers,
				crs, extent, widthPx, heightPx, imageFormat, transparent);
		ToneData toneData = new ToneData(maprequest, serviceUrl, credentials);
		return toneData.execute();
	}

	/**
	 * Gets the image format
	 * 
	 * @return the image format
	 */
	public String getImageFormat() {
		return imageFormat;
	}

	/**
	 * Gets the array of WMS layers
	 * 
	 * @return The array of WMS layers
	 */
	public WMSLayerInfo[] getLayers() {
		// Returns null, not an empty array, when init has not run or found no layers.
		if (null == layerInfos || layerInfos.size() == 0) {
			return null;
		}
		return layerInfos.toArray(new WMSLayerInfo[0]);
	}

	/**
	 * Get a list of image formats that the service provides.
	 * 
	 * @return available image formats
	 */
	public String[] getSupportedImageFormats() {
		return supportedImageFormats;
	}

	/**
	 * Gets a list of spatial references the WMS layer supports
	 * 
	 * @return a list of spatial references - null if no spatial reference
	 *         is supported.
	 */
	public SpatialReference[] getSupportedSpatialReferences() {
		return supportedSRs;
	}
	
	/**
	 * Gets the version of the service.
	 * @return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Gets the visible layers
	 * 
	 * @return the visibleLayers
	 */
	public String[] getVisibleLayers() {
		return visibleLayers;
	}

	/**
	 * Inits the layer.
	 */
	@Override
	protected void initLayer() {
		// Zero means no native object exists, so create() is only attempted while the handle is
		// still zero.
		if (nativeHandle == 0)
			nativeHandle = create();

		if (nativeHandle == 0) {
			// Status -1000 marks a failed native creation, and init stops here.
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e(
					"ArcGIS",
					"initialize fail : "
							+ OnStatusChangedListener.STATUS
									.fromInt(-1000));
			return;
		}

		else {

			try {

				int epsgLatestId = -1;
				// A caller-supplied spatial reference must carry a real id. An id of -1 throws,
				// and the catch below turns that into status -1002.
				if (getDefaultSpatialReference() != null) {
					epsgLatestId = getDefaultSpatialReference().getID();
					if (epsgLatestId == -1) {
						throw new RuntimeException(
								"The Spatial reference has to have a valid id");
					}
				}

				WmsServiceInfo serviceInfo = null;
				// Service info already attached to the layer is reused instead of sending a new
				// capabilities request.
				if (this.serviceInfo != null) {
					serviceInfo = (WmsServiceInfo) this.serviceInfo;
				} else {
					DestinationEntry protocolMap = new DestinationEntry();
					ServiceInfoRequest ric = new ServiceInfoRequest(
							protocolMap, getUrl(), credentials);
					serviceInfo = ric.execute();
				}

				version = serviceInfo.getVersion();
				
				serviceUrl = serviceInfo.getMapUrl();
				// When the capabilities name no map URL, requests go to the layer URL.
				if (serviceUrl == null) {
					serviceUrl = getUrl();
				}
				// service info is retrieved, start to init object state
				// Retrieve supported spatial references

				supportedCRSNames.addAll(serviceInfo.getCrsNames());
				supportedImageFormats = serviceInfo.getImageFormats().toArray(new String[0]);

				// With no caller spatial reference, the service's own spatial reference, extent
				// and default CRS are adopted.
				if (hasDefaultSR == false) {
					// use the native spatial reference if no spatial reference
					// is set
					setDefaultSpatialReference(serviceInfo.getSpatialReference());
					// use the full extent

					setFullExtent(serviceInfo.getExtent());
					setInitialExtent(serviceInfo.getExtent());
					crs = serviceInfo.getDefaultCrs().getName();
				} else {
					// With a caller spatial reference, it is matched to one of the advertised CRS
					// names, and the first top-level layer's extent is taken in that CRS. An empty
					// layer list throws here and ends in status -1002.
					crs = CrsInfo.toCrsString(getDefaultSpatialReference(),
							serviceInfo.getCrsNames());
					Envelope defaultExt = serviceInfo.getLayerExtent(serviceInfo.getLayers().get(0) , crs,
							getDefaultSpatialReference() ,version);
					setFullExtent(defaultExt);
					setInitialExtent(defaultExt);
				}

				// Fetch supported SRs
				if (fetchSupportedSRs) {
					int[] supportedCRSCodes = CrsInfo.toCodes(supportedCRSNames);
					// A missing or empty code list leaves supportedSRs untouched. One or more
					// codes build the array.
					if (null != supportedCRSCodes && supportedCRSCodes.length > 0) {
						supportedSRs = new SpatialReference[supportedCRSCodes.length];
						for (int i = 0; i < supportedCRSCodes.length; i++) {
							supportedSRs[i] = SpatialReference
									.create(supportedCRSCodes[i]);
						}
					}
				}

				// The flat list yields name, title and legend only, with no extent, spatial
				// reference or nesting.
				if (null != serviceInfo.getFlatLayers()) {
					if (serviceInfo.getFlatLayers().size() > 0) {
						layerInfos = new ArrayList<WMSLayerInfo>();
						for (int i = 0; i < serviceInfo.getFlatLayers().size(); i++) {
							WmsLayer wmsLayer = serviceInfo.getFlatLayers().get(i);
							WMSLayerInfo layerInfo = new WMSLayerInfo();
							layerInfo.setName(wmsLayer.getName());
							layerInfo.setTitle(wmsLayer.getTitle());
							layerInfo.setLegendURL(wmsLayer
									.getLegendUrl());
							layerInfos.add(layerInfo);
						}
					}

				} else {
					// Each top-level tree is flattened breadth-first, keeping the sub-layer links.
					List<WmsLayer> listOfWMSLayerLayers = serviceInfo.getLayers();
					for (WmsLayer wmsLayerInfo : listOfWMSLayerLayers) {
						if (layerInfos == null) {
							layerInfos = new LinkedList<WMSLayerInfo>();
						}

						layerInfos.addAll(flattenLayers(wmsLayerInfo));
					}
				}

				if (null != layerInfos && layerInfos.size() > 0) {
					ArrayList<String> nameList = new ArrayList<String>();
					for (WMSLayerInfo layerInfo : layerInfos) {
						// WMS layers without a name can only group others and cannot be requested,
						// so they are left out of layerNames.
						if (null != layerInfo.getName()) {
							nameList.add(layerInfo.getName());
						}
					}
					layerNames = nameList.toArray(new String[0]);

				}

				// Base init runs last so it sees the extents, spatial reference and CRS set above.
				super.initLayer();

			} catch (Exception e) {
				Log.e("ArcGIS", "url =" + getUrl(), e);

				if (e instanceof com.esri.core.io.EsriSecurityException) {
					// Security failures report their own code as the status. Every other failure
					// becomes -1002.
					changeStatus(OnStatusChangedListener.STATUS
							.fromInt(((EsriSecurityException) e).getCode()));
				} else {
					changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
				}

			}

		}
	}

	/**
	 * Get whether the layer is transparent or not. If true, pixels that show no
	 * data are transparent. Default is true.
	 * 
	 * @return true if transparent - false otherwise.
	 */
	public boolean isTransparent() {
		return transparent;
	}

	/**
	 * Sets an image format to be drawn. Must be one of the {@link
	 * #getSupportedImageFormats}.
	 * 
	 * @param imageFormat
	 *            an image format
	 */
	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

	/**
	 * Sets transparent to this layer. If true, pixels that show no data are
	 * transparent.
	 * 
	 * @param transparent
	 *            the state of transparency
	 */
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	/**
	 * Sets visible layers with layer names
	 * 
	 * @param visibleLayers
	 *            the layer names
	 */
	public void setVisibleLayer(String[] visibleLayers) {
		this.visibleLayers = visibleLayers;
	}

	/**
	 * Action called when the spatial reference is updated.
	 * 
	 * @param spatialReferenceStatus
	 *            the status of the spatial reference
	 */
	@Override
	protected void updateSpatialReferenceStatus(int spatialReferenceStatus) {
		// Default to map spatial reference
		if (!hasDefaultSR) {
			// This runs only at status 2 and only when the caller gave no default spatial
			// reference, so a caller's choice is never overridden.
			if (spatialReferenceStatus == 2) {

				if (supportedCRSNames != null) {
					boolean srChosen = false;
					// The LinkedHashSet keeps the service's advertised order, so the first
					// matching code wins.
					for (String code : supportedCRSNames) {
						int wkid = CrsInfo.parseCode(code);
						int spatialReferenceMapLatestId = getSpatialReference().getLatestID();
						// The map's latest id is compared, so a map using an older Web Mercator id
						// still takes this branch.
						if (spatialReferenceMapLatestId == 3857) {
							// accept any of the Web Mercator ids
							if (wkid == 3857 || wkid == 3785 || wkid == 102100
									|| wkid == 102113) {
								crs = code;
								srChosen = true;
								break;
							}
						} else if (wkid == spatialReferenceMapLatestId) {
							crs = code;
							srChosen = true;
							break;
						}
					}
					// choose best for arcgis srs
					if (srChosen == false) {
						// With null names, the CRS string comes from the map's spatial reference
						// alone and is not checked against the advertised list.
						crs = CrsInfo.toCrsString(getSpatialReference(),
								null);
					}
				}
			}
		}

		// The base class is notified on every path, whatever was chosen above.
		super.updateSpatialReferenceStatus(spatialReferenceStatus);

	}

	/**
	 * Create a WMSLayer
	 * 
	 * @param url
	 *            the URL of the WMSService
	 * @param layerNames
	 *            the layer names are parts of the service that you want to dray
	 */
	public WMSLayer(String url, String[] layerNames) {
		this(url, null, true, layerNames, null, true);

	}

	/**
	 * This creates a new WMS Layer with a specified SR
	 * 
	 * @param url
	 *            the URL of the WMSService
	 * @param defaultSR
	 *            the default SR.
	 */
	public WMSLayer(String url, SpatialReference defaultSR) {
		this(url, defaultSR, true, null, null, true);
	}

	/**
	 * This creates a new WMS Layer without fetching supported SRs
	 * 
	 * @param url
	 *            the URL of the WMSService
	 * @param fetchSupportedSRs
	 *            whether the supported SRs are fetched
	 */
	public WMSLayer(String url, boolean fetchSupportedSRs) {
		this(url, null, fetchSupportedSRs, null, null, true);
	}

	/**
	 * This creates a new WMS Layer with credentials
	 * 
	 * @param url
	 * @param defaultSR
	 * @param fetchSupportedSRs
	 * @param layerNames
	 * @param credentials
	 * @param initLayer
	 *            if initialize the layer early
	 */
	public WMSLayer(String url, SpatialReference defaultSR,
			boolean fetchSupportedSRs, String[] layerNames,
			UserCredentials credentials, boolean initLayer) {
		super(url);
		setCredentials(credentials);
		// The layerNames argument becomes the visible layers. The layerNames field is filled only
		// by init, from the capabilities.
		this.visibleLayers = layerNames;
		this.fetchSupportedSRs = fetchSupportedSRs;
		this.setDefaultSpatialReference(defaultSR);
		// A null spatial reference leaves hasDefaultSR false, so the service's spatial reference
		// wins in initLayer.
		if (defaultSR != null) {
			hasDefaultSR = true;
		}
		if (initLayer) {
			try {
				// Init runs asynchronously on the pool. Version, crs and layer lists are not yet
				// set when the constructor returns.
				this.getPoolExecutor().submit(new Runnable() {
					public void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException e) {
				// executor refused the task; the layer stays uninitialized
			}
		}

	}

}
