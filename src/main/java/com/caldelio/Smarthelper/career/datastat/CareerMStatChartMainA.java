/*
 * Hosts five career statistics chart pages in a looping pager and keeps the title, event logging
 * and chart animation in step with the selected page. The title action button becomes either a
 * chart scroll reset or a screenshot share, depending on the page. onCreate reads the start index
 * from the intent, wires the back and action buttons, then builds the pager. Pages are known only
 * by index 0 to 4, so the fragment list order, the titleResIds order and every switch below must
 * agree. currentPage, set in onPageSelected, is the state that reportCurrentPage and
 * onActionClicked switch on, and onResume shows again any buttons a share hid.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.widgets.LoopViewPager;
import com.caldelio.helper.config.BaseA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.ActionRegistry;

public class CareerMStatChartMainA extends BaseA implements ViewPager.OnPageChangeListener {

    public LoopViewPager viewPager;
    /**
     * Filled in setupPager in a fixed order; the fragment type at each position is what
     * onPageSelected and onActionClicked cast getCachedFragment results to, so reordering pages
     * means changing those casts too.
     */
    public List<Fragment> fragments = new ArrayList<>(5);
    public CareerMStatChartFAdapter pagerAdapter;
    // 启动时显示的pager
    public int startIndex = 0;
    public boolean firstLoad;
    /**
     * Starts at 0 and changes only in onPageSelected, so it holds the last page the pager reported
     * as selected.
     */
    public int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_m_stat_chart_main_a);
        Intent intent = getIntent();
        // A missing extra gives 0, the average score page; the value indexes titleResIds directly,
        // so it must lie in 0 to 4.
        startIndex = intent.getIntExtra("LaunchChartIndex", 0);
        // Makes an onPageSelected call fired while selecting the start page skip the page
        // animation and the log event. Every later selection does both.
        firstLoad = true;
        initListeners();
        setupPager();
    }

    public static int[] tabResIds = new int[]{R.string.text_stat_greens_in_regulation, R.string.text_stat_fairways_hit, R.string.text_stat_average_by_par, R.string.text_stat_average_drive, R.string.text_stat_average_score};
    /**
     * Indexed by pager position and ordered like the fragments added in setupPager: score, par,
     * drive, fairways hit, greens in regulation.
     */
    public static int[] titleResIds = new int[]{R.string.text_stat_average_score, R.string.text_stat_average_by_par, R.string.text_stat_average_drive, R.string.text_stat_fairways_hit, R.string.text_stat_greens_in_regulation};

    public void setupPager() {
        fragments.add(new CareerMStatAvgTotalScoreF());
        fragments.add(new CareerMStatAvgParF());
        fragments.add(new CareerMStatAvgDistanceF());
        fragments.add(new CareerMStatAvgHitF());
        fragments.add(new CareerMStatAvgGIRF());
        viewPager = (LoopViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new CareerMStatChartFAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Runs while firstLoad is still true, so a selection callback fired here only sets
        // currentPage and the title, without animating or logging.
        viewPager.setCurrentItem(startIndex);
        firstLoad = false;
        // Sets the title directly rather than relying on a selection callback from setCurrentItem;
        // a startIndex of 2, for example, gets the drive title with the unit filled in.
        updateTitle(startIndex);
        // 设置可以同时预加载两个page
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        showActionButtons();
    }

    public final void hideActionButtons() {
        backBtn.setVisibility(View.GONE);
        action_btn.setVisibility(View.GONE);
    }

    public final void showActionButtons() {
        backBtn.setVisibility(View.VISIBLE);
        action_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each case casts the cached fragment to the type added at that index in setupPager;
        // position 2 refreshes its adapter instead of animating, and each page logs its own event
        // code.
        currentPage = position;
        updateTitle(position);
        CommonUtils.logDebug("mFirstLoadedAnim" + firstLoad);
        if (!firstLoad) {
            switch (position) {
                case 0:
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.1");
                    ((CareerMStatAvgTotalScoreF) pagerAdapter.getCachedFragment(0)).animateCharts();
                    break;
                case 1:
                    ((CareerMStatAvgParF) pagerAdapter.getCachedFragment(1)).animateChart();
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.10");
                    break;
                case 2:
                    ((CareerMStatAvgDistanceF) pagerAdapter.getCachedFragment(2)).refreshAdapter();
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.13");
                    break;
                case 3:
                    ((CareerMStatAvgHitF) pagerAdapter.getCachedFragment(3)).animateCharts();
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.7");
                    break;
                case 4:
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.4");
                    ((CareerMStatAvgGIRF) pagerAdapter.getCachedFragment(4)).animateCharts();
                    break;
            }
        }
        firstLoad = false;
    }

    public static void reportPageLeave(CareerMStatChartMainA activity) {
        activity.reportCurrentPage();
    }

    /**
     * Logs a leave event for the page in currentPage, and a value outside 0 to 4 logs nothing. It
     * is reached from the back button through reportPageLeave and from onBackPressed.
     */
    public final void reportCurrentPage() {
        switch (currentPage) {
            case 0:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.3");
                break;
            case 1:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.12");
                break;
            case 2:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.15");
                break;
            case 3:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.9");
                break;
            case 4:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.6");
                break;
        }
    }

    public final void updateTitle(int position) {
        int titleId = titleResIds[position];
        String title = getResources().getString(titleId);
        // The title string at index 2 is used as a format string and receives the unit system name
        // from UnitUtils.
        if (position == 2) {
            // 距离页标题需要填入当前单位
            String unit = UnitUtils.getUnitSystem();
            title = String.format(title, unit);
        }
        titleView.setText(title);
    }


    public final void initListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPageLeave(CareerMStatChartMainA.this);
                finish();
            }
        });
        // Passes this activity as the listener; onClick below acts only on the view whose id is
        // title_user_iv.
        action(R.drawable.share_btn_selector, this);
        // the share art is a placeholder: the title action's word
        action_btn.setContentDescription(getString(R.string.career_chart_share));
    }

    public void shareChart(String path) {
        // destroy is called before the share info is set and shown from this activity; the third
        // share field is left empty and the last one carries the screenshot path.
        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf("数据统计", "这个功能太酷啦！", "", path);
        ShareUtils.newInstance().show(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the leave event after super.onBackPressed, whose default behaviour finishes the
        // activity.
        reportCurrentPage();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_user_iv) {
            // A tap that isQuickClick flags starts nothing.
            if (!com.caldelio.common.utils.CommonUtils.isQuickClick()) {
                onActionClicked();

            }
        }
    }

    public final void onActionClicked() {
        // The buttons stay hidden whichever branch runs, until onResume shows them again.
        hideActionButtons();
        switch (currentPage) {
            case 0:
                ((CareerMStatAvgTotalScoreF) pagerAdapter.getCachedFragment(0)).syncScroll();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.2");
                break;
            case 2:
                ((CareerMStatAvgDistanceF) pagerAdapter.getCachedFragment(2)).alignScroll();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.14");
                break;
            case 3:
                ((CareerMStatAvgHitF) pagerAdapter.getCachedFragment(3)).resetScroll();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.8");
                break;
            case 4:
                ((CareerMStatAvgGIRF) pagerAdapter.getCachedFragment(4)).resetScroll();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.5");
                break;
            // Reached by page 1 and by any currentPage outside 0 to 4. Only this branch saves and
            // shares a screenshot; pages 0, 2, 3 and 4 only call their fragment's scroll method.
            default:
                saveAndShareChart();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2009.4.11");
                break;
        }
    }

    public void saveAndShareChart() {
        String path = ImageFileUtils.getImagesDir();
        com.caldelio.common.utils.CommonUtils.saveScreenshot(this, path, "chart.jpg");
        String fileName = "chart.jpg";
        // The file name must match the one passed to saveScreenshot; with an images dir of
        // /sdcard/app/images the shared path becomes /sdcard/app/images/chart.jpg.
        path = path + "/" + fileName;
        shareChart(path);
    }
}
