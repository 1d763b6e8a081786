/*
 * Computes the MD5 digest of a string in a given charset and returns it as 32 lowercase ASCII hex
 * bytes. digest resets the chaining state and feeds the encoded bytes to update. update fills a
 * 64-byte buffer and runs transform on each full block. finish then pads the message, appends the
 * bit length and writes the final words into digest. All of this works on instance fields, so one
 * instance must not be used by two threads at once.
 */
package com.mivino.util;

import java.io.UnsupportedEncodingException;

/** 
 * MD5					<br>
 * 123456的MD5是：
 * <p>
 *     e10adc3949ba59abbe56e057f20f883e
 */
public final class Md5 {

	/**
	 * One 0x80 byte, then zeros; 64 bytes cover the longest pad finish can request, 120 - 56 = 64.
	 */
	static final byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Chaining words are held in longs whose upper bits are ignored: every round step casts to int
	 * before rotating, and encode reads only the low 32 bits.
	 */
	private long[] state = new long[4];
	/**
	 * Message length in bits, with the low 32 bits in count[0] and the carry in count[1].
	 */
	private long[] count = new long[2];
	/**
	 * Input bytes that do not yet make up a full 64-byte block.
	 */
	private byte[] buffer = new byte[64];
	private byte[] digest = new byte[16];

	public Md5() {
		reset();
	}

	public byte[] digest(String inbuf, String charast) {
		reset();
		try {
			// An unknown charset is swallowed, so the digest is then taken over no input at all.
			byte[] buf = inbuf.getBytes(charast);
			update(buf, 0, buf.length);
		} catch (UnsupportedEncodingException e) {
		}
		finish();
		String digestHexStr = "";
		int i;
		for (i = 0; i < 16; i++) {
			digestHexStr = digestHexStr + ByteUtil.toHex(digest[i]);
		}
		// Each hex character is stored as its ASCII byte, so ret is 32 bytes long.
		byte[] ret = new byte[32];
		for (i = 0; i < digestHexStr.length(); i++) {
			ret[i] = (byte)digestHexStr.charAt(i);
		}
		return ret;
	}

	private void reset() {
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	private long funcF(long x, long y, long z) {
		return ((((x) & (y)) | (((~x)) & (z))));
	}

	private long funcG(long x, long y, long z) {
		return (((x) & (z)) | ((y) & (~z)));
	}

	private long funcH(long x, long y, long z) {
		return ((x) ^ (y) ^ (z));
	}

	private long funcI(long x, long y, long z) {
		return ((y) ^ ((x) | (~z)));
	}

	private long ffStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcF(b, c, d) + x + ac;
		// Rotates the low 32 bits left by s; the int result sign-extends back into the long, which
		// does no harm because only the low 32 bits are kept.
		a = (((int) a << (int) s) | ((int) a >>> (int) (32L - s)));
		a += b;
		return a;
	}

