/*
 * Robolectric test of the points flow against the fake backend. A scanned invite code credits both
 * the inviter and the scanning user with points. The scanning user then spends points on a year of
 * VIP and opens My Points from the drawer, which shows the balance and one row per change in
 * order. The waits pump the main looper until the server has answered every pending request.
 */
package com.caldelio.helper.module.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.helper.R;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.drawer.InviteFriendsA;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;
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
public class MyPointActivityTest {

    /**
     * Polls for up to 10 s of real time, advancing the main looper 50 ms per round; the final
     * assert fails the test at the timeout.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /**
     * A friend's install code scanned earns points, which then pay a year of VIP (199); my points (from the drawer) list
     * both, with what is left; the invite button opens the invite screen.
     */
    @Test
    public void theInviteCreditAndTheVipPaymentAreListed() {
        ApiServer server = TestBackend.start();
        // Both users start at 200 points so each credit and charge can be checked as a difference.
        for (String id : new String[]{"pt-0", "pt-1"}) {
            JsonObject u = new JsonObject();
            u.addProperty("Id", id);
            u.addProperty("Points", 200);
            server.table("users").add(u);
        }
        Player player = new Player();
        player.Id = "pt-1";
        player.Mobile = "13800000001";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // The decoded text carries the inviter's Id, pt-0, in its c parameter.
        scanner.handleDecodedText("https://m.scanapp.example/appinstall.html?c=pt-0");
        // answeredAll is waited on too, so no pending request is still changing the points when
        // the assert runs.
        waitFor(() -> server.first("invites", "PlayerId", "pt-1") != null && server.answeredAll());
        // The inviter goes from 200 to 250, a credit of 50.
        assertEquals(250, server.first("users", "Id", "pt-0").get("Points").getAsInt());

        NewHomeA home = OlderHome.open();
        MineMPersonalSetA center = OlderHome.drawer(home, R.id.imageViewTitle, MineMPersonalSetA.class);
        PayVipActivity vip = OlderHome.tap(center, R.id.mine_open_vip, PayVipActivity.class);
        // pt-1 also holds 250 after its own 50 credit, and three VIP options are listed.
        waitFor(() -> vip.userPoints == 250 && vip.adapter.getItemCount() == 3);
        vip.findViewById(R.id.rl_alipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        vip.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> vip.vipSuccessDialog != null);

        MyPointActivity activity = OlderHome.drawer(home, R.id.point_layout, MyPointActivity.class);
        TextView total = activity.findViewById(R.id.tv_point);
        waitFor(() -> total.getText().length() > 0);
        // The VIP year costs 199 points: 250 - 199 = 51.
        assertEquals("51", total.getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Two history rows in order: the sharing credit first, then the spend.
        assertEquals(2, list.getChildCount());
        assertEquals("Sharing +50 points", row(list, 0));
        assertEquals("Points spent -199 points", row(list, 1));

        activity.findViewById(R.id.button_invite).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFriendsA.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Joins a row's type text and point text with one space so each row can be checked with a
     * single string.
     */
    private static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_type)).getText() + " "
                + ((TextView) list.getChildAt(i).findViewById(R.id.tv_point)).getText();
    }
}
