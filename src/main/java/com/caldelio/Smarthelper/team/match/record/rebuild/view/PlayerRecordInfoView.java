/*
 * Displays one recorded player's slot in the team match record screen. The slot is either an empty
 * "add" slot or a filled card with avatar, name and score, depending on what setAdapter receives.
 * Tapping the card asks the listener whether it may be selected, and select and deselect switch
 * its look. The delete button opens one shared confirm dialog, built once at construction; its
 * wording and buttons are rewritten before each show, and confirming reports the deletion to the
 * listener. The hosting context must be a TeamMatchRecordA activity, because click handlers cast
 * it to reach its presenter and player data.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordA;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;

import com.bumptech.glide.Glide;

import app.util.ActionRegistry;
import com.caldelio.helper.config.AppConfig;

/**
 * Description: 记录成员信息
 */
public class PlayerRecordInfoView extends RelativeLayout {

    public ImageView avatarView, addIcon, checkIcon;
    public TextView nameView, scoreView, messageView, confirmButton, cancelButton;
    public View dividerView;
    public RelativeLayout containerLayout;
    public Context context;
    public ImageButton deleteButton;
    public Dialog confirmDialog;
    public PlayerActionListener actionListener;

    public PlayerRecordInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getView must run before initDialog. getView ends by calling setAdapter(null), so the slot
     * starts in its empty "add" state. initDialog casts the context to Activity for the dialog
     * factory.
     */
    public PlayerRecordInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        getView();
        initDialog();
    }

    /**
     * Inflates the layout into this view and caches the child views. Then it wires the add and
     * card clicks and resets to the empty state.
     */
    private void getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.team_match_record_player_layout, this);
        containerLayout = view.findViewById(R.id.pr_player);
        avatarView = view.findViewById(R.id.pr_head);
        addIcon = view.findViewById(R.id.pr_plus);
        checkIcon = view.findViewById(R.id.pr_check);
        deleteButton = view.findViewById(R.id.pr_delete);
        nameView = view.findViewById(R.id.pr_player_name);
        scoreView = view.findViewById(R.id.pr_player_score);

        addIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRegistry.getEventLogAction().getMessage(context, null, "2011.9.5.12");
                // The cast only works when the view sits inside a TeamMatchRecordA. The add tap
                // delegates straight to its presenter's restartMatch.
                TeamMatchRecordA activity = (TeamMatchRecordA) context;
                activity.mPresenter.restartMatch();
            }
        });
        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is passed null rather than a player id. The card turns selected
                // only when canSelect returns true.
                if (actionListener.canSelect(null))
                    select();
            }
        });
        setAdapter(null);
    }

    /**
     * Builds the dialog once and keeps it in confirmDialog. The delete handler in setAdapter later
     * changes its message, button text and visibility instead of creating a new dialog.
     */
    public final void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        confirmDialog = DialogFactory.createDialog((Activity) context, view, Gravity.CENTER, 0.8, 0.0);
        cancelButton = view.findViewById(R.id.cancel);
        dividerView = view.findViewById(R.id.line);
        messageView = view.findViewById(R.id.textView1);
        confirmButton = view.findViewById(R.id.confirm);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the listener first, then dismisses the dialog and logs the event. The
                // listener again receives null as the id.
                actionListener.onDelete(null);
                confirmDialog.dismiss();
                ActionRegistry.getEventLogAction().getMessage(context, null, "2011.9.5.15");
            }
        });
    }

    /**
     * 选中状态
     */
    public void select() {
        // select and deselect set the same five properties, so either call fully overrides the
        // other's look.
        containerLayout.setBackgroundResource(R.drawable.shape_team_match_check);
        nameView.setTextColor(Color.WHITE);
        scoreView.setTextColor(Color.WHITE);
        deleteButton.setBackgroundResource(R.drawable.ic_delete_cancel);
        checkIcon.setVisibility(VISIBLE);
    }

    /**
     * 未选中状态
     */
    public void deselect() {
        containerLayout.setBackgroundResource(R.drawable.shape_team_match_uncheck);
        // Opaque grey for unselected text; 0xFF is the full alpha byte.
        nameView.setTextColor(0xFFCCCCC9);
        scoreView.setTextColor(0xFFCCCCC9);
        deleteButton.setBackgroundResource(R.drawable.ic_delete_selector);
        checkIcon.setVisibility(GONE);
    }


    /**
     * The isShowing guard stops a double tap from logging twice or showing the dialog twice.
     */
    public final void showConfirmDialog() {
        if (!confirmDialog.isShowing()) {
            ActionRegistry.getEventLogAction().getMessage(context, null, "2011.9.5.14");
            confirmDialog.show();
        }
    }

    /**
     * With null, hides the card, shows the add icon and hides the check mark. Otherwise it shows
     * the card and fills it from match.
     */
    public void setAdapter(final ResultTeamMatch match) {
        if (match == null) {
            containerLayout.setVisibility(GONE);
            addIcon.setVisibility(VISIBLE);
            checkIcon.setVisibility(GONE);
        } else {
            containerLayout.setVisibility(VISIBLE);
            addIcon.setVisibility(GONE);
            // The image address is the configured base, then the literal "icon", then avatarUrl.
            // The result is drawn with all corners rounded.
            Glide.with(context).load(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + match.avatarUrl)
                    .placeholder(R.drawable.empty_avatar)
                    .transform(new RoundedCornersTransformation(context, 10, 0, RoundedCornersTransformation.CornerType.ALL))
                    .dontAnimate().into(avatarView);
            nameView.setText(match.playerName);
            String score = "";
            // Reads the first scorecard's Score. "0" shows as blank and "85" shows as "85". Any
            // exception, such as an empty list, leaves score empty, and finally still writes it.
            try {
                String cardScore = match.ScorecardList.get(0).Score;
                score = cardScore.equals("0") ? "" : cardScore;
            } catch (Exception e) {
                // no score recorded yet: leave it empty
            } finally {
                scoreView.setText(score);
            }
            // Re-bound on every non-null setAdapter call, so the handler always captures the
            // latest match.
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeamMatchRecordA activity = (TeamMatchRecordA) context;
                    // With one or fewer players in the presenter's list, only a toast appears and
                    // no dialog opens.
                    if (activity.mPresenter.teamMatchList.size() <= 1) {
                        ToastUtils.showToastText(context, "至少保留一位记录成员");
                        return;
                    }
                    // Deleting yourself while teamMatchNfc.Device is set turns the dialog into a
                    // notice. The confirm button and divider are hidden, and the cancel button is
                    // relabelled to acknowledge.
                    if (match.PlayerId.equals(activity.mPlayer.Id) && activity.teamMatchNfc.Device != null) {
                        confirmButton.setVisibility(GONE);
                        cancelButton.setText("知道了");
                        messageView.setText("正在使用“我的私人卫星”记录成绩中\n不能删除自己");
                        dividerView.setVisibility(GONE);
                    } else {
                        // The dialog is shared, so these lines restore the confirm button and
                        // divider that an earlier notice may have hidden.
                        confirmButton.setVisibility(VISIBLE);
                        dividerView.setVisibility(VISIBLE);
                        cancelButton.setText("取消");
                        messageView.setText("是否不再记录此选手成绩?\n(此操作可能会使该选手成绩丢失)");
                    }
                    showConfirmDialog();
                }
            });
        }
    }

    public interface PlayerActionListener {

        boolean canSelect(String id);

        void onDelete(String id);
    }

    public void setPlayerScore(String score) {
        // Uses the same rule as setAdapter, where "0" shows as blank. score must not be null,
        // since equals is called on it.
        score = score.equals("0") ? "" : score;
        scoreView.setText(score);
    }

    /**
     * Must be set before any card tap or delete confirm, because both handlers call actionListener
     * directly.
     */
    public void setPlayersActionListener(PlayerActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
