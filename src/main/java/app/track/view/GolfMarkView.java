/*
 * Draws a route over a map image: confirmed geographic points are joined by curved red lines with
 * a faint shadow, marked with pin icons and labelled with the yard distance of each segment.
 * Points are stored as longitude/latitude in x/y and converted to view pixels on every draw
 * through the four bounding coordinates and geoWidth/geoHeight, which updateAnchors first narrows
 * to the visible window. Touches take the opposite path: the transform matrix is inverted, the
 * pixel is converted back to geographic values, and handleTouch either moves the point picked by
 * hitTest or stages a pending point that confirmPending appends.
 */
package app.track.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.CommonPoint;

import java.util.ArrayList;
import java.util.List;

import app.util.DisplayUtils;
import app.util.GeoUtils2;

@SuppressLint({ "UseSparseArrays", "ResourceAsColor", "NewApi" })
public class GolfMarkView extends ImageView {

	// Line and text sizes, scaled for the screen density
	public int textSize = 20;
	public int strokeWidth = 4;
	public int shadowStrokeWidth = 3;
	public final int curveDivisor = 10;
	public final float shadowCurveFactor = 0.4f;

	// Paint classes to draw the various parts of the line on the map
	public Paint shadowPaint;
	public Paint redLinePaint;
	public Paint markPaint;
	public Paint pendingPaint;
	public Paint bitmapPaint;
	public Paint textPaint;

	// Pending touch points and confirmed points
	public ArrayList<CommonPoint> pendingPoints = new ArrayList<CommonPoint>();
	// Confirmed points in geographic units; setCoordinates and getRecordCoordinate hand the list
	// itself across, so outside changes show on the next draw.
	public ArrayList<CommonPoint> coordinates = new ArrayList<CommonPoint>();
	

	public float scale = 1;

	// Screen dimensions
	public float viewWidth;
	final public float labelScale = 1.2f;
	public float screenHeight;

	// Maps the map's pixel space to the screen; touch handling inverts it, and hitTest and
	// handleTouch do nothing while it is null.
	public Matrix transform = null;

	// This is a precaution if the state ever needs to be restored. Currently
	// just kept false
	public boolean needRestore = false;
	// resetSelection makes the next onDraw drop the selection and moveGolfMark; onDraw then clears
	// the flag.
	public boolean resetSelection = false;
	public boolean moveGolfMark = false;

	// The ...2 pair comes from the window's bottom-left pixel and the other pair from its
	// top-right, as set by updateAnchors.
	public double minLatitude2;
	public double minLongitude2;
	public double minLatitude;
	public double minLongitude;

	public double sizeX;
	public double sizeY;

	// Pixel size spanned by the geographic box; updateAnchors replaces the image size with
	// viewWidth and mapHeight.
	public double geoWidth = 0;
	public double geoHeight = 0;

	public float mapHeight = 0;

	// map的顶部空出的区域
	public int topOffset = 48;
	// Index into coordinates of the point being moved, or -1 when none is selected.
	public int selectedIndex = -1;
	public Context context;
	public Typeface labelTypeface;

	// Pixels left out at the bottom of the image when updateAnchors centres the visible window.
	public float bottomPadding;

	// Order matters: this(context) has already replaced topOffset with the status bar height, and
	// mapHeight and the screen size must be set before updateAnchors reads them.
	public GolfMarkView(Context context, double geoWidth, double geoHeight,
			double minLatitude2, double minLongitude2, double minLatitude,
			double minLongitude, float bottomPadding, Matrix transform) {

		this(context);
		this.minLatitude2 = minLatitude2;
		this.minLongitude2 = minLongitude2;
		this.minLatitude = minLatitude;
		this.minLongitude = minLongitude;
		this.geoWidth = geoWidth;
		this.geoHeight = geoHeight;
		this.transform = transform;
		this.bottomPadding = bottomPadding;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		viewWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		mapHeight = screenHeight - topOffset;
		updateAnchors();
	}

