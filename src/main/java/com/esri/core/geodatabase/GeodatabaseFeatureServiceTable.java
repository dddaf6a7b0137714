package com.esri.core.geodatabase;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.ags.AddAttachment;
import com.esri.core.internal.tasks.ags.ApplyEditsTask;
import com.esri.core.internal.tasks.ags.AttachmentInput;
import com.esri.core.internal.tasks.ags.DeleteAttachmentsTask;
import com.esri.core.internal.tasks.ags.DownloadAttachmentTask;
import com.esri.core.internal.tasks.ags.DynamicLayerJsonTask;
import com.esri.core.internal.tasks.ags.DynamicLayerParams;
import com.esri.core.internal.tasks.ags.FeatureEditParams;
import com.esri.core.internal.tasks.ags.QueryStreamTask;
import com.esri.core.internal.tasks.ags.RelatedRecordsStreamTask;
import com.esri.core.internal.tasks.ags.UpdateAttachmentInput;
import com.esri.core.internal.tasks.ags.UpdateAttachmentTask;
import com.esri.core.internal.tasks.ags.query.DynamicLayerQueryInput;
import com.esri.core.internal.tasks.ags.query.RelatedRecord;
import com.esri.core.internal.tasks.ags.query.RelatedRecordsInput;
import com.esri.core.internal.util.LocalGDBUtil;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureResult;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.RelatedQueryParameters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A geodatabase feature table backed by a layer of an ArcGIS feature service. Features are
 * fetched from the service into a local geodatabase cache, depending on the
 * {@link FeatureRequestMode}, and edits can be sent back to the service.
 * <p/>
 * See {@link GeodatabaseFeatureTable} for standard geodatabase functionality.
 * Related tables found in the layer's schema are created automatically when the table
 * is initialized.
 */
public class GeodatabaseFeatureServiceTable extends GeodatabaseFeatureTable {
  /**
   * Status, showing if the table is initialized or not.
   * 
   */
  public enum Status {
    /**
     * The table is uninitialized.
     */
    UNINITIALIZED,
    /**
     * The table is initialized and ready to use.
     */
    INITIALIZED,
    /**
     * The initialization of the table failed.
     */
    ERRORED;
  }
  
  /**
   * Feature request mode, which controls how a table caches features and performs queries.
   *
   */
  public enum FeatureRequestMode {
    /**
     * Undefined mode, the mode has not yet been set.
     */
    UNDEFINED,
    /**
     * In manual cache mode, features are only fetched from the service by
     * populateFromService, and queries run against the local cache.
     */
    MANUAL_CACHE,
    /**
     * In on interaction cache mode, features are fetched from the service as queries need them
     * and stored in the local cache. Queries inside the cached area run against the local cache.
     */
    ON_INTERACTION_CACHE,
    /**
     * In on interaction no cache mode, every query fetches its features from the service.
     */
    ON_INTERACTION_NO_CACHE;
  }

  /**
   * Keys of the attachment maps built by parseFeatures. The casts below require Long values for
   * the ids and String values for the others.
   */
  private static final String ATTACHMENT_ID_KEY = "ATTACHMENTID";
  private static final String REL_OBJECTID_KEY = "REL_OBJECTID";
  private static final String CONTENT_TYPE_KEY = "CONTENT_TYPE";
  private static final String ATT_NAME_KEY = "ATT_NAME";
  private static final String REL_GLOBALID_KEY = "REL_GLOBALID";
  
  // error messages
  private static final String INVALID_EXTENT_MESSAGE = "The extent parameter is invalid.";
  private static final String MODE_CHANGE_ERROR_MESSAGE = "The feature request mode cannot be changed once the table has been initialized or errored. Make sure you set the query mode before initializing the table.";
  private static final String SPATIAL_REFERENCE_CHANGE_ERROR_MESSAGE = "The spatial reference cannot be changed once the table has been initialized or errored. Make sure you set the spatial reference before initializing the table.";
  private static final String NULL_QUERY_MESSAGE = "The query parameter cannot be null.";  
  private static final String STATISTICS_QUERY_ERROR_MESSAGE = "Cannot run a statistics query with populateFromService.";
  private static final String POPULATE_MODE_ERROR_MESSAGE = "populateFromService can only be called if the feature request mode is FeatureRequestMode.MANUAL_CACHE";
  private static final String NOT_INITIALIZED_MESSAGE = "The table needs to be initialized before executing this operation.";
  private static final String LAYER_INFO_ERROR_MESSAGE = "Couldn't retrieve layer service info - table initialization failed.";
  private static final String MODE_INIT_ERROR_MESSAGE = "Failed to initialize feature request mode.";
  private static final String UNSUPPORTED_MODE_MESSAGE = "Operation not supported for FeatureRequestMode %s.";
  private static final String RELATED_TABLE_MISSING_MESSAGE = "Related table does not exist. Unable to import features.";
  private static final String RELATED_TABLE_INIT_ERROR_MESSAGE = "Failed to initialize related table.";
  private static final String QUERY_SPATIAL_REFERENCE_MISMATCH_MESSAGE = "The out spatial reference of the QueryParameters does not match the spatial reference of the table.";
  private static final String RELATED_SPATIAL_REFERENCE_MISMATCH_MESSAGE = "The out spatial reference of the RelatedQueryParameters does not match the spatial reference of the related table.";
  
  // used to determine the default feature request mode
  private static final String FEATURE_LAYER_TYPE = "Feature Layer";
  private static final String TABLE_TYPE = "Table";
  
  // special relationship query results keys
  private static final String RELATED_RECORD_GROUPS_KEY = "relatedRecordGroups";
  /**
   * Keys of the relationship query response read by parseRelatedRecordGroups and
   * RelatedRecordsReader.
   */
  private static final String OBJECT_ID_KEY = "objectId";
  private static final String RELATED_RECORDS_KEY = "relatedRecords";
  
  /**
   * The URL of the feature service.
   */
  private String serviceRoot;

  /**
   * The spatial reference requested for the feature service table.
   */
  private SpatialReference spatialReference;

  /**
   * The extent of the layer as reported by the server, projected to the
   * requested spatial reference if one was set.
   */
  private Envelope extent;

  /**
   * Indicates whether the layer was loaded for using with advanced symbology.
   */
  private boolean usingAdvancedSymbols = false;

  /**
   * Keeps track of whether the initialization of the table has been started.
   */
  private AtomicBoolean loadStarted = new AtomicBoolean(false);

  /**
   * Credentials.
   */
  protected UserCredentials credentials = null;
    
  /**
   * You can specify a definition expression to filter features that are fetched from the service.
   */
  private String definitionExpression = null;

  /**
   * List of output fields, which is used to filter fields and avoid unnecessary data
   * transfer.
   */
  private String[] outFields = null;
  
  /**
   * The buffer factor can be set to values larger than 1 if a larger buffer area is 
   * required when determining if queries can be fulfilled.
   */
  private double bufferFactor = 1d;

  /**
   * This envelope represents the area for which features have been requested from the
   * service. Queries inside this area can be served from the local cache.
   * <p/>
   * This extent is different than the getExtent() member, which is fetched from the server.
   */
  private final Envelope cachedExtent = new Envelope();

  /**
   * Ensures multiple file loads do not conflict.
   */
  private final Object fileLock = new Object();

  /**
   * Status of the geodatabase table. Feature service tables fetch their schemas when
   * initialized with {@linkplain #initialize()}; the status shows whether this succeeded.
   */
  private Status status = Status.UNINITIALIZED;

  /**
   * Mode if the table requests features.
   */
  private FeatureRequestMode featureRequestMode = FeatureRequestMode.UNDEFINED;

  /**
   * If the table is in an error state, this has the error details, otherwise it is null.
   */
  private String initializationError = null;

  
  /**
   * True if this object has been disposed.
   */
  private boolean disposed = false;
  
  /**
   * Constructs a new GeodatabaseFeatureServiceTable on the given service layer, using
   * the given credentials.
   * 
   * @param serviceRoot The URL of the service path.
   * @param credentials The credentials to use for access.
   *  If no credentials are needed, pass null.
   * @param tableId The id of the layer to instantiate a table on.
   */
  public GeodatabaseFeatureServiceTable(String serviceRoot, UserCredentials credentials, int tableId) {
    this(serviceRoot, tableId);
    
    // Must come after the delegating call, because that constructor sets credentials to null.
    this.credentials = credentials;
  }
  
  /**
   * Constructs a new GeodatabaseFeatureServiceTable on the given service layer, which
   * belongs to the given geodatabase.
   * 
   * @param serviceRoot The URL of the service path.
   * @param credentials The credentials to use for access.
   *  If no credentials are needed, pass null.
   * @param tableId The id of the layer to instantiate a table on.
   * @param geodatabase The geodatabase the table belongs to.
   */
  private GeodatabaseFeatureServiceTable(String serviceRoot, UserCredentials credentials, int tableId,
      Geodatabase geodatabase) {
    // Used for related tables, so they share this geodatabase instead of each creating a temporary
    // file.
    this(serviceRoot, credentials, tableId);
    
    this.geodatabase = geodatabase;
  }
  
  /**
   * Constructs a new GeodatabaseFeatureServiceTable on the given service layer.
   * 
   * @param serviceRoot The URL of the service path.
   * @param tableId The id of the layer to instantiate a table on.
   */
  public GeodatabaseFeatureServiceTable(String serviceRoot, int tableId) {
    this.serviceRoot = serviceRoot;
    nativeTableId = tableId;
    credentials = null;
  }
  
