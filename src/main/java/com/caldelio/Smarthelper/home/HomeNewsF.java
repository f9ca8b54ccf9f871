/*
 * Hosts three child pages (news, live match, strategy) in a ViewPager with a tab indicator,
 * starting on the page index stored under "Jpush" in the "push_title" preferences. onCreate builds
 * the fragments and titles, onCreateView builds the view and adapter once, and onActivityCreated
 * wires pager, indicator and listener. Selecting a page logs an event code and triggers deferred
 * loads: a live-match fragment registered through liveMatchNeedRefresh gets initData on page 1,
 * and a fragment passed to onFragment gets loadPage on page 2, each only once per handoff.
 */
package com.caldelio.Smarthelper.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.news.FragmentCallback;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.voo.VooMNewsF;
import com.caldelio.Smarthelper.voo.VooMStrategyF;
import com.caldelio.Smarthelper.voo.live.VooMLiveMatchF;
import com.caldelio.common.adapters.VooPagerAdapter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.widgets.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsF extends BaseFragment implements FragmentCallback, VooMLiveMatchF.LiveMatchNeedRefreshListener {
    public ViewPager viewPager;
    public List<Fragment> fragments;
    public View rootView;
    public VooPagerAdapter pagerAdapter;
    public boolean initialized = true;
    public boolean loaded = true;
    public boolean firstViewCreation = true;
    /**
     * Static, so it is shared by every instance. onDestroy clears it only while it still belongs
     * to this instance's view.
     */
    public static TabPageIndicator tabIndicator;
    public Fragment currentFragment;

    public String[] titles;

    public int currentPosition;

    /**
     * Created in onActivityCreated and attached through the indicator rather than directly to the
     * pager.
     */
    public PageChangeListener pageChangeListener;  //  页面切换监听器
    public SharedPreferences prefs;
    /**
     * Page to open first. It defaults to 0 when "Jpush" is absent, and onFragment resets it to 0
     * after use.
     */
    public int initialPage;
    public VooMLiveMatchF liveMatchFragment; //  添加直播页面引用

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view only on the first call. Later calls return the same rootView.
        if (firstViewCreation) {
            firstViewCreation = false;
            // Inflates through a clone of the inflater that carries the ViewPagerStyle theme.
            ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), R.style.ViewPagerStyle);
            inflater = inflater.cloneInContext(newContext);
            rootView = inflater.inflate(R.layout.f_home_page, container, false);
            prefs = getActivity().getSharedPreferences("push_title", Context.MODE_PRIVATE);
            initialPage = prefs.getInt("Jpush", 0);

            // Relies on onCreate having already filled fragments and titles.
            pagerAdapter = new VooPagerAdapter(getChildFragmentManager(),
                    fragments, titles);
            viewPager = (ViewPager) rootView
                    .findViewById(R.id.vp_content_home_page);
            tabIndicator = (TabPageIndicator) rootView
                    .findViewById(R.id.tpi_home_page);
            tabIndicator.setTextSizes(12, 14);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<>();
        fragments.add(new VooMNewsF());
        fragments.add(new VooMLiveMatchF());
        fragments.add(new VooMStrategyF());
        titles = getResources().getStringArray(R.array.home_news_tab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field is cleared only if another instance has not replaced it since.
        if (rootView != null && tabIndicator == rootView.findViewById(R.id.tpi_home_page)) {
            tabIndicator = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive around the current one.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setViewPager(viewPager);
        pageChangeListener = new PageChangeListener();
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        tabIndicator.setCurrentItem(initialPage);
    }

    public void reload() {

    }

    /**
     * Keeps the fragment for the page-2 case in onPageSelected. When the starting page is 1, it
     * casts the fragment to VooMStrategyF, loads it at once and resets initialPage, so this runs
     * only once.
     */
    @Override
    public void onFragment(Fragment fragment) {
        currentFragment = fragment;
        if (initialPage == 1) {
            VooMStrategyF newF = (VooMStrategyF) fragment;
            newF.loadPage();
            initialPage = 0;
            currentFragment = null;
        }
    }

    /*
     *  点击直播时，设置全局变量
     * */
    @Override
    public void liveMatchNeedRefresh(VooMLiveMatchF n) {
        // Stored until page 1 is next selected, where initData is called on it once.
        liveMatchFragment = n;
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Records the position for getStatisticsCode, then runs that page's deferred work and logs
         * its event code.
         */
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            switch (position) {
                case 0:
                    CommonUtils.hideKeyboard(getActivity());
                    ActionRegistry.getEventLogAction().getMessage(getActivity(), null,
                            "2003.01");
                    break;
                case 1:
                    Logger.debug("test", "case1");
                    if (liveMatchFragment != null) {
                        Logger.debug("test", "case1>>>");
                        liveMatchFragment.initData();
                        // Cleared so initData runs only once for each registration.
                        liveMatchFragment = null;
                    }
                    ActionRegistry.getEventLogAction().getMessage(getActivity(), null,
                            "2003.08");
                    break;
                case 2:
                    if (currentFragment != null) {
                        VooMStrategyF newF = (VooMStrategyF) currentFragment;
                        newF.loadPage();
                        // Cleared so loadPage runs only once for each onFragment handoff.
                        currentFragment = null;
                    }
                    ActionRegistry.getEventLogAction().getMessage(getActivity(), null,
                            "2003.02");
                    break;
            }
        }
    }

    /**
     * Returns the same event code onPageSelected logs for the current page; any position other
     * than 1 or 2 gets the page-0 code.
     */
    public String getStatisticsCode(){
        String code = "2003.01";
        switch (currentPosition) {
            case 1:
                code = "2003.08";
                break;
            case 2:
                code = "2003.02";
                break;
        }
        return code;
    }

}
