/*
 * Connects NearCourseFragment's list field to the inflated layout and clears that field again on
 * unbind. The constructor fails if the view is missing or has the wrong type.
 */
package com.caldelio.helper.match.searchCourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import butterknife.internal.Utils;

public class NearCourseFragment_ViewBinding implements Unbinder {
  public NearCourseFragment target;

  @UiThread
  public NearCourseFragment_ViewBinding(NearCourseFragment target, View source) {
    this.target = target;

    target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_recycler_view, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearCourseFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshRecyclerView = null;
  }
}
