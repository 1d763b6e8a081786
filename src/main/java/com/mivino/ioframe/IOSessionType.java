/*
 * With six constants, every ordinal fits the 8-bit field named above.
 */
package com.mivino.ioframe;

/**
 * 会话类型；序号写入会话ID的16-23位，必须小于256
 */
public enum IOSessionType {
	IST_TCP,
	IST_UDP,
	IST_ACCEPT_TCP,
	IST_RUDP,
	IST_ACCEPT_RUDP,
	IST_UNKNOW
}
