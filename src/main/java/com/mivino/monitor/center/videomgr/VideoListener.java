/*
 * Callbacks that VideoService makes for one channel key: connect results from notifyConnectResult,
 * frames from notifyVideoData, errors from notifyChannelError, and a disconnect response issued by
 * isLastListener.
 */
package com.mivino.monitor.center.videomgr;

import com.mivino.ioframe.IOSession;
import com.mivino.monitor.center.outlet.CM_Constants.UI_MODULE_ID;
import com.mivino.monitor.util.CM_Channel;

public interface VideoListener {
	public void onChannelError(long channelKey, VidoeError errorCode);
	public void onNotifyVideoData(long channelKey, VideoData vData);
	public void onChannelConnectResponse(int result, long channelKey, CM_Channel channel, UI_MODULE_ID callModule, IOSession ioSession);
	public void onChannelDisconnetResponse(int result, long channelKey, UI_MODULE_ID callModule);
}
