/*
 * Fetches the teams the user manages by posting JSON built from playerStatusKeys and the values
 * under "User". The listener gets the parsed team list on "SUC" and null otherwise. The static
 * requestFinished flag is raised after every response or failure.
 */
package team.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.team.beans.ResultMyTeamList;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class ManageTeamsRequest implements MessageFetcher, ApiParamKeys {
    /**
     * Shared by all instances. This class only ever sets it to true, so whoever polls it must
     * reset it before a new request.
     */
    public static boolean requestFinished;


    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, String... values) {
        String sendStr = JsonRequestBuilder.buildRequest(playerStatusKeys, values, "User");
        String url = AppConfig.getApiBaseUrl() + "team/getManageTeams";
        HttpSender.postRequest(context, url, sendStr, new HttpCallback() {

            @Override
            public void onFailure(HttpException error, String message) {
                listener.loadingOver(null);
                // The failure path always shows the same retry toast, whatever the error.
                ToastUtils.showToastResId(context, R.string.err_toast_try_again);
                requestFinished = true;
            }


            @Override
            public void onSuccess(String result) {
                // "SUC" is tested first, so a response containing both "SUC" and an error code is
                // treated as success.
                if (result.contains("SUC")) { // 如果成功
                    Logger.errorLong("获取我是队长的球队列表", "球队列表 = " + result);
                    Gson gson = new Gson();
                    // The response is parsed with Gson, and the listener receives only its
                    // TeamList field.
                    ResultMyTeamList teamList = gson.fromJson(result, ResultMyTeamList.class);

                    listener.loadingOver(teamList.TeamList);
                } else if (result.contains("ERR.91")) {
                    // ERR.91 gets the team-info toast before the listener is told.
                    ToastUtils.showToastResId(context, R.string.team_info_err);
                    listener.loadingOver(null);
                } else if (result.contains("ERR.21")) {
                    // On ERR.21, and for any unmatched result, the listener gets null.
                    ToastUtils.showToastResId(context, R.string.holes_record_token_fail);
                    listener.loadingOver(null);
                } else {
                    // Any other response sends null silently.
                    listener.loadingOver(null);
                }
                // Set after loadingOver has run on every branch of success.
                requestFinished = true;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
