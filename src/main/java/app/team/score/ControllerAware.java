package app.team.score;

import com.caldelio.Smarthelper.config.ResultCallback;

/** A part of the published-matches screen that reports to the presenter. */
public interface ControllerAware {
	void setPresenter(ResultCallback presenter);
}
