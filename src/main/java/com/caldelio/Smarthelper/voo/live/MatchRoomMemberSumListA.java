/*
 * Shows a match's ranking and member list in a pager whose pages depend on the ShowStatus extra:
 * "3" gives both with tabs, "2" the ranking alone, "1" the member list alone. onCreate calls
 * initView to read the extras and fill the fragment list, the first onStart attaches the adapter
 * and indicator, and the first onResume picks the requested orientation. Page changes and rotation
 * then switch the share button, the tab strip and swiping, logging an event code each time. If the
 * match info Status is "0", a start notice replaces the ranking header and the screen stays
 * portrait.
 */
package com.caldelio.Smarthelper.voo.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.member.list.MatchRoomMemberListA;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchScore;
import com.caldelio.Smarthelper.voo.live.rank.main.LiveMatchRankF;
import com.caldelio.common.adapters.VooPagerAdapter;
import com.caldelio.common.widgets.NoScrollViewPager;
import com.caldelio.common.widgets.TabPageIndicator;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.ActionRegistry;

public class MatchRoomMemberSumListA extends BaseA implements ViewPager.OnPageChangeListener {
    private String[] mMatchTitleArray;
    private VooPagerAdapter mMatchAdapter;

    private LinearLayout mRankLayout;
    private RelativeLayout mPreviewLayout;
    private TextView textView_preview_matchtime;
    public TabPageIndicator mMatchIndicator;
    private NoScrollViewPager mMatchPager;

    /**
     * Selected page index; page 0 is the first fragment added, which in mode "1" is the member
     * list, not the ranking.
     */
    private int mCurrentPager;

    String matchName;
    String ShowStatus;

    TextView back;
    TextView title;

    ResultLiveMatchInfo info;

    /**
     * First-run flags: onResume applies setUpOrientation only while iniOnResume is true, and
     * onStart builds the pager only while initOnStart is true.
     */
    private boolean iniOnResume = true;
    private boolean initOnStart = true;

    private List<Fragment> mMatchFragmentList = new ArrayList<Fragment>();

    /**
     * Round numerals for the share title, indexed by the ranking page index, so valid indices are
     * 0 to 3.
     */
    private final String[] rounds = {"一", "二", "三", "四"};
    private LiveMatchScore mLiveMatchScore;

    private final String SHARE_RANK_PORTRAIT = "rank_vertical/";
    private final String SHARE_RANK_LANDSCAPE = "rank_cross/";

    /**
     * Builds a share link for the round the ranking fragment shows, then opens the share sheet. It
     * casts page 0 to LiveMatchRankF, which holds in modes "2" and "3"; mode "1" hides the share
     * button. Example: portrait, ranking page 1 gives a link ending in round/2 and a title using
     * rounds[1].
     */
    private void handShareRank() {
        String matchId = mLiveMatchScore.matchId;
        LiveMatchRankF rankF = (LiveMatchRankF) mMatchFragmentList.get(0);
        int currentRank = rankF.getCurrentPager();
        String url;

        // hasOrientation(1) tests for Configuration.ORIENTATION_PORTRAIT, whose value is 1; every
        // other orientation takes the landscape link.
        if (hasOrientation(1)) {
            url = "https://live.example/live/" + SHARE_RANK_PORTRAIT + "match_id/" + matchId + "/round/" + (currentRank + 1);
            ActionRegistry.getEventLogAction().getMessage(this, null, "2003.8.2.9");
        } else {
            url = "https://live.example/live/" + SHARE_RANK_LANDSCAPE + "match_id/" + matchId + "/round/" + (currentRank + 1);
            ActionRegistry.getEventLogAction().getMessage(this, null, "2003.8.2.7");
        }

        ShareUtils.newInstance().setShareInf(mLiveMatchScore.matchName,
                "第" + rounds[currentRank] + "回合排行榜总览", url, mLiveMatchScore.shareLogo);
        ShareUtils.newInstance().show(this);
    }


    /**
     * Reads the extras and fills the fragment list and tab titles; the pager adapter is attached
     * later in onStart, once this list is complete. ShowStatus must not be null, and a value other
     * than "1", "2" or "3" leaves the list empty and the title array null.
     */
    private void initView() {
        mCurrentPager = 0;
        Intent intent = getIntent();
        matchName = intent.getStringExtra("matchName");
        ShowStatus = intent.getStringExtra("ShowStatus");
        info = (ResultLiveMatchInfo) intent
                .getSerializableExtra("matchInfo");

        mLiveMatchScore = (LiveMatchScore) intent.getSerializableExtra(LiveMatchScore.class.getSimpleName());

        mRankLayout = (LinearLayout) findViewById(R.id.ll_rankC_title);
        mPreviewLayout = (RelativeLayout) findViewById(R.id.layout_cue_prelive);

        textView_preview_matchtime = (TextView) findViewById(R.id.textView_preview_matchtime);

        mMatchIndicator = (TabPageIndicator) findViewById(R.id.match_rank_indicator);
        mMatchPager = (NoScrollViewPager) findViewById(R.id.VP_Match_Rank);

        setTitle(matchName);
        action(R.drawable.selector_share, this);

        if (ShowStatus.equals("3")) {
            mMatchFragmentList.add(LiveMatchRankF.newInstance(mLiveMatchScore));
            mMatchFragmentList.add(new MatchRoomMemberListA());
            mMatchTitleArray = getResources().getStringArray(R.array.arrays_rank);
            ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.2");
        } else if (ShowStatus.equals("2")) {
            mMatchFragmentList.add(LiveMatchRankF.newInstance(mLiveMatchScore));
            mMatchTitleArray = getResources().getStringArray(R.array.arrays_rank1);
            mMatchIndicator.setVisibility(View.GONE);
            ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.2");
        } else if (ShowStatus.equals("1")) {
            mMatchFragmentList.add(new MatchRoomMemberListA());
            mMatchTitleArray = getResources().getStringArray(R.array.arrays_rank2);
            mMatchIndicator.setVisibility(View.GONE);
            // Member-only mode has no ranking to share, so the share button is hidden.
            action_btn.setVisibility(View.GONE);
            ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.3");
        }

    }

