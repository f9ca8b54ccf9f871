package com.caldelio.Smarthelper.team.createTeam;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamCreateTeamATest {

    /** Team tab -> create a team: name, founding date on the wheels, home course near me; the last step makes the team, its logo kept at the image host. */
    @Test
    public void aTeamIsCreatedWithItsDateAndHomeCourse() throws Exception {
        ApiServer server = loginAs("leader-1703");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.551);
        fix.setLongitude(113.951);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        FragmentActivity home = teamTab();
        home.findViewById(R.id.create_team_layout).performClick();
        TeamCreateTeamA create = OlderHome.follow(home, TeamCreateTeamA.class);
        ((EditText) create.findViewById(R.id.team_name)).setText("Sandpipers");
        create.findViewById(R.id.relativeLayout_date).performClick();
        TestBackend.start();
        create.datePopup.getContentView().findViewById(R.id.bt_take_camera).performClick();

        TestBackend.start();
        create.findViewById(R.id.relativeLayout_course).performClick();
        Intent pick = next(create, TeamCreateCourseList.class);
        TeamCreateCourseList courses = Robolectric.buildActivity(TeamCreateCourseList.class, pick).setup().get();
        ListView near = courses.findViewById(R.id.list_view_4);
        waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() > 0);
        near.performItemClick(null, 0, 0);
        courses.findViewById(R.id.title_action_tv).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());

        TestBackend.start();
        create.findViewById(R.id.button_submit).performClick();
        TeamCreateSetIdentity identity = OlderHome.follow(create, TeamCreateSetIdentity.class);
        ((EditText) identity.findViewById(R.id.name_input)).setText("Skipper");
        identity.findViewById(R.id.confirm_button_2).performClick();
        waitFor(identity::isFinishing);
        JsonObject team = server.first("teams", "TeamName", "Sandpipers");
        assertEquals("leader-1703", team.get("TeamLeaderId").getAsString());
        assertEquals("101", team.get("TeamOwnerCourseId").getAsString());
        // the logo it sent is kept: the image host serves it where the team lists look for it
        try (InputStream served = new URL(AppConfig.getImageBaseUrl("") + "icon" + team.get("TeamLogo").getAsString()).openStream()) {
            assertArrayEquals(Base64.getDecoder().decode(identity.userPhoto), served.readAllBytes());
        }
    }
}
