/*
 * Asks the server to issue a migrate code. The params are keyed by thirdPartyBindKeys and posted
 * to issueMigrateCode, and on success the raw reply goes to the listener unchanged. On failure the
 * listener gets null and a toast explains the cause.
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
 * 生成迁入码
 */

public class IssueMigrateCodeRequest implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
        String body = JsonRequestBuilder.buildRequest(ApiParamKeys.thirdPartyBindKeys, params, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/issueMigrateCode";
        HttpSender.postRequest(context, url, body, new HttpCallback() {

            @Override
            public void onSuccess(String msg) {
                // There is no success check here. A reply carrying a server error code is still
                // passed through as text for the caller to inspect.
                listener.loadingOver(msg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.loadingOver(null);
                // msg is null-checked before matching, so a failure with no message falls through
                // to the generic retry toast instead of throwing.
                if (msg != null && msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.ex_timeout_conn);
                } else if (msg != null && msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.ex_timeout_so);
                } else {
                    ToastUtils.showToastResId(context, R.string.toast_network_error_retry);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
