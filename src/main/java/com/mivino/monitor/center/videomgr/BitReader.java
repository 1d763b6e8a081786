/*
 * Reads bit fields of up to 32 bits from a byte array, most significant bit first. The constructor
 * loads byte 0 as the current byte. Each readBits call first takes the unread bits of that byte,
 * then whole following bytes, then the top bits of the next one. A call returns 0 for an invalid
 * width or when the data runs out.
 */
package com.mivino.monitor.center.videomgr;

/**
 * 读取视频头帧
 */
public class BitReader {
	private int bitsLeft;
	private int bitsInCurrent;
	private int byteIndex = 0;
	private byte currentByte = 0;
	private byte[] data;

	public BitReader(byte[] sourceData, int sz) {
		data = sourceData;
		// Counts only the bytes after the preloaded first one, so sz=5 gives 32 bits; sz must be
		// at least 1.
		bitsLeft = (sz - 1) * 8;
		bitsInCurrent = 8;
		byteIndex = 1;
		currentByte = sourceData[0];
	}

	/**
	 * 取最小值
	 */
	private int min(int a, int b) {
		return a <= b ? a : b;
	}

	/**
	 * 读取Bits数据
	 */
	public int readBits(int numBits) {
		int iRet = 0;

		int nRet = 0;
		// msk[n] has the low n bits set; msk[0] stays 0.
		int[] msk = new int[33];
		msk[1] = 1;
		msk[2] = 3;
		msk[3] = 7;
		msk[4] = 15;
		msk[5] = 31;
		msk[6] = 63;
		msk[7] = 127;
		msk[8] = 255;
		msk[9] = 511;
		msk[10] = 1023;
		msk[11] = 2047;
		msk[12] = 4095;
		msk[13] = 8191;
		msk[14] = 16383;
		msk[15] = 32767;
		msk[16] = 65535;
		msk[17] = 131071;
		msk[18] = 262143;
		msk[19] = 524287;
		msk[20] = 1048575;
		msk[21] = 2097151;
		msk[22] = 4194303;
		msk[23] = 8388607;
		msk[24] = 16777215;
		msk[25] = 33554431;
		msk[26] = 67108863;
		msk[27] = 134217727;
		msk[28] = 268435455;
		msk[29] = 536870911;
		msk[30] = 1073741823;
		msk[31] = 2147483647;
		msk[32] = -1;

		// A width of 0 or above 32 returns 0 without consuming anything.
		if (numBits > 32 || numBits == 0) {
			iRet = 0;
		} else {
			// When the current byte suffices, e.g. bitsInCurrent=8 and numBits=3, bitsInCurrent
			// becomes 5 and the shift leaves the top 3 bits for the mask below.
			if (bitsInCurrent >= numBits) {
				bitsInCurrent -= numBits;
				nRet = currentByte >> bitsInCurrent;
			} else {
				// Bits still needed beyond the current byte. For example, with 3 bits left and
				// numBits=12, nbits is 9: one whole byte is read (case 1), and then the top bit of
				// the next byte.
				int nbits = numBits - bitsInCurrent;
				// This happens only when the current byte is exhausted and 32 bits are requested.
				// All four bytes are read here, nbits falls to 0, and the switch below does
				// nothing.
				if (nbits == 32) {
					for (int i = 0; i < 4; ++i) {
						nbits -= 8;
						if (bitsLeft < 8) {
							iRet = 0;
							return iRet;
						}
						bitsLeft -= 8;

						nRet |= ((data[byteIndex++] & 0xFF) << nbits);

					}

				} else {
					nRet = currentByte << nbits;
				}

				switch (nbits / 8) {
				case 3:
					for (int i = 0; i < 3; ++i) {
						nbits -= 8;
						if (bitsLeft < 8) {
							iRet = 0;
							return iRet;
						}
						bitsLeft -= 8;
						nRet |= ((data[byteIndex++] & 0xFF) << nbits);
					}
					break;
				case 2:
					for (int i = 0; i < 2; ++i) {
						nbits -= 8;
						if (bitsLeft < 8) {
							iRet = 0;
							return iRet;
						}
						bitsLeft -= 8;
						nRet |= ((data[byteIndex++] & 0xFF) << nbits);
					}

					break;
				case 1:
					nbits -= 8;
					if (bitsLeft >= 8) {
						nRet |= ((data[byteIndex++] & 0xFF) << nbits);
						bitsLeft -= 8;
					} else {
						iRet = 0;
						return iRet;
					}
				}

				// If the data ends here, the call returns 0, and bytes already read in this call
				// stay consumed.
				if (bitsLeft < nbits) {
					iRet = 0;
					return iRet;
				}

				if (bitsLeft > 0) {
					currentByte = data[byteIndex++];
				}

				// When fewer than 8 bits remain, the last byte counts as only partly available.
				bitsInCurrent = min(8, bitsLeft) - nbits;
				bitsLeft -= min(8, bitsLeft);

				nRet |= (currentByte >> bitsInCurrent) & msk[nbits];
			}
			iRet = nRet & msk[numBits];
		}
		return iRet;
	}
}
