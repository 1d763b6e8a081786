/*
 * Holds the CompressType enum, which names the GSM and ADPCM audio codecs.
 */
package com.mivino.monitor.center.audiomgr;

public class CMAudioConstants {
	public static enum CompressType {
		GSM, // GSM03.10协议输入数据
		ADPCM// adpcm协议数据压缩
	}

	
}
