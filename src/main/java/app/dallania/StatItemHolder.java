/*
 * Holds the row views that HitDistanceAdapter looks up once per inflated row and stores as the
 * view's tag, so recycled rows reuse them.
 */
package app.dallania;

import android.widget.TextView;

import com.caldelio.Smarthelper.career.datastat.CareerMStatHitDisHorizontalBar;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.common.widgets.NoTopMarginTextView;

public class StatItemHolder {
    public MarqueeTextView nameView;
    public CareerMStatHitDisHorizontalBar hitBarView;
    public NoTopMarginTextView nearestView;
    public TextView titleView;
    public NoTopMarginTextView fastestView;
}
