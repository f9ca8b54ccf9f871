package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Paths of the program's start: the version check of the app and of the device firmware (which records the account's device). */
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
        // A device's check (OSId "5") from a phone an account signed in on records that device for the account.
        s.route("common/getCurrentVersion", c -> {
            JsonObject phone = s.first("phones", "Imei", c.str("Imei"));
            if ("5".equals(c.str("OSId")) && phone != null) device(s, AccountPaths.str(phone, "UserId"), c);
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

    /** The account's device of that channel, with the version it reported last ("devices": UserId, ChannelCode, VersionCode). */
    private static synchronized void device(ApiServer s, String userId, ApiServer.Call c) {
        s.table("devices").removeIf(d -> AccountPaths.str(d, "UserId").equals(userId) && AccountPaths.str(d, "ChannelCode").equals(c.str("ChannelCode")));
        JsonObject d = new JsonObject();
        d.addProperty("UserId", userId);
        d.addProperty("ChannelCode", c.str("ChannelCode"));
        d.addProperty("VersionCode", c.str("VersionCode"));
        s.table("devices").add(d);
    }
}
