/*
 * A line chart preset for a score trend. Construction sets a fixed, non-interactive look with no
 * legend or description. setScoreData then turns a list of scored matches into one filled,
 * smoothed line with match dates as x labels. Callers create it, may adjust grid colours or the
 * left axis maximum, and then supply data. Until data is set, the chart shows its no-data text.
 */
package app.dallania;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart2;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.ChartScoreBean;

import java.util.ArrayList;
import java.util.List;

public class ScoreTrendChart extends LineChart2 {
    public Context context;
    /**
     * Bottom viewport offset in pixels, taken from the dp5 dimension.
     */
    public int padding;

    public ScoreTrendChart(Context context) {
        super(context);
        this.context = context;
        // Must be assigned before initChart, because setViewPortOffsets there reads it. Swapping
        // the two lines would give a bottom offset of 0.
        padding = getResources().getDimensionPixelSize(R.dimen.dp5);
        initChart();
    }

    /**
     * Only the X axis grid and axis line colours change. The Y axes keep their defaults.
     */
    public void setGridColors(int textColor, int gridColor) {
        XAxis xAxis = this.getXAxis();
        xAxis.setGridColor(gridColor);
        xAxis.setAxisLineColor(gridColor);
    }

    public void setScoreData(List<ChartScoreBean> data, int fillcolor,
                             int valueColor) {

        // Each bean becomes one point, with its index as x and its parsed score as y. The match
        // date, or empty text when null, is the label at the same index. Scores "72" and "80" give
        // entries (72, 0) and (80, 1).
        int count = data.size();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            ChartScoreBean bean = data.get(i);
            String matchdate = bean.match_date == null ? "" : bean.match_date;
            xVals.add(matchdate);
            // A null or non-numeric score makes parseFloat throw, and no data reaches the chart.
            float val = Float.parseFloat(bean.score);
            yVals.add(new Entry(val, i));
        }
        LineDataSet set1 = new LineDataSet(yVals, "");
        // A smoothed curve with a filled area and no point circles. Line and fill share fillcolor,
        // and each point's value is printed at size 15 in valueColor.
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setHighlightLineWidth(2f);
        set1.setColor(fillcolor);
        set1.setFillColor(fillcolor);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);
        set1.setDrawValues(true);

        // setData replaces any earlier data, so each call shows only the latest list.
        LineData lineData = new LineData(xVals, set1);
        lineData.setValueTextSize(15f);
        lineData.setDrawValues(true);
        lineData.setValueTextColor(valueColor);

        lineData.setHighlightEnabled(true);
        setData(lineData);
    }

    public final void initChart() {
        // Only the bottom gets an offset, leaving room under the plot. The other edges are zero.
        setViewPortOffsets(0f, 0f, 0f, padding);
        setBackgroundResource(R.drawable.common_cell_round_bg);
        this.setDescription("");
        // Text shown while no data has been set.
        this.setNoDataTextDescription("正在加载数据~");

        // Touch, drag and every scaling mode are turned off, so the chart is display-only.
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

        // X labels are drawn both above and below the plot area, in white at size 12, with no
        // label spacing skipped.
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(getResources().getColor(android.R.color.white));
        xAxis.setTextSize(12);
        xAxis.setSpaceBetweenLabels(0);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        // The right axis draws a line but no labels, framing the plot on both sides while values
        // appear only on the left.
        rightAxis.setDrawLabels(false);

        Legend l = this.getLegend();
        l.setEnabled(false);

        // The entry animation starts here during construction, before setScoreData has supplied
        // any data.
        animateXY(1000, 1000);
    }

    /**
     * Fixes the top of the left axis at the given value.
     */
    public void setYMaxValue(float value) {
        YAxis leftAxis = getAxisLeft();
        leftAxis.setAxisMaxValue(value);
    }
}
