/*
 * Describes one table column: name, alias, type name with its int code, length, editable and
 * nullable flags, and an optional domain. toFieldType and toEsriFieldType translate between the
 * type-name strings and the int constants. The constructors and fromJson both fill fieldType from
 * the type string through toFieldType. fromJson(String) walks a JSON array and hands each element
 * to fromJson(JsonParser), and toJson writes one field back as an object, leaving out values that
 * fromJson would assume anyway.
 */
package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents a field.
 */
public class Field implements Serializable {

  private static final long serialVersionUID = 1L;

  // field type names
  private final static String integerTypeName = "esriFieldTypeInteger";
  /**
   * Each name pairs with the int constant of the same suffix; toFieldType and toEsriFieldType both
   * hard-code these pairs, so a new type must be added to both methods.
   */
  private final static String smallIntegerTypeName = "esriFieldTypeSmallInteger";
  private final static String doubleTypeName = "esriFieldTypeDouble";
  private final static String singleTypeName = "esriFieldTypeSingle";
  private final static String stringTypeName = "esriFieldTypeString";
  private final static String dateTypeName = "esriFieldTypeDate";
  private final static String geometryTypeName = "esriFieldTypeGeometry";
  private final static String oidTypeName = "esriFieldTypeOID";
  private final static String blobTypeName = "esriFieldTypeBlob";
  private final static String globalIdTypeName = "esriFieldTypeGlobalID";
  private final static String guidTypeName = "esriFieldTypeGUID";
  private final static String rasterTypeName = "esriFieldTypeRaster";
  private final static String xmlTypeName = "esriFieldTypeXML";

  /**
   * A small integer.
   */
  public static final int esriFieldTypeSmallInteger = 20;

  /**
   * A long integer.
   */
  public static final int esriFieldTypeInteger = 10;

  /**
   * A double.
   */
  public static final int esriFieldTypeDouble = 30;

  /**
   * A single (or float).
   */
  public static final int esriFieldTypeSingle = 40;

  /**
   * A variable length character string.
   */
  public static final int esriFieldTypeString = 60;

  /**
   * A data type of date, time or timestamp.
   */
  public static final int esriFieldTypeDate = 50;

  /**
   * A geometry type.
   */
  public static final int esriFieldTypeGeometry = 70;

  /**
   * A unique object ID field in a table.
   */
  public static final int esriFieldTypeOID = 80;

  /**
   * A binary large object.
   */
  public static final int esriFieldTypeBlob = 90;

  /**
   * An global id field.
   */
  public static final int esriFieldTypeGlobalID = 100;

  /**
   * A uniqueid.
   */
  public static final int esriFieldTypeGUID = 110;

  /**
   * A Raster object.
   */
  public static final int esriFieldTypeRaster = 120;

  /**
   * A XML Document field type.
   */
  public static final int esriFieldTypeXML = 130;

  private String name;

  private String alias;

  /**
   * toJson writes this only when it is above zero.
   */
  private int length;

  private boolean editable;

  /**
   * Kept exactly as given, so after fromJson it may hold a name toFieldType does not know.
   */
  private String type;

  /**
   * Derived from type through toFieldType; it is -1 for an unknown name and 0 for a no-arg
   * instance, which matches no constant.
   */
  private int fieldType;

  /**
   * Defaults to true, so JSON without a "nullable" key yields a nullable field, and toJson writes
   * the key only when it is false.
   */
  private boolean nullable = true;

  private Domain domain = null;

  /**
   * Leaves every value at its default; fromJson starts from this and fills in whatever keys are
   * present.
   */
  public Field() {
  }

