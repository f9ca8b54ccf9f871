/*
 * Shows one list row per TeamMyMatchBean: the team and match names joined by a space, the date,
 * the course, and the out and in nine names separated by a tab. updateData only swaps the list
 * reference and does not notify the list, so the host must refresh the rows itself after calling
 * it.
 */
package app.team.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.beans.TeamMyMatchBean;

import java.util.List;

/**
 * The team tab's list of my team matches: name, date, course and its nines, one row a match.
 */
public class TeamMatchAdapter extends BaseAdapter {

    public Context context;
    public List<TeamMyMatchBean> matches;

    public TeamMatchAdapter(Context context, List<TeamMyMatchBean> matches) {
        this.context = context;
        this.matches = matches;
    }

    public void updateData(List<TeamMyMatchBean> matches) {
        this.matches = matches;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Object getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without a parent, so its root's layout params are not taken from
            // the list. Recycled views skip this step.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_match, null);
        }
        TeamMyMatchBean match = matches.get(position);
        ((TextView) convertView.findViewById(R.id.tv_match_name)).setText(match.TeamName + " " + match.MatchName);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(match.MatchDate);
        ((TextView) convertView.findViewById(R.id.tv_course)).setText(match.CourseName);
        ((TextView) convertView.findViewById(R.id.tv_branch)).setText(match.OutBranchName + "\t" + (match.InBranchName.equals("0") ? "" : match.InBranchName));
        return convertView;
    }
}
