/*
 * Field-only holder with package access; callers set and read fields directly.
 */
package com.mivino.ioframe;

/**
 * RudpSession使用的固定头，字段名按包内含义
 */
class PacketHead {
	int totalLength;
	int pkgCount;
	long pkgId;
	int cmd;
	int mask;
	int dataLength;
	boolean hasConnId;
	int connId;
	byte[] key;
}
