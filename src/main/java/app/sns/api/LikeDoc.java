/*
 * Posts to sns/likeDoc a body built from docPlayerKeys and the tag "Like". CancelLikeDoc sends the
 * same inputs to sns/cancelLikeDoc, so only the endpoint tells the two apart. Success passes the
 * response string to the listener. Failure shows the network-error toast and passes null.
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

public class LikeDoc implements MessageFetcher, ApiParamKeys {
    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... values) {

        String param = JsonRequestBuilder.buildRequest(docPlayerKeys, values, "Like");

        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/likeDoc", param, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String result) {
                listener.loadingOver(result);
            }

            @Override
            public void onFailure(HttpException e, String error) {
                ToastUtils.showToastResId(context, R.string.toast_network_error_retry);
                listener.loadingOver(null);
            }
        });
    }
}
