/*
 * Holds the rotation settings that renderers share and writes them to JSON with the renderer's
 * type name. The protected constructor reads them from a parsed JSON node. The public toJson()
 * opens an object, calls the protected toJson(g) to write the fields, closes the object and
 * returns the text. A subclass supplies getType and may override toJson(g) to add its own fields.
 */
package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import java.io.IOException;

/**
 * BaseRenderer defines renderer base class.
 */
public abstract class BaseRenderer implements Renderer {
  private static final long serialVersionUID = -2017454218136048601L;

  static final String typeKey = "type";
  static final String rotationTypeKey = "rotationType";
  static final String rotationExpressionKey = "rotationExpression";
  
  public BaseRenderer() {
  }
  
  /**
   * A null node leaves both rotation fields null; missing keys or JSON null values are skipped, so
   * the field initializers stay in effect.
   */
  protected BaseRenderer(JsonNode how) {
    if (how == null)
      return;

    JsonNode rotationTypeNode = how.get(rotationTypeKey);
    if (rotationTypeNode != null && !rotationTypeNode.isNull())
      this.rotationType = RotationType.fromString(rotationTypeNode.getTextValue());

    JsonNode rotationExpressionNode = how.get(rotationExpressionKey);
    if (rotationExpressionNode != null && !rotationExpressionNode.isNull())
      this.rotationExpression = rotationExpressionNode.getTextValue();
  }

  protected abstract String getType();

  protected RotationType rotationType = null;

  protected String rotationExpression = null;

  public String getRotationExpression() {
    return rotationExpression;
  }

  public RotationType getRotationType() {
    return rotationType;
  }

  public void setRotationExpression(String rotationExpression) {
    this.rotationExpression = rotationExpression;
  }

  public void setRotationType(RotationType rotationType) {
    this.rotationType = rotationType;
  }

  @Override
  public String toJson() throws Exception {
    StringWriter writer = new StringWriter();
    JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
    g.writeStartObject();
    // Runs between start and end object because the protected overload writes bare fields, not the
    // enclosing braces.
    toJson(g);
    g.writeEndObject();
    // Closing the generator flushes its buffered output into the StringWriter before it is read.
    g.close();
    return writer.toString();
  }
  
  protected void toJson(JsonGenerator g) throws Exception {
    g.writeStringField(typeKey, getType());
    // A null rotationType writes no rotationType key at all.
    if (rotationType != null) {
      g.writeStringField(rotationTypeKey, rotationType.getValue());
    }

    GeometryJsonUtils.writeStringField(g, rotationExpressionKey, rotationExpression);
  }  
}
