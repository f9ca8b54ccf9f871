/*
 * Exercises the QR scanner on each way a code can arrive: a camera preview frame, a gallery file,
 * a content URI with no file path, decoded text handed over directly, and a shared invite poster
 * scanned by a second account. Each test starts the stub backend and builds or follows
 * QrCodeActivity, then feeds it input. It then polls the main looper for up to 10 s until a next
 * activity or a server record appears, because decoding and server calls finish asynchronously.
 * qrPicture writes the PNG files that the file-based tests load.
 */
package com.caldelio.kaola.qrcodescanner.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.drawer.InviteFriendsA;
import com.caldelio.helper.match.AddSucA;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.account.PlayerStore;
import camera.CameraManager;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /** The camera sees a friend's match code: the frame is decoded, the player joins the match on the server and the joined screen opens. */
    @Test
    public void scanningAMatchCodeJoinsTheMatch() throws Exception {
        ApiServer server = TestBackend.start();
        // A match with no players yet, so the first entry of Players after the scan can only be
        // the scanning player.
        JsonObject match = new JsonObject();
        match.addProperty("MatchId", "7701");
        match.addProperty("Status", 0);
        match.add("Players", new JsonArray());
        server.table("groupMatches").add(match);
        Player player = new Player();
        player.Id = "5202";
        player.Mobile = "13900005202";
        // The stored player is the one expected to join the match, as the final assertion on
        // PlayerId 5202 checks.
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // The camera feature and permission are declared before the activity is built, so its
        // camera setup sees a device with a camera and granted access.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // ShadowMediaPlayer throws on a data source it has no media info for. Answering every
        // source with empty info lets any sound played on a scan go through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // The shadow surface never calls back on its own, so the test calls surfaceCreated itself
        // before it reads the camera.
        scanner.surfaceCreated(scanner.surfaceView.getHolder());
        // The opened Camera sits in a private field of the CameraManager singleton and is read by
        // reflection to reach its shadow.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.getInstance());
        Camera.Parameters parameters = camera.getParameters();
        // Sets the camera's preview size to 240 x 240 so its parameters agree with the size of the
        // frame built below.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode("add_match:7701", BarcodeFormat.QR_CODE, 240, 240);
        // Only the brightness plane. In the default NV21 preview format the first width x height
        // bytes are luminance, so this frame is 57,600 bytes. Dark modules are 0 and light ones
        // 255, which the cast stores as -1 with the same bits.
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                frame[y * 240 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame to the preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);

        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        // Each pass advances the looper by 50 ms and checks for a started activity, stopping at
        // the first one or after 10 s of wall-clock time.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(scanner).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(AddSucA.class.getName(), next.getComponent().getClassName());
        assertEquals("7701", next.getStringExtra("match_id"));
        assertEquals("5202", match.getAsJsonArray("Players").get(0).getAsJsonObject().get("PlayerId").getAsString());
    }

    /** A code picked from the gallery is decoded from the image file; plain text shows on the result screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryImageWithPlainTextShowsTheText() throws Exception {
        TestBackend.start();
        File file = qrPicture("tee time 8:30", "code.png");
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // The picked image comes back through onActivityResult with a file URI, as a gallery
        // result would.
        scanner.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(scanner).getNextStartedActivity();
        }
        assertEquals(QrCodeResultActivity.class.getName(), next.getComponent().getClassName());
        // The result screen is built from the very intent the scanner started, so it shows the
        // text the scanner placed in it.
        QrCodeResultActivity shown = Robolectric.buildActivity(QrCodeResultActivity.class, next).setup().get();
        assertEquals("tee time 8:30", ((android.widget.TextView) shown.findViewById(com.caldelio.Smarthelper.R.id.tvTest)).getText().toString());
    }

    /** A code picked from a photo app whose pictures have no file path (a cloud album) is copied and decoded; its text shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCloudAlbumPictureWithoutAPathIsDecoded() throws Exception {
        TestBackend.start();
        File file = qrPicture("cloud album 5641", "cloud5641.png");
        // Set before the provider is registered, since both query and openFile read this static
        // field.
        CloudAlbum.picture = file;
        // Registers the provider under the authority that the content URI given to the scanner
        // uses.
        Robolectric.setupContentProvider(CloudAlbum.class, "cloud5641.photos.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // The title action starts a pick activity. Its intent is taken back so the result can be
        // paired with that request.
        scanner.findViewById(R.id.title_action_tv).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        // receiveResult routes the content URI to the scanner's result handling for the captured
        // pick request.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud5641.photos.example/photo/1")));

        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(scanner).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(QrCodeResultActivity.class.getName(), next.getComponent().getClassName());
        QrCodeResultActivity shown = Robolectric.buildActivity(QrCodeResultActivity.class, next).setup().get();
        assertEquals("cloud album 5641", ((android.widget.TextView) shown.findViewById(R.id.tvTest)).getText().toString());
    }

    /** A photo app whose rows carry a name but no _data column, as cloud albums do. */
    public static class CloudAlbum extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test fills it in
         * before registration.
         */
        static File picture;

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only _id and _display_name columns. A lookup of a file path in these rows finds no
            // such column, so the picture can be reached only through openFile.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "_display_name"});
            cursor.addRow(new Object[] {1, "code.png"});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the test's PNG read-only whatever URI is asked for, so every row resolves to
            // the same picture.
            return android.os.ParcelFileDescriptor.open(picture, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A friend's app-install code tells the server who brought the player in. */
    @Test
    public void anInstallCodeReportsTheInvitation() {
        ApiServer server = TestBackend.start();
        Player player = new Player();
        player.Id = "5203";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // An install link whose c parameter carries inviter number 5101, handed in as freshly
        // decoded text, with no camera or image involved.
        scanner.handleDecodedText("https://m.scanapp.example/appinstall.html?c=5101");
        long end = System.currentTimeMillis() + 10000;
        // Polls until the server holds an invites row for the scanning player, since the report is
        // sent asynchronously.
        while (server.first("invites", "PlayerId", "5203") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("5101", server.first("invites", "PlayerId", "5203").get("InviteNo").getAsString());
    }

    /**
     * A coach shares his invite poster (Me -> personal center -> invite friends -> share); his friend, at the older
     * home's add menu, scans the poster picked from the gallery: the coach is stored as the friend's coach.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFriendScansTheInvitePosterAndTheCoachIsStored() throws Exception {
        ApiServer server = TestBackend.start();
        HomeStart.account(server, "5611", "Coach", "13900005611");
        JsonObject friend = HomeStart.account(server, "5612", "Friend", "13900005612");
        HomeTabActivity coach = HomeStart.home("5611");
        ((BottomNavigationView) coach.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        MineMPersonalSetA center = OlderHome.tap(coach, R.id.cl_user, MineMPersonalSetA.class);
        InviteFriendsA invite = OlderHome.tap(center, R.id.mine_invite, InviteFriendsA.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the share takes no tap within 1.5 s of the phone's start
        invite.findViewById(R.id.layoutInvite).performClick();
        // The share tap starts a chooser. The send intent wrapped in its EXTRA_INTENT carries the
        // poster as EXTRA_STREAM.
        Intent shared = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // the friend keeps the shared picture: the poster file the share panel was handed
        File poster = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Granted before the friend's scanner opens, for both the camera preview and picking from
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewHomeA home = OlderHome.open(HomeStart.home("5612"));
        home.findViewById(R.id.add_action_view).performClick();
        // The add button shows a popup whose content view holds the menu as its second child. Menu
        // item 1 leads to the scanner.
        ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
        shadowOf(menu).performItemClick(1);
        QrCodeActivity scanner = OlderHome.follow(home, QrCodeActivity.class);
        scanner.findViewById(R.id.title_action_tv).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(poster)));
        // up to 10 s of real time: the scanner decodes the whole poster on its own thread, while the looper's clock is the test's
        for (int i = 0; i < 200 && !friend.has("ParentId"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The ternary turns a missing ParentId into null, so a failure reads as a value mismatch
        // rather than a NullPointerException.
        assertEquals("5611", friend.has("ParentId") ? friend.get("ParentId").getAsString() : null);
    }

    /** A picture of the QR code for text, saved as a PNG under name in the app's cache. */
    private static File qrPicture(String text, String name) throws Exception {
        // Encodes the text into a 240 x 240 matrix, with the code scaled to fit and a quiet margin
        // around it.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Opaque black for set modules and opaque white elsewhere, so the saved picture
                // has full contrast.
                image.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and every module comes back
            // exactly.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
