/*
 * Records per-hole scores for a round and shows them as a two-half scorecard table. init must run
 * start, load, step2 and initParams in that order: load picks single-player mode
 * (SingleRecordImpl) or group mode (GroupRecordImpl) from the intent's match, step2 picks the
 * player, hole and card, and initParams starts a background thread that builds the OUT and IN
 * table halves in stages for ViewHandler on the main thread. Wheel edits write into mScoreCard,
 * and uploadData copies that card into the sTempLocalUploadMatch buffer. In group mode an
 * UploadQueueManager and a delayed groupPump post snapshots of the buffer; on success they trim it
 * and record per-hole fingerprints in groupMd5Ledger. The ledger and the whole match are kept in
 * VooCache, so unsent holes can be found and queued again on the next step2, and doDettach stops
 * the pump, the queue and the thread.
 */
package com.caldelio.helper.play.record.action;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.mine.mymatch.UploadQueueManager;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.ResultGroupUpdateBranch;
import com.caldelio.helper.bean.ScoreChangedEvent;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.bean.UpdateBranchEvent;
import com.caldelio.helper.config.ActivityStack;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.card.WatchCardA;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.play.record.abs.HoleRecordContract;
import com.caldelio.helper.play.record.abs.IRecord;
import com.caldelio.helper.play.record.impl.GroupRecordImpl;
import com.caldelio.helper.play.record.impl.SingleRecordImpl;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.SerializeUtils;

import app.api.ChangeMatchStatusRequest;
import app.api.RecordUploader;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import round.RoundSaver;
import scorecard.ScoreChangeUtil;
import app.scorecard.ScoreUtils;
import app.scorecard3.ScoreCache;
import app.util.ActionRegistry;
import app.util.AppLogger;
import app.track.view.MarkAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记分 Presenter：多人记分经 {@link UploadQueueManager} 异步上传；单人交由 {@link HoleSingleRecordPresenter}。
 */
public class HoleRecordPresenter extends HolePresenterImpl<HoleRecordContract.View<ResultGroupMatch>> implements HoleRecordContract.Presenter {


    /**
     * Wheel label lists filled by loadMatch. doScore and updateCell turn a wheel position back
     * into a number by parsing the label at that position, so wheel positions and these lists must
     * stay aligned.
     */
    private List<String> totals;
    private List<String> putts;
    private List<String> penalty;
    private StringWheelAdapter mTotalAdapter;
    private StringWheelAdapter mPuttsAdapter;
    private StringWheelAdapter mPenaltyAdapter;
    /**
     * Its item strings are parsed as the DA value by doScore and updateCell, so every item must be
     * an integer string.
     */
    private MarkAdapter mPyAdapter;
    /**
     * Table halves built on the data thread by convertTableData. updateCell, updateOutCell and
     * updateInCell edit their cells in place by index, so they work only after the data thread has
     * produced both lists.
     */
    private List<TableCellBean> outList;
    private List<TableCellBean> inList;

    /**
     * Top-cell backgrounds chosen by getScoreColor from score minus par: A for two or more under,
     * B for one under, P for one over, P2 for two or more over. A and P2 also switch the top text
     * to white.
     */
    private static final int A_COLOR = 0xFF0174AA;
    private static final int B_COLOR = 0xFFB9DDED;
    private static final int P_COLOR = 0xFFFAF446;
    private static final int P2_COLOR = 0xFFEB5A49;
    /**
     * VooCache keys are these prefixes plus the match id. The local prefix holds the whole match
     * written by persistGroupLocalMatch, the MD5 prefix holds the hole-to-fingerprint ledger, and
     * cleanupGroupCaches removes both.
     */
    private static final String GROUP_LOCAL_PREFIX = "playball_groupmatch_local_";
    private static final String GROUP_MD5_PREFIX = "playball_group_md5_";
    /**
     * Delay in milliseconds before groupPump runs again while the buffer still holds unsent
     * scores, that is 10 seconds between retries.
     */
    private static final long HEARTBEAT_RETRY_INTERVAL = 10_000L;
    /**
     * Set by the first UpdateBranchEvent that carries a match, so later events do not reload the
     * match a second time.
     */
    public boolean isUpdateBranch = false;
    protected ResultGroupPlayer mCurrentPlayerScores;
    protected String mCurrentPlayerId;
    protected String mMatchId;
    /**
     * Row of the player being edited within mPlayersScoreList, which may be the filtered list.
     * cache writes it back to mMatch.recordIndex so the same row is selected next time.
     */
    protected int mCurrentPlayerIndex;
    /**
     * The match's MakePlayerId. step2 calls onError(-1) when it differs from the user's id, and
     * endMatch runs the final upload only when it matches.
     */
    protected String recordPlayerId;
    protected String courseName;
    /**
     * 比赛中球员Id集合
     */
    private Set<String> recordingPlayerIds = null;
    /***
     * 本地待上传成绩
     */
    private ResultGroupMatch sTempLocalUploadMatch;
    /**
     * Built only in group mode by step2 and replaced on every step2. Its upload step always calls
     * executeAsyncUpload and its heartbeat step reports success without any request. It is null in
     * single mode and after doDettach, and a null queue makes enqueueGroupUpload fall back to
     * record.upload.
     */
    private UploadQueueManager mQueueManager;
    /**
     * Main-looper handler. executeAsyncUpload posts its work here so the buffer is snapshotted and
     * trimmed on the main thread, and groupPump is scheduled here.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a hole Serial to the fingerprint of that hole across all players, as last confirmed by
     * a successful upload. reconcileGroupDirty and adoptLocalUnsyncedEdits compare current holes
     * against it.
     */
    private final Map<Integer, String> groupMd5Ledger = new HashMap<Integer, String>();
    /**
     * While set, ensureGroupPumpRunning posts nothing, which keeps at most one groupPump run
     * pending. The released flag below is set by doDettach and stops both scheduling and running.
     */
    private volatile boolean mGroupPumpScheduled = false;
    private volatile boolean mGroupPumpReleased = false;
    /**
     * Periodic retry for group uploads. Each run clears the scheduled flag and stops if the buffer
     * has nothing unsent. Otherwise it enqueues a task, asks the queue to process at once, and
     * schedules itself again after HEARTBEAT_RETRY_INTERVAL.
     */
    private final Runnable groupPump = new Runnable() {
        @Override
        public void run() {
            if (single || mQueueManager == null || mGroupPumpReleased) {
                return;
            }
            // Cleared before the hasNotUpload check so that the ensureGroupPumpRunning call at the
            // end of this run is not blocked by this run's own flag.
            mGroupPumpScheduled = false;
            if (!hasNotUpload()) {
                Logger.error("HoleRecordPresenter", "[脏洞泵] 无待上传，自停");
                return;
            }
            enqueueGroupUpload();
            mQueueManager.triggerImmediateHeartbeatAndProcess();
            ensureGroupPumpRunning();
        }
    };
    /**
     * 当前成绩
     */
    private ResultGroupScore mScoreCard;
    public boolean single;

    /**
     * 比赛
     */
    private ResultGroupMatch mMatch;
    private HandlerThread thread;

    /**
     * Stage counter for DataHandler: 0 normalizes cards, 1 builds the OUT half, 2 the IN half, 3
     * signals done, and 4 ends the chain. It must be reset to 0 before the data thread is
     * restarted.
     */
    int messageFlag = 0;
    private String mMyId;
    private SharedPreferences sp;
    private HoleRecordContract.View view;
    protected List<ResultGroupScore> mCurrentScoreList;
    /**
     * A single navigator reused for every goPage call. Its shareMode is set just before each call:
     * false opens the card view, true follows the end of the match.
     */
    ResultNavigator getScoreAction;
    /**
     * Read from the "card" extra only in non-edit load, where a missing extra gives false. It
     * keeps its initial true in edit mode, and while true ViewHandler calls onFail(-1) after the
     * table is shown.
     */
    private boolean mFromCard = true;
    protected Gson gson;
    private int mPlayerSize;
    private ViewHandler myHandler;
    private List<ResultGroupPlayer> mPlayersScoreList;
    IRecord record;

    private ChangeMatchListener changeMatchListener;
    private UploadResultListener uploadRecordListener;
    /**
     * Number of player rows convertTableData builds. It is 4 until step2 sets it, together with
     * mPlayerSize, to the filtered player count.
     */
    public int fakeSize = 4;
    public boolean isEdit;
    private int mIndex;
    /**
     * Unfiltered roster kept while recordingPlayerIds narrows mMatch.Players, and null when no
     * filtering applies. convertMatch and getRemain prefer it, so hidden players still get
     * full-length cards and are uploaded at the end.
     */
    private List<ResultGroupPlayer> mFullPlayersList;
    private boolean isFirst = true;
    private DataHandler dataHandler;
    private boolean isupload;
    /**
     * Scores saved by saveNotRequest when a synchronous upload reports status 0. handleNotRequest
     * merges them into the buffer on every hasNotUpload call, and clearNotRequest empties the list
     * on status 1.
     */
    private List<ResultGroupPlayer> notRequestGroupPlayers;

    public ResultGroupMatch getMatch() {
        return mMatch;
    }

    public int getHoleIndex() {
        return mCurrentHoleIndex;
    }

    public String getMyId() {
        return mMyId;
    }

    @Override
    public String onCourseId() {
        return mMatch.CourseId;
    }

    @Override
    public String[] onBranchId() {
        return null;
    }

    /**
     * Ignores its arguments and takes both branch ids from the loaded match, so mMatch must
     * already be set when this runs.
     */
    @Override
    public void preBranch(String courseId, String branchId) {
        outBranchId = mMatch.OutBranchId;
        inBranchId = mMatch.InBranchId;
    }

    /**
     * The view's context must be an Activity: it is cast here, and load later reads its intent.
     */
    public HoleRecordPresenter(HoleRecordContract.View view) {
        super(view);
        this.view = view;
        mContext = view.getContext();
        activity = (Activity) mContext;
        intent = activity.getIntent();
    }

    private void setRecord(IRecord record) {
        this.record = record;
    }


    private void updateAlert(String msg) {
        view.onFinishAlert(msg);
    }


    public boolean isPlayerRecording(String playerId) {
        if (recordingPlayerIds == null || recordingPlayerIds.isEmpty()) {
            // 如果没有传入记录球员信息，默认可以记录所有球员
            return true;
        }
        return recordingPlayerIds.contains(playerId);
    }


    /**
     * Adds a buffer entry for the current player holding only mScoreCard; the list capacity is
     * holeSize but it starts with this one score. uploadData calls it only when the buffer has no
     * entry for this PlayerId.
     */
    private void initTemp() {
        List<ResultGroupScore> holeScoreList = new ArrayList<ResultGroupScore>(holeSize);
        sTempLocalUploadMatch.Scores.add(new ResultGroupPlayer(mCurrentPlayerId, holeScoreList));
        holeScoreList.add(mScoreCard);
    }

    /**
     * Matches entries by PlayerId. uploadData uses the result to choose between replacing a
     * buffered score and creating the player's entry with initTemp.
     */
    private boolean containCurrentPlayerId() {
        if (sTempLocalUploadMatch.Scores.size() == 0) {
            return false;
        }
        for (ResultGroupPlayer score : sTempLocalUploadMatch.Scores) {
            if (score.PlayerId.equals(mCurrentPlayerId) ) {
                return true;
            }
        }
        return false;
    }

