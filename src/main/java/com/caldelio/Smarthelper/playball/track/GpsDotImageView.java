/*
 * A small image view that marks a GPS position on a map by moving itself to the point. setABParams
 * must be called first: it configures the coordinate transform with the map size and two reference
 * coordinates (A and B) and stores the scale, offsets and bounds. After that, each setDotXY call
 * maps a coordinate to a view position, and the call returns false without moving the view if the
 * result falls outside the map. setGpsOn and setGpsOff only swap the icon, and setGpsOn also makes
 * the view visible.
 */
package com.caldelio.Smarthelper.playball.track;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.CommonPoint;

import app.util.ArcTransform;

public class GpsDotImageView extends ImageView {
	int dotRaduis = 20;
	ArcTransform pointUtil;
	float scale;
	float offsetX;
	float offsetY;
	/**
	 * Map width and height in the same units as the computed x and y, used only for the bounds
	 * check in both setDotXY overloads.
	 */
	private double height, width;

	public GpsDotImageView(Context context) {
		super(context);
		pointUtil = new ArcTransform();
	}

	/**
	 *
	 * @param mapWDP
	 *            : WDP长度
	 * @param mapHDP ：HDP长度
	 *
	 */
	public void setABParams(double mapWDP, double mapHDP, double latA, double lngA, double latB, double lngB,
			float scale, float offsetX, float offsetY) {
		pointUtil.setParams(mapWDP, mapHDP, latA, lngA, latB, lngB);
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = mapWDP;
		this.height = mapHDP;
	}

	/**
	 * 设置坐标，在界面上显示
	 * 
	 */
	public boolean setDotXY(double lat, double lng) {
		PointF pDstTempGps = pointUtil.mapPoint(lat, lng);

		float x = pDstTempGps.x;
		float y = pDstTempGps.y;
		// The mapped point is scaled and shifted by the pan offset, then moved back by the dot
		// radius. For example, mapped x 100, scale 2 and offsetX 30 give 200 − 30 − 20 = 150.
		x = (x * scale) - offsetX - dotRaduis;
		y = (y * scale) - offsetY - dotRaduis;
		if (x > width || y > height || x < 0 || y < 0) {
			return false;
		}
		setX(x);
		setY(y);

		return true;
	}

	/**
	 * Takes an already projected point, so only the dot radius is subtracted, with no scale or
	 * offset applied.
	 */
	public boolean setDotXY(CommonPoint cp) {
		float x = (float) cp.x;
		float y = (float) cp.y;
		x =  x - dotRaduis;
		y =  y - dotRaduis;
		if (x > width || y > height || x < 0 || y < 0) {
			return false;
		}
		setX(x);
		setY(y);
		return true;
	}

	/**
	 * Unlike setGpsOn, this leaves visibility unchanged.
	 */
	public void setGpsOff(){
		setImageResource(R.drawable.gps);
	}

	public void setGpsOn(){
		setVisibility(View.VISIBLE);
		setImageResource(R.drawable.gps_p);
	}

	public GpsDotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointUtil = new ArcTransform();
	}

	public GpsDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		pointUtil = new ArcTransform();
	}

	public GpsDotImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		pointUtil = new ArcTransform();
	}
}
