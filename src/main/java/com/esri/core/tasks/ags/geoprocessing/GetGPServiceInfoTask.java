package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonParseException;
import java.io.IOException;

/**
 * Get information describing the gp service.
 *
 */
class GetGPServiceInfoTask extends ServiceTask<GPServiceInfo> {

    private static final long serialVersionUID = 1L;

    /**
     * Create a task to fetch information describing this geoprocessing service.
     *
     * @param params Task parameters
     * @param url Endpoint for GPService
     * @param usercredentials User credentials
     */
    public GetGPServiceInfoTask(GPBasicTaskParameters params, String url, UserCredentials usercredentials) {
        this(params, url, usercredentials, null);

    }


    /**
     * Create a task to fetch information describing this geoprocessing service.
     *
     * @param params Task parameters
     * @param url Endpoint for task
     * @param usercredentials User credentials
     * @param callback Callback executed when the task completes or when an error occurs.
     */
    public GetGPServiceInfoTask(GPBasicTaskParameters params, String url, UserCredentials usercredentials,
            TaskListener<GPServiceInfo> callback) {
        super(params, url, usercredentials, callback);

        // Null parameters are rejected, but only after the superclass constructor has already run
        // with them.
        if (params == null)
            throw new EsriServiceException("The get GP service info task requires input parameters");
        // Parameters that fail validate() set the action input to null.
        if (!params.validate())
            setActionInput(null);

    }

   /**
     * Request service info from the GP service.
     */
    @Override
    public GPServiceInfo execute() throws IOException {

        // Uses only the service URL and credentials; the task parameters are not read here.
        return GPServiceInfo.fromUrl(serviceURL,credentials);

    }

}
