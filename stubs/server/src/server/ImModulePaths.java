package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the Dynamic tab, friends and chat, VIP, booking and points: the system messages, the news articles of the
 * main page (table "news", seeded from the data file) with their votes ("newsRemarks"), favourites ("newsFavorites")
 * and reading records ("newsReads"); VIP plans (seeded "vipPrices"), orders ("vipOrders") and the user's VIP
 * limit and points (fields of "users"). Payments go to payment services that answer unpaid, so an order is paid
 * only when points cover its whole price.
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
        // {"Info":{UserId}}: the user's favourite articles, the latest first
        s.route("info/getFavoriteList", c -> {
            JsonArray list = new JsonArray();
            List<JsonObject> favs = s.find("newsFavorites", "UserId", c.str("UserId"));
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject n = s.first("news", "doc_id", favs.get(i).get("DocId").getAsString());
                if (n == null) continue;
                JsonObject fav = new JsonObject();
                fav.add("DocId", favs.get(i).get("DocId"));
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
        // {"Info":{UserId, DocId, ReadTime, LoadPixel}}
        s.route("info/readRecord", c -> {
            s.table("newsReads").add(c.params.deepCopy());
            return ApiServer.ok();
        });
        // {"User":{UserId, PriceType}}: the VIP plans
        s.route("PayVip/getViperPrice", c -> {
            JsonObject reply = ApiServer.ok();
            reply.add("PriceList", s.data.has("vipPrices") ? s.data.getAsJsonArray("vipPrices") : new JsonArray());
            return reply;
        });
        // {"User":{UserId}}
        s.route("PayVip/getVipStatus", c -> vipStatus(s, user(s, c.str("UserId"))));
        // {"Point":{PlayerId}}
        s.route("point/getUserPoint", c -> {
            JsonObject reply = ApiServer.ok();
            reply.addProperty("Points", points(user(s, c.str("PlayerId"))));
            return reply;
        });
        // {"Order":{UserId, Pay, Years, CouponId, Discount}}: Pay is what is left after Discount points
        s.route("PayVip/SaveOrder", c -> {
            JsonObject u = user(s, c.str("UserId"));
            int pay = c.num("Pay", -1), discount = c.num("Discount", 0), years = c.num("Years", 0);
            JsonObject plan = null;
            if (s.data.has("vipPrices")) {
                for (JsonElement e : s.data.getAsJsonArray("vipPrices")) {
                    if (e.getAsJsonObject().get("Years").getAsString().equals(c.str("Years"))) plan = e.getAsJsonObject();
                }
            }
            if (u == null || plan == null || pay < 0 || discount < 0 || discount > points(u)
                    || pay + discount != plan.get("Price").getAsInt()) {
                return ApiServer.reply("R.340001.ERR.23", "the order does not match the plan or the points");
            }
            JsonObject order = new JsonObject();
            order.addProperty("OrderNo", "V" + s.nextId());
            order.addProperty("UserId", c.str("UserId"));
            order.addProperty("Pay", pay);
            order.addProperty("Years", years);
            order.addProperty("Discount", discount);
            order.addProperty("Status", "unpaid");
            s.table("vipOrders").add(order);
            if (pay == 0) {
                paid(s, u, order);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("OrderNo", order.get("OrderNo"));
            return reply;
        });
        // {"Order":{UserId, OrderNo, OsId}}: a WeChat Pay prepayment for the order
        s.route("PayVip/PayOrder", c -> {
            JsonObject order = s.first("vipOrders", "OrderNo", c.str("OrderNo"));
            if (order == null) return ApiServer.reply("ERR.24", "no such order");
            // The prepayment fields here are made up locally: mch_id is fixed, and prepay_id is
            // "wx" plus the order number. WeChat Pay's unified order call would issue the
            // prepay_id. The sign is only the hex hashCode of the order's JSON text, not the
            // signature WeChat Pay computes over the sorted parameters with the merchant key. No
            // call reaches WeChat Pay, so nothing marks the order paid; only SaveOrder with Pay 0
            // does that.
            JsonObject reply = ApiServer.ok();
            reply.addProperty("mch_id", "1000000001");
            reply.addProperty("prepay_id", "wx" + order.get("OrderNo").getAsString());
            reply.addProperty("nonce_str", Long.toHexString(s.nextId()));
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.addProperty("sign", Integer.toHexString(order.toString().hashCode()));
            return reply;
        });
        // {"Order":{UserId, OrderNo}}: the order as an Alipay order string, Base64
        s.route("PayVip/getOrderInfoAlipay", c -> {
            JsonObject order = s.first("vipOrders", "OrderNo", c.str("OrderNo"));
            if (order == null) return ApiServer.reply("ERR.24", "no such order");
            String info = "out_trade_no=" + order.get("OrderNo").getAsString() + "&total_amount=" + order.get("Pay").getAsInt()
                    + "&subject=VIP " + order.get("Years").getAsInt() + " year(s)";
            JsonObject reply = ApiServer.ok();
            reply.add("OrderNo", order.get("OrderNo"));
            // Alipay's app payment takes a signed parameter string with app_id, biz_content and
            // sign. This stub returns the Base64 of a plain, unsigned query string instead. Its
            // total_amount is the order's Pay as a whole number, and no Alipay order is created.
            reply.addProperty("OrderInfoStr", java.util.Base64.getEncoder().encodeToString(info.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            return reply;
        });
        // {"Point":{PlayerId}}: the user's points and their log ("pointLog": Id, PlayerId, Time, Points, Type)
        s.route("point/getPointList", c -> {
            JsonObject reply = ApiServer.ok();
            reply.addProperty("TotalPoints", points(user(s, c.str("PlayerId"))));
            JsonArray list = new JsonArray();
            for (JsonObject p : s.find("pointLog", "PlayerId", c.str("PlayerId"))) list.add(p);
            reply.add("PointList", list);
            return reply;
        });
        // {"Info":{UserId, MsgMaxId}}: the newest page of the user's messages, newest first
        s.route("Info/loadMessageList", c -> messages(s, c.str("UserId"), Long.MAX_VALUE));
        // {"Info":{UserId, MinId}}: the page of messages older than MinId
        s.route("Info/loadNextMessage", c -> messages(s, c.str("UserId"), Long.parseLong(c.str("MinId"))));
        registerFriends(s);
        registerOrders(s);
    }

    static JsonObject user(ApiServer s, String id) {
        return s.first("users", "Id", id);
    }

    static int points(JsonObject user) {
        return user != null && user.has("Points") ? user.get("Points").getAsInt() : 0;
    }

    /** VIP until the user's VipLimit (yyyy-MM-dd), counted from today. */
    static JsonObject vipStatus(ApiServer s, JsonObject user) {
        JsonObject reply = ApiServer.ok();
        String limit = user != null && user.has("VipLimit") ? user.get("VipLimit").getAsString() : "";
        long days = limit.isEmpty() ? 0 : java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(limit));
        reply.addProperty("IsVip", days >= 0 && !limit.isEmpty() ? 1 : 0);
        reply.addProperty("LastDays", Math.max(0, days));
        reply.addProperty("VipLimit", limit);
        return reply;
    }

    /** A paid order: the points it used are spent, and the membership runs its years longer. */
    static synchronized void paid(ApiServer s, JsonObject user, JsonObject order) {
        if (order.get("Discount").getAsInt() > 0) addPoints(s, user, -order.get("Discount").getAsInt(), 4);
        java.time.LocalDate from = java.time.LocalDate.now();
        if (user.has("VipLimit") && !user.get("VipLimit").getAsString().isEmpty()) {
            java.time.LocalDate limit = java.time.LocalDate.parse(user.get("VipLimit").getAsString());
            if (limit.isAfter(from)) from = limit;
        }
        user.addProperty("VipLimit", from.plusYears(order.get("Years").getAsInt()).toString());
        user.addProperty("IsVip", 1);
        order.addProperty("Status", "paid");
    }

    /** Points earned (or spent: fewer than 0) by the user, with their row in the log; the log's Type 1 sign-in, 2 sharing, 3 review, 4 spent. */
    static void addPoints(ApiServer s, JsonObject user, int points, int type) {
        user.addProperty("Points", points(user) + points);
        JsonObject log = new JsonObject();
        log.addProperty("Id", String.valueOf(s.nextId()));
        log.add("PlayerId", user.get("Id"));
        log.addProperty("Time", PlayPaths.today());
        log.addProperty("Points", points);
        log.addProperty("Type", type);
        s.table("pointLog").add(log);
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

    /**
     * friend/* paths. Table "friends" holds one row a direction: {UserId, FriendId, Status, Remark}, Status "0" a
     * request from UserId waiting for FriendId's answer, "1" friends (a row each way). Chat messages go to "chats".
     */
    static void registerFriends(ApiServer s) {
        // {"Friend":{UserId, FriendId, Mobile}}: a player by id or phone number, with the relation to the user
        s.route("friend/searchFriends", c -> {
            JsonObject u = c.str("FriendId").isEmpty() ? s.first("users", "Mobile", c.str("Mobile")) : user(s, c.str("FriendId"));
            JsonObject reply = ApiServer.ok();
            if (u != null) friendFields(s, reply, c.str("UserId"), u);
            return reply;
        });
        s.route("friend/getFriendInfo", c -> {
            JsonObject u = user(s, c.str("FriendId"));
            if (u == null) return ApiServer.reply("ERR.20", "no such player");
            return friendFields(s, ApiServer.ok(), c.str("UserId"), u);
        });
        // {"Friend":{UserId, RelationType}}: "1" friends, "2" friends and sent requests, "0" pending requests either way
        s.route("friend/getMyFriends", c -> {
            String me = c.str("UserId"), type = c.str("RelationType");
            JsonArray list = new JsonArray();
            synchronized (s) {
                for (JsonObject r : s.table("friends")) {
                    String status = r.get("Status").getAsString();
                    boolean mine = me.equals(r.get("UserId").getAsString());
                    boolean keep = "1".equals(type) ? mine && "1".equals(status)
                            : "2".equals(type) ? mine
                            : "0".equals(status) && (mine || me.equals(r.get("FriendId").getAsString()));
                    String other = r.get(mine ? "FriendId" : "UserId").getAsString();
                    if (keep && user(s, other) != null) list.add(friendFields(s, new JsonObject(), me, user(s, other)));
                }
            }
            JsonObject reply = ApiServer.ok();
            reply.add("FriendList", list);
            return reply;
        });
        // {"Friend":{UserId}}: the requests waiting for the user's answer
        s.route("friend/askMyPromission", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject r : s.find("friends", "FriendId", c.str("UserId"))) {
                JsonObject u = user(s, r.get("UserId").getAsString());
                if ("0".equals(r.get("Status").getAsString()) && u != null) list.add(friendFields(s, new JsonObject(), c.str("UserId"), u));
            }
            JsonObject reply = ApiServer.ok();
            reply.add("FriendList", list);
            return reply;
        });
        // {"Friend":{UserId, FriendId, IsPass}}: a request to become friends
        s.route("friend/requestFriend", c -> {
            if (user(s, c.str("FriendId")) == null) return ApiServer.reply("ERR.20", "no such player");
            synchronized (s) {
                if (relation(s, c.str("UserId"), c.str("FriendId")) == null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("UserId", c.str("UserId"));
                    r.addProperty("FriendId", c.str("FriendId"));
                    r.addProperty("Status", "0");
                    r.addProperty("Remark", "");
                    s.table("friends").add(r);
                }
            }
            return ApiServer.ok();
        });
        // {"Friend":{UserId, FriendId, IsAgree}}: the answer to FriendId's request, "1" accept, "0" refuse
        s.route("friend/checkFriend", c -> {
            synchronized (s) {
                JsonObject r = relation(s, c.str("FriendId"), c.str("UserId"));
                if (r == null) return ApiServer.reply("ERR.21", "no such request");
                if (!"1".equals(c.str("IsAgree"))) {
                    s.table("friends").remove(r);
                    return ApiServer.ok();
                }
                r.addProperty("Status", "1");
                JsonObject back = relation(s, c.str("UserId"), c.str("FriendId"));
                if (back == null) {
                    back = new JsonObject();
                    back.addProperty("UserId", c.str("UserId"));
                    back.addProperty("FriendId", c.str("FriendId"));
                    back.addProperty("Remark", "");
                    s.table("friends").add(back);
                }
                back.addProperty("Status", "1");
            }
            return ApiServer.ok();
        });
        s.route("friend/removeFriend", c -> {
            synchronized (s) {
                s.table("friends").remove(relation(s, c.str("UserId"), c.str("FriendId")));
                s.table("friends").remove(relation(s, c.str("FriendId"), c.str("UserId")));
            }
            return ApiServer.ok();
        });
        // {"Friend":{UserId, FriendId, Remark}}: the name the user gives a friend
        s.route("friend/addRemark", c -> {
            JsonObject r = relation(s, c.str("UserId"), c.str("FriendId"));
            if (r == null) return ApiServer.reply("ERR.21", "not a friend");
            r.addProperty("Remark", c.str("Remark"));
            return ApiServer.ok();
        });
        // {"Friend":{UserId, FriendId, Message, CheckFriend}}: a chat message, kept for the receiver; FriendId is a
        // friend, or the chat room of a team the user belongs to
        s.route("friend/sendMessage", c -> {
            JsonObject r = relation(s, c.str("UserId"), c.str("FriendId"));
            JsonObject team = s.first("teams", "ChatroomKey", c.str("FriendId"));
            boolean member = false;
            if (team != null) {
                for (JsonObject m : s.find("team_members", "TeamId", team.get("TeamId").getAsString())) {
                    member |= c.str("UserId").equals(CareerPaths.str(m, "PlayerId"));
                }
            }
            if ("1".equals(c.str("CheckFriend")) && !member && (r == null || !"1".equals(r.get("Status").getAsString()))) {
                return ApiServer.reply("ERR.21", "not a friend");
            }
            JsonObject m = c.params.deepCopy();
            m.addProperty("Id", s.nextId());
            s.table("chats").add(m);
            return ApiServer.ok();
        });
        // {"Friend":{UserId, FriendId}}: the friend's rounds, newest first (MatchScoreInfo)
        s.route("friend/getScoreCardList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject r : CareerPaths.rounds(s, c.str("FriendId"))) {
                JsonObject m = r.getAsJsonObject("Match"), card = new JsonObject();
                card.addProperty("Id", CareerPaths.str(m, "Id"));
                card.addProperty("CourseId", CareerPaths.str(m, "CourseId"));
                card.addProperty("Name", CareerPaths.courseName(s, m));
                card.addProperty("Date", chineseDate(CareerPaths.str(m, "Date")));
                card.addProperty("OutName", CareerPaths.str(m, "OutName"));
                card.addProperty("InName", CareerPaths.str(m, "InName"));
                card.addProperty("Score", String.valueOf(CareerPaths.total(r, "Score")));
                card.addProperty("TeeType", CareerPaths.num(m, "TeeType"));
                card.addProperty("SourceType", "1");
                list.add(card);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("Scores", list);
            return reply;
        });
        // {"Friend":{UserId}}: the user and the friends, each by the best round, best first
        s.route("friend/getRankList", c -> {
            List<String> ids = new ArrayList<>();
            ids.add(c.str("UserId"));
            for (JsonObject r : s.find("friends", "UserId", c.str("UserId"))) {
                if ("1".equals(r.get("Status").getAsString())) ids.add(r.get("FriendId").getAsString());
            }
            List<JsonObject> rows = new ArrayList<>();
            for (String id : ids) {
                JsonObject u = user(s, id), best = null;
                for (JsonObject r : CareerPaths.rounds(s, id)) {
                    int score = CareerPaths.total(r, "Score");
                    if (score > 0 && (best == null || score < CareerPaths.total(best, "Score"))) best = r;
                }
                if (u == null || best == null) continue;
                JsonObject m = best.getAsJsonObject("Match"), row = new JsonObject();
                JsonObject mine = relation(s, c.str("UserId"), id);
                row.addProperty("FriendId", id);
                row.addProperty("Name", CareerPaths.str(u, "Name"));
                row.addProperty("Icon", CareerPaths.str(u, "Icon"));
                row.addProperty("Grade", PlayPaths.grade(s, id));
                row.addProperty("Remark", mine != null ? mine.get("Remark").getAsString() : "");
                row.addProperty("Score", String.valueOf(CareerPaths.total(best, "Score")));
                row.addProperty("LastCourseName", CareerPaths.courseName(s, m));
                row.addProperty("MatchId", CareerPaths.str(m, "Id"));
                row.addProperty("MatchDate", CareerPaths.str(m, "Date").length() >= 8 ? CareerPaths.str(m, "Date").substring(0, 8) : "");
                row.addProperty("OutBranchName", CareerPaths.str(m, "OutName"));
                row.addProperty("InBranchName", CareerPaths.str(m, "InName"));
                rows.add(row);
            }
            rows.sort((a, b) -> Integer.compare(a.get("Score").getAsInt(), b.get("Score").getAsInt()));
            JsonArray list = new JsonArray();
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).addProperty("Rank", String.valueOf(i + 1));
                list.add(rows.get(i));
            }
            JsonObject reply = ApiServer.ok();
            reply.add("RankList", list);
            return reply;
        });
        // {"User":{UserId}}: the provinces of the courses
        s.route("friend/getProvList", c -> {
            JsonArray list = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject course : PlayPaths.courses(s)) {
                String id = CareerPaths.str(course, "ProvinceId");
                if (id.isEmpty() || seen.contains(id)) continue;
                seen.add(id);
                JsonObject p = new JsonObject();
                p.addProperty("ProvId", id);
                p.addProperty("ProvName", CareerPaths.str(course, "ProvinceName"));
                list.add(p);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("ProvList", list);
            return reply;
        });
        // {"Friend":{UserId, ProvId}}: the courses of a province
        s.route("friend/getCourseList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject course : PlayPaths.courses(s)) {
                if (!CareerPaths.str(course, "ProvinceId").equals(c.str("ProvId"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("CourseId", CareerPaths.str(course, "CourseId"));
                o.addProperty("CourseName", CareerPaths.str(course, "CourseName"));
                list.add(o);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("CourseList", list);
            return reply;
        });
        // {"Friend":{UserId, ProvId, CourseId, ScoreRange}}: players with no relation to the user who played in the
        // province, on the course, with an average in "min-max"; an empty value does not filter
        s.route("friend/searchStrangers", c -> {
            String me = c.str("UserId"), range = c.str("ScoreRange");
            JsonArray list = new JsonArray();
            for (JsonObject u : new ArrayList<>(s.table("users"))) {
                String id = CareerPaths.str(u, "Id");
                if (id.equals(me) || relation(s, me, id) != null || relation(s, id, me) != null) continue;
                List<JsonObject> rounds = CareerPaths.rounds(s, id);
                boolean province = c.str("ProvId").isEmpty(), course = c.str("CourseId").isEmpty();
                for (JsonObject r : rounds) {
                    String courseId = CareerPaths.str(r.getAsJsonObject("Match"), "CourseId");
                    JsonObject data = PlayPaths.course(s, courseId);
                    province |= data != null && CareerPaths.str(data, "ProvinceId").equals(c.str("ProvId"));
                    course |= courseId.equals(c.str("CourseId"));
                }
                if (!province || !course) continue;
                if (!range.isEmpty()) {
                    String[] bounds = range.split("-");
                    double avg = average(rounds);
                    if (rounds.isEmpty() || avg < Double.parseDouble(bounds[0]) || avg > Double.parseDouble(bounds[1])) continue;
                }
                list.add(friendFields(s, new JsonObject(), me, u));
            }
            JsonObject reply = ApiServer.ok();
            reply.add("FriendList", list);
            return reply;
        });
    }

    /** "20170503" as "2017年05月03日". */
    static String chineseDate(String compact) {
        if (compact.length() < 8) return compact;
        return compact.substring(0, 4) + "年" + compact.substring(4, 6) + "月" + compact.substring(6, 8) + "日";
    }

    static double average(List<JsonObject> rounds) {
        double sum = 0;
        for (JsonObject r : rounds) sum += CareerPaths.total(r, "Score");
        return rounds.isEmpty() ? 0 : sum / rounds.size();
    }

    static JsonObject relation(ApiServer s, String userId, String friendId) {
        for (JsonObject r : s.find("friends", "UserId", userId)) {
            if (friendId.equals(r.get("FriendId").getAsString())) return r;
        }
        return null;
    }

    /** The Friend bean's fields of player u as seen by the user me. */
    static JsonObject friendFields(ApiServer s, JsonObject o, String me, JsonObject u) {
        String id = u.get("Id").getAsString();
        JsonObject mine = relation(s, me, id), theirs = relation(s, id, me);
        o.addProperty("FriendId", id);
        for (String k : new String[]{"Name", "Icon"}) {
            if (u.has(k)) o.add(k, u.get(k));
        }
        o.addProperty("Grade", PlayPaths.grade(s, id));
        List<JsonObject> rounds = CareerPaths.rounds(s, id);
        if (!rounds.isEmpty()) {
            JsonObject last = rounds.get(0).getAsJsonObject("Match");
            o.addProperty("AvgScores", CareerPaths.avg(average(rounds), 1));
            o.addProperty("LastCourseName", CareerPaths.courseName(s, last));
            o.addProperty("LastScore", String.valueOf(CareerPaths.total(rounds.get(0), "Score")));
            o.addProperty("LastMatchDate", CareerPaths.str(last, "Date").length() >= 8 ? CareerPaths.str(last, "Date").substring(0, 8) : "");
        }
        o.addProperty("Remark", mine != null ? mine.get("Remark").getAsString() : "");
        boolean friends = mine != null && "1".equals(mine.get("Status").getAsString());
        o.addProperty("RelationType", friends ? "1" : "0");
        o.addProperty("Relation", mine != null ? "1" : "0");
        o.addProperty("Status", friends ? "1" : theirs != null ? "2" : mine != null ? "0" : "");
        return o;
    }

    /**
     * order/* paths: tee times ("products" of the data file, at a course of "courses", bookable the next 14 days) and
     * discount activities ("activities", on sale from SaleInDays before until their first day), booking orders
     * ("bookOrders", Flag 1 a tee time, 2 an activity) paid through WeChat Pay, which answers unpaid, and vouchers
     * ("coupons"): redeeming another player's invite code once gives the user a voucher.
     */
    static void registerOrders(ApiServer s) {
        // {"Order":{UserId, Longitude, Latitude}}: the tee times, nearest course first
        s.route("order/getProductList", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : rows(s, "products")) {
                JsonObject course = course(s, p.get("CourseId").getAsString());
                JsonObject o = new JsonObject();
                o.add("Id", p.get("Id"));
                o.add("CourseName", course.get("CourseName"));
                o.add("Picture", p.get("Picture"));
                o.add("Address", course.get("Address"));
                o.add("Price", p.get("Price"));
                o.addProperty("Distance", String.format(java.util.Locale.US, "%.1f", km(course, c.str("Longitude"), c.str("Latitude"))));
                list.add(o);
            }
            list.sort((a, b) -> Double.compare(a.get("Distance").getAsDouble(), b.get("Distance").getAsDouble()));
            JsonObject reply = ApiServer.ok();
            JsonArray products = new JsonArray();
            list.forEach(products::add);
            reply.add("ProductList", products);
            return reply;
        });
        // {"Order":{UserId, Id}}: one tee time product with its price each bookable day
        s.route("order/getProductInfo", c -> {
            JsonObject p = item(s, "products", c.str("Id"));
            if (p == null) return ApiServer.reply("ERR.24", "no such product");
            JsonObject reply = details(s, p);
            reply.add("TeeTime", p.get("TeeTime"));
            JsonArray prices = new JsonArray();
            for (int d = 1; d <= 14; d++) {
                JsonObject price = new JsonObject();
                price.addProperty("Date", java.time.LocalDate.now().plusDays(d).toString());
                price.add("Price", p.get("Price"));
                prices.add(price);
            }
            reply.add("PriceList", prices);
            return reply;
        });
        // {"Order":{UserId}}: the activities on sale today
        s.route("order/getActivityList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : rows(s, "activities")) {
                if (!onSale(a)) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"Id", "Title", "Price", "TopPic"}) o.add(k, a.get(k));
                list.add(o);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("ActyList", list);
            return reply;
        });
        // {"Order":{UserId, Id}}: one activity, its days and its sale period
        s.route("order/getActivityInfo", c -> {
            JsonObject a = item(s, "activities", c.str("Id"));
            if (a == null) return ApiServer.reply("ERR.24", "no such activity");
            JsonObject reply = details(s, a);
            for (String k : new String[]{"Title", "Price", "TopPic"}) reply.add(k, a.get(k));
            java.time.LocalDate start = start(a);
            reply.addProperty("StartDate", start.toString());
            reply.addProperty("EndDate", start.plusDays(a.get("Days").getAsInt() - 1).toString());
            reply.addProperty("SaleStart", start.minusDays(a.get("SaleInDays").getAsInt()).toString());
            reply.addProperty("SaleEnd", start.minusDays(1).toString());
            return reply;
        });
        // {"Order":{BookOrder}}: Pay must be the unit price times Num less the voucher, which the order uses up
        s.route("order/SaveOrder", c -> {
            JsonObject u = user(s, c.str("UserId"));
            int flag = c.num("Flag", 0), num = c.num("Num", 0);
            JsonObject thing = item(s, flag == 1 ? "products" : "activities", c.str("Id"));
            JsonObject coupon = "0".equals(c.str("CouponId")) ? null : s.first("coupons", "Id", c.str("CouponId"));
            boolean couponOk = "0".equals(c.str("CouponId"))
                    || coupon != null && same(coupon, c, "UserId") && coupon.get("Status").getAsInt() == 0;
            if (u == null || thing == null || num < 1 || !couponOk || c.str("Name").isEmpty() || c.str("Mobile").isEmpty()) {
                return ApiServer.reply("ERR.23", "the order is not complete");
            }
            java.math.BigDecimal due = thing.get("Price").getAsBigDecimal().multiply(java.math.BigDecimal.valueOf(num))
                    .subtract(coupon == null ? java.math.BigDecimal.ZERO : coupon.get("Price").getAsBigDecimal());
            java.math.BigDecimal pay;
            try {
                pay = new java.math.BigDecimal(c.str("Pay"));
            } catch (NumberFormatException e) {
                pay = null;
            }
            if (pay == null || pay.compareTo(due) != 0) return ApiServer.reply("ERR.23", "the price does not match");
            JsonObject order = c.params.deepCopy();
            order.addProperty("OrderNo", "B" + s.nextId());
            order.add("Title", thing.has("Title") ? thing.get("Title") : course(s, thing.get("CourseId").getAsString()).get("CourseName"));
            order.add("CourseName", course(s, thing.get("CourseId").getAsString()).get("CourseName"));
            order.add("ChannelName", thing.get("ChannelName"));
            order.add("ChannelMobile", thing.get("ChannelMobile"));
            order.addProperty("Price", thing.get("Price").getAsString());
            order.addProperty("CreateTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            // a new order waits for payment: the app reads PayStatus 1 with RefundStatus 0 as that (PayStatus 0 as sold out, refunded)
            order.addProperty("PayStatus", 1);
            order.addProperty("Status", 0);
            order.addProperty("RefundStatus", 0);
            order.addProperty("IsRead", 0);
            s.table("bookOrders").add(order);
            if (coupon != null) coupon.addProperty("Status", 1);
            JsonObject reply = ApiServer.ok();
            reply.add("OrderNo", order.get("OrderNo"));
            return reply;
        });
        // {"Order":{UserId, OrderNo, OsId}}: a WeChat Pay prepayment for the order
        s.route("order/PayOrder", c -> {
            JsonObject order = s.first("bookOrders", "OrderNo", c.str("OrderNo"));
            if (order == null || !same(order, c, "UserId")) return ApiServer.reply("ERR.24", "no such order");
            JsonObject reply = ApiServer.ok();
            for (java.util.Map.Entry<String, JsonElement> e : prepay(s, order).entrySet()) reply.add(e.getKey(), e.getValue());
            return reply;
        });
        // {"User":{UserId}}: the user's orders, newest first
        s.route("order/GetOrderList", c -> {
            JsonArray list = new JsonArray();
            List<JsonObject> mine = s.find("bookOrders", "UserId", c.str("UserId"));
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject b = mine.get(i), o = new JsonObject();
                o.add("Date", b.get("OrderDate"));
                o.add("PayPrice", b.get("Pay"));
                o.add("Time", b.get("CreateTime"));
                o.add("OrderType", b.get("Flag"));
                for (String k : new String[]{"Title", "CourseName", "OrderNo", "TeeTime", "PayStatus", "Status", "IsRead", "RefundStatus"}) {
                    if (b.has(k)) o.add(k, b.get(k));
                }
                list.add(o);
            }
            JsonObject reply = ApiServer.ok();
            reply.add("OrderList", list);
            return reply;
        });
        // {"Order":{UserId, OrderNo}}: one order with its prepayment; the order counts as read
        s.route("order/GetOrderInfo", c -> {
            JsonObject order = s.first("bookOrders", "OrderNo", c.str("OrderNo"));
            if (order == null || !same(order, c, "UserId")) return ApiServer.reply("ERR.24", "no such order");
            order.addProperty("IsRead", 1);
            JsonObject reply = order.deepCopy();
            reply.add("Result", ApiServer.ok().get("Result"));
            reply.add("Pre", prepay(s, order));
            return reply;
        });
        // {"User":{UserId}}: the user's vouchers
        s.route("order/getCouponList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject v : s.find("coupons", "UserId", c.str("UserId"))) list.add(v);
            JsonObject reply = ApiServer.ok();
            reply.add("CouponList", list);
            return reply;
        });
        // {"User":{UserId, Coupon}}: Coupon is another player's id (the invite code); each user redeems one once
        s.route("order/getCoupon", c -> {
            String code = c.str("Coupon");
            if (user(s, c.str("UserId")) == null || user(s, code) == null || code.equals(c.str("UserId"))) {
                return ApiServer.reply("R.340001.ERR.23", "no such invite code");
            }
            for (JsonObject v : s.find("coupons", "UserId", c.str("UserId"))) {
                if (v.has("Code")) return ApiServer.reply("SUC.00", "an invite code was redeemed already");
            }
            JsonObject voucher = new JsonObject();
            voucher.addProperty("Id", String.valueOf(s.nextId()));
            voucher.addProperty("UserId", c.str("UserId"));
            voucher.addProperty("Code", code);
            voucher.addProperty("Price", "20");
            voucher.addProperty("EndDate", java.time.LocalDate.now().plusDays(90).toString());
            voucher.addProperty("Status", 0);
            s.table("coupons").add(voucher);
            return ApiServer.ok();
        });
    }

    /** The rows of a data file list, copied into the table of that name once. */
    static synchronized List<JsonObject> rows(ApiServer s, String name) {
        if (s.table(name).isEmpty() && s.data.has(name)) {
            for (JsonElement e : s.data.getAsJsonArray(name)) s.table(name).add(e.getAsJsonObject().deepCopy());
        }
        return new ArrayList<>(s.table(name));
    }

    static JsonObject item(ApiServer s, String table, String id) {
        rows(s, table);
        return s.first(table, "Id", id);
    }

    static JsonObject course(ApiServer s, String id) {
        for (JsonElement e : s.data.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("CourseId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    /** Great-circle distance in km from the course to the given point. */
    static double km(JsonObject course, String lon, String lat) {
        try {
            double la1 = Math.toRadians(course.get("Latitude").getAsDouble()), la2 = Math.toRadians(Double.parseDouble(lat));
            double dLo = Math.toRadians(Double.parseDouble(lon) - course.get("Longitude").getAsDouble());
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The course texts and pictures of a product or activity. */
    static JsonObject details(ApiServer s, JsonObject p) {
        JsonObject reply = ApiServer.ok();
        reply.add("Id", p.get("Id"));
        reply.add("CourseId", p.get("CourseId"));
        reply.add("CourseName", course(s, p.get("CourseId").getAsString()).get("CourseName"));
        for (String k : new String[]{"PicList", "CourseIntro", "FeeIntro", "UseIntro", "RefundIntro", "Content"}) reply.add(k, p.get(k));
        return reply;
    }

    /** An activity's first day: StartInDays from today. */
    static java.time.LocalDate start(JsonObject a) {
        return java.time.LocalDate.now().plusDays(a.get("StartInDays").getAsInt());
    }

    static boolean onSale(JsonObject a) {
        java.time.LocalDate today = java.time.LocalDate.now(), start = start(a);
        return !today.isBefore(start.minusDays(a.get("SaleInDays").getAsInt())) && today.isBefore(start);
    }

    /** The WeChat Pay prepayment fields of an order. */
    static JsonObject prepay(ApiServer s, JsonObject order) {
        // The prepayment is built locally from fixed values with no call to WeChat Pay. The appid
        // and mch_id are fixed, and prepay_id is "wx" plus the order number. nonce_str comes from
        // the order number's hashCode, so every call for one order gives the same nonce, not a
        // fresh random string. sign is the hex hashCode of the order's JSON text, not a signature
        // made with a merchant key. Nothing here changes PayStatus, so a booking order stays
        // unpaid.
        JsonObject pre = new JsonObject();
        pre.addProperty("appid", "wx0000000000000000");
        pre.addProperty("mch_id", "1000000001");
        pre.addProperty("prepay_id", "wx" + order.get("OrderNo").getAsString());
        pre.addProperty("nonce_str", Integer.toHexString(order.get("OrderNo").getAsString().hashCode()));
        pre.addProperty("trade_type", "APP");
        pre.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pre.addProperty("sign", Integer.toHexString(order.toString().hashCode()));
        return pre;
    }
}
