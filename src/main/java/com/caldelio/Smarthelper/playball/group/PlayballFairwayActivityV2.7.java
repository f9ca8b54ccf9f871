package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.api.CheckMatchCompleteRequest;
import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;
import app.util.GeoUtils2;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.ResultCheckMatchComplete;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.play.ShareAndFeedBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hosts the fairway screen and implements the callback interfaces of its GPS, map, hole, record,
 * UI, gesture, upload and network helpers, so the helpers talk back through this activity.
 */
@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity
        implements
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
    /**
     * A null, empty or "0" value means there is no back branch, and setQuickIndex then never
     * creates the back nine grid.
     */
    private String behindBranchId;
    private PlayballRangingView rangingView;
    private MyGridView gvBehind;
    private View viewLine;
    private TextView tvPlayballIn;
    private TextView tvPlayballOut;
    private ImageView ivNetworkStatus;
    private boolean isRangingMode;
    private Drawable drawableNetworkSuccess;
    /**
     * As read in setQuickIndex, 0 selects the front nine and 1 the back nine.
     */
    protected int currentBranchIndex;
    protected int currentHoleIndex;
    protected PlayballPostActionHandler postActionHandler;
    protected PlayballRecordManagerV2 recordManager;
    protected PlayballAutoSwitchHandler autoSwitchHandler;
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    private PlayballPlayerManager playerManager;
    private HoleScoreAdapter frontAdapter;
    private HoleScoreAdapter behindAdapter;
    private Dialog quickDialog;
    private PlayBallMDrawerF fragment;
    private HoleScore holeScore;
    private MatchScore matchScore;
    /**
     * Consumed once in runCloudPrecheck. It is cleared before ending, so a later precheck shows
     * the confirm dialog again.
     */
    private boolean mEndConfirmedByUser;

    /**
     * Maps a scorecard to a hole number from 1 to 18, or -1 when its serial is out of range. A
     * back-branch serial of 3 becomes 12, while 10 to 18 pass through. Branches matching neither
     * id keep any serial from 1 to 18 as it is.
     */
    private int resolveGlobalSerial(GroupApiModels.ApiScorecard scorecard, int frontBranchId,
            int backBranchId) {
        int serial = scorecard.Serial;
        int branchId = scorecard.BranchId;
        if (branchId == frontBranchId) {
            if (serial >= 1 && serial <= 9) {
                return serial;
            }
            return -1;
        }
        if (branchId == backBranchId) {
            if (serial >= 10 && serial <= 18) {
                return serial;
            }
            if (serial >= 1 && serial <= 9) {
                return serial + 9;
            }
            return -1;
        }
        if (serial >= 1 && serial <= 18) {
            return serial;
        }
        return -1;
    }

    /**
     * Returns null when no tee has coordinates that parse. Tees with a missing or malformed
     * latitude or longitude are skipped rather than failing the search.
     */
    private TeeInfo resolveNearestTee(Hole hole, double fromLat, double fromLon) {
        if (hole == null || hole.Tee == null || hole.Tee.isEmpty()) {
            return null;
        }
        TeeInfo nearestTee = null;
        double nearestDistance = Double.MAX_VALUE;
        for (TeeInfo tee : hole.Tee) {
            if (tee == null || tee.latitude == null || tee.longitude == null) {
                continue;
            }
            try {
                double teeLat = Double.parseDouble(tee.latitude);
                double teeLon = Double.parseDouble(tee.longitude);
                double distance = GeoUtils2.distance(fromLat, fromLon, teeLat, teeLon, 1);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestTee = tee;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return nearestTee;
    }

    /**
     * Picks the tee whose type equals the player's teeType. A teeType of 0 or less means no
     * preference. Failing a match, it uses the last tee of type "3", then the first tee in the
     * list, which may itself be null.
     */
    private TeeInfo resolveTeeForPlayer(int playerIndex) {
        if (fairwayMapManager == null) {
            return null;
        }
        Hole hole = fairwayMapManager.getHole(currentBranchIndex, currentHoleIndex);
        if (hole == null || hole.Tee == null || hole.Tee.isEmpty()) {
            return null;
        }
        int teeType = 0;
        if (playerManager != null) {
            Players player = playerManager.getPlayerByIndex(playerIndex);
            if (player != null) {
                teeType = player.teeType;
            }
        }
        TeeInfo matchedTee = null;
        TeeInfo fallbackMiddle = null;
        for (TeeInfo tee : hole.Tee) {
            if (tee == null || tee.type == null) {
                continue;
            }
            // Break only on an exact match. A type "3" tee seen earlier is then ignored, because
            // the matched tee wins.
            if (teeType > 0 && tee.type.equals(String.valueOf(teeType))) {
                matchedTee = tee;
                break;
            }
            if ("3".equals(tee.type)) {
                fallbackMiddle = tee;
            }
        }
        if (matchedTee != null) {
            return matchedTee;
        }
        if (fallbackMiddle != null) {
            return fallbackMiddle;
        }
        return hole.Tee.get(0);
    }

    private void restoreRangingModeIfNeeded() {
        if (isRangingMode && rangingView != null) {
            rangingView.setRangingViewLine(false);
        }
    }

    /**
     * Personal matches and matches without an id are decided locally without a network call. Any
     * other result is decided after the cloud check returns.
     */
    private void runCloudPrecheck() {
        if (isPersonalMatch()) {
            List<Integer> missingHoles = postActionHandler != null ? postActionHandler.getUnrecordedHoleNumbers() : null;
            if (missingHoles != null && !missingHoles.isEmpty()) {
                showLocalMissingRecordsDialog(missingHoles);
            } else if (mEndConfirmedByUser) {
                mEndConfirmedByUser = false;
                proceedToEndMatchWithUploadCheck();
            } else {
                showEndMatchConfirmDialog();
            }
            return;
        }

        String mId = getMatchId();
        String pId = getPlayerId();
        if (mId == null || mId.isEmpty()) {
            doSaveAndEndMatch();
            return;
        }

        final android.app.ProgressDialog precheckDialog = new android.app.ProgressDialog(this);
        precheckDialog.setMessage("正在检查比赛记录...");
        precheckDialog.setCancelable(false);
        precheckDialog.show();

        // Closes the progress dialog only while the activity is alive. A reply after finish is
        // dropped.
        CheckMatchCompleteRequest.getInstance().checkComplete(new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                if (isFinishing()) {
                    return;
                }
                if (precheckDialog.isShowing()) {
                    precheckDialog.dismiss();
                }
                // A failed or unexpected response falls back to the same local missing-hole check
                // used for personal matches.
                if (!(o instanceof ResultCheckMatchComplete)) {
                    List<Integer> missingHoles = postActionHandler != null
                            ? postActionHandler.getUnrecordedHoleNumbers()
                            : null;
                    if (missingHoles != null && !missingHoles.isEmpty()) {
                        showLocalMissingRecordsDialog(missingHoles);
                    } else if (mEndConfirmedByUser) {
                        mEndConfirmedByUser = false;
                        proceedToEndMatchWithUploadCheck();
                    } else {
                        showEndMatchConfirmDialog();
                    }
                    return;
                }

                ResultCheckMatchComplete cloudResult = (ResultCheckMatchComplete) o;
                // Complete set to false with an empty or null MissingList is treated as complete.
                if (!cloudResult.Complete && cloudResult.MissingList != null
                        && !cloudResult.MissingList.isEmpty()) {
                    showUnuploadedScoresDialog(cloudResult);
                } else if (mEndConfirmedByUser) {
                    mEndConfirmedByUser = false;
                    proceedToEndMatchWithUploadCheck();
                } else {
                    showEndMatchConfirmDialog();
                }
            }
        }, mId, pId);
    }

    /**
     * Stores the ids comma-joined under the match id, so {"a", "b"} becomes "a,b" in set iteration
     * order. An empty set stores an empty string.
     */
    private void saveRecordingPlayerIds(Set<String> playerIds) {
        StringBuilder joined = new StringBuilder();
        for (String playerId : playerIds) {
            if (joined.length() > 0) {
                joined.append(",");
            }
            joined.append(playerId);
        }
        getSharedPreferences("playball_recording_players", MODE_PRIVATE).edit()
                .putString(getMatchId(), joined.toString()).apply();
    }

    /**
     * Refreshes both score grids before showing the quick dialog. isCurrent is only set here,
     * never cleared, so rows flagged earlier stay flagged.
     */
    private void setQuickIndex() {
        autoSwitchHandler.onUserInteraction();
        onBeforeShowQuickDialog();
        List<HoleRow> holeNameFront = fairwayMapManager.getHoleNameFront();
        List<HoleRow> holeNameBehind = fairwayMapManager.getHoleNameBehind();
        List<String> branchName = fairwayMapManager.getBranchName();
        if (holeNameFront != null && currentHoleIndex < holeNameFront.size() && currentBranchIndex == 0) {
            holeNameFront.get(currentHoleIndex).isCurrent = true;
        }
        if (holeNameBehind != null && currentHoleIndex < holeNameBehind.size() && currentBranchIndex == 1) {
            holeNameBehind.get(currentHoleIndex).isCurrent = true;
        }
        if (frontAdapter != null && recordManager.getPresenter() != null) {
            List<HoleScore> scorecardList = recordManager.getPresenter().getScorecardList();
            // Entries 0 to 8 feed the front grid, and it is left untouched when fewer than 9
            // exist.
            if (scorecardList != null && scorecardList.size() >= 9) {
                frontAdapter.setScores(scorecardList.subList(0, 9));
                if (currentBranchIndex == 0) {
                    HoleScore currentScore = recordManager.getPresenter().getHoleScore();
                    frontAdapter.setCurrentScore(currentHoleIndex,
                            currentScore != null && currentScore.Score != null ? currentScore.Score : "0");
                }
                frontAdapter.setHoleNames(holeNameFront);
                if (branchName != null && branchName.size() > 0) {
                    tvPlayballOut.setText(branchName.get(0));
                }
                frontAdapter.notifyDataSetChanged();
            }
            if (scorecardList != null && scorecardList.size() > 9) {
                // The back nine grid is only created when a second branch exists
                if (behindAdapter == null && behindBranchId != null && !"".equals(behindBranchId)
                        && !"0".equals(behindBranchId)) {
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (branchName != null && branchName.size() > 1) {
                        tvPlayballIn.setText(branchName.get(1));
                    }
                    behindAdapter = new HoleScoreAdapter(holeNameBehind != null ? holeNameBehind
                            : new ArrayList<>(), this);
                    gvBehind.setAdapter(behindAdapter);
                }
                if (behindAdapter != null) {
                    if (branchName != null && branchName.size() > 1) {
                        tvPlayballIn.setText(branchName.get(1));
                    }
                    // Entries from index 9 up to 17 go to the back grid. With 12 entries the back
                    // grid gets 3 scores.
                    behindAdapter.setScores(scorecardList.subList(9, Math.min(18, scorecardList.size())));
                    if (currentBranchIndex == 1) {
                        HoleScore currentScore = recordManager.getPresenter().getHoleScore();
                        behindAdapter.setCurrentScore(currentHoleIndex,
                                currentScore != null && currentScore.Score != null ? currentScore.Score : "0");
                    }
                    behindAdapter.setHoleNames(holeNameBehind);
                    behindAdapter.notifyDataSetChanged();
                }
            } else if (behindAdapter != null) {
                if (viewLine != null) {
                    viewLine.setVisibility(View.GONE);
                }
                gvBehind.setVisibility(View.GONE);
                gvBehind.setAdapter(null);
                behindAdapter = null;
            }
        }
        quickDialog.show();
    }

    private void shareScorecardImage() {
        if (fragment != null) {
            // Saves the score being edited first, so the shared card includes it.
            fragment.saveCurrentScore();
        }
        final Intent intent = new Intent(this, ShareAndFeedBackActivity.class);
        intent.putExtra("share_only_mode", true);
        if (isPersonalMode()) {
            MatchScore personalScore = getMatchScore();
            if (personalScore != null && personalScore.ScorecardList != null
                    && !personalScore.ScorecardList.isEmpty()) {
                intent.putExtra("share_score_type", 2);
                intent.putExtra("personal_match_score", personalScore);
                RoundMatch match = personalScore.Match;
                if (match != null) {
                    // Ids containing "年" are not passed on as a match id.
                    if (match.Id != null && !match.Id.isEmpty() && !match.Id.contains("年")) {
                        intent.putExtra("personal_match_id", match.Id);
                    }
                    if (match.courseName != null && !match.courseName.isEmpty()) {
                        intent.putExtra("personal_course_name", match.courseName);
                    }
                }
                startActivity(intent);
                return;
            }
            showToast("暂无记分卡数据");
            return;
        }

        String mId = getMatchId();
        String pId = getPlayerId();
        // The share screen opens even when this request fails. It then just lacks the "match"
        // extra.
        MatchInfoRequest.getInstance().getGroupMatch(new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                intent.putExtra("share_score_type", 3);
                if (o instanceof ResultGroupMatch) {
                    intent.putExtra("match", (Serializable) o);
                }
                startActivity(intent);
            }
        }, pId, mId, "");
    }

    /**
     * Not cancelable. Confirming clears the drawer's round cache before ending.
     */
    private void showEndMatchConfirmDialog() {
        new AppDialog.Builder(this)
                .setTitle(getString(R.string.playball_quick_done))
                .setMessage("要结束本场比赛记录吗？")
                .setConfirmText(getString(R.string.playball_quick_done))
                .setCancelText(getString(R.string.walley_back))
                .setCancelable(false)
                .setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            fragment.clearRoundCache();
                        }
                        proceedToEndMatchWithUploadCheck();
                    }
                })
                .show();
    }

    /**
     * Cancelling leaves the match running. Only "仍要结束" goes on to end it despite the listed holes.
     */
    private void showLocalMissingRecordsDialog(List<Integer> missingHoles) {
        String missingText = formatMissingSerials(missingHoles);
        new AppDialog.Builder(this)
                .setTitle("以下洞还未记录成绩")
                .setMessage(missingText)
                .setConfirmText("仍要结束")
                .setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        proceedToEndMatchWithUploadCheck();
                    }
                })
                .setCancelText("取消")
                .setCancelable(true)
                .show();
    }

    /**
     * Does nothing unless both the icon view and the drawable exist. The elapsed callback runs
     * 2000 ms later.
     */
    private void showNetworkStatusSuccess() {
        if (ivNetworkStatus != null && drawableNetworkSuccess != null) {
            ivNetworkStatus.setVisibility(View.VISIBLE);
            ivNetworkStatus.setImageDrawable(drawableNetworkSuccess);
            ivNetworkStatus.postDelayed(() -> onNetworkStatusSuccessElapsed(), 2000L);
        }
    }

    /**
     * Index 9 is ignored. No jump happens and auto-switch is not resumed.
     */
    private void showQuickHole(int holeIndex, int branchIndex) {
        if (holeIndex == 9) {
            return;
        }
        recordManager.doQuickHole(holeIndex, branchIndex);
        resumeAutoSwitch();
    }

    /**
     * Edits which players are recorded. The checked array is shared by the row views, the click
     * handler and the confirm action, so toggles survive scrolling and are what gets saved.
     */
    private void showRecordingPlayersDialog() {
        if (playerManager == null) {
            return;
        }
        final List<Players> allPlayers = playerManager.getAllPlayersIncludingSelf();
        if (allPlayers == null || allPlayers.isEmpty()) {
            showToast("无可用球员");
            return;
        }
        // Without a saved selection every player is recorded
        Set<String> selectedIds = loadRecordingPlayerIds();
        // Null means no selection was ever saved. An empty saved set stays empty, with nobody
        // checked.
        if (selectedIds == null) {
            selectedIds = new HashSet<>();
            for (Players player : allPlayers) {
                selectedIds.add(player.Id);
            }
        }
        int size = allPlayers.size();
        final boolean[] checked = new boolean[size];
        for (int i = 0; i < size; i++) {
            checked[i] = selectedIds.contains(allPlayers.get(i).Id);
        }
        View dialogView = getLayoutInflater().inflate(2131493147, null);
        ListView listView = (ListView) dialogView.findViewById(2131297515);
        final TextView tvSelectedCount = (TextView) dialogView.findViewById(2131299220);
        final int[] avatarColors = {-1754827, -14776091, -12345273, -291840, -7461718, -16732991};
        int selectedCount = 0;
        for (int i = 0; i < size; i++) {
            if (checked[i]) {
                selectedCount++;
            }
        }
        tvSelectedCount.setText("已选 " + selectedCount + "/" + allPlayers.size());
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return allPlayers.size();
            }

            @Override
            public Object getItem(int position) {
                return allPlayers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tvAvatar;
                TextView tvName;
                ImageView ivCheck;
                if (convertView != null) {
                    tvAvatar = (TextView) convertView.findViewById(2131298921);
                    tvName = (TextView) convertView.findViewById(2131299124);
                    ivCheck = (ImageView) convertView.findViewById(2131297129);
                } else {
                    convertView = getLayoutInflater().inflate(2131493290, parent, false);
                    tvAvatar = (TextView) convertView.findViewById(2131298921);
                    tvName = (TextView) convertView.findViewById(2131299124);
                    ivCheck = (ImageView) convertView.findViewById(2131297129);
                    // mutate() keeps the colour change from spreading to other rows that share the
                    // same background drawable.
                    GradientDrawable avatarBackground = (GradientDrawable) tvAvatar.getBackground().mutate();
                    // Colours cycle by position, so row 7 gets colour index 1. The colour is set
                    // only when a row is inflated, so a recycled row keeps the colour of the
                    // position it was first built for.
                    avatarBackground.setColor(avatarColors[position % avatarColors.length]);
                    tvAvatar.setBackground(avatarBackground);
                }
                String playerName = playerManager.getPlayerName(allPlayers.get(position));
                tvName.setText(playerName != null ? playerName : "");
                // Shows the first character of the name, or "?" when the name is null or empty.
                tvAvatar.setText(playerName != null && playerName.length() > 0 ? playerName.substring(0, 1) : "?");
                ivCheck.setSelected(checked[position]);
                return convertView;
            }
        });
        listView.setOnItemClickListener((parent, itemView, position, id) -> onRecordingPlayerItemClick(checked,
                tvSelectedCount, allPlayers, parent, itemView, position, id));
        new AlertDialog.Builder(this).setView(dialogView)
                .setPositiveButton("确定",
                        (dialog, which) -> onRecordingPlayersConfirm(checked, allPlayers, dialog, which))
                .setNegativeButton("取消", null).show();
    }

}
