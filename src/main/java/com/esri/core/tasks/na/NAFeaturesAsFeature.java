package com.esri.core.tasks.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

/**
 * Defines the stops included in the analysis.
 */
public class NAFeaturesAsFeature implements NAFeatures {
  /**
   * Held by reference. The list-taking constructors keep the caller's list, so adds and clears
   * here change that list too.
   */
  private List<Graphic> mFeatures;

  private boolean hasZ;
  
  /**
   * Selects the plain coordinate-string form in toJson instead of JSON.
   */
  private boolean compressedRequest;
  
  private String url;

  /**
   * Null means unset, and the field is then left out of the JSON.
   */
  private Boolean doNotLocateOnRestrictedElements;

  private SpatialReference spatialRef;

  /**
   * Default constructor.
   */
  public NAFeaturesAsFeature() {
    mFeatures = new ArrayList<Graphic>();
    hasZ = false;
    doNotLocateOnRestrictedElements = null;
    compressedRequest = false;
    url = null;
    spatialRef = null;
  }

  /**
   * Constructs NAFeaturesAsFeature from a URL.
   *
   * @param url
   *          The URL of the features.
   */
  public NAFeaturesAsFeature(String url) {
    mFeatures = new ArrayList<Graphic>();
    this.url = url;
    hasZ = false;
    doNotLocateOnRestrictedElements = null;
    compressedRequest = false;
    spatialRef = null;
  }

  /**
   * Constructs NAFeaturesAsFeature from a URL.
   *
   * @param url
   *          The URL of the features.
   * @param hasZ
   *          Indicates whether the point geometries of the stop features
   *          contains z-values.
   * @param doNotLocateOnRestrictedElements
   *          Indicates whether all stop features must be located on
   *          unrestricted elements.
   */
  public NAFeaturesAsFeature(String url, boolean hasZ, boolean doNotLocateOnRestrictedElements) {
    mFeatures = new ArrayList<Graphic>();
    this.url = url;
    this.hasZ = hasZ;
    this.doNotLocateOnRestrictedElements = doNotLocateOnRestrictedElements;
    compressedRequest = false;
    spatialRef = null;
  }

  /**
   * Constructs NAFeaturesAsFeature from a List of stop features.
   *
   * @param features
   *          A List of {@link StopGraphic}. The attributes of the stop
   *          features are ignored.
   * @param hasZ
   *          Indicates whether the point geometries of the stop features
   *          contains z-values.
   * @param doNotLocateOnRestrictedElements
   *          Indicates whether all stop features must be located on
   *          unrestricted elements.
   */
  public NAFeaturesAsFeature(List<Graphic> features, boolean hasZ, boolean doNotLocateOnRestrictedElements) {
    // Stores the caller's list without copying. A null list is replaced on the first add.
    mFeatures = features;
    this.hasZ = hasZ;
    this.doNotLocateOnRestrictedElements = doNotLocateOnRestrictedElements;
    compressedRequest = false;
    url = null;
    spatialRef = null;
  }

  /**
   * Constructs NAFeaturesAsFeature from a List of stop features.
   *
   * @param features
   *          A List of {@link StopGraphic}. The attributes of the stop
   *          features are ignored.
   */
  public NAFeaturesAsFeature(List<Graphic> features) {
    mFeatures = features;
    hasZ = false;
    doNotLocateOnRestrictedElements = null;
    compressedRequest = false;
    url = null;
    spatialRef = null;
  }
  
  /**
   * Adds a feature to the NAFeaturesAsFeature.
   *
   * @param feature
   *          A stop feature. Each stop feature must contain a Point
   *          geometry. The attributes of a stop feature are ignored.
   */
  public void addFeature(Graphic feature) {
    // Null features are ignored rather than added.
    if (feature == null)
      return;

    if (mFeatures == null)
      mFeatures = new ArrayList<Graphic>();

    mFeatures.add(feature);
  }
  
  /**
   * Adds a feature to the NAFeaturesAsFeature.
   * @param feature A stop feature. Each stop feature must contain a Point geometry.
   * The attributes of a stop feature are ignored.
   */
  public void addFeature(StopGraphic feature) {
    addFeature((Graphic) feature);
  }
  
