package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Teams and team matches: teams, members, join requests, matches, the hole scores recorded in them
 * and the rankings computed from those scores. Tables: teams, team_members, team_joins,
 * team_matches, team_scores (one record a player and hole).
 */
public class TeamPaths {

    static final int PAGE = 10;

    public static void register(ApiServer s) {
        s.route("team/createTeam", c -> createTeam(s, c));
        s.route("team/getMyTeams", c -> teamList(s, teamsOf(s, c.str("PlayerId"), false)));
        s.route("team/getManageTeams", c -> teamList(s, teamsOf(s, c.str("PlayerId"), true)));
        s.route("team/getTeamList", c -> teamPage(s, c));
        s.route("team/searchTeam", c -> searchTeam(s, c));
        s.route("team/getTeamInfo", c -> teamInfo(s, c));
        s.route("team/joinTeam", c -> joinTeam(s, c));
        s.route("team/getJoinList", c -> joinList(s, c));
        s.route("team/validateJoinInfo", c -> validateJoin(s, c));
        s.route("team/getMemberList", c -> memberList(s, c));
        s.route("team/changeLeader", c -> changeLeader(s, c));
        s.route("team/removeMember", c -> removeMembers(s, c));
        s.route("team/updateNickname", c -> updateNickname(s, c));
        s.route("team/editTeamInfo", c -> editTeam(s, c));
        s.route("team/quitTeam", c -> quitTeam(s, c));
        s.route("team/removeTeam", c -> removeTeam(s, c));
        s.route("team/createMatch", c -> createMatch(s, c));
        s.route("team/getMyMatches", c -> myMatches(s, c));
        s.route("team/getTeamMatches", c -> teamMatches(s, c));
        s.route("team/removeMatch", c -> removeMatch(s, c));
        s.route("team/getTeamMatchInfo", c -> matchInfo(s, c));
        s.route("team/setMatchStatType", c -> setStatType(s, c));
        s.route("team/getPublishMatches", c -> publishedMatches(s, c));
        s.route("team/getPlayerScores", c -> playerScores(s, c));
        s.route("team/submitScores", c -> submitScores(s, c));
        s.route("team/endMatch", c -> endMatch(s, c));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject team(ApiServer s, String teamId) {
        return s.first("teams", "TeamId", teamId);
    }

    static JsonObject member(ApiServer s, String teamId, String playerId) {
        for (JsonObject m : s.find("team_members", "TeamId", teamId)) {
            if (m.get("PlayerId").getAsString().equals(playerId)) return m;
        }
        return null;
    }

    static boolean isLeader(ApiServer s, String teamId, String playerId) {
        JsonObject t = team(s, teamId);
        return t != null && t.get("TeamLeaderId").getAsString().equals(playerId);
    }

    /** The player's icon as the user records hold it, or "". */
    static String icon(ApiServer s, String playerId) {
        JsonObject u = s.first("users", "Id", playerId);
        return u != null && u.has("Icon") ? u.get("Icon").getAsString() : "";
    }

    static void addMember(ApiServer s, String teamId, String playerId, String nickname, int identity) {
        JsonObject m = new JsonObject();
        m.addProperty("TeamId", teamId);
        m.addProperty("PlayerId", playerId);
        m.addProperty("Nickname", nickname);
        m.addProperty("Icon", icon(s, playerId));
        m.addProperty("CreateTime", now());
        m.addProperty("ChatKey", playerId);
        m.addProperty("Identity", identity);
        s.table("team_members").add(m);
    }

    static JsonObject withCount(ApiServer s, JsonObject t) {
        JsonObject o = t.deepCopy();
        o.addProperty("TeamMemberNum", String.valueOf(s.find("team_members", "TeamId", t.get("TeamId").getAsString()).size()));
        return o;
    }

    static JsonObject teamList(ApiServer s, List<JsonObject> teams) {
        JsonObject r = ApiServer.ok();
        JsonArray list = new JsonArray();
        for (JsonObject t : teams) list.add(withCount(s, t));
        r.add("TeamList", list);
        return r;
    }

    /** The teams the player is in, or leads. */
    static List<JsonObject> teamsOf(ApiServer s, String playerId, boolean leading) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : s.find("team_members", "PlayerId", playerId)) {
            JsonObject t = team(s, m.get("TeamId").getAsString());
            if (t != null && (!leading || m.get("Identity").getAsInt() == 2)) out.add(t);
        }
        return out;
    }

    static Object createTeam(ApiServer s, ApiServer.Call c) {
        String name = c.str("Name").trim();
        String playerId = c.str("PlayerId");
        if (name.isEmpty() || playerId.isEmpty()) return ApiServer.reply("ERR.21", "missing name or player");
        if (s.first("teams", "TeamName", name) != null) return ApiServer.reply("ERR.22", "team name taken");
        String id = String.valueOf(s.nextId());
        JsonObject t = new JsonObject();
        t.addProperty("TeamId", id);
        t.addProperty("TeamCode", id);
        t.addProperty("TeamName", name);
        t.addProperty("TeamContent", c.str("Content"));
        t.addProperty("TeamCreateTeam", c.str("CreateDate"));
        t.addProperty("TeamLeaderId", playerId);
        t.addProperty("TeamLeaderNickname", c.str("LeaderNickname"));
        t.addProperty("TeamLogo", logo(s, c, id));
        t.addProperty("TeamOwnerCourseId", c.str("OwnerCourseId"));
        t.addProperty("TeamOwnerCourseName", c.str("OwnerCourseName"));
        t.addProperty("ChatroomKey", "team" + id);
        s.table("teams").add(0, t);
        addMember(s, id, playerId, c.str("LeaderNickname"), 2);
        JsonObject r = ApiServer.ok();
        r.add("Team", t.deepCopy());
        return r;
    }

    /** An uploaded logo (Base64), kept; its path at the image host ("icon" + path), or "" when none came. */
    static String logo(ApiServer s, ApiServer.Call c, String teamId) {
        if (c.str("Logo").isEmpty()) return "";
        String path = "/team/" + teamId + "_" + s.nextId() + ".jpg";
        CareerPaths.keepImage(s, path, c.str("Logo"));
        return path;
    }

    /** Newest first; Flag 1 gives the page after the team TeamId, Flag 0 the first page. */
    static Object teamPage(ApiServer s, ApiServer.Call c) {
        List<JsonObject> all = new ArrayList<>(s.table("teams"));
        int from = 0;
        if ("1".equals(c.str("Flag"))) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).get("TeamId").getAsString().equals(c.str("TeamId"))) from = i + 1;
            }
        }
        return teamList(s, all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
    }

    static Object searchTeam(ApiServer s, ApiServer.Call c) {
        String key = c.str("Keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : s.table("teams")) {
            String name = t.has("TeamName") ? t.get("TeamName").getAsString() : "";
            String code = t.has("TeamCode") ? t.get("TeamCode").getAsString() : "";
            if (!key.isEmpty() && (name.contains(key) || code.equals(key))) found.add(t);
        }
        return teamList(s, found);
    }

    static JsonArray members(ApiServer s, String teamId) {
        JsonArray list = new JsonArray();
        for (JsonObject m : s.find("team_members", "TeamId", teamId)) list.add(m);
        return list;
    }

    static Object teamInfo(ApiServer s, ApiServer.Call c) {
        JsonObject t = team(s, c.str("TeamId"));
        if (t == null) return ApiServer.reply("ERR.21", "no such team");
        JsonObject r = ApiServer.ok();
        for (Map.Entry<String, JsonElement> e : t.entrySet()) r.add(e.getKey(), e.getValue());
        r.add("MemberList", members(s, t.get("TeamId").getAsString()));
        return r;
    }

    /** SUC.01: the request waits for the leader; SUC.00: already a member; ERR.22: no such team. */
    static Object joinTeam(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        String playerId = c.str("PlayerId");
        if (playerId.isEmpty()) return ApiServer.reply("ERR.21", "no player");
        if (team(s, teamId) == null) return ApiServer.reply("ERR.22", "no such team");
        if (member(s, teamId, playerId) != null) return ApiServer.reply("SUC.00", "already a member");
        s.table("team_joins").removeIf(j -> j.get("TeamId").getAsString().equals(teamId) && j.get("PlayerId").getAsString().equals(playerId));
        JsonObject j = new JsonObject();
        j.addProperty("TeamId", teamId);
        j.addProperty("PlayerId", playerId);
        j.addProperty("Nickname", c.str("Nickname"));
        j.addProperty("JoinMsg", c.str("JoinMsg"));
        j.addProperty("Icon", icon(s, playerId));
        s.table("team_joins").add(j);
        return ApiServer.ok();
    }

    static Object joinList(ApiServer s, ApiServer.Call c) {
        if (!isLeader(s, c.str("TeamId"), c.str("PlayerId"))) return ApiServer.reply("ERR.21", "not the leader");
        JsonObject r = ApiServer.ok();
        JsonArray list = new JsonArray();
        for (JsonObject j : s.find("team_joins", "TeamId", c.str("TeamId"))) list.add(j);
        r.add("MemberList", list);
        return r;
    }

    /** ValidateRes: Status 1 takes the player in, 2 refuses; both close the request. */
    static Object validateJoin(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        if (!isLeader(s, teamId, c.str("PlayerId"))) return ApiServer.reply("ERR.21", "not the leader");
        JsonArray res = c.params.has("ValidateRes") ? c.params.getAsJsonArray("ValidateRes") : new JsonArray();
        for (JsonElement e : res) {
            String pid = e.getAsJsonObject().get("PlayerId").getAsString();
            String status = e.getAsJsonObject().get("Status").getAsString();
            for (JsonObject j : s.find("team_joins", "TeamId", teamId)) {
                if (!j.get("PlayerId").getAsString().equals(pid)) continue;
                if ("1".equals(status) && member(s, teamId, pid) == null) addMember(s, teamId, pid, j.get("Nickname").getAsString(), 1);
                s.table("team_joins").remove(j);
            }
        }
        return ApiServer.ok();
    }

    static Object memberList(ApiServer s, ApiServer.Call c) {
        if (team(s, c.str("TeamId")) == null) return ApiServer.reply("ERR.21", "no such team");
        JsonObject r = ApiServer.ok();
        r.add("MemberList", members(s, c.str("TeamId")));
        return r;
    }

    static Object changeLeader(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        JsonObject next = member(s, teamId, c.str("NewLeaderId"));
        if (!isLeader(s, teamId, c.str("OldLeaderId")) || next == null) return ApiServer.reply("ERR.21", "cannot change the leader");
        member(s, teamId, c.str("OldLeaderId")).addProperty("Identity", 1);
        next.addProperty("Identity", 2);
        JsonObject t = team(s, teamId);
        t.addProperty("TeamLeaderId", c.str("NewLeaderId"));
        t.addProperty("TeamLeaderNickname", next.get("Nickname").getAsString());
        return ApiServer.ok();
    }

    static Object removeMembers(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        if (!isLeader(s, teamId, c.str("LeaderId"))) return ApiServer.reply("ERR.21", "not the leader");
        JsonArray list = c.params.has("PlayerList") ? c.params.getAsJsonArray("PlayerList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject m = member(s, teamId, e.getAsJsonObject().get("PlayerId").getAsString());
            if (m != null && m.get("Identity").getAsInt() != 2) s.table("team_members").remove(m);
        }
        return ApiServer.ok();
    }

    static Object updateNickname(ApiServer s, ApiServer.Call c) {
        JsonObject m = member(s, c.str("TeamId"), c.str("PlayerId"));
        if (m == null) return ApiServer.reply("ERR.21", "not a member");
        m.addProperty("Nickname", c.str("Nickname"));
        if (isLeader(s, c.str("TeamId"), c.str("PlayerId"))) team(s, c.str("TeamId")).addProperty("TeamLeaderNickname", c.str("Nickname"));
        return ApiServer.ok();
    }

    static Object editTeam(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        if (!isLeader(s, teamId, c.str("PlayerId"))) return ApiServer.reply("ERR.21", "not the leader");
        JsonObject t = team(s, teamId);
        if (!c.str("Logo").isEmpty()) t.addProperty("TeamLogo", logo(s, c, teamId));
        t.addProperty("TeamOwnerCourseId", c.str("OwnerCourseId"));
        t.addProperty("TeamOwnerCourseName", c.str("OwnerCourseName"));
        t.addProperty("TeamContent", c.str("Content"));
        JsonObject r = ApiServer.ok();
        r.addProperty("TeamLogo", t.get("TeamLogo").getAsString());
        return r;
    }

    static Object quitTeam(ApiServer s, ApiServer.Call c) {
        JsonObject m = member(s, c.str("TeamId"), c.str("PlayerId"));
        if (m == null || m.get("Identity").getAsInt() == 2) return ApiServer.reply("ERR.21", "cannot quit");
        s.table("team_members").remove(m);
        return ApiServer.ok();
    }

    static Object removeTeam(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        if (!isLeader(s, teamId, c.str("PlayerId"))) return ApiServer.reply("ERR.21", "not the leader");
        s.table("teams").remove(team(s, teamId));
        s.table("team_members").removeAll(s.find("team_members", "TeamId", teamId));
        s.table("team_joins").removeAll(s.find("team_joins", "TeamId", teamId));
        s.table("team_matches").removeAll(s.find("team_matches", "TeamId", teamId));
        return ApiServer.ok();
    }

    /** Only a VIP leader creates matches (ERR.23 otherwise): the users record's IsVip. */
    static Object createMatch(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        String playerId = c.str("PlayerId");
        if (!isLeader(s, teamId, playerId)) return ApiServer.reply("ERR.21", "not the leader");
        if (!PlayPaths.isVip(s, playerId)) return ApiServer.reply("ERR.23", "not a VIP");
        JsonObject m = new JsonObject();
        m.addProperty("MatchId", String.valueOf(s.nextId()));
        m.addProperty("TeamId", teamId);
        m.addProperty("PlayerId", playerId);
        m.addProperty("MatchName", c.str("Name"));
        m.addProperty("MatchDate", c.str("StatTime"));
        for (String k : Arrays.asList("CourseId", "CourseName", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName")) {
            m.addProperty(k, k.startsWith("In") && c.str("InBranchId").isEmpty() ? "0" : c.str(k)); // "0": no back nine
        }
        m.addProperty("RecordType", c.num("RecordType", 0));
        m.addProperty("IsPublish", c.num("IsPublish", 0));
        m.addProperty("IsFinished", 0);
        m.addProperty("StatType", "0"); // the leader picks the ranking method later
        m.addProperty("RemoveHoles", "");
        m.addProperty("EndDate", "");
        m.addProperty("CreateTime", now());
        s.table("team_matches").add(0, m);
        JsonObject r = ApiServer.ok();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    /** A match record with its team's name and logo. */
    static JsonObject matchRow(ApiServer s, JsonObject m) {
        JsonObject o = m.deepCopy();
        JsonObject t = team(s, m.get("TeamId").getAsString());
        o.addProperty("TeamName", t == null ? "" : t.get("TeamName").getAsString());
        o.addProperty("TeamLogo", t == null ? "" : t.get("TeamLogo").getAsString());
        return o;
    }

    /** The open matches of the player's teams. */
    static Object myMatches(ApiServer s, ApiServer.Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject t : teamsOf(s, c.str("PlayerId"), false)) {
            for (JsonObject m : s.find("team_matches", "TeamId", t.get("TeamId").getAsString())) {
                if (m.get("IsFinished").getAsInt() == 0) list.add(matchRow(s, m));
            }
        }
        JsonObject r = ApiServer.ok();
        r.add("MatchList", list);
        return r;
    }

    static Object teamMatches(ApiServer s, ApiServer.Call c) {
        String teamId = c.str("TeamId");
        if (team(s, teamId) == null) return ApiServer.reply("ERR.21", "no such team");
        if (member(s, teamId, c.str("PlayerId")) == null) return ApiServer.reply("ERR.22", "not a member");
        JsonArray list = new JsonArray();
        for (JsonObject m : s.find("team_matches", "TeamId", teamId)) list.add(matchRow(s, m));
        JsonObject r = ApiServer.ok();
        r.add("MatchList", list);
        return r;
    }

    static JsonObject match(ApiServer s, String teamId, String matchId) {
        JsonObject m = s.first("team_matches", "MatchId", matchId);
        return m != null && m.get("TeamId").getAsString().equals(teamId) ? m : null;
    }

    static Object removeMatch(ApiServer s, ApiServer.Call c) {
        JsonObject m = match(s, c.str("TeamId"), c.str("MatchId"));
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        if (!isLeader(s, c.str("TeamId"), c.str("PlayerId"))) return ApiServer.reply("ERR.23", "not the leader");
        s.table("team_matches").remove(m);
        s.table("team_scores").removeAll(s.find("team_scores", "MatchId", c.str("MatchId")));
        return ApiServer.ok();
    }

    static Object setStatType(ApiServer s, ApiServer.Call c) {
        JsonObject m = match(s, c.str("TeamId"), c.str("MatchId"));
        if (m == null || !isLeader(s, c.str("TeamId"), c.str("PlayerId"))) return ApiServer.reply("ERR.21", "cannot set");
        m.addProperty("StatType", c.str("StatType"));
        m.addProperty("RemoveHoles", c.str("RemoveHoles"));
        return ApiServer.ok();
    }

    static int num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? Integer.parseInt(o.get(key).getAsString().trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The card's holes from the course data: the match's out nine, then its in nine (a score's FairwayId is a HoleId). */
    static List<JsonObject> cardHoles(ApiServer s, JsonObject m) {
        List<JsonObject> holes = new ArrayList<>();
        JsonObject course = PlayPaths.course(s, m.get("CourseId").getAsString());
        for (String nine : Arrays.asList("OutBranchId", "InBranchId")) {
            if (course == null) break;
            for (JsonElement b : course.getAsJsonArray("Branches")) {
                if (!b.getAsJsonObject().get("BranchId").getAsString().equals(m.get(nine).getAsString())) continue;
                for (JsonElement h : b.getAsJsonObject().getAsJsonArray("Hole")) holes.add(h.getAsJsonObject());
            }
        }
        return holes;
    }

    /**
     * The match's board: Pars list the card's holes (the first nine out, the rest in), each player's
     * hole scores, front/back/total against par as plain differences ("1", "0", "-2": the app adds the
     * sign and the E), and the ranking (fewest strokes first) without the holes in RemoveHoles.
     */
    static Object matchInfo(ApiServer s, ApiServer.Call c) {
        if (team(s, c.str("TeamId")) == null) return ApiServer.reply("ERR.21", "no such team");
        JsonObject m = match(s, c.str("TeamId"), c.str("MatchId"));
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        List<JsonObject> scores = s.find("team_scores", "MatchId", m.get("MatchId").getAsString());
        List<JsonObject> holes = cardHoles(s, m);
        JsonArray pars = new JsonArray();
        int front = 0, back = 0, i = 0;
        for (JsonObject h : holes) {
            JsonObject p = new JsonObject();
            p.addProperty("FairwayId", h.get("HoleId").getAsString());
            p.addProperty("FairwayName", h.get("HoleName").getAsString());
            p.addProperty("Par", h.get("HolePar").getAsString());
            p.addProperty("Serial", String.valueOf(++i));
            pars.add(p);
            if (i <= 9) front += num(h, "HolePar"); else back += num(h, "HolePar");
        }
        // RemoveHoles: "FairwayId,FairwayName,out|..." as the hole picker sends it
        List<String> removed = new ArrayList<>();
        for (String h : m.get("RemoveHoles").getAsString().split("\\|")) removed.add(h.split(",")[0]);
        List<JsonObject> players = new ArrayList<>();
        for (JsonElement e : members(s, m.get("TeamId").getAsString())) {
            JsonObject mem = e.getAsJsonObject();
            String pid = mem.get("PlayerId").getAsString();
            JsonArray cells = new JsonArray();
            int fs = 0, bs = 0, fp = 0, bp = 0, stat = 0, played = 0, j = 0;
            for (JsonObject h : holes) {
                JsonObject sc = null;
                for (JsonObject x : scores) {
                    if (x.get("PlayerId").getAsString().equals(pid) && x.get("FairwayId").getAsString().equals(h.get("HoleId").getAsString())) sc = x;
                }
                boolean out = j++ < 9;
                if (sc == null || num(sc, "Score") == 0) continue;
                JsonObject cell = new JsonObject();
                cell.addProperty("FairwayId", h.get("HoleId").getAsString());
                cell.addProperty("Score", String.valueOf(num(sc, "Score")));
                cell.addProperty("Serial", String.valueOf(num(sc, "Serial")));
                cells.add(cell);
                played++;
                if (out) { fs += num(sc, "Score"); fp += num(h, "HolePar"); } else { bs += num(sc, "Score"); bp += num(h, "HolePar"); }
                if (!removed.contains(h.get("HoleId").getAsString())) stat += num(sc, "Score");
            }
            if (played == 0) continue;
            JsonObject p = new JsonObject();
            p.addProperty("PlayerId", pid);
            p.addProperty("Nickname", mem.get("Nickname").getAsString());
            p.addProperty("Icon", mem.get("Icon").getAsString());
            p.addProperty("FrontScore", String.valueOf(fs));
            p.addProperty("BehindScore", String.valueOf(bs));
            p.addProperty("FrontByPar", String.valueOf(fs - fp));
            p.addProperty("BehindByPar", String.valueOf(bs - bp));
            p.addProperty("TotalByPar", String.valueOf(fs + bs - fp - bp));
            p.addProperty("Scores", String.valueOf(fs + bs));
            p.addProperty("stat", stat);
            p.add("Score", cells);
            players.add(p);
        }
        players.sort(Comparator.comparingInt(p -> p.get("stat").getAsInt()));
        JsonArray board = new JsonArray();
        JsonArray stat = new JsonArray();
        for (int k = 0; k < players.size(); k++) {
            JsonObject p = players.get(k);
            p.addProperty("Rank", String.valueOf(k + 1));
            JsonObject row = new JsonObject();
            for (String f : Arrays.asList("Icon", "Nickname", "PlayerId", "Rank")) row.add(f, p.get(f));
            row.addProperty("Score", String.valueOf(p.remove("stat").getAsInt()));
            stat.add(row);
            board.add(p);
        }
        JsonObject runtime = new JsonObject();
        for (String f : Arrays.asList("CourseId", "TeamId", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName")) runtime.add(f, m.get(f));
        runtime.addProperty("FrontPar", String.valueOf(front));
        runtime.addProperty("BehindPar", String.valueOf(back));
        runtime.addProperty("TotalPar", String.valueOf(front + back));
        runtime.add("Pars", pars);
        runtime.add("Scores", board);
        JsonObject r = matchRow(s, m);
        r.add("Result", ApiServer.ok().get("Result"));
        r.addProperty("Status", m.get("IsFinished").getAsInt() == 1 ? "OverTime" : "Playing");
        // the caller (PlayerId, when the call names one) among the team's members
        r.addProperty("isInTeam", member(s, m.get("TeamId").getAsString(), c.str("PlayerId")) != null);
        r.addProperty("IsFinished", m.get("IsFinished").getAsString());
        r.addProperty("IsPublish", m.get("IsPublish").getAsString());
        r.addProperty("RecordType", m.get("RecordType").getAsString());
        r.add("StatResult", stat);
        r.add("RuntimeResult", runtime);
        return r;
    }

    static Object publishedMatches(ApiServer s, ApiServer.Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject m : s.table("team_matches")) {
            if (m.get("IsPublish").getAsInt() != 1) continue;
            JsonObject o = matchRow(s, m);
            o.addProperty("IsPublish", m.get("IsPublish").getAsString());
            o.addProperty("IsFinished", m.get("IsFinished").getAsString());
            o.addProperty("InTeam", member(s, m.get("TeamId").getAsString(), c.str("PlayerId")) != null ? "1" : "0");
            list.add(o);
        }
        JsonObject r = ApiServer.ok();
        r.add("MatchList", list);
        return r;
    }

    /** Each asked player's recorded hole scores in the match. */
    static Object playerScores(ApiServer s, ApiServer.Call c) {
        JsonObject m = match(s, c.str("TeamId"), c.str("MatchId"));
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        JsonArray players = c.params.has("Players") ? c.params.getAsJsonArray("Players") : new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement e : players) {
            String pid = e.getAsString();
            JsonArray cards = new JsonArray();
            for (JsonObject sc : s.find("team_scores", "MatchId", m.get("MatchId").getAsString())) {
                if (sc.get("PlayerId").getAsString().equals(pid)) cards.add(sc);
            }
            JsonObject p = new JsonObject();
            p.addProperty("MatchId", m.get("MatchId").getAsString());
            p.addProperty("TeamId", m.get("TeamId").getAsString());
            p.addProperty("CourseId", m.get("CourseId").getAsString());
            p.addProperty("PlayerId", pid);
            p.add("ScorecardList", cards);
            list.add(p);
        }
        JsonObject r = ApiServer.ok();
        r.add("Match", list);
        return r;
    }

    /** Stores each player's hole scores, one record a hole (a later one replaces it). */
    static Object submitScores(ApiServer s, ApiServer.Call c) {
        JsonObject m = match(s, c.str("TeamId"), c.str("MatchId"));
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        if (m.get("IsFinished").getAsInt() == 1) return ApiServer.reply("ERR.23", "match finished");
        JsonArray list = c.params.has("Scores") ? c.params.getAsJsonArray("Scores") : new JsonArray();
        for (JsonElement e : list) {
            String pid = e.getAsJsonObject().get("PlayerId").getAsString();
            JsonArray cards = e.getAsJsonObject().has("ScorecardList") ? e.getAsJsonObject().getAsJsonArray("ScorecardList") : new JsonArray();
            for (JsonElement h : cards) {
                JsonObject hole = h.getAsJsonObject().deepCopy();
                String fairway = hole.has("FairwayId") ? hole.get("FairwayId").getAsString() : "";
                s.table("team_scores").removeIf(x -> x.get("MatchId").getAsString().equals(m.get("MatchId").getAsString())
                        && x.get("PlayerId").getAsString().equals(pid) && x.get("FairwayId").getAsString().equals(fairway));
                hole.addProperty("MatchId", m.get("MatchId").getAsString());
                hole.addProperty("PlayerId", pid);
                hole.addProperty("FairwayId", fairway);
                s.table("team_scores").add(hole);
            }
        }
        return ApiServer.ok();
    }

    static Object endMatch(ApiServer s, ApiServer.Call c) {
        JsonObject m = match(s, c.str("TeamId"), c.str("MatchId"));
        if (m == null) return ApiServer.reply("ERR.22", "no such match");
        if (member(s, c.str("TeamId"), c.str("PlayerId")) == null) return ApiServer.reply("ERR.21", "not a member");
        m.addProperty("IsFinished", 1);
        m.addProperty("EndDate", c.str("EndDate").isEmpty() ? now() : c.str("EndDate"));
        return ApiServer.ok();
    }
}
