/*
 * Builds one row per hole score. Each row loads a fairway picture with Glide into a LiveTrackView
 * and then hands that view the hole's LiveScore to draw over it. The constructor scales the
 * 900x506 base picture to the given width, keeping its aspect ratio. That scale is used both to
 * size the Glide request and for the track drawing. If a picture fails to load, the row gets a
 * fixed height, cleared data and a fallback background instead.
 */
package com.caldelio.Smarthelper.voo.live.track.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.LiveTrackView;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveFairway;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScore;

import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

public class LiveTrackAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows are driven by this list. fairwayList is only looked up by hole serial.
	 */
	List<LiveScore> scoreList;
	List<LiveFairway> fairwayList;
	int width;
	private float scale;
	/**
	 * Base picture size. The scale and both target sizes are derived from it.
	 */
	private int bitmapW = 900;
	private int bitmapH = 506;
	private int newBitmapW;
	private int newBitmapH;
	/**
	 * Built once in the constructor, so every failed row shares the same height.
	 */
	private final AbsListView.LayoutParams failureLayoutParams;
	int failPicH;

	public LiveTrackAdapter(Context context, List<LiveScore> scoreList, List<LiveFairway> fairwayList, int width) {
		this.scoreList = scoreList;
		this.fairwayList = fairwayList;
		this.context = context;
		this.width = width;
		// For example, width 1080 gives scale 1.2, newBitmapW 1080 and newBitmapH 607 (506 × 1.2 =
		// 607.2, truncated).
		scale = (float) width / (float) bitmapW;
		newBitmapH = (int) (bitmapH * scale);
		newBitmapW = (int) (bitmapW * scale);
		failureLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, newBitmapH);
	}

	@Override
	public int getCount() {
		return scoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LiveScore liveScore = scoreList.get(position);
		TrackHolder h = null;
		if (convertView == null) {
			h = new TrackHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_live_track_list, null);
			h.trackView = (LiveTrackView) convertView.findViewById(R.id.live_track_view);
			convertView.setTag(R.string.app_name, h);
		} else {
			h = (TrackHolder) convertView.getTag(R.string.app_name);
		}
		final LiveTrackView trackView = h.trackView;
		// Serial is treated as 1-based. Serial 1 reads fairwayList index 0, so each Serial must
		// lie between 1 and fairwayList.size().
		Glide.with(context).load(fairwayList.get(liveScore.Serial - 1).PicUrl)
				.asBitmap().override(newBitmapW, newBitmapH)
				.listener(new RequestListener<String, Bitmap>() {

					@Override
					public boolean onException(Exception e, String model, Target<Bitmap> target,
							boolean isFirstResource) {
						// Failure path: a fixed row height of newBitmapH keeps the row from
						// collapsing. The data is cleared so a recycled view stops showing the
						// previous hole's track.
						trackView.setLayoutParams(getFailureLayoutParams(LiveTrackAdapter.this));
						trackView.setData(null, 0.0F);
						trackView.setBackgroundResource(R.drawable._co_bg_inf);
						// Returning false lets Glide carry on with its normal failure handling on
						// the target.
						return false;
					}
					@Override
					public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						// The track is set only after the picture is ready, and with the same
						// scale the picture was resized by.
						trackView.setData(liveScore, getScale(LiveTrackAdapter.this));
						return false;
					}

				}).into(trackView);

		return convertView;
	}
	
	public void resetList(List<LiveScore> scoreList) {
		this.scoreList = scoreList;
		notifyDataSetChanged();
	}

	public static final class TrackHolder {
		LiveTrackView trackView;
	}

	/**
	 * Static accessors used by the anonymous Glide listener to read the adapter's private fields.
	 */
	public static AbsListView.LayoutParams getFailureLayoutParams(LiveTrackAdapter adapter) {
		return adapter.failureLayoutParams;
	}

	public static float getScale(LiveTrackAdapter adapter) {
		return adapter.scale;
	}
}
