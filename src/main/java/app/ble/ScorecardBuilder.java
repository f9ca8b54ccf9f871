/*
 * Builds per-hole golf scorecards for a round by turning geo-tracked shot points into trace
 * records and score fields on a MatchScore. The constructor loads the club mapping from cache and
 * assembles the course's holes, out branch first and then in branch. loadGeoContainer obtains the
 * GeoTracker's container and registers a listener so that setAllHoleScores runs once computation
 * is over. setAllHoleScores walks each hole's recorded points, reverts stored records with
 * compactRecords, and then merges, removes or appends points through addTraceRecord. Each hole is
 * closed with finishHoleScore, which rebuilds the stored shot list and computes score, putts,
 * penalties and green in regulation, with state shared through the scores, traceRecords and
 * lastRecord fields.
 */
package app.ble;

import android.content.Context;
import android.text.TextUtils;

import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoComputeListener;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoContainer;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoPoint;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.common.utils.CommonUtils;

import app.geo.GeoTracker;
import app.util.GeoUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScorecardBuilder  {
    public Context context;
    public String roundKey;
    /**
     * Round being scored; its Match supplies the course, branch and NFC ids, and its ScorecardList
     * receives the rebuilt scores.
     */
    public MatchScore matchScore;
    /**
     * Branches matched to the round's out and in ids, in that order; filled by loadBranchHoles.
     */
    public List<Branch> matchedBranches;
    /**
     * Alias of matchScore.ScorecardList, assigned by setAllHoleScores; finishHoleScore indexes
     * into it, so it must be set before any hole is finished.
     */
    public List<HoleScore> scores;
    /**
     * 结果记录
     */
    public List<TraceRecord> traceRecords = new ArrayList<>();
    /**
     * All branches of the cached course; loadBranchHoles removes the out branch from this list
     * while matching.
     */
    public List<Branch> branches;
    /**
     * Holes of the out branch followed by those of the in branch, so index i lines up with hole i
     * in scores and in geoContainer.mHoles; stays null when the course cache has no branches.
     */
    public ArrayList<Hole> holes;
    /**
     * Most recently appended record; setAllHoleScores uses its club type and terrain to fold
     * consecutive green putts into one record, and clears it on other points.
     */
    public TraceRecord lastRecord;
    /**
     * Cup coordinates taken from the hole's first Pos entry when a hole lacks a final putter
     * record.
     */
    public Double cupLongitude;
    public Double cupLatitude;
    /**
     * Maps a GeoPoint clubType to a value of the form type_id, split on the underscore in
     * setAllHoleScores; may be null when nothing is cached for the round.
     */
    public Map<String, String> clubTypes;
    /**
     * Set by loadGeoContainer; setAllHoleScores reads one mHoles entry per hole.
     */
    public GeoContainer geoContainer;

    /**
     * Entry point for the geo-compute listener registered in loadGeoContainer; rebuilds every
     * hole's score on the given builder.
     */
    public static void onGeoComputed(ScorecardBuilder thiz) {
        thiz.setAllHoleScores();
    }

    public ScorecardBuilder(Context context, String roundKey, MatchScore matchScore) {
        this.context = context;
        this.roundKey = roundKey;
        this.matchScore = matchScore;
        // The cache key is the round key plus a fixed suffix, so each round keeps its own club
        // mapping.
        clubTypes = (Map<String, String>) VooCache.get(context).getAsObject(this.roundKey + "CLUB_TYPE_STORAGE");
        // Holes are assembled at construction so setAllHoleScores can index them.
        loadBranchHoles();
    }


    /**
     * Appends one shot point to mTraceRecords and, when isFinish is true, closes the hole through
     * finishHoleScore. Passing any putting argument marks the point as a putt with Putting 1.
     */
    public final void addTraceRecord(boolean isFinish, List<TraceRecord> mTraceRecords, String HolePar, Double Longitude, Double Latitude, String ClubsType, String ClubsId, Hole nowHole, HoleScore holeScore, int currentHoleIdx, int... putting) {

        int size = mTraceRecords.size();
        TraceRecord traceRecord = new TraceRecord();
        traceRecord.flag = 1;
        // key is the list position; Serial continues from the previous record's Serial, starting
        // at 1 for an empty list.
        traceRecord.key = size;
        int serial = 1;
        TraceRecord lastRecord = null;
        if (size > 0) {
            lastRecord = mTraceRecords.get(size - 1);
            serial = Integer.parseInt(lastRecord.Serial) + 1;
        }
        traceRecord.Serial = Integer.toString(serial);
        // Par 3 holes get FairwayHit 0, while every other par value gets 1.
        if (HolePar.equals("3")) {
            traceRecord.FairwayHit = "0";
        } else {
            traceRecord.FairwayHit = "1";
        }

        traceRecord.ClubsId = ClubsId;
        traceRecord.ClubsType = ClubsType;
        traceRecord.Longitude = Double.toString(Longitude);
        traceRecord.Latitude = Double.toString(Latitude);
        traceRecord.Penalty = "0";
        if (putting.length > 0) {
            traceRecord.Putting = 1;
        }
        //计算和上一个点的距离
        if (lastRecord != null) {
            // The distance belongs to the previous record: it is the yards from that point to this
            // new one, while the newest record keeps 0 until a later point follows it.
            lastRecord.Distance = Double.toString(GeoUtils2.distanceYards(Double.parseDouble(lastRecord.Latitude), Double.parseDouble(lastRecord.Longitude), Double.parseDouble(traceRecord.Latitude), Double.parseDouble(traceRecord.Longitude)));
        }
        traceRecord.Distance = "0";
        // Stored so setAllHoleScores can tell whether the next green point continues a putt run.
        this.lastRecord = traceRecord;
        //添加点
        mTraceRecords.add(traceRecord);

        if (isFinish) {
            // The score passed on is the new Serial minus 1; with four existing records the new
            // Serial is 5 and the score is 4.
            String score = Integer.toString(Integer.parseInt(traceRecord.Serial) - 1);
            finishHoleScore(nowHole, holeScore, mTraceRecords, currentHoleIdx, score);
        }
    }

    public MatchScore getMatchScore() {
        return matchScore;
    }

    /**
     * 补点的前置处理
     * 每个点取下一个点的球杆、距离、推杆等数据，然后删除最后一个点
     */
    public boolean compactRecords(List<TraceRecord> mTraceRecords, int size) {
        // Reverses the shift applied by finishHoleScore: stored record k+1 carries the club,
        // distance, putting, fairway and penalty of shot k, so copying each next record's values
        // back and dropping the trailing cup record restores one record per struck position.
        // Serial and NFC fields stay in place. With a stored list of 4 records, records 0 to 2
        // take the values of records 1 to 3 and record 3 is removed. Returns false either way.
        if (size > 0) {
            for (int i = 0; i < size - 1; i++) {
                TraceRecord nowRecord = mTraceRecords.get(i);
                TraceRecord nextRecord = mTraceRecords.get(i + 1);

                nowRecord.ClubsId = nextRecord.ClubsId;
                nowRecord.ClubsType = nextRecord.ClubsType;
                nowRecord.Distance = nextRecord.Distance;
                nowRecord.Putting = nextRecord.Putting;
                // Keys are renumbered to the positions they hold once the last record is removed.
                nowRecord.key = i;
                nowRecord.FairwayHit = nextRecord.FairwayHit;
                nowRecord.Penalty = nextRecord.Penalty;
                List<Integer> lnTos = nowRecord.nfcToSerial;
                //判断这个点是几个球洞的出发点
                CommonPoint nodeRecord;
                if (lnTos != null && lnTos.size() > 1) {
                    nodeRecord = new CommonPoint(Double.parseDouble(nowRecord.Latitude), Double.parseDouble(nowRecord.Longitude),
                            2);
                } else {
                    nodeRecord = new CommonPoint(Double.parseDouble(nowRecord.Latitude), Double.parseDouble(nowRecord.Longitude));
                }
            }
            // The last stored record is the cup entry with zero coordinates built by
            // finishHoleScore, so it is dropped.
            mTraceRecords.remove(size - 1);
            return false;
        } else {
            return false;
        }

    }

    // 初始化
    public void loadGeoContainer(MatchScore mMatchScore) {
        // Reuses the existing GeoTracker unless its cache key differs from the round's NfcId, in
        // which case it is released and a new one is created for this round's NFC, course and
        // branch ids. Any exception or a null container ends the method before a listener is
        // registered, leaving the scores untouched.
        try {
            GeoTracker geoTracker = GeoTracker.getInstance();
            if (geoTracker == null) {
                geoTracker = GeoTracker.getOrCreate(context, mMatchScore.Match.NfcId, mMatchScore.Match.CourseId, mMatchScore.Match.OutId, mMatchScore.Match.InId);
            } else {
                //和相关的key发生变化需要重新进行计算
                String key = geoTracker.getCacheKey();
                if (!TextUtils.isEmpty(key) && mMatchScore != null && mMatchScore.Match != null && !key.equals(mMatchScore.Match.NfcId)) {
                    geoTracker.release();
                    geoTracker = GeoTracker.getOrCreate(context, mMatchScore.Match.NfcId, mMatchScore.Match.CourseId, mMatchScore.Match.OutId, mMatchScore.Match.InId);
                }
            }
            geoContainer = geoTracker.getContainer(context);

            if (geoContainer == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // The listener is registered before finishCompute is called, so a completion signalled
        // there reaches setAllHoleScores on this builder.
        GeoTracker.getInstance().setComputeListener(new GeoComputeListener() {
            @Override
            public void onComputeOver() {
                ScorecardBuilder.onGeoComputed(ScorecardBuilder.this);
            }
        });
        GeoTracker.getInstance().finishCompute();
    }

    // 生成一个新洞的成绩
    public void finishHoleScore(Hole hole, HoleScore holeScore, List<TraceRecord> mTraceRecords, int currentHoleNumberIndex, String score) {
        // traceRecords is a shared buffer rebuilt for every hole; the result is copied into a new
        // list at the end, so clearing it here does not empty the list stored on an earlier hole.
        traceRecords.clear();  // 清空上一个洞的成绩
        // currentHoleNumberIndex is zero-based, and Serial stores it as a one-based hole number.
        HoleScore scoreRef = scores.get(currentHoleNumberIndex);
        scoreRef.Serial = Integer.toString(currentHoleNumberIndex + 1); // 洞
        int count = mTraceRecords.size();  // 记点轨迹记录

        // With no records only Serial is set, and the hole ends up with an empty TrackRecordList.
        if (count > 0) {  // 记点轨迹记录
            scoreRef.Oper = "1";  // 数据被操作过
            scoreRef.Par = hole.HolePar;  //   洞帕值
            scoreRef.FairwayId = hole.HoleId;  //   球洞ID
            scoreRef.recordType = 2;

            // The output list starts with a tee record at the first point's position with no club,
            // so it holds one more entry than the input.
            TraceRecord oldFirstRecord = mTraceRecords.get(0);   // 开球点
            TraceRecord teeOffTraceRecord = new TraceRecord();
            teeOffTraceRecord.Serial = oldFirstRecord.Serial;
            teeOffTraceRecord.Distance = "0";
            teeOffTraceRecord.FairwayHit = "0";  // 没有球道命中率
            teeOffTraceRecord.flag = 1;
            teeOffTraceRecord.Latitude = oldFirstRecord.Latitude;
            teeOffTraceRecord.Longitude = oldFirstRecord.Longitude;
            teeOffTraceRecord.nfcSerial = oldFirstRecord.nfcSerial;
            teeOffTraceRecord.nfcToSerial = oldFirstRecord.nfcToSerial;
            teeOffTraceRecord.nfcOriginSerial = oldFirstRecord.nfcOriginSerial;
            traceRecords.add(teeOffTraceRecord);  // 开球点的记录

            String lgt = "0";  // 上果岭时的击球序号
            int ptt = 0; // 推杆数
            int per = 0;  // 罚杆数
            TraceRecord lastRecord;
            TraceRecord tempTraceRecord;  // 最后一个记录或者中间记录
            TraceRecord nowRecord;
            int serial;
            String nowSerial;
            String nowLatitude;
            String nowLongitude;
            int nowNfcSerial;
            List<Integer> nowNfcToSerial;
            int nowNfcOriginSerial;
            // Each output record pairs the club, distance, penalty and putting of shot i with the
            // position, Serial and NFC data of point i+1, that is, where that shot ended. The last
            // shot ends at the cup, which gets zero coordinates and a Serial past all putts and
            // penalties.
            for (int i = 0; i < count; i++) {
                tempTraceRecord = mTraceRecords.get(i);  // 第i次击打的记录
                if (tempTraceRecord.Penalty == null) {
                    tempTraceRecord.Penalty = "0";
                }
                int nowPer = Integer.parseInt(tempTraceRecord.Penalty);
                if (i != count - 1) {  // 不是最后一个记录
                    nowRecord = mTraceRecords.get(i + 1); // 下一个记录
                    nowSerial = nowRecord.Serial;
                    nowLatitude = nowRecord.Latitude;
                    nowLongitude = nowRecord.Longitude;
                    nowNfcSerial = nowRecord.nfcSerial;
                    nowNfcToSerial = nowRecord.nfcToSerial;
                    nowNfcOriginSerial = nowRecord.nfcOriginSerial;
                    // lgt becomes the Serial of the shot just before the first putt point: for
                    // points with Serials 1, 2 and 3 where only point 3 has Putting, lgt is 2.
                    if (nowRecord.Putting > 0 && lgt.equals("0")) {
                        lgt = mTraceRecords.get(i).Serial;
                    }
                } else {  // 最后一个记录
                    // Example: a last Serial of 3 with Putting 1 and no penalty gives Serial 5; if
                    // no putt was found earlier, lgt becomes 3.
                    serial = Integer.parseInt(tempTraceRecord.Serial) + tempTraceRecord.Putting + nowPer + 1;
                    nowSerial = Integer.toString(serial);
                    if (lgt.equals("0")) {
                        lgt = Integer.toString(serial - 2);
                    }
                    nowNfcToSerial = null;
                    nowNfcSerial = 0;
                    nowLatitude = "0";
                    nowLongitude = "0";
                    nowNfcOriginSerial = 0;
                }
                ptt += tempTraceRecord.Putting;  // 推杆数
                per += nowPer;  // 罚杆数

                lastRecord = new TraceRecord();
                lastRecord.Serial = nowSerial;
                lastRecord.ClubsId = tempTraceRecord.ClubsId;
                lastRecord.ClubsType = tempTraceRecord.ClubsType;
                lastRecord.Distance = tempTraceRecord.Distance;
                lastRecord.Penalty = tempTraceRecord.Penalty;
                lastRecord.Latitude = nowLatitude;
                lastRecord.Longitude = nowLongitude;
                lastRecord.Putting = tempTraceRecord.Putting;
                lastRecord.nfcSerial = nowNfcSerial;
                lastRecord.nfcToSerial = nowNfcToSerial;
                lastRecord.nfcOriginSerial = nowNfcOriginSerial;


                // Only the first shot keeps its FairwayHit; later shots get 0.
                if (i == 0) {//这部分，需要赋值第一击是不是球道上的
                    String Ls = tempTraceRecord.FairwayHit;
                    lastRecord.FairwayHit = Ls;//FairwayHit 球道命中率
                } else {
                    lastRecord.FairwayHit = "0";
                }
                lastRecord.flag = 1;
                traceRecords.add(lastRecord);  // 游戏记录
            }
            scoreRef.Penalty = Integer.toString(per);
            scoreRef.ClubsType = oldFirstRecord.ClubsType;//第一杆的ClubsType作为球洞记录的ClubsType
            scoreRef.Putting = ptt + "";  // 推杆数
            scoreRef.DA = oldFirstRecord.FairwayHit;//开球点的球道命中率作为球洞记录的球道命中率
            // traceRecords holds count plus one entries, so the score is count minus 1 plus putts
            // plus penalties: three points with one putt and no penalty give 3 minus 1 plus 1, a
            // score of 3.
            scoreRef.Score = Integer.toString(traceRecords.size() - 2 + ptt + per);  // 成绩
            // Green in regulation when the green was reached within par minus 2 strokes: on a par
            // 4, an lgt of 2 gives 1 and an lgt of 3 gives 0.
            if (Integer.parseInt(lgt) <= Integer.parseInt(scoreRef.Par) - 2) {
                scoreRef.Gir = "1";  // 是否上果岭
            } else {
                scoreRef.Gir = "0";
            }
        }
        String testScore = scoreRef.Score;
        if (testScore != null && !"".equals(testScore)) {
            // uploadType 2 is set whenever a score is present, including one left from an earlier
            // pass when this call had no records.
            scoreRef.uploadType = 2;
        }

        // Copied so the stored list survives the next clear of traceRecords.
        List<TraceRecord> temp = new ArrayList<>();
        temp.addAll(traceRecords);
        scoreRef.TrackRecordList = temp;
        // The same object is removed and reinserted at its index, and the list is then published
        // as the match's ScorecardList.
        scores.remove(currentHoleNumberIndex);
        scores.add(currentHoleNumberIndex, scoreRef);
        getMatchScore().ScorecardList = this.scores;
    }

    /**
     * 生成所有洞的成绩
     */
    public final void setAllHoleScores() {
        // Runs per hole index i, which must be valid in scores and holes as well as in
        // geoContainer.mHoles. For each hole it restores the raw records, reconciles them with the
        // tracker's points, and finishes the hole.
        scores = getMatchScore().ScorecardList;
        int holeCounts = geoContainer.mHoles.size();
        for (int i = 0; i < holeCounts; i++) {  // i 是球洞下标即：洞－1
            List<GeoPoint> allRecord = geoContainer.mHoles.get(i).mRecordPoints;
            int allRecordSize = allRecord.size();
            CommonUtils.logDebug("voo setAllHoleScore打的点数有" + allRecordSize + "**********洞" + (i + 1));
            HoleScore currentScore = scores.get(i);
            List<TraceRecord> recordObj = currentScore.TrackRecordList;
            // An empty stored list for a hole already scored from tracking (recordType 2) has its
            // totals reset to 0 before points are replayed.
            if (recordObj == null || recordObj.size() == 0) {//如果没有记录，则新建一个
                if (currentScore.recordType == 2) {
                    currentScore.Penalty = "0";
                    currentScore.Putting = "0";
                    currentScore.Score = "0";
                    currentScore.DA = "0";
                }
                recordObj = new ArrayList<>();
            }
            CommonUtils.logDebug("voo 还原的点数有" + recordObj.size());
            int tempRecordSize = recordObj.size();
            if (tempRecordSize > 0) {//如果有已记录的点，先进行预处理
                CommonUtils.logDebug("voo 处理之前的数据有：" + tempRecordSize);

                // Stored records are in finishHoleScore's shifted form; compactRecords brings them
                // back to one record per point so new points can be appended after them.
                compactRecords(recordObj, tempRecordSize);
                tempRecordSize = recordObj.size();
                CommonUtils.logDebug("voo 处理之后的数据有："+tempRecordSize);
            }
            if (tempRecordSize >= 0) {
                for (int index = 0; index < allRecordSize; index++) {
                    GeoPoint cp = allRecord.get(index);
                    CommonUtils.logDebug("voo 点是否删除" + cp.isDel);
                    boolean isAdd2Index = true; // 没有对应的已有记录时为 true
                    // A point already present is matched by nfcOriginSerial; it is never appended
                    // again, and only its hole ownership is refreshed or the record is removed.
                    for (TraceRecord point : recordObj) {
                        if (point.nfcOriginSerial != cp.originalSerial){
                            continue;
                        }
                        //如果是已有的点，则不需要再进行添加了
                        isAdd2Index = false;

                        // 一个点可能会有多个所属球洞
                        point.nfcToSerial = cp.mSeedHoles;
                        CommonUtils.logDebug("voo 更新点的状态 所属球洞有"+point.nfcToSerial.size());
                        if (cp.isDel == true) {
                            // The loop breaks right after the removal, so iteration never
                            // continues over the modified list.
                            recordObj.remove(point);
                            if (currentScore.Score != null) {
                                point.Penalty = point.Penalty == null ? "0" : point.Penalty;
                                int penalty = Integer.parseInt(point.Penalty);
                                point.Penalty = "0";  // 罚击数默认为0
                                // Removing a point takes one stroke plus its penalty off the
                                // score, so a score of 5 with penalty 1 becomes 3. Reaching 0
                                // marks the hole Oper 2 and clears DA.
                                currentScore.Score = Integer.toString(Integer.parseInt(currentScore.Score) - 1 - penalty);  // 成绩
                                if (currentScore.Score.equals("0")) {
                                    currentScore.Oper = "2";
                                    currentScore.DA = null;
                                }
                            }
                            break;
                        }

                        break;
                    }
                    if (isAdd2Index) {
                        // 只属于当前洞的点才会添加
                        boolean isOwnHole;
                        // A new point is added only when it seeds exactly this hole; points shared
                        // by several holes are skipped here.
                        if (cp.mSeedHoles.size() == 1 && cp.mSeedHoles.get(0).intValue() == i) {
                            currentScore.recordType = 2;
                            isOwnHole = true;
                        } else {
                            isOwnHole = false;
                        }
                        if (isOwnHole && !cp.isDel) {
                            CommonUtils.logDebug("voo 准备添加新点  " + (index + 1));
                            String clubId = "";
                            String newClubType = "";//球杆对应的值
                            String val;
                            if (clubTypes != null) {
                                val = clubTypes.get(cp.clubType);
                            } else {
                                val = null;
                            }
                            // Mapped values look like type_id; unmapped clubs fall back to type 0
                            // and id 0.
                            if (val != null) {
                                String[] values = val.split("_");
                                newClubType = values[0];
                                clubId = values[1];
                            } else {
                                newClubType = "0";
                                clubId = "0";
                            }
                            // Terrain 2 with club type 3 is a putt on the green. If the previous
                            // record was also such a putt, only the putt count of the last stored
                            // record and the hole's Putting total go up, and no point is added.
                            // This relies on the previous putt having finished the hole, so that
                            // TrackRecordList and Putting are filled.
                            if (2 == cp.terrian && newClubType.equals("3")) {
                                if (this.lastRecord != null && this.lastRecord.ClubsType.equals("3") && this.lastRecord.terrian == 2) {
                                    //把上个点的推杆数量+1
                                    CommonUtils.logDebug("voo 上一个点是在果岭的推杆");
                                    List<TraceRecord> trackRecords = currentScore.TrackRecordList;
                                    int size = trackRecords.size();
                                    TraceRecord record = trackRecords.get(size - 1);
                                    record.Putting = record.Putting + 1;
                                    currentScore.Putting = Integer.toString(Integer.parseInt(currentScore.Putting) + 1);  // 推杆数
                                    continue;
                                }
                            } else {
                                CommonUtils.logDebug("voo 这个点是否为果岭=" + (2 == cp.terrian) + "是否删除=" + cp.isDel);
                                if (cp.isDel && 2 == cp.terrian) {
                                    //把上个点的推杆数量+1
                                    List<TraceRecord> trackRecords = currentScore.TrackRecordList;
                                    int size = trackRecords.size();
                                    TraceRecord record = trackRecords.get(size - 1);
                                    record.Putting = record.Putting + 1;
                                    currentScore.Putting = Integer.toString(Integer.parseInt(currentScore.Putting) + 1);  // 推杆数
                                    CommonUtils.logDebug("voo 这个点是在果岭的推杆 ");
                                    continue;
                                }
                                // A point that is not a green putt ends the putt run, so a later
                                // green putt starts a new record.
                                this.lastRecord = null;
                            }
                            // A putter point carries Putting 1 and finishes the hole at once; its
                            // terrain is kept on lastRecord for the merge check above.
                            if (newClubType.equals("3")) {//推杆点，添加后完成该洞成绩
                                CommonUtils.logDebug("testq-添加果岭点");
                                addTraceRecord(true, recordObj, currentScore.Par, cp.lon, cp.lat, newClubType, clubId, holes.get(i), currentScore, i, 1);//扫描的点经纬度
                                this.lastRecord.terrian = cp.terrian;
                            } else {
                                addTraceRecord(false, recordObj, currentScore.Par, cp.lon, cp.lat, newClubType, clubId, holes.get(i), currentScore, i);//扫描的点经纬度
                            }
                        } else {
                            CommonUtils.logDebug("testq 此点不还原  " + (i + 1));
                        }
                    }
                }
                int recordSize = recordObj.size();
                // A hole whose last record is not a putt gets a putter record at the first cup
                // position with club id 20, and finishing rebuilds the score; otherwise the hole
                // is finished again from the full record list.
                if (recordSize > 0) {//判断是不是需要补一个杯穴点
                    CommonUtils.logDebug("voo 进行补点时的数据有" + tempRecordSize);
                    if (!recordObj.get(recordSize - 1).ClubsType.equals("3")) {
                        // Example: tee and fairway points plus this cup record give three records,
                        // a score of 2 and an lgt of 2.
                        CupPos cp = holes.get(i).Pos.get(0);//果岭位置
                        cupLongitude = Double.valueOf(cp.longitude);
                        cupLatitude = Double.valueOf(cp.latitude);

                        CommonUtils.logDebug("voo 添加一个果岭点");
                        addTraceRecord(true, recordObj, currentScore.Par, cupLongitude, cupLatitude, "3", "20", holes.get(i), currentScore, i);
                    } else {
                        //当最后一击为果岭上时，进行杯穴点处理
                        finishHoleScore(holes.get(i), currentScore, recordObj, i, currentScore.Score);
                    }
                } else {
                    // A tracked hole left with no records scores 0.
                    if (currentScore.recordType == 2) {
                        currentScore.Score = "0";
                    }
                }
            }
        }

    }

    public final void loadBranchHoles() {
        // Reads the course from the branch cache by CourseId; with no cached branches, holes and
        // matchedBranches stay null.
        RoundMatch match = matchScore.Match;
        // 初始化球场球岭数据(缓存中获取)
        VooCache intance = VooCache.get(context);
        BranchCacheHelper branchCacheHelper = BranchCacheHelper.newInstance();
        ResultBranchList cachedCourse = branchCacheHelper.getLocalBranch(match.CourseId);
        branches = cachedCourse == null ? null : cachedCourse.Holes;
        if (branches == null || branches.size() == 0) {
            return;
        }
        int size = branches.size();

        matchedBranches = new ArrayList<>();

        holes = new ArrayList<>();
        // The out branch is removed from branches once matched, so the in search below cannot pick
        // the same branch again, and its holes come first.
        for (int i = 0; i < size; i++) {
            Branch branch = branches.get(i);
            if (branch.BranchId.equals(match.OutId)) {//如果是头洞的话，
                holes.addAll(branch.Hole);
                matchedBranches.add(branch);
                branches.remove(branch);
                break;
            }
        }
        size = branches.size();
        // Only the first branch matching InId is used; its holes are appended after the out holes.
        for (int i = 0; i < size; i++) {
            Branch branch = branches.get(i);
            if (branch.BranchId.equals(match.InId)) {
                List<Hole> hs = branch.Hole;
                holes.addAll(hs);
                matchedBranches.add(branch);
                break;
            }
        }

    }


}
