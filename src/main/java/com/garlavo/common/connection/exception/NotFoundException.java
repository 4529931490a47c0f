/*
 * Neither a subclass nor a superclass of ConnectionException, so a caller can handle missing data
 * in a catch of its own, apart from a failed connection.
 */
package com.garlavo.common.connection.exception;

/**
 * Thrown by HttpDataService and its callers when a request finds no data: HTTP 404 or an empty body.
 */
public class NotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(Throwable cause) {
        super(cause);
    }

    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
