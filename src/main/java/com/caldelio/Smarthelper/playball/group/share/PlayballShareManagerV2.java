/*
 * Builds a shareable snapshot of the current hole over the play screen, then asks the record
 * manager's presenter to share it. share hides the bound screen controls through setShareEnable,
 * inflates the share layout on first use and adds it to the parent layout. It then fills in the
 * track list, course and side names, hole number, par and the presenter's current score, and
 * derives the result label through setResultKind. The presenter's share runs 300 ms later; a later
 * setShareEnable call with a visible state brings the controls back and detaches the share view.
 */
package com.caldelio.Smarthelper.playball.group.share;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordShareAdapter;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;

/**
 * 分享逻辑管理器 V2。
 * <p>
 * 职责：创建并填充分享视图（轨迹列表、球场/分支、洞号、标准杆、分数与结果类型），
 * 隐藏操作控件后延迟触发分享。
 */
public class PlayballShareManagerV2 {
    private static final String TAG = "PlayballV2.Share";

    // ===== 仅引用的共享控件（传入后不拥有） =====
    private View ivPlayballLeft;
    private View ivGpsStateIcon;
    private View llTrackBottom;
    private View sandHoleLast;
    private View sandHoleNext;
    private View lvTee;
    private View llPlayballBg;
    private View llSwitcher;
    private View ivPlayballBack;

    // ===== 内部创建的共享控件（拥有） =====
    private View shareView;
    /**
     * These views are found inside shareView when it is first inflated, so they stay null until
     * share has run once; setResultKind depends on that.
     */
    private RelativeLayout shareView1;
    private ListView shareShowListview;
    private TextView shareCourse;
    private TextView shareBranchName;
    private TextView holeNumHead;
    private TextView holeNumContent;
    private TextView holeParHead;
    private TextView holePar;
    private TextView shareScoreNum;
    private TextView shareResultKind;
    private LinearLayout scoreInfo;

    // ===== 外部引用 =====
    private RelativeLayout parentLayout;
    /**
     * Serves as the context for inflating the share layout and for creating the track adapter.
     */
    private final Activity activity;

    // ======================================================================
    //  构造器
    // ======================================================================
    public PlayballShareManagerV2(Activity activity) {
        this.activity = activity;
    }

    // ======================================================================
    //  控件引用绑定
    // ======================================================================
    public void bindShareViews(View ivPlayballLeft, View ivGpsStateIcon,
                                View llTrackBottom, View sandHoleLast,
                                View sandHoleNext, View lvTee,
                                View llPlayballBg, View llSwitcher,
                                View ivPlayballBack) {
        // Only references are kept here; setShareEnable changes their visibility and skips any
        // that were passed as null.
        this.ivPlayballLeft = ivPlayballLeft;
        this.ivGpsStateIcon = ivGpsStateIcon;
        this.llTrackBottom = llTrackBottom;
        this.sandHoleLast = sandHoleLast;
        this.sandHoleNext = sandHoleNext;
        this.lvTee = lvTee;
        this.llPlayballBg = llPlayballBg;
        this.llSwitcher = llSwitcher;
        this.ivPlayballBack = ivPlayballBack;
    }

    public void setParentLayout(RelativeLayout parentLayout) {
        // Container that share adds the share view to and setShareEnable removes it from; if it is
        // null, the view is still filled but never shown.
        this.parentLayout = parentLayout;
    }

