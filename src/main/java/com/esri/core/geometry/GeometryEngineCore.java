/*
 * Bridges geometry operations to native routines by serializing Java geometries into little-endian
 * ESRI shape byte arrays, calling a native method, and rebuilding geometries from the bytes it
 * returns. Most public methods follow the same path: check arguments, reduce the spatial reference
 * to an integer ID plus its text, convert input shapes with geometryToEsriShape or toEsriShapes,
 * call the native method, and decode the result with geometryFromEsriShape or one of the array
 * helpers. Unit conversion happens on the Java side, before the native call for lengths passed in
 * and after it for geodesic results, which the conversion calls treat as meters or square meters.
 * The only shared state is the static operator factory used for shape and JSON conversion.
 */
package com.esri.core.geometry;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonParser;

class GeometryEngineCore
{
  private static final String NULL_SPATIAL_REFERENCE_MESSAGE = "Input Spatial Reference can't be null.";  private static final String NULL_GEOMETRY_MESSAGE = "Input geometry can't be null.";
  private static final String LINE_GEOMETRY_MESSAGE = "Input geometry can't be a Line.";
  /**
   * Fetched once when the class loads and shared by every conversion helper, so each call only
   * looks up an operator from it.
   */
  private static OperatorFactoryLocal operatorFactory = OperatorFactoryLocal.getInstance();

  /**
   * Intersects each geometry in the array with poly in a single native call, reusing the byte[][]
   * overload of nativeIntersection. toEsriShapes keeps null input slots as null.
   * geometriesFromEsriShapes keeps its output at the same index as each returned buffer and leaves
   * slots empty where a buffer is null. A null spatial reference becomes ID -1 with null text.
   */
  static final Geometry[] intersectAll(Geometry[] geometries, Geometry poly, SpatialReference spatialReference)
  {
    if ((geometries == null) || (poly == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return geometriesFromEsriShapes(nativeIntersection(toEsriShapes(geometries), geometryToEsriShape(poly), id, wkt), Geometry.Type.Unknown);
  }

  /**
   * Buffers several geometries at once. When a unit is given and differs from the spatial
   * reference's unit, the distances are first converted into the reference's unit. Differing unit
   * types, or a unit given without any reference, raise IllegalArgumentException with no message.
   * If both units share an ID, the distances go to the native side as given.
   */
  public static final Polygon[] buffer(Geometry[] geometries, SpatialReference spatialReference, double[] distances, Unit unit, boolean unionResults)
  {
    if (spatialReference != null) {
      Unit srUnit = spatialReference.getUnit();
      if ((unit != null) && (srUnit.getID() != unit.getID())) {
        if (srUnit.getUnitType() != unit.getUnitType())
          throw new IllegalArgumentException();
        // The conversion writes into a fresh array, so the caller's distances array is left
        // untouched.
        double[] dest = new double[distances.length];
        Unit.convertUnits(distances, distances.length, unit, srUnit, dest);
        distances = dest;
      }
    }
    else if (unit != null) {
      throw new IllegalArgumentException();
    }

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    // unionResults is passed through to the native buffer, which returns one shape buffer per
    // output polygon, or null.
    byte[][] resultBuffer = nativeBuffer(toEsriShapes(geometries), id, wkt, distances, unionResults);

    List geoms = null;
    if (resultBuffer != null) {
      geoms = new ArrayList();
      for (int i = 0; i < resultBuffer.length; i++) {
        // Null buffers are dropped rather than kept as null slots, so the returned array can be
        // shorter than the input. Its indexes then need not match the input geometries.
        if (resultBuffer[i] == null)
          continue;
        geoms.add((Polygon)geometryFromEsriShape(resultBuffer[i], Geometry.Type.Polygon));
      }

    }

    // A null native result gives null, while an all-null result gives an empty array.
    return geoms != null ? (Polygon[])geoms.toArray(new Polygon[0]) : null; }

  /**
   * Returns the input as it stands, possibly null, when there is nothing to clip against: a null
   * geometry, a null envelope or an empty envelope. No native call is made in those cases.
   * Otherwise the envelope is passed as its four bounds in xmin, ymin, xmax, ymax order.
   */
  public static final Geometry clip(Geometry geometry, Envelope envelope, SpatialReference spatialReference) {
    if ((geometry == null) || (envelope == null) || (envelope.isEmpty())) {
      return geometry;
    }

    Geometry resultGeom = null;

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    byte[] resultBuffer = nativeClip(geometryToEsriShape(geometry), envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax(), id, wkt);
    if (resultBuffer != null) {
      // The result type is left Unknown so the shape importer takes the type from the bytes, since
      // clipping can change it.
      resultGeom = geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown);
    }

    return resultGeom; }

  /**
   * Tests whether geometry contains otherGeometry. The argument order matters, because both are
   * serialized and passed to the native predicate in that order.
   */
  public static final boolean contains(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    // An ID of -1 with null text means no spatial reference. The other methods below that treat
    // the reference as optional use the same defaults.
    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return nativeContains(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt); }

  public static final boolean crosses(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return nativeCrosses(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt); }

  /**
   * Subtracts otherGeometry from geometry. A null native result is returned as null, and any
   * buffer is decoded with an Unknown type.
   */
  public static final Geometry difference(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;
    Geometry resultGeom = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    byte[] resultBuffer = nativeDifference(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt);
    if (resultBuffer != null) {
      resultGeom = geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown);
    }

    return resultGeom; }

