package com.caldelio.helper.match.searchCourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.widgets.ClearEditText;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Connects SelectCourseActivity's view fields to the layout and sends clicks on five views to
 * onViewClicked. Those are backBtn, actionBtn, ivSearch, searchFrame and cancel. Each clickable
 * view is also kept in a field here, so unbind can remove its listener. The constructor fails if a
 * required view is missing or has the wrong type. unbind clears every activity field and listener
 * that was set and throws if called again.
 */
public class SelectCourseActivity_ViewBinding implements Unbinder {
  public SelectCourseActivity target;

  /**
   * Held only so that unbind can detach the click listeners; the activity gets its own typed
   * references separately.
   */
  public View backBtnView;
  public View actionBtnView;
  public View ivSearchView;
  public View searchFrameView;
  public View cancelView;

  @UiThread
  public SelectCourseActivity_ViewBinding(final SelectCourseActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onViewClicked'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", TextView.class);
    backBtnView = view;
    // The debouncing listener drops a repeated click that arrives before the previous click's
    // reset has run, so quick double taps call onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", MarqueeTextView.class);
    view = Utils.findRequiredView(source, R.id.actionBtn, "field 'actionBtn' and method 'onViewClicked'");
    target.actionBtn = Utils.castView(view, R.id.actionBtn, "field 'actionBtn'", ImageView.class);
    actionBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.switchLeft = Utils.findRequiredViewAsType(source, R.id.switchLeft, "field 'switchLeft'", RadioButton.class);
    target.switchRight = Utils.findRequiredViewAsType(source, R.id.switchRight, "field 'switchRight'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.etInput, "field 'etInput'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.ivSearch, "field 'ivSearch' and method 'onViewClicked'");
    target.ivSearch = Utils.castView(view, R.id.ivSearch, "field 'ivSearch'", ImageView.class);
    ivSearchView = view;
    // ivSearch.performClick, which the Enter key triggers, also passes through this debouncing
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshRecyclerView, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.searchFrame, "field 'searchFrame' and method 'onViewClicked'");
    // searchFrame needs no cast, because the activity declares it as a plain View.
    target.searchFrame = view;
    searchFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // cancel has no activity field, so this binding holds the only reference to it, in cancelView.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCourseActivity target = this.target;
    // target is set to null first, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.tvTitle = null;
    target.actionBtn = null;
    target.switchLeft = null;
    target.switchRight = null;
    target.radioGroup = null;
    target.etInput = null;
    target.ivSearch = null;
    target.pullToRefreshRecyclerView = null;
    target.searchFrame = null;

    // Listeners are removed after the fields are cleared, using the views kept here. The cancel
    // view is included even though the activity never held it.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    actionBtnView.setOnClickListener(null);
    actionBtnView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
    searchFrameView.setOnClickListener(null);
    searchFrameView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
