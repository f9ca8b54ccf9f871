package com.caldelio.helper.match.video;

import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.me.MineSettingsActivity;
import com.caldelio.helper.match.ScoringTypeA;

import android.support.design.widget.BottomNavigationView;
import android.os.Looper;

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
            out.write(new byte[64]);
        }
        VideoFileUtils.saveVideoLength(RuntimeEnvironment.getApplication(), "track_mode.mp4", 64);

        HomeTabActivity home = HomeStart.home("1705");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_settings).performClick();
        MineSettingsActivity settings = HomeStart.open(home, MineSettingsActivity.class);
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.tv_title).performClick();
        NewHomeA older = HomeStart.open(settings, NewHomeA.class);
        TestBackend.start();
        older.findViewById(R.id.fl_start_record).performClick();
        ScoringTypeA scoring = HomeStart.open(older, ScoringTypeA.class);
        scoring.findViewById(R.id.go_to_learn).performClick();
        VideoTeachingListActivity videos = HomeStart.open(scoring, VideoTeachingListActivity.class);
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        VideoPlayerActivity player = HomeStart.open(videos, VideoPlayerActivity.class);
        assertNotNull(player.player);
        assertEquals(View.VISIBLE, player.player.getVisibility());
        assertEquals(stored.getAbsolutePath(), player.video.path);
    }
}
