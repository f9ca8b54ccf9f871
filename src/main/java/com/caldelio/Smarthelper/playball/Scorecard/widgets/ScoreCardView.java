/*
 * Renders a scorecard table onto a canvas. It has a header row of hole names, a par row, a score
 * row and five stat rows: difference from par, putts, fairway icon and rate, GIR icon and rate,
 * and penalties. One extra column on the right holds the totals. setScores stores the hole list,
 * sizes the columns and computes the totals before it requests a redraw; updateHole later swaps
 * one hole and takes its totals from the caller. onDraw refreshes the width from the screen, then
 * paints cell fills, text, icons and finally grid lines, all through a CanvasDrawer, while touch
 * events only record their coordinates.
 */
package com.caldelio.Smarthelper.playball.Scorecard.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.play.ShareAndFeedBackActivity;

import java.util.List;

import drawing.BasicCanvasDrawer;
import drawing.CanvasDrawer;
import drawing.OnWidthChangedListener;
import app.score.MatchScoreCalculator;

/**
 * @ 功能描述:   成绩卡View
 */
public class ScoreCardView extends View implements View.OnTouchListener {
    public Context context;
    public float lineWidth = 1f;//线的宽度
    /**
     * Height of the header band holding hole names; the par row starts at this y.
     */
    public float marginTop;
    public float viewHeight;
    public float viewWidth;
    /**
     * viewWidth divided by holeCount; recomputed in setScores and in updateWidth.
     */
    public float columnWidth;
    /**
     * Height of each of the five stat rows below the score row; their text sits at 0.65 of a row
     * and their icons at 0.5.
     */
    public float lineSpacing;
    /**
     * Height of the score row directly under the par row.
     */
    public float rowHeight;
    /**
     * Height of the par row.
     */
    public float tableHeight;
    public Paint fillPaint; //背景填充
    public Paint gridPaint;//网格
    public Paint textPaint; //文字
    public Paint bitmapPaint; //bitmap绘制
    /**
     * Number of holes plus one for the totals column; it stays 0 until setScores runs, and onDraw
     * draws nothing while it is 0.
     */
    public float holeCount;
    public List<HoleScore> scores;
    public CanvasDrawer drawer;
    public Bitmap birdieBitmap;//小鸟
    public Bitmap bogeyBitmap;
    public Bitmap girBitmap;
    public Bitmap eagleBitmap;
    public Bitmap badgeBitmap;
    /**
     * Receives every touch event from onTouch.
     */
    public TapListener tapListener;
    /**
     * Last touch position recorded through TapListener, in the view's own coordinates.
     */
    public float touchX;
    public float touchY;
    /**
     * Sums over the hole list from computeTotals, shown in the totals column; updateHole
     * overwrites score, putting and penalty but leaves par and over-par as last computed.
     */
    public int totalPar;
    public int totalOverPar;
    public int totalScore;
    public int totalPutting;
    public int totalPenalty;
    /**
     * Chooses the totals column header: the text_in string when true, text_out otherwise.
     */
    public boolean isBackNine;
    /**
     * Whole-number rates drawn as "NN%" in the totals column of the fairway and GIR rows.
     */
    public int fairwayPercent;
    public int girPercent;

    public final int zeroValue = 0;
    public final int twoValue = 2;
    public final int oneIntValue = 1;
    /**
     * Receives the new pixel width each time updateWidth resizes the view; may be null.
     */
    public OnWidthChangedListener widthListener;

    //颜色变量
    public final int colorLightBlue = Color.parseColor("#D0E0EC");
    public final int colorPaleCyan = Color.parseColor("#EAF7FA");
    public final int colorPeach = Color.parseColor("#FDE0D0");
    public final int colorCream = Color.parseColor("#FCF1D9");
    public final int colorNearBlack = Color.parseColor("#1B1B1B");
    public final int colorGray = Color.parseColor("#626262");
    public final int colorDarkGray = Color.parseColor("#323232");
    public final int colorMidGray = Color.parseColor("#939393");
    public final int colorWhite = Color.parseColor("#ffffff");
    public int courseId;
    public final String tagName = ScoreCardView.class.getSimpleName();
    public final int colorLightGray = Color.parseColor("#E5E5E5");

