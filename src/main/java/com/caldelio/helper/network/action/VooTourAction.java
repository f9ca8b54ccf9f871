/*
 * Sends VooTour match requests to the server, one method per endpoint, and passes each decoded
 * response to a NetworkCallback supplied by the caller. Each request method builds its JSON body
 * by string concatenation. String arguments go through escapeJson, and numbers are inserted as
 * written. The body then goes through the NetWorkManager.path(...).postJson(...).execute(...)
 * chain with a class to decode into. An anonymous wrapper callback gets the outcome, passes it
 * through the logging helpers, and forwards it to the caller's callback when that is not null. The
 * only shared state is the single instance held by LazyHolder, and the class itself imposes no
 * order on the calls.
 */
package com.caldelio.helper.network.action;

import android.util.Log;

import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

/**
 * VooTour接口
 */
public class VooTourAction implements ApiParamKeys {

    /**
     * Tag for the android.util.Log.e calls below, which write to logcat; logDebug and logError
     * have empty bodies and write nothing.
     */
    private static final String TAG = "VooTourAction";
    
    // 调试开关
    private static final boolean ENABLE_DEBUG_LOGS = false;

    /**
     * Private, so code outside this class must go through getInstance and the LazyHolder behind
     * it.
     */
    private VooTourAction() {
    }

    /**
     * Returns the same object on every call. The first call triggers initialization of LazyHolder,
     * which builds the instance, and the JVM's class-initialization locking makes that happen once
     * even across threads.
     */
    public static VooTourAction getInstance() {
        return VooTourAction.LazyHolder.getInstance();
    }

    /**
     * 调试日志（不输出）
     */
    private static void logDebug(String message) {
    }
    
    /**
     * 错误日志（不输出）
     */
    private static void logError(String message) {
    }
    
    /**
     * Public entry to the private logDebug; because logDebug's body is empty, calling this writes
     * nothing anywhere.
     */
    public static void logDebugMessage(String message) {
        logDebug(message);
    }
    
    /**
     * Public entry to the private logError, which is likewise empty and produces no output.
     */
    public static void logErrorMessage(String message) {
        logError(message);
    }

