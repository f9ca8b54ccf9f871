/*
 * A vertical A–Z index strip. onDraw splits the padded height into equal rows, one per letter, and
 * centres each letter horizontally, highlighting the row at currentIndex. dispatchTouchEvent maps
 * the touch y to a row. While the finger is down, each newly entered letter goes once to the
 * listener, appears in the optional hint TextView and is redrawn as selected. Lifting or
 * cancelling clears the highlight and hides the hint.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
    /**
     * Mutable and shared by all instances; both drawing and touch mapping use its length, so
     * changing it changes the row count.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E","F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q","R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * 当前选中的字母索引
     */
    public int currentIndex = -1;
    /**
     * 触摸事件
     */
    public OnTouchingLetterChangedListener touchingLetterListener;
    /**
     * 画笔
     */
    public Paint paint = new Paint();
    /**
     * 右浏条显示的文本框
     */
    public TextView hintView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight() - getPaddingTop() - getPaddingBottom(); //右浏条的高度
        int width = getWidth() - getPaddingLeft() - getPaddingRight(); //右浏条的宽度

        // Integer division: a padded height of 530 px gives 20 px rows, and the leftover 10 px
        // stays blank at the bottom.
        int itemY = height / LETTERS.length; //单个字符高度
        //逐一绘制每个字符
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.parseColor("#626262"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // All paint attributes are set again on every pass because the paint is reset at the
            // end of each letter.
            paint.setTextSize(dpToPx(16));
            //选中的状态
            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true); //加粗
            }
            //绘制
            float x = width / 2 - paint.measureText(LETTERS[i]) / 2.0f + getPaddingLeft();
            // y is the text baseline at the bottom of row i, so row 0's baseline sits one row
            // height below the top padding.
            float y = itemY * i + itemY + getPaddingTop();
            canvas.drawText(LETTERS[i], x, y, paint);
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float yyy = event.getY();
        int oldIndex = currentIndex;
        OnTouchingLetterChangedListener listener = touchingLetterListener;
        //当前触摸的字符的index
        int currIndex =(int)( ((yyy - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom())) * LETTERS.length);

        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // Fires only when the row changes, so the listener and hint see each letter once per
            // entry.
            if (oldIndex != currIndex) {
                if (currIndex >= 0 && currIndex< LETTERS.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[currIndex]);
                    }

                    //弹出层
                    if (hintView != null) {
                        hintView.setText(LETTERS[currIndex]);
                        hintView.setVisibility(View.VISIBLE);
                    }
                    currentIndex = currIndex;
                    invalidate();
                }
            }
        } else {
            currentIndex = -1;
            invalidate();
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        }
        // super is never called, so onTouchEvent and any OnTouchListener never run, and every
        // event is consumed.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchingLetterListener = onTouchingLetterChangedListener;
    }

    public void setTextView(TextView textView) {
        this.hintView = textView;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
