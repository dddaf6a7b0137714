package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <p>
 * GP Raster data.
 * </p>
 * 
 */
public class GPRasterData extends GPParameter {


  private static final long serialVersionUID = 1L;

  /**
   * The raster's format.
   */
  private String format;

  /**
   * The raster data URL.
   */
  private URL url;

  /**
   * Constructs a Raster Data object with a specified parameter name.
   * 
   * @param paramName The name of the parameter associated with this value.
   */
  public GPRasterData(String paramName) {
    super();
    setParamName(paramName);
    this.dataType = DATATYPE_GPRASTERDATA;
  }

  /**
   * Returns true if the queried Raster Data is equal to the this Raster Data.
   * 
   * @param obj
   * 
   * @return True if the specified object is the same as this Raster Data,
   *         otherwise false.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact class, so subclass instances are never equal. paramName is not compared.
    if (GPRasterData.class != obj.getClass())
      return false;
    GPRasterData other = (GPRasterData) obj;
    if (format == null) {
      if (other.format != null)
        return false;
    } else if (!format.equals(other.format))
      return false;
    if (url == null) {
      if (other.url != null)
        return false;
    } else if (!url.equals(other.url))
      return false;
    return true;
  }

  @Override
  public void fromJson(JsonParser jsonParser) throws MalformedURLException, IOException {
    if (!GeometryJsonUtils.isStartObject(jsonParser)) {
      throw new EsriServiceException("Unable to parse the Response for this GPRasterData.");
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String curName = jsonParser.getCurrentName();
      jsonParser.nextToken();

      if ("url".equals(curName)) {
        // A malformed url throws MalformedURLException here; setUrl throws IllegalArgumentException.
        url = new URL(jsonParser.getText());
      } else if ("format".equals(curName)) {
        format = jsonParser.getText();
      } else {
        jsonParser.skipChildren();
      }
    }
  }

  @Override
  public String generateValueParams() throws IOException {
    // The value is this object's bean JSON; the base class's name and type getters are marked
    // @JsonIgnore.
    return GeometryJsonUtils.toJsonString(this);
  }

  /**
   * Gets the format of the Raster Data.
   * 
   * @return The format of the Raster Data.
   */
  public String getFormat() {
    return this.format;
  }

  /**
   * Gets the URL for this Raster Data.
   * 
   * @return The URL for this Raster Data.
   */
  public URL getUrl() {
    return this.url;
  }

  /**
   * Returns a hash code value for this Raster Data.
   * 
   * @return A hash code value for this Raster Data.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((format == null) ? 0 : format.hashCode());
    result = prime * result + ((url == null) ? 0 : url.hashCode());
    return result;
  }

  /**
   * Sets the format of the Raster Data.
   * 
   * @param format The format of the Raster Data.
   */
  public void setFormat(String format) {
    this.format = format;
  }

  /**
   * Sets the URL for this Raster Data.
   * 
   * @param url The URL for this Raster Data.
   */
  public void setUrl(String url) {
    // On a malformed string an IllegalArgumentException is thrown and the previous url stays in place.
    try {
      this.url = new URL(url);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Malformed URL: " + url, e);
    }
  }

  /**
   * Delegates to the named constructor so dataType is still set.
   */
  public GPRasterData() {
    this("");
  }
}
