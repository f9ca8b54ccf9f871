/*
 * Checks that a JSON POST sent with no reply class and no callback does not block a later request
 * from getting its answer. The first upload is confirmed through the row it leaves in the backend,
 * and then a second, identical request must deliver its reply to its callback.
 */
package com.caldelio.helper.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {

    /**
     * Polls for up to ten seconds, idling the main looper in 50 ms steps; on timeout the next
     * assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A fire-and-forget upload (no reply class, as the GPS upload sends) leaves the reply thread to the next request. */
    @Test
    public void aReplyStillComesAfterAFireAndForgetUpload() {
        ApiServer server = TestBackend.start();
        String gps = "{\"User\":{\"UserId\":\"pr-1\"}}";
        // Both arguments are null: no reply class and no callback, the fire-and-forget form.
        NetWorkManager.path("manage/upGps").postJson(gps).execute(null, null);
        // Waiting for the stored gps row makes sure the first request has finished before the
        // second is sent.
        waitFor(() -> server.find("gps", "UserId", "pr-1").size() == 1);
        String[] reply = new String[1];
        NetWorkManager.path("manage/upGps").postJson(gps).execute(String.class, new NetworkCallback<String>() {
            @Override
            public void onSuccess(String data) {
                reply[0] = data;
            }
        });
        waitFor(() -> reply[0] != null);
        // The reply is raw JSON; its Result array's first element must be "SUC.01".
        assertEquals("SUC.01", com.google.gson.JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonArray("Result").get(0).getAsString());
    }
}
