/*
 * Screen for buying or renewing a membership plan, paid with points, WeChat Pay or Alipay.
 * onCreate reads the cached main-page data and starts a chain of requests: the price list, then
 * the membership status, then the user's points. The price and points steps recompute how many
 * points offset the selected plan's price. A buy click either resumes the last saved order for the
 * same plan or saves a new one, then pays it; when points cover the whole price no external
 * payment is made. After a payment succeeds, checkVipStatus requests the status up to four times,
 * and once the user is a member it patches the cached main page, posts VipUpdateEvent and shows a
 * dialog.
 */
package com.caldelio.helper.module.me.vip;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.api.WeChatPayTask;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.career.bean.ResultGetOrderInfoAlipay;
import com.caldelio.Smarthelper.career.bean.ResultGetViperPrice;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.PayEvent;
import com.caldelio.helper.bean.PayResult;
import com.caldelio.helper.bean.ResultGetUserPoint;
import com.caldelio.helper.bean.ResultGetVipStatus;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.ResultPayOrder;
import com.caldelio.helper.bean.ResultSaveOrder;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.PayVipAction;
import com.caldelio.helper.network.action.PointAction;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.CustomDialog;
import com.caldelio.helper.view.TextViewDrawable;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import payment.AlipayPayTask;

import io.reactivex.schedulers.Schedulers;

/**
 * Implements the adapter's item-click callback so a tapped plan row lands in onItemClick; mPlayer,
 * mVooCache, mContext and the progress-dialog and title helpers are inherited, not declared here.
 */
