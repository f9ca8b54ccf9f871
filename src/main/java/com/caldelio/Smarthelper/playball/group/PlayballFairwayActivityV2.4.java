package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import com.caldelio.Smarthelper.playball.group.data.GroupMatchDataManager;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchDialogHelper;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballGreenImageHandler;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerManager;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerPanelManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.record.PlayballWheelViewHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.share.PlayballShareManagerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.helper.bean.Players;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 球场场景V2
 */
@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity implements 
		PlayballContext,
		PlayballGpsCoordinatorV2.GpsBridge,
		PlayballGpsCoordinatorV2.EventListener,
		PlayballFairwayMapManagerV2.MapCallback,
		PlayballHoleNavigatorV2.HoleCallback,
		PlayballRecordManagerV2.RecordCallback,
		PlayballUIManagerV2.UICallback,
		PlayballAutoSwitchHandler.AutoSwitchCallback,
		PlayballGestureHandlerV2.GestureBridge,
		PlayballPostActionHandler.PostActionCallback,
		PlayballUploadManager.DataProvider,
		PlayballUploadManager.Listener,
		ScorerNetworkMonitorV2.Listener {
	
	// ==================== UPLOAD ====================
	private PlayballUploadManager uploadManager;
	private ScorerNetworkMonitorV2 networkMonitor;
	// ==================== GPS ====================
	protected PlayballGpsCoordinatorV2 gpsCoordinator;
	
	// ==================== 自动切换 ====================
	protected PlayballAutoSwitchHandler autoSwitchHandler;
	protected PlayballAutoSwitchDialogHelper autoSwitchDialog;
	
	// ==================== 地图 ====================
	protected PlayballFairwayMapManagerV2 fairwayMapManager;
	
	// ==================== 绿图 ====================
	private PlayballGreenImageHandler greenImageHandler;
	
	// ==================== 洞口导航 ====================
	protected PlayballHoleNavigatorV2 holeNavigator;
	
	// ==================== 记分 ====================
	protected PlayballRecordManagerV2 recordManager;
	private PlayballWheelViewHandler wheelViewHandler; // 滑轮 UI
	protected PlayballPostActionHandler postActionHandler;

	// ==================== 快速选洞对话框UI组件 ====================
	private Dialog quickDialog;
	private MyGridView gvFront, gvBehind;
	private View viewLine;
	private TextView tvPlayballOut, tvPlayballIn;
	private HoleScoreAdapter frontAdapter, behindAdapter;

	// ==================== UI ====================
	private PlayballUIManagerV2 uiManager;
	
	// ==================== 手势 ====================
	private PlayballGestureHandlerV2 gestureHandler;
	
	// ==================== 分享 ====================
	private PlayballShareManagerV2 shareManager;
	
	// ==================== 球员管理 ====================
	private PlayballPlayerManager playerManager;
	private PlayballPlayerPanelManager playerPanelManager;
	
	// ==================== 数据 ====================
	private MatchScore matchScore;
	
	// ==================== 记分管理器（统一协调） ====================
	protected PlayballScoreManager scoreManager;
	
	// ==================== 洞口缓存（Map和Record共用） ====================
	private Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap<>();
	private Set<Integer> dirtyHoles = new HashSet<>();
	/**
	 * Each write copies the backing array, and iterators see a snapshot and never throw
	 * ConcurrentModificationException.
	 */
	private List<ShotRecord> undoHistory = new CopyOnWriteArrayList<>();
	
	// ==================== 团体赛数据 ====================
	private GroupMatchDataManager groupMatchDataManager;
	
	// ==================== 其他 ====================
	protected int currentBranchIndex;
	protected int currentHoleIndex;
	private int groupMatchId;
	private String frontBranchId;
	private String behindBranchId;
	private boolean isTrackMode;
	
	/**
	 * Construction order matters. The score manager needs the shared caches, the post-action
	 * handler needs the score manager, and the upload manager and network monitor are attached to
	 * the post-action handler after it exists.
	 */
	private void initManagers() {
		// ==================== 基础管理器（无依赖） ====================
		this.gpsCoordinator = new PlayballGpsCoordinatorV2(this, this, this);
		this.autoSwitchHandler = new PlayballAutoSwitchHandler(gpsCoordinator, this);
		this.autoSwitchDialog = new PlayballAutoSwitchDialogHelper();
		
		this.fairwayMapManager = new PlayballFairwayMapManagerV2(this, this, null);
		this.greenImageHandler = new PlayballGreenImageHandler(this, fairwayMapManager);  // ✅ 绿图Handler
		
		this.holeNavigator = new PlayballHoleNavigatorV2(this, this, fairwayMapManager, gpsCoordinator);
		this.recordManager = new PlayballRecordManagerV2(this, this, fairwayMapManager);

		this.uiManager = new PlayballUIManagerV2(this, this);
		// ✅ 创建手势处理器并交给recordManager
		this.gestureHandler = new PlayballGestureHandlerV2(this);
		this.gestureHandler.setBridge(this);
		recordManager.setGestureHandler(gestureHandler);
		this.shareManager = new PlayballShareManagerV2(this);
		
		// 球员管理器
		this.playerManager = new PlayballPlayerManager(new PlayballPlayerManager.Callback() {
			@Override
			public String getCurrentUserId() {
				return getPlayerId();
			}
			
			@Override
			public String getCurrentUserName() {
				return "";
			}
			
			@Override
			public void onPlayersChanged(List<Players> players) {
				// This callback can run before the panel manager or score manager is assigned,
				// since both are built after the player manager. The null checks cover that
				// window.
				if (playerPanelManager != null && players != null) {
					// 🔧 传递包含自己的完整玩家列表
					playerPanelManager.setPlayers(playerManager.getAllPlayersIncludingSelf());
					initAllPlayersCache();
					applySavedRecordingPlayersFilter();
					// 🔧 立即刷新球员卡片视图
					playerPanelManager.showPlayerCards();
				}
				// 更新球员数量
				if (scoreManager != null) {
					scoreManager.setPlayerCount(playerManager.getTotalPlayerCount());
				}
			}
		});
		
		// 球员面板管理器
		this.playerPanelManager = new PlayballPlayerPanelManager(this, new PlayballPlayerPanelManager.Callback() {
			@Override
			public void onPlayerSelected(int playerIndex) {
				// 设置选中的球员索引
				activePlayerIndex = playerIndex;
				// 进入记分模式UI
				if (playerPanelManager != null) {
					playerPanelManager.enterRecordingUI(playerIndex);
				}
				// 同步数据到ScoreManager
				if (scoreManager != null) {
					scoreManager.enterRecordingMode(playerIndex);
				}
				// 更新击球按钮文字
				if (postActionHandler != null) {
					postActionHandler.updateHitButtonText();
				}
				// 同步测距视图的选中球员
				if (rangingView != null) {
					rangingView.setSelectedPlayerIndex(playerIndex);
				}
				// 更新记分卡
				updateScoreCard();
			}
			
			@Override
			public void onPlayerDeselected() {
				// 退出记分模式
				exitRecordingMode();
			}
			
			@Override
			public String getPlayerName(com.caldelio.helper.bean.Players player) {
				return playerManager != null ? playerManager.getPlayerName(player) : "";
			}
		});
		
		// ==================== 记分管理器（统一协调） ====================
		// 统一管理 holeScoreRecords、dirtyHoles、undoHistory
		this.scoreManager = new PlayballScoreManager(holeScoreRecords, dirtyHoles, undoHistory);
		
		// ==================== 地图高亮支持 ====================
		// 让地图管理器能够访问洞口记分缓存
		if (fairwayMapManager != null) {
			fairwayMapManager.setHoleScoreRecords(holeScoreRecords);
		}
		
		// POST动作处理器（依赖：scoreManager、fairwayMapManager、holeScoreRecords缓存）
		this.postActionHandler = new PlayballPostActionHandler(this, this, 
			scoreManager, fairwayMapManager, holeScoreRecords, dirtyHoles, null);
		
		// ==================== 初始化上传/监控管理器 ====================
		// 依赖 PostActionHandler，需在 PostActionHandler 创建后初始化
		this.uploadManager = new PlayballUploadManager(this, this);
		this.postActionHandler.setUploadManager(uploadManager);
		this.networkMonitor = new ScorerNetworkMonitorV2(this, this);
		this.postActionHandler.setNetworkMonitor(networkMonitor);
		
		// 团体赛数据管理器
		this.groupMatchDataManager = new GroupMatchDataManager(this, playerManager, 
			scoreManager, holeScoreRecords, dirtyHoles, undoHistory,
			new GroupMatchDataManager.Callback() {
				@Override
				public String getCurrentUserId() {
					return getPlayerId();
				}
				
				@Override
				public void onMatchDataLoaded(GroupApiModels.MatchInfoResponse response) {
					// ✅ 确保 matchScore 和其 Match 对象非空
					if (matchScore != null) {
						// ScorecardList is given an empty list so later consumers never receive
						// null. Other fields of an existing list are left untouched.
						if (matchScore.ScorecardList == null) {
							matchScore.ScorecardList = new java.util.ArrayList<>();
						}
						
						if (matchScore.Match != null) {
							// Only positive ids from the server overwrite the values taken from
							// the Intent. A zero or missing id keeps the earlier value, and the
							// branch id fields are updated together with Match.
							if (response.MatchId > 0) matchScore.Match.Id = String.valueOf(response.MatchId);
							if (response.CourseId > 0) matchScore.Match.CourseId = String.valueOf(response.CourseId);
							if (response.CourseName != null && !response.CourseName.isEmpty()) {
								matchScore.Match.courseName = response.CourseName;
							}
							if (response.OutBranchId > 0) {
								frontBranchId = String.valueOf(response.OutBranchId);
								matchScore.Match.OutId = frontBranchId;
							}
							if (response.InBranchId > 0) {
								behindBranchId = String.valueOf(response.InBranchId);
								matchScore.Match.InId = behindBranchId;
							}
						}
						// Set whenever matchScore exists, even if Match is null.
						matchScore.scoringType = 2;
					}
					// ✅ 将更新后的 MatchScore 同步给地图管理器
					fairwayMapManager.setMatchData(matchScore, frontBranchId, behindBranchId);
					
					// 同步到recordManager
					if (recordManager.getPresenter() != null) {
						recordManager.getPresenter().setGroupMatchScore(matchScore);
					}
					
					// 初始化记分数据
					recordManager.initPresenterParams();
					
					// 同步球员列表到面板（使用包含自己的完整列表）
					if (playerPanelManager != null) {
						playerPanelManager.setPlayers(playerManager.getAllPlayersIncludingSelf());
						initAllPlayersCache();
						applySavedRecordingPlayersFilter();
						// 🔧 立即刷新球员卡片视图
						playerPanelManager.showPlayerCards();
					}
					
					// 更新球员数量
					if (scoreManager != null) {
						scoreManager.setPlayerCount(playerManager.getTotalPlayerCount());
						// ✅ 同步当前洞口索引
						int currentIdx = scoreManager.getCurrentHoleIndex();
						// Splits the flat hole index into branch and hole, nine holes per branch:
						// index 12 gives branch 1 (back nine) and hole 3. The failure path does
						// the same, so the fields match the score manager whether or not loading
						// succeeded.
						currentBranchIndex = currentIdx / 9;
						currentHoleIndex = currentIdx % 9;
					}
					
					// 恢复PlayballUploadManager的MD5缓存
					if (uploadManager != null && groupMatchDataManager != null) {
						Map<Integer, String> restoredCache = groupMatchDataManager.getRestoredMd5Cache();
						// getRestoredMd5Cache() is assumed never to return null. An empty cache
						// leaves the upload manager's own cache as it is.
						if (!restoredCache.isEmpty()) {
							uploadManager.restoreMd5Cache(restoredCache);
						}
					}
					
					groupMatchDataManager.ensurePlayerTeeTypes();
					// Both the success and failure paths end here, so the data-dependent UI is
					// built either way.
					initDataDependentUI();
				}
				
				@Override
				public void onMatchDataFailed(String errorMsg) {
					// ✅ 确保 matchScore 非空
					if (matchScore != null && matchScore.ScorecardList == null) {
						matchScore.ScorecardList = new java.util.ArrayList<>();
					}
					// Unlike the success path, initPresenterParams runs here only when a presenter
					// exists.
					if (recordManager.getPresenter() != null) {
						recordManager.getPresenter().setGroupMatchScore(matchScore);
						recordManager.initPresenterParams();
					}
					
					// ✅ 同步当前洞口索引
					if (scoreManager != null) {
						int currentIdx = scoreManager.getCurrentHoleIndex();
						currentBranchIndex = currentIdx / 9;
						currentHoleIndex = currentIdx % 9;
					}
					
					// 恢复PlayballUploadManager的MD5缓存
					if (uploadManager != null && groupMatchDataManager != null) {
						Map<Integer, String> restoredCache = groupMatchDataManager.getRestoredMd5Cache();
						if (!restoredCache.isEmpty()) {
							uploadManager.restoreMd5Cache(restoredCache);
						}
					}
					
					initDataDependentUI();
				}
			});
		
		// 初始化WheelView
		wheelViewHandler = new PlayballWheelViewHandler(this, recordManager);
	}
	
	/**
	 * 初始化比赛数据（从Intent获取参数并加载）
	 */
	private void initGroupMatchIntentData(int matchId) {
		groupMatchId = matchId;
		
		// Track mode is on unless the Intent explicitly passes false.
		isTrackMode = getIntent().getBooleanExtra("isTrace", true);
		String courseId = getIntent().getStringExtra("groupCourseId");
		String courseName = getIntent().getStringExtra("groupCourseName");
		frontBranchId = getIntent().getStringExtra("groupOutBranchId");
		String frontBranchName = getIntent().getStringExtra("groupOutBranchName");
		behindBranchId = getIntent().getStringExtra("groupInBranchId");
		String behindBranchName = getIntent().getStringExtra("groupInBranchName");
		
		// ✅ 初始化 Presenter 壳
		this.recordManager.createPresenterOnly();
		
		// ✅ 获取 Presenter 创建的 matchScore
		this.matchScore = recordManager.getMatchScore();
		if (this.matchScore == null) {
			this.matchScore = new MatchScore();
		}
		// Match is always replaced with a fresh RoundMatch, so any Match already held by the
		// presenter's MatchScore is discarded here.
		this.matchScore.Match = new RoundMatch();
		this.matchScore.Match.CourseId = courseId;
		this.matchScore.Match.OutId = frontBranchId;
		// InId is stored as "" rather than null, but behindBranchId itself may stay null.
		this.matchScore.Match.InId = behindBranchId != null ? behindBranchId : "";
		this.matchScore.Match.currentBranch = 0;
		this.matchScore.Match.currentHole = 0;
		this.matchScore.track = isTrackMode;
		
		this.currentBranchIndex = 0;
		this.currentHoleIndex = 0;
		
		// 将 matchScore 同步给 Presenter
		recordManager.getPresenter().setGroupMatchScore(matchScore);
		
		fairwayMapManager.setMatchData(matchScore, frontBranchId, behindBranchId);
		
		// 加载团体赛数据
		loadGroupMatchData(matchId);
	}
	
	private void initQuickDialog() {
		// 加载快速选洞布局
		View layout = LayoutInflater.from(this).inflate(R.layout.layout_map_quick_v2, null);
		quickDialog = DialogFactory.createDialog(this, layout, Gravity.BOTTOM, 1.0, 0.0);
		
		if (quickDialog.getWindow() != null) {
			quickDialog.getWindow().setWindowAnimations(R.style.Animation_BottomToTopDiaLog);
		}
		
		// 弹窗取消时通知用户交互
		quickDialog.setOnCancelListener(dialog -> autoSwitchHandler.onUserInteraction());
		// 绑定控件
		gvFront = (MyGridView) layout.findViewById(R.id.gvMapFront);
		gvBehind = (MyGridView) layout.findViewById(R.id.gvMapBehind);
		viewLine = (View) layout.findViewById(R.id.viewMapLineMapQuickLV);
		tvPlayballOut = (TextView) layout.findViewById(R.id.tvPlayballOut);
		tvPlayballIn = (TextView) layout.findViewById(R.id.tvPlayballIn);
		
		// 初始化 Adapter 数据
		List<HoleRow> holeNameFront = fairwayMapManager.getHoleNameFront();
		List<HoleRow> holeNameBehind = fairwayMapManager.getHoleNameBehind();
		List<String> branchNames = fairwayMapManager.getBranchName();
		
		// An empty list replaces a null hole list so the adapter always gets a non-null list.
		frontAdapter = new HoleScoreAdapter(holeNameFront != null ? holeNameFront : new ArrayList<>(), this);
		gvFront.setAdapter(frontAdapter);
		
		// 有后场时才显示后场
		if (behindBranchId == null || "".equals(behindBranchId) || "0".equals(behindBranchId)) {
			// 无后场，不处理
		} else {
			viewLine.setVisibility(View.VISIBLE);
			// The back-nine title is set only when a second branch name exists.
			if (branchNames != null && branchNames.size() > 1) {
				tvPlayballIn.setText(branchNames.get(1));
			}
			behindAdapter = new HoleScoreAdapter(holeNameBehind != null ? holeNameBehind : new ArrayList<>(), this);
			gvBehind.setAdapter(behindAdapter);
		}
		
		// The front-nine title is set only when at least one branch name exists.
		if (branchNames != null && branchNames.size() > 0) {
			tvPlayballOut.setText(branchNames.get(0));
		}
		
		// GridView 点击跳转
		gvFront.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<HoleRow> holeNames = fairwayMapManager.getHoleNameFront();
				// Cells whose text is empty are ignored, as is any position beyond the current
				// list. The list is re-read on each click, so updates made after the dialog was
				// built are seen.
				if (holeNames != null && position < holeNames.size() && !"".equals(holeNames.get(position).text)) {
					// 点击的是当前洞，直接关闭弹窗
					if (currentBranchIndex == 0 && position == currentHoleIndex) {
						quickDialog.dismiss();
						return;
					}
					
					// 用户已手动选洞，用户交互结束
					autoSwitchHandler.onUserInteraction();
					
					showQuickHole(position, 0);
					updateQuickDialog(0, position);
				}
			}
		});
		
		gvBehind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<HoleRow> holeNames = fairwayMapManager.getHoleNameBehind();
				if (holeNames != null && position < holeNames.size() && !"".equals(holeNames.get(position).text)) {
					// 点击的是当前洞，直接关闭弹窗
					if (currentBranchIndex == 1 && position == currentHoleIndex) {
						quickDialog.dismiss();
						return;
					}
					
					// 用户已手动选洞，用户交互结束
					autoSwitchHandler.onUserInteraction();
					
					// The back grid passes 9 where the front grid passes 0, the same nine-hole
					// split used when deriving currentBranchIndex and currentHoleIndex.
					showQuickHole(position, 9);
					updateQuickDialog(1, position);
				}
			}
		});
	}
}
