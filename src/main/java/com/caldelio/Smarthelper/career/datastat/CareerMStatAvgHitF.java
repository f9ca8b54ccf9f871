/*
 * Fetches a player's average-hit statistics as JSON, keeps them as six ranges, caches them, and
 * draws the selected range as a row of line charts that scrolls sideways, plus a pie chart and a
 * list. Lifecycle order matters: onCreate resolves colors, onCreateView binds views and the scroll
 * listener, and onActivityCreated reads sizes before loadRemote, so chart_height is set before any
 * chart is built. Remote results, cached data and tab clicks all end in setInDataToView, or in the
 * fixed placeholder from myHitPercent when there is nothing usable. List scrolling drives
 * onScroll, which moves the top block and the chart row together.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitMainBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitScoreItemBean;
import com.caldelio.Smarthelper.career.datastat.bean.HitScoreBean;
import com.caldelio.Smarthelper.career.datastat.bean.ResultAvgHitScoreBean;
import com.caldelio.Smarthelper.widgets.ChartTabView;

import app.dallania.AvgHitAdapter;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CareerMStatAvgHitF extends CareerMStatChartBaseF {

	// 单个线图的点
	public List<HitScoreBean> pageHitList = new ArrayList<>();
	/**
	 * Every point of the selected range plus the padding points inserted at its ends; when a range
	 * needs several charts, pageHitList above is refilled from it for each chart.
	 */
	public List<HitScoreBean> allHitList = new ArrayList<>();

	public LinearLayout chart_container;
	public int chart_height;
	public ListView lv_container;
	public float moveY;
	/**
	 * Running sum of the screen-width ratios of the charts added; only addLineChart changes it.
	 */
	public float totalWidth;
	/**
	 * Created once by getLayoutParams and reused every time the average line is repositioned.
	 */
	public FrameLayout.LayoutParams layoutParams;
	public View dekiil_iv;
	public LinearLayout ll_topblock;
	public HorizontalScrollView hsv_topblock;
	public int lineIcon;
	public int lineColor;
	public int fillColor;
	public int highlightColor;
	public CareerMStatPieHitChart pie_chart;
	public View rootView;
	public TextView bad_tv;
	public TextView regular_tv;
	public TextView good_tv;
	/**
	 * Largest da of the range as an integer; each chart uses yMax + 10 as its Y ceiling.
	 */
	public int yMax;
	public AvgHitAdapter myBaseAdapter;
	/**
	 * Integer part of avg_da, e.g. "85.6" gives 85.
	 */
	public int yAvg;
	public AvgHitMainBean avgHitMainBean;
	public ChartTabView chartTabView;
	public View headerView;

	/**
	 * maxScroll is the furthest the top block may move; onScroll clamps to it.
	 */
	public void initSize() {
		int abbSize = getResources().getDimensionPixelSize(R.dimen.dimen_stat_header_padding);
		int tabViewHeight = getResources().getDimensionPixelSize(
				R.dimen.dimen_stat_tab_height);
		chart_height = getResources().getDimensionPixelSize(
				R.dimen.dimen_stat_chart_height);
		headerSize = getResources().getDimensionPixelSize(
				R.dimen.dimen_stat_header_height);
		// headerOffset reads the same dimension as headerSize.
		headerOffset = getResources().getDimensionPixelSize(
				R.dimen.dimen_stat_header_height);
		// With a 600 px header, 40 px padding and a 120 px tab bar, maxScroll is -600 + 40 + 120 =
		// -440, so the block scrolls at most 440 px and leaves 160 px of it in view.
		maxScroll = -headerSize + abbSize + tabViewHeight;
	}

	private void initView(LayoutInflater inflater) {
		hsv_topblock = (HorizontalScrollView) rootView.findViewById(R.id.chart_line3);
		lv_container = (ListView) rootView.findViewById(R.id.lv_container);
		pie_chart = (CareerMStatPieHitChart) rootView.findViewById(R.id.chartPie3);
		ll_topblock = (LinearLayout) rootView.findViewById(R.id.chart_total_head3);
		chart_container = (LinearLayout) rootView.findViewById(R.id.chart_group3);
		dekiil_iv = rootView.findViewById(R.id.chart_avg_line3);
		good_tv = (TextView) rootView.findViewById(R.id.pie_hit);
		regular_tv = (TextView) rootView.findViewById(R.id.pie_hit_left);
		bad_tv = (TextView) rootView.findViewById(R.id.pie_hit_right);

		chartTabView = (ChartTabView) rootView.findViewById(R.id.chartTab3);
		chartTabView.setTabListener(this);
		// Inflated against the list only for its layout params and not attached; addHeaderView
		// then makes it list position 0, which is why scrollToPosition selects position 1.
		headerView = inflater.inflate(R.layout.fragment_career_m_stat_avg_hit_f_2, lv_container, false);

		lv_container.addHeaderView(headerView);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lineIcon = R.drawable.chart_line_3_color;
		// Colors are resolved once here and reused by every chart built later.
		lineColor = getResources().getColor(R.color.color_stat_avg_hit_line);
		fillColor = getResources().getColor(R.color.color_stat_avg_hit_fill);
		highlightColor = getResources().getColor(
				R.color.color_stat_avg_hit_highlight);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_career_m_stat_avg_hit_f, container, false);
		initView(inflater);
		setListeners();

		return rootView;
	}

	public void setListeners() {

		lv_container.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int scrollY = computeScrollOffset(view);
				// Each scroll event forwards the list's pixel offset to the fragment's own
				// onScroll, which moves the top block.
				CareerMStatAvgHitF.this.onScroll(scrollY);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initSize must run before loadRemote, because the charts built from the result take their
		// height from chart_height.
		initSize();
		loadRemote();

	}

	public CareerMStatAvgHitF newInstance() {
		return new CareerMStatAvgHitF();
	}

	public void loadRemote() {

		// The request passes the player id and the fixed type "4"; the listener receives a JSON
		// string, or null, which falls back to the cache.
		ActionRegistry.getEventLogOrStatDataAction().getMessage(getActivity(),
				new LoadingOverListener() {
					@Override
					public void loadingOver(Object o) {
						if (null != o) {
							try {
								String msgJson = (String) o;
								ResultAvgHitScoreBean resultAvgHitScoreBean = new Gson()
										.fromJson(msgJson,
												ResultAvgHitScoreBean.class);
								// The six ranges are copied into a fresh main bean, which the tab
								// callbacks read from later.
								avgHitMainBean = new AvgHitMainBean();
								avgHitMainBean.full = resultAvgHitScoreBean.full;
								avgHitMainBean.five = resultAvgHitScoreBean.five;
								avgHitMainBean.ten = resultAvgHitScoreBean.ten;
								avgHitMainBean.fifteen = resultAvgHitScoreBean.fifteen;
								avgHitMainBean.twenty = resultAvgHitScoreBean.twenty;
								avgHitMainBean.thirty = resultAvgHitScoreBean.thirty;
								// Cached under the class's simple name before drawing, so
								// reloadFromCache can show this result when a later request
								// returns null.
								cache.put(AvgHitMainBean.class.getSimpleName(),
										avgHitMainBean);
								setInDataToView(avgHitMainBean.full);

							} catch (Exception e) {
								// Any failure in parsing or drawing, including a da that is not an
								// integer, lands here and shows the placeholder chart.
								myHitPercent();
							}

						} else {
							reloadFromCache();
						}
					}
				}, player.Id, "4");

	}

	public final void reloadFromCache() {
		avgHitMainBean = (AvgHitMainBean) cache.getAsObject(AvgHitMainBean.class
				.getSimpleName());
		// A missing cache entry, or one without a full range, shows the placeholder.
		if (null == avgHitMainBean || null == avgHitMainBean.full) {
			myHitPercent();
		} else {
			setInDataToView(avgHitMainBean.full);
		}
	}

	// 顶部区域随列表滚动, 横向图表以三分之一的距离平移
	public void onScroll(int scrollY) {
		// moveY never drops below maxScroll, so the block stops following once the limit is
		// reached. With scrollY 90 and the limit not reached, the block scrolls 90 px and the
		// horizontal charts move 30 px.
		moveY = Math.max(-scrollY, maxScroll);
		ll_topblock.scrollTo(0, (int) -moveY);
		hsv_topblock.setTranslationY(-moveY / 3.0f);
	}

	/**
	 * Built once on first call, full width and 4 px tall; every call returns the same object,
	 * whose top margin addLineChart rewrites.
	 */
	public final FrameLayout.LayoutParams getLayoutParams() {
		if (null == layoutParams) {
			layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 4);
		}
		return layoutParams;
	}

	@Override
	public void onTabFirst() {
		// Tabs map to ranges as first ten, second fifteen, third twenty, fourth thirty, fifth five
		// and sixth full; before data arrives avgHitMainBean is null and the click does nothing.
		if (null != avgHitMainBean) {
			applyTabBean(avgHitMainBean.ten);
		}
	}

	@Override
	public void onTabSecond() {
		if (null != avgHitMainBean) {
			applyTabBean(avgHitMainBean.fifteen);
		}
	}

	@Override
	public void onTabThird() {
		if (null != avgHitMainBean) {
			applyTabBean(avgHitMainBean.twenty);
		}
	}

	@Override
	public void onTabFourth() {
		if (null != avgHitMainBean) {
			applyTabBean(avgHitMainBean.thirty);
		}
	}

	@Override
	public void onTabFifth() {
		if (null != avgHitMainBean) {
			applyTabBean(avgHitMainBean.five);
		}
	}

	@Override
	public void onTabSixth() {
		if (null != avgHitMainBean) {
			applyTabBean(avgHitMainBean.full);
		}
	}

	public void applyTabBean(AvgHitScoreBean bean) {
		// A range missing from the result leaves the current charts in place.
		if (null != bean) {
			setInDataToView(bean);
		}
	}

	/**
	 * Rebuilds every line chart, the pie and the list from one range. Each da must be an integer
	 * string; null or empty das shows the placeholder. When avg_da is null the previous yAvg is kept.
	 */
	public final void setInDataToView(AvgHitScoreBean avgHitScoreBean) {
		// 清除hit集合
		allHitList.clear();

		List<HitScoreBean> das = avgHitScoreBean.das;
		// With no points, the old charts are removed, the placeholder chart and pie are drawn and
		// the list is emptied.
		if (null == das || das.isEmpty()) {
            reset();
            myHitPercent();
            setItems(new ArrayList<AvgHitScoreItemBean>());
        } else {
	        allHitList.addAll(das);
	        // 重置线图
	        reset();


	        // reset ran just above, so moreDifferenceY is 0 and the average line is hidden unless
	        // the max check below sets the offset again.
	        String yAvgString = avgHitScoreBean.avg_da;
	        if (yAvgString != null) {
	            yAvg = (int) Float.parseFloat(yAvgString);
	        }
            // count is taken before any padding is inserted. The max below compares da values as
            // integers and parses the winner again, so points 40, 72 and 55 give yMax 72; a
            // non-integer da throws NumberFormatException.
            int count = allHitList.size();
            // 得到最大的hit值
            yMax = Integer.parseInt(Collections.max(allHitList, new Comparator<HitScoreBean>() {
                @Override
                public int compare(HitScoreBean hitScoreBean, HitScoreBean t1) {
                    if (Integer.parseInt(hitScoreBean.da) > Integer.parseInt(t1.da)) {
                        return 1;
                    } else if (Integer.parseInt(hitScoreBean.da) < Integer.parseInt(t1.da)) {
                        return -1;
                    }
                    return 0;
                }
            }).da);
            if (yMax > yAvg) {
                float ratio = 1.0f - (yAvg / (float) yMax);
                moreDifferenceY = (int) (ratio * chart_height);
            }

	        // Up to six points fit one chart. A copy of the first and last da pads each end, so 4
	        // points become 6 and a width of 6 / 6 = 1 screen, 6 points become 8, about 1.33
	        // screens, and 2 points become 4, which is widened to 1 screen.
	        if (count <= 6) {
	            // 如果条数小于或者等于6条.两头各加一个空.满6格
	            HitScoreBean firstEmpty = new HitScoreBean(allHitList.get(0).da, "");
	            HitScoreBean lastEmpty = new HitScoreBean(allHitList.get(count - 1).da, "");
	            allHitList.add(0, firstEmpty);
	            // count + 1 is the end of the list after the head insert, so this appends.
	            allHitList.add(count + 1, lastEmpty);
	            float widthRatio = allHitList.size() / 6.0f;
	            // 如果不满一个格.按一格处理.
	            if (widthRatio < 1.0f) {
	                addLineChart(1.0f, allHitList, false);
	            } else {
	                addLineChart(widthRatio, allHitList, false);
	            }
	        } else {
	            // 1.一共有多少屏.
	            int totalPage = Math.round(count / 6.0f);
	            // Pages and charts round half up: 20 points give round(3.33) = 3 pages and
	            // round(1.5) = 2 charts, while 7 to 14 points give at most 2 pages and a single
	            // chart.
	            log("voo>>>hit--需要多少屏" + totalPage);
	            // 2.需要几个线图, 每2屏一个图
	            int imageCount = Math.round(totalPage / 2.0f);
	            log("voo>>>hit--需要几个图" + imageCount);
	            // Single-chart case: 10 points plus two padding points give 12 and a width of 2
	            // screens.
	            if (imageCount <= 1) {
	                // 如果只需要一个线图.
	                // 头加一个空
	                HitScoreBean firstEmpty = new HitScoreBean(allHitList.get(0).da, "");
	                allHitList.add(0, firstEmpty);
	                // 尾加一个空
	                HitScoreBean lastEmpty = new HitScoreBean(allHitList.get(count).da, "");
	                // After the head insert the original last point sits at index count, and count
	                // + 1 is the list end.
	                allHitList.add(count + 1, lastEmpty);

	                addLineChart(allHitList.size() / 6.0f, allHitList, false);

	            } else {
	                // 头加一个空
	                HitScoreBean firstEmpty = new HitScoreBean(allHitList.get(0).da, "");
	                allHitList.add(0, firstEmpty);
	                // allSize includes the head padding point; tail padding is added per chart
	                // below.
	                int allSize = allHitList.size();
	                int lastSignal = 0;
	                // 每个线图最多取12个点(两屏), 后面的图从前一个图的最后一个点开始
	                for (int j = 0, i = 0; i < imageCount; i++) {
	                    // Charts after the first start one point early at j - 1, so neighbouring
	                    // charts share their boundary point. Full charts take 12 points first and
	                    // 13 afterwards, each 2 screens wide with isEnd true, which keeps them
	                    // from moving the average line.
	                    pageHitList.clear();
	                    int newJ = j + 12;
	                    // For 20 points (allSize 21) the first pass takes indices 0 to 11; the
	                    // second reaches 24, not below 21, so it takes indices 11 to 20 plus a
	                    // padding point, 11 points drawn 11/6 screens wide.
	                    if (newJ >= allSize) {
	                        // 剩余的点全部画在这个线图中
	                        pageHitList.addAll(allHitList.subList(j - 1, allSize));
	                        // 加一个空
	                        HitScoreBean lastempty = new HitScoreBean(allHitList.get(allSize - 1).da, "");
	                        pageHitList.add(lastempty);
	                        // 6个一屏幕
	                        addLineChart(pageHitList.size() / 6.0f, pageHitList, false);

	                    } else {
	                        if (i == 0) {
	                            // 如果是第一次循环
	                            pageHitList.addAll(allHitList.subList(j, newJ));

	                        } else {
	                            // 其余的从上一个图的最后一个点开始
	                            pageHitList.addAll(allHitList.subList(j - 1, newJ));
	                        }
	                        addLineChart(2f, pageHitList, true);
	                    }
	                    log("voo>>>hit--tempListSize=" + pageHitList.size());
	                    log("voo>>>hit--j=" + newJ);
	                    j = newJ;
	                    lastSignal = newJ;
	                }
	                // The loop can stop short of the data: 24 points give allSize 25 and two
	                // charts reaching index 23, so this extra chart takes indices 23 and 24 plus
	                // padding, 3 points drawn 3/7 of a screen wide.
	                if (lastSignal < allSize) {
	                    // 再加一个新的线图
	                    pageHitList.clear();

	                    pageHitList.addAll(allHitList.subList(lastSignal - 1, allSize));
	                    // 加一个空
	                    HitScoreBean lastEmpty = new HitScoreBean(allHitList.get(allSize - 1).da, "");
	                    pageHitList.add(lastEmpty);
	                    addLineChart(pageHitList.size() / 7.0f, pageHitList, false);
	                }
	            }

	        }
            // The pie and list take the range bean itself, not the padded chart points.
            pie_chart.setHitData(avgHitScoreBean, good_tv, regular_tv, bad_tv);
	        // setListView
	        setItems(avgHitScoreBean.items);
        }

	}

	public void addLineChart(float widthRatio,
			List<HitScoreBean> tempList, boolean isEnd) {
		// Each chart is widthRatio screens wide and chart_height tall, and is added to the row
		// before it receives its points.
		CareerLineChart chart = new CareerLineChart(getActivity());
		chart.setLastVisiable(isEnd);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				(int) (screenWidth * widthRatio), chart_height);
		chart.setLayoutParams(layoutParams);
		chart.applyColors(lineIcon, lineColor);
		chart.setYMaxValue(yMax + 10);
		chart_container.addView(chart);
		chart.setHitData(tempList, fillColor, highlightColor);
		totalWidth += widthRatio;
		// 按平均值的位置显示平均线
		if (!isEnd && moreDifferenceY != 0) {
			// Only charts added with isEnd false move the average line, placing it moreDifferenceY
			// plus the inherited topMargin from the top; each such call overwrites the same shared
			// params.
			dekiil_iv.setVisibility(View.VISIBLE);
			getLayoutParams().setMargins(0, moreDifferenceY + topMargin, 0, 0);
			dekiil_iv.setLayoutParams(this.layoutParams);
		}
	}

	/**
	 * The adapter is created on the first call and updated after that, so the list keeps one
	 * adapter.
	 */
	public final void setItems(final List<AvgHitScoreItemBean> items) {
		if (null != myBaseAdapter) {
			myBaseAdapter.updateData(items);
		} else {
			// 装配适配器
			myBaseAdapter = new AvgHitAdapter(getActivity(), items);
			lv_container.setAdapter(myBaseAdapter);
		}

	}

	/**
	 * Pixel offset of the average line from the chart top, set in setInDataToView and zeroed by
	 * reset.
	 */
	public int moreDifferenceY;

	/**
	 * Placeholder: a one-screen chart with two points at 30 and a Y ceiling of 60, and the pie set
	 * from a fixed bean. It appends to chart_container without clearing it; setInDataToView calls
	 * reset first.
	 */
	public void myHitPercent() {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				screenWidth, chart_height);
		CareerLineChart chart = new CareerLineChart(getActivity());
		chart.setLayoutParams(layoutParams);
		chart.setLastVisiable(false);
		chart_container.addView(chart);
		List<HitScoreBean> mylist = new ArrayList<>(2);
		HitScoreBean hitScoreBean1 = new HitScoreBean("30", "");
		HitScoreBean hitScoreBean2 = new HitScoreBean("30", "");

		mylist.add(hitScoreBean1);
		mylist.add(hitScoreBean2);

		chart.applyColors(lineIcon, lineColor);
		chart.setHitData(mylist, fillColor, highlightColor);
		chart.setYMaxValue(60.0f);

		AvgHitScoreBean emptybean = new AvgHitScoreBean("100", "0", "0");
		pie_chart.setHitData(emptybean, good_tv, regular_tv, bad_tv);

	}

	public void resetScroll() {

			// The offset passed is the block's height plus its current Y translation.
			scrollToPosition(
				(int) (ll_topblock.getHeight() + ll_topblock.getTranslationY()),
				ll_topblock.getHeight());
	}

	public void scrollToPosition(int scrollY, final int htl) {
		// Position 1 is the first item after the header view; it is placed scrollY px below the
		// list top.
		lv_container.setSelectionFromTop(1, scrollY);
		// Runs later on the UI thread: it scrolls the block back to 0 and calls the host activity,
		// which must be a CareerMStatChartMainA or the cast throws.
		ll_topblock.post(new Runnable() {
			@Override
			public void run() {
				ll_topblock.scrollTo(0, 0);
				((CareerMStatChartMainA) getActivity()).saveAndShareChart();
			}
		});
	}

	public final void reset() {
		// 移走图
		int childCount = chart_container.getChildCount();
		// Every child must be a CareerLineChart, since each one is cast and told to release its
		// memory before all views are removed.
		if (childCount > 0) {
			CareerLineChart indeedChild;
			for (int i = 0; i < childCount; i++) {
				indeedChild = (CareerLineChart) chart_container.getChildAt(i);
				indeedChild.releaseMemory();
			}
			chart_container.removeAllViews();
			// 删除存储点
			pageHitList.clear();
		}
		// These run even when there are no charts, so every call hides the average line and zeroes
		// its offset.
		moreDifferenceY = 0;
		dekiil_iv.setVisibility(View.GONE);
	}

	public void animateCharts() {
		if (null != pie_chart) {
			pie_chart.animateY(1000);
		}
		// Only the first line chart is animated, on both axes for 1000 ms, alongside the pie's
		// 1000 ms Y animation.
		if (null != chart_container && chart_container.getChildCount() > 0) {
			CareerLineChart baseChartOne = (CareerLineChart) chart_container
					.getChildAt(0);
			baseChartOne.animateXY(1000, 1000);
		}
	}
}
