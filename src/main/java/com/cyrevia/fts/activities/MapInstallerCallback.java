/*
 * Callbacks a map install task uses to send log lines and its final result.
 */
package com.cyrevia.fts.activities;

public interface MapInstallerCallback {

    void onInstallFinished(boolean success);
    void appendLogLine(int level, String line);

}
