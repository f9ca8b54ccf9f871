/*
 * Callback told when scrolling on a wheel begins and when it ends.
 */
package app.wheel.listener;

import com.caldelio.common.components.WheelViewSP;

public interface WheelScrollListener {
	void onScrollingStarted(WheelViewSP wheel);
	void onScrollingFinished(WheelViewSP wheel);
}
