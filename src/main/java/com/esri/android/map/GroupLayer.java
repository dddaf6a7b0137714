package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * GroupLayer is a container that stores a list of layers and provide common
 * operations to deal with those layers as a whole, such as name and
 * opacity. Because it extends Layer, GroupLayer can be
 * nested inside another GroupLayer, too.
 * 
 */
public class GroupLayer extends Layer {

	/**
	 * Java peers of the native children, kept in the same order as the native group so an index
	 * means the same layer on both sides. The list is synchronized, but iterating it and
	 * check-then-add steps still need the list lock held.
	 */
	final List<Layer> childLayers = Collections.synchronizedList(new ArrayList<Layer>());

	/**
	 * -1 means the native callback has not been created yet; the getter creates it on first use.
	 */
	private long addGraphicsLayerRequestCallbackHandle = -1;
	
	public GroupLayer() {
		this(true);
	}
	
	public GroupLayer(boolean bAsyncCreate) {
		if (bAsyncCreate) {
			try {
				// initLayer runs on the service executor, so the constructor does not wait for the
				// native callback. If the executor rejects the task, the handle stays -1 until the
				// getter creates it.
				getServiceExecutor().submit(new Runnable() {
					public void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * collect layers that can match pre-defined layer name, including those
	 * inside nested group layers
	 * 
	 * @param layers
	 *            the list receiving the matching layers
	 * @param layerName
	 *            the layer name to match
	 */
	private void collectLayersByName(List<Layer> layers, String layerName) {
		synchronized (childLayers) {
			for (Layer layer : childLayers) {
				if (layer.getName() != null && layer.getName().equals(layerName))
					layers.add(layer);
				if (layer instanceof GroupLayer) {
					GroupLayer grouplayer = (GroupLayer) layer;
					grouplayer.collectLayersByName(layers, layerName);
				}
			}
		}
	}

	/**
	 * recycle all the children layers and clear the layer list
	 */
	private void createMainHandler() {
		try {
			// A synchronized list's iterator is not itself synchronized, so the loop holds the
			// lock.
			synchronized (childLayers) {
				for (Layer layer : childLayers)
					layer.recycle();
			}
		} finally {
			// NOTE: Even if part of the layers deregister unpredictably, we
			// should not
			// retain any layer in order to tear down the data structure totally
			// on the level of java peer.
			childLayers.clear();
		}
	}

	/**
	 * Add a layer to the end of the group.
	 * 
	 * @param layer
	 *            the layer to add
	 * @return the index returned by the native group layer, or -1 if the
	 *         group or the layer is not valid
	 */
	public int addLayer(Layer layer) {
		int index = -1;
		if (nativeHandle != 0 && layer != null) {
			synchronized (childLayers) {
				// The duplicate check runs under the same lock as the add, so two threads cannot
				// both pass it with the same layer. Nested groups are searched too.
				if (containsLayer(this, layer)) {
					throw new IllegalArgumentException("The layer oject is null, "
							+ "or index is out of range, or the layer has been existed.");
				}
				// The native add comes before the Java add so both lists grow in the same order.
				index = nativeAddLayer(nativeHandle, layer.getID());
				childLayers.add(layer);
				isLegendShownInHierarchy(layer);
			}
		}
		return index;
	}

	/**
	 * add one or more layers into the holder and keep the draw order.
	 * The identical ones or layer handles are forbidden.
	 * 
	 * @param layers
	 */
	public void addLayers(Layer[] layers) {
		if (nativeHandle != 0) {
			if (layers == null || layers.length <= 0)
				return;
			synchronized (childLayers) {
				for (Layer layer : layers) {
					// A null or duplicate entry throws only when it is reached. Layers earlier in
					// the array stay added.
					if (layer == null || nativeHandle == 0
							|| containsLayer(this, layer)) {
						throw new IllegalArgumentException("The layer oject "
								+ "is null,or index is out of range,"
								+ " or the layer has been existed.");
					}

					nativeAddLayer(nativeHandle, layer.getID());
					childLayers.add(layer);
					isLegendShownInHierarchy(layer);
				}
			}
		}
	}

	/**
	 * return the number of children layers in the layer list
	 * 
	 * @return the number of children layers
	 */
	public int count() {
		// The count comes from the native group, not from childLayers. It is 0 when no native
		// group exists.
		return nativeHandle != 0 ? nativeLayerCount(nativeHandle) : 0;
	}

	/**
	 * create the native group layer
	 */
	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	@Override
	protected void finalize() {
		createMainHandler();
		super.finalize();
	}

	public synchronized long getAddGraphicsLayerRequestCallbackHandle() {
		if (addGraphicsLayerRequestCallbackHandle == -1)
			addGraphicsLayerRequestCallbackHandle = nativeCreateAddGraphicLayerRequestCallback();
		return addGraphicsLayerRequestCallbackHandle;
	}
	
	@Override
	public SpatialReference getDefaultSpatialReference() {
		// The first child's spatial reference is used only once that child is initialized.
		if (super.getDefaultSpatialReference() != null)
			return super.getDefaultSpatialReference();
		else if (childLayers.size() > 0 && childLayers.get(0).isInitialized())
			return childLayers.get(0).getDefaultSpatialReference();
		return null;
	}

	/**
	 * obtain the full extent of the content (i.e. combination of the extents of
	 * all the children), return null while no valid content or extent exists
	 * 
	 * @return the full extent, or null
	 */
	@Override
	public Envelope getFullExtent() {
		if (nativeHandle != 0) {
			double[] wrapped = nativeGetGroupLayerFullExtent(nativeHandle);
			// Anything other than exactly four values gives null. The four values go to the
			// Envelope constructor in the order it takes them.
			if (wrapped != null && wrapped.length == 4)
				return new Envelope(wrapped[0], wrapped[1], wrapped[2], wrapped[3]);
		}
		return null;
	}

	/**
	 * find the layer in the current key value
	 * 
	 * @param key
	 *            index
	 * @return Layer at the specified key value
	 */
	public Layer getLayer(int key) {
		synchronized (childLayers) {
			// Only the upper bound is checked; a negative key makes get throw.
			return key < childLayers.size() ? childLayers.get(key) : null;
		}
	}

	/**
	 * Get layer object by layer id. In case if there are many layers with same
	 * id, the first layer found will be returned.
	 * 
	 * @param layerID
	 *            the id of the layer to find.
	 * @return the layer found or null if the layer is not found.
	 */
	public Layer getLayerByID(long layerID) {
		Layer matchedLayer = null;		
		// Depth first: each child is compared before its own children are searched, so the first
		// match in child order wins.
		synchronized (childLayers) {
			for (Layer layer : childLayers) {
				if (layer.getID() == layerID) {
					matchedLayer = layer;
					break;
				} else if (layer instanceof GroupLayer) {
					GroupLayer subGroupLayer = (GroupLayer) layer;
					matchedLayer = subGroupLayer.getLayerByID(layerID);
					if (matchedLayer != null) {
						break;
					}
				}
			}
		}
		return matchedLayer;
	}
	
	/**
	 * List of items in the list. It will retrieve all the child layers in the
	 * list
	 * 
	 * @return a collection of layers
	 */
	public Layer[] getLayers() {
		synchronized (childLayers) {
			// Returns a copy; changing the array does not change the group.
			return childLayers.toArray(new Layer[0]);
		}
	}

	/**
	 * get layer(s) matching pre-defined layer name including grouping layers
	 * 
	 * @param layerName
	 * @return the matching layers, or an empty array
	 */
	public Layer[] getLayers(String layerName) {
		// A null or empty name gives an empty array, never null.
		if (nativeHandle != 0 && layerName != null && layerName.length() > 0) {
			List<Layer> layers = new ArrayList<Layer>();
			collectLayersByName(layers, layerName);
			return layers.toArray(new Layer[0]);
		} else
			return new Layer[0];
	}

	protected void graphicsLayerAddRequest(String strCallbackInfoOrID, int type) {
		GraphicsLayer glayer = new GraphicsLayer();
		glayer.setName(strCallbackInfoOrID);
		// type is used as the insert position; a position at or past the end appends.
		if (type >= childLayers.size())
			addLayer(glayer);
		else
			addLayer(glayer, type);
	}

	/**
	 * query the existence of one of the children layer in the group using layer
	 * name to find, return false if no layer found
	 * 
	 * @param layerName
	 * @return true if the layer exists
	 */
	public boolean hasLayer(String layerName) {
		boolean existed = false;
		if (nativeHandle != 0 && layerName != null) {
			synchronized (childLayers) {
				for (Layer layer : childLayers) {
					// Matching ignores case here, unlike getLayers(String). The first matching
					// child decides, and the native query gives the answer.
					if (layer.getName() != null && layer.getName().equalsIgnoreCase(layerName))
						return nativeQueryLayerByName(nativeHandle,layer.nativeHandle, layerName);
				}
			}
		}
		return existed;
	}

	/**
	 * query the existence of one of the children layer of the group using layer
	 * index, return false, if no layer found
	 * 
	 * @param layerIndex
	 * @return true if the layer exists
	 */
	public boolean hasLayer(int layerIndex) {
		boolean existed = false;
		if (nativeHandle != 0) {
			if (childLayers.size() > 0 && layerIndex < childLayers.size()) {
				synchronized (childLayers) {
					Layer layer = childLayers.get(layerIndex);
					if (layer != null) {
						return nativeQueryLayerByIndex(nativeHandle,layer.nativeHandle, layerIndex);
					}
				}
			}
		}
		return existed;
	}

	@Override
	protected synchronized void initLayer() {
		if (addGraphicsLayerRequestCallbackHandle == -1)
			addGraphicsLayerRequestCallbackHandle = nativeCreateAddGraphicLayerRequestCallback();
	}
	
	@Override
	public boolean isInitialized() {
		// The group's initialized state follows its first child only. An empty group reports
		// false.
		if (this.childLayers.size() > 0) {
			Layer layer = getLayer(0);
			return layer.isInitialized();
		}
		
		return false;
	}

	@Override
	public void recycle() {
		createMainHandler();
		super.recycle();
	}

	/**
	 * Remove all layers.
	 * 
	 */
	public void removeAll() {
		if (nativeHandle != 0) {
			synchronized (childLayers) {
				nativeClear(nativeHandle);
				childLayers.clear();
			}
		}
	}

	/**
	 * Remove layer at specific index. Nothing is removed if the index is
	 * not less than the number of layers.
	 * 
	 * @param index
	 */
	public void removeLayer(int index) {
		if (nativeHandle != 0) {
			if (childLayers.size() <= 0 || index >= childLayers.size())
				return;
			synchronized (childLayers) {
				Layer layer = childLayers.get(index);
				if (null != layer) {
					// The native removal by index comes before the Java removal so the index still
					// points at the same layer on both sides.
					nativeRemoveLayer(nativeHandle, index);
					childLayers.remove(index);
					//when remove a layer, reset its statusHandler
					layer.statusHandler = null;
					layer.mapSurface = null;
					layer.parent = null;
				}
			}
		}
	}

	/**
	 * remove layers from the group having the pre-defined layer
	 * name, with emphasis on the name property of each layer; nested
	 * group layers are searched as well
	 * 
	 * @param layerName
	 */
	public void removeLayers(String layerName) {
		if (nativeHandle != 0 && childLayers.size() > 0 && layerName != null && layerName.length() > 0) {
			synchronized (childLayers) {
				removeNamedLayers(this, layerName);
			}
		}
	}

	@Override
	protected void setDefaultSpatialReference(SpatialReference spatialRef) {
		super.setDefaultSpatialReference(spatialRef);
	}

	/**
	 * Set Opacity for this layer
	 * 
	 * @param opacity
	 */
	@Override
	public void setOpacity(float opacity) {
		if (nativeHandle != 0) {
			nativeSetOpacity(nativeHandle, opacity);
			// The stored opacity changes only when the native layer was updated.
			this.opacity = opacity;
		}
	}

	/**
	 * Set the main handler and map surface if they disappear for newly added
	 * layers
	 * 
	 * @param layer
	 */
	private void isLegendShownInHierarchy(Layer layer) {
		if (this.statusHandler != null && this.mapSurface != null) {
			// Layers that already have a handler or surface keep them. Nested groups get this
			// group's handler and surface as well.
			if (layer.statusHandler == null && layer.mapSurface == null) {
				// the layer does not be added to Map
				layer.statusHandler = this.statusHandler;
				layer.mapSurface = this.mapSurface;
				if (layer instanceof GroupLayer) {
					GroupLayer gLayer = (GroupLayer) layer;
					if (gLayer.getLayers() != null
							&& gLayer.getLayers().length > 0) {
						Layer[] subLayers = gLayer.getLayers();
						for (Layer subLayer : subLayers) {
							gLayer.isLegendShownInHierarchy(subLayer);
						}
					}
				}
				if (layer instanceof TiledLayer) {
					// Render resolution can only be set once a map surface is known, since it
					// depends on the map's dpi.
					applyRenderResolution(layer, TiledLayer.maxRenderDpi);
				} else if (layer instanceof DynamicLayer) {
					applyRenderResolution(layer,
							DynamicLayer.maxRenderPixelsPerInch);
				}
			}
		}
		// set its parent to this GroupLayer.
		layer.parent = this;
	}

	/**
	 * Insert the layer into layer list in Map and set up the
	 * main handler and map surface if are missing from the inserted
	 * layer.
	 * 
	 * @param layer
	 *            layer object
	 * @param index
	 *            the position in the layer list to place the layer
	 * @return true valid operation; return false, invalid index or other
	 *         failures
	 */
	public boolean addLayer(Layer layer, int index) {
		if (nativeHandle != 0 && layer != null) {
			synchronized (childLayers) {
				if (containsLayer(this, layer)) {
					throw new IllegalArgumentException("The layer oject is null,"
							+"or index is out of range, or the layer has been existed.");
				}
				if (nativeInsertLayer(nativeHandle, layer.nativeHandle, index)) {
					// The native insert has already succeeded. An index past the Java list's end
					// appends, so add(index, layer) cannot throw.
					if (index <= childLayers.size()) {
						childLayers.add(index, layer);
					} else {
						childLayers.add(layer);
					}
					isLegendShownInHierarchy(layer);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * apply render resolution to layers respectively due to their 
	 * different requirements, never exceeding the map's dpi.
	 * @param layer
	 * @param renderResolution
	 */
	private void applyRenderResolution(Layer layer, float renderResolution) {
		// The layer gets the lower of the map dpi and the cap, or the map dpi when it renders at
		// native resolution. Example: map 320 with cap 96 gives 96; map 72 with cap 96 gives 72.
		float mapdpi = mapSurface.getDpi();
		if (layer.isRenderNativeResolution()) {
			layer.setRenderPixelsPerInch(mapdpi);
		} else if (mapdpi >= renderResolution) {
			layer.setRenderPixelsPerInch(renderResolution);
		} else {
			layer.setRenderPixelsPerInch(mapdpi);
		}
	}

	/**
	 * determine if the specified layer is contained in grouplayer
	 * 
	 * @param group
	 *            The grouplayer target
	 * @param layer
	 *            The layer passed in to check if it is in the group
	 * @return true, layer object is in the group; return false, the layer does
	 *         not locate in the group
	 */
	private boolean containsLayer(GroupLayer group, Layer layer) {
		for (int i = 0; i < group.count(); i++) {
			Layer subLayer = group.getLayer(i);
			// Identity is the native handle, not the Java reference. A match at any depth counts
			// as contained.
			if (subLayer.nativeHandle == layer.nativeHandle) {
				return true;
			} else if (subLayer instanceof GroupLayer) {
				GroupLayer subgroup = (GroupLayer) subLayer;
				if (containsLayer(subgroup, layer)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * remove all the layers having the same layer name in the whole group
	 * hierarchy.
	 * 
	 * @param group
	 * @param layerName
	 */
	private void removeNamedLayers(GroupLayer group, String layerName) {
		Iterator<Layer> iter = group.childLayers.iterator();
		while (iter.hasNext()) {
			Layer layer = iter.next();
			if (layer.getName() != null && layer.getName().equalsIgnoreCase(layerName)) {
				int nToRemove = group.childLayers.indexOf(layer);
				if (nToRemove >= 0) {
					nativeRemoveLayer(group.nativeHandle, nToRemove);
					// Removing through the iterator keeps the loop going without a
					// ConcurrentModificationException.
					iter.remove();
					//if a layer is removed, its statusHandler and mapSurface
					//should be cleared
					layer.statusHandler = null;
					layer.mapSurface = null;
					layer.parent = null;
				}
			}
			if (layer instanceof GroupLayer) {
				removeNamedLayers((GroupLayer) layer, layerName);
			}
		}
	}

	private void applyOpacity(GroupLayer group, float opacity) {
		for (int i = 0; i < group.count(); i++) {
			Layer layer = group.getLayer(i);
			layer.setOpacity(layer.getOpacity() * opacity);
			if (layer instanceof GroupLayer) {
				GroupLayer subgroup = (GroupLayer) layer;
				applyOpacity(subgroup, opacity);
			}
		}
	}

	native int nativeAddLayer(long groupLayerPtr, long nLayerID);

	native boolean nativeCheckSpatialReference(long groupLayerPtr, int wkid,
			String wkt);

	native void nativeClear(long groupLayerPtr);

	native long nativeCreateAddGraphicLayerRequestCallback();

	native long nativeCreateLayer();

	native double[] nativeGetGroupLayerFullExtent(long groupLayerPtr);

	native long nativeGetLayerByIndex(long groupLayerPtr, int nIndex);

	native long nativeGetLayerByName(long groupLayerPtr, String layerName);

	native boolean nativeInsertLayer(long groupLayerPtr, long nLayerID,
			int nIndex);

	native int nativeLayerCount(long groupLayerPtr);

	native boolean nativeQueryLayerByIndex(long groupLayerPtr, long nLayerID,
			int nIndex);

	native boolean nativeQueryLayerByName(long groupLayerPtr, long nLayerID,
			String strName);

	native void nativeRemoveLayer(long groupLayerPtr, int layerIndex);
}
