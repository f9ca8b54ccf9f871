/*
 * Posts a ranking-type request for a team match and reduces the reply to one of two values for the
 * caller. The request object is turned into JSON under the key "Match" and sent to the
 * setMatchStatType endpoint under the API base URL. The listener gets "SUC" when the reply body
 * contains that text, and null on any other reply or on failure; on failure a toast also names the
 * kind of error.
 */
package com.caldelio.Smarthelper.team.team.match;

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

public class TeamMatchSetRankAction implements ApiParamKeys {
    public void getMessage(final Context context, final LoadingOverListener loadListener, RequestTeamMatchCal param) {
        String jsonStr = JsonRequestBuilder.toJson(param, "Match");
        String path = AppConfig.getApiBaseUrl()+"team/setMatchStatType";
        // The start and progress callbacks are empty; only success and failure reach the listener.
        HttpSender.postRequest(context, path, jsonStr, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String t) {
                // A substring check, so any body containing "SUC" anywhere counts as success.
                if (t.contains("SUC")) {
                    loadListener.loadingOver("SUC");
                } else {
                    loadListener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String strMsg) {
                // The listener is called before the toast, so a caller's progress dialog closes on
                // failure too.
                loadListener.loadingOver(null);
                // Picks a toast by the exception name found in the message: connect timeout,
                // socket timeout, or a general connection error.
                if (strMsg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.timeout_connection);
                } else if (strMsg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.timeout_socket);
                } else {
                    ToastUtils.showToastResId(context, R.string.error_connection);
                }
            }
        });
    }
}
