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
        // ("" = the app, else a device's channel); the reply holds it only when it differs from the caller's.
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
            JsonObject reply = ApiServer.ok();
            if (!latest.get("VersionCode").getAsString().equals(c.str("VersionCode"))) {
                reply.add("Version", latest);
            }
            return reply;
        });
    }
}
