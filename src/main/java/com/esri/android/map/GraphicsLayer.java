package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.FeatureUtil;
import com.esri.core.map.Graphic;
import com.esri.core.map.GraphicsUtil;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * A layer that contains graphic objects.
 * 
 * GraphicsLayer supports selection of Graphic objects.
 */
public class GraphicsLayer extends Layer {
    /**
     * The attribute key under which getGraphic stores the graphic's uid.
     */
    private static final String UNIQUE_ID_KEY = "internalGraphicUniqueID";

    /**
     * Possible values for Marker Rotation Mode. Used in
     * GraphicsLayer(MarkerRotationMode) constructor.
     */
    public static enum MarkerRotationMode {
        /**
         * The symbols are rotated around it's origin.
         */
        AROUND_MARKER_ORIGIN,
        /**
         * The symbols are rotated around it's visual center.
         */
        AROUND_MARKER_CENTER;
    }

    /**
     * Possible values for Rendering Mode. Used in
     * GraphicsLayer(RenderingMode) constructor.
     */
    public static enum RenderingMode {
        /**
         * The ordinals of these constants, and of MarkerRotationMode, are what create() passes to
         * nativeCreateLayer. Reordering or inserting constants changes the values the native layer
         * receives.
         */
        STATIC,
        DYNAMIC;
    }

    /**
     * Set only through setRenderer. While it is null, getRenderer reads the renderer from the
     * native layer.
     */
    private Renderer renderer;
    protected RenderingMode renderingMode = RenderingMode.DYNAMIC;
    /**
     * The draw order range only ever widens, and removing graphics never narrows it. Both ends
     * start at 0, so the range always includes 0. bringToFront and sendToBack read these bounds.
     */
    private int minDrawOrder = 0;
    private int maxDrawOrder = 0;
    private MarkerRotationMode rotationMode = MarkerRotationMode.AROUND_MARKER_CENTER;

