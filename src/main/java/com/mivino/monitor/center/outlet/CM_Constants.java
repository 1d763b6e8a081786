/*
 * Holds shared constants: a version string, timer event and UI module identifiers, and a device
 * status enum that maps integer codes to statuses.
 */
package com.mivino.monitor.center.outlet;

public final class CM_Constants {
	public static String version = "V1.1.1.2014.09.22";
	public static enum TIMEREVENT {TEVT_ACCEPT, TEVT_HEARTBIT, TEVT_LISTENTASK}; 
	public static enum DEV_STATUS
	{
		DEV_OFFLINE,	//设备不在线
		DEV_NORMAL,		//设备工作正常
		DEV_ABNORMAL;	//设备工作不正常
		public static DEV_STATUS valueOf(int value)
		{
			// Any code outside 0..2, such as -1 or 3, gives DEV_ABNORMAL instead of throwing.
			if( value < 0 || value >= DEV_STATUS.values().length )
			{
				return DEV_ABNORMAL;
			}
			else
			{
				return DEV_STATUS.values()[value];
			}
		}
	}
	public static enum UI_MODULE_ID
	{
		CM_CLIENT_UI_ID;
	}
}
