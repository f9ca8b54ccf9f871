/*
 * List adapter for the change-leader screen; it draws each member's nickname and circular avatar
 * with a check mark and tracks a single selected row. A tap on a row's check view stores that
 * position, sends a disabled state to the presenter and triggers a redraw. The redraw of the
 * selected row records that member's PlayerId and sends the enabled state with the dark color.
 * getSelectedNewLeaderId hands the stored id to the activity.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;

import java.util.List;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;
import com.caldelio.helper.config.AppConfig;

public class TeamMemberLChangeListAdapter extends BaseAdapter
{

    private Context context;
    List<TeamMemberBean> recordInfoList;
    ITeamMemberRemovePresenter mITeamMemberRemovePresenter;
    /**
     * btnColor goes with state 0 (clicks off) and btnDarkColor with state 1 (clicks on) in the
     * calls to doSetBtnStatus.
     */
    int btnColor;
    int btnDarkColor;
    /**
     * -1 means nothing is selected. No row matches it, so no row is checked and mNewLeaderId keeps
     * its value.
     */
    int mPosition = -1;
    /**
     * Set only in getView when the selected row is drawn, and never cleared in this class.
     */
    String mNewLeaderId;
    public TeamMemberLChangeListAdapter (Context context, List<TeamMemberBean> recordInfoList,
            ITeamMemberRemovePresenter iTeamMemberRemovePresenter)
    {
        super();
        this.context = context;
        this.recordInfoList = recordInfoList;
        mITeamMemberRemovePresenter = iTeamMemberRemovePresenter;
        btnColor = context.getResources().getColor(R.color.team_btn_bg);
        btnDarkColor = context.getResources().getColor(R.color.team_btn_bg_dark);
    }

    @Override
    public int getCount ()
    {
        // recordInfoList must not be null, since size is called on it directly.
        return recordInfoList.size();
    }

    @Override
    public Object getItem (int i)
    {
        return recordInfoList.get(i);
    }

    @Override
    public long getItemId (int i)
    {
        // The position doubles as the id, so ids are not stable across resetList.
        return i;
    }

    @Override
    public View getView (final int position, View convertView, final ViewGroup parent)
    {

        final TeamMemberBean bean = recordInfoList.get(position);
        MyViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new MyViewHolder();
            // Inflating with a null parent means the item layout's root layout parameters are not
            // resolved against the list.
            view = LayoutInflater.from(context).inflate(R.layout.team_m_cr_item, null);
            holder.t_member_photo_iv = (ImageView)view.findViewById(R.id.t_member_photo_iv);
            holder.t_member_name = (TextView)view.findViewById(R.id.t_member_name);
            holder.t_member_checkview = (CheckedTextView)view.findViewById(R.id.t_member_checkview);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MyViewHolder)view.getTag();
        }

        // The Glide request below targets the same ImageView on reuse, so a recycled row's avatar
        // request is replaced by the new one.
        holder.t_member_name.setText(bean.Nickname);

        // Icon is appended to the image host's prefix, so a null Icon becomes the text "null" in the URL.
        Glide.with(context).load(AppConfig.getImageBaseUrl("https://files.example/") + "icon" + bean.Icon).placeholder(R.drawable.user_icon)
                .transform(new CircleCropTransform(context)).crossFade().into(holder.t_member_photo_iv);

        // The listener is reattached on every bind so the captured position matches the row the
        // recycled view now shows.
        holder.t_member_checkview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                setCurrentPosition(position);
            }
        });

        // the selected row remembers the new leader and enables the confirm button
        if (position == mPosition) {
            holder.t_member_checkview.setChecked(true);
            mNewLeaderId = bean.PlayerId;
            // Worked trace: a tap on row 2 calls setCurrentPosition(2), which sends (btnColor, 0)
            // and notifies. The redraw then reaches getView(2), which checks the row, stores its
            // PlayerId and sends (btnDarkColor, 1). This also repeats whenever the selected row is
            // redrawn, for example while scrolling.
            mITeamMemberRemovePresenter.doSetBtnStatus(btnDarkColor, 1);
        } else {
            // The explicit uncheck is needed because a recycled view may still carry the checked
            // state of the row it showed before.
            holder.t_member_checkview.setChecked(false);
        }
        return view;
    }

    public void resetList (List<TeamMemberBean> list)
    {

        // The list reference is swapped without a copy, and mPosition is kept, so the same index
        // stays selected in the new data.
        recordInfoList = list;
        notifyDataSetChanged();
    }

    public class MyViewHolder
    {
        ImageView t_member_photo_iv;
        CheckedTextView t_member_checkview;
        TextView t_member_name;
    }
    
    public void setCurrentPosition(int position)
    {
        mPosition = position;
        // The button is disabled first; it is enabled again only when the redraw triggered below
        // binds the selected row.
        mITeamMemberRemovePresenter.doSetBtnStatus(btnColor, 0);
        notifyDataSetChanged();
    }
    
    public String getSelectedNewLeaderId(){
        
        // Returns null if no selected row has been drawn yet.
        return mNewLeaderId;
    }

}
