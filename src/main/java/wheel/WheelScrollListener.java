package wheel;

import com.caldelio.Smarthelper.components.MyWheelView;

/**
 * Told when the user starts and stops turning a wheel.
 */
public interface WheelScrollListener {
    void onScrollingStarted(MyWheelView wheel);

    void onScrollingFinished(MyWheelView wheel);
}
