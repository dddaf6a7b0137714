package com.esri.core.io;

import com.esri.core.internal.io.handler.ServiceHttpClient;

/**
 * Singleton interface for interacting with the HTTP layer
 */
public class HttpRequestHandler {

  private static HttpRequestHandler instance = null;

  HttpRequestListener httpRequestListener = null;
  
  private HttpRequestHandler() {
  }

  /**
   * Get a reference to the HttpRequestHandler
   * 
   * @return
   *         HTTP request handler
   */
  public static synchronized HttpRequestHandler getInstance() {
    // Created on the first call; after that, the same object is returned.
    if (instance == null)
      instance = new HttpRequestHandler();

    return instance;
  }
  
  /**
   * Get reference to the HttpRequestListener
   */
  public HttpRequestListener getHttpRequestListener() {
    // Returns null until a listener has been set.
    return httpRequestListener;
  }
  
  /**
   * Adds to the "User-Agent" header. Supply a unique application name and version number
   * Example: AppName/1.0.0
   *  
   * @param info Application name and version number
   */
  public void setAdditionalUserAgentInfo(String info) {    
    // Passed straight to ServiceHttpClient; this object keeps no copy.
    ServiceHttpClient.setApplicationName(info);
  }
  
  /**
   * Sets the HTTP request interceptor.
   * 
   * @param listener
   *        An interceptor for HTTP requests.
   */
  public void setHttpRequestListener(HttpRequestListener listener)
  {
    this.httpRequestListener = listener;
  }
}
