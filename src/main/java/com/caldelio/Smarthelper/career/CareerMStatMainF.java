/*
 * Fragment that shows a player's live statistics on a pull-to-refresh screen and opens chart or
 * card screens from its rows. onCreate builds a StatsPresenter, and the first onCreateView
 * inflates the layout, wires the listeners and calls bindStatViews, which hands the index-to-view
 * map to the presenter and starts loadData. A stats request is sent only for a cached player with
 * a non-empty Mobile or UnionId; otherwise the refresh spinner is stopped. onResume redraws the
 * average-distance label and value for the current unit system. Clicks open the chart activity
 * with a chart index, or the card activity, which also clears a first-view badge kept in
 * SharedPreferences.
 */
package com.caldelio.Smarthelper.career;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.CareerMStatChartMainA;
import com.caldelio.Smarthelper.config.ConfigFragment;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.widgets.GrowingTextView;
import com.caldelio.helper.home.main.career.CareerCardA;
import com.caldelio.helper.utils.UnitUtils;

import java.util.HashMap;

import app.account.PlayerStore;
import app.scorecard3.StatsPresenter;
import app.scorecard3.StatsView;
import app.util.ActionRegistry;

/**
 * 职业-实时统计
 */
public class CareerMStatMainF extends ConfigFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the same inflated layout is returned each time the view
     * is recreated.
     */
    public View rootView;
    /**
     * True only until the first onCreateView, which then skips inflation and view lookup on later
     * calls.
     */
    public boolean inflating = true;
    public PullToRefreshScrollView scrollView; // scrollView主布局
    /**
     * statusText is set by doRefreshing and onResume to a yards or meters label, depending on
     * UnitUtils.isImperial.
     */
    public TextView titleText,// 实时统计标题
            statusText,// 开球平均距离说明
            subtitleText;// 实时统计描述
    /**
     * The five stat rows open the chart activity with their own LaunchChartIndex; cardRow opens
     * the card activity instead.
     */
    public RelativeLayout chartRow0, // 统计图表入口
            chartRow1,
            chartRow2,
            chartRow3,
            chartRow4,
            cardRow;   // 卡片入口
    /**
     * statValue0 to statValue11 are bound to stat_value_0 to stat_value_11, but statValue12 is
     * bound to status_value_0 and shows the average distance.
     */
    public GrowingTextView statValue0,statValue1,statValue2,statValue3,statValue4,statValue5,
            statValue6,statValue7,statValue8,statValue9,statValue10,statValue11,statValue12;
    /**
     * Read again from the presenter on every onResume; shown as is for imperial units, and run
     * through yardsToMeters otherwise.
     */
    public String cachedStatus;// 开球平均距离缓存值
    public boolean refreshing;   //当前卡片是否是下拉刷新
    /**
     * Declared as StatsView, but onDestroy and bindStatViews cast it to StatsPresenter, so
     * initPresenter must keep creating a StatsPresenter or those casts throw ClassCastException.
     */
    public StatsView presenter; //实时统计数据
    /**
     * Keyed by the presenter's row index; cleared and refilled on every bindStatViews call.
     */
    public HashMap<Integer, View> viewsByIndex = new HashMap<Integer, View>();
    public ImageView cardBadge;
    /**
     * Boolean preference that reads as true until markCardSeen writes false, so the badge shows
     * only before the first card visit.
     */
    public String firstSeeCardKey = "key_first_see_card";  //记录key
    /**
     * Null until the first onCreateView loads it; while it is null, shouldShowCard returns false
     * and markCardSeen does nothing.
     */
    public SharedPreferences prefs; //轻量级数据存放类

    /**
     * Called from onCreate, so the presenter exists before onCreateView, bindStatViews and
     * onResume use it.
     */
    public final void initPresenter() {
        presenter = new StatsPresenter(mContext);
    }

    /**
     * Returns true when the key has never been written, because the default is true; it returns
     * false after markCardSeen, or when prefs is still null.
     */
    public final boolean shouldShowCard() {
        if (prefs != null) {
            return prefs.getBoolean(firstSeeCardKey, true);
        }

        return  false;
    }

    /**
     * apply updates the in-memory value at once and saves it to disk in the background, so
     * shouldShowCard sees false immediately.
     */
    public final void markCardSeen() {
        if (prefs != null) {
            prefs.edit().putBoolean(firstSeeCardKey, false).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    public void onDestroy() {
        ((StatsPresenter) presenter).release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Skipped on later calls; listeners and the presenter's view map are set up only once.
        if (inflating) {
            inflating = false;
            rootView = inflater.inflate(R.layout.fragment_mstat, container, false);
            scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scroll_view);
            titleText = (TextView) rootView.findViewById(R.id.mstat_title);
            statusText = (TextView) rootView.findViewById(R.id.status_0);
            subtitleText = (TextView) rootView.findViewById(R.id.mstat_message);
            statValue0 = (GrowingTextView) rootView.findViewById(R.id.stat_value_0);
            statValue1 = (GrowingTextView) rootView.findViewById(R.id.stat_value_1);
            statValue2 = (GrowingTextView) rootView.findViewById(R.id.stat_value_2);
            statValue3 = (GrowingTextView) rootView.findViewById(R.id.stat_value_3);
            statValue4 = (GrowingTextView) rootView.findViewById(R.id.stat_value_4);
            statValue5 = (GrowingTextView) rootView.findViewById(R.id.stat_value_5);
            statValue6 = (GrowingTextView) rootView.findViewById(R.id.stat_value_6);
            statValue7 = (GrowingTextView) rootView.findViewById(R.id.stat_value_7);
            statValue8 = (GrowingTextView) rootView.findViewById(R.id.stat_value_8);
            statValue9 = (GrowingTextView) rootView.findViewById(R.id.stat_value_9);
            statValue10 = (GrowingTextView) rootView.findViewById(R.id.stat_value_10);
            statValue11 = (GrowingTextView) rootView.findViewById(R.id.stat_value_11);
            // statValue12 gets the status value view, not a stat_value_12 view.
            statValue12 = (GrowingTextView) rootView.findViewById(R.id.status_value_0);
            chartRow0 = (RelativeLayout) rootView.findViewById(R.id.stat_0);
            chartRow4 = (RelativeLayout) rootView.findViewById(R.id.stat_4);
            chartRow3 = (RelativeLayout) rootView.findViewById(R.id.stat_3);
            chartRow1 = (RelativeLayout) rootView.findViewById(R.id.stat_1);
            chartRow2 = (RelativeLayout) rootView.findViewById(R.id.stat_2);
            cardRow = (RelativeLayout) rootView.findViewById(R.id.card_row);
            cardBadge = (ImageView) rootView.findViewById(R.id.card_badge);
            // Only the fourth statistic is displayed as a percentage.
            statValue3.setShowPercent(true);
            scrollView.setOnRefreshListener(this);
            chartRow0.setOnClickListener(this);
            chartRow4.setOnClickListener(this);
            chartRow3.setOnClickListener(this);
            chartRow1.setOnClickListener(this);
            chartRow2.setOnClickListener(this);
            cardRow.setOnClickListener(this);
            // Runs before prefs is loaded; this is fine because bindStatViews and loadData never
            // read prefs.
            bindStatViews(); // 绑定stat view
            prefs = getActivity().getSharedPreferences("modifyFileName", Context.MODE_PRIVATE); //存放数据文件名称
            // Shows the badge only on visits before the card screen was first opened.
            if (shouldShowCard()) {
                cardBadge.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    /**
     * Walks the presenter's row indices from last to first, mapping 0 to 12 onto statValue0 to
     * statValue12, 13 onto titleText and 14 onto subtitleText. Indices above 14 get no view. If
     * rowIndices has only 13 entries, the title and subtitle are never mapped. It then passes the
     * map and the scroll view to the presenter and starts a load, so the first view creation also
     * fetches data.
     */
    public void bindStatViews() {
        viewsByIndex.clear();
        // Local cast that shadows the field, needed to reach setItemViews and setScrollView.
        StatsPresenter presenter = (StatsPresenter) this.presenter;
        // 自定义的view和数字对应
        for (int arrayIndex = StatsPresenter.rowIndices.length - 1; arrayIndex >= 0; --arrayIndex) {
            switch (arrayIndex) {
                case 0:
                    viewsByIndex.put(arrayIndex, statValue0);
                    break;
                case 1:
                    viewsByIndex.put(arrayIndex, statValue1);
                    break;
                case 2:
                    viewsByIndex.put(arrayIndex, statValue2);
                    break;
                case 3:
                    viewsByIndex.put(arrayIndex, statValue3);
                    break;
                case 4:
                    viewsByIndex.put(arrayIndex, statValue4);
                    break;
                case 5:
                    viewsByIndex.put(arrayIndex, statValue5);
                    break;
                case 6:
                    viewsByIndex.put(arrayIndex, statValue6);
                    break;
                case 7:
                    viewsByIndex.put(arrayIndex, statValue7);
                    break;
                case 8:
                    viewsByIndex.put(arrayIndex, statValue8);
                    break;
                case 9:
                    viewsByIndex.put(arrayIndex, statValue9);
                    break;
                case 10:
                    viewsByIndex.put(arrayIndex, statValue10);
                    break;
                case 11:
                    viewsByIndex.put(arrayIndex, statValue11);
                    break;
                case 12:
                    viewsByIndex.put(arrayIndex, statValue12);
                    break;
                case 13:
                    viewsByIndex.put(arrayIndex, titleText);
                    break;
                case 14:
                    viewsByIndex.put(arrayIndex, subtitleText);
                    break;
            }
        }
        presenter.setItemViews(viewsByIndex);
        presenter.setScrollView(scrollView);
        loadData();
    }

    /**
     * Sends a stats request only for a cached player with a non-empty Mobile or a non-empty
     * UnionId. For example, Mobile "" and UnionId null sends nothing and just ends any
     * pull-to-refresh animation, which would otherwise keep spinning.
     */
    public final void loadData() {
        mPlayer = PlayerStore.loadFrom(mVooCache); // 球员信息
        if (mPlayer != null) {
            if ((mPlayer.Mobile != null  && !mPlayer.Mobile.equals("")) || !TextUtils.isEmpty(mPlayer.UnionId)) {
                refreshing = true;
                // Passes the player Id and "1" as request arguments; the callback comes from the
                // presenter itself.
                presenter.loadStats(new String[]{mPlayer.Id, "1"}, mContext, presenter.createLoadingCallback());
            } else {
                CommonUtils.stopRefresh(scrollView);
            }
        } else {
            CommonUtils.stopRefresh(scrollView);
        }
    }

    /**
     * Ends any running refresh, then puts the scroll view back into the refreshing state for a
     * player who has a Mobile or UnionId, and resets the distance label for the current unit
     * system.
     */
    public void doRefreshing() {
        CommonUtils.stopRefresh(scrollView);
        mPlayer = PlayerStore.loadFrom(mVooCache); // 球员信息
        if (mPlayer != null && ((mPlayer.Mobile != null  && !mPlayer.Mobile.equals("")) || !TextUtils.isEmpty(mPlayer.UnionId))) {
            scrollView.setRefreshing(true);
            if (UnitUtils.isImperial()) {
                statusText.setText(R.string.cur_avg_distance_y);
            } else {
                statusText.setText(R.string.cur_avg_distance);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mPlayer = PlayerStore.loadFrom(mVooCache); // 球员信息
        // Re-read on every resume, so a value loaded while the fragment was hidden is shown when
        // the user returns.
        cachedStatus = presenter.getOriginalAvgDistance();
        if (UnitUtils.isImperial()) {
            statusText.setText(R.string.cur_avg_distance_y);
        } else {
            statusText.setText(R.string.cur_avg_distance);
        }

        // Skipped when the value is null or empty, leaving statValue12 with whatever text it
        // already had.
        if (cachedStatus != null && !cachedStatus.equals("")) {
            if (UnitUtils.isImperial()) {
                statValue12.setText(cachedStatus);
            } else {
                // The cached value is treated as yards, so it is converted only when the app is
                // not in imperial mode.
                statValue12.setText(UnitUtils.yardsToMeters(cachedStatus));
            }
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull gesture reloads through the same player check as the first load.
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps as decided by CommonUtils.isQuickClick.
        if (!CommonUtils.isQuickClick()) {
            int clickId = v.getId();
            String dataName;
            Intent it;
            mPlayer = PlayerStore.loadFrom(mVooCache); // 球员信息
            // Same player check as loadData; players who fail it are routed to another home tab
            // instead of opening any screen.
            if (mPlayer != null && ((mPlayer.Mobile != null  && !mPlayer.Mobile.equals("")) || !TextUtils.isEmpty(mPlayer.UnionId))) {
                // Default target for the chart rows; the card row replaces this intent with its
                // own.
                it = new Intent(mContext, CareerMStatChartMainA.class);
                switch (clickId) {
                    case R.id.stat_0:
                        // stat_0 to stat_4 map to chart indices 0 to 4, and each row also logs its
                        // own event name through ActionRegistry.
                        it.putExtra("LaunchChartIndex", 0);
                        dataName = "2009.4.1";
                        ActionRegistry.getEventLogAction().getMessage(getActivity(), null, dataName);
                        break;
                    case R.id.stat_1:
                        it.putExtra("LaunchChartIndex", 1);
                        dataName = "2009.4.10";
                        ActionRegistry.getEventLogAction().getMessage(getActivity(), null, dataName);
                        break;
                    case R.id.stat_2:
                        it.putExtra("LaunchChartIndex", 2);
                        dataName = "2009.4.13";
                        ActionRegistry.getEventLogAction().getMessage(getActivity(), null, dataName);
                        break;
                    case R.id.stat_3:
                        it.putExtra("LaunchChartIndex", 3);
                        dataName = "2009.4.7";
                        ActionRegistry.getEventLogAction().getMessage(getActivity(), null, dataName);
                        break;
                    case R.id.stat_4:
                        it.putExtra("LaunchChartIndex", 4);
                        dataName = "2009.4.4";
                        ActionRegistry.getEventLogAction().getMessage(getActivity(), null, dataName);
                        break;
                    case R.id.card_row:
                        it = new Intent(getActivity(), CareerCardA.class);
                        // The badge is cleared and the preference written only on the first card
                        // visit; later clicks just open the screen.
                        if (shouldShowCard()) {
                            markCardSeen();
                            cardBadge.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                startActivity(it);
            } else {
                HomeA.sendTabMessage(1, 0);
            }
        }
    }
}
