package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import app.util.ActionRegistry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackView;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordAdapter;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.UpdateBranchEvent;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.ReSelectCourseActivity;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.view.XPopupMenu;
import events.EventHub;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wheel.WheelScrollListener;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener, ApiParamKeys, WheelScrollListener,
TrackRebuildView, GestureDetector.OnGestureListener, DialogInterface.OnCancelListener, GpsManager.LocationCallback, PlayballContext {
	private HoleLocator autoSwitchHole;
	private String behindBranchId;
	private List<Branch> branchList;
	TraceRecordAdapter careerTrackRecordList;
	View drawerView;
	public PlayBallMDrawerLayout drawer_layout;
	public PlayBallMDrawerF fragment;
	private String frontBranchId;
	private Dialog gMapDialog;
	private ImageView imageview_main;
	private RelativeLayout include_image;
	public boolean isBT;
	private boolean isEdit;
	private boolean isWheel;
	private ImageView iv_playball_left;
	private int mFree;
	public HoleScore mHoleScore;
	public MatchScore mMatchScore;
	public PlayBallTrackRecordPresenter mPresenter;
	TrackView mTrackView;
	private MyWheelView m_wheel_fagan;
	private MyWheelView m_wheel_gan_type;
	private MyWheelView m_wheel_gan_xh;
	private int measureIndex;
	/** 移动修改轨迹标识 */
	private boolean moveRecord;
	private int[] pressureConfig;
	private int pyIndex;
	private PlayballRangingView rangingView;
	PlayBallTrackRecordAdapter recordAdapter;
	private Dialog recordDialog;
	int recordIndex;
	ListView record_listview;
	int size;
	private Dialog trackWheelDialog;
	/** 当前所在球洞 **/
	public int currentHoleIndex = 0;
	private int imageWith = 1080;
	private int imageHeight = 1920;
	public int currentBranchIndex = 0;
	public boolean isOpenLocation = true;
	/**
	 * Stay -1 until the first automatic hole switch records its target.
	 */
	private int branLocatin = -1;
	private int holeLocatin = -1;
	private long lastAutoSwitchTime = 0;
	private boolean needsInitialQuickPositioning = true;
	private boolean isBallBlue = true;
	/**自动还是手动点击定位**/
	private boolean isClickAutoLocation = true;
	private boolean isAutoHole = true;
	Handler timeHandler = new Handler();
	private double latitude = 0.0;
	private double longitude = 0.0;
	private float[] rawPoint = new float[2];

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131296314:
		case 2131299196:
			onFinishAlert();
			break;
		case 2131296514:
			fragment.onClick(drawerView.findViewById(2131298345));
			break;

		case 2131297158:
			fragment.onClick(drawerView.findViewById(2131298288));
			break;

		case 2131298408:

			updatePreHole();
			if (fragment.isRecord)
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.6");
			else
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.5.3");
			break;

		case 2131298410:

			updateNextHole();
			if (fragment.isRecord)
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.6");
			else
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.5.3");
			break;

		case 2131297401:
			ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.4");
			setQuickIndex();
			break;

		case 2131297202:
			fragment.onClick(drawerView.findViewById(2131298293));
			break;

		// The 30 s timer is restarted even for taps that the quick-click guard then ignores; only
		// the guarded part is limited to one run per burst of taps.
		case 2131296503:
			sendDelayedFor30();
			if (!CommonUtils.isQuickClick()) {
				addRecord();
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.5");
			}

			break;

		case 2131297199:
			fragment.onClick(drawerView.findViewById(2131298352));
			break;
		case 2131297201: {
			// Label chosen before the menu opens: with no valid points, no alert, an empty track
			// list and a score that is null, empty or "0", the first text is shown; any recorded
			// data gives the second.
			boolean hasValidPoints = hasValidPointsSafe();
			List<TraceRecord> trackRecordList = mPresenter.getTrackRecordList();
			boolean alert = mPresenter.isAlert();
			if (!hasValidPoints && !alert && (trackRecordList == null || trackRecordList.size() <= 0)) {
				String score = mHoleScore.Score;
				if (score == null || ("").equals(score) || "0".equals(mHoleScore.Score)) {
					fragment.tv_playball_end.setText(2131820989);
				} else {
					fragment.tv_playball_end.setText(2131822067);
				}
			} else {
				fragment.tv_playball_end.setText(2131822067);
			}

			XPopupMenu menu = XPopupMenu.newInstance().layout(iv_playball_left, 2131558409);
			menu.getMenu().getMenu().findItem(2131296310).setVisible(true);
			// The scoring item is hidden when the scoring type is 2; the other item is always
			// hidden.
			MenuItem scoringItem = menu.getMenu().getMenu().findItem(2131296308);
			if (scoringItem != null) {
				if (mMatchScore != null && mMatchScore.scoringType == 2) {
					scoringItem.setVisible(false);
				}
			}
			MenuItem hiddenItem = menu.getMenu().getMenu().findItem(2131296305);
			if (hiddenItem != null) {
				hiddenItem.setVisible(false);
			}
			menu.click(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case 2131296296:
						mPresenter.feedback();
						break;
					case 2131296297:
						onFinishAlert();
						break;
					case 2131296298:
						invokeSendDelayedFor30(PlayballMFairwayMeasureA.this);
						invokeLoadingGreenImage(PlayballMFairwayMeasureA.this, 0);
						if (fragment.isRecord)
							ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.2");
						else
							ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.6.2");
						break;
					case 2131296306:
						fragment.onClick(drawerView.findViewById(2131298345));
						break;
					case 2131296307:
						fragment.saveCurrentScore();
						ReSelectCourseActivity.start(PlayballMFairwayMeasureA.this, null, mMatchScore);
						break;
					case 2131296310:
						fragment.onClick(drawerView.findViewById(2131298349));
						break;
					default:
						break;
					}
					// Returning false leaves the click unconsumed after handling.
					return false;
				}
			}).show();
			break;
		}
		case 2131297650:
			sendDelayedFor30();
			// The score is built from the three wheel positions, then the displayed score is
			// refreshed before the dialog closes.
			mPresenter.doScore(isEdit, pyIndex, m_wheel_gan_type.getCurrentItem(), m_wheel_gan_xh.getCurrentItem(),
					m_wheel_fagan.getCurrentItem());
			setCurrentScore();
			trackWheelDialog.dismiss();
			ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.5.1");
			break;
		case 2131297646:
			sendDelayedFor30();
			// The tag is removed only for a new entry; when editing, the dialog just closes.
			if (!isEdit) {
				mPresenter.doRemoveTag();
			}
			trackWheelDialog.dismiss();
			ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.5.2");
			break;
		case 2131297100:
			sendDelayedFor30();
			loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
			break;
		case 2131297552:
			sendDelayedFor30();
			if (!CommonUtils.isQuickClick()) {
				mPresenter.doRevokeRecord();
				setCurrentScore();
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.6");
			}
			break;
		case 2131297156:
			// Turning location off: the marker stops following GPS fixes, and manual placement is
			// no longer marked as automatic.
			if (isOpenLocation) {
				// 关闭手动定位
				isClickAutoLocation = false;
				isBallBlue = false;
				isOpenLocation = false;
				changeGPSIconStateOFF();

				//not use gps location
				rangingView.enableGpsMode();

				if (fragment.isRecord) {
					ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.8");
				} else {
					ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.8");
				}
			} else {
				// Turning location on requires the system GPS to be enabled; otherwise the
				// settings screen opens and location stays off.
				isClickAutoLocation = true;
				if (getGPSstatus()) {
					// 开启手动定位
					isBallBlue = true;
					isOpenLocation = true;
					changeGPSIconStateOn();
					setBallisBlue(true);

					//use gps location
					rangingView.disableGpsMode();
					// Detach before attach so the manager restarts and this activity is registered
					// once as the listener.
					GpsManager.getInstance().dettach();
					GpsManager.getInstance().attach();
					GpsManager.getInstance().listener(this);

					boolean gpsUpdated = false;
					// Any exception from the last-known lookup, such as missing permission, is
					// ignored and the fallback below applies.
					try {
						LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						if (lm != null) {
							Location lastLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (lastLoc != null) {
								latitude = lastLoc.getLatitude();
								longitude = lastLoc.getLongitude();
								rangingView.setGpsPosition(latitude, longitude);
								gpsUpdated = true;
							}
						}
					} catch (Exception e) {
					}

					// 没有最新定位时沿用上次坐标，从未定位过则回到发球台
					if (!gpsUpdated) {
						// A stored fix of exactly 0.0, 0.0 counts as no fix, and the marker is
						// reset to the tee.
						if (latitude != 0.0 || longitude != 0.0) {
							rangingView.setGpsPosition(latitude, longitude);
						} else {
							rangingView.resetGpsToTee();
						}
					}

					if (fragment.isRecord) {
						ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.7");
					} else {
						ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.7");
					}
				} else {
					openGpsSettings();
					changeGPSIconStateOFF();
					rangingView.enableGpsMode();
				}
			}
			break;
		case 2131297935:
			sendDelayedFor30();
			loadingGreenImage(0);
			break;
		case 2131297936:
			sendDelayedFor30();
			loadingGreenImage(1);
			break;
		case 2131296513:
			getRecordData();
			updateNextHole2();
			ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.5.1");
			break;
		case 2131299198:
			if (!CommonUtils.isQuickClick()) {
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.5.3");
				if (isWheel)
					isWheel = false;
				updateNextHole2();

			}
			break;
		case 2131299202:
			if (!CommonUtils.isQuickClick()) {
				ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.5.3");
				if (isWheel)
					isWheel = false;

				updatePreHole2();
			}
			break;
		case 2131296381:
			isWheel = false;
			recordDialog.dismiss();
			sendDelayedFor30();
			ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.5.5.2");
			// Confirms the hole picked in the record dialog: the presenter moves to it and the
			// local hole score is refreshed to match.
			mPresenter.setCurrentHoleIndex2(measureIndex);
			mHoleScore = mPresenter.getCurrentHoleScore(measureIndex);
			break;

		case 2131297131:
			sendDelayedFor30();
			gMapDialog.dismiss();
			break;

		case 2131297210:
			showPressureDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(2131492947);
		// The display size replaces the 1080 x 1920 defaults.
		imageWith = this.getWindowManager().getDefaultDisplay().getWidth();
		imageHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Expects a cached main-page result for the current player; the cast and field read assume
		// it is present.
		mFree = ((ResultLoadMainPage) mVooCache
				.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id)).Free;
		getIntentData();
		initView();
		initTeeView();
		updateHoleName(currentBranchIndex, currentHoleIndex);
		recordIndex = mMatchScore.Match.recordHole;
		updateRecordI();
		InitMap();
		autoSwitchHole = new HoleLocator();
		setUpMatch();
		setUpWheelView();

		// The config must hold at least two entries; entry 1 is a delay in seconds, so 30 gives a
		// first run after 30000 ms.
		pressureConfig = BranchCacheHelper.newInstance().getPressureConfig(mPresenter.getCourseId());
		setPressureVisible(true);

		checkPerm();

		if (shouldUploadGps()) {
			timeHandler.postDelayed(runnable, pressureConfig[1] * 1000);
		}

		EventHub.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handlerFor30.removeMessages(30);
		timeHandler.removeCallbacksAndMessages(null);
		GpsManager.getInstance().dettach();
		EventHub.getDefault().unregister(this);

		ImageLoader.getInstance().b();
		System.gc();

		try {
			// The service is unbound only when it was bound; unbind failures are logged and
			// teardown continues.
			if (isBT) {
				unbindService(conn);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The presenter is detached and cleared last; any callback arriving afterwards finds it
		// null.
		mPresenter.detach();
		mPresenter = null;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Touch position reused in a two-element buffer for the hit test.
		rawPoint[0] = e.getX();
		rawPoint[1] = e.getY();
		// Reset on every press; set only when the press lands on a track point, which enables
		// moving that record.
		moveRecord = false;// 移动修改轨迹标识
		if (mTrackView.hitTestPoint(rawPoint)) {

			ActionRegistry.getLogActionAlt().getMessage(this, null, "2012.6.9");
			moveRecord = true;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		XPopupMenu.newInstance().close();
	}

	/**
	 * 结束打球
	 */
	public void onFinishAlert() {
		new AlertDialog.Builder(this).setTitle(2131822021).setMessage(2131822061)
				.setCancelable(false)
				.setNegativeButton(2131820834, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(2131820736, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						//发出清空状态缓存指令
						fragment.clearRoundCache();

						boolean hasValidPoints = callHasValidPointsSafe(PlayballMFairwayMeasureA.this);
						List<TraceRecord> trackRecordList = mPresenter.getTrackRecordList();
						boolean alert = mPresenter.isAlert();
						if (!hasValidPoints && !alert && (trackRecordList == null || trackRecordList.size() <= 0)) {
							String score = mHoleScore.Score;
							if (score == null || ("").equals(score) || "0".equals(mHoleScore.Score)) {
								// Unlike the menu label, an empty or "0" hole score still gets the
								// second text when the match score is valid.
								if (mMatchScore != null && mMatchScore.Match != null && invokeIsScoreValid(PlayballMFairwayMeasureA.this))
									fragment.tv_playball_end.setText(2131822067);
								else
									fragment.tv_playball_end.setText(2131820989);
							} else {
								fragment.tv_playball_end.setText(2131822067);
							}
						} else {
							fragment.tv_playball_end.setText(2131822067);
						}

						fragment.onClick(drawerView.findViewById(2131298293));
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 结束失败提示
	 */
	@Override
	public void onFinishAlertFail() {
		// Marks the round unfinished and closes the pending dialog before telling the user.
		mPresenter.notFinish();
		fragment.cancelDialog();
		new AlertDialog.Builder(this).setTitle(2131822023)
				.setMessage(2131822024).setCancelable(true)
				.setPositiveButton(2131820736, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onEndMatchRequested(boolean needsConfirm) {
	}

	@Override
	public void onError(int code) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UpdateBranchEvent event) {
		if (event != null && event.getSingleMatch() != null) {
			// Change type 3 restarts at the first branch; the hole index is kept.
			if (event.getOutChanged() == 3) {
				currentBranchIndex = 0;
			}
			// Presenter indices are updated before the new match replaces the old one; the branch
			// ids and lists are then rebuilt before the hole name and image use them.
			mPresenter.setCurrentHoleIndex(currentBranchIndex, currentHoleIndex);
			mPresenter.updateLastIndex(currentBranchIndex, currentHoleIndex);
			mMatchScore = event.getSingleMatch();
			RoundMatch match = mMatchScore.Match;
			frontBranchId = match.OutId;
			behindBranchId = match.InId;
			setBranchNameList();
			setCurrentHoleList();
			setHoleNameList();
			updateHoleName(currentBranchIndex, currentHoleIndex);
			loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
		}
	}

	@Override
	public void onFail(int code) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the drawer fragment rather than closing the activity. Every key
		// returns true, so none falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragment.onClick(drawerView.findViewById(2131298352));
		}
		return true;
	}

	@Override
	public void onListView(TraceRecordAdapter adapter) {

		careerTrackRecordList = adapter;
		recordAdapter = new PlayBallTrackRecordAdapter(adapter);
		record_listview.setAdapter(recordAdapter);

	}

	@Override
	public void onListViewData(List<TraceRecord> list, HoleScore hs) {
		recordAdapter.resetList2(list, hs);
	}

	@Override
	public void onHoleView(HoleScoreAdapter pagerAdapter1, HoleScoreAdapter pagerAdapter2, String hole1, String hole2) {
	}

	@Override
	public void onHoleScore(int rsid) {

	}

	@Override
	public void onLoadingView(int resId) {

	}

    /**
     * Handles each GPS fix: the first fix also triggers quick positioning once, the marker follows
     * the fix only while location is on, and the hole may be switched automatically.
     */
    @Override
    public void onLocation(Location location) {
        // One-shot flag, so quick positioning runs on the first fix after creation and never
        // again.
        if (needsInitialQuickPositioning) {
            needsInitialQuickPositioning = false;
            triggerQuickPositioning();
        }
        HoleLocator.HoleMatch match = autoSwitchHole.findHoleNearby(
                this, location, branchList, currentBranchIndex, currentHoleIndex);
        // Stored even while location is off, so turning location back on can reuse this fix when
        // no last known fix exists.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (match == null && isOpenLocation) {
            rangingView.setGpsPosition(latitude, longitude);
            changeGPSIconStateOn();
        }
        if (match != null) {
            if (isOpenLocation) {
                rangingView.setGpsPosition(latitude, longitude);
                changeGPSIconStateOn();
            }
        }
        // 抽屉关闭时自动切换球洞，两次切换至少间隔10秒
        if (isAutoHole && !drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            long now = System.currentTimeMillis();
            // Throttle: with a switch at 100000 ms, the next one is allowed from 110000 ms. The
            // initial zero lets the first switch happen at once.
            if (now - lastAutoSwitchTime >= 10 * 1000) {
                HoleLocator.HoleMatch nextMatch = autoSwitchHole.findNextHole(
                        this, location, branchList, currentBranchIndex, currentHoleIndex);
                if (nextMatch != null) {
                    // The timer and indices change only on a real move to another hole or branch,
                    // so repeated matches of the current hole do not restart the 10 s window.
                    if (currentHoleIndex != nextMatch.holeIndex
                            || currentBranchIndex != nextMatch.branchIndex) {
                        lastAutoSwitchTime = now;
                        currentHoleIndex = nextMatch.holeIndex;
                        currentBranchIndex = nextMatch.branchIndex;
                        branLocatin = currentBranchIndex;
                        holeLocatin = currentHoleIndex;
                        // Scores are saved on switch only for tracked matches, before the image
                        // and name move to the new hole.
                        if (mMatchScore.track) {
                            mPresenter.saveScoreBySwitchHole();
                        }
                        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
                        updateHoleName(currentBranchIndex, currentHoleIndex);
                    }
                }
            }
        }
    }

}
