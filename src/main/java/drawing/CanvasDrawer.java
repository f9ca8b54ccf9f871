package drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The drawing steps of the score table (ScoreCardView): lines, text, cell fills, the mark behind a
 * score and the small icons. Rectangles are given as top, bottom, left, right.
 */
public interface CanvasDrawer {
    void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint);

    void drawText(Canvas canvas, float x, float y, String text, Paint paint);

    void fillRect(Canvas canvas, float top, float bottom, float left, float right, Paint paint);

    void drawScoreMark(Canvas canvas, float top, float bottom, float left, float right, Paint paint);

    void drawBitmap(Canvas canvas, float centerX, float centerY, Bitmap bitmap, Paint paint);
}
