/*
 * Process-wide singleton holding a shared mutable players list and an index pair, exposed directly
 * to Java callers.
 */
package com.caldelio.helper.home.play

import com.caldelio.helper.bean.Players
import kotlin.jvm.JvmField

object PlayersCache {
    @JvmField
    val players: ArrayList<Players> = ArrayList()

    @JvmField
    var indexPair: Pair<Int, Int> = Pair(0, 0)

    @JvmStatic
    fun getPlayers(): ArrayList<Players> = players

}
