/*
 * Binds CourseInfoActivity's web view and empty-state panel. The constructor looks both up in the
 * source view and stores them in the activity's fields, and unbind clears them.
 * findRequiredViewAsType throws if a view is missing or has the wrong type.
 */
package com.caldelio.helper.home.main.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.view.NestedWebView;

import butterknife.internal.Utils;

public class CourseInfoActivity_ViewBinding implements Unbinder {
    public CourseInfoActivity target;

    @UiThread
    public CourseInfoActivity_ViewBinding(CourseInfoActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", NestedWebView.class);
        target.ad_sub_default = Utils.findRequiredViewAsType(source, R.id.ad_sub_default, "field 'ad_sub_default'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CourseInfoActivity target = this.target;
        // The target is cleared on the first unbind, so a second call finds it null and throws;
        // unbind works only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.ad_sub_default = null;
    }
}
