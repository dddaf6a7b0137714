package com.esri.core.internal.tasks.ags.query;

import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.codehaus.jackson.JsonParseException;

/**
 * Runs a QueryParameters query against a layer of a service and hands back the answer as a
 * FeatureResult.
 */
public class FeatureQueryExecutor {

  private final DynamicLayerQueryInput input;
  private final String url;
  private final UserCredentials credentials;

  public FeatureQueryExecutor(DynamicLayerQueryInput input, String url, UserCredentials credentials) {
    this.input = input;
    this.url = url;
    this.credentials = credentials;
  }

  public FeatureResult run() throws JsonParseException {
    return toResult(new FeatureQueryTask(input, url, credentials).queryFeatures());
  }

  /** The graphics of a feature set as a FeatureResult; null stays null. */
  public static FeatureResult toResult(FeatureSet fs) {
    return fs == null ? null : new FeatureSetResult(fs);
  }

  /** A FeatureResult over the graphics of one feature set; each iterator starts at the first. */
  static class FeatureSetResult extends FeatureResult {

    private final Graphic[] graphics;

    FeatureSetResult(FeatureSet fs) {
      this.graphics = fs.getGraphics() == null ? new Graphic[0] : fs.getGraphics();
      setFields(fs.getFields());
      setDisplayFieldName(fs.getDisplayFieldName());
      setObjectIdFieldName(fs.getObjectIdFieldName());
      setExceededTransferLimit(fs.isExceededTransferLimit());
    }

    @Override
    public long featureCount() {
      return graphics.length;
    }

    @Override
    public Iterator<Object> iterator() {
      return new ArrayList<Object>(Arrays.asList(graphics)).iterator();
    }
  }
}
