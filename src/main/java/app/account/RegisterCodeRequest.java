/*
 * Requests a registration code for a mobile number from registerCode. The reply is reduced to one
 * of three listener values: "SUC", "ERR.21", or null. Toasts are shown for the sent, failed and
 * network cases. The ERR.21 case shows none, leaving the message to the caller.
 */
package app.account;

import android.content.Context;

import com.caldelio.Smarthelper.R;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 发送验证码用于注册帐号
 */
public class RegisterCodeRequest implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
        String body = JsonRequestBuilder.buildRequest(ApiParamKeys.mobileOnlyKeys, params, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/registerCode";
        HttpSender.postRequest(context, url, body, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String msg) {
                if(msg.contains("SUC")) {
                    // The listener is called before the toast, so the caller's reaction to "SUC"
                    // runs first.
                    listener.loadingOver("SUC");
                    ToastUtils.showToastResId(context, R.string.toast_code_sent);
                } else {
                    // Matching is by substring, so any reply containing "ERR.21" takes this
                    // branch.
                    if (msg.contains("ERR.21")) {
                        listener.loadingOver("ERR.21");
                    } else {
                        listener.loadingOver(null);
                        ToastUtils.showToastResId(context, R.string.toast_code_send_failed);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Every transport failure reports null, and the kind of timeout only changes the
                // toast.
                listener.loadingOver(null);
                if (msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.ex_timeout_conn);
                } else if (msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.ex_timeout_so);
                } else {
                    ToastUtils.showToastResId(context, R.string.toast_network_error_retry);
                }
            }
        });

    }
}
