/*
 * Draws rows of adapter text around currentItem, each row 40 dp tall. A drag adds up in offset,
 * and each half row passed steps currentItem by one through setCurrentItem, which clamps the index
 * and tells the changing listeners. Touch down and release tell the scrolling listeners, and
 * release sets offset back to 0, so the chosen row snaps to the middle.
 */
package com.caldelio.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.wheel.listener.WheelChangeListener;
import app.wheel.listener.WheelScrollListener;

/**
 * A vertical picker wheel: the current item sits in the middle row between two divider lines,
 * the rows above and below fade out; dragging turns it a row at a time and tells the scrolling
 * and changing listeners.
 */
public class WheelViewSP extends View {

    private static final int ROW_DP = 40;
    private WheelAdapter adapter;
    /**
     * 5 rows by default; onMeasure multiplies this by the row height.
     */
    private int visibleItems = 5;
    private int currentItem;
    private float lastY;
    /**
     * Pixels dragged since the last row step. It shifts every drawn row and stays within half a
     * row, except at either end of the list.
     */
    private float offset;
    private int textColor = Color.BLACK;
    private int dividerColor = Color.GRAY;
    private int shadowColor = Color.TRANSPARENT;
    /**
     * Ordered from the edge inwards; shading is drawn only when there are at least two colours.
     */
    private int[] shadeColors = {0x88FFFFFF, 0x60FFFFFF, 0x20FFFFFF};
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<WheelChangeListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelViewSP(Context context) {
        super(context);
    }

    public WheelViewSP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps the current index to the new adapter, so index 7 with a 5-item adapter becomes
        // 4, and the changing listeners are told of the move.
        setCurrentItem(currentItem);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /** text and divider colours are colour resources; the shades run from the edge inwards */
    public void setColors(int textColorRes, int[] shades, int dividerColorRes) {
        textColor = ContextCompat.getColor(getContext(), textColorRes);
        dividerColor = ContextCompat.getColor(getContext(), dividerColorRes);
        shadeColors = shades;
        invalidate();
    }

    /** the background shadow colour, the fading shades and the colour resource of the text */
    public void setWheelColors(int shadow, int[] shades, int textColorRes) {
        shadowColor = shadow;
        shadeColors = shades;
        textColor = ContextCompat.getColor(getContext(), textColorRes);
        // The divider lines take the text colour here, unlike in setColors.
        dividerColor = textColor;
        invalidate();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int old = currentItem;
        // With no adapter or no items the index is 0; otherwise it is held between 0 and count -
        // 1, so -3 gives 0, and 12 with 10 items gives 9.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        // Listeners hear only of a real change, with the old index and the new one.
        if (old != currentItem) {
            for (WheelChangeListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void setCurrentItem(int index, boolean animated) {
        // Both this overload and scrollToItem move straight to the item, as setCurrentItem(int)
        // does.
        setCurrentItem(index);
    }

    public void scrollToItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    private float rowHeight() {
        return ROW_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for visibleItems rows: at density 2, 40 dp × 2 × 5 rows = 400 px, which
        // resolveSize may shrink to fit the parent's limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowColor != Color.TRANSPARENT) {
            canvas.drawColor(shadowColor);
        }
        if (adapter == null) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        // The paint is shared with the shading pass, so any gradient left on it is cleared before
        // the text is drawn.
        paint.setShader(null);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(row * 0.45f);
        // One row more than half on each side keeps a row that is partly dragged into view drawn;
        // 5 visible rows give half = 3, so indices currentItem - 3 to currentItem + 3 are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            float y = centerY + offset + (i - currentItem) * row;
            paint.setColor(textColor);
            // Subtracting half of descent plus ascent moves the baseline so the text is centred
            // vertically on y.
            canvas.drawText(adapter.getItem(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, paint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, paint);
        if (shadeColors != null && shadeColors.length > 1) {
            // LinearGradient needs at least two colours; each band runs from an edge of the view
            // to the nearer divider.
            float band = centerY - row / 2;
            paint.setShader(new LinearGradient(0, 0, 0, band, shadeColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), band, paint);
            paint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - band, shadeColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - band, getWidth(), getHeight(), paint);
            paint.setShader(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            // Returning false lets the parent take the events while there is nothing to pick or
            // the wheel is disabled.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                offset = 0;
                for (WheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                // Dragging down moves to earlier items: with 80 px rows, a 100 px drag passes 40
                // px, steps back one item and leaves an offset of 20 px.
                while (offset > row / 2 && currentItem > 0) {
                    setCurrentItem(currentItem - 1);
                    offset -= row;
                }
                // Dragging up moves to later items the same way. The loops stop at the first and
                // last item, so at either end the offset keeps following the finger.
                while (offset < -row / 2 && currentItem < adapter.getItemsCount() - 1) {
                    setCurrentItem(currentItem + 1);
                    offset += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset snaps the chosen row back to the centre line.
                offset = 0;
                invalidate();
                for (WheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }
}
