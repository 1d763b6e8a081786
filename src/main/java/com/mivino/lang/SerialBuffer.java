package com.mivino.lang;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 序列化操作基本类。 该类提供对基本类型的序列化操作。
 * 
 * 
 */
public class SerialBuffer {
	protected byte[] buffer = null; ///< 数据缓冲区
	protected int offset = 0; ///< 缓冲区起始数据的偏移
	protected int position = 0; ///< 当前操作的序列化数据位置
	protected int limit = 0; ///< 缓冲区的长度
	protected boolean reading = false; ///< true = 读操作，false = 写操作

	/**
	 * Leaves buffer null, so transfer only advances position and the instance can measure data
	 * without storing it.
	 */
	SerialBuffer() {
	}

	/**
	 * 构造函数
	 * 
	 * @param buffer
	 *            指向数据的缓冲区
	 * @param offset
	 *            缓冲区有效数据的起始偏移
	 * @param len
	 *            缓冲区的有效数据长度
	 * @param loading
	 *            操作类型，false = 写操作
	 */
	public SerialBuffer(byte[] buffer, int offset, int len, boolean loading) {

		init(buffer, offset, len, loading);
	}

	/**
	 * 初始化缓冲区
	 * 
	 * @param buffer
	 *            指向数据的缓冲区
	 * @param offset
	 *            缓冲区有效数据的起始偏移
	 * @param len
	 *            缓冲区的有效数据长度
	 * @param loading
	 *            操作类型，false = 写操作
	 */
	void init(byte[] buffer, int offset, int len, boolean loading) {
		// These checks run only when assertions are enabled.
		assert (len >= 0);
		assert (buffer != null);

		this.buffer = buffer;
		// offset is the absolute start inside buffer, and position and limit are both relative to
		// it.
		this.offset = offset;
		this.position = 0;
		this.limit = len;
		this.reading = loading;
	}

	/**
	 * 获得缓冲区的首地址
	 * 
	 * @return 缓冲区的首地址
	 */
	public final byte[] getBuffer() {
		return buffer;
	}

	/**
	 * 获得缓冲区有效数据的偏移值(相当于缓冲区的首地址)
	 * 
	 * @return 有效数据偏移值
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * 获取该操作是否是写操作
	 * 
	 * @return 是否为写操作
	 */
	public final boolean isWriting() {
		return !reading;
	}

	/**
	 * 检查数据位置是否越界
	 * 
	 * @param position
	 *            当前正在访问的数据位置
	 * @param len
	 *            访问数据长度
	 * @throws IOException
	 */
	protected void checkBounds(int position, int len) throws IOException {
		// Allows pos + len == limit, so an access may end exactly at the end.
		if (position < 0 || position + len > limit)
			throw new IOException(reading ? "ERROR_READ_BUF"
					: "ERROR_WRITE_BUF");
	}

	/**
	 * 对数据进行拷贝或是取出 读操作时把指定位置的数据拷贝到目标缓冲区，写操作时反之
	 * 
	 * @param offset
	 *            相对当前数据位置的偏移量
	 * @param len
	 *            要读取的长度
	 * @param temp
	 *            存储读取数据的缓冲区
	 * @param toffset
	 *            存储字节数据中有效数据的起始位置
	 */
	protected void transfer(int offset, int len, byte[] temp, int toffset) {
		int pos = position + offset;
		try {
			checkBounds(pos, len);
		} catch (IOException ex) {
			// Bounds errors are ignored when buffer is null, so a buffer-less instance can advance
			// past limit.
			if (buffer != null)
				throw new IndexOutOfBoundsException(ex.getMessage());
		}
		// Position advances before the copy, and also when temp is null, which is how seek and
		// skip move.
		position = pos + len;
		if (temp != null) {
			if (reading)
				System.arraycopy(buffer, this.offset + pos, temp, toffset, len);
			else if (buffer != null)
				System.arraycopy(temp, toffset, buffer, this.offset + pos, len);
		}
	}

