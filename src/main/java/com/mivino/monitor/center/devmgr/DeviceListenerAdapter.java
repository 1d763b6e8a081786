/*
 * No-op implementation of every listener callback, so a client can extend it and override only the
 * notifications it cares about. DeviceListener itself requires all six methods to be implemented.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.DeviceGroup;

public class DeviceListenerAdapter implements DeviceListener {

	@Override
	public void onDevDataReady(int errorCode) {
	}

	@Override
	public void onGetGroupByID(int errorCode, DeviceGroup gp) {
	}
	
	@Override
	public void onGetDeviceByID(int errorCode, Device device) {
	}

	@Override
	public void onNotifyDeviceStatus(Device deviceID, CM_Constants.DEV_STATUS devStatus) {
	}

	@Override
	public void onNotifyDeviceNameChanged(Device deviceID, String devName) {
	}

	@Override
	public void onNotifyChannelNameChanged(CM_Channel channel, String chanName) {
	}

}
