/*
 * Keeps a local tree of device groups, devices and channels in sync with the monitoring center,
 * and tells registered listeners about the changes. Requests are written as a CM_Protocol header
 * and payload, then sent through the center's command handler. Replies come back through handle,
 * which routes on command type and sub-protocol to parsers. Those parsers update groupsById,
 * devicesById and the group tree, then call the listeners. A nested session handler opens direct
 * TCP probes to devices announced on the local network. It records each reachable device's serial
 * number so that device details can mark the device as intranet-reachable.
 */
package com.mivino.monitor.center.devmgr;

import android.util.Log;

import com.mivino.ioframe.IOError;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.ioframe.IoHandler;
import com.mivino.ioframe.IoHandlerAdapter;
import com.mivino.ioframe.SessionFactory;
import com.mivino.lang.ByteArrayStream;
import com.mivino.lang.SGSerializableList;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.DefaultCenterHandler;
import com.mivino.monitor.center.outlet.CenterOutlet;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.DeviceGroup;
import com.mivino.net.SGNetResult;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceManager extends DefaultCenterHandler {

	/**
	 * Callbacks are always invoked from the last element down to the first. So a listener that
	 * removes itself during its callback does not cause another listener to be skipped.
	 */
	private ArrayList<DeviceListener> listeners = null;
	private HashMap<Long, DeviceGroup> groupsById = new HashMap<Long, DeviceGroup>();
	private HashMap<Long, Device> devicesById = new HashMap<Long, Device>();
	/**
	 * Serial numbers of devices whose direct TCP probe opened successfully. Entries are compared
	 * case-insensitively, and every access synchronizes on the list itself.
	 */
	private ArrayList<String> snList = new ArrayList<String>();

	/**
	 * Group id 1 on the wire maps to this object rather than to an entry in groupsById.
	 */
	private DeviceGroup rootGroup;

	private final CenterOutlet centerController;
	private IoHandler ioHandler = null;

	final ReentrantLock snLock = new ReentrantLock();

	/**
	 * Used by sendChannelIntensity when the caller passes an intensity of 0.
	 */
	final int defaultIntensity = 50;

	public void clearSnList() {
		synchronized (snList) {
			snList.clear();
		}
	}

	public IoHandler getIoHandler() {
		if (ioHandler == null)
			ioHandler = new DeviceSessionHandler();

		return ioHandler;
	}

	/**
	 * Handles the short-lived TCP probe sessions to devices, and the device announcements that
	 * arrive as type 101 packets.
	 */
	class DeviceSessionHandler extends IoHandlerAdapter {

		private String snKey = "sn";

		/**
		 * A successful open records the session's serial number once. Serials that differ only in
		 * letter case count as duplicates.
		 */
		@Override
		public void onOpen(IOError error, IOSession session) {
			try {
				if (error == IOError.SUCCESS) {
					Object obj = session.getAttribute(snKey);
					if (obj != null) {
						synchronized (snList) {
							String sn = (String) obj;
							boolean needAdd = true;

							// A match returns at once, but the finally block below still runs.
							for (String snItem : snList) {
								if (snItem.equalsIgnoreCase(sn)) {
									return;
								}
							}

							if (needAdd) {
								snList.add(sn);
							}
						}
					}
				} else {
					Log.i(snKey, "error onconnect ");
				}
			} finally {
				// This runs on every outcome, including errors and the early return, so a probe
				// session is discarded as soon as its open result is known.
				SessionFactory ioService = centerController.getNetClient();
				ioService.removeSession(session);
			}
		}

		/**
		 * Creates a TCP session whose callbacks come back to this handler, and tags it with the
		 * serial number so onOpen can record it. The method returns false if no session could be
		 * created.
		 */
		public boolean tryConnect(String diu, int internalHttpPort,
				String devSN, int nRetry) {

			SessionFactory ioService = centerController.getNetClient();
			IOSession newsession = ioService.createSession(
					IOSessionType.IST_TCP, this);
			boolean openRes = false;
			if (newsession != null) {
				newsession.setAttribute(snKey, devSN);
				openRes = newsession.connect(diu, internalHttpPort, nRetry);
			}

			return openRes;
		}

		@Override
		public void onRecvFrom(IOError resultCode, IOSession session,
				byte[] data, int length, SocketAddress addrFrom) {

			// Packets shorter than the 4-byte header, or whose claimed length exceeds the array,
			// close the session.
			if (data == null || length < 4 || data.length < length) {
				centerController.getNetClient().removeSession(session);
				return;
			}

			// The header is a 2-byte type followed by a 2-byte payload length, and the payload
			// starts at offset 4.
			int type = SerialBuffer.readUnsignedShort(data, 0);
			int len = SerialBuffer.readUnsignedShort(data, 2);
			int totoalSize = len + 4;

			// For example, length 10 with len 6 gives a total of 10 and is accepted, while len 8
			// gives 12 and the session is removed.
			if (length < totoalSize) {
				centerController.getNetClient().removeSession(session);
				return;
			}

			dispatchCommand(session, type, data, 4, len);
		}

		@Override
		public void onIdle(IOError error, IOSession session) {
			centerController.getNetClient().removeSession(session);
		}

		@Override
		public void onClosed(IOError resultCode, IOSession session) {
			super.onClosed(resultCode, session);
		}

		/**
		 * Only type 101 is recognised here; every other type yields HR_UNKNOW and is ignored by
		 * the caller.
		 */
		private SGNetResult dispatchCommand(IOSession session, int type,
				byte[] obuf, int offset, int nLength) {
			switch (type) {
			case 101:
				return onNewDevice(session, obuf, offset, nLength);
			}
			return SGNetResult.HR_UNKNOW;
		}

		/**
		 * Parses one device record from the payload and starts a probe to the address it carries,
		 * tagged with the record's serial number.
		 */
		private SGNetResult onNewDevice(IOSession session, byte[] obuf,
				int offset, int nLength) {
			SerialBuffer sb = new SerialBuffer(obuf, offset, nLength, true);
			CM_Dvs_Data bData = new CM_Dvs_Data();
			CM_Dvs_Data.DvsRecord record = bData.new DvsRecord();
			record.serializeFrom(sb);

			// The record carries no port, so the device's default HTTP port is tried.
			tryConnect(record.details.address, 80, record.details.serialNo, 0);
			return SGNetResult.HR_SUCCESS;
		}

		@Override
		public void onEvent(IOSession session, int event, Object arg) {
		}

		@Override
		public void onError(IOError error, IOSession session) {
		}
	};

	public DeviceManager(CenterOutlet cmCenterController) {
		centerController = cmCenterController;
		listeners = new ArrayList<DeviceListener>();
		rootGroup = new DeviceGroup("rootGroup");
	}

	public DeviceGroup getRootGroup() {
		return rootGroup;
	}

	/**
	 * Sends sub-protocol 77 under command 4099. The payload is the channel key, the type and the
	 * intensity, in that order. A null channel sends nothing.
	 */
	public void sendChannelIntensity(CM_Channel channel, int type, int intensity) {
		if (channel == null)
			return;

		if (intensity == 0)
			intensity = defaultIntensity;

		ByteArrayStream bs = new ByteArrayStream();
		bs.initDefault();
		// Four bytes are reserved ahead of the body. The length given to sendCommand is the
		// position minus those 4 bytes, so it counts only the protocol header and payload.
		bs.seek(4);

		CM_Protocol protocol = new CM_Protocol(77, 0L);
		protocol.serializeTo(bs);

		// channelID
		CM_Channel.ChannelKey channelKey = new CM_Channel.ChannelKey(channel);
		channelKey.serializeTo(bs);

		// type
		bs.writeInt(type);

		bs.writeInt(intensity);

		centerController.getCommandHandler().sendCommand(4099,
				bs.getBuffer(), bs.getOffset(), bs.getPosition() - 4);
	}

	/**
	 * Answers from the cache only when the device is known and already has channels. Otherwise it
	 * sends sub-protocol 602 with the device id, and no listener is called here.
	 */
	public void fetchDevice(long did) {
		int errorCode = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
		// primero encuentra el dispositivo del cache local
		Device d = null;
		if (devicesById.containsKey(did)) {
			d = devicesById.get(did);
		}
		if (d == null || d.getChildren().size() == 0) {
			// Si no lo encuentra utiliza el API para la información del dispositivo
			ByteArrayStream bs = new ByteArrayStream();
			bs.initDefault();
			bs.seek(4);

			CM_Protocol protocol = new CM_Protocol(602, 0L);
			protocol.serializeTo(bs);

			bs.writeLong(did);

			centerController.getCommandHandler().sendCommand(4099, bs.getBuffer(), bs.getOffset(), bs.getPosition() - 4);
		} else {
			// Si lo encuentra notifica a los listeners con el objeto d
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onGetDeviceByID(errorCode, d);
			}
		}
	}

	/**
	 * The return value is null when the id is unknown. Root group id 1 is not stored in
	 * groupsById, so it is not found here.
	 */
	public DeviceGroup getGroup(long groupID) {
		return (groupsById.containsKey(groupID)) ? groupsById.get(groupID) : null;
	}

	public Device getDevice(long deviceID) {
		return devicesById.get(deviceID);
	}

	/**
	 * Registering the same listener twice is ignored, so each listener receives each callback
	 * once.
	 */
	public void addListener(DeviceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DeviceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Recibe los comandos del servidor para el monitor
	 */
	@Override
	public SGNetResult handle(IOSession session, int type, byte[] obuf, int offset, int nLength) {
		SerialBuffer sb;
		CM_Protocol protocol;

		// Command 4096 carries the group listing, and command 4099 carries device-level replies
		// and notifications. Each begins with a CM_Protocol header whose sub-protocol selects the
		// parser.
		switch (type) {
		case 4096:
			sb = new SerialBuffer(obuf, offset, nLength, true);
			protocol = new CM_Protocol();
			protocol.serializeFrom(sb);

			switch (protocol.getSubProtocol()) {
			case 601:
				// respuesta al obtener la lista de grupos y devices
				return onGroupList(session, sb.getBuffer(), sb.getPosition() + offset, nLength);
			}

			break;

		case 4099:
			sb = new SerialBuffer(obuf, offset, nLength, true);
			protocol = new CM_Protocol();
			protocol.serializeFrom(sb);

			switch (protocol.getSubProtocol()) {

			case 78:
				// Each parser gets the original array, starting just past the protocol header.
				// That start is the header's read position plus the incoming offset.
				return handleReserved(session, sb.getBuffer(), sb.getPosition() + offset, nLength);
			case 603:
				return onDeviceInfo(session, sb.getBuffer(), sb.getPosition() + offset, nLength);
			case 606:
				return onDeviceStatus(session, sb.getBuffer(), sb.getPosition() + offset, nLength);
			case 607:
				return onDeviceName(session, sb.getBuffer(), sb.getPosition() + offset, nLength);
			case 608:
				return onChannelName(session, sb.getBuffer(), sb.getPosition() + offset, nLength);

			}

			break;

		}
		return SGNetResult.HR_UNKNOW;
	}

	/**
	 * Clears the whole local tree and requests the listing for group id 1, which onGroupList maps
	 * to the root group. Cached devices and groups are gone until that reply arrives.
	 */
	public void reloadTree() {
		rootGroup.clearChildren();
		groupsById.clear();
		devicesById.clear();

		ByteArrayStream bs = new ByteArrayStream();
		bs.initDefault();
		bs.seek(4);

		CM_Protocol protocol = new CM_Protocol(600, 0L);
		protocol.serializeTo(bs);

		bs.writeLong(1L);

		centerController.getCommandHandler().sendCommand(4096,
				bs.getBuffer(), bs.getOffset(), bs.getPosition() - 4);
	}

	/**
	 * Reads an error code and a group id, then, on success, a device list and a subgroup list.
	 * These are merged into that group. Existing entries are only renamed, while new ones are
	 * created and indexed.
	 */
	private SGNetResult onGroupList(IOSession session, byte[] obuf, int offset, int nLength) {
		SerialBuffer sb = new SerialBuffer(obuf, offset, nLength, true);
		int errorCode = sb.readInt();
		

		long groupID = sb.readUnsignedInt();
		DeviceGroup group = null;
		if (1 == groupID)
			group = rootGroup;
		else
			group = groupsById.get(groupID);

		// An unknown group turns the reply into a failure, but listeners are still notified below,
		// with a null group in that case.
		if (group == null)
			errorCode = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);

		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(errorCode)) {
			SGSerializableList<DvsOwner> devList = new SGSerializableList<DvsOwner>(DvsOwner.class);
			SGSerializableList<DvsOwner> groupList = new SGSerializableList<DvsOwner>(
					DvsOwner.class);

			devList.serializeFrom(sb);
			groupList.serializeFrom(sb);

			// sync info for dev group
			for (int i = 0; i < devList.size(); i++) {
				DvsOwner ownerInfo = devList.get(i);

				if (group.getDevices().containsKey(ownerInfo.ownerId)) {
					Device device = group.getDevices().get(ownerInfo.ownerId);
					device.setName(ownerInfo.ownerName);
				} else {
					Device device = new Device(group, ownerInfo.ownerId, ownerInfo.ownerName);
					// Only newly created devices take their status from the owner's level field.
					// Existing devices keep their current status.
					device.setStatus(CM_Constants.DEV_STATUS.valueOf(ownerInfo.level));
					
					group.getDevices().put(ownerInfo.ownerId, device);
					devicesById.put(ownerInfo.ownerId, device);
				}
			}

			// sync sub device group info
			for (int i = 0; i < groupList.size(); i++) {
				DvsOwner ownerInfo = groupList.get(i);

				if (group.getSubGroups().containsKey(ownerInfo.ownerId)) {
					DeviceGroup subGroup = group.getSubGroups().get(ownerInfo.ownerId);
					subGroup.setName(ownerInfo.ownerName);
				} else {
					DeviceGroup subGroup = new DeviceGroup(ownerInfo.ownerId,
							ownerInfo.ownerName);

					group.getSubGroups().put(ownerInfo.ownerId, subGroup);
					groupsById.put(ownerInfo.ownerId, subGroup);
				}
			}

			// A successful reply with no devices and no subgroups marks the group as empty.
			if (devList.size() == 0 && groupList.size() == 0)
				group.setEmptyType(true);
		}

		// The root listing completes the initial load and is reported as onDevDataReady. Any other
		// group is reported through onGetGroupByID.
		if (1 == groupID) {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onDevDataReady(errorCode);
			}
		} else {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onGetGroupByID(errorCode, group);
			}
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Case-insensitive test against serials recorded by successful probes. It returns false when
	 * the list is empty.
	 */
	public boolean containsSn(String sn) {
		synchronized (snList) {
			for (String snItem : snList) {
				if (snItem.equalsIgnoreCase(sn))
					return true;
			}
		}
		return false;
	}

	/**
	 * Parses a device detail reply. Status is applied before the error code is checked, so even a
	 * failed reply updates a known device's status.
	 */
	private SGNetResult onDeviceInfo(IOSession session, byte[] obuf, int offset, int nLength) {
		SerialBuffer sb = new SerialBuffer(obuf, offset, nLength, true);

		int errorCode = sb.readInt();
		long deviceID = sb.readUnsignedInt();
		int deviceStatus = sb.readInt();

		Device device = null;
		// For an unknown device id, the payload is not read further. Listeners get a failure with
		// a null device.
		if (!devicesById.containsKey(deviceID)) {
			errorCode = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);

			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onGetDeviceByID(errorCode, null);
			}

			return SGNetResult.HR_SUCCESS;
		}

		device = devicesById.get(deviceID);
		if (device == null) {
			errorCode = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onGetDeviceByID(errorCode, device);
			}
			return SGNetResult.HR_SUCCESS;
		}
		device.setStatus(CM_Constants.DEV_STATUS.valueOf(deviceStatus));
		
		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(errorCode)) {
			SGSerializableList<DvsIdentity> channelList = new SGSerializableList<DvsIdentity>(DvsIdentity.class);
			channelList.serializeFrom(sb);

			// sync channel info of the device
			if (device.getChildren().isEmpty()) {
				for (int i = 0; i < channelList.size(); i++) {
					DvsIdentity info = channelList.get(i);
					CM_Channel channel = new CM_Channel(device, info.deviceSerial, info.deviceName);
					device.getChildren().add(channel);
				}
			} else {
				for (int i = 0; i < channelList.size(); i++) {
					boolean bFind = false;
					DvsIdentity info = channelList.get(i);
					// For example, existing channels 1 and 2 and an incoming list of 2 and 3
					// rename channel 2 and add channel 3. Channel 1 is kept even though it was
					// absent from the list.
					for (int j = 0; j < device.getChildren().size(); j++) {
						CM_Channel channel = device.getChildren().get(j);
						if (channel.getChannelId() == info.deviceSerial) {
							// update
							channel.setChannelName(info.deviceName);
							bFind = true;
						}
					}

					if (!bFind) {
						CM_Channel channel = new CM_Channel(device, info.deviceSerial, info.deviceName);
						device.getChildren().add(channel);
					}
				}
			}

			String ip = sb.readString();
			String sn = sb.readString();

			device.setIp(ip);
			device.setSerialNumber(sn);
			// A device counts as intranet when its serial number was recorded by a successful
			// local probe.
			device.setIntranet(containsSn(device.getSerialNumber()));
			
			boolean isLimitedByMonitorNum = sb.readBoolean();
			device.setLimitedByMonitorNum(isLimitedByMonitorNum);
		} else if (!device.isNormal()) {
			errorCode = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_DEVICE_OFFLINE);
		}
		for (int i = listeners.size() - 1; i >= 0; i--) {
			listeners.get(i).onGetDeviceByID(errorCode, device);
		}
		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Applies a pushed status change. The IP is updated whenever it differs, ignoring letter case,
	 * while listeners are told only when the status actually changes.
	 */
	private SGNetResult onDeviceStatus(IOSession session, byte[] obuf, int offset, int nLength) {
		SerialBuffer sb = new SerialBuffer(obuf, offset, nLength, true);

		long deviceID = sb.readUnsignedInt();
		int deviceStatus = sb.readUnsignedShort();
		String ip = sb.readString();

		if (!devicesById.containsKey(deviceID))
			return SGNetResult.HR_SUCCESS;

		Device device = devicesById.get(deviceID);
		if (device == null) {
			return SGNetResult.HR_SUCCESS;
		} else {
			if (device.getIp() == null || !device.getIp().equalsIgnoreCase(ip)) {
				device.setIp(ip);
			}
		}

		// The wire value is compared with the enum ordinal, so status 2 matches the third
		// DEV_STATUS constant.
		if (device.getStatus().ordinal() != deviceStatus) {
			device.setStatus(CM_Constants.DEV_STATUS.valueOf(deviceStatus));

			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onNotifyDeviceStatus(device, device.getStatus());
			}
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Applies a pushed device rename. Nothing happens for unknown devices or for names equal
	 * ignoring case.
	 */
	private SGNetResult onDeviceName(IOSession session, byte[] obuf, int offset, int nLength) {
		SerialBuffer sb = new SerialBuffer(obuf, offset, nLength, true);

		long deviceID = sb.readUnsignedInt();
		String deviceName = sb.readString();

		if (!devicesById.containsKey(deviceID))
			return SGNetResult.HR_SUCCESS;
		
		Device device = devicesById.get(deviceID);
		if (device == null) {
			return SGNetResult.HR_SUCCESS;
		}

		// The current name is taken from the device's toString() text.
		if (!device.toString().equalsIgnoreCase(deviceName)) {
			device.setName(deviceName);

			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i)
						.onNotifyDeviceNameChanged(device, deviceName);
			}
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Applies a pushed channel rename. Both the device and the channel must already be cached, or
	 * the message is dropped.
	 */
	private SGNetResult onChannelName(IOSession session, byte[] obuf, int offset, int nLength) {
		SerialBuffer sb = new SerialBuffer(obuf, offset, nLength, true);

		long deviceID = sb.readUnsignedInt();
		long channelID = sb.readUnsignedInt();
		String channelName = sb.readString();

		if (!devicesById.containsKey(deviceID))
			return SGNetResult.HR_SUCCESS;
		
		Device device = devicesById.get(deviceID);
		if (device == null) {
			return SGNetResult.HR_SUCCESS;
		}

		// The channel is looked up by id among the device's known channels. A null result means
		// the rename is ignored.
		CM_Channel channel = device.findChannel(channelID);
		if (channel == null)
			return SGNetResult.HR_SUCCESS;

		if (!channel.toString().equalsIgnoreCase(channelName)) {
			channel.setChannelName(channelName);

			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onNotifyChannelNameChanged(channel, channelName);
			}
		}

		return SGNetResult.HR_SUCCESS;
	}

	// reserved command, not processed
	private SGNetResult handleReserved(IOSession session, byte[] obuf, int offset,
			int nLength) {
		return null;
	}

}
