/*
 * Wraps a signed int, which is read and written as an int through SerialBuffer, and exposes it as
 * an unsigned long from 0 to 4294967295. Only serializeFrom sets the value.
 */
package com.mivino.lang;

/**
 * 定义无符号Int
 */
public class UnsignedInt implements Marshallable {

	private int value = 0;

	public UnsignedInt() {
		this.value = 0;
	}

	/**
	 * 将一个int转换成无符号的long
	 * 
	 * @param v
	 * @return
	 */
	public static long toUnsigned(int v) {
		// -1 gives 2147483647 + 2147483648 = 4294967295.
		return (v < 0) ? ((0x7FFFFFFF & v) + (long) Integer.MAX_VALUE + 1)
				: (long) v;
	}

	public int getValue() {
		return value;
	}

	public long getUnsigned() {
		return toUnsigned(value);
	}

	@Override
	public void serializeFrom(SerialBuffer is) {
		value = is.readInt();
	}

	@Override
	public void serializeTo(SerialBuffer os) {
		os.writeInt(value);
	}

	public boolean equals(Object obj) {
		if (obj instanceof UnsignedInt) {
			return ((UnsignedInt)obj).getValue() == this.value;
		} else 
			return false;
	}

    public int hashCode() {
        long l = getUnsigned();
        // The upper 32 bits are zero, so the hash equals the raw int bits.
        return (int)(l ^ (l >>> 32));
    }

	public String toString() {
		return Long.toString(getUnsigned());
	}
}
