/*
 * Drives a hole-by-hole shot track editor: it loads the round's MatchScore, builds the hole list
 * from the course's out and in branches, and for each hole loads its image, scales it so the
 * marked rectangle fits the view, and restores the saved shots as points on GolfTrackView2. Shots
 * live in mTrackRecordList, one record per point with the same index, while fakeTrackRecordList is
 * the display copy that expands putts into rows and renumbers serials; updateList rebuilds it
 * after each add, edit or restore. Wheel selections (pyIndex, ganTypeIndex, ganXhIndex, faIndex)
 * are shared fields set by doGetCurrentPoint, doRecord or doScore and read by doAdd and doEdit.
 * initParams must run first, since it creates the track view and Gson and fills holeList and
 * mScorecardList. doLastHole, doNextHole, doQuickHole and setCurrentHole(int) all go through
 * doLoadCurrentHoleTrack, which saves the hole being left into its HoleScore before the image
 * listener finishes the new load in handFairwayControl.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordBase;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.ResourceIconBitmap;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.utils.UnitUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.ClubUtils;
import app.score.MatchScoreHolder;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.scorecard3.ScoreCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for a TrackRebuildView; all view updates go through mView callbacks, and the per-hole
 * state below is cleared by resetAllScore on every hole load.
 */
public class CareerTrackPresenter extends TeamMatchRecordBase implements TrackRebuildPresenter {

    private static final String TAG = "CareerTrackPresenter";
    /**
     * File name of the screenshot that share() writes into the images directory and then attaches.
     */
    private final String fairwayName = "shareplay.jpg";
    protected Activity activity;
    protected Context mContext;
    /**
     * One record per point on the track view, in point order; updateList sets each record's key to
     * its index, so record i always belongs to point i.
     */
    public List<TraceRecord> mTrackRecordList = new ArrayList<>();
    /**
     * After updateList this is the last record of the track; doAdd points it at the record being
     * created, and doRevokeRecord moves it back one.
     */
    public TraceRecord currentRodRecord;
    /**
     * Scratch list filled by setCurrentHole(Hole) with the upload form of the track; cleared at
     * the start of each save and by resetAllScore.
     */
    List<TraceRecord> mNewTrackRecordList = new ArrayList<>();
    /**
     * The strings "0", "1" and "2", filled by loadRecordWheelData and handed to the view through
     * getFagan.
     */
    public List<String> faganList;
    ScoreCache mMatchScoreHandler;
    public ArrayList<Hole> holeList;
    /**
     * Index into holeList of the hole being shown; doLastHole and doNextHole wrap it around at
     * both ends.
     */
    public int currentHole;
    /**
     * Size of clubsList; index clubSize - 1 is the club picked automatically for green points in
     * doRecord, setGreenEN and getRecordList.
     */
    public int clubSize;
    /**
     * Index of the point and record the wheel acts on; doRecord sets it, doAdd inserts at it, and
     * doRemoveTag steps it back after a removal.
     */
    public int pointIndex;
    List<Clubs> clubsList;
    /**
     * Reused by isGreen to avoid allocating a PointF on each touch.
     */
    PointF pointF;
    /**
     * Marker icon size from initParams; isGreen shifts the touch position by half of it before
     * testing the green outline.
     */
    int gpsWidth;
    int gpsHeight;
    /**
     * Preference value read under "RoundMatch", used as the cache key when the MatchScore is not
     * in the intent.
     */
    protected String key;
    protected RoundMatch mRoundMatch;
    protected MatchScore mMatchScore;
    protected HoleScore mHoleScore;
    protected List<HoleScore> mScorecardList;
    private TrackRebuildView mView;
    private List<Branch> branchList;
    private List<Branch> newBranchList;
    List<TeeInfo> teeInfoList;
    private int holeSize;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private VooCache vooCache;

    /**
     * Full display size in pixels, measured once in initImageLoader.
     */
    protected int mWidth;
    protected int mHeight;
    protected GolfTrackView2 trackRecordView;
    /**
     * Hole and hole index whose data saveCurrentHole writes back; both are updated only after the
     * previous hole has been saved.
     */
    protected Hole lastHole;
    protected int lastIndex;
    /**
     * Scale from hole image pixels to view pixels, chosen in handFairwayControl and reused by
     * setGreenPoint.
     */
    protected float scaleTemp;

