/*
 * Static helpers that move map data between Java objects and JSON using the Jackson streaming
 * parser and generator, plus Java object streams. Most readers expect the parser to sit on an
 * opening token and advance it to the matching closing token, so the caller positions the parser
 * first and continues from where the reader stops. Writers append fields to a generator the caller
 * owns. toNameValueArrayJson and parseNameValueArray are a pair that share the integer type codes;
 * writeStringObjectMap and readStringObjectMap are a pair that share a count-prefixed layout. The
 * static jsonFactory and jsonMapper back most parsers, generators and tree reads, and renderers
 * are built by reflection from a tree's "type" field.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureTemplate.DRAWING_TOOL;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;

public class GeometryJsonUtils implements Serializable
{

  /**
   * geometryTypeFromName and geometryTypeName translate between these five strings and
   * Geometry.Type, and both give null for anything else.
   */
  private static final String pointTypeName = "esriGeometryPoint";
  private static final String multipointTypeName = "esriGeometryMultipoint";
  private static final String polylineTypeName = "esriGeometryPolyline";
  private static final String polygonTypeName = "esriGeometryPolygon";
  private static final String envelopeTypeName = "esriGeometryEnvelope";
  /**
   * These codes go into the "t" field of the name/value array format. Writer and reader must agree
   * on each number, so changing one makes stored data decode as the wrong type.
   */
  private static final int STRING_TYPE = 0;
  private static final int INT_TYPE = 1;
  private static final int DOUBLE_TYPE = 2;
  private static final int LONG_TYPE = 3;
  private static final int BOOLEAN_TYPE = 4;
  private static final int FLOAT_TYPE = 5;
  private static final int DATE_TYPE = 6;
  private static final int CALENDAR_TYPE = 7;
  private static final int SHORT_TYPE = 8;
  private static final int NULL_TYPE = 10;
  private static final long serialVersionUID = 1L;

  /**
   * Shared mapper behind readTree, createRenderer and getMapper.
   */
  final static ObjectMapper jsonMapper = new ObjectMapper();

  /**
   * Shared factory behind createGenerator and all three createParser overloads.
   */
  public static final JsonFactory jsonFactory = new JsonFactory();

  /**
   * Reads an array of objects of the form {"n":name,"v":text,"t":code} into an insertion-ordered
   * map, turning each text value into the Java type its code names. If the first token is not an
   * array start, the method returns null. Any exception, such as a NumberFormatException from a
   * bad "v", stops reading and is printed, and the entries read before it stay in the returned
   * map.
   */
  public static Map<String, Object> parseNameValueArray(JsonParser jsonParser)
  {

    Map<String, Object> attributesMap = new LinkedHashMap<String, Object>();
    try
    {
      // A fresh parser has no current token yet, so the method pulls the first one itself.
      JsonToken currToken = (jsonParser.getCurrentToken() == null) ? jsonParser
          .nextToken() : jsonParser.getCurrentToken();
      if (currToken != JsonToken.START_ARRAY)
        return null;

      // Iterate over the elements
      while (jsonParser.nextToken() != JsonToken.END_ARRAY)
      {
        String fieldName;
        JsonToken nextToken;
        String key = null;
        String value = null;
        // These are reset for every array element so a name or type from one element cannot carry
        // over into the next.
        int type = -1;
        // Iterate over the NVPs
        while (jsonParser.nextToken() != JsonToken.END_OBJECT)
        {

          fieldName = jsonParser.getCurrentName();
          // Moves onto the field's value. For unknown fields, skipChildren then passes over a
          // nested object or array in one step.
          nextToken = jsonParser.nextToken();

          if ("n".equals(fieldName))
            key = jsonParser.getText();
          else if ("v".equals(fieldName))
          {
            if (nextToken == JsonToken.VALUE_NULL)
              value = null;
            else
              value = jsonParser.getText();
          }
          else if ("t".equals(fieldName))
          {
            type = jsonParser.getIntValue();
          }
          else
            jsonParser.skipChildren();
          // The entry is rewritten after every field once both "n" and "t" have been seen. With
          // the order t, n, v, for example, the key is first stored as null when "n" arrives and
          // then replaced by the typed value when "v" arrives.
          if (key == null)
            continue;
          if (type == -1)
            continue;
          // An explicit null (or a "v" not yet read) is stored as null whatever the type code
          // says.
          if (value == null)
          {
            attributesMap.put(key, null);
            continue;
          }
          // For example {"n":"age","v":"42","t":1} stores Integer 42 under "age". An unknown code
          // keeps the raw text.
          switch (type)
          {

            case INT_TYPE:
              attributesMap.put(key, new Integer(Integer.parseInt(value)));
              break;
            case STRING_TYPE:
              attributesMap.put(key, value);
              break;
            case DOUBLE_TYPE:
              attributesMap.put(key, new Double(Double.parseDouble(value)));
              break;
            case LONG_TYPE:
              attributesMap.put(key, new Long(Long.parseLong(value)));
              break;
            case FLOAT_TYPE:
              attributesMap.put(key, new Float(Float.parseFloat(value)));
              break;
            case SHORT_TYPE:
              attributesMap.put(key, new Short(Short.parseShort(value)));
              break;
            case BOOLEAN_TYPE:
              attributesMap.put(key, new Boolean(value));
              break;
            case NULL_TYPE:
              attributesMap.put(key, value);
              break;
            // Date and Calendar values travel as epoch milliseconds in text. A Calendar is rebuilt
            // in the default time zone and locale, so its zone may differ from the one it was
            // written in.
            case DATE_TYPE:
              Date date = new Date(Long.parseLong(value));
              attributesMap.put(key, date);
              break;
            case CALENDAR_TYPE:
              Calendar cal = Calendar.getInstance();
              long timeInMillis = Long.parseLong(value);
              cal.setTimeInMillis(timeInMillis);
              attributesMap.put(key, cal);
              break;
            default:
              attributesMap.put(key, value);
              break;
          }
        }
      }
    }
    catch (JsonParseException e)
    {
      // The catches run from most to least specific, so every failure ends up printed and the
      // partial map is returned.
      e.printStackTrace();
    }
    catch (JsonProcessingException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return attributesMap;
  }

  /**
   * Writes the map as one flat JSON object and returns it as a string, or null for a null or empty
   * map. Integer, Float, Double and Boolean become native JSON values. Every other type is written
   * through toString, so a Long 5 becomes "5" and a Date becomes its toString text. Entries with a
   * null key are skipped, and null values become JSON null.
   */
  final public static String toJsonObject(Map<String, Object> fieldsMap) throws IOException
  {
    if (fieldsMap == null || fieldsMap.isEmpty())
      return null;

    StringWriter writer = new StringWriter();
    JsonGenerator generator = createGenerator(writer);
    generator.writeStartObject();
    for (Map.Entry<String, Object> entry : fieldsMap.entrySet())
    {
      if (null == entry.getKey())
        continue;
      if (null == entry.getValue())
      {
        generator.writeNullField(entry.getKey());
      }
      else if (entry.getValue() instanceof Integer)
      {
        Integer v = (Integer) entry.getValue();
        generator.writeNumberField(entry.getKey(), v);
      }
      else if (entry.getValue() instanceof Float)
      {
        Float v = (Float) entry.getValue();
        generator.writeNumberField(entry.getKey(), v);
      }
      else if (entry.getValue() instanceof Double)
      {
        Double v = (Double) entry.getValue();
        generator.writeNumberField(entry.getKey(), v);
      }
      else if (entry.getValue() instanceof Boolean)
      {
        Boolean v = (Boolean) entry.getValue();
        generator.writeBooleanField(entry.getKey(), v);
      }
      else
      {
        generator.writeStringField(entry.getKey(), entry.getValue().toString());
      }
    }
    generator.writeEndObject();
    generator.close();
    return writer.toString();

  }

  /**
   * May consume the first token when the parser has not started, so the caller continues from that
   * token.
   */
  public final static boolean isStartObject(JsonParser jsonParser) throws IOException
  {
    JsonToken currToken = (jsonParser.getCurrentToken() == null) ? jsonParser
        .nextToken() : jsonParser.getCurrentToken();
    return currToken == JsonToken.START_OBJECT;
  }

  /**
   * The spatial reference that jsonToGeometry parsed is dropped. readMapGeometry keeps it.
   */
  public static final Geometry readGeometry(JsonParser jsonParser)
  {
    MapGeometry mapGeometry = GeometryEngine.jsonToGeometry(jsonParser);
    if (mapGeometry != null)
    {
      return mapGeometry.getGeometry();
    }
    return null;
  }

  public final static MapGeometry readMapGeometry(JsonParser input)
  {
    return GeometryEngine.jsonToGeometry(input);
  }

  /**
   * Graphic and Feature renderers are read by the same createRenderer path.
   */
  public final static Renderer readGraphicRenderer(JsonParser jsonParser)
      throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException
  {
    return createRenderer(jsonParser, Graphic.class);
  }

  public final static Renderer readFeatureRenderer(JsonParser jsonParser)
      throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException
  {
    return createRenderer(jsonParser, Feature.class);
  }

  /**
   * Exceptions from the symbol factory reach the caller. readSymbolOrNull below prints them and
   * returns null instead.
   */
  public final static Symbol readSymbol(JsonParser jsonParser)
  {
    return SymbolFactoryHolder.readSymbol(jsonParser);
  }

  public static Symbol readSymbolOrNull(JsonParser jsonParser)
  {
    Symbol symbol = null;
    try
    {
      symbol = SymbolFactoryHolder.readSymbol(jsonParser);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return symbol;
  }

  /**
   * Expects the parser to be on the object's opening brace and reads up to its closing brace. Only
   * "geometry" and "attributes" are used, and the Graphic is built with a null symbol. An object
   * with neither field still yields a Graphic whose geometry and attributes are null.
   */
  public static Graphic readGraphic(JsonParser jsonParser)
      throws IOException
  {

    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
      return null;

    Geometry geometry = null;
    String fieldName;
    JsonToken nextToken;
    Map<String, Object> attr = null;

    // Iterate over the Field Values
    while (jsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      fieldName = jsonParser.getCurrentName();
      // Stepping onto the value puts readGeometry and readAttributes on the start token they
      // require.
      nextToken = jsonParser.nextToken();

      if ("geometry".equals(fieldName))
        geometry = readGeometry(jsonParser);
      else if ("attributes".equals(fieldName))
      {
        attr = new LinkedHashMap<String, Object>();
        readAttributes(jsonParser, attr);
      }
      else
        jsonParser.skipChildren();
    }

    return new Graphic(geometry, null, attr);
  }

  /**
   * Requires the parser to be on an array start and leaves it on the array end. An empty array
   * gives null rather than a zero-length array. Each element is read with getDoubleValue, so
   * non-numeric elements fail.
   */
  public final static double[] readDoubleArray(JsonParser jsonParser)
      throws IOException
  {

    if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY)
      return null;

    ArrayList<Double> values = new ArrayList<Double>();
    // Iterate over the elements
    while (jsonParser.nextToken() != JsonToken.END_ARRAY)
    {
      values.add(Double.valueOf(jsonParser.getDoubleValue()));
    }

    if (values.isEmpty())
      return null;

    double[] ret = new double[values.size()];
    int idx = 0;
    for (Double double1 : values)
    {
      ret[idx++] = double1.doubleValue();
    }
    return ret;

  }

  /**
   * Reads an object and builds a TimeZone from its "timeZone" string. A repeated key takes the
   * last value, and an object without the key gives null. TimeZone.getTimeZone falls back to GMT
   * for IDs it does not know.
   */
  public static TimeZone readTimeZone(JsonParser jsonParser) throws IOException
  {
    TimeZone tz = null;
    String fieldName;
    JsonToken nextToken;
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
      return tz;

    while (jsonParser.nextToken() != JsonToken.END_OBJECT)
    {

      fieldName = jsonParser.getCurrentName();
      nextToken = jsonParser.nextToken();

      if ("timeZone".equals(fieldName))
        tz = TimeZone.getTimeZone(jsonParser.getText());
      else
        jsonParser.skipChildren();
    }
    return tz;
  }

  /**
   * Same contract as readDoubleArray: the parser must be on an array start, and an empty array
   * gives null.
   */
  public static long[] readLongArray(JsonParser jsonParser)
      throws IOException
  {

    if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY)
      return null;

    ArrayList<Long> values = new ArrayList<Long>();
    // Iterate over the elements
    while (jsonParser.nextToken() != JsonToken.END_ARRAY)
    {
      values.add(Long.valueOf(jsonParser.getLongValue()));
    }

    if (values.isEmpty())
      return null;

    long[] ret = new long[values.size()];
    int idx = 0;
    for (Long long1 : values)
    {
      ret[idx++] = long1.longValue();
    }
    return ret;
  }

  /** Read and transport failures alike reach the REST tasks' callers as JsonParseException, as they declare. */
  public static JsonParseException asParseException(Exception e) {
    if (e instanceof JsonParseException)
      return (JsonParseException) e;
    // No parser position is known here, so JsonLocation.NA is used, and the original exception
    // stays attached as the cause.
    return new JsonParseException(e.getMessage(), JsonLocation.NA, e);
  }

  /** Closes a response parser that nothing more is read from; null is passed over. */
  public static void close(JsonParser parser) {
    // Failures on close are ignored, because the caller has finished with the parser.
    try {
      if (parser != null)
        parser.close();
    } catch (IOException e) {
      // nothing more is read from it
    }
  }

  /**
   * All three createParser overloads enable the same lenient features: any character may follow a
   * backslash, raw control characters may appear inside strings, and NaN and Infinity number
   * tokens are accepted.
   */
  public static final JsonParser createParser(String s) throws IOException
  {
    JsonParser p = jsonFactory.createJsonParser(s);
    p.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
    p.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    p.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);
    return p;
  }

  /**
   * Reads one complete value from the parser's position into a tree, and returns null for a null
   * parser.
   */
  public static final JsonNode readTree(JsonParser p) throws IOException
  {
    return p == null ? null : jsonMapper.readTree(p);
  }

  /**
   * Serializes any object by data binding with a fresh mapper. Checked exceptions are not declared
   * but are rethrown unchanged through sneakyThrow, so callers can still see IOException at
   * runtime.
   */
  public static final String toJson(Object o)
  {
    try
    {
      java.io.StringWriter sw = new java.io.StringWriter();
      ObjectMapper jsonMapper = new ObjectMapper();
      JsonFactory jsonFactory = new MappingJsonFactory();
      JsonGenerator jgen = jsonFactory.createJsonGenerator(sw);
      jsonMapper.writeValue(jgen, o);
      jgen.close();
      sw.close();

      return sw.getBuffer().toString();

    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  /**
   * Null input and unknown names give null. Geometry.Type.Line has no name here, so
   * geometryTypeName and this method never produce or accept it.
   */
  public static final Geometry.Type geometryTypeFromName(String typeString)
  {
    Geometry.Type geometryType = null;

    if (pointTypeName.equals(typeString))
    {
      geometryType = Geometry.Type.Point;
    }

    else if (multipointTypeName.equals(typeString))
    {
      geometryType = Geometry.Type.MultiPoint;
    }
    else if (polylineTypeName.equals(typeString))
    {
      geometryType = Geometry.Type.Polyline;
    }
    else if (polygonTypeName.equals(typeString))
    {
      geometryType = Geometry.Type.Polygon;
    }
    else if (envelopeTypeName.equals(typeString))
    {
      geometryType = Geometry.Type.Envelope;
    }
    return geometryType;
  }

  /**
   * A null string gives an empty map. The result can still be null, because parseNameValueArray
   * returns null when the text does not start with an array.
   */
  public static Map<String, Object> parseNameValueString(String encodedFields)
  {
    Map<String, Object> fields = new LinkedHashMap<String, Object>();
    if (encodedFields == null)
      return fields;
    try
    {
      JsonParser jsonParser = GeometryJsonUtils.createParser(encodedFields);
      fields = GeometryJsonUtils.parseNameValueArray(jsonParser);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return fields;
  }

  /**
   * Inverse of parseNameValueArray. Each entry becomes {"n":key,"v":text,"t":code}, so Integer 7
   * under "k" becomes {"n":"k","v":"7","t":1}. A null or empty map gives null.
   */
  public static String toNameValueArrayJson(Map<String, Object> fields)
  {
    if (fields == null || fields.isEmpty())
      return null;

    JsonGenerator generator = null;
    StringWriter writer = new java.io.StringWriter();

    try
    {
      generator = createGenerator(writer);
      generator.writeStartArray();
      for (String key : fields.keySet())
      {
        generator.writeStartObject();
        Object value = fields.get(key);
        generator.writeFieldName("n");
        generator.writeString(key);
        generator.writeFieldName("v");
        if (value == null)
        {
          // A null value is written as JSON null with NULL_TYPE, and the reader turns it back into
          // null.
          generator.writeString((String) null);
          generator.writeFieldName("t");
          generator.writeObject(new Integer(NULL_TYPE));
        }
        else if (value instanceof Double)
        {
          Double v = (Double) value;
          generator.writeString(v.toString());
          generator.writeFieldName("t");
          generator.writeObject(new Integer(DOUBLE_TYPE));
        }
        else if (value instanceof Short)
        {
          Short v = (Short) value;
          generator.writeString(v.toString());
          generator.writeFieldName("t");
          generator.writeObject(new Integer(SHORT_TYPE));
        }
        else if (value instanceof Float)
        {
          Float v = (Float) value;
          generator.writeString(v.toString());
          generator.writeFieldName("t");
          generator.writeObject(new Integer(FLOAT_TYPE));
        }
        else if (value instanceof Integer)
        {
          Integer v = (Integer) value;
          generator.writeString(v.toString());
          generator.writeFieldName("t");
          generator.writeObject(new Integer(INT_TYPE));
        }
        else if (value instanceof Long)
        {
          Long v = (Long) value;
          generator.writeString(v.toString());
          generator.writeFieldName("t");
          generator.writeObject(new Integer(LONG_TYPE));
        }
        else if (value instanceof Boolean)
        {
          Boolean v = (Boolean) value;
          // Booleans are written as the text "true" or "false" and parsed back with new
          // Boolean(text).
          String vs = v.equals(Boolean.TRUE) ? "true" : "false";
          generator.writeString(vs);
          generator.writeFieldName("t");
          generator.writeObject(new Integer(BOOLEAN_TYPE));
        }
        else if (value instanceof String)
        {
          generator.writeString(String.valueOf(value));
          generator.writeFieldName("t");
          generator.writeObject(new Integer(STRING_TYPE));
        }
        else if (value instanceof Date)
        {
          // Dates and Calendars are written as epoch milliseconds in text, matching the
          // Long.parseLong decoding in parseNameValueArray.
          Date v = (Date) value;
          generator.writeString(String.valueOf(v.getTime()));
          generator.writeFieldName("t");
          generator.writeObject(new Integer(DATE_TYPE));
        }
        else if (value instanceof Calendar)
        {
          Calendar v = (Calendar) value;
          generator.writeString(String.valueOf(v.getTimeInMillis()));
          generator.writeFieldName("t");
          generator.writeObject(new Integer(CALENDAR_TYPE));
        }
        else
        {
          // Any other type falls back to its String.valueOf text under STRING_TYPE, so it reads
          // back as a String, not as its original type.
          generator.writeString(String.valueOf(value));
          generator.writeFieldName("t");
          generator.writeObject(new Integer(STRING_TYPE));
        }

        generator.writeEndObject();

      }
      generator.writeEndArray();
    }
    // On a write failure no partial output is returned
    catch (JsonGenerationException e)
    {
      e.printStackTrace();
      writer = null;
    }
    catch (JsonProcessingException e)
    {
      e.printStackTrace();
      writer = null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      writer = null;
    }
    finally
    {
      // The generator is closed on success and on failure. On success, closing flushes the output
      // into writer before the buffer is read.
      if (generator != null)
        try
        {
          generator.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
    }
    return writer == null ? null : writer.getBuffer().toString();

  }

  /**
   * Returns the field's text encoded in the platform default charset. A missing field or a
   * non-text node gives null.
   */
  public final static byte[] getByteArrayField(JsonNode node, String fieldName)
  {
    byte[] b = null;
    JsonNode field = node.get(fieldName);
    if (field != null)
    {
      String s = field.getTextValue();
      if (s != null)
        b = s.getBytes();
    }
    return b;
  }

  /**
   * The JSON array is ordered [r,g,b,a] and is packed into one ARGB int. For example [255,0,0,128]
   * gives 0x80FF0000. The array needs at least four elements. A missing or non-array field gives
   * defaultValue.
   */
  public final static int getColorField(JsonNode node, String fieldName, int defaultValue)
  {
    int color = defaultValue;
    JsonNode field = node.get(fieldName);
    if (field != null && field instanceof ArrayNode)
    {

      ArrayNode colorArry = (ArrayNode) field;
      color = packArgb(colorArry.get(3).getIntValue(), colorArry.get(0).getIntValue(),
          colorArry.get(1).getIntValue(), colorArry.get(2).getIntValue());
    }
    return color;
  }

  /**
   * Inverse of getColorField. 0x80FF0000 is written as [255,0,0,128], each channel masked to 0 to
   * 255.
   */
  public final static void writeColorField(JsonGenerator jgen, String fieldName, int color) throws IOException
  {
    jgen.writeArrayFieldStart(fieldName);
    jgen.writeNumber((color >> 16) & 0xFF);
    jgen.writeNumber((color >> 8) & 0xFF);
    jgen.writeNumber(color & 0xFF);
    jgen.writeNumber((color >> 24) & 0xFF);
    jgen.writeEndArray();
  }

  /**
   * The value sits one level down as {"size":n} under fieldName. If either level is missing,
   * defaultValue is used.
   */
  public final static float getSizeField(JsonNode node, String fieldName, float defaultValue)
  {
    double sizeFloat = defaultValue;
    JsonNode field = node.get(fieldName);
    if (field != null)
    {
      JsonNode sizeNode = field.get("size");
      if (sizeNode != null)
        sizeFloat = sizeNode.getDoubleValue();
    }
    return (float) sizeFloat;
  }

  /**
   * Writes nothing unless size is positive. The value is truncated to an int, so 2.7 is written as
   * 2 and 0.5 as 0.
   */
  public final static void writeSizeField(JsonGenerator jgen, String fieldName, float size) throws IOException
  {
    if (size > 0)
    {
      jgen.writeObjectFieldStart(fieldName);
      jgen.writeNumberField("size", (int) size);
      jgen.writeEndObject();
    }
  }

  /**
   * A null type or any type not listed gives NONE. Point types map to the point tool, area types
   * to the polygon tool, and line types to the line tool.
   */
  public final static DRAWING_TOOL drawingToolForType(Geometry.Type geomType)
  {
    DRAWING_TOOL dt = DRAWING_TOOL.NONE;
    if (geomType == null)
      return dt;

    switch (geomType)
    {
      case Point:
      case MultiPoint:
        dt = DRAWING_TOOL.POINT;
        break;
      case Envelope:
      case Polygon:
        dt = DRAWING_TOOL.POLYGON;
        break;
      case Line:
      case Polyline:
        dt = DRAWING_TOOL.LINE;
        break;
      default:
        dt = DRAWING_TOOL.NONE;
    }
    return dt;
  }

  /**
   * Two references match when they are the same instance (including both null), or when both have
   * positive ids that are equal or both pass isWebMercatorWkid, or when both have equal non-null
   * text. Exactly one null never matches.
   */
  public final static boolean isSameSpatialReference(SpatialReference ref1, SpatialReference ref2)
  {
    if (ref1 == ref2)
      return true;
    if (ref1 == null || ref2 == null)
      return false;

    int wkid1 = ref1.getID();
    int wkid2 = ref2.getID();
    if (wkid1 > 0 && wkid2 > 0)
    {
      if (wkid1 == wkid2)
        return true;
      if ((isWebMercatorWkid(wkid1) && isWebMercatorWkid(wkid2)))
        return true;

    }
    if (ref1.getText() != null && ref2.getText() != null)
    {
      if (ref1.getText().equals(ref2.getText()))
        return true;
    }
    return false;
  }

  /**
   * Fills attr from a flat object, choosing the Java type from each value's token: whole numbers
   * become Integer, fractional numbers Double, booleans Boolean, JSON null null, and anything else
   * its text. If the parser is not on an object start, attr is left untouched.
   */
  public final static void readAttributes(JsonParser jsonParser, Map<String, Object> attr)
      throws IOException
  {
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
      return;
    String fieldName;
    JsonToken nextToken;
    while (jsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      fieldName = jsonParser.getCurrentName();
      nextToken = jsonParser.nextToken();

      try
      {
        if (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)
          attr.put(fieldName, Integer.valueOf(jsonParser.getIntValue()));
        else if (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT)
          attr.put(fieldName, Double.valueOf(jsonParser.getDoubleValue()));
        else if (jsonParser.getCurrentToken() == JsonToken.VALUE_FALSE
            || jsonParser.getCurrentToken() == JsonToken.VALUE_TRUE)
          attr.put(fieldName, Boolean.valueOf(jsonParser.getBooleanValue()));
        else if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL)
          attr.put(fieldName, null);
        else
          attr.put(fieldName, jsonParser.getText());
      }
      catch (JsonParseException jpe)
      {
        // getIntValue throws when a whole number does not fit an int, so 3000000000 is stored as a
        // Long. Other parse failures keep the text.
        if (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)
          attr.put(fieldName, Long.valueOf(jsonParser.getLongValue()));
        else
          // Fall back to the raw text of the value
          attr.put(fieldName, jsonParser.getText());
      }
    }
  }

  /**
   * Layout: the entry count as an int, then key and value objects in turn. A null map writes count
   * 0, so it reads back as an empty map. Values must be serializable for writeObject to succeed.
   */
  public final static void writeStringObjectMap(ObjectOutputStream out,
      Map<String, Object> map) throws IOException
  {
    if (map == null)
    {
      out.writeInt(0);
    }
    else
    {
      out.writeInt(map.size());
      Set<Map.Entry<String, Object>> entries = map.entrySet();
      for (Map.Entry<String, Object> entry : entries)
      {
        out.writeObject(entry.getKey());
        out.writeObject(entry.getValue());
      }
    }
  }

  /**
   * Reads the layout written by writeStringObjectMap into an insertion-ordered map. A count of
   * zero or less gives an empty map, never null.
   */
  public final static Map<String, Object> readStringObjectMap(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    int size = in.readInt();
    if (size > 0)
    {
      for (int i = 0; i < size; i++)
      {
        String key = (String) in.readObject();
        Object value = in.readObject();
        map.put(key, value);
      }
    }
    return map;
  }

  /**
   * The MappingJsonFactory lets writeObject bind maps, beans and collections, which the plain
   * shared factory cannot. Unlike toJson, IOException is declared here.
   */
  public static final String toJsonString(Object obj) throws IOException
  {
    java.io.StringWriter sw = new java.io.StringWriter();
    JsonFactory jsonFactory = new MappingJsonFactory();
    JsonGenerator jgen = jsonFactory.createJsonGenerator(sw);
    jgen.writeObject(obj);
    jgen.close();
    sw.close();
    return sw.getBuffer().toString();
  }

  /**
   * A null array gives null. A null delimiter means a single space, and null elements appear as
   * "null". For example {1,"a"} with "," gives "1,a".
   */
  public final static String joinObjects(Object[] objects, String delim)
  {
    StringBuilder buff = null;
    String joinedString = null;
    if (objects != null)
    {
      buff = new StringBuilder();
      String real_delim = (delim == null) ? " " : delim;
      boolean first = true;
      for (Object object : objects)
      {
        if (first)
          first = false;
        else
          buff.append(real_delim);
        buff.append(object);
      }
    }
    if (buff != null)
      joinedString = buff.toString();

    return joinedString;
  }

  /**
   * Inverse of geometryTypeFromName. Unlisted types, including Line, give null.
   */
  public final static String geometryTypeName(Geometry.Type geomType)
  {
    return Geometry.Type.Point.equals(geomType) ? pointTypeName : Geometry.Type.MultiPoint
        .equals(geomType) ? multipointTypeName
        : Geometry.Type.Polyline.equals(geomType) ? polylineTypeName : Geometry.Type.Polygon
            .equals(geomType) ? polygonTypeName : Geometry.Type.Envelope.equals(geomType) ? envelopeTypeName
            : null;
  }

  /**
   * An id other than -1 writes "wkid" and "latestWkid". Otherwise the text is written as "wkt".
   * With neither, an exception is thrown and passed out unchecked through sneakyThrow.
   */
  public static final String spatialReferenceToJson(SpatialReference sref)
  {
    try
    {
      java.io.StringWriter sw = new java.io.StringWriter();
      JsonGenerator generator = createGenerator(sw);
      generator.writeStartObject();
      if (sref.getID() != -1)
      {
        generator.writeNumberField("wkid", sref.getID());
        generator.writeNumberField("latestWkid", sref.getLatestID());
      }
      else if (sref.getText() != null)
        generator.writeStringField("wkt", sref.getText());
      else
      {
        // The generator is closed before throwing so the abandoned writer is not left open.
        generator.close();
        throw new Exception("The input spatial reference is invalid");
      }
      generator.writeEndObject();
      generator.close();
      return sw.toString();
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  /**
   * Reads the whole value into a tree and picks the renderer class from its "type" text. The class
   * is loaded by name and constructed with the tree. A null tree, a missing "type" or an unknown
   * type gives null.
   */
  private final static <V> Renderer createRenderer(JsonParser jsonParser,
                                                   Class<V> elementType)
      throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException
  {
    JsonNode rootNode = jsonMapper.readTree(jsonParser);
    JsonNode node = rootNode == null ? null : rootNode.get("type");
    Renderer renderer = null;
    if (node != null)
    {
      String type = node.getTextValue();
      if ("simple".equals(type))
      {

        Constructor<?> cons = Class.forName(
            "com.esri.core.renderer.SimpleRenderer").getConstructor(
                JsonNode.class);
        renderer = (Renderer) cons.newInstance(rootNode);
      }
      else if ("uniqueValue".equals(type))
      {

        Constructor<?> cons = Class.forName(
            "com.esri.core.renderer.UniqueValueRenderer").getConstructor(
                JsonNode.class);
        renderer = (Renderer) cons.newInstance(rootNode);
      }
      else if ("classBreaks".equals(type))
      {

        Constructor<?> cons = Class.forName(
            "com.esri.core.renderer.ClassBreaksRenderer").getConstructor(
                JsonNode.class);
        renderer = (Renderer) cons.newInstance(rootNode);
      }
      else if ("dictionary".equals(type))
      {

        // The dictionary renderer's constructor is looked up among declared ones and made
        // accessible, so it can be called even when it is not public.
        Constructor<?> cons = Class.forName(
            "com.esri.core.renderer.DictionaryRenderer").getDeclaredConstructor(
                JsonNode.class);
        cons.setAccessible(true);
        renderer = (Renderer) cons.newInstance(rootNode);
      }
    }
    return renderer;
  }

  public static String graphicToJson(Graphic g, SpatialReference sref) throws IOException
  {
    return featureToJson(g, sref, true);
  }

  /**
   * "attributes" is always written, and a null map becomes JSON null. "geometry" is inserted as
   * raw JSON from GeometryEngine.geometryToJson in sref, and only when writeGeometry is true and
   * the feature has a geometry.
   */
  public static String featureToJson(final Feature graphic,
                                     SpatialReference sref,
                                     boolean writeGeometry) throws IOException
  {
    StringWriter writer = new java.io.StringWriter();
    JsonFactory jsonFactory = new MappingJsonFactory();
    JsonGenerator gen = jsonFactory.createJsonGenerator(writer);
    gen.writeStartObject();
    Map<String, Object> values = graphic.getAttributes();
    gen.writeFieldName("attributes");
    gen.writeObject(values);
    if (graphic.getGeometry() != null && writeGeometry)
    {
      gen.writeFieldName("geometry");
      gen.writeRawValue(GeometryEngine.geometryToJson(sref,
          graphic.getGeometry()));
    }
    gen.writeEndObject();
    gen.close();
    return writer.getBuffer().toString();
  }

  // /////////// Json Factory for creating Generators and Parsers

  public static final JsonGenerator createGenerator(StringWriter sw) throws IOException
  {
    // The caller must close the generator to flush its output into sw.
    return jsonFactory.createJsonGenerator(sw);
  }

  public static final JsonParser createParser(InputStream inputStream)
      throws IOException
  {
    JsonParser p = jsonFactory.createJsonParser(inputStream);
    p.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
    p.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    p.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);

    return p;
  }

  public static final ObjectMapper getMapper()
  {
    return jsonMapper;
  }

  /**
   * Null when the field is missing or is not a text node.
   */
  public final static String getStringField(JsonNode node, String fieldName)
  {
    return getStringFieldOrDefault(node, fieldName, null);
  }

  public final static String getStringFieldOrDefault(JsonNode node,
                                                     String fieldName,
                                                     String defaultValue)

  {
    String s = defaultValue;
    JsonNode field = node.get(fieldName);
    if (field != null)
    {
      s = field.getTextValue();

    }
    return s;
  }

  /**
   * Null and empty strings are omitted, so readers must treat a missing field as empty.
   */
  public final static void writeStringField(JsonGenerator jgen, String fieldName, String value) throws IOException
  {
    if (value != null && value.length() > 0)
      jgen.writeStringField(fieldName, value);
  }

  /**
   * A null array omits the field. Jackson writes the bytes as base64 text.
   */
  public final static void writeBinaryField(JsonGenerator jgen, String fieldName, byte[] data) throws IOException
  {
    if (data != null)
      jgen.writeBinaryField(fieldName, data);
  }

  public final static int getIntField(JsonNode node, String fieldName, int defaultValue)
  {
    int i = defaultValue;
    JsonNode field = node.get(fieldName);
    if (field != null)
    {
      i = field.getIntValue();

    }
    return i;
  }

  public final static void writeIntField(JsonGenerator jgen, String fieldName, int value) throws IOException
  {
    jgen.writeNumberField(fieldName, value);
  }

  public final static void writeLongField(JsonGenerator json, String fieldName, long value) throws IOException
  {
    json.writeNumberField(fieldName, value);
  }

  /**
   * The value is read as a double and narrowed to float, so precision beyond float is lost.
   */
  public final static float getFloatField(JsonNode node, String fieldName, float defaultValue)
  {
    double d = defaultValue;
    JsonNode field = node.get(fieldName);
    if (field != null)
    {
      d = field.getDoubleValue();
    }
    return (float) d;
  }

  public final static void writeFloatField(JsonGenerator jgen, String fieldName, float value) throws IOException
  {
    jgen.writeNumberField(fieldName, value);
  }

  public final static void writeDoubleField(JsonGenerator jgen, String fieldName, double value) throws IOException
  {
    jgen.writeNumberField(fieldName, value);
  }

  /**
   * numDigits caps the fraction digits, and grouping is off, so 1234.5678 with 2 gives 1234.57.
   * The text is written raw, and its symbols come from Locale.US.
   */
  public final static void writeFormattedDoubleField(JsonGenerator jgen,
                                                     String fieldName,
                                                     double value,
                                                     int numDigits) throws IOException
  {
    // A new formatter is built on each call, so no mutable formatter is shared across threads.
    final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    formatter.setMaximumFractionDigits(numDigits);
    formatter.setGroupingUsed(false);
    jgen.writeFieldName(fieldName);
    jgen.writeRawValue(formatter.format(value));
  }

  public final static void writeBooleanField(JsonGenerator jgen, String fieldName, boolean value) throws IOException
  {
    jgen.writeBooleanField(fieldName, value);
  }

  /**
   * A null array omits the field entirely, while an empty array writes [].
   */
  public final static void writeIntArrayField(JsonGenerator jgen,
                                              String fieldName,
                                              int[] value) throws IOException
  {
    if (value == null)
      return;
    jgen.writeArrayFieldStart(fieldName);
    for (int i = 0; i < value.length; i++)
    {
      jgen.writeNumber(value[i]);
    }
    jgen.writeEndArray();
  }

  public final static void writeDoubleArrayField(JsonGenerator jgen,
                                                 String fieldName,
                                                 double[] value) throws IOException
  {
    if (value == null)
      return;
    jgen.writeArrayFieldStart(fieldName);
    for (int i = 0; i < value.length; i++)
    {
      jgen.writeNumber(value[i]);
    }
    jgen.writeEndArray();
  }

  public final static void writeStringArrayField(JsonGenerator jgen,
                                                 String fieldName,
                                                 String[] value) throws IOException
  {
    if (value == null)
      return;

    jgen.writeArrayFieldStart(fieldName);
    for (int i = 0; i < value.length; i++)
    {
      jgen.writeString(value[i]);
    }
    jgen.writeEndArray();
  }

  /**
   * Null data gives a null parser instead of an exception.
   */
  public static final JsonParser createParser(byte[] data) throws IOException
  {
    if (data != null)
    {
      JsonParser p = jsonFactory.createJsonParser(data);
      p.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
      p.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
      p.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);
      return p;
    }
    return null;
  }

  /**
   * Negative values are skipped, so {3,-1,5} gives "3,5", and an empty or all-negative array gives
   * "".
   */
  public final static String joinIntArray(int[] a)
  {
    StringBuilder b = new StringBuilder();
    boolean first = true;
    for (Integer i : a)
    {
      if (i >= 0)
      {
        if (first)
        {
          first = false;
          b.append(i);
        }
        else
          b.append(',').append(i);
      }
    }
    return b.toString();
  }

  /**
   * Null elements are skipped without leaving an empty slot, so {"a",null,"b"} gives "a,b".
   */
  public final static String joinStringArray(String[] a)
  {
    StringBuilder b = new StringBuilder();
    boolean first = true;
    for (String i : a)
    {
      if (i == null)
        continue;
      if (first)
      {
        first = false;
        b.append(i);
      }
      else
        b.append(',').append(i);
    }
    return b.toString();
  }

  ////////////////////
  // Utility Methods
  ////////////////////

  private final static int packArgb(int a, int r, int g, int b)
  {
    // Alpha goes into the top byte, then red, green and blue. Inputs above 255 would spill into
    // the neighbouring channel.
    int ret = a << 24;
    ret = ret | (r << 16);
    ret = ret | (g << 8);
    return ret | b;
  }

  private final static boolean isWebMercatorWkid(int wkid)
  {
    // isSameSpatialReference treats any two of these ids as the same reference.
    return wkid == 102113 || wkid == 3785 || wkid == 102100 || wkid == 3857;
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  {
    // Generic erasure removes the cast, so a checked throwable escapes undeclared. The
    // RuntimeException return type lets callers write "throw sneakyThrow(t)" to end a path.
    throw (T) t;
  }

}
