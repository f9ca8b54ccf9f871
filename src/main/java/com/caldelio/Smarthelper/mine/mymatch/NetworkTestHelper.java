/*
 * Keeps process-wide static settings for simulating slow or failing network requests and heartbeat
 * checks, loaded from SharedPreferences by init and written back by every setter that takes a
 * Context. simulateNetworkRequest sleeps for the configured delay, then decides failure from the
 * always-fail flag or a percentage roll, and updates in-memory success and failure counters that
 * getStats reports. shouldSimulateHeartbeatFailure returns a forced failure or a random one whose
 * chance depends on the simulated network type, counting each failure. When test mode is off,
 * requests always succeed and heartbeats never fail. Until init runs, the field initializers'
 * defaults apply.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 网络测试工具类
 * 用于模拟网络延迟、失败率、弱网环境等
 * 使用 SharedPreferences 持久化配置
 */
public class NetworkTestHelper {
    
    private static final String TAG = "NetworkTestHelper";
    private static final boolean ENABLE_DEBUG_LOGS = false; // 调试日志开关
    private static final String LOG_PREFIX = "[NETWORK_TEST]";
    /**
     * The keys read in init and written in saveConfig must match exactly, or a saved value
     * silently falls back to its default on the next load.
     */
    private static final String PREFS_NAME = "network_test_config";
    
    // 是否启用测试模式（生产环境应该为 false）
    private static boolean sIsTestModeEnabled = false;
    
    // 网络延迟（毫秒）
    private static long sNetworkDelayMs = 0;
    
    // 失败率（0-100）
    private static int sFailureRate = 0;
    
    // 失败计数（用于统计）
    private static int sFailureCount = 0;
    /**
     * These request counters live only in memory; they are not saved and are cleared by
     * disableTestMode or resetStats.
     */
    private static int sSuccessCount = 0;
    
    // 是否模拟 100% 失败（用于断网测试）
    private static boolean sAlwaysFail = false;
    
    // 模拟模式类型
    public enum NetworkType {
        NORMAL,      // 正常网络（WiFi/4G+）
        WEAK_3G,     // 弱3G网络（50%失败率）
        WEAK_2G      // 弱2G网络（80%失败率）
    }
    
    // 当前模拟的网络类型
    private static NetworkType sSimulatedNetworkType = NetworkType.NORMAL;
    
    // 是否模拟心跳失败
    private static boolean sSimulateHeartbeatFailure = false;
    
    // 心跳失败计数
    private static int sHeartbeatFailureCount = 0;
    
