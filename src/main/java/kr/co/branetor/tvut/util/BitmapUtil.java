/*
 * Encodes a bitmap in the given format at quality 100 into a new byte array.
 */
package kr.co.branetor.tvut.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	public static byte[] bitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// 100 is the highest quality setting; a lossless format such as PNG ignores it.
		bitmap.compress(format, 100, stream);
		return stream.toByteArray();
	}
}
