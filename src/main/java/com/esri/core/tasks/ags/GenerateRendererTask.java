package com.esri.core.tasks.ags;

import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.renderer.GenerateRendererInternalTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.renderer.Renderer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Generates a {@link Renderer} from the service at the given URL, based on the classification definition and the optional where
 * clause set in {@link GenerateRendererTaskParameters}.
 */
public class GenerateRendererTask {

    /** URL of resource to be hit on remote server. */
    private String _url;

    /** Credentials (if any) to be used for hitting the remote server. */
    private UserCredentials _credentials;

    /**
     * Constructor to initialize the task with the url of the service.
     * 
     * @param url
     *            url of the service
     */
    public GenerateRendererTask(final String url) {
        // Delegates with null credentials, so requests go out without credentials.
        this(url, null);
    }

    /**
     * Constructor that can optionally take user credentials for a secured resource.
     * 
     * @param url
     *            the url of the remote resource
     * @param credentials
     *            the credentials to be used to access the secured remote resource; a copy of them is kept
     */
    public GenerateRendererTask(final String url, final UserCredentials credentials) {
        _url = url;
        // A copy is kept, so later changes to the caller's credentials object do not reach this
        // task. A null argument stays null.
        _credentials = (credentials == null) ? null : credentials.getCopy();
    }

    /**
     * Generates the renderer synchronously.
     * 
     * @param parameters
     *            the parameter to be used to generate the Renderer.
     * @return the generate renderer based on the given classification definition
     * 
     * @throws IOException
     *             thrown if there is any error connecting to remote resource
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    public Renderer execute(final GenerateRendererTaskParameters parameters) throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Each call builds a fresh internal task. It runs on the calling thread and blocks until
        // the server answers.
        final GenerateRendererInternalTask task = new GenerateRendererInternalTask(parameters.getParams(), _url, _credentials);

        return task.execute();

    }

    /**
     * Asynchronous operation that generates a {@link Renderer}; the result is passed to the callback.
     * 
     * @param parameters
     *            the parameter to be used to generate the Renderer.
     * @param callback
     *            the callback that receives the renderer or the error; may be null
     */
    public void executeAsync(final GenerateRendererTaskParameters parameters, final CallbackListener<Renderer> callback) {

        // With no callback, no listener is attached, so the result and any error are not passed
        // on.
        final TaskListener<Renderer> rendererTaskListener = (callback == null) ? null : new RendererTaskCallbackListener(callback);
        final GenerateRendererInternalTask task = new GenerateRendererInternalTask(parameters.getParams(), _url, _credentials,
                rendererTaskListener);

        // Runs on the shared sized executor and returns at once. Results reach the caller only
        // through the callback.
        SharedExecutors.sizedExecutor.submit(task);

    }

    /**
     * Bridge from {@link TaskListener} to {@link CallbackListener}.
     */
    class RendererTaskCallbackListener implements TaskListener<Renderer> {

        CallbackListener<Renderer> callback;

        RendererTaskCallbackListener(final CallbackListener<Renderer> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(final Throwable e) {
            // Errors pass straight through to the wrapped callback.
            this.callback.onError(e);
        }

        @Override
        public void onCompletion(final short methodID, final Renderer result) {

            // Only a completion with method ID 1 is forwarded. Any other ID is dropped without
            // calling the callback.
            if (methodID == 1) {

                this.callback.onCallback(result);

            }

        }
    }

}
