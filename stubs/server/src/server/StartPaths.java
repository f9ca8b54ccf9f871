package server;

/** Paths of the program's start: the version check and the stored-session check. */
public class StartPaths {

    public static void register(ApiServer s) {
    }
}
