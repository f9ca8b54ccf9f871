package com.caldelio.Smarthelper.mine.mymatch;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.List;

/**
 * 记分员记分Activity
 * 用于记分员为多个球员进行记分操作
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {
    private MyMatchItem currentMatch; // 当前比赛
    private List<ResultGroupPlayers.PlayerData> players; // 球员列表
    private int currentHoleIndex = 0; // 当前球洞索引（0-based）
    /**
     * -1 means no player is selected. Callers treat any index outside players as unselected.
     */
    private int activePlayerIndex = -1; // 当前激活的球员索引（-1表示未选择）
    private UploadQueueManager uploadQueueManager; // 上传队列管理器

    // 比赛状态相关
    private boolean isMatchEditable = false; // 比赛是否可编辑
    private RelativeLayout rlMatchNotStarted; // 比赛未开始覆盖层
    private RelativeLayout rlMatchInProgress; // 比赛进行中覆盖层
    private TextView tvDialogTitle; // 弹窗标题
    private TextView tvMatchName; // 比赛名称
    private TextView tvCourseName; // 球场名称

    // GPS相关
    private GpsDotView gpsDotView; // GPS定位小点View

    // 成功覆盖层相关
    private RelativeLayout rlSuccessOverlay; // 成功覆盖层
    private TextView tvSuccessActionType; // 成功覆盖层 - 操作类型
    private ImageView ivSuccessHit; // 成功覆盖层 - 击球图标
    private ImageView ivSuccessPutt; // 成功覆盖层 - 推杆图标
    private ImageView ivSuccessPenalty; // 成功覆盖层 - 罚杆图标
    private Runnable hideSuccessRunnable; // 隐藏成功覆盖层的Runnable

    // 成功撤销覆盖层相关
    private RelativeLayout rlUndoSuccessOverlay; // 成功撤销覆盖层
    private TextView tvUndoSuccessPlayerName; // 成功撤销覆盖层 - 球员名称
    private TextView tvUndoSuccessActionType; // 成功撤销覆盖层 - 操作类型
    private Runnable hideUndoSuccessRunnable; // 隐藏撤销覆盖层的Runnable

    // 网络状态相关
    private ImageView ivNetworkStatus; // 网络状态图标
    /**
     * Only 0, 1 and 2 are used. The show methods compare against these values to skip duplicate
     * updates.
     */
    private int currentNetworkStatusState = 0; // 当前网络状态：0=未知/未显示，1=警告（异常），2=成功（正常）

    /**
     * 显示返回确认弹窗
     */
    private void showBackConfirm(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> onBackConfirmClick(dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteConfirm() {
        // 检查比赛状态，可编辑时才允许删除
        if (!checkEditable()) {
            return;
        }

        // Guards the players.get() and MatchId reads below.
        if (players == null || players.isEmpty() || currentMatch == null) {
            Toast.makeText(this, "数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查当前球洞是否正在上传，如果正在上传则禁止删除
        String matchId = String.valueOf(currentMatch.MatchId);
        // Deletion is refused while this hole is uploading. If there is no queue manager, this
        // check is skipped.
        if (uploadQueueManager != null && uploadQueueManager.isHoleUploading(matchId, currentHoleIndex)) {
            Toast.makeText(this, 2131822095, Toast.LENGTH_SHORT).show();
            return;
        }

        // Hole and player are captured here, so the confirm callback deletes exactly what the
        // dialog named, even if the user switches hole or player while it is open.
        int holeIndexToDelete = currentHoleIndex;
        // Users see 1-based hole numbers: index 0 is shown as hole 1.
        int holeNumber = currentHoleIndex + 1;
        int playerIndexToDelete = activePlayerIndex;

        // 根据是否选中球员显示不同的提示文案
        String message;
        // An index of -1 (nobody selected) or any out-of-range value falls through to the message
        // for the whole hole across all players.
        if (playerIndexToDelete >= 0 && playerIndexToDelete < players.size()) {
            // 已选中球员
            ResultGroupPlayers.PlayerData player = players.get(playerIndexToDelete);
            String playerName = getPlayerName(player);
            message = getString(2131822089, playerName, holeNumber);
        } else {
            // 未选中球员
            int totalPlayers = players.size();
            message = getString(2131822088, holeNumber, totalPlayers);
        }

        new AppDialog.Builder(this)
                .setTitle(getString(2131822094))
                .setMessage(message)
                .setPositiveText(getString(2131822087))
                .setNegativeText(getString(2131820734))
                .setOnPositiveClickListener(() -> onDeleteConfirmed(holeIndexToDelete, playerIndexToDelete))
                .show();
    }

    /**
     * 显示GPS启用对话框
     */
    private void showGpsEnableDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("需要开启GPS定位功能，请在系统设置中开启位置权限")
                .setPositiveButton("去设置", this::onGpsEnableSettingsClick)
                .setNegativeButton("取消", ScorerScoreActivity::onGpsEnableCancelClick)
                .setCancelable(false)
                .show();
    }

    /**
     * 显示GPS权限不足对话框
     */
    private void showGpsPermissionDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("需要位置权限")
                .setMessage("记分员功能需要使用GPS定位来获取您的当前位置，请在权限设置中允许位置访问。")
                .setPositiveButton("去设置", this::onGpsPermissionSettingsClick)
                .setNegativeButton("取消", this::onGpsPermissionCancelClick)
                .setCancelable(false)
                .show();
    }

    /**
     * 显示提前申请GPS权限对话框
     */
    private void showGpsPermissionEarlyDialog() {
        // Unlike the other permission dialogs, this one can be dismissed with back, because
        // granting now is optional.
        new AlertDialog.Builder(this).setTitle("需要位置权限")
                .setMessage("记分员功能需要使用GPS定位来获取您的当前位置。\n\n您可以稍后在记分时授权，或现在立即授权。")
                .setPositiveButton("现在授权", ScorerScoreActivity.this::onGpsEarlyGrantClick)
                .setNegativeButton("稍后再说", ScorerScoreActivity::onGpsEarlyLaterClick)
                .setCancelable(true)
                .show();
    }

    private void showHoleSwitchConfirm() {
    }

    /**
     * 设置比赛为未开始状态
     */
    private void showMatchNotStarted() {
        // The flag is set before updateEditableState() so the UI refresh reads the new value.
        isMatchEditable = false; // 标记为不可编辑
        updateEditableState(); // 更新UI状态

        // The parent overlay is visible in every state. Only rlMatchNotStarted changes between
        // states.
        rlMatchInProgress.setVisibility(View.VISIBLE); // 父覆盖层常驻
        rlMatchNotStarted.setVisibility(View.VISIBLE); // 显示未开始覆盖层

        // 刷新比赛信息显示（球场名、比赛名称）
        if (currentMatch != null) {
            if (tvDialogTitle != null) {
                tvDialogTitle.setText("比赛未开始"); // 修改弹窗标题
            }
            if (tvMatchName != null && currentMatch.MatchName != null) {
                tvMatchName.setText(currentMatch.MatchName); // 更新比赛名称
            }
            // 更新球场名称
            if (tvCourseName != null && currentMatch.CourseName != null && !currentMatch.CourseName.isEmpty()) {
                tvCourseName.setText(currentMatch.CourseName);
            }
        }
        
        // 显示球员名称列表
        displayPlayersInDialog();
    }

    /**
     * 设置比赛为进行中状态
     */
    private void showMatchInProgress() {
        logDebug("ScorerScoreActivity", "===== showMatchInProgress: 开始显示比赛进行中 =====");
        logDebug("ScorerScoreActivity", "showMatchInProgress: rlMatchInProgress可见性=" + rlMatchInProgress.getVisibility());
        logDebug("ScorerScoreActivity", "showMatchInProgress: gpsDotView=" + (gpsDotView != null ? "非空" : "空"));
        
        isMatchEditable = true; // 标记为可编辑
        updateEditableState(); // 更新UI状态

        rlMatchNotStarted.setVisibility(View.GONE); // 隐藏未开始覆盖层
        rlMatchInProgress.setVisibility(View.VISIBLE); // 父覆盖层常驻

        // 将GpsDotView添加到布局中
        if (gpsDotView != null && gpsDotView.getParent() == null) {
            // GpsDotView尚未添加到布局中，添加它
            rlMatchInProgress.addView(gpsDotView);
            logDebug("ScorerScoreActivity", "showMatchInProgress: 已将GpsDotView添加到布局中, gpsDotView尺寸=" + gpsDotView.getWidth() + "x" + gpsDotView.getHeight() + ", 可见性=" + gpsDotView.getVisibility());
        } else if (gpsDotView != null) {
            logDebug("ScorerScoreActivity", "showMatchInProgress: GpsDotView已在布局中, parent=" + gpsDotView.getParent().getClass().getSimpleName());
        } else {
            logError("ScorerScoreActivity", "showMatchInProgress: GpsDotView为空，无法添加！");
        }
        
        // 更新球洞显示
        updateHoleDisplay();

        // 显示球员信息
        if (players != null && !players.isEmpty()) {
            logDebug("ScorerScoreActivity", "showMatchInProgress: 球员数据已就绪（缓存），直接显示球员选择器, players.size=" + players.size());
            displayPlayerSelectors();
            
            logDebug("ScorerScoreActivity", "showMatchInProgress: 等待球道地图加载完成后绘制落点");
        } else {
            logWarning("ScorerScoreActivity", "showMatchInProgress: 球员数据尚未加载，等待后续异步加载");
        }
        
        // 启动GPS恢复检查
        logDebug("ScorerScoreActivity", "showMatchInProgress: 等待球道地图加载完成后再启动GPS监听");
        startGpsRecoveryCheck();
        logDebug("ScorerScoreActivity", "===== showMatchInProgress: 结束 =====");
    }

    /**
     * 设置比赛为已结束状态
     */
    private void showMatchFinished() {
        isMatchEditable = false; // 标记为不可编辑
        updateEditableState(); // 更新UI状态

        rlMatchInProgress.setVisibility(View.VISIBLE); // 父覆盖层常驻
        // A finished match reuses the not-started overlay. Only the title text differs.
        rlMatchNotStarted.setVisibility(View.VISIBLE); // 显示未开始覆盖层

        // 刷新比赛信息显示（球场名、比赛名称）
        if (currentMatch != null) {
            if (tvDialogTitle != null) {
                tvDialogTitle.setText("比赛已经结束"); // 修改弹窗标题
            }
            if (tvMatchName != null && currentMatch.MatchName != null) {
                tvMatchName.setText(currentMatch.MatchName); // 更新比赛名称
            }
            // 更新球场名称
            if (tvCourseName != null && currentMatch.CourseName != null && !currentMatch.CourseName.isEmpty()) {
                tvCourseName.setText(currentMatch.CourseName);
            }
        }
        
        // 显示球员名称列表
        displayPlayersInDialog();
    }

    /**
     * 显示存储权限对话框
     */
    private void showStoragePermissionDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("需要存储权限")
                .setMessage("记分员功能需要存储权限来读取比赛数据和缓存，请在设置中允许访问设备存储")
                .setPositiveButton("去设置", (dialog, which) -> onStorageSettingsClick(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> onStorageCancelClick(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * 显示成功记录对话框。
     * @param shot 已记录的挥杆
     * @param text 提示文本
     */
    private void showSuccessRecordDialog(ShotRecord shot, String text) {
        // 确定动作类型
        String actionType = "开球";
        // Keywords are tested in this order, so a message containing both "开球" and "推杆" is
        // labelled 开球. "OB" matches only when none of the earlier words appear. The shot type is
        // used only when no keyword matches, and an unlisted type gives an empty label.
        if (text.contains("开球")) {
            actionType = "开球";
        } else if (text.contains("击球")) {
            actionType = "记录落点";
        } else if (text.contains("推杆")) {
            actionType = "推杆";
        } else if (text.contains("罚杆")) {
            actionType = "罚杆";
        } else if (text.contains("OB")) {
            actionType = "OB";
        } else {
            // 根据ShotType判断
            switch (shot.shotType) {
                case REGULAR:
                    actionType = "记录落点";
                    break;
                case PUTT:
                    actionType = "推杆";
                    break;
                case PENALTY:
                    actionType = "罚杆";
                    break;
                default:
                    actionType = "";
                    break;
            }
        }
        
        // 设置操作类型文本
        tvSuccessActionType.setText(actionType);
        
        // 决定显示哪个图标（OB显示罚杆图标，其余根据 ShotType）
        ivSuccessHit.setVisibility(View.GONE);
        ivSuccessPutt.setVisibility(View.GONE);
        ivSuccessPenalty.setVisibility(View.GONE);
        
        // OB always shows the penalty icon, even though showSuccessToast records OB as REGULAR.
        if ("OB".equals(actionType)) {
            ivSuccessPenalty.setVisibility(View.VISIBLE);
        } else {
            // There is no default branch: an unlisted shot type leaves all three icons hidden.
            switch (shot.shotType) {
                case REGULAR:
                    ivSuccessHit.setVisibility(View.VISIBLE);
                    break;
                case PUTT:
                    ivSuccessPutt.setVisibility(View.VISIBLE);
                    break;
                case PENALTY:
                    ivSuccessPenalty.setVisibility(View.VISIBLE);
                    break;
            }
        }
        
        // 移除之前的延迟任务
        rlSuccessOverlay.removeCallbacks(hideSuccessRunnable);
        
        // 显示成功覆盖层
        rlSuccessOverlay.setVisibility(View.VISIBLE);
        
        // 延迟0.3秒后隐藏
        rlSuccessOverlay.postDelayed(hideSuccessRunnable, 300);
    }

    /**
     * 显示成功提示对话框（使用文本推断类型）。
     */
    private void showSuccessToast(String message) {
        // 根据文本推断ShotType
        ShotType shotType = ShotType.REGULAR;
        if (message.contains("开球")) {
            shotType = ShotType.REGULAR;
        } else if (message.contains("击球")) {
            shotType = ShotType.REGULAR;
        } else if (message.contains("推杆")) {
            shotType = ShotType.PUTT;
        } else if (message.contains("罚杆")) {
            shotType = ShotType.PENALTY;
        } else if (message.contains("OB")) {
            // OB counts as REGULAR here. The penalty icon still appears because
            // showSuccessRecordDialog finds "OB" in the text again.
            shotType = ShotType.REGULAR; // OB归类为REGULAR
        }
        
        // 创建临时ShotRecord用于显示
        ShotRecord tempShot = new ShotRecord();
        // This record carries only the fields the overlay reads. playerIndex may be -1.
        tempShot.playerIndex = activePlayerIndex;
        tempShot.shotType = shotType;
        
        showSuccessRecordDialog(tempShot, message);
    }

    /**
     * 显示成功撤销对话框
     */
    private void showSuccessUndoDialog(ShotRecord removedShot) {
        // 获取球员名称
        String playerName = "用户名";
        // An out-of-range index, including -1, keeps the placeholder name. players must be
        // non-null here.
        if (removedShot.playerIndex >= 0 && removedShot.playerIndex < players.size()) {
            ResultGroupPlayers.PlayerData player = players.get(removedShot.playerIndex);
            playerName = getPlayerName(player);
        }
        
        // 确定撤销的动作类型
        String actionType = "";
        switch (removedShot.shotType) {
            case REGULAR:
                actionType = "记录落点"; // 正常击球
                break;
            case PUTT:
                actionType = "推杆";
                break;
            case PENALTY:
                actionType = "罚杆";
                break;
        }
        
        // 设置球员名称和操作类型文本
        tvUndoSuccessPlayerName.setText(playerName);
        // For an unlisted shot type this shows only " 记录".
        tvUndoSuccessActionType.setText(actionType + " 记录");
        
        // 移除之前的延迟任务
        rlUndoSuccessOverlay.removeCallbacks(hideUndoSuccessRunnable);
        
        // 显示成功撤销覆盖层
        rlUndoSuccessOverlay.setVisibility(View.VISIBLE);
        
        // 延迟0.3秒后隐藏
        rlUndoSuccessOverlay.postDelayed(hideUndoSuccessRunnable, 300);
    }

    /**
     * 显示推杆阻止对话框（记录落点后才能推杆的提示）。
     */
    private void showPuttBlockedDialog() {
        // Shown when a putt is attempted before a landing point has been recorded on the green.
        new AppDialog.Builder(this)
            .setTitle("提示")
            .setMessage("请先在果岭上记录落点，再记录推杆")
            .setPositiveText("知道了")
            .show();
    }

    // ===== 网络状态显示 =====

    /**
     * 显示网络状态成功图标（绿色对勾）
     */
    private void showNetworkStatusSuccess() {
        // Repeated calls in the same state are ignored, so the icon is not re-posted on every
        // network callback. The state is recorded before the view null check.
        if (currentNetworkStatusState == 2) {
            return;
        }
        currentNetworkStatusState = 2;
        logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 尝试显示网络状态成功图标（绿色对勾）");
        if (ivNetworkStatus != null) {
            // post() queues the icon change on the view's UI thread, so callers may run on any
            // thread.
            ivNetworkStatus.post(() -> applyNetworkStatusSuccess());
        }
    }

    /**
     * 显示网络状态警告图标（橙色惊叹号）
     */
    private void showNetworkStatusWarning() {
        if (currentNetworkStatusState == 1) {
            return;
        }
        currentNetworkStatusState = 1;
        logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 尝试显示网络状态警告图标（橙色惊叹号）");
        if (ivNetworkStatus != null) {
            ivNetworkStatus.post(() -> applyNetworkStatusWarning());
        }
    }

}
