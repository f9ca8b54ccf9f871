/*
 * Exercises the singleton ScoreCache under Robolectric: its failed-task queue, read back under the
 * key "FailTaskKey", and its newest-first insertion of rounds. The first test fills the queue with
 * addFailTask, reads it with getFailTaskList and drops an entry with removeFailTask; the second
 * passes insertSorted a list already in descending order.
 */
package app.scorecard3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreCacheTest {

    /** A failed upload is queued once per round (same key or same match id), and leaves the queue by its key. */
    @Test
    public void failedUploadQueueKeepsOneTaskPerRound() {
        Context context = RuntimeEnvironment.getApplication();
        ScoreCache cache = ScoreCache.getInstance();
        cache.addFailTask(context, "", "upload", "round-a");
        cache.addFailTask(context, "", "upload", "round-a");
        cache.addFailTask(context, "m-7", "upload", "round-b");
        cache.addFailTask(context, "m-7", "delete", "round-c");
        // Four calls leave two tasks: the second call repeats special key round-a, and the fourth
        // repeats match id m-7 with a new key.
        assertEquals(2, cache.getFailTaskList(context, "FailTaskKey").failTasks.size());

        // Removal matches on the special key, so after round-a goes, round-b is the only task left
        // at index 0.
        cache.removeFailTask(context, "", "round-a");
        assertEquals("round-b", cache.getFailTaskList(context, "FailTaskKey").failTasks.get(0).specialKey);
        assertEquals(1, cache.getFailTaskList(context, "FailTaskKey").failTasks.size());
    }

    private static MatchScoreInfo round(String year, String date) {
        MatchScoreInfo info = new MatchScoreInfo();
        info.year = year;
        info.Date = date;
        return info;
    }

    /** The round list stays newest first when a round is added. */
    @Test
    public void roundsAreInsertedNewestFirst() {
        List<MatchScoreInfo> list = new ArrayList<>(Arrays.asList(round("2024", "5月3日"), round("2023", "12月1日")));
        // 2024 1月9日 sorts after 2024 5月3日 and before 2023 12月1日, so it lands at index 1.
        List<MatchScoreInfo> out = ScoreCache.getInstance().insertSorted(list, round("2024", "1月9日"));
        assertEquals("5月3日", out.get(0).Date);
        assertEquals("1月9日", out.get(1).Date);
        assertEquals("2023", out.get(2).year);
        assertEquals(3, out.size());
    }
}
