/*
 * Posts to sns/getDocReplyList a body built from docPlayerDeleteKeys and the tag "Doc", the same
 * request shape GetDocDetail uses for sns/getDocDetail. The response string goes to the listener
 * on success. On failure the network-error toast shows and the listener receives null.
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

/**
 * 获取文章回复列表
 */
public class ListDocReplies implements MessageFetcher, ApiParamKeys {


    /**
     * This method is not synchronized, unlike GetDocDetail, so concurrent calls on one instance
     * are not serialized.
     */
    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, String... values) {
        String param = JsonRequestBuilder.buildRequest(docPlayerDeleteKeys, values, "Doc");

        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/getDocReplyList", param, new HttpCallback() {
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
                // The toast comes before the null, so the listener runs after the message is
                // already queued for display.
                ToastUtils.showToastResId(context, R.string.toast_network_error_retry);
                listener.loadingOver(null);
            }
        });
    }
}
