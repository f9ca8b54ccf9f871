/*
 * Supplies the polling, seeding and login helpers that the other IM tests import, and tests friend
 * search, friend requests, accepting and refusing, and the route to the QR card. await and
 * awaitNext advance the main looper until a condition holds or an activity intent appears. user
 * and relation add JSON rows to the server's "users" and "friends" tables, and status reads a
 * relation back. login swaps the stored current player, so one test can act as several accounts in
 * turn. Each step builds the next activity from the intent the previous screen started.
 */
package com.caldelio.helper.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.mine.QrCardActivity;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.beans.Friend;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ImNewFriendsActivityTest {

    /**
     * Each round idles the main looper by 50 ms of simulated time, and the loop stops after 10 000
     * ms of real wall time; if the condition is still false then, assertTrue throws, and if it is
     * true at once, no idling happens.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Takes the first intent started since the queue was last drained; the intent is removed from
     * the shadow's queue, so a later call sees only newer starts.
     */
    public static Intent awaitNext(Activity activity) {
        List<Intent> next = new ArrayList<>();
        await(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null) next.add(i);
            return !next.isEmpty();
        });
        return next.get(0);
    }

    public static void user(ApiServer server, String id, String name, String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("Id", id);
        u.addProperty("Name", name);
        u.addProperty("Mobile", mobile);
        server.table("users").add(u);
    }

    /**
     * Each call adds one direction only. In these tests "0" marks a pending request and "1" an
     * accepted friendship.
     */
    public static void relation(ApiServer server, String from, String to, String status) {
        JsonObject r = new JsonObject();
        r.addProperty("UserId", from);
        r.addProperty("FriendId", to);
        r.addProperty("Status", status);
        r.addProperty("Remark", "");
        server.table("friends").add(r);
    }

    /**
     * Replaces the stored current player in the application context with one carrying only an Id
     * and a RongToken of "token" plus that id.
     */
    public static void login(String id) {
        Player player = new Player();
        player.Id = id;
        player.RongToken = "token" + id;
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
    }

    /**
     * Returns the status of the first from-to row, or null when no such row exists; the refusal
     * test relies on null to show deletion.
     */
    static String status(ApiServer server, String from, String to) {
        for (JsonObject r : server.find("friends", "UserId", from)) {
            if (r.get("FriendId").getAsString().equals(to)) return r.get("Status").getAsString();
        }
        return null;
    }

    static void enter(EditText input, String text) {
        input.setText(text);
        // Only an ACTION_DOWN Enter is sent, so the search must fire on key down.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * From the personal centre to the IM home, find a player by phone, ask them to be friends; they accept from their new-friends list; the
     * friends list then shows A-Z by pinyin.
     */
    @Test
    public void addsAFriendByPhoneWhoAcceptsAndListsFriendsAToZ() {
        ApiServer server = TestBackend.start();
        user(server, "nf-1", "Zoe", "13911110001");
        user(server, "nf-2", "王五", "13911110002");
        user(server, "nf-3", "Zed", "13911110003");
        user(server, "nf-4", "安娜", "13911110004");
        for (String friend : new String[]{"nf-3", "nf-4"}) {
            relation(server, "nf-1", friend, "1");
            relation(server, friend, "nf-1", "1");
        }
        login("nf-1");
        // MineMPersonalSetA is built directly here instead of through the home, so the cache entry
        // that imHome waits for is stored by hand, empty, under the same key.
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "nf-1", new ResultLoadMainPage());

        MineMPersonalSetA me = Robolectric.buildActivity(MineMPersonalSetA.class).setup().get();
        me.findViewById(R.id.mine_chat).performClick();
        ImHomeActivity home = Robolectric.buildActivity(ImHomeActivity.class, awaitNext(me)).setup().get();
        await(() -> home.findViewById(R.id.im_home_new_friends) != null);
        home.findViewById(R.id.im_home_new_friends).performClick();
        ImNewFriendsActivity add = Robolectric.buildActivity(ImNewFriendsActivity.class, awaitNext(home)).setup().get();
        // An 11-digit input is searched as a phone number.
        enter(add.findViewById(R.id.et_input), "13911110002");
        Intent profile = awaitNext(add);
        // Type 1 is the profile of a found player, while type 3, used below, is an incoming
        // request.
        assertEquals(1, profile.getIntExtra("im_detail_type", 0));
        assertEquals("王五", ((Friend) profile.getSerializableExtra("im_friend")).Name);
        ImDetailActivity detail = Robolectric.buildActivity(ImDetailActivity.class, profile).setup().get();
        // the player's level, by the rule of the user's own (V1: fewer than ten rounds)
        assertEquals("V1", ((android.widget.TextView) detail.findViewById(R.id.tv_grand)).getText().toString());
        detail.findViewById(R.id.btn_add).performClick();
        // Sending the request creates an nf-1 to nf-2 row with status "0".
        await(() -> "0".equals(status(server, "nf-1", "nf-2")));

        login("nf-2");
        ImNewFriendsActivity requests = Robolectric.buildActivity(ImNewFriendsActivity.class).setup().get();
        await(() -> requests.rvFriends.getAdapter().getItemCount() == 1);
        // The adapter count alone is not enough, because the row must be laid out as a child
        // before it can be clicked.
        await(() -> requests.rvFriends.getChildCount() == 1);
        requests.rvFriends.getChildAt(0).performClick();
        Intent apply = awaitNext(requests);
        assertEquals(3, apply.getIntExtra("im_detail_type", 0));
        ImDetailActivity accept = Robolectric.buildActivity(ImDetailActivity.class, apply).setup().get();
        accept.findViewById(R.id.btn_accept).performClick();
        // Accepting sets both directions to "1".
        await(() -> "1".equals(status(server, "nf-1", "nf-2")) && "1".equals(status(server, "nf-2", "nf-1")));

        login("nf-1");
        ImFriendsListActivity list = Robolectric.buildActivity(ImFriendsListActivity.class).setup().get();
        // The list has three entries, nf-3, nf-4 and the new nf-2, and excludes the user. By
        // pinyin, 安娜 ("an") and 王五 ("wang") both sort before "Zed".
        await(() -> list.friends != null && list.friends.size() == 3);
        assertEquals("安娜", list.friends.get(0).Name);
        assertEquals("王五", list.friends.get(1).Name);
        assertEquals("Zed", list.friends.get(2).Name);
    }

    /** A search takes 11 digits as a phone number, 8 as an ID, nothing else; refusing a request deletes it. */
    @Test
    public void rejectsOtherLengthsAndRefusesARequest() {
        ApiServer server = TestBackend.start();
        user(server, "nf-5", "Ann", "13911110005");
        user(server, "nf-6", "Bob", "13911110006");
        // A pending request from nf-5 to the logged-in nf-6 gives the refusal something to delete.
        relation(server, "nf-5", "nf-6", "0");
        login("nf-6");

        ImNewFriendsActivity add = Robolectric.buildActivity(ImNewFriendsActivity.class).setup().get();
        enter(add.findViewById(R.id.et_input), "139111");
        // Idling lets the toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.im_phone_or_id), ShadowToast.getTextOfLatestToast().trim());
        // A rejected length must not start any activity.
        assertNull(shadowOf(add).getNextStartedActivity());
        // The 8-digit account is added only after the failed search, then found by id.
        user(server, "10000042", "Cid", "13911110007");
        enter(add.findViewById(R.id.et_input), "10000042");
        assertEquals("Cid", ((Friend) awaitNext(add).getSerializableExtra("im_friend")).Name);

        Friend ann = new Friend();
        ann.FriendId = "nf-5";
        ann.Name = "Ann";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImDetailActivity.class);
        intent.putExtra("im_detail_type", 3);
        intent.putExtra("im_friend", ann);
        ImDetailActivity detail = Robolectric.buildActivity(ImDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_refuse).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> status(server, "nf-5", "nf-6") == null);
        // After refusing, the profile closes itself.
        await(detail::isFinishing);
    }

    /** Me -> friends -> new friends: the my-code button shows with its word on a phone and opens my QR card. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void myCodeButtonOpensMyQrCard() {
        TestBackend.start();
        HomeTabActivity home = HomeStart.home("nf-9");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_friend).performClick();
        ImHomeActivity friends = OlderHome.follow(home, ImHomeActivity.class);
        await(() -> friends.findViewById(R.id.im_home_new_friends) != null);
        friends.findViewById(R.id.im_home_new_friends).performClick();
        ImNewFriendsActivity add = OlderHome.follow(friends, ImNewFriendsActivity.class);
        // The code icon must pass the shared reachable check on this phone-sized configuration
        // before it is tapped.
        reachable(add.findViewById(R.id.iv_code));
        add.findViewById(R.id.iv_code).performClick();
        OlderHome.follow(add, QrCardActivity.class);
    }
}
