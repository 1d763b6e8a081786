// Stand-in for the EZVIZ (萤石) cloud camera SDK (com.videogo, EZOpenSDK): plain. The cloud and
// its cameras are not rebuilt; one device on the account with its cameras.
package com.videogo.openapi.bean;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo {
    private String deviceSerial;
    private List<EZCameraInfo> cameraInfoList = new ArrayList<EZCameraInfo>();

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    public void setCameraInfoList(List<EZCameraInfo> cameraInfoList) {
        this.cameraInfoList = cameraInfoList;
    }

    @Override
    public String toString() {
        return "EZDeviceInfo{deviceSerial=" + deviceSerial + ", cameras=" + cameraInfoList + "}";
    }
}
