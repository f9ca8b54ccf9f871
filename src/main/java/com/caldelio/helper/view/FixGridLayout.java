/*
 * A four-column grid container: onMeasure sizes every child to a quarter of the available width
 * and a fixed dimension resource height, and onLayout places children left to right, wrapping
 * after every fourth.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import com.caldelio.Smarthelper.R;

public class FixGridLayout extends ViewGroup {

    public FixGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions start at the group's top-left corner (0, 0) and advance by each child's
        // measured width.
        int childL = 0;
        int childT = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Each child gets a box of its measured width and height, and rows advance by its
            // measured height.
            view.layout(childL, childT, childL + width, childT + height);
            childL += width;
            // 每行4个，换行
            if( (i+1) % 4 == 0){
                childL = 0;
                childT += height;
            }

        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // Example: 400 px of width minus 20 px padding leaves 380, so each child is exactly 95
            // px wide; the height comes from dimen_grid_child_height.
            int childWidth = MeasureSpec.makeMeasureSpec(width / 4, MeasureSpec.EXACTLY);
            int childHeight = MeasureSpec.makeMeasureSpec((int) getResources().getDimension(R.dimen.dimen_grid_child_height), MeasureSpec.EXACTLY);
            view.measure(childWidth, childHeight);
        }
        // Rows round up, e.g. 10 children need 3 rows; the height uses the first child's measured
        // height, which the exact spec makes the same for every child.
        int rows = childCount % 4 == 0 ? childCount / 4 : (childCount / 4 + 1);
        int myHeight = childCount > 0 ? getChildAt(0).getMeasuredHeight() : 0;

        int myHeightSpec = rows * myHeight;
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(myHeightSpec, MeasureSpec.EXACTLY));
    }
}
