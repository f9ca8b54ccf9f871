/*
 * Displays one hole's aerial image with a marking overlay, lets the user drag a target to place
 * shot points, and turns each placed point into a TraceRecord chosen in a popup of wheels (club
 * type, club, first-shot result, penalty, holed-with-putts). onCreate runs initDisplayMetrics,
 * initViews, loadCourseData, getMatchInfo and initData, which ends in loadHole. loadHole first
 * writes the current hole into holeScores through saveCurrentHole and setCurrentHole, then clears
 * per-hole state and starts the image load. When the image arrives, setupMapView scales it,
 * rebuilds the overlay and restores saved shots through loadCurrentHole. trackRecords holds the
 * real shots, displayRecords adds synthetic putt rows, and shotCount/currentSerial is the stroke
 * total including penalties and putts.
 */
package com.caldelio.Smarthelper.career.tracerecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.widgets.NoScrollListView;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.match.BranchCacheHelper;

import ui.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import picker.BranchWheelAdapter;
import picker.HoleWheelAdapter;

import app.wheel.listener.WheelScrollListener;

import app.scorecard3.ScoreCache;

import app.util.AnimationToggler;
import app.util.ClubUtils;
import app.util.GeoUtils2;

import app.track.view.GolfMarkView;
import app.track.view.MarkAdapter;
import trace.SummaryAdapter;
import trace.TraceAdapter;

import wheel.ClubWheelAdapter;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;

/**
 * The activity is its own click listener for every button and popup control, and its own gesture
 * listener; dispatchTouchEvent feeds each touch to the detector before child views see it.
 */
public class CareerMTraceRecordA extends BaseActivity implements android.view.View.OnClickListener, android.view.GestureDetector.OnGestureListener
{
	// 底部
	public TextView holeNumberView;
	public TextView holeNameView;
	public TextView courseNameView;
	public TextView parView;
	public TextView branchLabel;
	public TextView parLabel;
	public ListView summaryListView;
	/**
	 * Shows the stroke total rather than a distance; setDistanceText writes the serial string
	 * here, or "0" when it is empty.
	 */
	public TextView distanceView;

	/**
	 * Shows "当前成绩：" plus the score; playScoreAnimation fades it and swaps the text at the start
	 * and end of the fade.
	 */
	public TextView scoreLabel;

	/**
	 * Bound to traceAdapter, which always receives displayRecords, so putt rows appear here as
	 * well as real shots.
	 */
	public NoScrollListView recordListView;
	public ImageView photoView;
	public TextView resultLabel;
	
	public View lineView;
	public RelativeLayout mapContainer;
	public ImageView mapImageView;
	public ImageView hintIcon;
	public ImageView inHoleIcon;
	public FrameLayout imageContainer;
	public ProgressBar loadingBar;

	// 底部显示记录
	public RelativeLayout summaryPanel;
	public RelativeLayout holeSummaryPanel;
	public LinearLayout shotPanel;
	public LinearLayout menuPanel;
	public LinearLayout sideBar;
	public RelativeLayout topPanel;
	public LinearLayout headerBar;

	public TextView showResultButton;
	public TextView pendingLabel;
	public TextView prevButton;
	public TextView nextButton;

	public GestureDetector gestureDetector;

	/**
	 * Created anew by setupMapView for every loaded image and null before the first one, which
	 * onTouchEvent and onLongPress check.
	 */
	public GolfMarkView mapView;
	public WindowManager windowManager;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Screen height minus the status bar; isTouchInside shifts the target icon's bounds down by a
	 * twelfth of it.
	 */
	public int availableHeight;
	/**
	 * Ten twelfths of availableHeight, e.g. (1920 - 60) / 12 * 10 = 1550; setupMapView uses it as
	 * the height limit when scaling the hole image.
	 */
	public float maxDisplayHeight;
	public ImageLoader imageLoader;
	public DisplayImageOptions imageOptions;
	public String imageUrl;

