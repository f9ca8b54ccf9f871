/*
 * Custom Android view that draws a golf hole's ranging overlay and players' shot markers, and lets
 * the user drag both. A green point, a tee/GPS point and a midpoint are kept in GPS form in
 * rangingPoints. On every draw they are converted into screen positions in golfPoints using the
 * map bounds that setMapParams stores. Touches are hit-tested against those screen positions and
 * converted back to GPS while dragging. Distances go out through DistanceCallback, GPS-point
 * positions through GpsPointListener, and GPS-location on/off switching through GpsLocationSwitch,
 * so the host must register these listeners and call setMapParams and setGreenPosition before the
 * first draw.
 */
package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.DisplayUtils;
import app.util.GeoUtils2;

@SuppressLint({ "UseSparseArrays", "ResourceAsColor", "NewApi" })
public class PlayballRangingView extends View {

	/** 是否摁下标识旗 */
	public boolean moveRecord = false;

	// Set to true when a ranging point is moved by touch.
	public boolean dragging = false;
	
	/** 绘制的点的类型 */
	public int golfPointPos = -1;

	/** 控制是否隐藏球洞、站位的点和连线 */
	public boolean rangingViewLine;

	// Multiplied in place by initSizes, so its final value is in device pixels.
	public int touchSlop = 10;

	/** 绘制球洞信息的画笔 */
	public Paint labelPaint;

	public Paint centerTextPaint;

	/** 球洞中心位置 */
	public PointF greenCenter;

	public Paint fillPaint;

	public Paint dashedLinePaint;

	public Paint pathPaint;

	public Paint shadowPaint;

	/** 球洞信息的文字大小 */
	public int textSize = 45;

	public Paint linePaint;

	public Paint strokeTextPaint;

	// Holds the first argument of setGpsPosition; getCurrentGPSLocation falls back on this pair
	// when the blue point has a zero coordinate.
	public double originalGpsX = 0;// 原始GPS坐标

	public double originalGpsY = 0;// 原始GPS坐标

	public Paint bitmapPaint;

	/** 画布是否需要恢复 */
	public boolean canvasSaved = false;

	// When true, the next onDraw clears golfPointPos so no ranging point stays selected; onDraw
	// then resets the flag.
	public boolean resetFlag = false;

	public List<PointF> greenCenters;

	public int topOffset = 0;// 顶部满足显示视图的偏移量

	/** 中间点图标的高度 */
	public int greenBitmapHeight;

	/** GPS点图标的高度 */
	public int flagBitmapHeight;

	/** 放大倍数 */
	public float scale = 1.0f;// 当前缩放倍数

	public int dotSize = 20;

	public int lineWidth = 4;

	public int shadowWidth = 3;

	public final int spacing = 10;

	/** 测距点(0:球洞 1:GPS点 2:中间点)，GPS 坐标 */
	public ArrayList<CommonPoint> rangingPoints;

	// Screen-space copy of rangingPoints, rebuilt from scratch by updateGolfPoints on every draw,
	// so hit tests use the positions from the most recent frame.
	public final List<CommonPoint> golfPoints;

	public boolean canDragShotDots = false;

	/** 选中的球员索引 (-1=显示全部, >=0=只显示该球员) */
	public int selectedPlayerIndex = -1;

	/** 当前正在拖动的落点 */
	public ShotDot draggedShotDot = null;

	public ShotDot pendingShotDot = null;
	
	// Insertion order is the shot order: drawShotLines connects a player's dots in the order
	// addShotDot appended them.
	public List<ShotDot> shotDots;

	public Context context;

	public final float scaleFactor = 0.8f;// bitmap 偏移系数
	
	public Handler handler = new Handler();

	// Last clamped screen position from moveGolfPoint; saveGreenPoint reports it when the touch
	// ends.
	public float greenX;

	public float greenY;
	
	// Map bounds in GPS units, filled by setMapParams and passed to every GeoUtils2 conversion in
	// both directions.
	public double mapRefMinX = 0;

	public double mapRefMaxX = 0;

	public double mapRefMinY = 0;

	public double mapRefMaxY = 0;

	public double teeN;

	public double teeE;

	/** 地图图片原始尺寸（像素），用于正确的 GPS 坐标映射 */
	public int mapWidth = 0;
	public int mapHeight = 0;

	/** 地图参数是否已设置 */
	public boolean rangingReady = false;

	/** gps图标的x，y坐标 */
	public float[] gpsXY = new float[2];

	public boolean flagA = false;

	public int distanceMa;

	/** 落点圆半径 */
	public int dotRadius;

	public int dotRingWidth;

	public int dotInnerRingWidth;

	public int dotShadowWidth;

	public int labelHeight;

	public int labelCornerRadius;

	public int labelPaddingX;

	public int labelOffsetX;

	public int labelTextSize;

	public int greenOffsetY;

	public int touchRadius;

	public MoveListener moveListener;

	public GpsPointListener gpsPointListener;

	public GpsLocationSwitch gpsLocationSwitch;

	/** GPS点是否处于手动拖动状态 */
	public boolean gpsFollowing = false;

	public final float ratio = 0.4f;

	/** 距离单位（英制为1，否则为2） */
	public int distanceUnit = 1;

	// The icon heights are read once here: icon 3's bitmap is measured and then recycled. The unit
	// code chosen at the end is the distanceType that GeoUtils2.distanceInUnit receives.
	public PlayballRangingView(Context ctx) {
		super(ctx);
		this.rangingPoints = new ArrayList<CommonPoint>();
		this.shotDots = new ArrayList<>();
		this.golfPoints = new ArrayList<CommonPoint>();
		this.context = ctx;
		initSizes();
		initPaints();

		Bitmap greenBitmap = ResourceIconBitmap.create(ctx, 3).bitmap;
		greenBitmapHeight = greenBitmap.getHeight();
		greenBitmap.recycle();
		Bitmap flagBitmap = ResourceIconBitmap.create(ctx, 5).bitmap;
		flagBitmapHeight = flagBitmap.getHeight();

		if (UnitUtils.isImperial()) {
			distanceUnit = 1;
		} else {
			distanceUnit = 2;
		}
	}
	
	public static final int[] PLAYER_COLORS = {
	    Color.parseColor("#BF4900"),  // 球员0 - 橙
	    Color.parseColor("#0066FF"),  // 球员1 - 蓝
	    Color.parseColor("#FF9500"),  // 球员2 - 亮橙
	    Color.parseColor("#00A711")   // 球员3 - 绿
	};
	
	// Wraps the index modulo four, so index 5 maps to slot 1; a negative index yields a negative
	// remainder and the array access throws.
	public static int getPlayerColor(int playerIndex) {
	    return PLAYER_COLORS[playerIndex % PLAYER_COLORS.length];
	}
	