	private long ggStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcG(b, c, d) + x + ac;
		a = ((((int) a) << ((int) s)) | (((int) a) >>> ((int) (32L - s))));
		a += b;
		return a;
	}

	private long hhStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcH(b, c, d) + x + ac;
		a = ((((int) a) << ((int) s)) | (((int) a) >>> ((int) (32L - s))));
		a += b;
		return a;
	}

	private long iiStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcI(b, c, d) + x + ac;
		a = ((((int) a) << ((int) s)) | (((int) a) >>> ((int) (32L - s))));
		a += b;
		return a;
	}

	private void update(byte[] inbuf, int offset, int inputLen) {
		int i, index, partLen;
		byte[] block = new byte[64];
		// Bytes already waiting in buffer, which is the byte count mod 64; e.g. after 70 bytes,
		// 560 bits give index 6.
		index = (int) (count[0] >>> 3) & 0x3F;

		// A sum smaller than the amount added means the low word wrapped, so one is carried into
		// the high word.
		if ((count[0] += (long) (inputLen << 3)) < (inputLen << 3))
			count[1]++;

		count[1] += (long) (inputLen >>> 29);

		partLen = 64 - index;
		// With index 6 and 150 new bytes, partLen is 58 and the filled buffer is transformed.
		// Bytes 58 to 121 form one more block, and the remaining 28 go to the start of buffer.
		if (inputLen >= partLen) {
			copyBytes(buffer, inbuf, index, offset, partLen);
			transform(buffer);

			for (i = partLen; i + 63 < inputLen; i += 64) {
				copyBytes(block, inbuf, 0, i + offset, 64);
				transform(block);
			}
			index = 0;
		} else {
			i = 0;
		}

		copyBytes(buffer, inbuf, index, i + offset, inputLen - i);
	}

	private void finish() {
		byte[] bits = new byte[8];
		int index, padLen;
		// The length is captured before padding because the update calls below also advance count.
		encode(bits, count, 8);
		index = (int) (count[0] >>> 3) & 0x3f;
		// Pads so the data ends 8 bytes short of a block boundary, leaving room for the length; 3
		// bytes of data need 53 bytes of padding, and 60 bytes need 60, which reaches 120.
		padLen = (index < 56) ? (56 - index) : (120 - index);
		update(PADDING, 0, padLen);
		update(bits, 0, 8);
		encode(digest, state, 16);
	}

	private void copyBytes(byte[] output, byte[] input, int outpos, int inpos,
			int len) {
		int i;
		for (i = 0; i < len; i++) {
			output[outpos + i] = input[inpos + i];
		}
	}

	private void transform(byte block[])
	{
		// Copies the chaining words, runs the four MD5 rounds of 16 steps each over the block's 16
		// little-endian words, then adds the results back into state.
		long a = state[0], b = state[1], c = state[2], d = state[3];
		long[] x = new long[16];
		
	    decode (x, block, 64);
	    a = ffStep (a, b, c, d, x[0], 7, 0xd76aa478L);   
	    d = ffStep (d, a, b, c, x[1], 12, 0xe8c7b756L);	
	    c = ffStep (c, d, a, b, x[2], 17, 0x242070dbL);	
	    b = ffStep (b, c, d, a, x[3], 22, 0xc1bdceeeL);	
	    a = ffStep (a, b, c, d, x[4], 7, 0xf57c0fafL);  	
	    d = ffStep (d, a, b, c, x[5], 12, 0x4787c62aL);	
	    c = ffStep (c, d, a, b, x[6], 17, 0xa8304613L);	
	    b = ffStep (b, c, d, a, x[7], 22, 0xfd469501L); 	
	    a = ffStep (a, b, c, d, x[8], 7, 0x698098d8L);  	
	    d = ffStep (d, a, b, c, x[9], 12, 0x8b44f7afL);	
	    c = ffStep (c, d, a, b, x[10], 17, 0xffff5bb1L);	
	    b = ffStep (b, c, d, a, x[11], 22, 0x895cd7beL);	
	    a = ffStep (a, b, c, d, x[12], 7, 0x6b901122L); 	
	    d = ffStep (d, a, b, c, x[13], 12, 0xfd987193L);	
	    c = ffStep (c, d, a, b, x[14], 17, 0xa679438eL);	
	    b = ffStep (b, c, d, a, x[15], 22, 0x49b40821L);	
	    a = ggStep (a, b, c, d, x[1], 5, 0xf61e2562L);  	
	    d = ggStep (d, a, b, c, x[6], 9, 0xc040b340L);  	
	    c = ggStep (c, d, a, b, x[11], 14, 0x265e5a51L);	
	    b = ggStep (b, c, d, a, x[0], 20, 0xe9b6c7aaL); 	
	    a = ggStep (a, b, c, d, x[5], 5, 0xd62f105dL);  	
	    d = ggStep (d, a, b, c, x[10], 9, 0x02441453L); 	
	    c = ggStep (c, d, a, b, x[15], 14, 0xd8a1e681L);	
	    b = ggStep (b, c, d, a, x[4], 20, 0xe7d3fbc8L);  	
	    a = ggStep (a, b, c, d, x[9], 5, 0x21e1cde6L);  	
	    d = ggStep  (d, a, b, c, x[14], 9, 0xc33707d6L);	
	    c = ggStep  (c, d, a, b, x[3], 14, 0xf4d50d87L);	
	    b = ggStep  (b, c, d, a, x[8], 20, 0x455a14edL);	
	    a = ggStep  (a, b, c, d, x[13], 5, 0xa9e3e905L);	
	    d = ggStep  (d, a, b, c, x[2], 9, 0xfcefa3f8L); 	
	    c = ggStep  (c, d, a, b, x[7], 14, 0x676f02d9L);	
	    b = ggStep  (b, c, d, a, x[12], 20, 0x8d2a4c8aL);	
	    a = hhStep  (a, b, c, d, x[5], 4, 0xfffa3942L); 	
	    d = hhStep  (d, a, b, c, x[8], 11, 0x8771f681L);	
	    c = hhStep  (c, d, a, b, x[11], 16, 0x6d9d6122L);	
	    b = hhStep  (b, c, d, a, x[14], 23, 0xfde5380cL);	
	    a = hhStep  (a, b, c, d, x[1], 4, 0xa4beea44L); 	
	    d = hhStep  (d, a, b, c, x[4], 11, 0x4bdecfa9L);	
	    c = hhStep  (c, d, a, b, x[7], 16, 0xf6bb4b60L);	
	    b = hhStep  (b, c, d, a, x[10], 23, 0xbebfbc70L);	
	    a = hhStep  (a, b, c, d, x[13], 4, 0x289b7ec6L);	
	    d = hhStep  (d, a, b, c, x[0], 11, 0xeaa127faL);	
	    c = hhStep  (c, d, a, b, x[3], 16, 0xd4ef3085L);	
	    b = hhStep  (b, c, d, a, x[6], 23, 0x04881d05L);	
	    a = hhStep  (a, b, c, d, x[9], 4, 0xd9d4d039L); 	
	    d = hhStep  (d, a, b, c, x[12], 11, 0xe6db99e5L);	
	    c = hhStep  (c, d, a, b, x[15], 16, 0x1fa27cf8L);	
	    b = hhStep  (b, c, d, a, x[2], 23, 0xc4ac5665L); 	
	    a = iiStep  (a, b, c, d, x[0], 6, 0xf4292244L); 	
	    d = iiStep  (d, a, b, c, x[7], 10, 0x432aff97L);	
	    c = iiStep  (c, d, a, b, x[14], 15, 0xab9423a7L);	
	    b = iiStep  (b, c, d, a, x[5], 21, 0xfc93a039L); 	
	    a = iiStep  (a, b, c, d, x[12], 6, 0x655b59c3L); 	
	    d = iiStep  (d, a, b, c, x[3], 10, 0x8f0ccc92L);	
	    c = iiStep  (c, d, a, b, x[10], 15, 0xffeff47dL);	
	    b = iiStep  (b, c, d, a, x[1], 21, 0x85845dd1L);	
	    a = iiStep  (a, b, c, d, x[8], 6, 0x6fa87e4fL); 	
	    d = iiStep  (d, a, b, c, x[15], 10, 0xfe2ce6e0L);	
	    c = iiStep  (c, d, a, b, x[6], 15, 0xa3014314L); 	
	    b = iiStep  (b, c, d, a, x[13], 21, 0x4e0811a1L);	
	    a = iiStep  (a, b, c, d, x[4], 6, 0xf7537e82L); 	
	    d = iiStep  (d, a, b, c, x[11], 10, 0xbd3af235L);	
	    c = iiStep  (c, d, a, b, x[2], 15, 0x2ad7d2bbL); 	
	    b = iiStep  (b, c, d, a, x[9], 21, 0xeb86d391L);	

	    state[0] += a;
	    state[1] += b;
	    state[2] += c;
	    state[3] += d;
	}

	/**
	 * Writes each word as 4 little-endian bytes, len / 4 words in all: 8 bytes for count, 16 for
	 * the digest.
	 */
	private void encode(byte[] output, long[] input, int len) {
		int i, j;
		for (i = 0, j = 0; j < len; i++, j += 4) {
			output[j] = (byte) (input[i] & 0xff);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xff);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xff);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xff);
		}
	}

	/**
	 * Builds each word from 4 little-endian bytes, the reverse of encode.
	 */
	private void decode(long[] output, byte[] input, int len) {
		int i, j;
		for (i = 0, j = 0; j < len; i++, j += 4) {
			output[i] = ((toUnsigned(input[j])) | (toUnsigned(input[j + 1]) << 8)
					| (toUnsigned(input[j + 2]) << 16) | (toUnsigned(input[j + 3]) << 24));
		}
	}

	/**
	 * Turns a signed byte into a value from 0 to 255, e.g. (byte) 0x80 becomes 128.
	 */
	private static long toUnsigned(byte b) {
		int i = b;
		if (i < 0)
			i &= 0xff;
		return i;
	}

}
