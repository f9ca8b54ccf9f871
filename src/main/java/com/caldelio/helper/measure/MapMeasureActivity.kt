/*
 * Reuses RecordMeasureA for map measuring with MapMeasurePresenter and hides the players button
 * and the intent layout.
 */
package com.caldelio.helper.measure

import android.view.View

import com.caldelio.helper.play.record.RecordMeasureA
import com.caldelio.helper.play.record.action.HoleMapPresenter

class MapMeasureActivity : RecordMeasureA() {

    /**
     * Left empty, so nothing runs once initialization completes.
     */
    override fun onInitComplete() {
    }

    override fun createPresenter(): HoleMapPresenter {
        return MapMeasurePresenter(this)
    }

    override fun initView() {
        super.initView()
        playersButton.visibility = View.INVISIBLE
        intentLayout.visibility = View.INVISIBLE
    }
}
