/*
 * Fetches a player's average-par statistics as JSON, keeps six ranges in a main bean, caches it,
 * and shows the chosen range in a horizontal bar chart and a list. onActivityCreated starts
 * loadRemote after the views exist. A result, the cached copy or a tab click reaches getData or
 * showBean, and missing data draws a fixed placeholder bar set. The list keeps its last items
 * whenever the placeholder is shown.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.career.datastat.bean.AvgParMainBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgParScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgParScoreItemBean;
import com.caldelio.Smarthelper.career.datastat.bean.ResultAvgParScoreBean;
import com.caldelio.Smarthelper.widgets.ChartTabView;

import app.dallania.AvgParAdapter;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import java.util.List;

public class CareerMStatAvgParF extends CareerMStatChartBaseF {

	public ListView lv_container;
	public View headerView;
	public LinearLayout ll_topblock;
	/**
	 * Every message dispatched here, whatever it holds, adds headerView to the list after the
	 * default handling.
	 */
	public Handler messageHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			lv_container.addHeaderView(headerView);
		}
	};
	public CareerMStatChartHorizontalBar par_bar_chart;
	public View rootView;
	public AvgParAdapter myBaseAdapter;
	public ChartTabView chartTabView;
	public AvgParMainBean avgParMainBean;

	private void initView() {

		lv_container = (ListView) rootView.findViewById(R.id.lv_container_2);
		par_bar_chart = (CareerMStatChartHorizontalBar) rootView
				.findViewById(R.id.career_m_stat_avg_par_f_view);
		// The chart has content before any request finishes; loaded or placeholder data replaces
		// it later.
		par_bar_chart.setRandomData(3, 50.0f);
		ll_topblock = (LinearLayout) rootView.findViewById(R.id.chart_total_head4);
		chartTabView = (ChartTabView) rootView.findViewById(R.id.chartTab4);
		chartTabView.setTabListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_career_m_stat_avg_par_f, container, false);
		initView();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initSize();
		// loadRemote runs only once the host activity exists, since the request is made with
		// getActivity().
		loadRemote();
	}

	public void initSize() {
	}

	public CareerMStatAvgParF newInstance() {
		return new CareerMStatAvgParF();
	}

	public void loadRemote() {
		// The request uses the player id and the fixed type "5". A string result is parsed and
		// cached, null falls back to the cache, and any exception shows the placeholder.
		ActionRegistry.getEventLogOrStatDataAction().getMessage(getActivity(), new LoadingOverListener() {
			@Override
			public void loadingOver(Object msg) {
				if (null != msg) {
					try {
						String msgJson = (String) msg;
						ResultAvgParScoreBean resultPar = new Gson().fromJson(
								msgJson, ResultAvgParScoreBean.class);

						avgParMainBean = new AvgParMainBean();

						avgParMainBean.full = resultPar.full;
						avgParMainBean.five = resultPar.five;
						avgParMainBean.ten = resultPar.ten;
						avgParMainBean.fifteen = resultPar.fifteen;
						avgParMainBean.twenty = resultPar.twenty;
						avgParMainBean.thirty = resultPar.thirty;

						// Stored before drawing, so reloadFromCache can reuse it when a later
						// request returns null.
						cache.put(AvgParMainBean.class.getSimpleName(),avgParMainBean);
						getData();
					} catch (Exception e) {
						showEmptyChart();

					}
				} else {
					reloadFromCache();
				}
			}

		}, player.Id, "5");

	}

	public final void reloadFromCache() {
		avgParMainBean = (AvgParMainBean) cache
				.getAsObject(AvgParMainBean.class.getSimpleName());
		if (null == avgParMainBean) {
			showEmptyChart();
		} else {

			getData();
		}
	}

	/**
	 * full and its items are checked before drawing.
	 */
	public final void getData() {

		// getData has no null check on avgParMainBean, so callers reach it only once the bean is
		// set. A missing full range or item list draws the placeholder and leaves the list as it
		// was.
		if (null != avgParMainBean.full && null != avgParMainBean.full.items) {
			// 设置数据
			par_bar_chart.setParData(avgParMainBean.full);
			setItems(avgParMainBean.full.items);
		} else {
			showEmptyChart();
		}
	}

	public final void setItems(final List<AvgParScoreItemBean> items) {
		// A null list is ignored, so the adapter keeps its previous items.
		if (null == items) {
			return;
		}
		if (null != myBaseAdapter) {
			myBaseAdapter.updateData(items);
		} else {
			// 装配适配器
			myBaseAdapter = new AvgParAdapter(getActivity(), items);
			lv_container.setAdapter(myBaseAdapter);
		}

	}

	public void showEmptyChart() {

		// The placeholder uses a fixed bean and does not touch the list.
		AvgParScoreBean empty = new AvgParScoreBean("3", "4", "5");
		par_bar_chart.setParData(empty);
	}

	@Override
	public void onTabFirst() {
		// Tabs map to ranges as first ten, second fifteen, third twenty, fourth thirty, fifth five
		// and sixth full; before data arrives the click does nothing.
		if (null != avgParMainBean) {
			showBean(avgParMainBean.ten);
		}
	}

	@Override
	public void onTabSecond() {
		if (null != avgParMainBean) {
			showBean(avgParMainBean.fifteen);
		}
	}

	@Override
	public void onTabThird() {
		if (null != avgParMainBean) {
			showBean(avgParMainBean.twenty);
		}
	}

	@Override
	public void onTabFourth() {
		if (null != avgParMainBean) {
			showBean(avgParMainBean.thirty);
		}
	}

	@Override
	public void onTabFifth() {
		if (null != avgParMainBean) {
			showBean(avgParMainBean.five);
		}
	}

	@Override
	public void onTabSixth() {
		if (null != avgParMainBean) {
			showBean(avgParMainBean.full);
		}
	}

	public void showBean(AvgParScoreBean bean){
		// The animation starts before the new data is set; a missing range or item list shows the
		// placeholder instead.
		if (null != bean&&null!=bean.items) {
			par_bar_chart.animateY(1000);
			par_bar_chart.setParData(bean);
			setItems(bean.items);
		}else{
			showEmptyChart();
		}
	}


	public void animateChart() {
		// Replays a 1000 ms Y animation on the bar chart if its view has been bound.
		if (null != par_bar_chart) {
			par_bar_chart.animateY(1000);
		}
	}

}
