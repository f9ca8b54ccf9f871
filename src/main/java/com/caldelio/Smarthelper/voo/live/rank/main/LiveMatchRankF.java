/*
 * Shows a live match leaderboard split by round, with a portrait layout and a landscape layout
 * that each hold a row of round tabs and a pager of per-round rank fragments. On creation it reads
 * a LiveMatchScore from the arguments, picks the starting round and builds out/in par and
 * hole-label lists. The view is inflated once, and both adapters share one LiveMatchRankFUtil that
 * hands scores back through the RankDataListener methods; onActivityCreated then binds tabs,
 * pages, orientation and banner. Orientation changes swap the visible layout and, after a 300 ms
 * delay, bind or preview the round fragment at mCurrentPager, the round index both orientations
 * share. In landscape, a header pager of hole names and pars follows the table's horizontal
 * scrolling through the listener callbacks.
 */
package com.caldelio.Smarthelper.voo.live.rank.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.adapters.FragmentPagerAdapter;
import com.caldelio.Smarthelper.voo.live.rank.beans.LandscapePlayerScoreInfo;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchScore;
import com.caldelio.Smarthelper.voo.live.rank.beans.PortraitPlayerScoreInfo;
import com.caldelio.Smarthelper.widgets.LandscapeRankCardView;
import com.caldelio.common.adapters.GuidePagerAdapter;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.widgets.NoScrollViewPager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.Glide;

import app.util.ActionRegistry;

/**
 * Description: 左右滑动切换Fragment
 */
public class LiveMatchRankF extends Fragment implements RadioGroup.OnCheckedChangeListener, RankDataListener
{
    /**
     * Header pager inside the landscape table menu. Its two pages (out nine and in nine) are built
     * once by initLandScapeRankTableMenu, and it is moved only by code, following the rank table
     * through onPagerScroll and onPagerStateChanged.
     */
    private NoScrollViewPager mSDTitlePager;
    private LinearLayout mTableLandscapeLayout;
    private Context mContext;

    private RadioGroup mPortraitGroup;
    private RadioGroup mLandscapeGroup;
    /**
     * Zero-based round index last shown in either orientation. The page listeners write it, and
     * beginRound and the tab-highlighting methods read it. onHandPortrait and onHandLandscape
     * compare it with their own page to decide whether their pager must first be moved to this
     * round.
     */
    private int mCurrentPager;
    private RadioButton mPortraitRound1;
    private RadioButton mPortraitRound2;
    private RadioButton mPortraitRound3;
    private RadioButton mPortraitRound4;

    private RadioButton mLandscapeRound1;
    private RadioButton mLandscapeRound2;
    private RadioButton mLandscapeRound3;
    private RadioButton mLandscapeRound4;
    /**
     * Each adapter holds one rank fragment per round. The page listeners, orientation handlers and
     * RankDataListener callbacks cast its getItem results to PortraitRankFragment or
     * LandscapeRankFragment.
     */
    private FragmentPagerAdapter mPortraitPagerAdapter;
    private FragmentPagerAdapter mLandscapePagerAdapter;
    private int mScreenOrientation;
    private LinearLayout mPortraitRankLayout;
    private LinearLayout mLandscapeRankLayout;

    private ImageView mBanner;


    private NoScrollViewPager mPortraitRankViewPager;
    private NoScrollViewPager mLandscapeRankViewPager;


    //竖屏和横屏的当前页
    private int mPortraitPager;
    /**
     * Both start equal to mCurrentPager from initData. They drift apart when the round is changed
     * in one orientation only. For example, if portrait moves to page 2 while landscape still
     * holds 0, the next switch to landscape calls setCurrentItem(2) on the landscape pager.
     */
    private int mLandscapePager;

    /**
     * Text colours for the selected tab and the other round tabs, applied together with the dark
     * and light tab backgrounds.
     */
    private final int selectorTextColor = Color.WHITE;
    private final int normalTextColor = Color.parseColor("#716c66");
    private boolean mBindData = true;
    /**
     * Makes onCreateView inflate and wire the layout only on its first call. Later calls return
     * the cached mView, so views, listeners and adapters are created once per fragment instance.
     */
    private boolean mFirstInitView = true;
    private View mView;

