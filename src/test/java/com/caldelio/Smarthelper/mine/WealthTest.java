/*
 * Robolectric test of exchanging coins for WeChat cash. It seeds a user with 350 coins and opens
 * the Me tab so the home caches the main page that the profile reads. It then follows the profile,
 * wealth and exchange screens and delivers a fake WeChat sign-in reply through WeChatReply.
 * Afterwards the server must hold 50 coins and one coin-log row, and the exchange screen must show
 * 50 once the result is handed back.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.components.WXEntryActivity;
import com.caldelio.common.components.WeChatReply;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
public class WealthTest {

    /**
     * Advances main-looper time in 50 ms steps for up to 10 s of wall-clock time, then asserts the
     * condition so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Me -> profile -> my wealth -> exchange: 300 of 350 coins (whole hundreds) go to WeChat cash once WeChat's sign-in answers. */
    @Test
    public void exchangeCoinsForWeChatCash() {
        ApiServer server = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5151");
        user.addProperty("Golden", "350");
        // Golden is stored as a string; 350 coins with the whole-hundreds rule gives 300 to
        // exchange and leaves 50, which the later assertions check.
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5151";
        player.Mobile = "13900005151";
        PlayerStore.save(app, player);
        app.getSharedPreferences("caldelio_privacy", 0).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        // Installed before any screen is built; send() below relies on it to deliver the WeChat
        // reply.
        WeChatReply.install();

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        // the home's Play tab caches the main page, with the coins, that the profile reads
        waitFor(() -> VooCache.get(app).getAsObject(ResultLoadMainPage.class.getSimpleName() + "5151") != null);
        MineMPersonalSetA center = OlderHome.tap(home, R.id.cl_user, MineMPersonalSetA.class);
        MyWealthActivity wealth = OlderHome.tap(center, R.id.mine_wealth, MyWealthActivity.class);
        ChangeCoinActivity change = OlderHome.tap(wealth, R.id.rl_coin, ChangeCoinActivity.class);
        // 350 rounded down to whole hundreds is 300.
        assertEquals("300", ((TextView) change.findViewById(R.id.tv_coin_changed)).getText().toString());
        // Waits until the screen has created coinLogAdapter before the exchange button is pressed.
        waitFor(() -> change.coinLogAdapter != null);
        change.findViewById(R.id.btn_change_wx).performClick();
        Intent toWx = shadowOf(change).getNextStartedActivity();
        JumpToWxActivity wx = Robolectric.buildActivity(JumpToWxActivity.class, toWx).setup().get();
        // The jump screen must reach wxCheckState 1 before its button is pressed.
        waitFor(() -> wx.wxCheckState == 1);
        wx.findViewById(R.id.btn_jump_wx).performClick();

        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "openid-5151";
        // Delivers the auth reply to the entry activity registered under the
        // .wxapi.WXEntryActivity name, which must let the jump screen finish.
        WeChatReply.send(WXEntryActivity.class, ".wxapi.WXEntryActivity", reply);
        waitFor(wx::isFinishing);
        // 350 minus the 300 exchanged leaves 50, and exactly one coin-log row records the
        // exchange.
        assertEquals("50", user.get("Golden").getAsString());
        assertEquals(1, server.find("goldenLogs", "UserId", "5151").size());
        // The jump screen's result is handed back to the exchange screen by hand, since separately
        // built activities do not pass results to each other.
        shadowOf(change).receiveResult(toWx, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        // The count view must show 50 coins after the result comes back.
        waitFor(() -> "50".equals(((TextView) change.findViewById(R.id.tv_coin_count)).getText().toString()));
    }
}
