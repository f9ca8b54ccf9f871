/*
 * Fills the five view fields of a SelectCourseAdapter.ViewHolder from one item view and fails if
 * any id is missing or has the wrong type. unbind sets those fields back to null. Calling unbind a
 * second time throws IllegalStateException, because the first call clears target.
 */
package com.caldelio.helper.courseInfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class SelectCourseAdapter$ViewHolder_ViewBinding implements Unbinder {
    public SelectCourseAdapter.ViewHolder target;

    @UiThread
    public SelectCourseAdapter$ViewHolder_ViewBinding(SelectCourseAdapter.ViewHolder target, View source) {
        this.target = target;

        // Uses com.caldelio.helper.R, the same resource class SelectCourseAdapter inflates its
        // rows from.
        target.tvPic = Utils.findRequiredViewAsType(source, R.id.tv_pic, "field 'tvPic'", TextView.class);
        target.tvCourseName = Utils.findRequiredViewAsType(source, R.id.tv_course_name, "field 'tvCourseName'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
        target.ivFeedback = Utils.findRequiredViewAsType(source, R.id.iv_feedback, "field 'ivFeedback'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCourseAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind fails at the check above.
        this.target = null;

        target.tvPic = null;
        target.tvCourseName = null;
        target.tvLocation = null;
        target.tvDistance = null;
        target.ivFeedback = null;
    }
}
