/*
 * Tests playing teaching videos. The first test writes a 64-byte file into the video directory and
 * saves that same length, so the video counts as downloaded. It then walks from home through
 * scoring type and the learn entry to the list, and expects the first row to play the local file.
 * The second test opens the player directly with a URL on the test backend that serves no file. It
 * expects the download-failure toast with the player view hidden.
 */
package com.caldelio.helper.match.video;

import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.match.ScoringTypeA;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestBackend;
import storage.VideoFileUtils;

@RunWith(RobolectricTestRunner.class)
public class TeachingVideoTest {

    /** Settings' title five times -> the older home -> start recording -> learn: a teaching video downloaded before plays. */
    @Test
    public void aDownloadedTeachingVideoPlays() throws Exception {
        TestBackend.start();
        File stored = new File(VideoFileUtils.getVideoDir(RuntimeEnvironment.getApplication()), "track_mode.mp4");
        try (FileOutputStream out = new FileOutputStream(stored)) {
            // The content is 64 zero bytes; only the size has to match the length saved below.
            out.write(new byte[64]);
        }
        VideoFileUtils.saveVideoLength(RuntimeEnvironment.getApplication(), "track_mode.mp4", 64);

        HomeStart.home("1705");
        ScoringTypeA scoring = OlderHome.tap(OlderHome.open(), R.id.i_btn_left, ScoringTypeA.class);
        VideoTeachingListActivity videos = OlderHome.tap(scoring, R.id.go_to_learn, VideoTeachingListActivity.class);
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        // Two teaching videos are expected in the list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring with zero specs and laying out at 1080 by 1920 creates the row views, so the
        // first row's holder can be looked up and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        VideoPlayerActivity player = OlderHome.follow(videos, VideoPlayerActivity.class);
        assertNotNull(player.player);
        assertEquals(View.VISIBLE, player.player.getVisibility());
        // The player must use the stored file's absolute path rather than a remote URL.
        assertEquals(stored.getAbsolutePath(), player.video.path);
    }

    /** A video the server cannot send: the player says the download failed, with no progress dialog left up. */
    @Test
    public void aFailedDownloadIsToldToTheUser() {
        server.ApiServer server = TestBackend.start();
        com.caldelio.helper.bean.ResultLoadTeachVideos.VideoBean video = new com.caldelio.helper.bean.ResultLoadTeachVideos.VideoBean();
        // The URL points at the test backend's own port, where this path is expected to fail.
        video.Url = "http://127.0.0.1:" + server.port() + "/video/missing.mp4";
        video.fileName = "missing.mp4";
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video", video);
        VideoPlayerActivity player = org.robolectric.Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.rc_notice_download_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().trim());
        // After the failure the player view must be GONE.
        assertEquals(View.GONE, player.player.getVisibility());
    }
}
