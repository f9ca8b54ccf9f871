/*
 * setAdapter builds every cell view at once, passing no view to reuse, and adds them in adapter
 * order. onMeasure derives the grid size from the child count, measures each cell, and stores each
 * row's highest and each column's widest cell in rowHeights and columnWidths. onLayout reads those
 * arrays, so it relies on the measure pass before it. fillsByColumn is the one switch between the
 * two fill orders, and both orders go through rowOf and columnOf.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.BaseTableAdapter;

/**
 * Score table: the adapter's cells in a grid of getColumnCount() columns, filled row by row; the
 * cells stay children in adapter order, so getChildAt(position) is the cell of that position.
 * With a fixed width the columns share it equally; each row is as high as its highest cell.
 */
public class XTableLayout extends ViewGroup {

    private BaseTableAdapter adapter;
    private int[] rowHeights = new int[0];
    private int[] columnWidths = new int[0];

    public XTableLayout(Context context) {
        super(context);
    }

    public XTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true when the cells fill the table column by column (getColumnCount() cells each) */
    protected boolean fillsByColumn() {
        return false;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        requestLayout();
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    private int perLine() {
        // No adapter, or a column count of 0 or less, means one cell per line.
        return adapter == null || adapter.getColumnCount() <= 0 ? 1 : adapter.getColumnCount();
    }

    private int rowOf(int i) {
        // With 3 cells per line, cell 7 is row 2, column 1 when filled by rows, or row 1, column 2
        // when filled by columns.
        return fillsByColumn() ? i % perLine() : i / perLine();
    }

    private int columnOf(int i) {
        return fillsByColumn() ? i / perLine() : i % perLine();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int rows = 0;
        int columns = 0;
        for (int i = 0; i < count; i++) {
            rows = Math.max(rows, rowOf(i) + 1);
            columns = Math.max(columns, columnOf(i) + 1);
        }
        rowHeights = new int[rows];
        columnWidths = new int[columns];
        boolean fixedWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && columns > 0;
        // Integer division leaves the remainder unused: 1000 px over 3 columns gives 333 each and
        // 1 px spare.
        int cellWidth = fixedWidth ? (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / columns : 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Without a fixed width, a cell takes its positive layout width exactly, or else its
            // own wanted width; heights work the same way from the layout height.
            int widthSpec = fixedWidth ? MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY)
                    : lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            rowHeights[rowOf(i)] = Math.max(rowHeights[rowOf(i)], child.getMeasuredHeight());
            columnWidths[columnOf(i)] = Math.max(columnWidths[columnOf(i)], child.getMeasuredWidth());
        }
        int width = getPaddingLeft() + getPaddingRight();
        for (int w : columnWidths) {
            width += w;
        }
        int height = getPaddingTop() + getPaddingBottom();
        for (int h : rowHeights) {
            height += h;
        }
        // resolveSize lets an exact spec win and caps the summed size at an at-most limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int x = getPaddingLeft();
            for (int c = 0; c < columnOf(i); c++) {
                x += columnWidths[c];
            }
            int y = getPaddingTop();
            for (int row = 0; row < rowOf(i); row++) {
                y += rowHeights[row];
            }
            View child = getChildAt(i);
            // Each cell is stretched or shrunk to its full column width and row height, which may
            // differ from its measured size.
            child.layout(x, y, x + columnWidths[columnOf(i)], y + rowHeights[rowOf(i)]);
        }
    }
}