    /**
     * Cleared by initLandScapeRankTableMenu, so the header cards are built only on the first
     * switch to landscape.
     */
    private boolean mDrawCardMenu = true;
    private boolean mFirstInitFragment = true;
    private LiveMatchScore mLiveMatchScore;
    /**
     * Filled by initData. mOutPars and mInPars each hold nine hole pars followed by their sum, ten
     * entries in all. The text lists hold the same numbers as strings, and the hole-name lists
     * hold nine hole labels followed by the out or in label.
     */
    private List<Integer> mOutPars = new ArrayList<>();
    private List<Integer> mInPars = new ArrayList<>();
    private List<String> mOutTextPars = new ArrayList<>();
    private List<String> mInTextPars = new ArrayList<>();
    private List<String> mOutHoleNames = new ArrayList<>();
    private List<String> mInHoleNames = new ArrayList<>();
    //用以控制第一次点击ViewPager手动刷新Fragment
    private LiveMatchRankFUtil mUtil;
    /**
     * Each flag is cleared by the first delayed run of onHandPortrait or onHandLandscape
     * respectively.
     */
    private boolean mFirstPortraitSetCurrent = true;
    private boolean mFirstLandscapeSetCurrent = true;
    private final String TAG = LiveMatchRankF.class.getSimpleName();
    /**
     * Lets bindData run on the first onActivityCreated call only.
     */
    private boolean mInitOnActivity = true;

    /**
     * The score is stored under the LiveMatchScore simple class name, the same key onCreate reads
     * back, so both sides must change together.
     */
    public static LiveMatchRankF newInstance(LiveMatchScore liveMatchScore)
    {
        Bundle args = new Bundle();
        LiveMatchRankF liveMatchRankF = new LiveMatchRankF();
        args.putSerializable(LiveMatchScore.class.getSimpleName(), liveMatchScore);
        liveMatchRankF.setArguments(args);
        return liveMatchRankF;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity is kept as context; setUpFragment later casts it to FragmentActivity to
        // reach the support fragment manager.
        mContext = getActivity();
        mLiveMatchScore = (LiveMatchScore) getArguments().getSerializable(LiveMatchScore.class.getSimpleName());
        // Runs before any view exists, so the round index and par lists are ready when
        // onCreateView builds the adapters and the util.
        initData();
    }


    /**
     * 夺命连环坑--View和Fragment存在异步初始化
     */

    private void initData()
    {
        // Labels for the out and in total columns, placed at slots 9 and 19 of the twenty-slot
        // scorecard walked below.
        String out = getResources().getString(R.string.match_detail_rank_fragment_parout);
        String in = getResources().getString(R.string.match_detail_rank_fragment_parin);
        // With no score, the lists stay empty and every page index stays at 0.
        if (mLiveMatchScore == null) return;
        // The score's round number is turned into a pager index. For example, currentRound 3 with
        // roundSize 4 gives page 2, and currentRound 5 with roundSize 4 is capped to page 3.
        int currentRound = mLiveMatchScore.currentRound;
        if (currentRound < 0)
        {
            //未开赛
            currentRound = 0;
        } else
        {
            currentRound = currentRound - 1;
            if (currentRound > mLiveMatchScore.roundSize - 1)
            {
                //赛间休息
                currentRound = mLiveMatchScore.roundSize - 1;
            }
        }
        this.mCurrentPager = currentRound;
        // Both orientation pages start at the computed round. Because of this, the page listeners
        // skip the initial setCurrentItem calls in bindData, and the first binding is left to the
        // orientation handlers.
        mPortraitPager = mLandscapePager = mCurrentPager;
        Logger.error(TAG,"---->currentRound--->" + mCurrentPager );




        int out_par = 0;
        int in_par = 0;
        // Walks twenty scorecard slots: 0–8 are holes 1–9, 9 is the out total, 10–18 are holes
        // 10–18 and 19 is the in total. The total slots only add their label here; their summed
        // par is appended after the loop.
        for (int i = 0; i < 20; i++)
        {
            if (i == 9)
            {
                mOutHoleNames.add(out);
                continue;
            }
            if (i == 19)
            {
                mInHoleNames.add(in);
                continue;
            }
            int value = 0;
            try
            {
                // The slot's label is looked up in holeNames to find the par's index. Any
                // exception, such as an index past the end of holePars, leaves the par at 0, and
                // that 0 still goes into the sum.
                value = mLiveMatchScore.holePars.get(getSelectHoleIndex(i));
            } catch (Exception e)
            {
            }
            if (i < 9)
            {
                out_par += value;
                mOutPars.add(value);
                mOutHoleNames.add((i + 1) + "");
                mOutTextPars.add(value + "");
            } else
            {
                in_par += value;
                mInPars.add(value);
                // For slots 10–18 the slot index itself is the hole number, whereas the out side
                // adds one.
                mInHoleNames.add((i) + "");
                mInTextPars.add(value + "");
            }
        }
        // Totals go last, so each par list ends with its nine-hole sum. For example, pars
        // 4,4,3,5,4,4,3,4,5 give 36 as the tenth entry.
        mOutPars.add(out_par);
        mInPars.add(in_par);
        mOutTextPars.add(out_par + "");
        mInTextPars.add(in_par + "");
    }

