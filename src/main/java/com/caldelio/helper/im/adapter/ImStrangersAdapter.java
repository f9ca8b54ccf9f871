/*
 * Shows a list of Friend entries in a RecyclerView, choosing one of two row layouts from each
 * entry's Relation value and binding name, average score, last course, icon and grade into a
 * shared ViewHolder. Row taps open ImDetailActivity, and the delete and add buttons call
 * FriendApi. Their success callbacks change the strangers list in place, refresh the rows and
 * store the whole list in the activity's mVooCache under "StrangersListKey" plus the player id.
 * Deleting also posts an ImHomeActivity.DeleteEvent carrying the FriendId on EventBus.
 */
package com.caldelio.helper.im.adapter;

import app.friend.FriendApi;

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

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.activity.ImStrangersListActivity;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.smrv.SwipeMenuLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.util.ActionRegistry;

public class ImStrangersAdapter extends RecyclerView.Adapter {
    /**
     * Backing list for every row; setStrangers swaps the reference, while the delete and add
     * callbacks change it in place and write it to the cache cast to Serializable.
     */
    public List<Friend> strangers = new ArrayList<>();
    public final ImStrangersListActivity activity;
    /**
     * Rows whose Relation is "1" use friendViewType and item_stranger; every other row uses
     * strangerViewType and item_stranger_no_friends.
     */
    public final int friendViewType = 1001;//已添加好友
    public final int strangerViewType = 1002;//未添加好友

    public ImStrangersAdapter(ImStrangersListActivity activity) {
        this.activity = activity;
    }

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
        @BindView(R.id.tv_del)
        TextView tv_del;
        @BindView(R.id.swipeMenuLayout)
        SwipeMenuLayout swipeMenuLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keeps the given list itself, not a copy, and redraws all rows.
     */
    public void setStrangers(List<Friend> strangers) {
        this.strangers = strangers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Comparing from the literal means a null Relation needs no check: null or "0" both give
        // strangerViewType.
        if ("1".equals(strangers.get(position).Relation)) {
            return friendViewType;
        } else {
            return strangerViewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Both branches return the same ViewHolder type; only the inflated layout differs.
        if (viewType == friendViewType) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stranger, viewGroup, false);
            return new ViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stranger_no_friends, viewGroup, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final Friend friend = strangers.get(position);
        holder.tvUsername.setText(friend.Name);
        // The else branch clears text left behind by a recycled row; for example, a null or empty
        // AvgScores gives an empty line instead of the previous user's score.
        if (!TextUtils.isEmpty(friend.AvgScores)) {
            holder.tvAvg.setText(String.format(activity.getString(R.string.avg_score), friend.AvgScores));
        } else {
            holder.tvAvg.setText("");
        }
        holder.tvCourse.setText(friend.LastCourseName);
        CommonUtils.loadIcon(activity, friend.Icon, holder.ivPhoto);
        CommonUtils.setLogoByIndex(holder.ivUserGrand, friend.Grade);//等级
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRegistry.getEventLogAction().getMessage(null, null,
                        "2025.03.06");
                openDetail(friend);
            }
        });
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRegistry.getEventLogAction().getMessage(null, null,
                        "2025.03.10");
                deleteStranger(friend, viewHolder.getAdapterPosition());
            }
        });
        // Only stranger rows wire tv_add, which is looked up by id because the ViewHolder does not
        // bind it.
        if (getItemViewType(position) == strangerViewType) {//未添加好友，添加按钮
            viewHolder.itemView.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRegistry.getEventLogAction().getMessage(null, null,
                            "2025.03.09");
                    addFriend(holder.swipeMenuLayout, friend);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return strangers.size();
    }

    public final void openDetail(Friend friend) {
        Intent intent = new Intent(activity, ImDetailActivity.class);
        // The detail screen receives type 1 and the whole Friend, passed as a Serializable extra.
        intent.putExtra("im_detail_type", 1);
        intent.putExtra("im_friend", friend);
        activity.startActivity(intent);
    }

    /**
     * Sends the removal request for the player and this FriendId; nothing changes locally unless
     * onSuccess receives a non-null result.
     */
    public final void deleteStranger(final Friend friend, final int position) {
        FriendApi.getDefault().removeFriend(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                // The row is found again through Friend.equals, that is by FriendId, because rows
                // may have moved while the request was pending; an index of -1 means the entry is
                // already gone and the update is skipped.
                int index = strangers.indexOf(friend);
                if (result != null && index >= 0) {
                    strangers.remove(index);
                    notifyItemRemoved(index);
                    // The cache is rewritten after the removal so the saved list matches the rows
                    // shown.
                    activity.mVooCache.put("StrangersListKey" + activity.mPlayer.Id, (Serializable) strangers);
                    EventBus.getDefault().post(new ImHomeActivity.DeleteEvent(friend.FriendId));
                    ToastUtils.showToastText(activity, activity.getString(R.string.stranger_deleted));
                }
            }
        }, activity.mPlayer.Id, friend.FriendId);

    }

    public final void addFriend(final SwipeMenuLayout layout, final Friend friend) {
        // A request to yourself is refused locally: the menu closes, a toast explains why, and no
        // request is sent.
        if (activity.mPlayer.Id.equals(friend.FriendId)) {
            layout.closeMenu();
            ToastUtils.showToastText(activity, activity.getString(R.string.you_can_not_add_yourself));
            return;
        }
        FriendApi.getDefault().requestFriend(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                if (result != null) {
                    layout.closeMenu();
                    ToastUtils.showToastText(activity, activity.getString(R.string.request_send));
                    // Setting Relation to "1" makes getItemViewType return friendViewType, so the
                    // full refresh below rebinds this row with the item_stranger layout and no add
                    // button.
                    friend.Relation = "1";
                    activity.mVooCache.put("StrangersListKey" + activity.mPlayer.Id, (Serializable) strangers);
                    notifyDataSetChanged();
                }
            }
        }, activity.mPlayer.Id, friend.FriendId, "0");

    }
}
