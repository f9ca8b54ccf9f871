/*
 * Three-slice pie chart for fairway accuracy. setHitData parses the right, left and da rates from
 * an AvgHitScoreBean into percentage slices coloured missed right, missed left and fairway hit,
 * and writes the same strings with a percent sign into three caller-supplied labels. initChart,
 * run from the constructor, calls setType(2) before fixing a static, legend-free look.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitScoreBean;

import java.util.ArrayList;

public class CareerMStatPieHitChart extends PieChart {

    public String[] labels = new String[]{"标准杆", "小鸟球", "老鹰球", "柏忌", "双柏忌+"};
    public Context context;

    public CareerMStatPieHitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before initChart so the chart has its context from construction on.
        this.context = context;
        initChart();
    }

    /**
     * Needs at least three TextViews. Slices run right, left, da while labels run da, left, right,
     * so label 0 shows the fairway hit rate that is drawn as the last slice.
     */
    public void setHitData(AvgHitScoreBean bean, TextView... label) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Float.parseFloat throws on empty or non-numeric text. With percent values on, rates of
        // 20, 30 and 60 are drawn as shares of 110, about 18, 27 and 55 percent, while the labels
        // still read 20%, 30% and 60%.
        yVals1.add(new Entry(Float.parseFloat(bean.right), 0));
        yVals1.add(new Entry(Float.parseFloat(bean.left), 1));
        yVals1.add(new Entry(Float.parseFloat(bean.da), 2));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSelectionShift(5f);
        dataSet.setValueTextSize(10f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(context.getResources().getColor(R.color.color_pie_missed_right));
        colors.add(context.getResources().getColor(R.color.color_pie_missed_left));
        colors.add(context.getResources().getColor(R.color.color_pie_fairway_hit));

        dataSet.setColors(colors);

        ArrayList<String> xValues = new ArrayList<String>();
        xValues.add("");
        xValues.add("");
        xValues.add("");

        String daRate = bean.da;
        String leftRate = bean.left;
        String rightRate = bean.right;

        label[0].setText(daRate + "%");
        label[1].setText(leftRate + "%");
        label[2].setText(rightRate + "%");

        PieData data = new PieData(xValues, dataSet);
        data.setDrawValues(false);
        setData(data);
        // Clears any earlier highlight before the 1000 ms y animation.
        highlightValues(null);
        animateY(1000);
    }


    public final void initChart() {
        setType(2);
        // use percent values
        setUsePercentValues(true);
        // 不允许触摸
        setTouchEnabled(false);
        setDescription("");
        setDragDecelerationFrictionCoef(0.95f);
        // no hole
        setDrawHoleEnabled(false);
        setHoleColorTransparent(false);
        setTransparentCircleAlpha(0);
        setHoleRadius(40f);
        setDrawCenterText(false);
        setDrawSliceText(false);
        setRotationAngle(0f);
        // 不允许手动旋转
        setRotationEnabled(false);
        // 不允许单击高亮
        setHighlightPerTapEnabled(false);
        Legend legend = getLegend();
        legend.setEnabled(false);
    }
}
