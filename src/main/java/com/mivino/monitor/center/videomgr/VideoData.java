/*
 * Holder for one received video frame; the channel handler fills its public fields and hands it to
 * the service.
 */
package com.mivino.monitor.center.videomgr;

import com.mivino.monitor.util.CM_Channel;

/**
 * video data
 */
public class VideoData {
    public int index = 0;
    public boolean keyFrame = false; // is key frame
    public long timestamp = 0; // time stamp
    public int width = 0;
    public int height = 0;
    public int frameType = 0;
    public byte[] data = null;
    public CM_Channel.CM_MONITOR_MODEL_TYPE model = null;
}
