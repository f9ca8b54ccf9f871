/*
 * Backs a grid of team members, one cell per member, drawing the member's nickname, an icon loaded
 * by Glide, and a background that follows the member's isSelect flag. Toggling the flag and
 * refreshing the adapter therefore redraws the selection.
 */
package teamrecord;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;

import java.util.List;
import com.caldelio.helper.config.AppConfig;

/**
 * The team's members to pick for recording: icon and nickname, a picked member (isSelect) shown
 * on a blue background.
 */
public class PlayerGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<TeamMemberBean> members;

    public PlayerGridAdapter(Context context, List<TeamMemberBean> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.player_icon_item_layout, parent, false);
        }
        TeamMemberBean member = members.get(position);
        ((TextView) convertView.findViewById(R.id.player_lable)).setText(member.Nickname);
        // The icon address is the configured image base, then "icon", then the member's Icon
        // value; the placeholder shows until the image loads, and dontAnimate drops Glide's fade
        // when recycled cells swap images.
        Glide.with(context).load(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + member.Icon).placeholder(R.drawable.layer_default)
                .dontAnimate().into((ImageView) convertView.findViewById(R.id.icon_image));
        // Both branches set a colour, so a recycled cell that was selected does not keep the
        // highlight for an unselected member.
        convertView.setBackgroundColor(member.isSelect ? Color.parseColor("#529AE9") : Color.TRANSPARENT);
        return convertView;
    }
}
