/*
 * Hosts one of two fragments in R.id.container: the booking form PayOrderF, or the order status
 * screen PayOrderStatusF. An "order" intent extra makes it open on the status screen and mark
 * itself as reached from the order list. Otherwise it shows the form. The form reports a created
 * order through onPayOrderChanged, which sets paid. A later PayEvent on the EventBus then
 * re-queries that order from the server, rebuilds a ResultPayOrder from the reply and shows it on
 * the status screen. onBackPressed reads paid, fromOrderList and the latest order to choose
 * between opening BookActivity and returning a result, and logs events.
 */
package com.caldelio.helper.module.book.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.BookOrder;
import com.caldelio.helper.bean.PayEvent;
import com.caldelio.helper.bean.ResultOrderInfo;
import com.caldelio.helper.bean.ResultPayOrder;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.module.book.BookActivity;
import com.caldelio.helper.utils.FragmentUtils;

import com.lzy.okgo.callback.StringCallback;

import order.request.OrderQueryRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import app.util.ActionRegistry;

public class PayOrderA extends BaseA implements PayOrderF.OnPayOrderListener {

    /**
     * Holds the intent extra, then the order handed over by the form, then the server-refreshed
     * copy after a PayEvent; onBackPressed reads its code and Flag.
     */
    public ResultPayOrder order;
    /**
     * Set only in prepareView, when the activity was started with an order extra.
     */
    public boolean fromOrderList;
    /**
     * Set only by onPayOrderChanged, so any PayEvent that arrives before the form reports an order
     * is ignored.
     */
    public boolean paid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves order null, which makes prepareView show the form instead of the
        // status screen.
        order = (ResultPayOrder) getIntent().getSerializableExtra("order");
        setContentView(R.layout.activity_pay_order);
        prepareView();
        // Registration happens after prepareView and is undone in onDestroy, so PayEvents reach
        // this activity only between those two points.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayEvent event) {
        // The event's content is never read; it only triggers a fresh query of the current order.
        if (paid) {
            OrderQueryRequest.getInstance().getOrderInfo(order.order.OrderNo, mPlayer.Id, new StringCallback() {
                @Override
                public void onSuccess(Response<String> stringApiResponse) {
                    // Only a body containing "SUC" is parsed; any other reply leaves the screen
                    // and order unchanged.
                    if (stringApiResponse.body().contains("SUC")) {
                        Gson gson = new Gson();
                        ResultOrderInfo resultOrderInfo = gson.fromJson(stringApiResponse.body(), ResultOrderInfo.class);
                        ResultPayOrder payResult = new ResultPayOrder();
                        payResult.appid = resultOrderInfo.Pre.appid;
                        payResult.mch_id = resultOrderInfo.Pre.mch_id;
                        payResult.device_info = resultOrderInfo.Pre.device_info;
                        payResult.nonce_str = resultOrderInfo.Pre.nonce_str;
                        payResult.sign = resultOrderInfo.Pre.sign;
                        payResult.trade_type = resultOrderInfo.Pre.trade_type;
                        payResult.prepay_id = resultOrderInfo.Pre.prepay_id;
                        payResult.timestamp = resultOrderInfo.Pre.timestamp;
                        // Payment status picks the code: PayStatus 0 gives -2, PayStatus 1 copies
                        // RefundStatus, any other value keeps the default. Status 1 then overrides
                        // this with 3, so PayStatus 1, RefundStatus 2, Status 1 ends as code 3.
                        if (resultOrderInfo.PayStatus == 0) {
                            payResult.code = -2;
                        } else if (resultOrderInfo.PayStatus == 1) {
                            payResult.code = resultOrderInfo.RefundStatus;
                        }
                        if (resultOrderInfo.Status == 1) {
                            payResult.code = 3;
                        }
                        // Flag 1 takes CourseName and Flag 2 takes Title; any other Flag leaves
                        // course unset.
                        if (resultOrderInfo.Flag == 1) {
                            payResult.course = resultOrderInfo.CourseName;
                        } else if (resultOrderInfo.Flag == 2) {
                            payResult.course = resultOrderInfo.Title;
                        }
                        if (fromOrderList) {
                            payResult.type = 1;
                        }
                        // The BookOrder is rebuilt from the reply, but UserId comes from the
                        // logged-in player rather than from the server.
                        BookOrder bookOrder = new BookOrder();
                        bookOrder.UserId = mPlayer.Id;
                        bookOrder.OrderNo = resultOrderInfo.OrderNo;
                        bookOrder.Flag = resultOrderInfo.Flag;
                        bookOrder.Invoice = resultOrderInfo.Invoice;
                        bookOrder.Remark = resultOrderInfo.Remark;
                        bookOrder.OrderDate = resultOrderInfo.OrderDate;
                        bookOrder.TeeTime = resultOrderInfo.TeeTime;
                        bookOrder.Name = resultOrderInfo.Name;
                        bookOrder.Mobile = resultOrderInfo.Mobile;
                        bookOrder.Num = resultOrderInfo.Num;
                        bookOrder.Pay = resultOrderInfo.Pay;
                        bookOrder.ChannelName = resultOrderInfo.ChannelName;
                        bookOrder.ChannelMobile = resultOrderInfo.ChannelMobile;
                        payResult.order = bookOrder;
                        // The refreshed order is shown first and then stored, so a later back
                        // press sees the server's code, not the one the form reported.
                        showOrderFragment(payResult);
                        order = payResult;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void prepareView() {
        title(R.string.text_book);
        if (order == null) {
            showPayFragment();
        } else {
            fromOrderList = true;
            showOrderFragment(order);
        }
    }

    public final void showPayFragment() {
        // Reuses a fragment that is already in the container, so a recreated activity does not
        // stack a second form.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current == null) {
            PayOrderF fragment = PayOrderF.newInstance(mPlayer);
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.container);
        }
    }

    /**
     * The status fragment replaces the container when it is empty or holds the form. If it already
     * holds a status fragment, bindData refreshes it in place. commitAllowingStateLoss lets a
     * network callback commit even after state has been saved.
     */
    public final void showOrderFragment(ResultPayOrder order) {
        Fragment orderFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (orderFragment == null || orderFragment instanceof PayOrderF) {
            PayOrderStatusF fragment = PayOrderStatusF.newInstance(order);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        } else if (orderFragment instanceof PayOrderStatusF) {
            ((PayOrderStatusF) orderFragment).bindData(order);
        }
    }

    @Override
    public void onPayOrderChanged(ResultPayOrder order) {
        this.paid = true;
        this.order = order;
    }

    @Override
    public void onBackPressed() {
        // These log calls run only when no order exists yet and the form is showing; the key
        // depends on the form's payType.
        if (order == null) {
            Fragment payFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (payFragment instanceof PayOrderF) {
                if (((PayOrderF) payFragment).payType == 1) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.01.11");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.8");
                }
            }
        }
        // After paying from the form, back opens BookActivity and skips super.onBackPressed, so
        // this activity is not finished here.
        if (paid && !fromOrderList) {
            startActivity(new Intent(this, BookActivity.class));
        } else {
            // Reached from the order list, back returns RESULT_OK with the current order code
            // under "status".
            if (fromOrderList) {
                Intent intent = new Intent(this, BookOrderListA.class);
                intent.putExtra("status", order.code);
                setResult(Activity.RESULT_OK, intent);
                ActionRegistry.getEventLogAction().getMessage(null, null, "2020.04");
            }
            super.onBackPressed();
        }
        // For orders not opened from the list, a separate key is logged for code 0 and for any
        // other code, each split by Flag 1 versus other.
        if(order!=null){
            if(!fromOrderList){
                if(order.code==0){
                    if(order.order.Flag==1){
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2019.01.15");
                    }else {
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.15");
                    }
                }else {
                    if (order.order.Flag==1){
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2019.01.13");
                    }else {
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.13");
                    }
                }

            }
        }
    }
}
