package com.esri.core.tasks.ags.query;

import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

/**
 * Options for calculating statistical information for a Query.
 */
public class OutStatistics {
  public static enum Type {
    COUNT, SUM, MIN, MAX, AVG, STDDEV, VAR
  }

  Type type;

  String onStatisticField;

  String outStatisticFieldName;

  /**
   *
   * @param type The type of statistic to perform.
   * @param onStatisticField The name of the field to calculate the statistic on.
   * @param outStatisticFieldName The name of the field to store the statistic results.
   */
  public OutStatistics(Type type, String onStatisticField, String outStatisticFieldName) {
    super();
    this.type = type;
    this.onStatisticField = onStatisticField;
    this.outStatisticFieldName = outStatisticFieldName;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;

    // Requires an exact class match, so a subclass instance is never equal even when its fields
    // match.
    Class clazz = obj.getClass();
    if (OutStatistics.class != clazz)
      return false;

    OutStatistics statObj = (OutStatistics) obj;

    // Field names are compared with null matching only null.
    if (onStatisticField == null) {
      if (statObj.onStatisticField != null)
        return false;
    } else if (!onStatisticField.equals(statObj.onStatisticField))
      return false;

    if (outStatisticFieldName == null) {
      if (statObj.outStatisticFieldName != null)
        return false;
    } else if (!(outStatisticFieldName.equals(statObj.outStatisticFieldName)))
      return false;

    if (type != statObj.type)
      return false;

    return true;
  }

  /**
   * The name of the field to calculate the statistic on.
   *
   * @return
   */
  public String getOnStatisticField() {
    return onStatisticField;
  }

  /**
   * The name of the field to store the statistic results.
   */
  public String getOutStatisticFieldName() {
    return outStatisticFieldName;
  }

  /**
   * The type of statistic to perform.
   */
  public Type getType() {
    return type;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal statistics hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((onStatisticField == null) ? 0 : onStatisticField.hashCode());
    result = prime * result + ((outStatisticFieldName == null) ? 0 : outStatisticFieldName.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());

    return result;
  }

  /**
   * True only when type is null and both field names are blank. Any one set field makes the
   * statistic non-empty.
   */
  public boolean isEmpty() {
    return (type == null) && ArrayUtil.isBlank(onStatisticField) && ArrayUtil.isBlank(outStatisticFieldName);
  }

  /**
   * The name of the field to calculate the statistic on.
   */
  public void setOnStatisticField(String onStatisticField) {
    this.onStatisticField = onStatisticField;
  }

  /**
   * The name of the field to store the statistic results.
   */
  public void setOutStatisticFieldName(String outStatisticFieldName) {
    this.outStatisticFieldName = outStatisticFieldName;
  }

  /**
   * The type of statistic to perform.
   */
  public void setType(Type type) {
    this.type = type;
  }

  /**
   * This method gets the statistics as a JSON string that is sent as a value for outStatistics parameter.
   *
   * @return JSON object string, or null if this statistic is empty
   */
  public String toJson() {
    // An empty statistic yields null rather than "{}".
    if (isEmpty()) {
      return null;
    }

    StringWriter writer = new StringWriter();
    JsonGenerator json = null;
    try {
      json = GeometryJsonUtils.createGenerator(writer);

      json.writeStartObject();

      if (type != null) {
        // Uses the lowercased enum name. For example, SUM on "POP" into "TOTAL" gives
        // {"statisticType":"sum","onStatisticField":"POP","outStatisticFieldName":"TOTAL"}.
        json.writeStringField("statisticType", type.toString().toLowerCase(Locale.ENGLISH));
      }

      if (!ArrayUtil.isBlank(onStatisticField)) {
        json.writeStringField("onStatisticField", onStatisticField);
      }

      if (!ArrayUtil.isBlank(outStatisticFieldName)) {
        json.writeStringField("outStatisticFieldName", outStatisticFieldName);
      }
      json.writeEndObject();
      json.close();

    } catch (JsonGenerationException e) {
      // On a generation error the stack trace is printed, and whatever text was written so far is
      // returned.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return writer.toString();
  }
}
