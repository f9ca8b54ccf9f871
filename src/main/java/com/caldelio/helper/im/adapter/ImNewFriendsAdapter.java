/*
 * Lists friend requests for ImNewFriendsActivity, one row per Friend, and lets the user accept a
 * request or open its detail screen. The type field drives each row: 0 shows an active accept
 * button and 1 an inert accepted label. Accepting calls FriendApi; on a non-null result it marks
 * the friend as accepted in place and posts an AddEvent on EventBus. Opening a detail screen
 * records the row in selectedPosition, which updateFriendType later uses to change or remove that
 * row.
 */
package com.caldelio.helper.im.adapter;

import app.friend.FriendApi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.activity.ImNewFriendsActivity;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.util.ActionRegistry;

/**
 * 好友申请列表
 */
public class ImNewFriendsAdapter extends RecyclerView.Adapter<ImNewFriendsAdapter.ViewHolder> {
    /**
     * Source of strings, colors and TcType, host for the progress dialog, and, once cast to BaseA,
     * owner of the current player id.
     */
    private final ImNewFriendsActivity activity;
    private List<Friend> friends = new ArrayList<>();

    /**
     * Row last opened for details. It starts at 0 and is read only by updateFriendType.
     */
    private int selectedPosition;

    public ImNewFriendsAdapter(ImNewFriendsActivity activity) {
        this.activity = activity;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Friend friend = friends.get(position);

        holder.tvUsername.setText(friend.Name);
        // The average line is set when AvgScores is non-empty and cleared otherwise.
        if(!TextUtils.isEmpty(friend.AvgScores)) {
            holder.tvAvg.setText(String.format(activity.getString(R.string.zhwf_avg), friend.AvgScores));
        } else {
            // Clearing is needed because holders are recycled and would otherwise keep the
            // previous friend's average.
            holder.tvAvg.setText("");
        }
        holder.tvCourse.setText(friend.LastCourseName);
        CommonUtils.loadIcon(activity, friend.Icon, holder.ivPhoto);
        CommonUtils.setLogoByIndex(holder.ivUserGrand, friend.Grade);

        holder.tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TcType "0" and "1" choose different event codes; any other value logs nothing
                // but still sends the accept request.
                if("0".equals(activity.getTcType())) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01.4");
                } else if("1".equals(activity.getTcType())) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01.4");
                }

                sendAcceptRequest(holder, friend);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if("0".equals(activity.getTcType())) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01.5");
                } else if("1".equals(activity.getTcType())) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01.5");
                }

                // Taken from the holder's current adapter position, so it matches the row as it
                // stands when tapped.
                selectedPosition = holder.getAdapterPosition();
                Intent intent = new Intent(activity, ImDetailActivity.class);
                // Accepted friends open detail type 2. Pending ones open type 3 and also pass
                // TcType. Any other type opens the screen with neither extra.
                if(friend.type == 1) {
                    intent.putExtra("im_detail_type", 2);
                    intent.putExtra("im_friend", friend);
                } else if(friend.type == 0) {
                    intent.putExtra("im_detail_type", 3);
                    intent.putExtra("im_friend", friend);
                    intent.putExtra("TcType", activity.getTcType());
                }
                activity.startActivity(intent);
            }
        });

        // Both branches set text, color, background and clickability, so a recycled holder fully
        // shows this friend's state.
        if(friend.type == 0) {
            holder.tvAccept.setText(R.string.accept);
            holder.tvAccept.setTextColor(ContextCompat.getColor(activity, R.color.white));
            holder.tvAccept.setBackgroundResource(R.drawable.btn_disable_blue);
            holder.tvAccept.setClickable(true);
        } else if(friend.type == 1) {
            holder.tvAccept.setText(R.string.accepted);
            holder.tvAccept.setTextColor(ContextCompat.getColor(activity, R.color.list_header_text));
            holder.tvAccept.setBackground(new ColorDrawable(Color.TRANSPARENT));
            holder.tvAccept.setClickable(false);
        }
    }

    private void sendAcceptRequest(final ViewHolder holder, final Friend friend) {
        // The dialog opened here is closed in the callback's onFinish.
        activity.showProgressDialog(R.string.get_doing);
        FriendApi.getDefault().checkFriend(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess resultSuccess) {
                // A null result leaves the row as pending.
                if(resultSuccess != null) {
                    // Setting type 1 on the Friend in the list keeps later rebinds of this row
                    // showing accepted, matching the direct button update below.
                    friend.type = 1;
                    holder.tvAccept.setText(R.string.accepted);
                    holder.tvAccept.setTextColor(ContextCompat.getColor(activity, R.color.list_header_text));
                    holder.tvAccept.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    holder.tvAccept.setClickable(false);

                    // ImHomeActivity receives the accepted friend through this EventBus event.
                    EventBus.getDefault().post(new ImHomeActivity.AddEvent(friend));
                }
            }

            @Override
            public void onFinish() {
                activity.dismissProgressDialog();
            }
        }, ((BaseA)activity).mPlayer.Id, friend.FriendId, "1");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_im_new_friends, viewGroup, false);
        return new ViewHolder(view);
    }

    public void updateFriendType(int type) {
        // Type 2 removes the selected row. Example: with selectedPosition 4, friends index 4 is
        // removed, and the range change rebinds rows from 4 onward so their click handlers capture
        // the shifted friends.
        if(type == 2) {
            friends.remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
            notifyItemRangeChanged(selectedPosition, friends.size());
        } else {
            // Any other type is stored on that friend and the row rebinds, so type 1 switches its
            // button to accepted.
            friends.get(selectedPosition).type = type;
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Friend-request row; its fields are filled by ImNewFriendsAdapter$ViewHolder_ViewBinding
     * during ButterKnife.bind.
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
        @BindView(R.id.tv_accept)
        TextView tvAccept;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
