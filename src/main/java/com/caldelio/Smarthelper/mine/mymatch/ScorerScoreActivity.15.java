package com.caldelio.Smarthelper.mine.mymatch;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private static final String TAG = "ScorerScoreActivity";

    /** 当前比赛信息 */
    private MyMatchItem currentMatch;

    private List<ResultGroupPlayers.PlayerData> players;

    /** 所有球洞数据 */
    private List<Hole> allHolesData = new ArrayList<>();

    private int currentHoleIndex = 0;

    /** 是否有未上传成功的成绩 */
    private boolean hasUnuploadedScores = false;

    /**
     * Shot records are keyed by hole index. The concurrent map allows reads and writes from the
     * network and GPS callbacks.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    /** 上传成绩到云端 */
    private void submitHoleScore(final int holeIndex, final UploadQueueManager.UploadCallback callback) {
        logDebug(TAG, "submitHoleScore: 开始提交球洞" + holeIndex + "的成绩");
        List<ShotRecord> recordsToSubmit = holeScoreRecords.get(holeIndex);
        // Having nothing to send is reported to the callback as a success.
        if (recordsToSubmit == null || recordsToSubmit.isEmpty()) {
            logDebug(TAG, "submitHoleScore: 球洞" + holeIndex + "没有击球记录，跳过提交");
            hasUnuploadedScores = false;
            if (callback != null) {
                callback.onUploadSuccess(holeIndex);
            }
            return;
        }
        
        // The copy keeps the grouping and the log loop below independent of later changes to the
        // list stored in holeScoreRecords.
        final List<ShotRecord> finalRecords = new ArrayList<>(recordsToSubmit);
        
        if (holeIndex >= allHolesData.size()) {
            logError(TAG, "submitHoleScore: 球洞索引越界, holeIndex=" + holeIndex + ", allHolesData.size=" + allHolesData.size());
            hasUnuploadedScores = false;
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "球洞索引越界");
            }
            return;
        }
        Hole hole = allHolesData.get(holeIndex);
        int par = 4;
        // Integer.parseInt throws NumberFormatException on non-numeric text. Only null falls back
        // to par 4 and fairway 0.
        if (hole.HolePar != null) {
            par = Integer.parseInt(hole.HolePar);
        }
        int fairwayId = 0;
        if (hole.HoleId != null) {
            fairwayId = Integer.parseInt(hole.HoleId);
        }
        
        int branchId = 0;
        // Indices 0-8 use the match's OutId and 9 and up use InId. A zero id falls back to 101 or
        // 102.
        if (holeIndex < 9) {
            branchId = currentMatch.OutId != 0 ? currentMatch.OutId : 101;
        } else {
            branchId = currentMatch.InId != 0 ? currentMatch.InId : 102;
        }
        // The serial is 1-based, so index 9 is sent as 10.
        int serial = holeIndex + 1;
        
        int groupId = 0;
        int round = 1;
        // Only the first group's id and round are used. Without groups, 0 and round 1 are sent.
        if (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
            MyMatchItem.GroupInfo groupInfo = currentMatch.GroupList.get(0);
            groupId = groupInfo.GroupId;
            round = groupInfo.Round;
        }
        
        // Records are grouped per player in a HashMap, so the scorecard order is not guaranteed to
        // follow player index.
        Map<Integer, List<ShotRecord>> playerRecords = new HashMap<>();
        for (ShotRecord record : finalRecords) {
            int playerIndex = record.playerIndex;
            if (!playerRecords.containsKey(playerIndex)) {
                playerRecords.put(playerIndex, new ArrayList<>());
            }
            playerRecords.get(playerIndex).add(record);
        }
        
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\"GroupScores\":[{\"ScorecardList\":[");
        
        boolean isFirst = true;
        int skippedPlayerCount = 0;
        for (Map.Entry<Integer, List<ShotRecord>> entry : playerRecords.entrySet()) {
            int playerIndex = entry.getKey();
            List<ShotRecord> records = entry.getValue();
            
            // Records whose playerIndex has no matching player are dropped here without being
            // counted as skipped.
            if (playerIndex >= players.size()) continue;
            
            boolean isComplete = isPlayerHoleComplete(records);
            // Players judged incomplete are left out of the body, while the other players on the
            // same hole are still uploaded.
            if (!isComplete) {
                skippedPlayerCount++;
                logDebug(TAG, "submitHoleScore: 球员" + playerIndex + " 未完成该洞（REGULAR<2），跳过上传");
                continue;
            }
            
            ResultGroupPlayers.PlayerData player = players.get(playerIndex);
            int playerId = player.PlayerId;
            
            int score = 0, putting = 0, penalty = 0, da = 0;
            
            int regularShotCount = 0;
            for (ShotRecord record : records) {
                if (record.shotType == ShotType.REGULAR) {
                    regularShotCount++;
                    // Penalties are summed over every REGULAR record, including the tee record
                    // that is skipped as a stroke. For example, tee, REGULAR, REGULAR with penalty
                    // 1, PUTT, PUTT gives 2 strokes + 2 putts + 1 penalty = score 5.
                    penalty += record.penaltyCount;
                    // The first REGULAR record is the tee position and does not count as a stroke
                    if (regularShotCount == 1) {
                        // DA becomes 1 once any REGULAR record exists, and the tee record itself
                        // does not add to the score.
                        da = 1;
                        continue;
                    }
                    score++;
                } else if (record.shotType == ShotType.PUTT) {
                    putting++;
                    score++;
                }
            }
            
            score += penalty;
            // The post-decrement logs the raw REGULAR count first, then the count without the tee
            // record in the formula. The variable is not read again after this line.
            logDebug(TAG, "submitHoleScore: 球员" + playerIndex + "成绩计算 - REGULAR=" + regularShotCount-- + "(含开球点), PUTT=" + putting + ", PENALTY=" + penalty + ", totalScore=" + score + "(计算公式: " + regularShotCount + " + " + putting + " + " + penalty + ")");
            
            double longitude = 0;
            double latitude = 0;
            // The last record with both coordinates above zero gives the scorecard position. If no
            // record qualifies, 0,0 is sent.
            for (int i = records.size() - 1; i >= 0; i--) {
                ShotRecord record = records.get(i);
                if (record.latitude > 0 && record.longitude > 0) {
                    longitude = record.longitude;
                    latitude = record.latitude;
                    break;
                }
            }
            
            if (!isFirst) {
                jsonBuilder.append(",");
            }
            
            jsonBuilder.append("{");
            jsonBuilder.append("\"PlayerId\":").append(playerId).append(",");
            jsonBuilder.append("\"MatchId\":").append(currentMatch.MatchId).append(",");
            jsonBuilder.append("\"GroupId\":").append(groupId).append(",");
            jsonBuilder.append("\"Round\":").append(round).append(",");
            jsonBuilder.append("\"CourseId\":").append(currentMatch.CourseId).append(",");
            jsonBuilder.append("\"BranchId\":").append(branchId).append(",");
            jsonBuilder.append("\"FairwayId\":").append(fairwayId).append(",");
            jsonBuilder.append("\"Serial\":").append(serial).append(",");
            jsonBuilder.append("\"TeeType\":1,");
            jsonBuilder.append("\"Longitude\":").append(longitude).append(",");
            jsonBuilder.append("\"Latitude\":").append(latitude).append(",");
            jsonBuilder.append("\"Par\":").append(par).append(",");
            jsonBuilder.append("\"Score\":").append(score).append(",");
            jsonBuilder.append("\"Putting\":").append(putting).append(",");
            jsonBuilder.append("\"Penalty\":").append(penalty).append(",");
            jsonBuilder.append("\"DA\":").append(da).append(",");
            jsonBuilder.append("\"GIR\":0,");
            jsonBuilder.append("\"Status\":1,");
            
            // The track list holds only REGULAR records. Putts appear only in the Putting total.
            jsonBuilder.append("\"TrackRecordList\":[");
            int hitNumber = 0;
            boolean isFirstRecord = true;
            double lastLatitude = 0;
            double lastLongitude = 0;
            
            for (ShotRecord record : records) {
                if (record.shotType == ShotType.REGULAR) {
                    hitNumber++;
                    if (!isFirstRecord) {
                        jsonBuilder.append(",");
                    }
                    
                    double currentLatitude = record.latitude;
                    double currentLongitude = record.longitude;
                    
                    double distance = 0;
                    // Distance runs from the previous REGULAR record. It is 0 for the tee shot,
                    // and also 0 when the previous record had no positive fix, because the
                    // previous position is updated even when the current one is zero.
                    if (hitNumber > 1 && lastLatitude > 0 && lastLongitude > 0) {
                        distance = calculateDistance(lastLatitude, lastLongitude, currentLatitude, currentLongitude);
                    }
                    
                    lastLatitude = currentLatitude;
                    lastLongitude = currentLongitude;
                    
                    jsonBuilder.append("{");
                    jsonBuilder.append("\"Serial\":").append(hitNumber).append(",");
                    // The tee record is sent with FairwayHit 0, and every later shot with 1.
                    jsonBuilder.append("\"FairwayHit\":").append(hitNumber == 1 ? 0 : 1).append(",");
                    jsonBuilder.append("\"ClubsId\":").append(record.clubsId).append(",");
                    jsonBuilder.append("\"ClubsType\":").append(record.clubsType).append(",");
                    
                    // The tee record always sends terrain 0, whatever was recorded.
                    int terrianValue = (hitNumber == 1) ? 0 : record.terrian;
                    jsonBuilder.append("\"Terrian\":").append(terrianValue).append(",");
                    logDebug(TAG, "[DEBUG_UPLOAD_SCORE] Serial=" + hitNumber + ", terrian=" + terrianValue + ", record.terrian=" + record.terrian);
                    jsonBuilder.append("\"Longitude\":").append(record.longitude).append(",");
                    jsonBuilder.append("\"Latitude\":").append(record.latitude).append(",");
                    // Distance is formatted to one decimal, so 152.46 becomes 152.5.
                    jsonBuilder.append("\"Distance\":").append(String.format("%.1f", distance)).append(",");
                    jsonBuilder.append("\"Penalty\":").append(record.penaltyCount);
                    jsonBuilder.append("}");
                    
                    isFirstRecord = false;
                }
            }
            
            jsonBuilder.append("]");
            jsonBuilder.append("}");
            
            isFirst = false;
        }
        
        jsonBuilder.append("]}]}");
        
        String scoreJson = jsonBuilder.toString();
        logDebug(TAG, "==================== [DEBUG_UPLOAD_SCORE] 开始上传成绩到云端 ====================");
        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 球洞索引=" + currentHoleIndex + ", 球洞名称=" + (currentHoleIndex < 9 ? "A" : "B") + (currentHoleIndex % 9 + 1));
        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 提交JSON=" + scoreJson);
        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] JSON长度=" + scoreJson.length());
        
        // This loop only writes logs and does not change the request body.
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                ResultGroupPlayers.PlayerData player = players.get(i);
                int playerScore = getScoreForPlayerIndex(i);
                int playerPutting = getPuttCountForPlayerIndex(i);
                int playerPenalty = getPenaltyCountForPlayerIndex(i);
                int playerOutCount = 0;
                int playerHitCount = 0;
                for (ShotRecord record : finalRecords) {
                    if (record.playerIndex == i) {
                        if (record.terrian == 5) {
                            playerOutCount++;
                        }
                        if (record.shotType == ShotType.REGULAR) {
                            playerHitCount++;
                        }
                        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 球员" + i + " 记录: terrian=" + record.terrian + ", penalty=" + record.penaltyCount + ", 类型=" + record.shotType);
                    }
                }
                logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 球员" + i + "(" + player.PlayerName + "): 总成绩=" + playerScore + ", 推杆=" + playerPutting + ", 罚杆=" + playerPenalty + ", OB次数=" + playerOutCount + ", 击球次数=" + playerHitCount);
            }
        }
        if (skippedPlayerCount > 0) {
            logDebug(TAG, "submitHoleScore: 球洞" + holeIndex + " 跳过" + skippedPlayerCount + "个未完成球员，上传其余已完成球员");
        }
        logDebug(TAG, "==================== [DEBUG_UPLOAD_SCORE] 结束上传成绩 ====================");
        
        // In network test mode the request is not sent and a failure is reported.
        // hasUnuploadedScores is not changed on this path.
        if (!NetworkTestHelper.simulateNetworkRequest()) {
            logWarning(TAG, "[NETWORK_TEST] [拦截请求] 网络测试模式：拦截上传请求，模拟失败");
            showNetworkStatusWarning();
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "网络测试：模拟失败");
            }
            return;
        }
        
        VooTourAction.getInstance().saveScoreCards(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                ScorerScoreActivity.logDebugEntry(TAG, "[UPLOAD_RESULT] [上传成功] 成绩提交成功");
                ScorerScoreActivity.setHasUnuploadedScores(ScorerScoreActivity.this, false);
                if (ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this) != null) {
                    ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this).post(() -> {
                        ScorerScoreActivity.triggerNetworkStatusSuccess(ScorerScoreActivity.this);
                    });
                }
                // The caller's callback always runs on the UI thread, while the status icon is
                // updated through its own post.
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onUploadSuccess(holeIndex);
                    }
                });
            }
            
            @Override
            public void onError(String msg) {
                ScorerScoreActivity.logErrorEntry(TAG, "[UPLOAD_RESULT] [上传失败-onError] 成绩提交失败, msg=" + msg);
                // For a token-expired error the flag stays as it was and the callback is never
                // invoked.
                if (ScorerScoreActivity.isTokenExpiredFor(ScorerScoreActivity.this, msg)) {
                    return;
                }
                ScorerScoreActivity.setHasUnuploadedScores(ScorerScoreActivity.this, true);
                if (ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this) != null) {
                    ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this).post(() -> {
                        ScorerScoreActivity.triggerNetworkStatusWarning(ScorerScoreActivity.this);
                    });
                }
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onUploadFailed(holeIndex, msg);
                    }
                });
            }
            
            @Override
            public void onFail(Object failMsg) {
                String errorMsg = failMsg != null ? failMsg.toString() : "网络请求失败";
                ScorerScoreActivity.logErrorEntry(TAG, "[UPLOAD_RESULT] [上传失败-onFail-网络错误] 成绩提交失败, msg=" + errorMsg);
                ScorerScoreActivity.setHasUnuploadedScores(ScorerScoreActivity.this, true);
                if (ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this) != null) {
                    ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this).post(() -> {
                        ScorerScoreActivity.triggerNetworkStatusWarning(ScorerScoreActivity.this);
                    });
                }
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onUploadFailed(holeIndex, errorMsg);
                    }
                });
            }
        }, scoreJson);
    }

}
