/*
 * Wraps one signed byte, which is read and written as a single byte through SerialBuffer, and
 * exposes it as an unsigned value from 0 to 255 for display and hashing. Equality compares the
 * stored byte.
 */
package com.mivino.lang;

/**
 * 定义无符号的byte,这样在使用的过程中可以方便的进行无符号操作
 */
public class UnsignedByte implements Marshallable {

	private byte value = 0;

	public UnsignedByte() {
		this.value = 0;
	}

	public UnsignedByte(byte v) {
		this.value = v;
	}

	/**
	 * 将byte转换成无符号的short
	 * 
	 * @param v
	 * @return
	 */
	public static short toUnsigned(byte v) {
		// A negative byte gains 128 on its low seven bits: -1 gives 127 + 128 = 255.
		return (v < 0) ? (short) (((short) (v & 0x7F)) + Byte.MAX_VALUE + 1)
				: (short) v;
	}

	public byte getValue() {
		return value;
	}

	public short getUnsigned() {
		return toUnsigned(value);
	}

	@Override
	public void serializeFrom(SerialBuffer is) {
		value = is.readByte();
	}

	@Override
	public void serializeTo(SerialBuffer os) {
		os.writeByte(value);
	}

	public boolean equals(Object obj) {
		if (obj instanceof UnsignedByte) {
			return ((UnsignedByte)obj).getValue() == this.value;
		} else 
			return false;
	}

	public int hashCode() {
		return (int)getUnsigned();
	}

	public String toString() {
		return Short.toString(getUnsigned());
	}
}
