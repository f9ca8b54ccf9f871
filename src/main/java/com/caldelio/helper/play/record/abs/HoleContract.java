/*
 * Extends the base hole contract for the track-map screen. The view gets list data with a separate
 * track item, and a track bitmap with its latitude and longitude bounds and scale values. It also
 * gets location and GPS status updates and the states of loading, loading progress and cancelling
 * the bitmap. The presenter adds image loading, reloading, the quick hole picker and GPS binding.
 */
package com.caldelio.helper.play.record.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;

import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述：球洞
 */
public interface HoleContract {

	interface View<T> extends BaseHoleContract.View {
		@Override
		public Context getContext();

		/**
		 * 文字版数据
		 */

		public void onListViewData(List<T> listviewData, T trackData);

		/**
		 * The bitmap arrives together with its minimum and maximum latitude and longitude, so the
		 * view can place positions on it; originPoint is varargs and may be empty.
		 */
		public void onTrackViewReduce(Bitmap trackfile, double mMinLat, double mMinLng, double mMaxLat, double mMaxLng, double mScreenRate, double proportionAlbum, double path_russia_x, double path_russia_y, ArrayList<ConnectPoint> connectPoint, PointF... originPoint);

		public void onLocaionView(Location location);

		public void onGpsStatusView(boolean isFromGps);

		/**
		 * 地图加载成功
		 */
		public void onBitmapSuccess();

		/**
		 * 地图加载失败
		 */
		public void onBitmapFail();

		public void onGpsSetting();

		public void onGpsOff();

		public void onGpsOn();

		/**
		 * 进度View
		 *
		 * @param retimer
		 */
		public void onLoadingView(int retimer);

		/**
		 * 显示加载的图片
		 *
		 * @param trackfile
		 */
		public void onLoadView(Bitmap trackfile);

		/**
		 * 取消加载
		 */
		public void onLoadingCancel();

		@Override
		public void onError(int code);

		@Override
		public void onFail(int code);

		@Override
		public void onCloseQuick();
	}

	interface Presenter extends BaseHoleContract.Presenter {

		/**
		 * 加载图片
		 */
		public void doImageLoader();

		/**
		 * 重新加载
		 */
		public void doReload();

		/**
		 * 快速选洞
		 */
		public void loadQuickHole();

		/**
		 * 绑定GPS
		 */
		public void bindGPS();

		@Override
		public void initParams();

	}

}
