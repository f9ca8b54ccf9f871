/*
 * A SimpleTableView cell that shows a score, with the putting count drawn at the bottom left and
 * the penalty count at the bottom right. While it is attached to a window it listens for
 * ScoreChangedEvent on the main thread. When an event carries this cell's id and a matching branch
 * type, it adds the event's deltas to the shown score, putting and penalty. Registering in
 * onAttachedToWindow and unregistering on detach keeps views that are off screen from receiving
 * events.
 */
package com.caldelio.helper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet

import com.caldelio.helper.bean.ResultGroupScore
import com.caldelio.helper.bean.ScoreChangedEvent

import kotlin.jvm.JvmOverloads

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeftRightTextView@JvmOverloads constructor(context: Context
, attrs: AttributeSet? = null): SimpleTableView(context, attrs) {

    /**
     * Putting and penalty are stored on the cell before the score text goes to the base class.
     */
    fun setScore(score: Int, putting: Int, penalty: Int) {
        cell.Putting = putting
        cell.Penalty = penalty
        super.setValue(score.toString())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    override fun onDraw(canvas: Canvas?) {
        // The current width is copied on every draw so that onSimpleDraw can place the penalty
        // against the right edge.
        mRowWidth = mWidth.toFloat()
        super.onDraw(canvas)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ScoreChangedEvent?) {
        event?.let {
            if (TextUtils.equals(event.id, cell.id)) {
                // A cell of type 4 accepts any branch type; any other cell accepts only events
                // whose branchType equals its own type.
                if (!(cell.type == event.branchType || cell.type == 4)) {
                    return
                }
                // Event values are deltas added to the shown totals; a non-numeric value counts as 0,
                // e.g. value "5" plus score 1 gives 6.
                val score = event.score + (value?.toIntOrNull() ?: 0)
                // The putt and penalty deltas add to the current cell values, e.g. Putting 2 with
                // event.putt 1 becomes 3.
                setScore(
                    score,
                    event.putt + cell.Putting,
                    event.gc + cell.Penalty
                )
            }
        }
    }

    override fun onSimpleDraw(canvas: Canvas?) {
        super.onSimpleDraw(canvas)
        // A score of "0" draws no putting or penalty figures.
        if (TextUtils.equals(value, "0")) {
            return
        }
        val cell = this.cell
        if (cell == null || mRowWidth <= 0) return
        // The 5 px inset from the right mirrors the left x of 5f, and the baseline sits 8 px above
        // the bottom.
        val x = mRowWidth - 5
        val y = mHeight - 8f
        mTextPaint.color = Color.WHITE
        // 推杆
        mTextPaint.textSize = lTextSize.toFloat()
        mTextPaint.textAlign = Paint.Align.LEFT
        canvas?.drawText(cell.Putting.toString(), 5f
            , y , mTextPaint)

        // 惩罚
        mTextPaint.textSize = rTextSize.toFloat()
        mTextPaint.textAlign = Paint.Align.RIGHT
        canvas?.drawText(cell.Penalty.toString(), x, y, mTextPaint)

        // Sets the shared paint's alignment back to centered after the left- and right-aligned
        // drawing.
        mTextPaint.textAlign = Paint.Align.CENTER

    }
}
