/*
 * Assigns the date, type and point views of a MyPointAdapter row holder by id, and clears them in
 * unbind, which throws if called twice.
 */
package com.caldelio.helper.module.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class MyPointAdapter$ViewHolder_ViewBinding implements Unbinder {
    public MyPointAdapter.ViewHolder target;

    @UiThread
    public MyPointAdapter$ViewHolder_ViewBinding(MyPointAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with a message naming the field if the row layout lacks the view or
        // the view is not a TextView.
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.tvPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tvPoint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyPointAdapter.ViewHolder target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first marks the binding as cleared.
        this.target = null;

        target.tvDate = null;
        target.tvType = null;
        target.tvPoint = null;
    }
}
