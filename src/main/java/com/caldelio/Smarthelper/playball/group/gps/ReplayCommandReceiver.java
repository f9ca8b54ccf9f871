/*
 * Turns a broadcast into a replay command. A cmd extra of stop ends the replay as not completed.
 * Any other intent starts a replay from its dataset and speed extras, and falls back to the
 * default dataset name and 30× when they are missing, empty or not positive.
 */
package com.caldelio.Smarthelper.playball.group.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 回放命令接收器。
 */
class ReplayCommandReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String cmd = intent.getStringExtra("cmd");
        if ("stop".equals(cmd)) {
            PlayballAutoSwitchReplayTester.requestStop(false);
            return;
        }
        String dataset = intent.getStringExtra("dataset");
        // Read as a float extra. A speed sent as another type yields the 0 default and so falls
        // back to 30.
        double speed = intent.getFloatExtra("speed", 0f);
        if (dataset == null || dataset.isEmpty()) dataset = "auto_switch_replay_398201";
        if (speed <= 0) speed = 30.0;
        PlayballAutoSwitchReplayTester.beginReplay(dataset, speed);
    }
}
