/*
 * Row model holding the display name, the camera number and the EZCameraInfo that a click
 * forwards. Its fields are package-private so the provider reads them directly.
 */
package com.draroren.xqjyp.func.home.camera;

import com.videogo.openapi.bean.EZCameraInfo;

public class CameraItem {
     String cameraName;
     int cameraNo;
     EZCameraInfo cameraInfo;


    public CameraItem() {

    }

    public CameraItem(String cameraName, int cameraNo, EZCameraInfo cameraInfo) {
        this.cameraName = cameraName;
        this.cameraNo = cameraNo;
        this.cameraInfo = cameraInfo;
    }
}
