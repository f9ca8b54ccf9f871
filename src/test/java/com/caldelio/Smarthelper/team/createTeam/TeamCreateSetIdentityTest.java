/*
 * Tests the last create-team step, TeamCreateSetIdentity, under Robolectric against a fake
 * ApiServer. newTeam builds the extras that the earlier steps pass on. Each test starts the screen
 * from those extras, taps confirm, and then checks the server's teams and team_members tables,
 * along with the screen's result or its flags.
 */
package com.caldelio.Smarthelper.team.createTeam;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.beans.TeamMyTeamBean;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TeamPaths;

@RunWith(RobolectricTestRunner.class)
public class TeamCreateSetIdentityTest {

    /**
     * The logo is an 8x8 ARGB bitmap compressed to PNG at quality 100, so the extra carries real
     * image bytes. The year, month and day extras are joined into the TeamCreateTeam value the
     * first test asserts, with the month taken as given rather than zero-based.
     */
    private static Intent newTeam(String name) {
        ByteArrayOutputStream logo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo);
        return new Intent().putExtra("Logo", logo.toByteArray()).putExtra("teamName", name)
                .putExtra("OwnerCourseId", "55").putExtra("OwnerCourseName", "Lakeside").putExtra("teamCoutent", "weekend golfers")
                .putExtra("PlayerId", "leader-501").putExtra("playerName", "Captain").putExtra("userPhotoTemp", "")
                .putExtra("currentYear", 2026).putExtra("currentMonth", 3).putExtra("currentDate", 9);
    }

    /** The last step of creating a team: the leader's nickname is sent, the team exists with its creator as leader. */
    @Test
    public void confirmingTheNicknameCreatesTheTeam() {
        ApiServer server = loginAs("leader-501");
        TeamCreateSetIdentity identity = Robolectric.buildActivity(TeamCreateSetIdentity.class, newTeam("Condors")).setup().get();
        ((EditText) identity.findViewById(R.id.name_input)).setText("Skipper");
        identity.findViewById(R.id.confirm_button_2).performClick();
        waitFor(identity::isFinishing);
        JsonObject created = server.first("teams", "TeamName", "Condors");
        assertEquals("leader-501", created.get("TeamLeaderId").getAsString());
        assertEquals("20260309", created.get("TeamCreateTeam").getAsString());
        // The nickname typed here is stored on the leader's team_members row, found by the new
        // team's id.
        assertEquals("Skipper", server.first("team_members", "TeamId", created.get("TeamId").getAsString()).get("Nickname").getAsString());
        Intent result = shadowOf(identity).getResultIntent();
        // The result Intent carries isCreateOk and a TeamMyTeamBean whose TeamId matches the
        // server row.
        assertTrue(result.getBooleanExtra("isCreateOk", false));
        assertEquals(created.get("TeamId").getAsString(), ((TeamMyTeamBean) result.getSerializableExtra("teamMyTeamBean")).TeamId);
    }

    /** A name another team has: the screen closes with the name-conflict flag set, and no second team is made. */
    @Test
    public void aTakenNameIsRefused() {
        ApiServer server = loginAs("leader-502");
        // A different leader already owns a team named Falcons, so the create below hits the name
        // check.
        team(server, "t-falcons", "Falcons", "leader-599");
        TeamCreateSetIdentity identity = Robolectric.buildActivity(TeamCreateSetIdentity.class, newTeam("Falcons")).setup().get();
        identity.findViewById(R.id.confirm_button_2).performClick();
        waitFor(identity::isFinishing);
        // teamNameConflict is a static field, so it is read from the class after the screen has
        // closed.
        assertTrue(TeamCreateSetIdentity.teamNameConflict);
        assertEquals(1, server.find("teams", "TeamName", "Falcons").size());
    }

    /** The create-team call fails on the server: the loading dialog goes away, so the screen can be used again. */
    @Test
    public void aFailedCreateLeavesTheScreenUsable() {
        ApiServer server = loginAs("leader-503");
        // This route handler throws, so the createTeam call fails on the server side.
        server.route("team/createTeam", c -> { throw new IllegalStateException("down"); });
        try {
            TeamCreateSetIdentity identity = Robolectric.buildActivity(TeamCreateSetIdentity.class, newTeam("Wrens")).setup().get();
            identity.findViewById(R.id.confirm_button_2).performClick();
            // The wait needs the loading dialog to exist and then to be hidden, so it does not
            // pass before the dialog was ever shown.
            waitFor(() -> identity.loadingDialog != null && !identity.loadingDialog.isShowing());
            assertFalse(identity.loadingDialog.isShowing());
            assertTrue(server.find("teams", "TeamName", "Wrens").isEmpty());
        } finally {
            // Re-registers the normal team routes on the server, so the throwing handler does not
            // remain for later use of the same server.
            TeamPaths.register(server);
        }
    }
}
