package app.transfer;

import android.os.AsyncTask;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.FileUtils;
import app.settings.Port;

import java.util.ArrayList;
import java.util.UUID;

/**
 * All state is static and shared by every caller in the process.
 */
public class TransferManager {

	/**
	 * Holds at most one request per transferId; addRequest skips duplicates.
	 */
	static ArrayList<ScheduledTransmission> requests = new ArrayList<>(5);

/** ID for the Active Request for single-destination calls */
static UUID activeRequestId = null;

static ArrayList<FileTransferTask> tasks = new ArrayList<>();

/**
 * Unknown codes throw. Code 9 is accepted and ignored, and codes 6 and 10 both replace the whole
 * request list.
 */
public static void dispatchPdu(FtsPdu pdu) throws Exception {

		switch(pdu.pduCode) {
			case 1:
				handleIncomingRequest(pdu);
				break;
			case 9:
				break;
			case 6:
				handleRequestList(pdu);
				break;
			case 10:
				handleRequestList(pdu);
				break;
			case 8:
				handleTransferState(pdu);
				break;
			case 11:
				ScheduledTransmission request = findRequest(pdu.sourceId);
				if (request != null) {
					request.priority = 2;
				} else {
					AppLog.error("FTS", "Received Ack for missing Request");
				}
				break;
			case 12:
				handleFileStatus(pdu);
				break;
			case 13:
				handleRequestStatus(pdu);
				break;
			default:
				throw new Exception("Invalid PDU Code in FTS Handler");
		}
	}

	/**
	 * A duplicate request is not re-added, but the activity is still notified.
	 */
	protected static void handleIncomingRequest(FtsPdu pdu) {

		addRequest(pdu.transferRequest);
		RiosSiteClient.notifyActivity(49, pdu);
		AppLog.info("FTS", "Added incoming transfer request.");
	}

	/**	Sends a Transfer State PDU for a transfer entry.
	 *
	 * @param entry The transfer-entry for which we are sending the update.<br>
	 */
	public static void sendTransferState(TransferEntry entry)
	{
		// Fields are reused: targetId carries the entry id, sourceId the file id, length the bytes
		// done and toAddress the file index.
		FtsPdu reply = new FtsPdu();
		reply.pduCode = 8;
		reply.targetId = entry.id;
		reply.transferMode = entry.status;
		reply.sourceId = entry.fileId;
		reply.length = entry.bytesDone;
		reply.toAddress = entry.fileIndex;
		sendPdu(reply);
	}


	/**	Adds a Transfer Request to the Controller.
	 *
	 * @param request The transfer request to add.<br>
	 */
	public static void addRequest(ScheduledTransmission request) {

		// linkFiles runs only on first add; a repeated transferId leaves the stored request
		// untouched.
		if(findRequest(request.transferId) == null) {
			request.linkFiles();
			requests.add(request);
		}
	}


	/** Sets the Listener for Transfer Updates. */
	public static void setListener(TransferListener listener, UUID requestId)
	{

		// Without an existing task the listener is dropped; resumeTask takes its own listener.
		FileTransferTask task = findTask(requestId);
		if(task != null) {
			task.listener = listener;
		}
	}


	/**	Sends a request-cancel PDU for a transfer request.
	 *
	 * @param requestId the ID of the request to cancel.
	 */
	public static void sendRequestCancel(UUID requestId) {
		FtsPdu pdu = new FtsPdu();
		pdu.pduCode = 14;
		pdu.sourceId = requestId;
		sendPdu(pdu);
	}

	/** Finds a transfer request by its transfer-id.
	 *
	 * @param  transferId UUID of the request to find
	 * @return The ScheduledTransmission which is returned by the search (or null)<br>
	 */
	public static ScheduledTransmission findRequest(UUID transferId) {

		int index = -1;
		for(int i=0; i < requests.size(); i++) {
			// Equality via compareTo; a null transferId argument throws.
			if(requests.get(i).transferId.compareTo(transferId) == 0) {
				index = i;
				break;
			}
		}

		if(index != -1)
			return requests.get(index);
		else
			return null;
	}


	/** Finds the index of a transfer request in the array list by it's request id.
	 *
	 * @param  requestId UUID of the request to find
	 * @return The index location of the ScheduledTransmission in the array (or -1 if not present)<br>
	 */
	public static int indexOfRequest(UUID requestId)
	{
		for(int i=0; i < requests.size(); i++) {
			if(requests.get(i).transferId.compareTo(requestId) == 0) {
				return i;
			}
		}
		return -1;
	}



	public static String getLocalUuidString()
	{
		return FileUtils.getFtsDir().toString();
	}


	public static int getLocalPort()
	{
		return Port.selectedPortId;
	}

	/**
	 * Returns the live list, not a copy; changes by callers affect the manager.
	 */
	public static ArrayList<ScheduledTransmission> getRequests() {
		return requests;
	}


