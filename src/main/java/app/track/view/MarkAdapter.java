/*
 * Supplies a fixed three-item list to BaseListAdapter: each position pairs an icon from iconIds
 * with a text from labels, in rows built from item_mark_adapter. getItemsCount follows iconIds, so
 * labels must stay at least as long.
 */
package app.track.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.adapter.BaseListAdapter;
import com.caldelio.Smarthelper.R;

public class MarkAdapter extends BaseListAdapter{
	public int[] iconIds = { R.drawable.ic_da_left,R.drawable.ic_da_center,R.drawable.ic_da_right };
	public String[] labels = {"-1","1","-2"};
	public MarkAdapter(Context context) {
		super(context);
	setItemResource(R.layout.item_mark_adapter);
	}

	@Override
	public int getItemsCount() {
		
		return iconIds.length;
	}

	@Override
	public int getStartOffset() {
		return 0;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// The base class supplies the row view; only the icon is set here.
		convertView = super.getItemView(position, convertView, parent);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon_view);
		iconView.setImageResource(iconIds[position]);
		return convertView;
	}

	@Override
	public int getEndOffset() {
		return 0;
	}

	@Override
	public CharSequence getItemText(int position) {
		return labels[position];
	}

}
