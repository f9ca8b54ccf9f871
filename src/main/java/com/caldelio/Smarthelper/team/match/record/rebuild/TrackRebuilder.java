/*
 * Rebuilds golf hole scores and the live shot track from GPS points held by GeoTracker. On the
 * live path, a GeoTracker listener posts the updated hole to RebuildHandler, which deep-copies its
 * points and passes them to mergePoints. mergePoints then adds or removes scores through the
 * presenter. On the batch path, rebuildScorecard walks every hole in the container: it compacts
 * stored records back to one per shot, applies deleted and new points through addRecord, and
 * rebuildScore recomputes each hole's totals. The static recordSession, appContext and clubTypeMap
 * are shared by all instances and set by each constructor. pendingRecord, rebuiltRecords and
 * scoreCard carry state between calls.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.playball.NFC.bean.FigureOutHole;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoContainer;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoPoint;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoUpdateListener;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;

import app.geo.GeoTracker;
import app.util.ActionRegistry;
import app.util.GeoUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackRebuilder {
    /**
     * Static, so every instance and static method uses the presenter set by the most recent
     * constructor. The static merge and delete methods need a constructor to have run first.
     */
    public static TeamMatchRecordPresenter recordSession;
    public static Context appContext;
    /**
     * Maps a point's clubType to a "<type>_<club>" string, which the merge code splits on the
     * underscore; it is null when nothing is cached.
     */
    public static Map<String, String> clubTypeMap;
    /**
     * Scratch list refilled by each rebuildScore call; its contents are copied into a new list
     * before being stored on a hole score.
     */
    public List<TraceRecord> rebuiltRecords;
    /**
     * The match's ScorecardList, indexed by hole; rebuildScorecard sets it and rebuildScore needs
     * it.
     */
    public List<TeamMatchHoleScore> scoreCard;
    public RebuildHandler handler;
    public GeoTracker geoService;
    public List<GeoPoint> recordPoints;
    public GeoContainer geoContainer;
    public List<FigureOutHole> holes;
    /**
     * The most recently added record, used to fold consecutive terrain-2 putts into one record; a
     * non-putt point clears it.
     */
    public TraceRecord pendingRecord;
    public Double lastLongitude;
    public Double lastLatitude;
    public String storagePrefix;

    public TrackRebuilder(TeamMatchRecordPresenter trackRecordPresenter, Context context, String storagePrefix) {
        this.rebuiltRecords = new ArrayList<>();
        recordSession = trackRecordPresenter;
        appContext = context;
        this.storagePrefix = storagePrefix;
        // Unchecked cast of the object cached under the prefixed key. If nothing is cached the map
        // stays null and every point falls back to club type "0".
        clubTypeMap = (Map) VooCache.get(context).getAsObject(storagePrefix + "CLUB_TYPE_STORAGE");

        this.geoService = GeoTracker.getInstance();
        if (this.geoService != null) {
            // The listener reads the handler field when an update fires, not when the listener is
            // registered.
            this.geoService.setUpdateListener(new GeoUpdateListener() {
                @Override
                public void geoUpdated(FigureOutHole updatedHole) {
                    CommonUtils.logDebug("testX " + recordSession.isTrackMode());
                    // Only updates for the device's own player, while that player is in the match,
                    // are forwarded; all others are dropped.
                    if (recordSession.isSelfInMatch && recordSession.currentPlayerId.equals(recordSession.playerId)) {
                        Bundle holeData = new Bundle();
                        holeData.putSerializable("hole", updatedHole);
                        Message msg = new Message();
                        msg.setData(holeData);
                        // Sends the hole through the handler so merging runs on the thread the
                        // handler is bound to.
                        handler.sendMessage(msg);
                    }
                }
            });
        }
        // Handler() binds to the calling thread's Looper, so the constructor must run on a looper
        // thread. The context must be a TeamMatchRecordA or the cast throws ClassCastException.
        handler = new RebuildHandler((TeamMatchRecordA) context);
    }

    /**
     * Deep-copies through serialization and lets its checked exceptions propagate without
     * declaring or wrapping them.
     */
    public static List safeDeepCopy(List original) {
        try {
            return deepCopy(original);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown unchanged. The RuntimeException
     * return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    // Merges the geo points of the current hole into the live track records
    public static void mergePoints(List<GeoPoint> sourcePoints, List<TraceRecord> targetRecords) {
        // Any exception ends the whole merge: later points are not processed and the error is only
        // printed.
        try {
            if (sourcePoints != null && sourcePoints.size() != 0) {
                targetRecords.size();
                // Labelled so the inner record search can jump straight to the next point.
                pointLoop:
                for (GeoPoint point : sourcePoints) {
                    int recordCount = targetRecords.size();
                    CommonUtils.logDebug("test50 第几个点 = " + point.originalSerial);

                    if (recordCount > 0) {
                        for (int i = 0; i < recordCount; ++i) {
                            TraceRecord existingRecord = targetRecords.get(i);
                            CommonUtils.logDebug("testx 成绩里面的点序号= " + existingRecord.nfcOriginSerial);
                            // Points and records are matched by original serial, so a point that
                            // is already scored is updated rather than added again.
                            if (existingRecord.nfcOriginSerial == point.originalSerial) {
                                // Only a change in the number of owning holes replaces the
                                // record's hole list; a change that keeps the same size keeps the
                                // old list.
                                if (existingRecord.nfcToSerial.size() != point.mSeedHoles.size()) {
                                    System.out.println("test30 originSerial相等 已确定洞修改过");
                                    existingRecord.nfcToSerial = point.mSeedHoles;
                                }
                                CommonUtils.logDebug("test31 所属球洞数=" + point.mSeedHoles.size());
                                CommonUtils.logDebug("test31 所属球洞 = " + String.valueOf(point.mSeedHoles.get(0)));
                                CommonUtils.logDebug("test31 当前球洞= " + recordSession.holeIndex);
                                CommonUtils.logDebug("testx isDel " + point.isDel + "<<<<< " + point.originalSerial);
                                // The point moved to another hole or was deleted: drop its score
                                if (point.mSeedHoles.size() == 1 && point.mSeedHoles.get(0).intValue() != recordSession.holeIndex
                                        || point.isDel) {
                                    CommonUtils.logDebug("test31 这个点确认要删除");
                                    // && binds tighter than ||, so a deleted point is removed
                                    // whatever holes it has. The matching score is looked up in
                                    // the fake record list by origin serial, and only the first
                                    // match is deleted.
                                    int fakeCount = recordSession.getTrackFakeRecordList().size();
                                    for (int fakeIndex = 0; fakeIndex < fakeCount; fakeIndex++) {
                                        if (((TraceRecord) recordSession.getTrackFakeRecordList().get(fakeIndex)).nfcOriginSerial
                                                == point.originalSerial) {
                                            recordSession.delOneScore(fakeIndex);
                                            break;
                                        }
                                    }
                                    continue pointLoop;
                                }
                                CommonUtils.logDebug("voo 打的点数据归属洞有=" + point.mSeedHoles.size());
                                // The track view is updated at the record's index i in
                                // targetRecords.
                                if (point.mSeedHoles.size() == 1) {
                                    CommonUtils.logDebug("voo update status=" + i);
                                    recordSession.getTrackView().updatePointStatus(i);
                                }
                                continue pointLoop;
                            }
                        }
                    }

                    // Same test as for known points: owned by one other hole, or deleted. For
                    // example, seed holes [4] while holeIndex is 2 is never added.
                    if (point.mSeedHoles.size() == 1 && point.mSeedHoles.get(0).intValue() != recordSession.holeIndex || point.isDel) {
                        CommonUtils.logDebug("test31 这个点没有还原 但已经删除");
                        continue;
                    }

                    // An entry such as "2_7" gives typeId "2" and club index "7". With no entry,
                    // typeId stays "0" and both loaded indexes are -1.
                    String clubEntry = null;
                    if (clubTypeMap != null) {
                        clubEntry = clubTypeMap.get(point.clubType);
                    }
                    String typeId = "0";
                    int loadTypeId;
                    int typeIndex;
                    if (clubEntry != null) {
                        String[] clubParts = clubEntry.split("_");
                        typeId = clubParts[0];
                        String clubIndex = clubParts[1];
                        loadTypeId = recordSession.loadTypeID(typeId);
                        // Type "3" always uses index 1 instead of a lookup.
                        if (typeId.equals("3")) {
                            typeIndex = 1;
                        } else {
                            typeIndex = recordSession.loadTypeIndex(typeId, clubIndex);
                        }
                    } else {
                        loadTypeId = -1;
                        typeIndex = -1;
                    }
                    // A type "3" point on terrain 2 that follows a record of the same kind adds a
                    // putt to that record instead of a new shot. The point is then marked deleted,
                    // so the skip test below drops it on later merges.
                    if (2 == point.terrian && typeId.equals("3")) {
                        CommonUtils.logDebug("testj 添加推杆");
                        if (recordSession.currentRecord != null && recordSession.currentRecord.ClubsType.equals("3") && recordSession.currentRecord.terrian == 2) {
                            recordSession.currentRecord.Putting = recordSession.currentRecord.Putting + 1;
                            recordSession.updateList();
                            recordSession.setCurrentScore();
                            deletePoint(point);
                            continue;
                        }
                    }
                    CommonUtils.logDebug("testj 添加点" + point.serial);
                    // Set to the list size before the point is added, which is the index the new
                    // record will take.
                    recordSession.pointIndex = recordSession.trackRecordList.size();
                    if (point.mSeedHoles.size() > 1) {
                        // Points claimed by more than one hole are drawn with the extra argument
                        // 2.
                        recordSession.getTrackView().addPoint(point.lat, point.lon, 2);
                    } else {
                        recordSession.getTrackView().addPoint(point.lat, point.lon);
                    }

                    recordSession.doScore(false, 1, loadTypeId, typeIndex, 0);
                    recordSession.setCurrentScore();
                    // The serials are written to currentRecord after scoring, so later merges can
                    // match this record by nfcOriginSerial.
                    recordSession.currentRecord.nfcSerial = point.serial;
                    recordSession.currentRecord.nfcToSerial = point.mSeedHoles;
                    recordSession.currentRecord.nfcOriginSerial = point.originalSerial;
                    CommonUtils.logDebug("test31 currentRodRecord 赋值后 点" + recordSession.currentRecord.nfcOriginSerial);
                    if (point.terrian == 2 && typeId.equals("3")) {
                        CommonUtils.logDebug("voo 此点是推杆且在果岭上");
                        // Copying terrain 2 is what lets the next green putt be folded into this
                        // record by the check above.
                        recordSession.currentRecord.terrian = point.terrian;
                    }

                    point.isRecord = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores the deletion through GeoTracker under the session's current hole index; appContext
     * and recordSession must already be set.
     */
    public static void deletePoint(GeoPoint point) {
        point.isDel = true;
        GeoTracker.getInstance().updatePoint(appContext, recordSession.holeIndex, point);
    }

    /**
     * Raw-typed entry used by the handler, whose deep copy comes back as an untyped List.
     */
    public static void mergeRecoveredPoints(List recoveredPoints, List targetRecords) {
        mergePoints(recoveredPoints, targetRecords);
    }

    /**
     * Writes the list to an in-memory stream and reads it back, giving a copy that shares no
     * objects with the source. Every element must be Serializable, or writeObject throws
     * NotSerializableException.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List<T>) in.readObject();
    }

    /**
     * Appends one shot record. If the last record has Serial "4" in a list of 4, the new one gets
     * key 4 and Serial "5"; an empty list gives Serial "1". Passing any isGreen argument, whatever
     * its value, sets Putting to 1.
     */
    public final void addRecord(boolean shouldRebuild, List<TraceRecord> recordList, String par, Double longitude, Double latitude, String clubsType, String clubsId, Hole hole, TeamMatchHoleScore holeScore, int index, int... isGreen) {
        int size = recordList.size();
        TraceRecord record = new TraceRecord();
        record.flag = 1;
        record.key = size;
        TraceRecord prevRecord = null;
        int serialNum = 1;
        if (size > 0) {
            prevRecord = recordList.get(size - 1);
            serialNum = Integer.parseInt(prevRecord.Serial) + 1;
        }

        record.Serial = Integer.toString(serialNum);
        // A par "3" hole gets FairwayHit "0"; every other par gets "1".
        if (par.equals("3")) {
            record.FairwayHit = "0";
        } else {
            record.FairwayHit = "1";
        }

        record.ClubsId = clubsId;
        record.ClubsType = clubsType;
        record.Longitude = Double.toString(longitude);
        record.Latitude = Double.toString(latitude);
        record.Penalty = "0";
        if (isGreen.length > 0) {
            record.Putting = 1;
        }

        // The previous record's Distance becomes the yards from it to this point; the new record
        // keeps "0" until another record follows it.
        if (prevRecord != null) {
            Double distance = GeoUtils2.distanceYards(Double.parseDouble(prevRecord.Latitude), Double.parseDouble(prevRecord.Longitude), Double.parseDouble(record.Latitude), Double.parseDouble(record.Longitude));
            prevRecord.Distance = Double.toString(distance);
        }

        record.Distance = "0";
        this.pendingRecord = record;
        recordList.add(record);
        // Rebuilds the whole hole from recordList. It then moves the hole score to the end of this
        // player's score list, removing an existing equal entry first.
        if (shouldRebuild) {
            this.rebuildScore(hole, holeScore, recordList, index, Integer.toString(Integer.parseInt(record.Serial) - 1));
            List<TeamMatchHoleScore> scores = recordSession.playerScores.get(this.storagePrefix);
            if (scores.contains(holeScore)) {
                scores.remove(holeScore);
            }
            scores.add(holeScore);
        }
    }

    /**
     * Reverses the one-record shift that rebuildScore applies. Each record takes club, distance,
     * putting, fairway and penalty from the next record but keeps its own position, serial and nfc
     * fields, and the last record is removed. A rebuilt list of n+1 entries thus becomes n
     * entries, each position carrying the shot played from it.
     */
    public boolean compactRecords(List<TraceRecord> records, int length) {
        boolean hasEmptySpace = false;

        if (length > 0) {
            for (int i = 0; i < length - 1; i++) {
                TraceRecord current = records.get(i);
                TraceRecord next = records.get(i + 1);
                current.ClubsId = next.ClubsId;
                current.ClubsType = next.ClubsType;
                current.Distance = next.Distance;
                current.Putting = next.Putting;
                // Keys are renumbered to match the new positions.
                current.key = i;
                current.FairwayHit = next.FairwayHit;
                current.Penalty = next.Penalty;

                if (current.nfcToSerial != null && current.nfcToSerial.size() > 1) {
                    CommonPoint point = new CommonPoint(Double.parseDouble(current.Latitude), Double.parseDouble(current.Longitude), 2);
                } else {
                    CommonPoint point = new CommonPoint(Double.parseDouble(current.Latitude), Double.parseDouble(current.Longitude));
                }
            }

            // Drops the last entry; in a list built by rebuildScore, that entry has position
            // "0","0".
            records.remove(length - 1);
        }

        return hasEmptySpace;
    }

    // Rebuilds every hole's scorecard from the stored geo points
    public void rebuildScorecard() {
        // The container is fetched once and kept. An exception or a null container ends the
        // rebuild with nothing changed.
        try {
            if (this.geoContainer == null) {
                this.geoContainer = GeoTracker.getInstance().getContainer(appContext);
            }
        } catch (Exception ex) {
            return;
        }

        if (this.geoContainer == null) {
            return;
        }

        this.scoreCard = recordSession.getMatch().ScorecardList;
        // Container holes, scoreCard and recordSession.holeList are indexed alike, and the last two
        // need at least holeCount entries.
        int holeCount = this.geoContainer.mHoles.size();

        for (int hi = 0; hi < holeCount; ++hi) {
            List<GeoPoint> trackedPoints = this.geoContainer.mHoles.get(hi).mRecordPoints;
            int pointCount = trackedPoints.size();
            CommonUtils.logDebug("testm-打的点数" + pointCount + "<<" + hi);

            TeamMatchHoleScore currentHoleScore = this.scoreCard.get(hi);
            List<TraceRecord> scoreRecords = currentHoleScore.TrackRecordList;
            // A hole with no stored records starts from an empty list that is not attached to the
            // hole score. If the hole was rebuilt from points before (recordType 2), its totals
            // are reset to "0".
            if (scoreRecords == null || scoreRecords.size() == 0) {
                if (currentHoleScore.recordType == 2) {
                    currentHoleScore.Penalty = "0";
                    currentHoleScore.Putting = "0";
                    currentHoleScore.Score = "0";
                    currentHoleScore.DrivingAccuracy = "0";
                }
                scoreRecords = new ArrayList<>();
            }

            int recordCount = scoreRecords.size();
            if (recordCount > 0) {
                CommonUtils.logDebug("testw 还原的点有：" + recordCount + " <<<NO." + currentHoleScore.Serial);
                // Compaction turns the stored rebuilt list back into one record per shot before
                // points are compared.
                this.compactRecords(scoreRecords, recordCount);
                recordCount = scoreRecords.size();
            }

            if (recordCount >= 0) {
                for (int pi = 0; pi < pointCount; ++pi) {
                    GeoPoint point = trackedPoints.get(pi);
                    int recordCount2 = scoreRecords.size();

                    boolean pointFound = false;

                    // Records are matched to points by original serial, and a match refreshes the
                    // record's owning holes.
                    for (int i = 0; i < recordCount2; ++i) {
                        TraceRecord existingRecord = scoreRecords.get(i);
                        if (existingRecord.nfcOriginSerial == point.originalSerial) {
                            pointFound = true;
                            existingRecord.nfcToSerial = point.mSeedHoles;
                            // A deleted point removes its record and takes one stroke plus its
                            // penalty off the score; Score "5" with Penalty "1" becomes "3". When
                            // the score reaches "0", the hole gets Oper "2" and no driving
                            // accuracy.
                            if (point.isDel) {
                                scoreRecords.remove(existingRecord);
                                if (currentHoleScore.Score != null) {
                                    int plusScore = 0;
                                    if (existingRecord.Penalty != null) {
                                        plusScore = Integer.parseInt(existingRecord.Penalty);
                                    }

                                    existingRecord.Penalty = "0";
                                    currentHoleScore.Score = Integer.toString(Integer.parseInt(currentHoleScore.Score) - 1 - plusScore);
                                    if (currentHoleScore.Score.equals("0")) {
                                        currentHoleScore.Oper = "2";
                                        currentHoleScore.DrivingAccuracy = null;
                                    }
                                }
                            }
                            break;
                        }
                    }

                    if (pointFound) {
                        continue;
                    }

                    boolean shouldAddNew = false;

                    // Only a point owned by this hole alone is added; points shared by several
                    // holes or owned by another hole are skipped.
                    if (point.mSeedHoles.size() == 1 && point.mSeedHoles.get(0).intValue() == hi) {
                        currentHoleScore.recordType = 2;
                        shouldAddNew = true;
                    }

                    if (shouldAddNew && !point.isDel) {
                        CommonUtils.logDebug("testq 添加新点  " + (hi + 1));

                        String clubsType = "0";
                        String clubsId = "0";

                        String clubTypeEntry = null;
                        if (clubTypeMap != null) {
                            clubTypeEntry = clubTypeMap.get(point.clubType);
                        }

                        // Same "<type>_<club>" split as in mergePoints; with no entry, both values
                        // stay "0".
                        if (clubTypeEntry != null) {
                            String[] clubParts = clubTypeEntry.split("_");
                            clubsType = clubParts[0];
                            clubsId = clubParts[1];
                        }

                        // Consecutive type "3" points on terrain 2 raise the putting counts of
                        // pendingRecord, of the last entry in the hole's stored TrackRecordList,
                        // and of the hole total, without adding a record.
                        if (2 == point.terrian && clubsType.equals("3")) {
                            // Another putt on the green counts towards the previous record
                            if (this.pendingRecord != null && this.pendingRecord.ClubsType.equals("3") && this.pendingRecord.terrian == 2) {
                                List<TraceRecord> trackRecordList = currentHoleScore.TrackRecordList;
                                TraceRecord lastScoreRecord = trackRecordList.get(trackRecordList.size() - 1);
                                lastScoreRecord.Putting = lastScoreRecord.Putting + 1;
                                this.pendingRecord.Putting = this.pendingRecord.Putting + 1;
                                currentHoleScore.Putting = Integer.toString(Integer.parseInt(currentHoleScore.Putting) + 1);
                                continue;
                            }
                        } else {
                            // Any other point ends a run of putts, so a later putt starts a new
                            // record.
                            this.pendingRecord = null;
                        }
                        // Type "3" records are added with Putting 1 and trigger a rebuild of the
                        // hole; records for other clubs are only appended.
                        if (clubsType.equals("3")) {
                            CommonUtils.logDebug("testq-添加果岭点");
                            this.addRecord(true, scoreRecords, currentHoleScore.Par, point.lon, point.lat, clubsType, clubsId, recordSession.holeList.get(hi), currentHoleScore, hi, 1);
                            if (2 == point.terrian) {
                                // pendingRecord was just set by addRecord, so this marks the new
                                // record for putt merging.
                                this.pendingRecord.terrian = point.terrian;
                            }
                        } else {
                            this.addRecord(false, scoreRecords, currentHoleScore.Par, point.lon, point.lat, clubsType, clubsId, recordSession.holeList.get(hi), currentHoleScore, hi);
                        }
                    } else {
                        CommonUtils.logDebug("testq 此点不还原  " + (hi + 1));
                    }
                }

                // After all points, a hole whose last record is not type "3" gets a closing type
                // "3" record with club "20" at the cup, and that addRecord call also rebuilds the
                // score. Otherwise the hole is rebuilt as it stands.
                recordCount = scoreRecords.size();
                if (recordCount > 0) {
                    --recordCount;
                    TraceRecord lastRecord = scoreRecords.get(recordCount);
                    // Without a closing putt, add one at the cup position
                    if (!lastRecord.ClubsType.equals("3")) {
                        // The hole in holeList must have at least one cup position; the first one
                        // is used.
                        CupPos pos = recordSession.holeList.get(hi).Pos.get(0);
                        this.lastLongitude = Double.valueOf(pos.longitude);
                        Double flagLatitude = this.lastLatitude = Double.valueOf(pos.latitude);
                        this.addRecord(true, scoreRecords, currentHoleScore.Par, this.lastLongitude, flagLatitude, "3", "20", recordSession.holeList.get(hi), currentHoleScore, hi);
                    } else {
                        this.rebuildScore(recordSession.holeList.get(hi), currentHoleScore, scoreRecords, hi, currentHoleScore.Score);
                    }
                } else if (currentHoleScore.recordType == 2) {
                    currentHoleScore.Score = "0";
                }
            }
        }

    }

    /**
     * Recomputes the hole at index from trackRecords and stores the result in scoreCard. The hole
     * score that is edited is always scoreCard.get(index), whatever is passed in, so scoreCard
     * must already be set.
     */
    public void rebuildScore(Hole currentHole, TeamMatchHoleScore updatedHoleScore, List<TraceRecord> trackRecords, int index, String score) {
        this.rebuiltRecords.clear();
        updatedHoleScore = this.scoreCard.get(index);
        // Serial is 1-based, so index 2 gives "3".
        updatedHoleScore.Serial = Integer.toString(index + 1);

        // uploadType 2 is set only when a score already exists.
        if (updatedHoleScore.Score != null && !"".equals(updatedHoleScore.Score)) {
            updatedHoleScore.uploadType = 2;
        }

        int recordSize = trackRecords.size();
        if (recordSize > 0) {
            updatedHoleScore.Oper = "1";
            updatedHoleScore.Par = currentHole.HolePar;
            updatedHoleScore.FairwayId = currentHole.HoleId;
            updatedHoleScore.recordType = 2;
            // The first rebuilt entry copies the first record's serial, position and nfc fields,
            // with no club, distance "0" and FairwayHit "0".
            TraceRecord firstRecord = trackRecords.get(0);
            TraceRecord clonedFirst = new TraceRecord();
            clonedFirst.Serial = firstRecord.Serial;
            clonedFirst.Distance = "0";
            clonedFirst.FairwayHit = "0";
            clonedFirst.flag = 1;
            clonedFirst.Latitude = firstRecord.Latitude;
            clonedFirst.Longitude = firstRecord.Longitude;
            clonedFirst.nfcSerial = firstRecord.nfcSerial;
            clonedFirst.nfcToSerial = firstRecord.nfcToSerial;
            clonedFirst.nfcOriginSerial = firstRecord.nfcOriginSerial;
            this.rebuiltRecords.add(clonedFirst);

            String greenSerial = "0";
            int totalPenalty = 0;
            int totalPutting = 0;

            // Each rebuilt record takes the position of the following shot
            for (int i = 0; i < recordSize; ++i) {
                TraceRecord currentRecord = trackRecords.get(i);
                // A null penalty is written back as "0" on the source record before parsing.
                if (currentRecord.Penalty == null) {
                    currentRecord.Penalty = "0";
                }

                int penalty = Integer.parseInt(currentRecord.Penalty);
                String serial;
                int nfcSerial = 0;
                List<Integer> nfcToSerial = null;
                int nfcOriginSerial = 0;
                String latitude = "0";
                String longitude = "0";

                if (i == recordSize - 1) {
                    // Last serial = own serial + putts + penalty + 1, so "3" with 1 putt and no
                    // penalty gives "5". If no green serial was found yet, it becomes this value
                    // minus 2.
                    int finalSerial = Integer.parseInt(currentRecord.Serial) + currentRecord.Putting + penalty + 1;
                    serial = Integer.toString(finalSerial);
                    if (greenSerial.equals("0")) {
                        finalSerial -= 2;
                        greenSerial = Integer.toString(finalSerial);
                    }
                } else {
                    TraceRecord nextRecord = trackRecords.get(i + 1);
                    serial = nextRecord.Serial;
                    latitude = nextRecord.Latitude;
                    longitude = nextRecord.Longitude;
                    nfcSerial = nextRecord.nfcSerial;
                    nfcToSerial = nextRecord.nfcToSerial;
                    nfcOriginSerial = nextRecord.nfcOriginSerial;
                    // The green serial is the serial of the first record whose next record has
                    // putts.
                    if (nextRecord.Putting > 0 && greenSerial.equals("0")) {
                        greenSerial = currentRecord.Serial;
                    }
                }

                totalPutting += currentRecord.Putting;
                totalPenalty += penalty;
                TraceRecord rebuiltRecord = new TraceRecord();
                rebuiltRecord.Serial = serial;
                rebuiltRecord.ClubsId = currentRecord.ClubsId;
                rebuiltRecord.ClubsType = currentRecord.ClubsType;
                rebuiltRecord.Distance = currentRecord.Distance;
                rebuiltRecord.Penalty = currentRecord.Penalty;
                rebuiltRecord.Latitude = latitude;
                rebuiltRecord.Longitude = longitude;
                rebuiltRecord.Putting = currentRecord.Putting;
                rebuiltRecord.nfcSerial = nfcSerial;
                rebuiltRecord.nfcToSerial = nfcToSerial;
                rebuiltRecord.nfcOriginSerial = nfcOriginSerial;
                if (i == 0) {
                    rebuiltRecord.FairwayHit = firstRecord.FairwayHit;
                } else {
                    rebuiltRecord.FairwayHit = "0";
                }

                rebuiltRecord.flag = 1;
                this.rebuiltRecords.add(rebuiltRecord);
            }

            updatedHoleScore.Penalty = Integer.toString(totalPenalty);
            updatedHoleScore.DrivingClubsType = firstRecord.ClubsType;
            updatedHoleScore.Putting = "" + totalPutting;
            updatedHoleScore.DrivingAccuracy = firstRecord.FairwayHit;
            // rebuiltRecords holds recordSize + 1 entries, so Score = recordSize - 1 + putts +
            // penalties. For tee, approach and a one-putt record (serials 1–3) with no penalties:
            // 4 - 2 + 1 + 0 = 3.
            updatedHoleScore.Score = Integer.toString(this.rebuiltRecords.size() - 2 + totalPutting + totalPenalty);
            // In the same example the green serial is "2": on par 4, 2 ≤ 2 gives Gir "1"; on par
            // 3, 2 ≤ 1 gives "0". Par must parse as an integer.
            if (Integer.parseInt(greenSerial) <= Integer.parseInt(updatedHoleScore.Par) - 2) {
                updatedHoleScore.Gir = "1";
            } else {
                updatedHoleScore.Gir = "0";
            }
        }

        // A new list is stored so that the next call's clear of rebuiltRecords does not empty this
        // hole's records.
        List<TraceRecord> finalRecords = new ArrayList<>();
        finalRecords.addAll(this.rebuiltRecords);
        updatedHoleScore.TrackRecordList = finalRecords;
        // Replacing at the same index keeps the hole order, and the list is then written back to
        // the match.
        this.scoreCard.remove(index);
        this.scoreCard.add(index, updatedHoleScore);
        recordSession.getMatch().ScorecardList = this.scoreCard;
    }

    /**
     * Fetches the container on every call and merges the current hole's points into trackRecords.
     * Nothing happens if the container cannot be read; holeIndex must be a valid index into its
     * holes.
     */
    public void loadHoles(List<TraceRecord> trackRecords) {
        try {
            this.geoContainer = GeoTracker.getInstance().getContainer(appContext);
        } catch (Exception ignored) {
        }

        if (this.geoContainer == null) {
            return;
        }

        this.holes = this.geoContainer.mHoles;
        this.recordPoints = this.holes.get(recordSession.holeIndex).mRecordPoints;
        mergePoints(this.recordPoints, trackRecords);
    }

    /**
     * Has no effect when GeoTracker returned no instance.
     */
    public void setHoleIndex(int selectedHole) {
        if (this.geoService != null) {
            this.geoService.setSelectedHole(selectedHole);
        }
    }

    public static class RebuildHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the activity alive; messages that arrive
         * after it is collected are dropped.
         */
        public WeakReference<TeamMatchRecordA> activityRef;

        public RebuildHandler(TeamMatchRecordA activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TeamMatchRecordA activity = this.activityRef.get();
            if (activity != null) {
                List recordedPoints;
                Bundle bundle = msg.getData();
                FigureOutHole hole = (FigureOutHole) bundle.getSerializable("hole");

                try {
                    // Merging works on a serialized copy, so changes to the points do not reach
                    // the hole object in the message. If copying fails, null is passed and
                    // mergePoints does nothing.
                    recordedPoints = safeDeepCopy(hole.mRecordPoints);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    recordedPoints = null;
                }

                TrackRebuilder.mergeRecoveredPoints(recordedPoints, recordSession.getTrackRecordList());
                // Logs an event through ActionRegistry after each merge.
                ActionRegistry.getEventLogAction().getMessage(activity, null, "2011.9.6.13");
            }

        }
    }
}
