/*
 * Posts to sns/replyComm a body built from docReplyContentKeys and the tag "Reply". It passes the
 * response string to the listener on success and null on failure.
 */
package app.sns.api;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

public class ReplyComment implements MessageFetcher, ApiParamKeys {
    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, String... values) {

        String param = JsonRequestBuilder.buildRequest(docReplyContentKeys, values, "Reply");

        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/replyComm", param, new HttpCallback() {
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
                // No toast is shown on failure here, so the listener's handling of null is the
                // only feedback.
                listener.loadingOver(null);
            }
        });
    }

}
