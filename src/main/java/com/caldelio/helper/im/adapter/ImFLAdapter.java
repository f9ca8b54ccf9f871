/*
 * Lists friends as RecyclerView rows and opens a detail screen for the friend in a tapped row.
 * setFriends hands in the list, and onCreateViewHolder inflates each row. onBindViewHolder fills
 * the name, average score, last course, photo and grade icon, then wires the tap to
 * startDetailActivity. That method starts ImDetailActivity from the owning ImFriendsListActivity.
 */
package com.caldelio.helper.im.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.im.activity.ImFriendsListActivity;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表 adapter
 */

public class ImFLAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so no rows show until setFriends supplies a list. The caller's list is kept,
     * not copied.
     */
    public List<Friend> friends = new ArrayList<>();
    public final ImFriendsListActivity activity;

    public ImFLAdapter(ImFriendsListActivity activity) {
        this.activity = activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivPhoto)
        ImageView ivPhoto;
        @BindView(R.id.ivUserGrand)
        ImageView ivUserGrand;
        @BindView(R.id.tvUsername)
        TextView tvUsername;
        @BindView(R.id.tvAvg)
        TextView tvAvg;
        @BindView(R.id.tvCourse)
        TextView tvCourse;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_friends_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared with the base holder type, so this cast relies on
        // onCreateViewHolder returning only this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        final Friend friend = friends.get(position);
        // A non-empty Remark takes the place of Name. Both null and empty fall back to Name.
        if (TextUtils.isEmpty(friend.Remark)) {
            viewHolder.tvUsername.setText(friend.Name);
        } else {
            viewHolder.tvUsername.setText(friend.Remark);
        }
        if (!TextUtils.isEmpty(friend.AvgScores)) {
            // AvgScores fills the format argument of the average-score string. A null or empty
            // value clears tvAvg.
            viewHolder.tvAvg.setText(String.format(activity.getString(R.string.smarthelper_text_avg_score), friend.AvgScores));
        } else {
            viewHolder.tvAvg.setText("");
        }
        // Set on every bind so a recycled row does not keep the previous friend's course text.
        viewHolder.tvCourse.setText(friend.LastCourseName);
        CommonUtils.loadIcon(activity, friend.Icon, viewHolder.ivPhoto);
        CommonUtils.setLogoByIndex(viewHolder.ivUserGrand, friend.Grade);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(friend);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public final void startDetailActivity(Friend friend) {
        ActionRegistry.getEventLogAction().getMessage(null,null,"2025.02.1");
        Intent intent = new Intent(activity, ImDetailActivity.class);
        // The detail screen receives type 2 and the Friend itself as extras. This putExtra call
        // compiles only because Friend is a Parcelable or Serializable type.
        intent.putExtra("im_detail_type", 2);
        intent.putExtra("im_friend", friend);
        activity.startActivity(intent);
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }
}
