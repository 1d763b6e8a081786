// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): plain, no device is reached.
// Every preview, voice talk or playback request fails with "device not reachable" (error 7),
// as a device network with no devices would answer.
package com.hikvision.netsdk;

public class HCNetSDK {
    /** NET_DVR_NETWORK_FAIL_CONNECT */
    static final int ERROR_NETWORK_FAIL_CONNECT = 7;

    private static final HCNetSDK instance = new HCNetSDK();
    private int lastError = 0;
    private int connectTime = 3000;

    public static HCNetSDK getInstance() {
        return instance;
    }

    public boolean NET_DVR_Init() {
        lastError = 0;
        return true;
    }

    /**
     * The callback is dropped, so nothing is ever reported to it.
     */
    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        return true;
    }

    public boolean NET_DVR_SetConnectTime(int ms) {
        connectTime = ms;
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO info, RealPlayCallBack callBack, boolean blocked) {
        lastError = ERROR_NETWORK_FAIL_CONNECT;
        return -1;
    }

    public boolean NET_DVR_StopRealPlay(int handle) {
        return true;
    }

    public int NET_DVR_StartVoiceCom_MR_V30(int userId, int voiceChannel, VoiceDataCallBack callBack) {
        lastError = ERROR_NETWORK_FAIL_CONNECT;
        return -1;
    }

    public boolean NET_DVR_StopVoiceCom(int handle) {
        return true;
    }

    public boolean NET_DVR_VoiceComSendData(int handle, byte[] data, int len) {
        lastError = ERROR_NETWORK_FAIL_CONNECT;
        return false;
    }

    public int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
        lastError = ERROR_NETWORK_FAIL_CONNECT;
        return -1;
    }

    public boolean NET_DVR_SetPlayDataCallBack(int handle, PlaybackCallBack callBack) {
        return handle >= 0;
    }

    public boolean NET_DVR_StopPlayBack(int handle) {
        return true;
    }

    public boolean NET_DVR_PlayBackControl_V50(int handle, int command, NET_DVR_COMPRESSION_INFO_V30 in, Object out) {
        return false;
    }

    public boolean NET_DVR_PlayBackControl_V40(int handle, int command, byte[] in, int inLen, NET_DVR_PLAYBACK_INFO out) {
        return false;
    }

    /**
     * This is always 100, the value the real SDK gives when playback has finished, while a real
     * device reports its progress between 0 and 100.
     */
    public int NET_DVR_GetPlayBackPos(int handle) {
        return 100;
    }
}
