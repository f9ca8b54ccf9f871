package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.WxLoginEvent;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private ApiServer server;
    private JsonObject user;

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A signed-in golfer: stored by the server and in the app's session, with the Me tab's main page cached. */
    @Before
    public void signIn() {
        server = TestBackend.start();
        long id = server.nextId();
        user = new JsonObject();
        user.addProperty("Id", String.valueOf(id));
        user.addProperty("Name", "old name");
        user.addProperty("Mobile", "139" + id);
        user.addProperty("Golden", "350");
        server.table("users").add(user);
        Context context = RuntimeEnvironment.getApplication();
        Player player = new Player();
        player.Id = String.valueOf(id);
        player.Name = "old name";
        player.Mobile = "139" + id;
        PlayerStore.save(context, player);
        ResultLoadMainPage mainPage = new ResultLoadMainPage();
        mainPage.Golden = "350";
        VooCache.get(context).put(ResultLoadMainPage.class.getSimpleName() + id, mainPage);
    }

    @Test
    public void editNameUpdatesServerAndProfile() {
        MineMPersonalSetA activity = Robolectric.buildActivity(MineMPersonalSetA.class).setup().get();
        activity.findViewById(R.id.mine_membership_name_row).performClick();
        ((EditText) activity.findViewById(R.id.change_personal_data_edit)).setText("new name");
        activity.findViewById(R.id.title_action_tv).performClick();
        waitFor(() -> activity.findViewById(R.id.mine_avatar_name_txt) != null
                && "new name".contentEquals(((TextView) activity.findViewById(R.id.mine_avatar_name_txt)).getText()));
        assertEquals("new name", ((TextView) activity.findViewById(R.id.mine_avatar_name_txt)).getText().toString());
        assertEquals("new name", user.get("Name").getAsString());
        assertEquals("new name", PlayerStore.load(activity).Name);
    }

    /** My wealth -> exchange: 300 of 350 coins (whole hundreds) go to WeChat cash once WeChat hands back the openId. */
    @Test
    public void exchangeCoinsForWeChatCash() {
        MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class,
                new Intent().putExtra("coin", "350")).setup().get();
        wealth.findViewById(R.id.rl_coin).performClick();
        Intent toChange = shadowOf(wealth).getNextStartedActivity();
        ChangeCoinActivity change = Robolectric.buildActivity(ChangeCoinActivity.class, toChange).setup().get();
        assertEquals("300", ((TextView) change.findViewById(R.id.tv_coin_changed)).getText().toString());
        change.findViewById(R.id.btn_change_wx).performClick();
        Intent toWx = shadowOf(change).getNextStartedActivity();
        JumpToWxActivity wx = Robolectric.buildActivity(JumpToWxActivity.class, toWx).setup().get();
        EventBus.getDefault().post(new WxLoginEvent("openid-1"));
        waitFor(wx::isFinishing);
        assertEquals("50", user.get("Golden").getAsString());
        assertEquals(1, server.find("goldenLogs", "UserId", user.get("Id").getAsString()).size());
    }
}
