package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Paths of the playing screens that the other path classes do not answer: the pre-check before
 * a group match ends, and closing a solo round. Group matches are PlayPaths' "groupMatches",
 * solo rounds CareerPaths' "scorecards".
 */
public class PlayballPaths {

    public static void register(ApiServer s) {
        s.route("group/checkMatchComplete", PlayballPaths::checkComplete);
        s.route("viper/closeMatch", c -> closeMatch(s, c));
    }

    /** A match is complete when every player has a stroke count on every hole of its nines. */
    static JsonObject checkComplete(ApiServer.Call c) {
        JsonObject m = PlayPaths.match(c);
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        String in = m.has("InBranchId") ? m.get("InBranchId").getAsString() : "";
        int holes = in.isEmpty() || "0".equals(in) ? 9 : 18;
        JsonArray missingList = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("Players")) {
            JsonObject p = e.getAsJsonObject();
            boolean[] scored = new boolean[holes + 1];
            for (JsonElement row : p.getAsJsonArray("ScorecardList")) {
                JsonObject r = row.getAsJsonObject();
                int serial = r.has("Serial") ? r.get("Serial").getAsInt() : 0;
                if (serial >= 1 && serial <= holes && r.has("Score") && r.get("Score").getAsInt() > 0) scored[serial] = true;
            }
            JsonArray serials = new JsonArray();
            for (int i = 1; i <= holes; i++) if (!scored[i]) serials.add(i);
            if (serials.size() == 0) continue;
            JsonObject item = new JsonObject();
            item.add("PlayerId", p.get("PlayerId"));
            item.add("PlayerName", p.has("Name") ? p.get("Name") : p.get("PlayerId"));
            item.add("MissingSerials", serials);
            missingList.add(item);
        }
        JsonObject r = ApiServer.ok();
        r.addProperty("Complete", missingList.size() == 0);
        r.add("MissingList", missingList);
        return r;
    }

    /** Ends the player's round: it stays in the stored scorecards, marked closed. */
    static JsonObject closeMatch(ApiServer s, ApiServer.Call c) {
        JsonObject round = CareerPaths.round(s, c.str("MatchId"));
        if (round == null) return ApiServer.reply("ERR.22", "no such match");
        if (!c.str("PlayerId").isEmpty() && !c.str("PlayerId").equals(round.get("UserId").getAsString())) {
            return ApiServer.reply("ERR.22", "not the player's match");
        }
        round.getAsJsonObject("Match").addProperty("Closed", true);
        return ApiServer.ok();
    }
}
