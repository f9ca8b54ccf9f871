/*
 * Two-slice pie chart for greens in regulation. setGirData draws the no_gir and gir values from an
 * AvgGirScoreBean as percentage slices and writes them, with a percent sign, into two
 * caller-supplied labels. initChart fixes an untouchable, legend-free look and hands this chart's
 * context to the renderer.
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
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.caldelio.Smarthelper.career.datastat.bean.AvgGirScoreBean;

import java.util.ArrayList;

public class CareerMStatPieGirChart extends PieChart {

    public Context context;

    public CareerMStatPieGirChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before initChart, which passes context to the renderer.
        this.context = context;
        initChart();
    }

    /**
     * Needs at least two TextViews. Slice 0 is no_gir and slice 1 is gir, but label 0 shows gir
     * and label 1 shows no_gir. The values go into Entry without parsing, unlike the string fields
     * of the other pie charts.
     */
    public void setGirData(AvgGirScoreBean bean, TextView... label) {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        yVals1.add(new Entry(bean.no_gir, 0));
        yVals1.add(new Entry(bean.gir, 1));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSelectionShift(5f);
        dataSet.setValueTextSize(10f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(context.getResources().getColor(R.color.color_pie_no_gir));
        colors.add(context.getResources().getColor(R.color.color_pie_gir));

        dataSet.setColors(colors);

        ArrayList<String> xValues = new ArrayList<String>();
        xValues.add("");
        xValues.add("");

        // 上下排列
        label[0].setText(bean.gir + "%");
        label[1].setText(bean.no_gir + "%");
        // 不显示内部label
        PieData data = new PieData(xValues, dataSet);
        data.setDrawValues(false);
        setData(data);

        highlightValues(null);
        animateY(1000);
    }


    public final void initChart() {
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
        ((PieChartRenderer) getRenderer()).setContext(context);
        setType(1);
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
