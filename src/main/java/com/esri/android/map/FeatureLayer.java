package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.popup.FeatureTablePopupInfo;
import com.esri.android.map.popup.PopupLayer;
import com.esri.core.geodatabase.GeodatabaseFeatureServiceTable;
import com.esri.core.geodatabase.GeodatabaseFeatureTable;
import com.esri.core.geodatabase.GeopackageFeatureTable;
import com.esri.core.geodatabase.ShapefileFeatureTable;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;
import com.esri.core.map.GraphicsUtil;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.renderer.Renderer;
import com.esri.core.table.FeatureTable;
import com.esri.core.table.TableException;
import com.esri.core.tasks.query.QueryParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParser;

/**
 * A layer that symbolizes and contains features.
 */
public class FeatureLayer extends Layer implements PopupLayer {
  /** The class tag. */
  private static final String CLASS_TAG = "FeatureLayer";

  /** The layer not initialized message. */
  private static final String LAYER_NOT_INITIALIZED_MESSAGE = "The layer is not initialized or initialization failed.";

  private static final String NULL_FEATURE_TABLE_MESSAGE = "The argument featureTable cannot be null.";

  private static final String GEODATABASE_NOT_INITIALIZED_MESSAGE = "The associated geodatabase is not initialized yet.";

  private static final String NEGATIVE_OID_MESSAGE = "The argument oid has to be greater or equal zero.";

  private static final String NULL_OIDS_MESSAGE = "The argument oids cannot be null.";
  
  private final static String INVALID_FEATURE_TABLE_MESSAGE = "FeatureTable is invalid";
  /**
   * If it is a feature layer from a geodatabase.
   */
  private final boolean isGeodatabaseTable;

  /**
   * This is the feature table to represent the layer.
   */
  private final FeatureTable featureTable;

  private String definitionExpression;

  private Renderer renderer;

  private boolean labelsEnabled = false;
  
  /**
   * A <code>Future</code> object to manage an asynchronous download request.
   */
  private Future<Void> fetchFuture = null;
  
  /**
   * Returns the Feature IDs for the features that intersect the pixel
   * coordinates given as argument. This method only expects 2D screen
   * coordinates in pixels.
   * 
   * @param x
   * @param y
   * @param tolerance
   * @return The intersected Feature IDs.
   */
  public long[] getFeatureIDs(float x, float y, int tolerance) {

    // A width of -1 is passed when the caller gives none.
    return this.getFeatureIDs(x, y, tolerance, -1);
  }

  /**
   * Returns the Feature IDs for the features that intersect the pixel
   * coordinates given as argument. This method only expects 2D screen
   * coordinates in pixels.
   * 
   * @param x
   *          the X view coordinate.
   * @param y
   *          the Y view coordinate.
   * @param tolerance
   *          the picture tolerance
   * @param width
   *          the view width.
   * @return The intersected Feature IDs.
   */
  public long[] getFeatureIDs(float x, float y, int tolerance, int width) {
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }
    
