/*
 * Fills CustomDialog's view fields from an inflated layout and clears them again on unbind. Each
 * lookup is required, so an id absent from the source view, or a view of the wrong type, makes the
 * constructor throw.
 */
package com.caldelio.helper.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import io.rong.imkit.R;

public class CustomDialog_ViewBinding implements Unbinder {
    public CustomDialog target;

    @UiThread
    public CustomDialog_ViewBinding(CustomDialog target, View source) {
        this.target = target;

        // The string names the field in the error raised when a lookup fails.
        target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
        target.tvCancel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.viewDivision = butterknife.internal.Utils.findRequiredView(source, R.id.view_division, "field 'viewDivision'");
        target.tvConfirm = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target doubles as the bound flag: unbind clears it first, and a second call finds null
        // and throws.
        CustomDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvMessage = null;
        target.tvCancel = null;
        target.viewDivision = null;
        target.tvConfirm = null;
    }
}
