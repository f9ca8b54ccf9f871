/*
 * Declares the contract for drawing a row of value cells and a row of label cells onto a Canvas,
 * plus the shared colors an implementation picks from per cell. Callers pass the target size and
 * three Paint objects, which implementations may recolor while drawing.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public interface BarRenderer {

    /**
     * DefaultBarRenderer applies this to the grid paint before drawing the vertical cell
     * separators.
     */
    final static int lineColor = Color.parseColor("#eeeeee");

    final static int largeDecreaseColor = Color.parseColor("#6d98bb");
    final static int smallDecreaseColor = Color.parseColor("#a2cff7");
    final static int largeIncreaseColor = Color.parseColor("#ee5d00");
    final static int smallIncreaseColor = Color.parseColor("#f8ba41");

    final static int highlightBarColor = Color.parseColor("#ffffff");
    final static int barColor = Color.parseColor("#ffffff");
    final static int highlightGapColor = Color.parseColor("#ffffff");
    final static int gapColor = Color.parseColor("#ffffff");
    final static int emptyColor = Color.parseColor("#ffffff");

    final static int zeroColor = Color.parseColor("#ffffff");

    void drawBars(Canvas renderingCanvas, List<Integer> maxList, List<Integer> curList, float width, float height, Paint fontPaint, Paint content, Paint gridPaint);

    void drawAxisLabels(Canvas renderingCanvas, List<String> labels, float width, float height, int side, Paint fontPaint, Paint content, Paint gridPaint);
}
