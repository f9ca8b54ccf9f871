/*
 * Asks the server to display a match: getMessage pairs params with matchUserKeys under "Match" and
 * posts them to group/displayMatch. On success the listener receives the raw response body;
 * otherwise it receives null. Every server answer is paired with a success or failure toast. There
 * is no singleton accessor, so callers create instances directly.
 */
package app.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class DisplayMatchRequest implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context ctx, final LoadingOverListener listener, String... params) {
        String regInfo = JsonRequestBuilder.buildRequest(matchUserKeys, params, "Match");

        String url = AppConfig.getApiBaseUrl()+"group/displayMatch";
        HttpSender.postRequest(ctx, url, regInfo, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String info) {
                if(info.contains("SUC")) {
                    ToastUtils.showToastResId(ctx, R.string.display_succ);
                    // Success passes the whole response string rather than "SUC", so listeners
                    // parse it themselves.
                    listener.loadingOver(info);
                }else{
                    listener.loadingOver(null);
                    ToastUtils.showToastResId(ctx, R.string.display_fail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.loadingOver(null);
                // A toast appears only when msg mentions "ConnectTimeoutException" but not
                // "SocketTimeoutException"; every other failure reports null silently.
                if(!msg.contains("SocketTimeoutException") && msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(ctx, R.string.check_network);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
        
            }
        });
    }
}
