package com.esri.core.internal.catalog;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A portal user as the community users resource describes it.
 */
public class User implements PageableResultType {

  private String userName;
  private String fullName;

  public User() {
  }

  /** Orders users by user name. */
  @Override
  public <T extends PageableResultType> int compare(T other) {
    String a = userName == null ? "" : userName;
    String b = ((User) other).userName;
    return a.compareTo(b == null ? "" : b);
  }

  /**
   * Reads the user object the parser is on; false, reading nothing, when it is not on one. The
   * filter does not apply to users.
   */
  @Override
  public boolean fromJson(JsonParser jp, Filter filter, Catalog catalog) throws IOException {
    if (!GeometryJsonUtils.isStartObject(jp))
      return false;
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String name = jp.getCurrentName();
      jp.nextToken();
      if ("username".equals(name))
        userName = jp.getText();
      else if ("fullName".equals(name))
        fullName = jp.getText();
      else
        jp.skipChildren();
    }
    return true;
  }

  public String getUserName() {
    return userName;
  }

  @Override
  public String toString() {
    return fullName != null ? fullName + " (" + userName + ")" : userName;
  }
}
