/*
 * Horizontal bar chart that its constructor sets up as a fixed display, with no touch or scaling,
 * no left or right axis, no grid lines and no legend, and with the x axis at the bottom.
 * setParData shows three bars from the bean's par5, par4 and par3 strings in that order.
 * setRandomData fills up to three bars with random values below range.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.content.Context;
import android.util.AttributeSet;

import com.caldelio.Smarthelper.R;
import com.github.mikephil.charting.charts.HorizontalBarChart2;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.caldelio.Smarthelper.career.datastat.bean.AvgParScoreBean;

import java.util.ArrayList;

import app.dallania.FloatValueFormatter;

/*
 * 自定义HorizontalBarChart
 */
public class CareerMStatChartHorizontalBar extends HorizontalBarChart2 {

    public Context context;

    public CareerMStatChartHorizontalBar(Context context, AttributeSet attrs) {
        super(context, attrs);


        this.context = context;
        initChart();

    }

    /**
     * count must not exceed the three labels, or labels[i] throws; each value lies in [0, range).
     */
    public void setRandomData(int count, float range) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVal = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVal.add(labels[i]);

            double val = (Math.random() * range);
            yVals1.add(new BarEntry((float) val, i));

        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "");


        // colors holds resource ids, which are resolved through context.
        set1.setColors(colors, context);


        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVal, dataSets);
        data.setValueTextSize(10f);

        setData(data);

    }

    public String labels[] = {"3", "4", "5"};
    /**
     * Colour resource ids, one per bar, in bar order.
     */
    public int[] colors = new int[]{R.color.color_stat_bar_1, R.color.color_stat_bar_2,
            R.color.color_stat_bar_3};


    /**
     * 初始化.
     */

    public void initChart() {

        // Runs from the constructor, so every instance starts with this setup.
        setPinchZoom(false);

        setDrawBarShadow(false);

        setDrawGridBackground(false);

        setDescription("");

        setTouchEnabled(false);
        setDragEnabled(false);
        setScaleEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);

        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(18);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);


        // The Y animation starts here, before any data is set.
        animateY(2000);

        Legend l = getLegend();
        l.setEnabled(false);

    }

    public void setParData(AvgParScoreBean bean) {

        ArrayList<String> xVal = new ArrayList<String>();

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        // Labels run 5, 4, 3 to match the entries below at x indices 0, 1 and 2.
        xVal.add("5");
        xVal.add("4");
        xVal.add("3");

        // Each par string must parse as a float, or parseFloat throws.
        yVals1.add(new BarEntry(Float.parseFloat(bean.par5), 0));
        yVals1.add(new BarEntry(Float.parseFloat(bean.par4), 1));
        yVals1.add(new BarEntry(Float.parseFloat(bean.par3), 2));

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "");

        set1.setColors(colors, context);
        set1.setValueTextSize(18f);
        // Bar values are drawn by FloatValueFormatter at text size 18.
        set1.setValueFormatter(new FloatValueFormatter());

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);


        BarData data = new BarData(xVal, dataSets);
        data.setValueTextSize(18f);

        setData(data);

    }

}
