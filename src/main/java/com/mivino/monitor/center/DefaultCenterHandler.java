/*
 * CenterHandler that returns null for every message; CenterClient extends it and overrides handle.
 */
package com.mivino.monitor.center;

import com.mivino.ioframe.IOSession;
import com.mivino.net.SGNetResult;

public class DefaultCenterHandler implements CenterHandler
{
	@Override
	public SGNetResult handle(IOSession session, int protocol, byte[] payload, int offset, int len){
		return null;
	}
}
