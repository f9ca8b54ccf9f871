/*
 * Shows a player's average total-score statistics as a row of ScoreTrendChart line charts, a pie
 * chart with five labels and a list of items. onCreate reads the colours, onCreateView binds the
 * views and the list header, and onActivityCreated reads dimensions before requesting data, so
 * chartHeight is set before any chart is drawn. The request's JSON is parsed with Gson, its six
 * period beans are copied into mainBean and cached, and the full period is rendered by showScores.
 * A null result reloads the cache and a failure draws placeholder data. Tab callbacks re-render
 * one period, and list scrolling moves the chart header.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.career.datastat.bean.AvgTotalScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgTotalScoreItemBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgeTotalMainBean;
import com.caldelio.Smarthelper.career.datastat.bean.ChartScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.ResultAvgTotalScoreBean;
import com.caldelio.Smarthelper.widgets.ChartTabView;
import com.caldelio.Smarthelper.widgets.HorizontalScrollListenerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.callback2.LoadingOverListener;

import app.dallania.AvgTotalScoreAdapter;
import app.dallania.ScoreTrendChart;

import app.util.ActionRegistry;

/*
 * 平均总杆
 */
public class CareerMStatAvgTotalScoreF extends CareerMStatChartBaseF {

    public LinearLayout scrollContainer;
    public LinearLayout headerContainer;
    public LinearLayout chartContainer;
    public HorizontalScrollListenerView scrollView;
    public View headerView5;
    public CareerMStatPieChart pie;
    public ChartTabView tabView;
    public View rootView;

    /**
     * Pixel height of each trend chart; it is also the scale for mAvgHeight.
     */
    public int chartHeight;
    // Never assigned, so it stays 0.
    public int baseColor;
    public int lineColor;
    public int colors;
    public int mFontColor;
    public View dividerView;

    /**
     * Distance in pixels from the chart top down to the average line; 0 leaves the line hidden.
     */
    public int mAvgHeight;
    public float dx2;
    /**
     * Largest score and truncated average of the bean being shown; mAvgValue keeps its previous
     * value when avg_score is null.
     */
    public int mMaxValue, mAvgValue;
    /**
     * Created lazily by getDividerParams and reused, so each addChart call only changes its top
     * margin.
     */
    public FrameLayout.LayoutParams dividerParams;

    /**
     * Buffer for one chart segment in showScores, cleared before each segment is filled.
     */
    public List<ChartScoreBean> tempList = new ArrayList<ChartScoreBean>();
    /**
     * Working copy of the shown bean's scores plus the padding points that showScores inserts.
     */
    public List<ChartScoreBean> scores = new ArrayList<ChartScoreBean>();
    /**
     * Header offset set by applyScrollOffset; it never goes below maxScroll.
     */
    public float translationY;

    public ListView listView;
    public AvgTotalScoreAdapter adapter;
    public TextView scoreLabel5;
    public TextView scoreLabel4;
    public TextView scoreLabel3;
    public TextView scoreLabel2;
    public TextView scoreLabel1;
    /**
     * Holds every period of the last loaded data; it is null until a load or cache read succeeds,
     * and tabs do nothing while it is null.
     */
    public AvgeTotalMainBean mainBean;

    /**
     * These static wrappers let the anonymous loading listener call back into this fragment.
     */
    public static void applyBean(CareerMStatAvgTotalScoreF f, AvgTotalScoreBean bean) {
        f.showScores(bean);
    }

    public static void reloadFromCache(CareerMStatAvgTotalScoreF f) {
        f.loadFromCache();
    }

