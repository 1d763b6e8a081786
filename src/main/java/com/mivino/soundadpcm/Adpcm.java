/*
 * Decodes ADPCM frames to 16-bit PCM through a native routine; output size assumes each frame
 * starts with a 4-byte header and every later byte yields two samples.
 */
package com.mivino.soundadpcm;

import android.util.Log;

public class Adpcm {
	static {
		try {
			System.loadLibrary("adpcm");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int decode(byte[] in, int inOffset, int insize, short[] out, int outOffset) {
		// The frame is copied so the native call sees it from index 0; e.g. insize 256 gives (256
		// - 4) * 2 = 504 samples, which out must have room for from outOffset.
		byte[] inDecode = new byte[insize];
		System.arraycopy(in, inOffset, inDecode, 0, insize);

		// 每帧前4字节为帧头
		short[] outDecode = new short[(insize - 4) * 2];
		DecodeFrame(inDecode, insize, outDecode);

		System.arraycopy(outDecode, 0, out, outOffset, outDecode.length);
		return outDecode.length;
	}

	/**
	 * Splits inSize into subCount equal frames; e.g. 512 and 2 give frames of 256 and 2 * 2 * 252
	 * = 1008 samples. An uneven split logs and returns 0, and a subCount of 0 throws
	 * ArithmeticException.
	 */
	public int calcOutSize(int inSize, int subCount) {
		int outSize = 0;
		int subSize = 0;
		if (inSize % subCount != 0) {
			Log.e("decode", "inSize%subCount!=0");
		} else {
			subSize = inSize / subCount;
			outSize = subCount * 2 * (subSize - 4);
		}
		return outSize;
	}

	private native int DecodeFrame(byte[] pBufOfAdpcm, int iLenOfAdpcm, short[] pBufOfPCM);
}