  /**
   * Converts a field type name to its int value.
   * 
   * @return the int field type, or -1 if the name is unknown
   * @exclude
   */
  public static int toFieldType(String string) {
    // equals is called on the constant, so a null argument falls through every test and returns -1
    // instead of throwing. Matching is exact and case-sensitive: "esriFieldTypeDate" gives 50, but
    // "esriFieldTypeDate " with a trailing space gives -1.
    if (integerTypeName.equals(string))
      return esriFieldTypeInteger;

    if (smallIntegerTypeName.equals(string))
      return esriFieldTypeSmallInteger;

    if (doubleTypeName.equals(string))
      return esriFieldTypeDouble;

    if (singleTypeName.equals(string))
      return esriFieldTypeSingle;

    if (stringTypeName.equals(string))
      return esriFieldTypeString;

    if (dateTypeName.equals(string))
      return esriFieldTypeDate;

    if (geometryTypeName.equals(string))
      return esriFieldTypeGeometry;

    if (oidTypeName.equals(string))
      return esriFieldTypeOID;

    if (blobTypeName.equals(string))
      return esriFieldTypeBlob;

    if (globalIdTypeName.equals(string))
      return esriFieldTypeGlobalID;

    if (guidTypeName.equals(string))
      return esriFieldTypeGUID;

    if (rasterTypeName.equals(string))
      return esriFieldTypeRaster;

    if (xmlTypeName.equals(string))
      return esriFieldTypeXML;

    return -1;
  }

  public Field(String name, String alias, String type) {
    this(name, alias, type, null);
  }

  public Field(String name, String alias, String type, Domain domain) {
    super();
    this.name = name;
    // A null name throws NullPointerException on this call before any check; an empty name throws
    // EsriServiceException.
    if (name.equals("") || name.equals(""))
      throw new EsriServiceException("Field Name Empty Exception");
    this.alias = alias;
    this.type = type;
    // A null or unknown type gives -1 and the constructor throws, so instances built here always
    // carry a known fieldType, unlike those from fromJson.
    this.fieldType = toFieldType(type);
    if (fieldType < 0) {
      throw new EsriServiceException("Invalid field type: " + type);
    }
    this.domain = domain;
  }

