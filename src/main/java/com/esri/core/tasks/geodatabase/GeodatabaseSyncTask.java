/*
 * Runs feature service geodatabase jobs on the shared fixed executor. Generate submits a job,
 * polls it and downloads the file. Sync uploads a client delta of local edits, submits the sync
 * job, polls it, acknowledges the upload and applies the server delta. Register and unregister
 * change the replica's registration with the service. Each step checks the thread's interrupt
 * flag, so cancelling the returned Future stops the remaining steps. Progress files in a
 * per-request directory under _recoveryDir let a later call with the same parameters skip finished
 * steps, and most failures go to callbacks rather than being thrown.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.geodatabase.GeodatabaseEditError;
import com.esri.core.geodatabase.GeodatabaseFeatureTableEditErrors;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.SharedExecutors;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.FeatureServiceInfoTask;
import com.esri.core.internal.tasks.ags.UploadInput;
import com.esri.core.internal.tasks.ags.UploadResponse;
import com.esri.core.internal.tasks.ags.UploadTask;
import com.esri.core.internal.tasks.geodatabase.GenerateGeodatabaseTask;
import com.esri.core.internal.tasks.geodatabase.GeodatabaseStatusTask;
import com.esri.core.internal.tasks.geodatabase.UnregisterReplicaTask;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerError;
import com.esri.core.map.ServerFile;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo.ResponseType;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An online task that generates, synchronizes, registers and unregisters
 * geodatabases against a feature service. It polls the server for the status
 * of the submitted jobs, downloads the results and writes recovery
 * information so that interrupted requests can be resumed.
 */
public class GeodatabaseSyncTask {

	/**
	 * The name of the directory, under the recovery directory, where
	 * information that can be used to recover from sync failures is written.
	 */
	public static final String SYNC_GDB_REQUEST_RECOVERY_INFO_DIR = "SyncGdbRequest";

	/**
	 * The name of the directory, under the recovery directory, where
	 * information that can be used to recover from generate failures is
	 * written.
	 */
	public static final String GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR = "GenerateGdbRequest";

	/**
	 * File inside a sync request's recovery directory, handed to SyncProcessRecoveryInfo, which
	 * records which sync steps (client delta, upload, job submission, acknowledgement) have
	 * finished.
	 */
	private static final String SYNC_PROCESS_RECOVERY_FILENAME = "SyncProcessRecoveryInfo";

	/**
	 * Holds the generate job's status JSON; generateGeodatabase decides from this file whether a
	 * request can be resumed, and rewrites it when polling ends unsuccessfully.
	 */
	private static final String GEODATABASE_STATUS_RECOVERY_FILENAME = "GeodatabaseStatus";

	/**
	 * Holds the generate parameters as JSON, written next to the status file when the generate job
	 * is accepted.
	 */
	private static final String REQUEST_PARAMETERS_RECOVERY_FILENAME = "RequestParameters";

	/**
	 * Holds the local geodatabase path; written by both the generate and the sync recovery steps.
	 */
	private static final String GEODATABASE_PATH_RECOVERY_FILENAME = "GeodatbasePath";

	/**
	 * Passed to every server task, upload and download; may be null, in which case
	 * registerGeodatabase re-registers with an empty user name.
	 */
	private UserCredentials _credentials;

	private String _serviceUrl;

	/**
	 * Base folder for all recovery directories. It stays null until the first sync or generate
	 * call sets it to the parent folder of that call's geodatabase path; later calls on this
	 * instance reuse it even for geodatabases in other folders.
	 */
	private String _recoveryDir;

	/**
	 * Creates a task for the given feature service.
	 * 
	 * @param serviceUrl
	 *            Absolute URL of a Feature Service
	 * @param userCredentials
	 *            User Credentials
	 */
	public GeodatabaseSyncTask(final String serviceUrl,
			UserCredentials userCredentials) {
		// Only stores the values; no request is made until a task method is called.
		_serviceUrl = serviceUrl;
		_credentials = userCredentials;
	}

	/**
	 * Executes the sync operation for the specified feature service
	 * 
	 * @param parameters
	 *            the parameters used to specify how the sync geodatabase
	 *            operation will be performed
	 * @param geodatabase
	 *            the geodatabase for which the operation will be performed
	 * @param statusCallback
	 *            an optional callback for tracking the completion of the status
	 *            of the job
	 * @param syncResponseCallback
	 *            an optional callback for tracking the completion of the sync
	 *            response
	 * @return a <code>Future</code> Map, keyed by layer id for the
	 *         <code>Future</code> map, each of which describes the edit errors
	 *         that occurred, if any, associated with a specific feature layer
	 *         during the synchronization
	 */
	public Future<Map<Integer, GeodatabaseFeatureTableEditErrors>> syncGeodatabase(
			final SyncGeodatabaseParameters parameters,
			final Geodatabase geodatabase,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<Map<Integer, GeodatabaseFeatureTableEditErrors>> syncResponseCallback) {
		// For example, a geodatabase at /data/a.geodatabase sets _recoveryDir to /data, so the
		// sync recovery files go under /data/SyncGdbRequest.
		if (_recoveryDir == null)
			_recoveryDir = new File(geodatabase.getPath()).getParent();
		// The recovery directory is named from parameters.hashCode(), so a repeated sync whose
		// parameters hash the same finds the earlier progress files and resumes from them.
		return (submitSyncJobAndApplyResults(parameters, geodatabase,
				statusCallback, syncResponseCallback,
				generateRecoveryDirectoryName(parameters)));
	}

