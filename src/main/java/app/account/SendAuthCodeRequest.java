/*
 * Sends a verification code for the scene given in params, keyed by sceneKeys, via sendAuthCode.
 * Success is reported as the fixed string "SUC" with a toast. A non-success reply is passed
 * through as its raw text. A transport failure is reported as null, with a toast chosen from the
 * failure message.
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
 * 发送验证码
 */

public class SendAuthCodeRequest implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... params) {
        String body = JsonRequestBuilder.buildRequest(ApiParamKeys.sceneKeys, params, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/sendAuthCode";
        HttpSender.postRequest(context, url, body, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String msg) {
                if (msg.contains("SUC")) {
                    listener.loadingOver("SUC");
                    ToastUtils.showToastResId(context, R.string.toast_code_sent);
                } else {
                    // No toast is shown here, so the caller must show the server's error itself.
                    listener.loadingOver(msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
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
