/*
 * Records a golf group's shots per hole into three collections shared with the caller: a hole
 * index to record list map, a set of changed holes, and an undo list, all passed in through the
 * constructor and changed in place. Shots can only be added after recording mode is entered for a
 * player, and leaving the mode or changing hole resets that. Each add builds a record stamped with
 * the current player and hole, assigns club codes from how many regular records the player already
 * has on the hole, and marks the hole dirty. Penalties change the player's last regular record and
 * keep a snapshot so undo can restore its terrain. Summaries derive stroke counts from the
 * records, and a static helper hashes a hole's records into an MD5 hex string.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.score;

import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 记分员专用计分管理器
 * 负责本组球员的记分操作
 *
 * 提供的功能：
 * - 添加记录：开球、落点、推杆、罚杆、OB
 * - 进入/退出记分模式
 * - 球洞导航
 * - 按球员统计成绩
 * - 撤销操作
 */
public class ScorerScoreManagerV2 {

    private static final String TAG = "ScorerV2.Score";
    
    private static final boolean DEBUG = false;
    private void logD(String msg) {
    }

    /**
     * 记分操作结果
     */
    public static class ScoreResult {
        public final boolean success;
        public final String message;
        /**
         * Player and hole the operation targeted; a failed add returns -1 here when no player is
         * active.
         */
        public final int playerIndex;
        public final int holeIndex;

        public ScoreResult(boolean success, String message, int playerIndex, int holeIndex) {
            this.success = success;
            this.message = message;
            this.playerIndex = playerIndex;
            this.holeIndex = holeIndex;
        }
    }

    /**
     * 球员成绩统计
     */
    public static class PlayerScoreSummary {
        /**
         * Includes penalties as well as counted regular shots and putts.
         */
        public int totalScore = 0;
        public int puttCount = 0;
        public int penaltyCount = 0;
    }

    // 记录存储
    private final Map<Integer, List<ShotRecord>> holeScoreRecords;
    /**
     * Every add, penalty and undo inserts the current hole here, and nothing in this class removes
     * entries.
     */
    private final Set<Integer> dirtyHoles;
    /**
     * Each added record is appended here and removed when undo deletes it; penalty increments and
     * decrements never touch this list.
     */
    private final List<ShotRecord> undoHistory;
    // Terrain and penalty count of a record before its first added penalty
    private final Map<ShotRecord, int[]> prePenaltyState = new IdentityHashMap<>();

    // 记分状态
    private int currentHoleIndex = 0;
    private int activePlayerIndex = -1;  // 当前正在记分的球员
    private boolean isRecording = false;
    /**
     * Bounds the navigation wrap-around and the hole loop in getPlayerTotalScore.
     */
    private int totalHoles = 18;

    public ScorerScoreManagerV2(Map<Integer, List<ShotRecord>> holeScoreRecords,
                                Set<Integer> dirtyHoles,
                                List<ShotRecord> undoHistory) {
        this.holeScoreRecords = holeScoreRecords;
        this.dirtyHoles = dirtyHoles;
        this.undoHistory = undoHistory;
    }

    // ========== 状态控制 ==========

    public void setCurrentHoleIndex(int index) {
        this.currentHoleIndex = index;
    }

    public void setTotalHoles(int total) {
        this.totalHoles = total;
    }

    public int getCurrentHoleIndex() {
        return currentHoleIndex;
    }

    public int getActivePlayerIndex() {
        return activePlayerIndex;
    }

