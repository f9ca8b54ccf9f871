/*
 * Sends one remove-members request as soon as it is constructed, since the constructor stores its
 * arguments and calls doit straight away. The result reaches the caller through the listener: null
 * means success, and a non-null value is a string resource id for the error message. On success it
 * also posts a TeamUpdataEvent with code 2 on the default EventBus, carrying the removed players,
 * so other screens can react.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.team.team.TeamUpdataEvent;
import com.caldelio.Smarthelper.team.team.member.bean.RequestTeamMemberRmBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpSender;
import app.callback2.HttpCallback;
import app.callback2.LoadingOverListener;

import org.greenrobot.eventbus.EventBus;

public class TeamMemberRmAction implements ApiParamKeys {

    Context context;
    LoadingOverListener loadListener;
    RequestTeamMemberRmBean requestTeamMemberRmBean;

    public TeamMemberRmAction(Context context, RequestTeamMemberRmBean requestTeamMemberRmBean, LoadingOverListener load) {
        this.context = context;
        loadListener = load;
        this.requestTeamMemberRmBean = requestTeamMemberRmBean;
        doit();
    }

    private void doit() {

        // The request bean is serialized to JSON with the label "Team" before posting.
        String jsonStr = JsonRequestBuilder.toJson(this.requestTeamMemberRmBean, "Team");
        String strUrl = AppConfig.getApiBaseUrl() + "team/removeMember";

        HttpSender.postRequest(context, strUrl, jsonStr, new HttpCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean flag) {
            }

            @Override
            public void onSuccess(String content) {

                // Success is a substring test, so any response body containing "SUC" anywhere
                // counts as removed.
                if (content.contains("SUC")) {
                    TeamUpdataEvent teamUpdataEvent=new TeamUpdataEvent(2);
                    // The event carries the same PlayerList object that was sent in the request.
                    teamUpdataEvent.PlayerList=requestTeamMemberRmBean.PlayerList;
                    EventBus.getDefault().post(teamUpdataEvent);
                    loadListener.loadingOver(null);
                } else {
                    // A reply without "SUC" and a transport failure give different message ids, so
                    // the caller can tell a server rejection from a network error.
                    loadListener.loadingOver(R.string.failed_to_get_message_from_server);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadListener.loadingOver(R.string.net_failed);
            }
        });
    }

}
