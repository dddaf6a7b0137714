package app.transfer;

import java.util.Locale;

/**
 * Names of the file-transfer status values for the log: a file's status (FileElement.fileStatus),
 * a request's state (the result detail of a request-status PDU, kept as the request's priority)
 * and a transfer's state (TransferEntry.status).
 */
public class ToneData {

	public static String describeFileStatus(int status) {
		switch (status) {
			case 0: return "None";
			case 1: return "Pending";
			case 2: return "Ready";
			case 3: return "Interrupted";
			default: return String.format(Locale.US, "Unknown(%d)", status);
		}
	}

	public static String describeRequestState(int state) {
		switch (state) {
			case 0: return "New";
			case 1: return "Accepted";
			case 2: return "Files Ready";
			case 3: return "Waiting";
			case 4: return "Closed";
			default: return String.format(Locale.US, "Unknown(%d)", state);
		}
	}

	public static String describeTransferState(int state) {
		switch (state) {
			case 1: return "Idle";
			case 2: return "Ready";
			case 3: return "Transferring";
			case 4: return "Rejected";
			case 5: return "Incomplete";
			case 6: return "Delivered";
			default: return String.format(Locale.US, "Unknown(%d)", state);
		}
	}
}
