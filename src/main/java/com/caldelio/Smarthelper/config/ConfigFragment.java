/*
 * Base fragment whose onCreate calls initBaseData to set up the hosting activity, a loading
 * dialog, the VooCache, a private preferences file and the stored player, which subclasses then
 * use directly. It also offers toast helpers, a cached storage path, and a root view that consumes
 * every touch. FlingListener turns a rightward fling into a message to HomeA or LoginMA, depending
 * on type.
 */
package com.caldelio.Smarthelper.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import app.account.PlayerStore;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.ToastUtils;

import java.io.File;

import app.util.GeoUtils2;

/**
 * Fragment配置基类
 *
 */
public class ConfigFragment extends Fragment implements ApiParamKeys, View.OnTouchListener {

    /**
     * Chooses the fling target: 1 sends a tab message to HomeA, and any other value sends a step
     * message to LoginMA.
     */
    public int type;
    public GestureDetector mGestureDetector;

    /**
     * Fragment管理的Activity
     */
    public Activity mContext;

    /**
     * 圆形进度对话框
     */
    public LoadingDialog mProgressDialog;

    /**
     * Fragment的SharedPreferences
     */
    public SharedPreferences mSP;

    /**
     * 本地数据库操作类
     */
    public VooCache mVooCache;
    public Player mPlayer;


    /**
     * 显示Toast
     *
     * @param text
     */
    public void toastInfo(String text) {
        ToastUtils.showToastText(mContext, text);
    }

    /**
     * 显示Toast
     *
     * @param textId
     */
    public void toastInfo(int textId) {
        ToastUtils.showToastResId(mContext, textId);
    }

    public int getStatusHeight() {
        return GeoUtils2.getStatusBarHeight(mContext);
    }

    /**
     * Order matters: mContext must be set before the preferences are opened, and mVooCache before
     * the player is loaded.
     */
    public void initBaseData() {
        // 初始化Context
        mContext = getActivity();
        // 初始化ProgressDialog
        mProgressDialog = new LoadingDialog(getActivity());
        // 初始化VooCache
        mVooCache = VooCache.get(getActivity());
        // 初始化SharedPreferences
        mSP = mContext.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
        // 初始化玩家
        mPlayer = PlayerStore.loadFrom(mVooCache);
    }

    /**
     * Fragment系统方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private String pathStr;

    /**
     * The path is resolved once and cached; if reading external storage throws, the app cache
     * directory is used instead. Both forms end in "/caldelio/".
     */
    public String getPathStr() {
        if (pathStr == null) {
            try {
                File file = Environment.getExternalStorageDirectory();
                pathStr = file.getAbsolutePath() + "/caldelio/";
            } catch (Exception e) {
                pathStr = mContext.getCacheDir().getAbsolutePath() + "/caldelio/";
            }
        }
        return pathStr;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view, so touches do not reach views
        // lying beneath the fragment.
        return true;
    }

    public class FlingListener extends GestureDetector.SimpleOnGestureListener {
        public final int minDistance = 100; // 最小距离
        public final int minVelocity = 200; // 最小速度

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Fires only on a left-to-right fling. For example, a 150 px move at -300 px/s
            // qualifies because 150 > 100 and 300 > 200; a right-to-left move never does.
            if (e2.getX() - e1.getX() > minDistance && Math.abs(velocityX) > minVelocity) {
                if(type == 1){//首页
                    HomeA.sendTabMessage(2, HomeA.lastSelectedTab);
                }else{//登录页
                    LoginMA.sendStepMessage(2, LoginMA.currentStep);
                }

            }
            // The fling is reported as consumed whether or not it qualified.
            return true;
        }
    }

    public void beginShare() {
        //分享
    }

    private String shareTitle = "FAIRWAYPRO智能助手";
    private String shareIntro = "专业高尔夫球场测距工具,免费提供全国500+球会数据,欢迎下载使用!";
    private String shareUrl = "https://m.fairwaypro-app.example/appinstall.html?c=9009";
    protected OnekeyShare oks;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets this fragment's onTouch as the root view's touch listener; a subclass override that
        // skips super loses it.
        view.setOnTouchListener(this);
    }


    public void setContext(Context mContext) {
        // The argument must be an Activity, or the cast throws ClassCastException.
        this.mContext = (Activity) mContext;
    }


    private long mLastClickTime = 0;

}
