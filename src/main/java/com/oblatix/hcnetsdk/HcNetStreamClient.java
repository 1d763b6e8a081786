/*
 * Drives one device session through the network SDK (live preview, two-way voice, or playback by
 * time) and can pipe the stream through a SystemTransform converter. A single handle field holds
 * whichever session was started last. Preview and playback register the client in the static
 * clients map so HcNetExceptionHandler can reach it. The SDK data callbacks cache the system
 * header that startTransform needs, feed stream data to the converter, and forward data types 1 to
 * 3 to the EZStreamCallback. Failures return toErrorCode of the SDK's last error, and the stop and
 * send calls return 3 when no session is open.
 */
package com.oblatix.hcnetsdk;

import com.oblatix.stream.DownloadCloudParam;
import com.oblatix.stream.EZStreamCallback;
import com.oblatix.stream.IClient;
import com.oblatix.stream.InitParam;
import com.oblatix.stream.LogUtil;
import com.oblatix.stream.SystemTransform;
import com.hik.CASClient.ST_DEV_INFO;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;
import com.hikvision.netsdk.VoiceDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * HCNetSDK音视频流获取
 */
public class HcNetStreamClient implements IClient {
    /**
     * Shared by all instances and keyed as userId + "-" + handle. An entry is added when a preview
     * or playback starts successfully and removed by the matching stop.
     */
    static Map<String, HcNetStreamClient> clients = new HashMap<>();

    HcNetStreamParam param = null;
    EZStreamCallback callback = null;
    HcNetSdkManager sdkManager = HcNetSdkManager.initSdk();
    HCNetSDK netSdk = sdkManager.getSdk();
    /**
     * -1 means no open session. Otherwise it holds the preview, voice or playback handle,
     * whichever was started last.
     */
    int handle = -1;

    /**
     * Set once playback is running. It tells release that handle is a playback handle and keeps
     * the progress thread looping.
     */
    private boolean playbackActive = false;
    private Thread progressThread = null;

    /**
     * Copy of the last system header received during preview or playback. startTransform returns
     * false until this is set.
     */
    byte[] sysHeader = null;
    byte[] outputHeader = null;
    int outputHeaderLen = 0;
    private long transformHandle = 0;
    private NET_DVR_COMPRESSION_INFO_V30 playbackConvertInfo = null;

    /**
     * volatile because start/stopTransform write it while the data callbacks read it in
     * feedTransform.
     */
    volatile boolean transformRunning = false;
    /**
     * Monitor that lets stopTransform wait up to 500 ms until the converter reports completed
     * output.
     */
    Object lock = new Object();
    SystemTransform.OutputDataCB outputCallback = null;

