/*
 * Callbacks that the device manager invokes when group and device listings arrive, when a single
 * device lookup finishes, and when a device's status, a device's name or a channel's name changes.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.DeviceGroup;

public interface DeviceListener {

	public void onDevDataReady(int errorCode);

	public void onGetGroupByID(int errorCode, DeviceGroup groupID);
	
	public void onGetDeviceByID(int errorCode, Device deviceID);

	public void onNotifyDeviceStatus(Device deviceID, CM_Constants.DEV_STATUS devStatus);
	
	public void onNotifyDeviceNameChanged(Device deviceID, String devName);
	
	public void onNotifyChannelNameChanged(CM_Channel channel, String chanName);
}
