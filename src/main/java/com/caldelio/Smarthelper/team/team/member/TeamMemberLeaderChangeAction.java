/*
 * Posts a change-leader request, built from teamLeaderChangeKeys and the caller's params under
 * "Team", to team/changeLeader. A reply containing "SUC" broadcasts a TeamUpdataEvent constructed
 * with 3 on the default EventBus, carrying params[2] as leaderId, then reports null. Any other
 * reply reports team_cl_message_1, and a transport failure reports error_badNetwork, both as
 * Integer string resource ids.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.team.team.TeamUpdataEvent;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class TeamMemberLeaderChangeAction implements MessageFetcher, ApiParamKeys
{

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener loadListener, final String... params)
    {
        // The number and order of entries in params must match what JsonRequestBuilder pairs with
        // teamLeaderChangeKeys.
        String data = JsonRequestBuilder.buildRequest(teamLeaderChangeKeys, params, "Team");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "team/changeLeader", data, new HttpCallback() {

            @Override
            public void onStart() {}

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(String data) {
                if(data.contains("SUC"))
                {
                    TeamUpdataEvent teamUpdataEvent = new TeamUpdataEvent(3);
                    // params needs at least three entries, since index 2 is read here; a shorter
                    // array throws ArrayIndexOutOfBoundsException inside the callback.
                    teamUpdataEvent.leaderId = params[2];
                    // The event is posted before the listener is told, so subscribers are notified
                    // of the new leader ahead of the caller's own completion handling.
                    EventBus.getDefault().post(teamUpdataEvent);
                    // null signals success; both failure paths pass an Integer resource id
                    // instead, which the screens above cast in onLoadFailed.
                    loadListener.loadingOver(null);
                }else{
                	loadListener.loadingOver(R.string.team_cl_message_1);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadListener.loadingOver(R.string.error_badNetwork);
            }
        });
    }
}
