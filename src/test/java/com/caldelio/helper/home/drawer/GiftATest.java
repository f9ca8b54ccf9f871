/*
 * Redeems invite codes on the gift screen reached from the older home's drawer, and checks the
 * outcome on the backend and in the UI. redeem types the code and taps btnShared. The tests then
 * wait for a dialog, a toast or a coupon row, with waitFor polling the main looper for up to 10
 * seconds.
 */
package com.caldelio.helper.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.R;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class GiftATest {

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Adds a bare user row with only an Id. The tests add one for the player and one for each id
     * used as a code.
     */
    private static void user(ApiServer server, String id) {
        JsonObject u = new JsonObject();
        u.addProperty("Id", id);
        server.table("users").add(u);
    }

    /**
     * Each call opens a fresh older home and gift screen, so each redemption in a test starts from
     * a newly built code field.
     */
    private static GiftA redeem(String code) {
        GiftA gift = OlderHome.drawer(OlderHome.open(), R.id.layoutShopping_GiftCenter, GiftA.class);
        ((EditText) gift.findViewById(R.id.etGiftCode)).setText(code);
        gift.findViewById(R.id.btnShared).performClick();
        return gift;
    }

    /** A friend's invite code gives a voucher; the dialog leads to my vouchers, which list it. */
    @Test
    public void anInviteCodeGivesAVoucher() {
        ApiServer server = TestBackend.start();
        user(server, "gift-1");
        user(server, "gift-2");
        Player me = new Player();
        me.Id = "gift-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);

        GiftA gift = redeem("gift-2");
        // The confirmation comes after the server answers, so the test polls for it before
        // pressing the positive button, which starts the voucher list.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(gift).getNextStartedActivity();
        assertEquals(VoucherListA.class.getName(), next.getComponent().getClassName());

        VoucherListA vouchers = Robolectric.buildActivity(VoucherListA.class, next).setup().get();
        RecyclerView list = vouchers.findViewById(R.id.rcVouchers);
        // The voucher list loads from the backend, so the test waits until exactly one voucher,
        // the one this redemption created, is listed.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("20", vouchers.vouchers.get(0).Price);
    }

    /** My own id is refused without a request; a second code is refused by the server as already redeemed. */
    @Test
    public void ownIdAndSecondCodeAreRefused() {
        ApiServer server = TestBackend.start();
        user(server, "gift-3");
        user(server, "gift-4");
        user(server, "gift-5");
        Player me = new Player();
        me.Id = "gift-3";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);

        redeem("gift-3");
        // The toast is checked right after the tap without waiting, and no coupon row exists, so
        // the own-id case is decided before any request is made.
        assertEquals("邀请码不正确", ShadowToast.getTextOfLatestToast().trim());
        assertNull(server.first("coupons", "UserId", "gift-3"));

        redeem("gift-4");
        // Redeeming a friend's code creates the player's first coupon row. The test waits for it
        // before trying the second code, so the two redemptions do not overlap.
        waitFor(() -> server.first("coupons", "UserId", "gift-3") != null);
        redeem("gift-5");
        waitFor(() -> "该邀请码已使用，请勿重复兑换".equals(ShadowToast.getTextOfLatestToast().trim()));
        // There is still one coupon, because the refused second code added nothing.
        assertEquals(1, server.find("coupons", "UserId", "gift-3").size());
    }
}
