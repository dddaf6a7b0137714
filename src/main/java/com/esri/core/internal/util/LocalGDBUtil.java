/*
 * Checks whether a file starts with the 16-byte SQLite header. Also declares native query entry
 * points, each taking a task context handle, a result type and a JSON query string.
 */
package com.esri.core.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LocalGDBUtil {

	  // Header bytes at the start of an SQLite database file.
	  private static final int[] SQLITE_HEADER = new int[]{
	    'S','Q','L','i',
	    't','e',' ','f',
	    'o','r','m','a',
	    't',' ','3',0x00};

	  public static boolean hasSqliteHeader(File file) throws IOException {
	    if (file == null || !file.exists())
	      return false;
	    // Bytes are read one at a time, stopping at the first mismatch. A file shorter than 16
	    // bytes fails, because read() returns -1, which matches no header value. The finally block
	    // closes the stream on every path, including the early return.
	    int i = 0;
	    FileInputStream fileInputStream = new FileInputStream(file);
	    try {
	      while(i < SQLITE_HEADER.length) {
	        if(fileInputStream.read() != SQLITE_HEADER[i])
	          return false;
	        i++;
	      }
	    }finally{
	      fileInputStream.close();
	    }

	    return true;
	  }

	  public static native String nativeQueryAggregate(long taskContext, int resultType, String queryJson);

	  public static native String nativeQueryAggregateTableIdx(long taskContext, int resultType, String queryJson);

	  public static native long[] nativeQueryIds(long taskContext, int resultType, String queryJson);

	  public static native long[] nativeQueryIdsTableIdx(long taskContext, int resultType, String queryJson);

	  public static native String nativeRelatedQueryIds(long taskContext, int resultType, String queryJson);
}
