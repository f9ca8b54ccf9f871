/*
 * Loads one match's scorecard from viper/showScorecard and passes its Match object, or null, to
 * the listener. The request body is built from the match-join key list under the "Match" label.
 * The anonymous callback decides the outcome. A response containing "SUC.01" is parsed into
 * ServerMatchScoreResult. Any other body yields null, and so does a transport failure, which also
 * shows a toast picked from the error text.
 */
package app.scorecard3;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.ServerMatchScoreResult;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class MatchScoreLoader implements ApiParamKeys, MessageFetcher {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... param) {
        String url = AppConfig.getApiBaseUrl() + "viper/showScorecard";

        String content = JsonRequestBuilder.buildRequest(ApiParamKeys.matchJoinKeys, param, "Match");
        HttpSender.postRequest(context, url, content, new HttpCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String response) {
                // This test is narrower than the plain "SUC" check used by the other loaders in
                // this package. A body whose status contains "SUC" but not "SUC.01" is reported
                // here as null.
                if (response.contains("SUC.01")) {
                    ServerMatchScoreResult serverMatchScoreResult = new Gson().fromJson(response, ServerMatchScoreResult.class);
                    listener.loadingOver(serverMatchScoreResult.Match);
                } else {
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException exception, String strMsg) {
                // The listener receives null first. Then ConnectTimeoutException shows the retry
                // message, SocketTimeoutException the poor-network message, and any other error
                // the plain unavailable message.
                listener.loadingOver(null);
                if (strMsg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.network_not_available_retry);
                } else {
                    if (strMsg.contains("SocketTimeoutException")) {
                        ToastUtils.showToastResId(context, R.string.network_not_good_retry);
                    } else {
                        ToastUtils.showToastResId(context, R.string.network_not_available);
                    }
                }
            }
        });
    }

}
