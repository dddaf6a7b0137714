package com.esri.core.internal.tasks;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared/static ExecutorService objects that tasks can use.
 * 
 */
public class SharedExecutors implements Serializable {

	/** The default number of concurrent tasks */
	static short poolSize = 5;

	/**
	 * Null until getExecutor first runs.
	 */
	private static ExecutorService lazyExecutor;

	private static final long serialVersionUID = 1L;

	/**
	 * a Shared ExecutorService that can be used by tasks to execute in parallel
	 */
	public static ExecutorService fixedExecutor = Executors.newFixedThreadPool(5);

	/**
	 * an Executor with a the configured size
	 */
	public static ExecutorService sizedExecutor = Executors.newFixedThreadPool(poolSize);

	/** a shared executor where tasks can be serially executed */
	public static ExecutorService singleExecutor = Executors
			.newSingleThreadExecutor();
	
	/**
	 * Created on the first call with the poolSize of that moment; later changes to poolSize do not
	 * resize it.
	 */
	public static synchronized ExecutorService getExecutor() {
		if (lazyExecutor == null)
		lazyExecutor = Executors.newFixedThreadPool(poolSize);
		return lazyExecutor;
	}
	
}
