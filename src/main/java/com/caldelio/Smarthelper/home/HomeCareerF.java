/*
 * Shows the career tab as a two-page ViewPager, with a statistics page at index 0 and a score card
 * page at index 1, under a tab strip. The page fragments are built once in onCreate and the view
 * once in onCreateView, then wired together in onActivityCreated. Selecting a page refreshes it
 * and logs its event code. HomeA sets needRefresh before calling refreshCurrentPage, and reads
 * getPageTag for its own logging.
 */
package com.caldelio.Smarthelper.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.CareerMSCardMainF;
import com.caldelio.Smarthelper.career.CareerMStatMainF;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.common.adapters.VooPagerAdapter;
import com.caldelio.common.widgets.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.util.ActionRegistry;

/**
 * 类名及说明：HomeCareerF，主界面 - 成绩界面
 */
public class HomeCareerF extends BaseFragment {
    /**
     * Lets onCreateView inflate only once and return the same rootView whenever the view is
     * requested again.
     */
    private boolean firstCreate = true;
    /**
     * Static, so code outside this fragment can reach the strip. onDestroy clears it only while it
     * still belongs to this fragment's view.
     */
    public static TabPageIndicator tabIndicator;
    private View rootView;
    private ViewPager viewPager;
    private VooPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private String[] titles;

    /**
     * 当前页
     */
    private int currentPage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.currentPage = 0;
        // Order matters: index 0 must be the statistics page and index 1 the card page, because
        // the listener, refreshCurrentPage and getMsCardFragment cast by position.
        this.fragments = new ArrayList<>();
        this.fragments.add(new CareerMStatMainF());
        this.fragments.add(new CareerMSCardMainF());
        titles = getResources().getStringArray(R.array.career_entries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (firstCreate) {
            firstCreate = false;
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Smarthelper);
            // Inflates through the app theme, whatever theme the host activity uses.
            LayoutInflater lInflater = inflater.cloneInContext(contextThemeWrapper);
            rootView = lInflater.inflate(R.layout.f_career_main, container, false);

            pagerAdapter = new VooPagerAdapter(getChildFragmentManager(), fragments, titles);

            viewPager = (ViewPager) rootView.findViewById(R.id.career_main_viewpager);
            tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.career_main_indicator);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager.setAdapter(this.pagerAdapter);
        // A limit of 2 covers both pages, so neither page is destroyed when swiped away.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setViewPager(viewPager);

        this.pageListener = new PageChangeListener();
        tabIndicator.setOnPageChangeListener(this.pageListener);
        tabIndicator.setTabTextSizes(16, 18);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null && tabIndicator == rootView.findViewById(R.id.career_main_indicator)) {
            tabIndicator = null;
        }
    }


    private PageChangeListener pageListener;

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                // The card page is skipped while it is still waiting on the server, whereas the
                // statistics page refreshes on every selection.
                case 1:
                    currentPage = 1;
                    // 触发刷新动作
                    if (!((CareerMSCardMainF) fragments.get(1)).requestingServer) {
                        ((CareerMSCardMainF) fragments.get(1)).doRefreshing();
                    }
                    /** 打点 start */
                    ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2009.05");
                    /** 打点 end */
                    break;
                case 0:
                    currentPage = 0;
                    ((CareerMStatMainF) fragments.get(0)).doRefreshing();

                    /** 打点 start */
                    ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2009.04");
                    /** 打点 end */
                    break;
            }
        }
    }

    public void refreshCurrentPage() {
        // needRefresh is consumed here, so each request from HomeA causes at most one refresh of
        // the last selected page.
        if (needRefresh) {
            needRefresh = false;
            switch (this.currentPage) {
                case 0:
                    ((CareerMStatMainF) this.fragments.get(0)).doRefreshing();
                    break;
                case 1:
                    ((CareerMSCardMainF) this.fragments.get(1)).doRefreshing();
                    break;
            }
        }
    }

    // ----- getter
    public CareerMSCardMainF getMsCardFragment() {
        return (CareerMSCardMainF) this.fragments.get(1);
    }

    /**
     * Page 1 gives "2009.05"; page 0, or any other value, gives "2009.04". These match the codes
     * the page listener logs.
     */
    public String getPageTag() {
        String tag = "2009";
        switch (this.currentPage) {
            case 1:
                tag += ".05";
                break;
            default:
                tag += ".04";
                break;
        }
        return tag;
    }

    /**
     * Starts false. HomeA sets it before calling refreshCurrentPage.
     */
    public boolean needRefresh;

}
