/*
 * Binds a list of TeamMWatchScoreBean matches to list rows, one inflated row layout per match. The
 * list comes from a ResultTeamMWatchScoreBean at construction, and setMatches replaces it
 * wholesale and triggers a redraw. getView reuses rows through a MatchItemHolder kept in the view
 * tag. It then recolours and refills every field from the match, picking a finished or ongoing
 * look from IsFinished, and starts a Glide load for the team logo.
 */
package app.team.score;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.beans.ResultTeamMWatchScoreBean;
import com.caldelio.Smarthelper.team.beans.TeamMWatchScoreBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.widgets.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class MatchScoreAdapter extends BaseAdapter {
	public final String TAG = MatchScoreAdapter.class.getSimpleName();
	public LayoutInflater inflater;
	public Context context;
	/**
	 * The constructor keeps the bean's own MatchList reference, while setMatches swaps in a new
	 * list.
	 */
	public List<TeamMWatchScoreBean> matches;
	public MatchScoreAdapter(Context context,ResultTeamMWatchScoreBean bean){
		this.context=context;
		matches=bean.MatchList;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * Returns null when the list is null or empty instead of indexing into it; a non-empty list is
	 * indexed directly with pos.
	 */
	public TeamMWatchScoreBean getMatch(int pos){
		if(matches!=null&&matches.size()>=1){
			return matches.get(pos);			
		}
		return null;
	}
	public void setMatches(ResultTeamMWatchScoreBean bean){
		// Copies the elements into a new list rather than keeping bean.MatchList, so later changes
		// to the bean's list do not reach the adapter until the next setMatches.
		List<TeamMWatchScoreBean> ms=new ArrayList<TeamMWatchScoreBean>();
		ms.addAll(bean.MatchList);
		matches=ms;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int index) {
		return matches.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Logs the whole match as JSON on every bind, including rebinds of recycled rows.
		TeamMWatchScoreBean match=matches.get(index);
		Logger.error(TAG, "--->TeamMWatchScoreBean--->josn--->"+new Gson().toJson(match));
		// Inflation and the nine findViewById lookups happen only for a brand-new row; a recycled
		// convertView already carries its holder in the tag that is read below.
		if (convertView == null) {
			MatchItemHolder holder = new MatchItemHolder();
			convertView = inflater.inflate(R.layout.teamm_listitem_watchscore,
					parent, false);

			holder.setTitleText((TextView) convertView.findViewById(R.id.title));
			holder.setDateText((TextView) convertView.findViewById(R.id.date));
			holder.setScoreText((TextView) convertView.findViewById(R.id.score));
			holder.setTeamText((MarqueeTextView) convertView.findViewById(R.id.team));
			holder.setLogoView((ImageView) convertView.findViewById(R.id.iv_logo));
			holder.setStatusText((TextView) convertView.findViewById(R.id.status));
			holder.setMatchText((MarqueeTextView) convertView.findViewById(R.id.match));
			holder.setCourseText((MarqueeTextView) convertView.findViewById(R.id.course));
			holder.setBranchText((MarqueeTextView) convertView.findViewById(R.id.branch));

			convertView.setTag(holder);

		}
		
		boolean isOver=false;
		try{
			// True only when IsFinished is "1" (the match ended). A null IsFinished throws, is logged,
			// and leaves the row in the second palette.
			isOver=match.IsFinished.equals("1");
		}catch(Exception e){
			Logger.errorLong(TAG,"IsFinished is null "+e);
		}
		// Every text colour is set on each bind, in both branches, because a recycled row would
		// otherwise keep the colours of the match it showed before.
		MatchItemHolder holder = (MatchItemHolder) convertView.getTag();
		// Finished rows use one shade for most texts, another for the team name and a third for
		// the status; ongoing rows use a single shade for all eight.
		if (isOver) {
			holder.getTitleText().setTextColor(Color.parseColor("#8f8f8f"));
			holder.getScoreText().setTextColor(Color.parseColor("#8f8f8f"));
			holder.getDateText().setTextColor(Color.parseColor("#8f8f8f"));
			holder.getTeamText().setTextColor(Color.parseColor("#444444"));
			holder.getCourseText().setTextColor(Color.parseColor("#8f8f8f"));
			holder.getBranchText().setTextColor(Color.parseColor("#8f8f8f"));
			holder.getMatchText().setTextColor(Color.parseColor("#8f8f8f"));
			holder.getStatusText().setTextColor(Color.parseColor("#5199e9"));

		} else {
			holder.getTitleText().setTextColor(Color.parseColor("#dcdcdc"));
			holder.getScoreText().setTextColor(Color.parseColor("#dcdcdc"));
			holder.getDateText().setTextColor(Color.parseColor("#dcdcdc"));
			holder.getTeamText().setTextColor(Color.parseColor("#dcdcdc"));
			holder.getCourseText().setTextColor(Color.parseColor("#dcdcdc"));
			holder.getBranchText().setTextColor(Color.parseColor("#dcdcdc"));
			holder.getMatchText().setTextColor(Color.parseColor("#dcdcdc"));
			holder.getStatusText().setTextColor(Color.parseColor("#dcdcdc"));

		}
		
		//team
		try{
			// Each text is set inside its own try, so a failure on one field is logged and the
			// remaining fields are still filled.
			holder.getTeamText().setText(match.TeamName);			
		}catch(Exception e){
			Logger.errorLong(TAG, "---->courseName of TeamMWatchScoreBean is null--->"+e);
		}
		//name
		try{
			holder.getMatchText().setText(match.MatchName);
		}catch(Exception e){
			Logger.error(TAG, "---->matchName of TeamMWatchScoreBean is null--->"+e);
		}
		//course
		try{
			holder.getCourseText().setText(match.CourseName);      
		}catch(Exception e){
			Logger.error(TAG, "---->courseName of TeamMWatchScoreBean is null--->"+e);
		}
		//status
		holder.getStatusText().setText(CommonUtils.getStringResource(context, isOver?R.string.team_game_over:R.string.team_isgoing));

		//branch
		try{
			// A branch name of "0" is shown as empty, and the out and in names are joined by a
			// tab, so OutBranchName "North" with InBranchName "0" shows "North\t".
			holder.getBranchText().setText((match.OutBranchName.equals("0")?"":match.OutBranchName)+"\t"+((match.InBranchName.equals("0"))?"":match.InBranchName));
		}catch(Exception e){
			Logger.error(TAG, "---->branchName of TeamMWatchScoreBean is null--->"+e);
		}
		//logo
		Glide.with(context)
				.load(AppConfig.getImageBaseUrl("https://oss.scoreapp.example/") + "icon"+match.TeamLogo)
				.placeholder(R.drawable.partner_course_default)
				.into(holder.getLogoView());
		// TeamLogo is appended straight onto the image host's icon prefix, with no separator added.
		return convertView;
	}

}
