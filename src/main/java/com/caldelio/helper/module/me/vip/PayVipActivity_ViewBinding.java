/*
 * Connects PayVipActivity to its layout: the constructor looks up each required view, casts it,
 * stores it in the activity's fields and attaches debouncing click listeners that send the buy
 * button to onViewClicked() and the two payment rows to onViewClicked(View). The three clickable
 * views are also kept here so unbind() can detach their listeners; unbind() nulls every field it
 * set and may run only once.
 */
package com.caldelio.helper.module.me.vip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class PayVipActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind(); null afterwards marks the binding as
     * released.
     */
    public PayVipActivity target;

    @UiThread
    public PayVipActivity_ViewBinding(final PayVipActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing from the
        // layout or the view has another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.llDesc = Utils.findRequiredViewAsType(source, R.id.ll_desc, "field 'llDesc'", LinearLayout.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.tvVipDate = Utils.findRequiredViewAsType(source, R.id.tv_vip_date, "field 'tvVipDate'", TextView.class);
        target.tvLimit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'tvLimit'", TextView.class);
        target.tvPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tvPoint'", TextView.class);
        // The buy button is both a bound field and a click target, so it is found untyped, cast
        // for the field and kept in buyButtonView for unbind().
        View view = Utils.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'onViewClicked'");
        target.btnBuy = Utils.castView(view, R.id.btn_buy, "field 'btnBuy'", Button.class);
        buyButtonView = view;
        // DebouncingOnClickListener ignores a click that follows another too closely; the buy
        // button uses the no-argument onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });

        target.tvPayMethod = Utils.findRequiredViewAsType(source, R.id.tv_pay_method, "field 'tvPayMethod'", TextView.class);
        target.rlPoint = Utils.findRequiredViewAsType(source, R.id.rl_point, "field 'rlPoint'", RelativeLayout.class);
        target.ivWxpay = Utils.findRequiredViewAsType(source, R.id.iv_wxpay, "field 'ivWxpay'", ImageView.class);
        target.ivAlipay = Utils.findRequiredViewAsType(source, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
        target.llPayMethod = Utils.findRequiredViewAsType(source, R.id.ll_pay_method, "field 'llPayMethod'", LinearLayout.class);

        // The two payment rows have no fields; they only forward to onViewClicked(View), which
        // tells them apart by id.
        wxpayView = Utils.findRequiredView(source, R.id.rl_wxpay, "method 'onViewClicked'");
        wxpayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        alipayView = Utils.findRequiredView(source, R.id.rl_alipay, "method 'onViewClicked'");
        alipayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PayVipActivity target = this.target;
        // A second unbind() throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.llDesc = null;
        target.tvHead = null;
        target.tvVipDate = null;
        target.tvLimit = null;
        target.tvPoint = null;
        target.btnBuy = null;
        target.tvPayMethod = null;
        target.rlPoint = null;
        target.ivWxpay = null;
        target.ivAlipay = null;
        target.llPayMethod = null;

        // Listeners are removed before the references are dropped so the views stop calling into
        // the activity.
        buyButtonView.setOnClickListener(null);
        buyButtonView = null;
        wxpayView.setOnClickListener(null);
        wxpayView = null;
        alipayView.setOnClickListener(null);
        alipayView = null;
    }

    public View buyButtonView;
    public View wxpayView;
    public View alipayView;
}
