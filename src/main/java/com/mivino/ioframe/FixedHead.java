/*
 * Field-only holder with package access; callers read and write fields directly.
 */
package com.mivino.ioframe;

/**
 * RUDP包的固定头，由SessionBase.readFixedHead填写
 */
class FixedHead {
	int kind;
	boolean flag;
	int code;
	int count;
	boolean compact;
	int idHigh, idLow;
	byte[] idBytes;
	long sequence;
	int stamp;
	int length;
}