	// Takes a screen position, converts it to GPS with the stored map bounds, and writes it into
	// rangingPoints[1]. Calls are ignored while a touch drag is in progress (moveRecord), so
	// location fixes cannot pull the point out from under the user's finger. gpsLocationSwitch is
	// called without a null check, so it must be registered first.
	public void refreshLocationPoint(float x, float y) {
		if (moveRecord)
			return;
		golfPointPos = 1;
		Bitmap flagBitmap = ResourceIconBitmap.create(context, 1).bitmap;
		int flagBitmapHeight = flagBitmap.getHeight();

		// 检查触摸坐标是否在有效范围内
		if (y > 0 && y < viewHeight && x > 0 && x < viewWidth) {
			CommonPoint c = GeoUtils2.inverseConvertCoordinate((int) viewWidth,
					(int) viewHeight, x, y, mapRefMaxX, mapRefMinX,
					mapRefMaxY, mapRefMinY);
			if (golfPointPos != -1) {
				if (golfPointPos == 1) {
					gpsFollowing = false;
					gpsLocationSwitch.swithGpsLocation(true);
				}
				rangingPoints.get(golfPointPos).x = c.x;
				rangingPoints.get(golfPointPos).y = c.y;
				Logger.errorLong("--", "--");
				invalidate();
			}
		} else {
			// Off-screen positions are only logged; rangingPoints keeps its previous GPS value.
			Logger.error("PlayballMRangingView", "refreshLoationPoint: 坐标越界("
					+ x + "," + y + "), 范围(" + viewWidth + "," + viewHeight + "), 等待Activity回退TEE");
		}
	}

	// Drags the selected ranging point (golfPointPos) to a touch position. The finger point is
	// moved up by topOffset + 0.8 × icon height + greenOffsetY so the icon shows above the finger.
	// For example, with topOffset 0, an icon 50 px high and greenOffsetY 80, a touch at y 500
	// lands at 500 − 120 = 380.
	public void moveGolfPoint(float x, float y) {
		Bitmap flagBitmap = ResourceIconBitmap.create(context, 1).bitmap;
		int flagBitmapHeight = flagBitmap.getHeight();
		float draggedX = x;
		float draggedY = y
				- ((topOffset + (flagBitmapHeight * scaleFactor)) + greenOffsetY);

		// Clamps to touchRadius from every edge so the point cannot be dragged off the map. After
		// this the range check below only fails when the view is narrower or shorter than two
		// touch radii.
		draggedX = Math.max(touchRadius, Math.min(draggedX, (float) viewWidth - touchRadius));
		draggedY = Math.max(
				touchRadius,
				Math.min(draggedY, (float) viewHeight
						- touchRadius));
		
		// 检查触摸坐标是否在有效范围内
		if (draggedY > 0 && draggedY < viewHeight 
				&& draggedX > 0 && draggedX < viewWidth) {
			greenX = draggedX;
			greenY = draggedY;

			CommonPoint c = GeoUtils2.inverseConvertCoordinate((int) viewWidth, 
					(int) viewHeight, draggedX, draggedY,
					mapRefMaxX, mapRefMinX,
					mapRefMaxY, mapRefMinY);
			// Dragging the GPS point switches live GPS location off and sets gpsFollowing, which
			// makes drawGolfPoints draw the visible icon 5 instead of reporting the position
			// outward.
			if (golfPointPos != -1) {
				if (golfPointPos == 1) {
					gpsLocationSwitch.swithGpsLocation(false);
					gpsFollowing = true;
				}
				rangingPoints.get(golfPointPos).x = c.x;
				rangingPoints.get(golfPointPos).y = c.y;
				invalidate();
			}
		}
	}

	public void resetMoveState() {
		rangingReady = false;
		mapWidth = 0;
		mapHeight = 0;
	}
		
	// Moves the GPS point (rangingPoints[1]) back to the stored tee coordinates.
	public void resetGpsToTee() {
	    // 将 rangingPoints[1] GPS重置为TEE位
	    new StringBuilder()
	            .append("resetGpsToTeePosition: teeN=").append(teeN)
	            .append(", teeE=").append(teeE)
	            .append(", rangingPoints.size=").append(rangingPoints.size())
	            .append(", width=").append(viewWidth)
	            .append(", height=").append(viewHeight)
	            .append(", moveRecord=").append(moveRecord)
	            .append(", golfPointPos=").append(golfPointPos);
	    // While a drag is active only the GPS values change; selection, listeners and the redraw
	    // are left alone.
	    if (moveRecord) {// 拖动中只重置坐标
	    	if (rangingPoints.size() >= 2) {
	    		rangingPoints.get(1).x = teeN;
	    		rangingPoints.get(1).y = teeE;
	    	}
	    	return;
		}else{
			golfPointPos = 1;
			gpsFollowing = false;
			 //将 rangingPoints[1] GPS重置为TEE位
		    if (rangingPoints.size() >= 2) {
		    	rangingPoints.get(golfPointPos).x = teeN;
		    	rangingPoints.get(golfPointPos).y = teeE;
		    } else {
		        Log.e("PlayballMRangingView", "resetGpsToTeePosition: rangingPoints 未初始化!");
		    }
		    if(gpsLocationSwitch != null){ 
		    	gpsLocationSwitch.swithGpsLocation(true);
		    }
		   // Needs a non-zero size from setMapParams. The tee's screen position is worked out here
		   // and reported to gpsPointListener so the host can place its own marker.
		   if (viewWidth > 0 && viewHeight > 0 && rangingPoints.size() >= 2) {
		        // 将 TEE 的 GPS 坐标转换为 View 屏幕坐标
		        CommonPoint center = GeoUtils2.convertCoordinate(viewWidth, viewHeight, teeN, teeE, mapRefMaxX, mapRefMinX, mapRefMaxY, mapRefMinY);
		        float teeScreenX = (float) center.x;
		        float teeScreenY = (float) center.y;
		        // 检查坐标是否越界，如果越界则使用默认位置（屏幕中下部）
		        if (teeScreenX < 0 || teeScreenX > viewWidth 
		                || teeScreenY < 0 || teeScreenY > viewHeight) {

		        	// Fallback is horizontally centred and 200 px above the bottom, the same
		        	// position updateGolfPoints uses; with a 1080×1920 map this gives (540, 1720).
		        	teeScreenX = (float) (viewWidth / 2.0);
		        	teeScreenY = (float) (viewHeight - 200);
		        }
		        
			    // 更新屏幕坐标，使蓝点显示在 TEE 位置
				new StringBuilder()
		                .append("resetGpsToTeePosition: 蓝点屏幕坐标(")
		                .append(teeScreenX).append(",")
		                .append(teeScreenY)
		                .append(")");
				if(gpsPointListener != null){ 
					gpsPointListener.getGpsPoint(teeScreenX,teeScreenY);
			    } 
		    }
		    
		}
	    invalidate();
	}

	
	// Called on ACTION_UP. It only reports when the green (index 0) was the selected point, and it
	// passes greenX/greenY, which are screen coordinates, not GPS.
	public final void saveGreenPoint() {
		if (moveListener != null && golfPointPos == 0) {
			Logger.error("green", "saveGreenPoint greenX=" + greenX + "greenY=" + greenY);
			moveListener.onMoveGreen(greenX, greenY);
		}
	}
	
