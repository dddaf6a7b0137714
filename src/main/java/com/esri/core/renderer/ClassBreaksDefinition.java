package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import java.io.IOException;

/**
 * A ClassBreaksDefinition defines the basic way in which to break up the range of values in a field. Some
 * built-in definitions are provided with ClassBreaksDefinition so that a user can retrieve or insert the
 * basic parameters for the definition.
 */
public class ClassBreaksDefinition extends ClassificationDefinition {

  /**
   * A standard deviation interval of one half.
   */
  public static final float HALF = 0.5f;

  /**
   * A standard deviation interval of one.
   */
  public static final float ONE = 1.0f;

  /**
   * A standard deviation interval of one quarter.
   */
  public static final float QUARTER = 0.25f;

  /**
   * A standard deviation interval of one third.
   */
  public static final float THIRD = 0.33f;

  private static final String normalizationFieldKey = "normalizationField";
  private static final String normalizationTypeKey = "normalizationType";
  private static final String standardDeviationIntervalKey = "standardDeviationInterval";
  private static final String breakCountKey = "breakCount";
  private static final String classificationMethodKey = "classificationMethod";
  private static final String classificationFieldKey = "classificationField";
  /**
   * Every constructor overwrites both defaults, so they only show what an unset field would mean.
   */
  private float stdDevInterval = 1.0f;
  private NormalizationType normalizationType = NormalizationType.None;;
  private String normalizationField;
  private String classificationField;
  private ClassificationMethod classificationMethod;
  private int breakCount;

  /**
   * No factory or setter checks its arguments, so null or negative values are stored as given.
   */
  protected ClassBreaksDefinition(String classificationField, ClassificationMethod classificationMethod, int breakCount,
      float stdDeviationInterval, NormalizationType normalizationType, String normalizationField) {

    super();

    this.classificationField = classificationField;
    this.classificationMethod = classificationMethod;
    this.breakCount = breakCount;
    this.stdDevInterval = stdDeviationInterval;
    this.normalizationType = normalizationType;
    this.normalizationField = normalizationField;

    _type = "classBreaksDef";

  }

  /**
   * Creates a ClassBreaksDefinition based on an existing field and count. By default, the
   * normalizationType is set to NormalizationType.None and the standard deviation is set to
   * 1.0.
   * 
   * @param classificationField A string value associated with the chosen attribute field.
   * @param method An enumeration value associated with the method of classification
   *          defined in the ClassificationMethod
   * @param breakCount The number of breaks used to classify the data.
   */
  public static ClassBreaksDefinition createByClassificationMethod(String classificationField, ClassificationMethod method,
      int breakCount) {
    // An interval of 1.0 is stored, but it is written to JSON only when the method is
    // StdDeviation.
    ClassBreaksDefinition classBreak = new ClassBreaksDefinition(classificationField, method, breakCount, 1.0f,
        NormalizationType.None, null);
    return classBreak;
  }

  /**
   * Creates a ClassBreaksDefinition by normalization method and type. By default, the standard deviation
   * value is set to HALF.
   * 
   * @param classificationField A string value associated with the chosen attribute field.
   * @param method An enumeration value associated with the method of classification defined
   *          in the ClassificationMethod.
   * @param breakCount The number of breaks used to classify the data.
   * @param normalizationType An enumeration value associated with the type of normalization defined in the
   *          NormalizationType.
   */
  public static ClassBreaksDefinition createByNormalizationMethod(String classificationField, ClassificationMethod method,
      int breakCount, NormalizationType normalizationType) {
    // normalizationField stays null, so passing NormalizationType.ByField here writes a null
    // "normalizationField".
    ClassBreaksDefinition classBreak = new ClassBreaksDefinition(classificationField, method, breakCount, 0.5f,
        normalizationType, null);
    return classBreak;
  }

