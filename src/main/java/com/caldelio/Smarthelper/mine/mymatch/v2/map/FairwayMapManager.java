/*
 * Drives the fairway map in a ScorerRangingView. loadCurrentHole picks the current hole from the
 * out holes followed by the in holes and loads its image asynchronously; when the load finishes,
 * it starts a one-time background prefetch of all hole images and binds the hole to the GPS
 * coordinator. refreshMap clears the shot dots and redraws the current hole's records from the
 * shared holeScoreRecords map, grouped by player, colored and numbered. Callers supply data, hole
 * index, active player and records through setters before loading, and calling nextGeneration on a
 * hole change makes older image callbacks discard themselves.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.v2.gps.ScorerGpsCoordinator;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.helper.config.AppConfig;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 球道地图管理器 V2
 *
 * 职责：管理球道地图、GPS落点显示
 *
 * 关键功能：
 * - loadCurrentHole()：加载当前球洞球道地图（含异步竞态保护）
 * - refreshMap()：刷新地图上的GPS落点（按记分员过滤）
 * - prefetchAllFairwayImages()：预加载所有球洞图片
 *
 * 竞态保护：
 * holeGeneration：每次调用nextGeneration()时递增
 * - 异步回调检查 loadGeneration != holeGeneration，过时则丢弃
 * isFairwayImageLoading：防止异步加载中重复提交
 * hasPrefetchedFairwayImages：确保预加载只执行一次
 */
public class FairwayMapManager {

    private static final String TAG = "FairwayMapMgr";
    /**
     * Guards logD; while false, nothing in this class is logged.
     */
    private static final boolean ENABLE_DEBUG_LOGS = false;

    // 球员颜色
    private static final int[] PLAYER_COLORS = {
            Color.parseColor("#BF4900"), // 第1个人
            Color.parseColor("#0066FF"), // 第2个人
            Color.parseColor("#FF9500"), // 第3个人
            Color.parseColor("#00A711")  // 第4个人
    };

    private final Activity activity;
    private final ScorerRangingView rangingView;
    private final GpsDotView gpsDotView;

    // 球洞数据
    private List<ResultGroupPlayers.HoleData> outHoles;
    /**
     * The merged list puts outHoles before inHoles and is indexed by currentHoleIndex; with 9 out
     * and 9 in holes, index 10 is inHoles item 1.
     */
    private List<ResultGroupPlayers.HoleData> inHoles;
    /**
     * Indexed in bindGpsHole with the same hole index as the merged out+in list.
     */
    private List<Hole> allHolesData;
    /**
     * Its CourseId selects the base URL that prefixes every fairway image URL.
     */
    private MyMatchItem currentMatch;

    // 当前状态
    private int currentHoleIndex = 0;
    /**
     * -1 shows every player in refreshMap(false); any value 0 or above limits that view to one
     * player and makes onHoleBound request a score card refresh.
     */
    private int activePlayerIndex = -1; // GPS落点过滤：-1=全部

    // 记分数据引用（用于refreshMap过滤）
    private Map<Integer, List<ShotRecord>> holeScoreRecords;

    // ========== 核心状态：竞态保护 ==========
    private boolean isFairwayImageLoading = false;
    /**
     * Captured by each image load and compared when its callback fires; only nextGeneration
     * changes it.
     */
    private int holeGeneration = 0;
    /**
     * Set as soon as a prefetch starts, not when it finishes; only retryPrefetchFairwayImages
     * clears it.
     */
    private boolean hasPrefetchedFairwayImages = false;

    // 回调
    private MapUpdateCallback callback;

    // GPS 协调器
    private final ScorerGpsCoordinator gpsCoordinator;

    /**
     * 地图更新回调
     */
    public interface MapUpdateCallback {
        /** 记分卡需要刷新时回调 */
        void onScoreCardRefreshNeeded();
    }

    /**
     * Only stores references and loads nothing; a null rangingView turns loading and refreshing
     * into no-ops, and a null coordinator turns GPS binding into a no-op.
     */
    public FairwayMapManager(Activity activity,
            ScorerRangingView rangingView,
            GpsDotView gpsDotView,
            ScorerGpsCoordinator gpsCoordinator) {
        this.activity = activity;
        this.rangingView = rangingView;
        this.gpsDotView = gpsDotView;
        this.gpsCoordinator = gpsCoordinator;
    }

