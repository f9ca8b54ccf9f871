/*
 * Binds average green-in-regulation records to list rows that cannot be clicked. Each row shows a
 * date, course and branch title, plus the gir and no_gir values as percentages. Row views are
 * inflated once and then reused through a holder kept in the view's tag.
 */
package app.dallania;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.AvgGirScoreItemBean;

import java.util.List;

public class AvgGirAdapter extends StatBaseAdapter {

	public Context context;
	public List<AvgGirScoreItemBean> items;

	public AvgGirAdapter(Context context, List<AvgGirScoreItemBean> beans) {
		this.context = context;
		this.items = beans;
	}

	/**
	 * Replaces the list reference rather than copying it, then asks the list to redraw from the
	 * new data.
	 */
	public void updateData(List<AvgGirScoreItemBean> items) {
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
	 * No row is enabled, so the list gives no click or selection feedback.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvgGirScoreItemBean item = items.get(position);
		AvgGirHolder holder;
		// A fresh row is inflated and its three text views cached only when there is no view to
		// recycle.
		if (convertView == null) {
			holder = new AvgGirHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.career_stat_tab3_gir_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.stat_label);
			holder.girView = (TextView) convertView.findViewById(R.id.gir);
			holder.noGirView = (TextView) convertView.findViewById(R.id.no_gir);
			convertView.setTag(holder);
		} else {
			holder = (AvgGirHolder) convertView.getTag();
		}

		// A null second branch name becomes empty text so the title does not end in "null".
		String beizhu = item.branch_name2 == null ? "" : item.branch_name2;
		String title = formatDate(item.match_date) + "   "
				+ item.course_name + "   " + item.branch_name1 + " " + beizhu;
		holder.titleView.setText(title);
		// Plain string concatenation, so a gir of 45 shows as "45%".
		holder.girView.setText(item.gir + "%");
		holder.noGirView.setText(item.no_gir + "%");

		return convertView;
	}

	public class AvgGirHolder {
		public TextView titleView;
		public TextView girView;
		public TextView noGirView;
	}

}
