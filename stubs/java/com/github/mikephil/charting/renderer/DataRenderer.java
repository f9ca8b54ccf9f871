/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: the part that draws a chart's data. */
package com.github.mikephil.charting.renderer;

import android.content.Context;

public class DataRenderer {
    protected Context context;

    /** The fork's renderers read resources through the context they are given. */
    public void setContext(Context context) {
        this.context = context;
    }
}
