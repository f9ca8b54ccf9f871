/*
 * Binds recyclerView for ImStrangersListActivity and attaches a debounced click listener to the
 * search layout, which calls target.onViewClicked with no arguments. The search layout has no
 * field on the activity, so its view is kept here only to remove that listener in unbind.
 */
package com.caldelio.helper.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class ImStrangersListActivity_ViewBinding implements Unbinder {
    public ImStrangersListActivity target;

    public View view2131298298;

    @UiThread
    public ImStrangersListActivity_ViewBinding(final ImStrangersListActivity target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The search layout is required even though it is not stored on the target, so a layout
        // without it fails here with an exception.
        view = Utils.findRequiredView(source, R.id.search_layout, "method 'onViewClicked'");
        view2131298298 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ImStrangersListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        view2131298298.setOnClickListener(null);
        view2131298298 = null;
    }
}
