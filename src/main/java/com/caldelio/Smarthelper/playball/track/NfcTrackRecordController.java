/*
 * Turns the shot points that a GeoTracker records for each hole into golf scorecard track records,
 * using a shared PlayBallTrackRecordPresenter. There are two paths. In the live path, the
 * GeoTracker listener posts each updated hole to MyHandler, which deep-copies its points and runs
 * Process against the presenter's current track list, adding, merging or deleting shots through
 * the presenter. In the batch path, setAllHoleScore replays every recorded hole into its HoleScore
 * through addPointByNfc and setCurrentHole, which rebuild the track list and the putt, penalty,
 * score and Gir totals. Points are matched to records by originalSerial against nfcOriginSerial,
 * so re-running does not add a point twice, and consecutive putts on the green fold into one
 * record's Putting count. The static presenter and club map, the cached container and lastPTRecord
 * are shared state, and destroy detaches the listener.
 */
package com.caldelio.Smarthelper.playball.track;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.playball.NFC.bean.FigureOutHole;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoContainer;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoPoint;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoUpdateListener;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;

import app.geo.GeoTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.ActionRegistry;
import app.util.GeoUtils2;

/**
 * Because mPresenter and clubsMap are static, constructing another controller replaces them for
 * the static point-processing code used by every instance.
 */
public class NfcTrackRecordController {
    /**
     * Reusable buffer that setCurrentHole clears and refills on each call; the scorecard only ever
     * receives a copy of it.
     */
    List<TraceRecord> mNewTrackRecordList = new ArrayList<>();
    /**
     * Scorecard entries indexed like the recorded holes; setAllHoleScore loads it, and
     * setCurrentHole needs it loaded.
     */
    List<HoleScore> mScorecardList;
    List<FigureOutHole> nfcRecordList;
    List<GeoPoint> recordPoints;
    MyHandler mHandler;
    /**
     * Maps a point's clubType to a string of the form typeID_id, which is split on the underscore
     * wherever it is read; when it is null or has no entry, a point gets typeID 0 and id 0.
     */
    static Map<String, String> clubsMap;
    /**
     * Static so that the static Process path can call back into the presenter to add, delete and
     * score shots.
     */
    static PlayBallTrackRecordPresenter mPresenter;
    private Context context;