  /**
   * Adds an array of stop features to the NAFeaturesAsFeature.
   *
   * @param features
   *          An array of stop features. Each stop feature must contain a
   *          Point geometry. The attributes of a stop feature are ignored.
   */
  public void addFeatures(Graphic[] features) {
    if (features == null)
      return;

    if (mFeatures == null)
      mFeatures = new ArrayList<Graphic>();

    // Null entries are skipped.
    for (Graphic f : features) {
      if (f != null)
        mFeatures.add(f);
    }
  }
  
  /**
   * Adds an array of stop features to the NAFeaturesAsFeature.
   * @param features An array of stop features. Each stop feature must contain a Point geometry.
   * The attributes of a stop feature are ignored.
   */
  public void addFeatures(StopGraphic[] features) {
    addFeatures((Graphic[]) features);
  }

  /**
   * Removes all stop features.
   */
  public void clearFeatures() {
    if (mFeatures != null)
      mFeatures.clear();
  }

  /**
   * compressedRequest takes no part in equality or the hash code.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (NAFeaturesAsFeature.class != obj.getClass())
      return false;
    NAFeaturesAsFeature other = (NAFeaturesAsFeature) obj;
    if (doNotLocateOnRestrictedElements == null) {
      if (other.doNotLocateOnRestrictedElements != null)
        return false;
    } else if (!doNotLocateOnRestrictedElements.equals(other.doNotLocateOnRestrictedElements))
      return false;
    if (hasZ != other.hasZ)
      return false;
    if (mFeatures == null) {
      if (other.mFeatures != null)
        return false;
    } else if (!mFeatures.equals(other.mFeatures))
      return false;
    if (spatialRef == null) {
      if (other.spatialRef != null)
        return false;
    } else if (!spatialRef.equals(other.spatialRef))
      return false;
    if (url == null) {
      if (other.url != null)
        return false;
    } else if (!url.equals(other.url))
      return false;
    return true;
  }

  /**
   * Gets the feature set containing the stop locations.
   *
   * @return A List containing the feature set that represents the stop
   *         locations.
   */
  public List<Graphic> getFeatures() {
    return mFeatures;
  }
  
  /**
   * Gets the spatial reference (well-known ID, or WKID) of the point geometries of the stop features.
   *
   * @return The spatial reference (well-known ID, or WKID) of the point geometries of the stop features.
   */
  public SpatialReference getSpatialReference() {
    return spatialRef;
  }

  /**
   * Gets the URL of the features.
   *
   * @return The URL of the features.
   */
  public String getURL() {
    return url;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((doNotLocateOnRestrictedElements == null) ? 0 : (doNotLocateOnRestrictedElements ? 1231 : 1237));
    result = prime * result + (hasZ ? 1231 : 1237);
    result = prime * result + ((mFeatures == null) ? 0 : mFeatures.hashCode());
    result = prime * result + ((spatialRef == null) ? 0 : spatialRef.hashCode());
    result = prime * result + ((url == null) ? 0 : url.hashCode());
    return result;
  }
  
  public boolean isCompressedRequest() {
    return compressedRequest;
  }
  
  /**
   * Gets a value indicating whether all stop features must be located on
   * unrestricted elements.
   *
   * @return The value; null if not set.
   */
  public Boolean isDoNotLocateOnRestrictedElements() {
    return doNotLocateOnRestrictedElements;
  }

  /**
   * Gets a value indicating whether the point geometries of the stop
   * features in the NAFeaturesAsFeature contains z-values.
   *
   * @return true if stop features should be checked for potential
   *         z-values; otherwise, false. The default value is false.
   */
  public boolean isHasZ() {
    return hasZ;
  }

  public void setCompressedRequest(boolean compressedRequest) {
    this.compressedRequest = compressedRequest;
  }

  /**
   * Specifies whether all stop features must be located on unrestricted
   * elements.
   *
   * @param doNotLocateOnRestrictedElements
   *          The value; null leaves it unset.
   */
  public void setDoNotLocateOnRestrictedElements(Boolean doNotLocateOnRestrictedElements) {
    this.doNotLocateOnRestrictedElements = doNotLocateOnRestrictedElements;
  }

  /**
   * Sets the feature set containing the stop locations.
   *
   * @param features
   *          An array of stop features. Null entries are skipped.
   */
  public void setFeatures(Graphic[] features) {
    // Clears in place, so a list passed to a constructor is emptied as well. A null array leaves
    // the set empty.
    if (mFeatures == null)
      mFeatures = new ArrayList<Graphic>();
    else
      mFeatures.clear();

    addFeatures(features);
  }
  
