/*
 * Runs a decode loop and a draw loop over one shared list of channel keys. decodeLoop takes one
 * compressed frame per channel per pass and decodes it into a width*height*2 byte buffer. The
 * result goes into that channel's pendingFrames. drawLoop polls one frame per channel, paces it
 * against remote timestamps and hands it to the video service. Both loops hold the same lock for a
 * pass and wait on notEmpty while the list is empty. They exit once running is false or the worker
 * pool reports the thread idle.
 */
package com.mivino.monitor.center.videomgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DecodeThread {
	private ArrayList<Long> channelKeys = new ArrayList<Long>();
	private VideoService videoService;
	
	/**
	 * The lock and condition are also taken by VideoThreadManager.stopAll2, which signals them to
	 * wake a waiting loop when stopping.
	 */
	final ReentrantLock lock = new ReentrantLock();
	final Condition notEmpty = lock.newCondition();
	
    /**
     * When more than 100 frames wait across both queues, pacing is skipped and frames are dropped.
     */
    final int maxWaitDataSize = 100;
    /**
     * The drop count is the backlog divided by this, so a backlog of 120 drops up to 2 frames.
     */
    final int batchDivisor = 50;
	final int pollRounds = 2;
	/**
	 * Pacing is resynchronised after every 50th draw.
	 */
	final int checkInterval = 50;
	final private long minSleepMs = (long)2;
	public boolean running = false;
	private boolean accepting = true;
	
	public DecodeThread(VideoService service) {
		this.videoService = service;
	}
	
	public void decodeLoop(Thread thread, Object userData, long intParam) {
		VideoThreadManager videoThreadManager = videoService.getWorkers();
		while (!videoThreadManager.isIdle(thread) && running) {
			lock.lock();
			
			try {
			if (channelKeys.size() <= 0) {
				// After waking, the pass simply iterates an empty list if nothing was added, and
				// the while condition then rechecks running.
				notEmpty.await();
			}
			
			Iterator<Long> iter = channelKeys.iterator();
			while (iter.hasNext()) {
				Long channelKey = iter.next();
				Long key = channelKey.longValue();
				ChannelInfo infos = videoService.getChannelInfo(key);
				if (infos == null) {
					continue;
				}
				
				DecoderState videoDecoder = infos.videoState;
				if (videoDecoder != null && videoDecoder.frames.size() > 0) {
					// Only the head frame is taken, so channels are served one frame each in turn.
					VideoData vsHead = videoDecoder.frames.remove(0);
					if (vsHead == null) {
						continue;
					}
					
					byte[] rgbData;
					synchronized(this){
						// The buffer is sized from the decoder state, e.g. 640x480 gives 614400
						// bytes. A frame that fails to decode is dropped.
						rgbData = new byte[videoDecoder.width * videoDecoder.height * 2];
					}
					boolean decodeResult = videoDecoder.decoder.decode(vsHead.data, vsHead.data.length, rgbData, null);
					if (decodeResult) {
						VideoData decoderData = new VideoData();
						decoderData.data = rgbData;
						decoderData.width = vsHead.width;
						decoderData.height = vsHead.height;
						decoderData.timestamp = vsHead.timestamp;
						decoderData.keyFrame = vsHead.keyFrame;
						decoderData.frameType = vsHead.frameType;
						infos.pendingFrames.offer(decoderData);
					}
				}	
			}
			
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				lock.unlock();
			}
			
			try {
				// The sleep runs after unlocking, which lets drawLoop get the lock between passes.
				Thread.sleep((long)1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeChannel(long channelKey) {
		if (channelKeys.contains(channelKey)) {
			channelKeys.remove(channelKey);
		}
	}
	
	public boolean addChannel(long channelKey) {
		if (!channelKeys.contains(channelKey)) {
			channelKeys.add((long)channelKey);
			return true;
		}
		return false;
	}
	
	public int channelCount() {
		return channelKeys.size();
	}
	
	public void drawLoop(Thread thread, Object userData, long intParam) {
		VideoThreadManager videoThreadManager = videoService.getWorkers();
		while (!videoThreadManager.isIdle(thread) && running) {
			lock.lock();
			
			try {
			if (channelKeys.size() <= 0) {
				notEmpty.await();
			}
			
			Iterator<Long> iter = channelKeys.iterator();
			while (iter.hasNext()) {
				// 轮询各通道，取出解码图像并绘制
				Long channelKey = iter.next();
				Long key = channelKey.longValue();
				ChannelInfo infos = videoService.getChannelInfo(key);
				if (infos == null) {
					continue;
				}
				
				DecoderState vDecoder = infos.videoState;
				if (vDecoder == null) {
					continue;
				}
				
				if (infos.pendingFrames.size() <= 0) {
					continue;
				}
				
				VideoData vdWaitData = infos.pendingFrames.poll();
				long startTime;
				// The frame is sent at once, and its local send time and timestamp become the
				// reference pair used by waitBeforeDraw. Here bytesReceived and bytesSent hold
				// these times, frameCount holds the average draw time in ms and lastFrameTime
				// counts draws.
				if (infos.active && vdWaitData.timestamp != 0) {
					startTime = System.currentTimeMillis();
					videoService.notifyVideoData(infos.channelKey, vdWaitData);
					infos.bytesReceived = startTime;
					infos.bytesSent = vdWaitData.timestamp;
					infos.active = false;
				}
				
				waitBeforeDraw(infos, vdWaitData.timestamp);
				startTime = System.currentTimeMillis();
				videoService.notifyVideoData(infos.channelKey, vdWaitData);
				// The first draw seeds the average with its own duration.
				if (infos.frameCount == 0) {
					infos.frameCount = System.currentTimeMillis() - startTime;
					++infos.lastFrameTime;
				} else {
					long lastDrawTime = System.currentTimeMillis() - startTime;
					long max = Long.MAX_VALUE;
					long averageMax = (max-lastDrawTime)/infos.frameCount;
					if (averageMax>=max){
						infos.lastFrameTime=1000;
					}
					else {
						// Running average, e.g. an average of 10 ms over 4 draws plus a new 20 ms
						// draw gives (40+20)/5 = 12.
						infos.frameCount = (infos.frameCount * infos.lastFrameTime + lastDrawTime) / (infos.lastFrameTime + 1);
						++infos.lastFrameTime;
					}
				}
				// Draw counts of 50, 100 and so on re-arm the resync above, including the 1000 set
				// by the guard.
				if (!infos.active && (infos.lastFrameTime % checkInterval == 0)) {
					infos.active = true;
				}
			}
			
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				lock.unlock();
			}
			
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 等待
	 */
    private void waitBeforeDraw(ChannelInfo infos, long time) {
        List<VideoData> lstVideoDatas = infos.videoState.frames;
        Queue<VideoData> queueWaitDraw = infos.pendingFrames;
        int totalWaitDataSize = lstVideoDatas.size() + queueWaitDraw.size();
        if(totalWaitDataSize <= 0) {
            try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        } else {
            VideoData fData = queueWaitDraw.peek();
            if(fData == null) {
                // pendingFrames is empty here, so the undecoded list must hold at least one frame,
                // given total is above 0.
                fData = lstVideoDatas.get(0);
            }
            // Frames with index 65535 are drawn without waiting.
            if(fData == null || fData.index == 65535) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            long localInterval = currentTime - infos.bytesReceived;
            long remoteInterval = fData.timestamp - infos.bytesSent;
            // Remote time elapsed since the reference, minus the average draw time, minus local
            // time elapsed. For example, 200 - 10 - 150 gives a 40 ms sleep, clamped to 0..125.
            long sleepTime = remoteInterval - infos.frameCount - localInterval;
            if(sleepTime < 0) {
                sleepTime = 0;
            } else if(sleepTime > 125) {
                sleepTime = 125;
            }

            if(totalWaitDataSize > maxWaitDataSize) {
                sleepTime = 0;
                dropExcessFrames(queueWaitDraw, totalWaitDataSize);
            }

            try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Drops frames from the head of the draw queue, at most total/50 of them, and stops at the
     * first key frame, so key frames are never dropped. A total below 50 drops nothing. The total
     * includes undecoded frames, but only the draw queue is trimmed.
     */
    public void dropExcessFrames(Queue<VideoData> queueWaitDraw, int total) {
        int size = total;
        int tem = 0;
        boolean canDrop = true;

        if(size == 0) {
            return;
        }

        tem = size / batchDivisor;
        if(tem == 0) {
            return;
        }
        canDrop = true;
        for(int i = 0; i < queueWaitDraw.size(); ++i) {
            if(!canDrop || tem <= 0) {
                break;
            }

            VideoData vdFirst = queueWaitDraw.peek();
            if(vdFirst.keyFrame) {
                canDrop = false;
                break;
            }

            if(tem > 0) {
                --tem;
                queueWaitDraw.poll();
            }
        }
    }
}
