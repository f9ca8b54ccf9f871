/*
 * Service whose onTaskRemoved, only on SDK levels below 21, clears user data through the
 * application and stops itself; it refuses binding.
 */
package com.caldelio.Smarthelper.receivers;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.caldelio.Smarthelper.config.SmartHelperApplication;

/**
 * 监听任务管理（最近任务）移除事件，将它清除。
 */

public class TaskListenerService extends Service {

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // On level 21 and above, task removal is ignored and the service keeps running.
        if (Build.VERSION.SDK_INT < 21) {
            SmartHelperApplication.getInstance().clearUserData();
            this.stopSelf(); // 结束当前的Service
        }
    }
}
