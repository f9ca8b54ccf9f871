/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: a bar chart's data. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }
}
