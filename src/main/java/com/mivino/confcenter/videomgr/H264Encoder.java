/*
 * Wraps a native H.264 encoder, loading one of two shared libraries when the class loads depending
 * on what DeviceUtil reports the device supports. configure records the parameters and opens a
 * native encoder instance, and a nonzero int handle marks it as open. encode passes frames through
 * that handle, and release closes it. configure must succeed before encode does any work, since
 * encode returns 0 while no instance is open.
 */
package com.mivino.confcenter.videomgr;

import com.mivino.monitor.util.DeviceUtil;

public class H264Encoder
{
	/**
	 * Zero means no native encoder is open; every native call after Open receives this value.
	 */
	private int handle = 0;
	private int width = 320;		//视频宽度
	private int height = 240;		//视频高度
	private int fps = 10;
	private int frameInterval = 100;//关键帧数
	private int qp = 38;			//量化步长
	static {
		if (DeviceUtil.isDefaultEncoderSupported()) {
			System.loadLibrary("AVCEncoder");
		} else {
			System.loadLibrary("AVCEncoder2");
		}
	}
	public H264Encoder()
	{
	}
	
	//打开编码器
	public boolean configure(int width, int height,int fram_interval,int qp,int fps)
	{
		// The fields are stored before Open runs, so the getters report the requested settings
		// even when Open fails.
		this.width = width;
		this.height = height;
		this.frameInterval = fram_interval;
		this.qp = qp;
        this.fps = fps;

		// Closing the previous instance first stops a second configure call from leaving the old
		// native encoder open.
		if(handle!=0)
            Close(handle);
		
		handle = Open(width,height,fram_interval,qp,fps);
		
		return handle!=0;
	}
	
	//释放资源
	public void release()
	{
		if(handle!=0)
		{
			Close(handle);
		}
		// Resetting to 0 makes a repeated release do nothing and makes encode return 0 afterwards.
		handle = 0;
	}
	
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    public int getFps()
    {
        return fps;
    }
    
    public int getFrameInterval()
    {
        return frameInterval;
    }
    
    public int getQp()
    {
        return qp;
    }
	
	//压缩一帧图象
	public int encode(byte[] rgb, byte[] output)
	{
		if(handle==0)
			return 0;
		
		return EncodeFrame(handle, rgb, output);
	}
	
	//编码器是否打开
	public boolean isOpen()
	{
		return handle!=0;
	}
	
	
	public native int Open(int inputwidth,int inputheight,int key_frame_interval,int qp,int fps);
	public native int EncodeFrame(int handle,byte[] rgb,byte[] output);
	public native int Close(int handle);
}
