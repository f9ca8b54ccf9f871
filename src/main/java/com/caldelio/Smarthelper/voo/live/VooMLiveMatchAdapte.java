/*
 * List adapter that renders each LiveMatchBean as a row with logo, name, course, a localized date
 * range and a status badge. getView reuses rows through a ViewHolder kept in the view tag, loads
 * the logo with Glide and formats both dates through castDate. Row type comes from ShowStatus, yet
 * every type inflates the same layout.
 */
package com.caldelio.Smarthelper.voo.live;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.Logger;

import java.util.List;

import com.bumptech.glide.Glide;

public class VooMLiveMatchAdapte extends BaseAdapter{

	private List<LiveMatchBean> mLiveMatchs;
	
	private Context mContext;
	/**
	 * View type ids from getItemViewType: ShowStatus "1" maps to TRACK, "2" to RANKIING, anything
	 * else, null included, to TOTAL; getViewTypeCount reports these three.
	 */
	private final static int TRACK = 0;
	private final static int RANKIING = 1;
	private final static int TOTAL = 2;
	private final static String TAG=VooMLiveMatchAdapte.class.getSimpleName();
	/**
	 * Keeps the caller's list itself, so later changes to it appear after notifyDataSetChanged.
	 */
	public VooMLiveMatchAdapte(Context context,List<LiveMatchBean> liveMatchs)
	{
		this.mLiveMatchs = liveMatchs;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return mLiveMatchs.size();
	}

	@Override
	public LiveMatchBean getItem(int position) {
		return mLiveMatchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int postion) {
		String showStatus=getItem(postion).ShowStatus;
		if ("1".equals(showStatus)){
			return TRACK;
		}else if("2".equals(showStatus)){
			return RANKIING;
		}else {
			return TOTAL;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the root layout params from the XML are not
				// applied.
				convertView = View.inflate(mContext, R.layout.item_mylivematch, null);
				holder.iv_live_match_icon = (ImageView) convertView.findViewById(R.id.iv_live_match_icon);
				holder.tv_live_match_name = (TextView) convertView.findViewById(R.id.tv_live_match_name);
				holder.tv_live_match_status = (TextView) convertView.findViewById(R.id.tv_live_match_status);
				holder.tv_live_match_area = (TextView) convertView.findViewById(R.id.tv_live_match_area);
				holder.tv_live_match_date = (TextView) convertView.findViewById(R.id.tv_live_match_date);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			LiveMatchBean liveMatchBean = mLiveMatchs.get(position);

			setCircleIcon(liveMatchBean.Logo , holder.iv_live_match_icon);
			holder.tv_live_match_name.setText(liveMatchBean.MatchName);
			holder.tv_live_match_area.setText(liveMatchBean.CourseName);
			String beginDate = liveMatchBean.BeginDate;
			String endDate = liveMatchBean.EndDate;
			beginDate=castDate(beginDate);
			endDate=castDate(endDate);
			holder.tv_live_match_date.setText(beginDate+" - "+endDate);

			Logger.errorLong(TAG,"getView:"+liveMatchBean.Status);
			// 比赛状态    0 即将开始  1 正在直播
			int textColor;
			if(("1").equals(liveMatchBean.Status)){
				textColor = 0xFFFFFFFF;
				holder.tv_live_match_status.setText(R.string.voolive_status_underway);
				holder.tv_live_match_status.setBackgroundResource(R.drawable.bg_zhibozhong_txt_ke);
				holder.tv_live_match_status.setVisibility(View.VISIBLE);
			} else {
				textColor = Color.parseColor("#929292");
				if(("0").equals(liveMatchBean.Status)){
					holder.tv_live_match_status.setText(R.string.voolive_status_unstar);
					// Clears a live badge background left by a recycled row.
					holder.tv_live_match_status.setBackgroundColor(0);
					holder.tv_live_match_status.setVisibility(View.VISIBLE);
				} else {
					holder.tv_live_match_status.setVisibility(View.GONE);
				}
			}
			holder.tv_live_match_status.setTextColor(textColor);
			return convertView;
	}
	/**
	 * Loads the URL with a default placeholder, Glide's full disk caching, centre crop and no fade
	 * animation.
	 */
	private void setCircleIcon(String url , ImageView view){
		Glide.with(mContext).load(url)
                .placeholder(R.drawable.icon_voolive_default).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().dontAnimate()
                .into(view);

	}
	/**
	 * Turns a dash-separated year-month-day string into year, month and day joined by localized
	 * suffix resources, dropping one leading zero from month and day and anything after the first
	 * space in the day, e.g. a month part "07" becomes "7". Null or dash-free input returns an
	 * empty string. Too few parts or an empty part throw an IndexOutOfBoundsException subclass,
	 * which clears the buffer and returns the input; a missing resource appends the input after
	 * what was built.
	 */
	private String castDate(String beginDate) {

		Logger.errorLong(TAG,"castDate:"+beginDate);
		StringBuffer strDate = new StringBuffer();
		try {
			if(beginDate != null && beginDate.contains("-")){
				String [] beginDates = beginDate.split("-");
				strDate.append(beginDates[0]);
				strDate.append(mContext.getResources().getString(R.string.year));
				String month = beginDates[1];
				if (month.substring(0, 1).equals("0")) {
					month = month.substring(1);
				}
				strDate.append(month);
				strDate.append(mContext.getResources().getString(R.string.month));
				String day = beginDates[2];
				String[] dayParts = day.split(" ");
				day = dayParts[0];
				if (day.substring(0, 1).equals("0")) {
					day = day.substring(1);
				}
				strDate.append(day);
				strDate.append(mContext.getResources().getString(R.string.day));
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			strDate.append(beginDate);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			strDate.setLength(0);
			strDate.append(beginDate);
		}

		return strDate.toString();
	}
	/**
	 * Cached child views of one row, stored in its tag so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		ImageView iv_live_match_icon;
		TextView tv_live_match_name;
		TextView tv_live_match_status;
		TextView tv_live_match_area;
		TextView tv_live_match_date;
	}
}
