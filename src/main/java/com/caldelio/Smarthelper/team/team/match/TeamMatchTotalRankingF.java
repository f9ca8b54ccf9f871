/*
 * Shows a team match's total-ranking list and, when a row is tapped, opens that player's detailed
 * scorecard. Match info comes from the host activity when the "TOTAL" argument is "main";
 * otherwise it comes from a remote request, falling back to cached JSON. Only after match info
 * arrives does the handler bind the click listeners and the adapter, so every later call relies on
 * mMatchInfo being set. A row tap runs putGrade, which caches the course's branch data, then
 * getMeMatch, which fetches the player's scorecard. makeData then turns that scorecard into
 * per-hole beans and nine-hole totals inside the shared data card. The captain-only image either
 * opens the clear-ranking settings or submits the current RemoveHoles value and then shows the
 * cleared ranking.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.config.BaseTeamFragment;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatchBean;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.Smarthelper.team.recordPlayer.TeamRecordPlayerBean;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.team.watchscore.beans.LandScapeCardBean;
import com.caldelio.Smarthelper.team.watchscore.beans.LandScapeScoresBean;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.match.BranchCacheHelper;

import app.callback2.LoadingOverListener;
import app.team.TeamRecordPlayerAction;
import app.request.TeamMatchInfoRequester;
import app.util.ActionRegistry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 团队赛总排名Fragment类
 */
public class TeamMatchTotalRankingF extends BaseTeamFragment {