	/**
	 * 读取序列化数据
	 * 
	 * @param temp
	 *            存储读取到的数据的缓冲区
	 * @param offset
	 *            缓冲区中有效数据的偏移值
	 * @param len
	 *            要读取的数据长度
	 */
	public final void readBytes(byte[] temp, int offset, int len) {
		assert (reading);
		assert (temp != null);

		if (len == 0)
			return;

		transfer(0, len, temp, offset);
	}

	/**
	 * 写入序列化数据
	 * 
	 * @param temp
	 *            保存要写入的数据的缓冲区
	 * @param offset
	 *            缓冲区中有效数据的偏移值
	 * @param len
	 *            要写入的数据长度
	 */
	public final void writeBytes(byte[] temp, int offset, int len) {
		assert (!reading);
		assert (temp != null);

		if (len == 0)
			return;

		transfer(0, len, temp, offset);
	}

	/**
	 * 设置当前目标缓冲区数据位置
	 * 
	 * @param newpos
	 *            待设置的新位置
	 * @return 调整位置的原始位置
	 */
	public final int seek(int newpos) {
		int oldpos = position;
		// Moves to an absolute position. newpos must be within 0..limit, otherwise
		// IndexOutOfBoundsException is thrown.
		transfer(newpos - position, 0, null, 0);
		return oldpos;
	}

	/**
	 * 从当前位置跳过指定的字节数
	 * 
	 * @param offset
	 *            跳过的字节数
	 */
	public final void skip(int offset) {
		transfer(offset, 0, null, 0);
	}

	/**
	 * 获得当前的目标缓冲区的待读写数据的当前位置
	 * 
	 * @return 当前数据位置
	 */
	public final int getPosition() {
		return position;
	}

	/**
	 * 获得缓冲区中剩余数据的字节大小
	 * 
	 * @return 剩余字节数
	 */
	public final int remaining() {
		return limit - position;
	}

	/**
	 * 从当前的序列数据中获得一个带有长度标记的字符串
	 * 
	 * @return 序列化后的字符串
	 */
	public String readString(boolean fixed) {
		int len = 0;
		String ret = null;

		try {
			if (fixed)
				len = readInt();
			else
				len = readVarLength();
			checkBounds(position, len);
		} catch (IOException ex) {
			return ret;
		}
		// A negative or oversized length gives null without consuming the string bytes, though the
		// length prefix has already been read.
		if (len < 0 || len > remaining())
			return ret;
		byte[] temp = new byte[len];
		readBytes(temp, 0, len);

		try {
			// A zero length yields "", since readBytes returns early for 0.
			ret = new String(temp, "UTF8");
		} catch (UnsupportedEncodingException ex) {
		}

		return ret;
	}

	/**
	 * 从当前的序列数据中获得一个带有长度标记的字符串
	 * 
	 * @return 序列化后的字符串
	 */
	public String readString() {

		return readString(false);
	}

	/**
	 * 序列化一个带有长度标记的字符串
	 * 
	 * @param s
	 *            要序列化的字符串
	 */
	public void writeString(String s, boolean fixed) {
		byte[] temp = null;
		try {
			// s must not be null.
			temp = s.getBytes("UTF8");
		} catch (UnsupportedEncodingException ex) {
		}
		if (fixed)
			writeInt(temp.length);
		else
			writeVarLength(temp.length);

		if (temp.length != 0)
			writeBytes(temp, 0, temp.length);
	}

	/**
	 * 序列化一个带有长度标记的字符串
	 * 
	 * @param s
	 *            要序列化的字符串
	 */
	public void writeString(String s) {
		writeString(s, false);
	}

