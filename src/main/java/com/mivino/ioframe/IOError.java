/*
 * Three bare outcome constants; the enum carries no data or behaviour.
 */
package com.mivino.ioframe;

/**
 * IO事件的结果
 */
public enum IOError {
	SUCCESS,
	FAIL,
	TIMEOUT
}
