/*
 * Generated ButterKnife binding for PayVipAdapter.ViewHolder: the constructor looks up the
 * required CheckedTextView in the item view and stores it in the holder, and unbind() clears that
 * reference.
 */
package com.caldelio.helper.module.me.vip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class PayVipAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PayVipAdapter.ViewHolder target;

  @UiThread
  public PayVipAdapter$ViewHolder_ViewBinding(PayVipAdapter.ViewHolder target, View source) {
    this.target = target;

    target.checkedTextView = Utils.findRequiredViewAsType(source, R.id.checkedTextView, "field 'checkedTextView'", CheckedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayVipAdapter.ViewHolder target = this.target;
    // A second unbind() call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkedTextView = null;
  }
}
