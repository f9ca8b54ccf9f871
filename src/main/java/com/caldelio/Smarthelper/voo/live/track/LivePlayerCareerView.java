/*
 * Draws a small horizontal bar chart of a player's career figures in one of four layouts, chosen
 * by the type of the LivePlayerCareerData passed to setData. setData copies the type and max,
 * flags a zero max, loads the row labels from a string-array resource for that type and asks for a
 * redraw. Until then type stays 0 and onDraw paints nothing. onMeasure records the width, the
 * height and the vertical centre, and each draw derives the full bar length from the width, so
 * positions scale with the view. Each layout scales a bar as data / max of that length, writes the
 * number after the bar and the label before it, and draws a short stub with "-" for zero values or
 * a zero max. The layouts share the same Paint objects and change their colour, style, size and
 * boldness as they go.
 */
package com.caldelio.Smarthelper.voo.live.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldelio.Smarthelper.R;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 生涯数据
 */
public class LivePlayerCareerView extends View {

    private static final String TAG = "LivePlayerCareerView";
    /**
     * Used for the display-metrics lookups in dip2px and sp2px and for the string-array lookup in
     * setData.
     */
    private Context mContext;

    private float mWidth;//宽度
    private float mHeight;//高度
    /**
     * Half the measured height; every layout places its rows relative to this line.
     */
    private float mCenterHeight;
    /**
     * Full-scale bar length in pixels; the default is replaced on each draw by a fraction of the
     * width chosen per type in drawRect.
     */
    private float MAX_LENGTH = 122;//最大长度

    /**
     * These four sizes are overwritten with dp/sp conversions in initData, which every constructor
     * calls, so the literal defaults are never used for drawing.
     */
    private float TEXT_SIZE = 22;//左边文字的大小
    private float RIGHT_TEXT_SIZE = 26;//右边数字的大小
    private float YDS_TEXT_SIZE = 18;//Yds 的大小
    private float RECT_HEIGHT = 18;//条的高度

    /**
     * True when setData received max == 0; the layouts then draw only stubs and "-" and never
     * divide by max.
     */
    private boolean isMax0;//max 为 0 的情况
    /**
     * Row labels from the type's string-array resource; each layout requires an exact count (5, 3,
     * 2 and 2 for types 1 to 4) or draws nothing.
     */
    private String[] names;//左边的名称
    private LivePlayerCareerData mData;//数据
    /**
     * One colour per row of the type 1 layout, indexed by row; the light grey entry is drawn as an
     * outline instead of a filled bar.
     */
    private String[] colors = {"#6d99bb", "#a4cff7", "#d5d5d5", "#f8ba41", "#ee5d00",};
    private String color = "#2da6c9";//条的颜色
    /**
     * Used by drawAverage for the part of a bar that runs past its row's reference value.
     */
    private String color2 = "#fe5b49";//超出部分条的颜色
    private Paint mPaint;//画笔
    private Paint mPaintLine;//画笔
    private Paint mPaintTextLeft;//画笔
    private Paint mPaintTextRight;//画笔

    /**
     * 0 until setData runs; onDraw skips all drawing while it is 0.
     */
    private int type = 0;//类型
    /**
     * Scale maximum copied from the data; drawAverage may raise it to 5, and the raised value
     * stays in this field until setData runs again.
     */
    private float max = 0;//最大值

    public LivePlayerCareerView(Context context) {
        super(context);
        mContext = context;
        initData();
    }

