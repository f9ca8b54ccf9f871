/*
 * Shows a live golf match leaderboard split into rounds, in portrait or landscape, with a round
 * selector, a male/female switch, a banner and a share button. initData reads the LiveMatchScore
 * extra, picks the starting round and builds 20 hole labels and their pars. initViews wires the
 * listeners; onStart builds the pagers; onAttachedToWindow then binds the data once. Round changes
 * from the radio group, the pagers or an orientation switch all meet in the pagers'
 * onPageSelected. That handler updates the shared mIndexSelected, the tab highlight and the
 * preview/share state, then rebinds the selected fragment after a 300 ms delay.
 */
package com.caldelio.Smarthelper.voo.live.rank.main;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.voo.live.rank.beans.LandscapePlayerScoreInfo;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchScore;
import com.caldelio.Smarthelper.voo.live.rank.beans.PortraitPlayerScoreInfo;
import com.caldelio.Smarthelper.widgets.LandscapeRankCardView;
import com.caldelio.helper.module.book.CommonFragmentPagerAdapter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.widgets.NoScrollViewPager;
import com.caldelio.helper.utils.ShareUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.Glide;

import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;

/**
 * Receives button clicks, round radio changes and RankDataListener callbacks; the two pager
 * listeners are separate anonymous classes registered in initViews.
 */
public class LiveMatchRankA extends BaseActivity implements View.OnClickListener, RankDataListener, RadioGroup.OnCheckedChangeListener {