  /**
   * Returns an empty list when the input does not start with an array, for example a single
   * object.
   */
  public static List<Field> fromJson(String jsonStr) throws IOException {
    final JsonParser parser = GeometryJsonUtils.createParser(jsonStr);
    List<Field> fields = new ArrayList<Field>();
    try {
      parser.nextToken();
      if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
        fields = new ArrayList<Field>();
        // Each nextToken moves onto the next element, and fromJson(parser) consumes an object
        // through its END_OBJECT; an element that is not an object adds a null entry.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          Field field = fromJson(parser);
          fields.add(field);
        }
      }
    } finally {
      // Runs even when parsing throws, so the parser is closed on every path.
      parser.close();
    }
    return fields;
  }

  public static Field fromJson(JsonParser parser) throws IOException {
    // The caller must have positioned the parser on the object's opening token; otherwise null is
    // returned and the parser is left where it was.
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      return null;
    }
    Field field = new Field();
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      // Moves from the key to its value, so the getters below read the value token.
      parser.nextToken();
      if ("name".equals(name)) {
        // Only the part after the last dot is kept, for example "db.owner.POP" becomes "POP".
        field.name = lastSegment(parser.getText());
      } else if ("type".equals(name)) {
        String type = parser.getText();
        field.type = type;
        // An unknown type name is stored with fieldType -1 and no exception, unlike the
        // constructors.
        field.fieldType = toFieldType(type);
      } else if ("alias".equals(name)) {
        field.alias = parser.getText();
      } else if ("editable".equals(name)) {
        field.editable = parser.getBooleanValue();
      } else if ("nullable".equals(name)) {
        field.nullable = parser.getBooleanValue();
      } else if ("length".equals(name)) {
        field.length = parser.getIntValue();
      } else if ("domain".equals(name)) {
        field.domain = Domain.fromJson(parser);
      } else {
        // Skips a nested object or array under an unrecognised key so the loop resumes at the next
        // key; a scalar value needs no skipping.
        parser.skipChildren();
      }
    }
    return field;
  }

  private static String lastSegment(String fieldName) {
	    int pos = fieldName.lastIndexOf('.');

	    // A name ending in a dot yields an empty string.
	    return pos == -1 ? fieldName : fieldName.substring(pos + 1);
	  }
  
  /**
   * Only editable=true, a positive length and nullable=false are written, so reading the output
   * with fromJson restores the same flag values through its defaults.
   */
  public static String toJson(Field field) throws IOException {
    StringWriter stringWriter = new StringWriter();
    JsonGenerator generator = GeometryJsonUtils.createGenerator(stringWriter);

    generator.writeStartObject();
    generator.writeStringField("name", field.name);
    generator.writeStringField("alias", field.alias);
    generator.writeStringField("type", field.type);
    if (field.editable)
      generator.writeBooleanField("editable", field.editable);
    if (field.length > 0)
      generator.writeNumberField("length", field.length);
    if (!field.nullable)
      generator.writeBooleanField("nullable", field.nullable);
    if (field.domain != null) {
      generator.writeFieldName("domain");
      String domainStr = Domain.toJson(field.domain);
      // The domain's JSON is inserted as text, not re-encoded, so Domain.toJson must return one
      // complete JSON value.
      generator.writeRawValue(domainStr);
    }
    generator.writeEndObject();
    // Closing flushes buffered output into the StringWriter, so reading the string before this
    // could give incomplete JSON.
    generator.close();

    String jsonStr = stringWriter.toString();

    return jsonStr;
  }

  /**
   * Converts an int field type to its name.
   * 
   * @param fieldType the int field type
   * @return the field type name, or null if the type is unknown
   * @exclude
   */
  public static String toEsriFieldType(int fieldType) {
    // The inverse of toFieldType: 70 gives "esriFieldTypeGeometry", and any number without a
    // constant, such as -1, gives null.
    if (esriFieldTypeInteger == fieldType)
      return integerTypeName;
    else if (esriFieldTypeSmallInteger == fieldType)
      return smallIntegerTypeName;
    else if (esriFieldTypeDouble == fieldType)
      return doubleTypeName;
    else if (esriFieldTypeSingle == fieldType)
      return singleTypeName;
    else if (esriFieldTypeString == fieldType)
      return stringTypeName;
    else if (esriFieldTypeDate == fieldType)
      return dateTypeName;
    else if (esriFieldTypeGeometry == fieldType)
      return geometryTypeName;
    else if (esriFieldTypeOID == fieldType)
      return oidTypeName;
    else if (esriFieldTypeBlob == fieldType)
      return blobTypeName;
    else if (esriFieldTypeGlobalID == fieldType)
      return globalIdTypeName;
    else if (esriFieldTypeGUID == fieldType)
      return guidTypeName;
    else if (esriFieldTypeRaster == fieldType)
      return rasterTypeName;
    else if (esriFieldTypeXML == fieldType)
      return xmlTypeName;
    else
      return null;
  }

  /**
   * @param length the field length
   */
  void setLength(int length) {
    // Only length changes; type and fieldType are not revalidated.
    this.length = length;
  }

  /**
   * Returns the field alias.
   * 
   * @return the field alias
   */
  public String getAlias() {
    return alias;
  }

  /**
   * Returns the domain associated with the field, or null if no domain is
   * present.
   * 
   * @return domain
   */
  public Domain getDomain() {
    return domain;
  }

  /**
   * Returns the type of a field.
   * 
   * @return the type of a field
   */
  public int getFieldType() {
    return fieldType;
  }

  /**
   * Returns the length of a field.
   * 
   * @return the length of a field
   */
  public int getLength() {
    return length;
  }

  /**
   * Returns the field name.
   * 
   * @return the field name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns true if the field value is editable.
   * 
   * @return true if the field value is editable
   */
  public boolean isEditable() {
    return editable;
  }

  public boolean isNullable() {
    return nullable;
  }

  @Override
  public String toString() {
    // Name, alias and type appear only when non-null, nullable is never shown, and a trailing ", "
    // stays before "]" when there is no domain, as in "Field [name=POP, type_int=10,
    // editable=false, length=0, ]".
    StringBuilder sb = new StringBuilder();
    sb.append("Field [");
    if (name != null) {
      sb.append("name=");
      sb.append(name);
      sb.append(", ");
    }
    if (alias != null) {
      sb.append("alias=");
      sb.append(alias);
      sb.append(", ");
    }
    if (type != null) {
      sb.append("type=");
      sb.append(type);
      sb.append(", ");
    }
    sb.append("type_int=");
    sb.append(fieldType);
    sb.append(", editable=");
    sb.append(editable);
    sb.append(", length=");
    sb.append(length);
    sb.append(", ");
    if (domain != null) {
      sb.append("domain=");
      sb.append(domain);
    }
    sb.append("]");

    return sb.toString();
  }
}
