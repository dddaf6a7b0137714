/*
 * Adapts a task's TaskListener notifications to a CallbackListener, passing results and errors on
 * the calling thread or, when _onEDT is set, on a newly started thread.
 */
package com.esri.core.tasks.ags;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.map.CallbackListener;

/**
 * An generic {@link TaskListener} to handle different AGS tasks and call the callback given in the constructor.
 */
public class TaskCallbackListener<T> implements TaskListener<T> {

	CallbackListener<T> _callback;

	boolean _onEDT = false;

	public TaskCallbackListener(CallbackListener<T> callback) {
		this(callback, false);
	}

	private TaskCallbackListener(CallbackListener<T> callback, boolean onEDT) {
		// A null callback is rejected here because both notification methods call it without
		// checking.
		if (callback == null) {
			throw new RuntimeException("callback cannot be null.");
		}
		_callback = callback;
		_onEDT = onEDT;
	}

	@Override
	public void onCompletion(short methodID, final T results) {
		// The methodID is ignored, so every completion is passed on as a result.
		if (_onEDT) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					_callback.onCallback(results);
				}
			}).start();
		} else {
			_callback.onCallback(results);
		}
	}

	@Override
	public void onError(final Throwable t) {
		if (_onEDT) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					_callback.onError(t);
				}
			}).start();
		} else {
			_callback.onError(t);
		}
	}

}
