/*
 * Requests a password-reset code for a mobile number. The body comes from mobileKeys and params,
 * and the reply is reduced to "SUC" or null for the listener. Each outcome shows its own toast,
 * and the listener never sees the raw server text.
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
 * 重置密码
 */
public class ForgotPasswordRequest implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
        String body = JsonRequestBuilder.buildRequest(ApiParamKeys.mobileKeys, params, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/forgotPasswd";
        HttpSender.postRequest(context, url, body, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String msg) {
                // Any reply containing "SUC" counts as sent, and the listener gets the fixed
                // string "SUC", not the server text.
                if(msg.contains("SUC")) {
                    ToastUtils.showToastResId(context, R.string.toast_code_sent);
                    listener.loadingOver("SUC");
                } else {
                    listener.loadingOver(null);
                    // Every non-success reply reports null, and only the toast differs. ERR.22
                    // maps to toast_phone_not_registered, and every other reply maps to
                    // toast_enter_valid_mobile.
                    if (msg.contains("ERR.22")) {
                        ToastUtils.showToastResId(context, R.string.toast_phone_not_registered);
                    } else {
                        ToastUtils.showToastResId(context, R.string.toast_enter_valid_mobile);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.loadingOver(null);
                // The exception class name inside msg picks the toast: connect timeout, read
                // timeout, or the generic retry message.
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
