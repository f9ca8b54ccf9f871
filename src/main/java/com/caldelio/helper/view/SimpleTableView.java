/*
 * A single table cell that holds a string value and draws it centred over a filled background,
 * with lines on its right and bottom edges. Text size and the initial value come from the
 * TableView styleable attributes. Paints are created in the constructor only when the inherited
 * isPaint flag is true. Drawing uses the inherited size, background colour and text colour fields.
 * An empty or "0" value draws as a blank cell and reads back as "0" from getValue.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;

public class SimpleTableView extends TableView<String> {

    public String value;
    public int textSize;

    public SimpleTableView(Context context) {
        this(context, null);
    }

    public SimpleTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TableView);
        // Defaults to 20 px when the attribute is absent; the attribute value is already in
        // pixels.
        textSize = typedArray.getDimensionPixelOffset(R.styleable.TableView_tv_textSize,
                20);
        value = typedArray.getString(R.styleable.TableView_tv_value);
        typedArray.recycle();
        // Drawing needs these paints, so when isPaint is false initPaints must run before the
        // first draw.
        if(isPaint)
            initPaints();
    }

    @Override
    public void data(String value) {
        this.value = value;
    }

    public void initPaints() {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.BLACK);
        mLinePaint.setStrokeWidth(2);
    }

    public void setValue(String value) {
        data(value);
        invalidate();
    }

    /**
     * null, "" and "0" all return "0"; any other text is returned unchanged.
     */
    public String getValue() {
        String v;
        if (!TextUtils.isEmpty(value) && !value.equals("0")) {
            // 有输入
            v = value;
        } else {
            // 没输入
            v = "0";
        }
        return v;
    }

    @Override
    public void onDraw(Canvas canvas) {
        onSimpleDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void drawBackgroundAndText(Canvas canvas) {
        mBgPaint.setColor(background);
        canvas.drawRect(0, 0, mWidth, mHeight, mBgPaint);
        if (!TextUtils.isEmpty(value) && !value.equals("0")) {
            mTextPaint.setTextSize(textSize);
            mTextPaint.setColor(cTextColor);
            Rect rect = new Rect();
            mTextPaint.getTextBounds(value, 0, value.length(), rect);
            // Shrinking starts only when the text is wider than the cell, then steps down by 2
            // until it is under mWidth - 10. Text between mWidth - 10 and mWidth wide keeps its
            // full size.
            if (rect.width() > mWidth) {
                int size = textSize;
                while (rect.width() >= mWidth - 10) {
                    size -= 2;
                    mTextPaint.setTextSize(size);
                    mTextPaint.getTextBounds(value, 0, value.length(), rect);
                }
            }
            // Baseline for vertical centring, with ascent negative. For a height of 60, ascent -15
            // and descent 4, y = (60 - (-11)) / 2 = 35.
            int y = (int) ((mHeight - (mTextPaint.ascent() + mTextPaint.descent())) / 2);
            canvas.drawText(value, mWidth * 0.5f, y, mTextPaint);
        }
    }

    /**
     * Only the right and bottom edges are drawn, so cells placed side by side share single lines.
     */
    public void drawBorders(Canvas canvas) {
        canvas.drawLine(mWidth, 0, mWidth, mHeight, mLinePaint);
        canvas.drawLine(0, mHeight, mWidth, mHeight, mLinePaint);
    }

    @Override
    public void onSimpleDraw(Canvas canvas) {
        drawBackgroundAndText(canvas);
        drawBorders(canvas);
    }

    public void setTextColor(int color) {
        cTextColor = color;
    }

    /**
     * Converts sp to px, unlike the constructor's attribute, which is already in px; it applies on
     * the next draw because no invalidate is issued here.
     */
    public void setTextSize(int textSize) {
        this.textSize = CommonUtils.spToPx(textSize);
    }

}
