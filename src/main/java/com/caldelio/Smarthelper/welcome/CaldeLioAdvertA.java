/*
 * Shows a full-screen advert picture passed in through intent extras, runs a countdown over it,
 * and then sends the user onward. onCreate reads the extras and wires the views, and
 * onAttachedToWindow loads the picture with Glide and starts the countdown once the picture
 * arrives. A failed load, the countdown ending, a skip, or a tap on the skip area all call
 * routeByLogin. routeByLogin opens the login screen when no player is stored, and otherwise
 * re-checks the session through callBack, which opens the home screen or forces a logout.
 */
package com.caldelio.Smarthelper.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.widgets.TimerView;

import app.account.PlayerStore;
import app.account.SessionResumeGuard;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import timer.TimerListener;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

/**
 * CaldeLioAdvertA
 * 广告调用封装类
 */
public class CaldeLioAdvertA extends BaseActivity implements View.OnClickListener,
        TimerListener {
    public TimerView timer;
    public RelativeLayout rl_advert;
    public ImageView iv_pic;
    public String picUrl;
    public String adUrl;
    public String stayTime;
    public boolean isFirst = true;
    /**
     * mPlayer当前登录用户信息，当登录用户，加载完广告后，直接加载主页
     */
    public Player player;
    /**
     * Both login requests in verifyLoginSession share this listener, so onCreate creates it before
     * any routing can happen.
     */
    public LoadingOverListener callBack;

    public final void initLoadCallback() {
        callBack = new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // A response that SessionResumeGuard rejects ends in a forced logout with no home
                // screen. Any other result opens home.
                if (SessionResumeGuard.isRejectedResponse(obj)) {
                    SessionResumeGuard.forceLogout(CaldeLioAdvertA.this);
                    return;
                }
                openHome();
            }
        };
    }

    /**
     * player is filled by loadPlayer from PlayerStore. When it is null, the session check is
     * skipped and the login screen opens.
     */
    public final void routeByLogin() {
        if (player != null) {
            verifyLoginSession();
        } else {
            goToLogin();
        }
    }

    public final void openHome() {
        startActivity(new Intent(CaldeLioAdvertA.this, HomeA.class));
        finish();
    }

    public final void initView() {
        Intent intent = getIntent();
        picUrl = intent.getStringExtra("PicUrl");
        adUrl = intent.getStringExtra("ADUrl");
        stayTime = intent.getStringExtra("StayTime");
        timer = findViewById(R.id.advert_timer);
        rl_advert = findViewById(R.id.rl_advert_skip);
        iv_pic = findViewById(R.id.iv_advert_pic);
        // The StayTime extra is multiplied by 1000, so an extra of "5" gives a duration of 5000.
        // The extra must be a decimal integer string for parseInt.
        timer.setDuration(Integer.parseInt(stayTime) * 1000);
        timer.setListener(this);
        rl_advert.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
    }

    @Override
    public void loadPlayer() {
        player = PlayerStore.load(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttachedToWindow can run more than once, and isFirst limits the picture load to the
        // first attachment. With an empty picUrl, nothing is loaded and the countdown is not
        // started here.
        if (isFirst) {
            isFirst = false;
            if (TextUtils.isEmpty(picUrl))
                return;
            Glide.with(this).load(picUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // 网络加载失败
                            routeByLogin();
                            // Returning false leaves Glide's default failure handling in place
                            // after routing has been triggered.
                            return false;
                        }

                        // The countdown starts only once the picture is ready, so download time
                        // does not count against the display time.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // 网络加载成功
                            timer.startAnimation();
                            return false;
                        }
                    })
                    .into(
                            iv_pic);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_advert_skip:
                timer.stopAnimation();
                routeByLogin();
                break;
            case R.id.iv_advert_pic:
                // A tap on the picture does nothing when adUrl is empty. Otherwise the countdown
                // is stopped before the next screens are started and this activity finishes.
                if (!TextUtils.isEmpty(adUrl)) {
                    timer.stopAnimation();

                    Uri uri = Uri.parse(adUrl);
                    if (player != null) {
                        // Home, or login in the else branch, is started before the ACTION_VIEW
                        // intent so the link opens on top of it.
                        startActivity(new Intent(CaldeLioAdvertA.this, HomeA.class));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        finish();
                    } else {
                        Intent transfer = new Intent(CaldeLioAdvertA.this,
                                LoginMA.class);
                        transfer.putExtra("fromActivityKey", 200);
                        startActivity(transfer);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.caldelio_advert_layout);
        initLoadCallback();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the activity is destroyed, including after it finishes itself
        // while routing.
        timer.stopAnimation();
    }

    @Override
    public void onTimeout() {
        routeByLogin();
    }

    @Override
    public void onSkip() {
        routeByLogin();
    }

    /**
     * Description: 校验登录用户信息，有网络时按手机号或UnionId请求会话状态，否则直接进入主页
     */
    public final void verifyLoginSession() {
        // player is read without a null check here, which relies on routeByLogin calling this only
        // with a stored player.
        if (CommonUtils.isNetworkAvailable(this)) {
            // A mobile number takes precedence over UnionId. With neither, or with no network, no
            // session request is made and home opens directly.
            if (player.Mobile != null && !player.Mobile.equals("")) {
                ActionRegistry.getLoginAction().getMessage(this, callBack,
                        CommonUtils.resetDeviceId(this), player.Mobile, player.Password, "");
            } else if (!TextUtils.isEmpty(player.UnionId)) {
                ActionRegistry.getWxLoginAction().getMessage(this, callBack,
                        player.UnionId, "1", CommonUtils.resetDeviceId(this));
            } else {
                openHome();
            }
        } else {
            openHome();
        }
    }

    public final void goToLogin() {
        Intent transfer = new Intent(CaldeLioAdvertA.this, LoginMA.class);
        transfer.putExtra("fromActivityKey", 200);
        startActivity(transfer);
        finish();
    }
}
