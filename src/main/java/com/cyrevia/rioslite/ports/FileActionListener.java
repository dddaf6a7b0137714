/*
 * Callbacks a file list uses to report taps and long-presses on transmission items.
 */
package com.cyrevia.rioslite.ports;

import app.stp.pdu.TransmissionItem;

public interface FileActionListener {
	 public void onFileClicked(TransmissionItem item);
	 public boolean onFileLongClicked(TransmissionItem item);
}
