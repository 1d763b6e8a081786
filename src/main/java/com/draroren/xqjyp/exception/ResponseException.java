package com.draroren.xqjyp.exception;

/**
 * A failed load or request, carrying the cause's message for a toast.
 */
public class ResponseException extends Exception {

	public ResponseException(Exception cause) {
		// Some exceptions have no message; toString then still gives the class name.
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
