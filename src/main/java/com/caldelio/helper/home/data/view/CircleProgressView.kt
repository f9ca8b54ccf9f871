/*
 * Draws a light-gray full ring with a green arc over it, which starts at twelve o'clock and runs
 * clockwise for the percentage held in progress; setProgress clamps the value to 0–100 and asks
 * for a redraw.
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
 * 圆环进度（平均GIR）：灰色底环上按百分比画绿色弧
 */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    var progress = 0f
        /**
         * Renamed so the private setter's JVM signature does not clash with setProgress(Float)
         * below.
         */
        @JvmName("setProgressInternal") private set

    /** percent: 0-100 */
    fun setProgress(percent: Float) {
        progress = percent.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = minOf(width, height) / 10f
        paint.strokeWidth = stroke
        oval.set(stroke, stroke, width - stroke, height - stroke)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.rgb(0x2e, 0xa0, 0x4a)
        // Each percent is 3.6 degrees, so 25 sweeps 90 degrees, from the top to three o'clock.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
