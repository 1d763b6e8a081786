/*
 * Unchecked exception that Assert throws when a checked condition fails.
 */
package com.mivino.util;

public class SGAssertException extends RuntimeException {
    private static final long serialVersionUID = 1L;
	public SGAssertException(String message) {
        super(message);
    }
	
    public SGAssertException() {
        super();
    }
}
