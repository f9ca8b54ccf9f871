/*
 * Sends a remove-match request to the server and turns the reply into a short status string for
 * the listener. The body is built from teamMatchKeys paired with the caller's params under "Match"
 * and posted to team/removeMatch. A reply reports "SUC", "ERR" or "" through loadingOver. A
 * transport failure reports "" and also shows a toast chosen from the failure message.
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
import app.callback2.MessageFetcher;

public class TeamRmTeamMatchAction implements MessageFetcher, ApiParamKeys
{

    /**
     * The method is synchronized on the instance, so concurrent calls on one instance are
     * serialized only while the request is built and posted, not while the reply is awaited.
     */
    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener loadListener, final String... params)
    {
        String data = JsonRequestBuilder.buildRequest(teamMatchKeys, params, "Match");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "team/removeMatch", data, new HttpCallback() {

            @Override
            public void onStart() {}

            @Override
            public void onLoading(long total, long current,
                    boolean isUploading) {}

            @Override
            public void onSuccess(String data) {
                // "SUC" is tested before "ERR.23", and both are plain substring matches on the
                // whole body, so a reply containing both counts as success.
                if(data.contains("SUC"))
                {
                    loadListener.loadingOver("SUC");
                }else{
                    if (data.contains("ERR.23"))
                    {
                        loadListener.loadingOver("ERR");
                    }else{
                        // Any other reply, such as a different error code, collapses to an empty
                        // string, the same value a network failure produces.
                        loadListener.loadingOver("");
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener is told before the toast is shown; msg must not be null, because
                // contains is called on it.
                loadListener.loadingOver("");
                if(msg.contains("ConnectTimeoutException")){
                    ToastUtils.showToastResId(context,R.string.error_connect_time_out_expired0);
                }else if(msg.contains("SocketTimeoutException")){
                    ToastUtils.showToastResId(context,R.string.error_read_time_out_expired0);
                }else{
                    ToastUtils.showToastResId(context,R.string.error_badNetwork);
                }
            }
        });
    }

}
