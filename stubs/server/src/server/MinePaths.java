package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The Me part: profile updates (viper/updateUser, with the badges the stored rounds earn), wealth (coins and their log, a coach), the NFC club
 * tags of the user's kit, the watch's bind code, my posts, feedback, and the tournament scorer (vooTour/*). Tournaments come from "vooTours" in the
 * data file; scores the scorers post live in the table "tourScores".
 */
public final class MinePaths {

    /** A kit ships with this many NFC tags, numbered from 1; the server lists them once the user asks. */
    static final int KIT_TAGS = 14;
    /** Clubs a tag can be set to: ClubsId, ClubsType (1 wood, 2 iron, 3 putter, 4 wedge, 5 hybrid), ClubsName. */
    static final String[][] CLUBS = {
            {"1", "1", "D"}, {"2", "1", "3W"}, {"3", "1", "4W"}, {"4", "1", "5W"}, {"5", "1", "7W"},
            {"6", "5", "2HY"}, {"7", "5", "3HY"}, {"8", "5", "4HY"}, {"9", "5", "5HY"},
            {"10", "2", "3I"}, {"11", "2", "4I"}, {"12", "2", "5I"}, {"13", "2", "6I"}, {"14", "2", "7I"},
            {"15", "2", "8I"}, {"16", "2", "9I"}, {"17", "4", "P(46-48°)"}, {"18", "4", "A(50-54°)"},
            {"19", "4", "S(56-60°)"}, {"20", "3", "PT"}};

    private MinePaths() {
    }

    public static void register(ApiServer s) {
        s.route("viper/updateUser", c -> updateUser(s, c));
        s.route("wealth/getMyGoldenLog", c -> goldenLog(s, c.str("UserId")));
        s.route("wealth/exchangeGolden", c -> exchange(s, c));
        s.route("wealth/addTeacher", c -> {
            JsonObject u = s.first("users", "Id", c.str("UserId"));
            if (u == null || s.first("users", "Id", c.str("ParentId")) == null) return ApiServer.reply("ERR.99", "no such user");
            u.addProperty("ParentId", c.str("ParentId"));
            return ApiServer.ok();
        });
        s.route("nfc/getClubsSetList", c -> clubSets(s, c.str("UserId")));
        s.route("nfc/getClubsList", c -> {
            JsonArray list = new JsonArray();
            for (String[] club : CLUBS) {
                JsonObject o = new JsonObject();
                o.addProperty("ClubsId", club[0]);
                o.addProperty("ClubsType", club[1]);
                o.addProperty("ClubsName", club[2]);
                list.add(o);
            }
            JsonObject out = ApiServer.ok();
            out.add("ClubsList", list);
            return out;
        });
        s.route("nfc/updateClubsSet", c -> {
            clubSets(s, c.str("UserId"));
            JsonObject tag = tag(s, c.str("UserId"), c.str("NfcId"));
            if (tag == null) return ApiServer.reply("ERR.99", "no such tag");
            for (String key : new String[]{"ClubsId", "ClubsType", "ClubsName"}) tag.addProperty(key, c.str(key));
            return ApiServer.ok();
        });
        s.route("nfc/setNfcName", c -> {
            JsonObject n = null;
            for (JsonObject o : s.find("nfcNames", "UserId", c.str("UserId"))) if (AccountPaths.str(o, "NfcNo").equals(c.str("NfcNo"))) n = o;
            if (n == null) {
                n = new JsonObject();
                n.addProperty("UserId", c.str("UserId"));
                n.addProperty("NfcNo", c.str("NfcNo"));
                s.table("nfcNames").add(n);
            }
            n.addProperty("NfcName", c.str("NfcName"));
            JsonObject out = ApiServer.ok();
            out.add("NfcNameList", list(s.find("nfcNames", "UserId", c.str("UserId"))));
            return out;
        });
        s.route("common/feedback", c -> {
            if (c.str("Content").trim().isEmpty()) return ApiServer.reply("ERR.11", "empty feedback");
            JsonObject f = c.params.deepCopy();
            f.addProperty("Id", String.valueOf(s.nextId()));
            s.table("feedbacks").add(f);
            return ApiServer.ok();
        });
        s.route("common/getBindCode", c -> {
            if (s.first("users", "Id", c.str("UserId")) == null) return ApiServer.reply("ERR.99", "no such user");
            JsonObject code = s.first("bindCodes", "UserId", c.str("UserId"));
            if (code == null) {
                code = new JsonObject();
                code.addProperty("UserId", c.str("UserId"));
                code.addProperty("Code", String.format("%06d", s.nextId() % 1000000));
                s.table("bindCodes").add(code);
            }
            JsonObject out = ApiServer.ok();
            out.add("Code", code.get("Code"));
            return out;
        });
        s.route("sns/getMyDocs", c -> {
            long before = c.str("MinDocId").isEmpty() || c.str("MinDocId").equals("0") ? Long.MAX_VALUE : Long.parseLong(c.str("MinDocId"));
            List<JsonObject> mine = s.find("docs", "PublisherId", c.str("PlayerId"));
            mine.sort((a, b) -> Long.compare(b.get("DocId").getAsLong(), a.get("DocId").getAsLong()));
            JsonArray page = new JsonArray();
            for (JsonObject d : mine) {
                if (d.get("DocId").getAsLong() >= before || page.size() == 20) continue;
                JsonObject doc = new JsonObject();
                for (String key : new String[]{"DocId", "Content", "Img1sUrl", "PublishTime"}) doc.add(key, d.get(key));
                doc.addProperty("PlayerId", c.str("PlayerId"));
                doc.addProperty("Likes", String.valueOf(s.find("docLikes", "DocId", AccountPaths.str(d, "DocId")).size()));
                doc.addProperty("Comments", String.valueOf(s.find("docComments", "DocId", AccountPaths.str(d, "DocId")).size()));
                page.add(doc);
            }
            JsonObject out = ApiServer.ok();
            out.add("DocList", page);
            return out;
        });
        s.route("vooTour/deviceLogin", c -> deviceLogin(s, c));
        s.route("vooTour/getMatchStatus", c -> {
            JsonObject tour = tour(s, "MatchId", c.str("MatchId"));
            if (tour == null) return ApiServer.reply("ERR.99", "no such match");
            JsonObject out = ApiServer.ok();
            for (String key : new String[]{"MatchId", "MatchName", "MatchRound", "BeginDate", "EndDate"}) out.add(key, tour.get(key));
            out.addProperty("Status", status(tour));
            return out;
        });
        s.route("vooTour/getGroupPlayers", c -> groupPlayers(s, c));
        s.route("vooTour/getScoreCards", c -> {
            JsonArray scores = new JsonArray();
            for (JsonElement id : c.params.has("Players") ? c.params.getAsJsonArray("Players") : new JsonArray()) {
                JsonArray cards = new JsonArray();
                for (JsonObject card : s.find("tourScores", "PlayerId", id.getAsString())) {
                    if (AccountPaths.str(card, "GroupId").equals(c.str("GroupId"))) cards.add(card);
                }
                JsonObject p = new JsonObject();
                p.add("PlayerId", id);
                p.add("ScorecardList", cards);
                scores.add(p);
            }
            JsonObject out = ApiServer.ok();
            out.add("GroupScores", scores);
            return out;
        });
        s.route("vooTour/saveScoreCards", c -> {
            for (JsonElement group : body(c).getAsJsonArray("GroupScores")) {
                for (JsonElement e : group.getAsJsonObject().getAsJsonArray("ScorecardList")) {
                    JsonObject card = e.getAsJsonObject();
                    synchronized (s) {
                        s.table("tourScores").removeIf(o -> sameHole(o, card));
                        s.table("tourScores").add(card);
                    }
                }
            }
            return ApiServer.ok();
        });
        s.route("vooTour/deleteScores", c -> {
            for (JsonElement e : body(c).getAsJsonArray("DeleteScoreList")) {
                JsonObject d = e.getAsJsonObject();
                synchronized (s) {
                    s.table("tourScores").removeIf(o -> sameHole(o, d));
                }
            }
            return ApiServer.ok();
        });
        s.route("vooTour/heartbeat", c -> ApiServer.ok());
    }

    private static JsonObject updateUser(ApiServer s, ApiServer.Call c) {
        JsonObject u = s.first("users", "Id", c.str("Id"));
        if (u == null) return ApiServer.reply("ERR.99", "no such user");
        for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
            if (!e.getKey().equals("Imei") && !e.getKey().equals("Id") && !e.getKey().equals("Icon")) u.add(e.getKey(), e.getValue());
        }
        // a new avatar comes as the image's data (Base64): kept, and the user's Icon is its path at the image host
        if (c.params.has("Icon")) {
            String icon = c.str("Icon");
            if (!icon.isEmpty() && !icon.startsWith("/") && !icon.contains("://")) {
                icon = "/u/" + c.str("Id") + "_" + s.nextId() + ".jpg";
                CareerPaths.keepImage(s, icon, c.str("Icon"));
            }
            u.addProperty("Icon", icon);
        }
        JsonObject user = u.deepCopy();
        user.remove("Password");
        user.add("Rank", badges(s, c.str("Id")));
        JsonObject out = ApiServer.ok();
        out.add("User", user);
        return out;
    }

    /** The badges as the app names them (<kind><target>Rank) with their targets; Putting counts the fewest putts of a full round. */
    static final String[][] BADGES = {{"Albatross", "1", "3", "5"}, {"Birdie", "1", "10", "50", "100"}, {"Eagle", "1", "5", "10", "30"},
            {"HoleInOne", "1", "3", "5"}, {"Par", "5", "50", "200", "600"}, {"Course", "5", "20", "100"}, {"Match", "5", "50", "200", "600"},
            {"Distance", "150", "180", "210", "240", "270", "300", "350"}, {"Putting", "18", "36"}};

    /** The user's badges from the stored rounds: each earned (State 1) on the day of the round that reached its target. */
    static JsonArray badges(ApiServer s, String userId) {
        List<JsonObject> rounds = CareerPaths.rounds(s, userId);
        Collections.reverse(rounds);
        Map<String, Integer> count = new HashMap<>();
        Map<String, String> earned = new HashMap<>();
        Set<String> courses = new HashSet<>();
        for (JsonObject r : rounds) {
            List<JsonObject> holes = CareerPaths.holes(r);
            if (holes.isEmpty()) continue;
            JsonObject m = r.getAsJsonObject("Match");
            courses.add(AccountPaths.str(m, "CourseId"));
            count.put("Course", courses.size());
            count.merge("Match", 1, Integer::sum);
            int putts = 0;
            for (JsonObject h : holes) {
                int score = CareerPaths.num(h, "Score"), d = score - CareerPaths.num(h, "Par");
                String kind = d <= -3 ? "Albatross" : d == -2 ? "Eagle" : d == -1 ? "Birdie" : d == 0 ? "Par" : "";
                if (!kind.isEmpty()) count.merge(kind, 1, Integer::sum);
                if (score == 1) count.merge("HoleInOne", 1, Integer::sum);
                count.merge("Distance", CareerPaths.num(h, "Distance"), Math::max);
                putts += CareerPaths.num(h, "Putting");
            }
            if (holes.size() >= 18) count.merge("Putting", putts, Math::min);
            String date = AccountPaths.str(m, "Date");
            date = date.length() >= 8 ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) : date;
            for (String[] b : BADGES) {
                for (int i = 1; i < b.length; i++) {
                    Integer n = count.get(b[0]);
                    int target = Integer.parseInt(b[i]);
                    if (n != null && (b[0].equals("Putting") ? n <= target : n >= target)) earned.putIfAbsent(b[0] + target + "Rank", date);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (String[] b : BADGES) {
            for (int i = 1; i < b.length; i++) {
                String name = b[0] + b[i] + "Rank";
                JsonObject badge = new JsonObject();
                badge.addProperty("Name", name);
                badge.addProperty("Target", b[i]);
                badge.addProperty("Num", String.valueOf(count.getOrDefault(b[0], 0)));
                badge.addProperty("State", earned.containsKey(name) ? 1 : 0);
                badge.addProperty("Date", earned.getOrDefault(name, ""));
                out.add(badge);
            }
        }
        return out;
    }

    static int golden(JsonObject u) {
        try {
            return Integer.parseInt(AccountPaths.str(u, "Golden"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject goldenLog(ApiServer s, String userId) {
        JsonObject u = s.first("users", "Id", userId);
        if (u == null) return ApiServer.reply("ERR.99", "no such user");
        JsonObject out = ApiServer.ok();
        out.addProperty("Golden", String.valueOf(golden(u)));
        out.add("LogList", list(s.find("goldenLogs", "UserId", userId)));
        return out;
    }

    /** Coins go out in hundreds, one yuan each hundred, and never more than the balance. */
    private static JsonObject exchange(ApiServer s, ApiServer.Call c) {
        JsonObject u = s.first("users", "Id", c.str("UserId"));
        int amount = c.num("Golden", 0);
        if (u == null) return ApiServer.reply("ERR.99", "no such user");
        if (amount <= 0 || amount % 100 != 0 || amount > golden(u) || c.str("OpenId").isEmpty()) {
            return ApiServer.reply("ERR.31", "cannot exchange");
        }
        u.addProperty("Golden", String.valueOf(golden(u) - amount));
        JsonObject log = new JsonObject();
        log.addProperty("Id", String.valueOf(s.nextId()));
        log.addProperty("UserId", c.str("UserId"));
        log.addProperty("GoldenNum", -amount);
        log.addProperty("Money", String.valueOf(amount / 100));
        log.addProperty("Channel", "WX");
        log.addProperty("Comment", "兑换微信零钱");
        log.addProperty("OpDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        s.table("goldenLogs").add(log);
        JsonObject out = ApiServer.ok();
        out.addProperty("Golden", String.valueOf(golden(u)));
        return out;
    }

    private static JsonObject clubSets(ApiServer s, String userId) {
        if (s.first("users", "Id", userId) == null) return ApiServer.reply("ERR.99", "no such user");
        synchronized (s) {
            if (s.find("clubSets", "UserId", userId).isEmpty()) {
                for (int i = 1; i <= KIT_TAGS; i++) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("UserId", userId);
                    tag.addProperty("NfcId", String.valueOf(i));
                    tag.addProperty("ClubsId", "0"); // set to no club yet: the unknown club's type and id
                    tag.addProperty("ClubsType", "0");
                    tag.addProperty("ClubsName", "");
                    s.table("clubSets").add(tag);
                }
            }
        }
        JsonObject out = ApiServer.ok();
        out.add("ClubsSetList", list(s.find("clubSets", "UserId", userId)));
        out.add("NfcNameList", list(s.find("nfcNames", "UserId", userId)));
        return out;
    }

    private static JsonObject tag(ApiServer s, String userId, String nfcId) {
        for (JsonObject o : s.find("clubSets", "UserId", userId)) if (AccountPaths.str(o, "NfcId").equals(nfcId)) return o;
        return null;
    }

    // ---- the tournament scorer ----

    static JsonObject tour(ApiServer s, String key, String value) {
        if (!s.data.has("vooTours")) return null;
        for (JsonElement e : s.data.getAsJsonArray("vooTours")) {
            JsonObject t = e.getAsJsonObject();
            if (AccountPaths.str(t, key).equals(value)) return t;
        }
        return null;
    }

    /** 0 before BeginDate, 1 until EndDate, 2 after it. */
    static int status(JsonObject tour) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (now.compareTo(AccountPaths.str(tour, "BeginDate")) < 0) return 0;
        return now.compareTo(AccountPaths.str(tour, "EndDate")) <= 0 ? 1 : 2;
    }

    private static JsonObject deviceLogin(ApiServer s, ApiServer.Call c) {
        JsonObject tour = tour(s, "QRCode", c.str("QRCode"));
        if (tour == null) return ApiServer.reply("ERR.41", "unknown match code");
        JsonArray groups = new JsonArray();
        for (JsonElement e : tour.getAsJsonArray("Groups")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.getAsJsonArray("Devices").contains(c.params.get("DeviceCode"))) continue;
            JsonObject info = new JsonObject();
            for (String key : new String[]{"GroupId", "GroupName", "Round", "BeginTime", "RoundDate"}) info.add(key, g.get(key));
            groups.add(info);
        }
        if (groups.size() == 0) return ApiServer.reply("ERR.42", "device not in this match");
        JsonObject out = ApiServer.ok();
        for (String key : new String[]{"MatchId", "MatchName", "MatchRound", "CourseId", "OutId", "InId", "IsPair", "BeginDate",
                "EndDate", "RoundList"}) {
            out.add(key, tour.get(key));
        }
        JsonObject first = groups.get(0).getAsJsonObject();
        out.add("Round", first.get("Round"));
        out.add("RoundDate", first.get("RoundDate"));
        out.addProperty("Status", status(tour));
        JsonObject course = PlayPaths.course(s, AccountPaths.str(tour, "CourseId"));
        out.addProperty("CourseName", course == null ? "" : AccountPaths.str(course, "CourseName"));
        out.addProperty("OutName", branchName(course, AccountPaths.str(tour, "OutId")));
        out.addProperty("InName", branchName(course, AccountPaths.str(tour, "InId")));
        out.addProperty("AuthToken", "T" + AccountPaths.str(tour, "MatchId") + "-" + c.str("DeviceCode"));
        out.add("GroupList", groups);
        return out;
    }

    private static JsonObject branch(JsonObject course, String branchId) {
        if (course == null) return null;
        for (JsonElement e : course.getAsJsonArray("Branches")) {
            if (AccountPaths.str(e.getAsJsonObject(), "BranchId").equals(branchId)) return e.getAsJsonObject();
        }
        return null;
    }

    static String branchName(JsonObject course, String branchId) {
        JsonObject b = branch(course, branchId);
        return b == null ? "" : AccountPaths.str(b, "BranchName");
    }

    /** The holes of a nine as the scorer reads them: Id, Name, Par, Serial (1-9 out, 10-18 in), HoleJpg. */
    private static JsonArray holes(JsonObject course, String branchId, int firstSerial) {
        JsonArray out = new JsonArray();
        JsonObject b = branch(course, branchId);
        if (b == null) return out;
        int serial = firstSerial;
        for (JsonElement e : b.getAsJsonArray("Hole")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("Id", Integer.parseInt(AccountPaths.str(h, "HoleId")));
            o.addProperty("Name", AccountPaths.str(h, "HoleName"));
            o.addProperty("Par", Integer.parseInt(AccountPaths.str(h, "HolePar")));
            o.addProperty("Serial", serial++);
            o.addProperty("HoleJpg", AccountPaths.str(h, "HoleJpg"));
            out.add(o);
        }
        return out;
    }

    private static JsonObject groupPlayers(ApiServer s, ApiServer.Call c) {
        JsonObject tour = tour(s, "MatchId", c.str("MatchId"));
        if (tour == null) return ApiServer.reply("ERR.99", "no such match");
        if (!c.str("Token").startsWith("T" + c.str("MatchId") + "-")) return ApiServer.reply("ERR.401", "token expired");
        String device = c.str("Token").substring(("T" + c.str("MatchId") + "-").length());
        JsonArray groups = new JsonArray();
        for (JsonElement e : tour.getAsJsonArray("Groups")) {
            JsonObject g = e.getAsJsonObject();
            if (g.getAsJsonArray("Devices").contains(new JsonPrimitive(device))
                    && AccountPaths.str(g, "Round").equals(c.str("Round"))) {
                JsonObject info = g.deepCopy();
                info.remove("Devices");
                groups.add(info);
            }
        }
        JsonObject course = PlayPaths.course(s, AccountPaths.str(tour, "CourseId"));
        JsonObject out = ApiServer.ok();
        out.add("GroupList", groups);
        out.add("OutId", tour.get("OutId"));
        out.addProperty("OutName", branchName(course, AccountPaths.str(tour, "OutId")));
        out.add("Out", holes(course, AccountPaths.str(tour, "OutId"), 1));
        out.add("InId", tour.get("InId"));
        out.addProperty("InName", branchName(course, AccountPaths.str(tour, "InId")));
        out.add("In", holes(course, AccountPaths.str(tour, "InId"), 10));
        return out;
    }

    private static boolean sameHole(JsonObject a, JsonObject b) {
        for (String key : new String[]{"PlayerId", "GroupId", "Round", "Serial"}) {
            if (!AccountPaths.str(a, key).equals(AccountPaths.str(b, key))) return false;
        }
        return true;
    }

    /** Bodies that are not {"Type":{...}}: the whole JSON object. */
    private static JsonObject body(ApiServer.Call c) {
        return JsonParser.parseString(c.body).getAsJsonObject();
    }

    private static JsonArray list(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject o : records) out.add(o);
        return out;
    }
}
