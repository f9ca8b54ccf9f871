package com.caldelio.Smarthelper.playball;

import app.track.view.MarkAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.ble.BluetoothCallback;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackViewUtils;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.utils.CommonUtils;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.view.RecordTabView;
import java.util.ArrayList;
import java.util.List;
import app.util.ClubUtils;
import wheel.StringWheelAdapter;
import wheel.WheelScrollListener;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener, ApiParamKeys,
        WheelScrollListener, TrackRebuildView, GestureDetector.OnGestureListener, DialogInterface.OnCancelListener,
        GpsManager.LocationCallback, PlayballContext {

    public PlayBallMDrawerLayout drawer_layout;
    private ImageView iv_device;
    public LinearLayout ll_track_bottom;
    private boolean track;
    public BluetoothLEService mBluetoothLEService;//蓝牙服务
    private RecordTabView tab_v1;
    private TextView tv_record_hole, tv_record_par, tv_record_end;                                                             //记录点
    private Button sand_hole_last, sand_hole_next;                                                                              //记录点跳洞
    RelativeLayout m_parent;                                                                                                    //分享用
    GestureDetector mGestureDetector;
    View shareView;
    TextView share_result_kind;

    private BluetoothCallback mBleListener;                              //蓝牙回调函数
    public MatchScore mMatchScore;
    public PlayBallTrackRecordPresenter mPresenter;

    MarkAdapter wiAdapter;

    private Dialog recordDialog;
    private Dialog trackWheelDialog;

    private int da;//距离调整

    private TextView mw_hole, mw_par, mw_record;
    Button m_revoke;
    private RelativeLayout include_ReLayout;
    private RelativeLayout include_image;
    private ImageView imageview_main;
    private PlayballRangingView rangingView;
    /**
     * Defaults until the first window focus, when the real image view size replaces them.
     */
    private int imageWith = 1080;
    private int imageHeight = 1920;
    private boolean isOnFocus = true;
    public int currentHoleIndex = 0;
    public int currentBranchIndex = 0;

    private LinearLayout ll_playball_bg;
    private ImageView iv_playball_back;
    private ImageView iv_playball_left;
    private ImageView iv_gps_state_icon;

    private TextView tv_fairway_score;
    private TextView tv_fairway_par_content;
    private TextView tv_fairway_course_name;
    LinearLayout ll_switcher;

    public PlayBallMDrawerF fragment;

    private List<Branch> branchList;
    private List<String> totals;
    private List<String> pushs;
    private List<String> punishs;

    private boolean isWheel;
    private boolean isClickEnd;
    private boolean moveRecord;

    private MyWheelView rg_playball_record_open_type;                   //记分设置 距离调整
    private MyWheelView wheel_playball_total;
    private MyWheelView wheel_playball_push;
    private MyWheelView wheel_playball_punish;
    private MyWheelView m_wheel_gan_type;
    private MyWheelView m_wheel_gan_xh;
    private MyWheelView m_wheel_fagan;
    private MyWheelView m_wheel_py;

    private TextView m_label_gan_xh;                                      //杆号
    private TextView m_label_py;

    String par;
    String holeStr;
    TextView hole_par;                                                     //所在洞的Par

    GolfTrackView2 mTrackView;

    TextView pl_in_index;
    Dialog insertDialog;

    private List<HoleRow> holeNameFront;
    private List<HoleRow> holeNameBehind;

    public boolean isBT;
    private ListView lv_tee;

    private boolean pageIsRecord = true;//是否是记分或者记点页面

    GpsDotView dot;

    private boolean needsInitialQuickPositioning = true;
    private final String TAG = PlayballMFairwayMeasureA.class.getSimpleName();
    public boolean isClickShare = false;
    Handler timeHandler = new Handler();
    private float[] rawPoint = new float[2];

    // pending delayed retry of the quick positioning
    private Runnable quickPositionRetryRunnable;

    @Override
    public void onScrollingFinished(MyWheelView wheel) {
        // All three values are parsed before the switch, whichever wheel stopped, so every entry
        // in totals, pushs and punishs must be a plain integer or this throws.
        int total = Integer.parseInt(totals.get(wheel_playball_total.getCurrentItem()));
        int push = Integer.parseInt(pushs.get(wheel_playball_push.getCurrentItem()));
        int punish = Integer.parseInt(punishs.get(wheel_playball_punish.getCurrentItem()));
        switch (wheel.getId()) {
            case R.id.wheel_playball_record_open_push:
                //只剩下杆的情况，默认是0
                if (punish + push >= total) {
                    // Clamps the push wheel to item total - punish - 1 so push plus penalty stays
                    // below the total and at least one stroke is left; with total 5 and penalty 2
                    // the push wheel goes to item 2.
                    if (total - punish - 1 >= 0) wheel.setCurrentItem(total - punish - 1);
                    else {
                        // Reached when the penalty alone already fills the total. Only totals 3, 2
                        // and 1 are reset here; for any other total both wheels keep their items.
                        switch (total) {
                            case 3:
                                if (punish == 3) {
                                    wheel_playball_push.setCurrentItem(0);
                                    wheel_playball_punish.setCurrentItem(2);
                                }
                                break;
                            case 2:
                                if (punish == 2 || punish == 3) {
                                    wheel_playball_push.setCurrentItem(0);
                                    wheel_playball_punish.setCurrentItem(1);
                                }
                                break;
                            case 1:
                                wheel_playball_push.setCurrentItem(0);
                                wheel_playball_punish.setCurrentItem(0);
                                break;
                        }
                    }
                }
                break;
            case R.id.wheel_playball_record_open_punish:
                //只剩下杆的情况，默认是0
                if (push + punish >= total) {
                    // Mirror of the push case: the penalty wheel is clamped to item total - push -
                    // 1, so with total 4 and push 2 it goes to item 1.
                    if (total - push - 1 >= 0) wheel.setCurrentItem(total - push - 1);
                    else {
                        switch (total) {
                            case 3:
                                if (push > 1) {
                                    wheel_playball_push.setCurrentItem(2);
                                    wheel_playball_punish.setCurrentItem(0);
                                }
                                break;
                            case 2:
                                if (push > 0) {
                                    wheel_playball_push.setCurrentItem(1);
                                    wheel_playball_punish.setCurrentItem(0);
                                }
                                break;
                            case 1:
                                wheel_playball_push.setCurrentItem(0);
                                wheel_playball_punish.setCurrentItem(0);
                                break;
                        }
                    }
                }
                break;
            case R.id.wheel_playball_record_open_type:
                // The distance adjustment is the selected wheel entry parsed as an integer.
                da = Integer.parseInt((String) wiAdapter.getItem(rg_playball_record_open_type.getCurrentItem()));
                break;
            case R.id.wheel_playball_record_open_total:
                //只剩下推的情况,加一个默认是0
                if (push + punish >= total) {
                    wheel_playball_push.setCurrentItem(0);
                    wheel_playball_punish.setCurrentItem(0);
                }
                break;
        }
    }//当前wheel停止滚动时调用。

    @Override
    public void onScrollingStarted(MyWheelView wheel) {
        isWheel = true;
        Logger.errorLong(TAG, "onScrollingStarted:----------");
    }//当前wheel开始滚动时调用。

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from sharing restores the views hidden for the shared image; the flag is
        // cleared either way.
        if (isClickShare) {
            setShareEnable(View.VISIBLE);
        }
        isClickShare = false;
        if(getGPSstatus()){
            rangingView.disableGpsMode();
        }else {
            rangingView.enableGpsMode();
        }
        CommonUtils.logDebug("onResume isBT"+isBT);
        CommonUtils.logDebug("onResume mBleListener"+mBleListener);
        CommonUtils.logDebug("onResume mBluetoothLEService"+mBluetoothLEService);
        CommonUtils.logDebug("onResume mBluetoothLEService"+mBluetoothLEService);
        // mMatchScore is dereferenced unconditionally here, so it must be set before the first
        // onResume.
        CommonUtils.logDebug("onResume mMatchScore.track"+mMatchScore.track);
        if(isBT && mBluetoothLEService!= null && mBleListener != null){
            //如果是记点，需要重新注册一下数据解析监听
            if(mMatchScore.track) {
            	CommonUtils.logDebug("onResume blueConnect");
				mBluetoothLEService.registerBleListener(mBleListener);
            }
        }

        // quick positioning, retried once after 3 s while still needed
        needsInitialQuickPositioning = true;
        triggerQuickPositioning();
        if (needsInitialQuickPositioning) {
            // Drops any retry still pending from an earlier resume, so at most one delayed retry
            // is queued.
            cancelQuickPositionRetry();
            quickPositionRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again when the retry fires, because a position may have arrived
                    // during the 3000 ms wait.
                    if (needsInitialQuickPositioning) {
                        triggerQuickPositioning();
                    }
                }
            };
            timeHandler.postDelayed(quickPositionRetryRunnable, 3000);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        rawPoint[0] = e2.getX();
        rawPoint[1] = e2.getY();
        // Only while a record point is being dragged does the scroll move it; rawPoint is the
        // shared buffer reused for every touch.
        if (moveRecord) {
            mTrackView.placePoint(rawPoint, true, false);
        }
        return false;
    }

    public void onSelectedRecord(HoleScore score) {
        // A null, empty or "0" score counts as no score; a missing distance adjustment is shown as
        // 0.
        if (score.Score != null && !score.Score.equals("") && !score.Score.equals("0")) {
            String distanceAdjust = score.DA != null ? score.DA : "0";
            tab_v1.showScore(score.Score, score.Putting, score.Penalty, Integer.parseInt(distanceAdjust));
            return;
        }
        tab_v1.clearScore();
    }

    @Override
    public void onSetHoleInf(Hole hole) {
        par = "PAR " + hole.HolePar;
        holeStr = hole.HoleName;
        tv_fairway_par_content.setText(par);
        tv_fairway_course_name.setText(holeStr);
        // While the record dialog is open its labels keep the hole it was opened for; only the
        // header follows the new hole.
        if (!recordDialog.isShowing()) {
            tv_record_hole.setText(holeStr);
            tv_record_par.setText(par);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onShowWheel(int pyIndex, int clubTypeIndex, int clubIndex, int faganIndex, int pyVisibility, int record) {
        if (!trackWheelDialog.isShowing()) {
            trackWheelDialog.show();
        }
        mw_par.setText(par);
        mw_hole.setText(holeStr);
        mw_record.setText(String.valueOf(record));
        // no club chosen yet: start at the first club
        if (clubTypeIndex == -1) {
            clubTypeIndex = 0;
            clubIndex = 0;
        }
        // The club number adapter is rebuilt from the chosen type before its index is set, so the
        // index refers to that type's list.
        m_wheel_gan_xh.setViewAdapter(new StringWheelAdapter(this, ClubUtils.clubTypes.get(clubTypeIndex).name));
        m_wheel_gan_type.setCurrentItem(clubTypeIndex);
        m_wheel_gan_xh.setCurrentItem(clubIndex);
        m_label_py.setVisibility(pyVisibility);
        m_wheel_py.setVisibility(pyVisibility);
        // The stored index is applied only when that wheel is visible.
        if (pyVisibility == View.VISIBLE) {
            m_wheel_py.setCurrentItem(pyIndex);
        }
        m_wheel_fagan.setCurrentItem(faganIndex);
        // Club type index 4 uses a different label for the number wheel.
        if (clubTypeIndex == 4) {
            m_label_gan_xh.setText(2131821550);
        } else {
            m_label_gan_xh.setText(2131820930);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onStatus(boolean blueConnect) {
    }

    @Override
    public void onStop() {
    	Logger.errorLong(TAG, "onStop:-----------");
        // The current score is saved on every stop unless the round was ended, and before the
        // super call.
        if(mPresenter!=null && !isClickEnd){
            mPresenter.saveCurrentScoreUndoUpload();
        }
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so an up event is caught however the action was
        // packed.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            sendDelayedFor30();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTrackViewReduce(double qx, double qy, double px, double py, double mx, double my, double llx, double lly, ArrayList pointList) {
        TrackViewUtils.reduceTrack(PlayballMFairwayMeasureA.this, qx, qy, px, py, mx, my, llx, lly, pointList);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus only, because the image view has its real size only after
        // layout. rangingView is added before dot, so the dot is drawn above it.
        if (isOnFocus) {    //只在第一次获得焦点时添加图层
            imageWith = imageview_main.getWidth();
            imageHeight = imageview_main.getHeight();
            rangingView.setLayoutParams(new ViewGroup.LayoutParams(imageWith, imageHeight));
            include_ReLayout.addView(rangingView);
            include_ReLayout.addView(dot);
            isOnFocus = false;
            dot.setOnPositionChangedListener(new GpsDotView.PositionChangedListener() {
                @Override
                public void onPositionChanged(float x, float y) {
                    callCheckDotOverlapWithDistanceList();
                }
            });
        }
    }

    @Override
    public void setCurrentScore() {
    	if(mPresenter.getCurrentScore().equals("0")){
    		tv_fairway_score.setVisibility(View.GONE);
    		m_revoke.setTextColor(Color.GRAY);
    	}else{
    		m_revoke.setTextColor(Color.BLACK);
    		tv_fairway_score.setVisibility(View.VISIBLE);
    		tv_fairway_score.setText(""+mPresenter.getCurrentScore());
    	}
    }

    @Override
    public void setFragmentSwitchChecked(boolean bool) {
    	if (fragment != null && fragment.mSwitch != null) {
    		fragment.mSwitch.setChecked(bool);
    	}
    }

    @Override
    public void setInsertView() {
        drawer_layout.closeDrawer(Gravity.LEFT);
        // Each opening starts again at position 1 and takes the current record count; the dialog
        // itself is built once and reused.
        insertIndex = 1;
        sizeT = size = mPresenter.mTrackRecordList.size();
        if (insertDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.playball_insert_dialog, null);
            insertDialog = DialogFactory.createDialog(this, view, 17, 0.8, 0.0);
            ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
            pl_in_index = (TextView) view.findViewById(R.id.pl_in_index);
            pl_in_index.setText(Integer.toString(insertIndex));
            iv_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    invokeInsertAdd();
                }

            });
            ImageView iv_sub = (ImageView) view.findViewById(R.id.iv_sub);
            iv_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    invokeInsertSub();
                }
            });
            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Edit mode is switched off before the score is inserted at the chosen
                    // position.
                    PlayballMFairwayMeasureA.this.setEdit(false);
                    mPresenter.addOneScore(insertIndex);
                    insertDialog.dismiss();
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertDialog.dismiss();
                }
            });

        }
        pl_in_index.setText(Integer.toString(insertIndex));
        insertDialog.show();
    }

    public void setRecordData() {
        ll_track_bottom.setVisibility(View.GONE);
        iv_device.setVisibility(View.GONE);
        include_ReLayout.removeView(mTrackView);
        rangingView.setRangingViewLine(false);
        resetRecordDate();
        iv_playball_left.setVisibility(View.INVISIBLE);
    }

    /**
     * insertIndex is the position chosen in the insert dialog; size and sizeT are set to the
     * record count each time that dialog opens.
     */
    int size, sizeT, insertIndex = 1;

    public void setResultKind(int hole_kind) {

        // The par label must hold a plain integer or parsing throws.
        int i = Integer.parseInt(hole_par.getText().toString());//Par

        if (hole_kind == 1) {
            // One stroke always counts as hole in one whatever the par; zero maps to -5, which
            // falls to the hidden default.
            hole_kind = -4;
        } else if (hole_kind == 0) {
            hole_kind = -5;
        } else {
            // Otherwise strokes minus par: 3 strokes on par 4 gives -1 (BIRDIE), 2 on par 5 gives
            // -3 (ALBATROSS). Bogey or worse hides the label.
            hole_kind = hole_kind - i;               //增加几杆
        }

        share_result_kind.setVisibility(View.VISIBLE);

        switch (hole_kind) {
            case -4:
                share_result_kind.setText("HOLE IN ONE");
                share_result_kind.setTextSize(10);
                break;
            case -3:
                share_result_kind.setText("ALBATROSS");
                share_result_kind.setTextSize(12);
                break;
            case -2:
                share_result_kind.setText("EAGLE");
                share_result_kind.setTextSize(12);
                break;
            case -1:
                share_result_kind.setText("BIRDIE");
                share_result_kind.setTextSize(12);
                break;
            case 0:
                share_result_kind.setText("PAR");
                share_result_kind.setTextSize(12);
                break;
            default:
                share_result_kind.setVisibility(View.INVISIBLE);
                share_result_kind.setTextSize(12);
                break;
        }
    }

    public void setScoreView(String score) {
        // Empty and "0" are both treated as no score: the score is hidden and the revoke button
        // greyed.
        if (TextUtils.isEmpty(score)||"0".equals(score)) {
            tv_fairway_score.setVisibility(View.GONE);
            m_revoke.setTextColor(Color.GRAY);
        } else {
            tv_fairway_score.setVisibility(View.VISIBLE);
            tv_fairway_score.setText(score);
            m_revoke.setTextColor(Color.BLACK);
        }
    }

    public void setShareEnable(int i) {
        iv_playball_left.setVisibility(i);
        iv_gps_state_icon.setVisibility(i);
        iv_device.setVisibility(i);
        setPressureVisible(i == View.VISIBLE);
        ll_track_bottom.setVisibility(i);
        sand_hole_last.setVisibility(i);
        sand_hole_next.setVisibility(i);
        // The share view is removed on every call, whatever visibility is passed.
        if (shareView != null) {
            m_parent.removeView(shareView);
        }
        lv_tee.setVisibility(i);
        ll_playball_bg.setVisibility(i);
        ll_switcher.setVisibility(i);
        iv_playball_back.setVisibility(i);
    }

    @Override
    public void setTrackData() {
        ll_track_bottom.setVisibility(pageIsRecord?View.VISIBLE:View.GONE);
        // With scoringType 2 the device icon keeps whatever visibility it already had.
        if (mMatchScore.scoringType != 2) {
            iv_device.setVisibility(View.VISIBLE);
        }
        tv_record_end.setVisibility(View.GONE);
        goToTrack();
    }

    public void setUpMatch() {
        mGestureDetector = new GestureDetector(PlayballMFairwayMeasureA.this, this);
        int initialHoleIndex;
        if (currentBranchIndex == 0) {
            initialHoleIndex = currentHoleIndex;
        } else {
            // Holes of all branches are indexed as one list: a hole on a later branch is offset by
            // the hole count of the first branch, so with 9 holes there, hole index 2 becomes 11.
            initialHoleIndex = branchList.get(0).Hole.size() + currentHoleIndex;
        }
        mPresenter.setCurrentHoleIndex(initialHoleIndex);
        mPresenter.setQuickHole(holeNameFront, holeNameBehind);
        mTrackView = mPresenter.getTrackView();
        mTrackView.setOnTouchEvent(new GolfTrackView2.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
            	rawPoint[0]=event.getX();
            	rawPoint[1]=event.getY();
            	// An up event ends a drag of a record point: the new distance is stored and
            	// pending points are dropped. Up events are never passed to the gesture detector.
            	if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            		if (moveRecord) {
            			moveRecord = false;
            			mPresenter.doUpdateRecordDistance();
            			mTrackView.clearPendingPoints();
            		}
            	} else {
            		mGestureDetector.onTouchEvent(event);
            	}
            }
        });
        Hole hole = this.getHole(currentBranchIndex, currentHoleIndex);
        loadImage(include_image,imageview_main, hole);
    }
}
