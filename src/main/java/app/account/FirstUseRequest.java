/*
 * Posts the first-use report, built from imeiOsKeys and params, to the firstUse endpoint and hands
 * back whatever text arrives.
 */
package app.account;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class FirstUseRequest implements ApiParamKeys, MessageFetcher {

    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
        String body = JsonRequestBuilder.buildRequest(ApiParamKeys.imeiOsKeys, params, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/firstUse";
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
                // Failure forwards the error text rather than null, and no toast is shown. The
                // listener therefore gets a non-null string either way and cannot tell success
                // from failure by null alone.
                listener.loadingOver(msg);
            }
        });

    }
}
