/*
 * Presents one player's live scorecard for a single round. initParams must run first: it reads
 * match, player and round details from the launching activity's intent, derives a cache key and
 * seeds an 18-entry score list with placeholders. doGetScore fetches the scorecard. On a reply
 * containing "SUC" it merges the scores into that list by serial, rebuilds the three static rows
 * in LiveHolder and caches the reply. Otherwise it falls back to the cached copy, or passes null
 * to onTrackView. doGetShare fetches a share page and hands the view a title built from player and
 * round.
 */
package com.caldelio.Smarthelper.voo.live.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.voo.live.ResultLiveMatchInfo;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveFairway;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScore;
import com.caldelio.Smarthelper.voo.live.track.bean.ResultLiveScore;
import com.caldelio.Smarthelper.voo.live.track.bean.ResultLiveShare;
import com.caldelio.Smarthelper.voo.live.track.bean.TableCell;
import com.caldelio.common.utils.VooCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

public class LiveTrackPresenter implements LiveTrackContract.Presenter {

    /**
     * Indexed by the zero-based round, so round must parse to 0–3.
     */
    private static final String[] ROUND = {"一", "二", "三", "四"};

    int color43 = 0xff434343;
    int color1b = 0xff1b1b1b;
    int color69 = 0xff696969;
    int color32 = 0xff323232;
    int color93 = 0xff939393;
    int color62 = 0xff626262;
    /**
     * Cell backgrounds chosen by getColor from score minus par.
     */
    int colorByPar0 = 0xffffffff;
    int colorByPar1 = 0xfffcf1d9;
    int colorByPar2 = 0xfffde0d0;
    int colorByPar_1 = 0xffeaf7fa;
    int colorByPar_2 = 0xffd0e0ec;
    /**
     * allScore sums both halves' scores. everyHole covers the current hole, branchHole the current
     * half, and allHole all 18 holes; each turns false when a score of 0 is seen.
     */
    int allScore;
    boolean everyHole = true;
    boolean allHole = true;
    boolean branchHole = true;
    private final LiveTrackContract.View mTrackView;
    private String matchId;
    private ResultLiveMatchInfo match;
    private List<LiveFairway> fairwayList;
    private String playerId;
    private String playerName;
    private String playerId2;
    private String round;
    private String playerIcon;
    private String playerName2;
    private String playerIcon2;
    private Context context;
    private Activity activity;
    private Gson gson;
    private VooCache cache;
    private String cacheName;
    public String matchLogo;
    private String matchName;
    private String shareInf;
    private String mIcon;
    private int colorIn = 0xffe6e6e6;
    private int colorC = 0xffdadada;
    /**
     * Always holds 18 entries, with the score for serial s at index s - 1.
     */
    private List<LiveScore> mScoreList = new ArrayList<>(18);

    public LiveTrackPresenter(LiveTrackContract.View trackView) {
        mTrackView = trackView;
    }

    /**
     * Appends cells for holes i to length-1 to each of the three rows, then one subtotal score
     * cell, and returns the par sum. Scores come from mScoreList when list has entries; otherwise
     * pars come from fairwayList and every score cell is blank.
     */
    private int addHoleList(int length, int i, List<LiveFairway> list) {
        int parSum = 0;
        int scoreSum = 0;
        everyHole = true;
        branchHole = true;
        if (list != null && !list.isEmpty()) {
            while (i < length) {
                // Reset for each hole so that an earlier unplayed hole does not blank this hole's
                // cell.
                everyHole = true;
                int par = list.get(i).Par;
                // The pre-increment advances the loop and yields the one-based hole number, so the
                // score lookup below uses i - 1.
                addTableCell(Integer.toString(++i), color62, 1);
                addTableCell2(par + "", color93, 1);
                int score = 0;
                String scoreStr = mScoreList.get(i - 1).Score;
                // An empty score counts as 0, meaning unplayed.
                if (!scoreStr.equals("")) {
                    score = Integer.parseInt(scoreStr);
                }
                addTableCell3(score, getColor(score, par), 1);
                parSum += par;
                scoreSum += score;
                // allHole is reset only in setDefault and branchHole only at the next call, so one
                // unplayed hole blanks the subtotal and the total.
                if (score == 0) {
                    everyHole = false;
                    allHole = false;
                    branchHole = false;
                }
            }
            allScore += scoreSum;
        } else {
            for (; i < length; i++) {
                int par = fairwayList.get(i).Par;
                addTableCell(Integer.toString(i + 1), color62, 1);
                addTableCell2(par + "", color93, 1);
                addTableCell3(0, colorByPar0, 1);
                parSum += par;
            }
        }
        // The subtotal appears only if every hole in this half had a score; otherwise it renders
        // as "-".
        if (!branchHole) {
            addTableCell3(0, colorIn, 1.8f);
        } else {
            addTableCell3(scoreSum, colorIn, 1.8f);
        }

        return parSum;
    }

