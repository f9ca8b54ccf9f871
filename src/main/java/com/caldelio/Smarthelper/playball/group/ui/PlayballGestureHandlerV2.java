/*
 * Turns raw touches on the map area into track-point actions by acting as the listener of its own
 * GestureDetector. The host forwards MotionEvents to onTouchEvent and supplies state through a
 * GestureBridge. A press that hits a track point sets the bridge's move flag, later scroll events
 * move that point to the finger, and a long press on a point switches to edit mode and asks the
 * presenter for the current point. Without a bridge, every handler does nothing.
 */
package com.caldelio.Smarthelper.playball.group.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.CareerTrackPresenter;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;

/**
 * 地图手势管理器 V2。
 * <p>
 * 职责：处理地图区域的原始触摸手势（按下、拖动/滚动、长按）。
 * 使用 GestureBridge 回调获取轨迹编辑状态和操作视图。
 */
public class PlayballGestureHandlerV2 implements GestureDetector.OnGestureListener {
    private static final String TAG = "PlayballV2.UI";

    /**
     * Created with this object as listener, so every gesture fed to it comes back to the methods
     * below.
     */
    private final GestureDetector gestureDetector;
    /**
     * Activity 通过此桥接提供的当前手势状态与操作能力
     */
    private GestureBridge bridge;
    /**
     * Reused by onDown and onScroll to hold the touch x and y in the touched view's coordinates,
     * avoiding an allocation on each scroll event.
     */
    private float[] rawPoint = new float[2];
    private final Activity activity;

    // ======================================================================
    //  构造器
    // ======================================================================
    public PlayballGestureHandlerV2(Activity context) {
        this.activity = context;
        gestureDetector = new GestureDetector(context, this);
    }

    // ======================================================================
    //  Getter
    // ======================================================================
    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    // ======================================================================
    //  bridge 设置
    // ======================================================================
    /**
     * 设置手势桥接器
     */
    public void setBridge(GestureBridge bridge) {
        // Must be set before touches arrive; until then each handler returns straight away.
        this.bridge = bridge;
    }

    // ======================================================================
    //  触摸事件分发
    // ======================================================================
    /**
     * 将 MotionEvent 分发给 GestureDetector
     *
     * @return 是否被 GestureDetector 消费
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The host calls this from its own touch handling; gestures are only seen if events are
        // forwarded here.
        return gestureDetector.onTouchEvent(event);
    }

    // ======================================================================
    //  OnGestureListener 实现
    // ======================================================================
    @Override
    public boolean onDown(MotionEvent e) {
        if (bridge == null) return false;
        rawPoint[0] = e.getX();
        rawPoint[1] = e.getY();
        // The move flag is reset on every press so that a drag only moves a point when this press
        // started on one.
        bridge.setMoveRecord(false);
        GolfTrackView2 trackView = bridge.getTrackView();
        // The track view decides whether the press lands on one of its points.
        if (trackView != null && trackView.hitTestPoint(rawPoint)) {
            bridge.setMoveRecord(true);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // 暂不处理
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        if (bridge == null) return false;
        rawPoint[0] = e2.getX();
        rawPoint[1] = e2.getY();
        // The detector calls onDown before any onScroll, so the flag reflects where the current
        // gesture began.
        if (bridge.isMoveRecord()) {
            GolfTrackView2 trackView = bridge.getTrackView();
            if (trackView != null) {
                // Moves the hit point to the finger's current position, e2, on each scroll step.
                trackView.placePoint(rawPoint, true, false);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (bridge == null) return;
        // A separate array, so rawPoint keeps the press position set in onDown.
        float[] pt = {e.getX(), e.getY()};
        GolfTrackView2 trackView = bridge.getTrackView();
        if (trackView != null && trackView.hitTestPoint(pt)) {
            // Edit mode is entered only when the long press lands on a track point, then the
            // presenter is asked for the current point.
            bridge.setEdit(true);
            CareerTrackPresenter presenter = bridge.getPresenter();
            if (presenter != null) {
                presenter.doGetCurrentPoint();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // 暂不处理
        return false;
    }

    // ======================================================================
    //  Bridge 接口
    // ======================================================================
    /**
     * Activity 为 GestureHandler 提供手势处理所需的状态与操作
     */
    public interface GestureBridge {
        /**
         * 获取轨迹视图（用于 hitTestPoint / placePoint）
         */
        GolfTrackView2 getTrackView();

        /**
         * 设置是否可记录移动标志
         */
        void setMoveRecord(boolean move);

        /**
         * 当前是否可记录移动
         */
        boolean isMoveRecord();

        /**
         * 设置编辑模式
         */
        void setEdit(boolean edit);

        /**
         * 获取 Presenter（进入编辑时需要调用 doGetCurrentPoint）
         */
        PlayBallTrackRecordPresenter getPresenter();
    }
}