    // ========== 公共 API ==========


    /**
     * 递增generation，使进行中的异步回调失效
     * @return 递增后的新generation值
     */
    public int nextGeneration() {
        // Also clears the loading flag, because the in-flight callback will now be stale and
        // return without clearing it. Example: a generation-3 load is pending, this returns 4, and
        // that callback sees 3 != 4 and is dropped while the next loadCurrentHole can proceed.
        holeGeneration++;
        isFairwayImageLoading = false;
        return holeGeneration;
    }

    /**
     * 球洞绑定后重绘落点
     *
     * @param holeIndex 球洞索引
     */
    public void onHoleBound(int holeIndex) {
        // Both branches below call refreshMap(true), so every player's shots for currentHoleIndex
        // are drawn whatever activePlayerIndex is; the branch only changes the log. The lookup
        // uses holeIndex, but drawing uses currentHoleIndex.
        logD("onHoleBound: holeIndex=" + holeIndex);

        // 从缓存记录重绘
        List<ShotRecord> cachedRecords = holeScoreRecords != null
                ? holeScoreRecords.get(holeIndex) : null;
        if (cachedRecords != null && !cachedRecords.isEmpty()) {
            logD("onHoleBound: 找到" + cachedRecords.size() + "条缓存记录，绘制落点");
            refreshMap(true);
        } else {
            logD("onHoleBound: 球洞" + holeIndex + "没有缓存记录，清除旧落点");
            refreshMap(true); // 内部会先clearShotDots再判空return，确保旧落点被清
        }

        // 刷新记分卡
        if (activePlayerIndex >= 0 && callback != null) {
            // The score card is refreshed only when a single player is selected.
            callback.onScoreCardRefreshNeeded();
        }
    }

    public void loadCurrentHole() {
        logD("loadCurrentHole: currentHoleIndex=" + currentHoleIndex);

        // ===== 竞态保护1：正在加载中则跳过 =====
        if (isFairwayImageLoading) {
            logD("loadCurrentHole: 正在加载中，跳过");
            return;
        }

        if (rangingView == null) {
            logD("loadCurrentHole: rangingView为空");
            return;
        }

        // 合并所有球洞数据（out在前，in在后）
        List<ResultGroupPlayers.HoleData> allHoles = new ArrayList<>();
        // The merged list is rebuilt on every call, so changes from setHoleData take effect on the
        // next load.
        if (outHoles != null) {
            allHoles.addAll(outHoles);
        }
        if (inHoles != null) {
            allHoles.addAll(inHoles);
        }

        // An out-of-range index loads nothing and binds no GPS hole; it is only logged.
        if (currentHoleIndex >= 0 && currentHoleIndex < allHoles.size()) {
            ResultGroupPlayers.HoleData hole = allHoles.get(currentHoleIndex);

            if (hole != null && hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                // The URL is the course's OSS base followed by the hole's HoleJpg path.
                String holeUrl = AppConfig.getOssUrl(String.valueOf(currentMatch.CourseId)) + hole.HoleJpg;
                logD("loadCurrentHole: 开始加载, URL=" + holeUrl);

                // Set before the async call so a second loadCurrentHole during the load returns
                // early.
                isFairwayImageLoading = true;

                // ===== 竞态保护2：异步回调中检查generation =====
                final int loadGeneration = holeGeneration;
                // The generation at submit time is captured for the callback below; a mismatch
                // drops the result and leaves the loading flag as nextGeneration set it.
                rangingView.loadFairwayImageWithCallback(holeUrl,
                        () -> {
                            // ===== 竞态保护3：回调触发时检查generation =====
                            if (loadGeneration != holeGeneration) {
                                logD("loadCurrentHole: 过时回调，丢弃。"
                                        + "loadGen=" + loadGeneration
                                        + ", currentGen=" + holeGeneration);
                                return;
                            }
                            // The callback uses currentHoleIndex as it is when the callback runs,
                            // not when the load began; the generation check keeps them matching
                            // when callers bump the generation on each hole change.
                            logD("loadCurrentHole: 球道地图加载完成");
                            // Cleared only for the current generation, which lets the next load
                            // proceed.
                            isFairwayImageLoading = false;

                            // 预加载所有球洞的图片
                            prefetchAllFairwayImages();

                            // 绑定当前球洞的GPS
                            bindGpsHole(currentHoleIndex);
                        });

            } else {
                // Without an image there is no load callback, so GPS is bound right away and no
                // prefetch is started.
                logD("loadCurrentHole: 当前球洞没有球道地图数据");
                // 即使没有地图数据，也要绑定GPS
                bindGpsHole(currentHoleIndex);
            }
        } else {
            logD("loadCurrentHole: 球洞索引越界, currentHoleIndex=" + currentHoleIndex
                    + ", allHoles.size=" + allHoles.size());
        }
    }

