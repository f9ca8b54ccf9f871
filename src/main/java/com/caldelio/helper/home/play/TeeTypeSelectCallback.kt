/*
 * Applies a tee chosen by index. It stores the tee type from getTeeType on the fragment, tells the
 * play manager and the tee view, writes the type's code to the current user's player entry and
 * then refreshes the player adapter.
 */
package com.caldelio.helper.home.play

import com.caldelio.helper.home.play.view.getTeeType

internal class TeeTypeSelectCallback(
    private val fragment: PlayFragment,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        PlayFragment.setTeeTypeOf(fragment, getTeeType(index))
        PlayFragment.playManagerOf(fragment).selectTee(index)
        PlayFragment.showTeeOf(fragment, index)
        // Only the entry whose Id matches the fragment's own player changes. If none matches, only
        // the adapter refresh runs.
        val player = PlayFragment.playersOf(fragment).firstOrNull { it.Id == fragment.player?.Id }
        player?.teeType = PlayFragment.teeTypeOf(fragment).code
        PlayFragment.playerAdapterOf(fragment)?.notifyDataSetChanged()
    }
}