	/**
	 * 设置地图图片原始尺寸（像素），用于正确的 GPS 坐标映射
	 */
	public void setMapImageSize(int imageWidth, int imageHeight) {
		this.mapWidth = imageWidth;
		this.mapHeight = imageHeight;
		new StringBuilder()
				.append("setMapImageSize: ").append(imageWidth).append("x").append(imageHeight);
	}

	/**
	 * 将测距点转换为屏幕坐标，越界时回退到默认位置
	 */
	public final void updateGolfPoints() {
		golfPoints.clear();
		for (int i = 0; i < rangingPoints.size(); i++) {
			CommonPoint point = new CommonPoint(rangingPoints.get(i).x, rangingPoints.get(i).y);
			golfPoints.add(point);
		}
		convertToScreen(golfPoints);
		// golfPoints.get(0) 中心点 GN,GE 已经是屏幕坐标

		// golfPoints.get(1) 蓝色GPS坐标，下面进行边界检查
		double greenY = golfPoints.get(0).y;
		double coordX = golfPoints.get(1).x;
		double coordY = golfPoints.get(1).y;
		double aoCx = golfPoints.get(2).x;
		double aoCy = golfPoints.get(2).y;
		if (coordX < 0 || coordX > viewWidth || coordY < 0 || coordY > viewHeight) {
			// 蓝色点（TEE）超出边界，使用默认位置（屏幕中下部）
			new StringBuilder()
	                .append("setScreenPoint: TEE越界(")
					.append(coordX).append(",").append(coordY)
					.append("), 回退到(")
					.append(viewWidth / 2.0).append(",").append(viewHeight - 200)
					.append(")");
			coordX = viewWidth / 2;
			coordY = viewHeight - 200;
			golfPoints.get(1).x = coordX;
			golfPoints.get(1).y = coordY;
		}
		if (aoCx < 0 || aoCx > viewWidth || aoCy < 0 || aoCy > viewHeight) {
			// 中间点超出边界，使用默认位置（绿点与屏幕中下部的中点）
			coordX = viewWidth / 2;
			// Midpoint fallback sits halfway between the green and the tee fallback height; with
			// viewHeight 1920 and the green at y 300 it is (1720 − 300) × 0.5 + 300 = 1010.
			coordY = (viewHeight - 200 - greenY) * 0.5 + greenY;
			golfPoints.get(2).x = coordX;
			golfPoints.get(2).y = coordY;
		}
	}
	
	// Rebuilds the three ranging points from scratch: green, tee, and their average as the
	// midpoint. For example, GN 10 and teeN 20 give a midpoint of 15. It reads teeN/teeE, so
	// setMapParams must run first for the tee to be set.
	public void setGreenPosition(double GN, double GE) {
        // 设置球洞位置并自动重新计算
		Logger.error("green", "GN=" + GN + ", GE=" + GE);
        rangingPoints.clear();
        // 添加中心点（球洞位置）
        rangingPoints.add(new CommonPoint(GN, GE));
        // 添加边缘点（TEE位置）
        rangingPoints.add(new CommonPoint(teeN, teeE));
        rangingPoints.add(new CommonPoint((GN+teeN)*0.5, (GE+teeE)*0.5));
        // 触发重绘
        invalidate();
	}
	
	/**
	 * 设置 地图四至点 的轴向 GPS 坐标（用于 screenToGps 坐标转换）
	 */
	public void setMapParams(double mapWidth, double mapHeight, double rmx, double mmx, double rmy, double mmy, double map_TeeX,double map_TeeY,double teeEValue, double teeNValue) {
		// rmx/rmy are the minimum bounds and mmx/mmy the maximum bounds. The width and height
		// given here become viewWidth/viewHeight, the screen extent used for every ranging-point
		// conversion, and they are separate from mapWidth/mapHeight.
		this.mapRefMinX = rmx ;
		this.mapRefMaxX = mmx ;
		this.mapRefMinY = rmy ;
		this.mapRefMaxY = mmy ;
		
		this.viewWidth = mapWidth ;
		this.viewHeight = mapHeight ;
		
		this.teeE = teeEValue;
		this.teeN = teeNValue;
		
		rangingReady =true;
	}
	

	// Set only by setMapParams, not by layout; they stay 0 until then, and resetGpsToTee skips its
	// screen work in that case.
	public double viewWidth;
	public double viewHeight;

	/** 回调球洞与GPS点之间的距离 */
	public final void notifyDistance() {
		// Straight-line green-to-GPS distance, truncated to whole units.
		if (rangingPoints.size() >= 2 && distanceCallback != null) {
			int distance = (int)GeoUtils2.distanceInUnit(rangingPoints.get(0).x,
					rangingPoints.get(0).y, rangingPoints.get(1).x, rangingPoints.get(1).y, distanceUnit);
			 distanceCallback.getdistanc(distance);
		}
	}

	/** 设置距离回调监听器 */
	public void setGetdistanceclick(DistanceCallback getdistanceclick) {
		this.distanceCallback = getdistanceclick;
	}
	
	public Paint transparentPaint;// 透明画笔，用于绘制透明的GPS标记
	public DistanceCallback distanceCallback;

	/**
	 * 添加落点
	 * @param shotColor 落点颜色
	 * @param eventType 事件类型（0 时内圈环更宽）
	 * @param eventShape 事件形状（暂未使用）
	 * @param pushRod 推杆数
	 * @param isShotGounpDot 是否高亮显示
	 * @param playerIndex 球员索引
	 * @param shotIndex 球员内击球序号
	 * @param shotKind 击球类型（5 为 OB）
	 */
	public void addShotDot(double latitude, double longitude, int shotColor ,int  eventType,
			int eventShape, int  pushRod, boolean isShotGounpDot, int playerIndex, int shotIndex, int shotAmount, int shotKind) {
		ShotDot dot = new ShotDot();
		dot.lat = latitude;
		dot.lng = longitude;
		dot.color = shotColor;
		dot.type = eventType;
		dot.shape = eventShape;
		dot.pushCount = pushRod;
		dot.highlighted = isShotGounpDot;
		dot.playerIndex = playerIndex;
		dot.groupIndex = shotIndex;
		dot.order = shotAmount;
		dot.kind = shotKind;// 击球类型
		
		// 将GPS坐标转换为屏幕坐标
		int width = mapWidth > 0 ? mapWidth : getWidth();
		int height = mapHeight > 0 ? mapHeight : getHeight();
		CommonPoint screenPoint = GeoUtils2.convertCoordinate(width, height, latitude, longitude, mapRefMaxX, mapRefMinX, mapRefMaxY, mapRefMinY);
		dot.screenX = (float) screenPoint.x;
		dot.screenY = (float) screenPoint.y;
		
		new StringBuilder()
                .append("addShotDot: 球员").append(playerIndex)
				.append(", GPS(").append(latitude).append(", ").append(longitude).append(")")
				.append(" -> 屏幕(").append(dot.screenX).append(", ").append(dot.screenY).append(")")
				.append(", viewW=").append(width).append(", viewH=").append(height);
		shotDots.add(dot);
		invalidate();
	}

