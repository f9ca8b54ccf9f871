package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import app.mymatch.MyMatchCache;

public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private static final String TAG = "ScorerScoreActivity";
    private static final String EXTRA_NEW_START_HOLE = "newStartHole";
    private static final int PERMISSION_REQUEST_LOCATION = 1001;

    // 视图
    private ScorerRangingView rangingView;
    private GpsDotView gpsDotView;
    private LinearLayout llPlayersContainer;
    private RelativeLayout rlMatchInProgress;

    // 数据
    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.PlayerData> players;
    private List<ResultGroupPlayers.HoleData> outHoles;
    private List<ResultGroupPlayers.HoleData> inHoles;
    private int currentHoleIndex = 0;
    private int targetHoleIndex = -1;
    private int activePlayerIndex = -1;
    private boolean hasUnuploadedScores = false;
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;
    private boolean isGpsBoundsSet = false;
    private boolean isGpsListeningStarted = false;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which reads EXTRA_NEW_START_HOLE through
        // getIntent(), see the new extras rather than the launching ones.
        setIntent(intent);

        String newStartHole = intent.getStringExtra(EXTRA_NEW_START_HOLE);
        new StringBuilder().append("[onNewIntent] newStartHole=").append(newStartHole)
            .append(", 原currentHoleIndex=").append(currentHoleIndex).append(", 原targetHoleIndex=").append(targetHoleIndex);

        if (newStartHole != null && !newStartHole.isEmpty()) {
            logDebug(TAG, "onNewIntent: 收到新出发洞=" + newStartHole);
            try {
                // Hole count is the out list plus the in list, e.g. 9 + 9 = 18. When neither list
                // is loaded yet, 18 is used so the start hole can still be parsed.
                int totalHoles = (outHoles != null ? outHoles.size() : 0) + (inHoles != null ? inHoles.size() : 0);
                if (totalHoles == 0) {
                    totalHoles = 18;
                }
                currentHoleIndex = parseStartHoleToIndex(newStartHole.toUpperCase(), totalHoles);
                // The target hole is set to the same index, so both point at the new start hole.
                targetHoleIndex = currentHoleIndex;

                logDebug(TAG, "onNewIntent: 跳转到洞 index=" + currentHoleIndex);

                // 更新显示
                updateHoleDisplay();
                loadFairwayImageForCurrentHole();
                loadHoleData();
            } catch (Exception e) {
                // Any failure while parsing or reloading is caught so onNewIntent never throws.
                // Indices assigned before the failing step stay changed.
                logError(TAG, "onNewIntent: 处理出发洞失败", e);
            }
        }
    }

    // 分数状态
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();
    private List<ShotRecord> undoHistory = new ArrayList<>();
    private Set<Integer> dirtyHoles = ConcurrentHashMap.newKeySet();

    private LinearLayout llPlayersListNotStarted;

    // GPS相关
    private GpsStateManager gpsStateManager;

    /**
     * The digest covers only the records stored for holeIndex, which may be absent for a hole with
     * no shots.
     */
    private String calculateHoleScoreMd5(int holeIndex, Map<Integer, List<ShotRecord>> holeScoreRecords2) {
        List<ShotRecord> holeRecords = holeScoreRecords2.get(holeIndex);
        return ShotRecordHelper.computeDigest(holeRecords);
    }

    /**
     * 调试日志输出已关闭（空实现）
     */
    private static void logDebug(String tag, String message) {
    }

    private static void logError(String tag, String message) {
    }

    private static void logError(String tag, String message, Throwable tr) {
    }

    private static void logError(String tag, Throwable tr) {
    }

    private static void logWarning(String tag, String message) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // GPS listening and the recovery check stop whenever the screen leaves the foreground.
        stopGpsListening();
        stopGpsRecoveryCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1002 reloads the cached match and builds the screen on grant. On denial it
        // shows a message and finishes, because scoring cannot run.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                currentMatch = MyMatchCache.getInstance().load(mContext);

                initViews();
                loadData();
                checkMatchStatus();
            } else {
                Toast.makeText(this, "未授予存储权限，无法使用记分功能", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // GPS权限请求结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                logDebug(TAG, "onRequestPermissionsResult: GPS权限已授予");
                // 检查GPS是否开启
                if (!gpsStateManager.isGpsEnabled()) {
                    logDebug(TAG, "onRequestPermissionsResult: GPS未开启，提示用户开启");
                    showGpsEnableDialog();
                } else {
                    logDebug(TAG, "onRequestPermissionsResult: GPS已开启，启动监听");
                    startGpsListening();
                    Toast.makeText(this, "GPS权限已授予，定位功能已启动", Toast.LENGTH_SHORT).show();

                    // 权限授予成功后，强制重新获取当前位置并显示蓝点
                    if (rangingView != null) {
                        logDebug(TAG, "onRequestPermissionsResult: 强制获取当前位置并显示蓝点");

                        // 1. 确保GpsManager已附加
                        GpsManager.getInstance().attach();

                        // 2. 尝试获取最后一次已知位置（如果有缓存）
                        try {
                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager != null) {
                                // 获取最后一次已知GPS位置
                                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (lastLocation != null) {
                                    double lat = lastLocation.getLatitude();
                                    double lng = lastLocation.getLongitude();
                                    currentLatitude = lat;
                                    currentLongitude = lng;
                                    logDebug(TAG, "onRequestPermissionsResult: 获取到最后已知位置, lat=" + lat + ", lng=" + lng);

                                    // 立即更新蓝点位置
                                    rangingView.convertGPSToCoordinate(lat, lng);
                                } else {
                                    logDebug(TAG, "onRequestPermissionsResult: 无最后已知位置，等待GpsManager的onLocation回调");
                                }
                            }
                        } catch (Exception e) {
                            logError(TAG, "onRequestPermissionsResult: 获取最后位置失败", e);
                        }
                    }
                }
            } else {
                logWarning(TAG, "onRequestPermissionsResult: GPS权限被拒绝");
                Toast.makeText(this, "需要位置权限才能使用GPS定位功能", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // llPlayersContainer is null until the views are built, so onResume does nothing before
        // then.
        if (llPlayersContainer == null) return; // 未初始化时跳过

        // 重新从缓存加载最新的比赛数据（记分页）
        MyMatchItem newMatch = MyMatchCache.getInstance().load(mContext);
        new StringBuilder().append("[onResume] newMatch.MatchId=").append(newMatch != null ? newMatch.MatchId : "null")
            .append(", currentMatch.MatchId=").append(currentMatch != null ? currentMatch.MatchId : "null")
            .append(", currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=").append(targetHoleIndex)
            .append(", newStartHole=").append(getIntent().getStringExtra(EXTRA_NEW_START_HOLE));

        // 如果是同一个比赛，只需要更新数据，保留本地击球记录
        if (newMatch != null && newMatch.MatchId > 0 && currentMatch != null && newMatch.MatchId == currentMatch.MatchId) {
            logDebug(TAG, "onResume: 比赛ID相同，保留本地击球记录, MatchId=" + newMatch.MatchId);
            new StringBuilder().append("[onResume] 同比赛路径, currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=").append(targetHoleIndex);

            // 更新currentMatch为最新数据
            currentMatch = newMatch;

            // 重新加载球员和洞数数据，但保留holeScoreRecords
            loadGroupPlayers();
            loadHoleData();
        } else if (newMatch != null && newMatch.MatchId > 0) {
            // 比赛ID不一致，说明切换到了新比赛，需要清空本地记录

            logDebug(TAG, "onResume: 检测到新的比赛数据，重新加载, oldMatchId=" + (currentMatch != null ? currentMatch.MatchId : 0) + ", newMatchId=" + newMatch.MatchId);
            // A different match drops all local scores, undo history and dirty holes, and returns
            // to hole index 0. targetHoleIndex is left as it was.
            currentMatch = newMatch;
            // 清空旧数据
            players = null;
            outHoles = null;
            inHoles = null;
            holeScoreRecords.clear();
            dirtyHoles.clear();
            undoHistory.clear();
            currentHoleIndex = 0;
            activePlayerIndex = -1;
            hasUnuploadedScores = false;
            if (llPlayersContainer != null) llPlayersContainer.removeAllViews();
            if (llPlayersListNotStarted != null) llPlayersListNotStarted.removeAllViews();
            loadData();
            checkMatchStatus();
            new StringBuilder().append("[onResume] 新比赛路径完成, currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=").append(targetHoleIndex);
        }

        // 如果球道地图已加载但GPS监听未启动，尝试启动
        if (isGpsBoundsSet && !isGpsListeningStarted && rlMatchInProgress != null && rlMatchInProgress.getVisibility() == View.VISIBLE) {
            logDebug(TAG, "onResume: 球道地图已加载但GPS监听未启动，现在启动");
            startGpsListening();
            logDebug(TAG, "onResume: GPS监听已启动，等待onLocation回调提供实时坐标（不使用缓存）");
        }
    }

    @Override
    public void onStatus(boolean enabled) {
        // Only a change to disabled is handled, and nothing is shown to the user.
        if (!enabled) {
            runOnUiThread(() -> {
                logDebug(TAG, "onStatus: GPS状态变为不可用（不显示拔线通知）");
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && gpsDotView != null && rangingView != null) {
            // 确保 GpsDotView 已添加到布局中（如果首次未添加）
            ViewGroup parent = (ViewGroup) rangingView.getParent();
            // gpsDotView is added only while it has no parent, so repeated focus gains never
            // re-add it; adding a view that already has a parent would throw
            // IllegalStateException.
            if (parent != null && gpsDotView.getParent() == null) {
                parent.addView(gpsDotView);
                logDebug(TAG, "onWindowFocusChanged: GpsDotView已添加到布局中");
            }
        }
    }
}