    /**
     * 转义JSON字符串值中的反斜杠和双引号
     */
    private static String escapeJson(String value) {
        // A null input returns null, and the caller's concatenation then writes the four letters
        // null between the quotes, e.g. "Token":"null".
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added for a quote would itself be doubled, so ab"c would become ab\\"c and the string
        // literal would end early. In this order ab"c becomes ab\"c and a\b becomes a\\b; all
        // other characters pass through unchanged.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 心跳
     * IF.120000
     */
    public void heartbeat(NetworkCallback<Void> callback) {
        String endpoint = "vooTour/heartbeat";
        // The heartbeat takes no arguments, so its body is an empty JSON object.
        String params = "{}";

        logDebug("========== IF.120000 心跳检测 ==========");
        logDebug("请求路径: " + endpoint);
        logDebug("请求参数: " + params);

        // Decodes to Void, which has no instances, so the data reaching onSuccess can only be null
        // and success is signalled by the call itself. Only this call, deleteScores and
        // saveScoreCards set toast(false); the other requests leave NetWorkManager's default in
        // place.
        NetWorkManager.path(endpoint)
                .postJson(params)
                .toast(false)
                .execute(Void.class, new NetworkCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        logDebug("响应结果: 心跳正常");
                        logDebug("=================================================");
                        // Every wrapper in this class checks for a null callback, so a caller may
                        // pass null to send the request and ignore its outcome.
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        logError("心跳失败: " + errorMsg);
                        logError("=================================================");
                        if (callback != null) callback.onError(errorMsg);
                    }

                    @Override
                    public void onFail(Object error) {
                        logError("心跳失败(onFail-网络错误): " + (error != null ? error.toString() : "网络请求失败"));
                        logError("=================================================");
                        if (callback != null) callback.onFail(error);
                    }
                });
    }

    /**
     * 删除成绩
     * IF.120012
     */
    public void deleteScores(NetworkCallback<Void> callback, String params) {
        String endpoint = "vooTour/deleteScores";

        logDebug("========== IF.120012 删除成绩 ==========");
        logDebug("请求路径: " + endpoint);
        logDebug("请求参数: " + params);

        // params is posted exactly as given, with no escaping here, so the caller supplies the
        // complete, already serialized JSON body.
        NetWorkManager.path(endpoint)
                .postJson(params)
                .toast(false)
                .execute(Void.class, new NetworkCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        logDebug("响应结果: 删除成功");
                        logDebug("=================================================");
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        logError("请求失败: " + errorMsg);
                        logError("=================================================");
                        if (callback != null) callback.onError(errorMsg);
                    }

                    @Override
                    public void onFail(Object error) {
                        logError("请求失败(onFail-网络错误): " + (error != null ? error.toString() : "网络请求失败"));
                        logError("=================================================");
                        if (callback != null) callback.onFail(error);
                    }
                });
    }

    /**
     * 提交记分卡（含轨迹）
     * IF.120006
     */
    public void saveScoreCards(NetworkCallback<Void> callback, String params) {
        String endpoint = "vooTour/saveScoreCards";

        logDebug("========== IF.120006 提交记分卡（含轨迹） ==========");
        logDebug("请求路径: " + endpoint);
        logDebug("请求参数: " + params);

        // Works the same way as deleteScores: the caller's params string is the whole body, and
        // only the endpoint and log text differ.
        NetWorkManager.path(endpoint)
                .postJson(params)
                .toast(false)
                .execute(Void.class, new NetworkCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        logDebug("响应结果: 提交成功");
                        logDebug("=================================================");
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        logError("请求失败: " + errorMsg);
                        logError("=================================================");
                        if (callback != null) callback.onError(errorMsg);
                    }

                    @Override
                    public void onFail(Object error) {
                        logError("请求失败(onFail-网络错误): " + (error != null ? error.toString() : "网络请求失败"));
                        logError("=================================================");
                        if (callback != null) callback.onFail(error);
                    }
                });
    }

    /**
     * 设备登录
     * vooTour/deviceLogin
     */
    public void deviceLogin(NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultDeviceLogin> callback, 
                           String deviceCode, String qrCode) {
        String endpoint = "vooTour/deviceLogin";
        
        // Nests both codes under a User object; deviceCode D1 and qrCode Q9 give
        // {"User":{"DeviceCode":"D1","QRCode":"Q9"}}.
        String params = "{\"User\":{\"DeviceCode\":\"" + escapeJson(deviceCode) + "\",\"QRCode\":\"" + escapeJson(qrCode) + "\"}}";
        
        logDebug("请求路径: " + endpoint);
        logDebug("完整URL: https://service.example/index.php?r=" + endpoint);
        logDebug("请求参数: " + params);
        logDebug("deviceCode长度: " + deviceCode.length());
        logDebug("qrCode长度: " + qrCode.length());
        
        // The wrapper here also overrides onFinish, which makes this the only request in the class
        // that passes onFinish on to the caller's callback.
        NetWorkManager.path(endpoint)
                .postJson(params)
                .execute(com.caldelio.Smarthelper.mine.mymatch.bean.ResultDeviceLogin.class,
                        new NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultDeviceLogin>() {
                    @Override
                    public void onSuccess(com.caldelio.Smarthelper.mine.mymatch.bean.ResultDeviceLogin data) {
                        logDebug("AuthToken: " + data.AuthToken);
                        logDebug("MatchId: " + data.MatchId);
                        logDebug("MatchName: " + data.MatchName);
                        logDebug("Round: " + data.Round);
                        logDebug("GroupList是否为空: " + (data.GroupList == null || data.GroupList.isEmpty()));
                        
                        // Loops only when GroupList has entries and logs each group's id and name
                        // by index; the loop changes nothing that is passed on.
                        if (data.GroupList != null && !data.GroupList.isEmpty()) {
                            logDebug("分组数量: " + data.GroupList.size());
                            for (int i = 0; i < data.GroupList.size(); i++) {
                                com.caldelio.Smarthelper.mine.mymatch.bean.ResultDeviceLogin.GroupInfo group = data.GroupList.get(i);
                                logDebug("分组[" + i + "]: GroupId=" + group.GroupId + ", GroupName=" + group.GroupName);
                            }
                        }
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Failures here go through Log.e instead of logError, so they appear in
                        // logcat even though the success path writes nothing. The next line logs
                        // the message length, or 0 when the message is null.
                        Log.e(TAG, "请求失败 onError: " + errorMsg);
                        Log.e(TAG, "错误信息长度: " + (errorMsg != null ? errorMsg.length() : 0));
                        Log.e(TAG, "=====================================");
                        if (callback != null) callback.onError(errorMsg);
                    }

                    @Override
                    public void onFail(Object error) {
                        Log.e(TAG, "请求失败 onFail: " + error);
                        Log.e(TAG, "=====================================");
                        if (callback != null) callback.onFail(error);
                    }
                    
                    // Forwards whenever NetWorkManager calls onFinish on this wrapper, so the
                    // caller's cleanup runs too.
                    @Override
                    public void onFinish() {
                        if (callback != null) callback.onFinish();
                    }
                });
    }

    /**
     * 获取比赛状态
     * vooTour/getMatchStatus
     */
    public void getMatchStatus(NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus> callback, 
                               int matchId) {
        String endpoint = "vooTour/getMatchStatus";
        
        // MatchId is inserted as a bare number; matchId 42 gives {"User":{"MatchId":42}}.
        String params = "{\"User\":{\"MatchId\":" + matchId + "}}";
        
        logDebug("请求路径: " + endpoint);
        logDebug("请求参数: " + params);
        
        // There is no onFail override here, so network failures never reach callback.onFail from
        // this method. The same applies to getNewHoleList and getScoreCards.
        NetWorkManager.path(endpoint)
                .postJson(params)
                .execute(com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus.class,
                        new NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus>() {
                    @Override
                    public void onSuccess(com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus data) {
                        // The null check guards only the log line; a null result is still
                        // forwarded to the caller's onSuccess.
                        if (data != null) {
                            logDebug("MatchId=" + data.MatchId + ", Status=" + data.Status + ", MatchRound=" + data.MatchRound);
                        }
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.e(TAG, "请求失败: " + errorMsg);
                        Log.e(TAG, "=================================================");
                        if (callback != null) callback.onError(errorMsg);
                    }
                });
    }

    /**
     * 获取分组成员
     * vooTour/getGroupPlayers
     */
    public void getGroupPlayers(NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers> callback, 
                               int matchId, String token, int round) {
        String endpoint = "vooTour/getGroupPlayers";
        
        // Only the token is escaped and quoted, while MatchId and Round stay bare numbers: matchId
        // 42, token ab"c and round 2 give {"User":{"MatchId":42,"Token":"ab\"c","Round":2}}.
        String params = "{\"User\":{\"MatchId\":" + matchId + ",\"Token\":\"" + escapeJson(token) + "\",\"Round\":" + round + "}}";
        
        logDebug("请求路径: " + endpoint);
        logDebug("请求参数: " + params);
        
        NetWorkManager.path(endpoint)
                .postJson(params)
                .execute(com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers.class,
                        new NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers>() {
                    @Override
                    public void onSuccess(com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers data) {
                        if (data != null && data.GroupList != null) {
                            logDebug("分组数量: " + data.GroupList.size());
                        }
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.e(TAG, "请求失败: " + errorMsg);
                        Log.e(TAG, "=================================================");
                        if (callback != null) callback.onError(errorMsg);
                    }

                    // Unlike onError, this network-failure path forwards to the caller without
                    // logging anything.
                    @Override
                    public void onFail(Object error) {
                        if (callback != null) callback.onFail(error);
                    }
                });
    }

    /**
     * 获取球洞列表
     * viper/getNewHoleList
     */
    public void getNewHoleList(NetworkCallback<ResultBranchList> callback, 
                               String userId, String courseId) {
        String endpoint = "viper/getNewHoleList";
        
        // Uses the viper/ path and wraps its fields in a Branch object instead of User, and sends
        // both ids as quoted strings: userId 7 and courseId 15 give
        // {"Branch":{"UserId":"7","CourseId":"15"}}.
        String params = "{\"Branch\":{\"UserId\":\"" + escapeJson(userId) + "\",\"CourseId\":\"" + escapeJson(courseId) + "\"}}";
        
        logDebug("请求路径: " + endpoint);
        logDebug("请求参数: " + params);
        
        NetWorkManager.path(endpoint)
                .postJson(params)
                .execute(ResultBranchList.class, new NetworkCallback<ResultBranchList>() {
                    @Override
                    public void onSuccess(ResultBranchList data) {
                        if (data != null && data.Holes != null) {
                            logDebug("球洞数量: " + data.Holes.size());
                        }
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.e(TAG, "请求失败: " + errorMsg);
                        Log.e(TAG, "=================================================");
                        if (callback != null) callback.onError(errorMsg);
                    }
                });
    }

    /**
     * 获取记分卡
     * vooTour/getScoreCards
     */
    public void getScoreCards(NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores> callback, 
                             int groupId, java.util.List<Integer> players) {
        String endpoint = "vooTour/getScoreCards";
        
        // 构建Players数组
        StringBuilder playersStr = new StringBuilder("[");
        // A null or empty list leaves just the brackets, so the body still carries an empty
        // Players array [].
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                playersStr.append(players.get(i));
                // A comma follows every element except the last, so the list 3, 7, 12 becomes
                // 3,7,12 with no trailing comma.
                if (i < players.size() - 1) {
                    playersStr.append(",");
                }
            }
        }
        playersStr.append("]");
        
        // GroupId 5 with players 3, 7 and 12 gives {"User":{"GroupId":5,"Players":[3,7,12]}}, with
        // all values as bare numbers.
        String params = "{\"User\":{\"GroupId\":" + groupId + ",\"Players\":" + playersStr.toString() + "}}";
        
        logDebug("请求路径: " + endpoint);
        logDebug("请求参数: " + params);
        
        NetWorkManager.path(endpoint)
                .postJson(params)
                .execute(com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores.class,
                        new NetworkCallback<com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores>() {
                    @Override
                    public void onSuccess(com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores data) {
                        if (data != null && data.GroupScores != null) {
                            logDebug("记分卡数量: " + data.GroupScores.size());
                        }
                        if (callback != null) callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.e(TAG, "请求失败: " + errorMsg);
                        Log.e(TAG, "=================================================");
                        if (callback != null) callback.onError(errorMsg);
                    }
                });
    }

    /**
     * INSTANCE is created when this nested class is first initialized, which happens on the first
     * getInstance call and not when VooTourAction itself loads. The class is public, so
     * LazyHolder.getInstance returns that same object.
     */
    public static class LazyHolder {
        private final static VooTourAction INSTANCE = new VooTourAction();
        
        public static VooTourAction getInstance() {
            return INSTANCE;
        }

        /**
         * Private, so the holder itself is never instantiated and serves only through its static
         * accessor.
         */
        private LazyHolder() {
        }
    }
}