	// Keeps the raw pair as the fallback location, then converts it to screen and routes it
	// through refreshLocationPoint. That call truncates to whole pixels and is ignored during a
	// drag.
	public void setGpsPosition(Double GE, Double GN) {
		originalGpsX = GE;
		originalGpsY = GN;
		CommonPoint c = GeoUtils2.convertCoordinate(viewWidth, viewHeight,
				GE, GN,
						mapRefMaxX, mapRefMinX,
						mapRefMaxY, mapRefMinY);
		// 转换为屏幕坐标并重绘GPS点
		refreshLocationPoint((int)c.x, (int)c.y);
	}
	
	public GpsLocationSwitch getGpsLocation() {
		return gpsLocationSwitch;
	}

	/** 获取当前GPS坐标 - 返回蓝点实时位置对应的GPS坐标 */
	public double[] getCurrentGPSLocation() {
	    // 优先返回蓝点(rangingPoints[1])的GPS
	    if (rangingPoints != null && rangingPoints.size() >= 2) {
	        double gpsX = rangingPoints.get(1).x;
	        double gpsY = rangingPoints.get(1).y;
	        if (gpsX != 0 && gpsY != 0) {
	            new StringBuilder()
	                    .append("getCurrentGPSLocation: 蓝点GPS(")
	                    .append(gpsX).append(", ").append(gpsY)
	                    .append("), 原始GPS(")
	                    .append(originalGpsX).append(", ").append(originalGpsY)
	                    .append(")");
	            return new double[] { gpsX, gpsY };
	        }
	    }
	    // 降级：返回原始GPS
	    if (originalGpsX != 0 || originalGpsY != 0) {
	        new StringBuilder()
	                .append("getCurrentGPSLocation: 降级返回原始GPS(")
	                .append(originalGpsX).append(", ").append(originalGpsY)
	                .append(")");
	        return new double[] { originalGpsX, originalGpsY };
	    }
	    return null;
	}
	
	/** 获取最近拖动点的屏幕坐标 */
	public float[] getCurrentGreenPosition() {
		return new float[]{greenX,greenY};
	}

	/** 当GPS或球洞移动时的回调接口 */
	public interface MoveListener {
		void onMoveGreen(double GN, double GE);
		void onMoveGps();
		void onMoveCenter();
	}

	/** 设置移动回调 */
	public void setEventIdListener(MoveListener listener) {
		this.moveListener = listener;
	}

	/** 设置GPS坐标刷新回调 - 当GPS移动时 */
	public void setGpsDotLocation(GpsPointListener location) {
		this.gpsPointListener = location;
	}
	
	/** GPS坐标刷新回调接口 */
	public interface GpsPointListener {
		void getGpsPoint(float gpsX, float gpsY);
	}

	/** 设置GPS视图切换回调 */
	public void setGpsLocation(GpsLocationSwitch location) {
		this.gpsLocationSwitch = location;
	}

	/** GPS视图切换回调接口 */
	public interface GpsLocationSwitch {
		void swithGpsLocation(boolean position);
	}

	/** 距离回调接口 */
	public interface DistanceCallback {
		void getdistanc(int distance);
	}
	
	/** 设置测距线是否隐藏球洞和站位点 */
	public void setRangingViewLine(boolean rang) {
		this.rangingViewLine = rang;
		invalidate();
	}
		
	/**
	 * 设置果岭中心点列表
	 */
	public void setGreenCenter(List<PointF> pointF) {
		this.greenCenters = pointF;
		invalidate();
	}

	/** 设置果岭中心点 */
	public void setGreenCenter(PointF pointF) {
		this.greenCenter = pointF;
	}

	/**
	 * 将 GPS 坐标原地转换为屏幕坐标
	 * 
	 * @param points
	 */
	public void convertToScreen(List<CommonPoint> points) {
		for (int i = 0; i < points.size(); i++) {
			CommonPoint p = GeoUtils2.convertCoordinate(viewWidth, viewHeight,
					points.get(i).x, points.get(i).y, mapRefMaxX, mapRefMinX,
					mapRefMaxY, mapRefMinY);
			points.get(i).x = p.x;
			points.get(i).y = p.y;
		}

	}

	// Each call scales the current field values again, so it must run only once; the constructor
	// calls it before initPaints, which reads lineWidth and shadowWidth. At density 2.5,
	// greenOffsetY becomes 100 and touchRadius 20.
	public final void initSizes() {
		textSize = (int)Math.floor(DisplayUtils.scaleForDensity(textSize, context));
		lineWidth = (int)Math.floor(DisplayUtils.scaleForDensity(lineWidth, context));
		shadowWidth = (int)Math.floor(DisplayUtils.scaleForDensity(shadowWidth, context));
		touchSlop = (int)Math.floor(DisplayUtils.scaleForDensity(touchSlop, context));
		float density = context.getResources().getDisplayMetrics().density;
		greenOffsetY = (int)(40 * density);
		touchRadius = (int)(8 * density);
	}
	
