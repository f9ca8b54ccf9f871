/*
 * Draws a golf hole's shot track as an image overlay and fills a shared list of score rows for the
 * hosting screen. The view is fed through setData or its three-argument constructor. On each draw,
 * begin walks consecutive pairs of track points and calls setLineView to draw a tapered
 * red-to-yellow shape between them. It puts a distance, OB or water label at each segment's
 * midpoint and a marker bitmap on each point. As it goes, begin appends rows to
 * LiveTrackA.MyHolder.scoreList and finally calls setListView on the hosting LiveTrackA, so the
 * view's Context must be that activity.
 */
package com.caldelio.Smarthelper.voo.live.track;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScore;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScoreLabel;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveTrack;

import java.util.List;

public class LiveTrackView extends ImageView {

	// 表示落水的地形类型
	private final static int LASTOUT = 7;

	// 表示落水的地形类型，以此为起点时不绘制射线
	private final static int CURRENTOUT = 8;

	// 表示OB的类型
	private final static int OB = 5;

	private Paint linePaint;// 笔触
	private Paint rectPaint;
	private Paint textPaint;// 文字笔触
	private Bitmap tagBitmap;// 标注图片
	/**
	 * Counts of segments whose end point is OB or water during the current draw, later added as
	 * summary rows when non-zero.
	 */
	int ob, out;
	List<LiveTrack> trackList;
	/**
	 * Half the marker width, so the marker is centred horizontally on a point.
	 */
	float tagWidthBy2;
	float tagHeight;
	Path path;
	/**
	 * Label midpoint, set by begin and then overwritten by setLineView with the midpoint of the
	 * segment it actually drew.
	 */
	double textPointY = 0;
	double textPointX = 0;
	float textSize;
	private LiveScore liveScore;
	/**
	 * Multiplies raw PointX and PointY values into view pixels, e.g. a PointX of 120 with scale
	 * 2.5 lands at x 300.
	 */
	private float scale;

	public LiveTrackView(Context context) {
		this(context, null);
	}

	public LiveTrackView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Skips attribute parsing; textSize comes from the 12sp default because attrs is null.
	 */
	public LiveTrackView(Context context, LiveScore liveScore, float scale) {
		this(context);
		this.liveScore = liveScore;
		this.scale = scale;
	}

