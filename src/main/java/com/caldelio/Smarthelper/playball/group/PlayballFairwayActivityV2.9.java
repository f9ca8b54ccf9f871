package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.TeeAdapter;
import com.caldelio.Smarthelper.playball.group.data.GroupMatchDataManager;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballGreenImageHandler;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerManager;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerPanelManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.ResultGroupMatch;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.scorecard3.ScoreCache;
import app.team.score.MatchChangedEvent;
import app.util.AppLogger;
import app.util.ExitConfirmHelper;
import app.util.GeoUtils2;

/**
 * Fairway screen for group play. It acts as the shared context and callback target for the GPS,
 * map, hole, record, score, upload and UI sub-modules, which read state through the getters below.
 */
@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity implements PlayballContext,
        PlayballGpsCoordinatorV2.GpsBridge, PlayballGpsCoordinatorV2.EventListener,
        PlayballFairwayMapManagerV2.MapCallback, PlayballHoleNavigatorV2.HoleCallback,
        PlayballRecordManagerV2.RecordCallback, PlayballUIManagerV2.UICallback,
        PlayballAutoSwitchHandler.AutoSwitchCallback, PlayballGestureHandlerV2.GestureBridge,
        PlayballPostActionHandler.PostActionCallback, PlayballUploadManager.DataProvider,
        PlayballUploadManager.Listener, ScorerNetworkMonitorV2.Listener {

    private static final int[] GROUP_OP_GUIDE_IMAGES = {
        2131231230,
        2131231231,
        2131231232,
        2131231233,
        2131231234,
        2131231235,
        2131231236,
        2131231237,
    };

    /**
     * Guide images are offered only for a group match with a positive ID; otherwise the result is
     * null.
     */
    public int[] getOperationGuideImages() { return groupMatchId > 0 ? GROUP_OP_GUIDE_IMAGES : null; }
    public String getOperationGuideSpKey() { return "op_guide_group_shown_v1"; }
    public String getShareReplayUrl(String replayMatchId) {
        return "https://live.golfapp.example/replay/leaderboard?match_id=" + replayMatchId;
    }

    public int getLayoutResId() {
        return 2131493007;
    }

    private ResultGroupMatch groupMatch;
    protected int currentHoleIndex;
    protected int currentBranchIndex;
    private boolean isDistanceListCollapsed;

    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    protected PlayballGpsCoordinatorV2 gpsCoordinator;
    protected PlayballHoleNavigatorV2 holeNavigator;
    protected PlayballPostActionHandler postActionHandler;
    private GroupMatchDataManager groupMatchDataManager;
    private PlayballGestureHandlerV2 gestureHandler;
    private PlayballPlayerManager playerManager;
    private PlayballPlayerPanelManager playerPanelManager;
    private PlayBallMDrawerLayout drawerLayout;
    protected PlayballRecordManagerV2 recordManager;
    protected PlayballScoreManager scoreManager;
    protected boolean isEdit;
    private TeeAdapter teesAdapter;
    private ListView lvTee;
    private PlayBallMDrawerF fragment;
    private TextView tvGroupNum;
    private int groupMatchId;
    /**
     * Iterators of this list work on a snapshot, so adding or removing entries while another part
     * iterates does not throw ConcurrentModificationException.
     */
    private List<ShotRecord> undoHistory = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int imageHeight;
    private int imageWidth;
    private HoleScore holeScore;
    private MatchScore matchScore;
    private ArrayList<TeeInfo> teeItemList;
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new java.util.HashMap<>();
    private LinearLayout llPlayballBg;
    private PlayballRangingView rangingView;
    private boolean moveRecord;
    /**
     * -1 means no player is in recording mode; exitRecordingMode restores it.
     */
    private int activePlayerIndex = -1;
    private PlayballUploadManager uploadManager;
    private PlayballGreenImageHandler greenImageHandler;
    /** 有待上传修改的洞索引 */
    private Set<Integer> dirtyHoles = new java.util.HashSet<>();
    /** 前后场Branch ID */
    private String frontBranchId;
    private String behindBranchId;

    /**
     * The tee list is cleared and refilled in place before the adapter is notified. A collapsed
     * distance list is expanded again on every hole update.
     */
    private void updateTeeData(int idx, Hole fwayDetail) {
        if (tvGroupNum != null) {
            tvGroupNum.setText(Integer.toString(idx));
        }

        if (teeItemList != null && teesAdapter != null && fwayDetail != null) {
            teeItemList.clear();
            teeItemList.addAll(fwayDetail.Tee);
            teesAdapter.notifyDataSetChanged();
        }

        if (isDistanceListCollapsed) {
            isDistanceListCollapsed = false;
            if (llPlayballBg != null) {
                llPlayballBg.setVisibility(View.VISIBLE);
            }
            if (lvTee != null) {
                lvTee.setVisibility(View.VISIBLE);
            }
        }
    }

    // ==================== Getters for sub-modules ====================
    public static PlayBallMDrawerLayout getDrawerLayout(PlayballFairwayActivityV2 v) { return v.drawerLayout; }
    public static PlayBallMDrawerF getFragment(PlayballFairwayActivityV2 v) { return v.fragment; }
    public static String getFrontBranchId(PlayballFairwayActivityV2 v) { return v.frontBranchId; }
    public static PlayballGreenImageHandler getGreenImageHandler(PlayballFairwayActivityV2 v) { return v.greenImageHandler; }
    public static ResultGroupMatch getGroupMatch(PlayballFairwayActivityV2 v) { return v.groupMatch; }
    public GroupMatchDataManager getGroupMatchDataManager() { return groupMatchDataManager; }
    public PlayballPostActionHandler getPostActionHandler() { return postActionHandler; }
    public boolean isPersonalMode() { return false; }

    /**
     * The score card is refreshed last so that it shows the newly selected player after the panel,
     * score manager, hit button and ranging view have switched.
     */
    public void activatePlayer(int idx) {
        activePlayerIndex = idx;
        if (playerPanelManager != null) playerPanelManager.enterRecordingUI(idx);
        if (scoreManager != null) scoreManager.enterRecordingMode(idx);
        if (postActionHandler != null) postActionHandler.updateHitButtonText();
        if (rangingView != null) rangingView.setSelectedPlayerIndex(idx);
        // 刷新记分面板（切换球员后显示新球员数据）
        updateScoreCard();
    }

    @Override public void convertGPSToCoordinate(double lat, double lon) {
        if (rangingView != null) {
            rangingView.setGpsPosition(lat, lon);
            int fairwayImgWidth = fairwayMapManager.getImageWidth();
            int fairwayImgHeight = fairwayMapManager.getImageHeight();
            // The bounds check is skipped until the fairway image has a known size.
            if (fairwayImgWidth > 0 && fairwayImgHeight > 0) {
                CommonPoint point = GeoUtils2.gpsToImagePoint(fairwayImgWidth, fairwayImgHeight, lat, lon, fairwayMapManager.getAN(), fairwayMapManager.getAE(), fairwayMapManager.getBN(), fairwayMapManager.getBE());
                // GPS 点落在球道图范围外时复位到发球台
                if (point.x < 0 || point.x > fairwayImgWidth || point.y < 0 || point.y > fairwayImgHeight) {
                    rangingView.resetGpsToTee();
                }
            }
        } else {
            pendingGpsLat = lat;
            pendingGpsLng = lon;
        }
    }

    private double pendingGpsLat = 0, pendingGpsLng = 0;
    /**
     * Returns (0, 0) until the ranging view exists.
     */
    @Override public float[] getGpsXY() { return rangingView != null ? rangingView.getGpsXY() : new float[]{0f, 0f}; }

    /**
     * The gesture detector is fed only while the ranging dot is not being dragged, so drags do not
     * trigger gestures. During a drag, overlap and button visibility are refreshed on every event.
     * The event is always passed on to super.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (rangingView != null && !rangingView.isMoving() && gestureHandler != null && gestureHandler.getGestureDetector() != null)
            gestureHandler.getGestureDetector().onTouchEvent(ev);
        if (rangingView != null && rangingView.isMoving()) {
            checkDotOverlapWithDistanceList();
            updateFairwayButtonsVisibility();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The current hole is saved and its upload checked while currentBranchIndex and
     * currentHoleIndex still name the hole being left. Only after that do the indices and every
     * sub-module move to the target hole.
     */
    public void doAutoSwitchHole(int targetBranch, int targetHole, boolean needSaveCurrent) {
        if (needSaveCurrent) recordManager.saveScoreBySwitchHole();
        if (postActionHandler != null) postActionHandler.checkAndUploadCurrentHole();
        currentBranchIndex = targetBranch; currentHoleIndex = targetHole;
        // The score manager takes the same flat index as getCurrentHoleIndex, so branch 1, hole 0
        // is passed as 9.
        if (scoreManager != null) scoreManager.setCurrentHoleIndex(targetBranch * 9 + targetHole);
        gpsCoordinator.onHoleSwitch(targetBranch, targetHole);
        holeNavigator.setCurrentHole(targetBranch, targetHole);
        fairwayMapManager.setCurrentHole(targetBranch, targetHole);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(targetBranch, targetHole);
        if (postActionHandler != null) postActionHandler.refreshAfterHoleSwitch();
    }

    @Override public void exitRecordingMode() {
        activePlayerIndex = -1;
        if (playerPanelManager != null) playerPanelManager.exitRecordingUI();
        if (scoreManager != null) scoreManager.exitRecordingMode();
        if (rangingView != null) rangingView.setSelectedPlayerIndex(-1);
    }

    @Override
    public int getActivePlayerIndex() {
        return activePlayerIndex;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDrawerOpen() {
        // Only the left-hand drawer counts as open.
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @Override
    public void doFinish() {
        finish();
    }

    /**
     * The checks run in order: a finished match exits silently, then edit mode clears its cache
     * and posts a MatchChangedEvent. After that, the unrecorded hole count decides between the
     * end-match dialog and the exit dialog.
     */
    public void handleExitWithConfirmation() {
        // 比赛已完成，点击退出直接退出，不弹对话框
        if (groupMatchDataManager != null && groupMatchDataManager.isMatchFinished()) {
            finish();
            return;
        }

        // 编辑模式：清除编辑缓存并通知比赛变更后退出
        if (isEdit) {
            ExitConfirmHelper.clearEditSessionCache(this, getMatchId());
            ScoreCache.getInstance().putPreference(this, "ScoreListMd5", "-1");
            xb.c_2.c().l(new MatchChangedEvent(-1, true));
            finish();
            return;
        }

        // 统计没有成绩的洞
        int unrecordedCount = postActionHandler != null ? postActionHandler.getUnrecordedHoleCount() : 0;
        if (unrecordedCount == 0) {
            // 所有洞都有成绩，弹出确认结束比赛
            new AppDialog.Builder(this)
                    .setTitle(getString(2131822021))
                    .setMessage("\u8981\u7ed3\u675f\u672c\u573a\u6bd4\u8d5b\u8bb0\u5f55\u5417\uff1f")
                    .setConfirmText(getString(2131822021))
                    .setCancelText(getString(2131820834))
                    .setCancelable(false)
                    .setConfirmAction(this::confirmEndMatchRecord)
                    .show();
            return;
        }

        // 有未记录的洞，弹出自定义退出对话框
        ExitConfirmHelper.showExitDialogWithCallbacks(
                this,
                getPlayerId(),
                getMatchId(),
                getMakePlayerId(),
                isPersonalMatch(),
                hasRecordedScores(),
                this::finish,
                this::finishThenUploadCurrentHole);
    }

    public boolean isPersonalMatch() {
        return false;
    }

    public boolean hasRecordedScores() {
        // Any entry counts, even one whose record list is empty.
        return holeScoreRecords != null && !holeScoreRecords.isEmpty();
    }

    @Override
    public boolean isFragmentRecord() {
        return fragment != null && fragment.isRecord;
    }

    @Override
    public boolean isMatchEditable() {
        return true;
    }

    @Override
    public boolean isMoveRecord() {
        return moveRecord;
    }

    /**
     * 保存当前成绩，待上传队列清空后结束比赛
     */
    public void doSaveAndEndMatch() {
        setCurrentScore();

        if (postActionHandler != null) {
            postActionHandler.checkAndUploadCurrentHole();
        }

        if (uploadManager != null) {
            uploadManager.retryDirtyHoles();
            uploadManager.triggerImmediateProcess();
        }

        final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u6210\u7ee9\u5e76\u7ed3\u675f\u6bd4\u8d5b...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Runnable doLockMatch = () -> PlayballFairwayActivityV2.runDoLockMatch(PlayballFairwayActivityV2.this, progressDialog);

        // Emptiness is checked after processing has been triggered. If the queue is already
        // drained, the match is locked at once; otherwise locking waits for the queue-empty
        // callback.
        boolean hasPendingUploads = uploadManager != null && !uploadManager.isEmpty();
        if (hasPendingUploads) {
            uploadManager.setOnQueueEmptyCallback(doLockMatch);
        } else {
            doLockMatch.run();
        }
    }

    @Override
    public int getOutBranchId() {
        // A null or non-numeric branch ID yields 0, since every exception from parsing is caught.
        try { return Integer.parseInt(frontBranchId); } catch (Exception e) { return 0; }
    }

    @Override
    public int getInBranchId() {
        try { return Integer.parseInt(behindBranchId); } catch (Exception e) { return 0; }
    }

    @Override
    public int getHoleSerial(int holeIndex) {
        // Converts the 0-based index to a 1-based serial, so index 0 is hole 1.
        return holeIndex + 1;
    }

    @Override
    public int getCurrentBranchIndex() {
        return currentBranchIndex;
    }

    /** 返回全场洞索引（0-17） */
    @Override
    public int getCurrentHoleIndex() {
        // Flattens the branch and hole into one index from 0 to 17, assuming nine holes per
        // branch; branch 1, hole 2 gives 11.
        return currentBranchIndex * 9 + currentHoleIndex;
    }

    @Override
    public HoleScore getCurrentHoleScore() {
        return holeScore;
    }

    @Override
    public int getFairwayId(int holeIndex) {
        // Returns 0 whenever the map manager, branch list, hole or a numeric HoleId is missing.
        if (fairwayMapManager == null) return 0;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList == null) return 0;

        // holeIndex 0-17，OutBranch(Branch[0]) 洞 1-9，InBranch(Branch[1]) 洞 1-9
        int groupIndex = holeIndex < 9 ? 0 : 1;
        int holeIdx = holeIndex < 9 ? holeIndex : holeIndex - 9;

        if (branchList.size() <= groupIndex || branchList.get(groupIndex).Hole == null) return 0;
        List<Hole> holes = branchList.get(groupIndex).Hole;
        if (holeIdx < holes.size()) {
            Hole hole = holes.get(holeIdx);
            if (hole != null && hole.HoleId != null) {
                try { return Integer.parseInt(hole.HoleId); } catch (NumberFormatException e) { return 0; }
            }
        }
        return 0;
    }

    @Override
    public int getHolePar(int holeIndex) {
        // Par falls back to 4 whenever the branch list, the hole or its par is missing or not
        // numeric.
        if (fairwayMapManager == null) return 4;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList == null) return 4;

        int groupIndex = holeIndex < 9 ? 0 : 1;
        int holeIdx = holeIndex < 9 ? holeIndex : holeIndex - 9;

        if (branchList.size() <= groupIndex || branchList.get(groupIndex).Hole == null) return 4;
        List<Hole> holes = branchList.get(groupIndex).Hole;
        if (holeIdx < holes.size()) {
            Hole hole = holes.get(holeIdx);
            if (hole != null && hole.HolePar != null) {
                try { return Integer.parseInt(hole.HolePar); } catch (NumberFormatException e) { return 4; }
            }
        }
        return 4;
    }

    @Override
    public Map<Integer, Integer> getFairwayIdMap() {
        Map<Integer, Integer> map = new java.util.HashMap<>();
        if (fairwayMapManager == null) return map;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList == null) return map;
        // The index advances even for null or non-numeric holes so that the keys stay aligned with
        // hole order. A branch with a null hole list adds no indices, which shifts the keys of any
        // later branch. Keys match getFairwayId only when each branch holds exactly nine holes.
        int index = 0;
        for (Branch branch : branchList) {
            if (branch.Hole == null) continue;
            for (Hole hole : branch.Hole) {
                if (hole != null && hole.HoleId != null) {
                    try {
                        map.put(index, Integer.parseInt(hole.HoleId));
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
                index++;
            }
        }
        return map;
    }

    /**
     * The data manager's maker ID wins when it is positive; otherwise the match's MakePlayerId is
     * used, which may be null.
     */
    public String getMakePlayerId() {
        if (groupMatchDataManager != null) {
            int id = groupMatchDataManager.getMakePlayerId();
            AppLogger.log("PlayballV2", "getMakePlayerId: DataManager makerId=" + id);
            if (id > 0) return String.valueOf(id);
        }
        String fallback = groupMatch != null ? groupMatch.MakePlayerId : null;
        AppLogger.log("PlayballV2", "getMakePlayerId: fallback=" + fallback);
        return fallback;
    }

    @Override
    public String getMatchId() {
        // A positive group match ID takes precedence, then the match score's ID; the result is an
        // empty string when neither exists.
        if (groupMatchId > 0) {
            return String.valueOf(groupMatchId);
        }
        if (matchScore != null && matchScore.Match != null) {
            return matchScore.Match.Id;
        }
        return "";
    }

    @Override
    public MatchScore getMatchScore() {
        return matchScore;
    }

    @Override
    public String getPlayerId() {
        return mPlayer != null ? mPlayer.Id : "";
    }

    @Override
    public String getStatTime() {
        if (groupMatchDataManager != null) {
            return groupMatchDataManager.getStatTime();
        }
        return "";
    }

    @Override
    public String getCourseId() {
        if (matchScore != null && matchScore.Match != null) {
            return matchScore.Match.CourseId;
        }
        return "";
    }

    @Override
    public int getSelfUserId() {
        if (groupMatchDataManager != null) {
            return groupMatchDataManager.getSelfUserId();
        }
        return 0;
    }

    @Override
    public List<Players> getPlayers() {
        if (playerManager != null) {
            return playerManager.getAllPlayersIncludingSelf();
        }
        return null;
    }

    @Override
    public Map<Integer, List<ShotRecord>> getHoleScoreRecords() {
        return holeScoreRecords;
    }

    @Override
    public Set<Integer> getDirtyHoles() {
        return dirtyHoles;
    }

    @Override
    public List<ShotRecord> getUndoHistory() {
        return undoHistory;
    }

    @Override
    public PlayBallTrackRecordPresenter getPresenter() {
        return recordManager != null ? recordManager.getPresenter() : null;
    }

    @Override
    public com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2 getTrackView() {
        if (recordManager != null) {
            return recordManager.getTrackView();
        }
        return null;
    }

    /**
     * Player IDs are joined with "_" in list order, for example "12_34_56", so a different order
     * gives a different key. The result is empty when there are no players.
     */
    @Override
    public String getPlayerIdsKey() {
        if (playerManager == null) return "";
        java.util.List<Players> allPlayers = playerManager.getAllPlayersIncludingSelf();
        if (allPlayers == null || allPlayers.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < allPlayers.size(); i++) {
            if (i > 0) sb.append("_");
            sb.append(allPlayers.get(i).Id);
        }
        return sb.toString();
    }

}
