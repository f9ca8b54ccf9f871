package com.caldelio.Smarthelper.voochat.weibo.post;

import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.home.drawer.VooChatA;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.play.RoundScreensOnAPhoneTest;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import server.ApiServer;
import server.TestBackend;

/**
 * Each test grants camera and storage permissions itself before it opens any screen that asks for
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPostTest {

    /** The phone's photo library: one picture in the Camera folder. */
    private static File cameraPhoto(Application app) throws Exception {
        // The folder is named Camera so that the album's first row is labelled "Camera".
        File folder = new File(app.getExternalFilesDir(null), "Camera");
        folder.mkdirs();
        File photo = new File(folder, "tee.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under the "media" authority, so the app's MediaStore queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Ignores the selection, so every query returns the one photo whatever filter is asked
            // for.
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                // The cursor takes the requested projection, but each row holds a single value,
                // the path. MatrixCursor.addRow throws IllegalArgumentException if the projection
                // has any other number of columns.
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{photo.getPath()});
                return c;
            }
            // The remaining operations do nothing, since the album only reads.
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        return photo;
    }

    /** Me -> friends -> moments -> new post, as a member (paid, as set by the test). */
    private static BbsReleaseSpeechA newPost() {
        // User 1702 with a VipLimit value is seeded so that the walk runs as a member.
        JsonObject member = new JsonObject();
        member.addProperty("Id", "1702");
        member.addProperty("VipLimit", "2099-12-31");
        TestBackend.start().table("users").add(member);
        HomeTabActivity home = HomeStart.home("1702");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        // Lets the tab switch apply before tv_friend is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_friend).performClick();
        ImHomeActivity friends = OlderHome.follow(home, ImHomeActivity.class);
        friends.findViewById(R.id.im_home_moments).performClick();
        VooChatA feed = OlderHome.follow(friends, VooChatA.class);
        feed.findViewById(R.id.btn_voochat_new).performClick();
        return OlderHome.follow(feed, BbsReleaseSpeechA.class);
    }

    /** New post -> album: the Camera folder's photo picked goes back to the post. */
    private static void pickFromAlbum(BbsReleaseSpeechA post) {
        Application app = RuntimeEnvironment.getApplication();
        // The more button opens a popup. Its child 1 opens the album, while child 0 opens the
        // camera (see theCameraCanWriteThePhoto).
        post.findViewById(R.id.iv_fotobar_more).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();

        Intent albumIntent = next(post, ImgFileListActivity.class);
        ImgFileListActivity album = Robolectric.buildActivity(ImgFileListActivity.class, albumIntent).setup().get();
        ListView folders = album.findViewById(R.id.fh_list);
        View row = folders.getAdapter().getView(0, null, folders);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.TextView_folder_name)).getText().toString());
        assertEquals("1张", ((TextView) row.findViewById(R.id.TextView_photo_num)).getText().toString());
        folders.performItemClick(row, 0, 0);
        Intent pickIntent = next(album, ImgsActivity.class);
        ImgsActivity pick = Robolectric.buildActivity(ImgsActivity.class, pickIntent).setup().get();
        GridView grid = pick.findViewById(R.id.grid_imgs);
        // Tapping the first cell selects the one photo; the title action then confirms the choice.
        grid.getAdapter().getView(0, null, grid).performClick();
        pick.findViewById(R.id.title_action_tv).performClick();
        // Robolectric does not deliver activity results on its own. The picker's result goes to
        // the album first, and only then is the album's result read and passed on to the post, so
        // the two calls cannot be swapped.
        shadowOf(album).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        shadowOf(post).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    /** Me -> friends -> moments -> new post -> album: the folder lists its photo, the photo picked goes with the post. */
    @Test
    public void aPhotoPickedFromTheAlbumIsPosted() throws Exception {
        ApiServer server = TestBackend.start();
        // Emptying docs lets the wait below expect exactly one row, the new post.
        server.table("docs").clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = cameraPhoto(app);
        BbsReleaseSpeechA post = newPost();
        pickFromAlbum(post);

        ((EditText) post.findViewById(R.id.et_release_speech_content)).setText("Sunrise on the first tee");
        post.findViewById(R.id.title_action_tv).performClick();
        waitFor(() -> server.table("docs").size() == 1);
        JsonObject doc = server.table("docs").get(0);
        assertEquals("Sunrise on the first tee", doc.get("Content").getAsString());
        assertTrue(doc.get("Img1Url").getAsString().endsWith("_1.jpg"));
        // The source photo is still on disk after posting.
        assertTrue(photo.exists());
    }

    /** New post -> camera (the add-photo button shown with its word on a phone): the camera is handed a file it can write the photo to. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theCameraCanWriteThePhoto() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        BbsReleaseSpeechA post = newPost();
        reachable(post.findViewById(R.id.iv_fotobar_more));
        post.findViewById(R.id.iv_fotobar_more).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileOutputStream throws if the BBS folder under external storage is missing, so a
        // successful write shows the URI names a file in a folder that exists.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "caldelio/BBS/" + photo.getLastPathSegment()))) {
            out.write(new byte[] {1, 2, 3});
        }
    }

    /** On a phone: a photo picked for a new post shows its delete button with a word, which takes it off again. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aPickedPhotoIsTakenOffByItsDeleteButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        cameraPhoto(app);
        BbsReleaseSpeechA post = newPost();
        pickFromAlbum(post);
        GridView photos = post.findViewById(R.id.speech_image_grid_view);
        // Idling lays out the photo grid, so getChildAt(0) returns the picked photo's cell.
        shadowOf(Looper.getMainLooper()).idle();
        View delete = photos.getChildAt(0).findViewById(R.id.iv_delete_image);
        RoundScreensOnAPhoneTest.reachable(delete);
        delete.performClick();
        // With its only photo removed, the grid is hidden and the empty view takes its place.
        assertEquals(View.GONE, photos.getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.rl_empty_view).getVisibility());
    }
}
