package com.mivino.net;

/**
 * 协议处理结果
 */
public enum SGNetResult {
	HR_SUCCESS,
	HR_UNKNOW,
	HR_ERROR
}
