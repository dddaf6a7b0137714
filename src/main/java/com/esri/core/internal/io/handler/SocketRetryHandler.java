package com.esri.core.internal.io.handler;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * a handler to retry when a socket problem occurs
 */
class SocketRetryHandler extends DefaultHttpRequestRetryHandler {

    /**
     * Retries whenever the default handler would, and additionally on a
     * {@link SocketException} while the execution count is within the retry count.
     */
    @Override
    public boolean retryRequest(final IOException exception, final int executionCount,
            final HttpContext context) {
        // executionCount starts at 1, so with a retry count of 3 a SocketException is retried
        // after attempts 1 to 3 and given up after attempt 4.
        return (super.retryRequest(exception, executionCount, context) || (exception instanceof SocketException
                && executionCount < (getRetryCount() + 1)));
    }
}
