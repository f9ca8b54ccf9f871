/*
 * Binds team beans to item_team_list rows: the logo through ImageLoader, the team name, the owner
 * course name and the member count. Views are recycled through ViewHolder tags. setTeams swaps the
 * list without redrawing.
 */
package team.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.beans.TeamMyTeamBean;

import java.util.List;

public class TeamListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context        context;
    /**
     * Must be non-null, since getCount reads its size.
     */
    public List<TeamMyTeamBean> teams;


    public TeamListAdapter(Context context, List<TeamMyTeamBean> teams) {
        this.context = context;
        this.teams = teams;
        this.inflater = LayoutInflater.from(context);
    }

    public void setTeams(List<TeamMyTeamBean> teams) {
        // No notifyDataSetChanged here, so the caller must trigger the redraw.
        this.teams = teams;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * setName and getName share the field called courseName, and setCourseName and getCourseName
     * share the field called name. Each view therefore comes back through the getter matching its
     * setter.
     */
    public class ViewHolder {
        private ImageView logo;
        private TextView name;
        private TextView courseName;
        private TextView memberCount;

        public ImageView getLogo() {
            return logo;
        }

        public TextView getName() {
            return courseName;
        }

        public TextView getCourseName() {
            return name;
        }

        public TextView getMemberCount() {
            return memberCount;
        }

        public void setLogo(ImageView logo) {
            this.logo = logo;
        }

        public void setName(TextView courseName) {
            this.courseName = courseName;
        }

        public void setCourseName(TextView name) {
            this.name = name;
        }

        public void setMemberCount(TextView memberCount) {
            this.memberCount = memberCount;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, and only for fresh rows. Recycled rows reuse the tagged
            // holder.
            convertView = inflater.inflate(R.layout.item_team_list, null);
            holder = new ViewHolder();
            holder.setLogo((ImageView) convertView.findViewById(R.id.iv_team_item_logo));
            holder.setName((TextView) convertView.findViewById(R.id.tv_item_course_team_name));
            holder.setCourseName((TextView) convertView.findViewById(R.id.tv_team_item_course_name));
            holder.setMemberCount((TextView) convertView.findViewById(R.id.tv_item_course_member_num));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The logo URL is the image host's prefix plus TeamLogo. A null TeamLogo turns into the text
        // "null".
        ImageLoader.getInstance().displayImage(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + teams.get(position).TeamLogo, holder.getLogo());
        // TeamName goes to the view found by tv_item_course_team_name, through the name accessors.
        holder.getName().setText(teams.get(position).TeamName);
        holder.getCourseName()
                .setText(teams.get(position).TeamOwnerCourseName);
        // The team_number_people_title string is followed directly by TeamMemberNum, with no
        // separator added.
        holder.getMemberCount().setText(
                context.getResources().getString(R.string.team_number_people_title)
                        + teams.get(position).TeamMemberNum);
        return convertView;
    }

}
