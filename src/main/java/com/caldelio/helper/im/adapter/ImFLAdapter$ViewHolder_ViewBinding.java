/*
 * Wires ImFLAdapter.ViewHolder's photo, grade icon, name, average and course views from its row
 * layout, and clears them again in unbind.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class ImFLAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value means the bindings are cleared, and a
   * further unbind throws IllegalStateException.
   */
  public ImFLAdapter.ViewHolder target;

  @UiThread
  public ImFLAdapter$ViewHolder_ViewBinding(ImFLAdapter.ViewHolder target, View source) {
    this.target = target;

    // Every view is required. A missing id, or a view of another class, makes the lookup throw and
    // name the field in the message.
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    target.ivUserGrand = Utils.findRequiredViewAsType(source, R.id.ivUserGrand, "field 'ivUserGrand'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
    target.tvAvg = Utils.findRequiredViewAsType(source, R.id.tvAvg, "field 'tvAvg'", TextView.class);
    target.tvCourse = Utils.findRequiredViewAsType(source, R.id.tvCourse, "field 'tvCourse'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImFLAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.ivPhoto = null;
    target.ivUserGrand = null;
    target.tvUsername = null;
    target.tvAvg = null;
    target.tvCourse = null;
  }
}
