package server;

import java.io.File;

/** Starts stubs/server once for the test JVM and points the app at it (system properties api.base.url, weather.base.url and image.base.url). */
public final class TestBackend {

    private static ApiServer server;

    private TestBackend() {
    }

    /**
     * Each test is a fresh start of the app, but the test JVM keeps the app's static fields: the tap guard of
     * CommonUtils.isQuickClick would drop a test's first tap when the test before it tapped less than 500 ms ago,
     * PostRequest would keep the reply-parsing thread of the test before (Robolectric clears its queue), and
     * ButterKnife's click debouncer stays shut when a test ends right after a tap, and the SMS countdown
     * would stay mid-way (its ticks went with the last test's looper), and FileProvider would keep the
     * folders of the test before (each test has its own app folders).
     */
    private static void freshStart() {
        try {
            java.lang.reflect.Field last = com.caldelio.common.utils.CommonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            java.lang.reflect.Field inTap = com.caldelio.common.utils.CommonUtils.class.getDeclaredField("inTap");
            inTap.setAccessible(true);
            inTap.setBoolean(null, false);
            java.lang.reflect.Field parser = com.caldelio.helper.network.PostRequest.class.getDeclaredField("sParseHandler");
            parser.setAccessible(true);
            parser.set(null, null);
            java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
            timer.SmsCountdown.seconds = 60;
            java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the server, if started, has answered every call. */
    static synchronized boolean answeredAll() {
        return server == null || server.answeredAll();
    }

    public static synchronized ApiServer start() {
        freshStart();
        if (server == null) {
            try {
                server = new ApiServer(ApiServer.loadData(new File("stubs/server/data/courses.json"))).start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("api.base.url", server.baseUrl());
        System.setProperty("weather.base.url", "http://127.0.0.1:" + server.port());
        System.setProperty("image.base.url", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** An image the image host keeps under the path, as an upload leaves it (the server's plain placeholder picture, 600 x 1000). */
    public static void keptImage(String path) {
        com.google.gson.JsonObject image = new com.google.gson.JsonObject();
        image.addProperty("Path", path);
        try {
            image.addProperty("Data", java.util.Base64.getEncoder().encodeToString(server.file("hole-map.png")));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.table("images").add(image);
    }
}