    /**
     * 刷新地图上的GPS落点
     *
     * 使用clearShotDots()清空所有落点，然后根据activePlayerIndex过滤重绘。
     *
     * @param showAllShots true=显示全部记录，
     *                      false=只显示activePlayerIndex的记录（activePlayerIndex<0时显示全部）
     */
    public void refreshMap(boolean showAllShots) {
        // Without a view there is nothing to clear or draw.
        if (rangingView == null) {
            return;
        }

        // 清空所有GPS落点，包括上一个球洞的和跨记分员的
        rangingView.clearShotDots();

        // 从记录中获取当前球洞的数据
        if (holeScoreRecords == null) {
            // With no records map, the dots cleared above leave the map empty.
            return;
        }

        // Records for every player on the hole are looked up by currentHoleIndex.
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);

        if (records == null || records.isEmpty()) {
            logD("refreshMap: 当前球洞" + currentHoleIndex + "没有击球记录");
            return;
        }

        // 根据 activePlayerIndex 过滤显示（-1=全部，>=0=单个）
        List<ShotRecord> displayRecords;
        // showAllShots or activePlayerIndex -1 uses the full list; otherwise only that player's
        // records are copied out.
        if (showAllShots || activePlayerIndex < 0) {
            displayRecords = records;
        } else {
            displayRecords = new ArrayList<>();
            for (ShotRecord record : records) {
                if (record.playerIndex == activePlayerIndex) {
                    displayRecords.add(record);
                }
            }
        }

        // A selected player with no shots on this hole leaves the map empty.
        if (displayRecords.isEmpty()) {
            return;
        }

        // 按 playerIndex 分组绘制
        Map<Integer, List<ShotRecord>> playerGroups = new HashMap<>();
        // Players are grouped in a HashMap, so the order in which groups are drawn is not fixed;
        // each group keeps its records in list order.
        for (ShotRecord record : displayRecords) {
            int playerIndex = record.playerIndex;
            if (!playerGroups.containsKey(playerIndex)) {
                playerGroups.put(playerIndex, new ArrayList<>());
            }
            playerGroups.get(playerIndex).add(record);
        }

