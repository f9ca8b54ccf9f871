package com.caldelio.Smarthelper.wxapi;

import com.caldelio.helper.bean.PayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXPayEntryActivity extends WechatHandlerActivity {

    /**
     * WeChat's reply to a payment (PayVipActivity, PayOrderA): its code goes to the paying screen as a PayEvent.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new PayEvent(resp.errCode));
        }
        super.onResp(resp);
    }
}
