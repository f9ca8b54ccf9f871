/*
 * Connects a VideoTeachingListActivity to its layout: it assigns recyclerView and routes clicks on
 * btnBack through a debouncing listener to onViewClicked, which finishes the activity. unbind
 * undoes both steps and may run only once.
 */
package com.caldelio.helper.match.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class VideoTeachingListActivity_ViewBinding implements Unbinder {
  public VideoTeachingListActivity target;

  public View clickableView;

  @UiThread
  public VideoTeachingListActivity_ViewBinding(final VideoTeachingListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The back view is kept in a field so unbind can detach its listener.
    clickableView = Utils.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    // The debouncing listener suppresses rapid repeat clicks before calling doClick.
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoTeachingListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Detaching the listener drops its reference to the target activity.
    clickableView.setOnClickListener(null);

    clickableView = null;
  }
}
