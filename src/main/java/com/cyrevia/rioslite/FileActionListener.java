/*
 * Callback for a saved file, flagged as sent or not, and for a snapshot send task.
 */
package com.cyrevia.rioslite;

import java.io.File;

import com.cyrevia.rioslite.activities.SnapshotSendTask;

public interface FileActionListener {
    public abstract void saveFile(File file, boolean sent);
    public abstract void onSnapshotSendTask(SnapshotSendTask task);
}
