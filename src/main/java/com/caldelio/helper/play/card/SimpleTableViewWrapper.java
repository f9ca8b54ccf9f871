/*
 * Draws a wrapped TableView at this view's own size, then paints a coloured strip down the left
 * edge with label text turned to run vertically. onMeasure takes the wrapped view's default
 * height, and onDraw passes this view's width and height to the wrapped view before drawing it.
 * addLabel must run before the first draw, because onDraw measures the label text and sets the
 * strip colour from it.
 */
package com.caldelio.helper.play.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.TableView;

public class SimpleTableViewWrapper extends TableView {

    /**
     * Width in canvas pixels of the left strip. The rotated text is centred across this width.
     */
    private static final int LABEL_WIDTH = 30;

    /**
     * Default label size of 9sp, converted to pixels once when the class loads.
     */
    private static final int TEXTSIZE = CommonUtils.spToPx(9);

    private int textSize = TEXTSIZE;

    private String label;

    private TableView tableView;

    /**
     * When false, onDraw paints only the label strip over whatever lies beneath it.
     */
    private boolean isDraw = true;

    public SimpleTableViewWrapper(Context context, TableView tableView) {
        super(context);
        this.tableView = tableView;
    }

    public void addLabel(String label, int backgroundColor) {
        this.label = label;
        mTopBgPaint.setColor(backgroundColor);
        // The strip colour picks the text colour. Only pure white and the gold used by
        // TeeType.GOLD get black text, so a BLUE tee (0xFF0075A9) gets white text.
        if (backgroundColor == Color.WHITE || backgroundColor == 0xFFFAF446) {
            mTextPaint.setColor(Color.BLACK);
        } else {
            mTextPaint.setColor(Color.WHITE);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The wrapped view is drawn directly rather than laid out as a child, so it takes its size
        // from here before each draw.
        tableView.mWidth = mWidth;
        tableView.mHeight = mHeight;
        if (isDraw) {
            tableView.draw(canvas);
        }
        // The strip is drawn after the wrapped view so that it covers the wrapped view's leftmost
        // LABEL_WIDTH pixels.
        canvas.drawRect(0, 0, LABEL_WIDTH, mHeight, mTopBgPaint);
        canvas.save();
        // After rotate(90), a local point (x, y) lands on the screen at (-y, x). The text's x
        // therefore runs down the view, and a negative y moves the baseline right into the strip.
        canvas.rotate(90);
        Rect bounds = new Rect();
        mTextPaint.setTextSize(textSize);
        mTextPaint.getTextBounds(label, 0, label.length(), bounds);
        // This centres the text box across the strip. For example, with ascent -20 and descent 5
        // the offset is (30 + 15) / 2 = 22.5, so y is -7.5 and the baseline sits at screen x 7.5.
        // The glyphs then span 2.5 to 27.5, centred on 15.
        float offset = (LABEL_WIDTH - (mTextPaint.ascent() + mTextPaint.descent())) * 0.5F;
        // The local x becomes the vertical position after rotation, so half of mHeight starts the
        // text at the view's vertical middle.
        float x = mHeight * 0.5F;
        float y = offset - LABEL_WIDTH;
        canvas.drawText(label, x, y, mTextPaint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // defaultH is copied before super.onMeasure so the wrapper measures to the same default
        // height as the view it wraps.
        defaultH = tableView.defaultH;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setDrawSimple(boolean isDraw) {
        this.isDraw = isDraw;
    }

    public void setTextSize(int textSize) {
        // The value is taken in sp and stored in pixels. onDraw applies it to the text paint on
        // every draw.
        this.textSize = CommonUtils.spToPx(textSize);
    }
}
