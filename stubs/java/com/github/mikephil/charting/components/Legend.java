/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: the chart's legend (this stand-in draws none). */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
