/*
 * Draws a score cell as a TextView in layers: an optional flat background, then an outline shape
 * chosen by ScoreType, then either a centered bitmap icon or the normal TextView text, then a
 * small label in the top-right corner. Circles are used for EAGLE and BIRDIE, rounded squares for
 * BOGEY and DOUBLE_BOGEY, and no shape for PAR. Setters store state and call invalidate, and
 * onDraw reads that state. One paint is shared by the background, shape and icon, so its style is
 * set before each use.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScoreCellView extends TextView {
    // === Layer 2: Shape ===
    public enum ScoreType { EAGLE, BIRDIE, PAR, BOGEY, DOUBLE_BOGEY }

    /**
     * With the PAR default, no shape is drawn.
     */
    private ScoreType scoreType = ScoreType.PAR;

    // === Layer 3: Corner Label ===
    private String cornerText;
    private int cornerTextColor = CORNER_NEUTRAL;

    // === Colors ===
    private static final int COLOR_BG = Color.parseColor("#EFEEE8");
    // 中性水印灰
    public static final int CORNER_NEUTRAL =
            Color.parseColor("#8A3D3D3D");

    // 警示红
    public static final int CORNER_ALERT =
            Color.parseColor("#C62828");

    // 中性水印浅灰（深色背景建议用）
    public static final int CORNER_NEUTRAL_ON_DARK =
            Color.parseColor("#CCD9D8D3");

    // 警示红（更亮，深色背景建议用）
    public static final int CORNER_ALERT_ON_DARK =
            Color.parseColor("#FFFF8A80");

    /**
     * Colors used only by drawShape; BOGEY and DOUBLE_BOGEY share a shape and differ only in
     * color.
     */
    private static final int COLOR_EAGLE = Color.parseColor("#FF4B0F");
    private static final int COLOR_BIRDIE = Color.parseColor("#00A711");
    private static final int COLOR_BOGEY = Color.parseColor("#989898");
    private static final int COLOR_DOUBLE_BOGEY = Color.parseColor("#000000");

    // === Geometry ===
    private static final int SHAPE_SIZE = 24;
    /**
     * Geometry sizes are in dp and are converted to pixels with the display density when used.
     */
    private static final int STROKE_WIDTH = 2;
    private static final int CORNER_RADIUS = 2;
    // 角标文字大小（单位：sp）
    private static final int CORNER_TEXT_SP = 9;

    // 角标距离边缘的留白距离（单位：dp）
    private static final int CORNER_PADDING_DP = 3;

    // === Paints ===
    private Paint paint;
    /**
     * A separate paint keeps the corner text's fill style and text size unaffected by the shared
     * paint's style switches.
     */
    private Paint cornerPaint;

    private boolean cellBackgroundEnabled = true;

    /**
     * When non-null, this bitmap is drawn instead of the text.
     */
    private Bitmap centerIcon;

    public ScoreCellView(Context context) { super(context); init(); }
    public ScoreCellView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public ScoreCellView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }

    /**
     * Every constructor calls this, so both paints exist before the first onDraw.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(STROKE_WIDTH));

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setTextSize(spToPx(CORNER_TEXT_SP));
    }

    private int dpToPx(int dp) {
        // Truncates toward zero: at density 2.75, 3dp gives 8.25 and becomes 8px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // sp 转换成 px，用于字体大小（比 dpToPx 更适合 TextSize）
    private int spToPx(int sp) {
        // scaledDensity includes the user's font scale, so the corner label follows the system
        // text size setting.
        return (int) (sp * getResources().getDisplayMetrics().scaledDensity);
    }

    // === Setters ===
    public void setScoreType(ScoreType type) {
        this.scoreType = type;
        invalidate();
    }

    // 角标文本设置
    public void setCornerText(String text, int color) {
        this.cornerText = text;
        this.cornerTextColor = color;
        invalidate();
    }

    public void setCellBackgroundEnabled(boolean enabled) {
        this.cellBackgroundEnabled = enabled;
        invalidate();
    }

    /** 设置中心图标（仅支持 BitmapDrawable，0 表示清除） */
    public void setCenterIcon(int drawableRes) {
        // 0 clears the icon; a drawable that isn't a BitmapDrawable leaves the previous icon
        // unchanged.
        if (drawableRes == 0) {
            this.centerIcon = null;
        } else {
            Drawable d = getResources().getDrawable(drawableRes);
            if (d instanceof BitmapDrawable) {
                this.centerIcon = ((BitmapDrawable) d).getBitmap();
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 1. 背景
        if (cellBackgroundEnabled) {
            // Switches the shared paint to FILL; drawShape sets it back to STROKE before
            // outlining.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_BG);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        // 2. Shape（画图形）
        if (scoreType != ScoreType.PAR) {
            drawShape(canvas);
        }

        // 3. 图标（替换文字）
        if (centerIcon != null) {
            // 图标大小：20dp
            int iconSize = dpToPx(20);
            // Centers the icon: a 60px-wide view with a 55px icon gives left = 2.5. A view smaller
            // than the icon gives a negative offset.
            float left = (getWidth() - iconSize) / 2f;
            float top = (getHeight() - iconSize) / 2f;

            canvas.drawBitmap(
                    centerIcon,
                    null,
                    new RectF(left, top, left + iconSize, top + iconSize),
                    paint
            );
        } else {
            // 非图标模式才绘制文字
            super.onDraw(canvas);
        }

        // 4. 角标（独立于语义类型）
        drawCorner(canvas);
    }


    private void drawShape(Canvas canvas) {
        // The shape has a fixed 24dp size, centered on integer midpoints, whatever the view's
        // size.
        int size = dpToPx(SHAPE_SIZE);
        int cx = getWidth() / 2, cy = getHeight() / 2;
        float half = size / 2f;
        float left = cx - half, top = cy - half, right = cx + half, bottom = cy + half;

        paint.setStyle(Paint.Style.STROKE);
        switch (scoreType) {
            case EAGLE:
                paint.setColor(COLOR_EAGLE);
                canvas.drawOval(new RectF(left, top, right, bottom), paint);
                break;
            case BIRDIE:
                paint.setColor(COLOR_BIRDIE);
                canvas.drawOval(new RectF(left, top, right, bottom), paint);
                break;
            case BOGEY:
                paint.setColor(COLOR_BOGEY);
                canvas.drawRoundRect(new RectF(left, top, right, bottom),
                        dpToPx(CORNER_RADIUS), dpToPx(CORNER_RADIUS), paint);
                break;
            case DOUBLE_BOGEY:
                paint.setColor(COLOR_DOUBLE_BOGEY);
                canvas.drawRoundRect(new RectF(left, top, right, bottom),
                        dpToPx(CORNER_RADIUS), dpToPx(CORNER_RADIUS), paint);
                break;
        }
    }

    private void drawCorner(Canvas canvas) {
        // A null or empty label draws nothing.
        if (cornerText == null || cornerText.isEmpty()) return;
        int pad = dpToPx(CORNER_PADDING_DP);
        cornerPaint.setColor(cornerTextColor);
        float textWidth = cornerPaint.measureText(cornerText);
        float textHeight = cornerPaint.descent() - cornerPaint.ascent();
        // Right-aligns the text so its end sits pad pixels from the right edge.
        float x = getWidth() - pad - textWidth;
        // Equals pad minus ascent, so the top of the text box sits pad pixels below the top edge:
        // with ascent -20 and descent 5, y = pad + 20.
        float y = pad + textHeight - cornerPaint.descent();
        canvas.drawText(cornerText, x, y, cornerPaint);
    }
}
