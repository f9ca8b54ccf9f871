package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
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
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.play.ReSelectCourseActivity;
import com.caldelio.helper.play.card.WatchCardA;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.view.XPopupMenu;

import java.io.Serializable;
import java.util.List;

import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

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
        PlayballGestureHandlerV2.GestureBridge, PlayballPostActionHandler.PostActionCallback,
        PlayballUploadManager.DataProvider, PlayballUploadManager.Listener, ScorerNetworkMonitorV2.Listener {

    // ========== 核心管理器 ==========
    protected PlayballScoreManager scoreManager;
    protected PlayballRecordManagerV2 recordManager;
    protected PlayballHoleNavigatorV2 holeNavigator;
    protected PlayballAutoSwitchHandler autoSwitchHandler;

    // ========== Fragment ==========
    private PlayBallMDrawerF fragment;

    private HoleScore holeScore;
    private ImageView ivGpsStateIcon;
    private ImageView ivPlayballLeft;
    private MatchScore matchScore;
    private PlayballPlayerManager playerManager;
    private PlayballPlayerPanelManager playerPanelManager;
    private RelativeLayout rlSuccessOverlay;
    private TextView tvPenaltyValue;
    private TextView tvPuttsValue;
    private TextView tvScoreValue;
    private TextView tvTeePenalty;
    private TextView tvTeePutts;
    private TextView tvTeeScore;
    protected int currentBranchIndex;
    protected int currentHoleIndex;
    private boolean suppressNextRecordToast;

    public void setSelfPlayer(Players player) {
        // This does nothing until the player manager exists.
        if (playerManager != null) {
            playerManager.setSelfPlayer(player);
        }
    }

    @Override
    public void setTrackData() {
        // The track view opens first, then ranging mode is restored on top of it.
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
    }

    public void shareMatchReplay() {
        String routeId = getMatchId();

        // Without a match id there is nothing to replay, so the action log and share setup are
        // skipped.
        if (routeId == null || routeId.isEmpty()) {
            Log.e("PlayballV2", "分享失败: matchId为空");
            return;
        }

        ActionRegistry.getLogActionAlt().getMessage(this, null, "2032.01.1");
        String playbackUrl = getShareReplayUrl(routeId);

        // Missing names become "", so the title never contains "null". With no player and no
        // course the title is " 比赛".
        String playerName = mPlayer != null ? mPlayer.Name : "";
        if (playerName == null) playerName = "";
        String courseName = matchScore != null && matchScore.Match != null ? matchScore.Match.courseName : "";
        if (courseName == null) courseName = "";
        String shareTitle = playerName + courseName + " 比赛";
        String shareContent = "点击查看我的比赛轨迹回放";

        // The shared instance is torn down before new share info is set on it.
        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf(shareTitle, shareContent, playbackUrl, null);

        // 在后台线程执行分享任务
        new Thread(this::runShareReplayTask).start();
    }

    @Override
    public void showBackConfirmDialog(String message) {
        // Only confirm runs the back action. Cancel or an outside tap just closes the dialog.
        new com.caldelio.common.utils.AppDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setConfirmText("确定")
                .setCancelText("取消")
                .setCancelable(true)
                .setConfirmAction(this::runBackConfirmAction)
                .show();
    }

    public void showPopupMenu() {
        // Showing a popup on a finishing or destroyed activity would attach it to a dead window.
        if (isFinishing() || isDestroyed()) return;
        if (ivPlayballLeft == null) {
            return;
        }

        // 更新 fragment 中的 tv_playball_end 文本
        if (fragment != null && recordManager.getPresenter() != null) {
            List<TraceRecord> traceRecordList = recordManager.getPresenter().getTrackRecordList();
            boolean isAlert = recordManager.getPresenter().isAlert();
            HoleScore holeScore = recordManager.getHoleScore();
            // The end label uses the first text when an alert is pending or any trace record
            // exists.
            if (isAlert || (traceRecordList != null && traceRecordList.size() > 0)) {
                // 有轨迹记录或正在弹窗
                fragment.tv_playball_end.setText(2131822067);
            } else if (holeScore != null && holeScore.Score != null && !"".equals(holeScore.Score) && !"0".equals(holeScore.Score)) {
                // 当前洞已有有效成绩
                fragment.tv_playball_end.setText(2131822067);
            } else {
                fragment.tv_playball_end.setText(2131820989);
            }
        }

        XPopupMenu xPopupMenu = XPopupMenu.newInstance().layout(ivPlayballLeft, 2131558409);
        xPopupMenu
                .getMenu()
                .getMenu()
                .findItem(2131296310)
                .setVisible(true);

        MenuItem liveMenu = xPopupMenu.getMenu().getMenu().findItem(2131296308);
        // The live recording item is hidden in personal mode.
        if (liveMenu != null && isPersonalMode()) {
            liveMenu.setVisible(false);
        }
        // 根据操作指引资源动态控制菜单项显示
        MenuItem shareCardMenu = xPopupMenu.getMenu().getMenu().findItem(2131296305);
        if (shareCardMenu != null) {
            // The operation guide item appears only when guide images exist.
            shareCardMenu.setVisible(getOperationGuideImages() != null);
        }
        // 仅个人模式显示该菜单项
        MenuItem splitMenu = xPopupMenu.getMenu().getMenu().findItem(2131296312);
        if (splitMenu != null) {
            // The split item is shown only in personal mode.
            splitMenu.setVisible(isPersonalMode());
        }

        xPopupMenu.click(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int mid = menuItem.getItemId();
                if (mid == 2131296308) {
                    PlayballFairwayActivityV2.showRecordingPlayersDialog(PlayballFairwayActivityV2.this);
                } else if (mid == 2131296307) {
                    // The current score is saved before leaving for the course reselect, so
                    // unsaved input is kept.
                    if (PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this) != null) {
                        PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this).saveCurrentScore();
                    }
                    // 如果是组队比赛，先获取最新数据
                    if (PlayballFairwayActivityV2.getGroupMatchId(PlayballFairwayActivityV2.this) > 0) {
                        PlayballFairwayActivityV2.runFetchGroupMatchForBranchSwitch(PlayballFairwayActivityV2.this);
                    } else {
                        ReSelectCourseActivity.start(PlayballFairwayActivityV2.this, null,
                                PlayballFairwayActivityV2.getMatchScore2(PlayballFairwayActivityV2.this));
                    }
                } else if (mid == 2131296306) {
                    // The current score is saved before the card is fetched, so the server copy
                    // includes it.
                    if (PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this) != null) {
                        PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this).saveCurrentScore();
                    }
                    viewScoreCard();
                } else if (mid == 2131296310) {
                    shareMatchReplay();
                } else if (mid == 2131296311) {
                    PlayballFairwayActivityV2.invokeShareScorecardImage(PlayballFairwayActivityV2.this);
                } else if (mid == 2131296297) {
                    onFinishMatchAlert();
                } else if (mid == 2131296298) {
                    // The user interaction is reported to the auto-switch handler before the green
                    // image loads for the current branch and hole.
                    autoSwitchHandler.onUserInteraction();
                    PlayballFairwayActivityV2.getGreenImageHandler(PlayballFairwayActivityV2.this).loadGreenImage(0,
                            getCourseId(),
                            currentBranchIndex,
                            currentHoleIndex);
                } else if (mid == 2131296296) {
                    if (recordManager.getPresenter() != null) {
                        recordManager.getPresenter().feedback();
                    }
                } else if (mid == 2131296305) {
                    launchOperationGuide();
                } else if (mid == 2131296312) {
                    PlayballFairwayActivityV2.callSwitchToClassicPersonalTrack(PlayballFairwayActivityV2.this);
                }
                return false;
            }
        }).show();
    }

    @Override
    public void showToast(String mesBase) {
        if (mesBase == null || mesBase.isEmpty()) return;
        // 补记已直接弹成功框时，抑制本次提示避免重复
        if (suppressNextRecordToast) {
            suppressNextRecordToast = false;
            return;
        }
        // A message counts as a success if it contains either "成功" or "自动补记". A cancel message
        // ("撤销") never opens the overlay, even when it also says "成功".
        boolean isSuccess = mesBase.contains("成功") || mesBase.contains("自动补记");

        // 成功提示：自定义弹框
        boolean isCancel = mesBase.contains("撤销");
        // The custom dialog needs all of these: an overlay view, a success message, no cancel
        // wording, and one of the record keywords. Any other message falls through to a plain
        // toast.
        if (rlSuccessOverlay != null && isSuccess && !isCancel
                && (mesBase.contains("开球") || mesBase.contains("落点") || mesBase.contains("推杆")
                || mesBase.contains("罚杆") || mesBase.contains("OB"))) {
            showSuccessRecordDialog(mesBase);
            return;
        }

        // 默认toast实现
        Toast.makeText(this, mesBase, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateGpsIconUI(boolean isOpen) {
        if (ivGpsStateIcon != null) {
            // View changes must run on the UI thread. The icon is left alone when its view is
            // absent.
            ensureMainThread(() -> applyGpsIconState(isOpen));
        }
    }

    // ========== 洞导航回调实现 ==========
    @Override
    public void updateHoleDisplay() {
        // The hole name always reflects the current branch and hole fields.
        holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
    }

    // ========== UI回调实现 ==========
    @Override
    public void updateScoreCard() {
        // 使用PlayballPlayerPanelManager获取当前球员索引
        int playerIndex = playerPanelManager != null ? playerPanelManager.getActivePlayerIndex() : -1;

        // A negative player index (no active player or no panel manager) or a missing score
        // manager hides the score card.
        if (playerIndex < 0 || scoreManager == null) {
            if (playerPanelManager != null) {
                playerPanelManager.setScoreCardVisible(false);
            }
            return;
        }

        // 显示记分卡
        if (playerPanelManager != null) {
            playerPanelManager.setScoreCardVisible(true);
            playerPanelManager.setPlayerNameHeaderColor(playerIndex);
        }

        // 更新记分卡数据
        int totalHoleIndex = currentBranchIndex * 9 + currentHoleIndex;
        PlayballScoreManager.PlayerScoreSummary summary =
                scoreManager.getPlayerScoreSummary(playerIndex, totalHoleIndex);

        if (summary != null) {
            if (tvScoreValue != null) {
                tvScoreValue.setText(String.valueOf(summary.totalScore));
            }
            if (tvPuttsValue != null) {
                tvPuttsValue.setText(String.valueOf(summary.puttCount));
            }
            if (tvPenaltyValue != null) {
                tvPenaltyValue.setText(String.valueOf(summary.penaltyCount));
            }
            if (tvTeeScore != null) {
                tvTeeScore.setText("Score:" + summary.totalScore);
            }
            if (tvTeePutts != null) {
                tvTeePutts.setText("Putts:" + summary.puttCount);
            }
            if (tvTeePenalty != null) {
                tvTeePenalty.setText("Pen:" + summary.penaltyCount);
            }
        }

        // 触发按钮状态更新
        updateFairwayButtonsVisibility();
        // Button states refresh even when the summary is null.
        updatePuttButtonState();
    }

    public void viewScoreCard() {
        String matchId = getMatchId();
        String playerId = getPlayerId();

        // The dialog is not cancelable. It is dismissed only in the fetch callback.
        ProgressDialog proBar = new ProgressDialog(this);
        proBar.setMessage("加载记分卡...");
        proBar.setCancelable(false);
        proBar.show();

        MatchInfoRequest.getInstance().fetchMatchInfo(
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object o) {
                        // The fetch callback is moved to the UI thread before touching the dialog
                        // or starting an activity.
                        runOnUiThread(() -> {
                            if (proBar.isShowing()) {
                                proBar.dismiss();
                            }
                            // instanceof is false for null, so a null result also shows the
                            // no-data toast.
                            if (!(o instanceof ResultGroupMatch)) {
                                showToast("暂无记分卡数据");
                                return;
                            }

                            Intent intent = new Intent(PlayballFairwayActivityV2.this, WatchCardA.class);
                            // The result is passed as a Serializable extra for WatchCardA.
                            intent.putExtra("match", (Serializable) o);
                            intent.putExtra("card", true);
                            startActivity(intent);
                        });
                    }
                },
                playerId,
                matchId,
                ""
        );
    }
}
