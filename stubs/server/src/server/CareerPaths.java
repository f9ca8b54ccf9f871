package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the career part: stored scorecards (table "scorecards": one record a round,
 * {"UserId", "Match": RoundMatch, "ScorecardList": [HoleScore]}), the round list by year, one scorecard,
 * delete, and the career statistics computed from those rounds (viper/getStatData, types 1-6).
 */
public class CareerPaths {

    static final String[] PERIODS = {"full", "five", "ten", "fifteen", "twenty", "thirty"};
    static final int[] PERIOD_SIZES = {Integer.MAX_VALUE, 5, 10, 15, 20, 30};

    public static void register(ApiServer s) {
        s.route("viper/newSaveScoreCard", c -> saveScorecard(s, c));
        s.route("viper/newGetScoreList", c -> scoreList(s, c));
        s.route("viper/showScorecard", c -> showScorecard(s, c));
        s.route("viper/deleteScorecard", c -> {
            JsonObject round = round(s, c.str("MatchId"));
            if (round == null) return ApiServer.reply("ERR.22", "no such match");
            s.table("scorecards").remove(round);
            return ApiServer.ok();
        });
        s.route("viper/getStatData", c -> stats(s, c.str("UserId"), c.num("Page", 1)));
        registerNews(s);
        registerFeed(s);
        registerLive(s);
    }

    // ---- live tournaments: table "liveMatches", one record a match (the ResultLiveMatchInfo fields with its
    // FairwayList) and its "Players" ({PlayerId, PlayerName, Head_pic, Sex, Banner, Pair, "Rounds": {"1": [LiveScore]}}) ----