    /**
     * With 12 total and 2 for the bar, the image area is 10/12 of the screen height, for example
     * 1600 pixels on a 1920 pixel screen.
     */
    private float totalWeight = 12;
    private float barWeight = 2;
    private float trackHLightHeight;
    private String url;
    /**
     * Corners of the marked rectangle on the hole image, in image pixels; handFairwayControl
     * scales the image so this rectangle fits.
     */
    private int redRectAx;
    private int redRectAy;
    private int redRectBx;
    private int redRectBy;
    /**
     * Map coordinates of the hole's corner points A and B, tee and cup, passed together to
     * onTrackViewReduce.
     */
    private double pointAEast;
    private double pointANorth;
    private double pointBEast;
    private double pointBNorth;
    private double teeEast;
    private double teeNorth;
    private double greenEast;
    private double greenNorth;
    protected String mCurrentPar;
    /**
     * Green outline parsed from the hole's Green JSON; null when the hole has none or parsing
     * fails, and setGreenPoint then adds no outline.
     */
    private GreenBezier greenBezier;
    private String mBranchId;
    private String mHoleId;
    private boolean isInHole;
    /**
     * Set once a hole's image has loaded and its saved track has been restored;
     * setCurrentHole(Hole) relies on it so an empty, never restored hole keeps its saved list.
     */
    private boolean isTrackRestored;
    /**
     * Shift that places the centre of the scaled marked rectangle at the centre of the view;
     * subtracted from every scaled image coordinate.
     */
    protected float offsetx;
    protected float offsety;
    protected Gson gson;
    private HoleScoreAdapter frontAdapter;
    private HoleScoreAdapter behindAdapter;
    /**
     * Quick-hole rows: nine hole slots plus one trailing blank row per half, built once by
     * setUpQuickHole.
     */
    protected List<HoleRow> holeNameFront;
    protected List<HoleRow> holeNameBehind;
    /**
     * Forwards image load events to the view; only a completed load continues the hole setup,
     * through handFairwayControl, and a cancelled load does nothing.
     */
    private ImageLoadingListener imageLoadLis = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mView.onLoadingView(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mView.onBitmapFail();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mView.onBitmapSuccess();
            // Scaling, green outline and track restore all wait for the bitmap, so they run here
            // and not in doLoadCurrentHoleTrack.
            handFairwayControl(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    /**
     * Green outline segments in view coordinates, appended by setGreenPoint and cleared by
     * resetAllScore; isGreen tests touches against it.
     */
    protected ArrayList<ConnectPoint> green1PointList = new ArrayList<>();
    /**
     * Centre of the green outline's bounding box in view coordinates, filled by setGreenPoint.
     */
    PointF centerP = new PointF();
    /**
     * Index into py; the default 1 selects "1", and setFairwayHit stores py[pyIndex] only for the
     * first shot on a hole whose par is not 3.
     */
    protected int pyIndex = 1;
    /**
     * 球杆
     */
    protected int ganTypeIndex = 0;
    /**
     * 杆类型ID
     */
    protected int ganXhIndex = 0;
    /**
     * 罚杆
     */
    protected int faIndex = 0;

    /**
     * Values stored as FairwayHit, chosen by pyIndex.
     */
    String py[] = {"-1", "1", "-2"};
    /**
     * 命中
     */
    private String mFairwayHit;

    /**
     * Display rows for the list: a record with Putting n appears as n rows, the last of which is
     * the record itself, and a type 3 record with no putts has no row.
     */
    protected List<TraceRecord> fakeTrackRecordList = new ArrayList<>();
    /**
     * Points rebuilt from saved records by getRecordList and handed to the track view.
     */
    public ArrayList<CommonPoint> pointList = new ArrayList<>();
    Intent intent;
    /**
     * Created once by updateList; after that refeshList pushes new data to the view instead.
     */
    private TraceRecordAdapter recordAdapter2;
    /**
     * Scorecard encoding taken right after getMatchInfo builds mScorecardList, for later
     * comparison with getMd5.
     */
    private String oldMd5;

    public CareerTrackPresenter() {
    }

    /**
     * The view's context must be an Activity; the intent read here supplies the "matchscore" extra
     * to setUpBranch.
     */
    public CareerTrackPresenter(TrackRebuildView view) {
        mView = view;
        activity = (Activity) view.getContext();
        mContext = activity;
        intent = activity.getIntent();
    }

    /**
     * Order matters: initImageLoader creates trackRecordView and gson, setUpBranch sets
     * mMatchScore, mRoundMatch and holeList, and getMatchInfo and loadRecordWheelData both read
     * what setUpBranch sets.
     */
    @Override
    public void initParams() {
        initImageLoader();
        setUpBranch();
        getMatchInfo();
        loadRecordWheelData();
        // Only the icon's size is kept, for the half-size shift in isGreen.
        Bitmap bitmapPlace = ResourceIconBitmap.create(mContext, 4).bitmap;
        gpsHeight = bitmapPlace.getHeight();
        gpsWidth = bitmapPlace.getWidth();
    }

    private void initImageLoader() {
        new Throwable("CALLER TRACE");
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels + 0;

        // Height left for the hole image after the bar share of the screen, for example 1920 / 12
        // * 10 = 1600.
        trackHLightHeight = mHeight / totalWeight * (totalWeight - barWeight);
        // Memory and disk caching let reLoadFail and revisited holes reuse the image; RGB_565
        // stores two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .build();
        // 初始化图片加载控件
        mImageLoader = ImageLoader.getInstance();


        // The track view is created here and attached through onAddTrackView, so doAdd, doEdit and
        // the distance methods need initImageLoader to have run.
        trackRecordView = new GolfTrackView2(mContext, mWidth, metrics.heightPixels, mHeight, 0);
        trackRecordView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.onAddTrackView(trackRecordView);
        gson = new Gson();
    }

    /**
     * Takes the MatchScore from the "matchscore" extra, falling back to ScoreCache under the
     * "RoundMatch" preference key, then collects the holes of the out branch followed by the in
     * branch. If no MatchScore is found it returns with mRoundMatch still null.
     */
    private void setUpBranch() {
        mMatchScoreHandler = ScoreCache.getInstance();
        if (mMatchScore == null) {
            mMatchScore = (MatchScore) intent.getSerializableExtra("matchscore");
            String prefere = mMatchScoreHandler.getPreferenceString(mContext, "RoundMatch", "");
            key = prefere;
            if (mMatchScore == null) {
                mMatchScore = mMatchScoreHandler.getMatchScore(mContext, prefere);
            }
        }
        if (mMatchScore == null) {
            return;
        }
        mRoundMatch = mMatchScore.Match;
        vooCache = VooCache.get(mContext);
        ResultBranchList branchResultEntity = BranchCacheHelper.newInstance().getLocalBranch(mRoundMatch.CourseId);

        if (branchResultEntity != null) {
            branchList = branchResultEntity.Holes;
        }
        if (branchList == null || branchList.size() == 0) {
            // No cached branches for the course: the error is shown and holeList stays unset.
            mView.onError(0);
            return;
        }
        int size = branchList.size();
        newBranchList = new ArrayList<>();
        holeList = new ArrayList<>();
        Branch branch;
        // The out branch is added first, so holes 0-8 come from it and doLoadCurrentHoleTrack can
        // find the branch as index / 9; a branch id with no match adds no holes.
        for (int i = 0; i < size; i++) {
            branch = branchList.get(i);
            if (branch.BranchId.equals(mRoundMatch.OutId)) {
                holeList.addAll(branch.Hole);
                newBranchList.add(branch);
                break;
            }
        }
        for (int i = 0; i < size; i++) {
            branch = branchList.get(i);
            if (branch.BranchId.equals(mRoundMatch.InId)) {
                List<Hole> holes = branch.Hole;
                holeList.addAll(holes);
                newBranchList.add(branch);
                break;
            }
        }
        holeSize = holeList.size();
    }

    /**
     * Rebuilds holeList and newBranchList from the already loaded branchList and mRoundMatch, in
     * the same out-then-in order as setUpBranch.
     */
    public void updateBranch() {
        int size = branchList.size();
        newBranchList = new ArrayList<>();
        holeList = new ArrayList<>();
        Branch branch;
        for (int i = 0; i < size; i++) {
            branch = branchList.get(i);
            if (branch.BranchId.equals(mRoundMatch.OutId)) {
                holeList.addAll(branch.Hole);
                newBranchList.add(branch);
                break;
            }
        }
        for (int i = 0; i < size; i++) {
            branch = branchList.get(i);
            if (branch.BranchId.equals(mRoundMatch.InId)) {
                List<Hole> holes = branch.Hole;
                holeList.addAll(holes);
                newBranchList.add(branch);
                break;
            }
        }
        holeSize = holeList.size();
    }

    /**
     * Fills the penalty choices and the course's club list; with no CourseId or no cached clubs,
     * clubsList and clubSize stay unset.
     */
    private void loadRecordWheelData() {
        faganList = new ArrayList<>();
        for (int i = 0; i <= 2; i++) {
            faganList.add(Integer.toString(i));
        }
        if (mRoundMatch != null && mRoundMatch.CourseId != null) {
            clubsList = BranchCacheHelper.newInstance().getLocalClubsList(mRoundMatch.CourseId);
            if (clubsList == null || clubsList.isEmpty()) {
                return;
            }

            clubSize = clubsList.size();

            Clubs puttRes = null;
            for (Clubs clubs : clubsList) {
                clubs.typeName = ClubUtils.getStatusText(clubs.type);
                // If several clubs have type 3, the last one found is used.
                if (clubs.type == 3) {
                    puttRes = clubs;
                }
            }

            // The type 3 club's sub-choices become "0" to "10", so for that club ganXhIndex is the
            // Putting count and not an index into its id list.
            if (puttRes != null && puttRes.name != null) {
                puttRes.name.clear();
                for (int i = 0; i < 11; i++) {
                    puttRes.name.add(Integer.toString(i));
                }
            }
            // Shares the list through a static field, so other users of ClubUtils see the typeName
            // values set above.
            ClubUtils.clubs = clubsList;
        }
    }

    /**
     * Saves and clears the hole being left before checking the index, so even an out-of-range
     * index still saves the previous hole.
     */
    @Override
    public void doLoadCurrentHoleTrack(int index) {
        saveCurrentHole();
        resetAllScore();
        lastIndex = index;
        if (holeList == null || index < 0 || index >= holeList.size()) {
            return;
        }
        Hole hole = holeList.get(index);
        lastHole = hole;
        // Holes 0-8 belong to the first branch and 9 onward to the second, for example index 12
        // gives 12 / 9 = 1.
        int windex = index / 9;
        mBranchId = newBranchList.get(windex).BranchId;
        mHoleId = hole.HoleId;
        Double AEasting = hole.Ae;
        Double ANorthing = hole.An;
        Double BEasting = hole.Be;
        Double BNorthing = hole.Bn;
        String HoleJpg = hole.HoleJpg;
        redRectAx = hole.Ax;
        redRectAy = hole.Ay;
        redRectBx = hole.Bx;
        redRectBy = hole.By;
        // Hole corner coordinates are unboxed here and kept for onTrackViewReduce once the image
        // has loaded.
        pointAEast = AEasting;
        pointANorth = ANorthing;
        pointBEast = BEasting;
        pointBNorth = BNorthing;
        getTeeEN(hole);
        getGreenEN(hole);


        String oss = AppConfig.getOssUrl(mRoundMatch.CourseId);
        url = oss + HoleJpg;

        mCurrentPar = hole.HolePar;

        CommonUtils.logDebug("test-hole-green" + hole.Green);
        // Backslashes are stripped before parsing; any parse failure leaves greenBezier null
        // instead of failing the hole load.
        if (hole.Green != null) {
            try {
                greenBezier = gson.fromJson(hole.Green.replace("\\", ""), GreenBezier.class);
            } catch (Exception e) {
                greenBezier = null;
            }
        } else {
            greenBezier = null;
        }
        // Loading is asynchronous; imageLoadLis continues the setup when the bitmap arrives.
        if (mImageLoader != null)
            mImageLoader.loadImage(url, options, imageLoadLis);
        mView.onSetHoleInf(hole);
    }

    /**
     * Uses the first tee of type "3"; if none exists, the first tee in the list. Longitude is
     * stored as east and latitude as north.
     */
    private void getTeeEN(Hole hole) {
        teeInfoList = hole.Tee;
        Double latitude = null;
        Double longitude = null;
        TeeInfo teeInfo;
        for (int i = 0; i < teeInfoList.size(); i++) {
            teeInfo = teeInfoList.get(i);
            if (teeInfo.type.equals("3")) {
                latitude = Double.valueOf(teeInfo.latitude);
                longitude = Double.valueOf(teeInfo.longitude);
                break;
            }
        }
        if (latitude == null || longitude == null) {
            teeInfo = teeInfoList.get(0);
            latitude = Double.valueOf(teeInfo.latitude);
            longitude = Double.valueOf(teeInfo.longitude);
        }
        teeEast = longitude;
        teeNorth = latitude;
    }

    /**
     * Only the first cup position is used.
     */
    private void getGreenEN(Hole hole) {
        CupPos cupPos = hole.Pos.get(0);
        greenEast = Double.valueOf(cupPos.longitude);
        greenNorth = Double.valueOf(cupPos.latitude);
    }

    /**
     * Example: rectangle ax 100, bx 500, ay 900, by 100 on a 1080 x 1920 screen with 1600 image
     * height gives scale1 1080 / 400 = 2.7 and scale2 1600 / 800 = 2.0, so scale 2.0, offsetx 600
     * - 540 = 60 and offsety 1000 - 960 = 40.
     */
    private void handFairwayControl(Bitmap bitmap) {
        int w_bm = bitmap.getWidth();
        int h_bm = bitmap.getHeight();
        int ay = redRectAy;
        int by = redRectBy;
        int bx = redRectBx;
        int ax = redRectAx;
        float scale1 = (float) mWidth / (bx - ax);
        // The rectangle height is taken as ay minus by.
        float scale2 = trackHLightHeight / (ay - by);
        // The smaller scale makes both sides of the rectangle fit.
        scaleTemp = Math.min(scale1, scale2);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleTemp, scaleTemp);

        // Creates a scaled copy with filtering; the original bitmap is not changed.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w_bm, h_bm,
                matrix, true);

        // center the marked rectangle in the view
        offsetx = (ax + bx) * 0.5f * scaleTemp - mWidth * 0.5f;
        offsety = (ay + by) * 0.5f * scaleTemp - mHeight * 0.5f;

        // Must follow the scale and offset calculation, since the green outline is mapped with
        // both.
        setGreenPoint();
        mView.onTrackViewReduce(resizedBitmap, pointAEast, pointANorth, pointBEast, pointBNorth, greenEast, greenNorth, teeEast, teeNorth, green1PointList);
        // The saved track is restored only after the view has the image and green outline.
        getCurrentHole(currentHole);
        isTrackRestored = true;
    }

