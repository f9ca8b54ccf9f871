package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Paths of the Play tab: courses near a place or by name, their nines and holes (from the data file), group
 * matches (created, joined, begun, recorded, removed), the course info pages, teaching videos and feedback.
 * Matches live in the table "groupMatches": one record a match, its players (with their scorecards) inside.
 */
public class PlayPaths {

    static final int PAGE = 20;
    static final int MAX_PLAYERS = 4;

    public static void register(ApiServer s) {
        s.route("viper/getNearbyFullCourseList", c -> courseList(c, nearby(c, "")));
        s.route("viper/getNearbyCourseList", c -> courseList(c, nearby(c, "")));
        s.route("viper/queryFullCourseByName", c -> courseList(c, nearby(c, c.str("Name"))));
        s.route("viper/queryCourseByName", c -> courseList(c, nearby(c, c.str("Name"))));
        s.route("viper/getAreaDict", PlayPaths::areaDict);
        s.route("viper/getHoleList", c -> holeList(c, true));
        s.route("viper/getNewHoleList", c -> holeList(c, false));
        s.route("viper/getUnfinishedMatches", c -> matchList(c, "Matches", "1", "2"));
        s.route("viper/loadMainPage", PlayPaths::mainPage);
        s.route("viper/funcFeedback", c -> store(c, "feedback"));
        s.route("manage/upWaiting", c -> store(c, "waiting"));
        s.route("manage/upGps", c -> store(c, "gps"));
        s.route("common/courseFeedback", c -> c.str("Content").trim().isEmpty() && c.str("Type").isEmpty()
                ? ApiServer.reply("ERR.11", "empty feedback") : store(c, "courseFeedback"));
        s.route("group/getMatchId", PlayPaths::newMatch);
        s.route("group/getPlayers", PlayPaths::players);
        s.route("group/addMatchPlayers", PlayPaths::addPlayers);
        s.route("group/addMatchPlayersNew", PlayPaths::addPlayers);
        s.route("group/joinMatch", PlayPaths::joinMatch);
        s.route("group/removePlayer", PlayPaths::removePlayer);
        s.route("group/removeMatch", PlayPaths::removeMatch);
        s.route("group/beginMatch", PlayPaths::beginMatch);
        s.route("group/getMatchInfo", PlayPaths::matchInfo);
        s.route("group/changeMatchStatus", PlayPaths::changeStatus);
        s.route("group/uploadRecordInfo", PlayPaths::uploadRecord);
        s.route("group/changeBranch", PlayPaths::changeBranch);
        s.route("viper/changeBranch", PlayPaths::changeBranch);
        s.route("Info/getCourseProvList", PlayPaths::provinces);
        s.route("Info/getCourseListByProv", c -> infoCourses(c, "ProvinceId", c.str("ProvinceId")));
        s.route("Info/getCourseByName", c -> infoCourses(c, "CourseName", c.str("CourseName")));
        s.route("Info/getCourseInfo", PlayPaths::courseInfo);
        s.route("Info/loadTeachVideos", PlayPaths::videos);
        // the teaching videos the data file offers, each its file in the data folder
        if (s.data.has("videos")) {
            for (JsonElement v : s.data.getAsJsonArray("videos")) {
                String url = v.getAsJsonObject().get("Url").getAsString();
                s.route(url, c -> s.file(url));
            }
        }
        // the hole maps and green views the course data names (at the image base): one plain placeholder image
        for (JsonObject course : courses(s)) {
            for (JsonElement b : course.getAsJsonArray("Branches")) {
                for (JsonElement h : b.getAsJsonObject().getAsJsonArray("Hole")) {
                    s.route(h.getAsJsonObject().get("HoleJpg").getAsString(), c -> s.file("hole-map.png"));
                    if (!h.getAsJsonObject().has("Pos")) continue;
                    for (JsonElement pos : h.getAsJsonObject().getAsJsonArray("Pos")) {
                        s.route(pos.getAsJsonObject().get("view").getAsString(), c -> s.file("hole-map.png"));
                    }
                }
            }
        }
    }

    // ---- courses (from the data file) ----

