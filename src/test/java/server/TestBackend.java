package server;

import java.io.File;

/** Starts stubs/server once for the test JVM and points the app at it (system property api.base.url). */
public final class TestBackend {

    private static ApiServer server;

    private TestBackend() {
    }

    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = new ApiServer(ApiServer.loadData(new File("stubs/server/data/courses.json"))).start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("api.base.url", server.baseUrl());
        return server;
    }
}
