/*
 * Lets a wheel picker show hole names. A null list reads as zero items, and any index outside the
 * list returns an empty string.
 */
package picker;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.common.components.WheelAdapter;

import java.util.List;

/**
 * The holes of one branch on a wheel, by hole name.
 */
public class HoleWheelAdapter implements WheelAdapter {

    private final List<Hole> holes;

    public HoleWheelAdapter(List<Hole> holes) {
        this.holes = holes;
    }

    @Override
    public int getItemsCount() {
        return holes == null ? 0 : holes.size();
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? holes.get(index).HoleName : "";
    }
}
