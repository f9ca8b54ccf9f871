/*
 * Builds the "mine" tab screen. It inflates its layout once, fills the name, signature, cache
 * size, version and avatar from the Player held in mVooCache, and routes row clicks to other
 * screens. Several rows only open when the player has a mobile number or union id; otherwise they
 * send a tab message to HomeA. The fragment also clears the image loader's disk cache after a
 * confirm dialog, and runs logout through a popup that clears cached data before starting LoginMA.
 * When the device reports BLE support, it binds BluetoothLEService in onActivityCreated and
 * unbinds in onDestroy.
 */
package com.caldelio.Smarthelper.home;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.mine.MineMPublishA;
import com.caldelio.Smarthelper.mine.MineMVooWatchA;
import com.caldelio.Smarthelper.mine.MineSetClubTypeA;
import com.caldelio.Smarthelper.mine.help.MineHelpSupportA;
import com.caldelio.Smarthelper.mine.mymatch.MyMatchListActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;

import java.io.File;

import com.bumptech.glide.Glide;
import app.popup.LogoutPopup;
import app.scorecard3.ScoreCache;
import ui.AlertDialogHelper;
import app.transform.CircleCropTransform;
import app.util.ActionRegistry;
import app.util.AppUpdater;
import app.util.Navigator;

public class HomeMineF extends BaseFragment implements View.OnClickListener {
	public ImageView avatarImage;
	public View rootView;
	public int screenWidth = 0;
	public LinearLayout syncLayout;
	public LinearLayout clearCacheLayout;
	public LinearLayout personalSetLayout;// 个人设置
	public LinearLayout matchListLayout;// 比赛列表
	public RelativeLayout phoneBindLayout;
	public LinearLayout publishLayout; // 活动发布
	public LinearLayout helpLayout;// 帮助
	public TextView badgeTextView; // 红色提示小图标
	public LinearLayout clubTypeLayout;// 球杆设置
	public LinearLayout vooWatchLayout;// VooWatch
	public LinearLayout shareLayout;
	public TextView versionTextView;
	public TextView nameTextView;
	public TextView signTextView;
	public LogoutPopup pop;
	public TextView cacheSizeTextView;

	public View maskView;

	/**
	 * True while the clear-cache confirm dialog is open, so a second tap cannot open another
	 * dialog; both dialog buttons reset it.
	 */
	public boolean cacheDialogShowing;

	/**
	 * Cache size in KB as measured by updateCacheSize. It stays null until the cache directory has
	 * been found once, and the clear-cache click treats null or 0 as nothing to clear.
	 */
	public Double cacheSize = null;

	/**
	 * Set by checkBluetoothFeature; onDestroy reads it to decide whether an unbind is due.
	 */
	public boolean bluetoothSupported;
	public BluetoothLEService bluetoothService;
	public BluetoothAdapter bluetoothAdapter;

	public boolean firstLoad = true;
	public boolean needRefresh;
	/**
	 * Makes onCreateView inflate only once and hand back the same rootView on later calls.
	 */
	public boolean firstCreate = true;

