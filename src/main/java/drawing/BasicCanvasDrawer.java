/*
 * Implements CanvasDrawer by passing each step straight to the Android Canvas. It turns the
 * interface's top, bottom, left, right order and its centre points into the corner coordinates
 * Canvas expects.
 */
package drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws straight onto the canvas. A score mark is a disc centred in its cell; a bitmap is centred
 * on the given point.
 */
public class BasicCanvasDrawer implements CanvasDrawer {
    @Override
    public void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void drawText(Canvas canvas, float x, float y, String text, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void fillRect(Canvas canvas, float top, float bottom, float left, float right, Paint paint) {
        // Canvas wants left, top, right, bottom, so the arguments are reordered here.
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void drawScoreMark(Canvas canvas, float top, float bottom, float left, float right, Paint paint) {
        // The radius is 40% of the shorter side, so the disc always fits inside the cell: a 50 by
        // 40 cell gives a radius of 16.
        float radius = Math.min(right - left, bottom - top) * 0.4f;
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, radius, paint);
    }

    @Override
    public void drawBitmap(Canvas canvas, float centerX, float centerY, Bitmap bitmap, Paint paint) {
        // Canvas places a bitmap by its top-left corner, and subtracting half the size centres it:
        // a 40x20 bitmap centred at (100, 50) starts at (80, 40).
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2f, centerY - bitmap.getHeight() / 2f, paint);
    }
}
