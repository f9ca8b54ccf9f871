/*
 * Shows the player's rounds in a pull-to-refresh list with sticky headers and keeps that list in
 * step with the server. The list lives in a TotalCacheList that is read from ScoreCache at start
 * and written back after every change. A refresh first works through a stored queue of failed
 * delete and upload tasks, one task per callback, and only then asks the server for the list,
 * sending the last stored MD5. Tapping a card or its edit button loads the round's scorecard from
 * cache, or from the server when the MD5 differs, and stores it under the "Scorecard" and
 * "RoundMatch" preference keys that the target screens read. It then opens the scorecard, record,
 * fairway or watch screen according to goToType, roundType and isScorecardFlow. MatchChangedEvent
 * posts on the EventBus either force a server refresh or redraw the list from cache.
 */
package com.caldelio.Smarthelper.career;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.FailTaskBean;
import com.caldelio.Smarthelper.career.bean.FailTaskListBean;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfoList;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfoListResult;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.ServerHoleScore;
import com.caldelio.Smarthelper.career.bean.ServerMatchScore;
import com.caldelio.Smarthelper.career.bean.ServerTraceRecord;
import com.caldelio.Smarthelper.career.bean.TotalCacheList;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.mine.help.MineWebContentA;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.PlayballPersonalFairwayActivity;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.PullToRefreshStickyListView;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.play.card.WatchCardA;
import com.caldelio.helper.play.record.RecordMeasureA;

import app.account.PlayerStore;
import app.api.DisplayMatchRequest;
import app.api.MatchInfoRequest;
import org.greenrobot.eventbus.EventBus;
import app.callback2.LoadingOverListener;
import app.team.score.MatchChangedEvent;
import app.scorecard3.ScoreCache;
import app.scorecard3.StatsAdapter;
import app.score.ScoreCardUploader;
import app.util.ActionRegistry;
import app.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 比赛列表
 */
@SuppressLint("ResourceAsColor")
public class CareerMSCardMainF extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MatchScoreAdapter.OnMatchActionListener {
	/**
	 * Inflated only once; every later onCreateView call returns this same view.
	 */
	public View rootView;
	/**
	 * Stays true until the first onCreateView call, so the layout is inflated and set up a single
	 * time.
	 */
	public boolean isViewCreated = true;
	/**
	 * Set when the server returns no rounds and nothing is cached. While it is true,
	 * getDataFromServer sends an empty MD5 instead of the stored one.
	 */
	public boolean isCacheEmpty = false;
	/**
	 * Set to true each time getDataFromServer sends a list request.
	 */
	public boolean isGuideTaskRun = false;
	public boolean requestingServer;
	/**
	 * In-memory list behind the adapter. Each change is persisted under the TotalCacheList simple
	 * class name so it survives a restart.
	 */
	public TotalCacheList mTotalListCache;
	/**
	 * Preference value read by checkBadRound; an empty string means no round is recorded.
	 */
	public String badRoundKey;
	/**
	 * Round cached under badRoundKey, loaded by checkBadRound. convertScoreInfos uses its own
	 * local variable of the same name.
	 */
	public MatchScore tempLocalMatchScore;
	/**
	 * Created lazily, by refreshList or by the delayed runnable in doRefreshing.
	 */
	public MatchScoreAdapter adapter;
	public StickyListHeadersListView mListView;
	public Context hostContext;
	/**
	 * Receives the result of a server delete sent by deleteRound.
	 */
	public LoadingOverListener mGetMatchScoreRefreshListener;
	/**
	 * Receives the ServerMatchScore for selectedMatch and turns it into a local MatchScore.
	 */
	public LoadingOverListener refreshScorecardListener;
	/**
	 * "1" leads to the record screen, "2" to the fairway screen and "3" to the watch view when
	 * openMatchByCourse dispatches. It must be set before that method runs.
	 */
	public String roundType;
	/**
	 * Receives the round list requested by getDataFromServer.
	 */
	public LoadingOverListener mGetMatchScoreInfoListener;
	public PullToRefreshStickyListView refreshLayout;
	/**
	 * Receives the result of an upload started by uploadRound.
	 */
	public LoadingOverListener uploadScorecardRefreshListener;
	/**
	 * Copied from the selected match and stored in the rebuilt RoundMatch.
	 */
	public int teeType;
	/**
	 * Set by onMatchSelected and onEditClick. Read later by refreshScorecardListener and customGo,
	 * so those callbacks act on the last round the user picked.
	 */
	public MatchScoreInfo selectedMatch;
	/**
	 * -1 means no selection. refreshList hands it to the adapter once and then resets it, so the
	 * highlight applies to a single redraw.
	 */
	public int lastSelectedPosition = -1;

	/**
	 * true: 点击比赛卡片，进入记分卡页面
	 * false: 点击编辑，进入详细记分页面
	 */
	public boolean isScorecardFlow = false;

	/**
	 * 是否正在依次处理失败任务
	 */
	public boolean hasDeleteTaskRun = false;

