/*
 * Wraps a PlayBallTrackRecordPresenter for the scoring screen: it creates the presenter with
 * itself as the TrackRebuildView, forwards hole navigation, shot recording and undo calls to it,
 * and passes the presenter's view callbacks on to the caller's RecordCallback. Score text always
 * reaches the UI through callback.onScoreUpdated, with a highlight flag worked out here. The
 * presenter, track view, current HoleScore and the pending drag flag are shared by the wrappers,
 * the touch listener and the callbacks. createPresenter (or createPresenterOnly followed by
 * initPresenterParams) must run before setUpMatch and the other wrappers. The image view, ranging
 * view and gesture handler setters should run before the presenter first calls onTrackViewReduce.
 * release detaches the presenter when the screen goes away.
 */
package com.caldelio.Smarthelper.playball.group.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackViewUtils;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.group.Releasable;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;

import app.util.GeoUtils2;

import ui.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 球局记录管理器：封装 PlayBallTrackRecordPresenter 的创建与调用
 * 实现 TrackRebuildView 接口接收 Presenter 回调
 * 通过 RecordCallback 将 UI 操作委托给调用方
 */
public class PlayballRecordManagerV2 implements TrackRebuildView, Releasable {

    private static final String TAG = "PlayballV2.Record";

    /**
     * UI side of the manager: the presenter callbacks below are relayed to these methods, so the
     * caller owns every view change.
     */
    public interface RecordCallback {
        void onMapLoadRequested();
        void onBitmapLoadedSuccess();
        void onBitmapLoadedFail();
        void onScoreUpdated(String score, boolean hasScore);
        void onQuickHoleData(HoleScoreAdapter frontAdapter, HoleScoreAdapter behindAdapter,
                             String frontName, String behindName);
        void onListViewUpdated(TraceRecordAdapter adapter);
        void onHoleInfoSet(Hole hole);
        void onWheelShow(int par, int nolen, int len, int bunker, int water, int green);
        void onLoadingVisibility(int visibility);
        void onFinishMatchAlert();
        void onFinishMatchAlertFail();
        void onAddTrackViewToParent(GolfTrackView2 view);
        HoleScore getCurrentHoleScore();
        float[] getGpsXY();
        MatchScore getMatchScore();
    }

    /**
     * Serves as the presenter's Context through getContext and as the owner of the undo dialog.
     */
    private final Activity activity;
    private final RecordCallback callback;
    /**
     * Supplies the map image size, the anchor coordinates and the fallback fairway bitmap used in
     * onTrackViewReduce.
     */
    private final PlayballFairwayMapManagerV2 mapManager;

    /**
     * Null until a create method runs, and null again after release; wrappers that check for null
     * do nothing in those states.
     */
    private PlayBallTrackRecordPresenter presenter;
    /**
     * Assigned both from presenter.getTrackView() in setUpMatch and from onAddTrackView, so the
     * later of the two wins.
     */
    private GolfTrackView2 trackView;
    private ImageView imageViewMain;
    private PlayballRangingView rangingView;
    private PlayballGestureHandlerV2 gestureHandler;

    /**
     * Replaced by onListViewData, by onTrackViewReduce and by setHoleScore; its Score is the
     * starting text that goToTrack shows.
     */
    private HoleScore holeScore;
    /**
     * Read once when the presenter is created and not refreshed afterwards.
     */
    private MatchScore matchScore;

    // 计分相关 UI 引用
    private TextView tvFairwayScore;
    private Button mRevoke;

    /**
     * Set through setMoveRecord when a press lands on a track point, so the point dragged from
     * there is committed on the next touch up or by updateRecord().
     */
    private boolean moveRecord = false;
    /**
     * Last touch position on the track view, overwritten by every event the touch listener
     * receives.
     */
    private float[] rawPoint = new float[2];
    /**
     * Reset to false after each record call.
     */
    private boolean isEdit = false;
    /**
     * True until the first onTrackViewReduce, which shows the hole score without the extra
     * setCurrentScore push that later calls make.
     */
    private boolean isFirst = true;

    // ===================== 构造与初始化 =====================

    public PlayballRecordManagerV2(Activity activity, RecordCallback callback,
                                    PlayballFairwayMapManagerV2 mapManager) {
        this.activity = activity;
        this.callback = callback;
        this.mapManager = mapManager;
    }

