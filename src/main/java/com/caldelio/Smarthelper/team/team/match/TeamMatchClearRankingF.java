/*
 * Shows a team match's player ranking along with the holes removed from its outward and inward
 * branches, and opens a player's scorecard when a row is tapped. onCreateView reads the "CLEAR"
 * argument and either reuses the host activity's loaded match info or requests it again. Either
 * way a WHAT_INFO_SUC message on the handler wires the listeners, fills the removed-hole labels
 * and sets the list adapter. A row tap checks the network, fetches and caches the course's branch
 * list, then requests that player's record and builds a LandScapeCardBean from the cached holes
 * for TeamMWatchDetailScoreA. The captain-only switch posts a ranking-type change and, on success,
 * swaps in TeamMatchTotalRankingF.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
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
import app.request.TeamMatchInfoRequester;
import app.util.ActionRegistry;
import app.util.DisplayUtils;
import app.team.TeamRecordPlayerAction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a TeamMTeamMatchInfoA and the fragment needs an arguments Bundle carrying
 * "CLEAR", because onAttach casts the activity and onCreateView reads that key.
 */
public class TeamMatchClearRankingF extends BaseTeamFragment implements
        View.OnClickListener {

	// 球队比赛信息
	private TeamMTeamMatchInfoA mActivity;
	/**
	 * Created only when the match info carries StatResult, so the list stays empty when there is
	 * no ranking.
	 */
	private TeamMatchTotalAdapter mAdapter;

	// 获取页面控件
	private TextView tmr_about_btn;
	private ImageView mSwitch;
	private ListView mListView;

	// 球队比赛 数据总返回bean
	public ResultTeamWSInfo mMatchInfo;
	private TextView tv_clear_outname;
	private TextView tv_clear_inname;

	/**
	 * Hole names taken from the second field of each RemoveHoles item, grouped by its third field
	 * "out" or "in"; the lists are never cleared.
	 */
	private List<String> outs = new ArrayList<String>();
	private List<String> ins = new ArrayList<String>();
	private LinearLayout ll_clear_outhole;
	private LinearLayout ll_clear_inhole;

	/**
	 * The only message code; it is sent once mMatchInfo holds a non-null result.
	 */
	protected static final int WHAT_INFO_SUC = 0;

	private LoadingDialog mProgressDialog;

	/**
	 * Card shared across row taps: getMeMatch and makeData overwrite its fields before it is put
	 * in the Intent.
	 */
	private LandScapeCardBean data = new LandScapeCardBean();

	/**
	 * Request bean reused for every record lookup; its Players list is cleared after each
	 * response.
	 */
	public TeamRecordPlayerBean bean = new TeamRecordPlayerBean();

	/**
	 * Created without a Looper argument, so messages run on the Looper of the thread that builds
	 * the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INFO_SUC:
				setListener();
				// mMatchInfo must already be set here, because setUpView and the adapter both read
				// it.
				setUpView();
				// 是否有历史记录
				if (mMatchInfo.StatResult != null) {
					// 数据全部请求成功之后，处理之后，为listview设置adapter
					mAdapter = new TeamMatchTotalAdapter(
							mMatchInfo.StatResult, mActivity
									.getApplicationContext());
					mListView.setAdapter(mAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if attached to any other activity type.
		mActivity = (TeamMTeamMatchInfoA) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tc_ranking, null);

		// 获取页面控件
		tmr_about_btn = (TextView) view.findViewById(R.id.tmr_about_btn);
		tv_clear_outname = (TextView) view.findViewById(R.id.tv_clear_outname);
		tv_clear_inname = (TextView) view.findViewById(R.id.tv_clear_inname);
		ll_clear_outhole = (LinearLayout) view.findViewById(R.id.ll_clear_outhole);
		ll_clear_inhole = (LinearLayout) view.findViewById(R.id.ll_clear_inhole);
		mListView = (ListView) view.findViewById(R.id.listTmrRanking);

		tmr_about_btn.setOnClickListener(this);

		mSwitch = (ImageView) view.findViewById(R.id.switch_clear_statis);
		// 标识来自不同层
		String flag = getArguments().getString("CLEAR");
		// 来自主界面
		if ("main".equals(flag)) {
			// Reuses the info the activity already loaded, so no request is made and the view is
			// filled at once.
			mMatchInfo = mActivity.mInfo;
			handler.sendEmptyMessage(WHAT_INFO_SUC);
			// 来自总界面
		} else if ("total".equals(flag)) {
			// "total" and "clearset" fetch fresh info; any other flag leaves the view unfilled and
			// the list and switch without listeners.
			getMatchInfo();
		} else if ("clearset".equals(flag)) {
			getMatchInfo();
		}

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_clear_statis:
			// Logs the event before posting the switch change.
			ActionRegistry.getEventLogAction().getMessage(mActivity, null,
					"2011.5.3.7");
			// 提交设置
			commitSwitchSet();
			break;
		case R.id.tmr_about_btn:
			ActionRegistry.getEventLogAction().getMessage(mActivity, null,
					"2011.5.3.8");
			Intent intent = new Intent(mActivity, TeamTMatchCalA.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Splits RemoveHoles on "|" and each item on ","; for example "a,5,out|b,12,in" gives outs
	 * ["5"] and ins ["12"]. Items with fewer than three fields are skipped, and a third field
	 * other than "out" or "in" is ignored. A null RemoveHoles would throw.
	 */
	private void spliteRmHoles() {

		String[] holes = mMatchInfo.RemoveHoles.split("\\|");
		for (int i = 0; i < holes.length; i++) {
			String[] item = holes[i].split(",");
			// 格式不完整的项（如空字符串）跳过
			if (item.length < 3) {
				continue;
			}
			if ("out".equals(item[2])) {
				outs.add(item[1]);
			} else if ("in".equals(item[2])) {
				ins.add(item[1]);
			}
		}

	}

	public void setUpView() {
		
		spliteRmHoles();

		tv_clear_outname.setText(mMatchInfo.OutBranchName + ":");
		// An inward branch name of "0" is treated as no inward branch, so its label is left blank.
		if ("0".equals(mMatchInfo.InBranchName)) {
			tv_clear_inname.setText("");
		} else {
			tv_clear_inname.setText(mMatchInfo.InBranchName + ":");
		}

		// Only a captain sees the ranking switch.
		if (mActivity.isCaptain) {
			mSwitch.setVisibility(View.VISIBLE);
		} else {
			mSwitch.setVisibility(View.GONE);
		}
		
		addTextView(outs, ll_clear_outhole);
		addTextView(ins, ll_clear_inhole);
	}

	/**
	 * Adds one centred, backgrounded TextView per hole name, each with a 20dp left margin.
	 */
	private void addTextView(List<String> list, LinearLayout layout) {

		for (int i = 0; i < list.size(); i++) {
			TextView textView = new TextView(mActivity);
			textView.setText(list.get(i));
			textView.setBackgroundResource(R.drawable.shape_clear_back);
			textView.setGravity(Gravity.CENTER);
			float density = mActivity.getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// dp to px with rounding: at density 2.0, 20*2+0.5 = 40.5, which truncates to 40 px.
			params.setMargins((int) (20.0F * density + 0.5F), 0, 0, 0);
			textView.setLayoutParams(params);
			layout.addView(textView);
		}

	}

	/**
	 * Requests with the team and match ids from the activity's mInfo, so that info must exist even
	 * on the "total" path. A null response sends no message and the view stays unfilled.
	 */
	private void getMatchInfo() {

		TeamMatchInfoRequester mInfoRequester = new TeamMatchInfoRequester(true,
				mActivity);
		mInfoRequester.getMessage(mActivity, new LoadingOverListener() {

			@Override
			public void loadingOver(Object response) {

				mMatchInfo = (ResultTeamWSInfo) response;
				if (mMatchInfo != null) {
					handler.sendEmptyMessage(WHAT_INFO_SUC);
				}

			}

		}, new String[] { mActivity.mInfo.TeamId, mActivity.mInfo.MatchId });

	}

	public void setListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 防止快速重复点击
				if (!CommonUtils.isQuickClick()) {

					ActionRegistry.getEventLogAction().getMessage(mActivity,
							null, "2011.5.3.6");

					String sourceFlag = mMatchInfo.RecordType;
					ArrayList<String> list = new ArrayList<String>();

					// Both branches send the same player id; only the type string passed along
					// differs ("1" for RecordType "1", otherwise "2").
					if ("1".equals(sourceFlag)) {
						list.add(mMatchInfo.StatResult.get(position).PlayerId);
						putGrade(list, position, "1");
					} else {
						list.add(mMatchInfo.StatResult.get(position).PlayerId);
						putGrade(list, position, "2");
					}
				}

			}
		});

		mSwitch.setOnClickListener(this);

	}

	/**
	 * Without a network connection it only shows a toast. Otherwise it shows the loading dialog
	 * and fetches the course's branch list. The dialog is dismissed here on a failed fetch, or
	 * later in getMeMatch once the record arrives.
	 */
	public void putGrade(final List<String> list, final int position,
			final String string) {

		if (!CommonUtils.isNetworkAvailable(mActivity)) {
			ToastUtils.showToastResId(mActivity, R.string.network_error);
		} else {

			loadDialog();
			ActionRegistry.getBranchListAction().getMessage(getActivity(), new LoadingOverListener() {
				@Override
				public void loadingOver(Object response) {
					ResultBranchList result = (ResultBranchList) response;
					if (result != null && result.Holes != null) {
						ResultBranchList bean = new ResultBranchList();
						bean.Result = result.Result;
						bean.Holes = result.Holes;
						// result.Clubs must be non-null here, as it is read without a check.
						ArrayList<Clubs> clubs = new ArrayList<Clubs>(result.Clubs.size());
						clubs.addAll(result.Clubs);
						// The branch list must be cached before getMeMatch, because makeData reads
						// holes back through getFilterHoles from this cache.
						BranchCacheHelper.newInstance().writeLocalBranch(bean, clubs, result.courseId);
						getMeMatch(list, position, string);
					} else {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				}
			}, mPlayer.Id, mMatchInfo.CourseId);
		}

	}

	public void getMeMatch(final List<String> list, final int position,
			final String string) {

		// Fills the shared request bean; Players is the caller's list itself, not a copy.
		bean.MatchId = mMatchInfo.MatchId;
		bean.TeamId = mMatchInfo.TeamId;
		bean.Players = list;

		// 补全球场信息之后回调
		new TeamRecordPlayerAction(getActivity(), bean,
				new LoadingOverListener() {
					@Override
					public void loadingOver(Object response) {
						if (null != mProgressDialog) {
							mProgressDialog.dismiss();
						}
						// Clears the list passed in from the row tap too, since it is the same
						// object.
						bean.Players.clear();
						ResultTeamMatchBean result = (ResultTeamMatchBean) response;

						// result.Match must be non-null; an empty list falls through to the "no
						// record" toast.
						if (result != null && result.Match.size() >= 1) {

							data.playerName = mMatchInfo.StatResult.get(
									position).Nickname;
							data.avatarUrl = mMatchInfo.StatResult.get(position).Icon;
							data.outBranchId = mMatchInfo.OutBranchId;
							data.outBranchName = mMatchInfo.OutBranchName;
							data.inBranchId = mMatchInfo.InBranchId;
							data.inBranchName = mMatchInfo.InBranchName;
							data.courseName = mMatchInfo.CourseName;
							data.matchDate = mMatchInfo.MatchDate;

							// makeData has to run before the extras are added, since it fills the
							// totals and per-hole lists of data.
							makeData(result.Match, position);
							Intent intent = new Intent(mActivity,
									TeamMWatchDetailScoreA.class);
							intent.putExtra("SCORETYPE", 1);
							intent.putExtra(
									LandScapeCardBean.class.getSimpleName(),
									data);
							intent.putExtra(
									ResultTeamMatch.class.getSimpleName(),
									getTeamMatch(result.Match, position));
							startActivity(intent);

						} else {
							Toast.makeText(getActivity(), R.string.team_not_watch_score_record, Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Returns the first match entry whose PlayerId equals the tapped row's player, or null if none
	 * matches.
	 */
	private ResultTeamMatch getTeamMatch(List<ResultTeamMatch> match, int position) {
		
		for (ResultTeamMatch bean : match) {
			if (mMatchInfo.StatResult.get(position).PlayerId.equals(bean.PlayerId)) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * For the tapped player's entry it walks the cached holes in order: outward branch first, then
	 * inward. Each hole gets the player's score, or a zeroed default when none is found. Holes at
	 * index 0–8 go to the front totals and the rest to the back totals. Afterwards it writes sums
	 * and percentages into data as strings.
	 */
	private void makeData(List<ResultTeamMatch> match, int position) {

		for (ResultTeamMatch bean : match) {

			if (mMatchInfo.StatResult.get(position).PlayerId.equals(bean.PlayerId)) {

				// 获取 签到人员成绩信息
				List<TeamMatchHoleScore> holeScore = bean.ScorecardList;

				// 填球场球洞数据
				List<Hole> holes = getFilterHoles(mMatchInfo.CourseId, mMatchInfo.OutBranchId, mMatchInfo.InBranchId);

				// 前九，后九
				List<LandScapeScoresBean> fScoreBeans = new ArrayList<LandScapeScoresBean>();
				List<LandScapeScoresBean> bScoreBeans = new ArrayList<LandScapeScoresBean>();

				// 数据初始化
				int fPars = 0;
				int fScores = 0;
				int fPutCounts = 0;
				int fPlayCounts = 0;
				float fGirCounts = 0;

				float fFairway = 0;

				int bPars = 0;
				int bScores = 0;
				int bPutCounts = 0;
				int bPlayCounts = 0;
				float bGirCounts = 0;

				float bFairway = 0;

				int fScoreCounts = 0;
				int bScoreCounts = 0;

				int ffairCountForThree = 0;
				int bfairCountForThree = 0;

				// 前后9洞
				for (int i = 0; i < holes.size(); i++) {

					LandScapeScoresBean scoreBean = null;
					// 洞编号 洞名不同
					TeamMatchHoleScore scoreForHole = getTeamMatchHoleScore(holeScore, String.valueOf(i + 1), holes.get(i).HoleId);

					if (scoreForHole != null) {
						scoreBean = new LandScapeScoresBean();
						if (scoreForHole.TrackRecordList != null && scoreForHole.TrackRecordList.size() >= 1) {
							scoreBean.recordType = 2;
						} else {
							scoreBean.recordType = 1;
						}
						scoreBean.holeSerial = holes.get(i).HoleName;
						// Integer.parseInt throws NumberFormatException if any of these fields is
						// not numeric.
						scoreBean.scores = Integer.parseInt(scoreForHole.Score);
						scoreBean.puts = Integer.parseInt(scoreForHole.Putting);
						scoreBean.pleantys = Integer.parseInt(scoreForHole.Penalty);
						scoreBean.hitDirection = Integer.parseInt(scoreForHole.DrivingAccuracy);
						scoreBean.holePar = Integer.parseInt(scoreForHole.Par);
					} else {
						// Unscored holes add only their par to the totals; they are not counted as
						// scored.
						scoreBean = getDefaultScore(holes.get(i), i);
					}

					// 前九洞
					if (i < 9) {

						// 标准杆数
						fPars = fPars + scoreBean.holePar;
						// 如果完成记分
						if (scoreForHole != null) {

							// Scored-hole count used as the GIR denominator.
							++fScoreCounts;

							// 总推杆次数
							fPutCounts = fPutCounts + Integer.parseInt(scoreForHole.Putting);
							// 总罚杆次数
							fPlayCounts = fPlayCounts + Integer.parseInt(scoreForHole.Penalty);
							// 总杆数
							fScores = fScores + Integer.parseInt(scoreForHole.Score);

							// GIR
							if ("1".equals(scoreForHole.Gir)) {
								fGirCounts = fGirCounts + 1;
								scoreBean.gir = true;
							} else {
								scoreBean.gir = false;
							}

							// FAIRWAY(3杆洞不算)
							if ("1".equals(scoreForHole.DrivingAccuracy) && !"3".equals(scoreForHole.Par)) {
								fFairway = fFairway + 1;
							}

							if ("3".equals(scoreForHole.Par)) {
								++ffairCountForThree;
							}

						}
						// 记录每洞数据
						fScoreBeans.add(scoreBean);
					} else {

						// 后九洞
						bPars = bPars + scoreBean.holePar;
						// 如果完成记分
						if (scoreForHole != null) {

							// 总推杆次数
							bPutCounts = bPutCounts + Integer.parseInt(scoreForHole.Putting);
							++bScoreCounts;

							// 总罚杆次数
							bPlayCounts = bPlayCounts + Integer.parseInt(scoreForHole.Penalty);
							// 总杆数
							bScores = bScores + Integer.parseInt(scoreForHole.Score);

							// GIR
							if ("1".equals(scoreForHole.Gir)) {
								bGirCounts = bGirCounts + 1;
								scoreBean.gir = true;
							} else {
								scoreBean.gir = false;
							}

							// FAIRWAY(3杆洞不算)
							if ("1".equals(scoreForHole.DrivingAccuracy) && !"3".equals(scoreForHole.Par)) {
								bFairway = bFairway + 1;
							}

							if ("3".equals(scoreForHole.Par)) {
								++bfairCountForThree;
							}

						}
						// 记录每洞数据
						bScoreBeans.add(scoreBean);
					}

				}

				data.frontPars = "" + fPars;
				data.frontScores = "" + fScores;

				data.behindPars = "" + bPars;
				data.behindScores = "" + bScores;

				data.totalPars = "" + (fPars + bPars);
				data.totalScores = "" + (fScores + bScores);

				data.frontPuts = "" + fPutCounts;

				data.behindPuts = "" + bPutCounts;

				data.frontPleanty = "" + fPlayCounts;
				data.behindPleanty = "" + bPlayCounts;

				data.totalPut = "" + (fPutCounts + bPutCounts);
				data.totalPleanty = "" + (fPlayCounts + bPlayCounts);

				// Front GIR example: 4 GIRs over 9 scored holes gives 44.44, which becomes "44%".
				// Zero scored holes gives "0%" instead of dividing by zero.
				data.frontPortGir = fScoreCounts <= 0 ? "0%" : packageData(fGirCounts / fScoreCounts * 100);

				data.behindPortGir = bScoreCounts <= 0 ? "0%" : packageData(bGirCounts / bScoreCounts * 100);

				data.totalPortGir = (fScoreCounts + bScoreCounts) <= 0 ? "0%" : packageData((fGirCounts + bGirCounts) / (fScoreCounts + bScoreCounts)
						* 100);

				// Hit rate uses scored holes minus par 3s: 5 hits over 9 scored with 2 par 3s
				// gives 5/7*100 = 71.43, which becomes "71%". A denominator of zero or less yields
				// "0%".
				data.frontPortHit = (fScoreCounts - ffairCountForThree) <= 0 ? "0%" : packageData(fFairway / (fScoreCounts - ffairCountForThree) * 100);

				data.behindPortHit = (bScoreCounts - bfairCountForThree) <= 0 ? "0%" : packageData(bFairway / (bScoreCounts - bfairCountForThree) * 100);

				data.totalPortHit = (fScoreCounts - ffairCountForThree + bScoreCounts - bfairCountForThree) <= 0 ? "0%" : packageData((fFairway + bFairway)
						/ (fScoreCounts - ffairCountForThree + bScoreCounts - bfairCountForThree) * 100);

				data.frontScoreBeans = fScoreBeans;
				data.behindScoreBeans = bScoreBeans;

			}
		}

	}

	/**
	 * Reads the course from the branch cache and appends the holes of the first branch matching
	 * outBranchId, then the first matching inBranchId. If the course is not cached this throws. If
	 * a branch id matches nothing, its holes are simply absent.
	 */
	private List<Hole> getFilterHoles(String courseId, String outBranchId, String inBranchId) {

		List<Hole> filHoles = new ArrayList<Hole>();
		ResultBranchList tmpBranch = BranchCacheHelper.newInstance().getLocalBranch(courseId);

		List<Branch> filBranches = new ArrayList<Branch>();

		for (int i = 0, len = tmpBranch.Holes.size(); i < len; i++) {
			Branch branch = tmpBranch.Holes.get(i);
			if (branch.BranchId.equals(outBranchId)) {
				filHoles.addAll(branch.Hole);
				filBranches.add(branch);
				break;
			}
		}

		for (int j = 0, len = tmpBranch.Holes.size(); j < len; j++) {
			Branch branch = tmpBranch.Holes.get(j);
			if (branch.BranchId.equals(inBranchId)) {
				filHoles.addAll(branch.Hole);
				filBranches.add(branch);
				break;
			}
		}

		return filHoles;
	}

	/**
	 * Placeholder for an unscored hole: zero strokes, putts and penalties, with par and name taken
	 * from the hole. HolePar must parse as an int.
	 */
	private LandScapeScoresBean getDefaultScore(Hole hole, int position) {
		LandScapeScoresBean score = new LandScapeScoresBean();
		score.recordType = 1;
		score.gir = false;
		score.hitDirection = 0;
		score.holePar = Integer.parseInt(hole.HolePar);
		score.puts = 0;
		score.pleantys = 0;
		score.scores = 0;
		score.holeSerial = hole.HoleName;
		return score;
	}

	/**
	 * Rounds half-up to a whole number, takes the text before the decimal point and appends "%";
	 * for example 66.5 gives 67.0, which becomes "67%".
	 */
	private String packageData(float fScoreData) {

		BigDecimal bigDecimal = new BigDecimal(fScoreData);
		bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
		String s = bigDecimal.floatValue() + "";
		String[] result = s.split("\\.");
		return result[0] + "%";
	}

	/**
	 * Linear search returning the first score that matches either the hole id or the serial, or
	 * null if none does.
	 */
	private TeamMatchHoleScore getTeamMatchHoleScore(
			List<TeamMatchHoleScore> scores, String serial, String holeId) {

		for (int i = 0; i < scores.size(); i++) {

			TeamMatchHoleScore holeScore = scores.get(i);

			if (holeId.equals(holeScore.FairwayId)
					|| serial.equals(holeScore.Serial)) {
				return holeScore;
			}
		}

		return null;

	}

	/**
	 * The dialog is built once and reused for later taps.
	 */
	private void loadDialog() {

		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(mActivity);
			mProgressDialog.setMessage(getResources().getString(R.string.loading));
		}
		mProgressDialog.show();
	}

	/**
	 * Posts stat type "1" with an empty RemoveHoles for the current player. Only a "SUC" response
	 * replaces the tmr_switch container with TeamMatchTotalRankingF, passing TOTAL = "clear". Any
	 * other response leaves this fragment in place.
	 */
	public void commitSwitchSet() {

		RequestTeamMatchCal requestTMatchCal = new RequestTeamMatchCal();
		requestTMatchCal.MatchId = mMatchInfo.MatchId;
		requestTMatchCal.TeamId = mMatchInfo.TeamId;
		requestTMatchCal.StatType = "1";			
		requestTMatchCal.PlayerId = mPlayer.Id;
		requestTMatchCal.RemoveHoles = "";
		
		TeamMatchSetRankAction mSetRankAction = new TeamMatchSetRankAction();
		mSetRankAction.getMessage(getActivity(), new LoadingOverListener() {		
			@Override
			public void loadingOver(Object response) {
				String flag = (String) response;
				if ("SUC".equals(flag)) {
					FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
					Fragment fragment = new TeamMatchTotalRankingF();
					Bundle bundle = new Bundle();
					bundle.putString("TOTAL", "clear");
					fragment.setArguments(bundle);
					transaction.replace(R.id.tmr_switch, fragment);
					transaction.commit();
				}
			}
		}, requestTMatchCal);
	}

}
