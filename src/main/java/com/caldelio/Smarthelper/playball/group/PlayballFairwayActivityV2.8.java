package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerManager;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerPanelManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.ResultCheckMatchComplete;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.GeoUtils2;

@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity implements
        PlayballContext,
        PlayballGpsCoordinatorV2.GpsBridge,
        PlayballGpsCoordinatorV2.EventListener,
        PlayballFairwayMapManagerV2.MapCallback,
        PlayballHoleNavigatorV2.HoleCallback,
        PlayballRecordManagerV2.RecordCallback,
        PlayballUIManagerV2.UICallback,
        PlayballAutoSwitchHandler.AutoSwitchCallback,
        PlayballGestureHandlerV2.GestureBridge,
        PlayballPostActionHandler.PostActionCallback,
        PlayballUploadManager.DataProvider,
        PlayballUploadManager.Listener,
        ScorerNetworkMonitorV2.Listener {

    // ==================== UI 组件 ====================

    private ImageView ivSuccessHit;
    private ImageView ivSuccessPutt;
    private ImageView ivSuccessPenalty;
    private TextView tvSuccessActionType;
    private TextView tvUndoPlayerName;
    private TextView tvUndoActionType;

    private Button btnTrackPoint;
    private Button btnObPoint;
    private Button btnTeePutt;
    private Button btnPutt;


    private ImageView ivPlayballLeft;

    private LinearLayout llFairwayButtons;
    private LinearLayout llTeeButtonsRow;

    private LinearLayout llScoreCard;
    private LinearLayout llTeeCard;
    private LinearLayout llActionButtons;

    private GpsDotView dot;
    protected PlayballGpsCoordinatorV2 gpsCoordinator;

    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    protected PlayballHoleNavigatorV2 holeNavigator;

    private PlayballPlayerPanelManager playerPanelManager;

    private boolean isRangingMode = false;
    private PlayballRangingView rangingView;
    private View ivRanging;
    /**
     * Restored when ranging mode is left; it starts as VISIBLE.
     */
    private int preRangingActionsVisibility = View.VISIBLE;

    protected PlayballRecordManagerV2 recordManager;

    // 记分管理器
    protected PlayballScoreManager scoreManager;


    private RelativeLayout rlUndoOverlay;
    private RelativeLayout rlSuccessOverlay;

    private View ivUndo;

    private Dialog quickDialog;

    private PlayballPlayerManager playerManager;
    private MatchScore matchScore;
    private String behindBranchId;

    /**
     * -1 means no player is selected.
     */
    private int activePlayerIndex = -1;

    protected PlayballPostActionHandler postActionHandler;

    /**
     * A single shared instance, so removeCallbacks can cancel the exact runnable that was posted.
     */
    private final Runnable hideSuccessRunnable = () -> {
        if (rlSuccessOverlay != null) rlSuccessOverlay.setVisibility(View.GONE);
    };
    /**
     * Keyed by the flat hole index (branch * 9 + hole).
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap<>();
    protected int currentBranchIndex;

    protected int currentHoleIndex;
    protected boolean isEdit;
    private boolean suppressNextRecordToast;

    /** 展示“记录成功”动画 */
    private void showSuccessRecordDialog(String action) {
        if (rlSuccessOverlay == null) return;
        String type = "";
        // The first match wins, so the order matters: an action text containing both the auto-fill
        // marker and the tee-shot word shows as a putt. Text that matches nothing leaves the type
        // empty, hides all icons, and still shows the overlay.
        if (action.contains("自动补记")) type = "推杆";
        else if (action.contains("开球")) type = "开球";
        else if (action.contains("落点")) type = "记录落点";
        else if (action.contains("推杆")) type = "推杆";
        else if (action.contains("罚杆")) type = "罚杆";
        else if (action.contains("OB")) type = "OB";

        tvSuccessActionType.setText(type);
        ivSuccessHit.setVisibility(View.GONE);
        ivSuccessPutt.setVisibility(View.GONE);
        ivSuccessPenalty.setVisibility(View.GONE);
        if ("开球".equals(type) || "记录落点".equals(type)) {
            ivSuccessHit.setVisibility(View.VISIBLE);
        } else if ("推杆".equals(type)) {
            ivSuccessPutt.setVisibility(View.VISIBLE);
        } else if ("罚杆".equals(type) || "OB".equals(type)) {
            ivSuccessPenalty.setVisibility(View.VISIBLE);
        }
        // Cancels a pending hide so that back-to-back records restart the 300 ms timer instead of
        // hiding early.
        rlSuccessOverlay.removeCallbacks(hideSuccessRunnable);
        rlSuccessOverlay.setVisibility(View.VISIBLE);
        rlSuccessOverlay.postDelayed(hideSuccessRunnable, 300);
    }

    /** 简易的撤销确认对话框 */
    private void showUndoConfirm() {
        // Flat hole index across both nines, branch * 9 + hole: branch 1, hole 2 gives 11. It is
        // the key used in holeScoreRecords, and this local shadows the field of the same name.
        int currentHoleIndex = this.currentBranchIndex * 9 + this.currentHoleIndex;
        List<ShotRecord> thisHoleRecords = holeScoreRecords != null ? holeScoreRecords.get(currentHoleIndex) : null;
        if (thisHoleRecords == null || thisHoleRecords.isEmpty()) {
            showToast("当前球洞没有可撤销的操作");
            return;
        }
        ShotRecord latestRecord = thisHoleRecords.get(thisHoleRecords.size() - 1);

        List<Players> players = playerManager != null ? playerManager.getAllPlayersIncludingSelf() : null;
        // With an active player, undo is limited to that player's records; with none selected
        // (-1), the latest record on the hole is used.
        if (activePlayerIndex >= 0) {
            boolean hasActivePlayerRecord = false;
            for (ShotRecord rec : thisHoleRecords) {
                if (rec.playerIndex == activePlayerIndex) { hasActivePlayerRecord = true; break; }
            }
            if (!hasActivePlayerRecord) {
                String pName = (players != null && activePlayerIndex < players.size())
                        ? playerManager.getPlayerName(players.get(activePlayerIndex)) : "该球员";
                showToast(pName + "没有可撤销的操作");
                return;
            }
        }

        // Scans from the end to find the most recent record that matches the active player, or any
        // record when no player is active.
        for (int i = thisHoleRecords.size() - 1; i >= 0; i--) {
            ShotRecord r = thisHoleRecords.get(i);
            if (activePlayerIndex < 0 || r.playerIndex == activePlayerIndex) {
                latestRecord = r; break;
            }
        }
        String playerName;
        if (activePlayerIndex >= 0 && players != null && activePlayerIndex < players.size()) {
            playerName = playerManager.getPlayerName(players.get(activePlayerIndex));
        } else {
            playerName = (latestRecord.playerIndex >= 0 && players != null && latestRecord.playerIndex < players.size())
                    ? playerManager.getPlayerName(players.get(latestRecord.playerIndex)) : "球员";
        }
        String actionText;
        // 地形 5 为 OB
        if (latestRecord.shotType == ShotType.REGULAR && latestRecord.terrian == 5) actionText = "OB";
        else {
            switch (latestRecord.shotType) {
                case REGULAR: actionText = "记录落点"; break;
                case PUTT:    actionText = "推杆"; break;
                case PENALTY: actionText = "罚杆"; break;
                default:      actionText = "未知操作"; break;
            }
        }
        if (tvUndoPlayerName != null) tvUndoPlayerName.setText(playerName);
        if (tvUndoActionType != null) tvUndoActionType.setText(actionText + " 记录");
        resetSwipeHandle();
        if (rlUndoOverlay != null) rlUndoOverlay.setVisibility(View.VISIBLE);
    }

    /** 成绩未上传完成提示：列出缺洞，点“切洞上传”跳转并触发上传 */
    private void showUnuploadedScoresDialog(ResultCheckMatchComplete result) {
        StringBuilder sb = new StringBuilder("以下球员成绩尚未全部上传到云端：\n");
        final List<Integer> missingHoles = new ArrayList<>();
        for (ResultCheckMatchComplete.MissingItem item : result.MissingList) {
            if (item == null || item.MissingSerials == null || item.MissingSerials.isEmpty()) continue;
            StringBuilder sbHoles = new StringBuilder();
            for (Integer serial : item.MissingSerials) {
                if (serial == null) continue;
                if (sbHoles.length() > 0) sbHoles.append("、");
                sbHoles.append(formatHoleNameCN(serial));
                // Holes are deduplicated across players, so each missing hole is switched to or
                // uploaded once.
                if (!missingHoles.contains(serial)) missingHoles.add(serial);
            }
            // Players whose serials were all null are left out of the message.
            if (sbHoles.length() == 0) continue;
            String name = item.PlayerName != null ? item.PlayerName : "";
            sb.append(name).append("： ").append(sbHoles).append("\n");
        }
        sb.append("请切换到对应洞上传后再结束比赛。");

        new AppDialog.Builder(this)
                .setTitle("成绩未上传完成")
                .setMessage(sb.toString())
                .setPositiveText("切洞上传")
                .setPositiveAction(() -> callSwitchToHoleAndUpload(this, missingHoles))
                .setNegativeText("取消")
                .setCancelable(true)
                .show();
    }

    private void switchToClassicPersonalTrack() {
        boolean hasScores = hasRecordedScores();
        // The classic-track flag is saved before the scores check, so it persists even when this
        // method returns without navigating.
        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
        editor.putBoolean("personal_track_use_classic", true);
        editor.apply();
        if (hasScores) {
            showToast(getString(R.string.personal_trace_switched_no_photo));
            return;
        }
        Intent intent = new Intent(this, PlayballMFairwayMeasureA.class);
        if (matchScore != null && matchScore.Match != null) {
            // Null course ids are passed as empty strings, never omitted.
            intent.putExtra("front", matchScore.Match.OutId != null ? matchScore.Match.OutId : "");
            intent.putExtra("behind", matchScore.Match.InId != null ? matchScore.Match.InId : "");
        }
        intent.putExtra("isBT", false);
        intent.putExtra("isConnect", false);
        intent.putExtra("scoring_type", 2);
        if (isEdit) intent.putExtra("isEditMode", true);
        startActivity(intent);
        // This screen is finished so that back navigation does not return to it.
        finish();
    }

    private void switchToHoleAndUpload(List<Integer> missingHoles) {
        if (missingHoles == null || missingHoles.isEmpty()) return;
        // Sorting changes the caller's list in place, so the lowest missing hole is the one
        // switched to.
        Collections.sort(missingHoles);
        int firstHole1Based = missingHoles.get(0);
        int branch = firstHole1Based <= 9 ? 0 : 1;
        // Converts a 1-based serial to a branch and a 0-based hole. Serial 12 gives branch 1, hole
        // 2; serial 9 gives branch 0, hole 8.
        int holeIdx = (firstHole1Based - 1) % 9;
        if (branch != currentBranchIndex || holeIdx != currentHoleIndex) {
            doAutoSwitchHole(branch, holeIdx, false);
        }
        List<Integer> holeIdx0 = new ArrayList<>();
        // The upload call takes 0-based flat indexes, so serial 12 becomes 11.
        for (Integer h : missingHoles) holeIdx0.add(h - 1);
        // A missing handler counts as zero requested, which shows the incomplete-scores toast
        // rather than failing.
        int requested = postActionHandler != null ? postActionHandler.uploadHolesNow(holeIdx0) : 0;
        if (requested > 0) showToast("正在上传" + requested + "个洞的成绩");
        else showToast("部分洞成绩不完整，请补记后上传");
    }

    /** 切换测距/轨迹模式（图标切换 + 区域显隐） */
    private void toggleRangingMode() {
        isRangingMode = !isRangingMode;
        // INVISIBLE keeps the layout space for most controls in ranging mode, while the bottom
        // hint uses GONE and gives up its space.
        int modeVisibility = isRangingMode ? View.INVISIBLE : View.VISIBLE;
        int modeGone = isRangingMode ? View.GONE : View.VISIBLE;

        if (rangingView != null) {
            rangingView.setRangingViewLine(!isRangingMode);
        }

        View llFairwayCard = findViewById(R.id.ll_fairway_buttons);
        if (isRangingMode) {
            if (llFairwayCard != null) {
                // Records the card's state on entering ranging, so leaving restores it instead of
                // forcing it visible.
                preRangingActionsVisibility = llFairwayCard.getVisibility();
            }
            if (llFairwayCard != null) llFairwayCard.setVisibility(View.GONE);
        } else if (llFairwayCard != null) {
            llFairwayCard.setVisibility(preRangingActionsVisibility);
        }

        View llBottomHint = findViewById(R.id.ll_bottom_hint);
        if (llBottomHint != null) llBottomHint.setVisibility(modeGone);
        if (ivUndo != null) ivUndo.setVisibility(modeVisibility);
        if (ivPlayballLeft != null) ivPlayballLeft.setVisibility(modeVisibility);

        View playerPanel = findViewById(R.id.playball_playlist_layout);
        if (playerPanel != null) playerPanel.setVisibility(modeVisibility);

        View rlLeftTab = findViewById(R.id.rl_left_tab);
        View btn_left_rl = findViewById(R.id.btn_left_rl);
        // Read after the card is restored, so on leaving ranging it reflects the restored state.
        boolean fairwayVisible = llFairwayCard != null && llFairwayCard.getVisibility() == View.VISIBLE;

        // 轨迹模式下落点卡片可见时隐藏左侧 tab
        int leftTabVisibility = (modeVisibility == View.VISIBLE && fairwayVisible) ? View.GONE : modeVisibility;
        if (rlLeftTab != null) {
            rlLeftTab.setVisibility(leftTabVisibility);
        }
        if (btn_left_rl != null) {
            btn_left_rl.setVisibility(leftTabVisibility);
        }

        if (ivRanging != null) {
            ivRanging.setBackgroundResource(isRangingMode
                    ? R.drawable.selector_playball_track
                    : R.drawable.selector_playball_ranging);
        }

        if (!isRangingMode && recordManager != null) {
            recordManager.goToTrack();
        }
    }

    /**
     * 开球自动补记：GPS 距最近发球台超过 50 米且该球员当前洞尚无落点时，
     * 自动用该球员发球台坐标作为开球落点。
     *
     * @return true 表示自动补记成功
     */
    private boolean tryAutoFillTeeShot(int playerIndex, boolean isRanging) {
        if (playerIndex < 0) return false;
        if (scoreManager == null || !scoreManager.isRecording()) return false;
        // 已有落点则不再自动补
        if (postActionHandler == null || postActionHandler.hasLandingPoint(playerIndex,
                currentBranchIndex * 9 + currentHoleIndex)) return false;
        if (rangingView == null || fairwayMapManager == null) return false;

        double[] gps = rangingView.getCurrentGPSLocation();
        if (gps == null) return false;
        // The nearest tee to the current GPS position decides the distance test, but the landing
        // point comes from the player's own tee below.
        TeeInfo defaultTee = resolveNearestTee(fairwayMapManager.getHole(currentBranchIndex, currentHoleIndex),
                gps[0], gps[1]);
        if (defaultTee == null || defaultTee.latitude == null || defaultTee.longitude == null) return false;
        double shotDist;
        try {
            double teeLat = Double.parseDouble(defaultTee.latitude);
            double teeLng = Double.parseDouble(defaultTee.longitude);
            shotDist = GeoUtils2.distance(gps[0], gps[1], teeLat, teeLng, 1);
        } catch (NumberFormatException ignored) {
            return false;
        }
        // Exactly 50 does not count; the distance must be strictly greater.
        if (shotDist <= 50.0) return false;

        // 在起点 50米 以外：用该球员发球台坐标作为开球落点
        TeeInfo playerTee = resolveTeeForPlayer(playerIndex);
        if (playerTee == null || playerTee.latitude == null || playerTee.longitude == null) return false;
        try {
            double lat = Double.parseDouble(playerTee.latitude);
            double lng = Double.parseDouble(playerTee.longitude);
            PlayballScoreManager.ScoreResult r = scoreManager.addTeeShot(lat, lng, 1);
            if (r.success) {
                // 跳过下一次记录成功提示
                if (isRanging) {
                    // Only the ranging flow suppresses the next success toast.
                    suppressNextRecordToast = true;
                }
                postActionHandler.refreshAfterScoring(r);
                // After a successful fill, the score manager, player panel and ranging view all
                // switch to this player.
                scoreManager.enterRecordingMode(playerIndex);
                if (playerPanelManager != null) {
                    playerPanelManager.enterRecordingUI(playerIndex);
                }
                if (rangingView != null) {
                    rangingView.setSelectedPlayerIndex(playerIndex);
                }
            }
            return r.success;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    // ==================== 按钮状态 ====================

    /** 有选中球员时显示开球卡片：尚无落点且未离开发球台时只显示“开球点”，否则显示“记录落点”、OB 与开球按钮行 */
    private void updateFairwayButtonsVisibility() {
        int activeIndex = playerPanelManager != null ? playerPanelManager.getActivePlayerIndex() : -1;
        if (activeIndex < 0 || llFairwayButtons == null || llActionButtons == null) return;
        boolean hasLanding = currentHasLanding();
        // The GPS check runs only when there is no landing point yet; once a landing exists, the
        // full button set is shown.
        boolean beyondTee = !hasLanding && isGpsBeyondTeeThreshold(activeIndex);
        // Every card is hidden first, and then only the tee card is shown, so no earlier state
        // carries over.
        llFairwayButtons.setVisibility(View.GONE);
        llActionButtons.setVisibility(View.GONE);
        if (llScoreCard != null) llScoreCard.setVisibility(View.GONE);
        if (llTeeCard != null) llTeeCard.setVisibility(View.VISIBLE);
        if (!hasLanding && !beyondTee) {
            if (btnTrackPoint != null) btnTrackPoint.setText("开球点");
            if (btnObPoint != null) btnObPoint.setVisibility(View.GONE);
            if (llTeeButtonsRow != null) llTeeButtonsRow.setVisibility(View.GONE);
        } else {
            if (btnTrackPoint != null) btnTrackPoint.setText("记录落点");
            if (btnObPoint != null) btnObPoint.setVisibility(View.VISIBLE);
            if (llTeeButtonsRow != null) llTeeButtonsRow.setVisibility(View.VISIBLE);
        }
    }

    /** 推杆按钮始终亮起 */
    private void updatePuttButtonState() {
        if (btnPutt != null) btnPutt.setAlpha(1f);
        if (btnTeePutt != null) btnTeePutt.setAlpha(1f);
    }

    private void updateQuickDialog(int branchIndex, int holeIndex) {
        rebuildQuickData();
        // Runs before the fields change, so the upload check and quick-data rebuild still see the
        // hole being left.
        if (postActionHandler != null) postActionHandler.checkAndUploadCurrentHole();
        this.currentBranchIndex = branchIndex;
        this.currentHoleIndex = holeIndex;
        if (scoreManager != null) scoreManager.setCurrentHoleIndex(branchIndex * 9 + holeIndex);
        // Assumes the quick dialog has been created; it is dereferenced without a null check.
        quickDialog.dismiss();
        holeNavigator.setCurrentHole(branchIndex, holeIndex);
        fairwayMapManager.setCurrentHole(branchIndex, holeIndex);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(branchIndex, holeIndex);
        gpsCoordinator.onHoleSwitch(branchIndex, holeIndex);
        // Refreshed last, after the navigator, map and GPS have all moved to the new hole.
        if (postActionHandler != null) postActionHandler.refreshAfterHoleSwitch();
    }

}
