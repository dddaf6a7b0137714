package com.esri.core.internal.catalog;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import java.io.IOException;

/**
 * An interface for catalog results, which would be sorted and returned in pages.
 * 
 */
public interface PageableResultType {
  /**
   * A negative result means this sorts before other.
   */
  public <T extends PageableResultType> int compare(T other);

  /**
   * Returning false keeps the parsed result out of the cursor.
   */
  public boolean fromJson(JsonParser jp, Filter filter, Catalog catalog) throws IOException;
}