	/**
	 * Stores the context that nearly every other method uses. Android calls onAttach before
	 * onCreate, so it is already set when onCreate loads the cache.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		hostContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before doRefreshing: that method reads mTotalListCache, and its posted refresh
		// depends on the listeners created here.
		initVar();
		checkBadRound();
		doRefreshing();
		// 注册事件总线，监听赛事状态变更
		EventBus.getDefault().register(this);
	}

	/**
	 * 处理比赛状态变更事件
	 * isEditModeExit=true: 退出编辑模式，强制刷新(MD5=-1)
	 * isMatchFinished=true: 比赛结束，强制刷新(MD5=-1)
	 * 其他情况: 仅刷新本地缓存显示（不调用网络接口）
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MatchChangedEvent event) {
		// Only status -1 is handled; events with any other status are ignored.
		if (event.status == -1) {
			if (event.isEditModeExit) {
				AppLogger.log("CareerMSCardMainF", "[TRACE] onEventMainThread: 编辑模式退出，触发强制刷新(MD5=-1)");
				// Replacing the stored list MD5 with "-1" means the next request no longer sends
				// the last MD5 the server returned.
				ScoreCache.getInstance().putPreference(hostContext, "ScoreListMd5", "-1");
				getDataFromServer();
				if (refreshLayout != null) {
					// Shows the refresh indicator. mGetMatchScoreInfoListener hides it when the
					// list reply arrives. The match-finished branch below refreshes without
					// showing it.
					refreshLayout.setRefreshing(true);
				}
			} else if (event.isMatchFinished) {
				AppLogger.log("CareerMSCardMainF", "[TRACE] onEventMainThread: 结束比赛，触发强制刷新(MD5=-1)");
				ScoreCache.getInstance().putPreference(hostContext, "ScoreListMd5", "-1");
				getDataFromServer();
			} else {
				// No network call here: the current round is saved into the cache, and the whole
				// list is reloaded from the cache and redrawn.
				ScoreCache.getInstance().saveCurrentRound(getActivity());
				TotalCacheList totalCache = ScoreCache.getInstance().getTotalCacheList(getActivity());
				updateTotalCacheList(totalCache.totalCacheList);
			}
		}
	}

	/**
	 * 返回当前缓存的比赛列表
	 */
	@Nullable
	public List<MatchScoreInfo> getMatchList() {
		// Returns null before any cache has loaded. Otherwise it returns the live list the adapter
		// shows, not a copy.
		if (null == mTotalListCache) {
			return null;
		}
		return mTotalListCache.totalCacheList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (isViewCreated) {
			isViewCreated = false;
			rootView = inflater.inflate(R.layout.fragment_career_ms_card_main_f_2,
					container, false);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/***
	 * 从本地获得缓存数据并初始化各回调
	 */
	public final void initVar() {
		// 从本地缓存获取当前数据
		mTotalListCache = ScoreCache.getInstance().getTotalCacheList(hostContext);
		// The listeners are created here, before any request that reports to them can be sent.
		initMatchScoreInfoListener();
		initRefreshScoreListener();
		initUploadListener();
		initGuideListener();
	}

	/***
	 * 初始化View
	 */
	public final void initViews(View view) {
		// A pull triggers refreshFailedTasks rather than a direct list fetch, so queued failed
		// deletes and uploads go first.
		refreshLayout = view.findViewById(R.id.pull_refresh_view);
		mListView = refreshLayout.getRefreshableView();
		View empty_view = View.inflate(hostContext, R.layout.fragment_career_ms_card_main_f,
				null);

		// Shown by the list whenever the adapter has no rows.
		mListView.setEmptyView(empty_view);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				refreshFailedTasks();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 判断是否选取的为正确的记分卡
		if (mTotalListCache != null
				&& position < mTotalListCache.totalCacheList.size()) {
			onMatchSelected(position, mTotalListCache.totalCacheList.get(position));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Assumes the cache is loaded and the position is a row of totalCacheList. Only the first
		// menu entry, delete, has an action; any other entry just closes the dialog.
		final MatchScoreInfo clickMatchScoreInfo = mTotalListCache.totalCacheList
				.get(position);
		final ListView itemLV = new ListView(hostContext);
		final String[] menuName = getResources().getStringArray(R.array.career_opreation);
		StatsAdapter adapter = new StatsAdapter(hostContext, menuName);
		itemLV.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		itemLV.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
		builder.setCancelable(true);

		final AlertDialog dialog = builder.create();
		itemLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int which, long id) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// Rounds that are not Type 2 are deleted local-first: the server is notified,
					// then the cached scorecard and the row are removed and the list is saved,
					// without waiting for the reply. Type 2 rounds are removed only after the
					// server confirms, in deleteFromServer.
					if (clickMatchScoreInfo.Type != 2) {
						// Clears the pending selection so the next redraw does not highlight the
						// row that moved into this position.
						lastSelectedPosition = -1;
						// Marks this as a user delete, not queue draining. deleteRound then passes
						// true as its flag, and the delete callback stops the spinner instead of
						// taking the next queued task.
						hasDeleteTaskRun = false;
						String deleteMatchId = clickMatchScoreInfo.Id;

						// A round without a server Id is keyed by its specialKey, so that key is
						// used for both the server call and the cache removal.
						if (deleteMatchId == null || deleteMatchId.equals("")) {
							deleteMatchId = clickMatchScoreInfo.specialKey;
						}
						deleteRound(deleteMatchId);
						ScoreCache.getInstance().removeCached(hostContext,
								deleteMatchId);
						mTotalListCache.totalCacheList.remove(position);
						ScoreCache.getInstance().putCached(hostContext,
								TotalCacheList.class.getSimpleName(),
								mTotalListCache);
						refreshList();
					} else {
						deleteFromServer(clickMatchScoreInfo.Id, position);
					}
					break;
				}

			}
		});
		dialog.setView(itemLV);
		dialog.show();
		return true;
	}

	public final void getDataFromServer() {
		// Reloads the player each time. A list request is sent only when the player has a mobile
		// number or a UnionId.
		mPlayer = PlayerStore.load(hostContext);
		AppLogger.log("CareerMSCardMainF", "getDataFromServer: mPlayer=" + (mPlayer != null ? mPlayer.Id : "null"));
		if (mPlayer != null && ((mPlayer.Mobile != null && !mPlayer.Mobile.equals("")) || !TextUtils.isEmpty(mPlayer.UnionId))) {
			isGuideTaskRun = true;
			// Defaults to "0" when no MD5 has been stored yet.
			String md5 = ScoreCache.getInstance().getPreferenceString(hostContext, "ScoreListMd5", "0");
			if (isCacheEmpty) {
				md5 = "";
			}
			AppLogger.log("CareerMSCardMainF", "getDataFromServer: md5=" + md5 + ", requesting full fetch");
			// The reply arrives in mGetMatchScoreInfoListener, which replaces or keeps the cached
			// list.
			ActionRegistry.getScoreListAction().getMessage(hostContext, mGetMatchScoreInfoListener,
					new String[]{mPlayer.Id, md5});
		} else {
			AppLogger.log("CareerMSCardMainF", "getDataFromServer: 跳过，" +
					(mPlayer == null ? "mPlayer为null" : "Mobile和UnionId均为空"));
		}

	};

	@NonNull
	public String parseDay(@Nullable String dateText) {
		// The text must contain 月. For "3月15日" the part after 月 is "15日", and removing 日 gives
		// "15".
		if (dateText != null)
			return dateText.split("月")[1].replace("日", "");
		return "";
	}

	@NonNull
	public String parseMonth(@Nullable String dateText) {
		// For "3月15日" this returns "3", the part before 月.
		if (dateText != null)
			return dateText.split("月")[0];
		return "";
	}

	@Nullable
	public MatchScoreInfo getLastMatchInfo() {
		// Returns the final row, or null when there is no cache or the list is empty.
		if (mTotalListCache != null && mTotalListCache.totalCacheList != null
				&& mTotalListCache.totalCacheList.size() > 0)
			return mTotalListCache.totalCacheList.get(mTotalListCache.totalCacheList.size() - 1);
		return null;
	}

	// 初始化比赛列表获取监听
	private void initMatchScoreInfoListener() {
		mGetMatchScoreInfoListener = new LoadingOverListener() {
			@Override
			public void loadingOver(Object response) {
				AppLogger.log("CareerMSCardMainF", "getMatchScoreInfoListener.loadingOver: response=" + (response != null ? "non-null" : "null"));
				// A null response is treated as a network failure: the cached list stays and a
				// toast is shown.
				if (response != null) {
					MatchScoreInfoListResult result = (MatchScoreInfoListResult) response;
					AppLogger.log("CareerMSCardMainF", "getMatchScoreInfoListener: ScoreList=" + (result.ScoreList != null ? result.ScoreList.size() : "null") + ", MD5=" + result.MD5);
					// A non-empty reply replaces the whole cached list, after convertScoreInfos
					// has filtered it, and its MD5 is stored for the next request.
					if (result.ScoreList != null
							&& result.ScoreList.size() > 0) {
						// 服务端列表覆盖本地缓存
						ScoreCache.getInstance().putPreference(hostContext,
								"ScoreListMd5", result.MD5);
						List<MatchScoreInfo> mMatchScoreList = convertScoreInfos(result.ScoreList);

						if (mTotalListCache == null) {
							mTotalListCache = new TotalCacheList(new ArrayList<MatchScoreInfo>());
						}
						AppLogger.log("CareerMSCardMainF", "getMatchScoreInfoListener: 服务端列表覆盖本地缓存, 旧条数=" +
								(mTotalListCache.totalCacheList != null ? mTotalListCache.totalCacheList.size() : "null") +
								", 新条数=" + mMatchScoreList.size() + ", 新MD5=" + result.MD5);
						mTotalListCache.totalCacheList = mMatchScoreList;
						ScoreCache.getInstance().putCached(hostContext,
								TotalCacheList.class.getSimpleName(),
								mTotalListCache);

						refreshList();
						AppLogger.log("CareerMSCardMainF", "getMatchScoreInfoListener: 列表已更新, count=" + mMatchScoreList.size());
					} else {
						AppLogger.log("CareerMSCardMainF", "getMatchScoreInfoListener: ScoreList为空，使用本地缓存");
						// An empty reply keeps the existing cache if it has rows. If it has none,
						// the fragment is marked empty and the MD5 reset to "0", so the next
						// request sends an empty MD5.
						if (mTotalListCache != null && mTotalListCache.totalCacheList != null && mTotalListCache.totalCacheList.size() != 0) {
							refreshList();
						} else {
							isCacheEmpty = true;
							ScoreCache.getInstance().putPreference(hostContext,
									"ScoreListMd5", "0");
						}
					}

				} else {
					AppLogger.log("CareerMSCardMainF", "getMatchScoreInfoListener: response为null，网络异常");
					ToastUtils.showToastResId(hostContext, R.string.toast_network_error_retry);
				}
				// The spinner is stopped whatever the outcome.
				CommonUtils.stopRefresh(refreshLayout);
			}
		};

	}

	/**
	 * 转化ScoreInfoList 为MatchScoreInfo的列表
	 *
	 * 若本地存在活跃比赛（通过"RoundMatch"键取得MatchScore），
	 * 则按Match的Id从服务器返回的列表中移除该场比赛，并相应减少该年的Count。
	 *
	 * @param scoreInfoList
	 *            服务器返回的在过滤之前的数据列表
	 * @return 过滤活跃比赛后的数据列表
	 */
	public final List<MatchScoreInfo> convertScoreInfos(List<MatchScoreInfoList> scoreInfoList) {
		// Flattens the server's year groups into one list, with years in server order and items in
		// order within each year.
		List<MatchScoreInfo> convertedList = new ArrayList<MatchScoreInfo>();


		// Reads the flag from mSP. Filtering happens only when this flag is set and a "RoundMatch"
		// key exists.
		boolean fromBadBoolean = mSP.getBoolean("FromBadBooleanKey", false);
		String ROUNDMATCHKEY = ScoreCache.getInstance().getPreferenceString(hostContext, "RoundMatch", "");
		AppLogger.log("CareerMSCardMainF", "handleMatchScoreInfo: FROMBADBOOLEANKEY=" + fromBadBoolean + ", ROUNDMATCHKEY=" + ROUNDMATCHKEY);

		if (fromBadBoolean && !ROUNDMATCHKEY.equals("")) {
			MatchScore tempLocalMatchScore = ScoreCache.getInstance().getMatchScore(hostContext, ROUNDMATCHKEY);
			if (tempLocalMatchScore != null && tempLocalMatchScore.Match != null) {
				AppLogger.log("CareerMSCardMainF", "handleMatchScoreInfo: 过滤活跃比赛 Id=" + tempLocalMatchScore.Match.Id);
				for (int i = 0; i < scoreInfoList.size(); i++) {
					MatchScoreInfoList currentList = scoreInfoList.get(i);
					List<MatchScoreInfo> scores = currentList.List;
					for (int j = 0; j < scores.size(); j++) {
						MatchScoreInfo each = scores.get(j);
						// Removes the server copy of the round cached under the "RoundMatch" key,
						// so it is not listed twice.
						if (tempLocalMatchScore.Match.Id.equals(each.Id)) {
							AppLogger.log("CareerMSCardMainF", "handleMatchScoreInfo: 已过滤比赛 " + each.Id + " Score=" + each.Score);
							// The group's Count is a numeric string: "5" becomes "4" after the
							// removal. A value that is not numeric makes parseInt throw.
							int listCount = Integer.parseInt(currentList.Count);
							listCount--;
							currentList.Count = listCount + "";
							scoreInfoList.get(i).List.remove(j);
							// Stops after the first match in a year group. This also avoids
							// walking on after remove(j) has shifted the indexes. The input lists
							// are changed in place.
							break;
						}
					}
				}
			} else {
				AppLogger.log("CareerMSCardMainF", "handleMatchScoreInfo: tempLocalMatchScore为null，跳过过滤");
			}
		}

		for (int i = 0; i < scoreInfoList.size(); i++) {
			MatchScoreInfoList currentList = scoreInfoList.get(i);
			AppLogger.log("CareerMSCardMainF", "handleMatchScoreInfo: Year=" + currentList.Year + ", Count=" + currentList.Count + ", List.size=" + (currentList.List != null ? currentList.List.size() : 0));
			for (int j = 0; j < currentList.List.size(); j++) {
				MatchScoreInfo each = currentList.List.get(j);
				// Year and count are copied onto each item so the flattened row still knows its
				// group; the year is later used to build RoundMatch.Date.
				each.year = currentList.Year;
				each.count = currentList.Count;

				// 记录个人比赛信息
				if (each.Flag == 2) {
					AppLogger.log("CareerMSCardMainF", "handleMatchScoreInfo: 个人比赛 Id=" + each.Id + " Score=" + each.Score + " Name=" + each.Name + " Date=" + each.Date);
				}

				convertedList.add(each);
			}
		}

		return convertedList;
	}

	public void updateTotalCacheList(List<MatchScoreInfo> matchScoreInfos) {
		// Assumes mTotalListCache is already loaded. The new list is shown but not saved to the
		// cache.
		mTotalListCache.totalCacheList = matchScoreInfos;
		refreshList();
	}

	private void initGuideListener() {
		refreshScorecardListener = new LoadingOverListener() {
			@Override
			public void loadingOver(Object response) {
				if (response != null) {
					try {
						// Date text like "3月5日" gives month "3" and day "5". Both are padded to
						// two digits, so RoundMatch.Date becomes the year followed by "0305".
						String month = selectedMatch.Date.split("月")[0];
						String day = selectedMatch.Date.split(
								"月")[1].split(
								"日")[0];
						if (month.toCharArray().length == 1) {
							month = "0" + month;
						}
						if (day.toCharArray().length == 1) {
							day = "0" + day;
						}
						ServerMatchScore serverMatchScore = (ServerMatchScore) response;
						MatchScore mRoundMatchScore = new MatchScore();
						RoundMatch roundMatch = new RoundMatch();
						// Builds a local round from the server reply and the selected list row.
						// Names, score and MD5 come from the row; course and branch ids come from
						// the server.
						roundMatch.finish_Good = true;
						roundMatch.Score = selectedMatch.Score;
						roundMatch.Id = serverMatchScore.MatchId;
						roundMatch.CourseId = serverMatchScore.CourseId;
						roundMatch.day = day;
						roundMatch.month = month;
						roundMatch.PlayerId = mPlayer.Id;
						roundMatch.InId = serverMatchScore.InId;
						roundMatch.OutId = serverMatchScore.OutId;
						roundMatch.courseName = selectedMatch.Name;
						roundMatch.OutName = selectedMatch.OutName;
						roundMatch.InName = selectedMatch.InName;
						roundMatch.MD5 = selectedMatch.MD5;
						roundMatch.Date = selectedMatch.year + month + day;
						roundMatch.Flag = selectedMatch.Flag;
						roundMatch.Holes = selectedMatch.FHole;
						roundMatch.THole = selectedMatch.THole;
						roundMatch.Gir = selectedMatch.Gir;
						roundMatch.DA = selectedMatch.DA;
						roundMatch.year = selectedMatch.year;
						// A new key made from the current date plus the current milliseconds, so
						// each rebuild gets its own specialKey.
						roundMatch.specialKey = CommonUtils.getCurrentDate()
								+ System.currentTimeMillis();
						roundMatch.TeeType = teeType;
						roundMatch.CountryName = selectedMatch.CountryName;
						roundMatch.ProvinceName = selectedMatch.ProvinceName;
						roundMatch.CityName = selectedMatch.CityName;
						mRoundMatchScore.Match = roundMatch;

						mRoundMatchScore.ScorecardList = new ArrayList<HoleScore>();

						// 前后九洞分路都有效时为18洞，否则为9洞
						int numOfHole = 9;
						// The card has 18 holes only when InId and OutId are both non-null,
						// non-empty and not "0". For example, InId "0" gives 9 holes.
						if (serverMatchScore.InId == null
								|| TextUtils.equals("0", serverMatchScore.InId)
								|| TextUtils.equals("", serverMatchScore.InId)) {
							numOfHole = 9;
						} else if (serverMatchScore.OutId == null
								|| TextUtils.equals("0", serverMatchScore.OutId)
								|| TextUtils.equals("", serverMatchScore.OutId)) {
							numOfHole = 9;
						}else {
							numOfHole = 18;
						}
						// Fills placeholder holes with zero values. Holes 1 to 9 take OutId and
						// holes 10 to 18 take InId.
						for (int i = 0; i < numOfHole; i++) {
							HoleScore holeScore = new HoleScore();
							if (i < 9) {
								holeScore.BranchId = serverMatchScore.OutId;
							} else {
								holeScore.BranchId = serverMatchScore.InId;
							}
							holeScore.Serial = (i + 1) + "";
							holeScore.Score = "0";
							holeScore.Penalty = "0";
							holeScore.Putting = "0";
							holeScore.DA = "0";
							holeScore.recordType = 1;
							mRoundMatchScore.ScorecardList.add(holeScore);
						}
						// 将服务器返回的每洞数据按洞序号填充进去
						if (null != serverMatchScore.List) {
							// Server holes are placed by serial: serial "10" goes to index 9.
							// Entries with no serial, a non-numeric serial or an index outside the
							// card are skipped, for example serial 12 on a 9-hole card.
							for (int i = 0; i < serverMatchScore.List.size(); i++) {
								List<TraceRecord> tracerecord = new ArrayList<TraceRecord>();
								ServerHoleScore serverHoleScore = serverMatchScore.List.get(i);
								if (serverHoleScore == null
										|| serverHoleScore.Score == null
										|| TextUtils.isEmpty(serverHoleScore.Score.serial)) {
									continue;
								}
								int serial = 0;
								try {
									serial = Integer.parseInt(serverHoleScore.Score.serial);
								} catch (NumberFormatException nfe) {
									continue;
								}
								int holeIndex = serial - 1;
								if (holeIndex < 0 || holeIndex >= mRoundMatchScore.ScorecardList.size()) {
									continue;
								}
								HoleScore holeScore = mRoundMatchScore.ScorecardList.get(holeIndex);
								holeScore.BranchId = serverHoleScore.Score.branch_id;
								holeScore.FairwayId = serverHoleScore.Score.fairway_id;
								holeScore.Serial = serverHoleScore.Score.serial;
								holeScore.Par = serverHoleScore.Score.par;
								holeScore.Score = serverHoleScore.Score.score;
								holeScore.Putting = serverHoleScore.Score.putting;
								holeScore.Penalty = serverHoleScore.Score.penalty;
								holeScore.DA = serverHoleScore.Score.driving_accuracy;
								holeScore.ClubsType = serverHoleScore.Score.driving_clubs_type;
								
								// Marks this hole as filled from the server. Holes that stay
								// placeholders keep the default value.
								holeScore.isInHole = true;

								// 转换每一杆的轨迹记录
								if (serverHoleScore.Track != null) {
									// Null track entries are skipped. A hole with no Track gets an
									// empty list, not null.
									for (int j = 0; j < serverHoleScore.Track.size(); j++) {
										ServerTraceRecord serverTraceRecord = serverHoleScore.Track.get(j);
										if (serverTraceRecord == null) {
											continue;
										}
										TraceRecord track = new TraceRecord();
										track.ClubsId = serverTraceRecord.clubs_id;
										track.Serial = serverTraceRecord.serial;
										track.FairwayHit = serverTraceRecord.fairway_hit;
										track.ClubsType = serverTraceRecord.clubs_type;
										track.Terrian = serverTraceRecord.terrian;
										track.Longitude = serverTraceRecord.longitude;
										track.Latitude = serverTraceRecord.latitude;
										track.Distance = serverTraceRecord.distance;
										track.Penalty = serverTraceRecord.penalty;
										track.Putting = serverTraceRecord.putting;
										tracerecord.add(track);
									}
								}

								holeScore.TrackRecordList = tracerecord;
							}
						}

						// The round is cached under MatchId. The "Scorecard" and "RoundMatch"
						// preferences point at it, and getRecordIntent and getFairwayIntent find
						// the branch ids through "Scorecard".
						ScoreCache.getInstance().putCached(hostContext, serverMatchScore.MatchId, mRoundMatchScore);
						ScoreCache.getInstance().putPreference(hostContext, "Scorecard", serverMatchScore.MatchId);
						ScoreCache.getInstance().putPreference(hostContext, "RoundMatch", serverMatchScore.MatchId);

						// 个人比赛同时写入VooCache
						if (selectedMatch != null && selectedMatch.Flag == 2){
							saveLocalRoundData(mRoundMatchScore);
						}

						String courseId = serverMatchScore.CourseId;
						// When isHoleOutToday holds for the course, the hole list is fetched
						// first, and goToType records which screen customGo should open (30
						// scorecard, 21 fairway, 20 record).
						if (null != courseId
								&& isHoleOutToday(courseId)) {
							if(isScorecardFlow){
								goToType = 30;
								roundType = "1";
								// In the scorecard flow without a network, the scorecard opens
								// directly. The !isScorecardFlow block below is then skipped.
								if (CommonUtils.isNetworkAvailable(hostContext)) {
									getHoleListFromServer(mPlayer.Id, courseId,
											true);
								} else {
									openScorecard();
								}
							}else if(selectedMatch != null && selectedMatch.Flag == 2){
								goToType = 21;
								roundType = "2";
							}else{
								goToType = 20;
								roundType = "1";
							}
							
							if(!isScorecardFlow){
								// In the edit flow, a network connection means the hole list is
								// fetched first. Offline, the fairway screen opens for personal
								// rounds (Flag 2) and the record screen for the rest.
								if (CommonUtils.isNetworkAvailable(hostContext)) {

									getHoleListFromServer(mPlayer.Id, courseId,
											true);
								} else {
									if(selectedMatch != null && selectedMatch.Flag == 2){
										startActivity(getFairwayIntent());
									}else{
										startActivity(getRecordIntent());
									}
								}
							}
						}else{
							// No hole-list fetch is needed, so the target screen opens right away.
							if(isScorecardFlow){
								openScorecard();
							}else{
								if(selectedMatch != null && selectedMatch.Flag == 2){
									startActivity(getFairwayIntent());
								}else if(selectedMatch != null && selectedMatch.Flag != 2){
									startActivity(getRecordIntent());
								}
							}
						}					
					} catch (Exception e) {
						ToastUtils.showToastResId(hostContext,
								R.string.text_scores_load_failed_retry);
					}
				} else {
					ToastUtils.showToastResId(hostContext,
							R.string.text_scores_load_failed_retry);
				}
				// The progress dialog the caller showed is closed on every path.
				mProgressDialog.dismiss();
			}
		};

	}

	// 初始化上传监听器
	private void initUploadListener() {
		uploadScorecardRefreshListener = new LoadingOverListener() {
			@Override
			public void loadingOver(Object response) {
				// The reply is a match id. While the queue is draining, a non-null id moves on to
				// the next task; otherwise the spinner stops.
				String matchId = (String) response;
				// 正在处理失败任务时继续处理下一个
				if (matchId != null && hasDeleteTaskRun) {
					refreshFailedTasks();
				} else {
					CommonUtils.stopRefresh(refreshLayout);
				}
			}
		};

	}

	// 删除比赛通知服务器后的回调
	private void initRefreshScoreListener() {
		mGetMatchScoreRefreshListener = new LoadingOverListener() {
			@Override
			public void loadingOver(Object response) {
				// Works the same way as the upload callback. Example: three queued tasks give
				// three callbacks, and the fourth refreshFailedTasks call finds the queue empty
				// and fetches the list.
				String matchId = (String) response;
				// 正在处理失败任务时继续处理下一个
				if (matchId != null && hasDeleteTaskRun) {
					refreshFailedTasks();
				} else {
					CommonUtils.stopRefresh(refreshLayout);
				}
			}
		};

	}

	// 检测是否存在本地坏掉的比赛记录
	public final void checkBadRound() {
		// Writes "booleanKey" false when no BadRoundKey is stored, when nothing is cached under
		// it, when the round has no OutId, or when its score is empty or "0". A round that passes
		// all of these checks leaves the flag untouched.
		badRoundKey = ScoreCache.getInstance().getPreferenceString(
				hostContext, "BadRoundKey", "");
		tempLocalMatchScore = ScoreCache.getInstance().getMatchScore(
				hostContext, badRoundKey);
		if (badRoundKey.equals("")) {
			mSP.edit()
					.putBoolean("booleanKey", false)
					.apply();
		} else {
			if (tempLocalMatchScore == null) {
				mSP.edit()
						.putBoolean("booleanKey", false)
						.apply();
			} else {
				if (tempLocalMatchScore.Match.OutId == null
						|| tempLocalMatchScore.Match.OutId.equals("")) {
					mSP.edit()
							.putBoolean("booleanKey", false)
							.apply();
				} else if (tempLocalMatchScore.Match.Score == null
						|| tempLocalMatchScore.Match.Score.equals("")
						|| tempLocalMatchScore.Match.Score.equals("0")) {
					mSP.edit()
							.putBoolean("booleanKey", false)
							.apply();
				}
			}
		}
	}

	// 通用的通知列表刷新
	public final void refreshList() {
		// Does nothing until a list exists. mListView must already be set by initViews.
		if (mTotalListCache == null || mTotalListCache.totalCacheList == null)
			return;
		if (adapter == null) {
			// On the first call the adapter is created and attached. Later calls pass the pending
			// selection and then the data to it.
			adapter = new MatchScoreAdapter(hostContext, mTotalListCache.totalCacheList, getPlayerId(), this);
			mListView.setAdapter(adapter);
		} else {
			adapter.setSelectedPosition(lastSelectedPosition);
			adapter.updateData(mTotalListCache.totalCacheList);
			lastSelectedPosition = -1;
		}
	}

	/**
	 * 先依次处理上传/删除失败的任务，全部处理完后再从服务器拉取列表
	 */
	public final void refreshFailedTasks() {
		// 判断当前网络是否开启
		if (CommonUtils.isNetworkAvailable(hostContext)) {
			// Only the head of the "FailTaskKey" queue is handled per call. It is removed and the
			// queue saved before the reply arrives, and the reply's callback calls this method
			// again for the next task.
			FailTaskListBean taskListBean = ScoreCache.getInstance().getFailTaskList(
					hostContext, "FailTaskKey");

			if (taskListBean != null && taskListBean.failTasks.size() > 0) {
				hasDeleteTaskRun = true;
				FailTaskBean taskBean = taskListBean.failTasks.get(0);
				// Task types other than "delete" and "upload" are removed from the queue without
				// any request.
				if (taskBean.taskType.equals("delete")) {
					deleteRound(taskBean.matchId);
				} else if (taskBean.taskType.equals("upload")) {
					uploadRound(taskBean.matchId, taskBean.specialKey);
				}
				taskListBean.failTasks.remove(0);
				ScoreCache.getInstance().putCached(hostContext,
						"FailTaskKey", taskListBean);
			} else {
				hasDeleteTaskRun = false;
				// Once the queue is empty, the draining flag is cleared and the round list is
				// fetched.
				getDataFromServer();
			}
		} else {
			// Offline: draining stops, a toast is shown and the spinner is hidden.
			hasDeleteTaskRun = false;
			ToastUtils.showToastResId(hostContext,
					R.string.toast_network_error_retry);
			CommonUtils.stopRefresh(refreshLayout);
		}
	}

	// 上传失败比赛
	public final void uploadRound(String id1, String id2) {
		// id1 is the server Id. When it is null or empty, id2, the specialKey, is used both to
		// find the cached round and as the upload key.
		String id = id1;
		if (id == null || id.equals("")) {
			id = id2;
		}
		MatchScore mMatchCache = ScoreCache.getInstance().getMatchScore(
				hostContext, id);
		if (mMatchCache != null) {
			// An Id containing 年 is treated as a local-only key, both here and in deleteRound: an
			// upload sends an empty Id, and a delete skips the server.
			if (mMatchCache.Match.Id.contains("年")) {
				mMatchCache.Match.Id = "";
			}
			ScoreCardUploader.getInstance().uploadScoreCard(id2, false, mMatchCache, hostContext, uploadScorecardRefreshListener);
		} else {
			// With no cached round, no upload callback will fire, so the spinner is stopped here
			// and draining ends.
			CommonUtils.stopRefresh(refreshLayout);
		}
	}

	public final void deleteFromServer(String matchId, final int position) {
		// Deletes from the server first. The cached scorecard and the row are removed only after a
		// non-null reply; on a null reply the row stays.
		new DisplayMatchRequest().getMessage(hostContext, new LoadingOverListener() {
			@Override
			public void loadingOver(Object object) {
				if(object != null){
					try {
						ScoreCache.getInstance().removeCached(hostContext, matchId);
						List<MatchScoreInfo> list = mTotalListCache.totalCacheList;
						int index = position;
						// The position may be stale if the list was refreshed while the request
						// ran. The Id at that position is checked first, and otherwise the list is
						// searched by Id. If no row matches, nothing is removed.
						if (index < 0 || index >= list.size() || !TextUtils.equals(matchId, list.get(index).Id)) {
							index = -1;
							for (int i = 0; i < list.size(); i++) {
								if (TextUtils.equals(matchId, list.get(i).Id)) {
									index = i;
									break;
								}
							}
						}
						if (index >= 0) {
							list.remove(index);
						}
						ScoreCache.getInstance().putCached(hostContext,
								TotalCacheList.class.getSimpleName(),
								mTotalListCache);
					} catch (Exception e) {
						AppLogger.log("CareerMSCardMainF", "deleteFromServer: 本地移除失败 " + e);
					} finally {
						// Redraws even if the local removal threw.
						refreshList();
					}
				}
			}
		}, mPlayer.Id, matchId);
	}

	// 删除通知服务器
	public final void deleteRound(String id) {
		// Null ids and local-only ids containing 年 never reach the server; the spinner is stopped
		// instead.
		if(id == null || id.contains("年")){
			CommonUtils.stopRefresh(refreshLayout);
			return;
		}

		// The flag is true for a user-started delete and false while the queue is draining. The
		// result goes to mGetMatchScoreRefreshListener.
		ActionRegistry.getDeleteScorecardAction().deleteScorecard(hostContext, !hasDeleteTaskRun, mGetMatchScoreRefreshListener, mPlayer.Id, id);
	}

	public final void requestWatchMatchInfo(String matchId){
		MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
			@Override
			public void loadingOver(Object response) {
				// Closes the progress dialog the caller opened. A null reply opens nothing.
				mProgressDialog.dismiss();
				if (response != null){
					Intent mIntent = new Intent(hostContext,
							WatchCardA.class);
					mIntent.putExtra("match",
							(ResultGroupMatch) response);
					mIntent.putExtra("sb",
							6);
					startActivity(mIntent);
				}
			}
		}, mPlayer.Id, matchId, "");
	}

	public void doRefreshing() {
		// Uses the same login check as getDataFromServer: it needs a player with a mobile number
		// or a UnionId.
		mPlayer = PlayerStore.load(hostContext);
		if(mPlayer == null || ((mPlayer.Mobile == null || mPlayer.Mobile.equals("")) && TextUtils.isEmpty(mPlayer.UnionId)))	{
			return ;
		}
		if(mTotalListCache == null || mTotalListCache.totalCacheList == null || mTotalListCache.totalCacheList.size() == 0){
			// With no cached rows, the MD5 is reset to "0" so an old MD5 is not sent with an empty
			// cache.
			ScoreCache.getInstance().putPreference(hostContext, "ScoreListMd5", "0");
		}

		// Posted with a 300 ms delay because onCreate runs before onCreateView, which sets
		// refreshLayout and mListView. The Handler uses the looper of the calling thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				//判断缓存中是否有内容，有的话就先显示缓存内容，然后请求刷新
				if (mTotalListCache != null && mTotalListCache.totalCacheList.size() != 0) {
					adapter = new MatchScoreAdapter(hostContext,
							mTotalListCache.totalCacheList, getPlayerId(), CareerMSCardMainF.this);
					mListView.setAdapter(adapter);
				}
				//进入时自动触发下拉刷新
				refreshLayout.setRefreshing(true);
			}
		}, 300);
	}

	@Override
	public void customGo() {
		// Maps goToType to a screen: 30 scorecard, 20 record, 21 fairway. Any other value, such as
		// 120 set for Type 2 matches, opens the watch view for selectedMatch.
		if(goToType == 30) {
			openScorecard();
		} else if(goToType == 20) {
			startActivity(getRecordIntent());
		} else if(goToType == 21) {
			startActivity(getFairwayIntent());
		} else {
			requestWatchMatchInfo(selectedMatch.Id);
		}
	}

	/**
	 * 点击比赛卡片
	 *
	 * @param position
	 * @param selectedMatch
	 */
	public final void onMatchSelected(int position, MatchScoreInfo selectedMatch) {
		// Ignores rapid repeat taps.
		if (CommonUtils.isQuickClick()) {
			return;
		}
		if(selectedMatch == null) return;
		lastSelectedPosition = position;
		this.selectedMatch = selectedMatch;

		// 点击比赛卡片进入记分卡页面
		isScorecardFlow = true;

		// Type 2 rounds have no local scorecard. They go through the course check with roundType
		// "3" and end in the watch view or the hole-list fetch.
		if (selectedMatch.Type == 2) {
			mProgressDialog.setMessage(CommonUtils.getStringResource(hostContext, R.string.text_loading_course_info));
			mProgressDialog.show();
			goToType = 120;
			roundType = "3";
			openMatchByCourse(selectedMatch.CourseId, false);
			return;
		}
		String matchKey;
		// The specialKey is preferred as the cache key, with the server Id as fallback, because
		// local rounds may lack an Id.
		if (selectedMatch.specialKey == null || selectedMatch.specialKey.equals("")) {
			matchKey = selectedMatch.Id;
		} else {
			matchKey = selectedMatch.specialKey;
		}
		teeType = selectedMatch.TeeType;
		// Written before any screen opens, so the record, fairway and scorecard screens find this
		// round.
		ScoreCache.getInstance().putPreference(hostContext,
				"Scorecard", matchKey);

		MatchScore mScoreCache = ScoreCache.getInstance().getMatchScore(hostContext, matchKey);

		roundType = (selectedMatch.Flag == 2) ? "2" : "1";

		// Reads as a || (b && c). The scorecard is fetched when nothing is cached, or when the
		// MD5s differ and the Id has no 年. With a different MD5, Id "123" is refetched while a
		// local Id containing 年 opens from cache.
		if(mScoreCache == null || !selectedMatch.MD5.equals(mScoreCache.Match.MD5) && !selectedMatch.Id.contains("年")){
			mProgressDialog.setMessage(CommonUtils.getStringResource(hostContext, R.string.text_loading_course_info));
			mProgressDialog.show();
			ActionRegistry.getScorecardAction().getMessage(hostContext, refreshScorecardListener, getPlayerId(), selectedMatch.Id);
		}else{
			// The cached copy is current, so navigation continues through the course check with
			// the roundType set above.
			openMatchByCourse(mScoreCache.Match.CourseId, false);
		}
		String wmd = "2009.5.1";
		// Logs a usage event with no callback.
		ActionRegistry.getEventLogAction().getMessage(hostContext, null, wmd);
	}

	// 点击编辑，进入详细记分页面
	@Override
	public void onEditClick(int position, MatchScoreInfo match) {
		// Only Type 1 rounds can be edited. This differs from a card tap: RoundMatch is also
		// written, isScorecardFlow is false, and there is no 年 exception to the MD5 check.
		if (match != null && match.Type == 1) {
			isScorecardFlow = false;
			selectedMatch = match;
			String matchKey;
			if (match.specialKey != null && !match.specialKey.isEmpty()) {
				matchKey = match.specialKey;
			} else {
				matchKey = match.Id;
			}
			teeType = match.TeeType;
			ScoreCache.getInstance().putPreference(hostContext, "Scorecard", matchKey);
			ScoreCache.getInstance().putPreference(hostContext, "RoundMatch", matchKey);
			MatchScore mScoreCache = ScoreCache.getInstance().getMatchScore(hostContext, matchKey);
			// With a current cache, personal rounds (Flag 2) also get their shot records saved
			// before navigating.
			if (mScoreCache != null && match.MD5.equals(mScoreCache.Match.MD5)) {
				if (match.Flag == 2) {
					saveLocalRoundData(mScoreCache);
				}
				String courseId = mScoreCache.Match.CourseId;
				if (courseId != null && isHoleOutToday(courseId)) {
					if (match.Flag == 2) {
						goToType = 21;
						roundType = "2";
					} else {
						goToType = 20;
						roundType = "1";
					}
					// With a network connection, the hole list is fetched, and customGo later
					// opens the screen chosen through goToType.
					if (CommonUtils.isNetworkAvailable(hostContext)) {
						mProgressDialog.setMessage(CommonUtils.getStringResource(hostContext, R.string.text_loading_course_info));
						mProgressDialog.show();
						getHoleListFromServer(getPlayerId(), courseId, true);
					} else if (match.Flag == 2) {
						startActivity(getFairwayIntent());
					} else {
						startActivity(getRecordIntent());
					}
				} else if (match.Flag == 2) {
					startActivity(getFairwayIntent());
				} else {
					startActivity(getRecordIntent());
				}
			} else {
				mProgressDialog.setMessage(CommonUtils.getStringResource(hostContext, R.string.text_loading_course_info));
				mProgressDialog.show();
				ActionRegistry.getScorecardAction().getMessage(hostContext, refreshScorecardListener, getPlayerId(), match.Id);
			}
		}
	}

	// 确认后删除比赛
	@Override
	public void onDeleteClick(final int position, final MatchScoreInfo match) {
		if (match != null) {
			// Asks for confirmation, then branches as the long-press delete does: local-first for
			// Type 1, server-first for Type 2. This path does not reset lastSelectedPosition.
			if (mTotalListCache != null && position < mTotalListCache.totalCacheList.size()) {
				new AlertDialog.Builder(hostContext).setTitle("确认删除")
						.setMessage("删除后无法恢复，确定要删除这场比赛数据吗？")
						.setPositiveButton("删除", (dialog, which) -> {
							String deleteMatchId = match.Id;
							if (deleteMatchId == null || deleteMatchId.equals("")) {
								deleteMatchId = match.specialKey;
							}
							if (match.Type != 2) {
								hasDeleteTaskRun = false;
								deleteRound(deleteMatchId);
								ScoreCache.getInstance().removeCached(hostContext, deleteMatchId);
								mTotalListCache.totalCacheList.remove(position);
								ScoreCache.getInstance().putCached(hostContext,
										TotalCacheList.class.getSimpleName(),
										mTotalListCache);
								refreshList();
							} else {
								deleteFromServer(match.Id, position);
							}
						})
						.setNegativeButton("取消", null).show();
			}
		}
	}

	@Override
	public void onCardClick(int position, MatchScoreInfo match) {
		onMatchSelected(position, match);
	}

	// 打开比赛回放页面
	@Override
	public void onReplayClick(int position, MatchScoreInfo match) {
		if (match == null) {
			return;
		}
		String title = getString(R.string.text_match_replay);
		String url;
		// Type 2 matches open a leaderboard page. Other rounds open a solo scorecard page with the
		// player id, or an empty id when no player is stored.
		if (match.Type == 2) {
			url = "https://live.scores.example/replay/leaderboard?match_id=" + match.Id;
		} else {
			String playerId = getPlayerId();
			url = "https://live.scores.example/replay/scorecard?type=solo&match_id=" + match.Id
					+ "&player_id=" + (playerId == null ? "" : playerId);
		}
		Intent intent = new Intent(hostContext, MineWebContentA.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", title);
		startActivity(intent);
	}

	// 取得玩家id，为空时重新读取玩家信息
	@Nullable
	public final String getPlayerId() {
		// The loaded player is reused. Otherwise the player is reloaded, and an empty string is
		// returned when none is stored.
		if (mPlayer != null && mPlayer.Id != null) {
			return mPlayer.Id;
		}
		mPlayer = PlayerStore.load(hostContext);
		return mPlayer != null ? mPlayer.Id : "";
	}
	
	public final void openMatchByCourse(String tempCourseId, boolean IsforTabAdapter) {
		// When the course passes isHoleOutToday, the hole list is fetched. Offline, the
		// tab-adapter path only shows a toast, while the other path still calls
		// getHoleListFromServer.
		if (isHoleOutToday(tempCourseId)) {
			if (CommonUtils.isNetworkAvailable(hostContext)) {
				getHoleListFromServer(mPlayer.Id, tempCourseId,
						IsforTabAdapter);
			} else {
				if(IsforTabAdapter){
					toastInfo(R.string.toast_no_network_connection);
				} else {
					getHoleListFromServer(mPlayer.Id, tempCourseId,
							IsforTabAdapter);
				}
			}
		} else {
			// Otherwise the dispatch is by roundType. For example, a card tap sets
			// isScorecardFlow, so roundType "1" or "2" opens the scorecard, while in the edit flow
			// "1" opens the record screen and "2" the fairway screen.
			if (roundType.equals("1") || roundType.equals("2")) {
				if(isScorecardFlow){
					openScorecard();
				}else if (roundType.equals("1")){
					startActivity(getRecordIntent());
				}else{
					startActivity(getFairwayIntent());
				}
			} else if (roundType.equals("3")) {
				requestWatchMatchInfo(selectedMatch.Id);
			}
		}
	}
	
	/**
	 * 打开记分卡页面
	 */
	public final void openScorecard() {
		Intent intent = new Intent(hostContext, PlayBallMScorecardA.class);
		// FromType 1 is the only value this code sends to the scorecard screen.
		intent.putExtra("FromType", 1);
		startActivity(intent);
	}
	

	// 进入记录页面的Intent
	public final Intent getRecordIntent() {
		Intent mIntent = new Intent(hostContext,
				RecordMeasureA.class);
		String outId = "";
		String inId = "";
		// The round is found through the "Scorecard" preference, which callers write before
		// building this intent. The front and behind extras fall back to empty strings.
		String RoundMatchID = ScoreCache.getInstance().getPreferenceString(
				hostContext, "Scorecard", "");
		MatchScore mMatchScore = ScoreCache.getInstance().getMatchScore(
				hostContext, RoundMatchID);
		if (mMatchScore != null && mMatchScore.Match != null) {
			outId = mMatchScore.Match.OutId;
			inId = mMatchScore.Match.InId;
		}
		if(outId == null) outId = "";
		if(inId == null) inId = "";
		mIntent.putExtra("front", outId);
		mIntent.putExtra("behind", inId);
		mIntent.putExtra("isBT", false);
		mIntent.putExtra("isConnect", false);
		mIntent.putExtra("isEditMode", true);

		return mIntent;
	}

	// 进入球道页面的Intent
	public final Intent getFairwayIntent() {
		Intent mIntent = null;

		//判断是否使用经典球道界面
		boolean useClassicFairway = hostContext.getSharedPreferences("login",
				Context.MODE_PRIVATE).getBoolean("personal_track_use_classic", false);
		if(useClassicFairway){
			mIntent = new Intent(hostContext, PlayballMFairwayMeasureA.class);
		}else{
			mIntent = new Intent(
					hostContext,
					PlayballPersonalFairwayActivity.class);
		}
		String outId = "";
		String inId = "";
		String RoundMatchID = ScoreCache.getInstance().getPreferenceString(
				hostContext, "Scorecard", "");
		MatchScore mMatchScore = ScoreCache.getInstance().getMatchScore(
				hostContext, RoundMatchID);
		if (mMatchScore != null && mMatchScore.Match != null) {
			outId = mMatchScore.Match.OutId;
			inId = mMatchScore.Match.InId;
		}
		if(outId == null) outId = "";
		if(inId == null) inId = "";
		mIntent.putExtra("front", outId);
		mIntent.putExtra("behind", inId);
		mIntent.putExtra("isBT", false);
		mIntent.putExtra("isConnect", false);
		mIntent.putExtra("isEditMode", true);

		return mIntent;
	}

	/**
	 * 将远程获取的比赛成绩转换为每洞击球记录并保存到VooCache
	 *
	 * @param mRoundMatchScore 远程获取的比赛成绩数据
	 */
	public final void saveLocalRoundData(MatchScore mRoundMatchScore) {
		try {
			if (mRoundMatchScore == null || mRoundMatchScore.Match == null) {
				return;
			}
			String matchId = mRoundMatchScore.Match.Id;
			// 构建缓存key
			String playerId = getPlayerId();
			String scorecardId = "person_" + (playerId != null ? playerId : "");
			// For match M and player P the key is "playball_score_data_M_person_P". With no player
			// the key ends in "person_".
			String key = "playball_score_data_" + matchId + "_" + scorecardId;
			// 构建holeScoreRecords Map
			Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap<>();
			if (mRoundMatchScore.ScorecardList != null) {
				for (HoleScore holeScore : mRoundMatchScore.ScorecardList) {
					// Holes with no track records are left out, including their putts.
					if (holeScore.TrackRecordList == null || holeScore.TrackRecordList.isEmpty()) {
						continue;
					}
					int holeIndex;
					try {
						holeIndex = Integer.parseInt(holeScore.Serial) - 1;
					} catch (NumberFormatException e) {
						continue;
					}
					// Only indexes 0 to 17, that is serials 1 to 18, are stored.
					if (holeIndex < 0 || holeIndex > 17) {
						continue;
					}
					List<ShotRecord> records = new ArrayList<>();
					// 转换TraceRecord到ShotRecord
					for (TraceRecord trace : holeScore.TrackRecordList) {
						ShotRecord record = new ShotRecord();
						record.playerIndex = 0;
						record.holeIndex = holeIndex;
						record.shotType = ShotType.REGULAR;
						record.timestamp = System.currentTimeMillis();
						// A parse failure leaves the rest of that shot at its defaults, while
						// fields parsed before it keep their values. The shot is still added.
						try {
							// Missing values default to coordinates 0.0, club id and type 1, and
							// zero for terrain, fairway hit and penalties.
							record.latitude = trace.Latitude != null ? Double.parseDouble(trace.Latitude) : 0.0;
							record.longitude = trace.Longitude != null ? Double.parseDouble(trace.Longitude) : 0.0;
							record.clubsId = trace.ClubsId != null ? Integer.parseInt(trace.ClubsId) : 1;
							record.clubsType = trace.ClubsType != null ? Integer.parseInt(trace.ClubsType) : 1;
							record.terrian = trace.Terrian != null ? Integer.parseInt(trace.Terrian) : 0;
							record.fairwayHit = trace.FairwayHit != null ? Integer.parseInt(trace.FairwayHit) : 0;
							record.penaltyCount = trace.Penalty != null ? Integer.parseInt(trace.Penalty) : 0;
							record.puttingCount = trace.Putting;
						} catch (NumberFormatException ignored) {
						}
						records.add(record);
					}
					// 添加推杆记录
					int putting = 0;
					try {
						putting = holeScore.Putting != null ? Integer.parseInt(holeScore.Putting) : 0;
					} catch (NumberFormatException ignored) {
					}
					// Adds one PUTT record per counted putt, placed at the last shot's
					// coordinates. Example: 4 track shots and Putting "2" give 6 records.
					for (int j = 0; j < putting; j++) {
						ShotRecord puttingRecord = new ShotRecord();
						puttingRecord.playerIndex = 0;
						puttingRecord.holeIndex = holeIndex;
						puttingRecord.shotType = ShotType.PUTT;
						puttingRecord.timestamp = System.currentTimeMillis();
						if (!records.isEmpty()) {
							puttingRecord.latitude = records.get(records.size() - 1).latitude;
							puttingRecord.longitude = records.get(records.size() - 1).longitude;
						}
						records.add(puttingRecord);
					}
					holeScoreRecords.put(holeIndex, records);
				}
			}
			// 构建data Map
			Map<String, Object> data = new HashMap<>();
			// Stored next to empty dirtyHoles, undoHistory and md5Cache entries.
			data.put("holeScoreRecords", holeScoreRecords);
			data.put("dirtyHoles", new HashSet<Integer>());
			data.put("undoHistory", new ArrayList<Map<String, Object>>());
			data.put("md5Cache", new HashMap<String, String>());
			// 存储到VooCache
			VooCache.get(hostContext).put(key, data);
		} catch (Exception e) {
			// 忽略保存异常
		}
	}

}
