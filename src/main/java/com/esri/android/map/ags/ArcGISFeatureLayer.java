package com.esri.android.map.ags;

import android.graphics.Color;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.popup.PopupLayer;
import com.esri.core.ags.LayerServiceCapabilities;
import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.AddAttachment;
import com.esri.core.internal.tasks.ags.ApplyEditsTask;
import com.esri.core.internal.tasks.ags.AttachmentInput;
import com.esri.core.internal.tasks.ags.DeleteAttachmentsTask;
import com.esri.core.internal.tasks.ags.DynamicLayerParams;
import com.esri.core.internal.tasks.ags.FeatureEditParams;
import com.esri.core.internal.tasks.ags.GetAttachmentsTask;
import com.esri.core.internal.tasks.ags.LayerServiceInfoTask;
import com.esri.core.internal.tasks.ags.query.DynamicLayerQueryInput;
import com.esri.core.internal.tasks.ags.query.QueryTask;
import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.internal.util.DateUtil;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.DrawingInfo;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.EditInfo;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.FeatureUtil;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.GraphicsUtil;
import com.esri.core.map.OwnershipBasedAccessControlForFeatures;
import com.esri.core.map.TimeAwareLayer;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeInfo;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.renderer.Renderer;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.renderer.UniqueValueRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * A graphics layer that shows the features of a feature service layer or of
 * a feature collection. It has methods which allow you to query, select and
 * edit features and to work with their attachments.
 * </p>
 * 
 * <p>
 * How features are fetched from the service is set by the {@link MODE}.
 * </p>
 * 
 * @see GraphicsLayer
 */
