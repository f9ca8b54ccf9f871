/*
 * Wires the five views of a SelectCourseAdapter.ViewHolder from its item view when constructed,
 * and clears them again in unbind; each lookup fails if the id is missing or the view has another
 * type.
 */
package com.caldelio.helper.match.searchCourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class SelectCourseAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SelectCourseAdapter.ViewHolder target;

  @UiThread
  public SelectCourseAdapter$ViewHolder_ViewBinding(SelectCourseAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvPic = Utils.findRequiredViewAsType(source, R.id.tvPic, "field 'tvPic'", TextView.class);
    target.tvCourseName = Utils.findRequiredViewAsType(source, R.id.tvCourseName, "field 'tvCourseName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.ivFeedback = Utils.findRequiredViewAsType(source, R.id.ivFeedback, "field 'ivFeedback'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCourseAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the item's views.
    target.tvPic = null;
    target.tvCourseName = null;
    target.tvLocation = null;
    target.tvDistance = null;
    target.ivFeedback = null;
  }
}
