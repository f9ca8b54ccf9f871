/*
 * Posts a request for new messages to the sns/getNewMsg endpoint and reports the outcome through
 * the listener. The request body pairs the playerFeedKeys field with the caller's params under
 * "User". Each callback path calls loadingOver once: with the raw result when it contains SUC,
 * with "ERR.21" when it carries that code, and with null for any other reply or a network failure.
 */
package app.callback;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;


/**
 * 获取消息的通用方法
 */
public class MessageFetcher implements app.callback2.MessageFetcher, ApiParamKeys {
    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... params) {
        String requestJson = JsonRequestBuilder.buildRequest(playerFeedKeys, params, "User");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/getNewMsg", requestJson, new HttpCallback() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener is told first, so loading ends before a toast is chosen by matching
                // exception names in the failure message.
                listener.loadingOver(null);
                if (msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.ConnectTimeout);
                } else if (msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.BaseTimeOutError);
                } else {
                    ToastUtils.showToastResId(context, R.string.other_Error);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                Logger.errorLong("MSG", result);
                // SUC is checked before ERR.21, so a reply containing both counts as a success and
                // is passed on whole.
                if (result.contains("SUC")) {
                    listener.loadingOver(result);
                } else {
                    if (result.contains("ERR.21")) {
                        listener.loadingOver("ERR.21");
                    } else {
                        listener.loadingOver(null);
                    }
                }
            }
        });

    }
}
