/*
 * Shows score records as RecyclerView rows and turns a tap on a row into a match invite sent to
 * the friend selected in the owning CardListActivity. The activity hands in records through
 * setItems. onCreateViewHolder inflates each row, and onBindViewHolder fills its text views from
 * one MatchScoreInfo and attaches the click handler. The owner id given to the constructor and the
 * activity's selected friend are read only when a row is tapped, not when it is bound.
 */
package com.caldelio.helper.im.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import invite.InviteSender;
import invite.MatchInvite;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.common.widgets.GrowingTextView;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.helper.im.activity.scorecard.CardListActivity;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before setItems is called. setItems then keeps the
     * caller's list itself rather than a copy.
     */
    public List<MatchScoreInfo> items = new ArrayList<>();
    public final CardListActivity activity;
    public final String ownerId;

    public CardListAdapter(CardListActivity activity, String ownerId) {
        this.activity = activity;
        this.ownerId = ownerId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textViewCourseName)
        MarqueeTextView textViewCourseName;
        @BindView(R.id.textViewMatchDate)
        TextView textViewMatchDate;
        @BindView(R.id.textViewBranchName)
        MarqueeTextView textViewBranchName;
        @BindView(R.id.score_team_name)
        TextView scoreTeamName;
        @BindView(R.id.score_match_name)
        TextView scoreMatchName;
        @BindView(R.id.score_label)
        TextView scoreLabel;
        @BindView(R.id.textViewMatchRound)
        GrowingTextView textViewMatchRound;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public CardListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_history_match_item, parent, false);
        return new CardListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardListAdapter.ViewHolder holder, int position) {
        final MatchScoreInfo scoreInfo = items.get(position);
        // A null SourceType takes the same path as any value other than "2".
        if (scoreInfo.SourceType != null) {
            // Source type "2" also shows the team and match name
            if (scoreInfo.SourceType.equals("2")) {
                holder.textViewMatchRound.setText(scoreInfo.Score);
                holder.textViewCourseName.setText(scoreInfo.Name);
                holder.textViewMatchDate.setText(scoreInfo.Date);
                // Outward and inward names are joined by a tab. A null part shows as the text
                // "null" through string concatenation.
                holder.textViewBranchName.setText(scoreInfo.OutName + "\t" + scoreInfo.InName);

                holder.scoreTeamName.setText(scoreInfo.TeamName);
                holder.scoreMatchName.setText(scoreInfo.MatchName);
                setScoreLabel(holder.scoreLabel, scoreInfo.Score);
            } else {
                // Rows are reused, so team and match names left by an earlier "2" row must be
                // cleared here.
                holder.scoreTeamName.setText("");
                holder.scoreMatchName.setText("");
                holder.textViewMatchRound.setText(scoreInfo.Score);
                setScoreLabel(holder.scoreLabel, scoreInfo.Score);
                holder.textViewCourseName.setText(scoreInfo.Name);
                holder.textViewMatchDate.setText(scoreInfo.Date);
                holder.textViewBranchName.setText(scoreInfo.OutName + "\t" + scoreInfo.InName);
            }
        } else {
            holder.scoreTeamName.setText("");
            holder.scoreMatchName.setText("");
            holder.textViewMatchRound.setText(scoreInfo.Score);
            setScoreLabel(holder.scoreLabel, scoreInfo.Score);
            holder.textViewCourseName.setText(scoreInfo.Name);
            holder.textViewMatchDate.setText(scoreInfo.Date);
            holder.textViewBranchName.setText(scoreInfo.OutName + "\t" + scoreInfo.InName);
        }

        // A new listener replaces the one from the row's previous item on every bind, so a tap
        // acts on the scoreInfo of this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date loses its year, month and day unit characters before it goes into the
                // invite. The friend id comes from whichever friend the activity has selected at
                // the moment of the tap.
                String date = scoreInfo.Date;
                MatchInvite matchInvite = new MatchInvite(
                        ownerId,
                        replaceDateUnits(date, ""),
                        scoreInfo.Name,
                        scoreInfo.OutName,
                        scoreInfo.InName,
                        scoreInfo.Score,
                        activity.selectedFriend.FriendId,
                        scoreInfo.Id,
                        scoreInfo.TeeType);
                InviteSender.getInstance().send(activity, matchInvite);
            }
        });
    }

    public void setItems(List<MatchScoreInfo> items) {
        this.items = items;
        // Redraws every row, since no finer change information is available.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A non-null score, even an empty one, gets the to-score text. Only null gets the to-detail
     * text.
     */
    public final void setScoreLabel(TextView scoreLabel, String score) {
        if (score != null) {
            scoreLabel.setText(R.string.track_text_to_score);
        } else {
            scoreLabel.setText(R.string.track_text_to_detail);
        }

    }

    // Replaces the year, month and day units of a date string
    public final String replaceDateUnits(String source,String replacement){
        // Each of the three unit characters is replaced wherever it occurs. With an empty
        // replacement they are dropped and the remaining characters run together. A null source
        // throws NullPointerException.
        return source.replace("年",replacement).replace("月",replacement).replace("日",replacement);

    }
}
