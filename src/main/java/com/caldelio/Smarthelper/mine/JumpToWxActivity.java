/*
 * Completes a coin exchange through a WeChat login. On creation it starts a background check for
 * WeChat, registers on EventBus and reads the coin amount passed by ChangeCoinActivity. The button
 * starts a WeChat login only after the check has found WeChat. The resulting WxLoginEvent supplies
 * an openId, which is sent with the player id and the amount in the exchange request, and a
 * response containing SUC sets result 9001 and closes the screen.
 */
package com.caldelio.Smarthelper.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.WechatManager;
import com.caldelio.helper.bean.WxLoginEvent;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JumpToWxActivity extends BaseA {

    /**
     * Coin count string from the caller's selection, such as "1200", sent unchanged as the
     * exchange amount.
     */
    public String rmbAmount;

    /**
     * Result of checkWxInstalled: 0 while the check runs, 1 if WeChat is installed, 2 if not.
     */
    public int wxCheckState;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_to_wx);
        title(R.string.add_wx);
        checkWxInstalled();
        EventBus.getDefault().register(this);
        Intent intent = getIntent();

        rmbAmount = intent.getStringExtra("coin_exchange_rmb");


        findViewById(R.id.btn_jump_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 the tap is ignored because the check has not finished yet. At 2 a toast
                // explains why nothing happens.
                if(wxCheckState == 2){
                    ToastUtils.showToastResId(mContext, R.string.wx_not_installed);
                }else if (wxCheckState ==0){
                    return;
                }else {
                    WechatManager.getInstance().getApi(JumpToWxActivity.this);
                    WechatManager.getInstance().sendLoginRequest(JumpToWxActivity.this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, and the shared isRegistered flag is reset when
        // the screen goes away.
        EventBus.getDefault().unregister(this);
        SmartHelperApplication.isRegistered = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WxLoginEvent wxLoginEvent) {
        // An empty openId means the login gave no usable identity, so only a failure toast is
        // shown.
        if (!TextUtils.isEmpty(wxLoginEvent.getOpenId())) {
            SmartHelperApplication.isRegistered = true;
            exchangeCoinForOpenId(wxLoginEvent.getOpenId());
        } else {
            ToastUtils.showToastResId(this, R.string.wx_bind_failed);
        }
    }

    public final void exchangeCoinForOpenId(String openId) {
        showProgressDialog(R.string.submitting_coins);
        InfoAction.getInstance().exchangeCoin(new NetworkCallback<String>() {
            @Override
            public void onSuccess(String openId) {
                // The parameter holds the response text, not an openId. Only a text containing SUC
                // ends the screen, with that text placed in the result intent.
                if (openId.contains("SUC")) {
                    Intent intent = new Intent(JumpToWxActivity.this, ChangeCoinActivity.class);
                    intent.putExtra("coin_exchange_rmb", openId);
                    setResult(9001, intent);
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                ToastUtils.showToastResId(JumpToWxActivity.this, R.string.cashway_err_other);
                // Every error shows a toast, but only a message containing ERR.25 closes the
                // screen; any other error leaves it open for another attempt.
                if (message.contains("ERR.25")) {
                    JumpToWxActivity.this.finish();
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog opened at the start of exchangeCoinForOpenId.
                super.onFinish();
                dismissProgressDialog();
            }
        }, mPlayer.Id, rmbAmount, openId, "5");
    }
    public final void checkWxInstalled(){
        new AsyncTask<String, Integer, Integer>() {
            @Override
            public Integer doInBackground(String... strings) {

                // The check runs off the main thread, and onPostExecute then stores 1 or 2 on the
                // main thread.
                if(CommonUtils.isWeChatInstalled(JumpToWxActivity.this)){
                    return 1;
                }else {
                    return 2;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                wxCheckState = integer;
            }
        }.execute("");
    }

}
