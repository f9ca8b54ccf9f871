/*
 * Posts a create-match request whose JSON is built from playerStatRecordKeys and the given values
 * under "Match". On failure the listener gets null and a toast chosen from the error text. On
 * success it gets the raw response.
 */
package team.ui;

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

public class CreateMatchRequest implements MessageFetcher, ApiParamKeys {

    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, String... values) {
        // Values are matched to playerStatRecordKeys by JsonRequestBuilder, so the caller's order
        // must follow those keys.
        String sendStr = JsonRequestBuilder.buildRequest(playerStatRecordKeys, values, "Match");
        String url = AppConfig.getApiBaseUrl() + "team/createMatch"; // 创建比赛
        HttpSender.postRequest(context, url, sendStr, new HttpCallback() {

            @Override
            public void onFailure(HttpException error, String message) {
                // The listener is told before the toast shows, so its null handling runs first.
                listener.loadingOver(null);
                // A connect timeout is checked before a socket timeout. Any other text shows the
                // generic retry message.
                if (message.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.err_toast_bad_network);
                } else if (message.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.err_toast_time_out);
                } else {
                    ToastUtils.showToastResId(context, R.string.err_toast_please_try_again);
                }
            }


            @Override
            public void onSuccess(String result) {
                // Both branches pass the raw result unchanged, so the caller must check for "SUC"
                // itself.
                if (result.contains("SUC")) { // 如果成功
                    listener.loadingOver(result);
                } else {
                    listener.loadingOver(result);
                }
            }

            // No start or progress callbacks reach the listener.
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

}
