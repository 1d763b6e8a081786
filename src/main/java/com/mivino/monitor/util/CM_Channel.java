/*
 * Channel node of the device tree, the leaf under a Device, with its display name, frame rate,
 * picture model and stream type. Its full path is built once from the device's path, getGlobalId
 * combines the device and channel ids, and ChannelKey serializes the ids and stream type.
 */
package com.mivino.monitor.util;

import com.mivino.lang.Marshallable;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.base.MonitorBase;

import java.util.ArrayList;

public class CM_Channel implements CM_DeviceInterface, Comparable {
    private Device device; // device this channel belong to
    private String channelName;
    private long channelId = 0;
    private String fullPath;
    /**
     * Defaults are frame rate 4, the QCIF model and CST_VICE until updateFromFlag or the setters
     * change them.
     */
    private int frameRate = 4;
    private CM_MONITOR_MODEL_TYPE modelType = CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF;
    private short streamType = (short) CODE_STREAM_TYPE.CST_VICE.ordinal();

    /**
     * Serialized as device id and channel id as unsigned ints, then flags and stream type as
     * shorts; serializeFrom and serializeTo must keep the same order.
     */
    public static class ChannelKey implements Marshallable {
        private long deviceId = 0;
        private long channelId = 0;
        private short flags = 0;
        private short streamType = (short) CODE_STREAM_TYPE.CST_VICE.ordinal();

        /**
         * Sets streamType to 0, the ordinal of CST_MAIN, unlike the CST_VICE default of the field
         * initializer.
         */
        public ChannelKey() {
            deviceId = 0;
            channelId = 0;
            flags = 0;
            streamType = 0;
        }

        public ChannelKey(CM_Channel src) {
            deviceId = src.getDevice().getDeviceId();
            channelId = src.getChannelId();
            flags = 0;
            streamType = src.getStreamType();
        }

        public long getDeviceId() {
            return deviceId;
        }

        public long getChannelId() {
            return channelId;
        }

        @Override
        public void serializeFrom(SerialBuffer is) {
            deviceId = is.readUnsignedInt();
            channelId = is.readUnsignedInt();
            flags = is.readShort();
            streamType = is.readShort();
        }

        @Override
        public void serializeTo(SerialBuffer os) {
            os.writeUnsignedInt(deviceId);
            os.writeUnsignedInt(channelId);
            os.writeShort(flags);
            os.writeShort(streamType);
        }
    }

    public static enum CM_MONITOR_MODEL_TYPE {
        CM_MMT_QCIF,
        CM_MMT_CIF
    }

    public static enum CODE_STREAM_TYPE {
        CST_MAIN,   // main
        CST_VICE
    }

    private MonitorBase monitorContext = null;

    @Override
    public int compareTo(Object another) {
        return this.compareChannel((CM_Channel) another);
    }

    @Override
    public Object getNodeData() {
        return getDevice();
    }

    public CM_Channel(Device parent, long Id, String name) {
        device = parent;
        channelId = Id;
        this.channelName = name;
        buildFullPath();
    }

    /**
     * Runs only from the constructor, so setChannelName leaves the path with the old name. A null
     * device gives just the channel name.
     */
    private void buildFullPath() {
        if (getDevice() == null) {
            fullPath = channelName;
        } else {
            fullPath = getDevice().getFullPath() + "/" + channelName;
        }
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelName(String name) {
        channelName = name;
    }

    @Override
    public String toString() {
        return channelName;
    }

    /**
     * The device id shifted left 16 bits, OR the channel id: device 3 with channel 5 gives 0x30005
     * = 196613. Needs a non-null device.
     */
    public long getGlobalId() {
        return (channelId) | (device.getDeviceId() << 16);
    }

    public boolean isIntranet() {
        return device.isIntranet();
    }

    @Override
    public ArrayList<Object> getChildren() {
        return null;
    }

    @Override
    public DEVICE_NODE_TYPE getNodeType() {
        return DEVICE_NODE_TYPE.CHANNEL;
    }

    public Device getDevice() {
        return device;
    }

    public String getFullPath() {
        return fullPath;
    }

    public int compareChannel(CM_Channel another) {
        return 0;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public CM_MONITOR_MODEL_TYPE getModelType() {
        return modelType;
    }

    public void setModelType(CM_MONITOR_MODEL_TYPE currentModelType) {
        this.modelType = currentModelType;
    }

    public short getStreamType() {
        return streamType;
    }

    /**
     * Bit 0 picks the model, 0 for QCIF and 1 for CIF; any higher bit set picks CST_MAIN,
     * otherwise CST_VICE. So 3 gives main and CIF, 1 gives vice and CIF, and 2 gives main and
     * QCIF. A negative flag stays negative after >> 1, so -1 gives vice and CIF.
     */
    public void updateFromFlag(int flag) {
        this.streamType = (short) (((flag >> 1) > 0) ? CODE_STREAM_TYPE.CST_MAIN.ordinal() : CODE_STREAM_TYPE.CST_VICE.ordinal());
        int modelType = flag & 1;
        if (modelType == CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF.ordinal()) {
            this.modelType = CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF;
        } else if (modelType == CM_MONITOR_MODEL_TYPE.CM_MMT_CIF.ordinal()) {
            this.modelType = CM_MONITOR_MODEL_TYPE.CM_MMT_CIF;
        }
    }
}
