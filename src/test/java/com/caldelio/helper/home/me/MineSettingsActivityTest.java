/*
 * Robolectric tests that drive the Me tab's settings screen into account deletion and the version
 * check. Each test seeds the test backend with a user row or saves a local player, then opens the
 * home. It switches the bottom navigation to Me and follows taps screen by screen, building each
 * next screen from the intent Robolectric recorded. Async outcomes are awaited with bounded loops
 * that advance the main looper. The results are then asserted against the UI, the local player
 * store and the server's users table.
 */
package com.caldelio.helper.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import android.support.design.widget.BottomNavigationView;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.helper.user.LogoutActivity;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.PlayerStore;
import server.AccountPaths;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MineSettingsActivityTest {

    /** Home -> Me -> settings: its one Delete account row opens the Delete account screen: confirmed, the server drops the account and the login opens. */
    @Test
    public void deregisteringRemovesTheAccount() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "1801");
        user.addProperty("Mobile", "13800001801");
        // The user row is added before the home opens; the deletion test ends by expecting this
        // row gone from the users table.
        server.table("users").add(user);
        HomeTabActivity home = HomeStart.home("1801");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        // Each hop, home to settings and settings to the logout screen, goes through
        // OlderHome.tap, which hands back the next screen typed as the given class.
        MineSettingsActivity settings = OlderHome.tap(home, R.id.tv_settings, MineSettingsActivity.class);
        // one row deletes the account (llLol, shown with it, is its divider)
        int deleteRows = 0;
        // Rows are reached through the divider's parent, so the count covers every sibling of
        // llLol.
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.llLol).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row is either the label itself or a group whose first child is the label. Only
            // these two shapes are checked, so a label nested deeper is not counted.
            View row = rows.getChildAt(i) instanceof ViewGroup ? ((ViewGroup) rows.getChildAt(i)).getChildAt(0) : rows.getChildAt(i);
            // contentEquals compares against any CharSequence, so styled text from getText() still
            // matches the plain string.
            if (row instanceof TextView && "Delete account".contentEquals(((TextView) row).getText())) deleteRows++;
        }
        assertEquals(1, deleteRows);

        LogoutActivity logout = OlderHome.tap(settings, R.id.tv_logout, LogoutActivity.class);
        assertEquals("Delete account", ((TextView) logout.findViewById(R.id.tv_title)).getText().toString());
        // Called again right before the click that reaches the server; the final assertion still
        // reads through the earlier server handle.
        TestBackend.start();
        logout.findViewById(R.id.exitAccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s of wall time, each round advancing the main looper by 100 ms of
        // scheduled time. peek leaves the recorded start in place for the assertion below.
        while (shadowOf(logout).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // getNextStartedActivity takes the recorded intent off the queue; it must be the login
        // screen and no other.
        assertEquals(LoginMA.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.first("users", "Id", "1801"));
    }

    /** The delete-account call fails on the server: the account stays signed in and no login page opens. */
    @Test
    public void aFailedDeregisterKeepsTheAccount() throws InterruptedException {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "1803");
        user.addProperty("Mobile", "13800001803");
        server.table("users").add(user);
        AtomicBoolean asked = new AtomicBoolean();
        // Replaces the removeUser route with one that sets the flag and then throws, so the call
        // fails. The flag lets the wait below end once the request has arrived.
        server.route("viper/removeUser", c -> { asked.set(true); throw new IllegalStateException("down"); });
        try {
            HomeTabActivity home = HomeStart.home("1803");
            ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
            MineSettingsActivity settings = OlderHome.tap(home, R.id.tv_settings, MineSettingsActivity.class);
            LogoutActivity logout = OlderHome.tap(settings, R.id.tv_logout, LogoutActivity.class);
            TestBackend.start();
            logout.findViewById(R.id.exitAccount).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            long end = System.currentTimeMillis() + 10000;
            // Ends when the handler was reached and the server reports answeredAll, or after 10 s.
            while (!(asked.get() && server.answeredAll()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // the failure reaches the screen on the main looper
            for (int i = 0; i < 20 && shadowOf(logout).peekNextStartedActivity() == null; i++) {
                // Real sleeps of 50 ms, at most 20 of them (1 s), give time for work posted to the
                // main looper from elsewhere. The loop stops early if a screen start is recorded,
                // which the next assertion then rejects.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(shadowOf(logout).peekNextStartedActivity());
            // The locally stored player is still 1803, so the failed call left the account in
            // place.
            assertEquals("1803", PlayerStore.load(logout).Id);
        } finally {
            // Placed in finally so it runs even when an assertion above fails; it gets the same
            // server whose removeUser route was replaced in this test.
            AccountPaths.register(server);
        }
    }

    /** Home -> Me -> settings -> version: no stored release is newer than the installed app, so the app says it is the newest. */
    @Test
    public void versionCheckSaysTheAppIsTheNewest() {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // Privacy consent is set both in the shared preferences and in the application's static
        // flag, before the home is built. commit() writes synchronously, unlike apply().
        app.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE).edit().putBoolean("caldelio_privacy_key", true).commit();
        SmartHelperApplication.privacyAgreed = true;
        Player player = new Player();
        player.Id = "1802";
        player.Mobile = "13800001802";
        // The player is saved only locally; this test adds no users row to the server.
        PlayerStore.save(app, player);

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.start();
        home.findViewById(R.id.tv_settings).performClick();
        // Robolectric records the started intent but does not launch it, so the settings screen is
        // built from that intent here.
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestBackend.start();
        settings.findViewById(R.id.tv_version).performClick();
        String newest = app.getString(R.string.common_newest_version);
        long end = System.currentTimeMillis() + 10000;
        // String.valueOf turns a missing toast (null) into the text "null", so the loop keeps
        // waiting instead of throwing. trim drops whitespace around the toast text.
        while (!newest.equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(newest, String.valueOf(ShadowToast.getTextOfLatestToast()).trim());
    }
}
