package app.service;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatch;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

/**
 * Uploads the hole scores recorded in a team match (the @Expose fields of TeamMatch).
 */
public class TeamMatchService {

	private static TeamMatchService instance;

	public static synchronized TeamMatchService getInstance() {
		if (instance == null) {
			instance = new TeamMatchService();
		}
		return instance;
	}

	/** The listener gets null when the scores were saved, else the reply or the failure message. */
	public void submitTeamMatch(Context context, TeamMatch teamMatch, final LoadingOverListener listener) {
		post(context, teamMatch, new LoadingOverListener() {
			@Override
			public void loadingOver(Object reply) {
				String text = (String) reply;
				listener.loadingOver(text.contains("SUC") ? null : text);
			}
		});
	}

	/** The listener gets the reply when the scores were saved, else null. */
	public void uploadScores(Context context, TeamMatch teamMatch, final LoadingOverListener listener) {
		post(context, teamMatch, new LoadingOverListener() {
			@Override
			public void loadingOver(Object reply) {
				String text = (String) reply;
				listener.loadingOver(text.contains("SUC") ? text : null);
			}
		});
	}

	private void post(Context context, TeamMatch teamMatch, final LoadingOverListener listener) {
		String jsonStr = JsonRequestBuilder.toExposedJson(teamMatch, "Match");
		String url = AppConfig.getApiBaseUrl() + "team/submitScores";
		HttpSender.postRequest(context, url, jsonStr, new HttpCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(String content) {
				listener.loadingOver(content);
			}

			@Override
			public void onFailure(HttpException error, String message) {
				listener.loadingOver(String.valueOf(message));
			}
		});
	}
}
