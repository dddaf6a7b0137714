package com.esri.core.geometry;

import com.esri.core.internal.geometry.ConversionType;

import java.util.Arrays;
import java.util.List;

/**
 * This class represents functions for converting points to coordinates and
 * vice-versa in different formats.
 */
public class CoordinateConversion {

  /**
   * Converts a point to a georeference string.
   * 
   * @param point
   *            - the Point to convert to a string.
   * @param spatialReference
   *            - the Spatial Reference associated with the input point.
   * @param precision
   *            - the precision of the resulting string.
   * @return The georef string representation for a given location.
   */
  public static String pointToGeoref(Point point,
      SpatialReference spatialReference, int precision, boolean isPolar) {
    // Goes through the batch path with a one-element list, so single and batch results cannot
    // diverge. Arrays.asList keeps a null point as a one-element list holding null, not as an
    // empty list.
    return first(pointsToGeoref(Arrays.asList(point), spatialReference,
        precision, isPolar));
  }

  /**
   * Converts an array of points to georeference strings.
   * 
   * @param points
   *            - the points to convert to an array of georef strings.
   * @param spatialReference
   *            - the Spatial Reference associated with the input point.
   * @param precision
   *            - the precision of the resulting string.
   * @return An array of strings that represent the georefs associated with the
   *         given points.
   */
  public static List<String> pointsToGeoref(List<Point> points,
      SpatialReference spatialReference, int precision, boolean isPolar) {
    // Georef takes no mode, so -1 fills the mode argument. Precision and isPolar are forwarded as
    // given, and the last flag is always false.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_GEOREF, -1, precision, isPolar, false);
  }

  /**
   * Converts a string representing a georef coordinate to a point.
   *
   * @param georef
   *            - A georef string representing a location.
   * @param spatialReference
   *            - the Spatial Reference to associate with the returned point.
   * @return A point representing the given georef string.
   */
  public static Point georefToPoint(String georef,
      SpatialReference spatialReference) {
    // Returns null when parsing yields no point, because first() maps an empty or null list to
    // null.
    return first(georefToPoints(Arrays.asList(georef), spatialReference));
  }

  /**
   * Converts an array of georefs to an array of points.
   *
   * @param georefs
   *            the georefs to convert to an array of points.
   * @param spatialReference
   *            - the Spatial Reference associated with the input point.
   * @return An array of points that represent the given georefs.
   */
  public static List<Point> georefToPoints(List<String> georefs,
      SpatialReference spatialReference) {
    // -1 fills the mode argument, which georef parsing does not take.
    return SpatialReference.parseToPoints(georefs, spatialReference,
        ConversionType.GEOREF_TO_POINTS, -1);
  }

  /**
   * Codes sent as the mode argument to both MGRS formatting and parsing. The 180-in-zone-1
   * variants add 0x1000 to their style code: 0x1100 is 0x1000 | 0x100 (NEW_STYLE) and 0x1200 is
   * 0x1000 | 0x200 (OLD_STYLE). AUTO is 0, with no bits set.
   */
  public static enum MGRSConversionMode {
    AUTO(0),
    NEW_STYLE(0x100),
    OLD_STYLE(0x200),
    NEW_180_IN_ZONE1(0x1100),
    OLD_180_IN_ZONE1(0x1200);
    
    /**
     * Forwarded unchanged to SpatialReference, so editing a value changes what every MGRS call
     * requests, in both directions.
     */
    private int code;

    MGRSConversionMode(int code) {
      this.code = code;
    }

    /**
     * Package-private: code outside the package passes the enum constant, never the number.
     */
    int getCode() {
      return code;
    }
  }