    /**
     * Retries the same URL with the same options and listener.
     */
    public void reLoadFail() {
        if (mImageLoader != null)
            mImageLoader.loadImage(url, options, imageLoadLis);
    }

    /**
     * Removes the last shot: its display rows, its record and its point on the view. The record
     * before it loses its distance, since that distance led to the removed point.
     */
    @Override
    public void doRevokeRecord() {
        setInHoleFalse();

        int size1 = getPointSize();
        // Undo always acts on the last point, whatever point was selected.
        if (pointIndex != size1 - 1) {
            pointIndex = size1 - 1;
        }
        CommonUtils.logDebug("test-doRevokeRecord点的index " + pointIndex);
        CommonUtils.logDebug("test13>>>>mTrackRecordList.size() = " + mTrackRecordList.size());
        CommonUtils.logDebug("test13>>>>fakeTrackRecordList.size() = " + fakeTrackRecordList.size());
        TraceRecord tr;

        size1 = mTrackRecordList.size();
        int size = fakeTrackRecordList.size();
        // With no records, only the point and score on the view are reset, through doRemoveTag.
        if (fakeTrackRecordList == null || pointIndex < 0 || size1 <= 0) {
            doRemoveTag();
            mView.onHoleScore(getNextSerial() - 1);
            return;
        }
        tr = mTrackRecordList.get(pointIndex);
        if (pointIndex > 0) {
            TraceRecord tr1 = mTrackRecordList.get(pointIndex - 1);
            tr1.Distance = "0";
        }
        int putting = tr.Putting;
        // A record with putts has one display row per putt; a type 3 record with no putts has no
        // row, so nothing is removed for it.
        if (putting > 0) {
            for (int i = 0; i < putting; i++) {
                fakeTrackRecordList.remove(size - 1);
                size -= 1;
            }
        } else if (!tr.ClubsType.equals("3")) {
            fakeTrackRecordList.remove(size - 1);
            size -= 1;
        }
        refeshList();
        //删除实时数据登记
        delCurrentTraceRecord(mTrackRecordList.get(pointIndex));

        mTrackRecordList.remove(pointIndex);

        setCurrentHoleIsEdit(true);
        CommonUtils.logDebug("test-撤销前的index" + pointIndex);
        // Here size is the number of display rows left after the removal.
        if (size > 0) {
            currentRodRecord = mTrackRecordList.get(pointIndex - 1);
        } else {
            currentRodRecord = null;
        }
        doRemoveTag();
        mView.onHoleScore(getNextSerial() - 1);
    }

    /**
     * Does nothing here; called by doRevokeRecord with the record about to be removed.
     */
    public void delCurrentTraceRecord(TraceRecord traceRecord) {

    }

    /**
     * Stores the wheel choices in the shared fields that doAdd, doEdit and setFairwayHit read;
     * flag false inserts a new record at pointIndex, true edits the one there.
     */
    @Override
    public void doScore(boolean flag, int pyIndex, int ganTypeIndex, int ganXhIndex, int faIndex) {
        this.pyIndex = pyIndex;
        this.ganTypeIndex = ganTypeIndex;
        this.ganXhIndex = ganXhIndex;
        this.faIndex = faIndex;
        setCurrentHoleIsEdit(true);
        if (!flag) {
            doAdd();
        } else {
            doEdit();
        }

    }

    /**
     * Builds a record for the point at pointIndex from the wheel fields and inserts it there. The
     * serial set here is replaced when updateList renumbers the list.
     */
    public void doAdd() {
        setFairwayHit();

        currentRodRecord = new TraceRecord();
        currentRodRecord.flag = 1;
        currentRodRecord.key = pointIndex;
        int size = getNextSerial();
        currentRodRecord.Serial = Integer.toString(size);
        currentRodRecord.FairwayHit = mFairwayHit;
        Clubs clubsRes = null;
        if (ganTypeIndex != -1) {
            // ganTypeIndex is a position in clubsList, as found by loadTypeID.
            clubsRes = clubsList.get(ganTypeIndex);
            currentRodRecord.ClubsId = getClubsId(clubsRes);
            currentRodRecord.ClubsType = "" + clubsRes.type;

        } else {
            currentRodRecord.ClubsId = "0";
            currentRodRecord.ClubsType = "0";
        }
        // With no point on the view at this index, the coordinates stay unset.
        CommonPoint cp = trackRecordView.getGolfPoint(pointIndex);
        if (cp != null) {
            // The point's y is stored as longitude and x as latitude, matching the order
            // getRecordList uses to rebuild points.
            currentRodRecord.Longitude = String.valueOf(cp.y);
            currentRodRecord.Latitude = String.valueOf(cp.x);
        }

        currentRodRecord.Penalty = Integer.toString(faIndex);

        // Only type 3 records carry a Putting count; other clubs leave it at its default.
        if (clubsRes != null && clubsRes.type == 3) {
            currentRodRecord.Putting = ganXhIndex;
        }
        TraceRecord tr;
        // The previous record's distance becomes the segment to this new point, truncated to whole
        // units.
        if (pointIndex > 0) {
            tr = mTrackRecordList.get(pointIndex - 1);
            double segLen = trackRecordView.getSegmentDistance(pointIndex);
            tr.Distance = Integer.toString((int) segLen);
        }
        // The newest shot has no following point yet, so its distance starts at "0".
        currentRodRecord.Distance = "0";

        notifyNFc();

        mTrackRecordList.add(pointIndex, currentRodRecord);

        updateList();
    }