	/**
	 * Measures the image loader's disk cache directory and shows the size as KB, or as MB above
	 * 1023 KB.
	 */
	public final void updateCacheSize() {
		File myCacheDir = ImageLoader.getInstance().getDiskCache()
				.getDirectory();
		if (myCacheDir.exists()) {
			// The division by 1024 happens before the cast, so an integer byte count loses its
			// fractional KB.
			cacheSize = (double) (CommonUtils.getFolderSize(myCacheDir) / 1024);
			if (cacheSize >= 1024) {
				// Keeps two decimals. For example, 1500 KB gives 1500 / 1024 = 1.4648, times 100 =
				// 146.48, rounded to 146, and divided by 100 shows "1.46MB".
				double rounded = Math.round(cacheSize / 1024 * 100);// 保留两位
				cacheSizeTextView.setText(rounded / 100 + "MB");
			} else {
				// Below 1024 KB the double is printed as is, so 512 KB shows "512.0KB".
				cacheSizeTextView.setText(cacheSize + "KB");
			}
		} else {
			// cacheSize is not touched here, so it stays null if the directory has never existed.
			cacheSizeTextView.setText("0KB");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		// onCreateView can run again when the fragment is re-attached; this guard reuses the first
		// view and its wiring.
		if (firstCreate) {
			firstCreate = false;
			rootView = inflater.inflate(
					R.layout.f_home_mine, container,
					false);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception, for example from a null mPlayer, is caught and ignored, and the views
		// keep their previous state.
		try {
			// The phone-bind row, which opens the logout popup, is shown only when the player has
			// a non-empty mobile number or union id.
			if ((mPlayer.Mobile == null || mPlayer.Mobile.equals("")) && TextUtils.isEmpty(mPlayer.UnionId)) {
				phoneBindLayout.setVisibility(View.GONE);
			} else {
				phoneBindLayout.setVisibility(View.VISIBLE);
			}
			refreshPlayerInfo();
		} catch (Exception e) {
		}
	}

	/**
	 * BluetoothManager needs API 18. The method returns true when there is no adapter and nothing
	 * is bound, and false once a bind has been requested. Its caller ignores the result.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public final boolean bindBluetoothService() {
		boolean abortThisMethod = false;
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			abortThisMethod = true;
			return abortThisMethod;
		}
		Intent BleServiceIntent = new Intent(mContext, BluetoothLEService.class);
		// The bind is asynchronous: bluetoothService stays null until bluetoothConnection receives
		// the binder.
		mContext.bindService(BleServiceIntent, bluetoothConnection,
				Context.BIND_AUTO_CREATE);
		return abortThisMethod;
	}

	public ServiceConnection bluetoothConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast to LocalBinder only works for a binder returned in-process by
			// BluetoothLEService.
			bluetoothService = ((BluetoothLEService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			bluetoothService = null;
		}
	};

	public final void checkBluetoothFeature() {
		final PackageManager packageManager = mContext.getPackageManager();
		// The bind is attempted only when the package manager reports the BLE feature.
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			bluetoothSupported = false;
		} else {
			bluetoothSupported = true;
			bindBluetoothService();
		}
	}

	/**
	 * 加载用户头像
	 */
	public final void loadPlayerAvatar() {
		// Re-reads the Player from the cache under the key "Player" (the class's simple name)
		// instead of relying on the inherited field.
		mPlayer = (Player) mVooCache.getAsObject(Player.class.getSimpleName());
		if (mPlayer != null && mPlayer.Icon != null) {
			// The URL is the configured image base URL, then "icon", then the player's Icon value.
			String url = new StringBuffer(AppConfig.getImageBaseUrl("https://cdn.example/") + "icon")
					.append(mPlayer.Icon).toString();
			// Shows a circle-cropped image and falls back to the default avatar placeholder while
			// it loads.
			Glide.with(mContext)
					.load(url)
					.transform(new CircleCropTransform(mContext))
					.placeholder(R.drawable.ease_default_avatar).crossFade()
					.into(avatarImage);
		}
	}

	/**
	 * Re-reads the cached Player and refreshes name, signature, cache size and version. The avatar
	 * is loaded whether or not a player was found.
	 */
	public final void refreshPlayerInfo() {
		mPlayer = (Player) mVooCache.getAsObject(Player.class.getSimpleName());
		if (mPlayer != null) {
			nameTextView.setText(mPlayer.Name);
			if (mPlayer.Sign != null) {
				// Signatures longer than 15 characters are cut to their first 13 plus "...". A
				// 20-character signature therefore shows 16 characters, while a 15-character one
				// shows in full.
				if (mPlayer.Sign.length() > 15) {
					signTextView.setText(mPlayer.Sign.subSequence(0, 13) + "...");
				} else {
					signTextView.setText(mPlayer.Sign);
				}
			}
			updateCacheSize();
			versionTextView.setText(CommonUtils.getStringResource(mContext,
					R.string.app_version)
					+ CommonUtils.getVersionName(mContext));
		}
		loadPlayerAvatar();
	}

	/**
	 * Looks up every view, wires click handling and builds the logout popup. mPlayer must already
	 * be set, because it is read directly here with no catch.
	 */
	public final void initViews(final View v) {
		final Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);

		maskView = (View) v.findViewById(R.id.v_mask);
		// Screen width in pixels, taken from the default display's size.
		screenWidth = size.x;
		pop = new LogoutPopup(getActivity(), logoutListener);

		// The mask made visible when the popup opens (in onClick) is hidden again on dismiss.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		phoneBindLayout = (RelativeLayout) v.findViewById(R.id.rl_phone_bind);
		phoneBindLayout.setOnClickListener(this);
		// Uses the same visibility rule as onResume.
		if ((mPlayer.Mobile == null || mPlayer.Mobile.equals("")) && TextUtils.isEmpty(mPlayer.UnionId)) {
			phoneBindLayout.setVisibility(View.GONE);
		} else {
			phoneBindLayout.setVisibility(View.VISIBLE);
		}

		matchListLayout = (LinearLayout) v.findViewById(R.id.ll_mine_ms);
		matchListLayout.setVisibility(View.VISIBLE);
		matchListLayout.setOnClickListener(this);
		personalSetLayout = (LinearLayout) v
				.findViewById(R.id.ll_mine_psp);
		clubTypeLayout = (LinearLayout) v
				.findViewById(R.id.ll_mine_cts);
		vooWatchLayout = (LinearLayout) v
				.findViewById(R.id.ll_mine_vwt);
		publishLayout = (LinearLayout) v
				.findViewById(R.id.ll_mine_pst);
		helpLayout = (LinearLayout) v.findViewById(R.id.ll_mine_hps);
		badgeTextView = (TextView) v.findViewById(R.id.tv_mine_badge_num);
		syncLayout = (LinearLayout) v.findViewById(R.id.ll_mine_suc);
		clearCacheLayout = (LinearLayout) v.findViewById(R.id.ll_clear_cache);
		shareLayout = (LinearLayout) v.findViewById(R.id.ll_mine_spf);

		nameTextView = (TextView) v.findViewById(R.id.tv_name);
		avatarImage = (ImageView) v.findViewById(R.id.iv_avatar);
		signTextView = (TextView) v.findViewById(R.id.tv_touxianzhang);
		versionTextView = (TextView) v.findViewById(R.id.tv_version);
		cacheSizeTextView = (TextView) v.findViewById(R.id.tv_cache_size);

		personalSetLayout.setOnClickListener(this);

		syncLayout.setOnClickListener(this);
		clubTypeLayout.setOnClickListener(this);
		vooWatchLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		matchListLayout.setOnClickListener(this);
		publishLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
	}

	/**
	 * Logout runs in this order: log the event, clear mVooCache (which holds the cached Player),
	 * dismiss the popup, reset the score preferences, then start LoginMA with fromActivityKey 200
	 * and finish the hosting activity.
	 */
	public View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActionRegistry.getEventLogAction().getMessage(getActivity(), null,
					"2006.10.1");
			mVooCache.clear();
			pop.dismiss();
			// ScoreListMd5 is set to "0" rather than removed, while the other three keys are
			// deleted.
			ScoreCache.getInstance().putPreference(mContext, "ScoreListMd5", "0");
			ScoreCache.getInstance().removePreference(mContext, "BadRoundKey");
			ScoreCache.getInstance().removePreference(mContext, "RoundMatch");
			ScoreCache.getInstance().removePreference(mContext, "FromBadBooleanKey");
			Intent intent = new Intent(getActivity(), LoginMA.class);
			intent.putExtra("fromActivityKey", 200);
			mContext.startActivity(intent);
			mContext.finish();
		}
	};

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any state is read.
		if (CommonUtils.isQuickClick()) {
			return;
		}
		// Reloads the Player so each gate below uses the latest cached data.
		mPlayer = (Player) mVooCache.getAsObject(Player.class.getSimpleName());
		switch (v.getId()) {
			case R.id.ll_mine_suc:// 同步版本和更新
				ActionRegistry.getEventLogAction().getMessage(mContext, null,
						"2006.03");
				if (CommonUtils.isNetworkAvailable(mContext)) {
					mProgressDialog.setMessage(getResources().getString(
							R.string.syncNewVersion_msg));
					new AppUpdater(mContext).checkUpdate(mProgressDialog);
				} else {
					ToastUtils.showToastResId(mContext, R.string.noNetwork);
				}
				break;
			case R.id.ll_mine_psp:// 个人设置
				// && binds tighter than ||, so the gate is "(mobile non-null and non-empty) or
				// union id non-empty". Failing it sends HomeA.sendTabMessage(1, 0) instead of
				// opening the screen.
				if (mPlayer.Mobile != null && !mPlayer.Mobile.equals("")
						|| !TextUtils.isEmpty(mPlayer.UnionId)) {
					ActionRegistry.getEventLogAction().getMessage(mContext, null,
							"2006.08");
					startActivity(new Intent(mContext, MineMPersonalSetA.class));
				} else {
					HomeA.sendTabMessage(1, 0);
				}
				break;
			case R.id.ll_mine_cts:// 球杆设置
				if (mPlayer.Mobile != null && !mPlayer.Mobile.equals("")
						|| !TextUtils.isEmpty(mPlayer.UnionId)) {
					startActivity(new Intent(mContext, MineSetClubTypeA.class));
					ActionRegistry.getEventLogAction().getMessage(mContext, null,
							"2006.09");
				} else {
					HomeA.sendTabMessage(1, 0);
				}
				break;
			case R.id.ll_mine_vwt:// vooWatch
				if (mPlayer.Mobile != null && !mPlayer.Mobile.equals("")
						|| !TextUtils.isEmpty(mPlayer.UnionId)) {
					Navigator.startActivity(mContext, MineMVooWatchA.class);
					ActionRegistry.getEventLogAction().getMessage(mContext, null,
							"2006.02");
				} else {
					HomeA.sendTabMessage(1, 0);
				}
				break;
			case R.id.ll_mine_pst:// 我的发布
				if (mPlayer.Mobile != null && !mPlayer.Mobile.equals("")
						|| !TextUtils.isEmpty(mPlayer.UnionId)) {
					ActionRegistry.getEventLogAction().getMessage(mContext, null,
							"2006.07");
					mContext.startActivity(new Intent(mContext,
							MineMPublishA.class));
				} else {
					HomeA.sendTabMessage(1, 0);
				}
				break;
			case R.id.ll_mine_hps:// 帮助与反馈
				ActionRegistry.getEventLogAction().getMessage(mContext, null,
						"2006.11");
				startActivity(new Intent(mContext, MineHelpSupportA.class));
				break;
			case R.id.ll_mine_ms:// 比赛
				// Unlike the other gated cases, this one also checks mPlayer for null before
				// reading its fields.
				if (mPlayer != null && ((mPlayer.Mobile != null && !mPlayer.Mobile.equals(""))
						|| !TextUtils.isEmpty(mPlayer.UnionId))) {
					startActivity(new Intent(mContext, MyMatchListActivity.class));
				} else {
					HomeA.sendTabMessage(1, 0);
				}
				break;
			case R.id.ll_clear_cache:// 清缓存
				// With cacheSize null (never measured) or 0, a no-cache toast is shown instead of
				// the dialog.
				if (cacheSize != null && cacheSize > 0) {
					if (!cacheDialogShowing) {
						cacheDialogShowing = true;
						AlertDialogHelper.showConfirmDialog(mContext,
								R.string.clear_cache_title,
								R.string.clear_cache_desc,
								R.string.clear,
								new AlertDialogHelper.ConfirmListener() {
							@Override
							public void clickOk() {
								// Deletes the whole disk cache directory. Setting cacheSize to 0
								// afterwards makes further taps show the no-cache toast until
								// updateCacheSize runs again.
								com.caldelio.common.utils.CommonUtils.deleteRecursively(ImageLoader.getInstance().getDiskCache()
										.getDirectory());
								cacheSizeTextView.setText("0KB");
								cacheSize = 0.0;
								cacheDialogShowing = false;
								ToastUtils.showToastText(
										mContext,
										CommonUtils.getStringResource(mContext,
												R.string.clear_complete_msg));
							}

							@Override
							public void clickCancel() {
								cacheDialogShowing = false;
							}
						});
					}
				} else {
					ToastUtils.showToastText(
							mContext,
							CommonUtils.getStringResource(mContext,
									R.string.no_cache_file));
				}
				// The event is logged on every tap of this row, whether or not a dialog opened.
				ActionRegistry.getEventLogAction().getMessage(mContext, null,
						"2006.04");
				break;
			case R.id.ll_mine_spf:// 分享
				beginShare();
				break;
			case R.id.rl_phone_bind:
				ActionRegistry.getEventLogAction().getMessage(getActivity(), null,
						"2006.10");
				// The popup is anchored to the activity's fl_home_content view, at bottom centre
				// with no offset.
				pop.showAtLocation(getActivity().<View>findViewById(
						R.id.fl_home_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				maskView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityCreated(@Nullable
								  final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The Bluetooth check runs here rather than in onCreate, once the activity exists.
		checkBluetoothFeature();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds whenever a bind was requested, i.e. when bluetoothAdapter is non-null, whether
		// or not a connection is currently delivered.
		if (bluetoothSupported) {
			if (bluetoothAdapter != null) {
				mContext.unbindService(bluetoothConnection);
			}
		}
	}
}
