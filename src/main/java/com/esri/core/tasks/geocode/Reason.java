/*
 * Lists geocoding failure reasons, and fromInteger maps an integer code to one by its declared
 * position.
 */
package com.esri.core.tasks.geocode;

enum Reason
{
  FILE_NOT_FOUND,
  UNSUPPORTED_FILE_FORMAT,
  UNSUPPORTED_SPATIAL_REFERENCE,
  UNSUPPORTED_PROJECTION_TRANSFORMATION,
  GEOCODER_CREATION,
  INTERSECTIONS_NOT_SUPPORTED,
  UNINITIALIZED_GEOCODE_TASK,
  INVALID_LOCATOR_PROPERITES,
  REQUIRED_FIELD_MISSING,
  CANNOT_READ_ADDRESS,
  INTERNAL_ERROR,
  REVERSE_GEOCODING_NOT_SUPPORTED,
  ;

  static Reason fromInteger(int value)
  {
    Reason[] values = Reason.values();

    // Lookup relies on declaration order: 0 gives FILE_NOT_FOUND and 11 gives
    // REVERSE_GEOCODING_NOT_SUPPORTED. Values of 12 or more, or negative, return null.
    return value >= 0 && value < values.length ? values[value] : null;
  }
}
