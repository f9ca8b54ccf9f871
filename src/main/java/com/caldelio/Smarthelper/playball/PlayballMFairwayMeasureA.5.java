package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ManageAction;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.utils.ShareUtils;
import adapter.PyWheelAdapter;
import dialog.AlertDialogHelper;
import app.util.ActionRegistry;
import app.util.ClubUtils;
import wheel.ClubWheelAdapter;
import wheel.StringWheelAdapter;
import wheel.WheelScrollListener;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener, ApiParamKeys, WheelScrollListener, TrackRebuildView, GestureDetector.OnGestureListener, DialogInterface.OnCancelListener, GpsManager.LocationCallback, PlayballContext{

	private AutoSwitchHole autoSwitchHole;
	private String behindBranchId;
	private List<Branch> branchList;
	private ImageView iv_device;
	private PlayballRangingView rangingView;

	private RelativeLayout include_image;
	private ImageView imageview_main;
	private TextView tv_playball_out;
	private TextView  tv_playball_in;
	private ImageView iv_playball_left;
	private ImageView iv_playball_back;
	public LinearLayout ll_track_bottom;
	private View view_line;
	private MyGridView gv_behind;
	Button btn_playball_record;
	GolfTrackView2 mTrackView;
	TextView  tv_measure;
	TextView  tv_record;
	public HoleScore mHoleScore;
	public PlayBallMDrawerLayout drawer_layout;
	public  MatchScore mMatchScore;
	View drawerView;
	public  PlayBallTrackRecordPresenter mPresenter;
	ListView record_listview;
	Button m_revoke;
	private View ll_pressure ;


	private LayoutInflater mInflater;
	private View popup;
	private Dialog trackWheelDialog;

	private ImageButton mw_ok;
	private ImageButton mw_cancel;
	private TextView mw_record;
	private TextView mw_hole, mw_par;
	private MyWheelView m_wheel_fagan;
	private MyWheelView m_wheel_py;
	private MyWheelView m_wheel_gan_type;
	private MyWheelView m_wheel_gan_xh;
	private TextView m_label_py, m_label_gan_xh;
	PyWheelAdapter wiAdapter;
	private Dialog recordDialog;
	private boolean isWheel;

	private Dialog quickDialog;
	private List<String> branchName;
	private List<HoleRow> holeNameFront, holeNameBehind;
	private int[] pressureConfig;
	private HoleScoreAdapter frontAdapter,behindAdapter;

	public int currentHoleIndex = 0;
	public int currentBranchIndex = 0;
	/**
	 * Start at -1; set to the current indexes on each automatic hole switch.
	 */
	private int branLocatin = -1;
	private int holeLocatin = -1;
	/**
	 * Zero lets the first automatic switch happen without waiting.
	 */
	private long lastAutoSwitchTime = 0L;
	private boolean needsInitialQuickPositioning = true;
	private final String TAG = PlayballMFairwayMeasureA.class.getSimpleName();
	private double latitude = 0.0;
	private double longitude = 0.0;
	private boolean pageIsRecord = true;

	private void setHoleNameList(){
		holeNameFront = new ArrayList<>();
		holeNameBehind = new ArrayList<>();
		for(int i = 0 ; i< branchList.size(); i++){
			if(i==0){
				for(int j=0;j<branchList.get(0).Hole.size();j++){
					holeNameFront.add(new HoleRow(branchList.get(0).Hole.get(j).HoleName,false));
				}
				// Pads the front list with blank rows up to 10 entries so the grid keeps a fixed
				// shape; with 9 holes that adds one blank row, and with 10 or more holes the count
				// is zero or negative and nothing is added.
				int tmp=10 - holeNameFront.size();
				for(int k=0;k<tmp;k++){
					holeNameFront.add(new HoleRow("",false));
				}

			}else{
				for(int m=0;m<branchList.get(i).Hole.size();m++){
					holeNameBehind.add(new HoleRow(branchList.get(i).Hole.get(m).HoleName,false));
				}
				// Every branch after the first appends to the same back list, so this padding
				// counts the whole back list so far, not just this branch's holes.
				int tmp=10 - holeNameBehind.size();
				for(int l=0;l<tmp;l++){
					holeNameBehind.add(new HoleRow("",false));
				}

			}
		}
	}
	private void setPressureVisible(boolean isVisible)
	{
		if (isVisible) {
			if (pressureConfig[0] == 1) {
				ll_pressure.setVisibility(View.VISIBLE);
			} else {
				ll_pressure.setVisibility(View.GONE);
			}
		} else {
			ll_pressure.setVisibility(View.GONE);
		}
	}
	private void setQuickIndex(){
		sendDelayedFor30();
		if(currentBranchIndex == 0){
			// Marks the current hole's row; the flag is not cleared here, so earlier marks on the
			// same row objects remain.
			holeNameFront.get(currentHoleIndex).highlighted=true;
		}else{
			holeNameBehind.get(currentHoleIndex).highlighted=true;
		}
		// Holes 1-9 of the scorecard feed the front grid, so the scorecard list needs at least 9
		// entries.
		frontAdapter.setScores(mPresenter.getScorecardList().subList(0,9));
		if(currentBranchIndex == 0) {
			frontAdapter.setScore(currentHoleIndex, mHoleScore.Score);
		}
		frontAdapter.setRows(holeNameFront);
		tv_playball_out.setText(branchName.get(0));
		frontAdapter.notifyDataSetChanged();
		// More than 9 entries means a back nine exists; holes 10-18 are then read, which needs at
		// least 18 entries.
		if(mPresenter.getScorecardList().size()> 9){
			// The back grid and its adapter are built once, and only when the back branch id is
			// neither empty nor "0".
			if(behindAdapter==null && behindBranchId!=null && !"".equals(behindBranchId) && !"0".equals(behindBranchId)){
				view_line.setVisibility(View.VISIBLE);
				tv_playball_in.setText(branchName.get(1));
				behindAdapter = new HoleScoreAdapter(holeNameBehind,this);
				gv_behind.setAdapter(behindAdapter);
				gv_behind.setVisibility(View.VISIBLE);
			}
			tv_playball_in.setText(branchName.get(1));
			behindAdapter.setScores(mPresenter.getScorecardList().subList(9,18));
			if(currentBranchIndex == 1) {
				behindAdapter.setScore(currentHoleIndex, mHoleScore.Score);
			}
			behindAdapter.setRows(holeNameBehind);
			behindAdapter.notifyDataSetChanged();
		}else{
			// With 9 or fewer entries, any back grid left from an earlier call is hidden and its
			// adapter dropped.
			if(behindAdapter!=null){
				view_line.setVisibility(View.GONE);
				gv_behind.setVisibility(View.GONE);
				gv_behind.setAdapter(null);
				behindAdapter=null;
			}
		}


		quickDialog.show();
	}

	private void setSateOff() {
		iv_device.setBackgroundResource(R.drawable.device_off);
	}

	private void setSateOn() {
		iv_device.setBackgroundResource(R.drawable.device_on);
	}

	private void setTrackClick(View.OnClickListener listener) {
		btn_playball_record.setOnClickListener(listener);
		m_revoke.setOnClickListener(listener);
	}

	private void setUpTrackView() {
		btn_playball_record = ((Button) findViewById(R.id.btn_playball_record));
		btn_playball_record.setOnClickListener(this);
		drawerView = this.findViewById(R.id.layout_gif);
		record_listview = this.drawerView.findViewById(R.id.listview_record);
		m_revoke = findViewById(R.id.btn_revoke);
		m_revoke.setOnClickListener(this);
		record_listview.setOnItemClickListener(new PointListItemClickListener());

	}
	private void setUpWheelView(){

		mInflater = LayoutInflater.from(this);
		popup =	mInflater.inflate(R.layout.m_fairway_measure_dialog, null);

		RelativeLayout rl_cancel = (RelativeLayout)popup.findViewById(R.id.rl_fairway_measures_wheel_blank);
		rl_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside edit mode, dismissing the wheel means the new point is abandoned, so its
				// tag is removed; while editing, the existing point is kept.
				if(!isEdit(PlayballMFairwayMeasureA.this)){
					mPresenter.doRemoveTag();
				}
				getTrackWheelDialog(PlayballMFairwayMeasureA.this).dismiss();
			}
		});


		trackWheelDialog = DialogFactory.createDialog(this,
				popup, Gravity.BOTTOM,1.0,0.0);
		trackWheelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(!isEdit(PlayballMFairwayMeasureA.this)){
					mPresenter.doRemoveTag();
				}
			}
		});
		trackWheelDialog.getWindow().setWindowAnimations(
				R.style.bottomInAndOut);

		mw_record = (TextView) popup.findViewById(R.id.tv_max_swing_speed);
		mw_hole = (TextView) popup.findViewById(R.id.tv_max_club_speed);
		mw_par = (TextView) popup.findViewById(R.id.tv_launch_angle);

		mw_ok = (ImageButton) popup.findViewById(R.id.yes);
		mw_cancel = (ImageButton) popup.findViewById(R.id.cancel);

		mw_ok.setOnClickListener(this);
		mw_cancel.setOnClickListener(this);

		m_wheel_gan_type = (MyWheelView) popup
				.findViewById(R.id.const_ganxh);
		m_wheel_gan_xh = (MyWheelView) popup.findViewById(R.id.wiper_wheel);
		m_wheel_py = (MyWheelView)popup.findViewById(R.id.wheel_py);
		m_label_py = (TextView)popup.findViewById(R.id.tv_avrg);
		m_label_gan_xh = (TextView) popup.findViewById(R.id.tv_lie_angle);

		m_wheel_fagan = (MyWheelView)popup.findViewById(R.id.club_wheel);//发杆
		m_wheel_gan_type.setWheelDrawable(
				1, R.drawable.w_bg);
		m_wheel_gan_xh.setWheelDrawable(
				1, R.drawable.w_bg);
		m_wheel_fagan.setWheelDrawable(
				1, R.drawable.w_bg);
		m_wheel_py.setWheelDrawable(
				1, R.drawable.w_bg);

		m_wheel_py.setViewAdapter(wiAdapter);
		m_wheel_py.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(MyWheelView wheel) {
			}

			@Override
			public void onScrollingFinished(MyWheelView wheel) {
				setPyIndex(PlayballMFairwayMeasureA.this, getMWheelPy(PlayballMFairwayMeasureA.this).getCurrentItem());
			}
		});
		//发杆
		StringWheelAdapter fadapter=new StringWheelAdapter(this,this.mPresenter.getFagan());
		m_wheel_fagan.setViewAdapter(fadapter);
		ClubWheelAdapter ghAdapter = new ClubWheelAdapter(this,
				ClubUtils.clubs);
		m_wheel_gan_type.setViewAdapter(ghAdapter);
		// Starts with the names of the first club, matching the type wheel's initial item 0.
		StringWheelAdapter sAdapter = new StringWheelAdapter(this,ClubUtils.clubs.get(0).name);
		m_wheel_gan_xh.setViewAdapter(sAdapter);
		m_wheel_gan_type.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(MyWheelView wheel) {

			}

			@Override
			public void onScrollingFinished(MyWheelView wheel) {
				// The model wheel is rebuilt from the chosen club so it only lists that club's
				// names; type 3 clubs change the label and start at item 1, all others start at
				// item 0.
				int index = getMWheelGanType(PlayballMFairwayMeasureA.this).getCurrentItem();
				Clubs c=ClubUtils.clubs.get(index);
				StringWheelAdapter sAdapter = new StringWheelAdapter(
						PlayballMFairwayMeasureA.this,c.name);
				getMWheelGanXh(PlayballMFairwayMeasureA.this).setViewAdapter(sAdapter);
				if(c.type==3){
					getMLabelGanXh(PlayballMFairwayMeasureA.this).setText(R.string.club_hole);
					getMWheelGanXh(PlayballMFairwayMeasureA.this).setCurrentItem(1);
				}else{
					getMLabelGanXh(PlayballMFairwayMeasureA.this).setText(R.string.club_config);
					getMWheelGanXh(PlayballMFairwayMeasureA.this).setCurrentItem(0);
				}

			}
		});
	}

	private void shareH5Link() {
		if (mMatchScore == null || mMatchScore.Match == null) {
			Log.e(TAG, "分享失败: matchScore为空");
			return;
		}
		
		String matchId = mMatchScore.Match.Id;
		String playerId = mMatchScore.Match.PlayerId;
		
		Log.i(TAG, "分享比赛: matchId=" + matchId + ", playerId=" + playerId);
		
		// Sharing needs both ids; a null match, null ids or empty ids only log and return.
		if (matchId == null || matchId.isEmpty() || playerId == null || playerId.isEmpty()) {
			Log.e(TAG, "分享失败: matchId或playerId为空");
			return;
		}
		
		// 构造H5回放链接
		String shareUrl = "https://live.replay.example/replay/scorecard"
				+ "?type=solo"
				+ "&match_id=" + matchId
				+ "&player_id=" + playerId;
		
		// 获取课程名称
		String courseName = mMatchScore.Match.courseName;
		// Null course name becomes empty so the title does not contain the text "null".
		if (courseName == null) {
			courseName = "";
		}
		
		// 获取球员名称
		String playerName = mPlayer != null && mPlayer.Name != null ? mPlayer.Name : "";
		
		// 构造标题：球员名 + 球场名 + 比赛
		String title = playerName + courseName + " 比赛";
		
		Log.i(TAG, "分享URL: " + shareUrl + ", 标题: " + title);
		
		// 先重置ShareUtils
		ShareUtils.newInstance().destroy();
		
		// 使用分享工具
		ShareUtils.newInstance().setShareInf(
			title,
			"点击查看我的比赛轨迹回放",
			shareUrl,
			null
		);
		
		// 在新线程中执行分享
		new Thread(() -> runShareLinkTask()).start();
	}

	private void showDrawerGuide() {
	}

	private void showGuide() {
	}

	private void showPressureDialog()
	{
		new AlertDialog.Builder(this)
			.setMessage(R.string.upload_athmospheric_pressureMessage)
			.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Both coordinates at 0 means no fix, so an error toast is shown instead of
					// uploading; the dialog closes in either case.
					if (getLongitude(PlayballMFairwayMeasureA.this) == 0 && getLatitude(PlayballMFairwayMeasureA.this) == 0) {
						ToastUtils.showToastText(PlayballMFairwayMeasureA.this, getString(R.string.error_network2));
					} else {
						ManageAction handler = ManageAction.newInstance();
						handler.upWaiting(new NetworkCallback<String>() {

							@Override
							public void onSuccess(String rs) {
								ToastUtils.showToastText(PlayballMFairwayMeasureA.this, getString(R.string.upload_athmospheric_pressure_success));
							}

						}, mPlayer.Id,mPresenter.getCourseId(),mPresenter.getHoleScore().FairwayId,getLongitude(PlayballMFairwayMeasureA.this) + "",getLatitude(PlayballMFairwayMeasureA.this) + "");
					}
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.show();
	}

	private void showQuickHole(int branchIndex, int holeIndex){
		// A branch index of 9 is ignored and no quick switch is requested.
		if(branchIndex==9){
			return;
		}
		mPresenter.doQuickHole(branchIndex,holeIndex);
	}
	private void showRevokeAlert() {
		AlertDialogHelper.show(this, R.string.alert_tips, R.string.alert_clean_prev, R.string.ok, new AlertDialogHelper.ConfirmListener() {
			@Override
			public void clickOk() {
				mPresenter.doRevokeRecord();
				// Refreshes the shown score after the last record is revoked.
				setCurrentScore();
			}

			//do nothing
			@Override
			public void clickCancel() {}
		});
	}

	private void slideAnim(View drawerView, float slideOffset) {
		View contentView = drawer_layout.getChildAt(0);
		ViewHelper.setScaleX(drawerView, 1.0f);
		ViewHelper.setScaleY(drawerView, 1.0f);
		// 1 - (1 - slideOffset) equals slideOffset, so the content shifts by drawer width times
		// offset; a 300 px drawer at offset 0.5 moves it 150 px.
		ViewHelper.setTranslationX(contentView, drawerView.getMeasuredWidth() * (1 - (1 - slideOffset)));
		// Pivot on the left edge at mid height; scale is reset to 1 so only the translation is
		// visible.
		ViewHelper.setPivotX(contentView, 0);
		ViewHelper.setPivotY(contentView, contentView.getMeasuredHeight() / 2);
		contentView.invalidate();
		ViewHelper.setScaleX(contentView, 1.0f);
		ViewHelper.setScaleY(contentView, 1.0f);
	}

	private void switchRecordOrMeasure(boolean pageIsRecord) {
		this.pageIsRecord = pageIsRecord;
		int visibility = pageIsRecord ? View.VISIBLE : View.GONE;
		ll_track_bottom.setVisibility(visibility);
		iv_device.setVisibility(visibility);
		mTrackView.setVisibility(visibility);
		rangingView.setRangingViewLine(pageIsRecord);
		int selectedColor = Color.parseColor("#0f2406");
		if (pageIsRecord) {
			iv_playball_left.setVisibility(View.VISIBLE);
			iv_playball_back.setVisibility(View.VISIBLE);
			tv_record.setTextColor(selectedColor);
			tv_record.setBackgroundResource(2131232642);
			tv_measure.setTextColor(Color.WHITE);
			tv_measure.setBackgroundResource(0);
		} else {
			// INVISIBLE rather than GONE keeps the space of these icons, so the header layout does
			// not shift between the two modes.
			iv_playball_left.setVisibility(View.INVISIBLE);
			iv_playball_back.setVisibility(View.INVISIBLE);
			tv_measure.setTextColor(selectedColor);
			// The selected tab gets the dark text and the background; the other tab gets white
			// text and background 0, which clears it.
			tv_measure.setBackgroundResource(2131232642);
			tv_record.setTextColor(Color.WHITE);
			tv_record.setBackgroundResource(0);
		}
	}
	
	/** testing code begin **/
	double mLongitude = 116.28822;
	int counts = 0;
	private void test() {
		Location mLocation = new Location("gps");
		mLocation.setLongitude(mLongitude);
		mLocation.setLatitude(39.9787865);
		onLocation(mLocation);
		counts++;
		// Each call moves the fake position east by 0.00002 degrees; after 50 calls the longitude
		// returns to its start, so calls reach at most 49 steps, 0.00098 degrees, past it.
		mLongitude = mLongitude + 0.00002;
		if (counts == 50) {
			counts = 0;
			mLongitude = 116.28822;
		}
	}
	/** testing code end **/

	private void triggerQuickPositioning() {
		if (branchList == null || branchList.isEmpty()) {
			return;
		}
		// A position of exactly 0,0 is treated as having no fix yet.
		if (latitude == 0 && longitude == 0) {
			return;
		}
		if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
			return;
		}
		long now = System.currentTimeMillis();
		// Throttles automatic switching to one per 10 seconds. The timestamp only moves when a
		// switch actually happens, so checks that keep the current hole do not delay the next
		// switch.
		if (now - lastAutoSwitchTime < 10000L) {
			return;
		}
		Location location = new Location("quick");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		AutoSwitchHole.HoleMatch match = autoSwitchHole.findClosestHole(this, location, branchList, currentBranchIndex, currentHoleIndex);
		// switch only when the closest hole differs from the current one
		if (match != null && (currentHoleIndex != match.holeIndex || currentBranchIndex != match.branchIndex)) {
			lastAutoSwitchTime = now;
			currentHoleIndex = match.holeIndex;
			currentBranchIndex = match.branchIndex;
			branLocatin = currentBranchIndex;
			holeLocatin = currentHoleIndex;
			// The score is saved on an automatic switch only while tracking is on.
			if (mMatchScore.track) {
				mPresenter.saveScoreBySwitchHole();
			}
			loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
			updateHoleName(currentBranchIndex, currentHoleIndex);
		}
		// Any completed evaluation ends initial positioning and cancels the retry, even when the
		// closest hole is the current one; the early returns above leave the retry pending.
		needsInitialQuickPositioning = false;
		cancelQuickPositionRetry();
	}

	private void testAutoSwitchHole() {
		int randomBranch = 0;
		if (behindBranchId != null && !"".equals(behindBranchId)) {
			// A random back-nine branch is only picked when a back branch id exists; the hole
			// index is 0 to 8.
			randomBranch = (int) (Math.random() * 2);
		}
		int holeIndex = (int) (Math.random() * 9);
		currentBranchIndex = randomBranch;
		currentHoleIndex = holeIndex;
		mPresenter.saveScoreBySwitchHole();
		loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
		updateHoleName(currentBranchIndex, currentHoleIndex);
		// Closes an open record dialog so it does not stay bound to the previous hole.
		if(recordDialog.isShowing()) {
			recordDialog.dismiss();
			isWheel = false;
		}
	}

	public static void invokeInsertAdd(PlayballMFairwayMeasureA instance) {
		instance.insertAdd();
	}

	public static void invokeInitDevice(PlayballMFairwayMeasureA instance) {
		instance.initDevice();
	}

	public final class PointListItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override  
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
		{
			// Edit mode is set before loading the point, so closing the wheel dialog afterwards
			// does not remove the tag of the point being edited.
			setEdit(PlayballMFairwayMeasureA.this, true);
			mPresenter.doGetCurrentPointFromItem(position);
			ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this,null,"2012.6.1.8");
		}
	}

}
