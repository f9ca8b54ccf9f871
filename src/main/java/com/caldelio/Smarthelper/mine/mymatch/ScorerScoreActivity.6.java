package com.caldelio.Smarthelper.mine.mymatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 记分员计分Activity
 * 用于记分员对球员的成绩进行录入
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private List<ResultGroupPlayers.PlayerData> players; // 球员列表
    private MyMatchItem currentMatch; // 当前赛事数据（从缓存加载）

    // UI控件 - 操作按钮
    private Button btnHit, btnPenalty;
    private ImageView ivUndo;

    // MD5完整性校验相关
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>(); // 每个洞计分的MD5缓存
    private Set<Integer> dirtyHoles = ConcurrentHashMap.newKeySet();  // 标记脏数据洞
    private boolean isMatchEditable = false; // 比赛是否可编辑（缓存）

    // UI控件 - 网络状态
    private ImageView ivNetworkStatus;
    private Drawable drawableNetworkEmpty;    // 无显示的空Drawable
    private Drawable drawableNetworkSuccess;  // 上传成功的Drawable
    private Drawable drawableNetworkWarning;  // 网络异常的Drawable
    private int currentNetworkStatusState = 0; // 当前网络状态图标状态
    private List<ShotRecord> undoHistory = new ArrayList<>(); // 撤销历史

    // UI控件 - GPS相关
    private GpsDotView gpsDotView; // GPS固定点闪烁图标
    private double currentLongitude = 0.0; // 当前经度

    // UI控件 - 撤销滑动相关
    private RelativeLayout rlSwipeUndo; // 滑动撤销区域
    private ImageView ivSwipeHandle; // 滑动撤销手柄
    private float swipeStartX = 0.0F; // 滑动起点X坐标
    private RelativeLayout rlSuccessOverlay; // 输入成功覆盖层
    private RelativeLayout rlUndoSuccessOverlay; // 撤销成功覆盖层

    private void openNetworkTestDialog(View v) {
        // 打开网络测试对话框
        NetworkTestDialog dialog = new NetworkTestDialog(this);
        dialog.show2();
        logDebug("ScorerScoreActivity", "网络测试对话框已打开");
    }

    /**
     * 判断TextView是否换行或被省略（如果是，只显示第一个字）
     */
    private static void ellipsizeNameText(TextView tv, String fullName) {
        if (tv.getLineCount() > 1 || (tv.getLayout() != null && tv.getLayout().getEllipsisCount(0) > 0)) {
            // Only the first char is kept. A null or empty name is passed through unchanged.
            String shortName = fullName != null && fullName.length() > 0 ? fullName.substring(0, 1) : fullName;
            tv.setText(shortName);
        }
    }

    /**
     * 球员切换按钮点击事件
     */
    private void onPlayerViewClick(View v) {
        // The tag must be an Integer player index set on the view, or the cast throws.
        int index = (int) v.getTag();
        selectPlayer(index);
    }

    /**
     * 重新检查并上传指定洞的成绩
     */
    private void retryHoleUpload(int holeIndex) {
        checkAndUploadHoleScore(holeIndex);
    }

    /**
     * 检查所有洞成绩的MD5并重试异常的洞（批量检查）
     * 只尝试上传MD5与缓存不一致的洞
     */
    private void checkHoleScoresAgainstCache(Set holeIndexSet, Map cachedAllMd5) {
            int failureCount = 0;
            // Each element is cast to Integer on unboxing, so the set must hold only Integer hole
            // indexes or the loop throws ClassCastException.
            for (int holeIndex : (Set<Integer>) holeIndexSet) {

                String currentMd5 = calculateHoleScoreMd5(holeIndex, cachedAllMd5);
                // A hole with no MD5 is neither retried nor removed from dirtyHoles, so it stays
                // dirty.
                if (currentMd5.isEmpty()) {
                    continue; // 跳过没有MD5的洞
                }

                // A hole never cached gives null here, and equals(null) is false, so that hole
                // counts as inconsistent and is retried.
                String cachedMd5 = holeScoreMd5Cache.get(holeIndex);

                // 检查MD5是否一致
                if (!currentMd5.equals(cachedMd5)) {
                    logDebug("ScorerScoreActivity", "[NETWORK_RECOVERY] 球洞" + holeIndex + " MD5不一致，准备重试上传");
                    failureCount++;

                    // 只有MD5不一致的洞才尝试上传
                    final int finalHoleIndex = holeIndex;
                    // The upload is posted to the UI thread. If this already runs there,
                    // Activity.runOnUiThread calls it at once, before the loop moves on.
                    runOnUiThread(() -> retryHoleUpload(finalHoleIndex));
                } else {
                    // Only a hole whose MD5 matches the cache leaves the dirty set.
                    dirtyHoles.remove(holeIndex);  // 一致后标记为非脏数据
                }
            }

            if (failureCount > 0) {
                logDebug("ScorerScoreActivity", "[NETWORK_RECOVERY] ✅ 发现 " + failureCount + " 个脏洞需要重试上传");
            } else {
                logDebug("ScorerScoreActivity", "[NETWORK_RECOVERY] ✅ 所有脏洞的成绩都已上传成功");
            }
    }

    /**
     * GPS权限确认对话框 - 点击确定后申请 GPS 权限
     */
    private void onGpsPermissionConfirmed(DialogInterface dialog, int which) {
        // 申请 GPS 权限
        ActivityCompat.requestPermissions(ScorerScoreActivity.this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1001);
    }

    /**
     * 启动时网络检查：检查所有洞并重试
     */
    private void logStartupNetworkCheck() {
        logDebug("ScorerScoreActivity", "checkNetworkAndRetryOnStartup: 开始检查所有洞");
        checkAllHolesAndRetry();
    }

    /**
     * 隐藏网络状态警告图标
     */
    private void hideNetworkWarningIcon() {
        if (drawableNetworkEmpty != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] ✅ 网络状态图标已隐藏");
        }
    }

    /**
     * 处理滑动撤销触控事件
     */
    private boolean onSwipeUndoTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - swipeStartX;
                if (dx > 0) {
                    // 向右滑动
                    float maxDx = rlSwipeUndo.getWidth() - ivSwipeHandle.getWidth();
                    dx = Math.min(dx, maxDx);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                    lp.leftMargin = (int) dx;
                    ivSwipeHandle.setLayoutParams(lp);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dxUp = event.getX() - swipeStartX;
                // The empty-history check comes before the distance check. Any rightward release,
                // even a tap with dxUp 0, shows the toast.
                if (dxUp >= 0) {
                    // 滑动距离超过70%则执行撤销
                    if (undoHistory.isEmpty()) {
                        Toast.makeText(ScorerScoreActivity.this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
                        // 滑回原位
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                        lp.leftMargin = 0;
                        ivSwipeHandle.setLayoutParams(lp);
                    } else if (dxUp > rlSwipeUndo.getWidth() * 0.7) {
                        // The handle margin is not reset on this path.
                        performUndo();
                    } else {
                        // 滑回原位
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                        lp.leftMargin = 0;
                        ivSwipeHandle.setLayoutParams(lp);
                    }
                } else {
                    // 向左滑动无效，滑回原位
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                    lp.leftMargin = 0;
                    ivSwipeHandle.setLayoutParams(lp);
                }
                return true;
        }
        // Any other action, such as ACTION_CANCEL, is consumed and leaves the handle where it is.
        return true;
    }

    /**
     * 提交上传任务到队列
     */
    private void submitUploadTask(UploadQueueManager.UploadTask task, UploadQueueManager.UploadCallback callback) {
        submitHoleScore(task.holeIndex, callback);
    }

    /**
     * 执行心跳包任务
     */
    private void runHeartbeatForQueue(UploadQueueManager.HeartbeatCallback callback) {
        performHeartbeatForQueue(callback);
    }

    /**
     * 缓存球洞MD5并检查所有洞
     */
    private void cacheHoleMd5AndRetry(int holeIndex, String md5) {
        // The order matters. The new MD5 is cached before the check runs, so checkAllHolesAndRetry
        // sees this hole as consistent and does not upload it again.
        holeScoreMd5Cache.put(holeIndex, md5);
        saveHoleMd5Cache();
        checkAllHolesAndRetry();
    }

    /**
     * 上传队列回调：在主线程缓存球洞MD5
     */
    private void onHoleMd5Computed(int holeIndex, String md5) {
            // Cache writes are sent to the UI thread, so they run in order with the other UI-side
            // reads and retries.
            runOnUiThread(() -> cacheHoleMd5AndRetry(holeIndex, md5));
    }

    /**
     * 返回赛事列表按钮点击处理
     */
    private void onBackToMatchListClick(View v) {
        Intent intent = new Intent(this, MyMatchListActivity.class);
        // If the list activity is already in the back stack, the activities above it are cleared
        // and the list is reused, not stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This screen is finished as well, so back from the list does not return here.
        finish();
    }

    private void hideSuccessOverlay() {
        rlSuccessOverlay.setVisibility(RelativeLayout.GONE);
    }

    /**
     * 隐藏撤销成功覆盖层
     */
    private void hideUndoSuccessOverlay() {
        rlUndoSuccessOverlay.setVisibility(RelativeLayout.GONE);
    }

    /**
     * 撤销确认层 - 点击后隐藏
     */
    private void onUndoConfirmTapped(View v) {
        hideUndoConfirm();
    }

    /**
     * 撤销确认层 - 点击后隐藏
     */
    private void onUndoCancelTapped(View v) {
        hideUndoConfirm();
    }

    /**
     * 显示GPS禁用提示
     */
    private void showGpsDisabledToast() {
        Toast.makeText(ScorerScoreActivity.this, "GPS已关闭，请开启定位服务", Toast.LENGTH_SHORT).show();
    }

    /**
     * 后台线程预下载所有球洞图片到缓存（无UI操作）
     */
    private void prefetchFairwayImagesInBackground(List fairwayPhotoList) {
        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 后台线程开始预下载");

        // Images go to disk only, so prefetching many holes does not fill the memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)  // 不缓存到内存
                .cacheOnDisk(true)     // 只缓存到磁盘
                .build();

        int success = 0, failed = 0;
        // This blocks its thread. Each image can take up to 5 s + 1 s + 5 s = 11 s over two
        // attempts, so it must not run on the main thread.
        for (int i = 0; i < fairwayPhotoList.size(); i++) {
            boolean isSuccess = false;
            String imageUrl = (String) fairwayPhotoList.get(i);

            // 重试机制：最多尝试2次
            for (int retry = 1; retry <= 2; retry++) {
                try {
                    // 使用CountDownLatch等待异步加载结果
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The listener writes this from another thread. The countDown/await pair makes
                    // the write visible here.
                    final boolean[] loadSuccess = {false};
                    ImageLoader.getInstance().loadImage(imageUrl, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loadSuccess[0] = true;
                                latch.countDown();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                latch.countDown();
                            }
                        }
                    );

                    // 等待完成，超时5秒
                    boolean completed = latch.await(5, TimeUnit.SECONDS);
                    // A timeout counts as a failure even if the load finishes later.
                    if (completed && loadSuccess[0]) {
                        success++;
                        isSuccess = true;
                        if (retry > 1) {
                            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 重试成功: " + imageUrl);
                        } else {
                            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 预下载成功: " + imageUrl);
                        }
                        break;  // 成功则退出循环
                    } else {
                        if (!completed) {
                            logWarning("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 第" + retry + "次尝试超时");
                        } else {
                            logWarning("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 第" + retry + "次尝试失败");
                        }
                    }
                } catch (Exception e) {
                    logError("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 第" + retry + "次尝试异常", e);
                }

                // 如果不是最后一次尝试，等待1秒后重试
                if (retry < 2) {
                    logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 等待1秒后重试...");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // 中断异常时，恢复中断状态并退出
                        Thread.currentThread().interrupt();
                        // This break leaves only the retry loop. The outer loop goes on to the
                        // next image with the interrupt flag set.
                        break;
                    }
                }
            }

            if (!isSuccess) {
                failed++;
                // "Retried 2 times" means two attempts in total.
                logWarning("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 预下载失败（已重试2次）: " + imageUrl);
            }
        }
        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 预下载完成，成功=" + success + ", 失败=" + failed);
    }

    /**
     * 返回确认对话框 - 确定后关闭页面
     */
    private void onBackConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * 删除确认 - 执行删除球洞成绩
     */
    private void onDeleteConfirmed(int first, int second) {
        executeDeleteHoleScores(first, second);
    }

    /**
     * GPS开启对话框 - 跳转到定位设置
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        // Request code 1001 is also used for the location permission request. The two arrive
        // through different callbacks: onActivityResult and onRequestPermissionsResult.
        startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1001);
    }

    /**
     * GPS开启对话框 - 取消
     */
    private static void dismissGpsEnableDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * GPS权限对话框 - 点击确定后申请 GPS 权限
     */
    private void onGpsPermissionDialogConfirmed(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(ScorerScoreActivity.this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1001);
    }

    /**
     * GPS权限对话框 - 拒绝授权
     */
    private void onGpsPermissionDialogDenied(DialogInterface dialog, int which) {
        dialog.dismiss();
        Toast.makeText(ScorerScoreActivity.this, "未授予位置权限，GPS功能将不可用", Toast.LENGTH_LONG).show();
    }

    /**
     * 提前GPS权限对话框 - 点击确定后申请 GPS 权限
     */
    private void onGpsPermissionEarlyDialogConfirmed(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(ScorerScoreActivity.this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1001);
    }

    /**
     * 提前GPS权限对话框 - 稍后授权
     */
    private static void onGpsPermissionEarlyDialogDeferred(DialogInterface dialog, int which) {
        dialog.dismiss();
        logDebug("ScorerScoreActivity", "showGpsPermissionEarlyDialog: 用户选择稍后授权");
    }

    /**
     * 成功图标显示2秒后自动隐藏
     */
    private void autoHideNetworkSuccessIcon() {
        if (ivNetworkStatus != null && drawableNetworkEmpty != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            // State 0 goes with the empty icon.
            currentNetworkStatusState = 0;
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 成功图标已自动隐藏");
        }
    }

    /**
     * 显示网络状态成功图标
     */
    private void showNetworkSuccessIcon() {
        if (drawableNetworkSuccess != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkSuccess);
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] ✅ 网络状态成功图标已显示");
            // After 2000 ms, whatever icon is showing is replaced by the empty one and the state
            // goes back to 0.
            ivNetworkStatus.postDelayed(() -> autoHideNetworkSuccessIcon(), 2000L);
        }
    }

    /**
     * 显示网络状态警告图标
     */
    private void showNetworkWarningIcon() {
        if (drawableNetworkWarning != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkWarning);
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] ✅ 网络状态警告图标已显示");
        }
    }

    /**
     * 存储权限对话框 - 跳转到应用详情设置
     */
    private void openAppDetailsSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" scheme with this app's package name opens this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        // The screen is closed, so it starts fresh after the user comes back from settings.
        finish();
    }

    /**
     * 存储权限对话框 - 拒绝授权
     */
    private void onStoragePermissionDenied(DialogInterface dialog, int which) {
        Toast.makeText(ScorerScoreActivity.this, "未授权存储权限，无法使用记分功能", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 根据比赛是否可编辑更新按钮状态
     */
    private void applyEditableState() {
        // Each view is null-checked, so this may run before the views are bound.
        if (btnHit != null) {
            btnHit.setEnabled(isMatchEditable);
            // Disabled controls are drawn at half opacity.
            btnHit.setAlpha(isMatchEditable ? 1.0F : 0.5F);
        }
        if (btnPenalty != null) {
            btnPenalty.setEnabled(isMatchEditable);
            btnPenalty.setAlpha(isMatchEditable ? 1.0F : 0.5F);
        }
        if (ivUndo != null) {
            ivUndo.setEnabled(isMatchEditable);
            ivUndo.setAlpha(isMatchEditable ? 1.0F : 0.5F);
        }
        updatePuttButtonState();
        logDebug("ScorerScoreActivity", "updateEditableState: isMatchEditable=" + isMatchEditable);
    }

    /**
     * 从缓存的赛事数据中加载第一组的球员
     */
    private void loadCachedPlayerData() {
        logDebug("ScorerScoreActivity", "loadCachedPlayerData: 开始加载缓存球员数据");
        // currentMatch must be non-null here. Only GroupList may be null or empty.
        List<MyMatchItem.GroupInfo> groupList = currentMatch.GroupList;
        if (groupList != null && !groupList.isEmpty()) {
            // Only the first group is loaded. Any other groups are ignored.
            MyMatchItem.GroupInfo group = currentMatch.GroupList.get(0);
            List<MyMatchItem.PlayerInfo> cachedPlayers = group.Players;
            if (cachedPlayers != null && !cachedPlayers.isEmpty()) {
                logDebug("ScorerScoreActivity", "loadCachedPlayerData: 缓存球员数=" + group.Players.size());
                List<ResultGroupPlayers.PlayerData> playerDataList = new ArrayList<>();
                // Only the listed fields are copied. Any other PlayerData fields keep their
                // defaults.
                for (MyMatchItem.PlayerInfo playerInfo : group.Players) {
                    ResultGroupPlayers.PlayerData data = new ResultGroupPlayers.PlayerData();
                    data.PlayerId = playerInfo.PlayerId;
                    data.PlayerName = playerInfo.PlayerName;
                    data.PlayerCard = playerInfo.PlayerCard;
                    data.EnName = playerInfo.EnName;
                    data.Nation = playerInfo.Nation;
                    data.NationIcon = playerInfo.NationIcon;
                    data.HeadPic = playerInfo.HeadPic;
                    data.Pair = playerInfo.Pair;
                    playerDataList.add(data);
                }
                // On either warning path below, players keeps its previous value.
                players = playerDataList;
                logDebug("ScorerScoreActivity", "loadCachedPlayerData: 球员数据已加载，准备显示");
            } else {
                logWarning("ScorerScoreActivity", "loadCachedPlayerData: 缓存中Players为空");
            }
        } else {
            logWarning("ScorerScoreActivity", "loadCachedPlayerData: 缓存中无分组数据");
        }
    }

}
