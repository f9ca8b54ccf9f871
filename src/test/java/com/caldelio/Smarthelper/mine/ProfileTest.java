/*
 * Robolectric tests of the personal-info screens against the test backend: renaming the player,
 * writing a first signature, and replacing the avatar through the album-and-crop flow. Each test
 * seeds one user row and saves a matching signed-in player. It then drives the UI and advances the
 * main looper until the seeded JsonObject shows the change, failing if 10 s pass first. The loops
 * read the very JsonObject that was added to the table, relying on the backend updating that
 * object in place.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import com.caldelio.helper.config.AppConfig;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Personal center -> nickname -> type a new one -> done: the server stores it and the center shows it. */
    @Test
    public void renameMyself() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5404");
        user.addProperty("Name", "老王");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5404";
        player.Name = "老王";
        player.Mobile = "13900005404";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // the Play tab has not cached the main page: the center opens all the same
        MineMPersonalSetA center = Robolectric.buildActivity(MineMPersonalSetA.class).setup().get();
        // Tapping the name row brings up the edit field; title_action_tv is the done action that
        // submits the typed name.
        center.findViewById(R.id.mine_membership_name_row).performClick();
        ((EditText) center.findViewById(R.id.change_personal_data_edit)).setText("小王");
        center.findViewById(R.id.title_action_tv).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Waits for two things: the server row taking the new name, and the center's name view
        // being findable. The deadline is asserted inside the loop, so a timeout fails at once
        // instead of falling through.
        while (!"小王".equals(user.get("Name").getAsString()) || center.findViewById(R.id.mine_avatar_name_txt) == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("小王", ((TextView) center.findViewById(R.id.mine_avatar_name_txt)).getText().toString());
        // The new name must also reach the locally saved player, not only the screen.
        assertEquals("小王", PlayerStore.load(RuntimeEnvironment.getApplication()).Name);
    }

    /** Personal center -> signature, with none set yet -> type one -> done: the server stores it. */
    @Test
    public void writeAFirstSignature() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5406");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5406";
        player.Mobile = "13900005406";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        MineMPersonalSetA center = Robolectric.buildActivity(MineMPersonalSetA.class).setup().get();
        center.findViewById(R.id.mine_personal_signature_row).performClick();
        com.caldelio.common.widgets.CustomClearEditTextExtra sign = center.findViewById(R.id.change_personal_extra_data_edit);
        // The field starts empty because neither the seeded user row nor the saved player has a
        // signature.
        assertEquals("", sign.getText().toString());
        sign.setText("一杆进洞");
        center.findViewById(R.id.title_action_tv).performClick();
        long end = System.currentTimeMillis() + 10000;
        // has() is checked first because Gson's get() returns null for a missing property, and the
        // row has no Sign until the save arrives.
        while (!user.has("Sign") || !"一杆进洞".equals(user.get("Sign").getAsString())) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Avatar -> more -> from the album -> crop: the cropped picture goes to the server as my icon. */
    @Test
    public void pickAndCropANewAvatar() throws Exception {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5405");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5405";
        player.Mobile = "13900005405";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // Robolectric reports permissions as denied unless granted, so storage access is granted
        // before the avatar flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16x16 bitmap compressed to PNG at quality 100 yields real image bytes; these same
        // bytes serve as the album photo and the crop output, and they are compared at the end
        // with what the server serves.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png.toByteArray());

        MineMAvatarZoomA avatar = Robolectric.buildActivity(MineMAvatarZoomA.class).setup().get();
        avatar.findViewById(R.id.title_user_iv).performClick();
        ((ViewGroup) avatar.popupWindow.getContentView()).getChildAt(1).performClick();
        Intent gallery = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request with a file URI to the photo; the screen must pass that URI
        // on as the data of its crop request, as the next assertion checks.
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        // Writes the PNG to the file named by the crop intent's EXTRA_OUTPUT, which is where the
        // screen reads the cropped image after the RESULT_OK below.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png.toByteArray());
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent());
        long end = System.currentTimeMillis() + 10000;
        // The upload counts as done once the server row gains an Icon property.
        while (!user.has("Icon")) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // the server keeps the picture: the image host serves it at the address the avatar screens build
        try (java.io.InputStream served = new java.net.URL(AppConfig.getImageBaseUrl("") + "icon" + user.get("Icon").getAsString()).openStream()) {
            // The served bytes must equal the PNG exactly, so nothing between upload and image
            // host may re-encode the picture.
            assertArrayEquals(png.toByteArray(), served.readAllBytes());
        }
    }
}
