package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <p> Multi value parameter.</p>
 * 
 * 
 */
public class GPMultiValue<T extends GPParameter> extends GPParameter {


  private static final long serialVersionUID = 1L;

  /**
   * getValues returns this list itself, so changes made through it change this object.
   */
  ArrayList<T> parameters = new ArrayList<T>();

  /**
   * @param name The name of the parameter associated with this value.
   */
  public GPMultiValue(String name) {
    super();
    setParamName(name);
    this.dataType = DATATYPE_GPMULTIVALUE;
  }

  /**
   * Adds a single value.
   * @param value The single value to add.
   */
  public void addValue(T value) {
    this.parameters.add(value);
  }

  /**
   * Returns true if the queried Multi Value is equal to the this Multi Value.
   * 
   * @param obj
   * 
   * @return True if the specified object is the same as this Multi Value,
   *         otherwise false.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (GPMultiValue.class != obj.getClass())
      return false;
    GPMultiValue<?> other = (GPMultiValue<?>) obj;
    if (parameters == null) {
      if (other.parameters != null)
        return false;
    } else if (!parameters.equals(other.parameters))
      return false;
    return true;
  }

  @Override
  public void fromJson(final JsonParser jsonParser) throws IOException {
    // The caller must leave the parser inside the array; each element is a whole parameter object,
    // read until END_ARRAY.
    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
      // The element type is not checked here. createFromJson may also return null, so entries can
      // be null.
      @SuppressWarnings("unchecked")
      T param = (T) GPParameter.createFromJson(jsonParser);
      parameters.add(param);
    }
  }

  @Override
  public String generateValueParams() throws IOException {
    StringWriter sw = new StringWriter();
    JsonGenerator jg = GeometryJsonUtils.createGenerator(sw);

    jg.writeStartArray();
    for(T p : parameters) {
      // Each element's value JSON is written as a JSON string, so nested objects appear escaped
      // inside quotes.
      jg.writeString(p.generateValueParams());
    }

    jg.writeEndArray();
    jg.close();
    return sw.toString();
  }

  /**
   * @return List of values for a multivalue parameter.
   */
  public List<T> getValues() {
    return parameters;
  }

  /**
   * Returns a hash code value for this Multi Value.
   * 
   * @return A hash code value for this Multi Value.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
    return result;
  }

  public void setValues(List<T> items) {
    // Adopts an ArrayList without copying it; any other List is copied into a new
    // ArrayList.
    this.parameters = (items == null || items instanceof ArrayList) ? (ArrayList<T>) items : new ArrayList<T>(items);
  }
}