	/** Finds a transport task by it's associated transfer-id.
	 *
	 * @param  requestId - id of the requesting transfer to get the transport
	 * @return The FileTransferTask which is associated with the transfer-request
	 */
	public static FileTransferTask findTask(UUID requestId) {
		// Tasks without a job id are skipped; the first match wins.
		for(int i=0; i < tasks.size(); i++) {
			FileTransferTask ti = tasks.get(i);
			UUID x = ti.getJobId();
			if (x!=null) {
				if (x.compareTo(requestId) == 0) {
					return ti;
				}
			}
		}

		return null;
	}

	/** Builds a Status description for a Transfer Request
	 *
	 * @param requestId the ID of the transfer-request which we are describing
	 * @return a CharSequence which describes the status
	 * */
	public static CharSequence describeStatus(UUID requestId) {

		ScheduledTransmission request = findRequest(requestId);
		// The unknown-request text has five dashes; the fall-through text below has six.
		if(request == null) return "-----";

		FileTransferTask task = findTask(requestId);
		if(task == null) return "Idle.";
		else if(task.getStatus() == AsyncTask.Status.RUNNING) {
			// A cancelled task can still be running until its work stops.
			if (task.isCancelled()) return "Stopping ...";
			else return "In-Progress...";
		}
		else if(task.getStatus() == AsyncTask.Status.FINISHED) return "Stopped.";
		else if(task.getStatus() == AsyncTask.Status.PENDING) return "Pending";

		return "------";
	}

	/** Handle a FILESTATUS PDU by updating the state of the relevant
	 *  transfer elements (Files, destinations).
	 * @param pdu The FTS PDU to handle
	 */
	protected static void handleFileStatus(FtsPdu pdu) {

		ScheduledTransmission request;

		int newStatus = pdu.resultCode; // new file status

		// sourceId identifies the request and transferId the file within it.
		request = findRequest(pdu.sourceId);
		if(request == null) {
			AppLog.warn("FTS","Missing Request for File Update!");
			return;
		}

		FileElement file = request.findFileById(pdu.transferId);
		if(file == null) {
			AppLog.error("FTS", "OnFileStatusUpdate(): File ID Could not be located");
			return;
		}

		int oldStatus = file.fileStatus;

		if(oldStatus != newStatus) {
			AppLog.info("FTS", String.format("File: %s Status Change: %s ---> %s ", file.fileName, ToneData.describeFileStatus(oldStatus), ToneData.describeFileStatus(newStatus)));
			file.fileStatus = newStatus;
		}
		else {
			AppLog.info("FTS", String.format("File: %s Status Unchanged: %s ", file.fileName, ToneData.describeFileStatus(oldStatus)));
		}

		// On ready status the timestamp takes the file-size, otherwise it is reset to zero.
		if(file.fileStatus == 2) {
			file.timestamp = file.fileSize;
		}
		else {
			file.timestamp = 0;
		}

		// The entry loop runs even when the status did not change. On READY, rejected (4) and
		// delivered (6) entries are left as they are, and only 1 or 5 move to 2. Status 3 puts the
		// entry back to 1.
		for(TransferEntry tentry : request.transfers) {
			if(tentry.destId.equals(file.fileId)) {
				if(newStatus == 2) {

					if(tentry.status == 4) {
						AppLog.debug("FTS", " File had been rejected, ignoring READY state");
						continue;
					}
					else if(tentry.status == 6) {
						AppLog.debug("FTS", " File already delivered, ignoring READY state");
						continue;
					}
					else if(tentry.status == 1 || tentry.status == 5) {
						tentry.status = 2;
					}
				}

				else if(newStatus == 3) {
					tentry.status = 1; // will be resumed.
					file.timestamp = 0;
				}
			}
		}

		RiosSiteClient.notifyActivity(47, pdu);
	}

