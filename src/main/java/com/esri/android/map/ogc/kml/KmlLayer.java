package com.esri.android.map.ogc.kml;

import android.util.Log;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.internal.map.KmlLayerInternal;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.TimeAwareLayer;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeInfo;
import com.esri.core.map.ogc.kml.KmlNode;

import java.io.File;
import java.util.Locale;

/**
 * The KmlLayer provides KML feature visualization in a MapView.
 */
public class KmlLayer extends Layer implements TimeAwareLayer {

	 /**
	  * Relays native node events to dispatchNodeEvent; as an inner class each instance belongs to
	  * one layer.
	  */
	 class NodeEventForwarder implements KmlLayerInternal.KmlNodeEventListener {
		@Override
		public void onNodeRefresh(String type, KmlNode node) {
			dispatchNodeEvent(type, node);
		}	 
	 }
	 
	 /**
	  * The call is qualified with KmlLayer.this because this class has a method of the same name
	  * and arity; an unqualified call would recurse into itself.
	  */
	 class SpatialReferenceForwarder implements KmlLayerInternal.SpatialReferenceCallback {
			@Override
			public void updateSpatialReferenceStatus(int status, Object advancedStatus) {
				KmlLayer.this.updateSpatialReferenceStatus(status, advancedStatus);
			}
	 }
	
	private KmlLayerInternal internalLayer;
	private TimeExtent timeInterval;
	private boolean isRemote = false;	// is the URL of the layer remote
	/**
	 * Upper bound on hits requested per getKmlNodes query; static, so shared by every KmlLayer.
	 */
	private static int maxNodeCount = 5;
	private KmlNodeEventListener nodeEventListener;
	
	public static interface KmlNodeEventListener {
		public void onNodeBeginRefresh(KmlNode node);
		public void onNodeEndRefresh(KmlNode node);
	}
	
	/**
	 * Maps the event name strings sent through NodeEventForwarder to listener callbacks; names are
	 * matched case-insensitively.
	 */
	private enum Event{
		END_NODE_AUTO_REFRESH("node_auto_refreshed"),
		BEGIN_NODE_AUTO_REFRESH("begin_node_auto_refresh");
		
		private String eventName;
		private Event(String s) { 
			eventName = s;		
		}
        @Override
        public String toString(){ 
        	return eventName;
        }
	}
	
	/**
	 * Flag indicate if the current KmlLayer is aware of the time extent.
	 *
	 * @return true if time is enabled.
	 */
	@Override
	public boolean isTimeAware() {
		// Reports false until the internal layer exists.
		if (internalLayer != null)
		return internalLayer.d();
		return false;
	}

	/**
	 * Get the total time extent covered by this layer.
	 *
	 * @return the total time extent covered by this layer, null if not
	 *         available
	 */
	@Override
	public TimeExtent getTimeExtent() {
		TimeExtent timeExtent = null;	
		if(internalLayer != null){
			try {
				timeExtent = internalLayer.e();
			} catch (Exception e) {
				// Checked failures are rethrown unchecked, with the original as cause.
				throw new RuntimeException(e);
			}			
		}
		return timeExtent;
	}

	/**
	 * Set the time interval that this layer should be displayed at.
	 *
	 * @param timeExtent
	 *            the time interval; ignored if null.
	 */
	@Override
	public void setTimeInterval(TimeExtent timeExtent) {
		// A null extent, or a call before the internal layer exists, leaves the stored interval
		// unchanged.
		if(null != internalLayer && null != timeExtent){
			this.timeInterval = timeExtent;
			internalLayer.a(timeExtent);
		}
	}

	/**
	 * Get the time interval that is used to render this layer.
	 *
	 * @return null if no time interval is specified.
	 */
	@Override
	public TimeExtent getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Get the time related info, such as time extent covered by this layer,
	 * time interval, the presentation of time interval, etc.
	 *
	 * @return null if no time information is available.
	 */
	@Override
	public TimeInfo getTimeInfo() {
		TimeInfo timeInfo = null;
		if (null != internalLayer) {
			try {
				timeInfo = internalLayer.i();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}			
		}
		return timeInfo;
	}	

