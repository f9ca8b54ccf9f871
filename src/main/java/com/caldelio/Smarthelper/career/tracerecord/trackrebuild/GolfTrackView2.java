/*
 * Shows a recorded golf track over a map image and lets touches add, insert, move or remove its
 * points. The points live in golfPoints as map coordinates. setMapping must first supply the map
 * size, corner coordinates and a transform matrix; the touch conversions are skipped while that
 * matrix is null. A touch passes through the inverse matrix and GeoUtils2.inverseConvertCoordinate
 * into pendingPoints, and a commit step rounds the first pending point to six decimals and moves
 * it into golfPoints. Each draw converts golfPoints to view positions in tracePointCache, then
 * draws a shadow and a gradient curve per segment, a marker per point and a distance label at each
 * curve's middle.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.track.view.MarkIcon;
import app.util.DisplayUtils;
import app.util.GeoUtils2;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.playball.ResourceIconBitmap;
import com.caldelio.helper.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"UseSparseArrays", "ResourceAsColor", "NewApi"})
public class GolfTrackView2 extends ImageView {
    // Matrix between view coordinates and the coordinates tracePointCache uses; it stays null
    // until setMapping stores one.
    public Matrix transformMatrix = null;
    // Index into golfPoints of the point hitTestPoint last found under a touch, or -1 for none;
    // placePoint with skipImage moves that point, and every commit resets it to -1.
    public int updateIndex = -1;
    // Half the width and height of the icon from ResourceIconBitmap.create(context, 4), added to a
    // location in addPendingPoint.
    public float selectedScreenX;
    public float selectedScreenY;
    // Height of the mark icon; placePoint subtracts 1.2 times this from a touch's y.
    public int markerHeight;
    public float viewHeight = 0.0F;
    public final float bl = 1.2F;
    public Bitmap golfBitmap;
    // Both flags are read once by the next onDraw and then cleared: isFrist makes it call
    // canvas.restore(), and needRecyle drops the selection and isMoveGolfMark.
    public boolean isFrist = false;
    public boolean needRecyle = false;
    public boolean isMoveGolfMark = false;
    public Bitmap flagBitmap;
    public final int RED = Color.parseColor("#ffff0000");
    // The alpha byte is zero, so the colored trail fades from opaque red to fully transparent
    // along each segment.
    public final int YELLOW = Color.parseColor("#00FFFF00");
    public final int BLACK = Color.parseColor("#ff000000");
    public final int TRANSPARENT_BLACK = Color.parseColor("#00000000");

    // Size of the full map as setMapping stores it; updateMapBounds then replaces it with the
    // view's width and height, which every later coordinate conversion uses.
    public double windowWidth = 0.0;
    public double windowHeight = 0.0;
    public float y_ = 0.0F;
    // windowWidht_ bounds touch x and clamps mapped x, while windowHeight_ is only the threshold
    // above which mapConnectPointToView clamps y.
    public float windowWidht_ = 0.0F;
    public float windowHeight_ = 0.0F;
    // Subtracted from a touch's y before the bounds test in placePoint and hitTestPoint.
    public int barHeight = 48;
    // screen position used by confirmPoint()
    public float[] cursor = new float[2];
    public TouchListener listener;
    public int iconsize = 40;
    public int ShadowwidthTrace = 3;
    public int widthTrace = 4;
    public Paint shadowTracePaint;
    public Paint colorTracePaint;
    public Paint imagePaiNT;
    public Paint flagPaint;

    public Paint borderPaint;
    public Paint textbitmapPaint;

    // point being placed, in map coordinates
    public ArrayList<CommonPoint> pendingPoints = new ArrayList<>();
    // recorded golf points, in map coordinates
    public ArrayList<CommonPoint> golfPoints = new ArrayList<>();
    // Corner coordinates passed to the GeoUtils2 conversions; after updateMapBounds, lon0/lat0
    // belong to the bottom-left and lon1/lat1 to the top-right of the visible area.
    public double lon0 = 0.0;
    public double lat0 = 0.0;
    public double lon1 = 0.0;
    public double lat1 = 0.0;
    // Fallback position that resetPendingToInitial commits.
    public double ix_ = 0.0;
    public double iy_ = 0.0;
    public double mapData;
    public double mapDrawingRotate;
    public int unitType = 1;
    public String unitName = "";

    // Scale factors for the curve bulge: getPF1 offsets a segment's middle by a tenth of sv, and
    // getPF by 0.4 of that.
    public final float ratio = 0.4F;
    public final int sd = 10;

    // golf points converted to view coordinates
    public final List<CommonPoint> tracePointCache = new ArrayList<>();
    public List<ConnectPoint> connectPoints;
    public ArrayList<ConnectPoint> greenPoints;
    // Last location handed to insertPendingPoint or commitPendingPoint.
    public float lastMoveX;
    public float lastMoveY;
    public Context ctx;

    public float[] coordinateUser = new float[2];
    // Passed to GeoUtils2.createTextBitmap for the labels; it stays null unless set from outside.
    public Typeface typeface;

    public GolfTrackView2(Context context, float wd, float wd1, float hd, int y) {
        super(context);
        ctx = context;
        // ctx is set first because scaleView reads it, and scaleView runs before initPaint because
        // the paints copy the scaled stroke widths.
        scaleView();
        initPaint();
        barHeight = y;
        windowWidht_ = wd;
        windowHeight_ = wd1;
        viewHeight = hd;
        markerHeight = MarkIcon.create(context, MarkIcon.TYPE_MARK).bitmap.getHeight();
        Bitmap flagIcon = ResourceIconBitmap.create(context, 4).bitmap;
        selectedScreenY = flagIcon.getHeight() * 0.5F;
        selectedScreenX = flagIcon.getWidth() * 0.5F;
        golfBitmap = MarkIcon.create(context, MarkIcon.TYPE_MARK).bitmap;
        flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qizhimark);
        // unitType 1 for imperial and 2 otherwise is passed to GeoUtils2.distanceInUnit in
        // drawText.
        if (UnitUtils.isImperial()) {
            unitType = 1;
        } else {
            unitType = 2;
        }
        unitName = UnitUtils.getUnitSystem();
    }

    // Replaces the pending point with the map position under location, shifted by half the icon
    // size, and drops the selection; location itself is only read. The shifted point goes through
    // the inverse of transformMatrix and then GeoUtils2.inverseConvertCoordinate with the current
    // bounds.
    public void addPendingPoint(float[] location) {
        Matrix tempMatrix = new Matrix();
        float adjustedX = location[0] + selectedScreenX;
        float adjustedY = location[1] + selectedScreenY;
        // Touches outside the view or before setMapping() supplies a matrix are ignored and leave
        // pendingPoints as it was.
        if (adjustedY > 0 && adjustedY < viewHeight && adjustedX > 0 && adjustedX < windowWidht_ && transformMatrix != null) {
            pendingPoints.clear();
            float[] touchPoint = {adjustedX, adjustedY};
            transformMatrix.invert(tempMatrix);
            tempMatrix.mapPoints(touchPoint);
            CommonPoint mapPoint = GeoUtils2.inverseConvertCoordinate((int) windowWidth, (int) windowHeight, touchPoint[0], touchPoint[1], lon0, lat0, lon1, lat1);
            updateIndex = -1;
            pendingPoints.add(mapPoint);
            invalidate();
        }
    }

    // Needs mapConnectPointToView to have filled tracePointCache; with fewer than two entries
    // nothing is drawn. Each segment is a quadratic curve shaped by getPF's control point, with a
    // black-to-transparent gradient from its start to its end.
    public final void drawTail(Canvas canvas) {
        for (int i = 1; i < tracePointCache.size(); i++) {
            Path cat = new Path();
            CommonPoint cl = tracePointCache.get(i - 1);
            CommonPoint cp = tracePointCache.get(i);
            cat.moveTo((float) cl.x, (float) cl.y);
            CommonPoint pointF = getPF(cl, cp);
            cat.quadTo((float) pointF.x, (float) pointF.y, (float) cp.x, (float) cp.y);
            LinearGradient linearGradient = new LinearGradient((float) cl.x, (float) cl.y, (float) cp.x, (float) cp.y,
                    BLACK, TRANSPARENT_BLACK, Shader.TileMode.MIRROR);
            shadowTracePaint.setShader(linearGradient);
            canvas.drawPath(cat, shadowTracePaint);
            canvas.drawPath(cat, shadowTracePaint);
        }
    }

    // Same walk as drawTail, but with getPF1's larger bulge and a red gradient; drawAll calls it
    // after drawTail, so it lies on top of the shadow.
    public final void drawTrail1(Canvas canvas) {
        for (int i = 1; i < tracePointCache.size(); i++) {
            Path cat = new Path();
            CommonPoint cl = tracePointCache.get(i - 1);
            CommonPoint cp = tracePointCache.get(i);
            cat.moveTo((float) cl.x, (float) cl.y);
            CommonPoint pointF = getPF1(cl, cp);
            cat.quadTo((float) pointF.x, (float) pointF.y, (float) cp.x, (float) cp.y);
            LinearGradient linearGradient = new LinearGradient((float) cl.x, (float) cl.y, (float) cp.x, (float) cp.y,
                    RED, YELLOW, Shader.TileMode.MIRROR);
            colorTracePaint.setShader(linearGradient);
            canvas.drawPath(cat, colorTracePaint);
        }
    }

    // Removes the point only when index is below the list size; the pending point is discarded
    // either way and the view redraws.
    public void removePoint(int index) {
        if (golfPoints.size() >= index + 1) {
            golfPoints.remove(index);
        }
        pendingPoints.clear();
        invalidate();
    }

    // Commits the first entry of pendingPoints, rounded to six decimals, and then empties the
    // whole list; that entry is (x, y) only when nothing else was pending. When isOnline has
    // values, its first one goes to the CommonPoint constructor as a third argument and the rest
    // are ignored.
    public void addPoint(double x, double y, int... isOnline) {
        pendingPoints.add(new CommonPoint(x, y));
        if (pendingPoints.size() > 0) {
            CommonPoint point = null;
            if (isOnline.length == 0) {
                point = new CommonPoint((double) GeoUtils2.roundTo(pendingPoints.get(0).x, 6), (double) GeoUtils2.roundTo(pendingPoints.get(0).y, 6));
            } else {
                point = new CommonPoint((double) GeoUtils2.roundTo(pendingPoints.get(0).x, 6), (double) GeoUtils2.roundTo(pendingPoints.get(0).y, 6), isOnline[0]);
            }
            pendingPoints.clear();
            updateIndex = -1;
            golfPoints.add(point);
            invalidate();
        }
    }

    // golfPoints and tracePointCache are read at the same index, which holds because drawAll
    // rebuilds the cache just before. Points whose ton is above 1 get alpha 150, others 255, and
    // each bitmap's bottom edge sits 16 pixels below its point. The last drawn position then goes
    // to setQuicklyHandleMarkPoint, so cursor follows the final point.
    public final void drawPoints(Canvas canvas, Paint paint) {
        int size = tracePointCache.size();
        float drawX = 0;
        float drawY = 0;

        for (int i = 0; i < size; i++) {
            drawX = (float) tracePointCache.get(i).x;
            drawY = (float) tracePointCache.get(i).y;
            if (golfPoints.get(i).ton > 1) {
                paint.setAlpha(150);
                canvas.drawBitmap(golfBitmap, drawX - golfBitmap.getWidth() / 2, drawY - golfBitmap.getHeight() + 16, paint);
            } else {
                paint.setAlpha(255);
                canvas.drawBitmap(golfBitmap, drawX - golfBitmap.getWidth() / 2, drawY - golfBitmap.getHeight() + 16, paint);
            }
        }
        setQuicklyHandleMarkPoint(drawX, drawY);
    }

    // Subtracts the bar height and 1.2 marker heights from the touch's y and writes the adjusted,
    // then inverse-mapped, values back into touchLocation. Example: with barHeight 48 and
    // markerHeight 50, a touch at y 300 is tested as 300 - 48 - 60 = 192. When skipImage is true
    // and hitTestPoint has selected a point, that golf point moves there with ton set to 0 and no
    // pending point is made; otherwise the result becomes the only pending point.
    public void placePoint(float[] touchLocation, boolean skipImage, boolean flagMark) {
        Matrix matrix = new Matrix();
        float rawX = touchLocation[0];
        float rawY = touchLocation[1] - barHeight - markerHeight * bl;
        if (rawY > 0 && rawY < viewHeight && rawX > 0 && rawX < windowWidht_ && transformMatrix != null) {
            pendingPoints.clear();
            touchLocation[0] = rawX;
            touchLocation[1] = rawY;
            transformMatrix.invert(matrix);
            matrix.mapPoints(touchLocation);
            CommonPoint point = GeoUtils2.inverseConvertCoordinate((int) windowWidth, (int) windowHeight, touchLocation[0], touchLocation[1],
                    lon0, lat0, lon1, lat1);
            if (skipImage) {
                if (updateIndex != -1) {
                    golfPoints.get(updateIndex).x = point.x;
                    golfPoints.get(updateIndex).y = point.y;
                    golfPoints.get(updateIndex).ton = 0;
                    invalidate();
                    return;
                }
            }
            updateIndex = -1;
            pendingPoints.add(point);
            invalidate();
        }
    }

    // Stores a cursor from which placePoint recovers a point one marker height above (x, y),
    // because placePoint's subtraction undoes everything here except the final minus markerHeight.
    // Example: y 200 with barHeight 48 and markerHeight 50 gives cursor y 258, which placePoint
    // turns into 150.
    public final void setQuicklyHandleMarkPoint(float x, float y) {
        cursor[0] = x;
        cursor[1] = y + barHeight + markerHeight * bl - markerHeight;
    }

    // Rebuilds tracePointCache from scratch, one view point per golf point in the same order,
    // using the bounds and view size left by updateMapBounds. Off-edge points are pulled inside
    // rather than dropped, so the cache always has as many entries as golfPoints.
    public final void mapConnectPointToView() {
        tracePointCache.clear();
        int size = golfPoints.size();
        for (int i = 0; i < size; i++) {
            CommonPoint holePoint = GeoUtils2.convertCoordinate(windowWidth, windowHeight, golfPoints.get(i).x, golfPoints.get(i).y,
                    lon0, lat0, lon1, lat1);
            double scaledX = holePoint.x;
            double scaledY = holePoint.y;
            // keep points that fall outside the view near its edges
            if (scaledX < 0) {
                scaledX = golfBitmap.getWidth() + 30;
            } else {
                if (scaledX > windowWidht_) {
                    scaledX = windowWidht_ - 30;
                }
            }
            // A negative y becomes the marker height plus 30, and a y above windowHeight_ becomes
            // viewHeight minus 100, so this clamp depends on both heights.
            if (scaledY < 0) {
                scaledY = golfBitmap.getHeight() + 30;
            } else {
                if (scaledY > windowHeight_) {
                    scaledY = viewHeight - 100;
                }
            }
            holePoint.x = scaledX;
            holePoint.y = scaledY;
            tracePointCache.add(holePoint);
        }
    }

    // Converts the touch with addPendingPoint and inserts the first pending point, rounded to six
    // decimals, at insertIndex, which must lie between 0 and the list size or ArrayList.add
    // throws. If the touch is rejected, a point that was already pending is inserted instead, and
    // nothing happens when none is pending. Both branches record the touch in lastMoveX and
    // lastMoveY; on a repeated location addPendingPoint gets a copy of the array.
    public void insertPendingPoint(float[] touchLocation, int insertIndex) {
        if (lastMoveX == touchLocation[0] && lastMoveY == touchLocation[1]) {
            float[] adjustedLocation = new float[]{touchLocation[0], touchLocation[1]};
            lastMoveX = touchLocation[0];
            lastMoveY = touchLocation[1];
            addPendingPoint(adjustedLocation);
        } else {
            lastMoveX = touchLocation[0];
            lastMoveY = touchLocation[1];
            addPendingPoint(touchLocation);
        }
        if (pendingPoints.size() > 0) {
            CommonPoint pendingPoint = new CommonPoint((double) GeoUtils2.roundTo(pendingPoints.get(0).x, 6), (double) GeoUtils2.roundTo(pendingPoints.get(0).y, 6));
            pendingPoints.clear();
            updateIndex = -1;
            golfPoints.add(insertIndex, pendingPoint);
            invalidate();
        }
    }


    // Same flow as insertPendingPoint, but the committed point is appended to the end of
    // golfPoints.
    public void commitPendingPoint(float[] location) {
        if (lastMoveX == location[0] && lastMoveY == location[1]) {
            float[] offsetPoint = new float[]{location[0], location[1]};
            lastMoveX = location[0];
            lastMoveY = location[1];
            addPendingPoint(offsetPoint);
        } else {
            lastMoveX = location[0];
            lastMoveY = location[1];
            addPendingPoint(location);
        }
        if (pendingPoints.size() > 0) {
            CommonPoint confirmedPoint = new CommonPoint((double) GeoUtils2.roundTo(pendingPoints.get(0).x, 6), (double) GeoUtils2.roundTo(pendingPoints.get(0).y, 6));
            pendingPoints.clear();
            updateIndex = -1;
            golfPoints.add(confirmedPoint);
            invalidate();
        }
    }

    public void setOnTouchEvent(TouchListener lis) {
        this.listener = lis;
    }

    // Keeps the caller's list itself rather than a copy, so later additions, removals and moves
    // made here change that list, and clearPoints empties it.
    public void setGolfPoints(ArrayList<CommonPoint> da) {
        golfPoints = da;
        invalidate();
    }

    public interface TouchListener {
        void onTouch(MotionEvent me);
    }

    // Every event goes to the listener first; ImageView then handles it and its result is
    // returned.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null)
            listener.onTouch(event);
        return super.onTouchEvent(event);
    }

    public void setGreenPoint(ArrayList<ConnectPoint> data) {
        this.greenPoints = data;
    }

    public void setP(List<ConnectPoint> data) {
        this.connectPoints = data;
    }

    // Returns the live list, so callers see and can change the recorded points directly.
    public ArrayList<CommonPoint> getRecordCoordinate() {
        return golfPoints;
    }

    // Places a pending point at cursor through placePoint and commits it, returning false only
    // when the position was rejected and nothing was pending. placePoint writes its adjusted and
    // inverse-mapped values into cursor, so cursor no longer holds the drawn position afterwards.
    public boolean confirmPoint() {
        placePoint(cursor, false, false);
        if (pendingPoints.size() > 0) {
            CommonPoint confirmedPoint = new CommonPoint((double) GeoUtils2.roundTo(pendingPoints.get(0).x, 6), (double) GeoUtils2.roundTo(pendingPoints.get(0).y, 6));
            pendingPoints.clear();
            updateIndex = -1;
            golfPoints.add(confirmedPoint);
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    public int getUpdateIndex() {
        return updateIndex;
    }

    // A ton of 0 makes drawPoints draw that marker at full alpha; index must be valid.
    public void updatePointStatus(int index) {
        golfPoints.get(index).ton = 0;
        invalidate();
    }

    // Returns the yards between the point at _roundIndex and the one before it, or 0 for index 0,
    // fewer than two points or an index past the end. Example: with three points, index 2 measures
    // from point 1 to point 2.
    public double getSegmentDistance(int _roundIndex) {
        double distance = 0;
        if (_roundIndex == 0) return distance;
        if (golfPoints.size() <= 1) return distance;
        if (golfPoints.size() <= _roundIndex) return distance;
        distance = GeoUtils2.distanceYards(golfPoints.get(_roundIndex - 1).x, golfPoints.get(_roundIndex - 1).y, golfPoints.get(_roundIndex).x, golfPoints.get(_roundIndex).y);
        return distance;
    }

    // Zeroing cursor makes placePoint reject it, since its x is not above 0. confirmPoint
    // therefore finds (ix_, iy_) still pending and adds it to golfPoints, rounded to six decimals.
    public void resetPendingToInitial() {
        cursor[0] = 0;
        cursor[1] = 0;
        pendingPoints.clear();
        pendingPoints.add(new CommonPoint(ix_, iy_));
        confirmPoint();
    }

    public boolean getIsMoveGolfMark() {
        return isMoveGolfMark;
    }

    // control point of the shadow curve between two view points
    public final CommonPoint getPF(CommonPoint a1, CommonPoint b1) {
        // Works out the apex of the curve and then its control point; the math matches getPF1
        // except that the bulge sz is scaled by ratio. With a1 = (0, 0), b1 = (100, 0) and sv =
        // 100, sz is 4, the apex is (50, -4) and the returned control point is (50, -8).
        double st = (a1.x + b1.x) * 0.5;
        double su = (a1.y + b1.y) * 0.5;
        double sv = GeoUtils2.distance(a1, b1);
        double sz = ((sv) / sd) * ratio;
        double sh = (b1.y - a1.y) / (b1.x - a1.x == 0 ? 0.1 : b1.x - a1.x);
        double sr = Math.sqrt(sz * sz + sv * 0.25 * sv);
        double sA = 1 + sh * sh;
        double sB = -2 * sh * (st + sh * su) - 2 * a1.y + 2 * a1.x * sh;
        double sC = -(sr * sr - (a1.x * a1.x) - (a1.y * a1.y) - ((st + sh * su) * (st + sh * su)) + (a1.x * 2 * (st + sh * su)));
        double sx1 = (-sB - Math.sqrt(sB * sB - 4 * sA * sC)) / (2 * sA);
        double sx2 = (-sB + Math.sqrt(sB * sB - 4 * sA * sC)) / (2 * sA);
        double sy1 = sx1 * (-sh) + (st + sh * su);
        double sy2 = sx2 * (-sh) + (st + sh * su);
        double skx, sky;

        if (b1.x >= a1.x) {
            if (sy1 >= sy2) {
                skx = sy1;
                sky = sx1;
            } else {
                skx = sy2;
                sky = sx2;
            }
        } else {
            if (sy1 <= sy2) {
                skx = sy1;
                sky = sx1;
            } else {
                skx = sy2;
                sky = sx2;
            }
        }
        return new CommonPoint((skx - (a1.x + b1.x) * 0.25) * 2, (sky - (a1.y + b1.y) * 0.25) * 2);
    }

    // control point of the colored curve between two view points
    public final CommonPoint getPF1(CommonPoint a1, CommonPoint b1) {
        double st = (a1.x + b1.x) * 0.5;
        double su = (a1.y + b1.y) * 0.5;
        double sv = GeoUtils2.distance(a1, b1);
        double sz = (sv) / sd;
        // Slope of the segment; a vertical segment uses 0.1 as its x difference instead of zero,
        // which gives a very steep slope.
        double sh = (b1.y - a1.y) / (b1.x - a1.x == 0 ? 0.1 : b1.x - a1.x);

        // When sv is the segment length, sr is the distance from a1 to the two points on the
        // perpendicular bisector that lie sz from the midpoint.
        double sr = Math.sqrt(sz * sz + sv * 0.25 * sv);
        // Quadratic for where the perpendicular bisector, written as x = -sh*y + (st + sh*su),
        // meets the circle of radius sr around a1. The unknown is y, so sx1 and sx2 hold y values
        // and sy1 and sy2 the matching x values.
        double sA = 1 + sh * sh;
        double sB = -2 * sh * (st + sh * su) - 2 * a1.y + 2 * a1.x * sh;
        double sC = -(sr * sr - (a1.x * a1.x) - (a1.y * a1.y) - ((st + sh * su) * (st + sh * su)) + (a1.x * 2 * (st + sh * su)));
        double sx1 = (-sB - Math.sqrt(sB * sB - 4 * sA * sC)) / (2 * sA);
        double sx2 = (-sB + Math.sqrt(sB * sB - 4 * sA * sC)) / (2 * sA);
        double sy1 = sx1 * (-sh) + (st + sh * su);
        double sy2 = sx2 * (-sh) + (st + sh * su);
        double skx, sky;

        // A segment going right picks the candidate with the larger x, one going left the
        // candidate with the smaller x; skx receives that x value and sky its y value. On a
        // horizontal segment both x values tie and the first root, with the smaller y, wins.
        if (b1.x >= a1.x) {
            if (sy1 >= sy2) {
                skx = sy1;
                sky = sx1;
            } else {
                skx = sy2;
                sky = sx2;
            }
        } else {
            if (sy1 <= sy2) {
                skx = sy1;
                sky = sx1;
            } else {
                skx = sy2;
                sky = sx2;
            }
        }
        // 2 * apex - midpoint is the control point that makes the quadratic curve pass through the
        // apex halfway, since the curve's middle is a quarter of each end plus half the control
        // point. Example: a1 = (0, 0), b1 = (100, 0) and sv = 100 give sz = 10, apex (50, -10) and
        // control point (50, -20).
        return new CommonPoint((skx - (a1.x + b1.x) * 0.25) * 2, (sky - (a1.y + b1.y) * 0.25) * 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // leftover debug trace, the results are not used
        new StringBuilder().append("onDraw CALLED! golfPoints.size=").append(golfPoints.size()).append(", visibility=")
                .append(getVisibility());
        new Throwable("CALLER TRACE");
        super.onDraw(canvas);
        // Both flags act for one draw only, as they are cleared before drawing.
        if (isFrist) {
            canvas.restore();
        }
        if (needRecyle) {
            updateIndex = -1;
            isMoveGolfMark = false;
        }
        isFrist = false;
        needRecyle = false;
        drawAll(canvas);
    }

    // tracePointCache is rebuilt first because every draw step, and a later hitTestPoint, reads
    // it. Shadow, colored curve, markers and labels go in that order so each lies over the
    // previous one, and pending points are drawn last, on top.
    public final void drawAll(Canvas canvas) {
        mapConnectPointToView();
        if (golfPoints.size() >= 1) {
            drawTail(canvas);
            drawTrail1(canvas);
            drawPoints(canvas, imagePaiNT);
            drawText(canvas);
        }
        if (pendingPoints.size() >= 1) {
            tempPoint(canvas, flagPaint);
        }
    }

    // Converts copies of the pending points so pendingPoints keeps its map coordinates, then draws
    // a newly created mark bitmap at each, anchored as in drawPoints.
    public final void tempPoint(Canvas canvas, Paint paint) {
        List<CommonPoint> arrayList1 = new ArrayList<>();
        float drawX = 0;
        float drawY = 0;
        int psize = pendingPoints.size();
        for (int i = 0; i < psize; i++) {
            arrayList1.add(new CommonPoint(pendingPoints.get(i).x, pendingPoints.get(i).y));
        }
        transformPoints(arrayList1);
        int size1 = arrayList1.size();
        for (int i = 0; i < size1; i++) {
            Bitmap bitmap = MarkIcon.create(ctx, MarkIcon.TYPE_MARK).bitmap;
            drawX = (float) arrayList1.get(i).x;
            drawY = (float) arrayList1.get(i).y;
            canvas.drawBitmap(bitmap, drawX - bitmap.getWidth() / 2, drawY - bitmap.getHeight() + 16, paint);
        }
    }

    // draws the distance label in the middle of each curve segment
    public final void drawText(Canvas canvas) {
        double textX, textY;
        for (int i = 0; i < golfPoints.size() - 1; i++) {
            CommonPoint currentPoint = tracePointCache.get(i);
            CommonPoint controlPoint = getPF1(tracePointCache.get(i), tracePointCache.get(i + 1));
            CommonPoint nextPoint = tracePointCache.get(i + 1);

            // The curve's halfway point is a quarter of each end plus half the control point,
            // which is the apex getPF1 picked, so the label's top-left corner sits on the drawn
            // curve.
            textX = currentPoint.x * 0.25 + controlPoint.x * 0.5 + nextPoint.x * 0.25;
            textY = currentPoint.y * 0.25 + controlPoint.y * 0.5 + nextPoint.y * 0.25;
            // The distance is computed from map coordinates in the unit chosen by unitType and
            // truncated to a whole number before unitName is appended, so 87.9 is shown as 87.
            double distance = GeoUtils2.distanceInUnit(golfPoints.get(i).x, golfPoints.get(i).y, golfPoints.get(i + 1).x, golfPoints.get(i + 1).y, unitType);
            Bitmap textBitmap = GeoUtils2.createTextBitmap((int) (distance) + unitName, iconsize, Color.WHITE, typeface);
            canvas.drawBitmap(textBitmap, (float) textX, (float) textY, textbitmapPaint);
        }
    }

    // Overwrites each entry's x and y in place, so callers must pass copies when they still need
    // the map values.
    public void transformPoints(List<CommonPoint> list) {
        for (int i = 0; i < list.size(); i++) {
            CommonPoint p1 = GeoUtils2.convertCoordinate(windowWidth, windowHeight, list.get(i).x, list.get(i).y,
                    lon0, lat0, lon1, lat1);
            list.get(i).x = p1.x;
            list.get(i).y = p1.y;
        }
    }

    public CommonPoint transformPoint(double lo, double lat) {
        return GeoUtils2.convertCoordinate(windowWidth, windowHeight, lo, lat,
                lon0, lat0, lon1, lat1);
    }

    // Selects the golf point under a touch by setting updateIndex and returns true, or returns
    // false and leaves updateIndex unchanged. Only barHeight is taken off y; the result is
    // inverse-mapped, written back into touchPoint and compared with tracePointCache, which must
    // be current. The hit radius is 1.5 flag heights, for example 60 for a 40-pixel flag, and the
    // search runs from the last point down, so a later point wins where markers overlap.
    public boolean hitTestPoint(float[] touchPoint) {
        if (transformMatrix != null) {
            Matrix matrix = new Matrix();
            float adjustedX = touchPoint[0];
            float adjustedY = touchPoint[1] - barHeight;
            int tapHeight = MarkIcon.create(ctx, MarkIcon.TYPE_FLAG).bitmap.getHeight();
            if (adjustedY > 0 && adjustedY < viewHeight && adjustedX > 0 && adjustedX < windowWidht_) {
                transformMatrix.invert(matrix);
                touchPoint[0] = adjustedX;
                touchPoint[1] = adjustedY;
                matrix.mapPoints(touchPoint);
                for (int j = tracePointCache.size() - 1; j >= 0; j--) {
                    CommonPoint mark = tracePointCache.get(j);
                    double distance = Math.sqrt((mark.x - touchPoint[0]) * (mark.x - touchPoint[0]) + (mark.y - touchPoint[1]) * (mark.y - touchPoint[1]));
                    if (distance <= tapHeight * 1.5F) {
                        updateIndex = j;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    // y0/x0 and y1/x1 are stored as lat0/lon0 and lat1/lon1, and iy/ix as the fallback position.
    // updateMapBounds runs only after all of them are stored because it reads them; the recorded
    // and pending points are then dropped, and no redraw is requested here.
    public void setMapping(final double windowWidth, final double windowHeight, double y0, double x0,
                         double y1, double x1, double iy, double ix, double mapData, double mapDrawingRotate_, Matrix matrix) {
        lat0 = y0;
        lon0 = x0;
        lat1 = y1;
        lon1 = x1;
        iy_ = iy;
        ix_ = ix;
        this.mapData = mapData;
        mapDrawingRotate = mapDrawingRotate_;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        transformMatrix = matrix;
        updateMapBounds();
        clearPoints();
    }

    // Also empties a list passed to setGolfPoints, because golfPoints may be that list; no redraw
    // is requested.
    public void clearPoints() {
        pendingPoints.clear();
        golfPoints.clear();
        cursor[0] = 0;
        cursor[1] = 0;
    }

    // narrows the map bounds from the full map size to the visible view area
    public final void updateMapBounds() {
        // The visible rectangle is centred horizontally in the full map and vertically within its
        // height minus y_; its top-right corner becomes lat1/lon1 and its bottom-left corner
        // lat0/lon0. Example: a 1200x2000 map with a 1000x1500 view and y_ 0 gives corners at
        // (1100, 250) and (100, 1750).
        CommonPoint xy = GeoUtils2.inverseConvertCoordinate((int) windowWidth, (int) windowHeight,
                (int) (windowWidth - windowWidht_) / 2 + windowWidht_, (int) (windowHeight - viewHeight - y_) / 2,
                lon0, lat0, lon1, lat1);
        CommonPoint xy1 = GeoUtils2.inverseConvertCoordinate((int) windowWidth, (int) windowHeight,
                (int) (windowWidth - windowWidht_) / 2,
                viewHeight + (int) (windowHeight - viewHeight - y_) / 2,
                lon0, lat0, lon1, lat1);
        lat1 = xy.y;
        lon1 = xy.x;
        lat0 = xy1.y;
        lon0 = xy1.x;
        // The view size replaces the map size, so calling this again without fresh values from
        // setMapping would narrow an area that is already narrowed.
        windowWidth = windowWidht_;
        windowHeight = viewHeight;
    }

    public void clearPendingPoints() {
        pendingPoints.clear();
        invalidate();
    }

    // Returns null only for an empty list; any other out-of-range index throws.
    public CommonPoint getGolfPoint(int index) {
        if (golfPoints.size() == 0)
            return null;
        return golfPoints.get(index);
    }

    // Reads the cache from the last draw, so it can lag behind golfPoints until the next draw.
    public CommonPoint getScreenPoint(int index) {
        return tracePointCache.get(index);
    }

    // Rescales the current sizes to density pixels, rounded down, so it must run once, before
    // initPaint copies the stroke widths.
    public final void scaleView() {
        iconsize = (int) Math.floor(DisplayUtils.scaleForDensity(iconsize, ctx));
        ShadowwidthTrace = (int) Math.floor(DisplayUtils.scaleForDensity(ShadowwidthTrace, ctx));
        widthTrace = (int) Math.floor(DisplayUtils.scaleForDensity(widthTrace, ctx));
    }

    // Each paint is an anonymous Paint subclass set up in an instance initializer. setLayerType is
    // not a Paint method, so inside those initializers it resolves to this view's own setLayerType
    // and puts the view on a software layer.
    public final void initPaint() {
        shadowTracePaint = new Paint() {
            {
                setColor(BLACK);
                setAntiAlias(true);
                setStrokeCap(Cap.ROUND);
                setStrokeWidth(ShadowwidthTrace);
                setStyle(Paint.Style.STROKE);
                // The alpha is set after the color because setColor also replaces the alpha.
                setAlpha(80);
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        };

        colorTracePaint = new Paint() {
            {
                setColor(RED);
                setAntiAlias(true);
                setStrokeCap(Cap.ROUND);
                setStrokeWidth(widthTrace);
                setStyle(Paint.Style.STROKE);
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        };

        imagePaiNT = new Paint(Paint.FILTER_BITMAP_FLAG) {
            {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        };

        flagPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
            {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        };

        borderPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
            {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                setColor(BLACK);
                setStrokeWidth(4);
                setStyle(Paint.Style.STROKE);
            }
        };

        textbitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG) {
            {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                setColor(Color.WHITE);
                setTextSize(45);
                setFakeBoldText(true);
                setTextAlign(Align.CENTER);
            }
        };
    }
}
