/*
 * Keeps the selected index and a drag offset in pixels: touch moves the offset and steps
 * currentItem each time it passes half a row, and onDraw places rows from the centre plus that
 * offset. Adapter row views are cached per index; text is drawn where the adapter gives no view.
 * Listeners hear start on touch down and finish on up or cancel.
 */
package com.caldelio.Smarthelper.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import wheel.WheelScrollListener;
import wheel.WheelTextAdapter;

/**
 * A vertical picker wheel: shows visibleItems rows around the current item, which sits in the
 * middle row; dragging turns it one row per row height and settles on the nearest item. Rows are
 * the adapter's item views where it gives them, else its texts.
 */
public class MyWheelView extends View {
    private WheelTextAdapter adapter;
    private int visibleItems = 3;
    private int currentItem;
    private float lastY;
    /**
     * Pixels the wheel is dragged past the current item's centred position; held near half a row
     * while dragging and reset to 0 on down, up and cancel.
     */
    private float offset;
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row views by item index, handed back to the adapter as convertView; cleared when the adapter
     * changes.
     */
    private final SparseArray<View> itemViews = new SparseArray<>();
    private FrameLayout itemParent;
    private Drawable indicator;
    /** True from the touch that starts a turn until the wheel settles. */
    public boolean isScrolling;

    public MyWheelView(Context context) {
        super(context);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidate();
    }

    /** The drawable is drawn behind the middle (current) row; style 0 hides it. */
    public void setIndicatorStyle(int style, int drawableRes) {
        indicator = style == 0 ? null : getResources().getDrawable(drawableRes);
        invalidate();
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        itemViews.clear();
        // Re-clamps the kept index against the new adapter's item count.
        setCurrentItem(currentItem);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamped to 0..count-1, so index 7 with 5 items gives 4; an empty or missing adapter
        // gives 0.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    private float itemHeight() {
        // The adapter's row height is scaled by density, so 40 at density 2 gives 80 px; with no
        // adapter 40 is used.
        return (adapter == null ? 40 : adapter.getItemHeight()) * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is visibleItems rows, e.g. 3 x 80 px = 240, which the parent's spec may
        // cap.
        int height = (int) (itemHeight() * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float rowHeight = itemHeight();
        if (indicator != null) {
            indicator.setBounds(0, (int) ((getHeight() - rowHeight) / 2), getWidth(), (int) ((getHeight() + rowHeight) / 2));
            indicator.draw(canvas);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(adapter.getTextSize() * getResources().getDisplayMetrics().scaledDensity * 0.6f);
        float centerY = getHeight() / 2f + offset;
        // One extra row is drawn past each visible edge so rows sliding in during a drag are
        // already painted; visibleItems 3 gives half 2, items current-2..current+2.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            float y = centerY + (i - currentItem) * rowHeight;
            View row = itemView(i, (int) rowHeight);
            if (row != null) {
                canvas.save();
                // The row view is laid out at (0,0), so the canvas is shifted to put its top half
                // a row above the row centre y.
                canvas.translate(0, y - rowHeight / 2);
                row.draw(canvas);
                canvas.restore();
                continue;
            }
            paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /** the adapter's row view of the item, measured and laid out to one row, or null */
    private View itemView(int index, int rowHeight) {
        if (itemParent == null) {
            itemParent = new FrameLayout(getContext());
        }
        View view = adapter.getItemView(index, itemViews.get(index), itemParent);
        if (view != null) {
            itemViews.put(index, view);
            // Measured exactly to the wheel width and one row height before each draw, since
            // nothing else lays this view out.
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), rowHeight);
        }
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                offset = 0;
                isScrolling = true;
                for (WheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float rowHeight = itemHeight();
                // Dragging down gives a positive offset and earlier items: with rowHeight 80 and
                // offset 50 the index drops by one and the offset becomes -30; at the first or
                // last item the offset is not pulled back.
                while (offset > rowHeight / 2 && currentItem > 0) {
                    currentItem--;
                    offset -= rowHeight;
                }
                while (offset < -rowHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                    currentItem++;
                    offset += rowHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight back to the current row, with no fling or animation,
                // before listeners are told.
                offset = 0;
                isScrolling = false;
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
