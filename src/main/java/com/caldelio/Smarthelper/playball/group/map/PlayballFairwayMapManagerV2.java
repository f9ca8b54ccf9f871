/*
 * Loads the fairway image for the selected hole, scales it into an ImageView, and derives the
 * screen-to-geographic mapping that PlayballRangingView uses for measuring and shot markers.
 * setMatchData must run first, since initData and loadFairwayImage read matchScore.Match; initData
 * then builds the branch and hole-name lists from the local branch cache. loadFairwayImage takes
 * the image from disk cache or network, and onImageReady scales it, runs drawLine for scale,
 * offsets, tee and cup coordinates, and redraws shots via refreshMap. Results go back through
 * MapCallback, and after the first displayed image all hole images are prefetched on a background
 * thread.
 */
package com.caldelio.Smarthelper.playball.group.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.utils.UnitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.util.ArcTransform;
import app.util.GeoUtils2;

/**
 * 球场地图管理器
 * <p>
 * 职责：
 * 1. 加载和显示球场地图图片
 * 2. 处理地图定位和坐标转换
 * 3. 管理测距功能
 * 4. 数据初始化和管理
 * </p>
 */
public class PlayballFairwayMapManagerV2 {
    private static final String TAG = "PlayballV2.Map";
    
    // ==================== 依赖 ====================
    private final Activity activity;
    private final MapCallback callback;
    
    // ==================== UI组件 ====================
    private View mLoading;           // 加载动画
    private View ivAgainRead;        // 重试按钮
    private ImageView imageView;      // 地图图片视图
    private RelativeLayout includeImage; // 地图容器
    private PlayballRangingView rangingView; // 测距视图
    private DisplayImageOptions options;         // 图片加载选项
    
    // ==================== 地图数据 ====================
    private List<Branch> branchList;           // 球洞列表
    private List<String> branchName;          // 球洞名称列表
    private List<Hole> holeList;              // 当前球洞列表
    private List<HoleRow> holeNameFront;        // 前九洞名称列表
    private List<HoleRow> holeNameBehind;       // 后九洞名称列表
    private MatchScore matchScore;            // 比赛数据
    private Bitmap fairway;                    // 球道图片

    /**
     * Set before the prefetch thread starts, so later onImageReady calls do not start another
     * pass; only retryPrefetchFairwayImages clears it.
     */
    private boolean hasPrefetchedFairwayImages = false; // 是否已预下载
    
    // ==================== 坐标数据 ====================
    private double lineANorth;      // A点北向坐标
    private double lineAEast;       // A点东向坐标
    private double lineBNorth;      // B点北向坐标
    private double lineBEast;       // B点东向坐标
    private double lineANorthScreen; // A点屏幕北向坐标
    private double lineAEastScreen;  // A点屏幕东向坐标
    private double lineBNorthScreen; // B点屏幕北向坐标
    private double lineBEastScreen; // B点屏幕东向坐标
    private double cupNorth;        // 洞口北向坐标
    private double cupEast;         // 洞口东向坐标
    private double teeN;            // 发球台北向坐标
    private double teeE;            // 发球台东向坐标
    private float scale;            // 地图缩放比例
    private float offsetX;          // X轴偏移量
    private float offsetY;          // Y轴偏移量
    
    // ==================== 用户选择状态 ====================
    private String frontBranchId;     // 前九洞ID
    private String behindBranchId;    // 后九洞ID
    /**
     * Position in branchList as built by loadLocalHoleList, not a branch id; together with
     * currentHoleIndex it selects the hole that getHole returns.
     */
    private int currentBranchIndex = 0;
    private int currentHoleIndex = 0;
    
    // ==================== 图片尺寸 ====================
    private int imageWidth = 1080;
    private int imageHeight = 1920;
    
