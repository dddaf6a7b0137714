/*
 * Maps user roles to their lowercase string forms.
 */
package com.esri.core.portal;

/**
 * Defines different types of user roles on the portal.
 */
public enum PortalUserRole {

  ORG_ADMIN("org_admin"), 
  ORG_PUBLISHER("org_publisher"), 
  ORG_USER("org_user"),
  ORG_VIEWER("org_viewer"),
  UNKNOWN_ROLE("unknown_role");

  
  String value;

  private PortalUserRole(String str) {
    value = str;
  }

  /**
   * Needs an exact match on value. Any other string, including null or "ORG_ADMIN", falls back to
   * UNKNOWN_ROLE instead of null.
   */
  public static PortalUserRole fromString(String str) {
    
	  for (PortalUserRole disp : values())
      if (disp.value.equals(str))
        return disp;

    return UNKNOWN_ROLE;
  }

  @Override
  public String toString() {
    return value;
  }
}
