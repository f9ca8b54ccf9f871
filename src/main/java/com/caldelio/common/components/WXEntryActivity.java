package com.caldelio.common.components;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.bean.WxLoginEvent;
import com.caldelio.helper.config.ActivityStack;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.greenrobot.eventbus.EventBus;

import app.account.CounterHolder;
import app.util.ActionRegistry;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import cn.sharesdk.wechat.utils.WechatSignIn;

public class WXEntryActivity extends WechatHandlerActivity {


    /**
     * A message from WeChat brings this app forward through its own launch intent.
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        //app接收到微信发送的消息
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extend payloads are shown, as a short toast of extInfo. Other payloads are
        // ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * WeChat's reply to the sign-in the login or register page asked for (CounterHolder 1 or 2):
     * the WeChat account logs in, and the login request routes on from the screen below. Any other
     * sign-in reply (the coin exchange's) goes on as a WxLoginEvent with the account's openId, or with
     * none when the sign-in failed or was cancelled.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && CounterHolder.getInstance().getCount() == 0) {
            EventBus.getDefault().post(new WxLoginEvent(resp.errCode == BaseResp.ErrCode.ERR_OK
                    ? WechatSignIn.openIdOf(((SendAuth.Resp) resp).code) : null));
        } else if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            CounterHolder.getInstance().setCount(0);
            Activity below = ActivityStack.getInstance().getTopActivity();
            ActionRegistry.getWxLoginAction().getMessage(below != null ? below : this, result -> { },
                    WechatSignIn.unionIdOf(((SendAuth.Resp) resp).code), "1", CommonUtils.resetDeviceId(this));
        }
        super.onResp(resp);
    }
}
