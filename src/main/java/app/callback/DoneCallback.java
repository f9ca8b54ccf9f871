/*
 * Callback contract that adds one no-argument notification for when work completes.
 */
package app.callback;

import com.caldelio.Smarthelper.config.HandlerRegistrar;

public interface DoneCallback extends HandlerRegistrar {
	/**
	 * 完成时回调。
	 */
	void onDone();
}
