/*
 * Opens the team record-player screen, a screen built on the shared base screen, for a logged-in
 * player. It then clicks the title bar's action text and checks the result code the screen sets
 * before closing. The click must reach the screen's own handler for that code to appear.
 */
package com.caldelio.helper.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.TeamTestSupport;
import com.caldelio.Smarthelper.team.recordPlayer.TeamScoreCardRecordPlayerA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    /** The base screen's title-bar word is the action view the screens handle: "finish" leaves the record-player screen. */
    @Test
    public void theTitleBarActionReachesTheScreen() {
        // A stored login is needed before the screen is built.
        TeamTestSupport.loginAs("bar-1");
        TeamScoreCardRecordPlayerA players = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class,
                new Intent().putExtra("TeamId", "t-bar").putExtra("MatchId", "m-bar")).setup().get();
        // The backend is started after setup, so requests made from the click go to a fresh
        // server.
        TestBackend.start();
        players.findViewById(R.id.title_action_tv).performClick();
        // The check compares the raw result code the screen sets when the action word is clicked.
        assertEquals(100010, shadowOf(players).getResultCode());
    }
}
