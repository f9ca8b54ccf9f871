/*
 * Lets the user pick how many coins to exchange, in steps of 100, and shows the exchange log. The
 * starting balance arrives as an intent string and is rounded down to a multiple of 100, which
 * becomes both the cap and the first choice; the plus and minus buttons move the choice within
 * 0..cap. The exchange button opens JumpToWxActivity under request code 9001. When that request
 * returns, the log is fetched again, which can also refresh the balance and post it on EventBus.
 */
package com.caldelio.Smarthelper.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.MyCoinChangeEvent;
import com.caldelio.helper.bean.ResultCoinLog;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;

import app.adapter.CoinLogAdapter;

import app.util.ActionRegistry;

import org.greenrobot.eventbus.EventBus;

public class ChangeCoinActivity extends BaseA {

    @BindView(R.id.tv_coin_count)
    TextView tv_coin_count;
    @BindView(R.id.tv_coin_changed)
    TextView tv_coin_changed;
    @BindView(R.id.tv_rmb)
    TextView tv_rmb;
    @BindView(R.id.btn_add)
    ImageView btn_add;
    @BindView(R.id.btn_sub)
    ImageView btn_sub;
    @BindView(R.id.btn_change_wx)
    Button btn_change_wx;
    @BindView(R.id.btn_back)
    Button btn_back;
    @BindView(R.id.recyclerView_coin_log)
    RecyclerView recyclerView_coin_log;

    /**
     * Upper bound for selectedCoin: the balance rounded down to a multiple of 100, and 0 until
     * onCreate sets it.
     */
    public int maxCoin = 0;
    /**
     * Coins currently chosen for exchange; setSelectedCoin only accepts values within 0..maxCoin.
     */
    public int selectedCoin = 0;
    /**
     * Built on the first successful log load; later loads replace its data instead.
     */
    public CoinLogAdapter coinLogAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_coin);
        ButterKnife.bind(this);
        title(R.string.change_coin);
        Intent intent = getIntent();
        // The balance must be a decimal integer string, because Integer.parseInt below throws on
        // null or any other text.
        String coinCount = intent.getStringExtra("coin_change_rmb");
        tv_coin_count.setText(coinCount);
        int to_coin = Integer.parseInt(coinCount);
        maxCoin = to_coin;
        // Rounds down to whole hundreds: 1234 gives 1234 % 100 = 34, so to_coin and maxCoin become
        // 1200, while the label above still shows 1234.
        if (to_coin % 100 != 0) {
            to_coin = to_coin - (to_coin % 100);
            maxCoin = to_coin;
        }
        btn_add.setOnClickListener(this);
        btn_sub.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // maxCoin is already assigned here, so the range guard in setSelectedCoin accepts the
        // rounded value and the selection starts at the cap.
        setSelectedCoin(to_coin);

        recyclerView_coin_log.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView_coin_log.setLayoutManager(linearLayoutManager);

        loadCoinLog();

    }

    /**
     * Fetches the coin log for the current player. The first success only builds the adapter.
     * Later successes replace the adapter's data and, when Golden is non-empty, round it down to
     * hundreds, reset the cap and the selection to it and post MyCoinChangeEvent with the raw
     * balance. A null response or null LogList changes nothing.
     */
    public final void loadCoinLog() {
        InfoAction.getInstance().getCoinLog(new NetworkCallback<ResultCoinLog>() {
            @Override
            public void onSuccess(ResultCoinLog resultCoinLog) {
                if (resultCoinLog != null && resultCoinLog.LogList != null) {
                    if (coinLogAdapter == null) {
                        coinLogAdapter = new CoinLogAdapter(ChangeCoinActivity.this, resultCoinLog.LogList);
                        recyclerView_coin_log.setAdapter(coinLogAdapter);
                    } else {
                        coinLogAdapter.setCoinLogs(resultCoinLog.LogList);
                        // An empty balance stops here after the list update, leaving the cap and
                        // the selection unchanged.
                        if (TextUtils.isEmpty(resultCoinLog.Golden)) {
                            return;
                        }
                        tv_coin_count.setText(resultCoinLog.Golden);
                        // Golden must parse as an integer; for example "850" becomes cap 800 and
                        // selection 800.
                        maxCoin = Integer.parseInt(resultCoinLog.Golden);
                        if (maxCoin % 100 != 0) {
                            maxCoin = maxCoin - (maxCoin % 100);
                        }
                        setSelectedCoin(maxCoin);
                        if (!TextUtils.isEmpty(resultCoinLog.Golden)) {
                            EventBus.getDefault().post(new MyCoinChangeEvent(resultCoinLog.Golden));

                        }
                    }
                }

            }
        }, mPlayer.Id);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            //兑换提交后，重新加载金币记录
            loadCoinLog();
        }
    }

    //更新所选兑换金币数及兑换按钮状态
    public final void setSelectedCoin(int selectedCoin) {
        // Out-of-range requests are ignored, so minus at 0 or plus at the cap does nothing.
        // Example: with cap 1200 and selection 1200, plus asks for 1300 and returns here.
        if (selectedCoin > maxCoin || selectedCoin < 0) {
            return;
        }
        this.selectedCoin = selectedCoin;
        tv_coin_changed.setText(String.valueOf(selectedCoin));
        // 100 coins make one currency unit, so 1200 shows 12. The division is integer, but the
        // selections made by this class are multiples of 100.
        int rmb = selectedCoin / 100;
        tv_rmb.setText(String.valueOf(rmb));
        // A zero selection greys out the exchange button and removes its listener, so the exchange
        // screen cannot be opened with nothing to exchange.
        if (this.selectedCoin == 0) {
            btn_change_wx.setBackgroundResource(R.drawable.btn_gray_border);
            btn_change_wx.setOnClickListener(null);
        } else {
            btn_change_wx.setBackgroundResource(R.drawable.btn_blue_border_selector);
            btn_change_wx.setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActionRegistry.getEventLogAction().getMessage(null, null, "2031.03.3");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_change_wx: {
                Intent intent = new Intent(this, JumpToWxActivity.class);
                // Passes the selected coin count as a string, such as "1200". JumpToWxActivity
                // reads it under this key and sends it as the exchange amount.
                intent.putExtra("coin_exchange_rmb", String.valueOf(selectedCoin));
                // onActivityResult checks for request code 9001 before it reloads the log.
                startActivityForResult(intent, 9001);
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.03.1");
                break;
            }
            case R.id.btn_sub: {
                setSelectedCoin(selectedCoin - 100);
                break;
            }
            case R.id.btn_add: {
                setSelectedCoin(selectedCoin + 100);
                break;
            }
            case R.id.btn_back: {
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.03.2");
                finish();
                break;
            }
        }
    }
}
