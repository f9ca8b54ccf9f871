/*
 * Runs the launch screen: after an optional privacy dialog it plays a logo animation, may show an
 * advert with a countdown, and then opens the first-run guide, the login screen or the home tab.
 * The animation's start copies bundled images and loads the stored player, and its end routes
 * onward unless an advert is pending. advertCallback stores the advert data and, when that data
 * asks for an advert, loads the picture. The picture's load result, the countdown ending, a skip
 * or a tap then does the routing. shouldLoadAdvert holds back the animation-end routing, and
 * skip_calcelByPic makes advert results that arrive after that routing do nothing.
 */
package com.caldelio.Smarthelper.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.welcome.beans.CaldeLioAdvertBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.widgets.TimerView;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.utils.PrivacyKt;

import app.account.PlayerStore;
import app.account.SessionResumeGuard;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import kotlin.Unit;

import timer.TimerListener;

/**
 * WelcomeA
 * 欢迎界面，同时具有广告功能，推送消息跳转功能
 */
public class WelcomeA extends BaseActivity implements Animation.AnimationListener, ApiParamKeys,
        View.OnClickListener, TimerListener {

    public LinearLayout ll_loading;

    // 预览广告的数据对象
    public CaldeLioAdvertBean advertBean;

    // 登录成功回调
    public LoadingOverListener loginCallback;

    // 广告数据加载回调
    public LoadingOverListener advertCallback;
    public TimerView timer;
    public RelativeLayout rl_advert;
    public RelativeLayout rl_skip;
    public ImageView iv_pic;
    /**
     * Set in initViews and always ends in "/caldelio/", because cacheAssets appends bare file
     * names to it.
     */
    public String cachePath;

    // 动画结束时已跳转，不再展示广告
    public boolean skip_calcelByPic = false;
    public final String mTag = WelcomeA.class.getSimpleName();
    // 是否有广告需要展示
    public boolean shouldLoadAdvert = false;
    public boolean isFirstStart = true;
    /**
     * mPlayer当前登录用户信息，当登录用户，加载完广告后，直接加载主页
     */
    public Player player;
    public SharedPreferences loginPrefs;

    public final void initLoadCallback() {
        loginCallback = new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // A response that SessionResumeGuard rejects forces a logout instead of opening
                // the home tab.
                if (SessionResumeGuard.isRejectedResponse(obj)) {
                    SessionResumeGuard.forceLogout(WelcomeA.this);
                    return;
                }
                goToHomepage();
            }
        };
        advertCallback = new LoadingOverListener() {

            @Override
            public void loadingOver(Object obj) {
                // The result is cast straight to CaldeLioAdvertBean. A null result is allowed,
                // because showAdIfReady checks for it.
                advertBean = (CaldeLioAdvertBean) obj;
                showAdIfReady();
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);

        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes
        // at once without building any views or callbacks' targets.
        boolean isFromPush = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isFromPush) {
            finish();
            return;
        }
        // Until privacy is agreed, no views are built. Agreeing records the choice, initialises
        // app components, and then builds the views, which also starts the logo animation.
        if (!SmartHelperApplication.privacyAgreed) {
            PrivacyKt.showPrivacyDialog(this, () -> {
                SmartHelperApplication app = SmartHelperApplication.getInstance();
                app.setPrivacyAgreed();
                app.initComponents();
                initViews();
                return Unit.INSTANCE;
            });
        } else {
            initViews();
        }
    }

    public final void initViews() {
        setContentView(R.layout.welcome);
        rl_advert = findViewById(R.id.rl_advert);
        ll_loading = findViewById(R.id.ll_loading);
        timer = findViewById(R.id.timer);
        rl_skip = findViewById(R.id.rl_skip);
        iv_pic = findViewById(R.id.iv_pic);
        timer.setListener(this);
        rl_skip.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        // 初始化缓存路径
        try {
            // The path ends with "/" because cacheAssets appends file names directly, giving e.g.
            // ".../caldelio/voo.png". If reading external storage throws, the internal cache
            // directory is used instead.
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/caldelio/";
        } catch (Exception e) {
            cachePath = getCacheDir().getAbsolutePath() + "/caldelio/";
            Log.e(mTag, "获取外部存储目录失败，使用内部缓存目录",
                    e);
        }
        // Cleared before the animation starts so onAttachedToWindow does not start it a second
        // time.
        isFirstStart = false;
        startLogoAnimation();
    }

    public final void routeGuideOrLogin() {
        // The first-run guide takes priority. Only when it is not needed does routing depend on
        // the stored login.
        if (InitGuideActivity.shouldShowGuide(this)) {
            goToGuide();
        } else {
            routeByLogin();
        }
    }

    public final void goToGuide() {
        Logger.error(mTag, "go to guide");
        startActivity(new Intent(this, InitGuideActivity.class));
        finish();
    }

    // 当广加广告图片
    public final void loadAdImage(String url, final String ADUrl,
                             String StayTime) {
        // 开始加载图片
        Logger.error(mTag, "on loading pic");
        // StayTime is multiplied by 1000, so "3" gives a duration of 3000. It must be a decimal
        // integer string.
        timer.setDuration(Integer.parseInt(StayTime) * 1000);
        ImageLoader.getInstance().loadImage(url,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        Logger.error(mTag, "on loading fail");
                        // If skip_calcelByPic is already true, the animation end has routed and a
                        // failure here does nothing. Otherwise the failure routes as if no advert
                        // existed.
                        if (!skip_calcelByPic) {
                            routeGuideOrLogin();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        Logger.error(mTag, "on loading suc");
                        if (!skip_calcelByPic) {
                            // 渲染广告图片
                            ll_loading.setVisibility(View.GONE);
                            rl_advert.setVisibility(View.VISIBLE);
                            iv_pic.setImageDrawable(new BitmapDrawable(getResources(),
                                    loadedImage));
                            // The timer view is initialised with this activity before the
                            // countdown starts, and only once the picture is on screen.
                            timer.initView(WelcomeA.this);
                            // 开始广告计时
                            timer.startAnimation();
                        }
                    }

                    @Override
                    public    void onLoadingCancelled(String imageUri, View view) {
                        // A cancelled load is handled the same way as a failed one.
                        if (!skip_calcelByPic) {
                            routeGuideOrLogin();
                        }
                    }

                });
    }

    public final void cacheAssets() {
        File voo = new File(cachePath + "voo.png");
        File failed = new File(cachePath + "loading_fail.png");

        // The player is loaded here, at animation start. routeByLogin later reads it, so a null
        // result there leads to the login screen.
        player = PlayerStore.load(this);
        Log.e("debug", "mPlayer=" + player);
        // voo.png is copied on every call, after its directory is created if the file is missing.
        // loading_fail.png is copied only when it does not already exist.
        if (!voo.exists()) {
            voo.getParentFile().mkdirs();
        }
        CommonUtils.copyAssetFile("voo.png", cachePath, this);

        if (!failed.exists()) {
            failed.getParentFile().mkdirs();
            CommonUtils.copyAssetFile("loading_fail.png", cachePath, this);
        }
    }

    /**
     * Description: 校验登录用户信息，有网络时按手机号或UnionId请求会话状态，否则直接进入主页
     */
    public final void checkLoginState() {
        // Without a network, the session is not checked and the home tab opens. A mobile number is
        // tried before UnionId.
        if (CommonUtils.isNetworkAvailable(this)) {
            if (player.Mobile != null && !player.Mobile.equals("")) {
                ActionRegistry.getLoginAction().getMessage(this, loginCallback,
                        CommonUtils.resetDeviceId(this), player.Mobile, player.Password, "");
            } else if (!TextUtils.isEmpty(player.UnionId)) {
                ActionRegistry.getWxLoginAction().getMessage(this, loginCallback,
                        player.UnionId, "1", CommonUtils.resetDeviceId(this));
            } else {
                goToHomepage();
            }
        } else {
            goToHomepage();
        }
    }

    /**
     * 有登录信息时校验会话，否则上报原因并进入登录页。
     */
    public final void routeByLogin() {
        // A player whose Mobile and UnionId are both empty is treated the same as no player.
        if (player == null
                || (TextUtils.isEmpty(player.Mobile) && TextUtils.isEmpty(player.UnionId))) {
            reportLoginFailure();
            goToLogin();
        } else {
            checkLoginState();
        }
        // Both preference flags are set to true after either branch, whichever screen has been
        // started.
        if (loginPrefs != null) {
            loginPrefs.edit().putBoolean("updatebooleanKey", true).apply();
            loginPrefs.edit().putBoolean("booleanKey", true).apply();
        }
    }

    // 上报登录信息缺失的原因
    public final void reportLoginFailure() {
        String status = PlayerStore.getStatus(this, player);
        // Maps the stored status to an event code. For example, "deserialize_fail" gives "2033.02"
        // and "empty_identity" gives "2033.03", while any other value, including null, gives
        // "2033.01".
        String type = "deserialize_fail".equals(status) ? "2033.02"
                : "empty_identity".equals(status)
                ? "2033.03" : "2033.01";
        Logger.error(mTag, "login state missing, reason=" + status);
        // No listener is passed, so nothing here reacts to the outcome of the report.
        ActionRegistry.getEventLogAction().getMessage(this, null, type);
    }

    public final void goToLogin() {
        Logger.error(mTag, "go to login");
        Intent transfer = new Intent(WelcomeA.this, LoginMA.class);
        transfer.putExtra("fromActivityKey", 200);
        startActivity(transfer);
        finish();
    }

    /**
     * 收到广告数据时检查广告是否可以进行加载
     */
    public final void showAdIfReady() {
        // shouldLoadAdvert is set whenever the data asks for an advert. The picture loads only if
        // the animation end has not already routed.
        if (advertBean != null && advertBean.showAd) {
            shouldLoadAdvert = true;
            if (!skip_calcelByPic) {
                loadAdImage(advertBean.PicUrl,
                        advertBean.ADUrl, advertBean.StayTime);
            }
        }
    }

    /**
     * 开始Logo动画
     */
    public final void startLogoAnimation() {
        Animation anim;
        // reset and clearAnimation restart the animation from its beginning even if imageView1 was
        // already animating.
        anim = AnimationUtils.loadAnimation(WelcomeA.this, R.anim.loading);
        anim.reset();
        anim.setAnimationListener(this); // 添加动画执行事件
        ImageView v = findViewById(R.id.imageView1);
        v.clearAnimation();
        v.startAnimation(anim);
    }

    @Override
    public void loadPlayer() {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // 动画开始
        if (SmartHelperApplication.privacyAgreed) {
            // The asset copy and player load run only after privacy consent.
            cacheAssets();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //当不显示广告时，跳转
        if (!shouldLoadAdvert) {
            // The flag is set before routing so advert data or picture results that arrive
            // afterwards are ignored.
            skip_calcelByPic = true;
            routeGuideOrLogin();
            Logger.error(mTag, "on skip by animation end");
        }
        // 动画结束
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ll_loading is bound only in initViews, which clears isFirstStart itself, so the
        // animation is not started by both paths.
        if (isFirstStart && ll_loading != null) {
            isFirstStart = false;
            // 初次使用启动动画：
            startLogoAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_skip:
                timer.stopAnimation();
                routeGuideOrLogin();
                break;
            case R.id.iv_pic:
                // A tap opens the advert link over the next screen. That screen is the home tab
                // for a stored player and the login screen otherwise; then ACTION_VIEW is started
                // on top and this activity finishes.
                if (!TextUtils.isEmpty(advertBean.ADUrl)) {
                    timer.stopAnimation();
                    Uri uri = Uri.parse(advertBean.ADUrl);
                    if (player != null) {
                        startActivity(new Intent(WelcomeA.this, HomeTabActivity.class));
                    } else {
                        Intent transferGoLogin = new Intent(WelcomeA.this,
                                LoginMA.class);
                        transferGoLogin.putExtra("fromActivityKey", 200);
                        startActivity(transferGoLogin);
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    finish();
                }
                break;
            default:
                break;
        }
    }


    public final void goToHomepage() {
        Logger.error(mTag, "go to homepage");
        Intent transfer = new Intent(WelcomeA.this, HomeTabActivity.class);
        // Passes on the Jpush_type extra from the launching intent, which is null when the intent
        // had none.
        transfer.putExtra("Jpush_type", getIntent().getStringExtra("Jpush_type"));
        startActivity(transfer);
        finish();
    }

    @Override
    public void onTimeout() {
        // Unlike the home tab route, timeout and skip both go through the guide check before login
        // routing.
        routeGuideOrLogin();
    }

    @Override
    public void onSkip() {
        routeGuideOrLogin();
    }

    public boolean unusedFlag = true;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is bound only in initViews, which does not run if the activity finished early or
        // privacy was never agreed.
        if (timer != null) {
            timer.stopAnimation();
        }
    }

    public boolean startflag = true;

    @Override
    public void onStart() {
        super.onStart();
        // startflag limits this block to the first onStart, so callbacks are not replaced on later
        // restarts.
        if (startflag) {
            startflag = false;
            initLoadCallback();
            // Moves the VooCache directory from the cache directory into the files directory.
            CommonUtils.moveDirectory(getCacheDir() + "/caldelio/VooCache", getFilesDir() + "/caldelio/VooCache");
        }
    }

}