  /**
   * Converts a point to a MGRS string.
   * 
   * @param point
   *            - the Point to convert.
   * @param spatialReference
   *            - the spatial reference of the point to convert.
   * @param mode
   *            The conversion mode to use.
   * @param precision
   *            the precision of the resulting string.
   * @param addSpaces
   *            specifies whether spaces should be added between the tokens.
   * @param detectExactLocation
   *            specifies whether the exact location may be detected.
   * @return A string representing the given point.
   */
  public static String pointToMgrs(Point point, SpatialReference spatialReference,
      MGRSConversionMode mode, int precision, boolean addSpaces, boolean detectExactLocation) {
    // The mode is the same one the batch call uses. A null mode throws NullPointerException inside
    // pointsToMgrs when getCode() is called.
    return first(pointsToMgrs(Arrays.asList(point), spatialReference, mode
        , precision, addSpaces, detectExactLocation));
  }

  /**
   * Converts an array of points to a MGRS strings.
   * 
   * @param points
   *            - an array of points that should be converted.
   * @param spatialReference
   *            - the Spatial Reference associated with the input point.
   * @param mode
   *            The conversion mode to use.
   * @param precision
   *            the precision of the resulting strings.
   * @param addSpaces
   *            specifies whether spaces should be added between the tokens.
   * @param detectExactLocation
   *            specifies whether the exact location may be detected.
   * @return An array of strings representing the given points.
   */
  public static List<String> pointsToMgrs(List<Point> points,
      SpatialReference spatialReference, MGRSConversionMode mode, int precision, boolean addSpaces,
      boolean detectExactLocation) {
    // mode must not be null. getCode() is evaluated before the conversion runs, even for an empty
    // points list.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_MGRS, mode.getCode(), precision, addSpaces, detectExactLocation);
  }

  /**
   * Converts a string representing a MGRS coordinate to a point.
   *
   * @param mgrs
   *            - A MGRS string representing a location.
   * @param spatialReference
   *            - the Spatial Reference to associate with the returned point.
   * @param mode
   *            The conversion mode to use.
   * @return A Point that represents the given mgrs string.
   */
  public static Point mgrsToPoint(String mgrs,
      SpatialReference spatialReference, MGRSConversionMode mode) {
    // A null result means the string produced no point.
    return first(mgrsToPoints(Arrays.asList(mgrs), spatialReference, mode));
  }

  /**
   * Converts an array of MGRS strings to an array of points.
   *
   * @param mgrs
   *            strings to convert to an array of points.
   * @param spatialReference
   *            - the Spatial Reference associated with the input point.
   * @param mode
   *            The conversion mode to use.
   * @return An array of points that represent the given mgrs strings.
   */
  public static List<Point> mgrsToPoints(List<String> mgrs,
      SpatialReference spatialReference, MGRSConversionMode mode) {
    // Parsing reads the same mode codes that pointsToMgrs sends, so one enum serves both
    // directions.
    return SpatialReference.parseToPoints(mgrs, spatialReference,
        ConversionType.MGRS_TO_POINTS, mode.getCode());
  }

  /**
   * Converts a point to a GARS string.
   *
   * @param point
   *            - the Point to convert to a string
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @return A string that represents the given location.
   */
  public static String pointToGars(Point point,
      SpatialReference spatialReference) {
    // GARS output has no format options, so this takes only the point and spatial reference.
    return first(pointsToGars(Arrays.asList(point), spatialReference));
  }

  /**
   * Converts an array of points to GARS strings.
   *
   * @param points
   *            - the points to convert to an array of GARS strings.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @return An array of strings that represent the given points.
   */
  public static List<String> pointsToGars(List<Point> points,
      SpatialReference spatialReference) {
    // GARS output uses neither mode nor precision, hence -1 for both. Both flags are fixed to
    // false, so the caller cannot change the string format.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_GARS, -1, -1, false, false);
  }

  /**
   * Enumeration for values for the selectFlags parameter in some
   * CoordinateConversion functions.
   */
  public static enum GARSConversionMode {
    /**
     * Use the lower left corner of the grid square when creating the GARS
     * representation for this location.
     */
    LOWER_LEFT(0),
    /**
     * Use the center of the grid square when creating the GARS representation
     * for this location.
     */
    CENTRE(1);

