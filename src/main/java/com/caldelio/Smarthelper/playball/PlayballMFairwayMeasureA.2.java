package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.utils.CommonUtils;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;

import app.util.ArcTransform;

import wheel.WheelScrollListener;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener,
        ApiParamKeys, WheelScrollListener, TrackRebuildView,
        GestureDetector.OnGestureListener, DialogInterface.OnCancelListener, GpsManager.LocationCallback,
        PlayballContext {

    /**
     * 点位显示
     */
    GpsDotView dot;

    private PlayballRangingView rangingView;

    //  播放背景
    Bitmap fairway;

    int da;

    float scale, offsetX, offsetY;

    private Button sand_hole_last;
    private Button sand_hole_next;

    double AE;

    double AN;

    double BE;

    double BN;

    double AEX;

    double ANX;

    double BEX;

    double BNX;

    /**
     * 旗杆位置坐标
     */
    double GE;
    double GN;

    /**
     * 球座坐标
     */
    double teeE;
    double teeN;

    public int currentHoleIndex = 0;

    /**
     * Reference image size used by handFairwayControl when scaling the fairway picture.
     */
    private int imageWith = 1080;

    private int imageHeight = 1920;

    private Dialog trackWheelDialog;

    /**
     * 是否记录轨迹
     */
    private boolean track;
    private int count;
    int size;

    private HoleScore recordHoleScore;
    public HoleScore mHoleScore;

    public MatchScore mMatchScore;

    public PlayBallTrackRecordPresenter mPresenter;

    public boolean isBT;

    public boolean isConnect;

    public SharedPreferences mSP;

    public int currentBranchIndex = 0;

    public PlayBallMDrawerF fragment;

    private String frontBranchId;

    private String behindBranchId;

    private List<Branch> branchList;

    private MyWheelView wheel_playball_total;
    private MyWheelView wheel_playball_punish;
    private MyWheelView wheel_playball_push;
    private LinearLayout ll_playball_bg;
    private ListView lv_tee;

    private boolean isContinue;

    private List<String> totals;

    private List<String> pushs;

    private List<String> punishs;
    private boolean isAutoHole = true;

    public BluetoothInformation device;
    private final String TAG = PlayballMFairwayMeasureA.class.getSimpleName();

    private double latitude = 0, longitude = 0;
    /**
     * Shared cursor moved by getType and getType2. It is not reset by those methods.
     */
    int insertIndex = 1;

    /**
     * 距离调整列表是否因 dot 覆盖而收缩
     */
    private boolean isDistanceListCollapsed = false;

    /**
     * 复用的屏幕坐标数组，避免每次检查时重新创建
     */
    private int[] tempDotScreenPos = new int[2];
    private int[] tempListScreenPos = new int[2];

    /**
     * Hides the distance list while the dot covers it and shows it again once they no longer
     * overlap. The isDistanceListCollapsed flag makes each change of visibility happen once per
     * transition rather than on every call.
     */
    private void checkDotOverlapWithDistanceList() {
        if (dot == null) return;
        // 如果视图都不存在，直接返回，避免不必要的计算
        if (ll_playball_bg == null && lv_tee == null) {
            return;
        }

        // 获取dot的实际绘制位置和尺寸
        int dotLeft, dotTop, dotRight, dotBottom;
        if (dot.getVisibility() == View.VISIBLE) {
            dot.getLocationOnScreen(tempDotScreenPos);
            dotLeft = tempDotScreenPos[0];
            dotTop = tempDotScreenPos[1];
            dotRight = dotLeft + dot.getWidth();
            dotBottom = dotTop + dot.getHeight();
        } else if (rangingView != null && rangingView.moveRecord) {
            float[] greenPos = rangingView.getCurrentGreenPosition();
            if (greenPos == null) return;
            rangingView.getLocationOnScreen(tempDotScreenPos);
            dotLeft = (int) (tempDotScreenPos[0] + greenPos[0]);
            dotTop = (int) (tempDotScreenPos[1] + greenPos[1]);
            dotRight = dotLeft + GpsDotView.DO_WITH_HEIGHT;
            dotBottom = dotTop + GpsDotView.DO_WITH_HEIGHT;
        } else {
            return;
        }

        // 获取ll_playball_bg和lv_tee的统一显示区域
        // 将两个View作为一个整体处理，只创建一个检查区域
        int listLeft = Integer.MAX_VALUE;
        int listTop = Integer.MAX_VALUE;
        int listRight = Integer.MIN_VALUE;
        int listBottom = Integer.MIN_VALUE;

        // 计算ll_playball_bg的边界
        if (ll_playball_bg != null) {
            ll_playball_bg.getLocationOnScreen(tempListScreenPos);
            listLeft = Math.min(listLeft, tempListScreenPos[0]);
            listTop = Math.min(listTop, tempListScreenPos[1]);
            listRight = Math.max(listRight, tempListScreenPos[0] + ll_playball_bg.getWidth());
            listBottom = Math.max(listBottom, tempListScreenPos[1] + ll_playball_bg.getHeight());
        }

        // 计算lv_tee的边界，合并到统一区域
        if (lv_tee != null) {
            lv_tee.getLocationOnScreen(tempListScreenPos);
            listLeft = Math.min(listLeft, tempListScreenPos[0]);
            listTop = Math.min(listTop, tempListScreenPos[1]);
            listRight = Math.max(listRight, tempListScreenPos[0] + lv_tee.getWidth());
            listBottom = Math.max(listBottom, tempListScreenPos[1] + lv_tee.getHeight());
        }

        // Only reached with at least one list view present, so the union box has normally been
        // filled in by this point.
        if (listLeft == Integer.MAX_VALUE) {
            return;
        }

        // 检查dot是否与列表区域重叠
        boolean overlaps = !(dotLeft >= listRight || dotRight <= listLeft ||
                dotTop >= listBottom || dotBottom <= listTop);

        // 根据重叠状态处理列表
        if (overlaps && !isDistanceListCollapsed) {
            // dot与列表重叠且列表展开，需要收缩
            isDistanceListCollapsed = true;

            // 收缩 ll_playball_bg
            if (ll_playball_bg != null) {
                // INVISIBLE keeps the view's size and position in layout, so later calls can still
                // measure the list area and detect when the dot has moved off it. GONE would leave
                // a zero-size area that could never be seen as clear.
                ll_playball_bg.setVisibility(View.INVISIBLE);
            }

            // 收缩 lv_tee
            if (lv_tee != null) {
                lv_tee.setVisibility(View.INVISIBLE);
            }
        } else if (!overlaps && isDistanceListCollapsed) {
            // dot与列表不重叠且列表已收缩，需要展开
            isDistanceListCollapsed = false;

            // 展开 ll_playball_bg
            if (ll_playball_bg != null) {
                ll_playball_bg.setVisibility(View.VISIBLE);
            }

            // 展开 lv_tee
            if (lv_tee != null) {
                lv_tee.setVisibility(View.VISIBLE);
            }
        }
    }

    private void drawLine(final int wDpi, final int hDpi, final Hole hole) {
        int bY = hole.Ay;
        int tY = hole.By;
        int lX = hole.Ax;
        int rX = hole.Bx;

        // Fits the hole's pixel box (Ax..Bx wide, By..Ay tall, so Ay is expected to be below By)
        // into the view, leaving a 20% margin. For a 1080x1920 view and a 540x1200 box: scaleX 2,
        // scaleY 1.6, scale 1.6*0.8 = 1.28. If the box has zero width or height, the float
        // division gives Infinity.
        float scaleX = (float) wDpi / (rX - lX);
        float scaleY = (float) hDpi / (bY - tY);
        float scaleMax = (float) Math.min(scaleX, scaleY);
        scale = (float) (scaleMax * 0.8);

        // Moves the scaled box centre to the view centre. With lX 100 and rX 640: 370*1.28 - 540 =
        // -66.4.
        offsetX = 0.5f * (lX + rX) * scale - 0.5f * wDpi;
        offsetY = 0.5f * (bY + tY) * scale - 0.5f * hDpi;

        AE = hole.Ae;
        AN = hole.An;

        BE = hole.Be;
        BN = hole.Bn;

        // The view's bottom-left and top-right corners, mapped back into image coordinates. They
        // are converted into the geographic corners of the visible area. x is stored as north and
        // y as east, which is why setMapParams receives them in (y, x) order.
        PointF leftPoint = ArcTransform.arcEndpoint(hole.Width, hole.Height, offsetX / scale, (offsetY + hDpi) / scale, AN, AE, BN, BE);
        PointF rightPoint = ArcTransform.arcEndpoint(hole.Width, hole.Height, (offsetX + wDpi) / scale, offsetY / scale, AN, AE, BN, BE);

        ANX = leftPoint.x;
        AEX = leftPoint.y;
        BNX = rightPoint.x;
        BEX = rightPoint.y;

        List<Double> lat = new ArrayList<>();
        List<TeeInfo> teeInfoList = hole.Tee;
        // 优先使用类型为 3 的球座坐标，否则取第一个球座
        Double dbeast = null, dbnorth = null;
        // The loop does not break, so the last tee of type "3" wins. An empty tee list throws on
        // the fallback get(0).
        for (int i = 0; i < teeInfoList.size(); i++) {
            if (teeInfoList.get(i).type.equals("3")) {
                dbeast = Double.valueOf(teeInfoList.get(i).latitude);
                dbnorth = Double.valueOf(teeInfoList.get(i).longitude);
            }
        }
        if (null == dbeast || null == dbnorth) {
            dbeast = Double.valueOf(teeInfoList.get(0).latitude);
            dbnorth = Double.valueOf(teeInfoList.get(0).longitude);
        }

        // dbeast holds the tee latitude and dbnorth the longitude. teeE therefore receives the
        // longitude and teeN the latitude, matching GE and GN below.
        teeE = Double.valueOf(dbnorth);
        teeN = Double.valueOf(dbeast);

        // The first cup position is taken as the flag. An empty Pos list throws here.
        GE = Double.valueOf(hole.Pos.get(0).longitude);
        GN = Double.valueOf(hole.Pos.get(0).latitude);

        rangingView.setMapParams(wDpi, hDpi, leftPoint.y, leftPoint.x, rightPoint.y, rightPoint.x, GE, GN, teeE, teeN);

        rangingView.setGetdistanceclick(new PlayballRangingView.DistanceCallback() {
            @Override
            public void getdistanc(int di) {
                PlayballMFairwayMeasureA.runUpdateTeeData(PlayballMFairwayMeasureA.this, di, hole);
            }
        });

        // The presenter receives the same projection so recorded track points line up with the
        // drawn map.
        if (mPresenter != null)
            mPresenter.setParams(scale, offsetX, offsetY, AE, AN, BE, BN, GE, GN, teeE, teeN);
    }

    public static Button getSandHoleNext(PlayballMFairwayMeasureA activity) {
        return activity.sand_hole_next;
    }

    public static Button getSandHoleLast(PlayballMFairwayMeasureA activity) {
        return activity.sand_hole_last;
    }

    public static Dialog getTrackWheelDialog(PlayballMFairwayMeasureA activity) {
        return activity.trackWheelDialog;
    }

    public static void setCount(PlayballMFairwayMeasureA activity, int count) {
        activity.count = count;
    }


    public static void setAutoHole(PlayballMFairwayMeasureA activity, boolean value) {
        activity.isAutoHole = value;
    }


    /**
     * Returns null when the cached course has no branches, or its first branch has no holes, or
     * its first hole has no cup positions. Otherwise the front branch is added first and the back
     * branch second. If a branch is not found it is left out, so the back branch can end up at
     * index 0.
     */
    private List<Branch> getLocalHoleList() {

        List<Branch> list = BranchCacheHelper.newInstance().getLocalBranch(mMatchScore.Match.CourseId).Holes;
        List<Branch> localList = new ArrayList<>();
        if (list.size() > 0) {
            List<Hole> holes = list.get(0).Hole;
            if (holes == null || holes.size() <= 0) {
                return null;
            }
            List<CupPos> poss = holes.get(0).Pos;
            if (poss == null || poss.size() <= 0) {
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                Branch branch = list.get(i);
                Logger.errorLong(TAG, "getLocalHoleList_front:" + branch.BranchId);

                if (frontBranchId != null && frontBranchId.equals(branch.BranchId)) {
                    localList.add(branch);
                    break;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                Branch branch = list.get(i);
                Logger.errorLong(TAG, "getLocalHoleList_behind:" + branch.BranchId);

                // Only a null front id is rejected, while an empty back id is also rejected.
                if (!TextUtils.isEmpty(behindBranchId) && behindBranchId.equals(branch.BranchId)) {
                    localList.add(branch);
                    break;
                }
            }
            return localList;
        }
        return null;
    }


    private Branch getCurrentBranch(int current) {
        Branch branch = branchList.get(current);
        return branch;
    }

    private Hole getHole(int index, int currentHole) {
        Hole hole = new Hole();
        Branch branch = branchList.get(index);
        hole = com.caldelio.Smarthelper.beans.Hole.get(currentHole);
        return hole;
    }

    /**
     * Scales the source image by the same 0.8-margin fit as drawLine, but against the fixed
     * 1080x1920 reference size instead of the live view size. The result replaces the fairway
     * field.
     */
    private void handFairwayControl(View layout, ImageView fw, Hole hole, Bitmap imageF) {
        int imageW = imageF.getWidth();
        int imageH = imageF.getHeight();
        int bY = hole.Ay;
        int tY = hole.By;
        int lX = hole.Ax;
        int rX = hole.Bx;
        float scaleX = (float) imageWith / (rX - lX);
        float scaleY = (float) imageHeight / (bY - tY);
        float scaleMax = (float) Math.min(scaleX, scaleY);
        scaleMax = (float) (scaleMax * 0.8);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleMax, scaleMax);
        fairway = Bitmap.createBitmap(imageF, 0, 0, imageW, imageH, matrix, true);
        fw.setImageBitmap(fairway);
    }


    private void getRecordData() {
        Logger.errorLong(TAG, "getDateAndPackage:-----"
                + recordHoleScore.FairwayId + "--" + recordHoleScore.Score + "--" + recordHoleScore.Putting + "--"
                + recordHoleScore.Penalty + "--" + recordHoleScore.DA
        );
        int useBranch = 0;
        String total = totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());
        String punish = punishs.get(wheel_playball_punish.getCurrentItem());
        // Strokes to reach the green: total minus penalty minus putts. The green counts as hit
        // when this is at most par - 2. For par 4, total 4, 2 putts and 0 penalty, 2 <= 2 gives
        // "1". For total 5 it gives 3 and "0". Wheel items must be numeric, or parseInt throws.
        int gir = Integer.parseInt(total) - Integer.parseInt(punish) - Integer.parseInt(push);
        if (Integer.parseInt(recordHoleScore.Par) - 2 >= gir) {
            recordHoleScore.Gir = "1";
        } else {
            recordHoleScore.Gir = "0";
        }
        // Holes in the second branch are numbered after all holes of the first. With a 9-hole
        // front branch and hole index 2 of the back branch, Serial is 12.
        if (currentBranchIndex == 0) {
            useBranch = currentHoleIndex;
        } else {
            useBranch = branchList.get(0).Hole.size() + currentHoleIndex;
        }
        // Must run before the fields below are overwritten, since it compares the wheel values
        // with the stored ones. isAlter stays false only when score, putts, penalty and DA are all
        // unchanged, the score is not "0" and confirm was not pressed.
        if (total.equals(recordHoleScore.Score) && push.equals(recordHoleScore.Putting) && punish.equals(recordHoleScore.Penalty)
                && Integer.toString(da).equals(recordHoleScore.DA) && !mHoleScore.Score.equals("0") && null != mHoleScore.Score && !recordHoleScore.isClickConfirm) {
            recordHoleScore.isAlter = false;
        } else {
            recordHoleScore.isClickConfirm = false;
            recordHoleScore.isAlter = true;
        }
        recordHoleScore.Score = total;
        recordHoleScore.Putting = push;
        recordHoleScore.Penalty = punish;
        recordHoleScore.recordType = 1;
        recordHoleScore.uploadType = 2;
        // Par-3 holes always record DA as 0.
        if ("3".equals(recordHoleScore.Par)) {
            recordHoleScore.DA = Integer.toString(0);
        } else {
            recordHoleScore.DA = Integer.toString(da);
        }
        recordHoleScore.Serial = Integer.toString((useBranch) + 1);
        recordHoleScore.ClubsType = "";
        Logger.errorLong(TAG, "getDateAndPackage:"
                + recordHoleScore.FairwayId + "--" + recordHoleScore.Score + "--" + recordHoleScore.Putting + "--"
                + recordHoleScore.Penalty + "--" + recordHoleScore.DA + "---" + recordHoleScore.Serial + "===="
                + recordHoleScore.isAlter
        );
    }

    private void getDateAndPackage() {
        Logger.errorLong(TAG, "getDateAndPackage:-----"
                + mHoleScore.FairwayId + "--" + mHoleScore.Score + "--" + mHoleScore.Putting + "--"
                + mHoleScore.Penalty + "--" + mHoleScore.DA
        );
        int useBranch = 0;
        String total = totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());
        String punish = punishs.get(wheel_playball_punish.getCurrentItem());
        int gir = Integer.parseInt(total) - Integer.parseInt(punish) - Integer.parseInt(push);
        if (Integer.parseInt(mHoleScore.Par) - 2 >= gir) {
            mHoleScore.Gir = "1";
        } else {
            mHoleScore.Gir = "0";
        }
        if (currentBranchIndex == 0) {
            useBranch = currentHoleIndex;
        } else {
            useBranch = branchList.get(0).Hole.size() + currentHoleIndex;
        }
        // Same rule as getRecordData, applied to mHoleScore.
        if (total.equals(mHoleScore.Score) && push.equals(mHoleScore.Putting) && punish.equals(mHoleScore.Penalty)
                && Integer.toString(da).equals(mHoleScore.DA) && !mHoleScore.Score.equals("0") && null != mHoleScore.Score && !mHoleScore.isClickConfirm) {
            mHoleScore.isAlter = false;
        } else {
            mHoleScore.isClickConfirm = false;
            mHoleScore.isAlter = true;
        }
        mHoleScore.Score = total;
        mHoleScore.Putting = push;
        mHoleScore.Penalty = punish;
        mHoleScore.recordType = 1;
        mHoleScore.uploadType = 2;
        if ("3".equals(mHoleScore.Par)) {
            mHoleScore.DA = Integer.toString(0);
        } else {
            mHoleScore.DA = Integer.toString(da);
        }
        mHoleScore.Serial = Integer.toString((useBranch) + 1);

        mHoleScore.ClubsType = "";
        Logger.errorLong(TAG, "getDateAndPackage:"
                + mHoleScore.FairwayId + "--" + mHoleScore.Score + "--" + mHoleScore.Putting + "--"
                + mHoleScore.Penalty + "--" + mHoleScore.DA + "---" + mHoleScore.Serial + "===="
                + mHoleScore.isAlter
        );
    }

    /**
     * The presenter must be created first because the match score comes from it. Bluetooth starts
     * when the intent asks for tracking or the match is already tracked. Tracking is only ever
     * switched on here, never cleared. The fragment lookup needs the content view already set.
     */
    private void getIntentData() {
        mPresenter = new PlayBallTrackRecordPresenter(this);
        mPresenter.initParams(0);
        mMatchScore = mPresenter.getMatchScore();
        track = getIntent().getBooleanExtra("isTrace", false);
        if (track && !mMatchScore.track) {
            mMatchScore.track = track;
            mPresenter.initBlue();
        } else if (mMatchScore.track) {
            mPresenter.initBlue();
        }
        RoundMatch Match = mMatchScore.Match;
        frontBranchId = Match.OutId;
        behindBranchId = Match.InId;

        currentBranchIndex = Match.currentBranch;
        currentHoleIndex = Match.currentHole;

        fragment = (PlayBallMDrawerF) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_menu);
        Intent intent = getIntent();
        isBT = intent.getBooleanExtra("isBT", false);
        isConnect = intent.getBooleanExtra("isConnect", false);
        device = (BluetoothInformation) intent.getSerializableExtra("Device");
        mSP = getSharedPreferences("firstPlayBall", Activity.MODE_PRIVATE);
        isContinue = intent.getBooleanExtra("Continue", false);
    }

    /**
     * Looks forward for an insert position, starting at index 1 or more. Between two putts
     * (ClubsType "3") nothing may be inserted, so it moves to the next gap. Past the end of the
     * list it returns the last Serial + 1. Each call advances insertIndex, so repeated calls keep
     * moving forward.
     */
    private String getType(int index) {
        CommonUtils.logDebug("test27 index =" + index);
        String indexS = "1";
        if (index <= size - 1) {
            TraceRecord old = mPresenter.mTrackRecordList.get(index - 1);
            TraceRecord nex = mPresenter.mTrackRecordList.get(index);
            if (nex.ClubsType.equals("3") && old.ClubsType.equals("3")) {
                CommonUtils.logDebug("test27 \u4e0a\u4e00\u6746\u548c\u8fd9\u6746\u662f\u63a8\u6746 \u4e0d\u80fd\u63d2\u5165 \u5224\u65ad\u4e0b\u4e00\u6746");
                // The prefix increment here plus the increment inside the recursive call move
                // insertIndex by two per skipped pair.
                indexS = getType(++insertIndex);
            } else {
                indexS = nex.Serial;
                insertIndex++;
                CommonUtils.logDebug("test27 \u63d2\u5165\u7b2c \u51e0\u6746=" + nex.Serial);
            }
        } else {
            indexS = mPresenter.mTrackRecordList.get(index - 1).Serial;
            indexS = Integer.toString(Integer.parseInt(indexS) + 1);
            insertIndex++;
        }
        return indexS;
    }

    /**
     * Backward version of getType. An index below 2 always gives "1", and each putt pair it steps
     * over lowers insertIndex by one.
     */
    private String getType2(int index) {
        CommonUtils.logDebug("test28 index =" + index);
        String indexS;
        if (index >= 2) {
            TraceRecord two = mPresenter.mTrackRecordList.get(index - 2);
            CommonUtils.logDebug("test28 \u4e0a\u4e00\u6746serial = " + two.Serial);
            TraceRecord old = mPresenter.mTrackRecordList.get(index - 1);
            CommonUtils.logDebug("test28 \u8fd9\u6746serial = " + old.Serial);
            if (old.ClubsType.equals("3") && two.ClubsType.equals("3")) {
                CommonUtils.logDebug("test28 \u4e0a\u4e00\u6746\u548c\u8fd9\u6746\u662f\u63a8\u6746 \u4e0d\u80fd\u63d2\u5165 \u5224\u65ad\u4e0b\u4e00\u6746");
                indexS = getType2(--insertIndex);
            } else {
                indexS = old.Serial;
                CommonUtils.logDebug("test28 \u63d2\u5165\u7b2c \u51e0\u6746=" + indexS);
            }
        } else {
            indexS = "1";
        }
        return indexS;
    }

    /**
     * The presenter's current score always wins over the argument. If score is null, equals throws
     * and the argument is kept only when the presenter has no score.
     */
    private String getScore(String score) {
        try {
            if (!score.equals(mPresenter.getCurrentScore())) {
                score = mPresenter.getCurrentScore();
            }
        } catch (Exception e) {
            if (mPresenter.getCurrentScore() != null) {
                score = mPresenter.getCurrentScore();
            }
        }
        return score;
    }

}
