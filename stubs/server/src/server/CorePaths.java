package server;

/**
 * Shared core: the server health check the upload queue asks before it sends a task.
 */
public final class CorePaths {

    private CorePaths() {
    }

    public static void register(ApiServer s) {
        s.route("service/heartbeat", c -> ApiServer.ok());
    }
}
