/*
 * Measures a view with EXACTLY specs at the given pixel size, then lays it out at (0, 0) with its
 * measured size. Measuring must come first, because layout reads the measured width and height.
 */
package app.util;

import android.view.View;

public class ViewSizing {

    public static void measureAndLayout(View view, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
