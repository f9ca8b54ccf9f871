/*
 * Builds a team match scorecard and shows it in a fragment. initData reads the course, branch ids,
 * scoring player and match result from the intent, and looks up the cached branch list for the
 * course. It joins the out branch's holes and then the in branch's holes into one list.
 * buildMatchData then gives every player one score entry per hole in that order, reusing a server
 * score when its FairwayId matches the hole and a blank entry otherwise. The result goes to
 * TeamMatchScoreCardRecordF, so the order initData, buildMatchData, setUpFragment must hold.
 * statTime is shared: findHoleScore fills it once and every later entry and the match time copy
 * it.
 */
package com.caldelio.Smarthelper.team.match.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.team.match.record.bean.RequestScores;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatchBean;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.match.BranchCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamMatchScoreCardRecordA extends BaseActivity {

	public String tag = TeamMatchScoreCardRecordA.class.getSimpleName();

	public String outBranchId;
	public String inBranchId;
	public String playerId;
	public String matchId;
	public String teamId;
	public String courseName = "";
	public String outBranchName = "";

	public String inBranchName = "";
	public String statTime = "";
	public String courseId;
	public ResultTeamMatchBean teamMatchResult;
	public ResultBranchList branchList;
	public List<Branch> branches; // 9洞
	public List<Hole> holes; // 18洞;

	public TeamMatch teamMatch;
	public TeamMatchScoreCardRecordF fragment;

	/**
	 * Any exception here, such as a missing extra, an empty Match list or no cached branch data,
	 * shows a toast and finishes the activity after 200 ms. The return then skips buildMatchData,
	 * so no fragment is ever added.
	 */
	public final void initData() {
		try {
			Intent i = this.getIntent();
			outBranchId = i.getStringExtra("out");
			inBranchId = i.getStringExtra("in");
			courseName = i.getStringExtra("coursename");
			playerId = i.getStringExtra("playerid"); // 球队记分用户Id
			teamMatchResult = (ResultTeamMatchBean) i.getSerializableExtra("teammatch"); // 比赛
			// Course, team and match ids come from the first player entry only, so every entry is
			// taken to share them.
			courseId = teamMatchResult.Match.get(0).CourseId;
			teamId = teamMatchResult.Match.get(0).TeamId;
			matchId = teamMatchResult.Match.get(0).MatchId;

			branchList = BranchCacheHelper.newInstance().getLocalBranch(courseId);// 球场
			branches = new ArrayList<Branch>();
            int branchSize = branchList.Holes.size();

			Branch b;
			holes = new ArrayList<Hole>();
			// The out branch is scanned first so its holes fill indexes 0 to 8, which
			// createEmptyScore relies on. If a branch id is not found, its holes are left out and
			// its name stays "".
			for (int k = 0; k < branchSize; k++) {
                b = branchList.Holes.get(k);
				if (b.BranchId.equals(outBranchId)) {
					holes.addAll(b.Hole);
					branches.add(b);
					outBranchName = b.BranchName;
					break;
				}
			}

			for (int k = 0; k < branchSize; k++) {
                b = branchList.Holes.get(k);
				if (b.BranchId.equals(inBranchId)) {
					holes.addAll(b.Hole);
					branches.add(b);
					inBranchName = b.BranchName;
					break;
				}
			}
			Logger.error(tag, "---->outBranchName--->" + outBranchName);
			Logger.error(tag, "---->inBranchName--->" + inBranchName);

		} catch (Exception e) {
			ToastUtils.showToastText(this, "球场数据异常");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					TeamMatchScoreCardRecordA.this.finish();
				}
			}, 200);
			return;
		}
		buildMatchData();
	}

	@Override
	public void onBackPressed() {
		// A quick repeat press is ignored. Since super.onBackPressed is never called, back never
		// closes the activity directly and is left to the fragment.
		if (CommonUtils.isQuickClick()) {

		} else if (fragment != null) {
			fragment.handleBack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_content);
		initData();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public final void setUpFragment() {
		// Must run after buildMatchData, because teamMatch is handed to the fragment through its
		// constructor.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		fragment = new TeamMatchScoreCardRecordF(teamMatch);
		ft.setCustomAnimations(0, 0).add(R.id.main_fragment_content, fragment).commit();
	}

	public final void buildMatchData() {
		// 构造比赛数据
		// TeamMatch Scores [Score] ScorecardList [Holes]
		teamMatch = new TeamMatch();
		teamMatch.TeamId = teamId;
		teamMatch.MatchId = matchId;
		teamMatch.CourseId = courseId;
		teamMatch.courseName = courseName;
		teamMatch.outBranchName = outBranchName;
		teamMatch.inBranchName = inBranchName;
		teamMatch.RecordPlayerId = playerId;

		// One RequestScores per entry of teamMatchResult.Match, each holding exactly holes.size()
		// hole scores.
		List<RequestScores> members = new ArrayList<RequestScores>();
		int PlayerSize = teamMatchResult.Match.size();
		for (int p = 0; p < PlayerSize; p++) {
			ResultTeamMatch match = teamMatchResult.Match.get(p);
			List<TeamMatchHoleScore> serverHoleScores = match.ScorecardList;

			RequestScores scores = new RequestScores();
			scores.PlayerId = match.PlayerId;
			scores.avatarUrl = match.avatarUrl;
			scores.playerName = match.playerName;

			List<TeamMatchHoleScore> personHoleScores = new ArrayList<TeamMatchHoleScore>();
            int holelsize = holes.size();
            // Example: on an 18-hole round where the server holds scores for holes 1 to 9 only,
            // nine server entries are reused with uploadSuc true and nine blanks are built with
            // uploadSuc false.
            for (int h = 0; h < holelsize; h++) {
                TeamMatchHoleScore item = null;
				Hole hole = holes.get(h);
				try {
					item = findHoleScore(hole.HoleId, serverHoleScores);
					if (item != null) {
						item.holeName = hole.HoleName;
						item.Par = hole.HolePar;
						item.uploadSuc = true;
					} else {
						// 构造空洞记分
						item = createEmptyScore(h, hole);
					}
					// This also replaces the current date that createEmptyScore wrote, so found
					// and blank entries share one statTime.
					item.StatTime = statTime;
				} catch (Exception e) {
					Logger.error(tag, "---->serverHoleScore exception--->" + e);
					item = createEmptyScore(h, hole);
				}
                personHoleScores.add(item);
			}

			scores.ScorecardList = personHoleScores;
			members.add(scores);
		}

		// By now statTime holds whatever findHoleScore set first, usually the first server score's
		// StatTime.
		teamMatch.matchTime = statTime;
		teamMatch.Scores = members;

		setUpFragment();
	}

	// 构造空白洞记分
	public final TeamMatchHoleScore createEmptyScore(int h, Hole hole) {
        // h is the 0-based index into the joined holes list. For example, h = 9 gives the in
        // branch and Serial "10". Every count field is "0" and Oper is "1".
        TeamMatchHoleScore item = new TeamMatchHoleScore();
		item.holeName = hole.HoleName;
		item.StatTime = CommonUtils.getCurrentDateCompact();
		// Only correct when the out branch has exactly nine holes and was found, because index 8
		// is the last out hole.
		item.BranchId = (h <= 8) ? outBranchId : inBranchId;
		item.FairwayId = hole.HoleId;
		item.Serial = String.valueOf(h + 1);
		item.TeeId = "0";
		item.TeeType = "0";
		item.Longitude = 0.0;
		item.Latitude = 0.0;
		item.Par = hole.HolePar;
		item.Score = "0";
		item.Putting = "0";
		item.Bunker = "0";
		item.Rough = "0";
		item.Penalty = "0";
		item.Gir = "0";
		item.DrivingAccuracy = "0";
		item.DrivingClubsType = "0";
		item.Oper = "1";
		item.uploadSuc = false; // 空洞记分

		return item;
	}

	/**
	 * Returns the first score whose FairwayId equals holeId, or null. As a side effect it sets
	 * statTime once: to the current date if this player has no server scores, otherwise to the
	 * first scanned entry's StatTime.
	 */
	public final TeamMatchHoleScore findHoleScore(String holeId, List<TeamMatchHoleScore> serverHoleScores) {
		// 程序异常防护
		if (serverHoleScores.size() == 0 && statTime.equals("")) {
			statTime = CommonUtils.getCurrentDateCompact();
		}

		int serverHoleScoreSize = serverHoleScores.size();
		for (int s = 0; s < serverHoleScoreSize; s++) {
            // Once statTime is set it is never changed for later players or holes.
            if (statTime.equals("")) {
				statTime = serverHoleScores.get(s).StatTime;
			}

            if (holeId.equals(serverHoleScores.get(s).FairwayId)) {
                return serverHoleScores.get(s);
            }
        }
        return null;
    }

}
