package timer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Draws a countdown: its background within the bounds and the remaining time as text. */
public interface TimerPainter {

    void setTotalTime(float totalMillis);

    String formatTime(float remainingMillis);

    void drawBackground(Canvas canvas, RectF bounds, Paint paint);

    void drawText(Canvas canvas, String text, float centerX, float centerY, Paint paint);
}
