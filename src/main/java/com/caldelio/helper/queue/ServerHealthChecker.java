/*
 * Checks the server by posting an empty JSON object to the service/heartbeat path through
 * NetWorkManager, and maps the result onto the callback: success leads to onCheckSuccess, and an
 * error leads to onCheckFailed with the network message. A single lazily created instance is
 * shared by all callers.
 */
package com.caldelio.helper.queue;

import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

/**
 * 服务端健康检查器
 * 通过心跳检测服务端及网络是否正常
 */
public class ServerHealthChecker implements HealthChecker {

    private static final String TAG = "ServerHealthChecker";

    private static final boolean ENABLE_DEBUG_LOGS = false;

    private static volatile ServerHealthChecker instance;

    private ServerHealthChecker() {
    }

    /**
     * Double-checked locking on a volatile field means only the first creation takes the class
     * lock, and every caller receives the same object.
     */
    public static ServerHealthChecker getInstance() {
        if (instance == null) {
            synchronized (ServerHealthChecker.class) {
                if (instance == null) {
                    instance = new ServerHealthChecker();
                }
            }
        }
        return instance;
    }

    @Override
    public void check(Callback callback) {
        NetWorkManager.path("service/heartbeat").postJson("{}").toast(false)
                .execute(Void.class, new NetworkCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // With a null callback the request is still sent and its result is
                        // discarded.
                        if (callback != null) {
                            callback.onCheckSuccess();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (callback != null) {
                            callback.onCheckFailed(message);
                        }
                    }
                }
        );
    }
}
