/*
 * Wires a CardListAdapter.ViewHolder's seven view fields to the views in its inflated row layout,
 * and later detaches them. The constructor looks up each view by id inside source and stores it in
 * the holder. unbind reverses this, so the two must run in that order and unbind may run only
 * once.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.widgets.GrowingTextView;
import com.caldelio.common.widgets.MarqueeTextView;

public class CardListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, which marks the bindings as cleared.
   */
  public CardListAdapter.ViewHolder target;

  @UiThread
  public CardListAdapter$ViewHolder_ViewBinding(CardListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class.
    // The quoted field name goes into that error message.
    target.textViewCourseName = Utils.findRequiredViewAsType(source, R.id.textViewCourseName, "field 'textViewCourseName'", MarqueeTextView.class);
    target.textViewMatchDate = Utils.findRequiredViewAsType(source, R.id.textViewMatchDate, "field 'textViewMatchDate'", TextView.class);
    target.textViewBranchName = Utils.findRequiredViewAsType(source, R.id.textViewBranchName, "field 'textViewBranchName'", MarqueeTextView.class);
    target.scoreTeamName = Utils.findRequiredViewAsType(source, R.id.score_team_name, "field 'scoreTeamName'", TextView.class);
    target.scoreMatchName = Utils.findRequiredViewAsType(source, R.id.score_match_name, "field 'scoreMatchName'", TextView.class);
    target.scoreLabel = Utils.findRequiredViewAsType(source, R.id.score_label, "field 'scoreLabel'", TextView.class);
    target.textViewMatchRound = Utils.findRequiredViewAsType(source, R.id.textViewMatchRound, "field 'textViewMatchRound'", GrowingTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardListAdapter.ViewHolder target = this.target;
    // A second unbind finds target null and fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewCourseName = null;
    target.textViewMatchDate = null;
    target.textViewBranchName = null;
    target.scoreTeamName = null;
    target.scoreMatchName = null;
    target.scoreLabel = null;
    target.textViewMatchRound = null;
  }
}
