/*
 * Checks that a background queue runs its tasks in order once the server's health checker allows
 * it, and that it retries a task that fails. The task handler fails "hole2" on its first run, and
 * records tasks only when they succeed. A recorded order of hole1 then hole2 shows that the retry
 * ran and that the order held.
 */
package com.caldelio.helper.queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskQueueTest {

    /**
     * Polls for up to ten seconds, idling the main looper in 50 ms steps; a timeout is left to the
     * assertions that follow.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Each queued task runs once the server answers the heartbeat, in order, and a failed task is retried. */
    @Test
    public void tasksRunAfterTheServerHeartbeat() {
        TestBackend.start();
        // A copy-on-write list, because the handler may record tasks from another thread while the
        // test reads the list.
        List<String> done = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda flip the flag, so "hole2" fails only on its first
        // run.
        final boolean[] failedOnce = {false};
        BackgroundTaskQueue<String> queue = new BackgroundTaskQueue<>("test-queue", (task, callback) -> {
            if (task.equals("hole2") && !failedOnce[0]) {
                failedOnce[0] = true;
                // The failure is reported through the callback, which leaves the task for the
                // queue to retry.
                callback.onFailed(task, "network");
            } else {
                done.add(task);
                callback.onSuccess(task);
            }
        });
        queue.setHealthChecker(ServerHealthChecker.getInstance());
        // A short 100 ms pause keeps the retry within the ten-second wait.
        queue.setPauseDuration(100);
        queue.enqueue("hole1");
        queue.enqueue("hole2");
        waitFor(() -> done.size() == 2 && queue.getPendingCount() == 0);
        // hole2 is recorded only on its retry, and still after hole1.
        assertEquals(List.of("hole1", "hole2"), done);
        assertEquals(0, queue.getPendingCount());
        // Releasing the queue at the end lets it shut down before the next test.
        queue.release();
    }
}
