/*
 * Pie chart that shows five score categories from an AvgTotalScoreBean as percentage slices and
 * writes each category's raw text, plus a percent sign, into caller-supplied labels. initChart
 * fixes a static, untouchable look at construction, and setScoreData replaces the data and
 * animates the slices in.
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
import com.caldelio.Smarthelper.career.datastat.bean.AvgTotalScoreBean;

import java.util.ArrayList;

public class CareerMStatPieChart extends PieChart {

    public String[] labels = new String[5];
    public Context context;

    public CareerMStatPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context is stored before initChart because initChart reads it for the no-data text.
        this.context = context;
        initChart();
    }

    /**
     * Needs at least five TextViews. The label order (par, bird, eagle, bogey, double bogey or
     * more) differs from the slice order, which runs from eagle to double bogey or more, with the
     * colours added in the same order as the slices.
     */
    public void setScoreData(AvgTotalScoreBean bean, TextView... label) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Float.parseFloat throws on empty or non-numeric fields. With percent values on, slices
        // show each value's share of the sum, so 10, 10, 20, 0 and 0 are drawn as 25, 25 and 50
        // percent.
        yVals1.add(new Entry(Float.parseFloat(bean.eagle), 0));
        yVals1.add(new Entry(Float.parseFloat(bean.bird), 1));
        yVals1.add(new Entry(Float.parseFloat(bean.par), 2));
        yVals1.add(new Entry(Float.parseFloat(bean.bogey), 3));
        yVals1.add(new Entry(Float.parseFloat(bean.double_bogey_more), 4));
        ArrayList<String> xValues = new ArrayList<String>();
        xValues.add("");
        xValues.add("");
        xValues.add("");
        xValues.add("");
        xValues.add("");

        label[0].setText(bean.par + "%");
        label[1].setText(bean.bird + "%");
        label[2].setText(bean.eagle + "%");
        label[3].setText(bean.bogey + "%");
        label[4].setText(bean.double_bogey_more + "%");

        PieDataSet dataSet = new PieDataSet(yVals1, "");

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(context.getResources().getColor(R.color.color_pie_eagle));
        colors.add(context.getResources().getColor(R.color.color_pie_birdie));
        colors.add(context.getResources().getColor(R.color.color_pie_par));
        colors.add(context.getResources().getColor(R.color.color_pie_bogey));
        colors.add(context.getResources().getColor(R.color.color_pie_double_bogey));

        dataSet.setColors(colors);

        PieData data = new PieData(xValues, dataSet);
        data.setDrawValues(false);
        setData(data);

        // Clears any highlight left from earlier data before the 1000 ms y animation.
        highlightValues(null);
        animateY(1000);
    }


    public final void initChart() {
        // use percent values
        setUsePercentValues(true);
        // 不允许触摸
        setTouchEnabled(false);
        setDescription("");
        setNoDataTextDescription(context.getString(R.string.text_loading_course_info));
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
        // 不显示图例
        Legend legend = getLegend();
        legend.setEnabled(false);
    }
}
