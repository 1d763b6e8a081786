// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): plain, no device is reached.
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
