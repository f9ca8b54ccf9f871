package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.bean.WxLoginEvent;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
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

    /** My wealth -> exchange: 300 of 350 coins (whole hundreds) go to WeChat cash once WeChat hands back the openId. */
    @Test
    public void exchangeCoinsForWeChatCash() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5151");
        user.addProperty("Golden", "350");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5151";
        player.Mobile = "13900005151";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class,
                new Intent().putExtra("coin", "350")).setup().get();
        wealth.findViewById(R.id.rl_coin).performClick();
        ChangeCoinActivity change = Robolectric.buildActivity(ChangeCoinActivity.class,
                shadowOf(wealth).getNextStartedActivity()).setup().get();
        assertEquals("300", ((TextView) change.findViewById(R.id.tv_coin_changed)).getText().toString());
        change.findViewById(R.id.btn_change_wx).performClick();
        Intent toWx = shadowOf(change).getNextStartedActivity();
        assertEquals("300", toWx.getStringExtra("coin_exchange_rmb"));
        JumpToWxActivity wx = Robolectric.buildActivity(JumpToWxActivity.class, toWx).setup().get();
        EventBus.getDefault().post(new WxLoginEvent("openid-1"));
        long end = System.currentTimeMillis() + 10000;
        while (!wx.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("50", user.get("Golden").getAsString());
        assertEquals(1, server.find("goldenLogs", "UserId", "5151").size());
    }
}
