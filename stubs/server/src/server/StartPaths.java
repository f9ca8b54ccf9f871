package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Paths of the program's start: the version check of the app and of the device firmware. */
public class StartPaths {

    public static void register(ApiServer s) {
        if (s.data.has("releases")) {
            for (JsonElement e : s.data.getAsJsonArray("releases")) {
                s.table("releases").add(e.getAsJsonObject().deepCopy());
            }
        }
        // {"Version":{OSId, VersionCode, ChannelCode, Imei}}: the newest release for that system and channel
        // ("" = the app, else a device's channel): SUC.01 with it when it is newer than the caller's, else SUC.00.
        // A release's file in the data folder (DownloadUrl without a host) is served at its path.
        s.route("common/getCurrentVersion", c -> {
            JsonObject latest = null;
            for (JsonObject r : s.find("releases", "OSId", c.str("OSId"))) {
                if (r.get("ChannelCode").getAsString().equals(c.str("ChannelCode"))
                        && (latest == null || Integer.parseInt(r.get("VersionCode").getAsString())
                        > Integer.parseInt(latest.get("VersionCode").getAsString()))) {
                    latest = r;
                }
            }
            if (latest == null) {
                return ApiServer.reply("ERR.01", "no release");
            }
            if (Integer.parseInt(latest.get("VersionCode").getAsString()) <= c.num("VersionCode", 0)) {
                return ApiServer.reply("SUC.00", "newest");
            }
            JsonObject reply = ApiServer.ok();
            JsonObject version = latest.deepCopy();
            String url = AccountPaths.str(version, "DownloadUrl");
            if (!url.isEmpty() && !url.contains("://")) version.addProperty("DownloadUrl", "http://127.0.0.1:" + s.port() + "/" + url);
            reply.add("Version", version);
            return reply;
        });
        for (JsonObject r : s.table("releases")) {
            String url = AccountPaths.str(r, "DownloadUrl");
            if (!url.isEmpty() && !url.contains("://")) s.route(url, c -> s.file(url));
        }
    }
}
