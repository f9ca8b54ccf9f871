/*
 * Drives the Me tab of the home: saving a profile signature, and the update offer under settings.
 * meTab adds the user row, opens the home for that id through HomeStart and selects the Me tab.
 * offered seeds a release row, walks to the settings' version entry, returns the update dialog
 * once it shows, and removes the release row again. The tests then read the backend row or the
 * started install intent.
 */
package com.caldelio.helper.home.me;

import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.common.widgets.CustomClearEditTextExtra;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.HomeTabActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MeTabScreensTest {

    private static HomeTabActivity meTab(ApiServer server, String id) {
        JsonObject user = new JsonObject();
        user.addProperty("Id", id);
        server.table("users").add(user);
        HomeTabActivity home = HomeStart.home(id);
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Me -> my profile -> signature: the signature typed is kept as typed and saved to my account. */
    @Test
    public void aTypedSignatureIsSaved() {
        ApiServer server = TestBackend.start();
        HomeTabActivity home = meTab(server, "1706");
        home.findViewById(R.id.cl_user).performClick();
        MineMPersonalSetA profile = OlderHome.follow(home, MineMPersonalSetA.class);
        profile.findViewById(R.id.mine_personal_signature_row).performClick();
        CustomClearEditTextExtra sign = profile.findViewById(R.id.change_personal_extra_data_edit);
        // Typing in two steps checks that the custom field keeps earlier text when more is added.
        sign.editText.append("Fairways");
        sign.editText.append(" and greens");
        assertEquals("Fairways and greens", sign.getText().toString());
        profile.findViewById(R.id.title_action_tv).performClick();
        // The save reaches the stored row only after the tap, so the test polls the row from
        // server.first until a Sign field appears.
        JsonObject user = server.first("users", "Id", "1706");
        waitFor(() -> user.has("Sign"));
        assertEquals("Fairways and greens", user.get("Sign").getAsString());
    }

    /** Me -> settings -> version, with a newer release out (its file served at the path given): the update dialog. */
    private static Dialog offered(ApiServer server, String id, String file) {
        JsonObject release = new JsonObject();
        release.addProperty("OSId", "5");
        release.addProperty("ChannelCode", "");
        release.addProperty("VersionCode", "99");
        release.addProperty("ForceFlag", "0");
        release.addProperty("Description", "Faster hole maps");
        release.addProperty("DownloadUrl", file);
        server.table("releases").add(release);
        try {
            HomeTabActivity home = meTab(server, id);
            home.findViewById(R.id.tv_settings).performClick();
            MineSettingsActivity settings = OlderHome.follow(home, MineSettingsActivity.class);
            settings.findViewById(R.id.tv_version).performClick();
            // The wait requires the dialog to contain tv_update_content, so the result is the
            // update dialog itself and not whichever dialog happened to show last.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_content) != null);
            return ShadowDialog.getLatestDialog();
        } finally {
            // The row is removed in finally, even if no dialog appears, so the release does not
            // stay in the shared table for later tests.
            server.table("releases").remove(release);
        }
    }

    /** The update dialog tells of a newer release, and "later" closes it. */
    @Test
    public void aNewerReleaseIsOffered() {
        // An empty DownloadUrl is enough here, since the dialog is only shown and dismissed.
        Dialog update = offered(TestBackend.start(), "1708", "");
        assertEquals("Faster hole maps", ((TextView) update.findViewById(R.id.tv_update_content)).getText().toString());
        // This only checks that the OK button has some text, not its wording.
        assertTrue(((TextView) update.findViewById(R.id.tv_update_ok)).getText().length() > 0);
        update.findViewById(R.id.tv_update_cancel).performClick();
        assertFalse(update.isShowing());
    }

    /** The update dialog's OK downloads the release, and the installer is handed the downloaded file through the app's file provider. */
    @Test
    public void aNewerReleaseIsInstalled() throws Exception {
        ApiServer server = TestBackend.start();
        Dialog update = offered(server, "1709", "match/icon/app.jpg");
        update.findViewById(R.id.tv_update_ok).performClick();
        // A one-element array lets the lambda keep the intent it pulls. getNextStartedActivity
        // removes each intent it returns, so the value must be stored as it is read.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        try (java.io.InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
            // The install intent's data URI is opened through the content resolver, and its bytes
            // must equal the backend's hole-map.png file.
            assertArrayEquals(server.file("hole-map.png"), apk.readAllBytes());
        }
    }
}
