/*
 * Holds two bitmap helpers: one encodes a bitmap as full-quality JPEG bytes, the other scales a
 * bitmap to 220 pixels wide through BitmapUtils.scaleBitmap and then cuts a square thumbnail from
 * the vertical middle.
 */
package com.caldelio.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 传入bitmap对象 压缩后返回字节数组
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] compressToJpeg(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * 缩放到220宽后居中截取正方形缩略图
	 * 
	 * @return
	 */
	public static Bitmap cropToSquareThumbnail(Bitmap bitmap) {
		int thumbnailWidth = 220;
		int thumbnailHeight = 220;
		Bitmap resized;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// 取比率
		float ratio = w / (float) thumbnailWidth;
		// 根据比率计算到头的高度
		h = (int) (h / ratio);
		// 按比率设置转换后的Bitmap值
		resized = BitmapUtils.scaleBitmap(bitmap, (float) h,
				(float) thumbnailWidth);
		int x = 0;
		// Example: 440x660 scales to 220x330, so y = (330 - 220) / 2 = 55 and a 220x220 square
		// starting at row 55 is kept.
		int y = (h - thumbnailHeight) / 2;
		if (y < 0)
			y = 0;
		int width = thumbnailWidth;
		int height = thumbnailHeight;
		// When the scaled height is below 220 the square side becomes that height: 880x440 scales
		// to 220x110, y clamps to 0, and a 110x110 square is cut from the left edge.
		if (thumbnailWidth < h) {
			width = thumbnailWidth;
			height = thumbnailWidth;
		} else {
			width = h;
			height = h;
		}
		// 对图片进行修剪
		resized = Bitmap.createBitmap(resized, x, y, width, height, null, false);
		return resized;
	}

}
