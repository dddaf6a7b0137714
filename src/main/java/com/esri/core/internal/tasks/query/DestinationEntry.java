package com.esri.core.internal.tasks.query;

import com.esri.core.internal.tasks.ags.query.FeatureQueryExecutor;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureSet;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Turns the answer of a statistics (aggregate) query of a local table, a feature set in JSON with
 * one feature per group, into a FeatureResult.
 */
public final class DestinationEntry {

  private DestinationEntry() {
  }

  /** The features of the JSON; null for a null answer. */
  public static FeatureResult toFeatureResult(String json) {
    if (json == null)
      return null;
    JsonParser parser = null;
    try {
      parser = GeometryJsonUtils.createParser(json);
      parser.nextToken();
      return FeatureQueryExecutor.toResult(FeatureSet.fromJson(parser));
    } catch (IOException e) {
      throw new RuntimeException("Unreadable statistics result", e);
    } finally {
      try {
        if (parser != null)
          parser.close();
      } catch (IOException e) {
        // the answer is read
      }
    }
  }
}
