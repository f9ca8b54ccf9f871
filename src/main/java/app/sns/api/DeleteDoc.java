/*
 * Posts to sns/delDoc a body built by JsonRequestBuilder from idPlayerKeys and the tag "Doc", then
 * reports back through the listener. The listener receives the response string on success. On
 * failure the network-error toast appears and the listener receives null.
 */
package app.sns.api;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.caldelio.Smarthelper.R;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

public class DeleteDoc implements MessageFetcher, ApiParamKeys {
    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... values) {

        String param = JsonRequestBuilder.buildRequest(idPlayerKeys, values, "Doc");

        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/delDoc", param, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String o) {
                listener.loadingOver(o);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToastResId(context, R.string.toast_network_error_retry);
                // The null tells the listener the request failed; the toast has already been shown
                // by then.
                listener.loadingOver(null);
            }
        });
    }
}