	// context is assigned before scaleDimensions reads it, and scaling runs before initPaints so
	// the paints get the density-scaled stroke widths.
	public GolfMarkView(Context context) {
		super(context);
		this.context = context;
		scaleDimensions();
		initPaints();
		topOffset = GeoUtils2.getStatusBarHeight(context);
	}
	public static int getShadowStrokeWidth(GolfMarkView v){
		return v.shadowStrokeWidth;
	}
	public static int getStrokeWidth(GolfMarkView v){
		return v.strokeWidth;
	}
	public void setCoordinates( ArrayList<CommonPoint>coordinates){
		this.coordinates = coordinates;
		invalidate();
	}
	/** 确认当前坐标点 ***/
	public boolean confirmPending() {
		// Only the first pending point is used; handleTouch clears the list before each add, so it
		// holds at most one. Its values are rounded to six decimals before being appended, and the
		// selection is dropped.
		if (pendingPoints.size() > 0) {
			CommonPoint ponitF = new CommonPoint(
					((Double) GeoUtils2.roundTo(pendingPoints.get(0).x, 6))
							.doubleValue(),
					((Double) GeoUtils2.roundTo(pendingPoints.get(0).y, 6))
							.doubleValue());
			pendingPoints.clear();
			selectedIndex = -1;
			coordinates.add(ponitF);
			invalidate();
			return true;
		}
		return false;
	}

	public void clearPending() {
		pendingPoints.clear();
		invalidate();
	}

	public boolean getIsMoveGolfMark() {
		return moveGolfMark;
	}

	public ArrayList<CommonPoint> getRecordCoordinate() {
		return coordinates;
	}

	public int getUpdateIndex() {
		return selectedIndex;
	}

	// Converts the corners of a viewWidth × mapHeight window, centred in the geoWidth × geoHeight
	// image above bottomPadding, into geographic corners, then makes the view size the new pixel
	// box. Example: image 1200×2000, view width 1080, mapHeight 1872, padding 0 give offsets 60
	// and 64, so the top-right pixel (1140, 64) and bottom-left pixel (60, 1936) become the
	// anchors.
	public final void updateAnchors() {

		CommonPoint anchorFc1 = GeoUtils2.inverseConvertCoordinate((int) geoWidth, (int) geoHeight,
				viewWidth + (int) (geoWidth - viewWidth) / 2,
				(int) (geoHeight - mapHeight - bottomPadding) / 2, minLongitude2,
				minLatitude2, minLongitude, minLatitude);
		CommonPoint anchorFc2 = GeoUtils2.inverseConvertCoordinate((int) geoWidth, (int) geoHeight, (int) (geoWidth - viewWidth) / 2,
				mapHeight + (int) (geoHeight - mapHeight - bottomPadding) / 2, minLongitude2,
				minLatitude2, minLongitude, minLatitude);
		minLatitude = anchorFc1.y;
		minLongitude = anchorFc1.x;
		minLatitude2 = anchorFc2.y;
		minLongitude2 = anchorFc2.x;
		this.geoWidth = this.viewWidth;
		this.geoHeight = this.mapHeight;
	}

	// Overwrites each point's x and y in place with view pixels, so callers pass copies to keep
	// coordinates in geographic units.
	public void transformPoints(List<CommonPoint> origi) {

		for (int i = 0; i < origi.size(); i++) {
			CommonPoint retPointF = GeoUtils2.convertCoordinate(geoWidth, geoHeight,
					origi.get(i).x, origi.get(i).y, minLongitude2, minLatitude2,
					minLongitude, minLatitude);
			origi.get(i).x = retPointF.x;
			origi.get(i).y = retPointF.y;
		}
	}

	// Scales the current field values, so a second call would scale them again.
	public final void scaleDimensions() {
		// Scale the sizes of line and text objects according to the screen
		// density
		// This avoids setting different dimensions for different screens
		textSize = (int) Math.floor(DisplayUtils.scaleForDensity(textSize,
				context));
		shadowStrokeWidth = (int) Math.floor(DisplayUtils.scaleForDensity(
				shadowStrokeWidth, context));
		strokeWidth = (int) Math.floor(DisplayUtils.scaleForDensity(strokeWidth,
				context));
	}

