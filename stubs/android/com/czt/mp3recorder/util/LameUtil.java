// Stand-in for the mp3recorder library's native LAME binding (com.czt.mp3recorder.util.LameUtil):
// hands on to jump3r, a Java port of LAME, to encode 16-bit PCM to MP3.
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    /** outSampleRate: the encoder keeps the input rate (the app passes the same rate for both). */
    public static synchronized void init(int inSampleRate, int inChannels, int outSampleRate, int outBitrate, int quality) {
        channels = inChannels;
        AudioFormat source = new AudioFormat(inSampleRate, 16, inChannels, true, false);
        encoder = new LameEncoder(source, outBitrate,
                inChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes {@code samples} samples per channel; returns the number of MP3 bytes written to mp3buf. */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            p = put(pcm, p, bufferLeft[i]);
            if (channels == 2) p = put(pcm, p, bufferRight[i]);
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    public static synchronized int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static synchronized void close() {
        if (encoder != null) encoder.close();
        encoder = null;
    }

    private static int put(byte[] pcm, int p, short sample) {
        pcm[p] = (byte) sample;
        pcm[p + 1] = (byte) (sample >> 8);
        return p + 2;
    }
}
