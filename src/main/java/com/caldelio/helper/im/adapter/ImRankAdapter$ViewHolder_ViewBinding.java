/*
 * Wires the nine views of one rank row into an ImRankAdapter.ViewHolder and later releases them.
 * The constructor looks up each view by id under the row's root and stores it, typed, in the
 * holder's matching field. unbind must come after that and may run only once, because it clears
 * the stored target before nulling every field.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class ImRankAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ImRankAdapter.ViewHolder target;

  @UiThread
  public ImRankAdapter$ViewHolder_ViewBinding(ImRankAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the row or the view has
    // another type, so the row layout must keep all nine ids with these types.
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.ivUserGrand = Utils.findRequiredViewAsType(source, R.id.iv_user_grand, "field 'ivUserGrand'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvAvg = Utils.findRequiredViewAsType(source, R.id.tv_avg, "field 'tvAvg'", TextView.class);
    target.tvCourse = Utils.findRequiredViewAsType(source, R.id.tv_course, "field 'tvCourse'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvBranch = Utils.findRequiredViewAsType(source, R.id.tv_branch, "field 'tvBranch'", TextView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tvRank'", TextView.class);
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'ivRank'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImRankAdapter.ViewHolder target = this.target;
    // Reached on any second unbind, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call is caught by the check above.
    this.target = null;

    target.ivPhoto = null;
    target.ivUserGrand = null;
    target.tvUsername = null;
    target.tvAvg = null;
    target.tvCourse = null;
    target.tvTime = null;
    target.tvBranch = null;
    target.tvRank = null;
    target.ivRank = null;
  }
}