        // 对每个人的记录分别绘制
        for (Map.Entry<Integer, List<ShotRecord>> entry : playerGroups.entrySet()) {
            // The color is picked with playerIndex modulo 4, so player 5 gets the second color,
            // the same as player 1.
            int playerIndex = entry.getKey();
            List<ShotRecord> playerShots = entry.getValue();

            // 根据人员索引从颜色数组取颜色
            int color = PLAYER_COLORS[playerIndex % PLAYER_COLORS.length];

            // 声明变量记录推杆次数
            int puttCount = 0;

            // 1. 筛选普通击球数量和推杆次数（必须先计算，用于后续序号逻辑）
            List<ShotRecord> regularShots = new ArrayList<>();
            // Putts are only counted and never drawn as dots; records of any type other than PUTT
            // or REGULAR are neither counted nor drawn.
            for (ShotRecord record : playerShots) {
                if (record.shotType == ShotType.PUTT) {
                    puttCount++; // 累计推杆次数
                } else if (record.shotType == ShotType.REGULAR) {
                    regularShots.add(record);
                }
            }

            // Running sum of the penalties of drawn regular shots; it shifts the number of each
            // shot from that one onward.
            int totalError = 0; // 记录累计增加的罚杆总数（用于修正后续序号）
            // 2. 按顺序遍历普通击球记录
            for (int i = 0; i < regularShots.size(); i++) {
                ShotRecord record = regularShots.get(i);

                // 坐标范围校验
                if (record.latitude <= 0 || record.longitude <= 0 ||
                        record.latitude < 18 || record.latitude > 54 ||
                        record.longitude < 73 || record.longitude > 135) {
                    // A shot is skipped unless its latitude is within 18 to 54 and its longitude
                    // within 73 to 135. A skipped shot still uses up its index but adds no
                    // penalty, and if the last regular shot is skipped, the putt count is never
                    // shown.
                    continue;
                }

                // 3. 推杆次数：只有当前是队列最后一个有效记录，才显示推杆数
                boolean isLastRegular = (i == regularShots.size() - 1);
                // Only the last regular shot carries the putt count.
                int displayPuttCount = isLastRegular ? puttCount : 0;

                // 计算当前击球的罚杆数
                int penaltyCount = record.penaltyCount;

                // ========== 罚杆序号公式 ==========
                // 公式：序号 = 索引 + 累计罚杆总数 + (是否最后一个 ? 推杆次数 : 0)
                totalError += penaltyCount;
                // Example: penalties 0, 1, 0 and 2 putts give i=0 → 0 (forced), i=1 → 1+1 = 2, i=2
                // (last) → 2+1+2 = 5, with the putt count 2 shown on that last dot.
                int displayNumber = i + totalError + (isLastRegular ? puttCount : 0);

                // 队头的序号从0开始
                if (i == 0) {
                    // The first shot's penalty is still added to totalError above, so it shifts
                    // every later number; a lone regular shot shows 0 but still carries the putt
                    // count.
                    displayNumber = 0;
                }

                // 绘制
                rangingView.addShotDot(
                        record.latitude,
                        record.longitude,
                        color,
                        displayNumber,
                        penaltyCount,
                        displayPuttCount,
                        penaltyCount > 0,
                        record.playerIndex,
                        record.clubsId,
                        record.clubsType,
                        record.terrian);
            }
        }
    }

    /**
     * 设置球洞数据
     *
     * @param outHoles    前9洞数据
     * @param inHoles     后9洞数据
     * @param allHolesData 所有球洞原始数据
     * @param currentMatch 当前赛事信息
     */
    public void setHoleData(List<ResultGroupPlayers.HoleData> outHoles,
            List<ResultGroupPlayers.HoleData> inHoles,
            List<Hole> allHolesData,
            MyMatchItem currentMatch) {
        // Only stores references; nothing is reloaded until loadCurrentHole runs.
        this.outHoles = outHoles;
        this.inHoles = inHoles;
        this.allHolesData = allHolesData;
        this.currentMatch = currentMatch;
    }

    /**
     * 设置当前活跃记分员索引
     * -1=全部, >=0=指定人
     *
     * @param index 记分员索引
     */
    public void setActivePlayerIndex(int index) {
        // Does not redraw; the new filter applies at the next refreshMap or onHoleBound.
        this.activePlayerIndex = index;
    }

    /**
     * 设置当前球洞索引
     *
     * @param index 当前球洞索引
     */
    public void setCurrentHoleIndex(int index) {
        // Neither bumps the generation nor reloads; callers pair it with nextGeneration and
        // loadCurrentHole.
        this.currentHoleIndex = index;
    }

    /**
     * 设置记分数据引用
     *
     * @param records 键=球洞索引, 值=该球洞的所有击球记录(含所有球员)
     */
    public void setHoleScoreRecords(Map<Integer, List<ShotRecord>> records) {
        // The map is kept by reference, so the caller's later changes to it show up in the next
        // refreshMap.
        this.holeScoreRecords = records;
    }

    /**
     * 设置回调
     *
     * @param callback 地图更新回调
     */
    public void setCallback(MapUpdateCallback callback) {
        // May stay null; onHoleBound checks for null before calling it.
        this.callback = callback;
    }

    /**
     * 重置预加载标记并重新预加载
     */
    public void retryPrefetchFairwayImages() {
        // Clearing the flag lets the whole list be fetched again on a new thread; the disk cache
        // may serve images already fetched.
        hasPrefetchedFairwayImages = false;
        prefetchAllFairwayImages();
    }

    /**
     * 清理资源
     */
    public void release() {
    }

    // ========== 内部实现 ==========

    /**
     * 将指定球洞绑定到GPS协调器
     *
     * @param index 球洞索引
     */
    private void bindGpsHole(int index) {
        // Skips when there is no coordinator or hole list, or when the index is not below the list
        // size.
        if (gpsCoordinator == null || allHolesData == null || index >= allHolesData.size()) {
            logD("bindGpsHole: 跳过, coordinator=" + (gpsCoordinator != null)
                    + ", holeIndex=" + index);
            return;
        }

        Hole targetHole = allHolesData.get(index);
        logD("bindGpsHole: holeIndex=" + index);

        // The views are passed so the coordinator can draw GPS state for this hole.
        gpsCoordinator.bindHole(targetHole, index, rangingView, gpsDotView);
    }

    private void logD(String msg) {
        // Compile-time switch; while false, nothing is logged.
        if (ENABLE_DEBUG_LOGS) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 预加载所有球洞的球道地图
     */
    private void prefetchAllFairwayImages() {
        // 防止重复预加载
        if (hasPrefetchedFairwayImages) {
            // The flag is set before the thread starts, so later calls skip even if that prefetch
            // fails; retryPrefetchFairwayImages is the way to run it again.
            return;
        }
        hasPrefetchedFairwayImages = true;

        // 构建待预加载的URL列表
        final List<String> urls = new ArrayList<>();

        // 收集所有球洞的地图URL
        if (outHoles != null) {
            // URLs are built the same way as in loadCurrentHole, so the already-loaded current
            // hole is fetched again and normally served from cache.
            for (ResultGroupPlayers.HoleData hole : outHoles) {
                if (hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                    String url = AppConfig.getOssUrl(String.valueOf(currentMatch.CourseId)) + hole.HoleJpg;
                    urls.add(url);
                }
            }
        }
        if (inHoles != null) {
            for (ResultGroupPlayers.HoleData hole : inHoles) {
                if (hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                    String url = AppConfig.getOssUrl(String.valueOf(currentMatch.CourseId)) + hole.HoleJpg;
                    urls.add(url);
                }
            }
        }

        // With no image paths, no thread is started, but the flag stays set.
        if (urls.isEmpty()) {
            return;
        }

        logD("prefetchAllFairwayImages: 共" + urls.size() + "张图片");

        // 在后台线程逐张预加载
        new Thread(() -> {
            // Images are written to the disk cache without keeping bitmaps in memory, which warms
            // later loads while holding no memory.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            DisplayImageOptions loadOptions = builder
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            int successCount = 0;
            for (String url : urls) {
                try {
                    // 使用CountDownLatch等待每张图片加载完成
                    final CountDownLatch latch = new CountDownLatch(1);

                    // loadImage is asynchronous; counting down on both completion and failure lets
                    // this thread move to the next URL one at a time.
                    ImageLoader.getInstance().loadImage(url, loadOptions,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    latch.countDown();
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    latch.countDown();
                                }
                            });

                    // 等待加载完成（最多10秒）
                    latch.await(10, TimeUnit.SECONDS);
                    // The count goes up after any wait that returns, whether the image loaded,
                    // failed or the 10-second wait ran out; only an exception skips it.
                    successCount++;

                } catch (Exception e) {
                    // 忽略单个图片的加载异常
                    logD("prefetch: 下载失败 " + e.getMessage());
                }
            }

            // With logging off, the tally is computed but never written.
            logD("prefetchAllFairwayImages: 完成, success=" + successCount + "/" + urls.size());
        }, "FairwayPrefetch").start();
    }
}
