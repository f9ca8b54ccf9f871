/*
 * Binds the six views of one friend-request row to ImNewFriendsAdapter.ViewHolder and releases
 * them in unbind. ButterKnife.bind in the holder's constructor locates this class by name.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.helper.R;

import butterknife.internal.Utils;

public class ImNewFriendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ImNewFriendsAdapter.ViewHolder target;

  @UiThread
  public ImNewFriendsAdapter$ViewHolder_ViewBinding(ImNewFriendsAdapter.ViewHolder target, View view) {
    this.target = target;

    // Each required lookup throws, quoting the field name, when the id is missing from the layout
    // or has another view type.
    target.ivPhoto = Utils.findRequiredViewAsType(view, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.ivUserGrand = Utils.findRequiredViewAsType(view, R.id.iv_user_grand, "field 'ivUserGrand'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(view, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvAvg = Utils.findRequiredViewAsType(view, R.id.tv_avg, "field 'tvAvg'", TextView.class);
    target.tvCourse = Utils.findRequiredViewAsType(view, R.id.tv_course, "field 'tvCourse'", TextView.class);
    target.tvAccept = Utils.findRequiredViewAsType(view, R.id.tv_accept, "field 'tvAccept'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ImNewFriendsAdapter.ViewHolder target = this.target;
    // Only the first unbind succeeds; target is nulled first, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.ivUserGrand = null;
    target.tvUsername = null;
    target.tvAvg = null;
    target.tvCourse = null;
    target.tvAccept = null;
  }
}
