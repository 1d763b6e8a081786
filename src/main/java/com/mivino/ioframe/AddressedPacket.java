/*
 * Holds a payload with its socket address, kind and endpoint sessions.
 */
package com.mivino.ioframe;

import java.net.InetSocketAddress;

/**
 * 带地址的数据包
 */
class AddressedPacket {
	InetSocketAddress address;
	int kind;
	IOSession from;
	IOSession to;
	byte[] payload = null;
}
