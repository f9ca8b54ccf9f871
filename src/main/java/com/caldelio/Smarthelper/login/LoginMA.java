/*
 * Runs the login screen. It reads an entry type from the launching intent, puts a login fragment
 * into the container, and then swaps registration and password-recovery fragments in and out as
 * step messages arrive. Other classes reach it only through the static sendStepMessage and
 * setResultAndSend methods. Both post to the static LoginHandler, which calls switchStep or
 * handleLoginResult on the thread that created it. The fragments list mirrors the back-stack
 * entries above the login fragment, so the back key pops from that list before falling back to a
 * double-press exit or a plain finish. When a result arrives and no player is stored, it calls the
 * first-use action with the device id and, on a success reply, stores a default Player and opens
 * the home tabs.
 */
package com.caldelio.Smarthelper.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.beans.Tourist;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.utils.PrivacyKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.account.PlayerStore;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;
import app.util.AppUpdater;

/**
 * 用于登录、注册、获取验证码、重新设置密码等步骤
 */
public class LoginMA extends BaseActivity implements View.OnClickListener {

	/**
	 * Hidden when the entry type is 200; tapping it finishes the activity.
	 */
	public TextView skip;	
	
	public FragmentManager fragmentManager;
	/**
	 * Static so the static senders can post without an activity reference. It is created in
	 * initFromIntent and nulled in onDestroy, and the senders drop messages while it is null.
	 */
	public static LoginHandler handler;
	/**
	 * Step fragments shown above the login fragment, in back-stack order; index 0 is the
	 * first-level step. The login fragment itself is not in this list.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Both are static, so they outlive the activity until resetLoginState restores 202 and 300.
	 * With resultCode 301, a result message pops every step; with 300, it leads home or back,
	 * depending on the entry type.
	 */
	public static int loginFromType = 202, resultCode = 300;
	/**
	 * Set by switchStep to the step being shown or returned to.
	 */
	public static int currentStep;
	/**
	 * Marker searched for in the raw first-use reply to decide success.
	 */
	public static final String Login_SUC = "SUC.01";
	/**
	 * arg1 values of a result message: 100 opens the home tabs and 101 finishes, both once a
	 * course is stored.
	 */
	public static final int receive_login_gohome = 100, receive_login_back = 101;
	/**
	 * msg.what codes dispatched by LoginHandler.
	 */
	public static final int receive_login_switchStep = 2, receive_login_result = 3;
	/**
	 * Step ids sent as arg2 of a step message and switched on in switchStep.
	 */
	public static final int register_number = 1, forget_main = 2, register_main = 3, register_lawsInfo = 4, forget_newPsw = 5;
	public int stepIndex;
	public int wechatLoginState;
	public final String TAG = LoginMA.class.getSimpleName();

