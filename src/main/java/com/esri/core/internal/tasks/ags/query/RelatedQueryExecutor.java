package com.esri.core.internal.tasks.ags.query;

import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureSet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;

/**
 * Runs a RelatedQueryParameters query against a layer of a service: the related features of each
 * object id, keyed by that id.
 */
public class RelatedQueryExecutor {

  private final RelatedRecordsInput input;
  private final String url;
  private final UserCredentials credentials;

  public RelatedQueryExecutor(RelatedRecordsInput input, String url, UserCredentials credentials) {
    this.input = input;
    this.url = url;
    this.credentials = credentials;
  }

  public Map<Long, FeatureResult> run() throws JsonParseException {
    Map<Integer, FeatureSet> groups = new FeatureQueryTask(input, url, credentials).queryRelatedRecords();
    Map<Long, FeatureResult> result = new LinkedHashMap<Long, FeatureResult>();
    for (Map.Entry<Integer, FeatureSet> e : groups.entrySet())
      result.put(Long.valueOf(e.getKey().longValue()), FeatureQueryExecutor.toResult(e.getValue()));
    return result;
  }
}
