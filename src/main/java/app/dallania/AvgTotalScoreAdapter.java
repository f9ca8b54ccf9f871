/*
 * Binds average score-distribution records to list rows that cannot be clicked. Each row shows a
 * title from date, course and branch names. It then shows the par, birdie, eagle, bogey and
 * double-bogey-or-worse shares, each followed by a percent sign. Row views are inflated once and
 * reused through a holder kept in the view's tag.
 */
package app.dallania;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.bean.AvgTotalScoreItemBean;

import java.util.List;

public class AvgTotalScoreAdapter extends StatBaseAdapter {

	public Context context;
	public List<AvgTotalScoreItemBean> items;

	public AvgTotalScoreAdapter(Context context,
			List<AvgTotalScoreItemBean> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Keeps the given list by reference and redraws. Changes the caller later makes to that list
	 * appear on the next bind.
	 */
	public void updateData(List<AvgTotalScoreItemBean> items) {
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
	 * All rows report disabled, so the list is display-only.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvgTotalScoreItemBean item = items.get(position);
		AvgTotalHolder holder;
		// New rows are inflated and their six text views cached in a holder. Recycled rows fetch
		// that holder from their tag instead.
		if (convertView == null) {
			holder = new AvgTotalHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.career_stat_tab3_avg_score_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.stat_label);
			holder.parView = (TextView) convertView.findViewById(R.id.par);
			holder.birdView = (TextView) convertView.findViewById(R.id.bird);
			holder.eagleView = (TextView) convertView.findViewById(R.id.eagle);
			holder.bogeyView = (TextView) convertView.findViewById(R.id.bogey);
			holder.doubleBogeyView = (TextView) convertView
					.findViewById(R.id.double_bogey);
			convertView.setTag(holder);
		} else {
			holder = (AvgTotalHolder) convertView.getTag();
		}
		// Only branch_name2 is guarded against null. The date goes through formatDate, which
		// yields empty text on a bad date.
		String beizhu = item.branch_name2 == null ? "" : item.branch_name2;
		String title = formatDate(item.match_date) + "   "
				+ item.course_name + "   " + item.branch_name1 + " " + beizhu;
		holder.titleView.setText(title);
		// Each share is concatenated with "%", so a par of 38 displays as "38%".
		holder.parView.setText(item.par + "%");
		holder.birdView.setText(item.bird + "%");
		holder.eagleView.setText(item.eagle + "%");
		holder.bogeyView.setText(item.bogey + "%");
		holder.doubleBogeyView.setText(item.double_bogey_more + "%");

		return convertView;
	}

	/**
	 * The doubleBogeyView field is filled from double_bogey_more, not from a plain double_bogey
	 * field.
	 */
	public class AvgTotalHolder {
		public TextView titleView;
		public TextView parView;
		public TextView birdView;
		public TextView eagleView;
		public TextView bogeyView;
		public TextView doubleBogeyView;
	}

}
