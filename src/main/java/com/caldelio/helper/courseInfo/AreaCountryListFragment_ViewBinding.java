package com.caldelio.helper.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.helper.R;
import com.caldelio.helper.view.PullToRefreshRecyclerView;
import com.caldelio.helper.view.SideBar;

import j0.b_2;

/**
 * Binder that fills the fragment's three view fields from the inflated layout and clears them on
 * unbind.
 */
public class AreaCountryListFragment_ViewBinding implements Unbinder {
  private AreaCountryListFragment target;

  @UiThread
  public AreaCountryListFragment_ViewBinding(AreaCountryListFragment target, View source) {
    this.target = target;

    target.pullToRefreshRecyclerView = b_2.c(source, R.id.pullToRefreshRecyclerView, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
    target.sideBar = b_2.c(source, R.id.sidrbar_area, "field 'sideBar'", SideBar.class);
    target.tv_dialog = b_2.c(source, R.id.dialog_area, "field 'tv_dialog'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCountryListFragment target = this.target;
    // Unbinding twice throws, since the first call cleared the target; the fragment unbinds once
    // per onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment holds no references to these views after its view is destroyed.
    target.pullToRefreshRecyclerView = null;
    target.sideBar = null;
    target.tv_dialog = null;
  }
}