    /**
     * Builds a drawable scorecard with fixed row geometry. context is assigned before
     * initResources because the bitmaps are decoded through context.getResources(). viewWidth is
     * only a starting value, since updateWidth replaces it from the screen size on each draw.
     */
    public ScoreCardView(Context context, int courseId, float viewWidth, float viewHeight, float marginTop, float tableHeight, float rowHeight, float lineSpacing, OnWidthChangedListener widthListener) {
        super(context);
        // A plain View is otherwise flagged to skip onDraw.
        setWillNotDraw(false);
        this.context = context;
        initResources();
        this.courseId = courseId;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.marginTop = marginTop;
        this.tableHeight = tableHeight;
        this.rowHeight = rowHeight;
        this.lineSpacing = lineSpacing;
        this.widthListener = widthListener;
        drawer = new BasicCanvasDrawer();
        tapListener = new TapListener();
        // The view handles its own touch events and hands them to TapListener.
        this.setOnTouchListener(this);
    }

    /**
     * Creates the four paints and decodes five bitmaps; gridPaint takes its stroke from lineWidth,
     * whose field initializer has already run by the time the constructor calls this.
     */
    public final void initResources() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(colorWhite);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeWidth(lineWidth);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);
        // drawIcons maps DA values onto these: -1 draws this bitmap, -2 the one decoded into
        // eagleBitmap, 1 the one in bogeyBitmap.
        birdieBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fairwayhit_left_unselected);
        bogeyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fairwayhit_center);
        eagleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fairwayhit_right_unselected);
        girBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fairwayhit_gir);
        badgeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trace_type_flag);
    }


    /**
     * Must run before the first useful draw. The list reference itself is kept, so updateHole's
     * set call writes into the caller's list.
     */
    public void setScores(List<HoleScore> list, boolean isBackNine) {
        this.isBackNine = isBackNine;
        scores = list;
        // Example: nine holes give holeCount 10, and with viewWidth 700 each column is 70 pixels
        // wide.
        holeCount = scores.size() + oneIntValue;
        columnWidth = viewWidth / holeCount;
        // Totals are computed before invalidate so the redraw shows them; a Par that does not
        // parse as an integer throws out of this call.
        computeTotals();
        invalidate();
    }

    /**
     * Replaces the hole at index selected and takes the totals and rates as given instead of
     * recomputing them. selected must lie inside the list passed to setScores, or set throws.
     */
    public void updateHole(int selected, HoleScore holeScore, int TotalScore, int putting, int penalty, int fw, int gir) {
        totalScore = TotalScore;
        totalPutting = putting;
        fairwayPercent = fw;
        girPercent = gir;
        totalPenalty = penalty;
        scores.set(selected, holeScore);
        invalidate();
    }

    public final int oneValue = 1;
    public final int minusTwoValue = -2;
    public final int noneValue = -1;

    /**
     * Null, empty and "0" mean no score; any other text, numeric or not, counts as scored.
     */
    public boolean hasScore(String score) {
        if (score != null && !score.equals("0") && !score.equals("")) {
            return true;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Context is null only when a layout constructor was used; otherwise the width is
        // refreshed before any coordinate is computed.
        if (context != null) {
            updateWidth();
        }
        // Fills come first so text and icons land on top of them, and grid lines come last so they
        // stay visible over the fills.
        if (holeCount != 0) {
            drawScores(canvas);
            drawTexts(canvas);
            drawIcons(canvas);
            drawGridLines(canvas);
        }
    }

    public float getMarginLineWidth(){
        return lineWidth / 2;
    }

    public final float largeRatio = 0.7f;
    public final float smallRatio = 0.1f;
    public final float tinyRatio = 0.05f;
    public final float smallSpacingRatio = 0.3f;
    public final float textRatio = 0.28f;
    public final float midRatio = 0.65f;
    public final float wideRatio = 0.4f;
    public final float narrowRatio = 0.35f;

    // 绘制分割线
    public final void drawGridLines(Canvas canvas) {
        // Vertical lines sit at each column's left edge for columns 0 to holeCount-1, shifted left
        // by half a line width to center on the boundary. Horizontal lines follow under the header
        // and under the par row.
        int idx = 0;
        int i = 0;
        for (float column = i; column < holeCount; column++) {
            float height = viewHeight;
            if (column >= holeCount - oneIntValue) {
                height = viewHeight;
            }
            drawer.drawLine(canvas, (column * columnWidth) - (lineWidth / 2),
                    0f, (column * columnWidth) - (lineWidth / 2), height, gridPaint);
        }
        drawer.drawLine(canvas, 0, marginTop - lineWidth, viewWidth, marginTop - lineWidth, gridPaint);
        drawer.drawLine(canvas, 0, marginTop + tableHeight - lineWidth, viewWidth, marginTop + tableHeight - lineWidth, gridPaint);
        // Six more horizontal lines at lineSpacing steps below the par row, each raised by two
        // line widths.
        while (idx < 6) {
            drawer.drawLine(canvas, 0, marginTop + tableHeight + (idx + 1) * lineSpacing - 2 * lineWidth,
                    viewWidth, marginTop + tableHeight + (idx + 1) * lineSpacing - lineWidth * 2, gridPaint);
            idx++;
        }
    }

    /**
     * Returns a left offset as a fraction of columnWidth, so shorter strings start further right:
     * 1 char 0.4, 2 chars 0.3, 3 chars 0.1, 4 chars 0.05, anything else, including an empty
     * string, 0.4. Example: "4" in column 2 with 70-pixel columns is drawn at x = 70 * (2 + 0.4) =
     * 168. A null text throws NullPointerException.
     */
    public final float measureCharWidth(String text, boolean isBold) {
        int length = text.length();
        switch (length) {
            case 1:
                return 0.4f;   // 单字符/单数字
            case 2:
                return 0.3f;  // 两字符
            case 3:
                return 0.1f;   // 三字符
            case 4:
                return 0.05f;   // 四字符
            default:
                return 0.4f;
        }
    }

    // 绘制文字
    public final void drawTexts(Canvas canvas) {
        // 球洞
        textPaint.setColor(Color.WHITE);
        // Every row loop runs p over all columns, the totals column included. At p ==
        // scores.size(), scores.get throws IndexOutOfBoundsException and the catch block draws
        // that row's total or label. Any other exception in a hole column, such as a null field or
        // an unparsable number, also lands in the catch and draws the total in that column.
        final float textSize = 18f;
        textPaint.setTextSize(CommonUtils.dpToPx(textSize));
        for ( int p = 0; p <holeCount; p++) {
            try {
                float measuredWidth = measureCharWidth(scores.get(p).holeName, false);
                // Header text sits at 0.65 of the header height.
                drawer.drawText(canvas, columnWidth * (p + measuredWidth), marginTop * midRatio, scores.get(p).holeName, this.textPaint);
            } catch (Exception exc) {
                // Reached for the totals column and for any hole whose name is null.
                String holeText = isBackNine ? CommonUtils.getStringResource(context, R.string.text_in) : CommonUtils.getStringResource(context, R.string.text_out);
                float measuredWidth2 = measureCharWidth(holeText, false);
                drawer.drawText(canvas, columnWidth * (p + measuredWidth2), marginTop * midRatio, holeText, textPaint);
            }
        }
        // par
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CommonUtils.dpToPx(textSize));
        for (int p = 0; p < holeCount; p++) {

            try {
                String parText = String.valueOf(scores.get(p).Par);
                float parMeasuredWidth = measureCharWidth(parText, false);
                // Par text sits 70% of the way down the par row.
                drawer.drawText(canvas, columnWidth * (p + parMeasuredWidth), marginTop + tableHeight * 0.7f,
                        parText, textPaint);
            } catch (Exception exc2) {
                textPaint.setColor(Color.WHITE);
                // totalPar is not touched by updateHole, so it keeps the value from the last
                // setScores.
                String summaryText = String.valueOf(totalPar);
                float summaryMeasuredWidth = measureCharWidth(summaryText, false);
                drawer.drawText(canvas, columnWidth * (p + summaryMeasuredWidth), marginTop + tableHeight * 0.7f,
                        summaryText, textPaint);
            }
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(CommonUtils.dpToPx(textSize));
        for ( int p = 0; p < holeCount; p++) {
            try {
                HoleScore hs2 = scores.get(p);
                String scoreText = String.valueOf(hs2.Score);

                // An empty, "0" or null Score (String.valueOf turns null into "null") leaves the
                // cell blank.
                if (scoreText.equals("null") || scoreText.equals("0") || scoreText.equals("")) {
                    scoreText = "";
                } else {
                    int scoreInt = Integer.parseInt(scoreText);
                    int parInt = Integer.parseInt(hs2.Par);
                    // Scores two or more away from par switch to white text, the same cutoff at
                    // which drawScores moves to its second fill color for that direction. Example:
                    // score 6 on par 4 gives 2, so white.
                    if (Math.abs(scoreInt - parInt) >= 2) {
                        textPaint.setColor(Color.WHITE);
                    } else {
                        textPaint.setColor(Color.BLACK);
                    }
                }
                float scMeasuredWidth = measureCharWidth(scoreText, true);
                drawer.drawText(canvas, columnWidth * (p + scMeasuredWidth), marginTop + tableHeight + rowHeight * 0.65f,
                        scoreText, textPaint);
            } catch (Exception exc3) {
                textPaint.setColor(Color.WHITE);
                // formatScore blanks a total of 0, so an unplayed round shows an empty totals
                // cell.
                String formatted = formatScore(totalScore);
                float fmtWidth = measureCharWidth(formatted, true);
                drawer.drawText(canvas, columnWidth * (p + fmtWidth), marginTop + tableHeight + rowHeight * 0.65f,
                        formatted, textPaint);
            }
        }

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(CommonUtils.dpToPx(textSize));
        for (int p = 0; p < holeCount; p++) {
            try {
                String overParText;
                HoleScore hs = scores.get(p);
                String scoreStr = hs.Score;

                if (!TextUtils.isEmpty(scoreStr) && !TextUtils.equals("0", scoreStr) && !TextUtils.equals("null", scoreStr)) {
                    // Example: score 5 on par 4 gives "1" and score 3 gives "-1"; a non-numeric
                    // Score or Par throws and falls into the catch.
                    int diff = Integer.parseInt(hs.Score) - Integer.parseInt(hs.Par);
                    overParText = String.valueOf(diff);
                } else {
                    overParText = "";
                }

                float scoreMeasuredWidth = measureCharWidth(overParText, true);
                drawer.drawText(canvas, columnWidth * (p + scoreMeasuredWidth), marginTop + tableHeight + rowHeight + lineSpacing * 0.65f,
                        overParText, textPaint);
            } catch (Exception exc5) {
                // Totals for the over-par, putting and penalty rows appear only once some score
                // has been summed; a totalScore of 0 leaves them blank.
                if (totalScore != 0) {
                    textPaint.setColor(Color.WHITE);
                    String overPar = String.valueOf(totalOverPar);
                    float opMeasuredWidth = measureCharWidth(overPar, true);
                    drawer.drawText(canvas, columnWidth * (p + opMeasuredWidth), marginTop + tableHeight + rowHeight + lineSpacing * 0.65f,
                            overPar, textPaint);
                }
            }
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(CommonUtils.dpToPx(textSize));
        for ( int p = 0; p < holeCount; p++) {
            try {
                String scoreStr = String.valueOf(scores.get(p).Score);
                String puttText = "";
                // Putts are shown only for holes with a score, so a putt count on an unplayed hole
                // stays hidden.
                if (scoreStr != "null" && !scoreStr.equals("0") && !scoreStr.equals("")) {
                    puttText = String.valueOf(scores.get(p).Putting);
                }
                float puttWidth = measureCharWidth(puttText, true);
                drawer.drawText(canvas, columnWidth * (p + puttWidth), marginTop + tableHeight + rowHeight + lineSpacing * 1.65f,
                        puttText, textPaint);
            } catch (Exception exc7) {
                if (totalScore != 0) {
                    textPaint.setColor(Color.WHITE);
                    String puttTotal = String.valueOf(totalPutting);
                    float puttMW = measureCharWidth(puttTotal, true);
                    drawer.drawText(canvas, columnWidth * (p + puttMW), marginTop + tableHeight + rowHeight + lineSpacing * 1.65f,
                            puttTotal, textPaint);
                }
            }
        }
        // This row carries no per-hole text, since drawIcons puts bitmaps here. A value of 100% is
        // drawn at 16dp so its four characters fit the column.
        if (totalScore != 0) {
            String fairway = fairwayPercent + "%";
            float fwWidth = measureCharWidth(fairway, true);
            textPaint.setColor(Color.WHITE);
            if (fairwayPercent == 100) {
                textPaint.setTextSize(CommonUtils.dpToPx(16.0f));
            } else {
                textPaint.setTextSize(CommonUtils.dpToPx(textSize));
            }
            // holeCount - 1 is the totals column index; "85%" has three characters, so its offset
            // is 0.1.
            drawer.drawText(canvas, columnWidth * ((holeCount - 1) + fwWidth),
                    marginTop + tableHeight + rowHeight + lineSpacing * 2.65f, fairway, textPaint);
        }
        if (totalScore != 0) {
            textPaint.setColor(Color.WHITE);
            String girStr = girPercent + "%";
            float girMW = measureCharWidth(girStr, true);
            if (girPercent == 100) {
                textPaint.setTextSize(CommonUtils.dpToPx(16.0f));
            } else {
                textPaint.setTextSize(CommonUtils.dpToPx(textSize));
            }
            drawer.drawText(canvas, columnWidth * ((holeCount - 1) + girMW),
                    marginTop + tableHeight + rowHeight + lineSpacing * 3.65f, girStr, textPaint);
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(CommonUtils.dpToPx(textSize));
        for (int p = 0; p < holeCount; p++) {
            try {
                String ps = String.valueOf(scores.get(p).Score);
                String penaltyText = "";
                // Penalty counts are shown only for scored holes.
                if (ps != "null" && !ps.equals("0") && !ps.equals("")) {
                    penaltyText = String.valueOf(scores.get(p).Penalty);
                    if (p == holeCount - 1) {
                        textPaint.setColor(Color.WHITE);
                    } else {
                        textPaint.setColor(Color.BLACK);
                    }
                }
                float pnMW = measureCharWidth(penaltyText, false);
                drawer.drawText(canvas, columnWidth * (p + pnMW), marginTop + tableHeight + rowHeight + lineSpacing * 4.65f,
                        penaltyText, textPaint);
            } catch (Exception exc9) {
                if (totalScore != 0) {
                    textPaint.setColor(Color.WHITE);
                    String penaltyTotal = String.valueOf(totalPenalty);
                    float ptMW = measureCharWidth(penaltyTotal, true);
                    drawer.drawText(canvas, columnWidth * (p + ptMW), marginTop + tableHeight + rowHeight + lineSpacing * 4.65f,
                            penaltyTotal, textPaint);
                }
            }
        }


    }

    /**
     * Resets and rebuilds the totals from scores. For each hole, a Score that parses adds to
     * totalScore, and if positive, score minus par adds to totalOverPar; unparsable scores,
     * puttings and penalties count as 0. Par is parsed outside any try, so every hole needs a
     * numeric Par. Example: holes (5, par 4), (0, par 3), ("", par 4) give totalScore 5,
     * totalOverPar 1 and totalPar 11.
     */
    public final void computeTotals() {
        int zeroValue = 0;
        totalPar = zeroValue;
        totalOverPar = zeroValue;
        totalScore = zeroValue;
        totalPenalty = zeroValue;
        totalPutting = zeroValue;
        int idx = zeroValue;
        while (idx < scores.size()) {
            HoleScore hs2 = scores.get(idx);
            try {
                int sc = Integer.parseInt(hs2.Score);
                totalScore += sc;
                // A score of 0 marks an unplayed hole, so it adds nothing to over-par.
                if (sc > 0) {
                    totalOverPar += sc - Integer.parseInt(hs2.Par);
                }
            } catch (Exception exc) {
                totalScore += 0;
            }
            totalPar += Integer.parseInt(hs2.Par);
            try {
                totalPutting += Integer.parseInt(hs2.Putting);
            } catch (Exception exc2) {
                totalPutting += 0;
            }
            try {
                totalPenalty += Integer.parseInt(hs2.Penalty);
            } catch (Exception exc3) {
                totalPenalty += 0;
            }
            idx++;
        }
        // Both rates come from MatchScoreCalculator over the same list and are truncated by the
        // int cast.
        fairwayPercent = (int) new MatchScoreCalculator().calcFairwayRate(scores);
        girPercent = (int) new MatchScoreCalculator().calcGirRate(scores);
    }

    /**
     * Returns the score as text, or an empty string for 0; for example 41 gives "41".
     */
    public String formatScore(int score) {
        String result = String.valueOf(score);
        return result != null && !result.equals("null") && !result.equals("0") ? result : "";
    }

    // 绘制背景及成绩格底色
    public final void drawScores(Canvas canvas) {
        // Draws a fill over the header and par bands, a white cell plus a score mark tinted by
        // difference from par for each scored hole, and then the totals column. In these calls the
        // y bounds come before the x bounds, as the per-cell call with idx * columnWidth shows.
        int parInt;
        fillPaint.setColor(Color.parseColor("#63605B"));
        float headerBottom = marginTop;
        drawer.fillRect(canvas, zeroValue,
                headerBottom, zeroValue, viewWidth, fillPaint);
        fillPaint.setColor(Color.parseColor("#63605B"));
        float parTop = marginTop;
        drawer.fillRect(canvas, parTop, parTop + tableHeight,
                zeroValue, viewWidth, fillPaint);
        // Only hole columns are handled here, because holeCount - 1 leaves out the totals column.
        // Par is parsed with no try, so a non-numeric Par throws out of onDraw.
        for (int idx = zeroValue; idx < holeCount - 1.0f; idx++) {
            parInt = Integer.parseInt(scores.get(idx).Par);
            String scoreStr = scores.get(idx).Score;
            if (scoreStr != null && !scoreStr.equals("") && !scoreStr.equals("0")) {
                fillPaint.setColor(colorWhite);
                float viewHeight2 = marginTop + tableHeight;
                float columnWidthM = columnWidth;
                drawer.fillRect(canvas, viewHeight2,
                        (viewHeight2 + rowHeight), idx * columnWidthM,
                        columnWidthM * (idx + oneIntValue), fillPaint);
                // This local holds score minus par for the one hole, not the field of the same
                // name.
                int totalPar = Integer.parseInt(scoreStr) - parInt;
                // One color for exactly one under par and another for two or more under; over par
                // works the same way, and even par keeps white.
                if (totalPar < 0) {
                    if (Math.abs(totalPar) <= oneIntValue) {
                        fillPaint.setColor(-4596243);
                    } else {
                        fillPaint.setColor(-16681814);
                    }
                } else if (totalPar > 0) {
                    if (Math.abs(totalPar) <= oneIntValue) {
                        fillPaint.setColor(-330682);
                    } else {
                        fillPaint.setColor(-1353143);
                    }
                } else {
                    fillPaint.setColor(colorWhite);
                }
                float viewHeight3 = marginTop + tableHeight;
                float columnWidthM2 = columnWidth;
                drawer.drawScoreMark(canvas, viewHeight3,
                        (viewHeight3 + rowHeight), idx * columnWidthM2,
                        (idx + oneIntValue) * columnWidthM2, fillPaint);
            }
        }
        // White background for the totals column, from the score row down to the bottom of the
        // view.
        fillPaint.setColor(colorWhite);
        float totalTop = marginTop + tableHeight;
        float totalBottom = viewHeight;
        float totalRight = viewWidth;
        drawer.fillRect(canvas, totalTop, totalBottom,
                totalRight - columnWidth, totalRight, fillPaint);
        // Fills the right-most tenth of the width from the score row through the five stat rows.
        // With nine holes there are ten columns, so this is exactly the totals column, and its
        // totals are drawn in white on top.
        fillPaint.setColor(Color.parseColor("#63605B"));
        float statsTop = marginTop;
        drawer.fillRect(canvas, statsTop + tableHeight, statsTop + tableHeight + rowHeight
                + (lineSpacing * 5.0f), viewWidth * 0.9f, viewWidth, fillPaint);
    }

    /**
     * Draws per-hole bitmaps into the fairway row, chosen by DA, and the GIR row, chosen by Gir,
     * at half a column past each column's left edge. Exceptions are swallowed, including the index
     * overflow on the totals column and a non-numeric DA, so that column stays empty.
     */
    public final void drawIcons(Canvas canvas) {
        for (int i = 0; i < holeCount; i++) {
            Bitmap bit = null;
            try {
                String hn = scores.get(i).Score;
                int da = Integer.parseInt(scores.get(i).DA);
                // Holes with Par "3" or without a score get no fairway bitmap; DA values of -1, -2
                // and 1 each pick one, and any other value draws nothing.
                if (hasScore(hn) && da == noneValue && !scores.get(i).Par.equals("3")) {
                    bit = birdieBitmap;
                } else if (hasScore(hn) && da == minusTwoValue && !scores.get(i).Par.equals("3")) {
                    bit = eagleBitmap;
                } else if (hasScore(hn) && da == oneValue && !scores.get(i).Par.equals("3")) {
                    bit = bogeyBitmap;
                }

                // 如果有bit，则绘制图片，否则绘制空字符串
                if (bit != null) {
                    drawer.drawBitmap(canvas, viewWidth / holeCount * (i + 0.5f), marginTop + tableHeight + rowHeight + lineSpacing * 2.5f,
                            bit, bitmapPaint);
                } else {
                    // An empty string draws no glyphs, so this cell stays blank.
                    drawer.drawText(canvas, viewWidth / holeCount * (i + 0.4f), marginTop + tableHeight + rowHeight + lineSpacing * 2.65f,
                            "", textPaint);
                }

            } catch (Exception exc) {
            }
        }

        // 绘制GIR图标循环
        Bitmap gb = null;

        for (int i = 0; i < holeCount; i++) {
            try {
                // Only a Gir of exactly "1" shows the icon; a null Gir throws, which is swallowed.
                gb = scores.get(i).Gir.equals("1") ? girBitmap : null;
                if (gb != null) {
                    drawer.drawBitmap(canvas, viewWidth / holeCount * (i + 0.5f), marginTop + tableHeight + rowHeight + lineSpacing * 3.5f, gb, bitmapPaint);
                } else {
                    drawer.drawText(canvas, viewWidth / holeCount * (i + 0.4f), marginTop + tableHeight + rowHeight + lineSpacing * 3.65f, "", textPaint);
                }

            } catch (Exception exc) {
            }
        }
    }

    /**
     * Outside ShareAndFeedBackActivity the context must be an Activity, and the larger of the
     * usable width and height is taken, so a portrait screen uses its height. Inside that activity
     * the screen height is used. The view then takes 70% of that width: 1920 gives 1344, and with
     * holeCount 10 each column is 134.4 wide. The listener receives the width truncated to int.
     */
    public final void updateWidth() {
        int width = 0;
        if (!(this.context instanceof ShareAndFeedBackActivity)) {
            width = CommonUtils.getUsableSize((Activity) this.context).x;
            int height = CommonUtils.getUsableSize((Activity) this.context).y;
            if (width <= height) {
                width = height;
            }
        } else {
            width = CommonUtils.getScreenHeight(this.context);
        }
        // A width of 0 keeps the current size.
        if (width != 0 && this.viewWidth != width) {
            this.viewWidth = (width / 10.0f) * 7.0f;
            this.columnWidth = this.viewWidth / this.holeCount;
            if (this.widthListener != null) {
                this.widthListener.onWidthChanged((int) this.viewWidth);
            }
        }
    }

    /**
     * No GestureDetector is involved, so every touch event, not only a tap, reaches onSingleTapUp
     * and updates the position; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.tapListener.onSingleTapUp(motionEvent);
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Writes the event's coordinates onto the enclosing view through the static setters.
            ScoreCardView.setTouchX(ScoreCardView.this, motionEvent.getX());
            ScoreCardView.setTouchY(ScoreCardView.this, motionEvent.getY());
            return false;
        }
    }

    public static void setTouchX(ScoreCardView scoreCardView, float f) {
        scoreCardView.touchX = f;
    }

    public static void setTouchY(ScoreCardView scoreCardView, float f) {
        scoreCardView.touchY = f;
    }

    /**
     * These layout constructors skip initResources and the field setup, so context, paints, drawer
     * and bitmaps stay null. onDraw then skips updateWidth and draws nothing while holeCount is 0.
     */
    public ScoreCardView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public ScoreCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