	/**
	 * 读取一个1到5字节的变长长度值
	 * 
	 * @return 长度值
	 * @throws IOException
	 */
	public int readVarLength() throws IOException {

		byte[] temp = new byte[5];
		readBytes(temp, 0, 1);
		int b0 = temp[0];
		if (b0 < 0) {
			b0 += 256;
		}

		// The first byte selects the width. 0x00-0x7F is one byte, the value itself. 0x80-0xBF is
		// two bytes with 6 high bits, 0xC0-0xDF three bytes with 5, and 0xE0-0xEF four bytes with
		// 4. 0xF0 is five bytes holding a full 32 bits, and anything above it is an error. For
		// example 0x81 0x2C decodes to (0x01 << 8) + 0x2C = 300.
		if (b0 > 127) {
			if (b0 <= 191) {
				readBytes(temp, 1, 1);
				int b1 = temp[1];
				if (b1 < 0) {
					b1 += 256;
				}
				b0 = ((b0 & 0x3F) << 8) + b1;
			} else if (b0 <= 223) {
				readBytes(temp, 1, 2);
				int b1 = temp[1];
				if (b1 < 0) {
					b1 += 256;
				}
				int b2 = temp[2];
				if (b2 < 0) {
					b2 += 256;
				}

				b0 = (((((b0 & 0x1F) << 8) + b1) << 8) + b2);
			} else if (b0 <= 239) {
				readBytes(temp, 1, 3);

				int b1 = temp[1];
				if (b1 < 0) {
					b1 += 256;
				}
				int b2 = temp[2];
				if (b2 < 0) {
					b2 += 256;
				}
				int b3 = temp[3];
				if (b3 < 0) {
					b3 += 256;
				}

				b0 = ((((((b0 & 0xF) << 8) + b1) << 8) + b2) << 8) + b3;
			} else if (b0 == 240) {
				readBytes(temp, 1, 4);
				int b1 = temp[1];
				if (b1 < 0) {
					b1 += 256;
				}
				int b2 = temp[2];
				if (b2 < 0) {
					b2 += 256;
				}
				int b3 = temp[3];
				if (b3 < 0) {
					b3 += 256;
				}
				int b4 = temp[4];
				if (b4 < 0) {
					b4 += 256;
				}
				// A value with the top bit set comes back negative.
				b0 = (((((b1 << 8) + b2) << 8) + b3) << 8) + b4;
			} else {
				throw new IOException("ERROR_READ_BUF");
			}
		}
		return b0;
	}

	/**
	 * 以1到5字节的变长格式写入长度值
	 * 
	 * @param n
	 *            长度值
	 * @return 写入的字节数
	 */
	public int writeVarLength(int n) {
		int offset = 0;
		byte[] temp = new byte[5];

		// This mirrors readVarLength, with the remaining bytes in big-endian order. 300 becomes
		// 0x81 0x2C, and 20000 becomes 0xC0 0x4E 0x20.
		if (n <= 0x7F) {
			temp[offset++] = (byte) n;
		} else if (n <= 0x3FFF) {
			temp[offset++] = (byte) (((n & 0xFF00) >>> 8) + 0x80);
			temp[offset++] = (byte) (n & 0xFF);
		} else if (n <= 0x1FFFFF) {
			temp[offset++] = (byte) (((n & 0xFF0000) >>> 16) + 0xC0);
			temp[offset++] = (byte) ((n & 0xFF00) >>> 8);
			temp[offset++] = (byte) (n & 0xFF);
		} else if (n <= 0xFFFFFFF) {
			temp[offset++] = (byte) (((n & 0xFF000000) >>> 24) + 0xE0);
			temp[offset++] = (byte) ((n & 0xFF0000) >>> 16);
			temp[offset++] = (byte) ((n & 0xFF00) >>> 8);
			temp[offset++] = (byte) (n & 0xFF);
		} else {
			// Values above 0xFFFFFFF take the five-byte form.
			temp[offset++] = (byte) (0xF0);
			temp[offset++] = (byte) ((n & 0xFF000000) >>> 24);
			temp[offset++] = (byte) ((n & 0xFF0000) >>> 16);
			temp[offset++] = (byte) ((n & 0xFF00) >>> 8);
			temp[offset++] = (byte) (n & 0xFF);
		}
		writeBytes(temp, 0, offset);
		return offset;
	}

	/**
	 * 读取Boolean
	 * 
	 * @param buf
	 *            缓冲区
	 * @param offset
	 *            偏移量
	 * @return 读取到的Boolean
	 */