    /**
     * Forwarded as the mode argument of GARS_TO_POINTS: 0 for LOWER_LEFT and 1 for CENTRE.
     */
    private int code;

    private GARSConversionMode(int code) {
      this.code = code;
    }

    /**
     * Package-private, like the other mode enums, so only the constant is public.
     */
    int getCode() {
      return code;
    }
  }

  /**
   * Converts a GARS string to a point.
   *
   * @param gars
   *            - the GARS strings to convert to a point.
   * @param spatialReference
   *            - the spatial reference to associate with this point.
   * @param selectFlags
   *            the way the gars string should be converted to a point.
   * @return A point that represents the given GARS string.
   */
  public static Point garsToPoint(String gars,
      SpatialReference spatialReference, GARSConversionMode selectFlags) {
    // selectFlags decides which point of the grid square is returned. The same string yields
    // different points for LOWER_LEFT and CENTRE.
    return first(garsToPoints(Arrays.asList(gars), spatialReference,
        selectFlags));
  }

  /**
   * Converts an array of GARS strings to an array of points.
   *
   * @param gars
   *            - the GARS strings to convert to an array of points.
   * @param spatialReference
   *            - the spatial reference to associate with these points.
   * @param selectFlags
   *            the way the gars strings should be converted to points.
   * @return An array of points that represent the given GARS strings.
   */
  public static List<Point> garsToPoints(List<String> gars,
      SpatialReference spatialReference, GARSConversionMode selectFlags) {
    // A null selectFlags throws NullPointerException here, before any parsing.
    return SpatialReference.parseToPoints(gars, spatialReference,
        ConversionType.GARS_TO_POINTS, selectFlags.getCode());
  }

  /**
   * Codes forwarded as the mode argument to UTM formatting and parsing.
   */
  public static enum UTMConversionMode {
    /**
     * Default conversion mode.
     */
    DEFAULT(0),
    /**
     * UTM coordinates include latitude band indicators instead of a 'North'
     * or 'South' designator.
     */
    NORTH_SOUTH_LATITUDE_INDICATORS(1);

    /**
     * 0 for DEFAULT and 1 for latitude band indicators. Formatting and parsing both read this same
     * code.
     */
    private int code;

    private UTMConversionMode(int code) {
      this.code = code;
    }

    int getCode() {
      return code;
    }
  }

  /**
   * Converts a point to a UTM string.
   *
   * @param point
   *            - the point to convert to a UTM strings.
   * @param spatialReference
   *            - the spatial reference of the point to convert.
   * @param selectFlags
   *            - the flags that specifies the result format.
   * @param addSpaces
   *            specifies whether spaces should be added between the tokens.
   * @return A string that represents the UTM of the given point.
   */
  public static String pointToUtm(Point point,
      SpatialReference spatialReference, UTMConversionMode selectFlags, boolean addSpaces) {
    // selectFlags must not be null, because pointsToUtm dereferences it.
    return first(pointsToUtm(Arrays.asList(point), spatialReference,
        selectFlags, addSpaces));
  }

  /**
   * Converts an array of points to UTM strings.
   *
   * @param points
   *            - the points to convert to an array of UTM strings.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param selectFlags
   *            - the flags that specify the result format.
   * @param addSpaces
   *            specifies whether spaces should be added between the tokens.
   * @return An array of strings representing the points.
   */
  public static List<String> pointsToUtm(List<Point> points,
      SpatialReference spatialReference, UTMConversionMode selectFlags, boolean addSpaces) {
    // UTM takes no precision, so -1 is passed. Only selectFlags and addSpaces come from the
    // caller, and the other flag is fixed to false.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_UTM, selectFlags.getCode(), -1, false, addSpaces);
  }

