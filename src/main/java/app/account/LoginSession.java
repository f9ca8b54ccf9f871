/*
 * A static, process-wide login cache shared by the login requests. It holds a pending flag, a user
 * map whose id stays valid for five minutes, and a token time stamp valid for ten minutes. It also
 * holds a multi-account list together with the account and bind mobile it belongs to. The take and
 * consume calls clear what they return, so each of those values answers a single request.
 */
package app.account;

import java.util.List;
import java.util.Map;

/**
 * 统一管理登录态缓存（static）。
 */
public final class LoginSession {

    private static boolean pendingFlag = false;
    private static Map<String, Object> user = null;
    private static String userId = null;
    private static long userIdExpiry = 0;
    private static long tokenExpiry = 0;
    private static List<Map<String, Object>> mobileAccounts = null;
    private static String account = null;
    private static String bindMobile = null;

	public static boolean takePendingFlag() {
		boolean v = pendingFlag;
		pendingFlag = false;
		return v;
	}

	public static void setUser(Map<String, Object> user) {
        LoginSession.user = user;
        // The id is taken from the map's "UserId" entry and normalised, which also starts its
        // five-minute window.
        setUserId(user == null ? null : user.get("UserId"));
    }

    public static Map<String, Object> takeUser() {
        Map<String, Object> u = user;
        user = null;
        return u;
    }

    public static boolean checkUserId(String id) {
        if (userId == null || id == null || !userId.equals(id)) {
            return false;
        }
        // An expired match clears the state and fails. A fresh match also clears it, so a second
        // check with the same id returns false.
        if (System.currentTimeMillis() > userIdExpiry) {
            userId = null;
            user = null;
            return false;
        }
        userId = null;
        user = null;
        return true;
    }

    public static void setTokenExpiry() {
        tokenExpiry = System.currentTimeMillis() + 600000;
    }

    public static boolean consumeTokenValidity() {
        // Zero means the token was never set or is already consumed. If it was set at time t, a
        // call at t plus nine minutes returns true and one at t plus eleven minutes returns false;
        // both calls clear it.
        if (tokenExpiry <= 0) {
            return false;
        }
        boolean ok = System.currentTimeMillis() <= tokenExpiry;
        tokenExpiry = 0;
        return ok;
    }

    public static void clearSession() {
        clearAccounts();
        user = null;
        userId = null;
        userIdExpiry = 0;
    }

    public static void resetSession() {
		clearSession();
		pendingFlag = false;
    }

    public static void resetTokenExpiry() {
        tokenExpiry = 0;
    }

	public static void setPendingFlag() {
		pendingFlag = true;
	}

	/**
	 * Numbers are cut by longValue, so 12.0 gives "12". Other values are cut at the first dot
	 * after index 0, so "12.5" gives "12" while ".5" stays ".5".
	 */
	public static String toUserIdString(Object userId) {
        if (userId == null) {
            return null;
        }
        if (userId instanceof Number) {
            return String.valueOf(((Number) userId).longValue());
        }
        String value = String.valueOf(userId);
        int dotIndex = value.indexOf('.');
        if (dotIndex > 0) {
            return value.substring(0, dotIndex);
        }
        return value;
    }

    public static void setUserId(Object value) {
        userId = toUserIdString(value);
        userIdExpiry = (userId == null) ? 0 : System.currentTimeMillis() + 300000;
    }

    public static void setAccounts(String account, String bindMobile, List<Map<String, Object>> accounts) {
        // A list of zero or one accounts is stored as null, so getMobileAccounts returns either
        // null or a list with at least two entries.
        mobileAccounts = (accounts == null || accounts.size() <= 1) ? null : accounts;
        LoginSession.account = account;
        LoginSession.bindMobile = bindMobile;
    }

    public static List<Map<String, Object>> getMobileAccounts() {
        return (mobileAccounts != null && mobileAccounts.size() > 1) ? mobileAccounts : null;
    }

    public static String getBindMobile() {
        return bindMobile;
    }

    public static void clearAccounts() {
        mobileAccounts = null;
        account = null;
        bindMobile = null;
    }

    public static String getAccount() {
        return account;
    }
}
