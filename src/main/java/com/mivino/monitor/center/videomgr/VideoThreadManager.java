/*
 * Extends ThreadPool to run the video loops. startDecodeThreads creates DecodeThread objects and
 * starts a decode task and a draw task for each. processTask routes every command id to the
 * matching loop. Recording tasks are looked up by a long key in recordThreads.
 * allocateDecodeThread picks the least loaded loop, and stopAll2 wakes and stops the loops before
 * stopping the pool.
 */
package com.mivino.monitor.center.videomgr;

import com.mivino.util.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoThreadManager extends ThreadPool {
	public static final int CMD_THREAD_DRAW = 101;
    public static final int CMD_THREAD_DECODE = 102;
    public static final int CMD_THREAD_ENCODE = 103;
    public static final int CMD_THREAD_RECORD = 104;
	/**
	 * startRecord with an existing key replaces that entry.
	 */
	private final HashMap<Long, RecordThread> recordThreads = new HashMap<Long, RecordThread>();
	protected String threadName = "CM_MultipleThread";
	private VideoService videoService;
	private ArrayList<DecodeThread> decodeThreads = new ArrayList<DecodeThread>();
	
    public VideoThreadManager() {
		super();
	}

    public VideoThreadManager(VideoService srv) {
        super();
        videoService = srv;
    }

    public void startRecord(long key, String str) {
    	RecordThread recordEncodeThread = new RecordThread(videoService, str);
    	recordThreads.put(key, recordEncodeThread);
    	// The key travels as intParam so processTask can find the RecordThread; the string is
    	// passed as userData.
    	startThread(CMD_THREAD_RECORD, "THREAD_RECORD", str, key);
    }
    
    public void stopRecord(long key) {
    	RecordThread recordThread = recordThreads.get(key);
    	if (recordThread != null) {
    		stopThread(recordThread.thread);
    		recordThreads.remove(key);
    	}
    }
    
    /**
     * 开启视频解码和渲染线程
     * @param count
     */
    public void startDecodeThreads(int count) {
		for (int i = 0; i < count; ++i) {
			DecodeThread decode = new DecodeThread(videoService);
			decode.running = true;
			// The object must be in the list before its task starts, because processTask looks it
			// up by the index passed as intParam.
			decodeThreads.add(i, decode);
			startThread(CMD_THREAD_DECODE, "THREAD_DECODE", null, i);
		}
		
		int size = decodeThreads.size();
		for (int i = 0; i < size; ++i) {
			DecodeThread thread = decodeThreads.get(i);
			// Draw tasks receive the DecodeThread itself as userData rather than an index.
			startThread(CMD_THREAD_DRAW, "THREAD_RANDER", thread, i);
		}
    }
    
    /**
     * 结束所有线程
     */
    public void stopAll2() {
		for (DecodeThread threadDecode : decodeThreads) {
			threadDecode.lock.lock();
			try {
				// signalAll under the lock wakes loops blocked in await. Clearing running makes
				// their while loop exit after the current pass.
				threadDecode.notEmpty.signalAll();
				threadDecode.running = false;
			}catch(Exception ex){
			}finally {
				threadDecode.lock.unlock();
			}
		}
    	
    	try {
			// The short pause gives the loops time to leave before the pool is stopped.
			Thread.sleep(1);
		} catch (Exception e) {
		}
    	stopAll();
    	decodeThreads.clear();
    	recordThreads.clear();
    }
    
    @Override
	protected int processTask(Thread thread, int cmdId, Object userData,
			long intParam) {
		int nRetVal = 0;
		switch (cmdId) {
		case CMD_THREAD_DRAW:
			if (userData != null) {
				DecodeThread decodeThread = (DecodeThread)userData;
				decodeThread.drawLoop(thread, userData, intParam);
			}
			break;
		case CMD_THREAD_ENCODE: {
			long key = intParam;
			RecordThread recordThread = recordThreads.get(key);
			if (recordThread != null) {
				recordThread.encodeH264Frames(thread, userData, intParam);
			}
			break;
		}
		case CMD_THREAD_RECORD: {
			long key = intParam;
			RecordThread recordThread = recordThreads.get(key);
			if (recordThread != null) {
				recordThread.recordMp4(thread, userData, intParam);
			}
			break;
		}
		case CMD_THREAD_DECODE: {
			int index = (int)intParam;
			DecodeThread decodeThread = decodeThreads.get(index);
			// This case falls through to default, which only breaks.
			decodeThread.decodeLoop(thread, userData, intParam);
		}
		default:
			break;
		}
		return nRetVal;
	}

	@Override
	protected boolean shouldInterrupt(int cmdId) {
		// Every command is treated as interruptible.
		return true;
	}
	
	/**
	 * Picks the thread with the fewest channels; ties go to the lowest index, so counts 2,1,1 pick
	 * index 1. It returns null when no decode threads exist and does not register the channel
	 * itself.
	 */
	public DecodeThread allocateDecodeThread(long channelKey) {
		int allocIndex = 0;
		int maxCnt = Integer.MAX_VALUE;
		
		int sz = decodeThreads.size();
		if (sz == 0) {
			return null;
		}
		for (int i = 0; i < sz; ++i) {
			DecodeThread decodeThread = decodeThreads.get(i);
			int cnt = decodeThread.channelCount();
			if (cnt < maxCnt) {
				allocIndex = i;
				maxCnt = cnt;
			}
		}
		return decodeThreads.get(allocIndex);
	}
}
