/*
 * Drives a per-hole shot-track editor for team-match scoring. It reads the match and player from
 * the launching intent and builds the hole list from the cached course branches. It loads each
 * hole's map image, scales it to the screen and turns the green outline into screen coordinates,
 * then restores or edits the shots placed on the track view. trackRecordList holds one record per
 * map point, and fakeTrackRecordList is a display list rebuilt by updateList, in which putts
 * expand into several rows and stroke serials are renumbered. Saving converts the records into a
 * shifted format stored on the hole's score, and restoring undoes that shift. initParams must run
 * first; loading a hole saves the previous one, and the image-load callback then sizes the map and
 * restores the new hole's track.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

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

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.helper.config.AppConfig;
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
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenBezier;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenGeometry;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.ResourceIconBitmap;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.SerializeUtils;
import com.caldelio.helper.utils.UnitUtils;

import app.util.ClubUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds all editing state in public fields that the callback and the track view read and change;
 * the callback supplies the Activity and receives every UI update.
 */
public class TrackRebuildPresenter extends TeamMatchRecordBase implements TeamMatchTrackView {
    /**
     * Holes of the out branch followed by those of the in branch, so indexes 0-8 belong to the
     * first selected branch and 9-17 to the second.
     */
    public ArrayList<Hole> holeList;
    public TraceRecord currentRecord;                               //当前编辑的点
    public int holeCount;
    /**
     * Fairway-direction code for the shot being added or edited, set by setFairwayHit from
     * fairwayHitValues, or "0" when direction does not apply.
     */
    public String fairwayHit;
    /**
     * Quick-hole rows for holes 0-8 plus one blank trailing row; built once by setUpQuickHole.
     */
    public List<HoleRow> frontHoleRows;
    public List<HoleRow> backHoleRows;
    public HoleScoreAdapter frontHoleAdapter;
    public TraceRecordAdapter recordAdapter;
    public HoleScoreAdapter backHoleAdapter;
    /**
     * Mirrors currentHoleScore.isInHole; both are changed together by setInHole and
     * setInHoleFalse.
     */
    public boolean inHole;
    public int screenWidth;
    public int screenHeight;
    /**
     * Height available for the hole map: the screen height minus reservedFactor twelfths, e.g.
     * 1920 / 12 * (12 - 2) = 1600.
     */
    public float mapHeight;
    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;
    public GolfTrackView2 trackView;
    public Gson gson;
    /**
     * Pixel positions of reference points A and B on the hole image; with the screen size they fix
     * mapScale and the offsets.
     */
    public int pixelAx;
    public int pixelAy;
    public int pixelBx;
    public int pixelBy;
    /**
     * Projected coordinates of points A and B, passed to the track view so it can map between
     * pixels and ground positions.
     */
    public double aEasting;
    public double aNorthing;
    public double bEasting;
    public double bNorthing;
    /**
     * Easting and northing come from the first cup position (longitude and latitude); tee values
     * come from getTeeEN.
     */
    public double greenEasting;
    public double greenNorthing;
    public double teeEasting;
    public double teeNorthing;
    public String holeImageUrl;
    public Hole currentHole;
    public int holeIndex;
    /**
     * Marker icon size, used by isGreen to move a touch from the icon corner to its centre.
     */
    public int markerHeight;
    public String branchId;
    public int markerWidth;
    public String holeId;
    public List<ResultTeamMatch> teamMatchList;
    public String holePar;
    public ResultTeamMatch currentMatch;
    public GreenBezier greenBezier;
    /**
     * Branch ids from the intent extras "out" and "in"; getMatchInfo gives holes below 9 the out
     * id and the rest the in id.
     */
    public String outBranchId;
    public int currentHoleIndex;
    public String inBranchId;
    /**
     * Pixels-per-image-pixel factor from handFairwayControl; setGreenPoint multiplies outline
     * coordinates by it before subtracting offsetX/offsetY.
     */
    public float mapScale;
    public String outBranchName;
    public float offsetX;
    public String inBranchName;
    public float offsetY;
    public String playerId;
    /**
     * Position of the signed-in player in teamMatchList, set in getIntentData and recomputed by
     * removePlayer.
     */
    public int selfPlayerIndex;
    public List<TeeInfo> teeList;
    public String courseName;
    public boolean nearGreen;                                       //是否接近果岭
    public String matchId;
    public boolean isSelfInMatch;
    public ScoreSerialComparator scoreComparator;
    public List<Clubs> clubsList;                                   //球杆数据
    /**
     * One score per hole, indexed like holeList; getMatchInfo pads it to holeCount, and it becomes
     * currentMatch.ScorecardList.
     */
    public List<TeamMatchHoleScore> scoreList;
    /**
     * Penalty wheel choices "0", "1" and "2", built by loadRecordWheelData.
     */
    public List<String> penaltyOptions;
    public int clubsCount;
    public TeamMatchHoleScore currentHoleScore;
    /**
     * Reused by isGreen so each touch test does not allocate a new point.
     */
    public PointF touchPoint;
    public String currentPlayerId;
    public int pointIndex;                                          //选择的点的index
    public int currentPlayerIndex;
    public VooCache vooCache;
    public List<Branch> branchList;
    /**
     * Branches actually played, in hole order; index / 9 selects the branch of a hole.
     */
    public List<Branch> selectedBranches;
    /**
     * Editable shot records, one per point on the track view and in the same order; key and
     * Distance are kept in step with the view.
     */
    public List<TraceRecord> trackRecordList = new ArrayList<>();
    /**
     * Together with reservedFactor sets the fraction of the screen height given to the map (10/12
     * with the defaults).
     */
    public float scaleFactor = 12.0F;
    public float reservedFactor = 2.0F;
    /**
     * On completion the callback is told first, then the bitmap is scaled and the hole's track
     * restored; a failed load only reports the failure.
     */
    public ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingCancelled(String uri, View view) {}

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
            callback.onBitmapSuccess();
            handFairwayControl(bitmap);
        }

        @Override
        public void onLoadingFailed(String uri, View view, FailReason reason) {
            callback.onBitmapFail();
        }

        @Override
        public void onLoadingStarted(String uri, View view) {
            callback.onLoadingView(View.VISIBLE);
        }
    };
    public ArrayList<ConnectPoint> greenConnectPoints = new ArrayList<>();   //果岭的连接点数据
    /**
     * Screen position of the green's bounding-box centre, computed by setGreenPoint.
     */
    public PointF greenCenter = new PointF();
    /**
     * Indexes fairwayHitValues; the default 1 selects "1".
     */
    public int fairwayIndex = 1;
    public int clubIndex = 0;
    public int clubModelIndex = 0;
    public int penalty = 0;
    public String[] fairwayHitValues = {"-1", "1", "-2"};          //方向选择
    /**
     * Rows shown in the list: every non-putter record once, and a putter record once per putt; a
     * putter record with zero putts is omitted.
     */
    public List<TraceRecord> fakeTrackRecordList = new ArrayList<>();
    public ArrayList<CommonPoint> pointList = new ArrayList<>();    //画点所用的点
    /**
     * Saved-format records produced by setCurrentHole; a copy of it is stored on the hole score.
     */
    public List<TraceRecord> savedRecordList = new ArrayList<>();
    public TeamMatchRecordCallback callback;
    public Context context;
    public Activity activity;
    public Intent intent;

    /**
     * The callback's context must be an Activity, because it is cast and its launching intent is
     * kept.
     */
    public TrackRebuildPresenter(TeamMatchRecordCallback callback) {
        this.callback = callback;
        intent = (activity = (Activity) (context = callback.getContext())).getIntent();
    }

    /**
     * Removes the entry and, while any remain, points currentMatch back at the first entry and
     * reloads that player's scores and the current hole. Returns false when the list became empty,
     * so the caller can stop recording. selfPlayerIndex keeps its old value when the removed entry
     * was the signed-in player.
     */
    public boolean removePlayer(int index) {
        boolean isSelf = teamMatchList.get(index).PlayerId.equals(playerId);
        int i = 0;
        if (isSelf) {
            isSelfInMatch = false;
        }
        teamMatchList.remove(index);
        int size = teamMatchList.size();
        if (size > 0) {
            currentMatch = teamMatchList.get(0);
            for (; i < size; i++) {
                if (teamMatchList.get(i).PlayerId.equals(playerId)) {
                    selfPlayerIndex = i;
                    break;
                }
            }
            getMatchInfo();
            onPlayerChanged();
            loadHole(holeIndex);
            return true;
        }
        return false;
    }

    /**
     * Switches to a hole without saving the previous one or loading its image; scores and the
     * track are restored through getCurrentHole.
     */
    public void loadHole(int index) {
        resetAllScore();
        this.currentHoleIndex = index;
        Hole hole = holeList.get(index);
        currentHole = hole;
        // Nine holes per branch: index 12 gives branch 1, so branchId is that of the second
        // selected branch.
        int branchIndex = index / 9;
        branchId = selectedBranches.get(branchIndex).BranchId;
        holeId = hole.HoleId;
        Double ae = hole.Ae;
        Double an = hole.An;
        Double be = hole.Be;
        Double bn = hole.Bn;
        String holeJpg = hole.HoleJpg;
        pixelAx = hole.Ax;
        pixelAy = hole.Ay;
        pixelBx = hole.Bx;
        pixelBy = hole.By;
        aEasting = ae;
        aNorthing = an;
        bEasting = be;
        bNorthing = bn;
        getTeeEN(hole);
        getGreenEN(hole);
        holeImageUrl = AppConfig.getImageBaseUrl("https://oss.example/") + holeJpg;
        holePar = hole.HolePar;
        String green = hole.Green;
        // greenBezier is replaced only when the hole has green data.
        if (green != null) {
            try {
                // Backslashes are stripped before parsing; any parse failure leaves greenBezier
                // null, and setGreenPoint then adds no outline.
                greenBezier = gson.fromJson(green.replace("\\", ""), GreenBezier.class);
            } catch (Exception e) {
                greenBezier = null;
            }
        }
        callback.onSetHoleInf(hole);
        getCurrentHole(holeIndex);
    }

    public void delCurrentTraceRecord(TraceRecord record) {}

    public void delDuplicatePoint(TraceRecord record, double longitude, double latitude) {}

    /**
     * Creates a record for the point at pointIndex from the wheel selections, inserts it there,
     * and lets updateList renumber serials and rebuild the list.
     */
    public void doAdd() {
        setFairwayHit();
        TraceRecord record = new TraceRecord();
        currentRecord = record;
        record.flag = 1;
        record.key = this.pointIndex;
        record.Serial = Integer.toString(getNextSerial());
        TraceRecord newRecord = currentRecord;
        newRecord.FairwayHit = fairwayHit;
        int clubIndex = this.clubIndex;
        Clubs clubs;
        // clubIndex is -1 when loadTypeID found no club of the record's type; such shots are
        // stored with club id and type "0".
        if (clubIndex != -1) {
            clubs = clubsList.get(clubIndex);
            currentRecord.ClubsId = getClubsId(clubs);
            currentRecord.ClubsType = "" + clubs.type;
        } else {
            newRecord.ClubsId = "0";
            newRecord.ClubsType = "0";
            clubs = null;
        }
        CommonUtils.logDebug("test-\u7b2c\u51e0\u4e2a\u70b9 " + (this.pointIndex + 1) + "index == " + this.pointIndex);
        // The track view's point keeps latitude in x and longitude in y, so they are swapped back
        // into the record.
        CommonPoint point = trackView.getGolfPoint(this.pointIndex);
        currentRecord.Longitude = Double.toString(point.y);
        currentRecord.Latitude = Double.toString(point.x);
        currentRecord.Penalty = Integer.toString(penalty);
        CommonUtils.logDebug("test-\u751f\u6210\u7684\u7f5a\u6746" + currentRecord.Penalty);
        // For the putter, the model wheel shows putt counts, so clubModelIndex is stored as the
        // number of putts.
        if (clubs != null && clubs.type == 3) {
            currentRecord.Putting = clubModelIndex;
        }
        int index = this.pointIndex;
        // The previous record's Distance is the length of the segment that ends at the new point;
        // the new record is last for now, so its own Distance is "0".
        if (index > 0) {
            trackRecordList.get(index - 1).Distance = Integer.toString((int) trackView.getSegmentDistance(this.pointIndex));
        }
        TraceRecord addedRecord = currentRecord;
        addedRecord.Distance = "0";
        trackRecordList.add(this.pointIndex, addedRecord);
        updateList();
    }

    @Override
    public void doBack() {
        saveCurrentHole();
    }

    /**
     * Rewrites the record at pointIndex from the wheel; an index with no record returns without
     * changes.
     */
    public void doEdit() {
        int index = this.pointIndex;
        CommonUtils.logDebug("test-\u5f53\u524d\u70b9index " + index);
        TraceRecord record;
        try {
            record = trackRecordList.get(index);
        } catch (Exception e) {
            return;
        }
        setFairwayHit();
        record.FairwayHit = fairwayHit;
        // Unlike doAdd, this assumes clubIndex is a valid index into clubsList.
        Clubs clubs = clubsList.get(clubIndex);
        record.ClubsId = getClubsId(clubs);
        record.ClubsType = "" + clubs.type;
        CommonPoint point = trackView.getGolfPoint(index);
        record.Longitude = Double.toString(point.y);
        record.Latitude = Double.toString(point.x);
        // The segment after this point is index + 1; the last point has none, and any failure
        // stores a distance of "0".
        try {
            record.Distance = Integer.toString((int) trackView.getSegmentDistance(index + 1));
        } catch (Exception e) {
            record.Distance = "0";
        }
        if (record.Penalty != null) {
            Integer.parseInt(record.Penalty);
        }
        record.Penalty = Integer.toString(penalty);
        // Non-putter shots get zero putts, so updateList shows them as a single row.
        if (clubs.type == 3) {
            record.Putting = clubModelIndex;
        } else {
            record.Putting = 0;
        }
        updateList();
    }

    @Override
    public void doGetCurrentPoint() {
        int updateIndex = trackView.getUpdateIndex();
        CommonUtils.logDebug("test2-\u5f53\u524d\u9009\u4e2d\u70b9 " + updateIndex);
        if (updateIndex >= 0 && trackRecordList.size() > 0) {
            TraceRecord record = trackRecordList.get(updateIndex);
            clubIndex = loadTypeID(record.ClubsType);
            clubModelIndex = getGanXhIndex(record);
            // A missing penalty is written back as "0" so later parsing succeeds.
            if (record.Penalty == null) {
                record.Penalty = "0";
            }
            CommonUtils.logDebug("test-\u7f5a\u6746" + record.Penalty);
            penalty = Integer.parseInt(record.Penalty);
            fairwayIndex = ClubUtils.parseResultCode(record.FairwayHit);
            doRecord(updateIndex);
        }
    }

    @Override
    public void doGetCurrentPointFromItem(int position) {
        TraceRecord item = fakeTrackRecordList.get(position);
        CommonUtils.logDebug("test-key: " + item.key);
        int key = pointIndex = item.key;
        TraceRecord record = trackRecordList.get(key);
        clubIndex = loadTypeID(record.ClubsType);
        clubModelIndex = getGanXhIndex(record);
        String recordPenalty = record.Penalty;
        penalty = recordPenalty == null ? 0 : Integer.parseInt(recordPenalty);
        fairwayIndex = ClubUtils.parseResultCode(record.FairwayHit);
        doRecord(pointIndex);
    }

    @Override
    public void doLastHole() {
        resetQuickHole();
        int index = this.holeIndex;
        if (index == 0) {
            this.holeIndex = holeCount - 1;
        } else {
            index--;
            this.holeIndex = index;
        }
        doLoadCurrentHoleTrack(this.holeIndex);
    }

    @Override
    public void doLoadCurrentHoleTrack(int index) {
        saveCurrentHole();
        resetAllScore();
        this.currentHoleIndex = index;
        Hole hole = holeList.get(index);
        currentHole = hole;
        int branchIndex = index / 9;
        branchId = selectedBranches.get(branchIndex).BranchId;
        holeId = hole.HoleId;
        Double ae = hole.Ae;
        Double an = hole.An;
        Double be = hole.Be;
        Double bn = hole.Bn;
        String holeJpg = hole.HoleJpg;
        pixelAx = hole.Ax;
        pixelAy = hole.Ay;
        pixelBx = hole.Bx;
        pixelBy = hole.By;
        aEasting = ae;
        aNorthing = an;
        bEasting = be;
        bNorthing = bn;
        getTeeEN(hole);
        getGreenEN(hole);
        holeImageUrl = AppConfig.getImageBaseUrl("https://oss.example/") + holeJpg;
        holePar = hole.HolePar;
        CommonUtils.logDebug("test-hole-green" + hole.Green);
        // Cleared first so a hole without green data does not keep the previous hole's outline.
        greenBezier = null;
        String green = hole.Green;
        if (green != null) {
            try {
                greenBezier = gson.fromJson(green.replace("\\", ""), GreenBezier.class);
            } catch (Exception e) {
                greenBezier = null;
            }
        }
        ImageLoader loader = imageLoader;
        if (loader != null) {
            loader.loadImage(holeImageUrl, imageOptions, imageLoadListener);
        }
        callback.onSetHoleInf(hole);
    }

    @Override
    public void doNextHole() {
        resetQuickHole();
        int index = this.holeIndex;
        if (index == holeCount - 1) {
            this.holeIndex = 0;
        } else {
            index++;
            this.holeIndex = index;
        }
        doLoadCurrentHoleTrack(this.holeIndex);
    }

    @Override
    public void doQuickHole(int position, int offset) {
        resetQuickHole();
        doLoadCurrentHoleTrack(holeIndex = position + offset);
    }

    @Override
    public void doRecord(int index, float... touch) {
        CommonUtils.logDebug("test-\u6210\u7ee9size " + trackRecordList.size());
        int pointSize = getPointSize();
        int nextSerial;
        if (index == -1) {
            resetWheelIndex();
            // A touch inside the green preselects the last club in the list with one putt.
            if (isGreen(touch)) {
                clubIndex = clubsCount - 1;
                clubModelIndex = 1;
            }
            trackView.commitPendingPoint(touch);
            this.pointIndex = pointSize;
            nextSerial = getNextSerial();
        } else {
            this.pointIndex = index;
            nextSerial = Integer.parseInt(trackRecordList.get(index).Serial);
        }
        CommonUtils.logDebug("test-\u70b9\u7684-pointIndex " + this.pointIndex);
        // 仅非三杆洞的第一杆显示球道方向
        int fairwayVisibility = this.pointIndex == 0 && !holePar.equals("3") ? 0 : 8;
        callback.onShowWheel(fairwayIndex, clubIndex, clubModelIndex, penalty, fairwayVisibility, nextSerial);
    }

    @Override
    public void doRemoveTag() {
        int index = this.pointIndex;
        if (index > 0) {
            trackView.removePoint(index);
            this.pointIndex--;
        } else if (index == 0 && fakeTrackRecordList.size() > 0) {
            trackView.removePoint(this.pointIndex);
        } else {
            resetCurrentHoleScore();
            resetWheelIndex();
        }
        if (this.pointIndex == 0 && fakeTrackRecordList.size() == 0) {
            trackView.removePoint(this.pointIndex);
        }
        CommonUtils.logDebug("test-doRemove \u70b9\u7684index " + this.pointIndex);
    }

    @Override
    public void doRevokeRecord() {
        setInHoleFalse();
        int lastIndex = getPointSize() - 1;
        if (this.pointIndex != lastIndex) {
            this.pointIndex = lastIndex;
        }
        CommonUtils.logDebug("test-doRevokeRecord\u70b9\u7684index " + this.pointIndex);
        CommonUtils.logDebug("test13>>>>mTrackRecordList.size() = " + trackRecordList.size());
        CommonUtils.logDebug("test13>>>>fakeTrackRecordList.size() = " + fakeTrackRecordList.size());
        int size = trackRecordList.size();
        int fakeSize = fakeTrackRecordList.size();
        if (fakeTrackRecordList != null) {
            int index = this.pointIndex;
            // The record before the last one becomes last, so it no longer has an outgoing segment
            // and its Distance becomes "0".
            if (index >= 0 && size > 0) {
                TraceRecord record = trackRecordList.get(index);
                int current = this.pointIndex;
                if (current > 0) {
                    trackRecordList.get(current - 1).Distance = "0";
                }
                int putting = record.Putting;
                // A putter record produced one display row per putt, all at the end of the list,
                // so that many rows are removed from the end.
                if (putting > 0) {
                    for (int i = 0; i < putting; i++) {
                        fakeSize--;
                        fakeTrackRecordList.remove(fakeSize);
                    }
                } else if (!record.ClubsType.equals("3")) {
                    if (fakeSize >= size) {
                        fakeTrackRecordList.remove(this.pointIndex);
                    } else {
                        fakeTrackRecordList.remove(fakeSize - 1);
                    }
                    fakeSize--;
                }
                refeshList();
                delCurrentTraceRecord(trackRecordList.get(this.pointIndex));
                trackRecordList.remove(this.pointIndex);
                setCurrentHoleIsEdit(true);
                CommonUtils.logDebug("test-\u64a4\u9500\u524d\u7684index" + this.pointIndex);
                // After removal pointIndex is past the end, so pointIndex - 1 is the new last
                // record, if any rows remain.
                if (fakeSize > 0) {
                    currentRecord = trackRecordList.get(this.pointIndex - 1);
                } else {
                    currentRecord = null;
                }
            }
        }
        doRemoveTag();
        callback.onHoleScore(getNextSerial() - 1);
    }

    @Override
    public void doScore(boolean isEdit, int fairwayIndex, int clubIndex, int clubModelIndex, int penalty) {
        this.fairwayIndex = fairwayIndex;
        this.clubIndex = clubIndex;
        this.clubModelIndex = clubModelIndex;
        this.penalty = penalty;
        setCurrentHoleIsEdit(true);
        if (!isEdit) {
            doAdd();
        } else {
            doEdit();
        }
    }

    @Override
    public void doUpdateRecordDistance() {
        int updateIndex = trackView.getUpdateIndex();
        List<TraceRecord> records = this.trackRecordList;
        if (records != null) {
            int size = records.size();
            if (size > 0 && updateIndex >= 0) {
                // The first point has no incoming segment, and a lone point has no outgoing one.
                if (updateIndex == 0) {
                    TraceRecord record = this.trackRecordList.get(0);
                    if (size > 1) {
                        record.Distance = "" + (int) trackView.getSegmentDistance(1);
                    }
                    updateXY(record, 0);
                } else {
                    this.trackRecordList.get(updateIndex - 1).Distance = "" + (int) trackView.getSegmentDistance(updateIndex);
                    TraceRecord record = this.trackRecordList.get(updateIndex);
                    updateXY(record, updateIndex);
                    if (updateIndex != size - 1) {
                        record.Distance = "" + (int) trackView.getSegmentDistance(updateIndex + 1);
                    }
                }
                refeshList();
            }
        }
    }

    /**
     * Reads ids and matches from the intent and chooses the current match: the one passed
     * directly, else the signed-in player's, else the first in the list. Every scorecard list is
     * sorted with ScoreSerialComparator.
     */
    public final void getIntentData() {
        Intent intent = ((Activity) context).getIntent();
        outBranchId = intent.getStringExtra("out");
        inBranchId = intent.getStringExtra("in");
        playerId = intent.getStringExtra("playerid");
        courseName = intent.getStringExtra("coursename");
        this.teamMatchList = (List) intent.getSerializableExtra("teammatch");
        currentMatch = (ResultTeamMatch) intent.getSerializableExtra("ResultTeamMatch");
        ScoreSerialComparator comparator = scoreComparator = new ScoreSerialComparator();
        ResultTeamMatch match = currentMatch;
        if (match == null) {
            CommonUtils.logDebug("voo getIntentData teammatchlist=" + (this.teamMatchList == null ? 0 : this.teamMatchList.size()));
            List<ResultTeamMatch> matchList = this.teamMatchList;
            // With no match to record, the activity finishes with result code 10002; currentMatch
            // stays null, and both initParams versions return on that.
            if (matchList == null || matchList.size() == 0) {
                ToastUtils.showToastResId(context, R.string.toast_no_match_to_record);
                Intent result = new Intent();
                result.putExtra("score", (Serializable) this.teamMatchList);
                ((TeamMatchRecordA) context).setResult(10002, result);
                CommonUtils.logDebug("voo getIntentData \u7ed3\u675f");
                ((TeamMatchRecordA) context).finish();
                return;
            }
            List<ResultTeamMatch> list = this.teamMatchList;
            int i = 0;
            currentMatch = list.get(0);
            for (; i < this.teamMatchList.size(); i++) {
                ResultTeamMatch item = this.teamMatchList.get(i);
                Collections.sort(item.ScorecardList, scoreComparator);
                if (item.PlayerId.equals(playerId)) {
                    currentMatch = item;
                    currentPlayerIndex = i;
                    isSelfInMatch = true;
                    selfPlayerIndex = i;
                    break;
                }
            }
        } else {
            Collections.sort(match.ScorecardList, comparator);
        }
        if (this.teamMatchList != null) {
            for (ResultTeamMatch item : this.teamMatchList) {
                if (item.ScorecardList != null) {
                    Collections.sort(item.ScorecardList, comparator);
                }
            }
        }
        ResultTeamMatch selected = currentMatch;
        matchId = selected.MatchId;
        currentPlayerId = selected.PlayerId;
    }

    // 还原已保存的轨迹数据：每条记录取下一条记录的球杆、距离等信息
    public final void restoreTrackRecords() {
        List<TraceRecord> list = currentHoleScore.TrackRecordList;
        if (list != null) {
            this.trackRecordList = SerializeUtils.deepCopy(new ArrayList<>(list));
            int size = list.size();
            CommonUtils.logDebug("test-\u8fd8\u539f\u6570\u636e\u5927\u5c0f " + size);
            if (size > 0) {
                // pointIndex ends on the last restored point, which is size - 2 after the trailing
                // record is dropped.
                pointIndex = size - 2;
                pointList.clear();
                int defaultPutting = 0;
                int i = 0;
                int lastIndex;
                while (true) {
                    lastIndex = size - 1;
                    if (i >= lastIndex) {
                        break;
                    }
                    TraceRecord record = this.trackRecordList.get(i);
                    List<TraceRecord> records = this.trackRecordList;
                    int next = i + 1;
                    TraceRecord nextRecord = records.get(next);
                    record.ClubsId = nextRecord.ClubsId;
                    record.ClubsType = nextRecord.ClubsType;
                    record.Distance = nextRecord.Distance;
                    record.Putting = nextRecord.Putting;
                    record.key = i;
                    record.FairwayHit = nextRecord.FairwayHit;
                    record.Penalty = nextRecord.Penalty;
                    List<Integer> nfcToSerial = record.nfcToSerial;
                    // A record linked to more than one serial is drawn with marker type 2.
                    CommonPoint point = nfcToSerial != null && nfcToSerial.size() > 1
                            ? new CommonPoint(Double.parseDouble(record.Latitude), Double.parseDouble(record.Longitude),
                            2)
                            : new CommonPoint(Double.parseDouble(record.Latitude), Double.parseDouble(record.Longitude));
                    pointList.add(point);
                    i = next;
                }
                TraceRecord record = this.trackRecordList.get(lastIndex);
                CommonUtils.logDebug("test10 endRecord.ClubsType = " + record.ClubsType);
                CommonUtils.logDebug("test10 endRecord.flag = " + record.flag);
                // The trailing record written by setCurrentHole is a putter or carries flag 1, and
                // is dropped. A non-putter trailing record with flag 0 is kept as a point with the
                // last club and the hole's putt count, and the hole is marked holed.
                if (!record.ClubsType.equals("3") && record.flag == 0) {
                    CommonPoint point = new CommonPoint(Double.parseDouble(record.Latitude),
                            Double.parseDouble(record.Longitude));
                    pointList.add(point);
                    Clubs clubs = clubsList.get(clubsCount - 1);
                    record.ClubsId = getClubsId(clubs);
                    record.ClubsType = "" + clubs.type;
                    pointIndex = lastIndex;
                    String putting = currentHoleScore.Putting;
                    record.Putting = putting != null ? Integer.parseInt(putting) : defaultPutting;
                    currentHoleScore.isInHole = true;
                } else {
                    this.trackRecordList.remove(lastIndex);
                }
                trackView.setGolfPoints(pointList);
                updateList();
                return;
            }
            // An empty saved list clears the map; a null one leaves the view unchanged.
            trackView.clearPoints();
            trackView.invalidate();
        }
    }

    /**
     * Shows another player: pads their scorecard and reloads the current hole from their scores.
     */
    public void switchPlayer(int index) {
        currentPlayerId = (currentMatch = teamMatchList.get(index)).PlayerId;
        getMatchInfo();
        onPlayerChanged();
        loadHole(holeIndex);
    }

    /**
     * The putter always uses its first id because its model index stands for putts; other clubs
     * use clubModelIndex to pick among the ids of that type.
     */
    public final String getClubsId(Clubs clubs) {
        if (clubs.type == 3) {
            return "" + String.valueOf(clubs.id.get(0));
        }
        return "" + String.valueOf(clubs.id.get(clubModelIndex));
    }

    /**
     * Makes the hole's score current and reports it; an empty score reports 0, and the text "null"
     * reports nothing. A score without Serial was never saved, so there is no track to restore.
     */
    public void getCurrentHole(int index) {
        if (!TextUtils.isEmpty((currentHoleScore = scoreList.get(index)).Score)) {
            if (!currentHoleScore.Score.equals("null")) {
                callback.onHoleScore(Integer.parseInt(currentHoleScore.Score));
            }
        } else {
            callback.onHoleScore(0);
        }
        if (!currentHoleScore.isInHole) {
            setInHoleFalse();
        }
        if (currentHoleScore.Serial == null) {
            setInHoleFalse();
            return;
        }
        restoreTrackRecords();
    }

    @Override
    public List<String> getFagan() {
        return penaltyOptions;
    }

    /**
     * Inverse of getClubsId: for putters the wheel index is the putt count, otherwise it is the
     * position of the club id within its type's id list.
     */
    public final int getGanXhIndex(TraceRecord record) {
        if (record.ClubsType.equals("3")) {
            return record.Putting;
        }
        return loadTypeIndex(record.ClubsType, record.ClubsId);
    }

    public PointF getGreenCenterList() {
        return greenCenter;
    }

    /**
     * Uses the first cup position; a hole with no cup positions throws here.
     */
    public final void getGreenEN(Hole hole) {
        CupPos pos = hole.Pos.get(0);
        greenEasting = Double.valueOf(pos.longitude);
        greenNorthing = Double.valueOf(pos.latitude);
    }

    // 成绩条数与球洞数不一致时，补全缺失球洞的默认成绩
    public final void getMatchInfo() {
        ResultTeamMatch match = currentMatch;
        if (match.ScorecardList == null) {
            match.ScorecardList = new ArrayList<>();
        }
        List<TeamMatchHoleScore> list = currentMatch.ScorecardList;
        int size = list.size();
        CommonUtils.logDebug("testF \u7403\u5458id=" + currentPlayerId + " \u6210\u7ee9\u6761\u6570=" + size);
        if (size != holeCount) {
            scoreList = new ArrayList<>(holeCount);
            int i = 0;
            int next;
            for (int hole = 0; hole < holeCount; hole = next) {
                TeamMatchHoleScore score = new TeamMatchHoleScore();
                score.Par = holeList.get(hole).HolePar;
                next = hole + 1;
                score.Serial = Integer.toString(next);
                score.Penalty = "0";
                score.Putting = "0";
                score.Score = "0";
                score.DrivingAccuracy = "0";
                score.recordType = 0;
                score.FairwayId = holeList.get(hole).HoleId;
                if (hole < 9) {
                    score.BranchId = outBranchId;
                } else {
                    score.BranchId = inBranchId;
                }
                score.isAlter = false;
                scoreList.add(score);
            }
            for (; i < size; i++) {
                TeamMatchHoleScore score = list.get(i);
                int position = Integer.parseInt(score.Serial) - 1;
                scoreList.remove(position);
                scoreList.add(position, score);
            }
            currentMatch.ScorecardList = scoreList;
        } else {
            scoreList = list;
        }
    }

    /**
     * Last display row's serial plus its penalty plus one, e.g. serial 4 with penalty 1 gives 6.
     * The hole score is this value minus one, and an empty list gives 1.
     */
    public int getNextSerial() {
        int size = fakeTrackRecordList.size();
        if (fakeTrackRecordList.size() > 0) {
            TraceRecord record = fakeTrackRecordList.get(size - 1);
            String recordPenalty = record.Penalty;
            int penaltyCount = recordPenalty == null ? 0 : Integer.parseInt(recordPenalty);
            return Integer.parseInt(record.Serial) + penaltyCount + 1;
        }
        return 1;
    }

    public int getPointSize() {
        return trackRecordList.size();
    }

    /**
     * Prefers the tee whose type is "3" and falls back to the first tee; a hole with no tees
     * throws.
     */
    public final void getTeeEN(Hole hole) {
        teeList = hole.Tee;
        int i = 0;
        Double latitude;
        Double longitude;
        while (true) {
            if (i >= teeList.size()) {
                latitude = null;
                longitude = null;
                break;
            }
            TeeInfo info = teeList.get(i);
            if (info.type.equals("3")) {
                latitude = Double.valueOf(info.latitude);
                longitude = Double.valueOf(info.longitude);
                break;
            }
            i++;
        }
        if (latitude == null || longitude == null) {
            TeeInfo info = teeList.get(0);
            latitude = Double.valueOf(info.latitude);
            longitude = Double.valueOf(info.longitude);
        }
        teeEasting = longitude;
        teeNorthing = latitude;
    }

    /**
     * If no entry has this id, currentPlayerId changes but currentMatch and currentPlayerIndex
     * keep their old values.
     */
    public void switchPlayerById(String playerId) {
        this.currentPlayerId = playerId;
        int size = teamMatchList.size();
        for (int i = 0; i < size; i++) {
            ResultTeamMatch match = teamMatchList.get(i);
            if (match.PlayerId.equals(playerId)) {
                currentPlayerIndex = i;
                currentMatch = match;
                break;
            }
        }
        getMatchInfo();
        onPlayerChanged();
        loadHole(holeIndex);
    }

    /**
     * Scales the hole image so the box between A and B fits the screen width and mapHeight. The
     * offsets then put that box's centre at the screen centre. For example, A(100,900) and
     * B(700,100) on a 1080-wide screen with mapHeight 1600 give min(1080/600, 1600/800) = 1.8, and
     * offsetX = 400 * 1.8 - 540 = 180. setGreenPoint needs the new scale and offsets, and
     * getCurrentHole restores the track only after the map is handed over.
     */
    public final void handFairwayControl(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int ay = pixelAy;
        int by = pixelBy;
        int bx = pixelBx;
        int ax = pixelAx;
        // Assumes B lies right of and above A in image pixels, giving positive widths.
        this.mapScale = Math.min((float) screenWidth / (bx - ax), mapHeight / (ay - by));
        Matrix matrix = new Matrix();
        float scale = this.mapScale;
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        float currentScale = this.mapScale;
        offsetX = (ax + bx) * 0.5F * currentScale - screenWidth * 0.5F;
        offsetY = (ay + by) * 0.5F * currentScale - screenHeight * 0.5F;
        setGreenPoint();
        callback.onTrackViewReduce(scaled, aEasting, aNorthing, bEasting, bNorthing, greenEasting, greenNorthing, teeEasting, teeNorthing, greenConnectPoints);
        getCurrentHole(holeIndex);
    }

    public void onPlayerChanged() {}

    /**
     * Sets up the screen-size values, the image loader options and the track view, which is handed
     * to the callback to be added to the layout; doLoadCurrentHoleTrack relies on the loader,
     * options and gson from here.
     */
    public final void initImageLoader() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float height = screenHeight = heightPixels + 0;
        float factor = scaleFactor;
        mapHeight = height / factor * (factor - reservedFactor);
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader = ImageLoader.getInstance();
        (trackView = new GolfTrackView2(context, screenWidth, heightPixels, screenHeight, 0))
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        callback.onAddTrackView(trackView);
        gson = new Gson();
    }

    @Override
    public void initParams() {
        getIntentData();
        if (currentMatch == null) {
            return;
        }
        initImageLoader();
        setUpBranch();
        getMatchInfo();
        loadRecordWheelData();
        // The size of icon type 4 becomes the marker size used by isGreen.
        Bitmap marker = ResourceIconBitmap.create(context, 4).bitmap;
        markerHeight = marker.getHeight();
        markerWidth = marker.getWidth();
    }

    /**
     * Moves the touch by half the marker size to the marker's centre and tests it against the
     * green outline; without an outline it returns false.
     */
    public final boolean isGreen(float[] touch) {
        ArrayList<ConnectPoint> points = this.greenConnectPoints;
        if (points != null && points.size() != 0) {
            if (this.touchPoint == null) {
                this.touchPoint = new PointF();
            }
            PointF point = this.touchPoint;
            point.x = touch[0] + markerWidth * 0.5F;
            point.y = touch[1] + markerHeight * 0.5F;
            return GreenGeometry.isPointInside(this.greenConnectPoints, point);
        }
        return false;
    }

    /**
     * Loads the course's clubs and labels each by type. The putter's model names become "0" to
     * "10", so its model wheel picks a putt count, and a type-3 club must exist. The list is also
     * shared through ClubUtils.clubs.
     */
    public final void loadRecordWheelData() {
        clubsCount = (clubsList = BranchCacheHelper.newInstance().getLocalClubsList(currentMatch.CourseId)).size();
        Clubs putter = null;
        for (Clubs club : clubsList) {
            club.typeName = ClubUtils.getStatusText(club.type);
            if (club.type == 3) {
                putter = club;
            }
        }
        putter.name.clear();
        int i = 0;
        for (int count = 0; count < 11; count++) {
            putter.name.add(Integer.toString(count));
        }
        ClubUtils.clubs = clubsList;
        penaltyOptions = new ArrayList<>();
        for (; i <= 2; i++) {
            penaltyOptions.add(Integer.toString(i));
        }
    }

    /**
     * Position of the first club of the given type, or -1; a non-numeric type throws.
     */
    public int loadTypeID(String type) {
        int count = this.clubsCount;
        int parsedType = Integer.parseInt(type);
        for (int i = 0; i < count; i++) {
            if (clubsList.get(i).type == parsedType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the id within the id list of a club of that type, or -1 if no club of that type
     * lists it.
     */
    public int loadTypeIndex(String type, String clubsId) {
        int count = this.clubsCount;
        int parsedType = Integer.parseInt(type);
        int parsedId = Integer.parseInt(clubsId);
        for (int i = 0; i < count; i++) {
            if (clubsList.get(i).type == parsedType) {
                List<Integer> id = clubsList.get(i).id;
                int size = id.size();
                for (int j = 0; j < size; j++) {
                    if (id.get(j).intValue() == parsedId) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    public void refeshList() {
        callback.onListViewData(fakeTrackRecordList, currentHoleScore);
    }

    /**
     * Clears both record lists and rewinds pointIndex; the list view is refreshed only once its
     * adapter exists.
     */
    public final void removeData() {
        pointIndex = 0;
        List<TraceRecord> list = fakeTrackRecordList;
        if (list != null) {
            list.clear();
            if (recordAdapter != null) {
                refeshList();
            }
        }
        trackRecordList.clear();
    }

    /**
     * Clears everything that belongs to one hole, including the green outline, which setGreenPoint
     * otherwise keeps appending to.
     */
    public final void resetAllScore() {
        removeData();
        savedRecordList.clear();
        currentRecord = null;
        fakeTrackRecordList.clear();
        greenConnectPoints.clear();
        resetWheelIndex();
    }

    public final void resetCurrentHoleScore() {
        TeamMatchHoleScore score = this.currentHoleScore;
        score.Penalty = "0";
        score.Putting = "0";
        score.Score = "0";
        score.DrivingAccuracy = "0";
        score.recordType = 2;
        score.Oper = "2";
    }

    /**
     * Un-highlights the current hole's quick row; does nothing until the rows are built.
     */
    public void resetQuickHole() {
        List<HoleRow> list = frontHoleRows;
        if (list != null) {
            int index = this.currentHoleIndex;
            if (index < 9) {
                list.get(index).highlighted = false;
            } else {
                backHoleRows.get(index - 9).highlighted = false;
            }
        }
    }

    /**
     * Wheel defaults: fairway "1", first club, first model, no penalty.
     */
    public void resetWheelIndex() {
        fairwayIndex = 1;
        clubIndex = 0;
        clubModelIndex = 0;
        penalty = 0;
    }

    /**
     * Stores the current track on the hole score. The hole is first marked not holed, and
     * setGreenEN marks it holed again when the last record is a putter.
     */
    public void saveCurrentHole() {
        if (recordAdapter != null) {
            refeshList();
        }
        int size = trackRecordList.size();
        setInHoleFalse();
        if (currentHole != null && size >= 0 && trackView != null) {
            setGreenEN(size);
            setCurrentHole(currentHole);
        }
    }

    // 将当前洞的轨迹转换为保存格式：每条记录的坐标与序号取自下一条记录
    public void setCurrentHole(Hole hole) {
        savedRecordList.clear();
        (this.currentHoleScore = this.scoreList.get(currentHoleIndex)).Serial = Integer.toString(currentHoleIndex + 1);
        String score = this.currentHoleScore.Score;
        if (score != null && !"".equals(score)) {
            // Any existing score sets uploadType to 2, even when the track is empty.
            this.currentHoleScore.uploadType = 2;
        }
        int size = trackRecordList.size();
        if (size > 0) {
            TeamMatchHoleScore holeScore = this.currentHoleScore;
            holeScore.Oper = "1";
            holeScore.Par = hole.HolePar;
            holeScore.FairwayId = hole.HoleId;
            // Same score as the list shows: next serial minus one.
            holeScore.Score = Integer.toString(getNextSerial() - 1);
            this.currentHoleScore.recordType = 2;
            TraceRecord first = trackRecordList.get(0);
            TraceRecord start = new TraceRecord();
            start.Serial = first.Serial;
            start.Distance = "0";
            start.FairwayHit = "0";
            start.flag = 1;
            start.Latitude = first.Latitude;
            start.Longitude = first.Longitude;
            start.nfcSerial = first.nfcSerial;
            start.nfcToSerial = first.nfcToSerial;
            start.nfcOriginSerial = first.nfcOriginSerial;
            savedRecordList.add(start);
            String greenSerial = "0";
            int penaltyTotal = 0;
            int puttingTotal = 0;
            for (int i = 0; i < size; i++) {
                TraceRecord curRecord = trackRecordList.get(i);
                if (curRecord.Penalty == null) {
                    curRecord.Penalty = "0";
                }
                int curPenalty = Integer.parseInt(curRecord.Penalty);
                String serial;
                String longitude;
                int nfcOriginSerial;
                int nfcSerial;
                String latitude;
                List<Integer> nfcToSerial;
                if (i != size - 1) {
                    TraceRecord nextRecord = trackRecordList.get(i + 1);
                    serial = nextRecord.Serial;
                    latitude = nextRecord.Latitude;
                    longitude = nextRecord.Longitude;
                    nfcSerial = nextRecord.nfcSerial;
                    nfcToSerial = nextRecord.nfcToSerial;
                    nfcOriginSerial = nextRecord.nfcOriginSerial;
                    // greenSerial is the serial of the shot before the first one that has putts,
                    // i.e. the stroke that reached the green.
                    if (nextRecord.Putting > 0 && greenSerial.equals("0")) {
                        greenSerial = curRecord.Serial;
                    }
                } else {
                    int lastSerial = Integer.parseInt(curRecord.Serial) + curRecord.Putting + curPenalty + 1;
                    serial = Integer.toString(lastSerial);
                    boolean noGreen = greenSerial.equals("0");
                    nfcToSerial = null;
                    // When no putts were recorded, the green is taken as reached two strokes
                    // before the final serial.
                    if (noGreen) {
                        lastSerial -= 2;
                        greenSerial = Integer.toString(lastSerial);
                    }
                    longitude = "0";
                    nfcSerial = 0;
                    nfcOriginSerial = 0;
                    latitude = "0";
                }
                puttingTotal += curRecord.Putting;
                penaltyTotal += curPenalty;
                TraceRecord traceRecord = new TraceRecord();
                traceRecord.Serial = serial;
                traceRecord.ClubsId = curRecord.ClubsId;
                traceRecord.ClubsType = curRecord.ClubsType;
                // Distances are stored converted to yards.
                traceRecord.Distance = UnitUtils.toYards(curRecord.Distance);
                traceRecord.Penalty = curRecord.Penalty;
                traceRecord.Latitude = latitude;
                traceRecord.Longitude = longitude;
                traceRecord.Putting = curRecord.Putting;
                traceRecord.nfcSerial = nfcSerial;
                traceRecord.nfcToSerial = nfcToSerial;
                traceRecord.nfcOriginSerial = nfcOriginSerial;
                // Only the tee shot keeps its fairway result; the hole's driving accuracy is
                // copied from it too.
                if (i == 0) {
                    traceRecord.FairwayHit = first.FairwayHit;
                } else {
                    traceRecord.FairwayHit = "0";
                }
                traceRecord.flag = 1;
                savedRecordList.add(traceRecord);
            }
            this.currentHoleScore.Penalty = Integer.toString(penaltyTotal);
            TeamMatchHoleScore updated = this.currentHoleScore;
            updated.DrivingClubsType = first.ClubsType;
            updated.Putting = "" + puttingTotal;
            this.currentHoleScore.DrivingAccuracy = first.FairwayHit;
            // Green in regulation when the green was reached within par minus two strokes, e.g.
            // stroke 2 on a par 4.
            if (Integer.parseInt(greenSerial) <= Integer.parseInt(this.currentHoleScore.Par) - 2) {
                this.currentHoleScore.Gir = "1";
            } else {
                this.currentHoleScore.Gir = "0";
            }
        } else {
            this.currentHoleScore.FairwayId = hole.HoleId;
        }
        // A copy is stored because savedRecordList is cleared at the start of the next save.
        List<TraceRecord> list = new ArrayList<>();
        list.addAll(savedRecordList);
        this.currentHoleScore.TrackRecordList = list;
        this.scoreList.remove(currentHoleIndex);
        this.scoreList.add(currentHoleIndex, this.currentHoleScore);
        CommonUtils.logDebug("testF \u5207\u6362\u7403\u6d1e \u4fdd\u5b58\uff1a" + this.currentHoleScore.Score);
        ResultTeamMatch match = currentMatch;
        match.ScorecardList = this.scoreList;
        match.holeIndex = holeIndex;
    }

    /**
     * Any edit marks the hole as changed with operation "1".
     */
    public void setCurrentHoleIsEdit(boolean isAlter) {
        TeamMatchHoleScore score = this.currentHoleScore;
        score.isAlter = isAlter;
        score.Oper = "1";
    }

    /**
     * Direction applies only to the first shot on a hole whose par is not 3; fairwayIndex 0, 1 or
     * 2 maps to "-1", "1" or "-2".
     */
    public void setFairwayHit() {
        if (pointIndex == 0 && !currentHole.HolePar.equals("3")) {
            fairwayHit = fairwayHitValues[fairwayIndex];
        } else {
            fairwayHit = "0";
        }
    }

    /**
     * Marks the hole holed when the last shot is a putter, otherwise sets nearGreen; an empty
     * track changes nothing.
     */
    public final void setGreenEN(int size) {
        if (size > 0) {
            if (!trackRecordList.get(size - 1).ClubsType.equals("3")) {
                nearGreen = true;
            } else {
                setInHole();
            }
        }
    }

    // 将果岭轮廓换算到屏幕坐标，并计算果岭中心点
    public void setGreenPoint() {
        GreenBezier bezier = this.greenBezier;
        if (bezier != null) {
            float maxX = 0.0F;
            float maxY = 0.0F;
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            for (List<Float> list : bezier.G1) {
                List<Float> scaled = new ArrayList<>();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    float value = list.get(i).floatValue();
                    if (i % 2 == 0) {
                        if (minX > value) {
                            minX = value;
                        }
                        if (maxX < value) {
                            maxX = value;
                        }
                        scaled.add(Float.valueOf(value * this.mapScale - offsetX));
                    } else {
                        if (minY > value) {
                            minY = value;
                        }
                        if (maxY < value) {
                            maxY = value;
                        }
                        scaled.add(Float.valueOf(value * this.mapScale - offsetY));
                    }
                }
                greenConnectPoints.add(ConnectPoint.fromPoints(scaled));
            }
            PointF center = this.greenCenter;
            float scale = this.mapScale;
            center.x = (minX + (maxX - minX) * 0.5F) * scale - offsetX;
            center.y = ((maxY - minY) * 0.5F + minY) * scale - offsetY;
        }
    }

    /**
     * Both flags change together so the view state and the stored score agree.
     */
    public void setInHole() {
        TeamMatchHoleScore score = this.currentHoleScore;
        inHole = true;
        score.isInHole = true;
    }

    public void setInHoleFalse() {
        TeamMatchHoleScore score = this.currentHoleScore;
        inHole = false;
        score.isInHole = false;
    }

    /**
     * Fills holeList with the out branch's holes and then the in branch's, keeping
     * selectedBranches in the same order. The out branch is removed from branchList before the in
     * branch is searched, so the same id cannot fill both halves. With no cached branches it
     * reports error 0, and holeList stays unset.
     */
    public final void setUpBranch() {
        vooCache = VooCache.get(context);
        ResultBranchList cachedCourse = BranchCacheHelper.newInstance().getLocalBranch(currentMatch.CourseId);
        List<Branch> list = cachedCourse == null ? null : cachedCourse.Holes;
        branchList = list;
        int j = 0;
        if (list != null && list.size() != 0) {
            int size = branchList.size();
            selectedBranches = new ArrayList<>();
            holeList = new ArrayList<>();
            int i = 0;
            while (i < size) {
                Branch branch = branchList.get(i);
                if (!branch.BranchId.equals(outBranchId)) {
                    i++;
                    continue;
                }
                outBranchName = branch.BranchName;
                holeList.addAll(branch.Hole);
                selectedBranches.add(branch);
                branchList.remove(branch);
                break;
            }
            int remaining = branchList.size();
            while (j < remaining) {
                Branch branch = branchList.get(j);
                if (!branch.BranchId.equals(inBranchId)) {
                    j++;
                    continue;
                }
                inBranchName = branch.BranchName;
                List<Hole> holes = branch.Hole;
                holeList.addAll(holes);
                selectedBranches.add(branch);
                break;
            }
            holeCount = holeList.size();
            return;
        }
        callback.onError(0);
    }

    @Override
    public void setUpQuickHole() {
        if (frontHoleRows == null) {
            frontHoleRows = new ArrayList<>(9);
            for (int i = 0; i < 9; i++) {
                Hole hole = holeList.get(i);
                frontHoleRows.add(new HoleRow(hole.HoleName, false));
            }
            frontHoleRows.add(new HoleRow("", false));
            frontHoleAdapter = new HoleScoreAdapter(frontHoleRows, context);
            String backBranchName;
            if (holeCount > 9) {
                backHoleRows = new ArrayList<>(9);
                for (int i = 9; i < 18; i++) {
                    Hole hole = holeList.get(i);
                    backHoleRows.add(new HoleRow(hole.HoleName, false));
                }
                backHoleRows.add(new HoleRow("", false));
                backHoleAdapter = new HoleScoreAdapter(backHoleRows, context);
                backBranchName = selectedBranches.get(1).BranchName;
            } else {
                backBranchName = null;
            }
            callback.onHoleView(frontHoleAdapter, backHoleAdapter, selectedBranches.get(0).BranchName, backBranchName);
        }
        frontHoleAdapter.setScores(this.scoreList.subList(0, 9));
        frontHoleAdapter.notifyDataSetChanged();
        HoleScoreAdapter adapter = backHoleAdapter;
        if (adapter != null) {
            adapter.setScores(this.scoreList.subList(9, 18));
            backHoleAdapter.notifyDataSetChanged();
        }
        int index = this.currentHoleIndex;
        if (index < 9) {
            frontHoleRows.get(index).highlighted = true;
        } else {
            backHoleRows.get(index - 9).highlighted = true;
        }
    }

    // 重建列表数据：推杆按推杆数拆成多条显示记录
    public void updateList() {
        fakeTrackRecordList.clear();
        int size = trackRecordList.size();
        CommonUtils.logDebug("test2- \u70b9\u7684\u6570\u91cfsize " + size);
        // The hole counts as holed exactly when the last shot is a putter.
        if ((currentRecord = trackRecordList.get(size - 1)).ClubsType.equals("3")) {
            setInHole();
        } else {
            setInHoleFalse();
        }
        int serial = 1;
        for (int i = 0; i < size; i++) {
            TraceRecord record = trackRecordList.get(i);
            CommonUtils.logDebug("test2- key = " + record.key);
            record.key = i;
            int putting = record.Putting;
            // Each record's Distance is the segment to the next point; the last record has none,
            // so it gets "0".
            if (i > 0) {
                trackRecordList.get(i - 1).Distance = Integer.toString((int) trackView.getSegmentDistance(i));
            }
            currentRecord.Distance = "0";
            CommonUtils.logDebug("test-\u63a8\u6746\u6570 " + putting);
            if (putting > 0) {
                for (int j = 0; j < putting; j++) {
                    TraceRecord puttRecord = new TraceRecord();
                    puttRecord.key = record.key;
                    puttRecord.Serial = Integer.toString(serial);
                    puttRecord.ClubsType = "3";
                    puttRecord.ClubsId = "20";
                    // Extra putt rows are new records; the last putt row is the record itself, so
                    // selecting it edits the real record.
                    if (j == putting - 1) {
                        record.Serial = Integer.toString(serial);
                        record.Distance = record.Distance;
                        String recordPenalty = record.Penalty;
                        serial += recordPenalty == null ? 0 : Integer.parseInt(recordPenalty);
                        puttRecord = record;
                    } else {
                        puttRecord.Distance = "0";
                    }
                    fakeTrackRecordList.add(puttRecord);
                    serial++;
                }
            } else {
                int parsedPenalty;
                try {
                    // A putter record with zero putts gets no row and adds no stroke.
                    if (record.ClubsType.equals("3")) {
                        continue;
                    }
                    record.Serial = Integer.toString(serial);
                    fakeTrackRecordList.add(record);
                    String recordPenalty = record.Penalty;
                    if (recordPenalty != null) {
                        parsedPenalty = Integer.parseInt(recordPenalty);
                    } else {
                        parsedPenalty = 0;
                    }
                } catch (Exception e) {
                    record.ClubsType = "1";
                    record.ClubsId = "1";
                    record.Serial = Integer.toString(serial);
                    fakeTrackRecordList.add(record);
                    String recordPenalty = record.Penalty;
                    if (recordPenalty != null) {
                        parsedPenalty = Integer.parseInt(recordPenalty);
                    } else {
                        parsedPenalty = 0;
                    }
                }
                serial += parsedPenalty + 1;
            }
        }
        // The first build creates the adapter over fakeTrackRecordList and hands it to the
        // callback; later builds only refresh it.
        if (recordAdapter == null) {
            TraceRecordAdapter adapter = recordAdapter = new TraceRecordAdapter(context,
                    null, fakeTrackRecordList);
            callback.onListView(adapter);
        } else {
            refeshList();
        }
        callback.onHoleScore(getNextSerial() - 1);
    }

    /**
     * Copies the view point's coordinates into the record, swapping x and y back into latitude and
     * longitude, and marks the hole edited.
     */
    public final void updateXY(TraceRecord record, int index) {
        CommonPoint point = trackView.getGolfPoint(index);
        record.Longitude = Double.toString(point.y);
        record.Latitude = Double.toString(point.x);
        setCurrentHoleIsEdit(true);
        delDuplicatePoint(record, point.y, point.x);
    }

    /**
     * Same setup as initParams() but without the image loader and track view, so methods that draw
     * on trackView cannot be used after it.
     */
    public void initParams(int mode) {
        getIntentData();
        if (currentMatch == null) {
            return;
        }
        setUpBranch();
        getMatchInfo();
        loadRecordWheelData();
    }

    @Override
    public void setCurrentHole(int holeIndex) {
        this.holeIndex = holeIndex;
        if (currentHoleScore == null) {
            currentHoleScore = scoreList.get(holeIndex);
        }
        doLoadCurrentHoleTrack(holeIndex);
        currentHoleScore = scoreList.get(holeIndex);
    }
}
