/*
 * Shows a match's member lists as one tab page per round, up to four rounds. init reads the round
 * count, the entry round, the match id and the match info from the activity's intent, and fills
 * map with one page per round. It then wires the pager and tab strip unless the match status is
 * "0". getData fetches the players once and hands them to the entry round's page. Selecting a tab
 * logs a per-tab event and asks that tab's page to load its own data.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.ResultLiveMatchInfo;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.widgets.NoScrollViewPager;
import com.caldelio.common.widgets.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

public class MatchRoomMemberListA extends Fragment{
	TabPageIndicator indicator;
	NoScrollViewPager pager;
    private String[] TITLE;
	/**
	 * Holds one page fragment per round, at index round - 1. They are built in init, and any page
	 * the adapter attaches, including a restored one, replaces its entry so getData reaches it.
	 */
	List<MatchRoomMemberListF> map = new ArrayList<MatchRoomMemberListF>();
	
	VooCache mVooCache;
	int currentRound;
	String matchId;
	int num;
	ResultRoundBean data;
	ResultLiveMatchInfo info;
	String matchName;
	String statu;
    String start_time;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating through a clone bound to Theme_GDTheme applies that theme to this layout,
		// whatever theme the host activity uses.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_GDTheme);
		LayoutInflater customerInflater = inflater.cloneInContext(ctw);
		View view = customerInflater.inflate(R.layout.fragment_result, container, false);
		
		mVooCache = VooCache.get(getActivity(), "live");
		init(view);
		return view;
	}
	
	private void init(View view) {
		Intent intent = getActivity().getIntent();
		// num defaults to 1 and sets how many pages exist. The loop below and TITLE both follow
		// it, and only values 1 to 4 give TITLE a value.
		num = intent.getIntExtra("num", 1);
		
		for (int i = 0; i < num; i++) {
			MatchRoomMemberListF f = new MatchRoomMemberListF();
			map.add(f);
		}
		
		matchId = intent.getStringExtra("matchId");
		boolean click_type=intent.getBooleanExtra("click_type",false);
		matchName = intent.getStringExtra("matchName");
		
		currentRound = intent.getIntExtra("currentRound", 1);
		// When click_type is absent or false, the entry round's event is logged here. Rounds above
		// 4 log nothing.
		if (!click_type) {
			if(currentRound==1){
				ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.1");
			}else if(currentRound==2){
				ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.2");
			}else if(currentRound==3){
				ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.3");
			}else if(currentRound==4){
				ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.4");
			}
		}
		info = (ResultLiveMatchInfo) intent.getSerializableExtra("matchInfo");
		
		// The matchInfo extra is required, because its BeginDate and Status are read without a
		// null check.
		start_time=info.BeginDate;
		statu = info.Status;

		switch (num){
			case 1:TITLE = new String[]{"第1轮"};
				break;
			case 2:TITLE = new String[]{"第1轮", "第2轮"};
				break;
			case 3:TITLE = new String[]{"第1轮", "第2轮", "第3轮"};
				break;
			case 4:TITLE = new String[]{"第1轮", "第2轮", "第3轮", "第4轮"};
				break;
			default:
				break;
		}

		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager());

		pager = (NoScrollViewPager) view.findViewById(R.id.pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		
		// Bind the tabs to the ViewPager
		if (!"0".equals(statu)) {
			// The off-screen limit equals the page count, so every page stays attached while the
			// user switches tabs.
			pager.setOffscreenPageLimit(TITLE.length);
			pager.setAdapter(adapter);
			// Rounds are 1-based and pages are 0-based, so currentRound 3 opens page index 2.
			pager.setCurrentItem(currentRound-1);
			indicator.setViewPager(pager);
			indicator.setCurrentItem(currentRound-1);
			
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int index) {
					if (index == 0) {
						ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.1");
					}else if(index==1){
						ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.2");
					}else if (index == 2) {
						ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.3");
					}else if(index==3){
						ActionRegistry.getEventLogAction().getMessage(getActivity(),null,"2003.8.3.4");
					}
					// The page index doubles as the map index, so the selected round's page
					// fetches its own data on every selection, including repeat visits.
					map.get(index).getData();
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			// Only the entry round's data is fetched here. Other pages load when they are
			// selected.
			getData();
		}else{
			indicator.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
		}
	}
	
	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the lookup inside TITLE, for example position 1 with two titles
			// gives "第2轮".
			return TITLE[position % TITLE.length];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MatchRoomMemberListF f = (MatchRoomMemberListF) super.instantiateItem(container, position);
			map.set(position, f);
			return f;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Pages are taken from map rather than built here. Each one receives its 1-based round
			// as "arg", the entry round as "cur", and the match info and match id.
			MatchRoomMemberListF memberListF = map.get(position);
			Bundle arg = new Bundle();
			arg.putInt("arg", position + 1);
			arg.putInt("cur", currentRound);
			arg.putSerializable("match", info);
			arg.putString("matchId",matchId);
			memberListF.setArguments(arg);
			return memberListF;
		}
		
		@Override
		public int getCount() {
			// The page count is the title count, which equals num when num is 1 to 4.
			return getTitles(MatchRoomMemberListA.this).length;
		}
	}
	
	public static String[] getTitles(MatchRoomMemberListA F) {
		return F.TITLE;
	}
	
	public void getData() {
		// Only matchId is passed as a request param.
		ActionRegistry.getLiveMatchPlayersAction().getMessage(getActivity(), new LoadingOverListener() {
			@Override
			public void loadingOver(Object object) {
				data=(ResultRoundBean)object;
				// A result goes to the entry round's page. If currentRound exceeds num, for
				// example round 5 with num 4, the last page (index 3) receives it instead.
				if (data != null) {
					if (currentRound - 1 < num) {
						map.get(currentRound - 1).setData(data);
					} else {
						map.get(num - 1).setData(data);
					}
				} else {
					// On a null result this method does not retry. Instead, the same page is asked
					// 400 ms later to fetch for itself.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (currentRound - 1 < num) {
								map.get(currentRound - 1).getData();
							} else {
								map.get(num - 1).getData();
							}
						}
					}, 400);
				}
			}
		}, matchId);
	}
	
}