  /**
   * Returns the native planar distance in the spatial reference's own units, since no unit
   * conversion is applied here.
   */
  public static final double distance(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return nativeDistance(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt); }

  /**
   * There is no explicit null check here. A null geometry still fails inside geometryToEsriShape
   * with an IllegalArgumentException that has no message.
   */
  public static final boolean equals(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return nativeEquals(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt); }

  /**
   * The spatial reference is required here, unlike the planar methods. The native area is treated
   * as square meters: with size null that raw value is returned, otherwise it is converted into
   * the requested area unit.
   */
  public static double geodesicArea(Geometry geometry, SpatialReference spatialReference, AreaUnit size) {
    if (geometry == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    if (spatialReference == null) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }
    double area = nativeGeodesicArea(geometryToEsriShape(geometry), spatialReference.getID(), spatialReference.getText(), 0);

    return size != null ? size.convertFromSquareMeters(area) : area;
  }

  /**
   * Densifies along geodesic paths. maxSegmentLength must be at least 1.0, so a value such as 0.5
   * is rejected too. A unit, when given, converts the length to meters first; without one the
   * value is passed as given.
   */
  public static Geometry geodesicDensifyGeometry(Geometry geometry, SpatialReference spatialReference, double maxSegmentLength, LinearUnit unit)
  {
    if (geometry == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    if (spatialReference == null) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }
    if (maxSegmentLength < 1.0D) {
      throw new IllegalArgumentException("Input maximum segment length can't be 0 or negative.");
    }
    // Points and multipoints have no segments to densify, so the same instance is returned without
    // a native call.
    if ((geometry instanceof Point)) {
      return geometry;
    }
    if ((geometry instanceof MultiPoint)) {
      return geometry;
    }
    maxSegmentLength = unit != null ? unit.convertToMeters(maxSegmentLength) : maxSegmentLength;
    byte[] resultBuffer = nativeGeodesicGeometry(geometryToEsriShape(geometry), spatialReference.getID(), spatialReference.getText(), maxSegmentLength, 0);

    return geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown);
  }

  /**
   * The two points are read as X and Y in sr and passed as raw doubles, not as serialized shapes.
   * The native result is in meters, and it is converted only when a unit is given.
   */
  public static double geodesicDistance(Point point1, Point point2, SpatialReference sr, LinearUnit unit) {
    if ((point1 == null) || (point2 == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    if (sr == null) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }
    int id = sr.getID();
    String wkText = sr.getText();
    double distance = nativeGeodesicDistance(point1.getX(), point1.getY(), point2.getX(), point2.getY(), id, wkText, 0);
    return unit != null ? unit.convertFromMeters(distance) : distance;
  }

  /**
   * Builds a geodesic ellipse around centerPoint. Both semi-axes must be at least 1.0 and the
   * vertex count at least 1, and the output type must be MultiPoint, Polyline or Polygon. The
   * checks run in the order written, so a null center is reported before a bad axis length.
   */
  public static Geometry geodesicEllipse(Point centerPoint, SpatialReference spatialReference, double semiAxis1Length, double semiAxis2Length, double angle, int maxVertexCountPerCircle, LinearUnit unit, Geometry.Type type)
  {
    if (centerPoint == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    else if ((semiAxis1Length < 1.0D) || (semiAxis2Length < 1.0D)) {
      throw new IllegalArgumentException("Input length of any axis can't be 0 or negative.");
    }
    else if (spatialReference == null) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }
    if (maxVertexCountPerCircle < 1) {
      throw new IllegalArgumentException("Input point count can't be 0 or negative.");
    }
    else if (type == null) {
      throw new IllegalArgumentException("Input output type can't be null.");
    }
    else if ((type != Geometry.Type.MultiPoint) && (type != Geometry.Type.Polyline) && (type != Geometry.Type.Polygon)) {
      throw new IllegalArgumentException("Invalid output type. It should be one of MULTIPOINT, POLYLINE, or POLYGON.");
    }

    int id = spatialReference.getID();
    String wkText = spatialReference.getText();
    // Axis lengths are converted to meters only when a unit is given. The angle arrives in degrees
    // and goes to the native side in radians, so 90 becomes about 1.5708.
    semiAxis1Length = unit != null ? unit.convertToMeters(semiAxis1Length) : semiAxis1Length;
    semiAxis2Length = unit != null ? unit.convertToMeters(semiAxis2Length) : semiAxis2Length;
    angle = Math.toRadians(angle);
    byte[] resultBuffer = nativeGeodesicEllipse(centerPoint.getX(), centerPoint.getY(), semiAxis1Length, semiAxis2Length, angle, id, wkText, maxVertexCountPerCircle, type.value());

    // The requested type goes to the native side through type.value(), but the decoder is given
    // Unknown and takes the type from the returned bytes.
    return geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown);
  }

  /**
   * The spatial reference is optional here, unlike geodesicArea, and there is no null check on the
   * geometry beyond the one in geometryToEsriShape. The native length is in meters and is
   * converted when a unit is given.
   */
  public static final double geodesicLength(Geometry geometry, SpatialReference spatialReference, LinearUnit unit)
  {
    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    double length = nativeGeodeticLength(geometryToEsriShape(geometry), id, wkt, 0);

    return unit != null ? unit.convertFromMeters(length) : length;
  }

  /**
   * Moves every point the same geodesic distance along one azimuth. The points are unpacked into
   * parallel x and y arrays so that a single native call handles them all.
   */
  public static List<Point> geodesicMove(List<Point> points, SpatialReference spatialReference, double distance, LinearUnit linearUnit, double azimuth_deg)
  {
    if (points == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    if (spatialReference == null) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }

    // An empty input gives a new, modifiable empty list without a native call.
    if (points.isEmpty()) {
      return new ArrayList();
    }
    double[] x = new double[points.size()];
    double[] y = new double[points.size()];
    int i = 0;
    for (Point p : points) {
      // A null element stops the loop with an exception. By then the arrays are partly filled, but
      // nothing has been sent to the native side.
      if (p == null) {
        throw new IllegalArgumentException("Input geometry can't be null.");
      }
      x[i] = p.getX();
      y[i] = p.getY();
      i++;
    }
    // The distance is converted to meters when a unit is given, and the azimuth from degrees to
    // radians, so 180 becomes pi.
    byte[][] esriShapes = nativeGeodesicMove(x, y, spatialReference.getID(), spatialReference.getText(), linearUnit != null ? linearUnit.convertToMeters(distance) : distance, Math.toRadians(azimuth_deg), 0);

    // Arrays.asList wraps the decoded array, so the returned list has a fixed size and keeps the
    // order of the input points.
    return Arrays.asList(pointsFromEsriShapes(esriShapes));
  }

  /**
   * Offsets the geometries geodesically in one native call. joinType is passed by its code, and
   * the progress tracker is handed to the native side as a plain Object.
   */
  public static List<Geometry> geodesicOffset(List<Geometry> geometries, SpatialReference spatialReference, double distance, GeometryEngine.JoinType joinType, double maxDeviation, double offsetParameter, ProgressTracker progressTracker)
  {
    if (geometries == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    if (joinType == null) {
      throw new IllegalArgumentException("Join type can't be null.");
    }

    // An offset of zero returns the caller's own list instance, without copying it and without a
    // native call.
    if (distance == 0.0D) {
      return geometries;
    }
    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    byte[][] esriShapes = nativeGeodesicOffset(toEsriShapes(geometries.toArray(new Geometry[geometries.size()])), id, wkt, distance, joinType.getCode(), maxDeviation, offsetParameter, progressTracker);

    // The list is fixed-size and parallel to the input. Slots stay null where an input geometry
    // was null or no buffer came back.
    return Arrays.asList(geometriesFromEsriShapes(esriShapes, Geometry.Type.Unknown));
  }

  /**
   * Builds a geodesic sector. It checks the same center, axis and output-type rules as
   * geodesicEllipse, and additionally requires both maxPointCountPerCircle and maxSegmentLength to
   * be at least 1.0.
   */
  public static Geometry geodesicSector(Point centerPoint, SpatialReference spatialReference, double semiAxis1Length, double semiAxis2Length, double azimuth1, double azimuth2, double angle, double maxPointCountPerCircle, double maxSegmentLength, LinearUnit linearUnit, Geometry.Type type)
  {
    if (centerPoint == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    else if ((semiAxis1Length < 1.0D) || (semiAxis2Length < 1.0D)) {
      throw new IllegalArgumentException("Input length of any axis can't be 0 or negative.");
    }
    else if (spatialReference == null) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }
    if ((maxPointCountPerCircle < 1.0D) || (maxSegmentLength < 1.0D)) {
      throw new IllegalArgumentException("Input arc or radius length can't be 0 or negative.");
    }
    else if (type == null) {
      throw new IllegalArgumentException("Input output type can't be null.");
    }
    else if ((type != Geometry.Type.MultiPoint) && (type != Geometry.Type.Polyline) && (type != Geometry.Type.Polygon)) {
      throw new IllegalArgumentException("Invalid output type. It should be one of MULTIPOINT, POLYLINE, or POLYGON.");
    }

    int id = spatialReference.getID();
    String wkText = spatialReference.getText();

    // When a linear unit is given, all four length parameters pass through convertToMeters.
    // Without one, they go to the native side unchanged.
    if (linearUnit != null) {
      semiAxis1Length = linearUnit.convertToMeters(semiAxis1Length);
      semiAxis2Length = linearUnit.convertToMeters(semiAxis2Length);
      maxPointCountPerCircle = linearUnit.convertToMeters(maxPointCountPerCircle);
      maxSegmentLength = linearUnit.convertToMeters(maxSegmentLength);
    }
    // The two azimuths and the angle are converted from degrees to radians before the call, for
    // example 45 to about 0.7854.
    byte[] resultBuffer = nativeGeodesicSector(centerPoint.getX(), centerPoint.getY(), id, wkText, semiAxis1Length, semiAxis2Length, Math.toRadians(azimuth1), Math.toRadians(azimuth2), Math.toRadians(angle), maxPointCountPerCircle, maxSegmentLength, type.value());

    // Unlike geodesicEllipse, the decoder is told the requested output type rather than Unknown.
    return geometryFromEsriShape(resultBuffer, type);
  }

  /**
   * Wraps the bytes in a ByteBuffer without copying them and sets little-endian order, which is
   * the order in which the shape importer reads them. The first argument is passed to the operator
   * as it stands.
   */
  public static final Geometry geometryFromEsriShape(byte[] buf, Geometry.Type type) {
    OperatorImportFromESRIShape op = (OperatorImportFromESRIShape)operatorFactory.getOperator(Operator.Type.ImportFromESRIShape);
    return op.execute(2, type, ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)); }

  /**
   * Every serialization in this class goes through here, which is why a null geometry anywhere
   * surfaces as an IllegalArgumentException with no message. The operator's ByteBuffer is
   * unwrapped to its backing array for the native calls.
   */
  public static final byte[] geometryToEsriShape(Geometry geometry) {
    if (geometry == null)
      throw new IllegalArgumentException();
    OperatorExportToESRIShape op = (OperatorExportToESRIShape)operatorFactory.getOperator(Operator.Type.ExportToESRIShape);
    ByteBuffer buf = op.execute(64, geometry);
    return buf.array(); }

  /**
   * Delegates to the JSON export operator, which writes the spatial reference together with the
   * geometry.
   */
  public static final String geometryToJson(SpatialReference spatialReference, Geometry geometry) {
    OperatorExportToJson op = (OperatorExportToJson)operatorFactory.getOperator(Operator.Type.ExportToJson);
    return op.execute(spatialReference, geometry); }

  /**
   * The native side is expected to return exactly four doubles: x, y, vertex index and distance. A
   * null array or one of any other length yields null instead of a result. calculateIfInside is
   * passed through unchanged.
   */
  public static final Proximity2DResult getNearestCoordinate(Geometry geometry, Point inputPoint, boolean calculateIfInside) {
    if ((geometry == null) || (inputPoint == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    Proximity2DResult result = null;
    double[] arr = nativeGetNearestCoordinate(geometryToEsriShape(geometry), inputPoint.getX(), inputPoint.getY(), calculateIfInside);
    if ((arr != null) && (arr.length == 4)) {
      result = new Proximity2DResult();
      result.m_coordinate.x = arr[0];
      result.m_coordinate.y = arr[1];
      // The vertex index travels as a double and is truncated by the cast, so 3.0 becomes 3.
      result.m_vertexIndex = ((int)arr[2]);
      result.m_distance = arr[3];
    }
    return result;
  }

  /**
   * Same four-value layout and null handling as getNearestCoordinate, but the native side looks
   * only at vertices.
   */
  public static final Proximity2DResult getNearestVertex(Geometry geometry, Point inputPoint) {
    if ((geometry == null) || (inputPoint == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    Proximity2DResult result = null;
    double[] arr = nativeGetNearestVertex(geometryToEsriShape(geometry), inputPoint.getX(), inputPoint.getY());
    if ((arr != null) && (arr.length == 4)) {
      result = new Proximity2DResult();
      result.m_coordinate.x = arr[0];
      result.m_coordinate.y = arr[1];
      result.m_vertexIndex = ((int)arr[2]);
      result.m_distance = arr[3];
    }
    return result;
  }

  /**
   * Each row of the native result is decoded like getNearestVertex. A malformed or null row
   * becomes a null slot, so the returned array keeps the native row count. searchRadius and
   * maxCount are passed through unchanged.
   */
  public static final Proximity2DResult[] getNearestVertices(Geometry geometry, Point inputPoint, double searchRadius, int maxCount) {
    if ((geometry == null) || (inputPoint == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    Proximity2DResult[] list = null;
    double[][] arr = nativeGetNearestVertices(geometryToEsriShape(geometry), inputPoint.getX(), inputPoint.getY(), searchRadius, maxCount);
    if (arr != null) {
      list = new Proximity2DResult[arr.length];
      int i = 0;
      for (double[] vertex : arr) {
        Proximity2DResult result = null;
        if ((vertex != null) && (vertex.length == 4)) {
          result = new Proximity2DResult();
          result.m_coordinate.x = vertex[0];
          result.m_coordinate.y = vertex[1];
          result.m_vertexIndex = ((int)vertex[2]);
          result.m_distance = vertex[3];
        }
        list[(i++)] = result;
      }
    }
    return list;
  }

  /**
   * Asks the native side for geographic transformations between two references that are valid over
   * the given extent. maxResults may be zero but not negative. The result is always a new
   * modifiable list, which is empty when the native side returns nothing.
   */
  public static List<CompositeGeographicTransformation> getTransformations(SpatialReference fromSR, SpatialReference toSR, Envelope geographicalExtent, int maxResults)
  {
    if ((fromSR == null) || (toSR == null)) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }

    if (geographicalExtent == null) {
      throw new IllegalArgumentException("Input extent can't be null.");
    }
    if (maxResults < 0) {
      throw new IllegalArgumentException("Max entries can't be negative.");
    }

    String[] trList = nativeGetTransformations(fromSR.getID(), fromSR.getText(), toSR.getID(), toSR.getText(), geographicalExtent.getXMin(), geographicalExtent.getYMin(), geographicalExtent.getXMax(), geographicalExtent.getYMax(), maxResults);

    List listOutput = new ArrayList();
    if ((trList != null) && (trList.length > 0)) {
      JsonParser parser = null;
      try {
        // Each native string is JSON for one composite transformation. It is parsed with its own
        // parser, and results that parse to null are skipped.
        for (String tr : trList) {
          parser = GeometryJsonUtils.createParser(tr);
          CompositeGeographicTransformation trObj = CompositeGeographicTransformation.fromJson(parser);
          parser.close();
          // The parser is cleared once closed, so the finally block only closes a parser left open
          // when parsing fails.
          parser = null;

          if (trObj != null)
            listOutput.add(trObj);
        }
      }
      catch (Exception e) {
        // Parsing failures escape as unchecked exceptions. Transformations added before the
        // failure are lost with the list.
        throw new RuntimeException(e);
      } finally {
        // A parser still open when the block exits, such as after a failure, is closed here. An
        // IOException on close is also wrapped.
        if (parser != null) {
          try {
            parser.close();
          } catch (IOException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    return listOutput;
  }

  /**
   * Intersects a single pair through the byte[] overload of nativeIntersection. The result type is
   * Unknown because the intersection's dimension may differ from either input, and a null native
   * result gives null.
   */
  public static final Geometry intersect(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;
    Geometry resultGeom = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    byte[] resultBuffer = nativeIntersection(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt);
    if (resultBuffer != null) {
      resultGeom = geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown);
    }

    return resultGeom; }

  public static final boolean intersects(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return nativeIntersects(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt); }

  /**
   * Uses the map-geometry JSON importer, so the result carries the parsed spatial reference along
   * with the geometry. Unknown lets the JSON decide the geometry type.
   */
  public static final MapGeometry jsonToGeometry(JsonParser jsonParser) {
    OperatorImportFromJson op = (OperatorImportFromJson)operatorFactory.getOperator(Operator.Type.ImportMapGeometryFromJson);
    return op.execute(Geometry.Type.Unknown, jsonParser); }

  /**
   * The spatial reference is not optional here: its ID and text are read directly. The native side
   * is expected to return two doubles, x and y, and any other result gives null.
   */
  public static Point lablePointForPolygon(Polygon p, SpatialReference sr) {
    byte[] input = geometryToEsriShape(p);
    if (input != null) {
      double[] point = nativeLablePointForPolygon(input, sr.getID(), sr.getText());
      if ((point != null) && (point.length == 2))
        return new Point(point[0], point[1]);
    }
    return null;
  }

  /**
   * Line geometries are refused before serialization. A null native result gives null rather than
   * the input.
   */
  public static Geometry normalizeCentralMeridian(Geometry geometry, SpatialReference spatialReference) {
    if (geometry == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    if (spatialReference == null) {
      throw new IllegalArgumentException("Input Spatial Reference can't be null.");
    }
    if ((geometry instanceof Line)) {
      throw new IllegalArgumentException("Input geometry can't be a Line.");
    }
    byte[] resultBuffer = nativeNormalizeCentralMeridian(geometryToEsriShape(geometry), spatialReference.getID(), spatialReference.getText());

    return resultBuffer != null ? geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown) : null;
  }

  /**
   * Projects without a datum transformation by passing null as the transformation argument.
   */
  public static final Geometry project(Geometry geometry, SpatialReference spatialReferenceInput, SpatialReference spatialReferenceOutput) {
    return project(geometry, spatialReferenceInput, spatialReferenceOutput, null); }

  /**
   * There is no null check on the geometry beyond the one in geometryToEsriShape, and the spatial
   * reference is optional. The simplified shape is decoded with an Unknown type.
   */
  public static final Geometry simplify(Geometry geometry, SpatialReference spatialRef) {
    int id = -1;
    String wkt = null;
    Geometry resultGeom = null;

    if (spatialRef != null) {
      id = spatialRef.getID();
      wkt = spatialRef.getText();
    }

    byte[] resultBuffer = nativeSimplify(geometryToEsriShape(geometry), id, wkt);
    if (resultBuffer != null) {
      resultGeom = geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown);
    }

    return resultGeom; }

  public static final boolean touches(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return nativeTouches(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt); }

  /**
   * Merges the whole array in one native call into a single geometry. Null entries reach the
   * native side as null slots, since toEsriShapes keeps them.
   */
  public static final Geometry union(Geometry[] geometries, SpatialReference spatialReference) {
    if (geometries == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;
    Geometry resultGeom = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    byte[] resultBuffer = nativeUnion(toEsriShapes(geometries), id, wkt);
    if (resultBuffer != null) {
      resultGeom = geometryFromEsriShape(resultBuffer, Geometry.Type.Unknown);
    }

    return resultGeom; }

  public static final boolean within(Geometry geometry, Geometry otherGeometry, SpatialReference spatialReference) {
    if ((geometry == null) || (otherGeometry == null)) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    int id = -1;
    String wkt = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    return nativeWithin(geometryToEsriShape(geometry), geometryToEsriShape(otherGeometry), id, wkt); }

  /**
   * The input is taken to be WGS84 and is identified by its WKID alone, with null text. Without an
   * output reference, a new Point with the same coordinates is returned unprojected.
   */
  public static final Point project(double x, double y, SpatialReference spatialReferenceOutput)
  {
    if (spatialReferenceOutput == null) {
      return new Point(x, y);
    }

    Point outputPoint = null;
    int inputID = SpatialReference.WKID_WGS84;
    double[] output = nativeProjectPoint(x, y, inputID, null, spatialReferenceOutput.getID(), spatialReferenceOutput.getText(), null);

    // Only a two-value native result becomes a Point, and anything else yields null.
    if ((output != null) && (output.length == 2)) {
      outputPoint = new Point(output[0], output[1]);
    }

    return outputPoint;
  }

  /**
   * Returns the input instance itself when either reference is missing. The transformation text is
   * used only when a transformation with at least one step is given; otherwise null is passed.
   */
  public static final Geometry project(Geometry geometry, SpatialReference spatialReferenceInput, SpatialReference spatialReferenceOutput, CompositeGeographicTransformation transformation)
  {
    if ((spatialReferenceInput == null) || (spatialReferenceOutput == null)) {
      return geometry;
    }

    Geometry outputGeometry = null;

    String txt = null;
    if ((transformation != null) && (!transformation.getTransformations().isEmpty())) {
      txt = transformation.getTransformationText();
    }

    // Points and envelopes skip shape serialization and go to dedicated native calls as raw
    // coordinates. Envelope corners travel in xmin, ymin, xmax, ymax order and come back in the
    // same order. A result of the wrong length leaves the output null.
    if (geometry.getType().equals(Geometry.Type.Point)) {
      Point point = (Point)geometry;
      double[] output = nativeProjectPoint(point.getX(), point.getY(), spatialReferenceInput.getID(), spatialReferenceInput.getText(), spatialReferenceOutput.getID(), spatialReferenceOutput.getText(), txt);

      if ((output != null) && (output.length == 2))
        outputGeometry = new Point(output[0], output[1]);
    }
    else if (geometry.getType().equals(Geometry.Type.Envelope)) {
      Envelope envToProject = (Envelope)geometry;
      double[] output = nativeProjectEnvelope(envToProject.getXMin(), envToProject.getYMin(), envToProject.getXMax(), envToProject.getYMax(), spatialReferenceInput.getID(), spatialReferenceInput.getText(), spatialReferenceOutput.getID(), spatialReferenceOutput.getText(), txt);

      if ((output != null) && (output.length == 4))
        outputGeometry = new Envelope(output[0], output[1], output[2], output[3]);
    }
    else
    {
      // All other types go through the shape path and are decoded with the input's own type, so a
      // polygon comes back as a polygon.
      byte[] buffer = nativeProject(geometryToEsriShape(geometry), spatialReferenceInput.getID(), spatialReferenceInput.getText(), spatialReferenceOutput.getID(), spatialReferenceOutput.getText(), txt);

      if (buffer != null)
        outputGeometry = geometryFromEsriShape(buffer, geometry.getType());
    }
    return outputGeometry;
  }

  /**
   * The spatial reference is optional and falls back to ID -1 with null text. The native result is
   * returned directly.
   */
  static boolean isSimpleAsFeature(Geometry geometry, SpatialReference spatialRef) {
    if (geometry == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }
    int id = -1;
    String wkt = null;

    if (spatialRef != null) {
      id = spatialRef.getID();
      wkt = spatialRef.getText();
    }

    return nativeIsSimpleAsFeature(geometryToEsriShape(geometry), id, wkt);
  }

  /**
   * Keeps index positions: a null buffer leaves a null slot, and a null input array gives null.
   * Each decoded shape is cast to Point, so a buffer holding any other type would fail the cast.
   */
  private static Point[] pointsFromEsriShapes(byte[][] esriShapes) {
    Point[] ret = null;
    if (esriShapes != null) {
      ret = new Point[esriShapes.length];
      for (int i = 0; i < esriShapes.length; i++) {
        if (esriShapes[i] == null)
          continue;
        ret[i] = ((Point)geometryFromEsriShape(esriShapes[i], Geometry.Type.Point));
      }

    }

    return ret;
  }

  /**
   * Same index-preserving decoding as pointsFromEsriShapes, with the requested type handed to the
   * importer for every slot.
   */
  private static Geometry[] geometriesFromEsriShapes(byte[][] esriShapes, Geometry.Type type) {
    Geometry[] ret = null;
    if (esriShapes != null) {
      ret = new Geometry[esriShapes.length];
      for (int i = 0; i < esriShapes.length; i++) {
        if (esriShapes[i] == null)
          continue;
        ret[i] = geometryFromEsriShape(esriShapes[i], type);
      }
    }

    return ret;
  }

  /**
   * Buffers a single geometry by a distance converted into the spatial reference's unit when a
   * different unit is given. A unit-type mismatch raises GeometryException, while a unit without a
   * reference raises IllegalArgumentException. For example, if the unit's ID equals the reference
   * unit's ID, the distance goes through unchanged.
   */
  public static final Polygon buffer(Geometry geometry, SpatialReference spatialReference, double distance, Unit unit)
  {
    if (spatialReference != null) {
      Unit srUnit = spatialReference.getUnit();
      if ((unit != null) && (srUnit.getID() != unit.getID())) {
        if (srUnit.getUnitType() != unit.getUnitType())
          throw new GeometryException("The input unit and the spatial reference unit are not of the same unit type. ie Linear vs. Angular");
        distance = Unit.convertUnits(distance, unit, srUnit);
      }
    }
    else if (unit != null) {
      throw new IllegalArgumentException();
    }

    int id = -1;
    String wkt = null;
    Polygon resultGeom = null;

    if (spatialReference != null) {
      id = spatialReference.getID();
      wkt = spatialReference.getText();
    }

    byte[] resultBuffer = nativeBuffer(geometryToEsriShape(geometry), id, wkt, distance);

    if (resultBuffer != null) {
      resultGeom = (Polygon)geometryFromEsriShape(resultBuffer, Geometry.Type.Polygon);
    }

    return resultGeom; }

  /**
   * Builds an array the same length as the input, serializing non-null entries and leaving null
   * slots null. This keeps the native side's arrays parallel to the caller's.
   */
  private static byte[][] toEsriShapes(Geometry[] geometries) {
    byte[][] ret = new byte[geometries.length][];
    for (int i = 0; i < geometries.length; i++) {
      if (geometries[i] != null) {
        ret[i] = geometryToEsriShape(geometries[i]);
      }
    }
    return ret;
  }

  /**
   * The methods from here on are declared native, so their bodies come from a linked native
   * library at run time. Geometries cross the boundary as ESRI shape bytes and spatial references
   * as an ID plus text.
   */
  static native byte[] nativeClip(byte[] paramArrayOfByte, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt, String paramString);

  static native boolean nativeContains(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native boolean nativeCrosses(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native byte[] nativeDifference(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native double nativeDistance(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native boolean nativeEquals(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native double nativeGeodesicArea(byte[] paramArrayOfByte, int paramInt1, String paramString, int paramInt2);

  static native double nativeGeodesicDistance(double point1_x, double point1_y, double point2_x, double point2_y, int sr, String sr_text, int options);

  static native byte[] nativeGeodesicEllipse(double centerX, double centerY, double semiAxis1Length, double semiAxis2Length, double angle, int sr, String sr_text, int maxPointCountPerCircle, int type_for_filled_ellipse);

  static native byte[] nativeGeodesicGeometry(byte[] inputGeometry, int i, String s, double maxSegmentLength, int flags);

  static native byte[][] nativeGeodesicMove(double[] px, double[] py, int i, String s, double length, double angle, int flags);

  static native byte[][] nativeGeodesicOffset(byte[][] esriShapeGeometry, int sr, String sr_text, double distance, int joinType, double maxDeviation, double offsetParameter, Object progressTracker);

  static native byte[] nativeGeodesicSector(double centerX, double centerY, int sr, String sr_text, double semiAxis1Length, double semiAxis2Length, double azimuth1, double azimuth2, double angle, double arcMaxSegment, double radiusMaxSegment, int type_for_filled_sector);

  static native double nativeGeodeticLength(byte[] shapeGeometry, int sr, String sr_text, int options);

  static native String nativeGetGeoTx(int paramInt1, String paramString, boolean paramBoolean);

  static native double[] nativeGetNearestCoordinate(byte[] paramArrayOfByte, double paramDouble1, double paramDouble2, boolean paramBoolean);

  static native double[] nativeGetNearestVertex(byte[] paramArrayOfByte, double paramDouble1, double paramDouble2);

  static native double[][] nativeGetNearestVertices(byte[] paramArrayOfByte, double x, double y, double searchRadius, int maxVertices);

  static native int nativeGetTransformationWkid(String paramString);

  static native String nativeGetTransformationWktxt(int paramInt);

  static native String[] nativeGetTransformations(int fromSR, String fromSRtxt, int toSR, String toSRtxt, double left, double bottom, double right, double top, int numResultsRequired);

  static native boolean nativeIntersects(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native boolean nativeIsSimpleAsFeature(byte[] geometry, int sr, String sr_text);

  static native boolean nativeTouches(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native boolean nativeWithin(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native byte[] nativeSimplify(byte[] paramArrayOfByte, int paramInt, String paramString);

  static native byte[] nativeUnion(byte[][] paramArrayOfByte, int paramInt, String paramString);

  static native byte[] nativeProject(byte[] paramArrayOfByte, int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3);

  static native double[] nativeProjectPoint(double paramDouble1, double paramDouble2, int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3);

  static native double[] nativeProjectEnvelope(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3);

  static native byte[] nativeNormalizeCentralMeridian(byte[] paramArrayOfByte, int paramInt, String paramString);

  static native double[] nativeLablePointForPolygon(byte[] paramArrayOfByte, int paramInt, String paramString);

  static native byte[] nativeBuffer(byte[] paramArrayOfByte, int paramInt, String paramString, double paramDouble);

  /**
   * Overloaded with the single-geometry nativeBuffer. This form takes parallel arrays of shapes
   * and distances plus the union flag.
   */
  static native byte[][] nativeBuffer(byte[][] paramArrayOfByte, int paramInt, String paramString, double[] paramArrayOfDouble, boolean paramBoolean);

  /**
   * The byte[][] form serves intersectAll and the byte[] form serves intersect. Java picks between
   * them by the type of the first argument.
   */
  static native byte[][] nativeIntersection(byte[][] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);

  static native byte[] nativeIntersection(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt, String paramString);
}
