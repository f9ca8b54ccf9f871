/*
 * Records a played round's shots on a hole map, keeps the scorecard cached, and uploads hole
 * scores while the round goes on and when it ends. Screen points, map coordinates or an edit of an
 * existing shot all reach doRecord(int, float...), which places a pending point on the
 * GolfTrackView2 and asks the view to show the club wheel. Hole navigation and saving call
 * saveCache/saveCache2, which write mMatchScore to ScoreCache and may call upLoadScore.
 * upLoadScore merges the failed and unsent hole lists kept in VooCache under the match key,
 * computes round totals, sends them through UploadTrackScoreAction and, when the round is
 * finishing, closes the match. initParams must run before any upload because it builds the upload
 * containers, and the view constructor's EventBus registration is undone by detach.
 */
package com.caldelio.Smarthelper.playball.track;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.CareerTrackPresenter;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenGeometry;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.ResourceIconBitmap;
import com.caldelio.Smarthelper.playball.drawer.IPlayBallMUploadCompleteListener;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.UpdateBranchEvent;
import com.caldelio.helper.play.CourseErrorActivity;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.SerializeUtils;

import app.api.CloseMatchRequest;
import app.callback2.LoadingOverListener;
import app.geo.GeoTracker;
import app.scorecard3.ScoreCache;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adds NFC and geo-tracking, score upload and match closing to the base track presenter; most
 * state (mTrackRecordList, mHoleScore, mScorecardList, key, currentHole) is inherited.
 */
public class PlayBallTrackRecordPresenter extends CareerTrackPresenter {

    /**
     * Told only when closeMatch gets a non-null server result.
     */
    IPlayBallMUploadCompleteListener uploadCompleteListener;
    /**
     * Scratch point reused by both isGreen checks, so those checks must not run at the same time.
     */
    PointF pointF = new PointF();
    /**
     * 缓存失败
     */
    VooCache mCache;

    /**
     * Holes the upload action returned with code 10; cached under key + "notRequest" and merged
     * into every later upload.
     */
    List<HoleScore> notRequestScoreList;
    /**
     * Holes returned with code 0; cached under key + "failrecord" and sent again first on the next
     * upload.
     */
    List<HoleScore> failScoreList;
    TrackRebuildView mView;
    /**
     * Half of the tee icon's height; recorded points are shifted up-left by this half size, and
     * isGreen adds it back.
     */
    float teeHeight;
    float teeWidth;
    /**
     * 缓存提交的比赛成绩
     */
    private MatchScore uploadScore;
    /**
     * Set to the same object as mMatchScore.Match in setUploadMatchScore, so the totals
     * upLoadScore writes here also change the live match.
     */
    private RoundMatch uploadRoundMatch;
    /**
     * Shared list inside uploadScore; it is cleared and refilled on each upload.
     */
    private List<HoleScore> uploadScoreList;
    /**
     * Set by saveScore and cleared by notFinish. While true, the whole card is uploaded, upload
     * failures raise the finish alert, and closeMatch runs.
     */
    private boolean isFinish;
    /**
     * Last screen point handed to a doRecord overload; isGreen() and doRecord(int, float...) read
     * it, so it must be set before they run.
     */
    float[] point;
    double latitude;
    double longitude;
    /**
     * Tee east and north from setParams; addOneScore(1) passes them to transformPoint in (north,
     * east) order.
     */
    double teeE;
    double teeN;
    double AE;
    double AN;
    double BE;
    double BN;
    double GE;
    double GN;
    float scale;

    /**
     * Built by initBlue and destroyed by detach; every use checks for null.
     */
    public NfcTrackRecordController mNfcTrackRecordController;

    /**
     * Builds no track view and does not register on EventBus; only the cache and Gson are set up.
     */
    public PlayBallTrackRecordPresenter() {
        gson = new Gson();
        mCache = VooCache.get(mContext);
    }