    private void addTableCell(String v, int colorId, float len) {

        LiveHolder.holeList.add(new TableCell(v, colorId, len));
    }

    private void addTableCell2(String v, int colorId, float len) {
        LiveHolder.parList.add(new TableCell(v, colorId, len));
    }

    /**
     * Renders "-" when v is 0 or the current hole is unplayed.
     */
    private void addTableCell3(int v, int colorId, float len) {
        String s;
        s = (v != 0 && everyHole) ? Integer.toString(v) : "-";
        LiveHolder.scoreList.add(new TableCell(s, colorId, len));
    }

    /**
     * The rows are static and only ever appended to, so they must be emptied before each rebuild.
     */
    private void clear() {
        LiveHolder.holeList.clear();
        LiveHolder.parList.clear();
        LiveHolder.scoreList.clear();
        allScore = 0;
    }

    /**
     * For example, score 5 on par 4 gives +1 and colorByPar1, while score 2 on par 4 gives -2 and
     * colorByPar_2. A score of 0 stays white.
     */
    private int getColor(int score, int par) {
        int colorId;

        if (score == 0) {
            colorId = colorByPar0;
        } else {
            int scoreOfPar = score - par;
            switch (scoreOfPar) {
                case -1:
                    colorId = colorByPar_1;
                    break;
                case 0:
                    colorId = colorByPar0;
                    break;
                case 1:
                    colorId = colorByPar1;
                    break;
                default:
                    if (scoreOfPar >= 2) {
                        colorId = colorByPar2;
                    } else if (scoreOfPar <= -2) {
                        colorId = colorByPar_2;
                    } else {
                        colorId = colorByPar0;
                    }
            }
        }
        return colorId;
    }

    /**
     * Built once and memoised. It also sets mIcon, which doGetShare reads only after this call,
     * because Java evaluates arguments left to right.
     */
    private String getInf() {
        if (shareInf == null) {
            mIcon = match.Logo;
            if (TextUtils.isEmpty(mIcon)) {
                mIcon = "";
            }
            shareInf = playerName + "第" + ROUND[Integer.parseInt(round)] + "回合战报";
        }
        return shareInf;
    }

    private ResultLiveScore loadCache() {
        return (ResultLiveScore) cache.getAsObject(cacheName);
    }

    private void setCache(ResultLiveScore score) {
        cache.put(cacheName, score);
    }

    /**
     * The order matters. The rows are cleared, the placeholders are replaced and sorted, and only
     * then is the table rebuilt and the reply cached.
     */
    private void setData(ResultLiveScore score) {
        clear();
        mTrackView.onTrackView2(score.Scores);
        setScoreList(score.Scores);
        Collections.sort(mScoreList, new LiveTrackComparator());
        setDefault(fairwayList);
        mTrackView.onTrackView(mScoreList);
        mTrackView.onRoundView(score);
        setCache(score);
    }

    private void setDefault() {
        mTrackView.onTrackView(null);
    }

    /**
     * Each row gets a header, holes 1–9, an OUT cell, holes 10–18, an IN cell and a TOTAL cell,
     * which makes 22 cells per row. For example, outPar 36 and inPar 36 give a total par of 72.
     */
    private void setDefault(List<LiveFairway> list) {
        allHole = true;
        addTableCell("Hole", color43, 2);
        addTableCell2("Par", color69, 2);
        LiveHolder.scoreList.add(new TableCell("Score", colorByPar0, 2));
        int outPar = addHoleList(9, 0, list);
        addTableCell("OUT", color1b, 1.8f);
        addTableCell2(Integer.toString(outPar), color69, 1.8f);
        int inPar = addHoleList(18, 9, list);
        addTableCell("IN", color43, 1.8f);
        addTableCell("TOTAL", color1b, 2.5f);
        addTableCell2(Integer.toString(inPar), color69, 1.8f);
        addTableCell2("" + (outPar + inPar), color32, 2.5f);
        // The grand total shows only when all 18 holes have a score.
        if (allHole) {
            addTableCell3(allScore, colorC, 2.5f);
        } else {
            addTableCell3(0, colorC, 2.5f);
        }
        mTrackView.onTableView(LiveHolder.holeList, LiveHolder.parList, LiveHolder.scoreList);
    }

