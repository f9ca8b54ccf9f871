/*
 * Android screen that shows one hole's shot track over a course image and lets the player record,
 * drag, revoke and score shot points. Touches pass through dispatchTouchEvent into a
 * GestureDetector, whose callbacks hit-test the points of GolfTrackView2. The presenter, built as
 * a CareerTrackPresenter, keeps the records and calls back through the TrackRebuildView methods to
 * fill the shot list, hole labels, track images and the club-selection wheel dialog. The record
 * button stays switched off while that wheel dialog is open, and the dialog's confirm and cancel
 * handlers switch it back on. A share mode hides the controls, lays a score panel over the track
 * and then hands off to the presenter.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordShareAdapter;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.track.view.MarkAdapter;
import wheel.ClubWheelAdapter;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import wheel.WheelScrollListener;
import app.util.ActionRegistry;
import app.util.ClubUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own view, click listener and gesture listener, so every callback reads and
 * writes the shared fields below.
 */
public class CareerTrackRecordA extends BaseActivity implements View.OnClickListener,
		TrackRebuildView, GestureDetector.OnGestureListener {

	public RelativeLayout trackContainer;
	/**
	 * Overlay drawn above trackView. It supplies the GPS position used when recording, and each
	 * touch is checked against it first so that its own touches skip the gesture detector.
	 */
	public GolfTrackView trackOverlay;
	/**
	 * View holding the draggable shot points. onAddTrackView assigns it and adds it to
	 * trackContainer underneath the overlay.
	 */
	public GolfTrackView2 trackView;

	// 记录球洞的FrameLayout
	public FrameLayout trackFrame;

	// 数据列表
	public ListView trackList;

	public LinearLayout bottomBar;
	public ImageView backButton;
	// 上一洞
	public Button lastHoleButton;
	// 洞号
	public TextView holeNameLabel;
	// 洞标准杆数
	public TextView parLabel;
	// 记录点
	public Button recordButton;
	// 下一洞
	public Button nextHoleButton;

	// 分享按钮
	public ImageView shareButton;

	// 分享要显示的score列表
	public ListView shareList;
	public PlayBallTrackRecordShareAdapter shareAdapter;
	
	// 分享Header
	public TextView shareCourseName;
	public TextView shareCourseSide;

	// 分享底栏
	public RelativeLayout shareHeader;
	public TextView shareHoleName;
	public TextView sharePar;
	public TextView shareScore;
	public TextView shareResultText;
	public TextView shareStatLabel;
	public TextView shareStatValue;
	public LinearLayout shareInfoBox;

	// 速记洞号按钮
	public LinearLayout quickHoleButton;
	// 已记录杆数
	public TextView holeScoreText;

	// 弹框球洞
	public MyGridView primaryGrid;
	public MyGridView secondaryGrid;
	public View secondaryPanel;
	public TextView primaryTitle;
	public TextView secondaryTitle;
	public Dialog quickHoleDialog;

	// toggle视图
	public ImageView failImage;

	public ImageView trackImage;
	public ProgressBar loadingBar;
	/**
	 * Last touch position in view coordinates, shared by onTouchEvent, onDown and onScroll. Hit
	 * tests and point placement read it.
	 */
	public float[] lastTouchPoint = new float[2];
	public GestureDetector gestureDetector;
	/**
	 * True from an onDown that lands on a point until the next ACTION_UP. While it is set,
	 * onScroll moves that point.
	 */
	public boolean isDragging;

	public Hole hole;

	public String parText, holeName;

	// 底部pop弹框view
	public LayoutInflater layoutInflater;
	public View wheelView;

	// 全幅高尔夫图片
	public View sharePanel;
	public ImageView popupImage;
	public ImageView popupCloseView;
	public RadioGroup viewModeGroup;
	public RadioButton firstRadio;

	/**
	 * Set when the share button is pressed. onResume uses it once to restore the controls that
	 * share() hid, then clears it.
	 */
	public boolean shareRequested = false;

	public RadioButton secondRadio;
	public ImageView firstPointImage;
	public Dialog popupDialog;
	public ProgressBar popupLoadingBar;

	public TraceRecordAdapter traceAdapter;

	// 底数信息
	public TextView popupShotCount, popupHoleName, popupParText;
	public ImageButton deleteButton, confirmButton;

	public TextView clubTypeLabel;
	public TextView clubWheelLabel;
	public MyWheelView extraWheel;
	public MyWheelView clubTypeWheel;
	public MyWheelView clubModelWheel;
	public Dialog wheelDialog;
	
	
	public MarkAdapter numberWheelAdapter;
	public MyWheelView clubWheel;

	/**
	 * Position of clubWheel when its last scroll finished. It is only written in the scroll
	 * listener.
	 */
	public int selectedClub;

	public TrackRebuildPresenter presenter;

	/**
	 * True when the wheel dialog edits an existing point (long press or list tap) and false after
	 * a fresh record. It decides whether cancel removes the tag and which event tag is logged.
	 */
	public boolean hasPoint;

	/**
	 * 显示高尔夫球场图片
	 * 
	 * @param index
	 */
	public final void loadingGreenImage(int index) {
		// Reads the match from the launching intent on every call. The URL is the course's base
		// URL plus the view name of hole position index, where index 0 comes from the first-point
		// image or first radio button and index 1 from the second radio button.
		MatchScore matchScore = (MatchScore) getIntent().getSerializableExtra(
				"matchscore");
		String url = AppConfig.getOssUrl(matchScore.Match.CourseId)
				+ hole.Pos.get(index).view;

		// With only one position the radio group is hidden, so index 1 cannot be chosen from the
		// popup.
		if (hole.Pos.size() > 1) {
			viewModeGroup.setVisibility(View.VISIBLE);
		} else {
			viewModeGroup.setVisibility(View.GONE);
		}
		// Without a network the popup is not opened at all; only a toast appears.
		if (CommonUtils.isNetworkAvailable(this)) {
			ImageLoader.getInstance().displayImage(url,
					popupImage, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The progress bar is visible while loading and hidden again on
							// failure, completion or cancellation.
							popupLoadingBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							popupLoadingBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							popupLoadingBar.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							popupLoadingBar.setVisibility(View.GONE);
						}

					});

			// The dialog opens at once, before the image finishes loading.
			popupDialog.show();
		} else {
			ToastUtils.showToastResId(this, R.string.disable_network);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Lets the presenter handle leaving, logs the back event tag and closes, the same steps
		// the back button runs in onClick.
		this.presenter.doBack();
		ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.11");
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// setUpView runs next so that the labels, list and buttons written by the view callbacks
		// are bound before the presenter is created.
		setContentView(R.layout.career_trackrecord_layout);
		setUpView();
		this.presenter = new CareerTrackPresenter(this);
		this.presenter.initParams();
		// Starts on the hole index passed by the caller, or 0 when the extra is absent.
		this.presenter.setCurrentHole(getIntent().getIntExtra(
				"indexFromScoreBox", 0));
		gestureDetector = new GestureDetector(this, this);
		// setUpWheelView comes after the presenter exists because it reads presenter.getFagan()
		// for the extra wheel.
		setUpWheelView();
		setUpGridView();
		setUpPopupView();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float[] loc = { ev.getX(), ev.getY() };
		// 触点不在叠加层控件上时交给手势识别
		if (!trackOverlay.isTouchingPoint(loc)) {
			gestureDetector.onTouchEvent(ev);
		}
		// The event still goes through normal dispatch, so the overlay and the other views receive
		// it in either case.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// The touch point is stored before the detector runs; onScroll takes the current finger
		// position from its own event.
		lastTouchPoint[0] = ev.getX();
		lastTouchPoint[1] = ev.getY();
		switch (action) {
		// Lifting the finger ends a drag. The presenter updates the recorded distance for the
		// moved point and the track view drops its pending points. Every other action goes to the
		// detector.
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				isDragging = false;
				this.presenter.doUpdateRecordDistance();
				trackView.clearPendingPoints();
			}
			return true;
		default:
			return gestureDetector.onTouchEvent(ev);
		}

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Each new press resets dragging. Dragging starts only if the press lands on a point of
		// the track view, and the method returns false in both cases.
		this.isDragging = false;
		this.lastTouchPoint[0] = e.getX();
		this.lastTouchPoint[1] = e.getY();

		if (this.trackView.hitTestPoint(lastTouchPoint)) {
			this.isDragging = true;
			return false;
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		final float[] loc = { e.getX(), e.getY() };
		// A long press on a point marks the dialog as editing an existing point and asks the
		// presenter for that point, then logs the edit event tag.
		if (trackView != null && this.trackView.hitTestPoint(loc)) {
			this.hasPoint = true;
			this.presenter.doGetCurrentPoint();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.14");
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (isDragging) {
			// Only while dragging, the point follows e2, the latest finger position, rather than
			// the distance arguments.
			lastTouchPoint[0] = e2.getX();
			lastTouchPoint[1] = e2.getY();
			this.trackView.placePoint(lastTouchPoint, true, false);
		}
		return false;
	}

	/**
	 * Tapping a row of the shot list has the same effect as a long press on a point, with the row
	 * position identifying the shot.
	 */
	public final class ShotItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hasPoint = true;
			presenter.doGetCurrentPointFromItem(position);
			ActionRegistry.getEventLogAction().getMessage(CareerTrackRecordA.this, null, "2015.1.14");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_back:
			this.presenter.doBack();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.11");
			finish();
			break;
		case R.id.button_last_hole:
			// Any open wheel dialog is closed before switching holes so that it does not stay open
			// over the new hole.
			dismissWheelDialog();
			this.presenter.doLastHole();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.13");
			break;
		case R.id.button_next_hole:
			dismissWheelDialog();
			this.presenter.doNextHole();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.13");
			break;
		case R.id.button_record:
			// Rapid repeat taps are ignored. A new point is recorded at the overlay's GPS position
			// with -1 as the first argument, and hasPoint false marks it as new. The record button
			// stays disabled until the wheel dialog's confirm or cancel sets the listener again.
			if (!CommonUtils.isQuickClick()) {
				this.presenter.doRecord(-1, this.trackOverlay.getGpsXY());
				hasPoint = false;
				recordButton.setOnClickListener(null);
				ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.9");
			}

			break;

		case R.id.imagebutton_commit:
			if (!CommonUtils.isQuickClick()) {
				// Passes the wheel positions in this order: club select, club type, club model,
				// extra.
				this.presenter.doScore(this.hasPoint,
						clubWheel.getCurrentItem(),
						clubTypeWheel.getCurrentItem(),
						clubModelWheel.getCurrentItem(),
						extraWheel.getCurrentItem());
				wheelDialog.dismiss();
				String tagStr;
				if(!hasPoint){
					tagStr = "2015.1.15";
				}else{
					tagStr = "2015.1.17";
				}
				ActionRegistry.getEventLogAction().getMessage(this, null, tagStr);
			}
			// The listener is restored even when the tap was dropped as a quick click.
			recordButton.setOnClickListener(this);
			break;
		case R.id.imagebutton_quick_hole:
			// Lets the presenter prepare the quick-hole data before the grid dialog opens.
			this.presenter.setUpQuickHole();
			showGridDialog();
			break;
		case R.id.ivFirstPoint:
		// The first-point image and the first radio button both show position 0.
		case R.id.button_quick_front:
			loadingGreenImage(0);
			break;
		case R.id.button_quick_back:
			loadingGreenImage(1);
			break;
		case R.id.popup_img_close:
			popupDialog.dismiss();
			break;
		case R.id.button_re_gps:
			((CareerTrackPresenter) this.presenter).reLoadFail();
			break;
		case R.id.imagebutton_undo_record:
			if (!CommonUtils.isQuickClick()) {
				this.presenter.doRevokeRecord();
				ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.10");
			}
			break;
		case R.id.imagebutton_cancel:
			// For a freshly recorded point (hasPoint false), cancelling also removes its tag. For
			// an existing point the dialog only closes.
			if (!CommonUtils.isQuickClick()) {
				String tagStr;
				if(!hasPoint){
					this.presenter.doRemoveTag();
					tagStr = "2015.1.16";
				}else{
					tagStr = "2015.1.18";
				}
				wheelDialog.dismiss();
				ActionRegistry.getEventLogAction().getMessage(this, null, tagStr);
			}
			recordButton.setOnClickListener(this);
			break;

		case R.id.imagebutton_share:
			// The flag is set whether or not share() throws.
			try {
				share();
			} catch (Exception e) {
			}
			shareRequested = true;
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (shareRequested) {
			// Restores the controls and removes the share panel after a share that was started
			// before this resume.
			setShareEnable(View.VISIBLE);
		}
		shareRequested = false;
	}

	@Override
	public void onListView(TraceRecordAdapter adapter) {
		this.traceAdapter = adapter;

		// Keeps the adapter so that onListViewData can refresh it in place.
		this.trackList.setAdapter(adapter);
	}

	@Override
	public void onListViewData(List<TraceRecord> data, HoleScore hs) {
		this.traceAdapter.updateRecords(data, hs);

	}

	@Override
	public void onShowWheel(int clubWheelIndex, int clubModelIndex,
			int clubTypeIndex, int exf1, int exf2, int holeShotCount) {

		// Shows the dialog only if it is hidden, so repeated calls just refresh its content.
		if (!wheelDialog.isShowing()) {
			wheelDialog.show();
		}

		popupParText.setText(parText);
		popupHoleName.setText(holeName);
		popupShotCount.setText(String.valueOf(holeShotCount));

		// -1 means no club yet, and both wheels then start at their first item. Otherwise
		// clubModelIndex picks the ClubUtils.clubs entry whose names fill the model wheel and is
		// also the type wheel's position, while clubTypeIndex is the model wheel's position.
		if (clubModelIndex == -1) {
			clubModelIndex = 0;
			clubTypeIndex = 0;
		}
		StringWheelAdapter stringAdapter = new StringWheelAdapter(this,
				ClubUtils.clubs.get(clubModelIndex).name);
		clubModelWheel.setViewAdapter(stringAdapter);

		clubTypeWheel.setCurrentItem(clubModelIndex);
		clubModelWheel.setCurrentItem(clubTypeIndex);

		// Index 4 of the club list gets the putt-count label; every other index gets the
		// club-model label.
		if (clubModelIndex == 4) {
			clubTypeLabel.setText("推杆数");
		} else {
			clubTypeLabel.setText("球杆型号");
		}

		// exf2 is a View visibility constant applied to both the club select label and its wheel,
		// and the wheel's position is set only when it is visible. exf1 is the extra wheel's
		// position.
		this.clubWheelLabel.setVisibility(exf2);
		this.clubWheel.setVisibility(exf2);
		if (exf2 == View.VISIBLE) {
			this.clubWheel.setCurrentItem(clubWheelIndex);
		}
		this.extraWheel.setCurrentItem(exf1);

	}

	@Override
	public void onHoleScore(int score) {
		// A score of 0 hides the count instead of showing "0".
		if (score == 0) {
			this.holeScoreText.setVisibility(View.GONE);
		} else {
			this.holeScoreText.setVisibility(View.VISIBLE);
			this.holeScoreText.setText(Integer.toString(score));
		}
	}

	@Override
	public void onError(int errorCode) {
		// Any error code closes the screen.
		this.finish();
	}

	@Override
	public void onLoadingView(int visibility) {
		// Hides both track layers and turns off navigation and recording while loading. Only the
		// progress bar follows the argument.
		trackContainer.setVisibility(View.GONE);
		trackImage.setVisibility(View.GONE);
		this.setActionListeners(false);
		loadingBar.setVisibility(visibility);
	}


	@Override
	public void onTrackViewReduce(double minX, double minY, double mapX,
			double mapY, double gpsLatMin, double gpsLonMin, double deltaLat,
			double deltaLon, ArrayList<ConnectPoint> mList) {
		// Without a bitmap the mapping work is handed to TrackViewUtils.
		TrackViewUtils.reduceTrack(this, minX, minY, mapX, mapY, gpsLatMin, gpsLonMin, deltaLat, deltaLon, mList);
	}

	@Override
	public void onTrackViewReduce(Bitmap bitmap, double minX, double minY,
			double mapX, double mapY, double gpsLatMin, double gpsLonMin,
			double deltaLat, double deltaLon, ArrayList<ConnectPoint> mList) {
		this.trackImage.setImageBitmap(bitmap);

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Both views receive the same bitmap size, bounds, GPS origin, deltas and image matrix, so
		// points in both layers map through one transform.
		this.trackView.setMapping(bitmapWidth, bitmapHeight, minX, minY, mapX,
				mapY, gpsLatMin, gpsLonMin, deltaLat, deltaLon,
				trackImage.getMatrix());

		this.trackView.invalidate();

		this.trackOverlay.initTrack(bitmapWidth, bitmapHeight, minX, minY,
				mapX, mapY, gpsLatMin, gpsLonMin, deltaLat, deltaLon,
				trackImage.getMatrix());
	}

	@Override
	public void onFinishAlertFail() {
	}

	/** Nothing reports a failure to this screen; errors close it through onError. */
	@Override
	public void onFail(int errorCode) {
	}

	@Override
	public void onHoleView(HoleScoreAdapter adapter1, HoleScoreAdapter adapter2,
			String title1, String title2) {
		// The first grid and title are always set. The second grid is filled only when a second
		// adapter is given.
		primaryGrid.setAdapter(adapter1);
		primaryTitle.setText(title1);
		if (adapter2 != null) {
			secondaryGrid.setAdapter(adapter2);
			// Nothing in this class hides the second panel again, so once shown it stays visible.
			this.secondaryPanel.setVisibility(View.VISIBLE);
			secondaryTitle.setText(title2);
		}
	}

	@Override
	public void onSetHoleInf(Hole hole) {
		this.hole = hole;
		// Stored as "PAR " plus the par, for example "PAR 4". The popup reuses this text, and
		// share() later splits it on that prefix.
		this.parText = "PAR " + hole.HolePar;
		this.holeName = hole.HoleName;
		this.parLabel.setText(parText);
		this.holeNameLabel.setText(holeName);
	}

	@Override
	public void onBitmapFail() {
		// Leaves the loading state and re-enables navigation, then takes recording away again so
		// that only hole switching and the retry image work.
		this.onLoadingView(View.GONE);
		this.setActionListeners(true);
		this.recordButton.setOnClickListener(null);
		this.failImage.setVisibility(View.VISIBLE);
		trackContainer.setVisibility(View.GONE);
		trackImage.setVisibility(View.GONE);
		// Hides the shot count for a hole whose track could not be loaded.
		this.onHoleScore(0);
	}

	@Override
	public void onBitmapSuccess() {
		this.onLoadingView(View.GONE);
		this.setActionListeners(true);
		this.failImage.setVisibility(View.GONE);

		trackContainer.setVisibility(View.VISIBLE);
		trackImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAddTrackView(GolfTrackView2 trackView2) {
		this.trackView = trackView2;
		// The overlay is sized from the new track view's window, view and bar dimensions.
		this.trackOverlay = new GolfTrackView(this, trackView2.windowWidht_,
				trackView2.windowHeight_, trackView2.viewHeight, trackView2.barHeight);
		this.trackOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// The overlay is added second so that it is drawn above the track view.
		this.trackContainer.addView(trackView2);
		this.trackContainer.addView(this.trackOverlay);

	}

	@Override
	public Context getContext() {
		return this;
	}

	public void share() {
		// Hiding the controls also removes any share panel already in trackFrame, so the addView
		// below does not add a view that still has a parent.
		setShareEnable(View.GONE);
		// The panel and its views are inflated and bound once and reused on later shares.
		if (sharePanel == null) {
			sharePanel = LayoutInflater.from(CareerTrackRecordA.this).inflate(R.layout.share_layout, null);
			shareHeader = (RelativeLayout) sharePanel.findViewById(R.id.share_header);
			shareList = (ListView) sharePanel.findViewById(R.id.share_score_list);
			shareCourseName = (TextView)sharePanel.findViewById(R.id.header_course_name);
			shareCourseSide = (TextView)sharePanel.findViewById(R.id.header_course_side);		
			shareHoleName = (TextView) sharePanel.findViewById(R.id.bottombar_hole_index);
			sharePar = (TextView) sharePanel.findViewById(R.id.bottombar_hole_par);
			shareScore = (TextView) sharePanel.findViewById(R.id.bottombar_hole_score);
			shareResultText = (TextView) sharePanel.findViewById(R.id.bottom_result_textview);
			shareStatLabel = (TextView) sharePanel.findViewById(R.id.hole_stat_label);
			shareStatValue = (TextView) sharePanel.findViewById(R.id.hole_stat_value);
			shareInfoBox = (LinearLayout) sharePanel.findViewById(R.id.hole_info_layout);
			
			// Alpha 150 out of 255 makes these backgrounds partly transparent over the track
			// image.
			shareList.getBackground().setAlpha(150);
			shareCourseName.getBackground().setAlpha(150);
			shareCourseSide.getBackground().setAlpha(150);
			shareInfoBox.getBackground().setAlpha(150);
			shareHoleName.getBackground().setAlpha(150);
			sharePar.getBackground().setAlpha(150);
			shareStatLabel.getBackground().setAlpha(150);
			shareStatValue.getBackground().setAlpha(150);
		}

		trackFrame.addView(sharePanel);
		final CareerTrackPresenter presenter = (CareerTrackPresenter) this.presenter;
		// The adapter is created on the first share; later shares only reset its list.
		if (shareAdapter == null) {
			shareAdapter = new PlayBallTrackRecordShareAdapter(this, presenter.getTrackFakeRecordList());
			shareList.setAdapter(shareAdapter);
		} else {
			shareAdapter.resetList(presenter.getTrackFakeRecordList());
		}

		RoundMatch match = presenter.mMatchScore.Match;
		shareCourseName.setText(match.courseName);
		// currentHole is zero-based here: holes 0 to 8 use the out-side name, and 9 and above use
		// the in-side name.
		if(presenter.currentHole < 9){
			shareCourseSide.setText(match.OutName);
		} else {
			shareCourseSide.setText(match.InName);
		}
		shareHoleName.setText(holeNameLabel.getText().toString());
		// Takes the text after the "PAR " prefix written by onSetHoleInf, so "PAR 4" gives "4".
		sharePar.setText(parLabel.getText().toString().split("PAR ")[1]);
		int holeScore = 0;
		// An empty score string counts as 0.
		if(TextUtils.isEmpty(presenter.mHoleScore.Score)){
		} else {
			holeScore = Integer.parseInt(presenter.mHoleScore.Score);
		}
		shareScore.setText(Integer.toString(holeScore));
		setResultKind(holeScore);
		// The presenter's share call runs 300 ms later on the main thread, after the panel added
		// above has had time to be laid out.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				presenter.share();
			}
		}, 300);
		
	}
	
	/**
	 * Computes score minus par, with par read back from sharePar. A score of 1 is forced to -4
	 * (hole in one) and a score of 0 to -5 (hidden) before the switch. For example, par 4 with
	 * score 3 gives -1 and BIRDIE, par 5 with score 2 gives -3 and ALBATROSS, and par 4 with score
	 * 6 gives 2, which falls to default and hides the label.
	 */
	public void setResultKind(int holeScore) {
		int holePar = Integer.parseInt(sharePar.getText().toString());
		int resultScore = holeScore - holePar;
		if(holeScore == 1) {
			resultScore = -4;
		} else if (holeScore == 0) {
			resultScore = -5;
		}
		// Made visible first so that each labelled case only sets text and size.
		shareResultText.setVisibility(View.VISIBLE);
		switch (resultScore) {
		case -5:
			shareResultText.setVisibility(View.INVISIBLE);
			shareResultText.setTextSize(12);
			break;
		case -4:
			shareResultText.setText("HOLE IN ONE");
			shareResultText.setTextSize(10);
			break;
		case -3:
			shareResultText.setText("ALBATROSS");
			shareResultText.setTextSize(12);
			break;
		case -2:
			shareResultText.setText("EAGLE");
			shareResultText.setTextSize(12);
			break;
		case -1:
			shareResultText.setText("BIRDIE");
			shareResultText.setTextSize(12);
			break;
		case 0:
			shareResultText.setText("PAR");
			shareResultText.setTextSize(12);
			break;
		default:
			shareResultText.setVisibility(View.INVISIBLE);
			shareResultText.setTextSize(12);
			break;
		}
	}

	/**
	 * Applies one visibility to the navigation, list and share controls. The share panel is
	 * removed whatever the visibility.
	 */
	public void setShareEnable(int visibility) {

		bottomBar.setVisibility(visibility);
		lastHoleButton.setVisibility(visibility);
		nextHoleButton.setVisibility(visibility);
		if (sharePanel != null) {
			trackFrame.removeView(sharePanel);
		}
		backButton.setVisibility(visibility);
		trackList.setVisibility(visibility);
		shareButton.setVisibility(visibility);
	}

	public void setUpView() {
		this.trackImage = (ImageView) this.findViewById(R.id.imageview_track);
		this.trackContainer = (RelativeLayout) this
				.findViewById(R.id.container_track);
		// The failure image is the view with id button_re_gps, so tapping it triggers the reload
		// branch in onClick.
		this.failImage = (ImageView) findViewById(R.id.button_re_gps);
		this.failImage.setOnClickListener(this);

		trackFrame = (FrameLayout) findViewById(R.id.frame_layout);

		loadingBar = (ProgressBar) findViewById(R.id.progressbar_loading);

		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		bottomBar.setVisibility(View.VISIBLE);

		backButton = (ImageView) findViewById(R.id.imagebutton_back);// 返回
		backButton.setOnClickListener(this);

		quickHoleButton = (LinearLayout) findViewById(R.id.imagebutton_quick_hole);// 速记洞顺序
		quickHoleButton.setOnClickListener(this);

		lastHoleButton = (Button) this.findViewById(R.id.button_last_hole);
		nextHoleButton = (Button) this.findViewById(R.id.button_next_hole);
		holeNameLabel = (TextView) this.findViewById(R.id.holename_textview);
		parLabel = (TextView) this.findViewById(R.id.par_textview);
		recordButton = (Button) this.findViewById(R.id.button_record);
		recordButton.setOnClickListener(this);

		findViewById(R.id.imagebutton_undo_record).setOnClickListener(this);

		this.trackList = (ListView) this.findViewById(R.id.track_listview);
		this.trackList.getBackground().setAlpha(150);
		holeScoreText = (TextView) findViewById(R.id.holescore_textview);

		this.trackList.getBackground().setAlpha(150);

		// Navigation and record start enabled. Loading callbacks turn them off and on later.
		setActionListeners(true);

		this.trackList.setOnItemClickListener(new ShotItemClickListener());

		shareButton = (ImageView) findViewById(R.id.imagebutton_share);// 分享
		shareButton.setOnClickListener(this);

	}

	/**
	 * Switches hole navigation and recording together by attaching or clearing this activity as
	 * their click listener.
	 */
	public final void setActionListeners(boolean setListener) {
		if (setListener) {
			lastHoleButton.setOnClickListener(this);
			nextHoleButton.setOnClickListener(this);
			recordButton.setOnClickListener(this);
		} else {
			lastHoleButton.setOnClickListener(null);
			nextHoleButton.setOnClickListener(null);
			recordButton.setOnClickListener(null);
		}
	}

	public final void setUpGridView() {
		// Quick-hole dialog anchored at the bottom of the screen. The first grid reports positions
		// with base 0 and the second grid with base 9.
		View cView = LayoutInflater.from(this).inflate(
				R.layout.quickhole_gridview_layout, null);
		this.quickHoleDialog = DialogFactory.createDialog(this,
				cView, Gravity.BOTTOM, 1, 0);
		Window dialogWindow = quickHoleDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.DialogAnimationStyle);

		primaryGrid = (MyGridView) cView
				.findViewById(R.id.gridView_quickhole_front);

		secondaryGrid = (MyGridView) cView
				.findViewById(R.id.gridView_quickhole_back);
		secondaryPanel = cView.findViewById(R.id.hole_back_layout);

		primaryTitle = (TextView) cView
				.findViewById(R.id.textview_quickhole_firsthtitle);
		secondaryTitle = (TextView) cView
				.findViewById(R.id.textview_quickhole_secondtitle);
		this.primaryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showQuickHole(position, 0);
			}

		});
		this.secondaryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showQuickHole(position, 9);
			}

		});
	}

	public final void setUpPopupView() {
		// The first-point image on the main screen opens the popup at position 0 through onClick.
		firstPointImage = (ImageView) findViewById(R.id.ivFirstPoint);
		firstPointImage.setOnClickListener(this);
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_green_image_layout, null);
		popupImage = (ImageView) popupView.findViewById(R.id.popup_img);
		popupCloseView = (ImageView) popupView
				.findViewById(R.id.popup_img_close);
		viewModeGroup = (RadioGroup) popupView
				.findViewById(R.id.radiogroup_view_mode);
		firstRadio = (RadioButton) popupView
				.findViewById(R.id.button_quick_front);
		secondRadio = (RadioButton) popupView
				.findViewById(R.id.button_quick_back);
		popupLoadingBar = (ProgressBar) popupView
				.findViewById(R.id.progressbar_popup_loading);
		this.popupDialog = DialogFactory.createDialog(this, popupView,
				Gravity.CENTER, 1, 0);
		popupCloseView.setOnClickListener(this);
		firstRadio.setOnClickListener(this);
		secondRadio.setOnClickListener(this);
		// 切换选中按钮的背景
		viewModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button gets the checked drawable and the other button gets the
				// normal drawable, so exactly one side looks selected.
				if (checkedId == firstRadio.getId()) {
					firstRadio.setBackgroundResource(R.drawable.radio_left_checked);
					secondRadio.setBackgroundResource(R.drawable.radio_right_normal);
				} else {
					firstRadio.setBackgroundResource(R.drawable.radio_left_normal);
					secondRadio.setBackgroundResource(R.drawable.radio_right_checked);
				}
			}

		});
	}

	/**
	 * Position 9 of either grid is ignored and leaves the dialog open. Other positions go to the
	 * presenter with the grid's base index, so the third cell of the second grid gives (2, 9).
	 */
	public final void showQuickHole(int position, int baseIndex) {
		if (position == 9) {
			return;
		}
		this.presenter.doQuickHole(position, baseIndex);
		this.quickHoleDialog.dismiss();
	}

	public final void showGridDialog() {

		// Logs the quick-hole event tag each time the grid opens.
		ActionRegistry.getEventLogAction().getMessage(this, null, "2015.1.12");
		this.quickHoleDialog.show();
	}

	public final void dismissWheelDialog() {
		// Guards against a missing dialog and dismisses only when it is showing.
		if (wheelDialog != null && wheelDialog.isShowing()) {
			wheelDialog.dismiss();
		}
	}

	public final void setUpWheelView() {
		this.layoutInflater = LayoutInflater.from(this);
		this.wheelView = this.layoutInflater.inflate(R.layout.pop_score_layout,
				null);
		// Bottom-anchored dialog holding the four wheels, the hole labels and the confirm and
		// cancel buttons.
		this.wheelDialog = DialogFactory.createDialog(this, this.wheelView,
				Gravity.BOTTOM, 1, 0);
		Window dialogWindow = wheelDialog.getWindow();
		// Without a window the method stops here, leaving the wheels and dialog buttons unbound.
		if (dialogWindow == null) {
			return;
		}
		dialogWindow.setWindowAnimations(R.style.DialogAnimationStyle);

		RelativeLayout layout = (RelativeLayout) this.wheelView
				.findViewById(R.id.relativelayout_cancel);
		// Tapping the relativelayout_cancel area behaves like the cancel button, but without the
		// quick-click check.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tagStr;
				if(!hasPoint){
					presenter.doRemoveTag();
					tagStr = "2015.1.16";
				}else{
					tagStr = "2015.1.18";
				}
				ActionRegistry.getEventLogAction().getMessage(CareerTrackRecordA.this, null, tagStr);
				recordButton.setOnClickListener(CareerTrackRecordA.this);
				wheelDialog.dismiss();
			}

		});

		this.popupShotCount = (TextView) this.wheelView
				.findViewById(R.id.textview_shotnumber);
		this.popupHoleName = (TextView) this.wheelView
				.findViewById(R.id.popup_holename);
		this.popupParText = (TextView) this.wheelView
				.findViewById(R.id.popup_par);

		confirmButton = (ImageButton) this.wheelView
				.findViewById(R.id.imagebutton_commit);
		deleteButton = (ImageButton) this.wheelView
				.findViewById(R.id.imagebutton_cancel);

		confirmButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		this.clubTypeWheel = (MyWheelView) this.wheelView
				.findViewById(R.id.wheel_view_club_type);
		this.clubModelWheel = (MyWheelView) this.wheelView
				.findViewById(R.id.wheel_view_club_model);
		this.clubWheel = (MyWheelView) this.wheelView
				.findViewById(R.id.wheel_view_club_select);
		this.clubWheelLabel = (TextView) this.wheelView
				.findViewById(R.id.club_select_label_tv);
		this.clubTypeLabel = (TextView) this.wheelView
				.findViewById(R.id.club_type_label_tv);
		this.extraWheel = (MyWheelView) this.wheelView
				.findViewById(R.id.wheel_unknown);

		// All four wheels use the same indicator drawable.
		this.clubWheel.setIndicatorStyle(1, R.drawable.selectbar);
		this.clubTypeWheel.setIndicatorStyle(1, R.drawable.selectbar);
		this.clubModelWheel.setIndicatorStyle(1, R.drawable.selectbar);
		this.extraWheel.setIndicatorStyle(1, R.drawable.selectbar);

		// The club select wheel is filled by a MarkAdapter.
		this.numberWheelAdapter = new MarkAdapter(this);

		this.clubWheel.setViewAdapter(this.numberWheelAdapter);

		this.clubWheel.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(MyWheelView wheel) {

			}

			@Override
			public void onScrollingFinished(MyWheelView wheel) {

				// Only the finished position is kept, not intermediate scroll positions.
				selectedClub = clubWheel.getCurrentItem();

			}
		});
		
		// The extra wheel's entries come from the presenter.
		this.extraWheel.setViewAdapter(new StringWheelAdapter(this, this.presenter.getFagan())); 

		final ClubWheelAdapter clubWheelAdapter = new ClubWheelAdapter(this,
				ClubUtils.clubs);
		this.clubTypeWheel.setViewAdapter(clubWheelAdapter);

		// The model wheel starts with the names of the first club, to match the type wheel's
		// initial position.
		this.clubModelWheel.setViewAdapter(new StringWheelAdapter(this,
				ClubUtils.clubs.get(0).name));

		this.clubTypeWheel.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(MyWheelView wheel) {

			}

			@Override
			public void onScrollingFinished(MyWheelView wheel) {
				// When the type wheel stops, the model wheel is refilled with that club's names. A
				// club of type 3 gets the putt-count label and starts at item 1; other clubs start
				// at item 0.
				int clubIndex = clubTypeWheel.getCurrentItem();
				Clubs club = ClubUtils.clubs.get(clubIndex);

				clubModelWheel.setViewAdapter(new StringWheelAdapter(
						CareerTrackRecordA.this, club.name));
				if (club.type == 3) {
					clubTypeLabel.setText("推杆数");
					clubModelWheel.setCurrentItem(1);
				} else {
					clubTypeLabel.setText("球杆型号");
					clubModelWheel.setCurrentItem(0);
				}
			}
		});

	}

}
