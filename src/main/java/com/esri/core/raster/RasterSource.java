package com.esri.core.raster;

import java.io.Serializable;

/**
 * Base class of the raster sources, such as FileRasterSource and FunctionRasterSource.
 */
public abstract class RasterSource implements Serializable {
  private static final long serialVersionUID = 1L;

  public abstract void dispose();

  /**
   * 0 stands for no native object, and both subclasses return it in that case.
   */
  public abstract long getId();
  
}
