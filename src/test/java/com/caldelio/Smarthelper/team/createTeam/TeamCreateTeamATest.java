/*
 * Walks the team tab's create-team page at phone size under Robolectric against the fake backend.
 * The flow covers a logo from the album through a crop step, a name, a founding date on the
 * wheels, and a home course found near a faked location, ending on TeamCreateSetIdentity.
 * createTeamPage logs in a leader and follows the create-team tap to the page. The shorter tests
 * use it to exercise the date popup's confirm and close buttons and the back key. Pages started
 * for a result are built or followed from the recorded Intent, and their results are handed back
 * by hand through receiveResult.
 */
package com.caldelio.Smarthelper.team.createTeam;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamCreateTeamATest {

    /** The team tab's create-team entry, tapped by the given leader: the page it opens. */
    private static TeamCreateTeamA createTeamPage(String leader) {
        loginAs(leader);
        FragmentActivity home = teamTab();
        home.findViewById(R.id.create_team_layout).performClick();
        // follow yields the TeamCreateTeamA page that the tap opened, so each test begins on a
        // fresh create page.
        return OlderHome.follow(home, TeamCreateTeamA.class);
    }

    /** Team tab -> create a team at phone size: logo from the album, name, founding date on the wheels, home course near me; the last step makes the team. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aTeamIsCreatedWithItsLogoDateAndHomeCourse() throws Exception {
        ApiServer server = loginAs("leader-1703");
        Application app = RuntimeEnvironment.getApplication();
        // Granting location permissions and setting a network fix gives the course list a position
        // to search from. Its first nearby course is the one stored below as id 101.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.551);
        fix.setLongitude(113.951);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        FragmentActivity home = teamTab();
        home.findViewById(R.id.create_team_layout).performClick();
        TeamCreateTeamA create = OlderHome.follow(home, TeamCreateTeamA.class);
        for (int row : new int[] {R.id.relativeLayout_logo, R.id.relativeLayout_name, R.id.relativeLayout_date,
                R.id.relativeLayout_course, R.id.button_submit}) {
            // Each row and the submit button is checked reachable on the configured phone screen
            // before the flow starts.
            reachable(create.findViewById(row));
        }
        // the logo: a photo from the album, cropped by the phone's crop app
        ComponentName cropper = new ComponentName("com.android.gallery3d", "com.android.gallery3d.Crop");
        // Registers an activity with a CROP intent filter for image data, so an activity matches
        // the crop Intent the page sends after the album pick.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        crops.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, crops);
        create.findViewById(R.id.relativeLayout_logo).performClick();
        ((ViewGroup) create.logoPopup.getContentView()).getChildAt(1).performClick();
        // Tapping the popup's second child started the album pick for a result, and its Intent is
        // captured here so it can be answered.
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 16x16 PNG written to the cache directory is returned as the album's chosen file Uri.
        File photo = new File(app.getCacheDir(), "logo.png");
        Files.write(photo.toPath(), png.toByteArray());
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        // The album result makes the page start the crop. The test writes the PNG to the
        // EXTRA_OUTPUT path the page gave the crop, then reports success with an empty Intent, so
        // the cropped image exists only in that file.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png.toByteArray());
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ((EditText) create.findViewById(R.id.team_name)).setText("Sandpipers");
        create.findViewById(R.id.relativeLayout_date).performClick();
        TestBackend.start();
        // bt_take_camera in the date popup confirms the wheels' current date.
        create.datePopup.getContentView().findViewById(R.id.bt_take_camera).performClick();

        TestBackend.start();
        create.findViewById(R.id.relativeLayout_course).performClick();
        Intent pick = next(create, TeamCreateCourseList.class);
        TeamCreateCourseList courses = Robolectric.buildActivity(TeamCreateCourseList.class, pick).setup().get();
        ListView near = courses.findViewById(R.id.list_view_4);
        waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() > 0);
        // The first nearby course is clicked by position with a null view, and the title action
        // then confirms the choice.
        near.performItemClick(null, 0, 0);
        courses.findViewById(R.id.title_action_tv).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());

        TestBackend.start();
        create.findViewById(R.id.button_submit).performClick();
        // Submitting opens TeamCreateSetIdentity, where the nickname step makes the team on the
        // server.
        TeamCreateSetIdentity identity = OlderHome.follow(create, TeamCreateSetIdentity.class);
        ((EditText) identity.findViewById(R.id.name_input)).setText("Skipper");
        identity.findViewById(R.id.confirm_button_2).performClick();
        waitFor(identity::isFinishing);
        JsonObject team = server.first("teams", "TeamName", "Sandpipers");
        assertEquals("leader-1703", team.get("TeamLeaderId").getAsString());
        assertEquals("101", team.get("TeamOwnerCourseId").getAsString());
        // the image host serves the logo the team was made with
        try (InputStream served = new URL(AppConfig.getImageBaseUrl("") + "icon" + team.get("TeamLogo").getAsString()).openStream()) {
            assertTrue(BitmapFactory.decodeStream(served).getWidth() > 0);
        }
    }


    /** The founding year wheel turned back one year, then confirm: the page shows last year's date. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theFoundingYearTurnedOnTheWheelIsTheOneTaken() {
        TeamCreateTeamA create = createTeamPage("leader-1704");
        create.findViewById(R.id.relativeLayout_date).performClick();
        // One step back on the year wheel, then confirming, should write last year into dateText.
        HomeStart.roll(create.yearWheel, -1);
        TestBackend.start();
        create.datePopup.getContentView().findViewById(R.id.bt_take_camera).performClick();
        int last = CommonUtils.getCalendarField(Calendar.YEAR) - 1;
        assertTrue(create.dateText.getText().toString(), create.dateText.getText().toString().startsWith(last + "年"));
    }

    /** A founding date confirmed, the picker reopened, its year turned and closed without confirming: the next confirm keeps the confirmed date. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void closingThePickerKeepsTheConfirmedDate() {
        TeamCreateTeamA create = createTeamPage("leader-1705");
        create.findViewById(R.id.relativeLayout_date).performClick();
        HomeStart.roll(create.yearWheel, -1);
        TestBackend.start();
        create.datePopup.getContentView().findViewById(R.id.bt_take_camera).performClick();
        String taken = create.dateText.getText().toString();
        create.findViewById(R.id.relativeLayout_date).performClick();
        HomeStart.roll(create.yearWheel, -1);
        TestBackend.start();
        // bt_exclude closes the popup without confirming, after the year wheel was turned again.
        create.datePopup.getContentView().findViewById(R.id.bt_exclude).performClick();
        create.findViewById(R.id.relativeLayout_date).performClick();
        TestBackend.start();
        // Reopening and confirming at once must give the same text as the earlier confirm. This
        // shows that the wheels were reset to the confirmed date, not left on the turned year.
        create.datePopup.getContentView().findViewById(R.id.bt_take_camera).performClick();
        assertEquals(taken, create.dateText.getText().toString());
    }

    /** The hardware back key with the team's name filled in asks first and keeps the page. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theBackKeyAsksFirst() {
        TeamCreateTeamA create = createTeamPage("leader-1706");
        ((EditText) create.findViewById(R.id.team_name)).setText("Curlews");
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(create.exitDialog.isShowing());
        assertFalse(create.isFinishing());
    }
}