	/**
	 * Generates a geodatabase on the server and downloads it asynchronously.
	 * 
	 * @param parameters
	 *            the parameters of the generate request
	 * @param path
	 *            the path the downloaded geodatabase is written to
	 * @param useRecoveryOption
	 *            if true and recovery info of an earlier request is found in
	 *            the local recovery info directory, that request is resumed
	 *            unless it failed, in which case a new request is submitted.
	 *            If false, existing recovery info is deleted and a new request
	 *            is submitted.
	 * @param statusCallback
	 *            callback for reporting about the status of the requested
	 *            download
	 * @param geodatabaseCallback
	 *            Custom listener used to both receive the server status for the
	 *            request as well as the path to the completed download.
	 * @return a <code>Future</code> with the path of the downloaded
	 *         geodatabase
	 */
	public Future<String> generateGeodatabase(
			final GenerateGeodatabaseParameters parameters, final String path,
			final boolean useRecoveryOption,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<String> geodatabaseCallback) {
		// Set from the target path's folder only when no earlier call has set it.
		if (_recoveryDir == null)
			_recoveryDir = new File(path).getParent();

		// The recovery directory name combines the parameter hash and the service URL hash, so the
		// same parameters sent to two services keep separate recovery info.
		return (generateGeodatabase(parameters, path, useRecoveryOption,
				statusCallback, geodatabaseCallback,
				generateRecoveryDirectoryName(parameters)));

	}

	/**
	 * Removes the selected geodatabase from the feature service
	 * 
	 * @param geodatabase
	 *            the geodatabase to be unregistered from this feature service
	 * @param completedCallback
	 *            callback that fires when the unregister request is complete
	 *            both successfully or unsuccessfully
	 * @return a <code>Future</code> encapsulating
	 *         {@link GeodatabaseTaskResult}, which represents the response from
	 *         the server to the unregister request
	 */
	public Future<GeodatabaseTaskResult> unregisterGeodatabase(
			Geodatabase geodatabase,
			CallbackListener<GeodatabaseTaskResult> completedCallback) throws IOException {
		// Reads the id from the geodatabase's sync parameters; an IOException from that read is
		// thrown here instead of reaching completedCallback.
		return (unregisterGeodatabase(
				geodatabase.getSyncParameters().getGeodatabaseId(),
				completedCallback));
	}