	public LiveTrackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 设置为false当自定义Viewgroup的时候
		// 系统知道viewgroup要重新绘制它孩子，关闭这个标志将通知系统它不绘制任何东西，除非它有背景，
		// 比如设置了背景图片或者背景颜色,它永远不执行onDraw()方法
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		/*** 获取自定义属性:文字大小 ** */
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.ScoreTable);

		textSize = a.getDimensionPixelSize(
				R.styleable.ScoreTable_textSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
						12, getResources().getDisplayMetrics()));
		a.recycle();

		initPaint();

	}

	private void initPaint() {
		// 抗锯齿
		linePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		linePaint.setAntiAlias(true);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rectPaint.setAlpha(128);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(15);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The marker bitmap is decoded once here and reused for every point on every draw.
		tagBitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.trackpoint);
		tagWidthBy2 = tagBitmap.getWidth() * 0.5f;
		tagHeight = tagBitmap.getHeight();
		path = new Path();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (liveScore != null)
			begin(canvas);

	}

	/**
	 * Only stores data and does not invalidate, so the caller must trigger a redraw for it to
	 * show.
	 */
	public void setData(LiveScore liveScore, float scale) {
		this.liveScore = liveScore;
		this.scale = scale;
		// The OB and water counters are also reset at the start of every draw.
		ob = 0;
		out = 0;
	}

	private void begin(Canvas canvas) {

		// With no track points, the list is still refreshed through setListView and nothing is
		// drawn.
		trackList = liveScore.TrackRecord;// 轨迹集合
		if (trackList == null || trackList.size() == 0) {
			((LiveTrackA) getContext()).setListView();
			return;
		}
		// Every draw rebuilds the shared static list and the OB and water counters.
		LiveTrackA.MyHolder.scoreList.clear();
		ob = 0;
		out = 0;
		// The score row always comes first in the rebuilt list.
		LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel("成绩", liveScore.Score));
		int size = trackList.size();
		// Visits pairs (i, i+1), so a one-point track draws only the final marker after the loop.
		for (int i = 0; i < size - 1; i++) {
			LiveTrack liveTrack = trackList.get(i);
			LiveTrack liveTrackNext = trackList.get(i + 1);
			// 求的是每段线段的第一个点
			// 线段两个端点 nextInBase为后一个点
			float inBaseX = (float) liveTrack.PointX * scale;
			float inBaseY = (float) liveTrack.PointY * scale;
			float nextInBaseX = (float) liveTrackNext.PointX * scale;
			float nextInBaseY = (float) liveTrackNext.PointY * scale;

			// 获取文字标签
			String label = "落水";
			// Label is picked from the end point: OB or water counts a penalty, and a segment
			// starting from an OB or water point gets no label. Otherwise the end point's Distance
			// is shown and added as a row.
			if (liveTrackNext.Terrian == OB) {
				ob++;
				label = "OB";
			} else if (liveTrackNext.Terrian == LASTOUT
					|| liveTrackNext.Terrian == CURRENTOUT) {
				out++;
			} else if (liveTrack.Terrian == OB
					|| liveTrack.Terrian == LASTOUT
					|| liveTrack.Terrian == CURRENTOUT) {
				label = "";
			} else {
				label = liveTrackNext.Distance + "Yds";
				LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel(
						liveTrackNext.Distance, "Yds"));
			}

			textPointX = (inBaseX + nextInBaseX) * 0.5f;
			textPointY = (inBaseY + nextInBaseY) * 0.5f;
			// The first segment is always drawn from the first point, whatever its terrain.
			if (i == 0) {
				setLineView(nextInBaseX, nextInBaseY, inBaseX, inBaseY, false,
						canvas);
			} else if (liveTrack.Terrian == OB) {
				// 如果上一果是OB 射线以上一杆的落点绘制
				float[] linePoint = setLastPoint(i);
				// A null means no normal point exists before i, and the segment is skipped.
				if (linePoint != null) {
					if ((liveTrackNext.Terrian != OB)
							& ((liveTrackNext.Terrian != LASTOUT))
							& ((liveTrackNext.Terrian != CURRENTOUT))) {
						label = liveTrackNext.Distance + "Yds";
						LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel(
								liveTrackNext.Distance, "Yds"));
					}
					setLineView(nextInBaseX, nextInBaseY, linePoint[0],
							linePoint[1], false, canvas);
				}
			} else if (liveTrack.Terrian == LASTOUT) {
				// 如果上一杆是落水 射线的绘制以前一杆为参照
				float[] linePoint = setLastPoint(i);
				if (linePoint != null) {
					if ((liveTrackNext.Terrian != OB)
							& ((liveTrackNext.Terrian != LASTOUT))
							& ((liveTrackNext.Terrian != CURRENTOUT))) {
						label = liveTrackNext.Distance + "Yds";
						LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel(
								liveTrackNext.Distance, "Yds"));
					}
					setLineView(nextInBaseX, nextInBaseY, linePoint[0],
							linePoint[1], false, canvas);
				}
			} else if (liveTrack.Terrian != CURRENTOUT) {
				// 正常情况下就是绘制正常的三角形
				setLineView(nextInBaseX, nextInBaseY, inBaseX, inBaseY, false,
						canvas);
			}
			// 60 by 20 pixel label box whose top edge sits on the midpoint.
			RectF rect = new RectF((float) (textPointX - 30),
					(float) textPointY, (float) (textPointX + 30),
					(float) (textPointY + 20));// 定义一个矩形
			Rect bounds = new Rect();
			textPaint.getTextBounds(label, 0, label.length(), bounds);
			float textHeight = bounds.height();
			// No box for an empty label; drawing an empty string paints nothing.
			if (!label.equals(""))
				canvas.drawRect(rect, rectPaint);
			// 边界内容，长度
			canvas.drawText(label, (float) textPointX, rect.bottom - textHeight
					* 0.5f, textPaint);
			// Marker bottom sits 5 pixels below the point, with its centre aligned horizontally.
			canvas.drawBitmap(tagBitmap, inBaseX - tagWidthBy2, inBaseY
					- tagHeight + 5.0f, linePaint);

		}
		// 绘制末尾点
		LiveTrack liveTrack = trackList.get(size - 1);
		// These hold the last marker's top-left corner, not the point itself, and the putting box
		// below is placed relative to that corner.
		float inBaseX = (float) liveTrack.PointX * scale - tagWidthBy2;
		float inBaseY = (float) liveTrack.PointY * scale - tagHeight + 5.0f;
		canvas.drawBitmap(tagBitmap, inBaseX, inBaseY, linePaint);
		if (ob != 0)
			LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel("OB", Integer
					.toString(ob)));
		if (out != 0)
			LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel("落水", Integer
					.toString(out)));
		if (liveScore.Penalty != 0)
			LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel("罚杆",
					Integer.toString(liveScore.Penalty)));
		LiveTrackA.MyHolder.scoreList.add(new LiveScoreLabel("推杆",
				Integer.toString(liveScore.Putting)));
		// A score of "-" empties the list entirely, so no rows are shown.
		if (!liveScore.Score.equals("-")) {
			String textString = "推杆 "+liveScore.Putting;

			Rect bounds = new Rect();
			textPaint.getTextBounds(textString, 0, textString.length(), bounds);
			float textHeight = bounds.height();
			canvas.drawRect(inBaseX - 30, inBaseY - 20 - 40, inBaseX + 30,
					inBaseY - 40, rectPaint);
			// 边界内容，长度
			canvas.drawText(textString, inBaseX, inBaseY - 40 - textHeight
					* 0.5f + 2, textPaint);
		}else
			LiveTrackA.MyHolder.scoreList.clear();
		((LiveTrackA) getContext()).setListView();

	}

	/** 取前面一个点 正常点 **/
	private float[] setLastPoint(int pType) {
		// Recurses backwards past OB and water points until it finds a normal one. For example,
		// with points normal, OB, water and pType 2, it returns point 0 scaled. Reaching index -1
		// makes get throw, which is caught and yields null.
		LiveTrack liveTrack;
		try {
			liveTrack = trackList.get(pType);
		} catch (Exception e) {
			return null;
		}
		float[] lastPoint;
		if ((liveTrack.Terrian == OB) | (liveTrack.Terrian == LASTOUT)
				| (liveTrack.Terrian == CURRENTOUT)) {
			lastPoint = setLastPoint(pType - 1);
		} else {
			lastPoint = new float[2];
			lastPoint[0] = (float) liveTrack.PointX * scale;
			lastPoint[1] = (float) liveTrack.PointY * scale;
		}
		return lastPoint;
	}

	/** 弧度工具方法 **/
	private double getPi() {
		// A quarter turn, 90 degrees in radians.
		return Math.PI / 2;
	}

	/**
	 * 将角度(0~360)转成弧度
	 * 
	 * @param degrees
	 *            角度
	 * @return 角度弧度
	 */
	private double degreesToRadian(double degrees) {
		return degrees * Math.PI / 180;
	}

	/** 绘制线段方法 **/
	private void setLineView(float startX, float startY, float endX,
			float endY, boolean objType, Canvas canvas) {
		/*** 基本数据的计算 **/

		path.reset();
		// Builds a slim shape from start to end: 3 pixels wide at start and pointed at end, its
		// sides bulging through two quadratic curves. Callers pass the later point as start.
		double angle_a, angle_b;
		// Every call in begin passes false, so the 30 and 50 degree angles apply.
		if (objType) {
			/** 等腰三角形角度 **/
			angle_a = degreesToRadian(10);// 高度
			angle_b = degreesToRadian(1);// 底部 底部一般比较小 影响范围小
		} else {
			/** 等腰三角形角度 **/
			angle_a = degreesToRadian(30);// 高度
			angle_b = degreesToRadian(50);// 底部 底部一般比较小 影响范围小
		}
		/** 角度的正切 **/
		double tan_a = Math.tan(angle_a);
		double tan_b = Math.tan(angle_b);
		/** 相对位置以及角度计算 **/
		int range = 10;// 线段边侧尾端的宽度
		float x = startX - endX;
		float y = startY - endY;
		double sqrt = Math.sqrt(x * x + y * y);// 长度
		/** 等腰三角函数计算 **/
		// 有点绕口 意思是 等腰三角形比例 1:(tan_a/tan_b)
		double atb_I_tand = sqrt / ((tan_a / tan_b) + 1);// 顶点B
		double atb_II_tand = sqrt / ((tan_b / tan_a) + 1);// 锐角B大小 用于计算高度
		double selfHeight = atb_II_tand * tan_b;// Sina=高/边 高度有角度计算
		double iHeight = selfHeight + range;// 底部较大面积
		/* 特殊和一般情况要分开处理 */
		double absB = Math.atan(Math.abs(y) / Math.abs(x));// 反正切函数
		double angle;
		double x1, y1;// 线段上的基准点
		double x2, y2, x3, y3;// 贝塞尔曲线的控制点
		double offsetX, offsetY;// 起点两侧的偏移量
		// Each branch covers one direction from start to end and places x1, y1 along the segment.
		// The controls sit perpendicular to it at selfHeight and iHeight.
		if ((endX >= startX) && (endY <= startY)) {
			x1 = endX - Math.cos(absB) * atb_II_tand;
			y1 = endY + Math.sin(absB) * atb_II_tand;
			x2 = x1 - Math.cos(getPi() - absB) * selfHeight;
			y2 = y1 - Math.sin(getPi() - absB) * selfHeight;
			x3 = x1 - Math.cos(getPi() - absB) * iHeight;
			y3 = y1 - Math.sin(getPi() - absB) * iHeight;
			angle = (absB + angle_a);
			if (angle > getPi()) {// 跨象限时，把角度转化成锐角
				angle -= getPi();
				// The ±1.5 pixel offset is mirrored in the path, giving the 3 pixel base around
				// start.
				offsetX = -1.5 * Math.cos(angle);
				offsetY = 1.5 * Math.sin(angle);
			} else {
				angle = (getPi() - angle_a - absB);
				offsetX = -1.5 * Math.cos(angle);
				offsetY = -1.5 * Math.sin(angle);
			}
		} else if ((endX < startX) && (endY <= startY)) {
			x1 = endX + Math.cos(absB) * atb_II_tand;// X+
			y1 = endY + Math.sin(absB) * atb_II_tand;// Y+
			x2 = x1 + Math.cos(getPi() - absB) * selfHeight;// X+ Y-
			y2 = y1 - Math.sin(getPi() - absB) * selfHeight;
			x3 = x1 + Math.cos(getPi() - absB) * iHeight;
			y3 = y1 - Math.sin(getPi() - absB) * iHeight;
			angle = (absB + angle_a);
			if (angle > getPi()) {// 跨象限时，把角度转化成锐角
				angle -= getPi();
				offsetX = 1.5 * Math.cos(angle);
				offsetY = 1.5 * Math.sin(angle);
			} else {
				angle = (getPi() - angle_a - absB);
				offsetX = 1.5 * Math.cos(angle);
				offsetY = -1.5 * Math.sin(angle);
			}
		} else if ((endX < startX) && (endY > startY)) {
			x1 = startX - Math.cos(absB) * atb_I_tand;// X-
			y1 = startY + Math.sin(absB) * atb_I_tand;// Y+
			x2 = x1 - Math.cos(getPi() - absB) * selfHeight;// X- Y-
			y2 = y1 - Math.sin(getPi() - absB) * selfHeight;
			x3 = x1 - Math.cos(getPi() - absB) * iHeight;
			y3 = y1 - Math.sin(getPi() - absB) * iHeight;
			if (absB > angle_a) {
				angle = absB - angle_a;
				offsetX = -1.5 * Math.sin(angle);
				offsetY = -1.5 * Math.cos(angle);
			} else {
				angle = angle_a - absB;
				offsetX = 1.5 * Math.sin(angle);
				offsetY = -1.5 * Math.cos(angle);
			}
		} else {
			x1 = startX + Math.cos(absB) * atb_I_tand;
			y1 = startY + Math.sin(absB) * atb_I_tand;
			x2 = x1 + Math.cos(getPi() - absB) * selfHeight;// X+ Y-
			y2 = y1 - Math.sin(getPi() - absB) * selfHeight;
			x3 = x1 + Math.cos(getPi() - absB) * iHeight;
			y3 = y1 - Math.sin(getPi() - absB) * iHeight;
			if (absB > angle_a) {
				angle = absB - angle_a;
				offsetX = 1.5 * Math.sin(angle);
				offsetY = -1.5 * Math.cos(angle);
			} else {
				angle = angle_a - absB;
				offsetX = -1.5 * Math.sin(angle);
				offsetY = -1.5 * Math.cos(angle);
			}
		}
		int gradientSelf[] = new int[2];
		if (objType) {
			gradientSelf[0] = 0xFF000000;
			gradientSelf[1] = 0xFF000000;
			linePaint.setAlpha(128);
		} else {
			gradientSelf[1] = 0xFFFFFF00;// YELLOW
			gradientSelf[0] = 0xFFFF0000;// RED
			linePaint.setAlpha(255);
		}
		// 设置渐变色
		// 设置渐变色方向
		Shader mShader = new LinearGradient(startX, startY, endX, endY,
				gradientSelf, null, Shader.TileMode.MIRROR);
		// The gradient runs from red at start to yellow at end, mirrored beyond.
		linePaint.setShader(mShader);
		// The outline goes from the tip out along one curve to one base corner, across the base,
		// and back along the other curve.
		path.moveTo(endX, endY);// 确定起始点
		path.quadTo((float) x3, (float) y3,
				startX + (float) offsetX, startY + (float) offsetY);// 贝塞尔曲线
		path.lineTo(startX - (float) offsetX, startY - (float) offsetY);
		path.quadTo((float) x2, (float) y2, endX, endY);
		path.close();// 闭合路径
		canvas.drawPath(path, linePaint);// 绘制路径
		// Midpoint of the drawn segment, used by begin for the label box.
		float textStartX = startX > endX ? endX : startX;
		textPointX = Math.abs(x * 0.5f) + textStartX;
		float textStartY = startY > endY ? endY : startY;
		textPointY = Math.abs(y * 0.5f) + textStartY;
	}

}
