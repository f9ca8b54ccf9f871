/*
 * Draws one row per join request and turns each row's accept and ignore buttons into calls on
 * Callback, which the activity implements. It keeps the list reference the activity passes in. So
 * when the activity removes or clears entries and calls notifyDataSetChanged, getCount and getView
 * see the change. Each button's tag carries its row position, which the callback reads to find the
 * request.
 */
package com.caldelio.Smarthelper.team.team.join;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.AppConfig;

import java.util.ArrayList;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;

/**
 * 功能：加入球队申请列表适配器
 */
public class TeamMTeamJoinListAdapter extends BaseAdapter implements View.OnClickListener{

    // 消息集合
    private ArrayList<TeamJoinBean> mJoinList;
    // 上下文
    private Context context;
    private Callback mCallback;

    /**
     * getCount and getView call the stored list directly, and onClick calls the callback directly,
     * so neither may be null.
     */
    public TeamMTeamJoinListAdapter(ArrayList<TeamJoinBean> mJoinList, Context context,Callback callback) {
        this.mJoinList = mJoinList;
        this.context = context;
        this.mCallback = callback;
    }

    @Override
    public int getCount() {
        return mJoinList.size();
    }

    @Override
    public Object getItem(int position) {
        return mJoinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; the position travels in the
        // button tags instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. Inflation and view lookups happen only for a new row; a reused row
        // gets its holder back from its own tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.team_m_team_join_list_item, null);
            holder.iv_icon =  (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_msg =  (TextView) convertView.findViewById(R.id.tv_msg);
            holder.btn_agree =  (Button) convertView.findViewById(R.id.btn_agree);
            holder.btn_ignore =  (Button) convertView.findViewById(R.id.btn_ignore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeamJoinBean joinBean = mJoinList.get(position);
        // 圆角显示头像
        setCircleIcon(joinBean.Icon, holder.iv_icon);
        // 显示名称
        String name = joinBean.Nickname.trim();
        holder.tv_name.setText(name);
        //显示申请内容
        holder.tv_msg.setText(joinBean.JoinMsg);
        // Listeners and tags are set on every bind, not just at inflation, because a recycled row
        // may now show a different position. The tag is the index that clickAgree and clickIgnore
        // use.
        holder.btn_agree.setOnClickListener(this);
        holder.btn_ignore.setOnClickListener(this);
        //设置tag
        holder.btn_agree.setTag(position);
        holder.btn_ignore.setTag(position);


        return convertView;
    }
    /**
     * 视图容器类
     */
    public static class ViewHolder
    {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_msg;
        Button btn_agree;
        Button btn_ignore;
    }

    /**
     * 圆角显示头像
     *
     * @param picName
     *            头像名字
     * @param icon
     *            头像控件
     */
    private void setCircleIcon(String picName, ImageView icon)
    {
        // The URL joins the configured image base, the fixed "icon" prefix and the bean's Icon
        // value. The placeholder shows while the image loads, and dontAnimate shows the result
        // without a transition. Using the application context ties the request to the
        // application's lifecycle.
        Glide.with(context.getApplicationContext())
                .load(AppConfig.getImageBaseUrl("https://cdn.example/") + "icon" + picName)
                .placeholder(R.drawable.default_player_icon)
                .bitmapTransform(new CircleCropTransform(context.getApplicationContext()))
                .dontAnimate().into(icon);
    }

    @Override
    public void onClick(View v) {

        // This adapter is the listener for both buttons in every row, so the view id decides which
        // callback method runs.
        switch(v.getId()){
            case R.id.btn_agree:
                mCallback.clickAgree(v);
                break;
            case R.id.btn_ignore:
                mCallback.clickIgnore(v);
                break;
            default:
                break;
        }

    }

    public interface Callback{


        public void clickAgree(View v);
        public void clickIgnore(View v);
    }
}
