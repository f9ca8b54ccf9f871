package app.team.score;

import android.content.Context;

/** The published-matches model: set up with its arguments, then loads the matches for the presenter. */
public interface ScoreModel extends ControllerAware {
	void init(Object[] modelArgs);

	void load(Context context, Object[] args);
}
