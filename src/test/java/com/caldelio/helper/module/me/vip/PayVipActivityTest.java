/*
 * Drives the VIP purchase screen end to end against the in-process test backend, from the home tab
 * through the profile to the plan list. Each test seeds a user row and a saved player, opens the
 * screen with openVip, buys, and then checks both the dialog on screen and the rows the backend
 * keeps. The user row object returned by user is read again after the purchase, because the tests
 * expect the backend's changes to show on that same object.
 */
package com.caldelio.helper.module.me.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.wxapi.WXPayEntryActivity;
import com.caldelio.common.components.WeChatReply;
import com.caldelio.helper.R;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.time.Duration;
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
public class PayVipActivityTest {

    /**
     * Polls the condition for up to ten seconds of wall time, advancing the Robolectric main
     * looper in 50 ms steps so that posted callbacks and responses can run. On timeout it returns
     * quietly, so the assertion that follows is what reports the failure.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Creates the user in two places: a row in the backend's users table with the given points,
     * and a locally saved player with the same id, which the app uses as the signed-in account.
     */
    private static JsonObject user(ApiServer server, String id, int points) {
        JsonObject u = new JsonObject();
        u.addProperty("Id", id);
        u.addProperty("Points", points);
        // The row is kept in the table and also returned, so a test can check fields on it after
        // the server has acted.
        server.table("users").add(u);
        Player player = new Player();
        player.Id = id;
        player.Mobile = "13800000000";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        return u;
    }

    /** The home, its Me tab, the profile, open VIP: the VIP screen with its plans loaded. */
    private static PayVipActivity openVip() {
        // Records privacy consent both in the stored preference and in the application's static
        // flag, so the home screen starts as it would after consent.
        RuntimeEnvironment.getApplication().getSharedPreferences("caldelio_privacy", 0).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        MineMPersonalSetA center = OlderHome.tap(home, R.id.cl_user, MineMPersonalSetA.class);
        PayVipActivity activity = OlderHome.tap(center, R.id.mine_open_vip, PayVipActivity.class);
        // Both parts of the check are needed: three plans in the adapter and a non-empty header,
        // so the plan list and the header text have both been filled.
        waitFor(() -> activity.adapter.getItemCount() == 3 && activity.tvHead.getText().length() > 0);
        return activity;
    }

    /** Buying with Alipay: the order is saved, the payment service answers unpaid, the failure shows, no VIP. */
    @Test
    public void alipayPaymentLeftUnpaidShowsTheFailure() {
        ApiServer server = TestBackend.start();
        JsonObject u = user(server, "vip-1", 0);
        PayVipActivity activity = openVip();
        // With zero points the header shows the vip_title_2 string.
        assertEquals(activity.getString(R.string.vip_title_2), activity.tvHead.getText().toString());

        // Alipay is chosen first, and the looper is idled so the choice has taken effect before
        // the buy click.
        activity.findViewById(R.id.rl_alipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.btnBuy.performClick();
        // The failure dialog field stays null until the unpaid answer arrives, so the wait ends
        // once it has been created.
        waitFor(() -> activity.payFailDialog != null);
        assertTrue(activity.payFailDialog.dialog.isShowing());
        JsonObject order = server.first("vipOrders", "UserId", "vip-1");
        assertEquals("unpaid", order.get("Status").getAsString());
        // The saved order charges the full 199 because the user has no points to offset it.
        assertEquals(199, order.get("Pay").getAsInt());
        // No VipLimit was written to the user row, so no membership was granted.
        assertTrue(!u.has("VipLimit"));
    }

    /** Points that cover the whole price pay the order at once: the membership starts and the points are spent. */
    @Test
    public void pointsCoveringThePriceMakeAVip() {
        ApiServer server = TestBackend.start();
        JsonObject u = user(server, "vip-2", 250);
        PayVipActivity activity = openVip();
        // The points arrive separately from the plans, so the test waits until the screen reports
        // all 250 of them.
        waitFor(() -> activity.userPoints == 250);
        assertTrue(activity.pointsEnough);

        activity.findViewById(R.id.rl_alipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.btnBuy.performClick();
        // With enough points no payment service is involved; the success dialog is the signal that
        // the order was settled.
        waitFor(() -> activity.vipSuccessDialog != null);
        assertTrue(activity.vipSuccessDialog.dialog.isShowing());
        // The points pay the price: 250 less the 199 plan price leaves 51.
        assertEquals(51, u.get("Points").getAsInt());
        assertEquals(1, u.get("IsVip").getAsInt());
    }

    /** Paid by WeChat: WeChat's reply (cancelled) reaches the screen, which shows the failure; no VIP. */
    @Test
    public void weChatPaymentLeftUnpaidShowsTheFailure() {
        ApiServer server = TestBackend.start();
        JsonObject u = user(server, "vip-3", 0);
        WeChatReply.install();
        PayVipActivity activity = openVip();

        // The WeChat API object is captured before buying; a different instance afterwards shows
        // that the pay request was started.
        IWXAPI before = WeChatPayTask.getInstance().api;
        activity.btnBuy.performClick();
        waitFor(() -> WeChatPayTask.getInstance().api != before);
        // Until WeChat replies, no failure is shown.
        assertNull(activity.payFailDialog);
        PayResp reply = new PayResp();
        reply.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The reply is tied to this order through its prepay id, built as "wx" followed by the
        // saved order's OrderNo.
        reply.prepayId = "wx" + server.first("vipOrders", "UserId", "vip-3").get("OrderNo").getAsString();
        // The cancelled reply is delivered through the WeChat pay entry activity, as WeChat itself
        // would deliver it.
        WeChatReply.send(WXPayEntryActivity.class, ".wxapi.WXPayEntryActivity", reply);
        // Idling lets the reply travel from the entry activity to the VIP screen, which then shows
        // the failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.payFailDialog.dialog.isShowing());
        assertEquals("unpaid", server.first("vipOrders", "UserId", "vip-3").get("Status").getAsString());
        assertTrue(!u.has("VipLimit"));
    }
}
