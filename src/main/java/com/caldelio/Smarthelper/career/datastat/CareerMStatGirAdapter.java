/*
 * Binds one line chart per CareerMStatAvgGirBean into a RecyclerView row, sizing each chart's
 * width by the bean's screens count and optionally placing a divider line under it. Heights,
 * colours, the bar drawable and the y ceiling are fixed in the constructor and shared by every
 * row. updateBeans swaps the whole list and rebinds every row.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.CareerMStatAvgGirBean;

import java.util.List;

public class CareerMStatGirAdapter extends RecyclerView.Adapter<CareerMStatGirAdapter.GirViewHolder> {

    public List<CareerMStatAvgGirBean> beans;
    public Context context;
    public float totalScreens;
    public int maxYValue;
    /**
     * 每屏的大小
     */
    public int pixelsPerScreen;
    /**
     * 线宽高
     */
    public int barHeight;
    public int barDrawable;
    public int fillColor;
    public int normalColor, highlightColor;
    public int lineOffset, lineMargin;

    /**
     * The last three arguments become barHeight, lineOffset and lineMargin. Colours are read from
     * resources here, so context must be non-null.
     */
    public CareerMStatGirAdapter(List<CareerMStatAvgGirBean> beans, Context context, int maxYValue, int screenSize, int lineHeight, int lineWidth, int byWhichView) {
        this.beans = beans;
        this.context = context;
        this.maxYValue = maxYValue;
        this.pixelsPerScreen = screenSize;
        barHeight = lineHeight;
        lineOffset = lineWidth;
        lineMargin = byWhichView;
        barDrawable = R.drawable.chart_line_2_color;
        fillColor = context.getResources().getColor(R.color.color_stat_gir_fill);
        normalColor = context.getResources().getColor(R.color.color_stat_gir_normal);
        highlightColor = context.getResources().getColor(R.color.color_stat_gir_highlight);

    }

    @Override
    public CareerMStatGirAdapter.GirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_career_m_stat_gir_adapter, null);
        GirViewHolder itemView = new GirViewHolder(inflate);

        return itemView;
    }

    @Override
    public void onBindViewHolder(final GirViewHolder holder, int position) {
        CareerMStatAvgGirBean bean = beans.get(position);
        float screens = bean.screens;
        boolean lastVisiable = bean.enabled;
        holder.chart.setLastVisiable(lastVisiable);

        ViewGroup.LayoutParams params = holder.chart.getLayoutParams();
        params.height = barHeight;
        // Width is pixelsPerScreen times the bean's screens, truncated to int; 720 pixels and 1.5
        // screens give 1080.
        params.width = (int) (pixelsPerScreen * screens);
        holder.chart.setLayoutParams(params);
        holder.chart.applyColors(barDrawable, fillColor);
        // The ceiling sits 10 above the shared maximum, so a maximum of 80 sets 90 and the tallest
        // point stays below the chart's top.
        holder.chart.setYMaxValue(maxYValue + 10);
        holder.chart.setGirData(bean.list, normalColor, highlightColor);

        totalScreens += screens;
        // A zero lineOffset leaves the divider's visibility untouched. Otherwise the divider is
        // shown 4 pixels high, as wide as the chart, and lineMargin plus lineOffset from the top;
        // for example, 100 plus 20 gives 120.
        if (lineOffset != 0) {
            holder.divider.setVisibility(View.VISIBLE);
            // 设置分割线
            ViewGroup.LayoutParams layoutParams = holder.divider.getLayoutParams();
            // The cast requires the divider's parent in the item layout to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
            lp.height = 4;
            lp.width = params.width;
            lp.topMargin = lineMargin + lineOffset;
            holder.divider.setLayoutParams(lp);
        }
    }

    public void updateBeans(List<CareerMStatAvgGirBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // beans must be non-null, including any list passed to updateBeans.
        return beans.size();
    }

    public class GirViewHolder extends RecyclerView.ViewHolder {

        public CareerLineChart chart;
        public View divider;

        public GirViewHolder(View itemView) {
            super(itemView);
            chart = (CareerLineChart) itemView.findViewById(R.id.line_chart);
            divider = itemView.findViewById(R.id.divider_line);
        }
    }
}
