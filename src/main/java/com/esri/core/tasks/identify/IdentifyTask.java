/*
 * Runs an identify request against a service URL. The synchronous execute passes the parameters'
 * inner object, the URL and optional credentials to an internal task and returns its results. The
 * asynchronous overload runs that same call on a shared fixed thread pool and reports to an
 * optional callback.
 */
package com.esri.core.tasks.identify;

import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;
import java.io.IOException;

public class IdentifyTask {
  private UserCredentials credential = null;

  private String _url;

  public IdentifyTask(String url) {
    _url = url;
  }

  public IdentifyTask(String url, UserCredentials userCredentials) {
    _url = url;
    // Stores getCopy() of the credentials rather than the caller's object; null leaves the task
    // without credentials.
    if (userCredentials != null)
      this.credential = userCredentials.getCopy();
  }

  public IdentifyResult[] execute(IdentifyParameters identifyInput)
      throws Exception {

    com.esri.core.internal.tasks.identify.IdentifyParameters params = identifyInput
        .getParams();
    com.esri.core.internal.tasks.identify.IdentifyTask task = new com.esri.core.internal.tasks.identify.IdentifyTask(
        params, _url, credential);

    return task.fetchResults();
  }

  public Future<IdentifyResult[]> execute(
      final IdentifyParameters identifyInput,
      final CallbackListener<IdentifyResult[]> callback) {

    return SharedExecutors.fixedExecutor
        .submit(new Callable<IdentifyResult[]>() {

          @Override
          public IdentifyResult[] call() throws Exception {

            IdentifyResult[] results = null;

            try {
              results = execute(identifyInput);

              // If the worker thread was interrupted, the results are returned without calling the
              // callback.
              if (Thread.currentThread().isInterrupted())
                return results;

              if (callback != null) {
                callback.onCallback(results);
              }
            } catch (Exception e) {
              // With a callback, errors go to onError and the Future completes normally with null.
              // Without one, the exception is rethrown and surfaces from Future.get as an
              // ExecutionException.
              if (callback != null)
                callback.onError(e);
              else
                throw e;
            }

            return results;
          }
        });
  }

}
