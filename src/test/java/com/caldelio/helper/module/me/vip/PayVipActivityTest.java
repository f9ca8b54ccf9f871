package com.caldelio.helper.module.me.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.google.gson.JsonObject;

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

@RunWith(RobolectricTestRunner.class)
public class PayVipActivityTest {

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static JsonObject user(ApiServer server, String id, int points) {
        JsonObject u = new JsonObject();
        u.addProperty("Id", id);
        u.addProperty("Points", points);
        server.table("users").add(u);
        Player player = new Player();
        player.Id = id;
        player.Mobile = "13800000000";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        return u;
    }

    /** Buying with Alipay: the order is saved, the payment service answers unpaid, the failure shows, no VIP. */
    @Test
    public void alipayPaymentLeftUnpaidShowsTheFailure() {
        ApiServer server = TestBackend.start();
        JsonObject u = user(server, "vip-1", 0);
        PayVipActivity activity = Robolectric.buildActivity(PayVipActivity.class).setup().get();
        waitFor(() -> activity.adapter.getItemCount() == 3 && activity.tvHead.getText().length() > 0);
        assertEquals(activity.getString(R.string.vip_title_2), activity.tvHead.getText().toString());

        activity.findViewById(R.id.rl_alipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.btnBuy.performClick();
        waitFor(() -> activity.payFailDialog != null);
        assertTrue(activity.payFailDialog.dialog.isShowing());
        JsonObject order = server.first("vipOrders", "UserId", "vip-1");
        assertEquals("unpaid", order.get("Status").getAsString());
        assertEquals(199, order.get("Pay").getAsInt());
        assertTrue(!u.has("VipLimit"));
    }

    /** Points that cover the whole price pay the order at once: the membership starts and the points are spent. */
    @Test
    public void pointsCoveringThePriceMakeAVip() {
        ApiServer server = TestBackend.start();
        JsonObject u = user(server, "vip-2", 250);
        // the home's Play tab has cached the main page, as it does before a user reaches this screen
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "vip-2", new ResultLoadMainPage());
        PayVipActivity activity = Robolectric.buildActivity(PayVipActivity.class).setup().get();
        waitFor(() -> activity.adapter.getItemCount() == 3 && activity.userPoints == 250);
        assertTrue(activity.pointsEnough);

        activity.findViewById(R.id.rl_alipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.btnBuy.performClick();
        waitFor(() -> activity.vipSuccessDialog != null);
        assertTrue(activity.vipSuccessDialog.dialog.isShowing());
        assertEquals(51, u.get("Points").getAsInt());
        assertEquals(1, u.get("IsVip").getAsInt());
    }
}
