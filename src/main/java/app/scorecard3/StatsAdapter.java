/*
 * Backs a list with a fixed string array, one row per element, each shown in the stats_header
 * TextView of an inflated stats_item_layout. When a row is first built, a ScorecardViewHolder is
 * stored in the view's tag. A recycled convertView reads that holder back and only has its text
 * replaced.
 */
package app.scorecard3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

public class StatsAdapter extends BaseAdapter {
	public String[] items;
	public Context context;

	public StatsAdapter(Context context, String[] texts) {
		this.context = context;
		this.items = texts;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScorecardViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ScorecardViewHolder();
			// Inflating with a null parent means the layout's own root layout params are ignored.
			view = LayoutInflater.from(context).inflate(R.layout.stats_item_layout, null);
			holder.setTextView((TextView) view.findViewById(R.id.stats_header));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ScorecardViewHolder) view.getTag();
		}
		holder.getTextView().setText(items[position]);
		return view;
	}
}
