/*
 * Covers the Play tab's guide screen: checking "don't show again" and pressing Next leaves it. The
 * local account is cleared first, so the screen it opens next is the login. Two seconds of looper
 * time are run so that any delayed start is queued.
 */
package com.caldelio.Smarthelper.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.login.LoginMA;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.PlayerStore;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideATest {

    /** The Play tab's guide: "don't show again" then Next leaves it; with no account stored the login opens. */
    @Test
    public void dontShowAgainLeavesTheGuideForTheLogin() {
        TestBackend.start();
        // With no stored player, leaving the guide has no account to resume and must go to the
        // login.
        PlayerStore.clear(org.robolectric.RuntimeEnvironment.getApplication());
        WelcomeGuideA guide = Robolectric.buildActivity(WelcomeGuideA.class).setup().get();
        // The checkbox is clicked before Next so its choice is applied when the guide is left.
        guide.findViewById(R.id.dontShowAgain).performClick();
        guide.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the first queued start is read, so the login must be the first activity the guide
        // starts.
        assertEquals(LoginMA.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
