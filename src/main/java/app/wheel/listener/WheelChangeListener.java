/*
 * Callback receiving a wheel and its value before and after a change.
 */
package app.wheel.listener;

import com.caldelio.common.components.WheelViewSP;

public interface WheelChangeListener {
	void onChanged(WheelViewSP wheel, int oldValue, int newValue);
}
