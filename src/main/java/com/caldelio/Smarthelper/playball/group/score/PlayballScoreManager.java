/*
 * Stores golf shot records per hole in a map from hole index to an ordered ShotRecord list,
 * sharing that map, a dirty-hole set and an undo list with whoever constructs it. A player must be
 * made active and recording switched on before the add methods run; each builds a record for the
 * current hole, appends it to the hole list and the undo list, and marks the hole dirty.
 * addPenalty edits the player's last regular record instead, and undo reverses either kind of
 * change. Score summaries are counted from the records, loadFromApiResponse rebuilds them from
 * server scorecards, and calculateHoleMd5 fingerprints one hole.
 */
package com.caldelio.Smarthelper.playball.group.score;

import android.util.Log;

import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 完整成绩管理器 - 管理洞-球员-记录的三维数据结构
 * 直接管理ShotRecord记录，精确到每一杆
 */
public class PlayballScoreManager {

    private static final String TAG = "PlayballV2.Score";
    /**
     * Kept false, so logD never reaches Log.d; setting it to true traces adds, undos and API
     * loads.
     */
    private static final boolean DEBUG = false;
    
    // 数据引用（引用外部的dirtyHoles和undoHistory）
    private final Map<Integer, List<ShotRecord>> holeScoreRecords;
    // 状态
    private int currentHoleIndex = 0;
    /**
     * -1 means no active player; canRecord refuses every add while it is negative, and undo then
     * targets the hole's last record of any player.
     */
    private int activePlayerIndex = -1;  // 当前活动球员
    private boolean isRecording = false;
    /**
     * Hole indexes changed since they were last cleared; the set is the injected one, so the owner
     * sees every mark at once.
     */
    private final Set<Integer> dirtyHoles;
    /**
     * Upper bound for hole navigation and for getPlayerTotalScore; it starts at 18 and only
     * changes through setTotalHoles.
     */
    private int totalHoles = 18;
    private int playerCount = 1;
    /**
     * Every record added through addRecordInternal is appended here and undo removes it again;
     * penalty edits never add an entry.
     */
    private final List<ShotRecord> undoHistory;
    // Terrain and penalty count of a record before its first added penalty
    private final Map<ShotRecord, int[]> prePenaltyState = new IdentityHashMap<>();

    /**
     * 构造函数 - 接收外部传入的数据结构
     * @param holeScoreRecords 主数据存储引用
     * @param dirtyHoles 脏数据标记集合引用
     * @param undoHistory 撤销历史记录引用
     */
    public PlayballScoreManager(
            Map<Integer, List<ShotRecord>> holeScoreRecords,
            Set<Integer> dirtyHoles, List<ShotRecord> undoHistory) {
        // The three references are stored as given, not copied, so every change made here shows in
        // the caller's collections and the other way round; later calls dereference them without
        // null checks.
        this.holeScoreRecords = holeScoreRecords;
        this.dirtyHoles = dirtyHoles;
        this.undoHistory = undoHistory;
        logD("PlayballScoreManager created with injected data");
    }

