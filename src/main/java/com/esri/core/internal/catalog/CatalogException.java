package com.esri.core.internal.catalog;

/**
 * A failure to read groups, items or users from the portal.
 */
public class CatalogException extends Exception {

  private static final long serialVersionUID = 1L;

  public CatalogException(String message) {
    super(message);
  }
}
