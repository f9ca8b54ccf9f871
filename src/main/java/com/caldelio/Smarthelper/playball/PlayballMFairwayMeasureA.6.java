package com.caldelio.Smarthelper.playball;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.utils.CommonUtils;
import com.caldelio.helper.utils.GpsManager;
import app.ble.HexUtils;
import app.geo.GeoTracker;
import app.util.ActionRegistry;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import wheel.WheelScrollListener;

/**
 * Screen for measuring distances and recording strokes during a round. Holes are addressed by a
 * branch index plus a hole index within that branch, and navigation wraps around the course in
 * both directions.
 */
@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, WheelScrollListener, GpsManager.LocationCallback, DialogInterface.OnCancelListener, ApiParamKeys, TrackRebuildView, PlayballContext{

    private ImageView iv_gps_state_icon;

    private RelativeLayout include_image;

    private RelativeLayout include_ReLayout;

    private ImageView imageview_main;

    private TextView tv_group_num;

    private TextView tv_fairway_course_name;

    private TextView tv_fairway_par_content;

    private ListView lv_tee;

    private LinearLayout wheel_py_ll;

    private TextView tv_record_hole;

    private TextView tv_record_par;

    private TextView tv_playball_record_branch;

    private TextView tv_playball_record_par;

    private final String TAG = PlayballMFairwayMeasureA.class.getSimpleName();

    private List<HoleRow> holeNameFront;
    private List<HoleRow> holeNameBehind;
    private List<Hole> holeList;
    public  int currentHoleIndex = 0;
    public  int currentBranchIndex = 0;
    private List<Branch> branchList;
    private List<TeeInfo>            ex_itemList;
    private TeeAdapter       mTeesAdapter;

    private Dialog    quickDialog, recordDialog;
    int  recordIndex;
    private HoleScore recordHoleScore;
    public boolean isOpenLocation = true;
    public PlayBallTrackRecordPresenter mPresenter;

    private PlayballRangingView rangingView;

    GolfTrackView2 mTrackView;

    private LinearLayout ll_playball_bg;

    /* 判断是record还是measure */
    private boolean    pageIsRecord   = true;
    private boolean    isDistanceListCollapsed   = false; //收起距离列表大块区域

    /**
     * Shows the name and par of the given hole on both the measure and the record view.
     */
    private void updateHoleName(int branchIndex, int holeIndex) {
        holeList = branchList.get(branchIndex).Hole;
        Hole currentHole = holeList.get(holeIndex);
        String holeName = currentHole.HoleName;
        tv_fairway_course_name.setText(holeName);
        tv_fairway_par_content.setText("PAR " + currentHole.HolePar);

        tv_record_hole.setText(holeName);
        tv_record_par.setText("PAR " + currentHole.HolePar);
    }

    /**
     * Moves to the next hole in measure mode. Example with two branches of 9 holes: (0,8) goes to
     * (1,0), and (1,8) wraps to (0,0). The presenter and the quick-select data are updated before
     * the local indices change.
     */
    private void updateNextHole() {
        mPresenter.doNextHole();

        sendDelayedFor30();

        rebuildQuickData();
        if (currentBranchIndex == branchList.size() - 1) {
            if (currentHoleIndex == branchList.get(currentBranchIndex).Hole
                    .size()
                    - 1) {
                currentBranchIndex = 0;
                currentHoleIndex = 0;
            } else if (currentHoleIndex < branchList.get(currentBranchIndex).Hole
                    .size()
                    - 1) {
                currentHoleIndex++;
            }
        } else if (currentBranchIndex <= branchList.size() - 1) {
            if (currentHoleIndex < branchList.get(currentBranchIndex).Hole
                    .size() - 1) {
                currentHoleIndex++;
            } else if (currentHoleIndex == branchList.get(currentBranchIndex).Hole
                    .size()
                    - 1) {
                currentBranchIndex++;
                currentHoleIndex = 0;
            }
        }

        loadImage(include_image, imageview_main,
                getHole(currentBranchIndex, currentHoleIndex));
        // getGPSstatus() opens the location settings when GPS is off, so the ball colour and
        // GPS-mode reset below only apply when it is on.
        if (getGPSstatus()) {
            iv_gps_state_icon.setBackgroundResource(2131231188);
            setBallisBlue(true);
            rangingView.disableGpsMode();
        }

        updateHoleName(currentBranchIndex, currentHoleIndex);
    }

    /**
     * Record-mode variant: the presenter owns the hole index here, and recordIndex is copied from
     * it afterwards.
     */
    private void updateNextHole2() {
        mPresenter.doNextHole();
        recordIndex = mPresenter.getCurrentHoleIndex();
        updateRecordInf();
        switchRecordOrMeasure(pageIsRecord);
    }


    /**
     * Moves to the previous hole, wrapping the other way. With two branches of 9 holes, (0,0) goes
     * to (1,8) and (1,0) goes to (0,8).
     */
    private void updatePreHole() {
        mPresenter.doLastHole();

        sendDelayedFor30();

        rebuildQuickData();
        if (currentBranchIndex == 0 && currentHoleIndex == 0) {
            currentBranchIndex = branchList.size() - 1;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else if (currentBranchIndex > 0 && currentHoleIndex == 0) {
            currentBranchIndex--;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else {
            currentHoleIndex--;
        }

        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
        if (getGPSstatus()) {
            iv_gps_state_icon.setBackgroundResource(2131231188);
            setBallisBlue(true);
            rangingView.disableGpsMode();
        }

        updateHoleName(currentBranchIndex, currentHoleIndex);
    }

    private void updatePreHole2() {
        mPresenter.doLastHole();
        recordIndex = mPresenter.getCurrentHoleIndex();
        updateRecordInf();
        switchRecordOrMeasure(pageIsRecord);
    }

    /**
     * Jumps straight to a hole picked in the quick dialog. Only branch 0 maps to holeNameFront;
     * every other branch index reads holeNameBehind, so holeIndex must be valid for that list.
     */
    private void updateQuickDialog(int branchIndex, int holeIndex) {
        rebuildQuickData();
        currentBranchIndex = branchIndex;
        currentHoleIndex = holeIndex;
        if (branchIndex == 0) {
            holeNameFront.get(holeIndex).highlighted = true;
        } else {
            holeNameBehind.get(holeIndex).highlighted = true;
        }

        quickDialog.dismiss();
        updateHoleName(currentBranchIndex, currentHoleIndex);
        loadImage(include_image, imageview_main,
                getHole(currentBranchIndex, currentHoleIndex));
        if (getGPSstatus()) {
            iv_gps_state_icon.setBackgroundResource(2131231188);
            setBallisBlue(true);
            rangingView.disableGpsMode();
        }
    }

    /**
     * Stores the recorded hole on the match before reading its score, so the match and the view
     * point at the same hole.
     */
    private void updateRecordI() {
        mMatchScore.Match.recordHole = recordIndex;
        recordHoleScore = mPresenter.getCurrentHoleScore(recordIndex);
        tv_playball_record_branch.setText(recordHoleScore.holeName);
        tv_playball_record_par.setText(" PAR " + recordHoleScore.Par);
        // Par is compared as the exact string "3"; for those holes the wheel row is hidden.
        if ("3".equals(recordHoleScore.Par)) {
            wheel_py_ll.setVisibility(View.GONE);
        } else {
            wheel_py_ll.setVisibility(View.VISIBLE);
        }
    }
    private void updateRecordInf() {
        updateRecordI();
        resetRecord();
    }
    /**
     * Replaces the tee rows in place so the adapter keeps the same list. A collapsed distance list
     * is expanded again whenever the hole changes.
     */
    private void updateTeeData(int pro, Hole hole) {
        tv_group_num.setText(Integer.toString(pro));
        ex_itemList.clear();
        ex_itemList.addAll(hole.Tee);
        mTeesAdapter.notifyDataSetChanged();

        if(isDistanceListCollapsed){ //切换洞时距离列表展示出来
            isDistanceListCollapsed = false;
            if(ll_playball_bg != null){
                ll_playball_bg.setVisibility(View.VISIBLE);
            }
            if(lv_tee != null){
                lv_tee.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Sends "FF01" followed by the padded hex of NfcId. NfcId must be a decimal integer string,
     * otherwise parseInt throws NumberFormatException. Nothing is sent without a service.
     */
    private void writeMatchId() {
        if (mBluetoothLEService != null) {
            int value = Integer.parseInt(mMatchScore.Match.NfcId);
            String containerId = HexUtils.toPaddedHex(value);
            Log.e(TAG, "containerId====" + containerId);
            String data = "FF01" + containerId;
            mBluetoothLEService.writeData(1,2,data,5);
        }
    }
    /**
     * Binds the connected device only when the match has no device yet, so an existing binding is
     * never replaced.
     */
    private void writeNewOrder() {
        if(isConnect&&isContinue ){
            if(device!=null){
            if(mMatchScore!=null&&mMatchScore.Match.device==null){
                newDevice=device;
                    fragment.showDialog(2131820929);
                writeMatchId();
            }}
        }
    }

    public void addRecord() {
        mPresenter.doRecord(rangingView.getGpsXY(), -1);
        isEdit = false;
    }

    public void delOnePointFromList(int index){
        mPresenter.delOneScore(index);
        setCurrentScore();
    }

    /**
     * EasyPermissions calls this again once request 1003 is granted. The explanation dialog cannot
     * be dismissed without choosing a button.
     */
    @AfterPermissionGranted(1003)
    public void checkPerm(){
        if (EasyPermissions.a(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            bindGPS();
        } else {
            new AlertDialog.Builder(PlayballMFairwayMeasureA.this)
                    .setTitle(2131821242)
                    .setMessage(2131821241)
                    .setPositiveButton("确定", (dialog, which) -> onLocationPermissionConfirm(dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }
    /**
     * Besides returning the state, this opens the GPS settings when GPS is off, and sets the GPS
     * icon when it is on.
     */
    public boolean getGPSstatus() {
        boolean openStatus = GpsManager.getInstance().isOpen();

        if (!openStatus) {
            openGpsSettings();
        }else {
            iv_gps_state_icon.setBackgroundResource(2131231188);
        }

        return openStatus;
    }
    public void changeGPSIconStateOFF(){
        isOpenLocation = false;
        iv_gps_state_icon.setBackgroundResource(2131231187);
    }
    public void changeGPSIconStateOn(){
        isOpenLocation = true;
        iv_gps_state_icon.setBackgroundResource(2131231188);
    }
    @Override
    public int getCurrentHoleIndex() {
        return currentHoleIndex;
    }
    @Override
    public int getCurrentBranchIndex() {
        return currentBranchIndex;
    }
    @Override
    public MatchScore getMatchScore() {
        return mMatchScore;
    }
    /**
     * Returns "" rather than null when no match is loaded.
     */
    @Override
    public String getMatchId() {
        return (mMatchScore != null && mMatchScore.Match != null) ? mMatchScore.Match.Id : "";
    }

    @Override
    public String getCourseId() {
        return (mMatchScore != null && mMatchScore.Match != null) ? mMatchScore.Match.CourseId : "";
    }

    @Override
    public String getPlayerId() {
        return mPlayer != null ? mPlayer.Id : "";
    }

    @Override
    public Context getContext() {
        return this;
    }
    @Override
    public boolean isFragmentRecord(){
        if (fragment!=null&&fragment.isRecord) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Lists the names of the holes that have no score yet.
     */
    public String getRemainHole() {
        StringBuilder builder = new StringBuilder();
        String remainHoles = "";
        for (HoleScore score : mMatchScore.ScorecardList) {
            if (score.Score == null || score.Score.equals("")) {
                remainHoles = remainHoles + score.holeName + "  ";
            }
        }
        if (!remainHoles.isEmpty()) {
            builder.append(remainHoles);
            builder.append(getString(2131822060));
        }
        return builder.toString();
    }

    public BluetoothInformation device;
    private BluetoothInformation newDevice;
    public BluetoothLEService mBluetoothLEService;
    public boolean isConnect;
    public MatchScore mMatchScore;
    private int measureIndex;

    private boolean isContinue;
    private boolean isWheel;
    /**
     * The gesture detector only sees events while no record point is being dragged. During a drag,
     * overlap with the distance list is checked on every event. super always gets the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!rangingView.moveRecord) {
            mGestureDetector.onTouchEvent(ev);
        }

        if(rangingView.moveRecord){
            checkDotOverlapWithDistanceList();
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e(TAG, "onActivityResult:============");
        switch (requestCode) {
            // Result from the device connection screen. A newly connected device is bound to the
            // match only when the match has none.
            case 1:
                boolean isConnects = data.getBooleanExtra("isConnect", false);
                isConnect = isConnects;
                CommonUtils.logDebug(isConnect+"<<判断是否连接");
                if (isConnects) {
                    setSateOn();
                    BluetoothInformation dev = (BluetoothInformation) data.getSerializableExtra("connect");
                    device = dev;
                    if (dev!=null) {
                        if(mMatchScore!=null&&mMatchScore.Match.device==null){
                            newDevice=dev;
                            fragment.showDialog(2131820929);
                            writeMatchId();
                        }
                        fragment.tv_current_device.setText(device.aliasName);
                    }
                }else {
                    setSateOff();
                    fragment.tv_current_device.setText(2131821376);
                }
                break;
            case 1313:
                // -1 is Activity.RESULT_OK; BLE connection starts only after the user accepts.
                if (resultCode == -1) {
                    startConnectBLE();
                }
                break;
            default:
                break;
        }
    }
    private boolean isEdit;
    private boolean isClickEnd;
    /**
     * Always returns result 1414 with the connection state and device, so the caller can restore
     * the Bluetooth state. The cached container is removed and the locator released only on
     * upload.
     */
    public void finishPage(boolean isUpload) {
        GeoTracker locator = GeoTracker.getInstance();
        if (isUpload) {
            if(locator != null && mMatchScore != null && mMatchScore.Match != null) {
                locator.removeCachedContainer(this, mMatchScore.Match.NfcId);
                locator.release();
            }
        }
        isClickEnd = true;
        Intent intent = new Intent();
        intent.putExtra("isConnect", isConnect);
        if (device != null) {
            intent.putExtra("connect", device);
        }
        this.setResult(1414, intent);
        if(isUpload){
            Intent intent1=new Intent(this,ShareAndFeedBackActivity.class);
            intent1.putExtra("FromType",0);
            intent1.putExtra("share_score_type",2);
            if(mMatchScore!=null&&mMatchScore.Match!=null){
                // Match details go to the share screen only for a non-empty id that does not
                // contain "年". The replay link also needs a player id.
                if(mMatchScore.Match.Id!=null&&!mMatchScore.Match.Id.isEmpty()&&!mMatchScore.Match.Id.contains("年")){
                    String matchId=mMatchScore.Match.Id;
                    String playerId=mMatchScore.Match.PlayerId;
                    intent1.putExtra("personal_match_id",matchId);
                    if(playerId!=null&&!playerId.isEmpty()){
                       String url="https://live.golfapp.example/replay/scorecard?type=solo&match_id="+matchId+"&player_id="+playerId;
                       intent1.putExtra("personal_replay_url",url);
                    }
                    intent1.putExtra("personal_match_score",mMatchScore);
                    if(mMatchScore.Match.courseName!=null&&!mMatchScore.Match.courseName.isEmpty()){
                        intent1.putExtra("personal_course_name",mMatchScore.Match.courseName);
                    }
                }
            }
            startActivity(intent1);
        }
        finish();
    }
    public PlayBallMDrawerF fragment;
    GestureDetector mGestureDetector;
    public HoleScore mHoleScore;

    public void goToTrack() {
        rangingView.setRangingViewLine(true);
        onAddTrackView(mTrackView);
        setScoreView(getScore(mHoleScore.Score));
    }
    @Override
    public void onBitmapSuccess() {
    }
    @Override
    public void onBitmapFail() {
    }

    /**
     * Inserting at index 0 draws the track beneath the other children. The parent check avoids
     * adding a view that is already attached, which Android rejects with IllegalStateException.
     */
    @Override
    public void onAddTrackView(GolfTrackView2 view) {
        if (view.getParent() == null)
            include_ReLayout.addView(view, 0);
    }

    /**
     * Only cancelling the record dialog restores the measure hole in the presenter and mHoleScore.
     * The delayed send runs for any cancelled dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == recordDialog) {
            isWheel = false;
            ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.5.2");
            mPresenter.setCurrentHoleIndex2(measureIndex);
            mHoleScore = mPresenter.getCurrentHoleScore(measureIndex);
        }
        sendDelayedFor30();
    }
}
