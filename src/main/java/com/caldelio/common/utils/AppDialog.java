/*
 * Wraps an AlertDialog built by the nested Builder. show() routes both buttons and cancelling to
 * one finish path that closes the dialog before it runs the chosen action. An optional
 * CountDownTimer rewrites the message every second and fires the confirm action when the time runs
 * out.
 */
package com.caldelio.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;

/**
 * 通用提示对话框: icon, title, message, a confirm and a cancel button with their actions; with a
 * countdown the message shows the seconds left and the confirm action runs when it ends.
 */
public class AppDialog {

    private final AlertDialog dialog;
    /**
     * Null unless a countdown was set and the dialog was actually shown.
     */
    private CountDownTimer timer;

    private AppDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // Cancelling the timer first stops a pending onFinish from running the confirm action
        // after the dialog was closed some other way.
        if (timer != null) {
            timer.cancel();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private int iconResId;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private Runnable confirmAction;
        private Runnable cancelAction;
        private boolean cancelable = true;
        private long countdownMs;
        private String countdownFormat;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconResId(int resId) {
            this.iconResId = resId;
            return this;
        }

        /**
         * setIcon, setPositiveText, setNegativeText, setPositiveAction and
         * setOnPositiveClickListener are other names; each sets the same field as its counterpart.
         */
        public Builder setIcon(int resId) {
            return setIconResId(resId);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public Builder setPositiveText(String text) {
            return setConfirmText(text);
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            return setCancelText(text);
        }

        public Builder setConfirmAction(Runnable action) {
            this.confirmAction = action;
            return this;
        }

        public Builder setPositiveAction(Runnable action) {
            return setConfirmAction(action);
        }

        public Builder setOnPositiveClickListener(Runnable action) {
            return setConfirmAction(action);
        }

        public Builder setCancelAction(Runnable action) {
            this.cancelAction = action;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** messageFormat holds one %d, replaced by the seconds left */
        public Builder setCountdown(long millis, String messageFormat) {
            // A value of zero or less turns the countdown off, because show() checks countdownMs >
            // 0.
            this.countdownMs = millis;
            this.countdownFormat = messageFormat;
            return this;
        }

        public AppDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (iconResId != 0) {
                builder.setIcon(iconResId);
            }
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            } else if (countdownMs > 0 && countdownFormat != null) {
                // Rounds the seconds up, so 2500 ms shows 3, not 2. This text is used only when no
                // message was set, and the ticks later replace whichever text is shown.
                builder.setMessage(String.format(countdownFormat, (countdownMs + 999) / 1000));
            }
            // The null listeners are replaced after show(); a listener set through getButton stops
            // the AlertDialog from closing itself, so finish() does the closing.
            builder.setPositiveButton(confirmText != null ? confirmText : context.getString(android.R.string.ok), null);
            if (cancelText != null) {
                builder.setNegativeButton(cancelText, null);
            }
            builder.setCancelable(cancelable);
            final AppDialog appDialog = new AppDialog(builder.create());
            final AlertDialog dialog = appDialog.dialog;
            dialog.setCanceledOnTouchOutside(cancelable);
            // Back or an outside tap cancels the dialog and runs cancelAction; dismiss() does not
            // fire this listener, so finish() never runs an action twice.
            dialog.setOnCancelListener(d -> finish(appDialog, cancelAction));
            // Showing a dialog on an activity that is finishing can fail with a window error, so
            // the dialog is returned unshown, with no button handlers and no timer.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return appDialog;
            }
            dialog.show();
            // getButton returns the buttons only once the dialog has been shown, which is why this
            // wiring comes after show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> finish(appDialog, confirmAction));
            if (cancelText != null) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> finish(appDialog, cancelAction));
            }
            if (countdownMs > 0 && countdownFormat != null) {
                // Ticks every 1000 ms with the same rounding as above, so a 5000 ms countdown
                // starts the text at 5, and onFinish then confirms.
                appDialog.timer = new CountDownTimer(countdownMs, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        dialog.setMessage(String.format(countdownFormat, (millisUntilFinished + 999) / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // The check keeps the confirm action from running when the dialog has
                        // already been closed by a button or the back key.
                        if (dialog.isShowing()) {
                            finish(appDialog, confirmAction);
                        }
                    }
                }.start();
            }
            return appDialog;
        }

        private static void finish(AppDialog appDialog, Runnable action) {
            // Dismissing before running the action lets the action open another dialog or close
            // the screen without this one in the way.
            appDialog.dismiss();
            if (action != null) {
                action.run();
            }
        }
    }
}