	public final static boolean readBoolean(byte[] buf, int offset) {
		// Any non-zero byte reads as true here, while the instance readBoolean accepts only 1.
		return buf[offset] != 0;
	}

	/**
	 * 读取Short
	 * 
	 * @param buf
	 *            缓冲区
	 * @param offset
	 *            偏移量
	 * @return 读取到的Short
	 */
	public final static short readShort(byte[] buf, int offset) {
		// Little-endian: the byte at offset is the low byte.
		return (short) (((buf[offset + 1] << 8) | (buf[offset + 0] & 0xff)) << 0);
	}

	/**
	 * 读取unsigned short
	 * 
	 * @param buf
	 *            缓冲区
	 * @param offset
	 *            偏移量
	 * @return 读取到的unsigned short
	 */
	public final static int readUnsignedShort(byte[] buf, int offset) {
		return UnsignedShort.toUnsigned(readShort(buf, offset));
	}

	/**
	 * 读取int
	 * 
	 * @param buf
	 *            缓冲区
	 * @param offset
	 *            偏移量
	 * @return 读取到的int
	 */
	public final static int readInt(byte[] buf, int offset) {
		int x0, x1, x2, x3;
		x0 = (buf[offset + 0] & 0xff);
		x1 = (buf[offset + 1] & 0xff) << 8;
		x2 = (buf[offset + 2] & 0xff) << 16;
		x3 = (buf[offset + 3] & 0xff) << 24;

		return x0 << 0 | x1 | x2 | x3;
	}

	/**
	 * 读取unsigned int
	 * 
	 * @param buf
	 *            缓冲区
	 * @param offset
	 *            偏移量
	 * @return 读取到的unsigned int
	 */
	public final static long readUnsignedInt(byte[] buf, int offset) {
		return UnsignedInt.toUnsigned(readInt(buf, offset));
	}

	/**
	 * 读取long
	 * 
	 * @param buf
	 *            缓冲区
	 * @param offset
	 *            偏移量
	 * @return 读取到的long
	 */
	public final static long readLong(byte[] buf, int offset) {
		// Each byte is masked to long before shifting so that sign extension cannot spread into
		// the higher bits.
		long x0 = (buf[offset + 0] & 0xffl);
		long x1 = (buf[offset + 1] & 0xffl) << 8l;
		long x2 = (buf[offset + 2] & 0xffl) << 16l;
		long x3 = (buf[offset + 3] & 0xffl) << 24l;
		long x4 = (buf[offset + 4] & 0xffl) << 32l;
		long x5 = (buf[offset + 5] & 0xffl) << 40l;
		long x6 = (buf[offset + 6] & 0xffl) << 48l;
		long x7 = (buf[offset + 7] & 0xffl) << 56l;

		return ((x7 | x6 | x5 | x4) | (x3 | x2 | x1 | x0));
	}

	/**
	 * writeByte(byte n) - 序列化一个字节的数据
	 * 
	 * @param n
	 *            要序列化的字节
	 */
	public final void writeByte(byte n) {
		byte[] temp = { n };
		writeBytes(temp, 0, 1);
	}

	/**
	 * writeSmallByte 序列化一个字节整型数据
	 * 
	 * @param n
	 *            要序列化的存储了字节数据的短整数
	 */
	public final void writeSmallByte(short n) {

		writeByte((byte) n);
	}

	/**
	 * writeBoolean(booelan n) - 序列化一个布尔值
	 * 
	 * @param n
	 *            要序列化的布尔值
	 */
	public final void writeBoolean(boolean n) {

		writeByte(n ? (byte) 1 : (byte) 0);
	}

	/**
	 * writeShort(short n) - 序列化一个短整型
	 * 
	 * @param n
	 *            待序列化的短整型
	 */
	public final void writeShort(short n) {
		byte[] temp = new byte[2];

		writeShort(temp, 0, n);
		writeBytes(temp, 0, 2);
	}

	/**
	 * writeUnsignedShort(int n) - 序列化一个无符号短整型
	 * 
	 * @param n
	 *            待序列化的无符号短整型
	 */
	public final void writeUnsignedShort(int n) {
		// Only the low 16 bits are written.
		writeShort((short) n);
	}