    /**
     * Builds the label a scorecard slot would carry (1–9, the out label, 10–18 or the in label)
     * and returns the index of the first equal entry in holeNames. When nothing matches, the slot
     * index itself is returned, so pars are then read by position.
     */
    private int getSelectHoleIndex(int i)
    {
        String out = getResources().getString(R.string.match_detail_rank_fragment_parout);
        String in = getResources().getString(R.string.match_detail_rank_fragment_parin);
        String current = "";
        int index = i;
        if (i < 9)
        {
            current = (i + 1) + "";
        } else if (i == 9)
        {
            current = out;
        } else if (i == 19)
        {
            current = in;
        } else
        {
            //索引
            current = i + "";
        }
        // Matching is exact string equality, so a hole name of "01" would not match slot label
        // "1".
        for (int j = 0; j < mLiveMatchScore.holeNames.size(); j++)
        {
            if (current.equals(mLiveMatchScore.holeNames.get(j)))
            {
                return j;
            }
        }
        return index;
    }


    @Nullable
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (mFirstInitView)
        {
            mFirstInitView = false;
            View view = inflater.inflate(R.layout.fragment_live_match_rank, container, false);
            mView = view;
            initViews(view);
            // setUpFragment needs the pagers found by initViews and the par lists from initData,
            // so it must run after both.
            setUpFragment();
        }
        return mView;
    }


    private void initViews(View view)
    {
        //横竖屏
        mBanner = (ImageView) view.findViewById(R.id.iv_match_detail_rank);
        mPortraitGroup = (RadioGroup) view.findViewById(R.id.portrait_rank_group);
        mLandscapeGroup = (RadioGroup) view.findViewById(R.id.landscape_rank_group);
        mPortraitRound1 = (RadioButton) view.findViewById(R.id.portrait_rank_group_round1);
        mPortraitRound2 = (RadioButton) view.findViewById(R.id.portrait_rank_group_round2);
        mPortraitRound3 = (RadioButton) view.findViewById(R.id.portrait_rank_group_round3);
        mPortraitRound4 = (RadioButton) view.findViewById(R.id.portrait_rank_group_round4);

        mLandscapeRound1 = (RadioButton) view.findViewById(R.id.landscape_rank_group_round1);
        mLandscapeRound2 = (RadioButton) view.findViewById(R.id.landscape_rank_group_round2);
        mLandscapeRound3 = (RadioButton) view.findViewById(R.id.landscape_rank_group_round3);
        mLandscapeRound4 = (RadioButton) view.findViewById(R.id.landscape_rank_group_round4);

        mTableLandscapeLayout = (LinearLayout) view.findViewById(R.id.ll_landscape_rank_table_menu);
        // The header pager is looked up inside the landscape table menu layout rather than in the
        // root view.
        mSDTitlePager = (NoScrollViewPager) mTableLandscapeLayout.findViewById(R.id.nvp_live_scorebrd_header);
        mPortraitRankLayout = (LinearLayout) view.findViewById(R.id.ll_portrait_rank_all);
        mLandscapeRankLayout = (LinearLayout) view.findViewById(R.id.ll_landscape_rank_all);
        mPortraitRankViewPager = (NoScrollViewPager) view.findViewById(R.id.vp_portrait_rank);
        mLandscapeRankViewPager = (NoScrollViewPager) view.findViewById(R.id.vp_landscape_rank);


        // Only the landscape rank pager and the header pager are put in no-scroll mode; the
        // portrait pager keeps its default.
        mLandscapeRankViewPager.setNoScroll(true);
        mSDTitlePager.setNoScroll(true);

        // Both groups report to onCheckedChanged, which tells them apart by group id.
        mPortraitGroup.setOnCheckedChangeListener(this);
        mLandscapeGroup.setOnCheckedChangeListener(this);


        mPortraitRankViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Ignores selection of the page already recorded, such as the initial
                // setCurrentItem call in bindData.
                if (position != mPortraitPager)
                {
                    mCurrentPager = position;
                    mPortraitPager = position;
                    updatePortraitTableBg();
                    // Binding waits 300 ms after the page change. If the round's begin time has
                    // passed, the fragment binds its data; otherwise it shows its preview layout.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (beginRound())
                            {
                                ((PortraitRankFragment) mPortraitPagerAdapter.getItem(mCurrentPager)).bindData();
                            }else {
                                ((PortraitRankFragment) mPortraitPagerAdapter.getItem(mCurrentPager)).showPreViewLayout();
                            }
                        }
                    },300);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        mLandscapeRankViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Same flow as the portrait listener, but the page is recorded in mLandscapePager.
                // updateLandscapeTableBg also realigns the header pager to the new round
                // fragment's card page.
                if ((position)  != mLandscapePager)
                {
                    mCurrentPager = position;
                    mLandscapePager = position;
                    updateLandscapeTableBg();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (beginRound())
                            {
                                ((LandscapeRankFragment) mLandscapePagerAdapter.getItem(mCurrentPager)).bindData();
                            }else {
                                ((LandscapeRankFragment) mLandscapePagerAdapter.getItem(mCurrentPager)).showPreViewLayout();
                            }
                        }
                    },300);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Reports whether the round at mCurrentPager has started. The day-precision begin date is
     * parsed in the default time zone, and the round counts as started from that midnight plus
     * mCurrentPager days; for page 2 that adds 2 × 86,400,000 = 172,800,000 ms. An unparseable
     * date counts as started.
     */
    private boolean beginRound()
    {
        long now = System.currentTimeMillis();
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date match_begin_date = null;
        try
        {
            match_begin_date = simpleDateFormat.parse(mLiveMatchScore.beginDate);
        } catch (ParseException e)
        {
            e.printStackTrace();
            return true;
        }
        Logger.error(TAG,"---->time---->" + mLiveMatchScore.beginDate);
        if (now >= match_begin_date.getTime() + mCurrentPager * 24 * 60 * 60 * 1000)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * RankDataListener callback: passes the round's portrait rows to the fragment that the
     * portrait adapter returns for that round index.
     */
    @Override
    public void setPortraitRankScore(int round, List<PortraitPlayerScoreInfo> mPortraitPlayerInfo)
    {
        ((PortraitRankFragment) mPortraitPagerAdapter.getItem(round)).updatePortraitRank(mPortraitPlayerInfo);
    }

    /**
     * Landscape counterpart, forwarding the rows to the landscape adapter's fragment for that
     * round.
     */
    @Override
    public void setLandscapeRankScore(int round, List<LandscapePlayerScoreInfo> mLandscapePlayerInfo)
    {
        ((LandscapeRankFragment) mLandscapePagerAdapter.getItem(round)).updateLandscapeRank(mLandscapePlayerInfo);
    }

    /**
     * 用于横竖屏切换刷新
     */
    private void updateLandscapeTableBg()
    {
        // Gives the tab at mCurrentPager the dark background and white text and resets the other
        // three; an index outside 0–3 leaves all tabs unchanged. The header pager is then moved,
        // without animation, to the card page reported by the landscape fragment at
        // mLandscapePager, so the out or in header matches that table.
        switch (mCurrentPager)
        {
            case 0:
                mLandscapeRound1.setBackgroundColor(Color.parseColor("#716d65"));
                mLandscapeRound2.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound3.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound4.setBackgroundColor(Color.parseColor("#dcdcdc"));

                mLandscapeRound1.setTextColor(selectorTextColor);
                mLandscapeRound2.setTextColor(normalTextColor);
                mLandscapeRound3.setTextColor(normalTextColor);
                mLandscapeRound4.setTextColor(normalTextColor);
                break;
            case 1:
                mLandscapeRound1.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound2.setBackgroundColor(Color.parseColor("#716d65"));
                mLandscapeRound3.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound4.setBackgroundColor(Color.parseColor("#dcdcdc"));


                mLandscapeRound1.setTextColor(normalTextColor);
                mLandscapeRound2.setTextColor(selectorTextColor);
                mLandscapeRound3.setTextColor(normalTextColor);
                mLandscapeRound4.setTextColor(normalTextColor);
                break;
            case 2:
                mLandscapeRound1.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound2.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound3.setBackgroundColor(Color.parseColor("#716d65"));
                mLandscapeRound4.setBackgroundColor(Color.parseColor("#dcdcdc"));


                mLandscapeRound1.setTextColor(normalTextColor);
                mLandscapeRound2.setTextColor(normalTextColor);
                mLandscapeRound3.setTextColor(selectorTextColor);
                mLandscapeRound4.setTextColor(normalTextColor);
                break;
            case 3:
                mLandscapeRound1.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound2.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound3.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mLandscapeRound4.setBackgroundColor(Color.parseColor("#716d65"));


                mLandscapeRound1.setTextColor(normalTextColor);
                mLandscapeRound2.setTextColor(normalTextColor);
                mLandscapeRound3.setTextColor(normalTextColor);
                mLandscapeRound4.setTextColor(selectorTextColor);
                break;
        }
        mSDTitlePager.setCurrentItem(((LandscapeRankFragment) mLandscapePagerAdapter.getItem(mLandscapePager)).getCardPager(), false);
    }


    /**
     * Same tab highlighting for the portrait group; portrait has no header pager to align.
     */
    private void updatePortraitTableBg()
    {
        switch (mCurrentPager)
        {
            case 0:
                mPortraitRound1.setBackgroundColor(Color.parseColor("#716d65"));
                mPortraitRound2.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound3.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound4.setBackgroundColor(Color.parseColor("#dcdcdc"));

                mPortraitRound1.setTextColor(selectorTextColor);
                mPortraitRound2.setTextColor(normalTextColor);
                mPortraitRound3.setTextColor(normalTextColor);
                mPortraitRound4.setTextColor(normalTextColor);
                break;
            case 1:
                mPortraitRound1.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound2.setBackgroundColor(Color.parseColor("#716d65"));
                mPortraitRound3.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound4.setBackgroundColor(Color.parseColor("#dcdcdc"));


                mPortraitRound1.setTextColor(normalTextColor);
                mPortraitRound2.setTextColor(selectorTextColor);
                mPortraitRound3.setTextColor(normalTextColor);
                mPortraitRound4.setTextColor(normalTextColor);
                break;
            case 2:
                mPortraitRound1.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound2.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound3.setBackgroundColor(Color.parseColor("#716d65"));
                mPortraitRound4.setBackgroundColor(Color.parseColor("#dcdcdc"));


                mPortraitRound1.setTextColor(normalTextColor);
                mPortraitRound2.setTextColor(normalTextColor);
                mPortraitRound3.setTextColor(selectorTextColor);
                mPortraitRound4.setTextColor(normalTextColor);
                break;
            case 3:
                mPortraitRound1.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound2.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound3.setBackgroundColor(Color.parseColor("#dcdcdc"));
                mPortraitRound4.setBackgroundColor(Color.parseColor("#716d65"));


                mPortraitRound1.setTextColor(normalTextColor);
                mPortraitRound2.setTextColor(normalTextColor);
                mPortraitRound3.setTextColor(normalTextColor);
                mPortraitRound4.setTextColor(selectorTextColor);
                break;
        }
    }

    /**
     * Round index last selected in either orientation.
     */
    public int getCurrentPager()
    {
        return mCurrentPager;
    }

    /**
     * Runs once, from onActivityCreated, after onCreateView has built the views and adapters. It
     * hides unused tabs, moves both pagers to the starting round, applies the current orientation
     * (which schedules the first fragment bind) and loads the portrait banner.
     */
    private void bindData()
    {
        initRoundNames();
        mLandscapeRankViewPager.setCurrentItem(mLandscapePager);
        mPortraitRankViewPager.setCurrentItem(mPortraitPager);
        setScreenOrientation(getResources().getConfiguration().orientation);
        loadBanner(mLiveMatchScore.portraitBanner);
    }


    /**
     * 排行榜有几轮比赛
     */
    private void initRoundNames()
    {
        // Tabs beyond roundSize are hidden in both groups; a roundSize of 4, or any value not
        // listed, keeps all four tabs. Only the tabs change here; the adapters receive roundSize
        // separately in setUpFragment.
        switch (mLiveMatchScore.roundSize)
        {
            case 1:
                mPortraitRound2.setVisibility(View.GONE);
                mPortraitRound3.setVisibility(View.GONE);
                mPortraitRound4.setVisibility(View.GONE);

                mLandscapeRound2.setVisibility(View.GONE);
                mLandscapeRound3.setVisibility(View.GONE);
                mLandscapeRound4.setVisibility(View.GONE);
                break;
            case 2:
                mPortraitRound3.setVisibility(View.GONE);
                mPortraitRound4.setVisibility(View.GONE);

                mLandscapeRound3.setVisibility(View.GONE);
                mLandscapeRound4.setVisibility(View.GONE);
                break;
            case 3:
                mPortraitRound4.setVisibility(View.GONE);

                mLandscapeRound4.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Loads the image into mBanner with Glide, showing the default live banner drawable while
     * loading and skipping the fade animation.
     */
    private void loadBanner(String bannerUrl)
    {
        Glide
                .with(mContext)
                .load(bannerUrl)
                .placeholder(R.drawable.default_live_banner)
                .dontAnimate()
                .into(mBanner);
    }

    private void setUpFragment()
    {
        // One util is shared by both adapters. It gets the match id, the out/in par lists (nine
        // pars plus a total each) and this fragment, whose RankDataListener methods forward scores
        // to the round fragments.
        mUtil = new LiveMatchRankFUtil(mContext, mLiveMatchScore.matchId, mOutPars, mInPars, this);
        // The adapters use the activity's support fragment manager, not a child fragment manager.
        FragmentManager fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
        // Both adapters receive the same round count, start page and util, differing only in Type.
        // mPortraitPager equals mLandscapePager here because initData set both from mCurrentPager.
        mPortraitPagerAdapter = new FragmentPagerAdapter(fragmentManager,mLiveMatchScore.roundSize ,mPortraitPager,mUtil, FragmentPagerAdapter.Type.Portrait);
        mPortraitRankViewPager.setAdapter(mPortraitPagerAdapter);
        mLandscapePagerAdapter = new FragmentPagerAdapter(fragmentManager,mLiveMatchScore.roundSize, mPortraitPager,mUtil, FragmentPagerAdapter.Type.landscape);
        mLandscapeRankViewPager.setAdapter(mLandscapePagerAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Keeps bindData from running again if onActivityCreated is called a second time for the
        // same instance, matching the single inflation in onCreateView.
        if (mInitOnActivity)
        {
            mInitOnActivity = false;
            bindData();
        }
    }

    /**
     * A tab click jumps the matching pager to round 0–3 without smooth scrolling and sends the
     * round's event code through ActionRegistry's event log action. The code depends only on the
     * round, not on the orientation. The pager's own listener then records the page and binds the
     * fragment.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (group.getId())
        {
            case R.id.portrait_rank_group:
                switch (checkedId)
                {
                    case R.id.portrait_rank_group_round1:
                        mPortraitRankViewPager.setCurrentItem(0, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.1");
                        break;
                    case R.id.portrait_rank_group_round2:
                        mPortraitRankViewPager.setCurrentItem(1, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.2");
                        break;
                    case R.id.portrait_rank_group_round3:
                        mPortraitRankViewPager.setCurrentItem(2, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.3");
                        break;
                    case R.id.portrait_rank_group_round4:
                        mPortraitRankViewPager.setCurrentItem(3, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.4");
                        break;
                }
                break;
            case R.id.landscape_rank_group:
                switch (checkedId)
                {
                    case R.id.landscape_rank_group_round1:
                        mLandscapeRankViewPager.setCurrentItem(0, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.1");
                        break;
                    case R.id.landscape_rank_group_round2:
                        mLandscapeRankViewPager.setCurrentItem(1, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.2");
                        break;
                    case R.id.landscape_rank_group_round3:
                        mLandscapeRankViewPager.setCurrentItem(2, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.3");
                        break;
                    case R.id.landscape_rank_group_round4:
                        mLandscapeRankViewPager.setCurrentItem(3, false);
                        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.4");
                        break;
                }
        }
    }

    /**
     * Re-applies the layout for the new orientation on each configuration change this fragment
     * receives.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation);
    }

    /**
     * Stores the orientation and shows the matching layout; orientations other than portrait and
     * landscape change nothing.
     */
    public void setScreenOrientation(int o)
    {
        mScreenOrientation = o;
        switch (mScreenOrientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                onHandPortrait();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                onHandLandscape();
                break;
        }
    }

    /**
     * Shows the landscape layout and builds the header cards on first entry. After 300 ms it
     * re-highlights the tabs. If the landscape pager already sits on mCurrentPager, it binds or
     * previews that round fragment depending on beginRound. Otherwise it moves the pager to
     * mCurrentPager and lets the page listener bind after its own 300 ms delay.
     */
    public void onHandLandscape()
    {
        mPortraitRankLayout.setVisibility(View.GONE);
        mLandscapeRankLayout.setVisibility(View.VISIBLE);
        if (mDrawCardMenu)
            initLandScapeRankTableMenu();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateLandscapeTableBg();
                // The first-time and later branches run the same steps; the first-time branch also
                // clears mFirstLandscapeSetCurrent.
                if (mFirstLandscapeSetCurrent)
                {
                    mFirstLandscapeSetCurrent = false;
                    if ((mCurrentPager) == mLandscapePager)
                    {
                        if (beginRound())
                        {
                            ((LandscapeRankFragment) mLandscapePagerAdapter.getItem(mCurrentPager)).bindData();
                        } else
                        {
                            ((LandscapeRankFragment) mLandscapePagerAdapter.getItem(mCurrentPager)).showPreViewLayout();
                        }
                    } else
                    {
                        mLandscapeRankViewPager.setCurrentItem(mCurrentPager);
                    }
                } else
                {
                    if ((mCurrentPager) == mLandscapePager)
                    {
                        if (beginRound())
                        {
                            ((LandscapeRankFragment) mLandscapePagerAdapter.getItem(mCurrentPager)).bindData();
                        } else
                        {
                            ((LandscapeRankFragment) mLandscapePagerAdapter.getItem(mCurrentPager)).showPreViewLayout();
                        }
                    }
                    else {
                        mLandscapeRankViewPager.setCurrentItem(mCurrentPager);
                    }
                }
            }
        }, 300);
    }

    /**
     * Portrait counterpart of onHandLandscape, with no header menu to build.
     */
    public void onHandPortrait()
    {
        mPortraitRankLayout.setVisibility(View.VISIBLE);
        mLandscapeRankLayout.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updatePortraitTableBg();
                // As in onHandLandscape, both branches do the same work apart from clearing
                // mFirstPortraitSetCurrent.
                if (mFirstPortraitSetCurrent)
                {
                    mFirstPortraitSetCurrent = false;
                    if (mCurrentPager == mPortraitPager)
                    {
                        if (beginRound())
                        {
                            ((PortraitRankFragment) mPortraitPagerAdapter.getItem(mCurrentPager)).bindData();
                        } else
                        {
                            ((PortraitRankFragment) mPortraitPagerAdapter.getItem(mCurrentPager)).showPreViewLayout();
                        }
                    } else
                    {
                        mPortraitRankViewPager.setCurrentItem(mCurrentPager);
                    }
                } else
                {
                    if ((mCurrentPager) == mPortraitPager)
                    {
                        if (beginRound())
                        {
                            ((PortraitRankFragment) mPortraitPagerAdapter.getItem(mCurrentPager)).bindData();
                        } else
                        {
                            ((PortraitRankFragment) mPortraitPagerAdapter.getItem(mCurrentPager)).showPreViewLayout();
                        }
                    }
                    else {
                        mPortraitRankViewPager.setCurrentItem(mCurrentPager);
                    }
                }
            }
        }, 300);
    }

    /**
     * Builds the two pages shown in mSDTitlePager, an out page and an in page. Each is a vertical
     * stack of a hole-label card, a 3 px divider and a par card. Each card gets zero height with
     * weight 1, so the two cards share the page height equally.
     */
    private void initLandScapeRankTableMenu()
    {
        mDrawCardMenu = false;

        View line1 = new View(mContext);
        View line2 = new View(mContext);
        ArrayList<View> mCardViews = new ArrayList<>();
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        LinearLayout.LayoutParams paraChildLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams paraChildRankCard = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

        mOutSerialCardView = new LandscapeRankCardView(mContext);
        mInSerialCardView = new LandscapeRankCardView(mContext);

        mOutParRankCardView = new LandscapeRankCardView(mContext);
        mInParRankCardView = new LandscapeRankCardView(mContext);

        mOutSerialCardView.setLayoutParams(paraChildRankCard);
        mInSerialCardView.setLayoutParams(paraChildRankCard);

        mOutParRankCardView.setLayoutParams(paraChildRankCard);
        mInParRankCardView.setLayoutParams(paraChildRankCard);


        line1.setLayoutParams(para);
        line2.setLayoutParams(para);


        line1.setBackgroundColor(Color.parseColor("#eeeeee"));
        line2.setBackgroundColor(Color.parseColor("#eeeeee"));

        LinearLayout out = new LinearLayout(mContext);
        out.setLayoutParams(paraChildLayout);
        out.setOrientation(LinearLayout.VERTICAL);
        LinearLayout in = new LinearLayout(mContext);
        in.setLayoutParams(paraChildLayout);
        in.setOrientation(LinearLayout.VERTICAL);

        // Each card gets ten labels: nine holes, then the out or in total. For example, the in
        // label card reads 10–18 followed by the in label, and its par card reads the nine pars
        // followed by their sum.
        mOutParRankCardView.setLabels(mOutTextPars, 1);
        mInParRankCardView.setLabels(mInTextPars, 1);

        //out小标题
        mOutSerialCardView.setLabels(mOutHoleNames, 0);
        //in小标题
        mInSerialCardView.setLabels(mInHoleNames, 0);

        // Child order fixes the layout: labels on top, then the divider, then pars below.
        out.addView(mOutSerialCardView);
        out.addView(line1);
        out.addView(mOutParRankCardView);

        in.addView(mInSerialCardView);
        in.addView(line2);
        in.addView(mInParRankCardView);

        // Page 0 is the out half and page 1 the in half, so the card page indexes passed to
        // setCurrentItem pick out (0) or in (1).
        mCardViews.add(out);
        mCardViews.add(in);

        //设置适配器
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(mCardViews);
        mSDTitlePager.setAdapter(pagerAdapter);
    }

    /**
     * Last card page reported through onPageSelected, kept apart from mCurrentPager, which is the
     * round page.
     */
    private int currentPager;
    private LandscapeRankCardView mOutSerialCardView;
    private LandscapeRankCardView mInSerialCardView;
    private LandscapeRankCardView mOutParRankCardView;
    private LandscapeRankCardView mInParRankCardView;

    @Override
    public void onPageSelected(int position)
    {
        // The header pager is not moved here; onPagerStateChanged snaps it to this page once
        // scrolling goes idle.
        currentPager = position;
        ActionRegistry.getEventLogAction().getMessage(mContext, null , "2003.8.2.6");
    }

    @Override
    public void onPagerScroll(float offset)
    {
        // Mirrors the table's scroll offset on the header by pixel position. For example, a 600 px
        // wide header at offset 0.5 scrolls to x = 300.
        mSDTitlePager.scrollTo((int) (mSDTitlePager.getWidth() * offset), 0);
    }

    @Override
    public void onPagerStateChanged(int state)
    {
        // Replaces the pixel scroll with a real page selection, so the header's current item
        // matches the last reported card page.
        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            //action_down时，current还停留在原来的位置
            mSDTitlePager.setCurrentItem(currentPager, false);
        }
    }
}
