package com.esri.core.tasks.tilecache;

import com.esri.core.ags.MapServiceInfo;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.MapServiceInfoTask;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerFile;
import com.esri.core.map.ServerFolder;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultParameters;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultTask;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPMessage;
import com.esri.core.tasks.ags.geoprocessing.GPString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Tasks that make requests to a tiled map service REST endpoint
 * to estimate and export tile caches.
 */
public class ExportTileCacheTask {
  private static final String REQUEST_PARAMETERS_RECOVERY_FILENAME = "RequestParameters";
  private static final String TILE_CACHE_STATUS_RECOVERY_FILENAME  = "ExportTileCacheStatus";
  private static final String TILE_CACHE_PATH_RECOVERY_FILENAME = "ExportTileCachePath";

  private UserCredentials _credentials;

  private String _serviceUrl;

  /** The directory used for writing out recovery information. */
  private String _recoveryDir;

  /**
   * Creates an instance.
   * 
   * @param url
   *          REST endpoint of the tiled map service
   * @param credentials
   *          Credentials to use when connecting to the server
   */
  public ExportTileCacheTask(String url, UserCredentials credentials) {
    _serviceUrl = url;
    _credentials = credentials;
  }


  /**
   * Skipped when the thread is interrupted, so a cancelled job keeps its checkpoint. Only files
   * one level deep are removed; a subfolder would make the final delete fail.
   */
  private void cleanupRecoveryInfo(File recoveryInfoFilesDir) {
    if (recoveryInfoFilesDir != null && recoveryInfoFilesDir.exists()
        && !java.lang.Thread.currentThread().isInterrupted()) {
      File[] files = recoveryInfoFilesDir.listFiles();
      if (files != null) {
        for (File f : files) {
          f.delete();
        }
      }
      recoveryInfoFilesDir.delete();
    }
  }

