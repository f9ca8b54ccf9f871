/*
 * Shows one player's live round as a hole-by-hole course picture with a scaled score-label
 * overlay, a two-page 18-hole scorecard, four round-summary figures and per-round statistics
 * charts. onCreate sizes the views from the screen width and then creates the presenter, which
 * answers through the LiveTrackContract.View callbacks. It also requests the career statistics
 * through ActionRegistry, falling back to a local cache. scoreCardIndex and mScoreList tie the
 * scorecard to the picture: selecting a card redraws the picture for that hole. Pull-to-refresh
 * repeats both requests.
 */
package com.caldelio.Smarthelper.voo.live.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.adapter.LiveScoreTrackAdapter;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveFairway;
import com.caldelio.Smarthelper.voo.live.track.bean.LivePlayerCareerRoundBean;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScore;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScoreLabel;
import com.caldelio.Smarthelper.voo.live.track.bean.ResultLivePlayerCareer;
import com.caldelio.Smarthelper.voo.live.track.bean.ResultLiveScore;
import com.caldelio.Smarthelper.voo.live.track.bean.ScoreCardListener;
import com.caldelio.Smarthelper.voo.live.track.bean.ScorecardBodyScores;
import com.caldelio.Smarthelper.voo.live.track.bean.ScorecardScores;
import com.caldelio.Smarthelper.voo.live.track.bean.TableCell;
import com.caldelio.Smarthelper.voo.live.track.scorecard.ScorecardLayout;
import com.caldelio.Smarthelper.voochat.weibo.detail.BBSDetailBaseA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.ShareUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.callback2.LoadingOverListener;

import app.transform.CircleCropTransform;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import app.util.ActionRegistry;

/**
 * Activity that acts as the presenter's view, receives scorecard page and card events, and handles
 * pull-to-refresh on the outer scroll view.
 */
