package wheel;

import android.content.Context;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Clubs;

import java.util.List;

/**
 * The club-type wheel: one row per club type, showing its type name.
 */
public class ClubWheelAdapter extends WheelTextAdapter {

	private final List<Clubs> clubs;

	public ClubWheelAdapter(Context context, List<Clubs> clubs) {
		super(context, R.layout.item_wheel_text, 0);
		setItemTextResource(R.id.text);
		this.clubs = clubs;
	}

	@Override
	public int getItemsCount() {
		return clubs == null ? 0 : clubs.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return clubs.get(index).typeName;
	}
}
