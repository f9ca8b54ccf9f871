/*
 * Screen for picking a team member to record in a team match, with a year/month/day wheel picker
 * that sends an end date for the match. onCreate reads the intent extras and the cached Player,
 * builds the date lists and picker, and loads the members. A row tap fills recordBean and starts
 * loadCourseThenOpen, then BranchLoadCallback, then TeamMatchLoadCallback, which opens the track
 * screen. The recording banner replays that chain with the player id cached for this match. The
 * picker keeps three index sets: current, init for the last confirmed date (restored on cancel),
 * and saved for today (restored when a future date is picked).
 */
package com.caldelio.Smarthelper.team.recordPlayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberComparator;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.callback2.LoadingOverListener;
import com.bumptech.glide.Glide;
import app.popup.PickerPopupWindow;
import teamrecord.PlayerGridAdapter;
import app.util.ActionRegistry;
import app.wheel.adapter.ListWheelAdapter;
import app.wheel.listener.WheelScrollListener;

public class TeamRecordPlayerA extends BaseActivity
        implements View.OnClickListener {

    /**
     * Positions the wheels point at, as indices into yearList, monthList and dayList.
     */
    public int yearIndex;
	public int monthIndex;
	public int dayIndex;
	/**
	 * Today's date, with the month 1-based, filled once in initData.
	 */
	public int currentYear;
	public int currentMonth;
	public int currentDay;
	public List<String> yearList;
	public List<String> monthList;
	public List<String> dayList;
	public WheelScrollListener scrollListener;
	public View.OnClickListener ocl;
	/**
	 * The date the wheels point at as numbers; checkDate compares these with today's date.
	 */
	public int selectedYear;
	public int selectedMonth;
	public int selectedDay;
	/** 确定是否点击了确定，销毁时纠正偏移，保证存的时间正确*/
	public boolean isClickOK = false;
	/**
	 * Saved indices hold today's position, set only by the first locateIndex call, and resetWheel
	 * jumps back to them; -1 means not yet located.
	 */
	public int savedYearIndex = -1;
	/**
	 * Init indices hold the last confirmed position; locateIndex sets them once, confirm
	 * overwrites them, and cancel or a dismiss without confirm restores them.
	 */
	public int initYearIndex = -1;
	public int savedMonthIndex = -1;
	public int intiMonthIndex = -1;
	public int savedDayIndex = -1;
	public int initDayIndex = -1;
	/** 滚轮文字、条目及分割线颜色*/
	public final int textColor = 2131100183;
	public final int[] itemColors = {0x20eeeeee, 0x60eeeeee, 0x88eeeeee};
	public final int dividerColor = 2131100209;
	/** 获得季候信息（年、月、日）弹出框*/
	public PickerPopupWindow popup;
	/** 背景遮罩层*/
	public View maskView;
	public View hideView;
	/** 季候信息布局的view*/
	public View pickerView;
	/** 滚轮*/
	public WheelViewSP yearWheel;
	public WheelViewSP monthWheel;
	public WheelViewSP dayWheel;
	/** 年，月字样*/
	public TextView yearArea;
	public TextView title;
	public TextView monthArea;
	/** 滚轮容器*/
	public LinearLayout wheelContainer;
	/** pickerView中得各个组件*/
	public RelativeLayout wheelTitle;
	public View mCancle;
	public View mConfirm;
	public View mCancelX;
	/**
	 * Read from mVooCache in initView; its Id is sent with every request made here.
	 */
	public Player player;
	public RelativeLayout mRecording;
	public ImageView mHeadImage;
	public TextView mRecordingName;
	public String teamId;
	public String matchId;
	public LoadingDialog progressDialog;
	public TextView back;
	public LinearLayout rootLayout;
	public PullToRefreshListView listView;
	public PlayerGridAdapter playerAdapter;
	/**
	 * Sorted member list from the last non-empty load; null until that first load returns.
	 */
	public List<TeamMemberBean> members;
	public TextView pickTime;
	/**
	 * Request body for the team-match action: MatchId and TeamId are set in initView, and Players
	 * is refilled with one player id before each load chain.
	 */
	public TeamRecordPlayerBean recordBean = new TeamRecordPlayerBean();
	/** 球场ID*/
	public String courseId;
	/**
	 * Branch ids passed unchanged to the track screen as the extras "out" and "in".
	 */
	public String outBranchId;
	public String inBranchId;
	/** 球场名*/
	public String courseName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The call order matters: initView sets teamId and player, which loadTeamMembers needs,
		// and initData builds scrollListener and ocl before initPickerView hands them to the
		// wheels and the popup.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131493022);
		initView();
		initData();
		initPickerView();
		showRecordingInfo();
		loadTeamMembers();
	}

	public final void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		back = (TextView) findViewById(R.id.left_btn);
		pickTime = (TextView) findViewById(R.id.right_btn);
		listView = (PullToRefreshListView) findViewById(R.id.team_match_player_list);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the start reloads; without a network it shows a toast and still
				// ends the refresh after one second, so the header does not stay open.
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 网络连接正常才进行加载，否则提示错误
					boolean canload = CommonUtils.isNetworkAvailable(TeamRecordPlayerA.this);
					if (canload) {
						loadTeamMembers();
					} else {
						ToastUtils.showToastResId(TeamRecordPlayerA.this, 2131820709);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						}, 1000L);
					}
				}
			}
		});
		hideView = findViewById(R.id.teameditview);
		hideView.setVisibility(View.GONE);
		maskView = findViewById(R.id.viewMask);
		mRecording = (RelativeLayout) findViewById(R.id.record_button);
		mHeadImage = (ImageView) findViewById(R.id.profile_photo);
		mRecordingName = (TextView) findViewById(R.id.name_holder);
		mRecording.setOnClickListener(this);
		pickTime.setOnClickListener(this);
		back.setOnClickListener(this);
		player = (Player) mVooCache.getAsObject(Player.class.getSimpleName());
		Intent intent = this.getIntent();
		teamId = intent.getStringExtra("TeamId");
		matchId = intent.getStringExtra("MatchId");
		courseId = intent.getStringExtra("CourseId");
		outBranchId = intent.getStringExtra("OutBranchId");
		inBranchId = intent.getStringExtra("InBranchId");
		courseName = intent.getStringExtra("CourseName");
		recordBean.MatchId = matchId;
		recordBean.TeamId = teamId;
		recordBean.Players = new ArrayList<>();
	}

	public final void initData() {
		currentYear = CommonUtils.getCalendarField(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, matching the values in
		// monthList.
		currentMonth = CommonUtils.getCalendarField(Calendar.MONTH) + 1;
		currentDay = CommonUtils.getCalendarField(Calendar.DAY_OF_MONTH);
		selectedYear = currentYear;
		selectedMonth = currentMonth;
		selectedDay = currentDay;
		yearList = new ArrayList<>();
		monthList = new ArrayList<>();
		dayList = new ArrayList<>();
		// initItemData runs before initPickerView, so dayWheel is still null and refreshDayList
		// only fills the list.
		initScrollListener();		
		initListerner();		
		initItemData(currentYear, currentMonth);	
	}

	/**
	 * Scroll handling is done on scrolling finish. Any date that checkDate flags sends all wheels
	 * back to today.
	 */
	private void initScrollListener() {
		scrollListener = new WheelScrollListener() {					
			@Override
			public void onScrollingStarted(WheelViewSP wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelViewSP wheel) {
				// One listener serves all three wheels and tells them apart by view id.
				int wheelID = wheel.getId();
				switch(wheelID){
				case R.id.wheel_view_wv_year:
					yearIndex = wheel.getCurrentItem();
					selectedYear = Integer.parseInt(yearList.get(wheel.getCurrentItem()));
					if(checkDate()){
						resetWheel();
					}else {
					    // Changing year or month rebuilds the day list, because the day count can
					    // change; scroll=true pulls dayIndex back into range. For example, day 31
					    // in a 31-day month moved to a 30-day month drops dayIndex from 30 to 29,
					    // so the wheel shows 30.
					    refreshDayList(selectedYear, selectedMonth, true);
					}
					
					break;
				case R.id.wheel_view_wv_month:
					monthIndex = wheel.getCurrentItem();
					selectedMonth = Integer.parseInt(monthList.get(wheel.getCurrentItem()));
					if(checkDate()){
						resetWheel();
					}else {
				        refreshDayList(selectedYear, selectedMonth, true);
					}
					break;
				// The day wheel needs no rebuild, only the future-date check.
				case R.id.wheel_view_wv_day:
					dayIndex = wheel.getCurrentItem();
					selectedDay = Integer.parseInt(dayList.get(wheel.getCurrentItem()));
					if(checkDate()){
						resetWheel();
					}	
					break;
				}
				
			}
		};
	}

	/**
	 * Returns true for a date later than today: a later year, or a later month or day in the
	 * current year. If today is month 5 day 10, month 5 day 11 gives true, and month 5 day 3 or
	 * any earlier year gives false.
	 */
	public final boolean checkDate() {
		if(selectedYear==currentYear){
			if(selectedMonth>currentMonth){
				return true;
			}else if(selectedMonth>=currentMonth&&selectedDay>currentDay){
				return true;
			}
		}else if(selectedYear>currentYear){
			return true;
		}
		return false;
	}

	private void initListerner()
	{
		ocl = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// isQuickClick filters rapid repeat taps before any button is handled.
				if (!CommonUtils.isQuickClick()) {
					switch(v.getId()){
					case R.id.close_button:
						popup.dismiss();
						break;
					// Cancel restores the last confirmed indices and recomputes the selected
					// numbers from them.
					case R.id.cancel_button:
						popup.dismiss();
						yearIndex = initYearIndex;
						monthIndex = intiMonthIndex;
						dayIndex = initDayIndex;
						selectedYear = Integer.parseInt(yearList.get(yearIndex));
						selectedMonth = Integer.parseInt(monthList.get(monthIndex));
						// A scroll may have rebuilt the day list for another month.
						refreshDayList(selectedYear, selectedMonth, false);
						selectedDay = Integer.parseInt(dayList.get(dayIndex));
						break;
					// Confirm makes the current indices the new init indices, so a later dismiss
					// keeps them, and sends the date as year, month and day run together.
					case R.id.confirm_button:
						isClickOK = true;
						popup.dismiss();
						initYearIndex = yearIndex;
						intiMonthIndex = monthIndex;
						initDayIndex = dayIndex;
						selectedYear = Integer.parseInt(yearList.get(initYearIndex));
						selectedMonth = Integer.parseInt(monthList.get(intiMonthIndex));
						selectedDay = Integer.parseInt(dayList.get(initDayIndex));
						final String year = yearList.get(initYearIndex);
						String sMonth = monthList.get(intiMonthIndex);
						String sDay = dayList.get(initDayIndex);
						// monthList and dayList hold unpadded numbers, so month 3 and day 7 become
						// "03" and "07", giving the year followed by 0307.
						if(selectedMonth<10){
							sMonth = "0"+sMonth;
						}
						if(selectedDay<10){
							sDay = "0"+sDay;
						}
						ActionRegistry.getEndTeamMatchOnDateAction().getMessage(
								TeamRecordPlayerA.this,
								new LoadingOverListener() {
									// The reply is ignored; nothing on screen changes after the
									// date is sent.
									@Override
									public void loadingOver(Object object) {
										
									}
								},
								player.Id,
								teamId,
								matchId,
								year + sMonth + sDay);						
						break;
					}
				}
			}
		};
	}

	public final void initItemData(int year, int month) {
		yearList.clear();
		monthList.clear();
		dayList.clear();
		// Years run from year-10 through year, 11 entries with the oldest first, so the current
		// year sits at index 10.
		for (int i = year - 10; i < year + 1; i++) {
			yearList.add(String.valueOf(i));
		}
		for (int i = 1; i < 13; i++) {
			monthList.add(String.valueOf(i));
		}
		// Called with scroll=false, so dayIndex is not adjusted here.
		refreshDayList(year, month, false);
	}



	public final void initPickerView() {
		pickerView = LayoutInflater.from(this).inflate(
				2131493338, null);
		mCancelX = pickerView.findViewById(R.id.close_button);
		mCancle = pickerView.findViewById(R.id.cancel_button);
		mConfirm = pickerView.findViewById(R.id.confirm_button);
		yearWheel = (WheelViewSP) pickerView
				.findViewById(R.id.wheel_view_wv_year);
		monthWheel = (WheelViewSP) pickerView
				.findViewById(R.id.wheel_view_wv_month);
		dayWheel = (WheelViewSP) pickerView
				.findViewById(R.id.wheel_view_wv_day);
		yearArea = (TextView) pickerView.findViewById(R.id.wheel_view_wv_item_year);
		title = (TextView) pickerView.findViewById(R.id.wheel_view_wv_item_day);
		monthArea = (TextView) pickerView.findViewById(R.id.wheel_view_wv_item_month);
		wheelContainer = (LinearLayout) pickerView
				.findViewById(R.id.wheel_view_wv_layout);
		wheelTitle = (RelativeLayout) pickerView.findViewById(R.id.title_date);
		wheelTitle.setBackgroundColor(Color.parseColor("#529AE9"));
		yearWheel.addScrollingListener(scrollListener);	
		monthWheel.addScrollingListener(scrollListener);		
		dayWheel.addScrollingListener(scrollListener);
		
		//设置颜色
		yearWheel.setColors(textColor, itemColors, dividerColor);
		monthWheel.setColors(textColor, itemColors, dividerColor);
		dayWheel.setColors(textColor, itemColors, dividerColor);
		//设置时间弹出框相关属性及布局
		popup = new PickerPopupWindow(pickerView, ocl,
				new View[]{mCancle, mConfirm, mCancelX, wheelTitle});
	}

	/**
	 * Sends all three wheels back to today through the saved indices; this relies on locateIndex
	 * having filled them, which showDatePicker does before the popup appears.
	 */
	public final void resetWheel() {
		selectedYear = currentYear;
		selectedMonth = currentMonth;
		selectedDay = currentDay;
		yearIndex = savedYearIndex;
		monthIndex = savedMonthIndex;
		dayIndex = savedDayIndex;
		// A scroll may have rebuilt the day list for another month.
		refreshDayList(currentYear, currentMonth, false);
		yearWheel.scrollToItem(yearIndex, true);
		monthWheel.scrollToItem(monthIndex, true);
		dayWheel.scrollToItem(dayIndex, true);
	}

	/**
	 * Fills dayList with "1" to the month's day count and, once the picker exists, gives the day
	 * wheel a new adapter.
	 */
	public final void refreshDayList(int year, int month, boolean scroll) {
		dayList.clear();
		int dayCount = CommonUtils.getDaysInMonth(year, month);
		for (int i = 1; i < dayCount + 1; i++) {
			dayList.add(String.valueOf(i));
		}
		// dayWheel is null until initPickerView has run.
		if(null != dayWheel)
		{
			dayWheel.setAdapter(new ListWheelAdapter(dayList));
		}
		
		// With scroll set, dayIndex is clamped down to the last day of the new month before the
		// day wheel scrolls.
		if (scroll) {
			int days = dayList.size() - 1;
			if (days < dayIndex) {
				dayIndex--;
				scrollDayWheel();
			} else {
				dayWheel.scrollToItem(dayIndex, true);
			}
		}
	}

	/**
	 * Lowers dayIndex by one per call until it fits the day list. For example, index 30 with a
	 * 28-day month recurses down to 27, then scrolls there.
	 */
	public final void scrollDayWheel() {
		int days = dayList.size() - 1;
		if (days < dayIndex) {
			dayIndex--;
			scrollDayWheel();
		} else {
			dayWheel.scrollToItem(dayIndex, true);
		}
	}

	public final void loadTeamMembers() {
		// Fetches the team's members using teamId and player.Id, then wires the row taps.
		ActionRegistry.getClubsSetOrMemberListAction().getMessage(this,
				new LoadingOverListener() {

					@Override
					public void loadingOver(Object object) {
						List<TeamMemberBean> loaded = (List<TeamMemberBean>) object;
						// 更新成员列表
						if (loaded != null && loaded.size() >= 1) {
							members = loaded;
							// Order comes from TeamMemberComparator; positions in members follow
							// this sorted order.
							Collections.sort(members, new TeamMemberComparator());
							playerAdapter = new PlayerGridAdapter(TeamRecordPlayerA.this, members);
							// The adapter is replaced only for a non-empty result; an empty one
							// leaves the old rows but still ends the refresh.
							listView.setAdapter(playerAdapter);
							listView.onRefreshComplete();
						} else {
							listView.onRefreshComplete();
						}
						// The tap listener is attached again after every load, including empty
						// ones.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The dialog is shown first; it is dismissed in the error branch
								// below or by the later callbacks.
								loadDialog();
								recordBean.Players.clear();
								// The list position is one ahead of the members index, so position
								// - 1 picks the tapped member.
								recordBean.Players.add(members.get(position - 1).PlayerId);
								// 加载球场，成功后加载比赛，异常提示，不允许录入
								if ("".equals(teamId) || teamId == null
										|| "".equals(courseId) || courseId == null) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									ToastUtils.showToastResId(TeamRecordPlayerA.this,
											2131822470);
								} else {
									loadCourseThenOpen(true, position - 1);
								}
							}
						});
					}
				}, teamId, player.Id);
	}

	/**  加载更新球场*/
	public final void loadCourseThenOpen(boolean saveRecording, int position) {
		// First step of the chain; the result goes to BranchLoadCallback with the saveRecording
		// flag and the members index.
		ActionRegistry.getBranchListAction().getMessage(this,
				new TeamRecordPlayerA$BranchLoadCallback(this, saveRecording, position),
				player.Id, courseId);
	}

	public final void showDatePicker() {
		// isClickOK is cleared so a dismiss without confirm rolls the indices back.
		isClickOK = false;
		// locateIndex runs before wheelAdapter so the wheels open on the selected date.
		locateIndex();
		// 给滚轮设置适配器
		wheelAdapter();
		// 弹出滚轮
		showPopup();
	}

	public final void showPopup() {
		// 弹出背景相关
		Animation animation = AnimationUtils.loadAnimation(this,
				2130771984);
		maskView.startAnimation(animation);
		maskView.setVisibility(View.VISIBLE);
		// 弹出滚轮
		popup.showAtLocation(rootLayout, 113, 0, 0);
		// 弹出框消失监听，未点击确定时恢复到原来的位置
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(
						TeamRecordPlayerA.this, 2130771985);
				maskView.startAnimation(animation);
				if (!isClickOK) {
					yearIndex = initYearIndex;
					monthIndex = intiMonthIndex;
					dayIndex = initDayIndex;
				}

			}
		});
	}

	public final void loadDialog() {
		// A new dialog replaces the field each time, so only the latest one can be dismissed
		// through it.
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(getResources().getString(
				2131822414));
		progressDialog.show();
	}

	public final void wheelAdapter() {
		wheelContainer.setVisibility(View.VISIBLE);
		yearArea.setText("年");
		title.setText("日期");
		monthArea.setText("月");
		// Fresh adapters are set before setCurrentItem, so each index applies to the current list
		// contents.
		yearWheel.setAdapter(new ListWheelAdapter(yearList));
		monthWheel.setAdapter(new ListWheelAdapter(monthList));
		dayWheel.setAdapter(new ListWheelAdapter(dayList));
		yearWheel.setCurrentItem(yearIndex);
		monthWheel.setCurrentItem(monthIndex);
		dayWheel.setCurrentItem(dayIndex);
	}

	/**
	 * Finds each selected value in its list by string match; a value that is not found leaves that
	 * index unchanged.
	 */
	public final void locateIndex() {
		for (int i = 0; i < yearList.size(); i++) {
			if (yearList.get(i).equals(String.valueOf(selectedYear))) {
				if (savedYearIndex == -1) {
					savedYearIndex = i;
				}
				yearIndex = i;
				if (initYearIndex == -1) {
					initYearIndex = i;
				}
			}
		}
		for (int i = 0; i < monthList.size(); i++) {
			if (monthList.get(i).equals(String.valueOf(selectedMonth))) {
				if (savedMonthIndex == -1) {
					savedMonthIndex = i;
				}
				monthIndex = i;
				if (intiMonthIndex == -1) {
					intiMonthIndex = i;
				}
			}
		}
		for (int i = 0; i < dayList.size(); i++) {
			if (dayList.get(i).equals(String.valueOf(selectedDay))) {
				if (savedDayIndex == -1) {
					savedDayIndex = i;
				}
				dayIndex = i;
				if (initDayIndex == -1) {
					initDayIndex = i;
				}
			}
		}
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			ActionRegistry.getEventLogAction().getMessage(TeamRecordPlayerA.this, null, "2011.6.2");
			showDatePicker();
			break;
		case R.id.record_button:
			// The banner works only when a player id is cached for this match; an empty id does
			// nothing.
			String recordingId = mVooCache.getAsString(matchId + "recordingId");
			if (!TextUtils.isEmpty(recordingId)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				recordBean.Players.clear();
				recordBean.Players.add(recordingId);
				// saveRecording is false, so the cached player is not written again.
				loadCourseThenOpen(false, 2);
			}
			break;
		case R.id.left_btn:
			ActionRegistry.getEventLogAction().getMessage(TeamRecordPlayerA.this, null, "2011.6.3");
			finish();
			break;
		}
	}
	
	public final void showRecordingInfo() {
		// Both the icon and the name must be cached for this match; otherwise the banner's
		// visibility is left as it is.
		String id = mVooCache.getAsString(matchId + "recordingImage");
		String name = mVooCache.getAsString(matchId + "recordingName");
		if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
			mRecording.setVisibility(View.VISIBLE);
			Glide.with(this)
			.load("https://static.example/icon" + id)
			.placeholder(2131231618)
			.dontAnimate()
			.into(mHeadImage);
		    mRecordingName.setText(name);
		}
	}
	
}
