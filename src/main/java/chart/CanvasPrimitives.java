/*
 * Declares thin drawing helpers over Canvas for rectangles, text, lines and bitmaps, each taking
 * the canvas and the Paint to use.
 */
package chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public interface CanvasPrimitives {

    /**
     * The edges come in the order top, bottom, left, right, which is not Canvas's own order.
     */
    void drawRect(Canvas canvas, float top, float bottom, float left, float right, Paint contentPaint);

    void drawText(Canvas canvas, float x, float y, String string, Paint fontPaint);

    void drawLine(Canvas canvas, float startX, float startY, float endX, float endY, Paint gridPaint);

    void drawBitmap(Canvas canvas, float x, float y, Bitmap bitmap, Paint contentPaint);
}
