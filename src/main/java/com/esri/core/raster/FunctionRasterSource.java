package com.esri.core.raster;

import com.esri.core.analysis.Function;

import java.util.LinkedList;

/**
 * FunctionRasterSource defines the function chain of a raster source. Its id is the id of the last
 * function in the chain.
 */
public class FunctionRasterSource extends RasterSource {
  private static final long serialVersionUID = 1L;

  /**
   * Kept exactly as passed to setFunctions, so callers and this object share the list. It may be
   * null.
   */
  private LinkedList<Function> functions;

  /**
   * Note:
   *      This function disposes all the Function objects associated with this FunctionRasterSource object.
   */
  @Override
  public void dispose() {
    // The functions are disposed but stay in the list, so a second dispose reaches them again.
    if (functions != null) {
      if (!functions.isEmpty()) {
        for (Function function : functions) {
          if (function != null)
            function.dispose();
        }
      }
    }
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    dispose();
  }

  /**
   * Gets all the functions in a function chain.
   * 
   * @return The linked list of Functions.
   */
  public LinkedList<Function> getFunctions() {
    return this.functions;
  }

  @Override
  public long getId() {
    // The chain's id is that of its last function. It is 0 when the list is null or empty, or when
    // it ends in null.
    if (functions != null && !functions.isEmpty()) {
      Function func = functions.getLast();
      if (func != null) {
        return func.getId();
      }
    }
    return 0;
  }

  /**
   * Assigns a new function chain to the raster.
   * 
   * @param functions A function linked list.
   */
  public void setFunctions(LinkedList<Function> functions) {
    this.functions = functions;
  }

}
