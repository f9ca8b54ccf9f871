package wheel;

import android.content.Context;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Clubs;

import java.util.List;

/**
 * The club types of a wheel (driver, woods, irons, putter ...): one row a club type, showing its
 * type name.
 */
public class ClubWheelAdapter extends WheelTextAdapter {

    private final List<Clubs> clubs;

    public ClubWheelAdapter(Context context, List<Clubs> clubs) {
        super(context, R.layout.item_wheel_text, R.id.text);
        this.clubs = clubs;
    }

    @Override
    public int getItemsCount() {
        return clubs == null ? 0 : clubs.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        String name = clubs.get(index).typeName;
        return name == null ? "" : name;
    }

    @Override
    public int getTextSize() {
        return 32;
    }
}
