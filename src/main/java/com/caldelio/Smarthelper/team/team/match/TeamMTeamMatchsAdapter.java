/*
 * Fills each row of a list with one team match. getView inflates item_team_match or reuses a
 * recycled row, then reads its TextViews through the ViewHolder that setConvertView stores as the
 * view's tag. It writes the name, date, course and branch of the TeamMatchBean at that position,
 * with castDate splitting the date into labelled year, month and day parts. Each bound row is also
 * kept in a map keyed by position, which getItem reads back.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 球队赛程 */
public class TeamMTeamMatchsAdapter extends BaseAdapter {

	private List<TeamMatchBean> mTeamMatchs;
	/**
	 * Holds the last row view bound for each position; a position not yet drawn has no entry.
	 */
	private Map<Integer, View> views;
	private Context context;

	@SuppressLint("UseSparseArrays")
	public TeamMTeamMatchsAdapter(List<TeamMatchBean> mTeamMatchs, Context context) {
		this.mTeamMatchs = mTeamMatchs;
		this.context = context;
		this.views = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return mTeamMatchs.size();
	}

	@Override
	public View getItem(int position) {
		// Returns the row view rather than the bean, or null if getView has not yet bound this
		// position.
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team_match, null);
			setConvertView(convertView);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder.needInflate) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_team_match, null);
				setConvertView(convertView);
			}
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		TeamMatchBean bean = mTeamMatchs.get(position);
		
		holder.matchName.setText(bean.MatchName);
		String matchDate = castDate(bean.MatchDate);
		holder.matchDate.setText(context.getResources().getString(R.string.s_date) + matchDate);
		holder.courseName.setText(context.getResources().getString(R.string.s_course) + bean.CourseName);
		// An InBranchName of "0" shows only the out branch; otherwise out and in names are joined
		// by a tab.
		if ("0".equals(bean.InBranchName)) {
			holder.branchName.setText(context.getResources().getString(R.string.s_branch) + bean.OutBranchName);
		} else {
			holder.branchName.setText(context.getResources().getString(R.string.s_branch) + bean.OutBranchName + "\t" 
					+ bean.InBranchName);
		}
		views.put(position, convertView);
		
		return convertView;
	}

	/**
	 * 处理日期
	 */
	private String castDate(String date){
		StringBuffer buffer = new StringBuffer();

		// A dashed date such as "2015-03-08" gives "2015", "03" and "08", each followed by its
		// label; fewer than three parts throws.
		if (date.contains("-")){
			String[] strings = date.split("-");
			buffer.append(strings[0]);
			buffer.append(context.getResources().getString(R.string.s_year));
			buffer.append(strings[1]);
			buffer.append(context.getResources().getString(R.string.s_month));
			buffer.append(strings[2]);
			buffer.append(context.getResources().getString(R.string.s_day));
		}else{
			// Without dashes, fixed offsets apply, so "20150308" gives "2015", "03", "08"; a
			// string shorter than eight characters throws.
			buffer.append(date.substring(0, 4));
			buffer.append(context.getResources().getString(R.string.s_year));
			buffer.append(date.substring(4, 6));
			buffer.append(context.getResources().getString(R.string.s_month));
			buffer.append(date.substring(6, 8));
			buffer.append(context.getResources().getString(R.string.s_day));
		}

		return  buffer.toString();
	}
		
	/**
	 * 将convertView设为viewholder
	 * @param currentView
	 */
	private void setConvertView(View currentView) {
		// The holder starts with needInflate false, so a recycled row is reused unless something
		// sets the flag later.
		ViewHolder holder = new ViewHolder();
		holder.needInflate = false;
		holder.matchName = (TextView) currentView.findViewById(R.id.tv_match_name);
		holder.matchDate = (TextView) currentView.findViewById(R.id.tv_date);
		holder.courseName = (TextView) currentView.findViewById(R.id.tv_course);
		holder.branchName = (TextView) currentView.findViewById(R.id.tv_branch);

		currentView.setTag(holder);
	}

	public static class ViewHolder{
		TextView matchName;
		TextView matchDate;
		TextView courseName;
		TextView branchName;
		
		boolean needInflate;
	}

}
