package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.TeeAdapter;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerPanelManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.utils.UnitUtils;
import app.util.GeoUtils2;
import util.ShotRecordUtils;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({"InflateParams"})
public class PlayballFairwayActivityV2 extends BaseActivity implements PlayballContext, PlayballGpsCoordinatorV2.GpsBridge, PlayballGpsCoordinatorV2.EventListener, PlayballFairwayMapManagerV2.MapCallback, PlayballHoleNavigatorV2.HoleCallback, PlayballRecordManagerV2.RecordCallback, PlayballUIManagerV2.UICallback, PlayballAutoSwitchHandler.AutoSwitchCallback, PlayballGestureHandlerV2.GestureBridge, PlayballPostActionHandler.PostActionCallback, PlayballUploadManager.DataProvider, PlayballUploadManager.Listener, ScorerNetworkMonitorV2.Listener {
    protected PlayballAutoSwitchHandler autoSwitchHandler;
    protected PlayballPostActionHandler postActionHandler;
    protected PlayballScoreManager scoreManager;
    protected PlayballRecordManagerV2 recordManager;
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    protected PlayballHoleNavigatorV2 holeNavigator;
    private PlayballPlayerPanelManager playerPanelManager;
    protected int currentHoleIndex;
    protected int currentBranchIndex;
    private PlayBallMDrawerF fragment;
    private RelativeLayout rlSuccessOverlay;
    private RelativeLayout rlSwipeUndo;
    private ImageView ivSwipeHandle;
    private ImageView ivGpsStateIcon;
    private ImageView ivNetworkStatus;
    private LinearLayout llPlayballBg;
    private ListView lvTee;
    private TextView tvGroupNum;
    private TextView tvGroupDis;
    private View mLoading;
    private MatchScore matchScore;
    private PlayballRangingView rangingView;
    private ArrayList<TeeInfo> teeItemList;
    private TeeAdapter teesAdapter;
    private boolean isTrackMode;
    protected boolean isEdit;
    private String frontBranchId;
    private String behindBranchId;
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap();
    private int activePlayerIndex = -1;
    private Drawable drawableNetworkEmpty;
    private boolean mEndConfirmedByUser;
    private float swipeStartX;

    private void initSingleMatchIntentData() {
        // matchScore is fetched only after the presenter is created.
        this.recordManager.createPresenter();
        this.matchScore = this.recordManager.getMatchScore();
        this.isTrackMode = getIntent().getBooleanExtra("isTrace", false);
        // The trace flag from the intent is written onto the match, so it is stored with the
        // score.
        this.matchScore.track = this.isTrackMode;
        RoundMatch match = this.matchScore.Match;
        this.frontBranchId = match.OutId;
        this.behindBranchId = match.InId;
        int currentBranch = match.currentBranch;
        this.currentBranchIndex = currentBranch;
        int currentHole = match.currentHole;
        // Saved hole numbers of the back nine are mapped onto 0..8
        if (currentHole >= 9 && currentBranch == 0) {
            this.currentHoleIndex = currentHole - 9;
        } else if (currentHole >= 9 && currentBranch != 0) {
            this.currentHoleIndex = currentHole - 9;
        } else {
            this.currentHoleIndex = currentHole;
        }
        // Clamped to the nine holes of one branch: saved hole 12 gives 3, while 20 gives 11 and is
        // clamped to 8, and a negative value becomes 0.
        this.currentHoleIndex = Math.max(0, Math.min(this.currentHoleIndex, 8));
        new StringBuilder().append("initMatchIntentData: savedHole=").append(currentHole).append(", branch=")
                .append(this.currentBranchIndex).append(", normalizedHole=").append(this.currentHoleIndex);
        // The map manager is given the match only after both branch ids have been read from it.
        this.fairwayMapManager.setMatchData(this.matchScore, this.frontBranchId, this.behindBranchId);
    }

