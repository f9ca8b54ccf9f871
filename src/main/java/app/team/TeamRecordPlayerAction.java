package app.team;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatchBean;
import com.caldelio.Smarthelper.team.recordPlayer.TeamRecordPlayerBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

/**
 * Sent as soon as it is constructed: asks for the scores the chosen players already hold in the
 * team match (TeamId, MatchId, Players). The listener gets a ResultTeamMatchBean, or null.
 */
public class TeamRecordPlayerAction {

	public TeamRecordPlayerAction(Context context, TeamRecordPlayerBean bean, final LoadingOverListener listener) {
		String jsonStr = JsonRequestBuilder.toJson(bean, "Match");
		String url = AppConfig.getApiBaseUrl() + "team/getPlayerScores";
		HttpSender.postRequest(context, url, jsonStr, new HttpCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(String content) {
				if (content.contains("SUC")) {
					listener.loadingOver(new Gson().fromJson(content, ResultTeamMatchBean.class));
				} else {
					listener.loadingOver(null);
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				listener.loadingOver(null);
			}
		});
	}
}