	/**
	 * writeInt(int n) - 序列化一个整型 /param n 待序列化的整型
	 */
	public final void writeInt(int n) {
		byte[] temp = new byte[4];

		writeInt(temp, 0, n);
		writeBytes(temp, 0, 4);
	}

	/**
	 * writeUnsignedInt(long n) - 序列化一个无符号整型 /param n 待序列化的无符号整型
	 */
	public final void writeUnsignedInt(long n) {
		// Only the low 32 bits are written.
		writeInt((int) n);
	}

	/**
	 * writeLong(long n) - 序列化一个长整型 /param n 待序列化的长整型
	 */
	public final void writeLong(long n) {
		byte[] temp = new byte[8];

		writeLong(temp, 0, n);
		writeBytes(temp, 0, 8);
	}

	/**
	 * writeSerializable(Marshallable ob) - 序列化一个对象
	 * 
	 * @param ob
	 *            待序列化的对象
	 */
	public final void writeSerializable(Marshallable ob) {
		// Records get a 4-byte length prefix, while other Marshallable objects are written bare.
		// Reader and writer must therefore agree on the type.
		if (ob instanceof Record) {
			writeLengthPrefixed((Record) ob);
		} else {
			ob.serializeTo(this);

		}
	}

	/**
	 * writeLengthPrefixed(Record ob) - 序列化一个带有头长度的记录
	 * 
	 * @param ob
	 *            记录对象
	 */
	public final void writeLengthPrefixed(Record ob) {
		int start = getPosition(); // 记录当前位置保存起来
		// The prefix space is reserved first because the length is known only after the body has
		// been written.
		skip(4); // 跳过4个字节空间存储长度

		ob.serializeTo(this); // 序列化主体

		int cur = getPosition();
		seek(start); // 往回找到起始位置
		// The length counts the 4 prefix bytes too, so a 10-byte body gives 14.
		writeUnsignedInt(cur - start); // 写入头的长度
		seek(cur);
	}

	/**
	 * byte readByte() - 获得序列化的字节
	 * 
	 * @return 下一个字节
	 */
	public final byte readByte() {
		byte[] temp = new byte[1];
		readBytes(temp, 0, 1);
		return temp[0];
	}

	/**
	 * unsignedByte readUnsignedByte() - 获得序列化的无符号字节
	 * 
	 * @return 下一个无符号字节
	 */
	public final short readUnsignedByte() {
		return UnsignedByte.toUnsigned(readByte());
	}

	/**
	 * boolean readBoolean() - 获得序列化的布尔值
	 * 
	 * @return 下一个布尔值
	 */
	public final boolean readBoolean() {
		byte[] temp = new byte[1];
		readBytes(temp, 0, 1);
		// Only the byte 1 reads as true, unlike the static readBoolean.
		return temp[0] == 1;
	}

	/**
	 * short readShort() - 获得序列化的短整
	 * 
	 * @return 下一个短整型
	 */
	public final short readShort() {
		byte[] temp = new byte[2];
		readBytes(temp, 0, 2);
		return readShort(temp, 0);
	}

	/**
	 * int readUnsignedShort() - 获得序列化的无符号短整型
	 * 
	 * @return 下一个无符号短整型
	 */
	public final int readUnsignedShort() {
		return UnsignedShort.toUnsigned(readShort());
	}

	/**
	 * int readInt() - 获得序列化的整型
	 * 
	 * @return 下一个整型
	 */
	public final int readInt() {
		byte[] temp = new byte[4];
		readBytes(temp, 0, 4);
		return readInt(temp, 0);
	}

	/**
	 * long readUnsignedInt() - 获得序列化的无符号整型
	 * 
	 * @return 下一个无符号整型
	 */
	public final long readUnsignedInt() {
		return UnsignedInt.toUnsigned(readInt());
	}

	/**
	 * long readLong() - 获得序列化的长整型
	 * 
	 * @return 下一个长整型
	 */
	public final long readLong() {
		byte[] temp = new byte[8];
		readBytes(temp, 0, 8);
		return readLong(temp, 0);
	}

