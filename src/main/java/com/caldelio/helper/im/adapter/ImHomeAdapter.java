/*
 * Shows the IM home screen as one RecyclerView list: a fixed header row at position 0 with
 * shortcut entries and a new-friends badge, followed by one row per conversation in friends. The
 * activity supplies data through setFriends and setNewFriendsCount. Binding maps an adapter
 * position to a friends index by subtracting one, and every index sent back to RecyclerView adds
 * one again. Tapping a row opens a RongIM private chat. The delete button asks RongIM to remove
 * the conversation and drops the row only when that call reports success. All header clicks go to
 * the activity, which acts as their click listener.
 */
package com.caldelio.helper.im.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.helper.R;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.smrv.SwipeMenuLayout;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import app.util.ActionRegistry;

/**
 * IM聊天列表
 */
public class ImHomeAdapter extends RecyclerView.Adapter {
    /**
     * Supplies strings, colors and image loading, listens for clicks on the header entries, and is
     * the context passed to RongIM when a chat starts.
     */
    private final ImHomeActivity activity;
    /**
     * Conversation rows, without the header. The list starts empty, so the header alone shows
     * before data arrives. The adapter keeps whatever list setFriends hands it, so removals after
     * a delete also change the caller's list.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * Badge value, drawn only through the payload path of the three-argument onBindViewHolder.
     */
    private int newFriendsCount;

    public ImHomeAdapter(ImHomeActivity activity) {
        this.activity = activity;
    }

    public void setNewFriendsCount(int newFriendsCount) {
        this.newFriendsCount = newFriendsCount;
        // Payload 0 asks for a partial rebind of the header. The three-argument onBindViewHolder
        // then updates only the badge instead of rebinding the listeners.
        notifyItemChanged(0, 0);
    }

