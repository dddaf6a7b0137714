package com.esri.android.map.ogc;

import android.graphics.Bitmap;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

/**
 * An image placed over an envelope. The size, draw extent and bitmap fields are filled by
 * OgcImageLayer.loadImage once the image has been fetched.
 */
class OgcImageItem {
  private String imageUrl;
  private Envelope extent;
  private SpatialReference spatialReference;
  boolean ready;
  // rotation in degrees
  private float rotation = 0.0f;

  /**
   * Bounding box of the extent after rotation. It stays null until the image has loaded.
   */
  Envelope drawExtent;

  int width;
  int height;
  /**
   * Bitmap size after rotation. It equals width and height when the rotation is zero.
   */
  int rotatedWidth;
  int rotatedHeight;

  Bitmap bitmap;

  /**
   * Constructs an image to be added to an {@link OgcImageLayer}. 
   * @param url URL of the image to be displayed
   * @param envelope envelope enclosing the image
   * @param spatialReference spatialReference of the image
   */
  public OgcImageItem(String url, Envelope envelope, SpatialReference spatialReference) {
    imageUrl = url;
    extent = envelope;
    this.spatialReference = spatialReference;
  }

  /**
   * Gets the url of the image to be displayed
   * @return url of the image to be displayed
   */
  public String getUrl() {
    return imageUrl;
  }

  /**
   * Gets information about if the image is ready
   * @return true if the image is ready, false otherwise
   */
  public boolean isReady() {
    return ready;
  }

  /**
   *  Gets the envelope enclosing the image
   * @return envelope enclosing the image
   */
  public Envelope getExtent() {
    return extent;
  }

  /**
  * Gets the spatialReference of the image
   * @return spatialReference of the image
   */
  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  /**
  * Gets the width of the image in pixels
  * @return the width of the image in pixels
  */
  public int getWidth() {
    return width;
  }

  /**
   * floatToIntBits makes NaN rotations equal and keeps 0.0 and -0.0 apart. Width and height are
   * assigned before the item becomes a map key in OgcImageLayer. Changing them afterwards changes
   * its equality and hash.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    OgcImageItem other = (OgcImageItem) obj;
    if (spatialReference == null) {
      if (other.spatialReference != null)
        return false;
    } else if (!spatialReference.equals(other.spatialReference))
      return false;
    if (Float.floatToIntBits(rotation) != Float.floatToIntBits(other.rotation))
      return false;
    if (imageUrl == null) {
      if (other.imageUrl != null)
        return false;
    } else if (!imageUrl.equals(other.imageUrl))
      return false;
    if (extent == null) {
      if (other.extent != null)
        return false;
    } else if (!extent.equals(other.extent))
      return false;
    if (width != other.width)
      return false;
    if (height != other.height)
      return false;
    return true;
  }

  /**
   * Gets the height of the image in pixels
   * @return The height of the image
   */
  public int getHeight() {
    return height;
  }

  /**
   * Gets the rotation of the image in degrees
   * @return the rotation of the image in degrees
   */
  public float getRotation() {
    return rotation;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((imageUrl == null) ? 1 : imageUrl.hashCode());
    int rotationBits = Float.floatToIntBits(rotation);
    result = prime * result + (rotationBits ^ rotationBits >> 32);
    result = prime * result + ((spatialReference == null) ? 1 : spatialReference.hashCode());
    result = prime * result + width;
    result = prime * result + height;
    result = prime * result + ((extent == null) ? 1 : extent.hashCode());
    return result;
  }

  /**
   * Sets the readiness of the image.
   * @param ready new value of the image's readiness
   */
  public void setReady(boolean ready) {
    this.ready = ready;
  }

  /**
   * Sets the angle of the image in degrees
   * @param rotation the new rotation of the image in degrees
   */
  public void setRotation(float rotation) {
    this.rotation = rotation;
  }
}