    /**
     * Appends one chart whose width is weight screens, e.g. weight 2 on a 1080 px screen gives
     * 2160 px, so the horizontal scroll view shows the charts side by side in order. Only charts
     * with isLastVisible false position the shared average line.
     */
    public void addChart(float weight, List<ChartScoreBean> scores, boolean isLastVisible) {
        ScoreTrendChart chart = new ScoreTrendChart(getActivity());
        chart.setLastVisiable(isLastVisible);
        chart.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (screenWidth * weight), chartHeight));
        chart.setGridColors(baseColor, lineColor);
        // Ten units of headroom above the highest score keep the top point inside the chart.
        chart.setYMaxValue(mMaxValue + 10);
        chartContainer.addView(chart);
        chart.setScoreData(scores, colors, mFontColor);
        dx2 += weight;
        // Position the average line
        if (!isLastVisible && mAvgHeight != 0) {
            // The line's top margin is the average height plus the chart's top margin; e.g.
            // mAvgHeight 40 and topMargin 30 put it 70 px down.
            dividerView.setVisibility(View.VISIBLE);
            getDividerParams().setMargins(0, mAvgHeight + topMargin, 0, 0);
            dividerView.setLayoutParams(getDividerParams());
        }
    }

    /**
     * The pager adapter calls this on an existing instance to get a fresh fragment of the same
     * type.
     */
    public CareerMStatAvgTotalScoreF newInstance() {
        return new CareerMStatAvgTotalScoreF();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Dimensions must be read before loadRemote, whose result may render charts that use
        // chartHeight.
        loadDimens();
        loadRemote();
    }

    /**
     * maxScroll is the most negative header offset; e.g. a header of 300, padding of 20 and a tab
     * height of 60 give -220.
     */
    public void loadDimens() {
        int padding = getResources().getDimensionPixelSize(
                R.dimen.dimen_stat_header_padding);
        int margin = getResources().getDimensionPixelSize(
                R.dimen.dimen_stat_tab_height);
        chartHeight = getResources().getDimensionPixelSize(
                R.dimen.dimen_stat_chart_height);
        headerSize = getResources().getDimensionPixelSize(
                R.dimen.dimen_stat_header_height);
        headerOffset = getResources().getDimensionPixelSize(
                R.dimen.dimen_stat_header_height);
        maxScroll = -headerSize + padding + margin;
    }

    /**
     * Places the row after the list header at the header's currently visible bottom edge, then
     * exports the chart.
     */
    public void syncScroll() {
        int scrollHeight = (int) (scrollContainer.getHeight() + scrollContainer
                .getTranslationY());
        int height = scrollContainer.getHeight();
        scrollToPosition(scrollHeight, height);
    }

    /**
     * Moves the header with the list until it reaches maxScroll: offset 100 gives -100, while
     * offset 500 is clamped to -220 in the example above. The horizontal chart view moves a third
     * as far, about 73 px at the clamp.
     */
    public void applyScrollOffset(int scrollOffset) {
        translationY = Math.max(-scrollOffset, maxScroll);
        scrollContainer.scrollTo(0, (int) -translationY);
        scrollView.setTranslationY((-translationY) / 3);
    }

    public void bindScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Each scroll event recomputes the offset from the first visible row.
                applyScrollOffset(computeScrollOffset(view));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_career_m_stat_avg_total_score_f,
                container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        pie = (CareerMStatPieChart) rootView.findViewById(R.id.chartPie);
        scrollContainer = (LinearLayout) rootView.findViewById(R.id.chart_total_head);
        headerContainer = (LinearLayout) rootView.findViewById(R.id.chart_pie_parent);
        chartContainer = (LinearLayout) rootView.findViewById(R.id.chart_group);
        scrollView = (HorizontalScrollListenerView) rootView.findViewById(R.id.chart_line);
        dividerView = rootView.findViewById(R.id.chart_avg_line1);
        scoreLabel1 = (TextView) rootView.findViewById(R.id.pie_par);
        scoreLabel2 = (TextView) rootView.findViewById(R.id.pie_bird);
        scoreLabel3 = (TextView) rootView.findViewById(R.id.pie_eagle);
        scoreLabel4 = (TextView) rootView.findViewById(R.id.pie_bogey);
        scoreLabel5 = (TextView) rootView.findViewById(R.id.pie_bogey2);
        tabView = (ChartTabView) rootView.findViewById(R.id.chartTab);
        // Tab selections arrive in onTabFirst to onTabSixth below.
        tabView.setTabListener(this);
        // This header row occupies list position 0, which is why scrollToPosition selects position
        // 1.
        headerView5 = inflater.inflate(R.layout.fragment_career_m_stat_avg_hit_f_2, listView, false);
        listView.addHeaderView(headerView5);
        bindScrollListener();
        return rootView;
    }

    public void loadRemote() {
        // The result is expected to be a JSON string; the request is made for player.Id.
        ActionRegistry.getTotalScoreStatAction().getMessage(getActivity(),
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object result) {
                        if (result != null) {
                            try {
                                // Any exception in parsing, copying or rendering falls through to
                                // showDefaultScores.
                                ResultAvgTotalScoreBean avg = new Gson()
                                        .fromJson((String) result, ResultAvgTotalScoreBean.class);
                                mainBean = new AvgeTotalMainBean();
                                mainBean.full = avg.full;
                                mainBean.five = avg.five;
                                mainBean.ten = avg.ten;
                                mainBean.fifteen = avg.fifteen;
                                mainBean.twenty = avg.twenty;
                                mainBean.thirty = avg.thirty;
                                // The bean is cached before rendering, so a later null result or
                                // loadFromCache can redraw it.
                                cache.put(AvgeTotalMainBean.class.getSimpleName(), mainBean);
                                applyBean(CareerMStatAvgTotalScoreF.this, mainBean.full);
                            } catch (Exception e) {
                                showDefaultScores();
                            }
                        } else {
                            // A null result redraws from the cache.
                            reloadFromCache(CareerMStatAvgTotalScoreF.this);
                        }
                    }
                }, player.Id, "2");
    }

    /**
     * Shows the cached full period only when it has at least one score; anything else, including a
     * missing cache entry, shows placeholder data.
     */
    public final void loadFromCache() {
        mainBean = (AvgeTotalMainBean) cache.getAsObject(AvgeTotalMainBean.class.getSimpleName());
        if (mainBean == null || mainBean.full == null || mainBean.full.scores == null
                || mainBean.full.scores.isEmpty()) {
            showDefaultScores();
        } else {
            showScores(mainBean.full);
        }
    }

    /**
     * Only the first chart in the container is animated, over 1000 ms on each axis.
     */
    public void animateCharts() {
        if (pie != null) {
            pie.animateY(1000);
        }
        if (chartContainer != null && chartContainer.getChildCount() > 0) {
            ScoreTrendChart chart = (ScoreTrendChart) chartContainer
                    .getChildAt(0);
            chart.animateXY(1000, 1000);
        }

    }

    /**
     * Scrolls the list, then on a later pass of the UI queue resets the header scroll and asks the
     * host to save and share the chart. The cast requires the host activity to be
     * CareerMStatChartMainA.
     */
    public void scrollToPosition(final int scrollHeight, final int height) {
        log("voo>>>>>translationY" + translationY);
        log("voo>>>>>scrollHeight" + scrollHeight);
        // Position 1 is the first row after the list header, placed scrollHeight px from the top.
        listView.setSelectionFromTop(1, scrollHeight);
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.scrollTo(0, 0);
                ((CareerMStatChartMainA) getActivity()).saveAndShareChart();
            }
        });
    }

    /**
     * Renders one period: it replaces the charts, derives the maximum, the average and the
     * average-line height, then splits the points across charts that are one screen wide per six
     * points. The score list must be non-empty and every score an integer string, because
     * Collections.max throws on an empty list and parseInt throws on other text.
     */
    public final void showScores(AvgTotalScoreBean avgBean) {
        scores.clear();
        List<ChartScoreBean> scoreList = avgBean.scores;
        if (scoreList == null) {
            showDefaultScores();
            return;
        }
        scores.addAll(scoreList);
        // Drops the old charts and resets mAvgHeight before it is recomputed below.
        clearCharts();
        mMaxValue = Integer.parseInt(Collections.max(scores,
                new Comparator<ChartScoreBean>() {
                    @Override
                    public int compare(ChartScoreBean first, ChartScoreBean second) {
                        if (Integer.parseInt(first.score) > Integer
                                .parseInt(second.score)) {
                            return 1;
                        } else if (Integer.parseInt(first.score) < Integer
                                .parseInt(second.score)) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }).score);
        String fullAvg = avgBean.avg_score;
        if (fullAvg != null) {
            mAvgValue = (int) Float.parseFloat(fullAvg);
        }
        log("voo>>>Total--mAvgValue" + mAvgValue);
        // Only a maximum above the average sets the line; e.g. average 90, maximum 100 and
        // chartHeight 400 give (1 - 0.9) * 400 = 40 px below the top.
        if (mMaxValue > mAvgValue) {
            mAvgHeight = (int) ((1 - (float) mAvgValue / mMaxValue) * chartHeight);
        }
        log("voo>>>Total--mAvgHeight" + mAvgHeight);
        log("voo>>>Total--maxValue" + mMaxValue);
        int chartLineSize = scores.size();
        log("voo>>>Total--chartLineSize" + chartLineSize);
        // Up to six scores fit one chart; a copy of the first score goes before them and a copy of
        // the last after them, both with empty labels, so n scores become n + 2 points.
        if (chartLineSize <= 6) {
            ChartScoreBean bean1 = new ChartScoreBean(scores.get(0).score, "");
            ChartScoreBean bean2 = new ChartScoreBean(scores.get(chartLineSize - 1).score, "");
            scores.add(0, bean1);
            scores.add(chartLineSize + 1, bean2);
            // Width is one screen per six points, and at least one screen: 3 scores give 5/6 and
            // use 1, while 6 scores give 8/6, about 1.33 screens.
            float dx = scores.size() / 6F;
            if (dx < 1) {
                addChart(1f, scores, false);
            } else {
                addChart(dx, scores, false);
            }
        } else {
            //需要多少屏
            int chartCount = Math.round(chartLineSize / 6f);
            log("voo>>>Total--需要多少屏" + chartCount);
            //需要几个图
            int eachChartHasCount = Math.round(chartCount / 2f);
            log("voo>>>Total--需要几个图" + eachChartHasCount);
            // Both counts round half up; e.g. 8 scores give round(8/6) = 1 screen and round(0.5) =
            // 1 chart, while 20 scores give 3 and 2 and take the loop below.
            if (eachChartHasCount <= 1) {
                ChartScoreBean bean1 = new ChartScoreBean(scores.get(0).score, "");
                scores.add(0, bean1);
                // After the insert at index 0 the original last score sits at chartLineSize, so
                // this copies it to the end; e.g. 8 scores become 10 points, about 1.67 screens
                // wide.
                ChartScoreBean bean2 = new ChartScoreBean(scores.get(chartLineSize).score, "");
                scores.add(chartLineSize + 1, bean2);
                addChart(scores.size() / 6F, scores, false);
            } else {
                //把第一个分数添加在集合首部
                ChartScoreBean bean1 = new ChartScoreBean(scores.get(0).score, "");
                // After this padding point, size is n + 1.
                scores.add(0, bean1);
                int size = scores.size();
                int j = 0;
                // Each pass advances j by 12. The first chart takes indices 0 to 11, later charts
                // start one index earlier so consecutive lines share a point, and the pass that
                // reaches size ends with a copy of the last score.
                for (int i = 0; i < eachChartHasCount; i++) {
                    tempList.clear();
                    j += 12;
                    if (j < size) {
                        if (i == 0) {
                            // Full segments are two screens wide.
                            tempList.addAll(scores.subList(j - 12, j));
                            addChart(2, tempList, true);
                        } else {
                            tempList.addAll(scores.subList(j - 13, j));
                            addChart(2, tempList, true);
                        }
                    } else {
                        // E.g. for 20 scores, size is 21: pass one takes indices 0 to 11, and pass
                        // two reaches 24 and takes 11 to 20 plus the copy, which is 11 points and
                        // 11/6 screens.
                        tempList.addAll(scores.subList(j - 13, size));
                        tempList.add(new ChartScoreBean(scores.get(size - 1).score, ""));
                        addChart(tempList.size() / 6F, tempList, false);
                    }
                    log("voo>>>Total--tempListSize=" + tempList.size());
                    log("voo>>>Total--j=" + j);
                }
                // Points left after the last pass go into one more chart; e.g. 38 scores give 3
                // passes ending at 36 with size 39, so indices 35 to 38 plus a copy make 5 points,
                // 5/7 of a screen.
                if (j < size) {
                    tempList.clear();
                    tempList.addAll(scores.subList(j - 1, size));
                    tempList.add(new ChartScoreBean(scores.get(size - 1).score, ""));
                    addChart(tempList.size() / 7F, tempList, false);
                }
            }
        }
        // The pie and the item list are filled from the same bean as the charts.
        pie.setScoreData(avgBean, scoreLabel1, scoreLabel2, scoreLabel3,
                scoreLabel4, scoreLabel5);
        setItems(avgBean.items);
    }

    /**
     * Creates the adapter on first use and afterwards passes it the new items, so the list keeps a
     * single adapter.
     */
    public final void setItems(List<AvgTotalScoreItemBean> items) {
        if (adapter != null) {
            adapter.updateData(items);
        } else {
            adapter = new AvgTotalScoreAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Releases each chart before removing it; every child is cast to ScoreTrendChart, so the
     * container must hold only those. The average line stays hidden until addChart positions it
     * again.
     */
    public final void clearCharts() {
        int count = chartContainer.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ScoreTrendChart chart = (ScoreTrendChart) chartContainer.getChildAt(i);
                chart.releaseMemory();
            }
            chartContainer.removeAllViews();
            tempList.clear();
        }
        mAvgHeight = 0;
        dividerView.setVisibility(View.GONE);
    }

    /**
     * Lazily creates full-width layout parameters, 4 px high, for the average line.
     */
    public final FrameLayout.LayoutParams getDividerParams() {
        if (dividerParams == null) {
            dividerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 4);
        }
        return dividerParams;
    }


    /**
     * Tabs map to periods as first to ten, second to fifteen, third to twenty, fourth to thirty,
     * fifth to five and sixth to full; a period without scores leaves the current charts in place.
     */
    @Override
    public void onTabFirst() {
        if (mainBean != null) {
            showIfNotNull(mainBean.ten);
        }
    }

    @Override
    public void onTabSecond() {
        if (mainBean != null) {
            showIfNotNull(mainBean.fifteen);
        }
    }

    @Override
    public void onTabThird() {
        if (mainBean != null) {
            showIfNotNull(mainBean.twenty);
        }
    }

    @Override
    public void onTabFourth() {
        if (mainBean != null) {
            showIfNotNull(mainBean.thirty);
        }
    }

    @Override
    public void onTabFifth() {
        if (mainBean != null) {
            showIfNotNull(mainBean.five);
        }
    }

    @Override
    public void onTabSixth() {
        if (mainBean != null) {
            showIfNotNull(mainBean.full);
        }
    }

    public void showIfNotNull(AvgTotalScoreBean bean) {
        if (bean != null && bean.scores != null && !bean.scores.isEmpty()) {
            showScores(bean);
        }
    }

    /**
     * Draws one screen-wide chart with two points of 30 under a maximum of 60, so the line runs
     * flat across the middle, and fills the pie from fixed values.
     */
    public void showDefaultScores() {
        ScoreTrendChart chart = new ScoreTrendChart(getActivity());
        chart.setLastVisiable(false);
        chart.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, chartHeight));
        chartContainer.addView(chart);
        List<ChartScoreBean> items = new ArrayList<ChartScoreBean>(2);
        items.add(new ChartScoreBean("30", ""));
        items.add(new ChartScoreBean("30", ""));
        chart.setGridColors(baseColor, lineColor);
        chart.setScoreData(items, colors, mFontColor);
        chart.setYMaxValue(60f);
        pie.setScoreData(new AvgTotalScoreBean("100", "0", "0", "0", "0"),
                scoreLabel1, scoreLabel2, scoreLabel3,
                scoreLabel4, scoreLabel5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chart line, fill and font colours are read before onCreateView, so every later
        // render can use them.
        lineColor = getResources().getColor(R.color.color_stat_avg_score_line);
        colors = getResources().getColor(R.color.color_stat_avg_score_chart);
        mFontColor = getResources().getColor(
                R.color.color_stat_avg_score_font);
    }

}
