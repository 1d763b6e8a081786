/*
 * Plain mutable record of per-session connection state, with package-private fields and no
 * behavior.
 */
package com.mivino.ioframe;

class SessionState {
	int sessionId;
	boolean connected;
	int state;
	int flags;
	boolean closing;
	int lastSendTime, lastRecvTime;
	byte[] buffer;
	long timestamp;
	int readOffset;
	int writeOffset;
};