    /**
     * Appends to the current hole's list, creating the list on first use, so list order is the
     * order shots were recorded across all players on that hole.
     */
    private void addRecordInternal(ShotRecord record) {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null) {
            records = new ArrayList<>();
            holeScoreRecords.put(currentHoleIndex, records);
        }
        records.add(record);
        // Every add method goes through here, so each new record gets its undo entry and dirty
        // mark together with its place in the hole list.
        undoHistory.add(record);
        dirtyHoles.add(currentHoleIndex);
        logD("addRecord: player=" + record.playerIndex + ", type=" + record.shotType + ", hole=" + currentHoleIndex);
    }

    /**
     * 计算指定洞的成绩数据MD5值
     *
     * @param holeIndex 洞索引（0-17）
     * @param holeScoreRecords 数据Map引用
     * @return MD5字符串，无记录时为空串
     */
    public static String calculateHoleMd5(int holeIndex, Map<Integer, List<ShotRecord>> holeScoreRecords) {
        // A missing or empty list gives an empty string rather than a hash, so a hole with no
        // shots is told apart from one with shots.
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (ShotRecord r : records) {
            // Each record becomes its fields joined by underscores and ended by a semicolon, in
            // list order, so reordering records or changing any listed field changes the hash;
            // timestamp and holeIndex are left out.
            builder.append(r.playerIndex).append("_")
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
            byte[] bytes = MessageDigest.getInstance("MD5")
                    .digest(builder.toString().getBytes());
            final StringBuilder md5 = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 before formatting,
                // giving "ff" rather than a sign-extended value.
                String s = Integer.toHexString(b & 0xFF);
                // toHexString drops leading zeros, so a byte of 0x0A comes back as "a" and is
                // padded to "0a" to keep every byte at two characters.
                if (s.length() == 1) md5.append('0');
                md5.append(s);
            }
            return md5.toString();
        } catch (Exception e) {
            // Any failure, such as MD5 being unavailable, returns the same empty string as a hole
            // with no records.
            return "";
        }
    }

    /**
     * 检查是否可以记录
     */
    private boolean canRecord() {
        // Both conditions are needed: enterRecordingMode sets them together, while
        // exitRecordingMode and both hole switches clear them.
        return activePlayerIndex >= 0 && isRecording;
    }

    /**
     * 统计指定球员在当前洞的普通落点数
     */
    private int countRegularRecords(int playerIndex) {
        // Counts only the current hole; addHit calls it right after adding, so a result of 1 means
        // the record just added is the player's first regular shot there.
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

    /**
     * 创建ShotRecord
     */
    private ShotRecord createShotRecord(ShotType shotType, double lat, double lng) {
        ShotRecord record = new ShotRecord();
        record.shotType = shotType;
        // The record takes the active player and current hole at creation time, so switching hole
        // or player later does not move it.
        record.playerIndex = activePlayerIndex;
        record.holeIndex = currentHoleIndex;
        record.latitude = lat;
        record.longitude = lng;
        record.penaltyCount = 0;
        record.terrian = 0;
        record.timestamp = System.currentTimeMillis();
        return record;
    }

    /**
     * 操作失败结果工厂
     */
    private ScoreResult failResult(String message) {
        // A failed result carries the current state, so its playerIndex can be -1 when no player
        // is active.
        return new ScoreResult(false, message, activePlayerIndex, currentHoleIndex);
    }

    /**
     * 查找指定球员在指定洞的最后一条普通落点记录
     */
    private ShotRecord findLastRegularRecord(int holeIndex, int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null) return null;
        // Scans backwards so the newest regular shot wins; putts after it are skipped, so a
        // penalty after putting still goes to the last regular shot.
        for (int i = records.size() - 1; i >= 0; i--) {
            ShotRecord r = records.get(i);
            if (r.playerIndex == playerIndex && r.shotType == ShotType.REGULAR) {
                return r;
            }
        }
        return null;
    }

    private void logD(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * 执行删除或递减操作
     */
    private ScoreResult removeOrDecrement(ShotRecord record, int index,
                                          List<ShotRecord> records, int playerIndex) {
        // A regular record with terrain 5 is removed whole, penalty and all. A penalized regular
        // record loses one penalty per undo and is removed only once its count is 0; putts and
        // other types are removed at once.
        if (record.shotType == ShotType.REGULAR && record.terrian == 5) {
            undoHistory.remove(record);
            records.remove(index);
        } else if (record.shotType == ShotType.REGULAR) {
            if (record.penaltyCount > 0) {
                record.penaltyCount--;
                int[] saved = prePenaltyState.get(record);
                // Restores the terrain saved by addPenalty once the count drops back to its saved
                // value. Example: an OB starts at terrain 5 and count 1, so 1 is saved; a penalty
                // makes it 7 and 2; one undo gives 1, which is at most 1, so terrain returns to 5
                // and the entry is dropped, and the next undo removes the record.
                if (saved != null && record.penaltyCount <= saved[1]) {
                    record.terrian = saved[0];
                    prePenaltyState.remove(record);
                }
            } else {
                undoHistory.remove(record);
                records.remove(index);
            }
        } else {
            undoHistory.remove(record);
            records.remove(index);
        }
        // The hole is marked dirty on every path, including a decrement that leaves the record in
        // place.
        dirtyHoles.add(currentHoleIndex);

        // The label is read after the change, so a decrement that restored terrain 5 reports the
        // OB label even though the record stays.
        String label = record.shotType == ShotType.PUTT ? "推杆"
                : (record.terrian == 5 ? "OB" : "击球");
        return new ScoreResult(true, "撤销" + label + "成功", playerIndex, currentHoleIndex);
    }

    /**
     * 解析API返回的卡片为全局holeIndex(0-17)，无效时返回-1
     */
    private int resolveGlobalHoleIndex(GroupApiModels.ApiScorecard sc, int outBranchId, int inBranchId) {
        // Maps a scorecard to 0-17; the out branch is tested first, so when both branch ids are
        // equal the out mapping is used, and if neither matches the Serial alone decides.
        int serial = sc.Serial;
        int branchId = sc.BranchId;

        // 优先用BranchId确定区间
        if (outBranchId > 0 && branchId == outBranchId) {
            // out区间: Serial 1→0, 2→1, ..., 9→8
            int local = serial - 1;
            // Example: Serial 3 on the out branch gives 2; Serial 10 on the out branch is outside
            // 1-9 and gives -1.
            return (local >= 0 && local <= 8) ? local : -1;
        }
        if (inBranchId > 0 && branchId == inBranchId) {
            // in区间: 统一到全局0-17区间（out0-8, in9-17）
            // 兼容两种Serial格式：
            //   Serial 1-9: 1→9, 2→10, ..., 9→17
            //   Serial 10-18: 10→9, 11→10, ..., 18→17
            int localIdx;
            if (serial >= 1 && serial <= 9) {
                localIdx = serial - 1; // 0-8 → 加9得 9-17
            } else if (serial >= 10 && serial <= 18) {
                // Serial 10-18 already counts from the start of the round, so it only needs the
                // minus one; Serial 12 gives 11.
                return serial - 1; // 10→9, ..., 18→17
            } else {
                // Any other Serial is folded into 0-8 before adding 9; Serial 20 gives 19 % 9 = 1
                // and so 10.
                localIdx = (serial - 1) % 9;
            }
            return localIdx + 9;
        }

        // 备选方案：直接用Serial作为holeIndex
        if (serial >= 1 && serial <= 18) {
            // Reached when the branch matches neither id or both ids are 0 or less; Serial 18
            // gives 17, and anything outside 1-18 falls through to -1.
            return serial - 1;
        }

        return -1;
    }

    /**
     * 撤销指定球员的最后一条操作
     */
    private ScoreResult undoForPlayer(int targetPlayerIndex, List<ShotRecord> records) {
        int foundIndex = -1;
        // Searches from the end for the player's newest record of any type on the current hole, so
        // a putt is undone before the regular shot recorded ahead of it.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).playerIndex == targetPlayerIndex) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1) {
            return failResult("该球员没有可撤销的操作");
        }
        return removeOrDecrement(records.get(foundIndex), foundIndex, records, targetPlayerIndex);
    }

    /**
     * 执行撤销最后一条记录（任意球员）
     */
    private ScoreResult undoLastRecord(List<ShotRecord> records) {
        // Callers must pass a non-empty list; undo checks this before calling.
        ShotRecord removed = records.get(records.size() - 1);
        return removeOrDecrement(removed, records.size() - 1, records, removed.playerIndex);
    }

    /**
     * 自动补记果岭落点 + 第1杆推杆记录
     */
    public ScoreResult addAutoGreenLandingAndPutt(double greenLat, double greenLng) {
        // Writes two records, a terrain-6 landing at the green point and a putt at the same point,
        // each with its own undo entry, so two undos are needed to take both back and the putt
        // goes first.
        if (!canRecord()) return failResult("无法记录推杆");

        // 写入果岭中心点落点
        ShotRecord greenRecord = createShotRecord(ShotType.REGULAR, greenLat, greenLng);
        greenRecord.terrian = 6; // 果岭
        addRecordInternal(greenRecord);

        // 紧接着写入第1杆推杆
        ShotRecord puttRecord = createShotRecord(ShotType.PUTT, greenLat, greenLng);
        addRecordInternal(puttRecord);

        logD("addAutoGreenLandingAndPutt: player=" + activePlayerIndex +
                ", hole=" + currentHoleIndex + ", greenCenter=(" + greenLat + "," + greenLng + ")");
        return new ScoreResult(true, "自动补记果岭落点，推杆+1", activePlayerIndex, currentHoleIndex);
    }

    /**
     * Records a regular shot with terrain 3 at the given point; the reply text depends on whether
     * this is the player's first regular shot on the hole.
     */
    public ScoreResult addHit(double lat, double lng) {
        if (!canRecord()) return failResult("无法记录击球");

        ShotRecord record = createShotRecord(ShotType.REGULAR, lat, lng);
        record.terrian = 3;
        addRecordInternal(record);

        // Counted after adding: with no earlier regular records the count is 1 and the tee-off
        // message is returned; with one earlier it is 2.
        boolean isFirstShot = countRegularRecords(activePlayerIndex) == 1;
        return new ScoreResult(true, isFirstShot ? "开球成功" : "记录落点成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * 记录OB
     */
    public ScoreResult addOB(double lat, double lng) {
        if (!canRecord()) return failResult("无法记录OB");

        ShotRecord record = createShotRecord(ShotType.REGULAR, lat, lng);
        record.terrian = 5; // OB
        record.penaltyCount = 1; // OB罚杆1杆
        // Added with its penalty already set, so getPlayerScoreSummary counts the OB as one stroke
        // plus one penalty unless it is the player's first regular record on the hole.
        addRecordInternal(record);
        return new ScoreResult(true, "记录OB成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * 记录罚杆（累加到最后一条击球记录）
     */
    public ScoreResult addPenalty() {
        if (!canRecord()) return failResult("无法记录罚杆");

        // 找到最后一条击球记录
        ShotRecord lastRecord = findLastRegularRecord(currentHoleIndex, activePlayerIndex);
        // Fails without changing anything when the player has no regular record on the current
        // hole, even if putts exist.
        if (lastRecord == null) {
            return failResult("请先记录击球落点");
        }

        // This changes an existing record and adds nothing to undoHistory. Undo then takes one
        // penalty back off that record instead of removing it. Setting terrian to 7 overwrites an
        // OB's 5, so that record is then handled by decrement rather than removal, until undo has
        // taken off the added penalties and restored its terrian.
        if (!prePenaltyState.containsKey(lastRecord)) {
            // Only the state before the first added penalty is kept, so repeated penalties on one
            // record all unwind back to that same terrain and count.
            prePenaltyState.put(lastRecord, new int[]{lastRecord.terrian, lastRecord.penaltyCount});
        }
        lastRecord.penaltyCount++;
        lastRecord.terrian = 7;

        // Marked dirty directly because addRecordInternal, which normally does this, is not used
        // here.
        dirtyHoles.add(currentHoleIndex);
        logD("罚杆: player=" + activePlayerIndex + ", penaltyCount=" + lastRecord.penaltyCount);
        return new ScoreResult(true, "罚杆记录成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * 记录推杆
     */
    public ScoreResult addPutt(double lat, double lng) {
        // Same test as canRecord, written out.
        if (activePlayerIndex < 0 || !isRecording) {
            return failResult("无法记录推杆");
        }

        ShotRecord record = createShotRecord(ShotType.PUTT, lat, lng);
        addRecordInternal(record);
        return new ScoreResult(true, "推杆记录成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * 记录开球
     */
    public ScoreResult addTeeShot(double lat, double lng, int fairwayHit) {
        // createShotRecord does not set fairwayHit, so only this tee record gets the passed value;
        // other add methods leave whatever ShotRecord starts with.
        if (!canRecord()) return failResult("无法记录开球");

        ShotRecord record = createShotRecord(ShotType.REGULAR, lat, lng);
        record.terrian = 0; // 球座
        record.fairwayHit = fairwayHit;
        addRecordInternal(record);
        return new ScoreResult(true, "开球记录成功", activePlayerIndex, currentHoleIndex);
    }

    /**
     * 是否可以切换到下一洞
     */
    public boolean canSwitchToNextHole() {
        // Reports false on the last hole, yet switchToNextHole still moves on from there by
        // wrapping to hole 0.
        return currentHoleIndex < totalHoles - 1;
    }

    /**
     * 是否可以切换到上一洞
     */
    public boolean canSwitchToPrevHole() {
        return currentHoleIndex > 0;
    }

    /**
     * 清空所有记录
     */
    public void clearAllRecords() {
        // Clears the injected map and dirty set in place, so the caller's collections are emptied
        // too; current hole and recording state stay.
        holeScoreRecords.clear();
        dirtyHoles.clear();
    }

    /**
     * 清除脏数据标记
     */
    public void clearDirtyHoles() {
        // Empties the shared set in place; the records themselves are left as they are.
        dirtyHoles.clear();
    }

    /**
     * 进入记录模式
     */
    public void enterRecordingMode(int playerIndex) {
        // No range check: any index is accepted, and only a negative one keeps canRecord false.
        this.activePlayerIndex = playerIndex;
        this.isRecording = true;
        logD("enterRecordingMode: player=" + playerIndex);
    }

    /**
     * 退出记录模式
     */
    public void exitRecordingMode() {
        // Also clears the active player, so undo afterwards works on the last record of any
        // player.
        this.isRecording = false;
        this.activePlayerIndex = -1;
        logD("exitRecordingMode");
    }

    public int getActivePlayerIndex() { return activePlayerIndex; }

    public int getCurrentHoleIndex() { return currentHoleIndex; }

    /**
     * Returns the live shared set, not a copy.
     */
    public Set<Integer> getDirtyHoles() { return dirtyHoles; }

    /**
     * 获取指定洞的记录
     */
    public List<ShotRecord> getHoleRecords(int holeIndex) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        // Returns a new list each time, so adding to or removing from it leaves the store alone,
        // although the ShotRecord objects inside are the same ones.
        return records != null ? new ArrayList<>(records) : new ArrayList<>();
    }

    public Map<Integer, List<ShotRecord>> getHoleScoreRecords() { return holeScoreRecords; }

    public int getPlayerCount() { return playerCount; }

    /**
     * 获取指定球员在指定洞的记录
     */
    public List<ShotRecord> getPlayerHoleRecords(int playerIndex, int holeIndex) {
        // Filters one hole by player, keeping recording order; an unknown hole or player gives an
        // empty list, never null.
        List<ShotRecord> all = holeScoreRecords.get(holeIndex);
        if (all == null) return new ArrayList<>();

        List<ShotRecord> result = new ArrayList<>();
        for (ShotRecord r : all) {
            if (r.playerIndex == playerIndex) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Sums one player's records on one hole. Only regular shots after the first count as strokes,
     * each putt counts one and every penalty adds on top. Example: tee, two more regulars (one
     * with penalty 1) and two putts give hitCount 3, puttCount 2, penaltyCount 1 and totalScore 2
     * + 2 + 1 = 5.
     */
    public PlayerScoreSummary getPlayerScoreSummary(int playerIndex, int holeIndex) {
        PlayerScoreSummary summary = new PlayerScoreSummary();
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null) return summary;

        // hitIndex counts this player's regular records only, so other players' records between
        // them do not shift which one is treated as first.
        int hitIndex = 0;
        for (ShotRecord r : records) {
            if (r.playerIndex != playerIndex) continue;

            if (r.shotType == ShotType.REGULAR) {
                hitIndex++;
                summary.hitCount++;
                summary.penaltyCount += r.penaltyCount;
                // 开球不计杆数，从第二杆开始+1
                if (hitIndex > 1) {
                    summary.totalScore++;
                }
            } else if (r.shotType == ShotType.PUTT) {
                summary.puttCount++;
                summary.totalScore++;
            }
        }
        // 罚杆加入总分
        summary.totalScore += summary.penaltyCount;
        return summary;
    }

    /**
     * 获取指定球员的总成绩（所有洞）
     */
    public PlayerScoreSummary getPlayerTotalScore(int playerIndex) {
        PlayerScoreSummary total = new PlayerScoreSummary();
        // Covers holes 0 to totalHoles - 1 only; records stored under higher indexes are not
        // included in the total.
        for (int holeIndex = 0; holeIndex < totalHoles; holeIndex++) {
            PlayerScoreSummary hole = getPlayerScoreSummary(playerIndex, holeIndex);
            total.totalScore += hole.totalScore;
            total.puttCount += hole.puttCount;
            total.penaltyCount += hole.penaltyCount;
            total.hitCount += hole.hitCount;
        }
        return total;
    }

    public int getTotalHoles() { return totalHoles; }

    /**
     * Returns the live shared list, not a copy.
     */
    public List<ShotRecord> getUndoHistory() { return undoHistory; }

    /**
     * 指定球员是否已在该洞记录过落点
     */
    public boolean hasLandingPoint(int playerIndex, int holeIndex) {
        // Any regular record counts, including a tee shot, an OB or an auto green landing.
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null) return false;
        for (ShotRecord r : records) {
            if (r.playerIndex == playerIndex && r.shotType == ShotType.REGULAR) {
                return true;
            }
        }
        return false;
    }

    public boolean isRecording() { return isRecording; }

    /**
     * 从API返回的数据重建成绩结构
     * 只覆盖API返回的洞，保留本地已提交但API未返回的洞数据
     * @param playerIdToIndexMap API球员Id → 前端playerIndex映射
     */
    public void loadFromApiResponse(
            List<GroupApiModels.PlayerWithScorecard> players,
            Map<Integer, Integer> playerIdToIndexMap,
            int outBranchId, int inBranchId) {
        // 第1步：保存现有的本地数据（holeScoreRecords中的所有数据）
        Map<Integer, List<ShotRecord>> localData = new HashMap<>();
        // Snapshot of every non-empty hole before the map is cleared. The copy is shallow: the
        // lists are new but the ShotRecord objects are shared, so undo history entries still point
        // at restored records.
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                localData.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }

        // 保存现有的脏数据标记
        Set<Integer> savedDirtyHoles = new HashSet<>(dirtyHoles);

        // 第2步：清空holeScoreRecords，准备用API数据覆盖
        holeScoreRecords.clear();

        // ============ 第3步：从API加载新数据 ============
        if (players != null) {
            for (GroupApiModels.PlayerWithScorecard player : players) {
                if (player.ScorecardList == null) continue;

                // 用API球员Id匹配前端playerIndex，而非用列表顺序假设
                Integer mappedIndex = playerIdToIndexMap.get(player.Id);
                // Players whose Id has no entry in the map are skipped entirely, so their cards
                // are never loaded.
                if (mappedIndex == null) continue;
                int playerIndex = mappedIndex;

                for (GroupApiModels.ApiScorecard sc : player.ScorecardList) {
                    // 通过BranchId+Serial计算全局holeIndex（0-17）
                    int holeIndex = resolveGlobalHoleIndex(sc, outBranchId, inBranchId);
                    // Cards that resolve to -1 or beyond 17 are logged and skipped.
                    if (holeIndex < 0 || holeIndex > 17) {
                        logD("loadFromApiResponse: 跳过无效卡片 BranchId=" + sc.BranchId + " Serial=" + sc.Serial + " → holeIndex=" + holeIndex);
                        continue;
                    }

                    // 获取或创建记录列表
                    List<ShotRecord> records = holeScoreRecords.get(holeIndex);
                    // All players share one list per hole, so one player's records on a hole are
                    // added together, after those of players earlier in the list.
                    if (records == null) {
                        records = new ArrayList<>();
                        holeScoreRecords.put(holeIndex, records);
                    }

                    int putting = sc.Putting;
                    int penalty = sc.Penalty;


                    // With a TrackList every track becomes a regular record carrying its own
                    // penalty, terrain, club and fairway values, followed by Putting putt records
                    // with zero coordinates.
                    if (sc.TrackList != null && !sc.TrackList.isEmpty()) {
                        // 优先从TrackList重建精确记录
                        int trackPenaltySum = 0;
                        for (GroupApiModels.ApiTrackRecord track : sc.TrackList) {
                            ShotRecord shot = new ShotRecord();
                            shot.playerIndex = playerIndex;
                            shot.holeIndex = holeIndex;
                            shot.latitude = track.Latitude;
                            shot.longitude = track.Longitude;
                            shot.shotType = ShotType.REGULAR;
                            shot.clubsId = track.ClubsId;
                            shot.clubsType = track.ClubsType;
                            shot.penaltyCount = track.Penalty;
                            shot.terrian = track.Terrian;
                            shot.fairwayHit = track.FairwayHit;
                            shot.score = 0;
                            shot.puttingCount = 0;
                            shot.timestamp = System.currentTimeMillis();
                            records.add(shot);
                            trackPenaltySum += track.Penalty;
                        }
                        // 当TrackList存在但Penalty全为0时，
                        // 使用Score卡片的Penalty字段来设置最后一条击球记录的罚杆
                        if (trackPenaltySum == 0 && penalty > 0) {
                            // Runs only when the tracks carry no penalty but the card does; the
                            // card's Penalty goes onto the newest regular record of this player,
                            // which is the last track just added.
                            for (int ti = records.size() - 1; ti >= 0; ti--) {
                                ShotRecord r = records.get(ti);
                                if (r.playerIndex == playerIndex && r.shotType == ShotType.REGULAR) {
                                    r.penaltyCount = penalty;
                                    break;
                                }
                            }
                        }
                        // 补充推杆记录
                        for (int j = 0; j < putting; j++) {
                            ShotRecord shot = new ShotRecord();
                            shot.playerIndex = playerIndex;
                            shot.holeIndex = holeIndex;
                            shot.latitude = 0;
                            shot.longitude = 0;
                            shot.shotType = ShotType.PUTT;
                            shot.score = 0;
                            shot.puttingCount = 0;
                            shot.timestamp = System.currentTimeMillis();
                            records.add(shot);
                        }
                    } else {
                        // 无TrackList→按Score还原
                        int holeScore = sc.Score;
                        // A card with Score 0 or less and no tracks adds no records, so the hole's
                        // list stays empty unless other cards filled it, and step 4 then treats
                        // that hole as not returned.
                        if (holeScore > 0) {
                            // The +1 matches getPlayerScoreSummary, which does not count the first
                            // regular record. Example: Score 5, Putting 2, Penalty 1 gives max(1,
                            // 5 - 2 - 1 + 1) = 3 regular records, the last with penalty 1, plus 2
                            // putts, which sum back to (3 - 1) + 2 + 1 = 5. Math.max keeps at
                            // least one regular record when putts and penalties exceed the score.
                            int regularCount = Math.max(1, holeScore - putting - penalty + 1);
                            for (int j = 0; j < regularCount; j++) {
                                ShotRecord shot = new ShotRecord();
                                shot.playerIndex = playerIndex;
                                shot.holeIndex = holeIndex;
                                shot.latitude = 0;
                                shot.longitude = 0;
                                shot.shotType = ShotType.REGULAR;
                                // 罚杆挂到最后一杆
                                if (j == regularCount - 1 && penalty > 0) {
                                    shot.penaltyCount = penalty;
                                }
                                shot.timestamp = System.currentTimeMillis();
                                records.add(shot);
                            }
                            for (int j = 0; j < putting; j++) {
                                ShotRecord shot = new ShotRecord();
                                shot.playerIndex = playerIndex;
                                shot.holeIndex = holeIndex;
                                shot.latitude = 0;
                                shot.longitude = 0;
                                shot.shotType = ShotType.PUTT;
                                shot.timestamp = System.currentTimeMillis();
                                records.add(shot);
                            }
                        }
                    }
                }
            }
            logD("loadFromApiResponse: 从API加载" + holeScoreRecords.size() + "个洞的成绩, outBranch=" + outBranchId + ", inBranch=" + inBranchId);
        } else {
            // players为null时，仅恢复本地数据，不做任何加载
            for (Map.Entry<Integer, List<ShotRecord>> entry : localData.entrySet()) {
                // With a null players list every saved hole is put back unchanged and marked
                // dirty, and the method ends before step 4.
                holeScoreRecords.put(entry.getKey(), entry.getValue());
                dirtyHoles.add(entry.getKey());
            }
            logD("loadFromApiResponse: players为空，恢复" + localData.size() + "个洞的本地数据");
            return;
        }

        // ============ 第4步：恢复不包含在API返回中的本地数据 ============
        // API未返回的洞：恢复本地数据并标记为脏洞，按原先是否为脏洞分别计数
        int restoredCount = 0;
        int preservedUploadedCount = 0;
        // dirtyHoles is never cleared here, so holes that were dirty before the load keep their
        // mark even when API data replaced them.
        for (Map.Entry<Integer, List<ShotRecord>> entry : localData.entrySet()) {
            int holeIndex = entry.getKey();
            List<ShotRecord> localRecords = entry.getValue();

            // Only holes the API produced no records for are restored. Both branches below mark the
            // hole dirty.
            List<ShotRecord> apiRecords = holeScoreRecords.get(holeIndex);
            // An API list that exists but is empty counts as not returned, so the local records
            // win for that hole.
            if (apiRecords == null || apiRecords.isEmpty()) {
                holeScoreRecords.put(holeIndex, localRecords);

                // Both branches add the hole to dirtyHoles; savedDirtyHoles only decides which
                // counter, and so which log line, is used.
                if (savedDirtyHoles.contains(holeIndex)) {
                    // 脏洞：保留本地数据
                    dirtyHoles.add(holeIndex);
                    restoredCount++;
                    logD("loadFromApiResponse: 恢复脏洞" + holeIndex + "的本地数据(" + localRecords.size() + "条)");
                } else {
                    // 已上传但API未覆盖的洞：恢复本地数据但标记为脏洞
                    dirtyHoles.add(holeIndex);
                    preservedUploadedCount++;
                    logD("loadFromApiResponse: 恢复已上传但API未覆盖的洞" + holeIndex + "(" + localRecords.size() + "条)，标记为脏洞");
                }
            }
        }

        if (restoredCount > 0 || preservedUploadedCount > 0) {
            logD("loadFromApiResponse: 共恢复" + (restoredCount + preservedUploadedCount) + "个洞(脏洞" + restoredCount + "+已上传未覆盖" + preservedUploadedCount + "), 最终洞数=" + holeScoreRecords.size());
        }
    }

    /**
     * 标记指定洞为已修改
     */
    public void markHoleDirty(int holeIndex) {
        // No range check; any integer is added to the shared set.
        dirtyHoles.add(holeIndex);
    }

    /**
     * 重置管理器状态
     * 注意：清空操作会直接清空引用的Map，这是预期行为（重置意味着清空）
     */
    public void reset() {
        // Clears the shared collections in place; totalHoles and playerCount keep their values.
        holeScoreRecords.clear();
        dirtyHoles.clear();
        undoHistory.clear();
        currentHoleIndex = 0;
        activePlayerIndex = -1;
        isRecording = false;
        logD("reset: 已重置所有数据");
    }

    /**
     * Unlike enterRecordingMode this leaves isRecording unchanged.
     */
    public void setActivePlayerIndex(int playerIndex) { this.activePlayerIndex = playerIndex; }

    /**
     * Not checked against totalHoles and does not end recording, unlike the switch methods.
     */
    public void setCurrentHoleIndex(int holeIndex) { this.currentHoleIndex = holeIndex; }

    public void setPlayerCount(int count) { this.playerCount = count; }

    public void setRecording(boolean recording) { isRecording = recording; }

    public void setTotalHoles(int total) { this.totalHoles = total; }

    /**
     * 切换到下一洞
     */
    public int switchToNextHole() {
        // From the last hole it wraps to 0; the move always ends recording, so enterRecordingMode
        // is needed again before any add.
        if (currentHoleIndex < totalHoles - 1) {
            currentHoleIndex++;
        } else {
            // 循环到第一洞
            currentHoleIndex = 0;
        }
        // 重置活动球员
        exitRecordingMode();
        return currentHoleIndex;
    }

    /**
     * 切换到上一洞
     */
    public int switchToPrevHole() {
        // From hole 0 it wraps to totalHoles - 1, which is 17 with the default of 18, and then
        // ends recording like switchToNextHole.
        if (currentHoleIndex > 0) {
            currentHoleIndex--;
        } else {
            currentHoleIndex = totalHoles - 1;
        }
        exitRecordingMode();
        return currentHoleIndex;
    }

    /**
     * 撤销最近一次操作
     * 条件：
     * - 如果activePlayerIndex >= 0，只能撤销该球员的操作
     * - 否则可以撤销任意球员的操作，自动选择最后一条记录
     */
    public ScoreResult undo() {
        // Undo works only on the current hole; records on other holes are never touched from here.
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) {
            return failResult("没有可撤销的操作");
        }

        // 如果当前有活动球员，只能撤销该球员的操作
        int targetPlayerIndex = activePlayerIndex;
        // With an active player, a hole that has records only from other players gives a failure
        // rather than undoing someone else's shot.
        if (targetPlayerIndex >= 0) {
            return undoForPlayer(targetPlayerIndex, records);
        }

        // 否则撤销最后一条记录（任意球员）
        return undoLastRecord(records);
    }

    /**
     * 成绩结果
     */
    public static class ScoreResult {
        /**
         * success is false whenever a method refused to change anything; playerIndex and holeIndex
         * are the state the call worked on.
         */
        public final boolean success;
        public final String message;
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
         * Includes putts and penalties but not each hole's first regular record of the player.
         */
        public int totalScore;       // 总成绩（杆数）
        public int puttCount;            // 推杆数
        public int penaltyCount;         // 罚杆数（OB等）
        public int hitCount;             // 击球次数（不含推杆）
    }
}
