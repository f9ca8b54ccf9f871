/*
 * Draws a light-gray upper half ring with three colored arcs over it, laid end to end clockwise
 * from nine o'clock, one for each entry of progresses (left, hit, right); setProgresses stores the
 * values and asks for a redraw.
 */
package com.caldelio.helper.home.data.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 半圆进度（开球落点）：左偏、命中、右偏三段按百分比画在上半圆
 */
class SemiCircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()
    private val colors = intArrayOf(Color.rgb(0xf5, 0xa6, 0x23), Color.rgb(0x2e, 0xa0, 0x4a), Color.rgb(0x4a, 0x90, 0xe2))
    val progresses = FloatArray(3)

    /** Percentages of the drives that went left, hit the fairway, went right. */
    fun setProgresses(left: Float, hit: Float, right: Float) {
        progresses[0] = left
        progresses[1] = hit
        progresses[2] = right
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = width / 12f
        paint.strokeWidth = stroke
        // The oval is as tall as the view is wide, and only its upper half is painted.
        oval.set(stroke, stroke, width - stroke, width - stroke)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 180f, 180f, false, paint)
        var start = 180f
        for (i in 0..2) {
            // Each value is clamped to 0–100 on its own and gives 1.8 degrees per percent: 30, 50
            // and 20 sweep 54, 90 and 36 degrees and end at three o'clock.
            val sweep = progresses[i].coerceIn(0f, 100f) * 1.8f
            paint.color = colors[i]
            canvas.drawArc(oval, start, sweep, false, paint)
            start += sweep
        }
    }
}
