/*
 * Binds the country row holder's text view from an inflated item view and later releases it. The
 * constructor looks the view up by id and fails if it is missing or has the wrong type, and each
 * binding can be unbound only once.
 */
package com.caldelio.helper.match.searchCourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class AreaCountryListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AreaCountryListAdapter.ViewHolder target;

  @UiThread
  public AreaCountryListAdapter$ViewHolder_ViewBinding(AreaCountryListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCountryListAdapter.ViewHolder target = this.target;
    // Target is cleared before the field is nulled, so a second unbind call finds null and throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}
