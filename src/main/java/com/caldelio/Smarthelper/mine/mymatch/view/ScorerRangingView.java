/*
 * Draws a hole's fairway image, scaled and centered in the view, with players' shot dots, optional
 * connection lines for one selected player, and a movable location dot. It converts between
 * latitude/longitude and screen pixels in both directions. updateAndSetParams supplies the
 * boundary corners, the tee point and the scale, and loadFairwayImageWithCallback supplies the
 * bitmap and replaces the image size. Both should finish before addShotDot or
 * convertGPSToCoordinate, because those fix screen positions from the current scale and view size.
 * Touches drag the location dot, which saves a manual latitude/longitude, or long-press and drag a
 * shot dot when that is enabled. Listeners receive screen positions during moves and the final
 * coordinates when a location-dot drag ends.
 */
package com.caldelio.Smarthelper.mine.mymatch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.beans.CommonPoint;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.util.GeoUtils2;

public class ScorerRangingView extends View {

    private static final String TAG = "ScorerRangingView";
    private static final boolean ENABLE_DEBUG_LOGS = false;

    // 日志输出已关闭
    private static void logDebug(String message) {
    }

    /**
     * Like logDebug, this body is empty, but callers still build their concatenated message
     * strings before the call.
     */
    private static void logError(String message) {
    }

    private static void logWarning(String message) {
    }

    // 地球半径（米）
    private static final double EARTH_RADIUS = 6378137D;

    private Paint mGpsDotPaint;
    private Paint mShotDotPaint;
    private Paint mTextPaint;
    /**
     * mLinePaint and mObLinePaint are recolored on every drawPlayerConnectionLines call to the
     * selected player's first dot. The dashed effect on mObLinePaint marks lines that end on a
     * terrian 5 dot.
     */
    private Paint mLinePaint;
    private Paint mObLinePaint;

    // GPS蓝点位置（屏幕像素坐标）
    private PointF gpsDotLocation = new PointF(-1, -1);

    // 单个落点的数据结构
    public static class ShotDot {
        /**
         * Latitude and longitude are kept exactly as passed to addShotDot. Dragging changes only
         * screenX and screenY, so after a drag these no longer match the drawn position.
         */
        public double latitude;
        public double longitude;

        // 屏幕坐标（像素）
        public float screenX;
        /**
         * screenY is set once in addShotDot from the scale and view size at that moment, and set
         * again by ACTION_MOVE while this dot is being dragged.
         */
        public float screenY;

        /**
         * Used as the circle fill, the connection line color, the putt label background and the OB
         * label border. drawPlayerConnectionLines takes its line color from the player's first dot
         * only.
         */
        public int color;
        /**
         * A score of 0 selects the thicker white border in drawShotDot, unless isPenalty is set,
         * which takes precedence.
         */
        public int score;
        /**
         * penaltyCount, clubsId and clubsType are only stored on the dot; neither drawing nor
         * touch handling reads them.
         */
        public int penaltyCount;
        /**
         * A positive count draws a label such as 2推 to the upper right of the dot; zero or a
         * negative count draws no label.
         */
        public int puttingCount;
        public boolean isPenalty;
        /**
         * Dots sharing a playerIndex form one chain in drawPlayerConnectionLines, linked in the
         * order they were added.
         */
        public int playerIndex;
        public int clubsId;
        public int clubsType;
        /**
         * Set true by the first ACTION_MOVE of a long-press drag; nothing in this class resets it.
         */
        public boolean isDragged;  // 标记落点是否被拖动
        /**
         * Value 5 draws an OB label and makes the line that reaches this dot dashed; connection
         * lines jump past runs of such dots.
         */
        public int terrian;
    }

    // 落点列表
    private List<ShotDot> shotDots = new ArrayList<>();

    // 图库相关：背景图和边界坐标
    private Bitmap fairwayBitmap;
    /**
     * Recorded on each load request; the retry path receives the URL as an argument instead of
     * reading this field.
     */
    private String fairwayImageUrl;
    /**
     * A boundary value of 0 is treated as unset: convertScreenToGPS and convertGPSToCoordinate
     * both need all four values nonzero before they convert anything.
     */
    private double boundaryAE;
    private double boundaryAN;
    /**
     * The A and B corners go to GeoUtils2 as north/east pairs in the order AN, AE, BN, BE. Their
     * midpoint is the fallback location in convertGPSToCoordinate.
     */
    private double boundaryBE;
    private double boundaryBN;

    // 果岭坐标
    private double greenEast;
    private double greenNorth;

    // 蓝Tee坐标
    private double teeE;
    /**
     * When both are nonzero, teeN/teeE replace an out-of-range fix in GPS mode and are the target
     * of initGpsDotToTeePosition.
     */
    private double teeN;

    // 图片尺寸
    private int imageWidth;
    /**
     * First set by updateAndSetParams, then replaced by the loaded bitmap's size, so the
     * projection uses the same rectangle that drawFairwayBackground paints.
     */
    private int imageHeight;

    // 标记地图是否已初始化边界坐标
    private boolean isGpsBoundsInitialized = false;

    // 缩放和偏移参数
    private float scale;
    private float offsetX;
    private float offsetY;

    // GPS蓝点拖动相关
    private boolean isDraggingGpsDot = false;

    // GPS蓝点是否处于激活状态
    private boolean isGpsActive = true;

    // 落点拖动相关
    private ShotDot draggingDot = null;

    // 长按检测相关
    private static final long LONG_PRESS_TIMEOUT = 500;  // 长按时间500ms
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
     * long-press runnable runs on that thread.
     */
    private Handler longPressHandler = new Handler();
    private Runnable longPressRunnable;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Set on ACTION_DOWN over a shot dot when dragging is allowed; the long-press runnable
     * promotes it to draggingDot after LONG_PRESS_TIMEOUT.
     */
    private ShotDot potentialDraggingDot = null;  // 潜在的拖动目标
    /**
     * Keeps the runnable from promoting twice, and tells ACTION_UP whether the press reached the
     * long-press stage.
     */
    private boolean isLongPressTriggered = false;  // 长按事件是否已触发

