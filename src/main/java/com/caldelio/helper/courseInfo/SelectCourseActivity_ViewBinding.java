/*
 * Connects SelectCourseActivity's annotated fields to views found in a source view and sends
 * clicks from five of them to onViewClicked. The constructor looks up each required view and casts
 * it to its field type. For the clickable views it keeps the view in a field and sets a debouncing
 * listener that forwards to the target. unbind reverses this by nulling the target's view fields
 * and removing the stored listeners; a second call throws IllegalStateException because target is
 * already null.
 */
package com.caldelio.helper.courseInfo;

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

public class SelectCourseActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only from construction until unbind, which also uses it as the already-cleared
     * check.
     */
    public SelectCourseActivity target;

    /**
     * The view fields below keep each clickable view so unbind can detach its listener.
     */
    public View view2131296381;

    public View view2131296290;

    public View view2131297235;

    public View view2131298457;

    public View view2131298944;

    @UiThread
    public SelectCourseActivity_ViewBinding(final SelectCourseActivity target, View source) {
        this.target = target;

        View view;
        // The description string names both the field and the handler and appears in the exception
        // thrown when the id is missing.
        view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onViewClicked'");
        target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", TextView.class);
        view2131296381 = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double
        // tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", MarqueeTextView.class);
        view = Utils.findRequiredView(source, R.id.actionBtn, "field 'actionBtn' and method 'onViewClicked'");
        target.actionBtn = Utils.castView(view, R.id.actionBtn, "field 'actionBtn'", ImageView.class);
        view2131296290 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.switchLeft = Utils.findRequiredViewAsType(source, R.id.switch_left, "field 'switchLeft'", RadioButton.class);
        target.switchRight = Utils.findRequiredViewAsType(source, R.id.switch_right, "field 'switchRight'", RadioButton.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", ClearEditText.class);
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'onViewClicked'");
        target.ivSearch = Utils.castView(view, R.id.iv_search, "field 'ivSearch'", ImageView.class);
        view2131297235 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshRecyclerView, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
        view = Utils.findRequiredView(source, R.id.searchFrame, "field 'searchFrame' and method 'onViewClicked'");
        // searchFrame is declared as a plain View, so it needs no cast.
        target.searchFrame = view;
        view2131298457 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // dismiss has no field in the activity; it is kept here only so unbind can remove its
        // listener.
        view = Utils.findRequiredView(source, R.id.dismiss, "method 'onViewClicked'");
        view2131298944 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCourseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated call fails at the check above.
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

        // Removing the listeners stops these views from holding a reference back to the activity.
        view2131296381.setOnClickListener(null);
        view2131296381 = null;
        view2131296290.setOnClickListener(null);
        view2131296290 = null;
        view2131297235.setOnClickListener(null);
        view2131297235 = null;
        view2131298457.setOnClickListener(null);
        view2131298457 = null;
        view2131298944.setOnClickListener(null);
        view2131298944 = null;
    }
}
