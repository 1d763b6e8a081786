/*
 * Decides encoder support from Build.CPU_ABI alone; a null ABI counts as unsupported.
 */
package com.mivino.monitor.util;

import android.os.Build;

/**
 * 设备能力判断
 */
public class DeviceUtil {

	/**
	 * 默认编码库(AVCEncoder)需要ARMv7及以上的CPU，其它CPU用AVCEncoder2
	 */
	public static boolean isDefaultEncoderSupported() {
		String abi = Build.CPU_ABI;
		return abi != null && (abi.startsWith("armeabi-v7a") || abi.startsWith("arm64"));
	}
}
