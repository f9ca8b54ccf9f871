package com.caldelio.helper.home.play

/**
 * Where the first-use guide button sat on screen (x, y) when the guide was opened.
 */
object GuideAnchor {
    var position: Pair<Int, Int>? = null
}
