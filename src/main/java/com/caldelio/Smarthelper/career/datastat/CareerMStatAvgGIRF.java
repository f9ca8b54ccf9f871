/*
 * Shows a player's average GIR statistics as a pie chart, a horizontal row of bar charts and a
 * list, with tabs choosing which score subset is shown. After onCreateView builds the views,
 * onActivityCreated reads dimensions and then requests data. The callback parses JSON into
 * mainBean, caches it and binds its full set. A null reply falls back to the cached copy, and a
 * failure falls back to a fixed default chart. bindScoreData splits the gir values into chunks in
 * barBeans and rebuilds the bar adapter from them, so barBeans, maxValue and avgHeight must be set
 * before updateAdapter runs. Scrolling the list slides the header up and the bar charts down at a
 * third of the rate.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.CareerMStatAvgGirBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgGirMainBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgGirScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgGirScoreItemBean;
import com.caldelio.Smarthelper.career.datastat.bean.GirScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.ResultAvgGirScoreBean;
import com.caldelio.Smarthelper.widgets.ChartTabView;

import app.dallania.AvgGirAdapter;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CareerMStatAvgGIRF extends CareerMStatChartBaseF {
    public AvgGirAdapter listAdapter;
    public CareerMStatGirAdapter barAdapter;
    public TextView valueView;
    public TextView unitView;
    public RecyclerView barRecycler;
    public LinearLayout headerLayout;
    public View listHeader;
    public ListView listView;
    /**
     * Integer part of avg_gir from the last bound bean; clearData does not reset it, so a bean
     * without avg_gir reuses the previous value.
     */
    public int avgGir;
    /**
     * Largest gir in the bound data, or 60 for the default chart; handed to the bar adapter as the
     * top of its scale.
     */
    public int maxValue;

    /**
     * Pixel distance of the average line from the top of the chart line area, computed as (1 -
     * avgGir/maxValue) * chartLineHeight; it stays 0 when avgGir is not below maxValue.
     */
    public int avgHeight;
    public int chartLineHeight;
    /**
     * Current header offset, zero or negative, never below maxScroll.
     */
    public float headerTranslation;
    public CareerMStatPieGirChart pieChart;
    public AvgGirMainBean mainBean;
    public View rootView;
    public ChartTabView tabView;
    /**
     * Reused buffer for one bar chart's slice of girList, cleared before each slice.
     */
    public List<GirScoreBean> chunkList = new ArrayList<>();
    /**
     * Copy of the bound bean's girs plus the padding entries added at its ends.
     */
    public List<GirScoreBean> girList = new ArrayList<>();
    /**
     * One entry per bar chart, rebuilt by each bind and read by updateAdapter.
     */
    public List<CareerMStatAvgGirBean> barBeans = new ArrayList<>();

    /**
     * Example: scrollOffset 90 gives headerTranslation -90 if that is above maxScroll, which
     * scrolls the header content up 90 px and moves the bar recycler down 30 px. Larger offsets
     * stop at maxScroll from initDimens.
     */
    public void applyScrollOffset(int scrollOffset) {
        headerTranslation = Math.max(-scrollOffset, maxScroll);
        headerLayout.scrollTo(0, (int) -headerTranslation);
        barRecycler.setTranslationY(-headerTranslation / 3f);
    }

    /**
     * Creates the adapter on first use and attaches it to the list; later calls pass new items to
     * the same adapter.
     */
    public final void updateListAdapter(List<AvgGirScoreItemBean> items) {
        if (listAdapter != null) {
            listAdapter.updateData(items);
        } else {
            listAdapter = new AvgGirAdapter(getActivity(), items);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Builds one placeholder chart of two bars at 30, with maxValue 60 and weight 1, then binds a
     * pie bean built from 100 and 0. It appends to barBeans without clearing it, which is why the
     * empty-girs path calls clearData first.
     */
    public void loadDefaultData() {
        // This local list hides the chunkList field, so the placeholder bean gets its own list,
        // not the shared buffer.
        List<GirScoreBean> chunkList = new ArrayList<>(2);
        chunkList.add(new GirScoreBean("30", ""));
        chunkList.add(new GirScoreBean("30", ""));
        maxValue = 60;
        barBeans.add(new CareerMStatAvgGirBean(1, chunkList, false));
        updateAdapter();
        pieChart.setGirData(new AvgGirScoreBean(100, 0), valueView, unitView);
    }

    /**
     * The target offset is the header's height plus its current vertical translation.
     */
    public void resetScroll() {
        scrollHeaderTo((int) (headerLayout.getHeight() + headerLayout.getTranslationY()), headerLayout.getHeight());
    }

    public void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // computeScrollOffset is inherited, and each scroll callback passes its result
                // straight to applyScrollOffset.
                int scrollOffset = computeScrollOffset(view);
                applyScrollOffset(scrollOffset);
            }
        });
    }

    public void scrollHeaderTo(int to, int toFinally) {
        // Position 1 is the first row after the header view added in onCreateView, and it is
        // placed `to` pixels from the list top.
        listView.setSelectionFromTop(1, to);
        // Posted so the header reset and the share call run after the list takes its new position;
        // the cast needs the host activity to be CareerMStatChartMainA.
        headerLayout.post(new Runnable() {
            @Override
            public void run() {
                headerLayout.scrollTo(0, 0);
                ((CareerMStatChartMainA) getActivity()).saveAndShareChart();
            }
        });
    }

    /**
     * A new adapter is built on every call from the current barBeans, maxValue and heights, so it
     * must follow any change to them.
     */
    public final void updateAdapter() {
        barAdapter = new CareerMStatGirAdapter(barBeans, getActivity(), maxValue, screenWidth, chartLineHeight, avgHeight, topMargin);
        barRecycler.setAdapter(barAdapter);
    }

    public final void clearData() {
        chunkList.clear();
        barBeans.clear();
        avgHeight = 0;
    }

    /**
     * The request passes player.Id and "3"; the reply arrives in loadingOver.
     */
    public void requestAverageData() {
        ActionRegistry.getEventLogOrStatDataAction().getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // A non-null reply is cast to String and parsed as JSON. Any exception, including
                // one thrown inside bindScoreData, switches to the default chart.
                if (obj != null) {
                    try {
                        ResultAvgGirScoreBean bean = new Gson().fromJson((String) obj, ResultAvgGirScoreBean.class);
                        mainBean = new AvgGirMainBean();
                        mainBean.full = bean.full;
                        mainBean.five = bean.five;
                        mainBean.ten = bean.ten;
                        mainBean.fifteen = bean.fifteen;
                        mainBean.twenty = bean.twenty;
                        mainBean.thirty = bean.thirty;
                        // Stored under the class's simple name, the key that loadCachedData reads
                        // back.
                        cache.put(AvgGirMainBean.class.getSimpleName(), mainBean);
                        bindScoreData(mainBean.full);
                    } catch (Exception eo) {
                        loadDefaultData();
                    }
                } else {
                    loadCachedData();
                }
            }
        }, player.Id, "3");
    }

    public final void loadCachedData() {
        mainBean = (AvgGirMainBean) cache.getAsObject(AvgGirMainBean.class.getSimpleName());
        // Falls back to the default chart when nothing is cached or the cached bean has no full
        // set.
        if (mainBean == null || mainBean.full == null) {
            loadDefaultData();
        } else {
            bindScoreData(mainBean.full);
        }
    }

    /**
     * Must run before any bind, because chartLineHeight feeds avgHeight and the bar adapter;
     * onActivityCreated calls it before the request.
     */
    public void initDimens() {
        int legendTextHeight = getResources().getDimensionPixelSize(R.dimen.x20);
        int legendMargin = getResources().getDimensionPixelSize(R.dimen.x12);
        chartLineHeight = getResources().getDimensionPixelSize(R.dimen.y336);
        headerSize = getResources().getDimensionPixelSize(R.dimen.y486);
        headerOffset = getResources().getDimensionPixelSize(R.dimen.y486);
        // Negative: the header may move up by headerSize less the legend text height and margin.
        maxScroll = -headerSize + legendTextHeight + legendMargin;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.temp_fragment_career_m_stat_gir, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview_gir);
        pieChart = (CareerMStatPieGirChart) rootView.findViewById(R.id.pie_chart_card_stat_gir);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.container_header_gir);
        barRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_deci_gir);
        barRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        barRecycler.setLayoutManager(linearLayoutManager);
        valueView = (TextView) rootView.findViewById(R.id.tv_gir_holedata);
        unitView = (TextView) rootView.findViewById(R.id.tv_gir_orientational_value_item);
        tabView = (ChartTabView) rootView.findViewById(R.id.tabview_card_gir);
        tabView.setTabListener(this);
        // The header becomes list position 0, which is why scrollHeaderTo selects position 1.
        listHeader = inflater.inflate(R.layout.card_avg_gir_header, listView, false);
        listView.addHeaderView(listHeader);
        setupScrollListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDimens();
        requestAverageData();
    }

    @Override
    public void onTabFirst() {
        // The tabs map as follows: first to ten, second to fifteen, third to twenty, fourth to
        // thirty, fifth to five and sixth to full. A missing subset leaves the current charts
        // unchanged.
        if (mainBean != null) {
            bindScoreDataIfPresent(mainBean.ten);
        }
    }

    public void bindScoreDataIfPresent(AvgGirScoreBean bean) {
        if (bean != null) {
            bindScoreData(bean);
        }
    }

    @Override
    public void onTabSecond() {
        if (mainBean != null) {
            bindScoreDataIfPresent(mainBean.fifteen);
        }
    }

    @Override
    public void onTabThird() {
        if (mainBean != null) {
            bindScoreDataIfPresent(mainBean.twenty);
        }
    }

    @Override
    public void onTabFourth() {
        if (mainBean != null) {
            bindScoreDataIfPresent(mainBean.thirty);
        }
    }

    @Override
    public void onTabFifth() {
        if (mainBean != null) {
            bindScoreDataIfPresent(mainBean.five);
        }
    }

    @Override
    public void onTabSixth() {
        if (mainBean != null) {
            bindScoreDataIfPresent(mainBean.full);
        }
    }

    /**
     * Only the bar chart at adapter position 0 animates, and only if its view holder is currently
     * laid out.
     */
    public void animateCharts() {
        if (pieChart != null) {
            pieChart.animateY(1000);
        }
        if (barRecycler != null) {
            CareerMStatGirAdapter.GirViewHolder holder = (CareerMStatGirAdapter.GirViewHolder) barRecycler.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                Chart barChart = holder.chart;
                if (barChart != null) {
                    barChart.animateXY(1000, 1000);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any exception thrown here is caught only when called from requestAverageData; tab callbacks
     * let it propagate. A null or empty girs list shows the default chart, and every gir must
     * parse as an integer.
     */
    public final void bindScoreData(AvgGirScoreBean bean) {
        // Clears first so that the default chart does not keep stale bars.
        if (bean.girs == null || bean.girs.isEmpty()) {
            clearData();
            loadDefaultData();
            return;
        }

        // Works on a copy, so the padding added below does not change the bean's girs.
        girList.clear();
        girList.addAll(bean.girs);
        clearData();
        //获取GIR最大值
        GirScoreBean maxGirBean = Collections.max(girList, new Comparator<GirScoreBean>() {
            @Override
            public int compare(GirScoreBean o1, GirScoreBean o2) {
                // Compares values as integers, so "10" ranks above "9"; a non-numeric gir throws
                // NumberFormatException.
                if (Integer.parseInt(o1.gir) > Integer.parseInt(o2.gir)) {
                    return 1;
                }
                if (Integer.parseInt(o1.gir) < Integer.parseInt(o2.gir)) {
                    return -1;
                }
                return 0;
            }
        });
        //拿到gir最大值
        maxValue = Integer.parseInt(maxGirBean.gir);
        log("voo>>>Gir-maxValue" + maxValue);
        String avgGiStr = bean.avg_gir;
        log("voo>>>Gir-avgGir" + avgGiStr);

        if (avgGiStr != null) {
            // Truncates the value, so "7.8" becomes 7.
            avgGir = (int) (Float.parseFloat(avgGiStr));
        }

        if (maxValue > avgGir) {
            // Example: maxValue 12, avgGir 9 and chartLineHeight 336 give v 0.25 and avgHeight 84.
            float v = 1 - avgGir / (float) maxValue;
            log("voo>>>Gir-v" + v);
            avgHeight = (int) (v * chartLineHeight);

        }
        log("voo>>>Gir-mChartLineHeight" + chartLineHeight);
        log("voo>>>Gir-mAvgHeight" + avgHeight);

        int girListSize = girList.size();
        log("voo>>>Gir" + girListSize);
        // Six or fewer values make one chart. A copy of the first gir is added at the front and a
        // copy of the last at the end, each with an empty second field. The weight is size/6 with
        // a minimum of 1, so 4 girs become 6 entries with weight 1, and 6 girs become 8 with
        // weight 1.333.
        if (girListSize <= 6) {
            boolean hasAvg = false;
            GirScoreBean emptyFirstGir = new GirScoreBean(girList.get(0).gir, "");
            GirScoreBean emptyLastGir = new GirScoreBean(girList.get(girListSize - 1).gir, "");
            girList.add(0, emptyFirstGir);
            // After the front insert, index girListSize+1 is the end of the list.
            girList.add(girListSize + 1, emptyLastGir);
            //渲染框的长度最少为6个洞的长度
            float tempWeight = girList.size() / 6f;
            if (tempWeight < 1) {
                addBarBean(1, girList, hasAvg);
            } else {
                addBarBean(tempWeight, girList, hasAvg);
            }
        } else {
            // Example: 14 girs give piesNum round(2.33)=2 and spareNum 1, which makes one chart;
            // 15 girs give 3 and round(1.5)=2, which makes split charts.
            int piesNum = Math.round((float) girListSize / 6);
            log("voo>>>Gir--需要多少屏" + piesNum);
            int spareNum = Math.round((float) piesNum / 2);
            log("voo>>>Gir--需要几个图" + spareNum);
            if (spareNum <= 1) {
                GirScoreBean emptyFirstGir = new GirScoreBean(girList.get(0).gir, "");
                girList.add(0, emptyFirstGir);
                //设置尾部的空
                GirScoreBean emptyEndGir = new GirScoreBean(girList.get(girListSize).gir, "");
                girList.add(girListSize + 1, emptyEndGir);
                float tempWeight = girList.size() / 6f;
                // Example: 14 girs plus two pads make 16 entries and weight 16/6 ≈ 2.67.
                addBarBean(tempWeight, girList, false);
            } else {
                GirScoreBean emptyFirstGir = new GirScoreBean(girList.get(0).gir, "");
                girList.add(0, emptyFirstGir);
                int girListSize1 = girList.size();

                // 每个图12个洞,后面的图从上一个图的最后一个洞开始
                int j = 0;
                // Each full chart takes 12 entries with weight 2 and shows the average. Later
                // charts start at j-1, so they repeat the previous chart's last bar. Example: 15
                // girs make 16 entries; chart one gets entries 0..11, and chart two gets 11..15
                // plus an end pad, 6 entries with weight 1.
                for (int i = 0; i < spareNum; i++) {
                    chunkList.clear();
                    int breakNum = j + 12;
                    // Reaching the end inside the loop makes a tail chart without the average.
                    if (breakNum >= girListSize1) {
                        chunkList.addAll(girList.subList(j - 1, girListSize1));
                        GirScoreBean emptyEndGir = new GirScoreBean(girList.get(girListSize1 - 1).gir, "");
                        chunkList.add(emptyEndGir);
                        addBarBean(chunkList.size() / 6f, chunkList, false);
                    } else if (i == 0) {
                        // 第一个图,拿头部的数据
                        boolean hasAvg = true;
                        chunkList.addAll(girList.subList(j, breakNum));
                        addBarBean(2, chunkList, hasAvg);
                    } else {
                        boolean hasAvg = true;
                        chunkList.addAll(girList.subList(j - 1, breakNum));
                        addBarBean(2, chunkList, hasAvg);
                    }
                    log("voo>>>Gir--tempListSize=" + chunkList.size());
                    log("voo>>>Gir--j=" + breakNum);
                    j = breakNum;
                }
                // Entries left after spareNum full charts go into a final tail chart with weight
                // size/7. Example: 60 girs make 61 entries and five full charts ending at 60; the
                // tail takes 59..60 plus an end pad, 3 entries with weight 3/7.
                if (j < girListSize1) {
                    chunkList.clear();
                    chunkList.addAll(girList.subList(j - 1, girListSize1));
                    GirScoreBean emptyEndGir = new GirScoreBean(girList.get(girListSize1 - 1).gir, "");
                    chunkList.add(emptyEndGir);
                    addBarBean(chunkList.size() / 7f, chunkList, false);
                }
            }


        }
        pieChart.setGirData(bean, valueView, unitView);

        updateListAdapter(bean.items);

        updateAdapter();

        // Animates the first bar chart only when its holder is already laid out.
        CareerMStatGirAdapter.GirViewHolder holder = (CareerMStatGirAdapter.GirViewHolder) barRecycler.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            Chart barChart = holder.chart;
            if (barChart != null) {
                barChart.animateXY(1000, 1000);
            }
        }

    }

    /**
     * Appends one chart entry; the order of calls sets the order of barBeans.
     */
    public void addBarBean(float weight, List<GirScoreBean> chunkList, boolean hasAvg) {
        barBeans.add(new CareerMStatAvgGirBean(weight, (List<GirScoreBean>) chunkList, hasAvg));
    }

    /**
     * Returns a new fragment, not this instance.
     */
    public CareerMStatAvgGIRF newInstance() {
        return new CareerMStatAvgGIRF();
    }
}
