/*
 * State of one listen: channel and caller from startListen, then the auth string and audio host
 * from the center's reply.
 */
package com.mivino.monitor.center.audiomgr;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;

public class ConnectInfo {
	String authString;

	String address; // 主机地址
	int port; // 主机端口号
	boolean udp; // 是否是UDP
	public AudioListener listener;

	CM_Constants.UI_MODULE_ID caller;
	CM_Channel channel;
}
