/*
 * Binds the country fragment's pull-to-refresh list, letter side bar and letter popup text view by
 * id, failing fast on a missing or mistyped view. unbind nulls them again, and the fragment relies
 * on this to tell that its view has been destroyed.
 */
package com.caldelio.helper.match.searchCourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.helper.R;
import com.caldelio.helper.view.PullToRefreshRecyclerView;
import com.caldelio.helper.view.SideBar;

import butterknife.internal.Utils;

public class AreaCountryListFragment_ViewBinding implements Unbinder {
  public AreaCountryListFragment target;

  @UiThread
  public AreaCountryListFragment_ViewBinding(AreaCountryListFragment target, View source) {
    this.target = target;

    target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_rv, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sideBar'", SideBar.class);
    target.tv_dialog = Utils.findRequiredViewAsType(source, R.id.tv_dialog, "field 'tv_dialog'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCountryListFragment target = this.target;
    // Target is cleared first, so a repeated unbind throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshRecyclerView = null;
    target.sideBar = null;
    target.tv_dialog = null;
  }
}
