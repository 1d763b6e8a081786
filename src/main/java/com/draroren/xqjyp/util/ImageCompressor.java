package com.draroren.xqjyp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a picture file for upload: decodes it at a power-of-two sample size near the wanted
 * size, then compresses it to JPEG, lowering the quality until it is under about 200 KB.
 */
public class ImageCompressor {

	private static final int MAX_BYTES = 200 * 1024;

	public ImageCompressor() {
	}

	/** @return the decoded picture, or null when the file cannot be decoded */
	public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;
		// the long side of the picture is compared with the long side asked for
		int longSide = Math.max(width, height);
		int reqLong = Math.max(reqWidth, reqHeight);
		int shortSide = Math.min(width, height);
		int reqShort = Math.min(reqWidth, reqHeight);
		// The loop doubles while the halved picture still covers the request on both sides, so it
		// is never smaller than asked. For a 4000×3000 picture and a 1280×720 request, 2 gives
		// 2000×1500, while 4 gives 1000, which is under 1280, so it stops at 2. An undecodable
		// file reports -1 sizes and stays at 1.
		while (longSide / (sampleSize * 2) >= reqLong && shortSide / (sampleSize * 2) >= reqShort) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** JPEG bytes of the picture; empty when there is no picture. */
	public byte[] compressToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bitmap == null) {
			return out.toByteArray();
		}
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down 90, 80, … to 30 at lowest. At 30 the bytes are returned even if still
		// over MAX_BYTES.
		while (out.size() > MAX_BYTES && quality > 30) {
			// compress appends to the stream, so the earlier attempt is cleared first.
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * Same as decodeSampledBitmap.
	 */
	public Bitmap compress(String path, int reqWidth, int reqHeight) {
		return decodeSampledBitmap(path, reqWidth, reqHeight);
	}

	/**
	 * Same as compressToBytes.
	 */
	public byte[] compressBitmap(Bitmap bitmap) {
		return compressToBytes(bitmap);
	}
}
