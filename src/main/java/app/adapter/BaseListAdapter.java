package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import wheel.WheelTextAdapter;

/**
 * Wheel items built from an item layout: the item view is inflated from the item resource, and
 * its text view (when one is set) shows getItemText. Start and end offsets are blank rows before
 * and after the items.
 */
public abstract class BaseListAdapter extends WheelTextAdapter {

	protected BaseListAdapter(Context context) {
		super(context, 0, 0);
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public abstract int getStartOffset();

	public abstract int getEndOffset();

	public Object getItem(int position) {
		return getItemText(position).toString();
	}

	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		if (itemTextResourceId != 0) {
			TextView text = (TextView) convertView.findViewById(itemTextResourceId);
			if (text != null) {
				text.setText(getItemText(position));
			}
		}
		return convertView;
	}
}
