package com.oblatix.stream;

/**
 * Messages and data of a stream client. Message 7 = device exception. Data types: 1 stream
 * header, 2 stream data, 3 audio, 100 playback finished.
 */
public interface EZStreamCallback {
    void onMessageCallBack(int msg, int err);

    /**
     * type is one of the data types listed above; len counts the bytes of data.
     */
    void onDataCallBack(int type, byte[] data, int len);
}
