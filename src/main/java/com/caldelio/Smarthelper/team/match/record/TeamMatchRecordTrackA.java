/*
 * Shows one hole's track image with shot marks drawn over it, a slide-out list of recorded shots,
 * a bottom wheel dialog for a shot's club, penalty and putt values, and a popup for picking
 * another hole. A ScoreTrackPresenter drives the screen through the RoundView callbacks: the
 * setters supply the wheel data, drawTrack builds the image and the GolfMarkView, and
 * showHoleTrace fills the list. Every touch reaches the GestureDetector from dispatchTouchEvent.
 * onDown records what was hit, onScroll drags a mark, and ACTION_UP in onTouchEvent either
 * confirms a new point or sends moved coordinates to the presenter. The edit fields
 * (clubTypeIndex, clubIdIndex, penaltyIndex, pushIndex, fairwayIndex, editIndex, isEditing) are
 * shared by the list click, long press, confirmEdit and showWheelDialog.
 */
package com.caldelio.Smarthelper.team.match.record;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;

import picker.BranchWheelAdapter;
import picker.HoleWheelAdapter;

import ui.AlertDialogHelper;

import app.scorecard2.RoundView;
import app.scorecard2.ScoreTrackPresenter;
import scorecard.ScoreTrackPresenterImpl;

import app.trace.adapter.TraceRecordAdapter;

import app.track.view.GolfMarkView;
import app.track.view.MarkAdapter;

import app.util.AnimationToggler;
import app.util.ClubUtils;
import app.util.GeoUtils2;

import wheel.ClubWheelAdapter;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import wheel.WheelScrollListener;


import java.util.ArrayList;
import java.util.List;

/**
 * 球洞记录和轨迹的展示
 */