    public NfcTrackRecordController(PlayBallTrackRecordPresenter presenter, Context context, String memberid) {
        mPresenter = presenter;
        this.context = context;
        // The cache key is the member id followed by CLUB_TYPE_STORAGE; the unchecked cast needs
        // the stored object to be a Map of String to String.
        clubsMap = (Map<String, String>) VooCache.get(context).getAsObject(memberid + "CLUB_TYPE_STORAGE");
        if (GeoTracker.getInstance() != null) {
            // The listener does no processing itself: it wraps the hole in a Bundle and hands it
            // to mHandler, so the work runs on the Looper the handler is bound to. mHandler is
            // read when the listener fires, not when it is registered.
            GeoTracker.getInstance().setUpdateListener(new GeoUpdateListener() {
                @Override
                public void geoUpdated(final FigureOutHole hole) {
                    Bundle data = new Bundle();
                    data.putSerializable("hole", hole);
                    Message message = new Message();
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            });
        }
        // Handler() with no Looper argument binds to the constructing thread's Looper, so the
        // constructor must run on a thread that has one; the cast needs the given Context to
        // implement PlayballContext.
        mHandler = new MyHandler((PlayballContext) context);
    }

    /**
     * Holds the activity weakly so that queued messages do not keep it alive; messages that arrive
     * after it has been collected are dropped.
     */
    public class MyHandler extends Handler {
        private WeakReference<PlayballContext> act;

        public MyHandler(PlayballContext a) {
            act = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayballContext activity = act.get();
            if (activity != null) {
                Bundle data = msg.getData();
                FigureOutHole hole = (FigureOutHole) data.getSerializable("hole");
                writeSthToFile("voo 洞" + (hole.mIndex + 1) + "***********开始接收到的数据size=" + hole.mRecordPoints.size() + "***********");
                mPresenter.goToTrack();
                List<GeoPoint> points = null;
                try {
                    // Works on a serialized deep copy so that the loop in Process does not see
                    // later changes to the hole's point list; if copying fails, points stays null
                    // and Process does nothing.
                    points = listCopy(hole.mRecordPoints);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Matches the copied points against the presenter's current track list.
                Process(points, mPresenter.getTrackRecordList());
                ActionRegistry.getEventLogAction().getMessage(activity.getContext(), null, "2012.6.5.4");
            }
        }
    }

    /**
     * Detaches the GeoTracker listener and drops queued hole updates, so no processing happens
     * once the owner is gone.
     */
    public void destroy() {
        if (GeoTracker.getInstance() != null) {
            GeoTracker.getInstance().clearUpdateListener();
        }
        // A null token removes every pending message and callback of this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Undoes the layout that setCurrentHole stores, where entry k holds the club data of shot k-1
     * with the position of shot k, and the last entry sits at 0,0. Entry i takes the club,
     * distance, putting, fairway and penalty of entry i+1, its key becomes i, and the last entry
     * is dropped. Example: [tee at A, A's club at B, B's club at 0,0] becomes [A's club at A, B's
     * club at B]. size must equal list.size(); with size 1 the list ends up empty.
     */
    public boolean getRecordList(List<TraceRecord> list, int size) {
        if (size > 0) {
            for (int i = 0; i < size - 1; i++) {
                TraceRecord record = list.get(i);
                record.ClubsId = list.get(i + 1).ClubsId;
                record.ClubsType = list.get(i + 1).ClubsType;
                record.Distance = list.get(i + 1).Distance;
                record.Putting = list.get(i + 1).Putting;
                record.key = i;
                record.FairwayHit = list.get(i + 1).FairwayHit;
                record.Penalty = list.get(i + 1).Penalty;
            }
            list.remove(size - 1);
        } else {
            return false;
        }
        return false;
    }

    /**
     * Point container from GeoTracker; setAllHoleScore loads it once, while setNfcData reloads it
     * on every call.
     */
    GeoContainer container;
    /**
     * Longitude and latitude of the cup used for the last green point that setAllHoleScore added.
     */
    Double GE;
    Double GN;
    /**
     * Most recent record made by addPointByNfc; setAllHoleScore uses it to fold consecutive green
     * putts into one record.
     */
    private TraceRecord lastPTRecord;

    /**
     * Rebuilds each recorded hole's scorecard entry from its stored points, with hole i matching
     * scorecard entry i and presenter.holeList entry i, so both need at least as many entries as
     * the container has holes.
     */
    public void setAllHoleScore() {
        try {
            // Any exception while fetching the container ends the rebuild without changing
            // anything.
            if (container == null) {
                if (GeoTracker.getInstance() != null) {
                    container = GeoTracker.getInstance().getContainer(context);
                }
            }
        } catch (Exception e) {
            return;
        }
        if (container == null) {
            return;
        }
        List<FigureOutHole> recordHoles = container.mHoles;
        mScorecardList = mPresenter.getMatchScore().ScorecardList;
        for (int i = 0; i < recordHoles.size(); i++) {
            //获得一个洞所有点
            List<GeoPoint> points = container.mHoles.get(i).mRecordPoints;
            int size = points.size();
            writeSthToFile("voo**************洞" + (i + 1) + "*****************");
            writeSthToFile("voo setAllHoleScore打的点数有" + size);

            HoleScore score = mScorecardList.get(i);
            int recordsize;
            List<TraceRecord> list = score.TrackRecordList;
            // An existing track list is in the stored layout and is converted back to one record
            // per shot; a hole with no records and recordType 2 first has its totals reset to 0.
            if (list != null && list.size() != 0) {
                recordsize = list.size();
            } else {
                if (score.recordType == 2) {
                    score.Penalty = "0";
                    score.Putting = "0";
                    score.Score = "0";
                    score.DA = "0";
                }
                recordsize = 0;
                list = new ArrayList<>();
            }
            if (recordsize > 0) {
                writeSthToFile("voo 处理之前的数据有：" + recordsize);
                // After conversion the list holds one record per shot, which is the shape
                // addPointByNfc appends to.
                getRecordList(list, recordsize);
                recordsize = list.size();
                writeSthToFile("voo 处理之后的数据有：" + recordsize);

            }
            if (recordsize >= 0) {
                for (int j = 0; j < size; j++) {
                    GeoPoint point = points.get(j);
                    boolean hasget = false;
                    int recordSize2 = list.size();
                    for (int k = 0; k < recordSize2; k++) {
                        TraceRecord record = list.get(k);
                        //点有还原过
                        if (record.nfcOriginSerial == point.originalSerial) {
                            hasget = true;
                            record.nfcToSerial = point.mSeedHoles;
                            writeSthToFile("voo 点还原过不需要在还原");
                            //如果删除了这个点
                            if (point.isDel) {
                                writeSthToFile("voo 删除这个点");
                                // A deleted point takes its shot and that shot's penalty strokes
                                // off the score: score 5 with penalty 1 becomes 3. Reaching 0 sets
                                // Oper to 2 and clears DA.
                                list.remove(record);
                                if (score.Score != null) {
                                    int oldp = 0;
                                    String oldpt = record.Penalty;
                                    if (oldpt != null) {
                                        oldp = Integer.parseInt(oldpt);
                                    }
                                    record.Penalty = "0";
                                    score.Score = Integer.toString(Integer.parseInt(score.Score) - 1 - oldp);
                                    writeSthToFile("voo 分数=" + score.Score + "减去(1+" + oldp + ")");
                                    if (score.Score.equals("0")) {
                                        score.Oper = "2";
                                        score.DA = null;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    if (!hasget) {
                        // Reads the first seed hole, so every point that reaches here needs a
                        // non-empty mSeedHoles.
                        writeSthToFile("voo 此点的所属球洞有" + point.mSeedHoles.size() + "-是属于第" + (point.mSeedHoles.get(0) + 1) + "洞");
                        // A point counts for this hole only when hole i is its single seed hole;
                        // points shared by several holes or seeded to another hole are not added
                        // here.
                        boolean belongsToHole = point.mSeedHoles.size() == 1 && point.mSeedHoles.get(0) == i;
                        // Even a deleted point marks the hole as recorded.
                        if (belongsToHole) {
                            score.recordType = 2;
                        }
                        //只有属于当前洞且未被删除的点才能写入
                        if (belongsToHole && !point.isDel) {
                            writeSthToFile("voo 准备添加新点  " + (j + 1));
                            String type = null;
                            String id = "0";
                            String typeID = "0";
                            // A club value such as 3_20 gives typeID 3 and id 20.
                            if (clubsMap != null) {
                                type = clubsMap.get(point.clubType);
                                if (type != null) {
                                    String[] cs = type.split("_");
                                    typeID = cs[0];
                                    id = cs[1];
                                }
                            }
                            // typeID 3 on terrain 2 is a putt on the green; if the previous added
                            // record was also one, the putt is counted on the hole's last stored
                            // record and in score.Putting, and no new record is made.
                            if ((2 == point.terrian && typeID.equals("3"))) {
                                if (lastPTRecord != null && lastPTRecord.ClubsType.equals("3") && lastPTRecord.terrian == 2) {
                                    //上一个点是推杆
                                    writeSthToFile("voo 上一个点是在果岭的推杆");
                                    score.TrackRecordList.get(score.TrackRecordList.size() - 1).Putting++;
                                    score.Putting = Integer.toString(Integer.parseInt(score.Putting) + 1);
                                    continue;
                                }
                            } else {
                                writeSthToFile("voo 这个点是否为果岭=" + (2 == point.terrian) + "是否删除=" + point.isDel);
                                if (point.isDel && 2 == point.terrian) {
                                    score.TrackRecordList.get(score.TrackRecordList.size() - 1).Putting++;
                                    score.Putting = Integer.toString(Integer.parseInt(score.Putting) + 1);
                                    writeSthToFile("voo 这个点是在果岭的推杆 ");
                                    continue;
                                } else {
                                    // Any other point ends a putt run, so a later green putt
                                    // starts a new record.
                                    lastPTRecord = null;
                                }
                            }
                            // Putts are added with ishit set, which finalizes the hole through
                            // setCurrentHole, and with an extra argument that gives the record one
                            // putt; lastPTRecord is now that record, so its terrain is copied for
                            // the next merge check.
                            if (typeID.equals("3")) {
                                writeSthToFile("voo-添加果岭点");
                                addPointByNfc(true, list, score.Par, point.lon, point.lat, typeID, id, mPresenter.holeList.get(i), score, i, 1);
                                lastPTRecord.terrian = point.terrian;
                            } else {
                                addPointByNfc(false, list, score.Par, point.lon, point.lat, typeID, id, mPresenter.holeList.get(i), score, i);
                            }
                        } else {
                            writeSthToFile("voo 此点不还原  No." + (i + 1));
                        }
                    }
                }
                int recordSize3 = list.size();
                if (recordSize3 > 0) {
                    writeSthToFile("voo 进行补点时的数据有" + recordsize);
                    recordSize3 = recordSize3 - 1;
                    // When the last shot is not type 3, a record with type 3 and id 20 is added at
                    // the hole's first cup position, and addPointByNfc finalizes the hole;
                    // otherwise the hole is finalized directly.
                    TraceRecord temp = list.get(recordSize3);//最后一个点的如果没在果岭就加一个果岭点
                    if (!temp.ClubsType.equals("3")) {
                        CupPos cp = mPresenter.holeList.get(i).Pos.get(0);
                        GE = Double.valueOf(cp.longitude);
                        GN = Double.valueOf(cp.latitude);
                        writeSthToFile("voo 添加一个果岭点" + "" + GE);
                        int typeIDInt = 3;
                        String typeID = "" + typeIDInt;
                        int idInt = 20;
                        String id = "" + idInt;
                        addPointByNfc(true, list, score.Par, GE, GN, typeID, id, mPresenter.holeList.get(i), score, i);
                    } else {
                        setCurrentHole(mPresenter.holeList.get(i), score, list, i, score.Score);
                    }
                } else {
                    // A hole left without shots gets score 0 only when it was marked as recorded.
                    if (score.recordType == 2) {
                        score.Score = "0";
                    }
                }
            }
        }
    }

    /**
     * Passes the chosen hole index to GeoTracker; does nothing when no tracker exists.
     */
    public void setNfcHoleIndex(int holeIndex) {
        if (GeoTracker.getInstance() != null) {
            GeoTracker.getInstance().setSelectedHole(holeIndex);
        }
    }

    /**
     * Note the order: this method receives lat then lon but hands lon then lat to
     * updatePointPosition.
     */
    public void setHandPoint(int pointIndex, int holeIndex, double lat, double lon) {
        GeoTracker geoTracker = GeoTracker.getInstance();
        if (geoTracker != null) {
            geoTracker.updatePointPosition(context, pointIndex, holeIndex, lon, lat);
        }
    }

    public void setNfcData(List<TraceRecord> list) {
        // A failed reload is ignored, and the container cached earlier, if any, is used.
        try {
            if (GeoTracker.getInstance() != null)
                container = GeoTracker.getInstance().getContainer(context);
        } catch (Exception e) {

        }
        if (container == null) {
            return;
        }
        nfcRecordList = container.mHoles;
        // Returns when the current hole index lies past the recorded holes.
        if (nfcRecordList.size() <= mPresenter.currentHole)
            return;
        recordPoints = nfcRecordList.get(mPresenter.currentHole).mRecordPoints;
        // Processes the current hole's live point list rather than a copy, so the synchronized
        // block in Process locks the container's own list.
        Process(recordPoints, list);
    }


    public void updateRecordList() {
        // Needs container to have been loaded by setNfcData or setAllHoleScore; otherwise it
        // throws NullPointerException.
        nfcRecordList = container.mHoles;
    }

    /**
     * 设置记分卡数据
     *
     * @param hole    - 洞
     * @param score   - 原成绩
     * @param fixList - fix 后的数据
     * @param index   - 洞的序号
     */
    public void setCurrentHole(Hole hole, HoleScore score, List<TraceRecord> fixList, int index, String scores) {
        mNewTrackRecordList.clear();
        String nextLat;
        String nextLon;
        int nfcSerial;
        List<Integer> nfcToSerial;
        int nfcOriginSerial;
        // Changes the scorecard entry in place; the score parameter is only used for logging.
        HoleScore holeScore = mScorecardList.get(index);
        holeScore.Serial = Integer.toString(index + 1);
        // uploadType is decided from the score held before this call recomputes it.
        if (holeScore.Score != null && !"".equals(holeScore.Score)) {
            holeScore.uploadType = 2;
        }
        int size = fixList.size();
        if (size > 0) {
            int strokeCount = 0;//总推杆数
            int fairwayCount = 0;//总罚杆数
            String gir = "0";//上果岭杆
            holeScore.Oper = "1";
            holeScore.Par = hole.HolePar;
            holeScore.FairwayId = hole.HoleId;
            holeScore.recordType = 2;

            // The output starts with a copy of the first shot's position with no club. Then, for
            // each shot i, it gets one record pairing shot i's club, distance, penalty and putts
            // with shot i+1's serial and position; the final record gets position 0,0.
            TraceRecord first = fixList.get(0);//第一个点
            TraceRecord record = new TraceRecord();
            record.Serial = first.Serial;
            record.Distance = "0";
            record.FairwayHit = "0";
            record.flag = 1;
            record.Latitude = first.Latitude;
            record.Longitude = first.Longitude;
            record.nfcSerial = first.nfcSerial;
            record.nfcToSerial = first.nfcToSerial;
            record.nfcOriginSerial = first.nfcOriginSerial;
            mNewTrackRecordList.add(record);
            for (int i = 0; i < size; i++) {
                TraceRecord temp = fixList.get(i);
                int nextPF;
                if (temp.Penalty == null)
                    temp.Penalty = "0";
                nextPF = Integer.parseInt(temp.Penalty);
                String nextSwingNum;
                if (i != size - 1) {
                    TraceRecord nextT = fixList.get(i + 1);//下一个点
                    nextSwingNum = nextT.Serial;
                    nextLat = nextT.Latitude;
                    nextLon = nextT.Longitude;
                    nfcSerial = nextT.nfcSerial;
                    nfcToSerial = nextT.nfcToSerial;
                    nfcOriginSerial = nextT.nfcOriginSerial;
                    // gir becomes the serial of the first shot whose next shot has putts.
                    if (nextT.Putting > 0 && gir.equals("0")) {
                        gir = temp.Serial;
                    }
                } else {
                    // The closing serial is the last shot's serial plus its putts, its penalty and
                    // one, so serial 2 with 1 putt and no penalty gives 4; if no earlier shot set
                    // gir, gir is that value less 2.
                    int lastswingnum = Integer.parseInt(temp.Serial) + temp.Putting + nextPF + 1;
                    nextSwingNum = Integer.toString(lastswingnum);
                    if (gir.equals("0")) {
                        lastswingnum = lastswingnum - 2;
                        gir = Integer.toString(lastswingnum);
                    }
                    nextLat = "0";
                    nextLon = "0";
                    nfcSerial = 0;
                    nfcToSerial = null;
                    nfcOriginSerial = 0;
                }
                strokeCount += temp.Putting;
                fairwayCount += nextPF;
                TraceRecord nextRecord = new TraceRecord();//下一个点的赋值
                nextRecord.Serial = nextSwingNum;
                nextRecord.ClubsId = temp.ClubsId;
                nextRecord.ClubsType = temp.ClubsType;
                nextRecord.Distance = temp.Distance;
                nextRecord.Penalty = temp.Penalty;
                nextRecord.Latitude = nextLat;
                nextRecord.Longitude = nextLon;
                nextRecord.Putting = temp.Putting;
                nextRecord.nfcSerial = nfcSerial;
                nextRecord.nfcToSerial = nfcToSerial;
                nextRecord.nfcOriginSerial = nfcOriginSerial;
                if (i == 0) {
                    nextRecord.FairwayHit = first.FairwayHit;
                } else {
                    nextRecord.FairwayHit = "0";
                }
                nextRecord.flag = 1;
                mNewTrackRecordList.add(nextRecord);
            }
            holeScore.Penalty = Integer.toString(fairwayCount);
            holeScore.ClubsType = first.ClubsType;

            holeScore.Putting = "" + strokeCount;
            writeSthToFile("voo 洞" + holeScore.Serial + "pt：" + strokeCount + " fa=" + fairwayCount);
            writeSthToFile("voo 洞" + holeScore.Serial + "分数：" + holeScore.Score + ("元成绩：" + score.Score) + "<<<listsize=" + mNewTrackRecordList.size());

            // Score is counted from the points, as ScorecardBuilder.finishHoleScore does: the
            // records less the tee-off copy and the closing point, plus putts and penalties.
            holeScore.Score = Integer.toString(mNewTrackRecordList.size() - 2 + strokeCount + fairwayCount);
            holeScore.DA = first.FairwayHit;
            // Example: shots A (serial 1, no putts) and B (serial 2, 1 putt) give three records, 1
            // putt and 0 penalties, so the score is 3-2+1+0=2; gir is 1, and at par 4, 1<=2 sets
            // Gir to 1.
            if (Integer.parseInt(gir) <= Integer.parseInt(holeScore.Par) - 2) {
                holeScore.Gir = "1";
            } else {
                holeScore.Gir = "0";
            }
        }
        // The scorecard gets its own copy because mNewTrackRecordList is cleared on the next call.
        List<TraceRecord> list = new ArrayList<>();
        list.addAll(mNewTrackRecordList);
        holeScore.TrackRecordList = list;

        // holeScore is already the entry at index, so removing and re-adding it leaves the order
        // unchanged.
        mScorecardList.remove(index);
        mScorecardList.add(index, holeScore);

        mPresenter.getMatchScore().ScorecardList = mScorecardList;
    }

    /**
     * Deep-copies through Java serialization, so the list and every element must be Serializable,
     * and the result shares no objects with src.
     */
    private <T> List<T> listCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List<T>) in.readObject();
    }

    /**
     * Used by the handler and by setNfcData; the worker it calls reads the static mPresenter and
     * clubsMap, so a controller must have been built first.
     */
    public static void Process(List recordPoints, List trackRecordList) {
        fuckNfcPoint(recordPoints, trackRecordList);
    }

    /**
     * 处理点
     */
    private static void fuckNfcPoint(List<GeoPoint> recordPoints, List<TraceRecord> trackRecordList) {
        // Any exception stops the remaining points and is only printed.
        try {
            if (recordPoints != null && recordPoints.size() != 0) {
                // A null track list becomes an empty local one, so every point is treated as new
                // and the caller's reference is not updated.
                if (trackRecordList == null) {
                    trackRecordList = new ArrayList<>();
                }
                // Locks the given list instance for the whole pass.
                synchronized (recordPoints) {
                    writeSthToFile("voo************开始处理点************");

                    for (GeoPoint point : recordPoints) {
                        //遍历这里决定最后要不要写入成绩单
                        writeSthToFile("voo========点" + point.serial + "=========");
                        boolean hasget = false;
                        //如果打的点在刚开始已经存在
                        int recordSize = trackRecordList.size();
                        if (recordSize > 0) {
                            for (int k = 0; k < recordSize; k++) {
                                TraceRecord record = trackRecordList.get(k);
                                writeSthToFile("voo 成绩里的点原序号= " + record.nfcOriginSerial);
                                //点有还原过
                                if (record.nfcOriginSerial == point.originalSerial) {
                                    hasget = true;
                                    writeSthToFile("voo 此点还原过");
                                    // Seed holes of an already recorded point are refreshed only
                                    // when their count changed.
                                    if (record.nfcToSerial.size() != point.mSeedHoles.size()) {
                                        record.nfcToSerial = point.mSeedHoles;
                                    }
                                    writeSthToFile("voo 所属洞有=" + point.mSeedHoles.size() + "个" + "" + " 属于球洞=" + (point.mSeedHoles.get(0) + 1) + "当前球洞= " + (mPresenter.currentHole + 1));
                                    // A recorded point that now belongs only to another hole, or
                                    // was deleted, is removed through the presenter by finding the
                                    // fake-record entry with the same originalSerial; otherwise a
                                    // single-hole point has its marker status refreshed at index
                                    // k.
                                    if ((point.mSeedHoles.size() == 1 && point.mSeedHoles.get(0) != mPresenter.currentHole)
                                            || (point.isDel)
                                            ) {
                                        int size2 = mPresenter.getTrackFakeRecordList().size();
                                        writeSthToFile("voo 这个点确认要删除");
                                        for (int m = 0; m < size2; m++) {
                                            writeSthToFile("voo 找还原过的原序号=" + mPresenter.getTrackFakeRecordList().get(m).nfcOriginSerial);
                                            if (mPresenter.getTrackFakeRecordList().get(m).nfcOriginSerial == point.originalSerial) {
                                                writeSthToFile("voo 进行删除originalSerial=" + point.originalSerial);
                                                mPresenter.delOneScore(m);
                                                break;
                                            }
                                        }
                                    } else {
                                        writeSthToFile("voo 打的点数据归属洞有=" + point.mSeedHoles.size());
                                        if (point.mSeedHoles.size() == 1) {
                                            mPresenter.getTrackView().updatePointStatus(k);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        if (!hasget) {
                            // New points are added unless they are deleted or seeded only to
                            // another hole; points seeded to several holes are still added.
                            if (!((point.mSeedHoles.size() == 1 && point.mSeedHoles.get(0) != mPresenter.currentHole)
                                    || (point.isDel)
                            )) {
                                String type = null;
                                String id = "0";
                                String typeID = "0";
                                int customtype_id = -1;
                                int holetype_id = -1;
                                if (clubsMap != null) {
                                    type = clubsMap.get(point.clubType);
                                    if (type != null) {
                                        String[] cs = type.split("_");
                                        typeID = cs[0];
                                        id = cs[1];
                                        // customtype_id and holetype_id stay -1 without a club
                                        // mapping; type 3 always uses hole type 1.
                                        customtype_id = mPresenter.loadTypeID(typeID);
                                        if (typeID.equals("3")) {
                                            holetype_id = 1;
                                        } else {
                                            holetype_id = mPresenter.loadTypeIndex(typeID, id);
                                        }
                                    }
                                }
                                writeSthToFile("voo " + "开始添加新点" + " 是否在果岭=" + (2 == point.terrian));
                                if ((2 == point.terrian && typeID.equals("3"))) {

                                    writeSthToFile("voo" + " fucknfcpoint 添加推杆");

                                    // A green putt right after a green putt adds to the current
                                    // record's putts. The point is then marked deleted and saved,
                                    // so a later pass finds no record for it and skips it instead
                                    // of adding it again.
                                    if (mPresenter.currentRodRecord != null && mPresenter.currentRodRecord.ClubsType.equals("3") && mPresenter.currentRodRecord.terrian == 2) {
                                        writeSthToFile("voo fucknfcpoint 上一个点是推杆且在果岭上");
                                        mPresenter.currentRodRecord.Putting++;
                                        mPresenter.updateList();
                                        mPresenter.setCurrentScore();
                                        isDel(point);
                                        continue;
                                    }
                                }
                                writeSthToFile("voo 添加点" + point.serial);
                                mPresenter.pointIndex = mPresenter.mTrackRecordList.size();
                                if (point.mSeedHoles.size() > 1) {
                                    // Points seeded to several holes are drawn with marker variant
                                    // 2.
                                    mPresenter.getTrackView().addPoint(point.lat, point.lon, 2);
                                } else {
                                    mPresenter.getTrackView().addPoint(point.lat, point.lon);

                                }
                                mPresenter.doScore(false, 1, customtype_id, holetype_id, 0);
                                mPresenter.setCurrentScore();
                                // The point's serials go onto currentRodRecord after doScore;
                                // later passes recognise the shot by nfcOriginSerial.
                                mPresenter.currentRodRecord.nfcSerial = point.serial;
                                mPresenter.currentRodRecord.nfcToSerial = point.mSeedHoles;
                                mPresenter.currentRodRecord.nfcOriginSerial = point.originalSerial;
                                if (point.terrian == 2 && typeID.equals("3")) {
                                    writeSthToFile("voo" + " 此点是推杆且在果岭上");
                                    mPresenter.currentRodRecord.terrian = point.terrian;
                                }
                                writeSthToFile("test31 currentRodRecord 赋值后" + " 点" + mPresenter.currentRodRecord.nfcOriginSerial);
                                point.isRecord = true;
                            } else {
                                writeSthToFile("voo 这个点没有还原" + " 但已经删除");
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the point deleted and saves it to GeoTracker under the presenter's current hole, using
     * the application context because this helper is static.
     */
    private static void isDel(GeoPoint point) {
        point.isDel = true;
        GeoTracker geoTracker = GeoTracker.getInstance();
        if (geoTracker != null)
            geoTracker.updatePoint(SmartHelperApplication.getAppContext(), mPresenter.currentHole, point);

    }

    private void setNfcPT(GeoPoint point) {
        String type = null;
        String id = "0";
        if (clubsMap != null) {
            type = clubsMap.get(point.clubType);
            if (type != null) {
                String[] cs = type.split("_");
                id = cs[0];
            }
        }
        if ((2 == point.terrian && id.equals("3"))) {

        }
    }

    /**
     * Appends one shot to the per-shot list. Its serial is one above the last record's, or 1 for
     * an empty list. FairwayHit is 0 on par 3 and 1 otherwise, and any extra argument, whatever
     * its value, gives it one putt.
     */
    private void addPointByNfc(boolean ishit, List<TraceRecord> trackRecordList, String Par, Double Lon, Double Lat, String type, String cId, Hole ho, HoleScore sc, int index, int... pts) {
        int s = trackRecordList.size();
        TraceRecord record = new TraceRecord();
        record.flag = 1;
        TraceRecord lastRecord = null;
        int number;
        record.key = s;
        if (s > 0) {
            lastRecord = trackRecordList.get(s - 1);
            // A last serial of 3 gives 4; a non-numeric serial throws NumberFormatException.
            number = Integer.parseInt(lastRecord.Serial) + 1;
        } else {
            number = 1;
        }
        record.Serial = Integer.toString(number);
        if (Par.equals("3")) {
            record.FairwayHit = "0";
        } else {
            record.FairwayHit = "1";
        }

        record.ClubsId = cId;
        record.ClubsType = type;
        record.Longitude = Double.toString(Lon);
        record.Latitude = Double.toString(Lat);
        record.Penalty = "0";
        if (pts.length > 0) {
            record.Putting = 1;
        }

        if (lastRecord != null) {
            // The previous shot's Distance becomes the yards to this point; the new record keeps 0
            // until another shot follows.
            lastRecord.Distance = Double.toString(GeoUtils2.distanceYards(Double.parseDouble(lastRecord.Latitude), Double.parseDouble(lastRecord.Longitude), Double.parseDouble(record.Latitude), Double.parseDouble(record.Longitude)));

        }
        record.Distance = "0";

        // Every added record becomes lastPTRecord, whatever its club; callers that add a putt then
        // set its terrain.
        lastPTRecord = record;
        trackRecordList.add(record);
        // With ishit set, the hole is finalized and its scorecard entry is moved to the end of
        // failScoreList; removing it first keeps it listed once.
        if (ishit) {
            setCurrentHole(ho, sc, trackRecordList, index, Integer.toString(number - 1));
            if (mPresenter.failScoreList.contains(sc)) {
                mPresenter.failScoreList.remove(sc);
            }
            mPresenter.failScoreList.add(sc);
        }
    }

    /**
     * Every log line in this class goes through here to CommonUtils.logDebug.
     */
    public static void writeSthToFile(String str) {
        CommonUtils.logDebug(str);

    }

}
