/*
 * Requests a team's details by posting a JSON body to the team/getTeamInfo endpoint. The outcome
 * goes back through a single LoadingOverListener call. The body is built from the teamOnlyKeys
 * list, the caller's params and the "Team" label. The success callback sorts the raw reply into
 * three cases. A network failure also reports null, and a toast is chosen by the kind of timeout
 * named in the failure message.
 */
package com.caldelio.Smarthelper.team.team;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.Smarthelper.R;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class TeamGetTeamInfoAction implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context,
                                        final LoadingOverListener loadListener, String... params) {
        String postJson = JsonRequestBuilder.buildRequest(teamOnlyKeys, params, "Team");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl()
                + "team/getTeamInfo", postJson, new HttpCallback() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String t) {
                // A reply containing SUC is passed back whole, and one containing ERR.21 is
                // reduced to that literal code. Any other reply becomes null, so callers have to
                // check for null and for "ERR.21" before parsing.
                if (t.contains("SUC")) {
                    loadListener.loadingOver(t);
                } else if (t.contains("ERR.21")) {
                    loadListener.loadingOver("ERR.21");
                } else {
                    loadListener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadListener.loadingOver(null);
                if (msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.connectServerTimeOut);
                } else if (msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.socketServerTimeOut);
                } else {
                    ToastUtils.showToastResId(context, R.string.neterr);
                }
            }
        });
    }
}