    // 地图触摸事件监听器
    private OnMapTouchListener mapTouchListener;

    // 拖动时蓝点在手指上方的偏移
    private static final float DRAG_FINGER_OFFSET_DP = 40;  // 手指上方40dp
    /**
     * At density 3, 40dp gives 120px, so a finger at y=300 places the dot at y=180. Near the top
     * of the view the result is clamped to 0.
     */
    private int dragFingerOffsetPx = 0;  // 实际像素偏移（屏幕坐标偏移）

    // 绘制配置（dp在init中转换为px）
    private static final float DOT_RADIUS_DP = 10;                  // 落点半径
    /**
     * Each border width is subtracted from dotRadiusPx to get the inner circle's radius. For
     * example, at density 2 the 10dp radius minus the 3dp penalty border leaves 20-6=14px of black
     * center.
     */
    private static final float DOT_BORDER_NORMAL_DP = 1.5f;         // 普通落点白色边框
    private static final float DOT_BORDER_TEE_DP = 2;               // Tee落点白色边框
    private static final float DOT_BORDER_PENALTY_DP = 3;           // 罚杆落点边框

    /**
     * The putt and OB labels share these sizes and the same anchor, so on a dot that has both, the
     * OB label is drawn over the putt label.
     */
    private static final float PUTT_LABEL_HEIGHT_DP = 16;           // 推杆标签高度
    private static final float PUTT_LABEL_CORNER_DP = 8;            // 推杆标签圆角
    private static final float PUTT_LABEL_PADDING_DP = 8;           // 推杆标签内边距
    private static final float PUTT_LABEL_OFFSET_DP = 4;            // 推杆标签与落点间距
    private static final float PUTT_LABEL_TEXT_SIZE_DP = 9;         // 推杆标签文字大小

    /**
     * dpToPx truncates every pixel size, so small dp values round down: 1.5dp becomes 2px at
     * density 1.5 (2.25) and 1px at density 1.
     */
    private int dotRadiusPx = 0;
    private int dotBorderNormalPx = 0;
    private int dotBorderTeePx = 0;
    private int dotBorderPenaltyPx = 0;

    // 推杆标签绘制相关尺寸（像素，在init中初始化）
    private int puttLabelHeightPx = 0;
    private int puttLabelCornerPx = 0;
    private int puttLabelPaddingPx = 0;
    private int puttLabelOffsetPx = 0;
    private int puttLabelTextSizePx = 0;

    private static final float SCREEN_MARGIN = 8;                   // 屏幕边距

    /**
     * Receives screen pixels, not coordinates. It is called from the onDraw fallback, from
     * location-dot touches and from convertGPSToCoordinate.
     */
    public interface OnGpsLocationListener {
        void onGpsLocationChanged(float x, float y);
    }

    private OnGpsLocationListener gpsLocationListener;

    // 是否使用GPS模式（true=GPS模式，false=手动定位模式）
    private boolean isGpsMode = true;

    // 是否允许拖动落点
    private boolean canDragShotDots = false;

    // 选中的组号（-1表示不显示连接线）
    private int selectedPlayerIndex = -1;

    // 球场中心坐标（用于过滤异常落点）
    private double courseCenterLat = 0;
    private double courseCenterLng = 0;

    private RectF screenContainRect = null;

    // 手动定位模式：保存用户拖动后的GPS坐标
    private double manualLatitude = 0;   // 手动定位的纬度
    private double manualLongitude = 0;  // 手动定位的经度
    /**
     * Set by every successful screen-to-GPS conversion during a location-dot touch, and never
     * cleared here. getCurrentGPSLocation returns the saved values only when isGpsMode is false.
     */
    private boolean hasManualLocation = false;  // 是否有有效的手动定位数据

    /**
     * 地图触摸事件监听器
     */
    public interface OnMapTouchListener {
        /**
         * 手指按下时调用（开始拖动蓝点）
         */
        void onMapTouchStart();

        /**
         * 手指抬起后调用（拖动结束）
         * @param gpsLng 蓝点经度
         * @param gpsLat 蓝点纬度
         */
        void onMapTouchEnd(float gpsLng, float gpsLat);
    }

    public ScorerRangingView(Context context) {
        super(context);
        // init reads getResources for the dp conversions, which works once super has run with the
        // context; each constructor ends the same way.
        init();
    }

    public ScorerRangingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScorerRangingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGpsDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGpsDotPaint.setColor(Color.parseColor("#2196F3"));  // 蓝色
        mGpsDotPaint.setStyle(Paint.Style.FILL);

        mShotDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShotDotPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(24);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(6);

        mObLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mObLinePaint.setStyle(Paint.Style.STROKE);
        mObLinePaint.setStrokeWidth(4);
        // The dash is 10px on and 10px off in raw pixels, unlike the dp-based sizes below.
        mObLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        // Density is read once here, so these pixel sizes stay fixed for the life of the view.
        dotRadiusPx = dpToPx(DOT_RADIUS_DP);
        dotBorderNormalPx = dpToPx(DOT_BORDER_NORMAL_DP);
        dotBorderTeePx = dpToPx(DOT_BORDER_TEE_DP);
        dotBorderPenaltyPx = dpToPx(DOT_BORDER_PENALTY_DP);

        puttLabelHeightPx = dpToPx(PUTT_LABEL_HEIGHT_DP);
        puttLabelCornerPx = dpToPx(PUTT_LABEL_CORNER_DP);
        puttLabelPaddingPx = dpToPx(PUTT_LABEL_PADDING_DP);
        puttLabelOffsetPx = dpToPx(PUTT_LABEL_OFFSET_DP);
        puttLabelTextSizePx = dpToPx(PUTT_LABEL_TEXT_SIZE_DP);

