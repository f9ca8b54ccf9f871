/*
 * Each test saves a signed-in player, opens the older home and taps one drawer row, then polls the
 * resulting list until its data has arrived and reads the text shown in one row. waitFor idles the
 * main looper in 50 ms steps for up to 10 seconds and fails if the condition still does not hold.
 */
package com.caldelio.helper.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.module.book.order.BookOrderListA;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

/** The drawer home's lists show the values their formats carry: an order's price, a live match's dates. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFormatsTest {

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(true, done.getAsBoolean());
    }

    /** The returning user's older home (Me tab, settings, five taps on the title). */
    private static NewHomeA drawerHome(String id) {
        Player me = new Player();
        me.Id = id;
        me.Mobile = "13800000000";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        return OlderHome.open();
    }

    @Test
    public void anUnpaidOrderShowsItsPrice() {
        ApiServer server = TestBackend.start();
        // Gson reads this lenient text, with single quotes and unquoted keys, into one order row
        // for the player saved below. Its Pay of 680 is the price the row must show.
        server.table("bookOrders").add(new Gson().fromJson("{OrderNo:'B-f1',UserId:'fmt-1',Id:'P1',Flag:1,OrderDate:'2026-12-20',"
                + "TeeTime:'08:00',Num:1,Pay:'680',Title:'Lakeside',CourseName:'Lakeside',PayStatus:1,Status:0,RefundStatus:0,IsRead:0}", JsonObject.class));
        NewHomeA home = drawerHome("fmt-1");
        BookOrderListA orders = OlderHome.drawer(home, R.id.layoutBookOrder, BookOrderListA.class);
        waitFor(() -> orders.orders.size() == 1);
        RecyclerView list = orders.recyclerView;
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // in a 1000 by 2000 box before the holder at position 0 is requested.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView price = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_order);
        assertEquals("To pay \u00A5680", price.getText().toString());
    }

    @Test
    public void aLiveMatchShowsItsDates() {
        NewHomeA home = drawerHome("fmt-2");
        LiveMatchA live = OlderHome.drawer(home, R.id.contestLayout, LiveMatchA.class);
        ListView matches = ((PullToRefreshListView) live.findViewById(R.id.m_live_lv)).getRefreshableView();
        // The list is polled because the match list fills after the screen opens; reading it
        // earlier could find no adapter or no rows.
        waitFor(() -> matches.getAdapter() != null && !matches.getAdapter().isEmpty());
        // row 0 is the pull header
        TextView dates = matches.getAdapter().getView(1, null, matches).findViewById(R.id.tv_live_match_date);
        assertEquals("2026年1月10日 - 2026年1月11日", dates.getText().toString());
    }
}
