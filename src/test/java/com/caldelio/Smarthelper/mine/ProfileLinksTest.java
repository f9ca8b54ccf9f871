/*
 * Robolectric walk through the home screen's Me tab as a signed-in player whose privacy consent is
 * already recorded. After each tap the test takes the intent that the tap started and builds that
 * activity from it, so the next step runs on a live screen. It covers the QR card, the rank
 * screen, the personal center with its level rules, the invite screen, the rank screen again from
 * the center, and finally the add-coach dialog. Confirming that dialog must write the entered id
 * as the player's ParentId on the server.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.drawer.InviteFriendsA;
import com.caldelio.helper.module.me.rank.RankA;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileLinksTest {

    /** The Me tab: my QR card, my rank, the personal center with level rules, invite friends, my rank, and a coach added by id. */
    @Test
    public void meTabOpensCardRankRulesInviteAndAddsACoach() {
        ApiServer server = TestBackend.start();
        // Both ids are seeded: 5606 is the signed-in player and 5607 is the id typed into the
        // coach dialog at the end.
        for (String id : new String[] {"5606", "5607"}) {
            JsonObject user = new JsonObject();
            user.addProperty("Id", id);
            server.table("users").add(user);
        }
        Player player = new Player();
        player.Id = "5606";
        player.Name = "阿强";
        player.Mobile = "13900005606";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // Consent is set both in the persisted preferences and in the static flag before the home
        // activity is built, because setup() runs its creation at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("caldelio_privacy", 0).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        // Runs the work queued by the tab switch so the Me tab's views, such as iv_code, can be
        // found and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.iv_code).performClick();
        // getNextStartedActivity pops the intent recorded by the click; building from it gives the
        // card the same extras the home sent.
        QrCardActivity card = Robolectric.buildActivity(QrCardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("阿强", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        // The QR image is already set when setup() returns, with no looper idling in between.
        assertNotNull(card.ivCode.getDrawable());
        // The test calls TestBackend.start() again before each further navigation, but it keeps
        // querying the server object returned by the first call.
        TestBackend.start();
        home.findViewById(R.id.tv_xz).performClick();
        assertEquals(RankA.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TestBackend.start();
        home.findViewById(R.id.cl_user).performClick();
        MineMPersonalSetA center = Robolectric.buildActivity(MineMPersonalSetA.class, shadowOf(home).getNextStartedActivity()).setup().get();

        center.findViewById(R.id.mine_personal_grade_help).performClick();
        LevelRulesActivity rules = Robolectric.buildActivity(LevelRulesActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        // The rules list is filled during setup, with no waiting, and its adapter holds five rows.
        assertEquals(5, ((ListView) rules.findViewById(R.id.listView)).getAdapter().getCount());
        TestBackend.start();
        center.findViewById(R.id.mine_invite).performClick();
        InviteFriendsA invite = Robolectric.buildActivity(InviteFriendsA.class, shadowOf(center).getNextStartedActivity()).setup().get();
        assertEquals("5606", ((TextView) invite.findViewById(R.id.tvMyID)).getText().toString());
        TestBackend.start();
        center.findViewById(R.id.mine_level).performClick();
        Intent rank = null;
        // Unlike the other links, this rank screen opens only after queued work runs, so the test
        // polls for a started activity for up to 10 s; if none appears, rank stays null and the
        // assertion below throws.
        for (long end = System.currentTimeMillis() + 10000; rank == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            rank = shadowOf(center).getNextStartedActivity();
        }
        assertEquals(RankA.class.getName(), rank.getComponent().getClassName());

        TestBackend.start();
        center.findViewById(R.id.mine_jiulou_invite).performClick();
        // getLatestDialog returns the dialog shown most recently, which here is the add-coach
        // dialog opened by the click.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_teacher_add_edit)).setText("5607");
        dialog.findViewById(R.id.dialog_teacher_add_confirm).performClick();
        // The dialog closing is taken as the sign that the add request finished; the loop also
        // stops after 10 s.
        for (long end = System.currentTimeMillis() + 10000; dialog.isShowing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The coach id typed in the dialog must end up as ParentId on the player's row in the
        // backend's users table.
        assertEquals("5607", server.first("users", "Id", "5606").get("ParentId").getAsString());
    }
}