    // ==================== 叠加数据 ====================
    private Map<Integer, List<ShotRecord>> holeScoreRecords; // 击球记录（key = holeIndex）
    /**
     * Key into holeScoreRecords; setCurrentHole sets it to branchIndex * 9 + holeIndex, so branch
     * 1, hole 3 gives 12, while setCurrentHoleIndex can set it directly.
     */
    private int currentHoleIdx = 0;      // 当前球洞索引
    /**
     * Null or empty means refreshMap draws every player's shots; otherwise only the listed player
     * indices are drawn.
     */
    private Set<Integer> recordingPlayerIndices;  // 正在记录击球的球员index
    private int activePlayerIdx = -1;
    
    // ==================== 构造函数 ====================
    public PlayballFairwayMapManagerV2(Activity activity, MapCallback callback, PlayballRangingView rangingView) {
        this.activity = activity;
        this.callback = callback;
        this.rangingView = rangingView;
        // Images are decoded as RGB_565 and kept only in the disk cache, not in memory; that disk
        // copy is what loadFairwayImage later finds on a cache hit.
        this.options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }
    
    // ==================== 地图回调接口 ====================
    public interface MapCallback {
        void onMapLoadingEnableUI();
        void onMapLoadingDisableUI();
        void onMapLoadingStarted();
        void onMapLoadedComplete();
        void onMapLoadFailed();
        void onMapLoadingCancelled();
        /**
         * Called with the tee-to-cup distance each time drawLine runs, and again with each
         * distance the ranging view reports afterwards.
         */
        void onTeeDataUpdated(int teeYardage, Hole hole);
        void onMapParamsReady(float scale, float offsetX, float offsetY,
                             double lineAEast, double lineANorth,
                             double lineBEast, double lineBNorth,
                             double cupEast, double cupNorth,
                             double teeE, double teeN);
    }
    
    // ==================== 初始化 ====================
    /**
     * 初始化UI组件
     */
    public void bindViews(ImageView imageView, RelativeLayout includeImage, 
                         View mLoading, View ivAgainRead) {
        // Any of these may stay null for the loading callbacks, which check each view, but
        // imageView must be bound before an image is ready because handFairwayControl uses it
        // without a null check.
        this.imageView = imageView;
        this.includeImage = includeImage;
        this.mLoading = mLoading;
        this.ivAgainRead = ivAgainRead;
    }
    
    /**
     * 初始化数据
     */
    public void initData() {
        // Returns early and leaves the name lists null when the cache has no usable branch data;
        // loadLocalHoleList reads matchScore, so setMatchData must come first.
        branchList = loadLocalHoleList();
        if (branchList == null) return;
        
        // 初始化球洞名称列表
        branchName = new ArrayList<>();
        // Only branches whose id equals the chosen front id or a non-empty back id contribute a
        // name, in branchList order.
        for (int i = 0; i < branchList.size(); i++) {
            String id = branchList.get(i).BranchId;
            if ((frontBranchId != null && frontBranchId.equals(id)) ||
                (behindBranchId != null && !"".equals(behindBranchId) && behindBranchId.equals(id))) {
                branchName.add(branchList.get(i).BranchName);
            }
        }
        
        // 初始化洞名列表
        holeNameFront = new ArrayList<>();
        holeNameBehind = new ArrayList<>();
        
        // Branch 0 fills the front rows and every later branch appends to the back rows; each side
        // is padded with blank rows up to 10, so a 9-hole branch gives 9 names plus one blank, and
        // a side with more than 10 holes gets no padding.
        for (int i = 0; i < branchList.size(); i++) {
            if (i == 0) {
                for (int j = 0; j < branchList.get(0).Hole.size(); j++) {
                    holeNameFront.add(new HoleRow(branchList.get(0).Hole.get(j).HoleName, false));
                }
                // 补齐到10洞
                int remaining = 10 - holeNameFront.size();
                for (int j = 0; j < remaining; j++) {
                    holeNameFront.add(new HoleRow("", false));
                }
            } else {
                for (int j = 0; j < branchList.get(i).Hole.size(); j++) {
                    holeNameBehind.add(new HoleRow(branchList.get(i).Hole.get(j).HoleName, false));
                }
                // 补齐到10洞
                int remaining = 10 - holeNameBehind.size();
                for (int j = 0; j < remaining; j++) {
                    holeNameBehind.add(new HoleRow("", false));
                }
            }
        }
        
        // Points holeList at the holes of currentBranchIndex, which is 0 unless setCurrentHole ran
        // earlier.
        setCurrentHoleList();
        Log.d(TAG, "Data initialized: branches=" + branchList.size());
    }
    
