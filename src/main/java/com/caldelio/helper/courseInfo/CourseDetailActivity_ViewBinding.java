/*
 * Connects CourseDetailActivity's view fields to a view tree. The constructor looks up each
 * required view by id, assigns it to the activity and sends clicks on the four row views to
 * onViewClicked through debouncing listeners. It also keeps its own references to those four rows,
 * so unbind can remove their listeners after clearing the activity's fields; unbind can succeed
 * only once.
 */
package com.caldelio.helper.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.flexbox.FlexboxLayout;
import com.caldelio.Smarthelper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CourseDetailActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind call is detected.
     */
    public CourseDetailActivity target;

    @UiThread
    public CourseDetailActivity_ViewBinding(CourseDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when source has no view with this id or the view is of
        // another type; the quoted text names the field in that failure.
        target.mFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.flexboxLayout, "field 'mFlexboxLayout'",
                FlexboxLayout.class);
        target.tvCourseName = Utils.findRequiredViewAsType(source, R.id.tvCourseName, "field 'tvCourseName'",
                TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'onViewClicked'");
        target.rl_location = view;
        // Kept here as well as on the target, because unbind clears the target's fields first and
        // still needs this view to remove its listener.
        locationView = view;
        // The debouncing listener drops a click that comes right after another, on top of the
        // isQuickClick check inside onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_fairways, "field 'rl_fairways' and method 'onViewClicked'");
        target.rl_fairways = view;
        fairwaysView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_website, "field 'rl_website' and method 'onViewClicked'");
        target.rl_website = view;
        websiteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_email, "field 'rl_email' and method 'onViewClicked'");
        target.rl_email = view;
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.tvHole = Utils.findRequiredViewAsType(source, R.id.tvHole, "field 'tvHole'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'",
                TextView.class);
        target.tvWebsite = Utils.findRequiredViewAsType(source, R.id.tvWebsite, "field 'tvWebsite'",
                TextView.class);
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'tvEmail'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local before clearing the field, so the nulling below still reaches
        // the activity.
        CourseDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mFlexboxLayout = null;
        target.tvCourseName = null;
        target.rl_location = null;
        target.rl_fairways = null;
        target.rl_website = null;
        target.rl_email = null;
        target.tvHole = null;
        target.tvLocation = null;
        target.tvWebsite = null;
        target.tvEmail = null;

        // Removing each listener drops the row view's reference to the listener, and through it to
        // the activity.
        locationView.setOnClickListener(null);
        locationView = null;
        fairwaysView.setOnClickListener(null);
        fairwaysView = null;
        websiteView.setOnClickListener(null);
        websiteView = null;
        emailView.setOnClickListener(null);
        emailView = null;
    }

    /**
     * Assigned in the constructor and cleared in unbind.
     */
    public View locationView;
    public View fairwaysView;
    public View websiteView;
    public View emailView;
}