public class PayVipActivity extends BaseA implements PayVipAdapter.OnItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ll_desc)
    LinearLayout llDesc;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_vip_date)
    TextView tvVipDate;
    @BindView(R.id.tv_limit)
    TextView tvLimit;
    @BindView(R.id.tv_point)
    TextView tvPoint;
    @BindView(R.id.btn_buy)
    Button btnBuy;
    @BindView(R.id.tv_pay_method)
    TextView tvPayMethod;
    @BindView(R.id.rl_point)
    RelativeLayout rlPoint;
    @BindView(R.id.iv_wxpay)
    ImageView ivWxpay;
    @BindView(R.id.iv_alipay)
    ImageView ivAlipay;
    @BindView(R.id.ll_pay_method)
    LinearLayout llPayMethod;
    //积分抵扣后仍需支付的金额
    public String pointsText;
    //会员方案列表
    public List<ResultGetViperPrice.ViperPriceList> priceList;
    //会员方案的适配器
    public PayVipAdapter adapter;
    //方案：年份
    public String years;
    //方案：会员金额
    public int price;

    //选中的会员方案
    public int selectedIndex = -1;
    //当前的订单编号
    public String orderNo;
    //上次下单的会员方案
    public int lastOrderIndex;
    //已有积分
    public int userPoints;
    //抵扣积分
    public int deductPoints;
    //移动端首页信息
    public ResultLoadMainPage mainPage;
    //是否已经是会员
    public boolean vipLoaded = false;
    //检查会员状态的次数
    public int retryCount;
    //积分是否足够抵扣全部金额
    public boolean pointsEnough;
    //支付方式
    public int payMethod;
    //错误弹窗
    public CustomDialog retryDialog;
    //预存起来的用户会员状态信息
    public ResultGetVipStatus vipStatus;
    //订单提交错误
    public CustomDialog orderErrorDialog;
    //微信或支付宝支付失败
    public CustomDialog payFailDialog;
    //会员开通成功
    public CustomDialog vipSuccessDialog;
    //支付成功，但会员状态未刷新
    public CustomDialog contactDialog;

    /**
     * Empty marker posted on the default EventBus once membership is confirmed, right after the
     * cached main page has been patched, so subscribers can reload from the cache.
     */
    public static class VipUpdateEvent {
    }

    //添加条目描述文字
    public final void addDescText(String text) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each call appends one more row 5dp below the previous one; the list is built up in call
        // order.
        lp.topMargin = CommonUtils.dpToPx(5);
        textView.setLayoutParams(lp);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.dark_grey));
        llDesc.addView(textView);
    }

    //添加条目描述图标＋文字
    public final void addDescDrawable(String text) {
        // The inflate uses llDesc only for layout params (attach false) and appends the row
        // itself; the cast needs the layout's root view to be a TextViewDrawable.
        TextViewDrawable textView = (TextViewDrawable) LayoutInflater.from(this).inflate(R.layout.layout_vip_desc, llDesc, false);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.dark_grey));
        llDesc.addView(textView);
    }

    //使用支付宝支付
    @SuppressLint("CheckResult")
    public final void payByAlipay(final String orderInfo) {
        // Runs the Alipay task and hands its result map to the consumer, on the main thread,
        // which shows the dialogs.
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                Map<String, String> result = new AlipayPayTask(PayVipActivity.this).payAndGetResult(orderInfo, true);
                // The result map is emitted once and the stream completes, so the consumer below
                // runs a single time per payment attempt.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> map) throws Exception {
                PayResult pr = new PayResult(map);
                pr.getResult();
                String status = pr.getResultStatus();
                // Only status "9000" starts the membership re-check; any other status, including
                // null, shows the payment-failure dialog, whose retry button pays the same order
                // again.
                if (TextUtils.equals(status, "9000")) {
                    restartVipCheck();
                } else {
                    showPayFailDialog();
                }
            }
        });
    }

    //保存移动首页信息
    public final void updateCachedVipStatus(ResultGetVipStatus resultGetVipStatus) {
        // Setting this flag lets checkVipStatus's onFinish close the progress dialog.
        vipLoaded = true;
        //需要将会员状态和到期时间保存
        ResultLoadMainPage loadMainPage = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id);
        // The cached page is keyed by class simple name plus player Id, the same key onCreate
        // reads; with nothing cached, only the event and the dialog follow.
        if (loadMainPage != null) {
            loadMainPage.IsVip = resultGetVipStatus.IsVip;
            loadMainPage.VipLimit = resultGetVipStatus.VipLimit;
            loadMainPage.LastDays = resultGetVipStatus.LastDays;

            // Writing the patched object back under the same key means the next read of the cache
            // sees the new status, expiry and remaining days.
            mVooCache.put(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id, loadMainPage);
        }
        //通知主页更新显示
        EventBus.getDefault().post(new VipUpdateEvent());
        showVipSuccessDialog();
    }

    //请求用户当前积分信息
    public final void fetchUserPoints() {
        // Called only from fetchVipStatus's success path, the last link of fetchViperPrice,
        // fetchVipStatus, fetchUserPoints.
        showProgressDialog(R.string.loading);
        PointAction.newInstance().getUserPoint(new NetworkCallback<ResultGetUserPoint>() {
            @Override
            public void onSuccess(ResultGetUserPoint resultGetUserPoint) {
                userPoints = resultGetUserPoint.Points;
                // vipStatus was assigned by fetchVipStatus just before this request, so it is
                // non-null here; the server status replaces the cached values applied in
                // setupPayView, then the deduction is recomputed with the new balance.
                applyVipInfo(vipStatus.IsVip == 1, vipStatus.VipLimit, vipStatus.LastDays);
                updatePointDisplay();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id);
    }

    //获取会员状态
    public final void fetchVipStatus() {
        // Opens no progress dialog of its own; onFinish closes whichever one is open, such as the
        // one fetchViperPrice opened.
        PayVipAction.getInstance().getVipStatus(new NetworkCallback<ResultGetVipStatus>() {
            @Override
            public void onSuccess(ResultGetVipStatus resultGetVipStatus) {
                vipStatus = resultGetVipStatus;
                fetchUserPoints();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id);
    }

    //获取会员的会费报价列表
    public final void fetchViperPrice() {
        showProgressDialog(R.string.loading);
        // An empty price type is sent when no main page is cached or it has none, so the request
        // never carries null.
        String priceType = "";
        if (mainPage != null && mainPage.PriceType != null) {
            priceType = mainPage.PriceType;
        }

        PayVipAction.getInstance().getViperPrice(new NetworkCallback<ResultGetViperPrice>() {
            @Override
            public void onSuccess(ResultGetViperPrice resultGetViperPrice) {
                // A null response or an empty plan list counts as a load failure, like onError and
                // onFail, and leads to the retry dialog.
                if (resultGetViperPrice == null || resultGetViperPrice.PriceList == null || resultGetViperPrice.PriceList.size() <= 0) {
                    showRetryDialog();
                    return;
                }
                // setupPayView runs before priceList is assigned, so on the first load its own
                // onItemClick(0) only sets selectedIndex; the onItemClick(0) below then selects
                // the first plan and computes its deduction before the status fetch continues the
                // chain.
                setupPayView();
                priceList = resultGetViperPrice.PriceList;
                adapter.setPriceList(priceList);
                onItemClick(0);
                fetchVipStatus();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                showRetryDialog();
            }

            @Override
            public void onFail(Object result) {
                super.onFail(result);
                showRetryDialog();
            }
        }, mPlayer.Id, priceType);
    }

    @OnClick({R.id.rl_wxpay, R.id.rl_alipay})
    public void onViewClicked(View view) {
        // payMethod 1 stands for WeChat Pay and 2 for Alipay; payOrder2 and the buy click branch
        // on these values, and the checked icon follows the chosen row.
        switch (view.getId()) {
            case R.id.rl_wxpay:
                selectWxPay();
                break;
            case R.id.rl_alipay:
                payMethod = 2;
                ivWxpay.setSelected(false);
                ivAlipay.setSelected(true);
                break;
        }
    }

    public void selectWxPay() {
        // Also the choice made in onCreate, so payMethod is never 0 once the screen is built.
        payMethod = 1;
        ivWxpay.setSelected(true);
        ivAlipay.setSelected(false);
    }

    //设置支付布局：描述+金额+支付列表
    public final void setupPayView() {
        addDescText(getString(R.string.vip_desc_1));
        addDescDrawable(getString(R.string.vip_desc_2));
        addDescDrawable(getString(R.string.vip_desc_3));
        addDescDrawable(getString(R.string.vip_desc_4));
        addDescText(getString(R.string.vip_desc_5));
        // Shows the pay controls with the buy text, then applies the cached membership state,
        // which may hide or disable them again; the later status fetch overwrites this with server
        // data.
        updatePayVisibility(true);
        if (mainPage != null) {
            applyVipInfo(mainPage.IsVip == 1, mainPage.VipLimit, mainPage.LastDays);
        }
        onItemClick(0);
    }

    //用户选取的支付方案
    @Override
    public void onItemClick(int position) {
        // selectedIndex is stored before the list checks, so a position is recorded even with no
        // list; years and price then keep their old values.
        selectedIndex = position;
        if (priceList == null || priceList.size() == 0) {
            return;
        }
        ResultGetViperPrice.ViperPriceList item = priceList.get(position);
        if (item == null) {
            return;
        }
        years = item.Years;
        price = item.Price;
        // Recomputes the deduction for the new price, e.g. choosing a plan priced 200 with 150
        // points gives a deduction of 150 and a remaining 50.
        updatePointDisplay();
    }

    //再次更新会员状态
    public final void restartVipCheck() {
        showProgressDialog(R.string.loading);
        // Resetting the counter gives each payment a fresh set of status requests; the progress
        // dialog stays up until checkVipStatus closes it.
        retryCount = 0;
        checkVipStatus();
    }

    //支付订单，积分足够抵扣时直接刷新会员状态
    public final void payOrder2() {
        // When points cover the whole price the saved order needs no external payment, so the
        // status is checked directly.
        if (pointsEnough) {
            restartVipCheck();
            return;
        }
        showProgressDialog(R.string.waiting);
        // Both branches send orderNo, which the buy click fills from saveOrder before calling
        // here, or keeps from the previous order for the same plan.
        if (payMethod == 1) {
            //微信支付
            PayVipAction.getInstance().payOrder(new NetworkCallback<ResultPayOrder>() {
                @Override
                public void onSuccess(ResultPayOrder resultPayOrder) {
                    // No payment outcome is read here; results reaching this screen as a PayEvent
                    // are handled in onEventMainThread.
                    invokeWxPay(resultPayOrder);
                }

                @Override
                public void onError(String error) {
                    showPayFailDialog();
                }

                @Override
                public void onFinish() {
                    dismissProgressDialog();
                }
            }, mPlayer.Id, orderNo, "5");
        } else if (payMethod == 2) {
            //支付宝支付
            PayVipAction.getInstance().getOrderInfoAlipay(new NetworkCallback<ResultGetOrderInfoAlipay>() {
                @Override
                public void onSuccess(ResultGetOrderInfoAlipay result) {
                    // The server sends the order string Base64-encoded; the decoded bytes, turned
                    // into text with the platform default charset, are what the Alipay task
                    // receives.
                    String orderInfo = new String(Base64.decode(result.OrderInfoStr.getBytes(), Base64.DEFAULT));
                    payByAlipay(orderInfo);
                }

                @Override
                public void onFinish() {
                    dismissProgressDialog();
                }
            }, mPlayer.Id, orderNo);
        }
    }

    //根据会员状态更新页面
    public final void applyVipInfo(boolean isVip, String vipLimit, int lastDays) {
        // An empty expiry means the user has never been a member, so the purchase title is shown
        // without a date; otherwise the renewal title shows the old expiry formatted by
        // toChineseDateFromDash.
        if (TextUtils.isEmpty(vipLimit)) {
            //全新用户，购买会员页面
            tvHead.setText(R.string.vip_title_2);
            tvVipDate.setVisibility(View.GONE);
        } else {
            //会员或者续费会员，显示原会员到期时间
            tvHead.setText(R.string.vip_title_1);
            tvVipDate.setVisibility(View.VISIBLE);
            tvVipDate.setText(String.format(getString(R.string.continue_vip), CommonUtils.toChineseDateFromDash(vipLimit)));
        }

        if (isVip) {
            // Members with 180 or more days left cannot buy again: LastDays 200 disables paying,
            // 179 enables it; non-members keep whatever pay state was set before.
            setPayButtonState(lastDays >= 180 ? false : true);
        } else {
            //不是会员
            tvLimit.setVisibility(View.GONE);
        }
    }

    //设置支付状态的UI效果
    public final void setPayButtonState(boolean payEnable) {
        tvVipDate.setTextColor(payEnable ? getResources().getColor(R.color.color_text_6) : getResources().getColor(R.color.light_text2));
        tvLimit.setVisibility(payEnable ? View.GONE : View.VISIBLE);

        tvPayMethod.setVisibility(payEnable ? View.VISIBLE : View.GONE);
        llPayMethod.setVisibility(payEnable ? View.VISIBLE : View.GONE);

        btnBuy.setEnabled(payEnable);
        btnBuy.setText(payEnable ? R.string.buy_now : R.string.cancel_button_desc);
        // Blocking plan selection while paying is off keeps the chosen plan, and so the computed
        // deduction, unchanged.
        adapter.setSelectable(payEnable);
    }

    //设置按钮的显示状态
    public final void updatePayVisibility(boolean showPay) {
        // With showPay false the button text becomes the retry string, which the buy click
        // compares against to reload prices instead of ordering; the button stays enabled in both
        // modes so that click can happen.
        tvLimit.setVisibility(showPay ? View.VISIBLE : View.GONE);

        tvPayMethod.setVisibility(showPay ? View.VISIBLE : View.GONE);
        llPayMethod.setVisibility(showPay ? View.VISIBLE : View.GONE);

        btnBuy.setEnabled(true);
        btnBuy.setText(showPay ? R.string.buy_now : R.string.retry);
    }

    //显示错误弹窗
    public final void showRetryDialog() {
        // A failed price load leaves the loading dialog open, so it is closed before the error is
        // shown.
        dismissProgressDialog();
        // Created once and reused on later failures, like the other dialogs below.
        if (retryDialog == null) {
            retryDialog = new CustomDialog(this)
                    .setTitle(getString(R.string.vip_load_error))
                    .setMessage(getString(R.string.network_is_instability))
                    .setConfirmButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryDialog.dismiss();
                            updatePayVisibility(false);
                        }
                    });
        }
        retryDialog.show();
    }

    //显示订单提交错误弹窗
    public final void showOrderErrorDialog() {
        if (orderErrorDialog == null) {
            orderErrorDialog = new CustomDialog(this)
                    .setMessage(getString(R.string.order_submit_error))
                    .setConfirmButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderErrorDialog.dismiss();
                            // Reloads status and points so the screen reflects the server's
                            // current state after the order was rejected.
                            fetchVipStatus();
                        }
                    });
        }
        orderErrorDialog.show();
    }

    //显示支付失败弹窗
    public final void showPayFailDialog() {
        if (payFailDialog == null) {
            payFailDialog = new CustomDialog(this)
                    .setTitle(getString(R.string.vip_pay_fail))
                    .setMessage(getString(R.string.if_need_contact_us))
                    .setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payFailDialog.dismiss();
                            ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.7");
                        }
                    })
                    .setConfirmButton(getString(R.string.retry_1), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payFailDialog.dismiss();
                            ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.6");
                            // Retry pays the same saved order again through payOrder2; no new
                            // order is created.
                            payOrder2();
                        }
                    });
        }
        payFailDialog.show();
    }

    //显示购买会员成功弹窗
    public final void showVipSuccessDialog() {
        if (vipSuccessDialog == null) {
            vipSuccessDialog = new CustomDialog(this)
                    .setTitle(getString(R.string.congratulations))
                    .setMessage(getString(R.string.vip_buy_success_refresh))
                    .setConfirmButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vipSuccessDialog.dismiss();
                        }
                    });
        }
        vipSuccessDialog.show();
    }

    //显示支付成功但未能刷新的弹窗
    public final void showContactDialog() {
        if (contactDialog == null) {
            contactDialog = new CustomDialog(this)
                    .setTitle(getString(R.string.congratulations))
                    .setMessage(getString(R.string.vip_buy_success_refresh_failure))
                    .setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contactDialog.dismiss();
                        }
                    })
                    .setConfirmButton(getString(R.string.contact_us), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contactDialog.dismiss();
                            // Opens the dialer with the service number filled in rather than
                            // placing the call; resolveActivity returns null on devices with no
                            // app for ACTION_DIAL, where startActivity would throw.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + AppConfig.getServicePhone());
                            intent.setData(data);
                            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });
        }
        contactDialog.show();
    }

    //更新积分信息
    public final void updatePointDisplay() {
        // Points are spent up to the price: 30 points on a price of 100 give deductPoints 30,
        // pointsEnough false and pointsText "70"; 150 points give deductPoints 100, pointsEnough
        // true and pointsText "0". Equal values count as enough.
        if (userPoints < price) {
            deductPoints = userPoints;
            pointsEnough = false;
        } else {
            deductPoints = price;
            pointsEnough = true;
        }
        // pointsText is the amount saveOrder sends, so it must be recomputed whenever price or
        // userPoints changes.
        pointsText = String.valueOf(price - deductPoints);
        tvPoint.setText("- ¥ " + deductPoints);
    }

    //检查会员状态是否正常，重试三次
    public final void checkVipStatus() {
        // retryCount++ < 3 compares the old value, so after restartVipCheck sets it to 0 the
        // status is requested at most four times: retries pass at 0, 1 and 2, and the fourth
        // failure shows the contact dialog.
        PayVipAction.getInstance().getVipStatus(new NetworkCallback<ResultGetVipStatus>() {
            @Override
            public void onSuccess(ResultGetVipStatus resultGetVipStatus) {
                // The page is refreshed from every successful response, member or not.
                applyVipInfo(resultGetVipStatus.IsVip == 1, resultGetVipStatus.VipLimit, resultGetVipStatus.LastDays);
                if (resultGetVipStatus.IsVip == 1) {
                    updateCachedVipStatus(resultGetVipStatus);
                } else {
                    if (retryCount++ < 3) {
                        checkVipStatus();
                    } else {
                        showContactDialog();
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                if (retryCount++ < 3) {
                    checkVipStatus();
                } else {
                    showContactDialog();
                }
            }

            @Override
            public void onFinish() {
                // While retries are still chained the progress dialog is left open.
                if (vipLoaded || retryCount == 3) {
                    dismissProgressDialog();
                }
            }
        }, mPlayer.Id);
    }

    //使用微信支付
    public final void invokeWxPay(ResultPayOrder payOrder) {
        WeChatPayTask.getInstance().pay(payOrder.mch_id, payOrder.prepay_id, payOrder.nonce_str, payOrder.timestamp, payOrder.sign);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_vip);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; PayEvent reaches onEventMainThread only while
        // registered.
        EventBus.getDefault().register(this);
        int vipType = getIntent().getIntExtra("VipType", 0);
        // getIntExtra falls back to 0, so a missing VipType picks the center title and 1 the pay
        // title; other values set no title here.
        if (vipType == 0) {
            title(R.string.title_vip_center);
        } else if (vipType == 1) {
            title(R.string.pay_vip);
        }
        // Preselects WeChat Pay so a buy click always has a payment method.
        selectWxPay();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayVipAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        String cacheKey = ResultLoadMainPage.class.getSimpleName() + mPlayer.Id;
        // The cached main page must be read before fetchViperPrice, which uses its PriceType and
        // then its membership fields; it is null when nothing is cached.
        mainPage = (ResultLoadMainPage) mVooCache.getAsObject(cacheKey);
        fetchViperPrice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayEvent event) {
        // Indexes -1 and -2 log and show the failure dialog; 0 logs and starts the status check;
        // any other index is ignored.
        int index = event.getIndex();
        if (index != -2 && index != -1) {
            if (index == 0) {
                ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.4");
                restartVipCheck();
            }
            return;
        }

        showPayFailDialog();
        ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.5");
    }

    @OnClick(R.id.btn_buy)
    public void onViewClicked() {
        // Only updatePayVisibility(false) sets the retry text, so a match means prices failed to
        // load and are fetched again instead of placing an order.
        if (btnBuy.getText() != null
                && btnBuy.getText().toString() != null
                && btnBuy.getText().toString().equals(getString(R.string.retry))) {
            fetchViperPrice();
            return;
        }

        if (payMethod == 1) {
            // WeChat Pay needs the app installed; without it a toast is shown and nothing is
            // ordered.
            if (!CommonUtils.isWeChatInstalled(this)) {
                ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.try_again);
                return;
            }
            ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.3.1");
        } else if (payMethod == 2) {
            ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.3.2");
        }

        // An existing order is reused only for the same plan; lastOrderIndex starts at 0 and
        // orderNo at null, so the first click that gets this far saves a new order.
        if (selectedIndex == lastOrderIndex && orderNo != null) {
            // 如果订单不为空，同一档继续支付
            switch (selectedIndex) {
                case 0:
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.1");
                    break;
                case 1:
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.2");
                    break;
                case 2:
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.3");
                    break;
            }

            payOrder2();
            return;
        }

        // 不同挡位，提交订单
        showProgressDialog(R.string.waiting);
        lastOrderIndex = selectedIndex;
        // Clearing orderNo first means a failed save leaves no order to resume, so the next click
        // saves again.
        orderNo = null;
        switch (lastOrderIndex) {
            case 0:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.1");
                break;
            case 1:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.2");
                break;
            case 2:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2026.01.3");
                break;
        }
        // Sends the remaining amount (pointsText), the plan's years, "0" and the points to deduct;
        // a non-null response stores the new order number and pays it at once, a null one leaves
        // only onFinish to close the progress dialog.
        PayVipAction.getInstance().saveOrder(new NetworkCallback<ResultSaveOrder>() {
            @Override
            public void onSuccess(ResultSaveOrder resultSaveOrder) {
                if (resultSaveOrder != null) {
                    orderNo = resultSaveOrder.OrderNo;
                    payOrder2();
                }
            }

            @Override
            public void onError(String error) {
                // Only errors containing this code show the order-error dialog; any other error
                // just ends with onFinish closing the progress dialog.
                if (error.contains("R.340001.ERR.23")) {
                    showOrderErrorDialog();
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, pointsText, years, "0", String.valueOf(deductPoints));
    }
}
