package com.esri.core.tasks.query;

import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

/**
 * The class for statistics query. For example, the input parameter allows the
 * user to request the sum (Type.SUM) of some field (on_statistic_field) for
 * each group as identified by the input parameter group_by_fields. The
 * resulting sum is returned to the user as out_statistics_field_name.
 * 
 * 
 */
public class OutStatistics {

  /**
   * Each constant is sent lower-cased as the statisticType value, for example SUM becomes "sum".
   */
  public static enum Type {
    COUNT, SUM, MIN, MAX, AVG, STDDEV, VAR
  }

  Type type;
  String onStatisticField;
  String outStatisticFieldName;

  /**
   * Constructor.
   * 
   * @param type
   *          the statistic type
   * @param onStatisticField
   *          the field that should be used to perform the statistic operation
   * @param outStatisticFieldName
   *          the name of the feature attribute field that stores the result of
   *          the statistic operation.
   */
  public OutStatistics(Type type, String onStatisticField,
      String outStatisticFieldName) {
    super();
    this.type = type;
    this.onStatisticField = onStatisticField;
    this.outStatisticFieldName = outStatisticFieldName;
  }

  /**
   * Equal only when the type and both field names match; two null names count as equal. The exact
   * class is required, so a subclass instance is never equal.
   */
  @Override
  public boolean equals(Object obj) {
    boolean res = false;
    if (obj == this)
      res = true;
    else if (obj == null)
      res = false;
    else if (OutStatistics.class != obj.getClass())
      res = false;
    else {
      OutStatistics o = (OutStatistics) obj;
      if (onStatisticField == null) {
        if (o.onStatisticField != null)
          return false;
      } else if (!onStatisticField.equals(o.onStatisticField))
        return false;
      if (outStatisticFieldName == null) {
        if (o.outStatisticFieldName != null)
          return false;
      } else if (!outStatisticFieldName.equals(o.outStatisticFieldName))
        return false;
      if (type != o.type)
        return false;

      res = true;
    }
    return res;
  }

  /**
   * Get the onStatisticField. the field that should be used to perform the
   * statistic operation.
   * 
   * @return the onStatisticField.
   */
  public String getOnStatisticField() {
    return onStatisticField;
  }

  /**
   * Get the name of the feature attribute field that stores the result of the
   * statistic operation.
   * 
   * @return the name of the feature attribute field that stores the result of
   *         the statistic operation.
   */
  public String getOutStatisticFieldName() {
    return outStatisticFieldName;
  }

  /**
   * Get the StatisticType.
   * 
   * @return the StatisticType.
   */
  public Type getType() {
    return type;
  }

  /**
   * Hashes the same three fields that equals compares, so equal instances hash alike. Keep the two
   * methods in step if a field is added.
   */
  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    result = prime * result
        + ((onStatisticField == null) ? 0 : onStatisticField.hashCode());
    result = prime * result
        + ((outStatisticFieldName == null) ? 0 : outStatisticFieldName
            .hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  /**
   * Returns true if this OutStatistics has no statistic type and no field
   * names.
   * 
   * @return true if this OutStatistics has no statistic type and no field
   *         names
   */
  public boolean isEmpty() {
    // True only when all three are unset. Field names that ArrayUtil.isBlank accepts count as
    // unset, the same test toJson uses to skip them.
    return type == null
        && ArrayUtil.isBlank(onStatisticField)
        && ArrayUtil.isBlank(outStatisticFieldName);
  }

  /**
   * Set the onStatisticField. the field that should be used to perform the
   * statistic operation.
   * 
   * @param onStatisticField
   *          the field that should be used to perform the statistic operation.
   */
  public void setOnStatisticField(String onStatisticField) {
    this.onStatisticField = onStatisticField;
  }

  /**
   * Set the name of the feature attribute field that stores the result of the
   * statistic operation.
   * 
   * @param outStatisticFieldName
   *          the name of the feature attribute field that stores the result of
   *          the statistic operation.
   */
  public void setOutStatisticFieldName(String outStatisticFieldName) {
    this.outStatisticFieldName = outStatisticFieldName;
  }

  /**
   * Set the statistic type.
   * 
   * @param type
   *          the statistic type.
   */
  public void setType(Type type) {
    this.type = type;
  }

  public String toJson() {
    // An empty statistic serializes to null rather than an empty object, so callers must handle a
    // null result.
    if (isEmpty())
      return null;

    StringWriter w = new StringWriter();
    try {
      JsonGenerator g = GeometryJsonUtils.createGenerator(w);
      g.writeStartObject();
      {
        // Each member is written only when it is set, so a partly filled statistic produces an
        // object with just those keys.
        if (type != null)
          g.writeStringField("statisticType", type.toString().toLowerCase(Locale.ENGLISH));
        if (!ArrayUtil.isBlank(onStatisticField))
          g.writeStringField("onStatisticField", onStatisticField);
        if (!ArrayUtil.isBlank(outStatisticFieldName))
          g.writeStringField("outStatisticFieldName", outStatisticFieldName);
      }
      g.writeEndObject();
      g.close();
    } catch (JsonGenerationException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return w.toString();
  }
}