    /**
     * Copies converter output of type 1 into outputHeader, passes all output to the caller's
     * callback, and wakes stopTransform when bcomplete is 1.
     */
    SystemTransform.OutputDataCB transformOutputCallback = new SystemTransform.OutputDataCB() {
        @Override
        public void onOutputData(byte[] data, int len, int type, int bcomplete) {
            if (type == 1) {
                outputHeader = new byte[len];
                System.arraycopy(data, 0, outputHeader, 0, len);
                outputHeaderLen = len;
            }
            if (null != outputCallback) {
                outputCallback.onOutputData(data, len, type, bcomplete);
            }
            if (bcomplete == 1) {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    };

    /**
     * The param supplies the user ID, channels and link mode for every session; null is rejected
     * at once.
     */
    public HcNetStreamClient(HcNetStreamParam initParam) {
        this.param = initParam;
        if (this.param == null) {
            throw new RuntimeException("EZHCNetStreamParam cannot be null");
        }
    }

    @Override
    public int startPreview() {
        int ret = 0;

        // Type 1 is cached as the system header for startTransform, type 2 is also fed to the
        // converter, type 3 is forwarded unchanged, and any other type is dropped. Nothing runs
        // while no callback is set.
        RealPlayCallBack callBack = (iRealHandle, iDataType, pDataBuffer, iDataSize) -> {
            if (callback != null) {
                int type = -1;
                if (iDataType == 1) {
                    type = 1;
                    sysHeader = new byte[iDataSize];
                    System.arraycopy(pDataBuffer, 0, sysHeader, 0, iDataSize);
                } else if (iDataType == 2) {
                    type = 2;
                    feedTransform(pDataBuffer, iDataSize);
                } else if (iDataType == 3) {
                    type = 3;
                }
                if (type != -1) {
                    callback.onDataCallBack(type, pDataBuffer, iDataSize);
                }
            }
        };
        NET_DVR_CLIENTINFO info = new NET_DVR_CLIENTINFO();
        info.lChannel = param.channel;
        // linkMode 1 selects link mode 0; any other value sets the high bit 0x80000000.
        if (param.linkMode == 1) {
            info.lLinkMode = 0x0;
        } else {
            info.lLinkMode = 0x80000000;
        }
        // On success the client is registered so the exception handler can route errors for this
        // handle to it.
        handle = netSdk.NET_DVR_RealPlay_V30(param.userId, info, callBack,true);
        if (handle == -1) {
            ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
        }else {
            clients.put(param.userId+"-"+handle,this);
        }
        return ret;
    }

    @Override
    public int stopPreview() {
        int ret = 3;
        if(handle != -1) {
            boolean stoped = netSdk.NET_DVR_StopRealPlay(handle);
            if(stoped) {
                ret = 0;
            }else{
                ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
            }
            // The map entry and handle are cleared even if the SDK stop call failed.
            clients.remove(param.userId+"-"+handle);
            handle = -1;
        }
        return ret;
    }

    @Override
    public int setCallback(EZStreamCallback callback) {
        this.callback = callback;
        return 0;
    }

    @Override
    public int startVoiceTalk() {
        // Received voice data is forwarded as data type 3.
        VoiceDataCallBack voiceDataCallBack = new VoiceDataCallBack() {
            @Override
            public void fVoiceDataCallBack(int voiceHandle, byte[] pDataBuffer, int iDataSize, int audioFlag) {
                if(callback != null) {
                    callback.onDataCallBack(3,pDataBuffer,iDataSize);
                }
            }
        };
        int ret = 0;
        // The voice handle is not registered in clients, and release relies on that to tell it
        // apart from a preview.
        handle = netSdk.NET_DVR_StartVoiceCom_MR_V30(param.userId,param.voiceChannel,voiceDataCallBack);
        if(handle == -1) {
            ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
        }
        return ret;
    }

    @Override
    public String startVoiceTalkV2() {
        return null;
    }

    @Override
    public int stopVoiceTalk() {
        int ret;
        if(handle == -1) {
            ret = 3;
        }else {
            ret = 0;
            boolean bRet=netSdk.NET_DVR_StopVoiceCom(handle);
            if(!bRet) {
                ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
            }
            handle = -1;
        }
        return ret;
    }

    @Override
    public int inputVoiceTalkData(byte[] voiceData,int iVoiceDataLen,int iVoiceCmdType) {
        int ret;
        if(handle == -1) {
            ret = 3;
        }else {
            ret = 0;
            // Sends iVoiceDataLen bytes of voiceData; iVoiceCmdType is not used.
            boolean bRet=netSdk.NET_DVR_VoiceComSendData(handle, voiceData, iVoiceDataLen);
            if(!bRet) {
                ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
            }
        }
        return ret;
    }

    @Override
    public int setPlaybackRate(int rate) {
        return 0;
    }

    @Override
    public int startPlayback(String startTime, String stopTime, String cloudFileId) {
        int ret = 2;
        // Both times need at least the 14 characters of yyyyMMddHHmmss. Otherwise 2 is returned
        // before any SDK call.
        if (startTime == null || startTime.length() < 14 || stopTime == null || stopTime.length() < 14) {
            return ret;
        }
        // Same type handling as the preview callback: the header is cached, stream data feeds the
        // converter, and types 1 to 3 are forwarded.
        PlaybackCallBack playbackCallBack  = new PlaybackCallBack() {
            @Override
            public void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                if (callback != null) {
                    int type = -1;
                    if (iDataType == 1) {
                        type = 1;
                        sysHeader = new byte[iDataSize];
                        System.arraycopy(pDataBuffer, 0, sysHeader, 0, iDataSize);
                    } else if (iDataType == 2) {
                        type = 2;
                        feedTransform(pDataBuffer, iDataSize);
                    } else if (iDataType == 3) {
                        type = 3;
                    }
                    if (type != -1) {
                        callback.onDataCallBack(type, pDataBuffer, iDataSize);
                    }
                }
            }
        };
        NET_DVR_TIME startT = new NET_DVR_TIME();
        NET_DVR_TIME stopT = new NET_DVR_TIME();
        // If either time fails to parse, ret stays 2 and no session is opened.
        if (HcNetSdkManager.initSdk().parseTime(startTime, startT) && HcNetSdkManager.initSdk().parseTime(stopTime, stopT)) {
            ret = 0;
            handle = netSdk.NET_DVR_PlayBackByTime(param.userId, param.channel, startT, stopT);
            if (handle == -1) {
                ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
                netSdk.NET_DVR_SetPlayDataCallBack(param.userId, null);
                return ret;
            }
            // Each later failing step stops the newly opened playback and resets handle to -1
            // before returning the SDK error.
            boolean bret = netSdk.NET_DVR_SetPlayDataCallBack(handle, playbackCallBack);
            if (!bret) {
                ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
                netSdk.NET_DVR_StopPlayBack(handle);
                handle = -1;
                return ret;
            }
            // Compression settings given through setPlaybackConvert are applied with control
            // command 33 before command 1 is sent.
            if(playbackConvertInfo!=null){
                bret = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V50(handle, 33, playbackConvertInfo, null);
                if (!bret) {
                    ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
                    HCNetSDK.getInstance().NET_DVR_StopPlayBack(handle);
                    handle = -1;
                    return ret;
                }
            }
            // Command 1 is issued last. Only after it succeeds is the client registered and
            // playback marked active.
            bret = netSdk.NET_DVR_PlayBackControl_V40(handle, 1, null, 0, null);
            if (!bret) {
                ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
                netSdk.NET_DVR_SetPlayDataCallBack(handle, null);
                netSdk.NET_DVR_StopPlayBack(handle);
                handle = -1;
                return ret;
            }
            clients.put(param.userId+"-"+handle,this);
            playbackActive = true;
            // At most one progress thread runs per client; a thread still alive from earlier
            // playback is kept.
            if (progressThread == null || !progressThread.isAlive()) {
                // polls the playback position and reports the end of the record
                progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls once a second. Exits when stopPlayback clears playbackActive or
                        // handle, on interruption, or right after sending data type 100 when the
                        // position reaches 100.
                        while (handle > -1&&playbackActive) {
                            int rate = netSdk.NET_DVR_GetPlayBackPos(handle);
                            if (rate == 100 && callback != null) {
                                callback.onDataCallBack(100, null,0);
                                break;
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                });
                progressThread.start();
            }
        }
        return ret;
    }

    @Override
    public int stopPlayback() {
        int ret;
        if (handle == -1) {
            ret = 3;
        } else {
            // Cleared first so the progress thread leaves its loop.
            playbackActive = false;
            ret = 0;
            boolean b = netSdk.NET_DVR_StopPlayBack(handle);
            if (!b) {
                ret = sdkManager.toErrorCode(netSdk.NET_DVR_GetLastError());
            }
            clients.remove(param.userId+"-"+handle);
            handle = -1;
        }
        return ret;
    }

    @Override
    public ST_DEV_INFO getDevInfo(boolean isLocal) {
        return null;
    }

    @Override
    public void release() {
        // The stop call matching the kind of session the handle belongs to is used here.
        if (handle != -1) {
            if (playbackActive) {
                stopPlayback();
            } else if (clients.get(param.userId+"-"+handle) == this) {
                stopPreview();
            } else {
                stopVoiceTalk();
            }
        }
        // The converter is stopped whether or not a session was open.
        stopTransform();
    }

    @Override
    public int startDownloadFromCloud(DownloadCloudParam param) {
        return 3;
    }

    @Override
    public int stopDownloadFromCloud() {
        return 3;
    }

    @Override
    public int updateParam(InitParam initParam) {
        return 3;
    }

    @Override
    public int getClientType() {
        return -1;
    }

    @Override
    public void setPlayPort(int playPort) {

    }
    /**
     * 开启转换流
     */
    @Override
    public boolean startTransform(int type, byte[] secretKey, SystemTransform.OutputDataCB callback) {
        boolean result = false;
        if (null != sysHeader) {
            // The converter is built from the cached system header, so a preview or playback must
            // have delivered a header first.
            byte[] header = SystemTransform.getHeaderForRecording(sysHeader, type);

            transformHandle = SystemTransform.create(header, header.length, type, transformOutputCallback);

            if (0 != transformHandle) {

                if (null != secretKey) {
                    // The key length is passed in bits, so a 16-byte key gives 128. On failure the
                    // converter is released and transformHandle is reset to 0.
                    if (0 != SystemTransform.setEncryptKey(transformHandle, 1, secretKey, secretKey.length * 8)) {
                        if (0 != SystemTransform.release(transformHandle)) {
                            LogUtil.d("EZHCNetClient", "StreamConvert Release fail");
                        }
                        transformHandle = 0;
                        return result;
                    }
                }

                if (0 != SystemTransform.start(transformHandle)) {
                    if (0 != SystemTransform.release(transformHandle)) {
                        LogUtil.d("EZHCNetClient", "StreamConvert Release fail");
                    }
                    transformHandle = 0;
                    LogUtil.d("EZHCNetClient", "mStreamConvert.Start fail");
                    return result;
                }
                // The caller's callback and the running flag are set only after start succeeds, so
                // feedTransform sends nothing before then.
                outputCallback = callback;
                transformRunning = true;
                result = true;
            }
        }
        return result;
    }

    @Override
    public void stopTransform() {
        // Cleared first so feedTransform stops sending data before the converter is stopped.
        transformRunning = false;

        if (0 != transformHandle) {
            // If stop reports failure, it waits up to 500 ms for the output callback to signal a
            // completed block before releasing.
            if (0 != SystemTransform.stop(transformHandle)) {
                LogUtil.d("EZHCNetClient", "StreamConvert Stop fail,wati 500ms");
                synchronized (lock) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (0 != SystemTransform.release(transformHandle)) {
                LogUtil.d("EZHCNetClient", "StreamConvert Release fail");
            }
            transformHandle = 0;
        }

        // Cleared even when no converter existed, so later output reaches no caller.
        outputCallback = null;
    }

    @Override
    public String getPlayInfo() {
        return null;
    }

    @Override
    public void setDataCallback2Java(boolean enble) {

    }

    /**
     * Returns 3 without sending input when no converter is running; otherwise returns the
     * converter's own result.
     */
    private int feedTransform(byte[] data, int dataLen) {
        int ret = 3;
        if (0 != transformHandle && transformRunning) {
            ret = SystemTransform.inputData(transformHandle, 0, data, dataLen);
        }
        return ret;

    }

    @Override
    public void setPlaybackConvert(NET_DVR_COMPRESSION_INFO_V30 param) {
        // Read by the next startPlayback; a playback already running keeps its settings.
        this.playbackConvertInfo = param;
    }
}
