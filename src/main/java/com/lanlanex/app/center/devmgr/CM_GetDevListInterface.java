/*
 * Turns device-manager callbacks into messages handled on the Looper of the thread that constructs
 * the object, then hands the results to abstract hooks that a subclass implements. After a
 * successful data-ready event, it keeps the root group's children as the current list and passes
 * them to getGroupList. Successful group and device lookups go to showGroupList and
 * showDeviceList. A status change re-shows a group only when the current list holds channels of
 * the changed device, and a name change wakes any thread waiting on that list.
 */
package com.lanlanex.app.center.devmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivino.monitor.center.devmgr.DeviceListenerAdapter;
import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.CM_DeviceInterface;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.DeviceGroup;

import java.util.ArrayList;

public abstract class CM_GetDevListInterface extends DeviceListenerAdapter {
	protected Context context;
	protected DeviceManager mDevManager;
	private ArrayList<CM_DeviceInterface<?, ?>> data_group;
	private final static String tag = "-->SG_GetDevList<--";

	/**
	 * Must be constructed on a thread that has a Looper, since the handler binds to
	 * Looper.myLooper().
	 */
	public CM_GetDevListInterface() {
		initListener(context, mDevManager);
		Log.i(tag, "SG_GetDevListInterface");
		myHandler = new SG_MessageHandler(Looper.myLooper());
		myHandler.removeMessages(0);
	}

	@Override
	public void onDevDataReady(int error) {

		Log.i(tag, "--->onDevDataReady");
		// The error code travels in arg1 and is converted with CM_DVS_Center_Error.valueOf on the
		// handler thread.
		Message msg = myHandler.obtainMessage(DATA_READY, error, 0);
		myHandler.sendMessage(msg);
	}

	@Override
	public void onGetGroupByID(int error, DeviceGroup group) {
		Log.i(tag, "--->ConGetGroupByID");
		Message msg = myHandler.obtainMessage(GET_GROUP, group);
		msg.arg1 = error;
		myHandler.sendMessage(msg);
	}

	@Override
	public void onGetDeviceByID(int error, Device device) {
		Log.i(tag, "--->onGetDeviceByID");
		Message msg = myHandler.obtainMessage(GET_DEVICE, device);
		msg.arg1 = error;
		myHandler.sendMessage(msg);
	}

	@Override
	public void onNotifyDeviceStatus(Device device, CM_Constants.DEV_STATUS deviceStatus) {
		Log.i(tag, "--->onNotifyDeviceStatus");
		// deviceStatus is not forwarded; only the device is used to decide whether the current
		// list needs refreshing.
		Message msg = myHandler.obtainMessage(NOTIFY_DEVICE_STATUS, device);
		myHandler.sendMessage(msg);
	}

	@Override
	public void onNotifyDeviceNameChanged(Device device, String deviceName) {
		Log.i(tag, "--->onNotifyDeviceNameChanged");
		// Neither the channel nor the new name is forwarded; the handler only signals waiters on
		// the current list.
		myHandler.sendEmptyMessage(NOTIFY_DEVICE_NAME_CHANGED);
	}

	@Override
	public void onNotifyChannelNameChanged(CM_Channel channel, String channelName) {
		Log.i(tag, "--->onNotifyChannelNameChanged");
		myHandler.sendEmptyMessage(NOTIFY_CHANNEL_NAME_CHANGED);
	}

	private SG_MessageHandler myHandler;
	/**
	 * Message codes for the what field; handleMessage switches on these and ignores any other
	 * value.
	 */
	private final static int DATA_READY = 1;
	private final static int GET_DEVICE = 2;
	private final static int GET_GROUP = 3;
	private final static int NOTIFY_DEVICE_STATUS = 4;
	private final static int NOTIFY_DEVICE_NAME_CHANGED = 5;
	private final static int NOTIFY_CHANNEL_NAME_CHANGED = 6;

	class SG_MessageHandler extends Handler {
		public SG_MessageHandler(Looper looper) {
			super(looper);
			Log.i(tag, "消息队列");
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NOTIFY_DEVICE_STATUS:
				// 设备上下线 更细程序状态
				Log.i(tag, "-->NOTIFY_DEVICE_STATUS");
				Device device_status = (Device) msg.obj;

				// data_group stays null until a successful DATA_READY, so a status message before
				// that is ignored.
				if (data_group != null && data_group.size() > 0) {
					// Only the first entry is checked. If it is a channel whose owning Device
					// matches the changed one, the changed device's getParent() is passed to
					// showGroupList.
					CM_DeviceInterface<?, ?> tem = data_group.get(0);
					if (tem instanceof CM_Channel) {
						if (tem.getNodeData() instanceof Device) {
							Device deviceParent = (Device) tem.getNodeData();
							if (deviceParent.isSameDevice(device_status)) {
								showGroupList(device_status.getParent());
							}
						}
					}
				}
				break;
			case NOTIFY_DEVICE_NAME_CHANGED:
				Log.i(tag, "-->NOTIFY_DEVICE_NAME_CHANGED");
				// notifyAll requires holding the list's monitor
				if (data_group != null) {
					synchronized (data_group) {
						data_group.notifyAll();
					}
				}
				break;
			case NOTIFY_CHANNEL_NAME_CHANGED:
				Log.i(tag, "-->NOTIFY_CHANNEL_NAME_CHANGED");
				if (data_group != null) {
					synchronized (data_group) {
						data_group.notifyAll();
					}
				}
				break;
			case DATA_READY:
				Log.i(tag, "-->DATA_READY");
				int result = msg.arg1;
				// Any result other than success leaves data_group unchanged and calls no hook.
				if (CM_DVS_Center_Error.valueOf(result) == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {
					DeviceGroup deviceRootGroup = mDevManager.getRootGroup();
					if (deviceRootGroup != null
							&& deviceRootGroup.getChildren() != null) {
						// onGetDevData is called first; then the root is flagged, and its children
						// become data_group before getGroupList receives that same list.
						onGetDevData();
						deviceRootGroup.setRootNode(true);
						data_group = deviceRootGroup.getChildren();
						getGroupList(data_group);
					}
				}
				break;
			case GET_DEVICE:
				Log.i(tag, "-->GET_DEVICE");
				// msg.obj must be non-null here, because getSerialNumber is called before the
				// error code is checked.
				Device device = (Device) msg.obj;
				String sn = device.getSerialNumber();
				Log.i(tag, "-->GET_DEVICE S/N= " + sn);

				switch (CM_DVS_Center_Error.valueOf(msg.arg1)) {
				case CM_DCE_OPERATE_SUCCESS:
					showDeviceList(device);
					break;
				default:
					break;
				}
				break;
			case GET_GROUP:
				Log.i(tag, "-->GET_GROUP");
				// Failed lookups are dropped without any callback; only a success reaches
				// showGroupList.
				DeviceGroup group = (DeviceGroup) msg.obj;
				switch (CM_DVS_Center_Error.valueOf(msg.arg1)) {
				case CM_DCE_OPERATE_SUCCESS:
					showGroupList(group);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	public abstract void onGetDevData();

	public abstract void getGroupList(ArrayList<CM_DeviceInterface<?, ?>> myList);

	public abstract void showDeviceList(Device device);

	public abstract void showGroupList(DeviceGroup group);

	/**
	 * Receives the protected context and mDevManager fields at construction; mDevManager is read
	 * again when DATA_READY arrives.
	 */
	public abstract void initListener(Context context2,
			DeviceManager mDevManager2);

}