    /**
     * 绑定计分相关 UI 引用
     */
    public void bindViews(TextView tvFairwayScore, Button mRevoke) {
        this.tvFairwayScore = tvFairwayScore;
        this.mRevoke = mRevoke;
    }

    public void setImageViewMain(ImageView imageView) {
        this.imageViewMain = imageView;
    }

    public void setRangingView(PlayballRangingView rangingView) {
        this.rangingView = rangingView;
    }

    public void setGestureHandler(PlayballGestureHandlerV2 handler) {
        this.gestureHandler = handler;
    }

    /**
     * 创建 PlayBallTrackRecordPresenter 实例并初始化参数
     */
    public void createPresenter() {
        // The presenter calls back into this object, so the TrackRebuildView methods below can
        // fire from here on.
        presenter = new PlayBallTrackRecordPresenter(this);
        presenter.initParams(0);
        matchScore = presenter.getMatchScore();
    }

    /**
     * 只创建 Presenter 并读取比赛记分，不初始化参数
     */
    public void createPresenterOnly() {
        // Leaves initParams for a later initPresenterParams call, for callers that must set other
        // state first.
        presenter = new PlayBallTrackRecordPresenter(this);
        matchScore = presenter.getMatchScore();
    }

    /**
     * 初始化 Presenter 参数
     */
    public void initPresenterParams() {
        if (presenter != null) {
            presenter.initParams(0);
        }
    }

    // ===================== Presenter 包装方法 =====================

