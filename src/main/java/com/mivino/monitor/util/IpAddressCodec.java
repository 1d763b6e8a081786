/*
 * Packs an IPv4 byte array into an unsigned 32-bit value held in a long.
 */
package com.mivino.monitor.util;

/**
 * IPv4地址与u32的转换：第一个字节在最低位，按小端写出后与网络字节序相同
 */
public class IpAddressCodec {

	public static long encode(byte[] address) {
		long value = 0;
		for (int i = Math.min(address.length, 4) - 1; i >= 0; i--) {
			value = (value << 8) | (address[i] & 0xFF);
		}
		return value;
	}
}