    /**
     * Replaces the placeholder at Serial - 1, so Serial must be in the range 1–18. If two scores
     * share a serial, the later one wins.
     */
    private void setScoreList(List<LiveScore> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int count = list.size();
        for (int i = 0; i < count; ++i) {
            LiveScore matchScores = list.get(i);
            int index = matchScores.Serial - 1;
            mScoreList.remove(index);
            mScoreList.add(index, matchScores);

        }
    }

    /**
     * The placeholder "0" parses to 0 and renders as "-". Calling this twice would grow the list
     * past 18.
     */
    private void setUpScoreList() {
        for (int i = 0; i < 18; ++i) {
            mScoreList.add(new LiveScore(i + 1, "0"));
        }
    }

    @Override
    public void doGetScore() {
        // The request sends the one-based round (round + 1), while round itself stays zero-based
        // for ROUND. Any reply containing "SUC" counts as success.
        ActionRegistry.getLiveScorecardAction().getMessage(context, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                String json = (String) object;
                if (json.contains("SUC")) {
                    ResultLiveScore score = gson.fromJson(json, ResultLiveScore.class);
                    setData(score);
                } else {
                    ResultLiveScore score = loadCache();
                    if (score != null) {
                        setData(score);
                    } else {
                        setDefault();
                    }
                }
            }
        }, matchId, Integer.toString(Integer.parseInt(round) + 1), playerId);
    }

    @Override
    public void doGetShare() {
        ActionRegistry.getLiveScorecardPageAction().getMessage(context, new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                // A null reply reports onError, and a reply without "SUC" reports onFail. The
                // reply is parsed before the check in both cases.
                if (o != null) {
                    String res = (String) o;
                    ResultLiveShare share = gson.fromJson(res, ResultLiveShare.class);
                    if (res.contains("SUC")) {
                        mTrackView.onShareView(matchName, getInf(), share.PageUrl, mIcon);
                    } else {
                        mTrackView.onFail(0);
                    }
                } else {
                    mTrackView.onError(0);
                }
            }
        }, matchId, Integer.toString(Integer.parseInt(round) + 1), playerId);
    }

    @Override
    public List<LiveFairway> getFairwayList() {
        return fairwayList;
    }

    @Override
    public void initParams() {
        context = mTrackView.getContext();
        activity = (Activity) context;
        Intent intent = activity.getIntent();
        matchId = intent.getStringExtra("matchid");
        playerName = intent.getStringExtra("playername");
        playerId = intent.getStringExtra("playerid");
        playerIcon = intent.getStringExtra("playericon");
        playerName2 = intent.getStringExtra("playername2");
        playerId2 = intent.getStringExtra("playerid2");
        playerIcon2 = intent.getStringExtra("playericon2");
        matchLogo = intent.getStringExtra("Hole_logo");
        round = intent.getStringExtra("round");
        match = (ResultLiveMatchInfo) intent.getSerializableExtra("match");
        fairwayList = match.FairwayList;
        matchName = match.MatchName;
        gson = new Gson();
        cache = VooCache.get(context, "live");
        cacheName = ResultLiveScore.class.getSimpleName() + round + playerId + playerId2;
        clear();
        setUpScoreList();
        mTrackView.onGetRound(Integer.parseInt(round));
        mTrackView.onTitleView("第" + ROUND[Integer.parseInt(round)] + "轮");
        mTrackView.onUserView(playerName, playerName2, playerIcon, playerIcon2);
    }

    /**
     * Static rows shared by every presenter instance. A capacity of 22 matches the cells
     * setDefault adds per row.
     */
    public static final class LiveHolder {
        public static List<TableCell> holeList = new ArrayList<>(22);
        public static List<TableCell> parList = new ArrayList<>(22);
        public static List<TableCell> scoreList = new ArrayList<>(22);

        private LiveHolder() {
        }
    }
}
