/*
 * Fetches a team's join list from the team/getJoinList endpoint and hands it to a
 * LoadingOverListener. The JSON body comes from the teamPlayerKeys list, the caller's params and
 * the "User" label. Only a reply containing SUC is parsed with Gson into ResultJoinList, and its
 * MemberList is what the listener receives.
 */
package com.caldelio.Smarthelper.team.team.join;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class TeamGetJoinListAction implements MessageFetcher, ApiParamKeys {
    @Override
    public void getMessage(final Context context,
                           final LoadingOverListener loadListener, String... params) {
        String postJson = JsonRequestBuilder.buildRequest(teamPlayerKeys, params, "User");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl()
                + "team/getJoinList", postJson, new HttpCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String t) {
                // Each raw reply is written to the error log under the TAG tag before it is
                // examined.
                Log.e("TAG", t);
                if (t.contains("SUC")) {
                    Gson gson = new Gson();
                    ResultJoinList bean = gson.fromJson(t, ResultJoinList.class);
                    loadListener.loadingOver(bean.MemberList);
                } else {
                    loadListener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A reply without SUC and a network failure both report null, so the listener
                // cannot tell them apart.
                loadListener.loadingOver(null);
            }
        });
    }
}
