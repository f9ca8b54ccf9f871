/*
 * Singleton supplier that builds a new MatchesAdapter on every call.
 */
package com.caldelio.helper.home.play

import com.caldelio.helper.home.play.adapter.MatchesAdapter

internal object PlayMatchAdapterSupplier : () -> MatchesAdapter {

    override fun invoke(): MatchesAdapter = MatchesAdapter()
}
