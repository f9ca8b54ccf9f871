/*
 * Binds the feedback screen's two text fields and sends clicks on the submit and cancel buttons to
 * onViewClicked, which tells them apart by view id. unbind nulls the fields and removes both click
 * listeners, so the views no longer call back into the activity.
 */
package com.caldelio.helper.match.searchCourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.caldelio.helper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FeedBackNoCourseActivity_ViewBinding implements Unbinder {
  public FeedBackNoCourseActivity target;

  /**
   * Kept as fields so unbind can detach the click listeners set here.
   */
  public View submitView;
  public View cancelView;

  @UiThread
  public FeedBackNoCourseActivity_ViewBinding(final FeedBackNoCourseActivity target, View source) {
    this.target = target;

    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
    
    submitView = Utils.findRequiredView( source, R.id.iv_feed_back_submit, "method 'onViewClicked'" );
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap does not submit twice.
    submitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked( v );
      }
    });
    cancelView = Utils.findRequiredView( source, R.id.iv_feed_back_cancel, "method 'onViewClicked'" );
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked( v );
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackNoCourseActivity target = this.target;
    // Target is cleared first, so a repeated unbind throws before reaching the already nulled
    // button views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etNote = null;
    submitView.setOnClickListener(null);
    submitView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }

}
