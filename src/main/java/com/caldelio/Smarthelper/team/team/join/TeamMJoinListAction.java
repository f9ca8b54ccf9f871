/*
 * Sends a join-validation request to team/validateJoinInfo as soon as it is constructed, so
 * creating the object is the whole call. The RequestTeamVoliBean is serialized under the "Data"
 * label. The reply is reduced to a single listener call.
 */
package com.caldelio.Smarthelper.team.team.join;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.Smarthelper.R;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

public class TeamMJoinListAction implements ApiParamKeys {
    Context context;
    LoadingOverListener loadListener;
    RequestTeamVoliBean requestTeamVoliBean;

    public TeamMJoinListAction(Context context, RequestTeamVoliBean requestTeamVoliBean, LoadingOverListener loadListener) {
        this.context = context;
        this.loadListener = loadListener;
        this.requestTeamVoliBean = requestTeamVoliBean;
        doit();
    }

    private void doit() {
        String postJson = JsonRequestBuilder.toJson(requestTeamVoliBean, "Data");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl()
                + "team/validateJoinInfo", postJson, new HttpCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String t) {
                // A reply containing SUC reports the string "SUC"; any other reply reports an
                // empty string.
                if (t.contains("SUC")) {
                    loadListener.loadingOver("SUC");
                } else {
                    loadListener.loadingOver("");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure the listener receives the int resource id R.string.neterr
                // instead of a string, so listeners have to check the type of the value they get.
                loadListener.loadingOver(R.string.neterr);
            }
        });
    }
}
