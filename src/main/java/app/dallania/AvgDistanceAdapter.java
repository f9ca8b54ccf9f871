/*
 * Binds a list of average-distance records to list rows that cannot be clicked. Each row shows a
 * title and the record's distance text. The title is built from the record's date (reformatted by
 * the inherited formatDate), the course name and the branch names. Row views are recycled through
 * a holder stored as the view's tag.
 */
package app.dallania;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.AvgDisItemsBean;

import java.util.List;

public class AvgDistanceAdapter extends StatBaseAdapter {

	public Context context;
	public List<AvgDisItemsBean> items;

	public AvgDistanceAdapter(Context context, List<AvgDisItemsBean> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Stores the caller's list reference directly. Later getCount and getView calls read that same
	 * list, and the notify call makes the list view redraw.
	 */
	public void updateData(List<AvgDisItemsBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row reports itself disabled, so taps are ignored and no selection highlight is drawn.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvgDisItemsBean item = items.get(position);
		// transUnit runs on the record each time its row is bound, including when a row scrolls
		// back into view.
		item.transUnit();
		AvgDistanceHolder holder;
		// A view is inflated only when the list has none to recycle. The holder set as its tag
		// lets a recycled view skip the findViewById lookups.
		if (convertView == null) {
			holder = new AvgDistanceHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.career_stat_tab3_avg_dis_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.stat_label);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (AvgDistanceHolder) convertView.getTag();
		}

		// Only the second branch name is guarded. Concatenating any other null field would print
		// "null" in the title.
		String beizhu = item.branch_name2 == null ? "" : item.branch_name2;
		String title = formatDate(item.match_date) + "   "
				+ item.course_name + "   " + item.branch_name1 + " " + beizhu;
		holder.titleView.setText(title);
		holder.distanceView.setText(item.distance);

		return convertView;
	}

	public class AvgDistanceHolder {
		public TextView titleView;
		public TextView distanceView;
	}

}
