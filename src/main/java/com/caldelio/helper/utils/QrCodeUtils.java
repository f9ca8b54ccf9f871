/*
 * Renders text as a QR code bitmap and can place a smaller image in its centre. createQrCode
 * encodes with ZXing into a bit matrix, copies it into an ARGB pixel array, and passes the bitmap
 * to overlayBitmap when a centre image is given.
 */
package com.caldelio.helper.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述 二维码工具类
 */
public class QrCodeUtils {

    /**
     * 绘制二维码
     *
     * @param HEADIMG 二维码中心添加图片
     */
    public static Bitmap createQrCode(String content, int QR_WIDTH, int QR_HEIGHT, Bitmap HEADIMG) {
        try {
            // Null or empty content yields null, as does any exception thrown during encoding or
            // bitmap creation.
            if (content == null || "".equals(content)) {
                return null;
            }
            // UTF-8 lets non-ASCII text encode; level H is the highest error-correction level, so
            // the code still reads with part of its area covered.
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 边框大小
            hints.put(EncodeHintType.MARGIN, 2);
            com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major layout: pixel (x, y) is at y * QR_WIDTH + x, e.g. (3, 2) in a 200-wide
            // code is index 403; set modules become opaque black, others opaque white.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xFF000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xFFFFFFFF;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            if (HEADIMG != null) {
                return overlayBitmap(bitmap, HEADIMG);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 图片合成
     */
    public static Bitmap overlayBitmap(Bitmap base, Bitmap overlay) {
        if (base == null) {
            return null;
        } else if (overlay == null) {
            return base;
        }
        int baseWidth = base.getWidth();
        int baseHeight = base.getHeight();
        int overlayWidth = overlay.getWidth();
        int overlayHeight = overlay.getHeight();
        // A zero-size base returns null; a zero-size overlay returns the base unchanged.
        if (baseWidth == 0 || baseHeight == 0) {
            return null;
        }
        if (overlayWidth == 0 || overlayHeight == 0) {
            return base;
        }
        // The factor makes the overlay one fifth of the base width. Example: a 500 x 500 base and
        // a 200-wide overlay give 0.5; the overlay drawn at (150, 150) is scaled about (250, 250),
        // landing centred at (200, 200) with width 100.
        float scaleFactor = baseWidth * 1f / 5 / overlayWidth;
        Bitmap outBitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(outBitmap);
            canvas.drawBitmap(base, 0, 0, null);
            canvas.scale(scaleFactor, scaleFactor, baseWidth / 2, baseHeight / 2);
            canvas.drawBitmap(overlay, (baseWidth - overlayWidth) / 2, (baseHeight - overlayHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            outBitmap = null;
            e.getStackTrace();
        }
        return outBitmap;
    }
}
