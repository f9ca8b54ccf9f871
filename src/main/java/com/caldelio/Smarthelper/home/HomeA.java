/*
 * Hosts the app's main screen: five bottom tabs, each backed by a fragment that is created on
 * first use and shown in content_frame, with one fragment visible at a time. onStart picks the
 * starting tab once. It uses the saved selection when the score cache holds at least one round,
 * and the scorecard tab otherwise; onResume then shows that tab once. Later taps go through
 * onClick, which highlights the tapped tab, dims the other four and calls showTab; showTab builds
 * the fragment if needed, swaps it in through switchFragment and logs an event code. Other screens
 * reach the live instance through the static send methods, which post numbered messages to the
 * shared uiHandler that initData installs and resetAppState clears.
 */
package com.caldelio.Smarthelper.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.Smarthelper.career.bean.TotalCacheList;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.widgets.TextViewOnClickView;
import com.caldelio.helper.config.ActivityStack;

import java.util.List;

import app.scorecard3.ScoreCache;

import app.util.ActionRegistry;
import app.util.AppUpdater;

/**
 * Tab indices used throughout: 0 news, 1 career, 2 scorecard, 3 team, 4 mine. Views are bound by
 * layout id in initViews, so textView2 drives tab 1 and textView3 drives tab 2.
 */
@SuppressLint("HandlerLeak")
public class HomeA extends BaseActivity implements View.OnClickListener, ApiParamKeys, Animation.AnimationListener {
	/**
	 * fragment管理者
	 */
	private FragmentManager mFragmentManager;

	/**
	 * The fragment now shown in content_frame; switchFragment compares against it to skip a repeat
	 * switch and hides it before showing another. Null until the first switch.
	 */
	private Fragment currentFragment;
	private HomeNewsF newsFragment;// 资讯
	private HomeCareerF careerFragment;
	private HomePlayballF playballFragment;// 比赛
	private HomeTeamF teamFragment;// 球队
	private HomeMineF mineFragment;// 信息
	private final String TAG = HomeA.class.getSimpleName();

	/**
	 * The field numbers do not follow the tabs: initViews binds view2 to tab 0, view6 to tab 1,
	 * view3 to tab 2, view4 to tab 3 and view5 to tab 4.
	 */
	private TextViewOnClickView textViewOnClickView2;
	private TextViewOnClickView textViewOnClickView3;
	private TextViewOnClickView textViewOnClickView4;
	private TextViewOnClickView textViewOnClickView5;
	private TextViewOnClickView textViewOnClickView6;

	/**
	 * 当前显示的fragment的标记
	 */
	private static int selectedTab = 1;
	/**
	 * Per-instance tab index. The static selectedTab above outlives the activity, so a later HomeA
	 * in the same process restores the tab last chosen.
	 */
	private int currentTab;// 页卡标记
	public static int lastSelectedTab = -1;

