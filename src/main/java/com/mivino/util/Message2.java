/*
 * Plain holder for one queued message: a code in what, an object and a long argument.
 */
package com.mivino.util;

public final class Message2 {
    public int what = 0;
	public Object obj = null;
	public long arg = 0;
}
