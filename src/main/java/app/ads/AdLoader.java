/*
 * Builds a request from the caller's msg values and posts it to the getPlayAD endpoint under the
 * configured API base URL. The outcome is relayed to the LoadingOverListener: the raw response
 * body on success, or null on failure. The start and progress callbacks do nothing.
 */
package app.ads;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class AdLoader implements MessageFetcher, ApiParamKeys {

    @Override
    public void getMessage(Context context, final LoadingOverListener listener, String... msg) {
        String playerInfoPara = JsonRequestBuilder.buildRequest(playerMobileKeys, msg, "Player");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "viper/getPlayAD", playerInfoPara, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String msg) {
                listener.loadingOver(msg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure is reported as null rather than an error object, so listeners must treat
                // null as "no data" and cannot tell an HTTP error from an empty result.
                listener.loadingOver(null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }
}
