package com.draroren.xqjyp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code (zxing) into a PNG file, e.g. the attendance card code on the "me" screen.
 */
public class QrCodeUtil {

	/**
	 * @param logo drawn in the middle at a fifth of the width when not null
	 * @return true when the file was written
	 */
	public static boolean createQrImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
		try {
			// Empty content returns before encoding, which zxing would reject.
			if (content == null || content.length() == 0) {
				return false;
			}
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H can recover about 30% of damaged modules, which leaves room for the logo
			// covering the middle.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A one-module quiet zone, narrower than zxing's default.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			// zxing scales the matrix to the size asked, so every (x, y) maps to pixel
			// y*widthPix+x.
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logo != null) {
				int logoWidth = widthPix / 5;
				// This keeps the logo's aspect ratio. On a 500-px code, a 200×100 logo becomes
				// 100×50. The max(1, …) guards keep zero sizes away from the division and from
				// createScaledBitmap.
				int logoHeight = logoWidth * logo.getHeight() / Math.max(1, logo.getWidth());
				Bitmap scaled = Bitmap.createScaledBitmap(logo, logoWidth, Math.max(1, logoHeight), true);
				new Canvas(bitmap).drawBitmap(scaled, (widthPix - logoWidth) / 2f, (heightPix - scaled.getHeight()) / 2f, null);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return written;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
