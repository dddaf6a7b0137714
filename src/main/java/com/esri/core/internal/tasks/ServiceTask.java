package com.esri.core.internal.tasks;

import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.io.UserCredentials;

/**
 * Base parent class of service tasks. Each task captures the service URL and UserCredentials as part of the service request.
 * @param <V> The success callback param type.
 * 
 */

public abstract class ServiceTask<V> extends AbstractTask<V> {

	/** serial version UID */
	private static final long serialVersionUID = 1L;

	/** Credentials */
	protected UserCredentials credentials;

	/** reference to the servicer URL */
	protected final String serviceURL;
	
    /** The ResponseListener */
    ResponseListener responseListener;
		
	/** Constructor without a listener */
	protected ServiceTask(ActionInput descriptor, String serviceURL,
			UserCredentials credentials) {
		// A null listener gets the printing default from AbstractTask.
		this(descriptor, serviceURL, credentials, null);
	}
	
	/** Secondary Constructor */
	protected ServiceTask(ActionInput descriptor, String serviceURL,
			UserCredentials credentials, TaskListener<V> listener) {
		
		super(descriptor,listener);
		this.credentials = credentials;
		// serviceURL is final, while credentials may be replaced later through setCredentials.
		this.serviceURL = serviceURL;
	}

    /**
     * @return The user credentials.
     * @see #setCredentials(UserCredentials)
     */
    public UserCredentials getCredentials()
    {
      return credentials;
    }

    /**
     * Sets the user credentials.
     * 
     * @param credentials
     *            The user credentials.
     */
    public void setCredentials(UserCredentials credentials)
    {
      this.credentials = credentials;
    } 	

    /**
     * @return The ResponseListener.
     * @see #setResponseListener(ResponseListener)
     */
    public ResponseListener getResponseListener()
    {
    	return responseListener;
    }

    /**
     * Sets the ResponseListener.
     */
    public void setResponseListener(ResponseListener responseListener)
    {
    	this.responseListener = responseListener;
    }

	/** Return a Service Credentials object for protected routes. */
	protected ServiceCredentials getServiceCredentials() {
		// Built anew on each call, so it reflects any credentials set after construction.
		return ServiceCredentials.create(serviceURL, credentials);
	}
	
	/** Returns the Service URL used by this task. */
	public String getServiceURL() {
		return this.serviceURL;
	}

} // end class
