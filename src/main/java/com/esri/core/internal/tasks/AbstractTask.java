package com.esri.core.internal.tasks;

import com.esri.core.portal.PortalException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base parent class of tasks. A task models a single, possibly long-running,
 * service call and reports its outcome to a TaskListener.
 * <br>
 * Tasks have an internal state that is one of the following: 
 * <li>OK (1) - initial state and successful completion</li>
 * <li>ERROR (-1) - where some error callback was called</li>
 * <li>CANCELLED (0) - where the execution was interrupted</li>

 * @param <V> The success callback param type.
 * 
 */

public abstract class AbstractTask<V> implements Serializable, Callable<V> {

	/** serial version UID */
	private static final long serialVersionUID = 1L;

	/** focussed service action description */
	protected ActionInput actionInput;

	/** state */
	short state = TaskListener.ON_OK;

	/** Our completion listener */
	TaskListener<V> listener;

	/**
	 * onCompletion is always called, after onError on failure, with the state and a result that
	 * stays null unless execute returned.
	 */
	@Override
	public final V call() {

		V result = null;

        try {
			result = this.execute();
		} catch (InterruptedIOException e) {
			// An interrupted I/O call counts as cancellation, not error, so onError is not called.
			this.state = TaskListener.ON_CANCEL;
		} catch (Throwable exception) {
			// execute() may also throw these checked exceptions undeclared
			if (exception instanceof ExecutionException
					|| exception instanceof InterruptedException
					|| Thread.currentThread().isInterrupted()) {
				this.state = TaskListener.ON_CANCEL;
			} else {
				this.state = TaskListener.ON_ERROR;
				listener.onError(exception);
			}

		} finally {
			listener.onCompletion(this.state, result);
		}
		return result;
	} // call()

	// Specialize task execution in subclasses
	public abstract V execute() throws PortalException, IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException, URISyntaxException,
			NoSuchAlgorithmException, ParserConfigurationException,
			SAXException, Exception;

	protected AbstractTask(ActionInput descriptor, TaskListener<V> listener) {
		// A null listener is replaced by one that only prints errors, so call() needs no null
		// check.
		this.listener = (listener == null) ? new TaskListener<V>() {

			public void onCompletion(short callResult,
					V completionResultCallback) {

			}

			public void onError(Throwable throwable) {
				throwable.printStackTrace();
			}

		}
				: listener;
		this.actionInput = descriptor;
	}

	public ActionInput getActionInput() {
		return actionInput;
	}

	public TaskListener<V> getListener() {
		return listener;
	}

	public void setActionInput(ActionInput actionInput) {
		this.actionInput = actionInput;
	}

	/**
	 * Must not be null: call() uses the listener without a check, and this setter applies no
	 * default.
	 */
	public void setListener(TaskListener<V> listener) {
		this.listener = listener;
	}

}
