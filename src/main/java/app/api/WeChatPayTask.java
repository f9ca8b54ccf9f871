/*
 * Starts a WeChat Pay payment from order fields supplied by the caller: pay creates and registers
 * an IWXAPI for the app ID, fills a PayReq, and sends it to the WeChat client.
 */
package app.api;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.caldelio.Smarthelper.config.SmartHelperApplication;

/**
 * 微信支付
 */
public class WeChatPayTask {

    public static WeChatPayTask instance;
    public IWXAPI api;

    public static WeChatPayTask getInstance() {
        if (instance == null) {
            instance = new WeChatPayTask();
        }
        return instance;
    }


    public void pay(String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        api = WXAPIFactory.createWXAPI(SmartHelperApplication.getAppContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();

        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        // packageValue is the fixed string Sign=WXPay, while partner, prepay, nonce, timestamp and
        // sign are copied unchanged from the arguments.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;

        api.sendReq(req);
    }
}
