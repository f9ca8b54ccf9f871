package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;

import app.mymatch.MyMatchCache;

/**
 * 记分员成绩录入界面
 * <p>
 * 功能：
 * - 显示当前洞的球员成绩（杆数/推杆/罚杆）
 * - 支持撤销和删除已记录的落点
 * - 支持洞之间切换
 * - 支持查看成绩卡（ScoreCardActivity）
 * - 支持GPS定位和测距（ScorerRangingView）
 * </p>
 */
@SuppressWarnings({"unused", "deprecation", "unchecked"})
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private ImageView ivGpsRestore;  // GPS恢复按钮
    private ImageView ivNetworkStatus;  // 网络状态指示灯

    private LinearLayout llScoreCard;

    private LinearLayout llScoreCardContainer;

    private LinearLayout llPlayerNameHeader;

    private LinearLayout llTeeCard;

    private LinearLayout llTeeButtonsRow;

    private Button btnTrackPoint;  // 开球点/记录落点

    private Button btnObPoint;


    private TextView tvPlayerNameHeader;

    private TextView tvScoreValue;

    private TextView tvPuttsValue;

    private TextView tvPenaltyValue;

    private TextView tvTeeScore;

    private TextView tvTeePutts;

    private TextView tvTeePenalty;

    private ScorerRangingView rangingView;

    private GpsDotView gpsDotView;


    private MyMatchItem currentMatch;

    private List<ResultGroupPlayers.PlayerData> players;

    private List<ResultGroupPlayers.HoleData> outHoles;

    private List<ResultGroupPlayers.HoleData> inHoles;

    private List<Hole> allHolesData = new ArrayList<>();

    private int currentHoleIndex = 0;

    // -1 until a start hole is chosen in onActivityResult.
    private int targetHoleIndex = -1;

    // -1 means no player is selected. Valid values index PLAYER_COLORS and players.
    private int activePlayerIndex = -1;

    // 0.0 until the first fix that passes the accuracy check.
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    private static final int[] PLAYER_COLORS = {
        Color.parseColor("#BF4900"),
        Color.parseColor("#0066FF"),
        Color.parseColor("#FF9500"),
        Color.parseColor("#00A711")
    };

    private boolean isGpsListeningStarted = false;

    private boolean isHeartbeatRunning = false;

    // Elapsed-realtime milliseconds of the last GPS callback, including fixes rejected for low
    // accuracy.
    private long lastGpsCallbackTime = 0L;

    // ==================== 上传和 GPS 恢复相关 ====================


    private UploadQueueManager uploadQueueManager;


    private GpsStateManager gpsStateManager;

    /**
     * 更新当前选中球员的成绩卡（杆数、推杆、罚杆）
     * 未选中球员时隐藏成绩卡
     */
    private void updateScoreCard() {
        // An index of -1 means no player is selected, so both the card and the header are hidden.
        if (activePlayerIndex < 0) {
            llScoreCardContainer.setVisibility(View.GONE);
            llPlayerNameHeader.setVisibility(View.GONE);
            return;
        }

        llScoreCardContainer.setVisibility(View.VISIBLE);
        llPlayerNameHeader.setVisibility(View.VISIBLE);

        // Only four colours exist, so activePlayerIndex must stay in 0..3 here. A fifth player
        // index would throw ArrayIndexOutOfBoundsException.
        final int playerColor = PLAYER_COLORS[activePlayerIndex];
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so only the top two corners are rounded by 8 dp.
        drawable.setCornerRadii(new float[]{dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8), 0, 0, 0, 0});
        drawable.setColor(playerColor);
        llPlayerNameHeader.setBackground(drawable);

        // The bounds check guards only the name lookup. The scores below are still read for
        // activePlayerIndex when players is null or shorter.
        if (players != null && activePlayerIndex < players.size()) {
            ResultGroupPlayers.PlayerData player = players.get(activePlayerIndex);
            tvPlayerNameHeader.setText(getPlayerName(player));
        }

        int score = getScoreForPlayerIndex(activePlayerIndex);
        int putts = getPuttCountForPlayerIndex(activePlayerIndex);
        int penalty = getPenaltyCountForPlayerIndex(activePlayerIndex);

        tvScoreValue.setText(String.valueOf(score));
        tvScoreValue.setTextColor(Color.BLACK);
        tvPuttsValue.setText(String.valueOf(putts));
        tvPuttsValue.setTextColor(Color.BLACK);
        tvPenaltyValue.setText(String.valueOf(penalty));
        tvPenaltyValue.setTextColor(Color.BLACK);

        if (tvTeeScore != null) {
            tvTeeScore.setText("Score:" + score);
        }
        if (tvTeePutts != null) {
            tvTeePutts.setText("Putts:" + putts);
        }
        if (tvTeePenalty != null) {
            tvTeePenalty.setText("Pen:" + penalty);
        }

        // These run after the values are set, so the visibility and putt-button state match the
        // selected player and hole.
        updateTeeCardVisibility();
        updatePuttButtonState();

    }

    /**
     * 更新Tee统计卡和按钮的显示状态
     * Tee统计卡始终显示；当前选中球员在当前洞有落点坐标时，显示OB按钮和按钮行，否则隐藏
     */
    private void updateTeeCardVisibility() {
        // With no selected player, or before the tee card is bound, the current layout is left as
        // it is.
        if (activePlayerIndex < 0 || llTeeCard == null) {
            return;
        }

        boolean hasLandingPoint = hasLandingPointForCurrentPlayer(activePlayerIndex, currentHoleIndex);

        // Whenever a player is selected, the tee card replaces the old score card.
        if (llScoreCard != null) {
            llScoreCard.setVisibility(View.GONE);
        }

        llTeeCard.setVisibility(View.VISIBLE);

        // OB and the button row appear only after a landing point exists on this hole. Until then
        // the main button reads as the tee point.
        if (hasLandingPoint) {
            if (btnTrackPoint != null) {
                btnTrackPoint.setText("记录落点");
            }
            if (btnObPoint != null) {
                btnObPoint.setVisibility(View.VISIBLE);
            }
            if (llTeeButtonsRow != null) {
                llTeeButtonsRow.setVisibility(View.VISIBLE);
            }
        } else {
            if (btnTrackPoint != null) {
                btnTrackPoint.setText("开球点");
            }
            if (btnObPoint != null) {
                btnObPoint.setVisibility(View.GONE);
            }
            if (llTeeButtonsRow != null) {
                llTeeButtonsRow.setVisibility(View.GONE);
            }
        }
    }

    // ==================== 供内部类访问的方法 ====================

    public static List accessInHoles(ScorerScoreActivity activity) {
        return activity.inHoles;
    }

    public static void accessStopGpsTimer(ScorerScoreActivity activity) {
        activity.stopGpsTimer();
    }

    public static boolean accessIsGpsListeningStarted(ScorerScoreActivity activity) {
        return activity.isGpsListeningStarted;
    }

    public static void accessUpdateHoleDisplay(ScorerScoreActivity activity) {
        activity.updateHoleDisplay();
    }

    public static boolean accessIsHeartbeatRunning(ScorerScoreActivity activity) {
        return activity.isHeartbeatRunning;
    }

    public static void accessUpdateMapDisplay(ScorerScoreActivity activity, boolean animate) {
        activity.updateMapDisplay(animate);
    }

    public static ImageView accessIvGpsRestore(ScorerScoreActivity activity) {
        return activity.ivGpsRestore;
    }

    public static void accessLogDebug(String tag, String message) {
        logDebug(tag, message);
    }

    public static ImageView accessIvNetworkStatus(ScorerScoreActivity activity) {
        return activity.ivNetworkStatus;
    }

    public static void accessLogError(String tag, String message) {
        logError(tag, message);
    }

    /**
     * 打开成绩卡页面，传递前9洞和后9洞数据
     */
    private void viewScoreCard() {
        Intent intent = new Intent(this, ScoreCardActivity.class);
        if (outHoles != null && !outHoles.isEmpty()) {
            // The lists are copied into ArrayList so they can be put as extras. Null or empty
            // lists add no extra at all.
            intent.putExtra("outHoles", new ArrayList<>(outHoles));
            logDebug("ScorerScoreActivity", "viewScoreCard: 传递前9洞数据，数量=" + outHoles.size());
        }
        if (inHoles != null && !inHoles.isEmpty()) {
            intent.putExtra("inHoles", new ArrayList<>(inHoles));
            logDebug("ScorerScoreActivity", "viewScoreCard: 传递后9洞数据，数量=" + inHoles.size());
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            logDebug("ScorerScoreActivity", "onActivityResult: 从SelectHoleActivity返回, resultCode=" + resultCode);

            if (resultCode == RESULT_OK && data != null) {
                String startHole = data.getStringExtra("startHole");
                logDebug("ScorerScoreActivity", "onActivityResult: 用户选择出发洞=" + startHole);

                // With RESULT_OK but a missing or empty startHole, none of the loading steps below
                // run.
                if (startHole != null && !startHole.isEmpty()) {
                    try {
                        // A null outHoles counts as 9 holes and a null inHoles as 0. For example,
                        // 9 out and 9 in give 18, and any parsed index of 18 or more falls back to
                        // 0.
                        int totalHoles = (outHoles != null ? outHoles.size() : 9) + 
                                       (inHoles != null ? inHoles.size() : 0);
                        currentHoleIndex = parseStartHoleToIndex(startHole, totalHoles);
                        
                        if (currentHoleIndex >= totalHoles) {
                            logWarning("ScorerScoreActivity", "onActivityResult: 计算出的索引=" + currentHoleIndex + 
                                     " >= totalHoles=" + totalHoles + ", 修正为0");
                            currentHoleIndex = 0;
                        }
                        
                        targetHoleIndex = currentHoleIndex;
                        
                        logDebug("ScorerScoreActivity", "onActivityResult: 解析后的currentHoleIndex=" + currentHoleIndex + 
                               ", totalHoles=" + totalHoles);

                        // Score data is cached only on this success path. The fallback paths below
                        // skip it.
                        cacheScoreData();

                        checkMatchStatus();
                        updateHoleDisplay();

                        loadFairwayImageForCurrentHole();
                        loadHoleData();
                        loadGroupPlayers();
                        checkGpsPermissionEarly();
                        
                        logDebug("ScorerScoreActivity", "onActivityResult: 完整初始化流程已完成");
                    } catch (Exception e) {
                        logError("ScorerScoreActivity", "onActivityResult: 解析出发洞失败", e);
                        currentHoleIndex = 0;
                        targetHoleIndex = 0;
                        checkMatchStatus();
                        updateHoleDisplay();
                        loadFairwayImageForCurrentHole();
                        loadHoleData();
                        loadGroupPlayers();
                        checkGpsPermissionEarly();
                    }
                }
            } else {
                logDebug("ScorerScoreActivity", "onActivityResult: 用户未选择出发洞，使用默认A1");
                currentHoleIndex = 0;
                targetHoleIndex = 0;
                checkMatchStatus();
                updateHoleDisplay();
                loadFairwayImageForCurrentHole();
                loadHoleData();
                loadGroupPlayers();
                checkGpsPermissionEarly();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 检查是否还有未上传的成绩
        if (hasPendingUploads()) {
            showBackConfirm("还有未上传的成绩，确定要返回吗？");
            return;
        }

        int unrecordedCount = getUnrecordedHoleCount();
        if (unrecordedCount > 0) {
            showBackConfirm("还有" + unrecordedCount + "个球洞未记录成绩，确定要返回吗？");
        } else {
            logDebug("ScorerScoreActivity", "onBackPressed: 所有成绩已记录并上传，直接返回");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Several ids route to the same handler, so those buttons act the same way.
        if (v.getId() == 2131297120) {
            onBackPressed();
        } else if (v.getId() == 2131297234) {
            viewScoreCard();
        } else if (v.getId() == 2131297211) {
            switchToPrevHole();
        } else if (v.getId() == 2131297191) {
            switchToNextHole();
        } else if (v.getId() == 2131297155) {
            toggleGpsLocation();
        } else if (v.getId() == 2131297256) {
            showUndoConfirm();
        } else if (v.getId() == 2131297142) {
            showDeleteConfirm();
        } else if (v.getId() == 2131296486) {
            handleHit();
        } else if (v.getId() == 2131296511) {
            handlePutt();
        } else if (v.getId() == 2131296501) {
            handlePenalty();
        } else if (v.getId() == 2131296496) {
            handleOB();
        } else if (v.getId() == 2131296539) {
            handleHit();
        } else if (v.getId() == 2131296497) {
            handleOB();
        } else if (v.getId() == 2131296537) {
            handlePutt();
        } else if (v.getId() == 2131296536) {
            handlePenalty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logDebug("ScorerScoreActivity", "===== [DEBUG] onCreate: 开始 =====");
        try {
            // 全屏且无标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: 窗口设置成功");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: 窗口设置失败", e);
        }
        super.onCreate(savedInstanceState);
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: super.onCreate 调用成功");
        try {
            setContentView(2131493032, false);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: setContentView 调用成功");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: setContentView 失败", e);
        }
        if (mContext == null) {
            mContext = this;
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: mContext 初始化成功");
        }
        try {
            initViews();
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: initViews 调用成功");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: initViews 失败", e);
        }
        // Without storage permission, onCreate ends before currentMatch is loaded and loadData is
        // never called from here.
        if (!checkStoragePermission()) {
            logWarning("ScorerScoreActivity", "[DEBUG] onCreate: 存储权限未授予，等待用户授权");
            return;
        }
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: 开始加载 currentMatch");
        currentMatch = MyMatchCache.getInstance().getCurrentMatch(mContext);
        String newStartHole = getIntent().getStringExtra("newStartHole");
        StringBuilder builder = new StringBuilder().append("[onCreate] newStartHole=").append(newStartHole)
                .append(", MatchId=");
        builder.append(currentMatch != null ? (Object) Integer.valueOf(currentMatch.MatchId) : "null")
                .append(", currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=")
                .append(targetHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: currentMatch=" + (currentMatch != null ? "非空" : "空"));
        if (currentMatch != null) {
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: MatchId=" + currentMatch.MatchId);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: StartHole=" + currentMatch.StartHole);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: MatchName=" + currentMatch.MatchName);
            logDebug("ScorerScoreActivity",
                    "[DEBUG] onCreate: OutId=" + currentMatch.OutId + ", InId=" + currentMatch.InId);
        }
        // A missing match closes the screen, because loadData needs currentMatch.
        if (currentMatch == null) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: currentMatch 为 null，无法继续");
            Toast.makeText(this, "比赛数据加载失败，请返回重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: 准备调用 loadData");
        loadData();
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: loadData 调用完成");
    }

    @Override
    public void onDestroy() {
        // After this block the hole and player lists are null, so the static access methods return
        // null from here on.
        super.onDestroy();
        logDebug("ScorerScoreActivity", "onDestroy: 清理资源");
        stopHeartbeat();
        cancelGpsReset();
        // The manager is released once and then nulled, so it cannot be used again after destroy.
        if (uploadQueueManager != null) {
            uploadQueueManager.release();
            uploadQueueManager = null;
        }
        unregisterNetworkCallback();
        stopGpsRecoveryCheck();
        stopGpsTimer();
        currentMatch = null;
        players = null;
        outHoles = null;
        inHoles = null;
        allHolesData = null;
    }

    @Override
    public void onLocation(Location location) {
        logDebug("ScorerScoreActivity", "===== [DEBUG_GPS_RESTORE] onLocation: GPS回调触发 =====");
        if (location == null) {
            logWarning("ScorerScoreActivity", "[DEBUG_GPS_RESTORE] onLocation: \u26a0\ufe0f location为空");
            return;
        }
        if (rangingView == null) {
            logWarning("ScorerScoreActivity", "[DEBUG_GPS_RESTORE] onLocation: \u26a0\ufe0f rangingView为空");
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        logDebug("ScorerScoreActivity",
                "[DEBUG_GPS_RESTORE] onLocation: 收到新GPS坐标 lat=" + latitude + ", lng=" + longitude);
        // 精度不足时也记录回调时间
        lastGpsCallbackTime = SystemClock.elapsedRealtime();
        float accuracy = location.getAccuracy();
        logDebug("ScorerScoreActivity",
                "onLocation: GPS坐标, lat=" + latitude + ", lng=" + longitude + ", accuracy=" + accuracy + "米");
        // Fixes reporting worse than 50 m accuracy are dropped before the stored coordinates
        // change, so currentLatitude and currentLongitude keep the last fix that passed this
        // check.
        if (accuracy > 50.0F) {
            logWarning("ScorerScoreActivity",
                    "onLocation: GPS精度过低(" + accuracy + "米)，忽略此次更新（但已记录回调时间）");
            return;
        }
        logDebug("ScorerScoreActivity", "onLocation: gpsStateManager.isOpenLocation=" + gpsStateManager.isOpenLocation());
        // The coordinates are stored in both modes. In manual mode they are kept but not passed to
        // rangingView.
        currentLatitude = latitude;
        currentLongitude = longitude;
        logDebug("ScorerScoreActivity",
                "onLocation: 已更新currentLatitude=" + currentLatitude + ", currentLongitude=" + currentLongitude);
        if (gpsStateManager.isOpenLocation()) {
            logDebug("ScorerScoreActivity", "[onLocation] 实时定位模式，调用convertGPSToCoordinate");
            rangingView.convertGPSToCoordinate(latitude, longitude);
            if (gpsDotView != null) {
                logDebug("ScorerScoreActivity", "[onLocation] gpsDotView可见性=" + gpsDotView.getVisibility()
                        + ", isRealtimeMode=" + gpsDotView.isRealtimeMode());
            }
        } else {
            logWarning("ScorerScoreActivity", "[onLocation] 手动定位模式，忽略GPS更新");
        }
        logDebug("ScorerScoreActivity", "===== onLocation: 结束 =====");
    }

}