	/**
	 * Represents a KML layer in the map.
	 *
	 * @param filePathOrUrl
	 *            the URL or file path of the KML layer.
	 */
	public KmlLayer(String filePathOrUrl) {
		this(filePathOrUrl, (UserCredentials) null);
	}
	
	/**
	 * Represents a KML layer in the map, using the given credentials.
	 * 
	 * @param filePathOrUrl
	 *            the URL or file path of the KML layer.
	 * @param credentials
	 *            the credentials for accessing remote
	 */
	public KmlLayer(String filePathOrUrl, UserCredentials credentials) {

		// Must be assigned before initLayer, which passes the credentials on with the path.
		this.credentials = credentials;
		
		// Must precede initLayer, which reads getUrl.
		setUrl(filePathOrUrl);
		
		initLayer();
	}	

	/**
	 * Handles the spatial reference status reported by the native layer.
	 */
	
	protected void updateSpatialReferenceStatus(int status,
			Object advancedStatus) {
		// Remote layers become INITIALIZED only here: a non-negative status succeeds, and a
		// negative one maps a security exception to its own code or else to INITIALIZATION_FAILED.
		// Local layers were already marked INITIALIZED in initLayer.
		if (isRemote) {
			if (status >= 0) {
				changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
				super.updateSpatialReferenceStatus(status);
			} else {
				if (advancedStatus instanceof EsriSecurityException) {
					changeStatus(OnStatusChangedListener.STATUS
							.fromInt(((EsriSecurityException) advancedStatus)
									.getCode()));
				} else {
					changeStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
				}
			}
		} else {
			super.updateSpatialReferenceStatus(status);
		}

	}

	@Override
	protected long create() {
		// Reuses an existing internal layer, so repeated calls never register a second event
		// forwarder.
		if(internalLayer == null){
			internalLayer = new KmlLayerInternal(new SpatialReferenceForwarder());
            // forward native node events to this layer
			KmlLayerInternal.KmlNodeEventListener listener = new NodeEventForwarder(); 			
			internalLayer.a(listener);
		}
		return internalLayer.a();
	}
	
