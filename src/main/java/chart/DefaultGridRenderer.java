/*
 * Draws two cell strips with no side margin: a tick row of text labels on tinted fills, and a row
 * of values colored by how each current value compares with its maximum. Indices 9 and 19 get
 * distinct colors in both strips. Both methods recolor the passed Paint objects in place and wrap
 * each cell in a try block, so one failing cell does not stop the loop.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

public class DefaultGridRenderer implements GridRenderer{

    @Override
    public void drawTicks(Canvas canvas, List<String> labels, float width, float height, boolean isTopRow, Paint textPaint, Paint fillPaint) {
        Paint paint = textPaint;
        Paint paint2 = fillPaint;
        if (isTopRow) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(axisColor);
        }
        float cellMargin = 0.5f;
        // An empty label list draws nothing because the loop never runs.
        float cellWidth = (width) / labels.size();
        for(int i = 0; i < labels.size(); i += 1) {
            try {
                Rect bounds = new Rect();
                String label = labels.get(i);
                paint.getTextBounds(label, 0, label.length(), bounds);
                float textWidth = bounds.width();
                float textHeight = bounds.height();
                // cells 9 and 19 are highlighted
                if (isTopRow) {
                    if (i != 9 && i != 19) {
                        paint2.setColor(tickColor);
                    } else {
                        paint2.setColor(highlightTickColor);
                    }
                } else {
                    if (i != 9 && i != 19) {
                        paint2.setColor(labelColor);
                    } else {
                        paint2.setColor(highlightLabelColor);
                    }
                }
                canvas.drawRect((float)i * cellWidth, 0, (float) (i + 1) * cellWidth, height, fillPaint);
                // Placing the baseline at half of height plus text height centers the glyph bounds
                // vertically within the strip.
                float topPos = (height + textHeight) * cellMargin;
                float leftPos = (i + cellMargin) * cellWidth;
                canvas.drawText(label, leftPos, topPos, textPaint);
            } catch (Exception e) {
                // A failing cell, such as one with a null label, gets no fill and draws only an
                // empty string.
                float topPos = (height + 0) * cellMargin;
                float leftPos = (i + cellMargin) * cellWidth;
                canvas.drawText("", leftPos, topPos, textPaint);
            }
        }
    }

    /**
     * Cell width is truncated to whole pixels: width 305 over 10 values gives 30, so the cells
     * cover 300 and the last 5 pixels stay unpainted. If curList is shorter than maxList, the
     * extra cells throw on get and are painted empty.
     */
    @Override
    public void drawBars(Canvas canvas, List<Integer> maxList, List<Integer> curList, float width, float height, Paint textPaint, Paint fillPaint) {
        Paint paint = textPaint;
        Paint paint2 = fillPaint;
        paint.setColor(Color.BLACK);
        paint2.setColor(emptyColor);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float cellMargin = 0.5f;
        int itemWidth = (int)(width / maxList.size());
        for (int i = 0; i < maxList.size(); i = i + 1) {
            try {
                Rect bounds = new Rect();
                String label = String.valueOf(curList.get(i));
                paint.getTextBounds(label, 0, label.length(), bounds);
                float textWidth = bounds.width();
                float textHeight = bounds.height();
                // Current minus maximum picks the tint: a gap of one is small, larger gaps are
                // large, and equal values fill white.
                int leftValue = curList.get(i) - maxList.get(i);
                // Indices 9 and 19 ignore the values and take gapColor.
                if (i != 9 && i != 19) {
                    // A zero current value shows as empty whatever its maximum.
                    if (curList.get(i) == 0) {
                        paint2.setColor(emptyColor);
                    } else {
                        if (leftValue < 0) {
                            if (Math.abs(leftValue) <= 1) {
                                paint2.setColor(smallDecreaseColor);
                            } else {
                                paint2.setColor(largeDecreaseColor);
                            }
                        } else if (leftValue > 0) {
                            if (Math.abs(leftValue) <= 1) {
                                paint2.setColor(smallIncreaseColor);
                            } else {
                                paint2.setColor(largeIncreaseColor);
                            }
                        } else {
                            paint2.setColor(Color.WHITE);
                        }
                    }
                } else {
                    paint2.setColor(gapColor);
                }
                // Cells are inset by 2 on each side, so neighbors sit 4 apart, and the outer edges
                // get 4; with itemWidth 30, cell 1 spans 32 to 58.
                if (i == 0) {
                    canvas.drawRect((float) i * itemWidth + 4, 0, (float) (i + 1) * itemWidth - 2, height, fillPaint);
                } else if (i == maxList.size() - 1) {
                    canvas.drawRect((float) i * itemWidth + 2, 0, (float) (i + 1) * itemWidth - 4, height, fillPaint);
                } else {
                    canvas.drawRect((float) i * itemWidth + 2, 0, (float) (i + 1) * itemWidth - 2, height, fillPaint);
                }
                float leftPos = (i + cellMargin) * itemWidth;
                float topPos = (height + textHeight) * cellMargin;

                // Zero values print no text, and the text stays black for every cell.
                if (curList.get(i) != 0) {
                    canvas.drawText(label, leftPos, topPos, textPaint);
                }
            } catch (Exception e) {
                // Failed cells keep the normal cell geometry in emptyColor and show no text.
                paint2.setColor(emptyColor);
                if (i == 0) {
                    canvas.drawRect((float) i * itemWidth + 4, 0, (float) (i + 1) * itemWidth - 2, height, fillPaint);
                } else if (i == maxList.size() - 1) {
                    canvas.drawRect((float) i * itemWidth + 2, 0, (float) (i + 1) * itemWidth - 4, height, fillPaint);
                } else {
                    canvas.drawRect((float) i * itemWidth + 2, 0, (float) (i + 1) * itemWidth - 2, height, fillPaint);
                }
                float topPos = (height + 0) * cellMargin;
                float leftPos = (i + cellMargin) * itemWidth;

                canvas.drawText("", leftPos, topPos, textPaint);
            }
        }
    }
}
