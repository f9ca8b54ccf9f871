/*
 * Robolectric end-to-end test of the teaching-video flow against the fake backend from
 * TestBackend: the home screen leads to the scoring screen and then to the video list, whose first
 * row opens VideoPlayerActivity. It then checks that the player downloads the offered file
 * completely before showing itself. Each wait pumps the paused main looper in 50 ms steps for at
 * most 10 s of real time, because the list and the download finish asynchronously.
 */
package com.caldelio.helper.match.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.bean.ResultLoadTeachVideos;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.match.ScoringTypeA;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.TestBackend;
import storage.VideoFileUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoTeachingListActivityTest {

    /** The teaching videos are listed from the server; tapping one opens the player with that video. */
    @Test
    public void listedVideoOpensInThePlayer() {
        TestBackend.start();
        Player player = new Player();
        player.Id = "video-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // A Player is saved locally before the home opens so the screens see a signed-in user; the
        // same Id means nothing to the server here.
        ScoringTypeA type = OlderHome.tap(OlderHome.open(), R.id.i_btn_left, ScoringTypeA.class);
        VideoTeachingListActivity activity = OlderHome.tap(type, R.id.go_to_learn, VideoTeachingListActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The deadline is wall-clock time, while idleFor only advances the looper's clock, so slow
        // background work still gets up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getChildCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric does not lay views out by itself, so without measure and layout the
            // RecyclerView never creates children and getChildCount stays 0.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
        // The fake server offers two teaching videos; the first row's title is checked against the
        // app's fixed text.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("轨迹记分教学", ((TextView) list.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());

        list.getChildAt(0).performClick();
        // off Wi-Fi the size is shown first; the user agrees to the download
        activity.downloadDialog.dialog.findViewById(R.id.tv_confirm).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        ResultLoadTeachVideos.VideoBean video = (ResultLoadTeachVideos.VideoBean) next.getSerializableExtra("video");
        assertEquals("track_mode.mp4", video.fileName);

        // the player downloads the video the server offers, then plays it
        VideoPlayerActivity shown = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        end = System.currentTimeMillis() + 10000;
        // The player view turns visible only after the download ends, so its visibility is the
        // signal to stop waiting.
        while (shown.player.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, shown.player.getVisibility());
        File file = new File(VideoFileUtils.getVideoDir(activity), "track_mode.mp4");
        // Equal lengths show the whole stub file was written to the video directory, not just a
        // part.
        assertEquals(new File("stubs/server/data/video/track_mode.mp4").length(), file.length());
    }
}
