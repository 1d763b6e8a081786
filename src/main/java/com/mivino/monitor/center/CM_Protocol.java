/*
 * Header of a CM message: a sub-protocol number, a calling module and two extra values, each moved
 * through SerialBuffer's unsigned read and write calls. serializeFrom and serializeTo walk the
 * same field order, and the peer must share that order. CenterClient reads this header from the
 * start of a 0x1000 payload and branches on getSubProtocol. The nested enums name the heartbeat
 * and version-detect message kinds.
 */
package com.mivino.monitor.center;

import com.mivino.lang.Marshallable;
import com.mivino.lang.SerialBuffer;

public final class CM_Protocol implements Marshallable
{
	public static enum CM_HeartbeatProtocol
	{
		CM_PDU_DVS_HEART_BEAT_REQUEST,  //!<  心跳请求 dvs->center
        CM_PDU_DVS_HEART_BEAT_RESPONSE, //!<  心跳回应 center->dvs
	}
	
	public static enum CM_VersionDetectProtocol{
		CM_PDU_VERSION_DETECT_REQUEST, //!< 新版本探测请求
		CM_PDU_VERSION_DETECT_RESPONSE, //!< 新版本探测响应
	}
	
	
	private int subProtocol;
	private long callModule;
	private long extraOne;
	private long extraTwo;
	
	public CM_Protocol()
	{
		this.subProtocol=0;
        this.callModule=0;
        this.extraOne=0;
        this.extraTwo=0;
	}
	
	public CM_Protocol(int subProtocal, long callModule)
	{
		this.subProtocol=subProtocal;
        this.callModule=callModule;
        this.extraOne=0;
        this.extraTwo=0;
	}
	
	@Override
	public void serializeFrom(SerialBuffer is) {
		this.subProtocol = is.readUnsignedShort();
		this.callModule = is.readUnsignedInt();
		this.extraOne = is.readUnsignedInt();
		this.extraTwo = is.readUnsignedInt();
	}
	
	@Override
	public void serializeTo(SerialBuffer os) {
        os.writeUnsignedShort(subProtocol);
        os.writeUnsignedInt(this.callModule);
        os.writeUnsignedInt(this.extraOne);
        os.writeUnsignedInt(this.extraTwo);
	}
	
	public int getSubProtocol()
	    {
			return this.subProtocol;
		}

    public long getCallModule()
    {
			return this.callModule;
	}
}
