// Stand-in for the camera SDK's native stream converter (SystemTransform: repackages a device
// stream for recording). Plain: no conversion library is rebuilt; the data put in is handed to the
// output callback unchanged, and stop reports completion.
package com.oblatix.stream;

import java.util.HashMap;
import java.util.Map;

public class SystemTransform {

    public interface OutputDataCB {
        void onOutputData(byte[] data, int len, int type, int bcomplete);
    }

    private static final Map<Long, OutputDataCB> converters = new HashMap<>();
    private static long nextHandle = 1;

    public static byte[] getHeaderForRecording(byte[] sysHeader, int type) {
        return sysHeader;
    }

    public static synchronized long create(byte[] header, int len, int type, OutputDataCB cb) {
        long handle = nextHandle++;
        converters.put(handle, cb);
        if (cb != null && header != null)
            cb.onOutputData(header, len, 1, 0);
        return handle;
    }

    public static int setEncryptKey(long handle, int type, byte[] key, int bits) {
        return 0;
    }

    public static int start(long handle) {
        return 0;
    }

    public static synchronized int stop(long handle) {
        OutputDataCB cb = converters.get(handle);
        if (cb != null)
            cb.onOutputData(new byte[0], 0, 2, 1);
        return 0;
    }

    public static synchronized int release(long handle) {
        converters.remove(handle);
        return 0;
    }

    public static int inputData(long handle, int flag, byte[] data, int len) {
        OutputDataCB cb;
        synchronized (SystemTransform.class) {
            cb = converters.get(handle);
        }
        if (cb == null)
            return 3;
        cb.onOutputData(data, len, 2, 0);
        return 0;
    }
}
