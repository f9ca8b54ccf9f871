/*
 * Binds CourseInfoListA's input field, search icon and list, and wires the icon's click to
 * onViewClicked. The icon view is also kept in clickView so unbind can remove that listener.
 * unbind clears the activity's fields and may run only once.
 */
package com.caldelio.helper.home.main.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CourseInfoListA_ViewBinding implements Unbinder {
    public CourseInfoListA target;

    public View clickView;

    @UiThread
    public CourseInfoListA_ViewBinding(final CourseInfoListA target, View source) {
        this.target = target;

        target.etInput = Utils.findRequiredViewAsType(source, R.id.etInput, "field 'etInput'", EditText.class);

        // The icon is fetched once as a plain View, so the same object is used for both the field
        // cast and the click wiring.
        View view = Utils.findRequiredView(source, R.id.ivSearch, "field 'ivSearch' and method 'onViewClicked'");
        target.ivSearch = Utils.castView(view, R.id.ivSearch, "field 'ivSearch'", ImageView.class);
        clickView = view;
        // Butter Knife's debouncing listener ignores repeat clicks that arrive in quick
        // succession, so a fast double tap does not start two searches.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked();
            }
        });

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CourseInfoListA target = this.target;
        // The target is cleared below on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etInput = null;
        target.ivSearch = null;
        target.recyclerView = null;

        // Detaching the listener stops the anonymous class, which holds the target, from being
        // called after unbind.
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
