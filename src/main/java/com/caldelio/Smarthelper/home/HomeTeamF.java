/*
 * Hosts two child pages, a team page and a watch-score page, in a ViewPager with a tab indicator.
 * onCreate builds fragments and titles, onCreateView builds the view and adapter once, and
 * onActivityCreated wires the pager once. Each page gets a one-time refresh the first time it is
 * selected and logs an event code on every selection. refreshCurrentPage re-runs the refresh for
 * the current page only while pendingRefresh is set, and showing the fragment again refreshes the
 * team page's Bluetooth state.
 */
package com.caldelio.Smarthelper.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.team.TeamMTeamF;
import com.caldelio.Smarthelper.team.TeamMWatchScoreF;
import com.caldelio.common.adapters.VooPagerAdapter;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.widgets.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeTeamF extends BaseFragment implements
        ViewPager.OnPageChangeListener {
    public static final String TAG = "HomeTeamF";
    public TabPageIndicator tabIndicator;
    public VooPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public List<Fragment> fragments;
    public View rootView;
    /**
     * Makes the pager wiring in onActivityCreated happen only once, even if that callback repeats.
     */
    public boolean firstActivityCreated = true;
    public boolean firstViewCreation = true;
    /**
     * Gate for refreshCurrentPage; it is cleared each time that method acts on it.
     */
    public boolean pendingRefresh = false;

    public String[] titles;

    /**
     * Together with firstPageOneSelect, limits each page's selection-time refresh to its first
     * selection.
     */
    public boolean firstPageZeroSelect = true;
    public boolean firstPageOneSelect = true;
    public int currentPosition;
    public boolean initialized = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (firstViewCreation) {
            firstViewCreation = false;
            // Inflates through a clone of the inflater that carries the TeamViewPagerStyle theme.
            ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), R.style.TeamViewPagerStyle);
            inflater = inflater.cloneInContext(newContext);
            rootView = inflater.inflate(R.layout.f_home_team, container, false);
            pagerAdapter = new VooPagerAdapter(getChildFragmentManager(),
                    fragments, titles);
            viewPager = (ViewPager) rootView
                    .findViewById(R.id.vp_content_home_team);
            tabIndicator = (TabPageIndicator) rootView
                    .findViewById(R.id.tpi_home_team);
            tabIndicator.setmSelectedTabIndex(R.color.golf_green);
            tabIndicator.setTextSizes(16, 18);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPosition = 0;
        fragments = new ArrayList<>();
        fragments.add(new TeamMTeamF());
        fragments.add(new TeamMWatchScoreF());
        titles = getResources().getStringArray(R.array.home_team_tab);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (firstActivityCreated) {
            firstActivityCreated = false;
            viewPager.setAdapter(pagerAdapter);
            // Equals fragments.size(), which is 2, so both pages stay alive.
            viewPager.setOffscreenPageLimit(fragments.size());
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setOnPageChangeListener(this);
            // Starts on currentPosition, which onCreate sets to 0.
            viewPager.setCurrentItem(currentPosition);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to the team fragment, and only if the child fragment
        // manager currently holds it.
        List<Fragment> allFragment = getChildFragmentManager().getFragments();
        for (Fragment f : allFragment) {
            if (f == fragments.get(0)) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored for getStatisticsCode and refreshCurrentPage.
        currentPosition = position;
        switch (position) {
            case 0:
                if (firstPageZeroSelect) {
                    firstPageZeroSelect = false;
                    // The Handler is tied to the calling thread's looper, so the reload and
                    // refresh run on that thread 100 ms later.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((TeamMTeamF)fragments.get(0)).reloadPlayer();
                            ((TeamMTeamF)fragments.get(0)).refreshData();
                        }
                    }, 100);
                }

                ActionRegistry.getEventLogAction().getMessage(mContext, null,
                        "2011.01");
                break;

            case 1:
                if (firstPageOneSelect) {
                    firstPageOneSelect = false;
                    // Uses the position as the list index, which is 1 in this case.
                    TeamMWatchScoreF scoreF = (TeamMWatchScoreF) fragments
                            .get(position);
                    scoreF.refreshView();
                }
                ActionRegistry.getEventLogAction().getMessage(mContext, null,
                        "2011.07");
                break;
        }
    }

    /**
     * Returns "2011.07" for page 1 and the page-0 code for any other position.
     */
    public String getStatisticsCode(){
        String code = "2011.01";
        switch (currentPosition) {
            case 1:
                code = "2011.07";
                break;
        }
        return code;
    }

    // 刷新界面
    public void refreshCurrentPage() {
        // The flag is reset before the refresh, so one request causes one refresh.
        if (pendingRefresh) {
            pendingRefresh = false;
            switch (currentPosition) {
                case 0:
                    ((TeamMTeamF) fragments.get(0)).reloadPlayer();
                    ((TeamMTeamF) fragments.get(0)).refreshAndHandlePending();
                    break;
                case 1:
                    TeamMWatchScoreF vwF = (TeamMWatchScoreF) fragments
                            .get(1);
                    vwF.refreshView();
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.errorLong(TAG, "onHiddenChanged:-------" + hidden);
        // Runs only when the fragment becomes visible. The null check covers a call made before
        // onCreate has built the list.
        if (!hidden) {
            if (null != fragments) {
                TeamMTeamF teamMTeamF = (TeamMTeamF) fragments.get(0);
                teamMTeamF.refreshBluetoothState();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
