/*
 * Fills one list row per player with a rank badge, an avatar, a nickname and a score. Ranks 1 to 3
 * show a medal image; any other rank hides the image and shows the rank text. The avatar is loaded
 * by name from the image base URL and cropped to a circle.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultCardPlayer;

import java.util.List;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;
import com.caldelio.helper.config.AppConfig;

public class TeamMatchTotalAdapter extends BaseAdapter {

    private Context context;
    private List<ResultCardPlayer> mScores;
    public TeamMatchTotalAdapter(List<ResultCardPlayer> scores, Context context) {
        this.mScores = scores;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mScores.size();

    }

    @Override
    public Object getItem(int position) {
        return mScores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so stable ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse their ViewHolder from the tag, so views are looked up only when a
        // row is first inflated.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.team_member_list_item, null);
            holder.iv_rank_icon = (ImageView) v.findViewById(R.id.iv_rank_icon);
            holder.iv_name_icon = (ImageView) v.findViewById(R.id.iv_name_icon);
            holder.tv_rank_member = (TextView) v.findViewById(R.id.tv_rank_member);
            holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
            holder.tv_score = (TextView) v.findViewById(R.id.tv_score);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        ResultCardPlayer entity = mScores.get(position);
        // Both rank views are reset first, because a recycled row may still show the other one
        // from a previous rank.
        holder.iv_rank_icon.setVisibility(View.VISIBLE);
        holder.tv_rank_member.setVisibility(View.GONE);
        String rank = entity.Rank;
        int rankInt;
        // A tied rank such as "T2" has its first character dropped and becomes 2, so it gets the
        // second-place medal. Any rank that is not a number, after that step, throws
        // NumberFormatException.
        if (rank.contains("T")) {
            rankInt = Integer.parseInt(rank.substring(1));
        } else {
            rankInt = Integer.parseInt(rank);
        }
        switch (rankInt) {
            case 1:
                holder.iv_rank_icon.setImageResource(R.drawable.card_first);
                break;
            case 2:
                holder.iv_rank_icon.setImageResource(R.drawable.card_second);
                break;
            case 3:
                holder.iv_rank_icon.setImageResource(R.drawable.card_third);
                break;
            default:
                // For rank 12 or "T12", the image is hidden and the original text, including any
                // "T", is shown.
                holder.iv_rank_icon.setVisibility(View.GONE);
                holder.tv_rank_member.setVisibility(View.VISIBLE);
                holder.tv_rank_member.setText(entity.Rank);
                break;
        }
        setCircleIcon(entity.Icon, holder.iv_name_icon);
        holder.tv_name.setText(entity.Nickname);
        holder.tv_score.setText(entity.Score);

        return v;
    }

    public static class ViewHolder {
        ImageView iv_rank_icon;
        ImageView iv_name_icon;
        TextView tv_name;
        TextView tv_rank_member;
        TextView tv_score;
    }

    private void setCircleIcon(String iconFileName, ImageView mIvIcon) {

        // Uses the application context, so the request is not tied to the hosting activity; the
        // placeholder shows while the image loads, and dontAnimate stops the fade on recycled
        // rows.
        Glide.with(context.getApplicationContext())
                .load(AppConfig.getImageBaseUrl("https://images.example/") + "icon" + iconFileName)
                .placeholder(R.drawable.btn_defficon)
                .bitmapTransform(new CircleCropTransform(context.getApplicationContext()))
                .dontAnimate().into(mIvIcon);
    }
}