    static void registerLive(ApiServer s) {
        if (s.data.has("liveMatches") && s.table("liveMatches").isEmpty()) {
            for (JsonElement e : s.data.getAsJsonArray("liveMatches")) {
                s.table("liveMatches").add(e.getAsJsonObject().deepCopy());
            }
        }
        s.route("vooMatchLive/getLiveMatchs", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : s.table("liveMatches")) {
                JsonObject o = m.deepCopy();
                o.remove("Players");
                o.remove("FairwayList");
                list.add(o);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("MatchList", list);
            return reply;
        });
        s.route("vooMatchLive/getLiveMatchInfo", c -> {
            JsonObject m = s.first("liveMatches", "MatchId", c.str("MatchId"));
            if (m == null) return ApiServer.reply("ERR.20", "no such match");
            JsonObject reply = m.deepCopy();
            reply.remove("Players");
            reply.addProperty("CurrentDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            reply.add("Result", ApiServer.ok().get("Result"));
            return reply;
        });
        s.route("vooMatchLive/getMatchPlayers", c -> {
            JsonObject m = s.first("liveMatches", "MatchId", c.str("MatchId"));
            if (m == null) return ApiServer.reply("ERR.20", "no such match");
            JsonObject data = new JsonObject();
            for (int r = 1; r <= 4; r++) {
                JsonArray round = new JsonArray();
                for (JsonElement e : m.getAsJsonArray("Players")) {
                    JsonObject p = e.getAsJsonObject();
                    if (liveRound(p, r).size() == 0 && r > 1) continue;
                    JsonObject member = new JsonObject();
                    for (String k : new String[]{"PlayerName", "PlayerId", "Head_pic", "Banner", "Sex", "Pair"}) member.addProperty(k, str(p, k));
                    JsonObject pair = livePlayer(m, str(p, "Pair"));
                    if (pair != null) {
                        JsonObject cp = new JsonObject();
                        cp.addProperty("player_id", str(pair, "PlayerId"));
                        cp.addProperty("player_name", str(pair, "PlayerName"));
                        cp.addProperty("cplay_head_pic", str(pair, "Head_pic"));
                        cp.addProperty("sex", str(pair, "Sex"));
                        cp.addProperty("banner", str(pair, "Banner"));
                        member.add("CPlayers", cp);
                    }
                    round.add(member);
                }
                data.add("Round" + r, round);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("Data", data);
            return reply;
        });
        s.route("vooMatchLive/getMatchRankList", c -> {
            JsonObject m = s.first("liveMatches", "MatchId", c.str("MatchId"));
            if (m == null) return ApiServer.reply("ERR.20", "no such match");
            int round = Math.max(1, c.num("Round", 1));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : m.getAsJsonArray("Players")) {
                JsonObject p = e.getAsJsonObject();
                int total = 0, totalPar = 0, today = 0, todayPar = 0, front = 0, frontPar = 0, behind = 0, behindPar = 0, holes = 0;
                JsonArray scores = new JsonArray();
                for (int r = 1; r <= round; r++) {
                    for (JsonElement h : liveRound(p, r)) {
                        JsonObject score = h.getAsJsonObject();
                        int strokes = num(score, "Score"), serial = num(score, "Serial"), par = livePar(m, serial);
                        if (strokes <= 0) continue;
                        total += strokes;
                        totalPar += par;
                        if (r != round) continue;
                        today += strokes;
                        todayPar += par;
                        holes++;
                        if (serial <= 9) { front += strokes; frontPar += par; } else { behind += strokes; behindPar += par; }
                        JsonObject cell = new JsonObject();
                        cell.addProperty("FairwayId", str(score, "FairwayId"));
                        cell.addProperty("Serial", String.valueOf(serial));
                        cell.addProperty("Score", String.valueOf(strokes));
                        scores.add(cell);
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("PlayerId", str(p, "PlayerId"));
                row.addProperty("PlayerName", str(p, "PlayerName"));
                row.addProperty("Sex", str(p, "Sex"));
                row.addProperty("TotalScore", String.valueOf(total));
                row.addProperty("TotalByPar", byPar(total - totalPar));
                row.addProperty("ScoreByPar", byPar(total - totalPar));
                row.addProperty("TodayScore", String.valueOf(today));
                row.addProperty("TodayByPar", byPar(today - todayPar));
                row.addProperty("FrontScore", String.valueOf(front));
                row.addProperty("FrontByPar", byPar(front - frontPar));
                row.addProperty("BehindScore", String.valueOf(behind));
                row.addProperty("BehindByPar", byPar(behind - behindPar));
                row.addProperty("Holes", String.valueOf(holes));
                row.addProperty("toPar", total - totalPar);
                row.add("Score", scores);
                rows.add(row);
            }
            rows.sort((a, b) -> a.get("toPar").getAsInt() - b.get("toPar").getAsInt());
            JsonArray cross = new JsonArray(), vertical = new JsonArray();
            int[] toPar = new int[rows.size()];
            for (int i = 0; i < rows.size(); i++) toPar[i] = rows.get(i).remove("toPar").getAsInt();
            for (int i = 0; i < rows.size(); i++) {
                JsonObject row = rows.get(i);
                int rank = 1;
                while (rank - 1 < i && toPar[rank - 1] < toPar[i]) rank++;
                row.addProperty("Rank", String.valueOf(rank));
                cross.add(row);
                JsonObject v = new JsonObject();
                for (String k : new String[]{"PlayerId", "PlayerName", "Rank", "ScoreByPar", "TodayByPar", "TotalScore", "Holes", "Sex"}) v.add(k, row.get(k));
                vertical.add(v);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("Cross", cross);
            reply.add("Vertical", vertical);
            return reply;
        });
        s.route("vooMatchLive/getPlayerScorecard", c -> {
            JsonObject m = s.first("liveMatches", "MatchId", c.str("MatchId"));
            JsonObject p = m == null ? null : livePlayer(m, c.str("PlayerId"));
            if (p == null) return ApiServer.reply("ERR.20", "no such player");
            int round = Math.max(1, c.num("Round", 1));
            int total = 0, totalPar = 0, before = 0, beforePar = 0, behind = 0, behindPar = 0, today = 0, todayPar = 0, holes = 0;
            for (int r = 1; r <= round; r++) {
                for (JsonElement h : liveRound(p, r)) {
                    int strokes = num(h.getAsJsonObject(), "Score"), serial = num(h.getAsJsonObject(), "Serial"), par = livePar(m, serial);
                    if (strokes <= 0) continue;
                    total += strokes;
                    totalPar += par;
                    if (r != round) continue;
                    today += strokes;
                    todayPar += par;
                    holes++;
                    if (serial <= 9) { before += strokes; beforePar += par; } else { behind += strokes; behindPar += par; }
                }
            }
            JsonObject reply = ApiServer.ok();
            reply.addProperty("CompleteHoles", String.valueOf(holes));
            reply.addProperty("BeforeScore", String.valueOf(before));
            reply.addProperty("BeforePar", byPar(before - beforePar));
            reply.addProperty("BehindScore", String.valueOf(behind));
            reply.addProperty("BehindPar", byPar(behind - behindPar));
            reply.addProperty("TotalScoreByPar", byPar(total - totalPar));
            reply.addProperty("TodayScore", String.valueOf(today));
            reply.addProperty("TodayScoreByPar", byPar(today - todayPar));
            reply.add("Scores", liveRound(p, round));
            return reply;
        });
        s.route("vooMatchLive/getPlayerScorecardPage", c -> {
            JsonObject reply = ApiServer.ok();
            reply.addProperty("PageUrl", "https://live.example/live/scorecard?match_id=" + c.str("MatchId")
                    + "&round=" + c.str("Round") + "&player_id=" + c.str("PlayerId"));
            return reply;
        });
        s.route("vooMatchLive/getPlayerCareer", c -> {
            JsonObject m = s.first("liveMatches", "MatchId", c.str("MatchId"));
            JsonObject p = m == null ? null : livePlayer(m, c.str("UserId"));
            if (p == null) return ApiServer.reply("ERR.20", "no such player");
            JsonObject reply = ApiServer.ok();
            for (int r = 1; r <= 4; r++) {
                JsonArray holes = liveRound(p, r);
                if (holes.size() == 0) continue;
                int[] kinds = new int[5];
                int fairways = 0, hit = 0, gir = 0, saves = 0, missed = 0, putts = 0, girPutts = 0, drives = 0, driveSum = 0, longest = 0;
                int[] parScores = new int[6], parHoles = new int[6];
                for (JsonElement h : holes) {
                    JsonObject score = h.getAsJsonObject();
                    int strokes = num(score, "Score"), par = livePar(m, num(score, "Serial")), putting = num(score, "Putting");
                    int d = strokes - par;
                    kinds[d <= -2 ? 0 : d == -1 ? 1 : d == 0 ? 2 : d == 1 ? 3 : 4]++;
                    putts += putting;
                    if (par >= 3 && par <= 5) { parScores[par] += strokes; parHoles[par]++; }
                    boolean onInRegulation = strokes - putting <= par - 2;
                    if (onInRegulation) { gir++; girPutts += putting; }
                    else { missed++; if (d <= 0) saves++; }
                    if (par > 3) {
                        fairways++;
                        JsonArray track = score.has("TrackRecord") ? score.getAsJsonArray("TrackRecord") : new JsonArray();
                        if (track.size() > 0) {
                            JsonObject drive = track.get(0).getAsJsonObject();
                            if (num(drive, "Terrian") == 1) hit++;
                            int distance = num(drive, "Distance");
                            if (distance > 0) { drives++; driveSum += distance; longest = Math.max(longest, distance); }
                        }
                    }
                }
                JsonObject o = new JsonObject();
                String[] names = {"Eagle", "Bird", "Par", "Bogey", "DoubleBogey"};
                for (int i = 0; i < 5; i++) o.addProperty(names[i], kinds[i] * 100f / holes.size());
                // rates as fractions (the screen shows them times 100), "-1" where nothing counts
                o.addProperty("DA", fraction(hit, fairways));
                o.addProperty("GIR", fraction(gir, holes.size()));
                o.addProperty("SR", fraction(saves, missed));
                for (int par = 3; par <= 5; par++) o.addProperty("Par" + par, parHoles[par] == 0 ? 0f : (float) parScores[par] / parHoles[par]);
                o.addProperty("AvgPutting", (float) putts / holes.size());
                o.addProperty("AvgGIRPutting", gir == 0 ? 0f : (float) girPutts / gir);
                o.addProperty("MaxDistance", longest);
                o.addProperty("AvgDistance", drives == 0 ? 0f : (float) driveSum / drives);
                reply.add("round" + r, o);
            }
            return reply;
        });
    }

    static JsonObject livePlayer(JsonObject match, String playerId) {
        for (JsonElement e : match.getAsJsonArray("Players")) {
            if (str(e.getAsJsonObject(), "PlayerId").equals(playerId) && !playerId.isEmpty()) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonArray liveRound(JsonObject player, int round) {
        JsonObject rounds = player.has("Rounds") ? player.getAsJsonObject("Rounds") : new JsonObject();
        return rounds.has(String.valueOf(round)) ? rounds.getAsJsonArray(String.valueOf(round)) : new JsonArray();
    }

    static int livePar(JsonObject match, int serial) {
        for (JsonElement e : match.getAsJsonArray("FairwayList")) {
            if (num(e.getAsJsonObject(), "Serial") == serial) return num(e.getAsJsonObject(), "Par");
        }
        return 4;
    }

    /** A score relative to par as the ranking shows it: "T" for level, else signed. */
    static String byPar(int d) {
        return d == 0 ? "T" : d > 0 ? "+" + d : String.valueOf(d);
    }

    // ---- news (table "news": TitleNewsBean/TopNewsBean fields, "carousel" true for the banner, "url" the article page) ----

    static void registerNews(ApiServer s) {
        s.route("info/GetInfoLists", c -> {
            JsonObject lists = new JsonObject();
            JsonArray carousel = new JsonArray(), titles = new JsonArray();
            for (JsonObject n : news(s)) {
                if (n.has("carousel") && n.get("carousel").getAsBoolean()) carousel.add(n);
                else if (titles.size() < 20) titles.add(n);
            }
            lists.add("Carousel", carousel);
            lists.add("lists", titles);
            JsonObject reply = ApiServer.ok();
            reply.add("InfoLists", lists);
            return reply;
        });
        s.route("info/GetHistoryInfoLists", c -> {
            JsonArray titles = new JsonArray();
            long last = Long.parseLong(c.str("DocID"));
            for (JsonObject n : news(s)) {
                boolean banner = n.has("carousel") && n.get("carousel").getAsBoolean();
                if (!banner && n.get("doc_id").getAsLong() < last && titles.size() < 20) titles.add(n);
            }
            if (titles.size() == 0) return ApiServer.reply("ERR.20", "no more news");
            JsonObject lists = new JsonObject();
            lists.add("lists", titles);
            JsonObject reply = ApiServer.ok();
            reply.add("InfoLists", lists);
            return reply;
        });
        s.route("info/GetInfo", c -> {
            JsonObject n = s.first("news", "doc_id", c.str("DocID"));
            if (n == null) return ApiServer.reply("ERR.20", "no such news");
            n.addProperty("views", String.valueOf(num(n, "views") + 1));
            JsonObject info = new JsonObject();
            info.addProperty("url", str(n, "url"));
            info.addProperty("md5", Integer.toHexString(str(n, "url").hashCode()));
            JsonObject reply = ApiServer.ok();
            reply.add("Info", info);
            return reply;
        });
    }

    /** The news, newest (highest doc_id) first. */
    static List<JsonObject> news(ApiServer s) {
        List<JsonObject> list = new ArrayList<>(s.table("news"));
        list.sort((a, b) -> Long.compare(b.get("doc_id").getAsLong(), a.get("doc_id").getAsLong()));
        return list;
    }

    // ---- the social feed: tables "docs", "docComments", "docLikes", "docReports", "snsMsgs" ----

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static JsonObject user(ApiServer s, String id) {
        JsonObject u = s.first("users", "Id", id);
        return u == null ? new JsonObject() : u;
    }

    static List<JsonObject> comments(ApiServer s, String docId) {
        return s.find("docComments", "DocId", docId);
    }

    /** A doc with its publisher, like and comment counts, and whether the player likes it. */
    static JsonObject doc(ApiServer s, JsonObject d, String playerId) {
        JsonObject o = d.deepCopy();
        JsonObject u = user(s, str(d, "PublisherId"));
        o.addProperty("Publisher", str(u, "Name"));
        o.addProperty("PublisherIcon", str(u, "Icon"));
        int likes = 0;
        boolean liked = false;
        for (JsonObject l : s.find("docLikes", "DocId", str(d, "DocId"))) {
            likes++;
            liked |= str(l, "PlayerId").equals(playerId);
        }
        int comments = 0;
        for (JsonObject m : comments(s, str(d, "DocId"))) if (!str(m, "Status").equals("3")) comments++;
        o.addProperty("Likes", String.valueOf(likes));
        o.addProperty("Comments", String.valueOf(comments));
        o.addProperty("isLike", liked);
        return o;
    }

    /** The feed, newest first: every post, or with OnlySelf "1" the player's own. */
    static List<JsonObject> feed(ApiServer s, ApiServer.Call c) {
        List<JsonObject> list = new ArrayList<>();
        boolean onlySelf = c.str("OnlySelf").equals("1");
        for (JsonObject d : s.table("docs")) {
            if (!onlySelf || str(d, "PublisherId").equals(c.str("UserId"))) list.add(doc(s, d, c.str("UserId")));
        }
        list.sort((a, b) -> Long.compare(b.get("DocId").getAsLong(), a.get("DocId").getAsLong()));
        return list;
    }

    static JsonObject page(List<JsonObject> docs, int from) {
        JsonArray out = new JsonArray();
        for (int i = from; i < docs.size() && out.size() < 20; i++) out.add(docs.get(i));
        JsonObject reply = ApiServer.ok();
        reply.add("DocList", out);
        return reply;
    }

    /** A note to a doc's publisher (or a comment's author) about someone else's action. */
    static void notify(ApiServer s, String toId, JsonObject d, String operId, String keys, String replyId, String content, String type) {
        if (toId.isEmpty() || toId.equals(operId)) return;
        JsonObject u = user(s, operId);
        JsonObject m = new JsonObject();
        m.addProperty("ToId", toId);
        m.addProperty("DocId", str(d, "DocId"));
        m.addProperty("Img1sUrl", str(d, "Img1sUrl"));
        m.addProperty("Content", content);
        m.addProperty("Keys", keys);
        m.addProperty("ReplyId", replyId);
        m.addProperty("OperId", operId);
        m.addProperty("Oper", str(u, "Name"));
        m.addProperty("OperIcon", str(u, "Icon"));
        m.addProperty("OperTime", now());
        m.addProperty("UpdateTime", now());
        m.addProperty("MsgType", type);
        m.addProperty("Status", "1");
        s.table("snsMsgs").add(m);
    }

    static JsonObject comment(ApiServer s, String docId, String keys, String operId, String content) {
        JsonObject m = new JsonObject();
        JsonObject u = user(s, operId);
        m.addProperty("DocId", docId);
        m.addProperty("ReplyId", keys.substring(keys.indexOf(':') + 1, keys.indexOf('|')));
        m.addProperty("Keys", keys);
        m.addProperty("OperId", operId);
        m.addProperty("Oper", str(u, "Name"));
        m.addProperty("OperIcon", str(u, "Icon"));
        m.addProperty("Content", content);
        m.addProperty("OperTime", now());
        m.addProperty("UpdateTime", now());
        m.addProperty("Status", "1");
        m.addProperty("MsgType", keys.startsWith("reply") ? "3" : "2");
        s.table("docComments").add(m);
        return m;
    }

    /** Keeps an uploaded image (Base64) under its path; the image host serves it at "img" + path and "icon" + path. */
    static void keepImage(ApiServer s, String path, String base64) {
        JsonObject image = new JsonObject();
        image.addProperty("Path", path);
        image.addProperty("Data", base64);
        s.table("images").add(image);
    }

    static Object image(ApiServer s, ApiServer.Call c, String prefix) {
        JsonObject image = s.first("images", "Path", c.path.substring(prefix.length()));
        return image == null ? ApiServer.reply("ERR.22", "no such image") : java.util.Base64.getMimeDecoder().decode(str(image, "Data"));
    }

    static void registerFeed(ApiServer s) {
        s.route("img", c -> image(s, c, "img"));
        s.route("icon", c -> image(s, c, "icon"));
        s.route("match/icon/app.jpg", c -> s.file("hole-map.png")); // the app's logo on shares: the plain placeholder image
        s.route("sns/publishDoc", c -> {
            JsonObject d = new JsonObject();
            String id = String.valueOf(s.nextId());
            d.addProperty("DocId", id);
            d.addProperty("PublisherId", c.str("PublisherId"));
            d.addProperty("Content", c.str("Content"));
            for (int i = 1; i <= 6; i++) {
                boolean has = !c.str("Img" + i).isEmpty();
                d.addProperty("Img" + i + "Url", has ? "/doc/" + id + "_" + i + ".jpg" : "");
                d.addProperty("Img" + i + "sUrl", has ? "/doc/" + id + "_" + i + "s.jpg" : "");
                if (!has) continue;
                // the photo and its thumbnail (Base64), kept and served at the image host's img paths
                keepImage(s, "/doc/" + id + "_" + i + ".jpg", c.str("Img" + i));
                keepImage(s, "/doc/" + id + "_" + i + "s.jpg", c.str("Img" + i + "s").isEmpty() ? c.str("Img" + i) : c.str("Img" + i + "s"));
            }
            d.addProperty("PublishTime", now());
            d.addProperty("Reads", "0");
            d.addProperty("Status", "1");
            s.table("docs").add(d);
            JsonObject reply = doc(s, d, "");
            reply.add("Result", ApiServer.ok().get("Result"));
            return reply;
        });
        s.route("sns/getTop20Doc", c -> page(feed(s, c), 0));
        s.route("sns/getNext20Doc", c -> {
            List<JsonObject> docs = feed(s, c);
            int from = docs.size();
            for (int i = 0; i < docs.size(); i++) if (str(docs.get(i), "DocId").equals(c.str("LastDocId"))) from = i + 1;
            return page(docs, from);
        });
        s.route("sns/getDocDetail", c -> {
            JsonObject d = s.first("docs", "DocId", c.str("DocId"));
            if (d == null) return ApiServer.reply("ERR.22", "doc deleted");
            d.addProperty("Reads", String.valueOf(num(d, "Reads") + 1));
            JsonObject reply = doc(s, d, c.str("PlayerId"));
            reply.add("Result", ApiServer.ok().get("Result"));
            reply.add("MsgList", ApiServer.GSON.toJsonTree(comments(s, c.str("DocId"))));
            return reply;
        });
        s.route("sns/getDocReplyList", c -> {
            if (s.first("docs", "DocId", c.str("DocId")) == null) return ApiServer.reply("ERR.22", "doc deleted");
            JsonObject reply = ApiServer.ok();
            reply.add("MsgList", ApiServer.GSON.toJsonTree(comments(s, c.str("DocId"))));
            return reply;
        });
        s.route("sns/commDoc", c -> {
            JsonObject d = s.first("docs", "DocId", c.str("Id"));
            if (d == null) return ApiServer.reply("ERR.24", "doc deleted");
            JsonObject m = comment(s, c.str("Id"), "comm:" + s.nextId() + "|doc:" + c.str("Id"), c.str("PlayerId"), c.str("Content"));
            notify(s, str(d, "PublisherId"), d, c.str("PlayerId"), str(m, "Keys"), str(m, "ReplyId"), c.str("Content"), "2");
            return commentReply(m);
        });
        s.route("sns/replyComm", c -> {
            JsonObject d = s.first("docs", "DocId", c.str("DocId"));
            JsonObject to = s.first("docComments", "ReplyId", c.str("ReplyId"));
            if (d == null || to == null || str(to, "Status").equals("3")) return ApiServer.reply("ERR.24", "comment deleted");
            JsonObject m = comment(s, c.str("DocId"), "reply:" + s.nextId() + "|" + str(to, "Keys"), c.str("PlayerId"), c.str("Content"));
            notify(s, str(to, "OperId"), d, c.str("PlayerId"), str(m, "Keys"), str(m, "ReplyId"), c.str("Content"), "3");
            return commentReply(m);
        });
        ApiServer.Handler deleteComment = c -> {
            JsonObject m = s.first("docComments", "ReplyId", c.str("ReplyId"));
            if (m == null) return ApiServer.reply("ERR.24", "no such comment");
            if (!str(m, "OperId").equals(c.str("PlayerId"))) return ApiServer.reply("ERR.23", "not yours");
            m.addProperty("Status", "3");
            return ApiServer.ok();
        };
        s.route("sns/delComm", deleteComment);
        s.route("sns/delReply", deleteComment);
        s.route("sns/delDoc", c -> {
            JsonObject d = s.first("docs", "DocId", c.str("Id"));
            if (d == null) return ApiServer.reply("ERR.24", "no such doc");
            if (!str(d, "PublisherId").equals(c.str("PlayerId"))) return ApiServer.reply("ERR.23", "not yours");
            s.table("docs").remove(d);
            for (JsonObject m : s.find("snsMsgs", "DocId", c.str("Id"))) m.addProperty("Status", "3");
            return ApiServer.ok();
        });
        s.route("sns/likeDoc", c -> {
            JsonObject d = s.first("docs", "DocId", c.str("DocId"));
            if (d == null) return ApiServer.reply("ERR.24", "no such doc");
            boolean liked = false;
            for (JsonObject l : s.find("docLikes", "DocId", c.str("DocId"))) liked |= str(l, "PlayerId").equals(c.str("PlayerId"));
            if (!liked) {
                JsonObject l = new JsonObject();
                l.addProperty("DocId", c.str("DocId"));
                l.addProperty("PlayerId", c.str("PlayerId"));
                s.table("docLikes").add(l);
                notify(s, str(d, "PublisherId"), d, c.str("PlayerId"), "like:" + c.str("PlayerId") + "|doc:" + c.str("DocId"), "", "", "1");
            }
            return ApiServer.ok();
        });
        s.route("sns/cancelLikeDoc", c -> {
            s.table("docLikes").removeIf(l -> str(l, "DocId").equals(c.str("DocId")) && str(l, "PlayerId").equals(c.str("PlayerId")));
            return ApiServer.ok();
        });
        s.route("sns/reportDoc", c -> {
            s.table("docReports").add(c.params.deepCopy());
            return ApiServer.ok();
        });
        s.route("sns/getNewMsg", c -> {
            List<JsonObject> msgs = s.find("snsMsgs", "ToId", c.str("PlayerId"));
            s.table("snsMsgs").removeAll(msgs);
            JsonObject reply = ApiServer.ok();
            reply.add("MsgList", ApiServer.GSON.toJsonTree(msgs));
            return reply;
        });
        s.route("sns/getReplyStatus", c -> s.first("docs", "DocId", c.str("DocId")) == null
                ? ApiServer.reply("ERR.22", "doc deleted") : ApiServer.ok());
    }

    static JsonObject commentReply(JsonObject m) {
        JsonObject reply = ApiServer.ok();
        reply.addProperty("ReplyId", str(m, "ReplyId"));
        reply.addProperty("Keys", str(m, "Keys"));
        reply.addProperty("Optime", str(m, "OperTime"));
        return reply;
    }

    static JsonObject round(ApiServer s, String matchId) {
        for (JsonObject r : s.table("scorecards")) {
            if (r.getAsJsonObject("Match").get("Id").getAsString().equals(matchId)) return r;
        }
        return null;
    }

    /** The body is a MatchScore: a round's Match and some of its holes; holes replace those of the same Serial. */
    static Object saveScorecard(ApiServer s, ApiServer.Call c) {
        JsonObject body = JsonParser.parseString(c.body).getAsJsonObject();
        JsonObject match = body.getAsJsonObject("Match");
        String id = str(match, "Id");
        JsonObject round = id.isEmpty() ? null : round(s, id);
        if (round == null) {
            if (id.isEmpty()) id = String.valueOf(s.nextId());
            round = new JsonObject();
            round.add("ScorecardList", new JsonArray());
            s.table("scorecards").add(round);
        }
        match.addProperty("Id", id);
        round.addProperty("UserId", str(match, "PlayerId"));
        round.add("Match", match);
        JsonArray holes = round.getAsJsonArray("ScorecardList");
        if (body.has("ScorecardList")) {
            for (JsonElement e : body.getAsJsonArray("ScorecardList")) {
                JsonObject hole = e.getAsJsonObject();
                for (int i = holes.size() - 1; i >= 0; i--) {
                    if (str(holes.get(i).getAsJsonObject(), "Serial").equals(str(hole, "Serial"))) holes.remove(i);
                }
                holes.add(hole);
            }
        }
        JsonObject reply = ApiServer.ok();
        reply.addProperty("MatchId", id);
        return reply;
    }

    /** The course's name from the course data, else the name the round carries. */
    static String courseName(ApiServer s, JsonObject m) {
        if (s.data.has("courses")) {
            for (JsonElement e : s.data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "CourseId").equals(str(m, "CourseId")) && !str(m, "CourseId").isEmpty()) return str(c, "CourseName");
            }
        }
        return str(m, "courseName");
    }

    /** The player's rounds, newest first. */
    static List<JsonObject> rounds(ApiServer s, String userId) {
        List<JsonObject> list = new ArrayList<>(s.find("scorecards", "UserId", userId));
        list.sort((a, b) -> str(b.getAsJsonObject("Match"), "Date").compareTo(str(a.getAsJsonObject("Match"), "Date")));
        return list;
    }

    static Object scoreList(ApiServer s, ApiServer.Call c) {
        Map<String, JsonArray> years = new LinkedHashMap<>();
        StringBuilder digest = new StringBuilder();
        for (JsonObject r : rounds(s, c.str("UserId"))) {
            JsonObject m = r.getAsJsonObject("Match");
            String date = str(m, "Date");
            if (date.length() < 8) continue;
            String year = date.substring(0, 4);
            JsonObject info = new JsonObject();
            for (String k : new String[]{"Id", "CourseId", "CityName", "ProvinceName", "CountryName", "MD5", "TeeType"}) {
                if (m.has(k)) info.add(k, m.get(k));
            }
            // the nines' names, from the course data
            JsonObject course = PlayPaths.course(s, str(m, "CourseId"));
            info.addProperty("OutName", MinePaths.branchName(course, str(m, "OutId")));
            info.addProperty("InName", MinePaths.branchName(course, str(m, "InId")));
            info.addProperty("Name", courseName(s, m));
            info.addProperty("year", year);
            info.addProperty("Date", Integer.parseInt(date.substring(4, 6)) + "月" + Integer.parseInt(date.substring(6, 8)) + "日");
            info.addProperty("Score", String.valueOf(total(r, "Score")));
            info.addProperty("Type", 1);
            info.addProperty("Flag", num(m, "Flag") == 2 ? 2 : 1);
            years.computeIfAbsent(year, k -> new JsonArray()).add(info);
            digest.append(str(m, "MD5"));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : years.entrySet()) {
            for (JsonElement i : e.getValue()) i.getAsJsonObject().addProperty("count", String.valueOf(e.getValue().size()));
            JsonObject y = new JsonObject();
            y.addProperty("Year", e.getKey());
            y.addProperty("Count", String.valueOf(e.getValue().size()));
            y.add("List", e.getValue());
            list.add(y);
        }
        JsonObject reply = ApiServer.ok();
        reply.add("ScoreList", list);
        reply.addProperty("MD5", String.valueOf(digest.toString().hashCode()));
        return reply;
    }

    static Object showScorecard(ApiServer s, ApiServer.Call c) {
        JsonObject r = round(s, c.str("MatchId"));
        if (r == null) return ApiServer.reply("ERR.22", "no such match");
        JsonObject m = r.getAsJsonObject("Match");
        JsonObject match = new JsonObject();
        match.addProperty("MatchId", str(m, "Id"));
        match.addProperty("CourseId", str(m, "CourseId"));
        match.addProperty("OutId", str(m, "OutId"));
        match.addProperty("InId", str(m, "InId"));
        JsonArray list = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("ScorecardList")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject score = new JsonObject();
            score.addProperty("match_id", str(m, "Id"));
            score.addProperty("player_id", r.get("UserId").getAsString());
            score.addProperty("course_id", str(m, "CourseId"));
            score.addProperty("serial", str(h, "Serial"));
            score.addProperty("par", str(h, "Par"));
            score.addProperty("branch_id", str(h, "BranchId"));
            score.addProperty("fairway_id", str(h, "FairwayId"));
            score.addProperty("score", str(h, "Score"));
            score.addProperty("putting", str(h, "Putting"));
            score.addProperty("penalty", str(h, "Penalty"));
            score.addProperty("driving_accuracy", str(h, "DA"));
            score.addProperty("gir", str(h, "Gir"));
            score.addProperty("driving_clubs_type", str(h, "ClubsType"));
            JsonObject hole = new JsonObject();
            hole.add("Score", score);
            // the hole's shots as newSaveScoreCard stored them (TrackRecordList), in the replay's names
            JsonArray track = new JsonArray();
            if (h.has("TrackRecordList") && h.get("TrackRecordList").isJsonArray()) {
                String[][] names = {{"serial", "Serial"}, {"clubs_id", "ClubsId"}, {"distance", "Distance"}, {"putting", "Putting"},
                        {"penalty", "Penalty"}, {"clubs_type", "ClubsType"}, {"fairway_hit", "FairwayHit"},
                        {"latitude", "Latitude"}, {"longitude", "Longitude"}, {"terrian", "Terrian"}};
                for (JsonElement t : h.getAsJsonArray("TrackRecordList")) {
                    JsonObject shot = new JsonObject();
                    for (String[] n : names) shot.addProperty(n[0], str(t.getAsJsonObject(), n[1]));
                    shot.addProperty("putting", num(t.getAsJsonObject(), "Putting"));
                    if (str(shot, "penalty").isEmpty()) shot.addProperty("penalty", "0");
                    track.add(shot);
                }
            }
            hole.add("Track", track);
            list.add(hole);
        }
        match.add("List", list);
        JsonObject reply = ApiServer.ok();
        reply.add("Match", match);
        return reply;
    }

    // ---- statistics ----

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int num(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The played holes of a round (a score above 0). */
    static List<JsonObject> holes(JsonObject round) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : round.getAsJsonArray("ScorecardList")) {
            if (num(e.getAsJsonObject(), "Score") > 0) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static int total(JsonObject round, String field) {
        int t = 0;
        for (JsonObject h : holes(round)) t += num(h, field);
        return t;
    }

    static String avg(double sum, int n) {
        return n == 0 ? "0" : String.valueOf(Math.round(sum / n * 10) / 10.0);
    }

    static String fraction(int part, int n) {
        return n == 0 ? "-1" : String.valueOf(Math.round(part * 10000.0 / n) / 10000.0);
    }

    static String pct(int part, int n) {
        return n == 0 ? "0" : String.valueOf(Math.round(part * 100.0 / n));
    }

    /** Sums over rounds: what each chart and the summary show. */
    static class Sums {
        int rounds, full, holes, strokes, least = -1, leastPutts = -1, highestGir;
        int fairwayHoles, hit, left, right, gir;
        int[] parStrokes = new int[6], parHoles = new int[6];
        int eagle, bird, par, bogey, dbl;
        int drives, driveSum, driveMax, driveMin = -1;
        /** The drives of each club (by its name), as {count, sum, longest, shortest}. */
        Map<String, int[]> clubs = new LinkedHashMap<>();

        void add(JsonObject round) {
            List<JsonObject> hs = holes(round);
            if (hs.isEmpty()) return;
            rounds++;
            int score = 0, putts = 0, roundGir = 0;
            for (JsonObject h : hs) {
                int s = num(h, "Score"), p = num(h, "Par");
                score += s;
                putts += num(h, "Putting");
                holes++;
                if (p >= 3 && p <= 5) {
                    parStrokes[p] += s;
                    parHoles[p]++;
                }
                int d = s - p;
                if (d <= -2) eagle++; else if (d == -1) bird++; else if (d == 0) par++; else if (d == 1) bogey++; else dbl++;
                if (p > 3) {
                    fairwayHoles++;
                    String da = str(h, "DA");
                    if (da.equals("1")) hit++; else if (da.equals("-1")) left++; else if (da.equals("-2")) right++;
                    int dist = num(h, "Distance");
                    if (dist > 0) {
                        drives++;
                        driveSum += dist;
                        driveMax = Math.max(driveMax, dist);
                        driveMin = driveMin < 0 ? dist : Math.min(driveMin, dist);
                        String club = club(h);
                        if (!club.isEmpty()) {
                            int[] c = clubs.computeIfAbsent(club, k -> new int[]{0, 0, 0, dist});
                            c[0]++;
                            c[1] += dist;
                            c[2] = Math.max(c[2], dist);
                            c[3] = Math.min(c[3], dist);
                        }
                    }
                }
                if (str(h, "Gir").equals("1")) roundGir++;
            }
            gir += roundGir;
            strokes += score;
            if (hs.size() >= 18) {
                full++;
                least = least < 0 ? score : Math.min(least, score);
                leastPutts = leastPutts < 0 ? putts : Math.min(leastPutts, putts);
            }
            // the best round's greens in regulation, as a share of its holes in percent
            highestGir = Math.max(highestGir, Math.round(roundGir * 100f / hs.size()));
        }
    }

    /** The name of the club a hole was driven with: the hole's ClubsId, else its first tracked shot's. */
    static String club(JsonObject hole) {
        String id = str(hole, "ClubsId");
        if (id.isEmpty() && hole.has("TrackRecordList") && hole.getAsJsonArray("TrackRecordList").size() > 0) {
            id = str(hole.getAsJsonArray("TrackRecordList").get(0).getAsJsonObject(), "ClubsId");
        }
        for (String[] c : MinePaths.CLUBS) if (c[0].equals(id)) return c[2];
        return "";
    }

    static Sums sums(List<JsonObject> rounds) {
        Sums s = new Sums();
        for (JsonObject r : rounds) s.add(r);
        return s;
    }

    static void itemHead(ApiServer s, JsonObject item, JsonObject round) {
        JsonObject m = round.getAsJsonObject("Match");
        String date = str(m, "Date");
        item.addProperty("match_date", date.length() >= 8 ? date.substring(0, 8) : date);
        item.addProperty("course_name", courseName(s, m));
        item.addProperty("branch_name1", str(m, "OutName"));
        item.addProperty("branch_name2", str(m, "InName"));
    }

    static Object stats(ApiServer server, String userId, int type) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : rounds(server, userId)) if (!holes(r).isEmpty()) all.add(r);
        JsonObject reply = ApiServer.ok();
        if (type == 1) {
            Sums s = sums(all);
            reply.addProperty("full_matches", String.valueOf(s.rounds));
            reply.addProperty("least_score", s.least < 0 ? "" : String.valueOf(s.least));
            reply.addProperty("least_puttings", s.leastPutts < 0 ? "" : String.valueOf(s.leastPutts));
            reply.addProperty("highest_gir", String.valueOf(s.highestGir));
            reply.addProperty("avg_score", avg(s.strokes, s.rounds));
            reply.addProperty("avg_gir", pct(s.gir, s.holes));
            reply.addProperty("avg_da", pct(s.hit, s.fairwayHoles));
            reply.addProperty("avg_left", pct(s.left, s.fairwayHoles));
            reply.addProperty("avg_right", pct(s.right, s.fairwayHoles));
            reply.addProperty("avg_par3_score", avg(s.parStrokes[3], s.parHoles[3]));
            reply.addProperty("avg_par4_score", avg(s.parStrokes[4], s.parHoles[4]));
            reply.addProperty("avg_par5_score", avg(s.parStrokes[5], s.parHoles[5]));
            reply.addProperty("avg_distance", String.valueOf(s.drives == 0 ? 0 : s.driveSum / s.drives));
            return reply;
        }
        for (int p = 0; p < PERIODS.length; p++) {
            List<JsonObject> rounds = all.subList(0, Math.min(all.size(), PERIOD_SIZES[p]));
            reply.add(PERIODS[p], chart(server, type, rounds));
        }
        return reply;
    }

    /** One period of a chart: 2 total score, 3 GIR, 4 fairway hit, 5 par 3/4/5, 6 drive distance. */
    static JsonObject chart(ApiServer server, int type, List<JsonObject> rounds) {
        Sums s = sums(rounds);
        JsonObject o = new JsonObject();
        JsonArray items = new JsonArray(), points = new JsonArray();
        for (JsonObject r : rounds) {
            Sums one = sums(List.of(r));
            JsonObject item = new JsonObject(), point = new JsonObject();
            itemHead(server, item, r);
            point.add("match_date", item.get("match_date"));
            switch (type) {
                case 2:
                    // the share of the round's holes, in percent as the list shows them
                    item.addProperty("eagle", pct(one.eagle, one.holes));
                    item.addProperty("bird", pct(one.bird, one.holes));
                    item.addProperty("par", pct(one.par, one.holes));
                    item.addProperty("bogey", pct(one.bogey, one.holes));
                    item.addProperty("double_bogey_more", pct(one.dbl, one.holes));
                    point.addProperty("score", String.valueOf(one.strokes));
                    break;
                case 3:
                    item.addProperty("gir", pct(one.gir, one.holes));
                    item.addProperty("no_gir", pct(one.holes - one.gir, one.holes));
                    point.addProperty("gir", pct(one.gir, one.holes));
                    break;
                case 4:
                    item.addProperty("da", pct(one.hit, one.fairwayHoles));
                    item.addProperty("left", pct(one.left, one.fairwayHoles));
                    item.addProperty("right", pct(one.right, one.fairwayHoles));
                    point.addProperty("da", pct(one.hit, one.fairwayHoles));
                    break;
                case 5:
                    for (int par = 3; par <= 5; par++) item.addProperty("par" + par, avg(one.parStrokes[par], one.parHoles[par]));
                    break;
                case 6:
                    String d = String.valueOf(one.drives == 0 ? 0 : one.driveSum / one.drives);
                    item.addProperty("distance", d);
                    item.addProperty("orginal_distance", d);
                    break;
            }
            items.add(item);
            points.add(point);
        }
        o.add("items", items);
        switch (type) {
            case 2:
                o.addProperty("eagle", pct(s.eagle, s.holes));
                o.addProperty("bird", pct(s.bird, s.holes));
                o.addProperty("par", pct(s.par, s.holes));
                o.addProperty("bogey", pct(s.bogey, s.holes));
                o.addProperty("double_bogey_more", pct(s.dbl, s.holes));
                o.addProperty("avg_score", avg(s.strokes, s.rounds));
                o.add("scores", points);
                break;
            case 3:
                o.addProperty("gir", pct(s.gir, s.holes));
                o.addProperty("no_gir", pct(s.holes - s.gir, s.holes));
                o.addProperty("avg_gir", pct(s.gir, s.holes));
                o.addProperty("avg_score", avg(s.strokes, s.rounds));
                o.add("girs", points);
                break;
            case 4:
                o.addProperty("da", pct(s.hit, s.fairwayHoles));
                o.addProperty("left", pct(s.left, s.fairwayHoles));
                o.addProperty("right", pct(s.right, s.fairwayHoles));
                o.addProperty("avg_da", pct(s.hit, s.fairwayHoles));
                o.add("das", points);
                break;
            case 5:
                for (int par = 3; par <= 5; par++) o.addProperty("par" + par, avg(s.parStrokes[par], s.parHoles[par]));
                break;
            case 6:
                JsonArray clubs = new JsonArray();
                for (Map.Entry<String, int[]> e : s.clubs.entrySet()) {
                    JsonObject value = new JsonObject();
                    value.addProperty("nearest", String.valueOf(e.getValue()[3]));
                    value.addProperty("avg", String.valueOf(e.getValue()[1] / e.getValue()[0]));
                    value.addProperty("fastest", String.valueOf(e.getValue()[2]));
                    JsonObject club = new JsonObject();
                    club.addProperty("name", e.getKey());
                    club.add("value", value);
                    clubs.add(club);
                }
                o.add("clubs", clubs);
                break;
        }
        return o;
    }
}
