/*
 * Decodes incoming audio frames and plays them as 8 kHz, 16-bit mono PCM on an AudioTrack from a
 * pooled worker thread. queueFrame decodes ADPCM frames into short arrays and queues them. The
 * thread started by start2 polls that queue, writes each array to the track and keeps a short
 * history whose items are marked played as the head position advances. Call start2 first, because
 * queueFrame drops frames until a decoder exists. stop empties the queue and clears running, so
 * the loop returns.
 */
package com.mivino.monitor.center.audiomgr;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mivino.monitor.center.audiomgr.CMAudioConstants.CompressType;
import com.mivino.soundadpcm.Adpcm;
import com.mivino.util.ThreadPool;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioPlayer extends ThreadPool
{
	/**
	 * One buffer handed to the track: seq is its write order, timestamp the wall-clock millis when
	 * it was queued, and played is set once the head passes it.
	 */
	private class PlayItem
	{
		long seq;
		long timestamp;
		short[] samples;
		boolean played;
	}
	
	private final Queue<short[]> pendingBuffers = new ConcurrentLinkedQueue<short[]>();
	private Adpcm decoder = null;
	private CompressType compressType = CompressType.ADPCM;
	public Boolean running = false;
	private final LinkedList<PlayItem> playedItems = new LinkedList<PlayItem>();
	private final byte[] playLock = new byte[0];
    private final byte[] queueLock = new byte[0];
    private long nextSeq = 0;
    private long lastHeadPosition = 0;
	
	/**
	 * Must equal the type passed to startThread in start2, or processTask does nothing.
	 */
	private final int playerThreadType = 1001;
	private AudioTrack audioTrack = null;
	
	public void start2()
	{
		decoder = new Adpcm();
		synchronized (running) {
			running = true;
		}
		
		startThread(1001, "audio_player_thread", null, 0); 
		Log.i("AudioTest", "start player ");
	}
	
	public void stop()
	{
		 try { 
			 // Queued audio is dropped before running clears, so the loop has nothing further to
			 // write.
			 synchronized (queueLock) {
				 pendingBuffers.clear(); 
			 }
			 synchronized (running) {
				 running = false;
			 }
			 Thread.sleep(1);
			 stopByType(playerThreadType);
		 } catch (Exception ex) {
			 ex.printStackTrace(); 
		 } 
	}
	
	public void queueFrame(byte[] buffer, int offset, int len, long nFrameSeq, long nTimeStamp, short nFlag)
	{
		if(decoder == null)
			return;
		
		int sendLenPerFrame=5;
		if(compressType == CompressType.ADPCM)
		{
			short[] decodeData = null;
			// Lengths not divisible by 5 are dropped. For example, 400 bytes splits into five
			// 80-byte chunks, decoded back to back into one array, with total tracking the write
			// offset.
			if(len % sendLenPerFrame == 0)
			{
				int lenperframe = len/sendLenPerFrame;
				int decodeSz = decoder.calcOutSize(len, sendLenPerFrame);
				decodeData = new short[decodeSz]; 
				int total = 0;
				for(int i=0; i<sendLenPerFrame; i++)
				{
					int getSize = decoder.decode(buffer, offset+i*lenperframe, lenperframe, decodeData, total);
					total += getSize;
				}
				synchronized (queueLock) {
					pendingBuffers.offer(decodeData);
				}
			}
				
				
		}
		else if(compressType == CompressType.GSM)
		{
		
		}
		return;
	}
	
	
	private void resetPlayback() {
		nextSeq = 0; 
		lastHeadPosition = 0; 
		playedItems.clear(); 
	}
	
	private void releasePlayed(int headposition)
	{
		// The head position in frames is divided by 800: a head of 2000 gives 2, so items with seq
		// 0 and 1 are marked played and the scan stops at seq 2.
		int seq = headposition / 800;
		ListIterator<PlayItem> iter = playedItems.listIterator();
		while (iter.hasNext())
		{
			PlayItem dataItem = iter.next();
			// Items sit in ascending seq order, so the first item not yet reached ends the scan.
			if (dataItem.seq + 1 > seq)
				break;
			dataItem.played = true;
		}
	}

	@Override
	protected boolean shouldInterrupt(int iType)
	{
		return true;
	}

	@Override
	protected int processTask(Thread thread, int iType, Object oParam, long lParam)
	{
		if (iType == playerThreadType)
		{
			//pcm 16bit 8k mono
        	int	audioTrackBufferSizeInBytes = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        	// 1600 bytes is 800 samples, or 100 ms at 8 kHz; a larger minimum is doubled.
        	if (audioTrackBufferSizeInBytes < 1600)
        		audioTrackBufferSizeInBytes = 1600;
        	else
        		audioTrackBufferSizeInBytes *= 2;
        	
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, audioTrackBufferSizeInBytes, AudioTrack.MODE_STREAM);
			if (audioTrack == null)
			{
				return -1;
			}

			if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				audioTrack.play();
	        
			try
			{
				while(true) 
				{
					try
					{
						if(isIdle(thread))
							break;
						// Returning here still runs the finally block.
						if(!running)
							return -1;
						int headposition = audioTrack.getPlaybackHeadPosition();
						if ((headposition - lastHeadPosition) >= 0)
						{
							synchronized (playLock)
							{
							
								releasePlayed(headposition);
								lastHeadPosition = headposition;
							}
						}
						else if ((headposition - lastHeadPosition) < 0)
						{
							// The head moved backwards, so the history and the seq counter start
							// again from zero.
							synchronized (playLock)
							{
								resetPlayback();
								lastHeadPosition = headposition;
							}
						}
						short[] dstData = null;
						synchronized (queueLock)
						{
							if (pendingBuffers.size() > 0)
								dstData = pendingBuffers.poll();
						}

						if (dstData == null)
						{
							// With an empty queue the loop goes straight back without sleeping.
							continue;
						}
						synchronized (playLock)
						{
							// Dropping the oldest item first caps the history at six.
							if (this.playedItems.size() > 5)
								this.playedItems.poll();
							PlayItem pldata = new PlayItem();
							if (nextSeq == Long.MAX_VALUE)
								nextSeq = 0;
							pldata.seq = nextSeq++;
							pldata.timestamp = System.currentTimeMillis();
							pldata.samples = dstData;
							this.playedItems.offer(pldata);
						}
						audioTrack.write(dstData, 0, dstData.length);
						Thread.sleep(1);
		            } catch (Exception ex) {
		            	// Any exception ends the loop and falls through to the finally block.
		            	ex.printStackTrace();
						break;
		            }
				}
			}
			finally
			{
				// the track is released on every way out of the loop
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
		    	{
					// Stop, release and reset happen only when the track reports that it is
					// playing.
					audioTrack.stop();
			    	audioTrack.release();
			    	audioTrack = null;
			    	synchronized (playLock) {
			    		resetPlayback();
			    	}
		    	}
			}
		}
		return 0;
	}

}
