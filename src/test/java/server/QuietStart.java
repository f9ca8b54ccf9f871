package server;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Before each test's app starts. What the test before left under way (a reply on its way, an image load) posts to
 * the main thread after that test has ended, and Robolectric would run those posts while it builds the next
 * test's app, before that app has its activity thread. This waits until the server has answered every call and
 * nothing more is posted, dropping the posts as they come.
 */
public class QuietStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Looper main = Looper.getMainLooper();
        if (main == null) return;
        ShadowPausedMessageQueue queue = Shadow.extract(main.getQueue());
        long end = System.currentTimeMillis() + 3000;
        do {
            queue.reset();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while ((queue.internalGetSize() > 0 || !TestBackend.answeredAll()) && System.currentTimeMillis() < end);
    }
}