    /**
     * Sizes the GolfTrackView2 to the full display, takes half the tee icon's size for point
     * offsets, and registers for UpdateBranchEvent, so detach must be called to unregister.
     */
    public PlayBallTrackRecordPresenter(TrackRebuildView mView) {
        super(mView);
        this.mView = mView;
        gson = new Gson();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        mHeight = heightPixels;
        trackRecordView = new GolfTrackView2(mContext, mWidth, heightPixels, mHeight, 0);
        trackRecordView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mCache = VooCache.get(mContext);
        Bitmap teeBitmap = ResourceIconBitmap.create(mContext, 5).bitmap;
        teeHeight = teeBitmap.getHeight() * 0.5F;
        teeWidth = teeBitmap.getWidth() * 0.5F;
        EventBus.getDefault().register(this);
    }

    /**
     * Maps the context's branch and hole to one flat index, reloads that hole's track, then caches
     * the match and uploads the hole only if it is holed or has recordType 1.
     */
    public void saveScoreBySwitchHole() {
        setCurrentHoleIndex(((PlayballContext) mContext).getCurrentBranchIndex(), ((PlayballContext) mContext).getCurrentHoleIndex());
        resetQuickHole();
        doLoadCurrentHoleTrack(currentHole);
        saveCache2(true);

    }

    /**
     * Inserts one shot at 1-based position type. Type 1 puts it at the tee with serial 1. Type
     * size + 1 appends it 60 px above the last point with that point's serial + 1. Any other type
     * uses the midpoint of its two neighbours. For example, with 3 points, type 2 gives index 1,
     * the midpoint of points 0 and 1, and serial Serial(0) + 1.
     */
    public void addOneScore(int type) {
        if (type == 1) {
            CommonPoint commonPoint = trackRecordView.transformPoint(teeN, teeE);
            float[] point = {(float) commonPoint.x - teeWidth, (float) commonPoint.y - teeHeight};
            doRecord(point, -1, 0, 1);
        } else {
            int index = type - 1;
            CommonPoint ptUp;
            CommonPoint ptDown;
            //添加在最后面
            if (type == getPointSize() + 1) {
                ptUp = trackRecordView.getScreenPoint(index - 1);
                // Serial is stored as a string, so a non-numeric value throws
                // NumberFormatException here.
                int nfcSerial = Integer.parseInt(mTrackRecordList.get(index - 1).Serial);
                float[] point = {(float) ptUp.x - teeWidth, (float) ptUp.y - 60.0F};
                doRecord(point, -1, index, nfcSerial + 1);
            } else {
                ptUp = trackRecordView.getScreenPoint(index - 1);
                ptDown = trackRecordView.getScreenPoint(index);
                int nfcSerial = Integer.parseInt(mTrackRecordList.get(index - 1).Serial);
                float[] point = {(float) ((ptUp.x + ptDown.x) * 0.5 - teeWidth), (float) ((ptUp.y + ptDown.y) * 0.5 - teeHeight)};
                doRecord(point, -1, index, nfcSerial + 1);
            }
        }


    }

    public void addScoreFromNfc() {
    }

    /**
     * Clears the real list and the displayed list together, so their indexes stay aligned, then
     * redraws.
     */
    public void delAllScore() {
        mTrackRecordList.clear();
        fakeTrackRecordList.clear();
        refeshList();
        trackRecordView.clearPoints();
    }

    @Override
    public void delCurrentTraceRecord(TraceRecord record) {
        CommonUtils.logDebug("test10 currentHole = " + currentHole);
        CommonUtils.logDebug("test10 tr.nfcOriginSerial = " + record.nfcOriginSerial);
        GeoTracker tracker = GeoTracker.getInstance();
        if (tracker != null) {
            tracker.deletePoint(currentHole, record.nfcOriginSerial);
        }
    }

