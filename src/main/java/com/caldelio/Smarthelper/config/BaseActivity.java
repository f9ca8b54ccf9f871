/*
 * Base activity for the app's screens. It fixes the font scale at 1 when its base context is
 * attached, and it resets the resource configuration to defaults on every resource lookup, so text
 * size ignores the system setting. onCreate registers the activity with ActivityStack, opens the
 * VooCache and then loads the stored player from it; onDestroy unregisters the activity.
 * Permission results pass through EasyPermissions back into the two callbacks here, and any denial
 * opens the app-settings dialog.
 */
package com.caldelio.Smarthelper.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import app.account.PlayerStore;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.ActivityStack;

import java.util.List;

import app.util.GeoUtils2;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity基类
 *
 */
public class BaseActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
   public Player mPlayer;
   public VooCache mVooCache;

    /**
     * Must run from attachBaseContext, before resources are first read, because
     * applyOverrideConfiguration is only accepted before that point.
     */
    private void overrideFontScale(Context context) {
        if(context == null){
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1f;
        applyOverrideConfiguration(configuration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        overrideFontScale(newBase);
    }


    @Override
    public Resources getResources() {
        // Each call builds a default Configuration, whose font scale is 1, and applies it to the
        // shared Resources, undoing any system font scaling.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    public  int getStatusHeight(){
        return GeoUtils2.getStatusBarHeight(this);
    }
    
    /**
     * 系统方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入Activity管理
        ActivityStack.getInstance().push(this);
        // The cache must exist before loadPlayer runs, because loadPlayer reads the player from
        // it.
        mVooCache = VooCache.get(this);
        // 初始化玩家
        loadPlayer();
    }

    /** Loads the stored player; WelcomeA and CaldeLioAdvertA override it to keep their own copy. */
    public void loadPlayer() {
        mPlayer = PlayerStore.loadFrom(mVooCache);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除Activity
        ActivityStack.getInstance().remove(this);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shown on every denial, whatever the request code.
        new AppSettingsDialog.Builder(this).build().show();
    }
}
