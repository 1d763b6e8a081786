package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Cloud cameras: the nursery's allowed cameras are listed, and one opens in live view. */
public class CameraTest extends AppCase {
    /**
     * Cameras are numbered from 1 in the order of the names. For example, device("D1", "a", "b")
     * gives cameras 1 "a" and 2 "b".
     */
    static EZDeviceInfo device(String serial, String... names) {
        EZDeviceInfo d = new EZDeviceInfo();
        d.setDeviceSerial(serial);
        for (int i = 0; i < names.length; i++) {
            EZCameraInfo c = new EZCameraInfo();
            c.setDeviceSerial(serial);
            c.setCameraNo(i + 1);
            c.setCameraName(names[i]);
            d.getCameraInfoList().add(c);
        }
        return d;
    }

    @Test
    public void listsAllowedCamerasAndPlays() throws Exception {
        List<EZDeviceInfo> cloud = new ArrayList<>();
        cloud.add(device("D10000001", "大门", "大一班教室", "厨房"));
        cloud.add(device("D20000002", "操场"));
        // Four cameras on two devices are on the account. Which ones show is decided by the
        // nursery's allowed list.
        EZOpenSDK.setCloudDevices(cloud);
        signIn("13800000001", "123456");
        // nothing in the app starts the camera list: it is opened as another app would
        run("open CameraActivity title=视频监控", "wait 300");
        assertEquals("CameraActivity", screen());
        assertNotNull(phone.find("大门"));
        assertNotNull(phone.find("大一班教室"));
        assertNull(phone.find("厨房"));    // on the account, but not allowed for this nursery
        // None of the second device's cameras are allowed, so its only camera is absent.
        assertNull(phone.find("操场"));
        run("tap 大一班教室", "wait 300");
        assertEquals("CameraRealPlayActivity", screen());
        assertEquals("大一班教室", ((android.widget.TextView) phone.find("tv_title")).getText().toString());
        android.app.Dialog wait = ShadowDialog.getLatestDialog();   // the wait dialog closes once the live view started
        // This passes both when no dialog was ever shown and when the last one was dismissed.
        assertEquals(false, wait != null && wait.isShowing());
    }
}
