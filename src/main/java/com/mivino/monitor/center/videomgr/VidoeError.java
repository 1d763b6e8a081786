package com.mivino.monitor.center.videomgr;

/**
 * 视频模块
 */
public enum VidoeError
{
	SUCCESS, // 成功
	RECONNECT_ERROR, //重连失败
	HEARTBIT_UNRECV, //心跳超时
	CONNECT_ERROR;
}
