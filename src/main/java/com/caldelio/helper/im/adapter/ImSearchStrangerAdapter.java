/*
 * Shows a search form followed by the found strangers in one RecyclerView. Position 0 is always
 * the header, which holds the province, course, score and type texts plus controls whose clicks go
 * to the activity; each later position shows one entry of friends. The activity pushes new values
 * through the setters, which store them and ask for a header refresh. A payload bind redraws just
 * the changed text, and a full bind redraws all four texts from the stored fields.
 */
package com.caldelio.helper.im.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.helper.R;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.activity.stranger.ImSearchStrangerActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw ViewHolder type because it returns two holder classes, so each bind casts by view
 * type.
 */
public class ImSearchStrangerAdapter extends RecyclerView.Adapter {

    public final ImSearchStrangerActivity activity;
    /**
     * Starts empty, so only the header shows, with a count of 1, before results arrive.
     */
    public List<Friend> friends = new ArrayList<>();
    public String type;
    public String province;
    public String course;
    public String score;

    public ImSearchStrangerAdapter(ImSearchStrangerActivity activity) {
        this.activity = activity;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    /**
     * No payload exists for the type text, so every item is rebound to refresh it.
     */
    public void setType(String text) {
        this.type = text;
        notifyDataSetChanged();
    }

    public void setProvince(String text) {
        // Picking a province resets the course, both the stored value here and the shown text in
        // payload 0, which redraws both.
        this.province = text;
        this.course = "";
        notifyItemChanged(0, 0);
    }

    public void setCourse(String text) {
        this.course = text;
        notifyItemChanged(0, 1);
    }

    public void setScore(String text) {
        this.score = text;
        notifyItemChanged(0, 2);
    }

    @Override
    public int getItemCount() {
        // Adds one item for the header, so an empty friends list still yields 1.
        return friends.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position decides the type, so the header cannot move. The constants 100000 and
        // 200000 must match the checks in onCreateViewHolder and in both onBindViewHolder methods.
        if (position == 0) return 100000;
        return 200000;
    }

    // position 0 is the header, so friends start at position 1
    public final int toFriendIndex(int position) {
        return position - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100000) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stranger_search, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stranger, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 100000) {
            HeaderViewHolder headHolder = (HeaderViewHolder) holder;
            // The activity is the click listener for the three selector rows and the find button,
            // so its onClick receives all four and must tell them apart by view.
            headHolder.rlProvince.setOnClickListener(activity);
            headHolder.rlCourse.setOnClickListener(activity);
            headHolder.rlScore.setOnClickListener(activity);
            headHolder.btnFind.setOnClickListener(activity);

            // A full bind sets the type, province, course and score texts. The payload binds
            // refresh single texts.
            headHolder.tvType.setText(type);
            headHolder.tvProvince.setText(province);
            headHolder.tvCourse.setText(course);
            headHolder.tvScore.setText(score);
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            // toFriendIndex turns position 1 into friends index 0, so the header is skipped when
            // reading the list.
            Friend friend = friends.get(toFriendIndex(position));

            //姓名
            viewHolder.tvUsername.setText(friend.Name);
            //杆数 平均杆数Avg
            if (!TextUtils.isEmpty(friend.AvgScores))
                viewHolder.tvAvg.setText(String.format(activity.getString(R.string.tv_avg), friend.AvgScores));
            else
                viewHolder.tvAvg.setText("");

            //球场
            viewHolder.tvCourse.setText(friend.LastCourseName);

            //头像
            CommonUtils.loadIcon(activity, friend.Icon, viewHolder.ivPhoto);
            //等级勋章
            CommonUtils.setLogoByIndex(viewHolder.ivUserGrand, friend.Grade);

            // Set again on every bind, so a recycled row opens the friend it now shows. The detail
            // screen gets detail type 1 and the Friend object as extras.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ImDetailActivity.class);
                    intent.putExtra("im_detail_type", 1);
                    intent.putExtra("im_friend", friend);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full change, for example after notifyDataSetChanged, so
        // the full bind runs instead.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int itemViewType = getItemViewType(position);
            // Each payload is read in order, and payloads for friend rows change nothing.
            for (Object payload : payloads) if (itemViewType == 100000 && payload instanceof Integer) {
                // Several payloads can arrive in one bind when setters run before a layout pass.
                // For example, setProvince then setCourse gives [0, 1]: the province shows, the
                // course is cleared, and then the new course shows.
                int index = (int) payload;
                HeaderViewHolder headHolder = (HeaderViewHolder) holder;
                switch (index) {
                    case 0:
                        headHolder.tvProvince.setText(province);
                        // Matches setProvince, which cleared the stored course.
                        headHolder.tvCourse.setText("");
                        break;
                    case 1:
                        headHolder.tvCourse.setText(course);
                        break;
                    case 2:
                        headHolder.tvScore.setText(score);
                        break;
                }
            }
        }
    }

    /**
     * Friend row holder whose fields are filled by ButterKnife.bind, so these ids must exist in
     * item_stranger with the declared types.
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

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Bound within item_stranger_search, so its tv_course is a different view from the friend
     * row's tv_course even though the id is the same.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_province)
        TextView tvProvince;
        @BindView(R.id.rl_province)
        RelativeLayout rlProvince;
        @BindView(R.id.tv_course)
        TextView tvCourse;
        @BindView(R.id.rl_course)
        RelativeLayout rlCourse;
        @BindView(R.id.tv_score)
        TextView tvScore;
        @BindView(R.id.tv_type)
        TextView tvType;
        @BindView(R.id.rl_score)
        RelativeLayout rlScore;
        @BindView(R.id.btn_find)
        Button btnFind;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
