/*
 * Mediates between the list view, the loader and the controller through integer codes. Code 0
 * forwards to the model, 1 shows the cached list, 2 shows and caches a network list, and 3 shows
 * match info. registerHandlers must run first to wire all three. onStart then checks login, which
 * also loads the Player whose Id keys the cached list.
 */
package app.team.score;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.team.beans.ResultTeamMWatchScoreBean;
import com.caldelio.common.utils.VooCache;

public class MatchScorePresenter implements ResultCallback {
	public Context context;
	public MatchScoreView view;
	public ScoreModel model;
	public ControllerAware controller;
	public Object[] viewArgs;
	public Object[] modelArgs;
	public boolean cacheLoaded = false;
	public boolean networkLoaded = false;
	public Player p;

	public MatchScorePresenter(Context context, Object[] viewArgs,
			Object[] modelArgs) {
		this.context = context;
		this.viewArgs = viewArgs;
		this.modelArgs = modelArgs;
	}

	public void registerHandlers(ControllerAware controller,
			MatchScoreView view, ScoreModel model) {
		this.view = (MatchScoreView) view;
		this.controller = (ControllerAware) controller;
		this.model = (ScoreModel) model;

		this.view.setContext(context);
		this.view.bindViews(viewArgs);
		this.model.init(modelArgs);

		// 绑定
		this.view.setPresenter(this);
		this.controller.setPresenter(this);
		this.model.setPresenter(this);
	}

	@Override
	public void onResult(int result, Object[] resultObj) {

		switch (result) {
		case 0:// hand the request to the model
			model.load(context, resultObj);
			break;
		case 1:
			// Marks the cache as read so the delayed check in onStart skips it; with no Player,
			// the view gets null and only stops refreshing.
			cacheLoaded = true;
			view.onDataLoaded(
					context,
					new Object[] { p == null ? null : VooCache.get(context).getAsObject(
							p.Id + ResultTeamMWatchScoreBean.class.getSimpleName()) });
			break;
		case 2:
			view.onDataLoaded(context, resultObj);
			// Only a non-null network result counts as loaded, and it overwrites the cache entry
			// under the player's Id plus the bean's class name.
			if (null != resultObj[0]) {
				networkLoaded = true;
				VooCache.get(context)
						.put(p.Id
								+ ResultTeamMWatchScoreBean.class
										.getSimpleName(),
								(ResultTeamMWatchScoreBean) resultObj[0]);
			}
			
			

			break;
		case 3:
			view.onDataLoaded(context, resultObj);
			break;
		}

	}

	// 判断是否登陆
	public final boolean isLoggedIn() {
		p = (Player) VooCache.get(context).getAsObject(
				Player.class.getSimpleName());
		if (p != null
				&& (p.Mobile != null && !p.Mobile.equals("") || !TextUtils.isEmpty(p.UnionId))) {
			return true;
		} else {
			return false;
		}
	}

	

	public void onStart() {
		if (isLoggedIn()) {
			view.onLoginStateChanged(true);
		} else {
			view.onLoginStateChanged(false);
		}

		// new Handler() needs a Looper on the calling thread. After 300 ms, it shows the cache if
		// that has not been done and starts the refresh indicator unless network data has arrived.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!cacheLoaded)
				{
					onResult(1, null); // 加载本地缓存----数据缓存
				}
				if (!networkLoaded)// 发起网络请求加载
				{
					view.showRefreshing();
				}
			}

		}, 300);

	}

}