    /**
     * Message code posted once match info is available; the handler reacts to no other value.
     */
    protected static final int WHAT_INFO_SUC = 0;
    private ListView mListView;
    /**
     * Host activity, set in onAttach by a cast that throws ClassCastException under any other
     * activity type; it supplies mInfo, isCaptain and the fragment manager.
     */
    private TeamMTeamMatchInfoA mActivity;
    private TeamMatchTotalAdapter mAdapter;
    /**
     * Match info shared by every method; its StatResult list is indexed by the list row position
     * throughout.
     */
    private ResultTeamWSInfo mMatchInfo;
    private LoadingDialog mProgressDialog;
    private ImageView iv_team_match_switch_clear;
    /**
     * Holds the "TOTAL" argument, which picks how the match info is obtained in onCreateView.
     */
    private String result;
    /**
     * A single card instance reused across taps: getMeMatch and makeData overwrite its fields
     * before each launch of the detail screen.
     */
    private LandScapeCardBean data = new LandScapeCardBean();
    /**
     * Request bean reused for every scorecard request; its Players list is cleared after each
     * response.
     */
    public TeamRecordPlayerBean bean = new TeamRecordPlayerBean();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_INFO_SUC: {
                    // Listeners are bound before the null check, so taps and the toggle work even
                    // when StatResult is null and no adapter is set.
                    setListener();
                    if (mMatchInfo.StatResult != null) {
                        mAdapter = new TeamMatchTotalAdapter(mMatchInfo.StatResult,
                                mActivity.getApplicationContext());
                        mListView.setAdapter(mAdapter);
                    }
                }
            }
        }

    };

    /**
     * 获取远程比赛信息
     */
    private void getMatchInfo() {
        // On a non-null result the info is used directly; on null the cached JSON is tried, and if
        // that is also absent nothing is shown and no listeners are bound.
        new TeamMatchInfoRequester(true, mActivity).getMessage(mActivity,
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object object) {
                        mMatchInfo = (ResultTeamWSInfo) object;
                        if (mMatchInfo != null) {
                            handler.sendEmptyMessage(WHAT_INFO_SUC);
                        } else {
                            String GsonData = null;

                            // Any exception from the cache read is swallowed, which leaves
                            // GsonData null and skips the fallback.
                            try {
                                // The cache key is a plain concatenation, e.g. TeamId "12" and
                                // MatchId "34" give "1234ResultTeamWSInfo".
                                GsonData = mVooCache.getAsString(mActivity.mInfo.TeamId + mActivity.mInfo.MatchId + ResultTeamWSInfo.class.getSimpleName());
                            } catch (Exception e) {
                            }
                            if (GsonData != null) {
                                mMatchInfo = new Gson().fromJson(GsonData, ResultTeamWSInfo.class);
                                handler.sendEmptyMessage(WHAT_INFO_SUC);
                            }
                        }
                    }
                }, mActivity.mInfo.TeamId, mActivity.mInfo.MatchId);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, which reads isCaptain and mInfo from it.
        mActivity = (TeamMTeamMatchInfoA) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_team_match_total_ranking, null);
        mListView = (ListView) view.findViewById(R.id.lv_team_match_total_ranking_list);
        iv_team_match_switch_clear = (ImageView) view.findViewById(R.id.iv_team_match_switch_clear);
        // Only a captain sees the clear/switch image; for others it is GONE and takes no space.
        if (mActivity.isCaptain) {
            iv_team_match_switch_clear.setVisibility(View.VISIBLE);
        } else {
            iv_team_match_switch_clear.setVisibility(View.GONE);
        }
        // With no arguments, result stays null, no branch below matches, and nothing is loaded.
        if (getArguments() != null) {
            result = getArguments().getString("TOTAL");
        }
        // "rank", "clear" and "clearset" all take the remote path; "main" reuses the activity's
        // info; any other value loads nothing.
        if ("rank".equals(result) || "clear".equals(result) || "clearset".equals(result)) {
            getMatchInfo();
        } else if ("main".equals(result)) {
            mMatchInfo = mActivity.mInfo;
            // The message is delivered after onCreateView returns, so mListView and the image
            // already exist when the handler uses them.
            handler.sendEmptyMessage(WHAT_INFO_SUC);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Creates the dialog lazily on first use and reuses it for later taps.
     */
    private void loadDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mActivity);
            mProgressDialog.setMessage(this.getResources().getString(R.string.bitmap_loading));
        }
        mProgressDialog.show();
    }

    /**
     * 获取该支团队赛一方的总比分
     *
     * @param playerIds
     * @param position
     * @param recordType
     */

    public void getMeMatch(final List<String> playerIds, final int position, String recordType) {
        // Fills the shared request bean; Players is the caller's list itself, not a copy.
        bean.MatchId = mMatchInfo.MatchId;
        bean.TeamId = mMatchInfo.TeamId;
        bean.Players = playerIds;
        new TeamRecordPlayerAction(getActivity(), bean,
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object object) {
                        // The dialog shown by putGrade is dismissed whether or not the response is
                        // usable.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // Because Players is the same list object passed in, this also empties the
                        // caller's playerIds.
                        bean.Players.clear();
                        ResultTeamMatchBean resultBean = (ResultTeamMatchBean) object;
                        // Needs at least one Match entry; otherwise only a sync-failure toast is
                        // shown.
                        if (resultBean != null && resultBean.Match.size() >= 1) {
                            data.playerName = mMatchInfo.StatResult.get(position).Nickname;
                            data.avatarUrl = mMatchInfo.StatResult.get(position).Icon;
                            data.outBranchId = mMatchInfo.OutBranchId;
                            data.outBranchName = mMatchInfo.OutBranchName;
                            data.inBranchId = mMatchInfo.InBranchId;
                            data.inBranchName = mMatchInfo.InBranchName;
                            data.courseName = mMatchInfo.CourseName;
                            data.matchDate = mMatchInfo.MatchDate;
                            // Fills the hole beans and totals of data from the cached branch
                            // holes, which putGrade wrote just before this request.
                            makeData(resultBean.Match, position);
                            Intent intent = new Intent(mActivity, TeamMWatchDetailScoreA.class);
                            intent.putExtra("SCORETYPE", 1);
                            // Extras are keyed by the simple class names "LandScapeCardBean" and
                            // "ResultTeamMatch", so the receiving screen must read the same keys.
                            intent.putExtra(LandScapeCardBean.class.getSimpleName(), data);
                            // getTeamMatch returns null when no entry has the selected row's
                            // PlayerId, in which case a null extra is passed.
                            intent.putExtra(ResultTeamMatch.class.getSimpleName(), getTeamMatch(resultBean.Match, position));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), R.string.sync_fail_msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }


    /**
     * 获取比分
     *
     * @param playerIds
     * @param position
     */
    public void putGrade(final List<String> playerIds, final int position, final String recordType) {
        // The network check comes before loadDialog, so offline taps show a toast without a
        // dialog.
        if (!CommonUtils.isNetworkAvailable(mActivity)) {
            ToastUtils.showToastResId(mActivity, R.string.syscomm_netconnserr);
            return;
        }
        loadDialog();
        // The branch list is requested for the current player and the match course; success must
        // write the cache before getMeMatch, because makeData reads holes from that cache.
        ActionRegistry.getBranchListAction()
                .getMessage(getActivity(), new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object object) {
                        ResultBranchList result = (ResultBranchList) object;
                        if (result != null && result.Holes != null) {
                            // Only Result and Holes are copied into the cached list; Clubs goes to
                            // the cache helper as a separate ArrayList.
                            ResultBranchList list = new ResultBranchList();
                            list.Result = result.Result;
                            list.Holes = result.Holes;
                            ArrayList<Clubs> clubses = new ArrayList<Clubs>(result.Clubs.size());
                            clubses.addAll(result.Clubs);
                            BranchCacheHelper.newInstance().writeLocalBranch(list, clubses, result.courseId);
                            getMeMatch(playerIds, position, recordType);
                        } else {
                            // On a null result or missing Holes the dialog is dismissed with no
                            // message, and no scorecard request is made.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }, mPlayer.Id, mMatchInfo.CourseId);
    }

    /**
     * Linear search: a score matches if its FairwayId equals the hole id or its Serial equals the
     * hole number; the first match wins, and null means the hole was not played.
     */
    private TeamMatchHoleScore getTeamMatchHoleScore(List<TeamMatchHoleScore> scorecardList, String holeName, String holeId) {
        for (int i = 0; i < scorecardList.size(); i++) {
            TeamMatchHoleScore matchHoleScore = scorecardList.get(i);
            if (holeId.equals(matchHoleScore.FairwayId) || holeName.equals(matchHoleScore.Serial)) {
                return matchHoleScore;
            }
        }
        return null;
    }

    /**
     * 获取团队赛某一个成员比赛
     *
     * @param resultTeamMatches
     * @param position
     * @return
     */
    private ResultTeamMatch getTeamMatch(List<ResultTeamMatch> resultTeamMatches, int position) {
        for (ResultTeamMatch resultTeamMatch : resultTeamMatches) {
            if (mMatchInfo.StatResult.get(position).PlayerId.equals(resultTeamMatch.PlayerId)) {
                return resultTeamMatch;
            }
        }
        return null;
    }

    /**
     * Placeholder for an unplayed hole: par and name come from the hole, and all counts are zero.
     * Integer.parseInt throws NumberFormatException on a non-numeric HolePar.
     */
    private LandScapeScoresBean getDefaultScore(Hole hole, int position) {
        LandScapeScoresBean scoresBean = new LandScapeScoresBean();
        scoresBean.recordType = 1;
        scoresBean.gir = false;
        scoresBean.hitDirection = 0;
        scoresBean.holePar = Integer.parseInt(hole.HolePar);
        scoresBean.puts = 0;
        scoresBean.pleantys = 0;
        scoresBean.scores = 0;
        scoresBean.holeSerial = hole.HoleName;
        return scoresBean;
    }

    /**
     * Builds the ordered hole list from the cached course: holes of the first branch matching
     * outBranchId, then those of the first matching inBranchId. An id that matches no branch adds
     * nothing, and the same id for both adds that branch twice.
     */
    private List<Hole> getFilterHoles(String courseId, String outBranchId, String inBranchId) {
        List<Hole> holeResult = new ArrayList<>();
        ResultBranchList localData = BranchCacheHelper.newInstance().getLocalBranch(courseId);
        List<Branch> branchResult = new ArrayList<>();
        int size = localData.Holes.size();
        for (int i = 0; i < size; i++) {
            Branch branch = localData.Holes.get(i);
            if (branch.BranchId.equals(outBranchId)) {
                holeResult.addAll(branch.Hole);
                branchResult.add(branch);
                break;
            }
        }
        for (int i = 0; i < size; i++) {
            Branch branch = localData.Holes.get(i);
            if (branch.BranchId.equals(inBranchId)) {
                holeResult.addAll(branch.Hole);
                branchResult.add(branch);
                break;
            }
        }
        return holeResult;
    }

    /**
     * Rounds half up to a whole number and strips the decimal part, e.g. 1 of 8 holes gives 12.5,
     * which rounds to 13, prints as "13.0" and returns "13%".
     */
    private String packageData(float aa) {
        BigDecimal bd = new BigDecimal(aa);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        float f = bd.floatValue();
        StringBuilder ss = new StringBuilder("" + f);
        return (ss + "").split("\\.")[0] + "%";
    }

    /**
     * 构造静态数据
     *
     * @param resultTeamMatches
     * @param position
     */
    private void makeData(List<ResultTeamMatch> resultTeamMatches, final int position) {

        // Every entry is scanned; only those for the tapped player are processed, and if there are
        // several, the last one leaves its values in data.
        for (ResultTeamMatch resultTeamMatch : resultTeamMatches) {
            if (mMatchInfo.StatResult.get(position).PlayerId.equals(resultTeamMatch.PlayerId)) {
                List<TeamMatchHoleScore> scorecardList = resultTeamMatch.ScorecardList;
                // Hole index i drives both lookups: the serial searched is i+1, so the tenth
                // combined hole is matched against "10" or its HoleId.
                List<Hole> holes = getFilterHoles(mMatchInfo.CourseId, mMatchInfo.OutBranchId, mMatchInfo.InBranchId);
                List<LandScapeScoresBean> frontScoreBeans = new ArrayList<>();
                List<LandScapeScoresBean> behindScoreBeans = new ArrayList<>();
                int frontDrawGir = 0, behindDrawGir = 0;
                int frontDrawHit = 0, behindDrawHit = 0;
                int frontPleanty = 0, behindPleanty = 0;
                int frontPut = 0, behindPut = 0;
                int frontCompleteHoleCount = 0, behindCompleteHoleCount = 0;
                int frontPar = 0, behindPar = 0;
                int frontScore = 0, behindScore = 0;
                int frontPar3Count = 0, behindPar3Count = 0;
                for (int i = 0; i < holes.size(); i++) {
                    TeamMatchHoleScore matchHoleScore = getTeamMatchHoleScore(scorecardList, String.valueOf(i + 1), holes.get(i).HoleId);
                    LandScapeScoresBean scoresBean;
                    if (matchHoleScore != null) {
                        scoresBean = new LandScapeScoresBean();
                        List<TraceRecord> record = matchHoleScore.TrackRecordList;
                        // recordType is 2 when the hole has at least one track record, otherwise
                        // 1.
                        if (record != null && record.size() >= 1) {
                            scoresBean.recordType = 2;
                        } else {
                            scoresBean.recordType = 1;
                        }
                        scoresBean.holeSerial = holes.get(i).HoleName;
                        // Score fields arrive as strings; a non-numeric value throws
                        // NumberFormatException and aborts building the card.
                        scoresBean.scores = Integer.parseInt(matchHoleScore.Score);
                        scoresBean.puts = Integer.parseInt(matchHoleScore.Putting);
                        scoresBean.pleantys = Integer.parseInt(matchHoleScore.Penalty);
                        scoresBean.hitDirection = Integer.parseInt(matchHoleScore.DrivingAccuracy);
                        scoresBean.holePar = Integer.parseInt(matchHoleScore.Par);
                    } else {
                        scoresBean = getDefaultScore(holes.get(i), i);
                    }
                    // The first nine holes of the combined list count as front, and all later ones
                    // as behind, whatever branch they came from.
                    if (i < 9) {
                        // Par is summed over every hole, played or not, while score, puts and
                        // penalties count only played holes; e.g. five played holes of a par-36
                        // nine give frontPar 36 but frontScore for five holes.
                        frontPar += scoresBean.holePar;
                        if (matchHoleScore != null) {
                            frontCompleteHoleCount++;
                            frontPut += Integer.parseInt(matchHoleScore.Putting);
                            frontPleanty += Integer.parseInt(matchHoleScore.Penalty);
                            frontScore += Integer.parseInt(matchHoleScore.Score);
                            if ("1".equals(matchHoleScore.Gir)) {
                                frontDrawGir++;
                                scoresBean.gir = true;
                            } else {
                                scoresBean.gir = false;
                            }
                            // A hit counts only when DrivingAccuracy is "1" on a non-par-3 hole;
                            // par-3 holes are counted separately so the hit rate can drop them
                            // from its denominator.
                            if ("1".equals(matchHoleScore.DrivingAccuracy) && !"3".equals(matchHoleScore.Par)) {
                                frontDrawHit++;
                            }
                            if ("3".equals(matchHoleScore.Par)) {
                                frontPar3Count++;
                            }
                        }
                        frontScoreBeans.add(scoresBean);
                    } else {
                        behindPar += scoresBean.holePar;
                        if (matchHoleScore != null) {
                            behindPut += Integer.parseInt(matchHoleScore.Putting);
                            behindCompleteHoleCount++;
                            behindPleanty += Integer.parseInt(matchHoleScore.Penalty);
                            behindScore += Integer.parseInt(matchHoleScore.Score);
                            if ("1".equals(matchHoleScore.Gir)) {
                                behindDrawGir++;
                                scoresBean.gir = true;
                            } else {
                                scoresBean.gir = false;
                            }
                            if ("1".equals(matchHoleScore.DrivingAccuracy) && !"3".equals(matchHoleScore.Par)) {
                                behindDrawHit++;
                            }
                            if ("3".equals(matchHoleScore.Par)) {
                                behindPar3Count++;
                            }
                        }
                        behindScoreBeans.add(scoresBean);
                    }
                }
                // All totals are stored as strings; the totals fields add the front and behind
                // values before the string conversion.
                data.frontPars = frontPar + "";
                data.frontScores = frontScore + "";
                data.behindPars = behindPar + "";
                data.behindScores = behindScore + "";
                data.totalPars = frontPar + behindPar + "";
                data.totalScores = frontScore + behindScore + "";

                data.frontPuts = frontPut + "";
                data.behindPuts = behindPut + "";
                data.frontPleanty = frontPleanty + "";
                data.behindPleanty = behindPleanty + "";
                data.totalPut = frontPut + behindPut + "";
                data.totalPleanty = frontPleanty + behindPleanty + "";

                // Gir rate is Gir holes over played holes, with a guard that gives "0%" instead of
                // dividing by zero; e.g. 4 of 6 gives about 66.67, shown as "67%".
                data.frontPortGir = frontCompleteHoleCount <= 0 ? "0%" : packageData(((float) frontDrawGir / (float) frontCompleteHoleCount) * 100);
                data.behindPortGir = behindCompleteHoleCount <= 0 ? "0%" : packageData(((float) behindDrawGir / (float) behindCompleteHoleCount) * 100);
                data.totalPortGir = (behindCompleteHoleCount + frontCompleteHoleCount) <= 0 ? "0%" : packageData(((float) (behindDrawGir + frontDrawGir) /
                        (float) (behindCompleteHoleCount + frontCompleteHoleCount)) * 100);

                // Hit rate uses played holes minus par-3 holes; e.g. 7 played with 2 par 3s and 3
                // hits gives 3/5 = 60, shown as "60%". A zero or negative denominator gives "0%".
                data.frontPortHit = (frontCompleteHoleCount - frontPar3Count) <= 0 ? "0%" : packageData(((float) frontDrawHit / (float) (frontCompleteHoleCount - frontPar3Count)) * 100);
                data.behindPortHit = (behindCompleteHoleCount - behindPar3Count) <= 0 ? "0%" : packageData(((float) behindDrawHit / (float) (behindCompleteHoleCount - behindPar3Count)) * 100);
                data.totalPortHit = (behindCompleteHoleCount + frontCompleteHoleCount - frontPar3Count - behindPar3Count) <= 0 ? "0%" :
                        packageData(((float) (behindDrawHit + frontDrawHit) / (float) (behindCompleteHoleCount + frontCompleteHoleCount - frontPar3Count - behindPar3Count)) * 100);
                // The hole bean lists are handed to the card as built, in combined-hole order.
                data.frontScoreBeans = frontScoreBeans;
                data.behindScoreBeans = behindScoreBeans;
            }
        }
    }

    /**
     * Called only from the handler once mMatchInfo is set, which both listeners read.
     */
    public void setListener() {
        iv_team_match_switch_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is logged before the fragment switch, whatever the RemoveHoles branch.
                ActionRegistry.getEventLogAction().getMessage(mActivity, null, "2011.5.3.7");
                FragmentTransaction transaction = mActivity.getSupportFragmentManager()
                        .beginTransaction();

                // An empty RemoveHoles opens the settings fragment with SET "total". A null or
                // non-empty RemoveHoles goes to commitSwitchSet instead.
                if (("").equals(mMatchInfo.RemoveHoles)) {
                    Fragment fragment = new TeamMatchClearRankingSetF();
                    Bundle bundle = new Bundle();
                    bundle.putString("SET", "total");
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fl_team_match, fragment);
                    transaction.commit();
                } else {
                    commitSwitchSet();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Taps that CommonUtils.isQuickClick reports as rapid repeats are ignored
                // entirely, so no log entry or request is made.
                if (!CommonUtils.isQuickClick()) {
                    ActionRegistry.getEventLogAction().getMessage(mActivity, null, "2011.5.3.6");
                    // Both branches send the tapped player's id; only the recordType passed on
                    // differs: "1" when RecordType is "1", otherwise "2".
                    String recordType = mMatchInfo.RecordType;
                    List<String> playerIds = new ArrayList<>();
                    if ("1".equals(recordType)) {
                        playerIds.add(mMatchInfo.StatResult.get(position).PlayerId);
                        putGrade(playerIds, position, "1");
                    } else {
                        playerIds.add(mMatchInfo.StatResult.get(position).PlayerId);
                        putGrade(playerIds, position, "2");
                    }
                }
            }
        });
    }

    /***
     * 开启或关闭成绩
     */
    public void commitSwitchSet() {
        // Submits StatType "2" for the current player, together with the match's existing
        // RemoveHoles value.
        RequestTeamMatchCal bean = new RequestTeamMatchCal();
        bean.MatchId = mMatchInfo.MatchId;
        bean.TeamId = mMatchInfo.TeamId;
        bean.StatType = "2";
        bean.PlayerId = mPlayer.Id;
        bean.RemoveHoles = mMatchInfo.RemoveHoles;
        new TeamMatchSetRankAction().getMessage(getActivity(),
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object object) {
                        // Only the exact string "SUC" swaps in TeamMatchClearRankingF with CLEAR
                        // "total"; any other reply leaves the screen unchanged, and a non-String
                        // reply makes the cast throw ClassCastException.
                        if (("SUC").equals((String) object)) {
                            FragmentTransaction transaction = mActivity
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                            Fragment fragment = new TeamMatchClearRankingF();
                            Bundle bundle = new Bundle();
                            bundle.putString("CLEAR", "total");
                            fragment.setArguments(bundle);
                            transaction.replace(R.id.fl_team_match, fragment);
                            transaction.commit();
                        }
                    }
                }, bean);
    }
}
