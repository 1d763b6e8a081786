/*
 * Device node of the tree, child of a DeviceGroup and parent of CM_Channel entries, holding its
 * name, status, IP, serial number and intranet flag. Its full path is fixed in the constructor
 * from the parent's path, and channels are looked up by id in its list.
 */
package com.mivino.monitor.util;

import com.mivino.monitor.base.MonitorBase;
import com.mivino.monitor.center.outlet.CM_Constants;

import java.util.ArrayList;
import java.util.Iterator;

public class Device implements CM_DeviceInterface, Comparable {

    private DeviceGroup parent; // group this device belong to
    private String name;
    private long deviceId = 0;

    private String serialNumber; // serial number
    /**
     * Starts as DEV_ABNORMAL, so isNormal is false until setStatus sets DEV_NORMAL.
     */
    private CM_Constants.DEV_STATUS status = CM_Constants.DEV_STATUS.DEV_ABNORMAL;

    private String ip;
    private String fullPath;

    /**
     * getChildren hands out this list itself, so changes made through it are what findChannel
     * searches.
     */
    private ArrayList<CM_Channel> channels = new ArrayList<CM_Channel>();

    private boolean intranet = false;
    private boolean limitedByMonitorNum = true;


    private MonitorBase monitorContext = null;
    public boolean selected = false;

    @Override
    public int compareTo(Object another) {
        return this.compareDevice((Device) another);
    }

    @Override
    public Object getNodeData() {
        return getParent();
    }

    public Device(DeviceGroup parent, long deviceID, String name) {
        this.parent = parent;
        this.deviceId = deviceID;
        this.name = name;
        buildFullPath();
    }

    /**
     * Only the constructor runs this, so setParent and setName leave fullPath unchanged; a null
     * parent gives just the name.
     */
    private void buildFullPath() {
        if (getParent() == null) {
            fullPath = name;
        } else {
            fullPath = getParent().getFullPath() + "/" + name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public CM_Constants.DEV_STATUS getStatus() {
        return status;
    }

    public void setStatus(CM_Constants.DEV_STATUS status) {
        this.status = status;
    }

    public boolean isNormal() {
        return CM_Constants.DEV_STATUS.DEV_NORMAL == status;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String deviceSN) {
        this.serialNumber = deviceSN;
    }

    public boolean isIntranet() {
        return intranet;
    }

    public void setIntranet(boolean intranet) {
        this.intranet = intranet;
    }

    @Override
    public ArrayList<CM_Channel> getChildren() {
        return (channels == null) ? channels : channels;
    }

    @Override
    public DEVICE_NODE_TYPE getNodeType() {
        return DEVICE_NODE_TYPE.DEVICE;
    }

    public DeviceGroup getParent() {
        return parent;
    }

    public String getFullPath() {
        return fullPath;
    }

    public int compareDevice(Device another) {
        return 0;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setParent(DeviceGroup deviceGroup) {
        this.parent = deviceGroup;
    }


    /**
     * A linear scan that returns the first channel with that id, or null when none matches.
     */
    public CM_Channel findChannel(long channelID) {
        Iterator<CM_Channel> iterator = channels.iterator();
        CM_Channel ret = null;
        CM_Channel channel;
        while (iterator.hasNext()) {
            channel = iterator.next();
            if (channelID == channel.getChannelId()) {
                ret = channel;
                break;
            }
        }
        return ret;
    }

    /**
     * Compares ids only; other must not be null.
     */
    public boolean isSameDevice(Device other) {
        return deviceId == other.getDeviceId();
    }

    public void setLimitedByMonitorNum(boolean limitedByMonitorNum) {
        this.limitedByMonitorNum = limitedByMonitorNum;
    }
}
