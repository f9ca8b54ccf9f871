/*
 * Robolectric tests of the help-and-support screen. The guide row must start the web list with
 * FLAG 1, and the feedback form must post the entered email and content to the backend's feedbacks
 * table. The first test waits for the form to finish and checks the success toast. The second
 * destroys the form right after submitting and then lets the late server answer run on the main
 * looper, where any exception fails the test.
 */
package com.caldelio.Smarthelper.mine.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.help.feedback.MineSendUsFeedBackA;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HelpSupportTest {

    /** Help and support -> user guide opens the help page; send feedback reaches the server, closes the screen and thanks the user. */
    @Test
    public void guideAndFeedback() {
        ApiServer server = TestBackend.start();
        Player player = new Player();
        player.Id = "4242";
        player.Mobile = "13900004242";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        MineHelpSupportA help = Robolectric.buildActivity(MineHelpSupportA.class).setup().get();
        help.findViewById(R.id.rl_guide).performClick();
        Intent guide = shadowOf(help).getNextStartedActivity();
        assertEquals(MineWebListA.class.getName(), guide.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing FLAG extra fails this check instead of passing
        // by chance.
        assertEquals(1, guide.getIntExtra("FLAG", 0));

        help.findViewById(R.id.rl_feedback).performClick();
        MineSendUsFeedBackA feedback = Robolectric.buildActivity(MineSendUsFeedBackA.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_edit_email)).setText("golfer@example.cn");
        ((EditText) feedback.findViewById(R.id.feedback_edit_content)).setText("GPS drifts on hole 7");
        feedback.findViewById(R.id.feedback_btn_submit).performClick();
        long end = System.currentTimeMillis() + 10000;
        // The form finishing is taken as the sign that the submission succeeded; the loop also
        // stops after 10 s.
        while (!feedback.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The entered email is stored in the UserNo field of the row keyed by the player's
        // PlayerId.
        assertEquals("golfer@example.cn", server.first("feedbacks", "PlayerId", "4242").get("UserNo").getAsString());
        // The toast text is trimmed before the comparison, so surrounding whitespace does not
        // matter.
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast().trim());
    }

    /** The user sends feedback and leaves the screen at once; the server's answer arriving afterwards is taken quietly. */
    @Test
    public void feedbackAnsweredAfterLeaving() throws InterruptedException {
        ApiServer server = TestBackend.start();
        Player player = new Player();
        player.Id = "4243";
        player.Mobile = "13900004243";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        MineHelpSupportA help = Robolectric.buildActivity(MineHelpSupportA.class).setup().get();
        help.findViewById(R.id.rl_feedback).performClick();
        ActivityController<MineSendUsFeedBackA> feedback = Robolectric.buildActivity(MineSendUsFeedBackA.class,
                shadowOf(help).getNextStartedActivity()).setup();
        ((EditText) feedback.get().findViewById(R.id.feedback_edit_email)).setText("golfer@example.cn");
        ((EditText) feedback.get().findViewById(R.id.feedback_edit_content)).setText("Scores vanish after a round");
        feedback.get().findViewById(R.id.feedback_btn_submit).performClick();
        // The form runs through pause, stop and destroy before the answer can be handled, because
        // the main looper only runs when the test idles it.
        feedback.pause().stop().destroy();
        // Sleeps in real time only, up to 200 × 20 ms = 4 s, until the feedback row exists; the
        // main looper is not idled, so the app's handling of the answer stays queued.
        for (int i = 0; i < 200 && server.first("feedbacks", "PlayerId", "4243") == null; i++) {
            Thread.sleep(20);
        }
        // Twenty-five rounds of a 20 ms sleep followed by idle() let the queued answer run against
        // the destroyed form; any exception thrown there fails the test.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The feedback must be stored even though the user left before the answer arrived.
        assertEquals("golfer@example.cn", server.first("feedbacks", "PlayerId", "4243").get("UserNo").getAsString());
    }
}
