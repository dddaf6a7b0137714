package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Task for retrieving an InputStream
 */
public class ServiceStreamTask extends ServiceTask {
    private static final long serialVersionUID = 1L;

    public ServiceStreamTask(String serviceURL, UserCredentials credentials) {
      super(null, serviceURL, credentials);
    }

    public ServiceStreamTask(String serviceURL, UserCredentials credentials, TaskListener<InputStream> listener) {
      super(null, serviceURL, credentials, listener);
    }
    
    /**
     * Opens a stream on the service URL.
     * @return the stream of the service response
     * @throws MalformedURLException if the service URL is malformed
     * @throws URISyntaxException if the service URL cannot be converted to a URI
     */
    public InputStream fetchStream() throws MalformedURLException, URISyntaxException, Exception {
      URL url = new URL(this.getServiceURL());
      // Rebuilding through the multi-argument URI constructor quotes characters that are illegal
      // in a URI, such as spaces in the path or query. toASCIIString then escapes non-ASCII
      // characters. User info and the fragment are dropped.
      URI uri = new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);
      return PortalRequestHandler.openStreamWithAuth(uri.toASCIIString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1"), null, this.getServiceCredentials());
    }

    /**
     * The stream is returned as is, so whoever calls execute owns it and must close it.
     */
    @Override
    public Object execute() throws MalformedURLException, URISyntaxException, Exception {
      return fetchStream();	  
    }
}
