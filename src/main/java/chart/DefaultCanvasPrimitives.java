/*
 * Implements CanvasPrimitives by forwarding each call to the matching Canvas method, changing only
 * the argument order or the position.
 */
package chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultCanvasPrimitives implements CanvasPrimitives {

    /**
     * Reorders the edges into Canvas's left, top, right, bottom order.
     */
    @Override
    public void drawRect(Canvas canvas, float top, float bottom, float left, float right, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void drawText(Canvas canvas, float x, float y, String text, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void drawLine(Canvas canvas, float startX, float startY, float endX, float endY, Paint paint) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    /**
     * A 20x10 bitmap passed at (50, 50) has its top-left corner placed at (40, 45).
     */
    @Override
    public void drawBitmap(Canvas canvas, float x, float y, Bitmap bitmap, Paint paint) {
        // draws the bitmap centered on (x, y)
        canvas.drawBitmap(bitmap, x-bitmap.getWidth()*.5f, y-bitmap.getHeight()*.5f, paint);
    }

}
