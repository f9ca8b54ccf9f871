/*
 * Renders the scorecard body as a grid below a thin grey strip, with one column per hole score
 * plus a final totals column and one row per entry of the score_type array. setUpData stores the
 * scores and totals, sizes the grid through initCardSize and requests a redraw, so it must run
 * before the first draw. Every touch event stores its coordinates through the nested listener, and
 * clickInCard later maps the stored X to a hole column. Drawing goes through a
 * ScorecardBodyDrawer, which holds the Paints.
 */
package com.caldelio.Smarthelper.voo.live.track.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.bean.ResultScorecardClick;
import com.caldelio.Smarthelper.voo.live.track.bean.ScorecardBodyScores;
import com.caldelio.common.utils.Logger;

import java.util.List;

public class ScorecardBodyView extends View implements View.OnTouchListener {

    private float mWidth, mHeight;
    /**
     * GRAYVIEWH is the height of the grey strip that every row is offset by; MARGIN is extra width
     * that goes only to the totals column.
     */
    private float GRAYVIEWH = 10, MARGIN = 10;
    /**
     * 线宽
     */
    private final float thinLineWidth = 2, fatLineWidth = 3;
    private final int TOPGRAYCOLOR = Color.parseColor("#716D65");
    private final int THINLINECOLOR = Color.parseColor("#eeeeee");
    private final int FATLINECOLOR = Color.parseColor("#A6A6A6");
    private ScorecardDrawI.ScoreCardBodyDraw mDrawer;
    private int mBodyWidth;// 标准列宽
    private int mEndWidth;// 末列宽度
    private int mBodyHeight;// 标准高度
    private int mColumnSize;
    private int mRowSize;
    private String mTotalPar, mTotalScore, mTotalStatus;// 总par值、总杆数、总状态

    private List<ScorecardBodyScores> mScores;
    private Context mContext;
    private CustomGestureListener mGestureDetector;
    /**
     * Chooses the totals label in the last column: out_all when true, in_all otherwise.
     */
    private boolean mOut;

    public ScorecardBodyView(Context context, float width, float height) {
        super(context);
        mWidth = width;
        mHeight = height;
        initBaseData(context);
    }

