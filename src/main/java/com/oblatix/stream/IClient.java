/*
 * Declares the operations of a stream client as start/stop pairs for preview, voice talk,
 * playback, cloud download and stream transform, plus setup calls. setCallback takes the
 * EZStreamCallback meant to receive messages and data.
 */
package com.oblatix.stream;

import com.hik.CASClient.ST_DEV_INFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

/**
 * A stream client (preview, voice talk, playback, stream conversion). Results are 0 on success,
 * otherwise an error code.
 */
public interface IClient {
    int startPreview();

    int stopPreview();

    int setCallback(EZStreamCallback callback);

    int startVoiceTalk();

    /**
     * Returns a String instead of the int code most other calls use.
     */
    String startVoiceTalkV2();

    int stopVoiceTalk();

    int inputVoiceTalkData(byte[] voiceData, int len, int cmdType);

    int setPlaybackRate(int rate);

    int startPlayback(String startTime, String stopTime, String cloudFileId);

    int stopPlayback();

    ST_DEV_INFO getDevInfo(boolean isLocal);

    void release();

    int startDownloadFromCloud(DownloadCloudParam param);

    int stopDownloadFromCloud();

    int updateParam(InitParam initParam);

    int getClientType();

    void setPlayPort(int playPort);

    /**
     * Reports its result as a boolean rather than an int code.
     */
    boolean startTransform(int type, byte[] secretKey, SystemTransform.OutputDataCB callback);

    void stopTransform();

    String getPlayInfo();

    void setDataCallback2Java(boolean enable);

    void setPlaybackConvert(NET_DVR_COMPRESSION_INFO_V30 param);
}