    private void initSwipeUndo() {
        // The listener is attached only when both views exist, which lets onSwipeUndoTouch use
        // them without null checks.
        if (this.rlSwipeUndo != null && this.ivSwipeHandle != null) {
            this.swipeStartX = 0.0f;
            this.rlSwipeUndo.setOnTouchListener((view, motionEvent) -> onSwipeUndoTouch(view, motionEvent));
        }
    }

    // Action codes are MotionEvent's ACTION_DOWN (0), ACTION_UP (1) and ACTION_MOVE (2). Returning
    // true consumes the DOWN, so the following MOVE and UP events keep arriving here.
    private boolean onSwipeUndoTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0:
                this.swipeStartX = motionEvent.getX();
                break;
            case 1: {
                float w = motionEvent.getX() - this.swipeStartX;
                // A leftward drag never moves the handle, so it is only snapped back.
                if (w < 0.0f) {
                    resetSwipeHandle();
                } else if (w > this.rlSwipeUndo.getWidth() * 0.7) {
                    // Released past 70% of the track: the undo is confirmed
                    hideUndoConfirm();
                    performUndo();
                } else {
                    resetSwipeHandle();
                }
                break;
            }
            case 2: {
                float w = motionEvent.getX() - this.swipeStartX;
                if (w > 0.0f) {
                    // The handle stops at track width minus its own width: a 600 wide track with a
                    // 100 wide handle allows a left margin of at most 500.
                    float w2 = Math.min(w, (float) (this.rlSwipeUndo.getWidth() - this.ivSwipeHandle.getWidth()));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.ivSwipeHandle.getLayoutParams();
                    params.leftMargin = (int) w2;
                    this.ivSwipeHandle.setLayoutParams(params);
                }
                break;
            }
        }
        return true;
    }

    private void initTeeView() {
        this.llPlayballBg = (LinearLayout) findViewById(2131296918);
        this.lvTee = (ListView) findViewById(2131297521);
        this.tvGroupNum = (TextView) findViewById(2131299042);
        this.tvGroupDis = (TextView) findViewById(2131299041);
        if (this.tvGroupDis != null) {
            this.tvGroupDis.setText(UnitUtils.getUnitName());
        }
        this.teeItemList = new ArrayList();
        // The adapter wraps this same list instance, so tee updates must change teeItemList in
        // place.
        this.teesAdapter = new TeeAdapter(this.teeItemList, this);
        if (this.lvTee != null) {
            this.lvTee.setAdapter(this.teesAdapter);
        }
    }

    private boolean isGpsBeyondTeeThreshold(int playerIndex) {
        // Landing points are keyed by absolute hole, branch * 9 + hole, so hole 3 of branch 1 is
        // 12. Any missing dependency, an existing landing point or a later lack of GPS fix answers
        // false.
        if (playerIndex < 0 || this.postActionHandler == null || this.fairwayMapManager == null || this.postActionHandler.hasLandingPoint(playerIndex, currentBranchIndex * 9 + currentHoleIndex) || this.rangingView == null) { return false; }
        double[] gpsLocation = this.rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) { return false; }
        
        Hole holeBean = this.fairwayMapManager.getHole(currentBranchIndex, currentHoleIndex);
        TeeInfo nearestTee = this.resolveNearestTee(holeBean, gpsLocation[0], gpsLocation[1]);
        
        if (nearestTee != null && nearestTee.latitude != null && nearestTee.longitude != null) {
            try {
                double distToTee = GeoUtils2.getDistance(gpsLocation[0], gpsLocation[1], Double.parseDouble(nearestTee.latitude), Double.parseDouble(nearestTee.longitude), 1);
                // More than 50 away from the nearest tee
                return distToTee > 50.0;
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    private boolean isLastRegularShotInGreen() {
        int playerIndex;
        if (this.playerPanelManager != null) {
            playerIndex = this.playerPanelManager.getActivePlayerIndex();
        } else {
            playerIndex = this.activePlayerIndex;
        }
        if (playerIndex < 0) {
            return true;
        }
        Hole hole = getCurrentHoleData();
        if (hole == null) {
            return true;
        }
        int holeIndex = getCurrentHoleIndex();
        // With no active player or no hole data this answers true. The panel manager's index takes
        // precedence over the local field.
        return ShotRecordUtils.isLastRegularShotInGreen(this.holeScoreRecords.get(holeIndex), playerIndex, hole);
    }

    private boolean isScoreValid() {
        if (this.matchScore == null || this.matchScore.ScorecardList == null) {
            return false;
        }
        for (HoleScore hs : this.matchScore.ScorecardList) {
            // A round counts as scored once any hole has a score other than empty or "0"; a null
            // match or scorecard list counts as unscored.
            if (!TextUtils.isEmpty(hs.Score) && !TextUtils.equals(hs.Score, "0")) {
                return true;
            }
        }
        return false;
    }

    public static void callSwitchToClassicPersonalTrack(PlayballFairwayActivityV2 instance) {
        instance.switchToClassicPersonalTrack();
    }

    public static void callSwitchToHoleAndUpload(PlayballFairwayActivityV2 instance, List holeWordList) {
        instance.switchToHoleAndUpload(holeWordList);
    }

    public static void callUpdateFairwayButtonsVisibility(PlayballFairwayActivityV2 instance) {
        instance.updateFairwayButtonsVisibility();
    }

    private static int compareApiScorecards(GroupApiModels.ApiScorecard o1, GroupApiModels.ApiScorecard o2) {
        // Integer.compare sorts by ascending Serial without the overflow a subtraction could hit.
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private static int compareApiScorecardsAlt(GroupApiModels.ApiScorecard o1, GroupApiModels.ApiScorecard o2) {
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private static int compareScorecardItems(ResultGroupScores.ScorecardItem o1, ResultGroupScores.ScorecardItem o2) {
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private static int compareScorecardItemsAlt(ResultGroupScores.ScorecardItem o1, ResultGroupScores.ScorecardItem o2) {
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private void autoSwitchHoleAction(int holeIndex, int branchIndex, boolean zoomFlag) {
        doAutoSwitchHole(holeIndex, branchIndex, zoomFlag);
    }

    private void pauseAutoSwitchAction() {
        pauseAutoSwitch();
    }

    private void refreshAfterRecordingFilter() {
        // Skipped while finishing, so the loading view and map are not touched on a closing
        // screen.
        if (isFinishing()) return;
        if (this.mLoading != null) this.mLoading.setVisibility(View.GONE);
        if (this.fairwayMapManager != null) this.fairwayMapManager.refreshMap();
        updateScoreCard();
    }

    private void runRefreshOnUiThread() {
        // Posted to the UI thread because it changes views.
        runOnUiThread(() -> refreshAfterRecordingFilter());
    }

    private void showFairwayAssignedNotice() {
        if (isFinishing()) return;
        // Not cancelable, so it closes only through the button.
        new AppDialog.Builder(this).setIcon(R.drawable.icon_toast_ok).setTitle("分场已设置").setMessage("分场已设置成功，请同组球员在界面上点击手动刷新按钮获取最新数据。").setPositiveText("我知道了").setCancelable(false).show();
    }

    private void updateGpsIconBackground(boolean isLocked) {
        // A locked state shows the circle background; otherwise the hole background is shown.
        this.ivGpsStateIcon.setBackgroundResource(isLocked ? R.drawable.shape_number_circle : R.drawable.shape_hole_bg);
    }

    private Set<String> loadRecordingPlayerIds() {
        // Ids are stored per match as one comma-separated string. Blanks are dropped and
        // duplicates collapse, so "a, b,,a" gives {a, b}. Null, not an empty set, means no filter
        // is stored.
        SharedPreferences sp = getSharedPreferences("playball_recording_players", MODE_PRIVATE);
        String idsStr = sp.getString(getMatchId(), null);
        if (idsStr == null || idsStr.isEmpty()) return null;
        Set<String> ids = new HashSet<>();
        for (String id : idsStr.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids.isEmpty() ? null : ids;
    }

    public static void callUpdateQuickDialog(PlayballFairwayActivityV2 instance, int playerIndex, int newScore) {
        instance.updateQuickDialog(playerIndex, newScore);
    }

    private void finishFromBackConfirm() {
        doFinish();
    }

    private void hideSuccessOverlay() {
        if (this.rlSuccessOverlay != null) {
            this.rlSuccessOverlay.setVisibility(View.GONE);
        }
    }

    private void hideNetworkStatusAfterSuccess() {
        if (this.ivNetworkStatus != null) {
            this.ivNetworkStatus.setVisibility(View.GONE);
            if (this.drawableNetworkEmpty != null) {
                // The hidden icon is reset to the empty drawable so a later show does not start
                // from the previous state.
                this.ivNetworkStatus.setImageDrawable(this.drawableNetworkEmpty);
            }
        }
    }

    private void confirmEndByUser() {
        // The flag is set before the request, so anything reading it during onEndMatchRequested
        // sees true.
        this.mEndConfirmedByUser = true;
        onEndMatchRequested(true);
    }

    private void setBallBlueState(boolean isBlue) {
        this.rangingView.dragging = isBlue;
    }

    private void checkOperationGuideOnFirstEntry() {
        if (!isFinishing()) {
            if (!this.isEdit) {
                // The guide opens only outside edit mode, when guide images exist and the key in
                // the "login" preferences is still false.
                if (getOperationGuideImages() != null) {
                    SharedPreferences sp = getSharedPreferences("login", 0);
                    if (!sp.getBoolean(getOperationGuideSpKey(), false)) {
                        launchOperationGuide();
                    }
                }
            }
        }
    }

    private void showSharePanel() {
        ShareUtils.newInstance().show(this);
    }

    private void loadShareLogoAndShow() {
        // Tries the player's avatar first, then the default image; both are scaled to 150x150.
        // Network and decode failures are swallowed, and the share panel is still shown even when
        // no logo could be loaded.
        Bitmap logoBitmap = null;
        
        // 尝试从 mPlayer.Icon 加载头像
        if (this.mPlayer != null && this.mPlayer.Icon != null && !this.mPlayer.Icon.isEmpty()) {
            try {
                String iconUrl = "https://oss.media.example/icon" + this.mPlayer.Icon;
                URL url = new URL(iconUrl);
                InputStream inputStream = url.openStream();
                Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream);
                if (tempBitmap != null) {
                    logoBitmap = Bitmap.createScaledBitmap(tempBitmap, 150, 150, true);
                }
            } catch (Exception e) {
                // 头像加载失败，继续尝试默认图
            }
        }
        
        // 如果没有成功，加载默认图
        if (logoBitmap == null) {
            try {
                String path = "https://oss.media.example/match/icon/app.jpg";
                URL url = new URL(path);
                InputStream inputStream = url.openStream();
                Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream);
                if (tempBitmap != null) {
                    logoBitmap = Bitmap.createScaledBitmap(tempBitmap, 150, 150, true);
                }
            } catch (Exception e) {
                // 默认图加载失败
            }
        }
        
        // 设置分享图标
        if (logoBitmap != null) {
            ShareUtils.newInstance().setShareLogoBitmap(logoBitmap);
        }
        
        // The loads above block on network reads, so showing the panel is posted to the UI thread.
        runOnUiThread(() -> showSharePanel());
    }

    private static void onRecordingPlayerItemClick(boolean[] checked, TextView tvSelectedCount, List<Players> players, AdapterView<?> parent, View view, int position, long id) {
        // The count is recomputed over the whole array after each toggle, e.g. "已选 2/5" when two
        // of five are checked.
        checked[position] = !checked[position];
        view.findViewById(R.id.iv_checkbox).setSelected(checked[position]);
        int count = 0;
        for (boolean b : checked) {
            if (b) {
                count++;
            }
        }
        tvSelectedCount.setText("已选 " + count + "/" + players.size());
    }

    private void onRecordingPlayersConfirmed(boolean[] checked, List<Players> players, DialogInterface dialog, int which) {
        Set<String> selectedIds = new HashSet<>();
        Set<Integer> selectedIndexes = new HashSet<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selectedIds.add(players.get(i).Id);
                selectedIndexes.add(i);
            }
        }
        // An empty selection is refused with a toast and nothing is saved or applied.
        if (selectedIds.isEmpty()) {
            showToast("至少选择一名球员");
            return;
        }
        // Ids and indexes come from the same pass over the parallel checked and players arrays.
        // The ids are persisted before the filter is applied to this screen.
        saveRecordingPlayerIds(selectedIds);
        applyRecordingPlayersFilter(selectedIndexes);
    }

    private void onRefreshClick(View view) {
        refreshFromCloud();
    }

    private void onPenaltyClick(View view) {
        // Interaction is reported before the quick-click check, so even a debounced tap counts as
        // user activity. The other click handlers follow the same order.
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePenaltyButton();
        }
    }

    private void onObClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleOBButton();
        }
    }

    private void onFairwayTeeLeftClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleFairwayTeeButton(-1);
        }
    }

    private void onFairwayTeeRightClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleFairwayTeeButton(1);
        }
    }

    private void onFairwayTeeFarLeftClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleFairwayTeeButton(-2);
        }
    }

    private void onHitOrTeeClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            if (currentHasLanding()) {
                handleHitButton();
            } else {
                int idx = this.scoreManager != null ? this.scoreManager.getActivePlayerIndex() : -1;
                // Without a landing point the tee shot is auto-filled first. Only if that succeeds
                // is the hit recorded; otherwise the tee button flow opens. Index -1 is passed
                // when there is no score manager.
                if (tryAutoFillTeeShot(idx, true)) {
                    handleHitButton();
                } else {
                    handleFairwayTeeButton(1);
                }
            }
        }
    }

    private void onObAutoFillClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            int idx = this.scoreManager != null ? this.scoreManager.getActivePlayerIndex() : -1;
            // OB is handled whether or not the auto-fill succeeded.
            tryAutoFillTeeShot(idx, true);
            handleOBButton();
        }
    }

    private void onPuttClickAlt(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePuttButton();
        }
    }

    private void onPenaltyClickAlt(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePenaltyButton();
        }
    }

    private void onMenuClick(View view) {
        showPopupMenu();
    }

    private void onUndoCancelClick(View view) {
        hideUndoConfirm();
    }

    private void onUndoCancelClickAlt(View view) {
        hideUndoConfirm();
    }

    private void onGpsModeClick(View view) {
        onToggleGpsMode();
    }

    private void onRecordingPlayersClick(View view) {
        showRecordingPlayersDialog();
    }

    private void onRangingClick(View view) {
        toggleRangingMode();
    }

    private void onQuickIndexClick(View view) {
        setQuickIndex();
    }

    private void onLoadFairwayImageClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        this.fairwayMapManager.loadFairwayImage();
    }

    private void onFinishClick(View view) {
        onFinishMatchAlert();
    }

    private void onFragmentClick(View view) {
        // Forwarded only once the fragment's view exists, passing its rlMDrawer view as the
        // clicked view.
        if (this.fragment != null && this.fragment.getView() != null) {
            View rlMDrawer = this.fragment.getView().findViewById(R.id.rlMDrawer);
            this.fragment.onClick(rlMDrawer);
        }
    }

    private void onExitClick(View view) {
        handleExitWithConfirmation();
    }

    private void onPrevHoleClick(View view) {
        // The hole is changed first, then interaction is reported and auto switching resumed.
        this.holeNavigator.prevHole();
        this.autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    private void onNextHoleClick(View view) {
        this.holeNavigator.nextHole();
        this.autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    private void onUndoClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            showUndoConfirm();
        }
    }

    private void onHitClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleHitButton();
        }
    }

    private void onPuttClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePuttButton();
        }
    }
}
