/*
 * Wires the five views of a stranger result row into an ImSearchStrangerAdapter.ViewHolder and
 * releases them again. The constructor fills each field from the row by id, and unbind clears the
 * target and then nulls the fields, so it may run only once.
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

public class ImSearchStrangerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ImSearchStrangerAdapter.ViewHolder target;

  @UiThread
  public ImSearchStrangerAdapter$ViewHolder_ViewBinding(ImSearchStrangerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws with the field's name if the id is absent or the view is not of the expected type.
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.ivUserGrand = Utils.findRequiredViewAsType(source, R.id.iv_user_grand, "field 'ivUserGrand'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvAvg = Utils.findRequiredViewAsType(source, R.id.tv_avg, "field 'tvAvg'", TextView.class);
    target.tvCourse = Utils.findRequiredViewAsType(source, R.id.tv_course, "field 'tvCourse'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImSearchStrangerAdapter.ViewHolder target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.ivUserGrand = null;
    target.tvUsername = null;
    target.tvAvg = null;
    target.tvCourse = null;
  }
}
