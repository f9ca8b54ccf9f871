/*
 * Posts a join request to team/joinTeam, packing the caller's parameters under "User" with
 * teamJoinKeys. The reply body is matched by substring against known status codes in a fixed
 * order. Each match shows its own toast and passes a short string to the listener, and any other
 * body passes "add" without a toast. Every path, success or failure, calls the listener once.
 */
package com.caldelio.Smarthelper.team.team.join_team;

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

public class TeamSubmitJoinTeamAction implements MessageFetcher, ApiParamKeys {

    @Override
    public void getMessage(final Context context, final LoadingOverListener loadListener,
                           final String... params) {

        String paramasJson = JsonRequestBuilder.buildRequest(teamJoinKeys, params, "User");

        String url = AppConfig.getApiBaseUrl() + "team/joinTeam";

        HttpSender.postRequest(context, url, paramasJson, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                // SUC.01 is tested before SUC.00, so a body containing both takes the first
                // branch.
                if (t.contains("SUC.01")) {
                    ToastUtils.showToastResId(context, R.string.post_exa_success);
                    // Listener values: empty for SUC.01 and ERR.21, and the code itself for SUC.00
                    // and ERR.22.
                    loadListener.loadingOver("");
                } else if (t.contains("SUC.00")) {
                    ToastUtils.showToastResId(context, R.string.join_this_team);
                    loadListener.loadingOver("SUC.00");
                } else if (t.contains("ERR.21")) {
                    ToastUtils.showToastResId(context, R.string.error_null);
                    loadListener.loadingOver("");
                } else if (t.contains("ERR.22")) {
                    ToastUtils.showToastResId(context, R.string.teamname_no);
                    loadListener.loadingOver("ERR.22");
                } else {
                    loadListener.loadingOver("add");
                }
            }

            @Override
            public void onLoading(long count, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            // A failed request shows the network error and still calls the listener so the
            // caller's loading ends.
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToastResId(context, R.string.neterr);
                loadListener.loadingOver("");
            }
        });
    }
}
