/*
 * Wraps a native H.264 decoder that is loaded from a shared library when the class loads, and
 * keeps the instance behind an int handle where 0 means closed. open creates the instance,
 * replacing any earlier one. decode feeds one chunk of stream and copies the picture into rgb and
 * yuv only when the native decode succeeds. stop closes the instance.
 */
package com.mivino.h264decoder;

public class H264Decoder
{
    private int handle = 0;
    
    static
    {
        try
        {
            System.loadLibrary("AVCDecoder");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    } 
    
    public H264Decoder()
    {
    }
    
    //打开解码器
    public boolean open()
    {
        // Reopening closes the old native instance first so only one is held per object.
        if(handle!=0)
            Close(handle);
        
        handle = Open();
        
        return handle!=0;
    }
    
    public void stop()
    {
        if(handle!=0)
        {
            Close(handle);
        }
        handle = 0;
    }
    
    public boolean decode(byte[] h264stream,int size,byte[] rgb,byte[] yuv)
    {
        if(handle==0)
            return false;
        
        int ret = DecodeFrame(handle, h264stream, size);
        // A result of zero or less from DecodeFrame returns false without calling GetData, so the
        // output buffers are left as they were.
        if(ret<=0)
            return false;
        
        GetData(handle, rgb, yuv);
        return true;
    }
    
    public boolean isOpen()
    {
        return handle!=0;
    }
    
    
    public native int Open();
    public native int DecodeFrame(int handle,byte[] stream,int size);
    public native int GetData(int handle,byte[] rgb,byte[] yuv);
    public native int Close(int handle);
}