	// Truncates toward zero; for example, 1.5 dp at density 1 gives 1 px.
	public final int dpToPx(float dp) {
		return (int)(dp * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * 在球员落点之间的连线中间绘制距离标记
	 */
	public final void drawDistanceLabel(Canvas canvas, Paint textPaint, Paint bgPaint,
	        ShotDot from, ShotDot to, int distanceType, String unit) {
	    double dist = GeoUtils2.distanceInUnit(from.lat, from.lng, to.lat, to.lng, distanceType);
	    // Zero or negative distances draw no label at all.
	    if (dist <= 0) return;
	    
	    String text = (int) dist + unit;
	    
	    // 计算连线中点（屏幕坐标）
	    float midX = (from.screenX + to.screenX) / 2f;
	    float midY = (from.screenY + to.screenY) / 2f;
	    
	    // 测量文字宽度
	    float textWidth = textPaint.measureText(text);
	    float padding = dpToPx(3);
	    float labelHeight = dpToPx(14);
	    float radius = dpToPx(3);
	    
	    // 绘制背景圆角矩形
	    canvas.drawRoundRect(
	            midX - textWidth / 2 - padding,
	            midY - labelHeight / 2 - padding,
	            midX + textWidth / 2 + padding,
	            midY + labelHeight / 2 + padding,
	            radius, radius, bgPaint);
	    
	    // 绘制文字（居中）
	    Paint.FontMetrics fm = textPaint.getFontMetrics();
	    // Ascent is negative, so subtracting half of ascent + descent centres the glyphs
	    // vertically; ascent −20 and descent 5 put the baseline 7.5 px below midY.
	    float textY = midY - (fm.ascent + fm.descent) / 2;
	    canvas.drawText(text, midX, textY, textPaint);
	}
	
	// Draws in layers: the ranging line and its segment labels first, then shot dots, then the
	// ranging icons on top. When the line is hidden, the distance is still sent to the callback.
	public final void drawObjects(Canvas canvas) {
		new StringBuilder()
                .append("drawObjects: rangingPoints.size=")
				.append(rangingPoints.size())
				.append(", shotDots.size=")
				.append(shotDots.size());
		if (rangingPoints.size() >= 1) {
			updateGolfPoints();
			if (!rangingViewLine) {
				drawRangingLine(canvas);
				drawSegmentDistances(canvas);
			} else {// 隐藏测距线时只回调距离
				notifyDistance();
			}
		}
		
		// 绘制落点（无论球洞信息如何都显示）
		drawShotDots(canvas);
		
		// 绘制球洞中心点和GPS点等
		if (rangingPoints.size() >= 1) {
			drawGolfPoints(canvas, bitmapPaint);
		}
		
	}

	/**
	 * 绘制测距线路径
	 */
	public final void drawRangingLine(Canvas canvas) {
		// Draws two strokes, green → midpoint and midpoint → GPS point; the i == 2 step only runs
		// when golfPoints has at least three entries.
		Path path = new Path();
		path.moveTo((float) golfPoints.get(0).x, (float) golfPoints.get(0).y);// 从绿心（hole point）开始
		for (int i = 1; i < golfPoints.size(); i++) {
			if (i == 1) {
				path.lineTo((float) golfPoints.get(2).x, (float) golfPoints.get(2).y);// 中间点
			}
			if (i == 2) {
				path.moveTo((float) golfPoints.get(2).x,
						(float) golfPoints.get(2).y);
				path.lineTo((float) golfPoints.get(1).x, (float) golfPoints.get(1).y);// GPS点
			}
		}
		canvas.drawPath(path, pathPaint);
	}
	
	/** 清除所有落点 */
	public void clearShotDots() {
		shotDots.clear();
		invalidate();
	}
	
	/** 获取球场图片缩放比例 */
	public float getScale() {
		return scale;
	}

	public void setScale(float render) {
		this.scale = render;
		new StringBuilder().append("setScale: ").append(render);
	}

	public DistanceCallback getGetdistanceclick() {
		return distanceCallback;
	}
	
	// Labels the two legs: segment 0 is green → midpoint and segment 1 is midpoint → GPS. The
	// label's y is moved by half the midpoint icon's height so the text does not sit on the icon.
	// Distances use GPS points, while positions use the screen copies.
	public final void drawSegmentDistances(Canvas canvas) {
		int segment;
		int distanceClub = 0;
		double glX = 0;// 分段距离文字的x坐标
		double lyY = 0;// 分段距离文字的y坐标
		for (segment = 0; segment < rangingPoints.size() - 1; segment++) {
			StringBuffer strB = new StringBuffer();
			CommonPoint pt1 = golfPoints.get(segment);
			CommonPoint pt2 = golfPoints.get(segment + 1);
			if (segment == 0) {
				pt1 = golfPoints.get(0);
				pt2 = golfPoints.get(2);
				lyY = (pt1.y * 0.5) + ((pt2.y - greenBitmapHeight / 2) * 0.5);
			} else if (segment == 1) {
				pt1 = golfPoints.get(2);
				pt2 = golfPoints.get(1);
				lyY = ((pt1.y + greenBitmapHeight / 2) * 0.5)
						+ (pt2.y * 0.5);
			} else {
				lyY = 0;
			}
			glX = (pt1.x * 0.5) + (pt2.x * 0.5);// 两点中间
			int dc = 0;
			if (segment == 0) {
				dc = (int) GeoUtils2.distanceInUnit(rangingPoints.get(segment).x,
						rangingPoints.get(segment).y, rangingPoints.get(2).x,
						rangingPoints.get(2).y, distanceUnit);
			} else if (segment == 1) {
				dc = (int) GeoUtils2.distanceInUnit(rangingPoints.get(2).x,
						rangingPoints.get(2).y, rangingPoints.get(segment).x,
						rangingPoints.get(segment).y, distanceUnit);
			}
			// Left-pads with spaces by digit count so labels line up: 7 → "    7", 42 → "   42",
			// 150 → "  150".
			if (dc < 10) {// 按位数补空格对齐
				strB.append("    ");
				strB.append(dc);
			} else if (dc >= 10 && dc <= 99) {
				strB.append("   ");
				strB.append(dc);
			} else if (dc >= 100 && dc <= 999) {
				strB.append("  ");
				strB.append(dc);
			} else {
				strB.append(" ");
				strB.append(dc);
			}
			
			// White fill first, then the black stroke over the same text, which gives outlined
			// numbers.
			canvas.drawText(strB.toString(), (float) glX, (float) lyY,
					labelPaint);
			canvas.drawText(strB.toString(), (float) glX, (float) lyY,
					strokeTextPaint);
			distanceClub += dc;
		}
		// Direct green-to-GPS distance. It is sent only when it is at most the sum of the two legs
		// plus 2, a slack for the two truncated leg values. distanceCallback is called without a
		// null check, so it must be registered.
		int dc1 = (int) GeoUtils2.distanceInUnit(rangingPoints.get(0).x,
				rangingPoints.get(0).y, rangingPoints.get(1).x,
				rangingPoints.get(1).y,  distanceUnit);
		if (dc1 <= distanceClub + 2) {
			distanceCallback.getdistanc(dc1);
		}
	}

	/** 绘制指定球员落点之间的连线及距离 */
	public final void drawShotLines(Canvas canvas, int playerIndex) {
		// 收集该球员的所有落点
		java.util.List<ShotDot> playerDots = new java.util.ArrayList<>();
		for (ShotDot dot : shotDots) {
			if (dot.playerIndex == playerIndex) {
				playerDots.add(dot);
			}
		}
		
		// 如果该球员少于2个落点，不画线
		if (playerDots.size() < 2) {
			return;
		}
		
		// 用第一个落点的颜色作为该球员的连线颜色
		int color = playerDots.get(0).color;
		
		linePaint.setColor(color);
		dashedLinePaint.setColor(color);// OB 段用
		
		// 画距离标记用的画笔
		Paint distPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		distPaint.setColor(Color.WHITE);
		distPaint.setTextSize(dpToPx(10));
		distPaint.setTextAlign(Paint.Align.CENTER);
		distPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		
		// 距离标记的背景画笔（半透明黑色背景）
		Paint labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelBgPaint.setColor(Color.argb(160, 0, 0, 0));
		labelBgPaint.setStyle(Paint.Style.FILL);
		
		// 距离单位（英制为1，否则为2）
		int distType = UnitUtils.isImperial() ? 1 : 2;
		String distUnit = UnitUtils.isImperial() ? "y" : "m";
		
		// 逐段绘制
		// kind==5（OB）的点用虚线连接；其余用实线并标记距离
		for (int i = 0; i < playerDots.size() - 1; i++) {
			ShotDot fromDot = playerDots.get(i);
			ShotDot toDot = playerDots.get(i + 1);
			
			// OB handling: the dashed line goes to the OB dot, then a solid, labelled line runs
			// from the same origin to the next non-OB dot, and i jumps so the loop continues from
			// that dot. For dots A, B(OB), C this draws A–B dashed and A–C solid, then stops.
			if (toDot.kind == 5) {// 目标点是 OB → 虚线连接，再用实线连到下一个非 OB 点
				canvas.drawLine(fromDot.screenX, fromDot.screenY, toDot.screenX, toDot.screenY, dashedLinePaint);
				int nextNonOb = i + 2;
				while (nextNonOb < playerDots.size() && playerDots.get(nextNonOb).kind == 5) {
					nextNonOb++;
				}
				if (nextNonOb < playerDots.size()) {
					ShotDot nextDot = playerDots.get(nextNonOb);
					canvas.drawLine(fromDot.screenX, fromDot.screenY, nextDot.screenX, nextDot.screenY, linePaint);
					drawDistanceLabel(canvas, distPaint, labelBgPaint, fromDot, nextDot, distType, distUnit);
					i = nextNonOb - 1;
				}
			} else {
				canvas.drawLine(fromDot.screenX, fromDot.screenY, toDot.screenX, toDot.screenY, linePaint);
				drawDistanceLabel(canvas, distPaint, labelBgPaint, fromDot, toDot, distType, distUnit);
			}
		}
	}
	
	/**
	 * 绘制单个落点及其推数/OB 标识
	 */
	public final void drawShotDot(Canvas canvas, ShotDot dot) {
		float cx = dot.screenX;
		float cy = dot.screenY;
		int color = dot.color;
		
		if (dot.highlighted) {
			// 高亮落点：彩色实心圆 + 黑色内圆
			Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			highlightPaint.setColor(color);
			highlightPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, dotRadius, highlightPaint);
			
			Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(Color.BLACK);
			centerPaint.setStyle(Paint.Style.FILL);
			// At density 2 the black centre has radius 20 − 6 = 14, leaving a 6 px coloured ring.
			canvas.drawCircle(cx, cy, dotRadius - dotShadowWidth, centerPaint);
		} else if (dot.type == 0) {
			// type 为 0：白环 + 彩色内圈
			Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setColor(Color.WHITE);
			ringPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, dotRadius, ringPaint);
			
			Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			innerPaint.setColor(color);
			innerPaint.setStyle(Paint.Style.FILL);
			// Type 0 gets a 2 dp white ring, compared with 1.5 dp for other types; at density 2
			// the coloured inner radii are 16 and 17.
			canvas.drawCircle(cx, cy, dotRadius - dotInnerRingWidth, innerPaint);
		} else {
			// 其他类型：细白环 + 彩色内圈
			Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setColor(Color.WHITE);
			ringPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, dotRadius, ringPaint);
			
			Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			innerPaint.setColor(color);
			innerPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, dotRadius - dotRingWidth, innerPaint);
		}
		
		// 推数标识（右上角）
		if (dot.pushCount > 0) {
			String label = dot.pushCount + "推";
			Paint pushPill = new Paint(Paint.ANTI_ALIAS_FLAG);
			pushPill.setColor(Color.WHITE);
			pushPill.setTextSize(labelTextSize);
			pushPill.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			pushPill.setTextAlign(Paint.Align.CENTER);
			
			float labelW = pushPill.measureText(label);
			float labelTop = cy - dotRadius - labelHeight;
			float labelLeft = cx + dotRadius + labelOffsetX;
			// The pill is as wide as the text plus labelPaddingX on each side and starts
			// labelOffsetX to the right of the dot.
			float labelRight = labelLeft + labelW + labelPaddingX * 2;
			float labelBottom = labelTop + labelHeight;
			
			Paint pushBg = new Paint(Paint.ANTI_ALIAS_FLAG);
			pushBg.setColor(color);
			pushBg.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, labelCornerRadius, labelCornerRadius, pushBg);
			
			Paint pushStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			pushStroke.setColor(Color.WHITE);
			pushStroke.setStyle(Paint.Style.STROKE);
			pushStroke.setStrokeWidth(dpToPx(1.5f));
			canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, labelCornerRadius, labelCornerRadius, pushStroke);
			
			Paint.FontMetrics fm = pushPill.getFontMetrics();
			canvas.drawText(label, labelLeft + (labelRight - labelLeft) / 2f,
					labelTop + (labelBottom - labelTop) / 2f - (fm.ascent + fm.descent) / 2f, pushPill);
		}
		
		// OB 标识（右上角）
		if (dot.kind == 5) {
			Paint obPill = new Paint(Paint.ANTI_ALIAS_FLAG);
			obPill.setColor(Color.WHITE);
			obPill.setTextSize(labelTextSize);
			obPill.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			obPill.setTextAlign(Paint.Align.CENTER);
			float labelW = obPill.measureText("OB");
			float labelTop = cy - dotRadius - labelHeight;
			float labelLeft = cx + dotRadius + labelOffsetX;
			float labelRight = labelLeft + labelW + labelPaddingX * 2;
			float labelBottom = labelTop + labelHeight;
			
			Paint obBg = new Paint(Paint.ANTI_ALIAS_FLAG);
			obBg.setColor(Color.BLACK);
			obBg.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, labelCornerRadius, labelCornerRadius, obBg);
			
			Paint obStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			obStroke.setColor(color);
			obStroke.setStyle(Paint.Style.STROKE);
			obStroke.setStrokeWidth(dpToPx(1.5f));
			canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, labelCornerRadius, labelCornerRadius, obStroke);
			
			Paint.FontMetrics fm = obPill.getFontMetrics();
			canvas.drawText("OB", labelLeft + (labelRight - labelLeft) / 2f,
					labelTop + (labelBottom - labelTop) / 2f - (fm.ascent + fm.descent) / 2f, obPill);
		}
	}

	// Lines are drawn only when a single player is selected; with the filter at −1, every dot is
	// drawn without connecting lines.
	public final void drawShotDots(Canvas canvas) {
		if (shotDots.isEmpty()) return;
		
		// 绘制连线（按球员分组）
		if (selectedPlayerIndex >= 0) {
			// 选中球员时，只绘制该球员的连线
			drawShotLines(canvas, selectedPlayerIndex);
		}
		
		if (selectedPlayerIndex >= 0) {
			// 只绘制选中球员的落点
			for (ShotDot dot : shotDots) {
				if (dot.playerIndex == selectedPlayerIndex) {
					drawShotDot(canvas, dot);
				}
			}
		} else {
			// 绘制所有落点
			for (ShotDot dot : shotDots) {
				drawShotDot(canvas, dot);
			}
		}
	}

	/**
	 * 查找指定坐标附近的落点
	 */
	public final ShotDot findShotDotAt(float x, float y) {
		float hitRadius = dpToPx(15);
		for (ShotDot dot : shotDots) {
			float dist = (float) Math.sqrt(Math.pow(x - dot.screenX, 2) + Math.pow(y - dot.screenY, 2));
			if (dist < hitRadius) {
				return dot;
			}
		}
		return null;
	}

	// Each anonymous Paint's initializer also switches the whole view to a software layer; the
	// repeated calls all set the same layer type.
	public final void initPaints() {
		shadowPaint = new Paint() {
			{
				setColor(Color.BLACK);
				setAntiAlias(true);
				setStrokeCap(Cap.ROUND);
				// Reads shadowWidth, which initSizes must already have scaled.
				setStrokeWidth(getBorderStrokeWidth(PlayballRangingView.this));
				setStyle(Style.STROKE);
				setAlpha(0x50);
				PlayballRangingView.this
						.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

		};
		pathPaint = new Paint() {
			{
				setColor(0xffffffff);
				setAntiAlias(true);
				setStrokeCap(Cap.ROUND);
				setStrokeWidth(getLineStrokeWidth(PlayballRangingView.this));
				setStyle(Style.STROKE);
				PlayballRangingView.this
						.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};

		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				PlayballRangingView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};

		transparentPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				PlayballRangingView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
		transparentPaint.setAlpha(0);

		centerTextPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				PlayballRangingView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
		centerTextPaint.setTextAlign(Paint.Align.CENTER);

		labelPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				PlayballRangingView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(textSize);
		labelPaint.setColor(0xffffffff);
		labelPaint.setAntiAlias(true);
		labelPaint.setFakeBoldText(true);
		
		strokeTextPaint = new Paint() {
			{
				PlayballRangingView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
		strokeTextPaint.setTextAlign(Paint.Align.CENTER);
		strokeTextPaint.setTextSize(textSize);
		strokeTextPaint.setColor(Color.BLACK);
		strokeTextPaint.setAntiAlias(true);
		strokeTextPaint.setFakeBoldText(true);
		strokeTextPaint.setStyle(Paint.Style.STROKE);
		strokeTextPaint.setColor(Color.BLACK);
		// A 2 px outline in raw pixels, not scaled for density.
		strokeTextPaint.setStrokeWidth(2);
		initPaintsAndSizes();
	}

	/** 初始化落点画笔和尺寸 */
	public final void initPaintsAndSizes() {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		
		// 落点连线画笔
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4);
		
		dashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashedLinePaint.setStyle(Paint.Style.STROKE);
		dashedLinePaint.setStrokeWidth(4);
		dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
		
		// 尺寸值
		dotRadius = dpToPx(10);
		dotRingWidth = dpToPx(1.5f);
		dotInnerRingWidth = dpToPx(2f);
		dotShadowWidth = dpToPx(3);
		labelHeight = dpToPx(16);
		labelCornerRadius = dpToPx(8);
		labelPaddingX = dpToPx(8);
		labelOffsetX = dpToPx(4);
		labelTextSize = dpToPx(9);
	}

	public static int getBorderStrokeWidth(PlayballRangingView gfView) {
		return gfView.shadowWidth;
	}

	public static int getLineStrokeWidth(PlayballRangingView gfView) {
		return gfView.lineWidth;
	}

	/** 判断坐标是否落在GPS点（隐藏测距线时）或其他非球洞点的图标范围内 */
	public boolean isPointOnLine(float x, float y) {
		int bitmapHeight = ResourceIconBitmap.create(context, 2).bitmap.getHeight();
		if (y > 0 && y < viewHeight && x > 0 && x < viewWidth) {

			if (rangingViewLine) {
				try {
					double pointX = golfPoints.get(1).x;

					double pointY = golfPoints.get(1).y;

					double dist = Math.sqrt(Math.pow(pointX - x, 2)
							+ Math.pow(pointY - y, 2));

					if (dist <= bitmapHeight) {
						return true;
					} else {
						return false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				int size = golfPoints.size() - 1;
				while (size >= 1) {
					double pointX = golfPoints.get(size).x;
					double pointY = golfPoints.get(size).y;
					double dist = Math.sqrt(Math.pow(pointX - x, 2)
							+ Math.pow(pointY - y, 2));
					if (dist <= bitmapHeight) {
						return true;
					}
					size--;
				}
			}
		}

		return false;
	}

	/** 命中测试测距点，记录选中点并通知监听器 */
	public boolean hitTestGolfPoint(float x, float y) {
		int bitmapHeight = ResourceIconBitmap.create(context, 2).bitmap.getHeight();
		if (y <= 0 || y >= viewHeight || x <= 0 || x >= viewWidth) {
			return false;
		}
		if (!rangingViewLine) {
			// 初始化最近的golfPoint索引为-1（表示未找到）
			// 初始化最小距离为最大值，确保第一次比较总是成功（用于找最近点）
			int closestSPos = -1;
			double minDistance = Double.MAX_VALUE;
			
			Logger.error("PlayballMRangingView", "golfPoint size -> " + golfPoints.size());
			for (int p = golfPoints.size() - 1; p >= 0; p--) {
				double d = Math.sqrt(
						Math.pow(golfPoints.get(p).x - x, 2)
								+ Math.pow(golfPoints.get(p).y - y, 2));
				if (d <= bitmapHeight) {
					if(d < minDistance){
						closestSPos = p;
						minDistance = d;
					}
				}
			}
			// 如果找到了最近的golfPoint，记录位置并通知对应的监听器
			if (closestSPos != -1) {
				golfPointPos = closestSPos;
				if(moveListener != null){
					// Selecting the green (index 0) notifies no listener; its result is reported
					// later by saveGreenPoint.
					if(closestSPos == 2){// 中间点
						moveListener.onMoveCenter();
					}else if(closestSPos == 1){// GPS点
						moveListener.onMoveGps();
					}
				}
				
			} else {
				return false;
			}
		} else {
			// With the ranging line hidden, only the GPS point can be picked up.
			try {
				double gx = golfPoints.get(1).x;
				double gy = golfPoints.get(1).y;
				double d = Math.sqrt(Math.pow(gx - x, 2)
						+ Math.pow(gy - y, 2));
				if (d <= bitmapHeight) {
					golfPointPos = 1;
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/** 检查是否正在移动标识 */
	public boolean isMoving() {
		return moveRecord;
	}

	/** 地图参数是否已设置 */
	public boolean isRangingReady() {
		return rangingReady;
	}

	public void enableGpsFollowing() {
		gpsFollowing = true;
		invalidate();
	}

	public void disableGpsFollowing() {
		gpsFollowing = false;
		invalidate();
	}

	/** GPS mode on: the GPS point follows the location fixes again (manual dragging state off). */
	public void enableGpsMode() {
		disableGpsFollowing();
	}

	/** GPS mode off: the GPS point stays where the user puts it. */
	public void disableGpsMode() {
		enableGpsFollowing();
	}

	public int getDistanceMa() {
		return distanceMa;
	}

	/** 获取GPS图标的X,Y坐标 */
	public float[] getGpsXY() {
		return gpsXY;
	}

	/** 设置当前显示的球员过滤器 */
	public void setSelectedPlayerIndex(int playerIndex) {
		selectedPlayerIndex = playerIndex;
		new StringBuilder()
                .append("setSelectedPlayerIndex: ")
				.append(playerIndex);
		invalidate();
	}

	/** 设置是否允许拖动落点 */
	public void setCanDragShotDots(boolean flag) {
		canDragShotDots = flag;
		new StringBuilder()
                .append("setCanDragShotDots: ")
				.append(flag);
	}

	/** 获取当前选中的球员索引 */
	public int getSelectedPlayerIndex() {
		return selectedPlayerIndex;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (canvasSaved)
			canvas.restore();
		if (resetFlag) {
			golfPointPos = -1;
		}

		canvasSaved = false;
		resetFlag = false;
		drawObjects(canvas);
	}

	/** 触摸事件处理 - 支持拖动测距点和落点标记 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 落点拖动处理
		if (canDragShotDots && !shotDots.isEmpty()) {
			float touchX = event.getX();
			float touchY = event.getY();
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 检查是否点中了某个落点
					draggedShotDot = findShotDotAt(touchX, touchY);
					if (draggedShotDot != null) {
						new StringBuilder()
                                .append("onTouchEvent: 开始拖动落点, 球员=")
                                .append(draggedShotDot.playerIndex);
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (draggedShotDot != null) {
						// 限制在画布范围内
						touchX = Math.max(touchRadius, Math.min(touchX, getWidth() - touchRadius));
						touchY = Math.max(touchRadius, Math.min(touchY, getHeight() - touchRadius));
						
						draggedShotDot.screenX = touchX;
						draggedShotDot.screenY = touchY;
						draggedShotDot.dragging = true;
						
						// 更新GPS坐标
						if (mapRefMinX != 0 && mapRefMaxX != 0 && mapRefMinY != 0 && mapRefMaxY != 0) {
							// Undoes the centred, scaled map placement before the inverse
							// conversion. For example, with a view 1080 wide, viewWidth 1000 and
							// scale 1, the offset is 40, so touch x 540 maps to 500. GPS is only
							// updated when all four bounds are non-zero.
							double mapDisplayWidth = viewWidth * getScale();
							double mapDisplayHeight = viewHeight * getScale();
							float offsetX = (getWidth() - (float)mapDisplayWidth) / 2;
							float offsetY = (getHeight() - (float)mapDisplayHeight) / 2;
							
							float translatedX = (touchX - offsetX) / getScale();
							float translatedY = (touchY - offsetY) / getScale();
							
							CommonPoint gpsPoint = GeoUtils2.inverseConvertCoordinate(
									(int)viewWidth,
									(int)viewHeight, translatedX, translatedY,
									mapRefMaxX, mapRefMinX,
									mapRefMaxY, mapRefMinY);
							draggedShotDot.lat = gpsPoint.x;
							draggedShotDot.lng = gpsPoint.y;
						}
						
						invalidate();
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (draggedShotDot != null) {
						new StringBuilder()
                                .append("onTouchEvent: 结束拖动落点, GPS(")
								.append(draggedShotDot.lat).append(",")
								.append(draggedShotDot.lng).append(")");
						draggedShotDot = null;
						return true;
					}
					break;
			}
		}
		
		// DOWN decides whether a ranging point was grabbed, MOVE drags it, and UP releases it and
		// reports the green. Returning true while moveRecord is set keeps the following MOVE/UP
		// events coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (hitTestGolfPoint(event.getX(), event.getY())) {
				this.moveRecord = true;
			} else {
				this.moveRecord = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.moveRecord) {
				dragging = true;
				moveGolfPoint(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			this.moveRecord = false;
			saveGreenPoint();
			break;
		}
		return this.moveRecord ? true : super.onTouchEvent(event);
	}

	// 绘制球洞、GPS点和中间点图标
	public final void drawGolfPoints(Canvas canvas, Paint p) {
		Bitmap greenBitmap;
		Bitmap flagBitmap;
		new StringBuilder()
                .append("canvaGolfBitmap CALLED! golfPoint.size=")
				.append(golfPoints.size())
				.append(", invisible=")
				.append(rangingViewLine);
		for (int drawTypePos = 0; drawTypePos < golfPoints.size(); drawTypePos++) {
			float source_x = (float) golfPoints.get(drawTypePos).x;
			float source_y = (float) golfPoints.get(drawTypePos).y;

			switch (drawTypePos) {
			case 0:
				if (!rangingViewLine) {
					greenBitmap = ResourceIconBitmap.create(context, 1).bitmap;
					canvas.drawBitmap(greenBitmap, source_x - (greenBitmap.getWidth() / 2), source_y - (greenBitmap.getHeight() / 2), p);
				}

				break;
			case 1:
				// While gpsFollowing, the visible icon is drawn here and (−1, −1) tells the
				// listener to hide its own marker. Otherwise the icon is drawn fully transparent
				// and the real centre is sent so the host draws the marker.
				if (gpsFollowing) {
					final Bitmap bitmap = ResourceIconBitmap.create(context, 5).bitmap;
					gpsPointListener.getGpsPoint(-1, -1);
					gpsXY[0] = source_x - bitmap.getWidth() / 2;
					gpsXY[1] = source_y - bitmap.getHeight() / 2;
					canvas.drawBitmap(bitmap, gpsXY[0], gpsXY[1], p);
				} else {// 透明图标，位置回调给外部
					final Bitmap bitmap = ResourceIconBitmap.create(context, 4).bitmap;
					gpsXY[0] = source_x - bitmap.getWidth() / 2;
					gpsXY[1] = source_y - bitmap.getHeight() / 2;
					canvas.drawBitmap(bitmap, gpsXY[0], gpsXY[1], transparentPaint);
					gpsPointListener.getGpsPoint(source_x, source_y);
				}
				break;
			case 2:
				if (!rangingViewLine) {// 关闭显示球洞&站位
					flagBitmap = ResourceIconBitmap.create(context, 3).bitmap;
					canvas.drawBitmap(flagBitmap,
							source_x - (flagBitmap.getWidth() / 2),
							source_y - (flagBitmap.getHeight() / 2), p);
				}
				break;
			}
		}
	}

	/** 球员落点 */
	public static class ShotDot {
		public double lat;
		public double lng;
		public float screenX;
		public float screenY;
		public int color;
		public int type;
		public int shape;
		public int pushCount;
		public boolean highlighted;
		public boolean dragging;
		public int playerIndex;
		public int groupIndex;
		public int order;
		public int kind;
	}

}
