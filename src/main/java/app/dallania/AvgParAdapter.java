/*
 * Binds average score-by-par records to list rows that cannot be clicked. Each row shows a title
 * from the formatted date, course and branch names, plus the par3, par4 and par5 values set
 * straight into their text views. A holder stored as the view's tag lets recycled rows skip the
 * view lookups.
 */
package app.dallania;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.AvgParScoreItemBean;

import java.util.List;

public class AvgParAdapter extends StatBaseAdapter {

	public Context context;
	public List<AvgParScoreItemBean> items;

	public AvgParAdapter(Context context, List<AvgParScoreItemBean> beans) {
		this.context = context;
		this.items = beans;
	}

	/**
	 * Swaps in the caller's list by reference and notifies the list so rows are rebound.
	 */
	public void updateData(List<AvgParScoreItemBean> items) {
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
	 * Every position is disabled, so rows never respond to taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvgParScoreItemBean item = items.get(position);
		AvgParHolder holder;
		// Only a null convertView leads to inflation. Otherwise the holder created for that view
		// earlier is read back from its tag.
		if (convertView == null) {
			holder = new AvgParHolder();
			convertView = LayoutInflater.from(
					context).inflate(
					R.layout.career_stat_tab3_par_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.stat_label);
			holder.par3View = (TextView) convertView
					.findViewById(R.id.par3);
			holder.par4View = (TextView) convertView
					.findViewById(R.id.par4);
			holder.par5View = (TextView) convertView
					.findViewById(R.id.par5);
			convertView.setTag(holder);
		} else {
			holder = (AvgParHolder) convertView
					.getTag();
		}

		// The title takes the form "2015/03/07   course   branch1 branch2". An absent branch2
		// leaves a trailing space, and an unparsable date leaves the date part empty.
		String beizhu = item.branch_name2 == null ? "" : item.branch_name2;
		String title = formatDate(item.match_date) + "   "
				+ item.course_name + "   " + item.branch_name1 + " " + beizhu;
		holder.titleView.setText(title);
		// Unlike the percentage adapters, these values are passed to setText as they are, with no
		// unit appended.
		holder.par3View.setText(item.par3);
		holder.par4View.setText(item.par4);
		holder.par5View.setText(item.par5);

		return convertView;
	}

	public class AvgParHolder {
		public TextView titleView;
		public TextView par3View;
		public TextView par4View;
		public TextView par5View;
	}

}
