/*
 * Lists the current player's vouchers from CouponRequest, sorted and shown through VoucherAdapter,
 * and handles taps according to the "type" extra. With type 0, a tap opens BookActivity with the
 * chosen voucher. With type 1, the screen acts as a picker that returns the choice to its caller
 * as RESULT_OK, or returns result code 1 when the user cleared the selection and then pressed
 * back. The incoming "voucher_position" and the computed selectedIndex are passed to the adapter
 * with the data.
 */
package com.caldelio.helper.home.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultGetCouponList;
import com.caldelio.helper.bean.Voucher;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.module.book.BookActivity;

import com.lzy.okgo.callback.StringCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.lzy.okgo.model.Response;

import app.api.CouponRequest;

import adapter.VoucherAdapter;

import app.util.ActionRegistry;

public class VoucherListA extends BaseA implements VoucherAdapter.OnItemClickListener {

    protected List<Voucher> vouchers;
    protected VoucherAdapter adapter;
    /**
     * Position passed in through "voucher_position", -1 when the extra is absent, and handed to
     * the adapter unchanged.
     */
    private int selectedPosition;
    /**
     * Index of the first voucher with a nonzero Status after sorting; it stays -1 when every
     * Status is 0.
     */
    private int selectedIndex = -1;
    protected int type;
    private RecyclerView recyclerView;
    /**
     * Set only in type 1, when a tap reports position -1; it makes back return result code 1.
     */
    boolean hasNoSelection;

    /**
     * A response counts as success only when its raw body contains "SUC"; other bodies are ignored
     * and the list stays empty, while transport errors show a toast. Reads the inherited mPlayer's
     * Id, so that player must be non-null.
     */
    public void loadVouchers() {
        //从网络获取优惠券信息
        CouponRequest.getInstance().getCouponList(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ToastUtils.showToastText(VoucherListA.this, "网络异常");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.body().contains("SUC")) {
                    ResultGetCouponList result = new Gson().fromJson(response.body(), ResultGetCouponList.class);
                    vouchers = result.CouponList;
                    sortVouchers();
                    // The adapter gets the list only after sorting, so selectedIndex refers to
                    // positions in the sorted order.
                    adapter.setData(vouchers, selectedPosition, selectedIndex);
                }
            }
        }, mPlayer.Id);
    }

    /**
     * Orders by Status ascending and then by EndDate ascending. Example: statuses [1, 0, 0, 2]
     * become [0, 0, 1, 2], and selectedIndex becomes 2, the first nonzero entry.
     */
    private void sortVouchers() {
        Collections.sort(vouchers, new Comparator<Voucher>() {
            @Override
            public int compare(Voucher x, Voucher y) {
                if (x.Status == y.Status) {
                    return x.EndDate.compareTo(y.EndDate);
                }
                return (x.Status - y.Status);
            }
        });
        for (int i = 0; i < vouchers.size(); i++) {
            if (vouchers.get(i).Status != 0) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public void onBackPressed(){
        ActionRegistry.getEventLogAction().getMessage(this, null, "2023.01");
        // A picker whose selection was cleared returns code 1 with the launching intent; otherwise
        // the default back behaviour ends the screen, with RESULT_CANCELED if no result was set.
        if (type == 1 && hasNoSelection) {
            Intent intent = getIntent();
            setResult(1, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers);
        // Defaults to 0, the booking mode; onItemClick ignores any type other than 0 and 1.
        type = getIntent().getIntExtra("type", 0);
        selectedPosition = getIntent().getIntExtra("voucher_position", -1);
        setTitle("我的代金券");
        recyclerView = (RecyclerView) findViewById(R.id.rcVouchers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//去除刷新动画
        adapter = new VoucherAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        loadVouchers();
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (type) {
            case 0 :
                //携带所选优惠券进入预订页面
                ActionRegistry.getEventLogAction().getMessage(this, null, "2023.02");
                Intent _intent = new Intent(this, BookActivity.class);
                // Reads from vouchers, which is set only once loadVouchers has succeeded.
                _intent.putExtra("voucher_price", vouchers.get(position).Price);
                _intent.putExtra("voucher_id", vouchers.get(position).Id);
                _intent.putExtra("voucher_position", position);
                startActivity(_intent);
                finish();
                break;
            case 1 :
                //选中优惠券并返回结果
                if (position != -1) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2023.02");
                    hasNoSelection = false;
                    Intent intent = getIntent();
                    intent.putExtra("voucher_price", vouchers.get(position).Price);
                    intent.putExtra("voucher_position", position);
                    intent.putExtra("voucher_id", vouchers.get(position).Id);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2023.03");
                    hasNoSelection = true;
                }
                break;
        }
    }
}