    @Override
    public void delDuplicatePoint(TraceRecord record, double lat, double lng) {
        super.delDuplicatePoint(record, lat, lng);
        List<Integer> nfcToSerial = record.nfcToSerial;
        if (nfcToSerial != null) {
            int size = nfcToSerial.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    CommonUtils.logDebug("tester通知策略 index i=" + i);
                    int holeIndex = nfcToSerial.get(i);
                    if (holeIndex != lastIndex) {
                        List<TraceRecord> list = mScorecardList.get(holeIndex).TrackRecordList;
                        if (list != null && list.size() != 0) {
                            // 从其他洞的记录中删除同一 NFC 点
                            int listSize = list.size();
                            for (int j = 0; j < listSize; j++) {
                                TraceRecord other = list.get(j);
                                if (other.nfcOriginSerial == record.nfcOriginSerial) {
                                    // Breaking right after the removal keeps the loop from reading
                                    // past the list, since listSize was taken before the removal.
                                    list.remove(other);
                                    break;
                                }
                            }
                            continue;
                        }
                        GeoTracker tracker = GeoTracker.getInstance();
                        if (tracker != null) {
                            tracker.updatePointPosition(mContext, record.nfcOriginSerial, lastIndex, lat, lng);
                        }
                        break;
                    }
                }
                CommonUtils.logDebug("test25 delDuplicatePoint serial = " + record.Serial);
                // Runs once the list was non-empty, replacing every link the loop visited with the
                // single current hole.
                record.nfcToSerial.clear();
                record.nfcToSerial.add(lastIndex);
            }
        }
    }

    /**
     * index points into the displayed list; its key is the position in mTrackRecordList. The shot
     * before it gets Distance "0" because it no longer leads anywhere, and an emptied hole has its
     * Score reset to "0". For example, deleting key 2 zeroes record 1's Distance and removes
     * record 2 from the list and from the view.
     */
    public synchronized void delOneScore(int index) {
        int recordKey = fakeTrackRecordList.get(index).key;
        if (recordKey > 0) {
            mTrackRecordList.get(recordKey - 1).Distance = "0";
        }
        mTrackRecordList.remove(recordKey);
        trackRecordView.removePoint(recordKey);
        if (mTrackRecordList.size() > 0) {
            updateList();
        } else {
            fakeTrackRecordList.clear();
            mHoleScore.Score = "0";
            refeshList();
        }
        if (pointIndex > 0) {
            pointIndex--;
        }
        setCurrentScore();
    }

    @Override
    public void doRevokeRecord() {
        super.doRevokeRecord();
        // With no shot displayed and pointIndex at 0, the pending first point is also removed from
        // the view.
        if (pointIndex == 0 && fakeTrackRecordList.size() == 0) {
            trackRecordView.removePoint(pointIndex);
        }

    }

    @Override
    public void doRemoveTag() {
        super.doRemoveTag();
    }

    public void feedback() {
        Intent intent = new Intent(activity, CourseErrorActivity.class);
        intent.putExtra("fb_courseId", mMatchScore.Match.CourseId);
        activity.startActivity(intent);
    }

    /**
     * Unlike saveCache2, this uploads whenever asked and also stores key as the "Scorecard"
     * preference. The match is written only when the match, its Match and key all exist, with the
     * context's current branch and hole.
     */
    public void saveCache(boolean isUpdScore) {
        if (isUpdScore) {

            upLoadScore(mHoleScore);
        }
        if (mMatchScore != null && mMatchScore.Match != null && key != null) {
            mMatchScore.Match.currentBranch = ((PlayballContext) mContext).getCurrentBranchIndex();
            mMatchScore.Match.currentHole = ((PlayballContext) mContext).getCurrentHoleIndex();

            ScoreCache.getInstance().putPreference(mContext, "Scorecard", key);
            ScoreCache.getInstance().putCached(mContext, key, mMatchScore);

        }
    }

    /**
     * Reapplies lastHole when there is one, then caches the match without uploading.
     */
    public void saveCurrentScoreUndoUpload() {
        int size = 0;
        if (mTrackRecordList != null) {
            size = mTrackRecordList.size();
        }
        if (lastHole != null && size >= 0 && trackRecordView != null) {
            setCurrentHole(lastHole);
        }
        saveCache(false);
    }

    /**
     * Uploads only a hole that is holed or has recordType 1; the cache write is the same as
     * saveCache's but leaves the preference alone.
     */
    public void saveCache2(boolean isUpdScore) {
        if (isUpdScore) {
            if (mHoleScore.isInHole || mHoleScore.recordType == 1) {
                upLoadScore(mHoleScore);
            }
        }
        if (mMatchScore != null && mMatchScore.Match != null && key != null) {
            mMatchScore.Match.currentBranch = ((PlayballContext) mContext).getCurrentBranchIndex();
            mMatchScore.Match.currentHole = ((PlayballContext) mContext).getCurrentHoleIndex();
            ScoreCache.getInstance().putCached(mContext, key, mMatchScore);

        }
    }

    /**
     * Same as saveCache2(boolean), but checks and uploads the given hole instead of mHoleScore.
     */
    public void saveCache2(boolean isUpdScore, HoleScore hs) {
        if (isUpdScore && (hs.isInHole || hs.recordType == 1)) {
            upLoadScore(hs);
        }
        if (mMatchScore != null && mMatchScore.Match != null && key != null) {
            mMatchScore.Match.currentBranch = ((PlayballContext) mContext).getCurrentBranchIndex();
            mMatchScore.Match.currentHole = ((PlayballContext) mContext).getCurrentHoleIndex();
            ScoreCache.getInstance().putCached(mContext, key, mMatchScore);

        }
    }

    /**
     * Puts mHoleScore back into slot lastIndex and points the match at this list.
     */
    public void setHoleScoreByCard() {
        mScorecardList.remove(lastIndex);
        mScorecardList.add(lastIndex, mHoleScore);
        mMatchScore.ScorecardList = mScorecardList;
    }


    public void setQuickHole(List<HoleRow> holeNameFront, List<HoleRow> holeNameBehind) {
        this.holeNameFront = holeNameFront;
        this.holeNameBehind = holeNameBehind;
    }

    /**
     * In a tracked round not using scoringType 2, the tracker is asked to finish; the listener
     * from initBlue then saves and uploads. Otherwise the current hole is saved and uploaded here
     * at once.
     */
    public void saveScore(boolean isFinish) {
        this.isFinish = isFinish;
        boolean isChooseCount = mMatchScore != null && mMatchScore.scoringType == 2;
        if (GeoTracker.getInstance() != null && mMatchScore.track && (!isChooseCount)) {
            GeoTracker.getInstance().finishCompute();
        } else {
            saveCurrentHole();
            saveCache(true);
        }
    }

    public void notFinish() {
        isFinish = false;
    }

    /**
     * p is ignored; this always records a new point.
     */
    public void doRecord(float[] point, int p) {
        this.point = point;
        doRecord(-1);
    }

    /**
     * haveSerial must hold the insert index and then the serial when p is -1.
     */
    public void doRecord(float[] point, int p, float... haveSerial) {
        this.point = point;
        doRecord(p, haveSerial);
    }

    /**
     * Converts map coordinates to screen space and shifts by half the tee icon, as addOneScore
     * does for the tee.
     */
    public void doRecord(double latitude, double longitude, int p) {
        this.latitude = latitude;
        this.longitude = longitude;
        CommonPoint commonPoint = trackRecordView.transformPoint(latitude, longitude);
        this.point = new float[]{(float) commonPoint.x - teeWidth, (float) commonPoint.y - teeHeight};
        doRecord(-1);
    }

    /**
     * A branch change replaces the match, its round and its scorecard, then rebuilds branch and
     * quick-hole data. holeNameFront is cleared first, and the NFC controller gets the new hole
     * count and the out and in changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateBranchEvent emn) {
        if (emn != null && emn.getSingleMatch() != null) {
            mMatchScore = emn.getSingleMatch();
            mRoundMatch = mMatchScore.Match;
            mScorecardList = mMatchScore.ScorecardList;
            updateBranch();
            holeNameFront = null;
            setUpQuickHole();
            if (mNfcTrackRecordController != null) {
                mNfcTrackRecordController.container.updateFigureOutHoles(mScorecardList.size(), emn.getOutChanged(), emn.getInChanged());
                mNfcTrackRecordController.updateRecordList();
            }
        }

    }


    /**
     * Must be paired with the view constructor, which registered this object on EventBus.
     */
    public void detach() {
        if (mNfcTrackRecordController != null) {
            mNfcTrackRecordController.destroy();
            mNfcTrackRecordController = null;
        }
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void setScoreView(String triceDetail) {

    }

    public void setUploadCompleteListener(IPlayBallMUploadCompleteListener uploadCompleteListener) {
        this.uploadCompleteListener = uploadCompleteListener;
    }

    /**
     * Passes the current flat hole index to the NFC controller, if there is one.
     */
    public void setHoleIndex() {
        CommonUtils.logDebug(mNfcTrackRecordController + "<<<setHoleIndex");
        if (mNfcTrackRecordController != null) {
            mNfcTrackRecordController.setNfcHoleIndex(currentHole);
        }
    }


    public void initBlue() {
        // A tracked round turns the club taps that the device relays into this round's shots. Ending
        // it (saveScore) has the tracker place every point; then the holes are rebuilt and saved.
        mNfcTrackRecordController = new NfcTrackRecordController(this, mContext, mMatchScore.Match.PlayerId);
        // Without a tracker no listener is set; saveScore checks the same instance and then saves
        // directly.
        if (GeoTracker.getInstance() != null) {
            GeoTracker.getInstance().setComputeListener(() -> {
                saveCurrentHole();
                mNfcTrackRecordController.setAllHoleScore();
                saveCache(true);
            });
        }
    }

    @Override
    public void initParams(int index) {
        super.initParams(index);
        setUploadMatchScore();
    }

    @Override
    public boolean isSetGreen() {
        return false;
    }

    @Override
    public void goToTrack() {
        if (((PlayballContext) mContext).isFragmentRecord()) {
            ((PlayballContext) mContext).setTrackData();
            ((PlayballContext) mContext).setFragmentSwitchChecked(true);
        }
    }


    @Override
    public void notifyNFc() {

    }


    /**
     * Lists are read from VooCache under the match key; a missing entry becomes an empty list. The
     * upload MatchScore shares Match with mMatchScore but gets its own scorecard list.
     */
    private void setUploadMatchScore() {
        failScoreList = (List<HoleScore>) mCache.getAsObject(key + "failrecord");
        if (failScoreList == null) {
            failScoreList = new ArrayList<>();
        }
        notRequestScoreList = (List<HoleScore>) mCache.getAsObject(key + "notRequest");
        if (notRequestScoreList == null) {
            notRequestScoreList = new ArrayList<>();
        }
        uploadScore = new MatchScore();
        uploadRoundMatch = uploadScore.Match = mMatchScore.Match;
        uploadScoreList = uploadScore.ScorecardList = new ArrayList<>();
    }

    /**
     * Clears the drawn points before loading the hole, then refreshes the NFC data and the
     * displayed list.
     */
    public void getCurrentHole() {
        pointList.clear();
        getCurrentHole(currentHole);
        updateNfcList();
    }

    private void updateNfcList() {
        if (mNfcTrackRecordController != null) {
            mNfcTrackRecordController.setNfcData(mTrackRecordList);
        }
        // The displayed list is rebuilt only when the hole has shots.
        if (mHoleScore.TrackRecordList != null && mHoleScore.TrackRecordList.size() > 0) {
            super.updateList();
        }
    }


    /**
     * A branch above 0 holds the back nine, so branch 1 with index 2 gives flat hole 11.
     */
    public void setCurrentHoleIndex(int branch, int index) {
        currentHole = (branch > 0 ? index + 9 : index);
    }

    public void setCurrentHoleIndex2(int currentHole) {
        this.currentHole = currentHole;
    }


    public void getCurrentBranch() {

    }


    /**
     * Builds the upload from failed holes plus unsent holes, dropping duplicates with removeAll
     * before addAll. An altered hole has its flag cleared and is moved to the end. It then
     * computes totals over the whole card and sends them.
     */
    public void upLoadScore(HoleScore holeScore) {
        CommonUtils.logDebug("upLoadScore ");
        uploadScoreList.clear();
        uploadScoreList.addAll(failScoreList);
        uploadScoreList.removeAll(notRequestScoreList);
        uploadScoreList.addAll(notRequestScoreList);
        if (holeScore.isAlter) {
            holeScore.isAlter = false;
            uploadScoreList.remove(holeScore);
            uploadScoreList.add(holeScore);
        }
        Logger.errorLong("aaaa", "失败" + new Gson().toJson(failScoreList));
        Logger.errorLong("aaaa", "没" + new Gson().toJson(notRequestScoreList));
        Logger.errorLong("aaaa", "当前" + new Gson().toJson(holeScore));
        // Unparsable or null fields count as 0.
        int holes = 0, score = 0, da = 0, gir = 0, parHole = 0;
        for (HoleScore mh : mMatchScore.ScorecardList) {
            int s = 0;
            if (mh.Score != null) {
                try {
                    s = Integer.parseInt(mh.Score);
                } catch (NumberFormatException e) {
                }
            }
            score += s;
            int d = 0;
            try {
                if (mh.DA != null) {
                    d = Integer.parseInt(mh.DA);
                }
            } catch (NumberFormatException e) {
            }
            // Drive accuracy counts only holes whose Par is known and not "3"; GIR counts every
            // hole, and holes counts those with a non-zero score.
            if (mh.Par != null && !mh.Par.equals("3")) {
                if (d == 1) {
                    da += d;
                }
                parHole++;
            }
            int g = 0;
            try {
                if (mh.Gir != null) {
                    g = Integer.parseInt(mh.Gir);
                }
            } catch (NumberFormatException e) {
            }
            if (g == 1) {
                gir += g;
            }
            if (s != 0) holes++;
        }
        int dap = 0, girp = 0;
        if (parHole != 0)
            dap = Math.round(da / (float) parHole * 100);
        if (holes != 0)
            girp = Math.round(gir / (float) holes * 100);
        uploadRoundMatch.Score = String.valueOf(score);
        uploadRoundMatch.DA = String.valueOf(dap);
        uploadRoundMatch.Gir = String.valueOf(girp);
        uploadRoundMatch.Holes = String.valueOf(holes);
        uploadRoundMatch.MD5 = getMd5();
        uploadRoundMatch.Id = mMatchScore.Match.Id;

        // A match Id containing 年 is sent as an empty Id.
        if (uploadRoundMatch.Id.contains("年")) {
            uploadRoundMatch.Id = "";
        }
        MatchScore uploadScore2 = uploadScore;
        if (isFinish) {
            // When finishing, a deep copy of the whole card is sent instead of the merged list,
            // without holes whose Score is null or "0".
            uploadScore2 = SerializeUtils.deepCopy(mMatchScore);
            // 0分对应的数据不用上传
            for (Iterator<HoleScore> iterator = uploadScore2.ScorecardList.iterator(); iterator.hasNext(); ) {
                HoleScore hs = iterator.next();
                if (hs.Score == null || "0".equals(hs.Score)) {
                    iterator.remove();
                }
            }
        }
        // With no hole to send, no upload goes out. Finishing sends the whole card, also the holes
        // left before they were holed; with none scored it goes straight to closing the match.
        if (uploadScore2.ScorecardList.size() == 0) {
            if (isFinish) {
                closeMatch();
            }
            return;
        }
        // The callback handles four result codes; any other code, or a non-Result object, changes
        // nothing.
        UploadTrackScoreAction.getInstance().getMessage(key, false, uploadScore2, mContext, new LoadingOverListener() {

            @Override
            public void loadingOver(Object res) {
                if (res instanceof UploadTrackScoreAction.Result) {
                    UploadTrackScoreAction.Result result = (UploadTrackScoreAction.Result) res;
                    switch (result.code) {
                        case 0: // 失败
                            failScoreList.clear();
                            // Keeps exactly the holes the server returned and writes both that
                            // list and the match to the cache.
                            failScoreList.addAll(result.uploadScoreList);
                            mCache.put(key + "failrecord", (Serializable) failScoreList);
                            ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
                            if (isFinished(PlayBallTrackRecordPresenter.this)) {
                                alertFinishFail(PlayBallTrackRecordPresenter.this);
                            }
                            break;
                        case 1: // 成功
                            failScoreList.clear();
                            File failFile = mCache.file(key + "failrecord");
                            if (failFile != null) {
                                failFile.delete();
                            }
                            // Takes the server's match Id. closeMatch runs only when no unsent
                            // holes remain, and even then only while isFinish is set.
                            mMatchScore.Match.Id = result.matchId;
                            Log.e("aaaa", "Match.Id=" + res.toString());
                            if (!hasNotRequestScores(PlayBallTrackRecordPresenter.this)) {
                                runCloseMatch(PlayBallTrackRecordPresenter.this);
                            }
                            break;
                        case 10: // 有未提交的结果
                            if (result.uploadScoreList.size() > 0) {
                                // Adds the returned holes with no duplicates before the list is
                                // written to the cache.
                                notRequestScoreList.removeAll(result.uploadScoreList);
                                notRequestScoreList.addAll(result.uploadScoreList);
                            }
                            // 保存没提交成功的列表
                            mCache.put(key + "notRequest", (Serializable) notRequestScoreList);
                            if (isFinished(PlayBallTrackRecordPresenter.this)) {
                                alertFinishFail(PlayBallTrackRecordPresenter.this);
                            }
                            break;
                        case 11:
                            // Code 11 empties the unsent list and deletes its cache file.
                            notRequestScoreList.clear();
                            File notRequestFile = mCache.file(key + "notRequest");
                            if (notRequestFile != null) {
                                notRequestFile.delete();
                            }
                    }
                }

            }
        });
    }

    /**
     * This and the three static methods below forward to instance members for the upload callback.
     */
    public static void alertFinishFail(PlayBallTrackRecordPresenter pres) {
        pres.onFinishAlertFail();
    }

    public static boolean isFinished(PlayBallTrackRecordPresenter pres) {
        return pres.isFinish;
    }

    public static boolean hasNotRequestScores(PlayBallTrackRecordPresenter pres) {
        return pres.hasNotRequest();
    }

    public static void runCloseMatch(PlayBallTrackRecordPresenter pres) {
        pres.closeMatch();
    }

    private boolean hasNotRequest() {
        return notRequestScoreList != null && notRequestScoreList.size() > 0;
    }

    /**
     * Does nothing unless the round is finishing. A non-null server result caches the match and
     * calls the listener; a null result shows the finish-failure alert through the view.
     */
    private void closeMatch() {
        if (isFinish) {//关闭比赛
            CommonUtils.logDebug("back sucess closeMatch" + mMatchScore.Match.Id);
            CloseMatchRequest.getInstance().getMessage(mContext, new LoadingOverListener() {
                @Override
                public void loadingOver(Object result) {
                    if (result != null) {
                        ScoreCache.getInstance().putCached(mContext, key, mMatchScore);
                        if (uploadCompleteListener != null) {
                            uploadCompleteListener.onUploadComplete();
                        }
                    } else {
                        alertFinishFail(PlayBallTrackRecordPresenter.this);
                    }

                }
            }, mMatchScore.Match.PlayerId, mMatchScore.Match.Id);

        }
    }

    /**
     * Returns "000" when the match or its Match is null, since the NullPointerException is caught.
     */
    public String getMatchId() {
        try {
            return mMatchScore.Match.Id;
        } catch (Exception e) {
            return "000";
        }
    }


    private void onFinishAlertFail() {
        mView.onFinishAlertFail();
    }

    @Override
    public List<TraceRecord> getTrackFakeRecordList() {
        return fakeTrackRecordList;
    }

    @Override
    public List<TraceRecord> getTrackRecordList() {
        return mTrackRecordList;
    }

    public GolfTrackView2 getTrackView() {
        return trackRecordView;
    }

    public HoleScore getHoleScore() {
        return mHoleScore;
    }

    public List<HoleScore> getScorecardList() {
        return mScorecardList;
    }

    /**
     * True when the round already has a score that is neither empty nor "0".
     */
    public boolean isAlert() {
        return mMatchScore.Match.Score != null && !"".equals(mMatchScore.Match.Score) && !"0".equals(mMatchScore.Match.Score);
    }

    public String getCourseId() {
        return mMatchScore.Match.CourseId;
    }

    public int getCurrentHoleIndex() {
        return currentHole;
    }

    public HoleScore getCurrentHoleScore(int pos) {
        return mScorecardList.get(pos);
    }

    /**
     * Also loads that hole and moves the NFC controller to it.
     */
    public void setCurrentHoleIndex(int currentHole) {
        this.currentHole = currentHole;
        setCurrentHole(currentHole);
        if (mNfcTrackRecordController != null) {
            mNfcTrackRecordController.setNfcHoleIndex(this.currentHole);
        }

    }

    public void setCurrentScore() {
        ((PlayballContext) mContext).setCurrentScore();
    }

    /**
     * One less than the next serial, as a number.
     */
    public int getCurrentScore2() {
        return getNextSerial() - 1;
    }

    /**
     * Same value as getCurrentScore2, as a string.
     */
    public String getCurrentScore() {
        return Integer.toString(getNextSerial() - 1);
    }

    public String getKey() {
        return key;
    }

    public MatchScore getMatchScore() {
        return mMatchScore;
    }

    public void setGroupMatchScore(MatchScore mMatchScore) {
        this.mMatchScore = mMatchScore;
        mRoundMatch = this.mMatchScore.Match;
        mScorecardList = this.mMatchScore.ScorecardList;
    }

    /**
     * The green outline is rebuilt from the new scale and offsets before the view gets it,
     * together with the course reference points.
     */
    public void setParams(float scale, float offsetx, float offsety, double aEast, double aNorth,
                          double bEast, double bNorth, double gEast, double gNorth, double teeE, double teeN) {
        this.scaleTemp = scale;
        this.offsetx = offsetx;
        this.offsety = offsety;
        this.teeE = teeE;
        this.teeN = teeN;
        green1PointList.clear();
        setGreenPoint();
        mView.onTrackViewReduce(aEast, aNorth, bEast, bNorth, gEast, gNorth, teeE, teeN, getGreenList());
    }

    public ArrayList<ConnectPoint> getGreenList() {
        return green1PointList;
    }

    @Override
    public void doLastHole() {
        super.doLastHole();
        saveCache2(true);
    }

    @Override
    public void doNextHole() {
        super.doNextHole();
        saveCache2(true);
    }

    @Override
    public void doQuickHole(int branch, int hole) {
        super.doQuickHole(branch, hole);
        saveCache2(true);
    }

    /**
     * Adds back the half-icon offset so the map point is tested itself, not the icon corner; it
     * does not check for an empty outline.
     */
    private boolean isGreen(double lat, double lng) {
        CommonPoint commonPoint = trackRecordView.transformPoint(lat, lng);
        pointF.x = (float) commonPoint.x + teeWidth;
        pointF.y = (float) commonPoint.y + teeHeight;

        return GreenGeometry.isPointInside(green1PointList, pointF);
    }

    /**
     * Tests the last recorded point; an empty or null outline counts as not on the green.
     */
    private boolean isGreen() {
        pointF.x = point[0] + teeWidth;
        pointF.y = point[1] + teeHeight;

        return green1PointList != null && green1PointList.size() != 0 && GreenGeometry.isPointInside(green1PointList, pointF);
    }


    @Override
    public void doRecord(int p, float... haveSerial) {
        int index = 0;
        int nfcSerial = 0;

        if (p == -1) {
            resetWheelIndex();
            //是否碰了绿区域
            if (isGreen()) {
                ganTypeIndex = clubSize - 1;
                ganXhIndex = 1;
            }
            if (haveSerial.length > 0) {
                index = (int) haveSerial[0];
                pointIndex = index;
                nfcSerial = (int) haveSerial[1];
                trackRecordView.insertPendingPoint(point, index);
            } else {
                index = getPointSize();
                pointIndex = index;
                nfcSerial = getNextSerial();
                trackRecordView.commitPendingPoint(point);
            }
        } else {
            pointIndex = p;
            index = p;
            nfcSerial = Integer.parseInt(mTrackRecordList.get(index).Serial);
        }
        // The wheel gets 0 only for the first shot on a hole whose par is not "3", and 8
        // otherwise; so a par-4 tee shot gives 0 and a par-3 tee shot gives 8.
        int isTantent = 8;
        if (pointIndex == 0 && !(mCurrentPar.equals("3")))
            isTantent = 0;
        mView.onShowWheel(pyIndex, ganTypeIndex, ganXhIndex,
                faIndex, isTantent, nfcSerial);

    }

}