    // ==================== 地图加载 ====================
    /**
     * 加载球道图片
     */
    public void loadFairwayImage() {
        // The hole comes from the current branch and hole indices, so setCurrentHole must be
        // called before this when the hole changes.
        Hole hole = getHole(currentBranchIndex, currentHoleIndex);
        if (hole == null) {
            Log.e(TAG, "loadFairwayImage: hole is null for branch=" + currentBranchIndex + ", hole=" + currentHoleIndex);
            return;
        }

        // The disk cache key is this full URL, the same form prefetchAllFairwayImages builds, so
        // prefetched images are found here.
        String baseUrl = AppConfig.getOssUrl(matchScore.Match.CourseId) + hole.HoleJpg;

        // 尝试从磁盘缓存读取，命中则直接显示，跳过网络请求
        try {
            // A cache hit is decoded synchronously on the calling thread and shown without
            // onLoadingStarted ever running; any exception or a failed decode falls through to the
            // network load.
            ImageLoader loader = ImageLoader.getInstance();
            DiskCache diskCache = loader.getDiskCache();
            if (diskCache != null) {
                File cached = diskCache.get(baseUrl);
                if (cached != null && cached.exists() && cached.length() > 0) {
                    Log.d(TAG, "loadFairwayImage: CACHE HIT, loading from disk: " + cached.getName());
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bmp = BitmapFactory.decodeFile(cached.getAbsolutePath(), opts);
                    if (bmp != null) {
                        onImageReady(hole, bmp);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "loadFairwayImage: cache check error, fallback to network: " + e.getMessage());
        }

        // 缓存未命中，从网络下载
        Log.d(TAG, "loadFairwayImage: CACHE MISS, downloading: " + baseUrl);
        ImageLoader.getInstance().loadImage(
            baseUrl, options,
            new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View View, Bitmap loadedImage) {
                    // The selection may change while the download runs; a result whose HoleJpg no
                    // longer matches the current hole is dropped so an earlier hole's image is not
                    // drawn.
                    Hole current = getHole(currentBranchIndex, currentHoleIndex);
                    if (current == null || !TextUtils.equals(hole.HoleJpg, current.HoleJpg)) {
                        return;
                    }
                    onImageReady(current, loadedImage);
                }

                @Override
                public void onLoadingStarted(String imageUri, View View) {
                    // Disables the caller's UI and hides the map and ranging view until
                    // onImageReady shows them again.
                    callback.onMapLoadingDisableUI();

                    if (mLoading != null) {
                        mLoading.setVisibility(View.VISIBLE);
                    }
                    if (ivAgainRead != null) {
                        ivAgainRead.setVisibility(View.GONE);
                    }
                    if (imageView != null) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    if (PlayballFairwayMapManagerV2.this.rangingView != null) {
                        PlayballFairwayMapManagerV2.this.rangingView.setVisibility(View.INVISIBLE);
                    }

                    callback.onMapLoadingStarted();
                }

                @Override
                public void onLoadingFailed(String imageUri, View View, FailReason failReason) {
                    Object errorMsg = failReason != null ? (Object) failReason.getType() : "unknown";
                    Log.e(TAG, "Image loading failed: " + errorMsg);

                    // On failure the map stays hidden and the retry view is shown; the caller's UI
                    // is re-enabled before onMapLoadFailed is reported.
                    if (mLoading != null) {
                        mLoading.setVisibility(View.GONE);
                    }
                    if (ivAgainRead != null) {
                        ivAgainRead.setVisibility(View.VISIBLE);
                    }

                    callback.onMapLoadingEnableUI();
                    callback.onMapLoadFailed();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View View) {
                    // Only the spinner is hidden here; the map and ranging view keep the
                    // visibility set in onLoadingStarted.
                    if (mLoading != null) {
                        mLoading.setVisibility(View.GONE);
                    }

                    callback.onMapLoadingEnableUI();
                    callback.onMapLoadingCancelled();
                }
            }
        );
    }

