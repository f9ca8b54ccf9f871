/*
 * Sends a bind-phone request. The params are turned into a JSON body under the bindMobileKeys keys
 * and posted to the bindPhone endpoint through HttpSender. On success the listener gets the raw
 * server text, and on any transport failure it gets null. Callers must treat null as "the request
 * did not complete" and parse the text themselves.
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
 * 绑定手机号
 */

public class BindPhoneRequest implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
        String body = JsonRequestBuilder.buildRequest(ApiParamKeys.bindMobileKeys, params, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/bindPhone";
        HttpSender.postRequest(context, url, body, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String msg) {
                listener.loadingOver(msg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.loadingOver(null);
				// The failure text is matched by exception class name. A connect timeout and a
				// read timeout each get their own toast, and anything else gets the generic retry
				// toast.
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
