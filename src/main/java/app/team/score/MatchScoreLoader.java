/*
 * Model side of the score screen: load runs one of two requests, chosen by the first argument, and
 * results go back to the presenter under separate codes. Published matches return through this
 * object's loadingOver as code 2. Match info returns through the callback built in init as code 3,
 * falling back to a cached copy. init must run before load, because it sets both the player key
 * and that callback.
 */
package app.team.score;

import android.content.Context;

import app.callback2.LoadingOverListener;
import app.request.TeamMatchInfoRequester;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.team.beans.TeamMWatchScoreBean;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.common.utils.VooCache;

public class MatchScoreLoader implements ScoreModel, LoadingOverListener {
	public Context context;
	public ResultCallback presenter;
	public LoadingOverListener callback;
	public String[] keys;
	public TeamMWatchScoreBean match;

	public MatchScoreLoader() {
	}

	@Override
	public void load(Context context, Object[] resultObj) {
		this.context = context;
		if (resultObj == null || resultObj.length < 1) {
			return;
		}
		int result = (Integer) resultObj[0];
		switch (result) {
		case 0:
			// If init received a null key, keys stays null and action 0 sends nothing, so no code
			// 2 result follows.
			if (keys != null) {
				new PublishedMatchesRequest().getMessage(context, this, keys);
			}
			break;
		case 1:
			match = (TeamMWatchScoreBean) resultObj[1];
			new TeamMatchInfoRequester(true, this.context).getMessage(context,
					callback, match.TeamId, match.MatchId);
			break;
		default:
			break;
		}
	}

	@Override
	public void init(Object[] modelAgrs) {
		String key = (String) modelAgrs[1];
		if (key != null) {
			keys = new String[] { key };
		}

		callback = new LoadingOverListener() {

			@Override
			public void loadingOver(Object resultObj) {
				if(resultObj==null){
					try{
						// The cache key joins TeamId, MatchId and the class name, so TeamId "12"
						// and MatchId "34" give "1234ResultTeamWSInfo"; a missing or unparsable
						// entry yields null.
						resultObj=new Gson().fromJson(VooCache.get(context)
								.getAsString(
										match.TeamId
												+ match.MatchId
												+ ResultTeamWSInfo.class
														.getSimpleName()),
										ResultTeamWSInfo.class);
					}catch(Exception e){
						resultObj=null;
					}
							
				}
				presenter.onResult(3, new Object[] { resultObj });
			}
		};

	}

	@Override
	public void loadingOver(Object resultObj) {
		presenter.onResult(2, new Object[] { resultObj });
	}

	@Override
	public void setPresenter(ResultCallback t) {
		presenter = t;
	}

}
