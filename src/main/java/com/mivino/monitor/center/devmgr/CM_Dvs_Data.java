/*
 * Readers for device records as the center sends them. A record is made of nested parts (device
 * info, display parameters and a fixed pair of channels), and each part reads its own fields in
 * wire order from a shared SerialBuffer. The part classes are inner, not static, so creating one
 * needs an enclosing CM_Dvs_Data instance. PTZ_CTL_TYPE maps pan-tilt-zoom commands to numeric
 * codes based on their order.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.lang.Marshallable;
import com.mivino.lang.SerialBuffer;

public class CM_Dvs_Data {

    // 统一设备信息
    public class DvsRecord implements Marshallable {
        int channelCount = 0; // 通道个数
        short status = 0; // 设备状态
        short flags = 0;
        DvsInfo details = new DvsInfo();
        DvsParams params = new DvsParams();
        /**
         * Always two slots. serializeFrom fills both whatever channelCount says.
         */
        DvsItem[] channels = new DvsItem[2];
        String deviceName; // 设备名称
        String deviceCode; // 设备编码
        String extra; // 附加信息

        public DvsRecord() {
        }

        @Override
        public void serializeFrom(SerialBuffer input) {
            this.deviceName = input.readString();
            this.deviceCode = input.readString();
            this.channelCount = input.readInt();
            this.flags = input.readShort();
            this.details.serializeFrom(input);
            this.params.serializeFrom(input);
            for (int i = 0; i < 2; i++) {
                // An existing DvsItem is reused and read over in place; a new one is made only for
                // an empty slot.
                if (this.channels[i] == null) {
                    this.channels[i] = new DvsItem();
                }
                this.channels[i].serializeFrom(input);
            }
            this.extra = input.readString();
            this.status = input.readShort();
        }

        @Override
        public void serializeTo(SerialBuffer output) {

        }

    }

    // 统一设备监控数据 设备信息
    public class DvsInfo implements Marshallable {
        boolean enabled = false;
        String title; // 标题
        String address; // 地址
        String serialNo; // 序列号
        String model; // 型号
        String vendor; // 供应商

        public DvsInfo() {

        }

        @Override
        public void serializeFrom(SerialBuffer input) {
            this.enabled = input.readBoolean();
            this.title = input.readString();
            this.address = input.readString();
            this.serialNo = input.readString();
            this.model = input.readString();
            this.vendor = input.readString();
        }

        @Override
        public void serializeTo(SerialBuffer output) {

        }

    }

    // 统一设备信息 设备参数
    public class DvsParams implements Marshallable {
        String name;
        short left = 0;
        short top = 0;
        short right = 0;
        short bottom = 0;
        short zoom = 0;

        public DvsParams() {

        }

        @Override
        public void serializeFrom(SerialBuffer input) {
            this.left = input.readShort();
            this.top = input.readShort();
            this.name = input.readString();
            this.right = input.readShort();
            this.bottom = input.readShort();
            this.zoom = input.readShort();
        }

        @Override
        public void serializeTo(SerialBuffer output) {

        }

    }

    // 统一设备信息 通道信息
    public class DvsItem implements Marshallable {
        int type = 0;
        String label; // 通道名称
        String location;
        int count = 0;

        public DvsItem() {

        }

        @Override
        public void serializeFrom(SerialBuffer input) {
            this.type = input.readInt();
            this.label = input.readString();
            this.location = input.readString();
            this.count = input.readInt();
        }

        @Override
        public void serializeTo(SerialBuffer output) {

        }

    }

    /**
     * Each command's code depends on its position in this list, so adding or moving a constant
     * changes the codes of every constant after it.
     */
    public static enum PTZ_CTL_TYPE {
        PTZ_CTL_STOP,
        PTZ_CTL_UP,
        PTZ_CTL_DOWN,
        PTZ_CTL_LEFT,
        PTZ_CTL_RIGHT,
        PTZ_CTL_IRISADD,
        PTZ_CTL_IRISSUB,
        PTZ_CTL_ZOOMADD,
        PTZ_CTL_ZOOMSUB,
        PTZ_CTL_FOCUSADD,
        PTZ_CTL_FOCUSSUB,
        PTZ_CTL_LIGHTON,
        PTZ_CTL_LIGHTOFF,
        PTZ_CTL_BRUSHON,
        PTZ_CTL_BRUSHOFF,
        PTZ_CTL_UP_STOP,
        PTZ_CTL_DOWN_STOP,
        PTZ_CTL_LEFT_STOP,
        PTZ_CTL_RIGHT_STOP,
        PTZ_CTL_FOCUSADD_STOP,
        PTZ_CTL_FOCUSSUB_STOP,
        PTZ_CTL_IRISADD_STOP,
        PTZ_CTL_IRISSUB_STOP,
        PTZ_CTL_ZOOMADD_STOP,
        PTZ_CTL_ZOOMSUB_STOP,
        PTZ_CTL_GOTO_POSTION,
        PTZ_CTL_ROTATION_START,
        PTZ_CTL_ROTATION_STOP,
        PTZ_CTL_POS_CRUISE_START,
        PTZ_CTL_POS_CRUISE_STOP;

        /**
         * Overloads the enum's built-in valueOf(String). It returns the position plus one, so
         * PTZ_CTL_STOP gives 1, PTZ_CTL_UP gives 2 and PTZ_CTL_POS_CRUISE_STOP gives 30.
         */
        public static int valueOf(PTZ_CTL_TYPE pTZ_CTL_TYPE) {
            return pTZ_CTL_TYPE.ordinal() + 1;
        }
    }

}
