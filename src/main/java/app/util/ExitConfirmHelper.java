/*
 * Handles leaving a score-entry screen: it either exits at once after clearing local score caches,
 * or shows a confirm dialog whose Exit button runs a callback. showExitDialogForMatch and
 * showExitDialog both end in showExitDialogWithCallbacks, which skips the dialog for a personal
 * match that has no recorded scores. The cache helpers clear entries in ScoreCache, VooCache and
 * the "modifyFileName" preferences, and isMatchHidden reads a set of hidden ids from those same
 * preferences. playerId and makePlayerId are only written to the log.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import app.scorecard3.ScoreCache;

/**
 * 退出确认弹窗工具类
 */
public class ExitConfirmHelper {

    /**
     * 清理编辑会话缓存
     * @param context 上下文
     * @param matchId 赛事ID
     */
    public static void clearEditSessionCache(Context context, String matchId) {
        // Unlike clearLocalCache, this only removes the match entry and blanks the "Scorecard"
        // preference; RoundMatch, BadRoundKey, VooCache and the change flags are left alone. A
        // null or empty matchId skips the removal but still blanks the preference.
        AppLogger.info("ExitConfirmHelper", "clearEditSessionCache: matchId=" + matchId);
        try {
            if (matchId != null && !matchId.isEmpty()) {
                ScoreCache.getInstance().
                        removeCached(context, matchId);
            }

            ScoreCache.getInstance().
                    putPreference(context, "Scorecard", "");
        } catch (Exception e) {
            AppLogger.logThrowable("ExitConfirmHelper", "清理编辑缓存失败", e);
        }
    }

    /**
     * 清理本地缓存
     * @param context 上下文
     * @param matchId 赛事ID（可为 null）
     */
    public static void clearLocalCache(Context context, String matchId) {
        AppLogger.info("ExitConfirmHelper", "clearLocalCache: matchId=" + matchId);
        try {
            if (matchId != null && !matchId.isEmpty()) {
                ScoreCache.getInstance().
                        removeCached(context, matchId);
            }

            // Blanking writes empty strings instead of removing the keys; the same three keys are
            // then removed from VooCache below.
            ScoreCache.getInstance().
                    putPreference(context, "Scorecard", "");
            ScoreCache.getInstance().
                    putPreference(context, "RoundMatch", "");
            ScoreCache.getInstance().
                    putPreference(context, "BadRoundKey", "");

            // 清理会话缓存
            com.caldelio.common.utils.VooCache cache = com.caldelio.common.utils.VooCache.get(context);
            cache.remove("Scorecard");
            cache.remove("RoundMatch");
            cache.remove("BadRoundKey");

            // 标记缓存已变更
            context.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE).edit()
                    .putBoolean("FromBadBooleanKey", false)
                    .putBoolean("unfinished_matches_changed", true)
                    .apply();
        } catch (Exception e) {
            // A failure partway through leaves the earlier steps done, and the error is only
            // logged.
            AppLogger.logThrowable("ExitConfirmHelper", "清理缓存失败", e);
        }
    }

    /**
     * 检查赛事是否已被隐藏
     * @param context 上下文
     * @param matchId 赛事ID
     * @return 是否已隐藏
     */
    public static boolean isMatchHidden(Context context, String matchId) {
        try {
            android.content.SharedPreferences sp = context.getSharedPreferences("modifyFileName",
                    android.content.Context.MODE_PRIVATE);
            // A missing set defaults to empty, so an unknown or null matchId reports false, and
            // any exception also yields false.
            java.util.Set<String> hiddenIds = sp.getStringSet("hidden_match_ids", new java.util.HashSet<>());
            boolean hidden = hiddenIds.contains(matchId);
            AppLogger.info("ExitConfirmHelper", "isMatchHidden: matchId=" + matchId + ", hidden=" + hidden + ", 列表=" + hiddenIds);
            return hidden;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 确认操作处理逻辑
     */
    public static void onConfirmClick(Dialog dialog, Runnable onConfirm, Runnable onExit, View v) {
        // The dialog is dismissed before the callback runs; onConfirm takes precedence, and onExit
        // runs only when onConfirm is null, so the two never both run.
        dialog.dismiss();
        Runnable action = onConfirm != null ? onConfirm : onExit;
        if (action != null) action.run();
    }

    /**
     * 取消操作处理逻辑
     */
    public static void onCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 显示退出确认对话框
     * @param activity 当前Activity
     * @param playerId 玩家ID
     * @param matchId 赛事ID
     * @param makePlayerId 建赛人ID
     * @param isPersonalMatch 是否个人赛
     * @param hasRecordScores 是否有记分
     * @param onExit 确认退出回调
     */
    public static void showExitDialog(
            Activity activity,
            String playerId,
            String matchId,
            String makePlayerId,
            boolean isPersonalMatch,
            boolean hasRecordScores,
            final Runnable onExit) {
        // Passes null for onConfirm, so the Exit button falls back to onExit.
        showExitDialogWithCallbacks(activity, playerId, matchId, makePlayerId, isPersonalMatch, hasRecordScores, onExit, null);
    }

    /**
     * 显示退出确认对话框（可带确认回调）
     * @param activity 当前Activity
     * @param playerId 玩家ID
     * @param matchId 赛事ID
     * @param makePlayerId 建赛人ID
     * @param isPersonalMatch 是否个人赛
     * @param hasRecordScores 是否有记分
     * @param onExit 确认退出回调
     * @param onConfirm 确认回调（可选）
     */
    public static void showExitDialogWithCallbacks(
            Activity activity,
            String playerId,
            String matchId,
            String makePlayerId,
            boolean isPersonalMatch,
            boolean hasRecordScores,
            final Runnable onExit,
            final Runnable onConfirm) {
        AppLogger.info("ExitConfirmHelper", "showExitConfirmDialog: playerId=" + playerId
                + ", matchId=" + matchId + ", makePlayerId=" + makePlayerId
                + ", isPersonal=" + isPersonalMatch + ", hasScores=" + hasRecordScores);

        // 个人赛且无记分：直接退出，无需弹窗
        if (isPersonalMatch && !hasRecordScores) {
            // Caches are cleared only on this direct-exit path; on the dialog path, clearing is
            // left to the callbacks.
            clearLocalCache(activity, matchId);

            if (onExit != null) onExit.run();
            return;
        }

        // 使用 option_button 布局
        Dialog dialog = new Dialog(activity, R.style.VooAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_option_button_dialog, null);
        dialog.setContentView(view);

        // 设置弹窗宽度
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is 85% of the screen width; a display 1080 px wide gives a dialog 918 px
            // wide.
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // Pressing Back closes the dialog without running either callback.
        dialog.setCancelable(true);

        // 初始化视图
        TextView btnExit = view.findViewById(R.id.Exit);
        TextView btnCancel = view.findViewById(R.id.Cancel);

        // 绑定事件
        btnExit.setOnClickListener(v -> onConfirmClick(dialog, onConfirm, onExit, v));
        btnCancel.setOnClickListener(v -> onCancelClick(dialog, v));

        dialog.show();
    }

    /**
     * 快捷方法，不指定建赛人ID
     */
    public static void showExitDialogForMatch(
            Activity activity,
            String playerId,
            String matchId,
            boolean isPersonalMatch,
            boolean hasRecordScores,
            final Runnable onExit) {
        // makePlayerId is passed as null, which affects only the log line.
        showExitDialog(activity, playerId, matchId, null, isPersonalMatch, hasRecordScores, onExit);
    }
}