  /**
   * Asynchronously sends the locally added, updated and deleted attachments to the service
   * and returns the errors of the operation.
   * 
   * @param listener A callback that contains the results of the operation.
   * @return The work item which is executing the operation.
   */
  public Future<List<GeodatabaseEditError>> applyAttachmentEdits(
      CallbackListener<List<GeodatabaseEditError>> listener) {
    List<Map<String, Object>> addedAttachmentFeatures = getAddedAttachments();
    List<Map<String, Object>> updatedAttachmentFeatures = getUpdatedAttachments();
    List<Map<String, Object>> deletedAttachmentFeatures = getDeletedAttachments();
    
    // The upload is started before submission. It is acknowledged on every path below, including
    // when the executor rejects the task.
    final long uploadId = nativeStartUploadAttachments(getHandle(), nativeTableId);
    final List<Map<String, Object>> addedAttachments = addedAttachmentFeatures;
    final List<Map<String, Object>> updatedAttachments = updatedAttachmentFeatures;
    final List<Map<String, Object>> deletedAttachments = deletedAttachmentFeatures;
    try {
      return SharedExecutors.sizedExecutor.submit(new Callable<List<GeodatabaseEditError>>() {
        @Override
        public List<GeodatabaseEditError> call() {
          ArrayList<Long> addedIds = new ArrayList<Long>();
          ArrayList<Long> updatedIds = new ArrayList<Long>();
          ArrayList<Long> deletedIds = new ArrayList<Long>();
          
          List<GeodatabaseEditError> applyErrors = new ArrayList<GeodatabaseEditError>();
          try {
            // Cancelled before any request: nothing was sent, so every pending attachment edit
            // goes to the delete bucket.
            if (Thread.currentThread().isInterrupted()) {
              // At this point, the async task was cancelled, gather all attachment ids
              deletedIds = collectAttachmentIds(addedIds, addedAttachments, updatedAttachments, deletedAttachments);
            } else {
              // Adds updates and deletes
              applyErrors.addAll(applyAttachmentAdds(addedAttachments, addedIds, updatedIds, deletedIds));
              // Order is adds, then deletes, then updates. All three append to the same three id
              // lists, so the acknowledgement covers all of them together.
              applyErrors.addAll(applyAttachmentDeletes(deletedAttachments, addedIds, updatedIds, deletedIds));
              applyErrors.addAll(applyAttachmentUpdates(updatedAttachments, addedIds, updatedIds, deletedIds));
            }
          } catch (InterruptedIOException e) {
            // At this point, the async task was cancelled and we are most likely inside a cancelled IO call.
            deletedIds = collectAttachmentIds(addedIds, addedAttachments, updatedAttachments, deletedAttachments);
            // Restores the interrupt status so the cancellation stays visible after this catch.
            // Ids not yet acknowledged as added are undone.
            Thread.currentThread().interrupt();
          } catch (InterruptedException e) {
            deletedIds = collectAttachmentIds(addedIds, addedAttachments, updatedAttachments, deletedAttachments);
            Thread.currentThread().interrupt();
          } catch (Exception e) {
            // On any other failure the pending edits not yet acknowledged are undone. The error
            // goes only to the listener and is not rethrown, so the Future still completes with
            // the errors gathered so far.
            deletedIds = collectAttachmentIds(addedIds, addedAttachments, updatedAttachments, deletedAttachments);
            if (listener != null) {
              listener.onError(e);
            }
            // don't rethrow.
          } finally {
            // Always acknowledges the upload started above, then always hands the error list to
            // the listener. After an error, onError has already been called.
            acknowledgeAttachmentEdits(uploadId, addedIds, updatedIds, deletedIds);
            if (listener != null) {
              listener.onCallback(applyErrors);
            }
          }

          return applyErrors;
        }
      });
    } catch (RejectedExecutionException ree) {
      // Add all given ids to the delete bucket to undo all pending attachment edits
      acknowledgeAttachmentEdits(uploadId, new ArrayList<Long>(), new ArrayList<Long>(), 
          collectAttachmentIds(null, addedAttachments, updatedAttachments, deletedAttachments));
      if (listener != null) {
        listener.onError(ree);
        listener.onCallback(null);
      }
      return null;
    }
  }
  
  /**
   * Asynchronously sends the locally added, updated and deleted features to the service
   * and returns the errors of the operation.
   * 
   * @param listener A callback that contains the results of the operation.
   * @return The work item which is executing the operation.
   */
  public Future<List<GeodatabaseEditError>> applyEdits(CallbackListener<List<GeodatabaseEditError>> listener) {
    return applyFeatureEdits(getAddedFeatures(), getUpdatedFeatures(), getDeletedFeatures(), listener);
  }
  
  /**
   * Deletes all rows of this table from the local cache.
   */
  public void clearCache() {
    nativeDeleteAllRows(getHandle(), nativeTableId, true);
  }

  public void dispose() {
    if (!disposed) {
      disposed = true;
      // The geodatabase can be shared with related tables, so disposing this table disposes it for
      // them too. The disposed flag turns repeated calls, including the one from finalize, into
      // no-ops.
      if (null != geodatabase) {
        geodatabase.dispose();
      }
    }
  }

  /**
   * Asynchronously fetches features from the server and stores them in the local cache.
   * 
   * @param objectIds IDs of features that are already cached. In
   *  {@linkplain FeatureRequestMode#ON_INTERACTION_CACHE} mode these features are not fetched again.
   *  May be null.
   * @param extent An envelope (xmin, ymin, xmax, ymax) by which features are queried. This
   *  area will be set as the cached area of the table, so queries inside this 
   *  area can be served from the local cache. May be null.
   * @param bufferFactor Not used.
   * @return The work item which is executing the operation, or null if it could not be started.
   */
  public Future<Void> fetchFeatures(final long[] objectIds, final double[] extent, double bufferFactor) {
    if (extent != null && extent.length != 4) {
      throw new IllegalArgumentException(INVALID_EXTENT_MESSAGE);
    }
    
    // remember the requested extent as the cached area.
    synchronized (cachedExtent) {
      if (extent != null) {
        cachedExtent.setCoords(extent[0], extent[1], extent[2], extent[3]);
      }
    }

    try {
      return SharedExecutors.sizedExecutor.submit(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          InputStream queryResultStream = null;
          try {
            DynamicLayerQueryInput input = new DynamicLayerQueryInput();
            if (extent != null) {
              Envelope env = new Envelope(extent[0], extent[1], extent[2], extent[3]);
              input.setGeometry(bufferEnvelope(env));
            }
            if (spatialReference != null) {
              input.setOutSpatialReference(spatialReference);
              input.setInSpatialReference(spatialReference);
            }
            input.setSpatialRelationship(SpatialRelationship.INTERSECTS);
            
            // A null or empty field list requests all fields.
            if (GeodatabaseFeatureServiceTable.this.outFields != null && GeodatabaseFeatureServiceTable.this.outFields.length > 0) {
              input.setOutFields(GeodatabaseFeatureServiceTable.this.outFields);
            } else {
              input.setOutFields(new String[] { "*" });
            }
            
            String whereClause = null;
            // Already cached ids are excluded only in ON_INTERACTION_CACHE mode. The other modes
            // fetch every matching feature.
            if (featureRequestMode == FeatureRequestMode.ON_INTERACTION_CACHE) {
              whereClause = buildNotInClause(objectIds);
            }
            if (definitionExpression != null && !definitionExpression.isEmpty()) {
              if (whereClause != null && !whereClause.isEmpty()) {
                // The definition expression is wrapped in parentheses so an OR inside it cannot
                // bind to the exclusion. For example, "A=1 OR B=2" becomes "(A=1 OR B=2) AND OID
                // NOT IN (3,8)".
                whereClause = "(" + definitionExpression + ") AND " + whereClause;
              } else {
                whereClause = definitionExpression;
              }
            }

            input.setWhere(whereClause);
            
            String queryUrl = getServiceUrl();
            // Checked just before the network call, so a cancelled task never sends the request.
            if (Thread.currentThread().isInterrupted()) {
              return null;
            }
            QueryStreamTask task = new QueryStreamTask(input, queryUrl, credentials);
            queryResultStream = task.queryStream();
            if (!Thread.currentThread().isInterrupted()) {
              // clearPrior is true only in ON_INTERACTION_NO_CACHE mode. The import is always
              // marked as not fetched from the service here.
              importFeatures(queryResultStream, nativeTableId, 
                  featureRequestMode == FeatureRequestMode.ON_INTERACTION_NO_CACHE, false);
            }
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          } catch (InterruptedIOException e) {
            // Only an InterruptedIOException caused by an InterruptedException restores the
            // interrupt status. Other interrupted I/O ends quietly with a null result.
            if (e.getCause() instanceof InterruptedException) {
              Thread.currentThread().interrupt();
            }
          } catch (Exception e) {
            // Printed, and rethrown so Future.get reports an ExecutionException, as in
            // populateFromService.
            e.printStackTrace();
            throw e;
          } finally {
            if (queryResultStream != null) {
              try {
                queryResultStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
          return null; // nothing to return
        }
      }); 
    } catch (RejectedExecutionException ree) {
      return null;
    }
  }
  
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    dispose();
  }

  protected List<Map<String, Object>> getAddedAttachments() {
    String attachmentsJsonMap = nativeGetInsertedAttachmentJSONMap(getHandle(), nativeTableId);
    return parseFeatures(attachmentsJsonMap);
  }

  /**
   * The buffer factor controls if queries can be performed against the local 
   * cache or a server request has to be made instead. Setting the buffer
   * factor larger than 1 enlarges the areas that are compared and fetched.
   * 
   * @return The buffer factor if one was set, or 1 in the default case.
   */
  public double getBufferFactor() {
    return bufferFactor;
  }

  /**
   * Gets the current definition expression if one is set with {@linkplain #setDefinitionExpression(String)}.
   * Otherwise returns null.
   * 
   * @return The current definition expression, null otherwise.
   */
  public String getDefinitionExpression() {
    return definitionExpression;
  }

  protected List<Map<String, Object>> getDeletedAttachments() {
    String attachmentsJsonMap = nativeGetDeletedAttachmentJSONMap(getHandle(), nativeTableId);
    return parseFeatures(attachmentsJsonMap);
  }

  /**
   * Returns the extent of the service layer, or null if one is not available. The table
   * needs to be initialized before the extent is available. 
   *
   * @return Extent of the feature service layer, projected to the requested spatial reference if one was set.
   */
  @Override
  public Envelope getExtent() {
    return extent;
  }

  /**
   * Gets the current feature request mode.
   * 
   * @return The current feature request mode.
   */
  public FeatureRequestMode getFeatureRequestMode() {
    return featureRequestMode;
  }

  /**
   * Returns a logging string with details of an error which occured when
   * initializing this table - or null if no error occurred. Note this field is
   * provided for logging purposes only - you should not use the contents to perform
   * simple status checking - instead read {@link #getStatus()} to see if the table
   * initialized, or errored.
   * 
   * @return Diagnostic logging text if an error occurred, otherwise null.
   */
  public String getInitializationError() {
    return initializationError;
  }
  
  /**
   * Returns the out fields which are set. The out fields are used as a filter which fields are fetched
   * for each feature of the table to avoid unnecessary network traffic.
   * 
   * @return The out fields which are set. May return the object ID field as well.
   */
  public String[] getOutFields() {
    return outFields;
  }

