/*
 * Builds unchecked geocoding errors that carry either a Reason, mapped to a fixed message, or a
 * message supplied by the caller. Each constructor sets mMessage, and getMessage reads it back,
 * falling back to the superclass message only when mMessage is null.
 */
package com.esri.core.tasks.geocode;

/**
 * Indicates the reason for a geocode failure reported by the native geocoding
 * engine.
 */
class GeocodeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  
  private static final String file_not_found = "File not found.";
  private static final String unsupported_file_format = "Unsupported file format.";
  private static final String unsupported_spatial_reference = "Unsupported spatial reference.";
  private static final String unsupported_projection_transformation = "Unsupported projection transformation.";
  private static final String internal_error = "Internal error.";
  private static final String geocoder_creation = "Locator creation.";
  private static final String intersections_not_supported = "Intersections not supported.";
  private static final String uninitialized_geocode_task = "Uninitialized locator.";
  private static final String invalid_locator_properties = "Invalid locator properties.";
  private static final String required_field_missing = "Required field missing.";
  private static final String cannot_read_address = "Cannot read address.";
  private static final String reverse_geocoding_not_supported = "Locator does not support reverse geocoding.";
  
  /**
   * Maps each listed Reason to its message text. Any Reason without its own case falls to the
   * default and gets the internal-error text.
   */
  private String getErrorString(Reason r)
  {
    switch (r)
    {
      case FILE_NOT_FOUND:
        return file_not_found;
      case UNSUPPORTED_FILE_FORMAT:
        return unsupported_file_format;
      case UNSUPPORTED_SPATIAL_REFERENCE:
        return unsupported_spatial_reference;
      case UNSUPPORTED_PROJECTION_TRANSFORMATION:
        return unsupported_projection_transformation;      
      case GEOCODER_CREATION:
        return geocoder_creation;        
      case INTERSECTIONS_NOT_SUPPORTED:
        return intersections_not_supported;
      case UNINITIALIZED_GEOCODE_TASK:
        return uninitialized_geocode_task;
      case INVALID_LOCATOR_PROPERITES:
        return invalid_locator_properties;
      case REQUIRED_FIELD_MISSING:
        return required_field_missing;
      case CANNOT_READ_ADDRESS:
        return cannot_read_address;
      case REVERSE_GEOCODING_NOT_SUPPORTED:
        return reverse_geocoding_not_supported;
      default:
        return internal_error;      
    }
  }
  
  private Reason mReason;
  /**
   * Starts as an empty string, so a null Reason leaves getMessage returning "" rather than null.
   * Only the String constructor can set this field to null.
   */
  private String mMessage = "";

 /**
   * Retrieves the string that describes the error.
   * @return The string that describes the error. If an error description
   * is not available, the method returns the default exception
   * description.
   */
  @Override
  public String getMessage()
  {
    // For example, new GeocodeException((String) null) reaches super.getMessage(), which is null
    // because no message is passed to RuntimeException.
    return mMessage == null ? super.getMessage() : mMessage;
  }
  
  /**
   * Constructs a <code>GeocodeException</code> with the description and reason.
   * @param r Reason for the error that occurred.
   */
  GeocodeException(Reason r)
  {
    mReason = r;
    
    // This null check is required because a switch on a null enum throws NullPointerException.
    if ( mReason != null )
    {
      mMessage = getErrorString(mReason);
    }
  }
  
  GeocodeException(int r)
  {
    // If the integer gives no Reason, mReason is null and the message stays empty.
    mReason = Reason.fromInteger(r);
    
    if ( mReason != null )
    {
      mMessage = getErrorString(mReason);
    }
  }
  
  /**
   * mReason stays null on this path, so the caller's text is the only description.
   */
  GeocodeException(String msg)
  {
    mMessage = msg;
  }
}
