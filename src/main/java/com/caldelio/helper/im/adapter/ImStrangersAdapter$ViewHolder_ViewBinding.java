/*
 * Fills and later clears the view fields of an ImStrangersAdapter.ViewHolder; ButterKnife.bind in
 * the holder's constructor finds this class by its name and calls the constructor, and unbind
 * reverses the work.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.view.smrv.SwipeMenuLayout;

import butterknife.internal.Utils;

public class ImStrangersAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled; unbind sets it to null, which is how a second unbind is detected.
     */
    public ImStrangersAdapter.ViewHolder target;

    @UiThread
    public ImStrangersAdapter$ViewHolder_ViewBinding(ImStrangersAdapter.ViewHolder target, View source) {
        this.target = target;

        // Optional lookups leave a field null instead of failing when the inflated layout has no
        // view with that id, so one holder can serve both row layouts.
        target.ivPhoto = Utils.findOptionalViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
        target.ivUserGrand = Utils.findOptionalViewAsType(source, R.id.iv_user_grand, "field 'ivUserGrand'", ImageView.class);
        target.tvUsername = Utils.findOptionalViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
        target.tvAvg = Utils.findOptionalViewAsType(source, R.id.tv_avg, "field 'tvAvg'", TextView.class);
        target.tvCourse = Utils.findOptionalViewAsType(source, R.id.tv_course, "field 'tvCourse'", TextView.class);
        target.tv_del = Utils.findOptionalViewAsType(source, R.id.tv_del, "field 'tv_del'", TextView.class);
        target.swipeMenuLayout = Utils.findOptionalViewAsType(source, R.id.swipeMenuLayout, "field 'swipeMenuLayout'", SwipeMenuLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ImStrangersAdapter.ViewHolder target = this.target;
        // A second unbind call throws here because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPhoto = null;
        target.ivUserGrand = null;
        target.tvUsername = null;
        target.tvAvg = null;
        target.tvCourse = null;
        target.tv_del = null;
        target.swipeMenuLayout = null;
    }
}
