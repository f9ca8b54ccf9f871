/*
 * Binds average hitting records to list rows that cannot be clicked. Each row shows a date, course
 * and branch title followed by the da, left and right values, each with a percent sign. Views are
 * recycled through a holder set as the row's tag, so each lookup happens once per inflated view.
 */
package app.dallania;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitScoreItemBean;

import java.util.List;

public class AvgHitAdapter extends StatBaseAdapter {

	public Context context;
	public List<AvgHitScoreItemBean> items;

	public AvgHitAdapter(Context context, List<AvgHitScoreItemBean> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Takes over the given list reference and triggers a redraw. The list is read again on every
	 * later getCount and getView call.
	 */
	public void updateData(List<AvgHitScoreItemBean> items) {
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
	 * Rows are display-only: each position reports disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvgHitScoreItemBean item = items.get(position);
		AvgHitHolder holder;
		// Inflation and the four findViewById lookups happen only for new rows. Recycled rows get
		// their holder back from the tag.
		if (convertView == null) {
			holder = new AvgHitHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.career_stat_tab3_hit_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.stat_label);
			holder.daView = (TextView) convertView.findViewById(R.id.da);
			holder.leftView = (TextView) convertView
					.findViewById(R.id.left_side);
			holder.rightView = (TextView) convertView
					.findViewById(R.id.right_side);
			convertView.setTag(holder);
		} else {
			holder = (AvgHitHolder) convertView.getTag();
		}

		// The second branch name may be absent and is shown as empty text. The other title parts
		// are concatenated as they are.
		String beizhu = item.branch_name2 == null ? "" : item.branch_name2;
		String title = formatDate(item.match_date) + "   "
				+ item.course_name + "   " + item.branch_name1 + " " + beizhu;
		holder.titleView.setText(title);
		// For example, da 60, left 25 and right 15 show as "60%", "25%" and "15%". A null value
		// would print "null%".
		holder.daView.setText(item.da + "%");
		holder.leftView.setText(item.left + "%");
		holder.rightView.setText(item.right + "%");

		return convertView;
	}

	public class AvgHitHolder {
		public TextView titleView;
		public TextView daView;
		public TextView leftView;
		public TextView rightView;
	}

}
