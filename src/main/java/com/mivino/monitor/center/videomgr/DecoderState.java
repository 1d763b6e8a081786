/*
 * Per-decoder state: the last frame size, a frame counter, one H264Decoder and a frame list that
 * allows concurrent reads and writes.
 */
package com.mivino.monitor.center.videomgr;

import com.mivino.h264decoder.H264Decoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DecoderState {
    int width = 0;
    int height = 0;
    int frameIndex = 0;
    H264Decoder decoder = new H264Decoder();
    List<VideoData> frames = new CopyOnWriteArrayList<VideoData>();
}
