/*
 * Records 16-bit mono microphone audio at 44100 Hz and streams it to an EncodeThread, which writes
 * MP3 to the output file. startRecording sets up the AudioRecord, the encoder and the buffer. It
 * then starts a reader thread that queues each block on the encoder and shows the block's RMS
 * level on the progress bar. stopRecording only clears the flag; the reader thread then releases
 * the recorder and sends the encoder its stop message. setProgressBar must be called before
 * startRecording.
 */
package com.draroren.xqjyp.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.widget.ProgressBar;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.IOException;

/**
 * 用于录制MP3音频文件
 */
public class AudioRecorder {

    // 用于麦克风获取音频数据并输出到文件（可能需要编码）
    private AudioRecord audioRecord = null;
    private EncodeThread encoder;
    private File outputFile;
    private boolean recording = false;
    // 从麦克风源进行录音
    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;

    // 录音的采样频率
    private final static int AUDIO_SAMPLE_RATE = 44100;

    private final static int FRAME_COUNT = 160;

    // 录制通道
    private final static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;

    // 音频采集格式
    private final static PCMFormat PCM_FORMAT = PCMFormat.PCM_16BIT;

    private ProgressBar progressBar;
    private int amplitude;
    private short[] buffer;
    private int bufferSize;

    public AudioRecorder(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * 开始录音
     *
     * @throws IOException 当输出音频文件创建失败时
     */
    public void startRecording() throws IOException {
        // A repeat call while already recording is ignored, so only one reader thread exists at a
        // time.
        if (recording) {
            return;
        }

        prepareRecorder();

        audioRecord.startRecording();
        recording = true;

        new Thread() {
            @Override
            public void run() {
                //设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                while (recording) {
                    int read = audioRecord.read(buffer, 0, bufferSize);
                    if (read > 0) {
                        encoder.enqueue(buffer, read);
                        // 计算音量
                        updateAmplitude(buffer, read);
                    }
                }
                // 释放资源
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                // send stop encoding message
                Message msg = Message.obtain(encoder.getHandler(),
                        1);
                // Message 1 makes EncodeHandler drain all queued chunks, flush and close the file,
                // and quit its looper. It is sent only after the last enqueue.
                msg.sendToTarget();
            }

            private void updateAmplitude(short[] buffer, int bufferReadResult) {
                long v = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (int i = 0; i < bufferReadResult; i++) {
                    v = v + (buffer[i] * buffer[i]);
                }
                // 平方和除以数据总长度，得到音量大小
                if (bufferReadResult > 0) {
                    // Example: samples 300 and -400 give 90000 + 160000 = 250000. Long division by
                    // 2 gives 125000, and its square root gives amplitude 353 on a bar whose
                    // maximum is 1000.
                    double mean = v / bufferReadResult;
                    amplitude = (int) Math.sqrt(mean);
                    progressBar.setProgress(amplitude);
                }

            }
        }.start();
    }

    /**
     * 设置进度条
     *
     * @param progressBar 用于显示音量的进度条
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        //使用确定进度模式来显示音量
        this.progressBar.setIndeterminate(false);
        this.progressBar.setMax(getMaxProgress());
    }

    /**
     * 获取进度条的最大值
     */
    public int getMaxProgress() {
        return 1000;
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // The reader thread sees the cleared flag after its current read returns, and it performs
        // the whole shutdown.
        recording = false;
    }

    /**
     * 准备录音前的配置
     *
     * @throws IOException 输出文件创建失败时
     */
	private void prepareRecorder() throws IOException {
		bufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, CHANNEL,
				PCM_FORMAT.getAudioFormat());
		int bytesPerFrame = PCM_FORMAT.getBytesPerFrame();
		// Rounds the buffer up to a whole number of FRAME_COUNT frames. For example, a 3584-byte
		// minimum at 2 bytes per frame gives 1792 frames with remainder 32, so it grows to 1920
		// frames and bufferSize becomes 3840.
		int frameSize = bufferSize / bytesPerFrame;
		if (frameSize % FRAME_COUNT != 0) {
			frameSize += (FRAME_COUNT - frameSize % FRAME_COUNT);
			bufferSize = frameSize * bytesPerFrame;
		}

		audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, CHANNEL,
				PCM_FORMAT.getAudioFormat(), bufferSize);

		buffer = new short[bufferSize];

		// 设置Lame编码引擎的配置
		LameUtil.init(AUDIO_SAMPLE_RATE, 1, AUDIO_SAMPLE_RATE, 32, 7);

		// 用于编码
		encoder = new EncodeThread(outputFile, bufferSize);

		// 开启编码线程
		encoder.start();
		// The encoder must already be started here, because getHandler blocks until run has built
		// the handler. Notifications then arrive on the encoder's looper every FRAME_COUNT frames.
		audioRecord.setRecordPositionUpdateListener(encoder, encoder.getHandler());
		audioRecord.setPositionNotificationPeriod(FRAME_COUNT);
	}
}
