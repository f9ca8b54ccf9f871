package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Paths of the Dynamic tab, friends and chat, VIP, booking and points: the system messages. */
public class ImModulePaths {

    static final int PAGE = 10;

    public static void register(ApiServer s) {
        // system messages: for every user (UserId "") or for one
        if (s.data.has("messages")) {
            for (JsonElement e : s.data.getAsJsonArray("messages")) {
                s.table("messages").add(e.getAsJsonObject().deepCopy());
            }
        }
        // {"Info":{UserId, MsgMaxId}}: the newest page of the user's messages, newest first
        s.route("Info/loadMessageList", c -> messages(s, c.str("UserId"), Long.MAX_VALUE));
        // {"Info":{UserId, MinId}}: the page of messages older than MinId
        s.route("Info/loadNextMessage", c -> messages(s, c.str("UserId"), Long.parseLong(c.str("MinId"))));
    }

    static JsonObject messages(ApiServer s, String userId, long belowId) {
        List<JsonObject> mine = new ArrayList<>();
        long maxId = 0;
        synchronized (s) {
            for (JsonObject m : s.table("messages")) {
                String to = m.has("UserId") ? m.get("UserId").getAsString() : "";
                if (to.isEmpty() || to.equals(userId)) {
                    long id = m.get("Id").getAsLong();
                    maxId = Math.max(maxId, id);
                    if (id < belowId) mine.add(m);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("Id").getAsLong(), a.get("Id").getAsLong()));
        JsonArray page = new JsonArray();
        for (JsonObject m : mine.subList(0, Math.min(PAGE, mine.size()))) page.add(m);
        JsonObject reply = ApiServer.ok();
        reply.add("MsgList", page);
        reply.addProperty("MaxId", String.valueOf(maxId));
        return reply;
    }
}