    /**
     * Allows sensor rotation only while the ranking is on screen, that is page 0 outside mode "1";
     * member pages, including page 0 of mode "1", are locked to portrait.
     */
    private void setUpOrientation() {
        if (mCurrentPager != 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (!ShowStatus.equals("1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Hides the ranking header and share button and shows a start notice. Only the text of
     * beginDate before the first space is used: it is parsed as yyyy-MM-dd and formatted back, and
     * if parsing fails that text is shown as it is.
     */
    private void showLiveMatchPreView() {
        mRankLayout.setVisibility(View.GONE);
        action_btn.setVisibility(View.GONE);
        mPreviewLayout.setVisibility(View.VISIBLE);

        String raw = mLiveMatchScore.beginDate;
        long second = 0;
        String result;
        String[] forMat = raw.split(" ");
        String start = forMat[0];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(start);
        } catch (Exception e) {
        }

        if (date != null) {
            second = second + date.getTime();
            result = format.format(second);
        } else {
            result = start;
        }

        String content = "比赛将于" + result + "拉开帷幕";
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF6F51"));
        // The prefix 比赛将于 is four characters, so the orange span starts at index 4; for a
        // 10-character date it covers indices 4 to 14.
        sb.setSpan(fcs, 4, 4 + result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_preview_matchtime.setText(sb);
    }

    /**
     * Back closes the screen and logs a back event: the ranking code for page 0 of mode "3" and
     * for mode "2", the member code for page 1 of mode "3" and any other mode. The share icon goes
     * to handShareRank.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_tv:
                // finish() only requests the close, so the logging below still runs with this
                // activity as context.
                finish();
                if (ShowStatus.equals("3")) {
                    switch (mCurrentPager) {
                        case 0:
                            ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.2.10");
                            break;
                        case 1:
                            // 成员返回按钮
                            ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.3.7");
                            break;
                    }
                } else if (ShowStatus.equals("2")) {
                    ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.2.10");
                } else {
                    // 成员返回按钮
                    ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.3.7");
                }
                break;
            case R.id.title_user_iv:
                handShareRank();
                break;
        }
    }

    private boolean hasOrientation(int number) {
        return getResources().getConfiguration().orientation == number;
    }

    /**
     * Landscape hides the tab strip and turns off swiping, keeping the rotated view on its page;
     * portrait turns swiping back on and shows the tabs again only in mode "3", the one mode with
     * two pages.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏
                mMatchIndicator.setVisibility(View.GONE);
                mMatchPager.setNoScroll(true);
                //横屏
                ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.2.5");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                if (ShowStatus.equals("3")) {
                    mMatchIndicator.setVisibility(View.VISIBLE);
                }
                mMatchPager.setNoScroll(false);
                //竖屏
                ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.2.8");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liverank_fragment);

        initView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * During a swipe, scales and fades the share button by 1 minus the offset, e.g. 0.5 halfway
     * between pages. An offset of 0, as when a page settles, changes nothing; onPageSelected sets
     * the final visibility.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset != 0) {
            if (action_btn.getVisibility() == View.GONE) {
                action_btn.setVisibility(View.VISIBLE);
            }
            float alpha = 1.0f - positionOffset;
            ViewHelper.setScaleX(action_btn, alpha);
            ViewHelper.setScaleY(action_btn, alpha);
            ViewHelper.setAlpha(action_btn, alpha);
        }
    }

    /**
     * Page 1 exists only in mode "3" and is the member list, so share is hidden and portrait
     * locked. Any other page restores sensor rotation and the share button unless the mode is "1".
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPager = position;
        if (position == 1) {
            action_btn.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.3");
        } else {
            if (!ShowStatus.equals("1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                action_btn.setVisibility(View.VISIBLE);
            }
            ActionRegistry.getEventLogAction().getMessage( this, null, "2003.8.2");
        }

    }

    /**
     * Later resumes keep whatever orientation page changes requested.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (iniOnResume) {
            setUpOrientation();
        }
        iniOnResume = false;
    }

    /**
     * Runs once, on the first start, after initView has filled the fragment list and titles.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (initOnStart) {
            initOnStart = false;

            mMatchAdapter = new VooPagerAdapter(getSupportFragmentManager(),
                    mMatchFragmentList, mMatchTitleArray);
            mMatchIndicator.setTabTextSizes(16, 18);
            mMatchPager.setAdapter(mMatchAdapter);
            // The limit equals the page count, so every page stays created.
            mMatchPager.setOffscreenPageLimit(mMatchFragmentList.size());
            mMatchIndicator.setViewPager(mMatchPager);
            mMatchIndicator.setOnPageChangeListener(this);
            mMatchIndicator.setmSelectedTabIndex(mCurrentPager);

            // info must not be null. Status "0" shows the preview; because this runs before the
            // first onResume, clearing iniOnResume keeps setUpOrientation from replacing the
            // portrait lock.
            if (info.Status.equals("0")) {
                iniOnResume = false;
                showLiveMatchPreView();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }
    }
}
