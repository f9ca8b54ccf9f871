package app.team.score;

import android.content.Context;

/** The published-matches list as the presenter drives it. */
public interface MatchScoreView extends ControllerAware {
	void setContext(Context context);

	void bindViews(Object[] viewArgs);

	void onDataLoaded(Context context, Object[] results);

	void showRefreshing();

	void stopRefreshing();

	void onLoginStateChanged(boolean loggedIn);
}
