package com.esri.core.tasks.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * Represents a result from a batch geocode request.
 * <p>
 * This class wraps the response received from the REST geocoding services when a <code>batchGeocode()</code> call is
 * made.
 */
public class BatchGeocodeResult
{
  private SpatialReference _spatialReference;
  /**
   * Starts as an empty list, so getLocations never returns null, even when the response has no
   * "locations" field.
   */
  private List<LocatorGeocodeResult> _locations = new ArrayList<LocatorGeocodeResult>();

  /**
   * Deserializes the response from a batch geocode REST operation.
   * 
   * @param parser the org.codehaus.jackson JsonParser to use in deserializing the <code>BatchGeocodeResult</code>
   * @return a BatchGeocodeResult object corresponding to the JSON response
   * @throws JsonParseException
   */
  public static BatchGeocodeResult fromJson(JsonParser parser) throws IOException
  {
    // The response must open with a JSON object; anything else is reported as a service error, not
    // as an empty result.
    if (!GeometryJsonUtils.isStartObject(parser))
      throw new EsriServiceException("This response cannot be parsed.");
    
    BatchGeocodeResult batchResult = new BatchGeocodeResult();
    
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      final String name = parser.getCurrentName();
      // Moves from the field name to its value, so each branch below starts on the value token.
      parser.nextToken();
      
      if ("spatialReference".equals(name))
      {
        SpatialReference spatialReference = SpatialReference.fromJson(parser);
        // A null spatial reference leaves any earlier value in place.
        if (spatialReference != null)
          batchResult.setSpatialReference(spatialReference);
      } 
      else if ("locations".equals(name))
      {
        // Each step lands on one array element; elements that parse to null are dropped.
        while (parser.nextToken() != JsonToken.END_ARRAY)
        {
          LocatorGeocodeResult geocodeResult = LocatorGeocodeResult.fromJson(parser);
          if (geocodeResult != null)
            batchResult._locations.add(geocodeResult);
        }
      } 
      else 
        parser.skipChildren();
    }
    
    return batchResult;
  }
  
  /**
   * Compiles a list of <code>LocatorGeocodeResult</code> objects deserialized from the JSON response
   * supplied.
   * <p>
   * The list is empty if the response contained no locations.
   * @return the list of individual geocode results
   * @see #getSpatialReference()
   */
  public List<LocatorGeocodeResult> getLocations()
  {
    // Returns the held list itself, so changes made by the caller show up in this result.
    return _locations;
  }
  
  /**
   * Returns the spatial reference used in the <code>LocatorGeocodeResult</code> items. 
   * <p>
   * This method returns null if the response did not contain a spatial reference.
   * @return the spatial reference used in the <code>LocatorGeocodeResult</code> items
   * @see #getLocations()
   */
  public SpatialReference getSpatialReference()
  {
    return _spatialReference;
  }
  
  void setSpatialReference(SpatialReference spatialReference)
  {
    _spatialReference = spatialReference;
  }
}
