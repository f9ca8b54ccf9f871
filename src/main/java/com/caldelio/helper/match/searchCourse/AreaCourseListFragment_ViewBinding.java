/*
 * Binds the course list fragment's pull-to-refresh view by id, failing fast if it is missing or
 * has the wrong type. unbind nulls the view again and can run only once per binding.
 */
package com.caldelio.helper.match.searchCourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.caldelio.helper.R;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import butterknife.internal.Utils;

public class AreaCourseListFragment_ViewBinding implements Unbinder {
  public AreaCourseListFragment target;

  @UiThread
  public AreaCourseListFragment_ViewBinding(AreaCourseListFragment target, View source) {
    this.target = target;

    target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_rv, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCourseListFragment target = this.target;
    // Clearing target before nulling the view makes a second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshRecyclerView = null;
  }
}
