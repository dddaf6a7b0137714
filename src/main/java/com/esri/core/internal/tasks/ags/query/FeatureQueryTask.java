package com.esri.core.internal.tasks.ags.query;

import static com.esri.core.internal.util.GeometryJsonUtils.asParseException;
import static com.esri.core.internal.util.GeometryJsonUtils.close;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Sends a layer's query (a DynamicLayerQueryInput) to <code>{layer}/query</code> or a
 * RelatedRecordsInput to <code>{layer}/queryRelatedRecords</code> and reads the answer into
 * feature sets.
 */
public class FeatureQueryTask extends ServiceTask<FeatureSet> {

  private static final long serialVersionUID = 1L;

  public FeatureQueryTask(ActionInput input, String url, UserCredentials credentials) {
    super(input, url, credentials);
  }

  protected FeatureQueryTask(ActionInput input, String url, UserCredentials credentials,
      TaskListener<FeatureSet> listener) {
    super(input, url, credentials, listener);
  }

  @Override
  public FeatureSet execute() throws JsonParseException {
    return queryFeatures();
  }

  /** The features, or with returnIdsOnly the object ids, that match the query. */
  public FeatureSet queryFeatures() throws JsonParseException {
    DynamicLayerQueryInput input = (DynamicLayerQueryInput) actionInput;
    JsonParser parser = null;
    try {
      parser = JsonRequestHandler.fetchJsonAuthenticated(
          serviceURL + (input.isDynamicLayer() ? "/dynamicLayer" : "") + "/query",
          input.generateRequestParams(), getServiceCredentials());
      return FeatureSet.fromJson(parser, false, input.getMaxFeatures());
    } catch (IOException e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }

  /**
   * The related records of each object id, keyed by that id. Each group's feature set takes the
   * response's fields and spatial reference.
   */
  public Map<Integer, FeatureSet> queryRelatedRecords() throws JsonParseException {
    JsonParser parser = null;
    try {
      parser = JsonRequestHandler.fetchJsonAuthenticated(serviceURL + "/queryRelatedRecords",
          ((RelatedRecordsInput) actionInput).generateRequestParams(), getServiceCredentials());
      Map<Integer, FeatureSet> result = new LinkedHashMap<Integer, FeatureSet>();
      if (!GeometryJsonUtils.isStartObject(parser))
        return result;

      List<Field> fields = null;
      SpatialReference sr = null;
      while (parser.nextToken() != JsonToken.END_OBJECT) {
        String name = parser.getCurrentName();
        parser.nextToken();
        if ("relatedRecordGroups".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            int objectId = -1;
            List<Graphic> graphics = new ArrayList<Graphic>();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
              String key = parser.getCurrentName();
              parser.nextToken();
              if ("objectId".equals(key)) {
                objectId = parser.getIntValue();
              } else if ("relatedRecords".equals(key) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
                while (parser.nextToken() != JsonToken.END_ARRAY)
                  graphics.add(GeometryJsonUtils.readGraphic(parser));
              } else {
                parser.skipChildren();
              }
            }
            FeatureSet fs = new FeatureSet();
            fs.setGraphics(graphics.toArray(new Graphic[0]));
            result.put(Integer.valueOf(objectId), fs);
          }
        } else if ("fields".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
          fields = new ArrayList<Field>();
          while (parser.nextToken() != JsonToken.END_ARRAY)
            fields.add(Field.fromJson(parser));
        } else if ("spatialReference".equals(name)) {
          sr = SpatialReference.fromJson(parser);
        } else {
          parser.skipChildren();
        }
      }
      // The fields and spatial reference may follow the groups in the response.
      for (FeatureSet fs : result.values()) {
        fs.setFields(fields);
        fs.setSpatialReference(sr);
      }
      return result;
    } catch (IOException e) {
      throw asParseException(e);
    } finally {
      close(parser);
    }
  }
}
