/*
 * Posts a reply-status request to the API's sns/getReplyStatus endpoint and reduces the answer to
 * one value for the given listener. The request body pairs playerDocKeys with the caller's params
 * under the name Reply. A successful response yields "ERR.22" only when its body contains that
 * text and not "SUC", and "SUC" otherwise. A failed request yields null and shows a toast for the
 * kind of failure.
 */
package app.callback;

import android.content.Context;

import com.caldelio.Smarthelper.R;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class ReplyStatusChecker implements MessageFetcher, ApiParamKeys {
    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... params) {
        String request = JsonRequestBuilder.buildRequest(ApiParamKeys.playerDocKeys, params, "Reply");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/getReplyStatus", request, new HttpCallback() {
            @Override
            public void onSuccess(String obj) {
                Logger.errorLong("DOCSTATUS", obj);
                // "SUC" is checked first, so a body containing both markers reports "SUC". Any
                // unrecognised body also reports "SUC".
                if (obj.contains("SUC")) {
                    listener.loadingOver("SUC");
                } else if (obj.contains("ERR.22")) {
                    listener.loadingOver("ERR.22");
                } else {
                    listener.loadingOver("SUC");
                }

            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // The listener receives null before the toast. The toast is chosen by searching
                // msg for the timeout exception names.
                listener.loadingOver(null);
                if (msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.ex_timeout_conn);
                } else if (msg.contains("SocketTimeoutException")) {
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