public class ArcGISFeatureLayer extends GraphicsLayer implements PopupLayer,
		TimeAwareLayer {

	/**
	 * <p>
	 * This class encapsulates the editing capabilities of the ArcGISFeatureLayer
	 * for creating, updating and deleting features.
	 * </p>
	 * 
	 * @see ArcGISFeatureLayer#getEditCapabilities(Graphic)
	 */
	public static class EditCapabilities {
		/**
		 * All edits are allowed by default; getEditCapabilities turns them off.
		 */
		boolean canCreate = true;
		boolean canUpdate = true;
		boolean canDelete = true;

		/**
		 * @return whether features can be created in this ArcGISFeatureLayer.
		 */
		public boolean isCreate() {
			return canCreate;
		}

		/**
		 * @return whether features can be deleted in this ArcGISFeatureLayer.
		 */
		public boolean isDelete() {
			return canDelete;
		}

		/**
		 * @return whether features can be updated in this ArcGISFeatureLayer.
		 */
		public boolean isUpdate() {
			return canUpdate;
		}

	}

	/**
	 * <p>
	 * This enum determines how features are fetched from the service.
	 * </p>
	 * <dl>
	 * 
	 * <dt>SNAPSHOT</dt>
	 * <dd>All the layer's features are queried when the layer is refreshed
	 * and kept in the layer.</dd>
	 * 
	 * <dt>ONDEMAND</dt>
	 * <dd>The layer queries the features of the visible extent, enlarged by
	 * the buffer factor, as the user navigates around the map.</dd>
	 * 
	 * <dt>SELECTION</dt>
	 * <dd>The layer doesn't retrieve any features automatically; features are
	 * retrieved only by selecting them.</dd>
	 * </dl>
	 * 
	 * @see ArcGISFeatureLayer#queryFeatures(Query, CallbackListener)
	 * @see ArcGISFeatureLayer#queryIds(Query, CallbackListener)
	 */
	public enum MODE {
		SNAPSHOT, ONDEMAND, SELECTION
	}

	/**
	 * <p>
	 * This enum specifies the method used to update the selection.
	 * </p>
	 * <dl>
	 * 
	 * <dt>NEW</dt>
	 * <dd>Clear the current selection and select the features being selected
	 * this time.</dd>
	 * 
	 * <dt>ADD</dt>
	 * <dd>Add the features being selected this time to the current selection
	 * set.</dd>
	 * 
	 * <dt>SUBTRACT</dt>
	 * <dd>Remove the features being selected this time from the current
	 * selection set.</dd>
	 * 
	 * </dl>
	 * 
	 * @see ArcGISFeatureLayer#selectFeatures(Query, SELECTION_METHOD,
	 *      CallbackListener)
	 */
	public enum SELECTION_METHOD {
		ADD, NEW, SUBTRACT
	}

	/**
	 * Options which control how the layer fetches features.
	 */
	public static class Options {
		public MODE mode = MODE.SNAPSHOT;
		public double maxAllowableOffset = 0.0;

		public String[] outFields = null;
	}

	/**
	 * Matched as a prefix of the service version.
	 */
	private static final String VERSION_10_0 = "10.0";

	static MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();

	private TimeExtent timeInterval;

	/**
	 * list of pending query futures
	 */
	final transient ConcurrentLinkedQueue<WeakReference<Future<FeatureSet>>> pendingFutures = new ConcurrentLinkedQueue<WeakReference<Future<FeatureSet>>>();
	/**
	 * features of a feature collection, added to the layer on initialization
	 */
	volatile FeatureSet featureSet = null;

	/**
	 * layer meta information
	 */
	LayerServiceInfo layerInfo = null;

	Envelope cachedFullExtent = null;

	Envelope lastLoadedExtent = null;

	boolean lastQueryExceededLimit = false;

	boolean requeryIfExceededLimit = false;

	/**
	 * Fraction of the last loaded extent below which zooming in triggers a new query.
	 */
	double constraintFactor = 0.1;

	/**
	 * params to control the feature server behavior
	 */
	final Options options = new Options();

	/**
	 * definition expression set on this layer
	 */
	String definitionExpression = null;

	/**
	 * definition expression from the layer's service info
	 */
	String defaultDefinitionExpression = null;

	volatile boolean autoRefreshOnExpiration = false;

	/**
	 * whether the layer is a Table
	 */
	boolean isTable = false;

	/**
	 * whether the layer is editable
	 */
	boolean editingSupported = false;

	/**
	 * false if only attribute edits are allowed
	 */
	boolean allowGeometryUpdates = true;

	/**
	 * Seconds between expiration refreshes; 0 means none.
	 */
	int expirationInterval = 0;
	Timer expirationTimer;
	volatile String objectIdField = "";
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	ArrayList<Integer> persistedIds = new ArrayList<Integer>();
	ArrayList<Integer> hiddenIds = new ArrayList<Integer>();

	/**
	 * contains information about the date and user which were used while
	 * applying an edit in a feature service.
	 */
	EditFieldsInfo editFieldsInfo = null;

	/**
	 * contains information about the access control of features contributed by
	 * particular user.
	 */
	OwnershipBasedAccessControlForFeatures ownershipAccessControl = null;

	/**
	 * whether the layer info is requested with advanced symbols
	 */
	private boolean requireAuth = false;

	/**
	 * state of the layer: -1 error, 0 created, 1 one of layer initialization
	 * and spatial reference update done, 2 both done
	 */
	final AtomicInteger loadState = new AtomicInteger(0);

	/**
	 * how features that cover our visible area are retrieved
	 */
	SnapshotStrategy refreshStrategy = null;

	/**
	 * the factor by which to multiply the visible envelope to buffer it
	 * vertically (heights) and horizontally (widths) prior to querying
	 * features.
	 */
	double bufferFactor = 3.0;

	/**
	 * layer info given as JSON; merged into the service info once that is
	 * loaded.
	 */
	private LayerServiceInfo pendingServiceInfo = null;

	/**
	 * whether the layer shows a feature collection instead of a service
	 */
	final boolean featureCollection;

	/**
	 * The strategy for refresh and re-query of features. This can be
	 * SnapshotStrategy, OnDemandStrategy and SelectionStrategy
	 */
	class SnapshotStrategy implements Serializable {

		private static final long serialVersionUID = 1L;

		boolean needsRefresh = true;
		/**
		 * A feature collection gets its features up front and is never queried, so it counts as
		 * loaded from the start. A service layer counts as not loaded until a query result has
		 * been applied. canQueryLocally reads this flag, so local queries wait for the first load.
		 */
		AtomicBoolean loading = new AtomicBoolean(featureCollection);

		/**
		 * Called when the map moved; starts a query if one is needed.
		 * 
		 * @return whether the features already loaded serve the current view
		 */
		public boolean shouldRefresh() {
			if (needsRefresh) {
				if (featureCollection) {
					needsRefresh = false;
				} else {
					refreshData(true);
				}
			}
			// Always answers false. A query runs only while needsRefresh is set, so later map
			// moves reuse the snapshot.
			return false;
		}

		/**
		 * Refresh the layer data
		 * 
		 * @param reQuery
		 *            - true, if this layer data should be re-query. false if
		 *            graphics of this layer need to be synced with the local
		 *            state
		 */
		public void refreshData(boolean reQuery) {
			if (featureCollection) {
				return;
			}

			// Marked as not loaded before the new query goes out. Until its result is applied,
			// queries go to the service rather than to features that are about to be replaced.
			loading.getAndSet(false);
			if (!hasValidView()) {
				return;
			}

			// Cancels the refresh queries still in flight, so an older result can't arrive after
			// this one and overwrite it.
			createMainHandler();
			// Cleared only after the view check passed. A layer without a view keeps needsRefresh
			// set, so the next map move tries again.
			needsRefresh = false;
			Query query = new Query();
			// Gives applyQueryDefaults a non-empty where clause to combine with the definition
			// expression. For example, "MAG > 2.0" becomes "(MAG > 2.0) AND (1=1)". With no definition
			// expression, the query is just "1=1", which matches all features.
			query.setWhere("1=1");
			queryRemote(applyQueryDefaults(query),
					new FeatureSetCallback(null, null, false, loading, false, false), true);
		}
	}

	/**
	 * Queries the features of the buffered visible extent as the map moves.
	 */
	class OnDemandStrategy extends SnapshotStrategy {

		private static final long serialVersionUID = 1L;

		/**
		 * This is the previously requested envelope
		 */
		private Envelope lastEnvelope = null;

		OnDemandStrategy() {
		}

		private boolean isSmallerThanThreshold(Envelope envlp) {
			// True only when both envelopes are non-empty and either the width or the height
			// shrank below the factor. For example, a loaded extent 3000 wide with factor 0.1
			// triggers a query once the view is narrower than 300.
			return !(lastLoadedExtent == null || lastLoadedExtent.isEmpty())
					&& (envlp != null)
					&& !envlp.isEmpty()
					&& (envlp.getWidth() < (lastLoadedExtent.getWidth() * constraintFactor) || envlp
							.getHeight() < (lastLoadedExtent.getHeight() * constraintFactor));
		}

		@Override
		public boolean shouldRefresh() {
			Envelope newEnv = getExtentEnvelope();
			if (featureCollection) {
				needsRefresh = false;
				return true;
			}
			// Keeps the loaded features only when all of these hold: a load has happened, the view
			// still lies inside the last buffered envelope, and the user has not zoomed in below
			// constraintFactor of that envelope. Anything else queries the new view.
			if (!needsRefresh && lastEnvelope != null
					&& shouldRequery(lastEnvelope, newEnv)
					&& !isSmallerThanThreshold(newEnv)) {
				return true;
			}
			refreshData(true);
			return false;
		}

		@Override
		public void refreshData(boolean reQuery) {
			if (featureCollection) {
				return;
			}

			final Envelope env = getExtentEnvelope();
			loading.getAndSet(false);
			// Runs before the view check, so pending queries are cancelled even when no new query
			// can be issued.
			createMainHandler();
			if (!hasValidView() || env == null || env.isEmpty()) {
				return;
			}

			// The buffered envelope is both what gets queried and what later views are tested
			// against.
			lastEnvelope = expandEnvelope(env);
			needsRefresh = false;

			// The zoom threshold in isSmallerThanThreshold compares against this buffered size,
			// not the visible size.
			lastLoadedExtent = lastEnvelope;

			queryEnvelope(lastLoadedExtent, getSpatialReference());
		}

		private void queryEnvelope(final Envelope env,
				final SpatialReference srs) {
			if (env == null || env.isEmpty()) {
				return;
			}

			//query features
			Query query = new Query();
			query.setGeometry(env);
			query.setInSpatialReference(srs);
			queryRemote(applyQueryDefaults(query),
					new FeatureSetCallback(null, env, false, loading, false, false), true);
		}

		private Envelope expandEnvelope(Envelope env) {
			// A view of 100 x 50 with bufferFactor 3 becomes 300 x 150 around the same center. A
			// factor of 1 or less leaves the envelope unchanged, so it is never shrunk.
			if ((env != null) && !env.isEmpty() && (bufferFactor > 1)) {
				Point center = env.getCenter();
				double width = env.getWidth() * bufferFactor;
				double height = env.getHeight() * bufferFactor;
				env = new Envelope(center, width, height);
				env.normalize();
			}
			return env;
		}

		/**
		 * @return true if the features loaded for the last envelope still
		 *         serve the current envelope
		 */
		private boolean shouldRequery(Envelope lastEnvelope,
				Envelope currentEnvelope) {
			boolean fullyLoadedNewExtent;
			// Projected into the map's spatial reference. The first non-empty result is kept in
			// cachedFullExtent.
			Envelope fullExtent = getProjectedFullExtent();
			if ((lastEnvelope == null || lastEnvelope.isEmpty())
					|| (currentEnvelope == null || currentEnvelope.isEmpty())) {
				return false;
			}
			fullyLoadedNewExtent = ((lastEnvelope.getXMin() <= currentEnvelope
					.getXMin()) && (lastEnvelope.getXMax() >= currentEnvelope
					.getXMax()))
					&& ((lastEnvelope.getYMin() <= currentEnvelope.getYMin()) && (lastEnvelope
							.getYMax() >= currentEnvelope.getYMax()));

			// With requery-on-limit enabled, a truncated last result is queried again even when
			// the view is fully covered.
			if (fullyLoadedNewExtent && requeryIfExceededLimit
					&& lastQueryExceededLimit) {
				return false;
			}

			if (fullyLoadedNewExtent) {
				return true;
			}

			// the loaded envelope already holds the whole layer
			if (fullExtent != null && !fullExtent.isEmpty()
					&& lastEnvelope.contains(fullExtent)) {
				return true;
			}
			
			// At this point the view is not fully covered, so a truncated result never serves a
			// partly covered view.
			if (lastQueryExceededLimit) {
				return fullyLoadedNewExtent;
			}

			if (fullExtent == null || fullExtent.isEmpty()) {
				return false;
			}

			// the loaded envelope reaches past the layer's west edge
			if (lastEnvelope.getXMin() < fullExtent.getXMin()) {
				if ((currentEnvelope.getXMax() > lastEnvelope.getXMin())
						&& (currentEnvelope.getXMax() < lastEnvelope.getXMax())
						&& (currentEnvelope.getYMin() > lastEnvelope.getYMin())
						&& (currentEnvelope.getYMax() < lastEnvelope.getYMax())) {
					return true;
				}
				return false;
			}

			// the loaded envelope reaches past the layer's east edge
			if (lastEnvelope.getXMax() > fullExtent.getXMax()) {
				if ((currentEnvelope.getXMin() < lastEnvelope.getXMax())
						&& (currentEnvelope.getXMin() > lastEnvelope.getXMin())
						&& (currentEnvelope.getYMin() > lastEnvelope.getYMin())
						&& (currentEnvelope.getYMax() < lastEnvelope.getYMax())) {
					return true;
				}
				return false;
			}

			// the loaded envelope reaches past the layer's south edge
			if (lastEnvelope.getYMin() < fullExtent.getYMin()) {
				if ((currentEnvelope.getYMax() > lastEnvelope.getYMin())
						&& (currentEnvelope.getYMax() < lastEnvelope.getYMax())
						&& (currentEnvelope.getXMin() > lastEnvelope.getXMin())
						&& (currentEnvelope.getXMax() < lastEnvelope.getXMax())) {
					return true;
				}
				return false;
			}

			// the loaded envelope reaches past the layer's north edge
			if (lastEnvelope.getYMax() > fullExtent.getYMax()) {
				if ((currentEnvelope.getYMin() < lastEnvelope.getYMax())
						&& (currentEnvelope.getYMin() > lastEnvelope.getYMin())
						&& (currentEnvelope.getXMin() > lastEnvelope.getXMin())
						&& (currentEnvelope.getXMax() < lastEnvelope.getXMax())) {
					return true;
				}
			}

			return false;
		}
	}


	class SelectionStrategy extends SnapshotStrategy {

		private static final long serialVersionUID = 1L;

		/**
		 * Starts with nothing to refresh, and shouldRefresh never queries, so features arrive only
		 * through selection.
		 */
		public SelectionStrategy() {
			super();
			needsRefresh = false;
		}

		/**
		 * do nothing
		 */
		@Override
		public boolean shouldRefresh() {
			return true;
		}

		@Override
		public void refreshData(boolean reQuery) {
			//do nothing
		}
	}

	class FeatureSetCallback implements CallbackListener<FeatureSet> {

		boolean active = true;

		final CallbackListener<FeatureSet> callback;
		final com.esri.core.geometry.Envelope envelope;
		final AtomicBoolean doneFlag;
		final boolean addOnly;
		final boolean updateOnly;
		final SELECTION_METHOD method;
		final boolean skipApply;

		FeatureSetCallback(CallbackListener<FeatureSet> c,
				com.esri.core.geometry.Envelope env, boolean add,
				AtomicBoolean done, boolean updateOnly, boolean skipApply) {
			this.callback = c;
			this.envelope = env;
			this.method = null;
			this.doneFlag = done;
			this.addOnly = add;
			this.updateOnly = updateOnly;
			this.skipApply = skipApply;
		}

		FeatureSetCallback(CallbackListener<FeatureSet> c,
				SELECTION_METHOD method, AtomicBoolean done, boolean updateOnly, boolean skipApply) {
			this.callback = c;
			this.envelope = null;
			this.method = method;
			this.doneFlag = done;
			this.addOnly = false;
			this.updateOnly = updateOnly;
			this.skipApply = skipApply;
		}

		public void handleResult(FeatureSet res) {
			// A result whose query was cancelled (cancel(true) interrupts the thread) is neither
			// applied nor marked as loaded. The client callback still receives it.
			if (!Thread.currentThread().isInterrupted()) {
				try {
					lastQueryExceededLimit = (res != null) && res.isExceededTransferLimit();
					// Local queries skip this step because their graphics already belong to the
					// layer.
					if (!skipApply) {
						// Precedence: a selection method wins, then updateOnly, then addOnly. Only
						// a plain refresh merges through syncGraphics.
						if (method != null) {
							applySelection(res, method);
						} else {
							if (updateOnly) {
								replaceGraphicsByOid((res == null) ? null : res
										.getGraphics());
							} else if (addOnly) {
								addNewGraphics((res == null) ? null : res
										.getGraphics());
							} else {
								syncGraphics(res);
							}
						}
					}

					if (doneFlag != null) {
						doneFlag.getAndSet(true);
					}
				} catch (Exception e2) {
					// A failure while applying goes to onError, and the client callback then still
					// gets onCallback with the same result. A client can see both calls.
					onError(e2);
				}
			}
			if (callback != null) {
				callback.onCallback(res);
			}
		}

		@Override
		public void onCallback(FeatureSet res) {
			handleResult(res);
		}

		@Override
		public void onError(Throwable e) {
			Log.e("ArcGIS", "ArcGISFeatureLayer.FeatureSetCallback.onError", e);
			if (callback != null) {
				callback.onError(e);
			} else {
				Log.e("ArcGIS", "FeatureSetCallback.onError", e);
			}
		}
	}

	// whether the array holds the given id
	private static boolean containsId(int[] ids, int id) {
		if (ids != null) {
			for (int i : ids) {
				if (i == id) {
					return true;
				}
			}
		}
		return false;
	}

	// a feature with an empty creator may be edited by anyone
	private boolean isOwner(String user, String creator) {
		// A missing creator (null) denies the edit.
		return creator != null && (creator.length() == 0 || creator.equals(user));
	}

	// creates the native layer and, if asked, initializes it on the service executor
	private void initNative(boolean autoRefresh) {
		// The native layer is created only once. With autoRefresh false, initLayer is left to the
		// caller. If the executor rejects the task, the layer is never initialized.
		if (nativeHandle == 0) {
			nativeHandle = create();
		}

		if (nativeHandle == 0) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));// -1004::the layer is not initialized
		} else if (autoRefresh){
			try {
				// Initialize the layer
				getServiceExecutor().submit(new Runnable() {
					@Override
					public void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException re) {
			}
		}
	}

	@Override
	protected void initLayer()
	{
		// A new attempt after a failed initialization starts again from 0. A state of 1 or 2 is
		// left as it is.
		loadState.compareAndSet(-1, 0);

		fetchPictureSymbols();

		try {			

			// A feature collection keeps the layer info parsed in the constructor. A service layer
			// fetches it, optionally with advanced symbols.
			if (requireAuth) {
				DynamicLayerParams inputParams = new DynamicLayerParams();
				inputParams.setAdvancedSymbols(true);
				layerInfo = (featureCollection? this.layerInfo : (LayerServiceInfo) loadServiceInfo(new LayerServiceInfoTask(inputParams, getUrl(), credentials)));
			} else {
				layerInfo = (featureCollection? this.layerInfo : (LayerServiceInfo) loadServiceInfo(new LayerServiceInfoTask(getUrl(), credentials)));
			}

			if (layerInfo == null) {
				throw new Exception("Failed to retrieve layer info.");
			}

			// Layer JSON given to the constructor overrides the definition expression, the
			// renderer and any positive scales. It is consumed once so a later initialization
			// won't apply it again.
			if (pendingServiceInfo != null) {
				if (pendingServiceInfo.getDefinitionExpression() != null) {
					setDefinitionExpression(pendingServiceInfo.getDefinitionExpression());
				}
				if (pendingServiceInfo.getDrawingInfo() != null) {
					if (layerInfo.getDrawingInfo() == null) {
						layerInfo.setDrawingInfo(pendingServiceInfo.getDrawingInfo());
					} else {
						layerInfo.getDrawingInfo().setRenderer(pendingServiceInfo.getDrawingInfo().getRenderer());
					}
				}
				if (pendingServiceInfo.getMinScale() > 0.0) {
					layerInfo.setMinScale(pendingServiceInfo.getMinScale());
				}
				if (pendingServiceInfo.getMaxScale() > 0.0) {
					layerInfo.setMaxScale(pendingServiceInfo.getMaxScale());
				}

				pendingServiceInfo = null;
			}

			if (layerInfo.getDrawingInfo() != null) {
				// Aligns the case of the renderer's field names with the layer's fields before the
				// renderer is set.
				bindRendererFields(layerInfo.getDrawingInfo().getRenderer(),
						layerInfo.getFields());
			}

			//set the name
			if (getName() == null || getName().length() < 1) {
				setName(layerInfo.getName());
			}

			//min/max scales
			initializeMinMaxScale(layerInfo.getMinScale(),
					layerInfo.getMaxScale());
			objectIdField = (layerInfo == null) ? "" : layerInfo
					.getObjectIdField();
			// At construction the object id field is still empty, so the out fields are fixed up
			// again once it is known.
			if ((options.outFields != null) && (objectIdField != null)
					&& (objectIdField.length() > 0)) {
				setOutFieldsWithObjectId(options.outFields);
			}

			//extent
			MapGeometry extent = layerInfo.getExtent();
			// A feature collection without an extent gets an empty envelope in the spatial
			// reference of its first graphic, so the default spatial reference is still set.
			if ((layerInfo.getExtent() == null) && (featureSet != null)) {
				Graphic[] graphics = featureSet.getGraphics();
				if ((graphics != null) && (graphics.length > 0)) {
					SpatialReference sr = GraphicsUtil
							.getSpatialReference(graphics[0]);
					if (sr != null) {
						extent = new MapGeometry(new Envelope(), sr);
						layerInfo.setExtent(extent);
					}
				}
			}

			if (extent != null) {
				setFullExtent((Envelope) extent.getGeometry());
				setDefaultSpatialReference(extent.getSpatialReference());
			}

			//definitionExpression
			defaultDefinitionExpression = layerInfo.getDefinitionExpression();
			DrawingInfo draw = layerInfo.getDrawingInfo();
			// A renderer set by the caller is kept.
			if(draw != null && getRenderer() == null)
			{
				this.setRenderer(draw.getRenderer());
			}
			//populate templates. We only populate if these info is not present in the service metadata
			populateTemplates();

			Geometry.Type geometryType = layerInfo.getGeometryType();
			// update geometry
			allowGeometryUpdates = layerInfo.isAllowGeometryUpdates();

			if ((layerInfo.getType()) != null) {
				isTable = "table".equalsIgnoreCase(layerInfo.getType());
			}

			editFieldsInfo = layerInfo.getEditFieldsInfo();

			ownershipAccessControl = layerInfo
					.getOwnershipBasedAccessControlForFeatures();

			// A capabilities string held in serviceInfo replaces the capabilities from the layer
			// info.
			if ((serviceInfo != null) && (serviceInfo instanceof String)) {
				layerInfo.setCapabilities((String) serviceInfo);
			}

			if (layerInfo.getCapabilities() != null) {
				editingSupported = this.layerInfo.getCapabilities()
						.isEditingSupported();
				// A feature collection is never editable, whatever the capabilities say.
				if (editingSupported && featureCollection) {
					editingSupported = false;
				}
			}

			// default renderer when none is defined
			Renderer r = getRenderer();
			// Polygon, polyline and point layers without a renderer get a default symbol. Other
			// geometry types get none.
			if (r == null) {
				if (Geometry.Type.Polygon == geometryType) {
					SimpleFillSymbol sfs = new SimpleFillSymbol(0x64000000);
					sfs.setOutline(new SimpleLineSymbol(Color.BLACK, 2f));
					setRenderer(new SimpleRenderer(sfs));
				} else if (Geometry.Type.Polyline == geometryType) {
					setRenderer(new SimpleRenderer(new SimpleLineSymbol(
							Color.RED, 1f)));
				} else if (Geometry.Type.Point == geometryType) {
					setRenderer(new SimpleRenderer(new SimpleMarkerSymbol(
							Color.BLUE, 5, SimpleMarkerSymbol.STYLE.SQUARE)));
				}
			}

			if (featureCollection && featureSet != null) {
				if (featureSet.getSpatialReference() != null && this.getSpatialReference() != null &&
						!GeometryJsonUtils.isSameSpatialReference(featureSet.getSpatialReference(), this.getSpatialReference())) {
					throw new UnsupportedOperationException("The Feature collection need to be projected.");
				}

				// The collection's features are added once and then released, so a new
				// initialization won't add them again.
				syncGraphics(featureSet);
				updateGraphicsVisibility();
				featureSet = null;
			}

			// how features get fetched
			switch (options.mode) {
			case SNAPSHOT:
				refreshStrategy = new SnapshotStrategy();
				break;
			case ONDEMAND:
				refreshStrategy = new OnDemandStrategy();
				break;
			case SELECTION:
				refreshStrategy = new SelectionStrategy();
				break;
			default:
				break;
			}

			super.initLayer();
			finishInitialization();
		} catch (InterruptedException e) {
			Log.i("ArcGIS", "The operation is cancelled.");
		}catch (Exception e) {
			// Any other failure marks the layer as failed (-1). A security exception reports its
			// own status code.
			loadState.set(-1);
			Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer.", e);
			if(e instanceof EsriSecurityException){
				changeStatus(OnStatusChangedListener.STATUS.fromInt(((EsriSecurityException) e).getCode()));
			}else{
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
			}//-1004::the layer is not initialized
		}
	}


	private void fetchPictureSymbols() {
		if (featureSet != null) {
			Graphic[] graphics = featureSet.getGraphics();
			for (Graphic graphic : graphics) {
				final Symbol s = graphic.getSymbol();
				if (s instanceof PictureMarkerSymbol) {
					final PictureMarkerSymbol ps = (PictureMarkerSymbol) s;
					if (ps.getDrawable() == null && ps.getUrl() != null) {
						try {
							ps.fetchDrawable();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	/**
	 * builds templates or types from the renderer if the service defines none
	 */
	private void populateTemplates(){
		Renderer render = getRenderer();
		if (layerInfo != null && render != null) {
			// Templates or types are built only when the service defines neither.
			if (layerInfo.getTemplates() != null
					&& !layerInfo.getTemplates().isEmpty()) {
				return;
			}
			if (layerInfo.getSubTypes() != null
					&& layerInfo.getSubTypes().length > 0) {
				return;
			}
			if (render instanceof SimpleRenderer) {
				SimpleRenderer sr = (SimpleRenderer) render;
				// A simple renderer yields one template with an empty prototype. Missing label or
				// description become empty strings.
				FeatureTemplate template = new FeatureTemplate(sr
						.getLabel() == null ? "" : sr.getLabel(),
						sr.getDescription() != null? sr.getDescription() : "", new HashMap<String, Object>(),
						GeometryJsonUtils.drawingToolForType(layerInfo.getGeometryType()));
				layerInfo.setTemplates(Arrays.asList(new FeatureTemplate[]{template}));
			} else if (render instanceof UniqueValueRenderer) {
				UniqueValueRenderer uvr = (UniqueValueRenderer) render;
				FeatureType[] subtypes = uvr.toTypes(layerInfo.getFields(), layerInfo.getGeometryType());
				if (subtypes != null) {
					layerInfo.setSubTypes(subtypes);
				}
			} else if (render instanceof ClassBreaksRenderer) {
				ClassBreaksRenderer cbr = (ClassBreaksRenderer) render;
				List<FeatureTemplate> temps = cbr.toTemplates(layerInfo.getGeometryType());
				if (temps != null) {
					layerInfo.setTemplates(temps);
				}
			}
		}
	}

	/**
	 * Adds an attachment to a ArcGISFeatureLayer feature. The content type is
	 * taken from the file extension.
	 * 
	 * @param objectId
	 *            feature object id.
	 * @param image
	 *            a File containing attachment data.
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void addAttachment(int objectId, File image,
			final CallbackListener<FeatureEditResult> callback) {
		String mime = null;
		String fname = image.getName();
		// The extension is everything after the last dot and must be at least 2 characters. For
		// example, "photo.jpg" gives "jpg". Names without a dot, or of 2 characters or fewer, get
		// no type.
		if (fname != null && fname.length() > 2) {
			int idx = fname.lastIndexOf('.') + 1;
			int len = fname.length();
			if (idx > 0 && idx < len - 1) {
				String ext = fname.substring(idx, len);
				mime = mimeTypes.getMimeTypeFromExtension(ext);
			}
		}

		addAttachment(objectId, image, mime, callback);
	}

	/**
	 * Adds an attachment to a ArcGISFeatureLayer feature.
	 * 
	 * @param objectId
	 *            feature object id.
	 * @param file
	 *            a File containing attachment data.
	 * @param contentType
	 *            the content type of the attachment, or null.
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void addAttachment(int objectId, File file, String contentType,
			final CallbackListener<FeatureEditResult> callback) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}
		AttachmentInput aInput = new AttachmentInput();
		aInput.setObjectId(objectId);
		aInput.setFile(file, null);
		// A null or empty type leaves the content type unset.
		if (contentType != null && contentType.length() > 0) {
			aInput.setContentType(contentType);
		}
		AddAttachment task = new AddAttachment(aInput, getUrl(),
				credentials, new TaskListener<FeatureEditResult>() {

					public void handleCompletion(short taskId, FeatureEditResult result) {
						// Only a completion with task id 1 carries a result for the client; other
						// ids are ignored. If the executor rejects the task, the callback is never
						// invoked.
						if (taskId == 1) {
							callback.onCallback(result);
						}
					}

					@Override
					public void onCompletion(short taskId,
							FeatureEditResult result) {
						handleCompletion(taskId, result);
					}

					@Override
					public void onError(Throwable e) {
						callback.onError(e);
						Log.w("ArcGIS", e);
					}
				});

		try {
			getServiceExecutor().submit(task);
		} catch (RejectedExecutionException re) {
		}
	}

	/**
	 * Applies adds, deletes and updates to the feature service and, for the
	 * edits that succeed, to the graphics of this layer.
	 * 
	 * @param adds
	 *            features to add.
	 * @param deletes
	 *            features to delete.
	 * @param updates
	 *            features to update.
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void applyEdits(final Graphic[] adds, final Graphic[] deletes,
			final Graphic[] updates,
			final CallbackListener<FeatureEditResult[][]> callback) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}
		FeatureEditParams params = new FeatureEditParams();
		params.adds = adds;
		params.deletes = toNativeIds(deletes);
		params.updates = updates;
		params.withZ = allowGeometryUpdates;
		params.setSpatialReference(getSpatialReference());

		ApplyEditsTask task = new ApplyEditsTask(params, getUrl(),
				credentials, new TaskListener<FeatureEditResult[][]>() {

					public void handleCompletion(short taskId, FeatureEditResult[][] results) {
						if (taskId == 1) {
							// Runs before the client callback, so the layer already shows the
							// edits when the client is notified.
							applyEditResults(adds, deletes, updates, results,
									callback);
							callback.onCallback(results);
						}
					}

					@Override
					public void onCompletion(short taskId,
							FeatureEditResult[][] results) {
						handleCompletion(taskId, results);
					}

					@Override
					public void onError(Throwable e) {
						callback.onError(e);
						Log.w("ArcGIS", e);
					}

				});

		try {
			getServiceExecutor().submit(task);
		} catch (RejectedExecutionException re) {
		}
	}

	void replaceGraphicsByOid(Graphic[] graphics) {
		// Only graphics already in the layer, matched by object id and not selected, are replaced.
		// All others are dropped rather than added.
		if ((graphics == null) || (graphics.length == 0)) {
			return;
		}

		int[] selected = getSelectionIDs();
		if ((getNumberOfGraphics() > 0) && (getObjectIdField() != null)) {
			Map<Integer, Integer> oidAndId = getGraphicIdByOidMap();
			ArrayList<Graphic> newGraphics = new ArrayList<Graphic>();
			Integer oid;
			Integer graphicId;
			for (Graphic g : graphics) {
				oid = (Integer) g.getAttributeValue(objectIdField);
				if ((oid != null)
						&& (graphicId = oidAndId.get(oid)) != null
						&& !containsId(selected, graphicId)) {
					removeGraphic(graphicId);
					newGraphics.add(g);
				}
			}
			addGraphics(newGraphics.toArray(new Graphic[0]));
		}
	}

	/**
	 * Cancels the pending query requests.
	 */
	void createMainHandler() {
		// The queue's iterator is weakly consistent, so removing entries while iterating is
		// allowed. cancel(true) interrupts the query thread, which makes FeatureSetCallback skip
		// applying the result.
		for (WeakReference<Future<FeatureSet>> e : pendingFutures) {
			if (e != null) {
				pendingFutures.remove(e);
				Future<FeatureSet> f = e.get();
				if (f != null) {
					f.cancel(true);
				}
			}
		}
	}

	/**
	 * removes all the graphics from the ArcGISFeatureLayer and stops the
	 * expiration timer.
	 */
	public void clear() {
		removeAll();
		// Stops the expiration refreshes together with clearing the graphics.
		if (expirationTimer != null) {
			try {
				expirationTimer.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clear persisted graphics.
	 */
	public void clearPersistedGraphics() {
		persistedIds.clear();
	}

	/**
	 * Remove selection.
	 */
	@Override
	public void clearSelection() {
		super.clearSelection();
		selectedIds.clear();
	}


	/**
	 * Creates a new feature based on one of the feature templates.
	 * 
	 * @param template
	 *            the feature template.
	 * @param initialGeometry
	 *            Initial geometry for the feature.
	 * @return a new graphic with its attributes filled with the default values
	 *         specified in the template
	 */
	public Graphic createFeatureWithTemplate(FeatureTemplate template,
			Geometry initialGeometry) {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		if(template != null){
			// The template's prototype becomes the attribute map. Without a template, the map
			// holds only the object id field with a null value.
			attributes = template.getPrototype();
		}else if (objectIdField != null && objectIdField.length() > 0) {
			attributes.put(objectIdField, null);
		}
		return new Graphic(initialGeometry, null, attributes);
	}


	/**
	 * Creates a new feature based on one of the types.
	 * 
	 * @param type
	 *            the feature type.
	 * @param geom
	 *            Initial geometry for the feature.
	 * @return null if the type has no template, else a new graphic with its
	 *         attributes filled with the default values of the first template.
	 */
	public Graphic createFeatureWithType(FeatureType type,
			Geometry geom) {
		final FeatureTemplate[] temps = type.getTemplates();
		return (temps != null && temps.length > 0) ? createFeatureWithTemplate(temps[0], geom)
				: null;
	}


	/**
	 * Create the popup configuration from the metadata of the service.
	 */
	public ArcGISPopupInfo createPopupInfo() {
		PopupInfo popupInfo = new PopupInfo();
		popupInfo.setMaxScale(this.getMaxScale());
		popupInfo.setMinScale(this.getMinScale());

		LinkedHashMap<String, PopupFieldInfo> fieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
		Field[] fields = getFields();
		if (fields != null) {
			for (Field field: fields) {
				PopupFieldInfo fieldInfo = new PopupFieldInfo();
				fieldInfo.setFieldName(field.getName());
				fieldInfo.setLabel(field.getAlias());

				// ObjectID and GlobalId fields are neither editable nor visible
				if ((this.getGlobalIdField() != null && this.getGlobalIdField().equals(field.getName())) ||
						(this.getObjectIdField() != null && this.getObjectIdField().equals(field.getName()))) {
					fieldInfo.setEditable(false);
					fieldInfo.setVisible(false);
				}

				fieldInfos.put(field.getName(), fieldInfo);
			}
		}
		popupInfo.setFieldInfos(fieldInfos);

		ArcGISPopupInfo agsPopupInfo = new ArcGISPopupInfo(popupInfo);
		agsPopupInfo.layerServiceInfo = this.layerInfo;
		agsPopupInfo.setWebMapFeatureCollection(featureCollection);
		return agsPopupInfo;
	}

	/**
	 * Deletes attachments from features.
	 * 
	 * @param objectId
	 *            feature object id.
	 * @param attachments
	 *            ids of attachments to remove
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void deleteAttachments(int objectId, int[] attachments,
			final CallbackListener<FeatureEditResult[]> callback) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}
		AttachmentInput aInput = new AttachmentInput();
		aInput.setObjectId(objectId);
		aInput.setAttachmentIds(toLongIds(attachments));
		DeleteAttachmentsTask task = new DeleteAttachmentsTask(aInput,
				getUrl(), credentials, new TaskListener<FeatureEditResult[]>() {

					public void handleCompletion(short taskId, FeatureEditResult[] results) {
						if (taskId == 1) {
							callback.onCallback(results);
						}
					}

					@Override
					public void onCompletion(short taskId,
							FeatureEditResult[] results) {
						handleCompletion(taskId, results);
					}

					@Override
					public void onError(Throwable e) {
						callback.onError(e);
						Log.w("ArcGIS", e);
					}
				});

		try {
			getServiceExecutor().submit(task);
		} catch (RejectedExecutionException re) {
		}
	}

	void refreshIfVisible() {
		// Only a layer that has finished both initialization steps (state 2) queries. Earlier
		// calls are dropped, and finishInitialization triggers the refresh later.
		if (isVisible() && loadState.get() == 2) {
			if (refreshStrategy != null) {
				refreshStrategy.shouldRefresh();
			}
		}
	}

	/**
	 * Gets the selected graphics by their object id.
	 * 
	 * @return Map objectid -> graphic
	 */
	Map<Integer, Graphic> getSelectedGraphicMap() {
		HashMap<Integer, Graphic> selectedByOid = new HashMap<Integer, Graphic>();
		if ((getNumberOfGraphics() > 0) && (getObjectIdField() != null)) {
			Graphic g;
			Integer oid;
			int[] selected = getSelectionIDs();
			if (selected != null) {
				for (int id : selected) {
					if ((g = getGraphic(id)) != null
							&& (oid = (Integer) g
									.getAttributeValue(objectIdField)) != null) {
						selectedByOid.put(oid, g);
					}
				}
			}
		}
		return selectedByOid;
	}


	@Override
	protected void finalize() {
		clear();
		super.finalize();
	}


	/**
	 * Gets a map of each graphic in the layer. This map contains both the OID
	 * and Graphic ID.
	 * 
	 * @return Map objectid -> graphicid
	 * 
	 */

	Map<Integer, Integer> getGraphicIdByOidMap() {
		Map<Integer, Integer> oidAndId = new HashMap<Integer, Integer>();

		int[] ids = getGraphicIDs();

		if (ids == null || ids.length <= 0 || objectIdField == null
				|| objectIdField.length() <= 0) {
			return oidAndId;
		}

		// Relies on getGraphicOIDs returning one entry per graphic, in the same order as
		// getGraphicIDs. If two graphics share an object id, the later one wins.
		int[] oids = getGraphicOIDs(objectIdField);
		for (int i = 0; i < ids.length; ++i) {
			oidAndId.put(new Integer(oids[i]), new Integer(ids[i]));
		}

		return oidAndId;
	}

	/**
	 * Gets a buffer factor used to decide what area should be pre-fetched in
	 * {@link MODE#ONDEMAND} mode. Default = 3.
	 * 
	 * @return a buffer factor factor.
	 * 
	 * @see #setBufferFactor
	 */
	public double getBufferFactor() {
		return bufferFactor;
	}

	/**
	 * @return capabilities of the ArcGIS feature layer, or null if not loaded
	 * @see LayerServiceCapabilities
	 */
	public LayerServiceCapabilities getCapabilities() {
		return (layerInfo == null) ? null : layerInfo.getCapabilities();
	}

	/**
	 * In {@link MODE#ONDEMAND} mode, features are queried again when the
	 * visible extent becomes smaller than this fraction of the last loaded
	 * extent.
	 */
	public double getConstraintFactor() {
		return constraintFactor;
	}

	/**
	 * Returns the default definition expression as written in the service.
	 * 
	 * @return default definition expression, or null if none defined.
	 */
	public String getDefaultDefinitionExpression() {
		return defaultDefinitionExpression;
	}

	/**
	 * The definition expression is specified as a String. A definition
	 * expression is a statement in SQL that is applied to the content of the
	 * ArcGISFeatureLayer. For example, "MAG > 2.0" can be used as a definition
	 * expression for an earthquake layer to display only earthquakes with
	 * magnitude greater than 2.0. The default is null, which does not impose
	 * any filter on the content of the layer.
	 * 
	 * @return definitionExpression
	 */
	public String getDefinitionExpression() {
		return definitionExpression;
	}

	/**
	 * @return a displayField of this ArcGISFeatureLayer
	 */
	public String getDisplayField() {
		return layerInfo != null ? layerInfo.getDisplayField() : null;
	}

	/**
	 * This returns an EditCapabilities object which contains the editing
	 * capabilities based on the capabilities of the layer and, where
	 * ownership-based access control applies, on the creator of the feature.
	 * 
	 * @param feature
	 *            a visible feature in mapview
	 * 
	 * @return an EditCapabilities object.
	 * 
	 * @see ArcGISFeatureLayer.EditCapabilities
	 */
	public EditCapabilities getEditCapabilities(Graphic feature) {
		EditCapabilities ec = new EditCapabilities();
		if (!editingSupported) {
			ec.canCreate = false;
			ec.canUpdate = false;
			ec.canDelete = false;
			return ec;
		}

		LayerServiceCapabilities lc = getCapabilities();
		// When the service reports none of create, update or delete, all three stay allowed.
		// Otherwise only the reported ones are.
		if (lc.isCreateSupported() || lc.isUpdateSupported()
				|| lc.isDeleteSupported()) {
			if (!lc.isCreateSupported()) {
				ec.canCreate = false;
			}
			if (!lc.isUpdateSupported()) {
				ec.canUpdate = false;
			}
			if (!lc.isDeleteSupported()) {
				ec.canDelete = false;
			}
		}

		// Ownership rules only narrow the layer's capabilities. With no credentials the user is
		// null, so only features with an empty creator remain editable.
		if ((feature != null) && (ownershipAccessControl != null)) {
			String user = getCredentials() == null ? null : getCredentials()
					.getUserName();
			String creator = null;
			if (editFieldsInfo != null) {
				creator = (String) feature.getAttributeValue(editFieldsInfo
						.getCreatorField());
			}

			if (!ownershipAccessControl.isAllowOthersToUpdate()) {
				ec.canUpdate = isOwner(user, creator);
			}

			if (!ownershipAccessControl.isAllowOthersToDelete()) {
				ec.canDelete = isOwner(user, creator);
			}
		}
		return ec;
	}

	/**
	 * Returns the information about the date and user which were used while
	 * applying an edit in a feature service.
	 * 
	 * @return an EditFieldsInfo object.
	 * @see EditFieldsInfo
	 */
	public EditFieldsInfo getEditFieldsInfo() {
		return editFieldsInfo;
	}

	/**
	 * Returns the {@link EditInfo} for the specified action.
	 * 
	 * @return EditInfo for the specifed action, or null if EditInfo is not
	 *         available for the specified action.
	 * 
	 */
	public EditInfo getEditInfo(Graphic graphic, EditInfo.ACTION_TYPE action) {
		if (editFieldsInfo == null) {
			return null;
		}

		String who = null;
		// Long.MIN_VALUE marks "no date". Actions other than EDIT read the creator fields. Null is
		// returned when there is neither a name nor a date.
		long when = Long.MIN_VALUE;
		switch (action) {
		case EDIT:
			if (editFieldsInfo.getEditorField() != null) {
				who = (String) graphic.getAttributeValue(editFieldsInfo
						.getEditorField());
			}

			if (editFieldsInfo.getEditDateField() != null) {
				when = DateUtil.toMillis(graphic.getAttributeValue(editFieldsInfo
						.getEditDateField()));
			}

			break;

		default:
			if (editFieldsInfo.getCreatorField() != null) {
				who = (String) graphic.getAttributeValue(editFieldsInfo
						.getCreatorField());
			}

			if (editFieldsInfo.getCreationDateField() != null) {
				when = DateUtil.toMillis(graphic.getAttributeValue(editFieldsInfo
						.getCreationDateField()));
			}

			break;
		}

		if ((who == null || who.length() == 0) && when == Long.MIN_VALUE) {
			return null;
		}
		return new EditInfo(who, when, action);
	}

	public int getExpirationInterval() {
		return expirationInterval;
	}


	/**
	 * @return a field of this ArcGISFeatureLayer specified by its name.
	 */
	public Field getField(String name) {
		return (layerInfo != null) ? layerInfo.getField(name) : null;
	}

	/**
	 * Gets all of the fields for this ArcGISFeatureLayer. These are from the
	 * layerServiceInfo.
	 */
	public Field[] getFields() {
		return (layerInfo != null) ? layerInfo.getFields() : null;
	}

	/**
	 * @return a geometry type of this ArcGISFeatureLayer
	 * @see com.esri.core.geometry.Geometry.Type
	 * 
	 */
	public Geometry.Type getGeometryType() {
		return (layerInfo == null) ? null : layerInfo.getGeometryType();
	}

	/**
	 * Gets a Globalid field of this ArcGISFeatureLayer. If the layer does not
	 * enable globalids, it returns null.
	 * 
	 * @return a globalid field of this ArcGISFeatureLayer or null.
	 */
	public String getGlobalIdField() {
		return (layerInfo != null) ? layerInfo.getGlobalIdField() : null;
	}

	public int getGraphicIDWithOID(int oid) {

		int[] ids = getGraphicIDs();

		if (ids == null || ids.length <= 0 || objectIdField == null
				|| objectIdField.length() <= 0) {
			return -1;
		}

		int[] oids = getGraphicOIDs(objectIdField);

		if (oids == null || oids.length <= 0) {
			return -1;
		}

		// Linear scan; the first graphic with the object id wins.
		for (int i = 0; i < oids.length; i++) {
			if (oids[i] == oid)
				return ids[i];
		}

		return -1;

	}


	/**
	 * 
	 * OID -> GraphicID
	 * 
	 * @return Map<Integer(objectid), Integer(graphicid)> in which key contains
	 *         the objectid from the OIDs parameter and value the GraphicsID or
	 *         -1 if not found.
	 */
	public Map<Integer, Integer> getGraphicIDsWithOIDs(int[] oids) {
		Map<Integer, Integer> graphicByOids = new HashMap<Integer, Integer>();
		// Every requested object id appears in the result, with -1 when no graphic carries it.
		if ((oids == null) || (oids.length <= 0)) {
			return graphicByOids;
		}
		for (int oid : oids) {
			graphicByOids.put(oid, -1);
		}
		int[] ids = getGraphicIDs();
		if ((ids == null) || (ids.length <= 0) || (objectIdField == null)
				|| (objectIdField.length() <= 0)) {
			return graphicByOids;
		}

		int[] objects = getGraphicOIDs(objectIdField);
		if ((objects == null) || (objects.length <= 0)) {
			return graphicByOids;
		}
		for (int oid : oids) {
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] == oid) {
					graphicByOids.put(oid, ids[i]);
					break;
				}
			}
		}
		return graphicByOids;
	}

	/**
	 * @return LayerServiceInfo
	 */
	public LayerServiceInfo getLayerServiceInfo() {
		return layerInfo;
	}

	public MODE getMode() {
		return options.mode;
	}


	/**
	 * @return an objectIdField of this ArcGISFeatureLayer. If this value is
	 *         null, then the ArcGIS Layer doesn't have an objectid field.
	 */
	public String getObjectIdField() {
		return (objectIdField != null && objectIdField.length() > 0) ? objectIdField
				: null;
	}

	public String[] getOutFields() {
		return (options.outFields == null) ? null : options.outFields;
	}


	/**
	 * @return the ownership-based access control of the layer's features
	 */
	public OwnershipBasedAccessControlForFeatures getOwnershipBasedAccessControlForFeatures() {
		return ownershipAccessControl;
	}

	/**
	 * Gets the popup of this layer at index 0.
	 * 
	 * @return an ArcGISPopupInfo object.
	 * @see ArcGISPopupInfo
	 * @see #getPopupInfo(int)
	 */
	public ArcGISPopupInfo getPopupInfo() {
		return getPopupInfo(0);
	}

	/**
	 * This method returns the URL to perform a query using the REST API.
	 * 
	 * @param index
	 *            layer id for which query url is needed.
	 * @return Query URL, null if layer URL is invalid
	 */
	@Override
	public final String getQueryUrl(int index) {
		String url = super.getQueryUrl(index);

		// if a subclass has provided a non-null url then use it, otherwise build the default
		if (url != null) {
			return url;
		}

		// default: only return a query url if there is a valid URL and the url was generated
		// for this layer index, and there is valid capabilities, and query is supported.
		return (((getUrl() != null) && getUrl().endsWith("/" + index)
				&& (getCapabilities() != null) && getCapabilities()
				.isQuerySupported()) ? getUrl() : url);
	}

	/**
	 * Gets the currently selected features for this ArcGISFeatureLayer.
	 * 
	 * @return an array of {@link Graphic}
	 */
	public Graphic[] getSelectedFeatures() {
		// Null when the layer has no graphics, and an empty array when none are selected.
		if (getNumberOfGraphics() < 1) {
			return null;
		}

		Graphic g;
		List<Graphic> list = new ArrayList<Graphic>();
		int[] selected = getSelectionIDs();
		if (selected != null) {
			for (int id : selected) {
				if ((g = getGraphic(id)) != null) {
					list.add(g);
				}
			}
		}
		return list.toArray(new Graphic[0]);
	}

	/**
	 * @return Symbol for selection
	 */
	public Symbol getSelectionSymbol() {
		// Without a native layer there is no symbol. A symbol that can't be parsed raises a
		// RuntimeException.
		if(nativeHandle != 0) {
			String symbol = nativeGetSelectionSymbol(nativeHandle);
			if (symbol != null) {
				try {
					return GeometryJsonUtils.readSymbol(GeometryJsonUtils.createParser(symbol));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Gets the templates that the features layer supports.
	 * 
	 * @return template array, or null if the layer has no templates.
	 */
	public FeatureTemplate[] getTemplates() {
		List<FeatureTemplate> templates = layerInfo.getTemplates();
		return (templates == null) ? null : templates
				.toArray(new FeatureTemplate[0]);
	}

	/**
	 * @return the time extent of the layer's time info, or null if the layer
	 *         is not time aware.
	 */
	@Override
	public TimeExtent getTimeExtent() {
		return isTimeAware() ? layerInfo.getTimeInfo().getTimeExtent() : null;
	}

	/**
	 * @return the TimeInfo associated with the ArcGISFeatureLayer. If there is
	 *         no time information associated with the ArcGISFeatureLayer or if
	 *         the ArcGISFeatureLayer is not yet initialized, null will be
	 *         returned.
	 * 
	 */
	@Override
	public TimeInfo getTimeInfo() {
		if (isTimeAware()) {
			return layerInfo.getTimeInfo();
		}
		return null;
	}

	/**
	 * @return the time extent applied to the queries of a time aware layer
	 */
	@Override
	public TimeExtent getTimeInterval() {
		return timeInterval;
	}

	/**
	 * @return The FeatureType with the specified id.
	 */
	public FeatureType getType(String id) {
		return (layerInfo != null) ? layerInfo.getSubType(id) : null;
	}

	/**
	 * @return A String representing the Field of this ArcGISFeatureLayer that
	 *         contains id of specific FeatureTypes.
	 */
	public String getTypeIdField() {
		return (layerInfo != null) ? layerInfo.getTypeIdField() : null;
	}

	/**
	 * Gets the feature types which the features layer supports.
	 * 
	 * @return FeatureType array, or null if the layer info is not loaded.
	 */
	public FeatureType[] getTypes() {
		return (layerInfo != null) ? layerInfo.getSubTypes() : null;
	}


	Envelope getExtentEnvelope() {
		// Null when the map has no extent or an empty one.
		final MultiPath p = getExtent();
		if (p == null || p.isEmpty()) {
			return null;
		}
		final Envelope env = new Envelope();
		p.queryEnvelope(env);
		return env;
	}

	/**
	 * @return whether the feature in this ArcGISFeatureLayer has attachments or
	 *         not. Returns false if the ArcGISFeatureLayer has not yet been
	 *         initialized or shows a feature collection.
	 */
	public boolean hasAttachments() {
		return (layerInfo != null && !this.featureCollection) ? layerInfo
				.isHasAttachments() : false;
	}

	/**
	 * The layer can query only once it has a size and a native layer.
	 */
	final boolean hasValidView() {
		return (getWidth() > 0 && getHeight() > 0 && nativeHandle != 0);
	}

	protected void initialUpdate() {
		refreshIfVisible();
	}


	/**
	 * This method returns a boolean indicating whether geometry edits are
	 * allowed for this layer
	 * 
	 * @return allowGeometryUpdates
	 */
	public boolean isAllowGeometryUpdates() {
		return allowGeometryUpdates;
	}

	public boolean isAutoRefreshOnExpiration() {
		return autoRefreshOnExpiration;
	}

	/**
	 * Returns whether the features of this layer can be edited through the
	 * service.
	 * 
	 * @return true or false.
	 */
	public boolean isEditable() {
		return !featureCollection && editingSupported;
	}

	/**
	 * Indicates whether the last query executed by this layer against the
	 * feature service exceeds the maximum number of records allowed to return.
	 * 
	 * @return Whether the last query executed by this layer against the feature
	 *         service exceeded the transfer limit set on the service.
	 */
	public boolean isLastQueryExceededTransferLimit() {
		return lastQueryExceededLimit;
	}

	/**
	 * Returns whether the geometry of a feature may be updated.
	 * 
	 * @param feature
	 *            graphic of each feature in ArcGISFeatureLayer
	 * 
	 * @return whether the layer allows geometry updates.
	 */
	@Override
	public boolean isPopupAllowGeometryUpdate(Feature feature) {
		return isAllowGeometryUpdates();
	}

	/**
	 * Returns whether a feature can be deleted by the current user.
	 * 
	 * @param feature
	 *            a visible feature in mapview
	 * @return true or false depending upon the capabilities of the layer and
	 *         the ownership of the feature.
	 */
	@Override
	public boolean isPopupDeletable(Feature feature) {
		final ArcGISPopupInfo popupInfo = getPopupInfo();
		if ((popupInfo == null) || (getCapabilities() == null)
				|| this.featureCollection) {
			return false;
		}

		LayerServiceCapabilities lc = layerInfo.getCapabilities();

		// The same rule as getEditCapabilities: no create, update or delete flag at all counts as
		// everything allowed.
		if (lc.isEditingSupported()
				&& (lc.isDeleteSupported() || (!lc.isCreateSupported() && !lc
						.isUpdateSupported()))) {
			if ((feature == null)
					|| (layerInfo.getOwnershipBasedAccessControlForFeatures() == null)) {
				return true;
			}
			String user = (this.credentials == null) ? null : this.credentials
					.getUserName();
			// only the creator may delete
			if (!layerInfo.getOwnershipBasedAccessControlForFeatures()
					.isAllowOthersToDelete()) {
				EditFieldsInfo efi = layerInfo.getEditFieldsInfo();
				return isOwner(
						user,
						(String) ((efi == null) ? null : feature
								.getAttributeValue(efi.getCreatorField())));
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns whether a feature can be updated by the current user.
	 * 
	 * @param feature
	 *            a visible feature in mapview
	 * @return true or false depending upon the capabilities of the layer and
	 *         the ownership of the feature.
	 */
	@Override
	public boolean isPopupEditable(Feature feature) {
		final ArcGISPopupInfo popupInfo = getPopupInfo();
		if ((popupInfo == null) || (getCapabilities() == null)
				|| this.featureCollection) {
			return false;
		}

		LayerServiceCapabilities lc = getCapabilities();

		if (lc.isEditingSupported() && (lc.isUpdateSupported() || !lc.isCreateSupported() && !lc.isDeleteSupported())) {
			if ((feature == null)
					|| (layerInfo.getOwnershipBasedAccessControlForFeatures() == null)) {
				return true;
			}
			String user = (this.credentials == null) ? null : this.credentials
					.getUserName();
			// only the creator may update
			if (!layerInfo.getOwnershipBasedAccessControlForFeatures()
					.isAllowOthersToUpdate()) {
				EditFieldsInfo efi = layerInfo.getEditFieldsInfo();
				return isOwner(
						user,
						(String) ((efi == null) ? null : feature
								.getAttributeValue(efi.getCreatorField())));
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the layer queries again when the last query exceeded
	 * the transfer limit.
	 * 
	 * @return true for yes
	 */
	public boolean isRequeryIfExceededTransferLimit() {
		return requeryIfExceededLimit;
	}

	/**
	 * Indicates whether the layer is a table.
	 * 
	 * @return the type of layer, true if it is a table and false if it is a
	 *         feature layer.
	 */
	public boolean isTable() {
		return isTable;
	}

	/**
	 * Returns whether the layer is time aware.
	 * 
	 * @return true if the layer is initialized and has time info.
	 */
	@Override
	public boolean isTimeAware() {
		return isInitialized() && (layerInfo.getTimeInfo() != null);
	}

	/**
	 * Both initLayer and updateSpatialReferenceStatus call this, in either order. The first call
	 * moves loadState from 0 to 1 and returns. The second moves it from 1 to 2 and runs the first
	 * refresh. Both compareAndSets fail for a layer in the error state (-1), so it never reaches
	 * 2. The method is synchronized so that two callers can't both see 0 and both stop at 1.
	 */
	synchronized void finishInitialization() {
		if (!loadState.compareAndSet(1, 2)) {
			loadState.compareAndSet(0, 1);
			return;
		}
		initialUpdate();
	}

	/**
	 * Gets meta data about attachments for a feature.
	 * 
	 * @param objectId
	 *            feature id.
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void queryAttachmentInfos(int objectId,
			final CallbackListener<AttachmentInfo[]> callback) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}
		AttachmentInput ai = new AttachmentInput();
		ai.setObjectId(objectId);
		GetAttachmentsTask task = new GetAttachmentsTask(ai, getUrl(),
				credentials, new TaskListener<AttachmentInfo[]>() {

					public void handleCompletion(short taskId, AttachmentInfo[] results) {
						if (taskId == 1) {
							callback.onCallback(results);
						}
					}

					@Override
					public void onCompletion(short taskId,
							AttachmentInfo[] results) {
						handleCompletion(taskId, results);
					}

					@Override
					public void onError(Throwable e) {
						callback.onError(e);
						Log.w("ArcGIS", e);
					}
				});

		try {
			getServiceExecutor().submit(task);
		} catch (RejectedExecutionException re) {
		}
	}

	/**
	 * Executes the query on the features layer and delivers the result in the
	 * callback. When the features held by the layer can answer the query, it
	 * is answered locally; otherwise the query is sent to the service.
	 * 
	 * @param query
	 *            The query to perform; the definition expression and time
	 *            extent of the layer are applied to it.
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void queryFeatures(Query query,
			final CallbackListener<FeatureSet> callback) {
		query = applyQueryDefaults(query);
		if (canQueryLocally(query)) {
			queryCachedFeatures(query, new FeatureSetCallback(callback, null, true, null, true, true));
		} else {
			queryRemote(query, new FeatureSetCallback(callback, null, true, null, true, false), false);
		}
	}

	/**
	 * Executes a query on the ArcGISFeatureLayer and retrieves object IDs.
	 * When the features held by the layer can answer the query, it is answered
	 * locally; otherwise the query is sent to the service.
	 * 
	 * @param query
	 *            definition expression and time extent of the features layer
	 *            all get applied to this query
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void queryIds(Query query, final CallbackListener<int[]> callback) {
		query = applyQueryDefaults(query);
		if (canQueryLocally(query)) {
			queryCachedIds(query, callback);
		} else {
			queryIdsRemote(query, callback);
		}
	}


	@Override
	public void recycle() {
		createMainHandler();
		if (expirationTimer != null) {
			expirationTimer.cancel();
		}
		super.recycle();
	}

	/**
	 * Update the features with server.
	 */
	public void refresh() {
		refreshIfVisible();
	}

	@Override
	public void removeAll() {
		// The id lists track graphics in the layer, so they are emptied together with it.
		super.removeAll();
		selectedIds.clear();
		persistedIds.clear();
		hiddenIds.clear();
	}

	@Override
	public void removeGraphic(int id) {
		// Drops the object id from the persisted and hidden lists first, so the tracking doesn't
		// outlive the graphic.
		Integer oid = getObjectID(id, getObjectIdField());
		if (oid != null && oid.intValue() >= 0) {
			persistedIds.remove(oid);
			hiddenIds.remove(oid);
		}
		super.removeGraphic(id);
	}

	/**
	 * Gets an attachment for a feature.
	 * 
	 * @param objectId
	 *            feature id.
	 * @param attachmentId
	 *            attachment id.
	 * @return an stream with an attachment for a feature.
	 */
	public InputStream retrieveAttachment(int objectId, int attachmentId) throws Exception
	 {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}
		// Builds "<layer url>/<objectId>/attachments/<attachmentId>". The stream is opened on the
		// calling thread, not on an executor.
		StringBuilder buf = new StringBuilder(getUrl())
				.append('/').append(objectId)
				.append("/attachments/").append(attachmentId);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("f", "json");
		return PortalRequestHandler.openStreamWithAuth(
				buf.toString(), param, ServiceCredentials.create(getUrl(), credentials));
	}

	/**
	 * Execute a query and change the selection set of the layer with the
	 * result based on the specified selection method.
	 * 
	 * @param query
	 *            The query to perform.
	 * @param selectionMethod
	 *            Specifies how selected features from this query should change
	 *            the selection for this layer.
	 * @param callback
	 *            the client callback to get notified of the operation result.
	 */
	public void selectFeatures(Query query, SELECTION_METHOD selectionMethod,
			final CallbackListener<FeatureSet> callback) {
		query = applyQueryDefaults(query);
		if (canQueryLocally(query)) {
			queryCachedFeatures(query, new FeatureSetCallback(callback, selectionMethod, null, true, false));
		} else {
			queryRemote(query, new FeatureSetCallback(callback, selectionMethod, null, true, false), false);
		}
	}

	/**
	 * Sets the flag handed to the refresh that runs each time the expiration
	 * interval elapses.
	 * 
	 * @param enable
	 *            whether to refresh automatically
	 */
	public void setAutoRefreshOnExpiration(boolean enable) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}
		this.autoRefreshOnExpiration = enable;
	}


	/**
	 * Sets the factor by which to multiply the visible envelope to buffer it
	 * vertically (heights) and horizontally (widths) prior to querying.
	 * Default = 3.
	 * 
	 * @param factor
	 *            a buffer factor factor.
	 */
	public void setBufferFactor(double factor) {
		bufferFactor = factor;
	}

	/**
	 * Sets the constraint factor; values above 1 are replaced by 1. Default =
	 * 0.1.
	 * 
	 * @param factor
	 * @see #getConstraintFactor()
	 */
	public void setConstraintFactor(double factor) {
		// Values above 1 become 1. A factor of 0 or less never triggers a query when zooming in.
		constraintFactor = (factor <= 1) ? factor : 1;
	}

	/**
	 * Sets the definition expression, which is a standard SQL statement. The
	 * expression depends on the ArcGISFeatureLayer being used. For example,
	 * "MAG > 2.0" can be used as a definition expression for an earthquake
	 * layer to display only earthquakes with magnitude greater than 2.0
	 * 
	 * @param expression
	 *            The definition expression to be used for this
	 *            ArcGISFeatureLayer.
	 * @see #getDefinitionExpression()
	 * @see #getDefaultDefinitionExpression()
	 */
	public void setDefinitionExpression(String expression) {
		String current = definitionExpression;
		// Identical references return early. Equal but distinct strings fall through, and the
		// equals test below then skips the refresh.
		if (current == expression) {
			return;
		}

		definitionExpression = expression;
		// Before initialization the expression is only stored; it is applied at query time.
		// Nothing is scheduled while a refresh is already pending.
		if (isInitialized() && !refreshStrategy.needsRefresh
				&& (((expression != null) && !expression.equals(current))
						|| ((expression == null) && (current != null)))) {
			refreshStrategy.needsRefresh = true;
			refreshIfVisible();
		}
	}

	/**
	 * The maximum duration between successive refresh.
	 * <p>
	 * Refresh interval is measured in seconds (s)
	 * 
	 * @param seconds
	 *            time interval
	 */
	public void setExpirationInterval(int seconds) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}
		this.expirationInterval = seconds;
		if (expirationTimer != null) {
			expirationTimer.cancel();
		}
		if (expirationInterval > 0) {
			expirationTimer = new Timer(false);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Log.i("ArcGIS", "Features expired.");
					refreshIfExpired(isAutoRefreshOnExpiration());
				}
			};
			// Seconds are converted to milliseconds; 60 gives 60000. The int product wraps above
			// 2147483 seconds and Timer then rejects the negative period. The previous timer is
			// cancelled first, and a value of 0 or less just stops refreshing. The timer thread is
			// not a daemon.
			expirationTimer.scheduleAtFixedRate(task, expirationInterval * 1000,
					expirationInterval * 1000);
		}
	}


	@Override
	public void setGraphicVisible(int id, boolean visible) {
		super.setGraphicVisible(id, visible);
		Integer oid = getObjectID(id, getObjectIdField());
		// Records hidden object ids so that syncGraphics can hide the same features again after a
		// refresh.
		if (oid != null && oid.intValue() >= 0) {
			if (!visible) {
				if (!hiddenIds.contains(oid)) {
					hiddenIds.add(oid);
				}
			} else if (hiddenIds.contains(oid)) {
				hiddenIds.remove(oid);
			}
		}
	}

	/**
	 * Sets graphics as persisted.
	 * 
	 * @param ids
	 *            Graphic IDs of the graphics.
	 * @param persisted
	 *            True if persisted.
	 */
	public void setPersistedGraphics(int[] ids, boolean persisted) {
		if (ids == null) {
			return;
		}

		Integer oid;
		// Persisted object ids survive the removals in syncGraphics. Graphics without a valid
		// object id are skipped.
		for (int id : ids) {
			if ((oid = getObjectID(id, getObjectIdField())) != null
					&& (oid.intValue()) >= 0) {
				if (persisted) {
					if (!persistedIds.contains(oid)) {
						persistedIds.add(oid);
					}
				} else if (persistedIds.contains(oid)) {
					persistedIds.remove(oid);
				}
			}
		}
	}

	/**
	 * Set a popup specific to the target index.
	 * 
	 * @param infoMap
	 *            A map whose keys are the layer index, and values are the
	 *            ArcGISPopupInfo to be set at the layer index locations.
	 */
	@Override
	public void setPopupInfos(Map<Integer, ArcGISPopupInfo> infoMap) {
		if (featureCollection) {
			// Popups of a web map feature collection get the layer info built from the collection
			// JSON.
			for (Map.Entry<Integer, ArcGISPopupInfo> entry : infoMap.entrySet()) {
				ArcGISPopupInfo popupInfo = entry.getValue();
				if (popupInfo != null && popupInfo.isWebMapFeatureCollection()) {
					popupInfo.layerServiceInfo = layerInfo;
				}
			}
		}
		super.setPopupInfos(infoMap);
	}

	/**
	 * Set this property to true to query the server again when the last
	 * query exceeded the transfer limit. The default value of this property is
	 * false.
	 * 
	 * The setting is only accepted for services other than 10.0 and in the
	 * ONDEMAND mode.
	 * 
	 * @param requery
	 * true to perform a secondary query to determine additional features within the current extent.
	 */
	public void setRequeryIfExceededTransferLimit(boolean requery) {
		String version = layerInfo == null ? null : layerInfo.getVersion();
		// Ignored before the layer info has loaded, for versions starting with "10.0", and outside
		// ONDEMAND mode.
		if ((version == null || version.startsWith(VERSION_10_0))
				|| (options == null || options.mode != MODE.ONDEMAND)) {
			Log.i("ArcGIS", "Exceeded transfer limit is not supported. Please ensure you are using at least ArcGIS 10.1 or later, and that you are in ONDEMAND mode.");
			return;
		}
		this.requeryIfExceededLimit = requery;
	}

	/**
	 * Sets graphics as selected.
	 * 
	 * @param ids
	 *            Graphic IDs of the graphics.
	 * @param selected
	 *            True if selected.
	 */
	@Override
	public void setSelectedGraphics(int[] ids, boolean selected) {
		super.setSelectedGraphics(ids, selected);

		if (ids == null) {
			return;
		}

		// Ids come in as graphic ids but are tracked as object ids, so the tracking survives the
		// graphic being replaced with a new id on refresh. Graphics with no object id, or a
		// negative one, are not tracked.
		Integer oid;
		for (int id : ids) {
			if ((oid = getObjectID(id, getObjectIdField())) != null
					&& (oid.intValue()) >= 0) {
				if (selected) {
					if (!selectedIds.contains(oid)) {
						selectedIds.add(oid);
					}
				} else if (selectedIds.contains(oid)) {
					selectedIds.remove(oid);
				}
			}
		}
	}

	/**
	 * @param s
	 *            Set symbol for selection
	 */
	public void setSelectionSymbol(Symbol s) {
		// Without a native layer the call does nothing.
		if(nativeHandle != 0) {
			try {
				nativeSetSelectionSymbol(nativeHandle, s == null ? null : s.toJson());
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * Sets the time extent applied to the queries of a time aware layer and
	 * refreshes the layer.
	 * 
	 * @param rate
	 *            the time extent
	 */
	@Override
	public void setTimeInterval(TimeExtent rate) {
		timeInterval = rate;
		if (isInitialized()) {
			// Only a non-null interval marks the layer for a new query. Clearing it leaves the
			// decision to the strategy.
			if (!refreshStrategy.needsRefresh && (rate != null)) {
				refreshStrategy.needsRefresh = true;
			}
		}
		refresh();
	}

	@Override
	protected void updateSpatialReferenceStatus(int updateId) {
		super.updateSpatialReferenceStatus(updateId);
		finishInitialization();
	}

	/**
	 * Gets the popup present in this layer at provided index. If it has no
	 * layer service info yet, the one of this layer is set on it.
	 * 
	 * @param index The index of the popup configuration of interest.
	 * 
	 * @return an ArcGISPopupInfo object.
	 * @see ArcGISPopupInfo
	 */

	@Override
	public ArcGISPopupInfo getPopupInfo(int index) {
		ArcGISPopupInfo popupInfo = super.getPopupInfo(index);
		// Only a popup without layer info is given this layer's info; existing info is kept.
		if (popupInfo != null && popupInfo.layerServiceInfo == null) {
			popupInfo.layerServiceInfo = layerInfo;
		}
		return popupInfo;
	}

	// merges the features of a query result into the layer's graphics
	void syncGraphics(FeatureSet fs) {
		// The map is read before any change. Graphics present in both keep their graphic id and
		// are updated in place. Graphics missing from the result are removed unless they are
		// selected, persisted or have a negative object id. The rest of the result is added as new
		// graphics.
		Map<Integer, Integer> graphicIdByOid = getGraphicIdByOidMap();
		if (fs != null && fs.getGraphics() != null && fs.getGraphics().length > 0) {
			Map<?, ?> incoming = FeatureUtil.getGraphicMap(fs,
					fs.getObjectIdFieldName() == null ? objectIdField : fs.getObjectIdFieldName());
			List<Integer> updatedIds = new ArrayList<Integer>();
			List<Graphic> updatedGraphics = new ArrayList<Graphic>();
			List<Integer> removedIds = new ArrayList<Integer>();
			for (Integer oid : graphicIdByOid.keySet()) {
				if (incoming.containsKey(oid)) {
					updatedIds.add(graphicIdByOid.get(oid));
					// Removed from the incoming map, so what remains afterwards are the features
					// not yet in the layer.
					updatedGraphics.add((Graphic) incoming.remove(oid));
					continue;
				}
				// keep selected and persisted graphics
				if (oid.intValue() >= 0 && !selectedIds.contains(oid) && !persistedIds.contains(oid)) {
					removedIds.add(graphicIdByOid.get(oid));
				}
			}
			if (!updatedIds.isEmpty()) {
				updateGraphics(ArrayUtil.toIntArray(updatedIds),
						updatedGraphics.toArray(new Graphic[updatedGraphics.size()]));
			}
			if (!removedIds.isEmpty()) {
				removeGraphics(ArrayUtil.toIntArray(removedIds));
			}
			if (!incoming.isEmpty()) {
				addGraphics(incoming.values().toArray(new Graphic[incoming.size()]));
			}
			// Hidden state is tracked by object id, so graphics the user hid stay hidden after a
			// refresh. Ids come from the map taken before the update, so only graphics that were
			// already in the layer are re-hidden.
			for (Integer oid : hiddenIds) {
				Integer id = graphicIdByOid.get(oid);
				if (id != null) {
					setGraphicVisible(id, false);
				}
			}
		} else {
			// An empty or missing result clears every graphic that is not selected, persisted or
			// without a valid object id.
			List<Integer> removedIds = new ArrayList<Integer>();
			for (Integer oid : graphicIdByOid.keySet()) {
				if (oid.intValue() >= 0 && !selectedIds.contains(oid) && !persistedIds.contains(oid)) {
					removedIds.add(graphicIdByOid.get(oid));
				}
			}
			if (!removedIds.isEmpty()) {
				removeGraphics(ArrayUtil.toIntArray(removedIds));
			}
		}
	}

	void refreshIfExpired(boolean reQuery) {
		if (isInitialized()) {
			SnapshotStrategy strategy = refreshStrategy;
			strategy.needsRefresh = true;
			strategy.refreshData(reQuery);
			Log.i("ArcGIS", "Refresh Features:" + reQuery);
		}
	}

	// full extent in the spatial reference of the map
	Envelope getProjectedFullExtent() {
		// Projected only when both spatial references are known and differ. Otherwise the full
		// extent is used as it is.
		if (cachedFullExtent == null) {
			Envelope fullExtent = getFullExtent();
			if (fullExtent == null || fullExtent.isEmpty()) {
				return null;
			}
			SpatialReference defaultSr = getDefaultSpatialReference();
			SpatialReference sr = getSpatialReference();
			if (sr != null && defaultSr != null
					&& !GeometryJsonUtils.isSameSpatialReference(defaultSr, sr)) {
				cachedFullExtent = new Envelope();
				cachedFullExtent = (Envelope) GeometryEngine.project(fullExtent, defaultSr, sr);
			} else {
				cachedFullExtent = fullExtent;
			}
		}
		return cachedFullExtent;
	}

	/**
	 * Construct a ArcGISFeatureLayer from a url.
	 * 
	 * @param url
	 *            a url used to construct a ArcGISFeatureLayer
	 * @param opt
	 *            Options which control the features server behavior.
	 */
	public ArcGISFeatureLayer(String url, Options opt) {
		super(false);
		this.featureCollection = false;
		setUrl(url);
		super.renderingMode = RenderingMode.STATIC;

		if (opt != null) {
			options.maxAllowableOffset = opt.maxAllowableOffset;
			options.mode = opt.mode;
			setOutFieldsWithObjectId(opt.outFields);
		}

		// initialization runs on the service executor
		initNative(true);

	}


	/**
	 * Construct a ArcGISFeatureLayer from a url and a UserCredentials object.
	 * 
	 * @param url
	 *            a url used to construct a ArcGISFeatureLayer
	 * @param opt
	 *            Options which control the features server behavior.
	 * @param cred
	 *            a UserCredentials object used to authenticate with the
	 *            service
	 */
	public ArcGISFeatureLayer(String url, Options opt, UserCredentials cred) {
		this(url, opt, cred, false);
	}

	/**
	 * Construct a ArcGISFeatureLayer from a url, a UserCredentials object and
	 * requireAuth
	 * 
	 * @param url
	 *            a url used to construct a ArcGISFeatureLayer
	 * @param opt
	 *            Options which control the features server behavior.
	 * @param cred
	 *            a UserCredentials object used to authenticate with the
	 *            service
	 * @param requireAuth
	 *            whether the layer info is requested with advanced symbols
	 */
	public ArcGISFeatureLayer(String url, Options opt, UserCredentials cred,
			boolean requireAuth) {
		this(url, opt, cred, requireAuth, RenderingMode.STATIC);
	}

	public ArcGISFeatureLayer(String url, Options opt, UserCredentials cred,
			boolean requireAuth, RenderingMode mode) {
		super(false);
		this.requireAuth = requireAuth;
		this.featureCollection = false;

		super.renderingMode = mode;
		setUrl(url);

		if (opt != null) {
			options.maxAllowableOffset = opt.maxAllowableOffset;
			options.mode = opt.mode;
			setOutFieldsWithObjectId(opt.outFields);
		}
		setCredentials(cred);

		// initialization runs on the service executor
		initNative(true);
	}

	void applySelection(FeatureSet results, SELECTION_METHOD selectionMethod) {
		// NEW, or no method at all, starts from an empty selection.
		if(selectionMethod == null || selectionMethod == ArcGISFeatureLayer.SELECTION_METHOD.NEW) {
			// clear any existing selection when given a new request
			clearSelection();
		}
		Map<String, Object> attr;
		Graphic[] graphics = results == null ? null : results.getGraphics();
		if (graphics != null) {
			Integer key;
			Integer value;
			Map<Integer, Integer> graphicIdByOid = getGraphicIdByOidMap();
			// no method means a new selection
			SELECTION_METHOD method = selectionMethod == null ? SELECTION_METHOD.NEW : selectionMethod;
			for (Graphic g : graphics) {
				attr = g.getAttributes();
				key = (attr == null) ? null : (Integer) attr.get(objectIdField);
				value = (key != null) ? graphicIdByOid.get(key) : null;

				switch (method) {
				case ADD:
				case NEW:
					// The layer holds one graphic per object id: an existing copy is removed
					// before the queried one is added and selected.
					if (value != null) {
						removeGraphic(value);
					}
					setSelectedGraphics(new int[]{addGraphic(g)}, true);
					break;
				case SUBTRACT:
					// SELECTION mode holds only selected features, so subtracting removes the
					// graphic. Other modes keep it visible and just deselect it.
					if (options.mode == MODE.SELECTION) {
						if (value != null) {
							removeGraphic(value);
						}
					} else {
						// the graphic stays in the layer and only leaves the selection
						if (value != null) {
							setSelectedGraphics(new int[]{value}, false);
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
	 * Queries the feature service and hands the returned feature set to the
	 * callback.
	 * 
	 * @param updateOnly
	 *            whether the request runs on the pool executor and is tracked
	 *            so that a later refresh can cancel it
	 */
	void queryRemote(final Query query, final CallbackListener<FeatureSet> callback, boolean updateOnly) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}

		DynamicLayerQueryInput input = buildServiceQuery(query);
		QueryTask task = new QueryTask(input, getUrl(), credentials,
				new TaskListener<FeatureSet>() {

					public void handleCompletion(short taskId, FeatureSet fs) {
						if (taskId == 1) {
							applyLayerFields(fs);
							callback.onCallback(fs);
						}
					}

					@Override
					public void onCompletion(short taskId, FeatureSet fs) {
						handleCompletion(taskId, fs);
					}

					@Override
					public void onError(Throwable e) {
						callback.onError(e);
						Log.w("ArcGIS", e);
					}

				});
		// Layer-driven refresh queries run on the pool executor and are tracked weakly, so
		// finished futures can be collected. createMainHandler cancels them. Client queries go to
		// the service executor and are never cancelled by a refresh. A rejection from the pool
		// executor is not caught here.
		if (updateOnly) {
			pendingFutures.add(new WeakReference<Future<FeatureSet>>(
					getPoolExecutor().submit(task)));
		} else {
			try {
				getServiceExecutor().submit(task);
			} catch (RejectedExecutionException re) {
			}
		}
	}

	void queryIdsRemote(final Query query, final CallbackListener<int[]> callback) {
		if (featureCollection) {
			throw new UnsupportedOperationException("The operation is not supported for feature collection.");
		}

		query.setReturnIdsOnly(true);
		DynamicLayerQueryInput input = buildServiceQuery(query);
		QueryTask task = new QueryTask(input, getUrl(), credentials,
				new TaskListener<FeatureSet>() {

					public void handleCompletion(short taskId, FeatureSet fs) {
						if (taskId == 1) {
							applyLayerFields(fs);
							deliverObjectIds(callback, fs);
						}
					}

					@Override
					public void onCompletion(short taskId, FeatureSet fs) {
						handleCompletion(taskId, fs);
					}

					@Override
					public void onError(Throwable e) {
						callback.onError(e);
						Log.w("ArcGIS", e);
					}

				});

		try {
			getServiceExecutor().submit(task);
		} catch (RejectedExecutionException re) {
		}
	}

	native int nativeAddSelectedGraphic(long handle, byte[] shape, String attr);

	native String nativeGetSelectionSymbol(long handle);

	native int[] nativeQueryFeaturesGID(long handle, int[] oids, byte[] shape, String intObjectIdField);

	native int[] nativeQueryOIDs(long handle, int[] oids, byte[] shape, String intObjectIdField);

	native void nativeSetSelectionSymbol(long handle, String symbol);

	/**
	 * Constructs a {@link ArcGISFeatureLayer} using a {@link FeatureSet}
	 * object.
	 * 
	 * @param url
	 *            - JSON of the layer definition
	 * @param fs
	 *            - The preloaded feature set {@link FeatureSet}
	 */
	public ArcGISFeatureLayer(String url, FeatureSet fs, Options opt) {
		this(url, null, fs, opt, true);
	}

	/**
	 * Constructs a {@link ArcGISFeatureLayer} using a {@link FeatureSet}
	 * object.
	 * 
	 * @param url
	 *            - JSON of the layer definition
	 * @param featureServiceinfo
	 *            - JSON of service info merged into the layer definition
	 * @param fs
	 *            - The preloaded feature set {@link FeatureSet}
	 * @param autoRefresh
	 *            - whether to initialize the layer right away
	 */
	public ArcGISFeatureLayer(String url, String featureServiceinfo, FeatureSet fs,
			Options opt, boolean autoRefresh) {
		super(false);
		this.featureCollection = true;
		super.renderingMode = RenderingMode.STATIC;
		this.featureSet = fs;
		if (opt != null) {
			options.maxAllowableOffset = opt.maxAllowableOffset;
			options.mode = opt.mode;
			setOutFieldsWithObjectId(opt.outFields);
		}

		try {
			// Here the url parameter holds the layer definition JSON. featureServiceinfo is parsed
			// on top of it.
			if (url != null) {
				layerInfo = LayerServiceInfo.fromJson(GeometryJsonUtils.createParser(url));
			}
			if (featureServiceinfo != null) {
				layerInfo = LayerServiceInfo.fromJson(GeometryJsonUtils.createParser(featureServiceinfo), layerInfo);
			}
			initNative(autoRefresh);			
		} catch (Exception e) {
			loadState.set(-1);// -1 error
			Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer.", e);
			if (e instanceof EsriSecurityException) {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(((EsriSecurityException) e).getCode()));
			} else {
				changeStatus(OnStatusChangedListener.STATUS
						.fromInt(-1004));
			}//-1004::the layer is not initialized
		}
	}

	int addSelectedGraphic(Graphic g) {
		return (nativeHandle != 0 && g != null) ? nativeAddSelectedGraphic(
				nativeHandle,
				g.getGeometry() == null ? null : GeometryEngine
						.geometryToEsriShape(g.getGeometry()),
				GeometryJsonUtils.toNameValueArrayJson(g.getAttributes())) : -1;
	}


	// matches the renderer's field names to the case of the layer's fields
	private static final void bindRendererFields(Renderer renderer,
			Field[] fields) {
		if ((renderer == null) || (fields == null)) {
			return;
		}
		int i;
		int len;
		Field f;
		String fName;
		if (renderer instanceof UniqueValueRenderer) {
			UniqueValueRenderer uvr = (UniqueValueRenderer) renderer;
			for (i = 0, len = fields.length; i < len; i++) {
				if ((f = fields[i]) == null) {
					continue;
				}
				fName = f.getName();
				// else-if: each layer field fixes at most one of the three renderer fields.
				if (fName.equalsIgnoreCase(uvr.getField1())) {
					uvr.setField1(fName);
				} else if (fName.equalsIgnoreCase(uvr.getField2())) {
					uvr.setField2(fName);
				} else if (fName.equalsIgnoreCase(uvr.getField3())) {
					uvr.setField3(fName);
				}
			}
		} else if (renderer instanceof ClassBreaksRenderer) {
			ClassBreaksRenderer cbr = (ClassBreaksRenderer) renderer;
			for (i = 0, len = fields.length; i < len; i++) {
				if ((f = fields[i]) == null) {
					continue;
				}
				fName = f.getName();
				if (fName.equalsIgnoreCase(cbr.getField())) {
					cbr.setField(fName);
				}
			}
		}
	}

	/**
	 * Constructs ArcGISFeatureLayer from the given url with the given
	 * {@link MODE mode}.
	 * 
	 * @param url
	 *            Rest layer url
	 * @param mode
	 *            {@link MODE} the mode for how features are fetched.
	 */
	public ArcGISFeatureLayer(String url, MODE mode) {
		this(url, null, mode, true);
	}

	/**
	 * Constructs a {@link ArcGISFeatureLayer} from the given url, serviceinfo
	 * json and {@link MODE mode}.
	 * 
	 * @param url
	 *            Rest layer url
	 * @param lsijson
	 *            LayerServiceInfo JSON string
	 * @param mode
	 *            {@link MODE} the mode for how features are fetched.
	 */
	public ArcGISFeatureLayer(String url, String lsijson, MODE mode) {
		this(url, lsijson, mode, true);
	}


	void deliverObjectIds(final CallbackListener<int[]> callback, FeatureSet res) {
		Integer[] ids;
		int i;
		int[] results;
		// Missing or empty ids are delivered as null, not as an empty array.
		if (res != null && (ids = res.getObjectIds()) != null && ids.length > 0) {
			results = new int[ids.length];
			i = 0;
			for (Integer id : ids) {
				results[i++] = id;
			}
		} else {
			results = null;
		}
		callback.onCallback(results);
	}

	public ArcGISFeatureLayer(String url, String lsijson, MODE mode, boolean autoRefresh) {
		this(url, lsijson, mode, autoRefresh, null, false);
	}


	/**
	 * Constructs a {@link ArcGISFeatureLayer} from the given url, serviceinfo
	 * json and {@link MODE mode}.
	 * 
	 * @param url
	 *            Rest layer url
	 * @param lsijson
	 *            LayerServiceInfo JSON string
	 * @param mode
	 *            {@link MODE} the mode for how features are fetched.
	 * @param autoRefresh
	 *            whether to initialize the layer right away
	 */
	public ArcGISFeatureLayer(String url, String lsijson, MODE mode, boolean autoRefresh,
			UserCredentials credentials) {
		this(url, lsijson, mode, autoRefresh, credentials, false);
	}

	public ArcGISFeatureLayer(String url, String lsijson, MODE mode, boolean autoRefresh,
			UserCredentials credentials, boolean requireAuth) {
		this(url, lsijson, mode, autoRefresh, credentials, requireAuth, RenderingMode.STATIC);
	}

	public ArcGISFeatureLayer(String url, String lsijson, MODE mode, boolean autoRefresh,
			UserCredentials credentials, boolean requireAuth, RenderingMode rendering) {
		super(false);
		this.featureCollection = false;

		this.requireAuth = requireAuth;
		setUrl(url);
		options.mode = mode;
		super.renderingMode = rendering;
		this.credentials = credentials;

		try
		{
			// Parsed now but merged only in initLayer, after the service info has loaded.
			if (lsijson != null) {
				pendingServiceInfo = LayerServiceInfo.fromJson(GeometryJsonUtils.createParser(lsijson));
			}

			initNative(autoRefresh);			
		}catch (Exception e) {
			loadState.set(-1);// -1 error
			Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer.", e);
			if (e instanceof EsriSecurityException) {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(((EsriSecurityException) e).getCode()));
			} else {
				changeStatus(OnStatusChangedListener.STATUS
						.fromInt(-1004));
			}//-1004::the layer is not initialized
		}
	}

	// apply the layer's definition expression, out fields, spatial reference, time and offset
	Query applyQueryDefaults(Query query) {
		// Mutates the given query and returns it. The where clause becomes "(definition) AND (where)".
		// For example, the definition "MAG > 2.0" with the where "DEPTH < 10" gives "(MAG > 2.0) AND
		// (DEPTH < 10)". Blank parts are left out.
		StringBuilder sb = new StringBuilder();
		int count = 0;

		if ((definitionExpression != null)
				&& (definitionExpression.trim().length() > 0)) {
			sb.append(definitionExpression);
			++count;
		}
		String value;
		if (((value = query.getWhere()) != null) && (value.trim().length() > 0)) {
			if (count > 0) {
				sb.insert(0, '(').append(") AND (").append(value).append(')');
			} else {
				sb.append(value);
			}
			++count;
		}
		if (count > 0) {
			query.setWhere(sb.toString());
		}
		// The layer's out fields override the query's. Without layer out fields, "*" is used only
		// if the query set none.
		if ((options.outFields != null) && (options.outFields.length > 0)) {
			query.setOutFields(options.outFields);
		} else if (query.getOutFields() == null) {
			query.setOutFields(new String[]{"*"});
		}

		final SpatialReference sr = getSpatialReference();
		if (sr != null) {
			query.setOutSpatialReference(sr);
		}
		// The time interval is applied only to a time-aware layer that has one set.
		if (isTimeAware() && (timeInterval != null)) {
			query.setTimeExtent(timeInterval);
		}
		// A generalization offset is applied only when the layer is not editable and the offset is
		// positive.
		if (!editingSupported && options.maxAllowableOffset > 0) {
			query.setMaxAllowableOffset(options.maxAllowableOffset);
		}
		return query;
	}

	private long[] toLongIds(int[] ids) {
		// Null or empty input gives null.
		long[] longIds = (ids != null && ids.length > 0) ? new long[ids.length]
				: null;
		if (longIds != null) {
			for (int i = 0; i < ids.length; i++) {
				longIds[i] = ids[i];
			}
		}
		return longIds;
	}


	void applyEditResults(Graphic[] adds, Graphic[] deletes, Graphic[] updates,
			FeatureEditResult[][] results,
			CallbackListener<FeatureEditResult[][]> callback) {
		try {
			// Expects three arrays in the order adds, deletes, updates. results[k][i] belongs to
			// the i-th graphic of that kind. Failed entries are skipped.
			if ((results != null) && (results.length == 3)) {
				final String user = (getCredentials() == null) ? null
						: getCredentials().getUserName();
				final Long timestamp = new Long(System.currentTimeMillis());
				//add
				if ((adds != null) && (adds.length > 0)) {
					Map<String, Object> attributes;
					Graphic g;
					ArrayList<Graphic> addedGraphics = new ArrayList<Graphic>();
					// Writes the server's object id and global id, the current user and the device
					// time into the attributes of the added graphic.
					for (int i = 0; i < results[0].length; i++) {
						if (results[0][i].isSuccess()) {
							attributes = adds[i].getAttributes();
							if ((objectIdField != null)
									&& !objectIdField.equals("")) {
								attributes.put(objectIdField,
										(int) results[0][i].getObjectId());
							}
							if ((layerInfo.getGlobalIdField() != null)
									&& !layerInfo.getGlobalIdField().equals("")) {
								attributes.put(layerInfo.getGlobalIdField(),
										results[0][i].getGlobalId());
							}
							if (editFieldsInfo != null) {
								if (editFieldsInfo.getCreatorField() != null) {
									attributes.put(
											editFieldsInfo.getCreatorField(),
											user);
								}
								if (editFieldsInfo.getCreationDateField() != null) {
									attributes
									.put(editFieldsInfo
											.getCreationDateField(),
											timestamp);
								}
							}
							g = new Graphic(adds[i].getGeometry(), null,
									attributes);
							addedGraphics.add(g);
						}
					}
					addNewGraphics(addedGraphics.toArray(new Graphic[0])); //add new graphics
				}

				//delete
				if ((deletes != null) && (deletes.length > 0)) {
					ArrayList<Integer> oids = new ArrayList<Integer>();
					for (int i = 0; i < results[1].length; i++) {
						if (results[1][i].isSuccess()) {
							oids.add((int) results[1][i].getObjectId());
						}
					}
					// Deletes are matched by the object ids the server returned, not by the
					// graphics passed in.
					removeGraphicsByOids(oids);
				}
				//update
				if ((updates != null) && (updates.length > 0)) {
					Map<String, Object> attributes;
					Graphic g;
					ArrayList<Graphic> updatedGraphics = new ArrayList<Graphic>();
					for (int i = 0; i < results[2].length; i++) {
						if (results[2][i].isSuccess() && updates[i] != null) {
							attributes = updates[i].getAttributes();
							if (editFieldsInfo != null) {
								if (editFieldsInfo.getEditorField() != null) {
									attributes.put(
											editFieldsInfo.getEditorField(),
											user);
								}
								if (editFieldsInfo.getEditDateField() != null) {
									attributes.put(
											editFieldsInfo.getEditDateField(),
											timestamp);
								}
							}
							g = new Graphic(updates[i].getGeometry(), null,
									attributes);
							updatedGraphics.add(g);
						}
					}
					// Goes through replaceGraphicsByOid, so updated features that are not in the
					// layer, or are selected, are not redrawn.
					replaceGraphicsByOid(updatedGraphics.toArray(new Graphic[0]));
				}
			}
		} catch (Exception e) {
			Log.e("ArcGIS", "Failed when updating local features.",
					new IllegalArgumentException("The applyEdits failed.\n"
							+ e));
			// The client receives onError here and then onCallback from the task listener.
			callback.onError(e);
		}
	}


	/**
	 * initialize ArcGISFeatureLayer with a rest url and mode.
	 * 
	 * @param url
	 * @param mode
	 * @param credentials
	 */
	public ArcGISFeatureLayer(String url, MODE mode, UserCredentials credentials) {
		super(false);
		this.featureCollection = false;
		setUrl(url);
		options.mode = mode;
		super.renderingMode = RenderingMode.STATIC;
		this.setCredentials(credentials);

		// initialization runs on the service executor
		initNative(true);

	}

	void removeGraphicsByOids(List<Integer> oids) {
		if (oids.isEmpty()) {
			return;
		}
		Map<Integer, Integer> oidAndId = getGraphicIdByOidMap();
		for (Integer oid : oids) {
			Integer id = oidAndId.get(oid);
			if (id != null) {
				removeGraphic(id);
			}
		}
	}

	// helper method to grab an object id from a graphic instance.
	private long getObjectIdOf(Graphic g, String objectIdField) {
		long result = -1;

		Object obj = g.getAttributeValue(objectIdField);
		if (obj instanceof Integer) {
			result = ((Integer) obj).longValue();
		} else if (obj instanceof Long) {
			result = ((Long) obj).longValue();
		}
		return result;
	}

	// adds the object id field so each graphic can be matched to its feature
	void setOutFieldsWithObjectId(String[] outFields) {
		// Null or empty means all fields. Entries are trimmed. The object id field is appended
		// unless it is already listed or "*" is present, so every graphic can be matched to its
		// feature.
		if ((outFields == null) || (outFields.length < 1)) {
			options.outFields = null;
		} else {
			//trim and convert to Arraylist
			ArrayList<String> list = new ArrayList<String>();
			for (String element : outFields) {
				list.add(element.trim());
			}
			if ((objectIdField != null) && (objectIdField.length() > 0)
					&& !list.contains(objectIdField)
					&& !list.contains("*")) {
				list.add(objectIdField);
			}

			options.outFields = list.toArray(new String[0]);
		}
	}

	void addNewGraphics(Graphic[] selections) {
		if ((selections == null) || (selections.length == 0)) {
			return;
		}
		int[] selected = getSelectionIDs();
		if ((getNumberOfGraphics() > 0) && (getObjectIdField() != null)) {
			Map<Integer, Integer> oidAndId = getGraphicIdByOidMap();
			ArrayList<Graphic> newGraphics = new ArrayList<Graphic>();
			Integer oid;
			Integer graphicId;
			for (Graphic g : selections) {
				oid = (Integer) g.getAttributeValue(objectIdField);
				graphicId = (oid == null) ? null : oidAndId.get(oid);
				if ((oid != null)
						&& ((graphicId == null) || !containsId(selected, graphicId))) {
					if (graphicId != null) {
						removeGraphic(graphicId);
					}
					newGraphics.add(g);
				}
			}
			selections = newGraphics.toArray(new Graphic[0]);
		}
		addGraphics(selections);
	}

	private DynamicLayerQueryInput buildServiceQuery( Query q )
	{
		DynamicLayerQueryInput input = new DynamicLayerQueryInput();
		input.setWhere( q.getWhere() );
		input.setText( q.getText() );
		input.setGeometry( q.getGeometry() );
		input.setSpatialRelationship( q.getSpatialRelationship() );
		input.setInSpatialReference( q.getInSpatialReference() );
		input.setOutSpatialReference( q.getOutSpatialReference() );
		input.setReturnGeometry( q.isReturnGeometry() );
		input.setOutFields( q.getOutFields() );
		input.setObjectIds( q.getObjectIdsInLong() );
		input.setReturnIdsOnly( q.isReturnIdsOnly() );
		input.setMaxAllowableOffset( q.getMaxAllowableOffset() );
		if (isTimeAware())     
		{
			input.setTimeExtent(q.getTimeExtent());
		}	

		return input;
	}

	void applyLayerFields(FeatureSet fs) {
		if ((fs != null) && (fs.getFields() == null)
				&& ((layerInfo != null) && layerInfo.getFields() != null)) {
			fs.setFields(Arrays.asList(layerInfo.getFields()));
		}
	}


	/**
	 * local processing of querying for objectIds.
	 * 
	 * @param query
	 * @param callback
	 */
	void queryCachedIds(final Query query, final CallbackListener<int[]> callback) {
		query.isReturnIdsOnly();
		final long handle = nativeHandle;
		try {
			getServiceExecutor().submit(new Runnable() {

				@Override
				public void run() {
					try {

						if (isInitialized()) {
							if ((objectIdField != null)
									&& (objectIdField.length() > 0)) {
								new ArrayList<String>().add(objectIdField);
							}

							int[] ids = nativeQueryOIDs(handle, query
									.getObjectIds(), query.getGeometry() == null ? null : GeometryEngine
											.geometryToEsriShape(query.getGeometry()), getObjectIdField());

							callback.onCallback(ids);
						} else {
							callback.onError(new UnsupportedOperationException("Layer is not initialized."));
						}

					} catch (Exception ex) {
						Log.e("ArcGIS", "query Cached FeaturesID Failed.", ex);
						callback.onError(ex);
					}
				}
			});
		} catch (RejectedExecutionException re) {
		}
	}

	final long[] toNativeIds(Graphic[] graphics) {
		// A graphic whose object id attribute is not an Integer or Long is sent as -1. Null or
		// empty input gives null.
		long[] ids = (graphics != null && graphics.length > 0) ? new long[graphics.length]
				: null;
		if (ids != null) {
			//convert to native ids:
			for (int i = 0; i < graphics.length; i++) {
				ids[i] = getObjectIdOf(graphics[i], objectIdField);
			}
		}
		return ids;
	}


	// queries the features held by the layer in native code
	void queryCachedFeatures(final Query query, final CallbackListener<FeatureSet> callback) {
		final long handle = nativeHandle;
		try {
			getServiceExecutor().submit(new Runnable() {

				@Override
				public void run() {

					try {
						if (isInitialized()) {

							ArrayList<String> params = new ArrayList<String>();
							if (options.outFields != null) {
								for (String param : options.outFields) {
									if (param != null
											&& param.equals("*")) {
										break;
									} else {
										params.add(param);
									}
								}
							}
							int[] graphicIds = nativeQueryFeaturesGID(handle, query.getObjectIds(),
									query.getGeometry() == null ? null : GeometryEngine
											.geometryToEsriShape(query.getGeometry()), getObjectIdField());

							FeatureSet fs = null;
							// Graphics removed between the native query and this lookup are
							// skipped. No matches give a null feature set.
							if (graphicIds != null && graphicIds.length > 0) {
								ArrayList<Graphic> graphics = new ArrayList<Graphic>();
								Graphic g;
								for (int graphicId : graphicIds) {
									if ((g = getGraphic(graphicId)) != null) {
										graphics.add(g);
									}
								}
								if (!graphics.isEmpty()) {
									fs = new FeatureSet();
									fs.setSpatialReference(getSpatialReference());
									fs.setGraphics(graphics
											.toArray(new Graphic[0]));
								}
							}
							callback.onCallback(fs);
						} else {
							callback.onError(new UnsupportedOperationException("Layer is not initialized."));
						}

					} catch (Exception ex) {
						Log.e("ArcGIS", "query Cached Features Failed.", ex);
						callback.onError(ex);
					}
				}
			});
		} catch (RejectedExecutionException re) {
		}
	}

	// used by callers of our api to determine if local query
	// processing should take place.

	private boolean canQueryLocally(Query query) {
		// Without a native layer, nothing can be queried locally. A feature collection holds all
		// its features in the layer, so it is always queried locally.
		if (nativeHandle == 0) {
			return false;
		}

		if (this.featureCollection) {
			return true;
		}

		if (query == null) {
			return false;
		}

		if (query.getTimeExtent() != null) {
			return false;
		}

		// Any where clause sends the query to the service. Because callers run applyQueryDefaults
		// first, a layer with a definition expression always queries remotely.
		boolean hasWhere = false;
		boolean allOutFields = false;
		boolean reProject = false;
		boolean reProjInFilter = false;

		String value;
		if (((value = query.getWhere()) != null) && (value.length() > 0)) {
			hasWhere = true;
		}
		// Local graphics answer only for all fields: outFields must be null or exactly {"*"}.
		if ((options.outFields != null)
				&& ((options.outFields.length != 1) || (!"*"
						.equals(options.outFields[0])))) {

			allOutFields = false;
		} else {
			allOutFields = true;
		}

		if ((query.getOutSpatialReference() != null)
				&& (query.getInSpatialReference() != null)
				&& !query.getOutSpatialReference().equals(
						query.getInSpatialReference())) {
			reProject = true;
		}

		// Any reprojection between the in, out and map spatial references forces a service query.
		if ((query.getInSpatialReference() != null &&
				!GeometryJsonUtils.isSameSpatialReference(query.getInSpatialReference(), getSpatialReference())) || reProject) {
			reProjInFilter = true;
		}

		if (reProjInFilter || !allOutFields || hasWhere) {
			return false;
		}

		switch (options.mode) {
		case SNAPSHOT:
			// SNAPSHOT answers locally only after its snapshot has loaded.
			if (!isInitialized() || !refreshStrategy.loading.get()) {
				return false;
			}
			if (SpatialRelationship.INTERSECTS == query.getSpatialRelationship()
					&& query.getGeometry() != null) {
				boolean envelopeQuery = query.getGeometry() instanceof Envelope;
			}
			return true;
		case ONDEMAND:
			// ONDEMAND answers locally only for an intersects query with an envelope that lies
			// inside the visible extent, because only that area is known to be loaded. SELECTION
			// mode always queries the service.
			if (isInitialized() && refreshStrategy.loading.get() && !hasWhere
					&& SpatialRelationship.INTERSECTS == query.getSpatialRelationship()
					&& query.getGeometry() != null && query.getGeometry() instanceof Envelope) {
				// the queried envelope must lie inside the visible extent
				Envelope extent = (Envelope) query.getGeometry();
				Envelope lastExtent = getExtentEnvelope();
				if (lastExtent != null && !lastExtent.isEmpty()
						&& lastExtent.getXMax() >= extent.getXMax()
						&& lastExtent.getYMax() >= extent.getYMax()
						&& lastExtent.getXMin() <= extent.getXMin()
						&& lastExtent.getYMin() <= extent.getYMin()) {
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}
}
