/*
 * Binds the tvContent text view of a CourseListAdapter row holder. The constructor finds it in the
 * row view and stores it on the holder, and unbind sets it back to null. A second unbind throws,
 * because the first one clears the target reference.
 */
package com.caldelio.helper.home.main.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;

import butterknife.internal.Utils;

public class CourseListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public CourseListAdapter.ViewHolder target;

  @UiThread
  public CourseListAdapter$ViewHolder_ViewBinding(CourseListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}
