/*
 * An Android activity that replays a recorded team-match round one hole at a time. It shows the
 * course track image with shot marks, the par and hole details, the current score, and a
 * shot-record list that can be toggled open and shut. It is the RoundView for a
 * ScoreTrackPresenter created in onCreate: the activity tells the presenter which hole to load,
 * and the presenter calls back into methods such as showTips, drawTrack, showTitle and
 * showHoleTrace. currentHole is a single flat index shared by the prev/next buttons and the
 * two-wheel picker. clearTrack removes the prev/next listeners while a hole loads, and drawTrack
 * or finishRound puts them back.
 */
package com.caldelio.Smarthelper.team.match.record;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.scorecard2.MatchControlView;
import app.scorecard2.RoundView;
import app.scorecard2.ScoreTrackPresenter;
import app.trace.adapter.TraceRecordAdapter;
import app.track.view.GolfMarkView;
import app.util.ActionRegistry;
import app.util.AnimationToggler;
import app.util.ClubUtils;
import app.wheel.listener.WheelScrollListener;

import picker.BranchWheelAdapter;
import picker.HoleWheelAdapter;

public class TeamMatchSeeTrackA extends BaseActivity implements View.OnClickListener, RoundView {
    public ImageView hintImage;
    public ListView traceList;
    public TextView holeInfoText;
    public TextView parLabel;
    public TextView scoreText;
    public TextView titleText;
    public TextView prevButton;
    public TextView nextButton;
    public ProgressBar loadingBar;
    public WindowManager windowManager;

    public int screenWidth;
    public int screenHeight;
    /**
     * Zero-based flat index over every hole of the round. The picker splits it into currentHole /
     * 9 for the branch wheel and currentHole % 9 for the hole wheel, so hole 13 becomes branch 1,
     * position 4.
     */
    public int currentHole = 0;

    /**
     * Holes of the branch shown in the picker. Set lazily in showHolePicker and replaced whenever
     * the branch wheel stops scrolling.
     */
    public List<Hole> holes;

    public View pickerView;
    public TextView confirmButton;
    public LinearLayout toolbar;
    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    public WheelViewSP holeWheel;
    public WheelViewSP branchWheel;
    public TextView finishButton;
    public LayoutInflater inflater;
    public RelativeLayout pickerMask;
    public PopupWindow holePickerPopup;
    public final int shadowColor = 0xFF000000;
    public final int[] gradientColors = {0x88FFFFFF, 0x60FFFFFF, 0x20FFFFFF};
    public final int wheelTextColor = 2131100209;

    public MatchControlView trackPresenter;
    public RelativeLayout trackContainer;
    public FrameLayout contentFrame;
    public ImageView trackButton;
    public GolfMarkView trackView;

    /**
     * Filled from the first four doubles of drawTrack in the order left, top, right, bottom, then
     * passed to GolfMarkView.
     */
    public double boundLeft, boundTop, boundRight, boundBottom;//球场边界
    public ImageView trackImage;
    public PopupWindow trackPopup;
    public List<TraceRecord> traceRecords;
    public Bitmap trackBitmap;
    public TraceRecordAdapter traceAdapter;