    // ======================================================================
    //  结果类型文本
    // ======================================================================
    /**
     * 设置分数结果类型描述文本（HOLE IN ONE / ALBATROSS / EAGLE / BIRDIE / PAR / 隐藏）
     *
     * @param score 当前分数
     * @param par    标准杆数文本（如 "4"）
     */
    public void setResultKind(int score, String par) {
        // Stays 0 when par is null or not a number, because Integer.parseInt throws
        // NumberFormatException in both cases.
        int parValue = 0;
        try {
            parValue = Integer.parseInt(par);
        } catch (NumberFormatException e) {
            // ignore
        }
        // 1 杆视为一杆进洞，0 杆不显示结果类型
        if (score == 1) {
            // A score of 1 is forced to the hole-in-one case, whatever the par is.
            parValue = -4;
        } else if (score == 0) {
            // Zero strokes maps to -5, which has no case below, so the label is hidden.
            parValue = -5;
        } else {
            // Strokes relative to par, for example 3 on a par 4 gives -1 (BIRDIE) and 2 on a par 5
            // gives -3 (ALBATROSS); 6 on a par 4 gives 2 and hides the label. With an unreadable
            // par the difference is the score itself, so any score above 1 hides it.
            parValue = score - parValue;
        }

        // Shown by default and hidden only in the default branch, so a label hidden by an earlier
        // call comes back when the next result matches a case.
        shareResultKind.setVisibility(View.VISIBLE);
        switch (parValue) {
            case 0:
                shareResultKind.setText("PAR");
                shareResultKind.setTextSize(12);
                break;
            case -1:
                shareResultKind.setText("BIRDIE");
                shareResultKind.setTextSize(12);
                break;
            case -2:
                shareResultKind.setText("EAGLE");
                shareResultKind.setTextSize(12);
                break;
            case -3:
                shareResultKind.setText("ALBATROSS");
                shareResultKind.setTextSize(12);
                break;
            case -4:
                shareResultKind.setText("HOLE IN ONE");
                // The longest label gets the smaller text size.
                shareResultKind.setTextSize(10);
                break;
            default:
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                shareResultKind.setVisibility(View.INVISIBLE);
                shareResultKind.setTextSize(12);
                break;
        }
    }

    // ======================================================================
    //  分享模式（隐藏/显示控件）
    // ======================================================================
    /**
     * 设置操作控件和底部面板的可见性，并移除已添加的分享视图
     *
     * @param visibility 要设置的可见性（View.VISIBLE / View.GONE 等）
     */
    public void setShareEnable(int visibility) {
        // Pass View.GONE before a share and View.VISIBLE afterwards; the same value is applied to
        // every bound control.
        if (ivPlayballLeft != null) ivPlayballLeft.setVisibility(visibility);
        if (ivGpsStateIcon != null) ivGpsStateIcon.setVisibility(visibility);
        if (llTrackBottom != null) llTrackBottom.setVisibility(visibility);
        if (sandHoleLast != null) sandHoleLast.setVisibility(visibility);
        if (sandHoleNext != null) sandHoleNext.setVisibility(visibility);
        if (lvTee != null) lvTee.setVisibility(visibility);
        if (llPlayballBg != null) llPlayballBg.setVisibility(visibility);
        if (llSwitcher != null) llSwitcher.setVisibility(visibility);
        if (ivPlayballBack != null) ivPlayballBack.setVisibility(visibility);
        if (shareView != null && parentLayout != null) {
            // Detaching here also lets share add the view again later, since addView throws
            // IllegalStateException for a view that already has a parent.
            parentLayout.removeView(shareView);
        }
    }

