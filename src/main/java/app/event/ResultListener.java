/*
 * Listener for integer status changes and text to display, added to ContextErrorCallback.
 */
package app.event;

import app.util.ContextErrorCallback;

public interface ResultListener extends ContextErrorCallback{

	void onStatusChanged(int status);

	/**
	 * 显示信息
	 */
	void showMessage(String msg);
}
