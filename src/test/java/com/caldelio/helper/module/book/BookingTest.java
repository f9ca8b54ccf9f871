/*
 * Robolectric tests of the booking module, each run against a fresh fake backend from TestBackend.
 * They walk the app screen by screen: each tap records an intent, next() takes it and checks its
 * target, and Robolectric.buildActivity starts that screen by hand. Results from sub-screens are
 * handed back by hand with receiveResult. waitFor pumps the main looper until the server's
 * asynchronous answers arrive. The asserts compare what the screens show with the rows the app
 * writes into the server's tables.
 */
package com.caldelio.helper.module.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.R;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.drawer.VoucherListA;
import com.caldelio.helper.module.book.order.BookOrderListA;
import com.caldelio.helper.module.book.order.OrderInfA;
import com.caldelio.helper.module.book.order.PayOrderA;
import com.caldelio.helper.module.book.order.PayOrderStatusF;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Polls the condition up to 10 s of real time, advancing the paused main looper 50 ms per
     * round so posted callbacks run; the closing assert fails the test at the timeout instead of
     * letting later lines hit empty lists or nulls.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The user row on the server and the saved local Player must share the Id, because server
     * lookups and order rows such as bookOrders.UserId use it.
     */
    private static void login(ApiServer server, String id) {
        JsonObject u = new JsonObject();
        u.addProperty("Id", id);
        u.addProperty("Mobile", "13800000000");
        server.table("users").add(u);
        Player player = new Player();
        player.Id = id;
        player.Mobile = "13800000000";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
    }

    /**
     * Consumes the next started intent and checks its target; callers that must wait for it first
     * use peekNextStartedActivity, which leaves it queued.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Measures and lays out a 1000x2000 area so the adapter binds holders; a position that falls
     * outside that area has no holder, and the call throws a NullPointerException.
     */
    static void tapRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Sets the network provider's last known location on the shadow LocationManager; the course
     * lists sort by distance from this point, so calling it again and refreshing changes the
     * order.
     */
    private static void locateAt(double longitude, double latitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /**
     * Midnight of the next day in the system zone; prices start tomorrow, so dates picked on the
     * detail screens use this.
     */
    private static Date tomorrow() {
        return Date.from(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Booking a tee time: the nearest course first, its detail, a day and a time, the booker, the order on the server. */
    @Test
    public void bookATeeTimeNearby() {
        ApiServer server = TestBackend.start();
        login(server, "book-1");
        Context app = RuntimeEnvironment.getApplication();
        // Coarse location is granted before the list opens, otherwise the list cannot locate the
        // device to order the courses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locateAt(113.9, 22.5);

        BookActivity book = OlderHome.tap(OlderHome.open(), R.id.book_button, BookActivity.class);
        List<Fragment> pages = book.getSupportFragmentManager().getFragments();
        BookFragment list = (BookFragment) pages.get(0);
        // From the point set above, the fake server returns two courses with P1 first.
        waitFor(() -> list.adapter.getItemCount() == 2);
        assertEquals("P1", list.adapter.products.get(0).Id);
        tapRow(list.refreshView.getRefreshableView(), 0);
        // The detail screen starts only after the course's details arrive from the server, so the
        // test waits with peek before next() consumes the intent.
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);

        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next(book, BookDetailActivity.class)).setup().get();
        detail.dateSelector.setSelectedDate(tomorrow());
        // The first cell of the morning grid is the earliest slot, 07:00.
        detail.timeSelector.morningGrid.getChildAt(0).performClick();
        assertEquals("07:00", detail.timeSelector.getTime());
        detail.findViewById(R.id.btnBuy).performClick();

        // Registers the package from wechat() with the shadow package manager before PayOrderA is
        // built, so a package check made on that screen finds it.
        shadowOf(app.getPackageManager()).installPackage(wechat());
        PayOrderA pay = Robolectric.buildActivity(PayOrderA.class, next(detail, PayOrderA.class)).setup().get();
        // The order date is shown as the ISO date followed by a space and the time.
        assertEquals(LocalDate.now().plusDays(1) + " 07:00", ((TextView) pay.findViewById(R.id.order_date)).getText().toString());
        pay.findViewById(R.id.book_order_card_layout).performClick();
        // The booker form is started for a result; filling the name and pressing Back sets that
        // result, which receiveResult then delivers to the payment screen.
        Intent ask = next(pay, OrderInfA.class);
        OrderInfA info = Robolectric.buildActivity(OrderInfA.class, ask).setup().get();
        ((EditText) info.findViewById(R.id.et_name)).setText("Li Lei");
        info.onBackPressed();
        shadowOf(pay).receiveResult(ask, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        pay.findViewById(R.id.submit_btn).performClick();

        waitFor(() -> pay.paid);
        // The order row checks price 680, the chosen slot, tomorrow's date and PayStatus 1 after
        // payment.
        JsonObject order = server.first("bookOrders", "UserId", "book-1");
        assertEquals("680", order.get("Pay").getAsString());
        assertEquals("07:00", order.get("TeeTime").getAsString());
        assertEquals(LocalDate.now().plusDays(1).toString(), order.get("OrderDate").getAsString());
        assertEquals(1, order.get("PayStatus").getAsInt());
    }

    /** A course tapped in the tee-time list, and the list left at once (Back) before the course's details come: nothing opens. */
    @Test
    public void aCourseTappedAndLeftBeforeItsDetailsCome() throws InterruptedException {
        ApiServer server = TestBackend.start();
        login(server, "book-7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locateAt(113.9, 22.5);
        NewHomeA home = OlderHome.open();
        TestBackend.start();
        home.findViewById(R.id.book_button).performClick();
        // The book screen is built through a controller so it can be paused, stopped and destroyed
        // right after the tap.
        ActivityController<BookActivity> screen = Robolectric.buildActivity(BookActivity.class, next(home, BookActivity.class)).setup();
        BookActivity book = screen.get();
        BookFragment list = (BookFragment) book.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> list.adapter.getItemCount() == 2);
        tapRow(list.refreshView.getRefreshableView(), 0);
        book.onBackPressed();
        screen.pause().stop().destroy();
        // Thread.sleep gives the background thread real time to answer, and idleFor runs whatever
        // it posted; 40 rounds give about 2 s of each.
        for (int i = 0; i < 40; i++) { // the details' answer comes on a background thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // peek rather than next, because an empty queue is the expected result here.
        assertNull(shadowOf(book).peekNextStartedActivity());
    }

    /** Pulling the list down locates the device again and reloads the tee times, nearest first. */
    @Test
    public void pullingTheListLocatesAgain() {
        ApiServer server = TestBackend.start();
        login(server, "book-5");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locateAt(113.9, 22.5);
        BookActivity book = OlderHome.tap(OlderHome.open(), R.id.book_button, BookActivity.class);
        BookFragment list = (BookFragment) book.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> list.adapter.getItemCount() == 2);
        assertEquals("P1", list.adapter.products.get(0).Id);

        // A second point from which P2 is the nearer course.
        locateAt(116.3, 40.05);
        // setRefreshing runs the pull-to-refresh listener as a user pull would; the wait also
        // needs the refresh indicator to stop.
        list.refreshView.setRefreshing();
        waitFor(() -> "P2".equals(list.adapter.products.get(0).Id) && !list.refreshView.isRefreshing());
    }

    /** My orders: the list from the server; an order opens its status with its number, and counts as read; Close closes the list. */
    @Test
    public void myOrdersOpenTheOrderStatus() {
        ApiServer server = TestBackend.start();
        login(server, "book-2");
        // The order row is stored with IsRead 0, which is why the list counts one unread order.
        JsonObject order = new com.google.gson.Gson().fromJson("{OrderNo:'B-t2',UserId:'book-2',Id:'P1',Flag:1,"
                + "OrderDate:'2026-12-20',TeeTime:'08:00',Name:'Li Lei',Mobile:'13800000000',Num:1,Pay:'680',Title:'Lakeside',"
                + "CourseName:'Lakeside',PayStatus:0,Status:0,RefundStatus:0,IsRead:0}", JsonObject.class);
        server.table("bookOrders").add(order);
        BookOrderListA orders = OlderHome.drawer(OlderHome.open(), R.id.layoutBookOrder, BookOrderListA.class);
        waitFor(() -> orders.orders.size() == 1);
        assertEquals(1, orders.unreadCount);
        // The status screen opens only after a server round trip, hence the wait on peek.
        tapRow(orders.recyclerView, 0);
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);

        PayOrderA status = Robolectric.buildActivity(PayOrderA.class, next(orders, PayOrderA.class)).setup().get();
        PayOrderStatusF page = (PayOrderStatusF) status.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("B-t2", ((TextView) page.getView().findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals(0, orders.unreadCount);
        // The assert reads the same JsonObject that was added to the table, so it relies on the
        // server updating that instance in place rather than a copy.
        assertEquals(1, order.get("IsRead").getAsInt());

        // the title's action says Close and closes the list
        View close = orders.findViewById(R.id.title_user_iv);
        assertEquals("Close", close.getContentDescription().toString());
        close.performClick();
        assertTrue(orders.isFinishing());
    }

    /** A voucher picked on the detail page comes off the total: price x players - voucher. */
    @Test
    public void aPickedVoucherLowersTheTotal() {
        ApiServer server = TestBackend.start();
        login(server, "book-3");
        // One unused coupon worth 20 that belongs to this user, so the voucher list holds exactly
        // that row.
        server.table("coupons").add(new com.google.gson.Gson().fromJson(
                "{Id:'v-3',UserId:'book-3',Price:'20',EndDate:'2027-03-01',Status:0}", JsonObject.class));
        BookDetailActivity detail = firstCourseDetail();
        detail.dateSelector.setSelectedDate(tomorrow());
        detail.findViewById(R.id.tvVoucher).performClick();

        Intent pick = next(detail, VoucherListA.class);
        VoucherListA vouchers = Robolectric.buildActivity(VoucherListA.class, pick).setup().get();
        RecyclerView list = vouchers.findViewById(R.id.rcVouchers);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Tapping the voucher sets the pick as the result and finishes the list; the result is
        // then delivered by hand.
        tapRow(list, 0);
        assertTrue(vouchers.isFinishing());
        shadowOf(detail).receiveResult(pick, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
        // With the course's 680 for one booker, as in bookATeeTimeNearby, less the 20 voucher: 680
        // - 20 = 660.
        assertEquals("\u00A5660", detail.totalView.getText().toString());
    }

    /** A day with no price tapped on the detail page (today: prices start tomorrow): no crash, and no other day's price is shown. */
    @Test
    public void aDayWithoutAPriceShowsNoPrice() throws Exception {
        ApiServer server = TestBackend.start();
        login(server, "book-noprice-8");
        BookDetailActivity detail = firstCourseDetail();
        View root = detail.getWindow().getDecorView();
        // An exact 1080x1920 layout makes the calendar create its day views so one can be found
        // and clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        dayView(root, com.prolificinteractive.materialcalendarview.CalendarDay.today()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The total stays empty, not a price carried over from tomorrow.
        assertEquals("", detail.totalView.getText().toString());
    }

    /**
     * Depth-first search of the view tree for the calendar cell whose date equals day, matched by
     * class simple name "DayView"; getDate is called through reflection because it is not
     * accessible from here. Returns null when no cell matches, and the caller would then fail with
     * a NullPointerException.
     */
    private static View dayView(View v, Object day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView")) {
            java.lang.reflect.Method getDate = v.getClass().getDeclaredMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(v))) return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = dayView(g.getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Booking a discount: the activity on sale, its detail with the sale countdown, a day in its period, the order. */
    @Test
    public void bookADiscount() {
        ApiServer server = TestBackend.start();
        login(server, "book-4");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat());
        BookActivity book = OlderHome.tap(OlderHome.open(), R.id.book_button, BookActivity.class);
        // The radio button switches to the second page, the discount list, at fragment index 1.
        book.findViewById(R.id.rbFavorites).performClick();
        DiscountFragment list = (DiscountFragment) book.getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> list.adapter.getItemCount() == 1);
        tapRow(list.listView.getRefreshableView(), 0);
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);

        DiscountDetailActivity detail = Robolectric.buildActivity(DiscountDetailActivity.class, next(book, DiscountDetailActivity.class)).setup().get();
        assertTrue(detail.payButton.isEnabled());
        // The countdown text is expected to start with 6 for the sale data the fake server
        // returns.
        assertTrue(detail.countdownView.getText().toString().startsWith("6"));
        detail.payButton.performClick();

        Intent form = next(detail, PayOrderA.class);
        PayOrderA pay = Robolectric.buildActivity(PayOrderA.class, form).setup().get();
        com.caldelio.helper.module.book.order.PayOrderF page =
                (com.caldelio.helper.module.book.order.PayOrderF) pay.getSupportFragmentManager().findFragmentById(R.id.container);
        // The form intent carries the sale period's first day as an ISO string under "start"; that
        // day is picked so it falls inside the period.
        LocalDate first = LocalDate.parse(form.getStringExtra("start"));
        page.dateView.setSelectedDate(Date.from(first.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        page.nameText.setText("Han Mei");
        page.submitButton.performClick();

        waitFor(() -> pay.paid);
        JsonObject order = server.first("bookOrders", "UserId", "book-4");
        // Flag 2 on the discount order, where the tee-time order stored in
        // myOrdersOpenTheOrderStatus carries Flag 1; the price is 1280.
        assertEquals(2, order.get("Flag").getAsInt());
        assertEquals("1280", order.get("Pay").getAsString());
        assertEquals(first.toString(), order.get("OrderDate").getAsString());
    }

    /**
     * A package entry with the name the app checks and a single signature built from a fixed hex
     * string.
     */
    private static PackageInfo wechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        return info;
    }

    /** From the home: the tee-time list near the player, then the first course's detail page. */
    private BookDetailActivity firstCourseDetail() {
        // Shared by the voucher and no-price tests: grants location, sets the first point, opens
        // the list and builds the detail screen of the first row, P1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locateAt(113.9, 22.5);
        BookActivity book = OlderHome.tap(OlderHome.open(), R.id.book_button, BookActivity.class);
        BookFragment courses = (BookFragment) book.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> courses.adapter.getItemCount() == 2);
        tapRow(courses.refreshView.getRefreshableView(), 0);
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next(book, BookDetailActivity.class)).setup().get();
        return detail;
    }
}
