/*
 * Shows one draggable marker over a zoomable map image and turns its screen position into
 * geographic coordinates. initTrack must run first: it derives two reference corner coordinates
 * from the map window, stores the view matrix and resets the marker to the anchor. Each draw
 * converts the first committed point to screen space through GeoUtils2, centers the bitmap on it
 * and records the drawn spot in gpsXY. A touch near the marker starts a drag, and finger positions
 * are mapped back through the inverted matrix. commitPendingPoint rounds the pending coordinate to
 * six decimals and appends it to the committed list.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.playball.ResourceIconBitmap;

import java.util.ArrayList;
import java.util.List;

import app.track.view.MarkIcon;
import app.util.GeoUtils2;

public class GolfTrackView extends ImageView {

    public Context context;
    /**
     * Multiplier on half the bitmap height that updatePoint subtracts from y, so the converted
     * point lands above the raw touch.
     */
    public final float scale = 1.2f;
    public Paint paint;//画笔

    /**
     * onDraw acts on these two flags once and then clears both, so a caller sets them and
     * invalidates before the next frame.
     */
    public boolean needRestore = false;// 是否需要重概原有画布
    public boolean needReset = false;
    public boolean moveGolfMark = false;

    /**
     * Map image size used by the GeoUtils2 conversions; updateControlPoints replaces it with the
     * view size after deriving the corners.
     */
    public double canvasWidth = 0.0;
    public double canvasHeight = 0.0;
    public float bottomOffset = 0.0f;
    public float viewWidth = 0F;
    public float viewHeight = 0;
    public int topOffset = 0x30;

    /**
     * Geographic point waiting to be committed; updatePoint clears the list before adding, and
     * commitPendingPoint takes only index 0.
     */
    public ArrayList<CommonPoint> pendingPoints = new ArrayList<CommonPoint>();
    /**
     * Committed geographic points; only the first is converted and drawn, and getCurrentPoint
     * returns it, so the list must not be empty when read.
     */
    public ArrayList<CommonPoint> points = new ArrayList<CommonPoint>();

    /**
     * Reference corners passed to every GeoUtils2 conversion; initTrack sets them and
     * updateControlPoints overwrites them with the view window's corners.
     */
    public double rightPointY = 0;
    public double rightPointX = 0;

    public double leftPointY = 0;
    public double leftPointX = 0;


    /**
     * Geographic spot that commitNewPoint seeds as the first marker.
     */
    public double anchorY;
    public double anchorX;

    /**
     * Screen-space copy of the first point, rebuilt on each draw and read by isTouchingPoint; it
     * stays empty until the first draw.
     */
    public final List<CommonPoint> samplePoints = new ArrayList<CommonPoint>();


    /**
     * Top-left corner of the last drawn bitmap; commitPendingPoint feeds it back through
     * updatePoint, which can rewrite it in place.
     */
    public float[] gpsXY = new float[2];
    public int bitmapHeight;
    public float halfBitmapHeight;
    public float halfBitmapWidth;
    public Bitmap bitmap;

    public boolean touching = false;
    /**
     * Index into points that is being dragged, or -1 for none; only isTouchingPoint sets it, and
     * always to 0.
     */
    public int selectedIndex = -1;

    public float[] touchPoint = new float[2];

    /**
     * Transform between view touches and map pixels; while it is null, updatePoint and
     * isTouchingPoint change nothing.
     */
    public Matrix matrix = null;

    /**
     * The view height is taken from bottomSpacing, and the half sizes of the loaded bitmap are
     * cached for centering and touch offsets.
     */
    public GolfTrackView(Context context, float view_width, float orignialHeight, float bottomSpacing, int startYOffset) {
        super(context);
        this.context = context;
        initPaint();

        topOffset = startYOffset;
        viewWidth = view_width;
        viewHeight = bottomSpacing;

        ResourceIconBitmap bmr = ResourceIconBitmap.create(context, 4);
        bitmap = bmr.bitmap;
        bitmapHeight = bitmap.getHeight();
        halfBitmapHeight = bitmapHeight * 0.5f;
        halfBitmapWidth = bitmap.getWidth() * 0.5f;

    }

    /**
     * Order matters: updateControlPoints must see the map size set just above, and clearPoints
     * zeroes gpsXY, so the updatePoint call inside commitPendingPoint fails its x > 0 check and
     * the anchor itself is committed, rounded to six decimals.
     */
    public void initTrack(double orignialWidth, double _originialHeight, double right_border, double right_boundary, double left_border, double left_boundary, double offsetX, double offsetY, double northangle_y, double northangle_x, Matrix matrix) {
        this.rightPointY = right_border;
        this.rightPointX = right_boundary;
        this.leftPointY = left_border;
        this.leftPointX = left_boundary;
        this.anchorY = northangle_y;
        this.anchorX = northangle_x;
        canvasWidth = orignialWidth;
        canvasHeight = _originialHeight;
        this.matrix = matrix;

        updateControlPoints();

        clearPoints();
        commitNewPoint();
    }

    /**
     * First re-derives the pending point from the last drawn bitmap position, replacing any
     * pending entry when that adjusted position lies inside the view. Returns false and leaves
     * points unchanged when nothing is pending.
     */
    public boolean commitPendingPoint() {
        updatePoint(gpsXY, false, false);
        if (pendingPoints.size() > 0) {
            CommonPoint cp = new CommonPoint((Double) GeoUtils2.roundTo(pendingPoints.get(0).x, 6), (Double) GeoUtils2.roundTo(pendingPoints.get(0).y, 6));
            pendingPoints.clear();
            selectedIndex = -1;
            points.add(cp);
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    public void commitNewPoint() {
        pendingPoints.add(new CommonPoint(anchorX, anchorY));
        commitPendingPoint();
    }

    public void clearPoints() {
        pendingPoints.clear();
        points.clear();
        gpsXY[0] = gpsXY[1] = 0;
    }

    /**
     * Converts the top-right and bottom-left corners of a view-sized window from map pixels to
     * coordinates; the window is centered horizontally and lifted by bottomOffset. For example, a
     * 1000x800 map, a 600x400 view and offset 0 give the corners (800,200) and (200,600). The
     * first result goes to the left fields and the second to the right ones. Because the canvas
     * size is then shrunk to the view size, a second call would work from the view size, not the
     * map size.
     */
    public final void updateControlPoints() {
        float cw = viewWidth;
        CommonPoint lpwgs =
                GeoUtils2.inverseConvertCoordinate((int) canvasWidth, (int) canvasHeight,
                        cw + (int) (canvasWidth - cw) / 2, (int) (canvasHeight - viewHeight - bottomOffset) / 2, rightPointX, rightPointY, leftPointX, leftPointY);
        CommonPoint lpwgs2 = GeoUtils2.inverseConvertCoordinate((int) canvasWidth, (int) canvasHeight, (int) (canvasWidth - cw) / 2 + 0, viewHeight + (int) (canvasHeight - viewHeight - bottomOffset) / 2, rightPointX, rightPointY, leftPointX, leftPointY);
        leftPointY = lpwgs.y;
        leftPointX = lpwgs.x;
        rightPointY = lpwgs2.y;
        rightPointX = lpwgs2.x;

        canvasWidth = viewWidth;
        canvasHeight = viewHeight;
    }

    /**
     * Copies the first point rather than transforming it, so points keeps geographic values; this
     * throws when points is empty, which onDraw guards against.
     */
    public final void updateSamplePoints() {
        samplePoints.clear();
        samplePoints.add(new CommonPoint(points.get(0).x, points.get(0).y));
        transformPoints(samplePoints);
        double cx = samplePoints.get(0).x;
        double cy = samplePoints.get(0).y;
        // off-screen points fall back to a fixed spot near the bottom center
        if (cx < 0 || cx > canvasWidth || cy < 0 || cy > canvasHeight) {
            samplePoints.get(0).x = canvasWidth / 2.0;
            samplePoints.get(0).y = canvasHeight - 200;
        }
    }

    /**
     * Overwrites each element in place with its screen position for the current canvas size.
     */
    public void transformPoints(List<CommonPoint> points) {
        for (int i = 0; i < points.size(); i++) {
            CommonPoint p = GeoUtils2.convertCoordinate(canvasWidth, canvasHeight, points.get(i).x, points.get(i).y, rightPointX, rightPointY, leftPointX, leftPointY);
            points.get(i).x = p.x;
            points.get(i).y = p.y;
        }
    }

    /**
     * The canvas is restored only when needRestore is set, a pending needReset drops any drag
     * selection, and the marker is drawn only once a point is committed.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needRestore) {
            canvas.restore();
        }
        if (needReset) {
            selectedIndex = -1;
            moveGolfMark = false;
        }
        needRestore = false;
        needReset = false;
        if (points.size() > 0) {
            drawCurrentTrack(canvas);
        }
    }

    public final void drawCurrentTrack(Canvas canvas) {
        updateSamplePoints();
        drawBitmapAtPoint(canvas, paint);
    }


    /**
     * Offsets by half the bitmap so it is centered on the point, but the fallback spot is used as
     * the bitmap's top-left corner. The final position is kept in gpsXY for commitPendingPoint.
     */
    public final void drawBitmapAtPoint(Canvas canvas, Paint paint) {
        float px = (float) samplePoints.get(0).x - halfBitmapWidth;
        float py = (float) samplePoints.get(0).y - halfBitmapHeight;
        if (px < 0 || px > canvasWidth || py < 0 || py > canvasHeight) {
            px = (float) (canvasWidth / 2);
            py = (float) (canvasHeight - 200);
        }

        gpsXY[0] = px;
        gpsXY[1] = py;
        canvas.drawBitmap(bitmap, px, py, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint[0] = event.getX();
                touchPoint[1] = event.getY();
                if (isTouchingPoint(touchPoint)) {
                    touching = true;
                } else {
                    touching = false;
                }

                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY() - bitmapHeight * 2;
                    updatePoint(touchPoint, true, false);
                }
            default:
                break;
        }
        if (touching) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Subtracts topOffset plus 1.2 half bitmap heights from y; for example, topOffset 48 and a
     * 40-pixel bitmap give y minus 72. Inside the view, it writes the adjusted values back into
     * poU, maps them through the inverted matrix and converts them to coordinates. Outside the
     * view, or with no matrix, nothing changes and any pending point stays.
     */
    public void updatePoint(float[] poU, boolean enableClip, boolean createNewOne) {
        Matrix inverse = new Matrix();

        float x = poU[0];
        float y = poU[1] - topOffset - halfBitmapHeight * scale;

        if (y > 0 && y < viewHeight && x > 0 && x < viewWidth && matrix != null) {
            pendingPoints.clear();

            poU[0] = x;
            poU[1] = y;

            matrix.invert(inverse);
            inverse.mapPoints(poU);
            CommonPoint wgsPoint = GeoUtils2.inverseConvertCoordinate((int) canvasWidth, (int) canvasHeight, poU[0], poU[1], rightPointX, rightPointY, leftPointX, leftPointY);

            // while dragging, move the selected point instead of adding a pending one
            if (enableClip && selectedIndex != -1) {
                points.get(selectedIndex).x = wgsPoint.x;
                points.get(selectedIndex).y = wgsPoint.y;
                invalidate();
                return;
            }
            // A plain update drops the selection and replaces the pending point.
            selectedIndex = -1;
            pendingPoints.add(wgsPoint);
            invalidate();
        }
    }

    public CommonPoint getCurrentPoint() {
        return points.get(0);
    }

    public float[] getGpsXY() {
        return gpsXY;
    }

    public boolean getIsMoveGolfMark() {
        return moveGolfMark;
    }

    /**
     * Unlike updatePoint, only topOffset is subtracted from y. The mapped touch hits when it lies
     * within 1.5 times the flag icon height of the first sample point, so a 40-pixel icon gives a
     * 60-pixel radius. Inside the view poU is rewritten in place, and a hit sets selectedIndex to
     * 0.
     */
    public boolean isTouchingPoint(float[] poU) {

        if (matrix != null) {
            Matrix inverse = new Matrix();

            float x = poU[0];
            float y = poU[1] - topOffset;

            MarkIcon mark = MarkIcon.create(context, MarkIcon.TYPE_FLAG);

            int marksize = mark.bitmap.getHeight();
            if (y > 0 && y < viewHeight && x > 0 && x < viewWidth) {
                matrix.invert(inverse);
                poU[0] = x;
                poU[1] = y;
                inverse.mapPoints(poU);
                if (samplePoints.size() == 0)
                    return false;
                CommonPoint cp = samplePoints.get(0);

                if (Math.sqrt((cp.x - poU[0]) * (cp.x - poU[0]) + (cp.y - poU[1]) * (cp.y - poU[1])) <= marksize * 1.5f) {
                    selectedIndex = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Bitmap filtering smooths the scaled marker; the initializer block calls the enclosing view's
     * setLayerType, which switches the view to a software layer.
     */
    public final void initPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG) {
            {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        };
    }
}