    /**
     * Constructor for internal use.
     */
    protected GraphicsLayer(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * Constructor for internal use. The layer is initialized only if
     * <code>initialize</code> is <code>true</code>.
     */
    protected GraphicsLayer(boolean initialize) {
        // initLayer creates the peer only while nativeHandle is 0. When initialize is false, that
        // step is left to the caller.
        super(false);
        if (initialize) {
            initLayer();
        }
    }

    /**
     * Instantiates a GraphicsLayer with the dynamic rendering mode.
     */
    public GraphicsLayer() {
        this(GraphicsLayer.RenderingMode.DYNAMIC);
    }

    /**
     * Instantiates a GraphicsLayer with the specified spatial reference and
     * full extent.
     * 
     * @param spatialReference
     *            sets the spatial reference of the GraphicsLayer.
     * @param fullExtent
     *            sets the full extent of the GraphicsLayer.
     * 
     */
    public GraphicsLayer(SpatialReference spatialReference, Envelope fullExtent) {
        this(spatialReference, fullExtent, GraphicsLayer.RenderingMode.DYNAMIC);
    }

    /**
     * Instantiates a GraphicsLayer with the specified spatial reference, full
     * extent and rendering mode.
     */
    public GraphicsLayer(SpatialReference spatialReference, Envelope fullExtent,
            RenderingMode renderingMode) {
        super(false);
        // initLayer reads the spatial reference and full extent and sends them to
        // nativeInitialize, so both must be set before initLayer runs.
        setDefaultSpatialReference(spatialReference);
        setFullExtent(fullExtent);
        this.renderingMode = renderingMode;
        this.rotationMode = MarkerRotationMode.AROUND_MARKER_CENTER;
        initLayer();
    }

    /**
     * Instantiates a GraphicsLayer with the specified rendering mode.
     * 
     * @param renderingMode
     *            the rendering mode of the layer.
     * @see com.esri.android.map.GraphicsLayer.RenderingMode
     */
    public GraphicsLayer(RenderingMode renderingMode) {
        super(false);
        // Assigned before initLayer because create() reads it.
        this.renderingMode = renderingMode;
        this.rotationMode = MarkerRotationMode.AROUND_MARKER_CENTER;
        initLayer();
    }

    /**
     * Instantiates a GraphicsLayer with the dynamic rendering mode and the
     * specified marker rotation mode.
     * 
     * @param rotationMode
     *            the marker rotation mode of the layer.
     * @see com.esri.android.map.GraphicsLayer.MarkerRotationMode
     */
    public GraphicsLayer(MarkerRotationMode rotationMode) {
        super(false);
        this.renderingMode = RenderingMode.DYNAMIC;
        this.rotationMode = rotationMode;
        initLayer();
    }

    /**
     * Widens the range to include drawOrder. Starting from [0, 0], a value of 5 gives [0, 5], and
     * then -3 gives [-3, 5].
     */
    private void extendDrawOrderRange(int drawOrder) {
        if (drawOrder < minDrawOrder) {
            minDrawOrder = drawOrder;
        }
        if (drawOrder > maxDrawOrder) {
            maxDrawOrder = drawOrder;
        }
    }

    /**
     * Moves the specified Graphic object in the graphics layer using the
     * specified point.
     * 
     * @param uid
     *            unique identification number of the Graphic.
     * @param offsetPoint
     *            the Point used to move the Graphic.
     */
    void moveGraphic(int uid, Point offsetPoint) {
        // A null or empty offset is ignored. Its x and y are passed through as-is.
        if (nativeHandle != 0 && offsetPoint != null
                && !offsetPoint.isEmpty()) {
            nativeMoveGraphic(nativeHandle, uid, offsetPoint.getX(),
                    offsetPoint.getY());
        }
    }

    /**
     * Adds a new Graphic object to the graphics layer.
     * 
     * @param graphic
     *            the Graphic to add to the graphics layer.
     * @return the unique identification number of the added Graphic.
     */
    public int addGraphic(Graphic graphic) {

        // Returns -1 when there is no handle or the graphic is null. A null symbol or geometry is
        // passed to native as null.
        if (nativeHandle != 0 && graphic != null) {
            Symbol symbol = graphic.getSymbol();
            Geometry geometry = graphic.getGeometry();
            try {
                String symbolJSON = symbol == null ? null : symbol.toJson();
                // The info template is always sent as null.
                String infoTemplateString = null;
                byte[] shape = geometry == null ? null : GeometryEngine
                        .geometryToEsriShape(geometry);
                String attributesString = GeometryJsonUtils.toNameValueArrayJson(graphic.getAttributes());
                final int pid =nativeAddGraphic(nativeHandle, symbolJSON, shape,
                        infoTemplateString, attributesString,
                        graphic.getDrawOrder());
                // The range is widened only after the native add returns, so a failed add leaves
                // it unchanged.
                extendDrawOrderRange(graphic.getDrawOrder());
                return pid;
                
            } catch (Exception e) {
                // Any failure in serializing or in the native add is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        return -1;
    }

    /**
     * Add an array of Graphic objects.
     * 
     * @param graphics the array of graphics to be added
     * @return the array of unique identification numbers of the added graphics
     * @see Graphic
     */
    public int[] addGraphics(Graphic[] graphics) {
        if (nativeHandle != 0 && graphics != null && graphics.length > 0) {
        	
        	// The four arrays are filled by pos, not by the index in graphics. Null entries are
        	// skipped, so data is packed at the front and the trailing slots stay null or 0. For
        	// example, [g0, null, g2] fills slots 0 and 1, and slot 2 keeps a null symbol and draw
        	// order 0. infoBB is never filled, so every entry is null.
        	ByteBuffer[] symsBB = new ByteBuffer[graphics.length];
        	byte[][] geoms = new byte[graphics.length][];
        	ByteBuffer[] infoBB = new ByteBuffer[graphics.length];
        	ByteBuffer[] attrsBB = new ByteBuffer[graphics.length];
        	int drawOrders[] = new int[graphics.length];
        	
        	//Save init mn and max drawOrder in order to recover in case error occurs.
        	int initMinOrder = minDrawOrder;
        	int initMaxOrder = maxDrawOrder;
        	
        	try {
        		int pos = 0;
		    	for (Graphic g : graphics) {
		    		if (g != null) {
		    			String sym = null;
		    			Symbol sb = g.getSymbol();
		    			if (sb != null) {
		    				sym = sb.toJson();
		    			}
		    			if (sym != null) {
		    				byte[] symBytes = sym.getBytes();
		    				// Each string goes into a direct buffer one byte longer than its
		    				// bytes, and the extra byte is a trailing 0. The native side receives
		    				// NUL-terminated text. getBytes uses the platform default charset.
		    				ByteBuffer symBB = ByteBuffer.allocateDirect(symBytes.length + 1);
		    				symBB.order(ByteOrder.nativeOrder());
		    				symBB.put(symBytes);
		    				symBB.put((byte) 0);
		    				symsBB[pos] = symBB;
		    			} else {
		    				symsBB[pos] = null;
		    			}
		    			Geometry geom = g.getGeometry();
		    			if (geom != null) {
		    				geoms[pos] = GeometryEngine.geometryToEsriShape(geom);
		    			} else {
		    				geoms[pos] = null;
		    			}
		    			
		    			//Then the attributes and the draw order
		    			Map<String, Object> attrs = g.getAttributes();
		    			String attrStr;
		    			// Null or empty attributes give a null buffer instead of serialized JSON,
		    			// unlike addGraphic, which always serializes.
		    			if (attrs != null && !attrs.isEmpty()
		    					&& (attrStr = GeometryJsonUtils.toNameValueArrayJson(g.getAttributes())) != null) {
		    				byte[] attrsBytes = attrStr.getBytes();
		    				ByteBuffer attrBB = ByteBuffer
                                	.allocateDirect(attrsBytes.length + 1);
		    				attrBB.order(ByteOrder.nativeOrder());
		    				attrBB.put(attrsBytes);
		    				attrBB.put((byte) 0);
		    				attrsBB[pos] = attrBB;
                        } else {
                        	attrsBB[pos] = null;
                        }
		    			drawOrders[pos] = g.getDrawOrder();
		    			
		    			//Extend the draw order range
		    			if (drawOrders[pos] < minDrawOrder) {
		    				minDrawOrder = drawOrders[pos];
		    			}
		    			if (drawOrders[pos] > maxDrawOrder) {
		    				maxDrawOrder = drawOrders[pos];
		    			}
		    			pos++;
		    		}
		    	}
        		
                return nativeAddGraphics(nativeHandle, symsBB, geoms, infoBB, attrsBB, drawOrders);
                
            } catch (Exception e) {
            	// If serializing or the native add fails, the range goes back to its values from
            	// before the call and the exception is rethrown unchecked.
            	Log.e("ArcGIS", "Failed to add graphics.", e);
            	//Recover the min and max draw orders from before the failure.
            	maxDrawOrder = initMaxOrder;
        		minDrawOrder = initMinOrder;
                throw new RuntimeException(e);
            }
        }
        // Returns an empty array, not null, when there is no handle or the input is null or empty.
        return new int[0];
    }

    /**
     * Brings the specified Graphic object to the front of all of the graphics
     * in the GraphicsLayer.
     * 
     * @param uid
     *            unique identification number of the Graphic
     */
    public void bringToFront(int uid) {
        // Puts the graphic one above the highest draw order seen, stopping at Integer.MAX_VALUE so
        // the value cannot wrap to MIN_VALUE. For example, a max of 7 gives 8. Because
        // updateGraphic widens the range, repeated calls keep climbing until they saturate.
        int newDrawOrder = maxDrawOrder;
        if (newDrawOrder != Integer.MAX_VALUE) {
            newDrawOrder++;
        }
        // Goes through updateGraphic(int, int), which widens the range to the new value.
        updateGraphic(uid, newDrawOrder);
    }

    /**
     * Remove all the Graphic objects from the selection.
     */
    public void clearSelection() {
        if (nativeHandle != 0)
            nativeRemoveAllSelection(nativeHandle);
    }

    @Override
    protected long create() {
        // Reads renderingMode and rotationMode, so constructors must assign both before calling
        // initLayer.
        return nativeCreateLayer(this.renderingMode.ordinal(),
                this.rotationMode.ordinal());
    }

    /**
     * Builds the pop-up information for a Graphic object contained in the
     * Graphic.
     * 
     * @param graphic
     *            the Graphic object for which the pop-up will be built.
     * @return PopupInfo the pop-up associated with the Graphic.
     */
    public PopupInfo createPopupInfo(Graphic graphic) {
        // The pop-up takes its title and scale limits from this layer.
        PopupInfo popupInfo = new PopupInfo(graphic);
        popupInfo.setTitle(getTitle());
        popupInfo.setMaxScale(getMaxScale());
        popupInfo.setMinScale(getMinScale());
        return popupInfo;
    }

    /**
     * Gets the draw order of the specified Graphic object in the GraphicsLayer.
     * 
     * @param uid
     *            the unique identification number of the Graphic.
     * @return the draw order of the Graphic, or the lowest draw order if the
     *         layer has no native handle.
     */
    public int getDrawOrder(int uid) {
        if (nativeHandle != 0) {
            return nativeGetDrawOrder(nativeHandle, uid);
        }

        // With no handle, the lowest draw order seen is returned instead of a native value.
        return minDrawOrder;
    }

    /**
     * Returns the Graphic indicated by the specified uid, or <code>null</code>
     * if not found.
     * 
     * @param uid
     *            the unique id of the Graphic object to return.
     * @return the Graphic indicated by the specified uid.
     */
    public Graphic getGraphic(int uid) {

        // A null shape means the uid has no graphic, and the method returns null.
        byte[] shape = nativeGetGeometry(nativeHandle, uid);
        if (shape == null) {
            Log.w("ArcGIS",
                    "The UID provided does not map to an existing Graphic.");
            return null;
        }
        // With type UNKNOWN, the shape bytes decide which geometry type is built.
        Geometry geom = GeometryEngine.geometryFromEsriShape(shape,
                Geometry.Type.Unknown);

        String symStr = nativeGetSymbol(nativeHandle, uid);
        JsonParser symbolJParser = null;
        try {
            // A symbol that fails to parse is only logged. The graphic is still returned, with a
            // null symbol.
            if (symStr != null)
                symbolJParser = GeometryJsonUtils.createParser(symStr);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Symbol symbol = symbolJParser != null ? SymbolHelper
                .createSymbol(symbolJParser) : null;

        // The uid is stored in the returned attributes under UNIQUE_ID_KEY, so callers see one
        // more attribute than the native layer holds.
        HashMap<String, Object> attributes = (HashMap<String, Object>) GeometryJsonUtils
                .parseNameValueString(nativeGetAttributes(nativeHandle, uid));
        attributes.put(UNIQUE_ID_KEY, uid);

        int drawOrder = getDrawOrder(uid);

        // The parser is closed only after createSymbol has consumed it.
        if (symbolJParser != null) {
            try {
            	symbolJParser.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return FeatureUtil.newGraphic(uid, geom, symbol, attributes, drawOrder);
    }

    /**
     * Returns a list of all Graphic uids in the layer.
     * 
     * @return an array containing a list of uids of all Graphic objects in this
     *         layer.
     */
    public int[] getGraphicIDs() {
        // get all graphic ids
        return nativeHandle == 0 ? null : nativeGetGraphics(nativeHandle);
    }

    /**
     * Returns array of Graphic uid's at a map location within a tolerance
     * distance.
     * 
     * @param x
     *            The x-coordinate of the point.
     * @param y
     *            The y-coordinate of the point.
     * @param tolerance
     *            The tolerance distance measured in pixels around the Graphic.
     * @return The uid's array whose corresponding Graphic objects contain the
     *         specified point.
     */
    public int[] getGraphicIDs(float x, float y, int tolerance) {
        return getGraphicIDs(x, y, tolerance, -1);
    }

    /**
     * Returns array of Graphic uid's at a map location within a tolerance
     * distance.
     * 
     * @param x
     *            The x-coordinate of the point.
     * @param y
     *            The y-coordinate of the point.
     * @param tolerance
     *            The tolerance distance measured in pixels around the Graphic.
     * @param limit
     *            Max count of graphics to be returned.
     * @return The IDs (up to limit) array whose corresponding Graphic objects
     *         contains the input point
     */
    public int[] getGraphicIDs(float x, float y, int tolerance, int limit) {
        if (nativeHandle == 0) {
            return null;
        }
        return nativeGetGraphicsAt(nativeHandle, x, y, tolerance, limit);
    }

    /**
     * Returns the array of indices corresponding to the external ID passed to
     * the method.
     * 
     * @param ids
     *            an array of external (database) ids.
     * @return the matching uids, or <code>null</code> if the layer has no
     *         native handle.
     */
    public int[] getGraphicOIDs(String ids) {
        return nativeHandle == 0 ? null : nativeGetGraphicOIDs(nativeHandle,
                ids);
    }

    /**
     * Gets the current highest draw order value that has been added to this
     * GraphicsLayer.
     * 
     * @return the current highest draw order value that has been added to this
     *         GraphicsLayer.
     */
    public int getMaxDrawOrder() {
        return maxDrawOrder;
    }

    /**
     * Gets the current lowest draw order value that has been added to this
     * GraphicsLayer
     * 
     * @return the current lowest draw order value that has been added to this
     *         GraphicsLayer
     */
    public int getMinDrawOrder() {
        return minDrawOrder;
    }

    /**
     * Returns the total number of Graphic objects in the layer.
     * 
     * @return an integer value indicating the total number of Graphic objects
     *         in the layer.
     */
    public int getNumberOfGraphics() {
        return nativeHandle == 0 ? 0 : nativeGetNumberOfGraphics(nativeHandle);
    }

    /**
     * Returns the object id corresponding to the Graphic uid.
     * 
     * @param graphicUid
     *            the uid of the Graphic whose objectid is requested
     * @return object id
     */
    protected int getObjectID(int graphicUid, String OIDfieldName) {
        // Returns -1 when there is no handle.
        int oid = -1;
        if (nativeHandle != 0) {
            oid = nativeGetObjectID(nativeHandle, graphicUid, OIDfieldName);
        }
        return oid;
    }

    /**
     * Returns the Renderer of the GraphicsLayer.
     * 
     * @return the Renderer of the GraphicsLayer.
     */
    public Renderer getRenderer() {
        try{
	        // A renderer set from Java is returned as is. Otherwise the renderer is parsed from
	        // native JSON on every call and is not cached. With no handle, the field is returned,
	        // even when it is null.
	        if (nativeHandle != 0 && renderer == null) {
	            JsonParser jParser = GeometryJsonUtils.createParser(nativeGetRenderer(nativeHandle));
	            if (jParser != null) {
	                return GeometryJsonUtils.readGraphicRenderer(jParser);
	            }
	            return null;
	        }
	        return renderer;
        }
        catch(Exception ex){
        	throw new RuntimeException(ex);
        }
    }

    /**
     * Gets the current selection color of the Graphic objects in ARGB.
     * 
     * @return the selection color.
     */
    public int getSelectionColor() {
        // The native color is ABGR and is converted to ARGB. Returns 0 when there is no handle.
        return nativeHandle == 0 ? 0 : GraphicsUtil
                .abgrToColor(nativeGetSelectionColor(nativeHandle));
    }

    /**
     * Returns an array of selected Graphic uids.
     * 
     * @return The selected Graphic uid array, or <code>null</code> if no
     *         Graphic objects are selected.
     */
    public int[] getSelectionIDs() {
        // get selected graphic ids
        int[] uids = null;
        if (nativeHandle != 0) {
            uids = nativeGetSelectionIDs(nativeHandle);
            // Native ids are sorted ascending. A null result is passed through unchanged.
            if (uids != null)
                Arrays.sort(uids);
        }

        return uids;
    }

    /**
     * Determines whether a Graphic is selected.
     * 
     * @param uid
     *            the unique identification number of the Graphic.
     * @return <code>true</code>if the Graphic is selected, <code>false</code>
     *         otherwise.
     */
    public boolean isGraphicSelected(int uid) {
        return nativeHandle != 0 && nativeIsGraphicSelected(nativeHandle, uid);
    }

    /**
     * Initializes the layer. Creates the peer. <b>Note:</b> This method will
     * not be called from your code.
     */
    @Override
    protected void initLayer() {
        // The peer is created only when no handle exists yet. nativeInitialize runs for either a
        // new or an existing handle.
        if (nativeHandle == 0) {
            nativeHandle = create();
        }

        if (nativeHandle != 0) {
            boolean isSRSNull = getDefaultSpatialReference() == null;
            Envelope env = getFullExtent();
            // A null or empty full extent is sent as all-zero bounds. A null spatial reference is
            // sent as a null WKT with wkid -1.
            boolean isFullExtentEmpty = env == null || env.isEmpty();
            double xmin = isFullExtentEmpty ? 0 : env.getXMin();
            double xmax = isFullExtentEmpty ? 0 : env.getXMax();
            double ymin = isFullExtentEmpty ? 0 : env.getYMin();
            double ymax = isFullExtentEmpty ? 0 : env.getYMax();

            String wktString = isSRSNull ? null : getDefaultSpatialReference()
                    .getText();
            int wkid = isSRSNull ? -1 : getDefaultSpatialReference().getID();
            nativeInitialize(nativeHandle, wktString, wkid, xmin, ymin, xmax,
                    ymax);
            changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
        } else {
            // create returned 0, so the layer gets an error status instead of INITIALIZED. Every
            // method guarded by nativeHandle != 0 then does nothing.
            changeStatus(OnStatusChangedListener.STATUS.fromInt(-1006));
        }
    }

    /**
     * Removes all Graphic objects from the layer.
     */
    public void removeAll() {
        if (nativeHandle != 0)
            nativeRemoveAll(nativeHandle);
    }

    /**
     * Removes a Graphic object from the layer.
     * 
     * @param uid
     *            the unique identification number of the Graphic.
     */
    public void removeGraphic(int uid) {
        if (nativeHandle != 0)
            nativeRemoveGraphicById(nativeHandle, uid);
    }

    /**
     * Removes the Graphic objects from the layer with the specified uids.
     * 
     * @param uids
     *            the list of identification numbers of the Graphic objects to
     *            be deleted.
     */
    public void removeGraphics(int[] uids) {
        if (nativeHandle != 0 && uids != null && uids.length > 0) {
            nativeRemoveGraphicsById(nativeHandle, uids);
        }
    }

    /**
     * Sends the specified Graphic object to the back of all of the graphics in
     * the GraphicsLayer.
     *
     * @param uid
     *            The unique identification number of the Graphic.
     */
    public void sendToBack(int uid) {
        // This mirrors bringToFront. A min of -2 gives -3, and the value stops at
        // Integer.MIN_VALUE instead of wrapping to MAX_VALUE.
        int newDrawOrder = minDrawOrder;
        if (newDrawOrder != Integer.MIN_VALUE) {
            newDrawOrder--;
        }
        updateGraphic(uid, newDrawOrder);
    }

    /**
     * Sets the visibility of the Graphic object.
     * 
     * @param uid
     *            the unique identification number of the Graphic.
     * @param isVisible
     *            <code>true</code>if the Graphic is visible.
     */
    public void setGraphicVisible(int uid, boolean isVisible) {
        if (nativeHandle != 0) {
            nativeSetGraphicVisible(nativeHandle, uid, isVisible);
        }
    }

    /**
     * Sets the Renderer for the GraphicsLayer.
     *
     * @param newRenderer
     *            the renderer for the GraphicsLayer.
     */
    public void setRenderer(Renderer newRenderer) {
        try{
	        renderer = newRenderer;
	        if (nativeHandle != 0) {
	            String rendererStr = null;
	            if (renderer != null) {
	                rendererStr = renderer.toJson();
	            }
	            nativeSetRenderer(nativeHandle, rendererStr);
	        }
        }
        catch(Exception ex){
        	throw new RuntimeException(ex);
        }
    }

    /**
     * Changes the graphic selection state of a Graphic.
     * 
     * @param uids
     *            the IDs of all Graphic objects whose selection status will be
     *            changed.
     * @param selected
     *            if <code>true</code>, the Graphic object will be selected,
     *            otherwise it is unselected.
     * @see #setSelectionIDs(int[], boolean)
     */
    public void setSelectedGraphics(int[] uids, boolean selected) {
        // Selecting goes through one batch native call. Unselecting makes one native call per uid.
        // A null uids array is ignored on both paths.
        if (selected)
            setSelectionIDs(uids, selected);
        else if (nativeHandle != 0 && uids != null) {
            for (int uid : uids)
                nativeUnselectGraphic(nativeHandle, uid);
        }

    }

    /**
     * Sets the color of the Graphic objects that are selected.
     * 
     * @param color
     *            the color of the Graphic objects that are selected.
     */
    public void setSelectionColor(int color) {
        // ARGB is converted to the ABGR form the native layer uses.
        if (nativeHandle != 0)
            nativeSetSelectionColor(nativeHandle,
                    GraphicsUtil.colorToAbgr(color));
    }

    /**
     * Sets the width of the selection.
     */
    public void setSelectionColorWidth(int width) {
        super.applySpatialReferenceStatus(width);
    }

    /**
     * Changes the graphic selection state of an array of Graphic objects
     * identified by their uids.
     * 
     * @param ids
     *            array of uids of all Graphic objects whose selection status
     *            will be changed.
     * @param select
     *            if <code>true</code>, the Graphic object will be selected;
     *            otherwise it is unselected.
     */
    void setSelectionIDs(int[] ids, boolean select) {
         if (nativeHandle != 0 && ids != null) {
          nativeSetSelectionIDs(nativeHandle, ids, select);
        }
    }

    /**
     * Unselects the Graphic object with the specified uid.
     * 
     * @param uid
     *            unique identification number of the Graphic.
     */
    void unselectGraphic(int uid) {
        if (nativeHandle != 0) {
            nativeUnselectGraphic(nativeHandle, uid);
        }
    }

    /**
     * Changes the graphic.
     * 
     * @param uid
     *            unique identification number of the Graphic
     * @param graphic
     *            the Graphic to change.
     */
    public void updateGraphic(int uid, Graphic graphic) {
        // A null graphic throws inside the try, so it surfaces as an IllegalArgumentException.
        if (nativeHandle != 0) {
            try{
            Symbol symbol = graphic.getSymbol();
            Geometry geometry = graphic.getGeometry();
            String symJsonText = null;

            if (symbol != null) {
                symJsonText = symbol.toJson();
            }
            byte[] shape = null;
            if (geometry != null) {
                shape = GeometryEngine.geometryToEsriShape(geometry);
            }
            String attributesJsonStr = null;
            attributesJsonStr = GeometryJsonUtils.toNameValueArrayJson(graphic.getAttributes());

            // The range is widened before the native update, so it stays widened even if that call
            // throws.
            extendDrawOrderRange(graphic.getDrawOrder());
            nativeUpdateGraphic(nativeHandle, uid, symJsonText, shape, null,
                    attributesJsonStr, graphic.getDrawOrder());
            }
            catch(Exception ex){
            	throw new IllegalArgumentException(ex);
            }
        }
    }

    /**
     * Changes the attributes of the Graphic object.
     * 
     * @param uid
     *            unique identification number of the Graphic
     * @param graphicAttributes
     *            new collection of attributes ( see {@link Graphic#getAttributes()}.
     */
    public void updateGraphic(int uid, Map<String, Object> graphicAttributes) {
        if (nativeHandle != 0) {
            // The map is serialized as given, with no null or empty check here.
            String graphicAttributesStr = GeometryJsonUtils.toNameValueArrayJson(graphicAttributes);

            nativeUpdateGraphicAttributes(nativeHandle, uid,
                    graphicAttributesStr);
        }
    }

    /**
     * Changes the draw order of the Graphic object.
     * 
     * 
     * @param uid
     *            unique identification number of the Graphic.
     * @param drawOrder
     *            the new draw order of the given Graphic.
     * @see #addGraphic(Graphic)
     * @see #getDrawOrder(int)
     */
    public void updateGraphic(int uid, int drawOrder) {
        if (nativeHandle != 0) {
            // A single-element batch call is used, and the range is widened only after it returns.
            nativeUpdateGraphicsDrawOrder(nativeHandle, new int[] { uid },
                    new int[] { drawOrder });
            extendDrawOrderRange(drawOrder);
        }
    }

    /**
     * Changes the geometry of the Graphic object.
     *
     * @param uid
     *            graphic unique identification number.
     * @param geometry
     *            the geometry of the Graphic.
     */
    public void updateGraphic(int uid, Geometry geometry) {
        nativeUpdateGraphicGeometry(
                nativeHandle,
                uid,
                geometry == null ? null : GeometryEngine
                        .geometryToEsriShape(geometry));
    }

    /**
     * Changes the symbol of the Graphic.
     * 
     * @param uid
     *            unique identification number of the Graphic
     * @param symbol
     *            the Symbol of the Graphic.
     */
    public void updateGraphic(int uid, Symbol symbol) {
    	try{
        // A symbol that fails to serialize surfaces as an IllegalArgumentException.
        nativeUpdateGraphicSymbol(nativeHandle, uid,
        	symbol == null ? null : symbol.toJson());
    	}
    	catch(Exception ex){
    		throw new IllegalArgumentException(ex);
    	}
    }

    /**
     * Updates an array of Graphic objects.
     *
     * @param graphics the array of graphics to be updated
     * @param uids the array of unique identification numbers of the graphics to be updated
     * 
     * @see Graphic
     * @see #updateGraphic(int, Graphic)
     */
    public void updateGraphics(int[] uids, Graphic[] graphics) {
        // Nothing happens unless both arrays are non-null, non-empty and the same length.
        if (nativeHandle != 0 && uids != null && graphics != null
                && uids.length == graphics.length && graphics.length > 0) {
        	int[] packedUids = new int[uids.length];
        	int idx = 0;
        	
        	ByteBuffer[] symsBB = new ByteBuffer[graphics.length];
        	byte[][] geoms = new byte[graphics.length][];
        	ByteBuffer[] infoBB = new ByteBuffer[graphics.length];
        	ByteBuffer[] attrsBB = new ByteBuffer[graphics.length];
        	int drawOrders[] = new int[graphics.length];
        	
        	//Save init mn and max drawOrder in order to recover in case error occurs.
        	int initMinOrder = minDrawOrder;
        	int initMaxOrder = maxDrawOrder;
        	
        	try {
        		int pos = 0;
		    	for (Graphic g : graphics) {
		    		if (g != null) {
		    			String sym = null;
		    			Symbol sb = g.getSymbol();
		    			if (sb != null) {
		    				sym = sb.toJson();
		    			}
		    			if (sym != null) {
		    				byte[] symBytes = sym.getBytes();
		    				ByteBuffer symBB = ByteBuffer.allocateDirect(symBytes.length + 1);
		    				symBB.order(ByteOrder.nativeOrder());
		    				symBB.put(symBytes);
		    				symBB.put((byte) 0);
		    				symsBB[pos] = symBB;
		    			} else {
		    				symsBB[pos] = null;
		    			}
		    			Geometry geom = g.getGeometry();
		    			if (geom != null) {
		    				geoms[pos] = GeometryEngine.geometryToEsriShape(geom);
		    			} else {
		    				geoms[pos] = null;
		    			}
		    			
		    			//Then the attributes
		    			ByteBuffer attrBB = null;
		    			Map<String, Object> attrs = g.getAttributes();
		    			if (attrs != null && !attrs.isEmpty()) {
		    				String attrStr = GeometryJsonUtils.toNameValueArrayJson(g.getAttributes());
		    				if (attrStr != null) {
		    					byte[] attrsBytes = attrStr
                            		.getBytes();
		    					attrBB = ByteBuffer
                                	.allocateDirect(attrsBytes.length + 1);
		    					attrBB.order(ByteOrder.nativeOrder());
		    					attrBB.put(attrsBytes);
		    					attrBB.put((byte) 0);
		    				}
                        }
		    			attrsBB[pos] = attrBB;
		    			packedUids[pos] = uids[idx];
		    			
		    			drawOrders[pos] = g.getDrawOrder();
		    			
		    			//Extend the draw order range
		    			if (drawOrders[pos] < minDrawOrder) {
		    				minDrawOrder = drawOrders[pos];
		    			}
		    			if (drawOrders[pos] > maxDrawOrder) {
		    				maxDrawOrder = drawOrders[pos];
		    			}
		    			pos++;
		    		}
		    		idx++;
		    	}
        		
                if (pos < graphics.length) {
                    packedUids = Arrays.copyOf(packedUids, pos);
                    symsBB = Arrays.copyOf(symsBB, pos);
                    geoms = Arrays.copyOf(geoms, pos);
                    infoBB = Arrays.copyOf(infoBB, pos);
                    attrsBB = Arrays.copyOf(attrsBB, pos);
                    drawOrders = Arrays.copyOf(drawOrders, pos);
                }
                nativeUpdateGraphics(nativeHandle, packedUids, symsBB, geoms, infoBB, attrsBB, drawOrders);
                
            } catch (Exception e) {
            	Log.e("ArcGIS", "Failed to update graphics.", e);
            	
            	//Recover the min and max draw orders from before the failure.
            	maxDrawOrder = initMaxOrder;
        		minDrawOrder = initMinOrder;
        		
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Changes the draw orders of the Graphic objects.
     * 
     *<p> <b>Note:</b>All the array arguments must have the same length pairing with
     * each pair consisting of a graphic uid as the key and the new drawOrder
     * value for the graphic. The array of uids must align in sequence with the
     * array of drawOrder values. For instance, if the uids is graphicIds with
     * one of the values as G1, the corresponding drawOrder will be the draw
     * order of G1 and stored as the first value in the drawOrders. </p>
     * @param uids
     *            array of unique identification numbers of the Graphic objects
     *            to be updated.
     * @param drawOrders
     *            array of draw order values.
     * @see #addGraphic(Graphic)
     * @see #getDrawOrder(int)
     * @see #updateGraphic(int, int)
     */
    public void updateGraphics(int[] uids, int[] drawOrders) {
        if (nativeHandle != 0) {
            nativeUpdateGraphicsDrawOrder(nativeHandle, uids, drawOrders);
            // The range is widened only after the native call succeeds.
            for (int drawOrder : drawOrders)
                extendDrawOrderRange(drawOrder);
        }

    }

    /**
     * Sets the draw order of an array of Graphic objects.
     * 
     * @param ids
     *            array of uids whose draw orders will be updated.
     * @param drawOrder
     *            the new draw order value.
     */
    public void updateGraphics(int[] ids, int drawOrder) {
        if (nativeHandle != 0 && ids != null && ids.length > 0) {
            // Every id gets the same draw order, so the range is widened only once.
            int[] drawOrders = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                drawOrders[i] = drawOrder;
            }
            nativeUpdateGraphicsDrawOrder(nativeHandle, ids, drawOrders);
            extendDrawOrderRange(drawOrder);
        }
    }

    /**
     * Updates the visibility of Graphic objects.
     */
    protected void updateGraphicsVisibility() {
        if (nativeHandle != 0) {
            nativeUpdateGraphicsVisibility(nativeHandle);
        }
    }

    native long nativeCreateLayer(int rm, int rt);

    /**
     * wkt is null with wkid -1 when there is no spatial reference. The bounds are all 0 when the
     * extent is empty.
     */
    native void nativeInitialize(long handle, String wkt, int wkid, double xmin,
            double ymin, double xmax, double ymax);

    /**
     * Symbol and attribute buffers are direct and NUL-terminated, and a null entry means there is
     * no value for that slot.
     */
    native void nativeUpdateGraphics(long handle, int[] uids, ByteBuffer[] symbols, byte[][] geoms, ByteBuffer[] infos, ByteBuffer[] attrs,
    		int[] draworders);
    
    native int[] nativeAddGraphics(long handle, ByteBuffer[] symbols, byte[][] geoms, ByteBuffer[] infos, ByteBuffer[] attrs,
    		int[] draworders);

    native void nativeUpdateGraphicSymbol(long handle, int uid, String symbol);

    native void nativeUpdateGraphicInfoTemplate(long handle, int uid, String temp);

    native void nativeUpdateGraphicGeometry(long map, int uid, byte[] geometry);

    native void nativeUpdateGraphic(long map, int uid, String symStr,
            byte[] geometry, String tempStr, String attrStr, int drawOrder);

    native void nativeUpdateGraphicAttributes(long map, int uid, String attrStr);

    native void nativeUpdateGraphicsDrawOrder(long map, int[] uids,
            int[] drawOrders);

    native int nativeAddGraphic(long map, String symStr, byte[] geometry,
            String tempStr, String attrStr, int drawOrder);

    native int[] nativeGetGraphics(long map);

    native int[] nativeGetGraphicOIDs(long map, String oids);

    native int[] nativeGetGraphicsAt(long map, double x, double y, int tol,
            int limit);

    native int nativeGetNumberOfGraphics(long map);

    native void nativeRemoveGraphicById(long map, int graphicId);

    native void nativeRemoveGraphicsById(long map, int[] graphicIds);

    native void nativeRemoveAll(long map);

    native int nativeGetObjectID(long map, int uid, String OIDfieldName);

    native String nativeGetSymbol(long map, int uid);

    native String nativeGetInfoTemplate(long map, int uid);

    native String nativeGetAttributes(long map, int uid);

    native byte[] nativeGetGeometry(long map, int uid);

    native int nativeGetDrawOrder(long map, int uid);

    native int[] nativeGetSelectionIDs(long map);

    native boolean nativeIsGraphicSelected(long map, int uid);

    native boolean nativeSetSelectionIDs(long handle, int[] ids, boolean select);

    native boolean nativeRemoveAllSelection(long handle);

    native boolean nativeUnselectGraphic(long handle, int id);

    native void nativeSetGraphicVisible(long handle, int id, boolean isVisible);

    native byte[] nativeGetRenderer(long handle);

    native void nativeSetSelectionColor(long handle, int color);

    native int nativeGetSelectionColor(long handle);

    native boolean nativeSetRenderer(long handle, String rendererJSON);

    native void nativeUpdateGraphicsVisibility(long handle);

    native void nativeMoveGraphic(long handle, int graphicId, double x, double y);
}