    /**
     * For type 3 the first id is used, because ganXhIndex there holds the Putting count; for other
     * clubs ganXhIndex indexes the id list, for example ids [7, 8, 9] with index 1 give "8".
     */
    private String getClubsId(Clubs clubs) {
        String typeid;
        int type = clubs.type;
        if (type == 3) {
            typeid = "" + clubs.id.get(0);
        } else {
            typeid = "" + clubs.id.get(ganXhIndex);
        }
        return typeid;
    }

    /**
     * Does nothing here; doAdd calls it before inserting the new record.
     */
    public void notifyNFc() {

    }

    /**
     * Does nothing here.
     */
    public void getNfcData(TraceRecord traceRecord) {

    }

    /**
     * Edits the record at pointIndex in place, and an index out of range does nothing. As in
     * doAdd, ganTypeIndex -1 means no club, and id and type are stored as "0".
     */
    public void doEdit() {
        int index = pointIndex;
        TraceRecord tr;
        try {
            tr = mTrackRecordList.get(index);
        } catch (Exception e) {
            return;
        }
        setFairwayHit();

        tr.FairwayHit = mFairwayHit;

        Clubs clubs = null;
        if (ganTypeIndex != -1) {
            clubs = clubsList.get(ganTypeIndex);
            tr.ClubsId = getClubsId(clubs);
            tr.ClubsType = "" + clubs.type;
        } else {
            tr.ClubsId = "0";
            tr.ClubsType = "0";
        }

        // Coordinates are refreshed from the view's point at the same index.
        CommonPoint cp = trackRecordView.getGolfPoint(index);

        tr.Longitude = Double.toString(cp.y);
        tr.Latitude = Double.toString(cp.x);
        try {
            // Segment index + 1 runs from this point to the next one; a failure there leaves
            // Distance "0".
            double segLen = trackRecordView.getSegmentDistance(index + 1);
            tr.Distance = Integer.toString((int) segLen);
        } catch (Exception e) {
            tr.Distance = "0";
        }

        Integer.parseInt(tr.Penalty);
        // The penalty always comes from faIndex.
        tr.Penalty = Integer.toString(this.faIndex);
        // Switching away from a type 3 club clears any Putting count.
        if (clubs != null && clubs.type == 3) {
            tr.Putting = ganXhIndex;
        } else {
            tr.Putting = 0;
        }
        updateList();
    }


    /**
     * After a point is dragged, recomputes the distances of the segments touching it. Example with
     * 5 records and updateIndex 2: record 1 gets segment 2, record 2 gets new coordinates and
     * segment 3; the last record keeps its distance because it has no next segment.
     */
    @Override
    public void doUpdateRecordDistance() {
        int updateIndex = trackRecordView.getUpdateIndex();
        List<TraceRecord> trList = mTrackRecordList;
        if (trList == null) {
            return;
        }
        int size = trList.size();
        if (size <= 0 || updateIndex < 0) {
            return;
        }
        if (updateIndex == 0) {
            TraceRecord tr0 = trList.get(0);
            if (size > 1) {
                tr0.Distance = "" + (int) trackRecordView.getSegmentDistance(1);
            }
            updateXY(tr0, 0);
        } else {
            TraceRecord tr1 = trList.get(updateIndex - 1);
            tr1.Distance = "" + (int) trackRecordView.getSegmentDistance(updateIndex);
            TraceRecord tr = trList.get(updateIndex);
            updateXY(tr, updateIndex);
            if (updateIndex != size - 1) {
                tr.Distance = "" + (int) trackRecordView.getSegmentDistance(updateIndex + 1);
            }
        }
        refeshList();

    }

    /**
     * Copies the view point's y and x into longitude and latitude, marks the hole edited and
     * passes the record to delDuplicatePoint.
     */
    private void updateXY(TraceRecord tr, int index) {
        CommonPoint cp = trackRecordView.getGolfPoint(index);
        tr.Longitude = Double.toString(cp.y);
        tr.Latitude = Double.toString(cp.x);
        setCurrentHoleIsEdit(true);
        delDuplicatePoint(tr, cp.y, cp.x);
    }

    /**
     * Saves the current hole into the scorecard before posting, so subscribers receive the updated
     * MatchScore.
     */
    @Override
    public void doBack() {
        saveCurrentHole();

        EventBus.getDefault().post(new MatchScoreHolder(mMatchScore));
    }

    /**
     * A null currentRodRecord or an unparsable penalty both end in 0, since any exception is
     * caught.
     */
    public void resetFa() {
        try {
            faIndex = Integer.parseInt(currentRodRecord.Penalty);
        } catch (Exception e) {
            faIndex = 0;
        }
    }

    /**
     * Loads the wheel fields from the record of the point selected on the view, then shows the
     * wheel for it through doRecord.
     */
    @Override
    public void doGetCurrentPoint() {
        int index = trackRecordView.getUpdateIndex();
        CommonUtils.logDebug("test2-当前选中点 " + index);
        if (index >= 0 && mTrackRecordList.size() > 0) {
            TraceRecord tr = mTrackRecordList.get(index);
            // Gives -1 when no club in clubsList has the record's type.
            ganTypeIndex = loadTypeID(tr.ClubsType);
            ganXhIndex = getGanXhIndex(tr);
            if (tr.Penalty == null) {
                tr.Penalty = "0";
            }
            CommonUtils.logDebug("test-罚杆" + tr.Penalty + "");
            faIndex = Integer.parseInt(tr.Penalty);
            pyIndex = ClubUtils.parseResultCode(tr.FairwayHit);
            doRecord(index);
        }

    }

    /**
     * The row's key leads back to its record, so every putt row of one record selects the same
     * record.
     */
    @Override
    public void doGetCurrentPointFromItem(int index) {
        //当前点的Index改变
        TraceRecord itemTR = fakeTrackRecordList.get(index);
        int key = itemTR.key;
        CommonUtils.logDebug("test-key: " + key);
        pointIndex = key;
        TraceRecord tr = mTrackRecordList.get(key);
        ganTypeIndex = loadTypeID(tr.ClubsType);
        ganXhIndex = getGanXhIndex(tr);
        String penalty = tr.Penalty;
        if (penalty == null) penalty = "0";
        faIndex = Integer.parseInt(penalty);
        pyIndex = ClubUtils.parseResultCode(tr.FairwayHit);
        doRecord(key);
    }

    /**
     * For type 3 the wheel index is the Putting count; for other clubs it is the position of
     * ClubsId in that club's id list, or -1 if not found.
     */
    private int getGanXhIndex(TraceRecord tr) {
        int ganXhIndex = 0;
        if (tr.ClubsType.equals("3")) {
            ganXhIndex = tr.Putting;
        } else {
            ganXhIndex = loadTypeIndex(tr.ClubsType, tr.ClubsId);
        }
        return ganXhIndex;
    }

    public int getPointSize() {
        return mTrackRecordList.size();
    }

    /**
     * Index -1 means a new point touched at values: the wheel is reset and the point is appended
     * at the end. Otherwise the existing record at index is selected and its serial shown.
     */
    @Override
    public void doRecord(int index, float... values) {
        CommonUtils.logDebug("test-成绩size " + mTrackRecordList.size());
        int serial;
        int size2 = getPointSize();
        if (index == -1) {
            resetWheelIndex();

            // A touch inside the green outline preselects the last club with sub-choice 1.
            if (isGreen(values)) {
                ganTypeIndex = clubSize - 1;
                ganXhIndex = 1;
            }
            trackRecordView.commitPendingPoint(values);

            pointIndex = size2;
            serial = getNextSerial();
        } else {
            pointIndex = index;
            serial = Integer.parseInt(mTrackRecordList.get(index).Serial);
        }

        CommonUtils.logDebug("test-点的-pointIndex " + pointIndex);
        int hideTheme;
        // 0 and 8 match View.VISIBLE and View.GONE; the fairway choice is shown only for the first
        // shot on a hole whose par is not 3, the same case setFairwayHit uses.
        if (pointIndex == 0 && !mCurrentPar.equals("3")) {
            hideTheme = 0;
        } else {
            hideTheme = 8;
        }

        mView.onShowWheel(pyIndex, ganTypeIndex, ganXhIndex, faIndex, hideTheme, serial);
    }

