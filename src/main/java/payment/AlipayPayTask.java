package payment;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/** Pays an Alipay order string through the Alipay SDK and gives back its result map (resultStatus, result, memo). */
public class AlipayPayTask {

    private final Activity activity;

    public AlipayPayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payAndGetResult(String orderInfo, boolean showLoading) {
        return new PayTask(activity).payV2(orderInfo, showLoading);
    }
}
