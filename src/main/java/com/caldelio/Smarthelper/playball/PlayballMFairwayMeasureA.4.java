package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.NetworkUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.CommonUtils;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.utils.ShareUtils;

import app.ble.BluetoothCallback;
import imageload.ImageLoadListener;
import wheel.WheelScrollListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener,
        ApiParamKeys, WheelScrollListener, TrackRebuildView,
        GestureDetector.OnGestureListener, DialogInterface.OnCancelListener, GpsManager.LocationCallback,
        PlayballContext {

    public int currentHoleIndex = 0;
    public int currentBranchIndex = 0;
    private int da;
    private BluetoothCallback mBleListener;
    private BluetoothInformation newDevice;
    private int pyIndex;
    private final String TAG = PlayballMFairwayMeasureA.class.getSimpleName();
    private List<String> branchName;
    private String behindBranchId, frontBranchId;

    private List<Branch> branchList;
    private List<Hole> holeList;
    private List<HoleRow> holeNameFront, holeNameBehind;

    private boolean moveRecord;
    private boolean isRadio;
    private boolean isWheel;

    public PlayBallTrackRecordPresenter mPresenter;
    public HoleScore mHoleScore;
    private HoleScore recordHoleScore;
    public MatchScore mMatchScore;

    private Dialog gMapDialog;

    private RadioGroup radioGroup_green;
    private ImageView iv_green_image;

    private DisplayImageOptions options;
    private PlayballRangingView rangingView;
    private List<String> pushs, totals, punishs;

    private MyWheelView wheel_playball_total;
    private MyWheelView wheel_playball_push;
    private MyWheelView wheel_playball_punish;
    private MyWheelView rg_playball_record_open_type;

    int recordIndex;
    GolfTrackView2 mTrackView;

    int size;
    TextView pl_in_index;
    int insertIndex = 1;

    private void insertAdd() {
        // The label is only updated while insertIndex stays within size.
        if (insertIndex <= size) {
            int sei;
            if (size > 0) {
                sei = Integer.parseInt(getType(insertIndex));
            } else {
                sei = insertIndex + 1;
                insertIndex++;
            }
            pl_in_index.setText(Integer.toString(sei));
        }
    }

    private void insertSub() {
        // The index never drops below 1. When it is past size, the label shows 0.
        if (insertIndex > 1) {
            insertIndex--;
            CommonUtils.logDebug("test28 insertIndex = " + insertIndex);
            int sei = 0;
            if (size >= insertIndex) {
                sei = Integer.parseInt(getType2(insertIndex));
            }
            CommonUtils.logDebug("test25 sei= " + sei);
            pl_in_index.setText(Integer.toString(sei));
        }
    }

    private boolean isScoreValid() {
        for (HoleScore item : mMatchScore.ScorecardList) {
            // True once any hole has a non-empty score other than "0". An empty scorecard list
            // gives false.
            if (!TextUtils.isEmpty(item.Score) && !TextUtils.equals(item.Score, "0")) {
                return true;
            }
        }
        return false;
    }

    public static void setBleListener(PlayballMFairwayMeasureA activity, BluetoothCallback bleListener) {
        activity.mBleListener = bleListener;
    }

    public static void setMoveRecord(PlayballMFairwayMeasureA activity, boolean moveRecord) {
        activity.moveRecord = moveRecord;
    }

    public static void setNewDevice(PlayballMFairwayMeasureA activity, BluetoothInformation newDevice) {
        activity.newDevice = newDevice;
    }

    private void onLocationRationaleConfirm(DialogInterface dialog, int which) {
        // Request code 1003 must match the code checked when the permission result comes back.
        EasyPermissions.requestPermissions(this, getString(2131821446), 1003, "android.permission.ACCESS_FINE_LOCATION");
    }

    private void showSharePanel() {
        ShareUtils.newInstance().show(this);
    }

    private void loadShareLogoAndShow() {
        Player player = mPlayer;
        Bitmap bitmap = null;
        if (player != null) {
            String icon = player.Icon;
            if (icon != null && !icon.isEmpty()) {
                try {
                    String iconUrl = "https://oss.golfapp.example/icon" + mPlayer.Icon;
                    Bitmap source = BitmapFactory.decodeStream(new URL(iconUrl).openStream());
                    if (source != null) {
                        // Both candidate images are forced to 150x150 whatever their aspect ratio.
                        bitmap = Bitmap.createScaledBitmap(source, 150, 150, true);
                        new StringBuilder().append("\u7528\u6237\u5934\u50cf\u4e0b\u8f7d\u6210\u529f: ")
                                .append(bitmap.getWidth()).append("x").append(bitmap.getHeight());
                    }
                } catch (Exception e) {
                    new StringBuilder().append("\u4e0b\u8f7d\u7528\u6237\u5934\u50cf\u5931\u8d25: ")
                            .append(e.getMessage());
                }
            }
        }
        // fall back to the app logo when the user icon is unavailable
        if (bitmap == null) {
            try {
                Bitmap source = BitmapFactory.decodeStream(new URL("https://oss.golfapp.example/match/icon/app.jpg")
                        .openStream());
                if (source != null) {
                    bitmap = Bitmap.createScaledBitmap(source, 150, 150, true);
                    new StringBuilder().append("Logo\u7f29\u7565\u56fe\u4e0b\u8f7d\u6210\u529f: ")
                            .append(bitmap.getWidth()).append("x").append(bitmap.getHeight());
                }
            } catch (Exception e) {
                new StringBuilder().append("\u4e0b\u8f7dLogo\u5931\u8d25: ").append(e.getMessage());
            }
        }
        // If both downloads fail, the share logo is left as it was and the panel still opens.
        if (bitmap != null) {
            ShareUtils.newInstance().setShareLogoBitmap(bitmap);
        }
        // The share panel is always shown through runOnUiThread.
        runOnUiThread(() -> showSharePanel());
    }

    private void loadImage(final RelativeLayout pl_image, final ImageView aaaaaImageView, final Hole hole) {
        ImageLoader.getInstance().loadImage(AppConfig.getOssUrl(mMatchScore.Match.CourseId) + hole.HoleJpg, options, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                CommonUtils.logDebug("testz start");
                // Hole navigation clicks are cleared while the image loads, so taps cannot switch
                // holes mid-load.
                getSandHoleLast(PlayballMFairwayMeasureA.this).setOnClickListener(null);
                getSandHoleNext(PlayballMFairwayMeasureA.this).setOnClickListener(null);

                // The presenter's hole score is cached before the views are hidden. The complete
                // and failed paths reset the wheels from it.
                mHoleScore = mPresenter.getHoleScore();
                aaaaaImageView.setVisibility(View.INVISIBLE);
                getRangingView(PlayballMFairwayMeasureA.this).setVisibility(View.INVISIBLE);
                mTrackView.setVisibility(View.INVISIBLE);
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                getIvAgainRead(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                // Track taps are disabled until loading completes, when this activity is set as
                // the listener again.
                setTrackClickListener(PlayballMFairwayMeasureA.this, null);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                getIvAgainRead(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                // On failure the record data is reset only if a presenter exists. The retry icon
                // is shown either way.
                if (null != mPresenter) {
                    mHoleScore = mPresenter.getHoleScore();
                    invokeResetRecordDate(PlayballMFairwayMeasureA.this);
                    skipType();
                    runSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, isPageIsRecord(PlayballMFairwayMeasureA.this));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                getIvAgainRead(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                getRangingView(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                aaaaaImageView.setVisibility(View.VISIBLE);
                mTrackView.setVisibility(View.VISIBLE);
                setTrackClickListener(PlayballMFairwayMeasureA.this, PlayballMFairwayMeasureA.this);
                // The image is laid out first, so the width and height read for drawLine come from
                // this hole's image.
                callHandFairwayControl(PlayballMFairwayMeasureA.this, pl_image, aaaaaImageView, hole, loadedImage);
                callDrawLine(PlayballMFairwayMeasureA.this, getImageWith(PlayballMFairwayMeasureA.this),
                        getImageHeight(PlayballMFairwayMeasureA.this),
                        callGetHole(PlayballMFairwayMeasureA.this, currentBranchIndex, currentHoleIndex));
                invokeResetRecordDate(PlayballMFairwayMeasureA.this);
                skipType();
                runSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, isPageIsRecord(PlayballMFairwayMeasureA.this));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // Cancellation only hides the spinner and switches mode. The record wheels are not
                // reset.
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                runSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, isPageIsRecord(PlayballMFairwayMeasureA.this));
            }
        });
    }

    private void loadingGreenImage(int i) {
        // Pos.get(i) throws if i is out of range for the current hole's positions.
        String url = AppConfig.getOssUrl(mMatchScore.Match.CourseId) + getHole(currentBranchIndex, currentHoleIndex).Pos.get(i).view;
        // The position selector is shown only when the hole has more than one green position.
        if (getHole(currentBranchIndex, currentHoleIndex).Pos.size() > 1) {
            radioGroup_green.setVisibility(View.VISIBLE);
        } else {
            radioGroup_green.setVisibility(View.GONE);
        }
        // Without a network the dialog is not shown and only a toast appears.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ImageLoader.getInstance().displayImage(url, iv_green_image, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                }
            });
            gMapDialog.show();
        } else {
            ToastUtils.showToastResId(this, R.string.TipNoNetwork);

        }
    }

    public static void setPyIndex(PlayballMFairwayMeasureA activity, int pyIndex) {
        activity.pyIndex = pyIndex;
    }

    public static void callAddNFCNotifyReceive(PlayballMFairwayMeasureA activity) {
        activity.addNFCNotifyReceive();
    }

    public static void callCheckDotOverlapWithDistanceList(PlayballMFairwayMeasureA activity) {
        activity.checkDotOverlapWithDistanceList();
    }

    private void onClickConfirmGetDate() {
        isWheel = true;
        Logger.errorLong(TAG,
                "getDateAndPackage:-----" + mHoleScore.FairwayId + "--"
                        + mHoleScore.Score + "--" + mHoleScore.Putting
                        + "--" + mHoleScore.Penalty + "--" + mHoleScore.DA);

        // Each value is taken from its list at the wheel's current position, so each list must
        // line up with its wheel.
        String score =totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());
        String punish= punishs.get(wheel_playball_punish.getCurrentItem());
        // Subtracting a negated value adds, so shot is total plus putts. For example, par 4 with
        // total 1 and putts 1 gives shot 2, and 4 - 2 >= 2 sets Gir to "1". Par, score and putts
        // must all be numeric strings or parseInt throws.
        int shot = Integer.parseInt(score) - (-Integer.parseInt(push));
        if (Integer.parseInt(mHoleScore.Par)-2 >= shot) {
            mHoleScore.Gir="1";
        } else {
            mHoleScore.Gir="0";
        }
        // Flattens branch and hole into one running index, with the first branch's holes first.
        // For example, if branch 0 has 9 holes, hole index 2 on branch 1 gives 11, and Serial
        // becomes "12".
        int index = currentBranchIndex == 0 ? currentHoleIndex : branchList.get(0).Hole.size() + currentHoleIndex;
        // This must run before the fields are overwritten below, because it compares the wheel
        // values with the stored ones. isClickConfirm is only ever set to true here and is never
        // cleared in this method.
        if (score.equals(mHoleScore.Score) && push.equals(mHoleScore.Putting) && punish.equals(mHoleScore.Penalty) && Integer.toString(da).equals(mHoleScore.DA)) {
            mHoleScore.isAlter = false;
        } else {
            mHoleScore.isAlter = true;
            mHoleScore.isClickConfirm = true;

        }
        mHoleScore.Score = score;
        mHoleScore.Putting = push;
        mHoleScore.Penalty = punish;

        mHoleScore.recordType=1;
        // A par-3 hole always stores DA as 0, whatever da holds.
        if("3".equals(mHoleScore.Par)){
            mHoleScore.DA=Integer.toString(0);
        }else {
            mHoleScore.DA=Integer.toString(da);
        }
        // Serial is one-based, so it is one more than the flattened index.
        mHoleScore.Serial=Integer.toString(index+1);
        mHoleScore.ClubsType="";
        mHoleScore.uploadType=2;
        Logger.errorLong(TAG,
                "getDateAndPackage:" + mHoleScore.FairwayId + "--"
                        + mHoleScore.Score + "--" + mHoleScore.Putting
                        + "--" + mHoleScore.Penalty + "--" + mHoleScore.DA +"---"+mHoleScore.Serial +"===="+mHoleScore.isAlter);
    }

    private void openGpsSettings() {
        ToastUtils.showToastResId(this, R.string.match_score_card_tip_open_gps);
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 identifies the return from the location settings screen.
        startActivityForResult(intent, 0);
    }

    public static void callDrawLine(PlayballMFairwayMeasureA activity, int w, int h, Hole hole) {
        activity.drawLine(w, h, hole);
    }

    public static Hole callGetHole(PlayballMFairwayMeasureA activity, int holeIndex, int drawIndex) {
        return activity.getHole(holeIndex, drawIndex);
    }

    public static void callHandFairwayControl(PlayballMFairwayMeasureA activity, View pl_image, ImageView aaaaaImageView, Hole hole, Bitmap loadedImage) {
        activity.handFairwayControl(pl_image, aaaaaImageView, hole, loadedImage);
    }

    private void rebuildQuickData() {
        if (currentBranchIndex == 0) {
            // Branch 0 clears the highlight in the front list, and any other branch uses the
            // behind list.
            holeNameFront.get(currentHoleIndex).highlighted = false;
        } else {
            holeNameBehind.get(currentHoleIndex).highlighted = false;
        }
    }

    private void resetRecord() {
        // The presenter's index is moved first so the presenter and this screen refer to the same
        // hole.
        mPresenter.setCurrentHoleIndex(recordIndex);
        recordHoleScore = mPresenter.getCurrentHoleScore(recordIndex);
        // Both fields now refer to the same HoleScore object, so the null-Putting default written
        // below is seen through either of them.
        mHoleScore =recordHoleScore;
        // A null, empty or "0" score counts as unscored. The wheels then reset to par, 0 putts and
        // 0 penalties, with the middle type selected.
        if (recordHoleScore.Score == null || "".equals(recordHoleScore.Score)||"0".equals(recordHoleScore.Score)) {
            // The total wheel holds score minus one, while the putt and penalty wheels hold the
            // count itself. For example, par 4 selects item 3.
            wheel_playball_total.setCurrentItem(Integer.parseInt(mPresenter.holeList.get(recordIndex).HolePar) - 1);
            wheel_playball_push.setCurrentItem(0);
            wheel_playball_punish.setCurrentItem(0);
            // isRadio is raised only when the selection is about to differ from the current da.
            if (da != 1) {
                isRadio = true;
            }
            rg_playball_record_open_type.setCurrentItem(1);
            da = 1;
            pyIndex = 1;
        } else {
            wheel_playball_total.setCurrentItem(Integer.parseInt(mHoleScore.Score) - 1);
            // A missing putt count is written back as "0" on the record itself, not just on the
            // wheel.
            if (recordHoleScore.Putting == null) {
                recordHoleScore.Putting = "0";
            }
            wheel_playball_push.setCurrentItem(Integer.parseInt(recordHoleScore.Putting));
            wheel_playball_punish.setCurrentItem(Integer.parseInt(recordHoleScore.Penalty));
            int recordDa =Integer.parseInt(recordHoleScore.DA);
            // DA values -1, 1 and -2 map to items 0, 1 and 2. Any other value leaves the type
            // wheel and isRadio unchanged.
            switch (recordDa) {
                case -1:
                    if (da != -1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(0);
                    break;
                case 1:
                    if (da != 1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(1);
                    break;
                case -2:
                    if (da != -2) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(2);
                    break;
            }
        }
        onSelectedRecord(recordHoleScore);
    }

    private void resetRecordDate() {

        // Same rules as resetRecord, but this reads par from holeList at currentHoleIndex rather
        // than from the presenter's list.
        if (mHoleScore.Score == null || "".equals(mHoleScore.Score)||"0".equals(mHoleScore.Score)) {
            wheel_playball_total.setCurrentItem(Integer.parseInt(holeList.get(currentHoleIndex).HolePar) - 1);
            wheel_playball_push.setCurrentItem(0);
            wheel_playball_punish.setCurrentItem(0);
            if (da != 1) {
                isRadio = true;
            }
            rg_playball_record_open_type.setCurrentItem(1);
            da = 1;
            pyIndex = 1;
        } else {
            wheel_playball_total.setCurrentItem(Integer.parseInt(mHoleScore.Score) - 1);
            if (mHoleScore.Putting == null) {
                mHoleScore.Putting = "0";
            }
            wheel_playball_push.setCurrentItem(Integer.parseInt(mHoleScore.Putting));
            wheel_playball_punish.setCurrentItem(Integer.parseInt(mHoleScore.Penalty));
            int scoreDa =Integer.parseInt(mHoleScore.DA);
            switch (scoreDa) {
                case -1:
                    if (da != -1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(0);
                    break;
                case 1:
                    if (da != 1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(1);
                    break;
                case -2:
                    if (da != -2) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(2);
                    break;
            }
        }
    }

    public static boolean callHasValidPointsSafe(PlayballMFairwayMeasureA activity) {
        return activity.hasValidPointsSafe();
    }

    private void sendDelayedFor30() {
        // Any pending message 30 is dropped before posting, so only one 30-second timer (30000 ms)
        // is ever queued.
        handlerFor30.removeMessages(30);
        Logger.errorLong("AAA", "\u79fb\u9664\u4e0a\u6b21\u53d1\u9001\u65f6\u7684Delayed\u503c...");
        handlerFor30.sendEmptyMessageDelayed(30, 30000L);
    }

    private void setBallisBlue(boolean boo) {
        rangingView.dragging = boo;
    }

    private void setBranchNameList() {
        branchList = getLocalHoleList();

        branchName = new ArrayList<>();
        for (int i = 0; i < branchList.size(); i++) {
            String branchId = branchList.get(i).BranchId;
            // Only the front branch, and a non-null, non-empty behind branch, contribute names, in
            // the order of branchList.
            if ((frontBranchId != null && frontBranchId.equals(branchId))
                    || (behindBranchId != null
                    && !"".equals(behindBranchId) && behindBranchId
                    .equals(branchId))) {
                branchName.add(branchList.get(i).BranchName);
            }
        }
    }


    private void setCurrentHoleList() {
        // Must be called again after currentBranchIndex changes, or holeList still refers to the
        // old branch.
        holeList = branchList.get(currentBranchIndex).Hole;
    }
}
