/*
 * Follows a group round from finishing it on the hole map to the end screen. The test confirms the
 * finish dialog, checks that the match row's status changes and that the end screen is started,
 * then shares the scorecard image through a chooser and submits a rating and feedback. The
 * player's avatar path is saved and registered with the backend first, because the share card
 * needs that image.
 */
package com.caldelio.helper.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.play.record.RecordMeasureATest;
import com.caldelio.helper.utils.ImageFileUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ShareAndFeedBackActivityTest {

    /**
     * Polls up to ten seconds, idling the main looper in 50 ms steps, and asserts the condition at
     * the end, so a timeout fails here.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ok);
    }

    /** Finishing a group round on the hole map closes the match and opens the end screen: the card is made
     * into an image (with the player's avatar from the image host) and shared, and the rating and feedback reach the server. */
    @Test
    public void finishedRoundTakesRatingAndFeedback() {
        ApiServer server = TestBackend.start();
        ResultGroupMatch match = RecordMeasureATest.begunMatch(server, "sf-1", "0");
        Player me = PlayerStore.load(RuntimeEnvironment.getApplication());
        me.Icon = "/u/sf-1.jpg"; // the share card waits for this avatar from the image host
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        TestBackend.keptImage(me.Icon);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordMeasureA.class);
        intent.putExtra("match", match);
        RecordMeasureA map = Robolectric.buildActivity(RecordMeasureA.class, intent).setup().get();
        // One second of looper time, in 50 ms steps, lets the map finish loading.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestBackend.start();
        map.findViewById(R.id.img_players).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the complaint item, which here leads to the
        // confirmation dialog handled below.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_item_complaint));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming is what closes the match and starts the end screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(ShareAndFeedBackActivity.class.getName(), next[0].getComponent().getClassName());
        // The match row's Status changes from the 1 it was created with to 3.
        assertEquals(3, server.first("groupMatches", "MatchId", match.MatchId).get("Status").getAsInt());

        ShareAndFeedBackActivity end = Robolectric.buildActivity(ShareAndFeedBackActivity.class, next[0]).setup().get();
        // The scorecard image is drawn asynchronously, and sharing needs the file, so the test
        // waits until it exists.
        waitFor(() -> new File(ImageFileUtils.getScorecardPath()).exists());
        end.findViewById(R.id.btn_share_match).performClick();
        Intent chooser = shadowOf(end).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an image share intent.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        ((RatingBar) end.findViewById(R.id.btn_share_rete)).setRating(4);
        ((EditText) end.findViewById(R.id.edit_feedback)).setText("good map");
        TestBackend.start();
        // The rating and text above are read when commit is pressed.
        end.findViewById(R.id.btn_commit_feedback).performClick();
        JsonObject[] row = new JsonObject[1];
        // The row is captured inside the wait so the assertions below use the very row that ended
        // the wait.
        waitFor(() -> (row[0] = server.first("feedback", "UserId", "sf-1")) != null);
        // The rating of 4 is stored as the string "4".
        assertEquals("4", row[0].get("Score").getAsString());
        // The FuncId the end screen sends is checked as the string "3".
        assertEquals("3", row[0].get("FuncId").getAsString());
        assertEquals("good map", row[0].get("Content").getAsString());
    }
}
