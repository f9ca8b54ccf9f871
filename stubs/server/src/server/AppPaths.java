package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths of the app.* requests that no screen part answers: the player's ad, older news pages, the
 * favourites list, showing a hidden round again, and the messages of the IM stand-in. Ads live in the table "ads",
 * news in "news" (from the data file), favourites in "newsFavorites", group rounds in "groupMatches", IM messages
 * in "im_messages".
 */
public class AppPaths {

    public static void register(ApiServer s) {
        // {"Player":{PlayerId, Mobile}}: the newest ad, or ERR.21 when there is none
        s.route("viper/getPlayAD", c -> {
            List<JsonObject> ads = s.table("ads");
            if (ads.isEmpty()) return ApiServer.reply("ERR.21", "no ad");
            JsonObject ad = ads.get(ads.size() - 1);
            JsonObject reply = ApiServer.ok();
            reply.add("PicUrl", ad.get("PicUrl"));
            reply.add("ADUrl", ad.get("ADUrl"));
            return reply;
        });
        // {"Info":{UserId, MinId}}: the ten articles older than MinId, newest first
        s.route("info/loadNextPage", c -> {
            long minId = parse(c.str("MinId"), Long.MAX_VALUE);
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject n : s.table("news")) {
                if (n.get("doc_id").getAsLong() < minId) older.add(n);
            }
            older.sort((a, b) -> Long.compare(b.get("doc_id").getAsLong(), a.get("doc_id").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject n : older.subList(0, Math.min(10, older.size()))) {
                JsonObject info = new JsonObject();
                info.addProperty("DocId", n.get("doc_id").getAsString());
                info.add("Title", n.get("title"));
                info.add("PicUrl", n.get("pic_url"));
                info.add("Summary", n.get("summary"));
                info.add("PubTime", n.get("pub_time"));
                list.add(info);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("InfoList", list);
            return reply;
        });
        // {"Info":{UserId}}: the user's favourite articles
        s.route("info/getFavoriteList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : s.find("newsFavorites", "UserId", c.str("UserId"))) {
                JsonObject n = s.first("news", "doc_id", f.get("DocId").getAsString());
                if (n == null) continue;
                JsonObject fav = new JsonObject();
                fav.add("DocId", f.get("DocId"));
                fav.add("ItemImg", n.get("pic_url"));
                fav.add("Title", n.get("title"));
                fav.add("Summary", n.get("summary"));
                fav.add("OpTime", n.get("pub_time"));
                list.add(fav);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("FavoriteList", list);
            return reply;
        });
        // {"Match":{UserId, MatchId}}: the round shows in the user's list again
        s.route("group/displayMatch", c -> {
            JsonObject m = s.first("groupMatches", "MatchId", c.str("MatchId"));
            if (m == null) return ApiServer.reply("ERR.21", "no such match");
            m.addProperty("Display", "1");
            return ApiServer.ok();
        });
        // {"Message":{Token, TargetId, Type, Text}}: a message of the IM stand-in, from the user the IM token names,
        // kept for its receivers
        s.route("im/send", c -> {
            JsonObject m = c.params.deepCopy();
            m.addProperty("UserId", imUser(s, c.str("Token")));
            m.addProperty("Id", s.nextId());
            m.addProperty("SentTime", System.currentTimeMillis());
            s.table("im_messages").add(m);
            return ApiServer.ok();
        });
        // {"Message":{Token, After}}: the messages others sent the token's user after the id After, oldest first:
        // private ones to him, and group ones to the chat room of a team he belongs to
        s.route("im/receive", c -> {
            String me = imUser(s, c.str("Token"));
            JsonArray list = new JsonArray();
            for (JsonObject m : s.table("im_messages")) {
                if (m.get("Id").getAsLong() <= parse(c.str("After"), 0) || me.equals(m.get("UserId").getAsString())) continue;
                String target = m.get("TargetId").getAsString();
                JsonObject team = s.first("teams", "ChatroomKey", target);
                boolean member = false;
                for (JsonObject t : team == null ? new ArrayList<JsonObject>() : s.find("team_members", "TeamId", team.get("TeamId").getAsString())) {
                    member |= me.equals(t.get("PlayerId").getAsString());
                }
                if ("private".equals(m.get("Type").getAsString()) ? me.equals(target) : member) list.add(m);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("Messages", list);
            return reply;
        });
    }

    /** The user an IM token was given to (login replies carry it as RongToken); a token no user holds names itself. */
    private static String imUser(ApiServer s, String token) {
        JsonObject u = s.first("users", "RongToken", token);
        return u == null ? token : u.get("Id").getAsString();
    }

    private static long parse(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
