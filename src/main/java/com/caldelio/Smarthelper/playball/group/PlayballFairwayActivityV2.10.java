package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordAdapter;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.group.data.GroupMatchDataManager;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchDialogHelper;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballGreenImageHandler;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.record.PlayballWheelViewHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.welcome.OperationGuideActivity;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.UpdateBranchEvent;
import app.team.score.MatchChangedEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.scorecard3.ScoreCache;
import app.util.ExitConfirmHelper;

/**
 * 开球界面 V2
 * <p>
 * 收编类，注意重要逻辑不写在这个类
 * 仅负责生命周期管理和桥接各 Manager
 * 持有所有 Manager 引用，协调 Manager 间回调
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

    // ========== 常量 ==========
    private static final String LOG_TAG = "PlayballV2";

    // ========== Managers ==========
    // 核心层 (V2)
    protected PlayballGpsCoordinatorV2 gpsCoordinator;
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    protected PlayballHoleNavigatorV2 holeNavigator;
    protected PlayballRecordManagerV2 recordManager;
    protected PlayballScoreManager scoreManager;
    // 渲染层
    private PlayballGreenImageHandler greenImageHandler;
    private PlayballWheelViewHandler wheelViewHandler;
    /**
     * The value read from cache in onCreate, or 0 when there is no cached entry.
     */
    private int mFree;
    // UI 层
    private PlayBallMDrawerLayout drawerLayout;
    private PlayBallMDrawerF fragment;
    protected TextView tvCurrentHole;
    protected TextView tvParValue;
    private TextView tvFairwayCourseName;
    private TextView tvFairwayParContent;
    private TextView tvRecordHole;
    private TextView tvRecordPar;
    private RelativeLayout includeReLayout;
    private View mLoading;
    private ImageView ivPlayballLeft;
    private Button btnHit;
    private RelativeLayout rlSuccessOverlay;
    private final Runnable hideSuccessRunnable;
    // 测距
    private PlayballRangingView rangingView;
    // 功能管理器
    protected PlayballPostActionHandler postActionHandler;
    private PlayballUploadManager uploadManager;
    private ScorerNetworkMonitorV2 networkMonitor;
    private GroupMatchDataManager groupMatchDataManager;
    protected PlayballAutoSwitchHandler autoSwitchHandler;
    protected PlayballAutoSwitchDialogHelper autoSwitchDialog;
    // ========== 数据成员 ==========
    private MatchScore matchScore;
    private String frontBranchId;
    private String behindBranchId;
    // 成绩数据管理
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap<>();
    private Set<Integer> dirtyHoles = new HashSet<>();
    private HoleScore holeScore;
    // 匹配赛数据
    protected boolean isEdit;
    protected int currentBranchIndex;
    protected int currentHoleIndex;
    private ResultGroupMatch groupMatch;
    private int imageWidth;
    private int imageHeight;
    private int groupMatchId;
    /**
     * Cleared each time the finish alert starts a cloud precheck.
     */
    private boolean mEndConfirmedByUser;

    // ==================== PlayballContext 接口实现 ====================

    public void launchOperationGuide() {
        // This returns without launching when there are no guide images or no anchor view.
        int[] images = getOperationGuideImages();
        if (images == null || images.length == 0 || ivPlayballLeft == null) {
            return;
        }
        int[] location = new int[2];
        ivPlayballLeft.getLocationOnScreen(location);
        // The guide is centred on the left icon in screen coordinates. With x = 20 and width = 60,
        // centerX = 50.
        int centerX = location[0] + ivPlayballLeft.getWidth() / 2;
        int centerY = location[1] + ivPlayballLeft.getHeight() / 2;
        OperationGuideActivity.launch(this, images, getOperationGuideSpKey(), centerX, centerY);
    }

    public void loadGroupMatchData(int currentPlayerIndex) {
        if (groupMatchDataManager == null) {
            Log.e(LOG_TAG, "loadGroupMatchData: groupMatchDataManager 未初始化");
            return;
        }
        groupMatchDataManager.loadMatchData(currentPlayerIndex);
    }

    @Override
    public void notifyRangingViewBgOff() {
        if (rangingView != null) {
            // Turning the background off puts the ranging view into GPS mode, and the "On" call
            // below takes it out. Both go through ensureMainThread so the view is changed on the
            // UI thread.
            ensureMainThread(rangingView::enableGpsMode);
        }
    }

    @Override
    public void notifyRangingViewBgOn() {
        if (rangingView != null) {
            ensureMainThread(rangingView::disableGpsMode);
        }
    }

    @Override
    public void notifyRangingViewResetToTee() {
        if (rangingView != null) {
            ensureMainThread(rangingView::resetGpsToTee);
        }
    }

    /**
     * 由 Manager 调用，将轨迹 View 添加到 includeReLayout
     */
    @Override
    public void onAddTrackViewToParent(final com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2 trackView) {
        new StringBuilder().append("onAddTrackViewToParent CALLED! trackView=").append(trackView)
                .append(", includeReLayout=").append(includeReLayout)
                .append(", parent=").append(trackView != null ? (Object) trackView.getParent() : "null");
        new Throwable("CALLER TRACE");
        // The view is added only while it has no parent, because Android rejects adding a view
        // that already has one. Index 0 draws it beneath the other children of includeReLayout.
        if (includeReLayout != null && trackView != null && trackView.getParent() == null) {
            includeReLayout.addView(trackView, 0);
        }
    }

    @Override
    public void onAutoSwitchHole(int newBranch, int newHole, boolean manualSwitch) {
        // 弹窗已显示时不重复创建
        if (autoSwitchDialog != null && autoSwitchDialog.isShowing()) {
            return;
        }

        // Hole numbers count nine per branch and are 1-based, so branch 1, hole 3 shows as "13号洞".
        // The flat index sent to scoreManager is 0-based, so that is not the same number.
        int holeNum = newBranch * 9 + newHole + 1;
        String holeName = holeNum + "号洞";
        if (autoSwitchDialog != null) {
            autoSwitchDialog.show(
                    this,
                    holeName,
                    () -> {
                        currentBranchIndex = newBranch;
                        currentHoleIndex = newHole;
                        onHoleChanged(0);
                        onGpsResetToBlue();
                    },
                    () -> autoSwitchHandler.onUserInteraction()
            );
        }
    }

    @Override
    public void onAutoSwitchReEnabled() {}

    public void onBeforeShowQuickDialog() {
    }

    @Override
    public void onBitmapLoadedFail() {
        // holeScore keeps its previous value when there is no presenter.
        if (recordManager.getPresenter() != null) {
            holeScore = recordManager.getPresenter().getHoleScore();
        }
    }

    @Override
    public void onBitmapLoadedSuccess() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResId());
        imageWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        imageHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // The cache key is the class simple name plus the player id. A missing entry leaves mFree
        // at 0.
        ResultLoadMainPage resultLoadMainPage = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + getPlayerId());
        mFree = resultLoadMainPage != null ? resultLoadMainPage.Free : 0;
        // Managers are created before the intent is read and the views are bound, so the later
        // steps can use them.
        initManagers();
        getIntentData();
        bindViews();
        // The loading view is shown only for a group match. With a group match the data-dependent
        // UI is not built here.
        if (groupMatchId != 0 && mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }

        if (groupMatchId == 0) {
            initDataDependentUI();
        }

        if (postActionHandler != null && btnHit != null) {
            postActionHandler = new PlayballPostActionHandler(
                    this, this, scoreManager, fairwayMapManager, holeScoreRecords, dirtyHoles, btnHit);
            postActionHandler.setUploadManager(uploadManager);
            postActionHandler.setNetworkMonitor(networkMonitor);
        }
        gpsCoordinator.checkPermission();

        xb.c_2.c().p(this);

    }

    @Override
    public void onDestroy() {
        // A pending hide of the success overlay is removed so it does not run after destroy.
        super.onDestroy();
        if (rlSuccessOverlay != null) {
            rlSuccessOverlay.removeCallbacks(hideSuccessRunnable);
        }

        // Null entries are skipped, since a manager may not have been created.
        Releasable[] releasables = {
                autoSwitchHandler, gpsCoordinator,
                recordManager, greenImageHandler, wheelViewHandler
        };
        for (Releasable r : releasables) {
            if (r != null) r.release();
        }

        if (autoSwitchDialog != null) {
            autoSwitchDialog.dismiss();
        }

        if (uploadManager != null) {
            uploadManager.release();
        }

        if (networkMonitor != null) {
            networkMonitor.stop();
        }

        xb.c_2.c().r(this);
        ImageLoader.getInstance().b();
    }

    @Override
    public void onDrawerClosed() {
        // Closing the drawer counts as user interaction for auto hole switching.
        autoSwitchHandler.onUserInteraction();
    }

    @Override
    public void onEndMatchRequested(boolean cloudCheck) {
        // In edit mode the edit session cache is cleared, ScoreListMd5 is set to "-1" and a
        // MatchChangedEvent is posted. The activity then closes with no cloud precheck and no
        // cache save.
        if (isEdit) {
            ExitConfirmHelper.clearEditSessionCache(this, getMatchId());
            ScoreCache.getInstance().putPreference(this, "ScoreListMd5", "-1");
            xb.c_2.c().l(new MatchChangedEvent(-1, true));
            finish();
            return;
        }
        // Without a cloud check, group data is saved to cache before finishing.
        if (!cloudCheck) {
            GroupMatchDataManager g = this.groupMatchDataManager;
            if (g != null) g.saveAllToCache();
            finish();
            return;
        }
        runCloudPrecheck();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateBranchEvent event) {
        // A null event, or one with neither a group nor a single match, returns before any state
        // is reset.
        if (event == null) {
            return;
        }

        // 处理 groupMatch
        if (event.getGroupMatch() != null) {
            ResultGroupMatch newGroupMatch = event.getGroupMatch();
            this.groupMatch = newGroupMatch;

            // 更新比赛的前后九洞支线
            if (this.matchScore != null && this.matchScore.Match != null) {
                // The match and the local branch ids are kept in step with the new group match
                // before the map is refreshed.
                this.matchScore.Match.OutId = newGroupMatch.OutBranchId;
                this.matchScore.Match.InId = newGroupMatch.InBranchId;

                frontBranchId = newGroupMatch.OutBranchId;
                behindBranchId = newGroupMatch.InBranchId;

                // 重新设置地图数据
                fairwayMapManager.setMatchData(this.matchScore, frontBranchId, behindBranchId);
            }

            // 直接通过 groupMatchDataManager 更新球场信息
            if (groupMatchDataManager != null) {
                int frontId = parseIntSafe(newGroupMatch.OutBranchId);
                int behindId = parseIntSafe(newGroupMatch.InBranchId);
                groupMatchDataManager.setBranchIds(frontId, newGroupMatch.OutBranchName, behindId, newGroupMatch.InBranchName);
            }
        }
        // 处理 singleMatch（单人赛）
        else if (event.getSingleMatch() != null) {
            // 从 recordManager 获取 matchScore
            if (recordManager.getPresenter() != null) {
                this.matchScore = recordManager.getPresenter().getMatchScore();
            }

            if (this.matchScore != null && this.matchScore.Match != null) {
                RoundMatch match = this.matchScore.Match;
                frontBranchId = match.OutId;
                behindBranchId = match.InId;

                // 重新设置地图数据
                fairwayMapManager.setMatchData(this.matchScore, frontBranchId, behindBranchId);
            }

            // 直接通过 groupMatchDataManager 更新球场信息
            if (groupMatchDataManager != null) {
                int frontId = parseIntSafe(frontBranchId);
                int behindId = parseIntSafe(behindBranchId);
                // Branch names fall back to "" when no match is loaded.
                String outName = matchScore != null && matchScore.Match != null ? matchScore.Match.OutName : "";
                String inName = matchScore != null && matchScore.Match != null ? matchScore.Match.InName : "";
                groupMatchDataManager.setBranchIds(frontId, outName, behindId, inName);
            }
        } else {
            return;
        }

        // 重置当前洞和支线
        currentBranchIndex = 0;
        currentHoleIndex = 0;

        // 重新初始化地图数据
        if (fairwayMapManager != null) {
            fairwayMapManager.initData();
        }

        // 重新设置 GPS 协调器的球场数据
        if (gpsCoordinator != null && fairwayMapManager != null) {
            gpsCoordinator.setBranchData(fairwayMapManager.getBranchList(), currentBranchIndex, currentHoleIndex);
        }

        // 重新设置洞导航器
        if (holeNavigator != null && fairwayMapManager != null) {
            holeNavigator.setHoleNameData(
                    fairwayMapManager.getHoleNameFront(),
                    fairwayMapManager.getHoleNameBehind());
            holeNavigator.setCurrentHole(currentBranchIndex, currentHoleIndex);
        }

        // 更新快速记录对话框数据
        initQuickDialog();

        // 更新 ScoreManager 的当前洞
        if (scoreManager != null) {
            // Flat 0-based hole index: branch 1, hole 4 gives 1 * 9 + 4 = 13. After the reset
            // above this is always 0.
            scoreManager.setCurrentHoleIndex(currentBranchIndex * 9 + currentHoleIndex);
        }

        // 设置记录管理器的匹配赛数据
        if (recordManager != null && fairwayMapManager != null) {
            recordManager.setUpMatch(currentBranchIndex, currentHoleIndex,
                    fairwayMapManager.getHoleNameFront(),
                    fairwayMapManager.getHoleNameBehind());
        }

        // 设置地图当前洞并加载图片
        if (fairwayMapManager != null) {
            fairwayMapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
            fairwayMapManager.loadFairwayImage();
        }

        // 更新洞名称显示
        if (holeNavigator != null) {
            holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
        }

        // 加载分组比赛数据
        if (groupMatchId > 0) {
            runOnUiThread(() -> {
                loadGroupMatchData(0);
            });
        }
    }

    @Override
    public void onFinishMatch() {
        onFinishMatchAlert();
    }

    @Override
    public void onFinishMatchAlert() {
        // With no drawer fragment nothing happens. The user confirmation flag is cleared before
        // each precheck.
        if (fragment == null) {
            return;
        }
        mEndConfirmedByUser = false;
        runCloudPrecheck();
    }

    @Override
    public void onFinishMatchAlertFail() {
        // The presenter is told the match is not finished, and any fragment dialog is closed
        // before the notice appears.
        if (recordManager.getPresenter() != null) {
            recordManager.getPresenter().notFinish();
        }
        if (fragment != null) {
            fragment.cancelDialog();
        }
        new AppDialog.Builder(PlayballFairwayActivityV2.this)
                .setTitle(getString(R.string.dialog_messageTitle))
                .setMessage(getString(R.string.match_back_tip))
                .setConfirmText(getString(R.string.situation_ok))
                .setCancelable(true)
                .show();
    }

    @Override
    public void onGpsEnableNeeded() {
        gpsCoordinator.openGpsSettings();
    }

    @Override
    public void onGpsPermissionNeeded() {
    }

    // ==================== GPS 回调 ====================

    @Override
    public void onGpsResetToBlue() {
        // Icon, ball colour and ranging view change only while GPS is enabled.
        if (gpsCoordinator.isGpsEnabled()) {
            updateGpsIconUI(true);
            setBallIsBlue(true);
            notifyRangingViewBgOn();
        }
    }

    @Override
    public void onGreenImageRequested(int holeNum) {
        greenImageHandler.loadGreenImage(holeNum,
                getCourseId(), currentBranchIndex, currentHoleIndex);
    }


    @Override
    public void onHeartbeatTick(boolean success, String message) {

    }

    @Override
    public void onHoleBound(int branchIndex, int holeIndex) {

    }

    // ==================== 洞导航回调 ====================

    @Override
    public void onHoleChanged(int direction) {
        // Only a positive direction moves forward. Zero and negative both go to prevHole.
        if (direction > 0) {
            holeNavigator.nextHole();
        } else {
            holeNavigator.prevHole();
        }
        // 手动切洞确认，恢复自动切换
        resumeAutoSwitch();
    }

    @Override
    public void onHoleInfoSet(Hole hole) {
        if (hole == null) return;
        // A par of 4 gives "PAR 4" for the labels, while tvParValue gets the bare "4".
        String parContent = "PAR " + hole.HolePar;
        String holeName = hole.HoleName;
        if (tvFairwayParContent != null) {
            tvFairwayParContent.setText(parContent);
        }
        if (tvFairwayCourseName != null) {
            tvFairwayCourseName.setText(holeName);
        }
        if (tvRecordHole != null) {
            tvRecordHole.setText(holeName);
        }
        if (tvRecordPar != null) {
            tvRecordPar.setText(parContent);
        }
        if (tvCurrentHole != null) {
            tvCurrentHole.setText(holeName);
        }
        if (tvParValue != null) {
            tvParValue.setText(String.valueOf(hole.HolePar));
        }
    }

    @Override
    public void onHoleNameUpdated(String holeName, String parValue) {
        // 更新洞名称显示
        if (tvFairwayCourseName != null) {
            tvFairwayCourseName.setText(holeName);
        }
        if (tvFairwayParContent != null) {
            tvFairwayParContent.setText(parValue);
        }
        if (tvCurrentHole != null) {
            tvCurrentHole.setText(holeName);
        }
        if (tvParValue != null) {
            // parValue goes whole to the content label, and only its extracted number goes to
            // tvParValue.
            tvParValue.setText(extractParNumber(parValue));
        }
    }

    /**
     * 洞已切换完成（通知 Manager 刷新数据）
     */
    @Override
    public void onHoleSwitched(int branchIndex, int holeIndex) {
        // 切洞前先检查并补传当前洞
        if (postActionHandler != null) {
            postActionHandler.checkAndUploadCurrentHole();
        }

        this.currentBranchIndex = branchIndex;
        this.currentHoleIndex = holeIndex;

        if (scoreManager != null) {
            scoreManager.setCurrentHoleIndex(branchIndex * 9 + holeIndex);
        }

        gpsCoordinator.onHoleSwitch(branchIndex, holeIndex);
        holeNavigator.setCurrentHole(branchIndex, holeIndex);
        // The map's current hole is set before loadFairwayImage so the image matches the new hole.
        fairwayMapManager.setCurrentHole(branchIndex, holeIndex);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(branchIndex, holeIndex);

        if (postActionHandler != null) {
            postActionHandler.refreshAfterHoleSwitch();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open left drawer. Otherwise it goes to the exit confirmation. Both
        // paths consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            } else {
                handleExitWithConfirmation();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * PlayBallMDrawerF 的记分卡 ListView 更新
     */
    @Override
    public void onListViewUpdated(TraceRecordAdapter adapter) {
        if (fragment != null && fragment.getView() != null) {
            // This is skipped until the fragment's view exists. Each call sets a new
            // PlayBallTrackRecordAdapter that wraps the given adapter.
            ListView listView = (ListView) fragment.getView().findViewById(R.id.playball_m_lv_act);
            if (listView != null && adapter != null) {
                listView.setAdapter(new PlayBallTrackRecordAdapter(adapter));
            }
        }
    }

    /**
     * Loading 显示/隐藏
     */
    @Override
    public void onLoadingVisibility(int visibility) {
        if (mLoading != null) {
            mLoading.setVisibility(visibility);
        }
    }

}