    /**
     * The touch is shifted by half the marker icon size before the outline test; with no outline
     * it is never on the green.
     */
    private boolean isGreen(float[] values) {
        if (green1PointList == null || green1PointList.size() == 0) {
            return false;
        }
        if (pointF == null) {
            pointF = new PointF();
        }
        pointF.x = values[0] + gpsWidth * 0.5f;
        pointF.y = values[1] + gpsHeight * 0.5f;

        return GreenGeometry.isPointInside(green1PointList, pointF);
    }

    /**
     * Steps back one hole, wrapping from the first to the last.
     */
    @Override
    public void doLastHole() {
        resetQuickHole();
        if (currentHole == 0) {
            currentHole = holeSize - 1;
        } else {
            currentHole--;
        }
        doLoadCurrentHoleTrack(currentHole);
    }

    public void updateLastIndex(int index) {
        lastIndex = index;
    }

    /**
     * When lastIndex is 0 and index is above 1, adopts index as both lastIndex and currentHole
     * without saving; otherwise saves the hole and clears the track.
     */
    private void setLastIndex(int index) {
        if (index > 1 && lastIndex == 0) {
            lastIndex = index;
            currentHole = index;
        } else {
            saveCurrentHole();
            resetAllScore();
        }
    }

    /**
     * Steps forward one hole, wrapping from the last back to the first.
     */
    @Override
    public void doNextHole() {
        resetQuickHole();
        if (currentHole == holeSize - 1) {
            currentHole = 0;
        } else {
            currentHole++;
        }
        doLoadCurrentHoleTrack(currentHole);
    }

    /**
     * Clears the highlight of lastIndex in the front rows, or in the back rows at lastIndex - 9.
     */
    public void resetQuickHole() {
        if (holeNameFront != null) {
            if (lastIndex < 9) {
                holeNameFront.get(lastIndex).highlighted = false;
            } else {
                holeNameBehind.get(lastIndex -9).highlighted = false;
            }
        }
    }

    /**
     * The sum of x and y is used as the hole index.
     */
    @Override
    public void doQuickHole(int x, int y) {
        resetQuickHole();
        currentHole = x + y;
        doLoadCurrentHoleTrack(currentHole);
    }

    /**
     * Only when x is 0, a lastIndex of 9 or more is reduced by 9.
     */
    public void updateLastIndex(int x, int y) {
        if (x == 0) {
            int lastIndex = this.lastIndex;
            if (lastIndex >= 9) {
                this.lastIndex = lastIndex - 9;
            }
        }
    }

    /**
     * The HoleScore is taken only when index is inside mScorecardList.
     */
    @Override
    public void setCurrentHole(int index) {
        currentHole = index;
        if (mScorecardList != null && index >= 0 && index < mScorecardList.size()) {
            mHoleScore = mScorecardList.get(index);
        }
        doLoadCurrentHoleTrack(index);
    }

    /**
     * Shows the saved score of the hole at index and restores its track. A hole with no Serial has
     * never been saved, so nothing is restored; an out-of-range index shows score 0.
     */
    public void getCurrentHole(int index) {
        if (mScorecardList == null || index < 0 || index >= mScorecardList.size()) {
            mHoleScore = null;
            if (mView != null) {
                mView.onHoleScore(0);
            }
            return;
        }
        mHoleScore = mScorecardList.get(index);
        if (!TextUtils.isEmpty(mHoleScore.Score)) {
            // A Score of "null" text leaves the shown score unchanged.
            if (!mHoleScore.Score.equals("null")) {
                mView.onHoleScore(Integer.parseInt(mHoleScore.Score));
            }
        } else {
            mView.onHoleScore(0);
        }
        if (!mHoleScore.isInHole) {
            setInHoleFalse();
        }
        if (mHoleScore.Serial == null) {
            setInHoleFalse();
        } else {
            getRecordList();
        }
    }

    @Override
    public List<String> getFagan() {
        return faganList;
    }

    @Override
    public List<TraceRecord> getTrackFakeRecordList() {
        return fakeTrackRecordList;
    }

    /**
     * Returns the green outline's centre point, not a list.
     */
    public PointF getGreenCenterList() {
        return centerP;
    }

    /**
     * Lowers each serial by one, though updateList then renumbers all serials from 1.
     */
    private void getFakeRecordList() {
        for (TraceRecord tr : mTrackRecordList) {
            tr.Serial = "" + (Integer.parseInt(tr.Serial) - 1);
        }
        updateList();
    }

    /**
     * Reverses the shift made by setCurrentHole(Hole): each record takes the club data of the
     * record after it and keeps its own coordinates. Example: saved [start P0, A at P1, B at P2,
     * putts at 0,0] becomes A at P0, B at P1, putts at P2, and the last record is dropped. The
     * result is always false.
     */
    public boolean getRecordList() {
        // 删除最后一个果岭点
        if (mHoleScore.TrackRecordList != null) {
            mTrackRecordList = mHoleScore.TrackRecordList;
            int size = mTrackRecordList.size();
            CommonUtils.logDebug("test-还原数据大小 " + size);
            if (size > 0) {
                // Index of the last record that is kept after the end record is dropped.
                pointIndex = size - 2;
                pointList.clear();
                for (int i = 0; i < size - 1; i++) {
                    TraceRecord tr = mTrackRecordList.get(i);
                    TraceRecord trNext = mTrackRecordList.get(i + 1);

                    tr.ClubsId = trNext.ClubsId;
                    tr.ClubsType = trNext.ClubsType;
                    tr.Distance = trNext.Distance;
                    tr.Putting = trNext.Putting;
                    tr.key = i;
                    tr.FairwayHit = trNext.FairwayHit;
                    tr.Penalty = trNext.Penalty;
                    try {
                        CommonPoint cp;
                        // Records with more than one nfcToSerial entry get a point built with the
                        // extra argument 2.
                        if (tr.nfcToSerial != null && tr.nfcToSerial.size() > 1) {
                            CommonUtils.logDebug("test tr.nfcToSerial serial " + tr.Serial);
                            cp = new CommonPoint(Double.parseDouble(tr.Latitude),
                                    Double.parseDouble(tr.Longitude),2);
                        } else {
                            cp = new CommonPoint(Double.parseDouble(tr.Latitude),
                                    Double.parseDouble(tr.Longitude));
                        }
                        pointList.add(cp);
                    } catch (Exception e) {

                    }
                }
                TraceRecord tr = mTrackRecordList.get(size - 1);
                CommonUtils.logDebug("test10 endRecord.ClubsType = "+tr.ClubsType);
                CommonUtils.logDebug("test10 endRecord.flag = "+tr.flag);
                // Records written by setCurrentHole(Hole) all have flag 1, so their end record is
                // dropped; a flag 0 record that is not type 3 is kept as a green point with the
                // last club and the hole's Putting.
                if (tr.ClubsType.equals("3") || tr.flag != 0) {
                    mTrackRecordList.remove(size - 1);

                } else {
                    CommonPoint cp = new CommonPoint(Double.parseDouble(tr.Latitude),
                            Double.parseDouble(tr.Longitude));
                    pointList.add(cp);
                    Clubs clubs = clubsList.get(clubSize - 1);
                    tr.ClubsId = getClubsId(clubs);
                    tr.ClubsType = "" + clubs.type;
                    pointIndex = size - 1;
                    String putting = mHoleScore.Putting;
                    if (putting == null) {
                        putting = "0";
                    }
                    tr.Putting = Integer.parseInt(putting);

                    mHoleScore.isInHole = true;
                }

                // The points go to the view first, because updateList reads segment distances from
                // them.
                trackRecordView.setGolfPoints(pointList);
                updateList();
            }
            setScoreView(mHoleScore.Score);
        }
        return false;
    }

