/*
 * Runtime exception whose message is either given directly or built by joining, one per line, the
 * messages that each non-null solve condition reports for the route parameters.
 */
package com.esri.core.tasks.na;

class NetworkAnalystException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String mMessage;

	public NetworkAnalystException(SolveCondition[] conditions,
			RouteParameters routeParameters) {
		StringBuilder builder = new StringBuilder();

		for (SolveCondition cond : conditions) {
			if (cond == null)
				continue;
			String[] msgs = cond.getMessagesForCondition(routeParameters);
			if (msgs != null) {
				for (String msg : msgs) {
					builder.append(msg + "\n");
				}
			}
		}
		mMessage = builder.toString();
	}

	/**
	 * Returns the stored text, since neither constructor passes a message to the superclass.
	 */
	@Override
	public String getMessage() {
		return mMessage;
	}

	public NetworkAnalystException(String msg) {
		mMessage = msg;
	}
}
