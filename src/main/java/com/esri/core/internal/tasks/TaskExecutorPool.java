package com.esri.core.internal.tasks;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <p>
 * Holds two fixed-size thread pools and provides an API for shutting both
 * down, discarding any tasks submitted afterwards.
 * </p>
 * 
 * 
 */
public class TaskExecutorPool implements Serializable {

	/** The default number of concurrent tasks */
	static short poolSize = 5;

	private static final long serialVersionUID = 1L;

	/**
	 * Thread pools - having 2 pools allows for re-entrancy and
	 * parent/child tasks.
	 */
	public final ThreadPoolExecutor primaryPool;
	public final ThreadPoolExecutor secondaryPool;

	public TaskExecutorPool() {
		super();
		// The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
		primaryPool = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(poolSize);
		secondaryPool = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(poolSize);
	}

	public synchronized void shutdownPools() {
		try {
			// With DiscardPolicy set before shutdown, later submissions are dropped silently
			// instead of throwing RejectedExecutionException.
			primaryPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
			primaryPool.shutdownNow();
		} finally
		{
			// Runs in finally so the secondary pool is shut down even if the primary shutdown
			// throws.
			secondaryPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
			secondaryPool.shutdownNow();
		}
	}

}
