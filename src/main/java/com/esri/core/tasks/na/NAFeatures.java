package com.esri.core.tasks.na;

import java.io.IOException;

/**
 * Stops included in the analysis, serializable to JSON.
 */
public interface NAFeatures {
  /**
   * Serialized form of the stops as sent in a request.
   */
  String toJson() throws IOException;
}