  /**
   * Converts a string representing a UTM coordinate to a point.
   *
   * @param utm
   *            - the UTM strings to convert to a point.
   * @param spatialReference
   *            - the spatial reference to assign to this point.
   * @param selectFlags
   *            - the format of the UTM string.
   * @return A Point featuring the spatial reference.
   */
  public static Point utmToPoint(String utm, SpatialReference spatialReference
      , UTMConversionMode selectFlags) {
    // Returns null when parsing yields no point.
    return first(utmToPoints(Arrays.asList(utm), spatialReference, selectFlags));
  }

  /**
   * Converts an array of UTM strings to an array of points.
   *
   * @param utm
   *            - the UTM strings to convert to an array of points.
   * @param spatialReference
   *            - the spatial reference to assign to these points.
   * @param selectFlags
   *            - the format for UTM strings.
   * @return An array of Point featuring the given spatial reference.
   */
  public static List<Point> utmToPoints(List<String> utm,
      SpatialReference spatialReference, UTMConversionMode selectFlags) {
    // Parsing uses the same code set that pointsToUtm sends. A null selectFlags throws before
    // parsing.
    return SpatialReference.parseToPoints(utm, spatialReference, ConversionType.UTM_TO_POINTS,
        selectFlags.getCode());
  }

  /**
   * Converts a string representing a USNG coordinate to a point.
   *
   * @param usng
   *            - the USNG strings to convert to a point.
   * @param spatialReference
   *            - the spatial reference to assign to this point.
   * @return A Point featuring the spatial reference.
   */
  public static Point usngToPoint(String usng,
      SpatialReference spatialReference) {
    // A single USNG string goes through the batch parser, and the result is unwrapped by first().
    return first(usngToPoints(Arrays.asList(usng), spatialReference));
  }

  /**
   * Converts an array of USNG strings to an array of points.
   *
   * @param usng
   *            - the USNG strings to convert to an array of points.
   * @param spatialReference
   *            - the spatial reference to assign to these points.
   * @return An array of Point featuring the given spatial reference.
   */
  public static List<Point> usngToPoints(List<String> usng,
      SpatialReference spatialReference) {
    // USNG parsing takes no mode, so -1 is passed in its place.
    return SpatialReference.parseToPoints(usng, spatialReference,
        ConversionType.USNG_TO_POINTS, -1);
  }

  /**
   * Converts a point to a USNG string.
   *
   * @param point
   *            - the Point to convert to a string
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param precision
   *            the precision of the resulting string.
   * @param addSpaces
   *            specifies whether spaces should be added between the tokens.
   * @param detectExactLocation
   *            specifies whether the exact location may be detected.
   * @return A string that represents the given location.
   */
  public static String pointToUsng(Point point,
      SpatialReference spatialReference, int precision, boolean addSpaces,
      boolean detectExactLocation) {
    // Applies the same precision and flags as pointsToUsng to one point.
    return first(pointsToUsng(Arrays.asList(point), spatialReference,
        precision, addSpaces, detectExactLocation));
  }

  /**
   * Converts an array of points to USNG strings.
   *
   * @param points
   *            - the points to convert to an array of USNG strings.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param precision
   *            the precision of the resulting strings.
   * @param addSpaces
   *            specifies whether spaces should be added between the tokens.
   * @param detectExactLocation
   *            specifies whether the exact location may be detected.
   * @return An array of strings that represent the given points.
   */
  public static List<String> pointsToUsng(List<Point> points,
      SpatialReference spatialReference, int precision, boolean addSpaces,
      boolean detectExactLocation) {
    // USNG takes no mode, hence -1. Precision and both flags are forwarded as given, in the same
    // positions that MGRS uses.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_USNG, -1, precision, addSpaces, detectExactLocation);
  }

