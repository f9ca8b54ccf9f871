/*
 * Binds the recyclerView field of ImRankActivity to its view and clears it again on unbind. A
 * missing view makes the lookup throw, and a second unbind throws because target is already null.
 */
package com.caldelio.helper.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class ImRankActivity_ViewBinding implements Unbinder {
    public ImRankActivity target;

    @UiThread
    public ImRankActivity_ViewBinding(ImRankActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImRankActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