  /**
   * Retrieves the service URL for this table.
   * 
   * @return The service URL for this table, including the table id.
   */
  public String getServiceUrl() {
    // For example, serviceRoot ".../FeatureServer" with table id 3 gives ".../FeatureServer/3".
    return serviceRoot + "/" + nativeTableId;
  }

  @Override
  public SpatialReference getSpatialReference() {
    // Before initialization this returns the requested spatial reference, which may be null.
    // Afterwards it returns the loaded table's.
    if (status == Status.INITIALIZED) {
      return super.getSpatialReference();
    } else {  
      // before initialization, return the requested spatial reference.
      return spatialReference;
    }
  }

  /**
   * The current status of the GeodatabaseFeatureServiceTable.
   * 
   * @return Status describing if the table is initialized, uninitialized, or errored.
   */
  public Status getStatus() {
    return status;
  }

  protected List<Map<String, Object>> getUpdatedAttachments() {
    String attachmentsJsonMap = nativeGetUpdatedAttachmentJSONMap(getHandle(), nativeTableId);
    
    return parseFeatures(attachmentsJsonMap);
  }
  
  /**
   * Asynchronously initializes the table against the service layer. The service layer is used
   * to fetch the field schema, service information and identify any related tables - 
   * automatically creating (but not initializing) them.
   * 
   * @param callback Callback that is invoked with the resulting status.
   * @return A handle to a work item that is executing the operation.
   */
  public Future<Status> initialize(CallbackListener<Status> callback) {
    return SharedExecutors.fixedExecutor.submit(new Callable<Status>() {
      @Override
      public Status call() {
        try {
          if (status == Status.UNINITIALIZED) {
            loadFromService();
          }
        } catch (Exception e) {
          recordError(e);
          
          if (callback != null)
            callback.onError(e);
        } catch (Error e) {
          // Errors are wrapped so they go through the same recordError path. The status becomes
          // ERRORED instead of the Error escaping the worker, and the callback still receives the
          // status.
          Exception ee = new Exception(e);
          // recordError reads the first stack frame, so the wrapper must carry a filled stack
          // trace.
          ee.fillInStackTrace();
          
          recordError(ee);
          
          if (callback != null)
            callback.onError(ee);
        }
        
        // Called on every path, after onError when initialization failed. A table that was already
        // initialized or errored just reports its status again.
        if (callback != null)
          callback.onCallback(status);
        return status;
      }
    });
  }

  /**
   * Checks whether advanced symbology was on for this table.
   * Advanced symbology is enabled by setting 'true' in #setUsingAdvancedSymbols.
   */
  public boolean isUsingAdvancedSymbols() {
    return usingAdvancedSymbols;
  }
  
  /**
   * Looks up an id in the table and returns the matching object id. If none can be found
   * an exception is thrown.
   * 
   * @param id The id to look up.
   */
  public long lookupObjectID(long id) {
    // Only the first returned id is used. No match throws.
    long[] ids = nativeCheckIDs(getHandle(), nativeTableId, new long[] { id });
    if (ids == null || ids.length == 0) {
      throw new IllegalArgumentException("Object ID does not match a feature in the table.");
    }
    
    return ids[0];
  }
  
