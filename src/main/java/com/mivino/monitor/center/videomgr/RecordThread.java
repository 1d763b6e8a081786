/*
 * Runs the two worker loops of a channel's recording pipeline. encodeH264Frames drains the
 * channel's encodeQueue, encodes each raw frame with H264Encoder and pushes the result onto
 * recordQueue. recordMp4 drains recordQueue and writes the H.264 data into an MP4 file through
 * Mp4Util. Both loops take the channel key as lParam and look the channel up in VideoService. They
 * keep polling with 1 ms sleeps until VideoThreadManager reports the given thread idle. Frame
 * size, bit rate and QP settings are instance fields used by the encode loop.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.confcenter.videomgr.H264Encoder;
import com.mivino.mp4.Mp4Util;

public class RecordThread {
        private String tag = "CM_ThreadRecord";
		private String fileName = null;
		private final int invalidHandle = -1;
		private String filePath = null;
		private VideoService videoService;
		private int frameWidth = 0;
		private int frameHeight = 0;
		private int bitRate = 100; 
		private int qpMin = 38;
		private int qpMax = 10;
		public Thread thread = null;
		
		public RecordThread(VideoService videoService, String file) {
			filePath = file;
			this.videoService = videoService;
		}
		
		// 查找 H264 起始码 00 00 00 01 或 00 00 01，返回其位置，找不到返回 -1
		int findStartCode(byte[] pBuf,int sz)
		{
			int ret = -1;
			// Buffers shorter than 4 bytes return -1 without scanning.
			if(sz >= 4)
			{
					for( int i = 0 ;i < sz-4;i++)
					{
						int b1, b2, b3, b4;
						b1 = pBuf[i + 0];
						b2 = pBuf[i + 1];
						b3 = pBuf[i + 2];
						b4 = pBuf[i + 3];
						// The 4-byte form is tested first at each position, so 00 00 00 01 at i
						// returns i rather than the 3-byte match at i+1.
						if(b1 == 0 && b2 == 0 && b3 == 0 && b4 == 1)
						{
							ret = i; 
							break;
						}
						
						int l1 =pBuf[i + 0];
						int l2 =pBuf[i + 1];
						int l3 =pBuf[i + 2];
						if(l1 == 0 && l2 == 0 && l3 == 1)
						{
							ret = i; 
							break;
						}
					}
			}
			return ret;
		}
	
		/**
		 * Writes the channel's recordQueue to the MP4 at the path passed as object; a null path or
		 * an unknown channel returns at once. Each frame's handle is looked up by its width and
		 * height, and until one exists, frames that are not key frames are dropped.
		 */
		public void recordMp4(Thread thread, Object object, long lParam) {
			this.thread = thread;
			VideoThreadManager threads = videoService.getWorkers();
			long key = lParam;
			String path = (String)object;
			if(path != null)
			{
				// Defaults used when the opening key frame is not an SPS; profile and level then
				// persist for all later writes.
				short profile = 100;
				short profile_compat = 0;
				short level = 0;
				
				ChannelInfo tempChannelInfo = videoService
						.getChannelInfo(key);
				if (tempChannelInfo != null) {
					Mp4Util file = new Mp4Util();
					try {
						// The loop runs until the thread manager marks this thread idle, which is
						// how the recording is stopped.
						while (!threads.isIdle(thread)) {
								VideoData param = tempChannelInfo.recordQueue
										.poll();
								if ((param != null) && (param.data != null)) {
									int h264Index = findStartCode(param.data, param.data.length);
									if(-1 != h264Index){
										long hFile = file.getTrackIdBySize(param.width, param.height);
										if(hFile == 0){// 是否已经生成了输出的MP4文件
											if(!param.keyFrame){// 新文件必须从关键帧开始
												continue;
											}
											
											{
												byte[] realH264Data = new byte[param.data.length - h264Index - 1];
												
												System.arraycopy(param.data, h264Index, realH264Data, 0, realH264Data.length);
												
												// Parses the NAL header after a 4-byte start code,
												// so profile and level can be taken from an SPS.
												BitReader bitStream = new BitReader(realH264Data, realH264Data.length);
												
												// start code
												bitStream.readBits(32);
												// forbidden bit fixed 0
												bitStream.readBits(1);
												// ref_idc
												bitStream.readBits(2);
												// nal_unit_type, 7 is sps and 8 is pps
												int type = bitStream.readBits(5); // read for check, is sps flags
												if (type == 7) {
													// SPS header
													profile = (short) bitStream.readBits(8);
													bitStream.readBits(8);
													level = (short) bitStream.readBits(8);												
												}
											}
												
											// The file is opened only on a key frame, so every
											// output starts at a frame that can be decoded on its
											// own.
											hFile = file.openFile(path);
											// A negative handle ends the method; the finally block
											// still closes all files.
											if(hFile < 0){
												Log.e(tag, "open file failed error code = " + hFile, new RuntimeException());
												return ;
											}else
												fileName = file.getFilePath(hFile);
										}
										// Data is written from the start code to the end, so bytes
										// before it are dropped; e.g. a start code at 2 in a
										// 100-byte buffer writes 98 bytes.
										int realLen = param.data.length - h264Index; 
										byte[] realH264Data = new byte[realLen];
										System.arraycopy(param.data, h264Index, realH264Data, 0, realLen);
										file.writeVideoFrame(hFile, 90000, 10, param.width, param.height, profile, profile_compat, level, realH264Data, realLen);
										
									}else{
										Log.e(tag, "is inValid H264 Data! bufer is:");
									}
									Thread.sleep(1);
								} else {
									// The 1 ms sleep keeps the loop from spinning while the queue
									// is empty.
									Thread.sleep(1);
								} 
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						file.closeAll();
					}
				}
			}
		}

	/**
	 * Encodes raw frames from encodeQueue and feeds the results into recordQueue for recordMp4.
	 * The encoder is configured from the first frame's size and is reconfigured when the size or
	 * settings differ.
	 */
	public void encodeH264Frames(Thread thread, Object object, long lParam) {
		VideoThreadManager threads = videoService.getWorkers();
		H264Encoder encoder = new H264Encoder();
		long key = lParam;
		ChannelInfo tempChannelInfo = videoService.getChannelInfo(key);
		if (tempChannelInfo != null) {
			try {
				byte[] outData = null;
				while (!threads.isIdle(thread)) {
					VideoData param = tempChannelInfo.encodeQueue.poll();
					if ((param != null) && (param.data != null)) {
						byte[] data = param.data;

						if (!encoder.isOpen()) {
							frameWidth = param.width;
							frameHeight = param.height;
							encoder.configure(frameWidth, frameHeight,
									bitRate, qpMin, qpMax);
							// The output buffer is one byte per pixel plus 100, e.g. 640x480 gives
							// 307300 bytes.
							outData = new byte[(frameWidth * frameHeight) + 100];
						} else {
							// The frame size is compared with the configured size and the other
							// fields against encoder getters of different names, so a mismatch
							// here triggers a reconfigure and the current frame is skipped.
							if ((param.width != frameWidth)
									|| (param.height != frameHeight)
									|| (bitRate != encoder.getFrameInterval())
									|| (qpMin != encoder.getQp())
									|| (qpMax != encoder.getFps())) {
								frameWidth = param.width;
								frameHeight = param.height;
								encoder.release();
								encoder.configure(frameWidth, frameHeight,
										bitRate, qpMin, qpMax);
								outData = new byte[(frameWidth * frameHeight) + 100];
								continue;
							}
						}
						boolean isKeyFrame = false;
						int len = 0;
						int ret = encoder.encode(data, outData);
						if (ret > 0) {
							// high byte flags a key frame, low 24 bits hold the length
							int tempFlag = ret >>> 24;
							if (tempFlag > 0) {
								isKeyFrame = true;
							} else {
								isKeyFrame = false;
							}
							// e.g. ret 0x01000A00 gives a key frame of length 0x000A00, that is
							// 2560 bytes.
							len = ret & 0xffffff;
						} else {
							Log.e(tag, "encode error ret = " + ret);
						}
						byte[] recorderData = new byte[len];
						System.arraycopy(outData, 0, recorderData, 0, len);
						VideoData waitWrite = new VideoData();
						waitWrite.data = recorderData;
						waitWrite.width = frameWidth;
						waitWrite.height = frameHeight;
						waitWrite.keyFrame = isKeyFrame;
						waitWrite.data = recorderData;
						// recordQueue is a ConcurrentLinkedQueue, so offering here while recordMp4
						// polls on another thread needs no extra lock.
						tempChannelInfo.recordQueue.offer(waitWrite);
						Thread.sleep(1);
					} else {
						Thread.sleep(1);
					}
				}
			} catch (Exception e) {

			} finally {
				// Releasing in finally frees the encoder however the loop ends.
				if (encoder.isOpen()) {
					encoder.release();
				}
			}
		}
	}
}
