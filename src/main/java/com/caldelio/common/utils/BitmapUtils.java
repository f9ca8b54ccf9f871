/*
 * Provides helpers for bitmaps and files: scaling a bitmap to exact dimensions with a matrix,
 * reading a whole file into a byte array, and writing a bitmap to disk as JPEG. The two instance
 * methods are reached through a shared instance made on first request, while scaleBitmap is static
 * and is also used by the square thumbnail code.
 */
package com.caldelio.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap utilities
 * 
 */
public final class BitmapUtils {

	public static BitmapUtils instance;

	public static BitmapUtils getInstance() {
		if (instance == null) {
			instance = new BitmapUtils();
		}
		return instance;
	}

	/**
	 * Arguments come height first, then width. Each axis gets target over source, so a 400x200
	 * bitmap asked for height 100 and width 220 gets factors 0.55 and 0.5 and becomes 220x100,
	 * with filtering on.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, Float newHeight,
			Float newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	/**
	 * Copies the file in 1000-byte chunks into memory; any failure, such as a missing file, prints
	 * the trace and returns null.
	 */
	public byte[] readFileBytes(String file) {
		byte[] body = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream output = new ByteArrayOutputStream(1000);
			byte[] buffer = new byte[1000];
			while (true) {
				int byteRead = fis.read(buffer);
				if (byteRead == -1) {
					break;
				}
				output.write(buffer, 0, byteRead);
			}
			fis.close();
			output.close();
			body = output.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Writes JPEG at quality 80. The finally block recycles the caller's bitmap on every path,
	 * success or failure, so the caller must not draw it afterwards.
	 */
	public void saveBitmap(Bitmap bitmap, String filename) {
		File f = new File(filename);
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(
					new FileOutputStream(f));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.errorLong(ImageLoader.TAG, "save bitmap comes error---->"
					+ e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
	}
}
