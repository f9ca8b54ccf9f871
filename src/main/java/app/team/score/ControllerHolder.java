/*
 * Stores the ResultCallback passed to setPresenter in a public field; nothing else happens here.
 */
package app.team.score;

import com.caldelio.Smarthelper.config.ResultCallback;

/**
 * 控制器抽象，缓存mvp
 */

public class ControllerHolder implements ControllerAware {
	public ResultCallback presenter;
	
 	@Override
	public void setPresenter(ResultCallback t) {
		presenter = t;
	}
	
	
}
