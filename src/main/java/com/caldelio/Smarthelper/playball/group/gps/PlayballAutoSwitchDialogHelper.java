/*
 * Shows one countdown dialog asking whether to move to the next hole, and tracks whether that
 * dialog is up. The isShowing flag blocks a second dialog while one is on screen. The confirm
 * action, the cancel action and dismiss each clear the flag. Confirm runs the switch callback and
 * cancel runs onDismiss. Either callback may be null.
 */
package com.caldelio.Smarthelper.playball.group.gps;

import android.app.Activity;
import android.util.Log;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.AppDialog;

public class PlayballAutoSwitchDialogHelper {

    private static final String TAG = "PlayballV2.AutoSwitchDlg";
    /**
     * With 10000 ms, the first message shows 10 (10000 / 1000) before the countdown starts.
     */
    private static final long COUNTDOWN_MS = 10000L;

    private AppDialog dialogHelper;
    private boolean isShowing = false;

    public interface SwitchCallback {
        void onConfirmSwitch();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show(Activity activity, String targetHoleName,
                     SwitchCallback callback, Runnable onDismiss) {
        if (isShowing) return;
        String baseMessage = "即将切换到 " + targetHoleName + "，";
        // The template keeps its %d placeholder. It is formatted once for the first text and also
        // passed unformatted to setCountdown together with the duration.
        String countdownMsg = baseMessage + "%d秒后自动切换";

        AppDialog.Builder builder = new AppDialog.Builder(activity)
                .setIconResId(R.drawable.ic_info_outline)
                .setTitle("自动切洞");

        dialogHelper = builder.setMessage(String.format(countdownMsg, COUNTDOWN_MS / 1000))
                .setConfirmText("确认切洞")
                .setCancelText("取消")
                .setCancelable(true)
                .setCountdown(COUNTDOWN_MS, countdownMsg)
                .setConfirmAction(() -> {
                    isShowing = false;
                    if (callback != null) callback.onConfirmSwitch();
                })
                .setCancelAction(() -> {
                    isShowing = false;
                    if (onDismiss != null) onDismiss.run();
                })
                .show();

        // Taken from the dialog's real state after show. If the builder returns null or the dialog
        // did not appear, the flag stays false and a later show can try again.
        isShowing = dialogHelper != null && dialogHelper.isShowing();
        Log.d(TAG, "show: 自动切洞确认对话框已显示，目标=" + targetHoleName);
    }

    public void dismiss() {
        if (dialogHelper != null) {
            dialogHelper.dismiss();
            // Cleared so that a repeated dismiss does not act on the old dialog.
            dialogHelper = null;
        }
        isShowing = false;
    }
}
