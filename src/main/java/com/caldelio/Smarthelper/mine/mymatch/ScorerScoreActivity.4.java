package com.caldelio.Smarthelper.mine.mymatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScorerScoreActivity extends BaseA
        implements GpsManager.LocationCallback {
    // ==================== 核心数据结构 ====================

    // UI组件
    private ScorerRangingView rangingView;
    private UploadQueueManager uploadQueueManager; // 上传队列管理器


    // 基础数据
    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.PlayerData> players;
    private List<ResultGroupPlayers.HoleData> outHoles; // 前9洞球洞数据
    private List<ResultGroupPlayers.HoleData> inHoles;  // 后9洞球洞数据

    // 网络状态
    private int currentNetworkStatusState = 0;

    private List<Hole> allHolesData = new ArrayList<>(); // 18洞Hole数据
    private int currentHoleIndex = 0; // 当前球洞索引（0-17）
    /**
     * -1 means no player is selected.
     */
    private int activePlayerIndex = -1; // 当前球员索引

    // GPS相关
    private double currentLatitude = 0.0;


    // 球洞数据: holeIndex -> List<ShotRecord>
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    // 待上传洞索引
    private Set<Integer> dirtyHoles = ConcurrentHashMap.newKeySet();

    // 心跳间隔相关
    private long currentHeartbeatInterval = 30000; // 默认30秒

    private boolean isRecording = false; // 是否录入中
    private List<ResultGroupPlayers.HoleData> getCurrentHoleList() {
        // When a half is null, a new empty list is returned each time, so anything added to it is
        // not kept.
        return currentHoleIndex < 9 ? (outHoles == null ? new ArrayList<>() : outHoles) 
                                       : (inHoles == null ? new ArrayList<>() : inHoles);
    }


    /**
     * 获取当前洞的最后一条正常击球记录
     */
    private ShotRecord findLastRegularRecord(int holeIndex, int playerIndex) {
        // Records are keyed by hole index (0-17), and each list holds the shots of all players in
        // the order they were added.
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) {
            return null;
        }

        // Scanning backwards returns the most recent regular shot. Putts are skipped.
        for (int i = records.size() - 1; i >= 0; i--) {
            ShotRecord record = records.get(i);
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                return record;
            }
        }
        return null;
    }

    /**
     * 退出录入模式：清除当前球员，隐藏操作按钮，禁止拖动落点
     */
    private void exitRecordingMode() {
        isRecording = false;
        activePlayerIndex = -1;
        llActionButtonsWrapper.setVisibility(View.GONE);
        updatePlayerSelectorState();
        if (rangingView != null) {
            rangingView.setCanDragShotDots(false);
            rangingView.setSelectedPlayerIndex(-1);
        }
        updateMapDisplay(true);
    }

    /**
     * 生成9个模拟球洞（A区为1-9洞，其他区为10-18洞）
     */
    private List<ResultGroupPlayers.HoleData> generateMockHoles(String area) {
        List<ResultGroupPlayers.HoleData> holes = new ArrayList<>();
        // Par for each of the 9 generated holes, in order.
        int[] pars = {4, 4, 5, 4, 3, 4, 3, 5, 4};
        for (int i = 1; i <= 9; i++) {
            ResultGroupPlayers.HoleData hole = new ResultGroupPlayers.HoleData();
            // Area "A" gives serials 1-9 and Ids 197001-197009. Any other area gives serials 10-18
            // and Ids 197010-197018. Names are the area followed by 1-9, for example "B1".
            hole.Id = (area.equals("A") ? i : i + 9) + 197000;
            hole.Name = area + i;
            hole.Serial = area.equals("A") ? i : i + 9;
            hole.Par = pars[i - 1];
            holes.add(hole);
        }
        return holes;
    }

    // ==================== OB和Penalty功能相关 ====================
    private RelativeLayout rlUndoOverlay; // 撤回确认浮层

    private ImageView ivNetworkStatus; // 网络状态图标
    // LLActionButtonsWrapper 操作按钮容器
    private LinearLayout llActionButtonsWrapper;

    /**
     * 判断是否存在待处理的上传记录
     * @return true表示有待上传数据，false表示队列为空
     */
    private boolean hasPendingUploads() {
        // Pending work is either a hole still marked dirty or an entry still waiting in the upload
        // queue.
        boolean hasDirty = !dirtyHoles.isEmpty();
        boolean hasQueued = uploadQueueManager != null && uploadQueueManager.getPendingCount() > 0;
        if (hasDirty || hasQueued) {
            logDebug("ScorerScoreActivity", "hasPendingUploads: dirtyHoles=" + dirtyHoles.size() + ", queuePending=" + (uploadQueueManager != null ? uploadQueueManager.getPendingCount() : 0));
        }
        return hasDirty || hasQueued;
    }

    /**
     * 计算未录入成绩的洞数
     *
     * "未录入"的定义：一个洞如果没有任何正常击球记录，算未录入成绩
     *
     * @return 未录入洞数
     */
    private int getUnrecordedHoleCount() {
        int totalHoles = 0;
        if (outHoles != null) totalHoles += outHoles.size();
        if (inHoles != null) totalHoles += inHoles.size();
        // If neither half has hole data, all 18 indices are checked. Otherwise only the loaded
        // count is checked: with 9 front holes and no back holes, only indices 0-8 are checked.
        if (totalHoles == 0) totalHoles = 18;
        
        int unrecordedCount = 0;
        for (int i = 0; i < totalHoles; i++) {
            List<ShotRecord> records = holeScoreRecords.get(i);
            boolean hasTeeShot = false;
            if (records != null) {
                for (ShotRecord record : records) {
                    // Any player's regular shot is enough to mark the hole as recorded. Putts
                    // alone do not count.
                    if (record.shotType == ShotType.REGULAR) {
                        hasTeeShot = true;
                        break;
                    }
                }
            }
            if (!hasTeeShot) {
                unrecordedCount += 1;
            }
        }
        return unrecordedCount;
    }

    /**
     * 隐藏网络状态警告（网络恢复正常）
     */
    private void hideNetworkStatusWarning() {
        // 重置状态为正常
        currentNetworkStatusState = 0;

        logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 尝试隐藏网络状态图标");

        if (ivNetworkStatus != null) {
            // post() runs the hide step on the UI thread.
            ivNetworkStatus.post(() -> _lambda$hideNetworkStatusWarning$33());
        }
    }
    private void hideUndoConfirm() {
        rlUndoOverlay.setVisibility(View.GONE);
    }


    /**
     * 生成当前分组球员ID列表的MD5缓存key
     */
    private String generatePlayersCacheKey() {
        // Every empty group shares this key, whatever the round.
        if (players == null || players.isEmpty()) {
            return "no_players";
        }

        // Player order matters: the same players in a different order give a different key. For
        // example, players 101 and 102 in round 2 give "101,102_round2".
        StringBuilder stringBuilder = new StringBuilder();
        for (ResultGroupPlayers.PlayerData player : players) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(player.PlayerId);
        }

        // 加入比赛轮次信息确保缓存唯一性
        int matchRound = 0;
        // A missing match or a MatchRound of 0 or less is written as round 0.
        if (currentMatch != null && currentMatch.MatchRound > 0) {
            matchRound = currentMatch.MatchRound;
        }
        stringBuilder.append("_round").append(matchRound);

        String originalKey = stringBuilder.toString();

        // 使用MD5哈希确保key长度合适
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            byte[] messageDigest = md.digest(originalKey.getBytes());

            // 将字节数组转换为十六进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                hexString.append(String.format("%02x", aMessageDigest));
            }

            // MD5 gives 16 bytes, so the key is 32 lowercase hex characters.
            return hexString.toString();

        } catch (Exception e) {
            logError("ScorerScoreActivity", "generatePlayersCacheKey: MD5计算失败", e);
            // The fallback key is a decimal hashCode, which may be negative and is not the same
            // format as the hex key.
            return "" + originalKey.hashCode();
        }
    }

    /**
     * 获取当前活动的Hole对象
     */
    private ResultGroupPlayers.HoleData getCurrentHole() {
        List<ResultGroupPlayers.HoleData> currentHoleList = getCurrentHoleList();
        // Indices 9-17 are shifted into inHoles, so index 12 reads inHoles.get(3).
        int holeIndexInList = currentHoleIndex >= 9 ? currentHoleIndex - 9 : currentHoleIndex;
        // Returns null when the list is shorter than the index, for example while hole data has
        // not loaded.
        return holeIndexInList < currentHoleList.size() ? currentHoleList.get(holeIndexInList) : null;
    }

    /**
     * 获取当前分组ID
     */
    private int getGroupIdFromMatch() {
        if (currentMatch != null && currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
            // Only the first group in GroupList is used. 0 is returned when there is none.
            return currentMatch.GroupList.get(0).GroupId;
        }
        return 0;
    }

    /**
     * 获取当前分组的球员ID列表
     */
    private List<Integer> getPlayerIdsList() {
        List<Integer> playerIds = new ArrayList<>();
        if (players != null) {
            for (ResultGroupPlayers.PlayerData player : players) {
                playerIds.add(player.PlayerId);
            }
        }
        return playerIds;
    }

    /**
     * 获取球员显示名称（优先中文名，其次英文名）
     */
    private String getPlayerName(ResultGroupPlayers.PlayerData player) {
        // Falls back to EnName, then to a fixed label, when a name is null or empty.
        if (player.PlayerName != null && !player.PlayerName.isEmpty()) {
            return player.PlayerName;
        }
        if (player.EnName != null && !player.EnName.isEmpty()) {
            return player.EnName;
        }
        return "未知球员";
    }

    /**
     * 根据球员索引获取当前杆数（第一杆正常击球为0杆，推杆也算）
     */
    private int getScoreForPlayerIndex(int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) return 0;

        int regularShotCount = 0;
        int puttCount = 0;
        int penaltyCount = 0;

        for (ShotRecord record : records) {
            if (record.playerIndex == playerIndex) {
                if (record.shotType == ShotType.REGULAR) {
                    regularShotCount++;
                    // Penalties are only read from REGULAR records, because handleOB and
                    // handlePenalty only ever put them there.
                    penaltyCount += record.penaltyCount;
                } else if (record.shotType == ShotType.PUTT) {
                    puttCount++;
                }
            }
        }

        // 第一杆正常击球为0杆，后续每次击球+1
        if (regularShotCount > 0) {
            // The first regular shot counts as zero, and every later regular shot, putt and
            // penalty adds one. For example, 3 regular shots, 2 putts and 1 penalty give 2 + 2 + 1
            // = 5.
            return (regularShotCount - 1) + puttCount + penaltyCount;
        }
        return 0;
    }

    /**
     * 获取球员索引对应的罚杆数
     */
    private int getPenaltyCountForPlayerIndex(int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) return 0;

        int totalPenaltyCount = 0;
        for (ShotRecord record : records) {
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                totalPenaltyCount += record.penaltyCount;
            }
        }
        return totalPenaltyCount;
    }

    /**
     * 获取球员索引对应的推杆数
     */
    private int getPuttCountForPlayerIndex(int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) return 0;

        int puttCount = 0;
        for (ShotRecord record : records) {
            if (record.playerIndex == playerIndex && record.shotType == ShotType.PUTT) {
                puttCount++;
            }
        }
        return puttCount;
    }


    // ==================== 数据记录逻辑 ====================

    /**
     * 处理"击球"按钮
     */
    private void handleHit() {
        // 编辑权限检查
        if (!checkEditable()) {
            return;
        }

        // Input is ignored unless a player is selected and recording mode is on.
        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 获取当前GPS位置
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }

        double latitude = gpsLocation[0];
        double longitude = gpsLocation[1];

        logDebug("ScorerScoreActivity", "handleHit: 记录击球位置, 纬度=" + latitude + ", 经度=" + longitude);
        logDebug("ScorerScoreActivity", "==================== [DEBUG_HIT] 记录击球落点 ====================");
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 球员索引=" + activePlayerIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 球洞索引=" + currentHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] terrian=3 (球道)");
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 纬度=" + latitude);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 经度=" + longitude);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 成绩+1");
        logDebug("ScorerScoreActivity", "==================== [DEBUG_HIT] 结束 ====================");

        // 创建击球记录
        ShotRecord newRecord = new ShotRecord();
        newRecord.playerIndex = activePlayerIndex;
        newRecord.holeIndex = currentHoleIndex;
        newRecord.latitude = latitude;
        newRecord.longitude = longitude;
        newRecord.shotType = ShotType.REGULAR;
        newRecord.timestamp = System.currentTimeMillis();
        newRecord.terrian = 3;
        addShotRecord(newRecord);

        updatePlayerScore(activePlayerIndex, 1);

        // 判断是否为第一次击球
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        boolean isFirstShot = false;
        if (records != null) {
            int regularCount = 0;
            for (ShotRecord record : records) {
                if (record.playerIndex == activePlayerIndex && record.shotType == ShotType.REGULAR) {
                    regularCount++;
                }
            }
            isFirstShot = regularCount == 1;
        }

        showSuccessToast(isFirstShot ? "开球成功" : "记录落点成功");

        cacheScoreData();
        updateScoreCard();

        // This resets activePlayerIndex to -1, so any further button press is ignored until a
        // player is selected again.
        exitRecordingMode();
    }

    /**
     * 处理"OB"按钮
     * 规则：
     * - terrian = 5 (罚球点OB)
     * - penaltyCount = 1
     * - 当前洞成绩+1
     */
    private void handleOB() {
        // 编辑权限检查
        if (!checkEditable()) {
            return;
        }

        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 获取当前GPS位置
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }

        double latitude = gpsLocation[0];
        double longitude = gpsLocation[1];

        logDebug("ScorerScoreActivity", "handleOB: 记录OB位置, 纬度=" + latitude + ", 经度=" + longitude);
        logDebug("ScorerScoreActivity", "==================== [DEBUG_OB] 记录OB罚杆 ====================");
        logDebug("ScorerScoreActivity", "[DEBUG_OB] 球员索引=" + activePlayerIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_OB] 球洞索引=" + currentHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_OB] terrian=5 (罚球点OB)");
        logDebug("ScorerScoreActivity", "[DEBUG_OB] penaltyCount=1");
        logDebug("ScorerScoreActivity", "[DEBUG_OB] 成绩+1");
        logDebug("ScorerScoreActivity", "==================== [DEBUG_OB] 结束 ====================");

        // 创建OB击球记录
        ShotRecord newRecord = new ShotRecord();
        newRecord.playerIndex = activePlayerIndex;
        newRecord.holeIndex = currentHoleIndex;
        newRecord.latitude = latitude;
        newRecord.longitude = longitude;
        // An OB is stored as a REGULAR shot, so it counts both as a landing point and as a stroke.
        // After a tee shot, adding an OB gives a score of (2 - 1) + 1 penalty = 2.
        newRecord.shotType = ShotType.REGULAR;
        newRecord.timestamp = System.currentTimeMillis();
        newRecord.terrian = 5; // OB
        newRecord.penaltyCount = 1;

        addShotRecord(newRecord);

        updatePlayerScore(activePlayerIndex, 1);
        updatePlayerPenalty(activePlayerIndex, 1);

        logDebug("ScorerScoreActivity", "handleOB: OB记录成功, terrian=5, penaltyCount=1");

        showSuccessToast("记录OB成功");

        cacheScoreData();
        updateScoreCard();

        updateMapDisplay(true);
        exitRecordingMode();
    }


    /**
     * 处理"推杆"按钮
     */
    private void handlePutt() {
        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 检查最后一杆是否在果岭上
        if (!isLastRegularShotInGreen()) {
            showPuttBlockedDialog();
            return;
        }

        // 获取GPS位置
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }

        double latitude = gpsLocation[0];
        double longitude = gpsLocation[1];

        logDebug("ScorerScoreActivity", "handlePutt: 记录推杆位置, 纬度=" + latitude + ", 经度=" + longitude);

        // 创建推杆记录
        ShotRecord newRecord = new ShotRecord();
        newRecord.playerIndex = activePlayerIndex;
        newRecord.holeIndex = currentHoleIndex;
        newRecord.latitude = latitude;
        newRecord.longitude = longitude;
        newRecord.shotType = ShotType.PUTT;
        newRecord.timestamp = System.currentTimeMillis();

        addShotRecord(newRecord);
        updatePlayerScore(activePlayerIndex, 1);
        updatePlayerPutting(activePlayerIndex, 1);

        showSuccessToast("推杆记录成功");
        cacheScoreData();
        updateScoreCard();

        exitRecordingMode();
    }


    /**
     * 处理"罚杆"按钮
     * 规则：
     * - 在最后一个落点之后添加罚杆（penaltyCount++）
     * - 不新增落点，只记录罚杆信息
     * - terrian = 7 (罚球点落水原位补球)
     */
    private void handlePenalty() {
        if (!checkEditable()) {
            return;
        }

        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 查找当前洞最后一个正常击球记录
        ShotRecord lastRecord = findLastRegularRecord(currentHoleIndex, activePlayerIndex);
        if (lastRecord == null) {
            Toast.makeText(this, "请先记录击球落点", Toast.LENGTH_SHORT).show();
            return;
        }

        // 在最后一个落点上增加罚杆
        logDebug("ScorerScoreActivity", "handlePenalty: 在最后一个落点后添加罚杆, 原penaltyCount=" + lastRecord.penaltyCount);
        logDebug("ScorerScoreActivity", "==================== [DEBUG_PENALTY] 记录罚杆 ====================");
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 球员索引=" + activePlayerIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 球洞索引=" + currentHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] terrian=7 (罚球点落水原位补球)");
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 原penaltyCount=" + lastRecord.penaltyCount);
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 新penaltyCount=" + (lastRecord.penaltyCount + 1));
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 成绩+1");
        logDebug("ScorerScoreActivity", "==================== [DEBUG_PENALTY] 结束 ====================");

        // The penalty is added to the existing record object, so no new landing point is created.
        // Its terrian is overwritten with 7 even if it was an OB record with 5.
        lastRecord.penaltyCount += 1; // 罚杆+1
        lastRecord.terrian = 7; // terrian=7（罚球点落水）

        updatePlayerScore(activePlayerIndex, 1);
        updatePlayerPenalty(activePlayerIndex, 1);

        logDebug("ScorerScoreActivity", "handlePenalty: 罚杆添加成功, 新penaltyCount=" + lastRecord.penaltyCount);

        showSuccessToast("罚杆记录成功");
        cacheScoreData();
        updateScoreCard();
        exitRecordingMode();
    }

    /**
     * 检测Token失效（ERR.22错误）
     * 
     * 只记录警告日志，不阻断记分操作
     * 
     * @param errorMessage 错误信息
     * @return true表示检测到Token失效，false表示非Token失效
     */
    private boolean handleTokenExpired(String errorMessage) {
        // Returns true when the token error is found, but callers are not stopped from continuing
        // to score.
        if (errorMessage != null && errorMessage.contains("ERR.22")) {
            logWarning("ScorerScoreActivity", "handleTokenExpired: 检测到Token失效（ERR.22），但不阻断操作，允许继续记分");
            return true;
        }
        return false;
    }

    /**
     * 检查是否存在任意成绩（任意球员有任意记录）
     * @param holeIndex 球洞索引
     * @return 是否存在任意成绩
     */
    private boolean hasAnyScore(int holeIndex) {
        // Records of any type and any player count here, including putts alone.
        return holeScoreRecords.containsKey(holeIndex) && !holeScoreRecords.get(holeIndex).isEmpty();
    }

    /**
     * 检查当前球员是否有落点
     * @param playerIndex 球员索引
     * @param holeIndex 球洞索引
     * @return 是否有落点
     */
    private boolean hasLandingPointForCurrentPlayer(int playerIndex, int holeIndex) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) {
            return false;
        }

        for (ShotRecord record : records) {
            // Only a regular shot counts as a landing point. Putts do not.
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                return true;
            }
        }
        return false;
    }
}
