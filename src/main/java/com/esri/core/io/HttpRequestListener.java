package com.esri.core.io;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP request listener. The interaction is limited to request inspection and alteration 
 */
public interface HttpRequestListener {

  /**
   * Supply a handler to handle HTTP requests
   * 
   * @param r the HTTP request
   * @param httpContext
   *        the HTTP context
   */
  public void onRequestInterception(HttpRequest r, HttpContext httpContext);

}
