/*
 * Connects ChangeCoinActivity's view fields to the views under a source view and releases them
 * again. The constructor looks up each field's view by id and casts it to that field's type.
 * unbind nulls every field and the stored target, so a second unbind throws IllegalStateException.
 */
package com.caldelio.Smarthelper.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldelio.Smarthelper.R;

public class ChangeCoinActivity_ViewBinding implements Unbinder {
    public ChangeCoinActivity target;

    @UiThread
    public ChangeCoinActivity_ViewBinding(ChangeCoinActivity target, View source) {
        // Kept so that unbind can find the activity whose fields it must clear.
        this.target = target;

        // The description string names the field in the error raised when a required view is
        // absent or has another type.
        target.tv_coin_count = Utils.findRequiredViewAsType(source, R.id.tv_coin_count, "field 'tv_coin_count'", TextView.class);
        target.tv_coin_changed = Utils.findRequiredViewAsType(source, R.id.tv_coin_changed, "field 'tv_coin_changed'", TextView.class);
        target.tv_rmb = Utils.findRequiredViewAsType(source, R.id.tv_rmb, "field 'tv_rmb'", TextView.class);
        target.btn_add = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btn_add'", ImageView.class);
        target.btn_sub = Utils.findRequiredViewAsType(source, R.id.btn_sub, "field 'btn_sub'", ImageView.class);
        target.btn_change_wx = Utils.findRequiredViewAsType(source, R.id.btn_change_wx, "field 'btn_change_wx'", Button.class);
        target.recyclerView_coin_log = Utils.findRequiredViewAsType(source, R.id.recyclerView_coin_log, "field 'recyclerView_coin_log'", RecyclerView.class);
        target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeCoinActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind fail at the null check above.
        this.target = null;

        target.tv_coin_count = null;
        target.tv_coin_changed = null;
        target.tv_rmb = null;
        target.btn_add = null;
        target.btn_sub = null;
        target.btn_change_wx = null;
        target.recyclerView_coin_log = null;
        target.btn_back = null;
    }
}
