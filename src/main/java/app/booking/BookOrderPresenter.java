/*
 * Drives a booking screen from entry to payment. initParams copies the launching Intent's extras
 * into public fields, load shows them on the view, and one of the two book methods combines them
 * with form values into a BookOrder. submitOrder saves that order through OrderRequest;
 * SaveOrderCallback then requests payment for the returned order number, and PayOrderCallback
 * passes the parsed payment data to the view and to WeChatPayTask. Failures reach the view as
 * onFail or onError, with 0 for the save step and 1 for the payment step, and initParams must run
 * before load or booking.
 */
package app.booking;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.api.WeChatPayTask;
import mvp.AbstractMvpPresenter;
import app.booking.view.BookOrderView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.callback.StringCallback;
import app.util.ParamsInitializer;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.bean.BookOrder;
import com.caldelio.helper.bean.ResultPayOrder;
import com.caldelio.helper.bean.ResultSaveOrder;
import order.request.OrderRequest;

public class BookOrderPresenter extends AbstractMvpPresenter<BookOrderView> implements ParamsInitializer {

    /**
     * Singleton request helper shared by both callbacks; it is released in dettachView.
     */
    public final OrderRequest bookRepository;
    public String userId;
    public String course;
    public String startTime;
    public String endTime;
    public String orderDate;
    public String teeTime;
    public int flag;
    public String bookingId;
    public int playerNum;
    public String payType;
    public String voucherPrice;
    public String voucherId;
    /**
     * Integer form of voucherPrice, set only when the extra is non-empty; a non-numeric price
     * makes Integer.parseInt throw.
     */
    public int voucherAmount;
    /**
     * Stays -1 when the Intent carries no voucher_position extra.
     */
    public int voucherPosition;

    public IWXAPI wxApi;
    public BookOrderPresenter(String userId) {
        this.userId = userId;
        bookRepository = OrderRequest.getInstance();
    }

    public int getVoucherPosition() {
        return voucherPosition;
    }

    public void setVoucherPosition(int voucherPosition) {
        this.voucherPosition = voucherPosition;
    }

