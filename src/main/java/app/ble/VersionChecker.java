/*
 * Posts a version lookup and hands the reply, or the failure message, to the caller's listener.
 * getMessage builds the request body from versionChannelKeys, the given values and the label
 * "Version". It posts that body to the current-version path under the configured API base URL and
 * reports back through an HttpCallback that ignores start and loading progress.
 */
package app.ble;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class VersionChecker implements MessageFetcher, ApiParamKeys {

    public VersionChecker() {
    }

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener,
                                        String... values) {
        final String content = JsonRequestBuilder.buildRequest(versionChannelKeys,
                values, "Version");
        // The path is appended with no separator, so the configured base URL must end with a
        // slash.
        String url = AppConfig.getApiBaseUrl() + "common/getCurrentVersion";
        HttpSender.postRequest(context, url, content, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s) {
                // A successful response reaches the listener; a failed request passes on its
                // failure message.
                listener.loadingOver(s);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                listener.loadingOver(s);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });

    }
}
