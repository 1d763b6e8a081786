/*
 * Owner descriptor read from and written to a SerialBuffer in one fixed order: an unsigned 32-bit
 * ID, the name, then a signed int level. Both methods use this order, so a written owner reads
 * back the same. Before any read the ID and level are 0 and the name is null.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.lang.Marshallable;
import com.mivino.lang.SerialBuffer;

/**
 * 设备所有者描述符
 */
public class DvsOwner implements Marshallable {
    public long ownerId; // 拥有者ID
    public int level;
    public String ownerName; // 拥有者名称

    public DvsOwner() {
        this.ownerId = 0L;
        this.level = 0;
    }

    @Override
    public void serializeFrom(SerialBuffer input) {
        this.ownerId = input.readUnsignedInt();
        this.ownerName = input.readString();
        this.level = input.readInt();
    }

    @Override
    public void serializeTo(SerialBuffer output) {
        // Must keep the same order as serializeFrom: the name comes between the ID and the level,
        // not in field-declaration order.
        output.writeUnsignedInt(this.ownerId);
        output.writeString(this.ownerName);
        output.writeInt(this.level);
    }
}
