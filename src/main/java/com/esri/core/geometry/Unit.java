package com.esri.core.geometry;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base of LinearUnit, AngularUnit and AreaUnit: a unit known by its well-known id. Its size in
 * its type's base unit (meter, radian, square meter) comes from the engine.
 */
public abstract class Unit implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The kind of quantity a unit measures. */
  public static enum UnitType {
    LINEAR, ANGULAR, AREA
  }

  /** The unit names of the REST API, for distances sent to and read from services. */
  public static enum EsriUnit {
    UNKNOWN("esriUnknownUnits"),
    INCHES("esriInches"),
    POINTS("esriPoints"),
    FEET("esriFeet"),
    YARDS("esriYards"),
    MILES("esriMiles"),
    NAUTICAL_MILES("esriNauticalMiles"),
    MILLIMETERS("esriMillimeters"),
    CENTIMETERS("esriCentimeters"),
    METERS("esriMeters"),
    KILOMETERS("esriKilometers"),
    DECIMAL_DEGREES("esriDecimalDegrees"),
    DECIMETERS("esriDecimeters");

    private final String restName;

    private EsriUnit(String restName) {
      this.restName = restName;
    }

    /** The unit of a REST name; an unknown name gives UNKNOWN. */
    public static EsriUnit get(String restName) {
      for (EsriUnit u : values()) {
        if (u.restName.equals(restName))
          return u;
      }
      return UNKNOWN;
    }

    @Override
    public String toString() {
      return restName;
    }
  }

  /** The well-known id the unit was made with. */
  protected int mWKID;
  /** The fields below are filled from the engine on first use; -1 and null mean not yet. */
  int mID = -1;
  String mAbbreviation;
  String mDisplayName;
  String mName;
  String mPluralDisplayName;

  private static final Pattern WKT_UNIT = Pattern.compile(
      "UNIT\\[\"[^\"]*\",\\s*[-0-9.eE+]+\\s*(?:,\\s*AUTHORITY\\[\"[^\"]*\",\\s*\"?(\\d+)\"?\\])?\\]");

  /**
   * The unit of a well-known id: 91xx and 1091xx are angular, 1094xx area, all others linear.
   */
  public static Unit create(int wkid) {
    switch (typeOf(wkid)) {
    case ANGULAR:
      return new AngularUnit(wkid);
    case AREA:
      return new AreaUnit(wkid);
    default:
      return new LinearUnit(wkid);
    }
  }

  private static UnitType typeOf(int wkid) {
    int family = wkid % 100000 / 100;
    if (family == 91)
      return UnitType.ANGULAR;
    if (wkid > 100000 && family == 94)
      return UnitType.AREA;
    return UnitType.LINEAR;
  }

  /**
   * The unit of a spatial reference's well-known text: its last top-level UNIT, by the id of its
   * AUTHORITY. Without one, a projected system is taken to be in meters and a geographic one in
   * degrees; null when the text has no UNIT.
   */
  public static Unit fromWkt(String wkt) {
    if (wkt == null)
      return null;
    Matcher m = WKT_UNIT.matcher(wkt);
    String code = null;
    boolean found = false;
    while (m.find()) {
      found = true;
      code = m.group(1);
    }
    if (!found)
      return null;
    if (code != null)
      return create(Integer.parseInt(code));
    return wkt.trim().startsWith("PROJCS") ? new LinearUnit(LinearUnit.Code.METER) : new AngularUnit(AngularUnit.Code.DEGREE);
  }

  /** value, given in fromUnit, in toUnit; both units must be of one type. */
  public static double convertUnits(double value, Unit fromUnit, Unit toUnit) {
    checkTypes(fromUnit, toUnit);
    return value * fromUnit.getUnitToBaseFactor() / toUnit.getUnitToBaseFactor();
  }

  /** The first count values, given in fromUnit, written to dest in toUnit. */
  public static void convertUnits(double[] values, int count, Unit fromUnit, Unit toUnit, double[] dest) {
    checkTypes(fromUnit, toUnit);
    double factor = fromUnit.getUnitToBaseFactor() / toUnit.getUnitToBaseFactor();
    for (int i = 0; i < count; i++)
      dest[i] = values[i] * factor;
  }

  private static void checkTypes(Unit fromUnit, Unit toUnit) {
    if (fromUnit.getUnitType() != toUnit.getUnitType())
      throw new GeometryException("invalid_call");
  }

  /** The size of this unit in its type's base unit: meters, radians or square meters. */
  public double getUnitToBaseFactor() {
    return nativeGetUnitToBaseFactor(mWKID);
  }

  public abstract UnitType getUnitType();

  public abstract int getID();

  public abstract String getName();

  public abstract String getDisplayName();

  public abstract String getPluralDisplayName();

  public abstract String getAbbreviation();

  public abstract double getConversionFactor(Unit sourceUnit);

  @Override
  public int hashCode() {
    return mWKID;
  }

  static native double nativeGetUnitToBaseFactor(int wkid);
}