    public ScorecardBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBaseData(context);
    }

    public ScorecardBodyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBaseData(context);
    }

    public void initBaseData(Context context) {
        mContext = context;
        setWillNotDraw(false);
        mDrawer = new ScorecardBodyDrawer();
        mDrawer.initPaints(context);
        setBackgroundColor(Color.WHITE);
        mGestureDetector = new CustomGestureListener();
        setOnTouchListener(this);
        // The row count comes from the score_type array, while the cell content switch in doDraw
        // handles row indexes 0 to 3 only.
        mRowSize = context.getResources().getStringArray(R.array.score_type).length;
    }

    private float mCurrentX;

    public static void setCurrentX(ScorecardBodyView mView, float mCurrentX) {
        mView.mCurrentX = mCurrentX;
    }

    private float mCurrentY;

    public static void setCurrentY(ScorecardBodyView mView, float mCurrentY) {
        mView.mCurrentY = mCurrentY;
    }

    /**
     * onTouch calls onSingleTapUp directly for every MotionEvent, not through a GestureDetector,
     * so the stored coordinates are those of the latest down, move or up event.
     */
    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            setCurrentX(ScorecardBodyView.this, event.getX());
            setCurrentY(ScorecardBodyView.this, event.getY());
            return false;
        }
    }

    /**
     * 坐标转换逻辑
     */
    private int computerIndex() {
        int clickIndex = -1;
        // Stopping at mColumnSize - 1 leaves out the totals column, and the strict comparisons
        // leave out exact column borders. With mBodyWidth 99, an X of 150 gives index 1, while an
        // X of 99 or 0 gives -1.
        for (int i = 0; i < mColumnSize - 1; i++) {
            if (mCurrentX > i * mBodyWidth && mCurrentX < (i + 1) * mBodyWidth) {
                clickIndex = i;
                break;
            }
        }

        return clickIndex;
    }

    /**
     * The column is chosen from the stored X alone. The result is null when no hole column
     * matches, so callers must check for null.
     */
    public ResultScorecardClick clickInCard() {
        Logger.error(TAG, "--->currentX--->" + mCurrentX);
        Logger.error(TAG, "--->currentY--->" + mCurrentY);
        int clickIndex = computerIndex();
        Logger.error(TAG, "---->clickIndex--->" + clickIndex);
        if (clickIndex != -1) {
            // clickIndex is below mScores.size() here, so the lookup stays in range.
            ResultScorecardClick entity = new ResultScorecardClick(clickIndex, mScores.get(clickIndex));
            return entity;
        }
        return null;
    }

    private final String TAG = ScorecardBodyView.class.getSimpleName();

    public void doDraw(Canvas canvas) {
        mDrawer.drawBackGround(canvas, mWidth, 0, 0, GRAYVIEWH, TOPGRAYCOLOR);// 绘制头部灰色区域
        for (int i = 0; i < mRowSize; i++) {
            for (int j = 0; j < mColumnSize; j++) {
                int textColor = Color.BLACK;
                String value = "";
                try {
                    // Rows 0 to 3 show the hole name, par, score and hole status. A column index
                    // equal to mScores.size() throws out of mScores.get, and the catch below draws
                    // the totals cell instead.
                    switch (i) {
                        case 0:
                            value = mScores.get(j).holeName;
                            textColor = Color.BLACK;
                            break;
                        case 1:
                            value = "" + mScores.get(j).par;
                            textColor = Color.BLACK;
                            break;
                        case 2:
                            // Score text is white on any coloured cell and black only when the
                            // cell colour is white.
                            textColor = (mScores.get(j).color != Color.WHITE ? Color.WHITE : Color.BLACK);
                            // A score of 0 is shown as "_".
                            if (mScores.get(j).scores == 0) {
                                value = "_";
                            } else {
                                value = mScores.get(j).scores + "";
                            }
                            // The cell background is filled before the text is drawn so the text
                            // stays visible on top.
                            mDrawer.drawBackGround(canvas, mBodyWidth * (j + 1),
                                    i * mBodyHeight + GRAYVIEWH, mBodyWidth * j,
                                    (i + 1) * mBodyHeight + GRAYVIEWH,
                                    mScores.get(j).color);// 绘制背景
                            break;
                        case 3:
                            value = mScores.get(j).holeStatus;
                            textColor = Color.BLACK;
                            break;

                    }
                    mDrawer.drawTexts(canvas, value, (j + 0.5f) * mBodyWidth, (i + 0.5f) * mBodyHeight + GRAYVIEWH,
                            textColor);
                } catch (Exception e) {
                    // 超出成绩列表的最后一列显示合计
                    String string1 = mContext.getResources().getString(R.string.out_all);
                    String string2 = mContext.getResources().getString(R.string.in_all);
                    switch (i) {
                        case 0:
                            value = mOut ? string1 : string2;
                            break;
                        case 1:
                            value = mTotalPar;
                            break;
                        case 2:
                            value = mTotalScore;
                            break;
                        case 3:
                            value = mTotalStatus;
                            break;
                    }
                    // The totals column is centred within mEndWidth. With mBodyWidth 99, mEndWidth
                    // 109 and column 9, the text centre is at 891 + 54.5 = 945.5.
                    mDrawer.drawTexts(canvas, value, mBodyWidth * j + mEndWidth * 0.5f, (i + 0.5f) * mBodyHeight + GRAYVIEWH,
                            Color.BLACK);
                }
            }
        }
        for (int i = 0; i < mRowSize; i++) {
            // Each line is drawn at the bottom edge of a row, across the full view width.
            mDrawer.drawLine(canvas, 0, GRAYVIEWH + (i + 1) * mBodyHeight, mWidth, GRAYVIEWH + (i + 1) * mBodyHeight,
                    thinLineWidth, THINLINECOLOR);
        }
        for (int i = 1; i < mColumnSize; i++) {
            mDrawer.drawLine(canvas, i * mBodyWidth, GRAYVIEWH, i * mBodyWidth, mHeight, thinLineWidth, THINLINECOLOR);
        }
        // The first thick line is fixed at x 3, close to the left edge.
        mDrawer.drawLine(canvas, 3, GRAYVIEWH, 3, mHeight, fatLineWidth, FATLINECOLOR);// 画第一条粗线

        // This thick line separates the hole columns from the totals column.
        mDrawer.drawLine(canvas, (mColumnSize - 1) * mBodyWidth, GRAYVIEWH, (mColumnSize - 1) * mBodyWidth, mHeight,
                fatLineWidth, FATLINECOLOR);// 画中间的粗线
    }

    public void initCardSize() {
        // With width 1000, height 410, four rows and nine scores, the grid has 10 columns. Row
        // height is (410 - 10) / 4 = 100, column width is ceil(990 / 10) = 99, and the end width
        // is 109.
        mColumnSize = mScores.size() + 1;// 显示在屏幕上的总列数
        mBodyHeight = (int) ((mHeight - GRAYVIEWH) / mRowSize);// int型数据会影响精度，计算误差
        mBodyWidth = (int) Math.ceil((mWidth - MARGIN) / mColumnSize);
        mEndWidth = (int) (mBodyWidth + MARGIN);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw(canvas);
    }

    public float getCardBodyWidth() {
        return mBodyWidth;
    }

    /**
     * The list is stored by reference, and initCardSize reads its size straight away, so scores
     * must not be null.
     */
    public void setUpData(List<ScorecardBodyScores> scores, String totalPar, String totalScore, String totalStatus, boolean out) {
        mOut = out;
        mScores = scores;
        mTotalPar = totalPar;
        mTotalScore = totalScore;
        mTotalStatus = totalStatus;
        initCardSize();
        invalidate();
    }

    public ScorecardBodyScores getCardValue(int index) {
        return mScores.get(index);
    }

    public int getColumnSize() {
        // Returns the number of hole columns and leaves out the totals column.
        return mColumnSize - 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Always returns false, so the event is not consumed by this listener and still reaches
        // the view's own touch handling.
        return mGestureDetector.onSingleTapUp(motionEvent);
    }

}
