/*
 * Runs a looper thread that turns queued PCM chunks into MP3 with LameUtil and writes them to one
 * file. The recording thread calls enqueue, which adds a copy of each block to a synchronized
 * list. Each periodic position notification, delivered on this thread's handler, encodes one
 * chunk. Message 1 drains the remaining chunks, flushes the encoder, closes the file and quits the
 * looper. start must be called before getHandler, which waits on a latch until run has created the
 * handler.
 */
package com.draroren.xqjyp.audio;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 编码线程
 */
public class EncodeThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {

    private EncodeHandler handler;

    private FileOutputStream outputStream;

    // getHandler() 等待 run() 创建好 handler 后才返回
    private CountDownLatch readyLatcher = new CountDownLatch(1);

    // 待编码队列
    private List<AudioChunk> pendingAudioChunks = Collections.synchronizedList(new ArrayList<AudioChunk>());

    // 编码后的MP3数据缓冲区
    private byte[] mp3Buffer;

    /**
     * For bufferSize 3840 the MP3 buffer is 7200 + 3840 * 2 * 1.25 = 16800 bytes. The output file
     * is opened here, so a bad path throws FileNotFoundException before the thread starts.
     */
    public EncodeThread(File file, int bufferSize) throws FileNotFoundException {
        outputStream = new FileOutputStream(file);
        // 7200 + (1.25 * 缓冲区字节数)
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler binds to the looper prepared just above. The latch opens only after this
        // assignment, so a completed await in getHandler sees the field set.
        handler = new EncodeHandler(this);
        // 调用CountDownLatch的countDown()方法, 时计数器减一,
        // 当时计数器的值为0时, 表明执行countDown()方法的次数达到了1次
        readyLatcher.countDown();
        Looper.loop();
    }

    public Handler getHandler() {
        try {
            // 在这之前先阻塞
            readyLatcher.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
        // Do nothing
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // 录音过程中的将数据回调到这里来处理编码
        encodePending();
    }

    private int encodePending() {
        int read = 0;
        // Encodes at most one chunk per call. It returns that chunk's sample count, or 0 when the
        // queue is empty, which ends the drain loop in handleMessage.
        if (pendingAudioChunks.size() > 0) {
            AudioChunk audioChunk = pendingAudioChunks.remove(0);
            // 将数据转码为MP3
            short[] buffer = audioChunk.getSamples();
            read = audioChunk.getReadSize();
            // The mono samples are passed as both channel arguments.
            int encodedSize = LameUtil.encode(buffer, buffer, read,
                    mp3Buffer);
            if (encodedSize > 0) {
                // 写出MP3
                try {
                    outputStream.write(mp3Buffer, 0, encodedSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return read;
    }

    private void finishEncoding() {
        int flushResult = LameUtil.flush(mp3Buffer);
        if (flushResult > 0) {
            try {
                outputStream.write(mp3Buffer, 0, flushResult);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LameUtil.close();
            }
        }
    }

    public void enqueue(short[] buffer, int readSize) {
        // Called from the recording thread while this thread removes chunks, which is why the list
        // is synchronized.
        pendingAudioChunks.add(new AudioChunk(buffer, readSize));
    }

    static class EncodeHandler extends Handler {
        /**
         * The weak reference means the handler does not by itself keep the thread object
         * reachable.
         */
        WeakReference<EncodeThread> encoderRef;

        public EncodeHandler(EncodeThread encoder) {
            encoderRef = new WeakReference<EncodeThread>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                EncodeThread encoder = encoderRef.get();
                int result;
                do {
                    result = encoder.encodePending();
                } while (result > 0);
                // Clears pending messages and callbacks before the file is finished, so no queued
                // notification encodes after the flush.
                removeCallbacksAndMessages(null);
                encoder.finishEncoding();
                // Quitting ends Looper.loop, so run returns and the thread finishes.
                getLooper().quit();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 待编码的一段录音数据
     */
    private class AudioChunk {
        private short[] samples;

        private int readSize;

        public AudioChunk(short[] buffer, int readSize) {
            samples = buffer.clone(); // 要clone，否则由于引用类型，在下一次读取buffer的值时会被修改
            this.readSize = readSize;
        }

        public short[] getSamples() {
            return samples;
        }

        public int getReadSize() {
            return readSize;
        }
    }
}
