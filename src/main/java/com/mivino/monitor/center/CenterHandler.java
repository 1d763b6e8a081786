/*
 * Contract for handling one received CM message slice and returning a result.
 */
package com.mivino.monitor.center;

import com.mivino.ioframe.IOSession;
import com.mivino.net.SGNetResult;

public interface CenterHandler
{
	//处理CM协议
	SGNetResult handle(IOSession session, int protocol, byte[] payload, int offset, int len);
}
