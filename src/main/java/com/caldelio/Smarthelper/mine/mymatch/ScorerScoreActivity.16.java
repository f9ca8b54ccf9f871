package com.caldelio.Smarthelper.mine.mymatch;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private static final String TAG = "ScorerScoreActivity";

    // 按钮容器
    private LinearLayout llActionButtons;
    private Button btnHit;

    // GPS定位管理器
    private GpsStateManager gpsStateManager;
    private boolean isGpsListeningStarted = false; // GPS监听是否已启动

    // GPS恢复按钮
    private ImageView ivGpsRestore;

    // 测距视图和GPS点视图
    private ScorerRangingView rangingView;
    private GpsDotView gpsDotView;

    // 球洞信息
    private TextView tvCurrentHole;
    private TextView tvParValue;

    // 当前选中的球员索引
    private int activePlayerIndex = -1;

    // 当前正在显示的球洞索引
    private int currentHoleIndex = 0;

    // 目标球洞指针：用于追踪用户切换的目标球洞
    private int targetHoleIndex = -1;

    // GPS实时定位坐标值
    private double currentLatitude = 0;
    private double currentLongitude = 0;

    // 前后洞数据
    private List<ResultGroupPlayers.HoleData> outHoles;
    private List<ResultGroupPlayers.HoleData> inHoles;

    /**
     * One color per player slot, so at most four players get a color.
     */
    private static final int[] PLAYER_COLORS = {
            Color.parseColor("#BF4900"),
            Color.parseColor("#0066FF"),
            Color.parseColor("#FF9500"),
            Color.parseColor("#00A711")
    };

    // 球道图加载状态
    private boolean isFairwayImageLoading = false;

    // 网络监听器
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    // 洞号切换版本号，每次洞号切换时递增
    private int holeGeneration = 0;

    /**
     * 缓存所有球员的成绩数据
     * Key: holeIndex
     * Value: ShotRecord列表
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    /**
     * 供外部调用启动GPS监听
     */
    public static void triggerStartGpsListening(ScorerScoreActivity activity) {
        // Static wrapper so outside code can drive the instance's private GPS start.
        activity.startGpsListening();
    }

    /**
     * 供外部调用停止GPS监听
     */
    public static void triggerStopGpsListening(ScorerScoreActivity activity) {
        // Static wrapper so outside code can drive the instance's private GPS stop.
        activity.stopGpsListening();
    }

    /**
     * 获取holeGeneration
     */
    public static int getHoleGeneration(ScorerScoreActivity activity) {
        return activity.holeGeneration;
    }

    /**
     * 获取holeScoreRecords缓存，供外部访问
     */
    public static Map getHoleScoreRecords(ScorerScoreActivity activity) {
        // Returns the live cache itself, not a copy. Keys are hole indexes, and the map is
        // concurrent so it can be touched from other threads.
        return activity.holeScoreRecords;
    }

    /**
     * 点击GPS恢复按钮，在实时定位与手动定位之间切换
     */
    private void toggleGpsLocation() {
        logDebug(TAG, "toggleGpsLocation: 开始切换GPS定位");
        logDebug(TAG, "toggleGpsLocation: gpsDotView=" + (gpsDotView != null ? "非空" : "空") +
                ", 当前可见性=" + (gpsDotView != null ? gpsDotView.getVisibility() : "N/A") +
                ", gpsDotView.getParent=" + (gpsDotView != null && gpsDotView.getParent() != null ? gpsDotView.getParent().getClass().getSimpleName() : "null"));

        // Both checks return before toggleLocation, so the mode never flips while permission is
        // missing or GPS is off.
        if (!checkGpsPermission()) {
            logDebug(TAG, "toggleGpsLocation: GPS权限未授权");
            return;
        }
        if (!gpsStateManager.isGpsEnabled()) {
            logDebug(TAG, "toggleGpsLocation: GPS未开启，弹出启用对话框");
            showGpsEnableDialog();
            return;
        }

        boolean isGpsMode = gpsStateManager.toggleLocation();
        logDebug(TAG, "toggleGpsLocation: 切换结果=" + (isGpsMode ? "实时定位" : "手动定位"));

        if (isGpsMode) {
            // 切换到GPS实时定位模式
            if (rangingView != null) {
                rangingView.setGpsMode(true);
            }
            if (gpsDotView != null) {
                gpsDotView.setGpsMode(true);
                gpsDotView.setVisibility(View.VISIBLE);
                logDebug(TAG, "toggleGpsLocation: gpsDotView设置为可见");
            }

            ivGpsRestore.setBackgroundResource(2131231190);
            startGpsTimer();

            // 恢复实时定位时重新注册GPS监听
            logDebug(TAG, "==================== [DEBUG_GPS_RESTORE] 恢复实时定位 ====================");
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 切换前 isGpsListeningStarted=" + isGpsListeningStarted);
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 当前GPS位置 lat=" + currentLatitude + ", lng=" + currentLongitude);

            // 重置标志位
            isGpsListeningStarted = false;
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 已重置 isGpsListeningStarted=false");

            // 重新注册监听
            startGpsListening();
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 已调用 startGpsListening()");
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 切换后 isGpsListeningStarted=" + isGpsListeningStarted);
            logDebug(TAG, "==================== [DEBUG_GPS_RESTORE] 结束 ====================");

            // 如果有GPS坐标，触发蓝点定位
            if (currentLatitude != 0 && currentLongitude != 0) {
                logDebug(TAG, "toggleGpsLocation: 切换到实时定位，重新触发蓝点定位, lat=" + currentLatitude + ", lng=" + currentLongitude);
                rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
            } else {
                logDebug(TAG, "toggleGpsLocation: 当前GPS位置为0，等待GPS回调");
            }
            Toast.makeText(this, "已切换到实时定位", Toast.LENGTH_SHORT).show();
        } else {
            // 切换到手动定位模式
            if (rangingView != null) {
                rangingView.setGpsMode(false);
            }
            if (gpsDotView != null) {
                gpsDotView.setGpsMode(false);
                // 如果有有效的经纬度，设置可见性
                if (currentLatitude != 0 && currentLongitude != 0) {
                    gpsDotView.setVisibility(View.VISIBLE);
                }
            }

            // 切换图标
            ivGpsRestore.setBackgroundResource(2131231189);
            stopGpsTimer();

            // 切换到手动定位时：停止GPS监听并重置标志位
            isGpsListeningStarted = false;
            // Switching to manual mode detaches the shared GpsManager listener and clears the
            // flag, so a later return to live mode can register again.
            GpsManager.getInstance().dettach();
            logDebug(TAG, "toggleGpsLocation: 切换到手动定位，已停止GPS监听，重置isGpsListeningStarted=false");
            Toast.makeText(this, "已切换到手动定位，点击地图设置位置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换到下一洞（最后一洞循环到第一洞）
     */
    private void switchToNextHole() {
        long switchStart = SystemClock.elapsedRealtime();
        logDebug(TAG, "===== switchToNextHole: 开始, 当前洞=" + currentHoleIndex + " =====");
        int totalHoles = (outHoles != null ? outHoles.size() : 0) +
                (inHoles != null ? inHoles.size() : 0);
        logDebug(TAG, "switchToNextHole: 总洞数=" + totalHoles + ", outHoles=" + (outHoles != null ? outHoles.size() : 0) + ", inHoles=" + (inHoles != null ? inHoles.size() : 0));

        // 先检查并上传当前洞的成绩数据
        long uploadStart = SystemClock.elapsedRealtime();
        // The upload runs before the index changes, so it covers the hole being left, not the one
        // being entered.
        checkAndUploadHoleScore(currentHoleIndex);
        logDebug(TAG, "[PERF] checkAndUploadHoleScore 耗时: " + (SystemClock.elapsedRealtime() - uploadStart) + "ms");

        // 切换到下一洞（最后一洞循环到第一洞）
        if (currentHoleIndex < totalHoles - 1) {
            currentHoleIndex++;
            logDebug(TAG, "switchToNextHole: 切换到洞=" + currentHoleIndex);
        } else {
            currentHoleIndex = 0;
            logDebug(TAG, "switchToNextHole: 从最后一洞循环切换到第一洞");
        }
        // 更新目标球洞指针
        targetHoleIndex = currentHoleIndex;

        // 缓存成绩数据
        long cacheStart = SystemClock.elapsedRealtime();
        cacheScoreData();
        logDebug(TAG, "[PERF] cacheScoreData 耗时: " + (SystemClock.elapsedRealtime() - cacheStart) + "ms");

        logDebug(TAG, "switchToNextHole: 已更新目标球洞指针=" + targetHoleIndex);

        // 切换球洞时重置加载状态
        isFairwayImageLoading = false;

        // 递增holeGeneration，标记洞号已切换
        holeGeneration++;
        logDebug(TAG, "switchToNextHole: 已重置isFairwayImageLoading=false, holeGeneration=" + holeGeneration);

        // 更新UI
        long uiStart = SystemClock.elapsedRealtime();
        updateHoleDisplay();
        logDebug(TAG, "[PERF] updateHoleDisplay 耗时: " + (SystemClock.elapsedRealtime() - uiStart) + "ms");
        logDebug(TAG, "switchToNextHole: 已调用updateHoleDisplay");

        long btnStart = SystemClock.elapsedRealtime();
        updateHitButtonText();
        logDebug(TAG, "[PERF] updateHitButtonText 耗时: " + (SystemClock.elapsedRealtime() - btnStart) + "ms");

        // 球道图加载在最后
        long fairwayStart = SystemClock.elapsedRealtime();
        loadFairwayImageForCurrentHole();
        long fairwayEnd = SystemClock.elapsedRealtime();
        logDebug(TAG, "[PERF] loadFairwayImageForCurrentHole 耗时: " + (fairwayEnd - fairwayStart) + "ms");

        scheduleGpsResetAfterStabilize();

        // 更新推杆按钮状态
        updatePuttButtonState();

        // Timing stops after the fairway image load, so the GPS reset scheduling and the putt
        // button update are not counted. The warning fires above 100 ms.
        long totalCost = fairwayEnd - switchStart;
        logDebug(TAG, "===== switchToNextHole: 结束, 总耗时=" + totalCost + "ms =====");

        if (totalCost > 100) {
            logWarning(TAG, "[PERF] ⚠️ 切洞耗时过长: " + totalCost + "ms");
        }
    }

    /**
     * 切换到上一洞（第一洞循环到最后一洞）
     */
    private void switchToPrevHole() {
        long switchStart = SystemClock.elapsedRealtime();
        logDebug(TAG, "===== switchToPrevHole: 开始, 当前洞=" + currentHoleIndex + " =====");
        int totalHoles = (outHoles != null ? outHoles.size() : 0) +
                (inHoles != null ? inHoles.size() : 0);

        // 先检查并上传当前洞的成绩数据
        long uploadStart = SystemClock.elapsedRealtime();
        // The upload runs before the index changes, so it covers the hole being left.
        checkAndUploadHoleScore(currentHoleIndex);
        logDebug(TAG, "[PERF] checkAndUploadHoleScore 耗时: " + (SystemClock.elapsedRealtime() - uploadStart) + "ms");

        // 切换到上一洞（第一洞循环到最后一洞）
        if (currentHoleIndex > 0) {
            currentHoleIndex--;
            logDebug(TAG, "switchToPrevHole: 切换到洞=" + currentHoleIndex);
        } else {
            currentHoleIndex = totalHoles - 1;
            logDebug(TAG, "switchToPrevHole: 从第一洞循环切换到最后一洞=" + currentHoleIndex);
        }
        // 更新目标球洞指针
        targetHoleIndex = currentHoleIndex;

        // 缓存成绩数据
        long cacheStart = SystemClock.elapsedRealtime();
        cacheScoreData();
        logDebug(TAG, "[PERF] cacheScoreData 耗时: " + (SystemClock.elapsedRealtime() - cacheStart) + "ms");

        logDebug(TAG, "switchToPrevHole: 已更新目标球洞指针=" + targetHoleIndex);

        // 切换球洞时重置加载状态
        isFairwayImageLoading = false;

        // 递增holeGeneration，标记洞号已切换
        holeGeneration++;
        logDebug(TAG, "switchToPrevHole: 已重置isFairwayImageLoading=false, holeGeneration=" + holeGeneration);

        // 更新UI
        long uiStart = SystemClock.elapsedRealtime();
        updateHoleDisplay();
        logDebug(TAG, "[PERF] updateHoleDisplay 耗时: " + (SystemClock.elapsedRealtime() - uiStart) + "ms");
        logDebug(TAG, "switchToPrevHole: 已调用updateHoleDisplay");

        long btnStart = SystemClock.elapsedRealtime();
        updateHitButtonText();
        logDebug(TAG, "[PERF] updateHitButtonText 耗时: " + (SystemClock.elapsedRealtime() - btnStart) + "ms");

        // 球道图加载在最后
        long fairwayStart = SystemClock.elapsedRealtime();
        loadFairwayImageForCurrentHole();
        long fairwayEnd = SystemClock.elapsedRealtime();
        logDebug(TAG, "[PERF] loadFairwayImageForCurrentHole 耗时: " + (fairwayEnd - fairwayStart) + "ms");

        scheduleGpsResetAfterStabilize();

        // 更新推杆按钮状态
        updatePuttButtonState();

        long totalCost = fairwayEnd - switchStart;
        logDebug(TAG, "===== switchToPrevHole: 结束, 总耗时=" + totalCost + "ms =====");

        if (totalCost > 100) {
            logWarning(TAG, "[PERF] ⚠️ 切洞耗时过长: " + totalCost + "ms");
        }
    }

    /**
     * 取消网络监听器
     */
    private void unregisterNetworkCallback() {
        try {
            if (connectivityManager != null && networkCallback != null) {
                // Only unregistered on API 24 (N) and above. Any exception is logged and
                // swallowed, so a callback that was never registered does not crash teardown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    logDebug(TAG, "unregisterNetworkCallback: 网络监听已取消");
                }
            }
        } catch (Exception e) {
            logError(TAG, "unregisterNetworkCallback: 取消网络监听失败", e);
        }
    }

    /**
     * 按球员颜色更新操作按钮区的圆角背景
     */
    private void updateActionBarBorder(int playerIndex) {
        // Only indexes 0 to 3 have a color. Out of range values, including the unselected -1,
        // leave the background unchanged.
        if (playerIndex >= 0 && playerIndex < PLAYER_COLORS.length) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(dpToPx(12));
            drawable.setColor(PLAYER_COLORS[playerIndex]);
            llActionButtons.setBackground(drawable);
        }
    }

    /**
     * 在主线程刷新编辑状态
     */
    private void updateEditableState() {
        // runOnUiThread runs the work at once when already on the main thread, and posts it
        // otherwise.
        runOnUiThread(() -> applyEditableStateOnUi());
    }

    /**
     * 更新击球按钮文字
     * 无落点时为"开球"，有落点后变为"记录落点"
     */
    private void updateHitButtonText() {
        // Without a selected player (-1) or a button, nothing changes, and the tee card visibility
        // is not refreshed either.
        if (activePlayerIndex < 0 || btnHit == null) {
            return;
        }
        boolean hasLandingPoint = hasLandingPointForCurrentPlayer(activePlayerIndex, currentHoleIndex);
        if (hasLandingPoint) {
            btnHit.setText("记录落点");
        } else {
            btnHit.setText("开球");
        }
        logDebug(TAG, "updateHitButtonText: hasLandingPoint=" + hasLandingPoint + ", text=" + btnHit.getText());

        // 更新T区球员卡片的显示状态
        updateTeeCardVisibility();
    }

    /**
     * 更新当前球洞信息显示
     */
    private void updateHoleDisplay() {
        List<ResultGroupPlayers.HoleData> holes = getCurrentHoleList();

        // currentHoleIndex为总索引，9及以上时换算为当前列表中的索引
        int holesIndex = currentHoleIndex;
        // Indexes 9 and above are shifted down by 9, which assumes the front list holds exactly 9
        // holes. For example 12 becomes 3 and 17 becomes 8.
        if (holesIndex >= 9) {
            holesIndex = holesIndex - 9;  // 12→3, 17→8
        }

        // When the index is out of range, the hole name and par keep their old text and only a
        // warning is logged.
        if (holesIndex < holes.size()) {
            ResultGroupPlayers.HoleData hole = holes.get(holesIndex);
            tvCurrentHole.setText(hole.Name);
            tvParValue.setText(String.valueOf(hole.Par));
            logDebug(TAG, "updateHoleDisplay: currentHoleIndex=" + currentHoleIndex + ", index=" + holesIndex + ", holeName=" + hole.Name);
        } else {
            logWarning(TAG, "updateHoleDisplay: 索引越界, currentHoleIndex=" + currentHoleIndex + ", index=" + holesIndex + ", size=" + holes.size());
        }
    }
}
