/*
 * Shows the outcome of a payment for a booking order and lets the user either pay again through
 * WeChat or go back. newInstance stores the ResultPayOrder in the arguments, and onCreate reads it
 * back. onCreateView looks up the views, then onActivityCreated calls bindData, so bindData runs
 * only after the views exist. bindData fills in the order details, adds a tappable channel phone
 * number through setChannelLink, and picks the title, description and button text from the payment
 * code. The button handler branches on the same code, and payWithWechat relies on the listener
 * that onAttach takes from the hosting context.
 */
package com.caldelio.helper.module.book.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.api.WeChatPayTask;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.BookOrder;
import com.caldelio.helper.bean.ResultPayOrder;
import com.caldelio.helper.config.BaseF;
import com.caldelio.common.utils.CommonUtils;

/**
 * 支付结果信息
 */
public class PayOrderStatusF extends BaseF implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the order and onCreate reads it back.
     */
    private static final String ARG_PAY_ORDER = "param1";
    /**
     * Set from the arguments in onCreate and again by bindData; onClick and showCallDialog read
     * its code, type and order fields.
     */
    public ResultPayOrder payOrder;
    public TextView tvStatusTitle;
    public TextView tvStatusDesc;
    public TextView tvOrderNo;
    public TextView tvTeamLabel;
    public TextView tvCourse;
    public TextView tvName;
    public TextView tvMobile;
    public TextView tvTime;
    public TextView tvNum;
    public TextView tvPay;
    public TextView tvChannelLink;

    /**
     * Hosting context, set in onAttach and cleared in onDetach; payWithWechat reports the order to
     * it before starting payment.
     */
    public PayOrderF.OnPayOrderListener listener;
    public Button btnAction;

    public PayOrderStatusF() {
    }

    /**
     * 创建实例
     */
    public static PayOrderStatusF newInstance(ResultPayOrder order) {
        // The order goes into the argument Bundle as a Serializable, so it stays with the
        // fragment's arguments and is not held only in a field.
        PayOrderStatusF fragment = new PayOrderStatusF();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PAY_ORDER, order);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 显示渠道联系方式，点击电话号码弹出拨号确认框
     */
    public final void setChannelLink(String channelName, String channelMobile) {
        // Nothing is shown when either value is empty, and the link view keeps its layout text.
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(channelMobile)) {
            return;
        }

        String linkText = String.format(getString(R.string.hint_book_order_cancel), channelName, channelMobile);
        SpannableString spannableString = new SpannableString(linkText);
        // The span covers the first occurrence of the number in the formatted text, so the format
        // string must contain it; for text "call 123" and number "123" the span runs from index 5
        // to 8.
        int phoneIndex = spannableString.toString().indexOf(channelMobile);
        spannableString.setSpan(new PhoneCallSpan(), phoneIndex, phoneIndex + channelMobile.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvChannelLink.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvChannelLink.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * 绑定数据
     */
    public void bindData(ResultPayOrder payOrder) {
        this.payOrder = payOrder;
        BookOrder order = payOrder.order;

        tvOrderNo.setText(order.OrderNo);
        // Flag 1 selects the course label; any other value selects the activity label.
        if (this.payOrder.order.Flag == 1) {
            tvTeamLabel.setText("球场 :");
        } else {
            tvTeamLabel.setText("活动 :");
        }
        tvCourse.setText(this.payOrder.course);
        tvName.setText(order.Name);
        tvMobile.setText(order.Mobile);
        // The tee time is appended after a space only when present; otherwise only the date is
        // shown.
        if (TextUtils.isEmpty(order.TeeTime)) {
            tvTime.setText(order.OrderDate);
        } else {
            tvTime.setText(order.OrderDate + " " + order.TeeTime);
        }
        tvNum.setText(String.valueOf(order.Num));
        tvPay.setText(order.Pay);

        setChannelLink(this.payOrder.order.ChannelName, this.payOrder.order.ChannelMobile);

        CommonUtils.logDebug("支付状态：" + this.payOrder.code);
        // Negative codes are failures: -1 is a parameter error that is also toasted, and -2 is out
        // of stock with a refund note. Codes 0 to 3 each set their own title, description and
        // button text. Any other code leaves the status views and the button text as laid out.
        switch (this.payOrder.code) {
            case -1:
                ToastUtils.showToastText(getActivity(), "支付sign或参数错误");
                tvStatusTitle.setText(R.string.module_book_pay_failed_param);
                btnAction.setText(R.string.module_book_pay_action_order_list);

                break;

            case -2:
                tvStatusTitle.setText(R.string.module_book_pay_failed_stock);
                tvStatusDesc.setText(R.string.hint_book_pay_refund_1_working_day);
                btnAction.setText(R.string.module_book_pay_action_order_list);

                break;

            case 0:
                tvStatusTitle.setText(R.string.module_book_pay_unpaid);
                // For code 0 the description is the success hint formatted with the course name.
                String courseDesc = String.format(getResources().getString(R.string.hint_book_pay_success), payOrder.course);
                tvStatusDesc.setText(courseDesc);
                btnAction.setText(R.string.module_book_pay_action_goon);

                break;

            case 1:
                tvStatusTitle.setText(R.string.module_book_pay_failed);
                tvStatusDesc.setText(R.string.text_pay_order_status_f_2);
                btnAction.setText(R.string.module_book_pay_action_goon);
                break;

            case 2:
                tvStatusTitle.setText(R.string.text_pay_order_status_f);
                tvStatusDesc.setText(R.string.text_pay_order_status_f_3);
                btnAction.setText(R.string.module_book_pay_action_goon);
                break;

            case 3:
                tvStatusTitle.setText(R.string.module_book_pay_success);
                tvStatusDesc.setText(R.string.hint_book_pay_success_desc);
                btnAction.setText(R.string.module_book_pay_action_goon);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, payOrder keeps whatever value it already had.
        if (getArguments() != null) {
            payOrder = (ResultPayOrder) getArguments().getSerializable(ARG_PAY_ORDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_book_f_pay_order_status, container, false);
        tvStatusTitle = view.findViewById(R.id.tv_title);
        tvStatusDesc = view.findViewById(R.id.tv_desc);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
        tvTeamLabel = view.findViewById(R.id.textView14);
        tvCourse = view.findViewById(R.id.tv_course);
        tvName = view.findViewById(R.id.tv_name);
        tvMobile = view.findViewById(R.id.tv_mobile);
        tvTime = view.findViewById(R.id.tv_time);
        tvNum = view.findViewById(R.id.tv_num);
        tvPay = view.findViewById(R.id.tv_pay);
        tvChannelLink = view.findViewById(R.id.tv_desc_link);
        btnAction = view.findViewById(R.id.btn_action);
        btnAction.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding here, after onCreateView, ensures the looked-up views are already assigned.
        bindData(payOrder);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context instanceof PayOrderF.OnPayOrderListener) {
            listener = (PayOrderF.OnPayOrderListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the progress dialog that payWithWechat shows, whenever the fragment stops.
        dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action: {
                // A negative code logs an event chosen by type and Flag, then restarts WeChat
                // payment. A zero or positive code logs an event and leaves through onBackPressed.
                if (payOrder.code < 0) {
                    // 支付失败，重新支付
                    if (payOrder.type == 1) {
                        ActionRegistry.getEventLogAction().getMessage(null,null,"2020.06");
                    } else {
                        if (payOrder.order.Flag == 1) {
                            ActionRegistry.getEventLogAction().getMessage(null,null,"2019.01.12");
                        } else {
                            ActionRegistry.getEventLogAction().getMessage(null,null,"2019.02.12");
                        }
                    }

                    payWithWechat(payOrder);

                } else {
                    // 其他情况，返回订单列表
                    if (payOrder.type == 1) {
                        // With type 1, the activity result carries the payment code under "status"
                        // for the caller before the screen closes.
                        Intent intent = new Intent(getActivity(), BookOrderListA.class);
                        intent.putExtra("status",payOrder.code);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        ActionRegistry.getEventLogAction().getMessage(null,null,"2020.05");
                    } else {
                        if (payOrder.order.Flag == 1) {
                            ActionRegistry.getEventLogAction().getMessage(null,null,"2019.01.14");
                        } else {
                            ActionRegistry.getEventLogAction().getMessage(null,null,"2019.02.14");
                        }
                    }

                    getActivity().onBackPressed();
                }
            }
            break;
        }
    }

    public final void payWithWechat(ResultPayOrder payOrder) {
        // The dialog is shown and the listener notified before the WeChat check. If WeChat is
        // missing, the dialog is dismissed at once and a toast is shown instead.
        showProgressDialog(R.string.message_pay_doing);
        listener.onPayOrderChanged(payOrder);
        if (!CommonUtils.isWeChatInstalled(SmartHelperApplication.getAppContext())) {
            dismissProgressDialog();
            ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.hint_need_install_wechat);
            return;
        }
        // Hands the merchant id, prepay id, nonce, timestamp and signature from the order to
        // WeChatPayTask.
        WeChatPayTask.getInstance().pay(payOrder.mch_id, payOrder.prepay_id, payOrder.nonce_str, payOrder.timestamp, payOrder.sign);
    }

    /**
     * Span over the channel number that opens the call confirmation, drawing its text blue and
     * underlined.
     */
    public class PhoneCallSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            PayOrderStatusF.this.showCallDialog();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }
    }

    /**
     * 打开联系商家电话弹框
     */
    public final void showCallDialog() {
        // The confirm button opens the dialer with a tel: URI for the channel number, and only if
        // some activity resolves ACTION_DIAL. ACTION_DIAL never places the call itself.
        String hint = getResources().getString(R.string.hint_call_phone_confirm);
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_tip)
                .setMessage(String.format(hint, payOrder.order.ChannelMobile))
                .setPositiveButton(R.string.hint_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + payOrder.order.ChannelMobile);
                        intent.setData(data);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.hint_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dlg.show();
        // The button colours are set after show(), once the dialog's buttons exist.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.argb(255,35,159,242));
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.argb(222,0,0,0));
    }
}