    /**
     * Does nothing here; getRecordList passes it the hole's saved score.
     */
    public void setScoreView(String score) {

    }

    /**
     * Default wheel position: pyIndex 1 and all other choices 0.
     */
    public void resetWheelIndex() {
        pyIndex = 1;
        ganTypeIndex = 0;
        ganXhIndex = 0;
        faIndex = 0;

    }

    /**
     * Adds a closing green record if needed, then writes the track into the HoleScore of
     * lastIndex. It does nothing before a hole has been loaded or the track view exists.
     */
    public void saveCurrentHole() {
        if (recordAdapter2 != null) {
            refeshList();
        }
        int size1 = mTrackRecordList.size();
        setInHoleFalse();

        if (lastHole == null || size1 < 0 || trackRecordView == null) {
            return;
        }
        CommonUtils.logDebug("voo saveCurrentHole保存此洞信息");
        setGreenEN(size1);
        setCurrentHole(lastHole);
    }

    /**
     * 把当前轨迹整理成上传用的记录，并写回本洞成绩
     */
    public void setCurrentHole(Hole hole) {
        // Before the loop, the first record's coordinates become a start record.
        mNewTrackRecordList.clear();
        // Serial holds the 1-based hole number, so lastIndex 4 saves Serial "5"; getCurrentHole
        // treats a null Serial as never saved.
        mHoleScore = mScorecardList.get(lastIndex);
        mHoleScore.Serial = Integer.toString(lastIndex + 1);
        int size = mTrackRecordList.size();
        if (size > 0) {
            mHoleScore.uploadType = 2;
            mHoleScore.Oper = "1";
            mHoleScore.Par = hole.HolePar;
            mHoleScore.FairwayId = hole.HoleId;
            // The score is the last display serial plus its penalty, as counted by getNextSerial.
            mHoleScore.Score = Integer.toString(getNextSerial() - 1);
            mHoleScore.recordType = 2;
            TraceRecord firstTr = mTrackRecordList.get(0);
            TraceRecord startTr = new TraceRecord();
            startTr.Serial = firstTr.Serial;
            startTr.Distance = "0";
            startTr.FairwayHit = "0";
            startTr.flag = 1;
            startTr.Latitude = firstTr.Latitude;
            startTr.Longitude = firstTr.Longitude;
            startTr.nfcSerial = firstTr.nfcSerial;
            startTr.nfcToSerial = firstTr.nfcToSerial;
            startTr.nfcOriginSerial = firstTr.nfcOriginSerial;
            CommonUtils.logDebug("voo setCurrentHole新建第一个点");
            mNewTrackRecordList.add(startTr);
            // 第一次推杆之前那一杆的序号，用于判断是否标准杆上果岭
            String girSerial = "0";
            int penaltyTotal = 0;
            int puttingTotal = 0;
            // Each saved record keeps shot i's club, penalty and putts but takes the serial and
            // coordinates of record i + 1, the point the shot reached; the last one gets
            // coordinates "0".
            for (int i = 0; i < size; i++) {
                TraceRecord tr = mTrackRecordList.get(i);
                if (tr.Penalty == null) {
                    tr.Penalty = "0";
                }
                int penalty = Integer.parseInt(tr.Penalty);
                String serial;
                int nfcOriginSerial;
                List<Integer> nfcToSerial;
                String longitude;
                int nfcSerial;
                String latitude;
                if (i != size - 1) {
                    TraceRecord trNext = mTrackRecordList.get(i + 1);
                    serial = trNext.Serial;
                    latitude = trNext.Latitude;
                    longitude = trNext.Longitude;
                    nfcSerial = trNext.nfcSerial;
                    nfcToSerial = trNext.nfcToSerial;
                    nfcOriginSerial = trNext.nfcOriginSerial;
                    // girSerial becomes the serial of the shot just before the first record with
                    // putts.
                    if (trNext.Putting > 0 && girSerial.equals("0")) {
                        girSerial = tr.Serial;
                    }
                } else {
                    // Example: last Serial 4 with 2 putts and no penalty gives "7".
                    int lastSerial = Integer.parseInt(tr.Serial) + tr.Putting + penalty + 1;
                    serial = Integer.toString(lastSerial);
                    // With no putts anywhere, girSerial falls back to the last serial minus 2, for
                    // example 7 - 2 = 5.
                    if (girSerial.equals("0")) {
                        lastSerial -= 2;
                        girSerial = Integer.toString(lastSerial);
                    }
                    nfcToSerial = null;
                    latitude = "0";
                    nfcOriginSerial = 0;
                    nfcSerial = 0;
                    longitude = "0";
                }
                puttingTotal += tr.Putting;
                penaltyTotal += penalty;
                TraceRecord saveTr = new TraceRecord();
                saveTr.Serial = serial;
                saveTr.ClubsId = tr.ClubsId;
                saveTr.ClubsType = tr.ClubsType;
                // Distances are passed through UnitUtils.formatDistance before saving.
                saveTr.Distance = UnitUtils.formatDistance(tr.Distance);
                saveTr.Penalty = tr.Penalty;
                saveTr.Latitude = latitude;
                saveTr.Longitude = longitude;
                saveTr.Putting = tr.Putting;
                saveTr.nfcSerial = nfcSerial;
                saveTr.nfcToSerial = nfcToSerial;
                saveTr.nfcOriginSerial = nfcOriginSerial;
                if (nfcToSerial == null) {
                    CommonUtils.logDebug("test25 save serial = " + saveTr.Serial + " nfcToSerial = null");
                } else {
                    CommonUtils.logDebug("test25 save serial = " + saveTr.Serial + " nfcToSerial = " + tr.nfcToSerial);
                }
                // Only the first saved shot keeps a FairwayHit value.
                if (i == 0) {
                    saveTr.FairwayHit = firstTr.FairwayHit;
                } else {
                    saveTr.FairwayHit = "0";
                }
                saveTr.flag = 1;
                mNewTrackRecordList.add(saveTr);
            }
            mHoleScore.Penalty = Integer.toString(penaltyTotal);
            mHoleScore.ClubsType = firstTr.ClubsType;
            mHoleScore.Putting = "" + puttingTotal;
            mHoleScore.DA = firstTr.FairwayHit;
            // The green counts as hit when girSerial is at most par minus 2, for example girSerial
            // 2 on a par 4.
            if (Integer.parseInt(girSerial) <= Integer.parseInt(mHoleScore.Par) - 2) {
                mHoleScore.Gir = "1";
            } else {
                mHoleScore.Gir = "0";
            }
        }
        // A fresh copy is stored so that the next clear of mNewTrackRecordList does not empty the
        // saved list. A hole whose track was never restored and is still empty keeps its saved list.
        if (size > 0 || isTrackRestored) {
            List<TraceRecord> list = new ArrayList<>();
            list.addAll(mNewTrackRecordList);
            mHoleScore.TrackRecordList = list;
            CommonUtils.logDebug("voo setCurrentHole总上传条数:" + mHoleScore.TrackRecordList.size());
        }
        CommonUtils.logDebug("此洞成绩：" + mHoleScore.Score);
        // Replaces the entry at lastIndex and sets the list on the MatchScore, so doBack posts the
        // updated scorecard.
        mScorecardList.remove(lastIndex);
        mScorecardList.add(lastIndex, mHoleScore);
        mMatchScore.ScorecardList = mScorecardList;
    }

    /**
     * If the last shot is not type 3, appends a record at the end with the last club and marks the
     * hole finished; a last shot of type 3 only marks it finished.
     */
    private void setGreenEN(int size1) {
        if (size1 > 0) {
            TraceRecord tr = mTrackRecordList.get(size1 - 1);
            if (!tr.ClubsType.equals("3") && isSetGreen()) {
                trackRecordView.resetPendingToInitial();
                pointIndex = size1;
                // pyIndex 0, the last club, sub-choice 0 and no penalty; doScore also marks the
                // hole edited.
                doScore(false, 0, clubSize - 1, 0, 0);
                mHoleScore.isInHole = true;
            } else if (tr.ClubsType.equals("3")) {
                mHoleScore.isInHole = true;
            }
        }
    }