public class LiveTrackA extends BBSDetailBaseA implements LiveTrackContract.View, ScoreCardListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

    private static final String TAG = LiveTrackA.class.getSimpleName();

    ImageView lc_left_iv;
    ImageView lc_right_iv;

    ImageView ltc_left;
    ImageView ltc_right;

    PullToRefreshScrollView live_track_scrollview;

    View live_track_empty;
    private ImageView live_track_iv;
    LiveTrackView trackView;
    MyListView live_track_listview;

    TextView lc_left_name;
    TextView lc_right_name;

    View lt_inf1;
    TextView lt_score1;
    TextView lt_score_label1;

    View lt_inf2;
    TextView lt_score2;
    TextView lt_score_label2;

    View lt_inf3;
    TextView lt_score3;
    TextView lt_score_label3;

    View lt_inf4;
    TextView lt_score4;
    TextView lt_score_label4;
    LinearLayout lt_data_view;
    FrameLayout lt_frame;

    /**
     * Logo and label-list geometry measured on the 900x506 reference picture; setUpView multiplies
     * each value by scale to get screen pixels.
     */
    private static final float logoHeight = 27.2F;
    private static final float logoMarginLeft = 749.1F;
    private static final float logoMarginTop = 94.8F;
    private static final float logoWidth = 145.0F;
    private static final float logoTop = 7.5F;

    CircleCropTransform mCircleTrans;
    ScorecardLayout scorecardLayout;

    private FrameLayout.LayoutParams failureLayoutParams;

    String shareEvent;
    String backEvent;

    /**
     * Zero-based hole index used to choose which LiveScore is drawn and which scorecard card is
     * picked; set by onTrackView2 and onCardClick.
     */
    int scoreCardIndex;

    private LiveTrackContract.Presenter mPresenter;

    private LiveScoreTrackAdapter mTrackAdapter;

    /**
     * Set by onPagerSelected and cleared by onCardClick; while true, the next card click skips its
     * own event-log call.
     */
    boolean isClick;

    /**
     * Ratio of usable screen width to the reference picture width (bitmapW), computed once in
     * setUpView.
     */
    private float scale;

    /**
     * Reference picture size; newBitmapW and newBitmapH are these multiplied by scale and used as
     * the Glide override size and frame height.
     */
    private int bitmapH = 506;
    private int bitmapW = 900;
    private int newBitmapH;
    private int newBitmapW;

    private LivePlayerCareerView crv_first;
    private LivePlayerCareerView crv_two;
    private LivePlayerCareerView crv_three;
    private LivePlayerCareerView crv_four;

    private TextView tv_live_track_gir;
    private TextView tv_live_track_sr;
    private TextView tv_live_track_da;
    private TextView tv_live_1;
    private TextView tv_live_2;
    private TextView tv_live_3;

    private String round;
    private String matchId;
    private String playerId;
    /**
     * Statistics for the selected round; when setData gets no usable bean it keeps the value from
     * an earlier call, and it falls back to a placeholder only if that value is still null.
     */
    private LivePlayerCareerRoundBean mData = null;
    /**
     * Disk cache named "live"; entries are keyed by cacheName so each round, match and player
     * combination has its own entry.
     */
    private VooCache cache;
    private String cacheName;
    int width;


    /**
     * Must run after setContentView, because it looks up views and then immediately fires the
     * career request whose callback writes to them.
     */
    private void initPlayerCareerView() {
        tv_live_track_gir = findViewById(R.id.tv_live_track_gir);
        tv_live_track_sr = findViewById(R.id.tv_live_track_sr);
        tv_live_track_da = findViewById(R.id.tv_live_track_da);
        tv_live_1 = findViewById(R.id.tv_live_1);
        tv_live_2 = findViewById(R.id.tv_live_2);
        tv_live_3 = findViewById(R.id.tv_live_3);

        crv_first = findViewById(R.id.crv_first);
        crv_two = findViewById(R.id.crv_two);
        crv_three = findViewById(R.id.crv_three);
        crv_four = findViewById(R.id.crv_four);
        cache = VooCache.get(this,"live");
        Intent intent = getIntent();
        round = intent.getStringExtra("round");
        matchId = intent.getStringExtra("matchid");
        playerId = intent.getStringExtra("playerid");
        // Plain concatenation with no separators, e.g. round "0", matchid "12", playerid "7" gives
        // "ResultLivePlayerCareer0127".
        cacheName = ResultLivePlayerCareer.class.getSimpleName() + round + matchId + playerId;
        getPlayerCareer();
    }

    /**
     * setData accepts null, so a cache miss still leaves the charts filled, with the previous or
     * placeholder values.
     */
    private void getCacheData() {
        ResultLivePlayerCareer liveDetailInf = loadCache();
        setData(liveDetailInf);
    }

    /**
     * The request carries only playerId and matchId; the reply holds all four rounds and setData
     * picks one using the round extra.
     */
    private void getPlayerCareer(){
        ActionRegistry.getLivePlayerCareerAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                // A null result falls back to the cache without a toast.
                if(result == null) {
                    getCacheData();
                } else {
                    String json = (String) result;
                    // Only a success reply is parsed, cached and shown; the two known error
                    // markers show different toasts, and any other reply falls back to the cache
                    // silently.
                    if (json.contains("SUC.01")) {
                        try {
                            Gson gson = new Gson();
                            ResultLivePlayerCareer bean = gson.fromJson(json, ResultLivePlayerCareer.class);
                            setCache(bean);
                            setData(bean);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            setData(null);
                        }
                    } else if(json.contains("ERR.21")) {
                        getCacheData();
                        ToastUtils.showToastText(LiveTrackA.this,getResources().getString(R.string.common_not_data));
                    } else if(json.contains("ERR.22")){
                        getCacheData();
                        ToastUtils.showToastText(LiveTrackA.this,getResources().getString(R.string.common_no_match_data));
                    } else {
                        getCacheData();
                    }
                }
            }
        }, playerId,matchId);
    }


    /**
     * Stores the whole parsed result under the key built from round, match and player.
     */
    private void setCache(ResultLivePlayerCareer data) {
        cache.put(cacheName,data);
    }

    private ResultLivePlayerCareer loadCache(){
        return (ResultLivePlayerCareer)cache.getAsObject(cacheName);
    }

    /**
     * round is parsed as an int, and 0 to 3 select round1 to round4; for any other value, or a
     * null bean, mData is left unchanged.
     */
    private void setData(ResultLivePlayerCareer bean) {
        int index = Integer.parseInt(round);
        if(bean != null){
            switch (index){
                case 0:
                    mData = bean.round1;
                    break;
                case 1:
                    mData = bean.round2;
                    break;
                case 2:
                    mData = bean.round3;
                    break;
                case 3:
                    mData = bean.round4;
                    break;
            }
        }

        // The placeholder has zero numeric fields and "-1" for its three string arguments.
        if(mData == null){
            mData = new LivePlayerCareerRoundBean(0.0f, 0.0f, 0.0f,0.0f,0.0f, String.valueOf(-1), String.valueOf(-1),
                    String.valueOf(-1), 0.0f,0.0f,0.0f, 0.0f,0.0f, 0.0f,0.0f);
        }

        // Missing rates become "false", so the equals calls below cannot hit null and an
        // all-missing set takes the blank branch.
        if(mData.GIR==null) mData.GIR ="false";
        if(mData.SR==null) mData.SR ="false";
        if(mData.DA==null) mData.DA ="false";

        String gir, sr, da;
        // When all three rates are "false", each figure shows "-" with no percent suffix.
        if(mData.GIR.equals("false") && mData.SR.equals("false") && mData.DA.equals("false")){
            tv_live_1.setText("");
            tv_live_2.setText("");
            tv_live_3.setText("");
            gir = "-";
            sr = "-";
            da = "-";
        }else{
            // Each rate is handled the same way: "-1" shows "-" with no suffix, "0" or "false"
            // shows "0%", and any other value is a fraction times 100, e.g. "0.625" gives "62.5"
            // and "0.5" gives "50".
            if (mData.GIR.equals("-1")) {
                tv_live_1.setText("");
                gir = "-";
            } else {
                if(mData.GIR.equals("0")|| mData.GIR.equals("false")){
                    gir = "0";
                    tv_live_1.setText("%");
                }else{
                    gir = castNumber(Float.parseFloat(mData.GIR) * 100);
                    tv_live_1.setText("%");
                }
            }
            if (mData.SR.equals("-1")) {
                tv_live_2.setText("");
                sr = "-";
            } else {
                if(mData.SR.equals("0")|| mData.SR.equals("false")){
                    sr = "0";
                    tv_live_2.setText("%");
                }else{
                    sr = castNumber(Float.parseFloat(mData.SR) * 100);
                    tv_live_2.setText("%");
                }
            }
            if (mData.DA.equals("-1")) {
                tv_live_3.setText("");
                da = "-";
            } else {
                if(mData.DA.equals("0")|| mData.DA.equals("false")){
                    da = "0";
                    tv_live_3.setText("%");
                }else{
                    da = castNumber(Float.parseFloat(mData.DA) * 100);
                    tv_live_3.setText("%");
                }
            }
        }

        tv_live_track_gir.setText(gir);
        tv_live_track_sr.setText(sr);
        tv_live_track_da.setText(da);

        // Boxed values may be null, and null counts as 0 so the charts always receive numbers.
        float Eagle = mData.Eagle == null ? 0.0f : mData.Eagle;
        float Bird = mData.Bird == null ? 0.0f : mData.Bird;
        float Par = mData.Par == null ? 0.0f : mData.Par;
        float Bogey = mData.Bogey == null ? 0.0f : mData.Bogey;
        float DoubleBogey = mData.DoubleBogey == null ? 0.0f : mData.DoubleBogey;
        // Chart series order is Eagle, Bird, Par, Bogey, DoubleBogey; the number passed next to
        // each array in LivePlayerCareerData is its chart type, 1 to 4.
        float[] data1 = {Eagle, Bird, Par, Bogey, DoubleBogey};

        float par3 = mData.Par3 == null ? 0.0F : mData.Par3;
        float par4 = mData.Par4 == null ? 0.0F : mData.Par4;
        float par5 = mData.Par5 == null ? 0.0F : mData.Par5;
        float[] data2 = {par3, par4, par5};

        float MaxDistance = mData.MaxDistance == null ? 0.0F : mData.MaxDistance;
        float AvgDistance = mData.AvgDistance == null ? 0.0F : mData.AvgDistance;
        float[] data3 = {MaxDistance, AvgDistance};

        float AvgGIRPutting = mData.AvgGIRPutting == null ? 0.0F : mData.AvgGIRPutting;
        float AvgPutting = mData.AvgPutting == null ? 0.0F : mData.AvgPutting;
        float[] data4 = {AvgGIRPutting, AvgPutting};

        // Each chart gets its own maximum, e.g. {1, 5, 9, 3, 0} gives 9.
        float max1 = getMax(data1);
        float max2 = getMax(data2);
        float max3 = getMax(data3);
        float max4 = getMax(data4);

        LivePlayerCareerData data1Data = new LivePlayerCareerData(data1, 1, max1);
        LivePlayerCareerData data2Data = new LivePlayerCareerData(data2, 2, max2);
        LivePlayerCareerData data3Data = new LivePlayerCareerData(data3, 3, max3);
        LivePlayerCareerData data4Data = new LivePlayerCareerData(data4, 4, max4);

        crv_first.setData(data1Data);
        crv_two.setData(data2Data);
        crv_three.setData(data3Data);
        crv_four.setData(data4Data);
    }

    /**
     * Starts from 0, so a null, empty or all-negative array yields 0 and the result is never
     * negative.
     */
    private float getMax(float[] arr) {
        float max = 0.0F;
        if (arr != null && arr.length != 0) {
            for(int i = 0; i < arr.length; ++i) {
                if (max < arr[i]) {
                    max = arr[i];
                }
            }
        }
        return max;
    }

    /**
     * Order matters: views and scale must exist before the presenter's callbacks load images at
     * newBitmapW by newBitmapH, and initPlayerCareerView needs the bound chart views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_track_a);
        setUpView();
        mPresenter = new LiveTrackPresenter(this);
        mPresenter.initParams();
        mPresenter.doGetScore();
        initPlayerCareerView();
    }

    /**
     * backEvent stays null until onGetRound has run, so earlier back presses log a null event
     * code.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActionRegistry.getEventLogAction().getMessage(this, null, this.backEvent);
    }

    /**
     * Share taps are throttled by isQuickClick; the loading dialog opened here is dismissed by
     * onShareView, onFail or onError(0).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_tv:
                ActionRegistry.getEventLogAction().getMessage(this, null, this.backEvent);
                finish();
                break;
            case R.id.title_user_iv:
                if (!CommonUtils.isQuickClick()) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, this.shareEvent);
                    loadDialog();
                    mPresenter.doGetShare();
                }
                break;
            case R.id.live_track_track:
                if (!CommonUtils.isQuickClick())
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2003.8.3.12");
                break;
            default:
        }
    }

    /**
     * Clears Glide's in-memory image cache and releases the share helper when the screen goes
     * away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        ShareUtils.newInstance().destroy();
    }

    /**
     * Redraws the course picture for the tapped hole from the last list delivered to onTrackView,
     * so mScoreList must already be set.
     */
    @Override
    public void onCardClick(int index) {
        this.scoreCardIndex = index;
        loadTrack(mScoreList.get(index));
        if(!isClick) {
            ActionRegistry.getEventLogAction().getMessage(this, null,"2003.8.3.11");
        }
        isClick = false;
    }

    /**
     * Page 0 lights the left dot and any other page lights the right one; isClick makes the next
     * onCardClick skip logging.
     */
    @Override
    public void onPagerSelected(int position) {
        if(position == 0) {
            ltc_left.setBackgroundResource(R.drawable.ic_live_dot_blue);
            ltc_right.setBackgroundResource(R.drawable.ic_live_dot_dark);
        } else {
            ltc_left.setBackgroundResource(R.drawable.ic_live_dot_dark);
            ltc_right.setBackgroundResource(R.drawable.ic_live_dot_blue);
        }
        ActionRegistry.getEventLogAction().getMessage(this, null, "2003.8.3.10");
        isClick = true;
    }

    /**
     * Code 0 closes the share loading dialog and code 1 ends the refresh indicator; other codes do
     * nothing.
     */
    @Override
    public void onError(int errorCode) {
        switch (errorCode) {
            case 0:
                mDialog.dismiss();
                break;
            case 1:
                stopRefreshView();
                break;
        }
    }

    @Override
    public void onFail(int errorType) {
        mDialog.dismiss();
        ToastUtils.showToastResId(this, R.string.share_failure);
    }

    /**
     * Sets the event codes that the share and back actions later send to the event log.
     */
    @Override
    public void onGetRound(int round) {
        this.shareEvent = "2003.8.3.8";
        this.backEvent = "2003.8.3.9";

    }

    @Override
    public void onShareView(String shareImageUrl, String objUrl, String title, String description) {
        mDialog.dismiss();
        ShareUtils.newInstance().setShareInf(shareImageUrl, objUrl, title, description);
        ShareUtils.newInstance().show(this);
    }

    @Override
    public void onTitleView(String title) {
        setTitle(title);
    }

    /**
     * Expects left name, right name, left avatar URL and right avatar URL in that order; the right
     * avatar view, hidden in setUpView, becomes visible only when a right name is present.
     */
    @Override
    public void onUserView(String... stringArray) {
        lc_left_name.setText(stringArray[0]);
        Glide.with(this).load(stringArray[2]).placeholder(R.drawable.icon_default_head).transform(mCircleTrans).dontAnimate().into(lc_left_iv);
        if (!TextUtils.isEmpty(stringArray[1])) {
            lc_right_iv.setVisibility(View.VISIBLE);
            lc_right_name.setText(stringArray[1]);
            Glide.with(this).load(stringArray[3]).placeholder(R.drawable.icon_default_head).transform(mCircleTrans).dontAnimate().into(lc_right_iv);
        }
    }

    /**
     * Empty fields show "-". The total-by-par figure also shows "-" when completed holes is
     * missing, and a completed-holes value of "0" blanks all four figures, e.g. CompleteHoles "0"
     * with TodayScore "72" shows four dashes.
     */
    @Override
    public void onRoundView(ResultLiveScore resultLiveScore) {
        String topResultLiveScore = resultLiveScore.TodayScoreByPar;
        String secondResultLiveScore = resultLiveScore.TodayScore;
        String thirdResultLiveScore = resultLiveScore.CompleteHoles;
        String fourResultLiveScore = resultLiveScore.TotalScoreByPar;
        topResultLiveScore = TextUtils.isEmpty(topResultLiveScore) ? "-" : topResultLiveScore;
        secondResultLiveScore = TextUtils.isEmpty(secondResultLiveScore) ? "-" : secondResultLiveScore;
        thirdResultLiveScore = TextUtils.isEmpty(thirdResultLiveScore) ? "-" : thirdResultLiveScore;
        fourResultLiveScore = TextUtils.isEmpty(fourResultLiveScore) ? "-" : fourResultLiveScore;
        lt_score1.setText(topResultLiveScore);
        lt_score2.setText(secondResultLiveScore);
        lt_score3.setText(thirdResultLiveScore);

        if (thirdResultLiveScore.equals("-")){
            lt_score4.setText("-");
        } else {
            lt_score4.setText(fourResultLiveScore);
        }

        if (TextUtils.isEmpty(thirdResultLiveScore) || thirdResultLiveScore.equals("0")){
            lt_score1.setText("-");
            lt_score2.setText("-");
            lt_score3.setText("-");
            lt_score4.setText("-");
        }
    }


    /**
     * A null list swaps in the empty view and ends the refresh; otherwise the list is kept for
     * card taps, the hole at scoreCardIndex is drawn, and the scorecard is rebuilt, so
     * scoreCardIndex must be within the list.
     */
    @Override
    public void onTrackView(List<LiveScore> scoreList) {
        if (scoreList == null) {
            live_track_scrollview.setVisibility(View.GONE);
            live_track_empty.setVisibility(View.VISIBLE);
            stopRefreshView();
        } else {
            live_track_scrollview.setVisibility(View.VISIBLE);
            live_track_empty.setVisibility(View.GONE);
            this.mScoreList = scoreList;
            loadTrack(mScoreList.get(scoreCardIndex));
            setScoreCardData(mScoreList);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    private List<LiveScore> mScoreList;


    /**
     * Serial is one-based, so hole Serial 5 uses fairway list index 4. The shared label list is
     * emptied before loading. The picture is decoded at the scaled size so it lines up with the
     * overlay drawn using scale.
     */
    private void loadTrack(final LiveScore liveScore) {
        clearList();
        Glide.with(this).load(((LiveFairway) mPresenter.getFairwayList().get(liveScore.Serial-1)).PicUrl).asBitmap().override(newBitmapW, newBitmapH).listener(new RequestListener<String, Bitmap>() {

            // On a failed load the view keeps the scaled height, draws no score data over a
            // placeholder background, and the label list and logo are refreshed at once.
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                trackView.setLayoutParams(failureLayoutParams);
                trackView.setData(null,0.0F);

                trackView.setBackgroundResource(R.drawable.ic_live_track_none);
                trackView.invalidate();
                setListView();
                // Returning false lets Glide continue its normal handling of the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The same scale is passed so the track overlay matches the resized picture.
                trackView.setData(liveScore, scale);
                return false;
            }
        }).into(trackView);
    }

    /**
     * Static lists shared across the process: scoreList backs the label list adapter, and
     * scorecardList is rebuilt on each setScoreCardData call.
     */
    public static final class MyHolder{
        public static final List<LiveScoreLabel> scoreList = new ArrayList<>();
        public static final List<ScorecardBodyScores> scorecardList = new ArrayList<>();
    }

    private void clearList() {
        MyHolder.scoreList.clear();
    }

    /**
     * Builds the adapter on the first call and resets its list afterwards; it also loads the match
     * logo held by the presenter and ends the refresh indicator.
     */
    public void setListView(){
        if(mTrackAdapter == null){
            mTrackAdapter = new LiveScoreTrackAdapter(this, MyHolder.scoreList);
            live_track_listview.setAdapter(mTrackAdapter);
        }else {
            mTrackAdapter.resetList(MyHolder.scoreList);
        }
        Glide.with(this).load(((LiveTrackPresenter) mPresenter).matchLogo).centerCrop().into(live_track_iv);
        stopRefreshView();
    }

    /**
     * Formats to one decimal and drops a zero decimal, e.g. 50.0 gives "50", 62.5 gives "62.5" and
     * 33.333 gives "33.3". The locale's decimal separator is quoted because "." is a regex
     * metacharacter. Any exception yields "0".
     */
    private String castNumber(float gir) {
        String s = "0";
        try {
            DecimalFormat df = new DecimalFormat("##0.0");
            String girAfter = df.format(gir);
            String[] s1 = girAfter.split(Pattern.quote(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator())));
            if (Integer.parseInt(s1[1]) == 0) {
                s = s1[0];
            } else {
                s = girAfter;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * 0 until the scorecard has been set up once; after that, new data goes through
     * updateCardValue instead of setUpData.
     */
    int flag = 0;
    /**
     * Pairs each score with the fairway at the same index and treats a "-" score as 0. It needs at
     * least 18 scores, since it splits rows 0 to 8 and 9 to 17 into front and back cards; the
     * halves are subList views backed by the shared list.
     */
    private void setScoreCardData(List<LiveScore> scores) {
        MyHolder.scorecardList.clear();
        for (int i = 0, size = scores.size(); i < size; i++) {
            LiveScore score = scores.get(i);
            LiveFairway fairway = (LiveFairway) mPresenter.getFairwayList().get(i);
            int holeScore = score.Score.equals("-") ? 0 : Integer.parseInt(score.Score);
            ScorecardBodyScores item = new ScorecardBodyScores(fairway.FairwayName, fairway.Par, holeScore, score.HoleScore);
            MyHolder.scorecardList.add(item);
        }

        List<ScorecardBodyScores> scorecardList = MyHolder.scorecardList;
        ScorecardScores oneScorecardScores = new ScorecardScores(scorecardList.subList(0, 9));
        ScorecardScores twoScorecardScores = new ScorecardScores(scorecardList.subList(9, 18));
        if(flag == 0){
           scorecardLayout.setUpData(oneScorecardScores, twoScorecardScores);
            flag = 1;
        }else {
           scorecardLayout.updateCardValue(oneScorecardScores, twoScorecardScores);
        }

        scorecardLayout.showPickView(scoreCardIndex);
    }


    /**
     * Binds every view and derives all sizes from the screen width, so it must run before any
     * image or scorecard data arrives.
     */
    private void setUpView() {
        live_track_empty = (TextView) findViewById(R.id.live_track_no_data);

        lt_data_view = (LinearLayout) findViewById(R.id.lt_data_view);

        action(R.drawable.back_selector, this);

        live_track_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        live_track_scrollview.setOnRefreshListener(this);
        // Logs an event each time the pull gesture returns to RESET.
        live_track_scrollview.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.RESET) {
                    ActionRegistry.getEventLogAction().getMessage(LiveTrackA.this, null, "2003.8.3.13");
                }
            }
        });
        trackView = (LiveTrackView) findViewById(R.id.live_track_track);
        // Move events on the picture are logged, throttled by isQuickClick; returning false leaves
        // the touch unconsumed so the click listener still fires.
        trackView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!CommonUtils.isQuickClick())
                            ActionRegistry.getEventLogAction().getMessage(LiveTrackA.this, null, "2003.8.3.12");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        trackView.setOnClickListener(this);
        live_track_listview = (MyListView) findViewById(R.id.live_track_listview);
        live_track_iv = (ImageView) findViewById(R.id.live_track_iv);
        // Makes the label list background mostly transparent, using 80 on the 0 to 255 alpha
        // scale.
        live_track_listview.getBackground().setAlpha(80);

        lc_left_name = (TextView) findViewById(R.id.lc_left_name);
        lc_right_name = (TextView) findViewById(R.id.lc_right_name);
        lc_left_iv = (ImageView) findViewById(R.id.lc_left_iv);
        lc_right_iv = (ImageView) findViewById(R.id.lc_right_iv);
        // Hidden until onUserView supplies a second player name.
        lc_right_iv.setVisibility(View.GONE);

        lt_inf1 = findViewById(R.id.lt_inf1);
        lt_inf2 = findViewById(R.id.lt_inf2);
        lt_inf3 = findViewById(R.id.lt_inf3);
        lt_inf4 = findViewById(R.id.lt_inf4);

        lt_score1 = (TextView) lt_inf1.findViewById(R.id.lt_score);
        lt_score_label1 = (TextView) lt_inf1.findViewById(R.id.lt_score_label);

        lt_score2 = (TextView) lt_inf2.findViewById(R.id.lt_score);
        lt_score_label2 = (TextView) lt_inf2.findViewById(R.id.lt_score_label);

        lt_score3 = (TextView) lt_inf3.findViewById(R.id.lt_score);
        lt_score_label3 = (TextView) lt_inf3.findViewById(R.id.lt_score_label);

        lt_score4 = (TextView) lt_inf4.findViewById(R.id.lt_score);
        lt_score_label4 = (TextView) lt_inf4.findViewById(R.id.lt_score_label);

        // Example: a screen 1080 px wide where 2dp is 6 px gives width 1068, scale about 1.1867
        // and newBitmapH 600.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = dm.widthPixels - CommonUtils.dpToPx(this, 2.0F) * 2;
        scale = (float) width / (float) bitmapW;
        newBitmapH = (int) (scale * bitmapH);
        newBitmapW = (int) (scale * bitmapW);

        // Used when the picture fails to load, so the view keeps the same height as a loaded
        // picture.
        failureLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newBitmapH);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newBitmapH);
        lt_frame = (FrameLayout) findViewById(R.id.lt_frame);
        lt_frame.setLayoutParams(ll);

        // Places the label list on the picture in reference units times scale; with scale about
        // 1.1867 it is about 172 px wide, 888 px from the left and 112 px from the top.
        FrameLayout.LayoutParams list = new FrameLayout.LayoutParams((int) (logoWidth * scale), (int) FrameLayout.LayoutParams.WRAP_CONTENT);

        list.leftMargin = (int) (logoMarginLeft * scale);
        list.topMargin = (int) (logoMarginTop * scale);
        // The logo is 0.5dp narrower than the list and 27.2 reference units tall, about 32 px at
        // scale 1.1867.
        FrameLayout.LayoutParams logo = new FrameLayout.LayoutParams((int) (logoWidth * scale) - CommonUtils.dpToPx(this, 0.5f), (int) (logoHeight * scale));
        int logoRightMargin = (int) (logoMarginLeft * scale);
        // On widths of 1400 px or more, the logo and the list are both narrowed and shifted left
        // by 2dp.
        if(width>=1400){
            int margin = CommonUtils.dpToPx(this, 2.0F);
            logo.width-=margin;
            logoRightMargin -= margin;
            list.width-=margin;
            list.leftMargin-=margin;
        }
        logo.leftMargin = logoRightMargin;
        // One dp in pixels is added to the reference offset before scaling; at 3 px per dp and
        // scale 1.1867 this is (7.5 + 3) * 1.1867, about 12 px.
        logo.topMargin = (int) ((logoTop + CommonUtils.dpToPx(this, 1.0F)) * scale);
        live_track_iv.setLayoutParams(logo);
        live_track_listview.setLayoutParams(list);
        mCircleTrans = new CircleCropTransform(this);

        scorecardLayout = (ScorecardLayout) findViewById(R.id.scorecard_layout);
        ltc_left = (ImageView) findViewById(R.id.ltc_left);
        ltc_right = (ImageView) findViewById(R.id.ltc_right);

        // The scorecard spans the full screen width and is 116dp tall.
        scorecardLayout.updateWidthAndHeight(dm.widthPixels, CommonUtils.dpToPx(this, 116.0F));
        scorecardLayout.setUpListener(this);

        // Fixed captions for the four summary tiles, in the same order as the values onRoundView
        // writes.
        lt_score_label1.setText("\u672c\u8f6e");
        lt_score_label2.setText("\u603b\u6746");
        lt_score_label3.setText("\u5b8c\u6210");
        lt_score_label4.setText("\u6210\u7ee9");

    }

    /**
     * The refresh indicator is ended later by stopRefreshView, which is reached through
     * onTrackView with null, setListView, onTableView or onError(1).
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        mPresenter.doGetScore();
        getPlayerCareer();
    }

    /**
     * Completion is posted 500 ms later on the scroll view's queue, so calling this several times
     * in one refresh is harmless.
     */
    private void stopRefreshView() {
        live_track_scrollview.postDelayed(new Runnable() {
            @Override
            public void run() {
                live_track_scrollview.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * Ends the pull-to-refresh indicator once table data arrives.
     */
    @Override
    public void onTableView(List<TableCell> topList, List<TableCell> leftList, List<TableCell> rightList) {
        stopRefreshView();
    }

    /**
     * Picks which hole to show without touching views: an empty list or all 18 holes give index 0;
     * otherwise the last entry's Serial minus 1, e.g. 7 entries ending at Serial 7 give index 6.
     */
    @Override
    public void onTrackView2(List<LiveScore> scoreList) {
        if (scoreList != null) {
            int size = scoreList.size();
            if (size <= 0 || size == 18) {
                scoreCardIndex = 0;
            }else {
                int index = size - 1;
                scoreCardIndex = scoreList.get(index).Serial - 1;
            }
        }
    }

    @Override
    public void onBannerView(String url) {
    }
}
