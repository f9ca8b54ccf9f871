/*
 * Covers the launcher screen on a first start and on a later start. A first start shows the
 * privacy dialog, and the choice made there either leads to the first-run guide or closes the app.
 * A later start has privacy and the guide already marked done, so a stored account's session check
 * leads either to the home or to the login. nextStarted is the shared wait: it advances the main
 * looper in 200 ms steps until the screen starts something.
 */
package com.caldelio.Smarthelper.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.home.HomeTabActivity;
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
public class WelcomeATest {

    /** Idles the main looper until an activity is started from the screen, or 10 s pass. */
    private static Intent nextStarted(Activity screen) {
        // The ten-second limit is wall-clock time; each pass only advances looper time by 200 ms,
        // so delayed starts such as the splash's come due after a few passes.
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(screen).getNextStartedActivity();
        }
        // Fails with "nothing started" once the limit passes; a non-null intent is returned to the
        // caller.
        assertNotNull("nothing started", next);
        return next;
    }

    /** First start: the privacy terms; agreeing records it, the splash plays and the first-run guide opens. */
    @Test
    public void agreeingToThePrivacyTermsOpensTheGuide() {
        TestBackend.start();
        WelcomeA welcome = Robolectric.buildActivity(WelcomeA.class).setup().get();
        // The privacy dialog is opened during setup, so at this point it is the most recent
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.privacy_text);
        assertTrue(text.getText().toString().contains(welcome.getString(R.string.app_privacy_tips2)));
        // The left button is the agree choice, as the static flag on the next line confirms.
        dialog.findViewById(R.id.dialog_left_button).performClick();
        assertTrue(SmartHelperApplication.privacyAgreed);
        assertNotNull(welcome.findViewById(R.id.ll_loading));
        // The wait in nextStarted is what lets the splash run before the guide opens.
        assertEquals(InitGuideActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** Refusing the terms closes the app and asks again next time. */
    @Test
    public void refusingThePrivacyTermsCloses() {
        TestBackend.start();
        WelcomeA welcome = Robolectric.buildActivity(WelcomeA.class).setup().get();
        // The right button refuses, which closes the screen without storing agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
        assertTrue(welcome.isFinishing());
        // The key is read with a false default, so a refusal that writes nothing still reads as
        // not agreed and the dialog comes back next start.
        assertFalse(welcome.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE)
                .getBoolean("caldelio_privacy_key", false));
    }

    /** A later start checks the stored session: accepted it opens the home, rejected the login. */
    @Test
    public void aLaterStartResumesTheStoredSession() {
        ApiServer server = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // Agreement is stored, both on disk and in the static flag, so no privacy dialog blocks
        // the later start.
        app.getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE).edit().putBoolean("caldelio_privacy_key", true).commit();
        // The first-run guide key includes the version code: for version code 12 it is
        // "initGuide12". Marking it true skips the guide.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("initGuide" + CommonUtils.getVersionCode(app), true).commit();
        SmartHelperApplication.privacyAgreed = true;
        // The server account and the local Player share id, mobile and password, so the session
        // check started by WelcomeA should accept the stored account.
        JsonObject user = new JsonObject();
        user.addProperty("Id", "1501");
        user.addProperty("Mobile", "13800001501");
        user.addProperty("Password", "pw1501");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "1501";
        player.Mobile = "13800001501";
        player.Password = "pw1501";
        PlayerStore.save(app, player);

        WelcomeA welcome = Robolectric.buildActivity(WelcomeA.class).setup().get();
        assertEquals(HomeTabActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After another second of looper time nothing more is queued, so the home is started once
        // only.
        assertNull("the home opens once", shadowOf(welcome).getNextStartedActivity());

        // The server-side password now differs from the stored one, so the next start's check
        // should be rejected.
        user.addProperty("Password", "changed elsewhere");
        TestBackend.start();
        WelcomeA again = Robolectric.buildActivity(WelcomeA.class).setup().get();
        // A rejected session sends the start to the login screen instead of the home.
        assertEquals(LoginMA.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
