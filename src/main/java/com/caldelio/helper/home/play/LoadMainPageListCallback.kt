/*
 * Function object that passes a loaded match list to the updateMatchCache method of the fragment
 * it holds.
 */
package com.caldelio.helper.home.play

import com.caldelio.helper.bean.ResultLoadMainPage

internal class LoadMainPageListCallback(
    private val fragment: PlayFragment,
) : (ArrayList<ResultLoadMainPage.Matches>) -> Unit {

    override fun invoke(matches: ArrayList<ResultLoadMainPage.Matches>) {
        fragment.updateMatchCache(matches)
    }
}
