package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the Dynamic tab, friends and chat, VIP, booking and points: the system messages, the news articles of the
 * main page (table "news", seeded from the data file) with their votes ("newsRemarks"), favourites ("newsFavorites")
 * and reading records ("newsReads").
 */
public class ImModulePaths {

    static final int PAGE = 10;

    public static void register(ApiServer s) {
        // system messages: for every user (UserId "") or for one
        if (s.data.has("messages")) {
            for (JsonElement e : s.data.getAsJsonArray("messages")) {
                s.table("messages").add(e.getAsJsonObject().deepCopy());
            }
        }
        if (s.data.has("news") && s.table("news").isEmpty()) {
            for (JsonElement e : s.data.getAsJsonArray("news")) {
                s.table("news").add(e.getAsJsonObject().deepCopy());
            }
        }
        // {"Info":{UserId, DocId}}: one article with its votes and whether the user keeps it as a favourite
        s.route("info/getDetailInfo", c -> {
            JsonObject n = s.first("news", "doc_id", c.str("DocId"));
            if (n == null) return ApiServer.reply("ERR.20", "no such news");
            JsonObject reply = ApiServer.ok();
            reply.addProperty("DocId", c.str("DocId"));
            reply.add("Title", n.get("title"));
            reply.add("SubTitle", n.get("summary"));
            reply.add("ItemImg", n.get("pic_url"));
            reply.add("DocUrl", n.get("url"));
            reply.add("OpTime", n.get("pub_time"));
            int good = 0, bad = 0;
            for (JsonObject r : s.find("newsRemarks", "DocId", c.str("DocId"))) {
                if ("0".equals(r.get("Remark").getAsString())) good++; else bad++;
            }
            reply.addProperty("Good", good);
            reply.addProperty("Bad", bad);
            reply.addProperty("IsFavorite", favorite(s, c.str("UserId"), c.str("DocId")) == null ? 0 : 1);
            return reply;
        });
        // {"Info":{UserId, DocId, Remark}}: an up ("0") or down ("1") vote, one a user and article
        s.route("info/remarkInfo", c -> {
            synchronized (s) {
                s.table("newsRemarks").removeIf(r -> same(r, c, "UserId") && same(r, c, "DocId"));
                s.table("newsRemarks").add(c.params.deepCopy());
            }
            return ApiServer.ok();
        });
        s.route("info/cancelRemark", c -> {
            synchronized (s) {
                s.table("newsRemarks").removeIf(r -> same(r, c, "UserId") && same(r, c, "DocId") && same(r, c, "Remark"));
            }
            return ApiServer.ok();
        });
        // {"Info":{DocId, ReplyId, Keys, PlayerId}} / {"Info":{UserId, DocId}}
        s.route("info/addFavorite", c -> {
            if (favorite(s, c.str("PlayerId"), c.str("DocId")) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("UserId", c.str("PlayerId"));
                f.addProperty("DocId", c.str("DocId"));
                s.table("newsFavorites").add(f);
            }
            return ApiServer.ok();
        });
        s.route("info/cancelFavorite", c -> {
            JsonObject f = favorite(s, c.str("UserId"), c.str("DocId"));
            if (f != null) s.table("newsFavorites").remove(f);
            return ApiServer.ok();
        });
        // {"Info":{UserId, DocId, ReadTime, LoadPixel}}
        s.route("info/readRecord", c -> {
            s.table("newsReads").add(c.params.deepCopy());
            return ApiServer.ok();
        });
        // {"Info":{UserId, MsgMaxId}}: the newest page of the user's messages, newest first
        s.route("Info/loadMessageList", c -> messages(s, c.str("UserId"), Long.MAX_VALUE));
        // {"Info":{UserId, MinId}}: the page of messages older than MinId
        s.route("Info/loadNextMessage", c -> messages(s, c.str("UserId"), Long.parseLong(c.str("MinId"))));
    }

    static boolean same(JsonObject row, ApiServer.Call c, String key) {
        return row.has(key) && row.get(key).getAsString().equals(c.str(key));
    }

    static JsonObject favorite(ApiServer s, String userId, String docId) {
        for (JsonObject f : s.find("newsFavorites", "DocId", docId)) {
            if (f.get("UserId").getAsString().equals(userId)) return f;
        }
        return null;
    }

    /** The main page's news (helper.bean.Info), newest first. */
    static JsonArray infoList(ApiServer s) {
        JsonArray list = new JsonArray();
        for (JsonObject n : CareerPaths.news(s)) {
            JsonObject info = new JsonObject();
            info.addProperty("DocId", n.get("doc_id").getAsString());
            info.add("Title", n.get("title"));
            info.add("Summary", n.get("summary"));
            info.add("PicUrl", n.get("pic_url"));
            info.add("PubTime", n.get("pub_time"));
            list.add(info);
        }
        return list;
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