    // ======================================================================
    //  分享入口
    // ======================================================================
    /**
     * 执行分享：创建分享视图 → 填充数据 → 延迟触发分享
     *
     * @param recordManager 记录管理器（提供轨迹数据与分享操作）
     * @param score        比赛分数数据
     * @param nSide        前九/后九（0=前9, 其他=后9）
     * @param courseName    球场名称
     * @param nextHole     下一洞号信息
     * @param nowHole      当前洞号信息
     * @param parDesp      标准杆描述文本
     */
    public void share(final PlayballRecordManagerV2 recordManager, MatchScore score,
                      int nSide, String courseName, String nextHole,
                      String nowHole, String parDesp) {
        // Both the track data and the final share come from the presenter, so nothing is hidden or
        // built without it.
        if (recordManager == null || recordManager.getPresenter() == null) {
            return;
        }
        // Hides the controls and detaches any share view left from an earlier call before it is
        // added again below.
        setShareEnable(View.GONE);

        // 创建分享视图实例（首次）
        if (shareView == null) {
            // Inflated once with no root and reused on later shares; the parent's layout params
            // only apply when it is added to parentLayout.
            shareView = LayoutInflater.from(activity).inflate(
                    R.layout.playball_track_record_share, null);
            shareView1 = (RelativeLayout) shareView.findViewById(R.id.playball_track_record_share_parentview);
            shareShowListview = (ListView) shareView.findViewById(R.id.playball_track_record_share_listview);
            shareCourse = (TextView) shareView.findViewById(R.id.playball_track_record_share_course);
            shareBranchName = (TextView) shareView.findViewById(R.id.playball_track_record_share_branchname);
            holeNumContent = (TextView) shareView.findViewById(R.id.playball_track_record_share_holenum_content);
            holePar = (TextView) shareView.findViewById(R.id.playball_track_record_share_par);
            shareScoreNum = (TextView) shareView.findViewById(R.id.playball_track_record_share_result);
            shareResultKind = (TextView) shareView.findViewById(R.id.playball_track_record_share_result_1);
            holeNumHead = (TextView) shareView.findViewById(R.id.playball_track_record_share_holenum_head);
            holeParHead = (TextView) shareView.findViewById(R.id.playball_track_record_share_par_head);
            scoreInfo = (LinearLayout) shareView.findViewById(R.id.playball_track_recordshare_infotable);
            // 半透明背景
            shareShowListview.getBackground().setAlpha(150);
            shareCourse.getBackground().setAlpha(150);
            shareBranchName.getBackground().setAlpha(150);
            scoreInfo.getBackground().setAlpha(150);
            holeNumContent.getBackground().setAlpha(150);
            holePar.getBackground().setAlpha(150);
            holeNumHead.getBackground().setAlpha(150);
            holeParHead.getBackground().setAlpha(150);
        }
        if (parentLayout != null) {
            // Added on every share after setShareEnable has removed the previous instance.
            parentLayout.addView(shareView);
        }

        // 初始/更新分享视图的轨迹数据
        if (shareShowTrackAdapter == null) {
            // The adapter is made once and later fed the new list through resetList, so the
            // ListView keeps the same adapter.
            shareShowTrackAdapter = new PlayBallTrackRecordShareAdapter(
                    activity, recordManager.getPresenter().getTrackFakeRecordList());
            shareShowListview.setAdapter(shareShowTrackAdapter);
        } else {
            shareShowTrackAdapter.resetList(
                    recordManager.getPresenter().getTrackFakeRecordList());
        }

        // 填充球场/分支信息
        if (score != null && score.Match != null) {
            RoundMatch match = score.Match;
            // The course name comes from the match data, not from the courseName argument.
            shareCourse.setText(match.courseName);
            if (nSide == 0) {
                // Side 0 shows the out name and any other value the in name.
                shareBranchName.setText(score.Match.OutName);
            } else {
                shareBranchName.setText(score.Match.InName);
            }
        }
        // nowHole is shown whether or not score was available.
        holeNumContent.setText(nowHole);

        // 标准杆与当前分数
        if (parDesp != null && parDesp.contains("PAR ")) {
            // Keeps the text after "PAR ", so "PAR 4" becomes "4", which setResultKind then
            // parses.
            parDesp = parDesp.split("PAR ")[1];
        }
        holePar.setText(parDesp);
        // The stroke count comes from the presenter, not from the MatchScore argument.
        int scoreValue = recordManager.getPresenter().getCurrentScore2();
        shareScoreNum.setText(Integer.toString(scoreValue));

        // 结果类型
        setResultKind(scoreValue, parDesp);

        // 延迟 300ms 后触发分享
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms later on the looper of the thread that called share, after share has
                // returned, instead of inside this call.
                recordManager.getPresenter().share();
            }
        }, 300);
    }

    /**
     * Created by the first share and reused after that.
     */
    private PlayBallTrackRecordShareAdapter shareShowTrackAdapter;
}
