/*
 * Base fragment for the stat chart pages. onCreate gathers the chart top margin, an inflater, the
 * screen width in pixels, a header view, the cache and the player loaded from it, which subclasses
 * use when sizing charts and requesting data. Tab callbacks do nothing unless they are overridden,
 * and computeScrollOffset turns a list's scroll position into a pixel offset.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.widgets.ChartTabView;
import com.caldelio.common.utils.VooCache;

import app.account.PlayerStore;

public abstract class CareerMStatChartBaseF extends Fragment implements ChartTabView.TabListener {

    public Context context;
    /**
     * Loaded from the cache in onCreate; subclasses read its Id when requesting data.
     */
    public Player player;
    public VooCache cache;
    /**
     * Header scroll limits that subclasses fill in; they are 0 until a subclass sets them.
     */
    public int maxScroll;
    public int headerOffset;
    public int headerSize;
    public View headerView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageButton backButton;
    public LayoutInflater inflater;
    public int screenWidth;
    public int topMargin;

    // Logging is disabled.
    public void log(String msg) {
    }

    @Override
    public void onTabFirst() {

    }

    @Override
    public void onTabSecond() {
    }

    @Override
    public void onTabThird() {

    }

    @Override
    public void onTabFourth() {

    }

    @Override
    public void onTabFifth() {
    }

    @Override
    public void onTabSixth() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_stat_chart_top_margin);
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // initHeader needs the inflater obtained just above.
        initHeader();
        context = getActivity();
        cache = VooCache.get(getActivity());
        player = PlayerStore.loadFrom(cache);
    }

    public final void initHeader() {
        headerView = inflater.inflate(R.layout.fragment_career_m_stat_chart_base_f, null, false);
        titleView = (TextView) headerView.findViewById(R.id.title_view);
        subtitleView = (TextView) headerView.findViewById(R.id.subtitle_view);
        backButton = (ImageButton) headerView.findViewById(R.id.back_button_2);
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Scroll offset of the list, assuming all rows are as high as the first visible one.
    public int computeScrollOffset(AbsListView view) {
        // With no child rows the offset is 0.
        View firstView = view.getChildAt(0);
        if (firstView == null) {
            return 0;
        }
        int position = view.getFirstVisiblePosition();
        int firstTop = firstView.getTop();
        // headerOffset is added once the first visible position is past 0; e.g. position 3, rows
        // 100 px high, a first top of -40 and a headerOffset of 300 give 40 + 300 + 300 = 640.
        return -firstTop + (position * view.getChildAt(0).getHeight()) + (position >= 1 ? headerOffset : 0);
    }
}
