/*
 * Robolectric test of leaving a group round's hole map with back and choosing pause. It opens the
 * Play tab, starts a group match with a guest through PlayFragmentTest.beginGroupMatch and builds
 * the hole map from the returned intent. After the pause it checks that the screen finishes and
 * the server's match keeps Status 1.
 */
package com.caldelio.helper.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.utils.GpsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PauseRoundTest {

    /** The GPS stays on with a round's screen; the next test starts it afresh. */
    @After
    public void stopGps() {
        GpsManager.getInstance().dettach();
    }

    /** A group round's hole map, left by back: the question's "pause" leaves the map and keeps the round open to take up again. */
    @Test
    public void backOnTheHoleMapPausesTheRound() {
        ApiServer server = TestBackend.start();
        HomeTabActivity home = PlayFragmentTest.openPlayTab("1707");
        RecordMeasureA map = Robolectric.buildActivity(RecordMeasureA.class,
                PlayFragmentTest.beginGroupMatch(home, "Guest Wu", R.id.tv_record_card)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The match id comes from the Serializable "match" extra the hole map was started with,
        // and keys the server lookup at the end.
        String matchId = ((ResultGroupMatch) map.getIntent().getSerializableExtra("match")).MatchId;

        map.findViewById(R.id.img_back).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        TextView pause = question.findViewById(R.id.Exit);
        assertEquals(map.getString(R.string.option_pause_exit), pause.getText().toString());
        assertTrue(((TextView) question.findViewById(R.id.Cancel)).getText().length() > 0);
        pause.performClick();
        assertTrue(map.isFinishing());
        // Status 1 is what a freshly created group match holds in the match-start tests, so the
        // pause left the round open.
        assertEquals(1, server.first("groupMatches", "MatchId", matchId).get("Status").getAsInt());
    }
}