    /**
     * Replaces the conversation rows; the header stays at row 0.
     */
    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty friends list still yields one row.
        return friends.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types: 100000 for the header at position 0 and 200000 for every conversation
        // row. onCreateViewHolder and both bind methods test for the same 100000.
        return position == 0 ? 100000 : 200000;
    }

    private Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.PRIVATE;
    }

    private void startChat(Friend friend) {
        String remark = friend.Remark;
        // The chat title follows the same rule as the row's displayed name: Remark when it is
        // non-empty, otherwise Name.
        if(!TextUtils.isEmpty(remark)) {
            RongIM.getInstance().startPrivateChat(activity, friend.FriendId, remark);
        } else {
            RongIM.getInstance().startPrivateChat(activity, friend.FriendId, friend.Name);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if(getItemViewType(position) == 100000) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            // A full header bind only wires listeners; the badge text is written by the payload
            // bind alone.
            holder.imHomeNewFriends.setOnClickListener(activity);
            holder.imHomeFriends.setOnClickListener(activity);
            holder.imHomeMoments.setOnClickListener(activity);
            holder.imHomeStranger.setOnClickListener(activity);
            holder.imHomeRank.setOnClickListener(activity);
            return;
        }
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Example: position 3 maps to friends index 2.
        final Friend friend = friends.get(toFriendIndex(position));
        // Status "1" picks the friend icon and any other value the attention icon; the click
        // handlers below log different event codes on the same test.
        if("1".equals(friend.Status)) {
            holder.ivRelation.setImageResource(R.drawable.ic_im_friend);
        } else {
            holder.ivRelation.setImageResource(R.drawable.ic_im_attention);
        }
        if(TextUtils.isEmpty(friend.Remark)) {
            holder.tvUsername.setText(friend.Name);
        } else {
            holder.tvUsername.setText(friend.Remark);
        }

        // A mention takes priority over a draft: when mentionedFlag is set, the draft is not shown
        // even if one exists.
        if(!TextUtils.isEmpty(friend.draft) || friend.mentionedFlag) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if(friend.mentionedFlag) {
                String tip = activity.getString(R.string.message_mentioned);
                SpannableString ss;
                // Width is 0 before the view has been laid out, so the text is then shown in full.
                // Once measured, it is cut to the width minus 40 pixels, with a trailing ellipsis.
                if(holder.tvContent.getWidth() > 0) {
                    ss = new SpannableString(TextUtils.ellipsize(tip + " " + friend.content, holder.tvContent.getPaint(), holder.tvContent.getWidth() - 40, TextUtils.TruncateAt.END));
                } else {
                    ss = new SpannableString(tip + " " + friend.content);
                }
                // Only the leading tip is colored red; the span ends at tip.length(), before the
                // space and the content.
                ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)),
                        0, tip.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(ss);
            } else {
                String publish = activity.getString(R.string.im_home_draft);
                SpannableString ss1 = new SpannableString(publish + " " + friend.draft);
                // Same pattern for a draft: only the draft label is colored, and the draft text
                // keeps the default color.
                ss1.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.selector_clickable_text_color)),
                        0, publish.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(ss1);
            }
            // Emoji handling runs on the combined builder before it is set on the view.
            AndroidEmoji.ensure(ssb);
            holder.tvContent.setText(ssb, TextView.BufferType.SPANNABLE);
        } else {
            // Rows with neither a mention nor a draft show the last message content unchanged.
            holder.tvContent.setText(friend.content, TextView.BufferType.SPANNABLE);
        }

        holder.tvTime.setText(friend.time);
        CommonUtils.loadIcon(activity, friend.Icon, holder.ivPhoto);
        CommonUtils.setLogoByIndex(holder.ivUserGrand, friend.Grade);
        // The unread badge is written on every bind, so a recycled holder gets this friend's
        // count.
        CommonUtils.setBadgeCount(holder.tvUnreadCount, friend.unreadCount);

        // A new listener is attached on each bind and captures this friend, so a recycled row
        // opens the chat of the friend it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("1".equals(friend.Status)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.06");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.07");
                }

                startChat(friend);
            }
        });

        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed first, so the row is back in place before it may be
                // removed.
                holder.swipeMenuLayout.closeMenu();
                if("1".equals(friend.Status)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.06.01");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.07.01");
                }
                removeConversation2(friend, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == 100000) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_im_home_top, viewGroup, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_im_home, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full bind.
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only an Integer payload on the header is handled. Payload 0 refreshes the
            // new-friends badge; any other payload leaves the holder unchanged.
            if(getItemViewType(position) == 100000 && payloads.get(0) instanceof Integer) {
                int type = (int) payloads.get(0);
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                if(type == 0) {
                    CommonUtils.setBadgeCount(headerHolder.msgNewFriends, newFriendsCount);
                }
            }
        }
    }

    // Position 0 is the header, so list items are shifted by one.
    private int toFriendIndex(int i) {
        return i - 1;
    }

    //删除某个会话方法实现
    private void removeConversation2(final Friend friend, final int position) {

        // Removal is asynchronous, and the list may change before the callback runs. The row is
        // therefore located with indexOf(friend) rather than by a stored position.
        RongIM.getInstance().removeConversation(getConversationType(), friend.FriendId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                int index = friends.indexOf(friend);
                // Nothing changes unless RongIM reports true and the friend is still in the list.
                // A second tap on an already removed friend finds index -1 and is ignored.
                if(aBoolean && index >= 0) {
                    friends.remove(index);
                    // When the last conversation goes, only the header remains and the whole list
                    // is refreshed.
                    if(friends.isEmpty()) {
                        notifyDataSetChanged();
                    } else {
                        // Adding one skips the header: friends index 2 is adapter row 3.
                        notifyItemRemoved(index + 1);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Conversation row; its fields are filled by ImHomeAdapter$ViewHolder_ViewBinding during
     * ButterKnife.bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_photo)
        ImageView ivPhoto;
        @BindView(R.id.iv_user_grand)
        ImageView ivUserGrand;
        @BindView(R.id.tv_username)
        TextView tvUsername;
        @BindView(R.id.tv_unread_count)
        TextView tvUnreadCount;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.swipe_menu_layout)
        SwipeMenuLayout swipeMenuLayout;
        @BindView(R.id.iv_relation)
        ImageView ivRelation;
        @BindView(R.id.tv_del)
        TextView tvDel;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Header row with the shortcut entries and their badge texts; its fields are filled by
     * ImHomeAdapter$HeaderViewHolder_ViewBinding.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.msg_new_friends)
        TextView msgNewFriends;
        @BindView(R.id.im_home_new_friends)
        RelativeLayout imHomeNewFriends;
        @BindView(R.id.msg_conversation_list)
        TextView msgConversationList;
        @BindView(R.id.im_home_friends)
        RelativeLayout imHomeFriends;
        @BindView(R.id.msg_moments)
        TextView msgMoments;
        @BindView(R.id.im_home_moments)
        RelativeLayout imHomeMoments;
        @BindView(R.id.msg_stranger)
        TextView msgStranger;
        @BindView(R.id.im_home_stranger)
        RelativeLayout imHomeStranger;
        @BindView(R.id.msg_rank)
        TextView msgRank;
        @BindView(R.id.tv_no_msg)
        TextView tv_no_msg;
        @BindView(R.id.im_home_rank)
        RelativeLayout imHomeRank;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