    /**
     * 设置当前洞序号与快捷选洞列表，并绑定轨迹视图的触摸事件
     */
    public void setUpMatch(int roomLastHole, int roomCurrentHole,
                            List<HoleRow> listA, List<HoleRow> listB) {
        if (presenter == null) {
            return;
        }
        // Clamps the half to 0 or 1 and the hole to at most 8, then shifts back-nine holes by 9.
        // For example, (1, 3) gives index 12 and (0, 3) gives 3, while (1, 12) clamps to 8 and
        // gives 17, the highest index.
        int branchIndex = Math.min(roomLastHole, 1);
        int holeIndex = Math.min(roomCurrentHole, 8);
        // 后九洞的序号从 9 开始
        if (branchIndex != 0) {
            holeIndex += 9;
        }
        // 设置 Presenter 当前洞序号
        Log.d(TAG, "setUpMatch: branchIndex=" + roomLastHole
                + ", holeIndex=" + roomCurrentHole
                + ", computedIndex=" + holeIndex);
        presenter.setCurrentHoleIndex(holeIndex);
        presenter.setQuickHole(listA, listB);

        // The touch listener is attached only if the presenter has already built its track view;
        // otherwise touches stay unbound.
        trackView = presenter.getTrackView();
        if (trackView == null) {
            return;
        }
        // Lets the anonymous listener reach the manager's fields through one reference.
        final PlayballRecordManagerV2 self = this;
        trackView.setOnTouchEvent(new GolfTrackView2.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                self.rawPoint[0] = event.getX();
                self.rawPoint[1] = event.getY();
                // Masking with 0xff drops the pointer index bits, so only the final ACTION_UP
                // matches here. Up events are not passed to the gesture handler; instead they
                // commit a pending point drag.
                if ((event.getAction() & 0xff) == MotionEvent.ACTION_UP) {
                    if (self.moveRecord) {
                        self.moveRecord = false;
                        // Commits the dragged point's distances first, then drops the track view's
                        // pending points so they are not drawn again.
                        self.presenter.doUpdateRecordDistance();
                        self.trackView.clearPendingPoints();
                    }
                } else {
                    if (self.gestureHandler != null) {
                        self.gestureHandler.onTouchEvent(event);
                    }
                }
            }
        });
    }

    public void setMoveRecord(boolean moveRecord) {
        this.moveRecord = moveRecord;
    }

    /**
     * 提交移动后的记录 → presenter.doUpdateRecordDistance()
     */
    public void updateRecord() {
        // Same commit as the touch-up path, for when a drag ends outside the track view's
        // listener.
        if (moveRecord) {
            moveRecord = false;
            presenter.doUpdateRecordDistance();
            trackView.clearPendingPoints();
        }
    }

    /**
     * 设置 Presenter 地图参数
     */
    public void setPresenterParams(float scale, float offsetX, float offsetY,
                                   double lineAEast, double lineANorth, double lineBEast,
                                   double lineBNorth, double cupEast,
                                   double cupNorth, double teeE,
                                   double teeN) {
        if (presenter == null) {
            return;
        }
        // Passes the map scale, offsets and east/north anchor, cup and tee coordinates straight
        // through, so the presenter can place records on the current map.
        presenter.setParams(scale, offsetX, offsetY,
                lineAEast, lineANorth, lineBEast,
                lineBNorth, cupEast,
                cupNorth, teeE, teeN);
    }

    /**
     * 获取 Presenter
     */
    public PlayBallTrackRecordPresenter getPresenter() {
        return presenter;
    }

    /**
     * 保存比分（切换果岭时调用）
     */
    public void saveScoreBySwitchHole() {
        if (presenter != null) {
            presenter.saveScoreBySwitchHole();
        }
    }

    /**
     * 保存当前比分
     */
    public void saveCurrentScoreUndoUpload() {
        if (presenter != null) {
            presenter.saveCurrentScoreUndoUpload();
        }
    }

    /**
     * 上一个果岭
     */
    public void doLastHole() {
        if (presenter != null) {
            presenter.doLastHole();
        }
    }

    /**
     * 下一个果岭
     */
    public void doNextHole() {
        if (presenter != null) {
            presenter.doNextHole();
        }
    }

    /**
     * 快捷切换果岭
     */
    public void doQuickHole(int groupIdx, int holeIdx) {
        if (presenter != null) {
            presenter.doQuickHole(groupIdx, holeIdx);
        }
    }

    /**
     * 获取比赛记分信息
     */
    public MatchScore getMatchScore() {
        return matchScore;
    }

    /**
     * 获取洞记分信息
     */
    public HoleScore getHoleScore() {
        return holeScore;
    }

    public void setHoleScore(HoleScore holeScore) {
        this.holeScore = holeScore;
    }

    /**
     * 获取记分卡列表
     */
    public List<HoleScore> getScorecardList() {
        // Returns null rather than an empty list when no presenter exists.
        if (presenter != null) {
            return presenter.getScorecardList();
        }
        return null;
    }

    /**
     * 获取 TrackView（走势图）
     */
    public GolfTrackView2 getTrackView() {
        return trackView;
    }

    // ===================== 计分器内部方法 =====================

    /**
     * 增加一推
     */
    public void addPutt(PlayballRangingView ranging) {
        // Records a stroke at the ranging view's current GPS position (second argument -1), then
        // pushes the new total to the UI. addHit and addOB below do the same steps.
        if (ranging != null && presenter != null) {
            presenter.doRecord(ranging.getGpsXY(), -1);
            isEdit = false;
            setCurrentScore();
        }
    }

    /**
     * 增加一杆
     */
    public void addRecord(PlayballRangingView ranging) {
        // Records like addPutt but without null checks, and it does not refresh the score display.
        presenter.doRecord(ranging.getGpsXY(), -1);
        isEdit = false;
    }

    /**
     * 计分器 +1 → Presenter.doRecord()
     */
    public void addHit(PlayballRangingView ranging) {
        if (ranging != null && presenter != null) {
            presenter.doRecord(ranging.getGpsXY(), -1);
            isEdit = false;
            setCurrentScore();
        }
    }

    /**
     * 记录 OB → Presenter.doRecord()
     */
    public void addOB(PlayballRangingView ranging) {
        if (ranging != null && presenter != null) {
            presenter.doRecord(ranging.getGpsXY(), -1);
            isEdit = false;
            setCurrentScore();
        }
    }

    /**
     * 加一罚杆：刷新当前比分显示
     */
    public void addPenalty() {
        // Records nothing itself; it only re-reads the presenter's current score and shows it.
        if (presenter == null) {
            return;
        }
        setCurrentScore();
    }

    /**
     * 切换模式（测距/记分）
     */
    public void goToTrack(PlayballRangingView ranging) {
        // Turns on the ranging line, then shows the hole's stored score, or "0" when none is
        // known, replaced by the presenter's live score through getScore.
        ranging.setRangingViewLine(true);
        String scoreText = "0";
        if (holeScore != null) {
            scoreText = holeScore.Score;
        }
        setScoreView(getScore(scoreText));
    }

    /**
     * 切换模式（测距/记分），使用已设置的测距视图
     */
    public void goToTrack() {
        // Same as the overload above, but uses the ranging view set through setRangingView and
        // skips the line when that is null.
        if (rangingView != null) {
            rangingView.setRangingViewLine(true);
        }
        String scoreText = "0";
        if (holeScore != null) {
            scoreText = holeScore.Score;
        }
        setScoreView(getScore(scoreText));
    }

    /**
     * 显示撤销确认对话框，确认后撤销上一条记录
     */
    public void showRevokeAlert() {
        // Cancel closes the dialog with no change; confirm removes the last record and refreshes
        // the shown score.
        AlertDialogHelper.showConfirmDialog(activity, R.string.text_undo, R.string.text_undo_last_record_confirm, R.string.text_confirm, new AlertDialogHelper.ConfirmListener() {
            @Override
            public void clickCancel() {
            }

            @Override
            public void clickOk() {
                getPresenter().doRevokeRecord();
                setCurrentScore();
            }
        });
    }

    /**
     * 直接撤销 → presenter.doRevokeRecord()
     */
    public void doRevokeDirect() {
        if (presenter != null) {
            presenter.doRevokeRecord();
            setCurrentScore();
        }
    }

    // ===================== 记分状态更新 =====================

    /**
     * 设置计分文本（带状态判断）
     */
    public void setCurrentScore() {
        // Highlights anything except exactly "0", so "5" gives ("5", true), and a null score is
        // also passed on with highlight true.
        String scoreText = presenter.getCurrentScore();
        boolean highlight = !"0".equals(scoreText);
        callback.onScoreUpdated(scoreText, highlight);
    }

    /**
     * 设置分数文本到主计分板
     */
    public void setScoreView(String scoreText) {
        // Unlike setCurrentScore, null or empty text is also shown without highlight, as is "0".
        boolean highlight = !TextUtils.isEmpty(scoreText) && !"0".equals(scoreText);
        callback.onScoreUpdated(scoreText, highlight);
    }

    /**
     * 从轨迹记录列表中删除指定索引的记录
     */
    public void delOnePointFromList(int index) {
        // Deletes the record at that list index in the presenter, then re-reads the total so the
        // display matches the shortened list.
        presenter.delOneScore(index);
        setCurrentScore();
    }

    // ===================== TrackRebuildView 回调 =====================

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onError(int errorCode) {
        // Presenter errors are only logged; nothing is shown to the user.
        Log.e(TAG, "Presenter onError: " + errorCode);
    }

    @Override
    public void onFail(int errorCode) {
        Log.e(TAG, "Presenter onFail: " + errorCode);
    }

    @Override
    public void onAddTrackView(GolfTrackView2 view) {
        // Keeps the new view for later mapping calls and hands it to the caller to add to the
        // layout.
        trackView = view;
        callback.onAddTrackViewToParent(view);
    }

    @Override
    public void onTrackViewReduce(double distanceStandard, double dxStart, double dyStart,
                                   double currentLat, double currentLng, double driftX,
                                   double driftY, double rotation, ArrayList<ConnectPoint> connectPoints) {
        // Delegates the no-bitmap variant to TrackViewUtils, passing this manager so the helper
        // can reach its views.
        TrackViewUtils.reduceTrack(this, distanceStandard, dxStart, dyStart, currentLat, currentLng,
                driftX, driftY, rotation, connectPoints);
    }

    @Override
    public void onTrackViewReduce(Bitmap bg, double distanceStandard,
                                   double dxStart, double dyStart,
                                   double currentLat, double currentLng,
                                   double driftX, double driftY,
                                   double rotation, ArrayList<ConnectPoint> connectPoints) {
        // 1. 读取地图坐标参数
        int width = mapManager.getImageWidth();
        int height = mapManager.getImageHeight();
        double mANX = mapManager.getANX();
        double mAEX = mapManager.getAEX();
        double mLineBNorthScreen = mapManager.getBNX();
        double mBEX = mapManager.getBEX();
        // 2. 选择底图
        Bitmap fairwayBitmap = bg != null ? bg : mapManager.getFairway();
        // 3. 绘制走势点
        if (trackView != null && fairwayBitmap != null && imageViewMain != null) {
            // Maps track points using the chosen bitmap's size and the main image view's matrix,
            // so the drawn points line up with the image as shown.
            trackView.setMapping(fairwayBitmap.getWidth(), fairwayBitmap.getHeight(),
                    distanceStandard, dxStart, dyStart,
                    currentLat, currentLng,
                    driftX, driftY, rotation, imageViewMain.getMatrix());
            trackView.invalidate();
        }
        // 4. 更新比分显示
        if (presenter != null) {
            // Its return value is discarded; the hole score is then read back from the presenter
            // and shown, preferring the live score via getScore.
            presenter.getCurrentHole();
            holeScore = presenter.getHoleScore();
            setScoreView(getScore(holeScore != null ? holeScore.Score : "0"));
            presenter.setHoleIndex();
            // Skipped on the first reduce so that the first load shows the score only once.
            if (!isFirst) {
                setCurrentScore();
            }
            isFirst = false;
        }
        // 5. 在测距视图上标记果岭中心
        if (rangingView != null && presenter != null) {
            // The green center arrives in map image pixels and is converted below.
            PointF greenPos = presenter.getGreenCenterList();
            if (greenPos != null) {
                // Uses the map image size from mapManager, not the size of the chosen bitmap, to take
                // the pin from map-image pixels back to GPS, which setGreenPosition expects.
                CommonPoint pin = GeoUtils2.inverseConvertCoordinate(width, height,
                        greenPos.x, greenPos.y,
                        mANX, mAEX,
                        mLineBNorthScreen, mBEX);
                rangingView.setGreenPosition(pin.x, pin.y);
            }
        }
    }

    /**
     * 获取当前评分文本
     */
    private String getScore(String defaultScore) {
        // Prefers the presenter's live score when it differs: a default of "4" with a live "5"
        // returns "5", and an equal score keeps the default. A null default makes equals throw,
        // and the catch then uses the live score when it is not null.
        try {
            if (!defaultScore.equals(presenter.getCurrentScore())) {
                defaultScore = presenter.getCurrentScore();
            }
        } catch (Exception e) {
            if (presenter.getCurrentScore() != null) {
                defaultScore = presenter.getCurrentScore();
            }
        }
        return defaultScore;
    }

    @Override
    public void onHoleScore(int score) {
        // Turns the integer into text; only 0 is shown without highlight.
        String scoreStr = String.valueOf(score);
        boolean hasScore = score != 0;
        callback.onScoreUpdated(scoreStr, hasScore);
    }

    @Override
    public void onHoleView(HoleScoreAdapter frontAdapter, HoleScoreAdapter behindAdapter,
                            String frontName, String behindName) {
        callback.onQuickHoleData(frontAdapter, behindAdapter, frontName, behindName);
    }

    @Override
    public void onListView(TraceRecordAdapter adapter) {
        callback.onListViewUpdated(adapter);
    }

    @Override
    public void onBitmapSuccess() {
        callback.onBitmapLoadedSuccess();
    }

    @Override
    public void onBitmapFail() {
        callback.onBitmapLoadedFail();
    }

    @Override
    public void onListViewData(List<TraceRecord> records, HoleScore holeScore) {
        // Keeps only the hole score for later fallbacks; the record list is not stored here.
        this.holeScore = holeScore;
        Log.d(TAG, "onListViewData: holeScore=" + (holeScore != null ? holeScore.Score : "null"));
    }

    @Override
    public void onSetHoleInf(Hole hole) {
        callback.onHoleInfoSet(hole);
    }

    @Override
    public void onShowWheel(int parNum, int noLength, int length,
                             int bunker, int water, int green) {
        callback.onWheelShow(parNum, noLength, length, bunker, water, green);
    }

    @Override
    public void onLoadingView(int visibility) {
        callback.onLoadingVisibility(visibility);
    }

    public void onFinishAlert() {
        callback.onFinishMatchAlert();
    }

    @Override
    public void onFinishAlertFail() {
        callback.onFinishMatchAlertFail();
    }

    // ===================== Releasable =====================

    @Override
    public void release() {
        // Detaches the presenter and drops it, so later null-checked wrappers do nothing. The
        // track view and other view references stay set.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }
}
