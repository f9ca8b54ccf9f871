/*
 * Connects CourseErrorActivity to its layout: the constructor looks up each view in resource,
 * stores typed views in the activity's fields, and routes clicks on eight views to onViewClicked
 * through debouncing listeners. The clickable views are also kept in this binder's own fields so
 * that unbind can detach their listeners. unbind reverses the work and may run only once, because
 * a second call finds target null and throws.
 */
package com.caldelio.helper.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.caldelio.helper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CourseErrorActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which also marks the bindings as cleared.
     */
    public CourseErrorActivity target;
    /**
     * The clicked views are held only so unbind can remove their listeners later.
     */
    public View error1View;
    public View error2View;
    public View error3View;
    public View image1View;
    public View image2View;
    public View backView;
    public View submitView;
    public View cancelView;
    @UiThread
    public CourseErrorActivity_ViewBinding(CourseErrorActivity target, View resource) {
        this.target = target;
        // The description string names the field and method for the error ButterKnife raises when
        // the id is missing from the layout. castView likewise fails if the view is not a
        // CheckedTextView.
        View view = Utils.findRequiredView(resource, R.id.ctv_error1, "field 'ctvError1' and method 'onViewClicked'");
        target.ctvError1 = Utils.castView(view, R.id.ctv_error1, "field 'ctvError1'", CheckedTextView.class);

        error1View = view;

        // The debouncing listener filters rapid repeat clicks before forwarding to the activity's
        // single click handler, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });

        view = Utils.findRequiredView(resource, R.id.ctv_error2, "field 'ctvError2' and method 'onViewClicked'");
        target.ctvError2 = Utils.castView(view, R.id.ctv_error2, "field 'ctvError2'", CheckedTextView.class);
        error2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });
        view = Utils.findRequiredView(resource, R.id.ctv_error3, "field 'ctvError3' and method 'onViewClicked'");
        target.ctvError3 = Utils.castView(view, R.id.ctv_error3, "field 'ctvError3'", CheckedTextView.class);
        error3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });
        // The input and ll_main take no clicks, so they are only looked up as typed views and not
        // kept for unbinding.
        target.etInput = Utils.findRequiredViewAsType(resource, R.id.et_input, "field 'etInput'", EditText.class);
        view = Utils.findRequiredView(resource, R.id.imageView1, "field 'imageView1' and method 'onViewClicked'");
        target.imageView1 = Utils.castView(view, R.id.imageView1, "field 'imageView1'", ImageView.class);
        image1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });
        view = Utils.findRequiredView(resource, R.id.imageView2, "field 'imageView2' and method 'onViewClicked'");
        target.imageView2 = Utils.castView(view, R.id.imageView2, "field 'imageView2'", ImageView.class);
        image2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });
        target.ll_main = Utils.findRequiredViewAsType(resource, R.id.ll_main, "field 'll_main'", LinearLayout.class);
        // Back, submit and cancel have no activity field; they are bound only for their click
        // listener.
        view = Utils.findRequiredView(resource, R.id.iv_back, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });
        view = Utils.findRequiredView(resource, R.id.bt_submit, "method 'onViewClicked'");
        submitView  = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });
        view = Utils.findRequiredView(resource, R.id.cancel, "method 'onViewClicked'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View currentView) {
                target.onViewClicked(currentView);
            }
        });
    }
    @Override
    @CallSuper
    public void unbind() {
        // The local variable holds the activity, not a view, despite its name.
        CourseErrorActivity currentView = this.target;
        if (currentView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else, so a repeated unbind hits the check above instead of
        // reaching the null view fields below.
        this.target = null;
        currentView.ctvError1 = null;
        currentView.ctvError2 = null;
        currentView.ctvError3 = null;
        currentView.etInput = null;
        currentView.imageView1 = null;
        currentView.imageView2 = null;
        currentView.ll_main = null;
        // Each anonymous listener captured the constructor's target, so clearing the listeners
        // drops the views' references back to the activity.
        error1View.setOnClickListener((View.OnClickListener) null);
        error1View = null;
        error2View.setOnClickListener((View.OnClickListener) null);
        error2View = null;
        error3View.setOnClickListener((View.OnClickListener) null);
        error3View = null;
        image1View.setOnClickListener((View.OnClickListener) null);
        image1View = null;
        image2View.setOnClickListener((View.OnClickListener) null);
        image2View = null;
        backView.setOnClickListener((View.OnClickListener) null);
        backView = null;
        submitView.setOnClickListener((View.OnClickListener) null);
        submitView = null;
        cancelView.setOnClickListener((View.OnClickListener) null);
        cancelView = null;
    }
}
