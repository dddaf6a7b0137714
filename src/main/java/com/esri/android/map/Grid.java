package com.esri.android.map;

/**
 * Keeps the grid type and visibility on the Java side and pushes a setting to the native map only
 * when it actually changes.
 */
public class Grid {

  /**
   * The type of grid.
   */
  public static enum  GridType {
    /** No gridding **/
      NONE(1),
      /** Military Grid Reference System **/
      MGRS(2);

      /**
       * This value, not the ordinal, is what is sent to native: NONE is 1 and MGRS is 2.
       */
      private final int value;

      GridType(int value){
        this.value=value;
      }

      public int index(){
        return value;
      }
  }
  
  /**
   * These defaults are never sent to native, so setType(NONE) or setVisibility(true) right after
   * construction makes no native call.
   */
  private  GridType type = GridType.NONE;
  private  boolean visibility = true;
  
  private MapSurface surface;

  Grid(MapSurface surface) {
    this.surface = surface;
  }

  /**
   * Returns the grid type.
   * 
   * @return Grid.GridType.NONE if gridding is not applied and .MGRS if
   *         Military Grid Reference System gridding is applied.
   */
  public GridType getType() {
    return type;
  }

  /**
   * Returns the grid visibility.
   * 
   * @return boolean A value of <code>true</code> indicates that the grid is
   *         visible.
   */
  public boolean getVisibility() {
    return visibility;
  }

  /**
   * Sets the grid type.
   * 
   * @param type
   *          Grid.GridType.NONE if gridding is not applied and
   *          Grid.GridType.MGRS if Military Grid Reference System gridding is
   *          applied.
   */
  public void setType(GridType type) {
    // A null type is ignored, and setting the current type again skips the native call.
    if(type != null && type != this.type){
      this.type = type;
      nativeSetGridType(surface.nativeMap, type.index());
    }
  }

  /**
   * Sets the grid visibility.
   * 
   * @param visibility
   *          boolean A value of <code>true</code> indicates that the grid is
   *          visible.
   */
  public void setVisibility(boolean visibility) {
    // An unchanged value skips the native call.
    if(visibility != this.visibility){
      this.visibility = visibility;
      nativeSetGridVisibility(surface.nativeMap, visibility);
    }
  }

  private native static void nativeSetGridType(long map, int gridType);

  private native static void nativeSetGridVisibility(long map,
      boolean visibility);

}