  /**
   * Sets the feature set containing the stop locations.
   * @param features An array of {@link StopGraphic} that represents feature set of the NAFeaturesAsFeature.
   */
  public void setFeatures(StopGraphic[] features) {
    setFeatures((Graphic[])features);
  }

  /**
   * Specifies a value indicating whether the point geometries of the stop
   * features in the NAFeaturesAsFeature contains z-values.
   *
   * @param hasZ
   *          The value retrieved using {@link #isHasZ()}.
   */
  public void setHasZ(boolean hasZ) {
    this.hasZ = hasZ;
  }

  /**
   * Sets the spatial reference (well-known ID, or WKID) of the point geometries of the stop features.
   * Null is ignored.
   * 
   * @param spatialRef
   *          SpatialReference object representing the spatial reference
   *          (well-known ID, or WKID) of the point geometries of the stop
   *          features.
   */
  public void setSpatialReference(SpatialReference spatialRef) {
    // Null keeps the current spatial reference, so it cannot be cleared through this setter.
    if (spatialRef != null)
      this.spatialRef = spatialRef;
  }

  /**
   * Sets the URL of the features.
   *
   * @param url
   *          The URL of the features.
   */
  public void setURL(String url) {
    this.url = url;
  }

  @Override
  public String toJson() throws IOException {
    // URL
    // Feature set
    // hasZ
    // Spatial reference
    if (compressedRequest) {
      // Each feature gives "x,y", or "x,y,z" when hasZ is set, joined by ";". For example, points
      // (1,2) and (3,4) give "1.0,2.0;3.0,4.0". A null or empty list gives "". The URL, spatial
      // reference and restricted flag are not included.
      StringBuilder builder = new StringBuilder();

      // build the coordinates of each feature, each delimited by ;
      if (mFeatures != null) {
        for (Graphic g : mFeatures) {
          // Every feature's geometry must be a Point, or this cast fails.
          Point point = (Point) g.getGeometry();

          builder.append(point.getX());
          builder.append(",");
          builder.append(point.getY());

          if (hasZ) {
            builder.append(",");
            builder.append(point.getZ());
          }

          builder.append(";");
        }
      }

      // take off the last ";"
      if (builder.length() > 0)
        builder.deleteCharAt(builder.length() - 1);

      return builder.toString();
    } else // not a compressed request
    {
      // JSON form. A non-empty URL takes precedence, and hasZ and the features are then not
      // written.
      StringWriter writer = new StringWriter();
      JsonGenerator generator = GeometryJsonUtils.createGenerator(writer);

      // start of the data
      generator.writeStartObject();

      // Output is {"type":"features","url":...} or
      // {"type":"features","hasZ":"false","features":[...]}, plus an optional
      // "doNotLocateOnRestrictedElements". Flags are written as strings, not JSON booleans.
      generator.writeStringField("type", "features");
      // "url": "directory/file.json",
      if (url != null && url.length() > 0) {
        generator.writeStringField("url", url);
      } else // have the whole data here
      {
        // hasZ?
        generator.writeStringField("hasZ", Boolean.toString(hasZ));

        // "features": [...]
        if (mFeatures != null && mFeatures.size() > 0) {
          // With no URL, at least one feature is required. Otherwise IllegalArgumentException is
          // thrown and the partly written text is never returned.
          generator.writeArrayFieldStart("features");

          for (Graphic g : mFeatures) {
            // Each graphic is inserted as ready-made JSON text, using the shared spatial
            // reference.
            String json = GeometryJsonUtils.graphicToJson(g, spatialRef);
            generator.writeRawValue(json);
          }

          generator.writeEndArray();
        } // neither a URL nor own features
        else
          throw new IllegalArgumentException("Must specify a url or at least one feature");
      } // end if (url)

      // "doNotLocateOnRestrictedElements": true
      if (null != doNotLocateOnRestrictedElements) {
        // Written as the string "true" or "false", and only when set.
        generator.writeStringField("doNotLocateOnRestrictedElements", doNotLocateOnRestrictedElements.toString());
      }

      // end of the data
      generator.writeEndObject();

      // Closing flushes the generator into the writer before its text is read.
      generator.close();
      return writer.toString();
    }
  }
}