    static List<JsonObject> courses(ApiServer s) {
        List<JsonObject> out = new ArrayList<>();
        if (s.data.has("courses")) {
            for (JsonElement e : s.data.getAsJsonArray("courses")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject course(ApiServer s, String id) {
        for (JsonObject c : courses(s)) {
            if (c.get("CourseId").getAsString().equals(id)) return c;
        }
        return null;
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The courses whose name holds the text (and of the country asked), nearest first, as NearCourse records. */
    static List<JsonObject> nearby(ApiServer.Call c, String name) {
        double lon = num(c.str("Longitude")), lat = num(c.str("Latitude"));
        String country = c.str("CountryId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject course : courses(c.server)) {
            String courseName = course.get("CourseName").getAsString();
            if (!name.isEmpty() && !courseName.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
            if (!country.isEmpty() && !country.equals("-1") && !country.equals(course.get("CountryId").getAsString())) continue;
            JsonObject n = new JsonObject();
            for (String k : new String[]{"CourseId", "CourseName", "Latitude", "Longitude", "CityName", "ProvinceName", "CountryName", "HtmlUrl"}) {
                n.add(k, course.get(k));
            }
            n.add("HasMap", course.get("HasMap"));
            double d = km(lon, lat, num(course.get("Longitude").getAsString()), num(course.get("Latitude").getAsString()));
            if (!Double.isNaN(d)) n.addProperty("Distance", String.format(Locale.ROOT, "%.1f", d));
            out.add(n);
        }
        out.sort((a, b) -> Double.compare(a.has("Distance") ? num(a.get("Distance").getAsString()) : 0,
                b.has("Distance") ? num(b.get("Distance").getAsString()) : 0));
        return out;
    }

    static JsonObject courseList(ApiServer.Call c, List<JsonObject> all) {
        int page = Math.max(1, c.num("Page", 1));
        JsonObject r = ApiServer.ok();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) list.add(all.get(i));
        r.add("CourseList", list);
        // the courses the data marks free to play ("Free": 1); the others are for members
        JsonArray free = new JsonArray();
        for (JsonObject n : all) {
            if (CareerPaths.num(course(c.server, n.get("CourseId").getAsString()), "Free") == 1) free.add(n);
        }
        r.add("FreeList", free);
        r.addProperty("page", page);
        vip(r, c.server, c.str("UserId"));
        r.addProperty("show", true);
        return r;
    }

    static boolean isVip(ApiServer s, String userId) {
        return ImModulePaths.vipStatus(s, s.first("users", "Id", userId)).get("IsVip").getAsInt() == 1;
    }

    /** The user's VIP state as the app reads it: IsVip with its VipLimit and LastDays; Free 2 (3 would be VIP for all, 1 a trial). */
    static void vip(JsonObject reply, ApiServer s, String userId) {
        JsonObject status = ImModulePaths.vipStatus(s, s.first("users", "Id", userId));
        for (String k : new String[]{"IsVip", "VipLimit", "LastDays"}) reply.add(k, status.get(k));
        reply.addProperty("Free", 2);
    }

    static JsonObject areaDict(ApiServer.Call c) {
        JsonObject r = ApiServer.ok();
        JsonArray initial = new JsonArray();
        JsonArray countries = c.server.data.has("countries") ? c.server.data.getAsJsonArray("countries") : new JsonArray();
        for (JsonElement e : countries) {
            JsonObject country = e.getAsJsonObject();
            String letter = country.get("Initial").getAsString();
            JsonObject group = null;
            for (JsonElement g : initial) {
                if (g.getAsJsonObject().get("Name").getAsString().equals(letter)) group = g.getAsJsonObject();
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("Name", letter);
                group.add("Value", new JsonArray());
                initial.add(group);
            }
            JsonObject v = new JsonObject();
            v.add("Id", country.get("Id"));
            v.add("Name", country.get("Name"));
            group.getAsJsonArray("Value").add(v);
        }
        r.add("Initial", initial);
        return r;
    }

    /** The bag of clubs a round scores with: one entry a club type (1 woods, 2 irons, 3 putter, 4 wedges, 5 hybrids) with its clubs' ids and names, from MinePaths.CLUBS. */
    static JsonArray clubBag() {
        JsonArray bag = new JsonArray();
        for (String[] club : MinePaths.CLUBS) {
            JsonObject type = null;
            for (JsonElement e : bag) {
                if (e.getAsJsonObject().get("type").getAsString().equals(club[1])) type = e.getAsJsonObject();
            }
            if (type == null) {
                type = new JsonObject();
                type.addProperty("type", Integer.parseInt(club[1]));
                type.add("id", new JsonArray());
                type.add("name", new JsonArray());
                bag.add(type);
            }
            type.getAsJsonArray("id").add(Integer.parseInt(club[0]));
            type.getAsJsonArray("name").add(club[2]);
        }
        return bag;
    }

    /** getHoleList (a round's holes) gives a course the data does not mark free ("Free": 1) to members (VIP) only: ERR.23 to others. */
    static JsonObject holeList(ApiServer.Call c, boolean membersOnly) {
        JsonObject course = course(c.server, c.str("CourseId"));
        if (course == null) return ApiServer.reply("ERR.22", "no such course");
        if (membersOnly && CareerPaths.num(course, "Free") != 1 && !isVip(c.server, c.str("UserId"))) return ApiServer.reply("ERR.23", "members only");
        JsonObject r = ApiServer.ok();
        r.add("Holes", course.get("Branches"));
        r.add("Clubs", clubBag());
        for (String k : new String[]{"HasMap", "HtmlUrl", "CityName", "ProvinceName", "CountryName"}) r.add(k, course.get(k));
        // a course whose data asks for them gets the waiting report and the GPS upload every Interval seconds
        r.addProperty("Relation", CareerPaths.num(course, "Relation"));
        r.addProperty("Interval", CareerPaths.num(course, "Interval"));
        // the day its maps were last changed: the newest updatetime of its greens
        String day = "";
        for (JsonElement b : course.getAsJsonArray("Branches")) {
            for (JsonElement h : b.getAsJsonObject().getAsJsonArray("Hole")) {
                if (!h.getAsJsonObject().has("Pos")) continue;
                for (JsonElement pos : h.getAsJsonObject().getAsJsonArray("Pos")) {
                    String t = CareerPaths.str(pos.getAsJsonObject(), "updatetime");
                    if (t.compareTo(day) > 0) day = t;
                }
            }
        }
        r.addProperty("modifyDay", day);
        return r;
    }

    // ---- group matches ----

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static JsonObject player(ApiServer s, String id, String name) {
        JsonObject user = s.first("users", "Id", id);
        JsonObject p = new JsonObject();
        p.addProperty("PlayerId", id);
        p.addProperty("Id", id);
        p.addProperty("Name", name != null && !name.isEmpty() ? name
                : user != null && user.has("Name") ? user.get("Name").getAsString() : id);
        p.addProperty("Icon", user != null && user.has("Icon") ? user.get("Icon").getAsString() : "");
        p.addProperty("TeeType", 3);
        p.add("ScorecardList", new JsonArray());
        return p;
    }

    static JsonObject match(ApiServer.Call c) {
        return c.server.first("groupMatches", "MatchId", c.str("MatchId"));
    }

    static JsonObject findPlayer(JsonObject match, String id) {
        for (JsonElement e : match.getAsJsonArray("Players")) {
            if (e.getAsJsonObject().get("PlayerId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject newMatch(ApiServer.Call c) {
        JsonObject course = course(c.server, c.str("CourseId"));
        JsonObject m = new JsonObject();
        m.addProperty("MatchId", String.valueOf(c.server.nextId()));
        m.addProperty("MakePlayerId", c.str("UserId"));
        for (String k : new String[]{"CourseId", "CourseName", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName"}) {
            m.addProperty(k, c.str(k));
        }
        for (String k : new String[]{"CityName", "ProvinceName", "CountryName"}) {
            m.addProperty(k, course != null ? course.get(k).getAsString() : "");
        }
        m.addProperty("RecordType", c.num("RecordType", 1));
        m.addProperty("Status", 0);
        m.addProperty("CreateTime", today());
        m.addProperty("StatTime", today());
        JsonArray players = new JsonArray();
        players.add(player(c.server, c.str("UserId"), null));
        m.add("Players", players);
        c.server.table("groupMatches").add(m);
        JsonObject r = ApiServer.ok();
        r.add("MatchId", m.get("MatchId"));
        return r;
    }

    static JsonObject players(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        JsonObject r = ApiServer.ok();
        r.add("Players", m.get("Players"));
        return r;
    }

    /** Players are ids (addMatchPlayers) or {Id, Name} (addMatchPlayersNew; an empty Id is a guest). */
    static JsonObject addPlayers(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.23", "no such match");
        if (m.get("Status").getAsInt() != 0) return ApiServer.reply("ERR.25", "match started");
        JsonArray add = c.params.has("Players") && c.params.get("Players").isJsonArray() ? c.params.getAsJsonArray("Players") : new JsonArray();
        JsonArray players = m.getAsJsonArray("Players");
        if (players.size() + add.size() > MAX_PLAYERS) return ApiServer.reply("ERR.24", "match full");
        for (JsonElement e : add) {
            String id, name = null;
            if (e.isJsonObject()) {
                id = e.getAsJsonObject().get("Id").getAsString();
                name = e.getAsJsonObject().get("Name").getAsString();
                if (id.isEmpty()) id = String.valueOf(c.server.nextId()); // a guest: a number, as players' ids are
            } else {
                id = e.getAsString();
            }
            if (findPlayer(m, id) == null) players.add(player(c.server, id, name));
        }
        return ApiServer.ok();
    }

    /** The scanning player joins the match of the QR (add_match:<id>) while it is not closed. */
    static JsonObject joinMatch(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.23", "no such match");
        if (m.get("Status").getAsInt() >= 2) return ApiServer.reply("ERR.25", "match closed");
        String id = c.str("PlayerId").isEmpty() ? c.str("UserId") : c.str("PlayerId");
        JsonArray players = m.getAsJsonArray("Players");
        if (findPlayer(m, id) == null) {
            if (players.size() >= MAX_PLAYERS) return ApiServer.reply("ERR.24", "match full");
            players.add(player(c.server, id, null));
        }
        return ApiServer.ok();
    }

    static JsonObject removePlayer(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        JsonObject p = findPlayer(m, c.str("PlayerId"));
        if (p == null) return ApiServer.reply("ERR.24", "no such player");
        if (m.get("Status").getAsInt() != 0) return ApiServer.reply("ERR.25", "match started");
        m.getAsJsonArray("Players").remove(p);
        return ApiServer.ok();
    }

    static JsonObject removeMatch(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.23", "no such match");
        if (!m.get("MakePlayerId").getAsString().equals(c.str("UserId"))) return ApiServer.reply("ERR.22", "not the maker");
        c.server.table("groupMatches").remove(m);
        return ApiServer.ok();
    }

    static JsonObject beginMatch(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        for (String k : new String[]{"CourseId", "CourseName", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName"}) {
            if (!c.str(k).isEmpty()) m.addProperty(k, c.str(k));
        }
        if (!c.str("Date").isEmpty()) m.addProperty("StatTime", c.str("Date"));
        if (c.params.has("PlayerTeeTypes") && c.params.get("PlayerTeeTypes").isJsonArray()) {
            for (JsonElement e : c.params.getAsJsonArray("PlayerTeeTypes")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject p = findPlayer(m, t.get("PlayerId").getAsString());
                if (p != null && t.has("TeeType")) p.add("TeeType", t.get("TeeType"));
            }
        }
        m.addProperty("Status", 1);
        return ApiServer.ok();
    }

    /** The ids and counts the group screens read as int (GroupApiModels.MatchInfoResponse): numbers; an empty one (no back nine) is left out. */
    static final String[] INT_FIELDS = {"MatchId", "CourseId", "OutBranchId", "InBranchId", "Status", "MakePlayerId", "PlayerId",
            "Id", "TeeType", "TeeId", "DA", "FairwayId", "Putting", "Serial", "BranchId", "Bunker", "Score", "DrivingClubsType",
            "Par", "Penalty", "Rough"};

    static void asInts(JsonObject o) {
        for (String k : INT_FIELDS) {
            if (!o.has(k) || !o.get(k).isJsonPrimitive()) continue;
            String v = o.get(k).getAsString().trim();
            if (v.isEmpty()) o.remove(k);
            else o.addProperty(k, (int) num(v));
        }
    }

    static JsonObject matchInfo(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        JsonObject r = m.deepCopy();
        asInts(r);
        for (JsonElement p : r.getAsJsonArray("Players")) {
            asInts(p.getAsJsonObject());
            for (JsonElement row : p.getAsJsonObject().getAsJsonArray("ScorecardList")) asInts(row.getAsJsonObject());
        }
        JsonArray scores = new JsonArray();
        for (JsonElement p : r.getAsJsonArray("Players")) {
            JsonObject s = new JsonObject();
            s.add("PlayerId", p.getAsJsonObject().get("PlayerId"));
            s.add("ScorecardList", p.getAsJsonObject().get("ScorecardList"));
            scores.add(s);
        }
        r.add("Scores", scores);
        r.add("Result", ApiServer.ok().get("Result"));
        return r;
    }

    static JsonObject changeStatus(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.23", "no such match");
        m.addProperty("Status", c.num("Status", m.get("Status").getAsInt()));
        return ApiServer.ok();
    }

    static JsonObject changeBranch(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.ok();
        for (String k : new String[]{"OutBranchId", "OutBranchName", "InBranchId", "InBranchName"}) {
            if (c.params.has(k)) m.addProperty(k, c.str(k));
        }
        return ApiServer.ok();
    }

    /** Each player's scorecard rows replace the stored rows of the same hole (BranchId + FairwayId, else Serial). */
    static JsonObject uploadRecord(ApiServer.Call c) {
        JsonObject m = match(c);
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        if (m.get("Status").getAsInt() == 3) return ApiServer.reply("ERR.24", "match closed");
        if (!c.params.has("Scores") || !c.params.get("Scores").isJsonArray()) return ApiServer.reply("ERR.21", "no scores");
        for (JsonElement e : c.params.getAsJsonArray("Scores")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject p = sent.has("PlayerId") ? findPlayer(m, sent.get("PlayerId").getAsString()) : null;
            if (p == null || !sent.has("ScorecardList") || !sent.get("ScorecardList").isJsonArray()) continue;
            JsonArray stored = p.getAsJsonArray("ScorecardList");
            for (JsonElement row : sent.getAsJsonArray("ScorecardList")) {
                String key = holeKey(row.getAsJsonObject());
                for (int i = stored.size() - 1; i >= 0; i--) {
                    if (holeKey(stored.get(i).getAsJsonObject()).equals(key)) stored.remove(i);
                }
                stored.add(row);
            }
        }
        return ApiServer.ok();
    }

    static String holeKey(JsonObject row) {
        String branch = row.has("BranchId") ? row.get("BranchId").getAsString() : "";
        String hole = row.has("FairwayId") ? row.get("FairwayId").getAsString() : row.has("Serial") ? row.get("Serial").getAsString() : "";
        return branch + "/" + hole;
    }

    /** The user's matches in the given states, as the list rows of the main page and of the unfinished list. */
    static JsonObject matchList(ApiServer.Call c, String field, String... states) {
        JsonObject r = ApiServer.ok();
        r.add(field, rows(c.server, c.str("UserId"), states));
        return r;
    }

    static JsonArray rows(ApiServer s, String userId, String... states) {
        JsonArray rows = new JsonArray();
        for (JsonObject m : s.table("groupMatches")) {
            String status = m.get("Status").getAsString();
            if (findPlayer(m, userId) == null || !List.of(states).contains(status)) continue;
            JsonObject row = new JsonObject();
            row.add("Id", m.get("MatchId"));
            row.addProperty("Status", status);
            row.addProperty("RecordType", m.get("RecordType").getAsString());
            for (String k : new String[]{"CreateTime", "MakePlayerId", "CourseId", "CourseName", "CityName", "ProvinceName", "CountryName"}) {
                row.add(k, m.get(k));
            }
            rows.add(row);
        }
        return rows;
    }

    static JsonObject mainPage(ApiServer.Call c) {
        JsonObject r = ApiServer.ok();
        String userId = c.str("UserId");
        vip(r, c.server, userId);
        r.addProperty("Golden", String.valueOf(MinePaths.golden(c.server.first("users", "Id", userId))));
        r.add("Matches", rows(c.server, userId, "0", "1", "2"));
        r.add("InfoList", ImModulePaths.infoList(c.server));
        r.add("Carousel", new JsonArray());
        r.addProperty("StartDocId", "-1"); // no start-up advert is published
        // the career strip: the player's stored rounds, their average and best total
        int rounds = 0, sum = 0, least = 0;
        for (JsonObject round : c.server.find("scorecards", "UserId", userId)) {
            int total = CareerPaths.total(round, "Score");
            least = rounds == 0 ? total : Math.min(least, total);
            sum += total;
            rounds++;
        }
        JsonObject career = new JsonObject();
        career.addProperty("FullMatches", String.valueOf(rounds));
        career.addProperty("AvgScore", CareerPaths.avg(sum, rounds));
        career.addProperty("LeastScore", String.valueOf(least));
        r.add("Career", career);
        r.addProperty("UserGrade", grade(c.server, userId));
        // a device the app reported for the account (its firmware check, or a badge named by nfc/setNfcName) makes the user a device owner
        r.addProperty("HasHardware", c.server.find("devices", "UserId", userId).isEmpty() && c.server.find("nfcNames", "UserId", userId).isEmpty() ? "0" : "1");
        return r;
    }

    /** The player's level (V1 newcomer .. V5 master): it rises with each ten rounds played. */
    static String grade(ApiServer s, String userId) {
        return String.valueOf(Math.min(5, 1 + s.find("scorecards", "UserId", userId).size() / 10));
    }

    static JsonObject store(ApiServer.Call c, String table) {
        JsonObject row = c.params.deepCopy();
        row.addProperty("Time", today());
        c.server.table(table).add(row);
        return ApiServer.ok();
    }

    // ---- course info ----

    static JsonObject provinces(ApiServer.Call c) {
        JsonObject r = ApiServer.ok();
        JsonArray list = new JsonArray();
        for (JsonObject course : courses(c.server)) {
            JsonObject found = null;
            for (JsonElement e : list) {
                if (e.getAsJsonObject().get("ProvinceId").equals(course.get("ProvinceId"))) found = e.getAsJsonObject();
            }
            if (found == null) {
                found = new JsonObject();
                found.add("ProvinceId", course.get("ProvinceId"));
                found.add("ProvinceName", course.get("ProvinceName"));
                found.addProperty("CourseNum", "0");
                list.add(found);
            }
            found.addProperty("CourseNum", String.valueOf(Integer.parseInt(found.get("CourseNum").getAsString()) + 1));
        }
        r.add("ProvList", list);
        return r;
    }

    static JsonObject infoCourses(ApiServer.Call c, String by, String value) {
        JsonObject r = ApiServer.ok();
        JsonArray list = new JsonArray();
        for (JsonObject course : courses(c.server)) {
            boolean hit = by.equals("ProvinceId") ? course.get("ProvinceId").getAsString().equals(value)
                    : course.get("CourseName").getAsString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            if (!hit) continue;
            JsonObject row = new JsonObject();
            row.add("Id", course.get("CourseId"));
            row.add("Name", course.get("CourseName"));
            row.add("HtmlUrl", course.get("HtmlUrl"));
            list.add(row);
        }
        r.add("CourseList", list);
        return r;
    }

    static JsonObject courseInfo(ApiServer.Call c) {
        JsonObject course = course(c.server, c.str("CourseId"));
        if (course == null) return ApiServer.reply("ERR.22", "no such course");
        JsonObject r = ApiServer.ok();
        r.add("Id", course.get("CourseId"));
        r.add("Name", course.get("CourseName"));
        r.add("Holes", course.get("Branches"));
        r.add("Mail", course.get("Phone"));
        r.add("Address", course.get("Address"));
        r.add("Lat", course.get("Latitude"));
        r.add("Lon", course.get("Longitude"));
        r.addProperty("Hole", course.getAsJsonArray("Branches").size() * 9 + "洞");
        r.add("HasMap", course.get("HasMap"));
        r.add("HtmlUrl", course.get("HtmlUrl"));
        return r;
    }

    static JsonObject videos(ApiServer.Call c) {
        JsonObject r = ApiServer.ok();
        JsonArray list = new JsonArray();
        if (c.server.data.has("videos")) {
            for (JsonElement e : c.server.data.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.addProperty("Url", "http://127.0.0.1:" + c.server.port() + "/" + v.get("Url").getAsString());
                list.add(v);
            }
        }
        r.add("VideoList", list);
        return r;
    }
}
