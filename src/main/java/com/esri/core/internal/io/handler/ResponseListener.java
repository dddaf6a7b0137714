package com.esri.core.internal.io.handler;

import org.apache.http.HttpResponse;

/**
 * Sees a service's HTTP response before its body is read. Returning true tells the request handler
 * that the response is consumed here, so no body is handed on (a tile without data, for example).
 */
public interface ResponseListener {

  boolean onResponseInterception(HttpResponse response);
}
