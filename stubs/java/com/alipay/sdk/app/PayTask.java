/* Stand-in for the Alipay SDK (com.alipay.sdk.app), a payment service that is not rebuilt: every payment
   answers unpaid (resultStatus 6001, cancelled), so nothing is ever bought through it. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
