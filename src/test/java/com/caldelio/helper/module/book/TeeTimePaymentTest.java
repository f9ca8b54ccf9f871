/*
 * Robolectric test of a full tee-time booking with a company invoice, in which the WeChat payment
 * is cancelled. The flow runs home, book list, course detail and payment screen, with the booker
 * and invoice forms handed back through receiveResult. A cancel reply is then sent through
 * WeChatReply to WXPayEntryActivity, and the test checks that the payment screen, the server's
 * order row and My Orders all show the order as unpaid. waitFor pumps the main looper between
 * steps because the server answers asynchronously.
 */
package com.caldelio.helper.module.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.team.TeamTestSupport;
import com.caldelio.Smarthelper.wxapi.WXPayEntryActivity;
import com.caldelio.common.components.WeChatReply;
import com.caldelio.helper.R;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.module.book.order.BookOrderListA;
import com.caldelio.helper.module.book.order.OrderBillA;
import com.caldelio.helper.module.book.order.OrderInfA;
import com.caldelio.helper.module.book.order.PayOrderA;
import com.caldelio.helper.view.PullToRefreshRecyclerView;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import app.api.WeChatPayTask;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeeTimePaymentTest {

    /**
     * Polls for up to 10 s of real time, advancing the main looper 50 ms per round; the closing
     * assert fails the test at the timeout.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Takes the next started intent through TeamTestSupport.next and checks that it targets the
     * expected screen.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = TeamTestSupport.next(activity, screen);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads the title of whichever fragment currently sits in the payment screen's container; that
     * title holds the payment status.
     */
    private static String status(PayOrderA pay) {
        return ((TextView) pay.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tv_title)).getText().toString();
    }

    /** Home -> settings -> older home -> book: a tee time with a company invoice, paid by WeChat, which leaves it unpaid; my orders shows it unpaid. */
    @Test
    public void aTeeTimeWithAnInvoiceLeftUnpaidByWeChat() {
        ApiServer server = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // The server user has no Mobile field; the mobile number lives only on the local Player.
        JsonObject u = new JsonObject();
        u.addProperty("Id", "book-6");
        server.table("users").add(u);
        Player player = new Player();
        player.Id = "book-6";
        player.Mobile = "13800000006";
        PlayerStore.save(app, player);
        // Privacy consent is set both in the stored preference and in the static flag on the
        // application class before the home opens.
        app.getSharedPreferences("caldelio_privacy", 0).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(113.9);
        here.setLatitude(22.5);
        // The same location as in BookingTest, so the course list comes back with two rows.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        WeChatReply.install();

        NewHomeA home = OlderHome.open();
        RecyclerView page = ((PullToRefreshRecyclerView) home.findViewById(R.id.vue_home_layout)).getRefreshableView();
        // The home list must have loaded at least two items and been laid out before the book
        // button is used.
        waitFor(() -> page.getAdapter().getItemCount() >= 2);
        page.measure(0, 0);
        page.layout(0, 0, 1000, 4000);
        home.findViewById(R.id.book_button).performClick();
        BookActivity book = Robolectric.buildActivity(BookActivity.class, next(home, BookActivity.class)).setup().get();
        BookFragment list = (BookFragment) book.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> list.adapter.getItemCount() == 2);
        BookingTest.tapRow(list.refreshView.getRefreshableView(), 0);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next(book, BookDetailActivity.class)).setup().get();
        detail.dateSelector.setSelectedDate(Date.from(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        detail.timeSelector.morningGrid.getChildAt(0).performClick();
        detail.findViewById(R.id.btnBuy).performClick();

        PayOrderA pay = Robolectric.buildActivity(PayOrderA.class, next(detail, PayOrderA.class)).setup().get();
        pay.findViewById(R.id.book_order_card_layout).performClick();
        Intent ask = next(pay, OrderInfA.class);
        OrderInfA info = Robolectric.buildActivity(OrderInfA.class, ask).setup().get();
        ((EditText) info.findViewById(R.id.et_name)).setText("Li Lei");
        info.onBackPressed();
        shadowOf(pay).receiveResult(ask, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        pay.findViewById(R.id.order_bill_layout).performClick();
        Intent askBill = next(pay, OrderBillA.class);
        OrderBillA bill = Robolectric.buildActivity(OrderBillA.class, askBill).setup().get();
        // The invoice form: invoice yes, company header, then the header and the second field;
        // Back returns both as the result.
        bill.findViewById(R.id.radio_invoice_yes).performClick();
        bill.findViewById(R.id.radio_head_company).performClick();
        ((EditText) bill.findViewById(R.id.et_invoice_header)).setText("Lakeside Trading Co.");
        ((EditText) bill.findViewById(R.id.et_invoice_header_second)).setText("91440300");
        bill.onBackPressed();
        shadowOf(pay).receiveResult(askBill, Activity.RESULT_OK, shadowOf(bill).getResultIntent());
        assertEquals("Lakeside Trading Co.", ((TextView) pay.findViewById(R.id.order_bill_text)).getText().toString());
        // The API object is captured before submit; a new instance appearing shows the payment
        // task has started and the reply can be sent.
        IWXAPI before = WeChatPayTask.getInstance().api;
        pay.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> WeChatPayTask.getInstance().api != before);

        PayResp reply = new PayResp();
        // A user-cancel code, which should leave the order unpaid.
        reply.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WeChatReply.send(WXPayEntryActivity.class, ".wxapi.WXPayEntryActivity", reply);
        String unpaid = pay.getString(R.string.module_book_pay_unpaid);
        // The null check covers the moment the container holds no fragment with a title yet, while
        // the fragments are being swapped.
        waitFor(() -> pay.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tv_title) != null
                && unpaid.equals(status(pay)));
        JsonObject order = server.first("bookOrders", "UserId", "book-6");
        // The company header is stored as Invoice and the second form field as Remark.
        assertEquals("Lakeside Trading Co.", order.get("Invoice").getAsString());
        assertEquals("91440300", order.get("Remark").getAsString());

        BookOrderListA orders = OlderHome.drawer(home, R.id.layoutBookOrder, BookOrderListA.class);
        waitFor(() -> orders.orders.size() == 1);
        BookingTest.tapRow(orders.recyclerView, 0);
        // The list row shows the text for status 0, the status the order has without payment.
        TextView row = orders.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status_order);
        assertEquals(pay.getString(R.string.order_refund_status_0), row.getText().toString());
        PayOrderA status = Robolectric.buildActivity(PayOrderA.class, next(orders, PayOrderA.class)).setup().get();
        assertEquals(unpaid, status(status));
    }
}
