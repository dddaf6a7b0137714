/*
 * A checked exception whose retryable flag tells readOnce() whether a reset may follow.
 */
package app.garteren;

class ConnectionException extends Exception {
	private boolean retryable;
	ConnectionException(String message, boolean retry) {
		super(message);
		retryable = retry;
	}

	public boolean isRetryable() {
		return retryable;
	}
}
