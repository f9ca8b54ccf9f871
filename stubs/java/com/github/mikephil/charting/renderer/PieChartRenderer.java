/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: the pie chart's renderer. */
package com.github.mikephil.charting.renderer;

public class PieChartRenderer extends DataRenderer {
}
