package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.data.GroupMatchDataManager;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.record.PlayballWheelViewHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.share.PlayballShareManagerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.Logger;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fairway screen for group play. It implements the callbacks of the GPS, map, record, UI, upload
 * and network helpers and routes each one to the matching helper or view.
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

    // ========== Dirty tracking ==========
    private Set<Integer> dirtyHoles = new HashSet<>();
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();

    // ========== GPS state ==========
    private double pendingGpsLat = 0;
    /**
     * Last GPS position received before the ranging view was attached. The pair (0, 0) means
     * nothing is pending.
     */
    private double pendingGpsLng = 0;

    // ========== UI References ==========
    private RelativeLayout includeReLayout, rootLayout;
    private ImageView ivPlayballLeft, imageViewMain;
    protected boolean isEdit;

    // ========== Map display state ==========
    private int imageWidth, imageHeight;
    /**
     * When true, the next window focus change measures the image and attaches the ranging view and
     * GPS dot. It is cleared after that one run.
     */
    private boolean isOnFocus;
    private boolean moveRecord;
    private PlayballRangingView rangingView;
    private GpsDotView dot;

    private MatchScore matchScore;
    private boolean pageIsRecord;
    protected TextView tvCurrentHole;
    protected TextView tvParValue;

    private HoleScoreAdapter frontAdapter;
    private HoleScoreAdapter behindAdapter;

    private boolean isClickShare;

    private Button mRevoke, btnHit, btnPutt, btnPenalty, btnOb;

    private View ivPrevHole, ivNextHole, ivUndo;

    
    // ========== Manager ==========
    private GroupMatchDataManager groupMatchDataManager;

    protected PlayballGpsCoordinatorV2 gpsCoordinator;

    protected PlayballFairwayMapManagerV2 fairwayMapManager;

    protected PlayballRecordManagerV2 recordManager;

    // ========== Manager ==========
    protected PlayballAutoSwitchHandler autoSwitchHandler;

    protected PlayballPostActionHandler postActionHandler;

    private PlayBallMDrawerLayout drawerLayout;

    private PlayBallMDrawerF fragment;

    private TextView tvRecordHole, tvRecordPar, tvFairwayScore, tvPlayballOut, tvPlayballIn, plInIndex;

    private PlayballUploadManager uploadManager;

    private ScorerNetworkMonitorV2 networkMonitor;

    private PlayballWheelViewHandler wheelViewHandler;

    private Dialog insertDialog;

    private int insertIndex;

    private PlayballShareManagerV2 shareManager;

    private HoleScore holeScore;

    /**
     * Makes sure the operation guide is scheduled at most once per activity instance.
     */
    private boolean mOpGuideScheduled;

    @Override
    public void onMapLoadFailed() {
        // Takes a snapshot of the presenter's current hole score before switching to the track
        // view.
        if (recordManager.getPresenter() != null) {
            holeScore = recordManager.getPresenter().getHoleScore();
        }
        // Failure, completion (152) and cancellation (165) all end the same way: track mode on,
        // the fragment switch checked and pageIsRecord set. Only completion also refreshes the
        // map.
        if (matchScore != null)
            matchScore.track = true;
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
        setFragmentSwitchChecked(true);
        pageIsRecord = true;
    }

    @Override
    public void onMapLoadRequested() {
        fairwayMapManager.loadFairwayImage();
    }

    @Override
    public void onMapLoadedComplete() {
        if (matchScore != null)
            matchScore.track = true;
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
        setFragmentSwitchChecked(true);
        pageIsRecord = true;
        if (fairwayMapManager != null) {
            fairwayMapManager.refreshMap();
        }
    }

    @Override
    public void onMapLoadingCancelled() {
        if (matchScore != null)
            matchScore.track = true;
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
        setFragmentSwitchChecked(true);
        pageIsRecord = true;
    }

    @Override
    public void onMapLoadingDisableUI() {
        if (ivPrevHole != null) ivPrevHole.setEnabled(false);
        if (ivNextHole != null) ivNextHole.setEnabled(false);
        if (btnHit != null)     btnHit.setEnabled(false);
        if (btnPutt != null)    btnPutt.setEnabled(false);
        if (btnPenalty != null) btnPenalty.setEnabled(false);
        if (btnOb != null)      btnOb.setEnabled(false);
        if (ivUndo != null)     ivUndo.setEnabled(false);
        // Hides the track view while the map loads, so it is not drawn over a stale or missing
        // image.
        if (recordManager != null && recordManager.getTrackView() != null) {
            recordManager.getTrackView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapLoadingEnableUI() {
        if (ivPrevHole != null) ivPrevHole.setEnabled(true);
        if (ivNextHole != null) ivNextHole.setEnabled(true);
        if (btnHit != null)     btnHit.setEnabled(true);
        if (btnPutt != null)    btnPutt.setEnabled(true);
        if (btnPenalty != null) btnPenalty.setEnabled(true);
        if (btnOb != null)      btnOb.setEnabled(true);
        if (ivUndo != null)     ivUndo.setEnabled(true);
        if (recordManager != null && recordManager.getTrackView() != null) {
            recordManager.getTrackView().setVisibility(View.VISIBLE);
        }
        // The putt button is re-evaluated after the blanket enable above, so it reflects the
        // current state rather than staying enabled unconditionally.
        updatePuttButtonState();
    }

    @Override
    public void onMapLoadingStarted() {
        if (recordManager.getPresenter() != null) {
            holeScore = recordManager.getPresenter().getHoleScore();
        }
    }

    @Override
    public void onMapParamsReady(float wm, float hm, float whlRange, double startX,
            double startY, double endX, double endY, double centerH, double elemCount,
            double holeLength, double rotationMatrix) {
        recordManager.setPresenterParams(wm, hm, whlRange, startX, startY,
                endX, endY, centerH, elemCount, holeLength, rotationMatrix);
    }

    @Override
    public void onMd5Updated(int idx, String md5Value) {
        // The MD5 for each hole index is kept both here and in the data manager, so both stay in
        // step for change detection.
        holeScoreMd5Cache.put(idx, md5Value);
        if (groupMatchDataManager != null) {
            groupMatchDataManager.updateMd5Cache(idx, md5Value);
        }
    }

    @Override
    public void onNavigateBack() {
        // Back closes an open drawer first; only a second back goes to the exit confirmation.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        handleExitWithConfirmation();
    }

    @Override
    public void onNetworkLost() {
    }

    @Override
    public void onNetworkRecovered() {
        if (uploadManager != null) {
            // Re-queues the holes marked dirty before forcing a process run, so the run includes
            // them.
            uploadManager.retryDirtyHoles();
            uploadManager.triggerImmediateProcess();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // gpsCoordinator is not null-checked here or in onResume, so it must be created before the
        // first pause or resume.
        this.gpsCoordinator.pause();
    }

    @Override
    public void onPresenterLastHole() {
        recordManager.doLastHole();
        // Explicit previous/next navigation counts as user interaction and re-enables automatic
        // hole switching. Quick-hole selection (268) re-enables it without reporting interaction.
        autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    @Override
    public void onPresenterNextHole() {
        recordManager.doNextHole();
        autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    @Override
    public void onPresenterQuickHole(int side, int position) {
        recordManager.doQuickHole(side, position);
        resumeAutoSwitch();
    }

    @Override
    public void onQuickHoleData(HoleScoreAdapter front, HoleScoreAdapter behind, String outText,
            String inText) {
        frontAdapter = front;
        behindAdapter = behind;
        if (tvPlayballOut != null && outText != null) {
            tvPlayballOut.setText(outText);
        }
        if (tvPlayballIn != null && inText != null) {
            tvPlayballIn.setText(inText);
        }
    }

    @Override
    public void onQuickSwitchRequested() {
        setQuickIndex();
    }

    @Override
    public void onRecordHoleUpdated(String holeText, String parText) {
        if (tvRecordHole != null)
            tvRecordHole.setText(holeText);
        if (tvRecordPar != null)
            tvRecordPar.setText(parText);
        if (tvCurrentHole != null)
            tvCurrentHole.setText(holeText);
        if (tvParValue != null)
            tvParValue.setText(extractParNumber(parText));
    }

    @Override
    public void onReloadMapRequested() {
        fairwayMapManager.loadFairwayImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a share resets the share state once, then clears the flag.
        if (isClickShare) {
            shareManager.setShareEnable(0);
        }
        isClickShare = false;
        this.gpsCoordinator.resume();
        if (networkMonitor != null)
            networkMonitor.start();
    }

    @Override
    public void onScoreUpdated(String score, boolean hasScore) {
        if (tvFairwayScore != null) {
            tvFairwayScore.setVisibility(hasScore ? View.VISIBLE : View.GONE);
            if (hasScore) {
                tvFairwayScore.setText(score);
            }
        }
        if (mRevoke != null) {
            // The revoke button is shown black when there is a score to undo and grey otherwise.
            mRevoke.setTextColor(hasScore ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The current score is saved without uploading before the whole match is written to the
        // cache, so the cache includes the latest hole.
        recordManager.saveCurrentScoreUndoUpload();
        if (groupMatchDataManager != null) {
            groupMatchDataManager.saveAllToCache();
        }
    }

    @Override
    public void onTeeDataUpdated(int idx, Hole hole) {
        updateTeeData(idx, hole);
    }

    @Override
    public void onToggleGpsMode() {
        // With GPS unavailable, the user is sent to settings and the mode is left unchanged.
        if (!gpsCoordinator.isGpsAvailable()) {
            Logger.debug("PlayballV2", "onToggleGpsMode: GPS not available, prompting settings");
            gpsCoordinator.promptGpsSettings();
            return;
        }
        if (!gpsCoordinator.isOpenLocation()) {
            gpsCoordinator.restoreAutoLocation();
        } else {
            gpsCoordinator.setOpenLocation(false);
            updateGpsIconUI(false);
            setBallIsBlue(false);
            notifyRangingViewBgOff();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so only a final ACTION_UP counts. A secondary
        // finger lifting (ACTION_POINTER_UP) does not count.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            autoSwitchHandler.onUserInteraction();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUploadFailed(int holeIndex, String message) {
    }

    @Override
    public void onUploadSuccess(int holeIndex) {
        // A successful upload clears the hole's dirty mark. The status display is posted to the UI
        // thread.
        dirtyHoles.remove(holeIndex);
        runOnUiThread(() -> showNetworkStatusSuccess());
        if (postActionHandler != null) {
            postActionHandler.cacheScoreData();
        }
    }

    @Override
    public void onWheelShow(int kind, int row, int column, int current, int min, int max) {
        if (wheelViewHandler != null) {
            wheelViewHandler.showWheel(kind, row, column, current, min, max);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        scheduleOperationGuideOnFirstEntry();
        // One-shot setup guarded by isOnFocus, which is cleared at the end. Running it twice would
        // add rangingView and dot to a parent again, and Android throws IllegalStateException when
        // a view that already has a parent is added.
        if (this.isOnFocus) {
            if (this.imageViewMain != null) {
                // Sizes are read here rather than at creation because views report 0 width and
                // height until the first layout pass, which has finished by the time the window
                // gains focus.
                this.imageWidth = this.imageViewMain.getWidth();
                this.imageHeight = this.imageViewMain.getHeight();
            }
            this.fairwayMapManager.setImageSize(this.imageWidth, this.imageHeight);
            if (this.rangingView != null && this.includeReLayout != null) {
                // The ranging overlay is sized to match the main fairway image so that its map
                // coordinates line up with the picture underneath.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.imageWidth, this.imageHeight);
                this.rangingView.setLayoutParams(layoutParams);
                this.includeReLayout.addView(this.rangingView);
                this.rangingView.setGpsDotLocation(new PlayballRangingView.GpsPointListener() {
                    @Override
                    public void getGpsPoint(float x, float y) {
                        // (-1, -1) means no GPS point on the map
                        if (x == -1.0F && y == -1.0F) {
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this).setVisibility(View.GONE);
                        } else {
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this).setVisibility(View.VISIBLE);
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this)
                                    .setX(x - GpsDotView.DO_WITH_HEIGHT / 2);
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this)
                                    .setY(y - GpsDotView.DO_WITH_HEIGHT / 2);
                        }
                    }
                });
                this.rangingView.setEventIdListener(new PlayballRangingView.MoveListener() {
                    @Override
                    public void onMoveCenter() {
                    }

                    @Override
                    public void onMoveGps() {
                    }

                    @Override
                    public void onMoveGreen(double lat, double lng) {
                    }
                });
                // A fix that arrived before the ranging view existed is replayed once and then
                // cleared. A pending value of exactly (0, 0) is treated as no fix.
                if (this.pendingGpsLat != 0.0D || this.pendingGpsLng != 0.0D) {
                    this.rangingView.setGpsLocation(this.pendingGpsLat, this.pendingGpsLng);
                    this.pendingGpsLat = 0.0D;
                    this.pendingGpsLng = 0.0D;
                }

                this.dot.setOnPositionChangedListener(new GpsDotView.PositionChangedListener() {
                    @Override
                    public void onPositionChanged(float x, float y) {
                        PlayballFairwayActivityV2.runCheckDotOverlapWithDistanceList(PlayballFairwayActivityV2.this);
                        PlayballFairwayActivityV2.callUpdateFairwayButtonsVisibility(PlayballFairwayActivityV2.this);
                    }
                });
                // The dot goes into rootLayout and the ranging view into includeReLayout. Each
                // move of the dot rechecks its overlap with the distance list and which fairway
                // buttons are shown.
                this.rootLayout.addView(this.dot);
            }

            this.isOnFocus = false;
        }

    }

    /**
     * Disabling auto-switch also cancels any pending delayed resume, so it cannot turn itself back
     * on.
     */
    public void pauseAutoSwitch() {
        if (gpsCoordinator != null)
            gpsCoordinator.setAutoHoleEnabled(false);
        if (autoSwitchHandler != null)
            autoSwitchHandler.cancelPendingResume();
    }

    @Override
    public void refreshMapForActivePlayer() {
        if (fairwayMapManager != null) fairwayMapManager.loadFairwayImage();
    }

    /**
     * This only re-enables auto-switch; it does not touch a pending resume.
     */
    public void resumeAutoSwitch() {
        if (gpsCoordinator != null)
            gpsCoordinator.setAutoHoleEnabled(true);
    }

    public void scheduleOperationGuideOnFirstEntry() {
        // The flag is set before the view check, so if ivPlayballLeft is null the guide is never
        // scheduled on any later focus change either. It is skipped in edit mode and while
        // finishing.
        if (mOpGuideScheduled || isEdit || isFinishing()) return;
        mOpGuideScheduled = true;
        if (ivPlayballLeft == null) return;
        // The 600 ms delay lets the first layout settle before the guide runs.
        ivPlayballLeft.postDelayed(this::runOperationGuideOnFirstEntry, 600L);
    }

    public void setActionButtonsVisible(boolean visible) {
        View topBar = findViewById(R.id.playO_top_rl);
        if (topBar != null) {
            topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        View left = findViewById(R.id.pl_edit_left);
        View right = findViewById(R.id.pl_edit_right);
        // The top bar and the left/right edit controls are mutually exclusive; showing one hides
        // the other.
        int state = visible ? View.GONE : View.VISIBLE;
        if (left != null) {
            left.setVisibility(state);
        }
        if (right != null) {
            right.setVisibility(state);
        }
    }

    @Override
    public void setBallIsBlue(boolean isBlue) {
        if (rangingView != null) {
            // The ball colour is applied on the main thread, so callers can invoke this from any
            // thread.
            ensureMainThread(() -> applyBallIsBlue(isBlue));
        }
    }

    @Override
    public void setCurrentScore() {
        recordManager.setCurrentScore();
    }

    @Override
    public void setEdit(boolean val) {
        isEdit = val;
    }

    @Override
    public void setFragmentSwitchChecked(boolean checked) {
        if (fragment != null && fragment.mSwitch != null) {
            fragment.mSwitch.setChecked(checked);
        }
    }

    @Override
    public void setInsertView() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(3);
        }
        // Each opening of the insert dialog starts the count at 1.
        insertIndex = 1;
        if (recordManager.getPresenter() != null && recordManager.getPresenter().mTrackRecordList != null) {
            recordManager.getPresenter().mTrackRecordList.size();
        }

        // The dialog and its listeners are built once and reused on later calls. The listeners
        // read and write insertIndex through the activity.
        if (insertDialog == null) {
            View view = this.getLayoutInflater().inflate(R.layout.insert_track, (ViewGroup) null);
            this.insertDialog = DialogFactory.createDialog(this, view, 17, 0.8D, 0.0D);
            this.plInIndex = (TextView) view.findViewById(R.id.pl_in_index);
            plInIndex.setText(Integer.toString(insertIndex));
            view.findViewById(R.id.pl_addi_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayballFairwayActivityV2.setInsertIndex(PlayballFairwayActivityV2.this, PlayballFairwayActivityV2.getInsertIndex(PlayballFairwayActivityV2.this)
                            + 1);
                    PlayballFairwayActivityV2.getPlInIndex(PlayballFairwayActivityV2.this).setText(Integer.toString
                            (PlayballFairwayActivityV2.getInsertIndex(PlayballFairwayActivityV2.this)));
                }
            });
            view.findViewById(R.id.pl_delete_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The insert count never goes below 1; it has no upper limit.
                    if (PlayballFairwayActivityV2.getInsertIndex(PlayballFairwayActivityV2.this) > 1) {
                        PlayballFairwayActivityV2.setInsertIndex(PlayballFairwayActivityV2.this, PlayballFairwayActivityV2.getInsertIndex
                                (PlayballFairwayActivityV2.this) - 1);
                        PlayballFairwayActivityV2.getPlInIndex(PlayballFairwayActivityV2.this).setText
                                (Integer.toString(PlayballFairwayActivityV2.getInsertIndex(PlayballFairwayActivityV2.this)));
                    }

                }
            });
            view.findViewById(R.id.pl_addin_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds insertIndex entries through the presenter. The dialog closes even when
                    // there is no presenter.
                    if (recordManager.getPresenter() != null) {
                        recordManager.getPresenter().addOneScore(PlayballFairwayActivityV2.getInsertIndex
                                (PlayballFairwayActivityV2.this));
                    }
                    PlayballFairwayActivityV2.getInsertDialog(PlayballFairwayActivityV2.this).dismiss();
                }
            });
            view.findViewById(R.id.pl_addcancel_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayballFairwayActivityV2.getInsertDialog(PlayballFairwayActivityV2.this).dismiss();
                }
            });
        }

        this.insertDialog.show();
    }

    @Override
    public void setMoveRecord(boolean moveRecord) {
        this.moveRecord = moveRecord;
    }
}
