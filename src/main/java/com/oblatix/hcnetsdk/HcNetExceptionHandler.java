/*
 * Routes asynchronous exception notices from the network SDK to the stream client that owns the
 * affected session, which it finds through HcNetStreamClient.clients under the key
 * "userId-handle". For two exception types it converts the SDK's last error with toErrorCode and
 * sends it to that client's callback as message 7. Other types are only logged.
 */
package com.oblatix.hcnetsdk;

import com.oblatix.stream.LogUtil;
import com.hikvision.netsdk.ExceptionCallBack;

public class HcNetExceptionHandler implements ExceptionCallBack {

    static HcNetExceptionHandler instance = null;
    /**
     * Creates the handler on first use. HcNetSdkManager.initSdk installs it with the SDK on every
     * initialization.
     */
    public static HcNetExceptionHandler getInstance() {
        if (instance == null) {
            instance = new HcNetExceptionHandler();
        }
        return instance;
    }
    @Override
    public void fExceptionCallBack(int iType, int iUserID, int iHandle) {

        // Voice-talk handles are never put in this map, so exceptions for them are dropped here.
        HcNetStreamClient ezhcNetClient =HcNetStreamClient.clients.get(iUserID+"-"+iHandle);
        if(ezhcNetClient != null){
            switch (iType) {
                case 32771:
                case 32784:
                    int error = HcNetSdkManager.initSdk().toErrorCode(HcNetSdkManager.initSdk().getSdk().NET_DVR_GetLastError());
                    if (ezhcNetClient.callback != null) {
                        ezhcNetClient.callback.onMessageCallBack(7,error);
                    }
                    break;

                default:
                    LogUtil.d("EZHCNetExceptionMsg", "recv netsdk exception. type result");
                    break;
            }
        }

    }


}
