/*
 * onSizeChanged fixes the square frame and resets the scan line. onDraw paints around and on the
 * frame, then moves the line and schedules its own next draw, so the animation runs as long as the
 * view keeps being drawn.
 */
package com.caldelio.kaola.qrcodescanner.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan window over the camera preview: the outside darkened, green corners around a centred
 * square and a line that sweeps down it.
 */
public class QrCodeFinderView extends View {

    private static final long FRAME_DELAY_MS = 20L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private int scanLineTop;

    public QrCodeFinderView(Context context) {
        this(context, null);
    }

    public QrCodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The side is two thirds of the shorter edge, centred across and a third of the spare
        // height from the top: 1080×1920 gives a side of 720, left 180, top 400.
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2;
        int top = (h - side) / 3;
        frame.set(left, top, left + side, top + side);
        scanLineTop = frame.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There is no frame before the first size change, so nothing is drawn.
        if (frame.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x99000000);
        // Four bands cover everything but the frame: full width above and below it, and beside it
        // only at the frame's height.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(Color.parseColor("#4CAF50"));
        int len = frame.width() / 10;
        // Corner arms are a tenth of the side and at least 4 px thick: a side of 720 gives arms 72
        // long and 12 thick.
        int thick = Math.max(4, len / 6);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // The line moves 5 px per frame and wraps to the top once it reaches the bottom; it is
        // inset by the corner thickness and is 3 px tall.
        scanLineTop += 5;
        if (scanLineTop >= frame.bottom) {
            scanLineTop = frame.top;
        }
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + 3, paint);
        // Only the frame is invalidated, every 20 ms, so a 720 px sweep takes 144 draws, about 2.9
        // s.
        postInvalidateDelayed(FRAME_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
