/*
 * Fingerprints a list of shot records with MD5 and uses the fingerprints to find which groups
 * changed since their last recorded digest. removeUnchangedHoles calls computeDigest for each
 * group and compares the result with the stored value, and copyMap gives a separate map of
 * digests.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 击球记录工具类
 * <p>
 * 提供击球记录数据摘要计算和过滤功能，用于判断数据是否发生变化。
 */
public final class ShotRecordHelper {

    /**
     * 计算击球记录的 MD5 摘要
     * <p>
     * 用于判断数据是否发生变化。
     *
     * @param records 击球记录列表
     * @return 十六进制 MD5 字符串，输入为空或计算失败时返回空字符串
     */
    public static String computeDigest(List<ShotRecord> records) {
        if (records == null || records.isEmpty()) {
            return "";
        }
        // Each record's fields are joined with underscores and each record ends with a semicolon,
        // so a change in record order or in any listed field changes the digest.
        StringBuilder raw = new StringBuilder();
        for (ShotRecord s : records) {
            raw.append(s.playerIndex).append("_")
                    .append(s.latitude).append("_")
                    .append(s.longitude).append("_")
                    .append(s.shotType.name()).append("_")
                    .append(s.score).append("_")
                    .append(s.puttingCount).append("_")
                    .append(s.penaltyCount).append("_")
                    .append(s.clubsId).append("_")
                    .append(s.clubsType).append(";");
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() here uses the platform default charset.
            byte[] result = md.digest(raw.toString().getBytes());
            StringBuilder hexStr = new StringBuilder();
            for (byte b : result) {
                // Masking makes the byte unsigned: -1 becomes 255, printed as ff.
                String hex = Integer.toHexString(b & 0xFF);
                // Pads single digits, e.g. 0x0A gives a, then 0a, so the result is always 32 hex
                // characters.
                if (hex.length() == 1) hexStr.append('0');
                hexStr.append(hex);
            }
            return hexStr.toString();
        } catch (Exception e) {
            // A failure yields the same empty string as empty input.
            return "";
        }
    }

    /**
     * 过滤数据：将所有键加入集合，再移除摘要与历史摘要一致（未变化）的键
     * @param filteredGroups 需要上传的集合（会被修改）
     * @param groupShotRecords 记录映射
     * @param groupLatestDigest 历史摘要映射（可为null）
     */
    public static void removeUnchangedHoles(
            Set<Integer> filteredGroups,
            Map<Integer,List<ShotRecord>> groupShotRecords,
            Map<Integer, String> groupLatestDigest) {

        // 1. 先全部加入
        for (Integer groupId : groupShotRecords.keySet()) {
            // Entries already in the set stay; only keys of the record map can be removed below.
            filteredGroups.add(groupId);
        }

        // 2. 逐个判断：历史摘要不存在 OR 当前摘要不匹配 → 保留
        for (Integer groupId : groupShotRecords.keySet()) {
            // Groups with no stored digest, or any group when the digest map is null, are never
            // removed.
            String historyDigest = (groupLatestDigest == null) ? null : groupLatestDigest.get(groupId);
            List<ShotRecord> currentRecords = groupShotRecords.get(groupId);

            // 历史摘要存在时计算当前摘要并比较
            if (historyDigest != null) {
                String currentDigest = computeDigest(currentRecords);
                if (currentDigest.equals(historyDigest)) {
                    // Equal digests mean the group's records produce the same string as last time,
                    // so the group is left out of the upload.
                    filteredGroups.remove(groupId); // 摘要一致 → 移除
                }
            }
        }
    }

    /**
     * 创建拷贝（输入为 null 时返回空 Map）
     */
    public static HashMap<Integer, String> copyMap(Map<Integer, String> original) {
        if (original == null) return new HashMap<>();
        // Shallow copy; later puts or removes on either map do not affect the other.
        return new HashMap<>(original);
    }

}