  /**
   * Converts a string representing degrees, minutes and seconds to a point.
   *
   * @param degreesMinutesSecond
   *            - the degreesMinutesSecond strings to convert to a point.
   * @param spatialReference
   *            - the spatial reference to associate with this point.
   * @return A point that represents the given degrees, minute, seconds string.
   */
  public static Point degreesMinutesSecondsToPoint(String degreesMinutesSecond,
      SpatialReference spatialReference) {
    // Returns null when the string yields no point.
    return first(degreesMinutesSecondsToPoints(
        Arrays.asList(degreesMinutesSecond), spatialReference));
  }

  /**
   * Converts an array of degrees, minutes and second strings to an array of
   * points.
   *
   * @param degreesMinutesSeconds
   *            - the degrees, minutes and second strings to convert to an array
   *            of points.
   * @param spatialReference
   *            - the spatial reference to associate with these points.
   * @return An array of points that represent the given degrees, minutes and
   *         second strings.
   */
  public static List<Point> degreesMinutesSecondsToPoints(
      List<String> degreesMinutesSeconds, SpatialReference spatialReference) {
    // No mode applies to degrees-minutes-seconds parsing, so -1 is passed.
    return SpatialReference.parseToPoints(degreesMinutesSeconds,
        spatialReference, ConversionType.DEGREES_MINUTUES_SECONDS_TO_POINT, -1);
  }

  /**
   * Converts a point to a degrees, minutes and seconds string.
   *
   * @param point
   *            - the point to convert to a string.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param decimalDigits
   *            - the decimal precision of this string.
   * @return A string that represents the given point using a degree, minute and
   *         second.
   */
  public static String pointToDegreesMinutesSeconds(Point point,
      SpatialReference spatialReference, int decimalDigits) {
    // decimalDigits is passed through unchanged to the batch call.
    return first(pointsToDegreesMinutesSeconds(Arrays.asList(point),
        spatialReference, decimalDigits));
  }

  /**
   * Converts an array of points to an array of degrees, minutes and seconds
   * strings.
   *
   * @param points
   *            - the points to convert to an array of degrees, minutes and
   *            second strings.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param decimalDigits
   *            - the decimal precision of these strings.
   * @return An array of strings that represent the given points.
   */
  public static List<String> pointsToDegreesMinutesSeconds(List<Point> points,
      SpatialReference spatialReference, int decimalDigits) {
    // decimalDigits fills the precision argument and the mode is -1. Both flags are false, so this
    // format offers no spacing or exact-location option.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_DEGREES_MINUTES_SECONDS, -1, decimalDigits, false, false);
  }

  /**
   * Converts a string representing degrees and decimal minutes to a point.
   *
   * @param degreesDecimalMinutes
   *            - the degrees and decimal minutes string to convert to a point.
   * @param spatialReference
   *            - the spatial reference to associate with this point.
   * @return A Point that represents the given degrees and decimal minutes
   *         string.
   */
  public static Point degreesDecimalMinutesToPoint(
      String degreesDecimalMinutes, SpatialReference spatialReference) {
    // Returns null when the string yields no point.
    return first(degreesDecimalMinutesToPoints(
        Arrays.asList(degreesDecimalMinutes), spatialReference));
  }

  /**
   * Converts an array of degrees and decimal minutes strings to an array of
   * points.
   *
   * @param degreesDecimalMinutes
   *            - the degrees and decimal minutes to convert to an array of
   *            points.
   * @param spatialReference
   *            - the spatial reference to associate with these points.
   * @return An array of Points that represent the given degrees and decimal
   *         minutes.
   */
  public static List<Point> degreesDecimalMinutesToPoints(
      List<String> degreesDecimalMinutes, SpatialReference spatialReference) {
    // -1 fills the mode argument, which this format does not use.
    return SpatialReference.parseToPoints(degreesDecimalMinutes,
        spatialReference, ConversionType.DEGREES_DECIMAL_MINUTES_TO_POINTS, -1);
  }

