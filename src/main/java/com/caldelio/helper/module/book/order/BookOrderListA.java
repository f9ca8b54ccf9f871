/*
 * Lists the player's orders and opens PayOrderA for the one tapped. onCreate binds an adapter to
 * an empty list, then loadOrders fetches the list and counts unread orders into unreadCount.
 * Tapping a row stores its index in selectedPosition and fetches that order's details. It then
 * marks the order read and converts the details into a ResultPayOrder for PayOrderA, started with
 * request code 1000. When PayOrderA returns status 0, onActivityResult marks the stored row as
 * paid; pressing back returns unreadCount to the caller.
 */
package com.caldelio.helper.module.book.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.BookOrder;
import com.caldelio.helper.bean.MyOrder;
import com.caldelio.helper.bean.ResultMyOrder;
import com.caldelio.helper.bean.ResultOrderInfo;
import com.caldelio.helper.bean.ResultPayOrder;
import com.caldelio.helper.config.BaseA;

import java.util.ArrayList;
import java.util.List;

import order.request.OrderQueryRequest;

import com.lzy.okgo.model.Response;

import app.adapter.OrderAdapter;

import app.util.ActionRegistry;

import com.lzy.okgo.callback.StringCallback;

public class BookOrderListA extends BaseA implements OrderAdapter.OrderClickListener {

    public RecyclerView recyclerView;
    /**
     * Replaced wholesale by loadOrders; onOrderClick reads rows from it by adapter position, so it
     * must be the same list the adapter shows.
     */
    public List<MyOrder> orders = new ArrayList<>();
    public OrderAdapter orderAdapter;
    /**
     * Raised once per unread order on each successful load and lowered when a tapped unread order
     * is marked read.
     */
    public int unreadCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_order_list_a);
        prepareView();
        loadOrders();

        ActionRegistry.getEventLogOrStatDataAction().getMessage(null, null, "2020");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is handled here; status defaults to 0, so a result without a status
        // extra also marks the row at selectedPosition paid.
        if (resultCode == RESULT_OK) {
            int status = data.getIntExtra("status", 0);
            if (status == 0) {
                orderAdapter.markOrderPaid(selectedPosition);
            }
        }
    }

    public void prepareView() {
        title(R.string.my_order);
        action(R.drawable.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRegistry.getEventLogOrStatDataAction().getMessage(null, null, "2020.02");
                finish();
            }
        });
        // the close art is a placeholder: the title action's word
        action_btn.setContentDescription(getString(R.string.order_list_close));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Creates the adapter over the still-empty orders list, so later loads only need
        // setOrders.
        showOrders(orders);
    }

    /**
     * Index of the last tapped row, kept because the payment result arrives later in
     * onActivityResult.
     */
    public int selectedPosition;

    @Override
    public void onOrderClick(String orderId, final int position) {
        selectedPosition = position;
        ActionRegistry.getEventLogOrStatDataAction().getMessage(null, null, "2020.03");
        OrderQueryRequest.getInstance().getOrderInfo(orderId, mPlayer.Id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body().contains("SUC")) {
                    MyOrder o = orders.get(position);
                    // The IsRead guard keeps repeated taps on the same order from lowering
                    // unreadCount more than once.
                    if (o.IsRead == 0) {
                        o.IsRead = 1;
                        unreadCount--;
                    }

                    ResultOrderInfo info = new Gson().fromJson(response.body(), ResultOrderInfo.class);
                    ResultPayOrder orderPre = new ResultPayOrder();
                    // Copies the prepay fields from the order details one by one into the
                    // ResultPayOrder handed to PayOrderA.
                    orderPre.appid = info.Pre.appid;
                    orderPre.mch_id = info.Pre.mch_id;
                    orderPre.device_info = info.Pre.device_info;
                    orderPre.nonce_str = info.Pre.nonce_str;
                    orderPre.sign = info.Pre.sign;
                    orderPre.trade_type = info.Pre.trade_type;
                    orderPre.prepay_id = info.Pre.prepay_id;
                    orderPre.timestamp = info.Pre.timestamp;

                    // code is chosen in order: unpaid gives -2 and paid takes RefundStatus, then
                    // Status 1 overrides either to 3. For example, PayStatus 1, RefundStatus 2 and
                    // Status 1 end with code 3.
                    if (info.PayStatus == 0) {
                        orderPre.code = -2;
                    } else if (info.PayStatus == 1) {
                        orderPre.code = info.RefundStatus;
                    }
                    if (info.Status == 1) {
                        orderPre.code = 3;
                    }
                    // Flag 1 takes the course name and Flag 2 the title; other flags assign no
                    // course here.
                    if (info.Flag == 1) {
                        orderPre.course = info.CourseName;
                    } else if (info.Flag == 2) {
                        orderPre.course = info.Title;
                    }
                    orderPre.type = 1;

                    BookOrder bookOrder = new BookOrder();
                    bookOrder.UserId = mPlayer.Id;
                    bookOrder.OrderNo = info.OrderNo;
                    bookOrder.Flag = info.Flag;
                    bookOrder.Invoice = info.Invoice;
                    bookOrder.Remark = info.Remark;
                    bookOrder.OrderDate = info.OrderDate;
                    bookOrder.TeeTime = info.TeeTime;
                    bookOrder.Name = info.Name;
                    bookOrder.Mobile = info.Mobile;
                    bookOrder.Num = info.Num;
                    bookOrder.Pay = info.Pay;
                    bookOrder.ChannelName = info.ChannelName;
                    bookOrder.ChannelMobile = info.ChannelMobile;

                    orderPre.order = bookOrder;

                    Intent intent = new Intent(BookOrderListA.this, PayOrderA.class);
                    intent.putExtra("order", orderPre);
                    // Request code 1000 leads back to onActivityResult once PayOrderA finishes.
                    startActivityForResult(intent, 1000);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // With any orders loaded, the unread count goes back to the caller under "order" in the
        // intent that started this screen. With none, back behaves normally and this screen sets
        // no result. The event is logged in both cases.
        if (orders.size() > 0) {
            getIntent().putExtra("order", unreadCount);
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            super.onBackPressed();
        }
        ActionRegistry.getEventLogOrStatDataAction().getMessage(null, null, "2020.01");
    }

    public final void loadOrders() {
        OrderQueryRequest.getInstance().getOrderList(mPlayer.Id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body().contains("SUC")) {
                    ResultMyOrder result = new Gson().fromJson(response.body(), ResultMyOrder.class);
                    List<MyOrder> list = result.OrderList;
                    if (list != null) {
                        // A null list keeps the current orders. An empty one replaces them, but
                        // only a non-empty list is counted and pushed to the adapter.
                        orders = list;
                        if (orders.size() > 0) {
                            for (MyOrder o : orders) {
                                if (o.IsRead == 0) {
                                    unreadCount++;
                                }
                            }
                            showOrders(orders);
                        }
                    }
                }
            }
        });
    }

    public final void showOrders(List<MyOrder> list) {
        // The first call, from prepareView, creates the adapter; later calls only swap its data.
        if (orderAdapter == null) {
            orderAdapter = new OrderAdapter(this, list, this);
            recyclerView.setAdapter(orderAdapter);
        } else {
            orderAdapter.setOrders(list);
        }
    }
}
