/*
 * Lists a team's matches in a pull-to-refresh list, opens a match on tap, and lets a long press
 * delete a match after confirmation. The load callback stores the list in mMatchs and posts
 * WHAT_MATCH_SUC, and the handler then attaches the item listener and a new adapter over that
 * list. A failed load falls back to the cached reply under TEAM_MATCH_LIST plus team id. Deleting
 * sends the request, and on SUC it collapses the row with an animation and removes the bean from
 * mMatchs once the animation ends. List positions count a header at 0, so every lookup into
 * mMatchs subtracts one.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.ResultTeamInfo;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

/**
 * 赛事列表界面Activity	团队赛
 */
public class TeamMTeamMatchTeamA extends BaseA{
	private boolean isCaptain;	//是否队长
	protected static final int WHAT_MATCH_SUC = 0;
	protected static final int WHAT_ON_REFRESH = 1;
	
	// 处理赛事列表加载和刷新结束的消息
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_MATCH_SUC:	// 成功获取赛事列表
				setListener();
				mAdapter = new TeamMTeamMatchsAdapter(mMatchs, TeamMTeamMatchTeamA.this);
				mListView.setAdapter(mAdapter);
				break;

			case WHAT_ON_REFRESH:	// 下拉刷新
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				break;

			default:
				break;
			}

		}

	};
	private Dialog mAlertdialog;
	private PullToRefreshListView mListView;
	private TeamMTeamMatchsAdapter mAdapter;
	private List<TeamMatchBean> mMatchs;
	private String mTeamId;	// 球队ID
	/**
	 * This field is set by onContextItemSelected and read by removeMatch. It is a list position,
	 * so index 0 of mMatchs is position 1.
	 */
	private int position;	// 点击的条目
	private LoadingDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_main_match_team_b);
		// 初始化视图
		initViews();
		Intent intent = getIntent();
		// 获取球队ID
		mTeamId = intent.getStringExtra("teamid");
		// 获取该用户是不是球队的队长
		isCaptain = intent.getBooleanExtra("iscaptain", false);
		// 获取球队赛事数据
		getTeamMatchsData();
	}

	// 将赛事列表处理删除动画
	private void collapse(final View v,
			Animation.AnimationListener mListener) {

		// The measured height is captured once, so every frame scales from the same starting
		// value.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {  
           @Override
           public void applyTransformation(float interpolatedTime, Transformation t) {
               // At the end the view is hidden instead of being left at height 0.
               if (interpolatedTime == 1) { // 动画结束，隐藏该条目
                   v.setVisibility(View.GONE);
               } else {  
                   // Height shrinks linearly: with initialHeight 200 and interpolatedTime 0.25,
                   // the row is 200 - 50 = 150 pixels tall.
                   v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);  
                   v.requestLayout();
               }
           }
		
			@Override
           public boolean willChangeBounds() {
               return true;
           }
		};

		if (mListener != null) {
		    a.setAnimationListener(mListener);
		}
		a.setDuration(300); 
		v.startAnimation(a);

	}

	// 删除列表项
	private void deleteCell(final View v, final int index) {
		
		collapse(v, new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal waits for the animation to end, so the row stays in the adapter while it
				// collapses. The index is already shifted by one for the header.
				mMatchs.remove(index);	// 删除list条目
				TeamMTeamMatchsAdapter.ViewHolder v_holder = (TeamMTeamMatchsAdapter.ViewHolder) v.getTag();
				// The collapsed view keeps its shrunk height or GONE state, so its holder is
				// flagged before the adapter redraws.
				v_holder.needInflate = true;
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	// 获取球队信息，判断当前用户是否队长
	private void getTeamInfoData() {
		ActionRegistry.getTeamInfoAction().getMessage(
				getApplicationContext(), new LoadingOverListener() {

					@Override
					public void loadingOver(Object result) {
						// The result is cast straight to String. Null leaves isCaptain unchanged,
						// ERR.21 closes the screen, and anything else is parsed as ResultTeamInfo
						// to recompute isCaptain from the leader id.
						String teamInfo = (String) result;
						if (teamInfo != null) {
							if (!"ERR.21".equals(teamInfo)) {
								ResultTeamInfo info = new Gson().fromJson(
										teamInfo, ResultTeamInfo.class);
								isCaptain = mPlayer.Id.equals(info.TeamLeaderId);
							} else {
								ToastUtils.showToastResId(TeamMTeamMatchTeamA.this,
										R.string.team_null);
								finish();
							}
						}
					}
				}, mTeamId);
	}
	
	//获取赛事列表信息
	private void getTeamMatchsData() {
		ActionRegistry.getTeamMatchListAction().getMessage(
				getApplicationContext(), new LoadingOverListener() {

					@Override
					public void loadingOver(Object result) {
						// A String other than ERR.21 or ERR.22 falls through with mMatchs
						// unchanged, so a previously loaded list is shown again.
						if(result instanceof String){
							String ERR = (String) result;
							if ("ERR.21".equals(ERR) || "ERR.22".equals(ERR)) {// ERR.21：球队比赛为空；ERR.22：用户的球队还有比赛没有完成，该球队不允许创建比赛
								finish();	// 结束当前activity
								return;
							}
						}else{
							mMatchs = (List<TeamMatchBean>) result;
						}

						if (mMatchs != null) {
							// When data is present, the refresh is stopped directly and the
							// adapter rebuild is posted.
							mListView.onRefreshComplete();	// 停止刷新
							handler.sendEmptyMessage(WHAT_MATCH_SUC);
						} else {
							// Null means there is no fresh list, so the spinner is stopped a
							// second later through the handler and the cached reply is parsed
							// instead. With no cache, the list stays as it was.
							handler.sendEmptyMessageDelayed(WHAT_ON_REFRESH, 1000);
							String str = mVooCache.getAsString("TEAM_MATCH_LIST" + mTeamId);
							if (str != null) {
								ResultTeamMatchsBean matchS = new Gson().fromJson(str, ResultTeamMatchsBean.class);
								mMatchs = matchS.MatchList;

								handler.sendEmptyMessage(WHAT_MATCH_SUC);
							}
						}

					}
				}, mTeamId, mPlayer.Id);
	}
	
	@SuppressLint("InflateParams") private void initViews() {

		mListView = (PullToRefreshListView) findViewById(R.id.list_team_main_match_team_b);
		mListView.setEmptyView(findViewById(R.id.commen_empty_view));

		View view = getLayoutInflater().inflate(R.layout.team_match_b_dialog,
				null);
		title(R.string.team_match_list);
		mAlertdialog = DialogFactory.createDialog(this, view,
				Gravity.CENTER, 0.8, 0.0);

		// 将该布局加入到dialog中
		RelativeLayout rl_positive = (RelativeLayout) view
				.findViewById(R.id.rl_team_main_match_team_b_dialog);
		RelativeLayout rl_ignore = (RelativeLayout) view
				.findViewById(R.id.rl_team_main_match_dialog_cancel);
		TextView tv_title = (TextView) view
				.findViewById(R.id.tv_team_main_match_team_b_dialog_title);
		TextView tv_positive = (TextView) view
				.findViewById(R.id.tv_team_main_match_team_b_dialog);
		TextView tv_ignore = (TextView) view
				.findViewById(R.id.tv_team_match_dialog_cancel);
		tv_title.setText(R.string.team_main_match_team_b_dialog_title);
		tv_positive.setText(R.string.team_main_match_team_b_dialog);
		tv_ignore.setText(R.string.team_match_delete_bn);

		rl_positive.setOnClickListener(this);
		rl_ignore.setOnClickListener(this);

		// The context menu is registered on the inner refreshable ListView, so long presses on its
		// rows reach onCreateContextMenu.
		registerForContextMenu(mListView.getRefreshableView());
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTeamMatchsData();
				getTeamInfoData();
			}
		});
		
	}

	private void loadDialog() {
		// The progress dialog is created once and reused for later deletions.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
		    mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_text));
		}
		mProgressDialog.show();
	}
	
	//删除赛事
	private void removeMatch() {
		loadDialog();
		ActionRegistry.getRemoveMatchAction().getMessage(this,
				new LoadingOverListener() {

					@Override
					public void loadingOver(Object obj) {
						if (mProgressDialog != null) {	// 请求结束，关闭进度框
							mProgressDialog.dismiss();
						}
						String result = (String) obj;
						if ("SUC".equals(result)) {	// 删除成功
							// On SUC, both the row view taken from the adapter and the mMatchs
							// index are position minus one.
							deleteCell(mAdapter.getItem(
								position - 1), position - 1);
						} else if ("ERR".equals(result)) {	// 删除失败
							ToastUtils.showToastResId(
									TeamMTeamMatchTeamA.this,
									R.string.team_main_match_fail_quit);
						}
					}
				}, mTeamId, mPlayer.Id,
				mMatchs.get(position - 1).MatchId// position=0是head
			);
	}

	// 响应点击方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_team_main_match_team_b_dialog:
			// There is no break here, so after starting the removal the case falls through to
			// dismiss the confirm dialog, the same as cancel.
			removeMatch();
		case R.id.rl_team_main_match_dialog_cancel:
			mAlertdialog.dismiss();
			break;
		case R.id.ll_top_bar_back:
			ActionRegistry.getEventLogAction().getMessage(TeamMTeamMatchTeamA.this, null, "2011.5.3.2");
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int selectedPosition = mInfo.position;
		// The position is stored for every menu item, but only item 1 (delete) opens the confirm
		// dialog; item 2 just closes the menu.
		position = selectedPosition;
		if (item.getItemId() == 1) {
			mAlertdialog.show();
		}
		return super.onContextItemSelected(item);
	}

	// 上下文菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Item ids 1 and 2 are the values that onContextItemSelected checks.
		menu.add(0, 1, 1, R.string.team_match_delete_bn);
		menu.add(0, 2, 1, R.string.team_match_delete_bn_cancel);

	}
	
	// 设置列表监听方法
	public void setListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActionRegistry.getEventLogAction().getMessage(TeamMTeamMatchTeamA.this, null, "2011.5.3.1");
				Intent intent = new Intent(TeamMTeamMatchTeamA.this,TeamMTeamMatchInfoA.class);
				// This position parameter hides the field and also counts the header, so the
				// tapped match is mMatchs at position - 1.
				intent.putExtra("teamid", mMatchs.get(position - 1).TeamId);
				intent.putExtra("matchid",mMatchs.get(position - 1).MatchId);
				intent.putExtra("iscaptain", isCaptain);
				startActivity(intent);
			}

		});

	}

}
