/*
 * Fetches the user's score list from viper/newGetScoreList and delivers the whole parsed
 * MatchScoreInfoListResult, or null, to the listener. The request body is built from the md5 key
 * list and the params under the "Score" label. The request URL and body are logged through
 * AppLogger under the PullMatchScoreInfo tag, and so is the response or the failure. A response
 * containing "SUC" is parsed with Gson and passed on as is. Any other body, and any transport
 * failure, reports null.
 */
package app.scorecard3;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfoListResult;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import app.util.AppLogger;

public class MatchScoreInfoLoader implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... param) {
        String url = AppConfig.getApiBaseUrl() + "viper/newGetScoreList";
        String content = JsonRequestBuilder.buildRequest(ApiParamKeys.md5Keys, param, "Score");
        String tag = "PullMatchScoreInfo";
        AppLogger.info(tag, "请求: url=" + url + ", body=" + content);
        HttpSender.postRequest(context, url, content, new HttpCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String response) {
                // Only the length and at most the first 500 characters are logged. For a
                // 120-character body, Math.min(500, 120) keeps all 120 characters, while a
                // 2000-character body is cut to 500.
                AppLogger.info(tag, "响应: len=" + (response != null ? response.length() : 0)
                        + ", 前500字符=" + (response != null ? response.substring(0, Math.min(500, response.length())) : "null"));
                if (response.contains("SUC")) {
                    MatchScoreInfoListResult matchScoreInfoListResult = new Gson().fromJson(response, MatchScoreInfoListResult.class);
                    listener.loadingOver(matchScoreInfoListResult);
                } else {
                    // The full non-SUC body is logged at error level before null is reported, so
                    // the server's status text can be found in the log.
                    AppLogger.error(tag, "响应非SUC，视为失败: " + response);
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException exception, String strMsg) {
                // Only error text containing ConnectTimeoutException produces a toast here, and it
                // uses the plain network-unavailable message rather than the retry message shown
                // by the course and scorecard loaders.
                AppLogger.error(tag, "请求失败: info=" + strMsg + ", ex=" + exception);
                listener.loadingOver(null);
                if (strMsg.contains("SocketTimeoutException")) {
                } else if (strMsg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.network_not_available);
                }
            }
        });
    }
}
