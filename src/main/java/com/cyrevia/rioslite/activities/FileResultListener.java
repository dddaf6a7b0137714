/*
 * Callbacks reporting a chosen File, or a selected file name with a flag saying whether it is to
 * be deleted.
 */
package com.cyrevia.rioslite.activities;

import java.io.File;

public interface FileResultListener {

    void onFileChosen(File result);

    void onFileSelected(String fileName, boolean isDelete);
}