	@Override
	protected void initLayer() {
		// Runs create only once; later initLayer calls keep the same internal layer.
		if (internalLayer == null)
			nativeHandle = create();		
		
		boolean ready = false;
		String pathOrUrl = getUrl();
		// A null path leaves ready false and ends in the error status.
		if (pathOrUrl != null) {
			// is the file path a remote URL
			String s = pathOrUrl.toLowerCase(Locale.ENGLISH);
			// Lowercasing with Locale.ENGLISH keeps the check independent of the device locale;
			// "https" also matches. Every other string is treated as a local file path.
			isRemote = s.startsWith("http");
			// check if local file exists
			if (!isRemote) {
				File file = new File(pathOrUrl);
				// A missing path or a directory fails here; remote URLs are not checked before
				// loading.
				ready = file.exists() && file.isFile();
			} else {
				ready = true;
			}
		}

		if (ready) {
			try {
				if (internalLayer.a(pathOrUrl, credentials)) {
					nativeHandle = internalLayer.a();
					setFullExtent(this.getFullExtent());
                    // a remote layer is initialized once its spatial reference status arrives
					if (!isRemote) {
						changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
					}
				} else {
					Log.e("ArcGIS", "invalid path: " + pathOrUrl);
					// All three failure paths report the same status code.
					changeStatus(OnStatusChangedListener.STATUS.fromInt(-1008));
				}
			} catch (Exception fe) {
				Log.e("ArcGIS", "url =" + pathOrUrl, fe);
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1008));
			}
		} else {
			Log.e("ArcGIS", "invalid path: " + pathOrUrl);
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1008));
		}	
	}
	
	/**
	 * Gets the root-level KML nodes of the KML document.
	 * 
	 * @return list of root KML nodes in the KML document. Returns an empty
	 *         list if the layer has no internal layer.
	 */
	public java.util.List<KmlNode> getRootNodes() {
		// A new list on every call; it stays empty when there is no internal layer.
		java.util.List<KmlNode> nodes = new java.util.ArrayList<KmlNode>();
		try{
		  if (internalLayer != null) {
		    int nodeSize = internalLayer.b();
		    for (int i = 0; i < nodeSize; i++) {
			  KmlNode node = internalLayer.b(i);
			  nodes.add(node);
		    }
		  }
		}catch(Exception e){
			throw new RuntimeException (e);
		}
		
		return nodes;
	}

	/**
	 * Returns the KML nodes found around the given coordinates within the
	 * given tolerance and selects them.
	 * @see KmlNode#isShowCallout()
	 * @see KmlNode#setShowCallout(boolean)
	 * @see KmlNode#setVisible(boolean)
	 */

	public KmlNode[] getKmlNodes(double x, double y, int tolerance) {
		return getKmlNodes(x, y, tolerance, true);
	}

	/**
	 * Returns the KML nodes found around the given coordinates within the
	 * given tolerance.
	 * 
	 * @param isSelectable
	 *            true to select the found nodes.
	 */
	public KmlNode[] getKmlNodes(double x, double y, int tolerance,
			boolean isSelectable) {
		
		KmlNode[] nodes = null;
		try{
			java.util.List<KmlNode> list = new java.util.ArrayList<KmlNode>();
			// Called with false before every query; the call with true follows only when
			// isSelectable is set and the query found hits.
			internalLayer.a(false);
			int size = internalLayer.a(x, y,tolerance, maxNodeCount);
			if (size > 0) {
	    	    for (int i = 0; i < size; i++) {
	    		   KmlNode node = internalLayer.a(i);
	    		   // Null entries are dropped, so the array may be shorter than size; it is empty,
	    		   // never null, when nothing is found.
	    		   if (node != null)
	    		      list.add(node);
	    	     }
				/* Before returning the nodes, highlight them on the map */
				if(isSelectable){
				   internalLayer.a(true);
				}
			}
			nodes = list.toArray(new KmlNode[0]);
		}catch(Exception e){
			throw new RuntimeException(e);
		}

		return nodes;

	}
	
	/**
	 * Sets up a listener that gets notified prior and after a refresh
	 * is done.
	 * <br/>
	 * @param listener see {@link KmlNodeEventListener}
	 */
	public void setKmlNodeEventListener(KmlNodeEventListener listener) {
		
		// A listener passed before the internal layer exists is discarded.
		if (internalLayer != null) {		
			nodeEventListener = listener;
		}
	}

	/**
	 * Dispatches the events to the node event listener
	 * 
	 * @param eventName the string that is the name of the event
	 * @param node  the KML Node to dispatch the event for
	 */
	private void dispatchNodeEvent(String eventName, KmlNode node) {
		
		if (nodeEventListener != null ) {
			
			// Names matching neither event are ignored.
			if (Event.BEGIN_NODE_AUTO_REFRESH.toString().equalsIgnoreCase(eventName)) {
				nodeEventListener.onNodeBeginRefresh(node);
			} else {
				
				if (Event.END_NODE_AUTO_REFRESH.toString().equalsIgnoreCase(eventName)) {
				   nodeEventListener.onNodeEndRefresh(node);
				}
			}
			
		}

	}
 	
	/**
	 * Toggles the selection of a feature on a feature layer.
	 * 
	 * @param node
	 *            the kml node
	 * @param isSelected
	 *            flag to yes or no
	 */
	public void setSelectedNode(KmlNode node, boolean isSelected) {
		if (node != null && internalLayer != null) {
			internalLayer.a(node, isSelected);
		}
	}
	
	/**
	 * Toggles the selection of a set of kml features independently in one
	 * shot on a feature layer.
	 * 
	 * @param nodes
	 *            the kml nodes
	 * @param isSelected
	 *            flag to yes or no
	 */
	public void setSelectedNodes(KmlNode[] nodes, boolean isSelected) {
		// Null or empty input does nothing; null elements are skipped by setSelectedNode.
		if (nodes == null || nodes.length <= 0) {
			return;
		}
		for (KmlNode node : nodes) {
			setSelectedNode(node, isSelected);
		}
	}

	/**
	 * Clears off all the pre-viously selected/highlighted features.
	 */
	public void clearHighlightedNodes(){
		if (internalLayer != null) {
			internalLayer.c();
		}
	}

	@Override
	public void recycle() {
		super.recycle();
	}
}
