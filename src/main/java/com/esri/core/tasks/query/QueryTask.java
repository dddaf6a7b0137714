package com.esri.core.tasks.query;

import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.ags.query.FeatureQueryExecutor;
import com.esri.core.internal.tasks.ags.query.RelatedQueryExecutor;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureResult;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;

/**
 * This class is responsible for executing query against a REST query task.
 * 
 * 
 */
public class QueryTask {

  String _url;
  UserCredentials _credentials;

  /**
   * Constructor.
   * http://server/arcgis/rest/services/DamageAssessment/FeatureServer/0
   * 
   * @param url
   *          the url to the layer.
   */
  public QueryTask(String url) {
    // A task built this way carries no credentials.
    this._url = url;
  }

  /**
   * Constructor.
   * <p>
   * 
   * @param url
   *          the url to the Layer. http://server/arcgis/rest/services/DamageAssessment/FeatureServer/0
   * @param uc
   *          the UserCredentials.
   */
  public QueryTask(String url, UserCredentials uc) {
    this._url = url;
    // The credentials are copied, so later changes to the caller's object do not affect this task.
    // A null value leaves the task without credentials.
    this._credentials = uc == null ? null : uc.getCopy();
  }

  /**
   * Runs on the calling thread. The parameters are read at call time.
   */
  public FeatureResult execute(QueryParameters query) throws JsonParseException {
    FeatureQueryExecutor exe = new FeatureQueryExecutor(query.getParams(),
        this._url, this._credentials);
    return exe.run();
  }

  public Map<Long, FeatureResult> executeRelationshipQuery(
      RelatedQueryParameters relQuery) throws JsonParseException {
    RelatedQueryExecutor exe = new RelatedQueryExecutor(relQuery.getParams(),
        this._url, this._credentials);
    return exe.run();
  }

  /**
   * Executes the query asynchronously.
   * 
   * @param query
   *          The QueryParameters instance.
   * @param callback
   *          The callback listener
   * @return a future which can be used to check and cancel the request.
   */
  public Future<FeatureResult> execute(final QueryParameters query,
      final CallbackListener<FeatureResult> callback) {
    // The work runs on the shared fixed executor. The parameters are read when the task runs, not
    // when it is submitted, so later edits to query are picked up.
    return SharedExecutors.fixedExecutor
        .submit(new Callable<FeatureResult>() {

          @Override
          public FeatureResult call() throws JsonParseException {
            FeatureResult res = null;
            try {
              res = execute(query);
              // Once the thread is interrupted, for example by cancelling the future, the result
              // is returned without notifying the callback.
              if (Thread.currentThread().isInterrupted()) {
                return res;
              }

              if (callback != null) {
                callback.onCallback(res);
              }

            } catch (Exception e) {
              // With no callback the exception is rethrown and surfaces through Future.get.
              // Otherwise only onError is called. An exception thrown by onCallback itself also
              // lands here.
              if (callback == null)
                throw e;
              callback.onError(e);
            }
            return res;
          }
        });
  }

  /**
   * Executes the related query asynchronously.
   * 
   * @param query
   *          The RelatedQueryParameters instance.
   * @param callback
   *          The callback listener
   * @return a future which can be used to check and cancel the request.
   */
  public Future<Map<Long, FeatureResult>> executeRelationshipQuery(
      final RelatedQueryParameters query,
      final CallbackListener<Map<Long, FeatureResult>> callback) {
    // Same flow as the asynchronous execute: interruption skips the callback, and errors go to
    // onError or are rethrown.
    return SharedExecutors.fixedExecutor
        .submit(new Callable<Map<Long, FeatureResult>>() {

          @Override
          public Map<Long, FeatureResult> call() throws JsonParseException {
            Map<Long, FeatureResult> res = null;
            try {
              res = executeRelationshipQuery(query);
              if (Thread.currentThread().isInterrupted()) {
                return res;
              }

              if (callback != null) {
                callback.onCallback(res);
              }

            } catch (Exception e) {
              if (callback == null)
                throw e;
              callback.onError(e);
            }
            return res;
          }
        });
  }

}
