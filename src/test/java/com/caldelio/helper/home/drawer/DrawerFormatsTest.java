package com.caldelio.helper.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.me.MineSettingsActivity;
import com.caldelio.helper.module.book.order.BookOrderListA;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** The returning user's home, Me tab, settings, five taps on the title: the drawer home. */
    private static NewHomeA drawerHome(String id) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        Player me = new Player();
        me.Id = id;
        me.Mobile = "13800000000";
        PlayerStore.save(app, me);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.start();
        home.findViewById(R.id.tv_settings).performClick();
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.tv_title).performClick();
        NewHomeA drawer = Robolectric.buildActivity(NewHomeA.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        while (shadowOf(drawer).getNextStartedActivity() != null) {
            // what the home opened by itself on start
        }
        TestBackend.start();
        return drawer;
    }

    @Test
    public void anUnpaidOrderShowsItsPrice() {
        ApiServer server = TestBackend.start();
        server.table("bookOrders").add(new Gson().fromJson("{OrderNo:'B-f1',UserId:'fmt-1',Id:'P1',Flag:1,OrderDate:'2026-12-20',"
                + "TeeTime:'08:00',Num:1,Pay:'680',Title:'Lakeside',CourseName:'Lakeside',PayStatus:0,Status:0,RefundStatus:0,IsRead:0}", JsonObject.class));
        NewHomeA home = drawerHome("fmt-1");
        home.drawerFragment.getView().findViewById(R.id.layoutBookOrder).performClick();
        BookOrderListA orders = Robolectric.buildActivity(BookOrderListA.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> orders.orders.size() == 1);
        RecyclerView list = orders.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView price = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_order);
        assertEquals("To pay \u00A5680", price.getText().toString());
    }

    @Test
    public void aLiveMatchShowsItsDates() {
        NewHomeA home = drawerHome("fmt-2");
        home.drawerFragment.getView().findViewById(R.id.contestLayout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        LiveMatchA live = Robolectric.buildActivity(LiveMatchA.class, next).setup().get();
        ListView matches = ((PullToRefreshListView) live.findViewById(R.id.m_live_lv)).getRefreshableView();
        waitFor(() -> matches.getAdapter() != null && !matches.getAdapter().isEmpty());
        // row 0 is the pull header
        TextView dates = matches.getAdapter().getView(1, null, matches).findViewById(R.id.tv_live_match_date);
        assertEquals("2026年1月10日 - 2026年1月11日", dates.getText().toString());
    }
}
