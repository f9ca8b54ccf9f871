/*
 * Backs a checkable list of team members from which the user picks players to remove. getView
 * binds each row's name, a circular avatar loaded with Glide, and its check state from
 * selectedMembers. The click listener toggles the row's entry and then reports to the presenter
 * through doSetBtnStatus whether any row is selected. getSelectedMbList hands the current picks to
 * the caller, and resetList swaps in new data and drops every selection.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;

import java.util.ArrayList;
import java.util.List;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;

/**
 * Checkable member list. Selection lives in selectedMembers, keyed by row position rather than
 * by player id.
 */
public class TeamMemberRmListAdapter extends BaseAdapter {

    private Context context;
    List<TeamMemberBean> recordInfoList;
    // selected members, keyed by list position
    SparseArray<TeamMemberBean> selectedMembers;
    ITeamMemberRemovePresenter mITeamMemberRemovePresenter;

    /**
     * btnColor is sent when nothing is selected, btnDarkColor when at least one row is.
     */
    int btnColor,btnDarkColor;
    public TeamMemberRmListAdapter(Context context, List<TeamMemberBean> list,ITeamMemberRemovePresenter ITeamMemberRemovePresenter) {
        this.context = context;
        this.recordInfoList = list;
        this.mITeamMemberRemovePresenter=ITeamMemberRemovePresenter;
        selectedMembers=new SparseArray<>();
        btnColor=context.getResources().getColor(R.color.dark_grey_7d);
        btnDarkColor=context.getResources().getColor(R.color.colorLightGrey);
    }

    @Override
    public int getCount() {
        return recordInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * SparseArray.valueAt walks keys in ascending order, so the result follows row order, not
     * click order: checking row 3 then row 1 returns [row 1, row 3]. A new list is returned each
     * time, empty when nothing is picked.
     */
    public List<TeamMemberBean> getSelectedMbList(){
        List<TeamMemberBean> mbList=new ArrayList<>();
        int selectedCount=selectedMembers.size();

        if(selectedCount>0){
            for (int i=0;i<selectedCount;i++){
                mbList.add(selectedMembers.valueAt(i));
            }
        }
        return mbList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final TeamMemberBean member=recordInfoList.get(position);
        MyViewHolder holder;

        // Rows are recycled: lookups happen once per inflated view and the holder is kept in the
        // tag.
        if (convertView == null) {

            holder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lst_team_member_item, null);

            holder.t_member_photo_iv = (ImageView) convertView.findViewById(R.id.iv_team_member_img);
            holder.t_member_name = (TextView) convertView.findViewById(R.id.tv_team_member_name);
            holder.t_member_checkview = (CheckedTextView) convertView.findViewById(R.id.t_member_checkview);
            convertView.setTag(holder);

        } else {

            holder = (MyViewHolder) convertView.getTag();
        }

            holder.t_member_name.setText(member.Nickname);

        // The avatar address is the image base URL plus "icon" plus the member's Icon value.
        String imgURL=AppConfig.getImageBaseUrl("https://oss.cdn.example/") + "icon"+member.Icon;
        Glide.with(context)
                .load(imgURL)
                .placeholder(R.mipmap.default_header2)
                .bitmapTransform(new CircleCropTransform(context))
                .dontAnimate()
                .into(holder.t_member_photo_iv);

        selectedMembers.indexOfKey(position);
        if(selectedMembers.size()>0) {

            // A row shows checked only if its position has an entry and that entry is the same
            // player, so an entry left from other data at that position does not tick a different
            // member.
            if (selectedMembers.indexOfKey(position) >= 0 && selectedMembers.get(position).PlayerId.equals(member.PlayerId)) {
                holder.t_member_checkview.setChecked(true);

            } else {
                holder.t_member_checkview.setChecked(false);
            }
        }else{
            holder.t_member_checkview.setChecked(false);
        }
            // The listener is replaced on every bind and captures this bind's position and member,
            // so a recycled view always acts for the row it currently shows.
            holder.t_member_checkview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView ctv=(CheckedTextView)v;
                    // The toggle follows the view's own check state, which the bind above has just
                    // synced with selectedMembers.
                    if(ctv.isChecked()) {
                        ctv.setChecked(false);
                        selectedMembers.remove(position);
                    }else{
                        ctv.setChecked(true);
                        selectedMembers.put(position,member);

                    }

                    // For example, checking the first row makes the size 1 and sends
                    // (btnDarkColor, 1); unchecking it drops the size to 0 and sends (btnColor,
                    // 0).
                    if(selectedMembers.size()==0){
                        mITeamMemberRemovePresenter.doSetBtnStatus(btnColor,0);
                    }else{
                        mITeamMemberRemovePresenter.doSetBtnStatus(btnDarkColor,1);
                    }
                }
            });

        return convertView;
    }

    public void resetList(List<TeamMemberBean> tempList){
        recordInfoList=tempList;
        // Selections are keyed by position, so they must be cleared whenever the list is replaced;
        // the button is reset to match.
        selectedMembers.clear();
        mITeamMemberRemovePresenter.doSetBtnStatus(btnColor,0);
        notifyDataSetChanged();
    }

    public class MyViewHolder {

        ImageView t_member_photo_iv;
        TextView t_member_name;
        CheckedTextView t_member_checkview;
    }
}
