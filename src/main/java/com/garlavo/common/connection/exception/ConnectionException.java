/*
 * A checked exception with the usual three constructors, so callers must catch or declare it; the
 * cause forms keep the underlying failure in the chain.
 */
package com.garlavo.common.connection.exception;

/**
 * Thrown by HttpDataService and its callers when a request cannot be made or its data cannot be read.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
