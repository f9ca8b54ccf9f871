package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.api.ChangeMatchStatusRequest;
import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;
import app.scorecard3.ScoreCache;
import app.team.score.MatchChangedEvent;
import app.util.ClubUtils;
import app.util.GeoUtils;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.data.GroupMatchDataManager;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballGreenImageHandler;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.record.PlayballWheelViewHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.play.ReSelectCourseActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import event.EventDispatcher;

/**
 * Fairway screen for a round. It takes callbacks from the GPS, map, hole, record, UI, gesture,
 * score and upload helpers and connects them to each other.
 */
@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity
        implements PlayballContext,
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

    protected boolean isEdit;
    protected int currentBranchIndex;
    protected int currentHoleIndex;

    private PlayBallMDrawerF fragment;
    private MatchScore matchScore;

    private PlayBallMDrawerLayout drawerLayout;

    private PlayballPlayerManager playerManager;
    private GroupMatchDataManager groupMatchDataManager;
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    private PlayballWheelViewHandler wheelViewHandler;
    protected PlayballRecordManagerV2 recordManager;
    private PlayballUIManagerV2 uiManager;
    private PlayballGreenImageHandler greenImageHandler;
    protected PlayballScoreManager scoreManager;
    protected PlayballHoleNavigatorV2 holeNavigator;
    protected PlayballPostActionHandler postActionHandler;
    protected PlayballGpsCoordinatorV2 gpsCoordinator;
    private PlayballUploadManager uploadManager;
    private ImageView imageViewMain;
    private PlayballRangingView rangingView;
    private RelativeLayout rlUndoOverlay;

    private View mLoading;

    private int imageWidth;
    private int imageHeight;

    /**
     * On the main thread the runnable runs synchronously before this returns; from any other
     * thread it is only queued and runs later.
     */
    private void ensureMainThread(Runnable runnable) {
        if (Thread.currentThread() == getMainLooper().getThread()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }
    }

    /** Keeps only the digits of a par label; falls back to the label itself if it has none. */
    private String extractParNumber(String par) {
        if (par == null) {
            return "";
        }
        String digits = par.replaceAll("[^0-9]", "");
        // "Par 4" gives "4", while a label with no digits, such as "PAR", comes back unchanged.
        return !digits.isEmpty() ? digits : par;
    }

    /**
     * Numbers 1–9 get the front-nine label and anything above 9 the back-nine label renumbered
     * from 1; for example 12 gives back-nine hole 3. Zero and negative numbers fall into the
     * front-nine branch.
     */
    private String formatHoleNameCN(int holeNumber) {
        return holeNumber <= 9 ? "前九第" + holeNumber + "洞" : "后九第" + (holeNumber - 9) + "洞";
    }

    /** Joins the hole serials into ranges, e.g. 1, 2, 3, 5 becomes "第1-3洞、第5洞". */
    private String formatMissingSerials(List<Integer> serials) {
        if (serials == null || serials.isEmpty()) {
            return "";
        }
        // Nulls and repeated serials are dropped here, so input like 3, 3, null, 2 produces the
        // same text as 2, 3.
        List<Integer> unique = new ArrayList<>();
        for (Integer serial : serials) {
            if (serial != null && !unique.contains(serial)) {
                unique.add(serial);
            }
        }
        if (unique.isEmpty()) {
            return "";
        }
        Collections.sort(unique);
        StringBuilder builder = new StringBuilder();
        int previous = unique.get(0);
        int rangeStart = previous;
        // The loop runs one step past the end, and the Integer.MAX_VALUE sentinel breaks the final
        // run so it still gets written out.
        for (int i = 1; i <= unique.size(); i++) {
            int next = i < unique.size() ? unique.get(i) : Integer.MAX_VALUE;
            if (next != previous + 1) {
                if (builder.length() > 0) {
                    builder.append("、");
                }
                if (rangeStart == previous) {
                    builder.append("第").append(rangeStart).append("洞");
                } else {
                    builder.append("第").append(rangeStart).append("-").append(previous).append("洞");
                }
                // After the last step this holds the sentinel, which is harmless because the loop
                // ends straight after.
                rangeStart = next;
            }
            previous = next;
        }
        return builder.toString();
    }

    private void fetchGroupMatchForBranchSwitch() {
        String matchId = getMatchId();
        String userId = getPlayerId();
        if (matchId == null || matchId.isEmpty()) {
            showToast("比赛数据无效");
            return;
        }
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
        // The last argument is passed as an empty string, and the result is delivered through the
        // listener rather than returned.
        MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                // The listener may be called off the main thread, so view and field updates are
                // moved onto it.
                runOnUiThread(() -> {
                    if (mLoading != null) {
                        mLoading.setVisibility(View.GONE);
                    }
                    if (result instanceof ResultGroupMatch) {
                        // The fetched match is stored before the course re-selection screen is
                        // opened with it.
                        groupMatch = (ResultGroupMatch) result;
                        ReSelectCourseActivity.start(PlayballFairwayActivityV2.this, groupMatch, null);
                    } else {
                        showToast("获取比赛数据失败");
                    }
                });
            }
        }, userId, matchId, "");
    }

    /**
     * This only seeds the set when nothing has been saved yet; an existing set is kept even when
     * it is empty. Duplicate player ids collapse into one entry.
     */
    private void initAllPlayersCache() {
        Set<String> savedIds = loadRecordingPlayerIds();
        if (savedIds != null) {
            return;
        }
        if (playerManager == null) return;
        List<Players> all = playerManager.getAllPlayersIncludingSelf();
        if (all != null && !all.isEmpty()) {
            Set<String> ids = new HashSet<>();
            for (Players p : all) {
                ids.add(p.Id);
            }
            saveRecordingPlayerIds(ids);
        }
    }

    private void initDataDependentUI() {
        if (scoreManager != null) {
            // The index is flattened as branch × 9 + hole, so branch 1, hole 3 becomes 12.
            scoreManager.setCurrentHoleIndex(currentBranchIndex * 9 + currentHoleIndex);
        }
        // The map manager must load its data first, because the branch list and hole names read
        // just below come from it. This method needs every helper used here to be non-null.
        fairwayMapManager.initData();
        gpsCoordinator.setBranchData(fairwayMapManager.getBranchList(), currentBranchIndex, currentHoleIndex);
        holeNavigator.setHoleNameData(fairwayMapManager.getHoleNameFront(), fairwayMapManager.getHoleNameBehind());
        holeNavigator.setCurrentHole(currentBranchIndex, currentHoleIndex);
        initQuickDialog();
        List<Clubs> clubs = ClubUtils.clubs;
        // The club wheel is built only once the club list has loaded; otherwise it is skipped.
        if (clubs != null && !clubs.isEmpty()) {
            wheelViewHandler.setUpWheelView();
        }
        recordManager.setUpMatch(currentBranchIndex, currentHoleIndex, fairwayMapManager.getHoleNameFront(),
                fairwayMapManager.getHoleNameBehind());
        // Before layout the view reports a size of 0, so the display size is used instead. The
        // size must be set before loadFairwayImage.
        if (imageViewMain != null && imageViewMain.getWidth() > 0 && imageViewMain.getHeight() > 0) {
            imageWidth = imageViewMain.getWidth();
            imageHeight = imageViewMain.getHeight();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            imageWidth = metrics.widthPixels;
            imageHeight = metrics.heightPixels;
        }
        fairwayMapManager.setImageSize(imageWidth, imageHeight);
        fairwayMapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
        greenImageHandler.initDialog();
        if (matchScore != null) {
            uiManager.setupDrawerListener(drawerLayout, fragment, recordManager, matchScore);
        }
        // The loading view is hidden only after all setup above has run.
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    private void getIntentData() {
        isEdit = getIntent().getBooleanExtra("isEditMode", false);
        int groupMatchId = getIntent().getIntExtra("groupMatchId", -1);
        // A missing extra gives -1, and both -1 and 0 fall through to single-match setup.
        if (groupMatchId > 0) {
            initGroupMatchIntentData(groupMatchId);
        } else {
            initSingleMatchIntentData();
        }
        fragment = (PlayBallMDrawerF) getSupportFragmentManager()
                .findFragmentById(R.id.drawerFragment);
    }

    private Hole getCurrentHoleData() {
        if (fairwayMapManager == null) {
            return null;
        }
        int holeIndex = getCurrentHoleIndex();
        // Flat index 12 maps to branch 1, position 3. Any index outside the loaded branches or
        // holes returns null.
        int branchIndex = holeIndex / 9;
        int position = holeIndex % 9;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList != null && branchList.size() > branchIndex) {
            Branch branch = branchList.get(branchIndex);
            if (branch != null) {
                List<Hole> holes = branch.Hole;
                if (holes != null && holes.size() > position) {
                    return branch.Hole.get(position);
                }
            }
        }
        return null;
    }

    /**
     * Returns the cup position closest by haversine distance, keeping the first one on a tie.
     * Negative distances are ignored. Returns null when there is no hole data or no cups.
     */
    private double[] findNearestGreenCenter(double lat, double lng) {
        Hole currentHole = getCurrentHoleData();
        if (currentHole == null) return null;

        List<double[]> cupPositions = GeoUtils.getCupPositions(currentHole);
        if (cupPositions == null || cupPositions.isEmpty()) return null;

        double minDist = Double.MAX_VALUE;
        double[] nearest = null;
        for (double[] pos : cupPositions) {
            double dist = GeoUtils.haversineDistance(lat, lng, pos[0], pos[1]);
            if (dist >= 0 && dist < minDist) {
                minDist = dist;
                nearest = pos;
            }
        }
        return nearest;
    }

    private void finishThenUploadCurrentHole() {
        // A personal match closes straight away, without saving the score or uploading.
        if (isPersonalMatch()) {
            finish();
            return;
        }
        // The current score is stored first so the current hole is included in the upload check
        // and the cache save that follow.
        setCurrentScore();
        if (postActionHandler != null) {
            postActionHandler.checkAndUploadCurrentHole();
        }
        if (uploadManager != null) {
            uploadManager.retryDirtyHoles();
            uploadManager.triggerImmediateProcess();
        }
        if (groupMatchDataManager != null) {
            // Data is saved to the cache before any waiting, so closing after the timeout does not
            // drop local scores.
            groupMatchDataManager.saveAllToCache();
        }
        if (uploadManager == null || uploadManager.isEmpty()) {
            finish();
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在上传成绩...");
        // The dialog cannot be cancelled, so the user cannot leave partway through the wait.
        dialog.setCancelable(false);
        dialog.show();
        Handler handler = new Handler(Looper.getMainLooper());
        // Waits for the upload queue to drain, at most 10 polls of 500 ms, then closes the page.
        handler.postDelayed(new Runnable() {
            int pollCount = 0;

            @Override
            public void run() {
                pollCount++;
                boolean pending = uploadManager != null && !uploadManager.isEmpty();
                // The first check runs at 500 ms and the tenth at about 5 s. After that the page
                // closes even if uploads are still queued.
                if (pending && pollCount < 10) {
                    handler.postDelayed(this, 500L);
                } else {
                    handler.removeCallbacks(this);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // This guard stops a second finish if the page is already closing.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        }, 500L);
    }

    private void handleFairwayTeeButton(int club) {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            double[] location = rangingView != null ? rangingView.getCurrentGPSLocation() : null;
            // With no GPS fix the tee shot is still recorded at 0, 0 instead of being blocked. A
            // failed result is not shown to the user.
            double lat = location != null ? location[0] : 0.0;
            double lng = location != null ? location[1] : 0.0;
            PlayballScoreManager.ScoreResult result = scoreManager.addTeeShot(lat, lng, club);
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            }
        }
    }

    private void handleHitButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        // Hit, OB and putt all need a GPS fix and show a wait message without one.
        if (scoreManager != null && scoreManager.isRecording()) {
            if (rangingView == null) {
                return;
            }
            double[] location = rangingView.getCurrentGPSLocation();
            if (location == null) {
                showToast("请等待GPS定位");
                return;
            }
            PlayballScoreManager.ScoreResult result = scoreManager.addHit(location[0], location[1]);
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    private void handleOBButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            if (rangingView == null) {
                return;
            }
            double[] location = rangingView.getCurrentGPSLocation();
            if (location == null) {
                showToast("请等待GPS定位");
                return;
            }
            PlayballScoreManager.ScoreResult result = scoreManager.addOB(location[0], location[1]);
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    private void handlePenaltyButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            // A penalty needs no location.
            PlayballScoreManager.ScoreResult result = scoreManager.addPenalty();
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    private void handlePuttButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            if (rangingView == null) {
                return;
            }
            double[] location = rangingView.getCurrentGPSLocation();
            if (location == null) {
                showToast("请等待GPS定位");
                return;
            }
            // The tee shot is filled in first, so the green check and putt are based on a shot
            // list that already contains it.
            tryAutoFillTeeShot(scoreManager.getActivePlayerIndex(), true);
            PlayballScoreManager.ScoreResult result;
            if (isLastRegularShotInGreen()) {
                result = scoreManager.addPutt(location[0], location[1]);
            } else {
                // Ball not on the green yet: record a landing at the nearest green centre before the putt.
                double[] green = findNearestGreenCenter(location[0], location[1]);
                // If no cup is found, the landing is recorded at the player's own position.
                double lat = green != null ? green[0] : location[0];
                double lng = green != null ? green[1] : location[1];
                result = scoreManager.addAutoGreenLandingAndPutt(lat, lng);
            }
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    private boolean hasAnyScore() {
        if (matchScore != null && matchScore.ScorecardList != null) {
            // Only the nine holes of the current branch are checked; branch 1 covers scorecard
            // entries 9–17. An empty or "0" score counts as no score.
            int start = currentBranchIndex * 9;
            int end = start + 9;
            for (int i = start; i < end && i < matchScore.ScorecardList.size(); i++) {
                HoleScore score = matchScore.ScorecardList.get(i);
                if (score != null) {
                    String value = score.Score;
                    if (value != null && !value.isEmpty() && !"0".equals(score.Score)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void hideUndoConfirm() {
        if (rlUndoOverlay != null) {
            rlUndoOverlay.setVisibility(View.GONE);
        }
        // The swipe state is reset together with the overlay, so the next swipe starts fresh.
        resetSwipeHandle();
    }

    private void doEndMatch(String matchId, String userId, ProgressDialog dialog) {
        ChangeMatchStatusRequest.getInstance().getMessage(null, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                // Only the exact result text "SUC" counts as success. Both outcomes set
                // unfinished_matches_changed so the flag is saved either way.
                if (result != null && "SUC".equals(result.toString())) {
                    SharedPreferences sp = getSharedPreferences("modifyFileName", 0);
                    sp.edit().putBoolean("unfinished_matches_changed", true).apply();

                    ScoreCache.getInstance().putPreference(
                            PlayballFairwayActivityV2.this, "ScoreListMd5", "-1");
                    EventDispatcher.getDefault().post(new MatchChangedEvent(-1, false, true));

                    if (groupMatchDataManager != null) {
                        groupMatchDataManager.saveAllToCache();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // 3 is the Gravity.LEFT value, the side the drawer opens from.
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(3)) {
                        drawerLayout.closeDrawer(3);
                    }
                    runNavigateToSharePage();
                } else {
                    SharedPreferences sp = getSharedPreferences("modifyFileName", 0);
                    sp.edit().putBoolean("unfinished_matches_changed", true).apply();

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // On failure the page closes without going to the share page.
                    finish();
                }
            }
        }, matchId, userId, "3");
    }

    /**
     * Status "2" is sent first, and only when it succeeds does doEndMatch send "3". Every path
     * closes the dialog.
     */
    private void doLockMatch(ProgressDialog dialog) {
        String matchIdStr = getMatchId();
        String playerIdStr = getPlayerId();
        // With no match id there is nothing to lock, so the page simply closes.
        if (matchIdStr == null || matchIdStr.isEmpty()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
            return;
        }
        ChangeMatchStatusRequest.getInstance().getMessage(null, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                if (result != null && "SUC".equals(result.toString())) {
                    doEndMatch(matchIdStr, playerIdStr, dialog);
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // When locking fails, the end request is never sent.
                    onFinishMatchAlertFail();
                }
            }
        }, matchIdStr, playerIdStr, "2");
    }
}
