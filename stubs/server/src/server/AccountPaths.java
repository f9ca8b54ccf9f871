package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

/**
 * Accounts: login by password, SMS code, migration code or WeChat union id, register, password reset,
 * phone binding, tourist first use and account removal. Users live in the table "users"; codes sent
 * by "SMS" in "authCodes" (a test reads them there, as a person reads the SMS); the phone each account signed in or registered on in "phones".
 */
public final class AccountPaths {

    private static final Random RANDOM = new Random();

    private AccountPaths() {
    }

    public static void register(ApiServer s) {
        s.route("viper/login", c -> {
            JsonObject u = s.first("users", "Mobile", c.str("Mobile"));
            if (u == null || !c.str("Password").equals(str(u, "Password"))) {
                return ApiServer.reply("R.800002.ERR.13", "wrong mobile or password");
            }
            return loginReply(s, c, u, "R.800002.SUC.01");
        });
        s.route("viper/sendAuthCode", c -> sendCode(s, c.str("Mobile")));
        s.route("viper/registerCode", c -> s.first("users", "Mobile", c.str("Mobile")) != null
                ? ApiServer.reply("ERR.21", "mobile already registered") : sendCode(s, c.str("Mobile")));
        s.route("viper/forgotPasswd", c -> s.first("users", "Mobile", c.str("Mobile")) == null
                ? ApiServer.reply("ERR.22", "mobile not registered") : sendCode(s, c.str("Mobile")));
        s.route("viper/loginByCode", c -> {
            if (!takeCode(s, c.str("Mobile"), c.str("Code"))) return ApiServer.reply("ERR.24", "wrong code");
            List<JsonObject> accounts = accountsOf(s, c.str("Mobile"));
            String userId = c.str("UserId");
            if (accounts.size() > 1 && (userId.isEmpty() || "0".equals(userId))) {
                // several accounts use this number: the code stays valid for the pick that follows
                s.table("authCodes").add(code(c.str("Mobile"), c.str("Code")));
                JsonObject out = ApiServer.reply("SUC.02", "pick an account");
                out.add("Candidates", accountList(accounts, null));
                return out;
            }
            JsonObject u = accounts.isEmpty() ? newUser(s, c.str("Mobile"), "") : accounts.get(0);
            for (JsonObject a : accounts) if (str(a, "Id").equals(userId)) u = a;
            return loginReply(s, c, u, "SUC.01");
        });
        s.route("viper/register", c -> {
            if (s.first("users", "Mobile", c.str("Mobile")) != null) return ApiServer.reply("ERR.21", "registered");
            if (!takeCode(s, c.str("Mobile"), c.str("RegisterCode"))) return ApiServer.reply("ERR.24", "wrong code");
            JsonObject u = newUser(s, c.str("Mobile"), c.str("Password"));
            u.addProperty("CourseId", c.str("CourseId"));
            phone(s, c, u);
            JsonObject out = ApiServer.ok();
            out.add("User", publicUser(u));
            return out;
        });
        s.route("viper/editPasswd", c -> {
            JsonObject u = s.first("users", "Mobile", c.str("Mobile"));
            if (u == null || !takeCode(s, c.str("Mobile"), c.str("Code"))) return ApiServer.reply("ERR.24", "wrong code");
            u.addProperty("Password", c.str("NewPassword"));
            return loginReply(s, c, u, "SUC.01");
        });
        s.route("viper/bindPhone", c -> bind(s, c));
        s.route("viper/rebindPhone", c -> bind(s, c));
        s.route("viper/issueMigrateCode", c -> {
            JsonObject u = s.first("users", "Id", c.str("UserId"));
            if (u == null) return ApiServer.reply("ERR.99", "no such user");
            String code = Long.toString(s.nextId(), 36) + Integer.toString(RANDOM.nextInt(1 << 30), 36);
            JsonObject m = new JsonObject();
            m.addProperty("MigrateCode", code);
            m.addProperty("UserId", str(u, "Id"));
            s.table("migrateCodes").add(m);
            JsonObject out = ApiServer.ok();
            out.addProperty("Code", code);
            return out;
        });
        s.route("viper/loginByMigrateCode", c -> {
            JsonObject m = s.first("migrateCodes", "MigrateCode", c.str("MigrateCode"));
            if (m == null) return ApiServer.reply("ERR.99", "no such code");
            s.table("migrateCodes").remove(m);
            return loginReply(s, c, s.first("users", "Id", str(m, "UserId")), "SUC.01");
        });
        s.route("viper/wxLogin", c -> {
            JsonObject u = s.first("users", "UnionId", c.str("UnionId"));
            if (u == null) {
                u = newUser(s, "", "");
                u.addProperty("UnionId", c.str("UnionId"));
            }
            return loginReply(s, c, u, "SUC.01");
        });
        s.route("viper/firstUse", c -> {
            JsonObject u = newUser(s, "", "");
            phone(s, c, u);
            JsonObject out = ApiServer.ok();
            out.addProperty("Id", str(u, "Id"));
            out.addProperty("VooNo", str(u, "VooNo"));
            return out;
        });
        s.route("viper/removeUser", c -> {
            s.table("users").removeIf(u -> str(u, "Id").equals(c.str("UserId")));
            return ApiServer.ok();
        });
    }

