/*
 * Drives a shot-tracking scorecard for one player in a team match, hole by hole. The constructor
 * reads the match and branch ids from the launching Activity's intent. It then builds the hole
 * list from cached branch data, seeds one score per hole from the existing scorecard and loads the
 * club list; that order matters, because each step reads fields the previous one set. selectHole
 * starts an image load, and the listener's completion path calls drawHoleImage, which scales the
 * image and then loads the stored track for that hole. View callbacks edit two lists, records
 * (shots after the tee point) and displayRecords (those shots plus one synthetic row per putt),
 * while shotSerial keeps the running stroke count. setHoleStatus folds the result into the hole's
 * score and uploads it, together with any scores whose earlier upload failed.
 */
package app.scorecard2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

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
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.RecordInfoBean;
import com.caldelio.Smarthelper.team.match.record.bean.RequestScores;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.common.utils.CommonUtils;
import app.callback2.LoadingOverListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.request.TeamMatchInfoRequester;
import app.service.TeamMatchService;
import app.track.view.GolfMarkView;
import app.util.ClubUtils;
import app.util.GeoUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScoreTrackPresenter implements MatchControlView {
    /**
     * Read from the intent in readIntent and required by every later load step; loadBranches
     * dereferences it straight away.
     */
    public ResultTeamMatch teamMatch;

    public Context context;
    public RoundView scoreView;

    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader;
    public String holeImageUrl;
    /**
     * Width available for the hole image, computed in initImageOptions and used by drawHoleImage
     * as the horizontal limit for scaling.
     */
    public float imageScale;
    /**
     * Pixel coordinates of the hole's two reference points A and B, copied from the selected Hole;
     * drawHoleImage uses only their differences.
     */
    public int mapAx, mapAy;
    public int mapBx, mapBy;
    /**
     * Geographic coordinates of the same two reference points, passed unchanged to the view's
     * drawTrack.
     */
    public double mapAe, mapAn, mapBe, mapBn;
    /**
     * Label lists built once in loadClubs and handed to the view's pickers.
     */
    public List<String> notInHoleLabels;
    public List<String> advanceLabels;
    public List<String> shotNumbers;

    public String courseId, branchId, holeId, playerId;
    // 上场和下场id
    public String outBranchId, inBranchId;
    public Hole currentHole;
    public List<Branch> branches;
    public List<Branch> selectedBranches;
    /**
     * Holes of the selected branches in play order; a hole's position here is its holeIndex.
     */
    public ArrayList<Hole> holes;
    public List<Clubs> clubsList, allClubs;
    /**
     * Starts as the match's scorecard list, is pointed at holeScores by saveHoleScore, and is
     * replaced by a fresh upload list in setHoleStatus.
     */
    public List<TeamMatchHoleScore> scoreList;
    /**
     * One entry per hole in holes, indexed by holeIndex; holes with no saved score keep a
     * placeholder holding only the par.
     */
    public List<TeamMatchHoleScore> holeScores;

    /**
     * shotSerial is the running stroke number, including penalties and putts; shotCount is the
     * view's point count, moved by reset and refreshTable; holeCount is the number of holes in
     * play.
     */
    public int shotSerial, penalty, shotCount, holeCount, holeIndex;
    public String serialText, fairwayHit;
    /**
     * Set when a dragged point changes a distance and cleared when an upload returns; setEditable
     * reads it to decide whether to upload.
     */
    public boolean loading;

    public TeamMatchHoleScore currentScore;
    public TraceRecord lastRecord, startRecord;
    public VooCache cache;

    /**
     * records holds the current hole's shots without the tee point; displayRecords holds the same
     * shots followed by one row per putt.
     */
    public List<TraceRecord> records = new ArrayList<>(), displayRecords;
    /**
     * Divisor in the image-width formula used by initImageOptions and drawHoleImage.
     */
    public final float sizeBase = 12.0F;
    public final float marginUnit = 2.0F;

    public int screenWidth, viewHeight;
    public ArrayList<RecordInfoBean> recordInfos;
    /**
     * Rebuilt by saveHoleScore as the list to store: the tee point first, then copies of each
     * shot.
     */
    public List<TraceRecord> pendingRecords = new ArrayList<>();

    /**
     * The call order is required: readIntent sets teamMatch and the branch ids, loadBranches needs
     * them and sets holes, holeCount and courseId, loadScorecard needs holes and holeCount, and
     * loadClubs needs courseId.
     */
    public ScoreTrackPresenter(Context mContext, RoundView golfView, int screenWidth, int viewHeight) {
        this.context = mContext;
        this.scoreView = golfView;
        this.screenWidth = screenWidth;
        this.viewHeight = viewHeight;
        initImageOptions();
        readIntent();
        loadBranches();
        loadScorecard();
        loadClubs();
    }

    public final void initImageOptions() {
        // Example: screen width 1080 and status bar 60 give (1080 - 60) / 12 * 10 = 850.
        imageScale = (screenWidth - GeoUtils2.getStatusBarHeight(context)) / sizeBase * 10.0F;
        // RGB_565 stores two bytes per pixel with no alpha, and IN_SAMPLE_INT decodes large images
        // with an integer subsampling factor, which keeps hole images small in memory.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader = ImageLoader.getInstance();
        cache = VooCache.get(context);
    }

    public final void readIntent() {

        // The context must be an Activity, or the cast throws ClassCastException.
        Intent intent = ((Activity) context).getIntent();
        outBranchId = intent.getStringExtra("out");
        inBranchId = intent.getStringExtra("in");
        playerId = intent.getStringExtra("playerid");
        // A missing "teammatch" extra leaves teamMatch null, and loadBranches fails on its first
        // line.
        teamMatch = (ResultTeamMatch) intent.getSerializableExtra("teammatch");
        CommonUtils.logDebug("voo>>>inBranchId" + inBranchId);
        CommonUtils.logDebug("voo>>>outBranchId" + outBranchId);

    }

    public final void loadBranches() {
        courseId = teamMatch.CourseId;
        // Only the locally cached branch list is used; nothing is fetched here when the cache is
        // empty.
        ResultBranchList cachedCourse = BranchCacheHelper.newInstance().getLocalBranch(courseId);
        branches = cachedCourse == null ? null : cachedCourse.Holes;
        if (branches != null && branches.size() != 0) {
            selectedBranches = new ArrayList<>();
            int branchesSize = branches.size();
            String branchId;
            holes = new ArrayList<>();
            for (int i = 0; i < branchesSize; i++) {
                Branch branch = branches.get(i);
                branchId = branch.BranchId;
                // Only the first branch whose id matches is taken; each cached branch must have a
                // non-null BranchId.
                if (branchId.equals(outBranchId)) {
                    List<Hole> holeList = branch.Hole;
                    holes.addAll(holeList);
                    selectedBranches.add(branch);
                    break;
                }
            }
            // The in branch is appended only when it is given and differs from the out branch.
            // Example: out "A" and in "B" with nine holes each give 18 holes, A's first.
            if (inBranchId != null && !inBranchId.equals("") && !inBranchId.equals(outBranchId)) {
                for (int i = 0; i < branchesSize; i++) {
                    Branch branch = branches.get(i);
                    branchId = branch.BranchId;
                    if (branchId.equals(inBranchId)) {
                        List<Hole> holeList = branch.Hole;
                        holes.addAll(holeList);
                        selectedBranches.add(branch);
                        break;
                    }
                }
            }
            holeCount = holes.size();
        } else {
            // With no cached branches the view is closed, holes stays null and holeCount stays 0.
            scoreView.dismiss2();
        }

    }

    public final void loadScorecard() {
        // A null scorecard is replaced in place, so size() works below and the match keeps the
        // same list that scoreList now shares.
        if (this.teamMatch.ScorecardList == null) {
            this.teamMatch.ScorecardList = new ArrayList<>();
        }
        TeamMatchHoleScore temp;
        scoreList = this.teamMatch.ScorecardList;
        int hasHoles = scoreList.size();
        holeScores = new ArrayList<>(holeCount);
        // 初始化
        for (int i = 0; i < holeCount; i++) {
            temp = new TeamMatchHoleScore();
            Hole hole = holes.get(i);
            temp.Par = hole.HolePar;
            holeScores.add(temp);
        }
        // Each stored score is marked finished and replaces the placeholder at Serial - 1; for
        // example Serial "10" lands at index 9. Serial must parse as a number between 1 and
        // holeCount.
        for (int i = 0; i < hasHoles; i++) {
            temp = scoreList.get(i);
            temp.isInHole = true;
            int serial = Integer.parseInt(temp.Serial) - 1;
            holeScores.remove(serial);
            holeScores.add(serial, temp);
        }
    }

    public final void loadClubs() {
        BranchCacheHelper cacheHelper = BranchCacheHelper.newInstance();
        allClubs = cacheHelper.getLocalClubsList(courseId);
        // clubsList and allClubs are the same list, so removing type 3 entries below affects both.
        clubsList = allClubs;
        for (Iterator<Clubs> clubsIterator = allClubs.iterator(); clubsIterator.hasNext(); ) {
            Clubs clubs = clubsIterator.next();
            int type = clubs.type;
            // Type 3 clubs are dropped; every other club gets a display name for its type.
            if (type != 3) {
                clubs.typeName = ClubUtils.getStatusText(type);
            } else {
                clubsIterator.remove();
            }
        }
        // Shares the filtered list through a static field, so other code using ClubUtils sees the
        // same clubs.
        ClubUtils.clubs = clubsList;
        shotNumbers = new ArrayList<>();
        advanceLabels = new ArrayList<>();
        notInHoleLabels = new ArrayList<>();

        // Produces the three choices "0", "1" and "2".
        for (int i = 0; i <= 2; i++) {
            shotNumbers.add(Integer.toString(i));
        }
        notInHoleLabels.add("未进洞");
        advanceLabels.addAll(notInHoleLabels);
        // The advance list is the single not-holed label followed by eleven labels built from 0
        // through 10.
        for (int i = 0; i <= 10; i++) {
            advanceLabels.add(i + "推进洞");
        }
        scoreView.setSteps(shotNumbers);
        scoreView.setHoles(advanceLabels);
        scoreView.setPlayerNames(notInHoleLabels);
        scoreView.setClubs(clubsList);
    }

    /**
     * Lowers every shot's Serial by one, undoing the tee offset that saveHoleScore adds. Example:
     * stored serials 2, 3, 4 become 1, 2, 3. The last shot then takes its putt count from the
     * score's Putting, which must be numeric, and refreshRecords adds the putt rows.
     */
    public final void updateSerials() {
        int size = records.size();
        for (int i = 0; i < size; i++) {
            TraceRecord traceRecord = records.get(i);
            traceRecord.Serial = "" + (Integer.parseInt(traceRecord.Serial) - 1);
            if (i == size - 1) {
                traceRecord.pushInHole = Integer.parseInt(currentScore.Putting);
            }
        }
        refreshRecords();
    }

    /**
     * Captures the tee position, the track view's point 0, as a record with Serial "1" and
     * Distance "0", placed at the front of pendingRecords. A point's x is stored as latitude and y
     * as longitude, matching how loadTrackRecords builds points.
     */
    public final void addStartPoint() {
        // 开球位置
        if (scoreView.getTrackView().getPoint(0) != null) {
            startRecord = new TraceRecord();
            startRecord.Serial = "1";
            CommonPoint start = scoreView.getTrackView().getPoint(0);
            startRecord.Longitude = Double.toString(start.y);
            startRecord.Latitude = Double.toString(start.x);
            startRecord.Distance = "0";
            pendingRecords.add(0, startRecord);
        }

    }

    @Override
    public void updateView() {
        // An unfinished hole with strokes already counted hides the track; serialText must have
        // been set by setShotSerial first.
        if (!currentScore.isInHole && !serialText.equals("0")) {
            scoreView.hideTrack();
            return;
        }
        if (holeScores != null) {
            /* 查询是否存在再战状态的球洞 */
            for (TeamMatchHoleScore score : holeScores) {
                // Looks for another hole that has a score but is not finished. If any hole is
                // finished, unfinished holes are shown; otherwise the track is hidden. With no
                // such hole, the track view is reset.
                if (!score.isInHole && score.Score != null && score.Serial != currentScore.Serial) {
                    for (TeamMatchHoleScore teamMatchHoleScore : holeScores) {
                        if (teamMatchHoleScore.isInHole) {
                            scoreView.showUnfinishedHoles();
                            return;
                        }
                    }
                    scoreView.hideTrack();
                    return;
                }
            }
        }
        scoreView.resetTrack();
    }

    public final void loadHoleScore(int index) {
        // The hole comes from the holeIndex field, not from the parameter.
        currentScore = holeScores.get(holeIndex);
        scoreView.showToast("");
        if (!currentScore.isInHole) {
            markNotInHole();
        }
        // A score with no Serial has never been saved, so it has no track to load.
        if (currentScore.Serial == null) {
            markNotInHole();
        } else {
            loadTrackRecords();
        }
    }

    /**
     * 更改球洞轨迹显示
     */
    public final void loadTrackRecords() {
        // records first aliases the stored track list. All of its points, tee included, go to
        // showClubs; records then becomes a view that skips the tee. Example: tee plus 4 shots
        // with Penalty "1" gives 4 records and shotSerial 5. refreshRecords then raises shotSerial
        // once per putt, to 7 for Putting "2".
        List<TraceRecord> trackList = currentScore.TrackRecordList;
        if (trackList != null) {
            records = trackList;
            shotCount = records.size();
            if (shotCount > 0) {
                ArrayList<CommonPoint> shots = new ArrayList<>();
                for (TraceRecord i : records) {
                    shots.add(new CommonPoint(Double.parseDouble(i.Latitude), Double.parseDouble(i.Longitude)));
                }
                scoreView.showClubs(shots);
                // subList returns a view backed by the stored list, so later edits to records also
                // change the score's TrackRecordList.
                records = records.subList(1, records.size());
                int serial = records.size();
                if (serial > 0) {
                    setShotSerial(serial + Integer.parseInt(currentScore.Penalty));
                    updateSerials();
                }
            }
        }
    }

    /**
     * Keeps serialText in step with shotSerial, because the title and the record serials read the
     * text form.
     */
    public final void setShotSerial(int shotSerial) {
        this.shotSerial = shotSerial;
        serialText = Integer.toString(shotSerial);
    }

    /**
     * Drives the hole display from the image load. Start turns recording off and clears the track,
     * failure turns it off and finishes the round, and success turns it back on and draws the
     * image. Cancellation does nothing.
     */
    public ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            scoreView.setRecording(false);
            scoreView.clearTrack();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            scoreView.setRecording(false);
            scoreView.finishRound();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            scoreView.setRecording(true);
            drawHoleImage(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    // 拖动轨迹点后更新坐标和距离
    @Override
    public void onScoreClick(View data) {
        GolfMarkView view = (GolfMarkView) data;
        // View point 0 is the tee and view point k belongs to records[k - 1], so both index 0 and
        // index 1 update records[0] from point 1.
        int i = view.getUpdateIndex();
        if (records != null) {
            int size = records.size();
            if (size > 0 && i >= 0) {
                TraceRecord record;
                int meter;
                if (i == 0) {
                    record = records.get(0);
                    meter = (int) view.getSegmentDistance(1);
                    setRecordPoint(view, record, 1);
                } else {
                    record = records.get(i - 1);
                    meter = (int) view.getSegmentDistance(i);
                    setRecordPoint(view, record, i);
                    if (i != size) {
                        record = records.get(i);
                        meter = (int) view.getSegmentDistance(i + 1);
                        setRecordPoint(view, record, i + 1);
                    }
                }
                // Only the record handled last has its Distance compared and rewritten; a change
                // sets the loading flag and redraws the trace.
                String distance = Integer.toString(meter);
                if (!record.Distance.equals(distance)) {
                    setLoading(true);
                    record.Distance = Integer.toString(meter);
                    scoreView.showHoleTrace(currentScore, displayRecords);
                }
            }
        }
    }

    /**
     * x goes to Latitude and y to Longitude, the same mapping loadTrackRecords uses to rebuild
     * points.
     */
    public final void setRecordPoint(GolfMarkView view, TraceRecord record, int i) {
        CommonPoint point2 = view.getPoint(i);
        record.Longitude = Double.toString(point2.y);
        record.Latitude = Double.toString(point2.x);
    }

    // 推杆数据变更
    public final void shiftSerials(int i, int serial) {
        TraceRecord records;
        int size = displayRecords.size();
        while (i < size) {
            records = displayRecords.get(i);
            records.Serial = Integer.toString(Integer.parseInt(records.Serial) + serial);
            i++;
        }
    }

    /*
    显示进洞次数
     */
    public final void refreshRecords() {
        if (displayRecords == null) {
            displayRecords = new ArrayList<>();
        }
        displayRecords.clear();
        displayRecords.addAll(records);
        int index = records.size() - 1;
        lastRecord = records.get(index);
        TraceRecord putting;
        int push = lastRecord.pushInHole;
        if (push > 0) {
            for (int i = 0; i < push; i++) {
                putting = new TraceRecord();
                setShotSerial(++shotSerial);
                putting.Serial = serialText;
                putting.Distance = "PT";
                putting.ClubsType = i == push - 1 ? "进洞" : "";
                displayRecords.add(putting);
                markInHole();
            }

        } else if (push == 0 && currentScore.isInHole) {
            markInHole();
        } else {
            markNotInHole();
        }
        scoreView.showHoleTrace(currentScore, displayRecords);
        showSerial(serialText);
    }

    /*
    新增推杆数据
     */
    public void addPushRecords(int i) {
        TraceRecord putting;
        if (i > 0) {
            for (int j = 0; j < i; j++) {
                putting = new TraceRecord();
                setShotSerial(++shotSerial);
                putting.Serial = serialText;
                putting.Distance = "PT";
                putting.ClubsType = j == i - 1 ? "进洞" : "";
                displayRecords.add(putting);
            }
        }
    }

    /**
     * Removes the last i display rows and lowers shotSerial by i; the caller must ensure those
     * rows are putts.
     */
    public void removePushRecords(int i) {
        int size = displayRecords.size();
        for (int j = 0; j < i; j++) {
            size--;
            displayRecords.remove(size);
        }
        setShotSerial(shotSerial - i);
    }

    public void showSerial(String text) {
        scoreView.showTitle(text);
    }

    @Override
    public void setEditable(boolean isStart) {
        // Status 1 uploads this hole; status 0 only saves it locally and uploads any pending
        // scores. The hole is uploaded only when it is finished and a dragged point changed a
        // distance.
        if (currentScore.isInHole && isLoading()) {
            setHoleStatus(1, isStart);
        } else {
            setHoleStatus(0, isStart);
        }
    }

    public final boolean isLoading() {
        return loading;
    }

    public void setFairwayHit(int serial, int i) {
        // A fairway choice is kept only when the view has exactly two points (tee plus the first
        // shot) and the hole is not a par 3. Otherwise it is "0". i must index penaltyOptions (0
        // to 2), and currentHole must be set.
        if (shotCount == 2 && !currentHole.HolePar.equals("3")) {
            fairwayHit = penaltyOptions[i];
        } else {
            fairwayHit = "0";
        }
    }

    public String[] penaltyOptions = new String[]{"-1", "1", "-2"};

    /*
    判断是否进洞
     */
    public void markInHole() {
        // Marks the hole finished, shows the track and locks input; markNotInHole below does the
        // opposite.
        currentScore.isInHole = true;
        scoreView.setShowTrack(true);
        scoreView.lockInput();
    }

    public void markNotInHole() {
        currentScore.isInHole = false;
        scoreView.setShowTrack(false);
        scoreView.pause();
    }

    /**
     * 记录新的一杆: 球杆类型序号, 球杆序号, 罚杆数, 推杆进洞类型
     */
    @Override
    public void setBranchViews(View data, int... params) {
        // params: [0] index into clubsList, [1] index into that club's id list, [2] penalty
        // strokes, [3] putt choice, [4] fairway option. params[5] is passed on but setFairwayHit
        // does not read it.
        int playerindex = params[0];
        int clubsindex = params[1];
        penalty = params[2];
        int type = params[3];
        GolfMarkView golfview = (GolfMarkView) data;
        // The shot takes the next stroke number before its penalty is added. Example: shotSerial 3
        // and penalty 1 give the record Serial 4, then shotSerial 5.
        setShotSerial(++shotSerial);
        /*赋值FairwayHit*/
        setFairwayHit(params[5], params[4]);

        lastRecord = new TraceRecord();
        lastRecord.Serial = serialText;
        lastRecord.FairwayHit = fairwayHit;
        lastRecord.ClubsId = Integer.valueOf(clubsList.get(playerindex).id.get(clubsindex)) + "";
        lastRecord.ClubsType = clubsList.get(playerindex).type + "";
        // The newest view point is shotCount - 1, since shotCount grows through reset each time
        // the view adds a point.
        CommonPoint point = golfview.getPoint(shotCount - 1);
        lastRecord.Longitude = Double.toString(point.y);
        lastRecord.Latitude = Double.toString(point.x);
        lastRecord.Distance = Integer.toString((int) golfview.getSegmentDistance(shotCount - 1));
        lastRecord.Penalty = Integer.toString(penalty);
        setShotSerial(shotSerial + penalty);
// 推杆
        switch (type) {
            case 0:
                lastRecord.pushInHole = 0;
                break;
            case 1:
                lastRecord.pushInHole = 0;
                markInHole();
            default:
                lastRecord.pushInHole = type - 1;
                markInHole();
                break;
        }
        records.add(lastRecord);
        // 添加编号
        refreshRecords();
        // A finished hole is saved and uploaded at once with status 1.
        if (currentScore.isInHole) {
            setHoleStatus(1, false);
        }
    }


    @Override
    public void setHoleViews(View data, int... params) {

        GolfMarkView golfview = (GolfMarkView) data;
        // params[6] is the view index of the edited shot, which maps to records[params[6] - 1].
        // This local shadows the field of the same name.
        int holeCount = params[6];
        int playerindex = params[0];
        int clubsindex = params[1];
        int forbidden = params[2];
        int type = params[3];
        TraceRecord record = records.get(holeCount - 1);
        int start = record.pushInHole;
        boolean isPushInHole = currentScore.isInHole;
        // Status 1 means the hole stays finished; status 2, set below, means a finished hole was
        // reopened.
        int status = isPushInHole ? 1 : 0;
        record.ClubsType = "";

        setFairwayHit(params[5], params[4]);
        record.FairwayHit = fairwayHit;
        lastRecord.ClubsId = Integer.valueOf(clubsList.get(playerindex).id.get(clubsindex)) + "";
        lastRecord.ClubsType = clubsList.get(playerindex).type + "";
        CommonPoint point = golfview.getPoint(holeCount);
        record.Longitude = Double.toString(point.y);
        record.Latitude = Double.toString(point.x);
        record.Distance = Integer.toString((int) golfview.getSegmentDistance(holeCount));
        // Putt choices are applied only when the edited shot is the last one, because only the
        // last shot carries putts.
        if (holeCount >= records.size()) {
            start = record.pushInHole;
            switch (type) {
                case 0:
                    lastRecord.pushInHole = 0;
                    if (isPushInHole) {
                        status = 2;
                    }
                    markNotInHole();
                    break;
                case 1:
                    lastRecord.pushInHole = 0;
                    markInHole();
                default:
                    lastRecord.pushInHole = type - 1;
                    markInHole();
                    break;
            }

            // Applies the change in putt count to the display rows. Example: 2 putts changed to
            // choice 2 (1 putt) gives total -1, so one putt row is removed and shotSerial drops by
            // one.
            int total = lastRecord.pushInHole - start;
            if (total != 0) {
                status = status == 2 ? 2 : 1;
                if (total > 0) {
                    addPushRecords(total);
                } else {
                    removePushRecords(-total);
                }
            }
        }
        // Replaces the old penalty with the new one and shifts shotSerial and every later display
        // row by the difference. Example: penalty 0 changed to 1 at view index 2 adds 1 to rows 2
        // onward, so the edited shot keeps its own serial. Penalty must already be numeric.
        int i = Integer.parseInt(lastRecord.Penalty);
        lastRecord.Penalty = Integer.toString(forbidden);
        setShotSerial(shotSerial + forbidden - i);
        shiftSerials(holeCount, forbidden - i);
        scoreView.showHoleTrace(currentScore, displayRecords);
        showSerial(serialText);
        if (status != 0) {
            setHoleStatus(status, false);
        }
    }

    @Override
    public void reset() {
        // reset and refreshTable count the view's points up and down; setBranchViews and nextHole
        // read that count.
        shotCount++;
    }

    @Override
    public void refreshTable() {
        shotCount--;
    }

    @Override
    public void hideProgress() {
        // Retries the current hole image with the same URL, options and listener.
        imageLoader.loadImage(holeImageUrl, displayOptions, imageLoadListener);
    }

    @Override
    public void doGetScore() {
        TeamMatchInfoRequester request = new TeamMatchInfoRequester(true, context);
        request.getMessage(context, new LoadingOverListener() {

            @Override
            public void loadingOver(Object obj) {
                ResultTeamWSInfo info = null;
                try {
                    info = (ResultTeamWSInfo) new Gson().fromJson(VooCache.get(context).getAsString(teamMatch.TeamId + teamMatch.MatchId
                            + ResultTeamWSInfo.class.getSimpleName()), ResultTeamWSInfo.class);
                } catch (Exception e) {

                }
                if (info != null && info instanceof ResultTeamWSInfo) {

                    Intent intent = new Intent(context, TeamMWatchDetailScoreA.class);
                    intent.putExtra("SCORETYPE", 0);
                    intent.putExtra("EventId", "2011.6.1.3");
                    intent.putExtra(ResultTeamWSInfo.class.getSimpleName(), info);
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToastResId(context, R.string.toast_no_scores_for_match);
                }
            }
        }, teamMatch.TeamId, teamMatch.MatchId);
    }

    // 显示数据
    @Override
    public void setHoleMode(boolean show, int i) {
        // When showing, the chosen shot becomes lastRecord and its serial is shown. Otherwise the
        // next stroke number is shown, or "1" when no shot has been recorded.
        if (show) {
            TraceRecord traceRecord = records.get(i - 1);
            lastRecord = traceRecord;
            scoreView.showError(traceRecord.Serial);
        } else {
            int temp = shotSerial;
            if (lastRecord != null) {
                scoreView.showError(Integer.toString(temp + 1));
            } else {
                scoreView.showError("1");
            }
        }
    }

    @Override
    public int getIdByName(String clubid) {
        int size = clubsList.size();
        int id = Integer.parseInt(clubid);
        for (int i = 0; i < size; i++) {
            int type = clubsList.get(i).type;
            if (type == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getScoreDiff(String clubsType, String oldId) {
        int size = clubsList.size();
        int type = Integer.parseInt(clubsType);
        int id = Integer.parseInt(oldId);
        for (int i = 0; i < size; i++) {
            int j = clubsList.get(i).type;
            if (j == type) {
                List<Integer> ids = clubsList.get(i).id;
                int k = 0;
                int size2 = ids.size();
                for (; k < size2; k++) {
                    if (ids.get(k) == id) {
                        return k;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getHoleIndex() {
        // Returns the number of holes in play, not the current hole's index.
        return holeCount;
    }

    @Override
    public int getCount() {
        return shotCount;
    }

    @Override
    public void showEmpty() {
        imageLoader.clearMemoryCache();
    }

    @Override
    public List<?> getPlayers() {
        // Returns the live records list itself, so changes made by the caller affect this
        // presenter.
        return records;
    }

    @Override
    public int getPlayerCount() {
        return records.size();
    }

    @Override
    public List<Branch> getBranches() {
        return selectedBranches;
    }

    @Override
    public void nextHole() {
        markNotInHole();
        // With no points counted yet, the saved track is dropped. records aliases TrackRecordList,
        // so the clear below also empties records.
        if (currentScore.TrackRecordList != null && shotCount == 0) {
            records = currentScore.TrackRecordList;
            if (records.size() > 0) {
                records.remove(0);
            }
            currentScore.TrackRecordList.clear();
        }
        if (displayRecords != null && shotCount > 0) {
            // The last shot is taken at shotCount - 1, so records must hold shotCount shots.
            int lastIndex = shotCount - 1;
            TraceRecord record = records.get(lastIndex);
            int oldInHole = Integer.parseInt(record.Penalty),
                    inHole = record.pushInHole;
            int serial = displayRecords.size();
            // Putt rows sit at the end of displayRecords, so they are removed from the end before
            // the shot row itself.
            if (inHole > 0) {
                for (int i = 0; i < inHole; i++) {
                    serial--;
                    displayRecords.remove(serial);
                }
            } else {
                inHole = 0;
            }
            displayRecords.remove(lastIndex);
            serial--;
            scoreView.showHoleTrace(currentScore, displayRecords);
            records.remove(lastIndex);
            // serial counts the rows left. Example: shotSerial 6 with penalty 1 and 2 putts drops
            // to 6 - 1 - 1 - 2 = 2, and the previous shot becomes lastRecord; with nothing left
            // everything resets to 0.
            if (serial > 0) {
                lastRecord = records.get(lastIndex - 1);
                setShotSerial(shotSerial - 1 - oldInHole - inHole);
                showSerial(serialText);
            } else {
                lastRecord = null;
                setShotSerial(0);
                showSerial("");
            }
            parsePenalty();
        } else {
            scoreView.showToast("");
        }
    }

    public void parsePenalty() {
        try {
            // A null lastRecord or a non-numeric penalty both land in the catch, which sets the
            // penalty to 0.
            penalty = Integer.parseInt(lastRecord.Penalty);
        } catch (Exception e) {
            penalty = 0;
        }
    }

    /*
     保存这一洞的得分情况
     */
    public final void saveHoleScore(Hole hole) {
        pendingRecords.clear();
        addStartPoint();
        currentScore = holeScores.get(holeIndex);
        if (records.size() > 0) {
            int push = 0;
            int penalty = 0;
            TraceRecord recordTrace;
            TraceRecord traceRecord;
            for (TraceRecord record : records) {
                push += record.pushInHole;
                if (record.Penalty == null) {
                    record.Penalty = "0";
                }
                penalty += Integer.parseInt(record.Penalty);
                traceRecord = new TraceRecord();
                traceRecord.Serial = "" + (Integer.parseInt(record.Serial) + 1);
                traceRecord.ClubsId = record.ClubsId;
                traceRecord.ClubsType = record.ClubsType;
                traceRecord.Distance = record.Distance;
                traceRecord.Penalty = record.Penalty;
                traceRecord.FairwayHit = record.FairwayHit;
                traceRecord.Latitude = record.Latitude;
                traceRecord.Longitude = record.Longitude;
                traceRecord.pushInHole = record.pushInHole;
                pendingRecords.add(traceRecord);
            }
            currentScore.Penalty = Integer.toString(penalty);
            recordTrace = records.get(0);
            currentScore.Serial = "" + (holeIndex + 1);
            currentScore.Par = hole.HolePar;
            currentScore.BranchId = branchId;
            currentScore.FairwayId = hole.HoleId;
            // Score is the full stroke count from serialText, including penalties and putts; the
            // first shot supplies the driving club and accuracy.
            currentScore.Score = serialText;
            currentScore.DrivingClubsType = recordTrace.ClubsType;
            currentScore.Putting = "" + push;
            currentScore.DrivingAccuracy = recordTrace.FairwayHit;
            // Gir is "1" when strokes without penalties and putts do not exceed par. Example:
            // Score 6, penalty 1 and 2 putts give 3, which is at most par 4, so "1".
            if (Integer.parseInt(currentScore.Score) - penalty - push <= Integer.parseInt(currentScore.Par)) {
                currentScore.Gir = "1";
            } else {
                currentScore.Gir = "0";
            }
        } else {
            currentScore.Serial = "" + (holeIndex + 1);
            currentScore.Putting = null;
            currentScore.DrivingAccuracy = null;
            currentScore.Score = null;
            currentScore.Penalty = null;
        }
        List<TraceRecord> traceList = new ArrayList<>();
        traceList.addAll(pendingRecords);
        // A new list is stored so that later clears of pendingRecords leave the saved track
        // intact.
        currentScore.TrackRecordList = traceList;
        holeScores.remove(holeIndex);
        holeScores.add(holeIndex, currentScore);
        scoreList = holeScores;
    }

    /**
     * 保存当前更改
     */
    public final void saveCurrent() {
        scoreView.showHoleTrace(currentScore, displayRecords);
        scoreView.stopRecording();
        // Saving happens only when a hole is selected and the track view exists; setEditable then
        // decides whether to upload.
        if (currentHole != null) {
            int size = records.size();
            if (size >= 0) {
                if (scoreView.getTrackView() == null) {
                    return;
                }
                setEditable(false);
            }
        }
    }

    public final void resetRound() {
        // Clears the per-hole shot state before another hole is loaded.
        scoreView.resume();
        records.clear();
        pendingRecords.clear();
        setShotSerial(0);
        lastRecord = null;
        if (displayRecords != null) {
            displayRecords.clear();
        }
    }

    public final void resetTrack() {
        // Zeroes the point count and clears the track lists before a new hole image is drawn.
        shotCount = 0;
        if (recordInfos != null) {
            recordInfos.clear();
        }
        if (displayRecords != null) {
            displayRecords.clear();
        }
        records.clear();
        scoreView.hideLoading();
    }


    /**
     * 保存当前球洞成绩, 需要时连同未上传的成绩一起上传
     */
    @Override
    public void setHoleStatus(int status, final boolean suiate) {
        // status 0 saves locally only; any other value is sent as the score's Oper. The one
        // request object is reused, and its fields are overwritten on each call.
        saveHoleScore(currentHole);
        TeamMatch teamMatch2 = teamMatchRequest;
        teamMatch2.CourseId = teamMatch.CourseId; // 球场编号
        teamMatch2.MatchId = teamMatch.MatchId; // 赛事编号
        teamMatch2.TeamId = teamMatch.TeamId; // 战队编号
        teamMatch2.RecordPlayerId = playerId;
        scoreList = new ArrayList<>();
        if (status != 0) {
            TeamMatchHoleScore score = new TeamMatchHoleScore();
            score.BranchId = currentScore.BranchId;
            score.FairwayId = currentScore.FairwayId;
            score.Serial = currentScore.Serial;
            score.Par = currentScore.Par;
            score.Score = currentScore.Score;
            score.Putting = currentScore.Putting;
            score.Penalty = currentScore.Penalty;
            score.Gir = currentScore.Gir;
            score.DrivingAccuracy = currentScore.DrivingAccuracy;
            score.DrivingClubsType = currentScore.DrivingClubsType;
            score.Oper = Integer.toString(status);
            score.TrackRecordList = new ArrayList<>();
            score.TrackRecordList.addAll(currentScore.TrackRecordList);
            scoreList.add(score);
        }
        teamMatch2.Scores = new ArrayList<>(1);
        RequestScores requestScores = new RequestScores();
        requestScores.PlayerId = teamMatch.PlayerId;
        requestScores.ScorecardList = scoreList;
        teamMatch2.Scores.add(requestScores);
        // Pending scores for the same fairway are dropped because the new score replaces them. The
        // rest are appended, and status is forced to 1, so the backlog is uploaded even when this
        // hole was not.
        if (pendingScores.size() > 0) {
            if (scoreList.size() > 0) {
                String fairwayId = scoreList.get(0).FairwayId;
                Iterator<TeamMatchHoleScore> iterator = pendingScores.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().FairwayId.equals(fairwayId)) {
                        iterator.remove();
                    }
                }
            }
            scoreList.addAll(pendingScores);
            status = 1;
        }
        if (status != 0) {
            final List<TeamMatchHoleScore> sentScores = scoreList;
            TeamMatchService.getInstance().uploadScores(context, teamMatch2, new LoadingOverListener() {
                @Override
                public void loadingOver(Object obj) {
                    setLoading(false);
                    // Sent scores leave the backlog. A null result puts them all back for the next
                    // call and stops the view if requested; a result closes the view if requested.
                    pendingScores.removeAll(sentScores);
                    if (obj == null) {
                        pendingScores.addAll(sentScores);
                        if (suiate) {
                            scoreView.onStop();
                        }
                    } else {
                        if (suiate) {
                            scoreView.dismiss2();
                        }
                    }
                }
            });
        } else {
            // With nothing to upload, the view can be closed immediately.
            if (suiate) {
                scoreView.dismiss2();
            }
        }
    }

    /**
     * Scores whose upload failed, retried with the next setHoleStatus call.
     */
    public List<TeamMatchHoleScore> pendingScores = new ArrayList<>();
    public TeamMatch teamMatchRequest = new TeamMatch();

    /* 重新选择球洞 */
    @Override
    public void selectHole(int position) {
        // The previous hole is saved first because saveCurrent still sees the old currentHole and
        // shots.
        saveCurrent();
        resetRound();
        scoreView.setRecording(false);
        Hole hole = holes.get(position);
        currentHole = hole;
        holeIndex = position;
        // Each branch holds nine holes, so the hole serial picks the branch from the full cached
        // list. Example: HoleSerial "12" gives (12 - 1) / 9 = 1.
        branchId = branches.get((Integer.parseInt(hole.HoleSerial) - 1) / 9).BranchId;
        holeId = hole.HoleId;
        // These coordinates are unboxed into the double fields, so a null value throws.
        Double ae = hole.Ae;
        Double an = hole.An;
        Double be = hole.Be;
        Double bn = hole.Bn;
        String holeJpg = hole.HoleJpg;
        mapAx = hole.Ax;
        mapAy = hole.Ay;
        mapBx = hole.Bx;
        mapBy = hole.By;
        mapAe = ae;
        mapAn = an;
        mapBe = be;
        mapBn = bn;
        holeImageUrl = AppConfig.getImageBaseUrl("https://oss.example/") + holeJpg;
        // Loads asynchronously; the listener's completion draws the image and then loads this
        // hole's score.
        imageLoader.loadImage(holeImageUrl, displayOptions, imageLoadListener);
        scoreView.showLoading();
        scoreView.showTips(hole.HolePar, hole.HoleName);
    }

    @Override
    public TeamMatchHoleScore getHoleScore() {
        return currentScore;
    }

    public final void setLoading(boolean isStart) {
        loading = isStart;
    }

    public final void drawHoleImage(Bitmap bitmap) {
        // test1 and test2 are the reference points' pixel spans. The smaller of the two ratios
        // makes both spans fit, and Dx is the width left over. Example: width 850, Ay - By 500,
        // viewHeight 1200, Bx - Ax 800 give scales 1.7 and 1.5, so scale 1.5 and Dx 850 - 750 =
        // 100.
        resetTrack();
// 调用图片
        int beforeBitmapWidth = bitmap.getWidth();
        int beforeBitmapHeight = bitmap.getHeight();
        float test1 = mapAy - mapBy, test2 = mapBx - mapAx;
        float xScale = imageScale / test1, yScale = viewHeight / test2;
        float scale = Math.min(yScale, xScale);
        float Dx = (screenWidth - GeoUtils2.getStatusBarHeight(context)) / sizeBase * 10.0F - test1
                * scale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, beforeBitmapWidth, beforeBitmapHeight, matrix, true);
        scoreView.drawTrack(bitmap, Dx, mapAe, mapAn, mapBe, mapBn);
        // The hole's stored track is loaded only after the scaled image has been drawn.
        loadHoleScore(holeIndex);
    }

}
