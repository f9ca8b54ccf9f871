/*
 * Base for the app's activities. setContentView places each screen's layout in a shared frame
 * under a toolbar, and the toolbar helpers set its title, back text and action item. onCreate
 * loads the cached player, creates the loading dialog and adds the activity to ActivityStack.
 * onDestroy dismisses the dialog and removes the activity again. Permission results go to
 * EasyPermissions, and attachBaseContext pins the font scale at 1.
 */
package com.caldelio.helper.config;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.utils.KeyboardUtils;

import java.util.List;

import app.util.GeoUtils2;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.account.PlayerStore;

/**
 * title, setTitle, backWord, action and actionWord use views found in initToolBar, so they need an
 * earlier call to the wrapping setContentView. After setContentView(id, false) those fields stay
 * null.
 */
@SuppressWarnings("ConstantConditions")
public abstract class BaseA extends AppCompatActivity
        implements View.OnClickListener, ApiParamKeys, EasyPermissions.PermissionCallbacks,
        LoadingDialog.OnDialogBackListener {

    //扫描权限
    public static final int RC_CAMERA_PERM = 1001;
    /**
     * 基于网络的定位
     */
    public static final int RC_LOCATION_PERM = 1002;
    public static final int RC_GPS_PERM = 1003;
    protected Context mContext;
    //配置缓存信息
    public Player mPlayer;
    /**
     * Opened in onCreate and used there to load mPlayer once, when the activity is created.
     */
    public VooCache mVooCache;
    //自定义actionBar
    protected TextView backBtn, titleView, action_tv;
    protected ImageView action_btn;
    protected Toolbar toolbar;
    /**
     * 加载对话框
     */
    public LoadingDialog mProgressDialog;

    /**
     * Parent of the subclass layout, set again on each call to setContentView(int).
     */
    protected FrameLayout flBaseContainer;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The base layout must be set first, so that the findViewById calls below can find the
        // toolbar and the container.
        super.setContentView(R.layout.activity_base);
        initToolBar();
        flBaseContainer = findViewById(R.id.fl_base_container);
        // Clearing the container first means a second call replaces the previous screen layout
        // instead of stacking on top of it.
        flBaseContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, flBaseContainer, true);
    }

    private void initToolBar() {
        toolbar = findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        backBtn = findViewById(R.id.title_back_tv);
        titleView = findViewById(R.id.tv_title);
        action_tv = findViewById(R.id.title_action_tv);
        action_btn = findViewById(R.id.title_user_iv);

        backBtn.setOnClickListener(this);
        // 兼容: Android 4.4及4.4+版本，状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // With a translucent status bar, content draws beneath it, so the toolbar is padded at
            // the top by the status bar height to keep it visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            toolbar.setPadding(0, GeoUtils2.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //配置缓存信息
        mVooCache = VooCache.get(this);
        // The player is read from the cache opened on the line before, so these two calls must
        // keep this order.
        mPlayer = PlayerStore.loadFrom(mVooCache);
        // Paired with removeActivity in onDestroy, so the stack drops the activity when it is
        // destroyed.
        ActivityStack.getInstance().addActivity(this);
        // Created here, so showProgressDialog called before onCreate finds null and shows nothing.
        mProgressDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here. A subclass that overrides onClick without calling
        // super loses back handling, since backBtn's listener is this activity.
        int i = v.getId();
        if (i == R.id.title_back_tv) {
            onBackPressed();
        }
    }

    public void setContentView(int layoutResID, boolean isActionContainer) {
        // With false, the layout is set directly with no base frame or toolbar, and the toolbar
        // fields are not assigned.
        if (isActionContainer) {
            setContentView(layoutResID);
        } else {
            super.setContentView(layoutResID);
        }
    }

    public void title(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void backWord(int resId) {
        backBtn.setText(resId);
    }

    public void action(int drawable, View.OnClickListener listener) {
        action_btn.setVisibility(View.VISIBLE);
        action_btn.setImageResource(drawable);
        action_btn.setOnClickListener(listener);
    }

    public void actionWord(int resString, View.OnClickListener l) {
        action_tv.setVisibility(View.VISIBLE);
        action_tv.setText(resString);
        action_tv.setOnClickListener(l);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * 开启loading
     */
    public void showProgressDialog(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
        setDialogKeyListener();
    }

    public void showProgressDialog(int resid) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getString(resid));
            mProgressDialog.show();
        }
        setDialogKeyListener();
    }

    /**
     * Returns false by default, so no back listener is set; a subclass returns true to receive
     * onDialogBack.
     */
    public boolean isSetBackListener() {
        return false;
    }

    public void setDialogKeyListener() {
        if (mProgressDialog != null) {
            if (isSetBackListener()) {
                mProgressDialog.setOnDialogBackListener(this);
            }
        }
    }

    @Override
    public void onDialogBack() {

    }

    /**
     * 关闭loading
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 打开软键盘
     */
    public void showSoftInput(View et) {

        KeyboardUtils.showSoftInput(et);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        KeyboardUtils.hideSoftInput(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the framework call, EasyPermissions dispatches the result to onPermissionsGranted
        // or onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, for any request code, opens the app settings dialog built by
        // EasyPermissions.
        new AppSettingsDialog.Builder(this).build().show();
    }

    //固定字体缩放比例，不跟随系统设置
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        overrideFontScale(context);
    }

    private void overrideFontScale(Context context) {
        if (context == null) {
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // A fontScale of 1 makes text sizes ignore the user's system font size setting.
        configuration.fontScale = 1;
        // applyOverrideConfiguration must run before getResources or getAssets is first called,
        // which is why this sits in attachBaseContext.
        applyOverrideConfiguration(configuration);
    }
}
