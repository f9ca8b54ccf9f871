/*
 * Holds the table of the five tee choices, built lazily on first access. Each TeeData's index
 * equals its list position and the row order in PlayTeeDialog. getTeeIndex maps a TeeType to that
 * index, and getTeeData and getTeeType map back, throwing for indexes outside 0 to 4.
 */
@file:JvmName("PlayTeeDialogKt")

package com.caldelio.helper.home.play.view

import com.caldelio.helper.R
import com.caldelio.helper.play.card.TeeType

val TEE_MAP: List<TeeData> by lazy {
    val list = mutableListOf<TeeData>()
    list.add(0, TeeData(0, TeeType.RED, R.string.str_tees_red, R.drawable.circle_red))
    list.add(1, TeeData(1, TeeType.WHITE, R.string.str_tees_white, R.drawable.circle_white))
    list.add(2, TeeData(2, TeeType.BLUE, R.string.str_tees_blue, R.drawable.circle_blue))
    list.add(3, TeeData(3, TeeType.GOLD, R.string.str_tees_gold, R.drawable.circle_gold))
    list.add(4, TeeData(4, TeeType.BLACK, R.string.str_tees_black, R.drawable.circle_black))
    list
}

fun getTeeIndex(type: TeeType): Int {
    // A type missing from the table falls back to 2, the blue entry.
    return TEE_MAP.firstOrNull { it.type == type }?.index
            ?: 2
}

fun getTeeData(index: Int): TeeData {
    return TEE_MAP[index]
}

fun getTeeType(index: Int): TeeType {
    return TEE_MAP[index].type
}
