/*
 * Binds LevelRulesActivity's listView field to the required ListView found by id under a source
 * view, and unbind clears it again. A second unbind throws IllegalStateException because the
 * stored target is already null.
 */
package com.caldelio.Smarthelper.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class LevelRulesActivity_ViewBinding implements Unbinder {
    public LevelRulesActivity target;

    @UiThread
    public LevelRulesActivity_ViewBinding(LevelRulesActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LevelRulesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }
}