	/**
	 * readSerializable(Marshallable ob) - 读取下一个序列化的对象
	 * 
	 * @param ob
	 *            用于接收数据的对象
	 */
	public final void readSerializable(Marshallable ob) {
		if (ob instanceof Record) {
			readLengthPrefixed((Record) ob);
		} else {
			ob.serializeFrom(this);
		}
	}

	/**
	 * readLengthPrefixed(Record ob) - 读取下一个带有头长度的记录
	 * 
	 * @param ob
	 *            用于接收数据的记录对象
	 */
	public final void readLengthPrefixed(Record ob) {
		int posBegin = this.getPosition();
		// An unsigned value above Integer.MAX_VALUE turns negative in this cast and is rejected
		// below.
		long len0 = (long) readUnsignedInt();
		int len = (int) len0;
		
		try {
			if (len < 0)
				throw new IOException("ERROR_READ_BUF");
			// The whole record, prefix included, must fit within the current limit.
			checkBounds(posBegin, len);
		} catch (IOException e) {
			throw new IndexOutOfBoundsException(e.getMessage());
		}
		int lenTemp = limit;
		// Temporarily narrows limit so the record cannot read past its own length.
		limit = (int) len0 + posBegin;

		ob.serializeFrom(this);
		limit = lenTemp;
		// Seeks to the record end, skipping any bytes the record left unread.
		this.seek(((int) len0) + posBegin);

	}

	/**
	 * writeShort(byte buf[], int offset, short v) - 序列化一个短整型
	 * 
	 * @param buf
	 *            序列化存储的字节数组
	 * @param offset
	 *            待存储短整型的起始偏移
	 * @param v
	 *            待存储的短整型
	 * @return 已经写入的字节数目
	 */
	public final static int writeShort(byte[] buf, int offset, short v) {
		// Little-endian, matching readShort.
		buf[offset + 1] = (byte) (v >>> 8);
		buf[offset + 0] = (byte) (v >>> 0);
		return 2;
	}

	/**
	 * writeUnsignedShort(byte buf[], int offset, int v) - 序列化一个无符号短整型
	 * 
	 * @param buf
	 *            序列化存储的字节数组
	 * @param offset
	 *            待存储无符号短整型的起始偏移
	 * @param v
	 *            待存储的无符号短整型
	 * @return 已经写入的字节数目
	 */
	public final static int writeUnsignedShort(byte[] buf, int offset, int v) {
		return writeShort(buf, offset, (short) v);
	}

	/**
	 * writeInt(byte buf[], int offset, int v) - 序列化一个整型
	 * 
	 * @param buf
	 *            序列化存储的字节数组
	 * @param offset
	 *            待存储整型的起始偏移
	 * @param v
	 *            待存储的整型
	 * @return 已经写入的字节数目
	 */
	public final static int writeInt(byte[] buf, int offset, int v) {
		buf[offset + 3] = (byte) (v >>> 24);
		buf[offset + 2] = (byte) (v >>> 16);
		buf[offset + 1] = (byte) (v >>> 8);
		buf[offset + 0] = (byte) (v >>> 0);
		return 4;
	}

	/**
	 * writeLong(byte buf[], int offset, long v) - 序列化一个长整型
	 * 
	 * @param buf
	 *            序列化存储的字节数组
	 * @param offset
	 *            待存储长整型的起始偏移
	 * @param v
	 *            待存储的长整型
	 * @return 已经写入的字节数目
	 */
	public static final int writeLong(byte buf[], int offset, long v) {
		buf[offset + 7] = (byte) (v >> 56);
		buf[offset + 6] = (byte) (v >> 48);
		buf[offset + 5] = (byte) (v >> 40);
		buf[offset + 4] = (byte) (v >> 32);
		buf[offset + 3] = (byte) (v >> 24);
		buf[offset + 2] = (byte) (v >> 16);
		buf[offset + 1] = (byte) (v >> 8);
		buf[offset + 0] = (byte) (v >> 0);
		return 8;
	}
}
