/*
 * Finds the temp directory by creating an empty temp file, taking its parent directory, then
 * deleting the file.
 */
package com.esri.core.internal.util;

import java.io.File;
import java.io.IOException;

public class TempDirUtil {
	public static File getTempDir() throws IOException {
		File tempDir = null;
		File file = File.createTempFile("dummy", null);
		if(file != null) {
			tempDir = file.getParentFile();
			file.delete();
		}
		return tempDir;
	}
}