    /***
     * 清除已上传的成绩
     */
    private void clearUploadedScores(ResultGroupMatch match) {
        // For each uploaded player, removes the uploaded scores from every buffer entry that
        // equals it. ResultGroupPlayer.equals decides which entries match. The uploaded match is a
        // deep copy, so removeAll finds buffered scores only through ResultGroupScore.equals, not
        // by object identity.
        if (sTempLocalUploadMatch != null && sTempLocalUploadMatch.Scores != null) {
            for (ResultGroupPlayer score : match.Scores) {
                for (ResultGroupPlayer score2 : sTempLocalUploadMatch.Scores) {
                    if (score2.equals(score)) {
                        score2.ScorecardList.removeAll(score.ScorecardList);
                    }
                }
            }
        }
    }

    /***
     * 有未上传的成绩吗
     */
    private boolean hasNotUpload() {
        // A missing buffer or score list counts as nothing to send; step2 leaves the buffer unset
        // when it returns early.
        if (sTempLocalUploadMatch == null || sTempLocalUploadMatch.Scores == null) {
            Logger.errorLong("HoleRecordPresenter", "hasNotUpload: sTempLocalUploadMatch or Scores is null");
            return false;
        }
        Logger.errorLong("aaaa", "上传(原始)" + new Gson().toJson(sTempLocalUploadMatch.Scores));
        // Side effect: failed scores in notRequestGroupPlayers are merged into the buffer before
        // the check. As a result, each call from doScore, cache, groupPump or
        // ensureGroupPumpRunning can grow the buffer.
        handleNotRequest();
        Logger.errorLong("aaaa", "没" + new Gson().toJson(notRequestGroupPlayers));
        Logger.errorLong("aaaa", "上传" + new Gson().toJson(sTempLocalUploadMatch.Scores));
        if (sTempLocalUploadMatch.Scores.size() == 0) {
            return false;
        }
        // Returns true as soon as any entry holds at least one score. Score values are not checked
        // here, so zero-score entries count until executeAsyncUpload drops them from its snapshot.
        for (ResultGroupPlayer score : sTempLocalUploadMatch.Scores) {
            if (score.ScorecardList != null && score.ScorecardList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A failed player already in the buffer (found with contains and indexOf, so by equals) gets
     * each non-zero failed score whose Serial is not buffered yet. A failed player not in the
     * buffer is added as the same object, so its score list is shared by both lists from then on.
     */
    public void handleNotRequest() {
        if (notRequestGroupPlayers != null && notRequestGroupPlayers.size() > 0) {
            for (ResultGroupPlayer scores : notRequestGroupPlayers) {
                if (sTempLocalUploadMatch.Scores.contains(scores)) {
                    for (ResultGroupScore scores1 : scores.ScorecardList) {
                        //上传成绩不为0
                        if (scores1.Score != 0) {
                            ResultGroupPlayer cur = sTempLocalUploadMatch.Scores.get(sTempLocalUploadMatch.Scores.indexOf(scores));
                            boolean contain = false;
                            for (ResultGroupScore scores2 : cur.ScorecardList) {
                                //本次上传已包含该洞则不再添加
                                if (scores2.Serial == scores1.Serial) {
                                    contain = true;
                                    break;
                                }
                            }
                            if (!contain) {
                                cur.ScorecardList.add(scores1);
                            }

                        }
                    }
                } else {
                    sTempLocalUploadMatch.Scores.add(scores);
                }
            }
        }
    }

    /**
     * Example: Score 5 on Par 4 gives +1 and P_COLOR; Score 7 on Par 4 gives +3 and P2_COLOR;
     * Score 3 on Par 5 gives -2 and A_COLOR. A score equal to par returns 0.
     */
    private int getScoreColor(int score, int par) {
        int value = score - par;
        if (value == 1) {
            return P_COLOR;
        } else if (value > 1) {
            return P2_COLOR;
        } else if (value == -1) {
            return B_COLOR;
        } else if (value < -1) {
            return A_COLOR;
        }
        return 0;
    }

    /**
     * DA 1 sets the centre mark, -1 the left mark and -2 the right mark. Any other value leaves
     * all three flags untouched, which is why updateCell clears them before calling this.
     */
    private void daDrawable(TableCellBean cellBean) {
        switch (cellBean.DA) {
            case 1:
                cellBean.centerDrawable = 1;
                break;
            case -1:
                cellBean.leftDrawable = 1;
                break;
            case -2:
                cellBean.rightDrawable = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Returns defaultValue for null, empty or non-numeric input. The convert methods pass 0, so a
     * hole whose HolePar does not parse gets Par 0.
     */
    private static int safeParseInt(String s, int defaultValue) {
        if (s == null || s.isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Fills mMatch from the "match" extra and chooses the mode. Edit mode always runs
     * single-player. Otherwise the match is single-player when it is missing, marked isLocal or
     * has exactly one player. Only a group match with HasMap false is reordered by convertMatch2.
     * After either branch, the last marked hole and the recording player are taken from the match.
     */
    @Override
    public void load() {
        isEdit = intent.getBooleanExtra("edit", false);
        if (isEdit) {
            mMatch = (ResultGroupMatch) intent.getSerializableExtra("match");
            CommonUtils.logDebug("load: mMatch=" + (mMatch != null) + ", Players=" + (mMatch != null && mMatch.Players != null ? mMatch.Players.size() : "null") + ", isEdit=" + isEdit + ", MatchId=" + (mMatch != null ? mMatch.MatchId : "null"));
            if (mMatch != null && mMatch.Players != null) {
                for (int i = 0; i < mMatch.Players.size(); i++) {
                    CommonUtils.logDebug("load: Player[" + i + "] Id=" + mMatch.Players.get(i).Id +
                        ", Name=" + mMatch.Players.get(i).Name +
                        ", ScorecardList=" + (mMatch.Players.get(i).ScorecardList != null ? mMatch.Players.get(i).ScorecardList.size() : "null"));
                }
            }
            // Runs before the null fallback below. With no match extra, initHoleList reads the
            // course and branch ids from HoleSingleRecordPresenter's round instead.
            initHoleList();
            HoleSingleRecordPresenter instance = HoleSingleRecordPresenter.newInstance();
            instance.setHoleList(holeList);
            // mMatch 为 null 时改取 groupMatch
            if (mMatch == null) {
                mMatch = instance.getGroupMatch();
                AppLogger.info("HoleRecordPresenter", "load edit: mMatch was null, getGroupMatch result=" + (mMatch != null) + ", Players=" + (mMatch != null && mMatch.Players != null ? mMatch.Players.size() : "null"));
            }
            single = true;
            setRecord(new SingleRecordImpl());
        } else {
            mMatch = (ResultGroupMatch) intent.getSerializableExtra("match");
            mIndex = intent.getIntExtra("index", -1);
            mFromCard = intent.getBooleanExtra("card", false);
            AppLogger.info("HoleRecordPresenter", "load non-edit: mMatch=" + (mMatch != null) + ", mIndex=" + mIndex + ", Players=" + (mMatch != null && mMatch.Players != null ? mMatch.Players.size() : "null") + ", MatchId=" + (mMatch != null ? mMatch.MatchId : "null"));
            initHoleList();
            boolean hasMap = intent.getBooleanExtra("HasMap", true);
            if (mMatch == null || mMatch.isLocal || mMatch.Players.size() == 1) {
                HoleSingleRecordPresenter instance = HoleSingleRecordPresenter.newInstance();
                instance.setHoleList(holeList);
                // mMatch 为 null 时改取 groupMatch
                if (mMatch == null) {
                    mMatch = instance.getGroupMatch();
                    AppLogger.info("HoleRecordPresenter", "getGroupMatch result: mMatch=" + (mMatch != null) + ", Players=" + (mMatch != null && mMatch.Players != null ? mMatch.Players.size() : "null") + ", MatchId=" + (mMatch != null ? mMatch.MatchId : "null") + ", ScorecardList=" + (mMatch != null && mMatch.Players != null && !mMatch.Players.isEmpty() ? (mMatch.Players.get(0).ScorecardList != null ? mMatch.Players.get(0).ScorecardList.size() : "null") : "N/A"));
                }
                single = true;
                setRecord(new SingleRecordImpl());
            } else {
                if (!hasMap) {
                    convertMatch2();
                }
                setRecord(new GroupRecordImpl());
            }
        }
        //上次标记的球洞
        mCurrentHoleIndex = mMatch.index;
        // 没有 IN 分场（空串或 "0"）时，把上次球洞重置为 0
        if (mCurrentHoleIndex >= 9 && (TextUtils.isEmpty(mMatch.InBranchId) || "0".equals(mMatch.InBranchId))) {
            // Example: a saved index of 12 with InBranchId "0" or empty becomes 0; index 5 is kept
            // whatever the IN branch is.
            mCurrentHoleIndex = 0;
            mMatch.index = 0;
        }
        CommonUtils.logDebug("上次标记的球洞：" + mCurrentHoleIndex);
        // MakePlayerId decides who may finish the match (see endMatch) and is copied into the
        // buffer as its RecordPlayerId.
        recordPlayerId = mMatch.MakePlayerId;
        //获取自己的ID
        mMyId = mPlayer.Id;
    }

    /**
     * Second init stage, after load. It restores any earlier unfiltered roster, applies
     * recordingPlayerIds, picks the current player, hole and card, creates an empty upload buffer,
     * and in group mode builds a new UploadQueueManager and reconciles the saved local state. An
     * early return on an empty roster or card list leaves the buffer and queue unset.
     */
    public void step2() {
        //构建本地调分信息
        sp = mContext.getSharedPreferences("modifyFileName",
            Context.MODE_PRIVATE);
        // 从上次过滤结果恢复完整列表
        if (mFullPlayersList != null) {
            // Puts the full roster back so that a second run, as in refreshFilter, filters from
            // all players instead of the previous subset.
            mMatch.Players = new ArrayList<ResultGroupPlayer>(mFullPlayersList);
            mFullPlayersList = null;
            CommonUtils.logDebug("step2: 从mFullPlayersList恢复，球员数=" + mMatch.Players.size());
        }
        mPlayersScoreList = mMatch.Players;
        CommonUtils.logDebug("step2: 初始球员数=" + (mPlayersScoreList != null ? mPlayersScoreList.size() : "null") + ", recordingPlayerIds=" + (recordingPlayerIds != null ? recordingPlayerIds.toString() : "null"));
        if (mPlayersScoreList == null || mPlayersScoreList.isEmpty()) {
            CommonUtils.logDebug("step2: Players为空，提前返回");
            ToastUtils.showToastText(mContext, "比赛数据异常，球员列表为空");
            return;
        }
        if (recordingPlayerIds != null && !recordingPlayerIds.isEmpty()) {
            if (mPlayersScoreList != null) {
                // 保留原始完整列表
                mFullPlayersList = new ArrayList<ResultGroupPlayer>(mPlayersScoreList);
                List<ResultGroupPlayer> filteredList = new ArrayList<ResultGroupPlayer>();
                for (ResultGroupPlayer player : mPlayersScoreList) {
                    if (recordingPlayerIds.contains(player.Id)) {
                        filteredList.add(player);
                    }
                }
                // Filtering takes effect only when it keeps at least one player and drops at least
                // one. Otherwise the whole list is used and mFullPlayersList is cleared again.
                if (!filteredList.isEmpty() && filteredList.size() < mFullPlayersList.size()) {
                    mPlayersScoreList = filteredList;
                    mMatch.Players = filteredList;
                    // recordIndex 映射到过滤后的列表
                    String currentPlayerId = mFullPlayersList.get(mMatch.recordIndex).Id;
                    mMatch.recordIndex = 0;
                    for (int i = 0; i < filteredList.size(); i++) {
                        if (filteredList.get(i).Id.equals(currentPlayerId)) {
                            mMatch.recordIndex = i;
                            break;
                        }
                    }
                    Logger.errorLong("HoleRecordPresenter",
                            "球员过滤: 原始=" + mFullPlayersList.size() + ", 过滤后=" + filteredList.size());
                } else {
                    mFullPlayersList = null;
                }
            }
        }
        Logger.errorLong("HoleRecordPresenter", "step2: Players.size=" + (mPlayersScoreList != null ? mPlayersScoreList.size() : "null"));
        // 打印每个球员的成绩数据
        if (mPlayersScoreList != null) {
            for (int i = 0; i < mPlayersScoreList.size(); i++) {
                ResultGroupPlayer p = mPlayersScoreList.get(i);
                Logger.errorLong("HoleRecordPresenter", "step2: Player[" + i + "] Id=" + p.Id +
                    ", Name=" + p.Name + ", ScorecardList.size=" + (p.ScorecardList != null ? p.ScorecardList.size() : "null"));
            }
        }
        // 参与球员为空时提前返回，避免 recordIndex 越界崩溃
        if (mPlayersScoreList == null || mPlayersScoreList.isEmpty()) {
            CommonUtils.logDebug("错误：球员列表为空");
            ToastUtils.showToastText(mContext, "比赛数据异常，球员列表为空");
            return;
        }

        // Clamps a saved index that does not fit the possibly shorter filtered list to the first
        // row.
        if (mMatch.recordIndex < 0 || mMatch.recordIndex >= mPlayersScoreList.size()) {
            mMatch.recordIndex = 0;
        }
        mCurrentPlayerScores = mPlayersScoreList.get(mMatch.recordIndex);//指定记录成绩的球员
        mCurrentScoreList = mCurrentPlayerScores.ScorecardList;
        // A player without scorecard entries yet gets the full-length card now, which the
        // background step (convertMatch) would fill only after step2.
        if (mCurrentScoreList == null || mCurrentScoreList.isEmpty()) {
            convertMatch();
            mCurrentScoreList = mCurrentPlayerScores.ScorecardList;
        }
        Logger.errorLong("HoleRecordPresenter", "step2: recordIndex=" + mMatch.recordIndex +
            ", mCurrentScoreList.size=" + (mCurrentScoreList != null ? mCurrentScoreList.size() : "null"));
        if (mCurrentScoreList == null || mCurrentScoreList.isEmpty()) {
            CommonUtils.logDebug("错误：记分卡列表为空");
            ToastUtils.showToastText(mContext, "比赛数据异常，记分卡列表为空");
            return;
        }
        // 校验 mCurrentHoleIndex 是否越界
        if (mCurrentHoleIndex < 0 || mCurrentHoleIndex >= mCurrentScoreList.size()) {
            CommonUtils.logDebug("step2: mCurrentHoleIndex=" + mCurrentHoleIndex + " 超出范围, 修正为0, ScorecardList.size=" + mCurrentScoreList.size());
            mCurrentHoleIndex = 0;
            mMatch.index = 0;
        }
        // mCurrentHoleIndex and mMatch.index were reset together above, so the index read back a
        // few lines below still points into this card list.
        mScoreCard = mCurrentScoreList.get(mCurrentHoleIndex);
        mMatchId = mMatch.MatchId;
        mCurrentHoleIndex = mMatch.index;
        mCurrentPlayerIndex = mMatch.recordIndex;
        mCurrentPlayerId = mPlayersScoreList.get(mMatch.recordIndex).Id;
        CommonUtils.logDebug("记录的人是：" + mMatch.recordIndex);
        // Both counters become the filtered player count: convertTableData builds exactly fakeSize
        // rows and getRemainHole walks mPlayerSize rows.
        fakeSize = mPlayerSize = mPlayersScoreList.size();
        //本地临时上传缓存
        sTempLocalUploadMatch = new ResultGroupMatch();
        sTempLocalUploadMatch.Scores = new ArrayList<ResultGroupPlayer>(mPlayerSize);
        sTempLocalUploadMatch.MatchId = mMatchId;
        sTempLocalUploadMatch.CourseId = mMatch.CourseId;
        sTempLocalUploadMatch.StateTime = mMatch.StatTime;
        sTempLocalUploadMatch.InBranchId = mMatch.InBranchId;
        sTempLocalUploadMatch.OutBranchId = mMatch.OutBranchId;
        sTempLocalUploadMatch.RecordPlayerId = recordPlayerId;
        start(null, null);
        // Any user other than the match's recording player gets onError(-1).
        if (!mMyId.equals(recordPlayerId)) {
            view.onError(-1);
        }
        getScoreAction = new ResultNavigator(false);
        uploadRecordListener = new UploadResultListener();
        changeMatchListener = new ChangeMatchListener();

        // 多人模式：每个实例持有独立的 UploadQueueManager，doDettach 时释放
        if (!single) {
            if (mQueueManager != null) {
                mQueueManager.release();
            }
            // Any earlier queue was released just above, so a second step2 (refreshFilter) does
            // not leave two queues running. The upload lambda ignores its task and sends whatever
            // the buffer holds; the heartbeat lambda reports success at once.
            mQueueManager = new UploadQueueManager(
                (task, callback) -> executeAsyncUpload(callback),
                callback -> callback.onHeartbeatSuccess());

            mQueueManager.setHeartbeatIntervalListener(new UploadQueueManager.HeartbeatIntervalListener() {
                @Override
                public void onSwitchToActive() {
                }

                @Override
                public void onSwitchToIdle() {
                }
            });
            // 读回账本、采纳本地未同步编辑、对账
            restoreGroupLedger();
            // Order matters: restoreGroupLedger must load the ledger before these two compare
            // against it. adoptLocalUnsyncedEdits changes the roster that reconcileGroupDirty then
            // scans for dirty holes.
            adoptLocalUnsyncedEdits();
            reconcileGroupDirty();

        }

    }

    @Override
    public void start() {
        gson = new Gson();
    }

    /**
     * Required order: start creates gson, load sets mMatch and the mode, step2 needs both, and
     * initParams starts the thread that reads the prepared lists. EventBus registration comes
     * last.
     */
    public void init() {
        start();
        load();
        step2();
        initParams();
        EventBus.getDefault().register(this);
    }


    /**
     * ViewHandler is created with no looper argument, so it binds to the calling thread's looper;
     * init must therefore run on the main thread. The data thread's first stage is sent after 600
     * ms, starting at messageFlag (0 on a fresh run).
     */
    @Override
    public void initParams() {
        myHandler = new ViewHandler(activity);
        thread = new HandlerThread("sCard");
        thread.start();
        dataHandler = new DataHandler(thread.getLooper());
        dataHandler.sendEmptyMessageDelayed(messageFlag, 600);
    }

    /**
     * Opens the read-only card view: the navigator's shareMode is set to false, so its callback
     * starts WatchCardA with the match.
     */
    @Override
    public void doIntent() {
        String[] id = {mMyId, mMatchId, ""};
        record.goPage(getScoreAction.setShareMode(false), id);
    }

    @Override
    public void doBack() {
    }

    @Override
    public void doQuickClick(int pos) {
        quick(pos);
    }

    /**
     * behindAdapter may be null, and then only the front nine scores are shown. Hole indexes 0–8
     * highlight the front name row; 9 and above highlight the back row at index minus 9.
     */
    public void showQuick() {
        // 校验列表数据充足性，防止 subList(0,9) / subList(9,18) 越界崩溃
        if (mCurrentScoreList == null || mCurrentScoreList.size() < 18) {
            CommonUtils.logDebug("showQuick: ScorecardList数据不足, size=" + (mCurrentScoreList != null ? mCurrentScoreList.size() : "null"));
            return;
        }
        frontAdapter.setScores(mCurrentScoreList.subList(0, 9));
        frontAdapter.notifyDataSetChanged();
        if (behindAdapter != null) {
            behindAdapter.setScores(mCurrentScoreList.subList(9, 18));
            behindAdapter.notifyDataSetChanged();
        }
        // 标记当前洞
        if (mCurrentHoleIndex >= 0 && mCurrentHoleIndex < 9 && mCurrentHoleIndex < holeNameFront.size()) {
            holeNameFront.get(mCurrentHoleIndex).highlighted = true;
        } else if (mCurrentHoleIndex >= 9 && (mCurrentHoleIndex - 9) < holeNameBehind.size()) {
            holeNameBehind.get(mCurrentHoleIndex - 9).highlighted = true;
        }
    }

    /**
     * Single mode finishes through record.over with the current card. Group mode requests status 3
     * with ids ordered match, user, action; ChangeMatchListener then opens the share page and
     * clears the group caches.
     */
    @Override
    public void over() {
        String[] id = {mMatchId, mMyId, Integer.toString(3)};
        if (single) {
            record.over(null, mScoreCard, null);
        } else {
            record.change(changeMatchListener.setAction(3), id);
        }
    }

    /**
     * Switches the edited player but keeps the current hole index.
     */
    @Override
    public void doSelectedPlayer(int pos) {
        mCurrentPlayerIndex = pos;
        mCurrentPlayerScores = mPlayersScoreList.get(pos);//指定记录成绩的球员
        mCurrentPlayerScores.check = true;
        mCurrentPlayerId = mCurrentPlayerScores.Id;
        mCurrentScoreList = mCurrentPlayerScores.ScorecardList;
        // If the new player's card is missing or too short, this returns early and mScoreCard
        // still points at the previous player's hole.
        if (mCurrentScoreList == null || mCurrentHoleIndex < 0 || mCurrentHoleIndex >= mCurrentScoreList.size()) {
            CommonUtils.logDebug("doSelectedPlayer: mCurrentHoleIndex=" + mCurrentHoleIndex + " 超出范围, ScorecardList.size=" + (mCurrentScoreList != null ? mCurrentScoreList.size() : "null"));
            return;
        }
        mScoreCard = mCurrentScoreList.get(mCurrentHoleIndex);
    }

    public void doUnSelectedPlayer(int pos) {
        mPlayersScoreList.get(pos).check = false;
    }

    @Override
    public void loadQuickHole() {

    }

    /**
     * mMatch.index is stored even when position is out of range; only an in-range position updates
     * mScoreCard and the wheels.
     */
    @Override
    public void doLoadCurrentHoleTrack(int position) {
        if (mCurrentScoreList != null) {
            mMatch.index = position;
            if (position >= 0 && position < mCurrentScoreList.size()) {
                mScoreCard = mCurrentScoreList.get(position);
                loadCurrentHoleScoreByOne(false);
            } else {
                CommonUtils.logDebug("doLoadCurrentHoleTrack: index=" + position + " 超出范围, ScorecardList.size=" + mCurrentScoreList.size());
            }
        }

    }

    /** 按当前洞成绩设置滚轮位置；未记录时按标准杆给默认值。 */
    private void loadCurrentHoleScoreByOne(boolean fromUser) {
        // Total wheel labels start at 1, so position = strokes - 1; putt and penalty positions
        // equal their values. For an unplayed hole on Par 4 this gives total position 3, putts 0,
        // penalty 0 and DA position 1; on Par 3 the DA position stays -1. For a played hole, DA -1
        // gives position 0, -2 gives 2, other non-zero values give 1, and 0 gives -1.
        int total;
        int puts = 0;
        int pen;
        int da = -1;
        if (mScoreCard.Score == 0) {
            total = mScoreCard.Par - 1;
            if (mScoreCard.Par != 3) {
                da = 1;
            }
            pen = 0;
        } else {
            total = mScoreCard.Score - 1;
            puts = mScoreCard.Putting;
            pen = mScoreCard.Penalty;
            if (mScoreCard.DA == -1) {
                da = 0;
            } else if (mScoreCard.DA == -2) {
                da = 2;
            } else if (mScoreCard.DA != 0) {
                da = 1;
            }
        }
        view.onShowWheel(total, puts, pen, da);
    }

    /**
     * Builds the labels totals "1".."15", putts "0".."14" and penalty "0".."13". So total position
     * p means p+1 strokes, while putt and penalty positions equal their values.
     */
    @Override
    public void loadMatch() {
        totals = new ArrayList<String>(15);
        putts = new ArrayList<String>(15);
        penalty = new ArrayList<String>(14);
        for (int i = 0; i < 15; i++) {
            if (i < 14) {
                penalty.add(Integer.toString(i));
            }
            if (i < 15) {
                putts.add(Integer.toString(i));
            }
            totals.add(Integer.toString(i + 1));
        }
        mTotalAdapter = new StringWheelAdapter(mContext, totals);
        mPuttsAdapter = new StringWheelAdapter(mContext, putts);
        mPenaltyAdapter = new StringWheelAdapter(mContext, penalty);
        mPyAdapter = new MarkAdapter(mContext);
        view.onWheelView(mPyAdapter, mTotalAdapter, mPuttsAdapter, mPenaltyAdapter);
    }

    /**
     * Converts wheel positions back into values, forcing DA to 0 on Par 3. The card is rewritten
     * when any value differs or isAlter was left by updateCell. Gir example on Par 4: Score 4,
     * Penalty 0, Putting 2 gives 2 ≤ 2, so Gir 1; Score 5 with 2 putts gives 3 > 2, so Gir 0.
     */
    @Override
    public void doScore(int total, int puts, int penalty, int py) {
        int score = Integer.parseInt(totals.get(total));
        int putt = Integer.parseInt(putts.get(puts));
        int pen = Integer.parseInt(this.penalty.get(penalty));
        int da = Integer.parseInt((String) mPyAdapter.getItem(py));
        if (mScoreCard.Par == 3) {
            da = 0;
        }
        CommonUtils.logDebug("成绩信息：update" + mScoreCard.isAlter + " id= " + mScoreCard.PlayerId);
        Logger.error("HoleRecordPresenter", "成绩更新 新=" + score + "，旧=" + mScoreCard.Score);
        if (mScoreCard.isAlter || score != mScoreCard.Score || putt != mScoreCard.Putting || mScoreCard.Penalty != pen || mScoreCard.DA != da) {
            mScoreCard.Score = score;
            Logger.error("HoleRecordPresenter", "更新成功 score=" + mScoreCard.Score);
            mScoreCard.Putting = putt;
            mScoreCard.Penalty = pen;
            mScoreCard.DA = da;
            int gir = mScoreCard.Score - pen - putt;
            mScoreCard.Gir = (mScoreCard.Par - 2 >= gir ? 1 : 0);
            mScoreCard.isAlter = false;
            view.onSelectedRecord(mScoreCard, mCurrentPlayerIndex);
            // Puts the live card object into the buffer and saves the whole match locally before
            // any upload is attempted.
            uploadData();
        }
        // Runs even when nothing changed. Single mode uploads the card through record. Group mode
        // queues an upload whenever the buffer holds anything, and reports onError(0) when it is
        // empty.
        if (single) {
            record.upload(null, mScoreCard);
        } else {
            if (!hasNotUpload()) {
                view.onError(0);
                return;
            }
            enqueueGroupUpload();
        }
    }

    /** 为 V2 队列提供上传回调：取 sTempLocalUploadMatch 的快照，去掉空洞后发 HTTP。 */
    private void executeAsyncUpload(UploadQueueManager.UploadCallback callback) {
        // An empty buffer or a failed deep copy counts as success with nothing sent. A response
        // containing "SUC" trims the buffer by the snapshot, updates the ledger and saves it. Any
        // other response or a network error reports failure to the queue, and the buffer keeps its
        // scores for the next attempt.
        mMainHandler.post(() -> {
            if (sTempLocalUploadMatch == null || sTempLocalUploadMatch.Scores == null || sTempLocalUploadMatch.Scores.isEmpty()) {
                callback.onUploadSuccess(0);
                return;
            }
            // 深拷贝快照，避免后续修改影响本次上传
            final ResultGroupMatch uploadMatch = SerializeUtils.deepCopy(sTempLocalUploadMatch);
            if (uploadMatch == null || uploadMatch.Scores == null) {
                callback.onUploadSuccess(0);
                return;
            }
            // 去掉 Score==0 的空洞
            for (Iterator<ResultGroupPlayer> pit = uploadMatch.Scores.iterator(); pit.hasNext(); ) {
                // Example: player A with hole 1 (Score 4) and hole 2 (Score 0) keeps only hole 1.
                // A player left with no holes is dropped, and if no player remains nothing is
                // posted.
                ResultGroupPlayer pl = pit.next();
                for (Iterator<ResultGroupScore> sit = pl.ScorecardList.iterator(); sit.hasNext(); ) {
                    if (sit.next().Score == 0) sit.remove();
                }
                if (pl.ScorecardList.isEmpty()) pit.remove();
            }
            if (uploadMatch.Scores.isEmpty()) { callback.onUploadSuccess(0); return; }

            String json = JsonRequestBuilder.toExposedJson(uploadMatch, "Match");
            String url = AppConfig.getApiBaseUrl() + "group/uploadRecordInfo";
            Logger.error("HoleRecordPresenter", "[V2队列] 异步上传, JSON长度=" + json.length() + ", 球员数=" + uploadMatch.Scores.size());
            HttpSender.postRequest(mContext, url, json, new HttpCallback() {
                @Override public void onStart() {}
                @Override public void onLoading(long total, long current, boolean b) {}
                @Override public void onSuccess(String o) {
                    // clearUploadedScores must run before updateLedgerFromUploaded: the ledger
                    // update treats holes still left in the buffer as edited during the request.
                    if (o != null && o.contains("SUC")) {
                        // 服务端已收：清除已上传成绩、更新账本并落盘
                        clearUploadedScores(uploadMatch);
                        updateLedgerFromUploaded(uploadMatch);
                        persistGroupLedger();
                        Logger.error("HoleRecordPresenter", "[V2队列] 上传成功");
                        callback.onUploadSuccess(0);
                    } else {
                        Logger.errorLong("HoleRecordPresenter", "[V2队列] 上传失败: " + (o != null ? o : "null"));
                        callback.onUploadFailed(0, "服务端错误: " + (o != null ? o : "null"));
                    }
                }
                @Override public void onFailure(HttpException e, String s) {
                    Logger.errorLong("HoleRecordPresenter", "[V2队列] 网络失败: " + s);
                    callback.onUploadFailed(0, "网络错误: " + s);
                }
            });
        });
    }

    /**
     * The task's arguments carry only the match id, because executeAsyncUpload ignores the task
     * and sends the buffer as it is when the queue runs. With no queue (single mode or after
     * doDettach) the buffer goes straight to record.upload, and UploadResultListener handles the
     * result.
     */
    private void enqueueGroupUpload() {
        if (mQueueManager == null) {
            // 没有队列时直接同步上传
            record.upload(uploadRecordListener, sTempLocalUploadMatch);
            return;
        }
        mQueueManager.enqueue(mMatchId, 0, 1, 0, 0, "");
        ensureGroupPumpRunning();
    }

    /**
     * Posts groupPump HEARTBEAT_RETRY_INTERVAL ahead only in group mode with a live queue, when
     * not released, when no run is pending, and when hasNotUpload is true; that check also merges
     * failed scores into the buffer.
     */
    private void ensureGroupPumpRunning() {
        if (single || mQueueManager == null || mGroupPumpReleased || mGroupPumpScheduled)
            return;
        if (!hasNotUpload()) return;
        mGroupPumpScheduled = true;
        mMainHandler.postDelayed(groupPump, HEARTBEAT_RETRY_INTERVAL);
    }

    /** 多人模式下把整场成绩落盘。 */
    private void persistGroupLocalMatch() {
        // Saves the entire mMatch, with every player's current card, under the local prefix plus
        // match id. Failures are only logged. uploadData calls this after each buffered edit.
        if (single || mMatch == null || mMatchId == null || mMatchId.isEmpty()) {
            return;
        }
        try {
            VooCache.get(mContext).put(GROUP_LOCAL_PREFIX + mMatchId, mMatch);
        } catch (Exception e) {
            Logger.errorLong("HoleRecordPresenter", "本地成绩落盘失败: " + e.getMessage());
        }
    }

    /**
     * Copies only Integer-to-String entries from the stored map and skips any others. Entries are
     * added to the in-memory ledger rather than replacing it.
     */
    private void restoreGroupLedger() {
        if (single || mMatchId == null || mMatchId.isEmpty()) {
            return;
        }
        try {
            Object obj = VooCache.get(mContext).getAsObject(GROUP_MD5_PREFIX + mMatchId);
            if (obj instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) obj;
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (entry.getKey() instanceof Integer && entry.getValue() instanceof String) {
                        groupMd5Ledger.put((Integer) entry.getKey(), (String) entry.getValue());
                    }
                }
                Logger.error("HoleRecordPresenter", "[账本] 读回 " + groupMd5Ledger.size() + " 洞");
            }
        } catch (Exception e) {
            Logger.errorLong("HoleRecordPresenter", "读回洞级账本失败: " + e.getMessage());
        }
    }

    private void persistGroupLedger() {
        if (single || mMatchId == null || mMatchId.isEmpty()) {
            return;
        }
        try {
            // Hands the cache a new HashMap copied from the ledger rather than the live map.
            VooCache.get(mContext).put(GROUP_MD5_PREFIX + mMatchId, new HashMap<Integer, String>(groupMd5Ledger));
        } catch (Exception e) {
            Logger.errorLong("HoleRecordPresenter", "落盘洞级账本失败: " + e.getMessage());
        }
    }

    /**
     * 采纳本地落盘中未同步到服务端的编辑。
     */
    private void adoptLocalUnsyncedEdits() {
        // Compares the current roster with the players of the match saved by
        // persistGroupLocalMatch, using ScoreUtils.findUnsyncedHoles with the ledger, then applies
        // those holes with ScoreUtils.adoptHoles. The returned count is only logged, and any
        // failure is logged and ignored.
        if (single || mMatchId == null || mMatchId.isEmpty()) {
            return;
        }
        List<ResultGroupPlayer> localRoster = getLocalRoster();
        if (localRoster == null || localRoster.isEmpty()) {
            return;
        }
        try {
            Object obj = VooCache.get(mContext).getAsObject(GROUP_LOCAL_PREFIX + mMatchId);
            if (!(obj instanceof ResultGroupMatch)) {
                return;
            }
            List<ResultGroupPlayer> serverPlayers = ((ResultGroupMatch) obj).Players;
            if (serverPlayers == null || serverPlayers.isEmpty()) {
                return;
            }
            Set<Integer> adopted = ScoreUtils.findUnsyncedHoles(localRoster, serverPlayers, groupMd5Ledger);
            if (adopted.isEmpty()) {
                return;
            }
            Logger.error("HoleRecordPresenter", "[本地优先] 采纳未同步编辑 "
                + ScoreUtils.adoptHoles(localRoster, serverPlayers, adopted) + " 条，洞: " + adopted);
        } catch (Exception e) {
            Logger.errorLong("HoleRecordPresenter", "读回本地成绩失败: " + e.getMessage());
        }
    }

    /**
     * 对账：把与账本不一致的洞补入待上传缓冲，并触发上传。
     */
    private void reconcileGroupDirty() {
        // Needs the queue and buffer that step2 created just before. For each hole that
        // ScoreUtils.findDirtyHoles reports against the ledger, copies that hole's played scores
        // into the buffer. Only if something new was added does it enqueue, trigger processing and
        // start the pump.
        if (single || mQueueManager == null) {
            return;
        }
        List<ResultGroupPlayer> localRoster = getLocalRoster();
        if (localRoster == null || sTempLocalUploadMatch == null
            || sTempLocalUploadMatch.Scores == null) {
            return;
        }
        boolean seeded = false;
        for (Integer hole : ScoreUtils.findDirtyHoles(localRoster, groupMd5Ledger)) {
            if (seedHoleIntoBuffer(localRoster, hole)) seeded = true;
        }
        if (seeded) {
            Logger.error("HoleRecordPresenter", "[对账] 补入未同步洞并触发上传");
            enqueueGroupUpload();
            mQueueManager.triggerImmediateHeartbeatAndProcess();
            ensureGroupPumpRunning();
        }
    }

    /** 返回本地当前球员成绩列表，为空时取 mMatch.Players。 */
    private List<ResultGroupPlayer> getLocalRoster() {
        // Returns the filtered list when present, so reconciliation and ledger fingerprints cover
        // only the players on screen.
        if (mPlayersScoreList != null && !mPlayersScoreList.isEmpty()) {
            return mPlayersScoreList;
        }
        return mMatch == null ? null : mMatch.Players;
    }

    /** 某洞所有球员成绩的指纹。 */
    private String md5OfHole(List<ResultGroupPlayer> roster, int level) {
        // Fingerprints are computed from the roster as it is now, not from the uploaded snapshot.
        return ScoreUtils.holeMd5(roster, level);
    }

    /** 把 roster 中该洞 Score>0 的成绩放入待上传缓冲，有新增时返回 true。 */
    private boolean seedHoleIntoBuffer(List<ResultGroupPlayer> roster, int level) {
        // Skips unplayed scores (Score 0 or less). Finds or creates the player's buffer entry by
        // PlayerId and adds the roster's own score object, so later edits to that object are what
        // gets uploaded.
        boolean seeded = false;
        for (ResultGroupPlayer player : roster) {
            ResultGroupScore score = findScoreAt(player, level);
            if (player == null || score == null || score.Score <= 0) {
                continue;
            }
            ResultGroupPlayer bufPlayer = null;
            for (ResultGroupPlayer candidate : sTempLocalUploadMatch.Scores) {
                if (candidate != null && player.Id != null && player.Id.equals(candidate.PlayerId)) {
                    bufPlayer = candidate;
                    break;
                }
            }
            if (bufPlayer == null) {
                bufPlayer = new ResultGroupPlayer(player.Id, new ArrayList<ResultGroupScore>());
                sTempLocalUploadMatch.Scores.add(bufPlayer);
            }
            if (bufPlayer.ScorecardList == null) {
                bufPlayer.ScorecardList = new ArrayList<ResultGroupScore>();
            }
            // 已在缓冲中的不重复加入
            if (!bufPlayer.ScorecardList.contains(score)) {
                // contains relies on ResultGroupScore.equals, so a score already buffered for this
                // player is not added twice.
                bufPlayer.ScorecardList.add(score);
                seeded = true;
            }
        }
        return seeded;
    }

    private ResultGroupScore findScoreAt(ResultGroupPlayer player, int level) {
        return ScoreUtils.findScoreAt(player, level);
    }

    /**
     * 上传成功后记账：已上传且不在当前待上传缓冲中的洞记入新的 MD5；
     * 上传期间又被修改的洞不记账，等待续传。
     */
    private void updateLedgerFromUploaded(ResultGroupMatch uploaded) {
        // Example: the snapshot held holes 3 and 4, and hole 4 was edited again during the
        // request, so the trimmed buffer still holds hole 4. Hole 3 gets a fresh fingerprint; hole
        // 4 keeps its old entry and stays dirty for the next reconcile.
        if (uploaded == null || uploaded.Scores == null) {
            return;
        }
        List<ResultGroupPlayer> roster = getLocalRoster();
        if (roster == null) {
            return;
        }
        // Uploaded holes are the serials in the snapshot. Holes still present in the trimmed
        // buffer count as edited during the request and are left out of the ledger update.
        Set<Integer> terminal = ScoreUtils.holeSerials(uploaded.Scores);
        Set<Integer> dirty = sTempLocalUploadMatch == null ? null
            : ScoreUtils.holeSerials(sTempLocalUploadMatch.Scores);
        for (Integer hole : ScoreUtils.subtract(terminal, dirty)) {
            groupMd5Ledger.put(hole, md5OfHole(roster, hole));
        }
        for (Integer hole : terminal) {
            if (dirty != null && dirty.contains(hole)) {
                Logger.error("HoleRecordPresenter", "[账本] 洞" + hole + " 在飞期间被修改，"
                    + "不记账，待续传");
            }
        }
    }

    /**
     * Live edit of one table cell from wheel positions. isAlter is set so a later doScore or cache
     * commits it. cellIndex indexes into outList for Serial 9 or lower and into inList above that.
     */
    public void updateCell(int totalIndex, int puttIndex, int penaltyIndex, int daIndex,
                           int cellIndex) {
        // Wheel positions are parsed exactly as in doScore, and DA is forced to 0 on Par 3, so
        // both paths produce the same values.
        int score = Integer.parseInt(totals.get(totalIndex));
        int putt = Integer.parseInt(putts.get(puttIndex));
        int pen = Integer.parseInt(penalty.get(penaltyIndex));
        int da = Integer.parseInt((String) this.mPyAdapter.getItem(daIndex));
        if (mScoreCard.Par == 3) {
            da = 0;
        }
        Logger.error("HoleRecordPresenter", "新成绩=" + score + ", 原成绩=" + mScoreCard.Score);
        // Old score and putts are kept so the differences can be sent to the table and to EventBus
        // subscribers.
        int oldScore = mScoreCard.Score;
        int oldPut = mScoreCard.Putting;
        mScoreCard.Score = score;
        mScoreCard.Putting = putt;
        mScoreCard.Penalty = pen;
        mScoreCard.DA = da;
        mScoreCard.isAlter = true;
        // 单人模式同步 scorecardList
        if (single && mScoreCard.Serial > 0) {
            // Single mode also mirrors the values as strings into HoleSingleRecordPresenter's list
            // at index Serial-1; a Serial beyond that list is skipped.
            List<HoleScore> holeList = HoleSingleRecordPresenter.newInstance().getScorecardList();
            if (holeList != null && mScoreCard.Serial <= holeList.size()) {
                HoleScore hs = holeList.get(mScoreCard.Serial - 1);
                hs.Score = Integer.toString(mScoreCard.Score);
                hs.Putting = Integer.toString(mScoreCard.Putting);
                hs.Penalty = Integer.toString(mScoreCard.Penalty);
                hs.DA = Integer.toString(mScoreCard.DA);
                hs.isAlter = true;
            }
        }
        TableCellBean cellBean;
        // Serial 9 or lower selects the OUT half. cellIndex indexes that half exactly as
        // convertTableData built it, including its name and par cells.
        if (mScoreCard.Serial <= 9) {
            cellBean = outList.get(cellIndex);
        } else {
            cellBean = inList.get(cellIndex);
        }
        cellBean.Score = score;
        cellBean.Putting = putt;
        cellBean.Penalty = pen;
        cellBean.DA = da;
        cellBean.topBgColor = getScoreColor(score, mScoreCard.Par);
        cellBean.leftDrawable = 0;
        cellBean.rightDrawable = 0;
        cellBean.centerDrawable = 0;
        daDrawable(cellBean);
        // A putts or penalty value of 0 gets the grey text colour, anything else black. White top
        // text goes only on A and P2 backgrounds.
        cellBean.leftColor = (cellBean.Putting == 0 ? 0xFF888888 : 0xFF000000);
        cellBean.rightColor = (cellBean.Penalty == 0 ? 0xFF888888 : 0xFF000000);
        cellBean.topTextColor = ((cellBean.topBgColor == A_COLOR || cellBean.topBgColor == P2_COLOR) ? 0xFFFFFFFF : 0xFF000000);
        cellBean.type = 2;
        // Example on Par 4: a first entry of 5 gives scoreDiff 5 and gcDiff 1. Changing 5 to 3
        // gives scoreDiff -2 and gcDiff 3-4-(5-4) = -2. gcDiff uses the par stored in the table
        // cell.
        int scoreDiff = score - oldScore;
        int puttDiff = putt - oldPut;
        // gc 差值：旧成绩为0表示新提交，差值=score-par；否则为score-par-(oldScore-par)
        int gcDiff = oldScore > 0 ? (score - cellBean.Par - (oldScore - cellBean.Par)) : (score - cellBean.Par);
        Logger.error("HoleRecordPresenter", scoreDiff + " puts=" + puttDiff + " gc=" + gcDiff);
        view.onCardItemView(cellBean, scoreDiff);
        // 5 and 6 match the OUT and IN subtotal cell types built by convertTableData, so listeners
        // can tell which subtotal to adjust.
        int eventSerial;
        if (mScoreCard.Serial <= 9) {
            eventSerial = 5; // OUT球洞
        } else {
            eventSerial = 6; // IN球洞
        }
        EventBus.getDefault().post(new ScoreChangedEvent(mScoreCard.PlayerId, scoreDiff, puttDiff, gcDiff, eventSerial));
        // On the last hole the edit is committed at once through doScore, which clears isAlter and
        // starts the upload path.
        if (getHoleIndex() == holeSize - 1) {
            doScore(totalIndex, puttIndex, penaltyIndex, daIndex);
        }
    }

    /**
     * Copies only the colours from source and clears check; score values in the cell are not
     * changed.
     */
    public void updateOutCell(int index, TableCellBean source) {
        TableCellBean cellBean = outList.get(index);
        cellBean.leftColor = source.leftColor;
        cellBean.rightColor = source.rightColor;
        cellBean.topTextColor = source.topTextColor;
        cellBean.topBgColor = source.topBgColor;
        cellBean.check = 0;
    }

    public void updateInCell(int index, TableCellBean source) {
        TableCellBean cellBean = inList.get(index);
        cellBean.leftColor = source.leftColor;
        cellBean.rightColor = source.rightColor;
        cellBean.topTextColor = source.topTextColor;
        cellBean.topBgColor = source.topBgColor;
        cellBean.check = 0;
    }

    public void getCurrentHole(int index) {

    }

    @Override
    public void setCurrentHole(int index) {

    }

    /**
     * Saves position and the edited card. Single mode keeps the horizontal scroll in
     * HoleSingleRecordPresenter and caches the card through record. Group mode stores scroll and
     * player row on mMatch, buffers an altered card, enqueues if anything is unsent and asks the
     * queue to process at once.
     */
    public void cache(int x) {
        if (mMatch != null) {
            mMatch.index = mCurrentHoleIndex;
        }
        if (single) {
            HoleSingleRecordPresenter.newInstance().updateX(x);
            if (mScoreCard != null) {
                //缓存到本地
                record.cache(mScoreCard);
            }
        } else {
            if (mMatch != null) {
                mMatch.scrollX = x;
                mMatch.recordIndex = mCurrentPlayerIndex;
            }
            CommonUtils.logDebug("记录的人是：" + mCurrentPlayerIndex);
            if (mScoreCard != null && mScoreCard.isAlter) {
                uploadData();
            }
            if (hasNotUpload()) {
                enqueueGroupUpload();
            }
            // 立即触发心跳
            if (mQueueManager != null) {
                mQueueManager.triggerImmediateHeartbeatAndProcess();
            }
        }
    }

    /**
     * Replaces a buffered score with the same Serial by the live mScoreCard object, or creates the
     * player's entry with initTemp. The removal inside the for-each is followed by break, so the
     * loop stops before the list changes under it. The whole match is saved afterwards.
     */
    private void uploadData() {
        if (containCurrentPlayerId()) {
            Iterator<ResultGroupPlayer> iterator = sTempLocalUploadMatch.Scores.iterator();
            ResultGroupPlayer score;
            while (iterator.hasNext()) {
                score = iterator.next();
                if (score.PlayerId.equals(mCurrentPlayerId)) {
                    List<ResultGroupScore> scorecardList = score.ScorecardList;
                    for (ResultGroupScore cardScore : scorecardList) {
                        if (cardScore.Serial == mScoreCard.Serial) {
                            scorecardList.remove(cardScore);
                            break;
                        }
                    }
                    scorecardList.add(mScoreCard);
                    break;
                }
            }
        } else {
            initTemp();
        }
        persistGroupLocalMatch();

    }

    /**
     * Sends match status 1 and turns off failure alerts for later upload results.
     */
    public void cancel() {
        updateMatchInf(1);
        uploadRecordListener.setShowFailAlert(false);
    }

    /**
     * Removes both saved entries for the match and empties the in-memory ledger. Called once the
     * match has ended.
     */
    public void cleanupGroupCaches() {
        if (mMatchId == null || mMatchId.isEmpty()) {
            return;
        }
        try {
            VooCache.get(mContext).remove(GROUP_LOCAL_PREFIX + mMatchId);
            VooCache.get(mContext).remove(GROUP_MD5_PREFIX + mMatchId);
            groupMd5Ledger.clear();
            Logger.error("HoleRecordPresenter", "[清理] 多人本地落盘与账本已移除 matchId=" + mMatchId);
        } catch (Exception e) {
            Logger.errorLong("HoleRecordPresenter", "清理多人缓存失败: " + e.getMessage());
        }
    }

    /**
     * Group mode sends status i. When the reply is non-null and i is 3, it resets the stored
     * "ScoreListMd5" preference to "-1", opens the share page and clears the group caches. Each
     * mode logs its own event code.
     */
    public void updateMatchInf(int i) {
        if (!single) {
            ChangeMatchStatusRequest.getInstance().getMessage(null, new LoadingOverListener() {
                @Override
                public void loadingOver(Object match) {
                    if (match != null && i == 3) {
                        ScoreCache.getInstance().putPreference(
                            SmartHelperApplication.getAppContext(), "ScoreListMd5",
                            "-1");
                        String[] id = {mMyId, mMatchId, ""};
                        record.goPage(getScoreAction.setShareMode(true), id);
                        getScoreAction.setShareMode(true);
                        // 结束时清理多人本地缓存
                        cleanupGroupCaches();
                    }
                }
            }, mMatchId, mMyId, Integer.toString(i));
            ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.7");
        } else {
            ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.3");
        }
    }

    /**
     * The released flag is set before the pending post is removed; groupPump and
     * ensureGroupPumpRunning both check it, so nothing is scheduled again. Then the queue, the
     * data thread and the EventBus registration are released.
     */
    @Override
    public void doDettach() {
        // 释放延迟泵
        mGroupPumpReleased = true;
        mGroupPumpScheduled = false;
        mMainHandler.removeCallbacks(groupPump);
        // 释放 queueManager
        if (mQueueManager != null) {
            mQueueManager.release();
            mQueueManager = null;
        }
        quitThread();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Quits the data looper and drops any pending ViewHandler messages, so no further table parts
     * reach the view. The fields are nulled so the next initParams creates new handlers.
     */
    private void quitThread() {
        if (thread != null) {
            thread.quit();
            dataHandler.removeCallbacks(thread);
            myHandler.removeCallbacksAndMessages(null);
            thread = null;
            dataHandler = null;
            myHandler = null;
        }
    }

    /**
     * Holds the activity weakly and ignores messages once it is gone. Message 100 hands one table
     * half to the view. Message 200 shows the record tab and title, reports onFail(-1) when opened
     * from the card, and stops the data thread.
     */
    public class ViewHandler extends Handler {
        public WeakReference<Activity> activityRef;

        public ViewHandler(Activity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 100: {
                    Bundle bundle = msg.getData();
                    List<TableCellBean> lists = (List<TableCellBean>) bundle.getSerializable("data");
                    view.onCardView(lists);
                    break;
                }
                case 200: {
                    view.onRecordTabView(mMatch, mCurrentPlayerIndex);
                    view.onRecordTabViewTitle(mMatch);
                    if (mFromCard) {
                        view.onFail(-1);
                    }
                    quitThread();
                    break;
                }

            }
        }
    }

    /**
     * Runs on the "sCard" thread as a chain of stages: each message runs stage messageFlag, then
     * the handler sends itself the next stage until messageFlag reaches 4. Example holeSize 18:
     * stage 1 builds holes 0–8 and stage 2 holes 9–17. With nine holes or fewer, stage 1 covers
     * every hole and skips stage 2. Any exception still sends 200, so the view is shown.
     */
    public class DataHandler extends Handler {

        public DataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                AppLogger.info("DataHandler", "handleMessage what=" + msg.what + ", messageFlag=" + messageFlag + ", holeSize=" + holeSize);
                int inLocation = holeSize;
                Bundle bundle = new Bundle();
                Message msg2 = new Message();
                switch (msg.what) {
                    case 0:
                        //convert data
                        convertMatch();
                        // convertMatch rewrites most card lists in place, so mCurrentScoreList
                        // still refers to the same list; the object at the hole index may be new,
                        // so mScoreCard is picked again.
                        mPlayersScoreList = mMatch.Players;
                        if (mCurrentScoreList != null && mCurrentHoleIndex >= 0 && mCurrentHoleIndex < mCurrentScoreList.size()) {
                            mScoreCard = mCurrentScoreList.get(mCurrentHoleIndex);
                        }
                        AppLogger.info("DataHandler", "case0 done: mPlayersScoreList.size=" + (mPlayersScoreList != null ? mPlayersScoreList.size() : "null") + ", Player[0].ScorecardList=" + (mPlayersScoreList != null && !mPlayersScoreList.isEmpty() && mPlayersScoreList.get(0).ScorecardList != null ? mPlayersScoreList.get(0).ScorecardList.size() : "null"));
                        messageFlag++;
                        break;
                    case 1:
                        // With more than nine holes the first half ends at holeSize / 2. Otherwise
                        // it spans every hole, and messageFlag jumps by 2 so that stage 2 is
                        // skipped.
                        if (holeSize > 9) {
                            inLocation = holeSize / 2;
                            messageFlag++;
                        } else {
                            messageFlag += 2;
                        }
                        outList = convertTableData(0, inLocation);
                        AppLogger.info("DataHandler", "case1 done: outList.size=" + (outList != null ? outList.size() : "null") + ", index=" + 0 + ", size=" + inLocation);
                        // 打印 outList 中前3个球洞格子的分数数据
                        if (outList != null) {
                            int cnt = 0;
                            for (int i = 0; i < outList.size() && cnt < 3; i++) {
                                TableCellBean cell = outList.get(i);
                                if (cell.type == 2) { // 球洞分数格子
                                    AppLogger.info("DataHandler", "  outCell[" + i + "] Score=" + cell.Score + ", Par=" + cell.Par + ", Putting=" + cell.Putting + ", Serial=" + cell.Serial);
                                    cnt++;
                                }
                            }
                        }
                        bundle.putSerializable("data", (Serializable) outList);
                        msg2.setData(bundle);
                        msg2.what = 100;
                        myHandler.sendMessage(msg2);
                        break;
                    case 2:
                        inLocation = holeSize / 2;
                        inList = convertTableData(inLocation, holeSize);
                        AppLogger.info("DataHandler", "case2 done: inList.size=" + (inList != null ? inList.size() : "null") + ", index=" + inLocation + ", holeSize=" + holeSize);
                        bundle.putSerializable("data", (Serializable) inList);
                        msg2.setData(bundle);
                        msg2.what = 100;
                        myHandler.sendMessage(msg2);
                        messageFlag++;
                        break;
                    case 3:
                        // 发送完成标记
                        AppLogger.info("DataHandler", "case3: sending message 200 (done)");
                        myHandler.sendEmptyMessage(200);
                        messageFlag++;
                        break;
                }

                // After stage 3 messageFlag is 4 and the chain stops; any value below 4 sends the
                // next stage to this same handler.
                if (messageFlag < 4) {
                    this.sendEmptyMessage(messageFlag);
                } else {
                    removeCallbacks(thread);
                }
            } catch (Exception e) {
                // 出现异常时仍发送完成标记
                AppLogger.error("DataHandler", "异常! msg.what=" + msg.what + ", error=" + e.getMessage(), e);
                if (myHandler != null) {
                    myHandler.sendEmptyMessage(200);
                }
            }
        }
    }

    /**
     * Builds one half table from holes [start, end). The result holds the hole-name row
     * plus OUT/IN label, then the par row plus "36", then, per player row, one cell per hole
     * followed by a subtotal cell of type 5 (OUT) or 6 (IN).
     */
    private List<TableCellBean> convertTableData(int start, int end) {
        // Name cells go straight into the result, while par cells and all player rows are gathered
        // separately and appended after the OUT or IN label.
        List<TableCellBean> locatedList = new ArrayList<TableCellBean>(end);
        List<TableCellBean> inAndParList = new ArrayList<TableCellBean>(end);
        for (int i = start; i < end; i++) {
            Hole localHole = holeList.get(i);
            TableCellBean cellFront = new TableCellBean();
            cellFront.value = localHole.HoleName;
            cellFront.type = 0;
            locatedList.add(cellFront);
            TableCellBean inAndParObject = cellFront.clone();
            inAndParObject.value = localHole.HolePar;
            inAndParObject.type = 1;
            inAndParList.add(inAndParObject);
        }
        TableCellBean localTableCellBean = new TableCellBean();
        if (start == 0) {
            localTableCellBean.value = "OUT";
        } else {
            localTableCellBean.value = "IN";
        }
        localTableCellBean.type = 0;
        locatedList.add(localTableCellBean);
        TableCellBean inAndParParam;
        inAndParParam = localTableCellBean.clone();
        // The subtotal par label is the fixed text "36", whatever the pars of the holes in this
        // half add up to.
        inAndParParam.value = "36";
        inAndParParam.type = 1;
        inAndParList.add(inAndParParam);
        // Builds fakeSize rows. A row whose player or card entries cannot be read throws and is
        // handled by the catch below.
        for (int i = 0; i < fakeSize; i++) {
            TableCellBean cellBean;
            int roundScore = 0;
            int roundPuts = 0;
            int roundPenalty = 0;
            try {
                ResultGroupPlayer scoreCard = mPlayersScoreList.get(i);
                List<ResultGroupScore> scoresList = scoreCard.ScorecardList;
                for (int j = start; j < end; j++) {
                    ResultGroupScore hs = scoresList.get(j);
                    cellBean = new TableCellBean();
                    cellBean.Score = hs.Score;
                    cellBean.Putting = hs.Putting;
                    cellBean.Penalty = hs.Penalty;
                    cellBean.PlayerId = scoreCard.Id;
                    cellBean.DA = hs.DA;
                    cellBean.Serial = hs.Serial;
                    cellBean.row = i;
                    cellBean.topBgColor = getScoreColor(cellBean.Score, hs.Par);
                    daDrawable(cellBean);
                    cellBean.leftColor = (cellBean.Putting == 0 ? 0xFF888888 : 0xFF000000);
                    cellBean.rightColor = (cellBean.Penalty == 0 ? 0xFF888888 : 0xFF000000);
                    cellBean.topTextColor = ((cellBean.topBgColor == A_COLOR || cellBean.topBgColor == P2_COLOR) ? 0xFFFFFFFF : 0xFF000000);
                    cellBean.type = 2;
                    cellBean.Par = hs.Par;
                    inAndParList.add(cellBean);
                    // roundScore adds every score, zeros included; putts and score minus par are
                    // added only for played holes. Example: 4 on Par 4 with 2 putts and 6 on Par 5
                    // with 3 putts give value "10", Putting 5 and Penalty 1.
                    roundScore += cellBean.Score;
                    if (cellBean.Score > 0) {
                        roundPuts += cellBean.Putting;
                        roundPenalty += cellBean.Score - cellBean.Par;
                    }
                }
                cellBean = new TableCellBean();
                cellBean.id = scoreCard.Id;
                cellBean.type = (start == 0 ? 5 : 6);
                cellBean.bgColor = 0xFF716D65;
                cellBean.value = Integer.toString(roundScore);
                cellBean.Putting = roundPuts;
                cellBean.Penalty = roundPenalty;
                inAndParList.add(cellBean);
            } catch (Exception e) {
                // A failed row appends nine empty score cells and a type 3 cell showing "0".
                for (int j = 0; j < 9; j++) {
                    cellBean = new TableCellBean();
                    cellBean.Score = 0;
                    cellBean.type = 2;
                    inAndParList.add(cellBean);
                }
                cellBean = new TableCellBean();
                cellBean.type = 3;
                cellBean.bgColor = 0xFFFFFF;
                cellBean.value = "0";
                inAndParList.add(cellBean);
            }

        }
        // Result order: hole names and the OUT/IN label first, then the par row, then each
        // player's row.
        locatedList.addAll(inAndParList);

        return locatedList;
    }

    /**
     * Makes every player's card holeSize long and sorted by ScoreComparator. A full-length list is
     * sorted, then given local hole names, pars and branch ids by position. Any other length is
     * rebuilt: an empty score per hole, then each existing score placed at index Serial-1. A
     * Serial at or past holeSize stops the copy, and the result replaces the list's contents in
     * place.
     */
    private void convertMatch() {
        ScoreComparator comparator = new ScoreComparator();
        // Uses the full roster while filtering is active, so hidden players' cards are also
        // brought to full length.
        List<ResultGroupPlayer> scoresList = mFullPlayersList != null ? mFullPlayersList : mMatch.Players;
        for (ResultGroupPlayer score : scoresList) {
            if (score.ScorecardList == null) {
                score.ScorecardList = new ArrayList<ResultGroupScore>(holeSize);
            }
            List<ResultGroupScore> srcList = score.ScorecardList;
            int srcSize = srcList.size();
            if (srcSize == holeSize) {
                Collections.sort(score.ScorecardList, comparator);
                for (int i = 0; i < holeSize; i++) {
                    Hole localHole = holeList.get(i);
                    ResultGroupScore localScore = srcList.get(i);
                    localScore.holeName = localHole.HoleName;
                    // 用本地球洞列表的 Par 覆盖
                    int holePar = safeParseInt(localHole.HolePar, 0);
                    if (localScore.Par != holePar) {
                        localScore.Par = holePar;
                    }
                    // The first nine positions take the OUT branch id and the rest the IN branch
                    // id.
                    localScore.BranchId = (i < 9 ? outBranchId : inBranchId);
                }
                continue;
            }
            List<ResultGroupScore> dstList = new ArrayList<ResultGroupScore>(holeSize);
            for (int i = 0; i < holeSize; i++) {
                ResultGroupScore newScore = new ResultGroupScore();
                Hole localHole = holeList.get(i);
                newScore.Par =  safeParseInt(localHole.HolePar, 0);
                newScore.holeName = localHole.HoleName;
                newScore.Serial = i + 1;
                newScore.Penalty = 0;
                newScore.Putting = 0;
                newScore.Score = 0;
                newScore.DA = 0;
                newScore.FairwayId = holeList.get(i).HoleId;
                newScore.PlayerId = score.Id;
                newScore.BranchId = (i < 9 ? outBranchId : inBranchId);
                newScore.isAlter = false;
                dstList.add(newScore);
            }
            for (int i = 0; i < srcSize; i++) {
                ResultGroupScore oldScore = srcList.get(i);
                // 原始数据 Serial 从 1 开始，数组索引从 0 开始，减 1 转换
                int idx = oldScore.Serial - 1;
                // Example with holeSize 18: a score with Serial 3 replaces the empty entry at
                // index 2, while Serial 19 ends the copy.
                if (idx >= dstList.size()) {
                    break;
                }
                dstList.remove(idx);
                dstList.add(idx, oldScore);
            }
            // Clearing and refilling the same list object keeps every existing reference to it,
            // such as mCurrentScoreList, valid.
            srcList.clear();
            srcList.addAll(dstList);
            Collections.sort(srcList, comparator);
        }
    }

    /**
     * Same normalization as convertMatch, applied to mMatch.Players, with three differences: a
     * rebuilt card is assigned as a new list, a Serial out of range is skipped instead of ending
     * the copy, and the user's own player is moved to the front afterwards.
     */
    private void convertMatch2() {
        ScoreComparator comparator = new ScoreComparator();
        ResultGroupPlayer selectedPlayer = null;
        for (ResultGroupPlayer score : mMatch.Players) {
            // Every player is checked, so if several share the user's Id the last one is moved to
            // the front.
            if (score.Id.equals(mPlayer.Id)) {
                selectedPlayer = score;
            }
            if (score.ScorecardList == null) {
                score.ScorecardList = new ArrayList<ResultGroupScore>(holeSize);
            }
            List<ResultGroupScore> srcList = score.ScorecardList;
            int srcSize = srcList.size();
            if (srcSize == holeSize) {
                Collections.sort(score.ScorecardList, comparator);
                for (int i = 0; i < holeSize; i++) {
                    Hole localHole = holeList.get(i);
                    ResultGroupScore localScore = srcList.get(i);
                    int holePar = safeParseInt(localHole.HolePar, 0);
                    if (localScore.Par != holePar) {
                        localScore.Par = holePar;
                    }
                    localScore.holeName = localHole.HoleName;
                    localScore.BranchId = (i < 9 ? outBranchId : inBranchId);
                }
                continue;
            }
            List<ResultGroupScore> dstList = new ArrayList<ResultGroupScore>(holeSize);
            for (int i = 0; i < holeSize; i++) {
                ResultGroupScore newScore = new ResultGroupScore();
                Hole localHole = holeList.get(i);
                newScore.Par = safeParseInt(localHole.HolePar, 0);
                newScore.holeName = localHole.HoleName;
                newScore.Serial = i + 1;
                newScore.Penalty = 0;
                newScore.Putting = 0;
                newScore.Score = 0;
                newScore.DA = 0;
                newScore.FairwayId = holeList.get(i).HoleId;
                newScore.BranchId = (i < 9 ? outBranchId : inBranchId);
                newScore.isAlter = false;
                dstList.add(newScore);
            }
            for (int i = 0; i < srcSize; i++) {
                ResultGroupScore oldScore = srcList.get(i);
                // 原始数据 Serial 从 1 开始，减 1 转换为数组索引
                int idx = oldScore.Serial - 1;
                if (idx >= dstList.size()) {
                    continue;
                }
                dstList.remove(idx);
                dstList.add(idx, oldScore);
            }
            score.ScorecardList = dstList;
            Collections.sort(score.ScorecardList, comparator);
        }

        // 把自己的成绩移动到首位
        if (mMatch.Players.size() > 1 && selectedPlayer != null) {
            // Only reorders when there is more than one player and the user was found; recordIndex
            // is not adjusted here.
            mMatch.Players.remove(selectedPlayer);
            mMatch.Players.add(0, selectedPlayer);
        }
    }

    /**
     * Collects the holes of the selected branches in branch order. holeSize is their total, and 0
     * when the branch cache returns null. With no match, the course and branch ids come from
     * HoleSingleRecordPresenter's round.
     */
    private void initHoleList() {
        String courseId;
        String outBranchId;
        String inBranchId;
        if (mMatch == null) {
            HoleSingleRecordPresenter instance = HoleSingleRecordPresenter.newInstance();
            RoundMatch roundMatch = instance.getMatch().Match;
            courseId = roundMatch.CourseId;
            outBranchId = roundMatch.OutId;
            inBranchId = roundMatch.InId;
        } else {
            courseId = mMatch.CourseId;
            outBranchId = mMatch.OutBranchId;
            inBranchId = mMatch.InBranchId;
        }
        newBranchList = BranchCacheHelper.newInstance().getSelectBranchList(courseId, outBranchId, inBranchId);
        holeList = new ArrayList<Hole>();
        if (newBranchList != null) {
            for (Branch branch : newBranchList) {
                holeList.addAll(branch.Hole);
            }
        }
        holeSize = holeList.size();
    }

    /**
     * Single mode shows the remaining holes at once. Group mode uploads the whole match with
     * failure alerts on. A RecordResult then makes UploadResultListener request status 2, and
     * ChangeMatchListener shows the remaining-hole alert or the failure alert.
     */
    public void getRemain() {
        Integer.toString(2);
        if (single) {
            updateAlert(getRemainHole());
            return;
        }
        if (mMatch == null || mMatch.Players == null) {
            Logger.errorLong("HoleRecordPresenter", "getRemain: mMatch or mMatch.Players is null");
            updateAlert(getRemainHole());
            return;
        }
        // Uses the full roster when filtering is active, so scores of hidden players are also
        // sent.
        List<ResultGroupPlayer> players = mFullPlayersList != null ? mFullPlayersList : mMatch.Players;
        mMatch.Scores = players;
        for (ResultGroupPlayer score : players) {
            // Upload entries are matched by PlayerId, which roster entries do not have until it is
            // copied from Id here.
            score.PlayerId = score.Id;
        }
        mMatch.RecordPlayerId = mMatch.MakePlayerId;
        mMatch.StateTime = mMatch.StatTime;
        record.upload(uploadRecordListener.setShowFailAlert(true), mMatch);
    }

    /**
     * Lists each player that has unplayed holes (Score 0), giving the name and hole names. The
     * text is also cached under the match id plus "remain", and it is empty when every hole is
     * played. Walks the first mPlayerSize entries of the filtered list.
     */
    public String getRemainHole() {
        StringBuilder remain = new StringBuilder();
        for (int i = 0; i < mPlayerSize; i++) {
            ResultGroupPlayer score = mPlayersScoreList.get(i);
            String hole = "";
            for (ResultGroupScore scoresBean : score.ScorecardList) {
                if (scoresBean.Score == 0) {
                    hole += scoresBean.holeName + " ";
                }
            }
            if (!hole.isEmpty()) {
                remain.append("\n" + score.Name + " ");
                remain.append(hole);
                remain.append("未记录  ");
            }
        }
        String remainStr = remain.toString();
        CommonUtils.logDebug(remainStr);
        mCache.put(mMatchId + "remain", remainStr);
        return remainStr;
    }

    @Override
    public void doLastHole() {
        pre();
    }

    @Override
    public void pre() {
        super.pre();
    }

    @Override
    public void doNextHole() {
        next();
    }

    @Override
    public void next() {
        super.next();
    }

    /**
     * Only the match's recording player can finish it; anyone else gets onHoleScore(0).
     */
    public void endMatch() {
        if (mMyId.equals(recordPlayerId)) {
            getRemain();
        } else {
            view.onHoleScore(0);
        }
    }

    @Override
    public void current(int position) {
        CommonUtils.logDebug("选中的球洞序列：" + position);
        super.current(position);
        doLoadCurrentHoleTrack(position);
    }

    public Set<String> getRecordingPlayerIds() {
        return recordingPlayerIds;
    }

    public void setRecordingPlayerIds(Set<String> playerIds) {
        this.recordingPlayerIds = playerIds;
    }

    /**
     * Stops the data thread and EventBus, then runs load, step2 and initParams again from the
     * activity's current intent. Any recordingPlayerIds set beforehand is applied by step2.
     * messageFlag is reset so the table is rebuilt from stage 0.
     */
    public void refreshFilter() {
        // 刷新 intent
        intent = activity.getIntent();

        // 停止旧的 EventBus 和 HandlerThread
        quitThread();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Cleared so step2 filters from the freshly loaded roster instead of restoring an older
        // one.
        mFullPlayersList = null;
        messageFlag = 0;

        // 重新执行初始化流程
        load();
        step2();
        initParams();

        // 重新注册 EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Finishes the activity whenever the event carries a match. The first such event also swaps in
     * that match, reloads the holes, re-syncs the single-player state and restarts the data thread
     * from stage 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateBranchEvent event) {
        if (event != null && event.getGroupMatch() != null) {
            activity.finish();
        }
        // isUpdateBranch is set first and never reset here, so only the first event with a match
        // reaches the reload below.
        if (event != null && event.getGroupMatch() != null && !isUpdateBranch) { //避免重复执行
            isUpdateBranch = true;
            ResultGroupMatch groupMatch = event.getGroupMatch();
            mMatch = groupMatch;
            mPlayersScoreList = mMatch.Players;

            // 校验新 mMatch 的数据完整性，防止 ScorecardList 为空时崩溃
            mCurrentPlayerScores = mPlayersScoreList.get(mMatch.recordIndex);
            mCurrentScoreList = mCurrentPlayerScores.ScorecardList;
            if (mCurrentScoreList == null || mCurrentScoreList.isEmpty()) {
                CommonUtils.logDebug("onEventMainThread: ScorecardList为空，跳过分场切换更新");
                return;
            }
            if (mCurrentHoleIndex < 0 || mCurrentHoleIndex >= mCurrentScoreList.size()) {
                mCurrentHoleIndex = 0;
            }
            mScoreCard = mCurrentScoreList.get(mCurrentHoleIndex);
            if (single) {
                MatchScore match = new RoundSaver(mContext).toMatchScore(mMatch);
                if (match != null) {
                    HoleSingleRecordPresenter.newInstance().setMatch(match);
                }
            }
            initHoleList();
            if (single) {
                HoleSingleRecordPresenter.newInstance().setHoleList(holeList);
            }
            // New handlers and thread are created directly and the first stage is sent without the
            // 600 ms delay that initParams uses.
            messageFlag = 0;
            myHandler = new ViewHandler(activity);
            thread = new HandlerThread("sCard");
            thread.start();
            dataHandler = new DataHandler(thread.getLooper());
            dataHandler.sendEmptyMessage(messageFlag);
        }
    }


    /**
     * Handles replies to match status changes. Action 2 (after getRemain's upload) shows the
     * remaining holes, or the failure alert when the reply is null. Action 3 (over) opens the
     * share page and clears the group caches.
     */
    public final class ChangeMatchListener implements LoadingOverListener {
        public int action;

        public ChangeMatchListener setAction(int action) {
            this.action = action;
            return this;
        }

        @Override
        public void loadingOver(Object object) {
            if (object != null) {
                switch (action) {
                    case 2:
                        updateAlert(getRemainHole());
                        break;
                    case 3://结束
                        String[] cards = {mMyId, mMatchId, ""};
                        record.goPage(getScoreAction.setShareMode(true), cards);
                        getScoreAction.setShareMode(true);
                        // 结束时清理多人本地缓存
                        cleanupGroupCaches();
                        break;
                }
            } else if (action == 2) {
                view.onFinishAlertFail();
            }
        }
    }

    /**
     * shareMode true opens ShareAndFeedBackActivity with share type 3. false opens WatchCardA with
     * card set to true. A null result falls back to mMatch and reports onFail(0). The branch and
     * hole lists travel with the intent.
     */
    public final class ResultNavigator implements LoadingOverListener {

        public boolean shareMode;

        public ResultNavigator(boolean shareMode) {
            setShareMode(shareMode);
        }

        public ResultNavigator setShareMode(boolean shareMode) {
            this.shareMode = shareMode;
            return this;
        }

        @Override
        public void loadingOver(Object obj) {
            Intent intent;
            if (shareMode) {
                intent = new Intent(HoleRecordPresenter.this.activity, ShareAndFeedBackActivity.class);
                intent.putExtra("share_score_type", 3);
            } else {
                intent = new Intent(HoleRecordPresenter.this.activity, WatchCardA.class);
            }
            if (obj != null) {
                intent.putExtra("match", (ResultGroupMatch) obj);
            } else {
                view.onFail(0);
                intent.putExtra("match", mMatch);
            }
            if (!shareMode) {
                intent.putExtra("card", true);
            }
            intent.putExtra("branch", (Serializable) newBranchList);
            intent.putExtra("hole", holeList);
            HoleRecordPresenter.this.activity.startActivity(intent);
            // Needs sp, which step2 sets. Flags "unfinished_matches_changed" and closes the
            // recording activities once the match has ended.
            if (shareMode) {
                HoleRecordPresenter.this.sp.edit().putBoolean("unfinished_matches_changed", true).commit();
                // 结束比赛后关闭记分页面
                ActivityStack.getInstance().finishActivity(RecordMeasureA.class);
                ActivityStack.getInstance().finishActivity(RecordCardA.class);
            }
        }
    }

    /**
     * Handles results of record.upload. An Integer 0 saves the current card for a retry, and 1
     * clears the retry list. A RecordResult with status 1 trims the buffer, then requests status 2
     * when alerts are on. A branch update changes the match's branches. Anything else, or null,
     * may show the failure alert.
     */
    public final class UploadResultListener implements LoadingOverListener {
        public boolean showFailAlert;

        public UploadResultListener setShowFailAlert(boolean showFailAlert) {
            this.showFailAlert = showFailAlert;
            return this;
        }

        @Override
        public void loadingOver(Object object) {
            // Integer results are handled separately and end here, without the buffer trimming or
            // status change below.
            if (object instanceof Integer) {
                Integer status = (Integer) object;
                if (status == 0) {
                    // 上传失败：保存未上传的成绩
                    saveNotRequest();
                    if (showFailAlert) view.onFinishAlertFail();
                } else if (status == 1) {
                    clearNotRequest();
                }
                return;
            }
            if (object != null) {
                if (object instanceof RecordUploader.RecordResult) {
                    RecordUploader.RecordResult result = (RecordUploader.RecordResult) object;
                    if (result.status == 1) {
                        for (ResultGroupPlayer score : result.match.Scores) {
                            for (ResultGroupPlayer score2 : sTempLocalUploadMatch.Scores) {
                                if (score2.equals(score)) {
                                    score2.ScorecardList.removeAll(score.ScorecardList);
                                }
                            }
                        }
                    }

                    if (showFailAlert) {
                        String[] ids = {mMatchId, mMyId, Integer.toString(2)};
                        record.change(changeMatchListener.setAction(2), ids);
                    }
                } else if (object instanceof ResultGroupUpdateBranch) {
                    // The server's reply carries new branch ids, which ScoreChangeUtil applies to
                    // the current match.
                    ResultGroupUpdateBranch branch = (ResultGroupUpdateBranch) object;
                    ScoreChangeUtil.updateMatch(HoleRecordPresenter.this.mContext, mMatch, branch.OutBranchId, branch.InBranchId);
                } else {
                    if (showFailAlert) {
                        view.onFinishAlertFail();
                    }
                }
            } else {
                view.onError(0);
                if (showFailAlert) {
                    view.onFinishAlertFail();
                }
            }
        }
    }

    /**
     * Keeps one entry per player and one score per Serial. It stores the live mScoreCard object,
     * so later edits to that hole also show in the retry list.
     */
    public void saveNotRequest() {
        if (notRequestGroupPlayers == null) {
            notRequestGroupPlayers = new ArrayList<ResultGroupPlayer>();
        }
        boolean contain = false;
        for (ResultGroupPlayer player : notRequestGroupPlayers) {
            if (player.PlayerId.equals(this.mCurrentPlayerId)) {
                List<ResultGroupScore> scoresList = player.ScorecardList;
                for (ResultGroupScore score : scoresList) {
                    if (score.Serial == this.mScoreCard.Serial) {
                        scoresList.remove(score);
                        break;
                    }
                }
                scoresList.add(this.mScoreCard);
                contain = true;
                break;
            }
        }

        if (!contain) {
            List<ResultGroupScore> holeScoreList = new ArrayList<ResultGroupScore>(this.holeSize);
            notRequestGroupPlayers.add(new ResultGroupPlayer(this.mCurrentPlayerId, holeScoreList));
            holeScoreList.add(this.mScoreCard);
        }

    }

    /**
     * Called on upload status 1. The list object is kept and emptied, so handleNotRequest finds
     * nothing to merge afterwards.
     */
    private void clearNotRequest() {
        if (notRequestGroupPlayers != null) {
            notRequestGroupPlayers.clear();
        }
    }

    /**
     * 单人模式：当前洞有未提交的修改时，同步到 scorecardList 并上传。
     *
     * @return 是否执行了上传
     */
    public boolean uploadCurrentHoleIfAltered() {
        // Group mode always returns false. Single mode acts only on an altered card: it mirrors
        // the values into HoleSingleRecordPresenter's list at index Serial-1 when in range,
        // uploads the card and clears isAlter.
        if (single) {
            if (mScoreCard != null && mScoreCard.isAlter) {
                new StringBuilder().append("兜底上传: 当前洞Serial=").append(mScoreCard.Serial)
                        .append(", Score=").append(mScoreCard.Score)
                        .append(", isAlter=").append(mScoreCard.isAlter);
                List<HoleScore> scorecardList = HoleSingleRecordPresenter.newInstance().getScorecardList();
                if (scorecardList != null && mScoreCard.Serial > 0 && mScoreCard.Serial <= scorecardList.size()) {
                    HoleScore hs = scorecardList.get(mScoreCard.Serial - 1);
                    hs.Score = Integer.toString(mScoreCard.Score);
                    hs.Putting = Integer.toString(mScoreCard.Putting);
                    hs.Penalty = Integer.toString(mScoreCard.Penalty);
                    hs.DA = Integer.toString(mScoreCard.DA);
                    hs.isAlter = true;
                }
                record.upload(null, mScoreCard);
                mScoreCard.isAlter = false;
                return true;
            }
        }
        return false;
    }

    public Hole getCurrentHole() {
        return mHole;
    }
}
