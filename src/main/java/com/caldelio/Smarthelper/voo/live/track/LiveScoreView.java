/*
 * Draws a single-row score strip: setAdapter supplies a list of TableCell entries, and onDraw
 * paints them left to right as coloured cells with centred text and white separators. The width is
 * split into mSize + spWidth equal units and each cell spans its num units, so the cells fill the
 * width only when their num values add up to that total. onSizeChanged supplies the width and the
 * row height, which is the whole view height. Nothing is drawn until setAdapter has been given a
 * non-empty list.
 */
package com.caldelio.Smarthelper.voo.live.track;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.bean.TableCell;

import java.util.List;

public class LiveScoreView extends View {

    private float mRowHeight;
    private float mRowWidth;
    private float textSize;
    private int spWidth;
    private int textColor;
    private int width;
    private Paint bgPaint;
    private Paint textPaint;
    private Paint linePaint;
    List<TableCell> mData;
    int mTextColor;
    int mSize;
    boolean colors;

    public LiveScoreView(Context context) {
        this(context, null);
    }

    public LiveScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        // The text size comes from the scoreTextSize attribute and defaults to 12 sp converted to
        // pixels; the text colour defaults to black.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScoreTable);
        textSize = array.getDimensionPixelSize(R.styleable.ScoreTable_scoreTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                        getResources().getDisplayMetrics()));
        textColor = array.getColor(R.styleable.ScoreTable_scoreTextColor, Color.BLACK);
        array.recycle();
        initPaint();
    }

    private void initPaint() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setColor(Color.BLACK);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSize == 0) {
            return;
        }
        // Unit width: with a width of 600, 4 cells and spWidth 2, each unit is 100 px, so a cell
        // with num 2 spans 200 px.
        mRowWidth = width / (float) (mSize + spWidth);
        drawCell(canvas);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        mRowHeight = h;
    }

    private void drawCell(Canvas canvas) {
        float startX = 0;
        float endX;
        Rect rect;
        Paint.FontMetricsInt fontMetricsInt;
        int txtH;
        int baseLine;
        String value;
        final float DEFAULT_LINE_SPACE = 0.5f;
        for (int i = 0; i < mSize; i++) {
            TableCell bean = mData.get(i);
            value = bean.value;
            endX = startX + mRowWidth * bean.num;
            bgPaint.setColor(bean.color);
            rect = new Rect();
            textPaint.getTextBounds(value, 0, value.length(), rect);
            fontMetricsInt = textPaint.getFontMetricsInt();

            //基线和中心点水平对齐
            txtH = getMeasuredHeight() - fontMetricsInt.bottom;
            // Centres the text vertically: with a height of 60, top -14 and bottom 4, txtH is 56
            // and the baseline is (56 - 14) / 2 + 14 = 35.
            baseLine = (txtH + fontMetricsInt.top) / 2 - fontMetricsInt.top;

            canvas.drawRect(startX, 0, endX, mRowHeight, bgPaint);
            // With centre alignment, endX minus half the cell's width puts the text in the middle
            // of the cell.
            canvas.drawText(value, endX - DEFAULT_LINE_SPACE * mRowWidth * bean.num, baseLine, textPaint);
            // Each cell gets a white divider on its right edge, and one more line runs along the
            // bottom after the loop.
            canvas.drawLine(endX, 0, endX, mRowHeight, linePaint);
            startX = endX;
        }
        canvas.drawLine(0, mRowHeight, width, mRowHeight, linePaint);
    }

    public void setAdapter(List<TableCell> data, int spWidth, final boolean colors) {
        mData = data;
        // data must not be null, and mSize sets how many cells onDraw reads from it.
        mSize = data.size();
        this.colors = colors;
        this.spWidth = spWidth;
        requestLayout();
        invalidate();
    }
}
