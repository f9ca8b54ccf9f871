/*
 * Shows a centered dialog with five tee rows (red, white, blue, gold, black) and lets the user
 * pick one. showDialog routes every row and the close and confirm buttons to this class's onClick,
 * rebuilds teeViews in index order, highlights the preselected row without notifying anyone, and
 * then shows the dialog. Tapping a row goes through onClick to highlightTee with that row's index,
 * which repaints the row backgrounds and reports the index to teeSelectedListener. Close and
 * confirm only dismiss the dialog.
 */
package com.caldelio.helper.home.play.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.caldelio.common.utils.DialogFactory
import com.caldelio.helper.R

/**
 * 发球位置
 */
class PlayTeeDialog(val context: Activity) : View.OnClickListener {
    /**
     * Inflated once per instance, so every showDialog call reuses the same views.
     */
    private val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_map_tees, null)
    val dialog: Dialog by lazy {
        DialogFactory.createDialog(context, rootView, Gravity.CENTER, 1.0, 0.0)
    }

    fun showDialog(selectedIndex: Int) {
        val closeLayout = rootView.findViewById<RelativeLayout>(R.id.btn_close)
        val confirmTv = rootView.findViewById<Button>(R.id.tv_confirm)
        val redTv = rootView.findViewById<RelativeLayout>(R.id.tv_red)
        val whiteTv = rootView.findViewById<RelativeLayout>(R.id.tv_white)
        val blueTv = rootView.findViewById<RelativeLayout>(R.id.tv_blue)
        val goldTv = rootView.findViewById<RelativeLayout>(R.id.tv_gold)
        val blackTv = rootView.findViewById<RelativeLayout>(R.id.tv_black)
        closeLayout.setOnClickListener(this)
        confirmTv.setOnClickListener(this)
        redTv.setOnClickListener(this)
        whiteTv.setOnClickListener(this)
        blueTv.setOnClickListener(this)
        goldTv.setOnClickListener(this)
        blackTv.setOnClickListener(this)
        // Clearing first keeps repeated showDialog calls from adding duplicate rows; the add order
        // fixes indexes 0 to 4, which must match onClick and TEE_MAP.
        teeViews.clear()
        teeViews.add(redTv)
        teeViews.add(whiteTv)
        teeViews.add(blueTv)
        teeViews.add(goldTv)
        teeViews.add(blackTv)
        // Passing false keeps the preselected row from firing teeSelectedListener.
        highlightTee(selectedIndex, false)
        dialog.show()
    }

    private val teeViews = mutableListOf<View>()
    var teeSelectedListener: ((Int) -> Unit)? = null
    /**
     * An index outside 0 to 4 clears every highlight but is still passed to the listener. Before
     * showDialog runs, teeViews is empty, so only the listener fires.
     */
    fun highlightTee(index: Int, isCallListener: Boolean = true) {
        teeViews.forEachIndexed { position, view ->
            if (position == index) {
                view.setBackgroundResource(R.drawable.bg_list_item_hit)
            } else {
                view.setBackgroundResource(0)
            }
        }
        if (isCallListener) {
            teeSelectedListener?.invoke(index)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Confirm does not report a selection itself, because each row tap has already done
            // so.
            R.id.btn_close, R.id.tv_confirm -> dialog.dismiss()
            R.id.tv_red -> highlightTee(0)
            R.id.tv_white -> highlightTee(1)
            R.id.tv_blue -> highlightTee(2)
            R.id.tv_gold -> highlightTee(3)
            R.id.tv_black -> highlightTee(4)
        }
    }
}
