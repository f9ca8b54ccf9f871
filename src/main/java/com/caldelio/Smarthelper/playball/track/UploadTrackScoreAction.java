/*
 * Sends a match scorecard to the server as JSON and reports each outcome to a LoadingOverListener
 * as a Result whose code names the case. Code 11 comes right before posting. Code 1 follows a
 * response containing "SUC", and code 0 follows any other response or a transport failure. Code 10
 * replaces posting while an earlier upload is still marked in flight. One shared instance from
 * getInstance holds the isUpload flag, which the HTTP callbacks set and clear. Both failure cases
 * also record an "upload" task in ScoreCache under the caller's key.
 */
package com.caldelio.Smarthelper.playball.track;

import android.content.Context;

import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.MatchScoreResult;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.SerializeUtils;

import java.util.List;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import app.scorecard3.ScoreCache;

public class UploadTrackScoreAction implements MessageFetcher, ApiParamKeys {
	/**
	 * Set in onStart and cleared first in either callback; while it is set, new calls report
	 * code 10 instead of posting.
	 */
	private volatile boolean isUpload = false;
	public static UploadTrackScoreAction uploadScoreCardAction;

	private UploadTrackScoreAction() {
	}

	/**
	 * Double-checked: the unlocked test skips the lock once the instance exists, and the test
	 * inside the lock stops two first callers from each building one.
	 */
	public static UploadTrackScoreAction getInstance() {
		if (uploadScoreCardAction == null) {
			synchronized (UploadTrackScoreAction.class) {
				if (uploadScoreCardAction == null)
					uploadScoreCardAction = new UploadTrackScoreAction();
				return uploadScoreCardAction;
			}
		}
		return uploadScoreCardAction;
	}

	/**
	 * matchId is filled only with code 1; uploadScoreList is filled with codes 1, 0 and 10.
	 */
	public static class Result {
		public int code;
		public List<HoleScore> uploadScoreList;
		public String matchId;
	}

	@Override
	public void getMessage(Context context,
			LoadingOverListener loadingListener, String... params) {
	}


	/**
	 * key names the cached scorecard for ScoreCache; matchScore, its Match and loadingListener are
	 * all dereferenced, so none may be null.
	 */
	public synchronized void getMessage(final String key,
			final boolean toast, final MatchScore matchScore,
			final Context context, final LoadingOverListener loadingListener) {
		if (!isUpload) {
			Logger.errorLong("aaaa", "进入");
			// Only fields marked with Gson's Expose annotation go into the posted body.
			Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.create();
			String entity = g.toJson(matchScore);
			Result result = new Result();
			// The listener therefore hears twice for each accepted call: code 11 now, then 1 or 0
			// from a callback.
			result.code = 11;
			loadingListener.loadingOver(result);
			// The callbacks report this copy's ScorecardList, taken before posting, rather than
			// reading matchScore's list at reply time.
			final MatchScore clone = SerializeUtils.deepCopy(matchScore);
			HttpSender.postRequest(context, AppConfig.getApiBaseUrl()
					+ "viper/newSaveScoreCard", entity, new HttpCallback() {

				@Override
				public void onStart() {
					isUpload = true;
				}

				@Override
				public void onLoading(long count, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(String response) {
					// Cleared first, so the listener may start the next upload.
					isUpload = false;
					if (response.contains("SUC")) {
						String retMatchID = new Gson().fromJson(response,
								MatchScoreResult.class).MatchId;
						// A reply without MatchId falls back to the local Match.Id.
						if (retMatchID == null) {
							retMatchID = matchScore.Match.Id;
						}
						ScoreCache.getInstance().updateMatchId(key, context,
								response);
						Result result = new Result();
						result.code = 1;
						result.matchId = retMatchID;
						result.uploadScoreList = clone.ScorecardList;
						loadingListener.loadingOver(result);
					} else {
						ScoreCache.getInstance().addFailTask(context, key,
								"upload",
								matchScore.Match.specialKey);
						Result result = new Result();
						result.code = 0;
						result.uploadScoreList = clone.ScorecardList;
						loadingListener.loadingOver(result);
					}
					Logger.errorLong("aaaa", "可以请求");

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Logger.errorLong("aaaa", "失败开始");
					isUpload = false;
					Result result = new Result();
					result.code = 0;
					result.uploadScoreList = clone.ScorecardList;
					loadingListener.loadingOver(result);
					ScoreCache.getInstance().addFailTask(context, key,
							"upload",
							matchScore.Match.specialKey);
					// Shown only when the caller passed toast and the failure message contains the
					// net_disconnet marker.
					if (toast && msg.contains("net_disconnet")) {
						ToastUtils.showToastResId(context,
								R.string.toast_network_error_retry);
					}
					Logger.errorLong("aaaa", "失败结束");

				}
			});
		} else {
			Result result = new Result();
			result.code = 10;
			// Busy case: nothing is posted or cached, and the caller's own list is returned.
			result.uploadScoreList = matchScore.ScorecardList;
			loadingListener.loadingOver(result);
		}

	}
}
