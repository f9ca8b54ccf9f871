/*
 * Runs the team match scoring screen: strokes tapped or inserted on the GolfTrackView2 open the
 * club wheel through the callback, each hole is saved, and pending scorecards per player are sent
 * with TeamMatchService. The context is cast to TeamMatchRecordA throughout, so the presenter
 * works only when hosted by that activity. When a GeoTracker exists, its compute listener saves
 * the hole, switches back to the device owner's player, rebuilds the scorecard from NFC points and
 * uploads. uploadScores fills teamMatch and hands it to submitScores, whose result re-submits,
 * finishes the activity or reports a failure. saveAndExit writes the cached player list and
 * clearMatchCache deletes it.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenGeometry;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoComputeListener;
import com.caldelio.Smarthelper.playball.ResourceIconBitmap;
import com.caldelio.Smarthelper.playball.drawer.IPlayBallMUploadCompleteListener;
import com.caldelio.Smarthelper.team.match.record.bean.RequestScores;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.Smarthelper.team.recordPlayer.TeamScoreCardRecordPlayerA;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.ActivityStack;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.utils.ShareUtils;

import app.geo.GeoTracker;
import app.ble.DeviceItem;
import app.callback2.LoadingOverListener;
import app.service.TeamMatchService;
import org.greenrobot.eventbus.EventBus;
import app.request.TeamMatchInfoRequester;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamMatchRecordPresenter extends TrackRebuildPresenter {
    /**
     * Keyed by PlayerId. setUploadMatchScore puts an empty list here for every player in
     * teamMatchList, so uploadScores and submitScores call get() without null checks; initParams
     * must run before any upload.
     */
    public ArrayMap<String, List<TeamMatchHoleScore>> playerScores = new ArrayMap<>();
    public TeamMatchRecordCallback callback;
    public TeamMatch teamMatch = new TeamMatch();
    /**
     * Half the size of the ball icon bitmap. Subtracting them from a screen point gives the icon's
     * top-left corner, and isGreen adds them back to test the ball's centre.
     */
    public float halfBallHeight, halfBallWidth;
    /**
     * Scratch point overwritten on every isGreen call.
     */
    public PointF greenPoint = new PointF();
    public final String storageDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/caldelio";
    public final String shareImageName = "shareplay.jpg";
    /**
     * NFC数据辅助类
     */
    public TrackRebuilder nfcHelper;
    /**
     * Set by setParams; addOneScore places a first stroke at this last known location.
     */
    public double lastLatitude;
    public double lastLongitude;
    public VooCache matchCache;
    /**
     * Top-left screen position of the pending ball icon, set by the doRecord overloads and read by
     * isGreen, so isGreen needs a doRecord call first.
     */
    public float[] recordPoint;
    public IPlayBallMUploadCompleteListener uploadCompleteListener;

    /**
     * Rebuilt on each edit upload: the current player's pending scores with the current hole moved
     * to the end.
     */
    public List<TeamMatchHoleScore> alterScores;
    /**
     * 0 or 2. After a first successful upload at 0 it becomes 2 and the same teamMatch is
     * submitted again; a success at 2 opens the finish dialog. Failures and plain saves set it
     * back to 0.
     */
    public int uploadState;
    /**
     * Set only by restartMatch. Once true, uploadScores takes the edit branch even for uploads,
     * and finishRecording leaves the scorecard recorder activity open.
     */
    public boolean isRestarted;

    public TeamMatchRecordPresenter(TeamMatchRecordCallback callback) {
        super(callback);
        this.callback = callback;
        gson = new Gson();
        DisplayMetrics dm = new DisplayMetrics();
        // The track view is sized to the full display in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels + 0;
        trackView = new GolfTrackView2(context, screenWidth, screenHeight + 0, screenHeight, 0);
        trackView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        matchCache = VooCache.get(context);

        Bitmap bitmap = ResourceIconBitmap.create(context, 5).bitmap;
        halfBallHeight = bitmap.getHeight() * 0.5f;
        halfBallWidth = bitmap.getWidth() * 0.5f;
        // The cast throws unless the context is a TeamMatchRecordA; the helper is tied to the
        // device owner's player id.
        nfcHelper = new TrackRebuilder(this, context, ((TeamMatchRecordA) context).mPlayer.Id);
        // Without a tracker no listener is set, and uploadOrSave saves and uploads directly
        // instead.
        if (GeoTracker.getInstance() != null)
            GeoTracker.getInstance().setComputeListener(new GeoComputeListener() {
                @Override
                public void onComputeOver() {
                    saveCurrentHole();
                    // If another player's card is on screen, the device owner's card is restored
                    // before the NFC rebuild and upload.
                    if (!currentPlayerId.equals(((TeamMatchRecordA) context).mPlayer.Id))
                        switchPlayerById(((TeamMatchRecordA) context).mPlayer.Id);
                    nfcHelper.rebuildScorecard();
                    uploadScores(true);
                }
            });
    }

    /**
     * 再次挑战比赛
     */
    public void restartMatch() {
        // Must be set before uploadScores, which reads it to pick the edit branch and to keep the
        // recorder activity open afterwards.
        isRestarted = true;
        ((TeamMatchRecordA) context).getDateAndPackage();
        uploadScores(true);
    }

    public void setParams(float bgImageScale, float bgOffsetX, float bgOffsetY,
                          double ax, double ay, double bx, double by, double cx,
                          double cy, double latitude, double longitude) {
        this.mapScale = bgImageScale;
        this.offsetX = bgOffsetX;
        this.offsetY = bgOffsetY;
        this.lastLatitude = latitude;
        this.lastLongitude = longitude;
        // Old green outline points are cleared so setGreenPoint rebuilds them for the new map
        // transform.
        greenConnectPoints.clear();
        setGreenPoint();
        callback.onTrackViewReduce(null, ax, ay, bx, by, cx, cy, latitude, longitude, getGreenList());
    }


    public void saveCurrentScoreUndoUpload() {
        int count = trackRecordList.size();
        if (currentHole != null && count >= 0 && trackView != null)
            setCurrentHole(currentHole);
        // saveCache(false) uploads nothing, so this only stores the hole.
        saveCache(false);
    }


    //添加一分
    public void addOneScore(int count) {
        // count is the 1-based position of the new stroke. A first stroke goes at the last GPS fix
        // with index 0 and serial 1.
        if (count == 1) {
            CommonPoint commonPoint = trackView.transformPoint(lastLongitude, lastLatitude);
            doRecord(new float[]{(float) commonPoint.x - halfBallWidth,
                    (float) commonPoint.y - halfBallHeight}, -1, new float[]{0, 1});
        } else {
            // From here count is a 0-based insert index. Appending after the last point places the
            // icon 60 px above it; otherwise it goes midway between its neighbours. Example: count
            // 3 with 5 points gives index 2, the midpoint of points 1 and 2, and serial = serial
            // of record 1 plus 1.
            count--;
            if (count == getPointSize()) {
                CommonPoint point1 = trackView.getScreenPoint(count - 1);
                int serial = Integer.parseInt(trackRecordList.get(count - 1).Serial);
                doRecord(new float[]{(float) point1.x - halfBallWidth,
                        (float) point1.y - 60}, -1, new float[]{count, (serial + 1)});
            } else {
                CommonPoint point1 = trackView.getScreenPoint(count - 1);
                CommonPoint point2 = trackView.getScreenPoint(count);
                int serial = Integer.parseInt(trackRecordList.get(count - 1).Serial);
                doRecord(new float[]{(float) ((point1.x + point2.x) * 0.5 - halfBallWidth), (float) ((point1.y + point2.y) * 0.5 - halfBallHeight)}, -1, new float[]{count, (serial + 1)});
            }
        }
    }

    //记录一杆新的数据
    public void doRecord(float[] recordPoint, int position) {
        this.recordPoint = recordPoint;
        doRecord(-1);
    }

    @Override
    public void doRecord(int position, float... param) {
        int pointSize = getPointSize();
        int serial = 0;
        if (position == -1) {
            resetWheelIndex();
            //判断此次挥杆是否在果岭上
            if (isGreen()) {
                // A stroke starting on the green preselects the last club in the list with model
                // 1.
                clubIndex = clubsCount - 1;
                clubModelIndex = 1;
            }
            if (param.length > 0) {
                pointIndex = (int) param[0];
                serial = (int) param[1];
                // Inserted points shift the later ones; appended ones go through
                // commitPendingPoint.
                trackView.insertPendingPoint(recordPoint, pointIndex);
            } else {
                pointIndex = pointSize;
                serial = getNextSerial();
                trackView.commitPendingPoint(recordPoint);
            }
        } else {
            pointIndex = position;
            serial = Integer.parseInt(trackRecordList.get(pointIndex).Serial);
        }
        //第二个参数：当前行首挥杆则选中发球杆，否则选中基础杆。
        int p = 8;
        // p goes to onShowWheel; it becomes 0 only for the first stroke of a hole whose par is not
        // "3".
        if (pointIndex == 0 && !holePar.equals("3")) {
            p = 0;
        }
        callback.onShowWheel(fairwayIndex, clubIndex, clubModelIndex, penalty, p, serial);
    }

    public void doRecord(float[] recordPoint, int position, float... param) {
        this.recordPoint = recordPoint;
        doRecord(position, param);
    }

    public final boolean isGreen() {
        ///表示点击区域在果岭内,获取果岭坐标
        greenPoint.x = recordPoint[0] + halfBallWidth;
        greenPoint.y = recordPoint[1] + halfBallHeight;
        // Returns false when no green outline is loaded.
        if (greenConnectPoints != null && greenConnectPoints.size() != 0) {
            return GreenGeometry.isPointInside(greenConnectPoints, greenPoint);
        }
        return false;
    }

    public void saveScore(boolean alter) {
        super.saveCurrentHole();
        // Uploads, without finishing, only when alter is true.
        saveCache(alter);
    }

    @Override
    public void delDuplicatePoint(TraceRecord traceRecord, double longitude, double latitude) {
        super.delDuplicatePoint(traceRecord, longitude, latitude);
        List<Integer> other;
        if ((other = traceRecord.nfcToSerial) != null) {
            int count = other.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int index = other.get(i);
                    if (index == currentHoleIndex)
                        continue;//当前球洞无需处理
                    else {
                        List<TraceRecord> otherTrackRecords = scoreList.get(index).TrackRecordList;
                        if (otherTrackRecords != null && otherTrackRecords.size() != 0) {
                            int size = otherTrackRecords.size();
                            for (int j = 0; j < size; j++) {
                                TraceRecord otherTraceRecord = otherTrackRecords.get(j);
                                if (otherTraceRecord.nfcOriginSerial == traceRecord.nfcOriginSerial) {
                                    otherTrackRecords.remove(otherTraceRecord);
                                    break;
                                }
                            }
                        } else {
                            GeoTracker.getInstance().updatePointPosition(context, traceRecord.nfcOriginSerial, currentHoleIndex, longitude, latitude);
                            break;
                        }
                    }
                }
                traceRecord.nfcToSerial.clear();
                traceRecord.nfcToSerial.add(currentHoleIndex);
            }
        }
    }

    @Override
    public void delCurrentTraceRecord(TraceRecord traceRecord) {
        if (GeoTracker.getInstance() != null)
            GeoTracker.getInstance().deletePoint(holeIndex, traceRecord.nfcOriginSerial);
    }

    //删除一次记录杆
    public void delOneScore(int i) {
        //删除轨迹回退点轨迹距离数据
        int nfcSerial = fakeTrackRecordList.get(i).key;
        // The previous stroke loses its next stroke, so its distance is reset. Example: key 2 sets
        // record 1's Distance to "0" and removes record 2 and point 2.
        if (nfcSerial > 0)
            trackRecordList.get(nfcSerial - 1).Distance = "0";
        trackRecordList.remove(nfcSerial);
        trackView.removePoint(nfcSerial);
        if (trackRecordList.size() > 0) {
            updateList();
        } else {
            fakeTrackRecordList.clear();
            currentHoleScore.Score = "0";
            refeshList();
        }
        // pointIndex steps back by one but never below 0.
        if (pointIndex > 0)
            pointIndex--;
        setCurrentScore();
    }

    public void refreshNfcList(List<TraceRecord> nfcRecords) {
        nfcHelper.loadHoles(nfcRecords);
    }

    /***************  球洞数据处理 **/
    //获取当前球洞数据
    public void getCurrentHole() {
        // Clearing first keeps the previous hole's points off the new hole.
        pointList.clear();
        getCurrentHole(holeIndex);
        updateNfcList();
    }

    public final void updateNfcList() {
        nfcHelper.loadHoles(trackRecordList);
        // The display list is refreshed only when the hole has records.
        if (currentHoleScore.TrackRecordList != null && currentHoleScore.TrackRecordList.size() > 0)
            super.updateList();

    }

    /**
     * 无NFC数据时直接保存并上传，否则结束计算
     */
    public void uploadOrSave() {
        // With a tracker, the save and upload run later from the compute listener set in the
        // constructor.
        if (GeoTracker.getInstance() == null) {
            saveCurrentHole();
            uploadScores(true);
        } else
            GeoTracker.getInstance().finishCompute();
    }

    /**
     * @param isUpload boolean of upload or not
     */
    public void uploadScores(boolean isUpload) {

        // The match header is refilled on every call; RecordPlayerId is this device's player.
        teamMatch.CourseId = currentMatch.CourseId;
        teamMatch.MatchId = currentMatch.MatchId;
        teamMatch.TeamId = currentMatch.TeamId;
        teamMatch.RecordPlayerId = playerId;

        int playerCount = teamMatchList.size();
        // Save calls (isUpload false) and every call after a restart send only the current
        // player's edits.
        if (!isUpload || isRestarted) {
            List<TeamMatchHoleScore> scores = playerScores.get(currentPlayerId);
            // Nothing pending and no edit: the listener is told, then a save reports onFail(0) and
            // an upload finishes without the dialog.
            if (playerScores.get(currentPlayerId).size() == 0 && !currentHoleScore.isAlter) {
                if (uploadCompleteListener != null)
                    uploadCompleteListener.onUploadComplete();
                if (!isUpload)
                    callback.onFail(0);
                else finishRecording(false);
                return;
            }
            alterScores = new ArrayList<>();
            if (currentHoleScore.isAlter) {
                scores = playerScores.get(currentPlayerId);
                // Removing and re-adding puts the current hole once, at the end of the list.
                if (scores.contains(currentHoleScore)) scores.remove(currentHoleScore);
                if (scores.size() > 0) alterScores.addAll(scores);
                currentHoleScore.isAlter = false;
                alterScores.add(currentHoleScore);
                teamMatch.Scores = new ArrayList<>(1);
                RequestScores scores1 = new RequestScores();
                // Sent under currentMatch.PlayerId, not currentPlayerId.
                scores1.PlayerId = this.currentMatch.PlayerId;
                scores1.ScorecardList = alterScores;
                teamMatch.Scores.add(scores1);
            }

        } else {
            // Upload: one RequestScores per player with pending scores, or every player when
            // currentHoleScore.isAlter. If nothing qualifies, recording finishes and the match cache
            // is cleared.
            teamMatch.Scores = new ArrayList<>(playerCount);
            for (ResultTeamMatch team : teamMatchList) {
                List<TeamMatchHoleScore> scores = playerScores.get(team.PlayerId);
                if (scores.size() > 0 || currentHoleScore.isAlter) {
                    RequestScores requestScores = new RequestScores();
                    requestScores.PlayerId = team.PlayerId;
                    List<TeamMatchHoleScore> holeScores = new ArrayList<>();
                    // The current hole is added to the player's own pending list, so it stays
                    // there after the request is built.
                    if (team.PlayerId.equals(currentPlayerId) && !scores.contains(currentHoleScore))
                        scores.add(currentHoleScore);
                    holeScores.addAll(scores);
                    requestScores.ScorecardList = holeScores;
                    teamMatch.Scores.add(requestScores);
                }
            }
            if (teamMatch.Scores.size() == 0) {
                finishRecording(false);
                clearMatchCache();
                return;
            }
        }
        // Reached with teamMatch.Scores from this call or, when the edit branch built nothing,
        // from an earlier one.
        submitScores(isUpload);
    }

    /**
     * 上传数据
     *
     * @param isUpload boolean of upload or not
     */
    public void submitScores(final boolean isUpload) {
        // A null result is treated as success.
        TeamMatchService.getInstance().submitTeamMatch(context, teamMatch, new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                // The current player's pending list is emptied; on success it is refilled with the
                // scorecards just sent for that player, and on failure it stays empty.
                playerScores.get(currentPlayerId).clear();
                if (o == null) {
                    for (RequestScores requestScores : teamMatch.Scores) {
                        if (requestScores.PlayerId.equals(currentPlayerId))
                            playerScores.get(currentPlayerId).addAll(requestScores.ScorecardList);
                    }
                    // Uploads and restarts submit twice in a row through uploadState before the
                    // finish dialog opens.
                    if (isUpload || isRestarted) {
                        if (uploadState == 0) {
                            uploadState = 2;
                            submitScores(true);
                        } else finishRecording(true);
                    } else uploadState = 0;
                } else {
                    // On failure, uploads and restarts close the screen without the dialog; only a
                    // plain upload also deletes the match cache and releases the tracker.
                    nearGreen = false;
                    uploadState = 0;
                    if (isUpload || isRestarted) {
                        finishRecording(false);
                        if (isUpload)
                            clearMatchCache();
                    }
                }
                // Every save call ends with onFail(0), whether the submit succeeded or not.
                if (!isUpload) callback.onFail(0);
            }
        });
    }

    public void finishRecording(boolean isToDrawer) {

        if (isToDrawer)
            ((TeamMatchRecordA) context).showAlertDialog();
        else {
            // Without the drawer, the device state is posted and the players are cached. holeIndex
            // and teamMatchList are returned with result code 10002. The scorecard recorder activity
            // also closes unless the match was restarted.
            EventBus.getDefault().post(new DeviceItem(((TeamMatchRecordA) context).isConnect, ((TeamMatchRecordA) context).device, false));
            saveMatchPlayers();
            Intent intent = new Intent();
            intent.putExtra("index", holeIndex);
            intent.putExtra("score", (Serializable) teamMatchList);
            ((TeamMatchRecordA) context).setResult(10002, intent);
            ((TeamMatchRecordA) context).finish();
            if (!isRestarted)
                ActivityStack.getInstance().finishActivity(TeamScoreCardRecordPlayerA.class);
        }
    }

    public final void clearMatchCache() {
        // Same key saveAndExit writes, so a cleared match is not restored.
        File cache = matchCache.file(ResultTeamMatch.class.getSimpleName() + currentMatch.MatchId);
        if (cache != null)
            cache.delete();
        if (GeoTracker.getInstance() != null) {
            // Errors while removing the NFC container are ignored; finally still releases the
            // tracker.
            try {
                GeoTracker.getInstance().removeCachedContainer(context, ((TeamMatchRecordA) context).teamMatchNfc.NfcId);
            } catch (Exception e) {
            } finally {
                GeoTracker.getInstance().release();
            }
        }
    }

    public void exitRecord() {
        // Same cleanup as finishing without the drawer, but no result is set and the recorder
        // activity always closes.
        EventBus.getDefault().post(new DeviceItem(((TeamMatchRecordA) context).isConnect, ((TeamMatchRecordA) context).device, false));
        saveMatchPlayers();
        ((TeamMatchRecordA) context).finish();
        ActivityStack.getInstance().finishActivity(TeamScoreCardRecordPlayerA.class);
    }


    /**
     * Get current hole score
     *
     * @return TeamMatchHoleScore
     */
    public TeamMatchHoleScore getCurrentHoleScore() {
        return currentHoleScore;
    }

    @Override
    public void doRemoveTag() {
        super.doRemoveTag();
    }

    @Override
    public void doRevokeRecord() {
        super.doRevokeRecord();
        // When the revoked stroke was the only one, its pending point at index 0 is also removed
        // from the view.
        if (pointIndex == 0 && fakeTrackRecordList.size() == 0)
            trackView.removePoint(pointIndex);
    }

    public void setCurrentHoleIndex(int index) {
        this.holeIndex = index;
        setCurrentHole(holeIndex);
        // Keeps the NFC helper on the same hole as the presenter.
        nfcHelper.setHoleIndex(holeIndex);
    }

    public void setCurrentHoleIndex(int branchIndex, int holeIndex) {
        // A branch above 0 is the back nine. Example: branch 1, hole 2 gives holeIndex 11. Only
        // the field changes; nothing is loaded.
        if (branchIndex > 0)
            this.holeIndex = holeIndex + 9;
        else
            this.holeIndex = holeIndex;
    }

    public void saveAndExit() {
        //对记录杆界面信息进行存储
        currentMatch.holeIndex = holeIndex;
        // Stored as true when the fragment is not in record mode.
        currentMatch.track = !((TeamMatchRecordA) context).fragment.recordMode;
        saveCurrentHole();
        matchCache.put(ResultTeamMatch.class.getSimpleName() + currentMatch.MatchId, (Serializable) teamMatchList);
        // Leaves the screen only when the stack frame three entries down is a method named
        // onClick; other callers only save.
        if (Thread.currentThread().getStackTrace()[3].getMethodName().equals("onClick"))
            exitRecord();
    }

    public void saveOrUpload() {
        // isSelfInMatch false uploads at once; true goes through uploadOrSave, which lets the
        // tracker finish first.
        if (!isSelfInMatch)
            uploadScores(true);
        else uploadOrSave();
    }

    public void setUploadCompleteListener(IPlayBallMUploadCompleteListener uploadCompleteListener) {
        this.uploadCompleteListener = uploadCompleteListener;
    }

    public void saveCache(boolean isUpload) {
        if (isUpload)
            uploadScores(false);
    }

    public void saveCache2(boolean isUpload) {
        // Beyond the flag, uploads only for a hole marked in the hole or with recordType 1.
        if (isUpload)
            if (currentHoleScore.isInHole || currentHoleScore.recordType == 1) uploadScores(false);
    }

    public void setCurrentScore() {
        ((TeamMatchRecordA) context).setCurrentScore();
    }

    @Override
    public List<TraceRecord> getTrackRecordList() {
        return trackRecordList;
    }

    @Override
    public void onPlayerChanged() {
    }

    @Override
    public List<TraceRecord> getTrackFakeRecordList() {
        return fakeTrackRecordList;
    }

    public ArrayList<ConnectPoint> getGreenList() {
        return greenConnectPoints;
    }

    public void saveScoreBySwitchHole() {
        // The hole index is set from the activity's branch and hole before that hole's track is
        // loaded.
        setCurrentHoleIndex(((TeamMatchRecordA) context).currentBranchIndex, ((TeamMatchRecordA) context).currentHoleIndex);
        resetQuickHole();
        doLoadCurrentHoleTrack(holeIndex);
        saveCache2(true);
    }

    // After the hole just left is saved, its score gives way to the new hole's: the map's load
    // does that too, but a map that never loads left the next score on the hole before.
    @Override
    public void doNextHole() {
        super.doNextHole();
        saveCache2(true);
        currentHoleScore = scoreList.get(holeIndex);
    }

    @Override
    public void doLastHole() {
        super.doLastHole();
        saveCache2(true);
        currentHoleScore = scoreList.get(holeIndex);
    }

    @Override
    public void doQuickHole(int ro, int holeIndex) {
        super.doQuickHole(ro, holeIndex);
        saveCache2(true);
        // Uses the field, not the parameter with the same name, to pick the score.
        currentHoleScore = scoreList.get(this.holeIndex);
    }

    //为每位选手初始化成绩列表
    public final void setUploadMatchScore() {
        for (int i = 0, j = teamMatchList.size(); i < j; i++) {
            // put replaces any earlier list, so calling this again drops pending scores.
            playerScores.put(teamMatchList.get(i).PlayerId, new ArrayList<TeamMatchHoleScore>());
        }
    }

    /**
     * do share operation
     */
    public void share() {
        String savePath = ImageFileUtils.getImagesDir();
        CommonUtils.saveScreenshot((Activity) context, savePath, shareImageName);
        // The share helper is destroyed and set up again with the title, text, empty link and
        // screenshot path before showing.
        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf("高尔夫测距", "这个功能太酷啦！", "",
                savePath + "/" + shareImageName);
        ShareUtils.newInstance().show(context);
    }

    @Override
    public void goToTrack() {
        // Acts only in record mode: loads the track data and checks the track switch.
        if (((TeamMatchRecordA) context).fragment.recordMode) {
            ((TeamMatchRecordA) context).setTrackData();
            ((TeamMatchRecordA) context).fragment.trackSwitch.setChecked(true);
        }
    }

    /**
     * Determine whether the track menu is being called
     *
     * @return boolean of track
     */
    public boolean isTrackMode() {
        return !((TeamMatchRecordA) context).fragment.recordMode;
    }

    public void setQuickHole(List<HoleRow> frontQuickHoles, List<HoleRow> backQuickHoles) {
        // Front and back nine quick-hole rows.
        this.frontHoleRows = frontQuickHoles;
        this.backHoleRows = backQuickHoles;
    }

    public void openWatchDetail() {
        TeamMatchInfoRequester requester = new TeamMatchInfoRequester(true, context);
        requester.getMessage(context, new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                ResultTeamWSInfo ws = null;
                try {
                    // The result o is ignored; the watch data comes from the cache under TeamId +
                    // MatchId + class name, and a parse error leaves ws null and shows a toast.
                    ws = new Gson().fromJson(VooCache.get(context).getAsString(currentMatch.TeamId + currentMatch.MatchId + ResultTeamWSInfo.class.getSimpleName()), ResultTeamWSInfo.class);
                } catch (Exception ex) {
                }
                if (ws != null && ws instanceof ResultTeamWSInfo) {
                    Intent intent = new Intent(context, TeamMWatchDetailScoreA.class);
                    intent.putExtra("SCORETYPE", 0);
                    intent.putExtra("EventId", "2011.6.1.3");
                    intent.putExtra(ResultTeamWSInfo.class.getSimpleName(), ws);
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToastResId(context, R.string.nomaldatafailed);
                }
            }
        }, currentMatch.TeamId, currentMatch.MatchId);
    }

    /**
     * 将选手头像、ID与名字保存到缓存
     */
    public void saveMatchPlayers() {
        List<ResultTeamMatch> matches = this.teamMatchList;
        // Each string starts with "-" and adds "-" plus one value per player; an empty avatar is
        // stored as "null". Example: players A and B give playerIds "-A-B".
        String avatarUrls = "", playerIds = "", playerNames = "";
        for (int i = 0; i < matches.size(); i++) {
            String url = matches.get(i).avatarUrl;
            if (TextUtils.isEmpty(url)) url = "null";
            avatarUrls += "-" + url;
            playerIds += "-" + matches.get(i).PlayerId;
            playerNames += "-" + matches.get(i).playerName;
        }
        CommonUtils.logDebug("voo list size" + matches.size());
        CommonUtils.logDebug("voo list" + avatarUrls);
        CommonUtils.logDebug("voo list" + playerIds);
        VooCache vc = ((TeamMatchRecordA) context).mVooCache;
        // Keyed by the matchId field, not currentMatch.MatchId.
        vc.put(TeamMemberBean.class.getSimpleName() + matchId, avatarUrls);
        vc.put(matchId + "g", playerIds);
        vc.put(matchId + "h", playerNames);
    }

    public void setHoleIndex() {
        nfcHelper.setHoleIndex(holeIndex);
    }

    @Override
    public void initParams(int width) {
        super.initParams(width);
        // Runs after the base setup, so every player in teamMatchList gets an empty pending list.
        setUploadMatchScore();
    }

    public GolfTrackView2 getTrackView() {
        return trackView;
    }

    public int getCurrentScore2() {
        // Stroke count is the next serial minus one. Example: next serial 5 gives 4.
        return getNextSerial() - 1;
    }

    public String getCurrentScore() {
        return Integer.toString(getNextSerial() - 1);
    }

    public ResultTeamMatch getMatch() {
        return currentMatch;
    }
}