  /**
   * Asynchronously sends a query to the service and fills the table with its results.
   * <p/>
   * This method only works when the feature request mode is set to
   * {@linkplain FeatureRequestMode#MANUAL_CACHE}.
   * 
   * @param queryParameters The parameters to be used for querying the feature service. May not be null.
   * Statistics queries are not allowed here.
   * 
   * @param clearPrior If true, the local cache will be cleared prior to importing the
   * new features. If false, the fetched features will be added to the existing cache.
   * 
   * @param callback Called when the population completes, with true on success and false otherwise.
   * 
   * @return Future work item that can be cancelled.
   */
  public Future<Boolean> populateFromService(final QueryParameters queryParameters,
                                             final boolean clearPrior,
                                             final CallbackListener<Boolean> callback) {
    // Arguments are checked before state, so a null query throws IllegalArgumentException even on
    // an uninitialized table.
    if (queryParameters == null) {
      throw new IllegalArgumentException(NULL_QUERY_MESSAGE);
    }
    
    if (isAggregateQuery(queryParameters)) {
      throw new IllegalArgumentException(STATISTICS_QUERY_ERROR_MESSAGE);
    }
    
    if (status != Status.INITIALIZED) {
      throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
    }

    if (featureRequestMode != FeatureRequestMode.MANUAL_CACHE) {
      throw new IllegalStateException(POPULATE_MODE_ERROR_MESSAGE);
    }
    
    // The caller's parameters are changed in place to the table's spatial reference.
    queryParameters.setOutSpatialReference(getSpatialReference());
    checkOutFields(queryParameters);

    return SharedExecutors.sizedExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception, InterruptedException {
        Boolean result = true;
        try {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          fetchAndImportFeatures(queryParameters, clearPrior, true);
        } catch (Exception e) {
          result = false;
          
          if (callback != null) {
            callback.onError(e);
          }
          
          // Rethrown so Future.get reports an ExecutionException. The callback gets onError first,
          // then onCallback(false) from the finally block.
          throw e;
        } finally {
          if (callback != null) {
            callback.onCallback(result);
          }
        }
        return result;
      }
    });
  }
  
  @Override
  public Future<List<AttachmentInfo>> queryAttachmentInfos(
      final long id, final CallbackListener<List<AttachmentInfo>> callback) {
    try {
      return SharedExecutors.fixedExecutor.submit(new Callable<List<AttachmentInfo>>() {
        @Override
        public List<AttachmentInfo> call() {
          try {
            List<AttachmentInfo> attachmentInfos = null;
            // The native flag short-circuits to an empty list without a network request.
            if (nativeFeatureHasNoAttachments(getHandle(), nativeTableId, id)) {
              attachmentInfos = new ArrayList<AttachmentInfo>(); 
            } else {
              attachmentInfos = GeodatabaseFeatureServiceTable.this.queryAttachmentInfos(id);
            }
            
            // A null from the local lookup means the infos are not cached yet. They are
            // downloaded, imported and queried again.
            if (attachmentInfos != null) {
              if (callback != null)
                callback.onCallback(attachmentInfos);
              return attachmentInfos;
            } else {
              // fetch attachment infos.
              AttachmentInput input = new AttachmentInput();
              input.setObjectId(id);
              
              DownloadAttachmentTask task = new DownloadAttachmentTask(input, getServiceUrl(), credentials);
              
              if (Thread.currentThread().isInterrupted()) {
                return null;
              }
              InputStream attachmentResultStream = task.downloadAttachment();
              importAttachmentInfos(id, attachmentResultStream);
              
              // fetch attachmentInfos again.
              attachmentInfos = GeodatabaseFeatureServiceTable.this.queryAttachmentInfos(id);
              
              if (callback != null) {
                callback.onCallback(attachmentInfos);
              }
              
              return attachmentInfos;
            }
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          } catch (InterruptedIOException e) {
            if (e.getCause() instanceof InterruptedException) {
              Thread.currentThread().interrupt();
            }
          } catch (Exception e) {
            if (callback != null) {
              callback.onError(e);
              callback.onCallback(null);
            }
          }
          return null;
        }
      });
    } catch (RejectedExecutionException ree) {
      return null;
    }
  }
   
  /**
   * Queries the table for Features asynchronously, and returns the features
   * within a FeatureResult if successful. In the event of an error,
   * the {@link CallbackListener} is passed an exception with details.
   * <p/>
   * The method called depends on the feature request mode. In
   * {@linkplain FeatureRequestMode#MANUAL_CACHE} mode the local cache is queried. In
   * {@linkplain FeatureRequestMode#ON_INTERACTION_CACHE} mode the local cache is queried if the
   * query lies within the cached area, otherwise features are fetched from the service first.
   * In {@linkplain FeatureRequestMode#ON_INTERACTION_NO_CACHE} mode features are always fetched
   * from the service.
   * 
   * @param query The parameters to be used for querying the feature service.
   * @param callback Callback to which the FeatureSet should be provided.
   * @return The work item that is capable of being cancelled.
   */
  @Override
  public Future<FeatureResult> queryFeatures(QueryParameters query, final CallbackListener<FeatureResult> callback) {
    if (status != Status.INITIALIZED) {
      throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
    }
    
    // The caller's query is changed in place. Any out spatial reference set by the caller is
    // replaced by the table's.
    query.setOutSpatialReference(getSpatialReference());
    checkOutFields(query);
    
    Future<FeatureResult> result = null;
    switch (featureRequestMode) {
    case MANUAL_CACHE:
      result = super.queryFeatures(query, callback);
      break;
    case ON_INTERACTION_CACHE:
      // Outside the cached area the features are fetched with clearPrior and fetchFromService both
      // false, so they are added to the existing cache.
      if (queryFeatureResult(query)) {
        // use local cache.
        result = super.queryFeatures(query, callback);
      } else {
        result = queryFeaturesAsync(query, false, false, callback);
      }
      break;
    case ON_INTERACTION_NO_CACHE:
      // Every query clears the cache and refills it from the service.
      result = queryFeaturesAsync(query, true, true, callback);
      break;
    default:
      throw new UnsupportedOperationException(String.format(UNSUPPORTED_MODE_MESSAGE, featureRequestMode));
    }
    
    return result;
  }

  /**
   * Queries the table for feature ids asynchronously, and returns the ids
   * within a long[] if successful. In the event of an error,
   * the {@link CallbackListener} is passed an exception with details.
   * <p/>
   * Whether the local cache is queried or features are fetched from the service first
   * depends on the feature request mode, as in
   * {@link #queryFeatures(QueryParameters, CallbackListener)}.
   * 
   * @param query The parameters to be used for querying the feature service.
   * @param callback Callback to which the ids should be provided.
   * @return The work item that is capable of being cancelled.
   */
  @Override
  public Future<long[]> queryIds(QueryParameters query,
      final CallbackListener<long[]> callback) {
    if (status != Status.INITIALIZED) {
      throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
    }
    
    // As in queryFeatures, the caller's query is changed in place to the table's spatial
    // reference.
    query.setOutSpatialReference(getSpatialReference());
    checkOutFields(query);
    
    Future<long[]> result = null;
    switch (featureRequestMode) {
    case MANUAL_CACHE:
      result = super.queryIds(query, callback);
      break;
    case ON_INTERACTION_CACHE:
      if (queryFeatureResult(query)) {
        // use local cache.
        result = super.queryIds(query, callback);
      } else {
        result = queryIdsAsync(query, false, false, callback);
      }
      break;
    case ON_INTERACTION_NO_CACHE:
      result = queryIdsAsync(query, true, true, callback);
      break;
    default:
      throw new UnsupportedOperationException(String.format(UNSUPPORTED_MODE_MESSAGE, featureRequestMode));
    }
    
    return result;
  }
  
  /**
   * Queries the service for Features related to features in this table, imports them into
   * the related table and returns a mapping of feature object ids to a FeatureResult that
   * contains the related features.
   * <p/>
   * In the event of an error, the {@link CallbackListener} is passed an exception 
   * with details.
   * 
   * @param parameters The parameters to be used for querying the related features.
   * @param callback Callback to which the results should be provided.
   * @return The work item that is capable of being cancelled.
   */
  @Override
  public Future<Map<Long, FeatureResult>> queryRelated(final RelatedQueryParameters parameters,
      final CallbackListener<Map<Long, FeatureResult>> callback) {
    if (status != Status.INITIALIZED) {
      throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
    }
    
    ensureOutFields(parameters);
    return SharedExecutors.fixedExecutor.submit(new Callable<Map<Long, FeatureResult>>() {
      @Override
      public Map<Long, FeatureResult> call() throws Exception, InterruptedException {
        Map<Long, FeatureResult> results = null;
        try {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }

          // find the related table
          Relationship relationship = getRelationship(parameters.getRelationshipId());
          GeodatabaseFeatureServiceTable relatedTable = null;
          if (relationship != null) {
            // Related tables are created by createRelatedTables as service tables, which this cast
            // relies on.
            relatedTable = (GeodatabaseFeatureServiceTable) relationship.getRelatedTable();
          }
          if (relatedTable == null) {
            throw new IllegalStateException(RELATED_TABLE_MISSING_MESSAGE);
          }
          
          // The related table is initialized synchronously on this worker thread. A table that
          // failed before is not retried and ends in the exception below.
          if (relatedTable.getStatus() == Status.UNINITIALIZED) {
            relatedTable.initialize();
          }
          if (relatedTable.getStatus() != Status.INITIALIZED) {
            throw new IllegalStateException(RELATED_TABLE_INIT_ERROR_MESSAGE);
          }
          
          // ensure that spatial references are set correctly...
          parameters.setOutSpatialReference(getSpatialReference());
          
          // use query mode to determine behavior...
          switch (relatedTable.getFeatureRequestMode()) {
          case ON_INTERACTION_CACHE:
          case ON_INTERACTION_NO_CACHE:
          case MANUAL_CACHE: {
            // Only ON_INTERACTION_NO_CACHE clears the related table and marks the import as
            // fetched from the service. The other modes add to the related table's cache.
            boolean fetchFromService = relatedTable.getFeatureRequestMode() == FeatureRequestMode.ON_INTERACTION_NO_CACHE;
            results = queryRelatedFeatures(parameters, relatedTable, fetchFromService, fetchFromService);
            break;
          }
          default:
            throw new UnsupportedOperationException(String.format(UNSUPPORTED_MODE_MESSAGE, featureRequestMode));
          }
        } catch (Exception e) {
          if (callback != null) {
            callback.onError(e);
          }
          
          // Rethrown so Future.get reports it. The callback gets onError first, then
          // onCallback(null) from the finally block.
          throw e;
        } finally {
          if (callback != null) {
            callback.onCallback(results);
          }
        }

        return results;
      }
    });
  }
  
  /**
   * Clears the local cache and fetches the features of the last requested
   * extent again, if one was requested.
   */
  public void refreshFeatures() {
    // Clears first, so the features fetched next replace the cache instead of adding to it.
    clearCache();

    synchronized (cachedExtent) {
      // clearCache does not reset cachedExtent, so the last requested area can be fetched again.
      // An empty extent means nothing was requested yet. The lock is held across fetchFeatures,
      // which takes the same monitor; Java monitors are reentrant.
      if (!cachedExtent.isEmpty()) {
        fetchFeatures(null, new double[] { cachedExtent.getXMin(), cachedExtent.getYMin(), 
            cachedExtent.getXMax(), cachedExtent.getYMax() }, 0);
      }
    }
  }
  
  /**
   * Asynchronously retrieves an attachment of a feature. If the attachment is not in the
   * local cache, it is downloaded from the service and imported first.
   * 
   * @param objectId The object id that represents the identity of a Feature.
   * @param attachmentId The id of the AttachmentInfo associated with the attachment that should be fetched.
   * @param callback Callback to which the attachment data should be provided.
   * @return The work item that is capable of being cancelled, or null if it could not be started.
   */
  @Override
  public Future<InputStream> retrieveAttachment(final long objectId, 
      final long attachmentId, final CallbackListener<InputStream> callback) {
    try {
      return SharedExecutors.fixedExecutor.submit(new Callable<InputStream>() {
        @Override
        public InputStream call() {
          try {
            ByteArrayInputStream attachmentData;
            attachmentData = GeodatabaseFeatureServiceTable.this.retrieveAttachment(objectId, attachmentId);
          
            // A null means the attachment is not in the local cache yet.
            if (attachmentData != null) {
              // attachmentData was available to be fetched from a local caching.
              if (callback != null)
                callback.onCallback(attachmentData);
              
              return attachmentData;
            } else {
              // download data instead.
              StringBuilder serviceOpUrl = new StringBuilder(getServiceUrl()).append('/').append(objectId).
                  append("/attachments/").append(attachmentId);

              HashMap<String, String> params = new HashMap<String, String>();
              params.put("f", "json");
              
              if (Thread.currentThread().isInterrupted()) {
                return null;
              }
              InputStream attachmentResultStream = PortalRequestHandler.openStreamWithAuth(
                  serviceOpUrl.toString(), params, ServiceCredentials.create(getServiceUrl(), credentials));
              // import.
              importAttachment(objectId, attachmentId, attachmentResultStream);
              
              // query again.
              attachmentData = GeodatabaseFeatureServiceTable.this.retrieveAttachment(objectId, attachmentId);
              if (callback != null)
                callback.onCallback(attachmentData);
              
              return attachmentData;
            }
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          } catch (InterruptedIOException e) {
            if (e.getCause() instanceof InterruptedException) {
              Thread.currentThread().interrupt();
            }
          } catch (Exception e) {
            if (callback != null) {
              callback.onError(e);
              callback.onCallback(null);
            }
          }
          
          return null;
        }
      });
    } catch (RejectedExecutionException ree) {
      return null;
    }
  }

  /**
   * Sets a new buffer factor for this table. The buffer factor controls if
   * queries can be performed against the local cache or a server request
   * has to be made instead.
   * 
   * @param bufferFactor The buffer factor. Values not greater than
   * 1 leave areas unbuffered, values greater than 1 enlarge them.
   */
  public void setBufferFactor(double bufferFactor) {
    this.bufferFactor = bufferFactor;
  }
  
  /**
   * Sets the definition expression for the table, which filters the features fetched by
   * {@link #fetchFeatures(long[], double[], double)}.
   * The expression has the same syntax as you would use in an SQL WHERE clause.
   * 
   * @param query where query expression.
   */
  public void setDefinitionExpression(String query) {
    this.definitionExpression = query;
  }

  /**
   * Sets the feature request mode. The mode can only be set before the table is initialized.
   * 
   * @param mode The feature request mode.
   */
  public void setFeatureRequestMode(FeatureRequestMode mode) {
    // Allowed only while UNINITIALIZED, because loadFromService resolves the mode and hands it to
    // related tables.
    if (status != Status.UNINITIALIZED) {
      throw new IllegalStateException(MODE_CHANGE_ERROR_MESSAGE);
    }
    
    this.featureRequestMode = mode;
  }
  
  /**
   * Set out fields to filter feature results and avoid unnecessary data transfer.
   * Note that the objectId field is always included.
   * 
   * @param fieldNames List of field names.
   */
  public void setOutFields(String[] fieldNames) {
    // Needs an initialized table, because the object id field comes from the loaded schema.
    if (status != Status.INITIALIZED) {
      throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
    }
    if (fieldNames == null || fieldNames.length == 0) {
      this.outFields = null;
    } else {
      List<String> mapped = new ArrayList<String>();
      for (String s : fieldNames) {
        // A null entry in fieldNames throws NullPointerException here.
        mapped.add(s.trim());
      }
      
      String objectIdField = getObjectIdField();
      // For example, ["NAME ", "POP"] with object id field OID becomes ["NAME", "POP", "OID"].
      // With "*" present nothing is added. Null or empty input clears the filter.
      if (StringUtil.isNotEmpty(objectIdField) && !mapped.contains(objectIdField) && 
          !mapped.contains("*")) {
        // must always add objectId field.
        mapped.add(objectIdField);
      }
      
      this.outFields = mapped.toArray(new String[] {});
    }
  }
  
  /**
   * Sets the desired spatial reference of this table. This can only be done
   * before the table is initialized.
   * 
   * @param sr The new spatial reference.
   */
  public void setSpatialReference(SpatialReference sr) {
    // Allowed only while UNINITIALIZED, because loadFromService uses it for the geodatabase and
    // the extent.
    if (status != Status.UNINITIALIZED) {
      throw new IllegalStateException(SPATIAL_REFERENCE_CHANGE_ERROR_MESSAGE);
    }
    
    this.spatialReference = sr;
  }

  /**
   * Sets whether the layer is loaded for using with advanced symbology. This can
   * not be changed once the table is initialized.
   */
  public void setUsingAdvancedSymbols(boolean advanced) {
    // Only an INITIALIZED table rejects the change. Uninitialized or errored tables accept it, and
    // loadFromService is what reads it.
    if (status == Status.INITIALIZED) {
      throw new RuntimeException("Cannot set this property once the GeodatabaseFeatureServiceTable is initialized");
    }
      
    this.usingAdvancedSymbols = advanced;
  }

  /**
   * Synchronously initializes the table against the service layer. The service layer is used
   * to fetch the field schema, service information and identify any related tables - 
   * automatically creating (but not initializing) them.
   * 
   * @return Table status.
   */
  public Status initialize() {
    if (status == Status.UNINITIALIZED) {
      try {
        loadFromService();
      } catch (Exception e) {
        // Failures are recorded, not thrown. Callers must check the returned status or
        // getInitializationError.
        recordError(e);
      }
    }
    
    return status;
  }

  private List<GeodatabaseEditError> applyAttachmentUpdates(List<Map<String, Object>> updatedAttachmentJSONMaps,
      ArrayList<Long> addedIds, ArrayList<Long> updatedIds,
      ArrayList<Long> deletedIds) throws Exception {
    
    ArrayList<GeodatabaseEditError> updateErrors = new ArrayList<GeodatabaseEditError>();
    
    for (Map<String, Object> updatedFeatureAsMap : updatedAttachmentJSONMaps) {      
      Long attachmentID = (Long)updatedFeatureAsMap.get(ATTACHMENT_ID_KEY);
      Long featureID = (Long)updatedFeatureAsMap.get(REL_OBJECTID_KEY);
      String contentType = (String)updatedFeatureAsMap.get(CONTENT_TYPE_KEY);
      String attachmentName = (String)updatedFeatureAsMap.get(ATT_NAME_KEY);
      String globalId = (String)updatedFeatureAsMap.get(REL_GLOBALID_KEY);
      ByteArrayInputStream attachmentStream = retrieveAttachment(featureID, attachmentID);
      
      // As with adds, an attachment with no local data is neither sent nor acknowledged.
      if (attachmentStream != null) {
        UpdateAttachmentInput updateAttachmentInput = new UpdateAttachmentInput(featureID, attachmentID, attachmentStream, attachmentName, contentType);
        UpdateAttachmentTask updateTask = new UpdateAttachmentTask(updateAttachmentInput, getServiceUrl(), credentials);
        FeatureEditResult result = updateTask.updateAttachment();
        if (result == null) {
          deletedIds.add(attachmentID);
        } else if (result.isSuccess() == false) {
          updateErrors.add(new GeodatabaseEditError(
              featureID, globalId, result.getObjectId(), result.getGlobalId(), GeodatabaseEditError.EditOperation.UPDATE, result.getError(), nativeTableId, getTableName()));
          
          // we failed to update on the server - put back into delete bucket.
          deletedIds.add(attachmentID);
        } else {
          // we are done.
          addedIds.add(attachmentID);
          // We may get a new objectID back
          updatedIds.add(result.getObjectId());
        }
      }
    }
    
    // return error
    return updateErrors;
  }

  private ArrayList<Long> collectAttachmentIds(List<Long> removeList, 
      List<Map<String, Object>> addedAttachmentJSONMaps,
      List<Map<String, Object>> updatedAttachmentJSONMaps,
      List<Map<String, Object>> deletedAttachmentJSONMaps) {
    
    ArrayList<Long> attachmentIdsToBeAcknowledged = new ArrayList<Long>();
    
    // Grab JSON maps 
    if (addedAttachmentJSONMaps != null) {
      for (Map<String, Object> attachment : addedAttachmentJSONMaps) {
        attachmentIdsToBeAcknowledged.add((Long)attachment.get(ATTACHMENT_ID_KEY));
      }
    }
    if (updatedAttachmentJSONMaps != null) {
      for (Map<String, Object> attachment : updatedAttachmentJSONMaps) {
        attachmentIdsToBeAcknowledged.add((Long)attachment.get(ATTACHMENT_ID_KEY));
      }
    }
    if (deletedAttachmentJSONMaps != null) {
      for (Map<String, Object> attachment : deletedAttachmentJSONMaps) {
        attachmentIdsToBeAcknowledged.add((Long)attachment.get(ATTACHMENT_ID_KEY));
      }
    }
    
    // Remove the IDs that are specified in removeList.
    if (removeList != null) {
      for (Long attachmentIdToRemove : removeList) {
        // Because the element is a Long, List.remove(Object) is chosen, not remove(int index), and
        // only the first equal id is removed. For example, collected [5, 7, 9] with removeList [7]
        // gives [5, 9].
        attachmentIdsToBeAcknowledged.remove(attachmentIdToRemove);
      }
    }

    return attachmentIdsToBeAcknowledged;
  }

  private List<GeodatabaseEditError> applyAttachmentDeletes(List<Map<String, Object>> deletedAttachments,
      ArrayList<Long> addedIds, ArrayList<Long> updatedIds,
      ArrayList<Long> deletedIds) throws Exception {
    ArrayList<GeodatabaseEditError> deleteErrors = new ArrayList<GeodatabaseEditError>();
    
    for (Map<String, Object> deletedFeatureAsMap : deletedAttachments) {
      Long attachmentID = (Long)deletedFeatureAsMap.get(ATTACHMENT_ID_KEY);
      Long featureID = (Long)deletedFeatureAsMap.get(REL_OBJECTID_KEY);
      String globalId = (String)deletedFeatureAsMap.get(REL_GLOBALID_KEY);
      AttachmentInput input = new AttachmentInput();
      input.setAttachmentIds(new long[] {attachmentID});
      input.setObjectId(featureID);
      // One request per attachment. Each result is recorded, paired for successes and in the
      // delete bucket for failures.
      for (FeatureEditResult result : new DeleteAttachmentsTask(input, getServiceUrl(), credentials).deleteAttachments()) {
        if (result.isSuccess() == false) {
          deleteErrors.add(new GeodatabaseEditError(
              featureID, globalId, result.getObjectId(), result.getGlobalId(), GeodatabaseEditError.EditOperation.DELETE, result.getError(), nativeTableId, getTableName()));
          
          deletedIds.add(attachmentID);
        } else {
          // we are done.
          addedIds.add(attachmentID);
          // We may get a new objectID back
          updatedIds.add(result.getObjectId());
        }
      }
    }
    
    return deleteErrors;
  }

  // sets this table to an error status, recording a message if one can be determined.
  private void recordError(Exception e) {
    if (e.getMessage() != null) {
      // For example, message "Timed out" from java.io.IOException gives "Timed out
      // (java.io.IOException : <first stack frame>)". Only the first stack frame is read, so the
      // exception needs a non-empty stack trace.
      this.initializationError = e.getMessage() + " (" + e.getClass().getName() + " : " + e.getStackTrace()[0].toString() + ")";
    } else {
      this.initializationError = e.getClass().getName() + " : " + e.getStackTrace()[0].toString();
    }
    this.status = Status.ERRORED;
  }
  
  private void loadFromService()
      throws Exception, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException {
    // Only the first caller performs the load. A concurrent or later call returns without loading,
    // and loadStarted is never reset, so a failed load is not retried on this instance.
    if (loadStarted.compareAndSet(false, true)) {
      JsonParser createParser = null;
      try {
        // fetch the layer description from the service.
        DynamicLayerParams params = new DynamicLayerParams();
        params.setAdvancedSymbols(usingAdvancedSymbols);
        DynamicLayerJsonTask serviceInfoTask = new DynamicLayerJsonTask(params, getServiceUrl(), credentials, null);
        
        String jsonResultForSchema = serviceInfoTask.fetchJson();

        if (geodatabase == null) {
          // Without a geodatabase passed in, the schema is loaded into a new temporary geodatabase
          // file. Related tables receive this table's geodatabase and only add their own table to
          // it.
          File tmpGdbFile = File.createTempFile("FeatureServiceTable", ".geodatabase", Geodatabase.getTempFolder());
          geodatabase = new Geodatabase(jsonResultForSchema, serviceRoot, tmpGdbFile.getAbsolutePath(), spatialReference, credentials);
        } else if (!geodatabase.nativeCheckTableValid(geodatabase.getHandle(), nativeTableId)) {
          geodatabase.addTable(jsonResultForSchema, serviceRoot, spatialReference);
        }
        
        String jsonTable = nativeGetSchema(getHandle(), nativeTableId);
        
        JsonFactory factory = new JsonFactory();
        createParser = factory.createJsonParser(jsonTable);

        this.serviceInfo = LayerServiceInfo.fromJson(createParser);
        if (this.serviceInfo == null) {
          throw new IllegalStateException(
              LAYER_INFO_ERROR_MESSAGE);
        }
        
        editFields = this.serviceInfo.getEditFieldsInfo();
        
        // read the relationships of the table.
        createParser = factory.createJsonParser(jsonTable);
        
        this.relationships = Relationship.listFromJson(createParser, geodatabase);
        editFields = serviceInfo.getEditFieldsInfo();
        
        // store the user name and realm on the geodatabase.
        String username = credentials != null ? credentials.getUserName() : "";
        // A missing user or missing edit fields info falls back to an empty string.
        String usersRealm = editFields != null ? editFields.getRealm() : "";
        geodatabase.setUserInfo(username, usersRealm);
        
        MapGeometry mapGeom = this.serviceInfo.getExtent();
        if (mapGeom != null && mapGeom.getGeometry() != null) {
          this.extent = new Envelope();
          mapGeom.getGeometry().queryEnvelope(this.extent);

          if (spatialReference != null) {
            // The server extent is converted from its own spatial reference to the requested one.
            // Without a requested spatial reference it stays in the service's.
            this.extent = (Envelope)GeometryEngine.project(this.extent, mapGeom.getSpatialReference(), spatialReference);
          }
        }
        
        // set the feature request mode to the defaults if this wasn't set prior to this point.
        resolveFeatureRequestMode();
          
        createRelatedTables();
        
        // Update status, when all else is loaded.
        status = Status.INITIALIZED;
      } finally {
        if (createParser != null)
          createParser.close();
      }
    }
  }

  private void acknowledgeAttachmentEdits(long uploadId, List<Long> addedIds, List<Long> updatedIds, List<Long> deletedIds) {
    long[] addedArray = new long[addedIds.size()];
    long[] updatedArray = new long[updatedIds.size()];
    // Every successful edit appends exactly one entry to addedIds and one to updatedIds, so the
    // two lists stay the same length and are copied in one loop. Position i of updatedArray holds
    // the id the service reported for the local id at position i of addedArray. updatedIds must
    // never be shorter than addedIds.
    for (int ii = 0; ii != addedIds.size(); ii++) {
      addedArray[ii] = addedIds.get(ii);
      updatedArray[ii] = updatedIds.get(ii);
    }
    long[] deletedArray = new long[deletedIds.size()];
    for (int ii = 0; ii != deletedIds.size(); ii++) {
      deletedArray[ii] = deletedIds.get(ii);
    }
    
    nativeAcknowledgeServiceAttachmentEdits(getHandle(), nativeTableId, uploadId, addedArray, updatedArray, deletedArray);
  }
  
  // builds a where clause excluding the given ids (at most the first 2000).
  String buildNotInClause(long[] ids) {
    if (ids == null || ids.length == 0) {
      return null;
    }
    
    StringBuilder whereBuilder = new StringBuilder();
    whereBuilder.append(getObjectIdField());
    whereBuilder.append(" NOT IN (");
    // Only the first 2000 ids are excluded; later ids may be fetched again. For example, ids {3,
    // 8, 12} with an object id field named OID give "OID NOT IN (3,8,12)". Null or empty ids
    // return null, so no exclusion is added.
    int len = ids.length < 2000 ? ids.length : 2000;
    for (int ii = 0; ii < len - 1; ii++) {
      whereBuilder.append(ids[ii] + ",");
    }
    // The last id is appended without a trailing comma, so len must be at least 1. The empty case
    // returned earlier.
    whereBuilder.append(ids[len - 1]);
    whereBuilder.append(")");
    return whereBuilder.toString();
  }
  
  private List<GeodatabaseEditError> applyAttachmentAdds(List<Map<String, Object>> addedAttachmentJSONMaps,
      ArrayList<Long> addedIds, ArrayList<Long> updatedIds, ArrayList<Long> deletedIds) 
          throws Exception {
    ArrayList<GeodatabaseEditError> addErrors = new ArrayList<GeodatabaseEditError>();
    
    // Adds
    for (Map<String, Object> addedFeatureAsMap : addedAttachmentJSONMaps) {      
      Long attachmentID = (Long)addedFeatureAsMap.get(ATTACHMENT_ID_KEY);
      Long featureID = (Long)addedFeatureAsMap.get(REL_OBJECTID_KEY);
      String contentType = (String)addedFeatureAsMap.get(CONTENT_TYPE_KEY);
      String attachmentName = (String)addedFeatureAsMap.get(ATT_NAME_KEY);
      String globalId = (String)addedFeatureAsMap.get(REL_GLOBALID_KEY);
      ByteArrayInputStream attachmentStream = retrieveAttachment(featureID, attachmentID);
      
      // Attachments with no local data are skipped and appear in none of the acknowledgement
      // lists.
      if (attachmentStream != null) {
        AttachmentInput input = new AttachmentInput();
        input.setObjectId(featureID);
        input.setStream(attachmentStream, attachmentName, contentType);
        AddAttachment addAttachment = new AddAttachment(input, getServiceUrl(), credentials);
        FeatureEditResult result = addAttachment.addAttachment();
        if (result == null) {
          deletedIds.add(attachmentID);
        } else if (result.isSuccess() == false) {
          addErrors.add(new GeodatabaseEditError(
              featureID, globalId, result.getObjectId(), result.getGlobalId(), GeodatabaseEditError.EditOperation.ADD, result.getError(), nativeTableId, getTableName()));
          
          // we failed to update the attachment server side - put back into delete bucket.
          deletedIds.add(attachmentID);
        } else {
          // we are done.
          addedIds.add(attachmentID);
          // We may get a new objectID back
          updatedIds.add(result.getObjectId());
        }
      }
    }
    return addErrors;
  }

  private boolean isWithinExtent(final Geometry geom, SpatialReference geomSr) {
    // checks whether the geometry lies within the buffered cached extent.
    if (cachedExtent == null || cachedExtent.isEmpty() || geom == null) {
      return false;
    }
    
    boolean withinExtent = false;
    SpatialReference sr = getSpatialReference();
    Geometry localGeom = geom;
    // The query geometry is projected into the table's spatial reference before the comparison. A
    // null geomSr is taken to match already.
    if (geomSr != null && !geomSr.equals(sr)) {
      localGeom = GeometryEngine.project(localGeom, geomSr, sr);
    }
    
    Envelope bufferedExtent = bufferEnvelope(cachedExtent);
    withinExtent = GeometryEngine.within(localGeom, bufferedExtent, sr);

    return withinExtent;
  }

  private void acknowledgeFeatureEdits(long uploadId, List<Long> addedIds,
      List<Long> updatedIds, List<Long> deletedIds) {
    long[] addedArray = new long[addedIds.size()];
    long[] updatedArray = new long[updatedIds.size()];
    // addedIds and updatedIds are filled in pairs by applyFeatureEdits, one entry each per
    // success, so both arrays are sized and indexed together. Position i of updatedArray is the
    // service's id for the local id at position i of addedArray.
    for (int ii = 0; ii != addedIds.size(); ii++) {
      addedArray[ii] = addedIds.get(ii);
      updatedArray[ii] = updatedIds.get(ii);
    }
    long[] deletedArray = new long[deletedIds.size()];
    for (int ii = 0; ii != deletedIds.size(); ii++) {
      deletedArray[ii] = deletedIds.get(ii);
    }
    
    nativeAcknowledgeServiceFeatureEdits(getHandle(), nativeTableId, uploadId, addedArray, updatedArray, deletedArray);
  }
  
  private Future<List<GeodatabaseEditError>> applyFeatureEdits(
      final List<Feature> addedFeatures,
      final List<Feature> updatedFeatures,
      final List<Feature> deletedFeatures,
      final CallbackListener<List<GeodatabaseEditError>> listener) {
    // The upload is started on the calling thread before the work is submitted. A rejected
    // submission must therefore still acknowledge it, which the catch below does.
    final long uploadId = nativeStartUploadFeatures(getHandle(), nativeTableId);

    try {
      return SharedExecutors.sizedExecutor.submit(new Callable<List<GeodatabaseEditError>>() {
        @Override
        public List<GeodatabaseEditError> call() {
          ArrayList<Long> addedIds = new ArrayList<Long>();
          ArrayList<Long> deletedIds = new ArrayList<Long>();
          ArrayList<Long> updatedIds = new ArrayList<Long>();
          List<GeodatabaseEditError> applyErrors = new ArrayList<GeodatabaseEditError>();
          try {
            FeatureEditParams params = new FeatureEditParams();
            params.setSpatialReference(getSpatialReference());
            params.adds = addedFeatures.toArray(new Feature[] {});
            params.updates = updatedFeatures.toArray(new Feature[] {});
            long[] delIds = new long[deletedFeatures.size()];
            int j = 0;
            for (Feature delFeature : deletedFeatures) {
              // The object id attribute of every deleted feature must hold a Long. Any other type
              // throws ClassCastException, and the whole batch goes to the delete bucket.
              delIds[j++] = ((Long)delFeature.getAttributeValue(getObjectIdField())).longValue();
            }
            params.deletes = delIds;
            ApplyEditsTask task = new ApplyEditsTask(params, getServiceUrl(), credentials, null);
            
            // The thread was cancelled before the request was sent. Every pending add, update and
            // delete goes to the delete bucket, and addedIds and updatedIds stay empty, so all
            // pending edits are undone.
            if (Thread.currentThread().isInterrupted()) {
              // cancelled before the request - undo all pending feature edits.
              deletedIds = collectFeatureIds(null, addedFeatures, updatedFeatures, deletedFeatures);
            } else {
              FeatureEditResult[][] results = task.applyEdits();
              String tableName = getTableName();
              
              // Add results come back in the order the features were sent, so index walks
              // results[0] in step with addedFeatures. For example, if local feature 12 is added
              // and the service reports 57, addedIds gets 12 and updatedIds gets 57.
              int index = 0;
              for (Feature f : addedFeatures) {
                Long objectID = ((Long)f.getAttributeValue(getObjectIdField()));
                if (results[0][index].isSuccess()) {
                  // we are done with this feature - inform server.
                  addedIds.add(objectID);
                  updatedIds.add(results[0][index].getObjectId());
                } else {
                  // this feature failed to be added to the server - put back into delete bucket.
                  deletedIds.add(objectID);
                  applyErrors.add(new GeodatabaseEditError(objectID, null, GeodatabaseEditError.EditOperation.ADD,
                      results[0][index].getError(), nativeTableId, tableName));
                }
                
                index++;
              }
             
              // results[1] holds the delete results and results[2] the update results. For these,
              // the object id the service reports goes into both lists, which keeps them paired.
              // Failures go to the delete bucket, and an error is recorded.
              for (FeatureEditResult fr : results[1]) {
                // Deletes
                if (fr.isSuccess()) {
                  addedIds.add(fr.getObjectId());
                  updatedIds.add(fr.getObjectId());
                } else {
                  applyErrors.add(new GeodatabaseEditError(fr.getObjectId(), fr.getGlobalId(), GeodatabaseEditError.EditOperation.DELETE,
                      fr.getError(), nativeTableId, tableName));
                  deletedIds.add(fr.getObjectId());
                }
              }
              
              for (FeatureEditResult fr : results[2]) {
                // Updates
                if (fr.isSuccess()) {
                  addedIds.add(fr.getObjectId());
                  updatedIds.add(fr.getObjectId());
                } else {
                  applyErrors.add(new GeodatabaseEditError(fr.getObjectId(), fr.getGlobalId(), GeodatabaseEditError.EditOperation.UPDATE,
                      fr.getError(), nativeTableId, tableName));
                  deletedIds.add(fr.getObjectId());
                }
              }
            }   
          } catch (InterruptedException e) {
            // Ids already acknowledged as added are taken out of the full set of pending ids.
            // Everything else is undone through the delete bucket. addedIds and updatedIds keep
            // their partial, paired contents.
            deletedIds = collectFeatureIds(addedIds, addedFeatures, updatedFeatures, deletedFeatures);
            Thread.currentThread().interrupt();
          } catch (Exception e) {
            // Same undo as for an interrupt. The listener gets onError here, and onCallback still
            // follows from the finally block. The Future completes normally with the errors
            // gathered so far.
            deletedIds = collectFeatureIds(addedIds, addedFeatures, updatedFeatures, deletedFeatures);
            if (listener != null) {
              listener.onError(e);
            }
            // don't throw - eat error whilst processing in background.
          } finally {
            // This runs on every path, so the upload started by nativeStartUploadFeatures is
            // always acknowledged, even after cancellation or failure.
            acknowledgeFeatureEdits(uploadId, addedIds, updatedIds, deletedIds);
            if (listener != null) {
              listener.onCallback(applyErrors);
            }
          }
          
          // return a list of errors that occured during execution.
          return applyErrors;
        }
      });
    } catch (RejectedExecutionException ree) {
      // Add all given ids to the delete bucket to undo all pending feature edits
      acknowledgeFeatureEdits(uploadId, new ArrayList<Long>(), new ArrayList<Long>(), 
          collectFeatureIds(null, addedFeatures, updatedFeatures, deletedFeatures));
      if (listener != null) {
        listener.onError(ree);
        listener.onCallback(null);
      }
      
      return null;
    }
  }

  private ArrayList<Long> collectFeatureIds(List<Long> removeList, List<Feature> addedFeatures,
      List<Feature> updatedFeatures, List<Feature> deletedFeatures) {
    ArrayList<Long> attachmentIdsToBeAcknowledged = new ArrayList<Long>();
    if (addedFeatures != null) {
      for (Feature feature : addedFeatures) {
        attachmentIdsToBeAcknowledged.add(feature.getId());
      }
    }
    if (updatedFeatures != null) {
      for (Feature feature : updatedFeatures) {
        attachmentIdsToBeAcknowledged.add(feature.getId());
      }
    }
    if (deletedFeatures != null) {
      for (Feature feature : deletedFeatures) {
        attachmentIdsToBeAcknowledged.add(feature.getId());
      }
    }
    
    // Remove the IDs that are specified in removeList.
    if (removeList != null) {
      for (Long attachmentIdToRemove : removeList) {
        // List.remove(Object) applies here as well, since the element is a Long: the first equal
        // id is removed, not the element at that index.
        attachmentIdsToBeAcknowledged.remove(attachmentIdToRemove);
      }
    }
    return attachmentIdsToBeAcknowledged;
  }

  private Future<FeatureResult> queryFeaturesAsync(final QueryParameters query, final boolean clearPrior, final boolean fetchFromService, final CallbackListener<FeatureResult> callback) {
    return SharedExecutors.fixedExecutor.submit(new Callable<FeatureResult>() {
      @Override
      public FeatureResult call() throws Exception, InterruptedException {
        FeatureResult result = null;
        try {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          
          fetchAndImportFeatures(query, clearPrior, fetchFromService);
          // The result is read from the local table after the import, not directly from the
          // response.
          result = GeodatabaseFeatureServiceTable.super.queryFeaturesInner(query);
        } catch (Exception e) {
          if (callback != null) {
            callback.onError(e);
          }
          
          throw e;
        } finally {
          if (callback != null) {
            callback.onCallback(result);
          }
        }
        
        return result;
      }
    });
  }
  
  private boolean queryFeatureResult(final QueryParameters query) {
    // The local cache serves a query only when its geometry lies inside the buffered cached extent
    // and either there is no where clause or all fields are cached. All fields are cached when no
    // out fields are set. A query without geometry always goes to the service.
    if (query != null && isWithinExtent(query.getGeometry(), query.getInSpatialReference())) {
      if (!StringUtil.isNotEmpty(query.getWhere())) {
        return true;
      }
      // when using a where clause from the user, the local cache can only be used
      // if all fields are loaded.
      if (outFields == null || outFields.length == 0) {
        return true;
      }
    }
    return false;
  }
  
  private Future<long[]> queryIdsAsync(final QueryParameters query, 
      final boolean clearPrior, final boolean fetchFromService, final CallbackListener<long[]> callback) {
    return SharedExecutors.fixedExecutor.submit(new Callable<long[]>() {
      @Override
      public long[] call() throws Exception, InterruptedException {
        long[] result = null;
        try {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          
          fetchAndImportFeatures(query, clearPrior, fetchFromService);
          
          String queryString = query.toJSON();          
          // Ids are read from the local table after the import, using the query serialized to
          // JSON.
          result = LocalGDBUtil.nativeQueryIds(getHandle(), nativeTableId, queryString);
        } catch (Exception e) {
          if (callback != null) {
            callback.onError(e);
          }
          
          throw e;
        } finally {
          if (callback != null) {
            callback.onCallback(result);
          }
        }
        
        return result;
      }
    });
  }
  
  private Envelope bufferEnvelope(final Envelope env) {
    Point centre = env.getCenter();
    // Factors of 1 or less, including zero and negative values, keep the envelope's size. Larger
    // factors scale both sides around the same centre. For example, 100 × 50 with factor 1.5 gives
    // 150 × 75.
    double width = bufferFactor > 1 ? env.getWidth() * bufferFactor : env.getWidth();
    double height = bufferFactor > 1 ? env.getHeight() * bufferFactor : env.getHeight();
    
    return new Envelope(centre, width, height);
  }

  private void validateQueryOutSpatialReference(QueryParameters query) {
    SpatialReference localSr = getSpatialReference();
    if (localSr == null || query == null) {
      return;
    }
    
    SpatialReference sr = query.getOutSpatialReference();
    if (sr == null) {
      query.setOutSpatialReference(localSr);
    } else if (!sr.equals(localSr)) {
      throw new IllegalArgumentException(QUERY_SPATIAL_REFERENCE_MISMATCH_MESSAGE);
    }
  }

  private void validateRelatedOutSpatialReference(RelatedQueryParameters query,
      GeodatabaseFeatureServiceTable relatedTable) {
    SpatialReference localSr = relatedTable.getSpatialReference();
    if (localSr == null || query == null) {
      return;
    }
    
    SpatialReference sr = query.getOutSpatialReference();
    if (sr == null) {
      query.setOutSpatialReference(localSr);
    } else if (!sr.equals(localSr)) {
      throw new IllegalArgumentException(RELATED_SPATIAL_REFERENCE_MISMATCH_MESSAGE);
    }
  }

  private void ensureOutFields(RelatedQueryParameters query) {
    if (query == null) {
      return;
    }
    
    String[] outFields = query.getOutFields();
    // Missing out fields request all fields.
    if (outFields == null || outFields.length == 0) {
      query.setOutFields(new String[] { "*" });
    }
  }
  
  private void resolveFeatureRequestMode() {
    String type = this.serviceInfo.getType();
    // An explicitly set mode wins. Otherwise "Feature Layer" defaults to ON_INTERACTION_CACHE and
    // "Table" to MANUAL_CACHE.
    if (featureRequestMode == FeatureRequestMode.UNDEFINED) {
      if (FEATURE_LAYER_TYPE.equals(type)) {
        featureRequestMode = FeatureRequestMode.ON_INTERACTION_CACHE;
      } else if (TABLE_TYPE.equals(type)) {
        featureRequestMode = FeatureRequestMode.MANUAL_CACHE;
      }
    }
    
    // Any other layer type without an explicit mode makes initialization fail.
    if (featureRequestMode == FeatureRequestMode.UNDEFINED) {
      // no default could be determined from the layer type.
      throw new IllegalStateException(MODE_INIT_ERROR_MESSAGE);
    }
  }

  private void createRelatedTables() {
    if (this.relationships == null || this.relationships.size() == 0) {
      // no further exploring to do.
      return;
    }
    
    for (Relationship relationship : this.relationships) {
      // Related tables share the service root, credentials and geodatabase, and inherit this
      // table's request mode. They are not initialized here; queryRelated initializes one on first
      // use.
      GeodatabaseFeatureServiceTable relatedTable = new GeodatabaseFeatureServiceTable(serviceRoot, credentials, relationship.getRelatedTableId(), geodatabase);
      
      // Must happen while the related table is still uninitialized, because setFeatureRequestMode
      // throws afterwards.
      relatedTable.setFeatureRequestMode(this.featureRequestMode);
      relationship.setRelatedTable(relatedTable);
    }
  }

  private void fetchAndImportFeatures(QueryParameters query, final boolean clearPrior, final boolean fetchFromService) throws Exception {
    InputStream queryResultStream = null;
    try {
      DynamicLayerQueryInput input = DynamicLayerQueryInput.fromQueryParameters(query);
      
      QueryStreamTask queryStreamTask = new QueryStreamTask(input, getServiceUrl(), credentials);
      queryResultStream = queryStreamTask.queryStream();
      importFeatures(queryResultStream, nativeTableId, clearPrior, fetchFromService);
    } finally {
      if (queryResultStream != null)
        queryResultStream.close();
    }
  }

  /**
   * Queries related records from the service, imports them into the related table
   * and maps each object id of this table to its related features.
   */
  private Map<Long, FeatureResult> queryRelatedFeatures(final RelatedQueryParameters query,
      final GeodatabaseFeatureServiceTable relatedTable, 
      final boolean clearPrior, final boolean fetchFromService) throws Exception {
    InputStream queryResultStream = null;
    JsonParser parser = null;
    ByteArrayInputStream tmpGeodatabaseJSON = null;
    try {
      RelatedRecordsInput input = RelatedRecordsInput.fromParameters(query); 
      RelatedRecordsStreamTask queryStreamTask = new RelatedRecordsStreamTask(input, getServiceUrl(), credentials);
      queryResultStream = queryStreamTask.queryRelatedRecordsStream();

      Map<Long, FeatureResult> resultMap = null;
      if (queryResultStream != null) {
        // collect the related records as a features json
        String json = readRelatedRecordsJson(queryResultStream);
        // import into table.
        tmpGeodatabaseJSON = new ByteArrayInputStream(json.getBytes("UTF-8"));              
        importFeatures(tmpGeodatabaseJSON, relatedTable.nativeTableId, clearPrior, fetchFromService);

        // parse results
        queryResultStream.reset();
        parser = GeometryJsonUtils.createParser(queryResultStream);
        resultMap = parseRelatedRecordGroups(parser, relatedTable, query.getOutSpatialReference());
      }

      return resultMap;
    } finally {
      if (queryResultStream != null) {
        queryResultStream.close();
      }
      
      if (tmpGeodatabaseJSON != null) {
        tmpGeodatabaseJSON.close();
      }
      
      if (parser != null) {
        parser.close();
      }
    }
  }
  
  private Map<Long, FeatureResult> parseRelatedRecordGroups(JsonParser parser, 
      GeodatabaseFeatureTable relatedTable, SpatialReference outSr) throws IOException {
    Map<Long, FeatureResult> resultMap = new HashMap<Long, FeatureResult>();
    
    // Returns null, not an empty map, when the response does not start with a JSON object.
    if (parser == null || !GeometryJsonUtils.isStartObject(parser)) {
      return null;
    }
    
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String key = parser.getCurrentName();
      parser.nextToken();
      
      if (RELATED_RECORD_GROUPS_KEY.equals(key)) {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          // iterate through related record groups - each group holds the related
          // records of one object id and is mapped to 1 entry in the output.
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            // parser is at the start of an object in this position
            long objectId = -1L;
            List<RelatedRecord> relatedRecords = new ArrayList<RelatedRecord>();
            
            // move through one group per object id from the original layer.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
              key = parser.getCurrentName();
              parser.nextToken();
              
              if (OBJECT_ID_KEY.equals(key)) {
                objectId = parser.getLongValue();
              } else if (RELATED_RECORDS_KEY.equals(key)) {
                if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                  // process individual related records.
                  while (parser.nextToken() != JsonToken.END_ARRAY) {
                    RelatedRecord record = RelatedRecord.fromJson(parser, outSr, relatedTable.getObjectIdField());
                    relatedRecords.add(record);
                  }
                }
              } else {
                // Unknown keys inside a group are skipped with their whole subtree, so the parser
                // stays aligned on the group's keys.
                parser.skipChildren();
              }
            }
            
            // Groups without an objectId keep the -1 marker and are left out of the map. For
            // example, group objectId 4 with two records maps 4 to a result over those two record
            // ids.
            if (objectId != -1L) {
              // translate related records to GeodatabaseFeatureResult in the imported table.
              long[] ids = new long[relatedRecords.size()];
              int idx = 0;
              for (RelatedRecord record : relatedRecords) {
                ids[idx++] = record.getId();
              }
              FeatureResult result = new GeodatabaseFeatureResult(relatedTable, ids, 
                  outSr, relatedTable.getDisplayField(), relatedTable.getObjectIdField(), relatedTable.getFields());
              resultMap.put(objectId, result);
            }
          }
        }
      } else {
        parser.skipChildren();
      }
    }
    
    return resultMap;
  }

  private String readRelatedRecordsJson(InputStream inputStream) throws IOException {
    // For example, two groups holding one record each yield { "features": [r1,r2] }. No records
    // yield { "features": [] }, which imports nothing.
    StringBuilder combinedRawFeatures = new StringBuilder("{ \"features\": [");
    List<String> allRecords = new ArrayList<String>();
    
    JsonParser parser = null;
    try {
      parser = GeometryJsonUtils.createParser(inputStream);

      if (parser != null && GeometryJsonUtils.isStartObject(parser)) {
        while (parser.nextToken() != JsonToken.END_OBJECT) {
          String key = parser.getCurrentName();
          parser.nextToken();
          
          if (RELATED_RECORD_GROUPS_KEY.equals(key)) {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
              // Parse each object to extract the records and add to list
              while (parser.nextToken() != JsonToken.END_ARRAY) {
                List<String> records = RelatedRecordsReader.readRelatedRecordJsons(parser);
                allRecords.addAll(records);
              }
            }
          } else {
            parser.skipChildren();
          }
        }
      }
    } finally {
      if (parser != null) {
        parser.close();
      }
    }
    
    // Write records to combined features
    boolean first = true;
    for (String record : allRecords) {
      if (!first) {
        combinedRawFeatures.append(",");
      }
      
      combinedRawFeatures.append(record);
      first = false;
    }
    
    combinedRawFeatures.append("] }");
    return combinedRawFeatures.toString();
  }
  
  private static class RelatedRecordsReader {
    public static List<String> readRelatedRecordJsons(JsonParser parser)
        throws IOException {
      // returns each entry of "relatedRecords" as a JSON string
      if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
        return null;
      }

      List<String> records = new ArrayList<String>();

      while (parser.nextToken() != JsonToken.END_OBJECT) {
        String key = parser.getCurrentName();
        parser.nextToken();
        
        if (RELATED_RECORDS_KEY.equals(key)) {
          if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY) {
              // Each record is copied unchanged as a JSON tree, so the import receives the
              // service's own feature JSON.
              String record = new ObjectMapper().readTree(parser).toString();
              records.add(record);
            }
          }
        } else {
          parser.skipChildren();
        }
      }

      return records;
    }
  }
  
  private File writeTempFile(final InputStream queryResultStream,
      String prefix,
      String suffix)
      throws IOException {
    if (null == queryResultStream)
      return null;

    // The file goes to the default temporary directory. Callers delete it after the import.
    File tmpJsonFile = File.createTempFile(prefix, suffix);
    OutputStream outStream = new FileOutputStream(tmpJsonFile);
    try {
      byte buffer[] = new byte[4096];
      while (true) {
        // Copies in 4096-byte chunks until read returns -1. A zero-length read just loops again.
        int bytesRead = queryResultStream.read(buffer);
  
        if (-1 == bytesRead)
          break;
  
        outStream.write(buffer, 0, bytesRead);
      }
    } finally {
      outStream.close();
    }
  
    return tmpJsonFile;
  }

  private void importFeatures(final InputStream queryResultStream,
      final int importToTableNativeId,
      final boolean clearPrior,
      final boolean fetchFromService) throws IOException {
    // A null stream imports nothing and leaves the cache unchanged.
    if (null == queryResultStream)
      return;

    File tmpJsonFile = null;
    try {
      tmpJsonFile = writeTempFile(queryResultStream, "EsriFeatures", ".json");
      // Native imports are serialized on fileLock. The temporary file is deleted afterwards on
      // every path.
      synchronized (fileLock) {
        importFeaturesFromFile(tmpJsonFile.getAbsolutePath(), importToTableNativeId, clearPrior, fetchFromService);
      }
    } finally {
      // The caller's stream is closed on every path, so callers that close it again perform a
      // second close.
      queryResultStream.close();
      if (null != tmpJsonFile)
        tmpJsonFile.delete();
    }
  }
  
  private void importAttachmentInfos(long objectId,
      final InputStream attachmentResultStream) throws IOException {
    if (null == attachmentResultStream)
      return;

    File tmpAttachmentJson = null;
    try {
      tmpAttachmentJson = writeTempFile(attachmentResultStream, "EsriAttachmentInfos", ".json");
      synchronized (fileLock) {
        importAttachmentInfosFromFile(objectId, tmpAttachmentJson.getAbsolutePath());
      }
    } finally {
      attachmentResultStream.close();
      if (null != tmpAttachmentJson)
        tmpAttachmentJson.delete();
    }
  }

  private void importAttachment(long objectId, long attachmentId,
      final InputStream attachmentResultStream) throws IOException {
    if (null == attachmentResultStream)
      return;

    File tmpAttachmentFile = null;
    try {
      tmpAttachmentFile = writeTempFile(attachmentResultStream, "EsriAttachment", ".byte");
      synchronized (fileLock) {
        importAttachmentFromFile(objectId, attachmentId, tmpAttachmentFile.getAbsolutePath());
      }
    } finally {
      attachmentResultStream.close();
      if (null != tmpAttachmentFile)
        tmpAttachmentFile.delete();
    }
  }

  private void importFeaturesFromFile(final String fileName,
      final int importToTableNativeId,
      final boolean clearPrior,
      final boolean fetchFromService) {
    // Object ids from the service are always kept on import.
    nativeImportFeaturesByFilePath(getHandle(), importToTableNativeId, fileName, true, clearPrior, fetchFromService);
  }

  private void importAttachmentInfosFromFile(long objectId, final String fileName) {
    if (null == fileName) {
      return;
    }
    nativeImportAttachmentInfosByFilePath(getHandle(), nativeTableId, objectId, fileName);
  }
  
  private void importAttachmentFromFile(long objectId, long attachmentId, final String fileName) {
    if (null == fileName) {
      return;
    }
    nativeImportAttachmentByFilePath(getHandle(), nativeTableId, objectId, attachmentId, fileName);
  }
  
  private List<Map<String, Object>> parseFeatures(String featuresJson) {
    // reads the attachment attribute maps from the native JSON
    List<Map<String, Object>> retAttachmentMap = new ArrayList<Map<String, Object>>();
    if (featuresJson != null) {
      try {
        JsonParser createParser = GeometryJsonUtils.createParser(featuresJson);
  
        // Returns null for input that is not a JSON object, while null input gives an empty list.
        // Parse failures are rethrown unchecked.
        if (!GeometryJsonUtils.isStartObject(createParser))
          return null;
  
        while (createParser.nextToken() != JsonToken.END_OBJECT) {
          String fieldName = createParser.getCurrentName();
          // Only entries named "attachment" inside "attachmentattributes" are read. Each becomes a
          // map keyed by attribute names such as ATTACHMENT_ID_KEY.
          if ("attachmentattributes".equals(fieldName)) {
            while (createParser.nextToken() != JsonToken.END_ARRAY) {
              fieldName = createParser.getCurrentName();
              if ("attachment".equals(fieldName)) {
                createParser.nextToken();
                Map<String, Object> featureAsMap = GeometryJsonUtils.parseNameValueArray(createParser);
                retAttachmentMap.add(featureAsMap);
              }
            }
          }
        }
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }
    return retAttachmentMap;
  }
  
  native void nativeDeleteAllRows(long gHandle,
      int nativeTableId, boolean invalidateLocalCache);
  
  native String nativeGetUpdatedAttachmentJSONMap(long gHandle,
      int nativeTableId);

  native String nativeGetDeletedAttachmentJSONMap(long gHandle,
      int nativeTableId);

  native String nativeGetInsertedAttachmentJSONMap(long gHandle,
      int nativeTableId);
  
  native void nativeImportFeaturesByFilePath(long gHandle,
      int importToTableNativeId, String fileName, boolean useOIDs, boolean clearPrior, boolean fetchedFromService);
  
  native long nativeStartUploadAttachments(long gHandle, int nativeTableId);

  native void nativeAcknowledgeServiceAttachmentEdits(long geodatabasePointer,
      int id, long uploadTxn, 
      long[] addAckList, long[] updateAckList, long[] deleteAckList);
  
  native void nativeImportAttachmentInfosByFilePath(long geodatabasePointer, int tableId, long objectId, String fileName);
  
  native void nativeImportAttachmentByFilePath(long geodatabasePointer, int tableId, long objectId, long attachmentId, String fileName);

  native boolean nativeFeatureHasNoAttachments(long geodatabasePointer, int tableId, long objectId);
  
  native long nativeStartUploadFeatures(long gHandle, int nativeTableId);

  native void nativeAcknowledgeServiceFeatureEdits(long geodatabasePointer,
      int id, long uploadTxn, 
      long[] addAckList, long[] updateAckList, long[] deleteAckList);
}