    public String par;
    /**
     * Score string from the last showTitle call. It is written to scoreText only when the score
     * animation ends.
     */
    public String lastScore;
    public Animation scoreAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493058);
        // Views must be bound before the presenter exists, because its callbacks write to these
        // views straight away.
        setUpView();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Height is passed before width, in the order the presenter's constructor takes them.
        trackPresenter = new ScoreTrackPresenter(this, this, screenHeight, screenWidth);
        trackPresenter.selectHole(currentHole);
    }

    /**
     * Stops any running animation on scoreText. The animation and its listener are created only on
     * the first call, so every later showTitle reuses the same instance. The listener reads
     * traceAdapter and traceRecords, so showHoleTrace must have set them before an animation runs.
     */
    public void initScoreAnimation() {//获取上一交击数后的动画
        scoreText.clearAnimation();
        if (scoreAnimation == null) {
            scoreAnimation = AnimationUtils.loadAnimation(this, 2130772030);
            scoreAnimation.setAnimationListener(new Animation.AnimationListener() {//1.获取成绩上的动画。2.提示球员当前是第几杆状态。

                public void onAnimationStart(Animation animation) {
                    scoreText.setText(traceAdapter.getTitle());
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    showToast(lastScore);
                    // With no shot records, the score shown a moment earlier is replaced by the
                    // bare prefix.
                    if (traceRecords.size() == 0) {
                        showToast("");
                    }
                }
            });
        }
    }

    /**
     * Binds every view and wires its click handler to this activity. Must run before any presenter
     * callback.
     */
    public final void setUpView() {
        trackContainer = findViewById(R.id.rl_track);
        contentFrame = findViewById(R.id.layout_main_contentframe);
        trackButton = findViewById(R.id.b_view_trace);
        hintImage = findViewById(R.id.anim_score);
        loadingBar =  findViewById(R.id.pb_gettrack);
        toolbar =  findViewById(R.id.v1_saneui_mine_record_swing_view_show);
        toolbar.setOnClickListener(this);
        topBar = findViewById(R.id.head_view);
        bottomBar = findViewById(R.id.bottom_view);
        // An alpha of 225 out of 255 leaves the bars and the list slightly see-through.
        topBar.getBackground().setAlpha(225);
        bottomBar.getBackground().setAlpha(225);
        trackButton.setOnClickListener(this);
        finishButton =  findViewById(R.id.tv_record_finish_butt);
        finishButton.setOnClickListener(this);
        traceList = findViewById(R.id.rl_tracelist);
        traceList.getBackground().setAlpha(225);
        holeInfoText = findViewById(R.id.tv_current_hole);
        parLabel = findViewById(R.id.tv_hole_par);
        scoreText = findViewById(R.id.v1_saneui_mine_record_swing_title);
        // titleText is the same view as scoreText, so showError and showToast overwrite each
        // other.
        titleText = scoreText;
        prevButton = findViewById(R.id.left_butt);
        nextButton = findViewById(R.id.right_butt);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.tv_switch_hole).setOnClickListener(this); //点选球洞切换。
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap only if it is not already recycled. Also clears the static
        // ClubUtils.clubs list and releases the AnimationToggler singleton, both of which outlive
        // this activity.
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The picker's confirm button also lands here, because showHolePicker sets this activity
        // as its listener.
        switch (view.getId()) {
            case R.id.b_view_trace: //查看轨迹
                trackPresenter.hideProgress();
                break;
            case R.id.right_butt: //切换到下洞
                // getHoleIndex() serves as the hole count. With 18 holes, Next from index 17 wraps
                // back to 0.
                if (currentHole == trackPresenter.getHoleIndex() - 1) {
                    currentHole = 0;
                } else {
                    currentHole++;
                }
                trackPresenter.selectHole(currentHole);
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.5.3.13");
                break;
            case R.id.left_butt://切換到上洞
                // Previous wraps the other way: with 18 holes, index 0 goes to 17.
                if (currentHole == 0) {
                    currentHole = trackPresenter.getHoleIndex() - 1;
                } else {
                    currentHole--;
                }
                trackPresenter.selectHole(currentHole);
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.5.3.12");
                break;
            case R.id.tv_switch_hole://选择洞
                showHolePicker();
                // If the list is open, this calls uploadTraceRecords, which toggles the list
                // through AnimationToggler.
                refreshTraceListIfVisible();
                break;
            case R.id.v1_saneui_mine_record_swing_view_show: //查看击球记录
                uploadTraceRecords();
                break;
            case R.id.tv_record_finish_butt: //结束记录
                // isQuickClick drops rapid repeat taps, so the event is logged and finish runs
                // once.
                if (!CommonUtils.isQuickClick()) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.5.3.11");
                    finish();
                }
                break;
            case R.id.b_hole_confirm:
                holePickerPopup.dismiss();
                // Rebuilds the flat index from both wheels: branch 1 and hole position 4 give 1 *
                // 9 + 4 = 13. The presenter is asked to load only when the hole actually changed.
                int holeIndex = branchWheel.getCurrentItem() * 9 + holeWheel.getCurrentItem();
                if (currentHole != holeIndex) {
                    currentHole = holeIndex;
                    trackPresenter.selectHole(currentHole);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 列表可见时刷新击球记录列表
     */
    public final synchronized void refreshTraceListIfVisible() {
        if (traceList.getVisibility() == View.VISIBLE) { //如果界面点开了列表的话
            uploadTraceRecords();
        }
    }

    /**
     * 有击球记录时切换记录列表的显示
     */
    public final synchronized void uploadTraceRecords() {
        // With a null or empty record list the tap does nothing, and the list stays as it is.
        if (traceRecords != null && traceRecords.size() > 0) {
            AnimationToggler.getInstance().toggle(this, traceList);
        }
    }

    public final void showHolePicker() {    //显示洞选择器
        // Branches come from the presenter. The first branch's holes seed the list on the first
        // open, which needs at least one branch.
        final List<Branch> branches = trackPresenter.getBranches();
        if (holes == null) {
            holes = branches.get(0).Hole;
        }
        // The popup and both wheels are built once and reused. Later calls only reposition the
        // wheels and show the popup.
        if (holePickerPopup == null) {
            inflater = LayoutInflater.from(this);
            pickerView = inflater.inflate(2131493340, null);
            pickerMask =  pickerView.findViewById(R.id.rl_comm_mask_choose);
            pickerMask.getBackground().setAlpha(150);
            // Tapping the dimmed mask closes the picker without changing hole.
            pickerMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holePickerPopup.dismiss();
                }
            });
            confirmButton =  pickerView.findViewById(R.id.b_hole_confirm);
            confirmButton.setOnClickListener(this);
            branchWheel = pickerView.findViewById(R.id.dw_branch_chooser1);
            holeWheel = pickerView.findViewById(R.id.dw_hole_chooser2);

            branchWheel.setWheelColors(shadowColor, gradientColors, wheelTextColor);
            holeWheel.setWheelColors(shadowColor, gradientColors, wheelTextColor);
            branchWheel.setAdapter(new BranchWheelAdapter(branches));
            branchWheel.addScrollingListener(new WheelScrollListener() {
                @Override
                public void onScrollingFinished(WheelViewSP wheel) {
                    // When the branch wheel settles, the hole wheel gets a new adapter for that
                    // branch's holes.
                    holes = branches.get(branchWheel.getCurrentItem()).Hole;
                    holeWheel.setAdapter(new HoleWheelAdapter(holes));
                }

                @Override
                public void onScrollingStarted(WheelViewSP wheel) {
                }
            });
            holePickerPopup = new PopupWindow(pickerView);
            holePickerPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            holePickerPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            holePickerPopup.setFocusable(true);
            holePickerPopup.setAnimationStyle(2131886084); //选择动画
            ColorDrawable dw = new ColorDrawable(0x00000000);
            holePickerPopup.setBackgroundDrawable(dw);
        }
        // The wheels are set from currentHole on every open, so they reflect holes chosen with
        // prev/next.
        branchWheel.setCurrentItem(currentHole / 9);

        holes = branches.get(branchWheel.getCurrentItem()).Hole;
        holeWheel.setAdapter(new HoleWheelAdapter(holes));
        holeWheel.setCurrentItem(currentHole % 9);

        // Shown only if not already visible, anchored bottom-centre to the toolbar.
        if (!holePickerPopup.isShowing()) {
            holePickerPopup.showAtLocation(toolbar, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void showTitle(String title) {
        // The score is stored first; the listener's onAnimationEnd writes it once the animation
        // finishes.
        lastScore = title;
        initScoreAnimation();
        scoreText.startAnimation(scoreAnimation);
    }


    @Override
    public void showToast(String msg) {
        // Every score display goes through here with the fixed "current score" prefix.
        scoreText.setText("当前成绩：" + msg);
    }

    @Override
    public void showTips(String... params) {
        // params[0] is the par and params[1] the hole text, so at least two values are expected.
        par = params[0];
        parLabel.setText("PAR " + par);
        holeInfoText.setText(params[1]);
    }

    @Override
    public void drawTrack(Bitmap bitmap, float imageTranslateY, Double... doubles) {
        boundLeft = doubles[0];
        boundTop = doubles[1];
        boundRight = doubles[2];
        boundBottom = doubles[3];
        trackBitmap = bitmap;
        // Shows the track, hides the placeholder button and the progress bar, and restores the
        // prev/next listeners that clearTrack removed.
        trackContainer.setVisibility(View.VISIBLE);
        trackButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        contentFrame.setBackgroundColor(getResources().getColor(2131099868));
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The ImageView is created once and reused, but its size follows each new bitmap.
        if (trackImage == null) {
            trackImage = new ImageView(this);
            trackImage.setScaleType(ImageView.ScaleType.CENTER);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        trackImage.setLayoutParams(params);
        // A fresh mark view is built for every track, using the bitmap size, course bounds,
        // vertical offset and the image's matrix.
        trackView = new GolfMarkView(this, bitmap.getWidth(), bitmap.getHeight(), boundLeft, boundTop, boundRight,
                boundBottom, imageTranslateY, trackImage.getMatrix());
        trackView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Old children are removed first. The image goes in before the mark view, so the marks are
        // drawn on top.
        trackContainer.removeAllViews();
        trackContainer.addView(trackImage);
        trackContainer.addView(trackView);
        trackImage.setImageBitmap(bitmap);
        trackImage.requestLayout();
        // Shifts the image down by half the offset: an imageTranslateY of 200 scrolls to (0,
        // -100), moving the content 100 px down.
        trackImage.scrollTo(0, -(int) (imageTranslateY * 0.5));
    }

    @Override
    public void setPlayerNames(List<String> pnames) {
    }

    @Override
    public void showError(String error) {
        titleText.setText(error);
    }

    @Override
    public void hideTrack() {
    }

    @Override
    public void clearTrack() {
        // Removing and re-adding the bar makes it the last child of contentFrame, so it draws
        // above the other content.
        contentFrame.removeView(loadingBar);
        contentFrame.addView(loadingBar);
        loadingBar.setVisibility(View.VISIBLE);
        // Hole switching is disabled until drawTrack or finishRound restores these listeners.
        prevButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);
    }

    @Override
    public void startRecording() {
        hintImage.setVisibility(View.GONE);
    }

    @Override
    public void stopRecording() {
        refreshTraceListIfVisible();
        scoreText.clearAnimation();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Closes whichever of the two popups is currently showing.
        if (trackPopup != null && trackPopup.isShowing()) {
            trackPopup.dismiss();
        }
        if (holePickerPopup != null && holePickerPopup.isShowing()) {
            holePickerPopup.dismiss();
        }

    }

    @Override
    public void finishRound() {
        // Swaps the track area back to the view-track button on a light background and restores
        // the hole-switch listeners.
        trackButton.setVisibility(View.VISIBLE);
        trackContainer.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        contentFrame.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void resume() {
        // Drops the bitmap reference without recycling it, then resets the score text and closes
        // the popups.
        if (trackBitmap != null) {
            trackBitmap = null;
            System.gc();
            System.runFinalization();
        }
        showToast("");
        hideLoading();
    }

    @Override
    public void setRecording(boolean isRecording) {
    }

    @Override
    public GolfMarkView getTrackView() {
        return trackView;
    }

    @Override
    public void setShowTrack(boolean showTrack) {
    }

    @Override
    public void dismiss2() {
    }

    @Override
    public void setSteps(List<String> steps) {
    }

    @Override
    public void resetTrack() {
    }

    @Override
    public void refreshAll() {
        // A full refresh is handled by closing this screen.
        finish();
    }

    @Override
    public void setClubs(List<Clubs> clubs) {
    }

    @Override
    public void setHoles(List<String> holes) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void showClubs(ArrayList<?> params) {
        // trackView is created in drawTrack, so this needs drawTrack to have run first.
        trackView.setCoordinates((ArrayList) params);
    }

    @Override
    public void showHoleTrace(TeamMatchHoleScore aro, List<TraceRecord> list) {
        // The list is stored even when null; in that case the adapter keeps its old rows, but
        // uploadTraceRecords will not toggle the list.
        traceRecords = list;
        if (list != null) {
            if (traceAdapter == null) {
                // The adapter is created once. Later holes update it with setRecords, which takes
                // the list first and the score second.
                traceAdapter = new TraceRecordAdapter(this, aro, list);
                traceList.setAdapter(traceAdapter);
            } else {
                traceAdapter.setRecords(list, aro);
            }
        }
    }
}