  /**
   * Returns false if any file or subfolder could not be deleted. The result of deleting dir itself
   * is not counted.
   */
  private boolean deleteDir(File dir) {
    boolean allOk = true;
    if (dir.exists() && dir.isDirectory()) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File f : files) {
          if (f.isDirectory()) {
            if (!deleteDir(f)) {
              allOk = false;
            }
          } else {
            if (!f.delete()) {
              allOk = false;
            }
          }
        }
        dir.delete();
      }
    }
    return allOk;
  }

  /**
   * Returns the local path of the downloaded cache. It stays empty when tileCacheDir is null, the
   * thread is interrupted, or nothing downloadable is found. Errors go to downloadCompleteListener
   * and processing continues, so onError may fire more than once.
   */
  private String downloadTileCacheInternal(final TileCacheJobResource resource, String destinationPath, final ServerFolder tileCacheDir,
      final CallbackListener<ExportTileCacheStatus> statusCallback, CallbackListener<String> downloadCompleteListener) {
    String fullDestPath = "";

    if (tileCacheDir != null && !java.lang.Thread.currentThread().isInterrupted()) {

      File tileCacheDestination = new File(destinationPath);
      boolean deleteOK = true;
      if (tileCacheDestination.exists()) {
        if (tileCacheDestination.isDirectory()) {
          deleteOK = deleteDir(tileCacheDestination);
        }
        else {
          deleteOK = tileCacheDestination.delete();
        }
        // An undeletable destination is reported but the download is still attempted, with the
        // failed delete result passed on.
        if (!deleteOK) {
          Exception ex = new RuntimeException("File/Directory " + destinationPath + " already exists and could not be deleted.");
          if (downloadCompleteListener != null) {
            downloadCompleteListener.onError(ex);
          }
        }
      }
      try {
        tileCacheDir.open(false);
      } catch (EsriSecurityException e) {
        if (downloadCompleteListener != null) {
          downloadCompleteListener.onError(e);
        }
      } catch (Exception e) {
        if (downloadCompleteListener != null) {
          downloadCompleteListener.onError(e);
        }
      }
      if (tileCacheDir.hasFiles()) {
        // Only the first file is downloaded, and progress is reported as file 1 of 1.
        ServerFile zip = tileCacheDir.getFiles().get(0);
        try {
          if (statusCallback != null) {
            zip.setProgressListener(new ServerFile.ProgressListener() {

              @Override
              public void reportProgress(String fileName, long bytesCopied, long totalBytes) {
                statusCallback.onCallback(new ExportTileCacheStatus(resource, 1L, 1L, fileName, bytesCopied, totalBytes));
              }
            });
          }
          File dest = zip.download(new File(destinationPath), deleteOK);
          fullDestPath = dest.getAbsolutePath();
        } catch (EsriSecurityException e) {
          if (downloadCompleteListener != null) {
            downloadCompleteListener.onError(e);
          }
        } catch (Exception e) {
          if (downloadCompleteListener != null) {
            downloadCompleteListener.onError(e);
          }
        }
      } else {
        try {
          // Without a packaged file, the folder that holds conf.cdi is taken as the tile cache
          // root and downloaded in full. If conf.cdi is not found, the path stays empty.
          ServerFile confcdi = tileCacheDir.findFile("conf.cdi");
          if (confcdi != null) {
            ServerFolder tileFolder = confcdi.getParent();
            if (tileFolder != null) {
              if (statusCallback != null) {
                tileFolder.setProgressListener(new ServerFolder.ProgressListener() {

                  @Override
                  public void reportProgress(long filesCopied, long totalFiles, String currentFileName, long bytesCopied,
                      long totalBytes) {
                    statusCallback.onCallback(new ExportTileCacheStatus(resource, filesCopied, totalFiles, currentFileName,
                        bytesCopied, totalBytes));
                  }
                });
              }
              tileFolder.download(destinationPath);
              fullDestPath = tileFolder.getPath();
            }
          }
        } catch (EsriSecurityException e) {
          if (downloadCompleteListener != null) {
            downloadCompleteListener.onError(e);
          }
        } catch (Exception e) {
          if (downloadCompleteListener != null) {
            downloadCompleteListener.onError(e);
          }
        }
      }
    }
    return fullDestPath;
  }

  /**
   * Writes status, parameters and download path, in that order. A failure is only printed, so a
   * partial checkpoint can remain. If mkdirs fails, the writes below fail with a printed
   * FileNotFoundException.
   */
  private void generateRecoveryInfo(File recoveryInfoFilesDir, final ExportTileCacheParameters params,
                                    final ExportTileCacheStatus tileCacheStatus, final String downloadPath) {

    try {
      if (!recoveryInfoFilesDir.exists()) {
        recoveryInfoFilesDir.mkdirs();
      }

      writeRecoveryFile(recoveryInfoFilesDir, tileCacheStatus.toJson(), TILE_CACHE_STATUS_RECOVERY_FILENAME);

      writeRecoveryFile(recoveryInfoFilesDir, params.toJson(), REQUEST_PARAMETERS_RECOVERY_FILENAME);

      writeRecoveryFile(recoveryInfoFilesDir, downloadPath, TILE_CACHE_PATH_RECOVERY_FILENAME);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Runs the poll on the calling thread. Completion is suppressed after an error, for a null
   * folder, or when the thread is interrupted.
   */
  private ServerFolder getTileCacheServerFolder(ExportTileCacheStatus tileCacheStatus, ExportTileCacheStatusCallback statusCallback,
                                                final CallbackListener<ServerFolder> downloadCallback) {
    PollAndFetchTileCacheTask opTask = new PollAndFetchTileCacheTask(tileCacheStatus, _credentials, new TaskListener<ServerFolder>() {

      // Set on error so that a later completion is not forwarded as a success.
      boolean _errored = false;

      @Override
      public void onError(Throwable e) {
        _errored = true;
        if (downloadCallback != null) {
          downloadCallback.onError(e);
        }
      }

      @Override
      public void onCompletion(short canceled, final ServerFolder folder) {
        if (!_errored && folder != null && !java.lang.Thread.currentThread().isInterrupted()) {
          if (downloadCallback != null) {
            downloadCallback.onCallback(folder);
          }
        }
      }
    });
    opTask.setStatusCallback(statusCallback, downloadCallback);
    return opTask.call();

  }

  /**
   * Returns -1 for null, empty or non-object input, or when "totalSize" is absent. {"totalSize":
   * 1048576, "tileCount": 20} gives 1048576, and a repeated key keeps the last value.
   */
  private long getTileSizefromJson(String sizeJson) throws IOException {
    long retVal = -1;
    if (sizeJson == null || sizeJson.isEmpty()) {
      return retVal;
    }

    JsonParser jp = GeometryJsonUtils.createParser(sizeJson);
    jp.nextToken();
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return retVal;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String name = jp.getCurrentName();
      jp.nextToken();
      if ("totalSize".equals(name)) {
        retVal = jp.getLongValue();
      } else {
        // Nested objects or arrays under other keys are skipped whole so the loop stays at the top
        // level.
        jp.skipChildren();
      }
    }

    return retVal;
  }

  /**
   * Runs synchronously. statusCallbackSync receives the submitted status and is where the
   * checkpoint is written.
   */
  private ExportTileCacheStatus requestTileCache(ExportTileCacheParameters params, CallbackListener<ExportTileCacheStatus> statusCallbackSync,
      ExportTileCacheStatusCallback statusCallback, CallbackListener<ExportTileCacheStatus> downloadCallback) {
    RequestAndPollTileCacheTask opTask = new RequestAndPollTileCacheTask(params, _serviceUrl, _credentials, new TaskCallbackWrapper(
        statusCallbackSync), new TaskCallbackWrapper(downloadCallback));

    opTask.setStatusCallback(statusCallback, downloadCallback);

    return opTask.call();

  }

  /**
   * Writes the specified content to a file in the specified directory.  Calling
   * code should perform a null pointer safety check on the directory value.
   * @param fileLocation the path to write the file to
   * @param jsonContent the content to write to the file
   * @param fileName the name of the recovery file, Should be one of the defined
   * file names in the ExportTileCacheTask class.
   */
  private void writeRecoveryFile(File fileLocation, String jsonContent, String fileName) {
    // An existing file of the same name is overwritten. Open failures are printed and not
    // rethrown.
    PrintStream out = null;
    try {
      out = new PrintStream(new File(fileLocation, fileName));
      out.print(jsonContent);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Requests the estimated size of tile cache package that will be generated for the given
   * {@link ExportTileCacheParameters} object.
   * 
   * @param parameters
   *          The {@link ExportTileCacheParameters} object to use
   * @param callback
   *          Callback that will be invoked after the server responds with the estimated tile cache size. A
   *          failed estimate job is reported to the {@link CallbackListener#onError(Throwable)} method
   *          of the callback.
   * @return Future wrapping the estimated tile cache size in bytes
   */
  public Future<Long> estimateTileCacheSize(final ExportTileCacheParameters parameters, final CallbackListener<Long> callback) {

    return SharedExecutors.fixedExecutor.submit(new Callable<Long>() {
      @Override
      public Long call() throws IOException {
        // -1 is the sentinel for "no estimate". It is returned when the job result is missing or
        // failed.
        Long retVal = new Long(-1);
        ExportTileCacheStatus opStatus = estimateTileCacheSize(parameters);
        // A null status fires neither callback.
        if (opStatus != null) {
          if (opStatus.getStatus() == GPJobResource.JobStatus.SUCCEEDED) {
            GPGetJobResultParameters outResParam = new GPGetJobResultParameters(opStatus.getJobResource(),
                "out_service_url", false);
            GPGetJobResultTask outResTask = new GPGetJobResultTask(outResParam, _serviceUrl
                + "/estimateExportTilesSize", _credentials);
            // The size JSON comes back as the string value of the job's "out_service_url" result.
            GPString respStr = (GPString) outResTask.execute();
            String jsonStr = respStr.getValue();
            retVal = getTileSizefromJson(jsonStr);
          } else {
            if (callback != null) {
              StringBuilder msgs = new StringBuilder();
              GPMessage[] messages = opStatus.getJobResource().getMessages();
              for (GPMessage m : messages) {
                msgs.append(m.getDescription());
                msgs.append("\n\r");
              }
              callback.onError(new Throwable("Estimate tile cache size task failed: " + opStatus.getStatus() + "\r\n"
                  + msgs.toString()));
            }
          }
          // This also runs after a failure, so the callback gets onError followed by
          // onCallback(-1).
          if (callback != null) {
            callback.onCallback(retVal);
          }
        }
        return retVal;
      }
    });
  }

  /**
   * Fetch {@link MapServiceInfo} for the REST endpoint specified in the constructor
   * 
   * @return {@link MapServiceInfo}
   * @throws IOException
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   * @throws InstantiationException
   * @throws NoSuchMethodException
   * @throws InvocationTargetException
   */
  public MapServiceInfo fetchMapServiceInfo() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    MapServiceInfoTask mapServiceInfoTask = new MapServiceInfoTask(_serviceUrl, _credentials);
    return mapServiceInfoTask.fetchMapServiceInfo();
  }

  /**
   * Exports a tile cache based on the provided {@link ExportTileCacheParameters}.
   * 
   * @param parameters
   *          the {@link ExportTileCacheParameters} describing the export.
   * @param statusCallback
   *          Callback that will be invoked intermittently and provide the {@link ExportTileCacheStatus}.
   * @param downloadCallback
   *          Callback that will be invoked after the download is complete and return the path to the downloaded
   *          file. Errors are sent to its {@link CallbackListener#onError(Throwable)} method.
   * @param downloadPath
   *          the destination path for download
   * @return Future wrapping the file path
   */
  public Future<String> generateTileCache(final ExportTileCacheParameters parameters,
      final CallbackListener<ExportTileCacheStatus> statusCallback,
      final CallbackListener<String> downloadCallback,
      final String downloadPath) {
    // The recovery folder is named after parameters.hashCode(), so a hash of -42 gives
    // "<recoveryDir>/-42". Equal parameters share one folder, and a second export with them
    // resumes from the first one's saved status. If setRecoveryDir was never called, java.io.File
    // uses the child name alone, relative to the working directory.
    return generateTileCache(parameters, statusCallback, downloadCallback, downloadPath, new File(_recoveryDir, Integer
        .valueOf(parameters.hashCode()).toString()));

  }

  /**
   * Sets the directory to be used to write out recovery info. The recovery info files will be written
   * with one directory for each of the tile cache jobs being processed in the recovery hierarchy.
   * <p>
   * This method is meant to be called <b>before</b> any jobs are executed, in order to ensure that recovery
   * files can be written in the specified directory.
   * </p>
   * @param dir the directory to write recovery files in
   */
  public void setRecoveryDir(String dir) {
    this._recoveryDir = dir;
  }

  private ExportTileCacheStatus estimateTileCacheSize(ExportTileCacheParameters parameters) {
    RequestAndPollTileCacheTask opTask = new RequestAndPollTileCacheTask(parameters, _serviceUrl, _credentials, null, null);
    // Estimate mode polls the estimate job without callbacks; the caller reads the result itself.
    opTask.setEstimateSize(true);

    return opTask.call();
  }

  /**
   * Asynchronously fetch {@link MapServiceInfo} for the REST endpoint specified in the Constructor
   * 
   * @param callback
   *          {@link CallbackListener} receiving the {@link MapServiceInfo}
   * @return Future to wrap the call
   */
  public Future<MapServiceInfo> fetchMapServiceInfo(final CallbackListener<MapServiceInfo> callback) {
    MapServiceInfoTask mapServiceInfoTask = new MapServiceInfoTask(_serviceUrl, _credentials, new TaskListener<MapServiceInfo>() {

      @Override
      public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      @Override
      public void onCompletion(short canceled, MapServiceInfo mapServiceInfo) {
        if (callback != null) {
          callback.onCallback(mapServiceInfo);
        }
      }
    });
    return SharedExecutors.fixedExecutor.submit(mapServiceInfoTask);
  }

  private Future<String> generateTileCache(final ExportTileCacheParameters parameters,
      final CallbackListener<ExportTileCacheStatus> statusCallback,
      final CallbackListener<String> downloadCallback,
      final String downloadPath,
      final File recoveryInfoFilesDir) {

    return SharedExecutors.fixedExecutor.submit(new Callable<String>() {
      @Override
      public String call() throws IOException {
        String fullDestPath = "";
        // A null folder means a fresh request, so the folder name is derived from the parameters'
        // hash as in the public overload.
        final File recoveryDir = recoveryInfoFilesDir == null ? new File(ExportTileCacheTask.this._recoveryDir, Integer
            .valueOf(parameters.hashCode()).toString()) :
            recoveryInfoFilesDir;

        final ServerFolder tileCacheDir;
        ExportTileCacheStatus tileCacheStatus;
        File statusFile = new File(recoveryDir, TILE_CACHE_STATUS_RECOVERY_FILENAME);

        // A saved status means the job was already submitted, so it is resumed from that status
        // instead of being requested again. This is how recoverAllJobs continues an interrupted
        // export.
        if (statusFile.exists()) {
          FileInputStream fis = new FileInputStream(statusFile);
          try {
            tileCacheStatus = ExportTileCacheStatus.fromJson(GeometryJsonUtils.createParser(fis));
          } finally {
            fis.close();
          }
        }
        else {
          tileCacheStatus = requestTileCache(parameters, new CallbackListener<ExportTileCacheStatus>() {

            @Override
            public void onError(Throwable e) {
              if (downloadCallback != null) {
                downloadCallback.onError(e);
              }
            }

            @Override
            public void onCallback(ExportTileCacheStatus status) {
              // Checkpoint: once the job has been submitted, the status, parameters and download
              // path are written so a restart can find and resume it.
              generateRecoveryInfo(recoveryDir, parameters, status, downloadPath);
            }
          }, new ExportTileCacheStatusCallback() {

            @Override
            public void statusUpdated(TileCacheJobResource resource) {
              if (statusCallback != null) {
                statusCallback.onCallback(new ExportTileCacheStatus(resource, _serviceUrl));

              }
            }
          }, new CallbackListener<ExportTileCacheStatus>() {

            @Override
            public void onError(Throwable e) {
              if (downloadCallback != null) {
                downloadCallback.onError(e);
              }
            }

            @Override
            public void onCallback(ExportTileCacheStatus status) {

            }
          });
        }

        tileCacheDir = getTileCacheServerFolder(tileCacheStatus, new ExportTileCacheStatusCallback() {

          @Override
          public void statusUpdated(TileCacheJobResource resource) {
            if (statusCallback != null) {
              statusCallback.onCallback(new ExportTileCacheStatus(resource, _serviceUrl));

            }
          }
        }, new CallbackListener<ServerFolder>() {

          @Override
          public void onError(Throwable e) {
            if (downloadCallback != null) {
              downloadCallback.onError(e);
            }
          }

          @Override
          public void onCallback(ServerFolder output) {

          }
        });
        fullDestPath = downloadTileCacheInternal(tileCacheStatus.getTileCacheJobResource(), downloadPath, tileCacheDir, statusCallback, downloadCallback);
        File downloadResultDir = new File(fullDestPath);
        // Recovery files are removed only when the download result exists locally. After a failed
        // or interrupted download they stay, so recoverAllJobs can retry.
        if (downloadResultDir.exists()) {
          cleanupRecoveryInfo(recoveryDir);
        }

        // This is reached even after errors were reported to onError, so the listener may get both
        // an error and a path, possibly empty.
        if (downloadCallback != null) {
          downloadCallback.onCallback(fullDestPath);
        }
        return fullDestPath;
      }
    });
  }

  /**
   *Recovers all tile cache jobs that have available recovery info. This method should be called after a 
   *crash to ensure job recovery.  When jobs are recovered, the code will attempt to pick up processing
   *at the point of the last known checkpoint.  
   * @param statusCallback
   *          Callback that will be invoked intermittently and provide the {@link ExportTileCacheStatus}.
   * @param downloadCallback
   *          Callback that will be invoked after the download is complete and return the path to the downloaded
   *          file. Errors are sent to its {@link CallbackListener#onError(Throwable)} method.
   *          Calling code should perform a null pointer safety check on the recovery directory.
   */
  public void recoverAllJobs(final CallbackListener<ExportTileCacheStatus> statusCallback,
      final CallbackListener<String> downloadCallback) {

    File recoverDir = new File(_recoveryDir);
    File[] recoveryJobs = recoverDir.listFiles();
    if (recoveryJobs != null) {
      // Every entry under the recovery directory is treated as a job; plain files fail the exists
      // checks below and are ignored. Each job runs on the shared executor, so this method returns
      // before any finishes.
      for (File job : recoveryJobs) {

        File paramsFile = new File(job, REQUEST_PARAMETERS_RECOVERY_FILENAME);
        File pathFile = new File(job, TILE_CACHE_PATH_RECOVERY_FILENAME);
        // A folder without both files is skipped. A folder with parameters and path but no status
        // file starts a fresh server job when generateTileCache runs.
        if (paramsFile.exists() && pathFile.exists()) {
          FileInputStream inputStream = null;
          Scanner scanner = null;
          try {
            inputStream = new FileInputStream(paramsFile);
            ExportTileCacheParameters param = ExportTileCacheParameters.fromJson(GeometryJsonUtils.createParser(inputStream));
            scanner = new Scanner(pathFile);
            // The "\A" delimiter matches only at input start, so the whole file is read as one
            // token. A path containing spaces or line breaks survives this way.
            String path = scanner.useDelimiter("\\A").next();
            scanner.close();
            // The existing job folder is passed in rather than recomputed from the read-back
            // parameters. This keeps status lookup and cleanup in the folder that holds the
            // checkpoint even if the hash differs.
            generateTileCache(param, statusCallback, downloadCallback, path, job);
          } catch (FileNotFoundException e) {
            if (downloadCallback != null) {
              downloadCallback.onError(e);
            }
          } catch (IOException e2) {
            if (downloadCallback != null) {
              downloadCallback.onError(e2);
            }
          } catch (Exception e3) {
            if (downloadCallback != null) {
              downloadCallback.onError(e3);
            }
          } finally {
            if (scanner != null) {
              scanner.close();
            }
            if (inputStream != null) {
              try {
                inputStream.close();
              } catch (IOException e) {
                if (downloadCallback != null) {
                  downloadCallback.onError(e);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Adapts a CallbackListener to TaskListener; a null listener turns every call into a no-op.
   */
  private final class TaskCallbackWrapper<T> implements TaskListener<T> {
    private final CallbackListener<T> _listener;

    private boolean _errored = false;

    private TaskCallbackWrapper(CallbackListener<T> listener) {
      _listener = listener;
    }

    @Override
    public void onCompletion(short canceled, T result) {
      if (_listener != null && canceled != 0 && !_errored) {
        _listener.onCallback(result);
      }
    }

    @Override
    public void onError(Throwable error) {
      // mark as errored so that a later completion is not reported
      _errored = true;
      if (_listener != null) {
        _listener.onError(error);
      }
    }
  }



}