    /**
     * 图片加载完成后的统一处理
     */
    private void onImageReady(Hole hole, Bitmap loadedImage) {
        // Shared by the cache-hit and network paths: it shows the map views, re-enables the UI,
        // scales the bitmap for the given hole, then runs drawLine against the hole that is
        // current at this moment.
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
        if (ivAgainRead != null) {
            ivAgainRead.setVisibility(View.GONE);
        }
        if (PlayballFairwayMapManagerV2.this.rangingView != null) {
            PlayballFairwayMapManagerV2.this.rangingView.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        callback.onMapLoadingEnableUI();

        handFairwayControl(imageView, hole, loadedImage);

        Hole currentHole = getHole(currentBranchIndex, currentHoleIndex);
        if (currentHole != null) {
            drawLine(imageWidth, imageHeight, currentHole);
        }

        callback.onMapLoadedComplete();

        // Prefetch starts only after an image has been displayed, and the flag inside limits it to
        // one pass.
        prefetchAllFairwayImages();
    }

    /**
     * 预缓存所有球洞的地图图片到磁盘缓存
     */
    private void prefetchAllFairwayImages() {
        if (hasPrefetchedFairwayImages) return;
        // Returns without setting the flag when data is missing, so a later call can still run the
        // prefetch.
        if (branchList == null || branchList.isEmpty() || matchScore == null || matchScore.Match == null) return;
        hasPrefetchedFairwayImages = true;
        final List<String> urls = new ArrayList<>();
        final String ossUrl = AppConfig.getOssUrl(matchScore.Match.CourseId);
        for (Branch branch : branchList) {
            if (branch.Hole == null) continue;
            for (Hole hole : branch.Hole) {
                if (hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                    urls.add(ossUrl + hole.HoleJpg);
                }
            }
        }
        if (urls.isEmpty()) return;
        Log.d(TAG, "prefetchAllFairwayImages: 共" + urls.size() + "张图片");
        // Images are fetched one after another on a separate thread, each waiting on its latch for
        // up to 10 seconds; a cancelled load counts nothing down, so that image waits the full 10
        // seconds.
        new Thread(() -> {
            int count = 0;
            DisplayImageOptions noMemOpts = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            for (String url : urls) {
                try {
                    CountDownLatch latch = new CountDownLatch(1);
                    ImageLoader.getInstance().loadImage(url, noMemOpts, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            latch.countDown();
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            latch.countDown();
                        }
                    });
                    latch.await(10, TimeUnit.SECONDS);
                    // count rises after every wait returns, whether the image completed, failed or
                    // timed out; only an exception skips it.
                    count++;
                } catch (Exception e) {
                    Log.w(TAG, "prefetch: 下载失败 " + e.getMessage());
                }
            }
            Log.d(TAG, "prefetchAllFairwayImages: 完成, success=" + count + "/" + urls.size());
        }, "FairwayPrefetch").start();
    }
    
    /**
     * 处理球道图片缩放
     */
    private void handFairwayControl(ImageView imageView, Hole hole, Bitmap fairway) {
        int initImageWidth = fairway.getWidth();
        int initImageHeight = fairway.getHeight();
        
        // Same factor as drawLine: 0.8 times the smaller of imageWidth over (Bx - Ax) and
        // imageHeight over (Ay - By), so bitmap and stored scale agree; spans 540 and 1200 on
        // 1080x1920 give min(2, 1.6) × 0.8 = 1.28.
        float imgShortEdge = Math.min(
            imageWidth / (float) (hole.Bx - hole.Ax),
            imageHeight / (float) (hole.Ay - hole.By)
        );
        float cantorImgScale = (float) (imgShortEdge * 0.8);
        
        Matrix matrix = new Matrix();
        matrix.postScale(cantorImgScale, cantorImgScale);
        
        // createBitmap produces a new scaled bitmap, which becomes both the ImageView content and
        // the fairway field.
        Bitmap bitmap = Bitmap.createBitmap(fairway, 0, 0, initImageWidth, initImageHeight, matrix, true);
        imageView.setImageBitmap(bitmap);
        this.fairway = bitmap;
    }
    
    // ==================== 坐标转换和测距 ====================
    /**
     * 绘制球道参考线并初始化测距
     */
    public void drawLine(int imageWidth, int imageHeight, Hole hole) {
        int ay = hole.Ay;
        int by = hole.By;
        int ax = hole.Ax;
        int bx = hole.Bx;
        
        float shortEdge = Math.min(
            (float) imageWidth / (bx - ax),
            (float) imageHeight / (ay - by)
        );
        scale = (float) (shortEdge * 0.8);
        // Each offset is the scaled centre of the A-B span minus the view centre, which centres
        // that span; with Ax=100, Bx=640, scale 1.28 and width 1080, offsetX = 740 × 1.28 × 0.5 −
        // 540 = −66.4.
        offsetX = (ax + bx) * scale * 0.5f - imageWidth * 0.5f;
        offsetY = (ay + by) * scale * 0.5f - imageHeight * 0.5f;
        
        lineAEast = hole.Ae;
        lineANorth = hole.An;
        lineBEast = hole.Be;
        lineBNorth = hole.Bn;
        
        // The view's bottom-left corner (resultA) and top-right corner (resultB) are taken back to
        // unscaled coordinates by dividing by scale, then converted using the hole's A and B
        // north/east pairs; each result's x is stored as north and y as east.
        PointF resultA = ArcTransform.arcEndpoint(
            hole.Width, hole.Height,
            (offsetX / scale),
            ((offsetY + imageHeight) / scale),
            lineANorth, lineAEast, lineBNorth, lineBEast
        );
        PointF resultB = ArcTransform.arcEndpoint(
            hole.Width, hole.Height,
            ((offsetX + imageWidth) / scale),
            (offsetY / scale),
            lineANorth, lineAEast, lineBNorth, lineBEast
        );
        
        lineANorthScreen = resultA.x;
        lineAEastScreen = resultA.y;
        lineBNorthScreen = resultB.x;
        lineBEastScreen = resultB.y;
        
        List<TeeInfo> teeList = hole.Tee;
        Double tempE = null;
        Double tempN = null;
        
        // The loop keeps the last tee of type "3"; with none it falls back to the first tee, so
        // Tee must hold at least one entry.
        for (int i = 0; i < teeList.size(); i++) {
            if ("3".equals(teeList.get(i).type)) {
                tempE = Double.valueOf(teeList.get(i).latitude);
                tempN = Double.valueOf(teeList.get(i).longitude);
            }
        }
        
        if (tempE == null || tempN == null) {
            tempE = Double.valueOf(teeList.get(0).latitude);
            tempN = Double.valueOf(teeList.get(0).longitude);
        }
        
        // The crossover stores longitude in teeE and latitude in teeN, matching cupEast from
        // longitude and cupNorth from latitude below.
        teeE = tempN.doubleValue();
        teeN = tempE.doubleValue();
        
        // Only the first cup position is used, so Pos must be non-empty.
        cupEast = Double.valueOf(hole.Pos.get(0).longitude);
        cupNorth = Double.valueOf(hole.Pos.get(0).latitude);
        
        // The ranging view takes east before north for each point, hence resultA.y before
        // resultA.x.
        rangingView.setMapParams(
            imageWidth, imageHeight,
            resultA.y, resultA.x,
            resultB.y, resultB.x,
            cupEast, cupNorth,
            teeE, teeN
        );
        rangingView.setMapImageSize(imageWidth, imageHeight);
        rangingView.setScale(scale);
        
        // Each later distance from the ranging view is reported against whichever hole is current
        // when it arrives.
        rangingView.setGetdistanceclick(new PlayballRangingView.DistanceCallback() {
            @Override
            public void getdistanc(int distance) {
                Hole currentHole = getHole(currentBranchIndex, currentHoleIndex);
                callback.onTeeDataUpdated(distance, currentHole);
            }
        });
        
        // Unit code 1 is passed for imperial settings and 2 otherwise; the truncated tee-to-cup
        // distance is the first value sent to onTeeDataUpdated.
        int unit = UnitUtils.isImperial() ? 1 : 2;
        int distance = (int) GeoUtils2.distanceInUnit(teeN, teeE, cupNorth, cupEast, unit);
        callback.onTeeDataUpdated(distance, hole);
        callback.onMapParamsReady(
            scale, offsetX, offsetY,
            lineAEast, lineANorth,
            lineBEast, lineBNorth,
            cupEast, cupNorth,
            teeE, teeN
        );
        
        Log.d(TAG, "drawLine: scale=" + scale + ", GE=" + cupEast + ", GN=" + cupNorth + 
               ", teeE=" + teeE + ", teeN=" + teeN);
        
        // Redraws shot markers now that the ranging view has its map parameters.
        refreshMap();
    }

    /**
     * 刷新地图显示（绘制所有已记录的击球点）
     */
    public void refreshMap() {
        if (rangingView == null) {
            return;
        }

        // Clearing comes before every early return, so a hole without records shows no markers
        // left from the previous hole.
        rangingView.clearShotDots();

        if (!rangingView.isRangingReady()) {
            return;
        }

        if (holeScoreRecords == null) {
            return;
        }

        Log.d(TAG, "refreshMap: currentHoleIdx=" + currentHoleIdx + ", records.keySet=" + holeScoreRecords.keySet());
        // Records are looked up by currentHoleIdx, the branch * 9 + hole key set in
        // setCurrentHole.
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIdx);
        if (records == null || records.isEmpty()) {
            Log.d(TAG, "refreshMap: 当前球洞" + currentHoleIdx + "没有击球记录, records=" + records);
            return;
        }

        Log.d(TAG, "refreshMap: 找到" + records.size() + "条记录");

        // 按球员分组记录
        Map<Integer, List<ShotRecord>> groupedByPlayer = new HashMap<>();
        for (ShotRecord record : records) {
            int playerIdx = record.playerIndex;
            if (recordingPlayerIndices == null || recordingPlayerIndices.isEmpty() || recordingPlayerIndices.contains(playerIdx)) {
                if (!groupedByPlayer.containsKey(playerIdx)) {
                    groupedByPlayer.put(playerIdx, new ArrayList<>());
                }
                groupedByPlayer.get(playerIdx).add(record);
            }
        }

        // 对每个球员的记录逐条绘制
        for (Map.Entry<Integer, List<ShotRecord>> entry : groupedByPlayer.entrySet()) {
            int playerIdx = entry.getKey();
            List<ShotRecord> playerRecords = entry.getValue();
            int playerColor = PlayballRangingView.getPlayerColor(playerIdx);

            // 分离普通击球和推杆
            List<ShotRecord> normalShots = new ArrayList<>();
            int puttCountForHole = 0;
            for (ShotRecord record : playerRecords) {
                // Only PUTT and REGULAR are counted; other shot types are neither drawn nor
                // counted as putts.
                if (record.shotType == ShotType.PUTT) {
                    puttCountForHole++;
                } else if (record.shotType == ShotType.REGULAR) {
                    normalShots.add(record);
                }
            }

            // 绘制普通击球点，只给最后一杆加推杆标记
            int penaltyCount = 0;
            for (int i = 0; i < normalShots.size(); i++) {
                ShotRecord record = normalShots.get(i);
                // Shots with zero or negative coordinates, or with latitude outside 18..54 or
                // longitude outside 73..135, are skipped before their penalties are added, so they
                // do not shift later shot numbers.
                if (record.latitude <= 0 || record.longitude <= 0) {
                    continue;
                }
                if (record.latitude < 18 || record.latitude > 54 ||
                    record.longitude < 73 || record.longitude > 135) {
                    continue;
                }
                // 最后一杆带推杆数
                int putt = (i == normalShots.size() - 1) ? puttCountForHole : 0;
                // 击球序号 = 普通击球序号 + 累计罚杆 + 推杆（仅最后一杆）
                penaltyCount += record.penaltyCount;
                // Three regular shots with penalties 0, 1, 0 and two putts give indices 0, then 1
                // + 1 = 2, then 2 + 1 + 2 = 5; the first shot is always 0 whatever its penalty.
                int shotIndex = (i == 0) ? 0 : (i + penaltyCount + (i == normalShots.size() - 1 ? puttCountForHole : 0));
                rangingView.addShotDot(
                    record.latitude,
                    record.longitude,
                    playerColor,
                    shotIndex,
                    record.penaltyCount,
                    putt,
                    record.penaltyCount > 0,
                        record.playerIndex,
                        record.clubsId,
                        record.clubsType,
                        record.terrian
                );
            }
        }

        Log.d(TAG, "refreshMap: 绘制完成, 球洞=" + currentHoleIdx);
    }
    
    // ==================== 球洞管理 ====================
    /**
     * 设置当前球洞列表
     */
    public void setCurrentHoleList() {
        // Leaves holeList unchanged when branches are not loaded or the index is past the end.
        if (branchList != null && currentBranchIndex < branchList.size()) {
            holeList = branchList.get(currentBranchIndex).Hole;
        }
    }
    
    /**
     * 获取球洞
     */
    public Hole getHole(int branchIndex, int holeIndex) {
        // Returns null rather than throwing for unloaded data or any out-of-range index, which
        // loadFairwayImage and its listener check for.
        if (branchList == null || branchIndex < 0 || branchIndex >= branchList.size()) {
            return null;
        }
        List<Hole> holes = branchList.get(branchIndex).Hole;
        if (holes == null || holeIndex < 0 || holeIndex >= holes.size()) {
            return null;
        }
        return holes.get(holeIndex);
    }
    
    /**
     * 设置球道和洞索引
     */
    public void setCurrentHole(int branchIndex, int holeIndex) {
        this.currentBranchIndex = branchIndex;
        this.currentHoleIndex = holeIndex;
        // The record key assumes 9 holes per branch; the ranging view's move state is reset for
        // the new hole.
        this.currentHoleIdx = branchIndex * 9 + holeIndex;
        if (rangingView != null) { rangingView.resetMoveState(); }
    }
    
    // ==================== 击球记录更新 ====================
    /**
     * 设置击球记录
     */
    public void setHoleScoreRecords(Map<Integer, List<ShotRecord>> holeScoreRecords) {
        this.holeScoreRecords = holeScoreRecords;
    }

    /**
     * 设置当前球洞索引
     */
    public void setCurrentHoleIndex(int holeIdx) {
        // Changes only the record key used by refreshMap; currentBranchIndex and currentHoleIndex
        // stay as they were.
        this.currentHoleIdx = holeIdx;
    }


    /**
     * 设置正在记录的球员列表
     */
    public void setRecordingPlayerIndices(Set<Integer> indices) {
        this.recordingPlayerIndices = indices;
    }

    /**
     * 设置地图图片尺寸
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /**
     * 设置当前激活球员索引
     */
    public void setActivePlayerIndex(int index) {
        this.activePlayerIdx = index;
    }

    // ==================== 数据加载 ====================
    /**
     * 加载球场球洞数据
     */
    public List<Branch> loadLocalHoleList() {
        // Dereferences matchScore.Match, so setMatchData must run first.
        ResultBranchList resultBranchList = BranchCacheHelper.newInstance().getLocalBranch(matchScore.Match.CourseId);
        if (resultBranchList == null || resultBranchList.Holes == null) {
            return null;
        }

        List<Branch> holes = resultBranchList.Holes;

        List<Branch> holeItems = new ArrayList<>();

        if (holes.size() > 0) {
            List<Hole> holeList1 = holes.get(0).Hole;
            if (holeList1 == null || holeList1.size() <= 0) {
                return null;
            }

            // Returns null when the first branch has no holes or its first hole has no cup
            // positions; otherwise the list holds the front branch first, then the back branch,
            // and can be empty if neither id matches or hold one branch twice if both ids are
            // equal.
            List<CupPos> pos = holeList1.get(0).Pos;
            if (pos != null && pos.size() > 0) {
                for (int jj = 0; jj < holes.size(); jj++) {
                    Branch item = holes.get(jj);
                    if (frontBranchId != null && frontBranchId.equals(item.BranchId)) {
                        holeItems.add(item);
                        break;
                    }
                }

                for (int jj = 0; jj < holes.size(); jj++) {
                    Branch item = holes.get(jj);
                    if (!TextUtils.isEmpty(behindBranchId)
                            && behindBranchId.equals(item.BranchId)) {
                        holeItems.add(item);
                        break;
                    }
                }

                return holeItems;
            }
        }

        return null;
    }
    
    /**
     * 设置比赛数据
     */
    public void setMatchData(MatchScore matchScore, String frontBranchId, String behindBranchId) {
        this.matchScore = matchScore;
        this.frontBranchId = frontBranchId;
        this.behindBranchId = behindBranchId;
    }
    
    // ==================== Getter 方法 ====================
    public List<Hole> getHoleList() { return holeList; }
    public int getCurrentHoleIndex() { return currentHoleIndex; }
    public int getCurrentBranchIndex() { return currentBranchIndex; }
    public List<String> getBranchName() { return branchName; }
    public List<HoleRow> getHoleNameFront() { return holeNameFront; }
    public List<HoleRow> getHoleNameBehind() { return holeNameBehind; }
    public List<Branch> getBranchList() { return branchList; }
    public MatchScore getMatchScore() { return matchScore; }
    public Bitmap getFairway() { return fairway; }
    public PlayballRangingView getRangingView() { return rangingView; }
    
    public float getScale() { return scale; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public double getAN() { return lineANorth; }
    public double getAE() { return lineAEast; }
    public double getBN() { return lineBNorth; }
    public double getBE() { return lineBEast; }
    public double getANX() { return lineANorthScreen; }
    public double getAEX() { return lineAEastScreen; }
    public double getBNX() { return lineBNorthScreen; }
    public double getBEX() { return lineBEastScreen; }
    public double getGE() { return cupEast; }
    public double getGN() { return cupNorth; }
    public double getTeeE() { return teeE; }
    public double getTeeN() { return teeN; }
    public int getImageWidth() { return imageWidth; }
    public int getImageHeight() { return imageHeight; }
    
    // ==================== Setter 方法 ====================
    public void setRangingView(PlayballRangingView rangingView) {
        this.rangingView = rangingView;
    }

    /**
     * 手动触发预下载
     */
    public void retryPrefetchFairwayImages() {
        // Clearing the flag lets a new pass start even if one already ran or is still running.
        hasPrefetchedFairwayImages = false;
        prefetchAllFairwayImages();
    }
}