	public void removePoint(int index) {
		// Removal happens only when index is below the list size; pending points are dropped and a
		// redraw is requested either way.
		if (coordinates.size() >= index + 1) {
			coordinates.remove(index);
		}
		pendingPoints.clear();
		invalidate();
	}

	// This initialises all the brushes to apply to the canvas
	public final void initPaints() {
		// setLayerType in these initialisers resolves to the enclosing view's method, since Paint
		// has none, so each block sets this view to software rendering; Cap resolves to Paint.Cap.
		shadowPaint = new Paint() {
			{
				setColor(Color.BLACK);
				setAntiAlias(true);
				setStrokeCap(Cap.ROUND);
				setStrokeWidth(getShadowStrokeWidth(GolfMarkView.this));

				setStyle(Paint.Style.STROKE);

				// Alpha 80 of 255 keeps the black shadow mostly transparent.
				setAlpha(80);
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			}
		};
		redLinePaint = new Paint() {
			{
				setColor(Color.RED);
				setAntiAlias(true);
				setStrokeCap(Cap.ROUND);
				setStrokeWidth(GolfMarkView.getStrokeWidth(GolfMarkView.this));
				setStyle(Paint.Style.STROKE);
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
		markPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
		pendingPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};

		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
		textPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
			{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		};
	}

	// Selects the confirmed point, searching from the end, that lies within 1.5 flag-icon heights
	// of the touch, both measured in untransformed map pixels; with a 40 px icon the radius is 60
	// px. pos is shifted by topOffset and inverse-mapped in place, so the caller's array changes.
	// Returns false, leaving selectedIndex as it was, when transform is null, the touch is outside
	// the map area or no point is close.
	public boolean hitTest(float[] pos) {
		if(transform!= null){
		List<CommonPoint> origi = new ArrayList<CommonPoint>();
		for (int i = 0; i < coordinates.size(); i++) {
			origi.add(new CommonPoint(coordinates.get(i).x, coordinates.get(i).y));
		}
		transformPoints(origi);

		Matrix m = new Matrix();
		float x = pos[0];
		float y = pos[1] - topOffset;
		CommonPoint point = null;
		int pivotPixelSide =  MarkIcon.create(context, MarkIcon.TYPE_FLAG).bitmap.getHeight();
		if (y > 0 && y < mapHeight && x > 0 && x < viewWidth) {
		transform.invert(m);

		pos[0] = x;
		pos[1] = y;

		m.mapPoints(pos);
		// Scanning backwards lets later points, drawn on top, win where icons overlap.
		for (int i = origi.size() - 1; i >= 0; i--) {
			point = origi.get(i);
			double distance = Math.sqrt((point.x - pos[0])
					* (point.x - pos[0]) + (point.y - pos[1])
					* (point.y - pos[1]));
			if (distance <= pivotPixelSide * 1.5f) {
				selectedIndex = i;
				return true;
			}
		}
		}
		}

		return false; 
	}

	// The point is placed one mark-icon height times labelScale above the finger so it is not
	// hidden under it: with a 50 px icon, topOffset 48 and touch y 500, y becomes 500 − 48 − 60 =
	// 392. Touches outside the map area, or with no transform, are ignored.
	public void handleTouch(float[] pos, boolean isupdate,boolean isLastPoint) {
		Matrix m = new Matrix();
		int pivotPixelSide = MarkIcon.create(context, MarkIcon.TYPE_MARK).bitmap.getHeight();
		float offset = pivotPixelSide ;

		
		float x = pos[0];
		float y = pos[1] - topOffset  - offset * labelScale;

		if (y > 0 && y < mapHeight && x > 0 && x < viewWidth && transform != null) {
		pendingPoints.clear();
		pos[0] = x;
		pos[1] = y;
		transform.invert(m);

		m.mapPoints(pos);
		CommonPoint p = GeoUtils2.inverseConvertCoordinate((int) geoWidth, (int) geoHeight,
				pos[0], pos[1], minLongitude2, minLatitude2, minLongitude,
				minLatitude);

		// With isupdate and a selection, the selected confirmed point is moved in place; otherwise
		// the touch replaces the pending point and clears the selection.
		if (isupdate && selectedIndex != -1) {
			
			if(isLastPoint && selectedIndex == coordinates.size()-1){
				coordinates.get(selectedIndex).x = p.x;
				coordinates.get(selectedIndex).y = p.y;
				invalidate();
				return;
			}
			
			coordinates.get(selectedIndex).x = p.x;
			coordinates.get(selectedIndex).y = p.y;
			invalidate();

		} else {
			selectedIndex = -1;
			pendingPoints.add(p);
			invalidate();

		}

	}
	}

	// Places each segment's label at the curve midpoint B(0.5) = 0.25·P0 + 0.5·C + 0.25·P1, using
	// the same control point as the red path, while yards come from the stored geographic values,
	// latitude first. Label and text bitmaps are made anew for every segment on every draw.
	public final void drawDistanceLabels(Canvas canvas) {

		
		List<CommonPoint> origi = new ArrayList<CommonPoint>();
		for (int i = 0; i < coordinates.size(); i++) {
			origi.add(new CommonPoint(coordinates.get(i).x, coordinates.get(i).y));
		}
		transformPoints(origi);
		for (int i = 0; i < coordinates.size() - 1; i++)

		{
			// Label position on the curve between the two points
			CommonPoint control = controlPoint(origi.get(i), origi.get(i + 1));
			CommonPoint point = origi.get(i);
			CommonPoint point2 = origi.get(i + 1);
			double xpoint = 0.25 * point.x + 0.5 * control.x + 0.25
					* point2.x;
			double ypoint = 0.25 * point.y + 0.5 * control.y + 0.25
					* point2.y;
			int distanceY = (int) GeoUtils2.distanceYards(
					coordinates.get(i).y, coordinates.get(i).x,
					coordinates.get(i + 1).y, coordinates.get(i + 1).x);
			Bitmap bmLabel = BitmapFactory
					.decodeResource(getResources(), R.drawable.distance_item_tag);
			int offset =  bmLabel.getHeight();

			// Fewer digits get more leading spaces so the number sits at a similar spot in the
			// tag: 7 gets five spaces, 250 gets three.
			String strDy = "";
			if (distanceY < 10) {
				strDy = "     " + distanceY + "Yds";
			} else if (distanceY >= 10 && distanceY <= 99) {
				strDy = "    " + distanceY + "Yds";
			} else if (distanceY >= 100 && distanceY <= 999) {
				strDy = "   " + distanceY + "Yds";
			} else {
				strDy = "  " + distanceY + "Yds";
			}
			Bitmap bmText = GeoUtils2.createTextBitmap(strDy, textSize, Color.BLACK, labelTypeface);

			// Both bitmaps start at the midpoint's x; the tag is raised 0.8 and the text 0.7 of
			// the tag height so the text lies inside it.
			canvas.drawBitmap(bmLabel, (float) xpoint,
					(float) (ypoint - offset * 0.8f), bitmapPaint);
			canvas.drawBitmap(bmText, (float) xpoint,
					(float) (ypoint - offset * 0.7f), textPaint);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Super method - this actually executes the draw event
		super.onDraw(canvas);

		// Flags are consumed here: a pending resetSelection clears the selection before drawing,
		// and both flags reset after each frame.
		if (needRestore) {
			canvas.restore();
		}

		if (resetSelection) {
			selectedIndex = -1;
			moveGolfMark = false;
		}
		needRestore = false;
		resetSelection = false;

		drawAll(canvas);
	}

	// Needs at least one coordinate, which drawAll checks; each later point adds a quadratic
	// segment bent by controlPoint.
	public final void drawRedPath(Canvas canvas) {

		// Create a path object to form the line on the map
		List<CommonPoint> origi = new ArrayList<CommonPoint>();
		for (int i = 0; i < coordinates.size(); i++) {
			origi.add(new CommonPoint(coordinates.get(i).x, coordinates.get(i).y));
		}
		transformPoints(origi);
		Path backgroundPath = new Path();
		backgroundPath.moveTo((float) origi.get(0).x,
				(float) origi.get(0).y);
		for (int i = 1; i < origi.size(); i++) {
			CommonPoint control = controlPoint(origi.get(i - 1), origi.get(i));
			
			backgroundPath.quadTo((float) control.x, (float) control.y,
					(float) origi.get(i).x, (float) origi.get(i).y);
		}

		canvas.drawPath(backgroundPath, redLinePaint);
	}

	// Same route as drawRedPath, but shadowControlPoint bends each segment only 0.4 as far, so the
	// shadow parts from the red line toward the middle of each segment.
	public final void drawShadowPath(Canvas canvas) {
		// Create a path object to form the line on the map
		
		List<CommonPoint> origi = new ArrayList<CommonPoint>();
		for (int i = 0; i < coordinates.size(); i++) {
			origi.add(new CommonPoint(coordinates.get(i).x, coordinates.get(i).y));
		}
		transformPoints(origi);
		Path backgroundPath = new Path();
		backgroundPath.moveTo((float) origi.get(0).x,
				(float) origi.get(0).y);

		
		for (int i = 1; i < origi.size(); i++) {
			CommonPoint control = shadowControlPoint(origi.get(i - 1), origi.get(i));
			backgroundPath.quadTo((float) control.x, (float) control.y,
					(float) origi.get(i).x, (float) origi.get(i).y);
		}
		canvas.drawPath(backgroundPath, shadowPaint);
	}

	// Control point of the shadow curve, bulging less than the red one
	public final
	CommonPoint shadowControlPoint(CommonPoint point1, CommonPoint point2)

	{
		double midpointx = (point1.x + point2.x) * 0.5d;
		double midpointy = (point1.y + point2.y) * 0.5d;

		double focalDistance0 = GeoUtils2.distance(
				point1,point2);
		// Apex height is 0.04 of the segment length, against 0.1 in controlPoint.
		double maxRadius0 = focalDistance0 / 10.0 * 0.4f;
		double tanY = (point2.y - point1.y) / (point2.x - point1.x);
		double radius = Math.sqrt(maxRadius0 * maxRadius0 + focalDistance0 * 0.25 * focalDistance0);
		double convey = midpointy * tanY + midpointx;
		double quadA = tanY * tanY + 1.0;
		double startY = point1.y;
		double startX = point1.x;
		double quadB = -2.0 * tanY * convey - startY * 2.0 + startX * 2.0 * tanY;
		double discriminant = quadB * quadB - 4.0 * quadA
				* -(radius * radius - startX * startX - startY * startY - convey * convey + startX * 2.0 * convey);

		double y = (-quadB - Math.sqrt(discriminant)) / (quadA * 2.0);
		double y2 = (-quadB + Math.sqrt(discriminant)) / (quadA * 2.0);
		double x = -tanY * y + convey;
		double x2 = -tanY * y2 + convey;

		if (point2.x >= point1.x ? !(x >= x2) : !(x <= x2)) {
			x = x2;
			y = y2;
		}

		return new CommonPoint((x - (point1.x + point2.x) * 0.25) * 2.0,
				(y - (point1.y + point2.y) * 0.25) * 2.0);
	}

	// Control point of the quadratic curve drawn between two points
	public final
	CommonPoint controlPoint(CommonPoint point1, CommonPoint point2)

	{
		double midpointx = (point1.x + point2.x) * 0.5d;
		double midpointy = (point1.y + point2.y) * 0.5d;

		double focalDistance0 = GeoUtils2.distance(
				point1,point2);
		// The curve's apex lies a tenth of the segment length from the midpoint, along the
		// perpendicular bisector.
		double maxRadius0 = focalDistance0 / 10.0;
		double tanY = (point2.y - point1.y) / (point2.x - point1.x);
		// radius is the distance from point1 to such an apex, by Pythagoras with half the segment
		// length.
		double radius = Math.sqrt(maxRadius0 * maxRadius0 + focalDistance0 * 0.25 * focalDistance0);
		// x = -tanY·y + convey is the perpendicular bisector; putting it into the circle of that
		// radius around point1 gives a quadratic in y whose two roots are the apexes on either
		// side of the segment.
		double convey = midpointy * tanY + midpointx;
		double quadA = tanY * tanY + 1.0;
		double startY = point1.y;
		double startX = point1.x;
		double quadB = -2.0 * tanY * convey - startY * 2.0 + startX * 2.0 * tanY;
		double discriminant = quadB * quadB - 4.0 * quadA
				* -(radius * radius - startX * startX - startY * startY - convey * convey + startX * 2.0 * convey);

		double y = (-quadB - Math.sqrt(discriminant)) / (quadA * 2.0);
		double y2 = (-quadB + Math.sqrt(discriminant)) / (quadA * 2.0);
		double x = -tanY * y + convey;
		double x2 = -tanY * y2 + convey;

		// Keeps the root with the larger x when the segment runs toward larger x and the smaller x
		// otherwise, so the bulge side follows the direction of travel.
		if (point2.x >= point1.x ? !(x >= x2) : !(x <= x2)) {
			x = x2;
			y = y2;
		}

		// Returns 2·apex − midpoint, which makes the quadratic curve pass through the apex at t =
		// 0.5. Example: (0,0) to (100,0) gives apex (50, −10) and control (50, −20), bulging
		// toward smaller y.
		return new CommonPoint((x - (point1.x + point2.x) * 0.25) * 2.0,
				(y - (point1.y + point2.y) * 0.25) * 2.0);
	}

	// Each icon is centred horizontally on its point with its bottom edge 16 px below it; a new
	// bitmap is decoded for every point.
	public final void drawPoints(Canvas canvas,Paint paint) {
		List<CommonPoint> origi = new ArrayList<CommonPoint>();
		for (int i = 0; i < coordinates.size(); i++) {
			origi.add(new CommonPoint(coordinates.get(i).x, coordinates.get(i).y));
		}
		transformPoints(origi);
		for (int i = 0; i < origi.size(); i++) {
			MarkIcon markIcon = MarkIcon.create(context, MarkIcon.TYPE_MARK);
			Bitmap bm = markIcon.bitmap;
			float pointX;
			float pointY;
			pointX = (float) origi.get(i).x;
			pointY = (float) origi.get(i).y;
			canvas.drawBitmap(bm, pointX - bm.getWidth() / 2, pointY
					- bm.getHeight() + 8 * 2f, paint);
		}
	}

	// Places icons as drawPoints does, but for pending points and with pendingPaint.
	public final void drawPendingPoints(Canvas canvas,Paint paint) {
		List<CommonPoint> origi = new ArrayList<CommonPoint>();
		for (int i = 0; i < pendingPoints.size(); i++) {
			origi.add(new CommonPoint(pendingPoints.get(i).x,
					pendingPoints.get(i).y));

		}
		transformPoints(origi);
		for (int i = 0; i < origi.size(); i++) {
			MarkIcon markIcon = MarkIcon.create(context, MarkIcon.TYPE_MARK);
			Bitmap bm = markIcon.bitmap;
			float pointX;
			float pointY;
			pointX = (float) origi.get(i).x;
			pointY = (float) origi.get(i).y;
			canvas.drawBitmap(bm, pointX - bm.getWidth() / 2, pointY
					- bm.getHeight() + 8 * 2f, paint);
		}
	}

	// The shadow goes first so the red line covers it, then icons and labels; pending points come
	// last and appear above the route.
	public final void drawAll(Canvas canvas) {

		if (coordinates.size() >= 1) {
			drawShadowPath(canvas);
			drawRedPath(canvas);
			drawPoints(canvas,markPaint);
			drawDistanceLabels(canvas);
		}

		if (pendingPoints.size() >= 1) {
			drawPendingPoints(canvas,pendingPaint);
		}

	}

	// Returns null only for an empty list; any other index goes straight to get.
	public CommonPoint getPoint(int index) {

		CommonPoint pF = null;
		if (coordinates.size() == 0) {
			return null;
		}
		pF = coordinates.get(index);

		return pF;

	}
	
	//末尾点距离
	public double getSegmentDistance(int index){
		// Yards from the previous point to point index; zero for the first point or when fewer
		// than two points exist.
		if(index== 0|| coordinates.size() <= 1){
			return 0;
		}
		return GeoUtils2.distanceYards(coordinates.get(index-1).y, coordinates.get(index-1).x, coordinates.get(index).y, coordinates.get(index).x);
		
	}
}
