/*
 * Binds NearCourseFragment's one pull-to-refresh list field to a view tree and clears it again;
 * unbind throws on a second call.
 */
package com.caldelio.helper.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import butterknife.internal.Utils;

public class NearCourseFragment_ViewBinding implements Unbinder {
    public NearCourseFragment target;

    @UiThread
    public NearCourseFragment_ViewBinding(NearCourseFragment target, View source) {
        this.target = target;

        // Fails with a message naming the field when the id is missing or the view is of another
        // type.
        target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshRecyclerView, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NearCourseFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a later unbind call throw.
        this.target = null;

        target.pullToRefreshRecyclerView = null;
    }
}