    public LivePlayerCareerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    public LivePlayerCareerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Converts the bar height and text sizes to pixels for this screen; with density 2,
        // RECT_HEIGHT becomes 2 * 9 + 0.5 = 18.5 px.
        RECT_HEIGHT = dip2px(9);
        RIGHT_TEXT_SIZE = sp2px(14);
        YDS_TEXT_SIZE = sp2px(10);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaintTextLeft = new Paint();
        TEXT_SIZE = sp2px(12);
        mPaintTextLeft.setTextSize(TEXT_SIZE);
        mPaintTextLeft.setColor(Color.parseColor("#5c5b52"));
        mPaintTextLeft.setAntiAlias(true);

        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setColor(Color.LTGRAY);
        mPaintLine.setStrokeWidth(2);
        mPaintTextRight = new Paint();
        mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
        mPaintTextRight.setColor(Color.BLACK);
        mPaintTextRight.setAntiAlias(true);
        // The right-hand paint starts bold; drawOpenDistance turns bold off for its Yds suffix, so
        // the other branches turn it back on before drawing a number.
        mPaintTextRight.setFakeBoldText(true);

    }


    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to draw before setData has set a type.
        if (type == 0) {
            return;
        }
        // The divider is drawn first because the type 1 bars start on its x and are painted over
        // it.
        drawLine(canvas);
        drawRect(canvas);
    }

    /**
     * 画分界线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        if (type != 1) {
            return;
        }
        // Vertical line at two fifths of the width, reaching 37.5 dp above and below the centre;
        // drawGradeRect starts its bars at the same x.
        float startY = mCenterHeight - dip2px(37.5f);
        float startX = mWidth * 2 / 5;
        float ex = mWidth * 2 / 5;
        float enY = mCenterHeight + dip2px(37.5f);
        canvas.drawLine(startX, startY, ex, enY, mPaintLine);
    }


    /**
     * 按类型画条
     */
    private void drawRect(Canvas canvas) {
        // MAX_LENGTH is recomputed on every draw from the current width: 8/20 of it for types 1
        // and 2, 6/20 for type 3 and 7/20 for type 4. With a 1000 px width, a type 3 value equal
        // to max gets a 300 px bar. Other types draw no bars.
        switch (type) {
            case 1:
                MAX_LENGTH = mWidth * 8 / 20;
                drawGradeRect(canvas);
                break;
            case 2:
                MAX_LENGTH = mWidth * 8 / 20;
                drawAverage(canvas);
                break;
            case 3:
                MAX_LENGTH = mWidth * 6 / 20;
                drawOpenDistance(canvas);
                break;
            case 4:
                MAX_LENGTH = mWidth * 7 / 20;
                drawAveragePush(canvas);
                break;
            default:
                break;
        }
    }

    //平均推杆
    private void drawAveragePush(Canvas canvas) {
        // Type 4 needs exactly two labels; one row is drawn per value in mData.data.
        if (mData == null || names == null || names.length != 2) {
            return;
        }
        float[] datas = mData.data;
        // Rows start 19 dp above the centre and are 24 dp apart, so the two rows sit around the
        // centre line.
        float mStartY = mCenterHeight - dip2px(19);
        float mStartX = mWidth * 13 / 32;
        for (int i = 0; i < datas.length; i++) {
            float data = datas[i];
            mPaint.setColor(Color.parseColor(color));
            if (isMax0) {
                // With a zero max every row gets a 1.5 dp stub and a "-" instead of a scaled bar.
                canvas.drawRect(mStartX, mStartY + i * dip2px(24), mStartX + dip2px(1.5f), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaint);
                canvas.drawText("-", mStartX + dip2px(1.5f) + dip2px(10), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaintTextRight);
            } else {
                if (data != 0) {
                    // Bar length is proportional to the value: with MAX_LENGTH 350 and max 2, a
                    // value of 1.8 gives 350 * 1.8 / 2 = 315 px.
                    float lengh = MAX_LENGTH * data / max;
                    canvas.drawRoundRect(new RectF(mStartX, mStartY + dip2px(24) * i, mStartX + lengh, mStartY + RECT_HEIGHT + dip2px(24) * i), dip2px(1.5f), dip2px(1.5f), mPaint);
                    // Bold and size are set again because the Yds suffix in drawOpenDistance
                    // leaves this shared paint small and non-bold.
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    canvas.drawText(castNumber(data), mStartX + lengh + dip2px(10), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaintTextRight);
                } else {
                    // A zero value gets the same stub and "-" as the zero-max case.
                    canvas.drawRect(mStartX, mStartY + dip2px(24) * i, mStartX + dip2px(1.5f), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaint);
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    canvas.drawText("-", mStartX + dip2px(1.5f) + dip2px(10), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaintTextRight);
                }
            }
            String name = names[i];
            // A fixed label is measured instead of the name, so every name starts at the same x
            // whatever its own width.
            float tw = mPaintTextLeft.measureText("平均推杆");
            canvas.drawText(name, mStartX - dip2px(9) - tw, mStartY + dip2px(8) + i * dip2px(24), mPaintTextLeft);
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5 without truncating, so the result keeps its
     * fraction: density 3 turns 9 into 27.5.
     */
    public float dip2px(float value) {
        return mContext.getResources().getDisplayMetrics().density * value + 0.5f;
    }

    /**
     * Same as dip2px but uses scaledDensity, so text sizes follow the user's font scale setting.
     */
    public float sp2px(float value) {
        return mContext.getResources().getDisplayMetrics().scaledDensity * value + 0.5f;
    }

    //公开赛距离
    private void drawOpenDistance(Canvas canvas) {
        // Type 3 needs exactly two labels.
        if (mData == null || names == null || names.length != 2) {
            return;
        }
        float[] datas = mData.data;
        float mStartY = mCenterHeight - dip2px(19);
        // Bars start three eighths of the way across, and rows are 24 dp apart as in
        // drawAveragePush.
        float mStartX = mWidth * 3 / 8;
        for (int i = 0; i < datas.length; i++) {
            float data = datas[i];
            mPaint.setColor(Color.parseColor(color));
            if (isMax0) {
                canvas.drawRect(mStartX, mStartY + i * dip2px(24), mStartX + dip2px(1.5f), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaint);
                mPaintTextRight.setFakeBoldText(true);
                mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                mPaintTextRight.measureText("-");
                canvas.drawText("-", mStartX + dip2px(1.5f) + dip2px(8), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaintTextRight);
            } else {
                if (data != 0) {
                    float lengh = MAX_LENGTH * data / max;//条的长度
                    canvas.drawRoundRect(new RectF(mStartX, mStartY + dip2px(24) * i, mStartX + lengh, mStartY + RECT_HEIGHT + dip2px(24) * i), dip2px(1.5f), dip2px(1.5f), mPaint);
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    // Distances are shown as whole numbers: 287.6 becomes "288".
                    String s = String.valueOf(Math.round(data));
                    // The width is measured while the paint is still large and bold, so the
                    // smaller Yds suffix starts right where the number ends.
                    float w = mPaintTextRight.measureText(s);
                    canvas.drawText(s, mStartX + lengh + dip2px(8), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaintTextRight);
                    // Switches to the smaller regular style for the unit suffix; the next number
                    // turns bold back on and restores its size first.
                    mPaintTextRight.setFakeBoldText(false);
                    mPaintTextRight.setTextSize(YDS_TEXT_SIZE);

                    canvas.drawText("Yds", mStartX + lengh + dip2px(8) + w, mStartY + RECT_HEIGHT + dip2px(24) * i, mPaintTextRight);
                } else {
                    canvas.drawRect(mStartX, mStartY + dip2px(24) * i, mStartX + dip2px(1.5f), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaint);
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    mPaintTextRight.measureText("-");
                    canvas.drawText("-", mStartX + dip2px(1.5f) + dip2px(8), mStartY + RECT_HEIGHT + dip2px(24) * i, mPaintTextRight);
                }
            }
            String name = names[i];
            // Each name is measured and ends 7 dp left of the bar start, so the labels are
            // right-aligned.
            float tw = mPaintTextLeft.measureText(name);
            canvas.drawText(name, mStartX - dip2px(7) - tw, mStartY + dip2px(8) + i * dip2px(24), mPaintTextLeft);
        }
    }

    //平均成绩
    private void drawAverage(Canvas canvas) {
        // Type 2 needs exactly three labels; rows are 15 dp apart, starting 15 dp above the
        // centre.
        if (mData == null || names == null || names.length != 3) {
            return;
        }
        float mStartY = mCenterHeight - dip2px(15);//起始点高度Y
        float mStartX = mWidth * 1 / 3;//起始点宽度X
        float[] datas = mData.data;//数据

        for (int i = 0; i < datas.length; i++) {
            float data = datas[i];
            if (isMax0) {
                mPaint.setColor(Color.parseColor(color));
                canvas.drawRect(mStartX, mStartY + i * dip2px(15), mStartX + dip2px(1.5f), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaint);
                canvas.drawText("-", mStartX + dip2px(1.5f) + dip2px(10), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaintTextRight);
            } else {
                // The scale is at least 5, so the largest reference value never runs past
                // MAX_LENGTH; this writes the field, not a local copy.
                if (max < 5) {
                    max = 5;
                }
                // 每行有一个参考值（3、4、5）：低于参考值时画到参考值的灰色底条，高于时超出部分用 color2 画
                float eX = 0;//灰色底条的结束X
                float sX = 0;//主色条的结束X
                float dX = 0;//超出部分的结束X
                // Row i has the reference value i + 3. Example with max 6 and MAX_LENGTH 400: row
                // 0 with data 4.5 gets sX = start + 200 and dX = start + 300, and row 1 with data
                // 2 gets eX = start + 400 * 4 / 6, about start + 267. A value equal to its
                // reference leaves all three at 0.
                switch (i) {
                    case 0:
                        if (data < 3) {
                            eX = mStartX + 3 * MAX_LENGTH / max;
                        } else if (data > 3) {
                            dX = mStartX + data * MAX_LENGTH / max;
                            sX = mStartX + 3 * MAX_LENGTH / max;
                        }
                        break;
                    case 1:
                        if (data < 4) {
                            eX = mStartX + 4 * MAX_LENGTH / max;
                        } else if (data > 4) {
                            dX = mStartX + data * MAX_LENGTH / max;
                            sX = mStartX + 4 * MAX_LENGTH / max;
                        }
                        break;
                    case 2:
                        if (data < 5) {
                            eX = mStartX + 5 * MAX_LENGTH / max;
                        } else if (data > 5) {
                            dX = mStartX + data * MAX_LENGTH / max;
                            sX = mStartX + 5 * MAX_LENGTH / max;
                        }
                        break;
                }
                // The grey base is drawn first, then the overflow, then the main bar, so the main
                // bar is painted on top of both.
                if (eX != 0 && data != 0) {
                    mPaint.setColor(Color.parseColor("#dedcd0"));
                    canvas.drawRoundRect(new RectF(mStartX, mStartY + dip2px(15) * i, eX, mStartY + RECT_HEIGHT + dip2px(15) * i), dip2px(2), dip2px(2), mPaint);
                }
                if (dX != 0 && sX != 0 && data != 0) {
                    mPaint.setColor(Color.parseColor(color2));
                    // The overflow begins 3 dp before sX, under the rounded end of the main bar
                    // that is drawn next.
                    canvas.drawRoundRect(new RectF(sX - dip2px(3), mStartY + dip2px(15) * i, dX, mStartY + RECT_HEIGHT + dip2px(15) * i), dip2px(2), dip2px(2), mPaint);
                }
                mPaint.setColor(Color.parseColor(color));
                if (data != 0) {
                    // With no overflow the main bar ends at the value's own length; otherwise it
                    // stops at the reference value and the overflow shows the rest.
                    sX = sX == 0 ? mStartX + MAX_LENGTH * data / max : sX;
                    canvas.drawRoundRect(new RectF(mStartX, mStartY + i * dip2px(15), sX, mStartY + RECT_HEIGHT + dip2px(15) * i), dip2px(1.5f), dip2px(1.5f), mPaint);
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    // The number follows the bar that reaches farthest: after the overflow when
                    // above the reference, 12.5 dp past the bar when equal to it, and after the
                    // grey base when below it.
                    if (dX != 0) {
                        canvas.drawText(castNumber(data), dX + dip2px(10), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaintTextRight);
                    } else if (eX == 0) {
                        float dataW = MAX_LENGTH * data / max;
                        canvas.drawText(castNumber(data), mStartX + dataW + dip2px(12.5f), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaintTextRight);
                    } else {
                        canvas.drawText(castNumber(data), eX + dip2px(10), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaintTextRight);
                    }
                } else {
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    // A zero value draws a 2 dp stub and "-" and no grey base, because the base
                    // requires data != 0.
                    canvas.drawRect(mStartX, mStartY + i * dip2px(15), mStartX + dip2px(2), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaint);
                    canvas.drawText("-", mStartX + dip2px(12), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaintTextRight);
                }
            }
            String name = names[i];
            float tw = mPaintTextLeft.measureText(name);
            canvas.drawText(name, mStartX - dip2px(9) - tw, mStartY + dip2px(8) + i * dip2px(15), mPaintTextLeft);
        }
    }

    //成绩
    private void drawGradeRect(Canvas canvas) {
        // Type 1 needs exactly five labels, one per entry in colors; rows are 15 dp apart,
        // starting 34.5 dp above the centre.
        if (mData == null || names == null || names.length != 5) {
            return;
        }
        float[] datas = mData.data;
        float mStartY = mCenterHeight - dip2px(34.5f);
        float mStartX = mWidth * 2 / 5;
        for (int i = 0; i < datas.length; i++) {
            float data = datas[i];
            if (isMax0) {
                mPaint.setColor(Color.parseColor(colors[i]));
                canvas.drawText("-", mStartX + dip2px(1.5f) + dip2px(10), mStartY + RECT_HEIGHT + dip2px(15) * i, mPaintTextRight);
                // The light grey row is outlined with a 1 px stroke here and a 2 px stroke below;
                // the style is set on every row because mPaint keeps it from the previous row.
                if ("#d5d5d5".equals(colors[i])) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(1);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                }
                canvas.drawRect(mStartX, mStartY + i * dip2px(15), mStartX + dip2px(2), mStartY + RECT_HEIGHT + i * dip2px(15), mPaint);
            } else {
                if ("#d5d5d5".equals(colors[i])) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(2);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                }
                mPaint.setColor(Color.parseColor(colors[i]));
                // The length is computed before the zero check, so for a zero value it is 0 and
                // the "-" lands 10 dp past the bar start.
                float lengh = MAX_LENGTH * data / max;//条的长度
                if (data != 0) {
                    // The bar height here is a literal 9 dp, the same value initData uses for
                    // RECT_HEIGHT.
                    canvas.drawRoundRect(new RectF(mStartX, mStartY + i * dip2px(15), mStartX + lengh, mStartY + dip2px(9) + i * dip2px(15)), dip2px(1.5f), dip2px(1.5f), mPaint);
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    // Only the whole part is shown, by cutting the float's text at the dot: 12.7
                    // becomes "12" and 72.0 becomes "72".
                    canvas.drawText(String.valueOf(data).split("\\.")[0], mStartX + lengh + dip2px(10), mStartY + dip2px(9) + i * dip2px(15), mPaintTextRight);
                } else {
                    mPaintTextRight.setFakeBoldText(true);
                    mPaintTextRight.setTextSize(RIGHT_TEXT_SIZE);
                    canvas.drawText("-", mStartX + lengh + dip2px(10), mStartY + dip2px(9) + i * dip2px(15), mPaintTextRight);
                    canvas.drawRect(mStartX, mStartY + i * dip2px(15), mStartX + dip2px(2), mStartY + RECT_HEIGHT + i * dip2px(15), mPaint);
                }
            }
            String name = names[i];
            float tw = mPaintTextLeft.measureText(name);
            canvas.drawText(name, mStartX - dip2px(9) - tw, mStartY + dip2px(8) + i * dip2px(15), mPaintTextLeft);
        }
    }

    /**
     * @param mData 设置数据
     */
    public void setData(LivePlayerCareerData mData) {
        // mData must not be null, because its fields are read right away.
        this.mData = mData;
        type = mData.type;
        max = mData.max;
        isMax0 = false;
        // A zero max switches every layout to placeholder drawing, so none of them divides by
        // zero.
        if (max == 0) {
            isMax0 = true;
        }
        int id = 0;
        // The label array for the type is loaded here, once per setData call, and not on each
        // draw.
        switch (type) {
            case 1:
                id = R.array.liveCareerOne;
                break;
            case 2:
                id = R.array.liveCareerTwo;
                break;
            case 3:
                id = R.array.liveCareerThree;
                break;
            case 4:
                id = R.array.liveCareerFour;
                break;
        }
        names = mContext.getResources().getStringArray(id);
        // Redraws with the new data; the view's size does not depend on the data, so no layout
        // pass is requested.
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is used, so it is known before the first layout pass.
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();
        mCenterHeight = mHeight / 2;
    }

    /**
     * One decimal place, dropping ".0": 3.46 becomes "3.5" and 3.04 becomes "3". If the formatted
     * text has no part after the decimal separator, the exception path returns "0".
     */
    private String castNumber(float data) {
        String value;
        try {
            // The pattern always produces exactly one fraction digit, rounded half-even by
            // DecimalFormat's default, so 3.46 becomes "3.5".
            DecimalFormat df = new DecimalFormat("##0.0");
            value = df.format(data);
            // Splits on the locale's decimal separator, quoted because a lone "." would be a regex
            // wildcard; "3.0" gives ["3", "0"].
            String[] s = value.split(Pattern.quote(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator())));
            // Only a zero fraction is dropped, so "3.5" keeps its fraction.
            int va = Integer.parseInt(s[1]);
            if (va == 0) {
                value = s[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "0";
        }
        return value;

    }
}