        dragFingerOffsetPx = dpToPx(DRAG_FINGER_OFFSET_DP);
    }

    private int dpToPx(float dp) {
        // The cast truncates: 10dp at density 2.75 is 27.5 and becomes 27.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 防御性检查：GPS模式下，如果蓝点不在屏幕范围内，恢复到固定位置
        if (isGpsActive && isGpsMode) {
            // The initial (-1,-1) position counts as out of bounds. So the first draw with GPS
            // active in GPS mode moves the dot to the fallback position and notifies the listener.
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            boolean isOutOfBounds = gpsDotLocation.x < 0 || gpsDotLocation.x > viewWidth ||
                                   gpsDotLocation.y < 0 || gpsDotLocation.y > viewHeight;
            if (isOutOfBounds) {
                logDebug("onDraw: 蓝点超出屏幕(" + viewWidth + "x" + viewHeight + ")，回退到固定位置");
                // The fallback is horizontally centered and 200px above the bottom; in a 1080x1920
                // view that is (540, 1720).
                float fixedX = viewWidth / 2f;
                float fixedY = viewHeight - 200f;
                gpsDotLocation.set(fixedX, fixedY);
                if (gpsLocationListener != null) {
                    gpsLocationListener.onGpsLocationChanged(fixedX, fixedY);
                }
            }
        }

        // Order matters: the background is painted first, then the connection lines, then the
        // dots, so dots sit on top of their lines.
        drawFairwayBackground(canvas);

        // -1 or any other negative index disables lines; an index that has fewer than two dots
        // draws nothing.
        if (selectedPlayerIndex >= 0) {
            drawPlayerConnectionLines(canvas, selectedPlayerIndex);
        }

        for (ShotDot dot : shotDots) {
            drawShotDot(canvas, dot);
        }
    }

    private void drawFairwayBackground(Canvas canvas) {
        // Uses the same scale and centering as the coordinate conversions, so dots and the
        // location dot line up with the image. With no bitmap yet, a plain dark fill is shown.
        if (fairwayBitmap != null) {
            float scaledWidth = fairwayBitmap.getWidth() * scale;
            float scaledHeight = fairwayBitmap.getHeight() * scale;
            float left = (getWidth() - scaledWidth) / 2;
            float top = (getHeight() - scaledHeight) / 2;
            // A null source rect draws the whole bitmap stretched into the destination rectangle.
            canvas.drawBitmap(fairwayBitmap, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        } else {
            canvas.drawColor(Color.parseColor("#1A1A1A"));
        }
    }

    private void drawPlayerConnectionLines(Canvas canvas, int playerIndex) {
        // Filters in list order, so lines follow the order in which addShotDot received the dots.
        List<ShotDot> playerDots = new ArrayList<>();
        for (ShotDot dot : shotDots) {
            if (dot.playerIndex == playerIndex) {
                playerDots.add(dot);
            }
        }

        if (playerDots.size() < 2) {
            return;
        }

        mLinePaint.setColor(playerDots.get(0).color);
        mObLinePaint.setColor(playerDots.get(0).color);

        int i = 0;
        // Trace for terrians [1,5,5,2,3]: at i=0 a dashed line goes 0→1, the scan skips to index
        // 3, a solid line goes 0→3, and i becomes 3. Then a solid line goes 3→4 and the loop ends.
        // The second OB dot, at index 2, gets no line.
        while (i < playerDots.size() - 1) {
            ShotDot dot1 = playerDots.get(i);
            ShotDot dot2 = playerDots.get(i + 1);

            // When the next dot is terrian 5, a dashed line goes to it, and a solid line goes from
            // the same start to the first later dot that is not 5.
            if (dot2.terrian == 5) {
                canvas.drawLine(dot1.screenX, dot1.screenY, dot2.screenX, dot2.screenY, mObLinePaint);

                int nextLandingIndex = i + 2;
                while (nextLandingIndex < playerDots.size() && playerDots.get(nextLandingIndex).terrian == 5) {
                    nextLandingIndex++;
                }

                if (nextLandingIndex < playerDots.size()) {
                    ShotDot landing = playerDots.get(nextLandingIndex);
                    canvas.drawLine(dot1.screenX, dot1.screenY, landing.screenX, landing.screenY, mLinePaint);
                    logDebug("drawPlayerConnectionLines: 跳过OB点，从索引" + i + "绘制两条线：虚线到" + (i + 1) + "，实线到" + nextLandingIndex);
                    i = nextLandingIndex;
                } else {
                    logDebug("drawPlayerConnectionLines: 索引" + i + "到OB点" + (i + 1) + "，后面无落点");
                    i++;
                }
            } else {
                canvas.drawLine(dot1.screenX, dot1.screenY, dot2.screenX, dot2.screenY, mLinePaint);
                i++;
            }
        }

        logDebug("drawPlayerConnectionLines: 球员" + playerIndex + ", 绘制连接线完成");
    }

    private void drawShotDot(Canvas canvas, ShotDot dot) {
        // Each dot is two filled circles, an outer ring color and an inner fill. The colors and
        // border width are chosen by isPenalty first, then by whether score is 0.
        float x = dot.screenX;
        float y = dot.screenY;
        int color = dot.color;

        // Penalty: the outer circle is in the player color and the center is black, leaving a
        // colored ring dotBorderPenaltyPx wide.
        if (dot.isPenalty) {
            Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outerPaint.setColor(color);
            outerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dotRadiusPx, outerPaint);

            Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerPaint.setColor(Color.BLACK);
            innerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dotRadiusPx - dotBorderPenaltyPx, innerPaint);
        } else if (dot.score == 0) {
            Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            whitePaint.setColor(Color.WHITE);
            whitePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dotRadiusPx, whitePaint);

            Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorPaint.setColor(color);
            colorPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dotRadiusPx - dotBorderTeePx, colorPaint);
        } else {
            // Every other dot gets the thinner white ring, dotBorderNormalPx wide.
            Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            whitePaint.setColor(Color.WHITE);
            whitePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dotRadiusPx, whitePaint);

            Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorPaint.setColor(color);
            colorPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dotRadiusPx - dotBorderNormalPx, colorPaint);
        }

        if (dot.puttingCount > 0) {
            String puttText = dot.puttingCount + "推";

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(puttLabelTextSizePx);
            textPaint.setTypeface(android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
            textPaint.setTextAlign(Paint.Align.CENTER);

            float textWidth = textPaint.measureText(puttText);
            // The label starts right of the dot's edge plus the gap, and its bottom is level with
            // the dot's top. Its width is the measured text plus padding on both sides.
            float labelLeft = x + dotRadiusPx + puttLabelOffsetPx;
            float labelTop = y - dotRadiusPx - puttLabelHeightPx;
            float labelRight = labelLeft + textWidth + puttLabelPaddingPx * 2;
            float labelBottom = labelTop + puttLabelHeightPx;

            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(color);
            bgPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, puttLabelCornerPx, puttLabelCornerPx, bgPaint);

            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            // The stroke width is computed on each draw as 1.5dp, truncated like the other sizes.
            borderPaint.setStrokeWidth(dpToPx(1.5f));
            canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, puttLabelCornerPx, puttLabelCornerPx, borderPaint);

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textX = labelLeft + (labelRight - labelLeft) / 2;
            // ascent is negative, so subtracting the mean of ascent and descent moves the baseline
            // down to center the glyphs. For example, ascent -20 and descent 5 put the baseline
            // 7.5px below the label's middle.
            float textY = labelTop + (labelBottom - labelTop) / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(puttText, textX, textY, textPaint);

        }

        // The OB label reverses the putt label's colors, with a black fill and a border in the dot
        // color, and is drawn at the same anchor.
        if (dot.terrian == 5) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(puttLabelTextSizePx);
            textPaint.setTypeface(android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
            textPaint.setTextAlign(Paint.Align.CENTER);

            String obText = "OB";
            float textWidth = textPaint.measureText(obText);
            float labelLeft = x + dotRadiusPx + puttLabelOffsetPx;
            float labelTop = y - dotRadiusPx - puttLabelHeightPx;
            float labelRight = labelLeft + textWidth + puttLabelPaddingPx * 2;
            float labelBottom = labelTop + puttLabelHeightPx;

            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(Color.BLACK);
            bgPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, puttLabelCornerPx, puttLabelCornerPx, bgPaint);

            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(color);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(dpToPx(1.5f));
            canvas.drawRoundRect(labelLeft, labelTop, labelRight, labelBottom, puttLabelCornerPx, puttLabelCornerPx, borderPaint);

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textX = labelLeft + (labelRight - labelLeft) / 2;
            float textY = labelTop + (labelBottom - labelTop) / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(obText, textX, textY, textPaint);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN takes one of three paths: the location dot, a long-press candidate shot dot,
        // or nothing. It returns true in every case, so the view keeps receiving the rest of the
        // gesture.
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = touchX;
                lastTouchY = touchY;
                isLongPressTriggered = false;
                // The location-dot check wins over shot dots when both are near the finger.
                isDraggingGpsDot = isTouchNearGpsDot(touchX, touchY);


                if (isDraggingGpsDot) {

                    // Cancels any long press still pending from an earlier gesture, so it cannot
                    // promote a shot dot during this drag.
                    if (longPressRunnable != null) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                    }
                    potentialDraggingDot = null;
                    draggingDot = null;

                    // 触发地图触摸开始监听器
                    if (mapTouchListener != null) {
                        logDebug("onTouchEvent: 点击蓝点，触发mapTouchListener.onMapTouchStart()");
                        mapTouchListener.onMapTouchStart();
                    }

                    // 点击蓝点时立即更新位置
                    // 应用垂直偏移，蓝点显示在手指上方
                    float adjustedY = Math.max(0, Math.min(touchY - dragFingerOffsetPx, getHeight()));
                    gpsDotLocation.set(touchX, adjustedY);
                    // Touching the dot reactivates it even after setGpsActive(false).
                    isGpsActive = true;
                    // 实时转换屏幕坐标为GPS坐标并保存（用调整后的Y坐标）
                    double[] gpsCoord = convertScreenToGPS(touchX, adjustedY);
                    // The conversion returns null when the boundaries are unset; the dot still
                    // moves on screen, but no manual coordinate is saved.
                    if (gpsCoord != null) {
                        manualLatitude = gpsCoord[0];
                        manualLongitude = gpsCoord[1];
                        hasManualLocation = true;
                        logDebug("onTouchEvent: 手动定位, 手指(" + touchX + ", " + touchY + ") 蓝点(" + touchX + ", " + adjustedY + ") -> GPS(" + manualLatitude + ", " + manualLongitude + ")");
                    }
                    invalidate();
                    if (gpsLocationListener != null) {
                        gpsLocationListener.onGpsLocationChanged(touchX, adjustedY);
                    }
                    logDebug("onTouchEvent: 开始拖动GPS蓝点/灰点");
                } else {
                    ShotDot nearbyDot = findNearestShotDot(touchX, touchY);
                    // Without canDragShotDots, a touch on a shot dot is ignored and no long press
                    // is scheduled.
                    if (nearbyDot != null && canDragShotDots) {
                        // 点击位置在落点附近且允许拖动，启动长按检测
                        potentialDraggingDot = nearbyDot;
                        draggingDot = null;

                        longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Runs only if ACTION_UP has not removed it within 500ms. From
                                // then on, ACTION_MOVE drags the dot instead of ignoring the move.
                                if (potentialDraggingDot != null && !isLongPressTriggered) {
                                    isLongPressTriggered = true;
                                    draggingDot = potentialDraggingDot;
                                    logDebug("onTouchEvent: 长按触发，开始拖动落点, 球员=" + draggingDot.playerIndex);
                                }
                            }
                        };

                        longPressHandler.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT);
                        logDebug("onTouchEvent: 点击落点，开始长按检测");
                    } else {
                        logDebug("onTouchEvent: 点击位置不在蓝点附近，不处理");
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // Shot dots follow the finger directly, without the upward offset used for the
                // location dot; only their screen coordinates change.
                if (draggingDot != null) {
                    // 拖动落点
                    draggingDot.screenX = touchX;
                    draggingDot.screenY = touchY;
                    draggingDot.isDragged = true;
                    invalidate();
                    return true;
                } else if (isDraggingGpsDot) {
                    // 拖动蓝点：在ACTION_MOVE时应用垂直偏移，蓝点显示在手指上方
                    float adjustedY = Math.max(0, Math.min(touchY - dragFingerOffsetPx, getHeight()));
                    gpsDotLocation.set(touchX, adjustedY);
                    // 转换屏幕坐标为GPS坐标并保存（用于手动定位）（用调整后的Y坐标）
                    double[] gpsCoord = convertScreenToGPS(touchX, adjustedY);
                    if (gpsCoord != null) {
                        manualLatitude = gpsCoord[0];
                        manualLongitude = gpsCoord[1];
                        hasManualLocation = true;
                    }
                    invalidate();
                    if (gpsLocationListener != null) {
                        gpsLocationListener.onGpsLocationChanged(touchX, adjustedY);
                    }
                    return true;
                }
                // A move with no active drag is reported as unhandled, including moves during the
                // 500ms wait before a long press fires.
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the runnable here means a press released before 500ms never becomes a
                // drag.
                if (longPressRunnable != null) {
                    longPressHandler.removeCallbacks(longPressRunnable);
                    longPressRunnable = null;
                }

                // A finished shot-dot drag does not report to mapTouchListener; only a
                // location-dot gesture reaches onMapTouchEnd.
                if (draggingDot != null) {
                    // 结束拖动落点
                    logDebug("onTouchEvent: 结束拖动落点");
                    draggingDot = null;
                    isLongPressTriggered = false;
                    potentialDraggingDot = null;
                } else {
                    if (!isLongPressTriggered) {
                        potentialDraggingDot = null;
                    }
                    isLongPressTriggered = false;

                    // 触发地图触摸结束监听器，回传蓝点的GPS坐标
                    if (isDraggingGpsDot && mapTouchListener != null) {
                        // Converts the dot's final screen position rather than reusing the saved
                        // manual value. Longitude is passed first to match the interface's
                        // parameter order, and both values are narrowed to float.
                        double[] gpsCoord = convertScreenToGPS(gpsDotLocation.x, gpsDotLocation.y);
                        if (gpsCoord != null) {
                            mapTouchListener.onMapTouchEnd((float) gpsCoord[1], (float) gpsCoord[0]);
                        }
                    }

                    // Reset on every release, so a later ACTION_MOVE without a new down does
                    // nothing.
                    isDraggingGpsDot = false;
                    logDebug("onTouchEvent: 结束拖动GPS蓝点");
                }
                return true;
        }
        // Actions other than down, move, up and cancel get the default View handling.
        return super.onTouchEvent(event);
    }

    private boolean isTouchNearGpsDot(float touchX, float touchY) {
        // (-1,-1) means no position yet, so a touch cannot start a drag until a position is set.
        if (gpsDotLocation.x == -1 || gpsDotLocation.y == -1) {
            return false;
        }
        float touchRadiusPx = 40f;  // 40像素触摸检测半径
        float dx = Math.abs(touchX - gpsDotLocation.x);
        float dy = Math.abs(touchY - gpsDotLocation.y);
        // This is a box test, not a circle: a touch 30px right and 35px down, about 46px away,
        // still counts.
        return dx <= touchRadiusPx && dy <= touchRadiusPx;
    }

    // 返回第一个落在检测半径内的落点
    private ShotDot findNearestShotDot(float touchX, float touchY) {
        // Returns the first dot in list order within 15px, not the closest; a dot 12px away that
        // comes earlier in the list beats one 3px away that comes later. The test is strict, so
        // exactly 15px misses.
        float minDistance = 15f;  // 15像素检测半径

        for (ShotDot dot : shotDots) {
            float distance = (float) Math.sqrt(Math.pow(touchX - dot.screenX, 2) + Math.pow(touchY - dot.screenY, 2));
            if (distance < minDistance) {
                return dot;
            }
        }

        return null;
    }

    public void setGpsDotLocation(PointF location) {
        // Stores the caller's PointF itself. Later drags and conversions call set() on it, so the
        // caller's object changes too.
        this.gpsDotLocation = location;
        invalidate();
    }

    public void setOnGpsLocationListener(OnGpsLocationListener listener) {
        this.gpsLocationListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.mapTouchListener = listener;
    }

    public PointF getGpsDotLocation() {
        // Returns the live object; changing it moves the dot without triggering a redraw.
        return gpsDotLocation;
    }

    public void setGpsMode(boolean isGpsMode) {
        this.isGpsMode = isGpsMode;
        invalidate();
    }

    public void setCanDragShotDots(boolean canDrag) {
        // Only affects the next ACTION_DOWN; a drag already under way continues.
        this.canDragShotDots = canDrag;
        logDebug("setCanDragShotDots: " + canDrag);
    }

    public void setSelectedPlayerIndex(int playerIndex) {
        this.selectedPlayerIndex = playerIndex;
        logDebug("setSelectedPlayerIndex: " + playerIndex);

        invalidate();
    }

    public int getSelectedPlayerIndex() {
        return selectedPlayerIndex;
    }

    public double[] getCurrentGPSLocation() {
        // Returns null until a position exists, even in manual mode with saved coordinates.
        if (gpsDotLocation.x == -1 || gpsDotLocation.y == -1) {
            logWarning("getCurrentGPSLocation: 蓝点位置未设置");
            return null;
        }

        // In GPS mode the result is always recomputed from the dot's screen position, ignoring any
        // saved manual value.
        if (!isGpsMode && hasManualLocation) {
            logDebug("getCurrentGPSLocation: 返回手动定位坐标(" + manualLatitude + ", " + manualLongitude + ")");
            return new double[]{manualLatitude, manualLongitude};
        }

        return convertScreenToGPS(gpsDotLocation.x, gpsDotLocation.y);
    }

    public double[] convertScreenToGPS(float screenX, float screenY) {
        if (boundaryAE != 0 && boundaryAN != 0 && boundaryBE != 0 && boundaryBN != 0) {
            // Removes the centering offset and divides by scale to get image pixels, then lets
            // GeoUtils2.inverseConvertCoordinate map them using the corners. With startX 290 and
            // scale 0.5, screenX 390 becomes image x 200.
            float currentWidth = imageWidth * scale;
            float currentHeight = imageHeight * scale;
            float startX = (getWidth() - currentWidth) / 2;
            float startY = (getHeight() - currentHeight) / 2;
            CommonPoint gpsPoint = GeoUtils2.inverseConvertCoordinate(imageWidth, imageHeight, (screenX - startX) / scale,
                    (screenY - startY) / scale, boundaryAN, boundaryAE, boundaryBN, boundaryBE);
            logDebug("convertScreenToGPS: 屏幕坐标(" + screenX + ", " + screenY + ") -> GPS坐标(" + gpsPoint.x + ", " + gpsPoint.y + ")");
            // Index 0 is the point's x, and every caller in this class reads it as latitude.
            return new double[]{gpsPoint.x, gpsPoint.y};
        }
        logWarning("convertScreenToGPS: 边界坐标未设置，无法转换");
        return null;
    }

    public void addShotDot(double latitude, double longitude, int color, int score, int penaltyCount, int puttingCount, boolean isPenalty, int playerIndex, int clubsId, int clubsType, int terrian) {

        // Filtering applies only after setCourseCenter has given two nonzero values; a haversine
        // distance over 1000m drops the dot. A point 0.01 degree of latitude off is about 1113m
        // away, so it is dropped.
        if (courseCenterLat != 0 && courseCenterLng != 0) {
            double distanceFromCenter = calculateDistance(latitude, longitude, courseCenterLat, courseCenterLng);
            if (distanceFromCenter > 1000.0) {
                logWarning("addShotDot: 过滤异常GPS坐标, 球员" + playerIndex + ", GPS(" + latitude + ", " + longitude + "), 距离球场中心=" + distanceFromCenter + "米");
                return;
            }
        }

        ShotDot dot = new ShotDot();
        dot.latitude = latitude;
        dot.longitude = longitude;
        dot.color = color;
        dot.score = score;
        dot.penaltyCount = penaltyCount;
        dot.puttingCount = puttingCount;
        dot.isPenalty = isPenalty;
        dot.playerIndex = playerIndex;
        dot.clubsId = clubsId;
        dot.clubsType = clubsType;
        dot.terrian = terrian;

        CommonPoint imagePoint = GeoUtils2.convertCoordinate(imageWidth, imageHeight, latitude,
                longitude, boundaryAN, boundaryAE, boundaryBN, boundaryBE);
        // The screen position is fixed here from the current imageWidth, scale and view size. If
        // this runs before layout or before updateAndSetParams, the dot keeps that position until
        // it is cleared and re-added. With a 1080px view, imageWidth 1000 and scale 0.5, startX is
        // 290 and image x 200 lands at 390.
        float currentWidth = imageWidth * scale;
        float currentHeight = imageHeight * scale;
        float startX = (getWidth() - currentWidth) / 2;
        float startY = (getHeight() - currentHeight) / 2;
        dot.screenX = startX + (float) (imagePoint.x * scale);
        dot.screenY = startY + (float) (imagePoint.y * scale);
        logDebug("addShotDot: 球员" + playerIndex + ", GPS(" + latitude + ", " + longitude + ") -> 屏幕(" + dot.screenX + ", " + dot.screenY + ")");

        shotDots.add(dot);
        invalidate();
    }

    public void clearShotDots() {
        shotDots.clear();
        invalidate();
    }

    private static final double COURSE_BOUND_RADIUS = 500.0;

    private static final float BOTTOM_GAP = 60f;

    private static final float TOP_GAP = 60f;

    public void convertGPSToCoordinate(double latitude, double longitude) {

        logDebug("===== convertGPSToCoordinate: 开始, 输入坐标=(" + latitude + ", " + longitude + ") =====");

        // Waits until the view has been laid out and a first corner is set; the next check then
        // requires all four boundary values.
        if (getWidth() <= 0 || getHeight() <= 0 || (boundaryAE == 0 && boundaryAN == 0)) {
            logWarning("convertGPSToCoordinate: 地图未初始化, width=" + getWidth() + ", height=" + getHeight() + ", AE=" + boundaryAE + ", AN=" + boundaryAN + "，忽略本次GPS更新");
            return;
        }

        if (boundaryAE == 0 || boundaryAN == 0 || boundaryBE == 0 || boundaryBN == 0) {
            logWarning("convertGPSToCoordinate: 边界坐标未设置, AE=" + boundaryAE + ", AN=" + boundaryAN + ", BE=" + boundaryBE + ", BN=" + boundaryBN);
            return;
        }

        logDebug("convertGPSToCoordinate: 当前尺寸, width=" + getWidth() + ", height=" + getHeight());
        logDebug("convertGPSToCoordinate: 边界坐标, AN=" + boundaryAN + ", AE=" + boundaryAE + ", BN=" + boundaryBN + ", BE=" + boundaryBE);
        logDebug("convertGPSToCoordinate: 图片尺寸, imageWidth=" + imageWidth + ", imageHeight=" + imageHeight);
        logDebug("convertGPSToCoordinate: scale=" + scale + ", offsetX=" + offsetX + ", offsetY=" + offsetY);
        logDebug("convertGPSToCoordinate: isGpsMode=" + isGpsMode + ", teeE=" + teeE + ", teeN=" + teeN);

        // Only GPS mode rejects fixes outside the corner box, widened by 0.001 degree on each
        // side. With AN 30.000 and BN 30.005, latitudes from 29.999 to 30.006 are accepted.
        if (isGpsMode) {
            double minLat = Math.min(boundaryAN, boundaryBN);
            double maxLat = Math.max(boundaryAN, boundaryBN);
            double minLng = Math.min(boundaryAE, boundaryBE);
            double maxLng = Math.max(boundaryAE, boundaryBE);

            double bufferLat = 0.001;
            double bufferLng = 0.001;
            minLat -= bufferLat;
            maxLat += bufferLat;
            minLng -= bufferLng;
            maxLng += bufferLng;

            logDebug("convertGPSToCoordinate: 边界范围, lat=[" + minLat + ", " + maxLat + "], lng=[" + minLng + ", " + maxLng + "]");

            boolean isInRange = (latitude >= minLat && latitude <= maxLat &&
                                 longitude >= minLng && longitude <= maxLng);

            logDebug("convertGPSToCoordinate: isInRange=" + isInRange);

            if (!isInRange) {

                // Out-of-range fixes are replaced rather than dropped: by the tee point if both
                // its values are nonzero, otherwise by the midpoint of corners A and B.
                if (teeE != 0 && teeN != 0) {
                    latitude = teeN;
                    longitude = teeE;
                    logDebug("convertGPSToCoordinate: GPS超出球道范围，使用蓝Tee位置, teeE=" + teeE + ", teeN=" + teeN);
                } else {

                    latitude = (boundaryAN + boundaryBN) / 2.0;
                    longitude = (boundaryAE + boundaryBE) / 2.0;
                    logWarning("convertGPSToCoordinate: GPS超出球道范围且蓝Tee坐标未设置，使用球道中心点");
                }
                logDebug("convertGPSToCoordinate: 修正后坐标, lat=" + latitude + ", lng=" + longitude);
            }
        } else {
            logDebug("convertGPSToCoordinate: 手动定位模式，不检查范围");
        }

        CommonPoint imagePoint = GeoUtils2.convertCoordinate(imageWidth, imageHeight,
                latitude, longitude, boundaryAN, boundaryAE, boundaryBN, boundaryBE);

        logDebug("convertGPSToCoordinate: UtilTool输出 - imageX=" + imagePoint.x + ", imageY=" + imagePoint.y);

        float currentWidth = imageWidth * scale;
        float currentHeight = imageHeight * scale;
        float startX = (getWidth() - currentWidth) / 2;
        float startY = (getHeight() - currentHeight) / 2;
        float screenX = startX + (float) (imagePoint.x * scale);
        float screenY = startY + (float) (imagePoint.y * scale);

        logDebug("convertGPSToCoordinate: 转换结果, screenX=" + screenX + ", screenY=" + screenY);

        // 屏幕范围检查：坐标超出屏幕范围时不更新蓝点
        int currentWidth2 = getWidth();
        int currentHeight2 = getHeight();
        // The bounds are strict, so a point exactly on an edge is ignored, and the dot keeps its
        // previous position and isGpsActive state.
        if (screenX > 0 && screenX < currentWidth2 && screenY > 0 && screenY < currentHeight2) {
            // 坐标在屏幕范围内，更新蓝点位置
            logDebug("[DEBUG_GPS_RESTORE] convertGPSToCoordinate: ✅ 坐标在屏幕范围内，更新蓝点");
            gpsDotLocation.set(screenX, screenY);
            isGpsActive = true;
            if (gpsLocationListener != null) {
                logDebug("convertGPSToCoordinate: 触发gpsLocationListener回调, x=" + screenX + ", y=" + screenY);
                gpsLocationListener.onGpsLocationChanged(screenX, screenY);
            } else {
                logWarning("convertGPSToCoordinate: gpsLocationListener为空！");
            }
            invalidate();
        } else {
            // 坐标超出屏幕范围，忽略此次更新
            logWarning("[DEBUG_GPS_RESTORE] convertGPSToCoordinate: ❌ 坐标超出屏幕范围(" + currentWidth2 + "x" + currentHeight2 + ")，screenX=" + screenX + "(0~" + currentWidth2 + "), screenY=" + screenY + "(0~" + currentHeight2 + ")，忽略此次更新");
            logWarning("[DEBUG_GPS_RESTORE] convertGPSToCoordinate: 这可能是GPS坐标不在球场范围内导致的！");
        }
        logDebug("===== convertGPSToCoordinate: 结束 =====");
    }

    public void updateAndSetParams(int viewWidth, int viewHeight,
                                   double boundaryAN, double boundaryAE,
                                   double boundaryBN, double boundaryBE,
                                   double greenEast, double greenNorth,
                                   double teeE, double teeN,
                                   int imageWidth, int imageHeight,
                                   int holeAx, int holeAy, int holeBx, int holeBy) {
        logDebug("===== updateAndSetParams: 开始 =====");
        logDebug("updateAndSetParams: 输入参数, width=" + viewWidth + ", height=" + viewHeight);
        logDebug("updateAndSetParams: AN=" + boundaryAN + ", AE=" + boundaryAE + ", BN=" + boundaryBN + ", BE=" + boundaryBE);
        logDebug("updateAndSetParams: greenE=" + greenEast + ", greenN=" + greenNorth);
        logDebug("updateAndSetParams: teeE=" + teeE + ", teeN=" + teeN);
        logDebug("updateAndSetParams: 图片尺寸, imageWidth=" + imageWidth + ", imageHeight=" + imageHeight);
        logDebug("updateAndSetParams: 像素坐标, holeAx=" + holeAx + ", holeAy=" + holeAy + ", holeBx=" + holeBx + ", holeBy=" + holeBy);

        this.boundaryAN = boundaryAN;
        this.boundaryAE = boundaryAE;
        this.boundaryBN = boundaryBN;
        this.boundaryBE = boundaryBE;
        this.greenEast = greenEast;
        this.greenNorth = greenNorth;
        this.teeE = teeE;
        this.teeN = teeN;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        // The height is holeAy minus holeBy, so A is taken as the lower pixel row. With Ax=100,
        // Bx=600, Ay=900 and By=100, the box is 500x800.
        float mapWidth = holeBx - holeAx;
        float mapHeight = holeAy - holeBy;
        float mapCenterX = (holeAx + holeBx) * 0.5f;
        float mapCenterY = (holeAy + holeBy) * 0.5f;
        logDebug("updateAndSetParams: mapW=" + mapWidth + ", mapH=" + mapHeight);
        logDebug("updateAndSetParams: centerX=" + mapCenterX + ", centerY=" + mapCenterY);
        // Fits the hole box into 80% of the view: in a 1080x1920 view, 1080/500=2.16 and
        // 1920/800=2.4, so scale is 2.16*0.8=1.728. A zero box width or height makes that ratio
        // infinite, so the other ratio is used.
        scale = (float) (Math.min(viewWidth / mapWidth, viewHeight / mapHeight) * 0.8);
        // Continuing the example, the center (350,500) gives offsetX 350*1.728-540=64.8 and
        // offsetY 864-960=-96.
        offsetX = mapCenterX * scale - viewWidth * 0.5f;
        offsetY = mapCenterY * scale - viewHeight * 0.5f;

        logDebug("updateAndSetParams: scale=" + scale + ", offsetX=" + offsetX + ", offsetY=" + offsetY);

        // Set true on every call, even when the boundary values are zero.
        isGpsBoundsInitialized = true;
        logDebug("===== updateAndSetParams: 结束 =====");
    }

    public boolean isGpsBoundsInitialized() {
        return isGpsBoundsInitialized;
    }

    public void initGpsDotToTeePosition(double teeN, double teeE) {
        logDebug("===== initGpsDotToTeePosition: 开始, 果岭坐标=(" + teeE + ", " + teeN + "), 蓝TEE坐标=(" + this.teeN + ", " + this.teeE + ") =====");

        // Uses the tee fields stored by updateAndSetParams, so that call must come first.
        // convertGPSToCoordinate can still skip the update if the view has no size or the point
        // lands off screen.
        if (this.teeE != 0 && this.teeN != 0) {
            convertGPSToCoordinate(this.teeN, this.teeE);
            logDebug("===== initGpsDotToTeePosition: 结束 =====");
        } else {
            logWarning("initGpsDotToTeePosition: 蓝TEE坐标未设置，跳过初始化");
        }
    }

    public void setGpsActive(boolean active) {
        this.isGpsActive = active;
        invalidate();
    }

    public void setCourseCenter(double courseCenterLat, double courseCenterLng) {
        this.courseCenterLat = courseCenterLat;
        this.courseCenterLng = courseCenterLng;
        logDebug("setCourseCenter: 球场中心=(" + courseCenterLat + ", " + courseCenterLng + ")");
    }

    private double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine distance on a sphere of radius EARTH_RADIUS: latitudes are converted to
        // radians, s = 2·asin(sqrt(sin²(Δlat/2) + cos·cos·sin²(Δlng/2))), then s is scaled to
        // meters.
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (lat2 * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng1 - lng2) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return Math.abs(s);
    }
    /**
     * 加载球道图片（带重试机制）
     */
    public void loadFairwayImage(String imageUrl) {
        // Loads with no completion callback.
        loadFairwayImageWithCallback(imageUrl, null);
    }

    /**
     * 带回调的球道图片加载
     * @param imageUrl 图片URL
     * @param onComplete 加载完成回调（成功或失败都会调用），可为null
     */
    public void loadFairwayImageWithCallback(String imageUrl, Runnable onComplete) {
        // A null or empty URL completes at once, running onComplete on the calling thread instead
        // of posting it.
        if (imageUrl == null || imageUrl.isEmpty()) {
            logWarning("loadFairwayImageWithCallback: 图片URL为空");
            if (onComplete != null) onComplete.run();
            return;
        }

        this.fairwayImageUrl = imageUrl;
        // 初始加载尝试，失败后重试
        loadFairwayImageWithRetry(imageUrl, onComplete, 1, 2);  // 最多尝试2次
    }

    /**
     * 带重试机制的球道图片加载
     * @param imageUrl 图片URL
     * @param onComplete 加载完成回调
     * @param attemptCount 当前尝试次数
     * @param maxRetries 最大尝试次数
     */
    private void loadFairwayImageWithRetry(String imageUrl, Runnable onComplete, int attemptCount, int maxRetries) {
        // Attempts are numbered from 1, so with maxRetries 2 there is one initial try and one
        // retry.
        logDebug("loadFairwayImageWithRetry: 第" + attemptCount + "次尝试加载, URL=" + imageUrl);

        // Memory caching is off and disk caching is on, so each load decodes again.
        // IN_SAMPLE_POWER_OF_2 may decode at a reduced size, and that decoded size becomes
        // imageWidth/imageHeight.
        DisplayImageOptions loadOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        ImageLoader.getInstance().loadImage(imageUrl, loadOptions, new SimpleImageLoadingListener() {
            // Recurses into loadFairwayImageWithRetry with the attempt number raised by one; each
            // attempt builds a new listener.
            private void scheduleRetry(int attemptCount, String imageUrl, Runnable onComplete, int maxRetries) {
                logDebug("loadFairwayImageWithRetry: 开始第" + (attemptCount + 1) + "次重试");
                loadFairwayImageWithRetry(imageUrl, onComplete, attemptCount + 1, maxRetries);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Replaces the bitmap and the image size together; shot dots already added keep
                // the screen positions computed with the old size.
                fairwayBitmap = loadedImage;

                imageWidth = loadedImage.getWidth();
                imageHeight = loadedImage.getHeight();
                logDebug("loadFairwayImageWithRetry: 第" + attemptCount + "次尝试成功, 尺寸=" + imageWidth + "x" + imageHeight);

                postInvalidate();
                if (onComplete != null) {
                    // onComplete is posted to the view's message queue, so it runs after this
                    // callback returns.
                    post(onComplete);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                logError("loadFairwayImageWithRetry: 第" + attemptCount + "次尝试失败, " + failReason);

                // With attemptCount 1 and maxRetries 2, one retry is scheduled after 1000ms; a
                // failure on attempt 2 goes to completion instead. A failed load leaves any
                // earlier bitmap in place.
                if (attemptCount < maxRetries) {
                    logDebug("loadFairwayImageWithRetry: 将在1秒后重试...");
                    postDelayed(() -> scheduleRetry(attemptCount, imageUrl, onComplete, maxRetries), 1000);
                } else {
                    logError("loadFairwayImageWithRetry: 已达最大重试次数(" + maxRetries + "次)，放弃加载");
                    if (onComplete != null) {
                        post(onComplete);
                    }
                }
            }
        });
    }

    public boolean isGpsMode() {
        return isGpsMode;
    }
}
