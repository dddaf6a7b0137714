/*
 * Abstract type with two methods left to subclasses: one returns a ByteBuffer, the other an int
 * ID.
 */
package com.esri.core.geometry;

import java.nio.ByteBuffer;

abstract class ByteBufferCursor {
  public abstract ByteBuffer next();

  public abstract int getByteBufferID();
}
