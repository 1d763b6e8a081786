/*
 * Device identity as read from and written to a SerialBuffer: an unsigned 32-bit serial held in a
 * long, followed by a name string. serializeTo writes the fields in the same order that
 * serializeFrom reads them, so the two calls round-trip.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.lang.Marshallable;
import com.mivino.lang.SerialBuffer;

/**
 * 设备唯一标识
 */
public class DvsIdentity implements Marshallable {
    public long deviceSerial; // 设备唯一编码
    public String deviceName; // 设备名称

    public DvsIdentity() {
        this.deviceSerial = 0L;
    }

    @Override
    public void serializeFrom(SerialBuffer input) {
        // Reading the serial unsigned keeps values of 2^31 and above positive in the long.
        this.deviceSerial = input.readUnsignedInt();
        this.deviceName = input.readString();
    }

    @Override
    public void serializeTo(SerialBuffer output) {
        output.writeUnsignedInt(this.deviceSerial);
        output.writeString(this.deviceName);
    }

}
