/*
 * Binds a list of TeamListBean to rows of the team list layout. Each row shows the team name, a
 * label followed by the owning course name, and a logo loaded by Glide. The adapter keeps the
 * caller's list by reference, so a caller that appends to that list and calls notifyDataSetChanged
 * sees the new rows. Row views are reused through a ViewHolder stored in each view's tag.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import java.util.List;

import com.bumptech.glide.Glide;
import com.caldelio.helper.config.AppConfig;

public class TeamListAdapter extends BaseAdapter {
    Context context;
    /**
     * 球队集合数据源
     */
    List<TeamListBean> list;

    public TeamListAdapter(Context context, List<TeamListBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Callers in this package read teams from their own list by position rather than through this
     * method.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in its tag avoids repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_join_team_adapter, null);
            holder.image = (ImageView) convertView.findViewById(R.id.jta_game_image);

            // 球队名称
            holder.title = (TextView) convertView.findViewById(R.id.jta_game_title);
            // 球队所属球场
            holder.content = (TextView) convertView.findViewById(R.id.jta_team_creator_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every shown field is rebound on each call, because a recycled row still holds the
        // previous team's values.
        TeamListBean team = list.get(position);
        holder.title.setText(team.TeamName);
        holder.content.setText(context.getResources().getString(R.string.team_create_owerid) + team.TeamOwnerCourseName);

        // The logo URL is the image host's prefix plus TeamLogo. The placeholder shows until the image
        // loads.
        Glide.with(context).load(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + team.TeamLogo)
                .placeholder(R.drawable.def_game_logo).centerCrop().into(holder.image);
        return convertView;
    }

    /**
     * 视图容器
     */
    public class ViewHolder {
        // 球队名称
        TextView title;
        // 球队所属球场
        TextView content;
        // 球队人数
        TextView num;
        // 球队缩略图
        ImageView image;
    }
}
