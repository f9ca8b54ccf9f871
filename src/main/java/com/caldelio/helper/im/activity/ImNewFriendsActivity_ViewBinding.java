/*
 * Connects ImNewFriendsActivity's annotated fields and click handler to views found in the source
 * view. Each required view is looked up by id, cast to the field's type and stored on the target.
 * The code image and the scan layout both send clicks to target.onViewClicked through debouncing
 * listeners, and their views are kept so unbind can detach those listeners. unbind clears every
 * bound field and may run only once.
 */
package com.caldelio.helper.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class ImNewFriendsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    public ImNewFriendsActivity target;

    /**
     * Kept only so unbind can remove the click listener from the code image; the next field does
     * the same for the scan layout.
     */
    public View view2131297132;
    public View view2131298342;

    @UiThread
    public ImNewFriendsActivity_ViewBinding(final ImNewFriendsActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup fails with an exception naming the field when the id is missing from
        // the layout, rather than leaving the field null.
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        target.tvId = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tvId'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_code, "field 'ivCode' and method 'onViewClicked'");
        target.ivCode = Utils.castView(view, R.id.iv_code, "field 'ivCode'", ImageView.class);
        view2131297132 = view;
        // Repeated taps are debounced before onViewClicked runs. It receives the tapped view so
        // its id switch can tell the two sources apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_scan, "field 'rlScan' and method 'onViewClicked'");
        target.rlScan = Utils.castView(view, R.id.rl_scan, "field 'rlScan'", RelativeLayout.class);
        view2131298342 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rvFriends = Utils.findRequiredViewAsType(source, R.id.rv_friends, "field 'rvFriends'", RecyclerView.class);
        target.llInput = Utils.findRequiredViewAsType(source, R.id.ll_input, "field 'llInput'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImNewFriendsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etInput = null;
        target.tvId = null;
        target.ivCode = null;
        target.rlScan = null;
        target.rvFriends = null;
        target.llInput = null;

        // Clearing the listeners drops the references to the activity that the anonymous listeners
        // hold.
        view2131297132.setOnClickListener(null);
        view2131297132 = null;
        view2131298342.setOnClickListener(null);
        view2131298342 = null;
    }
}
