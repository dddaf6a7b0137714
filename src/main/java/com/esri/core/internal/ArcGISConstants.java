/*
 * Holds shared string constants, with tags built by prefixing the library name, and a compile-time
 * debug switch.
 */
package com.esri.core.internal;

public class ArcGISConstants {

  public static final String NAME = "ArcGIS";
  public static final String LIFECYCLE_TAG = NAME + ".LifeCycle";
  public static final String THREAD_POOL_TAG = NAME + ".ThreadPool";
  
  // Debugging purposes
  public static final boolean DEBUG = false;

}
