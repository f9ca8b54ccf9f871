package com.caldelio.Smarthelper.mine.mymatch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private static final String TAG = "ScorerScoreActivity";

    private MyMatchItem currentMatch;

    private List<Hole> allHolesData = new ArrayList<>();  // 存储所有洞的完整数据
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();  // 洞号 -> MD5（缓存，用于快速判断成绩是否变更）
    private Set<Integer> dirtyHoles = ConcurrentHashMap.newKeySet();  // 存储脏洞（MD5不一致的洞）
    private boolean isMatchEditable = false;  // 比赛是否可编辑
    private GpsStateManager gpsStateManager;  // GPS状态管理器
    private ConnectivityManager connectivityManager;  // 网络状态管理器
    private UploadQueueManager uploadQueueManager;  // 上传队列管理器

    /**
     * Runs when the player switches holes. A hole is queued only when it has a complete score and
     * its MD5 differs from the cached one. holeIndex is both the cache key and the position in
     * allHolesData.
     */
    private void checkAndUploadHoleScore(int holeIndex) {
        // 【性能监测】记录方法开始时间
        long methodStartTime = SystemClock.elapsedRealtime();

        // 【逻辑检查】如果该洞没有任何成绩数据，跳过上传
        if (!hasAnyScore(holeIndex)) {
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + "没有成绩，跳过上传");
            return;
        }

        // 【逻辑检查】如果该洞成绩不完整（只有开球点），跳过上传
        if (!isHoleScoreComplete(holeIndex)) {
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + "成绩不完整（只有开球点），跳过上传");
            return;
        }

        // 【网络检查】检查网络状态（仅记录，不阻止操作）
        long networkCheckStartTime = SystemClock.elapsedRealtime();
        // This check only logs. A missing network never stops the hole from being queued; the
        // queue decides when to send.
        checkNetworkStatusBeforeUpload();
        long networkCheckDuration = SystemClock.elapsedRealtime() - networkCheckStartTime;
        logDebug(TAG, "[PERF] checkNetworkStatusBeforeUpload 耗时: " + networkCheckDuration + "ms");

        // 使用MD5哈希方式检查成绩是否发生变更
        long md5CalcStartTime = SystemClock.elapsedRealtime();
        String currentMd5 = calculateHoleScoreMd5(holeIndex);
        long md5CalcDuration = SystemClock.elapsedRealtime() - md5CalcStartTime;
        logDebug(TAG, "[PERF] calculateHoleScoreMd5 耗时: " + md5CalcDuration + "ms");

        // An empty string means the MD5 could not be computed. Skipping here keeps an empty hash
        // out of the comparison and out of the queue.
        if (currentMd5.isEmpty()) {
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + " MD5计算失败，跳过上传");
            return;
        }

        // A hole with no cached MD5 yields null here, so equals() is false and the hole is treated
        // as changed and queued.
        String existingMd5 = holeScoreMd5Cache.get(holeIndex);
        // MD5对比：不一致则标记为脏洞
        if (!currentMd5.equals(existingMd5)) {
            // 标记为脏洞
            dirtyHoles.add(holeIndex);
            logDebug(TAG, "[UPLOAD_QUEUE] 球洞" + holeIndex + " 已标记为脏洞（MD5不一致）");

            // 使用上传队列管理器
            String matchId = String.valueOf(currentMatch.MatchId);
            // Group and round come from the first group only. With no groups, groupId falls back
            // to 0 and round to 1.
            int groupId = (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty())
                    ? currentMatch.GroupList.get(0).GroupId
                    : 0;
            int groupRound = (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty())
                    ? currentMatch.GroupList.get(0).Round
                    : 1;

            // 获取 fairwayId
            int fairwayId = (holeIndex < allHolesData.size() && allHolesData.get(holeIndex).HoleId != null)
                    ? Integer.parseInt(allHolesData.get(holeIndex).HoleId)
                    : 0;

            // fairwayId is 0 when holeIndex is beyond allHolesData or the hole has no HoleId.
            logDebug(TAG, "[UPLOAD_QUEUE] [任务创建] 球洞" + holeIndex + " 成绩有变化，加入上传队列");
            logDebug(TAG, "[UPLOAD_QUEUE] [任务参数] matchId=" + matchId + ", groupId=" + groupId + ", round=" + groupRound + ", holeIndex=" + holeIndex + ", fairwayId=" + fairwayId);

            long enqueueStartTime = SystemClock.elapsedRealtime();
            // The new MD5 travels with the task. This method does not update holeScoreMd5Cache or
            // clear dirtyHoles, so an unchanged repeat call still sees the hole as changed until
            // the cache is written.
            uploadQueueManager.enqueue(matchId, groupId, groupRound, holeIndex, fairwayId, currentMd5);
            long enqueueDuration = SystemClock.elapsedRealtime() - enqueueStartTime;
            logDebug(TAG, "[PERF] uploadQueueManager.enqueue 耗时: " + enqueueDuration + "ms");

            // 【立即触发】切洞时立即进行心跳检查和队列处理
            logDebug(TAG, "[UPLOAD_QUEUE] [主动触发] 切洞时主动触发心跳检查和队列处理");
            long triggerStartTime = SystemClock.elapsedRealtime();
            // The queue is kicked right away so the hole uploads on the switch, not at the next
            // scheduled heartbeat.
            uploadQueueManager.triggerImmediateHeartbeatAndProcess();
            long triggerDuration = SystemClock.elapsedRealtime() - triggerStartTime;
            logDebug(TAG, "[PERF] triggerImmediateHeartbeatAndProcess 耗时: " + triggerDuration + "ms");
        } else {
            // 成绩无变化，不需要上传
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + " 成绩无变化，跳过上传");
        }

        // 【性能监测】记录方法总耗时
        long methodTotalDuration = SystemClock.elapsedRealtime() - methodStartTime;
        logDebug(TAG, "[PERF] checkAndUploadHoleScore 总耗时: " + methodTotalDuration + "ms");
    }

    /**
     * Returns false and shows a toast when the match is not editable. Callers should stop their
     * edit when it does.
     */
    private boolean checkEditable() {
        if (!isMatchEditable) {
            Toast.makeText(this, "比赛已结束，无法编辑", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns false at once while the dialog is still showing; it does not wait for the user's
     * choice. The dialog cannot be dismissed by back or an outside tap, only by its two buttons.
     */
    private boolean checkGpsPermission() {
        // 检查GPS权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED) {
            
            // 显示提示弹框
            new AlertDialog.Builder(this)
                    .setTitle(R.string.gps_permission_denied_title)
                    .setMessage(R.string.gps_permission_denied_message)
                    .setPositiveButton("确定", (dialog, which) -> onGpsPermissionDialogConfirm(dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
            
            return false;
        }
        return true;
    }

    /**
     * 进入页面时提前检查GPS权限和定位开关
     */
    private void checkGpsPermissionEarly() {
        // Unlike checkGpsPermission, this only reminds the user and returns nothing. The GPS
        // switch is checked only once permission is granted.
        logDebug(TAG, "checkGpsPermissionEarly: 开始检查GPS权限");
        
        // 检查GPS权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            logDebug(TAG, "checkGpsPermissionEarly: GPS权限未授予，提前提醒用户");
            showGpsPermissionEarlyDialog();
        } else {
            logDebug(TAG, "checkGpsPermissionEarly: GPS权限已授予");
            // 检查GPS是否开启
            if (!gpsStateManager.isGpsEnabled()) {
                logDebug(TAG, "checkGpsPermissionEarly: GPS未开启，提醒用户开启");
                showGpsEnableDialog();
            }
        }
    }

    /**
     * Outcomes: no or empty RoundDate shows in progress; a start time still ahead shows not
     * started; otherwise the server decides the status.
     */
    private void checkMatchStatus() {
        if (currentMatch == null) {
            logWarning(TAG, "checkMatchStatus: currentMatch为空");
            return;
        }

        String roundDate = currentMatch.RoundDate;
        logDebug(TAG, "checkMatchStatus: RoundDate=" + roundDate + ", Status=" + currentMatch.Status);

        if (roundDate == null || roundDate.isEmpty()) {
            logDebug(TAG, "checkMatchStatus: 无RoundDate信息，默认显示进行中");
            showMatchInProgress();
            return;
        }

        try {
            // 解析比赛开始时间
            long startTime = parseDateTime(roundDate);
            long currentTime = System.currentTimeMillis();

            logDebug(TAG, "checkMatchStatus: matchStartTime=" + startTime + ", currentTime=" + currentTime);
            if (currentTime < startTime) {
                logDebug(TAG, "checkMatchStatus: 比赛未开始");
                showMatchNotStarted();
            } else {
                logDebug(TAG, "checkMatchStatus: 调用接口更新比赛状态");
                updateMatchStatusFromServer();
            }
        } catch (Exception e) {
            // An unparsable RoundDate falls back to in progress, the same as a missing one.
            logError(TAG, "解析比赛时间失败", e);
            showMatchInProgress();
        }
    }

    /**
     * 启动时检查网络状态
     * 网络可用时，1秒后检查所有洞的成绩MD5
     */
    private void checkNetworkAndRetryOnStartup() {
        // Nothing is scheduled when there is no network, so this startup MD5 pass is skipped
        // entirely.
        try {
            if (connectivityManager == null) {
                logWarning(TAG, "checkNetworkAndRetryOnStartup: ConnectivityManager未初始化");
                return;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();

            logDebug(TAG, "checkNetworkAndRetryOnStartup: 网络状态=" + (isNetworkAvailable ? "✅ 可用" : "❌ 不可用"));

            if (isNetworkAvailable) {
                // 网络可用，开始检查所有洞的成绩MD5
                logDebug(TAG, "checkNetworkAndRetryOnStartup: 网络可用，将在1秒后检查所有洞的MD5");
                // The one-second delay runs on the main thread. The posted task holds this
                // activity until it fires.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    retryNetworkCheckAfterDelay();
                }, 1000);
            } else {
                logWarning(TAG, "checkNetworkAndRetryOnStartup: 网络不可用，等待网络恢复");
            }
        } catch (Exception e) {
            logError(TAG, "checkNetworkAndRetryOnStartup: 检查网络状态失败", e);
        }
    }

    /**
     * 上传前检查网络状态（仅记录日志）
     */
    private void checkNetworkStatusBeforeUpload() {
        // Failures are only logged, so callers are never blocked by an exception here.
        try {
            if (connectivityManager == null) {
                logWarning(TAG, "[NETWORK_CHECK] ConnectivityManager未初始化");
                return;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();

            if (isNetworkAvailable) {
                logDebug(TAG, "[NETWORK_CHECK] ✅ 网络可用，允许上传");
            } else {
                logWarning(TAG, "[NETWORK_CHECK] ❌ 网络不可用，暂停上传");
            }
        } catch (Exception e) {
            logError(TAG, "[NETWORK_CHECK] 检查网络状态失败", e);
        }
    }

    /**
     * 检查存储权限
     * @return true: 已获取权限, false: 未获取权限
     */
    private boolean checkStoragePermission() {
        // Returns false after showing the explanation dialog; it does not request the permission
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 显示存储权限提示
            showStoragePermissionDialog();
            return false;
        }
        return true;
    }

}
