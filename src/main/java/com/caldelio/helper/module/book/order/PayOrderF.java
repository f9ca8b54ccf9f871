/*
 * Booking form fragment driven by a BookOrderPresenter that is built with the player's Id. The
 * presenter pushes the pay type through showPayType and the order details through showOrderInfo.
 * The user picks booker and partner names in OrderInfA (request 111), a voucher in VoucherListA
 * (222) and an invoice in OrderBillA (333), and each result updates the form's fields. The shown
 * price is always set through setPriceText as "¥" plus unit price × quantity − discount, and it is
 * recomputed when the count or the discount changes. Submit checks the inputs and calls
 * bookCurrentDate when payType is 1 or bookWithDate otherwise. A successful booking goes to the
 * host through OnPayOrderListener.
 */
package com.caldelio.helper.module.book.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.OrderBill;
import com.caldelio.helper.bean.ResultPayOrder;
import com.caldelio.helper.config.FrameBaseF;
import com.caldelio.helper.home.drawer.VoucherListA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.AddSubView;
import com.caldelio.helper.view.SelectDateView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import calendar.DateRangeListener;
import app.booking.view.BookOrderView;

import app.booking.BookOrderPresenter;
import app.util.ActionRegistry;

public class PayOrderF extends FrameBaseF<BookOrderView, BookOrderPresenter>
        implements BookOrderView<ResultPayOrder>, View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the Player.
     */
    private static final String ARG_PARAM1 = "param1";

    public Button submitButton;
    public RelativeLayout cardLayoutFirst;
    public RelativeLayout cardLayoutSecond;
    public RelativeLayout courseLayout;
    public RelativeLayout bookerLayout;
    public SelectDateView dateView;
    public TextView nameText;
    public TextView phoneText;
    public TextView courseText;
    public TextView dateText;
    public TextView discountText;
    public TextView numText;
    public TextView priceText;
    public TextView titleText;
    public AddSubView countView;
    public RelativeLayout voucherLayout;
    public TextView billText;

    /**
     * Starts as an empty bill and is replaced by the result of OrderBillA; submit derives the
     * invoice titles from it.
     */
    public OrderBill bill = new OrderBill();

    /**
     * Read from the arguments before super.onCreate; createPresenter dereferences player4.Id, so
     * the fragment has to be built through newInstance.
     */
    public Player player4;
    public OnPayOrderListener listener;

    /**
     * Filled from OrderInfA. Submit requires it when the quantity is above 1, and it is cleared
     * when the count drops back to 1.
     */
    public String partnerNames;
    /**
     * Whole currency units subtracted from the total; setDiscount sets it to 0 when there is no
     * voucher.
     */
    public int discount;
    /**
     * With 1, the quantity comes from the quantity field set by showOrderInfo; otherwise it comes
     * from countView.
     */
    public int payType;    //为 2 时显示日期选择
    /**
     * Both values are parsed as BigDecimal by calculateTotal, so they must hold numeric text
     * before any price is recomputed.
     */
    public String unitPrice;
    public String quantity;
    /**
     * Comes from showOrderInfo, is replaced by a chosen voucher and set to null when the voucher
     * is removed; it is sent with either booking call.
     */
    public String voucherId;
    /**
     * Booker name returned by OrderInfA, kept apart from the partner names so it can be shown
     * alone again.
     */
    public String playerName;

    public static PayOrderF newInstance(Player player) {
        PayOrderF fragment = new PayOrderF();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, player);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BookOrderPresenter createPresenter() {
        return new BookOrderPresenter(player4.Id);
    }

    @Override
    public void showPayType(int type, String... params) {
        payType = type;
        titleText.setText(params[0]);

        if (type == 2) {
            dateView.setVisibility(View.VISIBLE);
            voucherLayout.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            numText.setVisibility(View.GONE);
            dateView.setBackground(R.drawable.rectangle_border);
            dateView.setSelectionDrawable(R.drawable.rectangle_short);
            dateView.setDateTextGravity(Gravity.CENTER);
            courseLayout.setVisibility(View.GONE);
            bookerLayout.setVisibility(View.GONE);
            Date firstDate = null;
            Date lastDate = null;
            try {
                firstDate = CommonUtils.dashDateFormat.parse(params[1]);
                lastDate = CommonUtils.dashDateFormat.parse(params[2]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateView.setOnDateLongClickListener(new DateRangeListener(firstDate, lastDate));
            dateView.setOnDateChangedListener(new SelectDateView.OnDateChangedListener() {
                @Override
                public void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.4");
                }
            });
            countView.setResultListener(new AddSubView.OnResultListener() {
                @Override
                public void onSubtract() {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.6");
                }

                @Override
                public void onAdd() {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.5");
                }

                @Override
                public void onCountChanged(int count) {
                    // Going back to one player shows only the booker's name and drops the
                    // partners, because submit asks for partners only when the quantity is above
                    // 1.
                    if (count == 1 && !TextUtils.isEmpty(playerName)) {
                        nameText.setText(playerName);
                        partnerNames = "";
                    }
                    // With unitPrice "300", a count of 3 and a discount of 50, the price shown is
                    // "¥850".
                    setPriceText(calculateTotal(unitPrice, String.valueOf(count), discount));
                }
            });
        }
    }

    @Override
    public void onSuccess(ResultPayOrder order) {
        // The listener is null after onDetach, so a late presenter callback is dropped instead of
        // reaching a detached activity.
        if (listener != null) {
            listener.onPayOrderChanged(order);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPayOrderListener; attaching to any other context
        // throws.
        if (context instanceof OnPayOrderListener) {
            listener = (OnPayOrderListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    // 单价 × 数量 − 优惠
    public String calculateTotal(String unitPrice, String quantity, int discount) {
        // BigDecimal keeps the price's scale: "120.50" × "2" − 20 gives "221.00". Non-numeric text
        // throws NumberFormatException.
        BigDecimal priceDecimal = new BigDecimal(unitPrice);
        BigDecimal quantityDecimal = new BigDecimal(quantity);
        BigDecimal discountDecimal = new BigDecimal(discount);
        return priceDecimal.multiply(quantityDecimal).subtract(discountDecimal).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so that player4 is ready when the presenter
        // needs it. start and then initParams run once super.onCreate returns.
        if (getArguments() != null) {
            player4 = (Player) getArguments().getSerializable(ARG_PARAM1);
        }
        super.onCreate(savedInstanceState);
        presenter.start();
        presenter.initParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_order, container, false);
        // Every view that onClick handles gets this fragment as its click listener.
        submitButton = view.findViewById(R.id.submit_btn);
        cardLayoutFirst = view.findViewById(R.id.book_order_card_layout);
        cardLayoutSecond = view.findViewById(R.id.book_order_card_layout_2);
        courseLayout = view.findViewById(R.id.order_course_layout);
        bookerLayout = view.findViewById(R.id.order_booker_layout);
        dateView = view.findViewById(R.id.date_view);
        nameText = view.findViewById(R.id.order_name_text);
        phoneText = view.findViewById(R.id.book_order_phone);
        courseText = view.findViewById(R.id.order_course);
        dateText = view.findViewById(R.id.order_date);
        discountText = view.findViewById(R.id.discount_price);
        numText = view.findViewById(R.id.order_num);
        priceText = view.findViewById(R.id.pay_order_price);
        titleText = view.findViewById(R.id.pay_order_title);
        countView = view.findViewById(R.id.number_picker);
        voucherLayout = view.findViewById(R.id.voucher_layout);
        billText = view.findViewById(R.id.order_bill_text);
        view.findViewById(R.id.order_bill_layout).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cardLayoutFirst.setOnClickListener(this);
        cardLayoutSecond.setOnClickListener(this);
        voucherLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The placeholder name set here also marks "no name entered": onClick and startOrderInfo
        // compare against the same literal, so all three places must change together.
        presenter.load();
        nameText.setText("请输入姓名");
        phoneText.setText(player4.Mobile);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cards open OrderInfA; they differ only in the event key logged for each
            // payType.
            case R.id.book_order_card_layout:
                startOrderInfo();
                if (payType == 1) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.01.8");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.9");
                }
                break;
            case R.id.book_order_card_layout_2:
                startOrderInfo();
                if (payType == 1) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.01.9");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.10");
                }
                break;
            case R.id.voucher_layout:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.16");
                // The voucher list gets the presenter's current voucher position so it can mark
                // the current choice; its result arrives under 222.
                Intent intent = new Intent(getActivity(), VoucherListA.class);
                intent.putExtra("voucher_position", presenter.getVoucherPosition());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 222);
                break;
            case R.id.order_bill_layout:
                // The current bill goes out for editing and comes back under 333.
                startActivityForResult(new Intent(getActivity(), OrderBillA.class).putExtra("bill", bill), 333);
                break;
            case R.id.submit_btn:
                // The checks run in order: name, partner names when the quantity is above 1,
                // phone, then the date for type 2. Each failure shows a toast and returns before
                // the progress dialog opens.
                if (nameText.getText().toString().equals("请输入姓名")) {
                    startOrderInfo();
                    ToastUtils.showToastText(getActivity(), "请填写姓名");
                    return;
                }
                // The quantity comes from the order info for type 1 and from the counter for other
                // types, the same rule startOrderInfo uses.
                int quantity = payType == 1 ? Integer.parseInt(this.quantity) : countView.getResult();
                if (quantity > 1 && TextUtils.isEmpty(partnerNames)) {
                    startOrderInfo();
                    ToastUtils.showToastText(getActivity(), "请填写球友姓名");
                    return;
                }
                if (TextUtils.isEmpty(phoneText.getText().toString().trim())) {
                    ToastUtils.showToastText(getActivity(), "请填写手机号码");
                    return;
                }
                if (payType == 2) {
                    if (dateView.getSelectedDate() == null) {
                        ToastUtils.showToastText(getActivity(), "请选择日期");
                        return;
                    }
                }
                // The dialog is closed in onFail, onError and onStop.
                showProgress();
                String invoiceTitle0 = null;
                String invoiceTitle1 = null;
                // Bill type 0 means no invoice and leaves both titles null. Header type 0 sends
                // only header0; any other header type sends header1 and header2.
                if (bill != null && bill.type != 0) {
                    if (bill.headerType == 0) {
                        invoiceTitle0 = bill.header0;
                    } else {
                        invoiceTitle0 = bill.header1;
                        invoiceTitle1 = bill.header2;
                    }
                }
                // The total is read back from the text setPriceText wrote, so "¥850" sends "850",
                // matching exactly what the user saw.
                String totalPrice = priceText.getText().toString().split("¥")[1];
                String name = nameText.getText().toString().trim();
                if (payType == 1) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.01.10");
                    presenter.bookCurrentDate(name, phoneText.getText().toString().trim(),
                            invoiceTitle0, invoiceTitle1, voucherId, totalPrice);
                } else {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2019.02.7");
                    // The selected calendar day is sent as yyyy-MM-dd.
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(dateView.getSelectedDate().getDate());
                    int num = countView.getResult();
                    presenter.bookWithDate(name, phoneText.getText().toString().trim(),
                            date, Integer.toString(num), totalPrice,
                            invoiceTitle0, invoiceTitle1, voucherId);
                }
                break;
        }
    }

    @Override
    public void showOrderInfo(String... args) {
        // Argument order: 0 course, 1 date, 2 quantity, 3 unit price, 4 discount, 5 voucher id.
        unitPrice = args[3];
        quantity = args[2];
        courseText.setText(args[0]);
        dateText.setText(args[1]);
        numText.setText(quantity);
        // The discount is set before the price because calculateTotal is given the discount field.
        setDiscount(args[4]);
        setPriceText(calculateTotal(unitPrice, quantity, discount));
        voucherId = args[5];
    }

    public final void setPriceText(String price) {
        priceText.setText("¥" + price);
    }

    public final void setDiscount(String discount) {
        // Integer.parseInt is used, so a non-empty discount must be a whole number; an empty value
        // means no discount.
        if (!TextUtils.isEmpty(discount)) {
            this.discount = Integer.parseInt(discount);
            String discountValue = String.format(getResources().getString(R.string.pay_order_discount), discount);
            discountText.setText(discountValue);
        } else {
            this.discount = 0;
            discountText.setText(R.string.pay_order_no_discount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nameText shows the booker and the partners joined by a space, and playerName keeps the
        // booker alone for later.
        if (requestCode == 111 && data != null) {
            playerName = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            phoneText.setText(phone);
            partnerNames = data.getStringExtra("names");
            nameText.setText(playerName + " " + partnerNames);
        } else if (requestCode == 222) {
            // RESULT_OK applies the chosen voucher and resultCode 1 removes it. Any other result
            // leaves the voucher, discount and price unchanged.
            if (resultCode == Activity.RESULT_OK) {
                String price = data.getStringExtra("voucher_price");
                int voucherPosition = data.getIntExtra("voucher_position", -1);
                voucherId = data.getStringExtra("voucher_id");
                presenter.setVoucherPosition(voucherPosition);
                setDiscount(price);
                // The quantity source follows payType here as it does in submit.
                setPriceText(calculateTotal(unitPrice, payType == 1 ? quantity : String.valueOf(countView.getResult()), discount));
            } else if (resultCode == 1) {
                setDiscount("");
                voucherId = null;
                presenter.setVoucherPosition(-1);
                setPriceText(calculateTotal(unitPrice, payType == 1 ? quantity : String.valueOf(countView.getResult()), discount));
            }
        } else if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            // OrderBillA hands back the edited bill, which submit_btn sends with the order.
            bill = (OrderBill) data.getSerializableExtra("bill");
            // The label shows the no-invoice text for type 0, otherwise header0 or header1
            // depending on the header type.
            billText.setText(bill.type == 0 ? getString(R.string.order_invoice_no) : bill.headerType == 0 ? bill.header0 : bill.header1);
        }
    }

    //name, phone, names
    public void startOrderInfo() {
        // While the placeholder is showing, an empty name is sent instead of the stale playerName.
        // The quantity lets OrderInfA know how many names to collect, and the answer returns under
        // 111.
        Intent intent = new Intent(getActivity(), OrderInfA.class);
        if (nameText.getText().toString().equals("请输入姓名")) {
            intent.putExtra("name", "");
        } else {
            intent.putExtra("name", playerName);
        }
        intent.putExtra("phone", phoneText.getText().toString());
        intent.putExtra("names", partnerNames);
        int quantity = payType == 1 ? Integer.parseInt(this.quantity) : countView.getResult();
        intent.putExtra("num", quantity);
        startActivityForResult(intent, 111);
    }

    @Override
    public void onFail(int messsageArgId) {
        // Code 1 gets its own booking-failed text and any other code a string resource; both paths
        // close the progress dialog.
        if (messsageArgId == 1) {
            ToastUtils.showToastText(getActivity(), "预定订单失败");
        } else {
            ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.toast_pay_order_f);
        }
        dismissProgressDialog();
    }

    public void showProgress() {
        showProgressDialog(R.string.pay_order_commit);
    }

    @Override
    public void onError(int arg) {
        ToastUtils.showToastText(getActivity(), "网络异常");
        dismissProgressDialog();
    }

    @Override
    public void onStop() {
        // Closing the dialog here keeps it from outliving a fragment that is no longer visible.
        super.onStop();
        dismissProgressDialog();
    }

    /**
     * PayOrderA implements this; onAttach enforces it for any host activity.
     */
    public interface OnPayOrderListener {
        void onPayOrderChanged(ResultPayOrder order);
    }
}
