/*
 * Drives screens reached from the home: a friend push that opens the chat feed, two drawer rows of
 * the older home, and the message centre. Each test saves a player first, and any backend row it
 * seeds carries that player's id. OlderHome.drawer throws an AssertionError when the expected
 * screen is not started, so reaching a screen is itself a check.
 */
package com.caldelio.helper.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.MineMPublishA;
import com.caldelio.Smarthelper.voo.live.VooMLiveMatchF;
import com.caldelio.Smarthelper.voochat.weibo.VooChatWeiboF;
import com.caldelio.Smarthelper.team.TeamTestSupport;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /** A friend push opens the ball circle over the home: the feed, and the publish action. */
    @Test
    public void aFriendPushOpensTheBallCircle() {
        TestBackend.start();
        Player me = new Player();
        me.Id = "drawer-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        // the home's Play tab has cached the main page, as it does before a push can arrive
        ResultLoadMainPage page = new ResultLoadMainPage();
        page.InfoList = new java.util.ArrayList<>();
        // The cache key is the class's simple name followed by the player id, so this entry
        // belongs to the player saved above.
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "drawer-1", page);
        // The home's setup handles the push extra at once, so the chat screen is already among the
        // started activities when setup returns.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class).putExtra("Jpush_type", "friend");
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, push).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VooChatA.class.getName(), next.getComponent().getClassName());

        // Building VooChatA from the captured intent gives it the same extras the home sent.
        VooChatA chat = Robolectric.buildActivity(VooChatA.class, next).setup().get();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VooChatWeiboF);
        // The user icon in the title bar is the publish action. Only its started intent is
        // checked; the publish screen is not built.
        chat.findViewById(R.id.title_user_iv).performClick();
        assertEquals(MineMPublishA.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer of the drawer home: live matches (the live match list) and my vouchers. */
    @Test
    public void drawerOpensLiveMatchesAndVouchers() {
        TestBackend.start();
        Player me = new Player();
        me.Id = "drawer-2";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        com.caldelio.helper.home.NewHomeA home = OlderHome.open();
        // No assertion follows because drawer itself throws if the voucher list is not started.
        // The same home is then reused for the live-match row.
        OlderHome.drawer(home, R.id.layoutVoucher, VoucherListA.class);
        LiveMatchA live = OlderHome.drawer(home, R.id.contestLayout, LiveMatchA.class);
        assertTrue(live.getSupportFragmentManager().findFragmentById(R.id.contentPanel) instanceof VooMLiveMatchF);
    }

    /** The drawer's message centre: the server's notices and my own message, newest first. */
    @Test
    public void theMessageCentreListsMyMessages() {
        ApiServer server = TestBackend.start();
        // One message is addressed to this player. Once the server's notices are added, the list
        // should hold three items, with this message at the top.
        server.table("messages").add(new com.google.gson.Gson().fromJson("{Id:'90',UserId:'drawer-3',Title:'Your tee time',"
                + "Content:'Booked for 07:00',Time:'2026-12-16 09:00:00',Type:1}", com.google.gson.JsonObject.class));
        Player me = new Player();
        me.Id = "drawer-3";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        MsgCenterA centre = OlderHome.drawer(OlderHome.open(), R.id.layoutMsgCenter, MsgCenterA.class);
        RecyclerView list = ((PullToRefreshRecyclerView) centre.findViewById(R.id.prlvMessage)).getRefreshableView();
        TeamTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The list is laid out so that the RecyclerView binds the holder for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Your tee time", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
    }
}
