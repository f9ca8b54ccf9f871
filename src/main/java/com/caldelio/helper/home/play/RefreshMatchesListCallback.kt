/*
 * Function object that passes a refreshed match list to the updateMatchCache method of the
 * fragment it holds.
 */
package com.caldelio.helper.home.play

import com.caldelio.helper.bean.ResultLoadMainPage

/**
 * 将比赛列表交给PlayFragment更新
 */
internal class RefreshMatchesListCallback(
    private val fragment: PlayFragment,
) : (ArrayList<ResultLoadMainPage.Matches>) -> Unit {

    override fun invoke(matches: ArrayList<ResultLoadMainPage.Matches>) = fragment.updateMatchCache(matches)
}