	private TotalCacheList cacheList;
	/**
	 * Makes onStart choose the starting tab only on this instance's first start; doTabFragment
	 * likewise makes onResume show it only once.
	 */
	private boolean needLogin = true;
	private boolean doTabFragment = true;
	/**
	 * Static so the static send methods can reach whichever HomeA created it. ownUiHandler keeps
	 * this instance's own handler so resetAppState can tell whether a newer instance has replaced
	 * it.
	 */
	private static Handler uiHandler;
	private Handler ownUiHandler;
	/**
	 * Set by updateBoundState: true only when the cached player has both a non-empty Mobile and a
	 * non-empty UnionId.
	 */
	private boolean isBoundState;
	private Player player;
	private boolean hasAnimation = true;
	/**
	 * Pixel offset that initViews uses to push the tab bar down before it slides in.
	 */
	private int screenHeight;
	private LinearLayout tabBar;
	private FrameLayout rootContentArea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays true while HomeA exists. resetAppState clears it in onDestroy unless a newer HomeA has taken over.
		SmartHelperApplication.isReady = true;
		ActivityStack.getInstance().addActivity(this);// 压栈
		setContentView(R.layout.a_home);
		this.initData();
		this.initViews();
	}

	/**
	 * Called once, from the first onAttachedToWindow.
	 */
	private void checkUpdate() {
		if (getSharedPreferences("login", MODE_PRIVATE).getBoolean("updatebooleanKey", false)) {
			AppUpdater appUpdater = new AppUpdater(this);
			appUpdater.checkVersion(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (needLogin) {
			needLogin = false;
			// 初始化缓存的Round列表
			cacheList = ScoreCache.getInstance().getTotalCacheList(HomeA.this);
			// The score cache may not be built yet, so it is initialised and read again before its
			// list is used.
			if (cacheList == null) {
				ScoreCache.getInstance().initCaches(HomeA.this);
				cacheList = ScoreCache.getInstance().getTotalCacheList(HomeA.this);
			}
			List<MatchScoreInfo> totalCacheList = cacheList.totalCacheList;
			// With at least one cached round, the last chosen tab is restored. With none, or a
			// null list, the scorecard tab 2 opens instead.
			if (totalCacheList != null && totalCacheList.size() >= 1) {
				currentTab = selectedTab;
				// The array is ordered by tab index, so indexing by selectedTab highlights the
				// matching view; with the default of 1 this is textViewOnClickView6. Only the
				// highlight is set here, and onResume shows the fragment.
				new TextViewOnClickView[]{textViewOnClickView2, textViewOnClickView6, textViewOnClickView3,
						textViewOnClickView4, textViewOnClickView5}[selectedTab].setTextViewOnChenga(this);
			} else {
				currentTab = 2;
				textViewOnClickView3.setTextViewOnChenga(this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (doTabFragment) {
			doTabFragment = false;
			showTab(currentTab);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		resetAppState();
		Logger.errorLong(TAG, "homeA on destroy");
	}

	public void onClick(View v) {
		// Taps that come too close together for CommonUtils.isRapidClick are dropped before any
		// state changes.
		if (CommonUtils.isRapidClick()) {
			return;
		}
		// The content_frame2 overlay is hidden on every accepted tap, even a tap on the tab
		// already shown.
		rootContentArea.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.textView1:
			// A tap on the current tab does nothing more. Otherwise the instance and static
			// indices both update, so the choice carries into later instances.
			if (currentTab != 0) {
				currentTab = 0;
				selectedTab = 0;
				textViewOnClickView2.setTextViewOnChenga(this);
				resetTabStates(new TextViewOnClickView[]{
						textViewOnClickView5, textViewOnClickView3, textViewOnClickView4,
						textViewOnClickView6});
				showTab(currentTab);
			}
			break;

		case R.id.textView2:
			if (currentTab != 1) {
				currentTab = 1;
				selectedTab = 1;
				textViewOnClickView6.setTextViewOnChenga(this);
				resetTabStates(new TextViewOnClickView[]{
						textViewOnClickView5, textViewOnClickView4, textViewOnClickView2,
						textViewOnClickView3});
				showTab(currentTab);
			}
			break;

		case R.id.textView3:
			// 赛事
			if (currentTab != 2) {
				currentTab = 2;
				selectedTab = 2;
				textViewOnClickView3.setTextViewOnChenga(this);
				resetTabStates(new TextViewOnClickView[]{
						textViewOnClickView5, textViewOnClickView4, textViewOnClickView2,
						textViewOnClickView6});
				showTab(currentTab);
			}
			break;

		case R.id.textView4:
			// 球队
			if (currentTab != 3) {
				currentTab = 3;
				selectedTab = 3;
				textViewOnClickView4.setTextViewOnChenga(this);
				resetTabStates(new TextViewOnClickView[]{
						textViewOnClickView5, textViewOnClickView3, textViewOnClickView2,
						textViewOnClickView6});
				showTab(currentTab);
			}
			break;

		case R.id.textView5:
			// 信息
			if (currentTab != 4) {
				currentTab = 4;
				// The mine tab reloads the cached player before it is shown, so it sees any login
				// made since the last read.
				player = (Player) VooCache.get(this).getAsObject(Player.class.getSimpleName());
				selectedTab = 4;
				textViewOnClickView5.setTextViewOnChenga(this);
				resetTabStates(new TextViewOnClickView[]{
						textViewOnClickView6, textViewOnClickView4, textViewOnClickView2,
						textViewOnClickView3});
				showTab(currentTab);
			}
			break;
		}
	}

	private long clickBackTime = 0;

	/**
	 * 处理返回键
	 */
	private boolean handleBackPress() {
		long clickTime = System.currentTimeMillis();
		// A second back press within 2000 ms exits. For example, presses at 10000 and 11500 ms are
		// 1500 apart and finish the activity. A press at 13000 ms after one at 10000 only shows
		// the toast again and restarts the window.
		if (clickTime - clickBackTime < 2000) {
			finish();
			clearCache();
			SmartHelperApplication app = (SmartHelperApplication) getApplication();
			app.clearUserData();
		} else {
			ToastUtils.showToast(this, R.string.conform_exit1);
			clickBackTime = clickTime;
		}
		// Always reports the key as handled, so the default back behaviour never runs.
		return true;
	}

	/**
	 * 重置TextView状态，将非选中状态全部置为off
	 *
	 * @param other 其他textView
	 */
	private void resetTabStates(TextViewOnClickView[] other) {
		for (int i = 0; i < other.length; i++) {
			other[i].setTextViewOffChenga(this);
		}
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		VooCache.get(this, "live").clear();
		VooCache.get(this, "bcn").clear();
		lastSelectedTab = -1;// reset
	}

	/**
	 * 重置状态
	 */
	private void resetAppState() {
		// If a newer HomeA has already replaced the static handler, this older instance leaves
		// both the ready flag and the handler alone, so the newer one keeps receiving messages.
		boolean ownsHandler = uiHandler == ownUiHandler;
		if (ownsHandler) SmartHelperApplication.isReady = false;
		lastSelectedTab = -1;// reset
		// the logins ask HomeA to refresh only while it exists; once it is gone they open the home
		if (ownsHandler) uiHandler = null;
	}

	/**
	 * 刷新缓存数据
	 */
	private void refreshCacheData() {
		// 缓存上次的round成绩
		ScoreCache.getInstance().saveCurrentRound(this);
		// 更新我的比赛成绩集合
		if (careerFragment != null) {
			// Re-read after the save above, so the card page gets the list as it stands after
			// saving.
			List<MatchScoreInfo> totalCacheList = ScoreCache.getInstance().getTotalCacheList(this).totalCacheList;
			careerFragment.getMsCardFragment().updateTotalCacheList(totalCacheList);
		}
	}

	/**
	 * 打开登录页面
	 */
	private void openLoginPage() {
		Intent intent = new Intent(this, LoginMA.class);
		intent.putExtra("fromActivityKey", 203);
		startActivity(intent);
	}

	private void initData() {
		this.mFragmentManager = getSupportFragmentManager();
		// 接收Handler
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						// 成功登录后，更改user重新载入
						player = (Player) VooCache.get(HomeA.this).getAsObject(Player.class.getSimpleName());
						// A player with neither Mobile nor UnionId counts as still unbound, and
						// nothing refreshes. Otherwise, while isBoundState is false, every
						// fragment created so far is told to refresh.
						if ((player.Mobile == null || player.Mobile.equals("")) && (TextUtils.isEmpty(player.UnionId))) {// 还是无绑定
						} else {// 解绑定进来需要刷新的状态
							if (!isBoundState) {
								if (teamFragment != null) {
									teamFragment.pendingRefresh = true;
									teamFragment.refreshCurrentPage();
								}
								if (newsFragment != null) {
									newsFragment.reload();
								}
								if (careerFragment != null) {
									careerFragment.needRefresh = true;
									careerFragment.refreshCurrentPage();
								}
								if (mineFragment != null) {
									mineFragment.onResume();
								}
								if (playballFragment != null) {
									playballFragment.onResume();
								}
							}
						}
						break;
					case 5:
						// 更新缓存，主要用在自动关闭计分卡回来
						refreshCacheData();
						break;

					case 8:
						// 打开登录界面
						openLoginPage();
						break;
				}
			}
		};
		// Kept so resetAppState can recognise this instance's handler after another HomeA may have
		// overwritten the static field.
		ownUiHandler = uiHandler;
		// player has not been loaded at this point in onCreate, so this call leaves isBoundState
		// false.
		updateBoundState();
	}

	private void initViews() {
		this.textViewOnClickView2 = (TextViewOnClickView) this.findViewById(R.id.textView1);
		this.textViewOnClickView6 = (TextViewOnClickView) this.findViewById(R.id.textView2);
		this.textViewOnClickView3 = (TextViewOnClickView) this.findViewById(R.id.textView3);
		this.textViewOnClickView4 = (TextViewOnClickView) this.findViewById(R.id.textView4);
		this.textViewOnClickView5 = (TextViewOnClickView) this.findViewById(R.id.textView5);
		this.rootContentArea = (FrameLayout) this.findViewById(R.id.content_frame2);
		this.tabBar = (LinearLayout) this.findViewById(R.id.linearLayout2);
		this.textViewOnClickView2.setOnClickListener(this);
		this.textViewOnClickView3.setOnClickListener(this);
		this.textViewOnClickView6.setOnClickListener(this);
		this.textViewOnClickView4.setOnClickListener(this);
		this.textViewOnClickView5.setOnClickListener(this);

		// One twentieth of the screen height, times 1.5. On a 1920 px screen, 1920 / 20 = 96, and
		// 96 × 1.5 = 144 px.
		screenHeight = (int) (CommonUtils.getScreenHeight(this) / 20.0f * 1.5f);
		ViewHelper.setTranslationY(tabBar, screenHeight);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to every top-level fragment, so a fragment whose request went
		// through the activity still receives its result.
		List<Fragment> fragmentNestedList = this.getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragmentNestedList) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// hasAnimation limits the update check and the slide-in to the first attach.
		if (hasAnimation) {
			// 判断更新
			checkUpdate();
			animateContentIn();
			hasAnimation = false;
		}
	}

	/**
	 * 底部标签栏滑入动画
	 */
	private void animateContentIn() {
		Handler handler = new Handler();
		// After a 500 ms delay the bar moves from its own height to 0 over 1000 ms, which cancels
		// the offset set in initViews.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(ObjectAnimator.ofFloat(tabBar, "translationY", tabBar.getHeight(), 0f));
				set.setDuration(1000).start();
			}
		}, 500);
	}

	/**
	 * 更新Fragment
	 *
	 * @param position
	 */
	private void showTab(int position) {
		// Each case creates its fragment on first use and keeps it for the activity's life, so
		// later visits reuse the same instance.
		switch (position) {
			case 0:
				if (newsFragment == null) {
					newsFragment = new HomeNewsF();
				}
				switchFragment(newsFragment);
				ActionRegistry.getEventLogAction().getMessage(this, null, "2003");
				ActionRegistry.getEventLogAction().getMessage(this, null, newsFragment.getStatisticsCode());
				break;
			case 1:
				/**
				 * 成绩
				 */
				if (careerFragment == null) {
					careerFragment = new HomeCareerF();
				}
				switchFragment(careerFragment);
				// refreshCurrentPage refreshes only when needRefresh was set, for example by the
				// login message, so a plain tab switch does not reload.
				careerFragment.refreshCurrentPage();
				ActionRegistry.getEventLogAction().getMessage(this, null, "2009");
				ActionRegistry.getEventLogAction().getMessage(this, null, careerFragment.getPageTag());
				break;

			case 2:	/**
			 * 计分卡
			 */
				if (playballFragment == null) {
					playballFragment = new HomePlayballF();
				}
				switchFragment(playballFragment);
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012");
				break;
			case 3:	/**
				 * 球队
				 */
				if (teamFragment == null) {
					teamFragment = new HomeTeamF();
				}
				switchFragment(teamFragment);
				teamFragment.refreshCurrentPage();
				ActionRegistry.getEventLogAction().getMessage(this, null, "2011");
				ActionRegistry.getEventLogAction().getMessage(this, null, teamFragment.getStatisticsCode());
				break;
			case 4:
				if (mineFragment == null) {
					mineFragment = new HomeMineF();
				}
				/**
				 * 我的
				 */
				switchFragment(mineFragment);
				mineFragment.needRefresh = true;
				ActionRegistry.getEventLogAction().getMessage(this, null, "2006");
				break;
		}
	}

	private void switchFragment(Fragment fragment) {
		// Reselecting the fragment already shown commits nothing.
		if (fragment != currentFragment) {
			if (!fragment.isAdded()) {
				// Adding and hiding happen in two transactions. commitAllowingStateLoss lets them
				// commit even after the activity state has been saved, but then the change is not
				// saved with that state.
				this.mFragmentManager.beginTransaction().add(R.id.content_frame, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
				if (currentFragment != null) {
					this.mFragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
				}
			} else {
				// An already added fragment is only shown, never added again, so it keeps its view
				// and state.
				this.mFragmentManager.beginTransaction().hide(currentFragment).show(fragment).commitAllowingStateLoss();
			}
			currentFragment = fragment;
		}
	}

	/**
	 * Each sender does nothing when no HomeA handler exists. Otherwise the message is queued and
	 * handled later on the main thread.
	 */
	public static void sendRefreshMessage() {
		if (uiHandler != null) {
			Message msg = Message.obtain();
			msg.what = 5;
			uiHandler.sendMessage(msg);
		}
	}

	public static void sendTabRefreshMessage() {
		if (uiHandler != null) {
			Message msg = Message.obtain();
			msg.what = 8;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Uses code 8, like sendTabRefreshMessage, so the handler opens the login page; arg1 and arg2
	 * travel with the message.
	 */
	public static void sendTabMessage(int toNewsTab, int toBcnTab) {
		if (uiHandler != null) {
			Message msg = Message.obtain();
			msg.what = 8;
			msg.arg1 = toNewsTab;
			msg.arg2 = toBcnTab;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns false when no HomeA handler exists, so the caller knows no reload will happen.
	 */
	public static boolean sendLoginCheckMessage() {
		if (uiHandler != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			uiHandler.sendMessage(msg);
			return true;
		}
		return false;
	}

	public void updateBoundState() {

		// The cache is read only when a player was already loaded; with none loaded, the state is
		// reported as unbound.
		if (player != null) {
			player = (Player) VooCache.get(this).getAsObject(Player.class.getSimpleName());
			if (player.Mobile != null && !player.Mobile.equals("") && !TextUtils.isEmpty(player.UnionId)) {// 更改绑定状态
				this.isBoundState = true;
			} else {
				this.isBoundState = false;
			}
		} else {
			this.isBoundState = false;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Any Animation that has this activity as its listener hides content_frame2 when it ends.
		rootContentArea.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public Resources getResources() {
		// 限制字体大小不随系统设置改变
		Resources res = super.getResources();
		// setToDefaults resets fontScale to 1, so text ignores the system font size; this reset
		// runs on every getResources call.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is intercepted; other keys fall through to the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			return handleBackPress();
		}
		return super.onKeyDown(keyCode, event);
	}
}
