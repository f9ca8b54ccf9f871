/*
 * Declares the contract for drawing a tick/label row and a row of value cells, plus the palette
 * that implementations choose from: tinted fills for value changes and greys for ticks, labels,
 * empty cells and gap cells.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public interface GridRenderer {

    final static int axisColor = Color.parseColor("#C4C3C1");

    /**
     * Fill colors chosen by how far the current value sits below or above the maximum;
     * DefaultGridRenderer treats a difference of one as small.
     */
    final static int largeDecreaseColor = Color.parseColor("#D0E0EC");
    final static int smallDecreaseColor = Color.parseColor("#EAF6FA");
    final static int largeIncreaseColor = Color.parseColor("#FDE1D1");
    final static int smallIncreaseColor = Color.parseColor("#FDF1D9");

    final static int highlightTickColor = Color.parseColor("#444444");
    final static int tickColor = Color.parseColor("#515151");
    final static int highlightLabelColor = Color.parseColor("#686867");
    final static int labelColor = Color.parseColor("#737373");

    final static int emptyColor = Color.parseColor("#F0F0F0");
    final static int gapColor = Color.parseColor("#E5E5E5");

    void drawTicks(Canvas canvas, List<String> labels, float width, float height, boolean isTopRow, Paint textPaint, Paint fillPaint);

    void drawBars(Canvas canvas, List<Integer> maxList, List<Integer> curList, float width, float height, Paint textPaint, Paint fillPaint);
}
