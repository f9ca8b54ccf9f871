/*
 * Draws two strips of equal-width cells across a Canvas: one colors each cell by how its current
 * value compares with its maximum and prints the value, and the other fills cells behind text
 * labels. Both methods reserve a fixed 28-wide side margin that the final cell absorbs, and they
 * draw vertical separators with the grid paint. The passed Paint objects are recolored in place,
 * so callers see the last colors set. Each cell runs in its own try block, so a failing cell does
 * not stop the loop.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

public class DefaultBarRenderer implements BarRenderer {

    /**
     * cellWidth is (width - 28) / count, so with width 428 and four values each cell is 100 wide
     * and the last spans 300 to 428. An empty maxList draws nothing. If curList is shorter than
     * maxList, the missing cells throw on get and take the catch path.
     */
    @Override public void drawBars(Canvas renderingCanvas, List<Integer> maxList, List<Integer> curList, float width, float height, Paint fontPaint, Paint content, Paint gridPaint) {
        Paint paint = fontPaint;
        paint.setColor(Color.BLACK);
        Paint paint2 = gridPaint;
        paint2.setColor(lineColor);
        paint2.setStrokeWidth(3);
        Paint paint3 = content;
        paint3.setColor(emptyColor);

        float top = 0.f;
        float bottom = height;
        float marginAside = 28.0f;
        float markMargin = 10.0f;
        float cellWidth = (width - marginAside) / maxList.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float cellMargin = 0.5f;
        for (int i = 0; i < maxList.size(); i++) {
            Rect bounds;
            String label;
            float textW;
            float textH;

            try {
                bounds = new Rect();
                label = String.valueOf(curList.get(i));
                paint.getTextBounds(label, 0, label.length(), bounds);
                textW = bounds.width();
                textH = bounds.height();
                // Current minus maximum: current 5 with maximum 7 gives -2, a large decrease,
                // while 6 with 7 gives -1, a small one.
                int leftValue = curList.get(i) - maxList.get(i);
                // The last cell ignores the difference and always uses zeroColor with black text.
                if (i != maxList.size() - 1) {
                    // A nonzero current value is tinted by its difference, with white text on
                    // tinted cells and black text when current equals maximum.
                    if (curList.get(i) != 0) {
                        if (leftValue < 0) {
                            if (Math.abs(leftValue) <= 1) {
                                paint3.setColor(smallDecreaseColor);
                            } else {
                                paint3.setColor(largeDecreaseColor);
                            }
                            paint.setColor(Color.WHITE);
                        } else if (leftValue > 0) {
                            if (Math.abs(leftValue) <= 1) {
                                paint3.setColor(smallIncreaseColor);
                            } else {
                                paint3.setColor(largeIncreaseColor);
                            }
                            paint.setColor(Color.WHITE);
                        } else {
                            paint3.setColor(Color.WHITE);
                            paint.setColor(Color.BLACK);
                        }
                    } else {
                        // A zero current value gets emptyColor with white text.
                        paint3.setColor(emptyColor);
                        paint.setColor(Color.WHITE);
                    }
                } else {
                    paint3.setColor(zeroColor);
                    paint.setColor(Color.BLACK);
                }

                // the last cell also covers the side margin
                if (i == 0 && maxList.size() > 1) {
                    // Cells other than the last are inset by 10 on each side and by 17 from top
                    // and bottom; with cellWidth 100, cell 1 spans 110 to 190.
                    renderingCanvas.drawRect((float) i * cellWidth + markMargin, top + 17.0f, (float) (i + 1) * cellWidth - markMargin, bottom - 17.0f, content);
                } else {
                    if (i == maxList.size() - 1) {
                        // The last cell is full height with no inset; with a single value it is
                        // the only cell and covers the whole width.
                        renderingCanvas.drawRect((float) i * cellWidth, top, (float) (i + 1) * cellWidth + marginAside, bottom, content);
                    } else {
                        renderingCanvas.drawRect((float) i * cellWidth + markMargin, top + 17.0f, (float) (i + 1) * cellWidth - markMargin, bottom - 17.0f, content);
                    }
                }

                // The left border is drawn only when the first cell is one of several; a single
                // cell gets the last-cell lines instead.
                if (i == 0 && maxList.size() > 1) {
                    renderingCanvas.drawLine(0f, top, 0f, bottom, gridPaint);
                } else if (i == maxList.size() - 1) {
                    renderingCanvas.drawLine((float) i * cellWidth, top, (float) i * cellWidth, bottom, gridPaint);
                    // The right border sits at the full width inset by 3, the stroke width set
                    // above.
                    renderingCanvas.drawLine((float) (i + 1) * cellWidth + marginAside - 3, top, (float) (i + 1) * cellWidth + marginAside - 3, bottom, gridPaint);
                } else {
                    renderingCanvas.drawLine((float) i * cellWidth, top, (float) i * cellWidth, bottom, gridPaint);
                }

                // A zero in the last cell prints nothing.
                if (i == maxList.size() - 1) {
                    if (curList.get(i) == 0) {
                        label = "";
                    }
                }
                // The anchor x is the cell midpoint and the baseline is half of height plus text
                // height; with height 60 and text 20 high, the baseline is at 40.
                float leftPos = (i + cellMargin) * cellWidth;
                float topPos = (height + textH) * cellMargin;

                if (i == maxList.size() - 1) {
                    // Shifted right by 14, half the side margin, because the last cell is wider by
                    // that margin.
                    renderingCanvas.drawText(label, leftPos + 14.0f, topPos, paint);
                } else {
                    renderingCanvas.drawText(label, leftPos, topPos, paint);
                }
            } catch (Exception e) {
                // A failing cell is drawn as an empty cell with the same geometry but no separator
                // lines, and the empty-string text draws nothing.
                paint3.setColor(emptyColor);
                float topPos = (height + 0) * cellMargin;
                if (i == 0 && maxList.size() > 1) {
                    renderingCanvas.drawRect((float) i * cellWidth + markMargin, top + 17.0f, (float) (i + 1) * cellWidth - markMargin, bottom - 17.0f, content);
                } else {
                    if (i == maxList.size() - 1) {
                        renderingCanvas.drawRect((float) i * cellWidth, top, (float) (i + 1) * cellWidth + marginAside, bottom, content);
                    } else {
                        renderingCanvas.drawRect((float) i * cellWidth + markMargin, top + 17.0f, (float) (i + 1) * cellWidth - markMargin, bottom - 17.0f, content);
                    }
                }
                renderingCanvas.drawText("", ((float) i + cellMargin) * cellWidth, topPos, paint);
            }
        }
    }

    /**
     * Fills one full-height cell per label, using the bar colors when side is 0 and the gap colors
     * otherwise; the last label takes the highlight variant.
     */
    @Override public void drawAxisLabels(Canvas renderingCanvas, List<String> labels, float width, float height, int side, Paint fontPaint, Paint content, Paint gridPaint) {
        Paint paint = fontPaint;
        Paint paint2 = gridPaint;
        paint2.setColor(lineColor);
        paint2.setStrokeWidth(3);
        if (side == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        float top = 0.f;
        float bottom = height;
        float cellMargin = 0.5f;
        float marginAside = 28.0f;
        float cellWidth = (width - marginAside) / labels.size();

        for (int i = 0; i < labels.size(); i = i + 1) {
            try {
                Rect bounds = new Rect();
                String label = labels.get(i);
                paint.getTextBounds(label, 0, label.length(), bounds);
                float textWidth = bounds.width();
                float textHeight = bounds.height();
                if (side == 0) {
                    if (i != labels.size() - 1) {
                        content.setColor(barColor);
                    } else {
                        content.setColor(highlightBarColor);
                    }
                } else {
                    if (i != labels.size() - 1) {
                        content.setColor(gapColor);
                    } else {
                        content.setColor(highlightGapColor);
                    }
                }
                // Unlike drawBars, these cells have no inset, so neighbors touch.
                if (i == labels.size() - 1) {
                    renderingCanvas.drawRect((float) i * cellWidth, top, (float) (i + 1) * cellWidth + marginAside, bottom, content);
                } else {
                    renderingCanvas.drawRect((float) i * cellWidth, top, (float) (i + 1) * cellWidth, bottom, content);
                }
                // The first cell always draws the left border, so a single label gets no right
                // border line.
                if (i == 0) {
                    renderingCanvas.drawLine(0f, top, 0f, bottom, gridPaint);
                } else if (i == labels.size() - 1) {
                    renderingCanvas.drawLine((float) i * cellWidth, top, (float) i * cellWidth, bottom, gridPaint);
                    renderingCanvas.drawLine((float) (i + 1) * cellWidth + marginAside - 3, top, (float) (i + 1) * cellWidth + marginAside - 3, bottom, gridPaint);
                } else {
                    renderingCanvas.drawLine((float) i * cellWidth, top, (float) i * cellWidth, bottom, gridPaint);
                }
                float leftPos = (i + cellMargin) * cellWidth;
                float topPos = (height + textHeight) * cellMargin;
                if (i == labels.size() - 1) {
                    renderingCanvas.drawText(label, leftPos + 14.0f, topPos, paint);
                } else {
                    renderingCanvas.drawText(label, leftPos, topPos, paint);
                }
            } catch (Exception e) {
                // A null label throws on length() before anything is drawn, so that cell is left
                // blank and without separators.
                float leftPos = (i + cellMargin) * cellWidth;
                float topPos = (height + 0) * cellMargin;
                if (i == labels.size() - 1) {
                    renderingCanvas.drawText("", leftPos + marginAside, topPos, paint);
                } else {
                    renderingCanvas.drawText("", leftPos, topPos, paint);
                }
            }
        }
    }
}