  /**
   * Creates a ClassBreaksDefinition by standard deviation value. Standard deviation values are
   * QUARTER, THIRD, HALF, or ONE. By default, the classificationMethod is set to
   * ClassificationMethod StdDeviation and the normalizationType is set to NormalizationType None.
   * 
   * @param classificationField A string value associated with the chosen attribute field.
   * @param stdDeviationInterval A decimal value associated with a standard deviation value defined as QUARTER,
   *          THIRD, HALF, or ONE.
   */
  public static ClassBreaksDefinition createByStdDeviation(String classificationField, float stdDeviationInterval) {
    // breakCount is 0 here and is still written as "breakCount": 0.
    return new ClassBreaksDefinition(classificationField, ClassificationMethod.StdDeviation, 0, stdDeviationInterval,
        NormalizationType.None, null);
  }

  /**
   * Creates a ClassBreaksDefinition by normalized field value.
   * 
   * @param classificationField A string value associated with the chosen attribute field.
   * @param classificationMethod An enumeration value associated with the method of classification defined in the
   *          ClassificationMethod.
   * @param breaks The number of breaks used to classify the data.
   * @param normalizationField A string value associated with the field used for normalization.
   */
  public static ClassBreaksDefinition createWithNormalizeByField(String classificationField,
      ClassificationMethod classificationMethod, int breaks, String normalizationField) {
    // The 0.5 interval is written only if classificationMethod is StdDeviation.
    return new ClassBreaksDefinition(classificationField, classificationMethod, breaks, 0.5f,
        NormalizationType.ByField, normalizationField);
  }

  /**
   * Retrieves the number of breaks in the ClassBreakRenderer.
   * 
   * @return An int associated with the number of breaks.
   */
  public int getBreakCount() {
    return breakCount;
  }

  /**
   * Retrieves the attribute field for the ClassBreakDefinition.
   * 
   * @return A string value associated with a specific attribute field.
   */
  public String getClassificationField() {
    return classificationField;
  }

  /**
   * Retrieves the classification method used in a ClassBreakRenderer.
   * 
   * @return The ClassificationMethod of the definition.
   */
  public ClassificationMethod getClassificationMethod() {
    return classificationMethod;
  }

  /**
   * Retrieves the normalization field for the ClassBreakDefinition.
   * 
   * @return A string value associated with a specific attribute field.
   */
  public String getNormalizationField() {
    return normalizationField;
  }

  /**
   * Retrieves the type of normalization associated with a ClassBreakRenderer.
   * 
   * @return The NormalizationType of the definition.
   */
  public NormalizationType getNormalizationType() {
    return normalizationType;
  }

  /**
   * Retrieves a float value representing a standard deviation value.
   * 
   * @return A float value of one of the following: QUARTER, THIRD, HALF, or ONE.
   */
  public float getStdDevInterval() {
    return stdDevInterval;
  }

  /**
   * Sets the numeric breaks for the renderer.
   * 
   * @param breakCount An int value used to identify a change in breaks for the ClassBreaksRenderer
   *          definition.
   */
  public void setBreakCount(int breakCount) {
    this.breakCount = breakCount;
  }

  /**
   * Sets the field used in the break definition.
   * 
   * @param classificationField A string value associated with the field used in the break definition.
   */
  public void setClassificationField(String classificationField) {
    this.classificationField = classificationField;
  }

  /**
   * Sets the classification method used to classify the breaks.
   * 
   * @param classificationMethod The classificationMethod to be used in the definition.
   */
  public void setClassificationMethod(ClassificationMethod classificationMethod) {
    this.classificationMethod = classificationMethod;
  }

  /**
   * Sets the normalization field for the ClassBreakDefinition.
   * 
   * @param normalizationField A string value associated with the field to be normalized.
   */
  public void setNormalizationField(String normalizationField) {
    this.normalizationField = normalizationField;
  }

  /**
   * Sets the normalization type to be used by ClassBreakRenderer values.
   * 
   * @param normalizationType A NormalizationType value.
   */
  public void setNormalizationType(NormalizationType normalizationType) {
    this.normalizationType = normalizationType;
  }

  /**
   * Sets the standard deviation value associated with rendering.
   * 
   * @param stdDevInterval A float value associated with rendering the definition.
   */
  public void setStdDevInterval(float stdDevInterval) {
    this.stdDevInterval = stdDevInterval;
  }

