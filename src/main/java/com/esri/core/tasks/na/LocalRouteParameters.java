/*
 * Holds the route-solving settings for a solver that lives in native code, reached through a long
 * handle that every native call receives. Most setters write to that native object, and getters
 * read back from it; some setters also store the value in the NAParameters base, and a few flags
 * live only in Java fields. Stops and barriers arrive as graphics. Each one is projected into the
 * native input spatial reference, its attributes are mapped by name, and it is pushed to the
 * native side after that input has been cleared. A copied list per input lets an unchanged list
 * skip the resend. dispose releases the native object and zeroes the handle, so later calls pass
 * 0.
 */
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.servicearea.BaseMapActivity;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class LocalRouteParameters extends NAParameters implements RouteParameters {
  /**
   * Handle passed as the first argument of every native call; set to 0 by dispose.
   */
  private long mNativePtr;
  /**
   * Copies of the last graphic lists sent for each input, used to detect an unchanged list; null
   * means nothing has been sent yet or the input was cleared.
   */
  private List<Graphic> mCachedStops = null;
  private List<Graphic> mCachedPointBarriers = null;
  private List<Graphic> mCachedPolylineBarriers = null;
  private List<Graphic> mCachedPolygonBarriers = null;
  /**
   * Stops are kept here rather than in the base class, and getStops returns this field.
   */
  private NAFeaturesAsFeature mStops;
  /**
   * These three flags are held only in Java and are never passed to a native call.
   */
  private boolean mReturnRoutes = true;
  private boolean mReturnStops = false;
  private boolean mIgnoreInvalid = true;
  /**
   * Read once from the native input spatial reference at construction; every stop and barrier
   * whose feature set names a different spatial reference is projected into this one.
   */
  private SpatialReference mSpatialReference = null;

  LocalRouteParameters(long nativePtr) {
    _params = new BaseMapActivity();
    mNativePtr = nativePtr;
    // The native side reports the spatial reference as text, and SpatialReference.create turns
    // that text into an object.
    mSpatialReference = SpatialReference.create(getInSpatialReference(mNativePtr));
  }

  @Override
  public void dispose() {
    // Releases the native object first, then zeroes the handle so the old value is not reused by a
    // later call.
    dispose(mNativePtr);
    mNativePtr = 0;
  }

  @Override
  public AttributeParameterValue[] getAttributeParameterValues() {
    return super.getAttributeParameterValues();
  }

  @Override
  public boolean getIgnoreInvalidLocations() {
    return this.mIgnoreInvalid;
  }

  @Override
  public SpatialReference getOutSpatialReference() {
    // Reads the value back from native, not from the base copy that setOutSpatialReference also
    // updates.
    return SpatialReference.create(getOutSpatialReference(mNativePtr));
  }

  @Override
  public Double getOutputGeometryPrecision() {
    return super.getOutputGeometryPrecision();
  }

  @Override
  public Unit.EsriUnit getOutputGeometryPrecisionUnits() {
    return super.getOutputGeometryPrecisionUnits();
  }

  @Override
  public NAOutputLine getOutputLines() {
    // The native side returns an enum constant name; Enum.valueOf throws IllegalArgumentException
    // if that name is not an NAOutputLine constant.
    return NAOutputLine.valueOf(getOutputLines(mNativePtr));
  }

  @Override
  public boolean isReturnPointBarriers() {
    return super.isReturnPointBarriers();
  }

  @Override
  public boolean isReturnPolygonBarriers() {
    return super.isReturnPolygonBarriers();
  }

  @Override
  public boolean isReturnPolylineBarriers() {
    return super.isReturnPolylineBarriers();
  }

  @Override
  public String getImpedanceAttributeName() {
    return getImpedanceAttributeName(mNativePtr);
  }

  public void setDirectionsTimeAttributeName(String s) {
    // Written only to native; this class has no Java getter for this value.
    setDirectionsTimeAttributeName(mNativePtr, s);
  }

  @Override
  public void setImpedanceAttributeName(String s) {
    // Stored in both the base and native; getImpedanceAttributeName reads only the native copy.
    super.setImpedanceAttributeName(s);
    setImpedanceAttributeName(mNativePtr, s);
  }

  @Override
  public void setOutputLines(NAOutputLine nalines) {
    super.setOutputLines(nalines);
    // The enum crosses to native as its constant name, and getOutputLines converts it back with
    // valueOf.
    setOutputLines(mNativePtr, nalines.name());
  }

  @Override
  public void setReturnPointBarriers(boolean returnPointBarriers) {
    super.setReturnPointBarriers(returnPointBarriers);
  }

  @Override
  public void setReturnPolygonBarriers(boolean returnPolygonBarriers) {
    super.setReturnPolygonBarriers(returnPolygonBarriers);
  }

  @Override
  public void setReturnPolylineBarriers(boolean returnPolylineBarriers) {
    super.setReturnPolylineBarriers(returnPolylineBarriers);
  }

  @Override
  public void setIgnoreInvalidLocations(Boolean ignoreInvalidLocations) {
    // Auto-unboxing the Boolean means a null argument throws NullPointerException before the field
    // changes.
    this.mIgnoreInvalid = ignoreInvalidLocations;

  }

  @Override
  public boolean getFindBestSequence() {
    return getFindBestSequence(mNativePtr);
  }

  @Override
  public void setFindBestSequence(Boolean findBestSequence) {
    setFindBestSequence(mNativePtr, findBestSequence);
  }

  @Override
  public void setDirectionsLanguage(String l) {
    setDirectionsLanguage(mNativePtr, l);
  }

  @Override
  public String getDirectionsLanguage() {
    return getDirectionsLanguage(mNativePtr);
  }

  @Override
  public void setDirectionsStyleName(String n) {
    setDirectionsStyleName(mNativePtr, n);
  }

  @Override
  public String getDirectionsStyleName() {
    return getDirectionsStyleName(mNativePtr);
  }

  @Override
  public void setDirectionsLengthUnit(DirectionsLengthUnit u) {
    // Sent as the enum constant name and rebuilt by valueOf in the getter, so both sides must use
    // the same names.
    setDirectionsLengthUnit(mNativePtr, u.name());
  }

  @Override
  public DirectionsLengthUnit getDirectionsLengthUnit() {
    return DirectionsLengthUnit.valueOf(getDirectionsLengthUnit(mNativePtr));
  }

  @Override
  public void setDirectionsOutputType(DirectionsOutputType directionsOutputType) {
  }

  @Override
  public DirectionsOutputType getDirectionsOutputType() {
    return DirectionsOutputType.COMPLETE;
  }

  @Override
  public void setReturnDirections(boolean returnDirections) {
    setReturnDirections(mNativePtr, returnDirections);
  }

  @Override
  public boolean isReturnDirections() {
    return getReturnDirections(mNativePtr);
  }

  @Override
  public void setUseHierarchy(Boolean useHierarchy) {
    super.setUseHierarchy(useHierarchy);
    // Kept in both the base and native; the getter returns the native value.
    setUseHierarchy(mNativePtr, useHierarchy);
  }

  @Override
  public Boolean getUseHierarchy() {
    return getUseHierarchy(mNativePtr);
  }

  @Override
  public void setAccumulateAttributeNames(String[] names) {
    super.setAccumulateAttributeNames(names);
    setAccumulateAttributeNames(mNativePtr, names);
  }

  @Override
  public String[] getAccumulateAttributeNames() {
    return getAccumulateAttributeNames(mNativePtr);
  }

  @Override
  public void setRestrictUTurns(UTurnRestriction filter) {
    super.setRestrictUTurns(filter);
    // Passed as the constant name; getRestrictUTurns parses the native string back with valueOf.
    setRestrictUTurns(mNativePtr, filter.name());
  }

  @Override
  public UTurnRestriction getRestrictUTurns() {
    return UTurnRestriction.valueOf(getRestrictUTurns(mNativePtr));
  }

  @Override
  public void setRestrictionAttributeNames(String[] attributeNames) {
    super.setRestrictionAttributeNames(attributeNames);
    setRestrictionAttributeNames(mNativePtr, attributeNames);
  }

  @Override
  public String[] getRestrictionAttributeNames() {
    return getRestrictionAttributeNames(mNativePtr);
  }

  @Override
  public void setPreserveFirstStop(Boolean b) {
    setPreserveFirstStop(mNativePtr, b);
  }

  @Override
  public boolean getPreserveFirstStop() {
    return getPreserveFirstStop(mNativePtr);
  }

  @Override
  public void setPreserveLastStop(Boolean b) {
    setPreserveLastStop(mNativePtr, b);
  }

  @Override
  public boolean getPreserveLastStop() {
    return getPreserveLastStop(mNativePtr);
  }

  @Override
  public void setStartTime(Date startDate) {
    // A null date is encoded as 0 milliseconds. getStartTime maps 0 back to null, so a Date
    // exactly at the epoch is also read back as null.
    long millis = 0;
    if (startDate != null) {
      millis = startDate.getTime();
    }
    setStartTime(mNativePtr, millis);
  }

  @Override
  public Date getStartTime() {
    long millis = getStartTime(mNativePtr);
    Date startTime = null;
    if (millis != 0) {
      startTime = new Date(millis);
    }
    return startTime;
  }

  @Override
  public void setOutSpatialReference(SpatialReference outSpatialRef) {
    super.setOutSpatialReference(outSpatialRef);
    // Native receives the spatial reference in its text form.
    setOutSpatialReference(mNativePtr, outSpatialRef.getText());
  }

  @Override
  public void setOutputGeometryPrecision(Double outputGeometryPrecision) {
    super.setOutputGeometryPrecision(outputGeometryPrecision);
  }

  @Override
  public void setOutputGeometryPrecisionUnits(Unit.EsriUnit outputGeometryPrecisionUnits) {
    super.setOutputGeometryPrecisionUnits(outputGeometryPrecisionUnits);
  }

  @Override
  public void setAttributeParameterValues(AttributeParameterValue[] aValues) {
    super.setAttributeParameterValues(aValues);

    // Null and empty arrays both send a null array to native.
    if (aValues == null || aValues.length == 0) {
      String[] marshaled = null;
      setAttributeParameterValues(mNativePtr, marshaled);
    } else {
      // Each value is flattened into a triple of attribute name, parameter name and value. For
      // example, two values give six strings: a1, p1, v1, a2, p2, v2.
      String[] marshaled = new String[aValues.length * 3];

      int i = 0;
      for (AttributeParameterValue p : aValues) {
        marshaled[i++] = p.getAttributeName();
        marshaled[i++] = p.getParameterName();
        marshaled[i++] = p.getValue();
      }
      setAttributeParameterValues(mNativePtr, marshaled);
    }
  }

  /**
   * Reads the barriers back from the native object rather than from the cached lists, returning
   * whatever native currently holds.
   */
  Graphic[] clonePointBarriers() {
    return getPointBarriers(mNativePtr);
  }

  Graphic[] clonePolygonBarriers() {
    return getPolygonBarriers(mNativePtr);
  }

  Graphic[] clonePolylineBarriers() {
    return getPolylineBarriers(mNativePtr);
  }

  Graphic[] cloneStops() {
    return getStops(mNativePtr);
  }

  // Native input indexes: 0 stops, 1 point barriers, 2 polyline barriers, 3 polygon barriers.
  @Override
  public void setPointBarriers(NAFeatures featureSet) {
    // Any argument that is not an NAFeaturesAsFeature, including null, clears the base value, the
    // cache and native input 1.
    if (!(featureSet instanceof NAFeaturesAsFeature)) {
      super.setPointBarriers(null);
      mCachedPointBarriers = null;
      clearInput(mNativePtr, 1);
      return;
    }
    NAFeaturesAsFeature featureSetAsFeatures = (NAFeaturesAsFeature) featureSet;
    List<Graphic> listBarriers = featureSetAsFeatures.getFeatures();
    // Resends only when there is no cache or the list differs. The size check short-circuits
    // before the element-wise List.equals. Because the cache is a copy, later edits to the
    // caller's list are still detected.
    boolean setInput = mCachedPointBarriers == null;
    if (mCachedPointBarriers != null) {
      setInput = mCachedPointBarriers.size() != listBarriers.size()
          || !mCachedPointBarriers.equals(listBarriers);
    }
    if (setInput) {
      super.setPointBarriers(featureSet);
      // The cache is replaced and native input 1 is cleared before re-adding, so native ends up
      // holding exactly the current list.
      mCachedPointBarriers = new ArrayList<Graphic>(listBarriers);
      clearInput(mNativePtr, 1);

      for (Graphic graphic : listBarriers) {
        Geometry geometry = graphic.getGeometry();
        // Graphics whose geometry is not a Point are skipped without error.
        if (geometry instanceof Point) {
          // Projection happens only when the feature set names a spatial reference whose text
          // differs from the input one. A null spatial reference means the coordinates are used as
          // given.
          if (featureSetAsFeatures.getSpatialReference() != null) {
            if (!featureSetAsFeatures.getSpatialReference().getText()
                .equals(mSpatialReference.getText())) {
              geometry = GeometryEngine.project(geometry, featureSetAsFeatures.getSpatialReference(),
                  mSpatialReference);
            }
          }
          Point p = (Point) geometry;
          List<String> attributeNames = new ArrayList<String>();
          List<Double> attributeValues = new ArrayList<Double>();
          int barrierType = 0;
          int curbApproach = 0;
          for (Map.Entry<String, Object> attr : graphic.getAttributes().entrySet()) {
            String name = attr.getKey();
            Object value = attr.getValue();
            if ("CurbApproach".equalsIgnoreCase(name)) {
              // The value must be an Integer, or the cast throws ClassCastException. Codes 1 and 2
              // are swapped before sending, so 1 becomes 2 and 2 becomes 1; 0 and any other code
              // pass through unchanged.
              curbApproach = value == null ? 0 : (Integer) value;
              if (curbApproach == 1) {
                curbApproach = 2;
              } else if (curbApproach == 2) {
                curbApproach = 1;
              }
            } else if ("BarrierType".equalsIgnoreCase(name)) {
              // BarrierType 2 is sent as 1; every other code is sent as given.
              barrierType = value == null ? 0 : (Integer) value;
              if (barrierType == 2) {
                barrierType = 1;
              }
            } else if ("Attr_".regionMatches(true, 0, name, 0, 5)) {
              name = name.substring(5);
              attributeNames.add(name);
              double v = value == null ? 0 : (Double) value;
              attributeValues.add(v);
            }
          }
          // Unboxes into a primitive array whose index i matches attributeNames index i.
          double[] dattributeValues = new double[attributeValues.size()];
          for (int i = 0; i < attributeValues.size(); i++) {
            dattributeValues[i] = attributeValues.get(i).doubleValue();
          }
          // Names and values go to native as parallel arrays of equal length.
          setPointBarrier(mNativePtr, p.getX(), p.getY(), curbApproach, barrierType,
              attributeNames.toArray(new String[attributeNames.size()]), dattributeValues);
        }
      }
    }
  }

  @Override
  public void setPolylineBarriers(NAFeatures featureSet) {
    // Same clearing rule as point barriers, applied to native input 2.
    if (!(featureSet instanceof NAFeaturesAsFeature)) {
      super.setPolylineBarriers(null);
      mCachedPolylineBarriers = null;
      clearInput(mNativePtr, 2);
      return;
    }
    NAFeaturesAsFeature featureSetAsFeatures = (NAFeaturesAsFeature) featureSet;
    List<Graphic> listBarriers = featureSetAsFeatures.getFeatures();
    // Same change check as point barriers: no cache or a differing list triggers a full clear and
    // resend.
    boolean setInput = mCachedPolylineBarriers == null;
    if (mCachedPolylineBarriers != null) {
      setInput = mCachedPolylineBarriers.size() != listBarriers.size()
          || !mCachedPolylineBarriers.equals(listBarriers);
    }
    if (setInput) {
      super.setPolylineBarriers(featureSet);
      mCachedPolylineBarriers = new ArrayList<Graphic>(listBarriers);
      clearInput(mNativePtr, 2);

      for (Graphic graphic : listBarriers) {
        Geometry geometry = graphic.getGeometry();
        if (geometry instanceof Polyline) {
          if (featureSetAsFeatures.getSpatialReference() != null) {
            if (!featureSetAsFeatures.getSpatialReference().getText()
                .equals(mSpatialReference.getText())) {
              geometry = GeometryEngine.project(geometry, featureSetAsFeatures.getSpatialReference(),
                  mSpatialReference);
            }
          }
          // Polylines are sent to native as Esri shape bytes rather than coordinates.
          byte[] esriShape = GeometryEngine.geometryToEsriShape(geometry);
          List<String> attributeNames = new ArrayList<String>();
          List<Double> attributeValues = new ArrayList<Double>();
          int barrierType = 0;
          for (Map.Entry<String, Object> attr : graphic.getAttributes().entrySet()) {
            String name = attr.getKey();
            Object value = attr.getValue();
            if ("BarrierType".equalsIgnoreCase(name)) {
              // Unlike point barriers, BarrierType is sent without remapping, and there is no
              // CurbApproach handling.
              barrierType = value == null ? 0 : (Integer) value;
            } else if ("Attr_".regionMatches(true, 0, name, 0, 5)) {
              name = name.substring(5);
              attributeNames.add(name);
              // A null Attr_ value defaults to 1 here, whereas point barriers and stops default to
              // 0.
              double v = value == null ? 1 : (Double) value;
              attributeValues.add(v);
            }
          }
          double[] dattributeValues = new double[attributeValues.size()];
          for (int i = 0; i < attributeValues.size(); i++) {
            dattributeValues[i] = attributeValues.get(i).doubleValue();
          }
          setPolylineBarrier(mNativePtr, esriShape, barrierType,
              attributeNames.toArray(new String[attributeNames.size()]), dattributeValues);
        }
      }

    }
  }

  @Override
  public void setPolygonBarriers(NAFeatures featureSet) {
    // Any argument that is not an NAFeaturesAsFeature clears the base value, the cache and native
    // input 3.
    if (!(featureSet instanceof NAFeaturesAsFeature)) {
      super.setPolygonBarriers(null);
      mCachedPolygonBarriers = null;
      clearInput(mNativePtr, 3);
      return;
    }
    NAFeaturesAsFeature featureSetAsFeatures = (NAFeaturesAsFeature) featureSet;
    List<Graphic> listBarriers = featureSetAsFeatures.getFeatures();
    boolean setInput = mCachedPolygonBarriers == null;
    if (mCachedPolygonBarriers != null) {
      setInput = mCachedPolygonBarriers.size() != listBarriers.size()
          || !mCachedPolygonBarriers.equals(listBarriers);
    }
    if (setInput) {
      super.setPolygonBarriers(featureSet);
      mCachedPolygonBarriers = new ArrayList<Graphic>(listBarriers);
      clearInput(mNativePtr, 3);

      for (Graphic graphic : listBarriers) {
        Geometry geometry = graphic.getGeometry();
        // Follows the same flow as polyline barriers: non-polygons are skipped, and each polygon
        // is projected if needed, serialized to shape bytes, and sent with its BarrierType and
        // Attr_ values.
        if (geometry instanceof Polygon) {
          if (featureSetAsFeatures.getSpatialReference() != null) {
            if (!featureSetAsFeatures.getSpatialReference().getText()
                .equals(mSpatialReference.getText())) {
              geometry = GeometryEngine.project(geometry, featureSetAsFeatures.getSpatialReference(),
                  mSpatialReference);
            }
          }
          byte[] esriShape = GeometryEngine.geometryToEsriShape(geometry);
          List<String> attributeNames = new ArrayList<String>();
          List<Double> attributeValues = new ArrayList<Double>();
          int barrierType = 0;
          for (Map.Entry<String, Object> attr : graphic.getAttributes().entrySet()) {
            String name = attr.getKey();
            Object value = attr.getValue();
            if ("BarrierType".equalsIgnoreCase(name)) {
              barrierType = value == null ? 0 : (Integer) value;
            } else if ("Attr_".regionMatches(true, 0, name, 0, 5)) {
              name = name.substring(5);
              attributeNames.add(name);
              // A null Attr_ value defaults to 1, as it does for polylines.
              double v = value == null ? 1 : (Double) value;
              attributeValues.add(v);
            }
          }
          double[] dattributeValues = new double[attributeValues.size()];
          for (int i = 0; i < attributeValues.size(); i++) {
            dattributeValues[i] = attributeValues.get(i).doubleValue();
          }
          setPolygonBarrier(mNativePtr, esriShape, barrierType,
              attributeNames.toArray(new String[attributeNames.size()]), dattributeValues);
        }
      }

    }
  }

  @Override
  public void setStops(NAFeatures featureSet) {
    // Stops are not stored in the base, so after this branch getStops returns null.
    if (!(featureSet instanceof NAFeaturesAsFeature)) {
      mStops = null;
      mCachedStops = null;
      clearInput(mNativePtr, 0);
      return;
    }
    NAFeaturesAsFeature featureSetAsFeatures = (NAFeaturesAsFeature) featureSet;
    List<Graphic> listStops = featureSetAsFeatures.getFeatures();

    // An unchanged list leaves both mStops and native untouched, even if the new feature set
    // object is different.
    boolean setInput = mCachedStops == null;
    if (mCachedStops != null) {
      setInput = mCachedStops.size() != listStops.size() || !mCachedStops.equals(listStops);
    }
    if (setInput) {
      mStops = featureSetAsFeatures;
      mCachedStops = new ArrayList<Graphic>(listStops);
      clearInput(mNativePtr, 0);

      // first refers to the first graphic in the list, whatever its geometry. If that graphic is
      // not a Point, no bearing or navigation values are sent for any stop.
      boolean first = true;
      for (Graphic graphic : listStops) {
        Geometry geometry = graphic.getGeometry();
        if (geometry instanceof Point) {
          if (mStops.getSpatialReference() != null) {
            if (!mStops.getSpatialReference().getText().equals(mSpatialReference.getText())) {
              // Uses the spatial reference of mStops, which is the feature set just assigned
              // above.
              geometry = GeometryEngine.project(geometry, mStops.getSpatialReference(),
                  mSpatialReference);
            }
          }
          Point p = (Point) geometry;
          List<String> attributeNames = new ArrayList<String>();
          List<Double> attributeValues = new ArrayList<Double>();
          long timeWindowStart = 0;
          long timeWindowEnd = 0;
          int curbApproach = 0;
          String name = null;
          Double gpsHeading = null;
          Double gpsHeadingTol = null;
          Double gpsSpeed = null;
          Double gpsLatencySecs = null;
          for (Map.Entry<String, Object> attr : graphic.getAttributes().entrySet()) {
            String attrName = attr.getKey();
            Object attrValue = attr.getValue();
            if ("CurbApproach".equalsIgnoreCase(attrName)) {
              curbApproach = attrValue == null ? 0 : (Integer) attrValue;
              if (curbApproach == 1) {
                curbApproach = 2;
              } else if (curbApproach == 2) {
                curbApproach = 1;
              }
            } else if ("Name".equalsIgnoreCase(attrName)) {
              // The Name value is cast to String; a null value leaves the stop unnamed.
              name = (String) attrValue;
            } else if ("TimeWindowStart".equalsIgnoreCase(attrName)) {
              // Time window values must be Long, or the cast throws ClassCastException; absent or
              // null values send 0.
              timeWindowStart = attrValue == null ? 0 : (Long) attrValue;
            } else if ("TimeWindowEnd".equalsIgnoreCase(attrName)) {
              timeWindowEnd = attrValue == null ? 0 : (Long) attrValue;
            } else if ("Attr_".regionMatches(true, 0, attrName, 0, 5)) {
              attrName = attrName.substring(5);
              attributeNames.add(attrName);
              double attrValueDouble = attrValue == null ? 0 : (Double) attrValue;
              attributeValues.add(attrValueDouble);
            } else if ("Bearing".equalsIgnoreCase(attrName)) {
              // Bearing, tolerance, latency and speed are read only from the first graphic.
              // getDouble accepts any Number and returns null for other types, which prevents the
              // matching native call.
              if (first) {
                gpsHeading = getDouble(attrValue);
              }
            } else if ("BearingTol".equalsIgnoreCase(attrName)) {
              if (first) {
                gpsHeadingTol = getDouble(attrValue);
              }
            } else if ("NavLatencySec".equalsIgnoreCase(attrName)) {
              if (first) {
                gpsLatencySecs = getDouble(attrValue);
              }
            } else if ("NavSpeedMetersPerSec".equalsIgnoreCase(attrName)) {
              if (first) {
                gpsSpeed = getDouble(attrValue);
              }
            }
          }
          double[] dattributeValues = new double[attributeValues.size()];
          for (int i = 0; i < attributeValues.size(); i++) {
            dattributeValues[i] = attributeValues.get(i).doubleValue();
          }
          // The stop is added before the first-stop bearing and navigation values are set.
          setStop(mNativePtr, p.getX(), p.getY(), name,
              attributeNames.toArray(new String[attributeNames.size()]), dattributeValues,
              curbApproach, timeWindowStart, timeWindowEnd);
          // Bearing is sent only when both heading and tolerance were present as numbers. For
          // example, Bearing 90 with no BearingTol sends nothing.
          if (first && gpsHeading != null && gpsHeadingTol != null) {
            setBearingAndBearingTolerance(mNativePtr, gpsHeading, gpsHeadingTol);
          }
          // Latency and speed are sent only as a pair; a stop with only one of them sends neither.
          if (first && gpsSpeed != null && gpsLatencySecs != null) {
            setNavigationLatencyAndSpeed(mNativePtr, gpsLatencySecs, gpsSpeed);
          }
        }
        // Set after every graphic, including skipped non-point ones.
        first = false;
      }
    }
  }

  @Override
  public NAFeatures getStops() {
    // Returns the feature set held in Java; cloneStops reads the native copy instead.
    return mStops;
  }

  @Override
  public NAFeatures getPointBarriers() {
    return super.getPointBarriers();
  }

  @Override
  public NAFeatures getPolygonBarriers() {
    return super.getPolygonBarriers();
  }

  @Override
  public NAFeatures getPolylineBarriers() {
    return super.getPolylineBarriers();
  }

  @Override
  public void setUseTimeWindows(Boolean b) {
    setUseTimeWindows(mNativePtr, b);
  }

  @Override
  public boolean getUseTimeWindows() {
    return getUseTimeWindows(mNativePtr);
  }

  @Override
  public boolean isReturnZ() {
    return super.isReturnZ();
  }

  @Override
  protected void finalize() throws Throwable {
    // dispose can run twice, once explicitly and once here; the second call passes the zeroed
    // handle to native.
    dispose();
    super.finalize();
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public void setReturnZ(boolean returnZ) {
    super.setReturnZ(returnZ);
  }

  @Override
  public void setReturnRoutes(boolean returnRoutes) {
    // Stored only in Java and never passed to a native call.
    this.mReturnRoutes = returnRoutes;
  }

  @Override
  public void setReturnStops(boolean returnStops) {
    this.mReturnStops = returnStops;
  }

  @Override
  public boolean isReturnStops() {
    return mReturnStops;
  }

  @Override
  public boolean isReturnRoutes() {
    return mReturnRoutes;
  }

  /**
   * Gives package code the raw handle; it is 0 after dispose.
   */
  long getNativeHandle() {
    return mNativePtr;
  }

  // native methods

  private native String getOutSpatialReference(long nativePtr);

  private native String getImpedanceAttributeName(long nativePtr);

  private native void setImpedanceAttributeName(long nativePtr, String s);

  private native void setOutputLines(long nativePtr, String nalines);

  private native String getOutputLines(long nativePtr);

  private native void setFindBestSequence(long nativePtr, boolean findBestSequence);

  private native boolean getFindBestSequence(long nativePtr);

  private native void setDirectionsLanguage(long nativePtr, String l);

  private native String getDirectionsLanguage(long nativePtr);

  private native void setDirectionsStyleName(long nativePtr, String n);

  private native String getDirectionsStyleName(long nativePtr);

  private native void setDirectionsTimeAttributeName(long nativePtr, String n);

  private native String getDirectionsTimeAttributeName(long nativePtr);

  private native void setDirectionsLengthUnit(long nativePtr, String u);

  private native String getDirectionsLengthUnit(long nativePtr);

  private native boolean getReturnDirections(long nativePtr);

  private native void setReturnDirections(long nativePtr, boolean returnDirections);

  private native boolean getUseHierarchy(long nativePtr);

  private native void setUseHierarchy(long nativePtr, boolean useHierarchy);

  private native void setAccumulateAttributeNames(long nativePtr, String[] names);

  private native String[] getAccumulateAttributeNames(long nativePtr);

  private native void setRestrictUTurns(long nativePtr, String filter);

  private native String getRestrictUTurns(long nativePtr);

  private native void setRestrictionAttributeNames(long nativePtr, String[] attributeNames);

  private native String[] getRestrictionAttributeNames(long nativePtr);

  private native void setPreserveFirstStop(long nativePtr, boolean b);

  private native boolean getPreserveFirstStop(long nativePtr);

  private native void setPreserveLastStop(long nativePtr, boolean b);

  private native boolean getPreserveLastStop(long nativePtr);

  private native void setStartTime(long nativePtr, long millis);

  private native long getStartTime(long nativePtr);

  private native void setUseTimeWindows(long nativePtr, boolean b);

  private native boolean getUseTimeWindows(long nativePtr);

  /**
   * Empties one native input, selected by the index scheme noted above setPointBarriers.
   */
  private native void clearInput(long nativePtr, int inputIndex);

  private native void setInSpatialReference(long nativePtr, String inSpatialReference);

  private native String getInSpatialReference(long nativePtr);

  private native void setOutSpatialReference(long nativePtr, String outSpatialReference);

  private native void setAttributeParameterValues(long nativePtr, String[] aValues);

  private native void setStop(long nativePtr, double x, double y, String name, String[] attrs,
                              double[] v, int curbApproach, long windowStart, long windowEnd);

  private native void setPointBarrier(long nativePtr, double x, double y,
                                      int curbApproach, int barrierType, String[] attrs, double[] v);

  private native void setPolylineBarrier(long nativePtr, byte[] shape, int barrierType,
                                         String[] attrs, double[] v);

  private native void setPolygonBarrier(long nativePtr, byte[] shape, int barrierType,
                                        String[] attrs, double[] v);

  private native Graphic[] getStops(long nativePtr);

  private native Graphic[] getPointBarriers(long nativePtr);

  private native Graphic[] getPolygonBarriers(long nativePtr);

  private native Graphic[] getPolylineBarriers(long nativePtr);

  private native void setBearingAndBearingTolerance(long nativePtr, double heading,
                                                    double headingTol);

  private native void setNavigationLatencyAndSpeed(long nativePtr, double latencySeconds,
                                                   double speedMetersPerSecond);

  private native void dispose(long nativePtr);

  /**
   * Converts any Number to a Double; anything else, including null, gives null. For example,
   * Integer 45 gives 45.0, and the String "45" gives null.
   */
  private static Double getDouble(Object value) {
    Double d = null;
    if (value instanceof Number) {
      d = Double.valueOf(((Number) value).doubleValue());
    }
    return d;

  }
}
