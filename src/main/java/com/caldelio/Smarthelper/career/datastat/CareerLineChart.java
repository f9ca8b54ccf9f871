/*
 * A display-only line chart that plots one series of per-match scores against match dates. Every
 * constructor runs setupChart, which turns off touch, drag and scaling, draws x labels on both
 * sides with grid lines, hides the right-axis labels and the legend, and starts an XY animation.
 * Callers then pass a bean list to setGirData or setHitData. Each builds one smoothed, filled
 * dataset whose x labels come from match_date and whose y values are parsed from a string field.
 * applyColors and setYMaxValue then adjust the background, the x-axis line color and the top of
 * the left axis.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart2;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.GirScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.HitScoreBean;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CareerLineChart extends LineChart2 {

    /**
     * Assigned only by the one-argument constructor; the other constructors do not set it.
     */
    public Context context;

    public CareerLineChart(Context context) {
        super(context);
        this.context = context;
        setupChart();
    }

    public CareerLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChart();
    }

    public CareerLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupChart();

    }

    /**
     * bgId goes to setBackgroundResource, so it must be a resource id. lineId is passed directly
     * to the color setters, which take a resolved color value, not a resource id.
     */
    public void applyColors(int bgId, int lineId) {
        setBackgroundResource(bgId);
        XAxis xAx = getXAxis();
        xAx.setGridColor(lineId);
        xAx.setAxisLineColor(lineId);
    }

    /**
     * Builds parallel lists, so label i is the match date and entry i has x index i. For example,
     * gir values "52.5" and "60" give entries (52.5, 0) and (60, 1) under their two dates. A
     * non-numeric or null gir makes Float.parseFloat throw before any data is set.
     */
    public void setGirData(List<GirScoreBean> kgs, int lcolor, int vcolor) {

        int count = kgs.size();
        ArrayList<String> x = new ArrayList<String>();
        ArrayList<Entry> y = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            GirScoreBean girBean = kgs.get(i);
            String date = girBean.match_date;
            CommonUtils.logDebug("chart>>>" + date);
            // A null date becomes an empty label, so label and entry indexes stay aligned.
            if (date == null) {
                date = "";
            }
            x.add(date);
            float value = Float.parseFloat(girBean.gir);
            Entry entry = new Entry(value, i);
            y.add(entry);
        }
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(y, "");
        // Cubic drawing at intensity 0.2 smooths the line; the area under it is filled with the
        // line color, and point circles are hidden.
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setHighlightLineWidth(2f);
        set1.setColor(lcolor);
        set1.setFillColor(lcolor);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);
        // 点旁边文字
        set1.setDrawValues(true);

        // create a data object with the datasets
        LineData data = new LineData(x, set1);
        // Value labels are drawn at each point in vcolor at size 15.
        data.setValueTextSize(15f);
        data.setDrawValues(true);
        data.setValueTextColor(vcolor);
        // set data
        setData(data);
    }

    /**
     * Same construction as setGirData, but values are parsed from da. It ends with invalidate to
     * force a redraw.
     */
    public void setHitData(List<HitScoreBean> ds, int lcolor, int vcolor) {

        int count = ds.size();

        ArrayList<String> x = new ArrayList<String>();
        ArrayList<Entry> y = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            HitScoreBean hitBean = ds.get(i);
            String date = hitBean.match_date;
            if (date == null) {
                date = "";
            }
            x.add(date);
            float value = Float.parseFloat(hitBean.da);
            Entry entry = new Entry(value, i);
            y.add(entry);
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(y, "");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setHighlightLineWidth(2f);
        set1.setColor(lcolor);
        set1.setFillColor(lcolor);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);
        set1.setDrawValues(true);

        // create a data object with the datasets
        LineData data = new LineData(x, set1);
        data.setValueTextSize(15f);
        data.setValueTextColor(vcolor);
        data.setDrawValues(true);
        // set data
        setData(data);
        invalidate();
    }

    /**
     * Declared final, so the call from each constructor cannot reach a subclass override. All
     * offsets are zero except the bottom one, which reserves room for x-axis labels.
     */
    public final void setupChart() {
        setViewPortOffsets(0f, 0f, 0f,
                getResources().getDimensionPixelSize(R.dimen.personal_report_y_axis_label_padding));
        setDescription("");
        setNoDataTextDescription("正在加载数据~");

        // All gestures are disabled, and fitScreen clears any zoom, so the chart always shows the
        // whole series.
        setTouchEnabled(false);
        setDragEnabled(false);
        setScaleEnabled(false);
        setPinchZoom(false);
        fitScreen();

        setScaleYEnabled(false);
        setScaleXEnabled(false);
        setDrawGridBackground(false);
        setHorizontalScrollBarEnabled(true);

        XAxis xAxis = getXAxis();
        xAxis.setEnabled(true);
        // BOTH_SIDED draws the date labels above and below the plot.
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(true);

        xAxis.setTextColor(getResources().getColor(android.R.color.white));
        xAxis.setTextSize(12f);
        xAxis.setSpaceBetweenLabels(0);
        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        // The right axis draws its line but no labels, closing the right edge of the frame.
        YAxis rightAxis = getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        getLegend().setEnabled(false);

        // Animates both axes over 1000 ms, starting at setup time rather than when data arrives.
        animateXY(1000, 1000);
    }

    /**
     * Fixes the left axis maximum, so values above it are drawn past the top.
     */
    public void setYMaxValue(float value) {
        getAxisLeft().setAxisMaxValue(value);
    }

}