  @Override
  protected void toJson(JsonGenerator writer) throws Exception {
    // The base fields come first, in the same object.
    super.toJson(writer);

    writer.writeStringField(classificationFieldKey, classificationField);
    // A null method throws here. A definition read from JSON gets null when the method string is
    // missing or unknown.
    writer.writeStringField(classificationMethodKey, classificationMethod.getValue());
    writer.writeNumberField(breakCountKey, breakCount);
    // Only StdDeviation carries an interval. For example, QUARTER combined with Quantile writes no
    // "standardDeviationInterval".
    if (classificationMethod == ClassBreaksDefinition.ClassificationMethod.StdDeviation) {
      writer.writeNumberField(standardDeviationIntervalKey, stdDevInterval);
    }

    // None is the default and is omitted.
    if (normalizationType != NormalizationType.None) {
      writer.writeStringField(normalizationTypeKey, normalizationType.getValue());
    }

    // The field is written only for ByField, even if normalizationField holds a value under
    // another type.
    if (normalizationType == NormalizationType.ByField) {
      writer.writeStringField(normalizationFieldKey, normalizationField);
    }
  }

  @Override
  public String toString() {
    return "ClassBreaksDefinition [classificationField=" + classificationField + ", classificationMethod="
        + classificationMethod + ", breakCount=" + breakCount + ", stdDevInterval=" + stdDevInterval
        + ", normalizationField=" + normalizationField + ", normalizationType=" + normalizationType + ","
        + super.toString() + "]";
  }

  public ClassBreaksDefinition(JsonNode how) {
    super(how);
    classificationField = GeometryJsonUtils.getStringField(how, classificationFieldKey);
    classificationMethod = ClassificationMethod.fromString(GeometryJsonUtils.getStringField(how,
        classificationMethodKey));
    // Missing keys give breakCount 1 and interval 1.0. These differ from the factory defaults of 0
    // breaks in createByStdDeviation and a 0.5 interval in the normalization factories.
    breakCount = GeometryJsonUtils.getIntField(how, breakCountKey, 1);
    stdDevInterval = GeometryJsonUtils.getFloatField(how, standardDeviationIntervalKey, 1.0f);
    normalizationType = NormalizationType.fromString(GeometryJsonUtils.getStringField(how,
        normalizationTypeKey));
    // Read whatever the normalization type is.
    normalizationField = GeometryJsonUtils.getStringField(how, normalizationFieldKey);
  }

  /**
   * ClassificationMethod defines the methods used in creating a ClassBreakDefinition. ClassBreakDefinitons are used with ClassBreaksRenderer.
   */
  public enum ClassificationMethod {
    /**
     * The distribution of the data is inspected for ways to group data in classes that minimize the in-class
     * variance.
     */
    NaturalBreaks("esriClassifyNaturalBreaks"),
    /**
     * The distances between breaks are equal.
     */
    EqualInterval("esriClassifyEqualInterval"),
    /**
     * An equal number of elements are placed in each class.
     */
    Quantile("esriClassifyQuantile"),
    /**
     * The classes are defined by standard deviation intervals around the mean.
     */
    StdDeviation("esriClassifyStandardDeviation"),
  
    GeoInterval("esriClassifyGeometricalInterval");

    String value;

    private ClassificationMethod(String value) {
      this.value = value;
    }

    /**
     * Matches only the exact, case-sensitive wire strings, so "esriClassifyQuantile" gives
     * Quantile. null or any other string returns null.
     */
    public static ClassificationMethod fromString(String value) {
      return "esriClassifyNaturalBreaks".equals(value) ? NaturalBreaks
          : "esriClassifyEqualInterval".equals(value) ? EqualInterval
              : "esriClassifyQuantile".equals(value) ? Quantile : "esriClassifyStandardDeviation".equals(value) ? StdDeviation
                  : "esriClassifyGeometricalInterval".equals(value) ? GeoInterval : null;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Returns the wire value, so string concatenation such as ClassBreaksDefinition.toString
      // shows "esriClassifyQuantile" rather than "Quantile".
      return value;
    }
  };
}
