/*
 * Bit helpers: a byte to two lowercase hex digits, bytes to one char per byte, and two ints packed
 * into a long and split back.
 */
package com.mivino.util;

public final class ByteUtil {
    
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', 
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 
            'f'};
    
    /**
     * byte数据转成16进制的str
     */
    public static String toHex(byte n) {
        char[] buf = new char[2];
        // The shift sign-extends the byte, so the mask keeps only the high nibble; (byte) 0xAB
        // gives "ab".
        buf[0] = HEX_DIGITS[n >>> 4 & 0xf];
        buf[1] = HEX_DIGITS[n & 0xf];
        return new String(buf);
    }

    public static String bytesToString(byte[] b1) {
        StringBuffer result = new StringBuffer("");
        int temp = 0;
        int j = b1.length;
        for (int i = 0; i < j; i++) {
            // Masking gives each byte a char code from 0 to 255 instead of a negative value.
            temp = b1[i] & 0xff;
            result.append((char) temp);
        }
        return result.toString();
    }
    
    public static long makeLong(int l, int h) {  
        // The low half is masked so a negative l does not fill the high 32 bits with ones;
        // makeLong(-1, 0) is 0xFFFFFFFFL.
        return ((long) h << 32) | (l & 0xFFFFFFFFL);  
    }
    
    public static int getHighInt(long l) {  
        return (int) (l >> 32);  
    }
    
    public static int getLowInt(long l) {  
        return (int) (l & 0x00000000FFFFFFFF);  
    }

}