	public LoadingDialog mDialog;
	/**
	 * Built in initCallback and handed to the first-use request in checkNetworkAndRequest.
	 */
	public LoadingOverListener loginCallback;
	public Player player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main_a);
		skip = (TextView) findViewById(R.id.skip);
		skip.setOnClickListener(this);	
		// Must run before addLoginFragment, which reads the fragmentManager and loginFromType set
		// here; it also creates the handler.
		initFromIntent();// 获取从哪个页面进入
		initCallback();// 网络请求处理

		addLoginFragment();// 添加登陆模块
		
         // On agreement, the callback records it, initialises the components, then checks the
         // update flag and loads the stored player.
         PrivacyKt.showPrivacyDialog(this, () -> {
                 SmartHelperApplication.getInstance().setPrivacyAgreed();
                 SmartHelperApplication.getInstance().initComponents();
                 LoginMA.this.checkPerm();
                 player = PlayerStore.load(LoginMA.this);
                 return null;
         });
		// If agreement was recorded earlier, the same update check and player load run at once.
		if(SmartHelperApplication.privacyAgreed){
			checkPerm();
		player = PlayerStore.load(LoginMA.this);
		}
	}

	public void checkPerm() {
			checkUpdateFlag();
	}

	/**
	 * 初始化从哪个界面跳转过来的fromActivity
	 */
	public final void initFromIntent() {
		// A missing extra falls back to 202.
		loginFromType = getIntent().getIntExtra("fromActivityKey", 202);
		if (loginFromType == 200) {// 不显示跳过按钮
			skip.setVisibility(View.GONE);
		}
		fragmentManager = getSupportFragmentManager();
		// Created here, so static step or result messages sent before onCreate are dropped.
		handler = new LoginHandler(LoginMA.this);
	}

	/**
	 * 添加第一个登陆fragment模块
	 */
	public final void addLoginFragment() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Entry type 201 passes 201 to the login fragment; every other type passes 0.
		if (loginFromType != 201) {
			loginFragment = new LoginMLoginF(0);
		}else {
			loginFragment = new LoginMLoginF(201);
		}
		ft.add(R.id.login_fragment, loginFragment, loginFragment.getClass().getSimpleName());
		// Being on the back stack but not in the fragments list, the login fragment is never
		// popped by the back key handling below.
		ft.addToBackStack(loginFragment.getClass().getSimpleName());
		ft.commit();
		// Entry type 200 logs event "2000" and every other type logs "2013"; popAllFragments and
		// switchStep repeat the same choice.
		if(loginFromType == 200){
			ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2000");
		}else{
			ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2013");
		}
	}

	public LoginMLoginF loginFragment;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back stops the default handling, so the activity closes only through
		// finish here or in handleBackPress.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragments.size() >= 1) {
				// popFragment removes the newest back-stack entry, and removing the last list item
				// keeps the list matched to it.
				popFragment(0, R.anim.push_right_out, fragments.get(fragments.size() - 1));
				fragments.remove(fragments.size() - 1);
			} else {
				if (loginFromType != 201 && loginFromType != 203) {
					// 连按两次返回键退出
					handleBackPress();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Starts at 0, so the first back press always shows the toast rather than exiting.
	 */
	public long lastBackPressTime = 0;
	public final void handleBackPress() {
	    long currentTime = System.currentTimeMillis();
	    long interval = 2000;
		// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 (gap
		// 1500 < 2000) exits. A press at 12500 instead would toast again and restore the time. On
		// exit, updatebooleanKey is saved as true, and checkUpdateFlag reads it on the next start.
		if (currentTime - lastBackPressTime >= interval) {
			ToastUtils.showToast(this, R.string.login_back);
			lastBackPressTime = currentTime;
		} else {
			// 返回键退出系统更新检测
			getSharedPreferences("login", Activity.MODE_PRIVATE).edit().putBoolean("updatebooleanKey", true).commit();
			finish();
			((SmartHelperApplication)getApplication()).clearUserData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final void initCallback() {
		// Success replies contain SUC.01 and are parsed as a Tourist; replies containing ERR show
		// a toast and close after 500 ms. A null or any other reply only dismisses the dialog.
		loginCallback = new LoadingOverListener() {

			@Override
			public void loadingOver(Object o) {
				// The reply is cast to String, so a non-String object throws ClassCastException
				// here.
				String result = (String) o;
				Tourist tourist;
				if (result != null && result.contains(Login_SUC)) {
					tourist = new Gson().fromJson(result, Tourist.class);
					player = new Player();
					player.CourseNo = ""; // 球场编号
					player.CourseName = "";// 球场名称
					player.Gender = 1;// 用户性别
					player.GolfAge = "0"; // 球龄
					player.Sign = "";// 用户签名
					player.Name = "";// 用户昵称
					player.Id = tourist.getId();// 用户唯一标识
					player.VooNo = tourist.getVooNo();// 用户voo号
					// Saved before leaving, so a later handleLoginResult finds a stored player and
					// skips the request.
					PlayerStore.save(LoginMA.this, player);
					LoginMA.this.startHomeTab();
				}else if (result != null && result.contains("ERR")){
					ToastUtils.showToastResId(LoginMA.this, R.string.common_inviteCodeError);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							LoginMA.this.finish();
							SmartHelperApplication.getInstance().clearUserData();
						}
					}, 500);
				}
				// mDialog exists here because checkNetworkAndRequest calls loadDialog before
				// starting the request.
				mDialog.dismiss();
			}
		};
	}

	/**
	 * 返回此时存入Home里面模块
	 */
	public final void startHomeTab() {
		Intent mIntent = new Intent(LoginMA.this, HomeTabActivity.class);
		startActivity(mIntent);
		// Finishing means back from the home tabs does not return to login.
		finish();
	}

	// 处理结果
	public static void sendLoginResult() {
		// Example: entry type 200 with resultCode 300 gives arg1 100, and type 201 or 203 with 300
		// gives 101. Any of these with 301 gives 301. Type 202 matches no case, so arg1 stays 0,
		// and handleLoginResult then only requests a player or opens home when no course is
		// stored.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = receive_login_result;
			switch(loginFromType){
			case 200:
				if (resultCode == 300) {
					msg.arg1 = receive_login_gohome;
				} else if (resultCode == 301) {
					msg.arg1 = 301;
				}
				break;
			case 201:
				if(resultCode == 300){
					msg.arg1 = receive_login_back;
				}else if(resultCode == 301){
					msg.arg1 = 301;
				}
				break;
			case 203:
				if(resultCode == 300){
					msg.arg1 = receive_login_back;
				}else if(resultCode == 301){
					msg.arg1 = 301;
				}
				break;
			}
			handler.sendMessage(msg);
		}
	}
	/**
	 * The static resultCode stays as set until popAllFragments or resetLoginState restores 300.
	 */
	public static void setResultAndSend(int resultCode) {
		   LoginMA.resultCode = resultCode;
		   sendLoginResult();
	}

	/**
	 * Reloads the player, since it may have been saved after onCreate.
	 */
	public final void handleLoginResult(int resultCode) {
		player = PlayerStore.load(LoginMA.this);
		if (resultCode == 301) {
			popAllFragments();
		} else {
			if (player == null) {// 若未保存
				checkNetworkAndRequest();
			} else if (player.CourseId == null || player.CourseId.equals("")) {// 若未选择球场
				startHomeTab();
			} else {// 已选择球场
				if(resultCode == receive_login_gohome) {
					startHomeTab();
				}else if(resultCode == receive_login_back){
					finish();
				}
			}
		}
	}

	public final void checkNetworkAndRequest() {
		if (CommonUtils.isNetworkAvailable(LoginMA.this)) {
			// The dialog is shown first because loginCallback dismisses it unconditionally.
			LoginMA.this.loadDialog();// 请求弹框
			ActionRegistry.getFirstUseAction().getMessage(LoginMA.this, loginCallback, CommonUtils.resetDeviceId(LoginMA.this), "1");
		} else {
			ToastUtils.showToastResId(LoginMA.this, R.string.common_network_noAvailable);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Pops only the newest back-stack transaction; the arguments do not choose what is popped, so
	 * callers must pass the entry on top.
	 */
	public final void popFragment(int enterAnim, int exitAnim, Fragment fragment) {
		fragmentManager.popBackStack();
	}
	public final void popAllFragments() {
			resultCode = 300;// 恢复默认退出
			// Walks from the end so each pop matches the current top of the back stack.
			for (int j = fragments.size() - 1; j >= 0; j--) {
				popFragment(0, 0, fragments.get(j));
				fragments.remove(j);
			}
		if(loginFromType == 200){
			ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2000");
		}else{
			ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2013");
		}	
	}
	public final void resetLoginState() {
		resultCode = 300;
		loginFromType = 202;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		boolean ready = SmartHelperApplication.isReady;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Static state is reset first, then the fragments are cleared and the handler is emptied
		// and nulled so static senders stop posting.
		resetLoginState();
		destroyFragments();
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	public final void destroyFragments() {
		try {
			try {
				// If one fragment throws, the remaining ones are skipped, but the finally block
				// still empties the list.
				for (int i = 0; i < fragments.size(); i++) {
					Fragment fragment = fragments.get(i);
					if (fragment != null) {
						fragment.onDestroy();
					}
				}
			} catch (Exception e) {
				Logger.logThrowable("TAG", "-->Destroy fragment err-->", e);
			}
		} finally {
			fragments.clear();
		}
	}
	
	/**
	 * 弹框显示
	 */
	public final void loadDialog() {
		// Created once and reused across requests.
		if (mDialog == null) {
			mDialog = new LoadingDialog(LoginMA.this);
			mDialog.setMessage(getResources().getString(R.string.init));
		}
		mDialog.showCancelable(false);
	}
	
	@Override
	public void finish() {
		// Entry type 203 leaves with a fade instead of the default exit animation.
		if(loginFromType == 203){
			overridePendingTransition(0, R.anim.fade_out);
		}
		super.finish();
	}

	// 切换步骤：arg1 为 1 时显示，否则返回；arg2 为步骤
	public static void sendStepMessage(int arg1, int arg2) {
		// arg1 1 shows the step and any other value hides it; fragments pass 2 to go back.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = receive_login_switchStep;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created in initFromIntent on the activity's thread, so messages run there; they are dropped
	 * once the weak reference is cleared.
	 */
	public class LoginHandler extends Handler {

		public WeakReference<Activity> mActivity;

		public LoginHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case receive_login_switchStep:
					boolean show = msg.arg1 == 1;
					switchStep(msg.arg2, show);
					break;
				case receive_login_result:
					handleLoginResult(msg.arg1);
					break;
				}
			}
		}
	}

	/**
	 * Keeps the fragments list in step with the back stack. Showing a step appends a fragment;
	 * hiding one pops the top transaction and removes it from the list. First-level steps
	 * (forget_main, register_main) use index 0. Second-level steps (register_number,
	 * forget_newPsw) use index 1, so exactly one first-level fragment must already be in the
	 * list. register_lawsInfo uses the last index of the list.
	 */
	public final void switchStep(int step, boolean show) {
		// Example for the register flow: showing register_main gives [main], register_number gives
		// [main, number] and register_lawsInfo gives [main, number, laws]. Hiding laws removes the
		// last item, and hiding number removes index 1.
		switch (step) {
		case register_number:
			if (show) {
				currentStep = register_number;
				fragments.add(new LoginMRegisterF(0));
				showFragment(R.anim.push_left_in, 0, fragments.get(1));
			} else {
				currentStep = register_main;
				popFragment(0, R.anim.push_right_out, fragments.get(1));
				fragments.remove(1);
			}
			break;
		case forget_main:
			if (show) {
				currentStep = forget_main;
				fragments.add(new LoginMPswForgetMainF(0));
				showFragment(R.anim.push_left_in, 0, fragments.get(0));
			} else {
				popFragment(0, R.anim.push_right_out, fragments.get(0));
				fragments.remove(0);
                // Returning to the login fragment logs the same entry event as addLoginFragment.
                if(loginFromType == 200){
                	ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2000");
				}else{
					ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2013");
                }
			}
			break;
		case register_main:
			if (show) {
				currentStep = register_main;
				fragments.add(new LoginMRegisterMainF(0));
				showFragment(R.anim.push_left_in, 0, fragments.get(0));
			} else {
				popFragment(0, R.anim.push_right_out, fragments.get(0));
				fragments.remove(0);
                if(loginFromType == 200){
                	ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2000");
				}else{
					ActionRegistry.getEventLogAction().getMessage(LoginMA.this, null, "2013");
                }
			}
			break;
		case register_lawsInfo:
			if (show) {
				currentStep = register_lawsInfo;
				fragments.add(new LoginMStatementF(0));
				showFragment(R.anim.push_left_in, 0, fragments.get(fragments.size() - 1));
			} else {
				// Leaving the statement returns to the register_number step.
				currentStep = register_number;
				popFragment(0, R.anim.push_right_out, fragments.get(fragments.size() - 1));
				fragments.remove(fragments.size() - 1);
			}
			break;
		case forget_newPsw:
			if (show) {
				currentStep = forget_newPsw;
				fragments.add(new LoginMPswResetF(0));
				showFragment(R.anim.push_left_in, 0, fragments.get(1));
			} else {
				currentStep = forget_main;
				popFragment(0, R.anim.push_right_out, fragments.get(1));
				fragments.remove(1);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the skip view is handled; other ids fall through.
		switch (v.getId()) {
		case R.id.skip:
			finish();
			break;
		default:
			break;
		}
	}

	public final void showFragment(int enterAnim, int exitAnim, Fragment fragment) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The four animations are fixed here whatever is passed; the last two play when
		// popBackStack reverses this transaction.
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		ft.replace(R.id.login_fragment, fragment, fragment.getClass().getSimpleName());
		ft.addToBackStack(fragment.getClass().getSimpleName());
		ft.commit();
	}
	
	/**
	 * The flag defaults to false, so the version check runs only after a double-back exit has
	 * saved true.
	 */
	public final void checkUpdateFlag() {
		SharedPreferences mSP = getSharedPreferences("login", Activity.MODE_PRIVATE);
		boolean updateFlag = mSP.getBoolean("updatebooleanKey", false);
		if (updateFlag){
			AppUpdater appUpdater = new AppUpdater(this);
			appUpdater.checkVersion(false);
		}
	}
}
