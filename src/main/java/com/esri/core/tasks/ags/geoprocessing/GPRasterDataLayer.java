package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * <p>
 * The GP raster data or map image layer.
 * </p>
 * 
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GPRasterDataLayer extends GPParameter {


  private static final long serialVersionUID = 1L;

  /**
   * The map image.
   */
  private GPMapImage mapImage = null;

  /**
   * The raster data.
   */
  private GPRasterData gpRasterData = null;

  /**
   * Constructs a Raster Data Layer object with a specified parameter name.
   * 
   * @param paramName The name of the parameter associated with this value.
   */
  public GPRasterDataLayer(String paramName) {
    super();
    setParamName(paramName);
    this.dataType = DATATYPE_GPRASTERDATALAYER;
  }

  /**
   * Returns true if the queried Raster Data Layer is equal to the this Raster Data Layer.
   * 
   * @param obj
   * 
   * @return True if the specified object is the same as this Raster Data Layer,
   *         otherwise false.
   */
  @Override
  public boolean equals(Object obj) {
    // Only the raster data and map image are compared; paramName is not.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (GPRasterDataLayer.class != obj.getClass())
      return false;
    GPRasterDataLayer other = (GPRasterDataLayer) obj;
    if (gpRasterData == null) {
      if (other.gpRasterData != null)
        return false;
    } else if (!gpRasterData.equals(other.gpRasterData))
      return false;
    if (mapImage == null) {
      if (other.mapImage != null)
        return false;
    } else if (!mapImage.equals(other.mapImage))
      return false;
    return true;
  }

  @Override
  public void fromJson(JsonParser jsonParser) throws MalformedURLException, JsonParseException, IOException {
    if (!GeometryJsonUtils.isStartObject(jsonParser)) {
      throw new EsriServiceException("Unable to parse the Response for this GPRasterDataLayer.");
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String curName = jsonParser.getCurrentName();
      jsonParser.nextToken();

      // An existing map image is reused, so fields absent from this JSON keep their earlier
      // values.
      if ("mapImage".equals(curName)) {
        if (this.mapImage == null) {
          this.mapImage = new GPMapImage();
        }
        this.mapImage.fromJson(jsonParser);
      } else if ("url".equals(curName)) {
        if (this.gpRasterData == null) {
          this.gpRasterData = new GPRasterData(getParamName());
        }
        // setUrl throws IllegalArgumentException on a malformed URL.
        this.gpRasterData.setUrl(jsonParser.getText());
      } else if ("format".equals(curName)) {
        if (this.gpRasterData == null) {
          this.gpRasterData = new GPRasterData(getParamName());
        }
        this.gpRasterData.setFormat(jsonParser.getText());
      } else {
        jsonParser.skipChildren();
      }
    }
  }

  @Override
  public String generateValueParams() throws IOException {
    // With raster data present, only that object is serialized and mapImage is left out. Otherwise
    // this layer is serialized; its format and url getters are ignored, so only mapImage appears.
    return gpRasterData != null ? GeometryJsonUtils.toJsonString(gpRasterData) : GeometryJsonUtils.toJsonString(this);
  }

  /**
   * Gets the raster's format.
   * 
   * @return The raster's format.
   */
  @JsonIgnore
  public String getFormat() {
    // Returns null until a format or url has been set.
    return this.gpRasterData == null ? null : this.gpRasterData.getFormat();
  }

  /**
   * Gets the map image.
   * 
   * @return The map image.
   */
  public GPMapImage getMapImage() {
    return this.mapImage;
  }

  /**
   * Gets the raster data URL.
   * 
   * @return The raster data URL.
   */
  @JsonIgnore
  public URL getRasterDataUrl() {
    return this.gpRasterData == null ? null : this.gpRasterData.getUrl();
  }

  /**
   * Returns a hash code value for this Raster Data Layer.
   * 
   * @return A hash code value for this Raster Data Layer.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((gpRasterData == null) ? 0 : gpRasterData.hashCode());
    result = prime * result + ((mapImage == null) ? 0 : mapImage.hashCode());
    return result;
  }

  /**
   * Sets the raster's format.
   * 
   * @param format The raster's format.
   */
  @JsonIgnore
  public void setFormat(String format) {
    // Created on demand with the current parameter name, as in fromJson.
    if (this.gpRasterData == null) {
      this.gpRasterData = new GPRasterData(getParamName());
    }
    this.gpRasterData.setFormat(format);
  }

  /**
   * Sets the map image.
   * 
   * @param mapImage The map image.
   */
  public void setMapImage(GPMapImage mapImage) {
    this.mapImage = mapImage;
  }

  /**
   * Sets the raster data URL.
   * 
   * @param url The raster data URL.
   */
  @JsonIgnore
  public void setRasterDataUrl(String url) {
    if (this.gpRasterData == null) {
      this.gpRasterData = new GPRasterData(getParamName());
    }
    this.gpRasterData.setUrl(url);
  }

  public GPRasterDataLayer() {
    this("");
  }
}
