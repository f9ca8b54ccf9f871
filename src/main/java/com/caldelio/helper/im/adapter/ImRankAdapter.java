/*
 * Shows ranked players in a RecyclerView, with one row for each entry of rankList in list order.
 * setRankList swaps the list and redraws everything. onBindViewHolder fills a recycled row from
 * the entry at its position and sets its click action, which builds a MatchInvite from the same
 * entry and hands it to InviteSender with the owning activity. The rank shown comes from the row
 * position and not from the entry, so the list's order is the rank order.
 */
package com.caldelio.helper.im.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import invite.InviteSender;
import invite.MatchInvite;

import com.caldelio.helper.R;
import com.caldelio.helper.im.activity.ImRankActivity;
import com.caldelio.helper.im.beans.ResultGetRankList;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.ActionRegistry;

public class ImRankAdapter extends RecyclerView.Adapter<ImRankAdapter.ViewHolder> {

    public final ImRankActivity activity;
    /**
     * Starts empty, so getItemCount returns 0 before any data arrives.
     */
    public List<ResultGetRankList.RankListBean> rankList = new ArrayList<>();

    public ImRankAdapter(ImRankActivity activity) {
        this.activity = activity;
    }

    public void setRankList(List<ResultGetRankList.RankListBean> rankList) {
        // The caller's list is kept by reference, so later edits to it show only after another
        // notify.
        this.rankList = rankList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Rows 0, 1 and 2 show the rank_1 to rank_3 images and hide the number. From row 3 on, the
     * image is hidden and the number is position plus one, so position 3 shows "4". Every branch
     * sets both visibilities because a recycled holder may still carry the other state.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //排名
        if (position == 0) {
            holder.tvRank.setVisibility(View.GONE);
            holder.ivRank.setVisibility(View.VISIBLE);
            holder.ivRank.setImageResource(R.drawable.rank_1);
        } else if (position == 1) {
            holder.tvRank.setVisibility(View.GONE);
            holder.ivRank.setVisibility(View.VISIBLE);
            holder.ivRank.setImageResource(R.drawable.rank_2);
        } else if (position == 2) {
            holder.tvRank.setVisibility(View.GONE);
            holder.ivRank.setVisibility(View.VISIBLE);
            holder.ivRank.setImageResource(R.drawable.rank_3);
        } else {
            holder.tvRank.setVisibility(View.VISIBLE);
            holder.ivRank.setVisibility(View.GONE);
            holder.tvRank.setText((position + 1) + "");
        }

        //表格内容
        ResultGetRankList.RankListBean item = rankList.get(position);
        //姓名
        String name;
        // A non-empty Remark wins over Name, and a null or empty Remark falls back to Name.
        if (TextUtils.isEmpty(item.Remark)) {
            name = item.Name;
        } else {
            name = item.Remark;
        }
        holder.tvUsername.setText(name);

        //杆数
        if (!TextUtils.isEmpty(item.Score))
            holder.tvAvg.setText(String.format(activity.getString(R.string.tv_avg), item.Score));
        else
            holder.tvAvg.setText("");

        //球场
        holder.tvCourse.setText(item.LastCourseName);
        //日期
        holder.tvTime.setText(CommonUtils.toChineseDateFromCompact(item.MatchDate));
        //球洞
        String branch = "";
        // The out and in names are joined with no separator and a null part is skipped, so "A" and
        // null give "A", and "A" and "B" give "AB".
        if (item.OutBranchName != null) {
            branch += item.OutBranchName;
        }
        if (item.InBranchName != null) {
            branch += item.InBranchName;
        }
        holder.tvBranch.setText(branch);

        //头像
        CommonUtils.loadIcon(activity, item.Icon, holder.ivPhoto);
        //等级勋章
        CommonUtils.setLogoByIndex(holder.ivUserGrand, item.Grade);

        // Set again on each bind, so a recycled row sends its current entry and never the previous
        // one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRegistry.getEventLogAction().getMessage(null, null, "2025.05.01");
                // The name passed here is the displayed one, Remark when it is set.
                MatchInvite invite = new MatchInvite(name, item.MatchDate, item.LastCourseName, item.OutBranchName, item.InBranchName, item.Score, item.FriendId, item.MatchId, 0);
                InviteSender.getInstance().send(activity , invite);
            }
        });

    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }

    /**
     * Its fields are filled by ButterKnife.bind from the annotated ids, so each id must exist in
     * item_rank with the declared view type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_photo)
        ImageView ivPhoto;
        @BindView(R.id.iv_user_grand)
        ImageView ivUserGrand;
        @BindView(R.id.tv_username)
        TextView tvUsername;
        @BindView(R.id.tv_avg)
        TextView tvAvg;
        @BindView(R.id.tv_course)
        TextView tvCourse;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_branch)
        TextView tvBranch;
        @BindView(R.id.tv_rank)
        TextView tvRank;
        @BindView(R.id.iv_rank)
        ImageView ivRank;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
