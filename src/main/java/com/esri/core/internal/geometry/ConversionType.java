package com.esri.core.internal.geometry;

/**
 * The direction and notation of a coordinate conversion done by the native engine; the code is
 * what the engine takes for it.
 */
public enum ConversionType {
  POINTS_TO_DECIMAL_DEGREES(0),
  DECIMAL_DEGREES_TO_POINTS(1),
  POINTS_TO_DEGREES_DECIMAL_MINUTES(2),
  DEGREES_DECIMAL_MINUTES_TO_POINTS(3),
  POINTS_TO_DEGREES_MINUTES_SECONDS(4),
  DEGREES_MINUTUES_SECONDS_TO_POINT(5),
  POINTS_TO_GARS(6),
  GARS_TO_POINTS(7),
  POINTS_TO_GEOREF(8),
  GEOREF_TO_POINTS(9),
  POINTS_TO_MGRS(10),
  MGRS_TO_POINTS(11),
  POINTS_TO_USNG(12),
  USNG_TO_POINTS(13),
  POINTS_TO_UTM(14),
  UTM_TO_POINTS(15);

  private final int code;

  private ConversionType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
