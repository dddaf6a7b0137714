package com.esri.core.tasks.ags.query;

import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.tasks.ags.query.FeatureQueryTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureSet;

import java.util.Map;

import org.codehaus.jackson.JsonParseException;

/**
 * QueryTask submits a query operation to an ArcGIS services map service,
 * feature service, or layer with query parameters and returns feature sets, ids
 * or count.
 */
public class QueryTask {

  String _url;
  UserCredentials credentials;

  /**
   * Default constructor.
   *
   * @param url
   *          The URL of the service on which to perform the Query.
   */
  public QueryTask(String url) {
    _url = url;

  }

  /**
   * Constructor with credentials.
   *
   * @param url
   *          The URL of the task to perform
   * @param credentials
   *          User Credentials
   */
  public QueryTask(String url, UserCredentials credentials) {
    _url = url;

    // Keeps the result of getCopy rather than the caller's object. The one-argument constructor
    // leaves credentials null.
    this.credentials = (credentials == null) ? null : credentials.getCopy();
  }

  /**
   * Execute a query and fetch set of features from the server. Executes task
   * without callbacks.
   *
   * @param qry
   *          The query to submit to the server.
   * @return the FeatureSet corresponding to the query.
   *
   * @throws JsonParseException
   */
  public FeatureSet execute(Query qry) throws JsonParseException {

    // Each call builds a new task from the query's live parameter object. Changes to the query
    // between calls affect later executions.
    FeatureQueryTask task = new FeatureQueryTask(qry.getParams(), _url, credentials);

    return task.queryFeatures();
  }

  /**
   * Executes a relationship query task.
   *
   * @param query
   *          A RelationshipQuery object generates and returns a mapping of the
   *          parent and its related records.
   * @return Map of records where each record refers to its attributes as
   *         FeatureSet.
   */
  public Map<Integer, FeatureSet> executeRelationshipQuery(RelationshipQuery query) throws JsonParseException {

    // Each call builds a new input from the relationship query's live parameters, this task's URL
    // and its credentials.
    FeatureQueryTask task = new FeatureQueryTask(query.getParams(), _url, credentials);
    return task.queryRelatedRecords();
  }
}
