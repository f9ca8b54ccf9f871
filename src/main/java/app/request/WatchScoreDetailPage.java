/*
 * Fills a match scorecard screen. send binds views from a layout. sendWithContext then turns a
 * ResultTeamWSInfo into par and header rows and one score row per player. It next looks up team
 * members to decide whether the current player belongs to the team, and only then fills the list
 * adapter. A pull to refresh reports type 0 with the team and match ids to the callback, and the
 * back button finishes the activity. send must come before sendWithContext, because the second
 * uses the views the first binds.
 */
package app.request;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.callback2.LoadingOverListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.team.team.member.TeamMemberListAction;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.caldelio.Smarthelper.team.watchscore.beans.CardPar;
import com.caldelio.Smarthelper.team.watchscore.beans.CardPlayer;
import com.caldelio.Smarthelper.team.watchscore.beans.CardPlayerScore;
import com.caldelio.Smarthelper.team.watchscore.beans.CardScore;
import com.caldelio.Smarthelper.team.watchscore.beans.CardScoreHolder;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.Smarthelper.team.watchscore.beans.WatchSCDetialAdapter;
import com.caldelio.Smarthelper.widgets.WatchSDCardView;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组战报内页面
 */
public class WatchScoreDetailPage implements View.OnClickListener, WatchScoreScreen, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Set only on the first sendWithContext call; contexts passed in later calls are ignored.
     */
    private Context context;

    private TextView backButton;

    private TextView dateText;

    private MarqueeTextView courseNameText;

    private MarqueeTextView branchNamesText;

    private TextView totalParText;

    private WatchSDCardView frontCardView;

    private WatchSDCardView backCardView;

    //成绩列表
    private PullToRefreshListView listView;
    private WatchSCDetialAdapter adapter;

    private ResultCallback listener;

    /**
     * Id of the Player cached under its class simple name, read on the first sendWithContext call.
     */
    private String playerId;

    private ResultTeamWSInfo teamInfo;

    /**
     * Keeps its previous value when a member lookup returns null, so a failed reload does not
     * reset it.
     */
    private boolean member = false;

    /**
     * Scans the members linearly and returns true at the first PlayerId equal to playerId. It
     * returns false when playerId is null or the list is empty.
     */
    private boolean containsPlayer(List<TeamMemberBean> results) {
        if (playerId == null) {
            return false;
        }
        boolean contains = false;
        for (int i = 0; i < results.size(); i++) {
            if (playerId != null && playerId.equals(results.get(i).PlayerId)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 重置刷新列表
     */
    public void resetListView() {
        CommonUtils.stopRefresh(listView);
    }

    /**
     * Returns the first score whose FairwayId equals the given id, or null when there is none.
     * Each entry's FairwayId must be non-null, because equals is called on it.
     */
    public CardScore findScore(String FairwayId, List<CardScore> scoreArray) {
        CardScore tScore = null;
        for (int i = 0; i < scoreArray.size(); i++) {
            if (scoreArray.get(i).FairwayId.equals(FairwayId)) {
                tScore = scoreArray.get(i);
                break;
            }
        }
        return tScore;
    }

    /**
     * Fills the list only after the member lookup answers. The adapter is built on the first load
     * and updated in place afterwards, and the refresh spinner is always stopped at the end.
     */
    private void loadTeamMembers(final String teamId, final List<Integer> parList, final List<CardPlayerScore> scoreList) {
        TeamMemberListAction request = new TeamMemberListAction();
        request.getMessage(context, new LoadingOverListener() {

            @Override
            public void loadingOver(Object result) {
                if (result != null) {
                    List<TeamMemberBean> memberArray = (List<TeamMemberBean>) result;
                    member = containsPlayer(memberArray);
                }

                if (adapter == null) {
                    adapter = new WatchSCDetialAdapter(context, new CardScoreHolder(parList, scoreList), member);
                    listView.setAdapter(adapter);
                } else {
                    adapter.updateAllScores(new CardScoreHolder(parList, scoreList), member);
                }

                resetListView();
            }
        }, teamId, playerId);
    }

    @Override
    public void send(Object[] args) {
        View layout = (View) args[0];
        //获取控件
        backButton = (TextView) layout.findViewById(R.id.topnav_reback);
        dateText = (TextView) layout.findViewById(R.id.id_history_item_date);
        totalParText = (TextView) layout.findViewById(R.id.id_history_item_par);
        backCardView = (WatchSDCardView) layout.findViewById(R.id.back_nine_card);
        frontCardView = (WatchSDCardView) layout.findViewById(R.id.front_nine_card);
        listView = (PullToRefreshListView) layout.findViewById(R.id.id_history_detail_listview);
        courseNameText = (MarqueeTextView) layout.findViewById(R.id.id_history_item_course_name);
        branchNamesText = (MarqueeTextView) layout.findViewById(R.id.id_history_item_branch_names);

        listView.setOnRefreshListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void sendWithContext(Context context, Object[] args) {
        // A Player must already be cached under its class simple name, or reading Id throws on the
        // first call.
        if (this.context == null) {
            this.context = context;
            playerId = ((Player) VooCache.get(context).getAsObject(Player.class.getSimpleName())).Id;
        }

        // A missing or null payload, such as the null the requester passes on any error, only ends
        // the refresh spinner.
        if (args == null || args.length < 1 || args[0] == null) {
            resetListView();
            return;
        }

        List<String> headerStr = new ArrayList<String>();
        List<String> parStr = new ArrayList<String>();
        List<Integer> parList = new ArrayList<Integer>();
        List<CardPlayerScore> scoreList = new ArrayList<CardPlayerScore>();

        teamInfo = (ResultTeamWSInfo) args[0];

        String tMatchDate = teamInfo.MatchDate;
        // An eight-character value in yyyyMMdd form is split 4/2/2, and the year, month and day
        // resource strings are inserted after each part. Any other value is shown as it is.
        if (tMatchDate != null && tMatchDate.length() == 8) {
            String yearStr = tMatchDate.substring(0, 4);
            String monthStr = tMatchDate.substring(4, 6);
            String dayStr = tMatchDate.substring(6, 8);
            tMatchDate = yearStr + CommonUtils.getStringResource(this.context, R.string.ti_year)
                    + monthStr + CommonUtils.getStringResource(this.context, R.string.ti_month)
                    + dayStr + CommonUtils.getStringResource(this.context, R.string.ti_day);
        }

        dateText.setText(tMatchDate);
        courseNameText.setText(teamInfo.CourseName);
        String outBranch = teamInfo.OutBranchName;
        String inBranch = teamInfo.InBranchName;
        // A branch name of "0" is shown as empty, and a tab separates the out and in names.
        branchNamesText.setText((outBranch.equals("0") ? "" : outBranch)
                + "\t"
                + (inBranch.equals("0") ? "" : inBranch));

        // Without RuntimeResult only the header fields are filled, and the list is left unchanged
        // apart from stopping the refresh.
        if (teamInfo.RuntimeResult == null) {
            resetListView();
            return;
        }
        totalParText.setText(teamInfo.RuntimeResult.TotalPar);
        for (int i = 0; i < teamInfo.RuntimeResult.Pars.size(); i++) {
            CardPar tPar = teamInfo.RuntimeResult.Pars.get(i);
            // Every ninth hole is followed by a subtotal column. With 18 pars, indices 8 and 17
            // trigger it: index 8 (i <= 8) adds the front label and FrontPar, and index 17 adds
            // the back label and BehindPar. Each list therefore ends up with 20 entries. Any later
            // multiple of nine also takes the back values.
            if ((i+1) % 9 == 0) {
                headerStr.add(teamInfo.RuntimeResult.Pars.get(i).FairwayName);
                parStr.add(tPar.Par);
                parList.add(Integer.parseInt(tPar.Par));
                headerStr.add(CommonUtils.getStringResource(this.context, i <= 8 ? R.string.ti_front : R.string.ti_back));
                parStr.add(i <= 8 ? teamInfo.RuntimeResult.FrontPar : teamInfo.RuntimeResult.BehindPar);
                parList.add(Integer.parseInt(i <= 8 ? teamInfo.RuntimeResult.FrontPar : teamInfo.RuntimeResult.BehindPar));
            } else {
                headerStr.add(teamInfo.RuntimeResult.Pars.get(i).FairwayName);
                parStr.add(tPar.Par);
                parList.add(Integer.parseInt(tPar.Par));
            }
        }

        // Each player's row follows the par order by FairwayId, with 0 for a missing hole. It
        // inserts the same subtotals after every ninth hole, so its length matches parList.
        for (int i = 0; i < teamInfo.RuntimeResult.Scores.size(); i++) {
            List<Integer> scoreArray = new ArrayList<Integer>();
            CardPlayer tScorePlayer = teamInfo.RuntimeResult.Scores.get(i);
            // Total is FrontScore plus BehindScore, both parsed as integers; a non-numeric value
            // throws NumberFormatException.
            int mAllScore = Integer.parseInt(tScorePlayer.FrontScore) + Integer.parseInt(tScorePlayer.BehindScore);
            for (int j = 0; j < teamInfo.RuntimeResult.Pars.size(); j++) {
                CardScore tScore = findScore(teamInfo.RuntimeResult.Pars.get(j).FairwayId, tScorePlayer.Score);
                if (tScore != null) {
                    if ((j+1) % 9 == 0) {
                        scoreArray.add(Integer.parseInt(tScore.Score));
                        scoreArray.add(Integer.parseInt(j <= 8 ? tScorePlayer.FrontScore : tScorePlayer.BehindScore));
                    } else {
                        scoreArray.add(Integer.parseInt(tScore.Score));
                    }
                } else {
                    if ((j+1) % 9 == 0) {
                        scoreArray.add(0);
                        scoreArray.add(Integer.parseInt(j <= 8 ? tScorePlayer.FrontScore : tScorePlayer.BehindScore));
                    } else {
                        scoreArray.add(0);
                    }
                }
            }
            scoreList.add(new CardPlayerScore(tScorePlayer.Nickname, tScorePlayer.Rank, tScorePlayer.TotalByPar, String.valueOf(mAllScore), scoreArray));
        }

        // parStr goes to frontCardView with flag false, and headerStr goes to backCardView with
        // flag true.
        frontCardView.setTexts(parStr, false);
        backCardView.setTexts(headerStr, true);

        loadTeamMembers(teamInfo.TeamId, parList, scoreList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The context stored in sendWithContext must be an Activity for this cast to succeed.
            case R.id.topnav_reback:
                ((Activity) context).finish();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Needs teamInfo from an earlier sendWithContext. The team and match ids sent as type 0
        // are routed by the controller to the requester.
        if (CommonUtils.isNetworkAvailable(context)) {
            listener.onResult(0, new Object[]{
                    teamInfo.TeamId,
                    teamInfo.MatchId,
            });
        } else {
            resetListView();
            ToastUtils.showToastResId(context, R.string.tip_network_error);
        }
    }

    @Override
    public void setCallback(ResultCallback listener) {
        this.listener = listener;
    }
}
