package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.ble.BluetoothCallbackAdapter;
import app.util.ActionRegistry;
import app.util.GeoUtils2;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordShareAdapter;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.utils.CommonUtils;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import wheel.WheelScrollListener;

/**
 * 测距画点计分页面
 */
@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener, ApiParamKeys, WheelScrollListener, TrackRebuildView,
        GestureDetector.OnGestureListener, DialogInterface.OnCancelListener, GpsManager.LocationCallback, PlayballContext {
    Bitmap fairway;
    TextView hole_num_head;
    public PlayBallMDrawerF fragment;
    public PlayBallTrackRecordPresenter mPresenter;
    public HoleScore mHoleScore;
    TextView hole_num_content;
    TextView hole_par_head;
    TextView hole_par;
    RelativeLayout m_parent;

    View shareView;
    RelativeLayout share_view1;
    GolfTrackView2 mTrackView;
    private TextView tv_fairway_course_name;
    private TextView tv_fairway_par_content;
    ListView share_show_listview;
    TextView share_course;
    TextView share_branch_name;
    LinearLayout score_info;
    TextView share_score_num;
    TextView share_result_kind;
    private ImageView imageview_main;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothLEService mBluetoothLEService;
    public boolean isConnect;
    public boolean isBT;
    public BluetoothInformation device;
    public MatchScore mMatchScore;
    private boolean moveRecord;
    PlayBallTrackRecordShareAdapter shareShowTrackAdapter;
    private int[] pressureConfig;
    private RangingView rangingView;
    private Button sand_hole_last;
    private Button sand_hole_next;
    int size;
    public int currentBranchIndex = 0;

    public void share() {
        ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.10.19");
        setShareEnable(View.GONE);
        // Views are looked up and their backgrounds set once. Later calls reuse them.
        if (shareView == null) {
            shareView = LayoutInflater.from(this).inflate(R.layout.layout_show_hole_detail, null);
            share_view1 = (RelativeLayout) shareView.findViewById(R.id.share_view1);
            share_show_listview = (ListView) shareView.findViewById(R.id.share_show_listview);
            share_course = (TextView) shareView.findViewById(R.id.share_course);
            share_branch_name = (TextView) shareView.findViewById(R.id.share_branch_name);
            hole_num_content = (TextView) shareView.findViewById(R.id.hole_num_content);
            hole_par = (TextView) shareView.findViewById(R.id.hole_par);
            share_score_num = (TextView) shareView.findViewById(R.id.share_score_num);
            share_result_kind = (TextView) shareView.findViewById(R.id.share_result_kind);
            hole_num_head = (TextView) shareView.findViewById(R.id.hole_num_head);
            hole_par_head = (TextView) shareView.findViewById(R.id.hole_par_head);
            score_info = (LinearLayout) shareView.findViewById(R.id.score_info);
            // An alpha of 150 out of 255 leaves each background about 59% opaque.
            share_show_listview.getBackground().setAlpha(150);
            share_course.getBackground().setAlpha(150);
            share_branch_name.getBackground().setAlpha(150);
            score_info.getBackground().setAlpha(150);
            hole_num_content.getBackground().setAlpha(150);
            hole_par.getBackground().setAlpha(150);
            hole_num_head.getBackground().setAlpha(150);
            hole_par_head.getBackground().setAlpha(150);
        }

        // The share view is inflated once and reused, so it must already be detached from m_parent
        // before share() runs again. Android will not add a view that still has a parent.
        m_parent.addView(shareView);

        // The adapter is built on the first share and only refilled on later ones.
        if (shareShowTrackAdapter == null) {
            shareShowTrackAdapter = new PlayBallTrackRecordShareAdapter(
                    this, mPresenter.getTrackFakeRecordList());
            share_show_listview.setAdapter(this.shareShowTrackAdapter);
        } else {
            shareShowTrackAdapter.resetList(mPresenter.getTrackFakeRecordList());
        }


        RoundMatch match = mMatchScore.Match;
        share_course.setText(match.courseName);
        // Index 0 shows the out-nine name. Any other index shows the in-nine name.
        if (currentBranchIndex == 0)
            share_branch_name.setText(match.OutName);
        else
            share_branch_name.setText(match.InName);
        hole_num_content.setText(tv_fairway_course_name.getText().toString());
        // The par label must read "PAR " followed by the value; "PAR 4" splits into "" and "4",
        // and the second part is shown. Label text without "PAR " has no second part to index.
        hole_par.setText(tv_fairway_par_content.getText().toString().split("PAR ")[1]);
        int currentScore = mPresenter.getCurrentScore2();
        share_score_num.setText(Integer.toString(currentScore));
        setResultKind(currentScore);

        // The no-argument Handler posts to the calling thread's looper. The share link runs 300 ms
        // after the share view is added and filled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runShareH5Link(PlayballMFairwayMeasureA.this);
            }
        }, 300);

    }

    public boolean shouldUploadGps() {
        int[] pressureConfig = this.pressureConfig;
        // Requires pressureConfig to hold at least two entries. GPS upload needs the first entry
        // to be exactly 1 and the second to be non-zero.
        return pressureConfig[0] == 1 && pressureConfig[1] != 0;
    }


    public class BleListenerImpl extends BluetoothCallbackAdapter {
        @Override
        public void onDeviceFound(BluetoothInformation new_device) {
            isConnect = true;
            mBluetoothLEService.onDeviceConnected();
            // Only a match with no bound device takes the new one, shows the prompt and writes the
            // match id. A match that already has a device keeps it.
            if (mMatchScore != null && mMatchScore.Match.device == null) {
                setNewDevice(PlayballMFairwayMeasureA.this, new_device);

                fragment.showDialog(2131820929);
                runWriteMatchId(PlayballMFairwayMeasureA.this);
            }
            // A reported device without an alias name never replaces the device already held.
            if (new_device != null && new_device.aliasName != null) {
                device = new_device;
            }
            if (device != null) {
                fragment.tv_current_device.setText(device.aliasName);
            }
            applySateOn(PlayballMFairwayMeasureA.this);
        }

        @Override
        public void onDisconnected() {
            Logger.errorLong(getLogTag(PlayballMFairwayMeasureA.this), "onDisconnected:断开");
            isConnect = false;
            fragment.tv_current_device.setText(R.string.disconnect_mode);
            LoadingDialog dialogShow = fragment.dialogShow;
            // Only the dialog showing this activation message is swapped for the not-connected
            // dialog. Any other open dialog stays.
            if (dialogShow != null && dialogShow.isShowing()) {
                String showMessage = fragment.dialogShow.getMessage();
                if (PlayballMFairwayMeasureA.this.getResources()
                        .getString(2131822020)
                        .equals(showMessage)) {
                    fragment.cancelDialog();
                    fragment.notConnectedDialog();
                }
            }
            applySateOff(PlayballMFairwayMeasureA.this);
        }

        @Override
        public void onConnected() {
            Logger.errorLong(getLogTag(PlayballMFairwayMeasureA.this), "onConnected:连接成功----");
        }

        @Override
        public void onStatus2(int status, String data) {
            CommonUtils.logDebug("onReceiveTrack");
            PlayballMFairwayMeasureA activity = PlayballMFairwayMeasureA.this;
            switch (status) {
                case 1:// 关闭对话框
                    fragment.cancelDialog();
                    /*SharedPreferences节点信息*/
                    activity.getSharedPreferences("modifyFileName", MODE_PRIVATE).edit().putString("nfcId", mMatchScore.Match.NfcId).commit();
                    if (mMatchScore != null) {
                        // 设置成为当前设备
                        mMatchScore.Match.device = getNewDevice(activity);
                    }
                    break;
                case 2:// 显示激活设备对话框
                    if (mMatchScore != null && mMatchScore.Match.device == null) {
                        fragment.showDialog(2131822020);
                    }
                    break;
                case 4:// 激活对话框
                    fragment.showDialog(2131822020);
                    break;
                case 3:// 取消转圈对话框
                    fragment.cancelDialog();
                    fragment.endMatch();
                    break;
                case 6:
                    // With a device bound, the command is sent directly. Without one, the match id
                    // is written first.
                    if (mMatchScore != null && mMatchScore.Match.device != null) {
                        mBluetoothLEService.sendCommand(1, "FF040000", 4);
                    } else {
                        runWriteMatchId(activity);
                    }
                    break;
                case 0:
                    CommonUtils.logDebug("TRACK_SUC");
                    boolean isTrackList = callHasValidPointsSafe(activity);
                    List<TraceRecord> trackRecordList3 = mPresenter
                            .getTrackRecordList();
                    boolean alert = mPresenter.isAlert();
                    // The end button reads "send end" when there are valid trace points, an alert,
                    // or stored track records. Otherwise the hole score decides.
                    if (isTrackList || alert || (trackRecordList3 != null && trackRecordList3.size() > 0)) {
                        fragment.tv_playball_end.setText(R.string.str_send_end);
                    } else {
                        String score = mHoleScore.Score;
                        // A null, empty or "0" score counts as nothing recorded, so the button
                        // offers to go back instead.
                        if (score == null || "".equals(score)
                                || "0".equals(mHoleScore.Score)) {
                            fragment.tv_playball_end.setText(R.string.end_back);
                        } else {
                            fragment.tv_playball_end.setText(R.string.str_send_end);
                        }
                    }
                    // Sharing is enabled only when at least one track record exists.
                    if (trackRecordList3 != null && trackRecordList3.size() > 0) {
                        fragment.iv_drawer_share.setImageResource(R.drawable.app_module_share_white);
                        fragment.rl_share.setBackgroundResource(R.drawable.nfc_shape_yellow);
                        fragment.setShareEnbale(true);
                    } else {
                        fragment.iv_drawer_share.setImageResource(R.drawable.app_module_share_dark);
                        fragment.rl_share.setBackgroundResource(R.drawable.nfc_shape_gray);
                        fragment.setShareEnbale(false);
                    }
                    break;
                default:
            }
        }

        @Override
        public void onTimeout(int type) {
            CommonUtils.logDebug("onTimeout");
            PlayballMFairwayMeasureA activity = PlayballMFairwayMeasureA.this;
            switch (type) {
                case 3:
                    if (isConnect) {
                        callAddNFCNotifyReceive(activity);
                        ToastUtils.showToastResId(activity, 2131822118);
                    } else {
                        ToastUtils.showToastResId(activity, 2131821495);
                    }
                    break;
                case 2:
                    if (isConnect) {
                        callAddNFCNotifyReceive(activity);
                        // Each type-2 timeout adds one to the stored count. When the new count
                        // passes 3 (on the fourth counted timeout), the dialog closes and the
                        // match id is not written again.
                        int num = getCount(PlayballMFairwayMeasureA.this) + 1;
                        setCount(PlayballMFairwayMeasureA.this, num);
                        if (num > 3) {
                            fragment.cancelDialog();
                            return;
                        }
                        if (mMatchScore != null && mMatchScore.Match.device == null) {
                            runWriteMatchId(activity);
                        }
                    } else {
                        fragment.cancelDialog();
                        ToastUtils.showToastResId(activity, 2131821495);
                    }
                    break;
                case 1:
                    LoadingDialog dialogShow = fragment.dialogShow;
                    if (dialogShow != null && dialogShow.isShowing()) {
                        String showMessage = fragment.dialogShow.getMessage();
                        // Like the disconnect handler, this closes the dialog only when it shows
                        // the activation message.
                        if (PlayballMFairwayMeasureA.this.getResources()
                                .getString(2131822020)
                                .equals(showMessage)) {
                            fragment.cancelDialog();
                        }
                    }
                    if (isConnect) {
                        callAddNFCNotifyReceive(activity);
                    } else {
                        ToastUtils.showToastResId(activity, 2131821495);
                    }
                    break;
                default:
            }
        }

    }

    /**
     * Target image size used only when mapping the green centre.
     */
    private int imageWith = 1080;
    private int imageHeight = 1920;

    double ANX, AEX, BNX, BEX;


    @Override
    public void onTrackViewReduce(Bitmap fairway, double aEastCoord,
                                  double aNorthCoord, double bEastCoord, double bNorthCoord,
                                  double mcenterX, double mcenterY, double startX, double startY,
                                  ArrayList<ConnectPoint> fairwayPoint) {
        // The mapping uses the size of the fairway field, not the bitmap passed in, so that field
        // must be set before this callback.
        mTrackView.setMapping(this.fairway.getWidth(),
                this.fairway.getHeight(), aEastCoord, aNorthCoord, bEastCoord,
                bNorthCoord, mcenterX, mcenterY, startX, startY,
                imageview_main.getMatrix());
        mTrackView.invalidate();
        mPresenter.getCurrentHole();
        mHoleScore = mPresenter.getHoleScore();
        setScoreView(getScore(mHoleScore.Score));
        mPresenter.setHoleIndex();
        // isFirst stays false until skipType() runs, so the score is set here only before then.
        if (!isFirst) {
            setCurrentScore();
        }

        PointF center = mPresenter.getGreenCenterList();
        // The green centre is mapped into a 1080 x 1920 image using ANX, AEX, BNX and BEX as the
        // reference coordinates, then placed on the ranging view.
        CommonPoint cp = GeoUtils2.toImagePoint(imageWith,imageHeight, center.x,center.y, ANX,AEX,BNX,BEX);
        rangingView.setGreenPosition(cp.x, cp.y);

    }

    private boolean isFirst;

    public void skipType() {
        sand_hole_last.setOnClickListener(this);
        sand_hole_next.setOnClickListener(this);
        mMatchScore.track = true;
        setTrackData();
        fragment.mSwitch.setChecked(true);

            // Only the first call can turn the device state on, and only while connected with a
            // device bound to the match.
            if (!isFirst) {
                isFirst = true;
                if (isConnect) {
                    if(mMatchScore.Match.device != null){
                        setSateOn();
                    }
                }
            }

    }


    /**
     * 点击按钮开启蓝牙
     */
    public void startConnectBLE() {
        // Without Bluetooth support, the user gets a toast and nothing is started.
        if (!isBT) {
            ToastUtils.showToastResId(this,
                    2131822358);
            return;
        }
        // Results come back to onActivityResult. Request code 1 is the device list, which receives
        // the connection state and current device. Request code 1313 is the system prompt to turn
        // Bluetooth on.
        if (mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(PlayballMFairwayMeasureA.this,
                    PlayBallMBluetoothListA.class);
            intent.putExtra("isConnect", isConnect);
            if (device != null) {
                intent.putExtra("Device", device);
            }
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1313);
        }
    }

    public void updateRecord() {
        // The flag is cleared first, so a repeat call does nothing until it is set again.
        if (moveRecord) {
            moveRecord = false;
            mPresenter.doUpdateRecordDistance();
            mTrackView.clearPendingPoints();
        }
    }

    public final class PointListItemClickListener implements
            AdapterView.OnItemClickListener {

        public PointListItemClickListener() {}

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Edit mode is switched on before the chosen point is loaded.
            setEdit(PlayballMFairwayMeasureA.this, true);
            PlayballMFairwayMeasureA activity = PlayballMFairwayMeasureA.this;
            mPresenter.doGetCurrentPointFromItem(position);
            ActionRegistry.getLogActionAlt().getMessage(activity, null,
                    "2012.6.1.8");
        }
    }

}