    public void setActivePlayerIndex(int index) {
        this.activePlayerIndex = index;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    public int getTotalHoles() {
        return totalHoles;
    }

    // ========== 进入/退出记分模式 ==========

    public void enterRecordingMode(int playerIndex) {
        // No check on playerIndex; a negative value leaves canRecord false, so adds still fail.
        this.activePlayerIndex = playerIndex;
        this.isRecording = true;
    }

    public void exitRecordingMode() {
        this.isRecording = false;
        this.activePlayerIndex = -1;
    }

    /**
     * Both conditions are needed, because setActivePlayerIndex and setRecording can change either
     * one alone.
     */
    private boolean canRecord() {
        return activePlayerIndex >= 0 && isRecording;
    }

    // ========== 球洞导航 ==========

    /**
     * 切换到下一洞
     * @return 新的洞索引
     */
    public int switchToNextHole() {
        // Wraps around: with 18 holes, index 17 goes to 0; recording mode is exited, so the next
        // shot needs enterRecordingMode again.
        if (currentHoleIndex < totalHoles - 1) {
            currentHoleIndex++;
        } else {
            currentHoleIndex = 0;
        }
        exitRecordingMode();
        return currentHoleIndex;
    }

    /**
     * 切换到上一洞
     * @return 新的洞索引
     */
    public int switchToPrevHole() {
        if (currentHoleIndex > 0) {
            currentHoleIndex--;
        } else {
            currentHoleIndex = totalHoles - 1;
        }
        exitRecordingMode();
        return currentHoleIndex;
    }

    /**
     * Returns false on the last hole even though switchToNextHole would wrap to 0.
     */
    public boolean canSwitchToNextHole() {
        return currentHoleIndex < totalHoles - 1;
    }

    public boolean canSwitchToPrevHole() {
        return currentHoleIndex > 0;
    }

    // ========== 添加记录 ==========

    /**
     * 开球
     */
    public ScoreResult addTeeShot(double latitude, double longitude, int fairwayHit) {
        if (!canRecord()) {
            return new ScoreResult(false, "无法记录开球", activePlayerIndex, currentHoleIndex);
        }

        ShotRecord record = createShotRecord(ShotType.REGULAR, latitude, longitude);
        // Terrain code 0 marks the tee shot; fairwayHit is stored as given.
        record.terrian = 0;
        record.fairwayHit = fairwayHit;

        addRecordInternal(record);
        return new ScoreResult(true, "开球记录成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * 击球落点
     */
    public ScoreResult addHit(double latitude, double longitude) {
        if (!canRecord()) {
            return new ScoreResult(false, "无法记录击球", activePlayerIndex, currentHoleIndex);
        }

        ShotRecord record = createShotRecord(ShotType.REGULAR, latitude, longitude);
        record.terrian = 3;

        addRecordInternal(record);
        // Counted after the add, so 1 means this hit is the player's first regular record on the
        // hole and the message reports it as a tee shot.
        boolean isFirstRegular = countRegularRecords(activePlayerIndex) == 1;
        String msg = isFirstRegular ? "开球成功" : "记录落点成功";
        return new ScoreResult(true, msg, activePlayerIndex, currentHoleIndex);
    }

    /**
     * 推杆
     */
    public ScoreResult addPutt(double latitude, double longitude) {
        if (!canRecord()) {
            return new ScoreResult(false, "无法记录推杆", activePlayerIndex, currentHoleIndex);
        }

        ShotRecord record = createShotRecord(ShotType.PUTT, latitude, longitude);
        // Putts get no club codes, since addRecordInternal only sets them for regular records.
        addRecordInternal(record);
        return new ScoreResult(true, "推杆记录成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * 罚杆（给最后一个常规击球记录增加罚杆）
     */
    public ScoreResult addPenalty() {
        if (!canRecord()) {
            return new ScoreResult(false, "无法记录罚杆", activePlayerIndex, currentHoleIndex);
        }

        // The penalty goes onto the player's latest regular record on this hole, skipping putts;
        // no new record is created and undoHistory is not changed.
        ShotRecord lastRegular = findLastRegularRecord(currentHoleIndex, activePlayerIndex);
        if (lastRegular == null) {
            return new ScoreResult(false, "请先记录击球落点", activePlayerIndex, currentHoleIndex);
        }

        // Only the first penalty stores a snapshot. Example: an OB record (terrain 5, penalty 1)
        // is stored as {5,1} and becomes terrain 7, penalty 2; one undo drops it to 1, which is at
        // most 1, so terrain 5 returns and the snapshot is removed. The identity map keys by
        // reference, so records with equal fields keep separate snapshots.
        if (!prePenaltyState.containsKey(lastRegular)) {
            prePenaltyState.put(lastRegular, new int[]{lastRegular.terrian, lastRegular.penaltyCount});
        }
        lastRegular.penaltyCount++;
        lastRegular.terrian = 7;
        dirtyHoles.add(currentHoleIndex);

        logD( "罚杆: player=" + activePlayerIndex + ", penaltyCount=" + lastRegular.penaltyCount);
        return new ScoreResult(true, "罚杆记录成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * OB（创建一条常规记录，terrian=5，penaltyCount=1）
     */
    public ScoreResult addOB(double latitude, double longitude) {
        if (!canRecord()) {
            return new ScoreResult(false, "无法记录OB", activePlayerIndex, currentHoleIndex);
        }

        ShotRecord record = createShotRecord(ShotType.REGULAR, latitude, longitude);
        record.terrian = 5;
        // The OB record carries its own penalty; undo removes the whole record instead of
        // decrementing it.
        record.penaltyCount = 1;

        addRecordInternal(record);
        return new ScoreResult(true, "记录OB成功", activePlayerIndex, currentHoleIndex);
    }

    // ========== 撤销 ==========

    public ScoreResult undo() {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) {
            return new ScoreResult(false, "没有可撤销的操作", activePlayerIndex, currentHoleIndex);
        }

        // With an active player, undo targets that player's latest record; otherwise it takes the
        // hole's last record, whoever owns it.
        if (activePlayerIndex >= 0) {
            return undoForPlayer(activePlayerIndex, records);
        } else {
            return undoLastRecord(records);
        }
    }

    // ========== 成绩统计 ==========

    public PlayerScoreSummary getPlayerScoreSummary(int playerIndex, int holeIndex) {
        PlayerScoreSummary summary = new PlayerScoreSummary();
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null) return summary;

        // The first regular record adds no stroke and each later one adds one. Example: tee, hit,
        // hit with penalty 1, then two putts gives 2 + 2 + 1 = 5.
        int regularCount = 0;
        for (ShotRecord record : records) {
            if (record.playerIndex != playerIndex) continue;
            if (record.shotType == ShotType.REGULAR) {
                regularCount++;
                summary.penaltyCount += record.penaltyCount;
                if (regularCount > 1) {
                    summary.totalScore++;
                }
            } else if (record.shotType == ShotType.PUTT) {
                summary.puttCount++;
                summary.totalScore++;
            }
        }
        summary.totalScore += summary.penaltyCount;
        return summary;
    }

    /**
     * Sums holes 0 to totalHoles-1 only; records stored under other indices are ignored.
     */
    public PlayerScoreSummary getPlayerTotalScore(int playerIndex) {
        PlayerScoreSummary total = new PlayerScoreSummary();
        for (int i = 0; i < totalHoles; i++) {
            PlayerScoreSummary holeSummary = getPlayerScoreSummary(playerIndex, i);
            total.totalScore += holeSummary.totalScore;
            total.puttCount += holeSummary.puttCount;
            total.penaltyCount += holeSummary.penaltyCount;
        }
        return total;
    }

    // ========== MD5计算 ==========

    public static String calculateHoleMd5(int holeIndex, Map<Integer, List<ShotRecord>> holeScoreRecords) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        // Returns an empty string for a missing or empty hole, and also when hashing throws.
        if (records == null || records.isEmpty()) return "";

        // Fields are joined with "_" and records with ";" in list order, so reordering records
        // changes the hash; timestamp and holeIndex are not included.
        StringBuilder sb = new StringBuilder();
        for (ShotRecord r : records) {
            sb.append(r.playerIndex).append("_")
              .append(r.latitude).append("_")
              .append(r.longitude).append("_")
              .append(r.shotType.name()).append("_")
              .append(r.score).append("_")
              .append(r.puttingCount).append("_")
              .append(r.penaltyCount).append("_")
              .append(r.clubsId).append("_")
              .append(r.clubsType).append("_")
              .append(r.fairwayHit).append("_")
              .append(r.terrian).append(";");
        }

        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            byte[] digest = md.digest(sb.toString().getBytes());
            StringBuilder hexStr = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF keeps the value in 0..255 so negative bytes are not
                // sign-extended; single digits are padded, e.g. 0x0a gives "0a", for 32 hex
                // characters in all.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) hexStr.append('0');
                hexStr.append(hex);
            }
            return hexStr.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ========== 内部方法 ==========

    private ShotRecord createShotRecord(ShotType type, double latitude, double longitude) {
        ShotRecord record = new ShotRecord();
        // Stamped from current state, so the active player and hole must be set before any add.
        record.playerIndex = activePlayerIndex;
        record.holeIndex = currentHoleIndex;
        record.latitude = latitude;
        record.longitude = longitude;
        record.shotType = type;
        record.timestamp = System.currentTimeMillis();
        return record;
    }

    private void addRecordInternal(ShotRecord record) {
        // The hole's list is created on first use.
        List<ShotRecord> records = holeScoreRecords.computeIfAbsent(
                currentHoleIndex, k -> new ArrayList<>());

        // 设置杆号
        if (record.shotType == ShotType.REGULAR) {
            // Counted before this record is added: the player's first regular record gets 0/0, the
            // second 1/1, and every later one 10/2.
            int regularCount = countRegularRecords(activePlayerIndex);
            if (regularCount == 0) {
                record.clubsId = 0;
                record.clubsType = 0;
            } else if (regularCount == 1) {
                record.clubsId = 1;
                record.clubsType = 1;
            } else {
                record.clubsId = 10;
                record.clubsType = 2;
            }
        }

        records.add(record);
        // The same record reference goes into both the hole list and undoHistory.
        undoHistory.add(record);
        dirtyHoles.add(currentHoleIndex);

        logD("添加记录: player=" + record.playerIndex + 
                ", type=" + record.shotType + ", hole=" + currentHoleIndex);
    }

    private int countRegularRecords(int playerIndex) {
        // Always reads the current hole, never another one.
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null) return 0;
        int count = 0;
        for (ShotRecord r : records) {
            if (r.playerIndex == playerIndex && r.shotType == ShotType.REGULAR) {
                count++;
            }
        }
        return count;
    }

    private ShotRecord findLastRegularRecord(int holeIndex, int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null) return null;
        for (int i = records.size() - 1; i >= 0; i--) {
            ShotRecord record = records.get(i);
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                return record;
            }
        }
        return null;
    }

    private ScoreResult removeOrDecrement(ShotRecord record, int index, List<ShotRecord> records, int playerIndex) {
        // An OB record is removed outright, even if extra penalties were added to it.
        if (record.shotType == ShotType.REGULAR && record.terrian == 5) {
            undoHistory.remove(record);
            records.remove(index);
            dirtyHoles.add(currentHoleIndex);
            return new ScoreResult(true, "撤销OB成功", playerIndex, currentHoleIndex);
        }

        // Any other regular record with penalties loses one penalty per undo and stays in place;
        // its terrain is restored once the count falls back to the snapshot's count.
        if (record.shotType == ShotType.REGULAR && record.penaltyCount > 0) {
            record.penaltyCount--;
            int[] saved = prePenaltyState.get(record);
            if (saved != null && record.penaltyCount <= saved[1]) {
                record.terrian = saved[0];
                prePenaltyState.remove(record);
            }
            dirtyHoles.add(currentHoleIndex);
            return new ScoreResult(true, "撤销罚杆成功", playerIndex, currentHoleIndex);
        }

        // Otherwise the record is deleted from both the hole list and undoHistory.
        undoHistory.remove(record);
        records.remove(index);
        dirtyHoles.add(currentHoleIndex);
        String typeName = (record.shotType == ShotType.PUTT) ? "推杆" : "击球";
        return new ScoreResult(true, "撤销" + typeName + "成功", playerIndex, currentHoleIndex);
    }

    private ScoreResult undoLastRecord(List<ShotRecord> records) {
        // The caller has already checked that the list is not empty.
        ShotRecord lastRecord = records.get(records.size() - 1);
        return removeOrDecrement(lastRecord, records.size() - 1, records, lastRecord.playerIndex);
    }

    private ScoreResult undoForPlayer(int playerIndex, List<ShotRecord> records) {
        int lastIndex = -1;
        // Scans from the end for the player's latest record of any type.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).playerIndex == playerIndex) {
                lastIndex = i;
                break;
            }
        }
        if (lastIndex == -1) {
            return new ScoreResult(false, "该球员没有可撤销的操作", activePlayerIndex, currentHoleIndex);
        }

        ShotRecord record = records.get(lastIndex);
        return removeOrDecrement(record, lastIndex, records, playerIndex);
    }
}