	/**
	 * Fetches the info of the feature service synchronously.
	 * 
	 * @return the info of the feature service
	 */
	public FeatureServiceInfo fetchFeatureServiceInfo() throws IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		// Blocks the calling thread until the service info request finishes; errors are thrown
		// rather than reported to a callback.
		return (FeatureServiceInfo) (new FeatureServiceInfoTask(_serviceUrl, _credentials)
				.execute());
	}

	/**
	 * Fetches the info of the feature service asynchronously.
	 * 
	 * @param callback
	 *            an optional callback that receives the info or the error
	 * @return a <code>Future</code> with the info of the feature service
	 */
	public Future<FeatureServiceInfo> fetchFeatureServiceInfo(
			final CallbackListener<FeatureServiceInfo> callback) {

		// The listener only forwards to the callback, and tolerates a null callback.
		FeatureServiceInfoTask featureServiceInfoTask = new FeatureServiceInfoTask(
				_serviceUrl, _credentials,
				new TaskListener<FeatureServiceInfo>() {
					@Override
					public void onCompletion(short methodId,
							FeatureServiceInfo result) {
						if (callback != null)
							callback.onCallback(result);
					}

					@Override
					public void onError(Throwable e) {
						if (callback != null)
							callback.onError(e);
					}
				});
		// The Future yields whatever the task's call returns, independent of the callback.
		return (SharedExecutors.fixedExecutor.submit(featureServiceInfoTask));
	}

	/**
	 * Registers an already created geodatabase against this task's feature
	 * service.
	 * 
	 * @param geodatabase
	 *            the geodatabase to be registered against this feature service
	 * @param statusCallback
	 *            an optional callback for tracking the status of the job
	 * @param callback
	 *            an optional callback that fires once the geodatabase has been
	 *            successfully registered, or if an error occurred while
	 *            attempting to register the specified geodatabase
	 * @return a <code>Future</code> encapsulating information about the job
	 *         submitted to generate the registered geodatabase
	 */
	public Future<GeodatabaseStatusInfo> registerGeodatabase(
			final Geodatabase geodatabase,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<GeodatabaseStatusInfo> callback) {
		// When the geodatabase is not sync enabled, the Callable returns null without calling any
		// callback.
		return (SharedExecutors.fixedExecutor
				.submit(new Callable<GeodatabaseStatusInfo>() {
					public GeodatabaseStatusInfo call() throws IOException {
						GeodatabaseStatusInfo resStatus = null;
						if (geodatabase.isSyncEnabled()) {
							GenerateGeodatabaseParameters parameters = geodatabase
									.getRegisterParameters();
							// One-element array so the anonymous listener can hand an error back
							// to this method; submitGenerateGeodatabaseJobInternal returns a
							// status even when the submit failed, so this is how failure is
							// detected.
							final Throwable[] submitError = new Throwable[1];
							// Submits a generate job built from the geodatabase's register
							// parameters and forwards each status it reports to statusCallback.
							GeodatabaseStatusInfo statusInfo = submitGenerateGeodatabaseJobInternal(
									parameters,
									new CallbackListener<GeodatabaseStatusInfo>() {
										@Override
										public void onError(Throwable e) {
											submitError[0] = e;
										}

										@Override
										public void onCallback(
												GeodatabaseStatusInfo gdbStatus) {
											if (statusCallback != null)
												statusCallback
														.statusUpdated(gdbStatus);
										}
									});

							// A failed submit is reported and ends the job with a null result,
							// before any polling.
							if (submitError[0] != null) {
								if (callback != null)
									callback.onError(submitError[0]);
								return (resStatus);
							}
							// Polls the job until it finishes; callback is handed to the poller as
							// well.
							PollAndFetchGeodatabaseTask pollAndFetchGeodatabaseTask = new PollAndFetchGeodatabaseTask(
									statusInfo, _credentials);
							pollAndFetchGeodatabaseTask.setStatusCallback(
									statusCallback, callback);
							pollAndFetchGeodatabaseTask.call();
							resStatus = pollAndFetchGeodatabaseTask
									.getStatus();
							// Get the guid and reregister
							if (resStatus.succeeded()) {
								// Status is fetched again from the result URL because that
								// response carries the geodatabase id needed for re-registration.
								GeodatabaseStatusTask gs = new GeodatabaseStatusTask(
										resStatus.getResultUrl(), _credentials);
								resStatus = gs.fetchStatus();
								String guid = resStatus.getGeodatabaseId();
								// A null or empty id counts as a failure and is reported through
								// the status's error.
								if (guid != null && guid.length() > 0) {
									SyncGeodatabaseParameters syncParams = geodatabase
											.getSyncParameters();
									// The id is written into the sync parameters and saved on the
									// geodatabase before reRegister, so later sync calls send the
									// new id.
									syncParams.setGeodatabaseId(guid);
									geodatabase.setSyncParameters(syncParams);
									String userName = _credentials == null ? ""
											: _credentials.getUserName();
									geodatabase.reRegister(guid, userName);
									if (callback != null)
										callback.onCallback(resStatus);
								} else if (callback != null)
									callback.onError(resStatus.getError()
											.getThrowable());
							} else if (callback != null)
								callback.onError(resStatus.getError()
										.getThrowable());
						}
						return (resStatus);
					}
				}));
	}

	/**
	 * Removes the geodatabase with the given id from the feature service.
	 * 
	 * @param geodatabaseId
	 *            the id of the geodatabase to be unregistered
	 * @param completedCallback
	 *            callback that fires when the unregister request is complete
	 *            both successfully or unsuccessfully
	 * @return a <code>Future</code> encapsulating the response from the server
	 */
	public Future<GeodatabaseTaskResult> unregisterGeodatabase(
			final String geodatabaseId,
			final CallbackListener<GeodatabaseTaskResult> completedCallback) {
		// The unregister request runs synchronously inside the worker; the listener forwards the
		// outcome to completedCallback, and the same result is returned through the Future.
		return (SharedExecutors.fixedExecutor
				.submit(new Callable<GeodatabaseTaskResult>() {
					public GeodatabaseTaskResult call() {
						UnregisterGeodatabaseParams params = new UnregisterGeodatabaseParams(
								geodatabaseId);

						UnregisterReplicaTask unregisterReplicaTask = new UnregisterReplicaTask(
								params, _serviceUrl, _credentials,
								new TaskListener<GeodatabaseTaskResult>() {
									@Override
									public void onError(Throwable exception) {
										if (completedCallback != null)
											completedCallback.onError(exception);
									}

									@Override
									public void onCompletion(short taskType,
											GeodatabaseTaskResult result) {
										if (completedCallback != null)
											completedCallback.onCallback(result);
									}
								});
						GeodatabaseTaskResult result = (GeodatabaseTaskResult) unregisterReplicaTask
								.call();
						return (result);
					}
				}));
	}

	private File generateRecoveryDirectoryName(
			GenerateGeodatabaseParameters parameters) {
		// For example, a parameter hash of 123 and a service URL hash of -45 give
		// <recoveryDir>/GenerateGdbRequest/123_-45.
		return (new File(new File(_recoveryDir, GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR), Integer.valueOf(parameters.hashCode()).toString() + "_" + _serviceUrl.hashCode()));
	}

	private File generateRecoveryDirectoryName(
			SyncGeodatabaseParameters parameters) {
		// Unlike the generate variant, only the parameter hash is used, giving for example
		// <recoveryDir>/SyncGdbRequest/123.
		return (new File(new File(_recoveryDir, SYNC_GDB_REQUEST_RECOVERY_INFO_DIR), Integer.valueOf(parameters.hashCode()).toString()));
	}

	private Future<String> generateGeodatabase(
			final GenerateGeodatabaseParameters parameters,
			final String path,
			final boolean useRecoveryOption,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<String> geodatabaseCallback,
			final File recoveryInfoFilesDir) {

		// All steps run on one worker thread; the Future yields the final file path, or null when
		// the job did not complete.
		return SharedExecutors.fixedExecutor.submit(new Callable<String>() {
			@Override
			public String call() throws IOException {
				GeodatabaseStatusInfo statusInfo = null;
				File recoveryDir = recoveryInfoFilesDir;

				// Fallback for a null directory; the public generateGeodatabase always passes one.
				if (recoveryDir == null) {
					recoveryDir = generateRecoveryDirectoryName(parameters);
				}

				final File recoveryFile = new File(recoveryDir,
						GEODATABASE_STATUS_RECOVERY_FILENAME);

				// A new job is submitted unless a cached one that has not
				// failed can be resumed.
				boolean fetchStatus = true;
				// Three cases: no status file means a new job; a file with recovery enabled is
				// read; a file with recovery disabled is deleted and a new job follows. A cached
				// FAILED or COMPLETED_WITH_ERRORS status sets fetchStatus so a new job is
				// submitted, while any other cached status is polled again.
				if (recoveryFile.exists()) {
					if (useRecoveryOption) {
						// The stream is closed in finally; a parse error escapes call and surfaces
						// through Future.get.
						FileInputStream fis = new FileInputStream(recoveryFile);
						try {
							JsonParser parser = GeometryJsonUtils
									.createParser(fis);
							statusInfo = GeodatabaseStatusInfo.fromJson(parser,
									null);
						} finally {
							fis.close();
						}
						Status status = statusInfo.getStatus();
						fetchStatus = (Status.FAILED == status || Status.COMPLETED_WITH_ERRORS == status);
					} else {
						cleanupRecoveryInfo(recoveryInfoFilesDir);
					}
				}

				if (fetchStatus) {
					// Copied into a final local so the anonymous listener can use it.
					final File localRecoveryInfoFilesDir = recoveryDir;
					// The listener writes the recovery files as soon as the job is accepted. An
					// interruption after that point can then resume this job instead of submitting
					// another.
					statusInfo = submitGenerateGeodatabaseJobInternal(
							parameters,
							new CallbackListener<GeodatabaseStatusInfo>() {
								@Override
								public void onError(Throwable e) {
									if (geodatabaseCallback != null)
										geodatabaseCallback.onError(e);
								}

								@Override
								public void onCallback(GeodatabaseStatusInfo gdbStatus) {
									generateGdbRequestRecoveryInfo(
											localRecoveryInfoFilesDir,
											parameters, gdbStatus, path);
								}
							});
				}

				// Polls either the resumed job or the newly submitted one; geodatabaseCallback
				// also goes to the poller.
				PollAndFetchGeodatabaseTask pollAndFetchGeodatabaseTask = new PollAndFetchGeodatabaseTask(
						statusInfo, _credentials);
				pollAndFetchGeodatabaseTask.setStatusCallback(statusCallback,
						geodatabaseCallback);
				ServerFile downloadResult = null;
				String filePath = null;
				
				// If the thread was interrupted before polling, nothing is polled or downloaded
				// and null is returned without a callback.
				if (!Thread.currentThread().isInterrupted()) {
					downloadResult = pollAndFetchGeodatabaseTask.call();
					GeodatabaseStatusInfo status = pollAndFetchGeodatabaseTask
							.getStatus();
					// Recovery files are removed only when a file exists at the returned path, so
					// a failed download leaves them for a later resume.
					if (status.succeeded()) {
						filePath = downloadGeodatabase(path,
								statusInfo != null ? statusInfo.getJobId()
										: null, statusCallback,
								geodatabaseCallback, downloadResult);
						if (new File(filePath).exists()) {
							cleanupRecoveryInfo(recoveryDir);
						}
					} else {
						// Stores the final unsuccessful status. A later call with recovery enabled
						// reads it: a FAILED or COMPLETED_WITH_ERRORS status makes that call
						// submit a new job.
						writeRecoveryFile(recoveryInfoFilesDir,
								status.toJson(),
								GEODATABASE_STATUS_RECOVERY_FILENAME);
						if (geodatabaseCallback != null)
							geodatabaseCallback.onError(status.getError()
									.getThrowable());
					}
				}
				return (filePath);
			}
		});
	}

	/**
	 * Skipped while the thread is interrupted, so a cancelled request keeps its recovery info.
	 * Only files directly inside the directory are deleted before the directory itself. Then the
	 * shared parent (GenerateGdbRequest or SyncGdbRequest) is removed once it holds no other
	 * request directories.
	 */
	private void cleanupRecoveryInfo(File recoveryInfoFilesDir) {
		if (recoveryInfoFilesDir != null && recoveryInfoFilesDir.exists()
				&& !Thread.currentThread().isInterrupted()) {
			File[] files = recoveryInfoFilesDir.listFiles();
			if (files != null) {
				for (int i = 0, n = files.length; i < n; i++) {
					files[i].delete();
				}
			}
			recoveryInfoFilesDir.delete();
			File parentFile = recoveryInfoFilesDir.getParentFile();
			if (parentFile.listFiles().length == 0)
				parentFile.delete();
		}
	}

	/**
	 * Downloads into the target's folder, deletes any existing file at the target, then renames
	 * the download onto the target path. If the delete or the rename fails, the returned path
	 * switches to the downloaded file's own path and an error is reported. onCallback still fires
	 * afterwards with that path.
	 */
	private String downloadGeodatabase(String path, final String jobId,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<String> geodatabaseCallback,
			ServerFile downloadResult) {
		if (!Thread.currentThread().isInterrupted()) {
			try {
				File newFile = new File(path);
				// Progress is reported only when a status callback exists; each report is a status
				// carrying bytes done, total bytes and the job id.
				if (statusCallback != null)
					downloadResult
							.setProgressListener(new ServerFile.ProgressListener() {
								@Override
								public void reportProgress(String name,
										long progress, long total) {
									GeodatabaseStatusInfo status = new GeodatabaseStatusInfo(
											progress, total, jobId);
									statusCallback.statusUpdated(status);
								}
							});
				downloadResult.download(newFile.getParentFile());
				if (newFile.exists()) {
					if (!newFile.delete()) {
						path = downloadResult.getPath();
						if (geodatabaseCallback != null) {
							geodatabaseCallback
									.onError(new RuntimeException(
											"File "
													+ newFile.getPath()
													+ " already exists and could not be deleted."));
						}
					}

				}
				if (!new File(downloadResult.getPath())
						.renameTo(newFile)) {
					path = downloadResult.getPath();
					if (geodatabaseCallback != null) {
						geodatabaseCallback
								.onError(new RuntimeException(
										"Failed to rename downloaded geodatabase file ("
												+ downloadResult.getPath()
												+ ") to " + newFile.getPath()
												+ "."));
					}
				}
				// Reached on both the renamed and the fallback path, so the callback may receive
				// onError followed by onCallback.
				if (geodatabaseCallback != null)
					geodatabaseCallback.onCallback(path);
			} catch (IOException e) {
				if (geodatabaseCallback != null)
					geodatabaseCallback.onError(e);
			} catch (EsriSecurityException e) {
				if (geodatabaseCallback != null)
					geodatabaseCallback.onError(e);
			} catch (Exception e) {
				if (geodatabaseCallback != null)
					geodatabaseCallback.onError(e);
			}
		}
		// When interrupted before starting, or when an exception was reported, the original target
		// path is returned unchanged.
		return (path);
	}

	private Future<Map<Integer, GeodatabaseFeatureTableEditErrors>> submitSyncJobAndApplyResults(
			final SyncGeodatabaseParameters parameters,
			final Geodatabase geodatabase,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<Map<Integer, GeodatabaseFeatureTableEditErrors>> syncResponseCallback,
			final File recoveryInfoFilesDir) {

		// The Future yields the per-layer edit errors only on success; every failure or
		// interruption path returns null.
		return SharedExecutors.fixedExecutor
				.submit(new Callable<Map<Integer, GeodatabaseFeatureTableEditErrors>>() {
					@Override
					public Map<Integer, GeodatabaseFeatureTableEditErrors> call()
							throws IOException {
						String clientDeltaUniqueId = null;
						File recoveryDir = recoveryInfoFilesDir;

						if (recoveryDir == null) {
							recoveryDir = generateRecoveryDirectoryName(parameters);
						}

						final File recoveryFile = new File(recoveryDir,
								SYNC_PROCESS_RECOVERY_FILENAME);

						// The path file is written only on the first attempt;
						// SyncProcessRecoveryInfo then reads and updates the progress file in the
						// same directory.
						if (!recoveryFile.exists()) {
							generateGdbSyncRecoveryInfo(recoveryDir,
									parameters, geodatabase.getPath());
						}
						final SyncProcessRecoveryInfo recoveryInfo = new SyncProcessRecoveryInfo(
								recoveryFile);
						if (!Thread.currentThread().isInterrupted()) {
							GeodatabaseStatusInfo statusInfo = null;
							// Upload is skipped when every synced direction is download only; the
							// upload step is then marked done with a null id, and the sync is
							// submitted without an upload id.
							if (isNotDownloadOnly(parameters)) {
								clientDeltaUniqueId = submitUploadForSyncJobInternal(
										geodatabase, parameters,
										new CallbackListener<String>() {
											@Override
											public void onError(Throwable e) {
												if (syncResponseCallback != null) {
													syncResponseCallback
															.onError(e);
												}
											}

											@Override
											public void onCallback(String u) {
											}
										}, recoveryInfo);
								// The sentinel means creating or uploading the client delta
								// failed; the error has already gone to syncResponseCallback.
								if (clientDeltaUniqueId != null
										&& clientDeltaUniqueId
												.equals("Upload Failed")) {
									return null;
								}
							} else
								recoveryInfo.setUploadClientDeltaDone(null);

							if (!Thread.currentThread().isInterrupted()) {
								// Submits the sync job, or reuses the saved status URL if the
								// recovery info shows it was submitted before.
								statusInfo = submitSyncJobInternal(
										clientDeltaUniqueId, parameters,
										new CallbackListener<GeodatabaseStatusInfo>() {
											@Override
											public void onError(Throwable e) {
												if (syncResponseCallback != null) {
													syncResponseCallback
															.onError(e);
												}
											}

											@Override
											public void onCallback(
													GeodatabaseStatusInfo result) {
											}
										}, recoveryInfo);
							} else {
								return null;
							}
							// A null status means the submit failed, and that error was already
							// reported.
							if (statusInfo == null) {
								return null;
							}
							if (!Thread.currentThread().isInterrupted()) {
								// Poll the server every second
								PollingHelper helper = new PollingHelper();
								helper.setCallbacks(statusCallback,
										syncResponseCallback);
								// Polls the status URL every 1000 ms while the server reports
								// PENDING.
								statusInfo = (GeodatabaseStatusInfo) helper.poll(1000,
										statusInfo.getUpdateUrl(),
										_credentials, Status.PENDING,
										new GeodatabaseStatusPollHelper());
								if (!Thread.currentThread().isInterrupted()) {
									if (statusInfo.succeeded()) {
										// The wrapped callback runs only after the server delta
										// has been applied. It deletes the uploaded client delta
										// file and the recovery info before notifying the caller,
										// so a finished sync is never resumed.
										return (fetchAndSyncServerDelta(
												parameters, statusInfo,
												statusCallback,
												new CallbackListener<Map<Integer, GeodatabaseFeatureTableEditErrors>>() {

													@Override
													public void onError(
															Throwable e) {
														if (syncResponseCallback != null) {
															syncResponseCallback
																	.onError(e);
														}
													}

													@Override
													public void onCallback(
															Map<Integer, GeodatabaseFeatureTableEditErrors> errorInfos) {
														String deltaPath = recoveryInfo
																.getClientDeltaPath();
														if (deltaPath != null) {
															File file = new File(
																	deltaPath);
															if (file.exists())
																file.delete();
														}
														recoveryInfo
																.cleanupRecoveryInfo();
														if (syncResponseCallback != null)
															syncResponseCallback
																	.onCallback(errorInfos);
													}
												}, geodatabase, recoveryInfo));
									} else {
										// Records the failure in the recovery info; a missing
										// server error is reported as a generic "Unknown error".
										recoveryInfo.setSyncFailed();
										if (syncResponseCallback != null) {
											ServerError error = statusInfo
													.getError();
											Throwable exception = error != null ? error
													.getThrowable() : new Throwable(
													"Unknown error");
											syncResponseCallback
													.onError(exception);
										}
									}
								}
							}
						}
						return (null);
					}
				});
	}

	/**
	 * Creates the directory and records the geodatabase path; any exception is printed and
	 * swallowed, so the sync continues even without recovery info.
	 */
	private void generateGdbSyncRecoveryInfo(final File recoveryInfoFilesDir,
			SyncGeodatabaseParameters parameters, String path) {

		try {
			if (!recoveryInfoFilesDir.exists())
				recoveryInfoFilesDir.mkdirs();
			writeRecoveryFile(recoveryInfoFilesDir, path,
					GEODATABASE_PATH_RECOVERY_FILENAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the generate submit listener once the server returns a status URL. It writes the
	 * status, the parameters and the target path; failures are printed and ignored.
	 */
	private void generateGdbRequestRecoveryInfo(
			final File recoveryInfoDir,
			GenerateGeodatabaseParameters params,
			GeodatabaseStatusInfo gdbStatus,
			String path) {
		try {
			if (!recoveryInfoDir.exists())
				recoveryInfoDir.mkdirs();
			writeRecoveryFile(recoveryInfoDir, gdbStatus.toJson(),
					GEODATABASE_STATUS_RECOVERY_FILENAME);
			writeRecoveryFile(recoveryInfoDir, params.toJson(),
					REQUEST_PARAMETERS_RECOVERY_FILENAME);
			writeRecoveryFile(recoveryInfoDir, path,
					GEODATABASE_PATH_RECOVERY_FILENAME);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits the sync request, or reuses the status URL of a request that
	 * the recovery info shows as already submitted.
	 * 
	 * @param sgdbp
	 */
	private GeodatabaseStatusInfo submitSyncJobInternal(
			String clientDeltaUniqueId,
			final SyncGeodatabaseParameters sgdbp,
			final CallbackListener<GeodatabaseStatusInfo> syncStatusCallback,
			SyncProcessRecoveryInfo recoveryInfo) {
		// Set the Upload ID, if there is one.
		sgdbp.setUploadId(clientDeltaUniqueId);

		// If the recovery info shows the job was submitted earlier, a status is rebuilt from the
		// saved URL instead of submitting again.
		GeodatabaseStatusInfo geodatabaseStatusInfo = null;
		if (recoveryInfo != null && recoveryInfo.syncComplete()) {
			String url = recoveryInfo.getSyncStatusUrl();
			geodatabaseStatusInfo = new GeodatabaseStatusInfo(_serviceUrl, url);
		} else {
			com.esri.core.internal.tasks.geodatabase.SyncGeodatabaseTask syncGdbTask = new com.esri.core.internal.tasks.geodatabase.SyncGeodatabaseTask(
					sgdbp, _serviceUrl, _credentials,
					new TaskListener<String>() {
						@Override
						public void onError(Throwable error) {
							if (syncStatusCallback != null)
								syncStatusCallback.onError(error);
						}

						@Override
						public void onCompletion(short taskType, String result) {
						}
					});
			try {
				// Runs the sync request synchronously; the returned status URL is recorded in the
				// recovery info only after the caller has been notified.
				String statusUrl = (String) syncGdbTask.call();
				geodatabaseStatusInfo = new GeodatabaseStatusInfo(_serviceUrl,
						statusUrl);
				if (syncStatusCallback != null)
					syncStatusCallback.onCallback(geodatabaseStatusInfo);
				if (recoveryInfo != null) {
					recoveryInfo.setSyncComplete(statusUrl);
				}
			} catch (Exception e) {
				if (syncStatusCallback != null)
					syncStatusCallback.onError(e);
			}
		}
		return (geodatabaseStatusInfo);
	}

	private GeodatabaseStatusInfo submitGenerateGeodatabaseJobInternal(
			final GenerateGeodatabaseParameters ggdbp,
			final CallbackListener<GeodatabaseStatusInfo> statusUrlCallback) {
		// The listener's _errored flag stops onCompletion from reporting a status after an error.
		// The listener forwards only task type 1.
		GenerateGeodatabaseTask getGeodatabaseTask = new GenerateGeodatabaseTask(
				ggdbp, _serviceUrl, _credentials,
				new TaskListener<String>() {
					private boolean _errored;

					@Override
					public void onError(Throwable error) {
						_errored = true;
						error.printStackTrace();
						if (statusUrlCallback != null)
							statusUrlCallback.onError(error);
					}

					@Override
					public void onCompletion(short taskType, String result) {
						if (!_errored && taskType == 1) {
							if (statusUrlCallback != null) {
								statusUrlCallback
										.onCallback(new GeodatabaseStatusInfo(
												_serviceUrl, result));
							}
						}
					}
				});
		// The status is built from the call's return value even when the listener saw an error, so
		// callers detect failure through onError rather than through this return value.
		String url = (String) getGeodatabaseTask.call();
		GeodatabaseStatusInfo status = new GeodatabaseStatusInfo(_serviceUrl,
				url);
		return (status);
	}

	/**
	 * Waits for the sync job to finish, acknowledges the uploaded edits and
	 * applies the server delta to the geodatabase.
	 */
	private Map<Integer, GeodatabaseFeatureTableEditErrors> fetchAndSyncServerDelta(
			final SyncGeodatabaseParameters sgdbp,
			GeodatabaseStatusInfo statusInfo,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<Map<Integer, GeodatabaseFeatureTableEditErrors>> syncResponseCallback,
			Geodatabase gdb, SyncProcessRecoveryInfo recoveryInfo)
			throws IOException {
		Map<Integer, GeodatabaseFeatureTableEditErrors> layerServerGenInfos = null;
		// Kept so download progress reports can carry the job id of the status this method started
		// with.
		final GeodatabaseStatusInfo startStatusInfo = statusInfo;
		// Polls only when the status is not already terminal; on the path from
		// submitSyncJobAndApplyResults polling has usually finished already.
		if (!Status.COMPLETED.equals(statusInfo.getStatus())
				&& !Status.COMPLETED_WITH_ERRORS.equals(statusInfo.getStatus())
				&& !Status.FAILED.equals(statusInfo.getStatus())) {
			PollingHelper helper = new PollingHelper();
			if (statusCallback != null)
				helper.setCallbacks(statusCallback, syncResponseCallback);
			statusInfo = (GeodatabaseStatusInfo) helper.poll(1000, statusInfo.getUpdateUrl(),
					_credentials, Status.PENDING,
					new GeodatabaseStatusPollHelper());
			if (statusInfo.succeeded() == false
					&& syncResponseCallback != null) {
				syncResponseCallback.onError(statusInfo.getError()
						.getThrowable());
			}
		}

		SyncGeodatabaseParameters syncParameters = gdb
				.getSyncParameters();
		// Upload acknowledgement happens at most once per request: the recovery info records it,
		// so a resumed sync skips it. It runs only for COMPLETED or COMPLETED_WITH_ERRORS jobs
		// with an upload direction.
		if (recoveryInfo == null || !recoveryInfo.acknowledgedUpload()) {
			if (Status.COMPLETED.equals(statusInfo.getStatus())
					|| Status.COMPLETED_WITH_ERRORS.equals(statusInfo
							.getStatus())) {
				// Don't call acknowledge upload for download-only workflows.
				if (isNotDownloadOnly(sgdbp)
						&& Thread.currentThread().isInterrupted() == false) {
					try {
						if (gdb.hasLocalEdits()) {
							gdb.acknowledgeUpload(syncParameters);
							// Parameters are reread after acknowledging because the geodatabase's
							// sync parameters are replaced by that call.
							syncParameters = gdb.getSyncParameters();
						}
						if (recoveryInfo != null)
							recoveryInfo.setAcknowledgedUpdload();
					} catch (RuntimeException e) {
						if (syncResponseCallback != null) {
							syncResponseCallback.onError(e);
						}
					}
				}
			}
		}
		if (Thread.currentThread().isInterrupted() == false) {
			// A NO_EDITS response has no delta to download; the server generations are copied into
			// the local sync parameters instead. Per layer in a layer sync model, otherwise one
			// replica generation.
			if (statusInfo.getResponseType() == ResponseType.NO_EDITS) {
				try {
					if (syncParameters.getSyncModel() != SyncModel.GEODATABASE) {
						Map<Integer, Long> serverGenInfos = statusInfo
								.getLayerServerGens();
						List<LayerSyncInfo> syncLayerInfos = syncParameters
								.getSyncLayers();
						// For example, with layers 0 and 1 synced and server generations {0: 57},
						// only layer 0 gets server gen 57 and layer 1 keeps its value.
						for (LayerSyncInfo syncLayerInfo : syncLayerInfos) {
							Integer id = new Integer(
									syncLayerInfo.getLayerId());
							if (serverGenInfos.containsKey(id)) {
								Long value = serverGenInfos.get(id);
								syncLayerInfo
										.setServerGen(value.longValue());
							}
						}
					} else {
						syncParameters.setGeodatabaseServerGen(statusInfo
								.getReplicaServerGen());
					}
					gdb.setSyncParameters(syncParameters);
				} catch (IOException e) {
					if (syncResponseCallback != null)
						syncResponseCallback.onError(e);
				} catch (Exception e) {
					if (syncResponseCallback != null)
						syncResponseCallback.onError(e);
				}

				// Called with null even after a failure to save the parameters, so onError may be
				// followed by onCallback.
				if (syncResponseCallback != null)
					syncResponseCallback.onCallback(null);
			} else {
				JsonParser parser = null;
				File localCache = null;
				ServerFile result = null;
				try {
					result = new ServerFile(statusInfo.getResultUrl());
					result.setCredentials(_credentials);
					// keep the file where the original geodatabase is.
					String gdbPath = gdb.getPath();
					File gdbFile = new File(gdbPath);
					File destFolder = gdbFile.getParentFile();
					try {
						// createTempFile followed by delete and mkdir yields a uniquely named
						// folder beside the geodatabase; finally removes it, and File.delete
						// succeeds only if it is empty. The delta itself is downloaded into
						// destFolder.
						localCache = File.createTempFile("server_delta",
								"geodatabase", destFolder);
						localCache.delete();
						localCache.mkdir();
						if (statusCallback != null)
							result.setProgressListener(new ServerFile.ProgressListener() {
								@Override
								public void reportProgress(String name,
										long progress, long totalSize) {
									statusCallback
											.statusUpdated(new GeodatabaseStatusInfo(
													progress,
													totalSize,
													startStatusInfo != null ? startStatusInfo
															.getJobId() : null));
								}
							});
						File serverDelta = result.download(destFolder);
						// Applying the delta returns a JSON array of edit errors, which is grouped
						// by layer below.
						String json = gdb.syncServerDelta(serverDelta
								.getAbsolutePath());

						parser = GeometryJsonUtils.createParser(json);
						layerServerGenInfos = generateEditErrorsMap(parser);
						// The downloaded delta is deleted once applied; on an exception it is left
						// in place.
						if (serverDelta.exists()) {
							serverDelta.delete();
						}
						if (syncResponseCallback != null)
							syncResponseCallback.onCallback(layerServerGenInfos);
					} catch (IOException io) {
						io.printStackTrace();
						if (syncResponseCallback != null)
							syncResponseCallback.onError(io);
					} catch (Exception exception2) {
						exception2.printStackTrace();
						if (syncResponseCallback != null)
							syncResponseCallback.onError(exception2);
					} finally {
						if (parser != null)
							parser.close();
						if (localCache != null)
							localCache.delete();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (syncResponseCallback != null)
						syncResponseCallback.onError(e);
				}
			}
		}
		// Returns the edit-error map after a delta was applied, and null for NO_EDITS,
		// interruption or errors.
		return (layerServerGenInfos);
	}

	/**
	 * Reads the edit errors and groups them by layer id.
	 * 
	 * @throws JsonParseException
	 */
	private Map<Integer, GeodatabaseFeatureTableEditErrors> generateEditErrorsMap(
			JsonParser jp) throws IOException {
		// Reads tokens until the array closes and parses each object as one edit error. Feature
		// errors and attachment errors go into separate lists of the same per-layer entry. For
		// example, a feature error and an attachment error both on layer 2 give one entry, key 2,
		// with one error in each list.
		Map<Integer, GeodatabaseFeatureTableEditErrors> editErrorsMap = new HashMap<Integer, GeodatabaseFeatureTableEditErrors>();
		// Loop until the end of the edit errors array
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			// For each error object, get the error data.
			if (JsonToken.START_OBJECT == jp.getCurrentToken()) {
				GeodatabaseEditError editError = GeodatabaseEditError
						.fromJson(jp);
				if (editError != null) {
					int layerId = editError.getLayerId();
					GeodatabaseFeatureTableEditErrors editErrors = editErrorsMap
							.get(layerId);
					if (editErrors == null) {
						editErrors = new GeodatabaseFeatureTableEditErrors();
						editErrorsMap.put(layerId, editErrors);
					}
					if (editError.isAttachment()) {
						editErrors.addAttachmentError(editError);
					} else if (editError != null)
						editErrors.addFeatureError(editError);
				}
			}
		}
		return (editErrorsMap);
	}

	/**
	 * Creates the client delta of the local edits, if not done yet, and
	 * uploads it. Returns the upload id, or "Upload Failed".
	 */
	private String submitUploadForSyncJobInternal(
			final Geodatabase geodatabase,
			final SyncGeodatabaseParameters parameters,
			final CallbackListener<String> syncUploadJobId,
			SyncProcessRecoveryInfo syncProcessRecoveryInfo) {

		String clientDeltaName;
		String localPath;
		String itemId = null;
		String gdbPath = geodatabase.getPath();
		File gdbFile = new File(gdbPath);
		File destFolder = gdbFile.getParentFile();

		// The timestamp makes the file name distinct between runs; it is used only when no client
		// delta was recorded earlier.
		File clientDeltaFile = new File(destFolder, "client_delta_"
				+ System.currentTimeMillis() + ".geodatabase");
		if (!Thread.currentThread().isInterrupted()) {
			if (syncProcessRecoveryInfo != null
					&& syncProcessRecoveryInfo.createdClientDelta()) {
				// A delta created in an earlier attempt is reused through its saved path.
				localPath = syncProcessRecoveryInfo != null ? syncProcessRecoveryInfo
						.getClientDeltaPath() : clientDeltaFile
						.getAbsolutePath();
			} else {
				// Without local edits no delta file is created. Its path is still recorded, but
				// since the file does not exist no upload is built and null is returned, so the
				// sync goes ahead with no upload id.
				if (geodatabase.hasLocalEdits()) {
					try {
						// Sync parameters are saved on the geodatabase before the delta is created
						// from them.
						geodatabase.setSyncParameters(parameters);
						// Set the name of the client delta geodatabse to upload
						clientDeltaName = clientDeltaFile.getAbsolutePath();
						geodatabase.createClientDelta(clientDeltaName);
					} catch (RuntimeException e) {
						if (syncUploadJobId != null)
							syncUploadJobId.onError(e);
						return ("Upload Failed");
					} catch (IOException e) {
						if (syncUploadJobId != null)
							syncUploadJobId.onError(e);
						return ("Upload Failed");
					}
				}

				if (syncProcessRecoveryInfo != null) {
					syncProcessRecoveryInfo
							.setCreatedClientDelta(clientDeltaFile
									.getAbsolutePath());
				}

				localPath = clientDeltaFile.getAbsolutePath();
			}

			if (!Thread.currentThread().isInterrupted()) {
				UploadTask uploadTask = null;
				// An upload is prepared only when none is recorded as done and the delta file
				// exists.
				if ((syncProcessRecoveryInfo == null || !syncProcessRecoveryInfo
						.uploadClientDeltaDone()) && new File(localPath).exists()) {
					// Upload the local geodatabase
					UploadInput uploadInput = new UploadInput(new File(localPath),
							"application/octet-stream");

					uploadTask = new UploadTask(uploadInput, _serviceUrl,
							_credentials, new TaskListener<UploadResponse>() {
								private boolean _errored;

								@Override
								public void onError(Throwable error) {
									_errored = true;
									error.printStackTrace();
									if (syncUploadJobId != null) {
										syncUploadJobId.onError(error);
									}
								}

								@Override
								public void onCompletion(short taskType,
										UploadResponse result) {
									if (!_errored) {
										if (syncUploadJobId != null)
											syncUploadJobId.onCallback(result
													.getItemId());
									}
								}
							});
				}

				if (!Thread.currentThread().isInterrupted()) {
					if (syncProcessRecoveryInfo != null
							&& syncProcessRecoveryInfo.uploadClientDeltaDone()) {
						itemId = syncProcessRecoveryInfo.getUploadId();
					} else {
						if (uploadTask != null) {
							// Starts as the sentinel and changes only when the response reports
							// both success and commit; a recovered upload instead returns the
							// saved id.
							itemId = "Upload Failed";
							UploadResponse res = (UploadResponse) uploadTask.call();
							if (res != null && res.getSuccess()
									&& res.getCommitted())
								itemId = res.getItemId();
						}
						// Records the upload in the recovery info whenever an id was set, so a
						// resumed sync skips uploading.
						if (syncProcessRecoveryInfo != null && itemId != null)
							syncProcessRecoveryInfo
									.setUploadClientDeltaDone(itemId);
					}
				}
			}
		}
		// Returns null when interrupted or when nothing was uploaded.
		return (itemId);
	}

	/**
	 * Overwrites the named file in the directory. If the directory does not exist, the
	 * FileNotFoundException is printed and nothing is written.
	 */
	private void writeRecoveryFile(final File recoveryInfoFilesDir,
			String content, String filename) {
		PrintStream printStream = null;
		try {
			printStream = new PrintStream(new File(recoveryInfoFilesDir,
					filename));
			printStream.print(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (printStream != null)
				printStream.close();
		}
	}

	/**
	 * Returns true as soon as one synced layer, or the geodatabase-level direction in the
	 * GEODATABASE model, is not DOWNLOAD. For example, layers with directions DOWNLOAD and
	 * BIDIRECTIONAL give true. An empty layer list gives false.
	 */
	private boolean isNotDownloadOnly(SyncGeodatabaseParameters parameters) {
		boolean isNotDownloadOnly = true;
		if (parameters.getSyncModel() != SyncModel.GEODATABASE)
			for (LayerSyncInfo layerInfo : parameters.getSyncLayers()) {
				if (layerInfo.getSyncDirection() != SyncDirection.DOWNLOAD)
					return (isNotDownloadOnly);
			}
		else if (parameters.getSyncDirection() != SyncDirection.DOWNLOAD)
			return (isNotDownloadOnly);
		isNotDownloadOnly = false;
		return (isNotDownloadOnly);
	}
}