    /**
     * Shows date and tee time as one string joined by a space, with the player count converted to
     * text.
     */
    public void load() {
        getView().showPayType(flag, course, startTime, endTime);
        getView().showOrderInfo(course, orderDate + " " + teeTime, Integer.toString(playerNum), payType,
            voucherPrice, voucherId);
    }
    /**
     * Creates and registers the WeChat API handle with the same app id string.
     */
    public void start() {
        wxApi = WXAPIFactory.createWXAPI(SmartHelperApplication.getAppContext(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public final void invokeWeChatPay(ResultPayOrder repPay) {
        WeChatPayTask.getInstance().pay(repPay.mch_id, repPay.prepay_id, repPay.nonce_str,
            repPay.timestamp, repPay.sign);
    }

    /**
     * Expects at least six values: name, mobile, invoice, remark, coupon id and pay. Date, tee
     * time and player count come from the Intent fields instead.
     */
    public void bookCurrentDate(String... param) {
        BookOrder order = new BookOrder();
        order.Id = bookingId;
        order.UserId = userId;
        order.Flag = flag;
        order.OrderDate = orderDate;
        order.TeeTime = teeTime;
        order.Name = param[0];
        order.Mobile = param[1];
        order.Num = playerNum;
        order.Pay = param[5];
        // A non-null invoice value marks the order as invoiced and also copies param[3] as the
        // remark; otherwise the invoice fields keep their defaults.
        if (param[2] != null) {
            order.IsInvoice = 1;
            order.Invoice = param[2];
            order.Remark = param[3];
        }
        // A missing coupon is sent as the string "0".
        order.CouponId = param[4] == null ? "0" : param[4];
        submitOrder(order);
    }

    /**
     * Expects eight values: name, mobile, date, player count, pay, invoice, remark and coupon id.
     * Unlike bookCurrentDate it sets no TeeTime.
     */
    public void bookWithDate(String... param) {
        BookOrder order = new BookOrder();
        order.Id = bookingId;
        order.UserId = userId;
        order.Flag = flag;
        order.OrderDate = param[2];
        order.Name = param[0];
        order.Mobile = param[1];
        // A non-numeric count throws NumberFormatException before anything is submitted.
        order.Num = Integer.parseInt(param[3]);
        order.Pay = param[4];
        if (param[5] != null) {
            order.IsInvoice = 1;
            order.Invoice = param[5];
            order.Remark = param[6];
        }
        order.CouponId = param[7] == null ? "0" : param[7];
        submitOrder(order);
    }

    public void submitOrder(BookOrder bookOrder) {
        // Nothing is saved unless WeChat is installed, because the flow ends in a WeChat payment.
        if (!CommonUtils.isWeChatInstalled(SmartHelperApplication.getAppContext())) {
            getView().onFail(0);
            return;
        }
        // The callback keeps both this presenter and the order, so the pay step can later attach
        // the order to its result.
        bookRepository.saveOrder(bookOrder, new SaveOrderCallback(this, bookOrder));
    }

    /**
     * Releases the shared OrderRequest after detaching, so a later presenter gets a fresh
     * instance.
     */
    @Override public void dettachView() {
        super.dettachView();
        OrderRequest.release();
    }

    @Override public void initParams() {
        Intent intent = ((Activity) getView().getContext()).getIntent();
        bookingId = intent.getStringExtra("id");
        // Defaults to 1 for flag and player count when those extras are absent.
        flag = intent.getIntExtra("flag", 1);
        orderDate = intent.getStringExtra("date");
        teeTime = intent.getStringExtra("time");
        startTime = intent.getStringExtra("start");
        endTime = intent.getStringExtra("end");
        playerNum = intent.getIntExtra("num", 1);
        payType = intent.getStringExtra("pay");
        course = intent.getStringExtra("course");
        voucherPrice = intent.getStringExtra("voucher_price");
        voucherId = intent.getStringExtra("voucher_id");
        if(!TextUtils.isEmpty(voucherPrice))
            voucherAmount = Integer.parseInt(voucherPrice);
        voucherPosition = intent.getIntExtra("voucher_position", -1);
    }

    /**
     * Handles the save response. Success is judged by the body containing "SUC", not by HTTP
     * status alone.
     */
    public static class SaveOrderCallback extends StringCallback {

        private final BookOrderPresenter presenter;
        private final BookOrder bookOrder;

        public SaveOrderCallback(BookOrderPresenter presenter, BookOrder bookOrder) {
            this.presenter = presenter;
            this.bookOrder = bookOrder;
        }

        @Override public void onError(Response<String> data) {
            presenter.getView().onError(0);
        }

        @Override public void onSuccess(Response<String> data) {
            String result = data.body();
            if (result.contains("SUC")) {
                ResultSaveOrder saveOrder = new Gson().fromJson(result, ResultSaveOrder.class);
                PayOrderCallback payCallback = new PayOrderCallback(this, saveOrder);
                // Requests payment for the new order number, passing the literal "5" as the last
                // argument.
                presenter.bookRepository.payOrder(payCallback, presenter.userId,
                    saveOrder.OrderNo, "5");
            }
            else presenter.getView().onFail(0);
        }
    }

    /**
     * Handles the payment response and links it back to the saved order through saveCallback.
     */
    public static class PayOrderCallback extends StringCallback {
        private final SaveOrderCallback saveCallback;
        private final ResultSaveOrder saveOrder;

        public PayOrderCallback(SaveOrderCallback saveCallback, ResultSaveOrder saveOrder) {
            this.saveCallback = saveCallback;
            this.saveOrder = saveOrder;
        }

        @Override public void onError(Response<String> response) {
            saveCallback.presenter.getView().onError(1);
        }

        @Override public void onSuccess(Response<String> response) {
            String result = response.body();
            if (result.contains("SUC")) {
                ResultPayOrder repPay = new Gson().fromJson(result, ResultPayOrder.class);
                BookOrder innerOrder = saveCallback.bookOrder;
                // Copies the server's order number onto the locally built order before it rides
                // along in the payment result.
                innerOrder.OrderNo = saveOrder.OrderNo;
                repPay.order = innerOrder;
                repPay.course = saveCallback.presenter.course;

                // The view is told of success before the WeChat payment is launched.
                saveCallback.presenter.getView().onSuccess(repPay);
                saveCallback.presenter.invokeWeChatPay(repPay);
            }
            else saveCallback.presenter.getView().onFail(1);
        }
    }
}
