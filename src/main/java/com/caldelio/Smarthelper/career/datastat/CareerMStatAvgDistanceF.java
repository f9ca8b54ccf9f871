/*
 * Shows average shot distance data, with six tabs that each choose one slice of the loaded
 * summary. onActivityCreated requests the data through an ActionRegistry action with player.Id and
 * "6". A non-null JSON result is parsed with Gson, cached and shown, a null result falls back to
 * the cache, and a parse failure shows a single default row. Showing data fills mainList with item
 * rows and detailList with cell rows, then measures detailList's rows to size the mainList header
 * and the detail list, capped at maxHeaderHeight. Scrolling mainList scrolls scrollContainer by an
 * offset clamped with the inherited maxScroll.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.callback2.LoadingOverListener;
import app.dallania.AvgDistanceAdapter;
import app.dallania.HitDistanceAdapter;
import app.util.ActionRegistry;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.AvgDisItemsBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgDisMainBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitDisBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitDisCellBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitDisCellValueBean;
import com.caldelio.Smarthelper.career.datastat.bean.ResultAvgDisBean;
import com.caldelio.Smarthelper.widgets.ChartTabView;
import com.caldelio.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CareerMStatAvgDistanceF extends CareerMStatChartBaseF {

    public ListView mainList;
    public ListView detailList;
    public HitDistanceAdapter cellAdapter;
    public AvgDistanceAdapter itemAdapter;
    public ChartTabView tabView;
    public View rootView;
    public View headerView2;
    public LinearLayout scrollContainer;

    /**
     * Last applied scroll offset, zero or negative and never below maxScroll.
     */
    public float scrollOffset;
    /**
     * Fixed extra height added beneath the measured cell rows when sizing the header.
     */
    public int footerHeight;

    /**
     * Upper bound for the header height in showData.
     */
    public int maxHeaderHeight;
    public int basePadding;
    public int myHeaderHeight;
    /**
     * Sum of measured cell-row heights plus basePadding. resetScroll uses its negation as the
     * scroll limit.
     */
    public int listHeight;

    /**
     * Null until loaded or read from the cache. While it is null, tab switches only redraw the
     * existing cells.
     */
    public AvgDisMainBean mainData;
    /**
     * Reused instances, changed in place by headerParams and listParams.
     */
    public AbsListView.LayoutParams headerLayoutParams;
    public LinearLayout.LayoutParams listLayoutParams;

    /**
     * Static forwarders called from the anonymous load callback.
     */
    public static void loadLocalData(CareerMStatAvgDistanceF careerMStatDatumF) {
        careerMStatDatumF.loadCachedData();
    }

    public static void refreshData(CareerMStatAvgDistanceF careerMStatDatumF) {
        careerMStatDatumF.getData();
    }

    /**
     * An instance method that returns a new, separate fragment.
     */
    public CareerMStatAvgDistanceF newInstance() {
        return new CareerMStatAvgDistanceF();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here so that showData and showDefaultData can use them after the views exist.
        footerHeight = getResources().getDimensionPixelSize(R.dimen.stat_datumf_hit_top_fixed);
        maxHeaderHeight = getResources().getDimensionPixelSize(R.dimen.stat_datumf_header_height);
        basePadding = getResources().getDimensionPixelSize(R.dimen.stat_datumf_base_padding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_career_mstat_avgdistance_main, container, false);

        mainList = (ListView) rootView.findViewById(R.id.career_mstat_main_list);
        detailList = (ListView) rootView.findViewById(R.id.career_mstat_detail_list);

        scrollContainer = (LinearLayout) rootView.findViewById(R.id.career_mstat_main_container);

        tabView = (ChartTabView) rootView.findViewById(R.id.career_mstat_tabview);
        tabView.setTabListener(this);

        // Inflated with mainList as parent only for layout params. addHeaderView puts it at
        // position 0, so list position 1 is the first item row.
        headerView2 = inflater.inflate(R.layout.frg_career_mstat_hitdistance_cell, mainList, false);
        mainList.addHeaderView(headerView2);

        setScrollListener();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * Tab mapping: first to ten, second to fifteen, third to twenty, fourth to thirty, fifth to
     * five, sixth to full.
     */
    @Override
    public void onTabFifth() {
        if (mainData != null) {
            showBean(mainData.five);
        } else {
            if (cellAdapter != null) {
                cellAdapter.reloadCells();
            }
        }
    }

    @Override
    public void onTabFirst() {
        if (mainData != null) {
            showBean(mainData.ten);
        } else {
            if (cellAdapter != null) {
                cellAdapter.reloadCells();
            }
        }
    }

    @Override
    public void onTabSecond() {
        if (mainData != null) {
            showBean(mainData.fifteen);
        } else {
            if (cellAdapter != null) {
                cellAdapter.reloadCells();
            }
        }
    }

    @Override
    public void onTabThird() {
        if (mainData != null) {
            showBean(mainData.twenty);
        } else {
            if (cellAdapter != null) {
                cellAdapter.reloadCells();
            }
        }
    }

    @Override
    public void onTabFourth() {
        if (mainData != null) {
            showBean(mainData.thirty);
        } else {
            if (cellAdapter != null) {
                cellAdapter.reloadCells();
            }
        }

    }

    @Override
    public void onTabSixth() {
        if (mainData != null) {
            showBean(mainData.full);
        } else {
            if (cellAdapter != null) {
                cellAdapter.reloadCells();
            }
        }

    }

    /**
     * Always shows the full slice and reads mainData without a null check. Both callers set
     * mainData first: loadData assigns it, and loadCachedData checks it. A missing full slice or
     * clubs list shows the default row.
     */
    public final void getData() {
        AvgHitDisBean newBean = mainData.full;
        if (newBean == null || newBean.clubs == null) {
            showDefaultData();
            return;
        }
        showData(newBean.items, newBean);
    }

    /**
     * The cache key is the bean's simple class name, the same key loadData writes under.
     */
    public final void loadCachedData() {
        mainData = (AvgDisMainBean) cache.getAsObject(AvgDisMainBean.class.getSimpleName());
        if (mainData != null && mainData.full != null) {
            getData();
            return;
        }
        showDefaultData();
    }

    /**
     * The item adapter is created once and later updated in place. The cell adapter is rebuilt
     * each time with false as its third argument, while showDefaultData passes true.
     */
    public final void showData(List<AvgDisItemsBean> newList, AvgHitDisBean newBean) {
        if (itemAdapter != null) {
            itemAdapter.updateData(newList);
        } else {
            itemAdapter = new AvgDistanceAdapter(getActivity(), newList);
            mainList.setAdapter(itemAdapter);
        }

        cellAdapter = new HitDistanceAdapter(newBean, context, false);
        detailList.setAdapter(cellAdapter);

        //calculate heights
        listHeight = measureListHeight();
        listHeight += basePadding;
        myHeaderHeight = listHeight + footerHeight;

        Logger.error("voo>>>", "distance---myHeaderHeight" + myHeaderHeight);
        Logger.error("voo>>>", "distance---maxHeaderHeight" + maxHeaderHeight);
        if (myHeaderHeight < maxHeaderHeight) {
            headerView2.setLayoutParams(headerParams(myHeaderHeight));
            detailList.setLayoutParams(listParams(myHeaderHeight - footerHeight));
        } else {
            headerView2.setLayoutParams(headerParams(maxHeaderHeight));
            detailList.setLayoutParams(listParams(maxHeaderHeight - footerHeight));
        }

        // Runs after the heights are final, because resetScroll copies them into the scroll
        // bounds.
        resetScroll();
    }

    /**
     * One placeholder club row. The header is sized from its measured height without the
     * maxHeaderHeight cap, and detailList's params are left unchanged.
     */
    public void showDefaultData() {
        AvgHitDisBean newBean = new AvgHitDisBean();
        newBean.clubs = new ArrayList<>();
        newBean.clubs.add(new AvgHitDisCellBean("1W", new AvgHitDisCellValueBean("230", "230", "230")));

        cellAdapter = new HitDistanceAdapter(newBean, context, true);
        detailList.setAdapter(cellAdapter);
        listHeight = measureListHeight();
        listHeight += basePadding;
        myHeaderHeight = listHeight + footerHeight;

        headerView2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, myHeaderHeight));

    }

    public void showBean(AvgHitDisBean newBean) {
        if (newBean != null) {
            showData(newBean.items, newBean);
        } else {
            if (cellAdapter != null) {
                cellAdapter.reloadCells();
            }
        }
    }

    /**
     * Builds each row fresh with getView and a null convertView, measures it unconstrained and
     * sums the heights. An empty adapter gives 0. cellAdapter must be set before this is called.
     */
    public final int measureListHeight() {
        int totalHeight = 0;
        for (int i = 0; i < cellAdapter.getCount(); i++) {
            View listItem = cellAdapter.getView(i, null, detailList);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Returns the same params object on every call, with only its height changed.
     */
    public final AbsListView.LayoutParams headerParams(int expectHeight) {
        if (headerLayoutParams == null) {
            headerLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerLayoutParams.height = expectHeight;
        return headerLayoutParams;
    }

    public final android.widget.LinearLayout.LayoutParams listParams(int expectHeight) {
        if (listLayoutParams == null) {
            listLayoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        listLayoutParams.height = expectHeight;
        return listLayoutParams;
    }

    /**
     * headerOffset, headerSize and maxScroll are base-class fields. maxScroll of minus listHeight
     * lets the content move up by at most listHeight.
     */
    public void resetScroll() {
        headerOffset = myHeaderHeight;
        headerSize = myHeaderHeight;
        maxScroll = -listHeight;
    }

    /**
     * Places the first item row currentY px from the top of the list. After the next layout pass
     * it resets the container and asks the host activity, which must be a CareerMStatChartMainA,
     * to save and share the chart.
     */
    public void scrollToPosition(int currentY, int scrollHeight) {
        mainList.setSelectionFromTop(1, currentY);
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.scrollTo(0, 0);
                ((CareerMStatChartMainA) getActivity()).saveAndShareChart();
            }
        });

    }

    public void refreshAdapter() {
        if (cellAdapter != null) {
            cellAdapter.reloadCells();
        }
    }

    /**
     * Example: with maxScroll -200, currentY 120 scrolls the container to 120, and currentY 300
     * clamps to 200.
     */
    public void scrollContent(int currentY) {
        scrollOffset = Math.max(-currentY, maxScroll);
        scrollContainer.scrollTo(0, (int) -scrollOffset);
    }

    /**
     * Passes the container height plus its translationY as the top offset of the first item row.
     */
    public void alignScroll() {
        scrollToPosition((int) (scrollContainer.getHeight() + scrollContainer.getTranslationY()),
                scrollContainer.getHeight());
    }

    public void setScrollListener() {
        mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The offset comes from the base class's computeScrollOffset and is applied on
                // every scroll callback.
                scrollContent(computeScrollOffset(view));
            }
        });
    }

    public void loadData() {
        // Any exception in the cast, the parse or the display that follows falls back to the
        // default row. The parsed slices are cached before display, so a later null result can
        // reuse them.
        ActionRegistry.getEventLogOrStatDataAction().getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                if (result == null) {
                    loadLocalData(CareerMStatAvgDistanceF.this);
                    return;
                }
                try {
                    String json = (String) result;
                    Gson gson = new Gson();
                    ResultAvgDisBean rPor = gson.fromJson(json, ResultAvgDisBean.class);
                    mainData = new AvgDisMainBean();
                    mainData.full = rPor.full;
                    mainData.five = rPor.five;
                    mainData.ten = rPor.ten;
                    mainData.fifteen = rPor.fifteen;
                    mainData.twenty = rPor.twenty;
                    mainData.thirty = rPor.thirty;

                    cache.put(AvgDisMainBean.class.getSimpleName(), mainData);
                    // refreshData runs getData, which shows the full slice.
                    CareerMStatAvgDistanceF.refreshData(CareerMStatAvgDistanceF.this);
                } catch (Exception ignored) {
                    showDefaultData();
                }
            }
        }, player.Id, "6");
    }

}
