/*
 * Holds the ButterKnife binding for TextProgressBar: the constructor looks up seven views by id
 * inside the source view and writes them into the target's fields, and unbind clears those fields
 * and the target. Unbinding a second time throws.
 */
package com.caldelio.helper.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class TextProgressBar_ViewBinding implements Unbinder {
    public TextProgressBar target;

    @UiThread
    public TextProgressBar_ViewBinding(TextProgressBar target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the field in its message.
        target.tv_progress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tv_progress'", TextView.class);
        target.prgressbar = Utils.findRequiredViewAsType(source, R.id.prgressbar, "field 'prgressbar'", ProgressBar.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
        target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tv3'", TextView.class);
        target.tv4 = Utils.findRequiredViewAsType(source, R.id.tv4, "field 'tv4'", TextView.class);
        target.tv5 = Utils.findRequiredViewAsType(source, R.id.tv5, "field 'tv5'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TextProgressBar target = this.target;
        // A null target means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_progress = null;
        target.prgressbar = null;
        target.tv1 = null;
        target.tv2 = null;
        target.tv3 = null;
        target.tv4 = null;
        target.tv5 = null;
    }
}
