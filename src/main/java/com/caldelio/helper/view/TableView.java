/*
 * Draws one table cell from a TableCellBean: a background fill and, when the cell has a nonzero
 * score, a rounded score box in the top half, a row of three icons under it and two numbers along
 * the bottom edge, plus a right and a bottom border line. Its size comes from XML attribute
 * defaults through onMeasure. Paints and bitmaps are built in the constructor when isLoadPaint is
 * true, or else must be supplied through setUpPaint and setUpRes. setAdapter must give a cell
 * before the first draw with a nonzero width, because drawTable reads the cell without a null
 * check. The checked flag switches to a selected look that skips the colored fills and paints the
 * score text white.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.Paints;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.play.card.abs.IPaints;
import com.caldelio.common.utils.CommonUtils;

public class TableView<T> extends View {
    private static final int DEFAULT_SIZE = 200;
    protected Paint mBgPaint;
    protected Paint mTopBgPaint;
    protected Paint mTextPaint;
    protected Paint mLinePaint;
    protected Paint mDrawablePaint;
    protected int tTextSize;
    protected int lTextSize;
    protected int rTextSize;
    protected int lTextColor;
    protected int rTextColor;
    protected int cTextColor;
    /**
     * Read from the isLoadPaint attribute; when false, the constructor creates no paints or
     * bitmaps, so setUpPaint and setUpRes have to fill them in.
     */
    protected boolean isPaint;
    /**
     * Copied from mWidth on every onDraw; it places the right icon against the right edge.
     */
    protected float mRowWidth;
    public int background;
    private int padding;
    public int topBackground;
    public int defaultW;
    public int defaultH;
    public int mWidth;
    public int mHeight;
    protected TableCellBean cell;
    private Context context;
    /**
     * Set through drawCenter; it turns the whole icon row on or off, not only the center icon.
     */
    private boolean draw = true;
    /**
     * Each "01" bitmap is used when cell.check is 1 or the matching drawable flag is set; the "02"
     * bitmap is used otherwise.
     */
    private Bitmap left01, left02, center01, center02, right01, right02;
    /**
     * Selected state: when true, the bgColor and topBgColor fills are skipped and the text is
     * drawn white.
     */
    boolean checked;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Defaults are in pixels: 20 for the three text sizes, DEFAULT_SIZE (200) for the default
        // width and height, and white or black for the colors.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TableView);
        tTextSize = typedArray.getDimensionPixelOffset(R.styleable.TableView_tTextSize, 20);
        lTextSize = typedArray.getDimensionPixelOffset(R.styleable.TableView_lTextSize, 20);
        rTextSize = typedArray.getDimensionPixelOffset(R.styleable.TableView_rTextSize, 20);
        defaultW = typedArray.getDimensionPixelOffset(R.styleable.TableView_defaultW, DEFAULT_SIZE);
        defaultH = typedArray.getDimensionPixelOffset(R.styleable.TableView_defaultH, DEFAULT_SIZE);
        lTextColor = typedArray.getColor(R.styleable.TableView_lTextColor, Color.BLACK);
        rTextColor = typedArray.getColor(R.styleable.TableView_rTextColor, Color.BLACK);
        cTextColor = typedArray.getColor(R.styleable.TableView_cTextColor, Color.BLACK);
        topBackground = typedArray.getColor(R.styleable.TableView_topBackground, Color.WHITE);
        background = typedArray.getColor(R.styleable.TableView_background, Color.WHITE);
        padding = typedArray.getDimensionPixelOffset(R.styleable.TableView_columnPadding, 5);
        isPaint = typedArray.getBoolean(R.styleable.TableView_isLoadPaint, true);
        // The TypedArray must be recycled before the paints are built; nothing reads it
        // afterwards.
        typedArray.recycle();
        if (isPaint) {
            preparePaint();
            prepareRes();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        mWidth = getSize(widthMode, widthSize, true);
        mHeight = getSize(heightMode, heightSize, false);

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Maps a measure mode to a size: EXACTLY takes the parent's size, AT_MOST takes the smaller of
     * the parent's limit and the default (limit 150 with defaultW 200 gives 150), and UNSPECIFIED
     * takes the default.
     */
    private int getSize(int mode, int size, boolean isWidth) {
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return isWidth ? Math.min(size, defaultW) : Math.min(size, defaultH);
            case MeasureSpec.UNSPECIFIED:
                return isWidth ? defaultW : defaultH;
        }
        // Only reached for a mode outside the three standard ones.
        return DEFAULT_SIZE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // mWidth stays 0 until onMeasure has run, so nothing is drawn before the first measure.
        if (mWidth == 0) {
            return;
        }
        mRowWidth = mWidth;
        drawTable(canvas);
    }

    private void drawTable(Canvas canvas) {
        canvas.drawColor(background);
        float coreWidth = mRowWidth;
        // margin is the right edge of the content, 5 pixels in from the view edge. With mWidth
        // 100, margin is 95, centerX is 47.5 and the right border at 5 + margin lands at x 100.
        float margin = coreWidth - 5;
        // A bgColor of 0 means no cell fill, so only the view background from drawColor shows.
        if (cell.bgColor != 0) {
            if (!checked) {
                mBgPaint.setColor(cell.bgColor);
                canvas.drawRect(0, 0, mWidth, mHeight, mBgPaint);
            }
        }

        // A Score of 0 marks an empty cell: only the two border lines are drawn.
        if (cell.Score != 0) {//标识有数据
            // The top half holds the score. With mHeight 100, halfHeight is 50, the rounded box spans y
            // 5..45, and the icons start at y 60.
            float halfHeight = mHeight * 0.5f;
            float centerX = margin * 0.5f;
            RectF rectF = new RectF();
            rectF.left = 5;
            rectF.top = 5;
            rectF.right = margin;
            rectF.bottom = halfHeight-5;
            // A topBgColor of 0 leaves the score box unfilled.
            if (cell.topBgColor != 0) {
                if (!checked) {
                    mTopBgPaint.setColor(cell.topBgColor);
                    canvas.drawRoundRect(rectF, 5, 5, mTopBgPaint);
                }

            }
            if (!checked) {
                mTextPaint.setColor(cell.topTextColor);
            } else {
                mTextPaint.setColor(Color.WHITE);
            }
            mTextPaint.setTextSize(tTextSize);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Rect rect1 = new Rect();
            String top_content = Integer.toString(cell.Score);
            mTextPaint.getTextBounds(top_content, 0, top_content.length(), rect1);
            // ascent is negative, so this centers the text vertically in the top half. With halfHeight
            // 50, ascent -15 and descent 4, the baseline is (50 + 11) / 2 = 30.
            int final_baseline = (int) ((halfHeight - (mTextPaint.ascent() + mTextPaint.descent())) / 2);
            canvas.drawText(top_content, centerX, final_baseline, mTextPaint);


            // All three icons share the top y of halfHeight + 10: the left one at x 5, the center
            // one centered on centerX and the right one ending at mRowWidth - 5.
            if (draw) {
                // With leftDrawable 0 the bitmap depends on cell.check alone and is drawn
                // untinted; otherwise left01 is always used and tinted white when the cell is
                // checked or selected.
                if (cell.leftDrawable == 0) {
                    Bitmap bitmap = left02;
                    if (cell.check == 1) {
                        bitmap = left01;
                    }
                    // mDrawablePaint is reused for every icon, so its filter is reset here; a
                    // white filter left from an earlier icon would otherwise tint this one.
                    mDrawablePaint.setColorFilter(null);
                    canvas.drawBitmap(bitmap, 5, halfHeight + 10f, mDrawablePaint);
                } else {
                    Bitmap bitmap = left01;
                    ColorFilter colorFilter = null;
                    if (checked || cell.check == 1) {
                        // SRC_ATOP keeps the bitmap's own alpha and paints white over its visible
                        // pixels, so the icon keeps its shape but turns white.
                        colorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                    mDrawablePaint.setColorFilter(colorFilter);
                    canvas.drawBitmap(bitmap, 5, halfHeight + 10f, mDrawablePaint);
                }
                if (cell.centerDrawable == 0) {
                    Bitmap bitmap = center02;
                    if (cell.check == 1) {
                        bitmap = center01;
                    }
                    mDrawablePaint.setColorFilter(null);
                    // The center offset uses center01's width for both bitmaps, so center02 is
                    // placed as if it had the same width.
                    canvas.drawBitmap(bitmap, centerX - center01.getWidth() * 0.5f, halfHeight + 10f, mDrawablePaint);
                } else {
                    Bitmap bitmap = center01;
                    ColorFilter colorFilter = null;
                    if (checked || cell.check == 1) {
                        colorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                    mDrawablePaint.setColorFilter(colorFilter);
                    canvas.drawBitmap(bitmap, centerX - center01.getWidth() * 0.5f, halfHeight + 10f, mDrawablePaint);
                }
                if (cell.rightDrawable == 0) {
                    Bitmap bitmap = right02;
                    if (cell.check == 1) {
                        bitmap = right01;
                    }
                    mDrawablePaint.setColorFilter(null);
                    canvas.drawBitmap(bitmap, mRowWidth - 5f - right01.getWidth(), halfHeight + 10f, mDrawablePaint);

                } else {
                    Bitmap bitmap = right01;
                    ColorFilter colorFilter = null;
                    if (checked || cell.check == 1) {
                        colorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                    mDrawablePaint.setColorFilter(colorFilter);
                    canvas.drawBitmap(bitmap, mRowWidth - 5f - right01.getWidth(), halfHeight + 10f, mDrawablePaint);
                }
            }

            // When checked, the text color stays white from the score step above.
            if (!checked) {
                mTextPaint.setColor(cell.leftColor);
            }
            mTextPaint.setTextSize(lTextSize);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            // The Putting value is drawn left-aligned, its baseline 8 pixels above the bottom
            // edge.
            canvas.drawText(Integer.toString(cell.Putting), 5, mHeight - 8, mTextPaint);

            if (!checked) {
                mTextPaint.setColor(cell.rightColor);
            }
            mTextPaint.setTextSize(rTextSize);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            // Shows Score minus Par right-aligned at margin: Score 5 with Par 4 gives "1", Score 3
            // with Par 4 gives "-1".
            canvas.drawText(Integer.toString(cell.Score - cell.Par), margin, mHeight - 8, mTextPaint);
        }
        canvas.drawLine(5 + margin, 0, 5 + margin, mHeight, mLinePaint);
        canvas.drawLine(0, mHeight, 5 + margin, mHeight, mLinePaint);

    }


    /**
     * Builds the five paints used by drawTable; the text, background and drawable paints get their
     * colors, sizes and filters set again during each draw.
     */
    private void preparePaint() {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBgPaint.setColor(Color.WHITE);
        mTopBgPaint = new Paint();
        mTopBgPaint.setAntiAlias(true);
        mTopBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.BLACK);
        mLinePaint.setStrokeWidth(2);
        //图片
        mDrawablePaint = new Paint();
        // Filtering smooths the icon bitmaps if the canvas scales them.
        mDrawablePaint.setFilterBitmap(true);
    }

    /**
     * Decodes the six icon bitmaps once per view; setUpRes can replace them with shared bitmaps.
     */
    private void prepareRes() {
        Bitmap resource__left_01 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hrdcp_meizhongguge);
        Bitmap resource__left_02 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hrdcpd_meizhongguge);
        Bitmap resource__center_01 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hrdcyyd_tichen);
        Bitmap resource__center_02 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hrdcyy_tichen);
        Bitmap resource__right_02 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hrdczxt_wojian);
        Bitmap resource__right_01 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hrdczxtd_wojian);
        left01 = resource__left_01;
        left02 = resource__left_02;
        center01 = resource__center_01;
        center02 = resource__center_02;
        right01 = resource__right_01;
        right02 = resource__right_02;

    }

    /**
     * Draws nothing.
     */
    public void onSimpleDraw(Canvas canvas) {
        return;
    }

    /**
     * Stores the color painted under the whole cell and asks for a redraw.
     */
    public void setBackground(int background) {
        this.background = background;
        invalidate();
    }

    /**
     * The redraw asked for by setBackground runs later on the UI thread, so it already sees the
     * checked value set next.
     */
    public void setBackground(int background, boolean isCheck) {
        setBackground(background);
        setCheck(isCheck);
    }

    /**
     * Converts dp to pixels; the new value only counts on the next measure pass.
     */
    public void setDesHeight(int Height) {
        defaultH = CommonUtils.dpToPx(Height);
    }

    public void setDesWidth(int Width) {
        defaultW = CommonUtils.dpToPx(Width);
    }

    /**
     * Stores the cell without asking for a redraw; the two-argument form does ask for one.
     */
    public void setAdapter(TableCellBean teb) {
        cell = teb;
    }

    public void setAdapter(TableCellBean teb, boolean isCheck) {
        this.checked = isCheck;
        setAdapter(teb);
        invalidate();
    }

    public void drawCenter(boolean draw) {
        this.draw = draw;
    }

    public void data(T data) {
    }

    public TableCellBean getData() {
        return cell;
    }

    /**
     * Takes raw pixels, unlike setDesHeight, which converts from dp.
     */
    public void setHeight(int height) {
        this.defaultH = height;
    }

    public void setTColor(int color) {
        this.cTextColor = color;
    }

    public void setTopBg(int color) {
        this.topBackground = color;
    }

    public void setCheck(boolean isCheck) {
        this.checked = isCheck;
    }

    /**
     * Converts sp to pixels and applies the same size to both bottom numbers.
     */
    public void setLeftRightTextSize(int size) {
        this.lTextSize = CommonUtils.spToPx(size);
        this.rTextSize = CommonUtils.spToPx(size);
    }

    /**
     * Replaces all five paints with those from the supplied IPaints. Any paint shared this way
     * still works across cells because drawTable sets the color, size, alignment and filter it
     * needs before each use.
     */
    public void setUpPaint(IPaints mPaints) {
        Paints paints = mPaints.getPaints();
        mBgPaint = paints.bgPaint;
        mTopBgPaint = paints.topBgPaint;
        mLinePaint = paints.linePaint;
        mTextPaint = paints.textPaint;
        mDrawablePaint = paints.drawablePaint;
    }

    /**
     * Expects at least six bitmaps in the order left01, left02, center01, center02, right01,
     * right02; fewer throw ArrayIndexOutOfBoundsException.
     */
    public void setUpRes(Bitmap... bitmap) {
        this.left01 = bitmap[0];
        this.left02 = bitmap[1];
        this.center01 = bitmap[2];
        this.center02 = bitmap[3];
        this.right01 = bitmap[4];
        this.right02 = bitmap[5];
    }
}
