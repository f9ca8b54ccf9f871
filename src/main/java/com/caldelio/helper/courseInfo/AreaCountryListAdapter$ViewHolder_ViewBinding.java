/*
 * Binds the tv_content text view of one inflated row to its ViewHolder's tvContent field, and
 * clears that field again on unbind. Build it with the holder and the row view, then call unbind
 * at most once.
 */
package com.caldelio.helper.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.helper.R;

import butterknife.internal.Utils;

public class AreaCountryListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AreaCountryListAdapter.ViewHolder target;

  @UiThread
  public AreaCountryListAdapter$ViewHolder_ViewBinding(AreaCountryListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row layout has no tv_content view or that view is not a
    // TextView.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCountryListAdapter.ViewHolder target = this.target;
    // The first unbind sets target to null, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}
