/*
 * Looks up the pull-to-refresh list, the side letter bar and the letter text view in the
 * fragment's layout and assigns them to its fields. unbind clears them again, and the fragment's
 * callbacks check for that null to tell that the view is gone.
 */
package com.caldelio.helper.courseInfo;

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
  private AreaCountryListFragment target;

  @UiThread
  public AreaCountryListFragment_ViewBinding(AreaCountryListFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or has another view type, so the
    // layout must contain all three views.
    target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_rv, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sideBar'", SideBar.class);
    target.tv_dialog = Utils.findRequiredViewAsType(source, R.id.tv_dialog, "field 'tv_dialog'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCountryListFragment target = this.target;
    // A repeated unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshRecyclerView = null;
    target.sideBar = null;
    target.tv_dialog = null;
  }
}
