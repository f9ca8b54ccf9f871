/*
 * Shows the straight-line distance in yards from the latest GPS fix to the first cup position of
 * the displayed hole, using course branches and holes read from the local branch cache. GPS fixes
 * arrive in onLocationChanged, which may move the current branch and hole through HoleLocator,
 * then redraws the distance and resets startTime. A background thread reports the seconds since
 * that reset through handler once a second. Users change holes with the previous and next buttons
 * or a two-wheel picker dialog, and each such action pauses automatic hole switching for 30 s
 * through handlerFor30. currentBranchIndex and currentHoleIndex are the shared state the display
 * methods read, so they must stay valid indexes into branchList.
 */
package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import app.wheel.adapter.ListWheelAdapter;
import app.wheel.listener.WheelScrollListener;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.match.BranchCacheHelper;

import java.util.ArrayList;
import java.util.List;

import app.account.PlayerStore;

/**
 * Receives GPS fixes and provider callbacks as the LocationListener, and clicks from the views
 * wired in initView.
 */
public class PlayballMSimpleMeasureA extends BaseActivity implements
		LocationListener, View.OnClickListener, ApiParamKeys {
	private TextView textView_club_title, dmeasure_fairway_par_content,
			dmeasure_textView_current_distance, dmeasure_textView_distance_unit,
			textView_lastPos_refresh_time, textView_last_cup_refresh_time,
			button_compelete_dmeasure, textView_green_course_name,
			button_green_last, button_green_next, tv_pop_cancel, tv_pop_ok,head_tv_simple_distance;
	private View view_distanceB;
	private ImageView button_refresh_current_posM;
	private LinearLayout wheel_linear_layout,ll_coure_pop;
	// ---数据
	private LocationManager locationManager;
	/**
	 * Partial wake lock acquired once in initPowerManger and released only in onDestroy, so the
	 * CPU keeps running for the whole life of this screen.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * A latitude and longitude of both 0.0 means no fix has arrived yet; triggerQuickPositioning,
	 * refreshCurrentDistance and the hole-change methods test for it.
	 */
	private double currentLat = 0L;
	private double currentLon = 0L;
	private SpannableString mSp;
	private String gpsStatusStr = ""; // gps状态
	/**
	 * The current indexes are what the screen shows; the select indexes follow the picker wheels
	 * and are copied into the current ones only when the dialog's OK is tapped.
	 */
	private int currentHoleIndex = 0; // 当前球洞索引
	private int currentHoleSelect = 0; // 选中的球洞索引
	/**
	 * Reset to 0 on every hole change; it picks the cup position whose update time is shown, while
	 * the distance always uses the first cup.
	 */
	private int currentGreenIndex = 0; // 当前果岭索引
	private int currentBranchIndex = 0; // 当前球场索引
	private int currentBranchSelect = 0; // 选中的球场索引
	/**
	 * Reset by refreshCurrentDistance on every fix; the elapsed-seconds label and the 60 s status
	 * timeout both count from it.
	 */
	private long startTime = 0; // 多次定位时间差
	private long endTime = 0;
	private final int UPDATEFRESHTIME = 1;
	private Player player;
	private ElapsedTimeThread recordThread;
	private Handler handler; 
	/**
	 * Holds one of the GPS_STATUS_* codes; the listener callbacks only store it, and
	 * setGpsStatusText turns it into text.
	 */
	private int currentGpsStatus = GPS_STATUS_DISABLE;
	
	private final int bg_Color = R.color.white;
	private final int item_Text_Color = Color.parseColor("#444444");
	private void acquirePower(PowerManager.WakeLock mWakeLock) {
		if (null != mWakeLock)
			mWakeLock.acquire();
	}
	private void releasePower(PowerManager.WakeLock mWakeLock) {
		if (null != mWakeLock)
			mWakeLock.release();
	}
	private List<Branch> branchList;
	private List<Hole> holeList;
	private List<CupPos> cupPos;
	/**
	 * Once this many ms pass without a fix, updateGpsStatusText replaces the distance with the
	 * status text.
	 */
	private final long COMPARELOCATINGTIME = 60 * 1000; // 经纬度有效时间
	private final int[] SHADOW_COLORS = new int[]{Color.parseColor("#E3E3E3"), Color.parseColor("#E3E3E3"), Color.parseColor("#E3E3E3")};
	private WheelViewSP branchWheelView, holeWheelView;
	private ListWheelAdapter branchAdapter, holeAdapter;
	private Dialog alertdialog;
	private List<String> branchName, holeName;
	/**
	 * Shares its name with the isGpsOpen() method; mGpsMonitor and onCreate set it, and the
	 * hole-change methods read it before redrawing the distance.
	 */
	private Boolean isGpsOpen = false;
	/**
	 * Cleared by sendDelayedFor30 on any user action and set back by handlerFor30 30 s later;
	 * while false, onLocationChanged skips automatic switching.
	 */
	private Boolean isAutoLocation = true;//是否自动定位球洞
	/**
	 * Set to the branch and hole each time an automatic or quick-positioning switch happens.
	 */
	private int branLocatin = -1, holeLocatin = -1;//记录当前定位的球洞和球场索引
	/**
	 * Time of the last automatic or quick-positioning switch; both paths share it, so a switch by
	 * either blocks the other for AUTO_SWITCH_COOLDOWN_MS (10 s).
	 */
	private long lastAutoSwitchTime = 0L;
	private static final long AUTO_SWITCH_COOLDOWN_MS = 10L * 1000L;
	HoleLocator autoSwitchHole;
	/**
	 * True from onResume until a quick positioning pass gets past its guards; it stays true while
	 * there is no fix or the cooldown is active.
	 */
	private boolean needsInitialQuickPositioning = true;
	private Runnable quickPositionRetryRunnable;
	/**
	 * Watches the system setting that lists allowed location providers; built with no Handler, so
	 * onChange moves to the UI thread before touching views.
	 */
	private final ContentObserver mGpsMonitor = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger.errorLong("Gps", "-有变化-");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Re-reads the provider state on every change, then refreshes the status text
					// and, once the 60 s timeout has passed, the distance area.
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						isGpsOpen = true;
						currentGpsStatus = GPS_STATUS_ENABLE;
					}else {
						isGpsOpen = false;
						currentGpsStatus = GPS_STATUS_DISABLE;
					}
					setGpsStatusText();
					updateGpsStatusText();
				}
			});
		}
	};
	/**
	 * Any message handled here (only what 30 is sent, by sendDelayedFor30) re-enables automatic
	 * hole switching; the quick-positioning retry Runnable is posted here as well but runs its own
	 * code instead of handleMessage.
	 */
	Handler handlerFor30 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Logger.errorLong("AAA", "Handler --- 30秒无操作。。。");
			isAutoLocation = true;
		};
	};
	
	/**
	 * Restyles the picker and restarts quick positioning each time the screen returns; if that
	 * first attempt could not run, one retry is scheduled 3 s later, and later fixes keep retrying
	 * through onLocationChanged.
	 */
	@Override
	public void onResume() {
		super.onResume();
		branchWheelView.setWheelColors(item_Text_Color, SHADOW_COLORS, bg_Color);
		holeWheelView.setWheelColors(item_Text_Color, SHADOW_COLORS, bg_Color);
		wheel_linear_layout.setBackgroundResource(R.color.color_measure_wheel_bg);
		tv_pop_cancel.setTextColor(Color.parseColor("#CCCCCC"));
		tv_pop_ok.setTextColor(Color.parseColor("#FFFFFF"));
		tv_pop_ok.setText("完成");

		needsInitialQuickPositioning = true;
		triggerQuickPositioning();
		// Still true here means triggerQuickPositioning returned early, because there is no fix
		// yet or the cooldown is active.
		if (needsInitialQuickPositioning) {
			// Drops a retry left from an earlier resume so at most one is pending.
			cancelQuickPositionRetry();
			quickPositionRetryRunnable = new Runnable() {
				@Override
				public void run() {
					if (needsInitialQuickPositioning) {
						triggerQuickPositioning();
					}
				}
			};
			handlerFor30.postDelayed(quickPositionRetryRunnable, 3000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_refresh_current_posM:// 点击更新当前GPS
			sendDelayedFor30();//点击操作延迟
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.rotation);
			button_refresh_current_posM.startAnimation(animation);
			if(isGpsOpen()){
				startTime = System.currentTimeMillis(); // 开始计时
				// Removing and then re-requesting restarts updates at 3 s or 0.1 m; with startTime
				// reset just above, the elapsed label counts from the tap.
				locationManager.removeUpdates(this);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, (float) 0.1, this);
			}else
				openGpsSettings();
			break;
		case R.id.button_compelete_dmeasure: // 结束测量
			finish();
			break;

		case R.id.tv_title_forward:// 上一个洞
			sendDelayedFor30();//点击操作延迟
			isLastGreen();
			break;
		// Steps to the next hole, wrapping from the last hole of the last branch to the first hole
		// of the first branch.
		case R.id.tv_title_backward:
			sendDelayedFor30();//点击操作延迟
			isNextGreen();
			break;
		// The fairway and green buttons only run the quick-click check; nothing else is done for
		// them here.
		case R.id.button_show_fairway:
			CommonUtils.isQuickClick();
			break;
		case R.id.button_show_green:
			CommonUtils.isQuickClick();
			break;
		// Syncs the wheels to the displayed hole before showing the picker, so scrolling from an
		// earlier opening that was never confirmed is discarded.
		case R.id.ll_coure_pop:
			sendDelayedFor30();//点击操作延迟
			setCurrentWheelData();
			alertdialog.show();
			break;
		}
	}
	/**
	 * Order matters: branchList must load before any view setup reads it, initWheelListener must
	 * run before initWhlee registers its listeners, and initHandler assigns handler before
	 * starting the thread that sends to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_playball_m_simple_distance);
		startTime = System.currentTimeMillis(); // 开始计时
		player = PlayerStore.load(this);
		branchList = getLocalHoleList(); // 获得球场信息
		// A missing cache, or one whose first hole has no cup positions, ends the screen with a
		// toast, and nothing below runs.
		if (branchList == null) {
			ToastUtils.showToastResId(PlayballMSimpleMeasureA.this,
					R.string.course_information_acquisition_failed);
			finish();
			return;
		}
		autoSwitchHole = new HoleLocator();
		initWheelListener();
		initView();
		View inflate = LayoutInflater.from(this).inflate(R.layout.popuwindow_measure_a, null);
		alertdialog = DialogFactory.createDialog(this, inflate, Gravity.BOTTOM, 1.0, 0.0);
		alertdialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
		initWhlee(inflate);
		// Branch 0, hole 0 is shown until a fix or the user moves it.
		updateHoleName(currentBranchIndex, currentHoleIndex);
		// With GPS off the settings screen is opened, but location updates are still requested
		// below either way.
		if(!isGpsOpen()){
			openGpsSettings();
			currentGpsStatus = GPS_STATUS_DISABLE;
		}else{
			currentGpsStatus = GPS_STATUS_ENABLE;
			isGpsOpen = true;
			isAutoLocation = true;
		}
		initLocationManger(); // 初始化定位
		//刷新洞杯时间
		updateHoleRefreshTime();
		//初始化定位状态文字显示
		setGpsStatusText();
		//初始化球道距离显示
		updateGpsStatusText();
		initHandler();

	}

	/**
	 * Checks only that the first hole of the first branch has at least one cup position before
	 * accepting the cached branches; any failed check returns null.
	 */
	private List<Branch> getLocalHoleList() {
		BranchCacheHelper cacheHelper = BranchCacheHelper.newInstance();
		ResultBranchList local = cacheHelper.getLocalBranch(player.CourseId);
		if (local != null && local.Holes.size() > 0 ) {
			// 测试本地球洞数据是否有效
			List<Hole> tempHoleList = local.Holes.get(0).Hole;
			if (tempHoleList != null && tempHoleList.size() > 0) {
				List<CupPos> holcups = tempHoleList.get(0).Pos;
				if (holcups != null && holcups.size() > 0) {
					return local.Holes;// 本地缓存可以使用
				} else
					return null;
			} else
				return null;
		} else
			return null;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		textView_club_title = (TextView) findViewById(R.id.textView_club_title);
		dmeasure_fairway_par_content = (TextView) findViewById(R.id.dmeasure_fairway_par_content);
		dmeasure_textView_current_distance = (TextView) findViewById(R.id.dmeasure_textView_current_distance);
		dmeasure_textView_distance_unit = (TextView) findViewById(R.id.dmeasure_textView_distance_unit);

		textView_lastPos_refresh_time = (TextView) findViewById(R.id.textView_lastPos_refresh_time);
		textView_last_cup_refresh_time = (TextView) findViewById(R.id.textView_last_cup_refresh_time);
		button_refresh_current_posM = (ImageView) findViewById(R.id.button_refresh_current_posM);
		button_compelete_dmeasure = (TextView) findViewById(R.id.button_compelete_dmeasure);
		textView_green_course_name = (TextView) findViewById(R.id.textView_green_course_name);
		button_green_last = (TextView) findViewById(R.id.tv_title_forward);
		button_green_next = (TextView) findViewById(R.id.tv_title_backward);
		ll_coure_pop = (LinearLayout) findViewById(R.id.ll_coure_pop);
		head_tv_simple_distance = (TextView) findViewById(R.id.head_tv_simple_distance);
		// On API 19 and above the header view is shown and its height grows by getStatusHeight();
		// below that it is hidden.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			head_tv_simple_distance.setVisibility(View.VISIBLE);
	        ViewGroup.LayoutParams layoutParams = head_tv_simple_distance.getLayoutParams();
	        layoutParams.height = layoutParams.height + getStatusHeight();
		}else {
			head_tv_simple_distance.setVisibility(View.GONE);
		}
		view_distanceB = findViewById(R.id.view_distanceB);
		// This screen always hides the second distance view.
		view_distanceB.setVisibility(View.GONE);

		button_green_last.setOnClickListener(this);
		button_green_next.setOnClickListener(this);
		button_refresh_current_posM.setOnClickListener(this);
		button_compelete_dmeasure.setOnClickListener(this);
		// onClick has no case for this view's id, so its taps fall through the switch.
		textView_green_course_name.setOnClickListener(this);
		ll_coure_pop.setOnClickListener(this);
	}

	/**
	 * Must run after initWheelListener, since it registers branchListenerSP and holeListenerSP;
	 * the hole wheel starts with the holes of currentBranchIndex.
	 */
	private void initWhlee(View view) {
		branchWheelView = (WheelViewSP) view.findViewById(R.id.course_wl_province);
		holeWheelView = (WheelViewSP) view.findViewById(R.id.course_wl_city);
		wheel_linear_layout = (LinearLayout) view.findViewById(R.id.wheel_linear_layout);
		tv_pop_cancel = (TextView) view.findViewById(R.id.tv_pop_cancel);
		// With cancel hidden, OK is the visible way to close the picker, and it always applies the
		// wheel selection.
		tv_pop_cancel.setVisibility(View.GONE);
		tv_pop_ok = (TextView) view.findViewById(R.id.tv_pop_ok);

		setHoleNameList();
		setBranchNameList();
		branchAdapter = new ListWheelAdapter(branchName);
		holeAdapter = new ListWheelAdapter(holeName);

		branchWheelView.setAdapter(branchAdapter);
		holeWheelView.setAdapter(holeAdapter);

		branchWheelView.addScrollingListener(branchListenerSP);
		holeWheelView.addScrollingListener(holeListenerSP);
		
		tv_pop_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertdialog.dismiss();
			}
		});
		tv_pop_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendDelayedFor30();//点击操作延迟
				setCurrentSelectIndex();
				alertdialog.dismiss();
			}
		});
	}

	private WheelScrollListener branchListenerSP, holeListenerSP;
	
	private void initWheelListener() {
		branchListenerSP = new WheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelViewSP wheel) {
				// The start and the end of a branch scroll both rebuild the hole wheel, using the
				// branch under the wheel at that moment.
				currentBranchSelect = wheel.getCurrentItem();
				updateHoleWheel(currentBranchSelect);
				sendDelayedFor30();//点击操作延迟
			}

			@Override
			public void onScrollingFinished(WheelViewSP wheel) {
				currentBranchSelect = wheel.getCurrentItem();
				updateHoleWheel(currentBranchSelect);
				sendDelayedFor30();//点击操作延迟
			}
		};

		// Hole scrolling only records the index; nothing changes on screen until OK applies it.
		holeListenerSP = new WheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelViewSP wheel) {
				currentHoleSelect = wheel.getCurrentItem();
				sendDelayedFor30();//点击操作延迟
			}

			@Override
			public void onScrollingFinished(WheelViewSP wheel) {
				currentHoleSelect = wheel.getCurrentItem();
				sendDelayedFor30();//点击操作延迟
			}
		};

	}

	private void initLocationManger() {
		// Registered here and unregistered in onDestroy.
		this.getContentResolver().registerContentObserver(
				Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
				false, mGpsMonitor);
		initPowerManger();
		// 初始化定位
		if (null == locationManager) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Asks for GPS fixes at most every 3000 ms or after 0.1 m of movement, delivered to this
		// activity's LocationListener methods on the calling main thread.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000,
				(float) 0.1, this);
	}

	private void initPowerManger() {
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// 获取PowerManager.WakeLock对象,最后的是LogCat里用的Tag
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
				.getCanonicalName());
		acquirePower(mWakeLock);
	}

	/**
	 * handler runs on the main thread and receives the elapsed seconds from recordThread, which
	 * sends to it after its first one-second sleep.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATEFRESHTIME:
					updateLocationRefreshTime(msg.arg1);
					break;
				}
			}
		};
		recordThread = new ElapsedTimeThread();
		recordThread.start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Loops once per second until setRunning(false), sending the whole seconds since startTime; an
	 * interrupt is logged and the loop carries on.
	 */
	public class ElapsedTimeThread extends Thread {
		public boolean running = true;

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			super.run();
			while (running) {
				try {
					Message msg = Message.obtain();
					Thread.sleep(1000);
					endTime = System.currentTimeMillis();
					// The millisecond difference is cast to int and then divided, so 4500 ms
					// becomes 4 seconds.
					int seconds = (int) (endTime - startTime) / 1000;
					msg.what = UPDATEFRESHTIME;
					msg.arg1 = seconds;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		currentLat = location.getLatitude();
		currentLon = location.getLongitude();
		// Quick positioning runs on each fix until it completes, which clears the startup flag.
		if (needsInitialQuickPositioning) {
			triggerQuickPositioning();
		}
		autoSwitchHole.findHoleNearby(this, location, branchList, currentBranchIndex, currentHoleIndex);
		// Automatic switching runs only when no user action happened in the last 30 s and no
		// switch in the last 10 s, and it moves only if the match differs from the current branch
		// or hole.
		if (isAutoLocation) {
			long now = System.currentTimeMillis();
			if (now - lastAutoSwitchTime >= AUTO_SWITCH_COOLDOWN_MS) {
				HoleLocator.HoleMatch autoMatch = autoSwitchHole.findNextHole(this, location, branchList, currentBranchIndex, currentHoleIndex);
				if (autoMatch != null
						&& (currentHoleIndex != autoMatch.holeIndex || currentBranchIndex != autoMatch.branchIndex)) {
					lastAutoSwitchTime = now;
					currentHoleIndex = autoMatch.holeIndex;
					currentBranchIndex = autoMatch.branchIndex;
					branLocatin = currentBranchIndex;
					holeLocatin = currentHoleIndex;
					updateHoleName(currentBranchIndex, currentHoleIndex);
					updateHoleRefreshTime();
				}
			}
		}
		// refreshCurrentDistance also resets startTime, which restarts the elapsed counter and the
		// 60 s status timeout.
		refreshCurrentDistance(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Jumps once to the closest hole using the stored fix; the three early returns leave
	 * needsInitialQuickPositioning true so a later fix or the 3 s retry tries again, and past them
	 * the flag is cleared even when the closest hole is already shown.
	 */
	private void triggerQuickPositioning() {
		if (branchList == null || branchList.isEmpty()) {
			return;
		}
		if (currentLat == 0.0 && currentLon == 0.0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastAutoSwitchTime < AUTO_SWITCH_COOLDOWN_MS) {
			return;
		}
		// Wraps the stored coordinates in a Location with provider name quick; it carries no time,
		// accuracy or altitude.
		Location quick = new Location("quick");
		quick.setLatitude(currentLat);
		quick.setLongitude(currentLon);
		HoleLocator.HoleMatch autoMatch = autoSwitchHole.findClosestHole(this, quick, branchList, currentBranchIndex, currentHoleIndex);
		if (autoMatch != null && (currentHoleIndex != autoMatch.holeIndex || currentBranchIndex != autoMatch.branchIndex)) {
			lastAutoSwitchTime = now;
			currentHoleIndex = autoMatch.holeIndex;
			currentBranchIndex = autoMatch.branchIndex;
			branLocatin = currentBranchIndex;
			holeLocatin = currentHoleIndex;
			updateHoleName(currentBranchIndex, currentHoleIndex);
			updateHoleRefreshTime();
		}
		needsInitialQuickPositioning = false;
		cancelQuickPositionRetry();
	}

	/**
	 * Removing and nulling the runnable makes a second call do nothing.
	 */
	private void cancelQuickPositionRetry() {
		if (quickPositionRetryRunnable != null) {
			handlerFor30.removeCallbacks(quickPositionRetryRunnable);
			quickPositionRetryRunnable = null;
		}
	}

	/**
	 * Only records the status; the text changes the next time setGpsStatusText runs, such as on a
	 * settings change or a hole change.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			currentGpsStatus = GPS_STATUS_OUT_OF_SERVICE;
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			currentGpsStatus = GPS_STATUS_TEMPORARILY_UNAVAILABLE;
			break;
		case LocationProvider.AVAILABLE:
			currentGpsStatus = GPS_STATUS_AVAILABLE;
			break;
		}

	}

	@Override
	public void onProviderEnabled(String provider) {
		currentGpsStatus = GPS_STATUS_ENABLE;
	}

	@Override
	public void onProviderDisabled(String provider) {
		currentGpsStatus = GPS_STATUS_DISABLE;
	}

	/**
	 * Always refreshes gpsStatusStr, but writes it into the distance area right away only for
	 * ENABLE, DISABLE and OUT_OF_COURSE; other codes reach the screen only through
	 * updateGpsStatusText after the 60 s timeout.
	 */
	private void setGpsStatusText() {
		switch (currentGpsStatus) {
		case GPS_STATUS_ENABLE:
		case GPS_STATUS_AVAILABLE:
			gpsStatusStr = getResources().getString(
					R.string.text_distance_status_before_location);
			break;
		case GPS_STATUS_OUT_OF_SERVICE: {
			gpsStatusStr = getResources().getString(
					R.string.text_distance_status_out_of_service);
			break;
		}
		case GPS_STATUS_TEMPORARILY_UNAVAILABLE: {
			gpsStatusStr = getResources().getString(
					R.string.text_distance_status_temporarily_unavailable);
			break;
		}
		case GPS_STATUS_DISABLE:
			gpsStatusStr = getResources().getString(
					R.string.text_distance_status_disable);
			break;
		case GPS_STATUS_OUT_OF_COURSE:
			gpsStatusStr = getResources().getString(
					R.string.text_distance_status_out_of_course);
			break;
		default:
			gpsStatusStr = getResources().getString(
					R.string.text_distance_status_out_of_course);
			break;
		}

		if (currentGpsStatus == GPS_STATUS_ENABLE
				|| currentGpsStatus == GPS_STATUS_DISABLE
				|| currentGpsStatus == GPS_STATUS_OUT_OF_COURSE) {
			mSp = new SpannableString(gpsStatusStr);
			mSp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0,
					gpsStatusStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dmeasure_textView_current_distance.setTextSize(28);
			dmeasure_textView_current_distance.setText(mSp);
			dmeasure_textView_distance_unit.setVisibility(View.GONE);

		}
	}

	/**
	 * Shows the status text only when 60 s or more have passed since startTime: a last fix 75 s
	 * ago shows the status, while one 20 s ago leaves the distance.
	 */
	private void updateGpsStatusText() {
		long now = System.currentTimeMillis();
		if (now - startTime >= COMPARELOCATINGTIME) {
			mSp = new SpannableString(gpsStatusStr);
			mSp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0,
					gpsStatusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dmeasure_textView_current_distance.setTextSize(28);
			dmeasure_textView_current_distance.setText(mSp);
			dmeasure_textView_distance_unit.setVisibility(View.GONE);
		}
	}

	/**
	 * startTime is reset before the guards, so even a call with no cup or no fix restarts the
	 * elapsed counter; the distance is truncated, so 152.8 yards shows as 152.
	 */
	private void refreshCurrentDistance(double lat, double lon) {
		startTime = System.currentTimeMillis(); // 刷新时间
		cupPos = branchList.get(currentBranchIndex).Hole.get(currentHoleIndex).Pos;
		// && binds tighter than ||, so this returns when Pos is null or when both coordinates are
		// 0.0.
		if (cupPos == null || lat == 0.0 && lon == 0.0) {
			return;
		}
		// Cup coordinates are stored as strings and parsed on each call; a non-numeric value
		// throws NumberFormatException.
		double newDistance = CommonUtils.getDistanceInYards(lat, lon,
				Double.parseDouble(cupPos.get(0).latitude),
				Double.parseDouble(cupPos.get(0).longitude));
		dmeasure_textView_distance_unit.setVisibility(View.VISIBLE);
		String currentDep = String.valueOf((int) newDistance);

		dmeasure_textView_current_distance.setTextSize(getTextSize(currentDep));// 设置字号
		dmeasure_textView_distance_unit.setTextSize(18);
		mSp = new SpannableString(currentDep);
		mSp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				currentDep.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 粗体
		dmeasure_textView_current_distance.setText(mSp);
		dmeasure_textView_distance_unit.setText("YDS/码");
	}

	/**
	 * Maps the character count to a text size: up to 4 characters get 110, then 90, 65, 55, 48, 40
	 * and 35 for 5 to 10; anything longer gets 75. For example, "245" has 3 characters and gets
	 * 110.
	 */
	private int getTextSize(String currentDep) {
		int size = currentDep.length();
		int businessSize = 0;
		switch (size) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			businessSize = 110;
			break;
		case 5:
			businessSize = 90;
			break;
		case 6:
			businessSize = 65;
			break;
		case 7:
			businessSize = 55;
			break;
		case 8:
			businessSize = 48;
			break;
		case 9:
			businessSize = 40;
			break;
		case 10:
			businessSize = 35;
			break;
		default:
			businessSize = 75;
			break;
		}
		return businessSize;
	}

	private void updateLocationRefreshTime(int time) {
		textView_lastPos_refresh_time.setText(time + "秒");
	}

	/**
	 * updatetime is read as epoch seconds, and a missing or "0" value hides the label;
	 * currentGreenIndex must be a valid index into Pos.
	 */
	private void updateHoleRefreshTime() {
		cupPos = branchList.get(currentBranchIndex).Hole.get(currentHoleIndex).Pos;
		CupPos cupPos2 = cupPos.get(currentGreenIndex);
		String dateTime = "";
		if (cupPos2.updatetime == null || cupPos2.updatetime.equals("0")) {
			textView_last_cup_refresh_time.setVisibility(View.GONE);
		} else {
			long currentHoleCupUpdateTime = Long.parseLong(cupPos2.updatetime);
			// Example: an age of 100000 s gives hour 27, day 1, hourAfter 3, so the label reads 1
			// day 3 hours ago; under one hour hides the label, exactly 72 hours reads 3 days, and
			// 73 or more shows the not-updated-in-3-days notice.
			int disparityTime = (int) (System.currentTimeMillis() / 1000 - currentHoleCupUpdateTime);// 时间差
			int hour = disparityTime / 3600;
			int day = hour / 24;// 转化天
			int hourAfter = hour - day * 24;
			if (hour == 0) {
				dateTime = "";
				textView_last_cup_refresh_time.setVisibility(View.GONE);
			} else if (day > 3 || (day == 3 && (hourAfter > 0))) {
				dateTime = "近3日内球会未更新洞杯信息";
			} else if (day == 0) {
				dateTime = "球会上次更新洞杯时间为" + hour + "小时前";
			} else if (hourAfter == 0) {
				dateTime = "球会上次更新洞杯时间为" + day + "天前";
			} else {
				dateTime = "球会上次更新洞杯时间为" + day + "天" + hourAfter + "小时前";
			}
			textView_last_cup_refresh_time.setVisibility(hour == 0 ? View.GONE : View.VISIBLE);
			textView_last_cup_refresh_time.setText(dateTime);
		}
	}

	/**
	 * Codes stored in currentGpsStatus; these six are the only values it is given in this class.
	 */
	private static final int GPS_STATUS_ENABLE = 1;
	private static final int GPS_STATUS_DISABLE = 2;
	private static final int GPS_STATUS_AVAILABLE = 3;
	private static final int GPS_STATUS_OUT_OF_SERVICE = 4;
	private static final int GPS_STATUS_TEMPORARILY_UNAVAILABLE = 5;
	private static final int GPS_STATUS_OUT_OF_COURSE = 6;

	/**
	 * Applies the picker: copies the wheel indexes, resets the green, redraws names and cup time,
	 * then shows the distance if a fix exists or the status text after the timeout.
	 */
	private void setCurrentSelectIndex() {
		currentBranchIndex = currentBranchSelect;
		currentHoleIndex = currentHoleSelect;
		currentGreenIndex = 0;
		updateHoleName(currentBranchIndex, currentHoleIndex);
		updateHoleRefreshTime();
	
		if (currentLat != 0.0 && currentLon != 0.0) {
			refreshCurrentDistance(currentLat, currentLon);
		} else {
			updateGpsStatusText();
		}
		textView_club_title.setText(branchList.get(currentBranchSelect).BranchName);


	}

	/**
	 * Resets the pending selection to what is on screen and rebuilds the hole wheel for
	 * currentBranchIndex before the dialog opens.
	 */
	private void setCurrentWheelData() {
		currentBranchSelect = currentBranchIndex;
		currentHoleSelect = currentHoleIndex;
		branchWheelView.setCurrentItem(currentBranchSelect);
		setHoleNameList();
		holeAdapter = new ListWheelAdapter(holeName);
		holeWheelView.setAdapter(holeAdapter);
		holeWheelView.setCurrentItem(currentHoleSelect);
	}

	/**
	 * Shows the hole name, par and branch name; List.get throws IndexOutOfBoundsException for a
	 * bad index, so callers must keep both indexes in range.
	 */
	private void updateHoleName(int branchIndex, int holeIndex) {
		holeList = branchList.get(branchIndex).Hole;
		Hole hole = holeList.get(holeIndex);
		String holeNameStr = hole.HoleName;
		textView_green_course_name.setText(holeNameStr);
		dmeasure_fairway_par_content.setText("PAR " + hole.HolePar);
		textView_club_title.setText(branchList.get(branchIndex).BranchName);

		textView_club_title.setText(branchList.get(branchIndex).BranchName);
	}

	/**
	 * Keeps the earlier hole selection when the scrolled branch has that many holes and falls back
	 * to 0 otherwise: with hole 12 selected and a 9-hole branch, the wheel moves to 0.
	 */
	private void updateHoleWheel(int currentIndex) {
		List<String> holeNameList = new ArrayList<>();
		Branch branch = branchList.get(currentIndex);
		for (int i = 0; i < branch.Hole.size(); i++) {
			holeNameList.add(branch.Hole.get(i).HoleName);
		}
		holeAdapter = new ListWheelAdapter(holeNameList);
		holeWheelView.setAdapter(holeAdapter);
		if (currentHoleSelect >= holeNameList.size()) {
			currentHoleSelect = 0;
		}
		holeWheelView.setCurrentItem(currentHoleSelect);
	}

	private void setBranchNameList() {
		branchName = new ArrayList<>();
		for (int i = 0; i < branchList.size(); i++) {
			branchName.add(branchList.get(i).BranchName);
		}
	}
	private void setHoleNameList() {
		holeList = branchList.get(currentBranchIndex).Hole;
		holeName = new ArrayList<>();
		for (int i = 0; i < holeList.size(); i++) {
			holeName.add(holeList.get(i).HoleName);
		}
	}
	/**
	 * Advances within the branch, then to the next branch's first hole, and wraps at the end. With
	 * two 9-hole branches, (0,8) goes to (1,0) and (1,8) goes to (0,0).
	 */
	private void isNextGreen() {
		if (currentBranchIndex == branchList.size() - 1
				&& currentHoleIndex == branchList.get(currentBranchIndex).Hole
						.size() - 1) {// 是否为最后一个球洞
			currentBranchIndex = 0;
			currentHoleIndex = 0;
		} else if (currentBranchIndex <= branchList.size() - 1
				&& currentHoleIndex < branchList.get(currentBranchIndex).Hole
						.size() - 1) {
			currentHoleIndex++;
		} else if (currentBranchIndex < branchList.size() - 1
				&& currentHoleIndex == branchList.get(currentBranchIndex).Hole
						.size() - 1) {
			currentBranchIndex++;
			currentHoleIndex = 0;
		}
		// Resetting the green index makes the cup time read the first position of the new hole;
		// the texts and, with a fix and GPS on, the distance are then redrawn.
		currentGreenIndex = 0;
		updateHoleName(currentBranchIndex, currentHoleIndex);
		updateHoleRefreshTime();
		setGpsStatusText();
		updateGpsStatusText();
		if (isGpsOpen && currentLat != 0L && currentLon != 0L) {
			refreshCurrentDistance(currentLat, currentLon);
		}
	}
	/**
	 * Mirrors isNextGreen. With two 9-hole branches, (1,0) goes to (0,8), (0,0) wraps to (1,8),
	 * and any other hole steps back by one.
	 */
	private void isLastGreen() {
		if (currentBranchIndex == 0 && currentHoleIndex == 0) {
			currentBranchIndex = branchList.size() - 1;
			currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
		}else if (currentBranchIndex > 0 && currentHoleIndex == 0) {
			currentBranchIndex--;
			currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
		}else {
			currentHoleIndex--;
		}
		currentGreenIndex = 0;
		updateHoleName(currentBranchIndex, currentHoleIndex);
		updateHoleRefreshTime();
		setGpsStatusText();
		updateGpsStatusText();
		if (isGpsOpen && currentLat != 0L && currentLon != 0L) {
			refreshCurrentDistance(currentLat, currentLon);
		}
	}
	/**
	 * Also assigns locationManager, so initLocationManger finds it already set when onCreate calls
	 * this first.
	 */
	private boolean isGpsOpen() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否正常启动
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}

	// 跳转GPS设置
	private void openGpsSettings() {
		// Returns at once when GPS is on; otherwise it shows a toast and opens the system location
		// settings with request code 0.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否正常启动
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		ToastUtils.showToastText(this, "请先打开GPS定位服务");
		// 跳转到GPS设置界面
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}
	//位置更新延时
		private void sendDelayedFor30(){
			isAutoLocation = false;
			handlerFor30.removeMessages(30);
			handlerFor30.sendEmptyMessageDelayed(30, 30 * 1000);//开始定位延迟
			Logger.errorLong("AAA", "移除上次发送时的Delayed值...");
		};
	/**
	 * Undoes what onCreate and onResume started: the retry runnable, the settings observer, the
	 * elapsed thread, the location updates and the wake lock.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelQuickPositionRetry();
		getContentResolver().unregisterContentObserver(mGpsMonitor);
		if (recordThread != null) {
			// Clearing the flag lets the thread leave its loop after its current one-second sleep.
			recordThread.setRunning(false);
			recordThread = null;
			System.gc();
		}
		if (locationManager != null) { 
			locationManager.removeUpdates(this);
		}
		if (mWakeLock != null) {
			releasePower(mWakeLock);
		}
	}
}
