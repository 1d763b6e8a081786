/*
 * Wraps a signed short, which is read and written as a short through SerialBuffer, and shows and
 * hashes it as an unsigned int from 0 to 65535. Only serializeFrom sets the value.
 */
package com.mivino.lang;

/**
 * 定义无符号short
 *
 */
public class UnsignedShort implements Marshallable {

	private short value = 0;

	public UnsignedShort() {
		this.value = 0;
	}

	/**
	 * 将short转换成int
	 * 
	 * @param v
	 * @return
	 */
	public static int toUnsigned(short v) {
		int i1 = v;
		// -2 keeps low bits 32766, and adding 32768 gives 65534.
		return (i1 < 0) ? ((i1 & 0x7FFF) + Short.MAX_VALUE + 1) : i1;
	}

	public short getValue() {
		return value;
	}

	public int getUnsigned() {
		return toUnsigned(value);
	}

	@Override
	public void serializeFrom(SerialBuffer is) {
		value = is.readShort();
	}

	@Override
	public void serializeTo(SerialBuffer os) {
		os.writeShort(value);
	}

	public boolean equals(Object obj) {
		if (obj instanceof UnsignedShort) {
			return ((UnsignedShort)obj).getValue() == this.value;
		} else 
			return false;
	}

	public int hashCode() {
		return (int)getUnsigned();
	}

	public String toString() {
		return Integer.toString(getUnsigned());
	}
}