    /**
     * 初始化并从 SharedPreferences 读取配置
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // 从 SharedPreferences 读取配置
        sIsTestModeEnabled = prefs.getBoolean("test_mode_enabled", false);
        // Each default here equals the field's initial value, so a missing key gives the same
        // state as a fresh start.
        sNetworkDelayMs = prefs.getLong("network_delay_ms", 0);
        sFailureRate = prefs.getInt("failure_rate", 0);
        sAlwaysFail = prefs.getBoolean("always_fail", false);
        sSimulateHeartbeatFailure = prefs.getBoolean("simulate_heartbeat_failure", false);
        // Unlike the request counters, the heartbeat failure count is persisted across restarts.
        sHeartbeatFailureCount = prefs.getInt("heartbeat_failure_count", 0);
        
        String networkTypeName = prefs.getString("simulated_network_type", NetworkType.NORMAL.name());
        // valueOf throws on a stored name that matches no constant, so that case falls back to
        // NORMAL instead of crashing init.
        try {
            sSimulatedNetworkType = NetworkType.valueOf(networkTypeName);
        } catch (IllegalArgumentException e) {
            sSimulatedNetworkType = NetworkType.NORMAL;
        }
    }
    
    /**
     * 保存配置到 SharedPreferences
     */
    private static void saveConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Every field is written on each save, so any setter also persists the current values of
        // all the others; apply commits asynchronously.
        prefs.edit()
            .putBoolean("test_mode_enabled", sIsTestModeEnabled)
            .putLong("network_delay_ms", sNetworkDelayMs)
            .putInt("failure_rate", sFailureRate)
            .putBoolean("always_fail", sAlwaysFail)
            .putBoolean("simulate_heartbeat_failure", sSimulateHeartbeatFailure)
            .putInt("heartbeat_failure_count", sHeartbeatFailureCount)
            .putString("simulated_network_type", sSimulatedNetworkType.name())
            .apply();
    }
    
    /**
     * 启用测试模式
     */
    public static void enableTestMode(Context context) {
        sIsTestModeEnabled = true;
        saveConfig(context);
    }
    
    /**
     * 禁用测试模式
     */
    public static void disableTestMode(Context context) {
        sIsTestModeEnabled = false;
        // Only the request counters are cleared here; the heartbeat failure count is kept.
        sFailureCount = 0;
        sSuccessCount = 0;
        saveConfig(context);
    }
    
    /**
     * 是否启用测试模式
     */
    public static boolean isTestModeEnabled() {
        return sIsTestModeEnabled;
    }
    
    /**
     * 设置网络延迟（毫秒）
     */
    public static void setNetworkDelay(Context context, long delayMs) {
        sNetworkDelayMs = delayMs;
        saveConfig(context);
    }
    
    /**
     * 设置失败率（0-100）
     */
    public static void setFailureRate(Context context, int failureRate) {
        // Clamped to 0..100, for example 150 becomes 100 and -5 becomes 0.
        sFailureRate = Math.max(0, Math.min(100, failureRate));
        sAlwaysFail = false; // 设置失败率时取消100%失败状态
        saveConfig(context);
    }
    
    /**
     * 设置是否总是失败（用于断网测试）
     */
    public static void setAlwaysFail(Context context, boolean alwaysFail) {
        // The always-fail flag and the failure rate are kept mutually exclusive: each setter
        // clears the other.
        sAlwaysFail = alwaysFail;
        sFailureRate = 0; // 清除失败率设置
        saveConfig(context);
    }
    
    /**
     * 重置统计数据
     */
    public static void resetStats() {
        sFailureCount = 0;
        sSuccessCount = 0;
    }
    
    /**
     * 获取统计信息
     */
    public static String getStats() {
        int total = sSuccessCount + sFailureCount;
        // A zero total yields 0 instead of dividing by zero; 3 successes and 1 failure give
        // 3*100.0/4 = 75.0%.
        double successRate = total > 0 ? (sSuccessCount * 100.0 / total) : 0;
        return String.format("成功=%d, 失败=%d, 成功率=%.1f%%", 
            sSuccessCount, sFailureCount, successRate);
    }
    
    /**
     * 模拟网络请求
     * @return true 表示请求成功，false 表示请求失败
     */
    public static boolean simulateNetworkRequest() {
        // With test mode off, the call returns at once, with no delay and no counting.
        if (!sIsTestModeEnabled) {
            return true;
        }
        
        // 模拟延迟
        if (sNetworkDelayMs > 0) {
            try {
                // Blocks the calling thread for the full delay.
                Thread.sleep(sNetworkDelayMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The delay is cut short, but the failure decision
                // below still runs.
                Thread.currentThread().interrupt();
            }
        }
        
        // 模拟失败
        if (sAlwaysFail) {
            sFailureCount++;
            return false;
        }
        
        if (sFailureRate > 0) {
            // The roll is 0..99 and fails when below the rate, so a rate of 30 fails on 30 of 100
            // values and 100 always fails.
            int random = (int) (Math.random() * 100);
            if (random < sFailureRate) {
                sFailureCount++;
                return false;
            }
        }
        
        // Reached only when neither failure rule triggered.
        sSuccessCount++;
        return true;
    }
    
    /**
     * 获取当前配置信息
     */
    public static String getCurrentConfig() {
        // When disabled, the delay and failure settings are left out of the text.
        if (!sIsTestModeEnabled) {
            return "测试模式：已禁用";
        }
        
        StringBuilder config = new StringBuilder();
        config.append("测试模式：已启用\n");
        config.append("网络延迟：").append(sNetworkDelayMs).append("ms\n");
        
        if (sAlwaysFail) {
            config.append("失败模式：100%失败");
        } else if (sFailureRate > 0) {
            config.append("失败率：").append(sFailureRate).append("%");
        } else {
            config.append("失败模式：无");
        }
        
        return config.toString();
    }
    
    /**
     * 获取当前失败率
     */
    public static int getCurrentFailureRate() {
        // Always-fail mode is reported as a 100% rate.
        return sAlwaysFail ? 100 : sFailureRate;
    }
    
    /**
     * 获取当前延迟
     */
    public static long getCurrentDelay() {
        return sNetworkDelayMs;
    }
    
    // ==================== 模拟网络波动相关方法 ====================
    
    /**
     * 设置模拟的网络类型
     */
    public static void setSimulatedNetworkType(Context context, NetworkType networkType) {
        sSimulatedNetworkType = networkType;
        // Choosing a network type clears forced heartbeat failure, so the type-based rates take
        // effect.
        sSimulateHeartbeatFailure = false;
        saveConfig(context);
    }
    
    /**
     * 获取当前模拟的网络类型
     */
    public static NetworkType getSimulatedNetworkType() {
        return sSimulatedNetworkType;
    }
    
    /**
     * 设置是否模拟心跳失败
     */
    public static void setSimulateHeartbeatFailure(Context context, boolean simulate) {
        sSimulateHeartbeatFailure = simulate;
        // Turning simulation off resets the heartbeat count; turning it on keeps the existing
        // count.
        if (!simulate) {
            sHeartbeatFailureCount = 0;
        }
        saveConfig(context);
    }
    
    /**
     * 是否模拟心跳失败
     */
    public static boolean isSimulatingHeartbeatFailure() {
        // Both test mode and the flag must be on.
        return sIsTestModeEnabled && sSimulateHeartbeatFailure;
    }
    
    /**
     * 获取心跳失败次数
     */
    public static int getHeartbeatFailureCount() {
        return sHeartbeatFailureCount;
    }
    
    /**
     * 重置心跳失败计数
     */
    public static void resetHeartbeatFailureCount() {
        sHeartbeatFailureCount = 0;
    }
    
    /**
     * 模拟心跳检测（根据网络类型决定是否失败）
     * @return true 表示心跳检测失败，false 表示成功
     */
    public static boolean shouldSimulateHeartbeatFailure() {
        // Precedence: test mode off gives no failure, forced failure always fails, and otherwise
        // the network type decides.
        if (!sIsTestModeEnabled) {
            return false;
        }
        
        // 如果设置了强制失败
        if (sSimulateHeartbeatFailure) {
            sHeartbeatFailureCount++;
            return true;
        }
        
        // 根据网络类型模拟失败率
        switch (sSimulatedNetworkType) {
            case WEAK_2G:
                return simulateHeartbeatWithFailureRate(80); // 80% 失败率
            case WEAK_3G:
                return simulateHeartbeatWithFailureRate(50); // 50% 失败率
            case NORMAL:
            default:
                return false;
        }
    }
    
    /**
     * 根据失败率模拟心跳失败
     */
    private static boolean simulateHeartbeatWithFailureRate(int failureRate) {
        // Same 0..99 roll, so a rate of 80 fails for values 0..79.
        int random = (int) (Math.random() * 100);
        boolean shouldFail = random < failureRate;
        if (shouldFail) {
            sHeartbeatFailureCount++;
        }
        return shouldFail;
    }
    
    /**
     * 获取网络类型描述
     */
    public static String getNetworkTypeDescription() {
        // These texts are fixed strings; the rates they quote must be kept in step by hand with
        // shouldSimulateHeartbeatFailure.
        switch (sSimulatedNetworkType) {
            case NORMAL:
                return "正常网络（WiFi/4G+）- 心跳成功率100%";
            case WEAK_3G:
                return "弱3G网络 - 心跳成功率50%";
            case WEAK_2G:
                return "弱2G网络 - 心跳成功率20%（80%失败）";
            default:
                return "未知网络类型";
        }
    }
}
