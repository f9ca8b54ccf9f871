/*
 * Binds the activity's recyclerView field to the view with id recycler_view when constructed, and
 * clears the field on unbind.
 */
package com.caldelio.helper.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;

import butterknife.internal.Utils;

public class ImFriendsListActivity_ViewBinding implements Unbinder {
  public ImFriendsListActivity target;

  @UiThread public ImFriendsListActivity_ViewBinding(ImFriendsListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing, instead of leaving the field null.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override @CallSuper public void unbind() {
    ImFriendsListActivity target = this.target;
    if (target == null) {
      // A second unbind throws, because the first one sets target to null.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.recyclerView = null;
  }
}
