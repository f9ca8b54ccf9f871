/*
 * Fetches the team's member list. The request is built from teamMemberKeys and params under "User"
 * and posted to team/getMemberList. A reply containing "SUC" is parsed with Gson into
 * ResultTeamMember, and its MemberList is handed to the listener. Other replies hand over null; a
 * network failure shows a bad-network toast and then hands over null, so null means "no data" in
 * both cases.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.team.team.member.bean.ResultTeamMember;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class TeamMemberListAction implements MessageFetcher, ApiParamKeys
{

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener loadListener, final String... params)
    {
        String data = JsonRequestBuilder.buildRequest(teamMemberKeys, params, "User");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "team/getMemberList", data, new HttpCallback() {

        	@Override
        	public void onStart() {}

        	@Override
        	public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(String data) {
                // This is a substring test on the raw body, done before any parsing.
                if(data.contains("SUC"))
                {
                    Gson gson = new Gson();
                    // Gson matches JSON fields to ResultTeamMember by name and leaves any absent
                    // field null, so MemberList can be null even on success.
                    ResultTeamMember userInfo = gson.fromJson(data, ResultTeamMember.class);
                    loadListener.loadingOver(userInfo.MemberList);
                }else{
                    loadListener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The toast is shown before the listener gets null, so the message is up even if
                // the listener closes or changes the screen.
                ToastUtils.showToastResId(context,R.string.error_badNetwork);
                loadListener.loadingOver(null);
            }
        });
    }
}
