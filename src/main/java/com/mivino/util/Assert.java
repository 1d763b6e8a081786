/*
 * Throws the unchecked SGAssertException when an expected condition does not hold, stopping the
 * caller at once.
 */
package com.mivino.util;

public class Assert {

	public static final void assertTrue(boolean exp) {
		if (!exp) {
			fail("Assertion failed");
		}
	}

	public static final void assertFalse(boolean exp) {
		if (exp) {
			fail("Assertion failed");
		}
	}
	
	private static void fail(String msg) {
            throw new SGAssertException(msg);
	}

}
