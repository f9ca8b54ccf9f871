/*
 * Tracks whether the device has a default network and runs a repeating heartbeat request,
 * reporting both to a Listener on the main thread. start() registers a default-network callback,
 * reads the active network once, then begins the heartbeat loop. stop() undoes these and cancels
 * any pending recovery notice. A small state machine switches the heartbeat period between 10 s
 * while tasks are queued and 30 s when the queue is empty. Recovery notices are delayed by one
 * second and collapsed, so only the latest one pending fires.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.caldelio.Smarthelper.mine.mymatch.NetworkTestHelper;
import com.caldelio.Smarthelper.mine.mymatch.v2.fsm.StateMachine;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

public class ScorerNetworkMonitorV2 {
    private static final String TAG = "ScorerV2.Network";
    private static final boolean DEBUG = false;
    
    /**
     * 网络状态
     */
    public enum NetworkState {
        UNKNOWN,
        AVAILABLE,
        LOST
    }
    
    /**
     * 网络监听器
     */
    public interface Listener {
        void onNetworkLost();
        void onNetworkRecovered();
        void onHeartbeatTick(boolean connected, String reason);
    }
    
    /**
     * 心跳状态
     */
    public enum HeartbeatState {
        IDLE,
        ACTIVE
    }
    
    /**
     * 心跳事件
     */
    public enum HeartbeatEvent {
        TASK_ENQUEUED,
        QUEUE_EMPTY
    }
    
    // 心跳间隔常量
    private static final long HEARTBEAT_INTERVAL_ACTIVE = 10_000L;   // 活跃模式：10秒
    private static final long HEARTBEAT_INTERVAL_IDLE = 30_000L;     // 空闲模式：30秒
    private static final long NETWORK_RECOVERY_DELAY = 1000L;        // 网络恢复检测延迟：1秒
    
    private final Context context;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tags the delayed recovery posts so they can be cancelled by token without removing the
     * heartbeat runnable, which is posted without a token.
     */
    private final Object recoveryToken = new Object();
    
    // 状态跟踪
    private volatile NetworkState currentNetworkState = NetworkState.UNKNOWN;
    /**
     * Read by the heartbeat runnable each time it reschedules; the state machine actions write it
     * only through posts to the main handler.
     */
    private volatile long currentHeartbeatInterval = HEARTBEAT_INTERVAL_IDLE;
    private volatile boolean isHeartbeatRunning = false;
    
    // 系统组件
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private StateMachine<HeartbeatState, HeartbeatEvent> heartbeatFsm;
    private Runnable heartbeatRunnable;
    
    public ScorerNetworkMonitorV2(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The state machine is built here, not in start(), so notifyTaskEnqueued and
        // notifyQueueEmpty can be called before start(); its initial IDLE state matches the
        // initial 30 s interval.
        initHeartbeatFsm();
    }
    
    /**
     * 初始化心跳状态机
     */
    private void initHeartbeatFsm() {
        // The new interval applies only at the next reschedule: if a task is enqueued while the
        // loop is waiting out a 30 s delay, that wait still finishes, and only the following tick
        // is scheduled 10 s later.
        heartbeatFsm = StateMachine.<HeartbeatState, HeartbeatEvent>builder(HeartbeatState.IDLE, "HeartbeatFSM")
                .transition(HeartbeatState.IDLE, HeartbeatEvent.TASK_ENQUEUED, HeartbeatState.ACTIVE, () -> {
                    mainHandler.post(() -> {
                        currentHeartbeatInterval = HEARTBEAT_INTERVAL_ACTIVE;
                        logD("心跳切换到活跃模式（" + HEARTBEAT_INTERVAL_ACTIVE + "ms）");
                    });
                })
                .transition(HeartbeatState.ACTIVE, HeartbeatEvent.QUEUE_EMPTY, HeartbeatState.IDLE, () -> {
                    mainHandler.post(() -> {
                        currentHeartbeatInterval = HEARTBEAT_INTERVAL_IDLE;
                        logD("心跳切换到空闲模式（" + HEARTBEAT_INTERVAL_IDLE + "ms）");
                    });
                })
                .build();
    }
    
    /**
     * 启动网络监听和心跳检测
     */
    public void start() {
        // registerNetworkCallback must run first because it assigns connectivityManager;
        // checkNetworkOnStartup returns early while that field is null.
        registerNetworkCallback();
        checkNetworkOnStartup();
        startHeartbeat();
    }
    
    /**
     * 停止网络监听和心跳检测
     */
    public void stop() {
        unregisterNetworkCallback();
        // Drops a recovery notice still inside its one-second delay, so the listener is not told
        // of recovery after stop().
        mainHandler.removeCallbacksAndMessages(recoveryToken);
        stopHeartbeat();
    }
    
    /**
     * 获取当前网络状态
     */
    public NetworkState getNetworkState() {
        return currentNetworkState;
    }
    
    /**
     * 检查网络是否可用
     */
    public boolean isNetworkAvailable() {
        return currentNetworkState == NetworkState.AVAILABLE;
    }
    
    /**
     * 通知队列空事件
     */
    public void notifyQueueEmpty() {
        heartbeatFsm.fire(HeartbeatEvent.QUEUE_EMPTY);
    }
    
    /**
     * 通知任务入队事件
     */
    public void notifyTaskEnqueued() {
        heartbeatFsm.fire(HeartbeatEvent.TASK_ENQUEUED);
    }
    
    /**
     * 启动时检查网络状态
     */
    private void checkNetworkOnStartup() {
        try {
            // If the service could not be obtained, the state stays UNKNOWN and
            // isNetworkAvailable() keeps returning false.
            if (connectivityManager == null) return;
            
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting already counts as available.
            boolean hasNetwork = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            
            currentNetworkState = hasNetwork ? NetworkState.AVAILABLE : NetworkState.LOST;
            
            logD("启动网络检查: " + (hasNetwork ? "✅ 可用" : "❌ 不可用"));
            
            // 如果启动时就有网络，延迟通知上层恢复
            if (hasNetwork && listener != null) {
                // The callback registered just before may also post a notice from onAvailable;
                // postRecoveryNotice cancels the earlier one, so the listener hears once.
                postRecoveryNotice("启动时网络可用，通知上层");
            }
        } catch (Exception e) {
            logE("启动网络检查失败", e);
        }
    }
    
    /**
     * 注册网络监听器
     */
    private void registerNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                logW("registerNetworkCallback: ConnectivityManager不可用");
                return;
            }
            // Drops any callback from an earlier start() so that two callbacks are never
            // registered at once.
            unregisterNetworkCallback();
            
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    logD("网络已连接");
                    // Only a change from UNKNOWN or LOST posts a notice; a repeated onAvailable
                    // while already AVAILABLE does not.
                    NetworkState previousState = currentNetworkState;
                    currentNetworkState = NetworkState.AVAILABLE;
                    
                    // 如果之前是断网状态，延迟通知上层恢复网络（避免网络切换时的误判）
                    if (previousState != NetworkState.AVAILABLE && listener != null) {
                        postRecoveryNotice("网络恢复延迟检查，通知上层重试");
                    }
                }
                
                @Override
                public void onLost(Network network) {
                    logW("网络已断开");
                    currentNetworkState = NetworkState.LOST;
                    
                    if (listener != null) {
                        mainHandler.post(() -> listener.onNetworkLost());
                    }
                }
            };
            
            // Below API 24 nothing is registered, so the state is set only by the startup check
            // and never changes afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                logD("网络监听已注册（API 24+）");
            } else {
                logW("Android版本低于7.0，网络监听不可用");
            }
        } catch (Exception e) {
            logE("注册网络监听失败", e);
        }
    }
    
    /**
     * 启动心跳检测
     */
    private void startHeartbeat() {
        // Guards against a second self-rescheduling loop running alongside the first.
        if (isHeartbeatRunning) {
            logW("心跳已在运行中");
            return;
        }
        
        logD("启动心跳检测，间隔=" + currentHeartbeatInterval + "ms");
        isHeartbeatRunning = true;
        
        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // A run already dequeued when stopHeartbeat cleared the flag exits here without
                // rescheduling itself.
                if (!isHeartbeatRunning) return;
                
                performHeartbeat();
                // Rescheduling does not wait for the asynchronous heartbeat reply, so ticks keep a
                // fixed rhythm even if replies are slow.
                mainHandler.postDelayed(this, currentHeartbeatInterval);
            }
        };
        
        // The first heartbeat runs on the next main-loop turn rather than after one interval.
        mainHandler.post(heartbeatRunnable);
    }
    
    /**
     * 停止心跳检测
     */
    private void stopHeartbeat() {
        logD("停止心跳检测");
        isHeartbeatRunning = false;
        
        if (heartbeatRunnable != null) {
            // Removes the pending delayed run; nulling the field lets a later start() build a
            // fresh runnable.
            mainHandler.removeCallbacks(heartbeatRunnable);
            heartbeatRunnable = null;
        }
    }
    
    /**
     * 解注册网络监听器
     */
    private void unregisterNetworkCallback() {
        try {
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                // Clearing the field makes repeated calls, such as from stop() followed by
                // start(), no-ops.
                networkCallback = null;
            }
        } catch (Exception e) {
            logE("注销网络监听失败", e);
        }
    }
    
    /**
     * 发送心跳
     */
    private void performHeartbeat() {
        logD("发送心跳...");
        
        // 网络测试模式：模拟心跳失败
        if (NetworkTestHelper.isTestModeEnabled() && 
            NetworkTestHelper.shouldSimulateHeartbeatFailure()) {
            logW("[网络测试] 模拟心跳失败");
            if (listener != null) {
                mainHandler.post(() -> listener.onHeartbeatTick(false, "网络测试：模拟心跳失败"));
            }
            return;
        }
        
        // The reply may arrive on any thread, so each outcome is posted to the main handler before
        // the listener sees it.
        VooTourAction.getInstance().heartbeat(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                logD("✅ 心跳成功");
                if (listener != null) {
                    mainHandler.post(() -> listener.onHeartbeatTick(true, null));
                }
            }
            
            @Override
            public void onError(String errMsg) {
                logE("❌ 心跳失败: " + errMsg);
                if (listener != null) {
                    mainHandler.post(() -> listener.onHeartbeatTick(false, errMsg));
                }
            }

            @Override
            public void onFail(Object o) {
                // onFail may pass null, which is reported with a fixed fallback reason.
                String reason = o != null ? o.toString() : "网络请求失败";
                logE("❌ 心跳失败(onFail): " + reason);
                if (listener != null) {
                    mainHandler.post(() -> listener.onHeartbeatTick(false, reason));
                }
            }
        });
    }
    
    /**
     * Synchronized because it is called both from the network callback and from the startup path.
     * Removing before posting keeps at most one notice pending: onAvailable at 0 ms and the
     * startup check at 300 ms give a single notice at about 1300 ms. The listener is not
     * null-checked here, so callers check it first.
     */
    private synchronized void postRecoveryNotice(String message) {
        mainHandler.removeCallbacksAndMessages(recoveryToken);
        mainHandler.postAtTime(() -> {
            logD(message);
            listener.onNetworkRecovered();
        }, recoveryToken, SystemClock.uptimeMillis() + NETWORK_RECOVERY_DELAY);
    }
    
    // 日志方法（DEBUG模式才输出）
    private void logD(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
    
    private void logW(String msg) {
        if (DEBUG) Log.w(TAG, msg);
    }
    
    private void logE(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }
    
    private void logE(String msg, Throwable e) {
        if (DEBUG) Log.e(TAG, msg, e);
    }
}
