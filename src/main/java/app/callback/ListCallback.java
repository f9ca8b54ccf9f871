/*
 * Callback contract that lets a list owner refresh, report changes and dismiss.
 */
package app.callback;

import com.caldelio.Smarthelper.config.RequestSender;

/**
 * 与列表有关的回调辅助接口
 */
public interface ListCallback extends RequestSender {
	void refresh();

	void notifyChanged();

	void dismiss();
}
