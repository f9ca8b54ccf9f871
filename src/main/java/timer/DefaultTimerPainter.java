/*
 * Paints a countdown as an oval filling its bounds, with the remaining whole seconds centred on
 * it.
 */
package timer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A filled circle with the whole seconds left in its middle. */
public class DefaultTimerPainter implements TimerPainter {

    private float totalMillis;

    @Override
    public void setTotalTime(float totalMillis) {
        this.totalMillis = totalMillis;
    }

    @Override
    public String formatTime(float remainingMillis) {
        // The time is clamped to 0..total and rounded up: 1500 ms shows "2", 200 ms shows "1", and
        // only zero or less shows "0".
        float left = Math.max(0, Math.min(remainingMillis, totalMillis));
        return String.valueOf((int) Math.ceil(left / 1000f));
    }

    @Override
    public void drawBackground(Canvas canvas, RectF bounds, Paint paint) {
        if (bounds != null) {
            canvas.drawOval(bounds, paint);
        }
    }

    @Override
    public void drawText(Canvas canvas, String text, float centerX, float centerY, Paint paint) {
        float width = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the glyphs; an ascent of
        // -30 and a descent of 8 put the baseline 11 px below centerY.
        canvas.drawText(text, centerX - width / 2, centerY - (fm.ascent + fm.descent) / 2, paint);
    }
}
