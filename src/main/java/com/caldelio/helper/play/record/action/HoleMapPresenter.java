/*
 * Drives the hole-map screen of a round. It reads the match passed in the launching Intent, or
 * uses the single-player round held by HoleSingleRecordPresenter when none is passed. It fits each
 * player's scorecard to the course's hole list and sends scoring, card viewing and match-ending
 * actions to other screens or to server requests. For the current hole it loads the fairway image
 * through Universal Image Loader, scales it so the hole's marked rectangle fits the screen,
 * converts the green outline to screen coordinates and passes both to the view with the tee, cup
 * and anchor coordinates. GPS callbacks and EventBus branch-change events feed the same shared
 * state: mMatch, the inherited branch and hole lists, and mScale with its offsets. start() and
 * doImageLoader() must run before a hole is loaded, because they set the screen size, Gson
 * instance, image options and listeners that later steps read.
 */
package com.caldelio.helper.play.record.action;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenBezier;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.mine.mymatch.ScoreCardActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.playball.ResourceIconBitmap;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.UpdateBranchEvent;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.CourseErrorActivity;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.card.WatchCardA;
import com.caldelio.helper.play.record.abs.HoleContract;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.common.utils.CommonUtils;

import app.api.ChangeMatchStatusRequest;
import app.api.MatchInfoRequest;
import org.greenrobot.eventbus.EventBus;
import app.callback2.LoadingOverListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.util.ActionRegistry;
import app.util.AppLogger;
import app.util.ArcTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HoleMapPresenter extends HolePresenterImpl<HoleContract.View<Object>> implements HoleContract.Presenter {
    private static final boolean DEBUG = false;
    /**
     * Opened in start() from the private "modifyFileName" preferences; getAllScore commits the
     * unfinished-matches flag through it.
     */
    private SharedPreferences sp;
    private ImageLoader mImageLoader;
    /**
     * Raw-typed copy of the view passed to the constructor, used by the image listeners and the
     * GPS callback.
     */
    private HoleContract.View view;
    private MyLocationCallback mCallback;
    /**
     * Deep copy of the Intent's match, or null for a single-player round; most methods in this
     * class branch on whether it is null.
     */
    private ResultGroupMatch mMatch;
    /**
     * Scores shown in the quick-score adapters: the first player's ScorecardList for a group
     * match, otherwise the hole list from HoleSingleRecordPresenter.
     */
    private List<?> mScoreList;
    private boolean isLocal;
    /**
     * 比赛ID
     */
    private String mMatchId;
    private String courseName;
    /**
     * Corners A and B of the hole's marked rectangle in fairway-image pixels, copied from the hole
     * in doLoadCurrentHoleTrack and read by handFairwayControl.
     */
    private int redRectAx, redRectAy, redRectBx, redRectBy;
    /**
     * Image-to-screen transform set by handFairwayControl: a screen coordinate is the image pixel
     * times mScale minus the matching offset.
     */
    protected float mScale, mOffsetx, mOffsety;
    /**
     * The hole's two anchor coordinates, passed with the rectangle to the view and to
     * ArcTransform.
     */
    private double anchorAEast, anchorANorth, anchorBEast, anchorBNorth;
    /**
     * Green outline parsed from the hole's JSON; null when the hole has none or the JSON fails to
     * parse.
     */
    private GreenBezier greenBezier;
    /**
     * Screen size in pixels, recorded in start().
     */
    public int mWidth, mHeight;
    /**
     * Size of the GPS marker icon, measured in doImageLoader.
     */
    protected int gpsHeight;
    protected int gpsWidth;
    /**
     * Longitude and latitude of the hole's first cup position, from getGreenEN.
     */
    private double greenEast;
    private double greenNorth;
    /**
     * Tee longitude (east) and latitude (north), from getTeeEN.
     */
    private double mTeeE, mTeeN;
    protected ResultGroupScore mHoleScore;
    protected Gson gson;
    protected List<TeeInfo> teeInfoList;
    /**
     * Index extra from the launching Intent, -1 when absent; it is passed on to RecordCardA.
     */
    private int mIndex;
    /**
     * Full URL of the current hole's fairway image, kept so doReload can request it again.
     */
    private String url;
    private DisplayImageOptions options;
    /**
     * Filled from BranchCacheHelper by course id in getIntentData; shouldUploadGps reads its first
     * two entries.
     */
    private int[] pressureConfig;// 压力配置
    /**
     * 记录中球员 id 列表
     */
    private Set<String> recordingPlayerIds = null;

    /**
     * Listener for fairway images: on success it scales the bitmap and starts the one-time
     * prefetch of every fairway image.
     */
    private ImageLoadingListener imageLoadLis;

    /**
     * Listener for green close-up images requested by loadGreen; the loaded bitmap goes to the
     * view unchanged.
     */
    private ImageLoadingListener greenLoadLis;
    /**
     * Set once an UpdateBranchEvent carrying a group match arrives; setMatch then keeps local
     * branch ids that differ from the incoming ones.
     */
    private boolean mLocalBranchSwitched = false;

    /**
     * Green outline polylines in screen coordinates, rebuilt by setGreenPoint on each fairway
     * load.
     */
    protected ArrayList<ConnectPoint> mGreen1PointList = new ArrayList<>();

    /**
     * Green centre in screen coordinates, or the raw user-set longitude and latitude when the hole
     * has them (see isNeedLoadUserUpdateGreen).
     */
    private PointF centerP = new PointF();

    /**
     * 防止 prefetchAllFairwayImages 重复执行
     */
    private boolean hasPrefetchedFairwayImages = false;

    /**
     * Takes the context, Activity and launching Intent from the view; the view's context must be
     * an Activity, or the cast throws ClassCastException.
     */
    public HoleMapPresenter(HoleContract.View v) {
        super(v);
        view = v;
        mContext = v.getContext();
        activity = (Activity) mContext;
        intent = activity.getIntent();
        // This registration is paired with the unregister in doDettach; an instance that is never
        // detached keeps receiving UpdateBranchEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Must run before load and hole drawing: it creates the Gson used by doLoadCurrentHoleTrack
     * and records the screen size that handFairwayControl fits the image into.
     */
    @Override
    public void start() {
        sp = mContext.getSharedPreferences("modifyFileName", Activity.MODE_PRIVATE);
        gson = new Gson();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm); //获取屏幕宽高
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels - 0;
    }

    @Override
    public void load() {
        getIntentData();// 获取数据
    }

    //获取父界面传递过来的的数据
    public void getIntentData() {
        //获取现有的比赛信息
        ResultGroupMatch match = (ResultGroupMatch) intent.getSerializableExtra("match");
        // The match is written to JSON and parsed back, so changes to mMatch do not touch the
        // object held in the Intent; doIntent relies on that when it recovers Players from the
        // Intent.
        if (match == null)
            mMatch = null;
        else
            mMatch = new Gson().fromJson(new Gson().toJson(match), ResultGroupMatch.class);
        mIndex = intent.getIntExtra("index", -1);
        String outId, inId;
        // Without a group match, the branch ids and match id come from the single-player round in
        // HoleSingleRecordPresenter.
        if (mMatch == null) {
            RoundMatch roundMatch = generateMatch().Match;
            outId = roundMatch.OutId;
            inId = roundMatch.InId;
            mMatchId = roundMatch.Id;
        } else {
            outId = mMatch.OutBranchId;
            inId = mMatch.InBranchId;
            mMatchId = mMatch.MatchId;
        }
        // The branch ids go to the inherited start(out, in). The pressure config is read
        // afterwards by course id, which getCourseId takes from the match or from the single
        // round.
        start(outId, inId);
        pressureConfig = BranchCacheHelper.newInstance().getPressureConfig(getCourseId());// 获取压力配置
    }

    @Override
    public void initParams() {
    }

    public int[] getPressureConfig() {
        return pressureConfig;
    }

    /**
     * Returns the round held by the shared HoleSingleRecordPresenter instance; its Match field
     * supplies the ids for solo play.
     */
    public MatchScore generateMatch() {
        return HoleSingleRecordPresenter.newInstance().getMatch();
    }

    @Override
    public void loadMatch() {
        // Only a server-side group match (isLocal false) is normalised here. Local and solo rounds
        // take their hole scores from HoleSingleRecordPresenter, which also sets up its upload
        // queue.
        if (mMatch != null && !mMatch.isLocal) {
            convertMatch();
            // After convertMatch, the local player sits at index 0 when there is more than one
            // player, so this is normally the user's own scorecard.
            mScoreList = this.mMatch.Players.get(0).ScorecardList;
            // A player who did not create the match is reported to the view with code -1; the
            // score list is still set.
            if (!mPlayer.Id.equals(this.mMatch.MakePlayerId))
                view.onError(-1);
        } else {
            mScoreList = HoleSingleRecordPresenter.newInstance().setHoleList(holeList).getHoleList();
            HoleSingleRecordPresenter.newInstance().initUploadManager();// 统一初始化上传队列
        }
    }

    @Override
    public String[] onBranchId() {
        return new String[0];
    }

    /**
     * 按洞列表补全并排序各球员的成绩，并将本人放到第一位。
     */
    private void convertMatch() {
        // Each player's list must end with exactly holeSize entries in Serial order, because
        // showQuick and the card screens index it by hole.
        ScoreComparator comparator = new ScoreComparator();
        ResultGroupMatch match = mMatch;
        List<ResultGroupPlayer> players = match.Players;
        ResultGroupPlayer localPlayer = null;

        for (ResultGroupPlayer player : players) {
            if (player.Id.equals(mPlayer.Id))
                localPlayer = player;
            if (player.ScorecardList == null)
                player.ScorecardList = new ArrayList<>(holeSize);
            List<ResultGroupScore> scores = player.ScorecardList;
            int listSize = scores.size();
            StringBuilder dbg = new StringBuilder();
            dbg.append("convertMatch: size=").append(listSize)
                    .append(", holeSize=").append(holeSize);
            dbg.append(", first.Serial=").append(listSize > 0 ? scores.get(0).Serial : "empty")
                    .append(", first.Score=").append(listSize > 0 ? scores.get(0).Score : "empty");
            AppLogger.log("HoleMapPresenter", dbg.toString());
            // Example of the rebuild: with holeSize 18 and a list holding Serial 3 and Serial 10,
            // 18 placeholders with Score 0 are built, then slots 2 and 9 are replaced by the two
            // stored scores.
            if (listSize != holeSize) {
                AppLogger.log("HoleMapPresenter", "convertMatch: ENTERING IF branch (size=" + listSize + " != holeSize=" + holeSize + ")");
                List<ResultGroupScore> newList = new ArrayList<>(holeSize);
                for (int i = 0; i < holeSize; i++) {
                    ResultGroupScore groupScore = new ResultGroupScore();
                    Hole hole = holeList.get(i);
                    groupScore.Par = Integer.parseInt((hole.HolePar));
                    groupScore.holeName = hole.HoleName;
                    groupScore.Serial = i + 1;
                    groupScore.Penalty = 0;
                    groupScore.Putting = 0;
                    groupScore.Score = 0;
                    groupScore.DA = 0;
                    groupScore.FairwayId = hole.HoleId;
                    // Placeholders for the first nine holes belong to the out branch and the rest
                    // to the in branch.
                    if (i < 9) {
                        groupScore.BranchId = outBranchId;
                    } else {
                        groupScore.BranchId = inBranchId;
                    }
                    groupScore.isAlter = false;
                    groupScore.PlayerId = player.Id;
                    newList.add(groupScore);
                }
                // Each stored score replaces the placeholder at Serial - 1. A Serial above
                // holeSize is dropped, and when two scores share a Serial the later one wins.
                for (int i = 0; i < listSize; i++) {
                    ResultGroupScore oldScore = scores.get(i);
                    int index = oldScore.Serial - 1;
                    if (index < newList.size()) {
                        newList.remove(index);
                        newList.add(index, oldScore);
                    }
                }
                player.ScorecardList = newList;
                Collections.sort(player.ScorecardList, comparator);
            } else {
                StringBuilder sbSerials = new StringBuilder("before sort Serials=[");
                for (int si = 0; si < scores.size(); si++) {
                    if (si > 0) sbSerials.append(",");
                    sbSerials.append(scores.get(si).Serial).append("(").append(scores.get(si).Score).append(")");
                }
                sbSerials.append("]");
                AppLogger.log("HoleMapPresenter", "convertMatch: ELSE " + sbSerials.toString());
                Collections.sort(player.ScorecardList, comparator);
                for (int i = 0; i < holeSize; i++) {
                    Hole hole = holeList.get(i);
                    ResultGroupScore oldScore = scores.get(i);
                    oldScore.holeName = hole.HoleName;
                    int holePar = Integer.parseInt((hole.HolePar));
                    if (oldScore.Par != holePar) {
                        oldScore.Par = holePar;
                    }
                    if (i < 9) {
                        oldScore.BranchId = outBranchId;
                    } else {
                        oldScore.BranchId = inBranchId;
                    }
                }
            }
        }
        // With more than one player the local player is moved to index 0; a single-player list is
        // left as it is. Example: players [B, me, C] become [me, B, C].
        if (players.size() > 1 && localPlayer != null) {
            for (int index = 0; index < players.size(); index++) {
                ResultGroupPlayer player = players.get(index);
                if (TextUtils.equals(mPlayer.Id, player.Id)) {
                    players.remove(index);
                    break;
                }
            }
            // 将本人放到第一位
            players.add(0, localPlayer);
        }
    }

    @Override
    public void doImageLoader() {
        // Fairway and green images are cached in memory and on disk, decoded as RGB_565 and
        // down-sampled by a whole-number factor.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).
                cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        mImageLoader = ImageLoader.getInstance();
        imageLoadLis = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                HoleMapPresenter.this.view.onLoadingView(0);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                HoleMapPresenter.this.view.onBitmapFail();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The order matters: the view is told first, then the bitmap is scaled and drawn,
                // and only after a successful fairway load does the prefetch of all fairway images
                // start.
                HoleMapPresenter.this.view.onBitmapSuccess();
                handFairwayControl(loadedImage);
                prefetchAllFairwayImages();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                HoleMapPresenter.this.view.onLoadingCancel();
            }
        };
        greenLoadLis = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                HoleMapPresenter.this.view.onLoadingView(0);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                HoleMapPresenter.this.view.onBitmapFail();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                HoleMapPresenter.this.view.onLoadView(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                HoleMapPresenter.this.view.onLoadingCancel();
            }
        };
        // gps
        Bitmap gpsBitmap = ResourceIconBitmap.create(mContext, 4).bitmap;
        // Only the icon's size is kept, in gpsHeight and gpsWidth.
        gpsHeight = gpsBitmap.getHeight();
        gpsWidth = gpsBitmap.getWidth();
    }

    @Override
    public void doIntent() {
        CommonUtils.logDebug("doIntent: mMatch=" + (mMatch != null) + ", Players=" + (mMatch != null && mMatch.Players != null ? mMatch.Players.size() : "null") + ", MatchId=" + (mMatch != null ? mMatch.MatchId : "null"));

        // If mMatch has no players, those of the Intent's match are reused when it has some.
        if (mMatch != null && (mMatch.Players == null || mMatch.Players.isEmpty())) {
            ResultGroupMatch fromIntent = (ResultGroupMatch) intent.getSerializableExtra("match");
            if (fromIntent != null && fromIntent.Players != null && !fromIntent.Players.isEmpty()) {
                CommonUtils.logDebug("doIntent: mMatch.Players为空，从Intent恢复Players(" + fromIntent.Players.size() + "人)");
                mMatch.Players = fromIntent.Players;
            }
        }

        // With still no players, or below with no player holding any scores, the record screen is
        // not opened and a toast asks the user to retry.
        if (mMatch != null && (mMatch.Players == null || mMatch.Players.isEmpty())) {
            CommonUtils.logDebug("doIntent: Players仍为空，阻止跳转RecordCardA");
            ToastUtils.showToastText(mContext, "球员数据未加载，请稍后重试");
            return;
        }

        // The first player with a non-empty scorecard sets recordIndex only when the current value
        // is out of range or points to a player with no scores. Example: recordIndex 2 with three
        // players whose lists are [empty, 18 scores, empty] becomes 1.
        if (mMatch != null && mMatch.Players != null) {
            boolean hasAnyRecord = false;
            for (int i = 0; i < mMatch.Players.size(); i++) {
                if (mMatch.Players.get(i).ScorecardList != null && !mMatch.Players.get(i).ScorecardList.isEmpty()) {
                    hasAnyRecord = true;
                    if (mMatch.recordIndex < 0 || mMatch.recordIndex >= mMatch.Players.size()
                            || mMatch.Players.get(mMatch.recordIndex).ScorecardList == null
                            || mMatch.Players.get(mMatch.recordIndex).ScorecardList.isEmpty()) {
                        mMatch.recordIndex = i;
                    }
                    break;
                }
            }
            if (!hasAnyRecord) {
                CommonUtils.logDebug("doIntent: 所有球员ScorecardList为空，阻止跳转");
                ToastUtils.showToastText(mContext, "成绩数据未加载，请稍后重试");
                return;
            }
        }

        // A solo round (mMatch null) skips both checks and opens the record screen with a null
        // match extra.
        Intent i = new Intent(mContext, RecordCardA.class);// 记分
        i.putExtra("match", mMatch);
        i.putExtra("branch", (Serializable) newBranchList);
        i.putExtra("hole", holeList);
        i.putExtra("index", mIndex);
        // Edit mode of the launching Intent is forwarded as the "edit" flag; the result comes back
        // under request code 101.
        if (activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra("isEditMode", false)) {
            i.putExtra("edit", true);
        }
        AppLogger.log("HoleMapPresenter", "doIntent: mMatch=" + (mMatch != null) + ", branchSize=" + (newBranchList != null ? newBranchList.size() : "null") + ", holeSize=" + (holeList != null ? holeList.size() : "null") + ", mIndex=" + mIndex);
        activity.startActivityForResult(i, 101);
    }

    @Override
    public void doQuickClick(int index) {
        quick(index);
    }

    @Override
    public void doBack() {

    }

    @Override
    public void doDettach() {
        // Tears down what bindGPS and the constructor set up: the GPS listener, the shared
        // HoleSingleRecordPresenter and the EventBus registration. The memory image cache is also
        // emptied.
        ImageLoader.getInstance().clearMemoryCache();
        mCallback = null;
        GpsManager.getInstance().dettach();
        HoleSingleRecordPresenter.newInstance().destory();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void bindGPS() {
        // The status check only makes the view show GPS settings or the on state; the manager is
        // attached and listened to either way.
        getGPSstatus();
        GpsManager.getInstance().attach();
        // Kept in mCallback so doDettach can drop it.
        mCallback = new MyLocationCallback();
        GpsManager.getInstance().listener(mCallback);
    }

    public boolean getGPSstatus() {
        boolean status = GpsManager.getInstance().isOpen();
        if (!status)
            view.onGpsSetting();
        else
            view.onGpsOn();
        return status;
    }

    @Override
    public void loadQuickHole() {
    }

    public void showQuick() {
        // Needs at least nine entries in mScoreList, and at least eighteen when a back-nine
        // adapter exists. The current hole is highlighted in whichever nine it falls in; index 12
        // highlights the fourth back-nine name.
        frontAdapter.setScores(mScoreList.subList(0, 9));
        frontAdapter.notifyDataSetChanged();
        if (behindAdapter != null) {
            behindAdapter.setScores(mScoreList.subList(9, 18));
            behindAdapter.notifyDataSetChanged();
        }
        if (mCurrentHoleIndex < 9) {
            holeNameFront.get(mCurrentHoleIndex).highlighted = true;
        } else {
            holeNameBehind.get(mCurrentHoleIndex - 9).highlighted = true;
        }
    }

    @Override
    public void doLastHole() {
    }

    @Override
    public void doNextHole() {
    }

    @Override
    public void current(int index) {
        // Moves the inherited hole pointer first, then loads that hole's fairway image and
        // geometry.
        super.current(index);
        doLoadCurrentHoleTrack(index);
    }

    @Override
    public void next() {
        super.next();
    }

    @Override
    public void pre() {
        super.pre();
    }

    public void getCurrentHole(int index) {
    }

    /**
     * 加载当前洞的数据与球道图,加载完之后回调
     */
    @Override
    public void doLoadCurrentHoleTrack(int index) {
        if (mHole == null) {
            return;
        }
        // All hole geometry is copied into fields before the image request, because the load
        // finishes asynchronously and handFairwayControl reads these fields when it does.
        Double aEast = mHole.Ae;
        Double aNorth = mHole.An;
        Double bEast = mHole.Be;
        Double bNorth = mHole.Bn;
        String holeJpg = mHole.HoleJpg;
        redRectAx = mHole.Ax;
        redRectAy = mHole.Ay;
        redRectBx = mHole.Bx;
        redRectBy = mHole.By;
        anchorAEast = aEast;
        anchorANorth = aNorth;
        anchorBEast = bEast;
        anchorBNorth = bNorth;
        getTeeEN(mHole); //得到发球台的经纬度
        getGreenEN(mHole);//得到果岭的经纬度

        // The image URL is the course's base URL from AppConfig followed by the hole's HoleJpg.
        url = AppConfig.getOssUrl(onCourseId()) + holeJpg;// 拼接图片地址
        String greenJson = mHole.Green;
        greenBezier = null;
        // Every backslash is removed before parsing; any parse error leaves greenBezier null, so
        // no green outline is built.
        if (greenJson != null) {
            try {
                greenBezier = gson.fromJson(greenJson.replace("\\", ""), GreenBezier.class);
            } catch (Exception e) {
                greenBezier = null;
            }
        } else {
            greenBezier = null;
        }
        // If doImageLoader has not run there is no loader, and nothing is requested.
        if (mImageLoader != null)
            mImageLoader.loadImage(url, options, imageLoadLis);
    }

    @Override
    public void setCurrentHole(int index) {
    }

    @Override
    public void doReload() {
        // Requests the last URL again with the same listener; it needs doImageLoader and an
        // earlier hole load.
        mImageLoader.loadImage(url, options, imageLoadLis);
    }

    /**
     * 更新 退 状态至服务器
     */
    public void cancel() {
        // Reports status 1. The response only triggers a follow-up for status 3, so nothing
        // further happens here.
        updateMatchInf(1);
    }

    /**
     * 更新 完 状态至服务器
     */
    @Override
    public void over() {
        // A group match is closed on the server with status 3, while a solo round ends through
        // HoleSingleRecordPresenter; each path logs its own event code.
        if (mMatch != null) {
            updateMatchInf(3);
            ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.8");
        } else {
            /* 有上传队列时走队列版上传，否则走旧版直接上传 */
            HoleSingleRecordPresenter presenter = HoleSingleRecordPresenter.newInstance();
            if (presenter.getUploadManager() != null) {
                presenter.endMatchWithQueue();
            } else {
                presenter.setOver().closeMatch();
            }
            ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.4");
        }
    }

    /**
     * 更新比赛状态
     *
     * @param status 状态：1退，3完
     */
    public void updateMatchInf(final int status) {
        if (mMatch != null) {
            // Only a completed match (status 3) with a non-null response goes on to fetch the
            // scores and open the share screen. Without a group match no request is sent and only
            // an event is logged.
            ChangeMatchStatusRequest.getInstance().getMessage(null, new LoadingOverListener() {
                @Override
                public void loadingOver(Object o) {
                    if (o != null) {
                        if (status == 3)
                            getAllScore(true);
                        else
                            return;
                    }
                }
            }, mMatchId, mPlayer.Id, Integer.toString(status));
            ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.7");
        } else {
            ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.3");
        }
    }

    /**
     * 更新分场信息
     *
     * @param out 出场id
     * @param in  入场id
     */
    public void refreshBranchData(String out, String in) {
        CommonUtils.logDebug("refreshBranchData: out=" + out + ", in=" + in);
        // Reloads the branches through the inherited start(out, in) without changing mMatch.
        start(out, in);
    }

    private void getGreenEN(Hole hole) {
        // Only the first cup position is used; the hole must have at least one, or get(0) throws.
        CupPos cupPos = hole.Pos.get(0);
        greenEast = Double.valueOf(cupPos.longitude);
        greenNorth = Double.valueOf(cupPos.latitude);
    }

    //获取发球台经纬度
    private void getTeeEN(Hole hole) {
        Double tEast = null;
        Double tNorth = null;
        teeInfoList = hole.Tee;//发球台
        // Picks the first tee whose type is "3" and falls back to the first tee in the list. The
        // latitude is read into tEast and the longitude into tNorth, and the final assignments
        // swap them, so mTeeE ends as the longitude and mTeeN as the latitude.
        for (int i = 0; i < teeInfoList.size(); i++) {
            TeeInfo teeInfo = teeInfoList.get(i);
            if (teeInfo.type.equals("3")) {// 默认 tee type == 3
                tEast = Double.valueOf(teeInfo.latitude);
                tNorth = Double.valueOf(teeInfo.longitude);
                break;
            }
        }

        if (tEast == null || tNorth == null) {
            tEast = Double.valueOf(teeInfoList.get(0).latitude);
            tNorth = Double.valueOf(teeInfoList.get(0).longitude);
        }
        mTeeE = tNorth;
        mTeeN = tEast;
    }

    public int getHoleIndex() {
        return mCurrentHoleIndex;
    }

    /**
     * Forwards the GPS status and each location fix from GpsManager to the view unchanged.
     */
    public final class MyLocationCallback implements GpsManager.LocationCallback {
        private MyLocationCallback() {
        }

        @Override
        public void onStatus(boolean isOk) {
            view.onGpsStatusView(isOk);
        }

        @Override
        public void onLocation(Location mLocation) {
            view.onLocaionView(mLocation);
        }
    }

    public void loadGreen(int position) {
        // Loads the close-up picture of cup position `position` through greenLoadLis, which passes
        // the bitmap straight to the view.
        mImageLoader.loadImage(AppConfig.getOssUrl(onCourseId()) + mHole.Pos.get(position).view, options, greenLoadLis);
    }

    public HoleSingleRecordPresenter getHolePresenter() {
        return HoleSingleRecordPresenter.newInstance();
    }

    public String getOutName() {
        return outBranchName;
    }

    public String getInName() {
        return inBranchName;
    }

    public ArrayList<Hole> getHoleList() {
        return holeList;
    }

    public List<Branch> getBranchList() {
        return newBranchList;
    }

    public String getOutId() {
        return outBranchId;
    }

    public String getInId() {
        return inBranchId;
    }

    public boolean shouldUploadGps() {
        // True only when the first config value is 1 and the second is non-zero; pressureConfig
        // must have been loaded in getIntentData and hold at least two entries.
        return pressureConfig[0] == 1 && pressureConfig[1] != 0;
    }

    @Nullable
    public ResultGroupMatch getMatch() {
        return mMatch;
    }

    public String getCourseId() {
        // A group match carries its own course id; otherwise the id comes from the single round,
        // as in onCourseId.
        if (mMatch != null) {
            return mMatch.CourseId;
        }
        return HoleSingleRecordPresenter.newInstance().getRoundMatch().CourseId;
    }

    @Override
    public String onCourseId() {
        if (mMatch != null) {
            return mMatch.CourseId;
        }
        return HoleSingleRecordPresenter.newInstance().getRoundMatch().CourseId;
    }

    /**
     * 结束比赛
     */
    public void endMatch() {
        // Solo players and the creator of a group match get the finish prompt; any other group
        // member is shown the hole score view instead.
        if (mMatch == null || mPlayer.Id.equals(mMatch.MakePlayerId)) {
            if (mMatch == null)
                ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.2");
            else
                ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.6");
            view.onFinishAlert(null);
        } else
            view.onHoleScore(0);
    }

    /**
     * 跳转到球场报错页面
     */
    public void feedback() {
        Intent intent = new Intent(activity, CourseErrorActivity.class);
        intent.putExtra("fb_courseId", onCourseId());
        activity.startActivity(intent);
    }

    /**
     * 查看记分卡
     */
    public void card() {
        if (mMatch != null) {
            getAllScore(false);
        } else {
            HoleSingleRecordPresenter.newInstance().viewScoreCard();
        }
    }

    /*
     * 得到比赛成绩
     */
    private void getAllScore(final boolean flag) {
        // Fetches the current match from the server, and opens the next screen only when the
        // response is non-null.
        MatchInfoRequest
                .getInstance()
                .fetchMatchInfo(new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object obj) {
                        if (obj != null) {
                            ResultGroupMatch currentMatch = (ResultGroupMatch) obj;
                            Intent intent = new Intent();
                            intent.putExtra("match", currentMatch);
                            intent.putExtra("branch", (Serializable) newBranchList);
                            intent.putExtra("hole", holeList);
                            // On completion the share screen opens, the unfinished-matches flag is
                            // committed to preferences and this Activity finishes; otherwise the
                            // read-only card screen opens.
                            if (flag) {//比赛完成
                                intent.setClass(activity, ShareAndFeedBackActivity.class);
                                intent.putExtra("share_score_type", 3);
                                activity.startActivity(intent);
                                sp.edit().putBoolean("unfinished_matches_changed", true).commit();
                                activity.finish();
                            } else {
                                intent.setClass(activity, WatchCardA.class);
                                intent.putExtra("card", true);
                                activity.startActivity(intent);
                            }
                        }
                    }
                }, mPlayer.Id, mMatchId, "");
    }

    public void updateGreen(double longitude, double latitude) {
        try {
            // Maps the flat hole index to a branch and a hole within it: index 11 gives branch 1,
            // hole 2. The user-set green is stored on the current hole and on the matching hole in
            // newBranchList, which is then written to the local branch cache; any exception is
            // only printed.
            int branchIndex = mCurrentHoleIndex > 8 ? 1 : 0;
            int holeIndex = mCurrentHoleIndex > 8 ? mCurrentHoleIndex - 9 : mCurrentHoleIndex;
            mHole.userGreenLongitude = String.valueOf(longitude);
            mHole.userGreenLatitude = String.valueOf(latitude);
            Hole hole = newBranchList.get(branchIndex).Hole.get(holeIndex);
            hole.userGreenLongitude = String.valueOf(longitude);
            hole.userGreenLatitude = String.valueOf(latitude);
            BranchCacheHelper.newInstance().writeLocalBranchByGreen(getCourseId(), newBranchList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIsLocal(boolean b) {
        isLocal = b;
    }

    public void setRecordingPlayerIds(Set<String> recordingPlayerIds) {
        this.recordingPlayerIds = recordingPlayerIds;
    }

    public void retryPrefetchFairwayImages() {
        hasPrefetchedFairwayImages = false;
        prefetchAllFairwayImages();
    }

    private void prefetchAllFairwayImages() {
        // Runs once per presenter unless retryPrefetchFairwayImages clears the flag. The flag is
        // set before the thread starts, so later fairway loads do not start another one.
        if (hasPrefetchedFairwayImages) {
            return;
        }
        // With no branches yet the flag stays false, so the next successful fairway load tries
        // again.
        if (newBranchList == null || newBranchList.isEmpty()) return;
        hasPrefetchedFairwayImages = true;

        List<String> pendingUrls = new ArrayList<>();
        String baseUrl = AppConfig.getOssUrl(onCourseId());

        for (Branch branch : newBranchList) {
            if (branch.Hole == null) continue;
            for (Hole hole : branch.Hole) {
                if (hole.HoleJpg == null || hole.HoleJpg.isEmpty()) continue;
                pendingUrls.add(baseUrl + hole.HoleJpg);
            }
        }
        if (pendingUrls.isEmpty()) return;

        Logger.error("HoleMapPresenter", "prefetchAllFairwayImages: 共" + pendingUrls.size() + "张图片");

        // Images are fetched one at a time on a named background thread, into the disk cache only,
        // with each wait capped at 10 seconds.
        new Thread(() -> {
            DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder();
            DisplayImageOptions opts = optBuilder
                    .cacheInMemory(false).cacheOnDisk(true).build();

            int successCount = 0;
            for (String imageUrl : pendingUrls) {
                try {
                    final CountDownLatch latch = new CountDownLatch(1);
                    ImageLoader.getInstance().loadImage(imageUrl, opts, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String s, View v, Bitmap b) {
                            latch.countDown();
                        }

                        @Override
                        public void onLoadingFailed(String s, View v, FailReason r) {
                            latch.countDown();
                        }
                    });
                    latch.await(10, TimeUnit.SECONDS);
                    // The count grows whenever the wait returns without an exception, whether the
                    // image loaded, failed or timed out.
                    successCount++;
                } catch (Exception e) {
                    Logger.error("HoleMapPresenter", "prefetch: 下载失败 " + e.getMessage());
                }
            }
            Logger.error("HoleMapPresenter", "prefetchAllFairwayImages: 完成, success=" + successCount + "/" + pendingUrls.size());
        }, "FairwayPrefetch").start();
    }

    /**
     * 绘制发球台以及果岭等位置
     */
    private void handFairwayControl(final Bitmap bmp) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int a = redRectAx;
        int d = redRectAy;
        int c = redRectBx;
        int b = redRectBy;
        // 计算比例
        float scaleW = mWidth / (float) (c - a);
        float scaleH = mHeight / (float) (d - b);
        mScale = Math.min(scaleW, scaleH);
        mScale = mScale * 0.8f;
        // 缩放图片
        Matrix matrix = new Matrix();
        matrix.postScale(mScale, mScale); //长和宽放大缩小的比例
        // The whole bitmap is scaled by mScale into a new bitmap, and that scaled copy is what
        // goes to the view.
        Bitmap mbmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
        // 水平中部位置
        float position = (a + c) * 0.5f * mScale;
        // 竖直中部位置
        float middle = (d + b) * 0.5f * mScale;
        // The offsets move the scaled rectangle's centre to the screen centre. Continuing the
        // example: centre x is (100+500)/2*1.92 = 576, so mOffsetx = 576 - 540 = 36; centre y is
        // (900+100)/2*1.92 = 960, so mOffsety = 960 - 960 = 0.
        mOffsetx = position - (mWidth * 0.5f);
        mOffsety = middle - (mHeight * 0.5f);
        // Must follow the offset computation, because the green outline is converted with the
        // mScale and offsets just set.
        setGreenPoint();



        // The bottom-left corner (startX, startY+mHeight) and the top-right corner (startX+mWidth,
        // startY) of the screen are turned back into unscaled image pixels by dividing by mScale.
        // They are then passed to ArcTransform.arcEndpoint together with the hole's two anchors.
        float startX = mOffsetx;
        float startY = mOffsety;
        float startXP = (startX + mWidth) / mScale;
        float startYP = startY / mScale;
        PointF leftPoint = ArcTransform.arcEndpoint(mHole.Width, mHole.Height, startX / mScale, (startY + mHeight) / mScale,
                anchorANorth, anchorAEast, anchorBNorth, anchorBEast);
        PointF rightPoint = ArcTransform.arcEndpoint(mHole.Width, mHole.Height, startXP, startYP,
                anchorANorth, anchorAEast, anchorBNorth, anchorBEast);
        // 显示底图
        view.onTrackViewReduce(mbmp, anchorAEast, anchorANorth, anchorBEast, anchorBNorth,
                greenEast, greenNorth, mTeeE, mTeeN, mGreen1PointList, new PointF[]{leftPoint, rightPoint});
        this.getCurrentHole(mCurrentHoleIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateBranchEvent event) {
        // Delivered on the main thread. A group match replaces mMatch and marks the branches as
        // switched locally, while a single match is handed to HoleSingleRecordPresenter; either
        // way the branches are reloaded with the new ids.
        if (event != null) {
            ResultGroupMatch match = event.getGroupMatch();
            if (match != null) {
                mLocalBranchSwitched = true;
                /* 事件中 Players 为空时，保留本地已有的 Players */
                ResultGroupMatch oldMatch = this.mMatch;
                this.mMatch = event.getGroupMatch();
                if ((this.mMatch.Players == null || this.mMatch.Players.isEmpty()) && oldMatch != null && oldMatch.Players != null && !oldMatch.Players.isEmpty()) {
                    CommonUtils.logDebug("onEventMainThread: 事件match.Players为空，保留原有Players(" + oldMatch.Players.size() + "人)");
                    this.mMatch.Players = oldMatch.Players;
                }
                outBranchId = this.mMatch.OutBranchId;
                // An empty in-branch id becomes null before reloading, so start receives null when
                // there is no in branch.
                inBranchId = TextUtils.equals(this.mMatch.InBranchId, "") ? null : this.mMatch.InBranchId;
                start(outBranchId, inBranchId);
            } else if (event.getSingleMatch() != null) {
                MatchScore match2 = event.getSingleMatch();
                HoleSingleRecordPresenter.newInstance().setMatch(match2);

                RoundMatch roundMatch = match2.Match;
                outBranchId = roundMatch.OutId;
                String inBranchIdTemp = roundMatch.InId;
                // For a single match, an in id that is empty or "0" is treated as no in branch.
                if (TextUtils.isEmpty(inBranchIdTemp) || TextUtils.equals("0", match2.Match.InId)) {
                    inBranchIdTemp = null;
                }
                inBranchId = inBranchIdTemp;
                start(outBranchId, inBranchId);
            }
            // When either branch change is signalled with -1 and the hole index is 9 or above, play
            // goes back to the first hole.
            if ((event.getInChanged() == -1 || event.getOutChanged() == -1) && mCurrentHoleIndex >= 9) {
                mCurrentHoleIndex = 0;
            }
        }
    }

    public void setGreenPoint() {
        // The list is cleared first, so a hole with a user-set green or without a parsed outline
        // ends with no outline.
        this.mGreen1PointList.clear();
        //use for update green position
        if(this.isNeedLoadUserUpdateGreen()){
            return;
        }
        if (this.greenBezier == null)
            return;
        else {
            // Each polyline in G1 is a flat list of alternating x and y image pixels, and each
            // value is mapped to the screen with mScale and the offsets. The centre is the middle
            // of their bounding box, which starts from min 1000 and max 0. Example: x from 200 to
            // 300 with mScale 2 and mOffsetx 100 gives centre x 250*2-100 = 400.
            float maxX1 = 0;
            float maxY1 = 0;
            float minX1 = 1000;
            float minY1 = 1000;
            for (List<Float> points : this.greenBezier.G1) {
                //get every point
                List<Float> newPoints = new ArrayList<>();
                int size = points.size();
                for (int i = 0; i < size; i++) {
                    float p1 = points.get(i);
                    if (i % 2 == 0) {
                        if (minX1 > p1) minX1 = p1;
                        if (maxX1 < p1) maxX1 = p1;
                        newPoints.add(p1 * mScale - mOffsetx);
                    } else {
                        if (minY1 > p1) minY1 = p1;
                        if (maxY1 < p1) maxY1 = p1;
                        newPoints.add(p1 * mScale - mOffsety);
                    }
                }
                this.mGreen1PointList.add(ConnectPoint.fromPoints(newPoints));
            }
            this.centerP.x = (minX1 + ((maxX1 - minX1) * 0.5f)) * mScale - mOffsetx;
            this.centerP.y = (minY1 + ((maxY1 - minY1) * 0.5f)) * mScale - mOffsety;
        }
    }

    public PointF getGreenCenter() {
        return this.centerP;
    }


    /**
     * Turns serial-to-par entries into HoleData in ascending serial order, naming them A1, A2, ...
     * when startSerial is 1 and B1, B2, ... otherwise; serial 12 with startSerial 10 becomes B3.
     */
    private ArrayList<ResultGroupPlayers.HoleData> buildHoleData(TreeMap<Integer, Integer> holeData, int startSerial){
        ArrayList<ResultGroupPlayers.HoleData> currentHoles = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : holeData.entrySet()) {
            ResultGroupPlayers.HoleData data = new ResultGroupPlayers.HoleData();
            data.Serial = entry.getKey();
            data.Par = entry.getValue();
            String name = startSerial == 1 ? "A" : "B";
            data.Name = name + (entry.getKey() - startSerial + 1);
            currentHoles.add(data);
        }
        return currentHoles;
    }

    @Deprecated
    private void openScoreCardActivityForMultiPlayer(ResultGroupMatch cloudMatch) {
        if (cloudMatch == null || cloudMatch.Players == null || cloudMatch.Players.isEmpty()) {
            ToastUtils.showToastText(activity, "暂无记分卡数据");
            return;
        }
        int outId = 0;
        int inId = 0;
        // Ids that are not numbers stay 0. Because a single try wraps both, a non-numeric out id
        // also leaves the in id at 0.
        try {
            if (cloudMatch.OutBranchId != null && !cloudMatch.OutBranchId.isEmpty()) {
                outId = Integer.parseInt(cloudMatch.OutBranchId);
            }
            if (cloudMatch.InBranchId != null && !cloudMatch.InBranchId.isEmpty()) {
                inId = Integer.parseInt(cloudMatch.InBranchId);
            }
        } catch (NumberFormatException e) {
        }
        // 构建球员列表
        ArrayList<ResultGroupPlayers.PlayerData> playerList = new ArrayList<>();
        for (ResultGroupPlayer p : cloudMatch.Players) {
            ResultGroupPlayers.PlayerData player = new ResultGroupPlayers.PlayerData();
            try {
                player.PlayerId = (p.Id != null && !p.Id.isEmpty())
                        ? Integer.parseInt(p.Id) : 0;
            } catch (NumberFormatException e) {
                player.PlayerId = 0;
            }
            player.PlayerName = p.Name;
            player.HeadPic = p.Icon;
            playerList.add(player);
        }
        // 构建成绩 Map（key = player 列表 index）
        HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scorecardsMap = new HashMap<>();
        for (int pi = 0; pi < cloudMatch.Players.size(); pi++) {
            ResultGroupPlayer p = cloudMatch.Players.get(pi);
            if (p.ScorecardList == null) continue;
            ArrayList<ResultGroupScores.ScorecardItem> items = new ArrayList<>();
            for (ResultGroupScore s : p.ScorecardList) {
                ResultGroupScores.ScorecardItem item = new ResultGroupScores.ScorecardItem();
                try {
                    // A parse failure leaves the remaining id fields at 0, but the item is still
                    // added.
                    item.PlayerId = (s.PlayerId != null && !s.PlayerId.isEmpty()) ? Integer.parseInt(s.PlayerId) : 0;
                    item.MatchId = (s.MatchId != null && !s.MatchId.isEmpty()) ? Integer.parseInt(s.MatchId) : 0;
                    item.CourseId = (s.CourseId != null && !s.CourseId.isEmpty()) ? Integer.parseInt(s.CourseId) : 0;
                    item.BranchId = (s.BranchId != null && !s.BranchId.isEmpty()) ? Integer.parseInt(s.BranchId) : 0;
                    item.FairwayId = (s.FairwayId != null && !s.FairwayId.isEmpty()) ? Integer.parseInt(s.FairwayId) : 0;
                } catch (NumberFormatException e) {
                    // ignore
                }
                int serialNumber = s.Serial;
                // In-branch scores with Serial 1 to 9 are shifted to 10 to 18, so both nines share
                // one numbering. Example: Serial 4 on the in branch becomes 14.
                if (inId > 0 && item.BranchId == inId && serialNumber <= 9) {
                    serialNumber += 9;
                }
                item.Serial = serialNumber;
                item.TeeType = (s.TeeType != null) ? Integer.parseInt(s.TeeType) : 0;
                item.Longitude = (s.Longitude != null) ? s.Longitude.floatValue() : 0f;
                item.Latitude = (s.Latitude != null) ? s.Latitude.floatValue() : 0f;
                item.Par = s.Par;
                item.Score = s.Score;
                item.Putting = s.Putting;
                item.Penalty = s.Penalty;
                item.DA = s.DA;
                items.add(item);
            }
            Collections.sort(items, (a, b) -> Integer.compare(a.Serial, b.Serial));
            scorecardsMap.put(pi, items);
        }
        // 构建洞数据
        TreeMap<Integer, Integer> outHolesMap = new TreeMap<>();
        TreeMap<Integer, Integer> inHolesMap = new TreeMap<>();
        // Hole pars come first from the first player who has usable scores, then from the match's
        // holeList, then from newBranchList; for each serial the earliest source wins.
        for (ResultGroupPlayer p : cloudMatch.Players) {
            if (p.ScorecardList == null) continue;
            for (ResultGroupScore s : p.ScorecardList) {
                int branchId;
                try {
                    branchId = (s.BranchId != null && !s.BranchId.isEmpty()) ? Integer.parseInt(s.BranchId) : 0;
                } catch (NumberFormatException e) {
                    continue;
                }
                int serialNumber = s.Serial;
                if (inId > 0 && branchId == inId && serialNumber <= 9) {
                    serialNumber += 9;
                }
                if (branchId == outId && outId > 0) {
                    if (!outHolesMap.containsKey(serialNumber)) outHolesMap.put(serialNumber, s.Par);
                } else if (branchId == inId && inId > 0) {
                    if (!inHolesMap.containsKey(serialNumber)) inHolesMap.put(serialNumber, s.Par);
                } else if (serialNumber <= 9 && !outHolesMap.containsKey(serialNumber)) {
                    outHolesMap.put(serialNumber, s.Par);
                } else if (serialNumber > 9 && !inHolesMap.containsKey(serialNumber)) {
                    inHolesMap.put(serialNumber, s.Par);
                }
            }
            if (!outHolesMap.isEmpty() || !inHolesMap.isEmpty()) break;
        }
        if (cloudMatch.holeList != null) {
            for (Hole hole : cloudMatch.holeList) {
                try {
                    int serialNumber = Integer.parseInt(hole.HoleSerial);
                    int par = Integer.parseInt(hole.HolePar);
                    if (serialNumber <= 9) {
                        if (!outHolesMap.containsKey(serialNumber)) outHolesMap.put(serialNumber, par);
                    } else {
                        if (!inHolesMap.containsKey(serialNumber)) inHolesMap.put(serialNumber, par);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        if (newBranchList != null) {
            if (newBranchList.size() > 0 && newBranchList.get(0).Hole != null) {
                List<Hole> outBranchHoles = newBranchList.get(0).Hole;
                for (int i = 0; i < outBranchHoles.size(); i++) {
                    int serialNumber = i + 1;
                    if (!outHolesMap.containsKey(serialNumber)) {
                        try {
                            outHolesMap.put(serialNumber, Integer.parseInt(outBranchHoles.get(i).HolePar));
                        } catch (NumberFormatException e) {
                            // A par that is not a number defaults to 4.
                            outHolesMap.put(serialNumber, 4);
                        }
                    }
                }
            }
            if (newBranchList.size() > 1 && newBranchList.get(1).Hole != null) {
                List<Hole> inBranchHoles = newBranchList.get(1).Hole;
                for (int i = 0; i < inBranchHoles.size(); i++) {
                    int serialNumber = i + 1 + 9;
                    if (!inHolesMap.containsKey(serialNumber)) {
                        try {
                            inHolesMap.put(serialNumber, Integer.parseInt(inBranchHoles.get(i).HolePar));
                        } catch (NumberFormatException e) {
                            inHolesMap.put(serialNumber, 4);
                        }
                    }
                }
            }
        }
        ArrayList<ResultGroupPlayers.HoleData> outHoles = buildHoleData(outHolesMap, 1);
        ArrayList<ResultGroupPlayers.HoleData> inHoles = buildHoleData(inHolesMap, 10);
        // 构建 matchInfo Bundle
        Bundle matchInfo = new Bundle();
        matchInfo.putInt("OutId", outId);
        matchInfo.putInt("InId", inId);
        // CourseId and MatchId fall back to 0 when empty; a non-numeric course id also stops
        // MatchId from being stored.
        try {
            matchInfo.putInt("CourseId", (cloudMatch.CourseId != null && !cloudMatch.CourseId.isEmpty()) ? Integer.parseInt(cloudMatch.CourseId) : 0);
            matchInfo.putInt("MatchId", (cloudMatch.MatchId != null && !cloudMatch.MatchId.isEmpty()) ? Integer.parseInt(cloudMatch.MatchId) : 0);
        } catch (NumberFormatException e) {
            // ignore
        }
        Intent intent = new Intent(activity, ScoreCardActivity.class);
        intent.putExtra("outHoles", outHoles);
        intent.putExtra("inHoles", inHoles);
        intent.putExtra("players", playerList);
        intent.putExtra("scorecardsMap", scorecardsMap);
        intent.putExtra("matchInfo", matchInfo);
        intent.putExtra("compactMode", true);//精简模式
        activity.startActivity(intent);
    }

    public Hole getCurrentHole() {
        // Returns mHole, which is null until a hole has been set.
        return this.mHole != null ? this.mHole : null;
    }

    /**
     * 设置比赛
     *
     * @param match
     */
    public void setMatch(ResultGroupMatch match) {
        // Merges an incoming match into mMatch instead of replacing it, so the local scorecards
        // and players survive when the incoming data is thinner.
        if (this.mMatch != null) {
            boolean localBranchChanged = false;
            // After a local branch switch, a differing out or in branch id in the incoming match
            // sets localBranchChanged, which keeps the local branch ids and scorecards. Without a
            // local switch the differences are only logged, and the incoming ids are taken below.
            if (mLocalBranchSwitched) {
                if (match != null && this.mMatch.OutBranchId != null && match.OutBranchId != null && !this.mMatch.OutBranchId.equals(match.OutBranchId)) {
                    localBranchChanged = true;
                    CommonUtils.logDebug("setMatch: 本地已切换分场, 本地OutBranchId=" + this.mMatch.OutBranchId + " vs 云端=" + match.OutBranchId + " → 保留本地");
                }
                if (match != null && this.mMatch.InBranchId != null && match.InBranchId != null && !this.mMatch.InBranchId.equals(match.InBranchId)) {
                    localBranchChanged = true;
                    CommonUtils.logDebug("setMatch: 本地已切换分场, 本地InBranchId=" + this.mMatch.InBranchId + " vs 云端=" + match.InBranchId + " → 保留本地");
                }
            } else {
                if (match != null && match.OutBranchId != null && !match.OutBranchId.equals(this.mMatch.OutBranchId)) {
                    CommonUtils.logDebug("setMatch: 本地未切换分场, 接受云端分场 out=" + match.OutBranchId + ", in=" + match.InBranchId);
                } else if (match != null && match.InBranchId != null && !match.InBranchId.equals(this.mMatch.InBranchId)) {
                    CommonUtils.logDebug("setMatch: 本地未切换分场, 接受云端分场 out=" + match.OutBranchId + ", in=" + match.InBranchId);
                }
            }

            List<ResultGroupPlayer> players = this.mMatch.Players;

            if (match != null && match.Players != null && players != null) {
                // For each incoming player, a known player takes the incoming scorecard only when
                // it is non-empty and the branches were not changed locally. An unknown player is
                // appended only if it brings scores.
                for (ResultGroupPlayer cloudPlayer : match.Players) {
                    boolean playerExists = false;
                    for (ResultGroupPlayer localPlayer : players) {
                        if (localPlayer.Id.equals(cloudPlayer.Id)) {
                            playerExists = true;
                            // 分场已切换时，完全保留本地数据，不用云端覆盖
                            if (localBranchChanged) {
                                // 保留本地已有的 ScorecardList
                                CommonUtils.logDebug("setMatch: 分场已切换，保留Player[" + localPlayer.Name + "] 本地ScorecardList=" + (localPlayer.ScorecardList != null ? localPlayer.ScorecardList.size() : "null"));
                                break;
                            }
                            // 云端有记分数据才更新，否则保留本地数据
                            if (cloudPlayer.ScorecardList != null && !cloudPlayer.ScorecardList.isEmpty()) {
                                localPlayer.ScorecardList = cloudPlayer.ScorecardList;
                                CommonUtils.logDebug("setMatch: 更新Player[" + localPlayer.Name + "] ScorecardList=" + cloudPlayer.ScorecardList.size());
                            } else {
                                CommonUtils.logDebug("setMatch: 保留Player[" + localPlayer.Name + "] 原始ScorecardList=" + (localPlayer.ScorecardList != null ? localPlayer.ScorecardList.size() : "null"));
                            }
                            break;
                        }
                    }
                    if (!playerExists && cloudPlayer.ScorecardList != null && !cloudPlayer.ScorecardList.isEmpty()) {
                        players.add(cloudPlayer);
                        CommonUtils.logDebug("setMatch: 新增Player[" + cloudPlayer.Name + "] ScorecardList=" + cloudPlayer.ScorecardList.size());
                    }
                }
            }
            if (match != null) {
                if (!localBranchChanged) {
                    this.mMatch.OutBranchId = match.OutBranchId;
                    this.mMatch.OutBranchName = match.OutBranchName;
                    this.mMatch.InBranchId = match.InBranchId;
                    this.mMatch.InBranchName = match.InBranchName;
                }
                // Display state (index, recordIndex, scrollX) follows any non-null incoming match,
                // even when the branch ids are kept.
                this.mMatch.index = match.index;
                this.mMatch.recordIndex = match.recordIndex;
                this.mMatch.scrollX = match.scrollX;
            }
            // The quick-score list is taken from the first player, so mMatch must have at least
            // one player here.
            mScoreList = this.mMatch.Players.get(0).ScorecardList;
        } else {
            // Solo round: the scores and match id come from HoleSingleRecordPresenter.
            mScoreList = HoleSingleRecordPresenter.newInstance().getHoleList();
            mMatchId = HoleSingleRecordPresenter.newInstance().mRoundMatch.Id;
        }
    }

    public String getRemain() {
        // Reads the cached string stored under the match id followed by "remain".
        return mCache.getAsString(mMatchId + "remain");
    }

    /**
     * 是否使用用户更新过的果岭位置
     */
    private boolean isNeedLoadUserUpdateGreen(){
        //userGreenLongitude, userGreenLatitude
        if(!TextUtils.isEmpty(this.mHole.userGreenLatitude)){

            Logger.error("green","userGreenLongitude= " + this.mHole.userGreenLongitude);

            this.centerP.x = Float.parseFloat(this.mHole.userGreenLongitude);
            this.centerP.y = Float.parseFloat(this.mHole.userGreenLatitude);
            return true;
        }else{

            return false;
        }
    }
}