    /**
     * Returns true here, so saveCurrentHole always adds the closing green record when the last
     * shot is not type 3.
     */
    public boolean isSetGreen() {
        return true;
    }

    /**
     * Rebuilds the display rows and renumbers serials from 1: each row adds 1 and a record's
     * penalty adds more. Example: A with penalty 1 gets serial 1, then B with 2 putts gives rows 3
     * and 4, and the next serial is 5. The list must not be empty.
     */
    public void updateList() {
        fakeTrackRecordList.clear();
        int size = mTrackRecordList.size();
        currentRodRecord = mTrackRecordList.get(size - 1);
        int serial = 1;
        int putting = 0;
        // A last record of type 3 marks the hole as finished.
        if (currentRodRecord.ClubsType.equals("3")) {
            setInHole();
        } else {
            setInHoleFalse();
        }
        for (int i = 0; i < size; i++) {

            TraceRecord tr = mTrackRecordList.get(i);
            tr.key = i;
            putting = tr.Putting;
            // The previous record's distance is the segment ending at this point.
            if (i > 0) {
                TraceRecord tr1 = mTrackRecordList.get(i - 1);
                double segLen = trackRecordView.getSegmentDistance(i);
                tr1.Distance = Integer.toString((int) segLen);
            }
            // The last record has no following point, so its distance stays "0".
            currentRodRecord.Distance = "0";
            if (putting > 0) {
                for (int n = 0; n < putting; n++) {
                    // Every putt row but the last is a new record with type "3", id "20" and
                    // distance "0"; the last row is the record itself and takes its serial and
                    // penalty.
                    TraceRecord trPutting = new TraceRecord();
                    trPutting.key = tr.key;
                    trPutting.Serial = Integer.toString(serial);
                    trPutting.ClubsType = "3";
                    trPutting.ClubsId = "20";
                    if (n == putting - 1) {
                        tr.Serial = Integer.toString(serial);
                        tr.Distance = tr.Distance;
                        String penalty = tr.Penalty;
                        int c = penalty == null ? 0 : Integer.parseInt(penalty);
                        serial += c;
                        trPutting = tr;
                    } else {
                        trPutting.Distance = "0";
                    }
                    fakeTrackRecordList.add(trPutting);
                    serial += 1;
                }

            } else {
                int c = 0;
                try {
                    // A type 3 record with no putts gets no row and no serial.
                    if (tr.ClubsType.equals("3")) {
                        continue;
                    }
                    tr.Serial = Integer.toString(serial);
                    fakeTrackRecordList.add(tr);
                    String penalty = tr.Penalty;
                    c = penalty == null ? 0 : Integer.parseInt(penalty);
                } catch (Exception e) {
                    // If the type check fails, the record is given type and id "1" and listed like
                    // any other shot.
                    tr.ClubsType = "1";
                    tr.ClubsId = "1";
                    tr.Serial = Integer.toString(serial);
                    fakeTrackRecordList.add(tr);
                    String penalty = tr.Penalty;
                    c = penalty == null ? 0 : Integer.parseInt(penalty);
                }
                serial += c;
                serial += 1;
            }
        }

        if (recordAdapter2 == null) {
            recordAdapter2 = new TraceRecordAdapter(mContext, mHoleScore,
                    fakeTrackRecordList);
            mView.onListView(recordAdapter2);
            
        } else {
            refeshList();
        }
        // The shown score is the number of strokes counted by the serials, that is the next serial
        // minus 1.
        mView.onHoleScore(getNextSerial() - 1);
    }

    /**
     * Adds offset to the serial of each display row from start to the end.
     */
    private void updateOthersListSeial(int start, int offset) {
        int size = fakeTrackRecordList.size();
        for (int i = start; i < size; i++) {
            TraceRecord tr = fakeTrackRecordList.get(i);
            tr.Serial = Integer.toString(Integer.parseInt(tr.Serial) + offset);
        }
    }

    public void setInHole() {
        isInHole = true;
        if (mHoleScore != null) {
            mHoleScore.isInHole = true;
        }
    }
    public void setInHoleFalse() {
        isInHole = false;
        if (mHoleScore != null) {
            mHoleScore.isInHole = false;
        }
    }

    /**
     * Marks the current HoleScore edited; the MatchScore modified flag changes only while it is
     * false, so once true it stays true here.
     */
    public void setCurrentHoleIsEdit(boolean isAlter) {
        mHoleScore.isAlter = isAlter;
        mHoleScore.Oper = "1";
        if (!mMatchScore.modified) {
            mMatchScore.modified = isAlter;
        }
    }

    public void delDuplicatePoint(TraceRecord tr, double y, double x) {
    }

    /**
     * Removes the point at pointIndex and steps back one; at index 0 it removes the point only if
     * rows remain, otherwise it clears the hole's score and wheel.
     */
    @Override
    public void doRemoveTag() {
        if (pointIndex > 0) {
            trackRecordView.removePoint(pointIndex);
            pointIndex--;
        } else if (pointIndex == 0 && fakeTrackRecordList.size() > 0) {
            trackRecordView.removePoint(pointIndex);
        } else {
            resetCurrentHoleScore();
            resetWheelIndex();
        }
        // At index 0 with no rows left the first point is removed as well.
        if (pointIndex == 0 && fakeTrackRecordList.size() == 0) {
            trackRecordView.removePoint(pointIndex);
        }
        CommonUtils.logDebug("test-doRemove 点的index " + pointIndex);
    }

    /**
     * Zeroes the hole's totals and sets Oper to "2", where edits set "1".
     */
    private void resetCurrentHoleScore() {
        mHoleScore.Penalty = "0";
        mHoleScore.Putting = "0";
        mHoleScore.Score = "0";
        mHoleScore.DA = "0";
        mHoleScore.recordType = 2;
        mHoleScore.Oper = "2";
    }

    /**
     * 获取下一个有效点的序号
     */
    public int getNextSerial() {
        // Example: a last row with Serial 4 and penalty "1" gives 6; an empty list gives 1.
        int count = fakeTrackRecordList.size();
        int serial = 1;
        if (fakeTrackRecordList.size() > 0) {
            TraceRecord tr1 = fakeTrackRecordList.get(count - 1);
            String penalty = tr1.Penalty;
            int c = penalty == null ? 0 : Integer.parseInt(penalty);
            serial = Integer.parseInt(tr1.Serial) + c + 1;
        }
        return serial;
    }

    /**
     * Undoes the last shot only when putting is 8 and the hole is not marked finished.
     */
    public boolean doRevokeValid(int putting) {
        if (mHoleScore != null && putting == 8 && !mHoleScore.isInHole) {
            doRevokeRecord();
            return true;
        }
        return false;
    }

