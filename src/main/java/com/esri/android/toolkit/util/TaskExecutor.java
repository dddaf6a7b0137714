/*
 * Holds one static fixed-size thread pool, created at class initialization and shared by every
 * caller.
 */
package com.esri.android.toolkit.util;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor implements Serializable{
	
	private static final long serialVersionUID = 1L;

	static short POOL_SIZE = 5;
	/**
	 * At most five tasks run at once, and further submitted tasks wait in a queue for a free
	 * thread.
	 */
	public static ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);
}
