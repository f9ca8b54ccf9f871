/*
 * Finds the pull_refresh_rv view in the fragment's layout and assigns it to
 * pullToRefreshRecyclerView, then sets that field to null again on unbind.
 */
package com.caldelio.helper.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.caldelio.helper.R;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import butterknife.internal.Utils;

public class AreaCourseListFragment_ViewBinding implements Unbinder {
  private AreaCourseListFragment target;

  @UiThread
  public AreaCourseListFragment_ViewBinding(AreaCourseListFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks pull_refresh_rv or that view is not a PullToRefreshRecyclerView.
    target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_rv, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCourseListFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshRecyclerView = null;
  }
}
