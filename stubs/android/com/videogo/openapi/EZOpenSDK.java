// Stand-in for the EZVIZ (萤石) cloud camera SDK (com.videogo, EZOpenSDK): plain. The cloud and
// its cameras are not rebuilt; the account's devices are the list given to setCloudDevices
// (empty unless a run or test describes them; a run can with -Dez.cloud=serial/cameraNo/name,...),
// and players report a started live view without drawing a picture.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {
    /** The cloud's "accessToken invalid or expired" error. */
    public static final int ERROR_ACCESS_TOKEN_INVALID = 110002;

    private static final EZOpenSDK instance = new EZOpenSDK();
    private static volatile List<EZDeviceInfo> cloudDevices = new ArrayList<EZDeviceInfo>();
    private volatile String accessToken;

    static {
        List<EZDeviceInfo> devices = new ArrayList<EZDeviceInfo>();
        for (String c : System.getProperty("ez.cloud", "").split(",")) {
            String[] f = c.split("/", 3);
            if (f.length < 3) continue;
            EZDeviceInfo d = null;
            for (EZDeviceInfo x : devices) if (x.getDeviceSerial().equals(f[0])) d = x;
            if (d == null) { d = new EZDeviceInfo(); d.setDeviceSerial(f[0]); devices.add(d); }
            EZCameraInfo cam = new EZCameraInfo();
            cam.setDeviceSerial(f[0]);
            cam.setCameraNo(Integer.parseInt(f[1]));
            cam.setCameraName(f[2]);
            d.getCameraInfoList().add(cam);
        }
        cloudDevices = devices;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    /** Stand-in only: the devices the cloud account holds. */
    public static void setCloudDevices(List<EZDeviceInfo> devices) {
        cloudDevices = devices == null ? new ArrayList<EZDeviceInfo>() : new ArrayList<EZDeviceInfo>(devices);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** One page of the account's devices; needs an access token. */
    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        if (accessToken == null || accessToken.length() == 0)
            throw new BaseException("accessToken异常或失效", ERROR_ACCESS_TOKEN_INVALID);
        List<EZDeviceInfo> all = cloudDevices;
        int from = Math.min(all.size(), pageIndex * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<EZDeviceInfo>(all.subList(from, to));
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }
}