	/**
	 * Handles the image load for the current hole; while loading, the prev/next hole buttons are
	 * detached so the hole cannot change until the load fails or setupMapView finishes.
	 */
	public ImageLoadingListener imageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Removing first and then adding keeps the bar a single child of the container and
			// makes it the last one, so it is drawn above the image.
			imageContainer.removeView(loadingBar);
			imageContainer.addView(loadingBar);
			loadingBar.setVisibility(View.VISIBLE);
			imageLoaded = false;
			// The listeners come back in onLoadingFailed or at the end of setupMapView.
			prevButton.setOnClickListener(null);
			nextButton.setOnClickListener(null);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			showLoadError();
			imageLoaded = false;
			prevButton.setOnClickListener(CareerMTraceRecordA.this);
			nextButton.setOnClickListener(CareerMTraceRecordA.this);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			showMapContent();
			imageLoaded = true;
			// photo must be set before setupMapView runs, because that method scales this bitmap
			// and replaces photo with the scaled copy.
			photo = loadedBitmap;
			setupMapView();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	};

	public View popupView;
	public MyWheelView clubTypeWheel;
	public MyWheelView clubIdWheel;
	public LayoutInflater inflater;
	public RelativeLayout popupMask;
	public TextView shotNumberView;
	public TextView saveShotButton;
	public TextView cancelButton;
	public PopupWindow recordPopup;

	public MyWheelView fairwayHitWheel;
	public TextView fairwayHitLabel;
	public MyWheelView penaltyWheel;
	public MyWheelView pushInWheel;

	public View holePopupView;
	public TextView jumpButton;
	public WheelViewSP branchWheel;
	public WheelViewSP holeWheel;
	public PopupWindow holePopup;

	/**
	 * Becomes true only in onLoadingComplete; saveCurrentHole and the drag-to-add path in
	 * onTouchEvent do nothing until then.
	 */
	public boolean imageLoaded;
	public Bitmap photo;
	/**
	 * Directory for the screenshot written by saveScreenshotAndUpload.
	 */
	public static final String appDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleapp";

	public Animation fadeAnimation;
	/**
	 * Text that onAnimationEnd writes into scoreLabel once the fade has finished.
	 */
	public String scoreText;

	/**
	 * Set on each touch-down by handleTouchDown; targetTouched and startedOnTarget both become
	 * true when the touch starts inside the target icon's area.
	 */
	public boolean targetTouched;
	public boolean startedOnTarget;
	/**
	 * True when the touch-down hits the overlay, which lets a drag move an existing point and
	 * triggers a distance refresh on release.
	 */
	public boolean startedOnMap;
	/**
	 * Kept equal to currentHoleScore.isInHole by markInHole and markNotInHole; while true,
	 * dragging the target no longer adds shots.
	 */
	public boolean inHole;
	public boolean resultPending;
	/**
	 * True when the popup edits an existing shot (long press or summary row), false when it was
	 * opened for a newly placed point; tvSavePoint and tvClearPoint branch on it.
	 */
	public boolean editingShot;
	public boolean menuOpened = false;

	public SummaryAdapter summaryAdapter;
	public TraceAdapter traceAdapter;
	public HoleScore currentHoleScore;

	public Hole currentHole;

	public List<Hole> holes;
	public String holePar;
	public String branchName;
	public int holeIndex;
	public String holeId;
	public String branchId;

	public TraceRecord startRecord;
	/**
	 * Real shots of the current hole in play order, without the start point; their Serial strings
	 * are stroke numbers.
	 */
	public List<TraceRecord> trackRecords = new ArrayList<TraceRecord>();
	/**
	 * Copies built by setCurrentHole for storage: the start record first, then each shot with
	 * Serial raised by one.
	 */
	public List<TraceRecord> savedRecords = new ArrayList<TraceRecord>();
	public ArrayList<String> branchNames;
	/**
	 * Stroke total for the hole, counting each shot, its penalty strokes and every synthetic putt
	 * row; setShotCount keeps currentSerial as its string.
	 */
	public int shotCount;
	public String currentSerial;
	public ScoreCache matchStore;

	/**
	 * One-based number of the shot the popup is showing; map point shotIndex is the end point of
	 * that shot.
	 */
	public int shotIndex;
	public List<Clubs> clubsList;
	public List<Clubs> clubsCache;
	/**
	 * Indexed by the fairway-result wheel in updateFairwayHitValue; resetShotCounters starts that
	 * wheel at index 1.
	 */
	public String[] fairwayHitValues = new String[]{"-1", "1", "-2"};
	public int fairwayHitIndex;
	public String fairwayHitValue;
	public String clubsTypeName;

	public TraceRecord currentRecord;
	public ArrayList<Hole> courseHoles;
	public List<Branch> allBranches;
	public List<Branch> courseBranches;
	/**
	 * One-based position of the shot chosen for editing by long press or list click.
	 */
	public int selectedShotIndex;
	public RelativeLayout bottomBar;
	public VooCache cache;
	/**
	 * Read from the "first_enter" cache key; showFirstEnterHint stores "2" so the hint appears
	 * only once.
	 */
	public String firstEnterFlag;
	public ArrayList<RecordInfoBean> recordInfos;

	/**
	 * Filled by prepareClubData with "0", "1" and "2", so the penalty wheel index equals the
	 * penalty count.
	 */
	public List<String> penaltyItems;

	/**
	 * Holds only "未进洞"; showRecordPopup uses it for shots before the last, which therefore cannot
	 * be marked holed.
	 */
	public List<String> notInHoleItems;
	/**
	 * "未进洞" followed by "0推进洞" to "10推进洞": index 0 is not holed, index 1 is holed with no putt
	 * rows, and index n ≥ 2 is holed with n - 1 putt rows.
	 */
	public List<String> pushInItems;
	public int clubIdIndex;
	public int clubTypeIndex;
	public int penaltyValue;
	public int penaltyIndex;
	public int pushInIndex;
	/**
	 * Holds the JSON string produced by computeScoreHash right after the scorecard is assembled,
	 * not a digest.
	 */
	public String oldMd5;
	public int clubsTypeIndex;
	public int clubsIndex;
	public MatchScore matchScore;
	public List<HoleScore> holeScores;
	public RoundMatch roundMatch;
	public String matchKey;

	/**
	 * Rebuilt from trackRecords by updateRecordList, followed by one "PT" row per putt of the last
	 * shot; putt rows are always at the tail.
	 */
	public List<TraceRecord> displayRecords = new ArrayList<TraceRecord>();
	/**
	 * Number of points placed on the overlay, start point included; with a start and three shots
	 * it is 4, and map point clubSerial - 1 is the newest.
	 */
	public int clubSerial = 0;
	/**
	 * Zero-based hole across both nines; the hole picker splits it with / 9 and % 9, so 13 means
	 * branch 1, hole 4.
	 */
	public int overallHoleIndex = 0;
	public int holeCount;
	public String fromSource; // 从哪个页面点击进入

	/**
	 * Pixel corners A and B of the hole image together with their geographic values; setupMapView
	 * scales by the A-B pixel extents and hands the geographic values to the overlay.
	 */
	public int coordAx;
	public int coordAy;
	public int coordBx;
	public int coordBy;
	public double geoAe;
	public double geoAn;
	public double geoBe;
	public double geoBn;
	
	/**
	 * Dividing by 12 and multiplying by 10 keeps ten twelfths of the available height for the map.
	 */
	public final float zoomBase = 12.0f;
	public final float zoomStep = 2.0f;
	/**
	 * Wheel shading colours passed, with the black text colour and divider colour, to both
	 * hole-picker wheels.
	 */
	public final int[] wheelColors = {0x88ffffff, 0x60ffffff, 0x20ffffff};
	public final int blackColor = 0xff000000;
	public final int wheelLineColor = R.color.color_wheel_divider;

	/**
	 * Message 1, posted by prepareResultView, only saves the screenshot; message 2 also shows a
	 * "保存成功" toast.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				saveScreenshotAndUpload(1);
				break;
			case 2:
				saveScreenshotAndUpload(2);
				ToastUtils.showToastText(CareerMTraceRecordA.this, "保存成功");
				break;
			}
		}
	};

	public static boolean isFinish;
	
	/**
	 * Discards its argument, so every logDebug call in this class produces no output.
	 */
	public final void logDebug(String message) {
	}
	
	/**
	 * Only prepares the fade; callers start it. While it runs the label shows the adapter's score
	 * text, and when it ends it shows scoreText, or an empty score if no rows remain.
	 */
	public void playScoreAnimation() {
		scoreLabel.clearAnimation();
		if (fadeAnimation == null) {
			fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_1_0);
			fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					scoreLabel.setText(summaryAdapter.getScoreText());
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setScoreLabelText(scoreText);
					if (displayRecords.size() == 0) {
						showScore("");
					}
				}
			});
		}
	}

	/**
	 * Both adapters read displayRecords; the summary adapter also needs the current hole's score
	 * object, so both must be updated after any row change.
	 */
	public void refreshAdapters() {
		traceAdapter.update(displayRecords);
		summaryAdapter.update(displayRecords, currentHoleScore);
	}

	/**
	 * 在删除一个测距点的时候把clubSerial减1
	 */
	public final void stepBackClubSerial() {
		// The point removed is the one at the decremented index, the newest: with 3 points
		// clubSerial becomes 2 and point 2 is removed. At 0 nothing happens.
		if (clubSerial > 0) {
			clubSerial--;
			mapView.removePoint(clubSerial);
		}
	}

	/**
	 * Clears shot rows and closes both popups; savedRecords and shotCount are left for resetHole.
	 */
	public final void resetRecords() {
		clubSerial = 0;
		if (recordInfos != null) {
			recordInfos.clear();
		}
		if (displayRecords != null) {
			displayRecords.clear();
			if (traceAdapter != null) {
				traceAdapter.update(displayRecords);
			}
			
		}
		if (recordPopup != null && recordPopup.isShowing()) {
			recordPopup.dismiss();
		}
		if (holePopup != null && holePopup.isShowing()) {
			holePopup.dismiss();
		}
		trackRecords.clear();
		
	}

	/**
	 * Dropping the bitmap reference before the next image loads lets the old map bitmap be
	 * collected.
	 */
	public final void resetHole() {
		if (photo != null) {
			photo = null;
			System.gc();
			System.runFinalization();
		}
		showScore("");
		resetRecords();
		trackRecords.clear();
		savedRecords.clear();
		setShotCount(0);
		currentRecord = null;
		displayRecords.clear();
	}

	
	/**
	 * 未显示hiddenPointNum变量，删点的时候使用
	 */
	public void parseCurrentPenalty() {
		// A null or non-numeric Penalty, or a null currentRecord, ends up in the catch and leaves
		// penaltyValue at 0.
		try {
			penaltyValue = Integer.parseInt(currentRecord.Penalty);
		} catch (Exception e) {
			penaltyValue = 0;
		}
	}

	/**
	 * Default wheel positions for a new shot: first club type and club, fairway wheel at index 1,
	 * no penalty, not holed.
	 */
	public void resetShotCounters() {
		clubsTypeIndex = 0;
		fairwayHitIndex = 1;
		clubsIndex = 0;
		penaltyIndex = 0;
		pushInIndex = 0;
	}

	/**
	 * Removes the newest map point and its shot. If only the start point was left, clubSerial
	 * reaches 0 and the stored list is emptied; trackRecords is the same list object, so it is
	 * empty too. Otherwise idx is the last shot, because trackRecords has one entry fewer than the
	 * map.
	 */
	public void undoLastShot() {
		stepBackClubSerial();
		markNotInHole();
		List<TraceRecord> temp_mTrackRecord = currentHoleScore.TrackRecordList;
		if (temp_mTrackRecord != null && clubSerial == 0) {
			trackRecords = temp_mTrackRecord;
			if (trackRecords.size() > 0) {
				trackRecords.remove(0);
			}
			currentHoleScore.TrackRecordList.clear();
		}
		if (displayRecords != null && clubSerial > 0) {
			// Example: start plus 3 shots is 4 points; clubSerial drops to 3, so idx 2 is the
			// third shot.
			int idx = clubSerial - 1;
			TraceRecord lastPoint = trackRecords.get(idx);
			int hiddenPointNum = Integer.parseInt(lastPoint.Penalty);
			int pushholeNum = lastPoint.pushInHole;

			int listSize = displayRecords.size();
			// Putt rows sit after the last shot in displayRecords, so they are removed from the
			// tail before the shot row itself.
			if (pushholeNum > 0) {
				for (int i = 0; i < pushholeNum; i++) {
					listSize--;
					displayRecords.remove(listSize);
				}
			} else {
				pushholeNum = 0;
			}
			displayRecords.remove(idx);
			listSize--;
			traceAdapter.update(displayRecords);
			summaryAdapter.update(displayRecords, currentHoleScore);
			trackRecords.remove(idx);
			if (listSize > 0) {
				currentRecord = trackRecords.get(idx - 1);
				// The count falls by the shot, its penalty and its putts: 3 shots, last with
				// penalty 1 and 2 putts gives 6, and 6 - 1 - 1 - 2 leaves 2.
				setShotCount(shotCount - 1 - hiddenPointNum - pushholeNum);
				showScoreWithAnimation(currentSerial);
			} else {
				currentRecord = null;
				setShotCount(0);
				showScoreWithAnimation("");
			}
			parseCurrentPenalty();
		} else {
			showScore("");
		}
		updateResultLabel();
	}

	public void confirmRevokeShot() {
		if (currentHoleScore == null) {
			return;
		}
		
		// 8 is View.GONE; photoView is the load-error placeholder, so undo is possible only while
		// the map is shown.
		if (photoView.getVisibility() == 8) {
			if (!currentHoleScore.isInHole) {
				logDebug("voo>>>m_revoke3");
				undoLastShot();
			} else {
				// A holed hole asks for confirmation before its last shot is undone.
				AlertDialogHelper.showConfirmDialog(this, R.string.letitgo, R.string.inTheCup, R.string.REVOKE, new AlertDialogHelper.ConfirmListener() {

					@Override
					public void clickCancel() {

					}

					@Override
					public void clickOk() {
						undoLastShot();
					}
				});
			}
		}
	}


	/**
	 * Until this hole's map has loaded there is nothing to save, so only the views are refreshed.
	 */
	public final void saveCurrentHole() {
		// loadHole calls this before resetHole, so the outgoing hole's records are still in the
		// fields when setCurrentHole copies them into holeScores.
		logDebug("voo>>>saveCurrentHole mTrackRecordList.size()" + trackRecords.size());
		if (traceAdapter != null) {
			refreshAdapters();
		}
		hideSummaryIfVisible();
		scoreLabel.clearAnimation();
		if (currentHole == null || trackRecords.size() < 0 || mapView == null || !imageLoaded) {
			return;
		}
		setCurrentHole(currentHole);

	}

	public void markInHole() {
		// Hiding the target icon stops new shots from being dragged out once the ball is holed.
		currentHoleScore.isInHole = inHole = true;
		inHoleIcon.setVisibility(View.GONE);
	}

	public void markNotInHole() {
		currentHoleScore.isInHole = inHole = false;
		inHoleIcon.setVisibility(View.VISIBLE);
	}

	
	/**
	 * The parameter shadows the field. The stored list is the start record from map point 0, then
	 * a copy of each shot with Serial + 1 (shots "1","2" become "2","3"); restoreTrackRecords
	 * drops the first entry and subtracts the 1 again.
	 */
	public final void setCurrentHole(Hole currentHole) {
		savedRecords.clear();
		addStartRecord();
		logDebug("voo>>> setCurrentHole---mScorecardList size" + holeScores.size());
		currentHoleScore = holeScores.get(holeIndex);
		logDebug("voo>>> setCurrentHole---mIndex" + holeIndex);
		logDebug("voo>>> setCurrentHole---mHoleScore.Serial" + currentHoleScore.Serial);
		// A non-null Serial is what loadCurrentHole later treats as "this hole has saved data".
		currentHoleScore.Serial = (holeIndex + 1) + "";
		int pushHole = 0;
		if (trackRecords.size() > 0) {
			currentHoleScore.Par = currentHole.HolePar;
			currentHoleScore.FairwayId = currentHole.HoleId;
			currentHoleScore.Score = currentSerial;
			int penaltyTotal = 0;

			for (TraceRecord point : trackRecords) {

				pushHole += point.pushInHole;
				// A missing penalty is written back as "0" in the live record, so later parseInt
				// calls on it cannot fail.
				if (point.Penalty == null) {
					point.Penalty = "0";
				}
				penaltyTotal += Integer.parseInt(point.Penalty);

				TraceRecord savedRecord = new TraceRecord();
				int temp_serial = Integer.parseInt(point.Serial) + 1;
				savedRecord.Serial = temp_serial + "";
				savedRecord.ClubsId = point.ClubsId;
				savedRecord.ClubsType = point.ClubsType;
				savedRecord.Distance = point.Distance;
				savedRecord.Penalty = point.Penalty;
				savedRecord.FairwayHit = point.FairwayHit;
				logDebug("voo>>>setFairwayHit-save***" + point.FairwayHit);
				savedRecord.Latitude = point.Latitude;
				savedRecord.Longitude = point.Longitude;
				logDebug("voo>>>point保存---Latitude" + point.Latitude);
				savedRecord.pushInHole = point.pushInHole;
				savedRecords.add(savedRecord);
				logDebug("voo>>> setCurrentHole---for" + savedRecords.size());
			}

			// Hole totals: penalties summed over all shots, Putting as the summed putt counts, and
			// DA and ClubsType taken from the first shot.
			currentHoleScore.Penalty = Integer.toString(penaltyTotal);
			TraceRecord firstShot = trackRecords.get(0);
			currentHoleScore.ClubsType = firstShot.ClubsType;
			currentHoleScore.Putting = pushHole + "";
			currentHoleScore.DA = firstShot.FairwayHit;
		} else {
			currentHoleScore.Penalty = null;
			currentHoleScore.Putting = null;
			currentHoleScore.DA = null;
			currentHoleScore.Score = null;
		}
		logDebug("voo>>>setCurrentHole---pushHole" + pushHole);

		// A fresh list is stored so that clearing savedRecords on the next save does not empty the
		// stored one.
		List<TraceRecord> newPointList = new ArrayList<TraceRecord>();
		newPointList.addAll(savedRecords);
		currentHoleScore.TrackRecordList = newPointList;
		logDebug("voo>>>*********setCurrentHole---mIndex" + holeIndex);
		// Remove and add at the same index replace the entry; holeScores must already hold
		// holeCount entries, which getMatchInfo ensures.
		holeScores.remove(holeIndex);
		holeScores.add(holeIndex, currentHoleScore);
		matchScore.ScorecardList = holeScores;
		logDebug("voo>>> setCurrentHole---mScorecardList size" + holeScores.size());

	}

	/**
	 * shotCount and currentSerial must always change together; every change to the count goes
	 * through here.
	 */
	public final void setShotCount(int times) {
		shotCount = times;
		currentSerial = Integer.toString(times);
	}

	/**
	 * 默认值"0"，第一杆且不是三杆洞时取果岭命中（D/A）转轮的值
	 */
	public void updateFairwayHitValue() {
		System.out.println("voo>>>setFairwayHit***currentPoint" + selectedShotIndex);
		System.out.println("voo>>>setFairwayHit***mClubSerial" + clubSerial);
		// Reads shotIndex, the popup's shot, so only the first shot of a non-par-3 hole gets a
		// wheel value; HolePar is compared as a string.
		if (shotIndex == 1 && !currentHole.HolePar.equals("3")) {
			fairwayHitIndex = fairwayHitWheel.getCurrentItem();
			logDebug("voo>>>setFairwayHit***daIndex" + fairwayHitIndex);
			fairwayHitValue = fairwayHitValues[fairwayHitIndex];
		} else {
			fairwayHitValue = "0";
		}
	}

	public void showScore(String serial) {
		setScoreLabelText(serial);
		setDistanceText(serial);

	}

	/**
	 * @param serial
	 *            桿數
	 */
	public void setDistanceText(String serial) {
		// An empty serial, used after a reset, is shown as "0".
		if (!serial.equals("")) {
			distanceView.setText(serial);
		} else {
			distanceView.setText("0");
		}
	}

	public void setScoreLabelText(String serial) {
		scoreLabel.setText("当前成绩：" + serial);
	}

	/**
	 * scoreText is stored before the fade starts, so onAnimationEnd shows this value.
	 */
	public void showScoreWithAnimation(String serial) {
		setDistanceText(serial);
		scoreText = serial;
		playScoreAnimation();
		scoreLabel.startAnimation(fadeAnimation);
	}

	public Animation slideLeftIn;
	public Animation slideLeftOut;
	public Animation slideRightIn;
	public Animation slideRightOut;

	public void hideSummaryPanel() {
		summaryPanel.setVisibility(View.GONE);
	}

	public void showSummaryPanel() {
		summaryPanel.setVisibility(View.VISIBLE);
	}

	public void updateResultLabel() {
		// Works from parView's text, which loadHole sets to the par, so the par must be numeric.
		int iSerial = shotCount;
		String resultKind = "";
		logDebug("voo>>>set ResultKind---" + parView.getText().toString());
		int par = Integer.parseInt(parView.getText().toString());

		// One stroke gives the "-4" marker, HOLE IN ONE whatever the par, and zero strokes gives
		// "-5", which hides the label; otherwise strokes minus par, e.g. par 4 and 3 strokes gives
		// "-1", BIRDIE.
		if (iSerial == 1) {
			resultKind = "-4";
		} else if (iSerial == 0) {
			resultKind = "-5";
		} else {
			resultKind = Integer.toString(iSerial - par);
		}

		resultLabel.setVisibility(View.VISIBLE);

		if (resultKind.equals("-4")) {
			resultLabel.setText("HOLE IN ONE");
			resultLabel.setTextSize(10);
		} else if (resultKind.equals("0")) {
			resultLabel.setText("PAR");

			resultLabel.setTextSize(12);

		} else if (resultKind.equals("-1")) {
			resultLabel.setText("BIRDIE");
			resultLabel.setTextSize(12);

		} else if (resultKind.equals("-2")) {
			resultLabel.setText("EAGLE");
			resultLabel.setTextSize(12);

		} else if (resultKind.equals("-3")) {
			resultLabel.setText("ALBATROSS");
			resultLabel.setTextSize(12);

		} else {
			resultLabel.setVisibility(View.INVISIBLE);
			resultLabel.setTextSize(12);
		}

	}

	/**
	 * Swaps the shot panels for the hole summary; when photoView is VISIBLE (0), i.e. the image
	 * failed, the side bar replaces the summary panel.
	 */
	public void openMenu() {
		menuPanel.startAnimation(slideLeftOut);
		shotPanel.startAnimation(slideRightOut);
		menuPanel.setVisibility(View.GONE);
		shotPanel.setVisibility(View.GONE);
		showResultButton.setVisibility(View.VISIBLE);
		showSummaryPanel();

		inHoleIcon.setVisibility(View.GONE);

		hideSummaryIfVisible();
		
		if (photoView.getVisibility()== 0) {
			sideBar.setVisibility(View.VISIBLE);
			hideSummaryPanel();
		} 
		
		holeSummaryPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses openMenu and then restores the target icon to match the hole's holed state.
	 */
	public void closeMenu() {
		menuPanel.startAnimation(slideLeftIn);
		shotPanel.startAnimation(slideRightIn);
		menuPanel.setVisibility(View.VISIBLE);
		shotPanel.setVisibility(View.VISIBLE);
		showResultButton.setVisibility(View.GONE);
		hideSummaryPanel();
		holeSummaryPanel.setVisibility(View.GONE);

		if (photoView.getVisibility() == 0) {
			sideBar.setVisibility(View.GONE);
		} 

		if (currentHoleScore != null) {
			if (currentHoleScore.isInHole) {
				markInHole();
			} else {
				markNotInHole();
			}
		}
	}

	public final void togglePanels() {
		// With panelsHidden false, its default, the panels are shown; when true they slide out and
		// the flag is reset.
		if (!panelsHidden) {
			menuPanel.setVisibility(View.VISIBLE);
			shotPanel.setVisibility(View.VISIBLE);
		} else {
			menuPanel.startAnimation(slideLeftOut);
			shotPanel.startAnimation(slideRightOut);
			menuPanel.setVisibility(View.GONE);
			shotPanel.setVisibility(View.GONE);
			panelsHidden = false;
		}
	}

	public final synchronized void showSummaryList() {
		// AnimationToggler switches the list's visibility, so it is toggled only when there are
		// rows to show.
		if (displayRecords.size() > 0) {
			AnimationToggler.getInstance().toggle(CareerMTraceRecordA.this, summaryListView);
		}
	}

	public final void addStartRecord() {
		// The start point keeps Serial "1" and distance "0"; the point's x goes to Latitude and y
		// to Longitude, the same mapping restoreTrackRecords uses when rebuilding points.
		if (mapView.getPoint(0) != null) {
			startRecord = new TraceRecord();
			startRecord.Serial = (1 + 0) + "";
			CommonPoint point1 = mapView.getPoint(0);
			startRecord.Longitude = Double.toString(point1.y);
			startRecord.Latitude = Double.toString(point1.x);
			startRecord.Distance = "0";
			savedRecords.add(0, startRecord);
		}
	}

	/**
	 * 汇总列表显示时将其收起
	 */
	public final synchronized void hideSummaryIfVisible() {
		// Calling the toggle while the list is visible hides it.
		if (summaryListView.getVisibility() == View.VISIBLE) {
			showSummaryList();
		}
	}

	/**
	 * 根据弹窗中的选择新增一杆记录
	 */
	public final void saveNewShot() {
		// The shot's Serial is the count after adding this stroke but before its penalty: count 2
		// with penalty 1 gives Serial "3" and a count of 4.
		setShotCount(++shotCount);
		clubTypeIndex = clubTypeWheel.getCurrentItem();
		clubIdIndex = clubIdWheel.getCurrentItem();
		logDebug("fucking---ClubsId INDEX>>>" + clubTypeIndex);
		logDebug("fucking---ClubsType INDEX>>>" + clubIdIndex);
		updateFairwayHitValue();
		currentRecord = new TraceRecord();
		currentRecord.Serial = currentSerial;
		currentRecord.FairwayHit = fairwayHitValue;
		currentRecord.ClubsId = clubsList.get(clubTypeIndex).id.get(clubIdIndex) + "";
		currentRecord.ClubsType = clubsList.get(clubTypeIndex).type + "";
		logDebug("fucking---ClubsId>>>" + currentRecord.ClubsId);
		logDebug("fucking---ClubsType>>>" + currentRecord.ClubsType);
		// clubSerial was raised in nextClubSerial, so clubSerial - 1 is the point just placed, and
		// its segment distance is this shot's length.
		CommonPoint point = mapView.getPoint(clubSerial - 1);
		currentRecord.Longitude = Double.toString(point.y);
		currentRecord.Latitude = Double.toString(point.x);
		currentRecord.Distance = Integer.toString((int) mapView.getSegmentDistance(clubSerial - 1));
		penaltyValue = penaltyWheel.getCurrentItem();
		currentRecord.Penalty = Integer.toString(penaltyValue);
		setShotCount(shotCount + penaltyValue);
		// This local shadows the field of the same name. Wheel index 3, for example, gives 2 putt
		// rows and holes the ball; updateRecordList then adds those rows and raises the count by
		// 2.
		int pushInIndex = pushInWheel.getCurrentItem();
		switch (pushInIndex) {
		case 0:
			currentRecord.pushInHole = 0;
			break;
		case 1:
			currentRecord.pushInHole = 0;
			markInHole();
			break;
		default:
			currentRecord.pushInHole = pushInIndex - 1;
			markInHole();
			break;
		}
		logDebug("voo>>>addList2*******pushHole" + currentRecord.pushInHole);
		trackRecords.add(currentRecord);
		Log.e("voo>>>addList2()---mCurrentIndexStr", currentSerial + "");
		logDebug("voo>>>addList2()--mTrackRecordList.size()" + trackRecords.size());
		updateRecordList();
	}

	/**
	 * Get Course, Info and ImageCache data, relative with getMatchInfo. sequence :
	 * after initViews(). before getMatchInfo()
	 */
	public final void loadCourseData() {
		// The match key stored under "RoundMatch" selects the cached match, whose course id
		// selects the cached branch list.
		matchStore = ScoreCache.getInstance();
		matchKey = matchStore.getPreferenceString(this, "RoundMatch", "");
		logDebug("voo>>>the main key in sandBox" + matchKey);
		matchScore = matchStore.getMatchScore(this, matchKey);
		roundMatch = matchScore.Match;
		
		cache = VooCache.get(this);
		ResultBranchList cachedCourse = BranchCacheHelper.newInstance().getLocalBranch(roundMatch.CourseId);
		allBranches = cachedCourse == null ? null : cachedCourse.Holes;
		if (allBranches == null || allBranches.size() == 0) {
			ToastUtils.showToastText(this, "此球场暂无数据");
			// With no course data the activity finishes; onCreate checks isFinishing() before
			// continuing.
			this.finish();
			return;
		}
		courseBranches = new ArrayList<Branch>();
		List<Hole> holesList = null;
		int branchSize = allBranches.size();
		courseHoles = new ArrayList<Hole>();
		branchNames = new ArrayList<String>();
		// Branch names are collected for all branches in cache order, and the out branch's holes
		// come first.
		for (int i = 0; i < branchSize; i++) {
			Branch branchItem = allBranches.get(i);
			if (branchItem.BranchId.equals(roundMatch.OutId)) {
				holesList = branchItem.Hole;
				courseHoles.addAll(holesList);
				courseBranches.add(branchItem);
			}
			branchNames.add(branchItem.BranchName);
		}

		// The in branch's holes follow, so indices 0–8 belong to the out nine and 9 onward to the
		// in nine, which the picker's / 9 arithmetic relies on.
		for (int i = 0; i < branchSize; i++) {
			Branch branchItem = allBranches.get(i);
			if (branchItem.BranchId.equals(roundMatch.InId)) {
				holesList = branchItem.Hole;
				courseHoles.addAll(holesList);
				courseBranches.add(branchItem);
				break;
			}
		}
		holeCount = courseHoles.size();
	}
	
	public boolean panelsHidden;

	public final void nextClubSerial() {
		// Nothing advances unless the overlay reports a pending point. The first accepted point is
		// the start, so the popup opens only from the second point on.
		if (mapView.confirmPending()) {
			clubSerial++;
			resetShotCounters();
			editingShot = false;

			if (clubSerial > 1) {
				hideSummaryIfVisible();
				showRecordPopup(-1);
			}
		}
	}

	public void updateShotNumberLabel() {
		// A new shot shows the next stroke number, or "1" when there are no shots. When editing,
		// currentRecord becomes the edited shot, which updateEditedShot relies on.
		if (!editingShot) {
			if (currentRecord != null) {
				shotNumberView.setText(Integer.toString(shotCount + 1));
			} else {
				shotNumberView.setText("1");
			}
		} else {
			currentRecord = trackRecords.get(shotIndex - 1);
			shotNumberView.setText(currentRecord.Serial);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector here means onDown, onScroll and onLongPress fire even when a child
		// view handles the touch.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 只有最新的一次推杆的进“洞”项设为true，其余都设为false
	 * @param pushNum
	 */
	public void addPlaceholderShots(int pushNum) {
		// Adds pushNum "PT" rows at the tail, each raising the count by one, with only the last
		// labelled "进洞"; unlike updateRecordList, it does not change the holed state.
		TraceRecord tempRecord;
		if (pushNum > 0) {
			for (int i = 0; i < pushNum; i++) {
				tempRecord = new TraceRecord();
				setShotCount(++shotCount);
				tempRecord.Serial = currentSerial;
				tempRecord.Distance = "PT";
				tempRecord.ClubsType = i == pushNum - 1 ? "进洞" : "";
				displayRecords.add(tempRecord);
			}
		}
	}

	public final void saveScreenshotAndUpload(int i) {

		// The screenshot is written as shotphoto.jpg under appDirPath before the course, branch
		// and hole names are passed on.
		CommonUtils.saveScreenshot(this, appDirPath, "shotphoto.jpg");

		String fullCourseName = courseNameView.getText().toString().trim();
		String fullHoleName = holeNameView.getText().toString().trim();
		uploadScreenshot(fullCourseName, branchName, fullHoleName);	
	}

	public final void prepareResultView() {
		// The buttons are hidden first and the save is posted 300 ms later, so it runs on a later
		// pass of the main loop after these changes.
		showResultButton.setVisibility(View.GONE);
		pendingLabel.setVisibility(View.GONE);
		resultPending = true;
		messageHandler.sendEmptyMessageDelayed(1, 300);
	}

	/**
	 * 显示击球记录弹窗
	 * 
	 * @param shotIdx
	 *            shot index, -1 means taking it from the map view
	 */
	public final void showRecordPopup(int shotIdx) {
		// Opening an already visible popup is skipped, so the wheels can be refreshed in place.
		if (!recordPopup.isShowing()) {
			recordPopup.showAtLocation(courseNameView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		// With -1 the shot comes from the overlay's update index; if that is also -1 it is the
		// next new shot, e.g. 2 recorded shots give shotIndex 3.
		if (shotIdx == -1) {
			shotIndex = mapView.getUpdateIndex();
			if (shotIndex == -1) {
				shotIndex = trackRecords.size() + 1;
			}
		} else {
			shotIndex = shotIdx;
		}

		// Only the last or a new shot can be marked holed; earlier shots get the single "未进洞"
		// entry.
		if (shotIndex >= trackRecords.size()) {
			pushInWheel.setViewAdapter(new StringWheelAdapter(this, pushInItems));
		} else {
			pushInWheel.setViewAdapter(new StringWheelAdapter(this, notInHoleItems));
		}

		updateShotNumberLabel(); // 设置序号

		// The club wheel gets the names of the chosen type before its position is set, so
		// clubsIndex falls inside that list.
		clubIdWheel.setViewAdapter(new StringWheelAdapter(this, clubsList.get(clubsTypeIndex).name)); // 设置球杆
		clubTypeWheel.setCurrentItem(clubsTypeIndex);
		clubIdWheel.setCurrentItem(clubsIndex);
		penaltyWheel.setCurrentItem(penaltyIndex);
		pushInWheel.setCurrentItem(pushInIndex);

		if (shotIndex == 1 && !holePar.equals("3")) {
			fairwayHitLabel.setVisibility(View.VISIBLE);
			fairwayHitWheel.setVisibility(View.VISIBLE);
			fairwayHitWheel.setCurrentItem(fairwayHitIndex);
		} else {
			fairwayHitLabel.setVisibility(View.GONE);
			fairwayHitWheel.setVisibility(View.GONE);
		}

	}


	/**
	 * 删除进入洞后剩余的推杆点
	 */
	public void removePlaceholderShots(int pushNum) {
		// Putt rows are always at the tail of displayRecords, so removing from the end removes
		// only putt rows.
		int listSize = displayRecords.size();
		for (int i = 0; i < pushNum; i++) {
			listSize--;
			displayRecords.remove(listSize);
		}
		System.out.println("voo>>>mCurrentIndex" + (shotCount - pushNum));

		setShotCount(shotCount - pushNum);
	}

	public final void uploadScreenshot(String fullCourseName, String fullBranchName, String fullHoleName) {
	}

	/**
	 * A stored list of at least holeCount entries is used as it is. Otherwise a blank list of holeCount
	 * entries is built, with pars taken from the course, and each stored entry is placed at Serial
	 * - 1.
	 */
	public final void getMatchInfo() {
		// Example: 18 holes with two stored entries of Serial "3" and "7" places them at indices 2
		// and 6 of a blank list. Each stored Serial must parse to a value from 1 to holeCount.
		List<HoleScore> tempList = matchScore.ScorecardList;
		
		int dataSize = tempList.size();

		if (dataSize >= holeCount) {
			holeScores = tempList;
		} else {
			holeScores = new ArrayList<HoleScore>(holeCount);
			for (int i = 0; i < holeCount; i++) {
				HoleScore scoreItem = new HoleScore();
				scoreItem.Par = this.courseHoles.get(i).HolePar;
				holeScores.add(scoreItem);
			}

			for (int i = 0; i < dataSize; i++) {
				HoleScore temp = tempList.get(i);
				logDebug("voo>>>getMatch()---" + temp.Serial);
				int serial = Integer.parseInt(temp.Serial) - 1;
				holeScores.remove(serial);
				holeScores.add(serial, temp);
			}
		}
		logDebug("voo>>>getMatchInfo--holeSize" + holeCount);
		logDebug("voo>>>getMatchInfo--mScorecardList size" + holeScores.size());

		// Snapshot of the scorecard as loaded, kept in oldMd5.
		oldMd5 = computeScoreHash();
	}


	/**
	 * 保存弹窗中对已有一杆的修改
	 */
	public final void updateEditedShot() {
		int shotIdx = shotIndex;
		
		clubTypeIndex = clubTypeWheel.getCurrentItem();
		clubIdIndex = clubIdWheel.getCurrentItem();

		// currentRecord was set to this same record by updateShotNumberLabel when the popup
		// opened, so the ClubsType set from clubsTypeName is replaced by the wheel values below.
		TraceRecord editedShot = trackRecords.get(shotIdx - 1);
		editedShot.Distance = (int) mapView.getSegmentDistance(shotIdx) + "";
		editedShot.ClubsType = clubsTypeName;
		updateFairwayHitValue();
		editedShot.FairwayHit = fairwayHitValue;
		logDebug("voo>>>setFairwayHit--editList" + fairwayHitValue);

		currentRecord.ClubsId = clubsList.get(clubTypeIndex).id.get(clubIdIndex) + "";
		currentRecord.ClubsType = clubsList.get(clubTypeIndex).type + "";

		// Map point shotIdx is this shot's end point, since point 0 is the start.
		CommonPoint editPoint = mapView.getPoint(shotIdx);
		editedShot.Longitude = Double.toString(editPoint.y);
		editedShot.Latitude = Double.toString(editPoint.x);
		editedShot.Distance = Integer.toString((int) mapView.getSegmentDistance(shotIdx));

		// Putt counts change only for the last shot. The difference from the old count adds or
		// removes tail rows: 1 putt changed to 3 adds two rows and two strokes.
		if (shotIndex >= trackRecords.size()) {
			int pushIndexBefore = editedShot.pushInHole;
			int pushIn = pushInWheel.getCurrentItem();
			switch (pushIn) {
			case 0:
				currentRecord.pushInHole = 0;
				markNotInHole();
				break;
			case 1:
				currentRecord.pushInHole = 0;
				markInHole();
				break;
			default:
				currentRecord.pushInHole = pushIn - 1;
				markInHole();
				break;
			}
			int pushDiff = currentRecord.pushInHole - pushIndexBefore;
			logDebug("voo>>>pushDiff" + pushDiff);

			if (pushDiff != 0) {
				if (pushDiff > 0) {
					addPlaceholderShots(pushDiff);
				} else {
					removePlaceholderShots(-pushDiff);
				}
			}
		}

		// Changing a penalty moves the count by the difference and renumbers every display row
		// from index shotIdx on; editing shot 2 of 4 from penalty 0 to 1 adds 1 to the serials of
		// shot 3, shot 4 and any putt rows.
		int penaltyBefore = Integer.parseInt(currentRecord.Penalty);
		int penaltyNow = penaltyWheel.getCurrentItem();
		currentRecord.Penalty = Integer.toString(penaltyNow);
		setShotCount(shotCount + penaltyNow - penaltyBefore);
		shiftSerials(shotIdx, penaltyNow - penaltyBefore);

		refreshAdapters();
		updateResultLabel();
		showScoreWithAnimation(currentSerial);
	}

	public final boolean showFirstEnterHint() {
		// It shows only when there are record infos and the flag was never stored; returning true
		// makes the caller skip the hole change that triggered it.
		if (recordInfos != null && recordInfos.size() > 0 && firstEnterFlag == null) {
			AlertDialogHelper.showDialog(CareerMTraceRecordA.this, R.string.hint, R.string.first_enter, false, null);
			cache.put("first_enter", "2");
			firstEnterFlag = "2";
			return true;
		}
		
		return false;
	}

	
	/**
	 * 读取当前球洞的成绩并还原已保存的记录
	 */
	public final void loadCurrentHole(int holeIdx) {
		
		logDebug("voo>>>getCurrentHole--index" + holeIdx + "of" + holeScores.size());
		
		// The field holeIndex, already set by loadHole, selects the entry; a null Serial means
		// setCurrentHole never saved this hole, so there is nothing to restore.
		currentHoleScore = holeScores.get(holeIndex);
		setScoreLabelText("");
		
		if (!currentHoleScore.isInHole) {
			markNotInHole();
		}
		if (currentHoleScore.Serial == null) {
			markNotInHole();
			return;
		}
		restoreTrackRecords();
	}

	public final void showHolePicker() {
		// Lazily builds the hole picker on first use; the branch wheel scroll listener refills the
		// hole wheel whenever the branch changes.
		if (holes == null) {
			holes = courseBranches.get(0).Hole;
		}

		if (holePopup == null) {
			inflater = LayoutInflater.from(this);
			holePopupView = inflater.inflate(R.layout.popupwindow_point, null);
			popupMask = (RelativeLayout) holePopupView.findViewById(R.id.rlMain2);
			
			popupMask.getBackground().setAlpha(150);
			popupMask.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holePopup.dismiss();
				}
			});
			jumpButton = (TextView) holePopupView.findViewById(R.id.tvJump);
			jumpButton.setOnClickListener(this);
			branchWheel = (WheelViewSP) holePopupView.findViewById(R.id.wheelBranch);
			holeWheel = (WheelViewSP) holePopupView.findViewById(R.id.wheelHole);
			
			branchWheel.setWheelColors(blackColor, wheelColors, wheelLineColor);
			holeWheel.setWheelColors(blackColor, wheelColors, wheelLineColor);
			branchWheel.setAdapter(new BranchWheelAdapter(courseBranches));
			branchWheel.addScrollingListener(new WheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelViewSP wheelSP) {
				}

				@Override
				public void onScrollingFinished(WheelViewSP wheelSP) {
					holes = courseBranches.get(branchWheel.getCurrentItem()).Hole;
					
					holeWheel.setAdapter(new HoleWheelAdapter(holes));
				}
			});

			holePopup = new PopupWindow(holePopupView);
			// 窗口的宽度
			holePopup.setWidth(-1);
			// 窗口的高度
			holePopup.setHeight(-1);
			// 设置窗口的可点击
			holePopup.setFocusable(true);
			// 设置窗口显示\菜单消失动画
			holePopup.setAnimationStyle(R.style.MenuAnimationFadeOnly);

			// 设置背景透明
			ColorDrawable dw1 = new ColorDrawable(Color.TRANSPARENT);
			holePopup.setBackgroundDrawable(dw1);
		} 
		
		// Assumes nine holes per branch: overallHoleIndex 13 selects branch 1 and hole 4.
		branchWheel.setCurrentItem(overallHoleIndex / 9);
		holes = courseBranches.get(branchWheel.getCurrentItem()).Hole;
		holeWheel.setAdapter(new HoleWheelAdapter(holes));
		holeWheel.setCurrentItem(overallHoleIndex % 9);

		if (!holePopup.isShowing()) {
			holePopup.showAtLocation(courseNameView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public final void initData() {
		isFinish = false;
		// cache was set by loadCourseData, so that must run first; loadHole then opens hole 0, the
		// initial overallHoleIndex.
		firstEnterFlag = cache.getAsString("first_enter");
		courseNameView.setText(roundMatch.courseName);
		initRecordPopup();

		logDebug("voo>>>initData---" + courseHoles.get(0).HolePar);
		loadHole(overallHoleIndex);
	}

	public final void initView() {
		// Binds the top, menu and shot panels; menu and shot panels start GONE, and the
		// backgrounds get alpha 225 of 255.
		imageContainer = (FrameLayout) findViewById(R.id.rlLoading);
		courseNameView = (TextView) findViewById(R.id.tvPostionName);
		photoView = (ImageView) findViewById(R.id.ivPhoto);
		hintIcon = (ImageView) findViewById(R.id.ivHint);
		loadingBar = (ProgressBar) findViewById(R.id.barLoading);

		menuPanel = (LinearLayout) findViewById(R.id.llMenu);
		menuPanel.setVisibility(View.GONE);
		menuPanel.setOnClickListener(this);

		topPanel = (RelativeLayout) findViewById(R.id.rlTop);
		sideBar = (LinearLayout) findViewById(R.id.llMeMain);

		shotPanel = (LinearLayout) findViewById(R.id.pll_right_keyboard);
		shotPanel.setVisibility(View.GONE);

		topPanel.getBackground().setAlpha(225);
		shotPanel.getBackground().setAlpha(225);

		showResultButton = (TextView) findViewById(R.id.tvSeeResult);
		holeNumberView = (TextView) findViewById(R.id.tvHoleNum);
		parView = (TextView) findViewById(R.id.tvHolePar);
		branchLabel = (TextView) findViewById(R.id.tvNineHole);

		recordListView = (NoScrollListView) findViewById(R.id.listLeft);

		distanceView = (TextView) findViewById(R.id.tvRemain);
		resultLabel = (TextView) findViewById(R.id.tvResultTitle);
		resultLabel.setVisibility(View.INVISIBLE);
		lineView = (View) findViewById(R.id.lineView);
		lineView.setVisibility(View.GONE);
		bottomBar = (RelativeLayout) findViewById(R.id.rlRemain);
		holeSummaryPanel = (RelativeLayout) findViewById(R.id.rlContainerSummary);

		findViewById(R.id.rlMainL).setOnClickListener(this);

		findViewById(R.id.tvSeeSummary).setOnClickListener(this);

		showResultButton.setOnClickListener(this);
		photoView.setOnClickListener(this);

		initSummaryViews();

	}

	public final void initViews() {
		mapContainer = (RelativeLayout) findViewById(R.id.rlSmallMap);
		headerBar = (LinearLayout) findViewById(R.id.ll_headBar);
		inHoleIcon = (ImageView) findViewById(R.id.ivHole);
		final ImageView sendBoxHint = (ImageView) findViewById(R.id.iv_trace_record_send_box_hint);

		// The hint shows only while the "isSendBox" preference is still true, its default, and the
		// preference is then set to false.
		final SharedPreferences preferences = getSharedPreferences("sendBox", Context.MODE_PRIVATE);
		boolean isSendBox = preferences.getBoolean("isSendBox", true);
		if (isSendBox) {
			sendBoxHint.setVisibility(View.VISIBLE);

			// The background thread sleeps 5 s, then posts the hide to the view so the change runs
			// on the UI thread.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						if (sendBoxHint != null) {
							sendBoxHint.post(new Runnable() {

								@Override
								public void run() {
									sendBoxHint.setVisibility(View.GONE);
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				};
			}.start();

			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("isSendBox", false);
			edit.commit();
		}
		initView();
		menuPanel.setVisibility(View.VISIBLE);
		shotPanel.setVisibility(View.VISIBLE);
		// panelsHidden is still false here, so this keeps both panels visible.
		togglePanels();
	}


	public final void decrementSerials() {
		// Undoes the + 1 applied to serials when setCurrentHole stored the hole, then rebuilds the
		// display rows.
		for (TraceRecord p : trackRecords) {
			p.Serial = (Integer.parseInt(p.Serial) - 1) + "";
		}
		updateRecordList();
	}

	/**
	 * trackRecords => displayRecords
	 */
	public final void updateRecordList() {
		displayRecords.clear();
		displayRecords.addAll(trackRecords);

		// trackRecords must not be empty here, since the last record is read unchecked.
		TraceRecord lastRecord1 = trackRecords.get(trackRecords.size() - 1);
		currentRecord = lastRecord1;
		int pushholeNum = lastRecord1.pushInHole;
		logDebug("voo>>>updateList2 pushInHole" + pushholeNum);
		// Putt rows come only from the last shot and each raises the count. After a restore, 3
		// shots with 1 penalty give 4, and 2 putts raise that to 6, matching the live count.
		if (pushholeNum > 0) {
			for (int i = 0; i < pushholeNum; i++) {
				TraceRecord puttRow = new TraceRecord();
				setShotCount(++shotCount);
				puttRow.Serial = currentSerial;
				puttRow.Distance = "PT";
				puttRow.ClubsType = i == pushholeNum - 1 ? "进洞" : "";
				displayRecords.add(puttRow);
				markInHole();
			}
		} else if (pushholeNum == 0 && currentHoleScore.isInHole) {
			markInHole();
		} else {
			markNotInHole();
		}

		// The adapters are created on the first call and updated on later ones.
		if (traceAdapter == null) {
			traceAdapter = new TraceAdapter(this, displayRecords);
			summaryAdapter = new SummaryAdapter(this, currentHoleScore, displayRecords);
			recordListView.setAdapter(traceAdapter);
			summaryListView.setAdapter(summaryAdapter);
		} else {
			traceAdapter.update(displayRecords);
			summaryAdapter.update(displayRecords, currentHoleScore);
		}
		
		updateResultLabel();
		showScoreWithAnimation(currentSerial);
	}


	public final String computeScoreHash() {
		// Serialises the whole scorecard list with the store's JSON encoder.
		return matchStore.encodeJson(holeScores);
	}

	/**
	 * 当主界面的点发生删除或增加的时候，后面所有点的序号会发生相应的变化
	 * 
	 * @param i
	 * @param pushDiff
	 */
	public final void shiftSerials(int i, int pushDiff) {
		int listSize = displayRecords.size();
		TraceRecord record;
		// Adds the delta to every display row from index i to the end, putt rows included.
		for (int k = i; k < listSize; k++) {
			record = displayRecords.get(k);
			int serialA = Integer.parseInt(record.Serial) + pushDiff;
			record.Serial = Integer.toString(serialA);
		}
	}

	/**
	 * 将保存的地图点还原到地图上
	 */
	public final void restoreTrackRecords() {
		// The stored list has the start point first. All points go to the overlay, with Latitude
		// as x and Longitude as y, and clubSerial becomes the point count.
		List<TraceRecord> savePointList = currentHoleScore.TrackRecordList;
		if (savePointList != null) {
			trackRecords = savePointList;
			int k = trackRecords.size();
			clubSerial = k;
			if (k > 0) {
				ArrayList<CommonPoint> pointList = new ArrayList<CommonPoint>();
				for (TraceRecord point : trackRecords) {
					logDebug("voo>>>point还原---Latitude" + point.Latitude);
					pointList.add(new CommonPoint(Double.parseDouble(point.Latitude), Double.parseDouble(point.Longitude)));
				}
				mapView.setCoordinates(pointList);

				// subList is a view backed by the stored list, so later edits to trackRecords
				// change the stored scorecard list too.
				trackRecords = trackRecords.subList(1, trackRecords.size());
				int m = trackRecords.size();
				if (m > 0) {
					// Penalty was written by setCurrentHole whenever shots exist; putt strokes are
					// added afterwards by updateRecordList.
					setShotCount(m + Integer.parseInt(currentHoleScore.Penalty));
					decrementSerials();
				}
			}
			logDebug("voo>>>getRecordList()--mTrackRecordList-size" + k);
			logDebug("voo>>>getRecordList()--oldMd5" + oldMd5);
		}

	}
	
	public final void refreshEditedDistances() {
		// Moving map point k changes segment k, which ends at it, and segment k + 1, which starts
		// there. The start point (0) affects only the first shot. With 3 shots and point 2 moved,
		// shots 2 and 3 get new distances; the last point has no following shot.
		int updateIdx = mapView.getUpdateIndex();
		if (trackRecords != null) {
			int recordNum = trackRecords.size();

			if (recordNum > 0 && updateIdx >= 0) {
				if (updateIdx == 0) {

					TraceRecord frontRecord = trackRecords.get(0);
					frontRecord.Distance = (int) mapView.getSegmentDistance(1) + "";
					setRecordPosition(frontRecord, 1);
				} else {
					TraceRecord currentRecord = trackRecords.get(updateIdx - 1);
					currentRecord.Distance = (int) mapView.getSegmentDistance(updateIdx) + "";
					setRecordPosition(currentRecord, updateIdx);

					if (updateIdx != recordNum) {
						TraceRecord nextRecord = trackRecords.get(updateIdx);
						nextRecord.Distance = (int) mapView.getSegmentDistance(updateIdx + 1) + "";
						setRecordPosition(nextRecord, updateIdx + 1);
					}
				}
				refreshAdapters();
			}
		}
	}

	public final void dismissPanels() {
	}

	public final void setRecordPosition(TraceRecord record, int index) {
		// x goes to Latitude and y to Longitude, matching the mapping used when points are
		// restored.
		CommonPoint point = mapView.getPoint(index);
		record.Longitude = Double.toString(point.y);
		record.Latitude = Double.toString(point.x);
	}


	/**
	 * Scale is the smaller of screenWidth / (Bx - Ax) and maxDisplayHeight / (Ay - By): 1080/720 =
	 * 1.5 against 1550/1000 = 1.55 gives 1.5. zoom is the leftover height, 1550 - 1000 × 1.5 = 50,
	 * and the image is scrolled by -25 to centre it.
	 */
	@SuppressLint("NewApi")
	public final void setupMapView() {
		resetRecords();

		Bitmap scaledImage;
		
		Matrix matrix = new Matrix();
		
		int imageWidth = photo.getWidth();
		int imageHeight = photo.getHeight();
		
		float imageWidth2 = this.coordAy - this.coordBy;
		float imageHeight2 = this.coordBx - this.coordAx;
		float widthRatio = screenWidth / imageHeight2;
		float heightRatio = maxDisplayHeight / imageWidth2;
		float scale = Math.min(widthRatio, heightRatio);

		float zoom = (this.screenHeight - GeoUtils2.getStatusBarHeight(this)) / zoomBase * 10.0f - imageWidth2 * scale;

		matrix.postScale(scale, scale);

		// photo now refers to the scaled copy; the overlay is sized from these scaled dimensions.
		scaledImage = Bitmap.createBitmap(photo, 0, 0, imageWidth, imageHeight, matrix, true);
		photo = scaledImage;

		if (mapImageView == null) {
			mapImageView = new ImageView(this);
			mapImageView.setScaleType(ImageView.ScaleType.CENTER);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photo.getWidth(), photo.getHeight());

		mapImageView.setLayoutParams(params);

		mapView = new GolfMarkView(this, photo.getWidth(), photo.getHeight(), this.geoAe, this.geoAn, this.geoBe, this.geoBn, zoom, mapImageView.getMatrix());

		mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The old image and overlay are removed; the image is added first so the overlay draws
		// above it.
		mapContainer.removeAllViews();

		mapContainer.addView(mapImageView);
		mapContainer.addView(mapView);

		mapImageView.setImageBitmap(photo);
		mapImageView.requestLayout();
		mapImageView.scrollTo(0, -(int) (zoom * 0.5));

		// Runs after the overlay exists, because restoring places saved points on it; the hole
		// buttons are re-enabled only after that.
		loadCurrentHole(holeIndex);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	public final void initDisplayMetrics() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		availableHeight = screenHeight - GeoUtils2.getStatusBarHeight(this);
		maxDisplayHeight = (screenHeight - GeoUtils2.getStatusBarHeight(this)) / zoomBase * 10;

		// Images are cached in memory and on disk, decoded as RGB_565 and subsampled by an integer
		// factor.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onBackPressed() {
		// Back never reaches super: it closes the summary menu when open, otherwise only calls
		// dismissPanels.
		if (menuOpened) {
			menuOpened = resultPending = false;
			closeMenu();
		} else {
			dismissPanels();
		}
	}
	
	/**
	 * Arrows wrap around: next from the last hole goes to 0 and previous from 0 goes to holeCount
	 * - 1. tvJump maps the two wheels to branch × 9 + hole and reloads only when that differs.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.rlMainL:
			dismissPanels();
			break;
		case R.id.tvSeeResult:
			if (!CommonUtils.isQuickClick())
				prepareResultView();
			break;
		case R.id.tvClose:
			menuOpened = false;
			resultPending = false;
			closeMenu();
			break;
		case R.id.llMenu:
			logDebug("voo>>>click---" + displayRecords.size());
			showSummaryList();
			break;
		case R.id.ivArrowRight:
			if (!showFirstEnterHint()) {
				if (this.overallHoleIndex == this.holeCount - 1) {
					this.overallHoleIndex = 0;
				} else {
					this.overallHoleIndex++;
				}
				loadHole(this.overallHoleIndex);
			}
			break;

		case R.id.ivArrowLeft:
			if (!showFirstEnterHint()) {
				if (this.overallHoleIndex == 0) {
					this.overallHoleIndex = this.holeCount - 1;
				} else {
					this.overallHoleIndex = this.overallHoleIndex - 1;
				}
				loadHole(this.overallHoleIndex);
			}
			break;

		case R.id.ivPhoto:
			imageLoader.loadImage(imageUrl, imageOptions, this.imageListener);
			break;

		case R.id.tvRevoke:
			logDebug("voo>>>m_revoke1");
			if (!CommonUtils.isQuickClick()) {
				confirmRevokeShot();
			}
			break;

		case R.id.tvSeeSummary:
			menuOpened = true;
			openMenu();
			break;

		case R.id.tvJump:
			holePopup.dismiss();
			if (!showFirstEnterHint()) {
				int branchIndex = branchWheel.getCurrentItem();
				int holeIndex = holeWheel.getCurrentItem();
				int overallIdx = branchIndex * 9 + holeIndex;
				if (this.overallHoleIndex != overallIdx) {
					this.overallHoleIndex = overallIdx;
					loadHole(this.overallHoleIndex);
				}
			}

			break;

		case R.id.tvPickHole:
			showHolePicker();
			hideSummaryIfVisible();
			break;

		// For a new shot, cancelling removes the point just placed; when editing, nothing is
		// removed.
		case R.id.tvClearPoint:
			if (!editingShot) {
				stepBackClubSerial();
			}
			recordPopup.dismiss();

			break;

		case R.id.tvSavePoint: // 指的是弹出窗口中点击时
			if (!editingShot) {
				saveNewShot();
			} else {
				updateEditedShot();
			}
			recordPopup.dismiss();
			break;
		}
	}

	/**
	 * The order matters: metrics before views, course data before match info, and match info
	 * before initData loads the first hole.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_career_trace_record);
		gestureDetector = new GestureDetector(this, this);

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		initDisplayMetrics();
		initViews();
		loadCourseData();
		if (isFinishing()) {
			return;
		}
		getMatchInfo();
		initData();
		
		this.fromSource = this.getIntent().getStringExtra("FROM");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The bitmap is recycled and the static club list cleared, since prepareClubData stored it
		// in ClubUtils.clubs.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
		System.gc();
		isFinish = false;
		if (ClubUtils.clubs != null) {
			ClubUtils.clubs.clear();
			ClubUtils.clubs = null;
		}
		AnimationToggler.getInstance().releaseInstance();
		imageLoader.clearMemoryCache();
	}

	/**
	 * Returns false so the detector does not treat the touch as consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		handleTouchDown(new float[]{e.getX(), e.getY()});
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		float[] pos = new float[]{e.getX(), e.getY()};
		// Index 0 is the start point and cannot be edited. When holed, the putt count is shifted
		// up by one to match the wheel, so 2 putts become index 3; otherwise the wheel shows
		// "未进洞".
		if (mapView != null && mapView.hitTest(pos)) {
			int shotSerial = mapView.getUpdateIndex();
			editingShot = true;
			
			if (shotSerial > 0) {
				selectedShotIndex = shotSerial;
				TraceRecord record = trackRecords.get(shotSerial - 1);
				clubsTypeIndex = findClubTypeIndex(record.ClubsType);
				clubsIndex = findClubIndex(record.ClubsType, record.ClubsId);

				if (record.Penalty == null) {
					record.Penalty = "0";
				}
				penaltyIndex = Integer.parseInt(record.Penalty);
				fairwayHitIndex = ClubUtils.parseResultCode(record.FairwayHit);
				pushInIndex = record.pushInHole;
				if (currentHoleScore.isInHole) {
					pushInIndex = pushInIndex + 1;
				} else {
					pushInIndex = 0;
				}
				hideSummaryIfVisible();
				showRecordPopup(-1);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		logDebug("voo>>>onResume---isFinish" + isFinish);
		// isFinish is static, so it finishes this activity if it was set while the activity was in
		// the background.
		if (isFinish) {
			this.finish();
		}

		if (resultPending) {
			showResultButton.setVisibility(View.VISIBLE);
			pendingLabel.setVisibility(View.VISIBLE);
		} else {
			resultPending = false;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The current position (e2) drives the drag, not the start position.
		handleTouchMove(new float[]{e2.getX(), e2.getY()});
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 点击顶部栏区域时收起汇总列表
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Only taps at least 30 px below the header's top and above its bottom collapse the list.
		if (e.getY() > headerBar.getTop() + 30 && e.getY() < headerBar.getBottom()) {
			hideSummaryIfVisible();

		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On release: a drag that began on the target and ends outside its area adds a point, if
		// the image is loaded and the ball is not holed; any other drag that began on the target
		// or overlay refreshes distances and clears the pending point.
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
		if (mapView != null && maskedAction == MotionEvent.ACTION_UP) {
			float[] pos = {event.getX(), event.getY()};
			if (!isTouchInside(inHoleIcon, pos) && startedOnTarget && imageLoaded) {
				if (targetTouched && !inHole) {
					nextClubSerial();
				}
			} else if (startedOnTarget || startedOnMap) {
				startedOnMap = false;
				refreshEditedDistances();
				mapView.clearPending();
			}
			// The release is always consumed once the overlay exists.
			return true;
		} else if (mapView != null) {
			return gestureDetector.onTouchEvent(event);
		}

		// mapview==null
		return super.onTouchEvent(event);
	}

	//底部记录
	public void initSummaryViews() {
		// Binds the bottom summary views; the prev/next arrows and the tvClose, tvPickHole and
		// tvRevoke buttons all go to onClick.
		summaryPanel = (RelativeLayout) findViewById(R.id.rlMainR);	
		holeNameView = (TextView) findViewById(R.id.tvCupNum);
		parLabel = (TextView) findViewById(R.id.tvHolePar2);
		scoreLabel = (TextView) findViewById(R.id.tvDistanceNum);
		prevButton = (TextView) findViewById(R.id.ivArrowLeft);
		nextButton = (TextView) findViewById(R.id.ivArrowRight);
		summaryListView = (ListView) findViewById(R.id.listRight);
		summaryListView.getBackground().setAlpha(225);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		pendingLabel = (TextView) findViewById(R.id.tvClose);
		pendingLabel.setOnClickListener(this);
		findViewById(R.id.tvPickHole).setOnClickListener(this);
		findViewById(R.id.tvRevoke).setOnClickListener(this);

		summaryListView.setOnItemClickListener(new RecordItemClickListener());
		showScore("");
	}

	public final void initRecordPopup() {
		// The club data must exist before the wheels are given adapters that read clubsList and
		// the item lists.
		prepareClubData();
		if (recordPopup == null) {
			inflater = LayoutInflater.from(this);
			popupView = inflater.inflate(R.layout.popup_shotrecord, null);
			popupMask = (RelativeLayout) popupView.findViewById(R.id.rlMain2);
			
			popupMask.getBackground().setAlpha(150);
			shotNumberView = (TextView) popupView.findViewById(R.id.tvPNum);
			saveShotButton = (TextView) popupView.findViewById(R.id.tvSavePoint);
			cancelButton = (TextView) popupView.findViewById(R.id.tvClearPoint);
			saveShotButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			clubTypeWheel = (MyWheelView) popupView.findViewById(R.id.wheelClubType);
			clubIdWheel = (MyWheelView) popupView.findViewById(R.id.wheelClubName);
			fairwayHitWheel = (MyWheelView) popupView.findViewById(R.id.wheelDA);
			fairwayHitLabel = (TextView) popupView.findViewById(R.id.tvDATitle);
			penaltyWheel = (MyWheelView) popupView.findViewById(R.id.wheelHidden);
			pushInWheel = (MyWheelView) popupView.findViewById(R.id.wheelPHole);

			fairwayHitWheel.setViewAdapter(new MarkAdapter(this));
			penaltyWheel.setViewAdapter(new StringWheelAdapter(this, penaltyItems));
			pushInWheel.setViewAdapter(new StringWheelAdapter(this, pushInItems));

			clubTypeWheel.setViewAdapter(new ClubWheelAdapter(this, clubsList));
			clubIdWheel.setViewAdapter(new StringWheelAdapter(this, clubsList.get(0).name));

			// Changing the club type reloads the club wheel with that type's names and resets it
			// to the first club.
			clubTypeWheel.addScrollingListener(new wheel.WheelScrollListener() {

				@Override
				public void onScrollingStarted(MyWheelView wheel) {

				}

				@Override
				public void onScrollingFinished(MyWheelView wheel) {
					int index = clubTypeWheel.getCurrentItem();
					clubIdWheel.setViewAdapter(new StringWheelAdapter(CareerMTraceRecordA.this, clubsList.get(index).name));
					clubIdWheel.setCurrentItem(0);

				}
			});

			// Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, with a transparent
			// background.
			recordPopup = new PopupWindow(popupView);
			// 窗口的宽度
			recordPopup.setWidth(-1);
			// 窗口的高度
			recordPopup.setHeight(-2);
			// 设置窗口的可点击
			recordPopup.setFocusable(true);
			// 设置窗口显示\菜单消失动画
			recordPopup.setAnimationStyle(R.style.MenuAnimationFadeOnly);

			// 设置背景透明
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			recordPopup.setBackgroundDrawable(dw);

		}
		
	}

	public final boolean isTouchInside(ImageView imageView, float[] pos) {
		float ty = imageView.getTop();
		float by = imageView.getBottom();
		// The icon's parent-relative bounds are shifted down by availableHeight / 12: with 1860
		// that is 155, so bounds 100–200 test touches between 255 and 355.
		float ralY = ty + availableHeight / zoomBase;
		float balY = by + availableHeight / zoomBase;
		RectF sensitiveArea = GeoUtils2.createRectF(imageView.getLeft(), ralY, imageView.getRight(), balY);
		return sensitiveArea.contains(pos[0], pos[1]);
	}

	public final void showLoadError() {
		// 0 is View.VISIBLE: while the result button shows, the side bar is shown in place of the
		// summary panel.
		if (showResultButton.getVisibility() == 0) {
			sideBar.setVisibility(View.VISIBLE);
			hideSummaryPanel();
		} else {
			sideBar.setVisibility(View.GONE);
		}
		
		photoView.setVisibility(View.VISIBLE);
		mapContainer.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		imageContainer.setBackgroundColor(getResources().getColor(android.R.color.background_light));
	}

	
	public final void prepareClubData() {
		// Runs once per activity, since clubsCache stays set; clubs of type 3 are removed, and
		// clubsList and clubsCache are the same list.
		if (clubsCache == null) {
			clubsList = clubsCache = BranchCacheHelper.newInstance().getLocalClubsList(roundMatch.CourseId);
			Iterator<Clubs> iterator = clubsCache.iterator();
			while (iterator.hasNext()) {
				Clubs club = iterator.next();
				int type = club.type;
				if (type != 3) {
					club.typeName = ClubUtils.getStatusText(type);
				} else {
					iterator.remove();
				}
			}
			ClubUtils.clubs = clubsList;

			penaltyItems = new ArrayList<String>();
			pushInItems = new ArrayList<String>();
			notInHoleItems = new ArrayList<String>();
			int i = 0;
			// Penalty items are "0" to "2", so the wheel index equals the penalty strokes.
			for (; i <= 2; i++) {
				penaltyItems.add(Integer.toString(i));
			}
			notInHoleItems.add("未进洞");
			pushInItems.addAll(notInHoleItems);
			for (i = 0; i <= 10; i++) {
				pushInItems.add(i + "推进洞");
			}
		}
	}

	public final void showMapContent() {
		// Shows the map and hides the error placeholder and loading bar, the reverse of
		// showLoadError.
		sideBar.setVisibility(View.GONE);
		mapContainer.setVisibility(View.VISIBLE);
		photoView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		imageContainer.setBackgroundColor(getResources().getColor(R.color.bg_grass));
	}

	/**
	 * 保存当前球洞后加载指定球洞的信息和图片
	 * 
	 * @param currentIndex
	 *            球洞下标
	 */
	public final void loadHole(int currentIndex) {

		// The old hole is saved before resetHole clears its records, and the new hole's data is
		// set before the image load whose listener rebuilds the map.
		saveCurrentHole();
		resetHole();

		imageLoaded = false;
		currentHole = courseHoles.get(currentIndex);
		holeIndex = currentIndex;
		logDebug("voo>>>****loadTransData--mIndex" + holeIndex);

		// The branch comes from the hole's serial: serial 12 gives (12 - 1) / 9 = 1. It indexes
		// branchNames and allBranches, which follow cache order.
		int p = (Integer.parseInt(currentHole.HoleSerial) - 1) / 9;
		branchName = branchNames.get(p);
		branchId = allBranches.get(p).BranchId;

		holeId = currentHole.HoleId;
		Double AEasting1 = currentHole.Ae;
		Double ANorthing1 = currentHole.An;
		Double BEasting1 = currentHole.Be;
		Double BNorthing1 = currentHole.Bn;
		String HoleJpg1 = currentHole.HoleJpg;

		hintIcon.setVisibility(View.GONE);
		this.coordAx = currentHole.Ax;
		this.coordAy = currentHole.Ay;
		this.coordBx = currentHole.Bx;
		this.coordBy = currentHole.By;
		this.geoAe = AEasting1;
		this.geoAn = ANorthing1;
		this.geoBe = BEasting1;
		this.geoBn = BNorthing1;
		// The image address is the course's base address followed by the hole's image name.
		imageUrl = AppConfig.getOssUrl(roundMatch.CourseId)+HoleJpg1;
		holeNumberView.setText(Integer.toString(overallHoleIndex + 1));
		holePar = currentHole.HolePar;
		logDebug("voo>>>loadTransData---" + holePar);
		parView.setText(holePar);
		parLabel.setText("PAR " + holePar);
		holeNameView.setText(currentHole.HoleName);
		branchLabel.setText(branchName);
		
		imageLoader.loadImage(imageUrl, imageOptions, this.imageListener);
	}
	
	
	/**
	 * Opens the edit popup for a tapped summary row.
	 */
	public final class RecordItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			editingShot = true;
			
			int listSize = trackRecords.size();
			// Rows past the real shots are putt rows, so they map to the last shot: with 3 shots
			// and 2 putt rows, row 4 edits shot 3.
			if (position >= listSize) {
				position = listSize - 1;
			}

			selectedShotIndex = position + 1;
			TraceRecord point = trackRecords.get(position);
			clubsTypeIndex = findClubTypeIndex(point.ClubsType);
			clubsIndex = findClubIndex(point.ClubsType, point.ClubsId);
			penaltyIndex = Integer.parseInt(point.Penalty);
			fairwayHitIndex = ClubUtils.parseResultCode(point.FairwayHit);
			pushInIndex = point.pushInHole;
			if (currentHoleScore.isInHole) {
				pushInIndex = pushInIndex + 1;
			} else {
				pushInIndex = 0;
			}

			showRecordPopup(position + 1);
		}
	}


	/**
	 * @param clubId
	 *            记录中的球杆种类
	 * @return 该种类在球杆列表中的下标，找不到时为0
	 */
	public final int findClubTypeIndex(String clubId) {
		// The argument is a club type string; it returns the first list index of that type, or 0,
		// and parseInt throws on a null or non-numeric value.
		int clubSize = clubsList.size();
		int i = 0;
		int clubType = Integer.parseInt(clubId);
		for (i = 0; i < clubSize; i++) {
			if (clubsList.get(i).type == clubType) {
				return i;
			}
		}
		return 0;
	}

	public final int findClubIndex(String clubId, String clubName) {
		int typeSize = clubsList.size();
		int i = 0;
		int m = 0;
		// The first argument is the type and the second the club id; it returns the id's index
		// inside that type's id list, or 0. The Integer element is unboxed, so the ids are
		// compared as numbers.
		int clubType = Integer.parseInt(clubId);
		int clubCategory = Integer.parseInt(clubName);
		for (i = 0; i < typeSize; i++) {
			if (clubsList.get(i).type == clubType) {
				List<Integer> typeList = clubsList.get(i).id;
				int idSize = typeList.size();
				for (m = 0; m < idSize; m++) {
					if (typeList.get(m) == clubCategory) {
						return m;
					}
				}
			}
		}
		return 0;
	}

	public final void handleTouchDown(float[] pos) {
		// All three flags are reset on every touch-down, so they describe only the current
		// gesture.
		startedOnTarget = false;
		startedOnMap = false;
		targetTouched = false;
		if (isTouchInside(inHoleIcon, pos)) {
			startedOnTarget = true;
			targetTouched = true;
		}
		if (mapView != null && mapView.hitTest(pos)) {
			startedOnMap = true;
		}
	}

	public final void handleTouchMove(float[] pos) {
		// A drag from the target is passed to the overlay only while the ball is not holed; the
		// two flag arguments differ between target drags and map drags.
		if (startedOnTarget && !inHole) {
			mapView.handleTouch(pos, false, false);
		} else if (startedOnMap) {
			mapView.handleTouch(pos, true, false);
		}
	}

}