    private static JsonObject bind(ApiServer s, ApiServer.Call c) {
        JsonObject u = s.first("users", "Id", c.str("UserId"));
        if (u == null) return ApiServer.reply("ERR.99", "no such user");
        if (!takeCode(s, c.str("Mobile"), c.str("Code"))) return ApiServer.reply("ERR.03", "wrong code");
        List<JsonObject> others = accountsOf(s, c.str("Mobile"));
        others.remove(u);
        if (!others.isEmpty() && !"1".equals(c.str("Confirm"))) {
            s.table("authCodes").add(code(c.str("Mobile"), c.str("Code")));
            JsonObject out = ApiServer.reply("SUC.02", "number in use");
            out.add("ConflictAccounts", accountList(others, null));
            return out;
        }
        for (JsonObject o : others) o.addProperty("BindMobile", "");
        u.addProperty("BindMobile", c.str("Mobile"));
        boolean renamed = str(u, "UnionId").isEmpty() && !c.str("Mobile").equals(str(u, "Mobile"));
        if (renamed) u.addProperty("Mobile", c.str("Mobile"));
        JsonObject out = ApiServer.ok();
        out.addProperty("BindMobile", c.str("Mobile"));
        out.addProperty("LoginNameChanged", renamed ? 1 : 0);
        return out;
    }

    private static JsonObject sendCode(ApiServer s, String mobile) {
        s.table("authCodes").removeIf(o -> str(o, "Mobile").equals(mobile));
        s.table("authCodes").add(code(mobile, String.format("%06d", RANDOM.nextInt(1000000))));
        return ApiServer.ok();
    }

    private static JsonObject code(String mobile, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("Mobile", mobile);
        o.addProperty("Code", code);
        return o;
    }

    /** True, and the code is used up, when it is the one last sent to the number. */
    private static synchronized boolean takeCode(ApiServer s, String mobile, String code) {
        return !code.isEmpty() && s.table("authCodes").removeIf(o -> str(o, "Mobile").equals(mobile) && str(o, "Code").equals(code));
    }

    private static List<JsonObject> accountsOf(ApiServer s, String mobile) {
        List<JsonObject> out = s.find("users", "Mobile", mobile);
        for (JsonObject u : s.find("users", "BindMobile", mobile)) if (!out.contains(u)) out.add(u);
        return out;
    }

    private static JsonObject newUser(ApiServer s, String mobile, String password) {
        long id = s.nextId();
        JsonObject u = new JsonObject();
        // a player's ID has 8 digits: the add-friend search takes 8 characters as an ID
        u.addProperty("Id", String.valueOf(10000000 + id));
        u.addProperty("VooNo", String.valueOf(100000 + id));
        u.addProperty("Name", mobile.length() > 4 ? "golfer" + mobile.substring(mobile.length() - 4) : "golfer" + id);
        u.addProperty("Mobile", mobile);
        u.addProperty("Password", password);
        u.addProperty("BindMobile", mobile);
        u.addProperty("UnionId", "");
        u.addProperty("Gender", 1);
        u.addProperty("GolfAge", "0");
        u.addProperty("Sign", "");
        u.addProperty("UnitOfDistance", 1);
        u.addProperty("Icon", "");
        // the profile edits these from the start: a new account's are empty
        u.addProperty("Sign", "");
        u.addProperty("Email", "");
        u.addProperty("RongToken", "token" + id);
        s.table("users").add(u);
        return u;
    }

    private static JsonObject loginReply(ApiServer s, ApiServer.Call c, JsonObject u, String code) {
        phone(s, c, u);
        JsonObject out = ApiServer.reply(code, "");
        out.add("User", publicUser(u));
        String mobile = str(u, "BindMobile").isEmpty() ? str(u, "Mobile") : str(u, "BindMobile");
        out.add("MobileAccounts", mobile.isEmpty() ? new JsonArray() : accountList(accountsOf(s, mobile), u));
        out.add("NfcNameList", new JsonArray());
        return out;
    }

    /** The phone's id (Imei) that signed in or registered belongs to that account: the device checks it sends later count for it. */
    private static synchronized void phone(ApiServer s, ApiServer.Call c, JsonObject u) {
        s.table("phones").removeIf(p -> str(p, "Imei").equals(c.str("Imei")));
        JsonObject p = new JsonObject();
        p.addProperty("Imei", c.str("Imei"));
        p.addProperty("UserId", str(u, "Id"));
        s.table("phones").add(p);
    }

    private static JsonArray accountList(List<JsonObject> users, JsonObject self) {
        JsonArray list = new JsonArray();
        for (JsonObject u : users) {
            JsonObject a = new JsonObject();
            String mobile = str(u, "Mobile");
            a.addProperty("UserId", Long.parseLong(str(u, "Id")));
            a.addProperty("Name", str(u, "Name"));
            a.addProperty("Mobile", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
            a.addProperty("LoginType", str(u, "UnionId").isEmpty() ? "password" : "wechat");
            a.addProperty("IsSelf", u == self ? 1 : 0);
            list.add(a);
        }
        return list;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("Password");
        return p;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
