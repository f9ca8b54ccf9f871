/*
 * Draws one side of a scorecard as a grid with one column per hole plus a final totals column, and
 * maps touches back to a row and column. setCardData picks the front or back hole list from the
 * card bean, sets holeCount to its size plus one and invalidates the view. onDraw then paints
 * background bands, hole and score text, status icons and grid lines, in that order. Each text
 * pass reads the hole list by column index, and in the totals column the index is past the list's
 * end and throws, so its catch block draws the side's total string from the card bean instead.
 * Every touch event stores its coordinates, which getTouchTarget later turns into a row and
 * column.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.watchscore.beans.LandScapeCardBean;
import com.caldelio.Smarthelper.team.watchscore.beans.LandScapeScoresBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;

import chart.CanvasPrimitives;
import chart.DefaultCanvasPrimitives;

import java.util.List;

public class WatchSDCardPersonalView extends View implements View.OnTouchListener {
    public final String tag = WatchSDCardPersonalView.class.getSimpleName();

    public final float parTextRatio = 0.7F;
    public final float twoDigitOffset = 0.35F;
    public final float twoDigitScoreOffset = 0.28F;
    public final float threeDigitOffset = 0.2F;
    public final float fourDigitOffset = 0.18F;
    public final float textBaselineRatio = 0.65F;
    public final float defaultOffset = 0.4F;
    public final float oneDigitScoreOffset = 0.35F;

    public Context context;

    public Paint gridPaint;
    public Paint fillPaint;
    public TapGestureListener gestureDetector;
    public CanvasPrimitives canvasHelper;

    public Paint textPaint;
    public Paint bitmapPaint;

    public Bitmap hitLeftBitmap;
    public Bitmap hitRightBitmap;
    public Bitmap hitMiddleBitmap;
    public Bitmap girBitmap;
    public Bitmap normalRecordBitmap;
    public Bitmap specialRecordBitmap;

    /**
     * Coordinates of the latest touch event, overwritten on every event and read by getTouchTarget
     * and getTouchedHoleIndex.
     */
    public float touchX;
    public float touchY;
    public LandScapeCardBean cardBean;
    public boolean isFrontSide;

    public float viewWidth;
    /**
     * Full height of the vertical grid lines; the band heights below set where each row sits.
     */
    public float gridHeight;
    /**
     * Height of the top band that holds hole numbers; every row's Y position is offset from it.
     */
    public float topMargin;
    public float headerHeight;
    public float rowHeight;
    public float rowSpacing;
    /**
     * Column count: hole entries on the chosen side plus one totals column; stays 0 until
     * setCardData runs.
     */
    public int holeCount;

    public WatchSDCardPersonalView(Context context, float viewWidth, float canvasHeight, float topMargin,
                                   float headerHeight, float rowHeight, float rowSpacing) {
        super(context);
        // Must be set before initPaints, which decodes the icon bitmaps through
        // context.getResources().
        this.context = context;
        initPaints();

        this.gridHeight = canvasHeight;
        this.viewWidth = viewWidth;
        this.topMargin = topMargin;
        this.headerHeight = headerHeight;
        this.rowHeight = rowHeight;
        this.rowSpacing = rowSpacing;
        gestureDetector = new TapGestureListener();
        canvasHelper = new DefaultCanvasPrimitives();

        // The view is its own touch listener; onTouch forwards each event to the tap listener.
        setOnTouchListener(this);
    }

    public WatchSDCardPersonalView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    public WatchSDCardPersonalView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Records the event position on the outer view and returns false, so onTouch reports the event
     * as not consumed.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            setTouchX(WatchSDCardPersonalView.this, e.getX());
            setTouchY(WatchSDCardPersonalView.this, e.getY());
            return false;
        }
    }

    public static void setTouchX(WatchSDCardPersonalView view, float x) {
        view.touchX = x;
    }

    public static void setTouchY(WatchSDCardPersonalView view, float y) {
        view.touchY = y;
    }

    /**
     * @return 被点中的字段所在区域（0：表示没点中，1：表示点中第一行，2：表示点中第二行）|被点中的列索引（-1表示没点中）
     */
    public int[] getTouchTarget() {
        // Row 0 means the header or a miss, 1 the band from the header's bottom to the end of the
        // fourth spacing band, and 2 anything lower. A tap in the totals column gives {0, -1} in
        // any row.
        Logger.error(tag, "--->currentx--->" + touchX);
        Logger.error(tag, "--->currentY--->" + touchY);

        int[] target = new int[2];
        // Example: topMargin 40, headerHeight 40, rowHeight 60 and rowSpacing 40 put row 1 at Y
        // 80..300, so Y 320 gives row 2. With viewWidth 500 and holeCount 10 each column is 50
        // wide, so X 475 lands in column 9, the totals column, and the result is {0, -1}.
        if (touchY < topMargin + headerHeight) {
            target[0] = 0;
            target[1] = -1;
        } else if (touchY > topMargin + headerHeight && touchY < topMargin + headerHeight + rowHeight
                + 4 * rowSpacing) {
            target[0] = 1;
            // A -1 from getTouchedHoleIndex is returned as is, with the row still set to 1.
            target[1] = getTouchedHoleIndex();
            // The last column holds totals, not a hole, so a tap there counts as no hit.
            if (target[1] == holeCount - 1) {
                target[0] = 0;
                target[1] = -1;
            }
        } else {
            target[0] = 2;
            target[1] = getTouchedHoleIndex();
            if (target[1] == holeCount - 1) {
                target[0] = 0;
                target[1] = -1;
            }
        }
        return target;
    }

    /**
     * Splits viewWidth into holeCount equal columns and returns the one whose open interval
     * contains touchX. An X exactly on a column edge, or outside the view, yields -1.
     */
    public final int getTouchedHoleIndex() {
        float holeWidth = viewWidth / holeCount;
        for (int i = 0; i < holeCount; i++) {
            if (touchX > i * holeWidth && touchX < (i + 1) * holeWidth) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Paints stacked horizontal bands from top to bottom: a dark band for hole numbers, a light
     * grey header for pars, a white score row of rowHeight, then five rowSpacing bands alternating
     * grey and white.
     */
    public final void drawBackground(Canvas canvas) {
        fillPaint.setColor(Color.parseColor("#393C43"));
        canvasHelper.drawRect(canvas, 0, topMargin, 0, viewWidth, fillPaint);

        fillPaint.setColor(Color.parseColor("#C3C6CC"));
        canvasHelper.drawRect(canvas, topMargin, topMargin + headerHeight, 0, viewWidth, fillPaint);

        fillPaint.setColor(Color.WHITE);
        canvasHelper.drawRect(canvas, topMargin + headerHeight, topMargin + headerHeight + rowHeight, 0, viewWidth,
                fillPaint);
        fillPaint.setColor(Color.parseColor("#F6F6F6"));
        canvasHelper.drawRect(canvas, topMargin + headerHeight + rowHeight, topMargin + headerHeight + rowHeight
                + rowSpacing, 0, viewWidth, fillPaint);
        fillPaint.setColor(Color.WHITE);
        canvasHelper.drawRect(canvas, topMargin + headerHeight + rowHeight + rowSpacing, topMargin + headerHeight
                + rowHeight + 2 * rowSpacing, 0, viewWidth, fillPaint);
        fillPaint.setColor(Color.parseColor("#F6F6F6"));
        canvasHelper.drawRect(canvas, topMargin + headerHeight + rowHeight + 2 * rowSpacing, topMargin + headerHeight
                + rowHeight + 3 * rowSpacing, 0, viewWidth, fillPaint);
        fillPaint.setColor(Color.WHITE);
        canvasHelper.drawRect(canvas, topMargin + headerHeight + rowHeight + 3 * rowSpacing, topMargin + headerHeight
                + rowHeight + 4 * rowSpacing, 0, viewWidth, fillPaint);
        fillPaint.setColor(Color.parseColor("#F6F6F6"));
        canvasHelper.drawRect(canvas, topMargin + headerHeight + rowHeight + 4 * rowSpacing, topMargin + headerHeight
                + rowHeight + 5 * rowSpacing, 0, viewWidth, fillPaint);
        fillPaint.setColor(Color.parseColor("#F6F6F6"));

        // The last call covers the rightmost tenth of the width in grey, from the header's bottom
        // down through the fourth spacing band.
        canvasHelper.drawRect(canvas, topMargin + headerHeight, topMargin + headerHeight + rowHeight + 4 * rowSpacing,
                viewWidth * 0.9f, viewWidth, fillPaint);
    }

    /**
     * Draws the icon rows: fairway hit direction in the second spacing band, green-in-regulation
     * in the third and record type in the fifth. It uses textPaint as drawHoleInfo left it, so it
     * must run after that method.
     */
    public final void drawScores(Canvas canvas) {
        List<LandScapeScoresBean> scoresList = (isFrontSide ? cardBean.frontScoreBeans : cardBean.behindScoreBeans);

        for (int i = 0; i < holeCount; i++) {
            try {
                Bitmap firHit = null;
                // hitDirection -1, -2 and 1 select the left, middle and right icons; any other
                // value leaves the cell with an empty text draw.
                if (scoresList.get(i).hitDirection == -1) {
                    firHit = hitLeftBitmap;
                } else if (scoresList.get(i).hitDirection == -2) {
                    firHit = hitMiddleBitmap;
                } else if (scoresList.get(i).hitDirection == 1) {
                    firHit = hitRightBitmap;
                }
                if (firHit != null) {
                    // The X passed is the column's centre, (i + 0.5) column widths from the left.
                    canvasHelper.drawBitmap(canvas, (i + 0.5f) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 1.5f * rowSpacing, firHit, bitmapPaint);
                } else {
                    canvasHelper.drawText(canvas, (i + 0.4f) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 1.65f * rowSpacing, "", textPaint);
                }
            } catch (Exception e) {
                // Reached in the totals column, where get(i) is past the list's end. The side's
                // fairway-hit total is drawn unless the side's score total is the string "0".
                String score = (isFrontSide ? cardBean.frontScores : cardBean.behindScores);
                if (!score.equals("0")) {
                    String hit = isFrontSide ? cardBean.frontPortHit : cardBean.behindPortHit;
                    float scaleX = measureTextOffset(hit, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 1.65f * rowSpacing, hit, textPaint);
                }
            }
        }
        // Runs to size + 1, which equals holeCount, so the last pass lands in the catch and draws
        // the side's GIR total.
        for (int i = 0; i < scoresList.size() + 1; i++) {
            try {
                Bitmap girBmp = null;
                if (scoresList.get(i).gir) {
                    girBmp = girBitmap;
                } else {
                    girBmp = null;
                }
                if (girBmp != null) {
                    canvasHelper.drawBitmap(canvas, (i + 0.5f) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 2.5f * rowSpacing, girBmp, bitmapPaint);
                } else {
                    canvasHelper.drawText(canvas, (i + 0.4f) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 2.65f * rowSpacing, "", textPaint);
                }
            } catch (Exception e) {
                String score = (isFrontSide ? cardBean.frontScores : cardBean.behindScores);
                if (!score.equals("0")) {
                    String gir = isFrontSide ? cardBean.frontPortGir : cardBean.behindPortGir;
                    float scaleX = measureTextOffset(gir, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 2.65f * rowSpacing, gir, textPaint);
                }
            }

        }
        // Runs only to the list size, so this row gets no totals cell; recordType 1 picks the
        // special icon and every other value picks the normal one.
        for (int i = 0; i < scoresList.size(); i++) {
            try {
                Bitmap opera;
                if (scoresList.get(i).recordType == 1) {
                    opera = specialRecordBitmap;
                } else {
                    opera = normalRecordBitmap;
                }
                if (opera != null) {
                    canvasHelper.drawBitmap(canvas, (i + 0.5f) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 4.5f * rowSpacing, opera, bitmapPaint);
                } else {
                    canvasHelper.drawText(canvas, (i + 0.4f) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + 4.65f * rowSpacing, "", textPaint);
                }
            } catch (Exception e) {
                String recordType = isFrontSide ? cardBean.frontPortGir : cardBean.behindPortGir;
                float scaleX = measureTextOffset(recordType, false);
                canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                        + rowHeight + 3.65f * rowSpacing, recordType, textPaint);
            }
        }

    }

    /**
     * Draws a full-height line at each column's left edge, x = i × viewWidth / holeCount; no line
     * is drawn at the right edge of the last column.
     */
    public final void drawGridLines(Canvas canvas) {
        for (int i = 0; i < holeCount; i++) {
            canvasHelper
                    .drawLine(canvas, i * (viewWidth / holeCount), 0, i * (viewWidth / holeCount), gridHeight, gridPaint);
        }
    }

    /**
     * Writes five text rows with textPaint, changing its colour and size between passes. These are
     * white hole serials in the top band, black pars in the header, large scores in the score row,
     * putts in the first spacing band and penalties in the fourth. Scores, putts and penalties
     * stay blank for holes whose score is 0.
     */
    public final void drawHoleInfo(Canvas canvas) {
        List<LandScapeScoresBean> list;
        if (isFrontSide) {
            list = cardBean.frontScoreBeans;
        } else {
            list = cardBean.behindScoreBeans;
        }
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize((float) CommonUtils.scaleByDensity(26, context));
        for (int i = 0; i < holeCount; i++) {
            try {
                // X is the column's left edge plus a fraction of its width from measureTextOffset,
                // so shorter strings start further right.
                float scaleX = measureTextOffset(list.get(i).holeSerial, false);
                canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin * 0.65f,
                        list.get(i).holeSerial, textPaint);

            } catch (Exception e) {

                // The totals column shows the side's label from string resources in place of a
                // hole serial.
                if (isFrontSide) {
                    String hole = CommonUtils.getStringResource(context, R.string.front_nine);
                    float scaleX = measureTextOffset(hole, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin * 0.65f, hole, textPaint);

                } else {
                    String hole = CommonUtils.getStringResource(context, R.string.back_nine);
                    float scaleX = measureTextOffset(hole, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin * 0.65f, hole, textPaint);
                }
            }
        }

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize((float) CommonUtils.scaleByDensity(25, context));
        for (int i = 0; i < holeCount; i++) {
            try {
                String holePar = String.valueOf(list.get(i).holePar);
                float scaleX = measureTextOffset(holePar, false);
                canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight * 0.7f,
                        holePar, textPaint);

            } catch (Exception e) {
                String holePar = isFrontSide ? cardBean.frontPars : cardBean.behindPars;
                float scaleX = measureTextOffset(holePar, false);
                canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight * 0.7f,
                        holePar, textPaint);
            }
        }

        // Scores pass true to measureTextOffset, which gives smaller offsets for one- and
        // two-digit strings at this larger text size.
        textPaint.setTextSize((float) CommonUtils.scaleByDensity(38, context));

        for (int i = 0; i < holeCount; i++) {
            try {
                if (list.get(i).scores != 0) {
                    String score = String.valueOf(list.get(i).scores);
                    float scaleX = measureTextOffset(score, true);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight * 0.65f, score, textPaint);
                }
            } catch (Exception e) {
                String score = isFrontSide ? cardBean.frontScores : cardBean.behindScores;
                float scaleX = measureTextOffset(score, true);
                // The side total is drawn only when it isn't the string "0".
                if (!score.equals("0")) {
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount),
                            topMargin + headerHeight + rowHeight * 0.65f, score, textPaint);
                }
            }
        }

        textPaint.setTextSize((float) CommonUtils.scaleByDensity(25, context));
        for (int i = 0; i < holeCount; i++) {
            try {
                // Putts are gated on the hole's score, not on the putt count, so a scored hole
                // with no putts shows 0.
                if (list.get(i).scores != 0) {
                    String puts = String.valueOf(list.get(i).puts);
                    float scaleX = measureTextOffset(puts, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + rowSpacing * 0.65f, puts, textPaint);
                }
            } catch (Exception e) {
                String score = isFrontSide ? cardBean.frontScores : cardBean.behindScores;
                if (!score.equals("0")) {
                    String puts = isFrontSide ? cardBean.frontPuts : cardBean.behindPuts;
                    float scaleX = measureTextOffset(puts, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + rowSpacing * 0.65f, puts, textPaint);
                }
            }
        }

        for (int i = 0; i < holeCount; i++) {
            try {
                if (list.get(i).scores != 0) {
                    String pleanty = String.valueOf(list.get(i).pleantys);
                    float scaleX = measureTextOffset(pleanty, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + rowSpacing * 3.65f, pleanty, textPaint);
                }
            } catch (Exception e) {
                String score = isFrontSide ? cardBean.frontScores : cardBean.behindScores;
                if (!score.equals("0")) {
                    String pleanty = isFrontSide ? cardBean.frontPleanty : cardBean.behindPleanty;
                    float scaleX = measureTextOffset(pleanty, false);
                    canvasHelper.drawText(canvas, (i + scaleX) * (viewWidth / holeCount), topMargin + headerHeight
                            + rowHeight + rowSpacing * 3.65f, pleanty, textPaint);
                }
            }
        }
    }

    /**
     * Returns the fraction of a column's width to add to its left edge before drawing, chosen by
     * string length. Example: "12" as a score gives 0.28, so in column 3 of width 50 the text
     * starts at 3.28 × 50 = 164; as a non-score it starts at 3.35 × 50 = 167.5. Length 0 or above
     * 4 falls back to 0.4, and the string must be non-null.
     */
    public final float measureTextOffset(String holeNumText, boolean isScore) {
        switch (holeNumText.length()) {
            case 1:
                if (isScore) {
                    return 0.35f;
                } else {
                    return 0.4f;
                }
            case 2:
                if (isScore) {
                    return 0.28f;
                } else {
                    return 0.35f;
                }
            case 3:
                return 0.2f;
            case 4:
                return 0.18f;
            default:
                return 0.4f;
        }
    }

    /**
     * Creates the paints and decodes the six icon bitmaps once per view. It reads context, so the
     * constructor sets that field first.
     */
    public final void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#dadada"));
        gridPaint.setStrokeWidth(1f);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);

        hitLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hit_firw_left);
        hitRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hit_firw_right);
        hitMiddleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hit_firw_middle);
        girBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wf_done_icon);
        normalRecordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.test_icon_complete);
        specialRecordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.det_icon3);
    }

    /**
     * Must be called before the view first draws, since the draw methods read cardBean and
     * holeCount. An empty hole list gives holeCount 1, which onDraw treats as nothing to draw.
     */
    public void setCardData(LandScapeCardBean cardBean, boolean isFrontSide) {
        this.isFrontSide = isFrontSide;
        this.cardBean = cardBean;
        holeCount = (isFrontSide ? cardBean.frontScoreBeans.size() : cardBean.behindScoreBeans.size()) + 1;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background bands come first so text and icons sit on top. drawHoleInfo runs before
        // drawScores because the latter reuses the text paint settings the former leaves. Grid
        // lines are drawn last, over everything.
        if (holeCount != 1) {
            drawBackground(canvas);
            drawHoleInfo(canvas);
            drawScores(canvas);
            drawGridLines(canvas);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onSingleTapUp(event);
    }
}
