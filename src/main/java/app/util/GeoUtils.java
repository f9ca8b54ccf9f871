/*
 * Decides whether a player's latest regular shot lies within a fixed radius of any cup on the
 * current hole. isNearAnyCup takes the last usable shot from getLastShotLocation and the parsed
 * cups from getCupPositions, then measures each pair with the haversine great-circle formula. In
 * both sources, coordinates of exactly (0, 0) are treated as missing.
 */
package app.util;

import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理位置工具类
 * 提供球场卡洞位置判断功能
 */
public class GeoUtils {

    /** 判断是否在球洞范围内的阈值：40码 ≈ 36.576米 */
    private static final double NEAR_HOLE_THRESHOLD_METERS = 36.576;

    /** 地球平均半径（米） */
    private static final double EARTH_RADIUS_METERS = 6.371E06;

    /**
     * 计算两点间的球面距离（米）
     *
     * @param lat1 第一个点的纬度
     * @param lng1 第一个点的经度
     * @param lat2 第二个点的纬度
     * @param lng2 第二个点的经度
     * @return 距离（米）
     */
    public static double haversineDistance(double lat1, double lng1, double lat2, double lng2) {
        // For example, two points 0.001 degree of latitude apart on one meridian come out about
        // 111.2 m apart (6.371E6 * 0.001 * PI / 180).
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double halfDLat = dLat / 2.0;
        double halfDLng = dLng / 2.0;
        double h = Math.sin(halfDLat) * Math.sin(halfDLat)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(halfDLng) * Math.sin(halfDLng);
        return Math.atan2(Math.sqrt(h), Math.sqrt(1.0 - h)) * 2.0 * EARTH_RADIUS_METERS;
    }

    /**
     * 获取当前洞的所有洞杯坐标列表
     *
     * @param hole 当前洞球洞实例
     * @return 洞杯坐标列表 List<double[]{lat, lng}>，无有效坐标返回空列表
     */
    public static List<double[]> getCupPositions(Hole hole) {
        List<double[]> cups = new ArrayList<>();
        if (hole == null || hole.Pos == null || hole.Pos.isEmpty()) {
            return cups;
        }
        for (CupPos pos : hole.Pos) {
            // Missing or blank strings are skipped before parsing, and values that fail to parse
            // are caught, so that cup is dropped.
            if (pos == null || pos.latitude == null || pos.latitude.isEmpty()
                || pos.longitude == null || pos.longitude.isEmpty()) {
                continue;
            }
            try {
                double lat = Double.parseDouble(pos.latitude);
                double lng = Double.parseDouble(pos.longitude);
                // Only the exact pair (0, 0) is rejected; a zero on one axis alone is kept.
                if (lat != 0.0 || lng != 0.0) {
                    cups.add(new double[]{lat, lng});
                }
            } catch (NumberFormatException e) {
                new StringBuilder().append("解析洞杯坐标失败: lat=").append(pos.latitude)
                        .append(", lng=").append(pos.longitude);
            }
        }
        return cups;
    }

    /**
     * 获取球员最后一击的位置
     * 逆序查找该球员最后一次坐标有效的常规击球。
     *
     * @param shotRecords 全局击球记录列表（可能混有其他球员）
     * @param userPlayerIndex 当前用户球员索引
     * @return 用户最后一击位置数组 {lat, lng}，无有效记录返回 null
     */
    public static double[] getLastShotLocation(List<ShotRecord> shotRecords, int userPlayerIndex) {
        if (shotRecords == null || shotRecords.isEmpty()) {
            return null;
        }
        // 逆序找到当前用户的最后一击
        for (int i = shotRecords.size() - 1; i >= 0; i--) {
            ShotRecord record = shotRecords.get(i);
            if (record == null || record.playerIndex != userPlayerIndex) {
                continue;
            }
            if (record.shotType == ShotType.REGULAR) {
                if (record.latitude != 0 || record.longitude != 0) {
                    return new double[]{record.latitude, record.longitude};
                }
            }
        }
        return null;
    }

    /**
     * 判断球员是否在当前洞任一洞杯半径40码内
     *
     * @param shotRecords      全局击球记录列表
     * @param userPlayerIndex  当前用户球员索引
     * @param hole             当前洞球洞实例
     * @return true=任一洞杯40码内或当前洞无洞杯坐标，false=均不近或无击球位置
     */
    public static boolean isNearAnyCup(List<ShotRecord> shotRecords, int userPlayerIndex, Hole hole) {
        // With no usable shot the result is false, even when the hole has no cups, because this
        // check comes first.
        double[] shotLoc = getLastShotLocation(shotRecords, userPlayerIndex);
        if (shotLoc == null) {
            return false;
        }
        List<double[]> cups = getCupPositions(hole);
        if (cups.isEmpty()) {
            // 无洞杯坐标时返回 true
            return true;
        }
        for (double[] cup : cups) {
            double dist = haversineDistance(shotLoc[0], shotLoc[1], cup[0], cup[1]);
            // Both ends of the range are inclusive, so a shot exactly 36.576 m away counts as
            // near, and the loop stops at the first cup in range.
            if (dist >= 0 && dist <= NEAR_HOLE_THRESHOLD_METERS) {
                return true;
            }
        }
        return false;
    }
}
