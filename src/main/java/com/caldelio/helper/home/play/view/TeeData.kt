package com.caldelio.helper.home.play.view

import com.caldelio.helper.play.card.TeeType

/**
 * 发球位置数据
 */
data class TeeData(val index: Int, val type: TeeType, val text: Int, val color: Int)
