/*
 * Fills MyWealthActivity's three view fields by id from the given source view, and each view must
 * exist and have the stated type. unbind clears the fields and drops the target, and a second call
 * throws IllegalStateException.
 */
package com.caldelio.Smarthelper.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;

import butterknife.internal.Utils;

public class MyWealthActivity_ViewBinding implements Unbinder {
  public MyWealthActivity target;

  @UiThread
  public MyWealthActivity_ViewBinding(MyWealthActivity target, View source) {
    this.target = target;

    target.rl_coin = Utils.findRequiredViewAsType(source,
        R.id.rl_coin, "field 'rl_coin'", RelativeLayout.class);
    target.tv_coin_value = Utils.findRequiredViewAsType(source,
        R.id.tv_coin_value, "field 'tv_coin_value'", TextView.class);
    target.btn_begin_earn = Utils.findRequiredViewAsType(source,
        R.id.btn_begin_earn, "field 'btn_begin_earn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWealthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later unbind hits the check above and throws.
    this.target = null;

    target.rl_coin = null;
    target.tv_coin_value = null;
    target.btn_begin_earn = null;
  }
}
