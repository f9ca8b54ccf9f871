/*
 * Reacts to the drawer of the play screen. setupDrawerListener installs a listener that moves the
 * content view along with the drawer while it slides. When the drawer opens, the listener reads
 * the presenter's track records, alert flag and hole score, plus the match score, to pick the
 * end-button text and to enable or disable sharing. When the drawer closes, it hands control back
 * through UICallback.
 */
package com.caldelio.Smarthelper.playball.group.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;

import java.util.List;

/**
 * UI 控制管理器 V2。
 * <p>
 * 职责：Drawer 侧滑事件监听与滑动时内容视图的平移效果。
 */
public class PlayballUIManagerV2 {
    private static final String TAG = "PlayballV2.UI";
    private final Activity activity;
    /**
     * Receives onDrawerClosed from the drawer listener.
     */
    private final UICallback callback;

    // ======================================================================
    //  构造器
    // ======================================================================
    public PlayballUIManagerV2(Activity activity, UICallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // ======================================================================
    //  Drawer 与切换开关
    // ======================================================================
    public void initSwitchView() {
    }

    /**
     * 为 DrawerLayout 设置侧滑监听 + 动画
     */
    public void setupDrawerListener(PlayBallMDrawerLayout drawerLayout,
                                     final PlayBallMDrawerF fragment,
                                     final PlayballRecordManagerV2 recordManager,
                                     final MatchScore matchScore) {
        if (drawerLayout == null) return;
        // Replaces any drawer listener set earlier; the fragment, record manager and match score
        // captured here are read each time the drawer opens.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // 状态变化暂不处理
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Called for every slide step, so the content view follows the drawer
                // continuously.
                slideAnim(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Without the fragment or presenter, the button texts and the share state are left
                // as they were.
                if (fragment == null || recordManager == null
                        || recordManager.getPresenter() == null) {
                    return;
                }
                List<TraceRecord> trackRecords =
                        recordManager.getPresenter().getTrackRecordList();
                boolean bAlert = recordManager.getPresenter().isAlert();
                HoleScore holeScore =
                        recordManager.getPresenter().getHoleScore();

                // Any alert or recorded track gives the choice text; otherwise the hole score and
                // then the match score are checked.
                if (bAlert || (trackRecords != null && trackRecords.size() > 0)) {
                    fragment.tv_playball_end.setText(R.string.end_command_choice);
                } else if (holeScore != null && holeScore.Score != null
                        && !"".equals(holeScore.Score)
                        && !"0".equals(holeScore.Score)) {
                    // A hole score counts only when it is neither empty nor "0"; "3" picks the
                    // choice text, while "0" falls through to the match score.
                    fragment.tv_playball_end.setText(R.string.end_command_choice);
                } else if (matchScore != null && matchScore.Match != null
                        && matchScore.Match.Score != null
                        && !"".equals(matchScore.Match.Score)
                        && !"0".equals(matchScore.Match.Score)) {
                    fragment.tv_playball_end.setText(R.string.end_command_choice);
                } else {
                    // The commit text is shown only when there is no alert, no track and no
                    // non-zero hole or match score.
                    fragment.tv_playball_end.setText(R.string.commit_game);
                }

                // 分享按钮
                if (trackRecords != null && trackRecords.size() > 0) {
                    // Sharing is enabled exactly when at least one track record exists; the alert
                    // and scores play no part here.
                    fragment.iv_drawer_share.setImageResource(
                            R.drawable.share_press_selector);
                    fragment.rl_share.setBackgroundResource(
                            R.drawable.person_share_press);
                    fragment.setShareEnbale(true);
                } else {
                    fragment.iv_drawer_share.setImageResource(
                            R.drawable.share_selector);
                    fragment.rl_share.setBackgroundResource(
                            R.drawable.person_share_tran_selector);
                    fragment.setShareEnbale(false);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The callback is called directly, so a UICallback must be passed to the
                // constructor.
                callback.onDrawerClosed();
            }
        });
    }

    /**
     * 侧滑时按滑动进度平移内容视图（缩放保持为 1）
     */
    private void slideAnim(View drawerView, float progress) {
        if (drawerView == null) return;
        // end is the part of the drawer still hidden, so 1 - end is the slide progress itself.
        float end = 1.0F - progress;
        final float scale = 1.0F;
        drawerView.setScaleX(scale);
        drawerView.setScaleY(scale);
        // Expects the drawer's parent to be the DrawerLayout whose first child is the content
        // view.
        DrawerLayout mDrawerLayout = (DrawerLayout) drawerView.getParent();
        View mContentView1 = mDrawerLayout.getChildAt(0);
        if (mContentView1 != null) {
            // Moves the content by the same share of the drawer's width, for example 0.5 progress
            // with a 600 px drawer gives 300 px.
            mContentView1.setTranslationX(
                    (1.0F - end) * drawerView.getMeasuredWidth());
            // The pivot is set at the left middle, but with scale fixed at 1 only the shift is
            // visible.
            mContentView1.setPivotX(0);
            mContentView1.setPivotY(mContentView1.getMeasuredHeight() / 2f);
            mContentView1.setScaleX(scale);
            mContentView1.setScaleY(scale);
            mContentView1.invalidate();
        }
    }

    // ======================================================================
    //  回调接口
    // ======================================================================
    /**
     * Activity 为 UIManager 提供的回调，用于执行无法在 UIManager 内部完成的操作
     */
    public interface UICallback {
        /**
         * GPS/地图模式切换
         */
        void onToggleGpsMode();

        /**
         * 洞号切换
         */
        void onHoleChanged(int nNewHoleID);

        /**
         * 重新加载地图
         */
        void onReloadMapRequested();

        /**
         * Drawer 完全关闭时的回调
         */
        void onDrawerClosed();

        /**
         * 快速切换请求
         */
        void onQuickSwitchRequested();

        /**
         * 完成比赛
         */
        void onFinishMatch();

        /**
         * 导航回退
         */
        void onNavigateBack();

        /**
         * 请求果岭图片
         */
        void onGreenImageRequested(int greenIndex);
    }
}
