package com.esri.core.internal.catalog;

import com.esri.core.internal.io.handler.ServiceCredentials;

/**
 * The portal that groups, items and users are read from: its URL, the token of the signed-in user
 * (null when anonymous) and the credentials that authenticated requests go out with.
 */
public class Catalog {

  private final String url;
  private final String userToken;
  private final ServiceCredentials controller;

  public Catalog(String url, String userToken, ServiceCredentials controller) {
    this.url = url;
    this.userToken = userToken;
    this.controller = controller;
  }

  public String getUrl() {
    return url;
  }

  public String getUserToken() {
    return userToken;
  }

  public ServiceCredentials getController() {
    return controller;
  }
}
