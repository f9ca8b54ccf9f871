package server;

import com.google.gson.JsonObject;

/**
 * Shared core: the server health check the upload queue asks before it sends a task, the position and crash-log
 * uploads, and the install invitation a scanned app-install code reports.
 */
public final class CorePaths {

    /** What an invitation earns each of the two players. */
    static final int INVITE_POINTS = 50;

    private CorePaths() {
    }

    public static void register(ApiServer s) {
        s.route("service/heartbeat", c -> ApiServer.ok());
        // {"User":{UserId, Longitude, Latitude, LogId}}: the player's position, kept
        s.route("common/userUpos", c -> PlayPaths.store(c, "positions"));
        // {"Log":{PlayerId, FileName, Content, Product}}: a crash log, kept
        s.route("common/uploadLog", c -> PlayPaths.store(c, "crashLogs"));
        // {"Point":{PlayerId, InviteNo}}: PlayerId installed the app from InviteNo's code; a player counts once,
        // and both players get the invite's points (logged as sharing)
        s.route("point/addPoint", c -> {
            if (s.first("invites", "PlayerId", c.str("PlayerId")) != null) return ApiServer.reply("ERR.21", "already invited");
            s.table("invites").add(c.params.deepCopy());
            for (String id : new String[]{c.str("PlayerId"), c.str("InviteNo")}) {
                JsonObject u = s.first("users", "Id", id);
                if (u != null) ImModulePaths.addPoints(s, u, INVITE_POINTS, 2);
            }
            return ApiServer.reply("R.800120.SUC.01", "");
        });
    }
}