    /**
     * Returns the first position in clubsList whose type equals type, or -1; a type that is not a
     * number throws.
     */
    public int loadTypeID(String type) {
        int clubSize = this.clubSize;
        int typeID = Integer.parseInt(type);
        for (int i = 0; i < clubSize; i++) {
            Clubs clubs = clubsList.get(i);
            int type1 = clubs.type;
            if (type1 == typeID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position of typeId in the id list of the club with the given type, or -1 when no
     * club matches.
     */
    public int loadTypeIndex(String type, String typeId) {
        int clubSize = this.clubSize;
        int typeID = Integer.parseInt(type);
        int typeId2 = Integer.parseInt(typeId);
        for (int i = 0; i < clubSize; i++) {
            Clubs clubs = clubsList.get(i);
            int type1 = clubs.type;
            if (type1 == typeID) {
                List<Integer> types = clubsList.get(i).id;
                int count = types.size();
                for (int j = 0; j < count; j++) {
                    int id = types.get(j);
                    if (id == typeId2) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Builds the quick-hole rows and adapters once, then on each call highlights lastIndex and
     * passes the scores. The back half exists only when there are more than 9 holes.
     */
    @Override
    public void setUpQuickHole() {
        int size1 = mScorecardList != null ? mScorecardList.size() : 0;
        int size = holeList != null ? holeList.size() : 0;
        if (holeNameFront == null) {
            List<HoleRow> holeNameFront = new ArrayList<>(9);
            this.holeNameFront = holeNameFront;
            int count = Math.min(9, size);
            for (int i = 0; i < count; i++) {
                Hole h = holeList.get(i);
                holeNameFront.add(new HoleRow(h.HoleName, false));
            }
            for (int i = count; i < 9; i++) {
                holeNameFront.add(new HoleRow("", false));
            }
            // A tenth blank row follows the nine hole slots.
            holeNameFront.add(new HoleRow("", false));
            frontAdapter = new HoleScoreAdapter(holeNameFront, mContext);
            String branchName7;
            if (holeSize > 9 && size > 9) {
                List<HoleRow> holeNameBehind = new ArrayList<>(9);
                this.holeNameBehind = holeNameBehind;
                int start = 9;
                int count2 = Math.min(18, size);
                for (int i = start; i < count2; i++) {
                    Hole h = holeList.get(i);
                    holeNameBehind.add(new HoleRow(h.HoleName, false));
                }
                // Pads the back half up to nine slots, for example 15 holes leave 3 blank slots
                // starting at position 6.
                for (int i = count2 - start; i < 9; i++) {
                    holeNameBehind.add(new HoleRow("", false));
                }
                holeNameBehind.add(new HoleRow("", false));
                behindAdapter = new HoleScoreAdapter(holeNameBehind, mContext);
                if (newBranchList != null && newBranchList.size() > 1) {
                    branchName7 = newBranchList.get(1).BranchName;
                } else {
                    branchName7 = null;
                }
            } else {
                branchName7 = null;
            }
            String branchName6;
            if (newBranchList != null && !newBranchList.isEmpty()) {
                branchName6 = newBranchList.get(0).BranchName;
            } else {
                branchName6 = "";
            }
            mView.onHoleView(frontAdapter, behindAdapter, branchName6, branchName7);
        }
        if (lastIndex < 9) {
            if (lastIndex < holeNameFront.size()) {
                holeNameFront.get(lastIndex).highlighted = true;
            }
        } else {
            if (holeNameBehind != null) {
                int index = lastIndex - 9;
                if (index < holeNameBehind.size()) {
                    holeNameBehind.get(index).highlighted = true;
                }
            }
        }
        int to = Math.min(9, size1);
        // subList gives views backed by mScorecardList, so the adapters see later changes to those
        // entries.
        frontAdapter.setScores(mScorecardList.subList(0, to));
        frontAdapter.notifyDataSetChanged();
        
        if (behindAdapter != null) {
            if (size1 > 9) {
                int to2 = Math.min(18, size1);
                behindAdapter.setScores(mScorecardList.subList(9, to2));
                behindAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears all per-hole state before a hole loads: records, display rows, green outline, restore
     * flag and wheel.
     */
    public void resetAllScore() {
        removeData();
        mNewTrackRecordList.clear();
        currentRodRecord = null;
        fakeTrackRecordList.clear();
        green1PointList.clear();
        isTrackRestored = false;
        resetWheelIndex();
    }

    /**
     * The display list is cleared and pushed to the view before the records themselves are
     * cleared.
     */
    private void removeData() {
        pointIndex = 0;
        if (fakeTrackRecordList != null) {
            fakeTrackRecordList.clear();
            if (recordAdapter2 != null) {
                refeshList();
            }
        }
        mTrackRecordList.clear();
    }

    /**
     * Pushes the display rows and current HoleScore to the list view.
     */
    public void refeshList() {
        mView.onListViewData(fakeTrackRecordList, mHoleScore);

    }

    /**
     * Reads lastHole, so a hole must have been loaded.
     */
    public void setFairwayHit() {

        if (pointIndex == 0 && !lastHole.HolePar.equals("3")) {
            mFairwayHit = py[pyIndex];
        } else {
            mFairwayHit = "0";
        }
    }

    /**
     * 预处理贝塞尔控制点
     */
    public void setGreenPoint() {
        if (greenBezier != null) {
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = 0;
            float maxY = 0;
            List<Float> pointList;
            int size;
            float temp;
            List<List<Float>> controlPoints = greenBezier.G1;
            // Each control point list alternates x and y; both are scaled and shifted like the
            // image, for example x 300 with scale 2 and offsetx 60 gives 540.
            for (List<Float> controlPoint : controlPoints) {
                pointList = new ArrayList<>();
                size = controlPoint.size();
                for (int i = 0; i < size; i++) {
                    temp = controlPoint.get(i);
                    if (i % 2 == 0) {
                        minX = minX > temp ? temp : minX;
                        maxX = maxX < temp ? temp : maxX;
                        pointList.add(temp * scaleTemp - offsetx);
                    } else {
                        minY = minY > temp ? temp : minY;
                        maxY = maxY < temp ? temp : maxY;
                        pointList.add(temp * scaleTemp - offsety);
                    }
                }
                ConnectPoint c0 = ConnectPoint.fromPoints(pointList);
                green1PointList.add(c0);
            }
            // The centre is the middle of the bounding box of all control points, mapped the same
            // way.
            PointF cp = centerP;
            cp.x = (minX + (maxX - minX) * 0.5f) * scaleTemp - offsetx;
            cp.y = (minY + (maxY - minY) * 0.5f) * scaleTemp - offsety;
        }
    }

    /**
     * Saves a screenshot of the activity under fairwayName, then resets the share helper before
     * giving it the title, text and file path.
     */
    public void share() {
        String picName = fairwayName;
        String path = ImageFileUtils.getImagesDir();
        CommonUtils.saveScreenshot((Activity) mContext, path, picName);

        ShareUtils.newInstance().destroy();
        String title = "数据统计";
        String content = "这个功能太酷啦！";
        String imgUrl = "";
        ShareUtils.newInstance().setShareInf(title, content, imgUrl, path + "/" + picName);
        ShareUtils.newInstance().show(mContext);
    }

    /**
     * Returns ScoreCache's encodeJson of the current scorecard.
     */
    public String getMd5() {
        return mMatchScoreHandler.encodeJson(mScorecardList);
    }

    /**
     * Repeats the data setup of initParams without creating the image loader, track view or marker
     * size.
     */
    public void initParams(int typeid) {
        setUpBranch();
        getMatchInfo();
        loadRecordWheelData();
    }

    /**
     * A saved scorecard with 9 or 18 entries is used as-is, the same list object. Otherwise a
     * blank entry is made for each hole and each saved entry replaces the slot at its Serial - 1,
     * for example Serials 2, 5 and 7 fill slots 1, 4 and 6.
     */
    private void getMatchInfo() {
        if (mMatchScore == null) {
            return;
        }
        List<HoleScore> ScorecardList = mMatchScore.ScorecardList;
        int scoreSize = ScorecardList.size();
        if (scoreSize == 9 || scoreSize == 18) {
            mScorecardList = ScorecardList;
        } else {
            mScorecardList = new ArrayList<>(holeSize);
            for (int i = 0; i < holeSize; i++) {
                HoleScore holeScore = new HoleScore();
                holeScore.Par = holeList.get(i).HolePar;
                holeScore.Penalty = "0";
                holeScore.Putting = "0";
                holeScore.Score = "0";
                holeScore.DA = "0";
                holeScore.recordType = 0;
                // The first nine holes take the out branch id and the rest the in branch id.
                if(i<9){
                    holeScore.BranchId = mRoundMatch.OutId;
                }else {
                    holeScore.BranchId = mRoundMatch.InId;
                }
                holeScore.isAlter = false;
                mScorecardList.add(holeScore);
            }

            for (int i = 0; i < scoreSize; i++) {
                HoleScore holeScore = ScorecardList.get(i);
                int serial = Integer.parseInt(holeScore.Serial)-1;
                mScorecardList.remove(serial);
                mScorecardList.add(serial,holeScore);
            }
        }

        // Taken after mScorecardList is final, so it reflects the scorecard before any editing.
        oldMd5 = getMd5();


    }

}
