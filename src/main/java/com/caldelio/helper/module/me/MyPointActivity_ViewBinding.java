/*
 * Binds MyPointActivity's views and click handlers and later undoes that binding. The constructor
 * assigns the total and list views by id, failing if a required view is missing, and routes both
 * buttons to onViewClicked through debouncing listeners. unbind clears all of it.
 */
package com.caldelio.helper.module.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class MyPointActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; a second unbind finds it null and throws.
     */
    public MyPointActivity target;

    /**
     * Kept so that unbind can detach the click listeners.
     */
    public View viewBack;
    public View viewInvite;

    @UiThread
    public MyPointActivity_ViewBinding(MyPointActivity target, View source) {
        this.target = target;

        View view;
        target.tvPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tvPoint'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onViewClicked'");
        viewBack = view;
        // DebouncingOnClickListener drops rapid repeat taps before calling onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_invite, "method 'onViewClicked'");
        viewInvite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyPointActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail fast.
        this.target = null;

        target.tvPoint = null;
        target.recyclerView = null;

        viewBack.setOnClickListener(null);
        viewBack = null;
        viewInvite.setOnClickListener(null);
        viewInvite = null;
    }
}