public class TeamMatchRecordTrackA extends BaseActivity implements
        View.OnClickListener, RoundView, GestureDetector.OnGestureListener {

    /**
     * isTouchInImage moves the cover image's hit rectangle down by contentHeight divided by this
     * value. For example, a contentHeight of 1200 moves it down by 100 px.
     */
    public final float offsetDivisor = 12f;

    /**
     * Tapping a row in the shot list loads that recorded shot into the shared edit fields and
     * opens the wheel dialog in edit mode.
     */
    public final class TraceItemClickListener implements
            AdapterView.OnItemClickListener {
        @SuppressWarnings("rawtypes")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 进行修改节点的成绩
            isEditing = true;
            // The presenter's player list is used as the list of recorded shots, and it is cast to
            // TraceRecord per item.
            List players = presenter.getPlayers();
            int len=players.size();
            // Clamps a row index past the end to the last element. For example, with 5 records a
            // position of 5 becomes 4.
            position=position>=len?len-1:position;
            // editIndex is one-based, so list row 0 edits node 1.
            editIndex = position + 1;
            TraceRecord record = (TraceRecord) players.get(position);
            // The club-type and club-id wheel positions come from presenter lookups on the
            // record's club type name and id.
            clubTypeIndex = presenter.getIdByName(record.ClubsType);
            clubIdIndex = presenter.getScoreDiff(record.ClubsType,
                    record.ClubsId);
            // A missing penalty is written back into the record as "0", so the parse below yields
            // wheel item 0.
            if (record.Penalty == null) {
                record.Penalty = "0";
            }
            // Integer.parseInt throws NumberFormatException if the stored penalty is not numeric.
            penaltyIndex = Integer.parseInt(record.Penalty);
            fairwayIndex = ClubUtils.parseResultCode(record.FairwayHit);
            pushIndex = record.pushInHole;
            // On a holed-out hole the putt wheel position is the stored putt count plus one, so 2
            // putts selects item 3. Otherwise it resets to item 0.
            if (presenter.getHoleScore().isInHole) {// 进洞
                pushIndex = pushIndex + 1;
            } else {// 未进洞
                pushIndex = 0;
            }
            showWheelDialog(editIndex);
        }
    }

    /**
     * Default wheel positions for a fresh shot. The fairway wheel starts on item 1, while every
     * other wheel starts on item 0.
     */
    public void resetEditState() {
        clubTypeIndex = 0;
        fairwayIndex = 1;
        clubIdIndex = 0;
        penaltyIndex = 0;
        pushIndex = 0;
    }

    /**
     * Set by showTips and compared with "3" in showWheelDialog, so it must be set before that
     * dialog opens.
     */
    public String parValue;
    /**
     * Latest message from showTitle, which the fade animation displays when it ends.
     */
    public String score;

    /**
     * contentHeight is the screen height minus the status bar, worked out in onCreate.
     */
    public int screenWidth, screenHeight, contentHeight;

    public ListView recordList;
    public Animation fadeAnimation;

    /**
     * Flat hole index across branches, computed as branch * 9 + hole. The branch popup, the
     * previous and next buttons, and onCreate's first selectHole all read and write it.
     */
    public int currentPosition = 0;


    /**
     * Acts only when a hole score exists and the refresh icon is hidden, which is the state
     * drawTrack leaves. If the ball is not in the hole, it drops the last mark and moves straight
     * on. If it is, the user must confirm first, and the move is followed by setHoleStatus(2,
     * false).
     */
    public void onNextHole() {
        TeamMatchHoleScore holeScore = presenter.getHoleScore();
        if (holeScore != null && refreshIcon.getVisibility()==View.GONE) {
            /** 没有进洞 */
            if (!holeScore.isInHole) {
                // Removes the last mark before the presenter switches holes.
                undoLastPoint();
                presenter.nextHole();
                return;
            } else {
                /** 进洞 */
                AlertDialogHelper.showConfirmDialog(TeamMatchRecordTrackA.this, 2131822063,
                        2131822064, 2131822062,
                        new AlertDialogHelper.ConfirmListener() {
                            @Override
                            public void clickOk() {
                                undoLastPoint();
                                presenter.nextHole();
                                presenter.setHoleStatus(2, false);
                            }

                            @Override
                            public void clickCancel() {

                            }
                        });
                return;
            }
        }
    }


    // ========================================================
    /**
     * 进行滑动记录列表
     */
    public final synchronized void toggleRecordList() {
        // Does nothing while there are no records, so an empty list never slides open.
        if (records != null && records.size() > 0) {
            AnimationToggler.getInstance().toggle(this, recordList);
        }
    }

    /**
     * Toggles only when the list is visible, so calling this on a hidden list does not open it.
     */
    public final synchronized void hideRecordList() {
        if (recordList.getVisibility() == View.VISIBLE)
            toggleRecordList();
    }

    // ==================================播放动画=============================

    public void initAnimation() {
        // Stops any running fade on the score text. The Animation and its listener are created
        // only once and then reused by every showTitle.
        currentScoreText.clearAnimation();
        if (fadeAnimation == null) {
            fadeAnimation = AnimationUtils.loadAnimation(this, 2130772030);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Shows the adapter's title while the fade runs. Because recordAdapter is read
                    // here, showHoleTrace must have created it first.
                    currentScoreText.setText(recordAdapter.getTitle());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reads the score field when the animation ends, so the text shows the message
                    // from the most recent showTitle.
                    showToast(score);
                    // When no shots are recorded, the score text is replaced by the prefix alone,
                    // with an empty message.
                    if (records.size() == 0) {
                        showToast("");
                    }

                }
            });
        }
    }


    /********************** wheel view ************************************/

    public RelativeLayout wheelMask;
    /**
     * Wheels of the bottom shot dialog. Their adapters are built in setUpWheelView, and the push
     * wheel's adapter is rebuilt on each showWheelDialog.
     */
    public MyWheelView penaltyWheel, clubNameWheel, clubWheel, fairwayWheel,
            pushWheel;
    public Dialog wheelDialog;
    public LayoutInflater inflater;
    public View wheelView;
    /**
     * Items of the penalty wheel, supplied by setSteps before setUpWheelView runs.
     */
    public List<String> steps;

    public TextView confirmText, cancelText, tipsText, fairwayLabel;

    public int clubTypeIndex;
    public int clubIdIndex;
    public int penaltyIndex, pushIndex;
    public int fairwayIndex;
    public List<Clubs> clubs;
    /**
     * One-based number of the node being edited. It is passed on unchanged to setBranchViews and
     * setHoleViews when the dialog is confirmed.
     */
    public int editIndex;// 要编辑的节点
    /**
     * Node targeted by the open dialog. It decides the push wheel's items and whether the fairway
     * wheel is shown.
     */
    public int selectedIndex;
    /**
     * True when an existing node is being changed. When false, the dialog is for a freshly placed
     * point, and cancelling it removes that point.
     */
    public boolean isEditing;
    /**
     * Shadow, gradient and highlight colours passed to both WheelViewSP wheels in the branch
     * popup.
     */
    public final int[] gradientColors = new int[]{-1996488705, 1627389951,
            553648127};
    public final int wheelShadowColor = -16777216;
    public final int wheelHighlightColor = 2131100209;

    /**
     * 设置 球杆 挥杆方向 惩罚杆数 推杆数等
     */
    public void setUpWheelView() {

        // Builds the shot dialog once, from onCreate. It reads steps, holeNames and clubs, and
        // clubs must be non-empty because clubs.get(0) seeds the club-name wheel.
        inflater = LayoutInflater.from(this);
        wheelView = inflater.inflate(2131493537, null);
        wheelMask = (RelativeLayout) wheelView
                .findViewById(R.id.rv_mask);
        wheelDialog = DialogFactory.createDialog(this, wheelView, Gravity.BOTTOM, 1.0, 0.0);
        // Cancelling with back or an outside touch on a new point removes that point, the same way
        // the cancel button does.
        wheelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (!isEditing) {
                    undoLastPoint();
                }
            }
        });

        wheelDialog.getWindow().setWindowAnimations(2131886340);
        // Background alpha 150 of 255 gives a partly see-through mask behind the wheels.
        wheelMask.getBackground().setAlpha(150);

        tipsText = (TextView) wheelView.findViewById(R.id.tv_wheel_tips);
        confirmText = (TextView) wheelView.findViewById(R.id.tv_done);
        cancelText = (TextView) wheelView.findViewById(R.id.tv_cancel);
        confirmText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        clubWheel = (MyWheelView) wheelView.findViewById(R.id.wheel_club);
        clubNameWheel = (MyWheelView) wheelView.findViewById(R.id.wheel_clubname);
        fairwayWheel = (MyWheelView) wheelView.findViewById(R.id.wheel_fairway);
        fairwayLabel = (TextView) wheelView
                .findViewById(R.id.tv_direction_label);
        penaltyWheel = (MyWheelView) wheelView.findViewById(R.id.wheel_penalty);
        pushWheel = (MyWheelView) wheelView.findViewById(R.id.wheel_push);

        fairwayWheel.setViewAdapter(new MarkAdapter(this));
        penaltyWheel.setViewAdapter(new StringWheelAdapter(this, steps));
        pushWheel.setViewAdapter(new StringWheelAdapter(this, holeNames));
        clubWheel.setViewAdapter(new ClubWheelAdapter(this, clubs));
        clubNameWheel.setViewAdapter(new StringWheelAdapter(this, clubs.get(0).name));
        clubWheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(MyWheelView wheel) {

            }

            // When the club-type wheel stops, the name wheel is rebuilt with that type's names and
            // reset to the first entry. This keeps the name index within the new list.
            @Override
            public void onScrollingFinished(MyWheelView wheel) {
                int position = clubWheel.getCurrentItem();
                clubNameWheel.setViewAdapter(new StringWheelAdapter(
                        TeamMatchRecordTrackA.this, clubs.get(position).name));
                clubNameWheel.setCurrentItem(0);
            }

        });
    }

    /**
     * 挥一杆
     */
    public final void showWheelDialog(int selectedIndex) {
        // Opens the shot dialog and positions every wheel from the shared edit fields. The dialog
        // is shown only if it is not already open.
        if (!wheelDialog.isShowing()) {
            wheelDialog.show();
        }
        int count = presenter.getPlayerCount();
        // An argument of -1 means the node is taken from the mark view's update index. If that is
        // also -1, the node after the last player is used, for example 4 when getPlayerCount() is
        // 3.
        if (selectedIndex == -1) {
            this.selectedIndex = markView.getUpdateIndex();
            if (this.selectedIndex == -1) {
                this.selectedIndex = presenter.getPlayerCount() + 1;
            }
        } else {
            this.selectedIndex = selectedIndex;
        }
        // A node at or past the player count lists hole names on the push wheel. Otherwise it
        // lists player names and the push position resets to 0. For example, with count 3, node 3
        // gets hole names and node 2 gets player names.
        if (this.selectedIndex >= count) {
            pushWheel.setViewAdapter(new StringWheelAdapter(this, holeNames));
        } else {
            pushWheel.setViewAdapter(new StringWheelAdapter(this, playerNames));
            pushIndex = 0;
        }
        /** 设置wheel view 的位置 和 内容 */
        presenter.setHoleMode(isEditing, this.selectedIndex);
        // The name wheel is rebuilt for clubTypeIndex before clubIdIndex is applied, so the id
        // index points into that type's name list.
        clubNameWheel.setViewAdapter(new StringWheelAdapter(this, clubs
                .get(clubTypeIndex).name));
        clubWheel.setCurrentItem(clubTypeIndex);
        clubNameWheel.setCurrentItem(clubIdIndex);
        penaltyWheel.setCurrentItem(penaltyIndex);
        pushWheel.setCurrentItem(pushIndex);

        // The fairway wheel appears only for the first node on a hole whose par is not "3".
        // parValue must already have been set by showTips.
        if (this.selectedIndex != 1 || parValue.equals("3")) {
            fairwayLabel.setVisibility(View.GONE);
            fairwayWheel.setVisibility(View.GONE);
        } else {
            fairwayLabel.setVisibility(View.VISIBLE);
            fairwayWheel.setVisibility(View.VISIBLE);
            fairwayWheel.setCurrentItem(fairwayIndex);
        }
    }

    // ==========================================================
    public Bitmap trackBitmap;

    public ScoreTrackPresenter presenter;

    public List<String> holeNames;
    public List<String> playerNames;// 球员名
    public List<TraceRecord> records;
    public TraceRecordAdapter recordAdapter;

    public TextView currentScoreText;

    // 底部菜单
    public LinearLayout bottomLayout, menuLayout;

    public RelativeLayout bottomBar;
    public RelativeLayout trackContainer;

    /**
     * Touches inside coverImage's shifted rectangle count as image hits and start new points.
     * refreshIcon's visibility also decides whether onNextHole runs.
     */
    public ImageView coverImage, refreshIcon, hintImage;
    /** 轨迹图上的点和路线 */
    public GolfMarkView markView;
    public TextView exitButton, reloadButton, titleText, parText;
    public TextView prevText, nextText, confirmBranchButton;

    /**
     * Set by the presenter. While true, dragging from the image does not move the pending point,
     * and releasing does not confirm a new one.
     */
    public boolean showTrack;
    public LinearLayout topBar;

    public ProgressDialog progressDialog;

    public ProgressBar progressBar;

    public FrameLayout frame;

    /**
     * 关闭对话框
     */
    public final void dismessDialog() {
        // Does nothing when no progress dialog has been created yet.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 显示进度对话框
     *
     * @param progressInfoId
     */
    public final void loadProgressDialog(int progressInfoId) {
        // A single ProgressDialog is reused. It cannot be cancelled, so it stays up until
        // dismessDialog or onPause closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources()
                .getString(progressInfoId));
        progressDialog.show();
    }

    // 返回按钮
    @Override
    public void onBackPressed() {

        // Back does not finish the activity directly. Unless it is a rapid repeat click, it hands
        // control to presenter.updateView.
        if (!CommonUtils.isQuickClick()) {
            presenter.updateView();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is fed to the gesture detector before normal dispatch, so onDown, onScroll
        // and onLongPress fire even when a child view consumes the event. The return value still
        // comes from normal dispatch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_done:// 完成
                // A new point is saved with setBranchViews, and an edit with setHoleViews, which
                // also receives selectedIndex. Both read the current positions of all five wheels.
                if (!isEditing) {
                    presenter.setBranchViews(markView, clubWheel.getCurrentItem(),
                            clubNameWheel.getCurrentItem(), penaltyWheel
                                    .getCurrentItem(), pushWheel
                                    .getCurrentItem(), fairwayWheel.getCurrentItem(),
                            editIndex);
                } else {
                    presenter.setHoleViews(markView, clubWheel.getCurrentItem(),
                            clubNameWheel.getCurrentItem(), penaltyWheel
                                    .getCurrentItem(), pushWheel
                                    .getCurrentItem(), fairwayWheel.getCurrentItem(),
                            editIndex, selectedIndex);
                }
                wheelDialog.dismiss();
                break;
            case R.id.tv_cancel:
                // Cancelling a new point removes its mark, while cancelling an edit leaves the
                // existing marks alone.
                if (!isEditing) {
                    undoLastPoint();
                }
                wheelDialog.dismiss();
                break;
            case R.id.tv_branch_confirm: {
                branchPopup.dismiss();
                // The two wheels are combined into a flat hole index. For example, branch 1 and
                // hole 4 give 1 * 9 + 4 = 13. The presenter is called only when the index actually
                // changes.
                int position = branchWheel.getCurrentItem() * 9 + holeWheel.getCurrentItem();
                if (currentPosition != position) {
                    currentPosition = position;
                    presenter.selectHole(position);
                }
                break;
            }
            case R.id.tv_pre_hole:// 上一个球洞
                // Wraps backwards: from index 0 it goes to getHoleIndex() - 1, which is 17 when
                // that returns 18.
                if (currentPosition == 0) {
                    currentPosition = presenter.getHoleIndex() - 1;
                } else {
                    currentPosition = currentPosition - 1;
                }
                presenter.selectHole(currentPosition);
                break;
            case R.id.ll_head_tittle:
                showBranchPopup();
                hideRecordList();
                break;
            case R.id.tv_next_hole:
                // Wraps forwards: from the last index (getHoleIndex() - 1) it goes back to 0.
                if (currentPosition == presenter.getHoleIndex() - 1) {
                    currentPosition = 0;
                } else {
                    currentPosition = currentPosition + 1;
                }
                presenter.selectHole(currentPosition);
                break;
            case R.id.iv_record_list:// 挥杆记录
                toggleRecordList();
                break;
            case R.id.tv_next:
                // The quick-click guard stops a double tap from advancing two holes.
                if (!CommonUtils.isQuickClick()) {
                    onNextHole();
                }
                break;
            case R.id.iv_refresh:
                presenter.hideProgress();
                break;
            case R.id.tv_exit:
                // 退出
                if (!CommonUtils.isQuickClick()) {
                    presenter.updateView();
                }
                break;
            case R.id.tv_reload:
                // 重新球场，刷新
                loadProgressDialog(2131822413);
                presenter.doGetScore();
                break;
            default:
                break;
        }
    }

    // ======手势控制
    public GestureDetector gestureDetector;

    /**
     * Runs on each down event and resets all three hit flags. hitImage and hitImageNow are set
     * together when the touch lands in the cover image, and hitTrack is set when it lands on an
     * existing mark.
     */
    public final void checkTouch(float[] point) {
        hitImage = false;
        hitTrack = false;
        hitImageNow = false;
        if (isTouchInImage(coverImage, point)) {
            hitImage = true;
            hitImageNow = true;
        }
        if (markView != null) {
            if (markView.hitTest(point))
                hitTrack = true;
        }
    }

    public final boolean isTouchInImage(ImageView imageView, float[] point) {
        // Both the top and the bottom of the image's bounds move down by contentHeight /
        // offsetDivisor, while the touch point stays in raw event coordinates. For example, a
        // contentHeight of 1800 moves the rectangle down by 150 px.
        return GeoUtils2.createRectF(imageView.getLeft(), imageView.getTop()
                        + contentHeight / offsetDivisor, imageView.getRight(),
                imageView.getBottom() + contentHeight / offsetDivisor)
                .contains(point[0], point[1]);
    }

    /**
     * hitImage and hitTrack come from the last down event. isRecording is set by the presenter
     * through setRecording. onTouchEvent tests them together on release.
     */
    public boolean hitImage;
    public boolean hitTrack;
    public boolean isRecording;
    public boolean hitImageNow;
    public WindowManager windowManager;
    public ImageView trackImage;

    // 画球洞球道轨迹和远景图
    @Override
    public void drawTrack(Bitmap backgroundBitmap, float angle,
                          Double... ds) {
        // ds must hold at least four values: the x and y of two map reference points, A and B.
        // They are kept in fields and given to the new GolfMarkView to map coordinates onto the
        // bitmap.
        double viewAx = ds[0], viewAy = ds[1], viewBx = ds[2], viewBy = ds[3];
        mapAx = viewAx;
        mapAy = viewAy;
        mapBx = viewBx;
        mapBy = viewBy;
        trackBitmap = backgroundBitmap;
        // Switches the frame from its loading or finished state to the track state, and turns back
        // on the hole navigation that clearTrack turned off.
        trackContainer.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        frame.setBackgroundColor(getResources().getColor(2131099868));
        prevText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        // The ImageView is created once and reused. The mark view is created again on every draw,
        // so marks from the previous hole are dropped.
        if (trackImage == null) {
            trackImage = new ImageView(this);
            trackImage.setScaleType(ImageView.ScaleType.CENTER);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                trackBitmap.getWidth(), trackBitmap.getHeight());
        trackImage.setLayoutParams(params);
        markView = new GolfMarkView(this, trackBitmap.getWidth(),
                trackBitmap.getHeight(), mapAx, mapAy, mapBx, mapBy, angle,
                trackImage.getMatrix());
        ViewGroup.LayoutParams trackViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        markView.setLayoutParams(trackViewParams);
        // The image is added first and the marks second, so the marks draw on top of the bitmap.
        trackContainer.removeAllViews();
        trackContainer.addView(trackImage);
        trackContainer.addView(markView);

        trackImage.setImageBitmap(trackBitmap);
        trackImage.requestLayout();
        // Shifts the image content vertically by half the angle. For example, an angle of 30 gives
        // scrollTo(0, -15).
        trackImage.scrollTo(0, -(int) (0.5 * angle));
    }

    public double mapAx, mapAy, mapBx, mapBy;

    @Override
    public void clearTrack() {
        // Removing and re-adding the progress bar makes it the frame's last child, so it draws
        // above the track. Hole navigation stays off while loading.
        frame.removeView(progressBar);
        frame.addView(progressBar);
        progressBar.setVisibility(View.VISIBLE);
        prevText.setOnClickListener(null);
        nextText.setOnClickListener(null);
    }

    @Override
    public void finishRound() {
        // End-of-round state: the refresh icon is shown and the track hidden. With the icon
        // visible, onNextHole does nothing.
        refreshIcon.setVisibility(View.VISIBLE);
        trackContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        frame.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        prevText.setOnClickListener(this);
        nextText.setOnClickListener(this);
    }

    // ================================================================================
    @Override
    public void pause() {
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCoverImage() {
        coverImage.setVisibility(View.GONE);
    }

    @Override
    public void resume() {
        // Drops the bitmap reference and asks for garbage collection. It then clears the score
        // message and closes any open dialog or popup through hideLoading.
        if (trackBitmap != null) {
            trackBitmap = null;
            System.gc();
            System.runFinalization();
        }
        showToast("");
        hideLoading();
    }

    /********************** branch *************************/
    public List<Hole> holes;
    public PopupWindow branchPopup;
    public View popupView;
    public WheelViewSP branchWheel, holeWheel;

    public final void showBranchPopup() {
        // The branch list comes from the presenter, and holes defaults to the first branch's holes
        // when none have been chosen yet.
        final List<Branch> branches = presenter.getBranches();
        if (holes == null) {
            holes = branches.get(0).Hole;
        }
        // The popup and its wheels are built only on first use and reused on every later call.
        if (branchPopup == null) {
            inflater = LayoutInflater.from(this);
            popupView = inflater.inflate(2131493340, null);
            wheelMask = (RelativeLayout) popupView
                    .findViewById(R.id.rv_mask);
            wheelMask.getBackground().setAlpha(150);
            // A tap on the mask outside the wheels closes the popup without selecting anything.
            wheelMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    branchPopup.dismiss();
                }
            });

            confirmBranchButton = (TextView) popupView
                    .findViewById(R.id.tv_branch_confirm);
            confirmBranchButton.setOnClickListener(this);

            branchWheel = (WheelViewSP) popupView
                    .findViewById(R.id.wheel_branch);
            holeWheel = (WheelViewSP) popupView
                    .findViewById(R.id.wheel_hole);
            branchWheel.setWheelColors(wheelShadowColor, gradientColors,
                    wheelHighlightColor);
            holeWheel.setWheelColors(wheelShadowColor, gradientColors,
                    wheelHighlightColor);
            branchWheel.setAdapter(new BranchWheelAdapter(branches));
            // 联动
            branchWheel.addScrollingListener(new app.wheel.listener.WheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelViewSP wheel) {

                }

                @Override
                public void onScrollingFinished(WheelViewSP wheel) {
                    // The hole wheel is reloaded with the branch selected when scrolling finishes.
                    holes = branches.get(branchWheel.getCurrentItem()).Hole;
                    holeWheel.setAdapter(new HoleWheelAdapter(holes));
                }
            });

            branchPopup = new PopupWindow(popupView);
            branchPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            branchPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            branchPopup.setFocusable(true);
            branchPopup.setAnimationStyle(2131886084);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            branchPopup.setBackgroundDrawable(dw);
        }
        // The wheels are placed from the flat index. For example, 13 gives branch 13 / 9 = 1 and
        // hole 13 % 9 = 4, which assumes 9 holes per branch.
        branchWheel.setCurrentItem(currentPosition / 9);
        holes = branches.get(branchWheel.getCurrentItem()).Hole;
        holeWheel.setAdapter(new HoleWheelAdapter(holes));
        holeWheel.setCurrentItem(currentPosition % 9);
        if (!branchPopup.isShowing()) {
            branchPopup.showAtLocation(menuLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A hit test runs on every down event, before any scroll or long press.
        float[] point = new float[]{e.getX(), e.getY()};
        checkTouch(point);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onLongPress(MotionEvent e) {
        // A long press on an existing mark with update index above 0 loads record updateIndex - 1
        // into the edit fields, since the index is one-based. It then opens the dialog with -1, so
        // the dialog reads the same index back from the mark view.
        List players = presenter.getPlayers();
        float[] point = new float[]{e.getX(), e.getY()};
        if (markView != null) {
            if (markView.hitTest(point)) {
                int updateIndex = markView.getUpdateIndex();
                // isEditing becomes true as soon as a mark is hit, even when the update index does
                // not lead to a dialog.
                isEditing = true;
                if (updateIndex > 0) {
                    editIndex = updateIndex;
                    TraceRecord record = (TraceRecord) players
                            .get(updateIndex - 1);
                    clubTypeIndex = presenter
                            .getIdByName(record.ClubsType);
                    clubIdIndex = presenter.getScoreDiff(
                            record.ClubsType, record.ClubsId);
                    if (record.Penalty == null) {
                        record.Penalty = "0";
                    }
                    penaltyIndex = Integer.parseInt(record.Penalty);
                    fairwayIndex = ClubUtils
                            .parseResultCode(record.FairwayHit);
                    pushIndex = record.pushInHole;
                    if (presenter.getHoleScore().isInHole) {// 进洞
                        pushIndex = pushIndex + 1;
                    } else {// 未进洞
                        pushIndex = 0;
                    }
                    hideRecordList();
                    showWheelDialog(-1);
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Uses the current pointer position (e2), not the start of the gesture.
        float[] point = new float[]{e2.getX(), e2.getY()};
        handleDrag(point);
        return false;
    }

    public final void handleDrag(float[] point) {
        // A drag that began on the image and is not in show-track mode goes to handleTouch(point,
        // false, false). A drag that began on a mark goes to handleTouch(point, true, false).
        if (hitImage && !showTrack && markView != null) {
            markView.handleTouch(point, false, false);
        } else if (hitTrack) {
            markView.handleTouch(point, true, false);
        }

    }

    /** 当确认触摸图片时单击 */
    public final void confirmEdit() {
        // Acts only when the mark view holds a pending point. It resets the presenter and the edit
        // fields, switches to new-shot mode, and opens the dialog only when the presenter's count
        // is above 1.
        if (markView.confirmPending()) {
            presenter.reset();
            resetEditState();
            isEditing = false;
            if (presenter.getCount() > 1) {
                hideRecordList();
                showWheelDialog(-1);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap inside the top bar, below its first 30 px, closes the shot list.
        if (e.getY() > (topBar.getTop() + 30) && e.getY() < topBar.getBottom())
            hideRecordList();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with ACTION_MASK keeps the action type and drops the pointer-index bits.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        float[] point;
        if (markView != null) {
            // On release while recording, a drag that started on the image and ended outside it
            // confirms a new point. Any other release after an image or mark hit sends the marks'
            // coordinates to the presenter and clears the pending point. Release returns true.
            if (action == MotionEvent.ACTION_UP) {
                point = new float[]{event.getX(), event.getY()};
                if (!isTouchInImage(coverImage, point) && hitImage && isRecording) {
                    if (hitImageNow && !showTrack) {
                        confirmEdit();
                    }
                } else {
                    if (hitImage || hitTrack) {
                        hitTrack = false;
                        presenter.setCoordinates(markView);
                        markView.clearPending();
                    }
                }
                return true;
            } else if (markView != null) {
                // Before any track exists, the event goes to the default Activity handling.
                return gestureDetector.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493057);
        // The gesture detector must exist before any touch, because dispatchTouchEvent uses it
        // unconditionally.
        gestureDetector = new GestureDetector(this, this);
        setUpView();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // contentHeight is used by isTouchInImage to line the image rectangle up with the touch
        // coordinates.
        contentHeight = screenHeight - GeoUtils2.getStatusBarHeight(this);

        presenter = new ScoreTrackPresenterImpl(this,
                this, screenHeight, screenWidth);
        // Loads the first hole at index 0. setUpWheelView runs only after the presenter exists and
        // this call returns, because it reads the clubs, steps and holeNames lists supplied
        // through the RoundView setters.
        presenter.selectHole(currentPosition);
        setUpWheelView();
    }

    @Override
    public void showExitDialog() {
        // Closes any progress dialog before asking. Confirming closes the activity, while
        // cancelling shows progress again and calls presenter.setEditable(true).
        dismessDialog();
        AlertDialogHelper.showConfirmDialog(TeamMatchRecordTrackA.this,
                2131822439, 2131822440, 2131822442,
                new AlertDialogHelper.ConfirmListener() {
                    @Override
                    public void clickOk() {
                        finish();
                    }

                    @Override
                    public void clickCancel() {
                        loadProgressDialog(2131822412);
                        presenter.setEditable(true);
                    }
                });
    }

    public final void setUpView() {
        trackContainer = (RelativeLayout) findViewById(R.id.rl_track_container);
        topBar = (LinearLayout) this.findViewById(R.id.ll_top_bar);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        frame = (FrameLayout) findViewById(R.id.frame);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
        hintImage = (ImageView) findViewById(R.id.iv_hint);
        progressBar = (ProgressBar) findViewById(R.id.pb_no_course);
        // The record-list button is also the anchor that showBranchPopup uses to position the
        // popup.
        menuLayout = (LinearLayout) findViewById(R.id.iv_record_list);
        menuLayout.setOnClickListener(this);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_menu);
        // Alpha 225 of 255 leaves the bars nearly opaque.
        bottomBar.getBackground().setAlpha(225);
        bottomLayout.getBackground().setAlpha(225);
        refreshIcon.setOnClickListener(this);

        exitButton = (TextView) findViewById(R.id.tv_exit);
        exitButton.setOnClickListener(this);
        reloadButton = (TextView) findViewById(R.id.tv_reload);

        reloadButton.setOnClickListener(this);
        exitButton.setText(2131822443);
        reloadButton.setText(2131822446);

        recordList = (ListView) findViewById(R.id.lv_scores_record);
        recordList.getBackground().setAlpha(225);
        titleText = (TextView) findViewById(R.id.tv_cu_hole);
        parText = (TextView) findViewById(R.id.tv_par);
        currentScoreText = (TextView) findViewById(R.id.tv_score);
        prevText = (TextView) findViewById(R.id.tv_pre_hole);
        nextText = (TextView) findViewById(R.id.tv_next_hole);
        prevText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        findViewById(R.id.ll_head_tittle).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        // Rows of the shot list open the edit dialog through TraceItemClickListener.
        recordList.setOnItemClickListener(new TraceItemClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the track bitmap if it is still live, then clears the static club list in
        // ClubUtils and releases the AnimationToggler singleton before notifying the presenter.
        if (trackBitmap != null && !trackBitmap.isRecycled()) {
            trackBitmap.recycle();
            trackBitmap = null;
        }
        System.gc();
        if (ClubUtils.clubs != null) {
            ClubUtils.clubs.clear();
            ClubUtils.clubs = null;
        }
        AnimationToggler.getInstance().releaseInstance();
        presenter.showEmpty();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void showClubs(ArrayList<?> coordinates) {
        // markView must already exist, which means drawTrack has run for the current hole.
        markView.setCoordinates((ArrayList) coordinates);

    }

    @Override
    public void onPause() {
        super.onPause();
        dismessDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showToast(String message) {
        // Every message is written to the score text after a fixed label, and an empty message
        // leaves only the label.
        currentScoreText.setText("\u5f53\u524d\u6210\u7ee9\uff1a" + message);
    }

    @Override
    public void showError(String errorString) {
        // The tips text belongs to the wheel dialog, so setUpWheelView must already have run.
        tipsText.setText(errorString);
    }

    @Override
    public void setHoles(List<String> holes) {
        // Read whenever showWheelDialog rebuilds the push wheel, so a later call affects the next
        // dialog that opens.
        this.holeNames = holes;
    }

    @Override
    public void setPlayerNames(List<String> names) {
        this.playerNames = names;
    }

    @Override
    public void setClubs(List<Clubs> clubs) {
        this.clubs = clubs;

    }

    @Override
    public void setSteps(List<String> steps) {
        // Read only when setUpWheelView builds the penalty wheel, so it must be set before that.
        this.steps = steps;
    }

    @Override
    public void showTitle(String message) {
        // Stores the message for the animation's end callback, then replays the fade on the score
        // text.
        score = message;
        initAnimation();
        currentScoreText.startAnimation(fadeAnimation);
    }

    @Override
    public void stopScoreAnimation() {
        hideRecordList();
        currentScoreText.clearAnimation();
    }

    @Override
    public void showHoleTrace(TeamMatchHoleScore holeScore, List<TraceRecord> records) {
        // The field is replaced even with null, which makes toggleRecordList do nothing. The
        // adapter is created on the first non-null list and updated in place after that.
        this.records = records;
        if (records != null) {
            if (recordAdapter == null) {
                recordAdapter = new TraceRecordAdapter(this, holeScore,
                        records);
                recordList.setAdapter(recordAdapter);
            } else {
                recordAdapter.setRecords(records, holeScore);
            }
        }
    }

    @Override
    public void showTips(String... str) {
        // str[0] is the hole's par and str[1] is the hole title, so at least two values are
        // expected.
        parValue = str[0];
        parText.setText("PAR " + parValue);
        titleText.setText(str[1]);
    }

    @Override
    public void hideLoading() {
        // Closes the wheel dialog and the branch popup only if each one exists and is showing.
        if (wheelDialog != null && wheelDialog.isShowing()) {
            wheelDialog.dismiss();
        }
        if (branchPopup != null && branchPopup.isShowing()) {
            branchPopup.dismiss();
        }
    }

    @Override
    public void refreshAll() {
        dismessDialog();
        finish();
    }

    @Override
    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    @Override
    public GolfMarkView getTrackView() {
        return markView;
    }

    @Override
    public void setShowTrack(boolean need) {
        showTrack = need;
    }

    @Override
    public void startRecording() {
        hintImage.setVisibility(View.GONE);
    }

    @Override
    public void submitScore() {
        // Shows a blocking progress dialog and makes the presenter editable without asking for
        // confirmation, unlike showLoading and showConfirmDialog.
        loadProgressDialog(2131822412);
        presenter.setEditable(true);
    }

    @Override
    public void showLoading() {
        // Asks for confirmation first. Confirming shows progress and calls setEditable(true),
        // while cancelling does nothing.
        AlertDialogHelper.showConfirmDialog(TeamMatchRecordTrackA.this,
                2131822437, 2131822440,
                2131822441, new AlertDialogHelper.ConfirmListener() {
                    @Override
                    public void clickOk() {
                        loadProgressDialog(2131822412);
                        presenter.setEditable(true);
                    }

                    @Override
                    public void clickCancel() {

                    }
                });

    }

    @Override
    public void showConfirmDialog() {
        AlertDialogHelper.showConfirmDialog(TeamMatchRecordTrackA.this,
                2131822438, 2131822440,
                2131822441, new AlertDialogHelper.ConfirmListener() {
                    @Override
                    public void clickOk() {
                        loadProgressDialog(2131822412);
                        presenter.setEditable(true);
                    }

                    @Override
                    public void clickCancel() {

                    }
                });

    }

    public final void undoLastPoint() {
        // Acts only when the presenter reports at least one point. The count is read again after
        // refreshTable, so the removed mark index reflects the presenter's state after the
        // refresh.
        if (presenter.getCount() > 0) {
            presenter.refreshTable();
            markView.removePoint(presenter.getCount());
        }

    }
}