  /**
   * Converts a point to a degrees and decimal minutes string.
   *
   * @param point
   *            - the Point to convert to a string.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param decimalDigits
   *            - the decimal precision of this string.
   * @return A string that represents the given point in terms of degrees and
   *         decimal minutes.
   */
  public static String pointToDegreesDecimalMinutes(Point point,
      SpatialReference spatialReference, int decimalDigits) {
    // decimalDigits is passed through unchanged to the batch call.
    return first(pointsToDegreesDecimalMinutes(Arrays.asList(point),
        spatialReference, decimalDigits));
  }

  /**
   * Converts an array of points to an array of strings representing degrees and
   * decimal minutes.
   *
   * @param points
   *            - an array of points to convert to degrees and decimal minutes
   *            strings.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param decimalDigits
   *            - the decimal precision of these strings.
   * @return An array of strings that represent the given points in terms of
   *         degrees and decimal minutes.
   */
  public static List<String> pointsToDegreesDecimalMinutes(List<Point> points,
      SpatialReference spatialReference, int decimalDigits) {
    // decimalDigits fills the precision argument and the mode is -1. Both flags are fixed to
    // false.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_DEGREES_DECIMAL_MINUTES, -1, decimalDigits, false, false);
  }

  /**
   * Converts a string representing a decimal degrees to a point.
   *
   * @param decimalDegreeString
   *            - the decimal degree strings to convert to a point.
   * @param spatialReference
   *            - the spatial reference to associate with this point.
   * @return A point that represents the given decimal degree string.
   */
  public static Point decimalDegreesToPoint(String decimalDegreeString,
      SpatialReference spatialReference) {
    // Returns null when the string yields no point.
    return first(decimalDegreesToPoints(Arrays.asList(decimalDegreeString),
        spatialReference));
  }

  /**
   * Converts an array of decimal degree strings to an array of points.
   *
   * @param decimalDegreeStrings
   *            - the decimal degree strings to convert to an array of points.
   * @param spatialReference
   *            - the spatial reference to associate with these points.
   * @return An array of points that represent the given strings
   */
  public static List<Point> decimalDegreesToPoints(
      List<String> decimalDegreeStrings, SpatialReference spatialReference) {
    // -1 fills the mode argument, which decimal degrees parsing does not use.
    return SpatialReference.parseToPoints(decimalDegreeStrings,
        spatialReference, ConversionType.DECIMAL_DEGREES_TO_POINTS, -1);
  }

  /**
   * Converts a point to a decimal degrees string.
   *
   * @param point
   *            - the Point to convert to a string.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param decimalDigits
   *            - the decimal precision of this string to be returned.
   * @return A string that represents the given degree.
   */
  public static String pointToDecimalDegrees(Point point,
      SpatialReference spatialReference, int decimalDigits) {
    // decimalDigits is passed through unchanged to the batch call.
    return first(pointsToDecimalDegrees(Arrays.asList(point), spatialReference,
        decimalDigits));
  }

  /**
   * Converts an array of points to an array of strings representing decimal
   * degrees.
   *
   * @param points
   *            - an array of points to convert to decimal degree strings.
   * @param spatialReference
   *            the spatial reference of the point to convert.
   * @param decimalDigits
   *            - the decimal precision of these strings.
   * @return An array of strings that represent the given points in terms of
   *         degrees.
   */
  public static List<String> pointsToDecimalDegrees(List<Point> points,
      SpatialReference spatialReference, int decimalDigits) {
    // decimalDigits fills the precision argument and the mode is -1. Both flags are fixed to
    // false, the same as for the other degree formats.
    return SpatialReference.pointsToStrings(points, spatialReference,
        ConversionType.POINTS_TO_DECIMAL_DEGREES, -1, decimalDigits, false, false);
  }

  /**
   * Unwraps a batch result for the single-item methods. Any elements after the first are ignored,
   * and every single-item method can return null, so callers must check for it.
   */
  private static <T> T first(List<T> list) {
    // Checking for null as well as empty means the single-item methods return null instead of
    // throwing when the batch call returns no list.
    if (list == null || list.isEmpty()) {
      return null;
    }

    return list.get(0);
  }
}
