package com.esri.core.tasks.ags.find;

import com.esri.core.io.UserCredentials;

import java.util.List;

import org.codehaus.jackson.JsonParseException;

/**
 * <code>FindTask</code> is the task for executing Find operation on a Map Service. The first step is to create a
 * <code>FindParameters</code> object to define all the input parameters for this operation.
 * <p>
 * Find operation allows a client to identify features that contain a search string in any of their attributes.
 * 
 * <pre>
 * FindTask findTask = new FindTask("MapServer_URL");
 * FindParameters params = new FindParameters("223", new int[] { 3, 4, 5 });
 * 
 * List&lt;FindResult&gt; results = findTask.execute(params);
 * </pre>
 */
public class FindTask {

    /** URL of resource to be hit on remote server. */
    private String _url;

    /** Credentials (if any) to be used for hitting the remote server. */
    private UserCredentials _credentials;

    /**
     * Constructor that takes the URL of the execute resource.
     * 
     * @param url
     *            the URL of the remote resource
     */
    public FindTask(final String url) {
        // With this constructor the credentials stay null, and the find runs without them.
        this._url = url;
    }

    /**
     * Constructor that can optionally take user credentials for a secured resource.
     * 
     * @param url
     *            the URL of the remote resource
     * @param credentials
     *            the credentials to be used to access the secured remote resource
     */
    public FindTask(final String url, final UserCredentials credentials) {
        this._url = url;
        // The credentials object is stored as given, so later changes by the caller are seen by
        // the next execute.
        this._credentials = credentials;
    }

    /**
     * Executes the find in the synchronous mode and returns a list of find result objects.
     * 
     * @param parameters
     *            the parameters to help execute the find
     * 
     * @return a list of <code> FindResult</code>
     * @throws JsonParseException
     */
    public List<FindResult> execute(final FindParameters parameters) throws Exception {

        // A new implementation object is made on each call. The find runs on the calling thread
        // and blocks until the server answers.
        final com.esri.core.internal.tasks.ags.find.FindTask impl = new com.esri.core.internal.tasks.ags.find.FindTask(parameters.getParams(), this._url, this._credentials);

        return impl.find();

    }

}