    private TextView                                 back_btn, share_btn;
    private TextView                                 male_btn, female_btn;
    private ImageView                                mBanner;
    private LiveMatchScore                           mLiveMatchScore;
    private TextView                                 matchName;
    private RadioGroup                               mRadioGroup;
    private RadioButton                              mRound1, mRound2, mRound3, mRound4;
    private int                                      mScreenOrientation;
    private FrameLayout                              bannerLayout;
    private ViewGroup.LayoutParams                   mLayoutParams;
    private float                                    mDpToPixScale;                    //手机密度
    private RelativeLayout                           mLiveMatchPreviewLayout;
    private int                                      mIndexSelected;                   //选择的轮次
    /**
     * Each of these holds the last round index handled in its orientation; onHandPortrait and
     * onHandLandscape compare it with mIndexSelected to choose between a direct fragment rebind
     * and a pager page change.
     */
    private int                                      mPortraitIndex       = -1;
    private int                                      mLandscapeIndex      = -1; //切换横竖屏
    private int                                      mCurrentSexyType     = 1;        //1男2女
    private TextView                                 textView_preview;
    private TextView                                 textView_preview_matchtime;
    /**
     * Path segments inserted into the share URL, picked by the current orientation in onClick.
     */
    private final String                             SHARE_RANK_PORTRAIT  = "rank_vertical/";
    private final String                             SHARE_RANK_LANDSCAPE = "rank_cross/";
    private NoScrollViewPager                        mPortraitRankViewPager;
    private CommonFragmentPagerAdapter                          mPortraitPagerAdapter;
    private NoScrollViewPager                        mLandscapeRankViewPager;
    private CommonFragmentPagerAdapter                          mLandscapePagerAdapter;
    private LinearLayout                             mPortraitRankLayout;
    private LinearLayout                             mLandscapeRankLayout;
    /**
     * Banner heights in dp, turned into pixels with mDpToPixScale in onHandPortrait and
     * onHandLandscape.
     */
    private final int                                PORTRAITLAYOUTH      = 100;
    private final int                                LANDSCAPELYOUTH      = 85;
    private LinearLayout                             mTableLandscapeLayout;
    private LandscapeRankCardView                    mParRankCardView;
    private LandscapeRankCardView                    mSerialCardView;
    /**
     * Set from the "click_type" extra in onStart; while true, the next onPageSelected skips the
     * round event log, and then it is reset to false.
     */
    private boolean                                  mSendLog             = false;
    /**
     * One-shot guards: onStart builds the fragments once, the landscape card menu is drawn once,
     * and bindData runs on the first window attach only.
     */
    private boolean                                  mOnStart             = true;
    private boolean                                  mDrawCardMenu        = true;
    private boolean                                  mOnAttachWin         = true;
    private boolean                                  mFirstPortraitSetCurrent  = true;                //第一次切换到排行榜
    private boolean                                  mFirstLandscapeSetCurrent = true;                //第一次切换到横屏
    /**
     * mPars and mIntegerPars are parallel to mHoleNames: entry i is the par of the hole labelled
     * mHoleNames.get(i), as a string and as an integer.
     */
    private List<String>                             mPars                = new ArrayList<>();
    private List<Integer>                            mIntegerPars         = new ArrayList<>();
    /**
     * Twenty fixed labels: "1" to "9", "OUT", "10" to "18", "IN".
     */
    private List<String>                             mHoleNames           = new ArrayList<>();
    /**
     * Pager pages, one per round, indexed by mIndexSelected and cast to PortraitRankFragment or
     * LandscapeRankFragment when rebound.
     */
    private List<Fragment>                           mPortraitRankFragments  = new ArrayList<>();
    private List<Fragment>                           mLandscapeRankFragments = new ArrayList<>();
    private final String                             TAG                  = LiveMatchRankA.class.getSimpleName();
    /**
     * Lets onMaleUiSeleted skip its event log on the first call, made from bindData, so only user
     * taps on the male button are logged.
     */
    private boolean                                  isFirst              = true;                        //判断是不是进来时候的刷新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_rank_layout);
        // Data is read before the views are looked up; both must be in place before bindData runs
        // from onAttachedToWindow.
        initData();
        initViews();
    }

    private void initData() {
        mDpToPixScale = getResources().getDisplayMetrics().density;
        mScreenOrientation = getResources().getConfiguration().orientation;
        mLiveMatchScore = (LiveMatchScore) getIntent().getSerializableExtra(LiveMatchScore.class.getSimpleName());
        // Without the match extra there is nothing to show, so the activity closes.
        if(mLiveMatchScore==null){
            finish();
            return;
        }
        // A negative round (a match not yet started) opens round 1; otherwise the 1-based round
        // becomes a 0-based index capped at the last round, e.g. currentRound 5 with roundSize 4
        // gives 4, clamped to 3.
        final int currentRound = mLiveMatchScore.currentRound;
        if(currentRound <0){
            mIndexSelected =0;
        }else{
            mIndexSelected = currentRound-1;
            if(mIndexSelected>mLiveMatchScore.roundSize-1){
                mIndexSelected = mLiveMatchScore.roundSize-1;
            }
        }
        mPortraitIndex =mIndexSelected;
        mLandscapeIndex = mIndexSelected;
        Logger.error(TAG,"---->currentRound--->"+mIndexSelected);
        // Builds the 20 table columns: i 0-8 become "1"-"9", i 9 "OUT", i 10-18 "10"-"18" (the
        // label equals i there), and i 19 "IN".
        for (int i = 0; i < 20; i++) {
            if (i == 9) {                                                                                //out
                mHoleNames.add("OUT");
            } else if (i == 19) {                                                                        //in
                mHoleNames.add("IN");
            } else if (i < 9) {                                                                          //前九个
                mHoleNames.add(String.valueOf(i + 1));
            } else {                                                                                     //后九个
                mHoleNames.add(String.valueOf(i));
            }
            // The server's holePars order may differ from the fixed column order, so each par is
            // fetched at the position where the server's holeNames holds the same label.
            mIntegerPars.add(mLiveMatchScore.holePars.get(getSelectHoleIndex(i)));
            mPars.add(String.valueOf(mLiveMatchScore.holePars.get(getSelectHoleIndex(i))));
        }
    }

    /**
     * Maps column i to the label built in initData and returns the first position of that label in
     * mLiveMatchScore.holeNames, e.g. column 9 finds wherever "OUT" sits.
     */
    private int getSelectHoleIndex(int i) {                                                              //标准差转化
        String tag;
        if (i < 9) {                                                                                //前九个
            tag = String.valueOf(i + 1);
        } else if (i == 9) {                                                                        //out
            tag = "OUT";
        } else if (i == 19) {                                                                       //in
            tag = "IN";
        } else {                                                                                    //后九个
            tag = String.valueOf(i);
        }

        // Linear search by exact string match; a duplicate label resolves to its first occurrence.
        for (int j = 0; j < mLiveMatchScore.holeNames.size(); j++) {
            if (tag.equals(mLiveMatchScore.holeNames.get(j))) {
                return j;
            }
        }

        // When the label is not found, the column index itself is used as the par position.
        return i;
    }

    private void initViews() {
        back_btn = (TextView) findViewById(R.id.rank_back);
        share_btn = (TextView) findViewById(R.id.rank_share);
        female_btn = (TextView) findViewById(R.id.rank_female_btn);
        male_btn = (TextView) findViewById(R.id.rank_male_btn);
        textView_preview = (TextView) findViewById(R.id.match_textView_preview);
        textView_preview_matchtime = (TextView) findViewById(R.id.match_textView_preview_matchtime);
        mBanner = (ImageView) findViewById(R.id.rank_banner_image);
        matchName = (TextView) findViewById(R.id.rank_match_name);
        mRadioGroup = (RadioGroup) findViewById(R.id.rank_rg);
        mRound1 = (RadioButton) findViewById(R.id.rank_rb_1);
        mRound2 = (RadioButton) findViewById(R.id.rank_rb_2);
        mRound3 = (RadioButton) findViewById(R.id.rank_rb_3);
        mRound4 = (RadioButton) findViewById(R.id.rank_rb_4);
        bannerLayout = (FrameLayout) findViewById(R.id.rank_live_layout);
        mLayoutParams = bannerLayout.getLayoutParams();
        mLiveMatchPreviewLayout = (RelativeLayout) findViewById(R.id.rank_match_layout);

        mPortraitRankLayout = (LinearLayout) findViewById(R.id.rank_portrait_layout);
        mLandscapeRankLayout = (LinearLayout) findViewById(R.id.rank_landscape_layout);

        mPortraitRankViewPager = (NoScrollViewPager) findViewById(R.id.pkrank_vp);
        mLandscapeRankViewPager = (NoScrollViewPager) findViewById(R.id.score_rank_vp_landscape);
        mTableLandscapeLayout = (LinearLayout) findViewById(R.id.picturetable_layout_landscape);

        back_btn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        male_btn.setOnClickListener(this);
        female_btn.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        // Every round change ends here, whether it came from the radio group, a first
        // setCurrentItem or an orientation switch, so this is the single place that refreshes
        // highlight, logging and preview state.
        mPortraitRankViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mIndexSelected = position;
                // The log is suppressed only when mSendLog is set; clearing it afterwards makes
                // every later selection log normally.
                updateTableBg(!mSendLog);
                mSendLog = false;
                onChangeSexyType();
                onHandPreViewLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Same handling as the portrait pager, so both orientations keep mIndexSelected and the UI
        // state in step.
        mLandscapeRankViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mIndexSelected = position;
                updateTableBg(!mSendLog);
                mSendLog = false;
                onChangeSexyType();
                onHandPreViewLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onChangeSexyType() {
        final int rankSexyType = mLiveMatchScore.rankSexyType;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttachedToWindow can run again when the window is re-attached, so the flag binds the
        // data only once.
        if (mOnAttachWin) {
            bindData();
            mOnAttachWin = false;
        }
    }

    private void bindData() {
        matchName.setText(mLiveMatchScore.matchName);
        // The orientation is requested before the layouts are adjusted, so a match that has not
        // started is locked to portrait before onHandScreenOrientation reads the configuration.
        setUpOrientation();
        initRoundNames();
        onHandScreenOrientation();
        onMaleUiSeleted();  //UI
    }

    /**
     * Reports whether the selected round has started: round index n counts as open once n days
     * have passed since midnight (local default time zone) of beginDate.
     */
    private boolean beginRound() {
        boolean canBegin = true;
        long currentClientsTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parseDate = null;
        try {
            // DateFormat.parse(String) reads only the leading "yyyy-MM-dd" part, so any trailing
            // time text is ignored.
            parseDate = simpleDateFormat.parse(mLiveMatchScore.beginDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable date opens the round rather than hiding it.
            return canBegin;
        }
        Logger.error(TAG,"---->time---->"+mLiveMatchScore.beginDate);
        long beginDateTimes = parseDate.getTime();
        // Example: index 2 adds 2*86,400,000 = 172,800,000 ms, so round 3 opens two days after the
        // begin date; for indexes up to 3 the int product stays below its limit.
        if (currentClientsTime < beginDateTimes + mIndexSelected * 24 * 60 * 60 * 1000) {
            canBegin = false;
        }

        return canBegin;
    }

    private void setUpOrientation() {
        // currentRound -1 marks a match that has not begun; only the preview is shown, locked to
        // portrait, and otherwise the sensor picks the orientation.
        if (mLiveMatchScore.currentRound == -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handShowliveMatchPreView();
            mLiveMatchPreviewLayout.setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void handShowliveMatchPreView() {
        // In preview mode the banner is removed from the layout and the share button is hidden
        // while keeping its space.
        goneView(bannerLayout);
        invisibleView(share_btn);

        String mBeginRoundTime;
        // Keeps only the date part before the first space.
        mBeginRoundTime = mLiveMatchScore.beginDate.split(" ")[0];
        long tempDataMs;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parseDate = null;
        try {
            parseDate = simpleDateFormat.parse(mBeginRoundTime);
        } catch (Exception e) {
            Logger.error(TAG,e+"parse tempData comes error --->"+mBeginRoundTime);
        }
        if (parseDate != null) {
            tempDataMs = parseDate.getTime();
            // Parsing and formatting again normalises the date text (the added offset is zero
            // days); if parsing failed, the raw split text is shown instead.
            mBeginRoundTime = simpleDateFormat.format(tempDataMs + 0 * 24 * 60 * 60 * 1000);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("比赛将于" + mBeginRoundTime + "拉开帷幕");
        ForegroundColorSpan builderColor = new ForegroundColorSpan(Color.parseColor("#7bc418"));
        // The colour span starts at 4 because the prefix "比赛将于" is four characters, e.g. a
        // 10-character date is coloured over characters 4 to 14.
        builder.setSpan(builderColor, 4, mBeginRoundTime.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_preview_matchtime.setText(builder);
    }

    /**
     * 设置轮次
     */
    private void initRoundNames() {
        // Hides the round buttons beyond roundSize; 4 or any other value keeps all four visible.
        switch (mLiveMatchScore.roundSize) {
            case 1:
                mRound2.setVisibility(View.GONE);
                mRound3.setVisibility(View.GONE);
                mRound4.setVisibility(View.GONE);
                break;
            case 2:
                mRound3.setVisibility(View.GONE);
                mRound4.setVisibility(View.GONE);
                break;
            case 3:
                mRound4.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //手机横竖屏适配
    private void onHandScreenOrientation() {
        int newScreenSx = getResources().getConfiguration().orientation;
        // Any orientation other than portrait, including undefined, gets the landscape layout.
        if (newScreenSx == Configuration.ORIENTATION_PORTRAIT) {
            onHandPortrait();
        } else {
            onHandLandscape();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs only when the activity handles the change itself rather than being
        // recreated; it keeps mScreenOrientation current for the share and pager checks.
        mScreenOrientation = newConfig.orientation;
        switch (mScreenOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onHandLandscape();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onHandPortrait();
                break;
        }
    }

    public void onHandLandscape() {
        // dp to px with rounding, e.g. density 3.0 gives 85*3+0.5 = 255.5, truncated to 255 px.
        mLayoutParams.height = (int) (LANDSCAPELYOUTH * mDpToPixScale + 0.5f);
        bannerLayout.setLayoutParams(mLayoutParams);

        mPortraitRankLayout.setVisibility(View.GONE);
        mLandscapeRankLayout.setVisibility(View.VISIBLE);
        // The pager work is delayed 300 ms, and the runnable reads mIndexSelected when it runs,
        // not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The hole and par card rows are only needed in landscape, so they are created the
                // first time landscape is shown.
                if(mDrawCardMenu){
                    initLandScapeRankTableMenu();
                }
                // The first landscape entry always sets the page. Returning to the same index as
                // before rebinds the fragment directly, because ViewPager does not call
                // onPageSelected when the page does not change. A different index goes through
                // setCurrentItem and the page listener.
                if (mFirstLandscapeSetCurrent) {
                    mFirstLandscapeSetCurrent = false;
                    mLandscapeRankViewPager.setCurrentItem(mIndexSelected);
                } else if (mIndexSelected == mLandscapeIndex) {
                    updateTableBg(false);
		    ((LandscapeRankFragment) mLandscapeRankFragments.get(mIndexSelected)).bindData();
                } else {
                    mLandscapeRankViewPager.setCurrentItem(mIndexSelected);
                }
            }
        }, 300);
        // The banner image is swapped for each orientation.
        loadBanner(mLiveMatchScore.landscapeBanner);
    }

    private void initLandScapeRankTableMenu() {
        // Cleared first so this menu setup runs only once, however often landscape is entered.
        mDrawCardMenu = false;
        mSerialCardView = new LandscapeRankCardView(this);
        mParRankCardView = new LandscapeRankCardView(this);
        // Both card rows get weight 1 with zero height, so they split the table height evenly.
        mTableLandscapeLayout.addView(mSerialCardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mTableLandscapeLayout.addView(mParRankCardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The second argument tells the card view which row this is: 1 for the par row, 0 for the
        // hole-label row.
        mParRankCardView.setLabels(mPars, 1);
        mSerialCardView.setLabels(mHoleNames, 0);
    }

    public void onHandPortrait() {
        // Same dp-to-px rounding as landscape, e.g. density 2.0 gives 100*2+0.5, truncated to 200
        // px.
        mLayoutParams.height = (int) (PORTRAITLAYOUTH * mDpToPixScale + 0.5f);
        bannerLayout.setLayoutParams(mLayoutParams);

        mPortraitRankLayout.setVisibility(View.VISIBLE);
        mLandscapeRankLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same three cases as onHandLandscape, using the portrait pager, fragment list and
                // index.
                if (mFirstPortraitSetCurrent) {
                    mFirstPortraitSetCurrent = false;
                    mPortraitRankViewPager.setCurrentItem(mIndexSelected);
                } else if (mIndexSelected == mPortraitIndex) {
                    updateTableBg(false);
		    ((PortraitRankFragment) mPortraitRankFragments.get(mIndexSelected)).bindData();
                } else {
                    mPortraitRankViewPager.setCurrentItem(mIndexSelected);
                }
            }
        }, 300);
        loadBanner(mLiveMatchScore.portraitBanner);
    }

    @Override
    public synchronized void setPortraitRankScore(int round, List<PortraitPlayerScoreInfo> portraitRankInfos) {
    }

    @Override
    public synchronized void setLandscapeRankScore(int round, List<LandscapePlayerScoreInfo> landscapeRankInfo) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPagerScroll(float positionOffset) {

    }

    @Override
    public void onPagerStateChanged(int state) {
    }

    private void updateScoresBySexy(int sex) {
    }

    /**
     * 加载vp的fragment
     */
    private void setUpFragment() {
        for (int i = 0; i < mLiveMatchScore.roundSize; i++) {
        }

        // Each adapter reads the fragment lists built up to this point; both pagers share the
        // support fragment manager.
        mPortraitPagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), mPortraitRankFragments);
        mPortraitRankViewPager.setAdapter(mPortraitPagerAdapter);
        // The offscreen limit equals the page count, so every round page stays alive and can be
        // rebound by index without being recreated.
        mPortraitRankViewPager.setOffscreenPageLimit(mPortraitRankFragments.size());

        mLandscapePagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), mLandscapeRankFragments);
        mLandscapeRankViewPager.setAdapter(mLandscapePagerAdapter);
        mLandscapeRankViewPager.setOffscreenPageLimit(mLandscapeRankFragments.size());
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {        //切换轮次
        // Radio ids map to round indexes 0 to 3; an unknown id leaves the current index unchanged.
        switch (id) {
            case R.id.rank_rb_1:
                mIndexSelected = 0;
                break;
            case R.id.rank_rb_2:
                mIndexSelected = 1;
                break;
            case R.id.rank_rb_3:
                mIndexSelected = 2;
                break;
            case R.id.rank_rb_4:
                mIndexSelected = 3;
                break;
            default:
                break;
        }
        // The pager change then reaches onPageSelected, which updates the highlight and preview.
        changeTableView();
    }

    /**
     * 改变轮次vp选中哪一轮
     */
    private void changeTableView() {
        // mScreenOrientation holds a Configuration value; the portrait test matches because
        // Configuration.ORIENTATION_PORTRAIT and ActivityInfo.SCREEN_ORIENTATION_PORTRAIT are both
        // 1.
        if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mPortraitRankViewPager.setCurrentItem(mIndexSelected);
        } else {
            mLandscapeRankViewPager.setCurrentItem(mIndexSelected);
        }
    }

    private void updateTableBg(boolean isQiehuan) {
        // Gives the selected round's button a semi-opaque grey background and makes the other
        // three transparent; an index outside 0 to 3 changes nothing.
        switch (mIndexSelected) {
            case 0:
                mRound1.setBackgroundColor(Color.parseColor("#E05e5e5e"));
                mRound2.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound3.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound4.setBackgroundColor(Color.parseColor("#00ffffff"));
                // isQiehuan is false for the rebinds after an orientation switch and for a page
                // change that mSendLog suppresses, so only real round switches are logged.
                if (isQiehuan) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.1");
                }
                break;
            case 1:
                mRound1.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound2.setBackgroundColor(Color.parseColor("#E05e5e5e"));
                mRound3.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound4.setBackgroundColor(Color.parseColor("#00ffffff"));
                if (isQiehuan) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.2");
                }
                break;
            case 2:
                mRound1.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound2.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound3.setBackgroundColor(Color.parseColor("#E05e5e5e"));
                mRound4.setBackgroundColor(Color.parseColor("#00ffffff"));
                if (isQiehuan) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.3");
                }
                break;
            case 3:
                mRound1.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound2.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound3.setBackgroundColor(Color.parseColor("#00ffffff"));
                mRound4.setBackgroundColor(Color.parseColor("#E05e5e5e"));
                if (isQiehuan) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.4");
                }
                break;
            default:
                break;
        }
    }

    private void onFemaleUiSelected() {
        // Only the button colours and the logged event change here; the selected sex is stored by
        // onFemaleDataSelected, called right after it in onClick.
        male_btn.setTextColor(Color.parseColor("#515151"));
        female_btn.setTextColor(Color.parseColor("#42A8ff"));
        ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.6");
    }

    private void onFemaleDataSelected() {
        // The stored value is read only when sharing, to pick the sex in the share URL and the
        // share text.
        mCurrentSexyType = 2;
    }

    private void onMaleUiSeleted() {
        // Type 3 shows both sexes and keeps the switch; any other type removes both buttons from
        // the layout.
        if (mLiveMatchScore.rankSexyType == 3) {
            female_btn.setTextColor(Color.parseColor("#515151"));
            male_btn.setTextColor(Color.parseColor("#42A8ff"));
            // The first call comes from bindData and is not logged, so only later taps on the male
            // button are.
            if (!isFirst){
                ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.5");
            }
        } else {
            goneView(female_btn);
            goneView(male_btn);
        }
        isFirst = false;
    }

    private void onMaleDataSeleted() {
        mCurrentSexyType = 1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rank_share:
                // For a type 3 match, the URL carries the sex chosen in the UI (1 or 2); otherwise
                // it carries the match's own rankSexyType unchanged.
                int rankSexyType = mLiveMatchScore.rankSexyType;
                // A quick repeat tap is ignored, so only one share dialog opens.
                if (CommonUtils.isQuickClick()) {
                    return;
                }
                switch (mLiveMatchScore.rankSexyType) {
                    case 3:
                        if (mCurrentSexyType == 1) {
                            rankSexyType = 1;
                        } else {
                            rankSexyType = 2;
                        }
                        break;
                }
                String shareUrl;
                // The path segment follows the orientation, and the round is 1-based, e.g.
                // mIndexSelected 1 gives ".../round/2/sex/1" for a portrait male share.
                if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    shareUrl = "https://match.example/live/" + SHARE_RANK_PORTRAIT + "match_id/" + mLiveMatchScore.matchId + "/round/" + (mIndexSelected + 1) + "/sex/" + rankSexyType;
                } else {
                    shareUrl = "https://match.example/live/" + SHARE_RANK_LANDSCAPE + "match_id/" + mLiveMatchScore.matchId + "/round/" + (mIndexSelected + 1) + "/sex/" + rankSexyType;
                }
                // Title is the match name, description comes from getInf, and the image is the
                // match's shareLogo.
                ShareUtils.newInstance().setShareInf(mLiveMatchScore.matchName, getInf(), shareUrl, mLiveMatchScore.shareLogo);
                ShareUtils.newInstance().show(this);
                Logger.error(TAG, "--->sharelogo--->" + mLiveMatchScore.shareLogo);
                Logger.error(TAG, "--->shareUrl--->" + shareUrl);
                // The share event is logged after the dialog has been shown.
                onHandSendShareLog();
                break;
            case R.id.rank_back:
                finish();
                break;
            case R.id.rank_female_btn:
                onFemaleUiSelected();
                onFemaleDataSelected();
                break;
            case R.id.rank_male_btn:
                onMaleUiSeleted();
                onMaleDataSeleted();
                break;
            default:
                break;
        }
    }

    private void onHandSendShareLog() {
        // Logs a separate share event for each orientation, using the same
        // Configuration-versus-ActivityInfo portrait check as changeTableView.
        if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.7");

        } else {
            ActionRegistry.getEventLogAction().getMessage(this, null, "2003.5.3.8");
        }
    }

    private String getInf() {
        String inf = "";
        // A sex prefix is added only for a type 3 match, which shows both sexes.
        switch (mLiveMatchScore.rankSexyType) {
            case 3: {
                String sexyType = mCurrentSexyType == 1 ? "男子" : "女子";
                inf += sexyType;
                break;
            }
            default:
                break;
        }

        // Example: type 3, female selected, index 2 gives "女子第三回合排行榜总览"; for other types there is
        // no prefix.
        inf += "第" + rounds[mIndexSelected] + "回合排行榜总览";
        return inf;
    }

    /**
     * Only four round names exist, so getInf depends on mIndexSelected staying within 0 to 3.
     */
    private String[] rounds = new String[]{"一", "二", "三", "四"};

    @Override
    public void onStart() {
        super.onStart();
        // Fragments and pager adapters are set up on the first onStart only, since later starts
        // reuse them.
        if (mOnStart) {
            setUpFragment();
            // Read here rather than in onCreate, so the first page selection can skip its round
            // log.
            mSendLog = getIntent().getBooleanExtra("click_type", false);
            mOnStart = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs leaving the leaderboard each time the activity is destroyed.
        ActionRegistry.getEventLogAction().getMessage(this,null,"2003.5.3.9");
    }

    private void onHandPreViewLayout() {
        // A match that has not begun shows only the preview, whichever round is selected.
        if (mLiveMatchScore.currentRound == -1) {
            handShowliveMatchPreView();
        } else {
            // For a round that has started, the index is recorded for the current orientation so
            // an orientation switch back can rebind without a page change.
            if (beginRound()) {
                visibleView(share_btn);
                goneView(mLiveMatchPreviewLayout);
                if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mPortraitIndex = mIndexSelected;
		    // The fragment is bound 300 ms later, reading mIndexSelected at that moment.
		    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((PortraitRankFragment) mPortraitRankFragments.get(mIndexSelected)).bindData();
                        }
                    }, 300);
                } else {
                    mLandscapeIndex = mIndexSelected;
		    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((LandscapeRankFragment) mLandscapeRankFragments.get(mIndexSelected)).bindData();
                        }
                    }, 300);
                }
            } else {
                // The index is recorded even for a round that has not started, so a later
                // orientation switch compares against it.
                if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mPortraitIndex = mIndexSelected;
                } else {
                    mLandscapeIndex = mIndexSelected;
                }
                invisibleView(share_btn);
                visibleView(mLiveMatchPreviewLayout);
                goneView(textView_preview);
                // The preview layout is reused with the not-yet-started text, and the share button
                // is hidden.
                textView_preview_matchtime.setText(CommonUtils.getStringResource(this, R.string.live_no_begin_match));
            }
        }
    }

    /**
     * 使view可见
     */
    private void visibleView(View viewId) {
        // Turns both GONE and INVISIBLE into VISIBLE; an already visible view is left alone.
        if (viewId.getVisibility() == View.GONE || viewId.getVisibility() == View.INVISIBLE) {
            viewId.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 使view不可见
     */
    private void invisibleView(View viewId) {
        // Acts only on a visible view; a GONE view stays GONE and does not regain its space.
        if (viewId.getVisibility() == View.VISIBLE) {
            viewId.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 隐藏view
     */
    private void goneView(View viewId) {
        // Acts only on a visible view, so an INVISIBLE view stays INVISIBLE and keeps its space.
        if (viewId.getVisibility() == View.VISIBLE) {
            viewId.setVisibility(View.GONE);
        }
    }

    private void loadBanner(String banner) {
        // The bundled banner is shown while the URL loads, and the image is center-cropped to fit
        // the banner height set for the current orientation.
        Glide.with(this).load(banner)
                .placeholder(R.mipmap.live_banner)
                .centerCrop()
                .into(mBanner);
    }
}
