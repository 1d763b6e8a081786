/*
 * Wraps the SDK and device-discovery singletons and provides helpers that the stream classes
 * share. initSdk fetches the Sadp instance and then the HCNetSDK instance. Only when both exist
 * does it initialize the SDK, install HcNetExceptionHandler, set a 5-second connect time and
 * return a new manager; otherwise it returns null. Every call repeats this setup and replaces the
 * static instance.
 */
package com.oblatix.hcnetsdk;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.sadp.Sadp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HcNetSdkManager {
    static HCNetSDK sdk;
    static Sadp sadp = null;
    static HcNetSdkManager instance = null;

    private HcNetSdkManager(){}

    final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static HcNetSdkManager initSdk(){
        HcNetSdkManager manager = null;
        sadp = Sadp.getInstance();
        if (sadp != null) {
            sdk = HCNetSDK.getInstance();
            if (sdk == null) {
                // Without the SDK, the discovery library is cleaned up and the method returns
                // null.
                sadp.SADP_Clearup();
                sadp= null;
            } else {
                sdk.NET_DVR_Init();
                sdk.NET_DVR_SetExceptionCallBack(HcNetExceptionHandler.getInstance());
                sdk.NET_DVR_SetConnectTime(5 * 1000);
                instance = new HcNetSdkManager();
                manager = instance;
            }
        }
        return manager;

    }
    /**
     * Maps an SDK error number into this layer's code space: 0 stays 0 and any other value is
     * shifted by 50000, so SDK error 7 becomes 50007.
     */
    int toErrorCode(int ret) {
        return ret == 0 ? 0 : (50000 + ret);
    }
    /**
     * Accepts yyyyMMddHHmmss text, optionally with T and Z markers, which are stripped first.
     * Returns false on null arguments or unparsable text. Calendar months are zero-based, hence
     * the +1.
     */
    boolean parseTime(String time,NET_DVR_TIME stTime) {
        boolean ret = false;
        if (time != null && stTime != null) {
            time = time.replace("T", "");
            time = time.replace("Z", "");
            try {
                Date date = timeFormat.parse(time);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                stTime.dwYear = cal.get(Calendar.YEAR);
                stTime.dwMonth = cal.get(Calendar.MONTH) + 1;
                stTime.dwDay = cal.get(Calendar.DAY_OF_MONTH);
                stTime.dwHour = cal.get(Calendar.HOUR_OF_DAY);
                stTime.dwMinute = cal.get(Calendar.MINUTE);
                stTime.dwSecond = cal.get(Calendar.SECOND);
                ret = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public HCNetSDK getSdk() {
        return sdk;
    }

}
