/*
 * Fetches the joinable team list for a player: the parameters are packed under "User" with
 * playerFlagKeys and posted to team/getTeamList. Each outcome calls the listener once, with the
 * parsed TeamList on success and null otherwise. A successful raw body is also cached per player,
 * which is what the join screen falls back to when it gets null.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class TeamJoinTeamAction implements MessageFetcher, ApiParamKeys {

    @Override
    public void getMessage(final Context context, final LoadingOverListener loadListener,
                           final String... params) {

        // params[0] is the player id, and it also keys the cache below.
        String paramasJson = JsonRequestBuilder.buildRequest(playerFlagKeys, params, "User");

        String url = AppConfig.getApiBaseUrl() + "team/getTeamList";

        HttpSender.postRequest(context, url, paramasJson, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                // Status is found by a substring search of the raw body, so a body containing
                // "SUC" anywhere counts as success.
                if (t.contains("SUC")) {
                    // 缓存列表，请求失败时使用
                    VooCache.get(context).put("JOIN_TEAM_LIST" + params[0], t);
                    // The raw body is cached before it is parsed, so the cache holds exactly what
                    // the server sent.
                    ResultTeamList result = new Gson().fromJson(t, ResultTeamList.class);
                    loadListener.loadingOver(result.TeamList);
                } else if (t.contains("ERR.21")) {
                    ToastUtils.showToastResId(context, R.string.error_null);
                    loadListener.loadingOver(null);
                } else {
                    loadListener.loadingOver(null);
                }
            }

            @Override
            public void onLoading(long count, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String content) {

                // The listener runs before the toast, so the caller gets null and can fall back to
                // cached data, whichever error message follows.
                loadListener.loadingOver(null);

                if (content.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context,
                            R.string.err_code_timeout);
                } else if (content.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context,
                            R.string.ConnectTimeoutException);
                } else {
                    ToastUtils.showToastResId(context,
                            R.string.err_code8);
                }
            }
        });
    }
}
