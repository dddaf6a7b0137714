package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * <p> GP Geometry Record Set.</p>
 * 
 */
public class GPRecordSet extends GPParameter {


  /**
   * exceededTransferLimit.
   */
  private static final String EXCEEDED_TRANSFER_LIMIT = "exceededTransferLimit";

  private static final long serialVersionUID = 1L;
  /**
   * The boolean value of exceeded transfer limit.
   */
  private boolean exceededTransferLimit;
  
  /**
   * The graphics of this record set.
   */
  private ArrayList<Graphic> graphics = new ArrayList<Graphic>();

  /**
   * Constructs a Record Set object with a specified parameter name.
   * 
   * @param paramName The name of the parameter associated with this value.
   */
  public GPRecordSet(String paramName) {
    super();
    setParamName(paramName);
    this.dataType = DATATYPE_GPRECORDSET;
  }

  /**
   * Adds a single graphic.
   * @param g The graphic to add.
   */
  public void addGraphic(Graphic g) {
    // graphics can be null after setGraphics(null); adding brings back a list.
    if (graphics == null) {
      graphics = new ArrayList<Graphic>();
    }
    this.graphics.add(g);
  }

  /**
   * Returns true if the queried Record Set is equal to the this Record Set.
   * 
   * @param obj
   * 
   * @return True if the specified object is the same as this Record Set,
   *         otherwise false.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (GPRecordSet.class != obj.getClass())
      return false;
    GPRecordSet other = (GPRecordSet) obj;
    if (exceededTransferLimit != other.exceededTransferLimit)
      return false;
    if (graphics == null) {
      if (other.graphics != null)
        return false;
    } else {
      // Order is ignored: the lists must have the same size and this list must contain every
      // graphic of the other.
      if (other.graphics == null || graphics.size() != other.graphics.size())
        return false;
      if (!graphics.containsAll(other.graphics))
        return false;
    }
    return true;
  }

  @Override
  public void fromJson(JsonParser jsonParser) throws JsonParseException, IOException {
    if (!GeometryJsonUtils.isStartObject(jsonParser)) {
      throw new EsriServiceException("Unable to parse the Response for this GPRecordSet.");
    }

    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String curName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      if ("features".equals(curName)) {
        // The parser is on the features START_ARRAY. Graphics are appended to the existing list,
        // so repeated parses accumulate.
        if (graphics == null) {
          graphics = new ArrayList<Graphic>();
        }
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Graphic g = GeometryJsonUtils.readGraphic(jsonParser);
          graphics.add(g);
        }
      } else if (EXCEEDED_TRANSFER_LIMIT.equals(curName)) {
        // Requires a JSON boolean token.
        this.exceededTransferLimit = jsonParser.getBooleanValue();
      } else {
        jsonParser.skipChildren();
      }
    }
  }

  @Override
  public Map<String, String> generateRequestParams() {
    // Appends exceededTransferLimit as "true" or "false" after the base keys.
    Map<String, String> params = super.generateRequestParams();

    params.put(EXCEEDED_TRANSFER_LIMIT, String.valueOf(this.exceededTransferLimit));

    return params;
  }

  @Override
  public String generateValueParams() throws IOException {
    StringWriter sw = new StringWriter();
    JsonFactory f = new MappingJsonFactory();
    JsonGenerator jg = f.createJsonGenerator(sw);

    jg.writeStartObject();
    // Null graphics produce {} with no features key; an empty list produces "features":[].
    if (graphics != null) {
      jg.writeFieldName("features");
      jg.writeStartArray();
      for (Graphic graphic : graphics) {
        // Inserted unescaped, so graphicToJson must return one complete JSON value.
        jg.writeRawValue(GeometryJsonUtils.graphicToJson(graphic, null));
      }
      jg.writeEndArray();
    }
    jg.writeEndObject();
    jg.close();
    return sw.getBuffer().toString();
  }

  /**
   * @return The graphics of this record set.
   */
  public ArrayList<Graphic> getGraphics() {
    return graphics;
  }

  /**
   * Returns a hash code value for this Record Set.
   * 
   * @return A hash code value for this Record Set.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same constants as Boolean.hashCode.
    result = prime * result + (exceededTransferLimit ? 1231 : 1237);
    // equals ignores order and repetition, so only the size is used for the graphics.
    result = prime * result + ((graphics == null) ? 0 : graphics.size() + 1);
    return result;
  }

  /**
   * @param graphics The graphics of this record set.
   */
  public void setGraphics(ArrayList<Graphic> graphics) {
    this.graphics = graphics;
  }

  public GPRecordSet() {
    this("");
  }

}