	/** FTS Incoming Request List Handler - reads the list from the PDU
	 *  and adds the requests to the array-list.
	 *
	 * @param pdu FTS Request-list PDU
	 */	protected static void handleRequestList(FtsPdu pdu) {

		try {

			// Cleared before the null check, so a PDU without a list empties the requests and
			// sends no notification.
			requests.clear();

			if(pdu.transferRequests == null) return;

			for (int i = 0; i < pdu.transferRequests.size(); i++) {
				addRequest(pdu.transferRequests.get(i));
			}

			RiosSiteClient.notifyActivity(46, pdu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void handleRequestStatus(FtsPdu pdu) {

		ScheduledTransmission request;

		// sourceId must be non-null; it is formatted before the lookup.
		AppLog.info("FTS", String.format("Request: %s Changed State to : %s ", pdu.sourceId.toString(), ToneData.describeRequestState(pdu.resultDetail)));

		request = findRequest(pdu.sourceId);
		if(request != null) {

			// Priority takes any resultDetail value; only 1, 2 and 4 have further effects.
			request.priority = pdu.resultDetail;

			if(pdu.resultDetail == 1) {
				if(request.isSingleDestination()) {
					if(activeRequestId != null) {
						if (request.transferId.compareTo(activeRequestId) == 0)
							activeRequestId = null; // clear the active id.
					}
				}
			}

			else if(pdu.resultDetail == 2) {

				if(request.isSingleDestination()) {
					if(activeRequestId != null) {
						if (request.transferId.compareTo(activeRequestId) == 0)
							activeRequestId = null; // clear the active id.
					}

					RiosSiteClient.notifyActivity(49, pdu);
				}

				else { // not single destination ....
					RiosSiteClient.notifyActivity(49, pdu);

					RiosSiteClient.notifyService(49, pdu);
        }

			}

			//
			// Exit; the request is removed
			//
			else if(pdu.resultDetail == 4) {
				// After removal the request id no longer resolves, so later PDUs for it are logged
				// as unknown.
				requests.remove(request);
				RiosSiteClient.notifyActivity(46, pdu);
				RiosSiteClient.notifyService(46, pdu);
			}

		}
		else {
			AppLog.warn("FTS","received a request-status update for unknown request.");
		}
	}

	/**
	 * Applies a Transfer State PDU to the matching transfer entry
	 * of a single-destination request.
	 *
	 * @param pdu the FTS PDU to handle.<br>
	 */
	protected static void handleTransferState(FtsPdu pdu) {

		ScheduledTransmission request;
		TransferEntry xferEntry;
		
		request = findRequest(pdu.sourceId);
		if(request == null) {
			AppLog.debug("FTS","TransState update cannot find Trans-Request ");
			return;
		}
			
		// Only single-destination requests take transfer-state updates; others are ignored.
		if(!request.isSingleDestination()) return;
		
		xferEntry = request.findTransferById(pdu.targetId);
		if(xferEntry != null) {
			AppLog.info("FTS", String.format(">> Transfer Update. %s  - %s ", xferEntry.getFileName(), xferEntry.id.toString()));
			AppLog.info("FTS", String.format(">> State: %s ---> %s ", ToneData.describeTransferState(xferEntry.status), ToneData.describeTransferState(pdu.transferMode)));
			xferEntry.status = pdu.transferMode;
			// length carries the running total of bytes done, as sendTransferState fills it.
			xferEntry.bytesDone = pdu.length;
			xferEntry.kind = pdu.kind;
		}
		
		
		
	}

	/** Gets or creates an active Transfer Request Object */
	public static ScheduledTransmission getOrCreateActiveRequest(int destAddr) {

		// An existing active request is reused, and destAddr is then ignored. A new request is
		// made only if there is no active id or it is gone from the list.
		ScheduledTransmission request = (activeRequestId != null) ? findRequest(activeRequestId) : null;

		if(activeRequestId == null || request == null) {
			request = new ScheduledTransmission(134);
			request.destination = destAddr;
			request.priority = 0;
			addRequest(request);
			activeRequestId = request.transferId;
		}
		return request;
	}

	/**
	 * Only the code and the local port are filled in.
	 */
	public static void sendRequest(int pduCode) {

		FtsPdu pdu = new FtsPdu();
		pdu.pduCode = pduCode;
		pdu.fromAddress = getLocalPort();
		sendPdu(pdu);

	}

	/**
	 * Without a logon site client the PDU is dropped without error.
	 */
	public static void sendPdu(FtsPdu pdu) {
		RiosSiteClient client =  RiosSiteClient.getLogonSite();
		if(client != null)
			client.sendFts(pdu);
	}


	/** Resumes the transfer-request identified by transferId.
	 *
	 * @param listener : listener for the transfer task
	 * @param transferId : the transfer-request to resume (execute)
	 * @return The FileTransferTask which is associated with the transfer-request
	 */
	public static FileTransferTask resumeTask(TransferListener listener, UUID transferId) {

		ScheduledTransmission request = findRequest(transferId);

		FileTransferTask task = findTask(transferId);
		if(task == null) {
			task = new FileTransferTask(listener, request);
			tasks.add(task);
			task.execute(request);
		}
		else if(task.getStatus() == AsyncTask.Status.PENDING) {
			AppLog.warn("FTS-Tansport", "ResumeTask(): resuming ...");
			task.execute(request);
		}
		else if(task.getStatus() == AsyncTask.Status.RUNNING) {
			AppLog.warn("FTS-Tansport", "ResumeTask(): Task already running");
		}
		else if(task.getStatus() == AsyncTask.Status.FINISHED) {
			AppLog.warn("FTS-Transport","ResumeTask(): Task finished, relaunching ...");
			tasks.remove(task);
			task = new FileTransferTask(listener, request);
			tasks.add(task);
			task.execute(request);
		}

		return task;
	}


	/** Pause transfer request identified by requestId.<br>
	 * <br>A running task is cancelled, a finished task is removed.
	 @param requestId : the transfer-request to pause
	 */
	public static void pauseTask(UUID requestId) {

		// A cancelled task stays listed until it finishes and is paused or resumed again. Pending
		// tasks are left alone.
		AsyncTask taskToRemove = findTask(requestId);
		if (taskToRemove != null) {
			if(taskToRemove.getStatus() == AsyncTask.Status.RUNNING) {
				AppLog.warn("FTS-Tansport", "PauseTask(): Cancelling Task ...");
				taskToRemove.cancel(true);
			}
			else if(taskToRemove.getStatus() == AsyncTask.Status.FINISHED) {
				tasks.remove(taskToRemove);
			}
		}
	}
}
