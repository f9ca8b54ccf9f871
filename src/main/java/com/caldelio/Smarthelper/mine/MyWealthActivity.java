/*
 * Shows the user's coin balance, taken from the "coin" extra, or "0" when that extra is missing or
 * empty. It keeps the balance current by listening for MyCoinChangeEvent on the EventBus while the
 * activity exists. Tapping the balance row opens ChangeCoinActivity with the displayed text, and
 * the other button opens InviteFriendsA; each tap also logs an event code through the event log
 * action.
 */
package com.caldelio.Smarthelper.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.MyCoinChangeEvent;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.drawer.InviteFriendsA;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.util.ActionRegistry;

public class MyWealthActivity extends BaseA {

    @BindView(R.id.rl_coin)
    RelativeLayout rl_coin;
    @BindView(R.id.tv_coin_value)
    TextView tv_coin_value;
    @BindView(R.id.btn_begin_earn)
    Button btn_begin_earn;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywealth);
        // Binding must come before the listener calls below, which use the injected fields.
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // is alive.
        EventBus.getDefault().register(this);
        title(R.string.voocoin);
        rl_coin.setOnClickListener(this);
        btn_begin_earn.setOnClickListener(this);
        String coin = getIntent().getStringExtra("coin");
        if (!TextUtils.isEmpty(coin)) {
            tv_coin_value.setText(coin);
        } else {
            tv_coin_value.setText("0");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly; an event with a null
     * or empty coin keeps the current value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyCoinChangeEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getCoin())) {
            tv_coin_value.setText(event.getCoin());
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_coin:
                Intent intent = new Intent(this, ChangeCoinActivity.class);
                // Passes whatever the label shows, including the "0" fallback, as a string rather
                // than a number.
                intent.putExtra("coin_change_rmb", tv_coin_value.getText()
                        .toString());
                startActivity(intent);
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.02.1");
                break;
            case R.id.btn_begin_earn:
                Intent intent2 = new Intent(MyWealthActivity.this,
                        InviteFriendsA.class);
                startActivity(intent2);
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.02.2");
                break;
        }
    }
}
