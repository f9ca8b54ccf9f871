/*
 * Horizontal bar chart built on MPAndroidChart and set up once at construction as a static display
 * with no axes, grid, legend, value text or touch. It is fed up to three bars from one
 * AvgHitDisCellValueBean through setBarData. playAnimation replays the y entry animation, and
 * setAnimationYDuration changes its length.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitDisCellValueBean;

import java.util.ArrayList;

public class CareerMStatHitDisHorizontalBar extends HorizontalBarChart {
    /**
     * Milliseconds for the y animation in playAnimation; 1000 until setAnimationYDuration replaces
     * it.
     */
    public int animationDuration = 1000;
    // 默认最大
    public float maxVisibleValueCount = 500;

    public CareerMStatHitDisHorizontalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public CareerMStatHitDisHorizontalBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart();
    }


    public final void initChart() {
        setDrawSpace(false);
        setDrawOffset(false);
        setDrawValueText(false);
        setDescription("");
        // 不允许放大
        setPinchZoom(false);
        setTouchEnabled(false);
        // 不允许显示阴影
        setDrawBarShadow(false);
        getAxisLeft().setEnabled(false);
        getAxisRight().setEnabled(false);
        getXAxis().setDrawAxisLine(false);
        getXAxis().setDrawGridLines(false);
        setDrawValueAboveBar(false);
        // 不绘制背景
        setDrawGridBackground(false);
        // The value is applied to the chart here, during construction. setMaxVisbleValueCount
        // later stores and applies a new one.
        setMaxVisibleValueCount((int) maxVisibleValueCount);

        // 不显示图例
        Legend legend = getLegend();
        legend.setEnabled(false);
    }


    /**
     * count sets how many empty x labels exist, but only indexes 0, 1 and 2 get bars, from
     * fastest, avg and nearest in that order. A count of 5 gives five slots and three bars; a
     * count of 2 drops nearest.
     */
    public void setBarData(int count, AvgHitDisCellValueBean bean) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // The data set takes these colours by entry index, so bar 0 gets the first, bar 1 the
        // second and bar 2 the third.
        colors.add(Color.parseColor("#B51A1A"));
        colors.add(Color.parseColor("#C92929"));
        colors.add(Color.parseColor("#D75656"));

        for (int i = 0; i < count; i++) {
            xVals.add("");
            switch (i) {
                case 0:
                    // Integer.parseInt throws NumberFormatException for text such as "12.5" or an
                    // empty string, so these three fields must hold whole numbers.
                    yVals.add(new BarEntry(Integer.parseInt(bean.fastest), i));
                    break;
                case 1:
                    yVals.add(new BarEntry(Integer.parseInt(bean.avg), i));
                    break;
                case 2:
                    yVals.add(new BarEntry(Integer.parseInt(bean.nearest), i));
                    break;
                default:
                    break;
            }
        }

        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setColors(colors);

        ArrayList dataSets = new ArrayList();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        setData(data);
    }

    public void playAnimation() {
        this.animateY(animationDuration);
    }

    public void setAnimationYDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * @param maxCount 最大显示多少
     */
    public void setMaxVisbleValueCount(int maxCount) {
        maxVisibleValueCount = maxCount;
        setMaxVisibleValueCount(maxCount);
    }
}
