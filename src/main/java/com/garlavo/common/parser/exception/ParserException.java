/*
 * A checked exception; DOMParser throws it for null input and wraps every parsing failure in it as
 * the cause, so callers handle one type.
 */
package com.garlavo.common.parser.exception;

/**
 * Thrown when data fetched for a bean cannot be parsed.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