    // The tolerance is widened by one before the native hit test; for example, 10 becomes 11. The
    // events argument is always 0.
    return nativeGetFeaturesAt(nativeHandle, 0, x, y, tolerance + 1, width);
  }

  /**
   * An enumeration designating the type of modification to perform on the
   * selection set for the layer.
   * 
   */
  public static enum SelectionMode {
    ADD, // Add the result to the current selection
    NEW, // Replace the current selection with the result
    SUBTRACT  // Remove the result from the current selection
  }

  /**
   * A constructor that creates a <code>FeatureLayer</code> from a
   * <code>FeatureTable</code>. Geodatabase, geopackage and shapefile feature
   * tables are initialized.
   * 
   * @param featureTable
   *          to read data from.
   */
  public FeatureLayer(FeatureTable featureTable) {
    super(false);

    if (featureTable == null) {
      throw new IllegalArgumentException(NULL_FEATURE_TABLE_MESSAGE);
    }
    this.featureTable = featureTable;
    // isGeodatabaseTable is assigned before configureFromGeodatabase runs, because that call ends
    // in initLayer, which reads the flag to pick the geodatabase path.
    if (featureTable instanceof GeodatabaseFeatureTable) {
      GeodatabaseFeatureTable geodatabaseFeatureTable = (GeodatabaseFeatureTable) featureTable;
      this.isGeodatabaseTable = true;
      this.configureFromGeodatabase(geodatabaseFeatureTable);
    } else {
      this.isGeodatabaseTable = false;
      initLayer();
    }

    // Create a default popup info for the layer.
    Map<Integer, ArcGISPopupInfo> popupInfoMap = new HashMap<Integer, ArcGISPopupInfo>(); 
    // The default popup info is stored under key 0, which isPopupDeletable and isPopupEditable
    // read back through getPopupInfo(0).
    ArcGISPopupInfo popupInfo = createPopupInfo(); 
    popupInfoMap.put(0, popupInfo); 
    setPopupInfos(popupInfoMap);
  }
  
  /**
   * Creates the native layer if needed and initializes it from the backing
   * feature table.
   */
  @Override
  protected void initLayer() {

    if (nativeHandle == 0){
      // create layer
      nativeHandle = create();
    }
    
    // When the native layer cannot be created, the status is set here but initialization still
    // continues with a zero handle.
    if (nativeHandle == 0){
      // create native layer failed
      this.changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
    }
    
    boolean isSuccess = false;
    // Any exception raised during initialization, including the IllegalStateException from the
    // geopackage and shapefile checks, is logged and turned into an error status rather than
    // thrown. A table that is none of the three handled types leaves isSuccess false and also ends
    // in the error status.
    try {
      // Initialize from geodatabase 
      if (this.isGeodatabaseTable) {
        isSuccess = this.initializeFromGeodatabase((GeodatabaseFeatureTable)this.featureTable);
      }
      // Initialize from geopackage 
      else if (this.featureTable instanceof GeopackageFeatureTable) {
        isSuccess = this.initializeFromGeopackage((GeopackageFeatureTable)this.featureTable);
      } 
      // Initialize from shapefile 
      else if (this.featureTable instanceof ShapefileFeatureTable) {
        isSuccess = this.initializeFromShapefile((ShapefileFeatureTable)this.featureTable);
      } 

      if (isSuccess) {
        Envelope env = new Envelope();
        Envelope aEnv = this.featureTable.getExtent();
        
        // A null extent leaves the full extent unset. Otherwise the extent is copied into a new
        // Envelope before it is stored.
        if (aEnv != null) {
          aEnv.queryEnvelope(env);
          this.setFullExtent(env);
        }
        
        this.setDefaultSpatialReference(this.featureTable.getSpatialReference());
        this.setName(this.featureTable.getTableName());
        createMainHandler();
            
        this.changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
      } else {
        Log.e("ArcGIS", "url =" + this.getUrl() + " is invalid path.");
        this.changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
      }
    } catch (Exception e) {
      Log.e("ArcGIS", "url =" + this.getUrl(), e);
      this.changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
    }
  }

  /**
   * Clears the current selection set for the layer.
   */
  public void clearSelection() {
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }

    this.nativeRemoveAllSelection(nativeHandle);
  }

  /**
   * Creates the native layer handle.
   * 
   * @return the native handle
   */
  @Override
  protected long create() {
    
    return this.nativeCreateLayer();
  }

  public FeatureTablePopupInfo createPopupInfo() {
    PopupInfo popupInfo = new PopupInfo();

    // The scale range is copied once, when the popup info is built, and does not follow later
    // changes.
    popupInfo.setMaxScale(this.getMaxScale());
    popupInfo.setMinScale(this.getMinScale());

    // fill in the field infos
    LinkedHashMap<String, PopupFieldInfo> fieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
    List<Field> fields = this.featureTable.getFields();
    for (Field field : fields) {
      PopupFieldInfo popupFieldInfo = new PopupFieldInfo();
      popupFieldInfo.setFieldName(field.getName());
      popupFieldInfo.setLabel(field.getAlias());

      // field types 100 and 80 are hidden and not editable
      if (field.getFieldType() == 100 || field.getFieldType() == 80) {
        popupFieldInfo.setEditable(false);
        popupFieldInfo.setVisible(false);
      } else {
        popupFieldInfo.setEditable(field.isEditable());
      }
      fieldInfos.put(field.getName(), popupFieldInfo);
    }

    popupInfo.setFieldInfos(fieldInfos);
    popupInfo.setTitle(this.featureTable.getTableName());

    // Attachments and the service layer info are set only for geodatabase tables; other tables
    // keep the PopupInfo defaults.
    if (this.featureTable instanceof GeodatabaseFeatureTable) {
      GeodatabaseFeatureTable gdbFeatureTable = (GeodatabaseFeatureTable) this.featureTable;
      popupInfo.setShowAttachments(gdbFeatureTable.hasAttachments());
    }

    FeatureTablePopupInfo tablePopupInfo = new FeatureTablePopupInfo(popupInfo, this.getFeatureTable());
    if (this.featureTable instanceof GeodatabaseFeatureTable) {
      GeodatabaseFeatureTable gdbFeatureTable = (GeodatabaseFeatureTable) this.featureTable;
      tablePopupInfo.setLayer(gdbFeatureTable.getLayerServiceInfo());
    }

    return tablePopupInfo;
  }

  /**
   * Triggers a fetch from the feature service for the current extent(s).
   * 
   * @param objectIDs
   *          IDs of the features that were changed in this update.
   * @param extent
   *          geometry extent in which features should be fetched
   * @param factor
   */

  protected void fetchFeatures(long[] objectIDs, double[] extent, double factor) {

    if (featureTable instanceof GeodatabaseFeatureServiceTable) {
        GeodatabaseFeatureServiceTable localTable = (GeodatabaseFeatureServiceTable)this.featureTable;
        // If the previous call is still running, cancel it.
        if (fetchFuture != null) {
          fetchFuture.cancel(true);
        }
        fetchFuture = localTable.fetchFeatures(objectIDs, extent, factor);
    }
  }

  /**
   * Returns a string representing SQL definition expression.
   * 
   * @return a string representing SQL definition expression.
   */
  public String getDefinitionExpression() {
    return this.definitionExpression;
  }

  /**
   * Return a feature matching the specified Feature ID.
   * 
   * @param oid
   *          Feature ID.
   * @return The <code>Feature</code> with the specified ID.
   */
  public Feature getFeature(long oid) {
    try {
      // The checked TableException is rethrown unchecked, so callers of this method see no
      // declared exception.
      return this.featureTable.getFeature(oid);
    } catch (TableException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the <code>FeatureTable</code> that backs the <code>this</code>.
   * 
   * @return A <code>FeatureTable</code> object.
   */
  public FeatureTable getFeatureTable() {
    return this.featureTable;
  }

  /**
   * Returns the geometry type of the layer.
   * 
   * @return The Geometry Type of this <code>FeatureLayer</code> field.
   */
  public Geometry.Type getGeometryType() {
    // A native handle alone is not enough; the layer must also report itself initialized.
    if (nativeHandle == 0 || !this.isInitialized()) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }

    int nType = this.nativeGetGeometryType(nativeHandle);
    Geometry.Type eType = Geometry.Type.Unknown;
    switch (nType) {
    case 0x201:
      eType = Geometry.Type.Point;
      break;
    case 0x6407:
      eType = Geometry.Type.Polyline;
      break;
    case 0x6C08:
      eType = Geometry.Type.Polygon;
      break;
    case 0x2206:
      eType = Geometry.Type.MultiPoint;
      break;
    case 0xC05:
      eType = Geometry.Type.Envelope;
      break;
    // Codes not listed here map to UNKNOWN rather than throwing.
    default:
      break;
    }
    return eType;
  }

  /**
   * Returns the feature renderer that is used to symbolize the layer data.
   * 
   * @return the feature <code>Renderer</code>
   */
  public Renderer getRenderer() {
    // An explicitly set renderer is returned as is. Otherwise the renderer is parsed from the
    // native JSON on every call and is not cached. With no native handle and nothing set, the
    // result is null.
    Renderer renderer = this.renderer;

    if (nativeHandle != 0 && renderer == null) {
      JsonParser parser = null;
      try {
        parser = GeometryJsonUtils.createParser(this.nativeGetRenderer(nativeHandle));
        if (parser != null) {
          renderer = GeometryJsonUtils.readFeatureRenderer(parser);
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      } finally {
        // The parser is closed even when reading fails, and a close failure is rethrown unchecked.
        if (parser != null) {
          try {
            parser.close();
          } catch (IOException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    return renderer;
  }

  /**
   * Returns the list of currently selected features.
   * 
   * @return A list of <code>Feature</code> objects.
   */
  public List<Feature> getSelectedFeatures() {
    List<Feature> features = new ArrayList<Feature>();

    long[] oids = this.getSelectionIDs();
    if (oids == null) {
      return features;
    }

    // Each id is looked up separately. A TableException on any one id aborts the whole list as a
    // RuntimeException.
    for (long oid : oids) {
      Feature feature = this.getFeature(oid);
      features.add(feature);
    }

    return features;
  }

  /**
   * Returns the currently selected color.
   * 
   * @return The currently selected color.
   */
  public int getSelectionColor() {

    if (nativeHandle != 0) {
      // The native side stores the color as ABGR, and setSelectionColor converts the other way.
      // Without a native handle the result is 0.
      return GraphicsUtil.abgrToColor(this.nativeGetSelectionColor(nativeHandle));
    } 
    return 0;
  }

  /**
   * Returns an array of Feature IDs as Long primitive data types representing the current selection set for the layer.
   * @return  A sorted array of primitive feature IDs of the current selection set, or null.
   */
  public long[] getSelectionIDs() {

    long[] ids = null;
    if (nativeHandle != 0) {
      // Null comes back both when there is no native handle and when the native side returns null.
      // Callers such as getSelectedFeatures must handle that.
      ids = this.nativeGetSelectionIDs(nativeHandle);
      // native return is not ordered
      if (ids != null) {
        // The native array is sorted ascending in place, so callers always receive ordered ids.
        Arrays.sort(ids);
      }
    } 
    return ids;
  }
  
  /**
   * Returns true if labeling is enabled for this layer.
   * 
   * @return true if labeling is enabled for this layer.
   */
  public boolean isEnabledLabels() {
    return this.labelsEnabled;
  }

  public boolean isFeatureSelected(long oid) {
    if (nativeHandle != 0) {
      return this.nativeIsFeatureSelected(nativeHandle, oid);
    } 
    return false;
  }

  /* (non-Javadoc)
   * @see com.esri.android.map.popup.PopupLayer#isPopupAllowGeometryUpdate(com.esri.core.map.Feature)
   */
  @Override
  public boolean isPopupAllowGeometryUpdate(Feature feature) {
    if (this.featureTable instanceof GeodatabaseFeatureTable) {
      GeodatabaseFeatureTable gdbTable = (GeodatabaseFeatureTable) this.featureTable;
      return gdbTable.canUpdateGeometry();
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.esri.android.map.popup.PopupLayer#isPopupDeletable(com.esri.core.map.Feature)
   */
  @Override
  public boolean isPopupDeletable(Feature feature) {
    if (this.featureTable instanceof GeodatabaseFeatureTable) {
      GeodatabaseFeatureTable gdbTable = (GeodatabaseFeatureTable) this.featureTable;
      String capabilities = gdbTable.getCapabilities();
      // Because && binds tighter than ||, the last clause rejects a table that has Create or
      // Update but lacks Delete. A table whose capabilities name only Editing still passes this
      // check.
      if (this.getPopupInfo(0) == null ||
          capabilities == null ||
          !capabilities.contains("Editing") ||
          !capabilities.contains("Delete") && (capabilities.contains("Create") || capabilities.contains("Update"))) {
        return false;
      }
      // A null feature, or a table with no ownership-based access control, is deletable once the
      // capability checks pass. Otherwise the table decides per feature id.
      return feature == null || gdbTable.getOwnershipBasedAccessControlForFeatures() == null || gdbTable.canDelete(feature.getId());
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.esri.android.map.popup.PopupLayer#isPopupEditable(com.esri.core.map.Feature)
   */
  @Override
  public boolean isPopupEditable(Feature feature) {
    if (this.featureTable instanceof GeodatabaseFeatureTable) {
      GeodatabaseFeatureTable gdbTable = (GeodatabaseFeatureTable) this.featureTable;
      String capabilities = gdbTable.getCapabilities();
      // Same rule as isPopupDeletable, keyed on Update: a table with Create or Delete but no
      // Update is not editable. A missing popup info at key 0 also blocks editing.
      if (this.getPopupInfo(0) == null ||
          capabilities == null ||
          !capabilities.contains("Editing") ||
          !capabilities.contains("Update") && (capabilities.contains("Create") || capabilities.contains("Delete"))) {
        return false;
      }
      // A null feature counts as editable once the capability checks pass. Unlike deletion, no
      // ownership check is skipped here.
      return feature == null || gdbTable.canUpdate(feature.getId());
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.esri.android.map.Layer#recycle()
   */
  @Override
  public void recycle() {
    // Any pending fetch is cancelled before the base class releases the layer.
    if (this.fetchFuture != null) {
      this.fetchFuture.cancel(true);
    }
    super.recycle();
  }

  /**
   * Selects a feature with the specified Object ID.
   * 
   * @param objectID
   *          the Object ID of the feature.
   */
  public void selectFeature(long objectID) {
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }

    // A single id is sent through selectFeatures with true, so it is added to the existing
    // selection.
    long[] oids = { objectID };
    this.selectFeatures(oids, true);
  }

  /**
   * Selects features with the specified Object IDs.
   * 
   * @param oids
   *          An array of Object IDs
   * @param selection
   */

  public void selectFeatures(long[] oids, boolean selection) {

    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }
    // A null array is rejected. An empty array is passed to native code unchanged.
    if (oids == null) {
      throw new IllegalArgumentException(NULL_OIDS_MESSAGE);
    }
    
    this.nativeSetSelectionIDs(nativeHandle, oids, selection);
  }

  /**
   * Sets a SQL definition expression to display only features in the data
   * source that satisfy the definition expression.
   * 
   * @param definitionExpression
   *          A SQL definition expression.
   */
  public final void setDefinitionExpression(String definitionExpression) {
    this.definitionExpression = definitionExpression;
    // The expression is kept in the field even when there is no native handle yet; it is pushed to
    // native code only when a handle exists.
    if (nativeHandle != 0) {
      this.nativeSetDefinitionExpression(nativeHandle, definitionExpression);
    }
  }

  /**
   * Enables or disables labels.
   * 
   * @param enable
   *          A boolean value specifying if labels should be enabled.
   */
  public void setEnableLabels(boolean enable) {
    // The check comes first, so the labels flag is left unchanged when the layer has no native
    // handle.
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }

    this.labelsEnabled = enable;
    this.nativeEnableLabels(nativeHandle, this.labelsEnabled);
  }

  /**
   * Toggles the visibility of a feature with the specified Object ID.
   * 
   * @param oid
   *          The Object ID of the feature
   * @param visibility
   *          The visibility of the feature
   */
  public void setFeatureVisible(long oid, boolean visibility) {
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }
    // Negative ids are rejected here only; the select and unselect methods pass ids to native code
    // without this check.
    if (oid < 0) {
      throw new IllegalArgumentException(NEGATIVE_OID_MESSAGE);
    }
    long[] oids = { oid };
    this.nativeSetFeaturesVisible(nativeHandle, oids, visibility);
  }


  /**
   * Applies the feature renderer to the layer data.
   * @param renderer
   *          A <code>Renderer</code>
   */
  public void setRenderer(Renderer renderer) {
    try {
      // The field is updated before the native call, so getRenderer returns this renderer even
      // without a native handle. A null renderer is sent to native code as null JSON.
      this.renderer = renderer;
      if (nativeHandle != 0 ) {
        String json = null;
        if(renderer != null){
          json = renderer.toJson();
        }
        this.nativeSetRenderer(nativeHandle, json);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sets the color to be used to highlight selected features.
   * 
   * @param color
   *          The color to be used to highlight selected features.
   */
  public void setSelectionColor(int color) {
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }
    this.nativeSetSelectionColor(nativeHandle, GraphicsUtil.colorToAbgr(color));
  }

  public void setSelectionColorWidth(int width) {
    super.applySpatialReferenceStatus(width);
  }

  /**
   * Unselects a feature with the specified Object ID.
   * 
   * @param objectID
   *          the Object ID of the feature.
   */
  public void unselectFeature(long objectID) {
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }
    this.nativeUnselectFeature(nativeHandle, objectID);
  }

  /**
   * Unselects the features contained in the given result.
   * 
   * @param featureResult
   *          A <code>FeatureResult</code> object
   */
  public void unselectFeatures(FeatureResult featureResult) {

    // The result is turned into an id array before unselecting. The native-handle check happens in
    // the overload, after the result has been iterated.
    long[] oids = FeatureLayer.getFeatureIdsFromResult(featureResult);
    this.unselectFeatures(oids);
  }

  /**
   * Unselects features with the supplied Feature IDs.
   * 
   * @param oids
   *          a long array of FeatureIDs
   */

  public void unselectFeatures(long[] oids) {
    if (nativeHandle == 0) {
      throw new IllegalStateException(LAYER_NOT_INITIALIZED_MESSAGE);
    }    
    this.nativeUnselectFeatures(nativeHandle, oids);
  }

  /**
   * Create a layer native handler.
   * 
   * @return the native handler
   */
  native long nativeCreateLayer();

  native void nativeEnableCallback(long handle, boolean call);
  
  /**
   * Enable or disable layer label.
   * 
   * @param handle
   * @param enabled
   */
  native void nativeEnableLabels(long handle, boolean enabled);

  /**
   * Returns the array of feature IDs that are hit at the given screen
   * coordinates.
   * 
   * @param handle
   * @param events
   * @return The intersected Feature IDs
   */

  native long[] nativeGetFeaturesAt(long handle, long events, double x, double y, int tolerance,
      int width);

  /**
   * Get the layer geometry type
   * 
   * @param handle
   * @return the type
   */
  native int nativeGetGeometryType(long handle);

  /**
   * Get layer renderer.
   * 
   * @param handle
   * @return the renderer
   */
  native byte[] nativeGetRenderer(long handle);

  /**
   * Get the color of selection
   * 
   * @param handle
   *          the layer handler
   * @return the abgr color of selection
   */
  native int nativeGetSelectionColor(long handle);

  /**
   * Gets the IDs of selected features
   * 
   * @param handle
   * @return An array of selected Feature IDs
   */
  native long[] nativeGetSelectionIDs(long handle);

  native boolean nativeInitializeFromGDB(long handle, long geodatabase, int layerId);
  
  native boolean nativeInitializeFromGpkg(long handle, long geopackage, String layerName);
  
  /**
   * Returns true if the feature is selected
   * 
   * @param handle
   * @param oid
   * @return true if selected or false if not
   */
  native boolean nativeIsFeatureSelected(long handle, long oid);

  /**
   * Unselects previously selected features
   * 
   * @param handle
   */
  native boolean nativeRemoveAllSelection(long handle);

  /**
   * Set layer definition expression
   * 
   * @param handle
   * @param expression
   */
  native void nativeSetDefinitionExpression(long handle, String expression);

  /**
   * Set features visible or invisible
   * 
   * @param handle
   *          the layer handler
   * @param oids
   *          associated with features
   * @param visible
   *          if true show the features
   */
  native void nativeSetFeaturesVisible(long handle, long[] oids, boolean visible);

  /**
   * Set the layer renderer.
   * 
   * @param handle
   * @param semantics
   */
  native boolean nativeSetRenderer(long handle, String semantics);

  /**
   * Sets the selection color in ABGR format.
   * 
   * @param handle
   * @param abgr
   *          the requested operative color
   */
  native void nativeSetSelectionColor(long handle, int abgr);

  /**
   * native to select specific IDs
   * 
   * @param handle
   * @param oids
   */
  native boolean nativeSetSelectionIDs(long handle, long[] oids, boolean _new);

  /**
   * @param handle
   * @param oid
   */
  native boolean nativeUnselectFeature(long handle, long oid);

  /**
   * @param handle
   * @param oids
   */
  native boolean nativeUnselectFeatures(long handle, long[] oids);
  
  
  /**
   * Initializes the layer from geodatabase.
   * @param featureTable
   */
  private boolean initializeFromGeodatabase(GeodatabaseFeatureTable featureTable) {
    // The geodatabase was already checked for null and a zero handle in configureFromGeodatabase,
    // which is the only route into this method.
    long gdbHandle = featureTable.getGeodatabase().getHandle();
    int layerId = featureTable.getFeatureServiceLayerId();
    return this.nativeInitializeFromGDB(nativeHandle, gdbHandle, layerId);
  }
  
  /**
   * Initializes the layer from geopackage.
   * @param featureTable
   */
  private boolean initializeFromGeopackage(GeopackageFeatureTable featureTable) {
    if (featureTable.getGeopackage() == null || featureTable.getGeopackage().getHandle() == 0) {
      throw new IllegalStateException(INVALID_FEATURE_TABLE_MESSAGE);
    }
    long pkgHandle = featureTable.getGeopackage().getHandle();
    return this.nativeInitializeFromGpkg(nativeHandle, pkgHandle, featureTable.getTableName());
  }
  
  /**
   * Initializes the layer from shapefile table.
   * @param featureTable
   */
  private boolean initializeFromShapefile(ShapefileFeatureTable featureTable) {
    if (featureTable.getHandle() == 0) {
      throw new IllegalStateException(INVALID_FEATURE_TABLE_MESSAGE);
    }
    // A shapefile goes through the same native entry point as a geodatabase, passing the
    // shapefile's own handle and a layer id of -1 instead of a service layer id.
    int layerId = -1;
    return this.nativeInitializeFromGDB(nativeHandle, featureTable.getHandle(), layerId);
  }

  /**
   * @param featureTable
   */
  private void configureFromGeodatabase(GeodatabaseFeatureTable featureTable) {
    // This check sits outside initLayer's try block, so an unopened geodatabase makes the
    // constructor throw instead of setting a status.
    if (featureTable.getGeodatabase() == null || featureTable.getGeodatabase().getHandle() == 0) {
      throw new IllegalStateException(GEODATABASE_NOT_INITIALIZED_MESSAGE);
    }
    // The URL is set before initLayer because the failure log there prints getUrl(). Service
    // tables use the service URL; local geodatabases use the file path.
    if (featureTable instanceof GeodatabaseFeatureServiceTable) {
      setUrl(((GeodatabaseFeatureServiceTable) featureTable).getServiceUrl());
    } else {
      setUrl(featureTable.getGeodatabase().getPath());
    }
    this.initLayer();

  }

  private static long[] getFeatureIdsFromResult(FeatureResult result) {
    List<Long> oidList = new ArrayList<Long>();
    // The double cast lets a FeatureResult be iterated as features. An empty result yields an
    // empty array.
    for (Feature feature : (Iterable<Feature>) (Iterable<?>) result) {
      oidList.add(feature.getId());
    }

    long[] oids = new long[oidList.size()];
    int i = 0;
    for (long id : oidList) {
      oids[i++] = id;
    }
    return oids;
  }

  private void createMainHandler() {
    if (featureTable instanceof GeodatabaseFeatureServiceTable) {      
      GeodatabaseFeatureServiceTable sft = (GeodatabaseFeatureServiceTable)featureTable;
      // The native callback is enabled only for feature service tables that are not in
      // MANUAL_CACHE mode. Every other table type gets no callback.
      if(sft.getFeatureRequestMode() != GeodatabaseFeatureServiceTable.FeatureRequestMode.MANUAL_CACHE) {
        nativeEnableCallback(nativeHandle,true);
      }
    }
  }
  
  
  public Future<FeatureResult> selectFeatures(final QueryParameters query, final SelectionMode mode,
      final CallbackListener<FeatureResult> callback) {
    // The selection change happens inside the query callback, before the caller's callback. A null
    // result skips the selection step, but the caller's callback still receives null.
    return this.featureTable.queryFeatures(query, new CallbackListener<FeatureResult>() {

      @Override
      public void onCallback(FeatureResult objects) {
        FeatureResult result = objects;
        if (result != null) {
          switch (mode) {
          case NEW:
            // NEW clears the current selection first; ADD keeps it and adds to it.
            FeatureLayer.this.clearSelection();
            FeatureLayer.this.selectResult(result);
            break;
          case ADD:
            FeatureLayer.this.selectResult(result);
            break;
          case SUBTRACT:
            FeatureLayer.this.unselectFeatures(result);
            break;
          default:
            break;
          }
        }
        // Wrap up the callback
        callback.onCallback(result);
      }

      @Override
      public void onError(Throwable e) {
        callback.onError(e);
      }
    });
  }

  private void selectResult(FeatureResult result) {

    long[] oids = FeatureLayer.getFeatureIdsFromResult(result);
    this.selectFeatures(oids, true);
  }
}
